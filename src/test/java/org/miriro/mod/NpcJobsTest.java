/*
 * Exercises the NPC job systems through the same commands a player would use: taking and turning
 * in missions, recruiting followers, giving squad orders, the Kage's automatic missions and the
 * tracker compass sold by the broker. The spawn helper places NPCs from their eggs and records
 * them in a per-test list; cleanUp then removes them, cancels any mission and returns the player
 * from the shinobi world, so every test starts from the same state. Players are made by ninja with
 * a village and mission points, and those points set the rank that decides which offers and
 * commands an NPC shows. Mission progress is read from the MiriRoMission compound in the player's
 * persistent data.
 */
package org.miriro.mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Missions from NPCs, followers, the squad screen and orders, the tracker compass, Kage missions. */
class NpcJobsTest extends GameTest {
    /**
     * Filled by spawn and emptied by cleanUp; JUnit's default lifecycle builds a new test instance
     * for each test, so the list never carries NPCs from one test into another.
     */
    private final List<NarutoNpcEntity> spawned = new ArrayList<>();

    /** Leaves nothing behind for other tests: the NPCs go, a mission is cancelled, the player is back home. */
    @AfterEach
    void cleanUp() {
        spawned.forEach(NarutoNpcEntity::m_146870_);
        // Cancelling happens only when a mission is active, so a test that finished or never took
        // a mission does not trigger the cancel path.
        if (PlayerMissionData.hasActive(game.player())) PlayerMissionData.cancel(game.player());
        // Toggling is also conditional: a second toggle from the home world would send the player
        // into the shinobi world instead.
        if (ShinobiDimensions.isShinobiWorld(game.player().m_284548_())) ShinobiDimensions.toggle(game.player());
    }

    /** A fresh operator of the village with the given mission points. */
    private static ServerPlayer ninja(String name, String village, int missionPoints) {
        ServerPlayer player = game.login(name, true);
        run(NSN + "village set " + name + " " + village);
        // A count of zero skips the command, which leaves the player at their starting points and
        // rank.
        if (missionPoints > 0) run(NSN + "mp add " + name + " " + missionPoints);
        return player;
    }

    /** Spawns an NPC from its egg beside the player (dx blocks away) and returns it. */
    private NarutoNpcEntity spawn(String variant, int dx) {
        BlockPos at = game.player().m_20183_();
        // The egg is used on the block one below the player's feet, dx blocks along x, so the NPC
        // appears at the player's level.
        run("give " + variant + "_spawn_egg", "useon " + (at.m_123341_() + dx) + " " + (at.m_123342_() - 1) + " " + at.m_123343_());
        // Searches 12 blocks around the player for NPCs of this variant; when several match, the
        // one with the largest m_19879_ is taken, and orElseThrow fails the test if the egg
        // spawned nothing.
        NarutoNpcEntity npc = game.player().m_284548_().m_6443_(NarutoNpcEntity.class, game.player().m_20191_().m_82400_(12.0D),
                e -> e.getVariant().key().equals(variant)).stream()
                .max((a, b) -> Integer.compare(a.m_19879_(), b.m_19879_())).orElseThrow();
        spawned.add(npc);
        return npc;
    }

    /** Opens the NPC's screen until the offer is shown, clicks it and returns what was printed. */
    private static String accept(NarutoNpcEntity giver, String offer) {
        // Offers can differ between openings, so the screen is opened up to 20 times and closed
        // after each miss before the test gives up.
        for (int i = 0; i < 20; i++) {
            run("interact " + giver.m_19879_());
            List<String> frame = game.run("look");
            for (String line : frame) {
                // A matching line looks like "[2] [Supply Delivery (...". After trim, the text
                // between the leading "[" and the first "]" is the button index, here 2, which is
                // then clicked.
                if (line.contains("] [" + offer + " (")) return run("click " + line.trim().substring(1, line.trim().indexOf(']')));
            }
            run("close");
        }
        throw new AssertionError("never offered: " + offer);
    }

    private static CompoundTag mission(ServerPlayer player) {
        // Every mission field the tests read, such as GiverUuid, TargetX, Progress and
        // NextKageWorldEvent, comes from this one compound.
        return player.getPersistentData().m_128469_("MiriRoMission");
    }

