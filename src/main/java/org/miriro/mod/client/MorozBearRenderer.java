/*
 * Renders a bear mob with the vanilla polar bear model layer and texture, enlarged to 1.35 times
 * on every axis. The 0.9 passed to the superclass sits beside that scale in the constructor.
 */
package org.miriro.mod.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.PolarBearModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

import org.miriro.mod.MorozBearEntity;

public final class MorozBearRenderer extends MobRenderer<MorozBearEntity, PolarBearModel<MorozBearEntity>> {
    private static final ResourceLocation TEXTURE =
        ResourceLocation.fromNamespaceAndPath("minecraft", "textures/entity/bear/polarbear.png");

    public MorozBearRenderer(EntityRendererProvider.Context context) {
        // The third argument, 0.9, is the value handed to MobRenderer beside the model, and it is
        // not scaled along with the 1.35 applied below.
        super(context, new PolarBearModel<>(context.m_174023_(ModelLayers.f_171170_)), 0.9F);
    }

    @Override
    protected void m_7546_(MorozBearEntity bear, PoseStack poseStack, float partialTick) {
        // Uniform scaling here enlarges the model and its animation alike, so a 1.0 block body
        // draws at 1.35 blocks.
        poseStack.m_85841_(1.35F, 1.35F, 1.35F);
    }

    @Override
    public ResourceLocation m_5478_(MorozBearEntity bear) {
        // Every bear shares the single vanilla texture, whatever its state.
        return TEXTURE;
    }
}
