// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// Here: distinct vanilla block constants named by the field names the mod uses; the level's ground
// is f_50069_ (stone) below y=64 and f_50016_ (air) above. f_50752_ and the other two unbreakables have strength -1.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.Fluids;

public class Blocks {
    public static final Block f_50016_ = named(new Block(Properties.m_284310_().air()), "air");
    public static final Block f_50069_ = named(new Block(Properties.m_284310_().m_60913_(1.5F, 6.0F)), "stone");
    public static final Block f_49990_ = named(new LiquidBlock(() -> Fluids.f_76193_, Properties.m_284310_().m_280170_().m_60910_().m_60978_(100.0F)), "water");
    public static final Block f_50083_ = named(new Block(Properties.m_284310_().m_280170_().m_60910_().m_60966_()), "fire");
    public static final Block f_49999_ = named(new RotatedPillarBlock(Properties.m_284310_().m_60978_(2.0F).flammable()), "f_49999_");
    public static final Block f_50050_ = named(new LeavesBlock(Properties.m_284310_().m_60978_(0.2F).m_60955_().flammable()), "f_50050_");
    public static final Block f_50080_ = named(new Block(Properties.m_284310_().m_60913_(50.0F, 1200.0F)), "f_50080_");
    public static final Block f_50752_ = named(new Block(Properties.m_284310_().m_60913_(-1.0F, 3_600_000.0F)), "f_50752_");
    public static final Block f_50258_ = named(new Block(Properties.m_284310_().m_60913_(-1.0F, 3_600_000.0F)), "f_50258_");
    public static final Block f_50375_ = named(new Block(Properties.m_284310_().m_60913_(-1.0F, 3_600_000.0F)), "f_50375_");
    public static final Block f_152550_ = plain("f_152550_");
    public static final Block f_152588_ = plain("f_152588_");
    public static final Block f_220863_ = plain("f_220863_");
    public static final Block f_50011_ = plain("f_50011_");
    public static final Block f_50142_ = plain("f_50142_");
    public static final Block f_50184_ = plain("f_50184_");
    public static final Block f_50257_ = plain("f_50257_");
    public static final Block f_50272_ = plain("f_50272_");
    public static final Block f_50447_ = plain("f_50447_");
    public static final Block f_50448_ = plain("f_50448_");
    public static final Block f_50677_ = plain("f_50677_");
    public static final Block f_50678_ = plain("f_50678_");

    private static Block plain(String name) {
        return named(new Block(Properties.m_284310_().m_60913_(1.5F, 6.0F)), name);
    }

    private static Block named(Block block, String name) {
        block.builtInId = "minecraft:" + name;
        return block;
    }
}
