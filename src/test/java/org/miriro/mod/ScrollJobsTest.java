/*
 * Checks the scrolls that teach jutsus in a fixed order for jutsu points. Each test starts a
 * player with fresh and a set of points and skills, gives a scroll, and uses it repeatedly. The
 * actionbar text shows each refusal or unlock, and the held items and unlock data show what was
 * learned. Most tests give exactly the points the expected unlocks cost, so a balance of 0 at the
 * end also proves that no unlock cost more or less than expected.
 */
package org.miriro.mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** The scrolls that unlock the next jutsu for jutsu points. */
class ScrollJobsTest extends GameTest {
    /**
     * The namespace prefix for giving mod items by their full id.
     */
    private static final String MOD = "naruto_shinobi_nations:";

    private static int jp(ServerPlayer player) {
        return PlayerShinobiData.getJutsuPoints(player);
    }

    @Test
    void releaseScrollsUnlockTheNextJutsuOfAnOwnedNature() {
        // With 30 points, Burning Field costs 25 and leaves 5, so the second use in the same batch
        // is refused for 60.
        ServerPlayer p = fresh("SjRelease", 5000, "jutsupoints set 30");
        String out = run("give " + MOD + "fire_release_scroll", "use");
        assertTrue(out.contains("actionbar: Requires the Fire nature release."), out);
        out = run(NSN + "identity nature add fire", "use");
        assertTrue(out.contains("actionbar: Requires Ninjutsu level 20 (you have 0)."), out);
        out = run(NSN + "admin skill ninjutsu 500", "use", "use");
        assertTrue(out.contains("actionbar: Learned Fire Release: Burning Field for 25 jutsu points."), out);
        assertTrue(out.contains("actionbar: Requires 60 jutsu points (you have 5)."), out);
        assertTrue(holds(p, ModItems.FIRE_BURNING_FIELD_JUTSU.get()));
        assertFalse(PlayerJutsuUnlockData.hasUnlocked(p, JutsuType.FIRE_SEEKING_EMBERS));
        assertEquals(5, jp(p));
        // every release scroll teaches the first jutsu of its own nature
        String[] natures = {"water", "earth", "wind", "lightning"};
        // With 100 points, one use each of the four nature scrolls teaches exactly one jutsu each,
        // and together they spend all 100.
        run(NSN + "jutsupoints set 100");
        for (String nature : natures) {
            run(NSN + "identity nature add " + nature, "give " + MOD + nature + "_release_scroll", "use");
        }
        for (var list : java.util.List.of(PlayerJutsuUnlockData.WATER_RELEASE_JUTSUS, PlayerJutsuUnlockData.EARTH_RELEASE_JUTSUS,
                PlayerJutsuUnlockData.WIND_RELEASE_JUTSUS, PlayerJutsuUnlockData.LIGHTNING_RELEASE_JUTSUS)) {
            assertTrue(holds(p, ModItems.itemFor(list.get(0))), list.get(0).key());
            // nextLocked returning the second entry of each list shows that each scroll taught
            // only the first jutsu.
            assertEquals(list.get(1), PlayerJutsuUnlockData.nextLocked(p, list));
        }
        assertEquals(0, jp(p));
    }

    @Test
    void clanScrollUnlocksTheNextClanJutsu() {
        // 100 points cover Byakugan at 30 plus Tenketsu Strike at 70, leaving 0.
        ServerPlayer p = fresh("SjHyuga", 5020, "jutsupoints set 100", "admin skill dojutsu 100");
        String out = run("give " + MOD + "hyuga_clan_scroll", "use");
        assertTrue(out.contains("actionbar: Requires the Hyuga clan."), out);
        out = run(NSN + "identity clan set hyuga", "use", "use");
        assertTrue(out.contains("actionbar: Learned Hyuuga: Byakugan for 30 jutsu points."), out);
        assertTrue(out.contains("actionbar: Learned Hyuuga: Tenketsu Strike for 70 jutsu points."), out);
        assertFalse(holds(p, ModItems.itemFor(JutsuType.HYUGA_BYAKUGAN)), "an eye ability gives no item");
        assertTrue(holds(p, ModItems.itemFor(JutsuType.HYUGA_TENKETSU_STRIKE)));
        assertEquals(0, jp(p));
    }

