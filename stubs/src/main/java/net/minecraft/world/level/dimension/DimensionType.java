// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// Here: only whether the dimension has a ceiling (f_63856_), as its dimension_type file says.
package net.minecraft.world.level.dimension;

public record DimensionType(boolean f_63856_) {
}
