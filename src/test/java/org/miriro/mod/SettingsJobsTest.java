/*
 * Drives the settings screen the way a player would. Each test opens village management with the
 * "]" key, clicks widget 0 to reach the settings screen, then clicks widgets by the fixed numbers
 * below. Results are read from client config values, the player's saved data, the Shinobi World
 * settings and chat. For the operator-only actions, a non-operator also sends the server packet
 * directly, bypassing the inactive button, to show that the server refuses it. Client config
 * values and toggled world settings are restored before each test ends.
 */
package org.miriro.mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import org.junit.jupiter.api.Test;
import org.miriro.mod.client.ClientEyeAppearanceData;

/** The settings screen (EyeAlignmentScreen, "<" in village management). */
class SettingsJobsTest extends GameTest {
    // widget numbers of EyeAlignmentScreen
    private static final int UP = 1, RIGHT = 4, PLUS = 7, WALL_CAMERA = 8, NATURAL_MOBS = 9, SHINOBI_WORLD = 10,
            RESET_WORLD = 11, RESET_NPCS = 12, OVERWORLD_VILLAGE = 14;

    /**
     * The "]" key opens village management, and widget 0 there is the "<" button that leads here.
     * The assertion stops the test early if that route changes.
     */
    private static ServerPlayer openSettings(String name, boolean op) {
        ServerPlayer player = game.login(name, op);
        game.run("key ]");
        assertTrue(game.run("click 0").contains("screen opened: EyeAlignmentScreen"));
        return player;
    }

    private static ServerLevel shinobiWorld() {
        return game.server().m_129880_(ShinobiDimensions.SHINOBI_WORLD);
    }

    @Test
    void eyeAlignmentIsSavedAndSentBack() {
        ServerPlayer player = openSettings("SetEye", true);
        // The current client config values are read first so that finally can put them back after
        // the test forces its own starting values.
        int x = ModClientConfig.EYE_OFFSET_X.get(), y = ModClientConfig.EYE_OFFSET_Y.get(), size = ModClientConfig.EYE_SIZE_STEPS.get();
        try {
            // X is set to 24, which the click below treats as the right-hand limit. Y and size
            // start at 0, so the expected results are 24, −1 and 1.
            ModClientConfig.EYE_OFFSET_X.set(24);
            ModClientConfig.EYE_OFFSET_Y.set(0);
            ModClientConfig.EYE_SIZE_STEPS.set(0);
            game.run("click " + UP);
            game.run("click " + RIGHT); // already at the edge: stays 24
            game.run("click " + PLUS);
            // The values are read from the player's persistent data compound, which shows the
            // clicks were saved on the server side.
            CompoundTag saved = player.getPersistentData().m_128469_("MiriRoEyeAppearance");
            assertEquals(List.of(24, -1, 1), List.of(saved.m_128451_("X"), saved.m_128451_("Y"), saved.m_128451_("Size")));
            // The client copy, looked up by the player's UUID, must show the new Y, which shows
            // the server sent the saved value back.
            assertEquals(-1, ClientEyeAppearanceData.get(player.m_20148_()).y());
            assertTrue(String.join("|", game.run("look")).contains("Offset X: 24, Y: -1"));
        } finally {
            ModClientConfig.EYE_OFFSET_X.set(x);
            ModClientConfig.EYE_OFFSET_Y.set(y);
            ModClientConfig.EYE_SIZE_STEPS.set(size);
        }
    }

    @Test
    void wallCameraToggles() {
        openSettings("SetWall", false);
        boolean before = ModClientConfig.WALL_CAMERA_ROTATION.get();
        game.run("click " + WALL_CAMERA);
        assertEquals(!before, ModClientConfig.WALL_CAMERA_ROTATION.get());
        // The label has to show the new state: ON if it was off before, OFF if it was on.
        assertTrue(String.join("|", game.run("look")).contains("Wall-walk camera: " + (before ? "OFF" : "ON")));
        game.run("click " + WALL_CAMERA);
        assertEquals(before, ModClientConfig.WALL_CAMERA_ROTATION.get());
    }

