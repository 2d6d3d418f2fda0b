/*
 * Runs a timed server-side effect that drags living entities toward a raised core point and
 * relocates nearby movable blocks into a sphere around that core. start resolves per-level
 * settings, computes the core, optionally precollects source blocks and appends an
 * ActiveChibakuTensei to a static list shared across all ServerLevels. tick must be called for
 * each ServerLevel to advance that dimension's entries and drop expired ones, and clear discards a
 * dimension's entries. Levels 1 and 2 move blocks from a shuffled precomputed source list into a
 * distance-sorted filled-sphere destination list. Level 3 instead walks growing shells around the
 * focus and caster, fills destination shells from the core outward, and backfills empty spots
 * during its final ticks.
 */
package org.miriro.mod;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FallingBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class ChibakuTenseiManager {
    /**
     * 20 * 28 gives 560 ticks; forLevel doubles this to 1120 for level 2 and multiplies it by ten
     * to 5600 for level 3.
     */
    private static final int BASE_DURATION_TICKS = 20 * 28;
    private static final int BASE_PULL_RADIUS = 46;
    private static final int BASE_BLOCK_SCAN_RADIUS = 36;
    private static final int BASE_MAX_BLOCKS = 9000;
    private static final int BASE_BLOCKS_PER_TICK = 20;
    private static final int BASE_DESTINATION_RADIUS = 13;

    /**
     * Holds effects from every dimension at once: start appends, tick removes expired entries
     * through its iterator, and clear removes entries by dimension.
     */
    private static final List<ActiveChibakuTensei> ACTIVE = new LinkedList<>();

    private ChibakuTenseiManager() {
    }

    /**
     * lockedTarget may be null, in which case the effect tracks no locked target. jutsuLevel is
     * collapsed into one of three settings tiers by forLevel.
     */
    public static void start(ServerLevel level, ServerPlayer caster, LivingEntity lockedTarget, Vec3 focus, int jutsuLevel) {
        ChibakuSettings settings = ChibakuSettings.forLevel(jutsuLevel);
        // Takes the higher of the two raised heights, capped at level.m_151558_() minus 10.
        // Example at level 1 (offset 26) with focus y 64 and caster y 70: max(90, 92) = 92, kept
        // unless the cap is lower.
        double coreY = Math.min(level.m_151558_() - 10.0D, Math.max(focus.f_82480_ + settings.coreHeightOffset, caster.m_20186_() + settings.coreHeightOffset - 4.0D));
        Vec3 core = new Vec3(focus.f_82479_, coreY, focus.f_82481_);
        // Level 3 gathers no source list up front; its sources are found shell by shell in
        // moveBlocksProcedurally.
        List<BlockPos> sources = settings.level >= 3 ? List.of() : collectBlockSources(level, BlockPos.m_274446_(focus), caster.m_20183_(), settings);
        // expiresAt is absolute game time; starting at time 1000 on level 1 gives 1560.
        ACTIVE.add(new ActiveChibakuTensei(
                level.m_46472_(),
                caster.m_20148_(),
                lockedTarget == null ? null : lockedTarget.m_20148_(),
                focus,
                core,
                level.m_46467_() + settings.durationTicks,
                sources,
                settings
        ));

        level.m_5594_(null, BlockPos.m_274446_(core), SoundEvents.f_11736_, SoundSource.PLAYERS, 1.5F, 0.55F);
        level.m_5594_(null, caster.m_20183_(), SoundEvents.f_11860_, SoundSource.PLAYERS, 0.55F, 1.65F);
        level.m_8767_(ParticleTypes.f_123789_, core.f_82479_, core.f_82480_, core.f_82481_, 180, 3.0D, 3.0D, 3.0D, 0.18D);
    }

    /**
     * Entries of other dimensions are skipped without aging, so an effect only expires while its
     * own level is ticked. The strict comparison means an entry still runs on the tick whose time
     * equals expiresAt.
     */
    public static void tick(ServerLevel level) {
        long now = level.m_46467_();
        Iterator<ActiveChibakuTensei> iterator = ACTIVE.iterator();
        while (iterator.hasNext()) {
            ActiveChibakuTensei active = iterator.next();
            if (!active.dimension.equals(level.m_46472_())) {
                continue;
            }
            if (now > active.expiresAt) {
                iterator.remove();
                continue;
            }
            active.tick(level, now);
        }
    }

    public static void clear(ServerLevel level) {
        ACTIVE.removeIf(active -> active.dimension.equals(level.m_46472_()));
    }

    /**
     * Merges sources found around both the focus and the caster. Surface blocks come first and
     * deep blocks after, each group in random order, truncated to settings.maxBlocks.
     */
    private static List<BlockPos> collectBlockSources(ServerLevel level, BlockPos focusOrigin, BlockPos casterOrigin, ChibakuSettings settings) {
        Set<BlockPos> surfaceSources = new LinkedHashSet<>();
        Set<BlockPos> deepSources = new LinkedHashSet<>();
        collectSurfaceSourcesAround(level, focusOrigin, settings.blockScanRadius, settings.verticalScan, surfaceSources);
        collectSurfaceSourcesAround(level, casterOrigin, settings.blockScanRadius, settings.verticalScan, surfaceSources);
        collectDeepSourcesAround(level, focusOrigin, settings.blockScanRadius, settings.verticalScan, deepSources);
        collectDeepSourcesAround(level, casterOrigin, settings.blockScanRadius, settings.verticalScan, deepSources);
        // A position found by both scans is kept only as a surface source, so no position appears
        // twice in the final list.
        deepSources.removeAll(surfaceSources);

        List<BlockPos> candidates = new ArrayList<>(surfaceSources);
        List<BlockPos> deepCandidates = new ArrayList<>(deepSources);
        // Shuffling the groups separately randomizes order within each while keeping every surface
        // block ahead of every deep one.
        Collections.shuffle(candidates);
        Collections.shuffle(deepCandidates);
        candidates.addAll(deepCandidates);
        // For example, level 1 keeps only the first 9000 entries, so deep blocks are the first to
        // be dropped when surfaces alone fill the cap.
        if (candidates.size() > settings.maxBlocks) {
            return new ArrayList<>(candidates.subList(0, settings.maxBlocks));
        }
        return candidates;
    }

    /**
     * For each column inside the horizontal circle, records the topmost movable block found
     * between +verticalScan and -verticalScan of the origin. Results go into the caller's set, so
     * a column seen from both origins adds its position once.
     */
    private static void collectSurfaceSourcesAround(ServerLevel level, BlockPos origin, int radius, int verticalScan, Set<BlockPos> candidates) {
        int radiusSquared = radius * radius;
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                if (x * x + z * z > radiusSquared) {
                    continue;
                }
                // The break after the first hit limits each column to one surface block per
                // origin.
                for (int y = verticalScan; y >= -verticalScan; y--) {
                    BlockPos pos = origin.m_7918_(x, y, z);
                    if (!level.m_46805_(pos)) {
                        continue;
                    }
                    BlockState state = level.m_8055_(pos);
                    if (isMovableBlock(level, pos, state)) {
                        candidates.add(pos.m_7949_());
                        break;
                    }
                }
            }
        }
    }

    /**
     * Unlike the surface scan, records every movable block in the column range, not just the
     * first.
     */
    private static void collectDeepSourcesAround(ServerLevel level, BlockPos origin, int radius, int verticalScan, Set<BlockPos> candidates) {
        int radiusSquared = radius * radius;
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                if (x * x + z * z > radiusSquared) {
                    continue;
                }
                // With verticalScan 36 this covers y offsets 18 down to -44, which is 63 layers;
                // level 2 with 72 covers 36 down to -80.
                for (int y = verticalScan / 2; y >= -verticalScan - 8; y--) {
                    BlockPos pos = origin.m_7918_(x, y, z);
                    if (!level.m_46805_(pos)) {
                        continue;
                    }
                    BlockState state = level.m_8055_(pos);
                    if (isMovableBlock(level, pos, state)) {
                        candidates.add(pos.m_7949_());
                    }
                }
            }
        }
    }

    /**
     * Decides whether a block may be lifted. The order matters: Blocks.f_49990_ is accepted before
     * any other test, so it bypasses the fluid and destroy-speed checks below.
     */
    private static boolean isMovableBlock(ServerLevel level, BlockPos pos, BlockState state) {
        if (state.m_60713_(Blocks.f_49990_)) {
            return true;
        }
        if (state.m_60795_()) {
            return false;
        }
        if (state.m_155947_()) {
            return false;
        }
        if (state.m_60713_(Blocks.f_50752_) || state.m_60713_(Blocks.f_50258_)) {
            return false;
        }
        if (state.m_60713_(ModBlocks.JUTSU_FIRE.get()) || state.m_60713_(ModBlocks.JUTSU_WATER.get())) {
            return false;
        }
        // Rejects any state whose fluid state fails m_76178_ or carries either of the two fluid
        // tags.
        if (!state.m_60819_().m_76178_() || state.m_60819_().m_205070_(FluidTags.f_13131_) || state.m_60819_().m_205070_(FluidTags.f_13132_)) {
            return false;
        }
        if (state.m_60812_(level, pos).m_83281_()) {
            return false;
        }
        // Both bounds are inclusive: a destroy speed of 50.0 passes, 50.1 fails, and any negative
        // value fails.
        float destroySpeed = state.m_60800_(level, pos);
        return destroySpeed >= 0.0F && destroySpeed <= 50.0F;
    }

    /**
     * Lists every offset within radius of the origin, ordered from the centre outward, so
     * findDestination fills the sphere from the core outward.
     */
    private static List<BlockPos> createFilledSphereOffsets(int radius) {
        List<BlockPos> offsets = new ArrayList<>();
        int radiusSquared = radius * radius;
        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius; y <= radius; y++) {
                for (int z = -radius; z <= radius; z++) {
                    int distanceSquared = x * x + y * y + z * z;
                    if (distanceSquared <= radiusSquared) {
                        offsets.add(new BlockPos(x, y, z));
                    }
                }
            }
        }
        // Inner offsets first; equal distances are ordered by a fixed positional hash
        offsets.sort((first, second) -> {
            // Example tie at squared distance 1: (0,1,0) hashes to 912271 mod 9973 = 4728 and
            // (1,0,0) to 734287 mod 9973 = 6258, so (0,1,0) is placed first.
            int firstDistance = distanceSquared(first);
            int secondDistance = distanceSquared(second);
            if (firstDistance != secondDistance) {
                return Integer.compare(firstDistance, secondDistance);
            }
            int firstHash = Math.floorMod(first.m_123341_() * 734287 + first.m_123342_() * 912271 + first.m_123343_() * 438289, 9973);
            int secondHash = Math.floorMod(second.m_123341_() * 734287 + second.m_123342_() * 912271 + second.m_123343_() * 438289, 9973);
            return Integer.compare(firstHash, secondHash);
        });
        return offsets;
    }

    private static int distanceSquared(BlockPos pos) {
        return pos.m_123341_() * pos.m_123341_() + pos.m_123342_() * pos.m_123342_() + pos.m_123343_() * pos.m_123343_();
    }

    /**
     * The locked target is checked before ally protection, so a locked target is pulled even when
     * it is a protected ally. Only the caster and entities passing m_5833_ are exempt before that.
     */
    private static boolean shouldPullEntity(LivingEntity entity, ServerPlayer caster, UUID lockedTargetId, int jutsuLevel) {
        if (entity == caster || entity.m_5833_()) {
            return false;
        }
        if (lockedTargetId != null && entity.m_20148_().equals(lockedTargetId)) {
            return true;
        }
        if (VillageAffiliation.areProtectedAllies(caster.m_284548_(), caster, entity)) {
            return false;
        }
        // A player resists only when both skills meet their thresholds, ninjutsu at the
        // level-scaled value and taijutsu at 500.
        if (entity instanceof ServerPlayer player && PlayerSkillData.get(player, SkillType.NINJUTSU) >= ninjutsuResistance(jutsuLevel)
                && PlayerSkillData.get(player, SkillType.TAIJUTSU) >= 500) {
            return false;
        }
        return true;
    }

    /**
     * Doubles per level and is clamped to the range 1 to 3: level 1 or lower gives 1000, level 2
     * gives 2000, and level 3 or higher gives 4000.
     */
    private static int ninjutsuResistance(int jutsuLevel) {
        return 1000 << Math.max(0, Math.min(2, jutsuLevel - 1));
    }

    /**
     * Per-cast state. The cursors below persist between ticks so each tick resumes block movement
     * and repair where the previous one stopped.
     */
    private static class ActiveChibakuTensei {
        private final ResourceKey<Level> dimension;
        private final UUID casterId;
        private final UUID lockedTargetId;
        private final Vec3 focus;
        private final Vec3 core;
        private final BlockPos coreBlock;
        private final long expiresAt;
        private final List<BlockPos> blockSources;
        private final List<BlockPos> destinationOffsets;
        private final ChibakuSettings settings;
        /**
         * Next index into blockSources. It is stepped back when a source could not be placed, so
         * that source is retried.
         */
        private int sourceIndex;
        /**
         * Next index into destinationOffsets. It only advances, so a destination skipped as
         * occupied is never checked again.
         */
        private int destinationIndex;
        private int proceduralSourceRadius;
        private int proceduralSourceShellIndex;
        /**
         * Each single-entry starting list stands for radius 0; once it is used up,
         * createSphereShellOffsets supplies the shells from radius 1 upward.
         */
        private List<BlockPos> proceduralSourceShellOffsets = List.of(BlockPos.f_121853_);
        private int proceduralDestinationRadius;
        private int proceduralShellIndex;
        private List<BlockPos> proceduralShellOffsets = List.of(BlockPos.f_121853_);
        private int repairRadius;
        private int repairShellIndex;
        private List<BlockPos> repairShellOffsets = List.of(BlockPos.f_121853_);
        /**
         * The last state placed into the sphere, with JUTSU_WATER replaced by f_50069_.
         * repairUniversalSphere reuses it to fill gaps.
         */
        private BlockState repairState = Blocks.f_50069_.m_49966_();

        private ActiveChibakuTensei(
                ResourceKey<Level> dimension,
                UUID casterId,
                UUID lockedTargetId,
                Vec3 focus,
                Vec3 core,
                long expiresAt,
                List<BlockPos> blockSources,
                ChibakuSettings settings
        ) {
            this.dimension = dimension;
            this.casterId = casterId;
            this.lockedTargetId = lockedTargetId;
            this.focus = focus;
            this.core = core;
            this.coreBlock = BlockPos.m_274446_(core);
            this.expiresAt = expiresAt;
            this.blockSources = blockSources;
            this.settings = settings;
            // Level 3 uses procedural shells, so it needs no precomputed sphere.
            this.destinationOffsets = settings.level >= 3 ? List.of() : createFilledSphereOffsets(settings.destinationRadius);
        }

        /**
         * While the caster is not found in the player list by UUID, the effect does nothing,
         * though the manager still expires it on schedule.
         */
        private void tick(ServerLevel level, long gameTime) {
            ServerPlayer caster = level.m_7654_().m_6846_().m_11259_(casterId);
            if (caster == null) {
                return;
            }

            pullEntities(level, caster);
            moveBlocks(level);
            // Example at level 3: with expiresAt at 5600 ticks after start, repair runs from 1600
            // ticks before expiry through the expiry tick itself.
            if (settings.level >= 3 && gameTime + 1600L >= expiresAt) {
                repairUniversalSphere(level);
            }

            // Particles are emitted every fourth tick and the sound every fortieth, keeping
            // ambient effects lighter than running them every tick.
            if (gameTime % 4L == 0L) {
                level.m_8767_(ParticleTypes.f_123789_, core.f_82479_, core.f_82480_, core.f_82481_, 38, 2.6D, 2.6D, 2.6D, 0.12D);
                level.m_8767_(ParticleTypes.f_123797_, core.f_82479_, core.f_82480_, core.f_82481_, 18, 4.0D, 4.0D, 4.0D, 0.18D);
            }
            if (gameTime % 40L == 0L) {
                level.m_5594_(null, BlockPos.m_274446_(core), SoundEvents.f_11737_, SoundSource.PLAYERS, 1.2F, 0.45F);
            }
        }

        /**
         * Pulls in three passes, using the UUID set to avoid pulling anything twice. The passes
         * are entities in the box, then players in the box that the first query missed, then the
         * locked target wherever it is.
         */
        private void pullEntities(ServerLevel level, ServerPlayer caster) {
            Set<UUID> pulledEntities = new HashSet<>();
            // The box spans both the focus and the core, padded by pullRadius on every side, so
            // targets near either point are covered.
            AABB pullArea = new AABB(
                    Math.min(focus.f_82479_, core.f_82479_) - settings.pullRadius,
                    Math.min(focus.f_82480_, core.f_82480_) - settings.pullRadius,
                    Math.min(focus.f_82481_, core.f_82481_) - settings.pullRadius,
                    Math.max(focus.f_82479_, core.f_82479_) + settings.pullRadius,
                    Math.max(focus.f_82480_, core.f_82480_) + settings.pullRadius,
                    Math.max(focus.f_82481_, core.f_82481_) + settings.pullRadius
            );
            for (LivingEntity entity : level.m_6443_(LivingEntity.class, pullArea, LivingEntity::m_6084_)) {
                if (!shouldPullEntity(entity, caster, lockedTargetId, settings.level)) {
                    continue;
                }
                pullEntity(level, entity);
                pulledEntities.add(entity.m_20148_());
            }

            // Checks online players separately by position, catching any in this level that the
            // entity query did not return.
            for (ServerPlayer player : level.m_7654_().m_6846_().m_11314_()) {
                if (player.m_284548_() != level || pulledEntities.contains(player.m_20148_()) || !pullArea.m_82390_(player.m_20182_())) {
                    continue;
                }
                if (!shouldPullEntity(player, caster, lockedTargetId, settings.level)) {
                    continue;
                }
                pullEntity(level, player);
                pulledEntities.add(player.m_20148_());
            }

            // This pass ignores the pull box, so a locked target that left it is still pulled
            // while it stays in this level.
            if (lockedTargetId == null || pulledEntities.contains(lockedTargetId)) {
                return;
            }
            Entity locked = level.m_7654_().m_6846_().m_11259_(lockedTargetId);
            if (locked == null) {
                locked = level.m_8791_(lockedTargetId);
            }
            // shouldPullEntity is not consulted here; the caster is excluded directly instead.
            if (locked instanceof LivingEntity livingTarget && livingTarget.m_6084_() && livingTarget != caster) {
                pullEntity(level, livingTarget);
            }
        }

        private void pullEntity(ServerLevel level, LivingEntity entity) {
            // Aims from a point 0.55 of the entity's height above its position rather than from
            // its feet.
            Vec3 bodyCenter = entity.m_20182_().m_82520_(0.0D, (double) entity.m_20206_() * 0.55D, 0.0D);
            Vec3 toCore = core.m_82546_(bodyCenter);
            // The 1.0 floor caps the distance bonus near the core. At distance 10, 8.5 / 10 = 0.85
            // is capped at 0.52, giving 0.24 + 0.52 = 0.76. At distance 20, 0.425 adds to give
            // 0.665.
            double distance = Math.max(1.0D, toCore.m_82553_());
            double pullStrength = settings.pullStrength + Math.min(settings.maxExtraPullStrength, settings.pullDistanceBoost / distance);
            if (lockedTargetId != null && entity.m_20148_().equals(lockedTargetId)) {
                // A locked target at distance 10 therefore gets 0.76 * 1.85 = 1.406.
                pullStrength *= 1.85D;
            }
            Vec3 pull = toCore.m_82541_().m_82490_(pullStrength);

            // Players are both given the velocity and moved through their connection by 1.25 times
            // the pull, keeping their current rotation, rather than relying on velocity alone.
            if (entity instanceof ServerPlayer serverPlayer) {
                Vec3 step = pull.m_82490_(1.25D);
                serverPlayer.m_20256_(step);
                serverPlayer.f_8906_.m_9774_(
                        serverPlayer.m_20185_() + step.f_82479_,
                        serverPlayer.m_20186_() + step.f_82480_,
                        serverPlayer.m_20189_() + step.f_82481_,
                        serverPlayer.m_146908_(),
                        serverPlayer.m_146909_()
                );
                serverPlayer.f_19789_ = 0.0F;
                sendPullParticles(level, serverPlayer);
                return;
            }

            // Non-players keep 42% of their current velocity and add the pull, so the pull
            // dominates after a few ticks.
            Vec3 movement = entity.m_20184_().m_82490_(0.42D).m_82549_(pull);
            entity.m_20256_(movement);
            entity.f_19812_ = true;
            entity.f_19789_ = 0.0F;
            sendPullParticles(level, entity);
        }

        private void sendPullParticles(ServerLevel level, LivingEntity entity) {
            level.m_8767_(
                    ParticleTypes.f_123760_,
                    entity.m_20185_(),
                    entity.m_20186_() + entity.m_20206_() * 0.5D,
                    entity.m_20189_(),
                    3,
                    0.25D,
                    0.45D,
                    0.25D,
                    0.05D
            );
        }

        /**
         * Moves at most blocksPerTick blocks from the precomputed sources into the next free
         * destinations.
         */
        private void moveBlocks(ServerLevel level) {
            if (settings.level >= 3) {
                moveBlocksProcedurally(level);
                return;
            }
            int moved = 0;
            while (sourceIndex < blockSources.size() && moved < settings.blocksPerTick) {
                BlockPos source = blockSources.get(sourceIndex++);
                BlockState sourceState = level.m_8055_(source);
                // The world may have changed since collection, so each source is tested again and
                // skipped if it no longer qualifies.
                if (!isMovableBlock(level, source, sourceState)) {
                    continue;
                }

                BlockPos destination = findDestination(level);
                // Undoes the increment so this source is retried on a later tick, then ends this
                // tick's moves.
                if (destination == null || source.equals(destination)) {
                    sourceIndex--;
                    break;
                }

                BlockState destinationState = stableDestinationState(level, destination, sourceState);
                // The source is cleared before the destination is written; since they were shown
                // to differ, clearing cannot erase the newly placed block.
                level.m_7731_(source, Blocks.f_50016_.m_49966_(), 3);
                level.m_7731_(destination, destinationState, 3);
                // Stores what later repair will use to fill gaps.
                repairState = destinationState.m_60713_(ModBlocks.JUTSU_WATER.get()) ? Blocks.f_50069_.m_49966_() : destinationState;
                level.m_8767_(ParticleTypes.f_123759_, source.m_123341_() + 0.5D, source.m_123342_() + 0.5D, source.m_123343_() + 0.5D, 2, 0.18D, 0.18D, 0.18D, 0.02D);
                moved++;
            }
        }

        /**
         * Level 3 path: source offsets come from growing shells tried around the focus and then
         * the caster, and destinations from growing shells around the core.
         */
        private void moveBlocksProcedurally(ServerLevel level) {
            int moved = 0;
            int checked = 0;
            BlockPos focusOrigin = BlockPos.m_274446_(focus);
            ServerPlayer caster = level.m_7654_().m_6846_().m_11259_(casterId);
            BlockPos casterOrigin = caster == null ? focusOrigin : caster.m_20183_();
            // At level 3 this allows 160 moves and up to 160 * 96 = 15360 offsets checked per
            // tick, bounding work when few offsets yield a source.
            while (moved < settings.blocksPerTick && checked < settings.blocksPerTick * 96) {
                BlockPos offset = nextProceduralSourceOffset();
                if (offset == null) {
                    return;
                }
                checked++;

                BlockPos source = findProceduralSource(level, focusOrigin, casterOrigin, offset);
                if (source == null) {
                    continue;
                }

                BlockState sourceState = level.m_8055_(source);
                BlockPos destination = findProceduralDestination(level);
                if (destination == null) {
                    // Returns once every destination shell up to destinationRadius has been used.
                    return;
                }

                BlockState destinationState = stableDestinationState(level, destination, sourceState);
                level.m_7731_(source, Blocks.f_50016_.m_49966_(), 3);
                level.m_7731_(destination, destinationState, 3);
                repairState = destinationState.m_60713_(ModBlocks.JUTSU_WATER.get()) ? Blocks.f_50069_.m_49966_() : destinationState;
                moved++;
                // Particles are emitted only on every twelfth move, keeping output down at 160
                // moves per tick.
                if (moved % 12 == 0) {
                    level.m_8767_(ParticleTypes.f_123759_, source.m_123341_() + 0.5D, source.m_123342_() + 0.5D, source.m_123343_() + 0.5D, 2, 0.18D, 0.18D, 0.18D, 0.02D);
                }
            }
        }

        /**
         * Hands out offsets shell by shell from radius 0 to blockScanRadius and returns null for
         * good once the scan radius is passed.
         */
        private BlockPos nextProceduralSourceOffset() {
            while (proceduralSourceRadius <= settings.blockScanRadius) {
                if (proceduralSourceShellIndex < proceduralSourceShellOffsets.size()) {
                    return proceduralSourceShellOffsets.get(proceduralSourceShellIndex++);
                }

                proceduralSourceRadius++;
                if (proceduralSourceRadius > settings.blockScanRadius) {
                    return null;
                }
                proceduralSourceShellOffsets = createSphereShellOffsets(proceduralSourceRadius);
                proceduralSourceShellIndex = 0;
            }
            return null;
        }

        /**
         * The caster offset is tried only when the caster stands at a different block than the
         * focus, so the same position is not tested twice.
         */
        private BlockPos findProceduralSource(ServerLevel level, BlockPos focusOrigin, BlockPos casterOrigin, BlockPos offset) {
            BlockPos source = focusOrigin.m_121955_(offset);
            if (isUsableProceduralSource(level, source)) {
                return source;
            }
            if (!casterOrigin.equals(focusOrigin)) {
                source = casterOrigin.m_121955_(offset);
                if (isUsableProceduralSource(level, source)) {
                    return source;
                }
            }
            return null;
        }

        private boolean isUsableProceduralSource(ServerLevel level, BlockPos source) {
            // Rejects positions whose m_123331_ value against coreBlock is at or within
            // destinationRadius squared (57 * 57 = 3249 at level 3). The cast makes that product a
            // long.
            if (!level.m_46805_(source) || source.m_123331_(coreBlock) <= (long) settings.destinationRadius * settings.destinationRadius) {
                return false;
            }
            return isMovableBlock(level, source, level.m_8055_(source));
        }

        private BlockPos findDestination(ServerLevel level) {
            while (destinationIndex < destinationOffsets.size()) {
                BlockPos pos = coreBlock.m_121955_(destinationOffsets.get(destinationIndex++));
                BlockState state = level.m_8055_(pos);
                // A position qualifies when either of the first two state checks passes and its
                // fluid state passes m_76178_.
                if ((state.m_60795_() || state.m_247087_()) && state.m_60819_().m_76178_()) {
                    return pos;
                }
            }
            return null;
        }

        /**
         * Same qualifying test as findDestination, but the candidates come from shuffled shells
         * that grow outward and never shrink back.
         */
        private BlockPos findProceduralDestination(ServerLevel level) {
            while (proceduralDestinationRadius <= settings.destinationRadius) {
                if (proceduralShellIndex >= proceduralShellOffsets.size()) {
                    proceduralDestinationRadius++;
                    if (proceduralDestinationRadius > settings.destinationRadius) {
                        return null;
                    }
                    proceduralShellOffsets = createSphereShellOffsets(proceduralDestinationRadius);
                    proceduralShellIndex = 0;
                }

                BlockPos pos = coreBlock.m_121955_(proceduralShellOffsets.get(proceduralShellIndex++));
                BlockState state = level.m_8055_(pos);
                if ((state.m_60795_() || state.m_247087_()) && state.m_60819_().m_76178_()) {
                    return pos;
                }
            }
            return null;
        }

        /**
         * Picks what to place. f_49990_ becomes JUTSU_WATER, any FallingBlock becomes f_50069_,
         * f_61447_ is set true where present, and anything failing m_60710_ at the destination
         * also becomes f_50069_.
         */
        private BlockState stableDestinationState(ServerLevel level, BlockPos destination, BlockState sourceState) {
            if (sourceState.m_60713_(Blocks.f_49990_)) {
                return ModBlocks.JUTSU_WATER.get().m_49966_();
            }
            if (sourceState.m_60734_() instanceof FallingBlock) {
                return Blocks.f_50069_.m_49966_();
            }
            BlockState result = sourceState;
            if (result.m_61138_(BlockStateProperties.f_61447_)) {
                result = result.m_61124_(BlockStateProperties.f_61447_, true);
            }
            if (!result.m_60710_(level, destination)) {
                return Blocks.f_50069_.m_49966_();
            }
            return result;
        }

        /**
         * Walks destination shells with its own cursor, processing up to 560 positions per tick,
         * and fills the positions that the check below lets through.
         */
        private void repairUniversalSphere(ServerLevel level) {
            int processed = 0;
            while (processed < 560 && repairRadius <= settings.destinationRadius) {
                if (repairShellIndex >= repairShellOffsets.size()) {
                    repairRadius++;
                    if (repairRadius > settings.destinationRadius) {
                        return;
                    }
                    repairShellOffsets = createSphereShellOffsets(repairRadius);
                    repairShellIndex = 0;
                }

                BlockPos pos = coreBlock.m_121955_(repairShellOffsets.get(repairShellIndex++));
                processed++;
                if (!level.m_46805_(pos)) {
                    continue;
                }

                BlockState current = level.m_8055_(pos);
                // Only positions where both state checks fail and the fluid check passes are
                // skipped, so any position with a fluid state failing m_76178_ is filled too.
                if (!current.m_60795_() && !current.m_247087_() && current.m_60819_().m_76178_()) {
                    continue;
                }
                // Falls back to f_50069_ where the remembered state fails m_60710_ at this
                // position.
                BlockState fill = repairState.m_60710_(level, pos) ? repairState : Blocks.f_50069_.m_49966_();
                level.m_7731_(pos, fill, 2);
            }
        }

        /**
         * Returns offsets whose squared length r satisfies (radius-1)² < r ≤ radius², in random
         * order. Radius 1 yields the 6 face neighbours and radius 2 yields 26 offsets. Radius 0
         * yields none, which is why the cursors start from a one-entry list.
         */
        private static List<BlockPos> createSphereShellOffsets(int radius) {
            List<BlockPos> offsets = new ArrayList<>();
            int outerSquared = radius * radius;
            int innerSquared = (radius - 1) * (radius - 1);
            for (int x = -radius; x <= radius; x++) {
                for (int y = -radius; y <= radius; y++) {
                    int xySquared = x * x + y * y;
                    if (xySquared > outerSquared) {
                        continue;
                    }
                    // Bounds z to the outer sphere for this x and y; the inner-sphere test below
                    // still has to drop points that are too close.
                    int maxZ = (int) Math.floor(Math.sqrt(outerSquared - xySquared));
                    for (int z = -maxZ; z <= maxZ; z++) {
                        int distanceSquared = x * x + y * y + z * z;
                        if (distanceSquared > outerSquared || distanceSquared <= innerSquared) {
                            continue;
                        }
                        offsets.add(new BlockPos(x, y, z));
                    }
                }
            }
            // Shuffling spreads placement within each shell rather than filling it in coordinate
            // order.
            Collections.shuffle(offsets);
            return offsets;
        }
    }

    private record ChibakuSettings(
            int level,
            int durationTicks,
            int pullRadius,
            int blockScanRadius,
            int maxBlocks,
            int blocksPerTick,
            int destinationRadius,
            int verticalScan,
            double coreHeightOffset,
            double pullStrength,
            double maxExtraPullStrength,
            double pullDistanceBoost
    ) {
        /**
         * Any level of 3 or more maps to tier 3 and anything below 2, including zero or negative,
         * maps to tier 1. Tier 3 has a pull radius of 184, a scan radius of 114, 160 blocks per
         * tick and a destination radius of 57. Tier 2 doubles most tier 1 bases but keeps 20
         * blocks per tick.
         */
        private static ChibakuSettings forLevel(int level) {
            if (level >= 3) {
                return new ChibakuSettings(3, BASE_DURATION_TICKS * 10, BASE_PULL_RADIUS * 4, 114, 820000, BASE_BLOCKS_PER_TICK * 8, 57, 120, 90.0D, 0.24D, 0.52D, 8.5D);
            }
            if (level >= 2) {
                return new ChibakuSettings(2, BASE_DURATION_TICKS * 2, BASE_PULL_RADIUS * 2, BASE_BLOCK_SCAN_RADIUS * 2, 76000, BASE_BLOCKS_PER_TICK, BASE_DESTINATION_RADIUS * 2, 72, 52.0D, 0.24D, 0.52D, 8.5D);
            }
            return new ChibakuSettings(1, BASE_DURATION_TICKS, BASE_PULL_RADIUS, BASE_BLOCK_SCAN_RADIUS, BASE_MAX_BLOCKS, BASE_BLOCKS_PER_TICK, BASE_DESTINATION_RADIUS, BASE_BLOCK_SCAN_RADIUS, 26.0D, 0.24D, 0.52D, 8.5D);
        }
    }
}
