/*
 * Runs Mangekyou jutsu casts as a two-step process: start validates the eye, target and chakra,
 * then records a pending cast, and tick later finishes or abandons it. The static PENDING map,
 * keyed by player UUID, is the only shared state and holds at most one cast per player. Kamui
 * dimension travel and sneaking Amaterasu resolve immediately inside start and never enter the
 * map. Chakra is taken once in start and handed back whenever tick abandons or fails a cast,
 * except when the player is dead.
 */
package org.miriro.mod;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;

public final class MangekyouJutsuManager {
    /**
     * Added to the level's m_46467_ value to set the completion time; a cast started at 1000
     * completes on the first tick at or after 1040.
     */
    private static final int PREPARATION_TICKS = 40;
    private static final EnumSet<JutsuType> DELAYED = EnumSet.of(
            JutsuType.UCHIHA_AMATERASU_GROUND,
            JutsuType.UCHIHA_AMATERASU_TARGET,
            JutsuType.UCHIHA_KAMUI_LONG_RANGE,
            JutsuType.UCHIHA_IZANAGI,
            JutsuType.UCHIHA_TSUKUYOMI,
            JutsuType.UCHIHA_SUSANOO
    );
    private static final Map<UUID, PendingCast> PENDING = new HashMap<>();

    private MangekyouJutsuManager() {
    }

    /**
     * start does not consult this set, so deciding whether a type should go through the delayed
     * path is left to callers.
     */
    public static boolean isDelayed(JutsuType type) {
        return DELAYED.contains(type);
    }

