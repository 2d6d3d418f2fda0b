/*
 * Drives four features end to end through the GameTest harness: a summoning jutsu, a hand effect,
 * NPC diplomacy and the upkeep of village merchants. Each test sends text commands through run or
 * game.run, lets ticks pass, and then checks the entities it finds near a player or inside a level
 * area. The diplomacy test changes a relation that is shared server-wide, so it saves the old
 * value and restores it in a finally block together with the NPCs it spawned. The merchant test
 * toggles a player into the shinobi world and back again so that the level runs its NPC systems.
 */
package org.miriro.mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** The classes once missing from the tree that no other test drives: each through the job that uses it. */
class MissingClassesTest extends GameTest {

    /**
     * Looks for entities of the given type inside the player's m_20191_ box grown by 16 blocks and
     * keeps only those passing m_6084_; the tests below count on finding every summon or effect
     * inside that radius.
     */
    private static <T extends Entity> List<T> near(ServerPlayer player, Class<T> type) {
        return player.m_9236_().m_6443_(type, player.m_20191_().m_82400_(16.0D), e -> e.m_6084_());
    }

    @Test
    void siberianBeastSummonsBearsBoundToTheCasterThatGoWhenDismissed() {
        ServerPlayer p = shinobi("MissBear", 7100, "identity clan set russia_clan", "unlock everything", "admin skill ninjutsu 5000");
        // Two ticks after the cast, all four bears must already exist, and each of them is checked
        // against the caster's UUID.
        run("give russia_siberian_beast_jutsu", "use", "give flying_raijin_kunai", "mouse right", "mouse right release", "tick 2");
        List<MorozBearEntity> bears = near(p, MorozBearEntity.class);
        assertEquals(4, bears.size());
        // Checks both directions: a bear belongs to its caster's m_20148_ and rejects a freshly
        // random UUID, so belongs cannot simply return true.
        assertTrue(bears.stream().allMatch(b -> b.belongs(p.m_20148_()) && !b.belongs(java.util.UUID.randomUUID())));
        // Holding shift and casting again dismisses the beasts rather than summoning more, and two
        // ticks are enough for them to disappear.
        run("key shift hold", "mouse right", "key shift", "tick 2");
        assertTrue(near(p, MorozBearEntity.class).isEmpty(), "shift-cast dismisses the beasts");
    }

    @Test
    void rasenganShowsItsFxInTheHandUntilItsDurationEnds() {
        ServerPlayer p = shinobi("MissRasengan", 7200, "unlock everything", "admin skill ninjutsu 5000");
        run("give rasengan_jutsu", "use", "give flying_raijin_kunai", "mouse right", "mouse right release", "tick");
        List<NarutoJutsuFxEntity> fx = near(p, NarutoJutsuFxEntity.class);
        assertEquals(1, fx.size());
        assertEquals(1, fx.get(0).kind(), "rasengan");
        // A duration of 19 is the reason for "tick 20" below: one tick more than the effect's
        // lifetime.
        assertEquals(19, fx.get(0).duration());
        run("tick 20");
        assertTrue(near(p, NarutoJutsuFxEntity.class).isEmpty(), "gone after its duration");
    }

