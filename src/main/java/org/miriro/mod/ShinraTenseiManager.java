/*
 * Runs a timed radial shockwave that a player casts at one of three strengths. Each cast becomes
 * an effect in a shared static list, and the server must call tick once per level per game tick to
 * drive the effects in that level. On each tick an effect grows its radius, pushes and damages
 * nearby living entities once per cast, clears blocks inside a precomputed ellipsoid, and draws a
 * particle ring. Each effect is dropped once it outlives its duration, or when clear is called for
 * its dimension.
 */
package org.miriro.mod;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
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
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public class ShinraTenseiManager {

    /**
     * Holds effects from every dimension, so tick and clear filter by dimension key; removal
     * during ticking goes through the iterator.
     */
    private static final List<ActiveShinraTensei> ACTIVE = new LinkedList<>();

    private ShinraTenseiManager() {
    }

    /**
     * Records the cast position, the caster's UUID and any locked target, then plays the opening
     * sounds and bursts at once; later work happens only in tick.
     */
    public static void start(ServerLevel level, ServerPlayer caster, int jutsuLevel) {
        ShinraSettings settings = ShinraSettings.forLevel(jutsuLevel);
        // The wave centre is lifted 0.9 above the caster's position, and centerBlock is the block
        // containing that point.
        Vec3 center = caster.m_20182_().m_82520_(0.0D, 0.9D, 0.0D);
        // The look-direction search uses entityPushRadius as its range, so level 1 locks targets
        // up to 30 blocks away and levels 2 and 3 up to 85.
        LivingEntity lockedTarget = findTarget(caster, settings.entityPushRadius);

        ACTIVE.add(new ActiveShinraTensei(
                level.m_46472_(),
                caster.m_20148_(),
                lockedTarget == null ? null : lockedTarget.m_20148_(),
                center,
                BlockPos.m_274446_(center),
                level.m_46467_(),
                settings
        ));

        level.m_5594_(null, caster.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, settings.startVolume, 0.45F);
        level.m_5594_(null, caster.m_20183_(), SoundEvents.f_11738_, SoundSource.PLAYERS, 1.4F + settings.level * 0.35F, 0.5F);
        // Burst counts and spreads grow with the level; level 1 uses the small counts, and the
        // spread multiplies by 1, 2 or 3.
        level.m_8767_(ParticleTypes.f_123813_, center.f_82479_, center.f_82480_, center.f_82481_, settings.level == 1 ? 12 : 36, 1.4D * settings.level, 0.65D * settings.level, 1.4D * settings.level, 0.08D);
        level.m_8767_(ParticleTypes.f_123796_, center.f_82479_, center.f_82480_, center.f_82481_, settings.level == 1 ? 180 : 520, 2.2D * settings.level, 0.8D * settings.level, 2.2D * settings.level, 0.18D);
    }

    /**
     * Casts a segment from the eye along the normalized look vector and returns the first living
     * entity it hits, or null. The candidate box is the caster's box stretched along that segment
     * and inflated by 2. The last argument is the squared range, which matches the squared
     * distance the helper compares.
     */
    private static LivingEntity findTarget(ServerPlayer caster, double range) {
        Vec3 eye = caster.m_146892_();
        Vec3 direction = caster.m_20154_().m_82541_();
        Vec3 end = eye.m_82549_(direction.m_82490_(range));
        AABB search = caster.m_20191_().m_82369_(direction.m_82490_(range)).m_82400_(2.0D);
        EntityHitResult result = ProjectileUtil.m_37287_(caster, eye, end, search,
                entity -> entity instanceof LivingEntity living && living != caster && living.m_6084_() && !living.m_5833_(),
                range * range);
        // Returns null both when nothing is hit and when the hit is not a LivingEntity.
        return result != null && result.m_82443_() instanceof LivingEntity living ? living : null;
    }

    /**
     * Advances only the effects whose dimension matches this level; effects in other levels wait
     * for their own level's call.
     */
    public static void tick(ServerLevel level) {
        long now = level.m_46467_();
        Iterator<ActiveShinraTensei> iterator = ACTIVE.iterator();
        while (iterator.hasNext()) {
            ActiveShinraTensei active = iterator.next();
            if (!active.dimension.equals(level.m_46472_())) {
                continue;
            }
            // The strict comparison lets an effect still run at an age equal to durationTicks. A
            // level 1 effect (46 ticks) started at tick 1000 runs through tick 1046 and is removed
            // at 1047.
            if (now - active.startTick > active.settings.durationTicks) {
                iterator.remove();
                continue;
            }
            active.tick(level, now);
        }
    }

    /**
     * Discards every effect in this level's dimension, including ones that have not finished.
     */
    public static void clear(ServerLevel level) {
        ACTIVE.removeIf(active -> active.dimension.equals(level.m_46472_()));
    }

    /**
     * A block may be removed only if it passes the state checks and the listed block types, and
     * its destroy speed lies in 0 to 80. A negative speed, which the game uses for unbreakable
     * blocks, is rejected.
     */
    private static boolean isDestroyable(ServerLevel level, BlockPos pos, BlockState state) {
        if (state.m_60795_() || state.m_155947_() || state.m_60713_(Blocks.f_50752_) || state.m_60713_(Blocks.f_50258_)
                || state.m_60713_(Blocks.f_50257_) || state.m_60713_(Blocks.f_50142_)) {
            return false;
        }
        float destroySpeed = state.m_60800_(level, pos);
        return destroySpeed >= 0.0F && destroySpeed <= 80.0F;
    }

    /**
     * Tuning values for one strength. For levels 1 and 2, horizontalRadius, verticalRadius,
     * downwardBias and surfaceJitter also shape the block ellipsoid; level 3 borrows level 2's
     * shape and scales it.
     */
    private record ShinraSettings(
            int level,
            int durationTicks,
            int horizontalRadius,
            int entityPushRadius,
            int verticalRadius,
            int blocksPerTick,
            int maxDestroyedBlocks,
            int maxParticlePoints,
            int explosionParticleStep,
            int soundIntervalTicks,
            double particleDensity,
            double basePushStrength,
            double bonusPushStrength,
            double baseDamage,
            double bonusDamage,
            float startVolume,
            float pulseVolume,
            double downwardBias,
            int surfaceJitter
    ) {
        /**
         * Clamps the input. Any value of 3 or more gets level 3, exactly 2 gets level 2, and 1, 0
         * or a negative value gets level 1.
         */
        private static ShinraSettings forLevel(int level) {
            if (level >= 3) {
                return new ShinraSettings(
                        3,
                        56 * 50,
                        269,
                        85,
                        30,
                        360,
                        960_000,
                        320,
                        8,
                        20,
                        1.4D,
                        3.4D,
                        7.2D,
                        104.0D,
                        112.0D,
                        4.5F,
                        2.4F,
                        5.0D,
                        5
                );
            }
            if (level >= 2) {
                return new ShinraSettings(
                        2,
                        7 * 20,
                        85,
                        85,
                        30,
                        900,
                        96_000,
                        260,
                        5,
                        6,
                        3.8D,
                        3.4D,
                        7.2D,
                        104.0D,
                        112.0D,
                        3.8F,
                        2.2F,
                        5.0D,
                        5
                );
            }
            // For level 1, the integer duration 23 * 20 / 10 evaluates to 46 ticks.
            return new ShinraSettings(
                    1,
                    23 * 20 / 10, // 2.3 Sekunden
                    30,
                    30,
                    12,
                    360,
                    12_000,
                    120,
                    8,
                    8,
                    5.0D,
                    1.65D,
                    3.1D,
                    13.0D,
                    14.0D,
                    2.3F,
                    1.0F,
                    2.0D,
                    3
            );
        }
    }

    /**
     * Per-cast state. Fields derived from the cast are fixed, while the destroy offset list and
     * its cursors advance across ticks and are owned by this one instance.
     */
    private static class ActiveShinraTensei {

        private final ResourceKey<Level> dimension;
        private final UUID casterId;
        private final UUID lockedTargetId;
        private final Vec3 center;
        private final BlockPos centerBlock;
        private final long startTick;
        private final ShinraSettings settings;
        /**
         * UUIDs already damaged by this cast; the damage hit lands only once, but pushes repeat
         * every tick.
         */
        private final Set<UUID> damagedEntities = new HashSet<>();
        /**
         * Offsets from centerBlock, sorted from centre outward and built once in the constructor.
         * Level 1 and 2 walk them directly, and level 3 reads them as templates.
         */
        private final List<BlockPos> destroyOffsets = new ArrayList<>();
        /**
         * Counts removals across all ticks and caps them at maxDestroyedBlocks.
         */
        private int destroyedBlocks;
        private int destroyOffsetIndex;
        /**
         * Cursor state for level 3: the current template offset and the x/z cell it expands into.
         * They persist between ticks so a cell can be split over several ticks.
         */
        private int universalTemplateIndex;
        private BlockPos universalTemplateOffset;
        private int universalCellX;
        private int universalCellZ;
        private int universalCellMaxX;
        private int universalCellMinZ;
        private int universalCellMaxZ;

        private ActiveShinraTensei(ResourceKey<Level> dimension, UUID casterId, UUID lockedTargetId, Vec3 center, BlockPos centerBlock, long startTick, ShinraSettings settings) {
            this.dimension = dimension;
            this.casterId = casterId;
            this.lockedTargetId = lockedTargetId;
            this.center = center;
            this.centerBlock = centerBlock;
            this.startTick = startTick;
            this.settings = settings;
            buildDestroyOffsets();
        }

        /**
         * An offline caster skips the tick entirely, so nothing is pushed or broken, yet the
         * manager still expires the effect on schedule.
         */
        private void tick(ServerLevel level, long gameTime) {
            ServerPlayer caster = level.m_7654_().m_6846_().m_11259_(casterId);
            if (caster == null) {
                return;
            }

            int age = (int) (gameTime - startTick);
            // progress is age over duration, clamped to 0.08 to 1. For level 1 at age 0 the radius
            // starts at 30 * 0.08 = 2.4, and at age 23 it is 30 * 0.5 = 15.
            double progress = Math.min(1.0D, Math.max(0.08D, age / (double) settings.durationTicks));
            double currentRadius = settings.horizontalRadius * progress;

            // For levels 1 and 2 both radii are equal. For level 3 the push radius stops at 85
            // while the visual ring grows to 269.
            pushEntities(level, caster, Math.min(currentRadius, settings.entityPushRadius));
            destroyBlocks(level, progress);
            spawnWaveParticles(level, currentRadius, age);

            // The pulse pitch rises with age, 0.65 plus 0.006 per tick; at age 40 it is 0.89.
            if (age % settings.soundIntervalTicks == 0) {
                level.m_5594_(null, centerBlock, SoundEvents.f_11913_, SoundSource.PLAYERS, settings.pulseVolume, 0.65F + age * 0.006F);
            }
        }

        /**
         * Gathers living entities from a box sized for the full push radius, not the current one,
         * then lets pushEntity apply the exact distance test.
         */
        private void pushEntities(ServerLevel level, ServerPlayer caster, double currentRadius) {
            AABB area = new AABB(center, center).m_82377_(settings.entityPushRadius + 4.0D, settings.verticalRadius + 6.0D, settings.entityPushRadius + 4.0D);
            // Remembers who was pushed in this tick so the player pass below does not push them a
            // second time.
            Set<UUID> pushed = new HashSet<>();
            for (LivingEntity livingEntity : level.m_6443_(LivingEntity.class, area, LivingEntity::m_6084_)) {
                if (livingEntity == caster || livingEntity.m_5833_()) {
                    continue;
                }
                if (pushEntity(level, caster, livingEntity, currentRadius)) {
                    pushed.add(livingEntity.m_20148_());
                }
            }
            // Players outside the entity query box are still reached through the player list
            for (ServerPlayer player : level.m_7654_().m_6846_().m_11314_()) {
                if (player.m_284548_() == level
                        && player != caster
                        && !pushed.contains(player.m_20148_())
                        && !player.m_5833_()) {
                    pushEntity(level, caster, player, currentRadius);
                }
            }
        }

        /**
         * Returns true only when a push was applied. A locked target skips the ally, village and
         * skill exemptions; everyone else can be exempt.
         */
        private boolean pushEntity(ServerLevel level, ServerPlayer caster, LivingEntity livingEntity, double currentRadius) {
            boolean locked = livingEntity.m_20148_().equals(lockedTargetId);
            if (!locked && (caster.m_7307_(livingEntity)
                    || VillageAffiliation.areProtectedAllies(level, caster, livingEntity))) {
                return false;
            }
            // The ninjutsu threshold is 1000 shifted by the level minus one, clamped to 0 to 2.
            // That gives 1000 at level 1, 2000 at level 2 and 4000 at level 3, alongside a flat
            // 500 taijutsu.
            if (!locked && livingEntity instanceof ServerPlayer player
                    && PlayerSkillData.get(player, SkillType.NINJUTSU) >= 1000 << Math.max(0, Math.min(2, settings.level - 1))
                    && PlayerSkillData.get(player, SkillType.TAIJUTSU) >= 500) {
                return false;
            }

            Vec3 bodyCenter = livingEntity.m_20182_().m_82520_(0.0D, livingEntity.m_20206_() * 0.55D, 0.0D);
            Vec3 fromCenter = bodyCenter.m_82546_(center);
            double horizontalDistance = Math.sqrt(fromCenter.f_82479_ * fromCenter.f_82479_ + fromCenter.f_82481_ * fromCenter.f_82481_);
            double verticalDistance = Math.abs(fromCenter.f_82480_);
            // The hit zone reaches 3 blocks past the current radius horizontally and 5 past
            // verticalRadius vertically, measured from a point at 55% of the body height.
            if (horizontalDistance > currentRadius + 3.0D || verticalDistance > settings.verticalRadius + 5.0D) {
                return false;
            }

            // The vertical part of the push is at least 0.25 and grows with height above the
            // centre. At the centre's height it is 0 * 0.45 + 0.4 = 0.4, so targets are always
            // lifted.
            Vec3 direction = new Vec3(fromCenter.f_82479_, Math.max(0.25D, fromCenter.f_82480_ * 0.45D + 0.4D), fromCenter.f_82481_);
            // An entity standing exactly at the centre has no usable direction, so it gets a fixed
            // fallback that is later normalized.
            if (direction.m_82556_() < 0.0001D) {
                direction = new Vec3(0.0D, 0.65D, 1.0D);
            }

            // Closeness runs from 1 at the centre to 0 at entityPushRadius + 3. At level 1, 16.5
            // blocks away gives 0.5, a strength of 1.65 + 0.5 * 3.1 = 3.2, and first-hit damage of
            // 13 + 0.5 * 14 = 20.
            double closeness = 1.0D - Math.min(1.0D, horizontalDistance / (settings.entityPushRadius + 3.0D));
            double strength = settings.basePushStrength + closeness * settings.bonusPushStrength;
            Vec3 push = direction.m_82541_().m_82490_(strength);

            // A player gets the push as their velocity and is also moved through their connection
            // by 72% of the horizontal push and 58% of the vertical.
            if (livingEntity instanceof ServerPlayer serverPlayer) {
                serverPlayer.m_20256_(push);
                serverPlayer.f_8906_.m_9774_(serverPlayer.m_20185_() + push.f_82479_ * 0.72D, serverPlayer.m_20186_() + push.f_82480_ * 0.58D, serverPlayer.m_20189_() + push.f_82481_ * 0.72D, serverPlayer.m_146908_(), serverPlayer.m_146909_());
            } else {
                // Other entities keep 18% of their current velocity, add the push, and have a flag
                // set before the float reset that follows.
                livingEntity.m_20256_(livingEntity.m_20184_().m_82490_(0.18D).m_82549_(push));
                livingEntity.f_19812_ = true;
            }
            livingEntity.f_19789_ = 0.0F;

            // Set.add returns false for a UUID already present, which keeps damage to once per
            // cast for each entity.
            if (damagedEntities.add(livingEntity.m_20148_())) {
                livingEntity.m_6469_(level.m_269111_().m_269075_(caster), (float) (settings.baseDamage + closeness * settings.bonusDamage));
            }
            level.m_8767_(ParticleTypes.f_123796_, livingEntity.m_20185_(), livingEntity.m_20186_() + livingEntity.m_20206_() * 0.5D, livingEntity.m_20189_(), settings.level == 1 ? 8 : 18, 0.35D, 0.35D, 0.35D, 0.12D);
            return true;
        }

        /**
         * Levels 1 and 2 consume the sorted offsets in order, while level 3 is passed to the cell
         * expander.
         */
        private void destroyBlocks(ServerLevel level, double progress) {
            if (settings.level >= 3) {
                destroyBlocksProcedurally(level, progress);
                return;
            }

            int changed = 0;
            int checked = 0;
            // The offsets made available grow with progress: ceil(size * progress), so half the
            // duration unlocks the inner half of the list.
            int availableOffsets = Math.min(destroyOffsets.size(), (int) Math.ceil(destroyOffsets.size() * progress));
            // Each tick stops at the first of four limits: blocksPerTick removals, 48 times that
            // many checks, the unlocked prefix, or the lifetime cap.
            while (changed < settings.blocksPerTick
                    && checked < settings.blocksPerTick * 48
                    && destroyOffsetIndex < availableOffsets
                    && destroyedBlocks < settings.maxDestroyedBlocks) {
                checked++;
                BlockPos pos = centerBlock.m_121955_(destroyOffsets.get(destroyOffsetIndex++));
                BlockState state = level.m_8055_(pos);
                if (!isDestroyable(level, pos, state)) {
                    continue;
                }

                level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
                changed++;
                destroyedBlocks++;
                if (changed % 9 == 0) {
                    level.m_8767_(ParticleTypes.f_123759_, pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D, 3, 0.2D, 0.2D, 0.2D, 0.04D);
                }
            }
        }

        /**
         * Same budget pattern as the level 1 and 2 path, with 64 checks per allowed removal. It
         * also skips positions in chunks the level does not report as loaded.
         */
        private void destroyBlocksProcedurally(ServerLevel level, double progress) {
            int changed = 0;
            int checked = 0;
            // The template prefix unlocks with progress exactly as in the level 1 and 2 path.
            int availableTemplates = Math.min(destroyOffsets.size(), (int) Math.ceil(destroyOffsets.size() * progress));
            while (changed < settings.blocksPerTick
                    && checked < settings.blocksPerTick * 64
                    && destroyedBlocks < settings.maxDestroyedBlocks) {
                // A null offset means every unlocked template is spent for now; a later tick with
                // higher progress can continue.
                BlockPos offset = nextUniversalOffset(availableTemplates);
                if (offset == null) {
                    return;
                }

                checked++;
                BlockPos pos = centerBlock.m_121955_(offset);
                if (!level.m_46805_(pos)) {
                    continue;
                }

                BlockState state = level.m_8055_(pos);
                if (!isDestroyable(level, pos, state)) {
                    continue;
                }

                level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
                changed++;
                destroyedBlocks++;
                if (changed % 16 == 0) {
                    level.m_8767_(ParticleTypes.f_123759_, pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D, 2, 0.2D, 0.2D, 0.2D, 0.03D);
                }
            }
        }

        // Scales each level-2 template offset up to a cell of blocks and walks that cell column by column
        private BlockPos nextUniversalOffset(int availableTemplates) {
            // The scale is 269 / 85, about 3.165, between the level 3 and level 2 radii.
            ShinraSettings template = ShinraSettings.forLevel(2);
            double scale = settings.horizontalRadius / (double) template.horizontalRadius;

            // Moves to the next template once the current cell's x range is used up. Returns null
            // when the unlocked templates run out, leaving the cursor ready for later ticks.
            while (universalTemplateOffset == null || universalCellX > universalCellMaxX) {
                if (universalTemplateIndex >= availableTemplates) {
                    return null;
                }

                universalTemplateOffset = destroyOffsets.get(universalTemplateIndex++);
                // Cell bounds are floor((x - 0.5) * s) to floor((x + 0.5) * s) - 1, so
                // neighbouring template cells touch without overlap. With s of about 3.165, x = 0
                // covers -2 to 0 and x = 1 covers 1 to 3.
                universalCellX = (int) Math.floor((universalTemplateOffset.m_123341_() - 0.5D) * scale);
                universalCellMaxX = (int) Math.floor((universalTemplateOffset.m_123341_() + 0.5D) * scale) - 1;
                universalCellMinZ = (int) Math.floor((universalTemplateOffset.m_123343_() - 0.5D) * scale);
                universalCellMaxZ = (int) Math.floor((universalTemplateOffset.m_123343_() + 0.5D) * scale) - 1;
                universalCellZ = universalCellMinZ;
            }

            // Only x and z are scaled; y is kept from the template, so level 3 keeps the level 2
            // vertical extent.
            BlockPos result = new BlockPos(universalCellX, universalTemplateOffset.m_123342_(), universalCellZ);
            universalCellZ++;
            if (universalCellZ > universalCellMaxZ) {
                universalCellX++;
                universalCellZ = universalCellMinZ;
            }
            return result;
        }

        /**
         * Fills the ellipsoid offsets once, sorts them and trims the list. Level 3 uses level 2's
         * geometry and limit here and scales it later.
         */
        private void buildDestroyOffsets() {
            ShinraSettings geometry = settings.level >= 3 ? ShinraSettings.forLevel(2) : settings;
            int topY = geometry.verticalRadius;
            // The scan goes deeper below than above to fit the downward shift and jitter. For
            // level 1 the rows run from -17 to 12; for level 2, from -40 to 30.
            int bottomY = -geometry.verticalRadius - (int) Math.ceil(geometry.downwardBias) - geometry.surfaceJitter;
            for (int x = -geometry.horizontalRadius; x <= geometry.horizontalRadius; x++) {
                for (int y = bottomY; y <= topY; y++) {
                    for (int z = -geometry.horizontalRadius; z <= geometry.horizontalRadius; z++) {
                        if (isInsideShockwave(x, y, z, geometry)) {
                            destroyOffsets.add(new BlockPos(x, y, z));
                        }
                    }
                }
            }
            // Ascending order puts offsets near the centre first, which is what makes the progress
            // prefix grow outward.
            destroyOffsets.sort(Comparator.comparingDouble(offset -> offsetOrder(offset, geometry)));
            // The list keeps at most three times maxDestroyedBlocks entries (36,000 for level 1,
            // 288,000 for level 2), dropping the outermost ones.
            int templateLimit = geometry.maxDestroyedBlocks * 3;
            if (destroyOffsets.size() > templateLimit) {
                destroyOffsets.subList(templateLimit, destroyOffsets.size()).clear();
            }
        }

        private boolean isInsideShockwave(int x, int y, int z) {
            return isInsideShockwave(x, y, z, settings);
        }

        /**
         * Tests an ellipsoid whose centre is lowered by downwardBias, with the lowering easing to
         * 65% at the rim. For level 1 at the axis, y = -14 becomes -12, which lands exactly on the
         * boundary. The hash adds a small jitter to the boundary; for level 1 it is within ±0.018.
         */
        private boolean isInsideShockwave(int x, int y, int z, ShinraSettings geometry) {
            double horizontal = Math.sqrt(x * x + z * z);
            double horizontalScale = horizontal / geometry.horizontalRadius;
            if (horizontalScale > 1.0D) {
                return false;
            }
            double shiftedY = y + geometry.downwardBias * (1.0D - horizontalScale * 0.35D);
            double normalized = horizontalScale * horizontalScale
                    + shiftedY * shiftedY / (geometry.verticalRadius * (double) geometry.verticalRadius);
            double surfaceNoise = (randomUnit(x, y, z) - 0.5D) * geometry.surfaceJitter * 0.012D;
            return normalized <= 1.0D + surfaceNoise;
        }

        private double offsetOrder(BlockPos offset) {
            return offsetOrder(offset, settings);
        }

        /**
         * Sort key: the ellipsoid's normalized distance, plus a small delay for rows below centre
         * (y = -10 adds 0.018), plus up to 0.045 of hash jitter. The jitter makes the front ragged
         * but keeps it the same on every cast.
         */
        private double offsetOrder(BlockPos offset, ShinraSettings geometry) {
            double horizontal = Math.sqrt(offset.m_123341_() * offset.m_123341_() + offset.m_123343_() * offset.m_123343_());
            double horizontalScale = horizontal / geometry.horizontalRadius;
            double shiftedY = offset.m_123342_() + geometry.downwardBias * (1.0D - Math.min(1.0D, horizontalScale) * 0.35D);
            double normalized = Math.sqrt(horizontalScale * horizontalScale
                    + shiftedY * shiftedY / (geometry.verticalRadius * (double) geometry.verticalRadius));
            // Only negative y adds to the key; rows at or above the centre add nothing.
            double downwardPreference = Math.max(0.0D, -offset.m_123342_()) * 0.0018D;
            return normalized + downwardPreference + randomUnit(offset.m_123341_(), offset.m_123342_(), offset.m_123343_()) * 0.045D;
        }

        // Deterministic hash of the coordinates mapped to [0, 1)
        private static double randomUnit(int x, int y, int z) {
            // Integer overflow wraps here, and the mixing relies on that wraparound.
            long value = x * 0x9E3779B97F4A7C15L + y * 0xBF58476D1CE4E5B9L + z * 0x94D049BB133111EBL;
            value = (value ^ (value >>> 30)) * 0xBF58476D1CE4E5B9L;
            value = (value ^ (value >>> 27)) * 0x94D049BB133111EBL;
            value = value ^ (value >>> 31);
            // Keeping the top 53 bits and multiplying by 2^-53 yields a double below 1.
            return (value >>> 11) * (1.0D / (1L << 53));
        }

        /**
         * Draws a ring at the current radius whose height ripples with age and point index, plus a
         * small burst at the centre each tick.
         */
        private void spawnWaveParticles(ServerLevel level, double currentRadius, int age) {
            // The point count is radius times density, clamped between 36 and maxParticlePoints.
            // At level 1 with a radius of 15 that gives 15 * 5 = 75 points.
            int points = Math.max(36, Math.min(settings.maxParticlePoints, (int) (currentRadius * settings.particleDensity)));
            for (int i = 0; i < points; i++) {
                double angle = Math.PI * 2.0D * i / points;
                double x = center.f_82479_ + Math.cos(angle) * currentRadius;
                double z = center.f_82481_ + Math.sin(angle) * currentRadius;
                double y = center.f_82480_ + Math.sin(age * 0.28D + i * 0.19D) * 0.8D;
                level.m_8767_(ParticleTypes.f_123796_, x, y, z, 1, 0.05D, 0.03D, 0.05D, 0.05D);
                // Every explosionParticleStep-th point, starting at index 0, also emits a second
                // particle type.
                if (i % settings.explosionParticleStep == 0) {
                    level.m_8767_(ParticleTypes.f_123813_, x, y, z, 1, 0.02D, 0.02D, 0.02D, 0.0D);
                }
            }
            level.m_8767_(ParticleTypes.f_123813_, center.f_82479_, center.f_82480_, center.f_82481_, settings.level == 1 ? 1 : 3, 0.25D * settings.level, 0.12D * settings.level, 0.25D * settings.level, 0.01D);
        }
    }
}
