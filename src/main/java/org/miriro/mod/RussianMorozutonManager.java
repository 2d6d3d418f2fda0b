/*
 * Runs six ice techniques cast by players and keeps a freeze meter on living targets. cast sends a
 * jutsu type to a starter that spawns a projectile, effect entity or bears; the starters other
 * than the needle queue a MorozTask in the static TASKS list. tickLevel advances one level's tasks
 * each tick and calls cleanup on any task whose tick returns false. The freeze meter is an integer
 * plus tick stamps in each entity's persistent data: addFreeze raises it, tickLiving decays it and
 * applies slowdown and full freezes, and onLivingJump damps jumps. PRIORITY_TARGETS links an owner
 * to the entity their bears should chase, and clearPlayer, clear and dismissBeasts tear state
 * down.
 */
package org.miriro.mod;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class RussianMorozutonManager {
    /**
     * Persistent-data keys. FREEZE_LEVEL holds the meter, which is read clamped to 0..100. The
     * other keys hold level-time stamps: the last freezing hit, the end of a full freeze, the end
     * of the window in which a new full freeze is blocked, and the last decay step.
     */
    private static final String FREEZE_LEVEL = "NarutoRussiaFreezeLevel";
    private static final String LAST_FREEZE_HIT = "NarutoRussiaFreezeLastHit";
    private static final String FROZEN_UNTIL = "NarutoRussiaFrozenUntil";
    private static final String REFREEZE_UNTIL = "NarutoRussiaRefreezeUntil";
    private static final String LAST_DECAY = "NarutoRussiaFreezeLastDecay";
    /**
     * With a fixed id, setSpeed and clearSpeed can find and replace the single freeze modifier
     * instead of stacking new ones.
     */
    private static final UUID FREEZE_SPEED_ID =
            UUID.fromString("7e9d2f82-df91-4b77-a970-1a727fd38815");

    /**
     * Shared by every level and player; each task carries its own level and owner. Every removal
     * path calls cleanup first, so visuals and bears are discarded.
     */
    private static final List<MorozTask> TASKS = new ArrayList<>();
    /**
     * Maps an owner UUID to the UUID of the entity that owner's bears should prefer.
     * recordOwnerTarget fills it, and bear tasks drop an entry once its entity becomes invalid or
     * too far away.
     */
    private static final Map<UUID, UUID> PRIORITY_TARGETS = new HashMap<>();

    private RussianMorozutonManager() {
    }

    /**
     * Returns whether the technique took effect. Jutsu types not handled here yield false, so the
     * caller can tell that nothing was cast.
     */
    public static boolean cast(ServerPlayer caster, JutsuType type) {
        return switch (type) {
            case RUSSIA_MOROZ_NEEDLE -> morozNeedle(caster);
            case RUSSIA_SNOW_VEIL -> snowVeil(caster);
            case RUSSIA_SIBERIAN_STORM -> siberianStorm(caster);
            case RUSSIA_SIBERIAN_BEAST -> siberianBeast(caster);
            case RUSSIA_ETERNAL_WINTER -> eternalWinter(caster);
            case RUSSIA_TSAR_MOROZ -> tsarMoroz(caster);
            default -> false;
        };
    }

    /**
     * Only spawns the projectile; freezing happens later, when onNeedleHit is called for whatever
     * it strikes. Damage is scaledDamage of 2.5, which is 1.25 at ninjutsu 50.
     */
    private static boolean morozNeedle(ServerPlayer caster) {
        ClanProjectileEntity needle = new ClanProjectileEntity(
                caster.m_284548_(), caster, caster.m_20154_(), "moroz_needle", 1.85,
                scaledDamage(caster, 2.5F), 0.12, null, false);
        caster.m_284548_().m_7967_(needle);
        return true;
    }

    private static boolean snowVeil(ServerPlayer caster) {
        // Aims up to 14 blocks along the look vector and snaps the hit to the ground, so the veil
        // lands where the player points.
        Vec3 center = groundPoint(caster, 14.0D);
        RosterJutsuFxEntity visual = RosterJutsuFxEntity.spawnAt(
                caster.m_284548_(), 219, center, 120);
        // Task expiry equals the 120-tick lifetime given to the effect entity, so the area and its
        // visual end together.
        TASKS.add(new SnowVeilTask(caster, center,
                caster.m_9236_().m_46467_() + 120L, visual.m_20148_()));
        return true;
    }

    private static boolean siberianStorm(ServerPlayer caster) {
        Vec3 direction = horizontalLook(caster);
        RosterJutsuFxEntity visual = RosterJutsuFxEntity.spawnAt(
                caster.m_284548_(), 220,
                caster.m_20182_().m_82549_(direction.m_82490_(1.5D)).m_82520_(0.0D, 1.4D, 0.0D), 34);
        // A yaw of atan2(-x, z) in degrees turns the effect to face the flattened look direction;
        // the bears are oriented with the same formula.
        visual.m_146922_((float) Math.toDegrees(
                Math.atan2(-direction.f_82479_, direction.f_82481_)));
        // The task derives its own expiry as start plus 32 ticks.
        TASKS.add(new SiberianStormTask(caster, direction,
                caster.m_9236_().m_46467_(), visual.m_20148_()));
        return true;
    }

    private static boolean siberianBeast(ServerPlayer caster) {
        Vec3 direction = horizontalLook(caster);
        // (-z, 0, x) is the look direction turned 90 degrees in the horizontal plane, which gives
        // the sideways axis for the spawn grid.
        Vec3 side = new Vec3(-direction.f_82481_, 0.0D, direction.f_82479_);
        // Two rows of two bears: 2.8 and 4.8 blocks ahead, 1.8 blocks to either side.
        Vec3[] offsets = {
                direction.m_82490_(2.8D).m_82549_(side.m_82490_(1.8D)),
                direction.m_82490_(2.8D).m_82549_(side.m_82490_(-1.8D)),
                direction.m_82490_(4.8D).m_82549_(side.m_82490_(1.8D)),
                direction.m_82490_(4.8D).m_82549_(side.m_82490_(-1.8D))
        };
        int summoned = 0;
        long now = caster.m_9236_().m_46467_();
        for (Vec3 offset : offsets) {
            Vec3 spawn = safeGround(caster.m_284548_(),
                    caster.m_20182_().m_82549_(offset));
            MorozBearEntity bear = ModEntities.MOROZ_BEAR.get()
                    .m_20615_(caster.m_284548_());
            // A null result only skips that slot; the remaining bears are still tried.
            if (bear == null) {
                continue;
            }
            bear.bind(caster.m_20148_());
            bear.m_7678_(spawn.f_82479_, spawn.f_82480_, spawn.f_82481_,
                    caster.m_146908_(), 0.0F);
            // A task is queued only for bears the level accepted, and the cast counts as
            // successful if at least one was accepted.
            if (caster.m_284548_().m_7967_(bear)) {
                TASKS.add(new SiberianBeastTask(caster, spawn, now, bear.m_20148_()));
                frostBurst(caster.m_284548_(), spawn.m_82520_(0.0D, 1.3D, 0.0D), 30, 0.85D);
                summoned++;
            }
        }
        return summoned > 0;
    }

    private static boolean eternalWinter(ServerPlayer caster) {
        long now = caster.m_9236_().m_46467_();
        // Any earlier winter of this caster is cleaned up and removed first, so recasting replaces
        // the area instead of leaving two winters of one caster running.
        TASKS.removeIf(task -> {
            if (task instanceof EternalWinterTask winter && winter.owner.equals(caster.m_20148_())) {
                winter.cleanup();
                return true;
            }
            return false;
        });
        Vec3 center = caster.m_20182_();
        RosterJutsuFxEntity visual = RosterJutsuFxEntity.spawnAt(
                caster.m_284548_(), 222, center, 400);
        // The winter lasts 400 ticks, the same as its visual's lifetime.
        TASKS.add(new EternalWinterTask(
                caster, center, now, now + 400L, visual.m_20148_()));
        return true;
    }

    private static boolean tsarMoroz(ServerPlayer caster) {
        long now = caster.m_9236_().m_46467_();
        Vec3 center = caster.m_20182_();
        RosterJutsuFxEntity visual = RosterJutsuFxEntity.spawnAt(
                caster.m_284548_(), 223, center, 90);
        // No expiry is passed here; the task sets start plus 90 ticks itself and ends through its
        // own age checks.
        TASKS.add(new TsarMorozTask(caster, center, now, visual.m_20148_()));
        caster.m_284548_().m_5594_(null, caster.m_20183_(), SoundEvents.f_144203_,
                SoundSource.PLAYERS, 1.8F, 0.55F);
        return true;
    }

    /**
     * Each needle hit adds 15 freeze, subject to addFreeze's checks and boost, and sprays
     * particles at about mid-height of the target.
     */
    public static void onNeedleHit(ServerPlayer owner, LivingEntity target) {
        addFreeze(owner, target, 15);
        frostBurst(owner.m_284548_(),
                target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.55D, 0.0D),
                16, 0.28D);
    }

    /**
     * Invalid targets are ignored, so entries only come from entities that passed validEnemy when
     * recorded. A later call replaces the earlier target.
     */
    public static void recordOwnerTarget(ServerPlayer owner, LivingEntity target) {
        if (validEnemy(owner, target)) {
            PRIORITY_TARGETS.put(owner.m_20148_(), target.m_20148_());
        }
    }

    /**
     * Removes only this owner's bear tasks, whose cleanup discards the bears, and forgets the
     * priority target; the owner's other techniques keep running.
     */
    public static void dismissBeasts(ServerPlayer owner) {
        TASKS.removeIf(task -> {
            if (task instanceof SiberianBeastTask && task.owner.equals(owner.m_20148_())) {
                task.cleanup();
                return true;
            }
            return false;
        });
        PRIORITY_TARGETS.remove(owner.m_20148_());
    }

    /**
     * Ticks only the tasks belonging to this level, compared by identity. Removal goes through the
     * iterator so the list can shrink mid-loop, and a task that returns false is cleaned up before
     * it is dropped.
     */
    public static void tickLevel(ServerLevel level) {
        Iterator<MorozTask> iterator = TASKS.iterator();
        while (iterator.hasNext()) {
            MorozTask task = iterator.next();
            if (task.level == level && !task.tick()) {
                task.cleanup();
                iterator.remove();
            }
        }
    }

    /**
     * Per-entity freeze upkeep, skipped when m_5776_ is true. The order matters: an expired full
     * freeze is ended first, then decay runs, then the speed modifier is set from the resulting
     * state.
     */
    public static void tickLiving(LivingEntity living) {
        if (living.m_9236_().m_5776_()) {
            return;
        }
        CompoundTag data = living.getPersistentData();
        // Missing tags read as zero, so an entity that was never hit only pays for the clearSpeed
        // call.
        int freeze = Mth.m_14045_(data.m_128451_(FREEZE_LEVEL), 0, 100);
        if (freeze <= 0) {
            clearSpeed(living);
            return;
        }
        long now = living.m_9236_().m_46467_();
        long frozenUntil = data.m_128454_(FROZEN_UNTIL);
        // Once its deadline passes, a full freeze ends and the meter drops straight to 0 instead
        // of decaying. REFREEZE_UNTIL stays in place, so addFreeze still caps new freezing at 99
        // until that window runs out.
        if (freeze >= 100 && frozenUntil > 0L && now >= frozenUntil) {
            data.m_128405_(FREEZE_LEVEL, 0);
            data.m_128473_(FROZEN_UNTIL);
            clearSpeed(living);
            return;
        }
        // Decay waits 60 ticks after the last freezing hit, then removes 1 point every 10 ticks.
        // Example: a hit at tick 1000 stamps both tags, the first decay comes at 1061 and the next
        // at 1071.
        if (now > data.m_128454_(LAST_FREEZE_HIT) + 60L
                && now >= data.m_128454_(LAST_DECAY) + 10L) {
            freeze = Math.max(0, freeze - 1);
            data.m_128405_(FREEZE_LEVEL, freeze);
            data.m_128356_(LAST_DECAY, now);
        }
        // Frozen follows FROZEN_UNTIL alone, not the meter. An entity therefore stays locked until
        // the deadline even if later hits leave the meter at 99.
        boolean frozen = now < frozenUntil;
        // The MULTIPLY_TOTAL amount -1.0 multiplies speed by zero during a full freeze. The tiers
        // at 75, 50 and 25 freeze cut speed by 70, 35 and 15 percent; below 25 no modifier
        // remains.
        double slow = frozen ? -1.0D : freeze >= 75 ? -0.70D
                : freeze >= 50 ? -0.35D : freeze >= 25 ? -0.15D : 0.0D;
        setSpeed(living, slow);
        if (frozen) {
            // Horizontal motion is zeroed each tick and only a downward vertical component is
            // kept, so a frozen entity can fall but cannot walk or rise.
            Vec3 movement = living.m_20184_();
            living.m_20334_(0.0D, Math.min(0.0D, movement.f_82480_), 0.0D);
            living.f_19812_ = true;
            if (living instanceof Mob mob) {
                mob.m_21573_().m_26573_();
            }
        } else if (freeze == 0) {
            clearSpeed(living);
        }
        // Runs when f_19797_ is a multiple of 10 and emits max(1, freeze / 20) motes; 45 freeze
        // gives 2.
        if (living.f_19797_ % 10 == 0) {
            ((ServerLevel) living.m_9236_()).m_8767_(ModParticles.FROST_MOTE.get(),
                    living.m_20185_(), living.m_20186_() + living.m_20206_() * 0.55D,
                    living.m_20189_(), Math.max(1, freeze / 20),
                    living.m_20205_() * 0.35D, living.m_20206_() * 0.32D,
                    living.m_20205_() * 0.35D, 0.005D);
        }
    }

    /**
     * Scales the vertical part of the current motion. Below 50 freeze it is untouched, 50 to 74
     * keeps 55 percent, 75 to 99 keeps 25 percent, and 100 cancels it.
     */
    public static void onLivingJump(LivingEntity living) {
        int freeze = Mth.m_14045_(
                living.getPersistentData().m_128451_(FREEZE_LEVEL), 0, 100);
        if (freeze < 50) {
            return;
        }
        Vec3 motion = living.m_20184_();
        double factor = freeze >= 100 ? 0.0D : freeze >= 75 ? 0.25D : 0.55D;
        living.m_20334_(motion.f_82479_, motion.f_82480_ * factor, motion.f_82481_);
    }

    /**
     * Ends all of this player's tasks, drops the player's priority target, and wipes the player's
     * own freeze tags and speed modifier.
     */
    public static void clearPlayer(ServerPlayer player) {
        TASKS.removeIf(task -> {
            if (!task.owner.equals(player.m_20148_())) {
                return false;
            }
            task.cleanup();
            return true;
        });
        PRIORITY_TARGETS.remove(player.m_20148_());
        clearFreeze(player);
    }

    /**
     * Cleans up every task bound to the given level, whoever owns it, and leaves PRIORITY_TARGETS
     * untouched.
     */
    public static void clear(ServerLevel level) {
        TASKS.removeIf(task -> {
            if (task.level != level) {
                return false;
            }
            task.cleanup();
            return true;
        });
    }

    /**
     * Single entry point for raising freeze. A target gets nothing if it fails validEnemy or
     * stands inside any active winter that protects it.
     */
    private static void addFreeze(ServerPlayer owner, LivingEntity target,
            int amount) {
        if (!validEnemy(owner, target) || isWinterImmune(target)) {
            return;
        }
        CompoundTag data = target.getPersistentData();
        long now = target.m_9236_().m_46467_();
        int current = Mth.m_14045_(data.m_128451_(FREEZE_LEVEL), 0, 100);
        // While the owner has an active winter, amounts are multiplied by 1.25 and rounded by
        // Mth.m_14165_, with a floor of 1; 15 becomes 18.75 before rounding.
        double boost = hasActiveWinter(owner) ? 1.25D : 1.0D;
        int next = Math.min(100, current + Math.max(1, Mth.m_14165_(amount * boost)));
        // Inside the refreeze window a hit cannot complete a new full freeze and stops at 99. This
        // also applies to hits on an entity that is still frozen.
        if (next >= 100 && now < data.m_128454_(REFREEZE_UNTIL)) {
            next = 99;
        }
        data.m_128405_(FREEZE_LEVEL, next);
        // Both stamps are set so decay restarts its 60-tick wait and then steps from this moment.
        data.m_128356_(LAST_FREEZE_HIT, now);
        data.m_128356_(LAST_DECAY, now);
        // A full freeze starts only when the meter crosses from below 100. Example at tick 500 on
        // a non-boss: frozen until 540 and refreeze blocked until 640. A boss gets 10 ticks, so
        // 510 and 610.
        if (next >= 100 && current < 100) {
            int duration = isBoss(target) ? 10 : 40;
            data.m_128356_(FROZEN_UNTIL, now + duration);
            data.m_128356_(REFREEZE_UNTIL, now + duration + 100L);
            RosterJutsuFxEntity.spawnAttached(owner.m_284548_(),
                    224, target, (byte) 0, duration);
            owner.m_284548_().m_5594_(null, target.m_20183_(),
                    SoundEvents.f_11986_, SoundSource.PLAYERS, 1.1F, 0.75F);
        }
    }

    /**
     * Removes every freeze tag, not just the level, so no stale deadline carries over to later
     * hits.
     */
    private static void clearFreeze(LivingEntity living) {
        CompoundTag data = living.getPersistentData();
        data.m_128473_(FREEZE_LEVEL);
        data.m_128473_(LAST_FREEZE_HIT);
        data.m_128473_(FROZEN_UNTIL);
        data.m_128473_(REFREEZE_UNTIL);
        data.m_128473_(LAST_DECAY);
        clearSpeed(living);
    }

    /**
     * Only these two types use the shorter freeze and shatter delays.
     */
    private static boolean isBoss(LivingEntity living) {
        return living instanceof WitherBoss || living instanceof EnderDragon;
    }

    /**
     * True while any of this player's winter tasks passes active(): the owner resolves through
     * caster(), passes m_6084_, and the level time is before expiry.
     */
    private static boolean hasActiveWinter(ServerPlayer player) {
        for (MorozTask task : TASKS) {
            if (task instanceof EternalWinterTask winter
                    && winter.owner.equals(player.m_20148_()) && winter.active()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks every winter task, whoever owns it. An entity inside another player's winter that is
     * not an enemy of that player is shielded from all freezing.
     */
    private static boolean isWinterImmune(LivingEntity living) {
        for (MorozTask task : TASKS) {
            if (task instanceof EternalWinterTask winter && winter.protects(living)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Leaves a modifier alone when its amount is already within 0.0001 of the new one, so the
     * per-tick call does not churn the attribute. Otherwise it swaps the old modifier for the new
     * amount, or only removes it when the amount is 0.
     */
    private static void setSpeed(LivingEntity living, double amount) {
        AttributeInstance speed = living.m_21051_(Attributes.f_22279_);
        if (speed == null) {
            return;
        }
        AttributeModifier old = speed.m_22111_(FREEZE_SPEED_ID);
        if (old != null && Math.abs(old.m_22218_() - amount) < 0.0001D) {
            return;
        }
        if (old != null) {
            speed.m_22130_(old);
        }
        if (amount != 0.0D) {
            speed.m_22118_(new AttributeModifier(FREEZE_SPEED_ID,
                    "Morozuton freeze", amount,
                    AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
    }

    private static void clearSpeed(LivingEntity living) {
        AttributeInstance speed = living.m_21051_(Attributes.f_22279_);
        if (speed == null) {
            return;
        }
        AttributeModifier old = speed.m_22111_(FREEZE_SPEED_ID);
        if (old != null) {
            speed.m_22130_(old);
        }
    }

    /**
     * Shared filter for every effect here. It rejects the owner, entities failing m_6084_ or
     * passing m_5833_, bears bound to the owner, players sharing the owner's non-null m_5647_
     * value, and pairs that VillageAffiliation reports as protected allies.
     */
    private static boolean validEnemy(ServerPlayer owner, LivingEntity target) {
        if (target == owner || !target.m_6084_() || target.m_5833_()) {
            return false;
        }
        if (target instanceof MorozBearEntity bear && bear.belongs(owner.m_20148_())) {
            return false;
        }
        if (target instanceof ServerPlayer player && owner.m_5647_() != null
                && owner.m_5647_() == player.m_5647_()) {
            return false;
        }
        return !VillageAffiliation.areProtectedAllies(owner.m_284548_(), owner, target);
    }

    /**
     * Searches an axis-aligned box, not a sphere. horizontal is the half-width on X and Z and
     * vertical the half-height, so the box corners reach farther than the horizontal value.
     */
    private static List<LivingEntity> enemies(ServerPlayer owner, Vec3 center,
            double horizontal, double vertical) {
        return owner.m_284548_().m_6443_(LivingEntity.class,
                new AABB(center, center).m_82377_(horizontal, vertical, horizontal),
                target -> validEnemy(owner, target));
    }

    /**
     * Stricter than validEnemy and used by bears picking their own targets. It accepts mobs
     * implementing Enemy, mobs whose m_5448_ is the owner, and NPCs marked hostile or in the
     * ROGUE, AKATSUKI or SOUND alliance.
     */
    private static boolean hostileEnemy(ServerPlayer owner, LivingEntity target) {
        if (!validEnemy(owner, target)) {
            return false;
        }
        if (target instanceof Enemy) {
            return true;
        }
        if (target instanceof Mob mob && mob.m_5448_() == owner) {
            return true;
        }
        if (target instanceof NarutoNpcEntity npc) {
            NarutoNpcVariant variant = npc.getVariant();
            return variant.hostile()
                    || variant.alliance() == NarutoNpcVariant.Alliance.ROGUE
                    || variant.alliance() == NarutoNpcVariant.Alliance.AKATSUKI
                    || variant.alliance() == NarutoNpcVariant.Alliance.SOUND;
        }
        return false;
    }

    private static List<LivingEntity> hostileEnemies(ServerPlayer owner,
            Vec3 center, double horizontal, double vertical) {
        return owner.m_284548_().m_6443_(LivingEntity.class,
                new AABB(center, center).m_82377_(horizontal, vertical, horizontal),
                target -> hostileEnemy(owner, target));
    }

    /**
     * Multiplier from the ninjutsu skill, with negatives read as 0. Up to 100 it is skill/100, so
     * 0 skill deals no damage. From 101 to 199 it is 1 + (skill-100)/500, so 150 gives 1.1. From
     * 200 it is 1 + skill/1000 capped at 3, so 200 gives 1.2 and 2500 gives 3.
     */
    private static float scaledDamage(ServerPlayer player, float baseDamage) {
        int ninjutsu = Math.max(0, PlayerSkillData.get(player, SkillType.NINJUTSU));
        double power = ninjutsu <= 100 ? ninjutsu / 100.0D
                : ninjutsu < 200 ? 1.0D + (ninjutsu - 100) / 500.0D
                : Math.min(3.0D, 1.0D + ninjutsu / 1000.0D);
        return (float) (baseDamage * power);
    }

    /**
     * Flattens the look vector onto the horizontal plane. Looking almost straight up or down
     * leaves nearly zero length, so +Z is used instead of normalising it.
     */
    private static Vec3 horizontalLook(LivingEntity entity) {
        Vec3 look = entity.m_20154_();
        Vec3 horizontal = new Vec3(look.f_82479_, 0.0D, look.f_82481_);
        return horizontal.m_82556_() < 0.0001D
                ? new Vec3(0.0D, 0.0D, 1.0D)
                : horizontal.m_82541_();
    }

    /**
     * Casts a ray from the eyes along the look vector against block collision shapes, ignoring
     * fluids. On a miss the full-range end point is used, and the result is snapped to ground
     * either way.
     */
    private static Vec3 groundPoint(ServerPlayer player, double range) {
        Vec3 eye = player.m_146892_();
        Vec3 end = eye.m_82549_(player.m_20154_().m_82490_(range));
        BlockHitResult hit = player.m_284548_().m_45547_(new ClipContext(eye, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        Vec3 point = hit.m_6662_() == HitResult.Type.MISS ? end : hit.m_82450_();
        return safeGround(player.m_284548_(), point);
    }

    /**
     * Returns the centre of the sampled block column at a standable height. The heightmap top is
     * used when it lies from 12 below to 6 above the sample, a band kept inside the level limits.
     * Otherwise the column is scanned down from the top of the band for a block passing m_60795_
     * that rests on one passing m_60804_. If nothing matches, the out-of-band heightmap value is
     * kept.
     */
    private static Vec3 safeGround(ServerLevel level, Vec3 point) {
        BlockPos sample = BlockPos.m_274446_(point);
        int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                sample.m_123341_(), sample.m_123343_());
        int min = Math.max(level.m_141937_() + 1, sample.m_123342_() - 12);
        int max = Math.min(level.m_151558_() - 2, sample.m_123342_() + 6);
        // Example: a sample at y 40 under a surface at 70 gives a band of 28 to 46; 70 falls
        // outside it, so the scan starts at 46.
        if (y < min || y > max) {
            for (int scan = max; scan >= min; scan--) {
                BlockPos pos = new BlockPos(sample.m_123341_(), scan,
                        sample.m_123343_());
                if (level.m_8055_(pos).m_60795_()
                        && level.m_8055_(pos.m_7495_()).m_60804_(level, pos.m_7495_())) {
                    y = scan;
                    break;
                }
            }
        }
        return new Vec3(sample.m_123341_() + 0.5D, y, sample.m_123343_() + 0.5D);
    }

    /**
     * Casts a ray from one block above center to the target's m_146892_ point. The line counts as
     * clear if nothing is hit, or if the hit lies within about 1.22 blocks of that point (squared
     * distance under 1.5), so blocks right around the target do not block it.
     */
    private static boolean clearLine(ServerLevel level, Vec3 center,
            LivingEntity target) {
        Vec3 end = target.m_146892_();
        BlockHitResult hit = level.m_45547_(new ClipContext(
                center.m_82520_(0.0D, 1.0D, 0.0D), end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, target));
        return hit.m_6662_() == HitResult.Type.MISS
                || hit.m_82450_().m_82557_(end) < 1.5D;
    }

    /**
     * Shard count is a quarter of the mote count, at least 2, with 70 percent of the spread; 30
     * motes give 7 shards.
     */
    private static void frostBurst(ServerLevel level, Vec3 center, int count,
            double spread) {
        level.m_8767_(ModParticles.FROST_MOTE.get(), center.f_82479_,
                center.f_82480_, center.f_82481_, count, spread, spread,
                spread, 0.025D);
        level.m_8767_(ModParticles.RIMEGLASS_SHARD.get(), center.f_82479_,
                center.f_82480_, center.f_82481_, Math.max(2, count / 4),
                spread * 0.7D, spread * 0.7D, spread * 0.7D, 0.015D);
    }

    /**
     * Places count single motes evenly around a horizontal circle, 2π/count radians apart and 0.2
     * above center.
     */
    private static void frostRing(ServerLevel level, Vec3 center, double radius,
            int count) {
        for (int i = 0; i < count; i++) {
            double angle = 6.2831855F * i / count;
            level.m_8767_(ModParticles.FROST_MOTE.get(),
                    center.f_82479_ + Math.cos(angle) * radius,
                    center.f_82480_ + 0.2D,
                    center.f_82481_ + Math.sin(angle) * radius,
                    1, 0.05D, 0.10D, 0.05D, 0.0D);
        }
    }

    /**
     * Base for timed effects. tick returns false to end the task, and every removal path calls
     * cleanup once before dropping it.
     */
    private abstract static class MorozTask {
        final ServerLevel level;
        final UUID owner;
        final long expires;

        MorozTask(ServerPlayer caster, long expires) {
            this.level = caster.m_284548_();
            this.owner = caster.m_20148_();
            this.expires = expires;
        }

        /**
         * Resolves the owner UUID through the server on every call. An owner who is not found
         * yields null, and each task ends on its next tick.
         */
        ServerPlayer caster() {
            return level.m_7654_().m_6846_().m_11259_(owner);
        }

        boolean active() {
            ServerPlayer caster = caster();
            return caster != null && caster.m_6084_() && level.m_46467_() < expires;
        }

        abstract boolean tick();

        void cleanup() {
        }

        /**
         * Removes the entity with this UUID if this level still finds it; absent entities are
         * ignored.
         */
        void discard(UUID visual) {
            Entity entity = level.m_8791_(visual);
            if (entity != null) {
                entity.m_146870_();
            }
        }
    }

    private static final class SnowVeilTask extends MorozTask {
        final Vec3 center;
        final UUID visual;

        SnowVeilTask(ServerPlayer caster, Vec3 center, long expires, UUID visual) {
            super(caster, expires);
            this.center = center;
            this.visual = visual;
        }

        @Override
        boolean tick() {
            ServerPlayer caster = caster();
            // Ends the veil when the caster is not found, fails m_6084_, or its 120 ticks are
            // over.
            if (!active() || caster == null) {
                return false;
            }
            long now = level.m_46467_();
            if (now % 5L == 0L) {
                frostRing(level, center, 5.0D, 20);
            }
            if (now % 3L == 0L) {
                level.m_8767_(ParticleTypes.f_175821_, center.f_82479_,
                        center.f_82480_ + 2.1D, center.f_82481_,
                        8, 3.7D, 1.8D, 3.7D, 0.012D);
                level.m_8767_(ParticleTypes.f_123796_, center.f_82479_,
                        center.f_82480_ + 0.35D, center.f_82481_,
                        3, 3.2D, 0.18D, 3.2D, 0.004D);
            }
            if (now % 10L == 0L) {
                // Every 10 ticks, targets enemies in a box raised 2.2 blocks, spanning from 0.3
                // below the ground point to 4.7 above. Targets within 2.2 blocks of the ground
                // point get 7 freeze and others 4. A 120-tick veil has at most 12 pulses, so one
                // staying at the centre gains at most 84 without boost.
                for (LivingEntity target : enemies(caster, center.m_82520_(0.0D, 2.2D, 0.0D), 5.0D, 2.5D)) {
                    double distance = Math.sqrt(target.m_20182_().m_82557_(center));
                    addFreeze(caster, target, distance <= 2.2D ? 7 : 4);
                }
            }
            return true;
        }

        @Override
        void cleanup() {
            discard(visual);
        }
    }

    private static final class SiberianStormTask extends MorozTask {
        final Vec3 direction;
        final Vec3 start;
        final long begun;
        final UUID visual;
        /**
         * Time of each target's last storm hit, used for the 7-tick cooldown.
         */
        final Map<UUID, Long> lastHit = new HashMap<>();

        SiberianStormTask(ServerPlayer caster, Vec3 direction, long begun, UUID visual) {
            super(caster, begun + 32L);
            this.direction = direction;
            // start is fixed at the caster's position when cast, so the storm does not follow the
            // caster.
            this.start = caster.m_20182_();
            this.begun = begun;
            this.visual = visual;
        }

        @Override
        boolean tick() {
            ServerPlayer caster = caster();
            if (!active() || caster == null) {
                return false;
            }
            long now = level.m_46467_();
            // The front advances 0.42 blocks per tick up to 12. At age 29 it reaches 12 (29 × 0.42
            // = 12.18 is clamped), and the task returns false that tick, before the 32-tick
            // expiry.
            double travel = Math.min(12.0D, (now - begun) * 0.42D);
            Vec3 center = start.m_82549_(direction.m_82490_(travel))
                    .m_82520_(0.0D, 1.8D, 0.0D);
            // Keeps the effect entity on the moving front; a missing visual is tolerated.
            Entity fx = level.m_8791_(visual);
            if (fx != null) {
                fx.m_6034_(center.f_82479_, center.f_82480_, center.f_82481_);
            }
            if (now % 2L == 0L) {
                frostBurst(level, center, 12, 2.0D);
            }
            if (now % 2L == 0L) {
                level.m_8767_(ParticleTypes.f_175821_, center.f_82479_,
                        center.f_82480_ + 0.4D, center.f_82481_,
                        14, 2.8D, 2.1D, 1.7D, 0.055D);
                level.m_8767_(ParticleTypes.f_123796_, center.f_82479_,
                        center.f_82480_, center.f_82481_,
                        5, 2.4D, 1.2D, 1.3D, 0.025D);
            }
            if (now % 4L == 0L) {
                for (LivingEntity target : enemies(caster, center, 3.0D, 2.3D)) {
                    // Hit checks run every 4 ticks, so with the 7-tick cooldown a target hit at t
                    // is skipped at t+4 and can be hit again at t+8.
                    if (lastHit.getOrDefault(target.m_20148_(), 0L) + 7L > now) {
                        continue;
                    }
                    lastHit.put(target.m_20148_(), now);
                    Vec3 lateral = target.m_20182_().m_82546_(center);
                    // |x·dz − z·dx| is the horizontal distance from the storm's path line, since
                    // direction has unit length. Within 1.25 blocks a target takes 5 base damage
                    // and 12 freeze instead of 3.5 and 8.
                    double centerDistance = Math.abs(lateral.f_82479_ * direction.f_82481_
                            - lateral.f_82481_ * direction.f_82479_);
                    float damage = centerDistance < 1.25D ? 5.0F : 3.5F;
                    target.m_6469_(caster.m_269291_().m_269075_(caster), scaledDamage(caster, damage));
                    addFreeze(caster, target, centerDistance < 1.25D ? 12 : 8);
                    // Adds a push of 0.3 along the storm's path and a 0.08 lift to the target's
                    // current motion.
                    target.m_20256_(target.m_20184_().m_82549_(direction.m_82490_(0.30D)).m_82520_(0.0D, 0.08D, 0.0D));
                    target.f_19812_ = true;
                }
            }
            return travel < 12.0D;
        }

        @Override
        void cleanup() {
            discard(visual);
        }
    }

    /**
     * Steers one summoned bear: it picks a target, chases it, and makes melee hits and charges.
     * position mirrors the bear, target keeps the chosen victim between ticks, nextAttack is the
     * cooldown deadline, and chargeTicks counts a running charge down.
     */
    private static final class SiberianBeastTask extends MorozTask {
        Vec3 position;
        final long begun;
        final UUID bearId;
        UUID target;
        long nextAttack;
        int chargeTicks;

        SiberianBeastTask(ServerPlayer caster, Vec3 position, long begun, UUID bearId) {
            // A bear lasts 600 ticks unless its caster is not found or fails m_6084_, or the bear
            // entity is gone.
            super(caster, begun + 600L);
            this.position = position;
            this.begun = begun;
            this.bearId = bearId;
        }

        @Override
        boolean tick() {
            ServerPlayer caster = caster();
            Entity entity = level.m_8791_(bearId);
            // A missing bear entity ends the task, and cleanup's discard then finds nothing to
            // remove.
            if (!active() || caster == null || !(entity instanceof MorozBearEntity bear)) {
                return false;
            }
            // Re-read from the entity each tick, so any other movement of the bear is picked up.
            position = bear.m_20182_();
            long now = level.m_46467_();
            UUID priorityId = PRIORITY_TARGETS.get(owner);
            LivingEntity priority = priorityId == null ? null
                    : level.m_8791_(priorityId) instanceof LivingEntity living ? living : null;
            // The owner's recorded target wins while it stays valid and within 48 blocks.
            // Otherwise the mapping is dropped with the two-argument remove, which leaves it alone
            // if the owner has since recorded a different target.
            if (priority == null || !validEnemy(caster, priority)
                    || priority.m_20238_(position) > 48.0D * 48.0D) {
                if (priorityId != null) {
                    PRIORITY_TARGETS.remove(owner, priorityId);
                }
            } else {
                target = priority.m_20148_();
            }
            LivingEntity victim = target == null ? null
                    : level.m_8791_(target) instanceof LivingEntity living ? living : null;
            // A kept target beyond 30 blocks is replaced by the nearest hostileEnemy in a box of
            // half-size 24 by 10. Bears thus pick only hostile entities on their own, but chase
            // any valid enemy the owner marked.
            if (victim == null || !validEnemy(caster, victim)
                    || victim.m_20238_(position) > 30.0D * 30.0D) {
                victim = hostileEnemies(caster, position, 24.0D, 10.0D).stream()
                        .min(Comparator.comparingDouble(candidate ->
                                candidate.m_20182_().m_82557_(position)))
                        .orElse(null);
                target = victim == null ? null : victim.m_20148_();
            }
            // With nobody to fight, the bear moves toward the caster while it is more than 3.5
            // blocks away.
            if (victim == null) {
                Vec3 home = caster.m_20182_().m_82546_(position);
                if (home.m_82556_() > 3.5D * 3.5D) {
                    move(bear, home.m_82541_(), 0.22D);
                }
                return true;
            }
            Vec3 delta = victim.m_20182_().m_82546_(position);
            double distance = delta.m_82553_();
            Vec3 direction = new Vec3(delta.f_82479_, 0.0D, delta.f_82481_);
            // When the victim is straight above or below, the caster's horizontal look stands in
            // for the facing.
            if (direction.m_82556_() < 0.001D) {
                direction = horizontalLook(caster);
            } else {
                direction = direction.m_82541_();
            }
            bear.m_146922_((float) Math.toDegrees(
                    Math.atan2(-direction.f_82479_, direction.f_82481_)));
            bear.m_5618_(bear.m_146908_());
            // Branch order sets priority: a running charge, then melee within 2.8 blocks, then
            // starting a charge at 6 to 14 blocks, else walking toward the victim. A melee or
            // charge start whose cooldown has not elapsed falls through to walking. At 6 to 14
            // blocks with the cooldown over but off the 12-tick beat, the bear does nothing that
            // tick.
            if (chargeTicks > 0) {
                chargeTicks--;
                move(bear, direction, 0.72D);
                // Contact is checked against the position after this step, within 2.5 blocks. A
                // hit ends the charge and sets a 45-tick cooldown; a charge that never connects
                // runs out after 24 ticks.
                if (victim.m_20182_().m_82557_(position) <= 2.5D * 2.5D) {
                    victim.m_6469_(caster.m_269291_().m_269075_(caster), scaledDamage(caster, 12.0F));
                    addFreeze(caster, victim, 35);
                    victim.m_20256_(victim.m_20184_().m_82549_(direction.m_82490_(1.25D))
                            .m_82520_(0.0D, 0.32D, 0.0D));
                    victim.f_19812_ = true;
                    frostBurst(level, victim.m_20182_().m_82520_(0.0D, 1.0D, 0.0D),
                            44, 0.90D);
                    chargeTicks = 0;
                    nextAttack = now + 45L;
                }
            } else if (distance <= 2.8D && now >= nextAttack) {
                // Melee sets a 28-tick cooldown, deals 7 base damage and 20 freeze, and knocks
                // back with strength 0.55 along the negated facing.
                nextAttack = now + 28L;
                victim.m_6469_(caster.m_269291_().m_269075_(caster), scaledDamage(caster, 7.0F));
                addFreeze(caster, victim, 20);
                victim.m_147240_(0.55D, -direction.f_82479_, -direction.f_82481_);
                frostBurst(level, victim.m_20182_().m_82520_(0.0D, 1.0D, 0.0D),
                        24, 0.45D);
            } else if (distance >= 6.0D && distance <= 14.0D && now >= nextAttack) {
                // A charge may start only when the age since summoning is a multiple of 12.
                // Setting chargeTicks to 24 makes the charge branch run on the following ticks.
                if ((now - begun) % 12L == 0L) {
                    chargeTicks = 24;
                    frostBurst(level, position.m_82520_(0.0D, 1.4D, 0.0D), 30, 0.70D);
                }
            } else {
                move(bear, direction, 0.24D);
            }
            return true;
        }

        /**
         * Steps from position and passes the result through safeGround, which returns the centre
         * of that block column at ground height. The bear is placed there with its rotation kept.
         */
        private void move(MorozBearEntity bear, Vec3 direction, double speed) {
            Vec3 candidate = position.m_82549_(direction.m_82490_(speed));
            position = safeGround(level, candidate);
            bear.m_7678_(position.f_82479_, position.f_82480_, position.f_82481_,
                    bear.m_146908_(), bear.m_146909_());
            if (level.m_46467_() % 4L == 0L) {
                level.m_8767_(ParticleTypes.f_175821_, position.f_82479_,
                        position.f_82480_ + 0.25D, position.f_82481_,
                        4, 0.45D, 0.12D, 0.45D, 0.010D);
            }
        }

        @Override
        void cleanup() {
            // Every end of the task, dismissal and player clearing included, shows a burst and
            // sound at the last known position before the bear is discarded.
            frostBurst(level, position.m_82520_(0.0D, 1.3D, 0.0D), 72, 1.35D);
            level.m_5594_(null, BlockPos.m_274446_(position),
                    SoundEvents.f_11983_, SoundSource.PLAYERS, 1.2F, 0.65F);
            discard(bearId);
        }
    }

    /**
     * An aura around a fixed centre. While active it shields the caster and non-enemies inside its
     * radius from freezing, gives all of its owner's freeze hits the 1.25 boost, and freezes and
     * damages enemies within range.
     */
    private static final class EternalWinterTask extends MorozTask {
        final Vec3 center;
        final long begun;
        final UUID visual;

        EternalWinterTask(ServerPlayer caster, Vec3 center, long begun,
                long expires, UUID visual) {
            super(caster, expires);
            this.center = center;
            this.begun = begun;
            this.visual = visual;
        }

        /**
         * Protection needs caster() to resolve and the task to be active. Its distance check is a
         * sphere around the ground centre, unlike the box used to find enemies.
         */
        boolean protects(LivingEntity entity) {
            ServerPlayer caster = caster();
            return caster != null && active()
                    && entity.m_20182_().m_82557_(center) <= radius() * radius()
                    && (entity == caster || !validEnemy(caster, entity));
        }

        /**
         * The radius grows from 2 by 0.3 per tick and caps at 14 after 40 ticks.
         */
        double radius() {
            return Math.min(14.0D, 2.0D + (level.m_46467_() - begun) * 0.30D);
        }

        @Override
        boolean tick() {
            ServerPlayer caster = caster();
            if (!active() || caster == null) {
                return false;
            }
            long now = level.m_46467_();
            double radius = radius();
            if (now % 5L == 0L) {
                // Ring density scales with size, at least 18 motes; radius 14 gives 42.
                frostRing(level, center, radius, Math.max(18, (int) (radius * 3.0D)));
            }
            if (now % 4L == 0L) {
                level.m_8767_(ParticleTypes.f_175821_, center.f_82479_,
                        center.f_82480_ + 3.0D, center.f_82481_,
                        Math.max(8, (int) radius), radius * 0.72D, 2.6D,
                        radius * 0.72D, 0.018D);
            }
            if (now % 10L == 0L) {
                // Every 10 ticks enemies gain 5 freeze, which this owner's own active winter
                // boosts to 6.25 before rounding. Every 20 ticks they also take 2 base damage.
                for (LivingEntity target : enemies(caster, center.m_82520_(0.0D, 2.0D, 0.0D), radius, 5.0D)) {
                    addFreeze(caster, target, 5);
                    if (now % 20L == 0L) {
                        target.m_6469_(caster.m_269291_().m_269075_(caster), scaledDamage(caster, 2.0F));
                    }
                }
                // While the caster is inside the radius, their horizontal velocity is multiplied
                // by 1.06 on each 10-tick pulse.
                if (caster.m_20182_().m_82557_(center) <= radius * radius) {
                    Vec3 movement = caster.m_20184_();
                    caster.m_20334_(movement.f_82479_ * 1.06D, movement.f_82480_,
                            movement.f_82481_ * 1.06D);
                }
            }
            return true;
        }

        @Override
        void cleanup() {
            discard(visual);
        }
    }

    /**
     * A delayed shock wave: 30 ticks of charge-up particles, then a ring expanding 0.75 blocks per
     * tick that strikes each enemy once as it passes, then delayed shatter hits.
     */
    private static final class TsarMorozTask extends MorozTask {
        final Vec3 center;
        final long begun;
        final UUID visual;
        /**
         * touched records every entity the wavefront has processed. shatters maps struck entities
         * to the level time their shatter hit is due.
         */
        final Set<UUID> touched = new HashSet<>();
        final Map<UUID, Long> shatters = new HashMap<>();

        TsarMorozTask(ServerPlayer caster, Vec3 center, long begun, UUID visual) {
            super(caster, begun + 90L);
            this.center = center;
            this.begun = begun;
            this.visual = visual;
        }

        @Override
        boolean tick() {
            ServerPlayer caster = caster();
            // active() is not used here, so the expiry of begun + 90 is never read; the age checks
            // below decide when the task ends.
            if (caster == null || !caster.m_6084_()) {
                return false;
            }
            long now = level.m_46467_();
            long age = now - begun;
            // During the first 30 ticks only charge-up effects play, with the ring growing from
            // 1.5 by 0.04 per tick.
            if (age < 30L) {
                if (age % 3L == 0L) {
                    frostRing(level, center, 1.5D + age * 0.04D, 24);
                }
                if (age % 2L == 0L) {
                    level.m_8767_(ParticleTypes.f_175821_, center.f_82479_,
                            center.f_82480_ + 2.5D, center.f_82481_,
                            18, 2.4D + age * 0.06D, 2.2D, 2.4D + age * 0.06D,
                            0.020D);
                }
                return true;
            }
            // The radius reaches 18 at age 54, the last tick of the expanding phase.
            double radius = Math.min(18.0D, (age - 30L) * 0.75D);
            if (age <= 54L) {
                frostRing(level, center, radius, Math.max(24, (int) (radius * 4.0D)));
                for (LivingEntity target : enemies(caster, center.m_82520_(0.0D, 2.0D, 0.0D), radius + 1.2D, 8.0D)) {
                    double distance = Math.sqrt(target.m_20182_().m_82557_(center));
                    // Only entities within 1.5 blocks of the current ring are struck. touched.add
                    // runs before clearLine, so an entity behind cover when the ring passes is
                    // still marked and is not retried later in the wave.
                    if (Math.abs(distance - radius) > 1.5D || !touched.add(target.m_20148_())
                            || !clearLine(level, center, target)) {
                        continue;
                    }
                    target.m_6469_(caster.m_269291_().m_269075_(caster), scaledDamage(caster, 12.0F));
                    // Adding 100 fills the meter in one step, unless the refreeze window caps it
                    // at 99 or the target is winter-immune.
                    addFreeze(caster, target, 100);
                    // The shatter follows 38 ticks later, or 10 for bosses, so on a non-boss it
                    // lands before the 40-tick full freeze would end.
                    shatters.put(target.m_20148_(), now + (isBoss(target) ? 10L : 38L));
                    frostBurst(level, target.m_20182_().m_82520_(
                                    0.0D, target.m_20206_() * 0.5D, 0.0D),
                            42, 0.80D);
                }
            }
            // Due shatters deal 7 base damage to living targets and reset the meter to 0, which
            // tickLiving then treats as unfrozen. Entries are removed whether or not the entity is
            // still there.
            Iterator<Map.Entry<UUID, Long>> iterator = shatters.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<UUID, Long> entry = iterator.next();
                if (entry.getValue() > now) {
                    continue;
                }
                Entity entity = level.m_8791_(entry.getKey());
                if (entity instanceof LivingEntity target && target.m_6084_()) {
                    target.m_6469_(caster.m_269291_().m_269075_(caster), scaledDamage(caster, 7.0F));
                    frostBurst(level, target.m_20182_().m_82520_(
                                    0.0D, target.m_20206_() * 0.5D, 0.0D),
                            64, 1.0D);
                    target.getPersistentData().m_128405_(FREEZE_LEVEL, 0);
                    clearSpeed(target);
                }
                iterator.remove();
            }
            // Ends after the tick at age 89, or after the wave once no shatters remain. A non-boss
            // struck after age 51 would be due at age 90 or later, so its shatter never fires.
            return age < 89L && (!shatters.isEmpty() || age <= 54L);
        }

        @Override
        void cleanup() {
            discard(visual);
        }
    }
}
