/*
 * Server-side handler for clan jutsu. cast checks clan, unlock, cooldown and chakra, then execute
 * sends the jutsu to a per-jutsu handler that either applies effects at once or queues a
 * LevelTask. Eye abilities are tracked in ACTIVE_EYES and mirrored in three family sets;
 * tickPlayer drains chakra for them and refreshes their sight effects on every player tick. Queued
 * tasks sit in static lists that tickLevel advances on each level tick, dropping any whose tick
 * returns false. Timed per-entity states live in UUID-keyed maps, which cleanupExpired prunes
 * whenever the level time differs from the last pass. handleLivingHurt and the projectile hooks
 * let these states change damage and impacts, while onPlayerDeath and clear wipe player or level
 * state.
 */
package org.miriro.mod;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.network.PacketDistributor;

public final class ClanJutsuManager
{
    /**
     * Level time of the last cleanupExpired pass. Long.MIN_VALUE differs from any real level time,
     * so the next tickPlayer runs a pass; clear resets it to this value for the same reason.
     */
    private static long lastCleanupTime = Long.MIN_VALUE;
    /**
     * Key of the compound inside the player's persistent data that maps a jutsu key to the level
     * time at which its cooldown ends.
     */
    private static final String COOLDOWN_ROOT = "MiriRoClanCooldowns";
    /**
     * Family sets mirror ACTIVE_EYES: activateEye adds the player's id to exactly one of them and
     * deactivateEye removes it from all three. Much of the file tests these sets rather than the
     * map, for example SHARINGAN for copying, the dodge and eye contact.
     */
    private static final Set<UUID> BYAKUGAN = new HashSet<>();
    private static final Set<UUID> SHARINGAN = new HashSet<>();
    private static final Set<UUID> CELESTIAL_SIGHT = new HashSet<>();
    /**
     * At most one open eye per player UUID. Its powerRank drives the rank checks, and its presence
     * decides whether cycling reopens an eye.
     */
    private static final Map<UUID, EyeMode> ACTIVE_EYES = new HashMap<>();
    /**
     * Persistent string holding the EyeMode key chosen for toggling. It is kept while the eye is
     * closed, so the next toggle reopens the same eye.
     */
    private static final String SELECTED_EYE_KEY = "MiriRoSelectedEye";
    /**
     * Fixed modifier UUIDs let clearTomoeBuffs remove exactly the modifiers that applyTomoeBuffs
     * added, so switching eyes replaces the buffs instead of stacking them.
     */
    private static final UUID TOMOE_SPEED_ID = UUID.fromString("60c13273-674f-4ca9-aa44-dd33365155d1");
    private static final UUID TOMOE_ATTACK_SPEED_ID = UUID.fromString("274d046e-fb01-4388-a948-7427cfac62e7");
    private static final UUID TOMOE_ATTACK_DAMAGE_ID = UUID.fromString("aec43311-94d2-4792-8c13-44fd10aaf27a");
    /**
     * Per-player chakra regen and cost multipliers with an expiry. applyChakraModifier merges new
     * values in; chakraRegenMultiplier and chakraCostMultiplier read them.
     */
    private static final Map<UUID, ModifierState> MODIFIERS = new HashMap<>();
    /**
     * Timed marks keyed by entity UUID, each value being the level time at which the mark ends. A
     * mark counts as active only while that value is greater than the current time, and
     * cleanupExpired deletes it once the time is reached.
     */
    private static final Map<UUID, Long> PHANTOM_PAIN = new HashMap<>();
    private static final Map<UUID, Long> DREAM_BIND = new HashMap<>();
    private static final Map<UUID, Long> ABSORPTION = new HashMap<>();
    /**
     * OBSERVED holds the last jutsu each Sharingan watcher saw, valid for 160 ticks. COPIED holds
     * the jutsu captured from that observation, valid for 600 ticks or until it is released.
     */
    private static final Map<UUID, ObservedJutsu> OBSERVED = new HashMap<>();
    private static final Map<UUID, ObservedJutsu> COPIED = new HashMap<>();
    /**
     * Counts consecutive black receiver hits per target. The count restarts when more than 45
     * ticks pass between hits.
     */
    private static final Map<UUID, ReceiverHits> RECEIVER_HITS = new HashMap<>();

    /**
     * Queued work advanced by tickLevel. Each task stores its own level and is ticked only by that
     * level's call, so tasks from several levels can share one list.
     */
    private static final List<AreaTask> AREAS = new ArrayList<>();
    private static final List<ComboTask> COMBOS = new ArrayList<>();
    private static final List<ChainTask> CHAINS = new ArrayList<>();
    private static final List<SealTrap> TRAPS = new ArrayList<>();
    private static final List<PortalTask> PORTALS = new ArrayList<>();
    private static final List<MindPuppetTask> PUPPETS = new ArrayList<>();
    private static final List<HealTask> HEALS = new ArrayList<>();
    private static final List<AnchoredChainTask> ANCHORED_CHAINS = new ArrayList<>();
    /**
     * Open palm sequences keyed by the casting player's UUID. Each player has at most one, and
     * starting another overwrites it.
     */
    private static final Map<UUID, PalmChallenge> PALM_CHALLENGES = new HashMap<>();

    // Jutsu that a Sharingan user can never observe or copy.
    private static final EnumSet<JutsuType> UNCOPYABLE = EnumSet.of(JutsuType.KURAMA_NIGHTMARE_STAGE, JutsuType.HYUGA_BYAKUGAN,
            JutsuType.HYUGA_BYAKUGAN_2, JutsuType.HYUGA_BYAKUGAN_3, JutsuType.HYUGA_64_PALMS_DOMAIN, JutsuType.UCHIHA_SHARINGAN,
            JutsuType.UCHIHA_SHARINGAN_2_TOMOE, JutsuType.UCHIHA_SHARINGAN_3_TOMOE, JutsuType.UCHIHA_COPY_JUTSU,
            JutsuType.UCHIHA_AMATERASU_GROUND, JutsuType.UCHIHA_KAMUI_TOUCH, JutsuType.UCHIHA_KAMUI_INTANGIBILITY,
            JutsuType.UCHIHA_KAMUI_LONG_RANGE, JutsuType.UZUMAKI_FOUR_SYMBOL_SPIRAL_SEAL,
            JutsuType.UZUMAKI_ADAMANTINE_CHAIN_PRISON, JutsuType.OTSUTSUKI_CELESTIAL_SIGHT,
            JutsuType.OTSUTSUKI_CHAKRA_ABSORPTION, JutsuType.OTSUTSUKI_CELESTIAL_JUDGEMENT,
            JutsuType.RINNEGAN_CHIBAKU_TENSEI, JutsuType.RINNEGAN_CHIBAKU_TENSEI_2, JutsuType.RINNEGAN_SHINRA_TENSEI,
            JutsuType.RINNEGAN_SHINRA_TENSEI_2);

    /**
     * Holds only static state and helpers; the private constructor prevents instances.
     */
    private ClanJutsuManager()
    {
    }

    /**
     * A null type is never treated as a clan jutsu.
     */
    public static boolean isClanJutsu(JutsuType type)
    {
        return type != null && type.isClanJutsu();
    }

    /**
     * Resolves the clan from the jutsu key prefix through requiredClan. Returns null when no
     * listed prefix matches.
     */
    public static ShinobiClan clanFor(JutsuType type)
    {
        return requiredClan(type);
    }

    /**
     * Only the nightmare stage reports a cooldown (90). Every other type returns 0, matching cast,
     * which stores no cooldown for them.
     */
    public static int cooldownFor(JutsuType type)
    {
        return type == JutsuType.KURAMA_NIGHTMARE_STAGE
                ? cooldownSeconds(type)
                : 0;
    }

    /**
     * Runs checks and payment in a fixed order: clan, unlock, special routes, eye toggles, a
     * stored copy, cooldown, chakra, then execute. Chakra and the nightmare cooldown are taken
     * before execute; when execute returns false both are refunded, so a cast with no target costs
     * nothing. Heritage, delayed Mangekyou, absorption and intangibility jutsu return whatever
     * their own manager reports and skip every later step.
     */
    public static boolean cast(ServerPlayer player, JutsuType type)
    {
        // A type whose key matches no clan prefix gets the generic message. Otherwise the message
        // names the clan the player lacks.
        ShinobiClan required = requiredClan(type);
        if (required == null || !PlayerShinobiData.hasClan(player, required))
        {
            player.m_5661_(required == null
                    ? ModText.text("message.correct_clan_required")
                    : ModText.text("message.clan_required", required.displayComponent()), true);
            return false;
        }
        if (!PlayerJutsuUnlockData.hasUnlocked(player, type))
        {
            player.m_5661_(ModText.text("message.unlock_from_clan_scroll"), true);
            return false;
        }

        // The next four routes hand the jutsu to other managers that do their own charging, so the
        // cooldown and chakra steps below never run for them.
        if (HeritageClanJutsuManager.isHeritage(type))
        {
            return HeritageClanJutsuManager.cast(player, type);
        }

        if (MangekyouJutsuManager.isDelayed(type))
        {
            return MangekyouJutsuManager.start(player, type);
        }

        if (type == JutsuType.OTSUTSUKI_CHAKRA_ABSORPTION)
        {
            return OtsutsukiNinjutsuAbsorptionManager.toggle(player, type.chakraCost());
        }

        if (type == JutsuType.UCHIHA_KAMUI_INTANGIBILITY)
        {
            return KamuiJutsuManager.toggleIntangibility(player, type.chakraCost());
        }

        // Eye toggles are not charged here; activateEye charges the eye's opening cost instead.
        if (isToggle(type))
        {
            return toggle(player, type);
        }

        // While a copy is stored and live, the copy jutsu releases it instead of capturing a new
        // one. useStoredCopy also returns true when chakra is short, which ends cast here without
        // a capture.
        if (type == JutsuType.UCHIHA_COPY_JUTSU && useStoredCopy(player))
        {
            return true;
        }

        // Only the nightmare stage is checked. The remaining ticks are shown in seconds with one
        // decimal; for example, 30 ticks left shows 1.5.
        long remaining = type == JutsuType.KURAMA_NIGHTMARE_STAGE
                ? cooldownRemaining(player, type)
                : 0L;
        if (remaining > 0L)
        {
            player.m_5661_(ModText.text("message.cooldown", String.format(Locale.ROOT, "%.1f", remaining / 20.0D)), true);
            return false;
        }
        if (!PlayerSkillData.consumeChakra(player, type.chakraCost()))
        {
            player.m_5661_(ModText.text("message.not_enough_chakra"), true);
            return false;
        }
        if (type == JutsuType.KURAMA_NIGHTMARE_STAGE)
        {
            // The cooldown is stored before execute and removed again below if execute fails, so a
            // failed nightmare cast leaves no cooldown.
            setCooldown(player, type, effectiveCooldownTicks(player, type));
        }
        player.m_21011_(InteractionHand.MAIN_HAND, true);

        boolean success = execute(player, type, 1.0F);
        if (!success)
        {
            PlayerSkillData.restoreChakra(player, type.chakraCost());
            if (type == JutsuType.KURAMA_NIGHTMARE_STAGE)
            {
                clearCooldown(player, type);
            }
            return false;
        }
        // Sound, particles and the Sharingan observation record follow only a successful execute,
        // so a failed cast can never be observed or copied.
        playCastSound(player, type);
        activationVisual(player, type);
        recordObservedJutsu(player, type);
        return true;
    }

    /**
     * Sends each jutsu type to its handler. power scales damage or push in the handlers that take
     * it: 1.0 for normal casts and 0.6 for released copies. A false result makes cast refund the
     * chakra and clear the nightmare cooldown.
     */
    private static boolean execute(ServerPlayer player, JutsuType type, float power)
    {
        return switch (type)
        {
            case KURAMA_RED_MIST -> castArea(player, AreaKind.RED_MIST, player.m_20182_(), 8.0D, 120, power);
            case KURAMA_PHANTOM_PAIN -> castPhantomPain(player, power);
            case KURAMA_DREAM_BIND -> castDreamBind(player);
            case KURAMA_FALSE_REALITY -> castArea(player, AreaKind.FALSE_REALITY, lookPosition(player, 12.0D), 10.0D, 160, power);
            case KURAMA_MIND_PUPPET -> castMindPuppet(player);
            case KURAMA_NIGHTMARE_STAGE -> castNightmare(player, power);
            case KURAMA_PHANTOM_INVASION -> castPhantomInvasion(player);
            case HYUGA_TENKETSU_STRIKE -> castTenketsuStrike(player, power);
            case HYUGA_KAITEN -> castArea(player, AreaKind.KAITEN, player.m_20182_(), 4.0D, 50, power);
            case HYUGA_AIR_PALM -> castAirPalm(player, power);
            // The 32 palms jutsu asks for 22 qualifying hits and the domain for 64.
            // completePalmsSequence picks its heavier branch only at 64 or more.
            case HYUGA_32_PALMS -> castPalmsChallenge(player, 22);
            case HYUGA_64_PALMS_DOMAIN -> castPalmsChallenge(player, 64);
            case UCHIHA_EYE_CONTACT_GENJUTSU -> castEyeContact(player);
            case UCHIHA_COPY_JUTSU -> captureCopy(player);
            case UCHIHA_GREAT_FIREBALL -> castGreatFireball(player, power);
            case UCHIHA_SHURIKEN_PREDICTION -> castShurikenFan(player, power);
            // These types return false here; if cast reaches this switch with one of them, it
            // refunds the chakra.
            case UCHIHA_AMATERASU_GROUND, UCHIHA_AMATERASU_TARGET,
                    UCHIHA_IZANAGI, UCHIHA_TSUKUYOMI -> false;
            case UCHIHA_KAMUI_TOUCH -> KamuiJutsuManager.castTouch(player);
            case UCHIHA_KAMUI_LONG_RANGE -> KamuiJutsuManager.castLongRange(player);
            case UCHIHA_KAMUI_INTANGIBILITY -> false;
            case UZUMAKI_CHAKRA_CHAIN -> castChakraChain(player);
            case UZUMAKI_SEAL_TRAP -> castSealTrap(player);
            case UZUMAKI_ADAMANTINE_BARRIER -> castArea(player, AreaKind.BARRIER, player.m_20182_(), 5.0D, 160, power);
            case UZUMAKI_LIFE_FORCE_HEAL -> castLifeForceHeal(player);
            case UZUMAKI_CHAKRA_SUPPRESSION_SEAL -> castSuppressionSeal(player);
            case UZUMAKI_FOUR_SYMBOL_SPIRAL_SEAL -> castFourSymbolSeal(player, power);
            case UZUMAKI_ADAMANTINE_CHAIN_PRISON -> castAdamantineChainPrison(player);
            case OTSUTSUKI_BLACK_RECEIVERS -> castBlackReceivers(player, power);
            case OTSUTSUKI_SPACE_RIFT -> castSpaceRift(player);
            case OTSUTSUKI_GRAVITY_PALM -> castGravityPalm(player, power);
            case OTSUTSUKI_CHAKRA_ABSORPTION -> false;
            case OTSUTSUKI_CELESTIAL_JUDGEMENT -> castArea(player, AreaKind.CELESTIAL_JUDGEMENT, player.m_20182_(), 12.0D, 160, power);
            default -> false;
        };
    }

    /**
     * Stores the jutsu's eye as the selected eye, then toggles it. Casting a specific eye jutsu
     * therefore both selects that eye and opens or closes it.
     */
    private static boolean toggle(ServerPlayer player, JutsuType type)
    {
        EyeMode eye = EyeMode.fromJutsu(type);
        if (eye == null)
        {
            return false;
        }
        player.getPersistentData().m_128359_(SELECTED_EYE_KEY, eye.key);
        return toggleSelectedEye(player);
    }

    /**
     * Eye key handler: cycle moves the selection, otherwise the selected eye is toggled. While
     * Mangekyou is selected, cycling first steps through the owned Mangekyou types and moves to
     * the next eye only after the last type. Cycling keeps the open or closed state: an open eye
     * is closed, the selection moves, and the new eye opens without its opening cost.
     */
    public static void handleEyeKey(ServerPlayer player, boolean cycle)
    {
        List<EyeMode> available = availableEyes(player);
        if (available.isEmpty())
        {
            player.m_5661_(ModText.text("message.no_eye_unlocked"), true);
            return;
        }
        EyeMode selected = selectedEye(player, available);
        if (cycle)
        {
            if (selected == EyeMode.MANGEKYOU && cycleOwnedMangekyou(player))
            {
                return;
            }
            int index = available.indexOf(selected);
            // Wraps around the list: with three available eyes, index 2 gives (2 + 1) % 3 = 0.
            // With one eye available it reselects that eye. The index is never -1, because
            // selectedEye always returns a member of available.
            EyeMode next = available.get((index + 1) % available.size());
            boolean wasActive = ACTIVE_EYES.containsKey(player.m_20148_());
            deactivateEye(player, false);
            // Entering Mangekyou from another eye resets to the first owned type, so the walk
            // through types always starts at the beginning.
            if (next == EyeMode.MANGEKYOU)
            {
                List<MangekyouType> owned = PlayerMangekyouData.getOwnedTypes(player);
                if (!owned.isEmpty())
                {
                    PlayerMangekyouData.setType(player, owned.get(0));
                }
            }
            player.getPersistentData().m_128359_(SELECTED_EYE_KEY, next.key);
            player.m_5661_(ModText.text("message.eye_selected", next.displayComponent()), true);
            if (wasActive)
            {
                activateEye(player, next, false);
            }
            return;
        }
        toggleSelectedEye(player);
    }

    /**
     * Compares ranks, so any active eye ranked 40 or higher passes. Celestial Sight (60) passes as
     * well as Mangekyou (40) and Rinnegan (50).
     */
    public static boolean hasActiveMangekyouOrRinnegan(ServerPlayer player)
    {
        return activeEyeRank(player) >= EyeMode.MANGEKYOU.powerRank;
    }

    /**
     * A higher-ranked open eye satisfies a lower requirement; for example, Rinnegan (50) meets
     * MANGEKYOU_SHARINGAN (40). Any other kekkei genkai maps to Integer.MAX_VALUE, which no rank
     * reaches.
     */
    public static boolean activeEyeSatisfies(ServerPlayer player, KekkeiGenkai required)
    {
        int requiredRank = switch (required)
        {
            case SHARINGAN -> EyeMode.SHARINGAN_ONE.powerRank;
            case MANGEKYOU_SHARINGAN -> EyeMode.MANGEKYOU.powerRank;
            case RINNEGAN -> EyeMode.RINNEGAN.powerRank;
            default -> Integer.MAX_VALUE;
        };
        return activeEyeRank(player) >= requiredRank;
    }

    /**
     * No open eye gives rank 0, which is below every EyeMode rank.
     */
    private static int activeEyeRank(ServerPlayer player)
    {
        EyeMode active = ACTIVE_EYES.get(player.m_20148_());
        return active == null ? 0 : active.powerRank;
    }

