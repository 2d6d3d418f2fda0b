/*
 * A tamable clone that fights for its owner, never breeds, and removes itself after 6000 ticks. If
 * its persistent data holds a Kamui echo owner, it instead lives only while KamuiJutsuManager
 * reports the echo as active. The same class also serves as a shadow clone: the shadowClone flag
 * cancels fall damage and spawns smoke on death, and a jump multiplier of at least 1.0 is stored
 * for callers. The life counter, the flag and the multiplier are written to and read from entity
 * NBT, so they survive reloads.
 */
package org.miriro.mod;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.FollowOwnerGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtTargetGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class WoodCloneEntity extends TamableAnimal {
    /**
     * 6000 ticks is five minutes at the standard 20 ticks per second.
     */
    public static final int MAX_LIFETIME_TICKS = 6000;
    private static final String LIFE_TICKS_KEY = "WoodCloneLifeTicks";
    private static final String SHADOW_CLONE_KEY = "ShadowClone";
    private static final String SHADOW_CLONE_JUMP_MULTIPLIER_KEY = "ShadowCloneJumpMultiplier";
    private int lifeTicks;
    private boolean shadowClone;
    /**
     * This value never falls below 1.0, because both the setter and the NBT loader clamp it with
     * Math.max(1.0, ...).
     */
    private double shadowCloneJumpMultiplier = 1.0;

    public WoodCloneEntity(EntityType<? extends WoodCloneEntity> entityType, Level level) {
        super((EntityType)entityType, level);
        this.m_21530_();
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Starts from the Animal base attribute set and overrides five attributes with fixed
        // values.
        return Animal.m_21552_().m_22268_(Attributes.f_22276_, 2.5).m_22268_(Attributes.f_22281_, 0.125).m_22268_(Attributes.f_22279_, 0.31).m_22268_(Attributes.f_22277_, 40.0).m_22268_(Attributes.f_22284_, 0.0);
    }

    /**
     * Lower priority numbers win. Staying afloat comes before melee, and melee comes before
     * following the owner, which starts at 5 blocks and stops at 2. For targets, the clone first
     * picks whoever hurt the owner, then whatever the owner hurt, then whatever hurt the clone,
     * then any nearby Monster.
     */
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new MeleeAttackGoal(this, 1.15, true));
        this.f_21345_.m_25352_(2, new FollowOwnerGoal(this, 1.1, 5.0f, 2.0f, false));
        this.f_21345_.m_25352_(3, new LookAtPlayerGoal(this, Player.class, 8.0f));
        this.f_21345_.m_25352_(4, new RandomLookAroundGoal(this));
        this.f_21346_.m_25352_(1, new OwnerHurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new OwnerHurtTargetGoal(this));
        this.f_21346_.m_25352_(3, new HurtByTargetGoal(this, new Class[0]));
        this.f_21346_.m_25352_(4, new NearestAttackableTargetGoal(this, Monster.class, true));
    }

    public void m_8119_() {
        super.m_8119_();
        // The removal checks and the life counter run only when f_46443_ is unset, so the counter
        // advances on one side only.
        if (this.m_9236_().f_46443_) return;

        CompoundTag data = this.getPersistentData();
        // An echo clone is checked whenever f_19797_ is a multiple of 20 and is removed once its
        // stored owner UUID and its own UUID no longer form an active echo. The return means echo
        // clones never count toward 6000.
        if (data.m_128403_("MiriRoKamuiEchoOwner")) {
            if (this.f_19797_ % 20 == 0 && !KamuiJutsuManager.isActiveEcho(data.m_128342_("MiriRoKamuiEchoOwner"), this.m_20148_())) {
                this.m_146870_();
            }
            return;
        }
        // The counter is pre-incremented, so a clone loaded with lifeTicks 5999 is removed on its
        // next counted tick.
        if (++this.lifeTicks >= 6000) {
            this.m_146870_();
        }
    }

    public boolean m_6469_(DamageSource source, float amount) {
        // Damage whose causing entity is a LivingEntity accepted by m_21830_ is ignored
        // completely, and the parent handler never sees it.
        if (source.m_7639_() instanceof LivingEntity attacker && this.m_21830_(attacker)) {
            return false;
        }
        return super.m_6469_(source, amount);
    }

    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        // A shadow clone clears f_19789_ and reports no damage, so fall damage never accumulates
        // for it.
        if (this.shadowClone) {
            this.f_19789_ = 0.0f;
            return false;
        }
        return super.m_142535_(distance, multiplier, source);
    }

    public boolean m_6779_(LivingEntity target) {
        // Targets accepted by m_21830_ are rejected before the parent check runs.
        return !this.m_21830_(target) && super.m_6779_(target);
    }

    public boolean isShadowClone() {
        return this.shadowClone;
    }

    public void setShadowClone(boolean shadowClone) {
        this.shadowClone = shadowClone;
    }

    public void setShadowCloneJumpMultiplier(double multiplier) {
        this.shadowCloneJumpMultiplier = Math.max(1.0, multiplier);
    }

    public double shadowCloneJumpMultiplier() {
        return this.shadowCloneJumpMultiplier;
    }

    public void m_6667_(DamageSource source) {
        // The smoke is spawned before the parent death handling, and only for shadow clones in a
        // ServerLevel.
        if (this.shadowClone && this.m_9236_() instanceof ServerLevel serverLevel) {
            NarutoJutsuFxEntity.spawnSmoke(serverLevel, this.m_20182_());
        }
        super.m_6667_(source);
    }

    /**
     * Breeding is disabled: no offspring is ever created, and no partner is ever accepted.
     */
    @Nullable
    public AgeableMob m_142606_(ServerLevel level, AgeableMob partner) {
        return null;
    }

    public boolean m_7848_(Animal other) {
        return false;
    }

    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_(LIFE_TICKS_KEY, this.lifeTicks);
        tag.m_128379_(SHADOW_CLONE_KEY, this.shadowClone);
        tag.m_128347_(SHADOW_CLONE_JUMP_MULTIPLIER_KEY, this.shadowCloneJumpMultiplier);
    }

    /**
     * A tag without the multiplier key loads as 1.0. Missing life and flag keys load as
     * CompoundTag's defaults of 0 and false, which restarts the lifetime and marks the clone as
     * not a shadow clone.
     */
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.lifeTicks = tag.m_128451_(LIFE_TICKS_KEY);
        this.shadowClone = tag.m_128471_(SHADOW_CLONE_KEY);
        this.shadowCloneJumpMultiplier = tag.m_128441_(SHADOW_CLONE_JUMP_MULTIPLIER_KEY)
                ? Math.max(1.0, tag.m_128459_(SHADOW_CLONE_JUMP_MULTIPLIER_KEY))
                : 1.0;
    }
}