    private static int ryo(ServerPlayer player) {
        return NarutoNpcEntity.countRyo(player);
    }

    @Test
    void takeAMissionFromAHigherRankNpc() {
        ServerPlayer player = ninja("NjTake", "mist", 0);
        NarutoNpcEntity jonin = spawn("mist_jonin", 2);
        String opened = run("interact " + jonin.m_19879_(), "look");
        assertTrue(opened.contains("screen opened: NpcInteractionScreen"), opened);
        assertTrue(opened.contains("Missions | Mist Jonin | Rank: Jonin"), opened);
        // Splitting on the offer suffix and subtracting one counts its occurrences: three offers.
        // Java's split drops trailing empty strings, so the count holds only while the text does
        // not end exactly on a match.
        assertEquals(3, opened.split("jutsu points\\)]").length - 1, opened);
        String out = run("click 0");
        assertTrue(out.contains("chat: Mission assigned:"), out);
        assertTrue(PlayerMissionData.hasActive(player));
        assertEquals(NinjaRank.GENIN, PlayerMissionData.template(player).rank());
        // The giver's UUID is stored with the mission, and that is what later lets only this NPC
        // take it back.
        assertEquals(jonin.m_20148_(), mission(player).m_128342_("GiverUuid"));
    }

    @Test
    void missionOffersAndSelectionFollowTheRules() {
        ServerPlayer player = ninja("NjRules", "mist", 0);
        NarutoNpcEntity foreign = spawn("cloud_jonin", 2);
        // An NPC of another village opens no screen at all for a mist player.
        assertFalse(run("interact " + foreign.m_19879_()).contains("screen opened"));
        NarutoNpcEntity jonin = spawn("mist_jonin", -2);
        // a mission of another rank or from a foreign NPC is refused even when asked for directly
        ModNetworking.CHANNEL.sendToServer(new ServerboundNpcInteractionPacket(jonin.m_19879_(),
                ServerboundNpcInteractionPacket.Action.ACCEPT_MISSION, "chunin_recon"));
        ModNetworking.CHANNEL.sendToServer(new ServerboundNpcInteractionPacket(foreign.m_19879_(),
                ServerboundNpcInteractionPacket.Action.ACCEPT_MISSION, "genin_message"));
        run("tick");
        assertFalse(PlayerMissionData.hasActive(player));
        // a genin NPC is not higher than a genin player: no offers, and no command screen either
        run(NSN + "mp add NjRules 60");
        assertEquals(NinjaRank.GENIN, PlayerNinjaProgressData.rank(player));
        assertFalse(run("interact " + spawn("mist_genin", 3).m_19879_()).contains("screen opened"));
    }

    @Test
    void deliverAndTurnInForTheRewards() {
        ServerPlayer player = ninja("NjDeliver", "mist", 0);
        NarutoNpcEntity jonin = spawn("mist_jonin", 2);
        assertTrue(accept(jonin, "Supply Delivery").contains("Deliver 12"));
        run("give minecraft:bread 5");
        // With 5 given the turn-in is refused; 12 more makes 17, enough for the 12 required.
        assertTrue(run("interact " + jonin.m_19879_()).contains("You need 12"));
        run("give minecraft:bread 12");
        String out = run("interact " + jonin.m_19879_());
        assertTrue(out.contains("Mission complete! +20 mission points, +1 jutsu points, +1 skill points."), out);
        assertTrue(out.contains("Reward: 16 Ryo."), out);
        assertFalse(PlayerMissionData.hasActive(player));
        assertEquals(20, PlayerNinjaProgressData.missionPoints(player));
        // The Ryo reward is checked through countRyo, so it must arrive as countable items in the
        // inventory.
        assertEquals(16, ryo(player));
        assertFalse(player.m_150109_().m_36063_(new ItemStack(Items.f_42406_)));
        // Completed template keys are recorded in order; after one delivery only "genin_supply" is
        // listed.
        assertEquals(List.of("genin_supply"), PlayerMissionData.recent(player));
    }

