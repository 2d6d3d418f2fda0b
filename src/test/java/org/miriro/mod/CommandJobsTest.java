/*
 * Runs the mod's commands through the harness as logged-in players and checks both the output text
 * and the stored data the commands change. run takes several commands at once and returns their
 * output as one string of newline-ended lines, so a test can search it for each result or check
 * how it ends. Players logged in with false are refused every operator branch, as the last test
 * shows. Tests that change shared world data undo it afterwards: the diplomacy tests reset offers
 * and relations in finally blocks, and the affiliation tests delete the groups they create.
 */
package org.miriro.mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

class CommandJobsTest extends GameTest {


    @Test
    void identityGetShowsTheIdentity() {
        // Output lines carry the receiving player's name in brackets, which tells apart messages
        // sent to different players.
        game.login("CjIdGet", false);
        assertTrue(run(NSN + "identity get").contains("[CjIdGet] chat: Shinobi identity: Not revealed"));
    }

    @Test
    void jtpTeleportsOnlyOtsutsukiWithinTheWorld() {
        ServerPlayer player = game.login("CjTp", true);
        assertTrue(run("/jtp 10 70 10").contains("not allowed"));
        // The target is centred in its block while y stays as given: 5 becomes 5.5 and -3 becomes
        // -2.5. Height 99999 is refused at the world border, and "abc" is refused by the argument
        // parser.
        String out = run(NSN + "identity clan set outsusuki", "/jtp 5 80 -3", "/jtp 0 99999 0", "/jtp abc");
        assertTrue(out.contains("chat: Teleported to 5.5, 80.0, -2.5."), out);
        assertEquals(80.0, player.m_20186_());
        assertTrue(out.contains("outside the world border"), out);
        assertTrue(out.contains("Expected double"), out);
    }

    @Test
    void missionLocateAndCancel() {
        ServerPlayer player = game.login("CjMission", false);
        PlayerMissionData.assign(player, MissionTemplate.GENIN_SUPPLY, new BlockPos(7, 65, 8));
        // Locate prints the giver's position and cancel ends the mission. The second locate then
        // finds none, and its reply is the last output line.
        String out = run("/mission locate", "/mission cancel", "/mission locate");
        assertTrue(out.contains("chat: Mission giver: 7, 65, 8"), out);
        assertTrue(out.contains("chat: Mission cancelled."), out);
        assertTrue(out.endsWith("chat: You have no active mission.\n"), out);
        assertFalse(PlayerMissionData.hasActive(player));
    }

    @Test
    void offerResponseFromTheChatButtonOpensTheConfirmation() {
        // An offer from Mist to Stone for NON_AGGRESSION. The button command names the offering
        // village, the relation and the action, separated by colons.
        ServerPlayer player = kage("CjKageA", "stone");
        ServerLevel level = player.m_284548_();
        VillageDiplomacyData data = VillageDiplomacyData.get(level);
        data.createOffer(ShinobiVillage.MIST, ShinobiVillage.STONE, VillageRelation.NON_AGGRESSION, 2);
        try {
            // the button's own command (DiplomacyMessageService.sendOffer)
            String out = run("/nsn_offer_response mist:non_aggression:review_accept");
            // review_accept opens the confirmation screen and stores a pending confirmation for
            // this player, read back at the current game time.
            assertTrue(out.contains("screen opened: DiplomacyConfirmationScreen"), out);
            VillageDiplomacyData.Confirmation confirmation = data.confirmation(player.m_20148_(), level.m_46467_());
            assertEquals(VillageRelation.NON_AGGRESSION, confirmation.desired());
            assertTrue(confirmation.accept());
            // Naming a relation that was never offered, alliance here, is answered as an expired
            // offer.
            assertTrue(run("/nsn_offer_response mist:alliance:review_reject").contains("This offer has expired."));
        } finally {
            data.rejectOffer(ShinobiVillage.MIST, ShinobiVillage.STONE, VillageRelation.NON_AGGRESSION);
            data.clearConfirmation(player.m_20148_());
            demote(player);
        }
    }

