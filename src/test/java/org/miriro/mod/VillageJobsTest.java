/*
 * Drives a running game through text commands to test village management, Great Village diplomacy,
 * gifts and insults, storage tiers and access, affiliations and the member roster. Each test logs
 * in or promotes players, opens screens with key presses, and finds buttons by label in the look
 * listing through index and click. It then checks both the returned chat and screen text and the
 * server-side data in VillageDiplomacyData, VillageStorageData, AffiliationWorldData and
 * PlayerNinjaProgressData. Packets go straight to the server through send, and try/finally blocks
 * demote kages and delete created villages so later tests start from known state.
 */
package org.miriro.mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** Village management, diplomacy, gifts, storage, affiliations, roster. */
class VillageJobsTest extends GameTest {
    /**
     * Matches one widget line of the look listing: two spaces, the index in brackets, then a label
     * opened by [ or < and ended by the first ] or :, e.g. "  [12] [War]" gives 12 and War, and "
     * [4] <Player name: ...>" gives 4 and Player name.
     */
    private static final Pattern WIDGET = Pattern.compile(" {2}\\[(\\d+)] [\\[<](.*?)[]:].*");

    /** Clicks the first widget labelled label that follows the widget labelled after (null: from the top). */
    private static String click(String after, String label) {
        // The look listing is read fresh on every call, so the index belongs to the screen as it
        // is now.
        return run("click " + index(after, label));
    }

    private static String index(String after, String label) {
        List<String> look = game.run("look");
        // With no anchor the search is live from the first line; otherwise it goes live only after
        // the first widget labelled after, which itself is never returned.
        boolean found = after == null;
        for (String line : look) {
            Matcher m = WIDGET.matcher(line);
            // Lines that are not widgets, such as plain screen text, are skipped.
            if (!m.matches()) continue;
            if (!found) found = m.group(2).equals(after);
            else if (m.group(2).equals(label)) return m.group(1);
        }
        // The failure message carries the whole listing, showing which labels were on screen.
        throw new AssertionError("no " + label + " after " + after + ": " + look);
    }

    /** Puts two Great Villages back at peace with the given score, no offers and no insult cooldown. */
    private static VillageDiplomacyData reset(ShinobiVillage a, ShinobiVillage b, int score) {
        // Each step restores one part of the pair's state: pending offers, relation, score and,
        // with time 0, the insult stamp; the data object is returned so the test can assert on it
        // later.
        VillageDiplomacyData data = VillageDiplomacyData.get(game.server().m_129783_());
        data.clearOffers(a, b);
        data.setRelation(a, b, VillageRelation.PEACE);
        data.setScore(a, b, score);
        data.markInsult(a, b, 0L);
        return data;
    }

    private static int ryo(ServerPlayer player) {
        // Adds the counts of every Ryo stack in m_150109_().f_35974_; e.g. 200 given minus a 128
        // gift leaves 72.
        return player.m_150109_().f_35974_.stream().filter(s -> s.m_150930_(ModItems.RYO.get())).mapToInt(ItemStack::m_41613_).sum();
    }

    /**
     * Logged in with no Kage role, the player sees the screen in read-only mode, and clicking War
     * next to Kirigakure returns nothing because the button does nothing for them.
     */
    @Test
    void keyOpensVillageManagementReadOnly() {
        game.login("VjViewer", false);
        String out = run("key ]");
        assertTrue(out.contains("screen opened: VillageManagementScreen"), out);
        String look = run("look");
        assertTrue(look.contains("Read only: only the active Kage can act") && look.contains("[Kirigakure]"), look);
        assertTrue(click("Kirigakure", "War").isBlank()); // inactive without Kage authority
        assertTrue(run("close").contains("screen closed"));
    }

    @Test
    void diplomacyWithNpcLedVillages() {
        ServerPlayer kage = kage("VjMizukage", "mist");
        try {
            // Three pairs are set up: Cloud at 0 to declare war on, Stone at 50 which accepts an
            // alliance, Sand at 0 which rejects one.
            VillageDiplomacyData data = reset(ShinobiVillage.MIST, ShinobiVillage.CLOUD, 0);
            reset(ShinobiVillage.MIST, ShinobiVillage.STONE, 50);
            reset(ShinobiVillage.MIST, ShinobiVillage.SAND, 0);
            run("key ]");
            assertTrue(run("look").contains("You are the active Kage"));
            click("Kumogakure", "War");
            assertEquals(VillageRelation.WAR, data.relation(ShinobiVillage.MIST, ShinobiVillage.CLOUD));
            // Declaring war drops the score from 0 to -25.
            assertEquals(-25, data.score(ShinobiVillage.MIST, ShinobiVillage.CLOUD));
            assertTrue(run("look").contains("30 days left"));
            assertTrue(click("Iwagakure", "Offer Alliance").contains("[VjMizukage] chat: Iwagakure accepted your offer."));
            assertEquals(VillageRelation.ALLIANCE, data.relation(ShinobiVillage.MIST, ShinobiVillage.STONE));
            assertTrue(click("Sunagakure", "Offer Alliance").contains("[VjMizukage] chat: Sunagakure rejected your offer."));
            assertTrue(click("Sunagakure", "Non-Aggression").contains("screen opened: NonAggressionDurationScreen"));
            // With after null, the first 30 days widget on the duration screen is clicked, and the
            // reply names Sunagakure.
            assertTrue(click(null, "30 days").contains("Sunagakure"));
        } finally {
            demote(kage);
        }
    }

