/*
 * A homing wood projectile built on AbstractJutsuProjectileEntity. The three-argument constructor
 * aims it from owner.m_146892_() at a point raised 0.55 times target.m_20206_() above the target,
 * at speed 1.25, and stores the owner and target entity ids in synced entity data. beforeMove
 * steers the velocity toward the target. The remaining overrides supply the hit effect, particles,
 * lifetime, damage, knockback, collision inflation and impact sound that the base class uses.
 */
package org.miriro.mod;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

public class CuttingWoodProjectileEntity extends AbstractJutsuProjectileEntity {
    /**
     * Both ids default to -1 in m_8097_ and are only set by the three-argument constructor. The
     * two-argument constructor leaves them at -1.
     */
    private static final EntityDataAccessor<Integer> OWNER_ENTITY_ID = SynchedEntityData.m_135353_(CuttingWoodProjectileEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> TARGET_ENTITY_ID = SynchedEntityData.m_135353_(CuttingWoodProjectileEntity.class, EntityDataSerializers.f_135028_);

    public CuttingWoodProjectileEntity(EntityType<? extends CuttingWoodProjectileEntity> entityType, Level level) {
        super(entityType, level);
    }

    public CuttingWoodProjectileEntity(Level level, LivingEntity owner, LivingEntity target) {
        super(ModEntities.CUTTING_WOOD_PROJECTILE.get(), level, owner, target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.55D, 0.0D).m_82546_(owner.m_146892_()), 1.25D);
        this.f_19804_.m_135381_(OWNER_ENTITY_ID, owner.m_19879_());
        this.f_19804_.m_135381_(TARGET_ENTITY_ID, target.m_19879_());
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(OWNER_ENTITY_ID, -1);
        this.f_19804_.m_135372_(TARGET_ENTITY_ID, -1);
    }

    /**
     * Returns null while the stored id is negative. Otherwise the id is looked up in the level.
     */
    public Entity getVisualOwner() {
        int id = this.f_19804_.m_135370_(OWNER_ENTITY_ID);
        return id < 0 ? null : this.m_9236_().m_6815_(id);
    }

    @Override
    protected void beforeMove() {
        // The target is looked up by its stored id on each call. If it is not a LivingEntity or
        // m_6084_ is false, velocity is left unchanged and the projectile keeps its current
        // course.
        Entity entity = this.m_9236_().m_6815_(this.f_19804_.m_135370_(TARGET_ENTITY_ID));
        if (entity instanceof LivingEntity target && target.m_6084_()) {
            Vec3 targetPoint = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.55D, 0.0D);
            Vec3 desired = targetPoint.m_82546_(this.m_20182_());
            // Steering is skipped when the offset to the target falls to 1.0E-4 or below, so no
            // direction is derived from a near-zero vector.
            if (desired.m_82556_() > 1.0E-4D) {
                Vec3 current = this.m_20184_().m_82541_();
                // Weights the current heading by 0.72 and the direction to the target by 0.28,
                // then sets the result at speed 1.25. Each call turns the shot part way rather
                // than snapping it onto the target.
                Vec3 homing = current.m_82490_(0.72D).m_82549_(desired.m_82541_().m_82490_(0.28D)).m_82541_();
                this.m_20256_(homing.m_82490_(1.25D));
            }
        }
    }

    @Override
    protected void afterEntityHit(ServerLevel level, LivingEntity target) {
        // Applies MobEffects.f_19597_ for 100 ticks at amplifier 3 to each entity hit.
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 3));
    }

    @Override
    protected void emitTrail(ServerLevel level) {
        // Spawns 3 trail particles on every even value of f_19797_, so on every other tick.
        if (this.f_19797_ % 2 == 0) {
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50011_.m_49966_()), this.m_20185_(), this.m_20186_(), this.m_20189_(), 3, 0.10D, 0.10D, 0.10D, 0.015D);
        }
    }

    @Override
    protected void emitImpact(ServerLevel level) {
        // The impact burst uses 34 particles with a wider spread than the trail.
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50011_.m_49966_()), this.m_20185_(), this.m_20186_(), this.m_20189_(), 34, 0.65D, 0.80D, 0.65D, 0.08D);
    }

    @Override
    protected int lifeTicks() {
        // The base class reads these fixed values: 80 ticks of life, 52 damage, 0.18 knockback,
        // 0.55 collision inflation.
        return 80;
    }

    @Override
    protected float damage() {
        return 52.0F;
    }

    @Override
    protected double knockback() {
        return 0.18D;
    }

    @Override
    protected double collisionInflate() {
        return 0.55D;
    }

    @Override
    protected SoundEvent impactSound() {
        return SoundEvents.f_12630_;
    }
}
