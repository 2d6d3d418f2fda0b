/*
 * Drives weapon items and NPC spawn eggs through the GameTest harness: each test starts with
 * fresh, gives items and acts with run, then checks the text run returns (such as "use: SUCCESS"
 * or a chakra message) against values read back from players and NPCs. npcAhead supplies a target
 * by using a spawn egg on the ground. "tick N" commands advance time so charges build, projectiles
 * land and cooldowns run out, and m_6021_ moves entities to set up range checks.
 */
package org.miriro.mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** The Mist swords, the Mistwood longbow, kunai throws and the NPC spawn eggs. */
class WeaponJobsTest extends GameTest {

    /** Spawns an NPC with its egg dz blocks ahead of the player and keeps it still. */
    private static NarutoNpcEntity npcAhead(String variant, int dz) {
        ServerPlayer player = game.player();
        // dz is an absolute z coordinate, not an offset from the player, so the egg is used on
        // block (floor of m_20185_, 63, dz); the search box spans one block either side of it,
        // from y 63 to 66.
        int x = (int) Math.floor(player.m_20185_());
        run("give " + variant + "_spawn_egg", "useon " + x + " 63 " + dz);
        List<NarutoNpcEntity> found = player.m_284548_().m_6443_(NarutoNpcEntity.class,
                new AABB(x - 1, 63, dz - 1, x + 2, 66, dz + 2), npc -> true);
        // Takes the last match; if no NPC appeared the list is empty and get throws, failing the
        // test here.
        NarutoNpcEntity npc = found.get(found.size() - 1);
        npc.m_21557_(true);
        return npc;
    }

    private static long projectiles(ServerPlayer player) {
        return player.m_284548_().m_6443_(NinjaToolProjectileEntity.class, player.m_20191_().m_82400_(40.0), e -> true).size();
    }

    @Test
    void mistSwordsNeedTaijutsuChargeHiramekareiAndUseChakraWithCooldown() {
        ServerPlayer player = fresh("Sword44", 4400);
        NarutoNpcEntity npc = npcAhead("anbu", 4);
        run("give hiramekarei");
        float health = npc.m_21223_();
        // Below 200 Taijutsu the attack is refused with an actionbar message, health stays
        // unchanged, and use fails as well.
        assertTrue(run("attack " + npc.m_19879_()).contains("actionbar: Requires 200 Taijutsu."));
        assertEquals(health, npc.m_21223_());
        assertTrue(run("use").contains("use: FAIL"));

        // Taijutsu 250 passes the 200 requirement, and two attacks 20 ticks apart give a
        // HiramekareiCharge of 2.
        run("/naruto_shinobi_nations admin skill taijutsu 250", "attack " + npc.m_19879_(), "tick 20", "attack " + npc.m_19879_(), "tick 20");
        assertEquals(2, player.m_21205_().m_41783_().m_128451_("HiramekareiCharge"));
        health = npc.m_21223_();
        int chakra = PlayerSkillData.getChakra(player);
        npc.m_6021_(4400.5, 64.0, 4.5);
        assertTrue(run("use").contains("use: SUCCESS"));
        assertTrue(npc.m_21223_() < health);
        // The charged use costs exactly 50 chakra, resets the charge to 0 and starts a cooldown
        // that the very next use reports.
        assertEquals(chakra - 50, PlayerSkillData.getChakra(player));
        assertEquals(0, player.m_21205_().m_41783_().m_128451_("HiramekareiCharge"));
        assertTrue(run("use").contains("use: on cooldown"));

        // Kubikiribocho's cleave costs 60 chakra; Nuibari needs someone in sight
        run("give kubikiribocho");
        // Leaves exactly 59 chakra, one below the 60 needed; from 150 it consumes 91. Restoring
        // 100 then lets the cleave succeed.
        PlayerSkillData.consumeChakra(player, PlayerSkillData.getChakra(player) - 59);
        assertTrue(run("use").contains("Not enough chakra (60 needed)."));
        PlayerSkillData.restoreChakra(player, 100);
        assertTrue(run("use").contains("use: SUCCESS"));
        assertTrue(player.m_36335_().m_41519_(ModItems.KUBIKIRIBOCHO.get()));
        // At z 40.5 the player is about 36 blocks from the NPC near z 4.5, so Nuibari finds no
        // target.
        player.m_6021_(4400.5, 64.0, 40.5);
        assertTrue(run("give nuibari", "use").contains("No target in range."));
    }

