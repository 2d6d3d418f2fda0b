package org.miriro.mod.client;

/** Whether the local player is caught in Tsukuyomi; counts down on the client until the server ends it. */
public final class ClientTsukuyomiData {
    private static int remainingTicks;

    private ClientTsukuyomiData() {}

    public static boolean active() { return remainingTicks > 0; }

    public static void set(boolean active, int durationTicks) {
        remainingTicks = active ? Math.max(1, durationTicks) : 0;
    }

    public static void tick() {
        if (remainingTicks > 0) {
            remainingTicks--;
        }
    }

    public static void clear() { remainingTicks = 0; }
}
