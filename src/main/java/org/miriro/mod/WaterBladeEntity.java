/*
 * Water jutsu projectile built on AbstractJutsuProjectileEntity. It supplies the trail particles,
 * the hit effect, lifetime, damage, knockback and impact sound, while the base class runs flight
 * and collision. Spawning from an owner passes 1.35 to the base along with the direction.
 */
package org.miriro.mod;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class WaterBladeEntity extends AbstractJutsuProjectileEntity {
    public WaterBladeEntity(EntityType<? extends WaterBladeEntity> entityType, Level level) {
        super(entityType, level);
    }

    public WaterBladeEntity(Level level, LivingEntity owner, Vec3 direction) {
        super(ModEntities.WATER_BLADE.get(), level, owner, direction, 1.35D);
    }

    @Override
    protected void emitTrail(ServerLevel level) {
        // Each call emits two particle bursts at the entity's position: 7 wider ones and 3 tighter
        // ones.
        level.m_8767_(ParticleTypes.f_123769_, m_20185_(), m_20186_(), m_20189_(), 7, 0.18D, 0.12D, 0.18D, 0.08D);
        level.m_8767_(ParticleTypes.f_123795_, m_20185_(), m_20186_(), m_20189_(), 3, 0.12D, 0.08D, 0.12D, 0.02D);
    }

    @Override
    protected void afterEntityHit(ServerLevel level, LivingEntity target) {
        // Adds a 40-tick (2 second) effect at amplifier 0 to every living target hit.
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 0));
    }

    @Override
    protected int lifeTicks() {
        // 45 ticks, about 2.25 seconds at 20 ticks per second.
        return 45;
    }

    @Override
    protected float damage() {
        return 12.0F;
    }

    @Override
    protected double knockback() {
        return 0.45D;
    }

    @Override
    protected SoundEvent impactSound() {
        return SoundEvents.f_12277_;
    }
}
