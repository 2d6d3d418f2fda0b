/*
 * Runs the server side of the medical and Lee-clan taijutsu skill jutsu. cast sends each JutsuType
 * to a toggle, a targeted strike, a dash, an area strike or an entity spawn, and tick runs a
 * player's sustained effects, gate timers and hurricane combo once per server tick. Toggle flags,
 * the gate stage and its timers live in a nested compound that data() creates inside the player's
 * persistent data. Medical and lotus timers sit directly in the affected entity's own persistent
 * data, and tickLiving expires them. Gate stages change only through changeGate, which starts a
 * timed session; closing it, letting it time out or letting Night Guy expire calls
 * finishGateSession, which applies penalties chosen by the highest stage reached.
 */
package org.miriro.mod;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

public final class LegacySkillJutsuManager {
    /**
     * Name of the nested compound that data() adds to a player's persistent data. The toggle,
     * gate, Night Guy and reverse-lotus cooldown keys are read and written inside it. The medical
     * and lotus fatigue or restraint keys are written straight onto an entity's persistent data,
     * so they also work on mobs that are not players.
     */
    private static final String ROOT = "MiriRoLegacySkillJutsu";
    private static final String YIN = "yin_healing";
    private static final String NOURISHMENT = "nourishment";
    private static final String DELICATE_EXTRACTION = "delicate_extraction";
    /**
     * Holds the UUID of the player being healed. The key's presence alone marks the channel as
     * active, so ending the channel means removing the key.
     */
    private static final String MYSTICAL_PALM_TARGET = "MysticalPalmTarget";
    private static final String STRENGTH_SEAL = "strength_seal";
    private static final String CREATION = "creation_rebirth";
    private static final String PERFECT_CREATION = "perfect_creation_rebirth";
    private static final String STRONG_FIST = "strong_fist";
    /**
     * Current gate stage as an int. gate() clamps it to 0..8, and a missing key reads as 0,
     * meaning all gates are closed.
     */
    private static final String GATE = "eight_gate_stage";
    /**
     * Game-time tick at which an open gate session runs out. changeGate sets it when opening from
     * stage 0, and tickGateSession sets it when it is missing.
     */
    private static final String GATE_ACTIVE_UNTIL = "EightGatesActiveUntil";
    /**
     * Highest stage reached in the current session. finishGateSession uses it to pick
     * consequences, so dropping back to a lower gate before closing does not soften them.
     */
    private static final String GATE_PEAK_STAGE = "EightGatesPeakStage";
    private static final String GATE_EXHAUSTION_UNTIL = "EightGatesExhaustionUntil";
    private static final String GATE_EXHAUSTION_AMOUNT = "EightGatesExhaustionAmount";
    /**
     * 6,000 ticks, which is five minutes at 20 ticks per second, before an open session is forced
     * shut.
     */
    private static final int GATE_MAX_DURATION_TICKS = 6_000;
    private static final String NIGHT_GUY_ACTIVE_UNTIL = "NightGuyActiveUntil";
    /**
     * 1,200 ticks (60 seconds). tickNightGuy turns the remainder into whole seconds for the
     * countdown message.
     */
    private static final int NIGHT_GUY_DURATION_TICKS = 20 * 60;
    private static final String FRONT_LOTUS_FATIGUE_UNTIL = "FrontLotusFatigueUntil";
    private static final String REVERSE_LOTUS_FATIGUE_UNTIL = "ReverseLotusFatigueUntil";
    /**
     * Game-time tick before which Reverse Lotus refuses to cast. It is stored in the player's
     * nested compound.
     */
    private static final String REVERSE_LOTUS_COOLDOWN_UNTIL = "ReverseLotusCooldownUntil";
    private static final String LOTUS_RESTRAINT_UNTIL = "LotusRestraintUntil";
    private static final String MEDICAL_SLOW_UNTIL = "NarutoMedicalSlowUntil";
    private static final String MEDICAL_WEAK_UNTIL = "NarutoMedicalWeakUntil";
    private static final String MEDICAL_REGEN_UNTIL = "NarutoMedicalRegenUntil";
    /**
     * Fixed UUIDs let setModifier find, replace or remove the same attribute modifier on later
     * ticks. If one of these values changed, modifiers already attached under the old id would no
     * longer be found or removed by this code.
     */
    private static final UUID GATE_SPEED_ID = UUID.fromString("8a1c85bd-177b-4b78-8350-14469dc43c61");
    private static final UUID GATE_ATTACK_SPEED_ID = UUID.fromString("1b077be0-cd95-4f2b-b055-4194a133834a");
    private static final UUID GATE_EXHAUSTION_SPEED_ID = UUID.fromString("bec9bf77-acde-4c40-89a7-ecf66326d53a");
    private static final UUID MEDICAL_SLOW_ID = UUID.fromString("a195f156-8d5e-4b77-8504-139ac3c6c840");
    private static final UUID MEDICAL_WEAK_ID = UUID.fromString("0a037591-2097-4454-9691-b4668936ce33");
    private static final UUID LOTUS_FATIGUE_SPEED_ID = UUID.fromString("53eb51c7-38c7-4990-8c9a-8f5a7dd5e5d1");
    private static final UUID LOTUS_FATIGUE_ATTACK_SPEED_ID = UUID.fromString("0d8b5ab1-b35f-467f-b00d-3d6eac1fcbd2");
    private static final UUID LOTUS_RESTRAINT_SPEED_ID = UUID.fromString("e9bdbb8d-6133-4f3c-a8c6-d63b811c4f72");
    /**
     * At most one Leaf Hurricane session per caster UUID, kept only in memory. An entry is removed
     * when the combo finishes, when its target or caster is gone, or through clearTransientState
     * and onPlayerDeath.
     */
    private static final Map<UUID, HurricaneSession> HURRICANES = new HashMap<>();
    /**
     * UUIDs of players who are inside dealScriptedDamage or dealScriptedMagicDamage right now.
     * isScriptedDamage exposes this, so a damage event fired during that call can tell that the
     * hit came from a skill.
     */
    private static final Set<UUID> SCRIPTED_DAMAGE = new HashSet<>();
    /**
     * EnumSet copies make the membership tests below cheap. EnumSet.copyOf throws if the source is
     * an empty collection that is not itself an EnumSet, so both source sets must be non-empty.
     */
    private static final Set<JutsuType> MEDICAL = EnumSet.copyOf(PlayerJutsuUnlockData.MEDICAL_JUTSUS);
    private static final Set<JutsuType> TAIJUTSU = EnumSet.copyOf(PlayerJutsuUnlockData.LEE_TAIJUTSU_JUTSUS);

    private LegacySkillJutsuManager() {
    }

    public static boolean isSkillJutsu(JutsuType type) {
        return MEDICAL.contains(type) || TAIJUTSU.contains(type);
    }

    public static boolean isLeeTaijutsu(JutsuType type) {
        return TAIJUTSU.contains(type);
    }

    /**
     * Eight Gates unlock entries count as skill jutsu, but cast returns false for them. Stages are
     * opened and closed through changeGate instead.
     */
    public static boolean isCastableSkillJutsu(JutsuType type) {
        return isSkillJutsu(type) && !type.isEightGatesUnlock();
    }

    /**
     * Returns true only when the jutsu took effect. The clan check runs first for Lee taijutsu.
     * Chakra is charged by the handler each branch calls; none of the taijutsu branches charge
     * any.
     */
    public static boolean cast(ServerPlayer player, JutsuType type) {
        if (isLeeTaijutsu(type) && !PlayerShinobiData.hasClan(player, ShinobiClan.LEE)) {
            player.m_5661_(ModText.text("message.clan_required", ShinobiClan.LEE.displayComponent()), true);
            return false;
        }
        return switch (type) {
            case MEDICAL_DELICATE_EXTRACTION -> toggleWithoutChakra(player, type, DELICATE_EXTRACTION);
            case MEDICAL_NOURISHMENT -> toggleWithoutChakra(player, type, NOURISHMENT);
            case MEDICAL_MYSTICAL_PALM -> mysticalPalm(player, type);
            // Damage grows with medical skill as skill / 40 - 1, with a floor of 1. Skill 200
            // gives 200 / 40 - 1 = 4, and skill 40 gives 0, raised to 1. The slow lasts 80 ticks
            // and cuts speed by 65%.
            case MEDICAL_CHAKRA_SCALPEL -> attackMedical(player, type, 6.0D, Math.max(1.0F, PlayerSkillData.get(player, SkillType.MEDICAL_JUTSU) / 40.0F - 1.0F), 80, 0.65D, false);
            // Skill / 20 - 1 with a floor of 2, so skill 200 gives 9. The debuff lasts 300 ticks,
            // cuts speed by 45% and, with weaken set, cuts attack damage as well.
            case MEDICAL_BODY_PATHWAY_DERANGEMENT -> attackMedical(player, type, 7.0D, Math.max(2.0F, PlayerSkillData.get(player, SkillType.MEDICAL_JUTSU) / 20.0F - 1.0F), 300, 0.45D, true);
            case MEDICAL_YIN_HEALING_WOUND_DESTRUCTION -> toggle(player, type, YIN);
            case MEDICAL_STRENGTH_OF_A_HUNDRED_SEAL -> toggle(player, type, STRENGTH_SEAL);
            case MEDICAL_CREATION_REBIRTH -> creationRebirth(player, type);
            case MEDICAL_NINJA_ART_CREATION_REBIRTH -> perfectCreationRebirth(player, type);
            case LEE_STRONG_FIST -> toggleWithoutChakra(player, type, STRONG_FIST);
            case LEE_EIGHT_GATES, LEE_EIGHT_GATES_3_4, LEE_EIGHT_GATES_5_6, LEE_EIGHT_GATES_7_8 -> false;
            // Range 5 and knockback 8. The damage is 1 plus the taijutsu bonus.
            case LEE_ONE_THOUSAND_METRE_PUNCH -> targetedTaijutsu(player, type, 5.0D, 1.0F + taijutsu(player), 8.0D);
            case LEE_DYNAMIC_ENTRY -> dynamicEntry(player);
            case LEE_LEAF_HURRICANE -> leafHurricane(player);
            // Needs gate 1 and a target within 6 blocks. It deals 13 plus the taijutsu bonus and
            // lifts the target at 1.8 * 0.65 = 1.17. It attaches FX effect 4 for 36 ticks.
            case LEE_FRONT_LOTUS -> lotusAttack(player, type, 1, 6.0D, 13.0F + taijutsu(player), 1.8D, 4, 36);
            case LEE_NIGHT_PHOENIX -> nightPhoenix(player);
            case LEE_REVERSE_LOTUS -> reverseLotus(player, type);
            case LEE_EVENING_ELEPHANT -> eveningElephant(player, type);
            case LEE_DAYTIME_TIGER -> daytimeTiger(player);
            case LEE_LEAF_DRAGON_GOD -> leafDragonGod(player);
            case LEE_NIGHT_GUY -> activateNightGuy(player);
            case LEE_NIGHT_GUY_CRIMSON_DRAGON_ASSAULT -> nightGuyCrimsonDragonAssault(player, type);
            default -> false;
        };
    }

