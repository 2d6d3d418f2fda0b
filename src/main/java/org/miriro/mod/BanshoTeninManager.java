/*
 * Keeps a shared list of running pulls that drag living entities toward the player who cast them.
 * startSingle and startArea choose targets by aim or by a box around the caster, record an
 * ActivePull, and play start effects. Each level's tick call advances only the pulls of its own
 * dimension and drops them after DURATION_TICKS, or once ActivePull.tick reports nothing left to
 * pull. The list is static, so pulls from every dimension share it, and clear removes one
 * dimension's entries.
 */
package org.miriro.mod;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class BanshoTeninManager {
    private static final int DURATION_TICKS = 200;
    private static final double AREA_RADIUS = 48.0;
    private static final List<ActivePull> ACTIVE = new ArrayList<>();

    private BanshoTeninManager() {}

    public static boolean startSingle(ServerPlayer caster) {
        LivingEntity target = findTarget(caster, 64.0);
        if (target == null) {
            caster.m_5661_(ModText.text("message.no_valid_target"), true);
            return false;
        }
        // The Set.of result is copied into a HashSet because ActivePull.tick removes targets from
        // this set as they arrive or become invalid. Single pulls use level 1 and lock their only
        // target.
        ACTIVE.add(new ActivePull(caster.m_9236_().m_46472_(), caster.m_20148_(), new HashSet<>(Set.of(target.m_20148_())), target.m_20148_(), 1, caster.m_9236_().m_46467_()));
        startEffects(caster);
        return true;
    }

    public static boolean startArea(ServerPlayer caster) {
        // The box reaches AREA_RADIUS horizontally and 31.2 vertically, and the aim search below
        // is capped at the same radius rather than the 64 used by startSingle.
        AABB area = caster.m_20191_().m_82377_(AREA_RADIUS, 31.200000000000003, AREA_RADIUS);
        LivingEntity lockedTarget = findTarget(caster, AREA_RADIUS);
        Set<UUID> targets = new HashSet<>();
        for (LivingEntity living : caster.m_284548_().m_6443_(LivingEntity.class, area, candidate -> isValidTarget(caster, candidate, 2, false))) {
            targets.add(living.m_20148_());
        }
        // The aimed target is added even if the filter above rejected it as an ally or a resisting
        // player, because as the locked target it skips those checks on every tick.
        if (lockedTarget != null) {
            targets.add(lockedTarget.m_20148_());
        }
        if (targets.isEmpty()) {
            caster.m_5661_(ModText.text("message.no_valid_target"), true);
            return false;
        }
        ACTIVE.add(new ActivePull(caster.m_9236_().m_46472_(), caster.m_20148_(), targets, lockedTarget == null ? null : lockedTarget.m_20148_(), 2, caster.m_9236_().m_46467_()));
        startEffects(caster);
        return true;
    }

    public static void tick(ServerLevel level) {
        long now = level.m_46467_();
        Iterator<ActivePull> iterator = ACTIVE.iterator();
        while (iterator.hasNext()) {
            ActivePull pull = iterator.next();
            // Pulls in other dimensions are left for their own level's tick.
            if (pull.dimension.equals(level.m_46472_()) && (now - pull.startedAt >= DURATION_TICKS || !pull.tick(level, now))) {
                iterator.remove();
            }
        }
    }

    public static void clear(ServerLevel level) {
        ACTIVE.removeIf(pull -> pull.dimension.equals(level.m_46472_()));
    }

    private static void startEffects(ServerPlayer caster) {
        caster.m_21011_(InteractionHand.MAIN_HAND, true);
        caster.m_284548_().m_5594_(null, caster.m_20183_(), SoundEvents.f_11739_, SoundSource.PLAYERS, 1.0F, 0.55F);
        caster.m_284548_().m_8767_(ParticleTypes.f_123789_, caster.m_20185_(), caster.m_20188_(), caster.m_20189_(), 42, 0.7, 0.7, 0.7, 0.08);
    }

    private static LivingEntity findTarget(ServerPlayer caster, double range) {
        Vec3 eye = caster.m_146892_();
        Vec3 look = caster.m_20154_().m_82541_();
        Vec3 end = eye.m_82549_(look.m_82490_(range));
        AABB search = caster.m_20191_().m_82369_(look.m_82490_(range)).m_82400_(3.0);
        // The last argument is the squared range, so a 48 range passes 2304.
        EntityHitResult result = ProjectileUtil.m_37287_(caster, eye, end, search, entity -> entity instanceof LivingEntity candidate && isBasicTarget(caster, candidate), range * range);
        if (result != null && result.m_82443_() instanceof LivingEntity hit) {
            return hit;
        }
        // No direct ray hit: pick the entity closest to the line of sight.
        LivingEntity bestTarget = null;
        double bestScore = Double.MAX_VALUE;
        for (LivingEntity living : caster.m_284548_().m_6443_(LivingEntity.class, search, target -> isBasicTarget(caster, target))) {
            Vec3 targetCenter = living.m_20191_().m_82399_();
            Vec3 toTarget = targetCenter.m_82546_(eye);
            double forwardDistance = toTarget.m_82526_(look);
            if (forwardDistance <= 0.0 || forwardDistance > range) {
                continue;
            }
            Vec3 closestPoint = eye.m_82549_(look.m_82490_(forwardDistance));
            double distanceFromAim = targetCenter.m_82554_(closestPoint);
            // A value of 0.6 from living.m_20205_() gives 1.45, so the 1.5 floor applies; a value
            // of 2.0 widens the tolerance to 2.5.
            double tolerance = Math.max(1.5, living.m_20205_() * 0.75 + 1.0);
            if (distanceFromAim > tolerance) {
                continue;
            }
            // Closeness to the aim line outweighs distance: 1.0 off the line at 20 scores 8.2,
            // while 0.5 off at 60 scores 4.6 and wins.
            double score = distanceFromAim * 8.0 + forwardDistance * 0.01;
            if (score < bestScore) {
                bestScore = score;
                bestTarget = living;
            }
        }
        return bestTarget;
    }

    private static boolean isBasicTarget(ServerPlayer caster, LivingEntity target) {
        return target != caster && target.m_6084_() && !target.m_5833_();
    }

    /**
     * A locked target passes once it meets the basic checks. Others fail if they are allied or
     * protected, and players resist when their skills meet the level's thresholds.
     */
    private static boolean isValidTarget(ServerPlayer caster, LivingEntity target, int level, boolean locked) {
        if (!isBasicTarget(caster, target)) {
            return false;
        }
        if (locked) {
            return true;
        }
        if (caster.m_7307_(target) || VillageAffiliation.areProtectedAllies(caster.m_284548_(), caster, target)) {
            return false;
        }
        // Players with enough ninjutsu and taijutsu resist the pull.
        return !(target instanceof ServerPlayer player
                && (PlayerSkillData.get(player, SkillType.NINJUTSU)
                            >= 1000 << Math.max(0, level - 1)
                    && PlayerSkillData.get(player, SkillType.TAIJUTSU) >= 500));
    }

    private static final class ActivePull {
        private final ResourceKey<Level> dimension;
        private final UUID casterId;
        private final Set<UUID> targetIds;
        /**
         * Null for an area pull with no aimed target, in which case no target is treated as
         * locked.
         */
        private final UUID lockedTargetId;
        private final int level;
        private final long startedAt;

        private ActivePull(
                ResourceKey<Level> dimension,
                UUID casterId,
                Set<UUID> targetIds,
                UUID lockedTargetId,
                int level,
                long startedAt) {
            this.dimension = dimension;
            this.casterId = casterId;
            this.targetIds = targetIds;
            this.lockedTargetId = lockedTargetId;
            this.level = level;
            this.startedAt = startedAt;
        }

        /**
         * Returns false when the caster is missing, is in another level, or fails the m_6084_
         * check, and when no targets remain; the manager then drops the pull.
         */
        private boolean tick(ServerLevel level, long now) {
            ServerPlayer caster = level.m_7654_().m_6846_().m_11259_(this.casterId);
            if (caster == null || caster.m_284548_() != level || !caster.m_6084_()) {
                return false;
            }
            // Pull speed doubles every second, capped after nine seconds.
            int elapsedSeconds = Math.min(9, (int) ((now - this.startedAt) / 20L));
            double blocksPerSecond = 0.5 * (1 << elapsedSeconds);
            // At second 0 this is 0.025 per tick, at second 3 it is 0.2, and at the cap of second
            // 9 it reaches 12.8.
            double stepLength = blocksPerSecond / 20.0;
            Iterator<UUID> targets = this.targetIds.iterator();
            while (targets.hasNext()) {
                LivingEntity target = level.m_8791_(targets.next()) instanceof LivingEntity living ? living : null;
                boolean locked = target != null && target.m_20148_().equals(this.lockedTargetId);
                // Targets that vanish or stop qualifying are dropped for good, so a player who
                // gains enough skill mid-pull escapes.
                if (target == null || !BanshoTeninManager.isValidTarget(caster, target, this.level, locked)) {
                    targets.remove();
                    continue;
                }
                Vec3 destination = caster.m_20182_().m_82520_(0.0, caster.m_20206_() * 0.45, 0.0);
                Vec3 origin = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.45, 0.0);
                Vec3 delta = destination.m_82546_(origin);
                // A target within the 1.0 stop distance has its motion replaced with Vec3.f_82478_
                // and leaves the set, so it is not pulled again.
                if (delta.m_82556_() <= 1.0) {
                    target.m_20256_(Vec3.f_82478_);
                    targets.remove();
                    continue;
                }
                // The step is clamped to the remaining distance minus 1, never negative, so a fast
                // late pull stops at the stop distance instead of overshooting the caster.
                Vec3 movement = delta.m_82541_().m_82490_(Math.min(stepLength, Math.max(0.0, delta.m_82553_() - 1.0)));
                target.m_20256_(movement);
                target.f_19812_ = true;
                target.f_19789_ = 0.0F;
                if (target instanceof ServerPlayer player) {
                    player.f_19864_ = true;
                }
                // Adding the target's m_19879_ value to the time spreads the particles of
                // different targets over different ticks, each still sparking one tick in three.
                if ((now + target.m_19879_()) % 3L == 0L) {
                    level.m_8767_(ParticleTypes.f_123760_, target.m_20185_(), target.m_20186_() + 0.8, target.m_20189_(), 3, 0.25, 0.4, 0.25, 0.04);
                }
            }
            // An empty set ends the pull early, before DURATION_TICKS runs out.
            return !this.targetIds.isEmpty();
        }
    }
}
