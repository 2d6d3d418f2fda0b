/*
 * Renders a clone entity as a half-transparent copy of its owning player. It looks up the entity
 * with the clone's ownerId in the clone's level, and if that entity is an AbstractClientPlayer, it
 * hands the player to that player's own renderer. The draw happens inside a scaled pose, with
 * blending on and shader alpha 0.5. Shader color and blend are reset in a finally block, so later
 * draws stay untinted even if the delegate throws.
 */
package org.miriro.mod.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

import org.miriro.mod.MirageCloneEntity;

public final class MirageCloneRenderer extends EntityRenderer<MirageCloneEntity> {
    private static final ResourceLocation FALLBACK = ResourceLocation.fromNamespaceAndPath("minecraft", "textures/entity/player/wide/steve.png");

    public MirageCloneRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.0F;
    }

    @Override
    public void m_7392_(MirageCloneEntity mirage, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int light) {
        Entity owner = mirage.m_9236_().m_6815_(mirage.ownerId());
        // With no owner, or an owner that is not a client player, nothing is drawn and the pose is
        // left untouched.
        if (!(owner instanceof AbstractClientPlayer player)) {
            return;
        }
        poseStack.m_85836_();
        // A uniform scale of 0.985 draws the copy at 98.5% of the owner's size.
        poseStack.m_85841_(0.985F, 0.985F, 0.985F);
        // The renderer is chosen for the owner, not the clone, so the copy looks like the player.
        EntityRenderer<? super AbstractClientPlayer> renderer = this.f_114476_.m_114382_(player);
        // Only a MultiBufferSource.BufferSource gets this call; other buffer sources skip it.
        if (buffers instanceof MultiBufferSource.BufferSource source) {
            source.m_109911_();
        }
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 0.5F);
        try {
            // The owner's current yaw is passed instead of entityYaw, so the copy faces the way
            // the player does.
            renderer.m_7392_(player, player.m_146908_(), partialTick, poseStack, buffers, light);
            if (buffers instanceof MultiBufferSource.BufferSource source) {
                source.m_109911_();
            }
        } finally {
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
            RenderSystem.disableBlend();
        }
        poseStack.m_85849_();
    }

    @Override
    public ResourceLocation m_5478_(MirageCloneEntity mirage) {
        Entity owner = mirage.m_9236_().m_6815_(mirage.ownerId());
        // This uses the same owner lookup as rendering; FALLBACK covers a clone whose owner is
        // absent or not a client player.
        return owner instanceof AbstractClientPlayer player ? player.m_108560_() : FALLBACK;
    }
}
