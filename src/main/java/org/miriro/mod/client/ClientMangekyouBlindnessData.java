/*
 * Holds a single progress value for the client, which set clamps into 0 to 1 and clear resets to
 * 0.
 */
package org.miriro.mod.client;

import net.minecraft.util.Mth;

public final class ClientMangekyouBlindnessData {
    private static float progress;

    private ClientMangekyouBlindnessData() {}

    public static float progress() { return progress; }

    public static void set(float value) {
        progress = Mth.m_14036_(value, 0.0F, 1.0F);
    }

    public static void clear() { progress = 0.0F; }
}