    @Test
    void diplomacyRulesRefuseLockedOrUnfitChanges() {
        ServerPlayer kage = kage("VjRules", "mist");
        try {
            // Sand at 40 is too friendly for war and Cloud at -40 too hostile for an alliance; the
            // third packet names the Kage's own village and gets the refusal asserted below.
            VillageDiplomacyData data = reset(ShinobiVillage.MIST, ShinobiVillage.SAND, 40);
            reset(ShinobiVillage.MIST, ShinobiVillage.CLOUD, -40);
            long now = game.server().m_129783_().m_46467_();
            String out = send(new ServerboundVillageDiplomacyPacket("sand", VillageRelation.WAR, 0))
                    + send(new ServerboundVillageDiplomacyPacket("cloud", VillageRelation.ALLIANCE, 0))
                    + send(new ServerboundVillageDiplomacyPacket("mist", VillageRelation.WAR, 0));
            assertTrue(out.contains("Relations with Sunagakure are too good to declare war."), out);
            assertTrue(out.contains("Relations with Kumogakure are too low for an alliance."), out);
            assertTrue(out.contains("Only the active Kage can do this."), out);
            // An alliance and a war formed at the current game time start their locks, so the next
            // packets are refused for 30 days and the alliance survives.
            data.formAlliance(ShinobiVillage.MIST, ShinobiVillage.SAND, now);
            data.declareWar(ShinobiVillage.MIST, ShinobiVillage.CLOUD, now);
            out = send(new ServerboundVillageDiplomacyPacket("sand", VillageRelation.PEACE, 0))
                    + send(new ServerboundVillageDiplomacyPacket("cloud", VillageRelation.PEACE, 0))
                    + send(new ServerboundVillageDiplomacyPacket("cloud", VillageRelation.WAR, 0));
            assertTrue(out.contains("An alliance can be changed again in 30 days."), out);
            assertTrue(out.contains("Peace can be changed again in 30 days."), out);
            assertTrue(out.contains("You are already at war with Kumogakure."), out);
            assertEquals(VillageRelation.ALLIANCE, data.relation(ShinobiVillage.MIST, ShinobiVillage.SAND));
        } finally {
            demote(kage);
        }
    }

    /**
     * The extra tick lets the server handle the packet, and its output is what the assertions
     * read.
     */
    private static String send(Object packet) {
        ModNetworking.CHANNEL.sendToServer(packet);
        return run("tick");
    }

    @Test
    void playerKageAcceptsOrRejectsAnOffer() {
        ServerPlayer proposer = kage("VjOfferer", "mist");
        ServerPlayer target = kage("VjRaikage", "cloud");
        try {
            // Only the Cloud pair is reset; the offer goes out from VjOfferer, and the review
            // commands are sent as VjRaikage after switchTo.
            VillageDiplomacyData data = reset(ShinobiVillage.MIST, ShinobiVillage.CLOUD, 0);
            game.switchTo("VjOfferer");
            run("key ]");
            String out = click("Kumogakure", "Offer Alliance");
            assertTrue(out.contains("[VjOfferer] chat: Offer sent to Kumogakure."), out);
            assertTrue(out.contains("[VjRaikage] chat: Kirigakure offers an alliance.") && out.contains("[VjRaikage] chat: [Accept]  [Reject]"), out);
            game.switchTo("VjRaikage");
            out = run("/nsn_offer_response mist:alliance:review_reject", "look");
            assertTrue(out.contains("screen opened: DiplomacyConfirmationScreen") && out.contains("Reject the offer from Kirigakure (Alliance)?"), out);
            out = click(null, "Yes");
            assertTrue(out.contains("[VjRaikage] chat: The offer from Kirigakure was rejected."), out);
            assertTrue(out.contains("[VjOfferer] chat: The offer from Kumogakure was rejected."), out);
            assertEquals(VillageRelation.PEACE, data.relation(ShinobiVillage.MIST, ShinobiVillage.CLOUD));
            // The rejected offer is used up, so replaying the accept command reports it expired.
            assertTrue(run("/nsn_offer_response mist:alliance:review_accept").contains("This offer has expired."));

            // A fresh offer is put in directly so the accept path can be tested without another
            // round of clicks.
            data.createOffer(ShinobiVillage.MIST, ShinobiVillage.CLOUD, VillageRelation.ALLIANCE, 0);
            run("/nsn_offer_response mist:alliance:review_accept");
            out = click(null, "Yes");
            assertTrue(out.contains("[VjOfferer] chat: The agreement with Kumogakure is confirmed."), out);
            assertTrue(out.contains("screen opened: VillageManagementScreen"), out);
            assertEquals(VillageRelation.ALLIANCE, data.relation(ShinobiVillage.MIST, ShinobiVillage.CLOUD));
        } finally {
            demote(proposer);
            demote(target);
        }
    }

