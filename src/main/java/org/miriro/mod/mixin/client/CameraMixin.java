/*
 * Moves the camera that setup positions for a local player who is controlling a bijuu, is wall
 * walking, or owns a nearby Susanoo. At the head of setup a stage-4 third-person distance is
 * stored in miriRo$bijuuZoom. The argument to getMaxZoom is then raised to at least that value,
 * and just before that call the camera origin is lifted by a per-stage offset. At the tail, in
 * first person only, the eye is placed toward the wall during chakra walking and then raised by
 * the bijuu and Susanoo offsets. The field is reset on every setup, so the head hook must run
 * before the argument change in the same call.
 */
package org.miriro.mod.mixin.client;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

import org.miriro.mod.BijuuType;
import org.miriro.mod.ModClientConfig;
import org.miriro.mod.SusanooEntity;
import org.miriro.mod.client.ClanScreenOverlay;
import org.miriro.mod.client.ClientBijuuData;
import org.miriro.mod.client.ClientChakraWalkVisualData;
import org.miriro.mod.client.SusanooRenderer;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Camera.class)
public abstract class CameraMixin {

    /**
     * Distance fed into getMaxZoom for the current setup call. Because the argument change takes
     * the larger value, any argument below 4.0 is raised to 4.0 even when no bijuu applies.
     */
    private double miriRo$bijuuZoom = 4.0;

    @Shadow
    protected abstract void m_90584_(double x,
                                     double y,
                                     double z);

    @Shadow
    public abstract Vec3 m_90583_();

    @Inject(
            method = "setup",
            at = @At("HEAD")
    )
    private void miriRo$prepareBijuuCameraDistance(
            BlockGetter level,
            Entity entity,
            boolean detached,
            boolean mirror,
            float partialTicks,
            CallbackInfo callback
    ) {
        // Reset first so that a stage-4 distance from an earlier frame does not carry over after
        // the form ends or the view leaves third person.
        miriRo$bijuuZoom = 4.0;
        // Only detached, third-person views zoom out.
        if (!detached) {
            return;
        }

        ClientBijuuData.State state =
                miriRo$findControlledBijuu(entity);
        // Stages 2 and 3 keep the default distance; only stage 4 gets the per-type distance.
        if (state == null || state.activeStage() != 4) {
            return;
        }

        miriRo$bijuuZoom =
                legacyBijuuThirdPersonDistance(state.type());
    }

