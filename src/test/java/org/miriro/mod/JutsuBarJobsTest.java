/*
 * Tests the jutsu bar through the launcher: each test makes a player at its own x with shinobi or
 * fresh, fills slots by giving and using items, and casts the selected slot with a right click
 * while holding a flying_raijin_kunai, since a held jutsu item keeps the click for itself. Checks
 * read the action bar and chat lines that run returns, the slots in PlayerJutsuData and entities
 * found with near. setUp adds operator commands and refills chakra after a player exists, which
 * lets a test first see a refusal and then the success. openEye cycles eyes with shift+O and then
 * opens the selected one.
 */
package org.miriro.mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;


import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;

/** The jutsu bar, casting the selected slot, and the keys and mounts around it. */
class JutsuBarJobsTest extends GameTest {

    /**
     * Commands get the NSN prefix like those passed to fresh, and the chakra refill comes last so
     * any later cast starts full.
     */
    private static ServerPlayer setUp(ServerPlayer player, String... commands) {
        for (String command : commands) {
            game.run(NSN + command);
        }
        PlayerSkillData.restoreChakra(player, 1_000_000);
        return player;
    }

    /** Shift+O until the named eye is selected, then O to open it. */
    private static String openEye(String eye) {
        // The loop body is empty because the condition both presses shift+O and tests the output;
        // after 24 presses without a match, whatever eye is then selected gets opened.
        for (int i = 0; i < 24 && !run("key o shift").contains("Selected eye: " + eye); i++) {
        }
        return run("key eye_action");
    }

    /**
     * Returns the first entity in the level, inside the player's box widened by 32.0, whose
     * lower-cased simple class name contains the given text, or null when none matches.
     */
    private static Entity near(ServerPlayer player, String type) {
        return player.m_9236_().m_6443_(Entity.class, player.m_20191_().m_82400_(32.0D),
                e -> e.getClass().getSimpleName().toLowerCase().contains(type)).stream().findFirst().orElse(null);
    }

    @Test
    void jutsuItemFillsAndClearsTheSelectedSlot() {
        ServerPlayer p = shinobi("Bar32", 3200);
        // The item is used before the Wind nature exists, so it is refused and stays in hand for
        // the next use.
        String out = run("give wind_jump_jutsu", "use");
        assertTrue(out.contains("[Bar32] actionbar: Requires the Wind nature release to use."), out);
        setUp(p, "identity nature add wind", "admin skill ninjutsu 100", "unlock jutsus");
        out = run("use", "look");
        assertTrue(out.contains("actionbar: Wind Release: Wind Jump assigned to slot 1.") && out.contains("> | 1. Wind Jump"), out);
        assertEquals("wind_jump", PlayerJutsuData.getSlots(p).get(0));
        // Using the same item again on the slot it fills empties that slot to the empty string.
        assertTrue(run("use").contains("actionbar: Slot 1 cleared."));
        assertEquals("", PlayerJutsuData.getSlots(p).get(0));
    }

    @Test
    void jutsuItemBranches() {
        ServerPlayer p = shinobi("Bar32b", 3250, "admin skill ninjutsu 50");
        // Ninjutsu 50 is enough here, and the clone item unlocks its own jutsu on use.
        assertTrue(run("give kage_bunshin_level_1_jutsu", "use").contains("Kage Bunshin no Jutsu I assigned to slot 1."));
        assertTrue(PlayerJutsuUnlockData.hasUnlocked(p, JutsuType.KAGE_BUNSHIN_LEVEL_1), "the clone item unlocks itself");
        // Eye items only point to the eye action key, so slot 0 keeps the clone jutsu.
        assertTrue(run("give uchiha_sharingan_jutsu", "use").contains("actionbar: Use the eye action key to activate your eyes."));
        assertEquals("kage_bunshin_level_1", PlayerJutsuData.getSlots(p).get(0), "an eye never takes a slot");
        run("give english_mistwood_longbow_piercing_gale_jutsu", "use");
        assertTrue(p.m_21205_().m_41619_() && p.m_150109_().m_36063_(new net.minecraft.world.item.ItemStack(ModItems.MISTWOOD_LONGBOW.get())),
                "the Piercing Gale item becomes the longbow");
    }

