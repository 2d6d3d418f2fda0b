/*
 * Renders bijuu entities with GeckoLib through the bijuu model resolver, adding a 3-block shadow
 * and a per-form scale. Avatars skip the frustum check and stay visible while within 256 blocks of
 * the camera. In first person, an avatar that is not a render proxy is hidden when the local
 * player owns it or stands within 2 blocks of it. The pose scale is pushed and popped around the
 * GeckoLib render, so it does not leak.
 */
package org.miriro.mod.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

import org.miriro.mod.BijuuEntity;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * Renders Bijuu; avatars stay visible within 256 blocks regardless of the frustum and are hidden
 * in first person when owned by or very close to the local player.
 */
public final class BijuuRenderer extends GeoEntityRenderer<BijuuEntity> {
    public BijuuRenderer(EntityRendererProvider.Context context) {
        super(context, new BijuuGeoModel());
        this.f_114477_ = 3.0F;
    }

    @Override
    public boolean m_5523_(BijuuEntity entity, Frustum frustum, double cameraX, double cameraY, double cameraZ) {
        if (entity.isAvatar()) {
            double dx = entity.m_20185_() - cameraX;
            double dy = entity.m_20186_() - cameraY;
            double dz = entity.m_20189_() - cameraZ;
            // Squared distances are compared against 65536, so an avatar behind the camera still
            // renders within 256 blocks.
            return dx * dx + dy * dy + dz * dz < 256.0D * 256.0D;
        }
        return super.m_5523_(entity, frustum, cameraX, cameraY, cameraZ);
    }

    @Override
    public void m_7392_(
            BijuuEntity entity,
            float entityYaw,
            float partialTick,
            PoseStack poseStack,
            MultiBufferSource buffer,
            int light) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Render proxies are never hidden here, and hiding applies only in first-person view. A
        // squared distance under 4 means within 2 blocks of the local player.
        if (entity.isAvatar() && !entity.isClientRenderProxy() && minecraft.f_91074_ != null
                && minecraft.f_91066_.m_92176_().m_90612_()
                && (entity.isOwnedBy(minecraft.f_91074_)
                || entity.m_20280_(minecraft.f_91074_) < 4.0D)) {
            return;
        }
        poseStack.m_85836_();
        // Partial stage 1 draws at 0.72 and other partial stages at 0.94. A full form uses its
        // type's own scale.
        float scale = entity.usesPartialForm()
                ? entity.formStage() == 1 ? 0.72F : 0.94F
                : entity.bijuuType().renderScale();
        poseStack.m_85841_(scale, scale, scale);
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, light);
        poseStack.m_85849_();
    }
}
