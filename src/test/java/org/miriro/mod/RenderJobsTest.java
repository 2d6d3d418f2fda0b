/*
 * Checks the client side of the game: HUD overlays that show data synced from the server, a
 * renderer for every registered mod entity type, and how the local player model is drawn.
 * Server-side actions are driven with run, and the client frame is then read with look or by
 * calling the entity render dispatcher directly. The player-drawing test wraps the dispatcher with
 * a buffer source that records each render type requested and the pose matrix at that moment, so
 * assertions compare which skins and transforms would be drawn without drawing anything.
 */
package org.miriro.mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import org.joml.Matrix4f;
import org.miriro.mod.client.ClientMangekyouBlindnessData;
import org.miriro.mod.client.ClientTsukuyomiData;
import org.junit.jupiter.api.Test;

/** The HUD overlays draw the synced data; every renderer built at client start renders its entity; rendering the
 *  player follows its disguise, bijuu form and wall. */
class RenderJobsTest extends GameTest {
    @Test
    void hudShowsTheChakraTheServerSynced() {
        game.login("HudViewer", false);
        PlayerSkillData.consumeChakra(game.player(), 40);
        game.run("tick");
        String frame = game.run("look").get(0);
        // 40 chakra spent from 100 leaves 60, and one tick is enough for the client HUD to show
        // it.
        assertTrue(frame.contains("Chakra: 60 / 100"), frame);
        assertTrue(frame.contains("1x / 1x"), frame);
    }

    @Test
    void everyRegisteredRendererRendersAnEntityOfItsType() {
        Minecraft minecraft = Minecraft.m_91087_();
        EntityRenderDispatcher dispatcher = minecraft.m_91290_();
        // The dispatcher must hold exactly one renderer for each entry in
        // ModEntities.ENTITY_TYPES.
        assertEquals(ModEntities.ENTITY_TYPES.getEntries().size(), dispatcher.renderers().size());
        List<String> failures = new ArrayList<>();
        for (EntityType<?> type : dispatcher.renderers().keySet()) {
            Entity entity = type.m_20615_(minecraft.f_91073_);
            // Failures are collected instead of thrown, so one run lists every type whose renderer
            // fails and not just the first one.
            try {
                dispatcher.m_114384_(entity, 0.0D, 0.0D, 0.0D, 0.0F, 1.0F, new PoseStack(), MultiBufferSource.NONE, 0xF000F0);
            } catch (RuntimeException e) {
                failures.add(type + ": " + e);
            }
        }
        // The local player is rendered outside the try block, so an exception from its renderer
        // fails the test directly.
        dispatcher.m_114384_(minecraft.f_91074_, 0.0D, 0.0D, 0.0D, 0.0F, 1.0F, new PoseStack(), MultiBufferSource.NONE, 0xF000F0);
        assertEquals(List.of(), failures);
        // The player renderer carries exactly three layers.
        assertEquals(3, ((LivingEntityRenderer<?, ?>) dispatcher.m_114382_(minecraft.f_91074_)).layers().size());
    }


