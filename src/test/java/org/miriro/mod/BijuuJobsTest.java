/*
 * Drives the tailed-beast features through the game harness: each test logs in a player, issues
 * commands and simulated input through run, and checks the returned output text against the saved
 * player and world data. The world registry of beasts and its unlimited flag are shared by every
 * test and reached through world(). So several tests save the flag and put it back, and remove the
 * entries they create, leaving the state as they found it. npcAhead supplies an NPC target placed
 * by spawn egg. beasts gathers beast entities near a player, for callers to filter by owner or
 * lineage.
 */
package org.miriro.mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;
import software.bernie.geckolib.core.animation.RawAnimation;

/** Sealing, forms, upkeep, the locator chart and its mission, the unlimited toggle. */
class BijuuJobsTest extends GameTest {

    /**
     * Uses an ANBU spawn egg on the block at the player's floored x, height 63 and z = dz. dz is
     * an absolute z coordinate, not an offset from the player.
     */
    private static NarutoNpcEntity npcAhead(int dz) {
        ServerPlayer player = game.player();
        int x = (int) Math.floor(player.m_20185_());
        run("give anbu_spawn_egg", "useon " + x + " 63 " + dz);
        // Searches a box from one block before to two blocks past the target in x and z, and from
        // height 63 to 66. Example: player x 6600.7 floors to 6600, so x runs 6599 to 6602.
        List<NarutoNpcEntity> found = player.m_284548_().m_6443_(NarutoNpcEntity.class,
                new AABB(x - 1, 63, dz - 1, x + 2, 66, dz + 2), npc -> true);
        // Takes the last NPC in the result list. If the box holds none, found is empty and get(-1)
        // throws IndexOutOfBoundsException.
        NarutoNpcEntity npc = found.get(found.size() - 1);
        npc.m_21557_(true);
        return npc;
    }

    /**
     * Looks the registry up again on every call instead of caching it, so each test sees the world
     * state the tests before it left.
     */
    private static BijuuWorldData world() {
        return BijuuWorldData.get(game.server().m_129783_());
    }

    /** Frees a type in the world registry so the test can seal it whatever ran before. */
    private static void freeType(BijuuType type) {
        // Removes every entry of the type by its lineage, not only the first. A type sealed more
        // than once under unlimited mode is therefore freed fully.
        world().entries().stream().filter(e -> e.type() == type).forEach(e -> world().remove(e.lineage()));
    }

    /**
     * Returns beasts of any owner, wild ones included, within 60 around the player's box; each
     * test filters the list itself.
     */
    private static List<BijuuEntity> beasts(ServerPlayer player) {
        return player.m_284548_().m_6443_(BijuuEntity.class, player.m_20191_().m_82400_(60.0), b -> true);
    }

