/*
 * Draws one of three animated sprite effects for the entity, chosen by its `kind()`. Each kind has
 * its own texture, frame range and size. The square is first turned with the view. For every kind
 * except 1, it is then rolled so its x-axis follows the on-screen direction of the linked entity's
 * motion. Frames come from a 4 by 4 sheet in the same way as the other effect renderers.
 */
package org.miriro.mod.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.miriro.mod.JiraiyaJutsuFxEntity;

public final class JiraiyaJutsuFxRenderer extends EntityRenderer<JiraiyaJutsuFxEntity> {
    private static final ResourceLocation TOAD_FLAME = texture("jiraiya_toad_flame_fx16.png");
    private static final ResourceLocation GIANT_RASENGAN = texture("jiraiya_giant_rasengan_fx16.png");
    private static final ResourceLocation HAIR_NEEDLES = texture("jiraiya_hair_needles_fx16.png");

    public JiraiyaJutsuFxRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.0F;
    }

    @Override
    public void m_7392_(JiraiyaJutsuFxEntity effect, float yaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource buffer, int packedLight) {
        // Kind 0 loops frames 0 to 11 over 12 ticks, and kind 2 loops frames 1 to 10. Kind 1 and
        // any other code fall to the default, frames 2 to 9. Every result stays within the 16
        // cells of the sheet.
        int frame = switch (effect.kind()) {
            case 0 -> Math.floorMod(effect.f_19797_, 12);
            case 2 -> 1 + Math.floorMod(effect.f_19797_, 10);
            default -> 2 + Math.floorMod(effect.f_19797_, 8);
        };
        // Kind 0 is the largest at 5.0 and kind 1 the smallest at 2.80. Kind 2 and unknown codes
        // use 3.60.
        float size = switch (effect.kind()) {
            case 0 -> 5.0F;
            case 1 -> 2.80F;
            default -> 3.60F;
        };

        poseStack.m_85836_();
        poseStack.m_252781_(this.f_114476_.m_253208_());
        // The roll is applied after the view rotation, so it turns the square about its own facing
        // axis. Kind 1 keeps its upright orientation.
        if (effect.kind() != 1) {
            rotateTowardScreenMotion(effect.linkedEntity(), poseStack);
        }
        // The texture comes from `m_5478_`, so the mapping from kind to texture lives in one
        // switch.
        drawFrame(poseStack, buffer, m_5478_(effect), frame, size);
        poseStack.m_85849_();
        super.m_7392_(effect, yaw, partialTick, poseStack, buffer, packedLight);
    }

    private static void drawFrame(PoseStack poseStack, MultiBufferSource buffer, ResourceLocation texture,
                                  int frame, float size) {
        // 4x4 sprite sheet; the small inset keeps neighbouring frames from bleeding in
        int column = frame & 3;
        int row = frame >> 2;
        float texel = 0.00048828125F;
        float u0 = column * 0.25F + texel;
        float u1 = (column + 1) * 0.25F - texel;
        float v0 = row * 0.25F + texel;
        float v1 = (row + 1) * 0.25F - texel;
        float half = size * 0.5F;
        VertexConsumer consumer = buffer.m_6299_(RenderType.m_110473_(texture));
        PoseStack.Pose pose = poseStack.m_85850_();
        Matrix4f matrix = pose.m_252922_();
        Matrix3f normal = pose.m_252943_();
        vertex(consumer, matrix, normal, -half, half, u0, v0);
        vertex(consumer, matrix, normal, -half, -half, u0, v1);
        vertex(consumer, matrix, normal, half, -half, u1, v1);
        vertex(consumer, matrix, normal, half, half, u1, v0);
    }

    /**
     * Returns early, leaving the pose untouched, when there is no linked entity or its motion is
     * below the 0.0001 threshold.
     */
    private void rotateTowardScreenMotion(Entity linked, PoseStack poseStack) {
        if (linked == null) {
            return;
        }
        Vec3 motion = linked.m_20184_();
        if (motion.m_82556_() < 0.0001D) {
            return;
        }

        Camera camera = this.f_114476_.f_114358_;
        Vector3f left = camera.m_252775_();
        Vector3f up = camera.m_253028_();
        // Projects the motion onto the camera's left and up vectors. Negating the left component
        // gives a rightward screen axis, so rightward motion yields a positive `screenRight`.
        double screenRight = -(motion.f_82479_ * left.x + motion.f_82480_ * left.y + motion.f_82481_ * left.z);
        double screenUp = motion.f_82479_ * up.x + motion.f_82480_ * up.y + motion.f_82481_ * up.z;
        // Motion pointing almost straight toward or away from the camera has no usable screen
        // direction, so no roll is applied.
        if (screenRight * screenRight + screenUp * screenUp < 0.0001D) {
            return;
        }
        // `atan2` returns the screen angle of the motion, so moving right gives 0 degrees and
        // moving straight up gives 90 degrees. The square is rolled by that angle about the
        // `f_252403_` axis.
        poseStack.m_252781_(Axis.f_252403_.m_252977_((float) Math.toDegrees(Math.atan2(screenUp, screenRight))));
    }

    private static void vertex(VertexConsumer consumer, Matrix4f matrix, Matrix3f normal,
                               float x, float y, float u, float v) {
        // Fixed white at alpha 245 and the constant 15728880 light mean `packedLight` never
        // affects the sprite.
        consumer.m_252986_(matrix, x, y, 0.0F)
                .m_6122_(255, 255, 255, 245)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(15728880)
                .m_252939_(normal, 0.0F, 1.0F, 0.0F)
                .m_5752_();
    }

    /**
     * Every texture sits in the `jiraiya_fx` folder under the `naruto_shinobi_nations` namespace.
     */
    private static ResourceLocation texture(String file) {
        return ResourceLocation.fromNamespaceAndPath("naruto_shinobi_nations", "textures/entity/jiraiya_fx/" + file);
    }

    @Override
    public ResourceLocation m_5478_(JiraiyaJutsuFxEntity effect) {
        // Only 0 and 1 have their own textures. Code 2 and any unrecognised code use the hair
        // needles sheet.
        return switch (effect.kind()) {
            case 0 -> TOAD_FLAME;
            case 1 -> GIANT_RASENGAN;
            default -> HAIR_NEEDLES;
        };
    }
}
