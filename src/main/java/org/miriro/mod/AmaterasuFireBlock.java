/*
 * A fire block that spreads for the owner recorded for its position in AmaterasuFireData, and
 * burns living entities other than that owner. Its scheduled tick may hand one neighbour to
 * AmaterasuManager.placeFire while the owner is under AmaterasuManager.MAX_FIRE_BLOCKS, then
 * reschedules itself. Replacing the block drops its ownership entry.
 */
package org.miriro.mod;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class AmaterasuFireBlock extends Block {
    public AmaterasuFireBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        if (!level.f_46443_) {
            // Starts the self-renewing tick loop, on the non-f_46443_ side only.
            level.m_186460_(pos, this, 40);
        }
    }

    @Override
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        AmaterasuFireData data = AmaterasuFireData.get(level);
        UUID owner = data.ownerAt(pos);
        // Unowned or capped fires skip spreading, but the reschedule below still runs, so
        // spreading resumes once the owner's count drops.
        if (owner != null && data.count(owner) < AmaterasuManager.MAX_FIRE_BLOCKS) {
            Direction[] directions = Direction.values();
            // A random start wrapped with modulo tests three of the six directions; for example,
            // start 5 tests indices 5, 0 and 1.
            int start = random.m_188503_(directions.length);
            for (int offset = 0; offset < 3; offset++) {
                Direction direction = directions[(start + offset) % directions.length];
                BlockPos neighbor = pos.m_121945_(direction);
                BlockState neighborState = level.m_8055_(neighbor);
                // Each flammable candidate gets a one-in-three chance, and the first success
                // breaks the loop, so at most one neighbour spreads per tick.
                if (neighborState.isFlammable(level, neighbor, direction.m_122424_()) && random.m_188503_(3) == 0) {
                    level.m_46961_(neighbor, false);
                    AmaterasuManager.placeFire(level, neighbor, owner);
                    level.m_8767_(ParticleTypes.f_123755_, neighbor.m_123341_() + 0.5D, neighbor.m_123342_() + 0.5D, neighbor.m_123343_() + 0.5D, 5, 0.25D, 0.25D, 0.25D, 0.01D);
                    break;
                }
            }
        }
        // The delay is random from 30 to 60, since m_188503_(31) yields 0 to 30.
        level.m_186460_(pos, this, 30 + random.m_188503_(31));
    }

    @Override
    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
        if (!level.f_46443_ && entity instanceof LivingEntity living) {
            UUID owner = AmaterasuFireData.get((ServerLevel) level).ownerAt(pos);
            if (owner == null || !owner.equals(living.m_20148_())) {
                living.m_20254_(10);
                // m_20254_ is reapplied on every call, but the 2.0 damage only lands when f_19797_
                // is a multiple of 10.
                if (living.f_19797_ % 10 == 0) {
                    living.m_6469_(level.m_269111_().m_269387_(), 2.0F);
                }
            }
        }
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Only a change to a different block clears ownership, so the owner's count keeps tracking
        // placed fires.
        if (!level.f_46443_ && !state.m_60713_(newState.m_60734_())) {
            AmaterasuFireData.get((ServerLevel) level).remove(pos);
        }
        super.m_6810_(state, level, pos, newState, movedByPiston);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.m_83040_();
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }
}
