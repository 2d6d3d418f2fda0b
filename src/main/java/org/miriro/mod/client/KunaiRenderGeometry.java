/*
 * Builds a kunai from flat textured quads: four 16 by 4 body planes turned around the blade axis
 * and two 4 by 4 caps near one end. The entity overload works out yaw and pitch for the partial
 * tick and forwards to the angle overload, which sets up the pose, emits every quad into one
 * buffer from RenderType.m_110458_, and restores the pose stack. The class cannot be instantiated
 * and is used only through its static render methods.
 */
package org.miriro.mod.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

final class KunaiRenderGeometry {
    private KunaiRenderGeometry() {
    }

    static void render(Entity entity, float partialTick, PoseStack poseStack, MultiBufferSource buffer,
                       int packedLight, ResourceLocation texture) {
        // Yaw and pitch each come from Mth.m_14179_ applied to partialTick, the entity's stored
        // previous value and its current value.
        render(Mth.m_14179_(partialTick, entity.f_19859_, entity.m_146908_()),
                Mth.m_14179_(partialTick, entity.f_19860_, entity.m_146909_()),
                poseStack, buffer, packedLight, texture);
    }

    static void render(float renderYaw, float renderPitch, PoseStack poseStack,
                       MultiBufferSource buffer, int packedLight, ResourceLocation texture) {
        poseStack.m_85836_();
        // Order matters: yaw first, then pitch, then a fixed 45 degree roll, so each turn acts in
        // the frame left by the previous one.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(renderYaw - 90.0F));
        poseStack.m_252781_(Axis.f_252403_.m_252977_(renderPitch));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(45.0F));
        // The -4 offset is applied after scaling, so it moves the model 4 * 0.05625 = 0.225 world
        // units along its own x.
        poseStack.m_85841_(0.05625F, 0.05625F, 0.05625F);
        poseStack.m_252880_(-4.0F, 0.0F, 0.0F);

        VertexConsumer consumer = buffer.m_6299_(RenderType.m_110458_(texture));
        PoseStack.Pose pose = poseStack.m_85850_();
        Matrix4f matrix = pose.m_252922_();
        Matrix3f normal = pose.m_252943_();

        // Four body planes rotated around the blade axis
        for (int i = 0; i < 4; i++) {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(90.0F));
            drawBody(consumer, matrix, normal, packedLight);
        }
        // The closing pop discards every transform pushed here, including the four loop rotations,
        // so the caller's stack comes back unchanged.
        drawCap(consumer, matrix, normal, packedLight, true);
        drawCap(consumer, matrix, normal, packedLight, false);
        poseStack.m_85849_();
    }

    /**
     * A 16 by 4 quad in the z = 0 plane facing +z, mapped to u 0 to 0.5 and v 0 to 2.5/16 of the
     * texture.
     */
    private static void drawBody(VertexConsumer consumer, Matrix4f matrix, Matrix3f normal, int packedLight) {
        float u0 = 0.0F, u1 = 8.0F / 16.0F;
        float v0 = 0.0F, v1 = 2.5F / 16.0F;
        vertex(consumer, matrix, normal, -8.0F, -2.0F, 0.0F, u0, v0, packedLight, 0.0F, 0.0F, 1.0F);
        vertex(consumer, matrix, normal,  8.0F, -2.0F, 0.0F, u1, v0, packedLight, 0.0F, 0.0F, 1.0F);
        vertex(consumer, matrix, normal,  8.0F,  2.0F, 0.0F, u1, v1, packedLight, 0.0F, 0.0F, 1.0F);
        vertex(consumer, matrix, normal, -8.0F,  2.0F, 0.0F, u0, v1, packedLight, 0.0F, 0.0F, 1.0F);
    }

    // Both caps sit at the same x; the back one uses reversed winding and normal
    private static void drawCap(VertexConsumer consumer, Matrix4f matrix, Matrix3f normal,
                                int packedLight, boolean front) {
        // The cap sits at x = -7, one unit in from the body's end at -8, and takes u 0 to 2.5/16
        // and v 2.5/16 to 5/16, a square patch just below the body's strip.
        float x = -7.0F;
        float normalX = front ? 1.0F : -1.0F;
        float vMin = 2.5F / 16.0F;
        float vMid = 5.0F / 16.0F;
        if (front) {
            vertex(consumer, matrix, normal, x, -2.0F, -2.0F, 0.0F, vMin, packedLight, normalX, 0.0F, 0.0F);
            vertex(consumer, matrix, normal, x, -2.0F,  2.0F, vMin, vMin, packedLight, normalX, 0.0F, 0.0F);
            vertex(consumer, matrix, normal, x,  2.0F,  2.0F, vMin, vMid, packedLight, normalX, 0.0F, 0.0F);
            vertex(consumer, matrix, normal, x,  2.0F, -2.0F, 0.0F, vMid, packedLight, normalX, 0.0F, 0.0F);
        } else {
            vertex(consumer, matrix, normal, x,  2.0F, -2.0F, 0.0F, vMin, packedLight, normalX, 0.0F, 0.0F);
            vertex(consumer, matrix, normal, x,  2.0F,  2.0F, vMin, vMin, packedLight, normalX, 0.0F, 0.0F);
            vertex(consumer, matrix, normal, x, -2.0F,  2.0F, vMin, vMid, packedLight, normalX, 0.0F, 0.0F);
            vertex(consumer, matrix, normal, x, -2.0F, -2.0F, 0.0F, vMid, packedLight, normalX, 0.0F, 0.0F);
        }
    }

    /**
     * Colour is opaque white so the texture shows as is, and packedLight is passed straight
     * through, so the kunai follows world light.
     */
    private static void vertex(VertexConsumer consumer, Matrix4f matrix, Matrix3f normal,
                               float x, float y, float z, float u, float v, int packedLight,
                               float normalX, float normalY, float normalZ) {
        consumer.m_252986_(matrix, x, y, z)
                .m_6122_(255, 255, 255, 255)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(packedLight)
                .m_252939_(normal, normalX, normalY, normalZ)
                .m_5752_();
    }
}
