/*
 * Checks the server systems that run on their own, through ticks and Forge events, by acting on a
 * shared running game server. Each test logs in its own named player and moves time forward with
 * "tick" commands. It then checks world and player data objects and the chat lines that the
 * harness returns. The server, its saved data and the config are shared with the other test
 * classes. For that reason, tests that enter the Shinobi World toggle back out at the end, and
 * tests that change diplomacy or config values put them back in finally blocks.
 */
package org.miriro.mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import org.junit.jupiter.api.Test;

/** The automatic server systems, driven by ticks and events. */
class ServerSystemsJobsTest extends GameTest {
    /**
     * The level is looked up from the server on each call and is not cached in a field.
     */
    private static ServerLevel shinobiWorld() {
        return game.server().m_129880_(ShinobiDimensions.SHINOBI_WORLD);
    }

    /** Ticks until the level has run its tick at the next multiple of the period. */
    private static void tickUntilMultipleOf(ServerLevel level, long period) {
        // Example with period 200: if the counter is at 1150, then 1150 % 200 = 150 and 200 - 150
        // = 50, which stays 50 after the outer % 200, so it ticks 51 times. If the counter is
        // already at 1200, the inner result is 0 and it ticks once. The extra tick makes sure the
        // tick at the multiple has run, not just been reached.
        game.run("tick " + ((period - level.m_46467_() % period) % period + 1));
    }

