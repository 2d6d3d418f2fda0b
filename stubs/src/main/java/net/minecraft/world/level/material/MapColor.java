// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// Here: a few map colours by id (what a block looks like on a map); a packed id*4+shade becomes an ARGB colour.
package net.minecraft.world.level.material;

public class MapColor {
    private static final int[] RGB = {0x000000, 0x707070, 0x4040FF, 0x007C00, 0xFF0000};
    public static final MapColor NONE = new MapColor(0);
    public static final MapColor STONE = new MapColor(1);
    public static final MapColor WATER = new MapColor(2);
    public static final MapColor PLANT = new MapColor(3);
    public static final MapColor FIRE = new MapColor(4);

    public final int f_283805_;

    private MapColor(int id) {
        this.f_283805_ = id;
    }

    public static int m_284315_(int packed) {
        int id = (packed & 0xFF) >> 2;
        if (id <= 0 || id >= RGB.length) return 0;
        int[] shades = {180, 220, 255, 135};
        int shade = shades[packed & 3];
        int rgb = RGB[id];
        int r = (rgb >> 16 & 0xFF) * shade / 255, g = (rgb >> 8 & 0xFF) * shade / 255, b = (rgb & 0xFF) * shade / 255;
        return 0xFF000000 | b << 16 | g << 8 | r;
    }
}