    @Test
    void legacyDiplomacyConfirmAndApply() {
        ServerPlayer player = kage("CjKageB", "cloud");
        ServerLevel level = player.m_284548_();
        VillageDiplomacyData data = VillageDiplomacyData.get(level);
        VillageRelation before = data.relation(ShinobiVillage.SAND, ShinobiVillage.CLOUD);
        // Sand offers Cloud an alliance, and the relation before the offer is saved so the finally
        // block can restore it.
        data.createOffer(ShinobiVillage.SAND, ShinobiVillage.CLOUD, VillageRelation.ALLIANCE, 0);
        try {
            // confirm opens the screen and the first apply sets the alliance. The offer is then
            // gone, so the second apply ends the output with "expired".
            String out = run("/nsn_diplomacy confirm sand alliance accept", "/nsn_diplomacy apply", "/nsn_diplomacy apply");
            assertTrue(out.contains("screen opened: DiplomacyConfirmationScreen"), out);
            assertTrue(out.contains("chat: The agreement with Sunagakure is confirmed."), out);
            assertEquals(VillageRelation.ALLIANCE, data.relation(ShinobiVillage.SAND, ShinobiVillage.CLOUD));
            assertTrue(out.endsWith("chat: This offer has expired.\n"), out);
        } finally {
            data.setRelation(ShinobiVillage.SAND, ShinobiVillage.CLOUD, before);
            demote(player);
        }
    }

    @Test
    void affiliationResponseOpensTheReviewForTheOwnerOnly() {
        ServerPlayer owner = game.login("CjOwner", true);
        run(NSN + "admin affiliation village add CjOwner Cj Hollow");
        AffiliationWorldData data = AffiliationWorldData.get(owner.m_284548_());
        AffiliationWorldData.Group group = data.group(AffiliationWorldData.GroupKind.VILLAGE, "Cj Hollow");
        ServerPlayer applicant = game.login("CjApplicant", false);
        AffiliationManager.requestCustomJoin(applicant, group.id());
        UUID request = data.requestsForOwner(owner.m_20148_()).get(0).id();
        // The applicant, not the group's owner, runs the response and is told the request expired,
        // which keeps the request open for the owner.
        String out = run("/nsn_affiliation_response " + request + " accept");
        assertTrue(out.contains("[CjApplicant] chat: That request has expired."), out);
        game.switchTo("CjOwner");
        // The owner gets the review screen, while a random request id ends the output as expired.
        out = run("/nsn_affiliation_response " + request + " accept", "/nsn_affiliation_response " + UUID.randomUUID() + " reject");
        assertTrue(out.contains("screen opened: AffiliationRequestConfirmationScreen"), out);
        assertTrue(out.endsWith("chat: That request has expired.\n"), out);
        run(NSN + "admin affiliation village delete Cj Hollow");
    }

    @Test
    void recoverJutsusGivesBackLostScrolls() {
        ServerPlayer player = game.login("CjRecover", true);
        run(NSN + "identity nature add fire", NSN + "admin bijuu seal shukaku");
        // Emptying the inventory loses the fire scroll and the Shukaku transformation, so exactly
        // 2 items come back. A second run finds nothing missing.
        player.m_150109_().m_6211_();
        assertTrue(run(NSN + "recoverjutsus").contains("chat: Recovered 2 jutsu items."));
        assertTrue(holds(player, ModItems.scrollFor(NatureRelease.FIRE)));
        assertTrue(holds(player, ModItems.bijuuTransformation(BijuuType.SHUKAKU)));
        assertTrue(run(NSN + "recoverjutsus").contains("chat: No jutsu items were missing."));
    }

    @Test
    void pointsAddAndSet() {
        ServerPlayer player = game.login("CjPoints", true);
        // Skill points add up to 5 + 2 = 7, and jutsu points are set to 9 and raised to 12.
        // Setting -1 is refused by the parser and leaves 7.
        String out = run(NSN + "skillpoints add 5", NSN + "skillpoints add 2", NSN + "jutsupoints set 9",
                NSN + "jutsupoints add 3", NSN + "skillpoints set -1");
        assertTrue(out.contains("chat: Skill points: 7") && out.contains("chat: Jutsu points: 12"), out);
        assertTrue(out.contains("Integer must not be less than 0"), out);
        assertEquals(7, PlayerSkillData.getAvailablePoints(player));
        assertEquals(12, PlayerShinobiData.getJutsuPoints(player));
    }