    @Test
    void serverActionsTurnTheirOverlaysOn() {
        shinobi("HudBijuu", 2200, "admin bijuu seal gyuki");
        assertTrue(run("give gyuki_transformation_seal", "use", "give ryo", "mouse right", "look").contains("| Gyuki - Stage 1 |"));

        ServerPlayer amber = shinobi("HudAmber", 2210, "admin skill ninjutsu 100");
        // The first cast is refused because Fuinjutsu is 0 against the 10 required; the command
        // line that follows raises the skill and casts again.
        assertTrue(run("give germany_amber_recall_jutsu", "use").contains("Requires Fuinjutsu level 10 (you have 0)."));
        run(NSN + "admin skill fuinjutsu 100", NSN + "unlock everything", "use", "give ryo", "mouse right", "mouse right release");
        assertTrue(run("look").contains("Amber Recall active"));
        assertTrue(amber.getPersistentData().m_128441_("MiriRoAmberRecall"));
        // Casting a second time ends Amber Recall, and its overlay disappears.
        assertFalse(run("mouse right", "mouse right release", "look").contains("Amber Recall active"), "recast returns and clears it");

        ServerPlayer hands = shinobi("HudHands", 2220, "unlock everything", "admin skill ninjutsu 5000", "admin skill medical_jutsu 1000");
        run("give wood_true_several_thousand_hands_jutsu", "use", "give ryo", "mouse right", "mouse right release", "tick 2");
        assertTrue(run("look").contains("True Several Thousand Hands: tracking"));
        // Chakra is topped up so the second cast, with ctrl held, cannot fail for lack of chakra;
        // that cast switches the overlay from tracking to direct aim.
        PlayerSkillData.restoreChakra(hands, 1_000_000);
        assertTrue(run("key ctrl hold", "mouse right", "mouse right release", "key ctrl", "look").contains("True Several Thousand Hands: direct aim"));

        // an open Sharingan shakes the camera, reads the slot of the player in view, and the Mangekyou blinds slowly
        shinobi("HudTarget", 2230, "admin skill ninjutsu 100");
        game.player().m_6021_(2230.5D, 64.0D, 5.5D);
        run("give transformation_technique_jutsu", "use");
        shinobi("HudEyes", 2230, "unlock mangekyou sasuke", "admin skill dojutsu 1000");
        assertTrue(run("key eye_action", "look").contains("camera: "));
        assertTrue(run("tick 60", "look").contains("| HudTarget | 1. Transformation Technique |"));
        // Each try presses o with shift, for at most 8 tries, until the activation message
        // appears. Nothing here asserts that it appeared; the blindness progress over 0.002 after
        // 200 ticks shows the Mangekyou was active.
        for (int i = 0; i < 8 && !run("key o shift").contains("Mangekyou Sharingan activated."); i++) {
        }
        run("tick 200", "look");
        assertTrue(ClientMangekyouBlindnessData.progress() > 0.002F);
    }

    @Test
    void tsukuyomiTakesThePlayerInViewIntoTheIllusionUntilItEnds() {
        ServerPlayer target = shinobi("DreamTarget", 2240, "admin skill medical_jutsu 10000");
        target.m_21153_(target.m_21233_());
        shinobi("DreamCaster", 2240, "unlock mangekyou itachi", "admin skill dojutsu 1000", "admin skill ninjutsu 5000");
        // The first cast is refused at Genjutsu 0 against 800; the command line that follows
        // raises the skill to 1000 and opens the eyes before activating the Mangekyou.
        assertTrue(run("give uchiha_tsukuyomi_jutsu", "use").contains("[DreamCaster] actionbar: Requires Genjutsu level 800 (you have 0)."));
        run(NSN + "admin skill genjutsu 1000", "use", "give ryo", "key eye_action");
        for (int i = 0; i < 8 && !run("key o shift").contains("Mangekyou Sharingan activated."); i++) {
        }
        // From x 2260.5 no player is in view, so there is no lock; from 2240.5, z −5.5, the target
        // standing at x 2240 is locked.
        assertTrue(run("/jtp 2260.5 64 0.5", "mouse right").contains("actionbar: No target locked for Tsukuyomi."));
        assertTrue(run("/jtp 2240.5 64 -5.5", "mouse right").contains("actionbar: Preparing Mangekyou: Tsukuyomi..."));
        game.switchTo("DreamTarget");
        // The test switches to the target and waits 45 ticks so the preparation can finish before
        // the dimension is checked.
        run("tick 45", "look");
        assertEquals(TsukuyomiManager.TSUKUYOMI_DIMENSION, target.m_9236_().m_46472_());
        assertTrue(ClientTsukuyomiData.active());
        // 180 rounds of 20 ticks allow up to 3,600 ticks. Restoring the target to full health
        // before each round keeps it alive inside the illusion until the illusion ends by itself.
        for (int i = 0; i < 180; i++) { // the scene's 80 damage a second kills even 1024 health
            target.m_21153_(target.m_21233_());
            run("tick 20");
        }
        assertEquals(Level.f_46428_, target.m_9236_().m_46472_());
        // On return the target is back at x 2240.5, within 1e-6.
        assertEquals(2240.5D, target.m_20185_(), 1.0E-6D);
        assertFalse(ClientTsukuyomiData.active());
    }