    /**
     * Builds the NPC and centres it on the block by adding 0.5 on x and z, but does not put it
     * into the level. Callers add it themselves so they can assert on the boolean the add call
     * returns.
     */
    private static NarutoNpcEntity npc(ServerLevel level, NarutoNpcVariant variant, BlockPos pos) {
        NarutoNpcEntity npc = ModEntities.NARUTO_NPC.get().m_20615_(level);
        npc.setVariant(variant);
        npc.m_6027_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5);
        return npc;
    }

    @Test
    void chakraComesBackAndTheHudFollows() {
        ServerPlayer player = game.login("SysChakra", false);
        int max = PlayerSkillData.getMaxChakra(player);
        // Spending half of the maximum has to succeed first, so that the refused spend on the next
        // line is tested against a pool that is known to be partly used.
        assertTrue(PlayerSkillData.consumeChakra(player, max / 2));
        assertFalse(PlayerSkillData.consumeChakra(player, max)); // not enough left: refused, nothing spent
        int low = PlayerSkillData.getChakra(player);
        // Ticks 201 times instead of 200, so the regeneration for the ten-second mark has already
        // run before the value is read.
        game.run("tick 201"); // one point per 10 s at the base maximum
        int now = PlayerSkillData.getChakra(player);
        assertTrue(now > low, low + " -> " + now);
        // The client-side copy has to equal the server value read just above, which shows the
        // update reached the client within the same ticks.
        assertEquals(now, ClientSkillData.getChakra());
        // The "look" lines are joined with "|" so that one contains check can search the whole HUD
        // text.
        assertTrue(String.join("|", game.run("look")).contains("Chakra: " + now + " / " + max));
    }

    @Test
    void villageBordersWarnAndFlagTrespassers() {
        ServerPlayer player = game.login("SysBorder", false);
        // Toggling moves the player into the Shinobi World. The matching toggle at the end sends
        // them back, so later tests do not start in the wrong dimension.
        ShinobiDimensions.toggle(player);
        ShinobiMapZones.Zone konoha = ShinobiMapZones.Zone.KONOHA;
        // Stands the player at Konoha's centre without a village. After 10 ticks the player must
        // be marked as trespassing in LEAF.
        player.m_6021_(konoha.horizontalCenter().m_123341_(), 64, konoha.horizontalCenter().m_123343_());
        game.run("tick 10");
        assertEquals(ShinobiVillage.LEAF, PlayerNinjaProgressData.trespassVillage(player));
        // Moves the player 5 blocks past the zone's minimum z edge. The next 10 ticks must produce
        // the guard line and clear the trespass mark.
        player.m_6021_(konoha.horizontalCenter().m_123341_(), 64, konoha.minZ() - 5);
        List<String> out = game.run("tick 10");
        assertTrue(out.contains("[SysBorder] chat: Konohagakure Guard: Halt! You are entering our village without permission."), out.toString());
        assertEquals(null, PlayerNinjaProgressData.trespassVillage(player));
        // a villager of their own is no trespasser
        PlayerNinjaProgressData.setVillage(player, ShinobiVillage.LEAF);
        player.m_6021_(konoha.horizontalCenter().m_123341_(), 64, konoha.horizontalCenter().m_123343_());
        game.run("tick 10");
        assertEquals(null, PlayerNinjaProgressData.trespassVillage(player));
        // Clears the village so that a later login under this name starts with no affiliation.
        PlayerNinjaProgressData.clearVillage(player);
        ShinobiDimensions.toggle(player);
    }

    @Test
    void npcPopulationSpawnsInTheShinobiWorldAndRefusesASecondUnique() {
        ServerPlayer player = game.login("SysSpawn", false);
        ShinobiDimensions.toggle(player);
        ServerLevel level = shinobiWorld();
        // Runs up to the next multiple of 200 ticks on the Shinobi World's own counter. The
        // assertion below expects a population pass to have added at least one NPC by then.
        tickUntilMultipleOf(level, 200);
        assertTrue(level.entities().stream().anyMatch(e -> e instanceof NarutoNpcEntity));
        NarutoNpcVariant unique = NarutoNpcVariant.NARUTO;
        // The owner is null only while no NARUTO is registered. In that case the test adds one
        // itself, so the second add below is refused whether the first came from the test or from
        // natural spawning.
        UUID owner = NarutoNpcPopulationData.get(game.server()).uniqueOwner(unique);
        NarutoNpcEntity first = owner == null ? npc(level, unique, player.m_20183_()) : null;
        if (first != null) assertTrue(level.m_7967_(first));
        assertFalse(level.m_7967_(npc(level, unique, player.m_20183_())));
        // Only the NPC this test added is discarded. An owner that came from natural spawning is
        // left alone.
        if (first != null) first.m_146870_();
        ShinobiDimensions.toggle(player);
    }

    @Test
    void diplomacyDriftsAndNpcKageDecide() {
        ServerLevel overworld = game.server().m_129783_();
        VillageDiplomacyData diplomacy = VillageDiplomacyData.get(overworld);
        ShinobiVillage kiri = ShinobiVillage.MIST, kumo = ShinobiVillage.CLOUD;
        try {
            // a non-aggression pact runs out and turns back into peace at the next check
            diplomacy.createOffer(kiri, kumo, VillageRelation.NON_AGGRESSION, 1);
            // The acceptance time is set 24 000 ticks back, with the offer length of 1. This
            // leaves the pact already due to end, so the next 1200-tick check turns it back into
            // peace.
            assertTrue(diplomacy.acceptOffer(kiri, kumo, VillageRelation.NON_AGGRESSION, overworld.m_46467_() - 24_000L));
            assertEquals(VillageRelation.NON_AGGRESSION, diplomacy.relation(kiri, kumo));
            tickUntilMultipleOf(overworld, 1200);
            assertEquals(VillageRelation.PEACE, diplomacy.relation(kiri, kumo));
            // NPC-led villages at peace with a score of −70 or less go to war (at most once per evaluation period)
            diplomacy.setScore(kiri, kumo, -80);
            // With the score at −80 the first pass still leaves peace. The assertion depends on an
            // evaluation for this pair already counting as recent.
            tickUntilMultipleOf(shinobiWorld(), 1200);
            assertEquals(VillageRelation.PEACE, diplomacy.relation(kiri, kumo));
            // Sets the pair's last NPC evaluation time to 0. This lets the next pass decide, and
            // it turns the pair to war.
            diplomacy.markNpcEvaluation(kiri, kumo, 0L);
            tickUntilMultipleOf(shinobiWorld(), 1200);
            assertEquals(VillageRelation.WAR, diplomacy.relation(kiri, kumo));
        } finally {
            // Puts the pair back to peace with a score of 0, because the same diplomacy data is
            // used by the village tests, which also reset the MIST and CLOUD pair.
            diplomacy.setRelation(kiri, kumo, VillageRelation.PEACE);
            diplomacy.setScore(kiri, kumo, 0);
        }
    }

    @Test
    void theKageHearsOfPendingOffersAtLogin() {
        ServerPlayer kage = game.login("SysKage", true);
        PlayerNinjaProgressData.setVillage(kage, ShinobiVillage.STONE);
        // Together with the STONE village, the 7000 points added by command are what the next
        // assertion needs to see the player as active Kage.
        game.run("/naruto_shinobi_nations mp add SysKage 7000");
        VillageDiplomacyData diplomacy = VillageDiplomacyData.get(kage.m_284548_());
        try {
            assertTrue(VillageGovernanceData.get(kage.m_284548_()).isActiveKage(kage));
            diplomacy.createOffer(ShinobiVillage.SAND, ShinobiVillage.STONE, VillageRelation.ALLIANCE, 0);
            // Posting the login event directly runs the login handlers again without reconnecting
            // the player. This is how the pending SAND offer reaches the Kage's chat.
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(kage));
            assertTrue(kage.messages().contains("chat: Sunagakure offers an alliance."), kage.messages().toString());
        } finally {
            // The offer is rejected in finally so that it does not remain pending for later logins
            // of a STONE Kage.
            diplomacy.rejectOffer(ShinobiVillage.SAND, ShinobiVillage.STONE, VillageRelation.ALLIANCE);
            PlayerNinjaProgressData.clearVillage(kage);
        }
    }

    @Test
    void combatRules() {
        ServerPlayer one = game.login("SysFightA", false);
        ServerPlayer two = game.login("SysFightB", false);
        // no fall damage for players; a zombie still takes it
        float health = one.m_21223_();
        // A fall of 30 with multiplier 1 returns false for the player, and health must match the
        // value read before the call.
        assertFalse(one.m_142535_(30.0F, 1.0F, one.m_269291_().m_268989_()));
        assertEquals(health, one.m_21223_());
        // The zombie is created only to call its fall handler. It is never added to the level.
        LivingEntity zombie = (LivingEntity) EntityType.f_20501_.m_20615_(one.m_9236_());
        assertTrue(zombie.m_142535_(30.0F, 1.0F, zombie.m_269291_().m_268989_()));
        // players of one village cannot hurt each other; outside a village they can
        PlayerNinjaProgressData.setVillage(one, ShinobiVillage.SAND);
        PlayerNinjaProgressData.setVillage(two, ShinobiVillage.SAND);
        // While both players are SAND, the hurt call from one to two returns false. After two's
        // village is cleared, the same call returns true.
        assertFalse(two.m_6469_(two.m_269291_().m_269075_(one), 2.0F));
        PlayerNinjaProgressData.clearVillage(two);
        assertTrue(two.m_6469_(two.m_269291_().m_269075_(one), 2.0F));
        PlayerNinjaProgressData.clearVillage(one);
        // the Jump skill raises a jump
        PlayerSkillData.setLevel(one, SkillType.JUMP, 40);
        one.m_20334_(0.0, 0.42, 0.0);
        MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingJumpEvent(one));
        // Expected vertical speed is 0.42 × (1 + 40 × 0.025) = 0.42 × 2 = 0.84, checked within
        // 1e-6, starting from the 0.42 set just before the event.
        assertEquals(0.42 * (1.0 + 40 * 0.025), one.m_20184_().f_82480_, 1.0E-6);
    }

    @Test
    void respawnKeepsProgressAndTheSealedBeastIsReleasedOnDeath() {
        ServerPlayer player = game.login("SysRespawn", true);
        game.run("/naruto_shinobi_nations skillpoints set 37");
        game.run("/naruto_shinobi_nations admin bijuu seal saiken");
        // 1000 damage is more than the player's health, so the single tick that follows handles
        // both the death and the respawn.
        player.m_6469_(player.m_269291_().m_268989_(), 1000.0F);
        List<String> out = game.run("tick");
        assertTrue(out.contains("[SysRespawn] respawned"), out.toString());
        // After respawning, the harness returns a new player object. The old one must differ from
        // it and must no longer be used for data checks.
        ServerPlayer fresh = game.player();
        assertNotEquals(player, fresh);
        // The 37 points set before death must carry over to the new player object.
        assertEquals(37, PlayerSkillData.getAvailablePoints(fresh));
        // The sealed Saiken must now exist in the overworld as a living beast. orElseThrow fails
        // the test if there is none.
        BijuuEntity released = (BijuuEntity) game.server().m_129783_().entities().stream()
                .filter(e -> e instanceof BijuuEntity beast && beast.bijuuType() == BijuuType.SAIKEN && beast.m_6084_())
                .findFirst().orElseThrow();
        // the registry keeps one Saiken: a second wild one of another lineage is refused
        BijuuEntity second = ModEntities.BIJUU.get().m_20615_(fresh.m_9236_());
        second.setBijuuType(BijuuType.SAIKEN);
        // The add is refused because the released Saiken is still alive. It is discarded only
        // after this check.
        assertFalse(fresh.m_9236_().m_7967_(second));
        released.m_146870_();
    }

    @Test
    void npcsFightWithTheirJutsu() {
        ServerPlayer player = game.login("SysNpcFight", false);
        // Moves the player away from the spots other tests use, so stray NPCs do not get in the
        // way of the fight.
        player.m_6021_(300.5, 64, 300.5);
        // The rogue is placed 6 blocks along x from the player. It is given the player as target
        // below, so over 40 ticks it has to hit from range with its jutsu.
        NarutoNpcEntity rogue = npc(player.m_284548_(), NarutoNpcVariant.ROGUE_NINJA, player.m_20183_().m_7918_(6, 0, 0));
        assertTrue(player.m_9236_().m_7967_(rogue));
        rogue.m_6710_(player);
        game.run("tick 40");
        assertTrue(player.m_21223_() < player.m_21233_(), "health " + player.m_21223_());
        rogue.m_146870_();
    }

    @Test
    void gravityPalmBreaksWeakBlocksOnlyWhenConfigured() {
        ServerPlayer player = game.login("SysConfig", true);
        player.m_7678_(500.5, 64, 500.5, 0.0F, 0.0F);
        game.run("/naruto_shinobi_nations identity clan set outsusuki");
        game.run("/naruto_shinobi_nations unlock everything");
        // After the jutsu item is given and used, the hand is given air, so the right click below
        // casts from the learned jutsu and not from the item.
        game.run("give otsutsuki_gravity_palm_jutsu");
        game.run("use");
        game.run("give minecraft:air");
        // The centre is the block about 14 blocks ahead along the player's view from eye height.
        BlockPos center = BlockPos.m_274446_(player.m_146892_().m_82549_(player.m_20154_().m_82490_(14.0)));
        // Counts air blocks below y 64 in a box spanning −6 to +6 on x and z and −6 to −2 on y
        // around the centre. That box holds 13 × 5 × 13 = 845 positions.
        java.util.function.LongSupplier holes = () -> java.util.stream.StreamSupport.stream(BlockPos.m_121940_(
                center.m_7918_(-6, -6, -6), center.m_7918_(6, -2, 6)).spliterator(), false)
                .filter(pos -> pos.m_123342_() < 64 && player.m_9236_().m_8055_(pos).m_60795_()).count();
        try {
            game.run("mouse right");
            game.run("tick");
            // With the config off, the first cast must leave every counted position solid.
            assertEquals(0, holes.getAsLong());
            ModCommonConfig.GRAVITY_PALM_BREAKS_WEAK_BLOCKS.set(true);
            // Chakra is refilled and 200 ticks pass before the second cast, so the second cast is
            // not refused for chakra or timing.
            PlayerSkillData.restoreChakra(player, 1000);
            game.run("tick 200");
            game.run("mouse right");
            game.run("tick");
            // With breaking turned on, the same box must show exactly 64 air positions below y 64.
            assertEquals(64, holes.getAsLong());
        } finally {
            // The config value is global, so it is reset even when an assertion fails.
            ModCommonConfig.GRAVITY_PALM_BREAKS_WEAK_BLOCKS.set(false);
        }
    }

    @Test
    void shinobiWorldSurfaceIsCapturedAsChunksLoad() {
        ServerPlayer player = game.login("SysMap", false);
        ShinobiDimensions.toggle(player);
        // Moving to 3000, 3000 forces new chunks to load. The 20 ticks give the capture time to
        // record them.
        player.m_6021_(3000, 64, 3000);
        game.run("tick 20");
        BlockPos pos = player.m_20183_();
        // Builds the chunk key from block x and z shifted right by 4. For example, 3000 >> 4 =
        // 187.
        assertTrue(ShinobiSurfaceMapData.get(shinobiWorld()).snapshot()
                .containsKey(net.minecraft.world.level.ChunkPos.m_45589_(pos.m_123341_() >> 4, pos.m_123343_() >> 4)));
        ShinobiDimensions.toggle(player);
    }
}