    @Test
    void uchihaScrollWalksSharinganMangekyouRinnegan() {
        ServerPlayer p = fresh("SjUchiha", 5040, "identity clan set uchiha", "jutsupoints set 1320", "admin skill dojutsu 110",
                "admin skill genjutsu 80");
        run("give " + MOD + "uchiha_clan_scroll");
        // Eight uses walk the Uchiha path up to the Dojutsu 500 gate. The unlocks spend all 1320
        // points: 140 and 400 are named, and the rest goes to unlocks not named in these checks.
        String out = run("use", "use", "use", "use", "use", "use", "use", "use");
        assertTrue(out.contains("actionbar: Unlocked Uchiha: Three-Tomoe Sharingan for 140 jutsu points."), out);
        assertTrue(out.contains("actionbar: Learned Uchiha: Copy Jutsu for 400 jutsu points."), out);
        assertTrue(holds(p, ModItems.itemFor(JutsuType.UCHIHA_COPY_JUTSU)));
        assertTrue(out.endsWith("actionbar: Requires Dojutsu level 500 (you have 110).\nuse: SUCCESS\n"), out);
        out = run(NSN + "admin skill dojutsu 1000", "use");
        assertTrue(out.contains("actionbar: Requires 1800 jutsu points (you have 0)."), out);
        // 5300 points are exactly 1800 for the Mangekyou plus 3500 for the Rinnegan, which the
        // Eternal Mangekyou unlocks; after that the scroll reports nothing left to learn.
        out = run(NSN + "jutsupoints set 5300", "use", "use");
        assertTrue(out.contains("actionbar: Unlocked Mangekyou Sharingan for 1800 jutsu points."), out);
        assertTrue(out.contains("actionbar: Requires the Eternal Mangekyou Sharingan."), out);
        PlayerMangekyouData.unlockEternal(p);
        out = run("use", "use");
        assertTrue(out.contains("actionbar: Unlocked Rinnegan for 3500 jutsu points."), out);
        assertTrue(out.contains("actionbar: You already know every Uchiha clan jutsu."), out);
        assertTrue(PlayerShinobiData.hasKekkeiGenkai(p, KekkeiGenkai.RINNEGAN));
        assertTrue(holds(p, ModItems.RINNEGAN_SCROLL.get()));
        assertEquals(0, jp(p));
    }

    @Test
    void skillSchoolScrollsUnlockTaijutsuAndMedicalJutsu() {
        // 40 points are spent in full: 25 and 5 are named, and 10 goes to the other Lee manual
        // unlock.
        ServerPlayer p = fresh("SjLee", 5060, "jutsupoints set 40", "admin skill taijutsu 300");
        String out = run("give " + MOD + "lee_taijutsu_manual", "use");
        assertTrue(out.contains("actionbar: Requires the Lee clan."), out);
        out = run(NSN + "identity clan add lee", "use", "use", "give " + MOD + "medical_jutsu_scroll", "use");
        assertTrue(out.contains("actionbar: Learned Taijutsu: Eight Gates I-II for 25 jutsu points."), out);
        assertTrue(holds(p, ModItems.itemFor(JutsuType.LEE_ONE_THOUSAND_METRE_PUNCH)));
        assertTrue(holds(p, ModItems.EIGHT_GATES_INCREASE.get()) && holds(p, ModItems.EIGHT_GATES_DECREASE.get()));
        assertTrue(out.contains("actionbar: Learned Medical Jutsu: Delicate Illness Extraction for 5 jutsu points."), out);
        assertTrue(holds(p, ModItems.itemFor(JutsuType.MEDICAL_DELICATE_EXTRACTION)));
        assertEquals(0, jp(p));
    }

    @Test
    void kageBunshinScrollUnlocksTheNextCloneLevel() {
        ServerPlayer p = fresh("SjClone", 5080, "jutsupoints set 180", "admin skill ninjutsu 1000");
        // 180 points less 140 for level II leaves 40 spent by the first use, so level III's 450
        // meets a balance of 0.
        String out = run("give " + MOD + "kage_bunshin_scroll", "use", "use", "use");
        assertTrue(out.contains("actionbar: Learned Kage Bunshin no Jutsu II for 140 jutsu points."), out);
        assertTrue(out.contains("actionbar: Requires 450 jutsu points (you have 0)."), out);
        assertTrue(holds(p, ModItems.itemFor(JutsuType.KAGE_BUNSHIN_LEVEL_2)));
        assertFalse(PlayerJutsuUnlockData.hasUnlocked(p, JutsuType.KAGE_BUNSHIN_LEVEL_3));
    }

