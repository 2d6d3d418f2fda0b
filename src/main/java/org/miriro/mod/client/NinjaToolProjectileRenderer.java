/*
 * Draws thrown ninja tools in one of two ways chosen by tool type. A shuriken is delegated wholly
 * to a vanilla thrown-item renderer built from the same context and shown as its item. Every other
 * tool type goes through the shared kunai geometry helper with the kunai texture, followed by the
 * superclass render.
 */
package org.miriro.mod.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.resources.ResourceLocation;

import org.miriro.mod.NinjaToolProjectileEntity;
import org.miriro.mod.ThrownNinjaToolItem;

public final class NinjaToolProjectileRenderer extends EntityRenderer<NinjaToolProjectileEntity> {
    private static final ResourceLocation KUNAI = ResourceLocation.m_214293_(
        "naruto_shinobi_nations", "textures/entity/kunai_projectile.png");

    /**
     * Built once per renderer, so shurikens share one delegate rather than creating one per frame.
     */
    private final ThrownItemRenderer<NinjaToolProjectileEntity> shurikenRenderer;

    public NinjaToolProjectileRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shurikenRenderer = new ThrownItemRenderer<>(context);
        // The zero is set on this renderer only, and not on the shuriken delegate.
        this.f_114477_ = 0.0F;
    }

    @Override
    public void m_7392_(NinjaToolProjectileEntity entity, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        if (entity.toolType() == ThrownNinjaToolItem.ToolType.SHURIKEN) {
            shurikenRenderer.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
            // The return means a shuriken gets no superclass render from this class, only what the
            // delegate does.
            return;
        }

        // Any tool type that is not a shuriken takes this path and is drawn as a kunai.
        KunaiRenderGeometry.render(entity, partialTick, poseStack, buffer, packedLight, KUNAI);
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(NinjaToolProjectileEntity entity) {
        // Always the kunai texture, even for shurikens, which the delegate draws on its own.
        return KUNAI;
    }
}
