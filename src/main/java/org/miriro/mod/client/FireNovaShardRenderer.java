/*
 * Draws the fire nova shard as a wide, slightly see-through rectangle turned toward the camera,
 * with a size that pulses and full brightness. render sets up the pose and dimensions, and vertex
 * writes each of the four corners.
 */
package org.miriro.mod.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.miriro.mod.FireNovaShardEntity;

public class FireNovaShardRenderer extends EntityRenderer<FireNovaShardEntity> {
    private static final ResourceLocation TEXTURE = ResourceLocation.m_214293_("naruto_shinobi_nations", "textures/entity/fire_nova_shard.png");

    public FireNovaShardRenderer(EntityRendererProvider.Context context) {
        super(context);
        // With a zero shadow radius the shard casts no ground shadow.
        this.f_114477_ = 0.0F;
    }

    @Override
    public void m_7392_(FireNovaShardEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        poseStack.m_85836_();
        poseStack.m_252781_(this.f_114476_.m_253208_());
        // The shard pulses faster and harder than the dragon projectile: pulse spans 0.88 to 1.12,
        // with a period of about 14 ticks.
        float pulse = 1.0F + (float) Math.sin((entity.f_19797_ + partialTick) * 0.45F) * 0.12F;
        // width and height are half-extents. At pulse 1 the rectangle is 4 by 1.8 blocks, and at
        // the 1.12 peak it is about 4.48 by 2.02.
        float width = 2.0F * pulse;
        float height = 0.9F * pulse;
        VertexConsumer consumer = buffer.m_6299_(RenderType.m_110473_(TEXTURE));
        PoseStack.Pose pose = poseStack.m_85850_();
        Matrix4f matrix = pose.m_252922_();
        Matrix3f normal = pose.m_252943_();
        // Full-bright packed light replaces the world light that is passed in.
        int light = 0xF000F0;
        // The corner order and UV layout match the dragon renderer, so the texture shows upright.
        vertex(consumer, matrix, normal, -width, height, 0.0F, 0.0F, light);
        vertex(consumer, matrix, normal, -width, -height, 0.0F, 1.0F, light);
        vertex(consumer, matrix, normal, width, -height, 1.0F, 1.0F, light);
        vertex(consumer, matrix, normal, width, height, 1.0F, 0.0F, light);
        // The pose is restored before super, so the base renderer is not drawn under the camera
        // rotation.
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(FireNovaShardEntity entity) {
        return TEXTURE;
    }

    private static void vertex(VertexConsumer consumer, Matrix4f matrix, Matrix3f normal, float x, float y, float u, float v, int light) {
        // The tint is white with alpha 235 of 255, a little below the opaque 255 used for the
        // dragon projectile. Every other attribute is written as in that renderer's helper.
        consumer.m_252986_(matrix, x, y, 0.0F)
                .m_6122_(255, 255, 255, 235)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light)
                .m_252939_(normal, 0.0F, 1.0F, 0.0F)
                .m_5752_();
    }
}