    /**
     * Every "% 20" check uses world game time rather than the player's age, so all players lose
     * their sustain costs on the same second boundary. The order matters: each drain runs before
     * its effect, and the flag is read again after the drain, so a toggle that just ran out of
     * chakra does not apply its effect that tick.
     */
    public static void tick(ServerPlayer player) {
        CompoundTag data = data(player);
        long tick = player.m_9236_().m_46467_();
        // Nourishment tops the food data up to 20 and 20 every tick and costs 3 chakra per second.
        if (data.m_128471_(NOURISHMENT)) {
            player.m_36324_().m_38705_(20);
            player.m_36324_().m_38717_(20.0F);
            if (tick % 20L == 0L) consumeSustain(player, 3, NOURISHMENT);
        }
        if (data.m_128471_(DELICATE_EXTRACTION)) {
            // Costs 20 chakra per second. The cleanse then runs every tick on the caster only, not
            // on a target.
            if (tick % 20L == 0L) consumeSustain(player, 20, DELICATE_EXTRACTION);
            if (data.m_128471_(DELICATE_EXTRACTION)) cleanseHarmfulEffects(player);
        }
        tickMysticalPalm(player, tick);
        if (data.m_128471_(YIN)) {
            // Yin healing restores 1 health per second and costs 10 chakra per second.
            if (tick % 20L == 0L) player.m_5634_(1.0F);
            if (tick % 20L == 0L) consumeSustain(player, 10, YIN);
        }
        if (data.m_128471_(STRENGTH_SEAL) && tick % 20L == 0L) consumeSustain(player, 15, STRENGTH_SEAL);
        if (data.m_128471_(CREATION)) {
            if (tick % 20L == 0L) consumeSustain(player, 20, CREATION);
            // Costs 20 chakra per second. Every 50 ticks it turns chakra into health one for one
            // through healFromChakra.
            if (data.m_128471_(CREATION) && tick % 50L == 0L) healFromChakra(player, CREATION);
        }
        if (data.m_128471_(PERFECT_CREATION)) {
            // Perfect Creation depends on Creation. If Creation was dropped, for example by the
            // drain just above, it switches off here with a message.
            if (!data.m_128471_(CREATION)) {
                data.m_128379_(PERFECT_CREATION, false);
                player.m_5661_(ModText.text("message.jutsu_toggle_off", JutsuType.MEDICAL_NINJA_ART_CREATION_REBIRTH.displayComponent()), true);
            } else if (tick % 20L == 0L) {
                // Costs 200 chakra per second and heals 1% of max health with a floor of 1. Max
                // health 20 gives 0.2, which becomes 1.
                consumeSustain(player, 200, PERFECT_CREATION);
                if (data.m_128471_(PERFECT_CREATION)) {
                    player.m_5634_(Math.max(1.0F, player.m_21233_() * 0.01F));
                }
            }
            // On top of that it refills missing health from chakra every 5 ticks.
            if (data.m_128471_(PERFECT_CREATION) && tick % 5L == 0L) {
                healFromChakra(player, PERFECT_CREATION);
            }
        }
        // Re-applying the stage modifiers every tick keeps them in step with the stored stage
        // after a load or a direct tag change. setModifier does nothing when the amount is
        // unchanged. The stage is read again afterwards because tickGateSession may have closed
        // the gates.
        applyGateAttributes(player, gate(player));
        tickGateSession(player, tick);
        tickGateExhaustion(player, tick);
        int activeGate = gate(player);
        // The auras use the player's own tick counter and are thinned out: the white aura every 4
        // ticks while any gate is open, the purple one every 2 ticks from gate 7.
        if (activeGate > 0 && player.f_19797_ % 4 == 0) {
            gateWhiteAura(player, activeGate);
        }
        if (activeGate >= 7 && player.f_19797_ % 2 == 0) {
            gatePurpleAura(player, activeGate);
        }
        tickHurricane(player);
        tickNightGuy(player, tick);
    }

    /**
     * Clears every toggle and the palm channel and drops any hurricane session. The gate stage and
     * the Night Guy timer are kept; only their modifiers are re-applied, and exhaustion is
     * re-checked against the current time.
     */
    public static void clearTransientState(ServerPlayer player) {
        CompoundTag data = data(player);
        data.m_128379_(YIN, false);
        data.m_128379_(NOURISHMENT, false);
        data.m_128379_(DELICATE_EXTRACTION, false);
        data.m_128473_(MYSTICAL_PALM_TARGET);
        data.m_128379_(STRENGTH_SEAL, false);
        data.m_128379_(CREATION, false);
        data.m_128379_(PERFECT_CREATION, false);
        data.m_128379_(STRONG_FIST, false);
        applyGateAttributes(player, gate(player));
        tickGateExhaustion(player, player.m_9236_().m_46467_());
        HURRICANES.remove(player.m_20148_());
    }

    /**
     * Resets the gate session directly rather than through finishGateSession, so dying applies
     * none of the gate consequences (health loss, exhaustion or lethal damage). Both the stage
     * modifiers and the exhaustion slow are removed.
     */
    public static void onPlayerDeath(ServerPlayer player) {
        CompoundTag data = data(player);
        data.m_128379_(YIN, false);
        data.m_128379_(NOURISHMENT, false);
        data.m_128379_(DELICATE_EXTRACTION, false);
        data.m_128379_(STRENGTH_SEAL, false);
        data.m_128379_(CREATION, false);
        data.m_128379_(PERFECT_CREATION, false);
        data.m_128473_(MYSTICAL_PALM_TARGET);
        data.m_128405_(GATE, 0);
        data.m_128473_(GATE_ACTIVE_UNTIL);
        data.m_128473_(GATE_PEAK_STAGE);
        data.m_128473_(GATE_EXHAUSTION_UNTIL);
        data.m_128473_(GATE_EXHAUSTION_AMOUNT);
        data.m_128356_(NIGHT_GUY_ACTIVE_UNTIL, 0L);
        applyGateAttributes(player, 0);
        AttributeInstance speed = player.m_21051_(Attributes.f_22279_);
        if (speed != null) speed.m_22120_(GATE_EXHAUSTION_SPEED_ID);
        HURRICANES.remove(player.m_20148_());
    }

    /**
     * Charges the jutsu's chakra cost first and runs the action only if that succeeds, then plays
     * the cast sound.
     */
    private static boolean consumeAndRun(ServerPlayer player, JutsuType type, Runnable action) {
        if (!consume(player, type.chakraCost())) return false;
        action.run();
        playCast(player);
        return true;
    }

    /**
     * Targets the entity in view within 5 blocks, or the caster when there is none. The chakra
     * cost is taken before anything changes.
     */
    private static boolean delicateExtraction(ServerPlayer player, JutsuType type) {
        LivingEntity target = targetOrSelf(player, 5.0D);
        if (!consume(player, type.chakraCost())) return false;
        // List.copyOf takes a snapshot, so removing effects inside the loop does not change the
        // collection being iterated.
        for (MobEffectInstance effect : List.copyOf(target.m_21220_())) {
            if (effect.m_19544_().m_19483_() == MobEffectCategory.HARMFUL) target.m_21195_(effect.m_19544_());
        }
        CompoundTag persistent = target.getPersistentData();
        // Also ends this file's own medical debuffs: the timers are removed and the modifiers
        // taken off at once, so tickLiving has nothing left to expire.
        persistent.m_128473_(MEDICAL_SLOW_UNTIL);
        persistent.m_128473_(MEDICAL_WEAK_UNTIL);
        AttributeInstance speed = target.m_21051_(Attributes.f_22279_);
        AttributeInstance attack = target.m_21051_(Attributes.f_22281_);
        if (speed != null) speed.m_22120_(MEDICAL_SLOW_ID);
        if (attack != null) attack.m_22120_(MEDICAL_WEAK_ID);
        medicalParticles(player, target);
        playCast(player);
        return true;
    }

