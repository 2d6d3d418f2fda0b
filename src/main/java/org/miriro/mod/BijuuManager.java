/*
 * Runs a player's tailed-beast forms on the server. It handles entering and leaving transformation
 * stages, per-tick upkeep, stage unlocks, beast spawning on death or at a located site, full-form
 * attacks and bomb charging, and sending state packets to clients. Per-player state lives in
 * PlayerBijuuData and in keys of the player's persistent data. FORM_STARTED and FORM_CONTROLLED
 * describe the current form, the OBSERVER_* keys hold flags saved while an uncontrolled beast acts
 * for the player, and CHOMEI_FLIGHT marks flight that applyStage granted. activate sets the stage
 * and these keys, and tick then calls applyStage each tick while a stage is active, keeping
 * attribute modifiers under fixed UUIDs that removeStageEffects strips again. An uncontrolled
 * stage 1–3 form keeps a berserk BijuuEntity beside the player and ends itself after 2400 ticks
 * through applyTransformationCost.
 */
package org.miriro.mod;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.network.PacketDistributor;

/**
 * Static-only holder. Every method takes the ServerPlayer whose state it reads or changes, and
 * nothing is kept in fields between calls.
 */
public final class BijuuManager {
    /**
     * Fixed modifier ids. Each apply step removes the modifier with its id before adding, so
     * calling it on every tick keeps one modifier per id instead of piling them up.
     */
    private static final UUID SPEED_ID = UUID.fromString("6a5213de-541f-4fef-b5a1-e8e1f42e1c4c");
    private static final UUID STEP_ID = UUID.fromString("d143cc0e-7e29-4c91-86bb-5a0ef5cc2401");
    /**
     * Stage defense ids are separate from the Isobu shell ids, so applyStageDefenses and
     * applyIsobuArmor each remove only their own modifiers and the two bonuses can sit side by
     * side.
     */
    private static final UUID STAGE_ARMOR_ID = UUID.fromString("75e94bde-4d23-4a92-b844-090be37e5671");
    private static final UUID STAGE_TOUGHNESS_ID = UUID.fromString("9a93d709-e401-4c95-a7b7-c72b9424219e");
    private static final UUID STAGE_KNOCKBACK_ID = UUID.fromString("ce123d36-8aa3-4efe-94cf-abf38399c456");
    private static final UUID ISOBU_ARMOR_ID = UUID.fromString("246087d0-44d2-4c55-8553-ec58d2145848");
    private static final UUID ISOBU_TOUGHNESS_ID = UUID.fromString("99327683-e854-4788-86f1-b783e445aa7a");
    private static final UUID ISOBU_KNOCKBACK_ID = UUID.fromString("bb760adc-b71f-43e0-8f62-173535306bf0");
    /**
     * Set only when applyStage itself turns flight on. removeFlight checks it, so flight that came
     * from anywhere else is left alone.
     */
    private static final String CHOMEI_FLIGHT = "MiriRoBijuuFlight";
    /**
     * Both tables are indexed by the currently unlocked stage, 0–3. Unlocking stage 1 costs 20
     * jutsu points and grants 50 ninjutsu levels; unlocking stage 4 costs 50 and grants 500.
     */
    private static final int[] LEGACY_STAGE_COSTS = {20, 30, 40, 50};
    private static final int[] LEGACY_NINJUTSU_REWARDS = {50, 150, 300, 500};
    /**
     * Read and written through CompoundTagAccess in onFullFormAttack: a running hit counter and
     * the game time of the last area effect.
     */
    private static final String ATTACK_VARIANT = "MiriRoBijuuAttackVariant";
    private static final String ATTACK_EFFECT_TICK = "MiriRoBijuuAttackEffectTick";
    /**
     * FORM_STARTED holds the game time the current form began. FORM_CONTROLLED records whether the
     * form counted as controlled when it was activated.
     */
    private static final String FORM_STARTED = "MiriRoBijuuFormStarted";
    private static final String FORM_CONTROLLED = "MiriRoBijuuFormControlled";
    /**
     * Saved values of the player's own flags, restored by restoreObserver. OBSERVER_ACTIVE stops a
     * second beginObserver from overwriting the saved values with the observer ones.
     */
    private static final String OBSERVER_ACTIVE = "MiriRoBijuuObserverActive";
    private static final String OBSERVER_INVULNERABLE = "MiriRoBijuuObserverInvulnerable";
    private static final String OBSERVER_NO_PHYSICS = "MiriRoBijuuObserverNoPhysics";
    private static final String OBSERVER_INVISIBLE = "MiriRoBijuuObserverInvisible";
    /**
     * Skill thresholds that make stages 2 and 3 controlled without full unlock of the type. Both
     * must be met, not either one.
     */
    private static final int CONTROL_NINJUTSU = 1250;
    private static final int CONTROL_FUINJUTSU = 750;

    private BijuuManager() {}

    /**
     * Enters the given stage when allowed. The maximum is the unlocked stage, except that a Juubi
     * holder with 4 unlocked may go to 5. For example, Juubi with 4 unlocked allows 1–5, and
     * Kurama with 2 unlocked allows 1–2. An out-of-range stage, or no selected type, returns with
     * nothing changed.
     */
    public static void activate(ServerPlayer player, int stage) {
        BijuuType type = PlayerBijuuData.type(player);
        int max = type == BijuuType.JUUBI && PlayerBijuuData.unlockedStage(player) >= 4 ? 5 : PlayerBijuuData.unlockedStage(player);
        if (type == null || stage < 1 || stage > max) {
            return;
        }
        int previousStage = PlayerBijuuData.activeStage(player);
        PlayerBijuuData.setActiveStage(player, stage);
        // The start time is written only when coming from stage 0 or when none is stored. Stepping
        // from stage 1 to 2 therefore keeps the first time, and the 2400-tick limit in tick counts
        // from the first stage entered.
        if (previousStage <= 0 || !player.getPersistentData().m_128441_(FORM_STARTED)) {
            player.getPersistentData().m_128356_(FORM_STARTED, player.m_9236_().m_46467_());
        }
        // Having stage 4 of the selected type unlocked counts as jinchuriki, which makes every
        // stage controlled and waives the health cost.
        boolean jinchuriki = PlayerBijuuData.unlockedStage(player, type) >= 4;
        // Stage 1 is always controlled. Higher stages need jinchuriki status, or both NINJUTSU at
        // least 1250 and FUINJUTSU at least 750.
        boolean controlled = stage == 1 || jinchuriki
                || PlayerSkillData.get(player, SkillType.NINJUTSU) >= CONTROL_NINJUTSU
                && PlayerSkillData.get(player, SkillType.FUINJUTSU) >= CONTROL_FUINJUTSU;
        player.getPersistentData().m_128379_(FORM_CONTROLLED, controlled);
        // Sends the new stage and control flag to this player and to everyone tracking them,
        // before the avatar and effects are set up.
        sync(player);

        player.m_6210_();
        applyStage(player);
        // Any owned beast from the previous stage is removed first, so the berserk or avatar
        // handling below starts fresh; removeAvatar also restores saved observer flags.
        removeAvatar(player);
        // Uncontrolled stages 1–3 get a berserk beast. Controlled stages 2–4 play the transform
        // action, and stage 4 also roars. A controlled stage 1 and stage 5 get no action.
        if (!controlled && stage <= 3) {
            ensureBerserk(player, stage);
        } else if (stage >= 2 && stage <= 4) {
            triggerAvatarAction(player, "transform");
            if (stage == 4) {
                triggerAvatarAction(player, "roar");
            }
        }
        transformationBurst(player, type, stage);
        player.m_213846_(Component.m_237110_("message.naruto_shinobi_nations.bijuu.stage_active", stage)
                .m_130940_(ChatFormatting.GOLD));
    }

