/*
 * Spawns an ownerless-motion fireball entity that stays pinned to its owner's position and yaw,
 * damaging living entities in a long box in front of and behind it. The owner constructor seeds
 * position and rotation from the owner, and the overridden per-call method then re-pins it,
 * re-zeroes its motion and, on the server side, applies damage and particles. The entity discards
 * itself on the server when the owner is gone or no longer passes m_6084_, or once f_19797_
 * reaches 300.
 */
package org.miriro.mod;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Fireball;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public final class LeafDragonGodEntity extends Fireball {
    public LeafDragonGodEntity(EntityType<? extends LeafDragonGodEntity> type, Level level) {
        super(type, level);
        this.f_19811_ = true;
        this.f_19794_ = true;
    }

    /**
     * Starts at the owner's position with zero motion and zero pitch, taking yaw from the owner's
     * m_6080_ value.
     */
    public LeafDragonGodEntity(Level level, LivingEntity owner) {
        super(ModEntities.LEAF_DRAGON_GOD.get(), owner, 0.0, 0.0, 0.0, level);
        this.m_5602_(owner);
        this.f_19811_ = true;
        this.f_19794_ = true;
        this.m_20242_(true);
        this.m_20334_(0.0, 0.0, 0.0);
        this.m_146884_(owner.m_20182_());
        this.m_146922_(owner.m_6080_());
        this.m_146926_(0.0F);
        // Seeds f_19859_ and f_19860_ from the yaw and pitch just set above, so both pairs start
        // equal.
        this.f_19859_ = this.m_146908_();
        this.f_19860_ = this.m_146909_();
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        Entity owner = this.m_19749_();
        // Both this check and the damage block require f_46443_ to be false, so whenever the
        // damage filter below runs, owner is already known to be non-null.
        if (!this.m_9236_().f_46443_ && (owner == null || !owner.m_6084_() || this.f_19797_ >= 300)) {
            this.m_146870_();
            return;
        }

        if (owner != null) {
            this.m_6034_(owner.m_20185_(), owner.m_20186_(), owner.m_20189_());
            // Living owners supply m_6080_ and others m_146908_; pitch is always forced to zero.
            float stableYaw = owner instanceof LivingEntity living ? living.m_6080_() : owner.m_146908_();
            this.m_146922_(stableYaw);
            this.m_146926_(0.0F);
            this.f_19859_ = stableYaw;
            this.f_19860_ = 0.0F;
        }

        this.m_20334_(0.0, 0.0, 0.0);

        if (!this.m_9236_().f_46443_ && this.m_9236_() instanceof ServerLevel serverLevel) {
            double yawRad = Math.toRadians(this.m_146908_());
            // The box is stretched along whichever horizontal axis the yaw points more along. Yaw
            // 0 gives cos 1 against sin 0, so it stretches along Z; yaw 90 stretches along X; at
            // exactly 45 the two are equal and X is chosen.
            boolean alongZ = Math.abs(Math.cos(yawRad)) > Math.abs(Math.sin(yawRad));
            AABB area = alongZ ? this.m_20191_().m_82377_(3.0, 3.0, 13.0) : this.m_20191_().m_82377_(13.0, 3.0, 3.0);
            for (LivingEntity target : serverLevel.m_6443_(LivingEntity.class, area,
                    entity -> entity.m_6084_() && entity != owner && !owner.m_7307_(entity))) {
                // Each matching entity takes 15 damage on every pass, and the damage source names
                // both this entity and the owner.
                target.m_6469_(serverLevel.m_269111_().m_269104_(this, owner), 15.0F);
            }

            // Every other value of f_19797_ emits 20 particles spread 3, 1.5 and 3 around a point
            // one block above the entity.
            if (this.f_19797_ % 2 == 0) {
                serverLevel.m_8767_(ParticleTypes.f_123796_, this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(),
                        20, 3.0, 1.5, 3.0, 0.04);
            }
        }
    }

    @Override
    protected boolean m_5931_() {
        return false;
    }

    @Override
    public ItemStack m_7846_() {
        return ItemStack.f_41583_;
    }
}
