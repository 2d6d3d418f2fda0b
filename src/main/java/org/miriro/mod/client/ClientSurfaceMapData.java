/*
 * Caches surface tiles for one map id, each tile being a 16×16 block chunk of colours and heights,
 * and paints them into GPU textures in pages of 16×16 chunks. apply is the only entry for data: it
 * clears on a new map id or a reset, copies each changed tile into TILES, draws it into its Page
 * and uploads each touched page once. page, tileCount and surfaceY read the cache but report
 * nothing while the ready flag is false. prepareForOpen lowers that flag until the next apply, and
 * clearForWorldChange also drops all data and the map id.
 */
package org.miriro.mod.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.material.MapColor;

import org.miriro.mod.ShinobiSurfaceMapData;

/**
 * Client cache for server-supplied surface tiles. Tiles are copied and drawn
 * into dynamic textures in 256×256-pixel pages, one pixel per block.
 */
public final class ClientSurfaceMapData {
    public static final int PAGE_PIXELS = 256;
    /**
     * 256 / 16 = 16 chunks along each side of a page.
     */
    public static final int CHUNKS_PER_PAGE = PAGE_PIXELS / 16;

    /**
     * Pages keyed by packed page coordinates and tiles by packed chunk coordinates, both packed
     * with the same ChunkPos helper.
     */
    private static final Map<Long, Page> PAGES = new HashMap<>();
    private static final Map<Long, ShinobiSurfaceMapData.SurfaceTile> TILES = new HashMap<>();
    private static String mapId = "";
    private static boolean ready;

    private ClientSurfaceMapData() {
    }

    public static void apply(String incomingMapId, boolean reset, Map<Long, ShinobiSurfaceMapData.SurfaceTile> tiles) {
        if (!mapId.equals(incomingMapId)) {
            clear();
            // The id is set before any Page is built, since the Page constructor reads it for the
            // texture path.
            mapId = incomingMapId;
        } else if (reset) {
            clear();
        }
        ready = true;
        Set<Page> dirtyPages = new HashSet<>();
        tiles.forEach((key, incoming) -> {
            ShinobiSurfaceMapData.SurfaceTile previous = TILES.get(key);
            // A tile whose colours and heights both match the stored one is skipped, so resending
            // unchanged tiles redraws nothing.
            if (previous != null
                    && Arrays.equals(previous.colors(), incoming.colors())
                    && Arrays.equals(previous.heights(), incoming.heights())) {
                return;
            }
            // Stores clones, so later changes to the caller's arrays cannot alter the cache.
            ShinobiSurfaceMapData.SurfaceTile stored = new ShinobiSurfaceMapData.SurfaceTile(incoming.colors().clone(),
                    incoming.heights().clone());
            TILES.put(key, stored);
            ChunkPos chunk = new ChunkPos(key);
            // floorDiv keeps negative chunks on the right page: chunk -1 goes to page -1, chunk 17
            // to page 1.
            int pageX = Math.floorDiv(chunk.f_45578_, CHUNKS_PER_PAGE);
            int pageZ = Math.floorDiv(chunk.f_45579_, CHUNKS_PER_PAGE);
            Page page = PAGES.computeIfAbsent(ChunkPos.m_45589_(pageX, pageZ), ignored -> new Page(pageX, pageZ));
            page.writeTile(chunk.f_45578_, chunk.f_45579_, stored);
            dirtyPages.add(page);
        });
        // Uploads after all writes, so a page touched by several tiles is uploaded once.
        dirtyPages.forEach(Page::upload);
    }

    public static Page page(int pageX, int pageZ) {
        return ready ? PAGES.get(ChunkPos.m_45589_(pageX, pageZ)) : null;
    }

    public static int tileCount() {
        return ready ? TILES.size() : 0;
    }

    public static Integer surfaceY(int worldX, int worldZ) {
        if (!ready) return null;
        int chunkX = Math.floorDiv(worldX, 16);
        int chunkZ = Math.floorDiv(worldZ, 16);
        ShinobiSurfaceMapData.SurfaceTile tile = TILES.get(ChunkPos.m_45589_(chunkX, chunkZ));
        if (tile == null) return null;
        int localX = Math.floorMod(worldX, 16);
        int localZ = Math.floorMod(worldZ, 16);
        // Heights are stored row by row along z: world (-1, 5) is chunk (-1, 0), local (15, 5),
        // index 5·16+15 = 95.
        return tile.height(localZ * 16 + localX);
    }

    public static void prepareForOpen() {
        // Data is kept; it only becomes visible again on the next apply.
        ready = false;
    }

    public static void clearForWorldChange() {
        clear();
        mapId = "";
        ready = false;
    }

    private static void clear() {
        PAGES.values().forEach(Page::close);
        PAGES.clear();
        TILES.clear();
    }

    public static final class Page {
        private final NativeImage image = new NativeImage(PAGE_PIXELS, PAGE_PIXELS, true);
        private final DynamicTexture texture = new DynamicTexture(image);
        private final ResourceLocation location;

        private Page(int pageX, int pageZ) {
            texture.m_117960_(false, false);
            // Hex of the map id's hash, unsigned so the path never holds a minus sign.
            String safeId = Integer.toUnsignedString(mapId.hashCode(), 16);
            location = Minecraft.m_91087_().m_91097_()
                    .m_118490_("naruto_shinobi_nations/surface_map/" + safeId + "/" + pageX + "_" + pageZ, texture);
        }

        private void writeTile(int chunkX, int chunkZ, ShinobiSurfaceMapData.SurfaceTile tile) {
            // floorMod gives the tile's pixel offset in the page: chunk -1 starts at 15·16 = 240,
            // chunk 17 at 16.
            int startX = Math.floorMod(chunkX, CHUNKS_PER_PAGE) * 16;
            int startZ = Math.floorMod(chunkZ, CHUNKS_PER_PAGE) * 16;
            for (int z = 0; z < 16; z++) {
                for (int x = 0; x < 16; x++) {
                    // Masks the colour byte to 0–255 before passing it to MapColor to get the
                    // pixel colour.
                    int packed = tile.colors()[z * 16 + x] & 255;
                    image.m_84988_(startX + x, startZ + z, MapColor.m_284315_(packed));
                }
            }
        }

        private void upload() {
            texture.m_117985_();
        }

        private void close() {
            texture.close();
        }

        public ResourceLocation location() {
            return location;
        }
    }
}