    @Test
    void adminSkillSetsTheLevel() {
        ServerPlayer player = game.login("CjSkill", true);
        assertTrue(run(NSN + "admin skill speed 3").contains("chat: Speed = 3"));
        assertEquals(3, PlayerSkillData.get(player, SkillType.SPEED));
    }

    @Test
    void missionPointsGoToTheNamedPlayer() {
        game.login("CjMpTarget", false);
        game.login("CjMpAdmin", true);
        // Points go only to the named player, so the admin stays at 0, and an unknown name is
        // refused.
        String out = run(NSN + "mp add CjMpTarget 60", NSN + "mp add CjNobody 60");
        assertTrue(out.contains("Gave CjMpTarget 60 mission points (total 60)."), out);
        assertTrue(out.contains("No player was found"), out);
        assertEquals(60, PlayerNinjaProgressData.missionPoints(game.player("CjMpTarget")));
        assertEquals(0, PlayerNinjaProgressData.missionPoints(game.player("CjMpAdmin")));
    }

    @Test
    void villageSetForcesTheVillage() {
        ServerPlayer target = game.login("CjVillager", false);
        game.login("CjVillageAdmin", true);
        // The unknown village "nowhere" changes nothing, so the player stays in Mist.
        String out = run(NSN + "village set CjVillager mist", NSN + "village set CjVillager nowhere");
        assertTrue(out.contains("CjVillager now belongs to Kirigakure."), out);
        assertEquals(ShinobiVillage.MIST, PlayerNinjaProgressData.village(target));
    }

    @Test
    void identityEditAndReset() {
        ServerPlayer player = game.login("CjIdentity", true);
        // "add nosuch" fails, and the second water add fails as a duplicate.
        String out = run(NSN + "identity clan set uzumaki", NSN + "identity clan add nosuch",
                NSN + "identity nature add water", NSN + "identity nature add water", NSN + "identity get");
        assertTrue(out.contains("Clan set to Uzumaki.") && out.contains("Added nature release Water."), out);
        assertTrue(out.contains("Could not add that clan."), out);
        assertTrue(out.contains("Could not add that nature release."), out);
        assertTrue(PlayerShinobiData.hasClan(player, ShinobiClan.UZUMAKI));
        // The inventory is emptied before the reset, so the origin scroll the reset hands out can
        // be found.
        player.m_150109_().m_6211_();
        out = run(NSN + "identity reset");
        assertTrue(out.contains("Your shinobi identity was reset."), out);
        assertFalse(PlayerShinobiData.hasIdentity(player));
        assertTrue(holds(player, ModItems.SHINOBI_ORIGIN_SCROLL.get()));
    }

    @Test
    void unlockMangekyouGivesTheKamuiDimension() {
        ServerPlayer player = game.login("CjUnlock", true);
        // The first unlock reports 15 changes and the repeat reports 0. Besides the Kamui item and
        // key, the unlock also gives the Uchiha clan.
        String out = run(NSN + "unlock mangekyou obito", NSN + "unlock mangekyou obito", NSN + "unlock bogus");
        assertTrue(out.contains("Unlocked Obito Mangekyou Sharingan: 15 changes."), out);
        assertTrue(out.contains("Unlocked Obito Mangekyou Sharingan: 0 changes."), out);
        assertTrue(out.contains("Incorrect argument"), out);
        assertTrue(PlayerJutsuUnlockData.hasUnlockedKey(player, "mangekyou_kamui_dimension"));
        assertTrue(holds(player, ModItems.KAMUI_DIMENSION.get()));
        assertTrue(PlayerShinobiData.hasClan(player, ShinobiClan.UCHIHA));
    }

