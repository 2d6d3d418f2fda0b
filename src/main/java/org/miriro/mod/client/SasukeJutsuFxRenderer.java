/*
 * Draws one textured square per SasukeJutsuFxEntity, picking one cell of a 4×4 sprite sheet per
 * frame, with the sheet and size chosen by kind(). m_7392_ works out the frame and applies the
 * rotation from f_114476_.m_253208_(). For kinds 1 and 2 it also turns the square toward the
 * on-screen motion of linkedEntity(). It then passes the texture from m_5478_ to drawFrame, which
 * emits the four corners through vertex.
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
import org.miriro.mod.SasukeJutsuFxEntity;

public final class SasukeJutsuFxRenderer extends EntityRenderer<SasukeJutsuFxEntity> {
    private static final ResourceLocation CHIDORI = texture("sasuke_chidori_fx16.png");
    private static final ResourceLocation GREAT_FIREBALL = texture("sasuke_great_fireball_fx16.png");
    private static final ResourceLocation SUSANOO_ARROW = texture("sasuke_susanoo_arrow_fx16.png");
    private static final ResourceLocation SUSANOO_RIBCAGE = texture("sasuke_susanoo_ribcage_fx16.png");

    public SasukeJutsuFxRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.0F;
    }

    @Override
    public void m_7392_(SasukeJutsuFxEntity effect, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // Kind 3 plays its 16 frames once across duration() and then holds frame 15. For example,
        // duration 20, f_19797_ 10 and partialTick 0 give 10/20*16 = frame 8. Math.max keeps the
        // divisor at 1 or more. Every other kind loops on f_19797_ modulo 16.
        int frame = effect.kind() == 3
                ? Math.min(15, (int) (((float) effect.f_19797_ + partialTick) / Math.max(1.0F, effect.duration()) * 16.0F))
                : Math.floorMod(effect.f_19797_, 16);
        // Edge length of the square in world units; any kind outside 0 to 2 takes 3.25.
        float baseSize = switch (effect.kind()) {
            case 0 -> 0.92F;
            case 1 -> 4.6F;
            case 2 -> 3.0F;
            default -> 3.25F;
        };
        float size = baseSize;

        poseStack.m_85836_();
        poseStack.m_252781_(this.f_114476_.m_253208_());
        // Fireball (1) and Susanoo arrow (2) are oriented along their motion on screen
        if (effect.kind() == 1
                || effect.kind() == 2) {
            rotateTowardScreenMotion(effect.linkedEntity(), poseStack);
        }
        drawFrame(poseStack, buffer, m_5478_(effect), frame, size);
        poseStack.m_85849_();
        super.m_7392_(effect, yaw, partialTick, poseStack, buffer, packedLight);
    }

    private static void drawFrame(PoseStack poseStack, MultiBufferSource buffer, ResourceLocation texture, int frame, float size) {
        // frame & 3 picks the column and frame >> 2 the row. Frame 9 lands at column 1, row 2,
        // which gives u 0.25 to 0.5 and v 0.5 to 0.75 before the inset.
        int column = frame & 3;
        int row = frame >> 2;
        // Each UV edge is pulled in by 1/2048 so samples at a cell border do not pick up the
        // neighbouring frame.
        float inset = 0.00048828125F;
        float u0 = column * 0.25F + inset;
        float u1 = (column + 1) * 0.25F - inset;
        float v0 = row * 0.25F + inset;
        float v1 = (row + 1) * 0.25F - inset;
        float half = size * 0.5F;
        VertexConsumer consumer = buffer.m_6299_(RenderType.m_110473_(texture));
        PoseStack.Pose pose = poseStack.m_85850_();
        Matrix4f matrix = pose.m_252922_();
        Matrix3f normal = pose.m_252943_();
        // The corners lie in the z = 0 plane, centred on the pose origin, and the top corners take
        // v0, so row 0 of the sheet sits at the top of the square.
        vertex(consumer, matrix, normal, -half, half, u0, v0);
        vertex(consumer, matrix, normal, -half, -half, u0, v1);
        vertex(consumer, matrix, normal, half, -half, u1, v1);
        vertex(consumer, matrix, normal, half, half, u1, v0);
    }

    private void rotateTowardScreenMotion(Entity linked, PoseStack poseStack) {
        if (linked == null) {
            return;
        }
        Vec3 motion = linked.m_20184_();
        if (motion.m_82556_() < 0.0001) {
            return;
        }
        Camera camera = this.f_114476_.f_114358_;
        Vector3f left = camera.m_252775_();
        Vector3f up = camera.m_253028_();
        // Velocity is projected onto the camera's left and up vectors, and the left component is
        // negated to face right. Motion straight up gives screenRight 0, a positive screenUp and
        // an angle of 90 degrees.
        double screenRight = -(motion.f_82479_ * left.x + motion.f_82480_ * left.y + motion.f_82481_ * left.z);
        double screenUp = motion.f_82479_ * up.x + motion.f_82480_ * up.y + motion.f_82481_ * up.z;
        // Motion nearly along the view direction projects to almost nothing, where atan2 would
        // give an unstable angle, so the square is left unturned.
        if (screenRight * screenRight + screenUp * screenUp < 0.0001) {
            return;
        }
        poseStack.m_252781_(Axis.f_252403_.m_252977_((float) Math.toDegrees(Math.atan2(screenUp, screenRight))));
    }

    private static void vertex(VertexConsumer consumer, Matrix4f matrix, Matrix3f normal, float x, float y, float u, float v) {
        // Every vertex is white at alpha 245 with the fixed light value 15728880, so the
        // packedLight given to m_7392_ does not affect the square.
        consumer.m_252986_(matrix, x, y, 0.0F)
                .m_6122_(255, 255, 255, 245)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(15728880)
                .m_252939_(normal, 0.0F, 1.0F, 0.0F)
                .m_5752_();
    }

    private static ResourceLocation texture(String file) {
        return ResourceLocation.fromNamespaceAndPath("naruto_shinobi_nations",
                "textures/entity/sasuke_fx/" + file);
    }

    @Override
    public ResourceLocation m_5478_(SasukeJutsuFxEntity effect) {
        return switch (effect.kind()) {
            case 0 -> CHIDORI;
            case 1 -> GREAT_FIREBALL;
            case 2 -> SUSANOO_ARROW;
            default -> SUSANOO_RIBCAGE;
        };
    }
}
