/*
 * Runs Kamui's two techniques on the server: sending a touched or aimed entity into the Kamui
 * dimension, and a timed intangibility mode. Target lookups yield an entity or its UUID, and the
 * *Locked variants re-find that UUID across every server level before sendToKamui moves it.
 * toggleIntangibility records an IntangibilityState in the static ACTIVE map, flags the player's
 * persistent data and spawns an echo clone in the Kamui dimension. tick must run for each player
 * every tick to expire the mode, charge chakra and keep the echo present, and deactivate undoes
 * it. Attacks on or by an intangible player are cancelled, while damage to the echo is passed to
 * its owner.
 */
package org.miriro.mod;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.ITeleporter;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Common gameplay rules for Kamui's transfer and intangibility techniques.
 */
public final class KamuiJutsuManager {
    /**
     * Marks an entity as an echo and holds its owner's UUID; handleLivingHurt and
     * discardDuplicateEchoes select echoes by this tag.
     */
    public static final String ECHO_OWNER_KEY = "MiriRoKamuiEchoOwner";
    /**
     * Kept in persistent data beside the in-memory ACTIVE entry, so deactivate and
     * recoverAfterLogin can still restore a player whose ACTIVE entry is gone.
     */
    private static final String ACTIVE_KEY = "MiriRoKamuiIntangible";
    /**
     * Game mode name read by storedGameMode when no in-memory state exists.
     */
    private static final String ORIGINAL_MODE_KEY = "MiriRoKamuiOriginalMode";
    /**
     * Arrival point in the Kamui dimension; prepareArrival builds a floor under it before each
     * transfer.
     */
    private static final double DESTINATION_X = 12.5D;
    private static final double DESTINATION_Y = 9.0D;
    private static final double DESTINATION_Z = 7.5D;
    /**
     * Echo spawn point, 5 blocks along X from the arrival point.
     */
    private static final double ECHO_X = 7.5D;
    private static final double ECHO_Y = 9.0D;
    private static final double ECHO_Z = 7.5D;
    /**
     * 300 seconds at 20 ticks per second is 6000 ticks, added to the level game time at
     * activation.
     */
    private static final int MAX_INTANGIBILITY_TICKS = 300 * 20;
    /**
     * Charged once every 20 ticks of the player's own tick counter while intangible.
     */
    private static final int CHAKRA_PER_SECOND = 5;
    /**
     * Per-player state keyed by UUID; being a key here is what isIntangible tests. Held only in
     * memory.
     */
    private static final Map<UUID, IntangibilityState> ACTIVE = new HashMap<>();
    /**
     * Players currently taking damage passed on from their echo; handleLivingAttack lets attacks
     * on them through while they are listed.
     */
    private static final Set<UUID> REFLECTING_DAMAGE = new HashSet<>();
    private KamuiJutsuManager() {}

    /**
     * Needs a living entity aimed at within 3 blocks that also passes isTouching; otherwise the
     * player gets touch_required and false is returned.
     */
    public static boolean castTouch(ServerPlayer player) {
        UUID targetId = findTouchTargetId(player);
        if (targetId == null) {
            player.m_5661_(ModText.text("message.kamui.touch_required"), true);
            return false;
        }
        return castTouchLocked(player, targetId);
    }

    public static UUID findTouchTargetId(ServerPlayer player) {
        Entity target = findAimedEntity(player, 3.0D, true);
        // Null both when nothing is aimed at and when the aimed entity lies outside the touch box.
        return target instanceof LivingEntity living && isTouching(player, living) ? living.m_20148_() : null;
    }

    /**
     * Re-finds a UUID chosen earlier, checking each server level in turn, and casts on the first
     * live living match; false if the entity has gone or died.
     */
    public static boolean castTouchLocked(ServerPlayer player, UUID targetId) {
        MinecraftServer server = player.m_20194_();
        if (server == null || targetId == null) return false;
        for (ServerLevel level : server.m_129785_()) {
            Entity target = level.m_8791_(targetId);
            if (target instanceof LivingEntity living && living.m_6084_()) return sendToKamui(player, living);
        }
        return false;
    }