    @Test
    void adminAffiliationCreateAddRemove() {
        ServerPlayer owner = game.login("CjLeader", true);
        AffiliationWorldData data = AffiliationWorldData.get(owner.m_284548_());
        // A repeated name is refused, and "ab" is one character short of the 3-character minimum.
        // organization add makes the named player the owner and sets his custom group.
        String out = run(NSN + "admin affiliation village create Cj Empty Town", NSN + "admin affiliation village create Cj Empty Town",
                NSN + "admin affiliation village create ab", NSN + "admin affiliation organization add CjLeader Cj Red Cloud");
        assertTrue(out.contains("Created the empty village Cj Empty Town."), out);
        assertTrue(out.contains("The name Cj Empty Town is already taken."), out);
        assertTrue(out.contains("The name must be 3 to 32 characters long."), out);
        AffiliationWorldData.Group group = data.group(AffiliationWorldData.GroupKind.ORGANIZATION, "Cj Red Cloud");
        assertEquals(owner.m_20148_(), group.owner());
        assertEquals(group.id(), PlayerNinjaProgressData.customGroup(owner));
        // Both delete and remove remove a village, so the second verb finds nothing. Removing the
        // organization also clears the owner's custom group.
        out = run(NSN + "admin affiliation organization remove Cj Red Cloud", NSN + "admin affiliation village delete Cj Empty Town",
                NSN + "admin affiliation village remove Cj Empty Town");
        assertTrue(out.contains("Removed the organization Cj Red Cloud.") && out.contains("Removed the village Cj Empty Town."), out);
        assertTrue(out.contains("No village named Cj Empty Town exists."), out);
        assertNull(data.group(group.id()));
        assertNull(PlayerNinjaProgressData.customGroup(owner));
    }

    @Test
    void adminBijuuSealBefriendAndStage() {
        ServerPlayer player = game.login("CjBijuu", true);
        // Sealing Kurama twice still leaves one entry. Befriending an unsealed beast is refused,
        // stage 5 exceeds the maximum of 4, and stage 0 is accepted.
        String out = run(NSN + "admin bijuu seal kurama", NSN + "admin bijuu seal kurama", NSN + "admin bijuu befriend shukaku",
                NSN + "admin bijuu kurama 5", NSN + "admin bijuu kurama 0");
        assertTrue(out.contains("Kurama has been sealed in you."), out);
        assertTrue(out.contains("Shukaku is not sealed in you."), out);
        assertTrue(out.contains("Integer must not be more than 4"), out);
        assertTrue(out.contains("Bijuu test state: kurama stage 0"), out);
        assertEquals(List.of(BijuuType.KURAMA), PlayerBijuuData.sealedTypes(player));
        assertTrue(holds(player, ModItems.bijuuTransformation(BijuuType.KURAMA)));
        // the named beast takes the stage, not the one selected before
        run(NSN + "admin bijuu seal shukaku", NSN + "admin bijuu kurama 2");
        assertEquals(BijuuType.KURAMA, PlayerBijuuData.type(player));
        assertEquals(2, PlayerBijuuData.activeStage(player));
    }

    @Test
    void bijuuLocatorNeedsHalfKage() {
        ServerPlayer player = game.login("CjLocator", true);
        // With no mission points the rank check refuses. After 7000 points, NextDue is set to the
        // current game time, so the mission is due at once.
        assertTrue(run(NSN + "admin bijuu_locator_mission").contains("Only Half-Kage and Kage"));
        String out = run(NSN + "mp add CjLocator 7000", NSN + "admin bijuu_locator_mission");
        assertTrue(out.contains("A tailed beast locator mission is ready"), out);
        assertEquals(player.m_284548_().m_46467_(),
                player.getPersistentData().m_128469_("MiriRoBijuuLocatorMission").m_128454_("NextDue"));
    }

    @Test
    void operatorBranchesAreRefusedToOtherPlayers() {
        ServerPlayer player = game.login("CjPlain", false);
        // Each operator branch is answered as an incorrect argument, as if it did not exist, and
        // neither points nor beasts change.
        for (String command : new String[] {"skillpoints add 5", "jutsupoints set 5", "admin skill speed 3",
                "mp add CjPlain 5", "village set CjPlain leaf", "unlock everything", "identity clan set uchiha",
                "identity reset", "admin bijuu seal kurama", "admin bijuu_locator_mission"}) {
            String out = run(NSN + command);
            assertTrue(out.contains("Incorrect argument for command"), out);
        }
        assertEquals(0, PlayerSkillData.getAvailablePoints(player));
        assertTrue(PlayerBijuuData.sealedTypes(player).isEmpty());
    }
}