    @Test
    void patrolAndKillProgressAndOnlyTheGiverTakesItBack() {
        ServerPlayer player = ninja("NjPatrol", "mist", 0);
        run(NSN + "identity clan set outsusuki");
        NarutoNpcEntity jonin = spawn("mist_jonin", 2);
        NarutoNpcEntity other = spawn("mist_chunin", -2);
        accept(jonin, "Escort Duty");
        CompoundTag tag = mission(player);
        // Twenty ticks away from the target must not complete the objective; completion only
        // follows the teleport to TargetX/Y/Z.
        assertFalse(run("tick 20").contains("objective complete"));
        String arrived = run("/jtp " + tag.m_128451_("TargetX") + " " + tag.m_128451_("TargetY") + " " + tag.m_128451_("TargetZ"), "tick 20");
        assertTrue(arrived.contains("Mission objective complete. Return to the mission giver."), arrived);
        run("/jtp " + jonin.m_20185_() + " " + jonin.m_20186_() + " " + jonin.m_20189_());
        // Another mist NPC refuses the turn-in, and the giver then accepts it for 35 mission
        // points.
        assertTrue(run("interact " + other.m_19879_()).contains("This is not your mission giver."));
        assertTrue(run("interact " + jonin.m_19879_()).contains("Mission complete! +35 mission points"));

        // a kill mission counts only its own hostile targets
        accept(jonin, "Village Patrol");
        // Here the same tag is read again after the second accept, so the new patrol's target
        // coordinates must be visible through it.
        run("/jtp " + tag.m_128451_("TargetX") + " " + tag.m_128451_("TargetY") + " " + tag.m_128451_("TargetZ"), "tick 20");
        // Mission mobs are found by their NarutoMissionId persistent tag within 20 blocks, which
        // leaves out any other mob nearby.
        List<net.minecraft.world.entity.Mob> targets = player.m_284548_().m_6443_(net.minecraft.world.entity.Mob.class,
                player.m_20191_().m_82400_(20.0D), mob -> mob.getPersistentData().m_128403_("NarutoMissionId"));
        assertEquals(5, targets.size());
        // The first target is set to 1.0F through m_21153_ so that a single attack finishes it and
        // the progress reaches 1 of 5.
        targets.get(0).m_21153_(1.0F);
        assertTrue(run("attack " + targets.get(0).m_19879_()).contains("actionbar: Progress: 1 / 5"));
        assertEquals(1, tag.m_128451_("Progress"));
        // The cancel message must appear exactly once. After cancelling, the remaining targets
        // stop passing m_6084_, so the mission's mobs are cleaned up with it.
        assertEquals(1, run("/mission cancel").split("Mission cancelled").length - 1);
        assertFalse(targets.get(1).m_6084_());
    }

    @Test
    void recruitAndDismissAFollower() {
        // 250 mission points make the player a chunin, which is high enough to command a genin.
        ServerPlayer player = ninja("NjFollow", "cloud", 250);
        assertEquals(NinjaRank.CHUNIN, PlayerNinjaProgressData.rank(player));
        NarutoNpcEntity genin = spawn("cloud_genin", 2);
        String screen = run("interact " + genin.m_19879_(), "look");
        assertTrue(screen.contains("Command | Cloud Genin | Rank: Genin | Give this shinobi an order. | Follow Me"), screen);
        assertTrue(run("click 0").contains("Cloud Genin is following you."));
        assertEquals(player.m_20148_(), genin.getCommanderUuid());
        assertTrue(run("interact " + genin.m_19879_(), "look").contains("[0] [Stop Following]"));
        assertTrue(run("click 0").contains("Cloud Genin stopped following you."));
        assertNull(genin.getCommanderUuid());
    }