    /**
     * The health cost is charged before the stage is cleared, because applyTransformationCost
     * reads the active stage to pick its ratio.
     */
    public static void deactivate(ServerPlayer player) {
        applyTransformationCost(player, false);
        PlayerBijuuData.setActiveStage(player, 0);
        player.m_6210_();
        removeStageEffects(player);
        removeAvatar(player);
        restoreObserver(player);
        player.m_213846_(Component.m_237115_("message.naruto_shinobi_nations.bijuu.deactivated")
                .m_130940_(ChatFormatting.GOLD));
    }

    /**
     * Takes health for ending a stage 1–3 form. Jinchuriki and players for whom m_6084_ is false
     * pay nothing but still have the form keys cleared. An uncontrolled form pays only when forced
     * by the timeout in tick; a voluntary call returns early and leaves both keys set. Every
     * paying path clears FORM_STARTED, so a second call for the same form does nothing.
     */
    private static void applyTransformationCost(ServerPlayer player, boolean forced) {
        int stage = PlayerBijuuData.activeStage(player);
        if (stage < 1 || stage > 3 || !player.getPersistentData().m_128441_(FORM_STARTED)) {
            return;
        }
        BijuuType type = PlayerBijuuData.type(player);
        if (type != null && PlayerBijuuData.unlockedStage(player, type) >= 4) {
            player.getPersistentData().m_128473_(FORM_STARTED);
            player.getPersistentData().m_128473_(FORM_CONTROLLED);
            return;
        }
        if (!player.m_6084_()) {
            player.getPersistentData().m_128473_(FORM_STARTED);
            player.getPersistentData().m_128473_(FORM_CONTROLLED);
            return;
        }
        boolean controlled = player.getPersistentData().m_128471_(FORM_CONTROLLED);
        if (!forced && !controlled) {
            return;
        }
        // The ratio is a fraction of the m_21233_ value: 20% at stage 1, 50% at stage 2 and 80% at
        // stage 3, halved when controlled.
        float ratio = switch (stage) {
            case 1 -> 0.20f;
            case 2 -> 0.50f;
            default -> 0.80f;
        };
        if (controlled) {
            ratio *= 0.5f;
        }
        // Floored at 1, so the cost cannot bring the value to zero. With readings 18 and 20, a
        // controlled stage 2 form gives 18 − 20 × 0.25 = 13. An uncontrolled stage 3 form with
        // readings 10 and 20 gives −6, which is raised to 1.
        player.m_21153_(Math.max(1.0f, player.m_21223_() - player.m_21233_() * ratio));
        player.getPersistentData().m_128473_(FORM_STARTED);
        player.getPersistentData().m_128473_(FORM_CONTROLLED);
    }

