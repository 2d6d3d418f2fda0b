/*
 * Writes obsidian columns into each chunk once, and KamuiGenerationData records which chunks are
 * done. The horizontal plane is split into 32 by 32 cells. Cell (0, 0) holds a fixed 30 by 30
 * column; each other cell gets one column whose size, place and height come from a seed built from
 * the world seed and the cell coordinates. Every chunk computes the same layout and fills only the
 * part that overlaps itself. Touched sections, heightmaps and the chunk flag are updated only when
 * something was written.
 */
package org.miriro.mod;

import java.util.EnumSet;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.levelgen.Heightmap;

public final class KamuiColumnGenerator {
    private static final int CELL_WIDTH = 32;
    private static final int CELL_DEPTH = 32;
    private static final int MIN_COLUMN_SIZE = 5;
    private static final int MAX_COLUMN_SIZE = 30;
    private static final int MAX_SIDE_DIFFERENCE = 3;
    private static final BlockState OBSIDIAN = Blocks.f_50080_.m_49966_();

    private KamuiColumnGenerator() {
    }

    public static void generate(ServerLevel level, LevelChunk chunk) {
        KamuiGenerationData generationData = KamuiGenerationData.get(level);
        ChunkPos chunkPos = chunk.m_7697_();
        if (generationData.isGenerated(chunkPos)) {
            return;
        }

        // Columns start one block above the level's m_141937_() value, but never below -255.
        int baseY = Math.max(-255, level.m_141937_() + 1);
        int chunkMinX = chunkPos.m_45604_();
        int chunkMaxX = chunkPos.m_45608_();
        int chunkMinZ = chunkPos.m_45605_();
        int chunkMaxZ = chunkPos.m_45609_();
        boolean[] touchedSections = new boolean[chunk.m_7103_().length];
        // The fixed column covers x and z from -7 to 22 (start -7, width 30) and rises to y 8.
        boolean generatedColumn = fillIntersection(chunk, touchedSections, baseY, 8, -7, -7, 30, 30);

        // floorDiv keeps negative coordinates in the right cell: x -1 falls in cell -1, not 0. A
        // chunk starts on a multiple of 16, so its 16 columns always share one 32-wide cell, and
        // each loop runs for that cell alone.
        int minCellX = Math.floorDiv(chunkMinX, CELL_WIDTH);
        int maxCellX = Math.floorDiv(chunkMaxX, CELL_WIDTH);
        int minCellZ = Math.floorDiv(chunkMinZ, CELL_DEPTH);
        int maxCellZ = Math.floorDiv(chunkMaxZ, CELL_DEPTH);
        for (int cellX = minCellX; cellX <= maxCellX; cellX++) {
            for (int cellZ = minCellZ; cellZ <= maxCellZ; cellZ++) {
                // The origin cell is always the 30x30 monolith.
                if (cellX == 0 && cellZ == 0) {
                    continue;
                }
                ColumnLayout layout = layout(level.m_7328_(), cellX, cellZ);
                generatedColumn |= fillIntersection(chunk, touchedSections, baseY, layout.topY, layout.startX, layout.startZ, layout.width, layout.depth);
            }
        }

        // Section and heightmap updates are skipped when no block was written. The chunk is still
        // marked generated so it is not checked again.
        if (generatedColumn) {
            LevelChunkSection[] sections = chunk.m_7103_();
            for (int i = 0; i < touchedSections.length; i++) {
                if (touchedSections[i]) {
                    sections[i].m_63018_();
                }
            }
            Heightmap.m_64256_(chunk, EnumSet.allOf(Heightmap.Types.class));
            chunk.m_8092_(true);
        }
        generationData.markGenerated(chunkPos);
    }

    private static ColumnLayout layout(long worldSeed, int cellX, int cellZ) {
        // Different multipliers for cellX and cellZ keep cells such as (1, 2) and (2, 1) on
        // different seeds. The same world seed and cell always give the same layout.
        long seed = worldSeed ^ ((long) cellX * 341873128712L) ^ ((long) cellZ * 132897987541L) ^ 0x4b414d55494cL;
        RandomSource random = RandomSource.m_216335_(seed);
        // Each draw is 0 to 25, so width is 5 to 30. Taking the larger of two draws makes wide
        // columns more likely.
        int width = 5 + Math.max(random.m_188503_(MAX_COLUMN_SIZE - MIN_COLUMN_SIZE + 1), random.m_188503_(MAX_COLUMN_SIZE - MIN_COLUMN_SIZE + 1));
        int minDepth = Math.max(MIN_COLUMN_SIZE, width - MAX_SIDE_DIFFERENCE);
        int maxDepth = Math.min(MAX_COLUMN_SIZE, width + MAX_SIDE_DIFFERENCE);
        // Depth stays within 3 of width and inside 5 to 30: width 29 gives depth 26 to 30, and
        // width 5 gives 5 to 8.
        int depth = minDepth + random.m_188503_(maxDepth - minDepth + 1);
        // The random offset keeps the footprint inside its own cell: a width of 30 allows an
        // offset of 0 to 2.
        int startX = cellX * CELL_WIDTH + random.m_188503_(CELL_WIDTH - width + 1);
        int startZ = cellZ * CELL_DEPTH + random.m_188503_(CELL_DEPTH - depth + 1);
        // Column tops fall between y 3 and 20.
        int topY = 3 + random.m_188503_(18);
        return new ColumnLayout(startX, startZ, width, depth, topY);
    }

    /**
     * Clips the footprint to this chunk's x and z range and returns false when they do not
     * overlap. Otherwise it fills every y from baseY through topY and records each section it
     * writes.
     */
    private static boolean fillIntersection(LevelChunk chunk, boolean[] touchedSections, int baseY, int topY, int startX, int startZ, int width, int depth) {
        int minX = Math.max(startX, chunk.m_7697_().m_45604_());
        int maxX = Math.min(startX + width - 1, chunk.m_7697_().m_45608_());
        int minZ = Math.max(startZ, chunk.m_7697_().m_45605_());
        int maxZ = Math.min(startZ + depth - 1, chunk.m_7697_().m_45609_());
        if (minX > maxX || minZ > maxZ) {
            return false;
        }
        for (int y = baseY; y <= topY; y++) {
            int sectionIndex = chunk.m_151564_(y);
            LevelChunkSection section = chunk.m_183278_(sectionIndex);
            touchedSections[sectionIndex] = true;
            // Masking with 15 gives the position inside the 16-block section, also for negatives:
            // x -7 becomes 9.
            int localY = y & 15;
            for (int x = minX; x <= maxX; x++) {
                int localX = x & 15;
                for (int z = minZ; z <= maxZ; z++) {
                    section.m_62991_(localX, localY, z & 15, OBSIDIAN, false);
                }
            }
        }
        return true;
    }

    private record ColumnLayout(int startX, int startZ, int width, int depth, int topY) {
    }
}