    @ModifyArg(
            method = "setup",
            index = 0,
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/Camera;"
                            + "getMaxZoom(D)D"
            )
    )
    private double miriRo$useBijuuCameraDistance(
            double maximumDistance
    ) {
        // For example, a stage-4 KURAMA stores 36.0, so an incoming 4.0 becomes 36.0, while an
        // incoming value above the stored one is kept.
        return Math.max(maximumDistance, miriRo$bijuuZoom);
    }

    /**
     * Runs immediately before getMaxZoom is called, so the origin from which the zoomed distance
     * is measured is already lifted.
     */
    @Inject(
            method = "setup",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/Camera;"
                            + "getMaxZoom(D)D",
                    shift = At.Shift.BEFORE
            )
    )
    private void miriRo$raiseBijuuCollisionOrigin(
            BlockGetter level,
            Entity entity,
            boolean detached,
            boolean mirror,
            float partialTicks,
            CallbackInfo callback
    ) {
        if (!detached) {
            return;
        }

        ClientBijuuData.State state =
                miriRo$findControlledBijuu(entity);
        if (state == null) {
            return;
        }

        double offset = legacyBijuuCameraOffset(state);
        // Offsets of 0.001 or less in size are skipped, so no position is written for a negligible
        // change.
        if (Math.abs(offset) <= 0.001) {
            return;
        }

        // Only y changes; x and z are written back as read.
        Vec3 origin = m_90583_();
        m_90584_(
                origin.f_82479_,
                origin.f_82480_ + offset,
                origin.f_82481_
        );
    }

    @Inject(
            method = "setup",
            at = @At("TAIL")
    )
    private void miriRo$adjustFirstPersonCamera(
            BlockGetter level,
            Entity entity,
            boolean detached,
            boolean mirror,
            float partialTicks,
            CallbackInfo callback
    ) {
        // With the option on, a first-person view and a wall recorded for this entity, the camera
        // is placed from the interpolated body position instead of the vanilla eye position.
        if (!detached && ModClientConfig.WALL_CAMERA_ROTATION.get()) {
            Direction wall = ClientChakraWalkVisualData.get(entity.m_20148_());
            if (wall != null) {
                float blend = Mth.m_14036_(
                        ClanScreenOverlay.wallCameraBlend(),
                        0.0F,
                        1.0F
                );
                // The blend is clamped to 0..1, and a blend of 0.001 or less leaves the vanilla
                // position untouched.
                if (blend > 0.001F) {
                    double eyeHeight = entity.m_20192_();
                    // Each axis is interpolated between the previous and current tick by
                    // partialTicks, so the camera moves smoothly between ticks.
                    double base_x = Mth.m_14139_(partialTicks, entity.f_19854_, entity.m_20185_());
                    double base_y = Mth.m_14139_(partialTicks, entity.f_19855_, entity.m_20186_());
                    double base_z = Mth.m_14139_(partialTicks, entity.f_19856_, entity.m_20189_());

                    // Example: eye height 1.62, blend 1 and a wall x component of 1 give x =
                    // base_x - 1.62 and y = base_y. At blend 0.5 the height is split, 0.81
                    // sideways and 0.81 up.
                    double x = base_x - wall.m_122429_() * eyeHeight * blend;
                    double y = base_y + eyeHeight * (1.0f - blend);
                    double z = base_z - wall.m_122431_() * eyeHeight * blend;
                    m_90584_(x, y, z);
                }
            }
        }

        // The first-person bijuu offset is added on top of any wall placement, so both stack when
        // both apply.
        Minecraft minecraft = Minecraft.m_91087_();
        if (
                !detached
                        && minecraft.f_91074_ != null
                        && minecraft.f_91073_ != null
                        && entity == minecraft.f_91074_
        ) {
            ClientBijuuData.State state =
                    miriRo$findControlledBijuu(entity);

            if (state != null) {
                double offset =
                        legacyBijuuCameraOffset(state);

                if (Math.abs(offset) > 0.001) {
                    Vec3 position =
                            m_90583_();

                    m_90584_(
                            position.f_82479_,
                            position.f_82480_
                                    + offset,
                            position.f_82481_
                    );
                }
            }
        }

        // The Susanoo lift also requires the options check here, in addition to first person and
        // the local player.
        if (
                !detached
                        && minecraft.f_91074_ != null
                        && minecraft.f_91073_ != null
                        && entity == minecraft.f_91074_
                        && minecraft.f_91066_
                        .m_92176_()
                        .m_90612_()
        ) {
            // Searches the entity's bounding box expanded by 20.0 for a Susanoo owned by this
            // entity and takes the first match in list order.
            SusanooEntity susanoo =
                    minecraft.f_91073_
                            .m_6443_(
                                    SusanooEntity.class,
                                    entity.m_20191_()
                                            .m_82400_(20.0D),
                                    candidate -> candidate
                                            .isOwnedBy(entity)
                            )
                            .stream()
                            .findFirst()
                            .orElse(null);

            // With no owned Susanoo, the tail ends here with no lift.
            if (susanoo == null) {
                return;
            }

            Vec3 position =
                    m_90583_();

            m_90584_(
                    position.f_82479_,
                    position.f_82480_
                            + SusanooRenderer
                            .playerVisualOffset(
                                    susanoo
                                            .visualStage()
                            ),
                    position.f_82481_
            );
        }
    }

    /**
     * Returns the state only for the local player while both player and level exist, and only if
     * the state is controlled, has a type and is at stage 2, 3 or 4. Any other entity or state
     * yields null, which every caller treats as no adjustment.
     */
    private static ClientBijuuData.State
    miriRo$findControlledBijuu(
                    Entity entity
            ) {

        Minecraft minecraft =
                Minecraft.m_91087_();

        if (
                minecraft.f_91074_ == null
                        || minecraft.f_91073_ == null
                        || entity != minecraft.f_91074_
        ) {
            return null;
        }

        ClientBijuuData.State state =
                ClientBijuuData.get(
                        entity.m_19879_()
                );

        return state != null
                && state.controlled()
                && state.type() != null
                && state.activeStage() >= 2
                && state.activeStage() <= 4
                ? state
                : null;
    }

    /**
     * Vertical camera offset per stage. At stages 2 and 3 only JUUBI raises the camera, by 2.4,
     * while other types lower it by 0.8 and 0.4 respectively; stage 4 uses the per-type heights.
     */
    private static double legacyBijuuCameraOffset(
            ClientBijuuData.State state
    ) {
        BijuuType type =
                state.type();

        return switch (
                state.activeStage()
        ) {
            case 2 ->
                    type ==
                            BijuuType.JUUBI
                            ? 2.4d
                            : -0.8d;
            case 3 ->
                    type ==
                            BijuuType.JUUBI
                            ? 2.4d
                            : -0.4d;
            case 4 ->
                    switch (type) {
                        case JUUBI ->
                                14.0d;
                        case GYUKI ->
                                7.0d;
                        case CHOMEI ->
                                10.0d;
                        case SAIKEN ->
                                6.0d;
                        case KOKUO ->
                                4.5d;
                        case SON_GOKU ->
                                7.5d;
                        case ISOBU ->
                                2.5d;
                        case KURAMA,
                             MATATABI ->
                                4.0d;
                        case SHUKAKU ->
                                8.0d;
                    };
            // Other stages add nothing; findControlledBijuu passes only stages 2 to 4.
            default ->
                    0.0d;
        };
    }

    /**
     * Third-person distance for stage 4, from 30.0 up to 100.0 for JUUBI. Like the inner switch
     * above, it covers every constant.
     */
    private static double legacyBijuuThirdPersonDistance(
            BijuuType type
    ) {
        return switch (type) {
            case JUUBI -> 100.0d;
            case SHUKAKU -> 42.0d;
            case KURAMA -> 36.0d;
            case ISOBU -> 36.0d;
            case KOKUO -> 40.0d;
            case GYUKI -> 34.0d;
            case MATATABI -> 32.0d;
            case SON_GOKU -> 30.0d;
            case SAIKEN -> 30.0d;
            case CHOMEI -> 30.0d;
        };
    }
}
