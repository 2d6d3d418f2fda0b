package org.miriro.mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;

/** Jobs 32–43: the jutsu bar, casting the selected slot, and the keys and mounts around it. */
class JutsuBarJobsTest extends GameTest {

    /** Plays the lines one after another and returns everything printed. */
    private static String play(String... lines) {
        List<String> out = new ArrayList<>();
        for (String line : lines) {
            out.addAll(game.run(line));
        }
        return String.join("\n", out);
    }

    /** A fresh operator with the given commands run and full chakra. */
    private static ServerPlayer shinobi(String name, String... commands) {
        return setUp(game.login(name, true), commands);
    }

    private static ServerPlayer setUp(ServerPlayer player, String... commands) {
        for (String command : commands) {
            game.run(NSN + command);
        }
        PlayerSkillData.restoreChakra(player, 1_000_000);
        return player;
    }

    /** Shift+O until the named eye is selected, then O to open it. */
    private static String openEye(String eye) {
        for (int i = 0; i < 24 && !play("key o shift").contains("Selected eye: " + eye); i++) {
        }
        return play("key eye_action");
    }

    private static Entity near(ServerPlayer player, String type) {
        return player.m_9236_().m_6443_(Entity.class, player.m_20191_().m_82400_(16.0D),
                e -> e.getClass().getSimpleName().toLowerCase().contains(type)).stream().findFirst().orElse(null);
    }

    @Test
    void job32JutsuItemFillsAndClearsTheSelectedSlot() {
        ServerPlayer p = shinobi("Bar32");
        String out = play("give wind_jump_jutsu", "use");
        assertTrue(out.contains("[Bar32] actionbar: Requires the Wind nature release to use."), out);
        setUp(p, "identity nature add wind", "admin skill ninjutsu 100", "unlock jutsus");
        out = play("use", "look");
        assertTrue(out.contains("actionbar: Wind Release: Wind Jump assigned to slot 1.") && out.contains("> | 1. Wind Jump"), out);
        assertEquals("wind_jump", PlayerJutsuData.getSlots(p).get(0));
        assertTrue(play("use").contains("actionbar: Slot 1 cleared."));
        assertEquals("", PlayerJutsuData.getSlots(p).get(0));
    }

    @Test
    void jutsuItemBranches() {
        ServerPlayer p = shinobi("Bar32b", "admin skill ninjutsu 50");
        assertTrue(play("give kage_bunshin_level_1_jutsu", "use").contains("Kage Bunshin no Jutsu I assigned to slot 1."));
        assertTrue(PlayerJutsuUnlockData.hasUnlocked(p, JutsuType.KAGE_BUNSHIN_LEVEL_1), "the clone item unlocks itself");
        assertTrue(play("give uchiha_sharingan_jutsu", "use").contains("actionbar: Use the eye action key to activate your eyes."));
        assertEquals("kage_bunshin_level_1", PlayerJutsuData.getSlots(p).get(0), "an eye never takes a slot");
        play("give english_mistwood_longbow_piercing_gale_jutsu", "use");
        assertTrue(p.m_21205_().m_41619_() && p.m_150109_().m_36063_(new net.minecraft.world.item.ItemStack(ModItems.MISTWOOD_LONGBOW.get())),
                "the Piercing Gale item becomes the longbow");
    }

    @Test
    void job33GateItemPutsAnActionInTheSlot() {
        ServerPlayer p = shinobi("Bar33");
        String out = play("give eight_gates_increase", "use", "look");
        assertTrue(out.contains("[Bar33] actionbar: Eight Gates: Open Gate assigned to slot 1.") && out.contains("1. Eight Gates"), out);
        assertEquals(PlayerJutsuData.GATE_RAISE_ACTION, PlayerJutsuData.getSlots(p).get(0));
        // the slot action casts through the bar: without Lee clan the gate refuses
        assertTrue(play("give flying_raijin_kunai", "mouse right", "mouse right release").contains("actionbar: Requires the Lee clan."));
    }

    @Test
    void job34MouseButtonsMoveTheSelectionAsTheHudShows() {
        ServerPlayer p = shinobi("Bar34");
        assertTrue(play("mouse 5", "look").contains("1. - | > | 2. -"));
        assertEquals(1, PlayerJutsuData.getSelectedSlot(p));
        play("mouse 4", "mouse 4");
        assertEquals(2, PlayerJutsuData.getSelectedSlot(p), "previous from the first slot wraps to the last");
        assertTrue(play("look").contains("> | 3. -"));
    }

