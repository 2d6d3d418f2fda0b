/*
 * Overlays a tinted copy of the player's humanoid model when the client-side bijuu state is stage
 * one, or stage five of the Juubi. The humanoid model is baked from a layer definition inflated by
 * 0.025, so it sits just outside the skin. The model copies the parent model's properties and runs
 * the same animation setup each frame, so it follows the player's pose. Stage one cycles through
 * sixteen texture frames with a red tint, while the Juubi form uses one untinted, opaque texture.
 */
package org.miriro.mod.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.miriro.mod.BijuuType;

/**
 * Draws the stage-one chakra shell, or the Juubi jinchuriki skin, over the player without changing the player's posture.
 */
public final class BijuuChakraLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("naruto_shinobi_nations", "bijuu_chakra_layer"),
            "main");

    private final HumanoidModel<AbstractClientPlayer> model;

    public BijuuChakraLayer(
            RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> renderer,
            EntityModelSet models) {
        super(renderer);
        this.model = new HumanoidModel<>(models.m_171103_(LAYER));
    }

    /**
     * A 0.025 cube inflation sits just above the skin to avoid z-fighting. The texture sheet is
     * 128 by 64.
     */
    public static LayerDefinition createLayer() {
        return LayerDefinition.m_171565_(
                HumanoidModel.m_170681_(new CubeDeformation(0.025F), 0.0F),
                128,
                64);
    }

    @Override
    public void m_6494_(
            PoseStack poseStack,
            MultiBufferSource buffer,
            int light,
            AbstractClientPlayer player,
            float limbSwing,
            float limbSwingAmount,
            float partialTick,
            float ageInTicks,
            float netHeadYaw,
            float headPitch) {
        ClientBijuuData.State state = ClientBijuuData.get(player.m_19879_());
        // Only stage 5 of the Juubi type counts. The null check comes first, so an absent state
        // never reaches its accessors.
        boolean juubiJinchuriki = state != null
                && state.type() == BijuuType.JUUBI
                && state.activeStage() == 5;
        // Nothing is drawn without state, at stages other than 1 (unless Juubi stage 5), or while
        // the player is invisible.
        if (state == null || (!juubiJinchuriki && state.activeStage() != 1) || player.m_20145_()) {
            return;
        }

        // The frame index is ageInTicks / 2 truncated, masked to 0–15, so each frame lasts 2 ticks
        // and the loop repeats every 32 ticks. For example, ageInTicks 37.5 gives 18 & 15 = 2,
        // which is bijuu_form_2.png.
        String texture = juubiJinchuriki
                ? "juubi_jinchuriki.png"
                : "bijuu_form_" + (((int) (ageInTicks / 2.0F)) & 15) + ".png";
        ResourceLocation location = ResourceLocation.fromNamespaceAndPath(
                "naruto_shinobi_nations",
                "textures/entity/bijuu/forms/" + texture);
        VertexConsumer consumer = buffer.m_6299_(RenderType.m_234338_(location));
        // Copying the parent's properties before the animation setup keeps this model aligned with
        // the player's current pose.
        this.m_117386_().m_102872_(this.model);
        this.model.m_6839_(player, limbSwing, limbSwingAmount, partialTick);
        this.model.m_6973_(player, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        // Stage one is drawn at full red with green 0.18 and blue 0.14 at 78% opacity, a
        // translucent red shell. The Juubi skin keeps its texture colours, fully opaque.
        float alpha = juubiJinchuriki ? 1.0F : 0.78F;
        float green = juubiJinchuriki ? 1.0F : 0.18F;
        float blue = juubiJinchuriki ? 1.0F : 0.14F;
        this.model.m_7695_(poseStack, consumer, light, OverlayTexture.f_118083_, 1.0F, green, blue, alpha);
    }
}
