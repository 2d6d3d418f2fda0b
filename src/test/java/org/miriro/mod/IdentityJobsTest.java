/*
 * Tests identity and progression by logging in one player per test on the shared launcher, driving
 * it with text lines such as use, give, click, key, tick and attack, or with packets sent over
 * ModNetworking, then checking the printed lines and the stored player, skill, jutsu and village
 * data. Every packet send is followed by a tick line before anything is checked, and the helpers
 * clickTicked and spend bundle that pairing. killRogueNinja spawns and kills an NPC for the kill
 * tests, and count sums an item across the inventory. Each test uses its own player name because
 * all tests share the one started game.
 */
package org.miriro.mod;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;

/** Identity and progression, driven from the scrolls, the skill screen, kills and mission points. */
class IdentityJobsTest extends GameTest {

    @Test
    void originScrollRevealsTheIdentityOnce() {
        // The false second argument makes this player a non-operator, unlike fresh and shinobi in
        // GameTest, which pass true.
        ServerPlayer player = game.login("Origin17", false);
        List<String> out = game.run("use"); // the login gift is in the hand
        assertTrue(out.toString().contains("chat: Clan: "), out.toString());
        assertTrue(PlayerShinobiData.hasIdentity(player));
        assertTrue(player.m_21205_().m_41619_(), "the scroll is used up");
        // The scroll given is the one ModItems.scrollFor maps to the first nature release the
        // reveal produced, so exactly one such scroll must be held.
        NatureRelease first = PlayerShinobiData.getNatureReleases(player).get(0);
        assertEquals(1, count(player, ModItems.scrollFor(first)), "its release scroll is given");

        // The clan is saved before the second scroll so the refused use can be shown to leave it
        // unchanged.
        ShinobiClan clan = PlayerShinobiData.getClan(player);
        game.run("give shinobi_origin_scroll");
        out = game.run("use");
        // The refusal must be the very first printed line, not just somewhere in the output.
        assertTrue(out.get(0).startsWith("[Origin17] chat: Your origin is already revealed: Clans: "), out.toString());
        assertTrue(out.contains("use: FAIL"));
        assertEquals(clan, PlayerShinobiData.getClan(player));
    }

    @Test
    void villageIsChosenOnceThroughTheSelectionScreen() {
        ServerPlayer player = game.login("Village18", false);
        Item scroll = ModItems.VILLAGE_SELECTION_SCROLL.get();
        assertEquals(1, count(player, scroll), "login gift");
        ModNetworking.CHANNEL.sendToServer(new ServerboundSelectVillagePacket("atlantis"));
        // The tick lets the server handle the packet before the village is checked.
        game.run("tick");
        assertNull(PlayerNinjaProgressData.village(player), "an unknown village is ignored");

        // A second scroll is given so the count after the click proves one was consumed: 1 from
        // login plus 1 given is 2, and the choice leaves 1.
        game.run("give village_selection_scroll");
        assertTrue(game.run("use").contains("screen opened: VillageSelectionScreen"));
        // Widget 1 of the selection screen is Sunagakure, stored as ShinobiVillage.SAND.
        List<String> out = game.run("click 1");
        assertTrue(out.contains("[Village18] chat: You joined Sunagakure."), out.toString());
        assertEquals(ShinobiVillage.SAND, PlayerNinjaProgressData.village(player));
        assertEquals(1, count(player, scroll), "one scroll consumed");

        game.run("give village_selection_scroll");
        out = game.run("use");
        assertTrue(out.contains("[Village18] chat: You have already chosen a village."), out.toString());
        // A second choice is refused before the screen would open, so no screen line is printed.
        assertFalse(out.toString().contains("screen opened"));
    }

