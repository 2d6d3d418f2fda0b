/*
 * Renderer for AsenaWolfEntity that pairs a StableAsenaWolfModel built from a baked vanilla layer
 * with one fixed heritage texture. Each frame it may skip the wolf entirely for the local player's
 * own view; otherwise it draws the model scaled up fourfold inside an isolated pose, so the
 * enlargement never reaches other renders.
 */
package org.miriro.mod.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

import org.miriro.mod.AsenaWolfEntity;

public final class AsenaWolfRenderer extends MobRenderer<AsenaWolfEntity, StableAsenaWolfModel> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("naruto_shinobi_nations",
            "textures/entity/heritage/asena_celestial_wolf.png");

    public AsenaWolfRenderer(EntityRendererProvider.Context context) {
        // The third argument, 1.7F, is the shadow radius given to MobRenderer.
        super(context, new StableAsenaWolfModel(context.m_174023_(ModelLayers.f_171221_)), 1.7F);
    }

    @Override
    public void m_7392_(AsenaWolfEntity wolf, float yaw, float partialTick, PoseStack poseStack,
            MultiBufferSource buffer, int packedLight) {
        Minecraft client = Minecraft.m_91087_();
        // Draws nothing when a local player exists, the camera-type check from options holds, and
        // the wolf's m_21830_ test against that player passes.
        if (client.f_91074_ != null && client.f_91066_.m_92176_().m_90612_() && wolf.m_21830_(client.f_91074_)) {
            return;
        }
        // Pushing here and popping after super confines the scale to this wolf; without the pop
        // every later render in the frame would inherit it.
        poseStack.m_85836_();
        // Every axis is multiplied by 4, so a model unit of 0.5 ends up spanning 2 blocks.
        poseStack.m_85841_(4.0F, 4.0F, 4.0F);
        super.m_7392_(wolf, yaw, partialTick, poseStack, buffer, packedLight);
        poseStack.m_85849_();
    }

    @Override
    public ResourceLocation m_5478_(AsenaWolfEntity wolf) {
        return TEXTURE;
    }
}