    private static int ryoIn(net.minecraft.world.Container container) {
        int total = 0;
        for (int i = 0; i < container.m_6643_(); i++) {
            if (container.m_8020_(i).m_150930_(ModItems.RYO.get())) total += container.m_8020_(i).m_41613_();
        }
        return total;
    }

    @Test
    void giftsAndInsults() {
        ServerPlayer kage = kage("VjGiver", "mist");
        try {
            // The Ryo already in Sand's tier 1 storage is noted first, so the check below counts
            // only the gift.
            VillageDiplomacyData data = reset(ShinobiVillage.MIST, ShinobiVillage.SAND, 0);
            VillageStorageData storage = VillageStorageData.get(kage.m_284548_());
            VillageStorageData.Context sand = VillageStorageData.context(DiplomacyVillageRef.resolve(kage.m_284548_(), "sand"));
            int stored = ryoIn(storage.container(sand, 1));
            run("key ]");
            click(null, "Sunagakure");
            // With no Ryo the 128 cost is refused; after 200 are given the gift goes through,
            // leaving 72 with the player and 128 more in storage.
            assertTrue(click(null, "Ryo").contains("[VjGiver] chat: You need 128 Ryo to send this gift."));
            run("give ryo 200");
            assertTrue(click(null, "Ryo").contains("[VjGiver] chat: Gift sent to Sunagakure: relations +8."));
            assertEquals(72, ryo(kage));
            assertEquals(stored + 128, ryoIn(storage.container(sand, 1)));
            assertTrue(click(null, "Insult").contains("[VjGiver] chat: You insulted Sunagakure."));
            assertTrue(click(null, "Insult").contains("[VjGiver] chat: You can insult again in 3 days."));
            // The final score counts the +8 gift and the one accepted insult; the second insult
            // hit the 3-day cooldown.
            assertEquals(-10, data.score(ShinobiVillage.MIST, ShinobiVillage.SAND));
        } finally {
            demote(kage);
        }
    }

    @Test
    void giftToACustomVillageWithLockedStorageIsRefused() {
        ServerPlayer kage = kage("VjGiver2", "mist");
        try {
            // The newly created village has no unlocked storage tier, so the gift is refused and
            // the 128 Ryo stay with the player.
            run(NSN + "admin affiliation village create Vj Locked Hamlet", "give ryo 128", "key ]");
            click(null, "Vj Locked Hamlet");
            assertTrue(click(null, "Ryo").contains("[VjGiver2] chat: That village has no unlocked storage."));
            assertEquals(128, ryo(kage));
        } finally {
            // Deleting in finally keeps the custom village list the same for later tests.
            run(NSN + "admin affiliation village delete Vj Locked Hamlet");
            demote(kage);
        }
    }

