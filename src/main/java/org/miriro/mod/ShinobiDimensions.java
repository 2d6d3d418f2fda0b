/*
 * Switches a player between the overworld and the SHINOBI_WORLD dimension and stores the last
 * position on each side in the player's persistent NBT, so a later toggle can restore it. toggle()
 * picks the direction from the player's current level, records where the player stands before
 * moving, and routes every move through teleport(). Saved shinobi-world positions are tied to a
 * reset epoch from ShinobiWorldSettingsData; once the epoch changes, players arrive at the fixed
 * map spawn column instead. evacuateForReset() moves players still inside the dimension to the
 * overworld spawn.
 */
package org.miriro.mod;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/** Moves players between the overworld and the shinobi world, remembering their position in each. */
public final class ShinobiDimensions {
    public static final ResourceKey<Level> SHINOBI_WORLD = ResourceKey.m_135785_(
            Registries.f_256858_, new ResourceLocation("naruto_shinobi_nations", "shinobi_world"));

    /**
     * RETURN_* hold the overworld return point, SHINOBI_* the last shinobi-world spot, and
     * SHINOBI_RESET_EPOCH the epoch under which SHINOBI_* is accepted.
     */
    private static final String RETURN_X = "MiriRoShinobiReturnX";
    private static final String RETURN_Y = "MiriRoShinobiReturnY";
    private static final String RETURN_Z = "MiriRoShinobiReturnZ";
    private static final String RETURN_YAW = "MiriRoShinobiReturnYaw";
    private static final String RETURN_PITCH = "MiriRoShinobiReturnPitch";
    private static final String SHINOBI_X = "MiriRoShinobiWorldX";
    private static final String SHINOBI_Y = "MiriRoShinobiWorldY";
    private static final String SHINOBI_Z = "MiriRoShinobiWorldZ";
    private static final String SHINOBI_YAW = "MiriRoShinobiWorldYaw";
    private static final String SHINOBI_PITCH = "MiriRoShinobiWorldPitch";
    private static final String SHINOBI_RESET_EPOCH = "MiriRoShinobiWorldResetEpoch";

    // Arrival column used when no valid saved shinobi-world position exists.
    private static final int MAP_SPAWN_X = 550;
    private static final int MAP_SPAWN_Z = -1613;

    private ShinobiDimensions() {
    }

    public static boolean isShinobiWorld(Level level) {
        return level.m_46472_().equals(SHINOBI_WORLD);
    }

    public static void toggle(ServerPlayer player) {
        MinecraftServer server = player.m_20194_();
        if (server == null) {
            return;
        }

        // The position is saved before teleporting, because afterwards the player's coordinates
        // belong to the overworld.
        if (isShinobiWorld(player.m_9236_())) {
            rememberShinobiPosition(player);
            returnToOverworld(player, server.m_129783_());
            return;
        }

        ServerLevel shinobiWorld = server.m_129880_(SHINOBI_WORLD);
        // With no level for SHINOBI_WORLD the player is not moved and only receives a message.
        if (shinobiWorld == null) {
            player.m_213846_(ModText.text("message.shinobi_world_unavailable"));
            return;
        }

        // Must run before enterShinobiWorld, for the same reason as the save before leaving.
        rememberOverworldPosition(player, server.m_129783_());
        enterShinobiWorld(player, shinobiWorld);
        player.m_213846_(ModText.text("message.entered_shinobi_world"));
    }

    private static void rememberShinobiPosition(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        data.m_128347_(SHINOBI_X, player.m_20185_());
        data.m_128347_(SHINOBI_Y, player.m_20186_());
        data.m_128347_(SHINOBI_Z, player.m_20189_());
        data.m_128350_(SHINOBI_YAW, player.m_146908_());
        data.m_128350_(SHINOBI_PITCH, player.m_146909_());
    }

    private static void enterShinobiWorld(ServerPlayer player, ServerLevel shinobiWorld) {
        CompoundTag data = player.getPersistentData();
        // A saved position is only reused while it was recorded under the current reset epoch;
        // after a world reset the player arrives at the map spawn instead.
        long currentEpoch = ShinobiWorldSettingsData.get(shinobiWorld).shinobiWorldResetEpoch();
        // Reuse requires a matching epoch and all three coordinates; yaw and pitch are read
        // without a presence check.
        if (data.m_128454_(SHINOBI_RESET_EPOCH) == currentEpoch
                && data.m_128441_(SHINOBI_X)
                && data.m_128441_(SHINOBI_Y)
                && data.m_128441_(SHINOBI_Z)) {
            teleport(player, shinobiWorld,
                    data.m_128459_(SHINOBI_X),
                    data.m_128459_(SHINOBI_Y),
                    data.m_128459_(SHINOBI_Z),
                    data.m_128457_(SHINOBI_YAW),
                    data.m_128457_(SHINOBI_PITCH));
            return;
        }

        // Fallback arrival is the surface of column (550, -1613), offset by 0.5 to the block
        // centre, keeping the player's current facing.
        BlockPos arrival = surfacePosition(shinobiWorld, MAP_SPAWN_X, MAP_SPAWN_Z);
        // Recording the current epoch here means a position saved later by rememberShinobiPosition
        // is accepted on the next entry.
        data.m_128356_(SHINOBI_RESET_EPOCH, currentEpoch);
        teleport(player, shinobiWorld,
                arrival.m_123341_() + 0.5,
                arrival.m_123342_(),
                arrival.m_123343_() + 0.5,
                player.m_146908_(),
                player.m_146909_());
    }

