/*
 * A rideable entity, active on the server only, that carries its owning player and drains the
 * owner's chakra on every update. It moves on relayed control input, queues the blocks in a slice
 * ahead of its path and breaks them a few hundred at a time. It also launches wood dragon
 * projectiles from 210 arm anchors, either at a tracked target or along the owner's aim. Each
 * update checks that the owner is online, alive, in the same level and riding, then runs movement,
 * the break queue and the salvo in that order. The target is kept as a UUID and looked up again on
 * each update. Damage taken becomes chakra drain, and deactivate removes the entity and its live
 * dragons and sets the owner down on the ground.
 */
package org.miriro.mod;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public final class TrueSeveralThousandHandsEntity extends Entity {
  private static final String OWNER_KEY = "Owner";
  private static final String TARGET_KEY = "SalvoTarget";
  private static final String DIRECT_AIM_KEY = "DirectAimMode";
  /**
   * Synced flag that chooses the salvo mode: true fires along the owner's view ray, false fires at
   * the tracked target; it is saved under DIRECT_AIM_KEY.
   */
  private static final EntityDataAccessor<Boolean> DIRECT_AIM =
      SynchedEntityData.m_135353_(TrueSeveralThousandHandsEntity.class, EntityDataSerializers.f_135035_);

  private static final double MOVEMENT_SPEED = 0.45;
  private static final int CHAKRA_DRAIN_PER_TICK = 50;
  private static final int CHAKRA_PER_DAMAGE = 100;
  /**
   * Once the current tick counter is more than 12 ahead of lastControlTick, tickMovement zeroes
   * strafe and forward input.
   */
  private static final int CONTROL_TIMEOUT_TICKS = 12;
  /**
   * Hard cap on the queue; shatterObstacles stops adding once it is reached, so a slice may be
   * only partly queued.
   */
  private static final int MAX_PENDING_SHATTER_BLOCKS = 4_096;
  /**
   * At most 256 queue entries are popped per update, and entries that are skipped still count
   * toward this budget.
   */
  private static final int SHATTER_BLOCK_UPDATE_BUDGET = 256;
  /**
   * The salvo launches into free slots only, so at most 96 tracked dragons are alive at once and
   * at most 4 are added per update.
   */
  private static final int MAX_ACTIVE_DRAGONS = 96;
  private static final int DRAGONS_PER_TICK = 4;
  private static final int TARGET_SCAN_INTERVAL_TICKS = 20;
  /**
   * Squared distance of 700 blocks, used as the target range and, through its square root, as the
   * length of the direct-aim ray.
   */
  private static final double TARGET_RANGE_SQR = 700.0 * 700.0;

  // Six rings, 210 arm anchors overall.
  private static final int[] RING_COUNTS = {20, 26, 32, 38, 44, 50};
  /**
   * Equals the ring sum 20+26+32+38+44+50, so every arm index from 0 to 209 falls inside a ring in
   * armLaunchPosition.
   */
  private static final int ARM_COUNT = 210;

  // Rider seat offset relative to the entity's position and facing.
  private static final double SEAT_HEIGHT = 66.0;
  private static final double SEAT_FORWARD_OFFSET = 23.0;

  @Nullable
  private UUID ownerUuid;
  @Nullable
  private UUID salvoTargetUuid;
  /**
   * Records whether the bound target was a player, so resolveTarget can keep the binding while
   * that player cannot be found.
   */
  private boolean salvoTargetPlayer;

  private float controlStrafe;
  private float controlForward;
  private float controlYaw;
  private float controlPitch;
  private int lastControlTick = Integer.MIN_VALUE;

  /**
   * Block position of the slice centre that was last scanned; a new scan only happens when this
   * changes.
   */
  private BlockPos lastShatterPlane = BlockPos.f_121853_;
  // The deque preserves order, while the set prevents queueing the same block twice.
  private final ArrayDeque<BlockPos> pendingShatterBlocks = new ArrayDeque<>();
  private final Set<BlockPos> pendingShatterIndex = new HashSet<>();
  /**
   * A permutation of 0..209 that nextArm walks cyclically, so consecutive launches come from
   * scattered anchors.
   */
  private final List<Integer> armOrder = new ArrayList<>(ARM_COUNT);
  /**
   * UUIDs of launched dragons; the salvo prunes dead or missing ones before it counts free slots.
   */
  private final List<UUID> activeDragons = new ArrayList<>();
  private int nextArm;

  public TrueSeveralThousandHandsEntity(
      EntityType<? extends TrueSeveralThousandHandsEntity> type,
      Level level) {
    super(type, level);
    // The same flag is set again on every update in m_8119_.
    this.f_19794_ = true;
    this.m_20331_(false);
    // Fills armOrder with 0..209 in order so that setOwnerUuid has a full list to shuffle.
    for (int arm = 0; arm < ARM_COUNT; arm++) {
      this.armOrder.add(arm);
    }
  }

  /**
   * Expects a non-null UUID, since its bits form the shuffle seed.
   */
  public void setOwnerUuid(UUID ownerUuid) {
    this.ownerUuid = ownerUuid;
    // The seed is the XOR of the two UUID halves, so the same owner yields the same firing order
    // on a fresh identity list, as when m_7378_ reloads the entity.
    Collections.shuffle(
        this.armOrder,
        new Random(ownerUuid.getMostSignificantBits() ^ ownerUuid.getLeastSignificantBits()));
  }

  /**
   * Only the UUID and the player flag are kept; resolveTarget looks the entity up again on each
   * update.
   */
  public void setSalvoTarget(LivingEntity target) {
    this.salvoTargetUuid = target.m_20148_();
    this.salvoTargetPlayer = target instanceof ServerPlayer;
  }

  public boolean isDirectAimMode() {
    return this.f_19804_.m_135370_(DIRECT_AIM);
  }

  public void toggleAttackMode(ServerPlayer owner) {
    final boolean direct = !this.isDirectAimMode();
    this.f_19804_.m_135381_(DIRECT_AIM, direct);
    // Entering direct mode drops the bound target. Leaving it rebinds to the owner's m_21214_
    // entity only if that entity is alive and in this level; otherwise the salvo waits for the
    // fallback scan.
    if (direct) {
      this.salvoTargetUuid = null;
    } else {
      final LivingEntity lastTarget = owner.m_21214_();
      if (lastTarget != null && lastTarget.m_6084_() && lastTarget.m_9236_() == this.m_9236_()) {
        this.salvoTargetUuid = lastTarget.m_20148_();
        this.salvoTargetPlayer = lastTarget instanceof ServerPlayer;
      }
    }
    owner.m_5661_(
        ModText.text(direct ? "message.true_hands.mode.direct" : "message.true_hands.mode.tracking"),
        true);
  }

  public boolean isOwnedBy(UUID candidate) {
    // Returns false while no owner is set, because equals on a null field is false; candidate
    // itself must not be null.
    return candidate.equals(this.ownerUuid);
  }

  public void acceptControl(float strafe, float forward, float yaw, float pitch) {
    this.controlStrafe = strafe;
    this.controlForward = forward;
    this.controlYaw = yaw;
    this.controlPitch = pitch;
    // The current tick counter is stored so tickMovement can tell stale input from fresh input.
    this.lastControlTick = this.f_19797_;
  }

  @Override
  protected void m_8097_() {
    this.f_19804_.m_135372_(DIRECT_AIM, false);
  }

  @Override
  protected void m_7378_(CompoundTag tag) {
    // Owner and target are read only when present, so a missing key leaves the field null.
    this.ownerUuid = tag.m_128403_(OWNER_KEY) ? tag.m_128342_(OWNER_KEY) : null;
    this.salvoTargetUuid = tag.m_128403_(TARGET_KEY) ? tag.m_128342_(TARGET_KEY) : null;
    this.f_19804_.m_135381_(DIRECT_AIM, tag.m_128471_(DIRECT_AIM_KEY));
    // Runs setOwnerUuid again so the arm order is rebuilt from the owner seed.
    if (this.ownerUuid != null) {
      this.setOwnerUuid(this.ownerUuid);
    }
  }

  @Override
  protected void m_7380_(CompoundTag tag) {
    if (this.ownerUuid != null) {
      tag.m_128362_(OWNER_KEY, this.ownerUuid);
    }
    if (this.salvoTargetUuid != null) {
      tag.m_128362_(TARGET_KEY, this.salvoTargetUuid);
    }
    tag.m_128379_(DIRECT_AIM_KEY, this.isDirectAimMode());
  }

  @Override
  public void m_8119_() {
    super.m_8119_();
    this.f_19794_ = true;
    this.m_20242_(true);

    // On the client only the base update runs; everything below is server-side.
    if (!(this.m_9236_() instanceof ServerLevel level)) {
      return;
    }

    final ServerPlayer owner = this.resolveOwner(level);
    if (owner == null || !owner.m_6084_() || owner.m_9236_() != level) {
      this.deactivate(false);
      return;
    }

    // When the owner is not riding this entity, one mount attempt is made, and the entity shuts
    // down if that attempt fails.
    if (owner.m_20202_() != this && !owner.m_7998_(this, true)) {
      this.deactivate(false);
      return;
    }

    final int drained = PlayerSkillData.drainChakra(owner, CHAKRA_DRAIN_PER_TICK);
    // The full 50 must be drained on this update; a partial drain ends the manifestation with an
    // exhausted message.
    if (drained < CHAKRA_DRAIN_PER_TICK) {
      owner.m_5661_(ModText.text("message.true_hands.exhausted"), true);
      this.deactivate(false);
      return;
    }

    // Movement runs first so that blocks queued during this update are also handled by
    // processPendingShatter on the same update.
    this.tickMovement(level);
    this.processPendingShatter(level);
    this.tickArmSalvo(level, owner);

    // The owner's fall distance and motion are reset on every update.
    owner.f_19789_ = 0.0F;
    owner.m_20256_(Vec3.f_82478_);
  }

  private void tickMovement(ServerLevel level) {
    if (this.f_19797_ - this.lastControlTick > CONTROL_TIMEOUT_TICKS) {
      // No recent control input: stop moving.
      this.controlStrafe = 0.0F;
      this.controlForward = 0.0F;
    }
    // Input length sets the speed: forward 1 with strafe 1 gives length about 1.414, so each axis
    // becomes about 0.707 and the speed stays 0.45; forward 0.5 alone stays 0.5 and moves 0.225.
    final float length = Mth.m_14116_(this.controlStrafe * this.controlStrafe
        + this.controlForward * this.controlForward);
    if (length < 0.01F) {
      this.m_20256_(Vec3.f_82478_);
      return;
    }

    // Never accelerate diagonally; a key combination must remain a unit-speed direction.
    final float normalizedStrafe = this.controlStrafe / Math.max(1.0F, length);
    final float normalizedForward = this.controlForward / Math.max(1.0F, length);
    final double yaw = Math.toRadians(this.controlYaw);
    // At yaw 0, forward input maps to +z and strafe input to +x; at yaw 90, forward maps to -x.
    final Vec3 movement = new Vec3(
        (-Math.sin(yaw) * normalizedForward + Math.cos(yaw) * normalizedStrafe)
            * MOVEMENT_SPEED,
        0.0,
        (Math.cos(yaw) * normalizedForward + Math.sin(yaw) * normalizedStrafe)
            * MOVEMENT_SPEED);
    this.m_146922_(this.controlYaw);
    this.f_19859_ = this.controlYaw;
    // Obstacles are queued from the position before this move is applied.
    this.shatterObstacles(level, movement);
    this.m_20256_(movement);
    this.m_6478_(MoverType.SELF, movement);
  }

  private void shatterObstacles(ServerLevel level, Vec3 movement) {
    // Called only with a non-zero movement, so the normalised direction is defined.
    final Vec3 forward = movement.m_82541_();
    // Horizontal axis perpendicular to the movement direction.
    final Vec3 lateral = new Vec3(forward.f_82481_, 0.0, -forward.f_82479_);
    final Vec3 plane = this.m_20182_().m_82549_(forward.m_82490_(20.0));
    final BlockPos planeKey = BlockPos.m_274446_(plane);
    // At 0.45 blocks per update, the rounded centre shifts about every two or three updates, and
    // only those updates rescan.
    if (planeKey.equals(this.lastShatterPlane)) {
      return;
    }
    this.lastShatterPlane = planeKey;

    // Queue every breakable block in a vertical slice across the path ahead.
    final BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
    // The slice is 49 columns wide and 73 blocks tall from the entity's own height, 3,577
    // positions at most, centred 20 blocks ahead.
    for (int side = -24; side <= 24; side++) {
      for (int y = 0; y <= 72; y++) {
        if (this.pendingShatterBlocks.size() >= MAX_PENDING_SHATTER_BLOCKS) {
          return;
        }
        final double x = plane.f_82479_ + lateral.f_82479_ * side;
        final double z = plane.f_82481_ + lateral.f_82481_ * side;
        cursor.m_122178_(Mth.m_14107_(x), Mth.m_14107_(this.m_20186_() + y), Mth.m_14107_(z));
        if (!level.m_46805_(cursor)) {
          continue;
        }
        final BlockState state = level.m_8055_(cursor);
        if (state.m_60795_() || state.m_60800_(level, cursor) < 0.0F) {
          continue;
        }
        // A separate copy is stored because the cursor is reused for each position; the set add
        // keeps each position in the queue only once.
        final BlockPos queuedPos = cursor.m_7949_();
        if (this.pendingShatterIndex.add(queuedPos)) {
          this.pendingShatterBlocks.addLast(queuedPos);
        }
      }
    }
  }

  private void processPendingShatter(ServerLevel level) {
    int destroyed = 0;
    for (int processed = 0;
        processed++ < SHATTER_BLOCK_UPDATE_BUDGET && !this.pendingShatterBlocks.isEmpty();) {
      final BlockPos pos = this.pendingShatterBlocks.removeFirst();
      // Removing from the index allows the position to be queued again by a later scan.
      this.pendingShatterIndex.remove(pos);
      if (!level.m_46805_(pos)) {
        continue;
      }

      final BlockState state = level.m_8055_(pos);
      // Unloaded positions and blocks that fail the same checks used when queuing are skipped,
      // since the block may have changed while it waited.
      if (state.m_60795_() || state.m_60800_(level, pos) < 0.0F) {
        continue;
      }
      level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
      // Particles appear for the 1st, 33rd, 65th and so on block broken in an update, limiting
      // particle spam.
      if ((destroyed++ & 31) == 0) {
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, state),
            pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5,
            10, 0.45, 0.45, 0.45, 0.12);
      }
    }

    // The break sound plays only on updates where the tick counter is a multiple of 4 and
    // something was broken.
    if (destroyed > 0 && this.f_19797_ % 4 == 0) {
      level.m_5594_(null, this.m_20183_(), SoundEvents.f_12630_,
          SoundSource.PLAYERS, 3.0F, 0.55F);
    }
  }

  private void tickArmSalvo(ServerLevel level, ServerPlayer owner) {
    // Forget dragons that are gone or dead.
    final Iterator<UUID> active = this.activeDragons.iterator();
    while (active.hasNext()) {
      final Entity dragon = level.m_8791_(active.next());
      if (!(dragon instanceof WoodDragonProjectileEntity) || !dragon.m_6084_()) {
        active.remove();
      }
    }

    // Launch at most DRAGONS_PER_TICK, and only into free slots.
    final int availableSlots = MAX_ACTIVE_DRAGONS - this.activeDragons.size();
    // Example: with 94 dragons active there are 2 free slots, so 2 are launched; at 96 or more
    // none are.
    final int launches = Math.min(DRAGONS_PER_TICK, Math.max(0, availableSlots));
    if (launches <= 0) {
      return;
    }
    final boolean directAim = this.isDirectAimMode();
    final LivingEntity target = directAim ? null : this.resolveTarget(level, owner);
    // In tracking mode nothing is launched without a valid target, when the target is the owner,
    // or when it is beyond 700 blocks.
    if (!directAim
        && (target == null || target == owner || target.m_20280_(this) > TARGET_RANGE_SQR)) {
      return;
    }

    // The direction comes from the relayed control pitch and yaw, not from the owner entity's own
    // rotation.
    final Vec3 directDirection = Vec3.m_82498_(this.controlPitch, this.controlYaw).m_82541_();
    Vec3 directAimPoint = null;
    if (directAim) {
      // Aim at whatever block the owner's view ray hits within range, or at the ray's end.
      final Vec3 rayStart = owner.m_146892_();
      final Vec3 rayEnd = rayStart.m_82549_(directDirection.m_82490_(Math.sqrt(TARGET_RANGE_SQR)));
      final HitResult hit = level.m_45547_(new ClipContext(rayStart, rayEnd,
          ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, owner));
      // A miss aims at the far end of the 700-block ray; otherwise the hit location is the aim
      // point shared by every dragon in this update.
      directAimPoint = hit.m_6662_() == HitResult.Type.MISS ? rayEnd : hit.m_82450_();
    }

    for (int launch = 0; launch < launches; launch++) {
      // nextArm only increases, and the modulo wraps it onto the 210-entry order.
      final int armIndex = this.armOrder.get(this.nextArm++ % ARM_COUNT);
      final Vec3 launchPosition = this.loadedArmLaunchPosition(level, armIndex);
      final WoodDragonProjectileEntity dragon = directAim
          ? WoodDragonProjectileEntity.fromTrueHandsDirect(
              level, owner, launchPosition, directAimPoint.m_82546_(launchPosition), this.m_20148_())
          : WoodDragonProjectileEntity.fromTrueHands(
              level, owner, launchPosition, target, this.m_20148_());
      level.m_7967_(dragon);
      // The new dragon counts against MAX_ACTIVE_DRAGONS from the next update.
      this.activeDragons.add(dragon.m_20148_());
    }

    // The launch sound plays only on updates where the tick counter is a multiple of 8.
    if (launches > 0 && this.f_19797_ % 8 == 0) {
      level.m_5594_(null, this.m_20183_(), SoundEvents.f_11894_, SoundSource.PLAYERS,
          1.4F, 1.45F);
    }
  }

  private Vec3 loadedArmLaunchPosition(ServerLevel level, int armIndex) {
    final Vec3 intended = this.armLaunchPosition(armIndex);
    if (level.m_46805_(BlockPos.m_274446_(intended))) {
      return intended;
    }

    // Pull the launch point toward the seat height above the entity until it lies in a loaded chunk.
    final Vec3 center = this.m_20182_().m_82520_(0.0, SEAT_HEIGHT, 0.0);
    // Candidates run from 95% of the way out to the anchor down to 0%, so the first loaded one
    // nearest the anchor wins; the centre is the last resort.
    for (int step = 19; step >= 0; step--) {
      final Vec3 candidate = center.m_165921_(intended, step / 20.0);
      if (level.m_46805_(BlockPos.m_274446_(candidate))) {
        return candidate;
      }
    }
    return center;
  }

  private Vec3 armLaunchPosition(int armIndex) {
    int ring = 0;
    int indexInRing = armIndex;
    // Example: index 50 removes 20 for ring 0 and 26 for ring 1, leaving index 4 in ring 2 with 32
    // arms.
    while (ring < RING_COUNTS.length - 1 && indexInRing >= RING_COUNTS[ring]) {
      indexInRing -= RING_COUNTS[ring++];
    }
    final int count = RING_COUNTS[ring];

    // Spread the ring's arms over a 204-degree fan; outer rings are wider and set further back.
    final double angle = Math.toRadians(-102.0 + indexInRing * (204.0 / Math.max(1, count - 1)));
    final double lateral = Math.sin(angle) * (205.0 + ring * 7.0);
    final double vertical = 48.0 + Math.cos(angle) * (186.0 + ring * 6.0);
    final double forward = (ring - 2.5) * 4.0 + Math.cos(angle) * 10.0;

    final double yaw = Math.toRadians(this.m_146908_());
    // These right and front vectors use the same yaw convention as tickMovement and the seat
    // position.
    final Vec3 right = new Vec3(Math.cos(yaw), 0.0, Math.sin(yaw));
    final Vec3 front = new Vec3(-Math.sin(yaw), 0.0, Math.cos(yaw));
    return this.m_20182_()
        .m_82549_(right.m_82490_(lateral))
        .m_82549_(front.m_82490_(forward))
        .m_82520_(0.0, vertical, 0.0);
  }

  @Nullable
  private ServerPlayer resolveOwner(ServerLevel level) {
    // The owner is looked up among the server's players by UUID, so an offline owner resolves to
    // null.
    return this.ownerUuid == null
        ? null
        : level.m_7654_().m_6846_().m_11259_(this.ownerUuid);
  }

  @Nullable
  private LivingEntity resolveTarget(ServerLevel level, ServerPlayer owner) {
    if (this.salvoTargetUuid != null) {
      final Entity entity = level.m_8791_(this.salvoTargetUuid);
      // A bound entity found in this level is returned while it is alive; if it is living but dead
      // or removed, the binding is cleared.
      if (entity instanceof LivingEntity living && living.m_6084_() && !living.m_213877_()) {
        return living;
      }
      if (entity instanceof LivingEntity) {
        this.salvoTargetUuid = null;
      }
      // An entity not found as a living entity in this level is tried as an online player,
      // returned only when alive and in this level.
      if (this.salvoTargetUuid != null) {
        final ServerPlayer player =
            level.m_7654_().m_6846_().m_11259_(this.salvoTargetUuid);
        if (player != null && player.m_6084_() && player.m_284548_() == level) {
          return player;
        }
        // An absent or living player keeps the binding; a dead player, or a mob that is gone, clears it.
        if (player == null ? !this.salvoTargetPlayer : !player.m_6084_()) {
          this.salvoTargetUuid = null;
        } else {
          // A player who is alive but in another level also keeps the binding, and no target is
          // returned.
          return null;
        }
      }
    }

    // The fallback target scan runs only every TARGET_SCAN_INTERVAL_TICKS.
    if (this.f_19797_ % TARGET_SCAN_INTERVAL_TICKS != 0) {
      return null;
    }

    LivingEntity nearest = null;
    double nearestDistance = TARGET_RANGE_SQR;
    // The scan walks every entity in the level and keeps the nearest qualifying one under the
    // 700-block squared range, binding it as the new target.
    for (Entity entity : level.m_8583_()) {
      if (!(entity instanceof LivingEntity living) || !isFallbackEnemy(owner, living)) {
        continue;
      }
      final double distance = this.m_20280_(living);
      if (distance < nearestDistance) {
        nearest = living;
        nearestDistance = distance;
      }
    }
    if (nearest != null) {
      this.salvoTargetUuid = nearest.m_20148_();
      this.salvoTargetPlayer = nearest instanceof ServerPlayer;
    }
    return nearest;
  }

  private static boolean isFallbackEnemy(ServerPlayer owner, LivingEntity living) {
    // A candidate must be alive, not the owner, and pass the m_5833_ and owner m_7307_ checks. It
    // must also implement Enemy, or be a Mob whose m_5448_ or m_21188_ is the owner.
    return living.m_6084_()
        && living != owner
        && !living.m_5833_()
        && !owner.m_7307_(living)
        && (living instanceof Enemy
        || (living instanceof Mob mob
        && (mob.m_5448_() == owner || mob.m_21188_() == owner)));
  }

  public void deactivate(boolean announce) {
    if (this.m_9236_() instanceof ServerLevel level) {
      final ServerPlayer owner = this.resolveOwner(level);
      // Dragons are discarded before the owner is moved, whether or not the owner is still online.
      this.discardActiveDragons(level);
      if (owner != null) {
        // Dismount before placing the owner.
        if (owner.m_20202_() == this) {
          owner.m_8127_();
        }
        // Put the owner on the surface below the manifestation.
        final int surfaceY = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
            Mth.m_14107_(this.m_20185_()), Mth.m_14107_(this.m_20189_()));
        // The owner is placed at the heightmap top at this x and z, but never lower than one above
        // m_141937_.
        owner.m_6021_(this.m_20185_(), Math.max(surfaceY, level.m_141937_() + 1),
            this.m_20189_());
        owner.f_19789_ = 0.0F;
        if (announce) {
          owner.m_5661_(ModText.text("message.true_hands.deactivated"), true);
        }
      }
      this.m_20153_();
      this.m_146870_();
    } else {
      // On the client the entity is only discarded, with no owner handling.
      this.m_146870_();
    }
  }

  private void discardActiveDragons(ServerLevel level) {
    for (UUID dragonUuid : this.activeDragons) {
      final Entity dragon = level.m_8791_(dragonUuid);
      // Only entities still of the dragon type are discarded; the whole list is then cleared.
      if (dragon instanceof WoodDragonProjectileEntity) {
        dragon.m_146870_();
      }
    }
    this.activeDragons.clear();
  }

  @Override
  protected boolean m_7310_(Entity passenger) {
    // At most one passenger, and it must be the owning server player.
    return this.m_20197_().isEmpty()
        && passenger instanceof ServerPlayer player
        && this.isOwnedBy(player.m_20148_());
  }

  @Override
  protected void m_19956_(Entity passenger, MoveFunction moveFunction) {
    if (!this.m_20363_(passenger)) {
      return;
    }
    final double yaw = Math.toRadians(this.m_146908_());
    final Vec3 front = new Vec3(-Math.sin(yaw), 0.0, Math.cos(yaw));
    // The seat is 23 blocks ahead along the entity's yaw and 66 blocks up; the passenger's motion
    // and fall distance are reset at each placement.
    final Vec3 seat = this.m_20182_().m_82549_(front.m_82490_(SEAT_FORWARD_OFFSET))
        .m_82520_(0.0, SEAT_HEIGHT, 0.0);
    moveFunction.m_20372_(passenger, seat.f_82479_, seat.f_82480_, seat.f_82481_);
    passenger.m_20256_(Vec3.f_82478_);
    passenger.f_19789_ = 0.0F;
  }

  @Override
  public boolean m_6469_(DamageSource source, float amount) {
    if (this.m_9236_().f_46443_ || amount <= 0.0F || !(this.m_9236_() instanceof ServerLevel level)) {
      return false;
    }

    final ServerPlayer owner = this.resolveOwner(level);
    // Damage caused directly or indirectly by the owner is ignored.
    if (owner == null || source.m_7639_() == owner || source.m_7640_() == owner) {
      return false;
    }

    // Damage landing within 7 blocks of the owner hits the owner directly.
    final Vec3 damageLocation = source.m_7270_();
    // 49 is the square of 7, so the comparison uses squared distance.
    if (damageLocation != null && damageLocation.m_82557_(owner.m_20182_()) <= 49.0) {
      return owner.m_6469_(source, amount);
    }

    // Each point of damage costs 100 chakra, rounded up with a minimum of 1. For example, 2.5
    // costs 250 and 0.001 costs 1.
    final int chakraDamage = Math.max(1, Mth.m_14167_(amount * CHAKRA_PER_DAMAGE));
    PlayerSkillData.drainChakra(owner, chakraDamage);
    level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_49999_.m_49966_()),
        this.m_20185_(), this.m_20186_() + 52.0, this.m_20189_(), 80, 8.0, 18.0, 8.0, 0.15);
    level.m_5594_(null, this.m_20183_(), SoundEvents.f_12630_,
        SoundSource.PLAYERS, 2.5F, 0.6F);
    // Deactivates once the owner's chakra reaches zero, yet still reports the hit as taken.
    if (PlayerSkillData.getChakra(owner) <= 0) {
      this.deactivate(false);
    }
    return true;
  }

  @Override
  public boolean m_6087_() {
    return true;
  }

  @Override
  public boolean m_6097_() {
    return true;
  }

  @Override
  public Packet<ClientGamePacketListener> m_5654_() {
    // Uses Forge's spawning packet so clients can create this mod entity type.
    return NetworkHooks.getEntitySpawningPacket(this);
  }
}
