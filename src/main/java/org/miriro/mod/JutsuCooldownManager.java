/*
 * Answers every cooldown query permissively: canUse always returns true, start stores nothing, and
 * both tick queries return 0, so a jutsu is never blocked by a cooldown.
 */
package org.miriro.mod;

import net.minecraft.server.level.ServerPlayer;

public final class JutsuCooldownManager {
    private JutsuCooldownManager() {
    }

    public static boolean canUse(ServerPlayer player, JutsuType type, boolean showMessage) {
        return true;
    }

    public static void start(ServerPlayer player, JutsuType type) {
    }

    public static int cooldownTicks(ServerPlayer player, JutsuType type) {
        return 0;
    }

    public static int standardCooldownTicks(ServerPlayer player) {
        return 0;
    }
}
