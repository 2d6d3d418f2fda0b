/*
 * Installs the bundled Shinobi World terrain from a zip archive into the save's dimension folder
 * during server startup. A version marker file records a finished install, and its absence
 * triggers an install. A reset request file left in the world root deletes the markers first,
 * which forces a reinstall. Regions are extracted into a staging folder and checked against an
 * exact file count. Only then is the old terrain removed and the staged folder moved into place,
 * with the marker written last.
 */
package org.miriro.mod;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Copies bundled chunk regions into the Shinobi World before the server starts.
 * A successful installation is marker-gated; the regions are extracted into a
 * staging folder first and only moved into place once the archive is complete.
 */
@Mod.EventBusSubscriber(modid = "naruto_shinobi_nations", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ShinobiWorldTemplateInstaller {
    private static final String TEMPLATE_RESOURCE = "/naruto_shinobi_nations/shinobi_world_template.zip";
    /**
     * Only this marker counts as a finished install. A save carrying only an older marker from the
     * list below is reinstalled and then has those older markers deleted.
     */
    private static final String MARKER_FILE = ".naruto_shinobi_nations_shinobi_map_v11";
    private static final List<String> PREVIOUS_BUNDLED_MARKERS = List.of(
            ".naruto_shinobi_nations_shinobi_map_v10",
            ".naruto_shinobi_nations_shinobi_map_v9",
            ".naruto_shinobi_nations_shinobi_map_v8",
            ".naruto_shinobi_nations_shinobi_map_v7",
            ".naruto_shinobi_nations_shinobi_map_v6",
            ".naruto_shinobi_nations_shinobi_map_v5",
            ".naruto_shinobi_nations_shinobi_map_v4",
            ".naruto_shinobi_nations_shinobi_map_v3",
            ".naruto_shinobi_nations_shinobi_map_v2",
            ".naruto_shinobi_nations_shinobi_map_v1"
    );
    /**
     * Sits inside the dimension folder, so the later move stays within one directory tree.
     */
    private static final String STAGING_FOLDER = ".shinobi-template-staging";
    /**
     * Package-visible because the reset manager writes this file in the world root and this class
     * consumes it.
     */
    static final String RESET_REQUEST_FILE = ".naruto_shinobi_nations_reset_shinobi_world";
    /**
     * An extraction yielding any other count of region entries aborts the install before the
     * existing terrain is touched.
     */
    private static final int EXPECTED_REGION_FILES = 48;

    private ShinobiWorldTemplateInstaller() {
    }

    /**
     * Opens the archive only to test that it exists, then closes it straight away.
     */
    static boolean templateAvailable() {
        try (var resource = ShinobiWorldTemplateInstaller.class.getResourceAsStream(TEMPLATE_RESOURCE)) {
            return resource != null;
        } catch (IOException ignored) {
            return false;
        }
    }

    @SubscribeEvent
    public static void onServerAboutToStart(ServerAboutToStartEvent event) {
        Path worldRoot = event.getServer().m_129843_(LevelResource.f_78182_).toAbsolutePath().normalize();
        Path dimensionRoot = worldRoot
                .resolve("dimensions")
                .resolve("naruto_shinobi_nations")
                .resolve("shinobi_world")
                .normalize();
        // If the dimension folder resolves outside the world root, installation is skipped with an
        // error.
        if (!dimensionRoot.startsWith(worldRoot)) {
            MiriRoMod.LOGGER.error("Refusing to install the Shinobi World map outside the active save folder.");
            return;
        }

        try {
            Path resetRequest = worldRoot.resolve(RESET_REQUEST_FILE).normalize();
            // A pending reset removes every marker so the install below always runs. The request
            // is deleted first. If the install then fails, the missing marker still causes a retry
            // at the next start.
            if (Files.isRegularFile(resetRequest)) {
                Files.deleteIfExists(dimensionRoot.resolve(MARKER_FILE));
                for (String previousMarker : PREVIOUS_BUNDLED_MARKERS) {
                    Files.deleteIfExists(dimensionRoot.resolve(previousMarker));
                }
                Files.deleteIfExists(resetRequest);
                MiriRoMod.LOGGER.info("Preparing an atomic operator-requested Shinobi World reset.");
            }
            installIfNeeded(dimensionRoot);
        } catch (IOException exception) {
            MiriRoMod.LOGGER.error("Could not install the Shinobi World map template.", exception);
        }
    }

    private static void installIfNeeded(Path dimensionRoot) throws IOException {
        Path marker = dimensionRoot.resolve(MARKER_FILE);
        // An existing marker means the map is already installed, so startup leaves the terrain
        // alone.
        if (Files.isRegularFile(marker)) {
            return;
        }

        Path regionFolder = dimensionRoot.resolve("region");
        Path entitiesFolder = dimensionRoot.resolve("entities");
        Path poiFolder = dimensionRoot.resolve("poi");

        try (var resource = ShinobiWorldTemplateInstaller.class.getResourceAsStream(TEMPLATE_RESOURCE)) {
            if (resource == null) {
                MiriRoMod.LOGGER.warn("Shinobi World template archive is not bundled; normal terrain will be used.");
                return;
            }

            Path stagingRoot = dimensionRoot.resolve(STAGING_FOLDER);
            // Clears leftovers from an interrupted earlier staging run.
            deleteTree(stagingRoot);
            Path stagingRegion = stagingRoot.resolve("region");
            Files.createDirectories(stagingRegion);

            int installedFiles = extractRegions(resource, stagingRegion);
            if (installedFiles != EXPECTED_REGION_FILES) {
                deleteTree(stagingRoot);
                throw new IOException("Shinobi World template is incomplete: expected "
                        + EXPECTED_REGION_FILES + " region files, found " + installedFiles + ".");
            }

            Files.createDirectories(dimensionRoot);
            // The old region, entity and POI folders are removed together, so no entity or POI
            // data from the previous terrain stays beside the new regions.
            if (Files.exists(regionFolder)) deleteTree(regionFolder);
            deleteTree(entitiesFolder);
            deleteTree(poiFolder);
            // The move is tried atomically first. If the filesystem rejects that, a plain move is
            // used instead.
            try {
                Files.move(stagingRegion, regionFolder, StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException ignored) {
                Files.move(stagingRegion, regionFolder);
            }
            // The marker is written only after the move. A crash before this point leaves no
            // marker, and the whole install reruns on the next start.
            Files.writeString(marker, "Installed " + installedFiles + " map region files.\n");
            for (String previousMarker : PREVIOUS_BUNDLED_MARKERS) {
                Files.deleteIfExists(dimensionRoot.resolve(previousMarker));
            }
            deleteTree(stagingRoot);
            MiriRoMod.LOGGER.info("Installed {} Shinobi World map region files.", installedFiles);
        }
    }

    /**
     * Copies only .mca files that sit directly under `region/` into the staging folder, and
     * returns the number copied. Backslashes are turned into forward slashes first. Example:
     * `region\r.0.0.mca` becomes `r.0.0.mca` and is copied. `region/sub/r.1.0.mca` and
     * `data/r.mca` are skipped.
     */
    private static int extractRegions(InputStream resource, Path stagingRegion) throws IOException {
        int installedFiles = 0;
        try (ZipInputStream zip = new ZipInputStream(new BufferedInputStream(resource))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                String name = entry.getName().replace('\\', '/');
                if (entry.isDirectory() || !name.startsWith("region/") || !name.endsWith(".mca")) {
                    zip.closeEntry();
                    continue;
                }

                String fileName = name.substring("region/".length());
                if (fileName.contains("/") || fileName.contains("\\")) {
                    zip.closeEntry();
                    continue;
                }

                Path destination = stagingRegion.resolve(fileName).normalize();
                // After normalisation the file must sit directly in the staging folder; otherwise
                // extraction fails with an exception.
                if (!destination.getParent().equals(stagingRegion)) {
                    throw new IOException("Unsafe path in Shinobi World template: " + name);
                }
                // Reads the current entry through to its end. The count grows once per copied
                // entry, so a repeated name is counted twice even though it overwrites the same
                // file.
                Files.copy(zip, destination, StandardCopyOption.REPLACE_EXISTING);
                installedFiles++;
                zip.closeEntry();
            }
        }
        return installedFiles;
    }

    /**
     * Does nothing when the path is missing. Reversing the natural path order visits children
     * before their parents, so each directory is empty by the time it is deleted.
     */
    private static void deleteTree(Path root) throws IOException {
        if (!Files.exists(root)) return;
        try (Stream<Path> paths = Files.walk(root)) {
            for (Path path : paths.sorted(Comparator.reverseOrder()).toList()) {
                Files.deleteIfExists(path);
            }
        }
    }
}
