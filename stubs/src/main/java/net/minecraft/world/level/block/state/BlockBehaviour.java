// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// Here: block settings (collision, strength, replaceable...) and the per-block hooks, all overridable no-ops/defaults.
package net.minecraft.world.level.block.state;

import java.util.function.ToIntFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    public static class Properties {
        boolean hasCollision = true;
        boolean replaceable;
        boolean air;
        boolean flammable;
        boolean occludes = true;
        float destroyTime;
        float explosionResistance;
        SoundType soundType = SoundType.f_56742_;
        PushReaction pushReaction = PushReaction.NORMAL;

        public static Properties m_284310_() { return new Properties(); }
        public Properties m_280170_() { replaceable = true; return this; }
        public Properties m_60910_() { hasCollision = false; occludes = false; return this; }
        public Properties m_60955_() { occludes = false; return this; }
        public Properties m_60966_() { return m_60913_(0.0F, 0.0F); }
        public Properties m_60978_(float strength) { return m_60913_(strength, strength); }
        public Properties m_60913_(float destroyTime, float resistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = resistance;
            return this;
        }
        /**
         * The light function is ignored in this stub, while the game stores it as the block's
         * light emission.
         */
        public Properties m_60953_(ToIntFunction<BlockState> light) { return this; }
        public Properties m_60918_(SoundType sound) { soundType = sound; return this; }
        public Properties m_278166_(PushReaction reaction) { pushReaction = reaction; return this; }
        /** Host-side settings used by the vanilla constants in Blocks. */
        public Properties air() { air = true; replaceable = true; return m_60910_(); }
        public Properties flammable() { flammable = true; return this; }
    }

    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    public boolean hasCollision() { return properties.hasCollision; }
    public boolean isAirBlock() { return properties.air; }
    public boolean isReplaceableBlock() { return properties.replaceable; }
    public boolean isFlammableBlock() { return properties.flammable; }
    public boolean occludes() { return properties.occludes; }
    public float destroyTime() { return properties.destroyTime; }
    public float explosionResistance() { return properties.explosionResistance; }

    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) { }
    /**
     * Does nothing here, whereas the game's default removes the block entity when the position
     * changes to another kind of block.
     */
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) { }
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) { }
    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) { }
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block block, BlockPos fromPos, boolean isMoving) { }
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos) { return state; }
    /**
     * Ignores the path type and answers from the collision flag alone, while the game checks for a
     * full collision shape on land and in air, and for water fluid on water paths.
     */
    public boolean m_7357_(BlockState state, BlockGetter level, BlockPos pos, PathComputationType type) { return !properties.hasCollision; }
    public boolean m_6104_(BlockState state, BlockState adjacentState, Direction direction) { return false; }
    public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return properties.hasCollision ? Shapes.m_83144_() : Shapes.m_83040_();
    }
}
