/*
 * Lets an operator wipe the Shinobi World while the server keeps running, and schedules the map
 * reinstall for the next start. A request file in the world root carries the reset across the
 * restart. Once that file exists, the code advances the reset epoch, clears NPC and
 * unique-character data, evacuates every online player and removes all non-player entities from
 * the Shinobi World. The template installer reads the request file at the next server start and
 * reinstalls the map.
 */
package org.miriro.mod;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.storage.LevelResource;

public final class ShinobiWorldResetManager {
    private ShinobiWorldResetManager() {
    }

    public static void requestReset(ServerPlayer requester) {
        // Permission level 2 is required; anyone below it gets the no-permission message and
        // nothing is written.
        if (!requester.m_20310_(2)) {
            requester.m_213846_(ModText.text("message.reset_shinobi_world.no_permission"));
            return;
        }
        MinecraftServer server = requester.m_20194_();
        if (server == null) return;
        ServerLevel shinobiWorld = server.m_129880_(ShinobiDimensions.SHINOBI_WORLD);
        if (shinobiWorld == null) {
            requester.m_213846_(ModText.text("message.shinobi_world_unavailable"));
            return;
        }

        Path worldRoot = server.m_129843_(LevelResource.f_78182_).toAbsolutePath().normalize();
        Path requestFile = worldRoot.resolve(ShinobiWorldTemplateInstaller.RESET_REQUEST_FILE).normalize();
        // The request file must resolve inside the world root; otherwise the request ends
        // silently.
        if (!requestFile.startsWith(worldRoot)) return;

        try {
            // Writing the file comes first, so that no world data is touched when the write fails.
            Files.writeString(requestFile, "Operator requested an atomic Shinobi World reset.\n");
            // Without the bundled template the request file is removed again, and the reset stops
            // before any state changes.
            if (!ShinobiWorldTemplateInstaller.templateAvailable()) {
                Files.deleteIfExists(requestFile);
                requester.m_213846_(ModText.text("message.reset_shinobi_world.failed"));
                return;
            }
        } catch (IOException exception) {
            MiriRoMod.LOGGER.error("Could not schedule the Shinobi World reset.", exception);
            requester.m_213846_(ModText.text("message.reset_shinobi_world.failed"));
            return;
        }

        ShinobiWorldSettingsData.get(shinobiWorld).beginShinobiWorldReset();
        NarutoNpcPopulationData.get(server).beginAdministrativeReset();
        NarutoWorldData.get(shinobiWorld).resetUniqueCharacters();

        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            ShinobiDimensions.evacuateForReset(player, server.m_129783_());
            player.m_213846_(ModText.text("message.reset_shinobi_world.scheduled"));
        }

        // Entities are copied into a list first, so the removal loop walks a fixed snapshot rather
        // than the world's live entity view.
        List<Entity> entities = new ArrayList<>();
        shinobiWorld.m_8583_().forEach(entities::add);
        for (Entity entity : entities) {
            if (!(entity instanceof ServerPlayer)) entity.m_146870_();
        }
        // NPC tracking is cleared only after the entities are gone, so nothing removed above stays
        // tracked.
        NarutoWorldData.get(shinobiWorld).resetNpcTracking();

        MiriRoMod.LOGGER.info(
                "Atomic Shinobi World reset scheduled by {}; server remains online.",
                requester.m_36316_().getName()
        );
    }
}