    public static boolean castLongRange(ServerPlayer player) {
        Entity target = findLongRangeTarget(player);
        if (target == null) {
            player.m_5661_(ModText.text("message.no_valid_target"), true);
            return false;
        }
        return sendToKamui(player, target);
    }

    public static UUID findLongRangeTargetId(ServerPlayer player) {
        Entity target = findLongRangeTarget(player);
        return target == null ? null : target.m_20148_();
    }

    /**
     * Like castTouchLocked but accepts any entity type, skipping those for which m_5833_ is true.
     */
    public static boolean castLongRangeLocked(ServerPlayer player, UUID targetId) {
        MinecraftServer server = player.m_20194_();
        if (server == null || targetId == null) return false;
        for (ServerLevel level : server.m_129785_()) {
            Entity target = level.m_8791_(targetId);
            if (target != null && target.m_6084_() && !target.m_5833_()) return sendToKamui(player, target);
        }
        return false;
    }

    /**
     * A precise ray that stops at blocks is tried first; only if it misses does the cone search of
     * findAimedEntity run, and that search does not clip against blocks.
     */
    private static Entity findLongRangeTarget(ServerPlayer player) {
        Entity target = findExactAimedEntity(player, 128.0D);
        return target != null ? target : findAimedEntity(player, 128.0D, false);
    }

