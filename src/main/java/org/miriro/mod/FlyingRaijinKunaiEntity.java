/*
 * Projectile kunai that flies straight for a fixed distance, then falls, and either damages one
 * living entity or sticks in a block. The m_8119_ override re-applies the straight-line velocity
 * before delegating to the superclass, then adds the distance actually moved. Once
 * STRAIGHT_FLIGHT_DISTANCE is reached, or an entity is struck, the kunai switches to the gravity
 * phase. While its owner is a ServerPlayer, FlyingRaijinManager.update is called every fifth
 * f_19797_ value and again as soon as the kunai sticks. The slot, the phase flags, the
 * straight-flight progress and the marked owner are all written to and read from the CompoundTag.
 */
package org.miriro.mod;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public class FlyingRaijinKunaiEntity extends AbstractArrow {
    /**
     * The four flags live in synced entity data, so both sides read the same values; m_8097_
     * registers their defaults.
     */
    private static final EntityDataAccessor<Integer> SLOT =
            SynchedEntityData.m_135353_(FlyingRaijinKunaiEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> STUCK =
            SynchedEntityData.m_135353_(FlyingRaijinKunaiEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> HIT_ENTITY =
            SynchedEntityData.m_135353_(FlyingRaijinKunaiEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> GRAVITY_PHASE =
            SynchedEntityData.m_135353_(FlyingRaijinKunaiEntity.class, EntityDataSerializers.f_135035_);
    private static final double STRAIGHT_FLIGHT_DISTANCE = 600.0D;
    private static final double STRAIGHT_FLIGHT_SPEED = 2.6D;

    /**
     * Stays null when the type-only constructor is used, unless a saved MarkedOwner is loaded.
     */
    private UUID markedOwnerId;
    /**
     * A zero vector means no direction has been captured yet; m_8119_ fills it from the first
     * non-negligible velocity.
     */
    private Vec3 straightDirection = Vec3.f_82478_;
    private double straightDistance;

    public FlyingRaijinKunaiEntity(EntityType<? extends FlyingRaijinKunaiEntity> type, Level level) {
        super(type, level);
    }

    public FlyingRaijinKunaiEntity(Level level, LivingEntity owner, int slot) {
        super(ModEntities.FLYING_RAIJIN_KUNAI.get(), owner, level);
        this.markedOwnerId = owner.m_20148_();
        setSlot(slot);
        // The kunai cannot be picked back up.
        this.f_36705_ = Pickup.DISALLOWED;
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(SLOT, 0);
        this.f_19804_.m_135372_(STUCK, false);
        this.f_19804_.m_135372_(HIT_ENTITY, false);
        this.f_19804_.m_135372_(GRAVITY_PHASE, false);
    }

    @Override
    protected ItemStack m_7941_() {
        return new ItemStack(ModItems.FLYING_RAIJIN_KUNAI.get());
    }

    @Override
    public void m_8119_() {
        // Fly in a straight line without gravity until the straight flight distance is used up
        if (!isStuck() && !isGravityPhase()) {
            // The direction is captured only once, so the straight leg keeps its launch heading
            // even if velocity changes later.
            if (this.straightDirection.m_82556_() < 1.0E-6D && this.m_20184_().m_82556_() > 1.0E-6D) {
                this.straightDirection = this.m_20184_().m_82541_();
            }
            if (this.straightDirection.m_82556_() > 1.0E-6D) {
                this.m_20242_(true);
                // Speed is forced back to 2.6 on every call, so a full straight leg takes about
                // 600 / 2.6 ≈ 231 calls if each call moves the full amount.
                this.m_20256_(this.straightDirection.m_82490_(STRAIGHT_FLIGHT_SPEED));
            }
        }

        Vec3 before = this.m_20182_();
        super.m_8119_();
        if (!isStuck() && !isGravityPhase()) {
            // The distance moved is measured from the real positions before and after the
            // superclass step, so blocked or shortened moves count only what was covered.
            this.straightDistance += before.m_82554_(this.m_20182_());
            if (this.straightDistance >= STRAIGHT_FLIGHT_DISTANCE) {
                this.f_19804_.m_135381_(GRAVITY_PHASE, true);
                this.m_20242_(false);
            }
        }
        // Runs only when the level's f_46443_ flag is false and f_19797_ is a multiple of 5 (0, 5,
        // 10, ...).
        if (!this.m_9236_().f_46443_ && this.f_19797_ % 5 == 0 && this.m_19749_() instanceof ServerPlayer owner) {
            FlyingRaijinManager.update(owner, this);
        }
    }

    @Override
    protected void m_6901_() {
        // A stuck kunai stays in place as a teleport marker
    }

    @Override
    protected boolean m_5603_(Entity entity) {
        // Once HIT_ENTITY is set, no further entity qualifies, so a kunai strikes at most one.
        return !hasHitEntity() && super.m_5603_(entity);
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        if (!(this.m_9236_() instanceof ServerLevel level) || hasHitEntity()) {
            return;
        }
        Entity owner = m_19749_();
        Entity target = result.m_82443_();
        // The owner is never damaged, and neither is any living entity for which the owner's
        // m_7307_ returns true.
        if (target instanceof LivingEntity living && living != owner
                && !(owner instanceof LivingEntity livingOwner && livingOwner.m_7307_(living))) {
            living.m_6469_(level.m_269111_().m_269390_(this, owner), 9.0F);
        }
        this.f_19804_.m_135381_(HIT_ENTITY, true);
        // Entering the gravity phase stops m_8119_ from reapplying straight-line velocity, so the
        // kunai drops instead of continuing on.
        this.f_19804_.m_135381_(GRAVITY_PHASE, true);
        this.m_20242_(false);
        // Drop slightly past the hit point and fall away from the target
        this.m_146884_(result.m_82450_().m_82549_(this.m_20184_().m_82541_().m_82490_(0.2D)));
        // Example: a velocity of (2.6, 0, 0) becomes (0.572, 0.08, 0), a small rebound with a
        // slight upward lift.
        this.m_20256_(this.m_20184_().m_82490_(0.22D).m_82520_(0.0D, 0.08D, 0.0D));
        level.m_5594_(null, this.m_20183_(), SoundEvents.f_11686_, SoundSource.PLAYERS, 0.7F, 0.9F);
    }

    @Override
    protected void m_8060_(BlockHitResult result) {
        super.m_8060_(result);
        if (!(this.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        // STUCK is set only on the server; the synced data carries it to clients.
        this.f_19804_.m_135381_(STUCK, true);
        // Notifies the manager at once rather than waiting for the next fifth-call update.
        if (this.m_19749_() instanceof ServerPlayer owner) {
            FlyingRaijinManager.update(owner, this);
        }
    }

    public int getSlot() {
        return this.f_19804_.m_135370_(SLOT);
    }

    public void setSlot(int slot) {
        // The slot is clamped to 0..9, for example -3 becomes 0 and 12 becomes 9.
        this.f_19804_.m_135381_(SLOT, Math.max(0, Math.min(9, slot)));
    }

    public boolean isStuck() {
        return this.f_19804_.m_135370_(STUCK);
    }

    public boolean hasHitEntity() {
        return this.f_19804_.m_135370_(HIT_ENTITY);
    }

    public boolean isGravityPhase() {
        return this.f_19804_.m_135370_(GRAVITY_PHASE);
    }

    public UUID getMarkedOwnerId() {
        return this.markedOwnerId;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("FlyingRaijinSlot", getSlot());
        tag.m_128379_("Stuck", isStuck());
        tag.m_128379_("HitEntity", hasHitEntity());
        tag.m_128379_("GravityPhase", isGravityPhase());
        // Saving distance and direction lets a reloaded kunai resume the same straight leg instead
        // of recapturing a heading.
        tag.m_128347_("StraightDistance", this.straightDistance);
        tag.m_128347_("StraightDirectionX", this.straightDirection.f_82479_);
        tag.m_128347_("StraightDirectionY", this.straightDirection.f_82480_);
        tag.m_128347_("StraightDirectionZ", this.straightDirection.f_82481_);
        if (this.markedOwnerId != null) {
            tag.m_128362_("MarkedOwner", this.markedOwnerId);
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Loading also passes through the 0..9 clamp.
        setSlot(tag.m_128451_("FlyingRaijinSlot"));
        this.f_19804_.m_135381_(STUCK, tag.m_128471_("Stuck"));
        this.f_19804_.m_135381_(HIT_ENTITY, tag.m_128471_("HitEntity"));
        this.f_19804_.m_135381_(GRAVITY_PHASE, tag.m_128471_("GravityPhase"));
        this.straightDistance = tag.m_128459_("StraightDistance");
        this.straightDirection = new Vec3(
                tag.m_128459_("StraightDirectionX"),
                tag.m_128459_("StraightDirectionY"),
                tag.m_128459_("StraightDirectionZ")
        );
        // Without a MarkedOwner key, the field keeps its current value.
        if (tag.m_128403_("MarkedOwner")) {
            this.markedOwnerId = tag.m_128342_("MarkedOwner");
        }
        // The m_20242_ flag is not among the saved keys, so it is rebuilt from the phase: true
        // only while in straight flight and not stuck.
        this.m_20242_(!isGravityPhase() && !isStuck());
    }
}