    @Test
    void skillPointsAreSpentInTheSkillScreen() {
        ServerPlayer player = game.login("Skills19", true);
        game.run(NSN + "identity clan set lee");
        // The 121 points are spent as 100 on Ninjutsu, 10 on Taijutsu (21 left, then 11), and 10
        // on Speed (1 left); the Speed decrease gives no point back, so 1 remains.
        game.run(NSN + "skillpoints set 121");
        assertTrue(game.run("key open_skills").contains("screen opened: SkillScreen"));
        clickTicked(2);  // Ninjutsu +100
        clickTicked(4);  // Taijutsu +10, Lee grows it 3x
        clickTicked(24); // Speed +10 with the 11 points left, 2x
        clickTicked(22); // Speed -1
        assertEquals(100, PlayerSkillData.get(player, SkillType.NINJUTSU));
        assertEquals(30, PlayerSkillData.get(player, SkillType.TAIJUTSU));
        assertEquals(19, PlayerSkillData.get(player, SkillType.SPEED));
        assertEquals(1, PlayerSkillData.getAvailablePoints(player));
        assertTrue(game.run("look").toString().contains("Skill Points: 1 "));

        // the server refuses what the screen would not offer: too few points, an odd amount, lowering Ninjutsu
        spend(SkillType.NINJUTSU, 10);
        spend(SkillType.NINJUTSU, 5);
        spend(SkillType.NINJUTSU, -1);
        // All three refused packets leave both Ninjutsu and the point total as they were.
        assertEquals(100, PlayerSkillData.get(player, SkillType.NINJUTSU));
        assertEquals(1, PlayerSkillData.getAvailablePoints(player));
    }

    @Test
    void natureAndKekkeiGenkaiAreBoughtWithJutsuPoints() {
        ServerPlayer player = game.login("Buyer20", true);
        game.run(NSN + "identity clan set uchiha");
        // 399 jutsu points pay for one nature release at 200, leaving 199, which is short of the
        // 400 a Kekkei Genkai needs.
        game.run(NSN + "jutsupoints set 399");
        game.run("key open_skills");
        game.run("tick");
        assertTrue(game.run("click 42").toString().contains("chat: New nature release: "));
        assertEquals(1, PlayerShinobiData.getNatureReleases(player).size());
        assertEquals(199, PlayerShinobiData.getJutsuPoints(player));

        ModNetworking.CHANNEL.sendToServer(new ServerboundAddRandomKekkeiGenkaiPacket());
        assertTrue(game.run("tick").toString().contains("actionbar: Not enough jutsu points (400 needed)."));
        // Exactly 400 is enough for click 43, and the purchase spends all of it, leaving 0.
        game.run(NSN + "jutsupoints set 400");
        game.run("tick");
        assertTrue(game.run("click 43").toString().contains("chat: New Kekkei Genkai awakened: "));
        // The Uchiha clan already gives Sharingan, so the purchase makes the count 2.
        assertEquals(2, PlayerShinobiData.getKekkeiGenkai(player).size(), "Sharingan and one more");
        assertEquals(0, PlayerShinobiData.getJutsuPoints(player));
    }

    @Test
    void jutsuSlotCostsSkillAndJutsuPoints() {
        ServerPlayer player = game.login("Slots21", true);
        // A slot costs 50 of each, so 60 and 99 pay for one slot, leaving 10 and 49, which are
        // both short for a second.
        game.run(NSN + "skillpoints set 60");
        game.run(NSN + "jutsupoints set 99");
        game.run("key open_skills");
        game.run("tick");
        assertTrue(game.run("click 41").contains("[Slots21] actionbar: Jutsu slot unlocked: 4 / 20."));
        assertEquals(4, PlayerJutsuData.getUnlockedSlotCount(player));
        assertEquals(10, PlayerSkillData.getAvailablePoints(player));
        assertEquals(49, PlayerShinobiData.getJutsuPoints(player));

        ModNetworking.CHANNEL.sendToServer(new ServerboundAddJutsuSlotPacket());
        assertTrue(game.run("tick").contains("[Slots21] actionbar: A new slot costs 50 skill points and 50 jutsu points."));
        assertEquals(4, PlayerJutsuData.getUnlockedSlotCount(player));
        assertEquals(10, PlayerSkillData.getAvailablePoints(player));
    }

