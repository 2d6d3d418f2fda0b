/*
 * Keeps x, y and size for each player UUID. get returns a new all-zero Appearance for unknown ids
 * without storing it, so callers never receive null.
 */
package org.miriro.mod.client;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class ClientEyeAppearanceData {
    public record Appearance(int x, int y, int size) {}
    private static final Map<UUID, Appearance> VALUES = new HashMap<>();
    private ClientEyeAppearanceData() {}
    public static void set(UUID id, int x, int y, int size) { VALUES.put(id, new Appearance(x, y, size)); }
    public static Appearance get(UUID id) { return VALUES.getOrDefault(id, new Appearance(0, 0, 0)); }
    public static void clear() { VALUES.clear(); }
}