    @Test
    void openStorageAndUnlockTiers() {
        ServerPlayer owner = game.login("VjStoreOwner", true);
        try {
            run(NSN + "admin affiliation village add VjStoreOwner Vj Store Town", "key ]");
            // The unlabelled widget after Back opens the storage screen, which shows a locked
            // tier.
            String out = click("Back", "") + run("look");
            assertTrue(out.contains("screen opened: VillageStorageScreen") && out.contains("This tier is locked."), out);
            // The first unlock costs 256: refused with no Ryo, accepted after 300 are given,
            // leaving 44.
            assertTrue(click(null, "Unlock Tier 1 (256 Ryo)").contains("[VjStoreOwner] chat: Unlocking costs 256 Ryo."));
            run("give ryo 300");
            assertTrue(click(null, "Unlock Tier 1 (256 Ryo)").contains("[VjStoreOwner] chat: Storage tier 1 unlocked."));
            assertEquals(44, ryo(owner));
            VillageStorageData.Context context = VillageStorageData.context(owner);
            assertEquals(1, VillageStorageData.get(owner.m_284548_()).unlockedTier(context));
            // Two presses of the > that follows < move two tiers on, where tier 3 is refused while
            // tier 2 is still locked.
            click("<", ">");
            click("<", ">");
            assertTrue(click(null, "Unlock Tier 3 (1024 Ryo)").contains("Unlock the previous tier first."));
            assertTrue(click(null, "<").contains("screen opened: VillageManagementScreen"));
            // The + after Back opens the access screen for the village's storage.
            assertTrue(click("Back", "+").contains("screen opened: VillageStorageAccessScreen"));
            assertTrue(run("look").contains("Vj Store Town Storage Access"));
        } finally {
            run(NSN + "admin affiliation village delete Vj Store Town");
        }
    }

    @Test
    void manageStorageAccess() {
        ServerPlayer member = game.login("VjStoneMember", false);
        ServerPlayer kage = kage("VjTsuchikage", "stone");
        try {
            // The member must belong to Stone before access can be granted; names are typed into
            // the widget labelled Player name.
            run(NSN + "village set VjStoneMember stone", "key ]");
            click("Back", "+");
            VillageStorageData data = VillageStorageData.get(kage.m_284548_());
            VillageStorageData.Context context = VillageStorageData.context(kage);
            run("type " + index(null, "Player name") + " VjNobody");
            assertTrue(click(null, "+").contains("[VjTsuchikage] chat: VjNobody is offline."));
            run("type " + index(null, "Player name") + " VjStoneMember");
            assertTrue(click(null, "+").contains("[VjTsuchikage] chat: Gave VjStoneMember access to the storage."));
            // A new grant starts at tier 1; > raises it to 2 and - removes access, leaving 0.
            assertEquals(1, data.accessTier(member, context));
            assertTrue(click("+", ">").contains("Access tier set to 2."));
            assertEquals(2, data.accessTier(member, context));
            assertTrue(click("+", "-").contains("Storage access removed."));
            assertEquals(0, data.accessTier(member, context));
        } finally {
            demote(kage);
        }
    }

    @Test
    void createJoinAndLeaveAffiliations() {
        ServerPlayer founder = game.login("VjFounder", true);
        // Nine extra villages lengthen the group list for the scroll check below; finally deletes
        // them again.
        for (int i = 0; i < 9; i++) run(NSN + "admin affiliation village create Vj Listed " + i);
        try {
            run(NSN + "mp add VjFounder 7000", "key open_skills", "tick");
            String out = click(null, ">");
            assertTrue(out.contains("screen opened: AffiliationScreen"), out);
            // Two letters fail the three-character minimum; the longer name is typed next.
            run("type " + index(null, "Name") + " ab");
            assertTrue(click(null, "Found Village").contains("The name must be at least 3 characters long."));
            run("type " + index(null, "Name") + " Vj Founded");
            // scrolling the group list keeps the typed name
            net.minecraft.client.Minecraft.m_91087_().f_91080_.m_6050_(0.0D, 0.0D, -1.0D);
            assertTrue(click(null, "Found Village").contains("[VjFounder] chat: You founded Vj Founded."));
            AffiliationWorldData data = AffiliationWorldData.get(founder.m_284548_());
            // Founding makes the new group the founder's custom group; leaving afterwards removes
            // the group itself, as assertNull shows.
            assertEquals(data.group(AffiliationWorldData.GroupKind.VILLAGE, "Vj Founded").id(), PlayerNinjaProgressData.customGroup(founder));
            assertTrue(run("look").contains("Current affiliation: Vj Founded"));
            assertTrue(click(null, "Leave").contains("[VjFounder] chat: You left Vj Founded."));
            assertNull(data.group(AffiliationWorldData.GroupKind.VILLAGE, "Vj Founded"));
            assertTrue(click(null, "Join the Akatsuki").contains("You joined the Akatsuki."));
            // While in the Akatsuki, a JOIN_VILLAGE packet for leaf is refused.
            assertTrue(send(new ServerboundAffiliationActionPacket(ServerboundAffiliationActionPacket.Action.JOIN_VILLAGE, "leaf"))
                    .contains("Leave your current village or organization first."));
            assertTrue(click(null, "Leave").contains("You left your organization."));
            assertEquals("", PlayerNinjaProgressData.organization(founder));
        } finally {
            for (int i = 0; i < 9; i++) run(NSN + "admin affiliation village delete Vj Listed " + i);
        }

        // Runs after cleanup: a fresh player below Half-Kage is refused the Akatsuki.
        game.login("VjNovice", false);
        run("key open_skills", "tick");
        click(null, ">");
        assertTrue(click(null, "Join the Akatsuki").contains("You must be at least Half-Kage to join the Akatsuki."));
    }