    @Test
    void squadRanksLimitWhoCanBeRecruited() {
        ServerPlayer player = ninja("NjLimit", "cloud", 250);
        // Four genin are asked to follow by packet; only the fourth reply carries the limit
        // message, and the squad ends with three members.
        for (int i = 0; i < 4; i++) {
            NarutoNpcEntity genin = spawn("cloud_genin", 2 + i);
            ModNetworking.CHANNEL.sendToServer(new ServerboundNpcInteractionPacket(genin.m_19879_(),
                    ServerboundNpcInteractionPacket.Action.FOLLOW, ""));
            String out = run("tick");
            if (i == 3) assertTrue(out.contains("Squad limit reached for Genin: at most 3."), out);
        }
        assertEquals(3, SquadManager.members(player).size());
        // a chunin may not lead chunin, and nobody takes over another commander's follower
        NarutoNpcEntity chunin = spawn("cloud_chunin", -2);
        // A chunin NPC shows no command screen to a chunin player.
        assertFalse(run("interact " + chunin.m_19879_(), "look").contains("Give this shinobi an order"));
        // A second chunin of the same village logs in, and the STOP_FOLLOW packet is sent while
        // this player is current; the follower must keep its first commander's UUID.
        game.login("NjLimit2", true);
        run(NSN + "village set NjLimit2 cloud", NSN + "mp add NjLimit2 250");
        NarutoNpcEntity taken = SquadManager.members(player).get(0);
        ModNetworking.CHANNEL.sendToServer(new ServerboundNpcInteractionPacket(taken.m_19879_(),
                ServerboundNpcInteractionPacket.Action.STOP_FOLLOW, ""));
        run("tick");
        assertEquals(player.m_20148_(), taken.getCommanderUuid());
    }

    @Test
    void squadCommandScreenAdjustsRanksAndSendsOrders() {
        ServerPlayer player = ninja("NjSquad", "stone", 250);
        // Key b opens the squad screen even with no followers, and its genin row shows a count of
        // 0.
        String empty = run("key b", "look");
        assertTrue(empty.contains("screen opened: SquadCommandScreen"), empty);
        assertTrue(empty.contains("Commander rank: Chunin | Genin | 0 |"), empty);
        // Button 1 is the genin recruit action; with no genin nearby it reports that there are
        // none, and once a stone genin stands beside the player the same click recruits it.
        assertTrue(run("click 1").contains("No Genin"));
        run("close");
        NarutoNpcEntity genin = spawn("stone_genin", 2);
        run("key b");
        assertTrue(run("click 1").contains("Stone Genin is following you."));
        String screen = run("look");
        assertTrue(screen.contains("Genin | 1 |") && screen.contains("[x] Stone Genin  Genin"), screen);
        // The text before "] [Wait]" ends with something like "[5"; removing everything up to the
        // last "[" leaves only the index, here 5, which is then clicked.
        String order = run("click " + screen.substring(0, screen.indexOf("] [Wait]")).replaceAll("(?s).*\\[", ""));
        assertTrue(order.contains("Order sent to 1 shinobi: Wait here"), order);
        // The "Wait here" order is stored on the NPC as GUARD.
        assertEquals(NarutoNpcEntity.ShinobiOrder.GUARD, genin.getShinobiOrder());
        assertTrue(run("click 0").contains("Stone Genin stopped following you."));
        assertTrue(SquadManager.members(player).isEmpty());
        run("close");
    }

    @Test
    void quickSquadOrdersWithZAndADigit() {
        ServerPlayer player = ninja("NjQuick", "stone", 250);
        NarutoNpcEntity genin = spawn("stone_genin", 2);
        run("interact " + genin.m_19879_(), "click 0");
        // With z held, the digits map to orders: 7 is GUARD, 1 is RETREAT and 6 is FOLLOW; 9 sends
        // nothing. After z is released, 7 no longer sends an order, and the follower keeps its
        // commander.
        assertTrue(run("key z hold", "key 7").contains("Order sent to 1 shinobi: Wait here"));
        assertEquals(NarutoNpcEntity.ShinobiOrder.GUARD, genin.getShinobiOrder());
        run("key 1");
        assertEquals(NarutoNpcEntity.ShinobiOrder.RETREAT, genin.getShinobiOrder());
        assertFalse(run("key 9").contains("Order sent"));
        run("key 6", "key z");
        assertEquals(NarutoNpcEntity.ShinobiOrder.FOLLOW, genin.getShinobiOrder());
        assertFalse(run("key 7").contains("Order sent"));
        assertEquals(player.m_20148_(), genin.getCommanderUuid());
    }

