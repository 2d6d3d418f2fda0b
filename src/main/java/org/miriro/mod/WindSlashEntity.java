/*
 * A wind-release projectile that tunes AbstractJutsuProjectileEntity through its overrides: launch
 * speed 1.65 along the given direction, 10 damage, 0.9 knockback, a 35-tick life and a fixed
 * impact sound. Each trail call spawns two kinds of particles at the entity's position.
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

public class WindSlashEntity extends AbstractJutsuProjectileEntity {
    public WindSlashEntity(EntityType<? extends WindSlashEntity> entityType, Level level) {
        super(entityType, level);
    }

    public WindSlashEntity(Level level, LivingEntity owner, Vec3 direction) {
        // The registered WIND_SLASH type is cast to a raw EntityType so it fits the base
        // constructor; 1.65 is passed along with the direction.
        super((EntityType)ModEntities.WIND_SLASH.get(), level, owner, direction, 1.65);
    }

    @Override
    protected void emitTrail(ServerLevel level) {
        // Six particles of the first type and two of the second, each with a small horizontal
        // spread and a smaller vertical spread.
        level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_(), m_20189_(), 6, 0.22, 0.08, 0.22, 0.05);
        level.m_8767_(ParticleTypes.f_123759_, m_20185_(), m_20186_(), m_20189_(), 2, 0.12, 0.04, 0.12, 0.03);
    }

    @Override
    protected int lifeTicks() {
        return 35;
    }

    @Override
    protected float damage() {
        return 10.0f;
    }

    @Override
    protected double knockback() {
        return 0.9;
    }

    @Override
    protected SoundEvent impactSound() {
        return SoundEvents.f_12317_;
    }
}