    @Test
    void mistwoodLongbowShootsAChargedArrow() {
        ServerPlayer player = fresh("Bow45", 4500);
        NarutoNpcEntity npc = npcAhead("anbu", 6);
        float health = npc.m_21223_();
        run("give mistwood_longbow", "use", "mouse right release");
        // A release right after use spawns no arrow; only the release after 20 ticks of drawing
        // fires.
        assertEquals(0, player.m_284548_().m_6443_(ClanProjectileEntity.class, player.m_20191_().m_82400_(20.0), e -> true).size());
        run("use", "tick 20", "mouse right release");
        assertTrue(player.m_36335_().m_41519_(ModItems.MISTWOOD_LONGBOW.get()));
        run("tick 3");
        assertTrue(npc.m_21223_() <= health - 32.0F, "a full draw hits for 32: " + npc.m_21223_());
        assertEquals(1, player.m_21205_().m_41773_());
    }

    @Test
    void kunaiAndExplosiveKunaiFlyHitAndKeepTheirCooldowns() {
        ServerPlayer player = fresh("Kunai46", 4600);
        NarutoNpcEntity npc = npcAhead("anbu", 6);
        float health = npc.m_21223_();
        assertTrue(run("give kunai 3", "use").contains("use: CONSUME"));
        // One throw of three kunai leaves 2; after 6 ticks the NPC is exactly 4.0 lower, within
        // 0.01, and the cooldown has ended.
        assertEquals(2, player.m_21205_().m_41613_());
        assertTrue(run("use").contains("use: on cooldown"));
        run("tick 6");
        assertEquals(health - 4.0F, npc.m_21223_(), 0.01F);
        assertFalse(run("use").contains("on cooldown"));

        run("tick 40");
        long before = projectiles(player);
        health = npc.m_21223_();
        npc.m_6021_(4600.5, 64.0, 4.5);
        player.m_146926_(30.0F);
        run("give explosive_kunai 2", "use", "tick 5");
        assertTrue(run("use").contains("use: on cooldown"));
        // An unchanged projectile count means the explosive kunai is gone within 5 ticks, while
        // the NPC must still lose more than 3.
        assertEquals(before, projectiles(player), "the explosive kunai burst on the ground");
        assertTrue(npc.m_21223_() < health - 3.0F, "blast: " + (health - npc.m_21223_()));
    }

    @Test
    void spawnEggSpawnsItsNpcAsAManualSpawn() {
        ServerPlayer player = fresh("Egg47", 4700);
        // Using the egg in the air passes and keeps both eggs; using it on block (4700, 63, 3)
        // consumes one.
        assertTrue(run("give kisame_spawn_egg 2", "use").contains("use: PASS"));
        assertEquals(2, player.m_21205_().m_41613_());
        assertTrue(run("useon 4700 63 3").contains("useon: CONSUME"));
        NarutoNpcEntity npc = player.m_284548_().m_6443_(NarutoNpcEntity.class,
                new AABB(4699, 63, 2, 4702, 66, 5), e -> true).get(0);
        assertEquals(NarutoNpcVariant.KISAME, npc.getVariant());
        assertTrue(npc.m_20240_(new CompoundTag()).m_128471_("ManualNarutoSpawn"));
        assertTrue(ShinobiSpawnRules.wasManuallySpawned(npc), "the spawn egg's finalize event marks it manual");
        assertEquals(1, player.m_21205_().m_41613_());
    }
}
