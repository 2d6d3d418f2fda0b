/*
 * Draws a projectile entity with a textured model, turned so its body points along its current
 * velocity. The constructor builds the model from the part tree baked for LAYER. Each render call
 * derives yaw and pitch from the velocity and applies them inside a pushed pose. It then draws the
 * model with TEXTURE, pops the pose, and hands off to the superclass render.
 */
package org.miriro.mod.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.miriro.mod.WoodDragonProjectileEntity;

/** Renders Wood Dragon projectiles, oriented along their motion. */
public class WoodDragonRenderer
        extends EntityRenderer<WoodDragonProjectileEntity> {

    /**
     * Layer key passed to the context in the constructor to bake the model parts.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(ResourceLocation.m_214293_("naruto_shinobi_nations", "wood_dragon"), "main");

    private static final ResourceLocation TEXTURE = ResourceLocation.m_214293_("naruto_shinobi_nations", "textures/entity/wood_dragon.png");

    private final WoodDragonModel model;

    public WoodDragonRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.model = new WoodDragonModel(context.m_174023_(LAYER));
        this.f_114477_ = 0.0F;
    }

    @Override
    public void m_7392_(WoodDragonProjectileEntity entity, float yaw, float partialTick, PoseStack stack, MultiBufferSource buffer, int packedLight) {
        Vec3 motion = entity.m_20184_();
        // Horizontal speed is combined with the vertical component so that pitch is measured
        // against the ground plane.
        double horizontal = Math.sqrt(motion.f_82479_ * motion.f_82479_ + motion.f_82481_ * motion.f_82481_);
        // Yaw in degrees from atan2(x, z): motion (1, 0, 0) gives 90 and (0, 0, 1) gives 0. Zero
        // motion gives atan2(0, 0) = 0, so a resting projectile renders unrotated instead of
        // producing NaN.
        float bodyYaw = (float) (Math.atan2(motion.f_82479_, motion.f_82481_) * (180.0 / Math.PI));
        // Pitch in degrees: motion (1, 1, 0) has horizontal 1, so atan2(1, 1) gives 45.
        float bodyPitch = (float) (Math.atan2(motion.f_82480_, horizontal) * (180.0 / Math.PI));

        // Every transform below stays inside this push, so the superclass render at the end sees
        // the untouched pose.
        stack.m_85836_();
        stack.m_85837_(0.0, 0.55, 0.0);
        // Rotation order matters: yaw first, then the negated pitch in the yawed frame, then two
        // fixed half turns. Reordering them would tilt the model around the wrong axis.
        stack.m_252781_(Axis.f_252436_.m_252977_(bodyYaw));
        stack.m_252781_(Axis.f_252529_.m_252977_(-bodyPitch));
        stack.m_252781_(Axis.f_252436_.m_252977_(180.0F));
        stack.m_252781_(Axis.f_252529_.m_252977_(180.0F));
        // Scaling comes after the translate and rotations, so the 0.55 lift above is not
        // multiplied by 2.5.
        stack.m_85841_(2.5F, 2.5F, 2.5F);
        VertexConsumer vc =
                buffer.m_6299_(RenderType.m_110458_(TEXTURE));
        this.model.m_7695_(
                stack,
                vc,
                packedLight,
                OverlayTexture.f_118083_,
                1.0F, 1.0F, 1.0F, 1.0F
        );

        stack.m_85849_();

        super.m_7392_(entity, yaw, partialTick, stack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(WoodDragonProjectileEntity entity) {
        return TEXTURE;
    }
}