    /**
     * After the first sealing the token asks 1.2 times as much: 4500 Medical Jutsu becomes 5400
     * and 1200 Fuinjutsu becomes 1440.
     */
    @Test
    void defeatTokenSealsIntoSelfOrAHitTargetOnceUnlessUnlimited() {
        // Saved for the end, since the test switches the flag off to see the "already exists"
        // refusal and later on.
        boolean unlimited = world().unlimited();
        world().setUnlimited(false);
        // Chomei must be free, or the first use would already be refused because one exists.
        freeType(BijuuType.CHOMEI);
        ServerPlayer player = fresh("Seal66", 6600);
        run("give chomei_defeat_token");
        // The starting skills fall short. They are then raised just above the thresholds, 5000
        // over 4500 and 1300 over 1200.
        assertTrue(run("use").contains("chat: Sealing requires 4500 Medical Jutsu and 1200 Fuinjutsu."));
        run(NSN + "admin skill medical_jutsu 5000", NSN + "admin skill fuinjutsu 1300");
        assertTrue(run("use").contains("chat: Chomei has been sealed into Seal66."));
        assertTrue(PlayerBijuuData.has(player, BijuuType.CHOMEI));
        // A successful seal uses up the token, hands over Chomei's transformation item and records
        // the player as the holder.
        assertTrue(player.m_21205_().m_41619_());
        assertTrue(player.m_150109_().m_36063_(new ItemStack(ModItems.bijuuTransformation(BijuuType.CHOMEI))));
        assertEquals(BijuuWorldData.HolderKind.PLAYER, world().first(BijuuType.CHOMEI).orElseThrow().kind());

        // another Chomei is refused while one exists; with unlimited on, a hit seals it into the target
        NarutoNpcEntity npc = npcAhead(3);
        float health = npc.m_21223_();
        run("give chomei_defeat_token");
        // Attacking with the token aims the sealing at the hit NPC, which is why the raised
        // 5400/1440 cost shows here.
        assertTrue(run("attack " + npc.m_19879_()).contains("Sealing requires 5400 Medical Jutsu and 1440 Fuinjutsu."));
        run(NSN + "admin skill medical_jutsu 6000", NSN + "admin skill fuinjutsu 1500");
        // The skills now meet the raised cost, yet with the flag off a second Chomei is refused.
        assertTrue(run("attack " + npc.m_19879_()).contains("Chomei already exists"));
        world().setUnlimited(true);
        assertTrue(run("attack " + npc.m_19879_()).contains("Chomei has been sealed into ANBU."));
        assertTrue(BijuuHostData.has(npc, BijuuType.CHOMEI));
        // Sealing by a hit leaves the target's health exactly as it was before the attack.
        assertEquals(health, npc.m_21223_());
        run("give chomei_defeat_token");
        // The player already holds Chomei, so using the token on self is refused even with
        // unlimited on.
        assertTrue(run("use").contains("Chomei is already sealed."));
        world().setUnlimited(unlimited);
    }

    @Test
    void slotActionTransformsBombsAndFullFormMelee() {
        ServerPlayer player = fresh("Form67", 6700);
        run(NSN + "admin bijuu seal gyuki", "give gyuki_transformation_seal");
        // Using the seal item binds the transformation to jutsu slot 1, and each right click below
        // casts it.
        assertTrue(run("use").contains("actionbar: Gyuki Transformation Seal assigned to slot 1."));
        run("give ryo");
        // Each right click raises the stage by one. At stage 2 without control the spawned form is
        // berserk and refuses shift-right-click.
        assertTrue(run("mouse right").contains("chat: Tailed beast stage 1 active."));
        assertTrue(run("mouse right").contains("chat: Tailed beast stage 2 active."));
        assertTrue(beasts(player).stream().anyMatch(b -> b.isOwnedBy(player) && b.isBerserk()), "uncontrolled form goes berserk");
        assertTrue(run("key shift hold", "mouse right", "key shift").contains("out of control"));

        // The admin command jumps straight to stage 4, the full form, whose left click must hurt
        // the NPC placed at z 14.
        run(NSN + "admin bijuu gyuki 4", NSN + "admin skill ninjutsu 100");
        assertEquals(4, PlayerBijuuData.activeStage(player));
        NarutoNpcEntity npc = npcAhead(14);
        float health = npc.m_21223_();
        player.m_146926_(25.0F);
        run("mouse left");
        assertTrue(npc.m_21223_() < health, "full-form melee reaches the target");

        // an empty slot at stage >= 3 charges a tailed beast bomb
        run("key next_jutsu_slot");
        // Drains all chakra to test the refusal, then gives back 600, enough for one bomb.
        PlayerSkillData.consumeChakra(player, PlayerSkillData.getChakra(player));
        assertTrue(run("mouse right").contains("Not enough chakra"));
        PlayerSkillData.restoreChakra(player, 600);
        // Moves the NPC to x 6700.5, z 140.5, where the bomb must kill it.
        npc.m_6021_(6700.5, 64.0, 140.5);
        player.m_146926_(3.0F);
        run("mouse right");
        // Only charging bombs are counted. Exactly one must exist, and another right click is
        // refused while it charges.
        List<BijuuBombEntity> bombs = player.m_284548_().m_6443_(BijuuBombEntity.class, player.m_20191_().m_82400_(20.0), b -> b.isCharging());
        assertEquals(1, bombs.size());
        assertTrue(run("mouse right").contains("already charging"));
        // After 120 ticks the blast has killed the NPC but not the player who fired it.
        run("tick 120");
        assertFalse(npc.m_6084_(), "the bomb's blast and shockwave");
        assertTrue(player.m_6084_());
        // The bomb's position is read before more ticks pass. Sixty ticks later the block three
        // below it must be empty.
        BlockPos impact = bombs.get(0).m_20183_();
        run("tick 60");
        assertTrue(player.m_284548_().m_8055_(impact.m_6625_(3)).m_60795_(), "the crater is dug below " + impact);
    }

