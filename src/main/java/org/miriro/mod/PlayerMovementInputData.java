/*
 * Records each player's latest forward, backward, left and right flags in a static map keyed by
 * UUID. set overwrites the entry and clear removes it. get returns an all-false input for players
 * with no entry.
 */
package org.miriro.mod;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public final class PlayerMovementInputData {
    private static final MovementInput NONE = new MovementInput(false, false, false, false);
    private static final Map<UUID, MovementInput> INPUTS = new HashMap<>();

    private PlayerMovementInputData() {
    }

    public static void set(ServerPlayer player, boolean forward, boolean backward, boolean left, boolean right) {
        INPUTS.put(player.m_20148_(), new MovementInput(forward, backward, left, right));
    }

    public static MovementInput get(ServerPlayer player) {
        return INPUTS.getOrDefault(player.m_20148_(), NONE);
    }

    public static void clear(ServerPlayer player) {
        INPUTS.remove(player.m_20148_());
    }

    public record MovementInput(boolean forward, boolean backward, boolean left, boolean right) {
    }
}
