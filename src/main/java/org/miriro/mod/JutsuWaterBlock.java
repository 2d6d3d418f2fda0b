/*
 * A liquid block backed by a fluid from Fluids that stays where it is placed. Placement schedules
 * nothing, and shape and neighbour updates return or change nothing, so it never spreads or reacts
 * to nearby blocks. When its tick callback runs, the block is deleted outright. It renders as
 * invisible. Every contact call slows an entity and resets a few of its fields.
 */
package org.miriro.mod;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.Vec3;

public class JutsuWaterBlock extends LiquidBlock {
    public JutsuWaterBlock(BlockBehaviour.Properties properties) {
        // The fluid is given through a supplier rather than directly.
        super(() -> Fluids.f_76193_, properties);
    }

    @Override
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // There is no aging here: any tick that reaches this block removes it. Nothing in this
        // class schedules such a tick.
        level.m_7471_(pos, false);
    }

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        // No fluid tick is scheduled on placement, so the water never spreads.
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Returning the state unchanged keeps neighbouring changes from reshaping or replacing the
        // block.
        return state;
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block block, BlockPos fromPos, boolean isMoving) {
    }

    @Override
    public boolean m_7357_(BlockState state, BlockGetter level, BlockPos pos, PathComputationType type) {
        // Pathfinding treats the block as passable for every computation type.
        return true;
    }

    @Override
    public boolean m_6104_(BlockState state, BlockState adjacentState, Direction direction) {
        // A face is skipped only when the adjacent state's fluid is in this tag, so faces next to
        // solid blocks are still drawn.
        return adjacentState.m_60819_().m_205070_(FluidTags.f_13131_);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    @Override
    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
        entity.m_20095_();
        if (entity instanceof LivingEntity living) {
            living.m_20282_(true);
        }

        Vec3 movement = entity.m_20184_();
        // Each contact call keeps 80% of horizontal speed and 70% of vertical speed. For example,
        // (1, -1, 1) becomes (0.8, -0.7, 0.8). The reduction compounds on every call while the
        // entity stays inside.
        entity.m_20334_(movement.f_82479_ * 0.80D, movement.f_82480_ * 0.70D, movement.f_82481_ * 0.80D);
        entity.f_19789_ = 0.0F;
    }
}