    @Test
    void shinobiWorldEnterAndLeaveRemembersThePlace() {
        ServerPlayer player = openSettings("SetTravel", false);
        // Sets a position with fractional x and z so that the return trip can be checked for the
        // exact coordinates.
        player.m_6021_(12.5, 70, -3.5);
        assertTrue(game.run("click " + SHINOBI_WORLD).contains("[SetTravel] chat: You entered the Shinobi World."));
        // The player is read again from the harness rather than from the local variable, because
        // the dimension change is checked on the current player object.
        assertEquals(ShinobiDimensions.SHINOBI_WORLD, game.player().m_9236_().m_46472_());
        // The settings screen is opened again before the return trip.
        game.run("key ]");
        game.run("click 0");
        assertTrue(game.run("click " + SHINOBI_WORLD).contains("[SetTravel] chat: You returned to the Overworld."));
        ServerPlayer back = game.player();
        // Only x and z are compared. The height after returning is not checked.
        assertEquals(List.of(12.5, -3.5), List.of(back.m_20185_(), back.m_20189_()));
        assertFalse(ShinobiDimensions.isShinobiWorld(back.m_9236_()));
    }

    @Test
    void vanillaMobsInTheShinobiWorldFollowTheOperatorToggle() {
        ShinobiWorldSettingsData data = ShinobiWorldSettingsData.get(shinobiWorld());
        boolean before = data.naturalNormalMobSpawns();
        openSettings("SetMobsGuest", false);
        game.run("click " + NATURAL_MOBS); // inactive for a non-operator
        // The packet is sent directly because the button does nothing for a non-operator. The
        // setting must still be unchanged after one tick.
        ModNetworking.CHANNEL.sendToServer(new ServerboundToggleHostileNinjaSpawnsPacket());
        game.run("tick");
        assertEquals(before, data.naturalNormalMobSpawns());
        openSettings("SetMobsOp", true);
        game.run("click " + NATURAL_MOBS);
        assertEquals(!before, data.naturalNormalMobSpawns());
        var zombie = EntityType.f_20501_.m_20615_(shinobiWorld());
        // Adding a zombie to the Shinobi World succeeds exactly when the toggle has just turned
        // natural spawns on, so the add result must equal the new value.
        assertEquals(!before, shinobiWorld().m_7967_(zombie));
        zombie.m_146870_();
        // The second click puts the shared world setting back to its starting value.
        game.run("click " + NATURAL_MOBS);
        assertEquals(before, data.naturalNormalMobSpawns());
    }

    @Test
    void shinobiSpawnTogglesAreOperatorOnly() {
        ShinobiWorldSettingsData data = ShinobiWorldSettingsData.get(shinobiWorld());
        boolean before = data.overworldShinobiSpawns();
        openSettings("SetSpawnGuest", false);
        ModNetworking.CHANNEL.sendToServer(new ServerboundOverworldSpawnSettingsPacket(ServerboundOverworldSpawnSettingsPacket.Action.TOGGLE_OVERWORLD_VILLAGE));
        // The refusal arrives as chat during the tick that handles the packet.
        assertTrue(game.run("tick").contains("[SetSpawnGuest] chat: You need operator permission to change spawn settings."));
        assertEquals(before, data.overworldShinobiSpawns());
        openSettings("SetSpawnOp", true);
        List<String> out = game.run("click " + OVERWORLD_VILLAGE);
        // The message text depends on the starting state: "disabled." if spawns were on,
        // "enabled." if they were off.
        assertTrue(out.contains("[SetSpawnOp] chat: Shinobi spawns in the Overworld " + (before ? "disabled." : "enabled.")), out.toString());
        assertEquals(!before, data.overworldShinobiSpawns());
        // One tick passes before the screen is read, so the label shows the new state.
        game.run("tick");
        assertTrue(String.join("|", game.run("look")).contains("Overworld village shinobi: " + (before ? "OFF" : "ON")));
        game.run("click " + OVERWORLD_VILLAGE);
        assertEquals(before, data.overworldShinobiSpawns());
    }