    /**
     * Per-tick form of the same cleanse, used by the Delicate Extraction toggle on the caster. It
     * charges no chakra itself.
     */
    private static void cleanseHarmfulEffects(LivingEntity target) {
        for (MobEffectInstance effect : List.copyOf(target.m_21220_())) {
            if (effect.m_19544_().m_19483_() == MobEffectCategory.HARMFUL) target.m_21195_(effect.m_19544_());
        }
        CompoundTag persistent = target.getPersistentData();
        persistent.m_128473_(MEDICAL_SLOW_UNTIL);
        persistent.m_128473_(MEDICAL_WEAK_UNTIL);
        AttributeInstance speed = target.m_21051_(Attributes.f_22279_);
        AttributeInstance attack = target.m_21051_(Attributes.f_22281_);
        if (speed != null) speed.m_22120_(MEDICAL_SLOW_ID);
        if (attack != null) attack.m_22120_(MEDICAL_WEAK_ID);
    }

    /**
     * Works as a toggle. Turning it off is free and needs no target. Turning it on needs another
     * player within 3 blocks, and the chakra cost is charged only after the target is confirmed.
     */
    private static boolean mysticalPalm(ServerPlayer player, JutsuType type) {
        CompoundTag data = data(player);
        if (data.m_128403_(MYSTICAL_PALM_TARGET)) {
            data.m_128473_(MYSTICAL_PALM_TARGET);
            player.m_5661_(ModText.text("message.jutsu_toggle_off", type.displayComponent()), true);
            return true;
        }
        LivingEntity found = findTarget(player, 3.0D);
        // The squared distance of 9 matches the 3-block reach, and only players can be palm
        // targets.
        if (!(found instanceof ServerPlayer target) || player.m_20280_(target) > 9.0D) {
            player.m_5661_(ModText.text("message.mystical_palm.player_target_required"), true);
            return false;
        }
        if (!consume(player, type.chakraCost())) return false;
        data.m_128362_(MYSTICAL_PALM_TARGET, target.m_20148_());
        player.m_5661_(ModText.text("message.jutsu_toggle_on", type.displayComponent()), true);
        medicalParticles(player, target);
        playCast(player);
        return true;
    }

    /**
     * Runs once every 20 ticks. The target is looked up again by UUID each time, and the channel
     * ends if that player has logged out, died, changed level or moved beyond 3 blocks.
     */
    private static void tickMysticalPalm(ServerPlayer player, long tick) {
        CompoundTag data = data(player);
        if (!data.m_128403_(MYSTICAL_PALM_TARGET) || tick % 20L != 0L) return;
        ServerPlayer target = player.f_8924_.m_6846_().m_11259_(data.m_128342_(MYSTICAL_PALM_TARGET));
        if (target == null || !target.m_6084_() || target.m_9236_() != player.m_9236_() || player.m_20280_(target) > 9.0D) {
            data.m_128473_(MYSTICAL_PALM_TARGET);
            player.m_5661_(ModText.text("message.mystical_palm.channel_ended"), true);
            return;
        }
        // At full health the pulse is skipped and no chakra is charged, but the channel stays
        // open.
        if (target.m_21223_() >= target.m_21233_()) return;
        if (!PlayerSkillData.consumeChakra(player, 5)) {
            data.m_128473_(MYSTICAL_PALM_TARGET);
            player.m_5661_(ModText.text("message.jutsu_deactivated_no_chakra"), true);
            return;
        }
        // Each pulse costs 5 chakra and heals 5% of the target's max health, so a 20-health target
        // gets 1 point per second.
        target.m_5634_(target.m_21233_() * 0.05F);
        medicalParticles(player, target);
    }

    /**
     * Looks for the target before charging chakra, so a miss costs nothing. The damage is dealt as
     * scripted damage and followed by the timed debuff.
     */
    private static boolean attackMedical(ServerPlayer player, JutsuType type, double range, float damage, int duration, double slowAmount, boolean weaken) {
        LivingEntity target = findTarget(player, range);
        if (target == null) return noTarget(player);
        if (!consume(player, type.chakraCost())) return false;
        dealScriptedDamage(player, target, damage);
        applyMedicalDebuff(target, duration, slowAmount, weaken);
        medicalParticles(player, target);
        return true;
    }

    /**
     * Only switching on is charged, and a failed charge leaves the flag off. Switching off is free
     * and always succeeds.
     */
    private static boolean toggle(ServerPlayer player, JutsuType type, String key) {
        CompoundTag data = data(player);
        boolean enabling = !data.m_128471_(key);
        if (enabling && !consume(player, type.chakraCost())) return false;
        data.m_128379_(key, enabling);
        player.m_5661_(ModText.text(enabling ? "message.jutsu_toggle_on" : "message.jutsu_toggle_off", type.displayComponent()), true);
        playCast(player);
        return true;
    }

    /**
     * Charges nothing up front. For Nourishment and Delicate Extraction the per-second drain in
     * tick is the only cost, and Strong Fist has no drain at all.
     */
    private static boolean toggleWithoutChakra(ServerPlayer player, JutsuType type, String key) {
        CompoundTag data = data(player);
        boolean enabling = !data.m_128471_(key);
        data.m_128379_(key, enabling);
        player.m_5661_(ModText.text(enabling ? "message.jutsu_toggle_on" : "message.jutsu_toggle_off", type.displayComponent()), true);
        playCast(player);
        return true;
    }

    /**
     * After a successful switch-on, turns off the other healing mode of the Creation and Perfect
     * Creation pair.
     */
    private static boolean exclusiveHealingToggle(ServerPlayer player, JutsuType type, String key) {
        boolean result = toggle(player, type, key);
        if (result && data(player).m_128471_(key)) data(player).m_128379_(key.equals(CREATION) ? PERFECT_CREATION : CREATION, false);
        return result;
    }

    /**
     * Switching on or off is refused while Creation Rebirth is off, which keeps Perfect Creation
     * from running on its own.
     */
    private static boolean perfectCreationRebirth(ServerPlayer player, JutsuType type) {
        CompoundTag data = data(player);
        if (!data.m_128471_(CREATION)) {
            player.m_5661_(ModText.text("message.medical.creation_rebirth_required"), true);
            return false;
        }
        boolean enabling = !data.m_128471_(PERFECT_CREATION);
        if (enabling && !consume(player, type.chakraCost())) return false;
        data.m_128379_(PERFECT_CREATION, enabling);
        player.m_5661_(ModText.text(enabling ? "message.jutsu_toggle_on" : "message.jutsu_toggle_off", type.displayComponent()), true);
        playCast(player);
        return true;
    }

    private static boolean creationRebirth(ServerPlayer player, JutsuType type) {
        CompoundTag data = data(player);
        boolean enabling = !data.m_128471_(CREATION);
        if (enabling && !consume(player, type.chakraCost())) return false;
        data.m_128379_(CREATION, enabling);
        // Switching Creation off also clears Perfect Creation, since tick would otherwise switch
        // it off a tick later.
        if (!enabling) data.m_128379_(PERFECT_CREATION, false);
        player.m_5661_(ModText.text(enabling ? "message.jutsu_toggle_on" : "message.jutsu_toggle_off", type.displayComponent()), true);
        playCast(player);
        return true;
    }

    /**
     * Only the sign of direction matters, and the result is clamped to 0..unlocked. With current
     * 2, unlocked 3 and direction +5, next is 3. From 3 the same call clamps back to 3, equals
     * current, and shows the maximum message. closeAll jumps straight to 0.
     */
    public static boolean changeGate(ServerPlayer player, int direction, boolean closeAll) {
        if (!PlayerShinobiData.hasClan(player, ShinobiClan.LEE)) {
            player.m_5661_(ModText.text("message.clan_required", ShinobiClan.LEE.displayComponent()), true);
            return false;
        }
        int unlocked = PlayerJutsuUnlockData.getUnlockedEightGatesStage(player);
        if (unlocked <= 0) {
            player.m_5661_(ModText.text("message.eight_gates.locked"), true);
            return false;
        }
        CompoundTag data = data(player);
        int current = gate(player);
        int next = closeAll ? 0 : Mth.m_14045_(current + Integer.signum(direction), 0, unlocked);
        if (next == current) {
            player.m_5661_(ModText.text(direction > 0 ? "message.eight_gates.maximum_unlocked" : "message.eight_gates.already_closed", unlocked), true);
            return false;
        }
        long now = player.m_9236_().m_46467_();
        // Opening from closed starts a fresh session timer. Raising a gate mid-session only raises
        // the stored peak, and lowering leaves it alone, so consequences follow the highest gate
        // reached.
        if (current == 0 && next > 0) {
            data.m_128356_(GATE_ACTIVE_UNTIL, now + GATE_MAX_DURATION_TICKS);
            data.m_128405_(GATE_PEAK_STAGE, next);
        } else if (next > 0) {
            data.m_128405_(GATE_PEAK_STAGE, Math.max(data.m_128451_(GATE_PEAK_STAGE), next));
        }
        // Closing goes through finishGateSession, which syncs clients and applies the peak-stage
        // consequences right away.
        if (next == 0) {
            finishGateSession(player, false);
            player.m_5661_(ModText.text("message.eight_gates.closed"), true);
            playCast(player);
            return true;
        }
        data.m_128405_(GATE, next);
        applyGateAttributes(player, next);
        syncGate(player);
        if (next > current) {
            // Opening gate 4 or higher hurts the caster by next - 3, at least 1: gate 4 costs 1
            // and gate 8 costs 5. Lowering a gate costs nothing.
            if (next >= 4) player.m_6469_(player.m_269291_().m_269425_(), Math.max(1.0F, next - 3.0F));
            // Gate 8 uses a different particle. The count is 40 + 10 per stage, so gate 8 gives
            // 120.
            legacyBurst(player, next == 8 ? ParticleTypes.f_123771_ : ParticleTypes.f_123797_, 40 + next * 10);
            gateWhiteBurst(player, next);
        }
        player.m_213846_(ModText.text("message.eight_gates.opened", next));
        playCast(player);
        return true;
    }