    @Test
    void npcAlliesFollowDiplomacyAndOnlyTheirOwnGroupAnswersACallForHelp() {
        ServerPlayer p = shinobi("MissDiplo", 7300);
        // The relation is read before any change so the finally block can restore it whatever
        // happens, because other tests read the same server-wide diplomacy data.
        VillageDiplomacyData diplomacy = VillageDiplomacyData.get(game.server().m_129783_());
        VillageRelation before = diplomacy.relation(ShinobiVillage.LEAF, ShinobiVillage.SAND);
        List<NarutoNpcEntity> npcs = new ArrayList<>();
        try {
            diplomacy.setRelation(ShinobiVillage.LEAF, ShinobiVillage.SAND, VillageRelation.ALLIANCE);
            for (String variant : List.of("leaf_genin", "iruka", "sand_genin", "rogue_ninja")) {
                // The x coordinate grows by two blocks for each NPC already spawned, giving 7303,
                // 7305, 7307 and 7309, so the four eggs never land on the same block.
                run("give " + variant + "_spawn_egg", "useon " + (7300 + 3 + 2 * npcs.size()) + " 63 0");
                // Each new NPC is picked by its variant key; orElseThrow fails the test at once if
                // an egg produced nothing within 16 blocks.
                npcs.add(near(p, NarutoNpcEntity.class).stream().filter(n -> n.getVariant().key().equals(variant)).findFirst().orElseThrow());
            }
            NarutoNpcEntity leaf = npcs.get(0), iruka = npcs.get(1), sand = npcs.get(2), rogue = npcs.get(3);
            assertTrue(leaf.m_7307_(sand) && sand.m_7307_(leaf), "villages in alliance");
            assertFalse(leaf.m_7307_(rogue));
            // The leaf NPC is handed its ally as a target directly, so the assertion shows that
            // the target is refused, not merely never chosen.
            leaf.m_6710_(sand);
            assertNull(leaf.m_5448_(), "an ally is never taken as target");
            // Attacking the leaf genin is the call for help: only iruka, from the same village,
            // turns on the player; the allied sand genin and the rogue ninja stay without a
            // target.
            run("attack " + leaf.m_19879_());
            assertEquals(p, iruka.m_5448_(), "the village's own shinobi answer the call");
            assertNull(sand.m_5448_(), "an allied village is not its response group");
            assertNull(rogue.m_5448_());
            diplomacy.setRelation(ShinobiVillage.LEAF, ShinobiVillage.SAND, VillageRelation.PEACE);
            assertFalse(leaf.m_7307_(sand), "the alliance ended");
        } finally {
            // Spawned NPCs are removed even when an assertion fails, so they cannot take part in
            // other tests.
            npcs.forEach(Entity::m_146870_);
            diplomacy.setRelation(ShinobiVillage.LEAF, ShinobiVillage.SAND, before);
        }
    }

    @Test
    void villageCentresKeepThreeMerchantsInTheShinobiWorld() {
        ServerLevel level = game.server().m_129880_(ShinobiDimensions.SHINOBI_WORLD);
        BlockPos centre = ShinobiMapZones.Zone.SUNAGAKURE.horizontalCenter();
        // The box spans 48 blocks horizontally but 400 vertically around the zone centre, so
        // merchants are counted whatever height they stand at.
        AABB area = new AABB(centre).m_82377_(48, 400, 48);
        // A supplier re-queries the level on every call, so each assertion sees the merchants that
        // exist at that moment and not a stale list.
        java.util.function.Supplier<List<Mob>> merchants = () -> level.m_6443_(Mob.class, area,
                m -> m.m_6084_() && ShinobiVillagerMerchantManager.isManagedMerchant(m));
        ServerPlayer p = game.login("MissMerchants", false);
        ShinobiDimensions.toggle(p); // the level's NPC systems run only while someone is there
        // Advances to one tick past the next multiple of 200 on m_46467_. For example, at 450: 450
        // % 200 = 50, 200 − 50 + 1 = 151 ticks, which ends at 601, just after the check at 600.
        game.run("tick " + (200 - level.m_46467_() % 200 + 1));
        assertEquals(3, merchants.get().size());
        assertTrue(merchants.get().stream().allMatch(m -> m.getPersistentData().m_128461_("NarutoShinobiNationsMerchant").equals("sand")));
        // One managed merchant is removed; a full 200 ticks later the next check must have brought
        // the count back to three.
        merchants.get().get(0).m_146870_();
        game.run("tick 200");
        assertEquals(3, merchants.get().size(), "topped up at the next check");
        // A second toggle brings the player back, so later tests do not start in the shinobi
        // world.
        ShinobiDimensions.toggle(p);
    }
}