    public static boolean start(ServerPlayer player, JutsuType type) {
        MangekyouType mangekyouType = PlayerMangekyouData.ensureType(player);
        boolean isKamuiTravel = type == JutsuType.KAMUI_DIMENSION_TRAVEL;
        // Dimension travel specifically needs OBITO_KAMUI, while UCHIHA_SUSANOO skips the
        // ownership check entirely; every other type needs some owned eye whose owns accepts it.
        boolean ownsRequiredEye = isKamuiTravel
                ? PlayerMangekyouData.hasType(player, MangekyouType.OBITO_KAMUI)
                : type == JutsuType.UCHIHA_SUSANOO || PlayerMangekyouData.getOwnedTypes(player).stream().anyMatch(eye -> eye.owns(type));
        if (!ownsRequiredEye) {
            player.m_5661_(ModText.text("message.mangekyou.wrong_family", mangekyouType.displayComponent()), true);
            return false;
        }

        if (type == JutsuType.KAMUI_DIMENSION_TRAVEL) {
            // Dimension travel charges up front and toggles at once, refunding the cost if the
            // toggle reports failure.
            if (!PlayerSkillData.consumeChakra(player, type.chakraCost())) {
                player.m_5661_(ModText.text("message.not_enough_chakra"), true);
                return false;
            }
            boolean success = KamuiDimensions.toggle(player);
            if (!success) {
                PlayerSkillData.restoreChakra(player, type.chakraCost());
            }
            return success;
        }

        // Sneaking while casting Amaterasu puts out all of the player's flames instead
        if (((type == JutsuType.UCHIHA_AMATERASU_GROUND || type == JutsuType.UCHIHA_AMATERASU_TARGET) && player.m_6144_())) {
            // This runs before the pending check and charges no chakra, so it also works while
            // another cast is preparing.
            int removed = AmaterasuManager.extinguishAll(player.m_20194_(), player.m_20148_());
            player.m_5661_(ModText.text("message.amaterasu.extinguished", removed), true);
            return true;
        }

        // Only one cast per player can be pending; a second attempt is rejected before any chakra
        // is spent.
        if (PENDING.containsKey(player.m_20148_())) {
            player.m_5661_(ModText.text("message.mangekyou.already_preparing"), true);
            return false;
        }

        // The target is resolved now and stored with the cast, so completion acts on this entity
        // rather than on whatever is targeted 40 ticks later; other types keep null.
        UUID lockedTarget = null;
        if (type == JutsuType.UCHIHA_KAMUI_TOUCH) {
            lockedTarget = KamuiJutsuManager.findTouchTargetId(player);
            if (lockedTarget == null) {
                player.m_5661_(ModText.text("message.kamui.touch_required"), true);
                return false;
            }
        }
        if (type == JutsuType.UCHIHA_KAMUI_LONG_RANGE) {
            lockedTarget = KamuiJutsuManager.findLongRangeTargetId(player);
            if (lockedTarget == null) {
                player.m_5661_(ModText.text("message.no_valid_target"), true);
                return false;
            }
        }
        if (type == JutsuType.UCHIHA_TSUKUYOMI) {
            lockedTarget = TsukuyomiManager.findTargetId(player);
            if (lockedTarget == null) {
                player.m_5661_(ModText.text("message.tsukuyomi.no_target"), true);
                return false;
            }
        }

        // Chakra is charged only after the target checks pass, so a cast with no valid target
        // costs nothing.
        if (!PlayerSkillData.consumeChakra(player, type.chakraCost())) {
            player.m_5661_(ModText.text("message.not_enough_chakra"), true);
            return false;
        }

        PENDING.put(player.m_20148_(), new PendingCast(type, lockedTarget, player.m_9236_().m_46467_() + PREPARATION_TICKS));
        player.m_21011_(InteractionHand.MAIN_HAND, true);
        player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_11739_, SoundSource.PLAYERS, 0.8F, 0.55F);
        player.m_5661_(ModText.text("message.mangekyou.preparing", type.displayComponent()), true);
        return true;
    }

    /**
     * Checks run in a fixed order: a dead player loses the cast without a refund, a player whose
     * required eye is no longer active gets a refund, and only then is the completion time tested.
     */
    public static void tick(ServerPlayer player) {
        PendingCast pending = PENDING.get(player.m_20148_());
        if (pending == null) {
            return;
        }
        if (!player.m_6084_()) {
            PENDING.remove(player.m_20148_());
            return;
        }
        if (!pending.type().hasRequiredActiveEye(player, false)) {
            PENDING.remove(player.m_20148_());
            PlayerSkillData.restoreChakra(player, pending.type().chakraCost());
            // Repeats the same check with the flag set to true after the entry is already removed
            // and refunded.
            pending.type().hasRequiredActiveEye(player, true);
            return;
        }

        if (player.f_19797_ % 2 == 0) {
            player.m_284548_().m_8767_(ModParticles.SHARINGAN_TRACE.get(), player.m_20185_(), player.m_20188_() - 0.08, player.m_20189_(),
                    5, 0.22, 0.1, 0.22, 0.015);
        }

        if (player.m_9236_().m_46467_() < pending.completesAt()) {
            return;
        }

        // The entry is removed before complete runs, so it is cleared whether the cast succeeds or
        // fails.
        PENDING.remove(player.m_20148_());
        boolean success = complete(player, pending);
        if (!success) {
            PlayerSkillData.restoreChakra(player, pending.type().chakraCost());
            player.m_5661_(ModText.text("message.mangekyou.failed"), true);
            return;
        }
        player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_11852_, SoundSource.PLAYERS, 1.1F, 0.65F);
    }

    /**
     * Drops any pending cast without refunding its chakra.
     */
    public static void cancel(ServerPlayer player) {
        PENDING.remove(player.m_20148_());
    }

    /**
     * Removes the pending cast only if it is of the given type and reports whether it did; no
     * chakra is refunded.
     */
    public static boolean cancel(ServerPlayer player, JutsuType type) {
        PendingCast pending = PENDING.get(player.m_20148_());
        if (pending == null || pending.type() != type) {
            return false;
        }
        PENDING.remove(player.m_20148_());
        return true;
    }

    /**
     * Types without a case here return false, which makes tick refund the chakra and report
     * failure.
     */
    private static boolean complete(ServerPlayer player, PendingCast pending) {
        return switch (pending.type()) {
            case UCHIHA_AMATERASU_GROUND -> AmaterasuManager.castGround(player);
            case UCHIHA_AMATERASU_TARGET -> AmaterasuManager.castTarget(player);
            case UCHIHA_KAMUI_TOUCH -> KamuiJutsuManager.castTouchLocked(player, pending.lockedTarget());
            case UCHIHA_KAMUI_INTANGIBILITY -> KamuiJutsuManager.toggleIntangibility(player, 0);
            case UCHIHA_KAMUI_LONG_RANGE -> KamuiJutsuManager.castLongRangeLocked(player, pending.lockedTarget());
            case UCHIHA_IZANAGI -> IzanagiManager.toggle(player);
            case UCHIHA_TSUKUYOMI -> TsukuyomiManager.castLocked(player, pending.lockedTarget());
            case UCHIHA_SUSANOO -> SusanooManager.cast(player);
            case KAMUI_DIMENSION_TRAVEL -> KamuiDimensions.toggle(player);
            default -> false;
        };
    }

    /**
     * completesAt is an absolute level time from m_46467_, not a countdown.
     */
    private record PendingCast(JutsuType type, UUID lockedTarget, long completesAt) {
    }
}