    @Test
    void leaveVillageAndPayToRejoin() {
        ServerPlayer leaver = game.login("VjLeaver", false);
        // The village is set from the Dev session, then control returns to VjLeaver.
        game.switchTo("Dev");
        run(NSN + "village set VjLeaver sand");
        game.switchTo("VjLeaver");
        run("key open_skills", "tick");
        assertTrue(click(null, "Leave Village").contains("screen opened: ConfirmScreen"));
        assertTrue(click(null, "Yes").contains("[VjLeaver] chat: You left Sunagakure."));
        // Leaving clears the current village but keeps Sand as the former one, which is why
        // rejoining it quotes a price.
        assertNull(PlayerNinjaProgressData.village(leaver));
        assertEquals(ShinobiVillage.SAND, PlayerNinjaProgressData.formerVillage(leaver));
        run("key open_skills", "tick");
        click(null, ">");
        assertTrue(click(null, "Sunagakure").contains("Rejoining your former village costs 256 Ryo and 256 food."));
    }

    @Test
    void approveAJoinRequest() {
        ServerPlayer owner = game.login("VjRainOwner", true);
        try {
            run(NSN + "admin affiliation village add VjRainOwner Vj Rain Town");
            ServerPlayer applicant = game.login("VjApplicant", false);
            run("key open_skills", "tick");
            click(null, ">");
            // The listing label includes the kind and member count; clicking it sends a request
            // that the owner is told about.
            String out = click(null, "Vj Rain Town (Village, 1 members)");
            assertTrue(out.contains("[VjRainOwner] chat: VjApplicant asks to join Vj Rain Town."), out);
            AffiliationWorldData data = AffiliationWorldData.get(owner.m_284548_());
            // The first pending request for the owner supplies the id the response command needs.
            String id = data.requestsForOwner(owner.m_20148_()).get(0).id().toString();
            game.switchTo("VjRainOwner");
            out = run("/nsn_affiliation_response " + id + " accept", "look");
            assertTrue(out.contains("Accept VjApplicant into Vj Rain Town?"), out);
            out = click(null, "Yes");
            assertTrue(out.contains("[VjRainOwner] chat: You accepted VjApplicant."), out);
            assertTrue(out.contains("[VjApplicant] chat: Your application to Vj Rain Town was accepted."), out);
            assertEquals(data.group(AffiliationWorldData.GroupKind.VILLAGE, "Vj Rain Town").id(), PlayerNinjaProgressData.customGroup(applicant));
            // A request that was already handled cannot be answered twice.
            assertTrue(run("/nsn_affiliation_response " + id + " accept").contains("That request has expired."));
        } finally {
            run(NSN + "admin affiliation village delete Vj Rain Town");
        }
    }

    @Test
    void rosterCallsPlayersAndShinobi() {
        game.login("VjStoneNin", false);
        // Before a Stone Kage exists and before joining Stone, VjStoneNin's roster request is
        // refused.
        assertTrue(send(new ServerboundRequestAffiliationRosterPacket()).contains("Only the leader can call members."));
        ServerPlayer kage = kage("VjTsuchikage2", "stone");
        try {
            run(NSN + "village set VjStoneNin stone", "key b");
            assertTrue(click(null, ">").contains("screen opened: AffiliationRosterScreen"));
            // Calling a player sends them a chat naming the caller and the dimension.
            String out = click(null, "VjStoneNin");
            assertTrue(out.contains("[VjStoneNin] chat: VjTsuchikage2 calls you to minecraft:overworld at "), out);
            assertTrue(click(null, "Onoki (unique)").contains("[VjTsuchikage2] chat: Onoki is on the way."));
            boolean following = false;
            // Scans m_8583_ of the kage's level; |= keeps the flag once any Onoki NPC with the
            // FOLLOW order is seen.
            for (net.minecraft.world.entity.Entity e : kage.m_284548_().m_8583_()) {
                following |= e instanceof NarutoNpcEntity npc && npc.getVariant() == NarutoNpcVariant.ONOKI
                        && npc.getShinobiOrder() == NarutoNpcEntity.ShinobiOrder.FOLLOW;
            }
            assertTrue(following);
        } finally {
            demote(kage);
        }
    }
}
