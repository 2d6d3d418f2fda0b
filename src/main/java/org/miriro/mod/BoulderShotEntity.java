/*
 * Defines a boulder projectile by filling in the hooks of AbstractJutsuProjectileEntity: a
 * downward pull before each move, trail and impact particles, lifetime, damage, knockback and
 * impact sound.
 */
package org.miriro.mod;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class BoulderShotEntity extends AbstractJutsuProjectileEntity {
    public BoulderShotEntity(EntityType<? extends BoulderShotEntity> entityType, Level level) {
        super(entityType, level);
    }

    /**
     * Constructor used when casting; it takes the registered BOULDER_SHOT type and passes 1.0 as
     * the final base-constructor argument.
     */
    public BoulderShotEntity(Level level, LivingEntity owner, Vec3 direction) {
        super(ModEntities.BOULDER_SHOT.get(), level, owner, direction, 1.0D);
    }

    /**
     * Adds -0.025 to vertical speed on every call, so 20 calls alone add 0.5 of downward speed.
     */
    @Override
    protected void beforeMove() {
        // Slight gravity so the boulder arcs downward
        m_20256_(m_20184_().m_82520_(0.0D, -0.025D, 0.0D));
    }

    @Override
    protected void emitTrail(ServerLevel level) {
        // Four particles per call, spread 0.18 on each axis.
        level.m_8767_(ParticleTypes.f_123759_, m_20185_(), m_20186_(), m_20189_(), 4, 0.18D, 0.18D, 0.18D, 0.03D);
    }

    @Override
    protected void emitImpact(ServerLevel level) {
        // The impact burst of 36 particles spreads wider horizontally (0.75) than vertically
        // (0.45), plus one extra particle at the centre.
        level.m_8767_(ParticleTypes.f_123759_, m_20185_(), m_20186_(), m_20189_(),
                36, 0.75D, 0.45D, 0.75D, 0.11D);
        level.m_8767_(ParticleTypes.f_123813_, m_20185_(), m_20186_(), m_20189_(), 1, 0.1D, 0.1D, 0.1D, 0.0D);
    }

    @Override
    protected int lifeTicks() {
        // Lifetime in ticks, which is three seconds at the usual 20 ticks per second.
        return 60;
    }

    @Override
    protected float damage() {
        return 16.0F;
    }

    @Override
    protected double knockback() {
        return 0.85D;
    }

    @Override
    protected SoundEvent impactSound() {
        return SoundEvents.f_12442_;
    }

    @Override
    protected float impactVolume() {
        return 1.25F;
    }
}
