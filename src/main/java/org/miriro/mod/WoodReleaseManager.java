/*
 * Runs three server-side wood abilities from static state keyed by player UUID: a channeled
 * nativity that grows waves of giant trees and connecting roots around a player, a tree bind that
 * encases a target, and a wood walk that keeps a platform under a player. tick(level) must be
 * called for each level to advance nativity and bind tasks, and tickWoodWalk once per player per
 * tick to drain chakra and lay the platform. Nativity queues StructureRequests, builds one into a
 * GrowingStructure per tick, and places its stages under per-task and per-level block budgets
 * through placeWood. clearPlayer and clear drop all state for a player or a level.
 */
package org.miriro.mod;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class WoodReleaseManager {
    /**
     * Charged once when nativity starts and then every 10 task ticks while channeling, which is
     * every half second at 20 ticks per second.
     */
    public static final int NATIVITY_CHAKRA_PER_HALF_SECOND = 290;
    /**
     * toggleWoodWalk only checks for this amount; the first deduction happens on the 20th
     * tickWoodWalk call.
     */
    public static final int WOOD_WALK_CHAKRA_PER_SECOND = 40;
    /**
     * Upper bound for one nativity task per tick, even when it is the only task in its dimension.
     */
    private static final int NATIVITY_BLOCKS_PER_TICK = 128;
    /**
     * Split evenly across the tasks of one dimension: with 3 tasks each gets 256 / 3 = 85; with 1
     * task, 256 is cut back to 128 by NATIVITY_BLOCKS_PER_TICK.
     */
    private static final int MAX_NATIVITY_BLOCKS_PER_LEVEL_TICK = 256;
    private static final int TREE_BIND_BLOCKS_PER_TICK = 12;
    /**
     * Counts both built structures and queued requests of one task, so waves stop growing the
     * queue once it is full.
     */
    private static final int MAX_NATIVITY_STRUCTURES = 144;
    /**
     * At most one nativity task per player; starting again reuses or replaces this entry.
     */
    private static final Map<UUID, NativityTask> NATIVITY_TASKS = new HashMap<>();
    /**
     * A list rather than a map, so one owner can run several binds at once and each is removed on
     * its own.
     */
    private static final List<TreeBindTask> TREE_BIND_TASKS = new ArrayList<>();
    private static final Set<UUID> WOOD_WALKERS = new HashSet<>();
    /**
     * Tick counter per wood walker; kept in step with WOOD_WALKERS by every method that adds or
     * removes a walker.
     */
    private static final Map<UUID, Integer> WOOD_WALK_TICKS = new HashMap<>();

    private static final BlockState LOG = Blocks.f_49999_.m_49966_();
    private static final BlockState LEAVES = Blocks.f_50050_.m_49966_()
            .m_61124_(LeavesBlock.f_54419_, Boolean.TRUE);

    private WoodReleaseManager() {
    }

    /**
     * Returns true when nativity is running after the call and false only when the initial chakra
     * charge fails. Calling it while already channeling costs nothing extra.
     */
    public static boolean startNativity(ServerPlayer player) {
        NativityTask task = NATIVITY_TASKS.get(player.m_20148_());
        // A task left over from another dimension is discarded so the new one is keyed to the
        // player's current dimension.
        if (task != null && !task.dimension.equals(player.m_9236_().m_46472_())) {
            NATIVITY_TASKS.remove(player.m_20148_());
            task = null;
        }
        if (task != null && task.channeling) {
            return true;
        }
        // The first half-second is paid up front; later payments come from NativityTask.tick.
        if (!PlayerSkillData.consumeChakra(player, NATIVITY_CHAKRA_PER_HALF_SECOND)) {
            player.m_5661_(ModText.text("message.nativity_not_enough_chakra"), true);
            return false;
        }
        // An existing task that is not channeling is resumed: the counter restarts so the next
        // charge is 10 ticks away, and a further wave is queued at the current position without
        // the start sound or message.
        if (task != null) {
            task.channeling = true;
            task.tick = 0;
            task.enqueueWave(player.m_284548_(), player.m_20183_());
            return true;
        }
        // A new task starts at wave 0, the dense near ring.
        task = new NativityTask(player);
        NATIVITY_TASKS.put(player.m_20148_(), task);
        task.enqueueWave(player.m_284548_(), player.m_20183_());
        player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_144071_,
                SoundSource.PLAYERS, 1.8F, 0.62F);
        player.m_5661_(
                ModText.text("message.nativity_hold", NATIVITY_CHAKRA_PER_HALF_SECOND, "0.5"), true);
        return true;
    }

    /**
     * Removes the task outright, so queued and half-grown structures stop; blocks already placed
     * stay in the world.
     */
    public static void stopNativity(ServerPlayer player) {
        NATIVITY_TASKS.remove(player.m_20148_());
    }

    /**
     * No check for an existing bind on the same target; each call adds an independent task whose
     * blocks are computed at once.
     */
    public static void startTreeBind(ServerLevel level, ServerPlayer owner, LivingEntity target) {
        TREE_BIND_TASKS.add(new TreeBindTask(level, owner, target));
    }

    /**
     * Returns false only when activation is refused for lack of chakra; turning it off always
     * succeeds.
     */
    public static boolean toggleWoodWalk(ServerPlayer player) {
        UUID playerId = player.m_20148_();
        if (WOOD_WALKERS.remove(playerId)) {
            WOOD_WALK_TICKS.remove(playerId);
            player.m_5661_(ModText.text("message.wood_walk_deactivated"), true);
            return true;
        }
        if (!PlayerSkillData.hasChakra(player, WOOD_WALK_CHAKRA_PER_SECOND)) {
            player.m_5661_(ModText.text("message.not_enough_chakra"), true);
            return false;
        }
        WOOD_WALKERS.add(playerId);
        WOOD_WALK_TICKS.put(playerId, 0);
        player.m_5661_(ModText.text("message.wood_walk_activated"), true);
        return true;
    }

    /**
     * The counter runs 1 to 19 across calls; on the 20th call it resets to 0 and one
     * WOOD_WALK_CHAKRA_PER_SECOND charge is taken, ending the walk if that fails.
     */
    public static void tickWoodWalk(ServerPlayer player) {
        UUID playerId = player.m_20148_();
        if (!WOOD_WALKERS.contains(playerId)) {
            return;
        }
        // A walker failing either player check is dropped silently, with no message.
        if (!player.m_6084_() || player.m_5833_()) {
            WOOD_WALKERS.remove(playerId);
            WOOD_WALK_TICKS.remove(playerId);
            return;
        }

        // Chakra is drained once every 20 ticks while active.
        int ticks = WOOD_WALK_TICKS.getOrDefault(playerId, 0) + 1;
        if (ticks >= 20) {
            ticks = 0;
            if (!PlayerSkillData.consumeChakra(player, WOOD_WALK_CHAKRA_PER_SECOND)) {
                WOOD_WALKERS.remove(playerId);
                WOOD_WALK_TICKS.remove(playerId);
                player.m_5661_(ModText.text("message.wood_walk_ended_chakra"), true);
                return;
            }
        }
        WOOD_WALK_TICKS.put(playerId, ticks);

        // Fills a 3x3 platform directly under the player wherever the block is replaceable or liquid.
        ServerLevel level = player.m_284548_();
        // One below the floored Y: a player at y 64.3 gets a platform at y 63, centred on the
        // floored X and Z.
        int floorY = Mth.m_14107_(player.m_20186_()) - 1;
        BlockPos origin = new BlockPos(Mth.m_14107_(player.m_20185_()), floorY, Mth.m_14107_(player.m_20189_()));
        BlockState floor = Blocks.f_50011_.m_49966_();
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                BlockPos pos = origin.m_7918_(x, 0, z);
                BlockState current = level.m_8055_(pos);
                if (current.m_60795_() || current.m_247087_() || !current.m_60819_().m_76178_()) {
                    level.m_7731_(pos, floor, 3);
                }
            }
        }
    }

    /**
     * Advances every nativity task, since tasks of other dimensions return true and are kept, then
     * only those bind tasks whose stored level is this exact level object.
     */
    public static void tick(ServerLevel level) {
        // The per-level block budget is shared between all nativity tasks in this dimension.
        int levelTasks = 0;
        for (NativityTask task : NATIVITY_TASKS.values()) {
            if (task.dimension.equals(level.m_46472_())) {
                levelTasks++;
            }
        }
        // With no tasks here the budget is never used, so the fallback value only keeps the
        // division away from zero.
        int budget = levelTasks == 0 ? NATIVITY_BLOCKS_PER_TICK
                : Math.max(1, MAX_NATIVITY_BLOCKS_PER_LEVEL_TICK / levelTasks);
        Iterator<Map.Entry<UUID, NativityTask>> nativityIterator = NATIVITY_TASKS.entrySet().iterator();
        while (nativityIterator.hasNext()) {
            NativityTask task = nativityIterator.next().getValue();
            if (!task.tick(level, Math.min(NATIVITY_BLOCKS_PER_TICK, budget))) {
                nativityIterator.remove();
            }
        }

        Iterator<TreeBindTask> bindIterator = TREE_BIND_TASKS.iterator();
        while (bindIterator.hasNext()) {
            TreeBindTask task = bindIterator.next();
            // Bind tasks match by level identity, unlike nativity tasks, which match by dimension
            // key.
            if (task.level != level) {
                continue;
            }
            if (!task.tick()) {
                bindIterator.remove();
            }
        }
    }

    /**
     * Removes every kind of state owned by the player, including bind tasks in any level.
     */
    public static void clearPlayer(ServerPlayer player) {
        UUID id = player.m_20148_();
        NATIVITY_TASKS.remove(id);
        WOOD_WALKERS.remove(id);
        WOOD_WALK_TICKS.remove(id);
        TREE_BIND_TASKS.removeIf(task -> task.ownerUuid.equals(id));
    }

    /**
     * Also clears each player in the level, which removes their wood walk and any bind tasks they
     * own in other levels.
     */
    public static void clear(ServerLevel level) {
        NATIVITY_TASKS.entrySet().removeIf(entry -> entry.getValue().dimension.equals(level.m_46472_()));
        TREE_BIND_TASKS.removeIf(task -> task.level == level);
        for (ServerPlayer player : level.m_6907_()) {
            clearPlayer(player);
        }
    }

    private enum StructureKind {
        TREE, ROOT
    }

    /**
     * Fields mean different things per kind: for TREE, size is height, secondary is trunk radius
     * and end is null; for ROOT, size is thickness and secondary is 0. delay is the cooldown
     * between growth stages.
     */
    private record StructureRequest(StructureKind kind, BlockPos start, BlockPos end, int size, int secondary, int delay) {
        private static StructureRequest tree(BlockPos base, int height, int trunkRadius) {
            return new StructureRequest(StructureKind.TREE, base, null, height, trunkRadius, 4);
        }

        private static StructureRequest root(BlockPos from, BlockPos to, int thickness, int delay) {
            return new StructureRequest(StructureKind.ROOT, from, to, thickness, 0, delay);
        }

        /**
         * Block positions are generated only when the request is dequeued, so terrain and the
         * level random are read at build time, not when the wave was queued.
         */
        private GrowingStructure build(ServerLevel level) {
            if (kind == StructureKind.TREE) {
                return GrowingStructure.byHeight(createGiantTree(level, start, size, secondary), delay);
            }
            return new GrowingStructure(createRootStages(level, start, end, size), delay);
        }
    }

    /**
     * Per-player channel state: requests wait in pendingStructures and move one per tick into
     * structures, which are grown and dropped once finished.
     */
    private static final class NativityTask {
        private final UUID ownerUuid;
        private final ResourceKey<Level> dimension;
        private final List<GrowingStructure> structures = new ArrayList<>();
        private final Queue<StructureRequest> pendingStructures = new ArrayDeque<>();
        private boolean channeling = true;
        private int tick;
        private int wave;

        private NativityTask(ServerPlayer owner) {
            this.ownerUuid = owner.m_20148_();
            this.dimension = owner.m_9236_().m_46472_();
        }

        /**
         * Returns true to keep the task. Ticks from other dimensions leave it untouched; it ends
         * when the lookup of ownerUuid yields null, the owner's m_9236_() is not this level,
         * m_6084_() is false, or a chakra charge fails.
         */
        private boolean tick(ServerLevel level, int budget) {
            if (!level.m_46472_().equals(dimension)) {
                return true;
            }
            ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(ownerUuid);
            if (owner == null || owner.m_9236_() != level || !owner.m_6084_()) {
                return false;
            }
            tick++;
            // Charges at ticks 10, 20, 30 and so on; every fourth charge, at ticks 40, 80 and
            // onward, also queues a new wave around the owner's current position if the cap
            // allows.
            if (channeling && tick % 10 == 0) {
                if (!PlayerSkillData.consumeChakra(owner, NATIVITY_CHAKRA_PER_HALF_SECOND)) {
                    channeling = false;
                    // Built structures are dropped at once; the false return makes the caller
                    // remove the whole task, pending requests included.
                    structures.clear();
                    owner.m_5661_(ModText.text("message.nativity_ended_chakra"), true);
                    return false;
                }
                if (tick % 40 == 0 && structureCount() < MAX_NATIVITY_STRUCTURES) {
                    enqueueWave(level, owner.m_20183_());
                }
            }

            // Only one request is built per tick, spreading the generation cost of large trees
            // over several ticks.
            if (!pendingStructures.isEmpty() && structures.size() < MAX_NATIVITY_STRUCTURES) {
                structures.add(pendingStructures.remove().build(level));
            }

            // Each structure gets at most 6 blocks per tick in list order: with a budget of 85,
            // fourteen structures get 6 and the fifteenth gets 1, and later ones wait. Structures
            // in cooldown return 0 and use none of the budget.
            int placed = 0;
            Iterator<GrowingStructure> iterator = structures.iterator();
            while (iterator.hasNext() && placed < budget) {
                GrowingStructure structure = iterator.next();
                int allowance = Math.min(6, budget - placed);
                placed += structure.tick(level, allowance, owner.m_20183_());
                if (structure.isFinished()) {
                    iterator.remove();
                }
            }
            // Growth sound plays at most every fifth tick, and only when something was placed.
            if (placed > 0 && tick % 5 == 0) {
                level.m_5594_(null, owner.m_20183_(), SoundEvents.f_12635_,
                        SoundSource.PLAYERS, 0.75F, 0.65F + level.f_46441_.m_188501_() * 0.2F);
            }
            return channeling;
        }

        /**
         * Distances by wave: wave 0 puts 24 trees at 14 to 84 blocks; wave 1 puts 11 at 52 to 100;
         * wave 5 reaches 116 to 164, and from wave 6 on it is 16 trees at 116 to 164.
         */
        private void enqueueWave(ServerLevel level, BlockPos center) {
            RandomSource random = level.f_46441_;
            // The first wave is a dense ring close by; later waves spread further out.
            int treeCount = wave == 0 ? 24 : 10 + Math.min(6, wave);
            int minimumDistance = wave == 0 ? 14 : Math.min(116, 36 + wave * 16);
            int maximumDistance = wave == 0 ? 84 : Math.min(172, minimumDistance + 48);
            List<BlockPos> basePoints = new ArrayList<>();
            for (int i = 0; i < treeCount; i++) {
                // Trees are spaced evenly around the circle, with up to 0.42 radians of random
                // jitter each.
                double angle = Math.PI * 2.0D * i / treeCount + random.m_188500_() * 0.42D;
                // Distance is uniform over minimumDistance to maximumDistance inclusive; the
                // max(1, ...) keeps the bound positive.
                int distance = minimumDistance + random.m_188503_(Math.max(1, maximumDistance - minimumDistance + 1));
                int x = (int) Math.round(Math.cos(angle) * distance);
                int z = (int) Math.round(Math.sin(angle) * distance);
                BlockPos target = center.m_7918_(x, 0, z);
                // Positions failing the m_46805_ check are skipped, so a wave can queue fewer than
                // treeCount trees and basePoints holds only accepted ones.
                if (!level.m_46805_(target)) {
                    continue;
                }
                // findGround returns the target unchanged when no ground is found within 16 up and
                // 24 down.
                BlockPos base = findGround(level, target, 16, 24);
                // Height is 26 to 46; trunk radius is 2 with 48% chance, otherwise 1.
                int height = 26 + random.m_188503_(21);
                int trunkRadius = random.m_188501_() < 0.48F ? 2 : 1;
                basePoints.add(base);
                queueStructure(StructureRequest.tree(base, height, trunkRadius));

                // Each tree also gets a root from a random point within 8 blocks of the centre to
                // its base, thickness 2 or 3, with a 2-tick stage delay.
                BlockPos rootTarget = findGround(level, center.m_7918_(random.m_188503_(17) - 8, 0, random.m_188503_(17) - 8), 8, 12);
                int thickness = 2 + random.m_188503_(2);
                queueStructure(StructureRequest.root(rootTarget, base, thickness, 2));
            }
            // Connect each tree to one of the next few trees with a thinner root.
            if (basePoints.size() > 1) {
                for (int i = 0; i < basePoints.size(); i++) {
                    BlockPos from = basePoints.get(i);
                    // Picks one of the next one to three trees, wrapping around: with two trees
                    // the offset is always 1, so both roots join the same pair.
                    BlockPos to = basePoints.get((i + 1 + random.m_188503_(Math.min(3, basePoints.size() - 1))) % basePoints.size());
                    queueStructure(StructureRequest.root(from, to, 1 + random.m_188503_(2), 3));
                }
            }
            // Must follow the loop, since the distances above depend on the wave number.
            wave++;
        }

        private int structureCount() {
            return structures.size() + pendingStructures.size();
        }

        /**
         * Requests beyond the cap are dropped silently, so late roots of a wave can be lost while
         * its earlier trees are kept.
         */
        private void queueStructure(StructureRequest request) {
            if (structureCount() < MAX_NATIVITY_STRUCTURES) {
                pendingStructures.add(request);
            }
        }
    }

    /**
     * Places a precomputed ball of wood around a target while holding it in place; ends when the
     * ball is fully placed or the owner lookup fails.
     */
    private static final class TreeBindTask {
        private final ServerLevel level;
        private final UUID ownerUuid;
        private final UUID targetUuid;
        private final Queue<WoodPlacement> pending;
        private int tick;

        private TreeBindTask(ServerLevel level, ServerPlayer owner, LivingEntity target) {
            this.level = level;
            this.ownerUuid = owner.m_20148_();
            this.targetUuid = target.m_20148_();
            this.pending = new ArrayDeque<>(createTangledBind(level, target.m_20183_()));
        }

        /**
         * Each call consumes queue entries until 12 have been placed; rejected positions are
         * consumed without counting. A radius-7 ball holds roughly 1400 positions, so the queue
         * drains in at most about 120 ticks, before the 200-tick hold limit.
         */
        private boolean tick() {
            tick++;
            Entity entity = level.m_8791_(targetUuid);
            // Hold the target in place for at most 200 ticks.
            if (entity instanceof LivingEntity living && living.m_6084_() && tick <= 200) {
                // Each effect lasts 8 ticks but is reapplied every tick, so it stays on while the
                // hold lasts.
                living.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 8, 8, false, false));
                living.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 8, 1, false, false));
                living.m_20256_(living.m_20184_().m_82542_(0.08D, 0.0D, 0.08D));
                living.f_19812_ = true;
            }

            int placed = 0;
            while (placed < TREE_BIND_BLOCKS_PER_TICK && !pending.isEmpty()) {
                WoodPlacement placement = pending.remove();
                // Uses the variant without owner exclusion, so blocks may also close in around the
                // owner.
                if (placeWood(level, placement.pos, placement.state)) {
                    placed++;
                    level.m_8767_(ParticleTypes.f_123749_, placement.pos.m_123341_() + 0.5D,
                            placement.pos.m_123342_() + 0.5D, placement.pos.m_123343_() + 0.5D, 3, 0.2D, 0.25D, 0.2D, 0.04D);
                }
            }
            if (placed > 0) {
                // Sound is placed at the target's position, or at Vec3.f_82478_ when the target
                // lookup returns null.
                level.m_5594_(null, BlockPos.m_274446_(entity == null ? Vec3.f_82478_ : entity.m_20182_()),
                        SoundEvents.f_12635_, SoundSource.PLAYERS, 0.8F,
                        0.65F + level.f_46441_.m_188501_() * 0.25F);
            }
            return !pending.isEmpty() && level.m_7654_().m_6846_().m_11259_(ownerUuid) != null;
        }
    }

    /**
     * Grows a structure one stage at a time: a stage must be fully consumed before the next
     * starts, and each finished stage starts a cooldown.
     */
    private static final class GrowingStructure {
        private final Queue<Queue<WoodPlacement>> stages = new ArrayDeque<>();
        private final int delayBetweenStages;
        private int cooldown;

        /**
         * Empty stages are skipped, so no cooldown is ever spent on a stage with nothing to place.
         */
        private GrowingStructure(List<List<WoodPlacement>> sourceStages, int delay) {
            for (List<WoodPlacement> stage : sourceStages) {
                if (!stage.isEmpty()) {
                    this.stages.add(new ArrayDeque<>(stage));
                }
            }
            this.delayBetweenStages = delay;
        }

        // Groups placements into one stage per Y level so the structure grows bottom-up.
        private static GrowingStructure byHeight(List<WoodPlacement> source, int delay) {
            source.sort(Comparator.comparingInt(placement -> placement.pos.m_123342_()));
            List<List<WoodPlacement>> stages = new ArrayList<>();
            List<WoodPlacement> current = null;
            int currentY = Integer.MIN_VALUE;
            for (WoodPlacement placement : source) {
                if (placement.pos.m_123342_() != currentY) {
                    current = new ArrayList<>();
                    stages.add(current);
                    currentY = placement.pos.m_123342_();
                }
                current.add(placement);
            }
            return new GrowingStructure(stages, delay);
        }

        /**
         * Returns the number of blocks placed. At most budget times 3 entries are examined per
         * call, so with a budget of 6 at most 18 rejected positions are passed over before the
         * call returns, leaving the rest of the stage for the next tick.
         */
        private int tick(ServerLevel level, int budget, BlockPos ownerPos) {
            if (cooldown > 0) {
                cooldown--;
                return 0;
            }
            Queue<WoodPlacement> stage = stages.peek();
            if (stage == null) {
                return 0;
            }
            int placed = 0;
            int inspected = 0;
            while (placed < budget && !stage.isEmpty() && inspected < budget * 3) {
                inspected++;
                WoodPlacement placement = stage.remove();
                if (placeWood(level, placement.pos, placement.state, ownerPos)) {
                    placed++;
                    if (placed % 8 == 0) {
                        level.m_8767_(ParticleTypes.f_123749_, placement.pos.m_123341_() + 0.5D,
                                placement.pos.m_123342_() + 0.6D, placement.pos.m_123343_() + 0.5D, 3, 0.2D, 0.25D, 0.2D, 0.04D);
                    }
                }
            }
            // The cooldown starts only once a stage is empty: with a delay of 4, the next four
            // calls return 0 and the fifth resumes placing.
            if (stage.isEmpty()) {
                stages.remove();
                cooldown = delayBetweenStages;
            }
            return placed;
        }

        private boolean isFinished() {
            return stages.isEmpty();
        }
    }

    private record WoodPlacement(BlockPos pos, BlockState state) {
    }

    /**
     * One stage per step along the horizontal line from from to to, with max(6, ceil(distance))
     * steps: from (0,0) to (30,40) gives 50 steps and 51 stages.
     */
    private static List<List<WoodPlacement>> createRootStages(ServerLevel level, BlockPos from, BlockPos to, int thickness) {
        List<List<WoodPlacement>> stages = new ArrayList<>();
        RandomSource random = level.f_46441_;
        double dx = to.m_123341_() - from.m_123341_();
        double dz = to.m_123343_() - from.m_123343_();
        int steps = Math.max(6, (int) Math.ceil(Math.sqrt(dx * dx + dz * dz)));
        // Arch height is 2.5 to 7 blocks; it peaks at the midpoint, where sin(progress times pi)
        // is 1, and falls to 0 at both ends.
        double arch = 2.5D + random.m_188500_() * 4.5D;
        for (int i = 0; i <= steps; i++) {
            double progress = i / (double) steps;
            // The root arches upward along its length and wiggles sideways.
            double fork = Math.sin(progress * Math.PI) * arch;
            // The wiggle frequency is redrawn every step, so the sideways offset of up to 2.2
            // blocks varies irregularly rather than as a smooth wave.
            double side = Math.sin(progress * Math.PI * (2.0D + random.m_188500_())) * 2.2D;
            double normalX = steps == 0 ? 0 : -dz / steps;
            double normalZ = steps == 0 ? 0 : dx / steps;
            // When from and to share X and Z, the normal stays zero and the root gets no sideways
            // offset.
            double normalLength = Math.sqrt(normalX * normalX + normalZ * normalZ);
            if (normalLength > 0.0001D) {
                normalX /= normalLength;
                normalZ /= normalLength;
            }
            int x = (int) Math.round(from.m_123341_() + dx * progress + normalX * side);
            int z = (int) Math.round(from.m_123343_() + dz * progress + normalZ * side);
            // Ground is searched from from's Y at every step, so the height of to affects the root
            // only through the terrain.
            BlockPos ground = findGround(level, new BlockPos(x, from.m_123342_(), z), 10, 16);
            // At the ends the arch is 0, so the blob centre sits one below the found position.
            BlockPos center = ground.m_6630_((int) Math.round(fork) - 1);
            List<WoodPlacement> stage = new ArrayList<>();
            for (int ox = -thickness; ox <= thickness; ox++) {
                // Vertical half-height is max(1, thickness - 1): 1 for thickness 1 or 2, and 2 for
                // thickness 3.
                for (int oy = -Math.max(1, thickness - 1); oy <= Math.max(1, thickness - 1); oy++) {
                    for (int oz = -thickness; oz <= thickness; oz++) {
                        int distance = ox * ox + oy * oy + oz * oz;
                        // The core within distance 1 is always kept; the rest of the blob up to
                        // thickness squared plus 1 is kept with 82% chance, roughening the
                        // surface.
                        if (distance <= thickness * thickness + 1
                                && (distance <= 1 || random.m_188501_() > 0.18F)) {
                            stage.add(new WoodPlacement(center.m_7918_(ox, oy, oz), Blocks.f_50011_.m_49966_()));
                        }
                    }
                }
            }
            stages.add(stage);
        }
        return stages;
    }

    /**
     * Returns an unordered list of offsets from base; GrowingStructure.byHeight later orders it by
     * Y. Positions can repeat where branches and crowns overlap the trunk.
     */
    private static List<WoodPlacement> createGiantTree(ServerLevel level, BlockPos base, int height, int trunkRadius) {
        List<WoodPlacement> placements = new ArrayList<>();
        RandomSource random = level.f_46441_;
        int trunkX = 0;
        int trunkZ = 0;
        for (int y = 0; y < height; y++) {
            // The trunk drifts sideways every few layers, clamped to 4 blocks from the base.
            if (y > 4 && y % 4 == 0) {
                trunkX += random.m_188503_(3) - 1;
                trunkZ += random.m_188503_(3) - 1;
                trunkX = Math.max(-4, Math.min(4, trunkX));
                trunkZ = Math.max(-4, Math.min(4, trunkZ));
            }
            // The bottom five layers are one radius wider. The test x² + z² ≤ r² + 1 gives a full
            // 3x3 for r = 1 and 21 blocks for r = 2.
            int radius = y < 5 ? trunkRadius + 1 : trunkRadius;
            for (int x = -radius; x <= radius; x++) {
                for (int z = -radius; z <= radius; z++) {
                    if (x * x + z * z <= radius * radius + 1) {
                        placements.add(new WoodPlacement(base.m_7918_(trunkX + x, y, trunkZ + z), LOG));
                    }
                }
            }
            // For height 30, branches start at y 12, 16, 20, 24 and 28; each runs 5 to 11 blocks
            // at a random angle, rising one block per 4 steps, and ends in a leaf crown of radius
            // 4 or 5.
            if (y > height / 3 && y % 4 == 0) {
                int branchLength = 5 + random.m_188503_(7);
                double angle = random.m_188500_() * Math.PI * 2.0D;
                for (int i = 1; i <= branchLength; i++) {
                    int x = trunkX + (int) Math.round(Math.cos(angle) * i);
                    int z = trunkZ + (int) Math.round(Math.sin(angle) * i);
                    int branchY = y + i / 4;
                    placements.add(new WoodPlacement(base.m_7918_(x, branchY, z), LOG));
                }
                BlockPos end = base.m_7918_(trunkX + (int) Math.round(Math.cos(angle) * branchLength),
                        y + branchLength / 4, trunkZ + (int) Math.round(Math.sin(angle) * branchLength));
                addLeafCrown(placements, end, 4 + random.m_188503_(2), random);
            }
        }
        // Top crown of radius 6 or 7, centred one above the last trunk layer at the drifted trunk
        // position.
        addLeafCrown(placements, base.m_7918_(trunkX, height, trunkZ), 6 + random.m_188503_(2), random);
        return placements;
    }

    /**
     * Fills a vertically flattened ellipsoid, with Y weighted twice. For radius 6 the loop runs y
     * from -3 to 5, but y = 5 gives 50 > 36, so leaves reach only y 4. Positions within 4 of the
     * edge are kept with 72% chance.
     */
    private static void addLeafCrown(List<WoodPlacement> placements, BlockPos center, int radius, RandomSource random) {
        int radiusSquared = radius * radius;
        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius / 2; y <= radius / 2 + 2; y++) {
                for (int z = -radius; z <= radius; z++) {
                    int distance = x * x + z * z + y * y * 2;
                    if (distance <= radiusSquared && (distance < radiusSquared - 4 || random.m_188501_() > 0.28F)) {
                        placements.add(new WoodPlacement(center.m_7918_(x, y, z), LEAVES));
                    }
                }
            }
        }
    }

    /**
     * A ball of radius 7 centred 3 above the target, its edge jittered by -4 to +4 on the squared
     * distance; each position is LOG with 70% chance, otherwise LEAVES.
     */
    private static List<WoodPlacement> createTangledBind(ServerLevel level, BlockPos position) {
        List<WoodPlacement> placements = new ArrayList<>();
        RandomSource random = level.f_46441_;
        int radius = 7;
        int radiusSquared = radius * radius;
        BlockPos center = position.m_6630_(3);
        for (int y = -radius; y <= radius; y++) {
            List<WoodPlacement> ring = new ArrayList<>();
            for (int x = -radius; x <= radius; x++) {
                for (int z = -radius; z <= radius; z++) {
                    int distance = x * x + y * y + z * z;
                    int threshold = radiusSquared + random.m_188503_(9) - 4;
                    if (distance <= threshold) {
                        BlockState state = random.m_188501_() < 0.7F ? LOG : LEAVES;
                        ring.add(new WoodPlacement(center.m_7918_(x, y, z), state));
                    }
                }
            }
            // Layers are shuffled one at a time and appended bottom to top, so the bind fills
            // upward in random order within each layer; the shuffle is seeded from the level
            // random.
            Collections.shuffle(ring, new Random(random.m_188505_()));
            placements.addAll(ring);
        }
        return placements;
    }

    // Scans the column from top to bottom for the first air block resting on a non-air block.
    private static BlockPos findGround(ServerLevel level, BlockPos column, int searchUp, int searchDown) {
        // Checks 41 candidates for 16 up and 24 down, from the top down. It returns the column
        // unchanged when the m_46805_ check fails or no candidate matches.
        if (!level.m_46805_(column)) {
            return column;
        }
        for (int y = searchUp; y >= -searchDown; y--) {
            BlockPos candidate = column.m_7918_(0, y, 0);
            BlockState current = level.m_8055_(candidate);
            BlockState below = level.m_8055_(candidate.m_7495_());
            if (current.m_60795_() && !below.m_60795_()) {
                return candidate;
            }
        }
        return column;
    }

    /**
     * Places without protecting anyone's position; used by tree binds.
     */
    private static boolean placeWood(ServerLevel level, BlockPos position, BlockState state) {
        return placeWood(level, position, state, null);
    }

    /**
     * Returns true only when m_7731_ reports the change. The occupancy test is the negation of the
     * one tickWoodWalk uses, so both accept the same states.
     */
    private static boolean placeWood(ServerLevel level, BlockPos position, BlockState state, BlockPos ownerPos) {
        if (!level.m_46739_(position) || !level.m_46805_(position)) {
            return false;
        }
        // Keep the 3x3 column around the owner free so they are not buried.
        if (ownerPos != null && Math.abs(position.m_123341_() - ownerPos.m_123341_()) <= 1
                && Math.abs(position.m_123343_() - ownerPos.m_123343_()) <= 1) {
            return false;
        }
        BlockState current = level.m_8055_(position);
        if (!current.m_60795_() && !current.m_247087_() && current.m_60819_().m_76178_()) {
            return false;
        }
        return level.m_7731_(position, state, 2);
    }
}
