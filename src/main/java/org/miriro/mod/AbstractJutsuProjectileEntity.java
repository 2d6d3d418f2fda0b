/*
 * Server-side base for a fired projectile that does its own movement and collision each tick. It
 * sweeps from its position along its velocity, cuts the path short at the first block it meets,
 * and then searches the swept box for a living entity. An entity hit goes through hitLivingEntity
 * for damage and knockback. A block hit plays impact effects and removes the projectile; otherwise
 * it moves to the end point and expires after lifeTicks. Subclasses supply the trail, lifetime,
 * damage and knockback, and can override the other hooks.
 */
package org.miriro.mod;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractJutsuProjectileEntity extends Entity {
   private static final String OWNER_UUID_KEY = "OwnerUuid";

   /**
    * Cached owner reference; it is not saved, so after loading it stays null until getOwnerEntity
    * finds the owner again through ownerUuid.
    */
   private LivingEntity owner;
   private UUID ownerUuid;

   protected AbstractJutsuProjectileEntity(EntityType<?> type, Level level) {
      super(type, level);
      // Turns off the engine's own collision for this entity, because the tick method does its own
      // block and entity tests.
      this.f_19794_ = true;
   }

   protected AbstractJutsuProjectileEntity(EntityType<?> type, Level level, LivingEntity owner, Vec3 direction, double speed) {
      this(type, level);
      this.owner = owner;
      this.ownerUuid = owner.m_20148_();
      // Fall back to the owner's look direction when no usable direction is given
      Vec3 normalizedDirection = direction.m_82556_() < 1.0E-4 ? owner.m_20154_().m_82541_() : direction.m_82541_();
      // Spawns the projectile 1.15 blocks out along the direction, at eye height minus 0.12; for
      // direction (0,0,1) it appears 1.15 blocks in front of the eyes, slightly lower.
      this.m_6034_(
         owner.m_20185_() + normalizedDirection.f_82479_ * 1.15,
         owner.m_20188_() - 0.12 + normalizedDirection.f_82480_ * 1.15,
         owner.m_20189_() + normalizedDirection.f_82481_ * 1.15
      );
      // Velocity is the unit direction times speed, so speed is the distance moved per tick.
      this.m_20256_(normalizedDirection.m_82490_(speed));
   }

   /**
    * Returns the cached owner while it is alive; otherwise tries to find the owner by UUID in the
    * server level and caches the result. If neither works, it returns the stale cached value,
    * which may be dead or null.
    */
   public LivingEntity getOwnerEntity() {
      if (this.owner != null && this.owner.m_6084_()) {
         return this.owner;
      } else if (this.ownerUuid != null
         && this.m_9236_() instanceof ServerLevel serverLevel
         && serverLevel.m_8791_(this.ownerUuid) instanceof LivingEntity livingEntity) {
         this.owner = livingEntity;
         return this.owner;
      } else {
         return this.owner;
      }
   }

   @Override
   public void m_8119_() {
      super.m_8119_();
      // The client does no simulation; the server moves the projectile and decides every hit.
      if (this.m_9236_().f_46443_) {
         return;
      }
      if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
         this.m_146870_();
         return;
      }

      this.beforeMove();
      // With the default interval of 2, the trail is drawn on even ticks only.
      if (this.f_19797_ % this.trailIntervalTicks() == 0) {
         this.emitTrail(serverLevel);
      }

      Vec3 velocity = this.m_20184_();
      if (velocity.m_82556_() < 1.0E-4) {
         this.m_146870_();
         return;
      }

      Vec3 start = this.m_20182_();
      Vec3 end = start.m_82549_(velocity);
      HitResult blockHit = this.m_9236_().m_45547_(
         new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)
      );
      // Cutting the end back to the block hit point keeps the entity search from reaching through
      // walls.
      if (blockHit.m_6662_() != HitResult.Type.MISS) {
         end = blockHit.m_82450_();
      }

      EntityHitResult entityHit = ProjectileUtil.m_37304_(
         this.m_9236_(),
         this,
         start,
         end,
         this.m_20191_().m_82369_(velocity).m_82400_(this.collisionInflate()),
         this::canHitEntity
      );
      // Entities are checked before the block result, so a target in front of a wall is hit
      // instead of the wall.
      if (entityHit != null && entityHit.m_82443_() instanceof LivingEntity livingEntity) {
         this.m_146884_(entityHit.m_82450_());
         this.hitLivingEntity(serverLevel, livingEntity);
         if (this.discardAfterEntityHit()) {
            this.m_146870_();
         } else {
            // Step slightly past the target so the projectile can keep travelling
            Vec3 exitStep = velocity.m_82541_().m_82490_(0.15);
            this.m_146884_(this.m_20182_().m_82549_(exitStep));
         }
         return;
      }

      // No entity was hit, so the projectile moves to the clipped end point.
      this.m_6034_(end.f_82479_, end.f_82480_, end.f_82481_);
      if (blockHit.m_6662_() != HitResult.Type.MISS) {
         this.onBlockImpact(serverLevel);
         this.m_146870_();
         return;
      }

      if (this.f_19797_ >= this.lifeTicks()) {
         this.m_146870_();
      }
   }

   protected void m_8097_() {
   }

   /**
    * Only the owner UUID is saved and loaded.
    */
   protected void m_7378_(CompoundTag tag) {
      if (tag.m_128403_(OWNER_UUID_KEY)) {
         this.ownerUuid = tag.m_128342_(OWNER_UUID_KEY);
      }
   }

   protected void m_7380_(CompoundTag tag) {
      if (this.ownerUuid != null) {
         tag.m_128362_(OWNER_UUID_KEY, this.ownerUuid);
      }
   }

   /**
    * Only living, non-spectator entities other than the owner can be hit.
    */
   protected boolean canHitEntity(Entity entity) {
      LivingEntity ownerEntity = this.getOwnerEntity();
      return entity instanceof LivingEntity livingEntity
         && livingEntity.m_6084_()
         && livingEntity != ownerEntity
         && !livingEntity.m_5833_();
   }

   protected void hitLivingEntity(ServerLevel level, LivingEntity target) {
      // The target may absorb the projectile entirely, in which case no damage is dealt
      if (HeritageClanJutsuManager.absorbJutsuProjectile(this, target, this.damage())) {
         this.m_146870_();
         return;
      }
      LivingEntity ownerEntity = this.getOwnerEntity();
      // The damage source follows the owner's kind: player, mob, or a generic source when there is
      // no owner.
      if (ownerEntity instanceof ServerPlayer serverPlayer) {
         target.m_6469_(level.m_269111_().m_269075_(serverPlayer), this.damage());
      } else if (ownerEntity instanceof Mob mob) {
         target.m_6469_(level.m_269111_().m_269333_(mob), this.damage());
      } else {
         target.m_6469_(level.m_269111_().m_269264_(), this.damage());
      }

      Vec3 velocity = this.m_20184_();
      if (velocity.m_82556_() > 1.0E-4) {
         Vec3 normalized = velocity.m_82541_();
         // Passing the negated travel direction makes the standard knockback push the target along
         // the projectile's horizontal path.
         target.m_147240_(this.knockback(), -normalized.f_82479_, -normalized.f_82481_);
      }

      this.afterEntityHit(level, target);
      this.emitImpact(level);
      level.m_5594_(null, this.m_20183_(), this.impactSound(), SoundSource.PLAYERS, this.impactVolume(), this.impactPitch());
   }

   protected void onBlockImpact(ServerLevel level) {
      this.emitImpact(level);
      level.m_5594_(null, this.m_20183_(), this.impactSound(), SoundSource.PLAYERS, this.impactVolume(), this.impactPitch());
   }

   protected void beforeMove() {
   }

   protected void afterEntityHit(ServerLevel level, LivingEntity target) {
   }

   /**
    * Overriding this to return false lets the projectile pass through targets using the exit step
    * in the tick method.
    */
   protected boolean discardAfterEntityHit() {
      return true;
   }

   protected void emitImpact(ServerLevel level) {
      level.m_8767_(ParticleTypes.f_123759_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 18, 0.35, 0.25, 0.35, 0.08);
   }

   protected double collisionInflate() {
      return 0.7;
   }

   protected float impactVolume() {
      return 1.0f;
   }

   protected float impactPitch() {
      return 1.0f;
   }

   protected SoundEvent impactSound() {
      return SoundEvents.f_12317_;
   }

   protected abstract void emitTrail(ServerLevel level);

   protected int trailIntervalTicks() {
      return 2;
   }

   protected abstract int lifeTicks();

   protected abstract float damage();

   /**
    * Final public view of damage() for code outside the class hierarchy.
    */
   public final float absorptionDamage() {
      return this.damage();
   }

   protected abstract double knockback();
}