    @Test
    void job35RightClickCastsTheSelectedSlotWithTheHeldKeys() {
        ServerPlayer p = shinobi("Bar35", "identity nature add wind", "admin skill ninjutsu 100", "unlock jutsus");
        play("give wind_jump_jutsu", "use");
        // a jutsu item in hand keeps the right click for the item: nothing is cast
        assertFalse(play("mouse right", "mouse right release").contains("Used"));
        String out = play("give flying_raijin_kunai", "key a hold", "mouse right", "mouse right release", "key a");
        assertTrue(out.contains("[Bar35] actionbar: Used Wind Release: Wind Jump."), out);
        assertTrue(p.m_20184_().f_82479_ > 2.0D && Math.abs(p.m_20184_().f_82481_) < 0.01D, "jumps to the left: " + p.m_20184_());
        assertFalse(PlayerMovementInputData.get(p).left(), "the release forgets the held keys");
        play("mouse 5");
        assertEquals("", play("mouse right", "mouse right release"), "an empty slot sends nothing");
    }

    @Test
    void job36FlyingRaijinTeleportsToTheMarkedKunai() {
        ServerPlayer p = shinobi("Bar36");
        assertTrue(play("key x hold", "key 3", "key x").contains("actionbar: Flying Raijin slot 3 is empty."));
        assertTrue(play("give flying_raijin_kunai 2", "use", "tick 10").contains("actionbar: Kunai marked in slot 1."));
        assertTrue(play("key x hold", "key 1", "key x").contains("actionbar: Flying Raijin requires 300 Ninjutsu."));
        setUp(p, "admin skill ninjutsu 300");
        Entity kunai = near(p, "kunai");
        double z = kunai.m_20189_();
        assertTrue(z > 5.0D, "the kunai flew off: " + z);
        assertTrue(play("key x hold", "key 1", "key x").contains("actionbar: Retrieved the kunai from slot 1."));
        assertEquals(z, p.m_20189_(), 0.01D);
    }

    @Test
    void job37EyeKeyOpensAndCyclesTheDojutsu() {
        ServerPlayer p = shinobi("Bar37");
        assertTrue(play("key eye_action").contains("[Bar37] actionbar: You have not unlocked any eye technique."));
        setUp(p, "unlock mangekyou sasuke", "admin skill dojutsu 1000");
        assertTrue(play("key eye_action").contains("actionbar: Uchiha: Three-Tomoe Sharingan activated."));
        String out = play("key o shift");
        assertTrue(out.contains("Selected eye: Uchiha: Two-Tomoe Sharingan") && out.contains("Two-Tomoe Sharingan activated."), out);
        assertTrue(play("key eye_action").contains("Two-Tomoe Sharingan deactivated."));
    }

    @Test
    void job38SusanooKeySummonsAdvancesAndCancels() {
        ServerPlayer p = shinobi("Bar38", "unlock mangekyou sasuke", "admin skill dojutsu 1000", "admin skill ninjutsu 1000");
        assertTrue(play("key susanoo").contains("[Bar38] actionbar: Activate your Mangekyou Sharingan first."));
        openEye("Mangekyou Sharingan");
        PlayerSkillData.restoreChakra(p, 1_000_000);
        assertTrue(play("key susanoo", "tick 45").contains("Susanoo stage 1 activated"));
        assertTrue(play("key susanoo").contains("Susanoo advanced to stage 2"));
        assertTrue(play("key k shift").contains("actionbar: Susanoo deactivated."));
        assertNull(near(p, "susanoo"));
    }

    @Test
    void job39ChakraWalkKeyToggles() {
        ServerPlayer p = fresh("Bar39", 3900);
        p.m_9236_().m_46597_(new BlockPos(3901, 64, 0), Blocks.f_50069_.m_49966_());
        p.m_9236_().m_46597_(new BlockPos(3901, 65, 0), Blocks.f_50069_.m_49966_());
        assertTrue(play("key chakra_walk").contains("[Bar39] actionbar: Chakra walk on."));
        assertTrue(play("tick 2", "look").contains("roll"));
        assertTrue(play("key v").contains("[Bar39] actionbar: Chakra walk off."));
        // the camera eases back, frame by frame, until it is level again
        play("tick 2");
        for (int frame = 0; frame < 30; frame++) play("look");
        assertFalse(play("look").contains("roll"));
    }

