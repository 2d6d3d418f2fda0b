/*
 * Defines a small fireball that steers toward one living target on the server. It deals 6 damage
 * and applies m_20254_(5) when it hits a living entity other than its owner. The four-argument
 * constructor spawns it at the owner's position plus spawnOffset, records the target's id and aims
 * it at the target's eye position at speed 0.55. On each server update the velocity bends toward
 * the target before the parent class's update runs. The target id is kept in the saved tag.
 */
package org.miriro.mod;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.SmallFireball;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public class HomingFireballEntity extends SmallFireball {
    private static final String TARGET_ID_KEY = "target_id";
    /**
     * -1 means no target: targetEntity returns null for any negative id, so steering is skipped.
     */
    private int targetId = -1;

    public HomingFireballEntity(EntityType<? extends HomingFireballEntity> entityType, Level level) {
        super(entityType, level);
        m_37010_(new ItemStack(Items.f_42613_));
    }

    public HomingFireballEntity(Level level, LivingEntity owner, LivingEntity target, Vec3 spawnOffset) {
        this(ModEntities.HOMING_FIREBALL.get(), level);
        m_5602_(owner);
        m_6034_(
                owner.m_20185_() + spawnOffset.f_82479_,
                owner.m_20188_() - 0.15 + spawnOffset.f_82480_,
                owner.m_20189_() + spawnOffset.f_82481_
        );
        setTarget(target);
        aimAtTarget(target, 0.55);
    }

    public void setTarget(LivingEntity target) {
        targetId = target.m_19879_();
    }

    @Override
    public void m_8119_() {
        if (!m_9236_().f_46443_) {
            Entity target = targetEntity();
            if (target instanceof LivingEntity livingTarget && livingTarget.m_6084_()) {
                // Steer by blending the current velocity with the direction to the target.
                Vec3 toTarget = livingTarget.m_146892_().m_82546_(m_20182_()).m_82541_();
                // Keeps 78% of the current velocity and adds 22% of the unit direction to the
                // target. With a velocity of 0.62 along +X and the target along +Z, this gives
                // (0.4836, 0, 0.22), which is rescaled to about (0.564, 0, 0.257), a turn of
                // roughly 24 degrees.
                Vec3 turned = m_20184_().m_82490_(0.78).m_82549_(toTarget.m_82490_(0.22));
                // This skips the near-zero case where normalising the blended vector would be
                // unstable.
                if (turned.m_82556_() > 0.0001) {
                    Vec3 speed = turned.m_82541_().m_82490_(0.62);
                    m_20256_(speed);
                    // The three f_368 fields get 0.08 of each velocity component, the same ratio
                    // that aimAtTarget sets at spawn.
                    this.f_36813_ = speed.f_82479_ * 0.08;
                    this.f_36814_ = speed.f_82480_ * 0.08;
                    this.f_36815_ = speed.f_82481_ * 0.08;
                }
            }

            // After 120 updates the fireball is removed whether or not it still has a target, so a
            // miss cannot fly forever.
            if (this.f_19797_ > 120) {
                m_146870_();
            }
        }
        // Called after steering, so the parent class works with the velocity just set.
        super.m_8119_();
    }

    protected boolean m_5931_() {
        return true;
    }

    protected void m_5790_(EntityHitResult result) {
        // Hits on the client, hits on non-living entities and hits on the owner return without
        // damage and without removing the fireball.
        if (m_9236_().f_46443_ || !(result.m_82443_() instanceof LivingEntity livingEntity) || result.m_82443_() == m_19749_()) {
            return;
        }

        Entity owner = m_19749_();
        // The damage source is built from this fireball together with its owner, which may be
        // null.
        livingEntity.m_6469_(m_9236_().m_269111_().m_269453_(this, owner), 6.0F);
        livingEntity.m_20254_(5);
        Vec3 push = m_20184_();
        if (push.m_82556_() > 0.0001) {
            push = push.m_82541_();
            // The knockback direction is the negated horizontal heading, which pushes the target
            // along the fireball's path. It is skipped when the velocity is near zero.
            livingEntity.m_147240_(0.25, -push.f_82479_, -push.f_82481_);
        }
        m_146870_();
    }

    public ItemStack m_7846_() {
        return new ItemStack(Items.f_42613_);
    }

    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_(TARGET_ID_KEY, targetId);
    }

    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        targetId = tag.m_128451_(TARGET_ID_KEY);
    }

    private Entity targetEntity() {
        // Resolution happens only in a ServerLevel, so on the client this always returns null.
        if (targetId < 0 || !(m_9236_() instanceof ServerLevel serverLevel)) {
            return null;
        }
        return serverLevel.m_6815_(targetId);
    }

    private void aimAtTarget(LivingEntity target, double speed) {
        // Normalises the eye-to-eye offset and scales it to speed; the constructor passes 0.55.
        Vec3 delta = target.m_146892_().m_82546_(m_20182_()).m_82541_().m_82490_(speed);
        m_20256_(delta);
        this.f_36813_ = delta.f_82479_ * 0.08;
        this.f_36814_ = delta.f_82480_ * 0.08;
        this.f_36815_ = delta.f_82481_ * 0.08;
    }
}
