/*
 * Renders KakashiJutsuFxEntity as one flat, fully lit quad showing a single frame of a 4x4 sprite
 * sheet, with the sheet chosen by the entity's kind: 0 is Raikiri, 1 the earth wall, and any other
 * value Kamui. m_7392_ picks the frame and quad size, applies the rotation from
 * f_114476_.m_253208_(), and hands off to drawFrame, which turns the frame index into UV bounds
 * before vertex emits the four corners. The texture comes from m_5478_, so a kind always pairs its
 * size with its sheet.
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
import org.miriro.mod.KakashiJutsuFxEntity;

public final class KakashiJutsuFxRenderer extends EntityRenderer<KakashiJutsuFxEntity> {
    private static final ResourceLocation RAIKIRI = texture("kakashi_raikiri_fx16.png");
    private static final ResourceLocation EARTH_WALL = texture("kakashi_earth_wall_growth_fx16.png");
    private static final ResourceLocation KAMUI = texture("kakashi_kamui_vortex_fx16.png");

    public KakashiJutsuFxRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.0F;
    }

    /**
     * For kind 0 the frame is f_19797_ mod 16, so it wraps every 16 ticks. Otherwise the elapsed
     * ticks plus partialTick are scaled to 16 frames over duration (at least 1) and clamped to 15:
     * with duration 40 and 30.5 ticks elapsed, 30.5 / 40 * 16 = 12.2 gives frame 12, and frame 15
     * holds once the duration has passed.
     */
    @Override
    public void m_7392_(KakashiJutsuFxEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // Raikiri loops; the other effects play once over their duration
        int frame = entity.kind() == 0
                ? Math.floorMod(entity.f_19797_, 16)
                : Math.min(15, (int)(((float)entity.f_19797_ + partialTick) / Math.max(1.0F, entity.duration()) * 16.0F));
        // Quad edge length in world units; the earth wall is drawn largest.
        float size = switch (entity.kind()) {
            case 0 -> 1.8F;
            case 1 -> 6.2F;
            default -> 4.2F;
        };
        // Push and pop keep the rotation out of the super call that follows.
        poseStack.m_85836_();
        poseStack.m_252781_(this.f_114476_.m_253208_());
        drawFrame(poseStack, buffer, this.m_5478_(entity), frame, size);
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    // Draws one frame of a 4x4 sprite sheet as a camera-facing quad
    private static void drawFrame(PoseStack poseStack, MultiBufferSource buffer, ResourceLocation texture, int frame, float size) {
        // The low two bits give the column and the rest the row: frame 6 is column 2, row 1, so u
        // spans 0.5 to 0.75 and v spans 0.25 to 0.5.
        int column = frame & 3;
        int row = frame >> 2;
        // Pulling every edge in by 1/2048 of the sheet keeps the UVs just inside the cell's
        // boundaries.
        float inset = 1.0F / 2048.0F;
        float u0 = column * 0.25F + inset;
        float u1 = (column + 1) * 0.25F - inset;
        float v0 = row * 0.25F + inset;
        float v1 = (row + 1) * 0.25F - inset;
        float half = size * 0.5F;

        VertexConsumer consumer = buffer.m_6299_(RenderType.m_110473_(texture));
        PoseStack.Pose pose = poseStack.m_85850_();
        Matrix4f matrix = pose.m_252922_();
        Matrix3f normal = pose.m_252943_();
        // Corners go top-left, bottom-left, bottom-right, top-right, with v0 at the top so the
        // frame is not flipped vertically.
        vertex(consumer, matrix, normal, -half,  half, u0, v0);
        vertex(consumer, matrix, normal, -half, -half, u0, v1);
        vertex(consumer, matrix, normal,  half, -half, u1, v1);
        vertex(consumer, matrix, normal,  half,  half, u1, v0);
    }

    private static void vertex(VertexConsumer consumer, Matrix4f matrix, Matrix3f normal, float x, float y, float u, float v) {
        // Alpha is 245, and light is the fixed 15728880 rather than any packedLight, so the effect
        // ignores world lighting.
        consumer.m_252986_(matrix, x, y, 0.0F)
                .m_6122_(255, 255, 255, 245)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(15728880)
                .m_252939_(normal, 0.0F, 1.0F, 0.0F)
                .m_5752_();
    }

    private static ResourceLocation texture(String file) {
        return ResourceLocation.fromNamespaceAndPath("naruto_shinobi_nations", "textures/entity/kakashi_fx/" + file);
    }

    @Override
    public ResourceLocation m_5478_(KakashiJutsuFxEntity entity) {
        return switch (entity.kind()) {
            case 0 -> RAIKIRI;
            case 1 -> EARTH_WALL;
            default -> KAMUI;
        };
    }
}
