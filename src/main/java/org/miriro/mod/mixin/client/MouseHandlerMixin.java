/*
 * Replaces the player turn call inside the mouse turn handler, so that while chakra walking on a
 * recorded wall with the option on, the mouse turns the view relative to the wall. Horizontal
 * motion spins the look vector around the wall's surface normal, and vertical motion changes its
 * angle to that normal within 89 degrees either way. The resulting vector is converted back into
 * the player's two rotation angles. In every other case the original turn runs unchanged.
 */
package org.miriro.mod.mixin.client;

import net.minecraft.client.MouseHandler;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.miriro.mod.ModClientConfig;
import org.miriro.mod.client.ClientChakraWalkVisualData;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * When chakra walking, yaw rotates around the horizontal surface normal and
 * pitch rotates toward/away from the surface normal instead of using world-yaw.
 */
@Mixin(MouseHandler.class)
public abstract class MouseHandlerMixin {

    @Redirect(
            method = "turnPlayer",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/player/LocalPlayer;turn(DD)V"
            )
    )
    private void freePalestine$rotateWallMouseInput(LocalPlayer player, double dx, double dy) {
        Direction wall = ClientChakraWalkVisualData.get(player.m_20148_());
        if (!ModClientConfig.WALL_CAMERA_ROTATION.get() || wall == null) {
            player.m_19884_(dx, dy);
            return;
        }

        // For a horizontal wall direction this normal has unit length, as the rotation formula
        // below needs.
        Vec3 surfaceNormal = new Vec3(-wall.m_122429_(), 0.0, -wall.m_122431_());

        Vec3 look = player.m_20154_().m_82541_();

        // Mouse deltas are scaled by 0.15 degrees per unit, the same factor on both axes.
        double yawRadians = Math.toRadians(-dx * 0.15);
        look = rotateAroundAxis(look, surfaceNormal, yawRadians).m_82541_();

        // The dot product is clamped into [-1, 1] so that rounding past 1 cannot make asin return
        // NaN.
        double currentAngleFromSurface =
                Math.asin(Mth.m_14008_(look.m_82526_(surfaceNormal), -1.0, 1.0));

        // Example: at 0 degrees from the surface, dy = 100 gives -15 degrees. The 89-degree clamp
        // keeps the view from lining up exactly with the normal.
        double newAngleFromSurface =
                Mth.m_14008_(
                        currentAngleFromSurface - Math.toRadians(dy * 0.15),
                        Math.toRadians(-89.0),
                        Math.toRadians(89.0)
                );

        Vec3 horizontalLook =
                look.m_82546_(surfaceNormal.m_82490_(look.m_82526_(surfaceNormal)));

        // If the look lies almost along the normal, no in-plane direction remains, so straight up
        // is used.
        if (horizontalLook.m_82556_() < 1.0e-6) {
            horizontalLook = new Vec3(0.0, 1.0, 0.0);
        } else {
            horizontalLook = horizontalLook.m_82541_();
        }

        // Rebuilds the look as the cosine of the angle times the in-plane direction plus the sine
        // times the normal.
        Vec3 newLook =
                horizontalLook.m_82490_(Math.cos(newAngleFromSurface))
                        .m_82549_(surfaceNormal.m_82490_(Math.sin(newAngleFromSurface)))
                        .m_82541_();

        applyLookDirection(player, newLook);
    }

    /**
     * Rodrigues rotation of the vector about a unit axis by the given angle in radians.
     */
    private static Vec3 rotateAroundAxis(Vec3 vector, Vec3 axis, double angleRadians) {
        double cos = Math.cos(angleRadians);
        double sin = Math.sin(angleRadians);

        return vector.m_82490_(cos)
                .m_82549_(axis.m_82537_(vector).m_82490_(sin))
                .m_82549_(axis.m_82490_(axis.m_82526_(vector) * (1.0 - cos)));
    }

    private static void applyLookDirection(LocalPlayer player, Vec3 look) {
        float oldYaw = player.m_146909_();
        float oldOwnYaw = player.m_146908_();

        // asin(-look.y) in degrees: looking straight down (y = -1) gives 90.
        float newYaw =
                (float) Math.toDegrees(
                        Math.asin(Mth.m_14008_(-look.f_82480_, -1.0, 1.0))
                );

        // atan2(-x, z): look (0, 0, 1) gives 0, and (-1, 0, 0) gives 90.
        float calculatedYaw =
                (float) Math.toDegrees(
                        Math.atan2(-look.f_82479_, look.f_82481_)
                );

        // Adds the wrapped difference to keep the angle continuous. Old 350 and calculated -170
        // differ by -520, which wraps to -160, giving 190 instead of a jump.
        float newOwnYaw =
                oldOwnYaw +
                        Mth.m_14177_(calculatedYaw - oldOwnYaw);

        player.m_146926_(newYaw);
        player.m_146922_(newOwnYaw);

        // The previous-tick values are shifted by the same change, so the gap between previous and
        // current values stays as it was before this turn.
        player.f_19860_ += newYaw - oldYaw;

        player.f_19859_ +=
                Mth.m_14177_(newOwnYaw - oldOwnYaw);
    }
}
