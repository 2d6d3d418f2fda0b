/*
 * Draws a transparent, full-bright figure with its own model and a fixed texture, turned to match
 * the entity's smoothed yaw. The render override builds the whole transform itself, rotating,
 * mirroring, scaling and offsetting, then renders the model once at 0.78 alpha inside a single
 * push/pop. It does not call the superclass render.
 */
package org.miriro.mod.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.miriro.mod.NightGuyEntity;

public final class NightGuyRenderer extends EntityRenderer<NightGuyEntity> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "naruto_shinobi_nations", "textures/entity/taijutsu/night_guy.png");

    private final NightGuyModel model;

    public NightGuyRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.model = new NightGuyModel(context.m_174023_(NightGuyModel.LAYER));
        // Zeroed so this figure's draw involves only the model.
        this.f_114477_ = 0.0F;
    }

    @Override
    public void m_7392_(NightGuyEntity entity, float entityYaw, float partialTick, PoseStack pose,
                       MultiBufferSource buffer, int light) {
        pose.m_85836_();
        // Yaw is interpolated between the previous and current tick values by partialTick, which
        // keeps the turn from stepping once per tick.
        float stableYaw = Mth.m_14189_(partialTick, entity.f_19859_, entity.m_146908_());
        pose.m_252781_(Axis.f_252436_.m_252977_(180.0F - stableYaw));
        // The negative x and y mirror the model into its drawing orientation while shrinking it to
        // 0.3 of its size, and z keeps a positive 0.3.
        pose.m_85841_(-0.3F, -0.3F, 0.3F);
        // The translation comes after the scale, so the 1.501 offset is in scaled model units
        // rather than whole blocks.
        pose.m_85837_(0.0D, -1.501D, 0.0D);

        // Rendered full-bright and partly transparent
        model.m_7695_(pose, buffer.m_6299_(RenderType.m_110473_(TEXTURE)),
            15728880, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 0.78F);
        pose.m_85849_();
    }

    @Override
    public ResourceLocation m_5478_(NightGuyEntity entity) {
        // Fixed texture, the same one used for the buffer in the render override.
        return TEXTURE;
    }
}
