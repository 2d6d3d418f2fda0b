// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// Here: packs and unpacks block/sky light levels (0..15) in one int.
package net.minecraft.client.renderer;

public class LightTexture {
    public static int m_109885_(int block, int sky) {
        return block << 4 | sky << 20;
    }

    public static int m_109883_(int packed) {
        return (packed >> 4) & 0xF;
    }

    public static int m_109894_(int packed) {
        return (packed >> 20) & 0xF;
    }
}
