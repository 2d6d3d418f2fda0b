/*
 * Client-side Forge handlers that turn local input into serverbound packets and change how players
 * are drawn and sized. Login and logout reset the per-world client caches, and login pushes the
 * configured eye appearance to the server. Each client tick drains the key mappings into packets
 * and streams movement for ridden TrueSeveralThousandHandsEntity and AsenaWolfEntity mounts. Raw
 * key and mouse events are caught first, so chords and clicks become squad orders, Flying Raijin
 * slots, bijuu, dragon, Asena or jutsu actions. Render, size and jump events read the disguise,
 * bijuu, Susanoo and chakra-walk state held by the Client*Data classes.
 */
package org.miriro.mod.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.math.Axis;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;
import org.miriro.mod.AsenaWolfEntity;
import org.miriro.mod.BijuuEntity;
import org.miriro.mod.BijuuManager;
import org.miriro.mod.BijuuTransformationItem;
import org.miriro.mod.ChinaCelestialDragonEntity;
import org.miriro.mod.ClientJutsuBarData;
import org.miriro.mod.ClientSkillData;
import org.miriro.mod.EightGatesControlItem;
import org.miriro.mod.JutsuItem;
import org.miriro.mod.ModClientConfig;
import org.miriro.mod.ModNetworking;
import org.miriro.mod.ServerboundAsenaActionPacket;
import org.miriro.mod.ServerboundAsenaControlPacket;
import org.miriro.mod.ServerboundBijuuMeleePacket;
import org.miriro.mod.ServerboundCastSelectedJutsuPacket;
import org.miriro.mod.ServerboundChinaDragonBreathPacket;
import org.miriro.mod.ServerboundEyeActionPacket;
import org.miriro.mod.ServerboundEyeAppearancePacket;
import org.miriro.mod.ServerboundFlyingRaijinPacket;
import org.miriro.mod.ServerboundMoveJutsuSlotPacket;
import org.miriro.mod.ServerboundRequestSkillDataPacket;
import org.miriro.mod.ServerboundRequestSquadPacket;
import org.miriro.mod.ServerboundRequestVillageManagementPacket;
import org.miriro.mod.ServerboundSquadOrderPacket;
import org.miriro.mod.ServerboundSusanooActionPacket;
import org.miriro.mod.ServerboundToggleChakraWalkPacket;
import org.miriro.mod.ServerboundTrueHandsControlPacket;
import org.miriro.mod.SkillType;
import org.miriro.mod.SquadManager;
import org.miriro.mod.SusanooEntity;
import org.miriro.mod.TransformationMovementManager;
import org.miriro.mod.TrueSeveralThousandHandsEntity;

/**
 * Subscribed on the Forge bus for the client dist only; the static fields below carry state from
 * one event to the next.
 */