    @Test
    void kageWorldMissionEveryIntervalWithoutAMission() {
        // 950,000 mission points reach the KAGE rank; the finally block takes them back so the
        // player does not stay a Kage.
        ServerPlayer player = ninja("NjKage", "stone", 950000);
        try {
            assertEquals(NinjaRank.KAGE, PlayerNinjaProgressData.rank(player));
            run("tick 20");
            CompoundTag tag = mission(player);
            long now = player.m_284548_().m_46467_();
            // After the first 20 ticks as Kage, the next world event is scheduled more than 71,900
            // ticks ahead.
            assertTrue(tag.m_128454_("NextKageWorldEvent") > now + 71_900L);
            // Moving the schedule to the current time makes the next batch of ticks start a Kage
            // mission, which has no giver UUID.
            tag.m_128356_("NextKageWorldEvent", now);
            String out = run("tick 20");
            assertTrue(out.contains("A crisis calls for the Kage: a new mission has begun."), out);
            assertEquals(NinjaRank.KAGE, PlayerMissionData.template(player).rank());
            assertFalse(mission(player).m_128403_("GiverUuid"));
            String first = mission(player).m_128461_("Template");
            // With a mission still active, a schedule that is due again starts no new crisis, and
            // the template stays the same.
            tag.m_128356_("NextKageWorldEvent", player.m_284548_().m_46467_());
            assertFalse(run("tick 20").contains("A crisis"));
            assertEquals(first, mission(player).m_128461_("Template"));
        } finally {
            PlayerNinjaProgressData.addMissionPoints(player, -950000);
        }
        run("tick 20");
        // Once the points are removed the player is no longer Kage, and 20 ticks later the
        // schedule key is gone from the mission tag.
        assertFalse(mission(player).m_128441_("NextKageWorldEvent"));
    }

    @Test
    void buyATrackerCompassFromTheMissionBroker() {
        ServerPlayer player = ninja("NjTracker", "leaf", 0);
        run(NSN + "identity clan set outsusuki");
        if (!ShinobiDimensions.isShinobiWorld(player.m_284548_())) {
            // Only runs when the player is not in the shinobi world yet; it opens the
            // eye_alignment screen and clicks through it.
            run("key eye_alignment", "click 0", "click 10", "close");
        }
        run("/jtp 475 64 -1230", "tick 400");
        NarutoWorldData world = NarutoWorldData.get(player.m_284548_());
        List<NarutoNpcVariant> uniques = NarutoNpcVariant.uniqueCharacters();
        int alive = 0;
        while (!world.isAlive(uniques.get(alive))) alive++;
        NarutoNpcEntity broker = spawn("mission_broker", 2);
        // One shift-interaction is made for each entry skipped before the living character, so the
        // broker's choice lines up with uniques.get(alive).
        for (int i = 0; i < alive; i++) run("key shift hold", "interact " + broker.m_19879_(), "key shift");
        String name = uniques.get(alive).displayComponent().getString();
        run("give ryo 50");
        // With the first Ryo the purchase is refused, and the reply contains 96; after 100 more
        // the sale goes through and leaves 4.
        assertTrue(run("interact " + broker.m_19879_()).contains("96"));
        run("give ryo 100");
        String out = run("interact " + broker.m_19879_());
        assertTrue(out.contains(name), out);
        assertEquals(4, ryo(player));
        ItemStack compass = null;
        // The loop keeps the last slot that holds Items.f_42522_. Its LodestonePos X/Y/Z must
        // equal the position the world data records for the character.
        for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
            if (player.m_150109_().m_8020_(slot).m_150930_(Items.f_42522_)) compass = player.m_150109_().m_8020_(slot);
        }
        assertNotNull(compass);
        CompoundTag pos = compass.m_41783_().m_128469_("LodestonePos");
        assertEquals(world.position(uniques.get(alive)), new BlockPos(pos.m_128451_("X"), pos.m_128451_("Y"), pos.m_128451_("Z")));
        run("tick");
        // A tick after the sale, the broker no longer passes m_6084_.
        assertFalse(broker.m_6084_());
    }
}
