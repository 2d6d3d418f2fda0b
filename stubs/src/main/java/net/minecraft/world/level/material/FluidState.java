// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// Here: the fluid in a block: empty, or a full source of a fluid (water for liquid blocks).
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;

public class FluidState {
    public static final FluidState EMPTY = new FluidState(null, false);

    private final Fluid fluid;
    private final boolean source;

    FluidState(Fluid fluid, boolean source) {
        this.fluid = fluid;
        this.source = source;
    }

    public boolean m_76178_() { return fluid == null; }
    public boolean m_76170_() { return source; }
    public boolean m_192917_(Fluid other) { return fluid != null && fluid == other; }
    public float m_76155_(BlockGetter level, BlockPos pos) { return fluid == null ? 0.0F : 0.8888889F; }

    public boolean m_205070_(TagKey<Fluid> tag) {
        if (fluid == null) return false;
        if (tag == FluidTags.f_13131_) return fluid == Fluids.f_76193_;
        return false;
    }
}
