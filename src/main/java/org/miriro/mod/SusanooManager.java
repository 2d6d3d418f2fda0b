/*
 * Keeps at most one Susanoo entity per player UUID and moves it through stages 1 to 6 for chakra.
 * Key presses and casts lead to advance, which spawns or upgrades the entity. tick checks each
 * active entity, keeps flight in step with the stage and charges upkeep once a second. Damage from
 * handleLivingHurt and absorbDirectHit goes through absorbDamage, which pays for absorbed damage
 * with chakra. The three static collections are keyed by player UUID, and activeEntity prunes
 * stale entries on every lookup.
 */
package org.miriro.mod;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public final class SusanooManager {
    private static final int MAX_STAGE = 6;

    /**
     * Each table is indexed by stage; slot 0 is a zero filler, and stages 1 to MAX_STAGE hold the
     * real values.
     */
    private static final int[] ACTIVATION_COST = {0, 650, 900, 1300, 1900, 2800, 4200};
    private static final int[] MAINTENANCE_COST = {0, 8, 16, 30, 50, 80, 120};
    private static final float[] MAX_ABSORPTION_PER_HIT = {0F, 6F, 12F, 22F, 38F, 64F, 110F};
    private static final float[] CHAKRA_PER_DAMAGE = {0F, 12F, 10F, 8F, 6F, 5F, 4F};

    /**
     * Entries can outlive their entity, so code reads this map only through activeEntity, which
     * checks the entry first.
     */
    private static final Map<UUID, SusanooEntity> ACTIVE = new HashMap<>();
    /**
     * Stores the player's flight abilities from before stage-six flight was granted, so
     * restoreFlight can put them back.
     */
    private static final Map<UUID, FlightState> FLIGHT_STATES = new HashMap<>();
    /**
     * Holds a UUID only while absorbDirectHit re-applies leftover damage, so handleLivingHurt does
     * not absorb that same damage a second time.
     */
    private static final Set<UUID> PENETRATING_DAMAGE = new HashSet<>();

    private SusanooManager() {}

    public static void handleKey(ServerPlayer player, boolean cancel) {
        if (cancel) {
            MangekyouJutsuManager.cancel(player, JutsuType.UCHIHA_SUSANOO);
            deactivate(player, true);
            return;
        }
        if (!hasRequiredActiveEye(player)) {
            return;
        }
        SusanooEntity existing = activeEntity(player);
        if (existing != null) {
            // At the unlocked limit the message names the next stage; for example, stage 3 with 3
            // unlocked reports stage 4 as locked.
            if (existing.stage() >= PlayerJutsuUnlockData.getUnlockedSusanooStage(player)) {
                player.m_5661_(ModText.text("message.susanoo.stage_locked", existing.stage() + 1), true);
            } else {
                // A press while Susanoo is active tries the next stage with nothing prepaid, so
                // advance charges the full activation cost.
                advance(player, 0);
            }
            return;
        }
        if (!JutsuType.UCHIHA_SUSANOO.hasRequirements(player, true, false)) {
            return;
        }
        if (PlayerJutsuUnlockData.getUnlockedSusanooStage(player) < 1) {
            player.m_5661_(ModText.text("message.susanoo.not_unlocked"), true);
            return;
        }
        // With no active entity, activation goes to MangekyouJutsuManager.start instead of
        // spawning the entity here.
        MangekyouJutsuManager.start(player, JutsuType.UCHIHA_SUSANOO);
    }

    public static boolean cast(ServerPlayer player) {
        if (!hasRequiredActiveEye(player)) {
            return false;
        }
        if (!JutsuType.UCHIHA_SUSANOO.hasRequirements(player, true, false)) {
            return false;
        }
        int unlockedStage = PlayerJutsuUnlockData.getUnlockedSusanooStage(player);
        if (unlockedStage < 1) {
            player.m_5661_(ModText.text("message.susanoo.not_unlocked"), true);
            return false;
        }
        // If there is no stage left to reach, the jutsu's base cost, scaled by the clan
        // multiplier, is given back as chakra, and the method still returns true.
        if (stage(player) >= unlockedStage) {
            int prepaid = Mth.m_14165_(JutsuType.UCHIHA_SUSANOO.chakraCost() * ClanJutsuManager.chakraCostMultiplier(player));
            PlayerSkillData.restoreChakra(player, prepaid);
            if (unlockedStage >= MAX_STAGE) {
                player.m_5661_(ModText.text("message.susanoo.maximum_stage"), true);
            } else {
                player.m_5661_(ModText.text("message.susanoo.stage_locked", unlockedStage + 1), true);
            }
            return true;
        }
        // The base chakra cost is passed in as prepaid, so advance charges only the part of the
        // activation cost above it.
        return advance(player, JutsuType.UCHIHA_SUSANOO.chakraCost());
    }

    public static void tick(ServerPlayer player) {
        SusanooEntity entity = activeEntity(player);
        if (entity == null) {
            restoreFlight(player);
            return;
        }
        // The entity is dropped if the owner is dead or removed, or if the entity is in a
        // different level.
        if (!player.m_6084_() || player.m_213877_() || entity.m_9236_() != player.m_9236_()) {
            deactivate(player, false);
            return;
        }
        if (PlayerSkillData.getChakra(player) <= 0) {
            player.m_5661_(ModText.text("message.susanoo.chakra_exhausted"), true);
            deactivate(player, false);
            return;
        }
        if (entity.stage() == MAX_STAGE) {
            grantStageSixFlight(player);
        } else {
            restoreFlight(player);
        }

        // Upkeep is charged only on every 20th tick of the player, which is once a second, but the
        // checks above run on every tick.
        if (player.f_19797_ % 20 != 0) {
            return;
        }
        int cost = maintenanceCost(entity.stage());
        // If upkeep can't be paid, the rest of the chakra is drained and Susanoo ends; for
        // example, at stage 4 the cost is 50, so a player with 30 chakra drops to 0.
        if (PlayerSkillData.getChakra(player) < cost) {
            PlayerSkillData.drainChakra(player, PlayerSkillData.getChakra(player));
            player.m_5661_(ModText.text("message.susanoo.chakra_exhausted"), true);
            deactivate(player, false);
            return;
        }
        PlayerSkillData.drainChakra(player, cost);
    }

    /** Returns true when Susanoo handled the damage. */
    public static boolean handleLivingHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return false;
        }
        // Damage is not handled when it is being re-applied by absorbDirectHit, when its type is
        // in the tag checked here, or when no Susanoo is active.
        if (PENETRATING_DAMAGE.contains(player.m_20148_()) || event.getSource().m_269533_(DamageTypeTags.f_268738_) || activeEntity(player) == null) {
            return false;
        }
        float remaining = absorbDamage(player, event.getAmount());
        // Anything at or under 0.001 counts as fully absorbed, so float remainders cancel the
        // event instead of dealing a tiny hit.
        if (remaining <= 0.001F) {
            event.setCanceled(true);
        } else {
            event.setAmount(remaining);
        }
        return true;
    }

    /** Absorbs a direct hit and re-applies whatever damage gets through to the owner. */
    public static boolean absorbDirectHit(ServerPlayer owner, DamageSource source, float amount) {
        // Damage the owner caused themselves is not absorbed.
        if (activeEntity(owner) == null || source.m_7639_() == owner) {
            return false;
        }
        float remaining = absorbDamage(owner, amount);
        if (remaining > 0.001F && owner.m_6084_()) {
            // The finally block removes the mark even if the hurt call throws, so later damage to
            // this player is still absorbed.
            PENETRATING_DAMAGE.add(owner.m_20148_());
            try {
                owner.m_6469_(source, remaining);
            } finally {
                PENETRATING_DAMAGE.remove(owner.m_20148_());
            }
        }
        return true;
    }

    public static void deactivate(ServerPlayer player, boolean notify) {
        // The map entry is removed before anything else, so activeEntity returns null from here
        // on; the sound and message happen only when an entity was really present.
        SusanooEntity entity = ACTIVE.remove(player.m_20148_());
        if (entity != null && !entity.m_213877_()) {
            entity.m_146870_();
        }
        restoreFlight(player);
        if (notify && entity != null) {
            player.m_5661_(ModText.text("message.susanoo.deactivated"), true);
            player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_11738_, SoundSource.PLAYERS, 0.9F, 0.65F);
        }
    }

    public static boolean isActive(ServerPlayer player) {
        return activeEntity(player) != null;
    }

    public static int stage(ServerPlayer player) {
        SusanooEntity entity = activeEntity(player);
        return entity == null ? 0 : entity.stage();
    }

    public static int activationCost(int stage) {
        // The stage is clamped to 1..MAX_STAGE, so stage 0 costs the stage-1 amount of 650 and
        // stage 9 costs 4200.
        return ACTIVATION_COST[Mth.m_14045_(stage, 1, MAX_STAGE)];
    }

    public static int maintenanceCost(int stage) {
        return MAINTENANCE_COST[Mth.m_14045_(stage, 1, MAX_STAGE)];
    }

    private static boolean advance(ServerPlayer player, int prepaidChakra) {
        SusanooEntity entity = activeEntity(player);
        int currentStage = entity == null ? 0 : entity.stage();
        int unlockedStage = PlayerJutsuUnlockData.getUnlockedSusanooStage(player);
        // At the top stage this only shows a message, yet it returns true.
        if (currentStage >= MAX_STAGE) {
            player.m_5661_(ModText.text("message.susanoo.maximum_stage"), true);
            return true;
        }
        if (currentStage >= unlockedStage) {
            player.m_5661_(ModText.text("message.susanoo.stage_locked", currentStage + 1), true);
            return false;
        }

        int nextStage = currentStage + 1;
        // Example for stage 1, which costs 650: with 200 prepaid, 450 is due; with 1000 prepaid,
        // nothing is due. A negative prepaid amount counts as zero.
        int amountDue = Math.max(0, activationCost(nextStage) - Math.max(0, prepaidChakra));
        if (amountDue > 0 && !PlayerSkillData.consumeChakra(player, amountDue)) {
            player.m_5661_(ModText.text("message.not_enough_chakra"), true);
            return false;
        }
        if (entity == null) {
            // Chakra already taken is given back on each failure path before the method returns
            // false.
            if (!(player.m_9236_() instanceof ServerLevel level)) {
                if (amountDue > 0) {
                    PlayerSkillData.restoreChakra(player, amountDue);
                }
                return false;
            }
            entity = SusanooEntity.create(level, player, nextStage);
            if (!level.m_7967_(entity)) {
                if (amountDue > 0) {
                    PlayerSkillData.restoreChakra(player, amountDue);
                }
                return false;
            }
            ACTIVE.put(player.m_20148_(), entity);
        } else {
            entity.setStage(nextStage);
        }
        if (nextStage == MAX_STAGE) {
            grantStageSixFlight(player);
        }
        // Volume rises and pitch falls as the stage goes up; stage 6 gives a volume of 1.36 and a
        // pitch of 0.51.
        player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_11736_, SoundSource.PLAYERS, 1.0F + nextStage * 0.06F, 0.72F - nextStage * 0.035F);
        player.m_5661_(ModText.text(currentStage == 0 ? "message.susanoo.activated_stage" : "message.susanoo.advanced_stage", nextStage, maintenanceCost(nextStage)), true);
        return true;
    }

    private static float absorbDamage(ServerPlayer player, float incomingDamage) {
        SusanooEntity entity = activeEntity(player);
        if (entity == null || incomingDamage <= 0F) {
            return incomingDamage;
        }
        int stage = entity.stage();
        // Example at stage 3: a 30-damage hit tries to absorb 22 at 8 chakra each, so 176 chakra
        // is needed. If only 80 can be drained, 10 damage is absorbed and 20 gets through.
        float attemptedAbsorption = Math.min(incomingDamage, MAX_ABSORPTION_PER_HIT[stage]);
        float chakraPerDamage = CHAKRA_PER_DAMAGE[stage];
        // At least one chakra is charged, even for very small hits.
        int chakraNeeded = Math.max(1, Mth.m_14167_(attemptedAbsorption * chakraPerDamage));
        int drained = PlayerSkillData.drainChakra(player, chakraNeeded);
        float absorbed = Math.min(attemptedAbsorption, drained / chakraPerDamage);
        entity.flashShield();
        // Running out of chakra ends Susanoo after this hit, but the hit still keeps the damage it
        // absorbed.
        if (PlayerSkillData.getChakra(player) <= 0) {
            player.m_5661_(ModText.text("message.susanoo.chakra_exhausted"), true);
            deactivate(player, false);
        }
        return Math.max(0F, incomingDamage - absorbed);
    }


    private static boolean hasRequiredActiveEye(ServerPlayer player) {
        if (ClanJutsuManager.hasActiveMangekyouOrRinnegan(player)) {
            return true;
        }
        player.m_5661_(ModText.text("message.susanoo.active_eye_required"), true);
        return false;
    }

    private static void grantStageSixFlight(ServerPlayer player) {
        // computeIfAbsent saves the original abilities only once, so the call on every tick at
        // stage six does not overwrite them with flight that was already granted.
        FLIGHT_STATES.computeIfAbsent(player.m_20148_(), ignored -> new FlightState(player.m_150110_().f_35936_, player.m_150110_().f_35935_));
        if (!player.m_150110_().f_35936_) {
            player.m_150110_().f_35936_ = true;
            // Abilities are re-sent only when mayFly actually changed.
            player.m_6885_();
        }
    }

    private static void restoreFlight(ServerPlayer player) {
        FlightState previous = FLIGHT_STATES.remove(player.m_20148_());
        if (previous == null) {
            return;
        }
        // Creative and spectator players keep mayFly whatever was saved.
        if (player.m_7500_() || player.m_5833_()) {
            player.m_150110_().f_35936_ = true;
        } else {
            player.m_150110_().f_35936_ = previous.mayFly();
        }
        // Flying is turned back on only if flight is still allowed and the player was flying when
        // the abilities were saved.
        player.m_150110_().f_35935_ = player.m_150110_().f_35936_ && previous.flying();
        player.m_6885_();
    }

    private static SusanooEntity activeEntity(ServerPlayer player) {
        SusanooEntity entity = ACTIVE.get(player.m_20148_());
        if (entity == null) {
            return null;
        }
        // An entity that was removed, has a different owner or is in another level is discarded
        // and its entry pruned, so callers see no Susanoo.
        if (entity.m_213877_() || entity.owner() != player || entity.m_9236_() != player.m_9236_()) {
            ACTIVE.remove(player.m_20148_());
            if (!entity.m_213877_()) {
                entity.m_146870_();
            }
            return null;
        }
        return entity;
    }

    /**
     * Snapshot of the mayFly and flying abilities taken when stage-six flight is first granted.
     */
    private record FlightState(boolean mayFly, boolean flying) {}
}