    @Test
    void renderingThePlayerFollowsDisguiseBijuuFormAndWallWalk() {
        ServerPlayer player = shinobi("DrawMe", 2400, "admin skill ninjutsu 100");
        PoseStack pose = new PoseStack();
        List<String> drawn = new ArrayList<>();
        List<Matrix4f> poses = new ArrayList<>();
        // Instead of drawing, the buffer source records the name of each render type asked for and
        // a copy of the current pose matrix, then hands back VertexConsumer.NONE. The copy matters
        // because the stack's matrix keeps changing while rendering continues.
        MultiBufferSource buffer = type -> {
            drawn.add(type.toString());
            poses.add(new Matrix4f(pose.m_85850_().m_252922_()));
            return VertexConsumer.NONE;
        };
        // Both lists are cleared before each render, so every assertion sees a single frame.
        Runnable draw = () -> {
            drawn.clear();
            poses.clear();
            Minecraft.m_91087_().m_91290_().m_114384_(Minecraft.m_91087_().f_91074_, 0.0D, 0.0D, 0.0D, 0.0F, 1.0F, pose, buffer, 0xF000F0);
        };
        draw.run();
        // The first render type requested for the plain player serves as the reference skin for
        // every later comparison.
        String skin = drawn.get(0);

        // transformation: nothing ahead is refused; an NPC ahead is drawn instead of the player; a block hides the player
        assertTrue(run("give transformation_technique_jutsu", "use", "give ryo", "mouse right").contains("actionbar: Look at a creature or block to copy."));
        // With an anbu NPC spawned at z 4 ahead of the player, the cast copies it, and the frame
        // draws the anbu instead of the player's skin.
        run("give anbu_spawn_egg", "useon 2400 63 4", "give ryo", "mouse right");
        draw.run();
        assertTrue(!drawn.contains(skin) && drawn.stream().anyMatch(t -> t.contains("anbu")), drawn.toString());
        // With m_146926_ set to 90.0F a block is copied instead, and the frame then requests no
        // render type at all; setting it back to 0 and shift-casting restores the plain skin.
        player.m_146926_(90.0F);
        assertTrue(run("mouse right").contains("actionbar: Transformation active."));
        draw.run();
        assertEquals(List.of(), drawn);
        player.m_146926_(0.0F);
        run("key shift hold", "mouse right", "key shift");
        draw.run();
        assertEquals(skin, drawn.get(0));

        // a controlled full form draws the beast, not the player
        run(NSN + "admin bijuu seal gyuki", NSN + "admin bijuu gyuki 4");
        draw.run();
        assertTrue(!drawn.contains(skin) && drawn.stream().anyMatch(t -> t.contains("bijuu")), drawn.toString());
        run(NSN + "admin bijuu gyuki 0");

        // walking on a wall to the east turns the player model on its side
        player.m_9236_().m_46597_(new BlockPos(2401, 64, 0), Blocks.f_50069_.m_49966_());
        player.m_9236_().m_46597_(new BlockPos(2401, 65, 0), Blocks.f_50069_.m_49966_());
        run("key chakra_walk", "tick 2");
        draw.run();
        assertEquals(skin, drawn.get(0));
        // The first pose's m00 is cos of the model's turn about an axis other than x; cos 90° = 0,
        // so a value of 0 means the model has been turned a quarter turn onto its side.
        assertEquals(0.0F, poses.get(0).m00(), 1.0E-4F, poses.get(0).toString());
    }
}
