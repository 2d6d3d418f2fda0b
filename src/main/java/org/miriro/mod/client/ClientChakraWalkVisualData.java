/*
 * Tracks, by player UUID, the wall Direction each player is attached to, and on each tick drives
 * the walk animation of those players from their motion. Passing a null direction removes the
 * entry. ClanScreenOverlay reads this map to roll the camera. The map is a plain HashMap with no
 * synchronization.
 */
package org.miriro.mod.client;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

public final class ClientChakraWalkVisualData {
    private static final Map<UUID, Direction> WALL_DIRECTIONS = new HashMap<>();

    private ClientChakraWalkVisualData() {}

    public static void set(UUID playerId, Direction direction) {
        if (direction == null) {
            WALL_DIRECTIONS.remove(playerId);
        } else {
            WALL_DIRECTIONS.put(playerId, direction);
        }
    }

    public static Direction get(UUID playerId) {
        return WALL_DIRECTIONS.get(playerId);
    }

    public static void tick() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) {
            return;
        }
        for (AbstractClientPlayer player : minecraft.f_91073_.m_6907_()) {
            if (!WALL_DIRECTIONS.containsKey(player.m_20148_())) {
                continue;
            }
            Vec3 movement = player.m_20184_();
            // A player counts as moving when vertical speed is above 0.025 or horizontal speed
            // squared is above 0.0009, which means horizontal speed above 0.03.
            boolean moving =
                    Math.abs(movement.f_82480_) > 0.025D
                                    || movement.f_82479_ * movement.f_82479_ + movement.f_82481_ * movement.f_82481_ > 0.0009D;
            // Moving players pass 1.0 when m_20142_ is true and 0.8 otherwise, standing players
            // pass 0, and 0.45 is always the second argument.
            player.f_267362_.m_267566_(
                    moving ? (player.m_20142_() ? 1.0F : 0.8F) : 0.0F, 0.45F);
        }
    }

    public static void clear() {
        WALL_DIRECTIONS.clear();
    }
}
