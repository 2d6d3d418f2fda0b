/*
 * Renders technique projectiles by handing them to the shared volumetric jutsu renderer, except in
 * one first-person case. When the local player is in first person and is the projectile's own
 * target, nothing is drawn, so the effect does not fill the view. The texture comes from the
 * visual catalog profile, with unsupported effect ids replaced by a default.
 */
package org.miriro.mod.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import org.miriro.mod.NinjaTechniqueProjectileEntity;
import org.miriro.mod.NpcJutsuVisualCatalog;

public final class NinjaTechniqueProjectileRenderer extends EntityRenderer<NinjaTechniqueProjectileEntity> {
    public NinjaTechniqueProjectileRenderer(EntityRendererProvider.Context context) {
        super(context);
        // Zeroed on every instance, so the volumetric renderer alone decides what appears.
        this.f_114477_ = 0.0F;
    }

    @Override
    public void m_7392_(NinjaTechniqueProjectileEntity projectile, float entityYaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffer, int packedLight) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Skip projectiles aimed at the local player while in first person
        if (minecraft.f_91074_ != null
            && minecraft.f_91066_.m_92176_().m_90612_()
            && projectile.targetEntityId() == minecraft.f_91074_.m_19879_()) {
            // The early return also skips the superclass render, so nothing of this projectile is
            // drawn for that player.
            return;
        }
        // All geometry, lighting and animation for the projectile come from the shared helper,
        // which gets the same stack and light as this call.
        VolumetricNpcJutsuRenderer.renderProjectile(projectile, partialTick, poseStack, buffer, packedLight);
        super.m_7392_(projectile, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(NinjaTechniqueProjectileEntity projectile) {
        // An id the catalog does not support falls back to 4096, so the profile lookup always
        // receives a supported id.
        int effect = NpcJutsuVisualCatalog.supports(projectile.visualEffect())
            ? projectile.visualEffect()
            : 4096;
        return NpcJutsuVisualCatalog.profile(effect).texture();
    }
}