    @Test
    void killsEarnPoints() {
        ServerPlayer player = game.login("Killer22", true);
        // The kill at z 30 earns 12 mission points and one skill and one jutsu point.
        List<String> out = killRogueNinja(player, 30);
        assertTrue(out.contains("[Killer22] chat: Defeated Rogue Ninja: +12 mission points, 4 Ryo dropped. Rank: Academy Student"), out.toString());
        assertTrue(out.contains("[Killer22] actionbar: Skill points: 1 | Jutsu points: 1"), out.toString());
        assertEquals(12, PlayerNinjaProgressData.missionPoints(player));

        // The second kill uses another spot, z 20, so the new NPC is not mixed up with the first.
        out = killRogueNinja(player, 20); // same variant within the cooldown: no mission points, still the kill points
        assertTrue(out.contains("[Killer22] chat: Defeated Rogue Ninja: +0 mission points, 4 Ryo dropped. Rank: Academy Student"), out.toString());
        assertTrue(out.contains("[Killer22] actionbar: Skill points: 2 | Jutsu points: 2"), out.toString());
        assertEquals(12, PlayerNinjaProgressData.missionPoints(player));
    }

    @Test
    void missionPointsRaiseTheRankAndTheTopOfAVillageIsKage() {
        ServerPlayer first = game.login("Rank23a", false);
        ServerPlayer second = game.login("Rank23b", true);
        // 60 mission points are enough for Genin before any village is set.
        game.run(NSN + "mp add Rank23a 60");
        assertEquals(NinjaRank.GENIN, PlayerNinjaProgressData.rank(first));
        game.run(NSN + "village set Rank23a stone");
        game.run(NSN + "village set Rank23b stone");
        try {
            // With 7060 points Rank23a tops the stone village and is Kage; Rank23b's 8000 then
            // passes it, making Rank23b Kage and pushing Rank23a down to HALF_KAGE, the same rank
            // the village's Onoki NPC then has.
            game.run(NSN + "mp add Rank23a 7000");
            assertEquals(NinjaRank.KAGE, PlayerNinjaProgressData.rank(first));
            game.run(NSN + "mp add Rank23b 8000");
            assertEquals(NinjaRank.HALF_KAGE, PlayerNinjaProgressData.rank(first));
            assertEquals(NinjaRank.KAGE, PlayerNinjaProgressData.rank(second));
            assertEquals(NinjaRank.HALF_KAGE, VillageGovernanceData.get(first.m_284548_()).effectiveNpcRank(NarutoNpcVariant.ONOKI));
        } finally { // leave no player Kage behind for other tests
            // Taking 10,000 points from each, more than either received, drops both below Kage, as
            // the check after the block confirms.
            PlayerNinjaProgressData.addMissionPoints(first, -10_000);
            PlayerNinjaProgressData.addMissionPoints(second, -10_000);
        }
        assertNull(VillageGovernanceData.get(first.m_284548_()).activePlayerKage(ShinobiVillage.STONE));
    }

    private static List<String> killRogueNinja(ServerPlayer player, int z) {
        game.run("give rogue_ninja_spawn_egg");
        game.run("useon 3 63 " + z);
        // Using the egg on block 3 63 z puts the NPC at 4 64 z+1; the first word of its entities
        // line is the numeric id, and orElseThrow fails the test if no such line exists.
        String id = game.run("entities").stream().filter(l -> l.contains("\"Rogue Ninja\" at 4 64 " + (z + 1)))
                .findFirst().orElseThrow().split(" ")[0];
        LivingEntity npc = (LivingEntity) player.m_9236_().m_6815_(Integer.parseInt(id));
        List<String> out = new ArrayList<>();
        // At most 20 rounds are tried, each ticking 11 times and calling m_21153_ with 1.0F before
        // the attack; the check after the loop fails if the NPC still lives.
        for (int i = 0; i < 20 && npc.m_6084_(); i++) { // the NPC may block a blow
            game.run("tick 11");
            npc.m_21153_(1.0F);
            out.addAll(game.run("attack " + id));
        }
        assertFalse(npc.m_6084_());
        return out;
    }

    /**
     * The tick after the click lets the server act on what the click sent before the next step.
     */
    private static void clickTicked(int widget) {
        game.run("click " + widget);
        game.run("tick");
    }

    private static void spend(SkillType type, int amount) {
        ModNetworking.CHANNEL.sendToServer(new ServerboundSpendSkillPacket(type, amount));
        game.run("tick");
    }

    /**
     * Sums the stack amounts of every inventory slot holding the item, so stacks of 2 and 1 give
     * 3.
     */
    private static int count(ServerPlayer player, Item item) {
        int count = 0;
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            if (player.m_150109_().m_8020_(i).m_150930_(item)) count += player.m_150109_().m_8020_(i).m_41613_();
        }
        return count;
    }
}
