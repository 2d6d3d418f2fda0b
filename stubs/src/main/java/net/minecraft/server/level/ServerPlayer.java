// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// Here: a logged-in player on the server: chat and action-bar messages are kept (messages()) and handed to
// MESSAGE_LISTENER; teleport across levels (firing PlayerChangedDimensionEvent); game mode; op permission level;
// a command source for its commands.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.List;
import java.util.function.BiConsumer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    /** Host hook: every chat ("chat: ...") and action-bar ("actionbar: ...") line a player gets. */
    public static BiConsumer<ServerPlayer, String> MESSAGE_LISTENER =
            (player, line) -> System.out.println("[" + player.m_36316_().getName() + "] " + line);

    public final MinecraftServer f_8924_;
    public final ServerGamePacketListenerImpl f_8906_ = new ServerGamePacketListenerImpl(this);
    public final ServerPlayerGameMode f_8941_ = new ServerPlayerGameMode();

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, level.m_220360_(), 0.0F, profile);
        this.f_8924_ = server;
    }

    // ---- level
    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }
    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        m_8127_();
        Level from = m_9236_();
        m_7678_(x, y, z, yRot, xRot);
        if (level != from) {
            m_284535_(level);
            level.m_7967_(this);
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from.m_46472_(), level.m_46472_()));
        }
    }

    /** Which entity the player's view follows: a client-side matter here, so a no-op. */
    public void m_9213_(Entity camera) { }

    // ---- game mode and permissions
    public boolean m_7500_() { return f_8941_.m_9290_() == GameType.CREATIVE; }
    public boolean m_5833_() { return f_8941_.m_9290_() == GameType.SPECTATOR; }

    public int permissionLevel() {
        return f_8924_.m_6846_().opLevel(m_20148_());
    }

    public boolean m_20310_(int level) {
        return permissionLevel() >= level;
    }

    public CommandSourceStack m_20203_() {
        return new CommandSourceStack(this, f_8924_, permissionLevel());
    }

    // ---- messages (Player keeps the lines; here they also go to MESSAGE_LISTENER)
    private void announce(String line) {
        if (MESSAGE_LISTENER != null) MESSAGE_LISTENER.accept(this, line);
    }

    @Override
    public void m_213846_(Component message) {
        super.m_213846_(message);
        announce("chat: " + message.getString());
        announceClicks(message);
    }

    /** A chat button shows the command a click would run, so it can be typed. */
    private void announceClicks(Component message) {
        ClickEvent click = message.getStyle().getClickEvent();
        if (click != null) announce("click: " + click.getValue());
        for (Component sibling : message.getSiblings()) announceClicks(sibling);
    }

    @Override
    public void m_5661_(Component message, boolean actionBar) {
        super.m_5661_(message, actionBar);
        announce((actionBar ? "actionbar: " : "chat: ") + message.getString());
    }

    /** Every line this player got, in order ("chat: ..." / "actionbar: ..."). */
    public List<String> messages() {
        return messages;
    }

    public void m_6330_(SoundEvent sound, SoundSource source, float volume, float pitch) {
    }
}
