/*
 * Switches chakra walking on and off per player on the server and drives it each tick. toggle and
 * deactivate update the shared ACTIVE set. tick runs ChakraWalkPhysics only for active players and
 * charges chakra while a surface is in use. Each on/off change is sent to the player alone, and
 * each wall-direction change goes to everyone tracking them.
 */
package org.miriro.mod;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.PacketDistributor;

public final class ChakraWalkManager {
    /**
     * Cost charged once every 20 ticks of surface use.
     */
    private static final int CHAKRA_PER_SECOND = 5;
    private static final Set<UUID> ACTIVE = new HashSet<>();
    /**
     * Last wall direction sent for each player, so visual packets go out only on a change; a
     * missing entry means not on a wall.
     */
    private static final Map<UUID, Direction> WALL_DIRECTIONS = new HashMap<>();

    private ChakraWalkManager() {}

    public static void toggle(ServerPlayer player) {
        UUID id = player.m_20148_();
        if (ACTIVE.remove(id)) {
            updateWallVisual(player, ChakraWalkPhysics.MovementMode.NONE);
            ChakraWalkPhysics.reset(player);
            sync(player, false);
            player.m_5661_(ModText.text("message.chakra_walk_off"), true);
            return;
        }
        // Turning on only needs some chakra left; the per-second cost is charged later in tick.
        if (PlayerSkillData.getChakra(player) <= 0) {
            player.m_5661_(ModText.text("message.not_enough_chakra", CHAKRA_PER_SECOND), true);
            sync(player, false);
            return;
        }
        ACTIVE.add(id);
        sync(player, true);
        player.m_5661_(ModText.text("message.chakra_walk_on"), true);
    }

    public static void tick(ServerPlayer player) {
        if (!ACTIVE.contains(player.m_20148_())) {
            return;
        }
        ChakraWalkPhysics.MovementMode mode = ChakraWalkPhysics.apply(player);
        updateWallVisual(player, mode);
        if (mode == ChakraWalkPhysics.MovementMode.NONE) {
            return;
        }
        // Chakra is only drained once per second while actually walking on a surface
        if (PlayerSkillData.getChakra(player) <= 0 || player.f_19797_ % 20 == 0 && !PlayerSkillData.consumeChakra(player, CHAKRA_PER_SECOND)) {
            deactivate(player, true);
        }
    }

    public static void deactivate(ServerPlayer player, boolean notify) {
        // Clears the wall visual and physics state the same way toggle does; notify adds the
        // exhausted message.
        ACTIVE.remove(player.m_20148_());
        updateWallVisual(player, ChakraWalkPhysics.MovementMode.NONE);
        ChakraWalkPhysics.reset(player);
        sync(player, false);
        if (notify) {
            player.m_5661_(ModText.text("message.chakra_walk_exhausted"), true);
        }
    }

    public static void sync(ServerPlayer player, boolean active) {
        ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new ClientboundChakraWalkStatePacket(active));
    }

    private static void updateWallVisual(ServerPlayer player, ChakraWalkPhysics.MovementMode mode) {
        UUID id = player.m_20148_();
        Direction direction = mode == ChakraWalkPhysics.MovementMode.WALL ? ChakraWalkPhysics.findWallDirection(player) : null;
        Direction previous = WALL_DIRECTIONS.get(id);
        // Directions are enum constants, so == compares them correctly, and an unchanged direction
        // sends nothing.
        if (direction == previous) {
            return;
        }
        if (direction == null) {
            WALL_DIRECTIONS.remove(id);
        } else {
            WALL_DIRECTIONS.put(id, direction);
        }
        ModNetworking.CHANNEL.send(
                PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new ClientboundChakraWalkVisualPacket(id, direction));
    }
}
