/*
 * Draws one textured square for an effect entity, taking a cell from a 4×4 sprite sheet chosen by
 * the entity's kind. The render method works out the frame and size from kind and age, applies the
 * rotation obtained from f_114476_, and passes the texture from m_5478_ to drawFrame, which emits
 * four vertices through vertex.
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
import org.miriro.mod.TsunadeJutsuFxEntity;

public final class TsunadeJutsuFxRenderer extends EntityRenderer<TsunadeJutsuFxEntity> {
    private static final ResourceLocation HEAVEN_KICK = texture("tsunade_heaven_kick_fx16.png");
    private static final ResourceLocation CHAKRA_PUNCH = texture("tsunade_chakra_punch_fx16.png");
    private static final ResourceLocation HUNDRED_SEAL = texture("tsunade_hundred_seal_fx16.png");

    public TsunadeJutsuFxRenderer(EntityRendererProvider.Context context) {
        super(context);
        f_114477_ = 0f;
    }

    @Override
    public void m_7392_(TsunadeJutsuFxEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        // Kind 2 loops over frames 3 to 11 as f_19797_ advances, while other kinds play 0 to 15
        // once over duration and then hold at 15. With duration 20, f_19797_ 10 and partialTick
        // 0.5, 10.5 / 20 × 16 = 8.4 gives frame 8; a duration below 1 counts as 1.
        int frame = entity.kind() == 2
                ? 3 + Math.floorMod(entity.f_19797_, 9)
                : Math.min(15, (int) (((entity.f_19797_ + partialTick) / Math.max(1F, entity.duration())) * 16));
        // Any kind other than 0 or 1 gets the smallest square and, in m_5478_, the HUNDRED_SEAL
        // texture.
        float size = switch (entity.kind()) {
            case 0 -> 8.5F;
            case 1 -> 5.5F;
            default -> 3.5F;
        };
        poseStack.m_85836_();
        poseStack.m_252781_(f_114476_.m_253208_());
        drawFrame(poseStack, buffers, m_5478_(entity), frame, size);
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffers, packedLight);
    }

    private static void drawFrame(PoseStack poseStack, MultiBufferSource buffers, ResourceLocation texture, int frame, float size) {
        // Frame 9 gives column 1 and row 2, so u spans 0.25 to 0.5 and v spans 0.5 to 0.75 before
        // the inset.
        int column = frame & 3;
        int row = frame >> 2;
        // 1/2048 is pulled in from each cell edge so that samples stay inside the chosen cell.
        float inset = 0.00048828125F;
        float u0 = column * 0.25F + inset;
        float u1 = (column + 1) * 0.25F - inset;
        float v0 = row * 0.25F + inset;
        float v1 = (row + 1) * 0.25F - inset;
        float half = size * 0.5F;
        VertexConsumer vertices = buffers.m_6299_(RenderType.m_110473_(texture));
        PoseStack.Pose pose = poseStack.m_85850_();
        Matrix4f matrix = pose.m_252922_();
        Matrix3f normal = pose.m_252943_();
        // The corners run top-left, bottom-left, bottom-right, top-right on a square of side size,
        // centred on the origin at z = 0, with v0 paired with +half.
        vertex(vertices, matrix, normal, -half, half, u0, v0);
        vertex(vertices, matrix, normal, -half, -half, u0, v1);
        vertex(vertices, matrix, normal, half, -half, u1, v1);
        vertex(vertices, matrix, normal, half, half, u1, v0);
    }

    private static void vertex(VertexConsumer vertices, Matrix4f matrix, Matrix3f normal, float x, float y, float u, float v) {
        // Every vertex gets white at alpha 245, the fixed light value 15728880 in place of
        // packedLight, and an upward normal.
        vertices.m_252986_(matrix, x, y, 0.0F).m_6122_(255, 255, 255, 245).m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_252939_(normal, 0.0F, 1.0F, 0.0F).m_5752_();
    }

    private static ResourceLocation texture(String path) {
        return ResourceLocation.fromNamespaceAndPath("naruto_shinobi_nations", "textures/entity/tsunade_fx/" + path);
    }

    @Override
    public ResourceLocation m_5478_(TsunadeJutsuFxEntity entity) {
        return switch (entity.kind()) {
            case 0 -> HEAVEN_KICK;
            case 1 -> CHAKRA_PUNCH;
            default -> HUNDRED_SEAL;
        };
    }
}
