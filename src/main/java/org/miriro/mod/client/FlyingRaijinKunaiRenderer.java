/*
 * Draws the kunai entity as two flat textured quads crossed at a right angle. The render method
 * turns the pose by the entity's blended yaw and pitch, then calls drawPlane twice; each call
 * emits four corners through vertex into one buffer made from TEXTURE. The rotations happen inside
 * a pushed pose that is popped before the superclass render runs, so they do not reach it.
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

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.miriro.mod.FlyingRaijinKunaiEntity;

public final class FlyingRaijinKunaiRenderer extends EntityRenderer<FlyingRaijinKunaiEntity> {
    private static final ResourceLocation TEXTURE = ResourceLocation.m_214293_(
            "naruto_shinobi_nations",
            "textures/entity/flying_raijin_kunai_generated.png"
    );
    /**
     * Half extents in model units: each quad spans 2 × 0.68 = 1.36 along x and 2 × 0.265 = 0.53
     * along y, about 2.6 to 1, centred on the origin.
     */
    private static final float HALF_LENGTH = 0.68F;
    private static final float HALF_HEIGHT = 0.265F;

    public FlyingRaijinKunaiRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.0F;
    }

    @Override
    public void m_7392_(FlyingRaijinKunaiEntity entity, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        poseStack.m_85836_();

        // Each angle is blended by partialTick between entity.f_19859_ (or f_19860_) and the
        // entity's current value. The yaw then gets a fixed 90-degree offset, so a yaw of 0 turns
        // the pose by -90.
        float renderYaw = Mth.m_14179_(partialTick, entity.f_19859_, entity.m_146908_());
        float renderPitch = Mth.m_14179_(partialTick, entity.f_19860_, entity.m_146909_());
        poseStack.m_252781_(Axis.f_252436_.m_252977_(renderYaw - 90.0F));
        poseStack.m_252781_(Axis.f_252403_.m_252977_(renderPitch));

        // Two crossed planes so the kunai is visible from any side
        VertexConsumer consumer = buffer.m_6299_(RenderType.m_110458_(TEXTURE));
        drawPlane(poseStack.m_85850_(), consumer, packedLight);
        // The second plane reuses the same corners after this quarter turn. The turn stays on the
        // stack until the pop, so it must come after the first draw.
        poseStack.m_252781_(Axis.f_252529_.m_252977_(90.0F));
        drawPlane(poseStack.m_85850_(), consumer, packedLight);

        poseStack.m_85849_();
        super.m_7392_(entity, yaw, partialTick, poseStack, buffer, packedLight);
    }

    private static void drawPlane(PoseStack.Pose pose, VertexConsumer consumer, int light) {
        Matrix4f matrix = pose.m_252922_();
        Matrix3f normal = pose.m_252943_();
        // Corners go around the quad in order. v is 1 on the bottom edge (y = -HALF_HEIGHT) and 0
        // on the top edge, so the top of the image lands at +y.
        vertex(consumer, matrix, normal, -HALF_LENGTH, -HALF_HEIGHT, 0.0F, 0.0F, 1.0F, light);
        vertex(consumer, matrix, normal, HALF_LENGTH, -HALF_HEIGHT, 0.0F, 1.0F, 1.0F, light);
        vertex(consumer, matrix, normal, HALF_LENGTH, HALF_HEIGHT, 0.0F, 1.0F, 0.0F, light);
        vertex(consumer, matrix, normal, -HALF_LENGTH, HALF_HEIGHT, 0.0F, 0.0F, 0.0F, light);
    }

    private static void vertex(VertexConsumer consumer, Matrix4f matrix, Matrix3f normal,
                               float x, float y, float z, float u, float v, int light) {
        // Each vertex is opaque white, so the texture colours pass through unchanged. The fixed
        // normal (0,0,1) goes through the pose's normal matrix, so each plane is lit according to
        // its own rotation.
        consumer.m_252986_(matrix, x, y, z)
                .m_6122_(255, 255, 255, 255)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light)
                .m_252939_(normal, 0.0F, 0.0F, 1.0F)
                .m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(FlyingRaijinKunaiEntity entity) {
        return TEXTURE;
    }
}