@Mod.EventBusSubscriber(modid = "naruto_shinobi_nations", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ClientForgeEvents {
    /**
     * Set by onKeyInput from the shift bit of the raw EYE_ACTION press and consumed by
     * onClientTick, so a shift-press still counts even if shift is released before the tick drains
     * the click.
     */
    private static boolean eyeCycleRequested;
    /**
     * Last strafe, forward, yaw and pitch sent for the hands mount; they are compared against the
     * current values to decide whether a new packet is needed.
     */
    private static float lastHandsStrafe;
    private static float lastHandsForward;
    private static float lastHandsYaw;
    private static float lastHandsPitch;
    /**
     * Ticks since the last hands packet; when it reaches 5 a packet is resent even with no change.
     */
    private static int handsControlKeepAlive;
    /**
     * Same change-detection snapshot for the Asena wolf, with a jump flag in place of pitch.
     */
    private static float lastAsenaStrafe;
    private static float lastAsenaForward;
    private static float lastAsenaYaw;
    private static boolean lastAsenaJump;
    private static int asenaControlKeepAlive;
    /**
     * Re-entrancy guard: true only while a disguise target is being drawn from onRenderPlayer, so
     * a player-type target firing this event again renders normally instead of recursing.
     */
    private static boolean renderingDisguise;

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Every client cache tied to players or entities is wiped, so state from one connection
        // does not carry into the next.
        ClientSurfaceMapData.clearForWorldChange();
        ClientEyeStateData.clear();
        ClientAmberRecallData.clear();
        ClientDojutsuInsightData.clear();
        ClientEyeAppearanceData.clear();
        ByakuganXrayRenderer.clear();
        ClientChakraWalkData.clear();
        ClientBijuuData.clear();
        BijuuPlayerVisualRenderer.clear();
        ClientDisguiseData.clear();
        ClientKamuiIntangibilityData.clear();
        ClientMangekyouBlindnessData.clear();
        ClientTsukuyomiData.clear();
    }

    @SubscribeEvent
    public static void onLogin(ClientPlayerNetworkEvent.LoggingIn event) {
        // The surface map is reset on both login and logout. The configured eye offsets and size
        // steps are sent once so the server knows this client's eye appearance from the start.
        ClientSurfaceMapData.clearForWorldChange();
        ModNetworking.CHANNEL.sendToServer(new ServerboundEyeAppearancePacket(
                ModClientConfig.EYE_OFFSET_X.get(),
                ModClientConfig.EYE_OFFSET_Y.get(),
                ModClientConfig.EYE_SIZE_STEPS.get()));
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        Minecraft minecraft = Minecraft.m_91087_();
        // This sits before the phase filter, so it runs in both START and END phases and
        // re-applies the player flags every half-tick for as long as the player's UUID is marked
        // active.
        if (minecraft.f_91074_ != null && ClientKamuiIntangibilityData.isActive(minecraft.f_91074_.m_20148_())) {
            minecraft.f_91074_.f_19794_ = true;
            minecraft.f_91074_.f_19789_ = 0.0F;
            minecraft.f_91074_.m_6853_(false);
            minecraft.f_91074_.m_150110_().f_35936_ = true;
            minecraft.f_91074_.m_150110_().f_35935_ = true;
        }
        // ClientChakraWalkData.tick runs here and again after the END filter, so it advances twice
        // per client tick while the other data classes tick once.
        if (event.phase == TickEvent.Phase.START) {
            ClientChakraWalkData.tick();
        }
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        ClientClanVisualData.tick();
        ClientPhantomInvasion.tick();
        ClientChakraWalkData.tick();
        ClientChakraWalkVisualData.tick();
        ClientTsukuyomiData.tick();
        // Mount input is sent before the key mappings are drained, once per END tick.
        sendTrueHandsControls(minecraft);
        sendAsenaControls(minecraft);
        // Each while loop drains every queued click of its mapping. Clicks made with no player, or
        // while f_91080_ is set, are still consumed and dropped, not kept for later.
        while (SkillKeyMappings.OPEN_SKILLS.m_90859_()) {
            if (minecraft.f_91074_ != null && minecraft.f_91080_ == null) {
                ModNetworking.CHANNEL.sendToServer(new ServerboundRequestSkillDataPacket());
                minecraft.m_91152_(new SkillScreen());
            }
        }
        while (SkillKeyMappings.PREVIOUS_JUTSU_SLOT.m_90859_()) {
            if (minecraft.f_91074_ != null && minecraft.f_91080_ == null) {
                ModNetworking.CHANNEL.sendToServer(new ServerboundMoveJutsuSlotPacket(-1));
            }
        }
        while (SkillKeyMappings.NEXT_JUTSU_SLOT.m_90859_()) {
            if (minecraft.f_91074_ != null && minecraft.f_91080_ == null) {
                ModNetworking.CHANNEL.sendToServer(new ServerboundMoveJutsuSlotPacket(1));
            }
        }
        while (SkillKeyMappings.EYE_ACTION.m_90859_()) {
            if (minecraft.f_91074_ != null && minecraft.f_91080_ == null) {
                // The cycle flag is true if the raw press carried shift or shift is held now.
                ModNetworking.CHANNEL.sendToServer(new ServerboundEyeActionPacket(eyeCycleRequested || isShiftDown(minecraft)));
            }
            // Reset per drained click, so of several clicks in one tick only the first can use the
            // shift remembered from onKeyInput.
            eyeCycleRequested = false;
        }
        while (SkillKeyMappings.EYE_ALIGNMENT.m_90859_()) {
            // Discard queued presses; the key is handled in onKeyInput.
        }
        while (SkillKeyMappings.CHAKRA_WALK.m_90859_()) {
            if (minecraft.f_91074_ != null && minecraft.f_91080_ == null) {
                ModNetworking.CHANNEL.sendToServer(new ServerboundToggleChakraWalkPacket());
            }
        }
        while (SkillKeyMappings.OPEN_SQUAD_COMMAND.m_90859_()) {
            // Discard queued presses.
        }
        while (SkillKeyMappings.SUSANOO.m_90859_()) {
            if (minecraft.f_91074_ != null && minecraft.f_91080_ == null) {
                // The shift state at drain time picks the Susanoo action variant.
                ModNetworking.CHANNEL.sendToServer(new ServerboundSusanooActionPacket(isShiftDown(minecraft)));
            }
        }
    }

    /**
     * Streams rider input while m_20202_ is a TrueSeveralThousandHandsEntity. A packet goes out
     * when strafe or forward moves by more than 0.001, or when yaw (after Mth.m_14177_) or pitch
     * moves by more than 0.5. Otherwise the counter sends every fifth unchanged tick: it reads 1,
     * 2, 3, 4, then reaches 5 and sends. A changed tick short-circuits the increment and resets
     * the counter.
     */
    private static void sendTrueHandsControls(Minecraft minecraft) {
        if (minecraft.f_91074_ == null || !(minecraft.f_91074_.m_20202_() instanceof TrueSeveralThousandHandsEntity)) {
            // On dismount only strafe, forward and the counter reset; yaw and pitch keep their
            // last values. A first mounted tick with no input and an unchanged view may therefore
            // send nothing until the keep-alive fires.
            lastHandsStrafe = 0.0F;
            lastHandsForward = 0.0F;
            handsControlKeepAlive = 0;
            return;
        }
        float strafe = minecraft.f_91074_.f_108618_.f_108566_;
        float forward = minecraft.f_91074_.f_108618_.f_108567_;
        float yaw = minecraft.f_91074_.m_146908_();
        float pitch = minecraft.f_91074_.m_146909_();
        boolean changed = Math.abs(strafe - lastHandsStrafe) > 0.001F
                || Math.abs(forward - lastHandsForward) > 0.001F
                || Math.abs(Mth.m_14177_(yaw - lastHandsYaw)) > 0.5F
                || Math.abs(pitch - lastHandsPitch) > 0.5F;
        // Pre-increment inside the condition means the counter only advances on unchanged ticks.
        if (changed || ++handsControlKeepAlive >= 5) {
            ModNetworking.CHANNEL.sendToServer(new ServerboundTrueHandsControlPacket(strafe, forward, yaw, pitch));
            lastHandsStrafe = strafe;
            lastHandsForward = forward;
            lastHandsYaw = yaw;
            lastHandsPitch = pitch;
            handsControlKeepAlive = 0;
        }
    }

    /**
     * Same scheme as the hands mount, but it tracks the jump key state instead of pitch. Any flip
     * of jump sends at once, so both the press and the release reach the server in the tick they
     * happen.
     */
    private static void sendAsenaControls(Minecraft minecraft) {
        if (minecraft.f_91074_ == null || !(minecraft.f_91074_.m_20202_() instanceof AsenaWolfEntity)) {
            lastAsenaStrafe = 0.0F;
            lastAsenaForward = 0.0F;
            lastAsenaJump = false;
            asenaControlKeepAlive = 0;
            return;
        }
        float strafe = minecraft.f_91074_.f_108618_.f_108566_;
        float forward = minecraft.f_91074_.f_108618_.f_108567_;
        float yaw = minecraft.f_91074_.m_146908_();
        // Held-state query on the mapping in f_92089_, sampled once per tick.
        boolean jump = minecraft.f_91066_.f_92089_.m_90857_();
        boolean changed = Math.abs(strafe - lastAsenaStrafe) > 0.001F
                || Math.abs(forward - lastAsenaForward) > 0.001F
                || Math.abs(Mth.m_14177_(yaw - lastAsenaYaw)) > 0.5F
                || jump != lastAsenaJump;
        if (changed || ++asenaControlKeepAlive >= 5) {
            ModNetworking.CHANNEL.sendToServer(new ServerboundAsenaControlPacket(strafe, forward, yaw, jump));
            lastAsenaStrafe = strafe;
            lastAsenaForward = forward;
            lastAsenaYaw = yaw;
            lastAsenaJump = jump;
            asenaControlKeepAlive = 0;
        }
    }

    /**
     * HIGHEST priority lets these chords claim a press, and cancel it where cancelable, before
     * lower-priority listeners act on it. Only GLFW_PRESS is handled, so repeats and releases pass
     * through untouched.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onKeyInput(InputEvent.Key event) {
        if (event.getAction() != GLFW.GLFW_PRESS) {
            return;
        }
        // The mapping key is built from both key code and scancode, so isActiveAndMatches below
        // respects user rebinding.
        InputConstants.Key key = InputConstants.m_84827_(event.getKey(), event.getScanCode());
        Minecraft minecraft = Minecraft.m_91087_();
        // Z is polled straight from the window, so it acts as a held modifier for digits 1–7 or
        // keypad 1–7. A digit with no order, such as Z+8, falls through to the later checks, and Z
        // is checked before X.
        if (minecraft.f_91074_ != null && minecraft.f_91080_ == null
                && InputConstants.m_84830_(minecraft.m_91268_().m_85439_(), GLFW.GLFW_KEY_Z)) {
            SquadManager.SquadOrder order = squadOrder(event.getKey());
            if (order != null) {
                // Orders from the key chord carry two empty lists, with no selected targets
                // attached.
                ModNetworking.CHANNEL.sendToServer(new ServerboundSquadOrderPacket(order, List.of(), List.of()));
                if (event.isCancelable()) {
                    event.setCanceled(true);
                }
                return;
            }
        }
        // B is compared as a raw GLFW code rather than a key mapping, so it requests squad data no
        // matter how controls are bound.
        if (minecraft.f_91074_ != null && minecraft.f_91080_ == null && event.getKey() == GLFW.GLFW_KEY_B) {
            ModNetworking.CHANNEL.sendToServer(new ServerboundRequestSquadPacket());
            if (event.isCancelable()) {
                event.setCanceled(true);
            }
            return;
        }
        // X plus a digit picks a Flying Raijin slot; for example X+KP_0 sends slot 9.
        if (minecraft.f_91074_ != null && minecraft.f_91080_ == null
                && InputConstants.m_84830_(minecraft.m_91268_().m_85439_(), GLFW.GLFW_KEY_X)) {
            int flyingRaijinSlot = flyingRaijinSlot(event.getKey());
            if (flyingRaijinSlot >= 0) {
                ModNetworking.CHANNEL.sendToServer(new ServerboundFlyingRaijinPacket(flyingRaijinSlot));
                if (event.isCancelable()) {
                    event.setCanceled(true);
                }
                return;
            }
        }
        // EYE_ALIGNMENT is acted on at press time here, which is why the tick loop only discards
        // its queued clicks.
        if (SkillKeyMappings.EYE_ALIGNMENT.isActiveAndMatches(key) && minecraft.f_91074_ != null && minecraft.f_91080_ == null) {
            ModNetworking.CHANNEL.sendToServer(new ServerboundRequestVillageManagementPacket());
            if (event.isCancelable()) {
                event.setCanceled(true);
            }
            return;
        }
        // No cancel and no return: the press still queues a click for the tick handler, and this
        // only records whether shift was held. A later press without shift overwrites the flag.
        if (SkillKeyMappings.EYE_ACTION.isActiveAndMatches(key)) {
            eyeCycleRequested = (event.getModifiers() & GLFW.GLFW_MOD_SHIFT) != 0;
        }
    }

    /**
     * Maps main-row and keypad digits 1–7 to orders; null tells the caller the key is not a squad
     * chord.
     */
    private static SquadManager.SquadOrder squadOrder(int keyCode) {
        return switch (keyCode) {
            case GLFW.GLFW_KEY_1, GLFW.GLFW_KEY_KP_1 -> SquadManager.SquadOrder.RETREAT_VILLAGE;
            case GLFW.GLFW_KEY_2, GLFW.GLFW_KEY_KP_2 -> SquadManager.SquadOrder.DEFEND_AREA;
            case GLFW.GLFW_KEY_3, GLFW.GLFW_KEY_KP_3 -> SquadManager.SquadOrder.ATTACK_AREA;
            case GLFW.GLFW_KEY_4, GLFW.GLFW_KEY_KP_4 -> SquadManager.SquadOrder.ATTACK_EVERYTHING;
            case GLFW.GLFW_KEY_5, GLFW.GLFW_KEY_KP_5 -> SquadManager.SquadOrder.ATTACK_HOSTILES;
            case GLFW.GLFW_KEY_6, GLFW.GLFW_KEY_KP_6 -> SquadManager.SquadOrder.FOLLOW_ME;
            case GLFW.GLFW_KEY_7, GLFW.GLFW_KEY_KP_7 -> SquadManager.SquadOrder.WAIT_HERE;
            default -> null;
        };
    }

    /**
     * Maps 1–9 to slots 0–8 and 0 to slot 9, matching the keyboard row order; -1 marks a
     * non-digit.
     */
    private static int flyingRaijinSlot(int keyCode) {
        return switch (keyCode) {
            case GLFW.GLFW_KEY_1, GLFW.GLFW_KEY_KP_1 -> 0;
            case GLFW.GLFW_KEY_2, GLFW.GLFW_KEY_KP_2 -> 1;
            case GLFW.GLFW_KEY_3, GLFW.GLFW_KEY_KP_3 -> 2;
            case GLFW.GLFW_KEY_4, GLFW.GLFW_KEY_KP_4 -> 3;
            case GLFW.GLFW_KEY_5, GLFW.GLFW_KEY_KP_5 -> 4;
            case GLFW.GLFW_KEY_6, GLFW.GLFW_KEY_KP_6 -> 5;
            case GLFW.GLFW_KEY_7, GLFW.GLFW_KEY_KP_7 -> 6;
            case GLFW.GLFW_KEY_8, GLFW.GLFW_KEY_KP_8 -> 7;
            case GLFW.GLFW_KEY_9, GLFW.GLFW_KEY_KP_9 -> 8;
            case GLFW.GLFW_KEY_0, GLFW.GLFW_KEY_KP_0 -> 9;
            default -> -1;
        };
    }

    /**
     * Combines Screen.m_96638_ with direct polling of both shift keys, so shift is seen whichever
     * source reports it.
     */
    private static boolean isShiftDown(Minecraft minecraft) {
        long window = minecraft.m_91268_().m_85439_();
        return Screen.m_96638_()
                || InputConstants.m_84830_(window, GLFW.GLFW_KEY_LEFT_SHIFT)
                || InputConstants.m_84830_(window, GLFW.GLFW_KEY_RIGHT_SHIFT);
    }

    /**
     * Same combination for both control keys.
     */
    private static boolean isControlDown(Minecraft minecraft) {
        long window = minecraft.m_91268_().m_85439_();
        return Screen.m_96637_()
                || InputConstants.m_84830_(window, GLFW.GLFW_KEY_LEFT_CONTROL)
                || InputConstants.m_84830_(window, GLFW.GLFW_KEY_RIGHT_CONTROL);
    }

    private static boolean isZDown(Minecraft minecraft) {
        return InputConstants.m_84830_(minecraft.m_91268_().m_85439_(), GLFW.GLFW_KEY_Z);
    }



    /**
     * Uses the Pre event so cancelling stops the vanilla click. The branches run in order and the
     * first match wins, so a bijuu left click never reaches the Asena or jutsu handling.
     */
    @SubscribeEvent
    public static void onMouseButton(InputEvent.MouseButton.Pre event) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null) {
            return;
        }

        ClientBijuuData.State bijuuState = ClientBijuuData.get(minecraft.f_91074_.m_19879_());
        // An uncontrolled bijuu at stage 2 or 3 swallows left clicks with no packet. A controlled
        // stage 2–3 falls through to the next checks.
        if (minecraft.f_91080_ == null && event.getAction() == GLFW.GLFW_PRESS && event.getButton() == GLFW.GLFW_MOUSE_BUTTON_LEFT
                && bijuuState != null && !bijuuState.controlled() && bijuuState.activeStage() >= 2 && bijuuState.activeStage() <= 3) {
            event.setCanceled(true);
            return;
        }
        // Stage 4 and above turns any left press into a melee packet, controlled or not.
        if (minecraft.f_91080_ == null && event.getAction() == GLFW.GLFW_PRESS && event.getButton() == GLFW.GLFW_MOUSE_BUTTON_LEFT
                && bijuuState != null && bijuuState.activeStage() >= 4) {
            ModNetworking.CHANNEL.sendToServer(new ServerboundBijuuMeleePacket());
            event.setCanceled(true);
            return;
        }
        // Both press and release are sent with true for press, so the server can track how long
        // breath is held.
        if (minecraft.f_91080_ == null && event.getButton() == GLFW.GLFW_MOUSE_BUTTON_RIGHT
                && (event.getAction() == GLFW.GLFW_PRESS || event.getAction() == GLFW.GLFW_RELEASE)
                && activeChinaDragon(minecraft, minecraft.f_91074_) != null) {
            ModNetworking.CHANNEL.sendToServer(new ServerboundChinaDragonBreathPacket(
                    event.getAction() == GLFW.GLFW_PRESS));
            event.setCanceled(true);
            return;
        }
        if (minecraft.f_91080_ == null && event.getAction() == GLFW.GLFW_PRESS
                && activeAsenaWolf(minecraft, minecraft.f_91074_) != null
                && (event.getButton() == GLFW.GLFW_MOUSE_BUTTON_LEFT || event.getButton() == GLFW.GLFW_MOUSE_BUTTON_RIGHT)) {
            // The flag is true for the right button and false for the left.
            ModNetworking.CHANNEL.sendToServer(new ServerboundAsenaActionPacket(
                    event.getButton() == GLFW.GLFW_MOUSE_BUTTON_RIGHT));
            event.setCanceled(true);
            return;
        }
        if (event.getButton() != GLFW.GLFW_MOUSE_BUTTON_RIGHT) {
            return;
        }
        if (event.getAction() != GLFW.GLFW_PRESS && event.getAction() != GLFW.GLFW_RELEASE) {
            return;
        }
        // A release is forwarded with every flag false even while f_91080_ is set or a jutsu item
        // is held, so the server sees the end of a hold unless the dragon branch took the event.
        if (event.getAction() == GLFW.GLFW_RELEASE) {
            ModNetworking.CHANNEL.sendToServer(new ServerboundCastSelectedJutsuPacket(false, false, false, false, false, false));
            return;
        }
        if (minecraft.f_91080_ != null) {
            return;
        }

        ItemStack mainHand = minecraft.f_91074_.m_21120_(InteractionHand.MAIN_HAND);
        ItemStack offHand = minecraft.f_91074_.m_21120_(InteractionHand.OFF_HAND);
        // When either hand holds one of these items, the click is left uncancelled for the item's
        // own use.
        if (mainHand.m_41720_() instanceof JutsuItem || offHand.m_41720_() instanceof JutsuItem
                || mainHand.m_41720_() instanceof EightGatesControlItem || offHand.m_41720_() instanceof EightGatesControlItem
                || mainHand.m_41720_() instanceof BijuuTransformationItem || offHand.m_41720_() instanceof BijuuTransformationItem) {
            return;
        }

        // With no usable selected slot and below stage 3, nothing is sent and vanilla right-click
        // proceeds. This stage check ignores controlled(), unlike clientTransformationStage.
        if (!ClientJutsuBarData.isSlotUsable(ClientJutsuBarData.getSelectedSlot())) {
            // Without a usable slot, a transformed player from stage 3 still sends a cast without directions.
            if (bijuuState != null && bijuuState.activeStage() >= 3) {
                ModNetworking.CHANNEL.sendToServer(new ServerboundCastSelectedJutsuPacket(true, false, false, false, false,
                        isControlDown(minecraft), isShiftDown(minecraft)));
                event.setCanceled(true);
            }
            return;
        }

        // The four key states are passed in the order f_92085_, f_92087_, f_92086_, f_92088_, then
        // control and shift, so the server can choose a cast variant from the keys held at press
        // time.
        ModNetworking.CHANNEL.sendToServer(new ServerboundCastSelectedJutsuPacket(true,
                minecraft.f_91066_.f_92085_.m_90857_(),
                minecraft.f_91066_.f_92087_.m_90857_(),
                minecraft.f_91066_.f_92086_.m_90857_(),
                minecraft.f_91066_.f_92088_.m_90857_(),
                isControlDown(minecraft),
                isShiftDown(minecraft)));
        event.setCanceled(true);
    }

    /**
     * Order: a disguise replaces the model, then a controlled bijuu at stage 2–4 is drawn by
     * BijuuPlayerVisualRenderer, then visible players get Susanoo and wall-walk transforms, and
     * anything else is hidden.
     */
    @SubscribeEvent
    public static void onRenderPlayer(RenderPlayerEvent.Pre event) {
        Minecraft minecraft = Minecraft.m_91087_();
        ClientDisguiseData.State disguise = ClientDisguiseData.get(event.getEntity().m_19879_());
        if (!renderingDisguise && disguise != null && minecraft.f_91073_ != null) {
            // Mode 1 draws a block in place of the player. The -0.5 shift on x and z centres a
            // unit block model on the player's feet, and m_85836_/m_85849_ bracket the shift so it
            // does not leak into later rendering.
            if (disguise.mode() == 1) {
                event.setCanceled(true);
                event.getPoseStack().m_85836_();
                event.getPoseStack().m_85837_(-0.5D, 0.0D, -0.5D);
                minecraft.m_91289_().m_110912_(
                        Block.m_49803_(disguise.blockStateId()), event.getPoseStack(), event.getMultiBufferSource(),
                        event.getPackedLight(), OverlayTexture.f_118083_);
                event.getPoseStack().m_85849_();
                return;
            }
            // Mode 2 draws the entity returned by ClientDisguiseData.renderEntity at the player's
            // position with the player's yaw. If that returns null, it falls through to normal
            // rendering.
            if (disguise.mode() == 2) {
                Entity target = ClientDisguiseData.renderEntity(event.getEntity().m_19879_(), event.getEntity(), minecraft.f_91073_);
                if (target != null) {
                    event.setCanceled(true);
                    renderingDisguise = true;
                    event.getPoseStack().m_85836_();
                    minecraft.m_91290_().m_114384_(target, 0.0D, 0.0D, 0.0D,
                            event.getEntity().m_146908_(), event.getPartialTick(), event.getPoseStack(),
                            event.getMultiBufferSource(), event.getPackedLight());
                    event.getPoseStack().m_85849_();
                    renderingDisguise = false;
                    return;
                }
            }
        }
        ClientBijuuData.State bijuuState = ClientBijuuData.get(event.getEntity().m_19879_());
        if (bijuuState != null && bijuuState.controlled()
                && bijuuState.activeStage() >= 2 && bijuuState.activeStage() <= 4) {
            event.setCanceled(true);
            BijuuPlayerVisualRenderer.render(event.getEntity(), bijuuState, event.getPartialTick(), event.getPoseStack(),
                    event.getMultiBufferSource(), event.getPackedLight());
            return;
        }
        // The player stays visible only with no live owned wolf or dragon nearby and no
        // uncontrolled stage 2–3 bijuu state. For example, an uncontrolled stage 3 reaches the
        // cancel at the end and the player is not drawn.
        if (activeAsenaWolf(minecraft, event.getEntity()) == null
                && activeChinaDragon(minecraft, event.getEntity()) == null
                && (bijuuState == null || bijuuState.controlled() || bijuuState.activeStage() < 2 || bijuuState.activeStage() > 3)) {
            if (minecraft.f_91073_ != null) {
                // The first owned Susanoo within 20 blocks of the bounding box lifts the model by
                // its stage offset. The translation is applied without bracketing, so it stays on
                // the event's stack for the vanilla draw that follows.
                SusanooEntity susanoo = minecraft.f_91073_.m_6443_(SusanooEntity.class,
                                event.getEntity().m_20191_().m_82400_(20.0D),
                                entity -> entity.isOwnedBy(event.getEntity()))
                        .stream().findFirst().orElse(null);
                if (susanoo != null) {
                    event.getPoseStack().m_85837_(0.0D,
                            SusanooRenderer.playerVisualOffset(susanoo.visualStage()), 0.0D);
                }
            }
            // While wall-walking, the model is turned 90 degrees about one axis for east/west and
            // the other for north/south. UP, DOWN or no entry leaves it upright.
            Direction wall = ClientChakraWalkVisualData.get(event.getEntity().m_20148_());
            if (wall == null) {
                return;
            }
            switch (wall) {
                case EAST -> event.getPoseStack().m_252781_(Axis.f_252403_.m_252977_(90.0F));
                case WEST -> event.getPoseStack().m_252781_(Axis.f_252403_.m_252977_(-90.0F));
                case SOUTH -> event.getPoseStack().m_252781_(Axis.f_252529_.m_252977_(-90.0F));
                case NORTH -> event.getPoseStack().m_252781_(Axis.f_252529_.m_252977_(90.0F));
                default -> {
                }
            }
            return;
        }
        // Reached for wolf, dragon or uncontrolled stage 2–3 states, which hide the player model
        // entirely.
        event.setCanceled(true);
    }

    /**
     * First-person hands are hidden while a wolf or dragon is active, or at any bijuu stage 2–4
     * whether controlled or not.
     */
    @SubscribeEvent
    public static void onRenderHand(RenderHandEvent event) {
        Minecraft minecraft = Minecraft.m_91087_();
        ClientBijuuData.State bijuuState = minecraft.f_91074_ == null
                ? null : ClientBijuuData.get(minecraft.f_91074_.m_19879_());
        if (minecraft.f_91074_ != null && (activeAsenaWolf(minecraft, minecraft.f_91074_) != null
                || activeChinaDragon(minecraft, minecraft.f_91074_) != null
                || (bijuuState != null && bijuuState.activeStage() >= 2 && bijuuState.activeStage() <= 4))) {
            event.setCanceled(true);
        }
    }

    /**
     * Only AbstractClientPlayer instances with a known bijuu type at stage 2–4 are resized. The
     * eye height is set to 72% of f_20378_, so a value of 5.0 puts the eyes at 3.6.
     */
    @SubscribeEvent
    public static void onClientPlayerSize(EntityEvent.Size event) {
        if (!(event.getEntity() instanceof AbstractClientPlayer player)) {
            return;
        }
        ClientBijuuData.State state = ClientBijuuData.get(player.m_19879_());
        if (state == null || state.type() == null || state.activeStage() < 2 || state.activeStage() > 4) {
            return;
        }
        EntityDimensions dimensions = BijuuManager.playerDimensions(state.type(), state.activeStage());
        event.setNewSize(dimensions, true);
        event.setNewEyeHeight(dimensions.f_20378_ * 0.72F);
    }

    /**
     * HIGHEST and LOWEST priorities bracket every other jump listener: the mark is set first, so
     * others can see that this jump belongs to a transformation, and the later handler applies the
     * boost.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void markClientTransformationJump(LivingEvent.LivingJumpEvent event) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null || event.getEntity() != minecraft.f_91074_) {
            return;
        }
        if (clientTransformationStage(minecraft) > 0) {
            TransformationMovementManager.markClientTransformationJump(minecraft.f_91074_);
        }
    }

    /**
     * The finally block clears the mark even on the early return for stage 0 or if applyJump
     * throws. Stages scale the TRANSFORMATION_JUMP skill: 1 gives 0.25, 2 gives 0.5, 3 gives 1.0,
     * and 4 or above gives 2.0.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onClientTransformationJump(LivingEvent.LivingJumpEvent event) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null || event.getEntity() != minecraft.f_91074_) {
            return;
        }
        int stage = clientTransformationStage(minecraft);
        try {
            if (stage <= 0) {
                return;
            }
            double stageMultiplier = switch (stage) {
                case 1 -> 0.25D;
                case 2 -> 0.5D;
                case 3 -> 1.0D;
                default -> 2.0D;
            };
            TransformationMovementManager.applyJump(minecraft.f_91074_,
                    ClientSkillData.get(SkillType.TRANSFORMATION_JUMP), stageMultiplier);
        } finally {
            TransformationMovementManager.clearClientTransformationJump(minecraft.f_91074_);
        }
    }

    /**
     * Requires a non-null player, which both callers check. A controlled bijuu's active stage
     * wins; otherwise the result is the highest visualStage among live owned Susanoo within 24
     * blocks, or 0 when there are none. An uncontrolled bijuu contributes nothing.
     */
    private static int clientTransformationStage(Minecraft minecraft) {
        int stage = 0;
        ClientBijuuData.State bijuu = ClientBijuuData.get(minecraft.f_91074_.m_19879_());
        if (bijuu != null && bijuu.controlled()) {
            stage = bijuu.activeStage();
        }
        if (stage <= 0 && minecraft.f_91073_ != null) {
            stage = minecraft.f_91073_.m_6443_(SusanooEntity.class,
                            minecraft.f_91074_.m_20191_().m_82400_(24.0D),
                            entity -> entity.isOwnedBy(minecraft.f_91074_) && entity.m_6084_())
                    .stream()
                    .mapToInt(SusanooEntity::visualStage)
                    .max()
                    .orElse(0);
        }
        return stage;
    }

    /**
     * Returns the first live wolf within 8 blocks for which m_21830_(player) is true, or null with
     * no level or player; with several matches, the list order decides.
     */
    private static AsenaWolfEntity activeAsenaWolf(Minecraft minecraft, Player player) {
        if (minecraft.f_91073_ == null || player == null) {
            return null;
        }
        return minecraft.f_91073_.m_6443_(AsenaWolfEntity.class, player.m_20191_().m_82400_(8.0D),
                        wolf -> wolf.m_21830_(player) && wolf.m_6084_())
                .stream().findFirst().orElse(null);
    }

    /**
     * Same lookup for an owned, live dragon within 12 blocks.
     */
    private static ChinaCelestialDragonEntity activeChinaDragon(Minecraft minecraft, Player player) {
        if (minecraft.f_91073_ == null || player == null) {
            return null;
        }
        return minecraft.f_91073_.m_6443_(ChinaCelestialDragonEntity.class, player.m_20191_().m_82400_(12.0D),
                        dragon -> dragon.isOwnedBy(player) && dragon.m_6084_())
                .stream().findFirst().orElse(null);
    }

    /**
     * Same lookup for an owned, live bijuu within 32 blocks.
     */
    private static BijuuEntity activeBijuu(Minecraft minecraft, Player player) {
        if (minecraft.f_91073_ == null || player == null) {
            return null;
        }
        return minecraft.f_91073_.m_6443_(BijuuEntity.class, player.m_20191_().m_82400_(32.0D),
                        beast -> beast.isOwnedBy(player) && beast.m_6084_())
                .stream().findFirst().orElse(null);
    }
}