    @Test
    void berserkFormEndsAfter2400TicksAndFullFormShrugsOffDamage() {
        ServerPlayer player = fresh("Upkeep68", 6800);
        // Seals Son Goku, assigns the seal, right-clicks twice to reach stage 2, then waits 2
        // ticks so the client receives the beast.
        run(NSN + "admin bijuu seal son_goku", "give son_goku_transformation_seal", "use", "give ryo", "mouse right", "mouse right", "tick 2");
        assertEquals(2, PlayerBijuuData.activeStage(player));
        // the client's copy of the berserk beast plays the transformation the server started, once it is rendered
        Minecraft client = Minecraft.m_91087_();
        BijuuEntity shown = client.f_91073_.m_6443_(BijuuEntity.class, player.m_20191_().m_82400_(60.0), b -> b.isOwnedBy(player)).get(0);
        client.m_91290_().m_114384_(shown, 0.0D, 0.0D, 0.0D, 0.0F, 1.0F, new PoseStack(), MultiBufferSource.NONE, 0xF000F0);
        assertEquals(RawAnimation.begin().thenPlay("transform"), shown.getAnimatableInstanceCache()
                .getManagerForId(shown.m_19879_()).getAnimationControllers().get("action").getCurrentRawAnimation());
        // 2400 ticks is the berserk limit. Afterwards the stage is 0, and two more ticks let the
        // owned beast disappear.
        String out = run("tick 2400");
        assertTrue(out.contains("You regained control from the tailed beast."), out);
        assertEquals(0, PlayerBijuuData.activeStage(player));
        run("tick 2");
        assertTrue(beasts(player).stream().noneMatch(b -> b.isOwnedBy(player)));

        // At stage 4, 10 damage becomes 0.5, a twentieth, within 0.01.
        run(NSN + "admin bijuu son_goku 4");
        float health = player.m_21223_();
        player.m_6469_(player.m_284548_().m_269111_().m_269425_(), 10.0F);
        assertEquals(health - 0.5F, player.m_21223_(), 0.01F);
    }

    @Test
    void bondTalksComeAtTheirTimeOfDayAndAFinishedBondUnlocksStageFour() {
        ServerPlayer player = fresh("Bond68", 6850);
        // bond days are 10 minus the sealing order: the ninth beast sealed bonds in one day
        for (String type : List.of("shukaku", "matatabi", "isobu", "son_goku", "kokuo", "saiken", "chomei", "gyuki", "kurama")) run(NSN + "admin bijuu seal " + type);
        // Advances to the next multiple of 24000, the start of a day. Example: day time 30500
        // gives 24000 - 6500 = 17500 ticks, and floorMod keeps the amount positive.
        run("tick " + (24000 - Math.floorMod(player.m_9236_().m_46468_(), 24000L)));
        String dawn = run("tick 3200");
        // Kurama's bond completes in the first 3200 ticks of the new day, and the talk itself
        // follows within the next 20.
        assertTrue(dawn.contains("chat: Your bond with Kurama is complete: stage 4 is unlocked."), dawn);
        assertFalse(dawn.contains("Tailed Beast Bond"), "no talk before 3200");
        // Kurama, sealed ninth, needs one bond day and reaches stage 4. Gyuki, sealed eighth,
        // needs 10 - 8 = 2 days and stays at 3 after one.
        assertEquals(4, PlayerBijuuData.unlockedStage(player, BijuuType.KURAMA));
        assertEquals(3, PlayerBijuuData.unlockedStage(player, BijuuType.GYUKI));
        assertTrue(run("tick 20").contains("chat: ------ Tailed Beast Bond ------"));
        // Unseals every type and removes its lineage from the world registry, so later tests can
        // seal these beasts again. The lineage is read before the unseal.
        for (BijuuType type : PlayerBijuuData.sealedTypes(player)) {
            java.util.UUID lineage = PlayerBijuuData.lineage(player, type);
            PlayerBijuuData.unseal(player, type);
            world().remove(lineage);
        }
    }

