/*
 * Maps the local player's eye key to an x-ray level: 2 for the two second-stage byakugan keys, 3
 * for the two third-stage keys, and 0 otherwise or when no player exists.
 */
package org.miriro.mod.client;

import net.minecraft.client.Minecraft;

public final class ByakuganXrayRenderer {
    private ByakuganXrayRenderer() {
    }

    public static int transparencyLevel() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null) {
            return 0;
        }
        return switch (ClientEyeStateData.localEyeKey()) {
            case "byakugan_2", "byakugan_two" -> 2;
            case "byakugan_3", "byakugan_three" -> 3;
            default -> 0;
        };
    }

    public static void clear() {
    }
}
