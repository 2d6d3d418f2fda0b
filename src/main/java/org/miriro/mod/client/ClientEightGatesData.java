/*
 * Maps a player UUID to a stage from 1 to 8. A stage of 0 or less removes the entry, values above
 * 8 are capped, and get returns 0 for unknown players.
 */
package org.miriro.mod.client;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class ClientEightGatesData {
    private static final Map<UUID, Integer> STAGES = new HashMap<>();
    private ClientEightGatesData() {}
    public static void set(UUID playerId, int stage) {
        if (stage <= 0) STAGES.remove(playerId); else STAGES.put(playerId, Math.min(8, stage));
    }
    public static int get(UUID playerId) { return STAGES.getOrDefault(playerId, 0); }
}
