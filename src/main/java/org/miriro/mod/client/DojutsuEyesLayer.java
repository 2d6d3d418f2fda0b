/*
 * Draws two textured eye quads on the player model each frame, positioned relative to a part of
 * the parent model. The render method reads the texture from ClientEyeStateData and draws nothing
 * when none is set. Otherwise it takes offset and size steps from the client config for the local
 * player, or from ClientEyeAppearanceData for anyone else, and turns them into model units. It
 * then passes two rectangles to eyeQuad, which emits four vertices for each through eyeVertex.
 */
package org.miriro.mod.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.miriro.mod.ModClientConfig;

/**
 * Draws the dojutsu eye texture as two quads just in front of the player's face, shifted and resized by the
 * configured or synced eye appearance.
 */
public class DojutsuEyesLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    /**
     * Base rectangles in model units, mirrored around x = 0; before offsets each eye is 0.1125
     * wide and 0.125 tall.
     */
    private static final float LEFT_EYE_LEFT = -0.18125F;
    private static final float LEFT_EYE_RIGHT = -0.06875F;
    private static final float RIGHT_EYE_LEFT = 0.06875F;
    private static final float RIGHT_EYE_RIGHT = 0.18125F;
    private static final float TOP = -0.353125F;
    private static final float BOTTOM = -0.228125F;
    /**
     * Every vertex sits at this depth, just beyond 0.25 on the negative z side.
     */
    private static final float FRONT = -0.251875F;

    public DojutsuEyesLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight, AbstractClientPlayer player,
                      float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw,
                      float headPitch) {
        ResourceLocation texture = ClientEyeStateData.texture(player.m_20148_());
        if (texture == null || player.m_20145_()) {
            return;
        }

        // The pose calls before and after bracket the transform taken from f_102808_, so it
        // applies only to these two quads.
        poseStack.m_85836_();
        this.m_117386_().f_102808_.m_104299_(poseStack);
        VertexConsumer consumer = buffer.m_6299_(RenderType.m_110458_(texture));
        PoseStack.Pose pose = poseStack.m_85850_();
        // The local player's own config values are read directly each frame, while other players
        // use the synced appearance.
        boolean local = Minecraft.m_91087_().f_91074_ == player;
        ClientEyeAppearanceData.Appearance appearance = ClientEyeAppearanceData.get(player.m_20148_());
        int xSteps = local ? ModClientConfig.EYE_OFFSET_X.get() : appearance.x();
        int ySteps = local ? ModClientConfig.EYE_OFFSET_Y.get() : appearance.y();
        int sizeSteps = local ? ModClientConfig.EYE_SIZE_STEPS.get() : appearance.size();
        // One step is a quarter of 1/16, so xSteps = 2 gives 0.03125 and moves the left eye to
        // span -0.15 to -0.0375.
        float xOffset = xSteps * 0.25F / 16.0F;
        float yOffset = ySteps * 0.25F / 16.0F;
        // Each size step moves every edge outward by 0.0078125, growing width and height by
        // 0.015625; negative steps shrink the quads.
        float halfSizeAdjustment = sizeSteps * 0.125F / 16.0F;

        // The texture is split down the middle: u 0 to 0.5 goes to this eye and 0.5 to 1 to the
        // other.
        eyeQuad(consumer, pose, LEFT_EYE_LEFT + xOffset - halfSizeAdjustment,
                LEFT_EYE_RIGHT + xOffset + halfSizeAdjustment, TOP + yOffset - halfSizeAdjustment,
                BOTTOM + yOffset + halfSizeAdjustment, 0.0F, 0.5F, packedLight);
        eyeQuad(consumer, pose, RIGHT_EYE_LEFT + xOffset - halfSizeAdjustment,
                RIGHT_EYE_RIGHT + xOffset + halfSizeAdjustment, TOP + yOffset - halfSizeAdjustment,
                BOTTOM + yOffset + halfSizeAdjustment, 0.5F, 1.0F, packedLight);
        poseStack.m_85849_();
    }

    private static void eyeQuad(VertexConsumer consumer, PoseStack.Pose pose, float left, float right,
                                float top, float bottom, float minU, float maxU, int packedLight) {
        // Vertices go bottom-left, bottom-right, top-right, top-left, with v = 1 on the bottom
        // edge and 0 on the top.
        eyeVertex(consumer, pose, left, bottom, minU, 1.0F, packedLight);
        eyeVertex(consumer, pose, right, bottom, maxU, 1.0F, packedLight);
        eyeVertex(consumer, pose, right, top, maxU, 0.0F, packedLight);
        eyeVertex(consumer, pose, left, top, minU, 0.0F, packedLight);
    }

    private static void eyeVertex(VertexConsumer consumer, PoseStack.Pose pose, float x, float y, float u, float v,
                                  int packedLight) {
        // White at full alpha leaves the texture colours unchanged; the normal points along
        // negative z, the same side as FRONT.
        consumer.m_252986_(pose.m_252922_(), x, y, FRONT)
                .m_6122_(255, 255, 255, 255)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(packedLight)
                .m_252939_(pose.m_252943_(), 0.0F, 0.0F, -1.0F)
                .m_5752_();
    }
}