    @Test
    void gateItemPutsAnActionInTheSlot() {
        ServerPlayer p = shinobi("Bar33", 3300);
        // A gate item fills the slot with GATE_RAISE_ACTION instead of a jutsu id.
        String out = run("give eight_gates_increase", "use", "look");
        assertTrue(out.contains("[Bar33] actionbar: Eight Gates: Open Gate assigned to slot 1.") && out.contains("1. Eight Gates"), out);
        assertEquals(PlayerJutsuData.GATE_RAISE_ACTION, PlayerJutsuData.getSlots(p).get(0));
        // the slot action casts through the bar: without Lee clan the gate refuses
        assertTrue(run("give flying_raijin_kunai", "mouse right", "mouse right release").contains("actionbar: Requires the Lee clan."));
    }

    @Test
    void mouseButtonsMoveTheSelectionAsTheHudShows() {
        ServerPlayer p = shinobi("Bar34", 3400);
        // Mouse 5 moves the selection from index 0 to 1, which the HUD marks before "2.", so
        // indexes are shown one higher.
        assertTrue(run("mouse 5", "look").contains("1. - | > | 2. -"));
        assertEquals(1, PlayerJutsuData.getSelectedSlot(p));
        // From index 1, two presses of mouse 4 go to 0 and then wrap to 2, the last of the three
        // slots shown as "3.".
        run("mouse 4", "mouse 4");
        assertEquals(2, PlayerJutsuData.getSelectedSlot(p), "previous from the first slot wraps to the last");
        assertTrue(run("look").contains("> | 3. -"));
    }

    @Test
    void rightClickCastsTheSelectedSlotWithTheHeldKeys() {
        ServerPlayer p = shinobi("Bar35", 3500, "identity nature add wind", "admin skill ninjutsu 100", "unlock jutsus");
        run("give wind_jump_jutsu", "use");
        // a jutsu item in hand keeps the right click for the item: nothing is cast
        assertFalse(run("mouse right", "mouse right release").contains("Used"));
        // The player faces +z, so the held left key turns the jump toward +x: x speed above 2 and
        // z speed near zero.
        String out = run("give flying_raijin_kunai", "key a hold", "mouse right", "mouse right release", "key a");
        assertTrue(out.contains("[Bar35] actionbar: Used Wind Release: Wind Jump."), out);
        assertTrue(p.m_20184_().f_82479_ > 2.0D && Math.abs(p.m_20184_().f_82481_) < 0.01D, "jumps to the left: " + p.m_20184_());
        assertFalse(PlayerMovementInputData.get(p).left(), "the release forgets the held keys");
        // Mouse 5 moves to index 1, which was never filled.
        run("mouse 5");
        assertTrue(run("mouse right", "mouse right release").isBlank(), "an empty slot sends nothing");
    }

    @Test
    void aimedJutsuFindsTheCreatureInSight() {
        ServerPlayer target = fresh("Bar35t", 3550);
        // The target stands six blocks ahead along +z of the caster at the same x, so it is in
        // sight.
        target.m_6021_(3550.5, 64.0, 6.5);
        ServerPlayer p = shinobi("Bar35a", 3550, "unlock mangekyou sasuke", "admin skill dojutsu 5000", "admin skill ninjutsu 5000");
        run("give uchiha_amaterasu_target_jutsu", "use");
        openEye("Mangekyou Sharingan");
        // The 70 ticks give the cast time to reach and ignite the target before the fires are
        // counted.
        String out = run("give flying_raijin_kunai", "mouse right", "mouse right release", "tick 70");
        assertFalse(out.contains("No target in sight."), out);
        // extinguishAll returns how many fires of this caster it put out, so above 0 means the
        // target burned.
        assertTrue(AmaterasuManager.extinguishAll(game.server(), p.m_20148_()) > 0, "the creature in sight burns");
    }

    @Test
    void flyingRaijinTeleportsToTheMarkedKunai() {
        ServerPlayer p = shinobi("Bar36", 3600);
        // Holding X while pressing a number picks a Flying Raijin slot; slot 3 has no mark yet.
        assertTrue(run("key x hold", "key 3", "key x").contains("actionbar: Flying Raijin slot 3 is empty."));
        // Two kunai are given so one is left to throw again later; 10 ticks let the thrown one be
        // marked in slot 1.
        assertTrue(run("give flying_raijin_kunai 2", "use", "tick 10").contains("actionbar: Kunai marked in slot 1."));
        assertTrue(run("key x hold", "key 1", "key x").contains("actionbar: Flying Raijin requires 300 Ninjutsu."));
        setUp(p, "admin skill ninjutsu 300");
        Entity kunai = near(p, "kunai");
        double z = kunai.m_20189_();
        assertTrue(z > 5.0D, "the kunai flew off: " + z);
        // Retrieving moves the player onto the kunai, so the player's z matches the kunai's z
        // recorded before.
        assertTrue(run("key x hold", "key 1", "key x").contains("actionbar: Retrieved the kunai from slot 1."));
        assertEquals(z, p.m_20189_(), 0.01D);
        // a kunai stuck in the ground stays a mark long after an arrow would have despawned
        run("use", "tick 1600");
        assertTrue(run("key x hold", "key 1", "key x").contains("actionbar: Teleported to the kunai in slot 1."));
    }

