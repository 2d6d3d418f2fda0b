/*
 * get loads or creates the level's instance and wipes its tiles whenever the dimension or the
 * Shinobi World reset epoch changes. Chunks enter a queue through queueCapture or queueLoadedArea.
 * tickCaptureQueue drains that queue and rebuilds each tile with capture. It stores, marks and
 * broadcasts a tile through SquadManager.broadcastSurfaceTile only when its bytes differ from the
 * stored tile. snapshot gives callers a copy of the tiles, and m_7176_ and load write and read the
 * tiles together with the map id.
 */
package org.miriro.mod;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Explored surface of one level for the squad map: one tile per chunk with a packed map colour and the
 * top block's height for each of its 256 columns. Loaded chunks are queued and captured a few per tick;
 * each new or changed tile is sent to the level's players.
 */
public final class ShinobiSurfaceMapData extends SavedData {
    private static final String DATA_NAME = "naruto_shinobi_nations_surface_map";
    /**
     * Cap on chunks captured per tickCaptureQueue call; entries skipped by the m_46805_ check
     * don't count toward it.
     */
    private static final int CAPTURES_PER_TICK = 8;

    /** 16x16 columns, index z * 16 + x: packed map colours, and heights as big-endian 16-bit values. */
    public record SurfaceTile(byte[] colors, byte[] heights) {
        /**
         * The & 255 masks stop sign extension. For example, y 200 is stored as the bytes 0 and
         * -56, and (0 << 8) | 200 gives 200. The bytes -1, -1 give 65535, which the short cast
         * turns into -1.
         */
        public int height(int index) {
            return (short) (((heights[index * 2] & 255) << 8) | (heights[index * 2 + 1] & 255));
        }
    }

    private final Map<Long, SurfaceTile> tiles = new HashMap<>();
    /**
     * Insertion-ordered set: a chunk queued twice is captured once, and chunks are taken in the
     * order they were first queued.
     */
    private final Set<Long> captureQueue = new LinkedHashSet<>();
    private String mapId = "";

    public static ShinobiSurfaceMapData get(ServerLevel level) {
        ShinobiSurfaceMapData data = level.m_8895_()
                .m_164861_(ShinobiSurfaceMapData::load, ShinobiSurfaceMapData::new, DATA_NAME);
        // A new map per dimension and Shinobi World reset; tiles of an older map are dropped.
        String expected = level.m_46472_().m_135782_() + "#" + ShinobiWorldSettingsData.get(level).shinobiWorldResetEpoch();
        // Example: after the reset epoch goes from 2 to 3, the expected id ends in #3 and the
        // stored one in #2, so all tiles are dropped and the new id is kept.
        if (!expected.equals(data.mapId)) {
            data.mapId = expected;
            data.tiles.clear();
            data.m_77762_();
        }
        return data;
    }

    public String mapId() {
        return mapId;
    }

    /**
     * Map.copyOf gives an unmodifiable copy, so later captures don't change the map a caller
     * holds.
     */
    public Map<Long, SurfaceTile> snapshot() {
        return Map.copyOf(tiles);
    }

    public void queueCapture(LevelChunk chunk) {
        captureQueue.add(chunk.m_7697_().m_45588_());
    }

    /** Queues every loaded chunk within {@code viewDistance} chunks of {@code center}. */
    public void queueLoadedArea(ServerLevel level, ChunkPos center, int viewDistance) {
        // Covers a square of 2 * viewDistance + 1 chunks per side, e.g. 25 chunks for viewDistance
        // 2; each chunk is tested at its corner block before it is queued.
        for (int dz = -viewDistance; dz <= viewDistance; dz++) {
            for (int dx = -viewDistance; dx <= viewDistance; dx++) {
                int chunkX = center.f_45578_ + dx;
                int chunkZ = center.f_45579_ + dz;
                if (level.m_46805_(new BlockPos(chunkX * 16, 0, chunkZ * 16))) {
                    captureQueue.add(ChunkPos.m_45589_(chunkX, chunkZ));
                }
            }
        }
    }

