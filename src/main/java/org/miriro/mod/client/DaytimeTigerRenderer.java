/*
 * Draws the daytime tiger entity as the DaytimeTigerModel mesh scaled up sevenfold, turned to
 * follow the entity's interpolated yaw and pitch. The constructor bakes the model from its
 * registered layer and zeroes an inherited field. Each frame the render method builds the pose,
 * draws the model through a render type made from the fixed texture, and restores the pose stack.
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

import org.miriro.mod.DaytimeTigerEntity;

public final class DaytimeTigerRenderer extends EntityRenderer<DaytimeTigerEntity> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "naruto_shinobi_nations", "textures/entity/taijutsu/daytime_tiger.png");
    private final DaytimeTigerModel model;

    public DaytimeTigerRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.model = new DaytimeTigerModel(context.m_174023_(DaytimeTigerModel.LAYER));
        f_114477_ = 0.0F;
    }

    @Override
    public void m_7392_(DaytimeTigerEntity entity, float yaw, float partialTick, PoseStack pose,
                        MultiBufferSource buffer, int light) {
        pose.m_85836_();
        // Yaw is interpolated with Mth's rotation helper and pitch with plain interpolation, both
        // between previous and current values at partialTick.
        float stableYaw = Mth.m_14189_(partialTick, entity.f_19859_, entity.m_146908_());
        float stablePitch = Mth.m_14179_(partialTick, entity.f_19860_, entity.m_146909_());
        // Translation comes before the rotations, so the (1, 5.2, 0) offset does not turn with the
        // entity.
        pose.m_85837_(1.0D, 5.2D, 0.0D);
        pose.m_252781_(Axis.f_252436_.m_252977_(stableYaw - 180.0F));
        pose.m_252781_(Axis.f_252529_.m_252977_(stablePitch));
        // Two extra 180° turns, about X and then Y, come after the yaw and pitch, before scaling
        // by 7.
        pose.m_252781_(Axis.f_252529_.m_252977_(180.0F));
        pose.m_252781_(Axis.f_252436_.m_252977_(180.0F));
        pose.m_85841_(7.0F, 7.0F, 7.0F);
        VertexConsumer consumer = buffer.m_6299_(RenderType.m_110458_(TEXTURE));
        // Uses a fixed packed light value instead of the light argument, so world light does not
        // change the model's shading.
        model.m_7695_(pose, consumer, 0xF000F0, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
        // Pops the push made at the start, so the transforms do not leak into later rendering.
        pose.m_85849_();
    }

    @Override
    public ResourceLocation m_5478_(DaytimeTigerEntity entity) {
        return TEXTURE;
    }
}
