/*
 * Draws jutsu effect entities as camera-facing quads cut from 4x4 sprite sheets, with kind
 * choosing texture, size and timing. Kind 0 is smoke, kind 1 rasengan and kind 2 rasenshuriken,
 * and an unknown kind falls back to smoke at 2.0 blocks. The render override works out the frame
 * and size and then calls drawFrame, which pushes the pose, billboards it toward the camera and
 * emits four full-bright vertices. Alpha is passed down explicitly, and the render override always
 * uses 245.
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
import org.miriro.mod.NarutoJutsuFxEntity;

public final class NarutoJutsuFxRenderer extends EntityRenderer<NarutoJutsuFxEntity> {
    private static final ResourceLocation SMOKE = ResourceLocation.fromNamespaceAndPath(
        "naruto_shinobi_nations", "textures/entity/naruto_fx/naruto_shadow_clone_smoke_fx16.png");
    private static final ResourceLocation RASENGAN = ResourceLocation.fromNamespaceAndPath(
        "naruto_shinobi_nations", "textures/entity/naruto_fx/naruto_rasengan_fx16.png");
    private static final ResourceLocation RASENSHURIKEN = ResourceLocation.fromNamespaceAndPath(
        "naruto_shinobi_nations", "textures/entity/naruto_fx/naruto_rasenshuriken_fx16.png");

    public NarutoJutsuFxRenderer(EntityRendererProvider.Context context) {
        super(context);
        // Set to zero for all effect kinds.
        this.f_114477_ = 0.0F;
    }

    @Override
    public void m_7392_(NarutoJutsuFxEntity effect, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // Smoke plays once over its duration; the other effects loop
        int frame = effect.kind() == 0
            ? Math.min(15, (int)((effect.f_19797_ + partialTick) / Math.max(1.0F, effect.duration()) * 16.0F))
            : Math.floorMod(effect.f_19797_, 16);
        // The rasengan is much smaller than the other two at 0.78 blocks, and any kind besides 1
        // or 2 draws at 2.0.
        float size = switch (effect.kind()) {
            case 2 -> 2.2F;
            case 1 -> 0.78F;
            default -> 2.0F;
        };
        // Texture and size both switch on kind, so a new kind needs a case in each switch and in
        // m_5478_.
        drawFrame(poseStack, buffer, m_5478_(effect), frame, size, 245);
        super.m_7392_(effect, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    /**
     * Unlike the static version in the Minato renderer, this is an instance method because it
     * reads the inherited dispatcher field to face the camera.
     */
    private void drawFrame(PoseStack poseStack, MultiBufferSource bufferSource,
                           ResourceLocation texture, int frame, float size, int alpha) {
        // The frame must be 0 to 15: column is the low two bits and row the rest, so frame 14
        // lands on column 2, row 3.
        int column = frame & 3;
        int row = frame >> 2;
        // One 2048th of the texture is trimmed from each edge so neighbouring frames don't bleed
        // into the quad.
        float inset = 1.0F / 2048.0F;
        float u0 = column * 0.25F + inset;
        float u1 = (column + 1) * 0.25F - inset;
        float v0 = row * 0.25F + inset;
        float v1 = (row + 1) * 0.25F - inset;
        float h = size * 0.5F;

        // The push here and the pop after the last vertex keep the camera rotation local to this
        // quad, which is why super can be called afterward on an untouched stack.
        poseStack.m_85836_();
        poseStack.m_252781_(this.f_114476_.m_253208_());
        VertexConsumer consumer = bufferSource.m_6299_(RenderType.m_110473_(texture));
        PoseStack.Pose pose = poseStack.m_85850_();
        Matrix4f matrix = pose.m_252922_();
        Matrix3f normal = pose.m_252943_();
        vertex(consumer, matrix, normal, -h, h, u0, v0, alpha);
        vertex(consumer, matrix, normal, -h, -h, u0, v1, alpha);
        vertex(consumer, matrix, normal, h, -h, u1, v1, alpha);
        vertex(consumer, matrix, normal, h, h, u1, v0, alpha);
        poseStack.m_85849_();
    }

    private static void vertex(VertexConsumer consumer, Matrix4f matrix, Matrix3f normal,
                               float x, float y, float u, float v, int alpha) {
        // White tint with the given alpha, the no-overlay value, a full-bright packed light so the
        // effect glows in darkness, and an upward normal.
        consumer.m_252986_(matrix, x, y, 0)
            .m_6122_(255, 255, 255, alpha)
            .m_7421_(u, v)
            .m_86008_(OverlayTexture.f_118083_)
            .m_85969_(15728880)
            .m_252939_(normal, 0, 1, 0)
            .m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(NarutoJutsuFxEntity effect) {
        // Any kind other than 1 or 2, including negatives, falls back to the smoke sheet.
        return switch (effect.kind()) {
            case 1 -> RASENGAN;
            case 2 -> RASENSHURIKEN;
            default -> SMOKE;
        };
    }
}
