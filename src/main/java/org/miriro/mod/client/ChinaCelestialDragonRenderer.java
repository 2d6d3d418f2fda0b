/*
 * Draws the dragon at 2.25x scale using this model and a single texture. The dragon is skipped
 * entirely when a local player exists, a check on the client options returns true, and the dragon
 * is owned by that player.
 */
package org.miriro.mod.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

import org.miriro.mod.ChinaCelestialDragonEntity;

public final class ChinaCelestialDragonRenderer extends MobRenderer<ChinaCelestialDragonEntity, ChinaCelestialDragonModel> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("naruto_shinobi_nations", "textures/entity/heritage/china_celestial_dragon.png");

    public ChinaCelestialDragonRenderer(EntityRendererProvider.Context context) {
        // The 3.0f argument is the shadow radius.
        super(context, new ChinaCelestialDragonModel(context.m_174023_(ChinaCelestialDragonModel.LAYER)), 3.0f);
    }

    @Override
    public void m_7392_(ChinaCelestialDragonEntity dragon, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        Minecraft minecraft = Minecraft.m_91087_();
        // The null check covers the case where there is no local player yet, before the other
        // conditions dereference it.
        if (minecraft.f_91074_ != null && minecraft.f_91066_.m_92176_().m_90612_() && dragon.isOwnedBy(minecraft.f_91074_)) {
            return;
        }
        // The push and pop bracket the scale so it applies only to this dragon and not to anything
        // drawn afterward.
        poseStack.m_85836_();
        poseStack.m_85841_(2.25f, 2.25f, 2.25f);
        super.m_7392_(dragon, entityYaw, partialTicks, poseStack, buffer, packedLight);
        poseStack.m_85849_();
    }

    @Override
    public ResourceLocation m_5478_(ChinaCelestialDragonEntity dragon) {
        return TEXTURE;
    }
}