    private static Entity findExactAimedEntity(ServerPlayer player, double range) {
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_().m_82541_();
        Vec3 end = eye.m_82549_(look.m_82490_(range));
        BlockHitResult block = player.m_9236_().m_45547_(new ClipContext(
                eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // Shortening the ray to the first block hit keeps entities behind walls from being picked.
        if (block.m_6662_() == HitResult.Type.BLOCK) end = block.m_82450_();

        // The player's box swept along the ray and grown by 1 block covers every entity the ray
        // can reach.
        AABB search = player.m_20191_().m_82369_(end.m_82546_(eye)).m_82400_(1.0D);
        // The last argument is the squared length of the shortened ray, capping how far the hit
        // may be.
        EntityHitResult hit = ProjectileUtil.m_37287_(player, eye, end, search,
                entity -> entity != player && !entity.m_5833_(), eye.m_82557_(end));
        return hit == null ? null : hit.m_82443_();
    }

    /**
     * A call on an active player deactivates with a message and returns true. Chakra is taken
     * before the dimension and echo checks, so each later failure refunds activationCost.
     */
    public static boolean toggleIntangibility(ServerPlayer player, int activationCost) {
        if (isIntangible(player)) {
            deactivate(player, true);
            return true;
        }
        if (KamuiDimensions.isKamuiDimension(player.m_9236_())) {
            player.m_5661_(ModText.text("message.kamui.intangibility_wrong_dimension"), true);
            return false;
        }
        if (!PlayerSkillData.consumeChakra(player, activationCost)) {
            player.m_5661_(ModText.text("message.not_enough_chakra"), true);
            return false;
        }
        MinecraftServer server = player.m_20194_();
        ServerLevel kamui = server == null ? null : server.m_129880_(KamuiDimensions.KAMUI_DIMENSION);
        if (kamui == null) {
            PlayerSkillData.restoreChakra(player, activationCost);
            player.m_5661_(ModText.text("message.kamui_unavailable"), true);
            return false;
        }
        // Mode and flight flags are captured before enablePhasing changes them, so deactivate can
        // restore them.
        GameType originalMode = player.f_8941_.m_9290_();
        WoodCloneEntity echo = spawnEcho(kamui, player);
        if (echo == null) {
            PlayerSkillData.restoreChakra(player, activationCost);
            return false;
        }
        boolean originalMayFly = player.m_150110_().f_35936_;
        boolean originalFlying = player.m_150110_().f_35935_;
        // Expiry is absolute game time: activating at 1000 gives expiresAt 7000.
        ACTIVE.put(player.m_20148_(), new IntangibilityState(originalMode, echo.m_20148_(),
                originalMayFly, originalFlying, player.m_284548_().m_46467_() + MAX_INTANGIBILITY_TICKS));
        CompoundTag data = player.getPersistentData();
        data.m_128379_(ACTIVE_KEY, true);
        // Written to persistent data as well, so the mode can be restored when ACTIVE holds no
        // entry for this player.
        data.m_128359_(ORIGINAL_MODE_KEY, originalMode.m_46405_());

        enablePhasing(player);
        syncState(player, true);
        player.m_5661_(ModText.text("message.kamui.intangibility_enabled"), true);
        particleBurst(player.m_284548_(), player.m_20182_().m_82520_(0.0D, 1.0D, 0.0D));
        return true;
    }

    public static boolean isIntangible(ServerPlayer player) {
        return ACTIVE.containsKey(player.m_20148_());
    }

    public static boolean isActiveEcho(UUID ownerUuid, UUID echoUuid) {
        IntangibilityState state = ACTIVE.get(ownerUuid);
        return state != null && state.echoUuid().equals(echoUuid);
    }

    /**
     * Order is expiry, then upkeep, then re-applying phasing and checking the echo; either failure
     * ends the mode and returns before phasing is re-applied.
     */
    public static void tick(ServerPlayer player) {
        IntangibilityState state = ACTIVE.get(player.m_20148_());
        if (state == null) return;
        if (player.m_284548_().m_46467_() >= state.expiresAt()) {
            deactivate(player, false);
            player.m_5661_(ModText.text("message.kamui.intangibility_expired"), true);
            return;
        }
        // Upkeep runs when the player's tick counter is a multiple of 20, so a full 300 seconds
        // costs up to 1500 chakra on top of the activation cost.
        if (player.f_19797_ % 20 == 0 && !PlayerSkillData.consumeChakra(player, CHAKRA_PER_SECOND)) {
            deactivate(player, false);
            player.m_5661_(ModText.text("message.kamui.intangibility_no_chakra"), true);
            return;
        }

        enablePhasing(player);
        MinecraftServer server = player.m_20194_();
        ServerLevel kamui = server == null ? null : server.m_129880_(KamuiDimensions.KAMUI_DIMENSION);
        // If the recorded echo exists, other echoes of this owner are discarded; if it is missing
        // a new one is spawned and the state replaced with its UUID, keeping expiry and flight
        // flags. If spawning fails the old UUID stays and the next tick tries again.
        if (kamui != null && kamui.m_8791_(state.echoUuid()) instanceof WoodCloneEntity echo) {
            discardDuplicateEchoes(kamui, player.m_20148_(), echo.m_20148_());
        } else if (kamui != null) {
            WoodCloneEntity replacement = spawnEcho(kamui, player);
            if (replacement != null) ACTIVE.put(player.m_20148_(), new IntangibilityState(
                    state.originalMode(), replacement.m_20148_(), state.originalMayFly(),
                    state.originalFlying(), state.expiresAt()));
        }
    }

    /**
     * Returns true when it cancelled the event. Attacks on an intangible player are cancelled
     * unless REFLECTING_DAMAGE lists them; attacks whose source entity is an intangible player are
     * cancelled too, so a phased player cannot hurt others.
     */
    public static boolean handleLivingAttack(LivingAttackEvent event) {
        if (event.getEntity() instanceof ServerPlayer victim
                && isIntangible(victim) && !REFLECTING_DAMAGE.contains(victim.m_20148_())) {
            event.setCanceled(true);
            return true;
        }
        if (event.getSource().m_7639_() instanceof ServerPlayer attacker && isIntangible(attacker)) {
            event.setCanceled(true);
            return true;
        }
        return false;
    }

    /**
     * Only echoes carrying ECHO_OWNER_KEY are handled, and their hurt event is cancelled in every
     * case, so the echo itself never loses health here.
     */
    public static boolean handleLivingHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof WoodCloneEntity echo)) return false;
        CompoundTag data = echo.getPersistentData();
        if (!data.m_128403_(ECHO_OWNER_KEY)) return false;
        event.setCanceled(true);
        MinecraftServer server = echo.m_20194_();
        ServerPlayer owner = server == null ? null
                : server.m_6846_().m_11259_(data.m_128342_(ECHO_OWNER_KEY));
        // An echo whose owner is offline or no longer intangible is removed.
        if (owner == null || !isIntangible(owner)) {
            echo.m_146870_();
            return true;
        }
        // Non-lethal damage sets health straight to health minus damage, e.g. 6 at 20 health
        // leaves 14. Damage at or above health ends intangibility first, then deals
        // Float.MAX_VALUE damage, and forces health to 0 if the owner is still alive.
        float damage = Math.max(0.0F, event.getAmount());
        boolean lethal = damage >= owner.m_21223_();
        // Holding the flag across both branches keeps handleLivingAttack from cancelling the
        // owner's own lethal hit; finally clears it even if a call throws.
        REFLECTING_DAMAGE.add(owner.m_20148_());
        try {
            if (!lethal) {
                owner.m_21153_(owner.m_21223_() - damage);
            } else {
                deactivate(owner, false);
                owner.m_6469_(owner.m_269291_().m_269341_(), Float.MAX_VALUE);
                if (owner.m_6084_()) owner.m_21153_(0.0F);
            }
        } finally {
            REFLECTING_DAMAGE.remove(owner.m_20148_());
        }
        particleBurst(owner.m_284548_(), owner.m_20182_().m_82520_(0.0D, 1.0D, 0.0D));
        return true;
    }

    /**
     * Returns early only when neither ACTIVE nor the persistent flag marks the player. With no
     * in-memory state, the mode comes from storedGameMode and the remembered flight flags count as
     * false.
     */
    public static void deactivate(ServerPlayer player, boolean showMessage) {
        IntangibilityState state = ACTIVE.remove(player.m_20148_());
        if (state == null && !player.getPersistentData().m_128471_(ACTIVE_KEY)) return;
        GameType restore = state == null ? storedGameMode(player) : state.originalMode();
        UUID echoUuid = state == null ? null : state.echoUuid();
        discardEcho(player.m_20194_(), echoUuid, player.m_20148_());
        player.getPersistentData().m_128473_(ACTIVE_KEY);
        player.getPersistentData().m_128473_(ORIGINAL_MODE_KEY);
        // Clears the phasing flag set by enablePhasing.
        player.f_19794_ = false;

        if (player.f_8941_.m_9290_() != restore) player.f_8941_.m_143473_(restore);
        // When naturallyMayFly holds, flight stays allowed; otherwise it is allowed only if it was
        // before activation, and flying stays on only if it was on before and is still allowed.
        boolean naturallyMayFly = player.m_7500_() || player.m_5833_();
        player.m_150110_().f_35936_ = naturallyMayFly || state != null && state.originalMayFly();
        player.m_150110_().f_35935_ = player.m_150110_().f_35936_
                && state != null && state.originalFlying();
        player.m_6885_();
        syncState(player, false);
        // The player may have been left inside terrain while phasing, so open space is sought
        // after the flags are restored.
        moveOutOfBlocks(player);
        if (showMessage) player.m_5661_(ModText.text("message.kamui.intangibility_disabled"), true);
    }

    /**
     * Only the persistent flag is checked here, which clears intangibility whose ACTIVE entry no
     * longer exists.
     */
    public static void recoverAfterLogin(ServerPlayer player) {
        if (player.getPersistentData().m_128471_(ACTIVE_KEY)) deactivate(player, false);
    }

    /**
     * Sends only this viewer the active state; nothing is sent when the target is not intangible.
     */
    public static void syncStateTo(ServerPlayer viewer, Entity target) {
        if (target instanceof ServerPlayer phased && isIntangible(phased)) {
            ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> viewer),
                    new ClientboundKamuiIntangibilityPacket(phased.m_20148_(), true));
        }
    }

    /**
     * If the target is already in the Kamui dimension, a player target is sent back through
     * KamuiDimensions.returnToSource and any other entity is refused with a message.
     */
    private static boolean sendToKamui(ServerPlayer caster, Entity target) {
        MinecraftServer server = caster.m_20194_();
        ServerLevel destination = server == null ? null : server.m_129880_(KamuiDimensions.KAMUI_DIMENSION);
        if (destination == null || server == null) {
            caster.m_5661_(ModText.text("message.kamui_unavailable"), true);
            return false;
        }
        if (target.m_9236_() == destination) {
            if (target instanceof ServerPlayer serverPlayer) {
                particleBurst(destination, serverPlayer.m_20191_().m_82399_());
                return KamuiDimensions.returnToSource(serverPlayer, server);
            }
            caster.m_5661_(ModText.text("message.kamui.player_return_only"), true);
            return false;
        }

        particleBurst(caster.m_284548_(), target.m_20191_().m_82399_());
        // The arrival point (12.5, 7.5) and echo point fall in chunk 0,0, which is loaded before
        // blocks are placed there.
        destination.m_6325_(0, 0);
        prepareArrival(destination);
        if (target instanceof ServerPlayer serverPlayer) {
            // Source position is stored before the teleport so returnToSource can send the player
            // back later.
            KamuiDimensions.rememberSourcePosition(serverPlayer);
            serverPlayer.m_8127_();
            serverPlayer.m_8999_(destination, DESTINATION_X, DESTINATION_Y, DESTINATION_Z,
                    serverPlayer.m_146908_(), serverPlayer.m_146909_());
            serverPlayer.m_20256_(Vec3.f_82478_);
        } else {
            // Non-player entities go through changeDimension with a placer that puts them at the
            // arrival point and restores the velocity they had before leaving.
            Vec3 motion = target.m_20184_();
            Entity transferred = target.changeDimension(destination, new ITeleporter() {
                @Override public Entity placeEntity(Entity entity, ServerLevel currentWorld,
                        ServerLevel destinationWorld, float yaw,
                        Function<Boolean, Entity> repositionEntity) {
                    Entity placed = repositionEntity.apply(false);
                    placed.m_6021_(DESTINATION_X, DESTINATION_Y, DESTINATION_Z);
                    placed.m_20256_(motion);
                    return placed;
                }
            });
            // A null result means the transfer did not happen; the caster is told and false
            // returned.
            if (transferred == null) {
                caster.m_5661_(ModText.text("message.kamui.transfer_failed"), true);
                return false;
            }
        }
        destination.m_6263_(null, DESTINATION_X, DESTINATION_Y, DESTINATION_Z,
                SoundEvents.f_11852_, SoundSource.PLAYERS, 1.2F, 0.55F);
        return true;
    }

    /**
     * First an exact ray-box hit over range; if none, each candidate in the swept box is scored by
     * distance from the look line. Candidates behind the eye or past range are skipped. The score
     * weights sideways error 10000 times more than distance along the ray, so the entity nearest
     * the line wins and along only settles near-ties.
     */
    private static Entity findAimedEntity(ServerPlayer player, double range, boolean livingOnly) {
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_().m_82541_();
        Vec3 end = eye.m_82549_(look.m_82490_(range));
        AABB search = player.m_20191_().m_82369_(look.m_82490_(range)).m_82400_(livingOnly ? 1.0D : 1.6D);
        EntityHitResult hit = ProjectileUtil.m_37287_(player, eye, end, search,
                candidate -> candidate != player && !candidate.m_5833_()
                        && (!livingOnly || candidate instanceof LivingEntity), range * range);
        if (hit != null) return hit.m_82443_();

        Entity best = null;
        double bestScore = Double.MAX_VALUE;
        for (Entity entity : player.m_9236_().m_6249_(player, search, candidate ->
                candidate != player && !candidate.m_5833_()
                        && (!livingOnly || candidate instanceof LivingEntity))) {
            Vec3 center = entity.m_20191_().m_82399_();
            Vec3 offset = center.m_82546_(eye);
            double along = offset.m_82526_(look);
            if (along < 0.0D || along > range) continue;
            // max guards against a tiny negative result from rounding when the centre lies on the
            // line.
            double perpendicularSq = Math.max(0.0D, offset.m_82556_() - along * along);
            // Living-only search uses 1.75; otherwise the width plus margin, e.g. an m_20205_ of 3
            // gives max(1.5, 2.5) = 2.5.
            double tolerance = livingOnly ? 1.75D : Math.max(1.5D, entity.m_20205_() * 0.5D + 1.0D);
            if (perpendicularSq > tolerance * tolerance) continue;
            double score = perpendicularSq * 10.0D + along * 0.001D;
            if (score < bestScore) { best = entity; bestScore = score; }
        }
        return best;
    }

    /**
     * Compares the three position components separately, a box rather than a sphere: two within
     * 1.5 and one within 2.25.
     */
    private static boolean isTouching(ServerPlayer player, LivingEntity target) {
        return Math.abs(player.m_20185_() - target.m_20185_()) <= 1.5D
                && Math.abs(player.m_20189_() - target.m_20189_()) <= 1.5D
                && Math.abs(player.m_20186_() - target.m_20186_()) <= 2.25D;
    }

    /**
     * Earlier echoes of this owner are discarded first, so each spawn leaves at most one inside
     * the search box. Null when creation or adding to the level fails; toggleIntangibility then
     * refunds chakra and tick retries.
     */
    private static WoodCloneEntity spawnEcho(ServerLevel kamui, ServerPlayer owner) {
        kamui.m_6325_(0, 0);
        discardDuplicateEchoes(kamui, owner.m_20148_(), null);
        WoodCloneEntity echo = ModEntities.WOOD_CLONE.get().m_20615_(kamui);
        if (echo == null) return null;
        echo.m_21816_(owner.m_20148_());
        echo.m_7105_(true);
        echo.m_21557_(true);
        echo.m_21530_();
        echo.m_21153_(echo.m_21233_());
        echo.m_7678_(ECHO_X, ECHO_Y, ECHO_Z, owner.m_146908_(), 0.0F);
        echo.m_6593_(ModText.text("entity.kamui_vulnerable_body", owner.m_5446_()));
        echo.m_20340_(true);
        // The owner tag is what handleLivingHurt and discardDuplicateEchoes look for.
        echo.getPersistentData().m_128362_(ECHO_OWNER_KEY, owner.m_20148_());
        return kamui.m_7967_(echo) ? echo : null;
    }

    /**
     * Re-applied every tick; the flight flags are forced on and the ability update sent only when
     * one of them was off.
     */
    private static void enablePhasing(ServerPlayer player) {
        player.f_19794_ = true;
        player.f_19789_ = 0.0F;
        if (!player.m_150110_().f_35936_ || !player.m_150110_().f_35935_) {
            player.m_150110_().f_35936_ = true;
            player.m_150110_().f_35935_ = true;
            player.m_6885_();
        }
    }

    /**
     * Sent to the player and every client tracking them.
     */
    private static void syncState(ServerPlayer player, boolean active) {
        ModNetworking.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new ClientboundKamuiIntangibilityPacket(player.m_20148_(), active));
    }

    /**
     * Feet cell at (12, 9, 7) and the one above are set to f_50016_, and (12, 8, 7) below to
     * f_50080_.
     */
    private static void prepareArrival(ServerLevel destination) {
        BlockPos feet = BlockPos.m_274561_(DESTINATION_X, DESTINATION_Y, DESTINATION_Z);
        destination.m_46597_(feet.m_7495_(), Blocks.f_50080_.m_49966_());
        destination.m_46597_(feet, Blocks.f_50016_.m_49966_());
        destination.m_46597_(feet.m_7494_(), Blocks.f_50016_.m_49966_());
    }

    /**
     * Removes the recorded echo by UUID, then sweeps for other echoes owned by the same player;
     * does nothing without a server or Kamui level.
     */
    private static void discardEcho(MinecraftServer server, UUID echoUuid, UUID ownerUuid) {
        if (server == null) return;
        ServerLevel kamui = server.m_129880_(KamuiDimensions.KAMUI_DIMENSION);
        if (kamui == null) return;
        if (echoUuid != null && kamui.m_8791_(echoUuid) instanceof WoodCloneEntity echo) echo.m_146870_();
        discardDuplicateEchoes(kamui, ownerUuid, null);
    }

    /**
     * Only echoes inside this fixed box are found; a null keepUuid discards all of the owner's
     * echoes in it.
     */
    private static void discardDuplicateEchoes(ServerLevel kamui, UUID ownerUuid, UUID keepUuid) {
        for (WoodCloneEntity echo : kamui.m_6443_(WoodCloneEntity.class,
                new AABB(-56.5D, -23.0D, -56.5D, 71.5D, 41.0D, 71.5D), candidate ->
                candidate.getPersistentData().m_128403_(ECHO_OWNER_KEY)
                        && ownerUuid.equals(candidate.getPersistentData().m_128342_(ECHO_OWNER_KEY)))) {
            if (keepUuid != null && keepUuid.equals(echo.m_20148_())) continue;
            echo.m_146870_();
        }
    }

    /**
     * Survival is used when the stored name is missing or unrecognised, and also replaces
     * spectator.
     */
    private static GameType storedGameMode(ServerPlayer player) {
        String name = player.getPersistentData().m_128461_(ORIGINAL_MODE_KEY);
        GameType mode = GameType.m_46402_(name, GameType.SURVIVAL);
        return mode == GameType.SPECTATOR ? GameType.SURVIVAL : mode;
    }

    /**
     * Returns at once if m_45786_ is true. Otherwise tests cubes of radius 1 to 8 around the block
     * position, inner cells again at each radius, and moves the player to the centre of the first
     * cell whose block and the one above both have empty collision shapes; if none is found the
     * player stays.
     */
    private static void moveOutOfBlocks(ServerPlayer player) {
        if (player.m_9236_().m_45786_(player)) return;
        BlockPos origin = player.m_20183_();
        for (int radius = 1; radius <= 8; radius++) {
            for (int dy = -radius; dy <= radius; dy++) {
                for (int dx = -radius; dx <= radius; dx++) {
                    for (int dz = -radius; dz <= radius; dz++) {
                        BlockPos pos = origin.m_7918_(dx, dy, dz);
                        if (player.m_9236_().m_8055_(pos).m_60812_(player.m_9236_(), pos).m_83281_()
                                && player.m_9236_().m_8055_(pos.m_7494_()).m_60812_(player.m_9236_(), pos.m_7494_()).m_83281_()) {
                            player.m_6021_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D);
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * 55 particles spread 0.6, 0.8 and 0.6 around the centre at speed 0.12.
     */
    private static void particleBurst(ServerLevel level, Vec3 center) {
        level.m_8767_(ParticleTypes.f_123789_, center.f_82479_, center.f_82480_, center.f_82481_,
                55, 0.6D, 0.8D, 0.6D, 0.12D);
    }

    /**
     * Taken at activation; tick replaces it only to swap in a new echo UUID.
     */
    private record IntangibilityState(GameType originalMode, UUID echoUuid, boolean originalMayFly,
            boolean originalFlying, long expiresAt) {}
}
