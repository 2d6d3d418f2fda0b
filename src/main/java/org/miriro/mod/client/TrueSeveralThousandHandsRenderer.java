/*
 * Draws a baked model for each entity, turned by its yaw, and decides visibility by distance from
 * the camera alone. The model is built once in the constructor and shared by every call; each
 * render applies one rotation, then hands the model the pose, buffers, light and a per-entity
 * value from f_114476_, then defers to the base renderer.
 */
package org.miriro.mod.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import org.miriro.mod.TrueSeveralThousandHandsEntity;

public final class TrueSeveralThousandHandsRenderer extends EntityRenderer<TrueSeveralThousandHandsEntity> {
    /**
     * 2048 × 2048 = 4,194,304; the value the entity gives for the camera position is compared
     * against this, and the frustum argument is never consulted.
     */
    private static final double MAX_RENDER_DISTANCE_SQR = 2048.0 * 2048.0;
    private final TrueSeveralThousandHandsModel.Baked model;

    public TrueSeveralThousandHandsRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.model = new TrueSeveralThousandHandsModel.Baked(context.m_174027_());
        this.f_114477_ = 0.0f;
    }

    @Override
    public void m_7392_(TrueSeveralThousandHandsEntity entity, float entityYaw, float partialTick,
                        PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        poseStack.m_85836_();
        // The angle is 180 minus the yaw: a yaw of 30 gives 150, and a yaw of 180 gives 0.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180f - entityYaw));
        model.render(poseStack, buffers, packedLight, this.f_114476_.m_114471_(entity));
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffers, packedLight);
    }

    @Override
    public boolean m_5523_(TrueSeveralThousandHandsEntity entity, Frustum frustum, double cameraX,
                            double cameraY, double cameraZ) {
        return entity.m_20275_(cameraX, cameraY, cameraZ) <= MAX_RENDER_DISTANCE_SQR;
    }

    @Override
    public ResourceLocation m_5478_(TrueSeveralThousandHandsEntity entity) {
        return TrueSeveralThousandHandsModel.CENTRAL_TEXTURE;
    }
}
