/*
 * Adjusts camera angles on the client through two ViewportEvent.ComputeCameraAngles handlers.
 * cameraShake adds a time-based wobble to yaw, pitch and roll, but only while the SCREEN_SHAKE
 * setting is on and ClientClanVisualData reports a positive shake duration. wallCamera rolls the
 * view toward the wall Direction held in ClientChakraWalkVisualData for the player's id. It eases
 * a stored roll and blend on each event, so both values persist between frames and can be read
 * through the two getters. Both handlers add to the event's current roll rather than replacing it.
 */
package org.miriro.mod.client;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.miriro.mod.ModClientConfig;

@Mod.EventBusSubscriber(
        modid = "naruto_shinobi_nations",
        value = Dist.CLIENT,
        bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ClanScreenOverlay {
    private static float wallCameraRoll;
    private static float wallCameraBlend;

    private ClanScreenOverlay() {}

    @SubscribeEvent
    public static void cameraShake(ViewportEvent.ComputeCameraAngles event) {
        if (!ModClientConfig.SCREEN_SHAKE.get() || ClientClanVisualData.shakeDuration() <= 0) {
            return;
        }

        // Dividing nanoseconds by 80,000,000 gives 12.5 time units per second, and the three
        // different frequencies keep yaw, pitch and roll out of step with each other.
        double time = System.nanoTime() / 80_000_000.0D;
        float strength = ClientClanVisualData.shakeStrength();
        event.setYaw(event.getYaw() + (float) Math.sin(time * 1.7D) * strength);
        // Pitch gets 65% of the strength and roll 40%, so yaw swings the most.
        event.setPitch(event.getPitch() + (float) Math.cos(time * 2.1D) * strength * 0.65F);
        event.setRoll(event.getRoll() + (float) Math.sin(time * 2.8D) * strength * 0.4F);
    }

    @SubscribeEvent
    public static void wallCamera(ViewportEvent.ComputeCameraAngles event) {
        Minecraft minecraft = Minecraft.m_91087_();
        // The target roll stays 0 when the option is off, there is no wall entry, or the view
        // points nearly straight up or down; in those cases the stored roll eases back toward
        // level.
        float targetRoll = 0.0F;
        boolean attachedToWall = false;

        if (ModClientConfig.WALL_CAMERA_ROTATION.get() && minecraft.f_91074_ != null) {
            Direction wall = ClientChakraWalkVisualData.get(minecraft.f_91074_.m_20148_());
            if (wall != null) {
                attachedToWall = true;
                Vec3 wallNormal = new Vec3(wall.m_122429_(), 0.0D, wall.m_122431_());
                Vec3 forward = Vec3.m_82498_(event.getPitch(), event.getYaw());
                Vec3 right = forward.m_82537_(new Vec3(0.0D, 1.0D, 0.0D));
                // When forward is almost parallel to world up, their cross product is near zero
                // and no screen axes can be built, so that case keeps the target at 0.
                if (right.m_82556_() > 1.0E-4D) {
                    // Project the wall normal onto the screen axes to find which way to roll.
                    right = right.m_82541_();
                    Vec3 up = right.m_82537_(forward).m_82541_();
                    double screenX = wallNormal.m_82526_(right);
                    double screenY = wallNormal.m_82526_(up);
                    // A wall normal almost parallel to forward projects to a tiny screen vector
                    // whose angle would jump around, so the else branch holds a 90-degree roll on
                    // the side the current roll already leans to.
                    if (screenX * screenX + screenY * screenY > 0.01D) {
                        float wallAngle = (float) Math.toDegrees(Math.atan2(screenY, screenX));
                        // Example: a normal that projects straight to screen right gives wallAngle
                        // 0 and a raw target of -90, while one that projects straight up gives
                        // -180 before Mth.m_14177_ is applied.
                        targetRoll = Mth.m_14177_(-90.0F - wallAngle);
                    } else {
                        targetRoll = wallCameraRoll < 0.0F ? -90.0F : 90.0F;
                    }
                }
            }
        }

        // Both values move toward their targets with a factor of 0.24 per event rather than per
        // tick, so the easing speed follows the frame rate.
        wallCameraBlend = Mth.m_14179_(0.24F, wallCameraBlend, attachedToWall ? 1.0F : 0.0F);
        wallCameraRoll = Mth.m_14189_(0.24F, wallCameraRoll, targetRoll);
        // Small leftovers are snapped to exactly zero so the eased value does not keep creeping
        // toward zero forever.
        if (Math.abs(wallCameraRoll) < 0.05F) {
            wallCameraRoll = 0.0F;
        }
        if (wallCameraBlend < 0.002F) {
            wallCameraBlend = 0.0F;
        }

        event.setRoll(event.getRoll() + wallCameraRoll);
    }

    public static float wallCameraRoll() {
        return wallCameraRoll;
    }

    public static float wallCameraBlend() {
        return wallCameraBlend;
    }
}
