/*
 * A fireball projectile that holds a fixed speed, leaves a flame trail and ends in one explosion
 * with area damage and a field of ground fire. The second constructor launches it from its owner,
 * and the overridden update then keeps its speed at 1.05 and its acceleration fields at 3% of
 * that. The update emits the trail every second tick and forces a detonation once the age counter
 * f_19797_ passes 100. A hit deals direct damage through m_5790_, and m_6532_ then detonates at
 * the hit point. Both routes meet in explodeAndDiscard, whose removal check lets the blast run at
 * most once.
 */
package org.miriro.mod;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Fireball;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class FireDragonProjectileEntity extends Fireball {
    /**
     * Distances behind the projectile, in units of 0.35 blocks, at which emitFireballTrail draws
     * trail puffs: 1, 4 and 7 give 0.35, 1.4 and 2.45 blocks.
     */
    private static final int[] TRAIL_SEGMENTS = {1, 4, 7};
    private static final float IMPACT_DAMAGE = 28.0F;
    private static final float EXPLOSION_RADIUS = 6.0F;
    /**
     * Used both as the half-size of the search box and as a spherical cutoff, because the cube's
     * corners reach about 13.9 blocks from the centre.
     */
    private static final double EXTRA_DAMAGE_RADIUS = 8.0D;
    /**
     * Horizontal radius of the fire disc; the check x*x+z*z <= 81 keeps 253 block columns of the
     * 19 by 19 square.
     */
    private static final int FIRE_RADIUS = 9;

    public FireDragonProjectileEntity(EntityType<? extends FireDragonProjectileEntity> entityType, Level level) {
        super(entityType, level);
        this.m_37010_(new ItemStack(Items.f_42613_));
    }

    public FireDragonProjectileEntity(Level level, LivingEntity owner, Vec3 direction) {
        super(
                (EntityType<? extends Fireball>)ModEntities.FIRE_DRAGON_PROJECTILE.get(),
                owner,
                direction.f_82479_,
                direction.f_82480_,
                direction.f_82481_,
                level
        );
        this.m_37010_(new ItemStack(Items.f_42613_));
        this.m_5602_(owner);
        // The spawn point is 1.3 times the raw direction away from the owner and 0.2 below
        // m_20188_. The direction is not normalized here, so a longer vector spawns the projectile
        // farther out.
        this.m_6034_(
                owner.m_20185_() + direction.f_82479_ * 1.3D,
                owner.m_20188_() - 0.2D + direction.f_82480_ * 1.3D,
                owner.m_20189_() + direction.f_82481_ * 1.3D
        );
        // Only the velocity is normalized to a speed of 1.05; the acceleration fields inherited
        // from Fireball are set to 5% of it, per axis.
        Vec3 velocity = direction.m_82541_().m_82490_(1.05D);
        this.m_20256_(velocity);
        this.f_36813_ = velocity.f_82479_ * 0.05D;
        this.f_36814_ = velocity.f_82480_ * 0.05D;
        this.f_36815_ = velocity.f_82481_ * 0.05D;
        // Plays the launch sound with a pitch from 0.75 to just under 1.0, and only where f_46443_
        // is false, so it is not played a second time by the other side.
        if (!level.f_46443_) {
            level.m_5594_(null, this.m_20183_(), SoundEvents.f_11874_, SoundSource.PLAYERS, 1.0F, 0.75F + this.f_19796_.m_188501_() * 0.25F);
        }
    }

    public void m_8119_() {
        if (!this.m_9236_().f_46443_) {
            Vec3 velocity = this.m_20184_();
            // Each tick the speed is reset to 1.05 and the acceleration to 3% of it. This undoes
            // whatever the base update added or removed on the previous tick, so the speed does
            // not drift. The squared-length guard avoids normalizing a near-zero vector.
            if (velocity.m_82556_() > 0.0001D) {
                Vec3 normalized = velocity.m_82541_().m_82490_(1.05D);
                this.m_20256_(normalized);
                this.f_36813_ = normalized.f_82479_ * 0.03D;
                this.f_36814_ = normalized.f_82480_ * 0.03D;
                this.f_36815_ = normalized.f_82481_ * 0.03D;
            }

            if (this.f_19797_ % 2 == 0 && this.m_9236_() instanceof ServerLevel serverLevel) {
                this.emitFireballTrail(serverLevel);
            }

            // At age 101 the projectile detonates where it is, and it returns before
            // super.m_8119_() so the base update does not run on a discarded entity.
            if (this.f_19797_ > 100) {
                this.explodeAndDiscard(this.m_20183_());
                return;
            }
        }

        super.m_8119_();
    }

    protected boolean m_5931_() {
        return true;
    }

    /**
     * Direct hit: 28 damage, fire for 10, and a 0.6 knockback along the flight direction. The
     * owner and entities that are not living are skipped. The blast from m_6532_ still follows, so
     * a struck target can also take area damage.
     */
    protected void m_5790_(EntityHitResult result) {
        if (!this.m_9236_().f_46443_ && result.m_82443_() instanceof LivingEntity livingEntity && result.m_82443_() != this.m_19749_()) {
            Entity owner = this.m_19749_();
            livingEntity.m_6469_(this.m_9236_().m_269111_().m_269453_(this, owner), IMPACT_DAMAGE);
            livingEntity.m_20254_(10);
            Vec3 direction = this.m_20184_();
            if (direction.m_82556_() > 0.0001D) {
                Vec3 normalized = direction.m_82541_();
                livingEntity.m_147240_(0.6D, -normalized.f_82479_, -normalized.f_82481_);
            }
        }
    }

    protected void m_6532_(HitResult result) {
        // super runs first so that the entity-hit handler applies its direct damage before the
        // explosion discards the projectile.
        super.m_6532_(result);
        if (!this.m_9236_().f_46443_) {
            this.explodeAndDiscard(BlockPos.m_274446_(result.m_82450_()));
        }
    }

    public ItemStack m_7846_() {
        return new ItemStack(Items.f_42613_);
    }

    private void explodeAndDiscard(BlockPos impactPos) {
        // The removal check stops a second detonation when the age limit and a hit both fire, or
        // when two hits arrive before removal takes effect.
        if (!(this.m_9236_() instanceof ServerLevel serverLevel) || this.m_213877_()) {
            return;
        }

        // The explosion and particles are centred on the entity's own position, while the fire
        // ring uses impactPos, the block at the hit location.
        serverLevel.m_255391_(this, this.m_20185_(), this.m_20186_(), this.m_20189_(), EXPLOSION_RADIUS, false, Level.ExplosionInteraction.BLOCK);
        serverLevel.m_8767_(ParticleTypes.f_123813_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 3, 0.55D, 0.35D, 0.55D, 0.02D);
        serverLevel.m_8767_(ParticleTypes.f_123744_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 80, 2.2D, 1.2D, 2.2D, 0.16D);
        serverLevel.m_8767_(ParticleTypes.f_123756_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 18, 1.0D, 0.7D, 1.0D, 0.08D);
        serverLevel.m_8767_(ParticleTypes.f_123762_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 45, 1.6D, 0.8D, 1.6D, 0.05D);
        serverLevel.m_5594_(null, this.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 1.4F, 0.85F + this.f_19796_.m_188501_() * 0.2F);

        // Area damage and fire come before m_146870_, so both still read this entity's position
        // and owner.
        this.damageNearbyEntities(serverLevel, this.m_20182_());
        this.igniteImpactArea(serverLevel, impactPos);
        this.m_146870_();
    }

    private void igniteImpactArea(ServerLevel level, BlockPos center) {
        for (int x = -FIRE_RADIUS; x <= FIRE_RADIUS; x++) {
            for (int z = -FIRE_RADIUS; z <= FIRE_RADIUS; z++) {
                if (x * x + z * z > FIRE_RADIUS * FIRE_RADIUS) {
                    continue;
                }
                // A column is skipped when the roll exceeds 0.68, so about 68% of the 253 columns,
                // some 172 on average, attempt fire.
                if (this.f_19796_.m_188501_() > 0.68F) {
                    continue;
                }

                BlockPos firePos = this.findGroundFirePosition(level, center.m_7918_(x, 0, z));
                if (firePos != null) {
                    level.m_7731_(firePos, Blocks.f_50083_.m_49966_(), 3);
                }
            }
        }
    }

    /**
     * Scans 16 heights, from 5 above the column to 10 below, top first, so the highest spot wins.
     * A spot qualifies when it is air or passes m_247087_ and the block under it passes m_60804_.
     * Returns null if no height qualifies.
     */
    private BlockPos findGroundFirePosition(ServerLevel level, BlockPos columnCenter) {
        for (int yOffset = 5; yOffset >= -10; yOffset--) {
            BlockPos pos = columnCenter.m_7918_(0, yOffset, 0);
            if ((level.m_8055_(pos).m_60795_() || level.m_8055_(pos).m_247087_()) && level.m_8055_(pos.m_7495_()).m_60804_(level, pos.m_7495_())) {
                return pos;
            }
        }
        return null;
    }

    private void emitFireballTrail(ServerLevel level) {
        Vec3 direction = this.m_20184_();
        if (direction.m_82556_() < 0.0001D) {
            return;
        }

        Vec3 forward = direction.m_82541_();
        Vec3 center = this.m_20182_();
        // Worked values: segment 1 gives spread 0.145, 10 flames and 2 smoke; segment 4 gives
        // 0.28, 7 and 3; segment 7 gives 0.415, 4 (the minimum) and 3.
        for (int segment : TRAIL_SEGMENTS) {
            Vec3 trail = center.m_82546_(forward.m_82490_(segment * 0.35D));
            double spread = 0.1D + segment * 0.045D;
            int flameCount = Math.max(4, 11 - segment);
            int smokeCount = segment > 2 ? 3 : 2;
            level.m_8767_(ParticleTypes.f_123744_, trail.f_82479_, trail.f_82480_, trail.f_82481_, flameCount, spread, spread, spread, 0.045D);
            level.m_8767_(ParticleTypes.f_123762_, trail.f_82479_, trail.f_82480_, trail.f_82481_, smokeCount, spread * 0.9D, spread * 0.7D, spread * 0.9D, 0.015D);
        }

        Vec3 front = center.m_82549_(forward.m_82490_(0.45D));
        level.m_8767_(ParticleTypes.f_123744_, front.f_82479_, front.f_82480_, front.f_82481_, 8, 0.18D, 0.18D, 0.18D, 0.07D);
    }

    private void damageNearbyEntities(ServerLevel level, Vec3 center) {
        AABB area = new AABB(
                center.f_82479_ - EXTRA_DAMAGE_RADIUS,
                center.f_82480_ - EXTRA_DAMAGE_RADIUS,
                center.f_82481_ - EXTRA_DAMAGE_RADIUS,
                center.f_82479_ + EXTRA_DAMAGE_RADIUS,
                center.f_82480_ + EXTRA_DAMAGE_RADIUS,
                center.f_82481_ + EXTRA_DAMAGE_RADIUS
        );

        for (LivingEntity livingEntity : level.m_6443_(
                LivingEntity.class,
                area,
                entity -> entity.m_6084_() && entity != this.m_19749_()
        )) {
            // m_20238_ returns a squared distance, so the square root is needed before the
            // comparison with the 8-block radius.
            double distance = Math.sqrt(livingEntity.m_20238_(center));
            if (distance > EXTRA_DAMAGE_RADIUS) {
                continue;
            }

            // Damage falls linearly from 28 at the centre to 10 at 8 blocks. At 4 blocks the
            // closeness is 0.5, giving 19 damage and a knockback strength of 1.025.
            double closeness = 1.0D - distance / EXTRA_DAMAGE_RADIUS;
            float damage = (float) (10.0D + closeness * 18.0D);
            livingEntity.m_6469_(level.m_269111_().m_269453_(this, this.m_19749_()), damage);
            livingEntity.m_20254_(12);

            Vec3 knockback = livingEntity.m_20182_().m_82546_(center);
            if (knockback.m_82556_() > 0.0001D) {
                Vec3 normalized = knockback.m_82541_();
                livingEntity.m_147240_(0.85D + closeness * 0.35D, -normalized.f_82479_, -normalized.f_82481_);
            }
        }
    }
}