    @Test
    void mangekyouScrollGivesOwnTypeJutsusKamuiDimensionThenSusanoo() {
        ServerPlayer p = fresh("SjObito", 5100, "jutsupoints set 5600", "admin skill dojutsu 1000");
        String out = run("give " + MOD + "mangekyou_sharingan_scroll", "use");
        assertTrue(out.contains("actionbar: Requires Mangekyou Sharingan."), out);
        run(NSN + "identity kekkei add mangekyou_sharingan");
        PlayerMangekyouData.setType(p, MangekyouType.OBITO_KAMUI);
        // Six uses with 5600 points: 2000, 600 and 900 are named, and the remaining 2100 go to the
        // other Kamui unlocks. The last use is refused for 1200, which is Susanoo's next stage.
        out = run("give " + MOD + "mangekyou_sharingan_scroll", "use", "use", "use", "use", "use", "use");
        assertTrue(out.contains("actionbar: Learned Mangekyou: Long-Range Kamui for 2000 jutsu points."), out);
        assertTrue(out.contains("actionbar: Learned Kamui Dimension for 600 jutsu points."), out);
        assertTrue(out.contains("actionbar: Susanoo stage 1 unlocked for 900 jutsu points."), out);
        assertTrue(out.contains("actionbar: Requires 1200 jutsu points (you have 0)."), out);
        assertTrue(holds(p, ModItems.KAMUI_DIMENSION.get()) && holds(p, ModItems.itemFor(JutsuType.UCHIHA_KAMUI_TOUCH)));
        assertTrue(PlayerJutsuUnlockData.hasUnlockedKey(p, MangekyouSharinganScrollItem.KAMUI_DIMENSION_UNLOCK_KEY));
        assertEquals(1, PlayerJutsuUnlockData.getUnlockedSusanooStage(p));
        // another family: its own jutsu, no Kamui dimension, straight on to Susanoo
        ServerPlayer itachi = fresh("SjItachi", 5120, "jutsupoints set 2700", "admin skill dojutsu 1000", "admin skill genjutsu 800",
                "identity kekkei add mangekyou_sharingan");
        PlayerMangekyouData.setType(itachi, MangekyouType.ITACHI_TSUKUYOMI);
        // 2700 points are 1800 for Tsukuyomi plus 900 for Susanoo stage 1; this family never gets
        // the Kamui dimension key.
        out = run("give " + MOD + "mangekyou_sharingan_scroll", "use", "use");
        assertTrue(out.contains("actionbar: Learned Mangekyou: Tsukuyomi for 1800 jutsu points."), out);
        assertTrue(out.contains("actionbar: Susanoo stage 1 unlocked for 900 jutsu points."), out);
        assertFalse(PlayerJutsuUnlockData.hasUnlockedKey(itachi, MangekyouSharinganScrollItem.KAMUI_DIMENSION_UNLOCK_KEY));
    }

    @Test
    void rinneganScrollNeedsRinneganAndEternal() {
        // 2200 points buy exactly Amenotejikara, so the next Rinnegan jutsu meets a balance of 0
        // against its 3000.
        ServerPlayer p = fresh("SjRinnegan", 5140, "jutsupoints set 2200", "admin skill dojutsu 2000");
        String out = run("give " + MOD + "rinnegan_scroll", "use");
        assertTrue(out.contains("actionbar: Requires Rinnegan."), out);
        out = run(NSN + "identity kekkei add rinnegan", "use");
        assertTrue(out.contains("actionbar: Requires the Eternal Mangekyou Sharingan."), out);
        PlayerMangekyouData.setType(p, MangekyouType.SASUKE_AMATERASU); // before the eye: the only family owned
        run(NSN + "identity kekkei add mangekyou_sharingan");
        PlayerMangekyouData.unlockEternal(p);
        out = run("give " + MOD + "rinnegan_scroll", "use", "use");
        assertTrue(out.contains("actionbar: Learned Rinnegan: Amenotejikara for 2200 jutsu points."), out);
        assertTrue(out.contains("actionbar: Requires 3000 jutsu points (you have 0)."), out);
        assertTrue(holds(p, ModItems.itemFor(JutsuType.RINNEGAN_AMENOTEJIKARA)));
    }

    @Test
    void openEternalNeedsMangekyouAndIsConsumedOnce() {
        ServerPlayer p = fresh("SjEternal", 5160);
        String out = run("give " + MOD + "open_eternal", "use");
        assertTrue(out.contains("actionbar: Requires Mangekyou Sharingan."), out);
        // A refused use keeps the item; only a successful unlock consumes it.
        assertTrue(holds(p, ModItems.OPEN_ETERNAL.get()));
        out = run(NSN + "identity kekkei add mangekyou_sharingan", "use");
        assertTrue(out.contains("chat: Eternal Mangekyou Sharingan unlocked!"), out);
        assertTrue(PlayerMangekyouData.hasEternal(p));
        assertFalse(holds(p, ModItems.OPEN_ETERNAL.get()));
        // A second item given after the unlock is refused and stays in the inventory.
        out = run("give " + MOD + "open_eternal", "use");
        assertTrue(out.contains("actionbar: You already have the Eternal Mangekyou Sharingan."), out);
        assertTrue(holds(p, ModItems.OPEN_ETERNAL.get()));
    }

    @Test
    void mokutonScrollUnlocksTheNextWoodReleaseJutsu() {
        // 120 points less 50 for the wall leaves 70, short of the 100 that Wood Clone needs.
        ServerPlayer p = fresh("SjMokuton", 5180, "jutsupoints set 120", "admin skill ninjutsu 200");
        String out = run("give " + MOD + "mokuton_scroll", "use");
        assertTrue(out.contains("actionbar: Requires Mokuton No Jutsu."), out);
        out = run(NSN + "identity kekkei add mokuton", "use", "use");
        assertTrue(out.contains("actionbar: Learned Wood Release: World of Trees Wall for 50 jutsu points."), out);
        assertTrue(out.contains("actionbar: Requires 100 jutsu points (you have 70)."), out);
        assertTrue(holds(p, ModItems.itemFor(JutsuType.WOOD_WORLD_OF_TREES_WALL)));
        assertFalse(PlayerJutsuUnlockData.hasUnlocked(p, JutsuType.WOOD_CLONE));
    }
}
