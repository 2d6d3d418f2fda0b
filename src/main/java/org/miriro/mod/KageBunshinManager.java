/*
 * Charges the caster chakra as a percentage of their maximum, then removes any shadow clones they
 * already own and queues a new summon batch. The batch records the cast-time main-hand item,
 * movement speed and jump multiplier. tick runs once per ServerLevel and spawns queued clones a
 * few per call. It places them on a spiral around the owner and drops a batch when its owner
 * leaves, dies or a spawn fails. All levels share the one static queue, so tick and clear act only
 * on batches whose dimension key matches the level passed in.
 */
package org.miriro.mod;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class KageBunshinManager {
    /**
     * Holds at most one batch per owner, because cast removes the owner's older batch before
     * adding a new one. tick removes entries through the iterator while walking the list.
     */
    private static final List<PendingSummon> PENDING_SUMMONS = new LinkedList<>();

    private KageBunshinManager() {
    }

    /**
     * Returns false with no chakra spent when the player is short. Returns true once the batch is
     * queued; no clone exists yet until later tick calls spawn them.
     */
    public static boolean cast(ServerPlayer player, int cloneCount, int maximumChakraPercent) {
        int maximumChakra = PlayerSkillData.getMaxChakra(player);
        // Rounds up and never asks less than 1. For example, maximum 200 at 15 percent costs 30,
        // maximum 10 at 3 percent gives ceil(0.3) = 1, and 0 percent still costs 1.
        int requiredChakra = Math.max(1, (int) Math.ceil((double) maximumChakra * (double) maximumChakraPercent / 100.0));
        if (PlayerSkillData.getChakra(player) < requiredChakra) {
            player.m_5661_(ModText.text("message.kage_bunshin_chakra_required", requiredChakra, maximumChakraPercent), true);
            return false;
        }

        PlayerSkillData.drainChakra(player, requiredChakra);
        // Old clones are cleared in every level the loop visits, not only the caster's current
        // one, so a recast replaces the whole previous group.
        for (ServerLevel level : player.f_8924_.m_129785_()) {
            removeExistingShadowClones(level, player.m_20148_());
        }
        // Dropping the caster's unfinished batch makes a recast restart the summon instead of
        // running two batches at once.
        PENDING_SUMMONS.removeIf(batch -> batch.ownerId.equals(player.m_20148_()));
        // Speed and jump values are taken now, so clones in this batch keep the cast-time stats
        // even if the player's stats change while spawning is still in progress.
        PENDING_SUMMONS.add(new PendingSummon(
                player.m_284548_().m_46472_(),
                player.m_20148_(),
                cloneCount,
                player.m_21205_().m_41777_(),
                player.m_21133_(Attributes.f_22279_),
                jumpMultiplier(player)
        ));
        // Burst size grows with the clone count but is capped: 10 clones give 40 particles, 200
        // clones give 180.
        player.m_284548_().m_8767_(
                ParticleTypes.f_123796_,
                player.m_20185_(),
                player.m_20186_() + 0.9,
                player.m_20189_(),
                Math.min(180, 30 + cloneCount),
                1.4,
                0.9,
                1.4,
                0.12
        );
        player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_12275_, SoundSource.PLAYERS, 0.65F, 1.65F);
        player.m_5661_(ModText.text("message.kage_bunshin_summoning", cloneCount, requiredChakra), true);
        return true;
    }

    /**
     * Meant to be called repeatedly for each level. A batch completes over several calls, and
     * batches for other dimensions are skipped untouched.
     */
    public static void tick(ServerLevel level) {
        Iterator<PendingSummon> iterator = PENDING_SUMMONS.iterator();
        while (iterator.hasNext()) {
            PendingSummon batch = iterator.next();
            if (!batch.dimension.equals(level.m_46472_())) {
                continue;
            }

            ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(batch.ownerId);
            // A missing or dead owner, or one now in a different level, ends the batch with no
            // further spawns and no ready message.
            if (owner == null || !owner.m_6084_() || owner.m_284548_() != level) {
                iterator.remove();
                continue;
            }

            // Large batches spawn faster. A total of 120 gives 5 per call, so 24 calls; 60 gives
            // 4; a total of 7 gives 3, 3, then 1.
            int perTick = batch.total >= 100 ? 5 : batch.total >= 50 ? 4 : Math.min(3, batch.remaining);
            for (int spawnedThisTick = 0; batch.remaining > 0 && spawnedThisTick < perTick; spawnedThisTick++) {
                // One failed spawn abandons the rest of the batch. The break stops the loop from
                // touching a batch already removed, and remaining stays above zero, so it is not
                // removed a second time below.
                if (!spawnClone(level, owner, batch.spawned, batch.heldItem, batch.movementSpeed, batch.jumpMultiplier)) {
                    iterator.remove();
                    break;
                }
                batch.remaining--;
                // spawned becomes the next clone's spiral index, so positions keep advancing
                // across calls instead of restarting at index 0 each tick.
                batch.spawned++;
            }

            if (batch.remaining <= 0) {
                owner.m_5661_(ModText.text("message.kage_bunshin_ready", batch.total), true);
                iterator.remove();
            }
        }
    }

    /**
     * Discards pending batches for this dimension without spawning them; clones already in the
     * world are left alone.
     */
    public static void clear(ServerLevel level) {
        PENDING_SUMMONS.removeIf(batch -> batch.dimension.equals(level.m_46472_()));
    }

    /**
     * Returns false when the entity cannot be created or is not added to the level; tick treats
     * either as the end of the batch.
     */
    private static boolean spawnClone(ServerLevel level, ServerPlayer owner, int index, ItemStack heldItem, double movementSpeed, double jumpMultiplier) {
        WoodCloneEntity clone = ModEntities.WOOD_CLONE.get().m_20615_(level);
        if (clone == null) {
            return false;
        }

        // Each index turns by a fixed angle while the radius grows with its square root, so clones
        // fill outward. Index 0 lands 3.22 blocks along +x; index 3 sits at radius 4.34.
        double angle = (double) index * 2.399963229728653;
        double radius = 2.1 + Math.sqrt((double) index + 1.0) * 1.12;
        double x = owner.m_20185_() + Math.cos(angle) * radius;
        double z = owner.m_20189_() + Math.sin(angle) * radius;
        double y = owner.m_20186_();

        clone.m_7678_(x, y, z, owner.m_146908_(), 0.0F);
        // If the spiral spot fails the m_45786_ check, heights +1, -1, +2, -2 and +3 are tried in
        // that order. If none passes, the clone is placed on the owner's own position.
        if (!level.m_45786_(clone)) {
            boolean found = false;
            for (int offset : new int[] {1, -1, 2, -2, 3}) {
                clone.m_7678_(x, y + offset, z, owner.m_146908_(), 0.0F);
                if (level.m_45786_(clone)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                clone.m_7678_(owner.m_20185_(), owner.m_20186_(), owner.m_20189_(), owner.m_146908_(), 0.0F);
            }
        }

        clone.m_21828_(owner);
        clone.setShadowClone(true);
        clone.m_6593_(ModText.text("entity.shadow_clone.owner", owner.m_5446_()));
        clone.m_20340_(false);

        // Each attribute is changed only when the clone has it. This one becomes one eighth of the
        // owner's m_21233_ value, with a floor of 1: 20 gives 2.5, and 4 gives 1.
        if (clone.m_21051_(Attributes.f_22276_) != null) {
            clone.m_21051_(Attributes.f_22276_).m_22100_(Math.max(1.0, owner.m_21233_() / 8.0));
        }
        if (clone.m_21051_(Attributes.f_22281_) != null) {
            // One eighth of the owner's value with a floor of 0.125, so an owner value of 1 gives
            // 0.125.
            clone.m_21051_(Attributes.f_22281_).m_22100_(Math.max(0.125, owner.m_21133_(Attributes.f_22281_) / 8.0));
        }
        if (clone.m_21051_(Attributes.f_22279_) != null) {
            clone.m_21051_(Attributes.f_22279_).m_22100_(Math.max(0.01, movementSpeed));
        }
        clone.setShadowCloneJumpMultiplier(jumpMultiplier);
        clone.m_8061_(EquipmentSlot.MAINHAND, heldItem.m_41777_());
        clone.m_21409_(EquipmentSlot.MAINHAND, 0.0F);
        clone.m_21553_(false);
        // Runs after the attribute changes above, so it reads the clone's newly set m_21233_
        // value.
        clone.m_21153_(clone.m_21233_());

        if (!level.m_7967_(clone)) {
            return false;
        }

        level.m_8767_(
                ParticleTypes.f_123796_,
                clone.m_20185_(),
                clone.m_20186_() + 0.9,
                clone.m_20189_(),
                5,
                0.3,
                0.55,
                0.3,
                0.06
        );
        return true;
    }

    /**
     * The skill level is clamped to 0 through SkillType.JUMP.maximum(), and each level adds 2.5
     * percent before the gate factor multiplies in. Level 20 with a gate factor of 1.0 gives 1.5.
     */
    private static double jumpMultiplier(ServerPlayer player) {
        int jumpLevel = Math.min(SkillType.JUMP.maximum(), Math.max(0, PlayerSkillData.get(player, SkillType.JUMP)));
        return (1.0 + jumpLevel * 0.025) * LegacySkillJutsuManager.gateJumpMultiplier(player);
    }

    /**
     * Discards only shadow clones whose m_21805_ matches the owner. Other WoodCloneEntity
     * instances, including this owner's non-shadow ones, are kept.
     */
    private static void removeExistingShadowClones(ServerLevel level, UUID ownerId) {
        for (Entity entity : level.m_8583_()) {
            if (entity instanceof WoodCloneEntity clone && clone.isShadowClone() && ownerId.equals(clone.m_21805_())) {
                clone.m_146870_();
            }
        }
    }

    /**
     * remaining counts down from total while spawned counts up from 0, so the two always add up to
     * total.
     */
    private static final class PendingSummon {
        private final ResourceKey<Level> dimension;
        private final UUID ownerId;
        private final int total;
        private final ItemStack heldItem;
        private final double movementSpeed;
        private final double jumpMultiplier;
        private int remaining;
        private int spawned;

        private PendingSummon(ResourceKey<Level> dimension, UUID ownerId, int total, ItemStack heldItem, double movementSpeed, double jumpMultiplier) {
            this.dimension = dimension;
            this.ownerId = ownerId;
            this.total = total;
            this.heldItem = heldItem;
            this.movementSpeed = movementSpeed;
            this.jumpMultiplier = jumpMultiplier;
            this.remaining = total;
        }
    }
}
