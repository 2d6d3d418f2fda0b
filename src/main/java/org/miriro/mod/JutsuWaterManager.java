/*
 * Temporarily replaces blocks and puts their original states back after a set number of ticks.
 * Pending restores are kept per dimension in a static map of priority queues, with the soonest
 * expiry at each queue's head. register queues an entry. tick polls expired entries up to a
 * per-call cap, re-queues unloaded positions, and writes back the original state only if the
 * placed block is still there; for jutsu water, any water at the spot also counts. clear drops a
 * dimension's pending entries without restoring them.
 */
package org.miriro.mod;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.PriorityQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class JutsuWaterManager {
    /**
     * The cap also counts re-queued unloaded entries, so each call polls at most 192 entries and
     * later ones wait for following ticks.
     */
    private static final int MAX_RESTORES_PER_TICK = 192;
    /**
     * Shared by every call and not synchronized.
     */
    private static final Map<ResourceKey<Level>, PriorityQueue<PlacedBlock>> PLACED_BLOCKS = new HashMap<>();

    private JutsuWaterManager() {
    }

    public static void register(ServerLevel level, BlockPos pos, BlockState originalState, int durationTicks) {
        register(level, pos, originalState, ModBlocks.JUTSU_WATER.get().m_49966_(), durationTicks);
    }

    public static void register(ServerLevel level, BlockPos pos, BlockState originalState, BlockState placedState, int durationTicks) {
        PLACED_BLOCKS
            .computeIfAbsent(level.m_46472_(), dimension -> new PriorityQueue<>(Comparator.comparingLong(PlacedBlock::expiresAt)))
            .add(new PlacedBlock(pos.m_7949_(), originalState, placedState, level.m_46467_() + durationTicks));
    }

    public static void tick(ServerLevel level) {
        long now = level.m_46467_();
        ResourceKey<Level> dimension = level.m_46472_();
        PriorityQueue<PlacedBlock> queue = PLACED_BLOCKS.get(dimension);
        if (queue == null) {
            return;
        }

        int restoredThisTick = 0;
        while (!queue.isEmpty() && queue.peek().expiresAt <= now && restoredThisTick < MAX_RESTORES_PER_TICK) {
            PlacedBlock placedBlock = queue.poll();
            // Unloaded positions are retried a second later.
            if (!level.m_46805_(placedBlock.pos)) {
                queue.add(new PlacedBlock(placedBlock.pos, placedBlock.originalState, placedBlock.placedState, now + 20L));
                // Retries use up the per-tick cap like real restores.
                restoredThisTick++;
                continue;
            }

            BlockState currentState = level.m_8055_(placedBlock.pos);
            // If anything else has replaced the placed block, the entry is dropped and nothing is
            // written.
            if (currentState.m_60713_(placedBlock.placedState.m_60734_())
                || placedBlock.placedState.m_60713_(ModBlocks.JUTSU_WATER.get())
                && currentState.m_60819_().m_205070_(FluidTags.f_13131_)) {
                BlockState restoreState = placedBlock.originalState;
                level.m_7731_(placedBlock.pos, restoreState.m_60795_() ? Blocks.f_50016_.m_49966_() : restoreState, 3);
            }

            restoredThisTick++;
        }

        if (queue.isEmpty()) {
            // register recreates the queue when needed.
            PLACED_BLOCKS.remove(dimension);
        }
    }

    public static void clear(ServerLevel level) {
        // Discarded entries are never restored, so their blocks stay as placed.
        PLACED_BLOCKS.remove(level.m_46472_());
    }

    private record PlacedBlock(BlockPos pos, BlockState originalState, BlockState placedState, long expiresAt) {
    }
}
