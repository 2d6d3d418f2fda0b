/*
 * A block that ages itself on a 20-tick schedule and removes itself at AGE 120, harming living
 * entities that touch it. Placement on the server starts the schedule. Each scheduled tick either
 * advances AGE by 1 and schedules the next tick, or removes the block. That comes to 121 scheduled
 * ticks, or about 2420 game ticks, from placement to removal.
 */
package org.miriro.mod;

import net.minecraft.core.BlockPos;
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
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class JutsuFireBlock extends Block {
    /**
     * AGE counts how many 20-tick steps the block has lived through, and its upper bound of 120
     * matches the removal check.
     */
    public static final IntegerProperty AGE = IntegerProperty.m_61631_("age", 0, 120);

    public JutsuFireBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(this.f_49792_.m_61090_().m_61124_(AGE, 0));
    }

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        // Only the server schedules the tick, so each placement starts exactly one chain of ticks.
        if (!level.f_46443_) {
            level.m_186460_(pos, this, 20);
        }
    }

    @Override
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        int age = state.m_61143_(AGE);
        // At 120 the block is removed instead of advanced, because 121 is outside the range of
        // AGE.
        if (age >= 120) {
            level.m_7471_(pos, false);
            return;
        }

        // Flag 3 notifies neighbours and sends the new state to clients. The next tick is
        // scheduled only on this path, so the chain stops once the block is removed.
        level.m_7731_(pos, state.m_61124_(AGE, age + 1), 3);
        level.m_186460_(pos, this, 20);
    }

    @Override
    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
        if (level.f_46443_) {
            return;
        }

        if (entity instanceof LivingEntity living && !living.m_5825_()) {
            living.m_20254_(6);
            // Damage depends on the entity's own tick counter being a multiple of 20, so it lands
            // about once every 20 ticks of contact rather than on every contact call.
            if (living.f_19797_ % 20 == 0) {
                living.m_6469_(level.m_269111_().m_269387_(), 1.0F);
            }
        }
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // An empty collision shape lets entities walk into the block, which is what makes the
        // contact callback fire.
        return Shapes.m_83040_();
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Registering AGE here is what creates the 121 block states that the constructor and the
        // tick method rely on.
        builder.m_61104_(new Property[]{AGE});
    }
}