    public void tickCaptureQueue(ServerLevel level) {
        int captured = 0;
        Iterator<Long> iterator = captureQueue.iterator();
        while (iterator.hasNext() && captured < CAPTURES_PER_TICK) {
            long key = iterator.next();
            // Removed before the check, so an entry that fails the check is dropped, not retried,
            // until it is queued again.
            iterator.remove();
            ChunkPos chunk = new ChunkPos(key);
            if (!level.m_46805_(new BlockPos(chunk.m_45604_(), 0, chunk.m_45605_()))) {
                continue;
            }
            // Counted before the comparison, so an unchanged tile still uses up one of the eight
            // captures.
            captured++;
            SurfaceTile tile = capture(level, chunk);
            SurfaceTile previous = tiles.get(key);
            if (previous != null && Arrays.equals(previous.colors(), tile.colors())
                    && Arrays.equals(previous.heights(), tile.heights())) {
                continue;
            }
            tiles.put(key, tile);
            m_77762_();
            SquadManager.broadcastSurfaceTile(level, key, tile);
        }
    }

    // Colour by map colour, shaded like a map: brighter when higher than the column to the north, darker when lower.
    private static SurfaceTile capture(ServerLevel level, ChunkPos chunk) {
        byte[] colors = new byte[256];
        byte[] heights = new byte[512];
        int minX = chunk.m_45604_();
        int minZ = chunk.m_45605_();
        boolean northLoaded = level.m_46805_(new BlockPos(minX, 0, minZ - 1));
        for (int x = 0; x < 16; x++) {
            // Seeds each column with the block just north of the chunk, then follows z southward,
            // so each row compares with the row before it.
            int northY = northLoaded ? topY(level, minX + x, minZ - 1) : Integer.MIN_VALUE;
            for (int z = 0; z < 16; z++) {
                int index = z * 16 + x;
                int y = topY(level, minX + x, minZ + z);
                heights[index * 2] = (byte) (y >> 8);
                heights[index * 2 + 1] = (byte) y;
                if (y >= level.m_141937_()) {
                    BlockPos pos = new BlockPos(minX + x, y, minZ + z);
                    // Shade is 1 when the height is level or the north is unknown, 2 when higher,
                    // 0 when lower. For example, y 70 against northY 68 gives 2, and with an
                    // f_283805_ of 7 the colour is 7 * 4 + 2 = 30.
                    int shade = northY == Integer.MIN_VALUE || northY == y ? 1 : y > northY ? 2 : 0;
                    colors[index] = (byte) (level.m_8055_(pos).m_284242_(level, pos).f_283805_ * 4 + shade);
                }
                northY = y;
            }
        }
        return new SurfaceTile(colors, heights);
    }

    private static int topY(ServerLevel level, int x, int z) {
        return level.m_6924_(Heightmap.Types.WORLD_SURFACE, x, z) - 1;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128359_("MapId", mapId);
        ListTag list = new ListTag();
        tiles.forEach((key, tile) -> {
            CompoundTag entry = new CompoundTag();
            entry.m_128356_("Chunk", key);
            entry.m_128382_("Colors", tile.colors());
            entry.m_128382_("Heights", tile.heights());
            list.add(entry);
        });
        tag.m_128365_("Tiles", list);
        return tag;
    }

    private static ShinobiSurfaceMapData load(CompoundTag tag) {
        ShinobiSurfaceMapData data = new ShinobiSurfaceMapData();
        data.mapId = tag.m_128461_("MapId");
        for (Tag raw : tag.m_128437_("Tiles", 10)) {
            CompoundTag entry = (CompoundTag) raw;
            byte[] colors = entry.m_128463_("Colors");
            byte[] heights = entry.m_128463_("Heights");
            // Entries with arrays of any other length are left out, so every stored tile has the
            // 256 colour and 512 height bytes that height(index) relies on.
            if (colors.length == 256 && heights.length == 512) {
                data.tiles.put(entry.m_128454_("Chunk"), new SurfaceTile(colors, heights));
            }
        }
        return data;
    }
}