    /**
     * Per-tick upkeep for every player. It keeps world data current, offers a chance of low-value
     * assistance, enforces the uncontrolled time limit, and reapplies stage bonuses.
     */
    public static void tick(ServerPlayer player) {
        // Every 20 ticks, each sealed type's lineage is bound again in BijuuWorldData to this
        // player's id and current block position, so the world record follows the holder.
        if (player.f_19797_ % 20 == 0 && player.m_9236_() instanceof ServerLevel serverLevel) {
            BijuuWorldData worldData = BijuuWorldData.get(serverLevel);
            for (BijuuType type : PlayerBijuuData.sealedTypes(player)) {
                worldData.bind(
                        PlayerBijuuData.lineage(player, type),
                        type,
                        BijuuWorldData.HolderKind.PLAYER,
                        player.m_20148_(),
                        serverLevel,
                        player.m_20183_()
                );
            }
        }
        // With no selected type, any leftover modifiers and observer flags are cleared every tick.
        BijuuType type = PlayerBijuuData.type(player);
        if (type == null) {
            removeStageEffects(player);
            restoreObserver(player);
            return;
        }
        BijuuBondDialogueManager.tick(player);
        // Checked every 100 ticks while m_21223_ is at or below 10. A roll under 8% (bond 50 or
        // more) or 2% (otherwise) restores 50 chakra, adds a 100-tick effect at amplifier 1 and
        // sends a message naming the beast.
        if (player.m_21223_() <= 10.0f && player.f_19797_ % 100 == 0) {
            float chance = PlayerBijuuData.bond(player) >= 50.0f ? 0.08f : 0.02f;
            if (player.m_217043_().m_188501_() < chance) {
                PlayerSkillData.restoreChakra(player, 50);
                player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 100, 1, false, false));
                player.m_213846_(Component.m_237110_(
                        "message.naruto_shinobi_nations.bijuu.assistance",
                        Component.m_237115_("bijuu.naruto_shinobi_nations." + type.key())
                ).m_130940_(ChatFormatting.GOLD));
            }
        }
        int stage = PlayerBijuuData.activeStage(player);
        // An uncontrolled stage 1–3 form keeps the player with its beast. After 2400 game ticks
        // from FORM_STARTED, the forced cost is charged and the same teardown as deactivate runs,
        // but with the control-lost message instead.
        if (stage >= 1 && stage <= 3 && !player.getPersistentData().m_128471_(FORM_CONTROLLED)) {
            tickUncontrolledForm(player, stage);
            if (player.m_9236_().m_46467_()
                    - player.getPersistentData().m_128454_(FORM_STARTED) >= 2400L) {
                // forced = true makes the uncontrolled form pay its full, unhalved ratio.
                applyTransformationCost(player, true);
                PlayerBijuuData.setActiveStage(player, 0);
                player.m_6210_();
                removeStageEffects(player);
                removeAvatar(player);
                restoreObserver(player);
                player.m_213846_(Component.m_237115_("message.naruto_shinobi_nations.bijuu.control_lost_end")
                        .m_130940_(ChatFormatting.RED));
                return;
            }
        }
        // Stage 2 and above compare the player's current size to playerDimensions and ask for a
        // size refresh when either side is off by more than 0.01. Stages 0 and 1 skip the check.
        EntityDimensions expectedDimensions = playerDimensions(type, stage);
        if (stage >= 2 && (Math.abs(player.m_20205_() - expectedDimensions.f_20377_) > 0.01f
                || Math.abs(player.m_20206_() - expectedDimensions.f_20378_) > 0.01f)) {
            player.m_6210_();
        }
        // Stage 0 strips modifiers each tick, so leftovers from any path that cleared the stage
        // are removed.
        if (stage <= 0) {
            removeStageEffects(player);
            return;
        }
        // Reapplied every tick so the 40-tick effects stay topped up and the Isobu water check
        // uses the current state.
        applyStage(player);
        boolean controlled = player.getPersistentData().m_128471_(FORM_CONTROLLED);
        if (!controlled && stage <= 3) {
            ensureBerserk(player, stage);
        }
    }

    /**
     * Saves the observer flags once, then each tick moves the player to the beast's coordinates
     * with zero motion so they travel with it. The beast passed to m_9213_ here is reversed by
     * restoreObserver passing the player back.
     */
    private static void tickUncontrolledForm(ServerPlayer player, int stage) {
        if (!(player.m_9236_() instanceof ServerLevel)) {
            return;
        }
        // Null off a server level or when the beast cannot be created; the player is then left as
        // is for this tick.
        BijuuEntity beast = ensureBerserk(player, stage);
        if (beast == null) {
            return;
        }
        beginObserver(player);
        player.m_9213_(beast);
        player.m_6021_(beast.m_20185_(), beast.m_20186_(), beast.m_20189_());
        player.m_20256_(Vec3.f_82478_);
    }

    /**
     * Raises the unlocked stage by one, up to 4, and enters it. With requireBondAndDanger, bond
     * must be at least 50 and m_21223_ at most 10. On that path a failed point payment warns only
     * on ticks divisible by 200 instead of every call.
     */
    public static boolean unlockNextStage(ServerPlayer player, boolean requireBondAndDanger) {
        int current = PlayerBijuuData.unlockedStage(player);
        BijuuType type = PlayerBijuuData.type(player);
        if (type == null || current >= 4) {
            return false;
        }
        if (requireBondAndDanger && (PlayerBijuuData.bond(player) < 50.0f || player.m_21223_() > 10.0f)) {
            return false;
        }
        // After the guard, current is 0–3, which fits both four-entry tables.
        int cost = LEGACY_STAGE_COSTS[current];
        if (!PlayerShinobiData.spendJutsuPoints(player, cost)) {
            if (!requireBondAndDanger || player.f_19797_ % 200 == 0) {
                player.m_213846_(Component.m_237110_("message.naruto_shinobi_nations.bijuu.jp", cost)
                        .m_130940_(ChatFormatting.RED));
            }
            return false;
        }
        int next = current + 1;
        PlayerBijuuData.setUnlockedStage(player, next);
        // Bond resets to 0 at each breakthrough, so the next bond-gated unlock needs it rebuilt to
        // 50.
        PlayerBijuuData.setBond(player, 0.0f);
        PlayerSkillData.grantLevels(player, SkillType.NINJUTSU, LEGACY_NINJUTSU_REWARDS[current]);
        // Only the unlock that reaches stage 4 adds nature releases; lower stages return at once
        // inside.
        grantLegacyReleaseRewards(player, next);
        applyLegacyBreakthroughEffects(player);
        player.m_213846_(Component.m_237110_(
                "message.naruto_shinobi_nations.bijuu.breakthrough_" + next,
                Component.m_237115_("bijuu.naruto_shinobi_nations." + type.key())
        ).m_130940_(next == 4 ? ChatFormatting.GOLD : ChatFormatting.RED));
        player.m_213846_(Component.m_237110_("message.naruto_shinobi_nations.bijuu.stage_unlocked", next)
                .m_130940_(ChatFormatting.GOLD));
        // Enters the new stage at once. This runs the control check, so a fresh stage 2 or 3
        // without the skill thresholds becomes berserk.
        activate(player, next);
        return true;
    }

    /**
     * Breakthrough burst: one effect for 250 ticks at amplifier 10 and five for 700 ticks.
     */
    private static void applyLegacyBreakthroughEffects(ServerPlayer player) {
        player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 250, 10, false, false));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 700, 1, false, false));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 700, 0, false, false));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19598_, 700, 1, false, false));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19608_, 700, 0, false, false));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 700, 1, false, false));
    }

    /**
     * Reapplies all stage bonuses from the active stage. The movement addition is 0.04, 0.08 and
     * 0.14 for stages 1–3, and 0.25 for stage 4, stage 5 or any other value.
     */
    private static void applyStage(ServerPlayer player) {
        int stage = PlayerBijuuData.activeStage(player);
        double speed = switch (stage) {
            case 1 -> 0.04;
            case 2 -> 0.08;
            case 3 -> 0.14;
            default -> 0.25;
        };
        // Isobu at stage 4 gets a near-zero addition whenever m_20069_ is false.
        if (stage == 4 && PlayerBijuuData.type(player) == BijuuType.ISOBU && !player.m_20069_()) {
            speed = 0.001;
        }
        AttributeInstance attribute = player.m_21051_(Attributes.f_22279_);
        if (attribute != null) {
            // Remove-then-add keeps a single SPEED_ID modifier however often this runs.
            attribute.m_22120_(SPEED_ID);
            attribute.m_22118_(new AttributeModifier(
                    SPEED_ID, "Legacy Bijuu movement", speed, AttributeModifier.Operation.ADDITION));
        }

        AttributeInstance step = player.m_21051_(ForgeMod.STEP_HEIGHT_ADDITION.get());
        if (step != null) {
            step.m_22120_(STEP_ID);
            boolean juubi = PlayerBijuuData.type(player) == BijuuType.JUUBI;
            // Step height is 0.5 at stage 1, then 1.2, 2.0 and 3.0, doubled for Juubi from stage 2
            // on. For example, Juubi at stage 3 gets 4.0.
            double height = switch (stage) {
                case 1 -> 0.5;
                case 2 -> juubi ? 2.4 : 1.2;
                case 3 -> juubi ? 4.0 : 2.0;
                default -> juubi ? 6.0 : 3.0;
            };
            if (height > 0.0) {
                step.m_22118_(new AttributeModifier(
                        STEP_ID, "Legacy Bijuu step height", height, AttributeModifier.Operation.ADDITION));
            }
        }

        // A 40-tick effect refreshed while Isobu is at stage 4.
        if (stage == 4 && PlayerBijuuData.type(player) == BijuuType.ISOBU) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19608_, 40, 0, false, false));
        }

        // Passing false removes the shell modifiers, so leaving stage 4 or changing type drops
        // them on the next call.
        applyIsobuArmor(player, stage == 4 && PlayerBijuuData.type(player) == BijuuType.ISOBU);
        applyStageDefenses(player, stage);
        // Amplifiers are 0, 0 and 1 for stages 1–3, and 2 from stage 4. The next effect uses stage
        // − 1 floored at 0, for example 3 at stage 4 and 4 at stage 5.
        int regeneration = switch (stage) {
            case 1 -> 0;
            case 2 -> 0;
            case 3 -> 1;
            default -> 2;
        };
        // The 40-tick duration outlasts the one-tick refresh, so these effects last only while a
        // stage stays active and then fade out.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 40, regeneration, false, false));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19598_, 40, Math.max(0, stage - 1), false, false));
        if (stage >= 2) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 40, 0, false, false));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19608_, 40, 0, false, false));
        }

        // Flight is given only to Chomei at stage 4 and is recorded in CHOMEI_FLIGHT. Any other
        // case goes to removeFlight, which acts only when that mark is set.
        boolean flight = stage == 4 && PlayerBijuuData.type(player) == BijuuType.CHOMEI;
        if (flight && !player.m_150110_().f_35936_) {
            player.getPersistentData().m_128379_(CHOMEI_FLIGHT, true);
            player.m_150110_().f_35936_ = true;
            player.m_6885_();
        } else if (!flight) {
            removeFlight(player);
        }
    }

    /**
     * Removes what applyStage adds as modifiers and flight. Mob effects are not removed and run
     * out on their own.
     */
    private static void removeStageEffects(ServerPlayer player) {
        AttributeInstance attribute = player.m_21051_(Attributes.f_22279_);
        if (attribute != null) {
            attribute.m_22120_(SPEED_ID);
        }
        AttributeInstance step = player.m_21051_(ForgeMod.STEP_HEIGHT_ADDITION.get());
        if (step != null) {
            step.m_22120_(STEP_ID);
        }
        removeStageDefenses(player);
        applyIsobuArmor(player, false);
        removeFlight(player);
    }

    /**
     * Armor is 4, 10, 18 and 30, toughness 1, 4, 8 and 14, and the third value 0.15, 0.35, 0.65
     * and 1.0 for stages 1–4. Stage 5 takes the default column.
     */
    private static void applyStageDefenses(ServerPlayer player, int stage) {
        double armor = switch (stage) {
            case 1 -> 4.0;
            case 2 -> 10.0;
            case 3 -> 18.0;
            default -> 30.0;
        };
        double toughness = switch (stage) {
            case 1 -> 1.0;
            case 2 -> 4.0;
            case 3 -> 8.0;
            default -> 14.0;
        };
        double knockback = switch (stage) {
            case 1 -> 0.15;
            case 2 -> 0.35;
            case 3 -> 0.65;
            default -> 1.0;
        };
        replaceStageModifier(player.m_21051_(Attributes.f_22284_), STAGE_ARMOR_ID, "Bijuu stage armor", armor);
        replaceStageModifier(player.m_21051_(Attributes.f_22285_), STAGE_TOUGHNESS_ID,
                "Bijuu stage toughness", toughness);
        replaceStageModifier(player.m_21051_(Attributes.f_22278_), STAGE_KNOCKBACK_ID,
                "Bijuu stage stability", knockback);
    }

    /**
     * Leaves the attribute untouched when a modifier with this id already has the same amount
     * within 0.0001, which is the usual per-tick case. Otherwise it replaces the old modifier. A
     * null attribute is ignored.
     */
    private static void replaceStageModifier(AttributeInstance attribute, UUID id, String name, double amount) {
        if (attribute == null) {
            return;
        }
        AttributeModifier current = attribute.m_22111_(id);
        if (current != null && Math.abs(current.m_22218_() - amount) < 0.0001) {
            return;
        }
        if (current != null) {
            attribute.m_22120_(id);
        }
        attribute.m_22118_(new AttributeModifier(id, name, amount, AttributeModifier.Operation.ADDITION));
    }

    /**
     * Each of the three stage ids is removed separately, so a missing attribute does not stop the
     * others.
     */
    private static void removeStageDefenses(ServerPlayer player) {
        AttributeInstance armor = player.m_21051_(Attributes.f_22284_);
        AttributeInstance toughness = player.m_21051_(Attributes.f_22285_);
        AttributeInstance knockback = player.m_21051_(Attributes.f_22278_);
        if (armor != null) {
            armor.m_22120_(STAGE_ARMOR_ID);
        }
        if (toughness != null) {
            toughness.m_22120_(STAGE_TOUGHNESS_ID);
        }
        if (knockback != null) {
            knockback.m_22120_(STAGE_KNOCKBACK_ID);
        }
    }

    /**
     * Always clears the three shell modifiers, then adds 20, 12 and 1.0 only when active. Called
     * with false, it serves purely as removal.
     */
    private static void applyIsobuArmor(ServerPlayer player, boolean active) {
        AttributeInstance armor = player.m_21051_(Attributes.f_22284_);
        AttributeInstance toughness = player.m_21051_(Attributes.f_22285_);
        AttributeInstance knockback = player.m_21051_(Attributes.f_22278_);
        if (armor != null) {
            armor.m_22120_(ISOBU_ARMOR_ID);
        }
        if (toughness != null) {
            toughness.m_22120_(ISOBU_TOUGHNESS_ID);
        }
        if (knockback != null) {
            knockback.m_22120_(ISOBU_KNOCKBACK_ID);
        }
        if (!active) {
            return;
        }
        if (armor != null) {
            armor.m_22118_(new AttributeModifier(
                    ISOBU_ARMOR_ID, "Isobu shell armor", 20.0, AttributeModifier.Operation.ADDITION));
        }
        if (toughness != null) {
            toughness.m_22118_(new AttributeModifier(
                    ISOBU_TOUGHNESS_ID, "Isobu shell toughness", 12.0, AttributeModifier.Operation.ADDITION));
        }
        if (knockback != null) {
            knockback.m_22118_(new AttributeModifier(
                    ISOBU_KNOCKBACK_ID, "Isobu shell stability", 1.0, AttributeModifier.Operation.ADDITION));
        }
    }

    /**
     * Acts only when applyStage set CHOMEI_FLIGHT. When m_7500_ or m_5833_ is true, the mark is
     * still cleared but the two flags are left on.
     */
    private static void removeFlight(ServerPlayer player) {
        if (!player.getPersistentData().m_128471_(CHOMEI_FLIGHT)) {
            return;
        }
        player.getPersistentData().m_128473_(CHOMEI_FLIGHT);
        if (!player.m_7500_() && !player.m_5833_()) {
            player.m_150110_().f_35936_ = false;
            player.m_150110_().f_35935_ = false;
            player.m_6885_();
        }
    }

    /**
     * Flat bonus by active stage: 5, 12 and 24 for stages 1–3, and 40 for stages 4 and 5. Stage 0
     * or any other value gives 0.
     */
    public static float attackBonus(ServerPlayer player) {
        return switch (PlayerBijuuData.activeStage(player)) {
            case 1 -> 5.0f;
            case 2 -> 12.0f;
            case 3 -> 24.0f;
            case 4, 5 -> 40.0f;
            default -> 0.0f;
        };
    }

    /**
     * No type, stage 0 or 1, or stage 5 keeps 0.6 × 1.8. Stages 2–3 share 1.8 × 2.5. Stage 4 uses
     * a per-type size, such as 17 × 22 for Juubi.
     */
    public static EntityDimensions playerDimensions(BijuuType type, int stage) {
        if (type == null || stage <= 1 || stage == 5) {
            return EntityDimensions.m_20395_(0.6f, 1.8f);
        }
        if (stage <= 3) {
            return EntityDimensions.m_20395_(1.8f, 2.5f);
        }
        // There is no default branch, so this switch expression must list every BijuuType. Adding
        // a constant to the enum stops compilation here until a size is given.
        return switch (type) {
            case SHUKAKU -> EntityDimensions.m_20395_(9.0f, 11.5f);
            case MATATABI -> EntityDimensions.m_20395_(5.625f, 5.25f);
            case ISOBU -> EntityDimensions.m_20395_(10.5f, 5.5f);
            case SON_GOKU -> EntityDimensions.m_20395_(9.0f, 10.5f);
            case KOKUO -> EntityDimensions.m_20395_(8.5f, 8.0f);
            case SAIKEN -> EntityDimensions.m_20395_(8.0f, 10.0f);
            case CHOMEI -> EntityDimensions.m_20395_(10.0f, 8.5f);
            case GYUKI -> EntityDimensions.m_20395_(11.0f, 10.0f);
            case KURAMA -> EntityDimensions.m_20395_(9.5f, 8.0f);
            case JUUBI -> EntityDimensions.m_20395_(17.0f, 22.0f);
        };
    }

    public static boolean castStageControl(ServerPlayer player, boolean shiftDown) {
        return castStageControl(player, null, shiftDown);
    }

    /**
     * Handles the stage control. Without shift it steps up one stage and ends the form past the
     * maximum. With shift it cycles the full form at stage 4 or above, and otherwise ends the
     * form. A requested type must be sealed, and it becomes the selection when none is selected.
     * An uncontrolled stage 1–3 form cannot be switched or ended here.
     */
    public static boolean castStageControl(ServerPlayer player, BijuuType requestedType, boolean shiftDown) {
        BijuuType active = PlayerBijuuData.type(player);
        if (requestedType != null && !PlayerBijuuData.has(player, requestedType)) {
            player.m_5661_(Component.m_237115_("message.naruto_shinobi_nations.bijuu.none"), true);
            return false;
        }
        if (active == null && requestedType != null) {
            PlayerBijuuData.select(player, requestedType);
            active = requestedType;
        }
        if (active == null) {
            player.m_5661_(Component.m_237115_("message.naruto_shinobi_nations.bijuu.none"), true);
            return false;
        }
        int currentStage = PlayerBijuuData.activeStage(player);
        boolean berserk = currentStage >= 1 && currentStage <= 3
                && !player.getPersistentData().m_128471_(FORM_CONTROLLED);
        // While berserk, asking for a different type is refused before any change is made.
        if (berserk && requestedType != null && active != requestedType) {
            player.m_5661_(Component.m_237115_("message.naruto_shinobi_nations.bijuu.uncontrolled_locked"), true);
            return false;
        }
        if (shiftDown) {
            // At stage 4 or 5, shift rotates the full form through cycleFullForm and re-enters
            // stage 4. A null result falls through to ending the form.
            if (currentStage >= 4) {
                removeAvatar(player);
                BijuuType cycled = PlayerBijuuData.cycleFullForm(player);
                if (cycled != null) {
                    activate(player, 4);
                    player.m_5661_(Component.m_237110_(
                            "message.naruto_shinobi_nations.bijuu.form_selected",
                            Component.m_237115_("bijuu.naruto_shinobi_nations." + cycled.key())), true);
                    return true;
                }
            }
            if (currentStage > 0) {
                if (berserk) {
                    player.m_5661_(Component.m_237115_(
                            "message.naruto_shinobi_nations.bijuu.uncontrolled_locked"), true);
                    return false;
                }
                deactivate(player);
                return true;
            }
            return false;
        }
        // Switching types tears down the current avatar and modifiers without the health cost or
        // the deactivate message, then counts from stage 0. If the old form was 4 or above and the
        // new type has 4 unlocked, it goes straight to 4.
        if (requestedType != null && active != requestedType) {
            int fullStage = currentStage;
            removeAvatar(player);
            removeStageEffects(player);
            PlayerBijuuData.select(player, requestedType);
            active = requestedType;
            currentStage = 0;
            if (fullStage >= 4 && PlayerBijuuData.unlockedStage(player, requestedType) >= 4) {
                activate(player, 4);
                return true;
            }
        }
        int unlocked = PlayerBijuuData.unlockedStage(player);
        if (unlocked <= 0) {
            player.m_5661_(Component.m_237115_("message.naruto_shinobi_nations.bijuu.no_stage"), true);
            return false;
        }
        // Juubi with 4 unlocked at stage 5: next is 6, which is above 5, so the form ends. Kurama
        // with 2 unlocked at stage 1: next is 2, which is activated.
        int max = active == BijuuType.JUUBI && unlocked >= 4 ? 5 : unlocked;
        int next = currentStage + 1;
        if (next > max) {
            // A berserk form already at its maximum cannot be ended by stepping past it.
            if (berserk) {
                player.m_5661_(Component.m_237115_(
                        "message.naruto_shinobi_nations.bijuu.uncontrolled_locked"), true);
                return false;
            }
            deactivate(player);
        } else {
            activate(player, next);
        }
        return true;
    }

    /**
     * Goes through the level's entities and removes each BijuuEntity for which isOwnedBy is true.
     * It then restores observer flags, so any caller that drops the avatar also returns the player
     * to normal.
     */
    public static void removeAvatar(ServerPlayer player) {
        if (player.m_9236_() instanceof ServerLevel serverLevel) {
            for (Entity entity : serverLevel.m_8583_()) {
                if (entity instanceof BijuuEntity bijuu && bijuu.isOwnedBy(player)) {
                    bijuu.m_146870_();
                }
            }
        }
        restoreObserver(player);
    }

    public static boolean isControlledForm(ServerPlayer player) {
        return player.getPersistentData().m_128471_(FORM_CONTROLLED);
    }

    /**
     * Returns the player's berserk beast if one lies within 96 blocks of their box, setting its
     * stage when it differs. Otherwise it creates one at the player's position and rotation, binds
     * it as berserk with the current type and stage, adds it and plays transform. A berserk beast
     * farther than 96 blocks is not found, so another is created. Returns null off a server level
     * or when creation fails.
     */
    private static BijuuEntity ensureBerserk(ServerPlayer player, int stage) {
        if (!(player.m_9236_() instanceof ServerLevel level)) {
            return null;
        }
        BijuuEntity existing = level.m_6443_(BijuuEntity.class,
                        player.m_20191_().m_82400_(96.0),
                        beast -> beast.isOwnedBy(player) && beast.isBerserk())
                .stream()
                .findFirst()
                .orElse(null);
        if (existing != null) {
            if (existing.formStage() != stage) {
                existing.setFormStage(stage);
            }
            return existing;
        }
        BijuuEntity beast = ModEntities.BIJUU.get().m_20615_(level);
        if (beast == null) {
            return null;
        }
        beast.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), player.m_146909_());
        beast.bindBerserk(player, PlayerBijuuData.type(player), stage);
        level.m_7967_(beast);
        beast.triggerAction("transform");
        return beast;
    }

    /**
     * Saves the three current flags once, guarded by OBSERVER_ACTIVE, then sets each to true while
     * the beast acts.
     */
    private static void beginObserver(ServerPlayer player) {
        if (player.getPersistentData().m_128471_(OBSERVER_ACTIVE)) {
            return;
        }
        player.getPersistentData().m_128379_(OBSERVER_ACTIVE, true);
        player.getPersistentData().m_128379_(OBSERVER_INVULNERABLE, player.m_20147_());
        player.getPersistentData().m_128379_(OBSERVER_NO_PHYSICS, player.f_19794_);
        player.getPersistentData().m_128379_(OBSERVER_INVISIBLE, player.m_20145_());
        player.m_20331_(true);
        player.f_19794_ = true;
        player.m_6842_(true);
    }

    /**
     * Does nothing unless beginObserver ran. It restores the saved flags and deletes all four
     * keys, so the next beginObserver saves fresh values.
     */
    private static void restoreObserver(ServerPlayer player) {
        if (!player.getPersistentData().m_128471_(OBSERVER_ACTIVE)) {
            return;
        }
        // Passing the player itself reverses the call with the beast in tickUncontrolledForm.
        player.m_9213_(player);
        player.m_20331_(player.getPersistentData().m_128471_(OBSERVER_INVULNERABLE));
        player.f_19794_ = player.getPersistentData().m_128471_(OBSERVER_NO_PHYSICS);
        player.m_6842_(player.getPersistentData().m_128471_(OBSERVER_INVISIBLE));
        player.getPersistentData().m_128473_(OBSERVER_ACTIVE);
        player.getPersistentData().m_128473_(OBSERVER_INVULNERABLE);
        player.getPersistentData().m_128473_(OBSERVER_NO_PHYSICS);
        player.getPersistentData().m_128473_(OBSERVER_INVISIBLE);
    }

    /**
     * When a player dies, each sealed type below stage 4 unlocked is unsealed, its transformation
     * item is removed, and a wild beast with the same lineage is spawned at the body. Fully
     * unlocked types stay with the player. For a non-player, every type in BijuuHostData is
     * removed and released.
     */
    public static void releaseOnDeath(LivingEntity entity) {
        if (!(entity.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        if (entity instanceof ServerPlayer player) {
            // Iterates a copy so that unseal can change the underlying collection without
            // disturbing the loop.
            for (BijuuType type : List.copyOf(PlayerBijuuData.sealedTypes(player))) {
                if (PlayerBijuuData.unlockedStage(player, type) >= 4) {
                    continue;
                }
                // Lineage is read before unseal so the spawned beast carries it.
                UUID lineage = PlayerBijuuData.lineage(player, type);
                PlayerBijuuData.unseal(player, type);
                removeTransformationItem(player, type);
                spawnReleased(level, entity.m_20182_(), type, lineage);
            }
            return;
        }
        for (BijuuType type : BijuuHostData.types(entity)) {
            UUID lineage = BijuuHostData.lineage(entity, type);
            BijuuHostData.remove(entity, type);
            spawnReleased(level, entity.m_20182_(), type, lineage);
        }
    }

    /**
     * Every inventory slot whose stack matches this type's transformation item is cleared, not
     * just the first.
     */
    private static void removeTransformationItem(ServerPlayer player, BijuuType type) {
        for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
            if (player.m_150109_().m_8020_(slot).m_150930_(ModItems.bijuuTransformation(type))) {
                player.m_150109_().m_6836_(slot, ItemStack.f_41583_);
            }
        }
    }

    /**
     * Places the beast on the top motion-blocking, non-leaf block of the column, centered and one
     * block up, with a random yaw from 0 to 360. It then records the beast in BijuuWorldData as a
     * WILD holder of the lineage at its block position.
     */
    private static void spawnReleased(ServerLevel level, Vec3 position, BijuuType type, UUID lineage) {
        BijuuEntity beast = ModEntities.BIJUU.get().m_20615_(level);
        if (beast == null) {
            return;
        }
        beast.setBijuuType(type);
        beast.setLineageId(lineage);
        BlockPos spawn = level.m_5452_(
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                BlockPos.m_274446_(position)
        );
        beast.m_7678_(spawn.m_123341_() + 0.5, spawn.m_123342_() + 1.0, spawn.m_123343_() + 0.5,
                level.f_46441_.m_188501_() * 360.0f, 0.0f);
        level.m_7967_(beast);
        BijuuWorldData.get(level).bind(
                beast.lineageId(),
                type,
                BijuuWorldData.HolderKind.WILD,
                beast.m_20148_(),
                level,
                beast.m_20183_()
        );
        beast.triggerAction("roar");
    }

    /**
     * Needs stage 3 or higher, and no charging bomb of this player's within 160 blocks. The chakra
     * cost is 150 plus 15% of ninjutsu, using integer division: ninjutsu 1250 gives 150 + 18750 /
     * 100 = 337. Charging takes 40 ticks at stage 4 or above and 200 at stage 3.
     */
    public static boolean startBombCharge(ServerPlayer player) {
        int stage = PlayerBijuuData.activeStage(player);
        if (stage < 3 || !(player.m_9236_() instanceof ServerLevel level)) {
            return false;
        }
        if (!level.m_6443_(BijuuBombEntity.class, player.m_20191_().m_82400_(160.0),
                bomb -> bomb.isOwnedBy(player) && bomb.isCharging()).isEmpty()) {
            player.m_5661_(Component.m_237115_("message.naruto_shinobi_nations.bijuu.bomb_charging"), true);
            return false;
        }

        int cost = 150 + PlayerSkillData.get(player, SkillType.NINJUTSU) * 15 / 100;
        if (!PlayerSkillData.consumeChakra(player, cost)) {
            player.m_5661_(Component.m_237110_(
                    "text.naruto_shinobi_nations.message.not_enough_chakra", cost), true);
            return false;
        }
        int chargeTicks = stage >= 4 ? 40 : 200;
        BijuuBombEntity bomb = new BijuuBombEntity(ModEntities.BIJUU_BOMB.get(), level);
        bomb.beginCharge(player, chargeTicks, stage);
        // The bomb starts at the mouth point for the current form, before it is added to the
        // level.
        bomb.m_146884_(bombMouthPosition(player));
        level.m_7967_(bomb);
        triggerAvatarAction(player, "roar");
        return true;
    }

    /**
     * With no type, the point is 1.5 blocks ahead of m_146892_ along the look. Otherwise it starts
     * from m_20182_, rises by height × heightScale, steps forward horizontally by max(1.4, width ×
     * forwardScale), and adds width × 0.08 along the full look so pitch tilts it. Kurama at stage
     * 4 (9.5 × 8) gives 5.28 up, 5.795 forward and 0.76 along the look.
     */
    public static Vec3 bombMouthPosition(ServerPlayer player) {
        BijuuType type = PlayerBijuuData.type(player);
        if (type == null) {
            return player.m_146892_().m_82549_(player.m_20154_().m_82490_(1.5));
        }
        EntityDimensions dimensions = playerDimensions(type, PlayerBijuuData.activeStage(player));
        Vec3 look = player.m_20154_().m_82541_();
        double forwardScale = switch (type) {
            case MATATABI, KOKUO, CHOMEI -> 0.64;
            case JUUBI -> 0.68;
            case SON_GOKU, GYUKI, KURAMA -> 0.61;
            default -> 0.58;
        };
        double heightScale = switch (type) {
            case ISOBU -> 0.43;
            case MATATABI -> 0.58;
            case KOKUO, KURAMA -> 0.66;
            case JUUBI -> 0.76;
            case SON_GOKU, GYUKI -> 0.70;
            default -> 0.64;
        };
        double forward = Math.max(1.4, dimensions.f_20377_ * forwardScale);
        Vec3 flatLook = new Vec3(look.f_82479_, 0, look.f_82481_);
        // When the horizontal part of the look has a squared length under 0.001, as when looking
        // straight up or down, it falls back to +Z so that normalizing has a direction to work
        // with.
        if (flatLook.m_82556_() < 0.001) {
            flatLook = new Vec3(0, 0, 1);
        }
        flatLook = flatLook.m_82541_();
        return player.m_20182_()
                .m_82520_(0, dimensions.f_20378_ * heightScale, 0)
                .m_82549_(flatLook.m_82490_(forward))
                .m_82549_(look.m_82490_(dimensions.f_20377_ * 0.08));
    }

    /**
     * For a controlled stage 2–4 form, sends the action as a packet to the player and everyone
     * tracking them. In every case, owned BijuuEntity within 40 blocks also play it, which covers
     * berserk beasts.
     */
    public static void triggerAvatarAction(ServerPlayer player, String action) {
        if (!(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        if (isControlledForm(player) && PlayerBijuuData.activeStage(player) >= 2
                && PlayerBijuuData.activeStage(player) <= 4) {
            ClientboundBijuuActionPacket packet = new ClientboundBijuuActionPacket(player.m_19879_(), action);
            ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
            ModNetworking.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> player), packet);
        }
        level.m_6443_(BijuuEntity.class, player.m_20191_().m_82400_(40.0),
                        avatar -> avatar.isOwnedBy(player))
                .forEach(avatar -> avatar.triggerAction(action));
    }

    /**
     * Reach in blocks for full-form melee. It is 20 with no type and ranges from 26 for Chomei and
     * Matatabi up to 52 for Juubi.
     */
    public static double fullFormReach(BijuuType type) {
        if (type == null) {
            return 20.0;
        }
        return switch (type) {
            case CHOMEI -> 26.0;
            case MATATABI -> 26.0;
            case SHUKAKU, ISOBU -> 30.0;
            case SON_GOKU -> 30.0;
            case KOKUO -> 30.0;
            case SAIKEN -> 30.0;
            case GYUKI -> 36.0;
            case KURAMA -> 36.0;
            case JUUBI -> 52.0;
        };
    }

    /**
     * At stage 4 or above, traces from m_146892_ along the look for the type's reach. It searches
     * a box made by extending the player's box along the look and inflating it by max(4, width ×
     * 0.55); Juubi's width of 17 gives 9.35. Candidates are living entities for which m_6084_
     * holds, other than the player and their own beasts, with other players only when m_7099_
     * allows.
     */
    public static boolean performFullFormMelee(ServerPlayer player) {
        if (PlayerBijuuData.activeStage(player) < 4 || !(player.m_9236_() instanceof ServerLevel level)) {
            return false;
        }

        Vec3 start = player.m_146892_();
        Vec3 look = player.m_20154_().m_82541_();
        double reach = fullFormReach(PlayerBijuuData.type(player));
        Vec3 target = start.m_82549_(look.m_82490_(reach));
        double sweepRadius = Math.max(4.0, player.m_20205_() * 0.55);
        AABB sweep = player.m_20191_().m_82369_(look.m_82490_(reach)).m_82400_(sweepRadius);
        EntityHitResult hit = ProjectileUtil.m_37304_(
                level,
                player,
                start,
                target,
                sweep,
                entity -> entity instanceof LivingEntity living
                        && living.m_6084_()
                        && entity != player
                        && !(entity instanceof BijuuEntity bijuu && bijuu.isOwnedBy(player))
                        && (!(entity instanceof Player targetPlayer) || player.m_7099_(targetPlayer))
        );
        // The primary action plays even when nothing is hit.
        triggerAvatarAction(player, "primary");
        if (hit == null || !(hit.m_82443_() instanceof LivingEntity living)) {
            return false;
        }
        player.m_5706_(living);
        player.m_21011_(InteractionHand.MAIN_HAND, true);
        return true;
    }

    /**
     * Runs only in a shinobi world while the player is within 10 blocks horizontally of the
     * locator point (squared distance 100). Moving out pauses the countdown, because the value is
     * written only while inside.
     */
    public static void tickLocator(ServerPlayer player) {
        BijuuType type = PlayerBijuuData.locatorType(player);
        if (type == null || !(player.m_9236_() instanceof ServerLevel level) ||
                !ShinobiDimensions.isShinobiWorld(level)) {
            return;
        }
        double dx = player.m_20185_() - PlayerBijuuData.locatorX(player);
        double dz = player.m_20189_() - PlayerBijuuData.locatorZ(player);
        if (dx * dx + dz * dz > 100.0) {
            return;
        }

        int timer = PlayerBijuuData.locatorCountdown(player);
        // A negative countdown means not started: it begins at 200 with a warning. Otherwise it
        // drops by one each tick, with power-2 explosions that do not affect blocks at 160, 120,
        // 80 and 40.
        if (timer < 0) {
            timer = 200;
            player.m_213846_(Component.m_237115_("message.naruto_shinobi_nations.bijuu.awakening")
                    .m_130940_(ChatFormatting.DARK_RED));
        } else {
            timer--;
            if (timer == 160 || timer == 120 || timer == 80 || timer == 40) {
                level.m_254849_(null, PlayerBijuuData.locatorX(player), player.m_20186_(),
                        PlayerBijuuData.locatorZ(player), 2.0f, Level.ExplosionInteraction.NONE);
            }
            // At 0, a beast of the located type is spawned on the surface at the locator column,
            // and the locator is cleared instead of storing the timer.
            if (timer <= 0) {
                BlockPos pos = level.m_5452_(
                        Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                        new BlockPos(PlayerBijuuData.locatorX(player), level.m_141937_(),
                                PlayerBijuuData.locatorZ(player))
                );
                BijuuEntity beast = ModEntities.BIJUU.get().m_20615_(level);
                if (beast != null) {
                    beast.setBijuuType(type);
                    beast.m_6034_(pos.m_123341_() + 0.5, pos.m_123342_() + 1.0, pos.m_123343_() + 0.5);
                    level.m_7967_(beast);
                    beast.triggerAction("roar");
                }
                PlayerBijuuData.clearLocator(player);
                return;
            }
        }
        PlayerBijuuData.setLocatorCountdown(player, timer);
    }

    /**
     * Only stage 4 grants releases, from one to five depending on type. Juubi gets all five.
     */
    public static void grantLegacyReleaseRewards(ServerPlayer player, int stage) {
        if (stage != 4) {
            return;
        }
        BijuuType type = PlayerBijuuData.type(player);
        if (type == null) {
            return;
        }
        // An exhaustive switch with no default, so a new BijuuType must be added here before this
        // compiles.
        List<NatureRelease> releases = switch (type) {
            case KURAMA, CHOMEI -> List.of(NatureRelease.WIND);
            case MATATABI -> List.of(NatureRelease.FIRE);
            case ISOBU, SAIKEN, GYUKI -> List.of(NatureRelease.WATER);
            case SON_GOKU -> List.of(NatureRelease.FIRE, NatureRelease.EARTH);
            case KOKUO -> List.of(NatureRelease.WATER, NatureRelease.FIRE);
            case SHUKAKU -> List.of(NatureRelease.WIND, NatureRelease.EARTH);
            case JUUBI -> List.of(NatureRelease.FIRE, NatureRelease.WATER,
                    NatureRelease.EARTH, NatureRelease.WIND, NatureRelease.LIGHTNING);
        };
        releases.forEach(release -> PlayerShinobiData.addNatureRelease(player, release));
    }

    /**
     * Sends type, active stage, unlocked stage, sealed count and control flag to the player and to
     * everyone tracking them.
     */
    public static void sync(ServerPlayer player) {
        ClientboundBijuuStatePacket packet = new ClientboundBijuuStatePacket(
                player.m_19879_(), PlayerBijuuData.type(player), PlayerBijuuData.activeStage(player),
                PlayerBijuuData.unlockedStage(player), PlayerBijuuData.sealedCount(player),
                isControlledForm(player));
        ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
        ModNetworking.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> player), packet);
    }

    /**
     * The same state packet about target, sent only to viewer.
     */
    public static void syncTo(ServerPlayer viewer, ServerPlayer target) {
        ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> viewer),
                new ClientboundBijuuStatePacket(target.m_19879_(), PlayerBijuuData.type(target),
                        PlayerBijuuData.activeStage(target), PlayerBijuuData.unlockedStage(target),
                        PlayerBijuuData.sealedCount(target), isControlledForm(target)));
    }

    /**
     * Counts hits in ATTACK_VARIANT. Each index ending the cycle (4, 9, …) plays special;
     * otherwise even indices play primary and odd ones secondary. The sequence is 0 primary, 1
     * secondary, 2 primary, 3 secondary, 4 special, 5 secondary, 6 primary.
     */
    public static void onFullFormAttack(ServerPlayer player, LivingEntity target) {
        if (PlayerBijuuData.activeStage(player) < 4 || !(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        CompoundTagAccess attackData = new CompoundTagAccess(player);
        int attackIndex = attackData.getInt(ATTACK_VARIANT);
        attackData.putInt(ATTACK_VARIANT, attackIndex + 1);
        String action = attackIndex % 5 == 4 ? "special" : (attackIndex & 1) == 0 ? "primary" : "secondary";
        triggerAvatarAction(player, action);

        // Area effects run at most once per 6 game ticks, while the animation above still plays on
        // every hit.
        long now = level.m_46467_();
        long lastEffectTick = attackData.getLong(ATTACK_EFFECT_TICK);
        if (now - lastEffectTick < 6L) {
            return;
        }
        attackData.putLong(ATTACK_EFFECT_TICK, now);

        BijuuType type = PlayerBijuuData.type(player);
        if (type == null) {
            return;
        }
        // The struck target gets the impact with true. Other living entities within the type's
        // radius of the target's box get it with false, excluding the player and the target, and
        // including other players only when m_7099_ allows.
        BijuuEntity.applyTypeImpact(level, type, player.m_20182_(), player.m_20154_(), target, true);
        double radius = switch (type) {
            case KURAMA, GYUKI -> 6.0;
            case SON_GOKU, KOKUO, SAIKEN, CHOMEI -> 5.0;
            case SHUKAKU, MATATABI, ISOBU -> 4.0;
            case JUUBI -> 8.0;
        };
        level.m_6443_(LivingEntity.class, target.m_20191_().m_82400_(radius),
                        other -> other != player && other != target && other.m_6084_()
                                && (!(other instanceof Player otherPlayer) || player.m_7099_(otherPlayer)))
                .forEach(other -> BijuuEntity.applyTypeImpact(level, type, player.m_20182_(),
                        player.m_20154_(), other, false));
    }

    /**
     * The spread is 0.8 + 0.55 × stage and the count 24 + 16 × stage; stage 2 gives 1.9 and 56,
     * with a second particle at half that count. Volume rises by 0.25 per stage, and pitch drops
     * by 0.012 per legacyId.
     */
    private static void transformationBurst(ServerPlayer player, BijuuType type, int stage) {
        if (!(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        double radius = 0.8 + stage * 0.55;
        int amount = 24 + stage * 16;
        SimpleParticleType primary = switch (type) {
            case KURAMA -> ParticleTypes.f_123744_;
            case MATATABI -> ParticleTypes.f_123745_;
            case ISOBU, SAIKEN -> ParticleTypes.f_123769_;
            case SON_GOKU -> ParticleTypes.f_123744_;
            case KOKUO -> ParticleTypes.f_123796_;
            case SHUKAKU -> ParticleTypes.f_123759_;
            case GYUKI -> ParticleTypes.f_123765_;
            case CHOMEI -> ParticleTypes.f_123810_;
            case JUUBI -> ParticleTypes.f_123799_;
        };
        level.m_8767_(primary, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                amount, radius, 1.2 + stage * 0.25, radius, 0.08);
        level.m_8767_(ParticleTypes.f_123759_, player.m_20185_(), player.m_20186_() + 0.5, player.m_20189_(),
                amount / 2, radius, 0.6, radius, 0.12);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12363_, SoundSource.PLAYERS,
                1.4f + stage * 0.25f, 0.86f - type.legacyId() * 0.012f);
    }

    /**
     * Small wrapper that reads and writes int and long values in the player's persistent data by
     * key.
     */
    private record CompoundTagAccess(ServerPlayer player) {
        int getInt(String key) {
            return player.getPersistentData().m_128451_(key);
        }

        long getLong(String key) {
            return player.getPersistentData().m_128454_(key);
        }

        void putInt(String key, int value) {
            player.getPersistentData().m_128405_(key, value);
        }

        void putLong(String key, long value) {
            player.getPersistentData().m_128356_(key, value);
        }
    }
}