    @Test
    void locatorChartNeedsShinobiWorldAndNinjutsuThenAwakensAPlannedBijuu() {
        ServerPlayer player = fresh("Chart69", 6900);
        run("give bijuu_locator_chart");
        // Outside the Shinobi World the chart refuses. toggle moves the player there, where use
        // fails until ninjutsu reaches 900.
        assertTrue(run("use").contains("only works in the Shinobi World"));
        ShinobiDimensions.toggle(player);
        game.switchTo("Chart69");
        assertTrue(run("use").contains("use: FAIL"));
        run(NSN + "admin skill ninjutsu 900");
        assertTrue(run("use").contains("use: SUCCESS"));

        // a chart planned at a spot next to the player (as bindOnce plans one when no Bijuu is known)
        boolean unlimited = world().unlimited();
        // Unlimited is switched on so the Saiken can awaken even if another Saiken is registered.
        world().setUnlimited(true);
        ItemStack chart = new ItemStack(ModItems.BIJUU_LOCATOR_CHART.get());
        CompoundTag tag = chart.m_41784_();
        java.util.UUID lineage = java.util.UUID.randomUUID();
        // Writes the chart's keys by hand: a fixed lineage and type, a target 3 blocks along x
        // from the player, a countdown of -1 and the planned flag.
        tag.m_128362_("BijuuLineage", lineage);
        tag.m_128359_("BijuuType", "saiken");
        tag.m_128405_("TargetX", (int) player.m_20185_() + 3);
        tag.m_128405_("TargetZ", (int) player.m_20189_());
        tag.m_128405_("AwakeningCountdown", -1);
        tag.m_128379_("PlannedSpawn", true);
        player.m_150109_().m_36054_(chart);
        // The first tick with the chart in the inventory sends a chat message, and 201 more ticks
        // give the beast time to awaken.
        assertTrue(run("tick 1").contains("chat:"));
        run("tick 201");
        BijuuEntity beast = beasts(player).stream().filter(b -> b.lineageId().equals(lineage)).findFirst().orElseThrow();
        assertEquals(BijuuType.SAIKEN, beast.bijuuType());
        assertFalse(beast.isBerserk());
        // The awakened beast carries the chart's lineage, is not berserk and is registered as
        // WILD. It is then discarded and its entry removed.
        assertEquals(BijuuWorldData.HolderKind.WILD, world().entry(lineage).orElseThrow().kind());
        beast.m_146870_();
        world().remove(lineage);
        world().setUnlimited(unlimited);
        ShinobiDimensions.toggle(player);
    }

