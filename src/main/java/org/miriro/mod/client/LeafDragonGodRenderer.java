/*
 * Draws LeafDragonGodEntity with LeafDragonGodModel at five times model scale, turned to follow
 * the entity's yaw and pitch at the current partial tick. The model's texture is the one returned
 * by m_5478_, bound through RenderType.m_110458_. The pose is pushed before and popped after
 * drawing, and the super render is not called.
 */
package org.miriro.mod.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.miriro.mod.LeafDragonGodEntity;

public final class LeafDragonGodRenderer extends EntityRenderer<LeafDragonGodEntity> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "naruto_shinobi_nations", "textures/entity/taijutsu/leaf_dragon_god.png");
    private final LeafDragonGodModel model;

    public LeafDragonGodRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.model = new LeafDragonGodModel(context.m_174023_(LeafDragonGodModel.LAYER));
        this.f_114477_ = 0.0F;
    }

    @Override
    public void m_7392_(LeafDragonGodEntity entity, float entityYaw, float partialTick,
                        PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        float renderYaw = Mth.m_14189_(partialTick, entity.f_19859_, entity.m_146908_());
        float renderPitch = Mth.m_14179_(partialTick, entity.f_19860_, entity.m_146909_());
        poseStack.m_85836_();
        // The translate comes before any rotation, so the 1 block x and 1.2 block y offset stays
        // in world axes and does not turn with the entity.
        poseStack.m_85837_(1.0D, 1.2D, 0.0D);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(renderYaw - 180.0F));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(renderPitch));
        // These two half turns follow the pitch, so they act in the already pitched frame.
        poseStack.m_252781_(Axis.f_252529_.m_252977_(180.0F));
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F));
        // Scaling comes after the translate and rotations, so the 5x size does not stretch the
        // offset above.
        poseStack.m_85841_(5.0F, 5.0F, 5.0F);
        VertexConsumer consumer = buffer.m_6299_(RenderType.m_110458_(TEXTURE));
        // Rendered at full brightness regardless of world light
        model.m_7695_(poseStack, consumer, 15728880, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
        poseStack.m_85849_();
    }

    @Override
    public ResourceLocation m_5478_(LeafDragonGodEntity entity) {
        return TEXTURE;
    }
}
