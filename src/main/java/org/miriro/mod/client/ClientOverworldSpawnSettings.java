/*
 * Keeps four spawn flags as static client state: two for the overworld, which start false, and two
 * for the shinobi world, which start true until set is first called.
 */
package org.miriro.mod.client;

public final class ClientOverworldSpawnSettings {
    /**
     * Left without an initializer, this flag and the next start false by Java default.
     */
    private static boolean overworldShinobiSpawns;
    private static boolean overworldHostileShinobiSpawns;
    private static boolean shinobiWorldShinobiSpawns = true;
    private static boolean shinobiWorldHostileShinobiSpawns = true;

    private ClientOverworldSpawnSettings() {
    }

    /**
     * Replaces all four flags in one call; no method changes a single flag, so callers must pass
     * every value each time.
     */
    public static void set(
            boolean overworldShinobiSpawns,
            boolean overworldHostileShinobiSpawns,
            boolean shinobiWorldShinobiSpawns,
            boolean shinobiWorldHostileShinobiSpawns
    ) {
        ClientOverworldSpawnSettings.overworldShinobiSpawns = overworldShinobiSpawns;
        ClientOverworldSpawnSettings.overworldHostileShinobiSpawns = overworldHostileShinobiSpawns;
        ClientOverworldSpawnSettings.shinobiWorldShinobiSpawns = shinobiWorldShinobiSpawns;
        ClientOverworldSpawnSettings.shinobiWorldHostileShinobiSpawns = shinobiWorldHostileShinobiSpawns;
    }

    public static boolean overworldShinobiSpawns() {
        return overworldShinobiSpawns;
    }

    public static boolean overworldHostileShinobiSpawns() {
        return overworldHostileShinobiSpawns;
    }

    public static boolean shinobiWorldShinobiSpawns() {
        return shinobiWorldShinobiSpawns;
    }

    public static boolean shinobiWorldHostileShinobiSpawns() {
        return shinobiWorldHostileShinobiSpawns;
    }
}
