// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// Here: three coordinates "x y z", each absolute or relative to the runner (~, ~2); whole x/z numbers mean block centres.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec3;

public class Vec3Argument implements ArgumentType<Vec3Argument.Coordinates> {
    /** Parsed values; a relative axis holds an offset from the runner's position. */
    public record Coordinates(double[] values, boolean[] relative) {
    }

    private Vec3Argument() {
    }

    public static Vec3Argument vec3() {
        return new Vec3Argument();
    }

    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        double[] values = new double[3];
        boolean[] relative = new boolean[3];
        for (int axis = 0; axis < 3; axis++) {
            if (axis > 0) {
                if (!reader.canRead() || reader.peek() != ' ') {
                    throw reader.error("Incomplete (expected 3 coordinates)");
                }
                reader.skip();
            }
            if (!reader.canRead()) {
                throw reader.error("Expected coordinate");
            }
            relative[axis] = reader.peek() == '~';
            if (relative[axis]) {
                reader.skip();
                if (reader.canRead() && reader.peek() != ' ') {
                    values[axis] = reader.readDouble();
                }
            } else {
                int start = reader.getCursor();
                values[axis] = reader.readDouble();
                boolean whole = reader.getString().substring(start, reader.getCursor()).indexOf('.') < 0;
                if (whole && axis != 1) {
                    values[axis] += 0.5D;
                }
            }
        }
        return new Coordinates(values, relative);
    }

    public static Vec3 getVec3(CommandContext<CommandSourceStack> context, String name) {
        Coordinates c = context.getArgument(name, Coordinates.class);
        Vec3 origin = context.getSource().getPosition();
        return new Vec3(c.relative()[0] ? origin.x + c.values()[0] : c.values()[0],
                c.relative()[1] ? origin.y + c.values()[1] : c.values()[1],
                c.relative()[2] ? origin.z + c.values()[2] : c.values()[2]);
    }
}