    @Test
    void kageGetsAChartFromAMessengerAfterTheDialogue() {
        ServerPlayer player = fresh("Kage70", 7000);
        // Leaf membership and 950000 mission points give the rank this mission needs. The points
        // are taken back at the end.
        run(NSN + "village set Kage70 leaf", NSN + "mp add Kage70 950000");
        ShinobiDimensions.toggle(player);
        game.switchTo("Kage70");
        // a Leaf Half-Kage shinobi nearby brings the report
        BlockPos feet = player.m_20183_();
        // The egg is used on the block under the spot two blocks along z from the player's feet,
        // so the messenger spawns beside him.
        run("give danzo_shimura_spawn_egg", "useon " + feet.m_123341_() + " " + (feet.m_123342_() - 1) + " " + (feet.m_123343_() + 2));
        String call = run(NSN + "admin bijuu_locator_mission", "tick 20");
        assertTrue(call.contains("Danzo Shimura is on the way with a report for you."), call);
        // The messenger gets 420 ticks to arrive and finish the dialogue before the chart must be
        // in one of the 36 inventory slots.
        String out = run("tick 20", "tick 400");
        assertTrue(out.contains("chat: You received a tailed beast locator chart."), out);
        assertTrue(java.util.stream.IntStream.range(0, 36).anyMatch(i -> player.m_150109_().m_8020_(i).m_150930_(ModItems.BIJUU_LOCATOR_CHART.get())));
        PlayerNinjaProgressData.addMissionPoints(player, -950000);
        ShinobiDimensions.toggle(player);
    }

    @Test
    void halfKageIsCalledToTheDefaultKageOnceTheWorldHasPlacedHer() {
        ServerPlayer player = fresh("Half70", 7100);
        run(NSN + "village set Half70 leaf", NSN + "mp add Half70 3500");
        ShinobiDimensions.toggle(player);
        game.switchTo("Half70");
        run(NSN + "admin bijuu_locator_mission");
        // the spawn manager places missing unique characters, Tsunade among them, five every 200 ticks
        String call = "";
        // Ticks in steps of 200, at most 60 times (12000 ticks), until the call names Tsunade.
        for (int i = 0; i < 60 && !call.contains("Tsunade is calling for you at"); i++) call = run("tick 200");
        assertTrue(call.contains("Tsunade is calling for you at"), call);
        NarutoWorldData npcs = NarutoWorldData.get(player.m_284548_());
        // Tsunade is found through the UUID stored in the world's NPC data, and the player is
        // placed two blocks from her along z.
        NarutoNpcEntity tsunade = (NarutoNpcEntity) player.m_284548_().m_8791_(npcs.uuid(NarutoNpcVariant.TSUNADE));
        player.m_6021_(tsunade.m_20185_(), tsunade.m_20186_(), tsunade.m_20189_() + 2.0);
        assertTrue(run("interact " + tsunade.m_19879_()).contains("chat: <Tsunade> You came. Good. I have a task only someone of your rank can carry out."));
        assertTrue(run("tick 400").contains("chat: You received a tailed beast locator chart."));
        assertTrue(java.util.stream.IntStream.range(0, 36).anyMatch(i -> player.m_150109_().m_8020_(i).m_150930_(ModItems.BIJUU_LOCATOR_CHART.get())));
        // After the chart is handed over, the mission's Active flag in the player data is cleared.
        assertFalse(player.getPersistentData().m_128469_("MiriRoBijuuLocatorMission").m_128471_("Active"));
        ShinobiDimensions.toggle(player);
    }

    @Test
    void operatorTogglesUnlimitedFromTheSettingsScreen() {
        boolean unlimited = world().unlimited();
        // Starts with the flag off so the first click must turn it on.
        world().setUnlimited(false);
        game.login("Unl71", true);
        run("key eye_alignment", "click 0");
        assertTrue(run("click 13").contains("chat: Unlimited tailed beast mode enabled."));
        assertTrue(world().unlimited());
        assertTrue(run("tick 1", "look").contains("[Unlimited tailed beast: ON]"));
        run("close");
        // A second player logged in with false makes the same clicks: no chat appears and the flag
        // stays on.
        game.login("Unl71b", false);
        run("key eye_alignment", "click 0");
        assertFalse(run("click 13").contains("chat:"));
        assertTrue(world().unlimited());
        world().setUnlimited(unlimited);
        run("close");
    }
}
