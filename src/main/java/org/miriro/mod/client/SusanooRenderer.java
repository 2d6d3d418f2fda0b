/*
 * Draws the Susanoo entity as a model whose size and texture depend on its visual stage. Each
 * render returns early for the local player's own entity under an options check. Otherwise it
 * rotates by the yaw, scales by visualStage and draws the model twice with a texture chosen from
 * the clamped stage. Both passes use a fixed light value and colours shifted by shieldFlash.
 * Culling ignores the frustum and keeps only a squared-distance limit, and playerVisualOffset maps
 * stages to offsets with the same grouping as the scale switch.
 */
package org.miriro.mod.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.miriro.mod.SusanooEntity;

public final class SusanooRenderer extends EntityRenderer<SusanooEntity> {
  /**
   * Indexed by stage minus one; textureForStage keeps the index within 0 to 5.
   */
  private static final ResourceLocation[] STAGE_TEXTURES = {
    stageTexture(1),
    stageTexture(2),
    stageTexture(3),
    stageTexture(4),
    stageTexture(5),
    stageTexture(6),
  };

  private final SusanooModel model;

  public SusanooRenderer(EntityRendererProvider.Context context) {
    super(context);
    this.model = new SusanooModel(context.m_174023_(SusanooModel.LAYER));
    this.f_114477_ = 0.0f;
  }

  @Override
  public void m_7392_(
      SusanooEntity entity,
      float entityYaw,
      float partialTick,
      PoseStack poseStack,
      MultiBufferSource buffer,
      int packedLight) {
    Minecraft minecraft = Minecraft.m_91087_();
    // Returning here happens before the pose is pushed, so the base renderer's call at the end is
    // skipped as well.
    if (minecraft.f_91074_ != null
        && minecraft.f_91066_.m_92176_().m_90612_()
        && entity.isOwnedBy(minecraft.f_91074_)) {
      return;
    }

    poseStack.m_85836_();
    poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0f - entityYaw));
    // Any stage outside 1 to 5, such as 0 or 7, takes the 3.4 branch, while textureForStage clamps
    // 0 to the stage-1 texture.
    float scale =
        switch (entity.visualStage()) {
          case 1 -> 0.90f;
          case 2 -> 1.05f;
          case 3 -> 1.18f;
          case 4 -> 1.32f;
          case 5 -> 1.52f;
          default -> 3.4f;
        };
    // Negating x and y mirrors the model on those axes; together with the 180-degree offset in the
    // rotation this sets which way the model faces.
    poseStack.m_85841_(-scale, -scale, scale);
    // Adding partialTick to the tick count gives an age value that moves smoothly between ticks.
    this.model.m_6973_(entity, 0.0f, 0.0f, entity.f_19797_ + partialTick, 0.0f, 0.0f);
    float blockPulse = entity.shieldFlash(partialTick);
    ResourceLocation texture = textureForStage(entity.visualStage());
    // Uses a fixed light value instead of packedLight. With blockPulse 0 the colour is 0.92, 0.80,
    // 1.0 at alpha 0.78; with blockPulse 1 it would be 1.0, 1.0, 1.0 at alpha 0.96.
    this.model.m_7695_(
        poseStack,
        buffer.m_6299_(RenderType.m_110473_(texture)),
        15728880,
        OverlayTexture.f_118083_,
        0.92f + blockPulse * 0.08f,
        0.80f + blockPulse * 0.20f,
        1.0f,
        0.78f + blockPulse * 0.18f);
    // A second pass over the same geometry adds a faint layer whose alpha runs from 0.10 at pulse
    // 0 to 0.22 at pulse 1.
    this.model.m_7695_(
        poseStack,
        buffer.m_6299_(RenderType.m_110473_(texture)),
        15728880,
        OverlayTexture.f_118083_,
        0.98f,
        0.88f,
        1.0f,
        0.10f + blockPulse * 0.12f);
    // The pose is popped before the base call, so that call runs with the unscaled, unrotated
    // pose.
    poseStack.m_85849_();
    super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
  }

  @Override
  public boolean m_5523_(
      SusanooEntity entity, Frustum frustum, double cameraX, double cameraY, double cameraZ) {
    // Comparing squared distance avoids a square root, since 384 squared is 147456; the frustum
    // argument is never consulted.
    return entity.m_20275_(cameraX, cameraY, cameraZ) < 384.0 * 384.0;
  }

  @Override
  public ResourceLocation m_5478_(SusanooEntity entity) {
    return textureForStage(entity.visualStage());
  }

  private static ResourceLocation textureForStage(int stage) {
    // A stage of 0 or below maps to index 0, and a stage of 9 maps to index 5.
    return STAGE_TEXTURES[Math.max(1, Math.min(6, stage)) - 1];
  }

  private static ResourceLocation stageTexture(int stage) {
    return ResourceLocation.fromNamespaceAndPath(
        "naruto_shinobi_nations", "textures/entity/susanoo/stages/susanoo_stage_" + stage + ".png");
  }

  public static float playerVisualOffset(int stage) {
    return switch (stage) {
      case 1 -> 0.95f;
      case 2 -> 1.55f;
      case 3 -> 2.20f;
      case 4 -> 2.95f;
      case 5 -> 3.85f;
      default -> 9.50f;
    };
  }
}