    @Test
    void eyeKeyOpensAndCyclesTheDojutsu() {
        ServerPlayer p = shinobi("Bar37", 3700);
        assertTrue(run("key eye_action").contains("[Bar37] actionbar: You have not unlocked any eye technique."));
        setUp(p, "unlock mangekyou sasuke", "admin skill dojutsu 1000");
        // The first press activates the first eye in the list, the Three-Tomoe Sharingan.
        assertTrue(run("key eye_action").contains("actionbar: Uchiha: Three-Tomoe Sharingan activated."));
        // Selecting another eye with shift+O switches the active eye to it at once.
        String out = run("key o shift");
        assertTrue(out.contains("Selected eye: Uchiha: Two-Tomoe Sharingan") && out.contains("Two-Tomoe Sharingan activated."), out);
        assertTrue(run("key eye_action").contains("Two-Tomoe Sharingan deactivated."));
    }

    @Test
    void susanooKeySummonsAdvancesAndCancels() {
        ServerPlayer p = shinobi("Bar38", 3800, "unlock mangekyou sasuke", "admin skill dojutsu 1000", "admin skill ninjutsu 1000");
        assertTrue(run("key susanoo").contains("[Bar38] actionbar: Activate your Mangekyou Sharingan first."));
        openEye("Mangekyou Sharingan");
        // Chakra is refilled after opening the eye so Susanoo starts from full.
        PlayerSkillData.restoreChakra(p, 1_000_000);
        // Stage 1 is reported only after the 45 ticks.
        assertTrue(run("key susanoo", "tick 45").contains("Susanoo stage 1 activated"));
        assertTrue(run("key susanoo").contains("Susanoo advanced to stage 2"));
        // Shift+K cancels Susanoo, after which no Susanoo entity is left within range of near.
        assertTrue(run("key k shift").contains("actionbar: Susanoo deactivated."));
        assertNull(near(p, "susanoo"));
    }

    @Test
    void chakraWalkKeyToggles() {
        ServerPlayer p = fresh("Bar39", 3900);
        // The same block is placed at y 64 and y 65 one step toward +x, a two-high wall beside the
        // player.
        p.m_9236_().m_46597_(new BlockPos(3901, 64, 0), Blocks.f_50069_.m_49966_());
        p.m_9236_().m_46597_(new BlockPos(3901, 65, 0), Blocks.f_50069_.m_49966_());
        assertTrue(run("key chakra_walk").contains("[Bar39] actionbar: Chakra walk on."));
        // The HUD shows a camera roll once chakra walk has had two ticks.
        assertTrue(run("tick 2", "look").contains("roll"));
        // The V key toggles chakra walk off as chakra_walk toggled it on.
        assertTrue(run("key v").contains("[Bar39] actionbar: Chakra walk off."));
        // the camera eases back, frame by frame, until it is level again
        run("tick 2");
        // Each look renders one more frame of the easing, and after 30 the roll must be gone.
        for (int frame = 0; frame < 30; frame++) run("look");
        assertFalse(run("look").contains("roll"));
    }

    @Test
    void trueHandsFollowTheMovementKeysAndCtrlTogglesAim() {
        ServerPlayer p = shinobi("Bar40", 4000, "unlock everything", "admin skill ninjutsu 5000", "admin skill medical_jutsu 1000");
        run("give wood_true_several_thousand_hands_jutsu", "use", "give flying_raijin_kunai");
        assertTrue(run("mouse right", "mouse right release", "tick 2").contains("actionbar: True Several Thousand Hands!"));
        // The cast puts the player on the hands entity, which the test then moves with the keys.
        Entity hands = p.m_20202_();
        assertTrue(hands instanceof TrueSeveralThousandHandsEntity);
        assertTrue(Minecraft.m_91087_().f_91074_.m_20202_() instanceof TrueSeveralThousandHandsEntity, "the client rides it too");
        double z = hands.m_20189_();
        // Holding W for 20 ticks must carry the hands more than 3 blocks along +z.
        run("key w hold", "tick 20", "key w");
        assertTrue(hands.m_20189_() > z + 3.0D, "moved forward: " + z + " -> " + hands.m_20189_());
        // Ctrl with a right click switches the aim mode instead of casting again.
        assertTrue(run("key ctrl hold", "mouse right", "mouse right release", "key ctrl").contains("actionbar: Aim mode: direct"));
        run("mouse right", "mouse right release", "tick 2");
        assertNull(p.m_20202_(), "cast again ends it");
    }