    @Test
    void job40TrueHandsFollowTheMovementKeysAndCtrlTogglesAim() {
        ServerPlayer p = shinobi("Bar40", "unlock everything", "admin skill ninjutsu 5000", "admin skill medical_jutsu 1000");
        play("give wood_true_several_thousand_hands_jutsu", "use", "give flying_raijin_kunai");
        assertTrue(play("mouse right", "mouse right release", "tick 2").contains("actionbar: True Several Thousand Hands!"));
        Entity hands = p.m_20202_();
        assertTrue(hands instanceof TrueSeveralThousandHandsEntity);
        assertTrue(Minecraft.m_91087_().f_91074_.m_20202_() instanceof TrueSeveralThousandHandsEntity, "the client rides it too");
        double z = hands.m_20189_();
        play("key w hold", "tick 20", "key w");
        assertTrue(hands.m_20189_() > z + 3.0D, "moved forward: " + z + " -> " + hands.m_20189_());
        assertTrue(play("key ctrl hold", "mouse right", "mouse right release", "key ctrl").contains("actionbar: Aim mode: direct"));
        play("mouse right", "mouse right release", "tick 2");
        assertNull(p.m_20202_(), "cast again ends it");
    }

    @Test
    void job41MountFormsTakeTheMouseButtons() {
        ServerPlayer p = shinobi("Bar41", "unlock everything", "admin skill ninjutsu 5000", "admin skill medical_jutsu 1000",
                "admin skill taijutsu 1000");
        play("give turk_asena_celestial_wolf_jutsu", "use", "give flying_raijin_kunai");
        assertTrue(play("mouse right", "mouse right release", "tick 2").contains("actionbar: Asena answers your call."));
        int before = p.m_9236_().m_6443_(ClanProjectileEntity.class, p.m_20191_().m_82400_(16.0D), e -> true).size();
        play("mouse right", "mouse right release");
        assertEquals(before + 1, p.m_9236_().m_6443_(ClanProjectileEntity.class, p.m_20191_().m_82400_(16.0D), e -> true).size(), "right click fires an orb");
        assertTrue(play("key shift hold", "mouse right", "key shift").contains("actionbar: Asena departs."));
        play("give china_celestial_dragon_transformation_jutsu", "use", "give flying_raijin_kunai");
        assertTrue(play("mouse right", "mouse right release", "tick 2").contains("actionbar: The Celestial Dragon rises."));
        assertEquals("", play("mouse right press", "tick 5", "mouse right release"), "the dragon breathes instead of casting");
        assertTrue(play("key shift hold", "mouse right", "key shift").contains("actionbar: The Celestial Dragon fades away."));
    }

    @Test
    void job42RinneganGateScreenOpensAPortal() {
        ServerPlayer p = shinobi("Bar42", "unlock everything", "unlock mangekyou sasuke", "admin skill dojutsu 5000", "admin skill ninjutsu 5000");
        play("give open_eternal", "use", "give rinnegan_dimension_gate_jutsu", "use", "give flying_raijin_kunai");
        assertTrue(play("mouse right", "mouse right release").contains("actionbar: Activate your Rinnegan first."));
        assertTrue(openEye("Rinnegan").contains("Rinnegan activated."));
        String out = play("mouse right", "mouse right release", "look");
        assertTrue(out.contains("screen opened: DimensionGateScreen") && out.contains("[1] [naruto_shinobi_nations:kamui_dimension]"), out);
        assertTrue(play("click 1").contains("actionbar: Opened a gate to naruto_shinobi_nations:kamui_dimension."));
        p.m_6021_(p.m_20185_(), p.m_20186_(), p.m_20189_() + 2.2D);
        play("tick 2");
        assertEquals("naruto_shinobi_nations:kamui_dimension", p.m_9236_().m_46472_().m_135782_().toString());
    }

    @Test
    void job43KamuiSlotTravelsToTheKamuiDimensionAndBack() {
        ServerPlayer p = shinobi("Bar43");
        assertTrue(play("give kamui_dimension", "use").contains("actionbar: Requires Mangekyou Sharingan."));
        setUp(p, "unlock mangekyou obito", "admin skill dojutsu 5000", "admin skill ninjutsu 5000");
        assertTrue(play("use").contains("actionbar: Kamui Dimension assigned to slot 1."));
        openEye("Mangekyou Sharingan");
        PlayerSkillData.restoreChakra(p, 1_000_000);
        play("give flying_raijin_kunai", "mouse right", "mouse right release", "tick 45");
        assertEquals("naruto_shinobi_nations:kamui_dimension", p.m_9236_().m_46472_().m_135782_().toString());
        play("tick 100", "mouse right", "mouse right release", "tick 45");
        assertEquals("minecraft:overworld", p.m_9236_().m_46472_().m_135782_().toString());
    }
}
