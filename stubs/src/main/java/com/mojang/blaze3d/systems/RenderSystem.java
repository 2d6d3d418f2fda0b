// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// Here: render state changes are no-ops.
package com.mojang.blaze3d.systems;

public class RenderSystem {
    public static void enableBlend() {
    }

    public static void disableBlend() {
    }

    public static void defaultBlendFunc() {
    }

    public static void setShaderColor(float red, float green, float blue, float alpha) {
    }
}