    /** Sends a player who is in the shinobi world to the overworld spawn. */
    static void evacuateForReset(ServerPlayer player, ServerLevel overworld) {
        // Players outside the shinobi world are left alone; no shinobi position is saved here.
        if (!isShinobiWorld(player.m_9236_())) {
            return;
        }

        BlockPos spawn = overworld.m_220360_();
        BlockPos safeSpawn = surfacePosition(overworld, spawn.m_123341_(), spawn.m_123343_());
        teleport(player, overworld, safeSpawn.m_123341_() + 0.5, safeSpawn.m_123342_(), safeSpawn.m_123343_() + 0.5,
                overworld.m_220361_(), 0.0F);
    }

    private static void rememberOverworldPosition(ServerPlayer player, ServerLevel overworld) {
        CompoundTag data = player.getPersistentData();
        // Only a player standing in Level.f_46428_ gets the exact spot saved. Coming from any
        // other dimension, the return point becomes the overworld spawn surface, so those
        // coordinates never mix with another dimension's.
        if (player.m_9236_().m_46472_().equals(Level.f_46428_)) {
            data.m_128347_(RETURN_X, player.m_20185_());
            data.m_128347_(RETURN_Y, player.m_20186_());
            data.m_128347_(RETURN_Z, player.m_20189_());
            data.m_128350_(RETURN_YAW, player.m_146908_());
            data.m_128350_(RETURN_PITCH, player.m_146909_());
            return;
        }

        BlockPos spawn = overworld.m_220360_();
        BlockPos safeSpawn = surfacePosition(overworld, spawn.m_123341_(), spawn.m_123343_());
        data.m_128347_(RETURN_X, safeSpawn.m_123341_() + 0.5);
        data.m_128347_(RETURN_Y, safeSpawn.m_123342_());
        data.m_128347_(RETURN_Z, safeSpawn.m_123343_() + 0.5);
        data.m_128350_(RETURN_YAW, overworld.m_220361_());
        data.m_128350_(RETURN_PITCH, 0.0F);
    }

    private static void returnToOverworld(ServerPlayer player, ServerLevel overworld) {
        CompoundTag data = player.getPersistentData();
        double x;
        double y;
        double z;
        float yaw;
        float pitch;

        // If any one of the three coordinates is missing, the player is sent to the overworld
        // spawn surface instead.
        if (data.m_128441_(RETURN_X) && data.m_128441_(RETURN_Y) && data.m_128441_(RETURN_Z)) {
            x = data.m_128459_(RETURN_X);
            y = data.m_128459_(RETURN_Y);
            z = data.m_128459_(RETURN_Z);
            yaw = data.m_128457_(RETURN_YAW);
            pitch = data.m_128457_(RETURN_PITCH);
        } else {
            BlockPos spawn = overworld.m_220360_();
            BlockPos safeSpawn = surfacePosition(overworld, spawn.m_123341_(), spawn.m_123343_());
            x = safeSpawn.m_123341_() + 0.5;
            y = safeSpawn.m_123342_();
            z = safeSpawn.m_123343_() + 0.5;
            yaw = overworld.m_220361_();
            pitch = 0.0F;
        }

        teleport(player, overworld, x, y, z, yaw, pitch);
        player.m_213846_(ModText.text("message.returned_to_overworld"));
    }

    private static BlockPos surfacePosition(ServerLevel level, int x, int z) {
        // Shifting by 4 gives the chunk coordinates of the column and floors negatives, e.g. 550
        // gives 34 and -1613 gives -101; that chunk is requested before the heightmap is read.
        level.m_6325_(x >> 4, z >> 4);
        int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        // The height is raised to at least one above level.m_141937_().
        return new BlockPos(x, Math.max(level.m_141937_() + 1, y), z);
    }

    private static void teleport(ServerPlayer player, ServerLevel destination,
            double x, double y, double z, float yaw, float pitch) {
        // Every move in this class goes through here. m_8127_ runs before m_8999_ places the
        // player, and afterwards motion is set to Vec3.f_82478_ and f_19789_ to 0, so values from
        // before the jump do not carry over.
        player.m_8127_();
        player.m_8999_(destination, x, y, z, yaw, pitch);
        player.m_20256_(Vec3.f_82478_);
        player.f_19789_ = 0.0F;
        player.m_20095_();
    }
}