    public static int gateStage(ServerPlayer player) {
        return gate(player);
    }

    /**
     * Adds 10% per stage up to gate 6, then jumps to 2x at gate 7 and 3x at gate 8. A closed gate
     * returns 1.
     */
    public static float gateDamageMultiplier(ServerPlayer player) {
        return switch (gate(player)) {
            case 1 -> 1.10F;
            case 2 -> 1.20F;
            case 3 -> 1.30F;
            case 4 -> 1.40F;
            case 5 -> 1.50F;
            case 6 -> 1.60F;
            case 7 -> 2.00F;
            case 8 -> 3.00F;
            default -> 1.00F;
        };
    }

    /**
     * The bonuses multiply, so Strong Fist and the Strength Seal together give 1.15 * 1.30 =
     * 1.495.
     */
    public static float outgoingDamageMultiplier(ServerPlayer player) {
        float multiplier = 1.0F;
        CompoundTag data = data(player);
        if (data.m_128471_(STRONG_FIST)) multiplier *= 1.15F;
        if (data.m_128471_(STRENGTH_SEAL)) multiplier *= 1.30F;
        return multiplier;
    }

    /**
     * From gate 5 on, incoming damage is cut by 20%.
     */
    public static float incomingDamageMultiplier(ServerPlayer player) {
        return gate(player) >= 5 ? 0.80F : 1.0F;
    }

    public static float gateMiningSpeedMultiplier(ServerPlayer player) {
        int stage = gate(player);
        // Adds 10% per open stage, so gate 8 gives 1.8.
        return stage <= 0 ? 1.0F : 1.0F + (stage * 0.10F);
    }

    public static double gateJumpMultiplier(ServerPlayer player) {
        int stage = gate(player);
        // Jump only scales from gate 3, by 8% per stage above 2. Gate 8 gives 1 + 6 * 0.08 = 1.48.
        return stage < 3 ? 1.0D : 1.0D + ((stage - 2) * 0.08D);
    }

