/*
 * Draws the bomb entity as a textured unit sphere, built quad by quad every frame, then scaled to
 * the entity's visual radius with a small sine pulse, spun about the vertical axis and tilted a
 * little. The render method sets up the pose and passes the pose matrices to the sphere builder.
 * The builder emits four vertices per latitude–longitude cell through the shared vertex helper,
 * which uses a fixed full-bright light, so world lighting never darkens the core. The pose is
 * pushed and popped around this work, so the base renderer runs with the caller's untransformed
 * pose.
 */
package org.miriro.mod.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.miriro.mod.BijuuBombEntity;

/**
 * Renders the Bijuu Bomb as a pulsing, slowly spinning textured sphere.
 */
public final class BijuuBombRenderer extends EntityRenderer<BijuuBombEntity> {
    /**
     * The same texture binds the sphere's render type and is returned by the texture getter below.
     */
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "naruto_shinobi_nations",
            "textures/entity/bijuu/bijuu_bomb_core.png");

    public BijuuBombRenderer(EntityRendererProvider.Context context) {
        super(context);
        // Zero shadow radius, so the glowing sphere casts no ground shadow.
        this.f_114477_ = 0.0F;
    }

    @Override
    public void m_7392_(
            BijuuBombEntity entity,
            float yaw,
            float partialTick,
            PoseStack poseStack,
            MultiBufferSource buffer,
            int light) {
        poseStack.m_85836_();
        // Tick count plus partial tick gives a smooth time value. The scale swings between 0.955
        // and 1.045, with a period of 2π/0.36 ≈ 17.5 ticks.
        float pulse = 1.0F + (float) Math.sin((entity.f_19797_ + partialTick) * 0.36F) * 0.045F;
        float radius = entity.visualRadius() * pulse;
        poseStack.m_85841_(radius, radius, radius);
        // Spins 4 degrees per tick, so one full turn takes 90 ticks. The fixed -8 degree turn on
        // the next line tilts the spin axis slightly.
        poseStack.m_252781_(Axis.f_252436_.m_252977_((entity.f_19797_ + partialTick) * 4.0F));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(-8.0F));
        VertexConsumer consumer = buffer.m_6299_(RenderType.m_234338_(TEXTURE));
        // The sphere has 14 latitude bands × 22 longitude slices, which gives 308 quads and 1232
        // vertices per frame. Alpha 246 of 255 leaves it almost opaque.
        sphere(consumer, poseStack.m_85850_(), 14, 22, 246);
        // Popping here keeps the scale and rotations from leaking into the base renderer or later
        // entities.
        poseStack.m_85849_();
        super.m_7392_(entity, yaw, partialTick, poseStack, buffer, light);
    }

    /**
     * Builds a unit sphere centred on the origin, so the pose's scale alone sets its size. Each
     * cell becomes one quad, with texture u running around the equator and v running pole to pole.
     */
    private static void sphere(
            VertexConsumer consumer,
            PoseStack.Pose pose,
            int latitudeSteps,
            int longitudeSteps,
            int alpha) {
        Matrix4f matrix = pose.m_252922_();
        Matrix3f normal = pose.m_252943_();
        for (int lat = 0; lat < latitudeSteps; lat++) {
            float v0 = lat / (float) latitudeSteps;
            float v1 = (lat + 1) / (float) latitudeSteps;
            // Theta runs from -π/2 at the bottom pole to +π/2 at the top. Sin gives the height,
            // and cos gives the ring radius at that height, which is zero at the poles.
            double theta0 = Math.PI * (v0 - 0.5D);
            double theta1 = Math.PI * (v1 - 0.5D);
            float y0 = (float) Math.sin(theta0);
            float y1 = (float) Math.sin(theta1);
            float ring0 = (float) Math.cos(theta0);
            float ring1 = (float) Math.cos(theta1);
            for (int lon = 0; lon < longitudeSteps; lon++) {
                float u0 = lon / (float) longitudeSteps;
                float u1 = (lon + 1) / (float) longitudeSteps;
                double phi0 = Math.PI * 2.0D * u0;
                double phi1 = Math.PI * 2.0D * u1;
                float x00 = ring0 * (float) Math.cos(phi0);
                float z00 = ring0 * (float) Math.sin(phi0);
                float x01 = ring0 * (float) Math.cos(phi1);
                float z01 = ring0 * (float) Math.sin(phi1);
                float x10 = ring1 * (float) Math.cos(phi0);
                float z10 = ring1 * (float) Math.sin(phi0);
                float x11 = ring1 * (float) Math.cos(phi1);
                float z11 = ring1 * (float) Math.sin(phi1);
                // The quad goes round the cell in a fixed order. V is flipped, so texture row 0
                // lands on the top pole; for example, lat 0 uses v = 1.
                vertex(consumer, matrix, normal, x00, y0, z00, u0, 1.0F - v0, alpha);
                vertex(consumer, matrix, normal, x01, y0, z01, u1, 1.0F - v0, alpha);
                vertex(consumer, matrix, normal, x11, y1, z11, u1, 1.0F - v1, alpha);
                vertex(consumer, matrix, normal, x10, y1, z10, u0, 1.0F - v1, alpha);
            }
        }
    }

    /**
     * For a point on a unit sphere, the position is also its outward normal, so the same x, y, z
     * are passed as the normal.
     */
    private static void vertex(
            VertexConsumer consumer,
            Matrix4f matrix,
            Matrix3f normal,
            float x,
            float y,
            float z,
            float u,
            float v,
            int alpha) {
        // The packed light 0x00F000F0 sets block and sky light to 240 each and ignores the light
        // passed to render. The default overlay applies no hurt or flash tint.
        consumer.m_252986_(matrix, x, y, z)
                .m_6122_(255, 255, 255, alpha)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(0x00F000F0)
                .m_252939_(normal, x, y, z)
                .m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(BijuuBombEntity entity) {
        return TEXTURE;
    }
}