    public static boolean isMangekyouActive(ServerPlayer player)
    {
        return ACTIVE_EYES.get(player.m_20148_()) == EyeMode.MANGEKYOU;
    }

    public static boolean isRinneganActive(ServerPlayer player)
    {
        return ACTIVE_EYES.get(player.m_20148_()) == EyeMode.RINNEGAN;
    }

    /**
     * Re-sends the packets without changing any state. Trackers get an empty key and the player
     * gets the texture key, the same split activateEye uses. Does nothing while no eye is open.
     */
    public static void refreshEyeVisual(ServerPlayer player)
    {
        EyeMode active = ACTIVE_EYES.get(player.m_20148_());
        if (active != null)
        {
            ModNetworking.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> player),
                    new ClientboundEyeStatePacket(player.m_20148_(), ""));
            ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new ClientboundEyeStatePacket(player.m_20148_(), eyeTextureKey(player, active)));
        }
    }

    /**
     * Closes the selected eye if it is the one open. Otherwise it closes whatever is open and
     * opens the selected eye, paying the opening cost. If opening fails, false is returned and no
     * eye is left active.
     */
    private static boolean toggleSelectedEye(ServerPlayer player)
    {
        List<EyeMode> available = availableEyes(player);
        if (available.isEmpty())
        {
            player.m_5661_(ModText.text("message.no_eye_unlocked"), true);
            return false;
        }
        EyeMode selected = selectedEye(player, available);
        EyeMode active = ACTIVE_EYES.get(player.m_20148_());
        if (active == selected)
        {
            deactivateEye(player, true);
            return true;
        }
        deactivateEye(player, false);
        return activateEye(player, selected, true);
    }

    /**
     * Gates are checked in order: Rinnegan needs an eternal Mangekyou, then the skill gate, then
     * the opening cost when chargeOpeningCost is set. State is written only after all pass, so a
     * failure leaves nothing half-applied. Cycling passes false, so switching an already open eye
     * is free.
     */
    private static boolean activateEye(ServerPlayer player, EyeMode eye, boolean chargeOpeningCost)
    {
        if (eye == EyeMode.RINNEGAN && !PlayerMangekyouData.hasEternal(player))
        {
            player.m_5661_(ModText.text("message.rinnegan.requires_eternal"), true);
            return false;
        }
        if (!hasEyeSkillRequirement(player, eye))
        {
            return false;
        }
        if (chargeOpeningCost && !PlayerSkillData.consumeChakra(player, eye.openingCost))
        {
            player.m_5661_(ModText.text("message.not_enough_chakra"), true);
            return false;
        }
        UUID id = player.m_20148_();
        ACTIVE_EYES.put(id, eye);
        applyTomoeBuffs(player, eye);
        // Mangekyou and Rinnegan fall into the else branch, so they join SHARINGAN and are
        // drained, dodged and observed exactly like the tomoe eyes.
        if (eye.isByakuganFamily())
        {
            BYAKUGAN.add(id);
        }
        else if (eye == EyeMode.CELESTIAL_SIGHT)
        {
            CELESTIAL_SIGHT.add(id);
        }
        else
        {
            SHARINGAN.add(id);
        }
        player.m_21011_(InteractionHand.MAIN_HAND, true);
        play(player, ModSounds.EYE_ACTIVATION.get(), 1.0F, eye.isSharinganFamily() ? 0.85F : 1.12F);
        ParticleOptions schoolBurst = eye.isByakuganFamily()
                ? ModParticles.BLUE_TENKETSU_DOT.get()
                : eye.isSharinganFamily() ? ModParticles.SHARINGAN_TRACE.get() : ModParticles.COSMIC_DUST.get();
        particleBurst(player.m_284548_(), schoolBurst, player.m_20182_().m_82520_(0.0D, 1.55D, 0.0D), 38, 0.55D);
        if (eye.isSharinganFamily())
        {
            sendVisual(player, "sharingan", 28, 0.12F, 3, 0.1F);
        }
        // Trackers always receive an empty key, so only the player's own client is sent the
        // texture key. syncEyeState follows the same rule for newly tracked players.
        ModNetworking.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> player),
                new ClientboundEyeStatePacket(id, ""));
        ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new ClientboundEyeStatePacket(id, eyeTextureKey(player, eye)));
        // Mangekyou also makes sure a Mangekyou type is set and syncs PlayerMangekyouData's
        // blindness state on every opening.
        if (eye == EyeMode.MANGEKYOU)
        {
            PlayerMangekyouData.ensureType(player);
            PlayerMangekyouData.syncBlindness(player);
        }
        player.m_5661_(ModText.text("message.eye_activated", eye.displayComponent()), true);
        return true;
    }

    /**
     * Otsutsuki clan members open any Byakugan tier without a skill check. Tiers that have a
     * matching jutsu use JutsuSkillGate.check; Mangekyou and Rinnegan use the kekkei genkai unlock
     * check. The switch has no default, so it must list every EyeMode constant.
     */
    private static boolean hasEyeSkillRequirement(ServerPlayer player, EyeMode eye)
    {
        if (PlayerShinobiData.hasClan(player, ShinobiClan.OUTSUSUKI)
                && (eye == EyeMode.BYAKUGAN || eye == EyeMode.BYAKUGAN_TWO || eye == EyeMode.BYAKUGAN_THREE))
        {
            return true;
        }
        JutsuType type = switch (eye)
        {
            case BYAKUGAN -> JutsuType.HYUGA_BYAKUGAN;
            case BYAKUGAN_TWO -> JutsuType.HYUGA_BYAKUGAN_2;
            case BYAKUGAN_THREE -> JutsuType.HYUGA_BYAKUGAN_3;
            case SHARINGAN_ONE -> JutsuType.UCHIHA_SHARINGAN;
            case SHARINGAN_TWO -> JutsuType.UCHIHA_SHARINGAN_2_TOMOE;
            case SHARINGAN_THREE -> JutsuType.UCHIHA_SHARINGAN_3_TOMOE;
            case CELESTIAL_SIGHT -> JutsuType.OTSUTSUKI_CELESTIAL_SIGHT;
            case MANGEKYOU, RINNEGAN -> null;
        };
        if (type != null)
        {
            return JutsuSkillGate.check(player, type, true);
        }
        return JutsuSkillGate.checkEyeUnlock(player, eye == EyeMode.MANGEKYOU
                ? KekkeiGenkai.MANGEKYOU_SHARINGAN
                : KekkeiGenkai.RINNEGAN, true);
    }

    /**
     * Clears every trace of an open eye: the map entry, all three family sets, the f_19611_ effect
     * that tickToggle grants while Byakugan is open, the tomoe modifiers and the client overlay.
     * It can run with no eye open; the message appears only when an eye was actually closed.
     */
    private static void deactivateEye(ServerPlayer player, boolean showMessage)
    {
        UUID id = player.m_20148_();
        EyeMode previous = ACTIVE_EYES.remove(id);
        BYAKUGAN.remove(id);
        SHARINGAN.remove(id);
        CELESTIAL_SIGHT.remove(id);
        player.m_21195_(MobEffects.f_19611_);
        clearTomoeBuffs(player);
        sendVisual(player, "", 1, 0.0F, 0, 0.0F);
        ModNetworking.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> player),
                new ClientboundEyeStatePacket(id, ""));
        ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new ClientboundEyeStatePacket(id, ""));
        if (showMessage && previous != null)
        {
            player.m_5661_(ModText.text("message.eye_deactivated", previous.displayComponent()), true);
        }
    }

    /**
     * Builds the list with the highest tier first within each family, then Mangekyou, Rinnegan and
     * Celestial Sight. This order sets the default selection (index 0) and the cycle order; for
     * example, a player with Byakugan and Byakugan II defaults to Byakugan II. Otsutsuki members
     * with Celestial Sight unlocked also get the base Byakugan. Rinnegan needs both the kekkei
     * genkai and an eternal Mangekyou.
     */
    private static List<EyeMode> availableEyes(ServerPlayer player)
    {
        List<EyeMode> eyes = new ArrayList<>();
        boolean otsutsukiSight = PlayerShinobiData.hasClan(player, ShinobiClan.OUTSUSUKI)
                && PlayerJutsuUnlockData.hasUnlocked(player, JutsuType.OTSUTSUKI_CELESTIAL_SIGHT);
        if (PlayerJutsuUnlockData.hasUnlocked(player, JutsuType.HYUGA_BYAKUGAN_3))
        {
            eyes.add(EyeMode.BYAKUGAN_THREE);
        }
        if (PlayerJutsuUnlockData.hasUnlocked(player, JutsuType.HYUGA_BYAKUGAN_2))
        {
            eyes.add(EyeMode.BYAKUGAN_TWO);
        }
        if (PlayerJutsuUnlockData.hasUnlocked(player, JutsuType.HYUGA_BYAKUGAN) || otsutsukiSight)
        {
            eyes.add(EyeMode.BYAKUGAN);
        }
        if (PlayerJutsuUnlockData.hasUnlocked(player, JutsuType.UCHIHA_SHARINGAN_3_TOMOE))
        {
            eyes.add(EyeMode.SHARINGAN_THREE);
        }
        if (PlayerJutsuUnlockData.hasUnlocked(player, JutsuType.UCHIHA_SHARINGAN_2_TOMOE))
        {
            eyes.add(EyeMode.SHARINGAN_TWO);
        }
        if (PlayerJutsuUnlockData.hasUnlocked(player, JutsuType.UCHIHA_SHARINGAN))
        {
            eyes.add(EyeMode.SHARINGAN_ONE);
        }
        if (PlayerShinobiData.hasKekkeiGenkai(player, KekkeiGenkai.MANGEKYOU_SHARINGAN))
        {
            eyes.add(EyeMode.MANGEKYOU);
        }
        if (PlayerShinobiData.hasKekkeiGenkai(player, KekkeiGenkai.RINNEGAN)
                && PlayerMangekyouData.hasEternal(player))
        {
            eyes.add(EyeMode.RINNEGAN);
        }
        if (PlayerJutsuUnlockData.hasUnlocked(player, JutsuType.OTSUTSUKI_CELESTIAL_SIGHT))
        {
            eyes.add(EyeMode.CELESTIAL_SIGHT);
        }
        return eyes;
    }

    /**
     * Advances to the next owned Mangekyou type and returns true. It returns false when fewer than
     * two types are owned or the current type is the last, which lets handleEyeKey move on to the
     * next eye. For example, with owned [A, B, C], B selects C, while C returns false; there is no
     * wrap back to A.
     */
    private static boolean cycleOwnedMangekyou(ServerPlayer player)
    {
        List<MangekyouType> owned = PlayerMangekyouData.getOwnedTypes(player);
        if (owned.size() < 2)
        {
            return false;
        }
        MangekyouType current = PlayerMangekyouData.ensureType(player);
        int currentIndex = owned.indexOf(current);
        if (currentIndex < 0 || currentIndex >= owned.size() - 1)
        {
            return false;
        }
        // An open Mangekyou is closed and reopened around the type change, without the opening
        // cost, so the new type's texture and state apply. A closed one stays closed.
        boolean wasActive = ACTIVE_EYES.get(player.m_20148_()) == EyeMode.MANGEKYOU;
        if (wasActive)
        {
            deactivateEye(player, false);
        }
        MangekyouType next = owned.get(currentIndex + 1);
        PlayerMangekyouData.setType(player, next);
        player.m_5661_(ModText.text("message.eye_selected", next.displayComponent()), true);
        if (wasActive)
        {
            activateEye(player, EyeMode.MANGEKYOU, false);
        }
        return true;
    }

    /**
     * The stage (1 to 3) scales three modifiers. At stage 3 the movement modifier is 0.09
     * (multiply total), attack speed gets +0.24 and attack damage +0.75. Mangekyou and Rinnegan
     * count as stage 3; Byakugan and Celestial Sight only clear the modifiers.
     */
    private static void applyTomoeBuffs(ServerPlayer player, EyeMode eye)
    {
        clearTomoeBuffs(player);
        int stage = switch (eye)
        {
            case SHARINGAN_ONE -> 1;
            case SHARINGAN_TWO -> 2;
            case SHARINGAN_THREE, MANGEKYOU, RINNEGAN -> 3;
            default -> 0;
        };
        if (stage == 0)
        {
            return;
        }
        addTransientModifier(player, Attributes.f_22279_, new AttributeModifier(
                TOMOE_SPEED_ID, "Sharingan tomoe movement", stage * 0.03D, AttributeModifier.Operation.MULTIPLY_TOTAL));
        addTransientModifier(player, Attributes.f_22283_, new AttributeModifier(
                TOMOE_ATTACK_SPEED_ID, "Sharingan tomoe attack speed", stage * 0.08D, AttributeModifier.Operation.ADDITION));
        addTransientModifier(player, Attributes.f_22281_, new AttributeModifier(
                TOMOE_ATTACK_DAMAGE_ID, "Sharingan tomoe attack damage", stage * 0.25D, AttributeModifier.Operation.ADDITION));
    }

    private static void clearTomoeBuffs(ServerPlayer player)
    {
        removeModifier(player, Attributes.f_22279_, TOMOE_SPEED_ID);
        removeModifier(player, Attributes.f_22283_, TOMOE_ATTACK_SPEED_ID);
        removeModifier(player, Attributes.f_22281_, TOMOE_ATTACK_DAMAGE_ID);
    }

    /**
     * Skips players whose m_21051_ returns null for the attribute.
     */
    private static void addTransientModifier(ServerPlayer player, Attribute attribute, AttributeModifier modifier)
    {
        AttributeInstance instance = player.m_21051_(attribute);
        if (instance != null)
        {
            instance.m_22118_(modifier);
        }
    }

    private static void removeModifier(ServerPlayer player, Attribute attribute, UUID modifierId)
    {
        AttributeInstance instance = player.m_21051_(attribute);
        if (instance != null)
        {
            instance.m_22120_(modifierId);
        }
    }

    /**
     * Falls back to the first available eye when nothing is stored or the stored eye is no longer
     * available. The result is written back so later calls agree. available must not be empty, or
     * get(0) throws.
     */
    private static EyeMode selectedEye(ServerPlayer player, List<EyeMode> available)
    {
        EyeMode stored = EyeMode.fromKey(player.getPersistentData().m_128461_(SELECTED_EYE_KEY));
        EyeMode selected = available.contains(stored) ? stored : available.get(0);
        player.getPersistentData().m_128359_(SELECTED_EYE_KEY, selected.key);
        return selected;
    }

    /**
     * The first player ticked at a new level time runs cleanupExpired for all timed maps. Then
     * this player's eye drains, Mangekyou use, dojutsu insight, absorption drain, phantom pain,
     * dream bind and clan passives run.
     */
    public static void tickPlayer(ServerPlayer player)
    {
        long time = player.m_9236_().m_46467_();
        UUID id = player.m_20148_();
        if (lastCleanupTime != time)
        {
            cleanupExpired(time);
            lastCleanupTime = time;
        }
        // Each call does nothing unless the player is in that set. Drain is chakra per interval:
        // Byakugan costs 1 every 20 ticks, Sharingan 3 every 40 and Celestial Sight 2 every 20.
        // All Byakugan tiers share one drain, and the tomoe eyes, Mangekyou and Rinnegan share the
        // Sharingan drain.
        tickToggle(player, BYAKUGAN, JutsuType.HYUGA_BYAKUGAN, 1, 20);
        tickToggle(player, SHARINGAN, JutsuType.UCHIHA_SHARINGAN, 3, 40);
        tickToggle(player, CELESTIAL_SIGHT, JutsuType.OTSUTSUKI_CELESTIAL_SIGHT, 2, 20);
        if (ACTIVE_EYES.get(id) == EyeMode.MANGEKYOU)
        {
            PlayerMangekyouData.tickActiveUse(player);
        }
        EyeMode active = ACTIVE_EYES.get(id);
        tickDojutsuInsight(player, active);

        // While absorption is active it costs 5 chakra every 20 player ticks. Running out removes
        // the mark at once.
        if (ABSORPTION.getOrDefault(id, 0L) > time && player.f_19797_ % 20 == 0)
        {
            if (!PlayerSkillData.consumeChakra(player, 5))
            {
                ABSORPTION.remove(id);
                player.m_5661_(ModText.text("message.absorption_ended_chakra"), true);
            }
        }
        // A phantom pain victim that passes the m_20142_ check takes 2 damage every 20 ticks and
        // gets a short kurama overlay.
        if (PHANTOM_PAIN.getOrDefault(id, 0L) > time && player.m_20142_() && player.f_19797_ % 20 == 0)
        {
            player.m_6469_(player.m_269291_().m_269425_(), 2.0F);
            sendVisual(player, "kurama", 16, 0.25F, 2, 0.12F);
        }
        // Upward motion of a dream-bound player is cancelled and horizontal motion cut to 15%; for
        // example, 0.4 becomes 0.06. Falling is left alone.
        if (DREAM_BIND.getOrDefault(id, 0L) > time && player.m_20184_().f_82480_ > 0.0D)
        {
            player.m_20334_(player.m_20184_().f_82479_ * 0.15D, 0.0D, player.m_20184_().f_82481_ * 0.15D);
            player.f_19812_ = true;
        }
        // Every 100 ticks Uzumaki members lose the four effects handled by shortenNegativeEffects
        // and receive a 45-tick f_19605_ effect at amplifier 0.
        if (player.f_19797_ % 100 == 0 && PlayerShinobiData.hasClan(player, ShinobiClan.UZUMAKI))
        {
            shortenNegativeEffects(player);
            player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 45, 0, false, false));
        }
        // Every 20 ticks Hyuga members see a marker on each live mob within 6 blocks whose m_5448_
        // is this player.
        if (player.f_19797_ % 20 == 0 && PlayerShinobiData.hasClan(player, ShinobiClan.HYUGA))
        {
            for (Mob mob : player.m_284548_().m_6443_(Mob.class, player.m_20191_().m_82400_(6.0D),
                    m -> m.m_6084_() && m.m_5448_() == player))
            {
                player.m_284548_().m_8767_(ModParticles.BLUE_TENKETSU_DOT.get(), mob.m_20185_(),
                        mob.m_20188_(), mob.m_20189_(), 3, 0.2D, 0.25D, 0.2D, 0.01D);
            }
        }
    }

    /**
     * Runs once per level tick. Each list advances only the tasks stored with this level.
     */
    public static void tickLevel(ServerLevel level)
    {
        tickPhantomPainMobs(level);
        tickTasks(level, AREAS);
        tickTasks(level, COMBOS);
        tickTasks(level, CHAINS);
        tickTasks(level, TRAPS);
        tickTasks(level, PORTALS);
        tickTasks(level, PUPPETS);
        tickTasks(level, HEALS);
        tickTasks(level, ANCHORED_CHAINS);
    }

    /**
     * Every so often, sends the observer the display name, selected slot index and slot key of the
     * player they look at. A closed eye, one or two tomoe, Byakugan and Celestial Sight give
     * interval 0 and send nothing. Three tomoe sends every 60 ticks, Mangekyou every 40 (20 with
     * eternal) and Rinnegan every 5. With no target, an empty name, slot -1 and an empty key are
     * sent.
     */
    private static void tickDojutsuInsight(ServerPlayer observer, EyeMode eye)
    {
        int interval = switch (eye == null ? EyeMode.SHARINGAN_ONE : eye)
        {
            case SHARINGAN_ONE -> 0;
            case SHARINGAN_TWO -> 0;
            case SHARINGAN_THREE -> 60;
            case MANGEKYOU -> PlayerMangekyouData.hasEternal(observer) ? 20 : 40;
            case RINNEGAN -> 5;
            default -> 0;
        };
        if (interval == 0 || observer.f_19797_ % interval != 0)
        {
            return;
        }
        ServerPlayer target = findObservedPlayer(observer, 32.0D);
        if (target == null)
        {
            ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> observer),
                    new ClientboundDojutsuInsightPacket("", -1, ""));
            return;
        }
        int selectedSlot = PlayerJutsuData.getSelectedSlot(target);
        List<String> slots = PlayerJutsuData.getSlots(target);
        // An out-of-range slot index is still sent as is, paired with an empty key.
        String selectedKey = selectedSlot >= 0 && selectedSlot < slots.size() ? slots.get(selectedSlot) : "";
        ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> observer),
                new ClientboundDojutsuInsightPacket(target.m_5446_().getString(), selectedSlot, selectedKey));
    }

    /**
     * First takes the player struck by the look ray within range, provided m_142582_ also passes.
     * Otherwise it picks the nearest player, by distance to the observer, whose box centre lies
     * within range and within about 20 degrees of the look direction (dot of at least 0.94).
     * Returns null when neither finds anyone.
     */
    private static ServerPlayer findObservedPlayer(ServerPlayer observer, double range)
    {
        Vec3 eye = observer.m_146892_();
        Vec3 direction = observer.m_20154_().m_82541_();
        Vec3 end = eye.m_82549_(direction.m_82490_(range));
        AABB area = observer.m_20191_().m_82369_(direction.m_82490_(range)).m_82400_(1.0D);
        EntityHitResult exactHit = ProjectileUtil.m_37287_(observer, eye, end, area,
                entity -> entity instanceof ServerPlayer player && player.m_6084_() && player != observer
                        && !player.m_5833_(), range * range);
        if (exactHit != null && exactHit.m_82443_() instanceof ServerPlayer target
                && observer.m_142582_(target))
        {
            return target;
        }
        return observer.m_284548_().m_6443_(ServerPlayer.class, observer.m_20191_().m_82400_(range),
                        target -> target != observer && target.m_6084_() && !target.m_5833_() && observer.m_142582_(target)).stream()
                .filter(target ->
                {
                    Vec3 toward = target.m_20191_().m_82399_().m_82546_(eye);
                    return toward.m_82556_() <= range * range
                            && toward.m_82541_().m_82526_(direction) >= 0.94D;
                })
                .min(Comparator.comparingDouble(observer::m_20280_))
                .orElse(null);
    }

    /**
     * Uses the iterator so finished tasks can be removed during the pass without a
     * ConcurrentModificationException. Tasks belonging to another level are left untouched.
     */
    private static <T extends LevelTask> void tickTasks(ServerLevel level, List<T> tasks)
    {
        Iterator<T> iterator = tasks.iterator();
        while (iterator.hasNext())
        {
            T task = iterator.next();
            if (task.level() == level && !task.tick())
            {
                iterator.remove();
            }
        }
    }

    /**
     * Runs one open eye family: the eye closes when the m_6084_ check fails or when drain cannot
     * be paid on an interval tick, and otherwise its sight effects are applied. Because && binds
     * tighter than ||, the chakra check runs only on interval ticks, while the alive check runs
     * every tick.
     */
    private static void tickToggle(ServerPlayer player, Set<UUID> active, JutsuType type, int drain, int interval)
    {
        if (!active.contains(player.m_20148_()))
        {
            return;
        }
        if (!player.m_6084_() || player.f_19797_ % interval == 0
                && !PlayerSkillData.consumeChakra(player, drain))
        {
            deactivateEye(player, false);
            player.m_5661_(ModText.text("message.jutsu_deactivated_chakra", type.displayComponent()), true);
            return;
        }
        // Celestial Sight reaches 36 blocks; the other families reach 32.
        double range = type == JutsuType.OTSUTSUKI_CELESTIAL_SIGHT ? 36.0D : 32.0D;
        if (type == JutsuType.HYUGA_BYAKUGAN)
        {
            // Byakugan renews a 240-tick f_19611_ effect every tick; deactivateEye removes it when
            // the eye closes.
            player.m_7292_(new MobEffectInstance(MobEffects.f_19611_, 240, 0, false, false));
        }
        if (player.f_19797_ % 20 == 0)
        {
            // Every 20 ticks, every other live entity in the range box gets a 28-tick f_19619_
            // effect, which outlasts the 20-tick gap, plus a particle in the family's style.
            for (LivingEntity target : player.m_284548_().m_6443_(LivingEntity.class,
                    player.m_20191_().m_82400_(range), target -> target != player && target.m_6084_()))
            {
                target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 28, 0, false, false));
                ParticleOptions particle = type == JutsuType.UCHIHA_SHARINGAN
                        ? ModParticles.SHARINGAN_TRACE.get()
                        : type == JutsuType.HYUGA_BYAKUGAN ? ModParticles.BLUE_TENKETSU_DOT.get() : ModParticles.COSMIC_DUST.get();
                player.m_284548_().m_8767_(particle, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.65D,
                        target.m_20189_(), 2, 0.15D, 0.25D, 0.15D, 0.01D);
            }
        }
        if (type == JutsuType.HYUGA_BYAKUGAN && player.f_19797_ % 20 == 0)
        {
            // Byakugan reports the looked-at entity's name, rounded health and maximum, its
            // m_21230_ value and its chakra. Chakra is only known for players; anything else shows
            // "unknown".
            LivingEntity inspected = findTarget(player, 32.0D);
            if (inspected != null)
            {
                String chakra = inspected instanceof ServerPlayer other
                        ? Integer.toString(PlayerSkillData.getChakra(other))
                        : "unknown";
                player.m_5661_(ModText.text("message.eye_target_info", inspected.m_5446_(),
                        Math.round(inspected.m_21223_()), Math.round(inspected.m_21233_()),
                        inspected.m_21230_(), chakra), true);
            }
        }
        // Sharingan marks every projectile within 18 blocks every 6 ticks.
        if (type == JutsuType.UCHIHA_SHARINGAN && player.f_19797_ % 6 == 0)
        {
            for (Projectile projectile : player.m_284548_()
                    .m_45976_(Projectile.class, player.m_20191_().m_82400_(18.0D)))
            {
                player.m_284548_().m_8767_(ModParticles.SHARINGAN_TRACE.get(), projectile.m_20185_(),
                        projectile.m_20186_(), projectile.m_20189_(), 2, 0.04D, 0.04D, 0.04D, 0.0D);
            }
        }
        if (type == JutsuType.OTSUTSUKI_CELESTIAL_SIGHT && player.f_19797_ % 10 == 0)
        {
            revealJutsuEnergy(player);
        }
        // Byakugan sends no overlay here. The other families resend a 30-tick overlay every 20
        // ticks, so it stays up between refreshes.
        if (player.f_19797_ % 20 == 0 && type != JutsuType.HYUGA_BYAKUGAN)
        {
            sendVisual(player, visualKey(type), 30, 0.18F, 0, 0.0F);
        }
    }

    /**
     * Handles phantom pain on mobs, which tickPlayer does not cover. Every 10 level ticks each
     * marked, live mob gets a 14-tick effect; on ticks divisible by 20, a mob with an m_5448_
     * target also has its navigation stopped, motion cut to 20% and takes 2 damage. Entities not
     * found in this level are skipped, so each level handles only its own mobs.
     */
    private static void tickPhantomPainMobs(ServerLevel level)
    {
        if (level.m_46467_() % 10L != 0L || PHANTOM_PAIN.isEmpty())
        {
            return;
        }
        for (var entry : PHANTOM_PAIN.entrySet())
        {
            Entity entity = level.m_8791_(entry.getKey());
            if (!(entity instanceof Mob mob) || !mob.m_6084_() || entry.getValue() <= level.m_46467_())
            {
                continue;
            }
            mob.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 14, 1, false, false));
            if (mob.m_5448_() != null && level.m_46467_() % 20L == 0L)
            {
                mob.m_21573_().m_26573_();
                mob.m_20256_(mob.m_20184_().m_82490_(0.2D));
                mob.m_6469_(level.m_269111_().m_269425_(), 2.0F);
                level.m_8767_(ModParticles.RED_ILLUSION_MIST.get(), mob.m_20185_(),
                        mob.m_20188_(), mob.m_20189_(), 6, 0.25D, 0.25D, 0.25D, 0.01D);
            }
        }
    }

    /**
     * Shows markers only to this player, through playerParticles, for areas, traps, both portal
     * ends and live projectiles within 36 blocks. Area markers spread more for larger areas,
     * capped at 1.5: radius 10 gives 1.2, while radius 14 (1.68) is capped to 1.5.
     */
    private static void revealJutsuEnergy(ServerPlayer player)
    {
        final double rangeSqr = 36.0D * 36.0D;
        for (AreaTask task : AREAS)
        {
            if (task.level == player.m_284548_() && task.center.m_82557_(player.m_20182_()) <= rangeSqr)
            {
                playerParticles(player, ModParticles.COSMIC_DUST.get(), task.center.m_82520_(0.0D, 0.25D, 0.0D), 5,
                        Math.min(1.5D, task.radius * 0.12D));
            }
        }
        for (SealTrap trap : TRAPS)
        {
            if (trap.level == player.m_284548_() && trap.center.m_82557_(player.m_20182_()) <= rangeSqr)
            {
                playerParticles(player, ModParticles.SEAL_CIRCLE_PARTICLE.get(), trap.center, 5, 0.3D);
            }
        }
        for (PortalTask portal : PORTALS)
        {
            if (portal.level == player.m_284548_())
            {
                if (portal.source.m_82557_(player.m_20182_()) <= rangeSqr)
                {
                    playerParticles(player, ModParticles.SPACE_RIFT_PARTICLE.get(),
                            portal.source.m_82520_(0.0D, 1.0D, 0.0D), 4, 0.25D);
                }
                if (portal.destination.m_82557_(player.m_20182_()) <= rangeSqr)
                {
                    playerParticles(player, ModParticles.SPACE_RIFT_PARTICLE.get(),
                            portal.destination.m_82520_(0.0D, 1.0D, 0.0D), 4, 0.25D);
                }
            }
        }
        for (Projectile projectile : player.m_284548_().m_6443_(Projectile.class,
                player.m_20191_().m_82400_(36.0D), Entity::m_6084_))
        {
            playerParticles(player, ModParticles.COSMIC_DUST.get(), projectile.m_20182_(), 2, 0.08D);
        }
    }

    /**
     * Deals 4 × power damage, then marks the target in PHANTOM_PAIN for an adjusted duration from
     * a base of 100 ticks. tickPlayer, tickPhantomPainMobs and handleLivingHurt all act on that
     * mark.
     */
    private static boolean castPhantomPain(ServerPlayer player, float power)
    {
        LivingEntity target = findTarget(player, 16.0D);
        if (target == null)
        {
            noTarget(player);
            return false;
        }
        target.m_6469_(player.m_269291_().m_269075_(player), 4.0F * power);
        long duration = adjustedGenjutsuDuration(player, target, 100);
        PHANTOM_PAIN.put(target.m_20148_(), player.m_9236_().m_46467_() + duration);
        target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, (int)duration, 1));
        particleBurst(player.m_284548_(), ModParticles.RED_ILLUSION_MIST.get(), target.m_20182_().m_82520_(0.0D, 1.0D, 0.0D), 24, 0.65D);
        visualTarget(target, "kurama", (int)duration, 0.32F);
        play(player, ModSounds.IMPACT.get(), 0.8F, 0.8F);
        return true;
    }

    /**
     * Marks the target in DREAM_BIND and applies two effects for an adjusted duration from a base
     * of 80 ticks; players get amplifier 5 and other entities 12. The chakra modifier here is not
     * changed for Otsutsuki targets.
     */
    private static boolean castDreamBind(ServerPlayer player)
    {
        LivingEntity target = findTarget(player, 14.0D);
        if (target == null)
        {
            noTarget(player);
            return false;
        }
        int duration = (int)adjustedGenjutsuDuration(player, target, 80);
        DREAM_BIND.put(target.m_20148_(), player.m_9236_().m_46467_() + duration);
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, duration, target instanceof Player ? 5 : 12));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19603_, duration, 128, false, false));
        applyChakraModifier(target, duration, 0.65D, 1.25D, false);
        drawLine(player.m_284548_(), ModParticles.CHAKRA_CHAIN_LINK.get(), player.m_146892_(), target.m_20182_().m_82520_(0.0D, 1.0D, 0.0D), 28);
        visualTarget(target, "kurama", duration, 0.28F);
        play(player, ModSounds.CHAKRA_CHAIN.get(), 1.0F, 0.82F);
        return true;
    }

    /**
     * Player targets get three 140-tick effects directly. A mob gets a MindPuppetTask lasting 140
     * ticks, or 60 for the wither and the ender dragon, which the task also treats differently.
     */
    private static boolean castMindPuppet(ServerPlayer player)
    {
        LivingEntity target = findTarget(player, 18.0D);
        if (target == null)
        {
            noTarget(player);
            return false;
        }
        if (target instanceof ServerPlayer targetPlayer)
        {
            visualTarget(targetPlayer, "kurama", 140, 0.30F);
            spawnGhostRing(player.m_284548_(), target.m_20182_(), 3, ModParticles.RED_ILLUSION_MIST.get());
            targetPlayer.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 140, 3));
            targetPlayer.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 140, 2));
            targetPlayer.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 140, 0));
        }
        else if (target instanceof Mob mob)
        {
            boolean boss = mob instanceof WitherBoss || mob instanceof EnderDragon;
            PUPPETS.add(new MindPuppetTask(player.m_284548_(), player.m_20148_(), mob.m_20148_(),
                    player.m_9236_().m_46467_() + (boss ? 60 : 140), boss));
        }
        play(player, ModSounds.CHAKRA_ACTIVATION.get(), 0.9F, 0.65F);
        return true;
    }

    /**
     * Plays the stage visuals on the caster, lifts them by 0.32, then opens a NIGHTMARE area of
     * radius 14 for 200 ticks; the area does the damage.
     */
    private static boolean castNightmare(ServerPlayer player, float power)
    {
        play(player, ModSounds.ILLUSION_BREAK.get(), 1.3F, 0.7F);
        sendVisual(player, "kurama", 30, 0.38F, 18, 0.65F);
        player.m_20256_(player.m_20184_().m_82520_(0.0D, 0.32D, 0.0D));
        return castArea(player, AreaKind.NIGHTMARE, player.m_20182_(), 14.0D, 200, power);
    }

    /**
     * Applies three effects for an adjusted duration from a base of 400 ticks. A player victim
     * also gets a packet carrying that duration; any other victim gets a particle ring instead.
     */
    private static boolean castPhantomInvasion(ServerPlayer player)
    {
        LivingEntity target = findTarget(player, 22.0D);
        if (target == null)
        {
            noTarget(player);
            return false;
        }
        int duration = (int)adjustedGenjutsuDuration(player, target, 400);
        target.m_7292_(new MobEffectInstance(MobEffects.f_19610_, duration, 0));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, duration, 2));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, duration, 1));
        if (target instanceof ServerPlayer targetPlayer)
        {
            ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> targetPlayer),
                    new ClientboundPhantomInvasionPacket(duration));
        }
        else
        {
            spawnGhostRing(player.m_284548_(), target.m_20182_(), 13, ModParticles.RED_ILLUSION_MIST.get());
        }
        play(player, ModSounds.ILLUSION_BREAK.get(), 1.0F, 0.62F);
        return true;
    }

    /**
     * Strike at close range (3.2 blocks): 8 × power damage plus a 100-tick chakra modifier scaled
     * for Otsutsuki. Regen 0.35 and cost 1.20 become 0.245 and 1.40 against an Otsutsuki player.
     */
    private static boolean castTenketsuStrike(ServerPlayer player, float power)
    {
        LivingEntity target = findTarget(player, 3.2D);
        if (target == null)
        {
            noTarget(player);
            return false;
        }
        target.m_6469_(player.m_269291_().m_269075_(player), 8.0F * power);
        target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 100, 1));
        applyChakraModifier(target, 100, 0.35D, 1.20D, true);
        particleBurst(player.m_284548_(), ModParticles.BLUE_TENKETSU_DOT.get(), target.m_20182_().m_82520_(0.0D, 1.0D, 0.0D), 22, 0.45D);
        play(player, ModSounds.IMPACT.get(), 1.0F, 1.25F);
        return true;
    }

    /**
     * Never fails. With no target it fires along the look vector; otherwise it aims at 55% of the
     * target's height. No homing target is passed.
     */
    private static boolean castAirPalm(ServerPlayer player, float power)
    {
        LivingEntity target = findTarget(player, 18.0D);
        Vec3 direction = target == null ? player.m_20154_() : target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.55D, 0.0D).m_82546_(player.m_146892_());
        spawnProjectile(player, direction, "air_palm", 1.80D, 10.0F * power, 1.15D, null, false);
        play(player, ModSounds.IMPACT.get(), 0.8F, 1.5F);
        return true;
    }

    /**
     * Opens a sequence only on a target within 5 blocks. The effect comes later, when
     * handleLivingHurt counts qualifying hits. The sequence lasts 900 ticks and overwrites any
     * open sequence of this player.
     */
    private static boolean castPalmsChallenge(ServerPlayer player, int requiredHits)
    {
        LivingEntity target = findTarget(player, 5.0D);
        if (target == null)
        {
            noTarget(player);
            return false;
        }
        PALM_CHALLENGES.put(player.m_20148_(), new PalmChallenge(target.m_20148_(), requiredHits, 0,
                player.m_9236_().m_46467_() + 900L));
        player.m_5661_(ModText.text("message.palm_sequence_started", requiredHits), true);
        ring(player.m_284548_(), ModParticles.BLUE_TENKETSU_DOT.get(), target.m_20182_(), 2.2D, 28);
        return true;
    }

    /**
     * Needs an open eye from the SHARINGAN set and a target roughly facing the caster. A threshold
     * of -0.15 accepts a target whose look is up to about 99 degrees away from the caster. Players
     * get a 20-tick heavy effect, other entities 45 ticks.
     */
    private static boolean castEyeContact(ServerPlayer player)
    {
        LivingEntity target = findTarget(player, 14.0D);
        if (target == null || !SHARINGAN.contains(player.m_20148_()) || !isFacing(target, player, -0.15D))
        {
            player.m_5661_(ModText.text("message.sharingan_eye_contact_required"), true);
            return false;
        }
        int heavySlow = target instanceof Player ? 20 : 45;
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, heavySlow, 10));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 60, 1));
        drawLine(player.m_284548_(), ModParticles.SHARINGAN_TRACE.get(), player.m_146892_(), target.m_146892_(), 24);
        visualTarget(target, "sharingan", 60, 0.30F);
        play(player, ModSounds.EYE_ACTIVATION.get(), 0.85F, 0.75F);
        return true;
    }

    /**
     * Turns a still-valid observation into a stored copy lasting 600 ticks. The observation stays
     * in OBSERVED until it expires, so it can be captured again.
     */
    private static boolean captureCopy(ServerPlayer player)
    {
        if (!SHARINGAN.contains(player.m_20148_()))
        {
            player.m_5661_(ModText.text("message.sharingan_active_required"), true);
            return false;
        }
        ObservedJutsu observed = OBSERVED.get(player.m_20148_());
        if (observed == null || observed.expiresAt() < player.m_9236_().m_46467_())
        {
            player.m_5661_(ModText.text("message.no_observed_jutsu", 8), true);
            return false;
        }
        COPIED.put(player.m_20148_(), new ObservedJutsu(observed.type(), player.m_9236_().m_46467_() + 600L));
        particleBurst(player.m_284548_(), ModParticles.SHARINGAN_TRACE.get(), player.m_20182_().m_82520_(0.0D, 1.0D, 0.0D), 35, 0.8D);
        player.m_5661_(ModText.text("message.jutsu_copied", observed.type().displayComponent(), 60), true);
        return true;
    }

    /**
     * Releasing costs 1.5 times the copied jutsu's chakra, rounded, with a minimum of 10: a
     * 30-cost jutsu costs 45 and a 4-cost one costs 10. An expired copy is removed and false lets
     * cast go on to capture a new one.
     */
    private static boolean useStoredCopy(ServerPlayer player)
    {
        ObservedJutsu copied = COPIED.get(player.m_20148_());
        if (copied == null || copied.expiresAt() < player.m_9236_().m_46467_())
        {
            COPIED.remove(player.m_20148_());
            return false;
        }
        int cost = Math.max(10, Math.round(copied.type().chakraCost() * 1.5F));
        if (!PlayerSkillData.consumeChakra(player, cost))
        {
            player.m_5661_(ModText.text("message.copied_jutsu_chakra", cost), true);
            // With too little chakra the copy is kept and true is still returned, so cast stops
            // without capturing.
            return true;
        }
        COPIED.remove(player.m_20148_());
        castCopiedTechnique(player, copied.type());
        return true;
    }

    /**
     * A copied clan jutsu that is not a toggle and whose handler succeeds is recast at 0.6 power.
     * Anything else becomes a projectile with fixed damage 8, its variant picked from the key:
     * "fire" gives great_fireball, otherwise "seal" gives suppression_seal, otherwise air_palm.
     */
    private static void castCopiedTechnique(ServerPlayer player, JutsuType copied)
    {
        if (copied.isClanJutsu() && !isToggle(copied) && execute(player, copied, 0.6F))
        {
            playCastSound(player, copied);
            activationVisual(player, copied);
            player.m_5661_(ModText.text("message.copied_jutsu_released", 60, copied.displayComponent()), true);
            return;
        }

        LivingEntity target = findTarget(player, 24.0D);
        String variant = copied.key().contains("fire")
                ? "great_fireball"
                : copied.key().contains("seal")
                ? "suppression_seal"
                : "air_palm";
        Vec3 direction = target == null
                ? player.m_20154_()
                : target.m_146892_().m_82546_(player.m_146892_());
        spawnProjectile(player, direction, variant, 1.35D, 8.0F, 0.45D, target, false);
        particleBurst(player.m_284548_(), ModParticles.SHARINGAN_TRACE.get(),
                player.m_20182_().m_82520_(0.0D, 1.0D, 0.0D), 24, 0.55D);
        player.m_5661_(ModText.text("message.copied_jutsu_released", 60, copied.displayComponent()), true);
    }

    /**
     * Aims at the target's eye height or along the look. Burning and ignition come from
     * onProjectileHit, onProjectileBlockHit and igniteGreatFireballTrail, which all match the
     * great_fireball variant.
     */
    private static boolean castGreatFireball(ServerPlayer player, float power)
    {
        LivingEntity target = findTarget(player, 24.0D);
        Vec3 direction = target == null ? player.m_20154_() : target.m_146892_().m_82546_(player.m_146892_());
        spawnProjectile(player, direction, "great_fireball", 1.05D, 14.0F * power, 0.55D, null, false);
        play(player, ModSounds.FLAME_CAST.get(), 1.15F, 0.82F);
        return true;
    }

    /**
     * Fires three shuriken offset sideways by -0.16, 0 and +0.16 of the horizontal side vector,
     * each direction renormalised. They get the found target as their homing target only while the
     * caster is in the SHARINGAN set.
     */
    private static boolean castShurikenFan(ServerPlayer player, float power)
    {
        LivingEntity target = findTarget(player, 20.0D);
        Vec3 look = player.m_20154_().m_82541_();
        Vec3 side = look.m_82537_(new Vec3(0.0D, 1.0D, 0.0D)).m_82541_();
        for (int i = -1; i <= 1; i++)
        {
            Vec3 direction = look.m_82549_(side.m_82490_(i * 0.16D)).m_82541_();
            spawnProjectile(player, direction, "shuriken", 1.55D, 6.0F * power, 0.25D,
                    SHARINGAN.contains(player.m_20148_()) ? target : null, false);
        }
        return true;
    }

    /**
     * Requires a target. The chain's anchor flag comes from m_6144_ at cast time and passes
     * through the projectile to the ChainTask created on hit.
     */
    private static boolean castChakraChain(ServerPlayer player)
    {
        LivingEntity target = findTarget(player, 18.0D);
        if (target == null)
        {
            noTarget(player);
            return false;
        }
        Vec3 direction = target.m_146892_().m_82546_(player.m_146892_());
        spawnProjectile(player, direction, "chakra_chain", 1.25D, 2.0F, 0.05D, target, player.m_6144_());
        play(player, ModSounds.CHAKRA_CHAIN.get(), 1.0F, 1.0F);
        return true;
    }

    /**
     * Finds the ground near the point 7 blocks along the look and places a 400-tick trap centred
     * on the air block just above it.
     */
    private static boolean castSealTrap(ServerPlayer player)
    {
        Vec3 position = lookPosition(player, 7.0D);
        BlockPos ground = findGround(player.m_284548_(), BlockPos.m_274446_(position));
        TRAPS.add(new SealTrap(player.m_284548_(), player.m_20148_(), Vec3.m_82512_(ground.m_7494_()), player.m_9236_().m_46467_() + 400L));
        play(player, ModSounds.SEAL_DRAW.get(), 1.0F, 1.0F);
        return true;
    }

    /**
     * Heals the caster when m_6144_ holds, when nothing is found, or when the found entity is not
     * an allied player. The caster's current health is stored so HealTask can cancel if the caster
     * is hurt during the 30-tick channel. The caster also gets a 30-tick effect at amplifier 4.
     */
    private static boolean castLifeForceHeal(ServerPlayer player)
    {
        LivingEntity target = player.m_6144_() ? player : findTarget(player, 8.0D);
        if (target == null || (target != player && (!(target instanceof Player other) || !isAlly(player, other))))
        {
            target = player;
        }
        HEALS.add(new HealTask(player.m_284548_(), player.m_20148_(), target.m_20148_(),
                player.m_21223_(), player.m_9236_().m_46467_() + 30L));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, 4));
        play(player, ModSounds.CHAKRA_ACTIVATION.get(), 0.8F, 1.2F);
        return true;
    }

    /**
     * Fires even without a target; the seal's chakra effect is applied in onProjectileHit.
     */
    private static boolean castSuppressionSeal(ServerPlayer player)
    {
        LivingEntity target = findTarget(player, 16.0D);
        Vec3 direction = target == null ? player.m_20154_() : target.m_146892_().m_82546_(player.m_146892_());
        spawnProjectile(player, direction, "suppression_seal", 1.20D, 2.0F, 0.05D, target, false);
        play(player, ModSounds.SEAL_DRAW.get(), 1.0F, 0.9F);
        return true;
    }

    /**
     * Before opening its area, dispels techniques near the look point. It removes NIGHTMARE areas
     * within 20 blocks (400 squared), makes CELESTIAL_JUDGEMENT areas within 20 blocks end at most
     * 60 ticks from now, and removes portals with either end within 12 blocks (144 squared). This
     * hits every caster's tasks in this level, the caster's own included.
     */
    private static boolean castFourSymbolSeal(ServerPlayer player, float power)
    {
        Vec3 center = lookPosition(player, 8.0D);
        long time = player.m_9236_().m_46467_();
        AREAS.removeIf(area -> area.level == player.m_284548_()
                && area.kind == AreaKind.NIGHTMARE
                && area.center.m_82557_(center) <= 400.0D);
        AREAS.stream().filter(area -> area.level == player.m_284548_()
                        && area.kind == AreaKind.CELESTIAL_JUDGEMENT
                        && area.center.m_82557_(center) <= 400.0D)
                .forEach(area -> area.expires = Math.min(area.expires, time + 60L));
        PORTALS.removeIf(portal -> portal.level == player.m_284548_()
                && (portal.source.m_82557_(center) <= 144.0D
                || portal.destination.m_82557_(center) <= 144.0D));
        play(player, ModSounds.SEAL_DRAW.get(), 1.3F, 0.72F);
        sendVisual(player, "seal", 25, 0.22F, 12, 0.45F);
        return castArea(player, AreaKind.FOUR_SYMBOL_SEAL, center, 10.0D, 140, power);
    }

    /**
     * Removes any prison already on this target, from any caster, then pins the target at its
     * current position through AnchoredChainTask and applies two effects for the full duration.
     */
    private static boolean castAdamantineChainPrison(ServerPlayer player)
    {
        LivingEntity target = findTarget(player, 24.0D);
        if (target == null)
        {
            noTarget(player);
            return false;
        }

        int duration = adamantineChainDuration(target);
        ANCHORED_CHAINS.removeIf(task -> task.target.equals(target.m_20148_()));
        ANCHORED_CHAINS.add(new AnchoredChainTask(
                player.m_284548_(),
                player.m_20148_(),
                target.m_20148_(),
                target.m_20182_(),
                player.m_9236_().m_46467_() + duration));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, duration, 255, false, false));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19603_, duration, 128, false, false));
        play(player, ModSounds.CHAKRA_CHAIN.get(), 1.25F, 0.72F);
        player.m_5661_(ModText.text("message.chain_prison_locked", target.m_5446_(),
                String.format(Locale.ROOT, "%.1f", duration / 20.0D)), true);
        return true;
    }

    /**
     * Mobs are held for 6000 ticks. A player's hold halves for each full 100 ninjutsu skill,
     * capped at 50 halvings and floored at 1 tick. For example, 250 skill gives 2 halvings and
     * 1500 ticks, while 1300 skill gives 6000 / 8192, which rounds to 1.
     */
    private static int adamantineChainDuration(LivingEntity target)
    {
        if (target instanceof ServerPlayer player)
        {
            int steps = Math.min(50, Math.max(0, PlayerSkillData.get(player, SkillType.NINJUTSU) / 100));
            return Math.max(1, (int)Math.round(6000.0D * Math.pow(0.5D, steps)));
        }
        return 6000;
    }

    /**
     * Three receivers spread by 0.11 sideways, all homing on the same target, or on none if none
     * was found. The stacking slow is counted per hit in onProjectileHit.
     */
    private static boolean castBlackReceivers(ServerPlayer player, float power)
    {
        LivingEntity target = findTarget(player, 22.0D);
        Vec3 look = player.m_20154_().m_82541_();
        Vec3 side = look.m_82537_(new Vec3(0.0D, 1.0D, 0.0D)).m_82541_();
        for (int i = -1; i <= 1; i++)
        {
            Vec3 direction = look.m_82549_(side.m_82490_(i * 0.11D)).m_82541_();
            spawnProjectile(player, direction, "black_receiver", 1.35D, 5.0F * power, 0.12D, target, false);
        }
        return true;
    }

    /**
     * Teleports the caster to a checked spot up to 18 blocks ahead and fails with a message when
     * none is found. When m_6144_ holds it also leaves a 60-tick portal from the old position to
     * the new one for other players.
     */
    private static boolean castSpaceRift(ServerPlayer player)
    {
        Vec3 destination = safeTeleportDestination(player, 18.0D);
        if (destination == null)
        {
            player.m_5661_(ModText.text("message.no_safe_teleport"), true);
            return false;
        }
        Vec3 source = player.m_20182_();
        particleBurst(player.m_284548_(), ModParticles.SPACE_RIFT_PARTICLE.get(), source.m_82520_(0.0D, 1.0D, 0.0D), 45, 0.8D);
        player.m_6021_(destination.f_82479_, destination.f_82480_, destination.f_82481_);
        particleBurst(player.m_284548_(), ModParticles.COSMIC_DUST.get(), destination.m_82520_(0.0D, 1.0D, 0.0D), 45, 0.8D);
        if (player.m_6144_())
        {
            PORTALS.add(new PortalTask(player.m_284548_(), player.m_20148_(), source, destination, player.m_9236_().m_46467_() + 60L));
        }
        play(player, ModSounds.SPACE_RIFT.get(), 1.15F, 0.8F);
        return true;
    }

    /**
     * Moves every live entity in the box reaching 6 blocks around the point 14 blocks along the
     * look: away from the point, or toward it when m_6144_ holds. Horizontal speed added is 1.45 ×
     * power outward or 1.25 × power inward, plus 0.32 upward in both cases. An entity almost at
     * the centre uses the caster's look as its direction.
     */
    private static boolean castGravityPalm(ServerPlayer player, float power)
    {
        Vec3 center = lookPosition(player, 14.0D);
        boolean pull = player.m_6144_();
        for (LivingEntity target : player.m_284548_().m_6443_(LivingEntity.class,
                new AABB(center, center).m_82400_(6.0D), t -> t != player && t.m_6084_()))
        {
            Vec3 delta = target.m_20182_().m_82546_(center);
            if (delta.m_82556_() < 0.01D)
            {
                delta = player.m_20154_();
            }
            Vec3 motion = delta.m_82541_().m_82490_((pull ? -1.25D : 1.45D) * power);
            target.m_20256_(target.m_20184_().m_82520_(motion.f_82479_, 0.32D, motion.f_82481_));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 1));
            target.f_19812_ = true;
        }
        if (ModCommonConfig.GRAVITY_PALM_BREAKS_WEAK_BLOCKS.get())
        {
            breakWeakBlocks(player, center, 6.0D);
        }
        ring(player.m_284548_(), ModParticles.SPACE_RIFT_PARTICLE.get(), center, 6.0D, 48);
        play(player, ModSounds.IMPACT.get(), 1.2F, pull ? 0.62F : 0.82F);
        return true;
    }

    /**
     * Opens an 80-tick ABSORPTION window. During it tickPlayer drains chakra and handleLivingHurt
     * reduces damage from jutsu projectiles.
     */
    @SuppressWarnings("unused")
    private static boolean castAbsorption(ServerPlayer player)
    {
        ABSORPTION.put(player.m_20148_(), player.m_9236_().m_46467_() + 80L);
        player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 80, 2));
        play(player, ModSounds.SPACE_RIFT.get(), 0.8F, 1.25F);
        return true;
    }

    /**
     * Only queues an AreaTask; all visuals and effects run later in AreaTask.tick. It always
     * returns true, so area casts are never refunded.
     */
    private static boolean castArea(ServerPlayer player, AreaKind kind, Vec3 center, double radius, int duration, float power)
    {
        AREAS.add(new AreaTask(player.m_284548_(), player.m_20148_(), kind, center, radius,
                player.m_9236_().m_46467_() + duration, power));
        return true;
    }

    /**
     * Heritage variants go to HeritageClanJutsuManager first and are then matched against the
     * switch below as well. Variants not listed there do nothing. Nothing happens outside a server
     * level.
     */
    public static void onProjectileHit(ClanProjectileEntity projectile, LivingEntity target)
    {
        if (!(projectile.m_9236_() instanceof ServerLevel level))
        {
            return;
        }
        if (HeritageClanJutsuManager.isHeritageProjectile(projectile.variant()))
        {
            HeritageClanJutsuManager.onProjectileHit(projectile, target);
        }
        LivingEntity owner = projectile.getOwnerEntity();
        switch (projectile.variant())
        {
            case "great_fireball" ->
            {
                target.m_20254_(7);
                level.m_8767_(ParticleTypes.f_123744_, target.m_20185_(), target.m_20186_() + 1.0D, target.m_20189_(), 35, 0.85D, 0.80D, 0.85D, 0.08D);
                level.m_8767_(ParticleTypes.f_123755_, target.m_20185_(), target.m_20186_() + 1.0D, target.m_20189_(), 9, 0.65D, 0.60D, 0.65D, 0.035D);
            }
            case "air_palm" -> target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 1));
            case "suppression_seal" ->
            {
                // Otsutsuki players get harsher seal values for 160 ticks: regen 0.12 and cost
                // 1.85 instead of 0.28 and 1.55. The scalesToOutsuki flag is false, so
                // applyChakraModifier does not adjust them again.
                boolean scalesToPower = target instanceof ServerPlayer other
                        && PlayerShinobiData.hasClan(other, ShinobiClan.OUTSUSUKI);
                applyChakraModifier(target, 160, scalesToPower ? 0.12D : 0.28D,
                        scalesToPower ? 1.85D : 1.55D, false);
                visualTarget(target, "seal", 80, 0.20F);
            }
            case "chakra_chain" ->
            {
                // Only a player owner starts the ChainTask; alternate() carries the anchor flag
                // chosen at cast time.
                if (owner instanceof ServerPlayer player)
                {
                    CHAINS.add(new ChainTask(level, player.m_20148_(), target.m_20148_(), level.m_46467_() + 80L, projectile.alternate()));
                }
            }
            case "black_receiver" ->
            {
                applyChakraModifier(target, 100, 0.45D, 1.20D, false);
                ReceiverHits hits = RECEIVER_HITS.get(target.m_20148_());
                long now = level.m_46467_();
                // The count restarts at 1 when there is no record or it has expired, and each hit
                // pushes the window to 45 ticks from now. Hits at ticks 0, 30 and 60 reach 3; a
                // second hit 46 ticks after the first starts over at 1.
                int count = hits == null || hits.expiresAt() < now ? 1 : hits.hits() + 1;
                RECEIVER_HITS.put(target.m_20148_(), new ReceiverHits(count, now + 45L));
                if (count >= 3)
                {
                    // A third hit in quick succession applies a heavy slow.
                    target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 45, 10));
                }
            }
            default ->
            {
            }
        }
    }

    /**
     * After heritage handling, only a great_fireball block hit does anything here: a particle
     * burst and fire in air blocks within radius 3.
     */
    public static void onProjectileBlockHit(ClanProjectileEntity projectile)
    {
        if (HeritageClanJutsuManager.isHeritageProjectile(projectile.variant()))
        {
            HeritageClanJutsuManager.onProjectileBlockHit(projectile);
        }
        if (!(projectile.m_9236_() instanceof ServerLevel level)
                || !"great_fireball".equals(projectile.variant()))
        {
            return;
        }

        // Flame and smoke burst on impact, then nearby air blocks catch fire.
        level.m_8767_(ParticleTypes.f_123744_, projectile.m_20185_(), projectile.m_20186_(), projectile.m_20189_(),
                55, 1.35D, 0.90D, 1.35D, 0.10D);
        level.m_8767_(ParticleTypes.f_123755_, projectile.m_20185_(), projectile.m_20186_(), projectile.m_20189_(),
                14, 1.0D, 0.7D, 1.0D, 0.04D);
        igniteNearby(level, projectile.m_20183_(), 3);
    }

    /**
     * Every second projectile tick, lays fire along a five-block strip across the flight
     * direction. For each of the five columns it checks from the projectile's block down to 3
     * blocks below and places fire in the first air block where m_60710_ accepts the fire state.
     * With no horizontal motion the strip runs along x.
     */
    public static void igniteGreatFireballTrail(ClanProjectileEntity projectile)
    {
        if (!(projectile.m_9236_() instanceof ServerLevel level) || projectile.f_19797_ % 2 != 0)
        {
            return;
        }

        BlockPos center = projectile.m_20183_();
        Vec3 movement = projectile.m_20184_();
        // The perpendicular of the horizontal motion is (-z, 0, x); motion (1, 0, 0) gives (0, 0,
        // 1), a strip along z.
        Vec3 width = new Vec3(-movement.f_82481_, 0.0D, movement.f_82479_);
        width = width.m_82556_() < 0.001D ? new Vec3(1.0D, 0.0D, 0.0D) : width.m_82541_();

        for (int offset = -2; offset <= 2; offset++)
        {
            BlockPos stripCenter = BlockPos.m_274561_(center.m_123341_() + width.f_82479_ * offset,
                    center.m_123342_(), center.m_123343_() + width.f_82481_ * offset);
            for (int drop = 0; drop <= 3; drop++)
            {
                BlockPos candidate = stripCenter.m_6625_(drop);
                if (!level.m_8055_(candidate).m_60795_())
                {
                    continue;
                }
                BlockState fire = BaseFireBlock.m_49245_(level, candidate);
                if (fire.m_60710_(level, candidate))
                {
                    level.m_7731_(candidate, fire, 11);
                    break;
                }
            }
        }
    }

    /**
     * Changes damage for player victims in order: absorption, the Sharingan dodge, then clan
     * multipliers, each scaling the amount left by the earlier steps. Then come effects on the
     * entity behind the hit: phantom pain recoil, the Hyuga chakra drain and palm counting.
     * Returns true only when the dodge cancelled the event, which also skips every later step.
     */
    public static boolean handleLivingHurt(LivingHurtEvent event)
    {
        LivingEntity victim = event.getEntity();
        long time = victim.m_9236_().m_46467_();
        if (victim instanceof ServerPlayer player)
        {
            UUID id = player.m_20148_();
            // Absorbs 70% of jutsu projectile damage, only 20% for suppression seals and 40% for
            // air palms, and restores 3 chakra per absorbed point, at least 1. For example, 10
            // damage becomes 3 taken and 7 absorbed, restoring 21 chakra.
            if (ABSORPTION.getOrDefault(id, 0L) > time && event.getSource().m_7640_() instanceof AbstractJutsuProjectileEntity)
            {
                float absorptionRatio = 0.70F;
                if (event.getSource().m_7640_() instanceof ClanProjectileEntity clan)
                {
                    if ("suppression_seal".equals(clan.variant()))
                    {
                        absorptionRatio = 0.20F;
                    }
                    else if ("air_palm".equals(clan.variant()))
                    {
                        absorptionRatio = 0.40F;
                    }
                }
                float absorbed = event.getAmount() * absorptionRatio;
                event.setAmount(event.getAmount() - absorbed);
                PlayerSkillData.restoreChakra(player, Math.max(1, Math.round(absorbed * 3.0F)));
                particleBurst(player.m_284548_(), ModParticles.SPACE_RIFT_PARTICLE.get(), player.m_20182_().m_82520_(0.0D, 1.0D, 0.0D), 18, 0.55D);
            }
            // A player in the SHARINGAN set has a 12% chance per hit whose m_7640_ is a living
            // entity to cancel the hit entirely.
            if (SHARINGAN.contains(id) && event.getSource().m_7640_() instanceof LivingEntity && player.m_217043_().m_188501_() < 0.12F)
            {
                event.setCanceled(true);
                particleBurst(player.m_284548_(), ModParticles.SHARINGAN_TRACE.get(), player.m_20182_().m_82520_(0.0D, 1.0D, 0.0D), 12, 0.4D);
                return true;
            }
            // Clan multipliers: Kurama takes 10% more from living direct sources. Otsutsuki takes
            // 30% less when m_19385_ is "fall", and 10% less from jutsu projectiles other than
            // seals and air palms. Uzumaki takes 18% less from "magic" and "wither".
            if (PlayerShinobiData.hasClan(player, ShinobiClan.KURAMA) && event.getSource().m_7640_() instanceof LivingEntity)
            {
                event.setAmount(event.getAmount() * 1.10F);
            }
            if (PlayerShinobiData.hasClan(player, ShinobiClan.OUTSUSUKI) && "fall".equals(event.getSource().m_19385_()))
            {
                event.setAmount(event.getAmount() * 0.70F);
            }
            if (PlayerShinobiData.hasClan(player, ShinobiClan.OUTSUSUKI)
                    && event.getSource().m_7640_() instanceof AbstractJutsuProjectileEntity
                    && !(event.getSource().m_7640_() instanceof ClanProjectileEntity clan
                    && ("suppression_seal".equals(clan.variant())
                    || "air_palm".equals(clan.variant()))))
            {
                event.setAmount(event.getAmount() * 0.90F);
            }
            if (PlayerShinobiData.hasClan(player, ShinobiClan.UZUMAKI)
                    && ("magic".equals(event.getSource().m_19385_()) || "wither".equals(event.getSource().m_19385_())))
            {
                event.setAmount(event.getAmount() * 0.82F);
            }
        }
        // An entity under phantom pain that is the m_7639_ of any hit takes 3 damage itself and,
        // if it is a player, sees a short overlay. This applies whether the victim is a player or
        // not.
        if (event.getSource().m_7639_() instanceof LivingEntity attacker && PHANTOM_PAIN.getOrDefault(attacker.m_20148_(), 0L) > time)
        {
            attacker.m_6469_(attacker.m_269291_().m_269425_(), 3.0F);
            visualTarget(attacker, "kurama", 12, 0.22F);
        }

        if (event.getSource().m_7639_() instanceof ServerPlayer player)
        {
            if (PHANTOM_PAIN.getOrDefault(player.m_20148_(), 0L) > time)
            {
                player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 8, 1, false, false));
            }
            // A Hyuga player's own direct hit within 4 blocks drains 3 chakra from a player
            // victim.
            if (PlayerShinobiData.hasClan(player, ShinobiClan.HYUGA)
                    && event.getSource().m_7640_() == player && player.m_20270_(victim) <= 4.0F
                    && victim instanceof ServerPlayer other)
            {
                PlayerSkillData.consumeChakra(other, 3);
            }

            // A hit counts only while the challenge is open, lands on its target, comes directly
            // from the player with the m_21205_ item check passing, and is within 4.5 blocks.
            // Reaching requiredHits removes the challenge and finishes it. Otherwise a new record
            // with the raised count replaces the old one and keeps the original expiry.
            PalmChallenge challenge = PALM_CHALLENGES.get(player.m_20148_());
            if (challenge != null && challenge.expiresAt() >= time
                    && challenge.target().equals(victim.m_20148_())
                    && event.getSource().m_7640_() == player
                    && player.m_21205_().m_41619_()
                    && player.m_20270_(victim) <= 4.5F)
            {
                int hits = challenge.hits() + 1;
                if (hits >= challenge.requiredHits())
                {
                    PALM_CHALLENGES.remove(player.m_20148_());
                    completePalmsSequence(player, victim, challenge.requiredHits());
                }
                else
                {
                    PALM_CHALLENGES.put(player.m_20148_(), new PalmChallenge(
                            challenge.target(), challenge.requiredHits(), hits, challenge.expiresAt()));
                    player.m_5661_(ModText.text("message.palm_sequence_progress", hits, challenge.requiredHits()), true);
                }
            }
        }
        return false;
    }

    /**
     * Players hit by 64 palms lose all chakra and get regen 0 for 6000 ticks. Shorter sequences
     * drain 35% of current chakra, rounded up and at least 1, and set regen 0.7; for example, 55
     * chakra gives ceil(19.25) = 20 drained. Otsutsuki scaling applies in both branches. Other
     * entities get two 6000-tick effects, with higher amplifiers at 64.
     */
    private static void completePalmsSequence(ServerPlayer attacker, LivingEntity victim, int requiredHits)
    {
        int duration = 6000;
        if (victim instanceof ServerPlayer other)
        {
            if (requiredHits >= 64)
            {
                PlayerSkillData.drainChakra(other, PlayerSkillData.getChakra(other));
                applyChakraModifier(other, duration, 0.0D, 1.0D, true);
            }
            else
            {
                int drain = Math.max(1, (int)Math.ceil(PlayerSkillData.getChakra(other) * 0.35D));
                PlayerSkillData.drainChakra(other, drain);
                applyChakraModifier(other, duration, 0.7D, 1.0D, true);
            }
        }
        else
        {
            victim.m_7292_(new MobEffectInstance(MobEffects.f_19597_, duration, requiredHits >= 64 ? 4 : 2, false, false));
            victim.m_7292_(new MobEffectInstance(MobEffects.f_19613_, duration, requiredHits >= 64 ? 3 : 1, false, false));
        }
        particleBurst(attacker.m_284548_(), ModParticles.BLUE_TENKETSU_DOT.get(), victim.m_20182_().m_82520_(0.0D, 1.0D, 0.0D), requiredHits >= 64 ? 90 : 55, 1.1D);
        attacker.m_5661_(requiredHits >= 64
                        ? ModText.text("message.sixty_four_palms_complete", 5)
                        : ModText.text("message.thirty_two_palms_complete", 35, 5),
                true);
    }

    /**
     * Multiplies the live MODIFIERS regen (1.0 when absent or expired), an Uzumaki bonus of 10%
     * and the heritage factor. For example, an Uzumaki under regen 0.35 gets 0.385 times the
     * heritage factor.
     */
    public static double chakraRegenMultiplier(ServerPlayer player)
    {
        ModifierState state = MODIFIERS.get(player.m_20148_());
        double multiplier = state != null && state.expiresAt() > player.m_9236_().m_46467_() ? state.regenMultiplier() : 1.0D;
        if (PlayerShinobiData.hasClan(player, ShinobiClan.UZUMAKI))
        {
            multiplier *= 1.10D;
        }
        return multiplier * HeritageClanJutsuManager.chakraRegenMultiplier(player);
    }

    /**
     * The live MODIFIERS cost multiplier (1.0 when absent or expired) times the heritage factor.
     * There is no clan bonus here.
     */
    public static double chakraCostMultiplier(ServerPlayer player)
    {
        ModifierState state = MODIFIERS.get(player.m_20148_());
        double multiplier = state != null && state.expiresAt() > player.m_9236_().m_46467_() ? state.costMultiplier() : 1.0D;
        return multiplier * HeritageClanJutsuManager.chakraCostMultiplier(player);
    }

    public static boolean isByakuganActive(UUID player)
    {
        return BYAKUGAN.contains(player);
    }

    public static boolean isSharinganActive(UUID player)
    {
        return SHARINGAN.contains(player);
    }

    /**
     * Ends the player's Mangekyou work, closes their eye and drops every UUID-keyed state for
     * them. Palm challenges and anchored prisons are removed both where the player owns them and
     * where they are the target.
     */
    public static void onPlayerDeath(ServerPlayer player)
    {
        UUID id = player.m_20148_();
        MangekyouJutsuManager.cancel(player);
        deactivateEye(player, false);
        MODIFIERS.remove(id);
        PHANTOM_PAIN.remove(id);
        DREAM_BIND.remove(id);
        ABSORPTION.remove(id);
        OBSERVED.remove(id);
        COPIED.remove(id);
        RECEIVER_HITS.remove(id);
        PALM_CHALLENGES.remove(id);
        PALM_CHALLENGES.entrySet().removeIf(entry -> entry.getValue().target().equals(id));
        ANCHORED_CHAINS.removeIf(task -> task.owner.equals(id) || task.target.equals(id));
    }

    /**
     * Runs the same cleanup as onPlayerDeath.
     */
    public static void clearTransientState(ServerPlayer player)
    {
        onPlayerDeath(player);
    }

    /**
     * Drops every task belonging to level and resets lastCleanupTime so the next player tick runs
     * a cleanup pass. The UUID-keyed maps are left to cleanupExpired.
     */
    public static void clear(ServerLevel level)
    {
        AREAS.removeIf(task -> task.level() == level);
        COMBOS.removeIf(task -> task.level() == level);
        CHAINS.removeIf(task -> task.level() == level);
        TRAPS.removeIf(task -> task.level() == level);
        PORTALS.removeIf(task -> task.level() == level);
        PUPPETS.removeIf(task -> task.level() == level);
        HEALS.removeIf(task -> task.level() == level);
        ANCHORED_CHAINS.removeIf(task -> task.level() == level);
        lastCleanupTime = Long.MIN_VALUE;
    }

    /**
     * When viewer starts tracking a player, the real texture key is sent only when viewer is that
     * same player. Any other viewer gets an empty key, matching what activateEye sends to
     * trackers.
     */
    public static void syncEyeState(ServerPlayer viewer, Entity tracked)
    {
        if (!(tracked instanceof ServerPlayer trackedPlayer))
        {
            return;
        }
        boolean self = viewer.m_20148_().equals(trackedPlayer.m_20148_());
        EyeMode visual = self ? ACTIVE_EYES.get(trackedPlayer.m_20148_()) : null;
        ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> viewer),
                new ClientboundEyeStatePacket(trackedPlayer.m_20148_(),
                        visual == null ? "" : eyeTextureKey(trackedPlayer, visual)));
    }

    /**
     * Mangekyou and Rinnegan textures come from the player's Mangekyou type, with the eternal flag
     * passed for Mangekyou. Other eyes use their fixed key, and Celestial Sight shares "rinnegan".
     */
    private static String eyeTextureKey(ServerPlayer player, EyeMode eye)
    {
        if (eye == EyeMode.MANGEKYOU)
        {
            MangekyouType type = PlayerMangekyouData.ensureType(player);
            return type.eyeTextureKey(PlayerMangekyouData.hasEternal(player));
        }
        if (eye == EyeMode.RINNEGAN)
        {
            return PlayerMangekyouData.ensureType(player).rinneganTextureKey();
        }
        return eye.textureKey();
    }

    /**
     * Each other player in the caster's level who is in the SHARINGAN set and within 18 blocks
     * (324 squared) records the jutsu for 160 ticks, replacing any earlier observation. Heritage
     * jutsu, UNCOPYABLE types and any with a required kekkei genkai are never recorded.
     */
    public static void recordObservedJutsu(ServerPlayer caster, JutsuType type)
    {
        if (type == null || HeritageClanJutsuManager.isHeritage(type)
                || UNCOPYABLE.contains(type) || type.requiredKekkeiGenkai() != null)
        {
            return;
        }
        long expires = caster.m_9236_().m_46467_() + 160L;
        for (ServerPlayer watcher : caster.m_284548_().m_6907_())
        {
            if (watcher != caster && SHARINGAN.contains(watcher.m_20148_())
                    && watcher.m_20280_(caster) <= 324.0D)
            {
                OBSERVED.put(watcher.m_20148_(), new ObservedJutsu(type, expires));
                watcher.m_5661_(ModText.text("message.sharingan_observed", type.displayComponent()), true);
            }
        }
    }

    /**
     * For players, merges with any stored state by keeping the harsher values: lower regen, higher
     * cost and later expiry. For example, stored (0.35, 1.20, ends 500) plus new (0.65, 1.25, ends
     * 400) gives (0.35, 1.25, ends 500). Otsutsuki scaling multiplies regen by 0.7 and adds 0.2 to
     * cost before merging. Other entities get two effects instead, the first at amplifier 1 when
     * scaling is on.
     */
    private static void applyChakraModifier(LivingEntity target, int duration, double regen, double cost, boolean scalesToOutsuki)
    {
        if (target instanceof ServerPlayer player)
        {
            if (PlayerShinobiData.hasClan(player, ShinobiClan.OUTSUSUKI) && scalesToOutsuki)
            {
                regen *= 0.70D;
                cost += 0.20D;
            }
            long expires = player.m_9236_().m_46467_() + duration;
            ModifierState old = MODIFIERS.get(player.m_20148_());
            if (old != null && old.expiresAt() > expires)
            {
                expires = old.expiresAt();
            }
            MODIFIERS.put(player.m_20148_(), new ModifierState(Math.min(regen, old == null ? 1.0D : old.regenMultiplier()),
                    Math.max(cost, old == null ? 1.0D : old.costMultiplier()), expires));
            return;
        }
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, duration, scalesToOutsuki ? 1 : 0));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19599_, duration, 1));
    }

    /**
     * Multiplies base by 1.1 when the caster's level passes m_46462_. For a player target it then
     * applies 0.75 for Kurama, 0.65 with an open Byakugan-family eye and 0.70 in the SHARINGAN
     * set. The result is rounded with a floor of 10; for example, base 100 on a Kurama player with
     * Sharingan gives 52.5, which rounds to 53.
     */
    private static long adjustedGenjutsuDuration(ServerPlayer caster, LivingEntity target, int base)
    {
        double duration = base;
        if (caster.m_9236_().m_46462_())
        {
            duration *= 1.10D;
        }
        if (target instanceof ServerPlayer player)
        {
            if (PlayerShinobiData.hasClan(player, ShinobiClan.KURAMA))
            {
                duration *= 0.75D;
            }
            if (BYAKUGAN.contains(player.m_20148_()))
            {
                duration *= 0.65D;
            }
            if (SHARINGAN.contains(player.m_20148_()))
            {
                duration *= 0.70D;
            }
        }
        return Math.max(10L, Math.round(duration));
    }

    /**
     * Stores an end time duration ticks from now in map, shows message to the player and plays a
     * particle burst. Always returns true.
     */
    private static boolean activateTimed(Map<UUID, Long> map, ServerPlayer player, int duration, Component message)
    {
        map.put(player.m_20148_(), player.m_9236_().m_46467_() + duration);
        player.m_5661_(message, true);
        particleBurst(player.m_284548_(), ModParticles.SHARINGAN_TRACE.get(), player.m_20182_().m_82520_(0.0D, 1.0D, 0.0D), 28, 0.65D);
        return true;
    }

    /**
     * Every clan projectile is a ClanProjectileEntity; the variant string chooses its behaviour in
     * the hit hooks.
     */
    private static void spawnProjectile(ServerPlayer player, Vec3 direction, String variant, double speed,
                                        float damage, double impact, LivingEntity preferredTarget, boolean anchor)
    {
        player.m_284548_().m_7967_(new ClanProjectileEntity(
                player.m_284548_(), player, direction, variant, speed, damage, impact, preferredTarget, anchor));
    }

    /**
     * Works in two stages. A ray hit within range, searched in a box inflated by 2.25, wins
     * outright. Otherwise living entities are scored by angle and distance: ranges up to 5 accept
     * a wide cone (dot 0.45, about 63 degrees), longer ranges a narrow one (0.78, about 39
     * degrees). Candidates must also pass m_142582_. Returns null when nothing qualifies.
     */
    private static LivingEntity findTarget(ServerPlayer player, double range)
    {
        Vec3 eye = player.m_146892_();
        Vec3 direction = player.m_20154_().m_82541_();
        Vec3 end = eye.m_82549_(direction.m_82490_(range));
        AABB area = player.m_20191_().m_82369_(direction.m_82490_(range)).m_82400_(2.25D);
        EntityHitResult exact = ProjectileUtil.m_37287_(player, eye, end, area,
                entity -> entity instanceof LivingEntity living && living.m_6084_() && entity != player
                        && !entity.m_5833_(), range * range);
        if (exact != null && exact.m_82443_() instanceof LivingEntity living)
        {
            return living;
        }

        LivingEntity best = null;
        double bestScore = Double.MAX_VALUE;
        double minimumDot = range <= 5.0D ? 0.45D : 0.78D;
        for (LivingEntity candidate : player.m_284548_().m_6443_(LivingEntity.class,
                player.m_20191_().m_82400_(range),
                target -> target != player && target.m_6084_() && !target.m_5833_()))
        {
            Vec3 toTarget = candidate.m_20191_().m_82399_().m_82546_(eye);
            double distance = toTarget.m_82553_();
            if (distance <= 0.01D || distance > range)
            {
                continue;
            }
            double dot = direction.m_82526_(toTarget.m_82490_(1.0D / distance));
            if (dot < minimumDot || !player.m_142582_(candidate))
            {
                continue;
            }
            // Prefer targets that are both directly ahead and physically close.
            double score = distance * (2.0D - dot);
            // Lower scores win: 4 blocks straight ahead (dot 1) scores 4, while 3 blocks at dot
            // 0.8 scores 3 × 1.2 = 3.6 and is picked.
            if (score < bestScore)
            {
                bestScore = score;
                best = candidate;
            }
        }
        return best;
    }

    /**
     * Point up to range along the look, stopped at the first collider block. Fluids are ignored,
     * so the point passes through water. A miss returns the full-range end point.
     */
    private static Vec3 lookPosition(ServerPlayer player, double range)
    {
        Vec3 eye = player.m_146892_();
        Vec3 end = eye.m_82549_(player.m_20154_().m_82490_(range));
        BlockHitResult block = player.m_9236_().m_45547_(new ClipContext(eye, end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, player));
        return block.m_6662_() == HitResult.Type.MISS ? end : block.m_82450_();
    }

    /**
     * Tries heights from 3 above to 5 below the floored look point and returns the first that
     * passes the checks below; null when none of the nine heights passes. x and z are kept from
     * the look point.
     */
    private static Vec3 safeTeleportDestination(ServerPlayer player, double range)
    {
        Vec3 desired = lookPosition(player, range);
        ServerLevel level = player.m_284548_();
        for (int yOffset = 3; yOffset >= -5; yOffset--)
        {
            Vec3 candidate = new Vec3(desired.f_82479_, Mth.m_14107_(desired.f_82480_) + yOffset, desired.f_82481_);
            AABB moved = player.m_20191_().m_82383_(candidate.m_82546_(player.m_20182_()));
            BlockPos feet = BlockPos.m_274446_(candidate);
            // Needs a solid, non-liquid block below and free room for the moved bounding box.
            if (candidate.f_82480_ > level.m_141937_() + 2
                    && !level.m_8055_(feet.m_7495_()).m_60819_().m_76170_()
                    && level.m_8055_(feet.m_7495_()).m_60804_(level, feet.m_7495_())
                    && level.m_45756_(player, moved))
            {
                return candidate;
            }
        }
        return null;
    }

    /**
     * Scans from 5 above to 10 below for an air block resting on a non-air block and returns that
     * lower block. If nothing matches, the starting position is returned unchanged.
     */
    private static BlockPos findGround(ServerLevel level, BlockPos position)
    {
        for (int y = 5; y >= -10; y--)
        {
            BlockPos pos = position.m_7918_(0, y, 0);
            if (level.m_8055_(pos).m_60795_() && !level.m_8055_(pos.m_7495_()).m_60795_())
            {
                return pos.m_7495_();
            }
        }
        return position;
    }

    /**
     * Dot product of source's look with the direction to target's eyes. A threshold of 0 means
     * within 90 degrees; negative values also accept partly turned-away sources.
     */
    private static boolean isFacing(LivingEntity source, LivingEntity target, double threshold)
    {
        Vec3 direction = target.m_146892_().m_82546_(source.m_146892_()).m_82541_();
        return source.m_20154_().m_82541_().m_82526_(direction) >= threshold;
    }

    /**
     * The owner always counts as an ally. Otherwise both players must return the same non-null
     * m_5647_ value.
     */
    private static boolean isAlly(ServerPlayer owner, Player other)
    {
        return owner == other || owner.m_5647_() != null && owner.m_5647_() == other.m_5647_();
    }

    /**
     * Removes four listed effects entirely, only when their effect fails the m_19486_ check.
     * Effects are collected first and removed afterwards, so the active effect collection is not
     * changed while it is being iterated.
     */
    private static void shortenNegativeEffects(LivingEntity player)
    {
        List<MobEffect> removable = new ArrayList<>();
        for (MobEffectInstance effect : player.m_21220_())
        {
            if (!effect.m_19544_().m_19486_() && (effect.m_19544_() == MobEffects.f_19614_
                    || effect.m_19544_() == MobEffects.f_19612_
                    || effect.m_19544_() == MobEffects.f_19613_
                    || effect.m_19544_() == MobEffects.f_19597_))
            {
                removable.add(effect.m_19544_());
            }
        }
        removable.forEach(player::m_21195_);
    }

    /**
     * Walks the cube around center, skips positions outside the sphere, and breaks non-air,
     * fluid-free blocks with hardness from 0 to 1.5 and no block entity, with drops. After 64
     * breaks the loop keeps walking but skips every position.
     */
    private static void breakWeakBlocks(ServerPlayer player, Vec3 center, double radius)
    {
        ServerLevel level = player.m_284548_();
        BlockPos origin = BlockPos.m_274446_(center);
        int broken = 0;
        for (BlockPos pos : BlockPos.m_121940_(origin.m_7918_((int)-radius, (int)-radius, (int)-radius),
                origin.m_7918_((int)radius, (int)radius, (int)radius)))
        {
            if (broken >= 64 || pos.m_123331_(origin) > radius * radius)
            {
                continue;
            }
            BlockState state = level.m_8055_(pos);
            float hardness = state.m_60800_(level, pos);
            // Only soft, fluid-free blocks without block entities are broken, dropping their items.
            if (!state.m_60795_() && state.m_60819_().m_76178_() && hardness >= 0.0F
                    && hardness <= 1.5F && level.m_7702_(pos) == null)
            {
                level.m_46953_(pos, true, player);
                broken++;
            }
        }
    }

    /**
     * Within a sphere of radius, starting one block below center, places fire in each air block
     * where m_60710_ accepts the fire state.
     */
    private static void igniteNearby(ServerLevel level, BlockPos center, int radius)
    {
        for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-radius, -1, -radius), center.m_7918_(radius, radius, radius)))
        {
            if (pos.m_123331_(center) > radius * radius || !level.m_8055_(pos).m_60795_())
            {
                continue;
            }
            BlockState fire = BaseFireBlock.m_49245_(level, pos);
            if (fire.m_60710_(level, pos))
            {
                level.m_7731_(pos, fire, 11);
            }
        }
    }

    /**
     * Points a mob at a random other live mob within 8 blocks. With none nearby it clears the
     * mob's target and sends it walking to a point -4 to +4 blocks away on each horizontal axis.
     * Non-mob entities are ignored.
     */
    private static void confuseMob(LivingEntity target, ServerPlayer caster)
    {
        if (!(target instanceof Mob mob))
        {
            return;
        }
        List<Mob> alternatives = caster.m_284548_().m_6443_(Mob.class, mob.m_20191_().m_82400_(8.0D),
                other -> other != mob && other.m_6084_());
        if (!alternatives.isEmpty())
        {
            mob.m_6710_(alternatives.get(mob.m_217043_().m_188503_(alternatives.size())));
        }
        else
        {
            mob.m_6710_(null);
            mob.m_21573_().m_26519_(mob.m_20185_() + mob.m_217043_().m_188503_(9) - 4.0D,
                    mob.m_20186_(), mob.m_20189_() + mob.m_217043_().m_188503_(9) - 4.0D, 1.0D);
        }
    }

    /**
     * Spawns count evenly spaced particle clusters on a circle of radius 2, one block above
     * center.
     */
    private static void spawnGhostRing(ServerLevel level, Vec3 center, int count, ParticleOptions particle)
    {
        for (int i = 0; i < count; i++)
        {
            double angle = Math.PI * 2.0D * i / count;
            Vec3 point = center.m_82520_(Math.cos(angle) * 2.0D, 1.0D, Math.sin(angle) * 2.0D);
            level.m_8767_(particle, point.f_82479_, point.f_82480_, point.f_82481_, 16, 0.3D, 0.7D, 0.3D, 0.02D);
        }
    }

    /**
     * Spawns count single particles evenly spaced on a horizontal circle 0.15 above center; count
     * 4 gives points at 0, 90, 180 and 270 degrees.
     */
    private static void ring(ServerLevel level, ParticleOptions particle, Vec3 center, double radius, int count)
    {
        for (int i = 0; i < count; i++)
        {
            double angle = Math.PI * 2.0D * i / count;
            level.m_8767_(particle, center.f_82479_ + Math.cos(angle) * radius, center.f_82480_ + 0.15D,
                    center.f_82481_ + Math.sin(angle) * radius, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
    }

    /**
     * Spreads particles over a half sphere. The angle steps evenly, while height is |sin(i ×
     * 2.399963229728653)| × radius, so heights are not tied to the angle step. The horizontal
     * distance shrinks with height, so every point lies on the sphere of radius.
     */
    private static void dome(ServerLevel level, ParticleOptions particle, Vec3 center, double radius, int count)
    {
        for (int i = 0; i < count; i++)
        {
            double angle = Math.PI * 2.0D * i / count;
            double wave = Math.sin(i * 2.399963229728653D);
            double y = Math.abs(wave) * radius;
            double horizontal = Math.sqrt(Math.max(0.0D, radius * radius - y * y));
            level.m_8767_(particle, center.f_82479_ + Math.cos(angle) * horizontal, center.f_82480_ + y,
                    center.f_82481_ + Math.sin(angle) * horizontal, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
    }

    /**
     * Draws eight gold lines from just above center out to the rim, 45 degrees apart.
     */
    private static void sealSpokes(ServerLevel level, Vec3 center, double radius)
    {
        for (int i = 0; i < 8; i++)
        {
            double angle = Math.PI * 2.0D * i / 8.0D;
            Vec3 edge = center.m_82520_(Math.cos(angle) * radius, 0.08D, Math.sin(angle) * radius);
            drawLine(level, ModParticles.GOLDEN_SEAL_LINE.get(), center.m_82520_(0.0D, 0.08D, 0.0D), edge, 12);
        }
    }

    /**
     * Draws points + 1 particles including both ends; points 12 places 13.
     */
    private static void drawLine(ServerLevel level, ParticleOptions particle, Vec3 start, Vec3 end, int points)
    {
        Vec3 delta = end.m_82546_(start);
        for (int i = 0; i <= points; i++)
        {
            Vec3 point = start.m_82549_(delta.m_82490_(i / (double)points));
            level.m_8767_(particle, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.02D, 0.02D, 0.02D, 0.0D);
        }
    }

    /**
     * Spawns the burst in the level for every viewer, unlike playerParticles.
     */
    private static void particleBurst(ServerLevel level, ParticleOptions particle, Vec3 center, int count, double spread)
    {
        level.m_8767_(particle, center.f_82479_, center.f_82480_, center.f_82481_, count, spread, spread, spread, 0.05D);
    }

    /**
     * Sends the particles only to player, through m_8624_ with that player.
     */
    private static void playerParticles(ServerPlayer player, ParticleOptions particle, Vec3 center, int count, double spread)
    {
        player.m_284548_().m_8624_(player, particle, false, center.f_82479_, center.f_82480_, center.f_82481_, count, spread, spread, spread, 0.02D);
    }

    /**
     * Plays the sound at the player's block position in the PLAYERS category, with a null player
     * argument.
     */
    private static void play(ServerPlayer player, SoundEvent sound, float volume, float pitch)
    {
        player.m_284548_().m_5594_(null, player.m_20183_(), sound, SoundSource.PLAYERS, volume, pitch);
    }

    /**
     * Public entry to the same keyword-based cast sound.
     */
    public static void playJutsuSound(ServerPlayer player, JutsuType type)
    {
        playCastSound(player, type);
    }

    /**
     * Picks a sound from the first keyword group that matches the jutsu key, in this order, so a
     * key holding both "seal" and "fire" gets the seal sound. Keys with "domain", "judgement" or
     * "nightmare" play at volume 1.25 instead of 0.85.
     */
    private static void playCastSound(ServerPlayer player, JutsuType type)
    {
        SoundEvent sound;
        if (type.key().contains("sharingan") || type.key().contains("byakugan")
                || type.key().contains("sight") || type.key().contains("genjutsu"))
        {
            sound = ModSounds.EYE_ACTIVATION.get();
        }
        else if (type.key().contains("seal") || type.key().contains("trap") || type.key().contains("barrier"))
        {
            sound = ModSounds.SEAL_DRAW.get();
        }
        else if (type.key().contains("chain") || type.key().contains("bind"))
        {
            sound = ModSounds.CHAKRA_CHAIN.get();
        }
        else if (type.key().contains("fire"))
        {
            sound = ModSounds.FLAME_CAST.get();
        }
        else if (type.key().contains("rift") || type.key().contains("gravity") || type.key().contains("celestial"))
        {
            sound = ModSounds.SPACE_RIFT.get();
        }
        else if (type.key().contains("mist") || type.key().contains("reality") || type.key().contains("nightmare"))
        {
            sound = ModSounds.ILLUSION_BREAK.get();
        }
        else if (type.key().contains("strike") || type.key().contains("palm") || type.key().contains("shuriken"))
        {
            sound = ModSounds.IMPACT.get();
        }
        else
        {
            sound = ModSounds.CHAKRA_ACTIVATION.get();
        }
        play(player, sound, type.key().contains("domain") || type.key().contains("judgement")
                || type.key().contains("nightmare") ? 1.25F : 0.85F, 0.92F);
    }

    /**
     * Particle style follows the clan from requiredClan. A null clan would throw in the switch, so
     * only types that resolved to a clan should be passed.
     */
    private static void activationVisual(ServerPlayer player, JutsuType type)
    {
        ParticleOptions particle = switch (requiredClan(type))
        {
            case KURAMA -> ModParticles.RED_ILLUSION_MIST.get();
            case HYUGA -> ModParticles.BLUE_TENKETSU_DOT.get();
            case UCHIHA -> ModParticles.SHARINGAN_TRACE.get();
            case UZUMAKI -> ModParticles.GOLDEN_SEAL_LINE.get();
            case OUTSUSUKI -> ModParticles.COSMIC_DUST.get();
            case PALESTINE -> ModParticles.OLIVE_LEAF.get();
            case CHINA -> ModParticles.JADE_SPARK.get();
            case TURK -> ModParticles.TURK_WIND.get();
            case ENGLISH -> ModParticles.AVALON_MIST.get();
            case GERMANY -> ModParticles.RESONANCE_SPARK.get();
            case RUSSIA -> ModParticles.FROST_MOTE.get();
            case SPAIN -> ModParticles.MOSAIC_SPARK.get();
            default -> ModParticles.CHAKRA_SPARK.get();
        };
        particleBurst(player.m_284548_(), particle, player.m_20182_().m_82520_(0.0D, 1.0D, 0.0D), 18, 0.5D);

        // Keys counted as ultimate also lift the caster by 0.16 and send a longer shaking overlay
        // for the clan.
        boolean ultimate = type.key().contains("nightmare")
                || type.key().contains("domain")
                || type.key().contains("four_symbol")
                || type.key().contains("judgement");
        if (ultimate)
        {
            player.m_20256_(player.m_20184_().m_82520_(0.0D, 0.16D, 0.0D));
            player.f_19812_ = true;
            sendVisual(player, visualKeyForClan(requiredClan(type)), 24, 0.20F, 14, 0.50F);
        }
    }

    /**
     * Overlay key per clan; clans not listed get an empty key.
     */
    private static String visualKeyForClan(ShinobiClan clan)
    {
        return switch (clan)
        {
            case KURAMA -> "kurama";
            case HYUGA -> "byakugan";
            case UCHIHA -> "sharingan";
            case UZUMAKI -> "seal";
            case OUTSUSUKI -> "cosmic";
            case PALESTINE -> "olive";
            case CHINA -> "jade";
            case TURK -> "wolf";
            case ENGLISH -> "mist";
            case GERMANY -> "resonance";
            case RUSSIA -> "aurora";
            case SPAIN -> "mosaic";
            default -> "";
        };
    }

    /**
     * Sends the overlay packet only to this player. deactivateEye sends an empty effect with no
     * shake.
     */
    private static void sendVisual(ServerPlayer player, String effect, int duration, float intensity,
                                   int shakeDuration, float shakeStrength)
    {
        ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new ClientboundClanVisualPacket(effect, duration, intensity, shakeDuration, shakeStrength));
    }

    /**
     * Only players receive overlays; for other entities this does nothing. The shake is fixed at 3
     * ticks with strength 0.15.
     */
    private static void visualTarget(LivingEntity target, String effect, int duration, float intensity)
    {
        if (target instanceof ServerPlayer player)
        {
            sendVisual(player, effect, duration, intensity, 3, 0.15F);
        }
    }

    /**
     * Overlay key for an eye jutsu; any other type gets an empty key.
     */
    private static String visualKey(JutsuType type)
    {
        return switch (type)
        {
            case HYUGA_BYAKUGAN, HYUGA_BYAKUGAN_2, HYUGA_BYAKUGAN_3 -> "byakugan";
            case UCHIHA_SHARINGAN, UCHIHA_SHARINGAN_2_TOMOE, UCHIHA_SHARINGAN_3_TOMOE -> "sharingan";
            case OTSUTSUKI_CELESTIAL_SIGHT -> "otsutsuki";
            default -> "";
        };
    }

    /**
     * Maps an eye jutsu to its family set; any other type throws IllegalArgumentException.
     */
    private static Set<UUID> toggleSet(JutsuType type)
    {
        return switch (type)
        {
            case HYUGA_BYAKUGAN, HYUGA_BYAKUGAN_2, HYUGA_BYAKUGAN_3 -> BYAKUGAN;
            case UCHIHA_SHARINGAN, UCHIHA_SHARINGAN_2_TOMOE, UCHIHA_SHARINGAN_3_TOMOE -> SHARINGAN;
            case OTSUTSUKI_CELESTIAL_SIGHT -> CELESTIAL_SIGHT;
            default -> throw new IllegalArgumentException("Not a toggle: " + type);
        };
    }

    /**
     * The seven eye jutsu that cast sends through toggle instead of paying chakra.
     */
    private static boolean isToggle(JutsuType type)
    {
        return type == JutsuType.HYUGA_BYAKUGAN
                || type == JutsuType.HYUGA_BYAKUGAN_2
                || type == JutsuType.HYUGA_BYAKUGAN_3
                || type == JutsuType.UCHIHA_SHARINGAN
                || type == JutsuType.UCHIHA_SHARINGAN_2_TOMOE
                || type == JutsuType.UCHIHA_SHARINGAN_3_TOMOE
                || type == JutsuType.OTSUTSUKI_CELESTIAL_SIGHT;
    }

    /**
     * Tests key prefixes in order and returns the first match, or null when none matches.
     */
    private static ShinobiClan requiredClan(JutsuType type)
    {
        if (type.key().startsWith("kurama_"))
        {
            return ShinobiClan.KURAMA;
        }
        if (type.key().startsWith("hyuuga_"))
        {
            return ShinobiClan.HYUGA;
        }
        if (type.key().startsWith("uchiha_"))
        {
            return ShinobiClan.UCHIHA;
        }
        if (type.key().startsWith("uzumaki_"))
        {
            return ShinobiClan.UZUMAKI;
        }
        if (type.key().startsWith("otsutsuki_"))
        {
            return ShinobiClan.OUTSUSUKI;
        }
        if (type.key().startsWith("palestine_"))
        {
            return ShinobiClan.PALESTINE;
        }
        if (type.key().startsWith("china_"))
        {
            return ShinobiClan.CHINA;
        }
        if (type.key().startsWith("turk_"))
        {
            return ShinobiClan.TURK;
        }
        if (type.key().startsWith("english_"))
        {
            return ShinobiClan.ENGLISH;
        }
        if (type.key().startsWith("germany_"))
        {
            return ShinobiClan.GERMANY;
        }
        if (type.key().startsWith("russia_"))
        {
            return ShinobiClan.RUSSIA;
        }
        if (type.key().startsWith("spain_"))
        {
            return ShinobiClan.SPAIN;
        }
        if (type.key().startsWith("sewish_"))
        {
            return ShinobiClan.SEWISH_PARODY;
        }
        return null;
    }

    /**
     * Only the nightmare stage has a cooldown: 90 seconds.
     */
    private static int cooldownSeconds(JutsuType type)
    {
        return switch (type)
        {
            case KURAMA_NIGHTMARE_STAGE -> 90;
            default -> 0;
        };
    }

    /**
     * 90 × 20 = 1800 ticks for the nightmare stage, 0 for any other type.
     */
    private static long effectiveCooldownTicks(ServerPlayer player, JutsuType type)
    {
        if (type != JutsuType.KURAMA_NIGHTMARE_STAGE)
        {
            return 0L;
        }
        return cooldownSeconds(type) * 20L;
    }

    /**
     * The stored end time minus now, floored at 0 and capped at one full cooldown. A stored end
     * further away still counts as at most 1800 ticks.
     */
    private static long cooldownRemaining(ServerPlayer player, JutsuType type)
    {
        long stored = Math.max(0L, cooldownData(player).m_128454_(type.key())
                - player.m_9236_().m_46467_());
        return Math.min(stored, effectiveCooldownTicks(player, type));
    }

    private static void setCooldown(ServerPlayer player, JutsuType type, long ticks)
    {
        cooldownData(player).m_128356_(type.key(), player.m_9236_().m_46467_() + ticks);
    }

    private static void clearCooldown(ServerPlayer player, JutsuType type)
    {
        cooldownData(player).m_128473_(type.key());
    }

    /**
     * Creates the cooldown compound on first use, so callers always get the tag stored in the
     * player's persistent data.
     */
    private static CompoundTag cooldownData(ServerPlayer player)
    {
        CompoundTag root = player.getPersistentData();
        if (!root.m_128441_(COOLDOWN_ROOT))
        {
            root.m_128365_(COOLDOWN_ROOT, new CompoundTag());
        }
        return root.m_128469_(COOLDOWN_ROOT);
    }

    /**
     * Removes from every timed map any entry whose end time is at or before time. Task lists
     * expire through their own tick instead.
     */
    private static void cleanupExpired(long time)
    {
        MODIFIERS.entrySet().removeIf(entry -> entry.getValue().expiresAt() <= time);
        PHANTOM_PAIN.entrySet().removeIf(entry -> entry.getValue() <= time);
        DREAM_BIND.entrySet().removeIf(entry -> entry.getValue() <= time);
        ABSORPTION.entrySet().removeIf(entry -> entry.getValue() <= time);
        OBSERVED.entrySet().removeIf(entry -> entry.getValue().expiresAt() <= time);
        COPIED.entrySet().removeIf(entry -> entry.getValue().expiresAt() <= time);
        RECEIVER_HITS.entrySet().removeIf(entry -> entry.getValue().expiresAt() <= time);
        PALM_CHALLENGES.entrySet().removeIf(entry -> entry.getValue().expiresAt() <= time);
    }

    private static void noTarget(ServerPlayer player)
    {
        player.m_5661_(ModText.text("message.no_valid_target"), true);
    }

    /**
     * Contract for queued work: tick runs once per tick of level() and returns false when the task
     * is done, which removes it.
     */
    private interface LevelTask
    {
        ServerLevel level();

        boolean tick();
    }

    /**
     * Selects an AreaTask's visuals, interval and effect. KAITEN, BARRIER, PALMS_DOMAIN and
     * CELESTIAL_JUDGEMENT follow the caster.
     */
    private enum AreaKind
    {
        RED_MIST,
        FALSE_REALITY,
        NIGHTMARE,
        KAITEN,
        PALMS_DOMAIN,
        BARRIER,
        FOUR_SYMBOL_SEAL,
        CELESTIAL_JUDGEMENT
    }

    /**
     * One area technique. center is mutable because some kinds follow the caster, and expires is
     * mutable so castFourSymbolSeal can shorten it. barrierHealth starts at 100 and only the
     * barrier kind lowers it.
     */
    private static final class AreaTask implements LevelTask
    {
        private final ServerLevel level;
        private final UUID owner;
        private final AreaKind kind;
        private Vec3 center;
        private final double radius;
        private long expires;
        private final float power;
        private float barrierHealth = 100.0F;

        private AreaTask(ServerLevel level, UUID owner, AreaKind kind, Vec3 center, double radius,
                         long expires, float power)
        {
            this.level = level;
            this.owner = owner;
            this.kind = kind;
            this.center = center;
            this.radius = radius;
            this.expires = expires;
            this.power = power;
        }

        @Override
        public ServerLevel level()
        {
            return level;
        }

        /**
         * Ends when the caster is offline, time runs out or barrierHealth reaches 0; illusion
         * kinds finish with a shatter burst. Otherwise it draws visuals every tick and applies its
         * effect on the kind's interval.
         */
        @Override
        public boolean tick()
        {
            long time = level.m_46467_();
            ServerPlayer caster = level.m_7654_().m_6846_().m_11259_(owner);
            if (caster == null || time >= expires || barrierHealth <= 0.0F)
            {
                if (kind == AreaKind.RED_MIST || kind == AreaKind.FALSE_REALITY || kind == AreaKind.NIGHTMARE)
                {
                    level.m_8767_(ModParticles.ILLUSION_GLASS_BREAK.get(), center.f_82479_, center.f_82480_ + 1.0D,
                            center.f_82481_, 60, radius * 0.4D, 1.5D, radius * 0.4D, 0.08D);
                }
                return false;
            }
            // These kinds move their centre to the caster each tick; the other kinds stay where
            // they were cast.
            if (kind == AreaKind.KAITEN || kind == AreaKind.BARRIER
                    || kind == AreaKind.PALMS_DOMAIN || kind == AreaKind.CELESTIAL_JUDGEMENT)
            {
                center = caster.m_20182_();
            }

            ParticleOptions particle = switch (kind)
            {
                case RED_MIST, FALSE_REALITY, NIGHTMARE -> ModParticles.RED_ILLUSION_MIST.get();
                case KAITEN, PALMS_DOMAIN -> ModParticles.BLUE_TENKETSU_DOT.get();
                case BARRIER, FOUR_SYMBOL_SEAL -> ModParticles.GOLDEN_SEAL_LINE.get();
                case CELESTIAL_JUDGEMENT -> ModParticles.COSMIC_DUST.get();
            };
            if (time % 3L == 0L && kind == AreaKind.KAITEN)
            {
                ClanJutsuManager.dome(level, ModParticles.BLUE_TENKETSU_DOT.get(), center, radius, 72);
            }
            else if (time % 3L == 0L)
            {
                ClanJutsuManager.ring(level, particle, center, radius, Math.max(18, (int)(radius * 4.0D)));
            }
            if (time % 5L == 0L
                    && (kind == AreaKind.BARRIER || kind == AreaKind.CELESTIAL_JUDGEMENT))
            {
                ClanJutsuManager.dome(level, particle, center, radius, Math.max(24, (int)(radius * 7.0D)));
            }
            if (time % 8L == 0L && kind == AreaKind.FOUR_SYMBOL_SEAL)
            {
                ClanJutsuManager.sealSpokes(level, center, radius);
            }
            if (time % 10L == 0L && (kind == AreaKind.RED_MIST
                    || kind == AreaKind.FALSE_REALITY || kind == AreaKind.NIGHTMARE))
            {
                level.m_8767_(ModParticles.ILLUSION_GLASS_BREAK.get(), center.f_82479_, center.f_82480_ + 0.7D,
                        center.f_82481_, Math.max(6, (int)radius), radius * 0.45D, 0.8D, radius * 0.45D, 0.01D);
            }

            // Effect interval in ticks; the kinds under default act every tick. Each per-kind
            // method repeats the same modulo check, which always passes once this one has.
            int interval = switch (kind)
            {
                case RED_MIST -> 10;
                case FALSE_REALITY -> 12;
                case NIGHTMARE -> 20;
                case PALMS_DOMAIN -> 5;
                case CELESTIAL_JUDGEMENT -> 10;
                default -> 1;
            };
            if (time % interval != 0L)
            {
                return true;
            }
            AABB bounds = new AABB(center, center).m_82400_(radius);
            // Targets are live entities inside the sphere of radius, filtered from the enclosing
            // box. The caster is excluded.
            List<LivingEntity> targets = level.m_6443_(LivingEntity.class, bounds,
                    target -> target.m_6084_() && target != caster && target.m_20238_(center) <= radius * radius);
            switch (kind)
            {
                case RED_MIST -> tickRedMist(caster, targets, time);
                case FALSE_REALITY -> tickFalseReality(caster, targets, time);
                case NIGHTMARE -> tickNightmare(caster, targets, time);
                case KAITEN -> tickKaiten(caster, targets);
                case PALMS_DOMAIN -> tickPalmsDomain(caster, targets, time);
                case BARRIER -> tickBarrier(caster, targets);
                case FOUR_SYMBOL_SEAL -> tickFourSymbol(caster, targets);
                case CELESTIAL_JUDGEMENT -> tickCelestial(caster, targets, time);
            }
            return true;
        }

        /**
         * Every 10 ticks, each target gets two effects for an adjusted duration from a base of 30
         * ticks, is confused if it is a mob, and sees an overlay if it is a player.
         */
        private void tickRedMist(ServerPlayer caster, List<LivingEntity> targets, long time)
        {
            if (time % 10L != 0L) return;
            for (LivingEntity target : targets)
            {
                int duration = (int)adjustedGenjutsuDuration(caster, target, 30);
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, duration, 1));
                target.m_7292_(new MobEffectInstance(MobEffects.f_216964_, duration, 0));
                confuseMob(target, caster);
                visualTarget(target, "kurama", duration, 0.20F);
            }
        }

        /**
         * Every 12 ticks: a 120-tick effect and a 45-tick one, confusion and an overlay for each
         * target, plus a ghost ring at the centre.
         */
        private void tickFalseReality(ServerPlayer caster, List<LivingEntity> targets, long time)
        {
            if (time % 12L != 0L) return;
            for (LivingEntity target : targets)
            {
                target.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 120, 0));
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 45, 0));
                confuseMob(target, caster);
                visualTarget(target, "kurama", 30, 0.18F);
            }
            spawnGhostRing(level, center, 5, ModParticles.RED_ILLUSION_MIST.get());
        }

        /**
         * Every 20 ticks deals 2.5 × power damage, 30% less to players in the SHARINGAN set.
         * Players with an open Byakugan-family eye are skipped when (time / 20) is a multiple of
         * 3: of the pulses at 0, 20, 40 and 60 they take only 20 and 40.
         */
        private void tickNightmare(ServerPlayer caster, List<LivingEntity> targets, long time)
        {
            if (time % 20L != 0L) return;
            for (LivingEntity target : targets)
            {
                if (target instanceof ServerPlayer player
                        && BYAKUGAN.contains(player.m_20148_())
                        && (time / 20L) % 3L == 0L)
                {
                    continue;
                }
                float resistance = target instanceof ServerPlayer player
                        && SHARINGAN.contains(player.m_20148_()) ? 0.70F : 1.0F;
                target.m_6469_(level.m_269111_().m_269075_(caster), 2.5F * power * resistance);
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 35, 1));
                confuseMob(target, caster);
                visualTarget(target, "kurama", 35, 0.26F);
            }
        }

        /**
         * Every tick the caster gets a 4-tick effect, has m_146922_ raised by 34 and keeps 42% of
         * horizontal motion. Targets are pushed out by 0.8 with a 0.18 lift. Projectiles in the
         * box whose m_19749_ is not the caster have their velocity reversed and are passed to
         * m_5602_ with the caster.
         */
        private void tickKaiten(ServerPlayer caster, List<LivingEntity> targets)
        {
            caster.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 4, 3, false, false));
            caster.m_146922_(caster.m_146908_() + 34.0F);
            caster.m_20256_(caster.m_20184_().m_82542_(0.42D, 1.0D, 0.42D));
            for (LivingEntity target : targets)
            {
                Vec3 away = target.m_20182_().m_82546_(center).m_82541_().m_82490_(0.8D);
                target.m_20256_(target.m_20184_().m_82520_(away.f_82479_, 0.18D, away.f_82481_));
                target.f_19812_ = true;
            }
            for (Projectile projectile : level.m_45976_(Projectile.class,
                    new AABB(center, center).m_82400_(radius)))
            {
                if (projectile.m_19749_() != caster)
                {
                    projectile.m_20256_(projectile.m_20184_().m_82490_(-1.0D));
                    projectile.m_5602_(caster);
                }
            }
        }

        private void tickPalmsDomain(ServerPlayer caster, List<LivingEntity> targets, long time)
        {
            if (time % 5L != 0L) return;
            for (LivingEntity target : targets)
            {
                target.m_6469_(level.m_269111_().m_269075_(caster), 1.5F * power);
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 12, 3));
                applyChakraModifier(target, 200, 0.20D, 1.55D, true);
                level.m_8767_(ModParticles.BLUE_TENKETSU_DOT.get(), target.m_20185_(),
                        target.m_20186_() + 1.0D, target.m_20189_(), 4, 0.25D, 0.5D, 0.25D, 0.02D);
            }
        }

        /**
         * Every tick, allied players inside get one short effect and everyone else another.
         * Non-allied projectiles in the box reaching 0.6 past the rim, at least radius - 1.25 from
         * the centre, are removed and each costs 8 health. Thirteen such hits take 100 to -4,
         * ending the area on its next tick; below 40, extra particles mark each hit. The health
         * report goes to the caster every 20 ticks.
         */
        private void tickBarrier(ServerPlayer caster, List<LivingEntity> targets)
        {
            for (LivingEntity target : targets)
            {
                if (target instanceof Player ally && isAlly(caster, ally))
                {
                    target.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 8, 2, false, false));
                }
                else
                {
                    target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 8, 2, false, false));
                }
            }
            for (Projectile projectile : level.m_45976_(Projectile.class,
                    new AABB(center, center).m_82400_(radius + 0.6D)))
            {
                boolean alliedProjectile = projectile.m_19749_() instanceof Player owner && isAlly(caster, owner);
                double distance = projectile.m_20182_().m_82554_(center);
                if (!alliedProjectile && distance >= radius - 1.25D)
                {
                    projectile.m_146870_();
                    barrierHealth -= 8.0F;
                    level.m_8767_(ModParticles.IMPACT_RING.get(), projectile.m_20185_(),
                            projectile.m_20186_(), projectile.m_20189_(), 12, 0.25D, 0.25D, 0.25D, 0.04D);
                    if (barrierHealth <= 40.0F)
                    {
                        level.m_8767_(ModParticles.ILLUSION_GLASS_BREAK.get(), projectile.m_20185_(),
                                projectile.m_20186_(), projectile.m_20189_(), 8, 0.35D, 0.35D, 0.35D, 0.03D);
                    }
                }
            }
            if (level.m_46467_() % 20L == 0L)
            {
                caster.m_5661_(ModText.text("message.adamantine_barrier_health",
                        Math.max(0, Math.round(barrierHealth)), 100), true);
            }
        }

        /**
         * Every tick, pulls targets more than 1 block from the centre by 0.08 horizontally, uses a
         * stronger effect within 3 blocks (9 squared), and renews a 20-tick chakra modifier (regen
         * 0.08, cost 1.90) while they stay. Projectiles more than about 0.3 blocks away are bent
         * toward the centre by 0.12.
         */
        private void tickFourSymbol(ServerPlayer caster, List<LivingEntity> targets)
        {
            for (LivingEntity target : targets)
            {
                Vec3 pull = center.m_82546_(target.m_20182_());
                if (pull.m_82556_() > 1.0D)
                {
                    Vec3 motion = pull.m_82541_().m_82490_(0.08D);
                    target.m_20256_(target.m_20184_().m_82520_(motion.f_82479_, 0.0D, motion.f_82481_));
                }
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 8,
                        target.m_20238_(center) < 9.0D ? 5 : 2));
                applyChakraModifier(target, 20, 0.08D, 1.90D, false);
            }
            for (Projectile projectile : level.m_45976_(Projectile.class,
                    new AABB(center, center).m_82400_(radius)))
            {
                Vec3 pull = center.m_82546_(projectile.m_20182_());
                if (pull.m_82556_() > 0.1D)
                {
                    projectile.m_20256_(projectile.m_20184_().m_82549_(pull.m_82541_().m_82490_(0.12D)));
                }
            }
        }

        /**
         * Lifts targets by 0.18 every 10 ticks and strikes them for 9 × power every 20.
         */
        private void tickCelestial(ServerPlayer caster, List<LivingEntity> targets, long time)
        {
            if (time % 10L != 0L) return;
            for (LivingEntity target : targets)
            {
                target.m_20256_(target.m_20184_().m_82520_(0.0D, 0.18D, 0.0D));
                if (time % 20L == 0L)
                {
                    target.m_6469_(level.m_269111_().m_269075_(caster), 9.0F * power);
                    level.m_8767_(ModParticles.COSMIC_DUST.get(), target.m_20185_(),
                            target.m_20186_() + 5.0D, target.m_20189_(), 30, 0.35D, 2.5D, 0.35D, 0.05D);
                    visualTarget(target, "cosmic", 20, 0.20F);
                }
            }
        }
    }

    /**
     * Timed flurry counted from started: one hit every other tick while fewer than hits have
     * landed, then a chakra modifier and burst at elapsed 63, and removal after 64. With hits =
     * 10, strikes land at elapsed 0, 2, … 18. It ends early if the caster is offline or the victim
     * is gone or dead.
     */
    private record ComboTask(ServerLevel level, UUID owner, UUID target, int hits, long started, float power)
            implements LevelTask
    {
        @Override
        public boolean tick()
        {
            ServerPlayer caster = level.m_7654_().m_6846_().m_11259_(owner);
            Entity entity = level.m_8791_(target);
            int elapsed = (int)(level.m_46467_() - started);
            if (caster == null || !(entity instanceof LivingEntity victim) || !victim.m_6084_() || elapsed > 64)
            {
                return false;
            }
            boolean boss = victim instanceof WitherBoss || victim instanceof EnderDragon;
            // The victim stays slowed for the whole combo; a hit lands every other tick.
            victim.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 6, boss ? 1 : 6, false, false));
            if (elapsed % 2 == 0 && elapsed / 2 < hits)
            {
                victim.m_6469_(level.m_269111_().m_269075_(caster), 1.0F * power);
                level.m_8767_(ModParticles.BLUE_TENKETSU_DOT.get(), victim.m_20185_(),
                        victim.m_20186_() + victim.m_217043_().m_188500_() * victim.m_20206_(),
                        victim.m_20189_(), 3, 0.20D, 0.20D, 0.20D, 0.02D);
            }
            if (elapsed == 63)
            {
                applyChakraModifier(victim, 160, 0.18D, 1.45D, true);
                level.m_8767_(ModParticles.IMPACT_RING.get(), victim.m_20185_(), victim.m_20186_() + 1.0D,
                        victim.m_20189_(), 24, 0.6D, 0.6D, 0.6D, 0.08D);
            }
            return elapsed < 64;
        }
    }

    /**
     * Ends when the caster is offline, the victim is gone or dead, or time runs out. Unanchored
     * chains, and any boss, reel the victim toward the caster while more than about 1.41 blocks
     * away (squared length above 2), at 0.12 per tick or 0.035 for bosses. Anchored chains freeze
     * non-boss victims instead.
     */
    private record ChainTask(ServerLevel level, UUID owner, UUID target, long expires, boolean anchored)
            implements LevelTask
    {
        @Override
        public boolean tick()
        {
            ServerPlayer caster = level.m_7654_().m_6846_().m_11259_(owner);
            Entity entity = level.m_8791_(target);
            if (caster == null || !(entity instanceof LivingEntity victim) || !victim.m_6084_()
                    || level.m_46467_() >= expires)
            {
                return false;
            }
            boolean boss = victim instanceof WitherBoss || victim instanceof EnderDragon;
            Vec3 delta = caster.m_20182_().m_82546_(victim.m_20182_());
            if (boss || !anchored)
            {
                if (delta.m_82556_() > 2.0D)
                {
                    victim.m_20256_(victim.m_20184_().m_82549_(delta.m_82541_().m_82490_(boss ? 0.035D : 0.12D)));
                }
            }
            else
            {
                // Anchored non-boss targets lose horizontal motion and cannot move upward.
                victim.m_20334_(0.0D, Math.min(0.0D, victim.m_20184_().f_82480_), 0.0D);
            }
            victim.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 8, boss ? 1 : anchored ? 6 : 2, false, false));
            drawLine(level, ModParticles.CHAKRA_CHAIN_LINK.get(), caster.m_20182_().m_82520_(0.0D, 1.0D, 0.0D),
                    victim.m_20182_().m_82520_(0.0D, 1.0D, 0.0D), 14);
            return true;
        }
    }

    /**
     * Never looks up the owner, so it keeps holding while the owner is offline; only the victim's
     * absence, death or expiry ends it. Every other tick it draws four chains from ground points
     * 2.1 blocks around the anchor to the victim's body.
     */
    private record AnchoredChainTask(ServerLevel level, UUID owner, UUID target, Vec3 anchor, long expires)
            implements LevelTask
    {
        @Override
        public boolean tick()
        {
            Entity entity = level.m_8791_(target);
            if (!(entity instanceof LivingEntity victim) || !victim.m_6084_() || level.m_46467_() >= expires)
            {
                return false;
            }

            // Pin the victim to the anchor every tick, clearing motion and fall distance.
            victim.m_20256_(Vec3.f_82478_);
            victim.f_19789_ = 0.0F;
            victim.m_6021_(anchor.f_82479_, anchor.f_82480_, anchor.f_82481_);
            victim.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 10, 255, false, false));
            victim.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 10, 128, false, false));

            if (level.m_46467_() % 2L == 0L)
            {
                BlockParticleOption chain = new BlockParticleOption(ParticleTypes.f_123794_,
                        Blocks.f_50184_.m_49966_());
                Vec3 body = victim.m_20182_().m_82520_(0.0D, victim.m_20206_() * 0.55D, 0.0D);
                for (int i = 0; i < 4; i++)
                {
                    double angle = Math.PI * 0.5D * i;
                    Vec3 groundAnchor = anchor.m_82520_(Math.cos(angle) * 2.1D, 0.15D, Math.sin(angle) * 2.1D);
                    ClanJutsuManager.drawLine(level, chain, groundAnchor, body, 15);
                }
            }
            return true;
        }
    }

    /**
     * Before triggering, it ends at expires. The first live entity inside the 2.5 box, other than
     * the caster, triggers it for 100 ticks, after which it ends even if expires is later. While
     * triggered, everything inside is held each tick; with the owner offline, nobody is excluded.
     */
    private static final class SealTrap implements LevelTask
    {
        private final ServerLevel level;
        private final UUID owner;
        private final Vec3 center;
        private final long expires;
        /**
         * 0 means not yet triggered; otherwise the level time at which the triggered hold ends.
         */
        private long triggeredUntil;

        private SealTrap(ServerLevel level, UUID owner, Vec3 center, long expires)
        {
            this.level = level;
            this.owner = owner;
            this.center = center;
            this.expires = expires;
        }

        @Override
        public ServerLevel level()
        {
            return level;
        }

        @Override
        public boolean tick()
        {
            long time = level.m_46467_();
            if (time >= expires || triggeredUntil > 0L && time >= triggeredUntil)
            {
                return false;
            }
            ring(level, ModParticles.SEAL_CIRCLE_PARTICLE.get(), center, 2.5D, 20);
            ServerPlayer caster = level.m_7654_().m_6846_().m_11259_(owner);
            List<LivingEntity> targets = level.m_6443_(LivingEntity.class, new AABB(center, center).m_82400_(2.5D),
                    target -> target.m_6084_() && (caster == null || target != caster));
            if (!targets.isEmpty() && triggeredUntil == 0L)
            {
                triggeredUntil = time + 100L;
            }
            if (triggeredUntil > 0L)
            {
                for (LivingEntity target : targets)
                {
                    target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 8, 5, false, false));
                    target.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 8, 128, false, false));
                    applyChakraModifier(target, 100, 0.22D, 1.50D, false);
                }
            }
            return true;
        }
    }

    /**
     * Particles still show on the tick the owner is found offline, and then the portal ends. Each
     * tick, any other player who is allowed (an ally, or anyone when the config permits) and
     * within about 1.41 blocks of source is moved to destination. The caster is never moved.
     */
    private record PortalTask(ServerLevel level, UUID owner, Vec3 source, Vec3 destination, long expires)
            implements LevelTask
    {
        @Override
        public boolean tick()
        {
            if (level.m_46467_() >= expires)
            {
                return false;
            }
            particleBurst(level, ModParticles.SPACE_RIFT_PARTICLE.get(), source.m_82520_(0.0D, 1.0D, 0.0D), 5, 0.35D);
            particleBurst(level, ModParticles.COSMIC_DUST.get(), destination.m_82520_(0.0D, 1.0D, 0.0D), 5, 0.35D);
            ServerPlayer caster = level.m_7654_().m_6846_().m_11259_(owner);
            if (caster == null)
            {
                return false;
            }
            for (ServerPlayer player : level.m_6907_())
            {
                boolean allowed = player != caster && (isAlly(caster, player)
                        || ModCommonConfig.ENEMIES_CAN_USE_SPACE_RIFTS.get());
                if (allowed && player.m_20182_().m_82557_(source) < 2.0D)
                {
                    player.m_6021_(destination.f_82479_, destination.f_82480_, destination.f_82481_);
                }
            }
            return true;
        }
    }

    /**
     * Bosses lose their target and get a short effect every tick. Other mobs are pointed every 10
     * ticks at the first live mob in the list within 14 blocks. The task ends early if the caster
     * is offline or the mob is gone or dead.
     */
    private record MindPuppetTask(ServerLevel level, UUID owner, UUID target, long expires, boolean boss)
            implements LevelTask
    {
        @Override
        public boolean tick()
        {
            Entity entity = level.m_8791_(target);
            ServerPlayer caster = level.m_7654_().m_6846_().m_11259_(owner);
            if (caster == null || !(entity instanceof Mob mob) || !mob.m_6084_() || level.m_46467_() >= expires)
            {
                return false;
            }
            if (boss)
            {
                // Bosses only lose their target and are weakened; they are never turned on other mobs.
                mob.m_6710_(null);
                mob.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 8, 2, false, false));
            }
            else if (level.m_46467_() % 10L == 0L)
            {
                List<Mob> enemies = level.m_6443_(Mob.class, mob.m_20191_().m_82400_(14.0D),
                        other -> other != mob && other.m_6084_());
                if (!enemies.isEmpty())
                {
                    mob.m_6710_(enemies.get(0));
                }
            }
            level.m_8767_(ModParticles.RED_ILLUSION_MIST.get(), mob.m_20185_(), mob.m_20188_(),
                    mob.m_20189_(), 3, 0.2D, 0.2D, 0.2D, 0.01D);
            return true;
        }
    }

    /**
     * Channels for 30 ticks: draws a line every tick and heals the target by 10 at completes. It
     * ends without healing if the caster is offline, the target is gone or dead, or the caster's
     * health drops below the value stored at cast; healing above that value does not interrupt it.
     */
    private record HealTask(ServerLevel level, UUID casterId, UUID targetId, float casterHealth, long completes)
            implements LevelTask
    {
        @Override
        public boolean tick()
        {
            ServerPlayer caster = level.m_7654_().m_6846_().m_11259_(casterId);
            Entity entity = level.m_8791_(targetId);
            if (caster == null || !(entity instanceof LivingEntity target) || !target.m_6084_()
                    || caster.m_21223_() < casterHealth)
            {
                return false;
            }
            drawLine(level, ModParticles.GOLDEN_SEAL_LINE.get(), caster.m_20182_().m_82520_(0.0D, 1.0D, 0.0D),
                    target.m_20182_().m_82520_(0.0D, 1.0D, 0.0D), 12);
            if (level.m_46467_() >= completes)
            {
                target.m_5634_(10.0F);
                shortenNegativeEffects(target);
                particleBurst(level, ModParticles.CHAKRA_SPARK.get(), target.m_20182_().m_82520_(0.0D, 1.0D, 0.0D), 30, 0.65D);
                return false;
            }
            return true;
        }
    }

    /**
     * Regen and cost multipliers plus the level time at which they stop applying.
     */
    private record ModifierState(double regenMultiplier, double costMultiplier, long expiresAt)
    {
    }

    /**
     * Jutsu type and the level time after which it can no longer be copied or released.
     */
    private record ObservedJutsu(JutsuType type, long expiresAt)
    {
    }

    /**
     * Consecutive hit count and the level time after which the next hit restarts it.
     */
    private record ReceiverHits(int hits, long expiresAt)
    {
    }

    /**
     * Immutable; progress is saved by replacing the map entry with a new record.
     */
    private record PalmChallenge(UUID target, int requiredHits, int hits, long expiresAt)
    {
    }

    /**
     * Each eye has a key used for persistence and fromKey, a display name, an opening chakra cost
     * and a powerRank. Ranks are 10, 20 and 30 for both the Byakugan and tomoe tiers, 40 for
     * Mangekyou, 50 for Rinnegan and 60 for Celestial Sight.
     */
    private enum EyeMode
    {
        BYAKUGAN("byakugan", "Byakugan", 10, 10),
        BYAKUGAN_TWO("byakugan_two", "Byakugan II", 20, 20),
        BYAKUGAN_THREE("byakugan_three", "Byakugan III", 30, 30),
        SHARINGAN_ONE("sharingan_one", "One-Tomoe Sharingan", 15, 10),
        SHARINGAN_TWO("sharingan_two", "Two-Tomoe Sharingan", 15, 20),
        SHARINGAN_THREE("sharingan_three", "Three-Tomoe Sharingan", 15, 30),
        MANGEKYOU("mangekyou", "Mangekyou Sharingan", 25, 40),
        RINNEGAN("rinnegan", "Rinnegan", 30, 50),
        CELESTIAL_SIGHT("celestial_sight", "Celestial Chakra Sight", 20, 60);

        private final String key;
        private final String displayName;
        private final int openingCost;
        private final int powerRank;

        EyeMode(String key, String displayName, int openingCost, int powerRank)
        {
            this.key = key;
            this.displayName = displayName;
            this.openingCost = openingCost;
            this.powerRank = powerRank;
        }

        /**
         * The shown name comes from the matching jutsu or kekkei genkai, not from displayName.
         */
        private Component displayComponent()
        {
            MutableComponent component = switch (this)
            {
                case BYAKUGAN -> JutsuType.HYUGA_BYAKUGAN.displayComponent();
                case BYAKUGAN_TWO -> JutsuType.HYUGA_BYAKUGAN_2.displayComponent();
                case BYAKUGAN_THREE -> JutsuType.HYUGA_BYAKUGAN_3.displayComponent();
                case SHARINGAN_ONE -> JutsuType.UCHIHA_SHARINGAN.displayComponent();
                case SHARINGAN_TWO -> JutsuType.UCHIHA_SHARINGAN_2_TOMOE.displayComponent();
                case SHARINGAN_THREE -> JutsuType.UCHIHA_SHARINGAN_3_TOMOE.displayComponent();
                case CELESTIAL_SIGHT -> JutsuType.OTSUTSUKI_CELESTIAL_SIGHT.displayComponent();
                case MANGEKYOU -> KekkeiGenkai.MANGEKYOU_SHARINGAN.displayComponent();
                case RINNEGAN -> KekkeiGenkai.RINNEGAN.displayComponent();
            };
            return component;
        }

        /**
         * Includes Mangekyou and Rinnegan, which affects sound pitch, particles and the activation
         * overlay; Celestial Sight belongs to neither family.
         */
        private boolean isSharinganFamily()
        {
            return this == SHARINGAN_ONE || this == SHARINGAN_TWO || this == SHARINGAN_THREE
                    || this == MANGEKYOU || this == RINNEGAN;
        }

        private boolean isByakuganFamily()
        {
            return this == BYAKUGAN || this == BYAKUGAN_TWO || this == BYAKUGAN_THREE;
        }

        /**
         * eyeTextureKey resolves Mangekyou and Rinnegan from the Mangekyou type before falling
         * back here; Celestial Sight shares the Rinnegan texture.
         */
        private String textureKey()
        {
            return switch (this)
            {
                case BYAKUGAN -> "byakugan";
                case BYAKUGAN_TWO -> "byakugan_2";
                case BYAKUGAN_THREE -> "byakugan_3";
                case SHARINGAN_ONE -> "sharingan_1";
                case SHARINGAN_TWO -> "sharingan_2";
                case SHARINGAN_THREE -> "sharingan_3";
                case MANGEKYOU -> "mangekyou";
                case RINNEGAN, CELESTIAL_SIGHT -> "rinnegan";
            };
        }

        /**
         * Only the seven eye jutsu map to an eye; any other type returns null, which toggle
         * reports as failure.
         */
        private static EyeMode fromJutsu(JutsuType type)
        {
            return switch (type)
            {
                case HYUGA_BYAKUGAN -> BYAKUGAN;
                case HYUGA_BYAKUGAN_2 -> BYAKUGAN_TWO;
                case HYUGA_BYAKUGAN_3 -> BYAKUGAN_THREE;
                case UCHIHA_SHARINGAN -> SHARINGAN_ONE;
                case UCHIHA_SHARINGAN_2_TOMOE -> SHARINGAN_TWO;
                case UCHIHA_SHARINGAN_3_TOMOE -> SHARINGAN_THREE;
                case OTSUTSUKI_CELESTIAL_SIGHT -> CELESTIAL_SIGHT;
                default -> null;
            };
        }

        /**
         * Linear search on key; a null or unknown key returns null.
         */
        private static EyeMode fromKey(String key)
        {
            for (EyeMode eye : values())
            {
                if (eye.key.equals(key))
                {
                    return eye;
                }
            }
            return null;
        }
    }
}