    public static void syncGate(ServerPlayer player) {
        // Sends the player's UUID and clamped stage to the player and to every client tracking
        // them.
        ModNetworking.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player), new ClientboundEightGatesPacket(player.m_20148_(), gate(player)));
    }

    /**
     * Sends one player's stage to a single viewer. Targets that are not players are ignored.
     */
    public static void syncGateTo(ServerPlayer viewer, Entity target) {
        if (target instanceof ServerPlayer player) {
            ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> viewer), new ClientboundEightGatesPacket(player.m_20148_(), gate(player)));
        }
    }

    /**
     * Picks the target along the player's view, deals the damage, then knocks the target directly
     * away from the player.
     */
    private static boolean targetedTaijutsu(ServerPlayer player, JutsuType type, double range, float damage, double knockback) {
        LivingEntity target = findTarget(player, range);
        if (target == null) return noTarget(player);
        dealScriptedDamage(player, target, damage);
        Vec3 away = target.m_20182_().m_82546_(player.m_20182_()).m_82541_();
        // The knockback call takes the opposite of the push direction, hence the negated
        // components of the away vector.
        target.m_147240_(knockback, -away.f_82479_, -away.f_82481_);
        combatParticles(player, target.m_20182_(), 22);
        return true;
    }

    /**
     * Every living non-allied entity in the swept box gets hit, not just the first. The box is the
     * player's bounding box stretched by range along the view and grown by 1.2, so the dash
     * strikes before the caster moves.
     */
    private static boolean dashAttack(ServerPlayer player, JutsuType type, double range, float damage, double velocity) {
        Vec3 look = player.m_20154_().m_82541_();
        Vec3 end = player.m_20182_().m_82549_(look.m_82490_(range));
        AABB sweep = player.m_20191_().m_82369_(look.m_82490_(range)).m_82400_(1.2D);
        List<LivingEntity> targets = player.m_284548_().m_6443_(LivingEntity.class, sweep, candidate -> candidate != player && candidate.m_6084_() && !player.m_7307_(candidate));
        for (LivingEntity target : targets) {
            dealScriptedDamage(player, target, damage);
            target.m_147240_(Math.max(0.6D, velocity), -look.f_82479_, -look.f_82481_);
            // Only Night Phoenix sets hit targets on fire, for 5 seconds.
            if (type == JutsuType.LEE_NIGHT_PHOENIX) target.m_20254_(5);
        }
        // The upward speed is at least 0.12, so the dash lifts off even when aimed downward.
        // Setting the flag on the next line makes the new velocity reach the client.
        player.m_20334_(look.f_82479_ * velocity, Math.max(0.12D, look.f_82480_ * velocity), look.f_82481_ * velocity);
        player.f_19864_ = true;
        combatParticles(player, end, 30);
        return true;
    }

    /**
     * Needs gate 8 and no Night Guy already running. It sets a 60-second timer and spawns the
     * companion entity.
     */
    private static boolean activateNightGuy(ServerPlayer player) {
        if (gate(player) < 8) return gateRequired(player, 8);
        if (isNightGuyActive(player)) {
            player.m_5661_(ModText.text("message.night_guy.already_active"), true);
            return false;
        }
        data(player).m_128356_(NIGHT_GUY_ACTIVE_UNTIL, player.m_9236_().m_46467_() + NIGHT_GUY_DURATION_TICKS);
        player.m_284548_().m_7967_(new NightGuyEntity(player.m_9236_(), player));
        legacyBurst(player, ParticleTypes.f_123771_, 400);
        player.m_5661_(ModText.text("message.night_guy.activated"), true);
        playCast(player);
        return true;
    }

    /**
     * Only usable while Night Guy is running. It is an 18-block dash for 400 plus the taijutsu
     * bonus, at velocity 8.
     */
    private static boolean nightGuyCrimsonDragonAssault(ServerPlayer player, JutsuType type) {
        if (!isNightGuyActive(player)) {
            player.m_5661_(ModText.text("message.night_guy.required"), true);
            return false;
        }
        return dashAttack(player, type, 18.0D, 400.0F + taijutsu(player), 8.0D);
    }

    public static boolean isNightGuyActive(ServerPlayer player) {
        // A stored 0 or a past tick means Night Guy is inactive.
        return data(player).m_128454_(NIGHT_GUY_ACTIVE_UNTIL) > player.m_9236_().m_46467_();
    }

    /**
     * A stored value of 0 or less means idle, and nothing is shown. Every other tick shows the
     * countdown, rounded up: 21 remaining ticks is 1.05 seconds and shows 2.
     */
    private static void tickNightGuy(ServerPlayer player, long now) {
        long activeUntil = data(player).m_128454_(NIGHT_GUY_ACTIVE_UNTIL);
        if (activeUntil <= 0L) return;
        long remaining = activeUntil - now;
        if (remaining <= 0L) {
            player.m_5661_(ModText.text("message.night_guy.time_expired"), true);
            // Raising the peak to at least 8 before closing forces the gate-8 consequences when
            // Night Guy runs out. finishGateSession then resets the timer to 0, which stops this
            // branch from running again.
            data(player).m_128405_(GATE_PEAK_STAGE, Math.max(8, data(player).m_128451_(GATE_PEAK_STAGE)));
            finishGateSession(player, false);
            return;
        }
        int seconds = Mth.m_14165_(remaining / 20.0D);
        player.m_5661_(ModText.text("message.night_guy.remaining", seconds), true);
    }

    /**
     * Dashes from eye to eye toward the target at 1.7 speed. The upward part is the aim's vertical
     * part * 1.7 + 0.25, at least 0.42, so a level aim jumps at 0.42. The hit lands at once, not
     * on contact.
     */
    private static boolean dynamicEntry(ServerPlayer player) {
        LivingEntity target = findTarget(player, 6.0D);
        if (target == null) return noTarget(player);
        Vec3 direction = target.m_146892_().m_82546_(player.m_146892_()).m_82541_();
        player.m_20334_(direction.f_82479_ * 1.7D, Math.max(0.42D, direction.f_82480_ * 1.7D + 0.25D), direction.f_82481_ * 1.7D);
        player.f_19864_ = true;
        player.m_21011_(InteractionHand.MAIN_HAND, true);
        dealScriptedDamage(player, target, 8.0F + taijutsu(player));
        target.m_147240_(1.7D, -direction.f_82479_, -direction.f_82481_);
        ServerLevel level = player.m_284548_();
        level.m_8767_(ParticleTypes.f_123796_, player.m_20185_(), player.m_20186_() + 0.4D, player.m_20189_(), 28, 0.25D, 0.18D, 0.25D, 0.08D);
        level.m_8767_(ParticleTypes.f_123766_, target.m_20185_(), target.m_20186_() + 1.0D, target.m_20189_(), 4, 0.35D, 0.45D, 0.35D, 0.0D);
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_12314_, SoundSource.PLAYERS, 1.0F, 0.75F);
        return true;
    }

    /**
     * Lunges at 2.2 speed toward a target within 8 blocks, with an upward part of at least 0.2,
     * then deals 15 plus the taijutsu bonus and sets the target on fire for 5 seconds.
     */
    private static boolean nightPhoenix(ServerPlayer player) {
        LivingEntity target = findTarget(player, 8.0D);
        if (target == null) return noTarget(player);
        Vec3 start = player.m_20182_();
        Vec3 direction = target.m_20182_().m_82546_(start).m_82541_();
        player.m_20334_(direction.f_82479_ * 2.2D, Math.max(0.2D, direction.f_82480_ * 2.2D), direction.f_82481_ * 2.2D);
        player.f_19864_ = true;
        player.m_21011_(InteractionHand.MAIN_HAND, true);
        dealScriptedDamage(player, target, 15.0F + taijutsu(player));
        target.m_20254_(5);
        ServerLevel level = player.m_284548_();
        // 13 trail points spaced 0.5 apart cover 6 blocks from the start, switching particle type
        // on every other point.
        for (int i = 0; i <= 12; i++) {
            Vec3 point = start.m_82549_(direction.m_82490_(i * 0.5D));
            level.m_8767_(i % 2 == 0 ? ParticleTypes.f_123744_ : ParticleTypes.f_123745_, point.f_82479_, point.f_82480_ + 0.8D, point.f_82481_, 3, 0.18D, 0.22D, 0.18D, 0.02D);
        }
        level.m_8767_(ParticleTypes.f_123756_, target.m_20185_(), target.m_20186_() + 0.8D, target.m_20189_(), 18, 0.45D, 0.65D, 0.45D, 0.05D);
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_11874_, SoundSource.PLAYERS, 1.2F, 0.65F);
        return true;
    }

    /**
     * Refused while the caster already has a session. The target must be within 1 block, checked
     * as a squared distance of 1 or less, and the nearest such entity is chosen. No damage happens
     * here; the session starts with nextHitTick set to now, so the first hit lands on the next
     * tickHurricane.
     */
    private static boolean leafHurricane(ServerPlayer player) {
        if (HURRICANES.containsKey(player.m_20148_())) return false;
        LivingEntity target = player.m_284548_().m_6443_(LivingEntity.class, player.m_20191_().m_82400_(1.0D), entity -> entity != player && entity.m_6084_() && !player.m_7307_(entity) && player.m_20280_(entity) <= 1.0D).stream().min(Comparator.comparingDouble(player::m_20280_)).orElse(null);
        if (target == null) return noTarget(player);
        // The two anchors sit 0.55 on either side of the midpoint on the horizontal line between
        // caster and target, 1.1 apart. If the two are almost on top of each other, the reversed
        // view direction supplies that line.
        Vec3 center = player.m_20182_().m_82549_(target.m_20182_()).m_82490_(0.5D);
        Vec3 offset = player.m_20182_().m_82546_(target.m_20182_());
        if (offset.m_165925_() < 0.01D) offset = player.m_20154_().m_82490_(-0.55D);
        offset = new Vec3(offset.f_82479_, 0.0D, offset.f_82481_).m_82541_().m_82490_(0.55D);
        // The pair climbs along the flattened view direction. Looking straight up or down leaves
        // almost nothing horizontal, so +Z is used instead.
        Vec3 travelDirection = player.m_20154_().m_82542_(1.0D, 0.0D, 1.0D);
        if (travelDirection.m_165925_() < 0.01D) travelDirection = new Vec3(0.0D, 0.0D, 1.0D);
        travelDirection = travelDirection.m_82541_();
        HURRICANES.put(player.m_20148_(), new HurricaneSession(target.m_20148_(), center.m_82549_(offset), center.m_82546_(offset), travelDirection, 0, player.m_9236_().m_46467_()));
        return true;
    }

    /**
     * Every tick both bodies are pinned to their anchors plus step blocks forward and step blocks
     * up, where step is hits + 1. After 2 hits, step is 3, so each is held 3 blocks ahead and 3
     * up. The session ends early if the target is gone or dead, or the caster has been removed.
     */
    private static void tickHurricane(ServerPlayer player) {
        HurricaneSession session = HURRICANES.get(player.m_20148_());
        if (session == null) return;
        Entity found = player.m_284548_().m_8791_(session.targetId());
        if (!(found instanceof LivingEntity target) || !target.m_6084_() || player.m_213877_()) {
            HURRICANES.remove(player.m_20148_());
            return;
        }
        int hit = session.hits();
        double step = hit + 1.0D;
        Vec3 stageShift = session.travelDirection().m_82490_(step).m_82520_(0.0D, step, 0.0D);
        lockAt(player, session.playerAnchor().m_82549_(stageShift));
        lockAt(target, session.targetAnchor().m_82549_(stageShift));
        long now = player.m_9236_().m_46467_();
        if (now < session.nextHitTick()) return;
        float totalDamage = 9.0F + taijutsu(player);
        player.m_21011_(InteractionHand.MAIN_HAND, true);
        // Clears the target's hurt-invulnerability counter so a hit 16 ticks after the last one is
        // not ignored.
        target.f_19802_ = 0;
        // Each of the 6 hits deals one sixth of 9 plus the taijutsu bonus, at least 1.5. A bonus
        // of 9 gives 18 / 6 = 3 per hit.
        dealScriptedMagicDamage(player, target, Math.max(1.5F, totalDamage / 6.0F));
        player.m_284548_().m_8767_(ParticleTypes.f_123766_, target.m_20185_(), target.m_20186_() + 0.8D, target.m_20189_(), 6, 0.35D, 0.35D, 0.35D, 0.0D);
        player.m_284548_().m_8767_(ParticleTypes.f_123797_, target.m_20185_(), target.m_20186_() + 0.8D, target.m_20189_(), 16, 0.4D, 0.5D, 0.4D, 0.12D);
        // The pitch rises by 0.08 with each hit.
        player.m_284548_().m_5594_(null, target.m_20183_(), SoundEvents.f_12316_, SoundSource.PLAYERS, 1.0F, 0.85F + hit * 0.08F);
        hit++;
        // On the sixth hit the target is tossed upward and the session is dropped. Otherwise a new
        // record replaces the old one, since records are immutable, with the next hit 16 ticks
        // later.
        if (hit >= 6) {
            target.m_20334_(0.0D, 0.48D, 0.0D);
            target.f_19864_ = true;
            HURRICANES.remove(player.m_20148_());
        } else {
            HURRICANES.put(player.m_20148_(), new HurricaneSession(session.targetId(), session.playerAnchor(), session.targetAnchor(), session.travelDirection(), hit, now + 16L));
        }
    }

    /**
     * Players are moved with a teleport call and other entities with a position-and-rotation set
     * that keeps their facing. Velocity is zeroed and flagged for sending, and fall distance is
     * reset so the climb does not build up fall damage.
     */
    private static void lockAt(LivingEntity entity, Vec3 position) {
        if (entity instanceof ServerPlayer player) {
            player.m_6021_(position.f_82479_, position.f_82480_, position.f_82481_);
        } else {
            entity.m_7678_(position.f_82479_, position.f_82480_, position.f_82481_, entity.m_146908_(), entity.m_146909_());
        }
        entity.m_20256_(Vec3.f_82478_);
        entity.f_19864_ = true;
        entity.f_19789_ = 0.0F;
    }

    /**
     * Checks the gate, then the target, then deals damage and knockback away from the caster. It
     * returns false without effect if either check fails.
     */
    private static boolean gateAttack(ServerPlayer player, JutsuType type, int requiredGate, double range, float damage, double knockback) {
        if (gate(player) < requiredGate) return gateRequired(player, requiredGate);
        LivingEntity target = findTarget(player, range);
        if (target == null) return noTarget(player);
        dealScriptedDamage(player, target, damage);
        Vec3 direction = target.m_20182_().m_82546_(player.m_20182_()).m_82541_();
        target.m_147240_(knockback, -direction.f_82479_, -direction.f_82481_);
        combatParticles(player, target.m_20182_(), 60);
        return true;
    }

    /**
     * Hits every living non-allied entity in a cube of the given half-size around the caster. The
     * cube is not a sphere, so corners reach farther than radius.
     */
    private static boolean gateAreaAttack(ServerPlayer player, JutsuType type, int requiredGate, double radius, float damage) {
        if (gate(player) < requiredGate) return gateRequired(player, requiredGate);
        for (LivingEntity target : player.m_284548_().m_6443_(LivingEntity.class, player.m_20191_().m_82400_(radius), candidate -> candidate != player && candidate.m_6084_() && !player.m_7307_(candidate))) {
            dealScriptedDamage(player, target, damage);
            Vec3 direction = target.m_20182_().m_82546_(player.m_20182_()).m_82541_();
            target.m_147240_(3.0D, -direction.f_82479_, -direction.f_82481_);
        }
        combatParticles(player, player.m_20182_(), 80);
        return true;
    }

    /**
     * Launches the target straight up with no sideways push and holds it for 100 ticks. It
     * fatigues the caster for 100 ticks at -38% movement and -0.65 attack speed.
     */
    private static boolean lotusAttack(ServerPlayer player, JutsuType type, int requiredGate, double range, float damage, double knockback, int effect, int duration) {
        if (gate(player) < requiredGate) return gateRequired(player, requiredGate);
        LivingEntity target = findTarget(player, range);
        if (target == null) return noTarget(player);
        dealScriptedDamage(player, target, damage);
        target.m_20334_(0.0D, knockback * 0.65D, 0.0D);
        target.f_19864_ = true;
        applyLotusRestraint(target, 100);
        applyLotusFatigue(player, 100, FRONT_LOTUS_FATIGUE_UNTIL, -0.38D, -0.65D);
        RosterJutsuFxEntity.spawnAttached(player.m_284548_(), effect, target, (byte) 0, duration);
        combatParticles(player, target.m_20182_(), 60);
        return true;
    }

    /**
     * Needs gate 3 and no active cooldown. Targets are every living non-allied entity within 2
     * blocks, checked as a squared distance of 4 or less.
     */
    private static boolean reverseLotus(ServerPlayer player, JutsuType type) {
        if (gate(player) < 3) return gateRequired(player, 3);
        CompoundTag data = data(player);
        long now = player.m_9236_().m_46467_();
        if (data.m_128454_(REVERSE_LOTUS_COOLDOWN_UNTIL) > now) {
            player.m_5661_(ModText.text("message.reverse_lotus.recovering"), true);
            return false;
        }
        List<LivingEntity> targets = player.m_284548_().m_6443_(LivingEntity.class, player.m_20191_().m_82400_(2.0D), candidate -> candidate != player && candidate.m_6084_() && !player.m_7307_(candidate) && player.m_20280_(candidate) <= 4.0D);
        if (targets.isEmpty()) return noTarget(player);
        // The cooldown of 50 * 50 = 2,500 ticks (125 seconds) and the caster's fatigue are applied
        // once, only after at least one target is found.
        data.m_128356_(REVERSE_LOTUS_COOLDOWN_UNTIL, now + 50L * 50L);
        applyLotusFatigue(player, 200, REVERSE_LOTUS_FATIGUE_UNTIL, -0.58D, -0.90D);
        for (LivingEntity target : targets) {
            dealScriptedDamage(player, target, 30.0F + taijutsu(player));
            Vec3 away = target.m_20182_().m_82546_(player.m_20182_()).m_82541_();
            // Each target is thrown 1.1 away horizontally and 1.4 up, then held for 120 ticks.
            target.m_20334_(away.f_82479_ * 1.1D, 1.4D, away.f_82481_ * 1.1D);
            target.f_19864_ = true;
            applyLotusRestraint(target, 120);
            RosterJutsuFxEntity.spawnAttached(player.m_284548_(), 5, target, (byte) 0, 52);
        }
        combatParticles(player, player.m_20182_(), 80);
        return true;
    }

    private static boolean eveningElephant(ServerPlayer player, JutsuType type) {
        // The explosion follows only when the gate-6 strike hits. It is placed 12 blocks along the
        // view, wherever the target actually was. ExplosionInteraction.NONE leaves blocks intact.
        if (!gateAttack(player, type, 6, 18.0D, 20.0F + taijutsu(player), 10.0D)) return false;
        Vec3 impact = player.m_20182_().m_82549_(player.m_20154_().m_82541_().m_82490_(12.0D));
        player.m_284548_().m_254849_(player, impact.f_82479_, impact.f_82480_, impact.f_82481_, 4.0F, Level.ExplosionInteraction.NONE);
        return true;
    }

    /**
     * Needs gate 5. The spawned entity carries the attack itself; this method only spawns it and
     * plays the sound.
     */
    private static boolean daytimeTiger(ServerPlayer player) {
        if (gate(player) < 5) return gateRequired(player, 5);
        player.m_284548_().m_7967_(new DaytimeTigerEntity(player.m_9236_(), player));
        playCast(player);
        return true;
    }

    /**
     * Needs gate 7 and otherwise works the same way as Daytime Tiger.
     */
    private static boolean leafDragonGod(ServerPlayer player) {
        if (gate(player) < 7) return gateRequired(player, 7);
        player.m_284548_().m_7967_(new LeafDragonGodEntity(player.m_9236_(), player));
        playCast(player);
        return true;
    }

    /**
     * An open gate with no timer, such as a stage set without changeGate, gets a fresh timer and a
     * peak equal to the current stage. An expired timer ends the session with the timed-out sound.
     */
    private static void tickGateSession(ServerPlayer player, long now) {
        CompoundTag data = data(player);
        int stage = gate(player);
        if (stage <= 0) return;
        if (!data.m_128441_(GATE_ACTIVE_UNTIL)) {
            data.m_128356_(GATE_ACTIVE_UNTIL, now + GATE_MAX_DURATION_TICKS);
            data.m_128405_(GATE_PEAK_STAGE, stage);
        } else if (data.m_128454_(GATE_ACTIVE_UNTIL) <= now) {
            player.m_5661_(ModText.text("message.eight_gates.time_expired"), true);
            finishGateSession(player, true);
        }
    }

    /**
     * The peak is the larger of the current and the stored stage, so a session without a stored
     * peak still counts the stage it is at. The stage is reset and clients are synced before
     * consequences apply, because those consequences may kill the player.
     */
    private static void finishGateSession(ServerPlayer player, boolean timedOut) {
        CompoundTag data = data(player);
        int peakStage = Math.max(gate(player), data.m_128451_(GATE_PEAK_STAGE));
        data.m_128405_(GATE, 0);
        data.m_128473_(GATE_ACTIVE_UNTIL);
        data.m_128473_(GATE_PEAK_STAGE);
        if (peakStage >= 8) data.m_128356_(NIGHT_GUY_ACTIVE_UNTIL, 0L);
        applyGateAttributes(player, 0);
        syncGate(player);
        applyGateConsequences(player, peakStage);
        if (timedOut) playCast(player);
    }

    /**
     * Peak 4 or below costs nothing. Peak 5 or 6 leaves 80% of current health and a 30-second 20%
     * slow. Peak 7 leaves 30% and a 60-second 70% slow. The 0.01 floor means these two cuts cannot
     * kill: 20 health at peak 6 becomes 16.
     */
    private static void applyGateConsequences(ServerPlayer player, int peakStage) {
        if (peakStage <= 4) return;
        if (peakStage <= 6) {
            player.m_21153_(Math.max(0.01F, player.m_21223_() * 0.80F));
            applyGateExhaustion(player, 20 * 30, 0.20D);
            return;
        }
        if (peakStage == 7) {
            player.m_21153_(Math.max(0.01F, player.m_21223_() * 0.30F));
            applyGateExhaustion(player, 20 * 60, 0.70D);
            return;
        }
        // Peak 8 gives a full 120-second stop and then Float.MAX_VALUE damage, unless Perfect
        // Creation pays to prevent it.
        applyGateExhaustion(player, 20 * 120, 1.00D);
        if (!tryPerfectCreationRescue(player)) {
            player.m_6469_(player.m_269291_().m_269341_(), Float.MAX_VALUE);
        }
    }

    /**
     * Needs Perfect Creation on and at least half of max chakra, rounded up; max 1,000 costs 500.
     * Health is then set to 5% of max with a floor of 1, so 20 max health gives 1.
     */
    private static boolean tryPerfectCreationRescue(ServerPlayer player) {
        if (!data(player).m_128471_(PERFECT_CREATION)) return false;
        int rescueCost = Mth.m_14165_(PlayerSkillData.getMaxChakra(player) * 0.50D);
        if (PlayerSkillData.getChakra(player) < rescueCost) return false;
        PlayerSkillData.drainChakra(player, rescueCost);
        player.m_21153_(Math.max(1.0F, player.m_21233_() * 0.05F));
        player.m_5661_(ModText.text("message.perfect_creation.prevented_gate_death", rescueCost), true);
        return true;
    }

    /**
     * Stores the end tick and amount so tickGateExhaustion can re-apply or clear the slow. With
     * MULTIPLY_TOTAL, -amount scales speed by 1 - amount, so 1.0 means zero movement speed.
     */
    private static void applyGateExhaustion(ServerPlayer player, int duration, double amount) {
        CompoundTag data = data(player);
        data.m_128356_(GATE_EXHAUSTION_UNTIL, player.m_9236_().m_46467_() + duration);
        data.m_128347_(GATE_EXHAUSTION_AMOUNT, amount);
        setModifier(player.m_21051_(Attributes.f_22279_), GATE_EXHAUSTION_SPEED_ID, "Eight Gates exhaustion", -amount, AttributeModifier.Operation.MULTIPLY_TOTAL);
    }

    /**
     * The slow is removed, along with its keys, when the player is dead, no timer exists or it has
     * expired. Otherwise the stored amount, clamped to 0..1, is re-applied every tick.
     */
    private static void tickGateExhaustion(ServerPlayer player, long now) {
        CompoundTag data = data(player);
        AttributeInstance speed = player.m_21051_(Attributes.f_22279_);
        if (!player.m_6084_() || !data.m_128441_(GATE_EXHAUSTION_UNTIL) || data.m_128454_(GATE_EXHAUSTION_UNTIL) <= now) {
            if (speed != null) speed.m_22120_(GATE_EXHAUSTION_SPEED_ID);
            data.m_128473_(GATE_EXHAUSTION_UNTIL);
            data.m_128473_(GATE_EXHAUSTION_AMOUNT);
            return;
        }
        double amount = Mth.m_14008_(data.m_128459_(GATE_EXHAUSTION_AMOUNT), 0.0D, 1.0D);
        setModifier(speed, GATE_EXHAUSTION_SPEED_ID, "Eight Gates exhaustion", -amount, AttributeModifier.Operation.MULTIPLY_TOTAL);
        // At full exhaustion horizontal motion is also cleared each tick while vertical motion is
        // kept, so the player can still fall.
        if (amount >= 1.0D) {
            Vec3 motion = player.m_20184_();
            player.m_20334_(0.0D, motion.f_82480_, 0.0D);
            player.f_19864_ = true;
        }
    }

    /**
     * Movement is multiplied by 1 + table value, so gate 5 gives 1.4x and gate 8 gives 1.9x.
     * Attack speed adds 0.22 per stage, so gate 5 gives +1.1. Stage 0 yields 0 for both, and
     * setModifier then removes them.
     */
    private static void applyGateAttributes(ServerPlayer player, int stage) {
        double speed = switch (stage) {
            case 1 -> 0.10D;
            case 2 -> 0.15D;
            case 3 -> 0.22D;
            case 4 -> 0.30D;
            case 5 -> 0.40D;
            case 6 -> 0.52D;
            case 7 -> 0.70D;
            case 8 -> 0.90D;
            default -> 0.0D;
        };
        setModifier(player.m_21051_(Attributes.f_22279_), GATE_SPEED_ID, "Eight Gates movement", speed, AttributeModifier.Operation.MULTIPLY_TOTAL);
        setModifier(player.m_21051_(Attributes.f_22283_), GATE_ATTACK_SPEED_ID, "Eight Gates attack speed", stage <= 0 ? 0.0D : stage * 0.22D, AttributeModifier.Operation.ADDITION);
    }

    /**
     * A missing attribute is ignored. The same amount under the same id returns early, which keeps
     * the per-tick callers cheap. Any other amount replaces the modifier, and 0 only removes it.
     */
    private static void setModifier(AttributeInstance attribute, UUID id, String name, double amount, AttributeModifier.Operation operation) {
        if (attribute == null) return;
        AttributeModifier current = attribute.m_22111_(id);
        if (current != null && current.m_22218_() == amount) return;
        if (current != null) attribute.m_22120_(id);
        if (amount != 0.0D) attribute.m_22118_(new AttributeModifier(id, name, amount, operation));
    }

    /**
     * Both timers share the same end tick and are kept on the target, so any living entity can
     * carry them. A recast overwrites the end tick and swaps the single modifier under its fixed
     * id. A 0.65 slow leaves 35% speed.
     */
    private static void applyMedicalDebuff(LivingEntity target, int duration, double slowAmount, boolean weaken) {
        long until = target.m_9236_().m_46467_() + duration;
        target.getPersistentData().m_128356_(MEDICAL_SLOW_UNTIL, until);
        setModifier(target.m_21051_(Attributes.f_22279_), MEDICAL_SLOW_ID, "Medical nerve disruption", -slowAmount, AttributeModifier.Operation.MULTIPLY_TOTAL);
        if (weaken) {
            target.getPersistentData().m_128356_(MEDICAL_WEAK_UNTIL, until);
            setModifier(target.m_21051_(Attributes.f_22281_), MEDICAL_WEAK_ID, "Medical pathway derangement", -0.45D, AttributeModifier.Operation.MULTIPLY_TOTAL);
        }
    }

    /**
     * -0.95 leaves 5% movement speed. While the timer runs, tickLiving also clears horizontal
     * motion every tick.
     */
    private static void applyLotusRestraint(LivingEntity target, int duration) {
        target.getPersistentData().m_128356_(LOTUS_RESTRAINT_UNTIL, target.m_9236_().m_46467_() + duration);
        setModifier(target.m_21051_(Attributes.f_22279_), LOTUS_RESTRAINT_SPEED_ID, "Lotus movement restraint", -0.95D, AttributeModifier.Operation.MULTIPLY_TOTAL);
    }

    /**
     * Both lotus moves share the same two modifier ids, so a later cast's values replace the
     * earlier ones. clearLotusFatigue later puts the stronger Reverse Lotus values back while both
     * timers run.
     */
    private static void applyLotusFatigue(ServerPlayer player, int duration, String key, double speed, double attackSpeed) {
        CompoundTag persistent = player.getPersistentData();
        persistent.m_128356_(key, player.m_9236_().m_46467_() + duration);
        setModifier(player.m_21051_(Attributes.f_22279_), LOTUS_FATIGUE_SPEED_ID, "Lotus fatigue movement", speed, AttributeModifier.Operation.MULTIPLY_TOTAL);
        setModifier(player.m_21051_(Attributes.f_22283_), LOTUS_FATIGUE_ATTACK_SPEED_ID, "Lotus fatigue attack speed", attackSpeed, AttributeModifier.Operation.ADDITION);
    }

    /**
     * Drops the given key once it has expired, then sets the modifiers from whichever timer is
     * still running, with Reverse Lotus first. When neither runs, both are removed. If Reverse
     * expires while Front still runs, the values fall back to the Front Lotus ones.
     */
    private static void clearLotusFatigue(LivingEntity entity, CompoundTag persistent, String key, long now) {
        if (persistent.m_128441_(key) && persistent.m_128454_(key) <= now) persistent.m_128473_(key);
        boolean reverseActive = persistent.m_128441_(REVERSE_LOTUS_FATIGUE_UNTIL) && persistent.m_128454_(REVERSE_LOTUS_FATIGUE_UNTIL) > now;
        boolean frontActive = persistent.m_128441_(FRONT_LOTUS_FATIGUE_UNTIL) && persistent.m_128454_(FRONT_LOTUS_FATIGUE_UNTIL) > now;
        if (reverseActive) {
            setModifier(entity.m_21051_(Attributes.f_22279_), LOTUS_FATIGUE_SPEED_ID, "Lotus fatigue movement", -0.58D, AttributeModifier.Operation.MULTIPLY_TOTAL);
            setModifier(entity.m_21051_(Attributes.f_22283_), LOTUS_FATIGUE_ATTACK_SPEED_ID, "Lotus fatigue attack speed", -0.90D, AttributeModifier.Operation.ADDITION);
        } else if (frontActive) {
            setModifier(entity.m_21051_(Attributes.f_22279_), LOTUS_FATIGUE_SPEED_ID, "Lotus fatigue movement", -0.38D, AttributeModifier.Operation.MULTIPLY_TOTAL);
            setModifier(entity.m_21051_(Attributes.f_22283_), LOTUS_FATIGUE_ATTACK_SPEED_ID, "Lotus fatigue attack speed", -0.65D, AttributeModifier.Operation.ADDITION);
        } else {
            AttributeInstance speed = entity.m_21051_(Attributes.f_22279_);
            AttributeInstance attackSpeed = entity.m_21051_(Attributes.f_22283_);
            if (speed != null) speed.m_22120_(LOTUS_FATIGUE_SPEED_ID);
            if (attackSpeed != null) attackSpeed.m_22120_(LOTUS_FATIGUE_ATTACK_SPEED_ID);
        }
    }

    /**
     * Skips the client side and works only from timers in the entity's persistent data. Because of
     * that it handles players and mobs alike.
     */
    public static void tickLiving(LivingEntity entity) {
        if (entity.m_9236_().f_46443_) return;
        long now = entity.m_9236_().m_46467_();
        CompoundTag persistent = entity.getPersistentData();
        if (persistent.m_128441_(MEDICAL_SLOW_UNTIL) && persistent.m_128454_(MEDICAL_SLOW_UNTIL) <= now) {
            AttributeInstance speed = entity.m_21051_(Attributes.f_22279_);
            if (speed != null) speed.m_22120_(MEDICAL_SLOW_ID);
            persistent.m_128473_(MEDICAL_SLOW_UNTIL);
        }
        if (persistent.m_128441_(MEDICAL_WEAK_UNTIL) && persistent.m_128454_(MEDICAL_WEAK_UNTIL) <= now) {
            AttributeInstance attack = entity.m_21051_(Attributes.f_22281_);
            if (attack != null) attack.m_22120_(MEDICAL_WEAK_ID);
            persistent.m_128473_(MEDICAL_WEAK_UNTIL);
        }
        // While the regen timer runs, the entity heals 1 point every 20 of its own ticks. The key
        // is removed once it has expired.
        if (persistent.m_128441_(MEDICAL_REGEN_UNTIL)) {
            long regenUntil = persistent.m_128454_(MEDICAL_REGEN_UNTIL);
            if (regenUntil > now && entity.f_19797_ % 20 == 0) entity.m_5634_(1.0F);
            else if (regenUntil <= now) persistent.m_128473_(MEDICAL_REGEN_UNTIL);
        }
        // While restrained, horizontal motion is cleared every tick, on top of the speed modifier.
        // When the timer has passed, both the modifier and the key are removed.
        if (persistent.m_128441_(LOTUS_RESTRAINT_UNTIL)) {
            if (persistent.m_128454_(LOTUS_RESTRAINT_UNTIL) > now) {
                Vec3 motion = entity.m_20184_();
                entity.m_20334_(0.0D, motion.f_82480_, 0.0D);
                entity.f_19864_ = true;
            } else {
                AttributeInstance speed = entity.m_21051_(Attributes.f_22279_);
                if (speed != null) speed.m_22120_(LOTUS_RESTRAINT_SPEED_ID);
                persistent.m_128473_(LOTUS_RESTRAINT_UNTIL);
            }
        }
        // Called once for each lotus key so that each expired key is dropped. The second call
        // settles the final modifiers.
        clearLotusFatigue(entity, persistent, FRONT_LOTUS_FATIGUE_UNTIL, now);
        clearLotusFatigue(entity, persistent, REVERSE_LOTUS_FATIGUE_UNTIL, now);
    }

    public static boolean isScriptedDamage(ServerPlayer player) {
        return SCRIPTED_DAMAGE.contains(player.m_20148_());
    }

    /**
     * The player is marked before the hit and unmarked in finally, so an exception inside hurt
     * still leaves the set clean. The damage source is built from the player.
     */
    private static void dealScriptedDamage(ServerPlayer player, LivingEntity target, float amount) {
        SCRIPTED_DAMAGE.add(player.m_20148_());
        try {
            target.m_6469_(player.m_269291_().m_269075_(player), amount);
        } finally {
            SCRIPTED_DAMAGE.remove(player.m_20148_());
        }
    }

    /**
     * Same marking as dealScriptedDamage, but the magic source names the player as both direct and
     * causing entity.
     */
    private static void dealScriptedMagicDamage(ServerPlayer player, LivingEntity target, float amount) {
        SCRIPTED_DAMAGE.add(player.m_20148_());
        try {
            target.m_6469_(player.m_269291_().m_269104_(player, player), amount);
        } finally {
            SCRIPTED_DAMAGE.remove(player.m_20148_());
        }
    }

    /**
     * One particle burst centred 1 block above the player's feet, spread 0.8 sideways and 1.1
     * vertically.
     */
    private static void legacyBurst(ServerPlayer player, SimpleParticleType type, int count) {
        player.m_284548_().m_8767_(type, player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(), count, 0.80D, 1.10D, 0.80D, 0.06D);
    }

    /**
     * Counts and spreads grow with stage. At gate 8 there are 162 sparks, a spark spread of 1.19
     * and a cloud radius of 2.27, with 316 centre clouds and 116 clouds at each side, offset along
     * X by the cloud radius.
     */
    private static void gateWhiteBurst(ServerPlayer player, int stage) {
        ServerLevel level = player.m_284548_();
        int count = 18 + stage * 18;
        double radius = 0.55D + stage * 0.08D;
        level.m_8767_(ParticleTypes.f_123790_, player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(), count, radius, 1.0D + stage * 0.06D, radius, 0.02D);
        double cloudRadius = 1.15D + stage * 0.14D;
        int centerClouds = 60 + stage * 32;
        int sideClouds = 20 + stage * 12;
        level.m_8767_(ParticleTypes.f_123796_, player.m_20185_(), player.m_20186_() + 0.8D, player.m_20189_(), centerClouds, cloudRadius, 1.15D + stage * 0.08D, cloudRadius, 0.035D);
        level.m_8767_(ParticleTypes.f_123796_, player.m_20185_() - cloudRadius, player.m_20186_() + 0.75D, player.m_20189_(), sideClouds, 0.75D, 0.90D, 0.75D, 0.03D);
        level.m_8767_(ParticleTypes.f_123796_, player.m_20185_() + cloudRadius, player.m_20186_() + 0.75D, player.m_20189_(), sideClouds, 0.75D, 0.90D, 0.75D, 0.03D);
    }

    /**
     * 2 particles per stage plus 2, so gate 1 shows 4 per pulse and gate 8 shows 18.
     */
    private static void gateWhiteAura(ServerPlayer player, int stage) {
        ServerLevel level = player.m_284548_();
        int count = 2 + stage * 2;
        double radius = 0.65D + stage * 0.06D;
        level.m_8767_(ParticleTypes.f_123790_, player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(), count, radius, 0.75D, radius, 0.01D);
    }

    /**
     * Only reached at gate 7 or higher. Gate 8 gets 14 particles over a 1.45 spread; gate 7 gets 8
     * over 1.15.
     */
    private static void gatePurpleAura(ServerPlayer player, int stage) {
        ServerLevel level = player.m_284548_();
        int count = stage == 8 ? 14 : 8;
        double radius = stage == 8 ? 1.45D : 1.15D;
        level.m_8767_(ParticleTypes.f_123771_, player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(), count, radius, 1.15D, radius, 0.02D);
    }

    /**
     * Asks for the missing health rounded up, at least 1, then heals by whatever was actually
     * drained, which may be less. With 20 max and 17.5 current, 3 is requested. Draining nothing
     * switches the given toggle off.
     */
    private static void healFromChakra(ServerPlayer player, String key) {
        float missing = player.m_21233_() - player.m_21223_();
        if (missing <= 0.0F) return;
        int requested = Math.max(1, Mth.m_14167_(missing));
        int drained = PlayerSkillData.drainChakra(player, requested);
        if (drained <= 0) {
            data(player).m_128379_(key, false);
            return;
        }
        player.m_5634_(drained);
    }

    /**
     * On a failed charge the toggle named by key is switched off and the player is told why. The
     * return value reports whether chakra was taken.
     */
    private static boolean consumeSustain(ServerPlayer player, int amount, String key) {
        if (PlayerSkillData.consumeChakra(player, amount)) return true;
        data(player).m_128379_(key, false);
        player.m_5661_(ModText.text("message.jutsu_deactivated_no_chakra"), true);
        return false;
    }

    /**
     * Only charges and reports. Unlike consumeSustain it never changes a toggle.
     */
    private static boolean consume(ServerPlayer player, int amount) {
        if (PlayerSkillData.consumeChakra(player, amount)) return true;
        player.m_5661_(ModText.text("message.not_enough_chakra"), true);
        return false;
    }

    /**
     * Falls back to the caster when nothing is in view, so callers always get a non-null entity.
     */
    private static LivingEntity targetOrSelf(ServerPlayer player, double range) {
        LivingEntity target = findTarget(player, range);
        return target == null ? player : target;
    }

    /**
     * Casts from the eyes along the view vector for range blocks. It searches the bounding box
     * swept along that ray and grown by 1.25, and returns the first living entity hit other than
     * the player. Unlike the area sweeps, this filter does not exclude allies.
     */
    private static LivingEntity findTarget(ServerPlayer player, double range) {
        Vec3 start = player.m_146892_();
        Vec3 direction = player.m_20252_(1.0F);
        Vec3 end = start.m_82549_(direction.m_82490_(range));
        AABB search = player.m_20191_().m_82369_(direction.m_82490_(range)).m_82400_(1.25D);
        EntityHitResult result = ProjectileUtil.m_37287_(player, start, end, search, entity -> entity instanceof LivingEntity livingEntity && livingEntity.m_6084_() && entity != player, range * range);
        return result != null && result.m_82443_() instanceof LivingEntity living ? living : null;
    }

    private static float taijutsu(ServerPlayer player) {
        return PlayerSkillData.taijutsuDamageBonus(player);
    }

    private static int gate(ServerPlayer player) {
        // Clamping keeps damage and attribute tables within 0..8 even if the stored value is out
        // of range.
        return Mth.m_14045_(data(player).m_128451_(GATE), 0, 8);
    }

    /**
     * Returns false so callers can hand back its result straight away.
     */
    private static boolean gateRequired(ServerPlayer player, int stage) {
        player.m_5661_(ModText.text("message.eight_gates.required", stage), true);
        return false;
    }

    /**
     * Returns false for the same reason as gateRequired.
     */
    private static boolean noTarget(ServerPlayer player) {
        player.m_5661_(ModText.text("message.no_valid_target"), true);
        return false;
    }

    private static void medicalParticles(ServerPlayer player, LivingEntity target) {
        ServerLevel level = player.m_284548_();
        level.m_8767_(ParticleTypes.f_123748_, target.m_20185_(), target.m_20186_() + 1.0D, target.m_20189_(), 24, 0.45D, 0.70D, 0.45D, 0.03D);
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_11871_, SoundSource.PLAYERS, 0.8F, 1.4F);
    }

    /**
     * The second burst is half the main count, at least 8. It also plays the cast sound, so
     * callers such as lotusAttack get the sound without calling playCast.
     */
    private static void combatParticles(ServerPlayer player, Vec3 position, int count) {
        player.m_284548_().m_8767_(ParticleTypes.f_123796_, position.f_82479_, position.f_82480_ + 1.0D, position.f_82481_, count, 0.70D, 0.80D, 0.70D, 0.08D);
        player.m_284548_().m_8767_(ParticleTypes.f_123797_, position.f_82479_, position.f_82480_ + 1.0D, position.f_82481_, Math.max(8, count / 2), 0.55D, 0.70D, 0.55D, 0.10D);
        playCast(player);
    }

    private static void playCast(ServerPlayer player) {
        // The pitch is randomised between 0.85 and 1.05.
        player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_12317_, SoundSource.PLAYERS, 1.0F, 0.85F + player.m_217043_().m_188501_() * 0.2F);
    }

    /**
     * Creates the nested compound the first time it is needed. It returns the stored child tag
     * itself, so writes to the result land in the player's persistent data.
     */
    private static CompoundTag data(ServerPlayer player) {
        CompoundTag persistent = player.getPersistentData();
        // 10 is the compound tag type id
        if (!persistent.m_128425_(ROOT, 10)) persistent.m_128365_(ROOT, new CompoundTag());
        return persistent.m_128469_(ROOT);
    }

    /**
     * Immutable session state. The anchors are the fixed starting spots that tickHurricane offsets
     * by hits + 1, hits counts blows already landed, and nextHitTick is the world game time of the
     * next blow.
     */
    private record HurricaneSession(UUID targetId, Vec3 playerAnchor, Vec3 targetAnchor, Vec3 travelDirection, int hits, long nextHitTick) {
    }
}
