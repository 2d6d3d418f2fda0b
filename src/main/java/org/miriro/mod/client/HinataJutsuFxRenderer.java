/*
 * Draws the effect entity as a single flat square, 2.35 across, turned with the view. The square
 * cycles through a 16-frame sprite sheet. The tick count picks the frame, `drawFrame` maps it to a
 * cell of the 4 by 4 sheet, and `vertex` emits each corner at a fixed colour and light.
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
import org.miriro.mod.HinataJutsuFxEntity;

public final class HinataJutsuFxRenderer extends EntityRenderer<HinataJutsuFxEntity> {
    private static final ResourceLocation TWIN_LIONS = ResourceLocation.fromNamespaceAndPath(
            "naruto_shinobi_nations", "textures/entity/hinata_fx/hinata_twin_lions_fx16.png");

    public HinataJutsuFxRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.0F;
    }

    @Override
    public void m_7392_(HinataJutsuFxEntity effect, float yaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource buffer, int packedLight) {
        // `floorMod` keeps the frame in 0 to 15 for any tick count, so it loops every 16 ticks.
        int frame = Math.floorMod(effect.f_19797_, 16);
        // The push and pop bracket the view rotation, so the base renderer called afterwards sees
        // the pose unchanged.
        poseStack.m_85836_();
        poseStack.m_252781_(this.f_114476_.m_253208_());
        drawFrame(poseStack, buffer, frame, 2.35F);
        poseStack.m_85849_();
        super.m_7392_(effect, yaw, partialTick, poseStack, buffer, packedLight);
    }

    private static void drawFrame(PoseStack poseStack, MultiBufferSource buffer, int frame, float size) {
        // 4x4 sprite sheet; the small inset keeps neighbouring frames from bleeding in
        int column = frame & 3;
        // Frame 6 gives column 6 & 3 = 2 and row 6 >> 2 = 1, so u spans 0.5 to 0.75 and v spans
        // 0.25 to 0.5, each pulled in by 1/2048.
        int row = frame >> 2;
        float texel = 0.00048828125F;
        float u0 = column * 0.25F + texel;
        float u1 = (column + 1) * 0.25F - texel;
        float v0 = row * 0.25F + texel;
        float v1 = (row + 1) * 0.25F - texel;
        float half = size * 0.5F;
        VertexConsumer consumer = buffer.m_6299_(RenderType.m_110473_(TWIN_LIONS));
        PoseStack.Pose pose = poseStack.m_85850_();
        Matrix4f matrix = pose.m_252922_();
        Matrix3f normal = pose.m_252943_();
        // Corners run top-left, bottom-left, bottom-right, top-right, with v0 on top so the sprite
        // is not flipped.
        vertex(consumer, matrix, normal, -half, half, u0, v0);
        vertex(consumer, matrix, normal, -half, -half, u0, v1);
        vertex(consumer, matrix, normal, half, -half, u1, v1);
        vertex(consumer, matrix, normal, half, half, u1, v0);
    }

    private static void vertex(VertexConsumer consumer, Matrix4f matrix, Matrix3f normal,
                               float x, float y, float u, float v) {
        // Every corner is white at alpha 245 and uses the fixed 15728880 light instead of the
        // caller's `packedLight`, so surrounding light does not change the effect's brightness.
        consumer.m_252986_(matrix, x, y, 0.0F)
                .m_6122_(255, 255, 255, 245)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(15728880)
                .m_252939_(normal, 0.0F, 1.0F, 0.0F)
                .m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(HinataJutsuFxEntity effect) {
        return TWIN_LIONS;
    }
}
