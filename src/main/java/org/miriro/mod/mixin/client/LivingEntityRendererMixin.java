package org.miriro.mod.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.LivingEntity;

import org.miriro.mod.client.ClientKamuiIntangibilityData;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Renders Kamui users with translucency. While
 * {@code ClientKamuiIntangibilityData.isActive} reports the player, this
 * swaps the player model's render type to a translucent one and lowers
 * the model's alpha.
 */
@Mixin(LivingEntityRenderer.class)
public abstract class LivingEntityRendererMixin<T extends LivingEntity, M extends EntityModel<T>> {

    /**
     * Alpha applied to the player model while they have Kamui
     * intangibility active.
     */
    @Unique
    private static final float miriRo$KAMUI_ALPHA = 0.65f;

    @Unique
    private T miriRo$renderedEntity;

    /**
     * Captures the entity being rendered so the {@code renderToBuffer}
     * alpha tweak later in {@code render} can check whether this
     * particular player is in Kamui intangibility.
     */
    @Inject(method = "render", at = @At("HEAD"))
    private void miriRo$captureEntity(
            T entity,
            float entityYaw,
            float partialTicks,
            PoseStack poseStack,
            MultiBufferSource buffer,
            int packedLight,
            CallbackInfo ci
    ) {
        miriRo$renderedEntity = entity;
    }

    @Inject(method = "render", at = @At("RETURN"))
    private void miriRo$clearEntity(
            T entity,
            float entityYaw,
            float partialTicks,
            PoseStack poseStack,
            MultiBufferSource buffer,
            int packedLight,
            CallbackInfo ci
    ) {
        miriRo$renderedEntity = null;
    }

    /**
     * Switches the player model's render type to a translucent one so
     * the body visibly fades. Only affects players; other entities keep
     * their usual {@code getRenderType} result.
     */
    @Inject(method = "getRenderType", at = @At("HEAD"), cancellable = true)
    private void miriRo$kamuiRenderType(
            T entity,
            boolean bodyVisible,
            boolean translucent,
            boolean glowing,
            CallbackInfoReturnable<RenderType> cir
    ) {
        if (entity instanceof AbstractClientPlayer player
                && ClientKamuiIntangibilityData.isActive(player.m_20148_())
        ) {
            cir.setReturnValue(RenderType.m_110473_(player.m_108560_()));
        }
    }

    /**
     * Replaces the alpha argument of {@code EntityModel.renderToBuffer}
     * during the player's render call. Target signature:
     * {@code EntityModel.renderToBuffer(PoseStack, VertexConsumer, int, int, float, float, float, float)}.
     */
    @ModifyArg(
            method = "render",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/model/EntityModel;renderToBuffer("
                            + "Lcom/mojang/blaze3d/vertex/PoseStack;"
                            + "Lcom/mojang/blaze3d/vertex/VertexConsumer;"
                            + "II"
                            + "FFFF"
                            + ")V"
            ),
            index = 7
    )
    private float miriRo$kamuiOpacity(float originalAlpha) {
        T entity = miriRo$renderedEntity;
        if (entity instanceof AbstractClientPlayer player
                && ClientKamuiIntangibilityData.isActive(player.m_20148_())
        ) {
            return miriRo$KAMUI_ALPHA;
        }
        return originalAlpha;
    }
}
