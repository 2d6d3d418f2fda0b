/*
 * Draws an extra humanoid model over players whose eight gates stage is above zero, textured by
 * that stage. The constructor takes its parts from the EntityModelSet under LEGACY_LAYER, so the
 * definition from createLegacyLayer needs to be registered at that location first. Each frame the
 * render method reads the stage from ClientEightGatesData and picks the matching texture. It then
 * hands the legacy model to the parent model's m_102872_, animates it with the same arguments the
 * player model receives, and draws it.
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

public final class EightGatesLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    public static final ModelLayerLocation LEGACY_LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("naruto_shinobi_nations", "eight_gates_legacy"), "main");
    /**
     * Indexed directly by stage, so stages 1 to 8 map to the eight gate textures; entry 0 is never
     * read because stages of zero or below return early.
     */
    private static final String[] TEXTURES = {
            "", "gate_of_opening.png", "gate_of_healing.png", "gate_of_life.png", "gate_of_pain.png",
            "gate_of_limit.png", "gate_of_view.png", "gate_of_wonder.png", "gate_of_death.png"
    };
    private final HumanoidModel<AbstractClientPlayer> legacyModel;

    public EightGatesLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent,
                         EntityModelSet models) {
        super(parent);
        this.legacyModel = new HumanoidModel<>(models.m_171103_(LEGACY_LAYER));
    }

    public static LayerDefinition createLegacyLayer() {
        // A 0.001 deformation inflates every cube slightly so it sits over the player's own; the
        // texture is 64 by 32.
        return LayerDefinition.m_171565_(HumanoidModel.m_170681_(new CubeDeformation(0.001F), 0.0F), 64, 32);
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight, AbstractClientPlayer player,
                      float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw,
                      float headPitch) {
        int stage = ClientEightGatesData.get(player.m_20148_());
        if (stage <= 0 || player.m_20145_()) {
            return;
        }

        ResourceLocation texture = ResourceLocation.fromNamespaceAndPath("naruto_shinobi_nations",
                "textures/entity/taijutsu/gates/" + TEXTURES[stage]);
        VertexConsumer consumer = buffer.m_6299_(RenderType.m_110473_(texture));

        // Handing the legacy model to m_102872_ before animating keeps it in step with the parent
        // model that draws the player.
        this.m_117386_().m_102872_(this.legacyModel);
        this.legacyModel.m_6839_(player, limbSwing, limbSwingAmount, partialTick);
        this.legacyModel.m_6973_(player, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        // Colour factors of 1 draw the gate texture unchanged.
        this.legacyModel.m_7695_(poseStack, consumer, packedLight, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
    }

}
