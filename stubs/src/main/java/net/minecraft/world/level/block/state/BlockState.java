// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// Here: a block with its property values; equal blocks and values make equal states.
package net.minecraft.world.level.block.state;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * States are made on demand and compared by block and values in this stub, while the game builds
 * each state once and compares them by identity.
 */
public class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    public Block m_60734_() { return block; }
    public boolean m_60713_(Block other) { return block == other; }
    public boolean m_60795_() { return block.isAirBlock(); }
    public boolean m_247087_() { return block.isReplaceableBlock(); }
    /**
     * Always false here, though the game reports a block entity for blocks that provide one;
     * m_204336_ below likewise never matches any tag.
     */
    public boolean m_155947_() { return false; }
    public boolean m_204336_(TagKey<Block> tag) { return false; }
    public float m_60800_(BlockGetter level, BlockPos pos) { return block.destroyTime(); }
    public boolean m_60804_(BlockGetter level, BlockPos pos) { return block.hasCollision() && block.occludes(); }
    public boolean m_60783_(BlockGetter level, BlockPos pos, Direction face) { return m_60804_(level, pos); }
    /**
     * Always true in this stub, whereas the game asks the block whether it can survive at the
     * position.
     */
    public boolean m_60710_(BlockGetter level, BlockPos pos) { return true; }
    public boolean isFlammable(BlockGetter level, BlockPos pos, Direction face) { return block.isFlammableBlock(); }

    public MapColor m_284242_(BlockGetter level, BlockPos pos) {
        if (m_60795_()) return MapColor.NONE;
        if (block instanceof LiquidBlock) return MapColor.WATER;
        if (block.isFlammableBlock()) return MapColor.PLANT;
        return block.hasCollision() ? MapColor.STONE : MapColor.FIRE;
    }

    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) {
        return block.m_5940_(this, level, pos, null);
    }

    public FluidState m_60819_() {
        return block instanceof LiquidBlock liquid ? liquid.fluid().m_76145_() : FluidState.EMPTY;
    }

    public boolean m_61138_(Property<?> property) {
        return values.containsKey(property);
    }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) throw new IllegalArgumentException("No property " + property + " on " + block);
        return (T) value;
    }

    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("No property " + property + " on " + block);
        if (!property.allows(value)) throw new IllegalArgumentException(value + " is not allowed for " + property);
        Map<Property<?>, Comparable<?>> next = new LinkedHashMap<>(values);
        next.put(property, value);
        return new BlockState(block, next);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlockState other && other.block == block && other.values.equals(values);
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(block) * 31 + values.hashCode();
    }

    @Override
    public String toString() {
        return block + (values.isEmpty() ? "" : values.toString());
    }
}