    @Test
    void mountFormsTakeTheMouseButtons() {
        ServerPlayer p = shinobi("Bar41", 4100, "unlock everything", "admin skill ninjutsu 5000", "admin skill medical_jutsu 1000",
                "admin skill taijutsu 1000");
        run("give turk_asena_celestial_wolf_jutsu", "use", "give flying_raijin_kunai");
        assertTrue(run("mouse right", "mouse right release", "tick 2").contains("actionbar: Asena answers your call."));
        // Projectiles within 16 blocks are counted before and after so only the new orb is
        // measured.
        int before = p.m_9236_().m_6443_(ClanProjectileEntity.class, p.m_20191_().m_82400_(16.0D), e -> true).size();
        run("mouse right", "mouse right release");
        assertEquals(before + 1, p.m_9236_().m_6443_(ClanProjectileEntity.class, p.m_20191_().m_82400_(16.0D), e -> true).size(), "right click fires an orb");
        // Shift with a right click dismisses the mount instead of firing.
        assertTrue(run("key shift hold", "mouse right", "key shift").contains("actionbar: Asena departs."));
        run("give china_celestial_dragon_transformation_jutsu", "use", "give flying_raijin_kunai");
        assertTrue(run("mouse right", "mouse right release", "tick 2").contains("actionbar: The Celestial Dragon rises."));
        // A held right click while on the dragon prints nothing, so no cast happens.
        assertTrue(run("mouse right press", "tick 5", "mouse right release").isBlank(), "the dragon breathes instead of casting");
        assertTrue(run("key shift hold", "mouse right", "key shift").contains("actionbar: The Celestial Dragon fades away."));
    }

    @Test
    void rinneganGateScreenOpensAPortal() {
        ServerPlayer p = shinobi("Bar42", 4200, "unlock everything", "unlock mangekyou sasuke", "admin skill dojutsu 5000", "admin skill ninjutsu 5000");
        // open_eternal is used before the gate jutsu item, which then fills a slot.
        run("give open_eternal", "use", "give rinnegan_dimension_gate_jutsu", "use", "give flying_raijin_kunai");
        assertTrue(run("mouse right", "mouse right release").contains("actionbar: Activate your Rinnegan first."));
        assertTrue(openEye("Rinnegan").contains("Rinnegan activated."));
        String out = run("mouse right", "mouse right release", "look");
        assertTrue(out.contains("screen opened: DimensionGateScreen") && out.contains("[1] [naruto_shinobi_nations:kamui_dimension]"), out);
        assertTrue(run("click 1").contains("actionbar: Opened a gate to naruto_shinobi_nations:kamui_dimension."));
        // Stepping 2.2 blocks along +z walks the player into the opened gate, and two ticks later
        // the player is in the Kamui dimension.
        p.m_6021_(p.m_20185_(), p.m_20186_(), p.m_20189_() + 2.2D);
        run("tick 2");
        assertEquals("naruto_shinobi_nations:kamui_dimension", p.m_9236_().m_46472_().m_135782_().toString());
    }

    @Test
    void kamuiSlotTravelsToTheKamuiDimensionAndBack() {
        ServerPlayer p = shinobi("Bar43", 4300);
        assertTrue(run("give kamui_dimension", "use").contains("actionbar: Requires Mangekyou Sharingan."));
        // The obito Mangekyou with high Dojutsu and Ninjutsu is what lets the Kamui item take slot
        // 1.
        setUp(p, "unlock mangekyou obito", "admin skill dojutsu 5000", "admin skill ninjutsu 5000");
        assertTrue(run("use").contains("actionbar: Kamui Dimension assigned to slot 1."));
        openEye("Mangekyou Sharingan");
        PlayerSkillData.restoreChakra(p, 1_000_000);
        // The cast needs 45 ticks to finish the trip into the Kamui dimension.
        run("give flying_raijin_kunai", "mouse right", "mouse right release", "tick 45");
        assertEquals("naruto_shinobi_nations:kamui_dimension", p.m_9236_().m_46472_().m_135782_().toString());
        // After 100 more ticks the same slot cast again returns the player to the overworld.
        run("tick 100", "mouse right", "mouse right release", "tick 45");
        assertEquals("minecraft:overworld", p.m_9236_().m_46472_().m_135782_().toString());
    }
}
