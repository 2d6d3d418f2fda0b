// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// Here: a single-player argument: a player name, or @s / @p for the player running the command.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public class EntityArgument implements ArgumentType<EntityArgument.Selector> {
    /** The parsed text, resolved to a player when the command runs. */
    public record Selector(String text) {
    }

    private EntityArgument() {
    }

    public static EntityArgument player() {
        return new EntityArgument();
    }

    @Override
    public Selector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String text = reader.readToken();
        boolean selector = text.equals("@s") || text.equals("@p");
        boolean name = !text.isEmpty() && text.length() <= 16 && text.chars().allMatch(c -> c == '_'
                || c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9');
        if (!selector && !name) {
            reader.setCursor(start);
            throw reader.error(text.startsWith("@") ? "Unknown selector type '" + text + "'" : "Invalid name or UUID");
        }
        return new Selector(text);
    }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        String text = context.getArgument(name, Selector.class).text();
        CommandSourceStack source = context.getSource();
        ServerPlayer player = text.startsWith("@") ? source.getPlayer()
                : source.getServer().m_6846_().m_11255_(text);
        if (player == null) {
            throw new CommandSyntaxException("No player was found");
        }
        return player;
    }
}