    @Test
    void resetNpcsDiscardsLoadedNpcsForOperatorsOnly() {
        ServerPlayer guest = openSettings("SetNpcGuest", false);
        ModNetworking.CHANNEL.sendToServer(new ServerboundResetNarutoNpcsPacket());
        assertTrue(game.run("tick").contains("[SetNpcGuest] chat: You need operator permission to reset NPCs."));
        // A rogue NPC is placed 2 blocks from the guest and added. This gives the reset at least
        // one loaded NPC to discard.
        NarutoNpcEntity npc = ModEntities.NARUTO_NPC.get().m_20615_(guest.m_9236_());
        npc.setVariant(NarutoNpcVariant.ROGUE_NINJA);
        npc.m_6027_(guest.m_20185_() + 2, guest.m_20186_(), guest.m_20189_());
        assertTrue(guest.m_9236_().m_7967_(npc));
        // The generation counter is read before the reset. The reset must raise it.
        long generation = NarutoNpcPopulationData.get(game.server()).resetGeneration();
        openSettings("SetNpcOp", true);
        game.run("click " + RESET_NPCS);
        // Widget 0 of the confirmation step carries out the reset.
        List<String> out = game.run("click 0");
        // The pattern requires a count of at least 1 without a leading zero. For example, "Reset 3
        // loaded NPCs." matches, while "Reset 0 loaded NPCs." does not.
        assertTrue(out.stream().anyMatch(line -> line.matches("\\[SetNpcOp\\] chat: Reset [1-9]\\d* loaded NPCs\\.")), out.toString());
        // The NPC added above must no longer be alive.
        assertFalse(npc.m_6084_());
        assertTrue(NarutoNpcPopulationData.get(game.server()).resetGeneration() > generation);
    }

    @Test
    void shinobiWorldResetAndTemplateInstallWithoutTheArchive() throws Exception {
        openSettings("SetResetGuest", false);
        ModNetworking.CHANNEL.sendToServer(new ServerboundResetShinobiWorldPacket());
        assertTrue(game.run("tick").contains("[SetResetGuest] chat: You need operator permission to reset the Shinobi World."));
        openSettings("SetResetOp", true);
        game.run("click " + RESET_WORLD);
        assertTrue(String.join("|", game.run("look")).contains("Reset Shinobi World"));
        // The first click on widget 0 goes through the confirmation. The output of the second
        // click is what holds the result message.
        game.run("click 0");
        List<String> out = game.run("click 0");
        // the map archive is not shipped: the request is withdrawn and nobody is evacuated
        assertTrue(out.contains("[SetResetOp] chat: The Shinobi World reset could not be scheduled."), out.toString());
        // Resolves the server's folder for that level resource. The request file is looked for and
        // placed under it.
        Path root = game.server().m_129843_(LevelResource.f_78182_);
        Path request = root.resolve(ShinobiWorldTemplateInstaller.RESET_REQUEST_FILE);
        // A request that could not be scheduled must not leave its file behind.
        assertFalse(Files.exists(request));
        // a request left from before is consumed at the next start; without the archive no map is installed
        Files.createDirectories(root);
        // The file's contents are not checked. Only whether the file exists matters for the start
        // event below.
        Files.writeString(request, "test");
        MinecraftForge.EVENT_BUS.post(new ServerAboutToStartEvent(game.server()));
        assertFalse(Files.exists(request));
        // Without the archive, the start event must remove the request but must not create the
        // Shinobi World region folder.
        assertFalse(Files.exists(root.resolve("dimensions/naruto_shinobi_nations/shinobi_world/region")));
    }
}
