/*
 * Draws each in-flight projectile from the entity's variant string, which chooses both the texture
 * and the geometry. The overridden draw method sends each variant down one branch: spinning lit
 * spheres, crossed arrow planes or box-shaped needles turned to face the direction of motion, a
 * three-layer animated sprite, or a single flat quad sized and spun by the lookup tables. Every
 * branch writes vertices into one consumer that is bound to that variant's texture, and all of
 * them use the fixed light value 0x00F000F0. The texture lookup serves both drawing and the
 * texture query, so the two always agree for a given variant.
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
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.miriro.mod.ClanProjectileEntity;

/**
 * Holds no per-instance state besides what it inherits, so the helpers are static and depend only
 * on their arguments.
 */
public class ClanProjectileRenderer extends EntityRenderer<ClanProjectileEntity> {
    /**
     * Each location is built once through texture(), so every path shares the same namespace;
     * variantTexture is the only place that maps variants onto these constants.
     */
    private static final ResourceLocation GREAT_FIREBALL_TEXTURE = texture("textures/entity/great_fireball.png");
    private static final ResourceLocation SHARINGAN_TEXTURE = texture("textures/particle/sharingan_trace.png");
    private static final ResourceLocation BLACK_RECEIVER_TEXTURE = texture("textures/particle/black_receiver_trail.png");
    private static final ResourceLocation SEAL_TEXTURE = texture("textures/particle/seal_circle_particle.png");
    private static final ResourceLocation CHAIN_TEXTURE = texture("textures/particle/chakra_chain_link.png");
    private static final ResourceLocation IMPACT_TEXTURE = texture("textures/particle/impact_ring.png");
    private static final ResourceLocation OLIVE_LEAF_TEXTURE = texture("textures/entity/heritage/olive_leaf_projectile.png");
    private static final ResourceLocation HEALING_OLIVE_LEAF_TEXTURE = texture("textures/entity/heritage/healing_olive_leaf_projectile.png");
    private static final ResourceLocation JADE_NEEDLE_TEXTURE = texture("textures/entity/heritage/jade_needle_projectile.png");
    private static final ResourceLocation STEPPE_FANG_TEXTURE = texture("textures/entity/heritage/steppe_wind_fang_projectile.png");
    private static final ResourceLocation SPIRIT_WOLF_TEXTURE = texture("textures/entity/heritage/spirit_wolf_projectile.png");
    private static final ResourceLocation AZURE_DRAGON_TEXTURE = texture("textures/entity/heritage/azure_dragon_projectile.png");
    private static final ResourceLocation ASENA_ORB_TEXTURE = texture("textures/entity/heritage/asena_celestial_orb.png");
    private static final ResourceLocation MIST_NEEDLE_TEXTURE = texture("textures/entity/heritage/mist_needle_projectile.png");
    private static final ResourceLocation MISTWOOD_ARROW_TEXTURE = texture("textures/entity/heritage/mistwood_arrow_projectile.png");
    private static final ResourceLocation RIMEGLASS_TEXTURE = texture("textures/particle/rimeglass_shard.png");
    private static final ResourceLocation MOROZ_CRYSTAL_TEXTURE = texture("textures/entity/heritage/moroz_crystal.png");
    private static final ResourceLocation PRISM_TEXTURE = texture("textures/particle/prism_glint.png");

    /**
     * Takes the provider context the renderer framework passes in and forwards it unchanged.
     */
    public ClanProjectileRenderer(EntityRendererProvider.Context context) {
        super(context);
        // Sets the inherited f_114477_ field to zero at construction.
        this.f_114477_ = 0.0f;
    }

    /**
     * Takes an entity, partialTick, a pose stack, a buffer source and packedLight. It chooses
     * geometry by variant, wraps every transform in one pose push/pop pair, and then calls the
     * inherited method with the pose restored.
     */
    @Override
    public void m_7392_(ClanProjectileEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // Every rotation below happens after this call and is undone by the matching m_85849_
        // before the super call, so no branch leaks its orientation into later drawing.
        poseStack.m_85836_();
        String variant = entity.variant();
        // The consumer is fetched once with the variant's texture, so each shape drawn in the
        // branches below samples that one texture.
        ResourceLocation texture = variantTexture(variant);
        VertexConsumer consumer = buffer.m_6299_(RenderType.m_110473_(texture));
        // Adding partialTick to the whole-tick counter gives a fractional time, so spins and
        // pulses move smoothly between ticks rather than in steps.
        float age = entity.f_19797_ + partialTick;

        // The branch order matters: exact names are tested first, then the greywind prefix, then
        // great_fireball, and anything else falls to the generic flat quad.
        if ("asena_celestial_orb".equals(variant)) {
            // The pulse stays near 1.0, shifted by at most 0.08 for each unit of m_14031_'s
            // output, and the two rotations use different rates (6 and 3.5 degrees per tick) so
            // the orb's spin never repeats in lockstep.
            float pulse = 1.0f + Mth.m_14031_(age * 0.42f) * 0.08f;
            poseStack.m_252781_(Axis.f_252436_.m_252977_(age * 6.0f));
            poseStack.m_252781_(Axis.f_252529_.m_252977_(age * 3.5f));
            renderSphere(poseStack, consumer, 1.05f * pulse, 12, 18, 205, 250, 255, 245);
        } else if ("mistwood_arrow".equals(variant) || "morrigan_poison_arrow".equals(variant)) {
            orientAlongMotion(entity, poseStack);
            renderMistwoodArrow(poseStack, consumer);
        } else if (variant.startsWith("greywind_needle_")) {
            orientAlongMotion(entity, poseStack);
            renderNeedle(poseStack, consumer);
        } else if ("frozen_river_echo".equals(variant) || "moroz_needle".equals(variant)) {
            orientAlongMotion(entity, poseStack);
            // moroz_needle gives a 0.18 x 0.18 x 1.44 box (radius 0.09, length 0.72 on each side
            // of the origin); frozen_river_echo gives 0.24 x 0.24 x 1.10.
            float radius = "moroz_needle".equals(variant) ? 0.09f : 0.12f;
            float length = "moroz_needle".equals(variant) ? 0.72f : 0.55f;
            cuboid(consumer, poseStack.m_85850_().m_252922_(), poseStack.m_85850_().m_252943_(), -radius, -radius, -length, radius, radius, length, 0x00F000F0, 175, 231, 255, 245);
            // Adds two thin crossed slabs, 0.44 wide and 0.05 thick, running from z -0.30 to 0.28,
            // drawn at alpha 205 over the core box.
            if ("moroz_needle".equals(variant)) {
                cuboid(consumer, poseStack.m_85850_().m_252922_(), poseStack.m_85850_().m_252943_(), -0.22f, -0.025f, -0.30f, 0.22f, 0.025f, 0.28f, 0x00F000F0, 205, 247, 255, 205);
                cuboid(consumer, poseStack.m_85850_().m_252922_(), poseStack.m_85850_().m_252943_(), -0.025f, -0.22f, -0.30f, 0.025f, 0.22f, 0.28f, 0x00F000F0, 205, 247, 255, 205);
            }
        } else if ("mirador_ghost".equals(variant)) {
            // Uses the same sphere routine as the orb, but with a coarse 6 x 8 mesh (48 quads) and
            // faster spins.
            poseStack.m_252781_(Axis.f_252436_.m_252977_(age * 8.0f));
            poseStack.m_252781_(Axis.f_252529_.m_252977_(age * 5.0f));
            renderSphere(poseStack, consumer, 0.28f, 6, 8, 255, 211, 96, 225);
        } else if ("great_fireball".equals(variant)) {
            // The flat fireball layers are turned by the rotation taken from the inherited
            // f_114476_ before they are drawn.
            poseStack.m_252781_(this.f_114476_.m_253208_());
            float pulse = 1.0f + Mth.m_14031_(age * 0.58f) * 0.055f;
            // Advances one frame every 2 ticks and wraps after 16 frames through the mask. For
            // example, age 27.3 gives 13, so column 13 % 4 = 1 and row 13 / 4 = 3, giving u0 =
            // 0.25 and v0 = 0.75 in a 4 x 4 grid of cells, each 0.25 wide.
            int frame = ((int) (age / 2.0f)) & 15;
            float u0 = (frame % 4) * 0.25f;
            float v0 = (frame / 4) * 0.25f;
            float u1 = u0 + 0.25f;
            float v1 = v0 + 0.25f;
            // Three stacked quads share the frame but have different sizes, spin rates and tints.
            // The z offsets of -0.012, 0 and 0.012 keep them at separate depths, and the middle
            // layer divides by the pulse so it shrinks while the outer and inner layers grow.
            renderLayer(poseStack, consumer, 5.04f * pulse, 5.04f * pulse, age * 3.2f, -0.012f, u0, v0, u1, v1, 255, 210, 148, 245);
            renderLayer(poseStack, consumer, 3.96f / pulse, 3.96f / pulse, 47.0f - age * 5.4f, 0.0f, u0, v0, u1, v1, 255, 245, 210, 190);
            renderLayer(poseStack, consumer, 2.64f * pulse, 2.64f * pulse, 110.0f + age * 8.5f, 0.012f, u0, v0, u1, v1, 255, 255, 235, 150);
        } else {
            poseStack.m_252781_(this.f_114476_.m_253208_());
            // Default path: a single full-texture quad whose half-extents come from width and
            // height, turned by age times rotationSpeed degrees, so a speed of 0 keeps it still.
            renderLayer(poseStack, consumer, width(variant), height(variant), age * rotationSpeed(variant), 0.0f, 255, 255, 255, 255);
        }

        poseStack.m_85849_();
        // Runs after the pop, so the inherited drawing sees the pose stack exactly as it was
        // passed in.
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    /**
     * Turns the local +z axis toward the entity's current motion vector: first a yaw about one
     * axis, then a pitch about another, both in degrees.
     */
    private static void orientAlongMotion(ClanProjectileEntity entity, PoseStack poseStack) {
        Vec3 motion = entity.m_20184_();
        // Horizontal speed is taken from x and z only, so the pitch below measures how steeply the
        // motion rises against flat travel.
        double horizontal = Math.sqrt(motion.f_82479_ * motion.f_82479_ + motion.f_82481_ * motion.f_82481_);
        // atan2(x, z) is 0 for motion along +z and 90 degrees for motion along +x. Zero motion
        // gives atan2(0, 0) = 0, so a stationary projectile keeps the unrotated pose.
        poseStack.m_252781_(Axis.f_252436_.m_252977_((float) Math.toDegrees(Math.atan2(motion.f_82479_, motion.f_82481_))));
        // The sign is negated, so straight-up motion (0, 1, 0) gives atan2(1, 0) = 90 and a
        // rotation of -90 degrees.
        poseStack.m_252781_(Axis.f_252529_.m_252977_((float) -Math.toDegrees(Math.atan2(motion.f_82480_, horizontal))));
    }

    /**
     * Two textured planes crossing along the z axis make the arrow visible from any side once it
     * is oriented along its motion.
     */
    private static void renderMistwoodArrow(PoseStack poseStack, VertexConsumer consumer) {
        PoseStack.Pose pose = poseStack.m_85850_();
        Matrix4f matrix = pose.m_252922_();
        Matrix3f normal = pose.m_252943_();
        int light = 0x00F000F0;
        // Each plane spans 0.32 across and 1.96 along z, centred on the origin.
        texturedArrowPlane(consumer, matrix, normal, -0.16f, 0.16f, -0.98f, 0.98f, false, light);
        texturedArrowPlane(consumer, matrix, normal, -0.16f, 0.16f, -0.98f, 0.98f, true, light);
    }

    /**
     * The texture's u runs along the arrow from back (0) to front (1), and v runs across it. The
     * vertical plane lies at x = 0 with normal +x; the other lies at y = 0 with normal +y.
     */
    private static void texturedArrowPlane(VertexConsumer c, Matrix4f m, Matrix3f n, float lo, float hi, float back, float front, boolean vertical, int light) {
        if (vertical) {
            c.m_252986_(m, 0.0f, lo, back).m_6122_(255, 255, 255, 255).m_7421_(0.0f, 1.0f).m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(n, 1.0f, 0.0f, 0.0f).m_5752_();
            c.m_252986_(m, 0.0f, hi, back).m_6122_(255, 255, 255, 255).m_7421_(0.0f, 0.0f).m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(n, 1.0f, 0.0f, 0.0f).m_5752_();
            c.m_252986_(m, 0.0f, hi, front).m_6122_(255, 255, 255, 255).m_7421_(1.0f, 0.0f).m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(n, 1.0f, 0.0f, 0.0f).m_5752_();
            c.m_252986_(m, 0.0f, lo, front).m_6122_(255, 255, 255, 255).m_7421_(1.0f, 1.0f).m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(n, 1.0f, 0.0f, 0.0f).m_5752_();
        } else {
            c.m_252986_(m, lo, 0.0f, back).m_6122_(255, 255, 255, 255).m_7421_(0.0f, 1.0f).m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(n, 0.0f, 1.0f, 0.0f).m_5752_();
            c.m_252986_(m, hi, 0.0f, back).m_6122_(255, 255, 255, 255).m_7421_(0.0f, 0.0f).m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(n, 0.0f, 1.0f, 0.0f).m_5752_();
            c.m_252986_(m, hi, 0.0f, front).m_6122_(255, 255, 255, 255).m_7421_(1.0f, 0.0f).m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(n, 0.0f, 1.0f, 0.0f).m_5752_();
            c.m_252986_(m, lo, 0.0f, front).m_6122_(255, 255, 255, 255).m_7421_(1.0f, 1.0f).m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(n, 0.0f, 1.0f, 0.0f).m_5752_();
        }
    }

    /**
     * The box is 0.05 thick and runs from z -0.42 to 0.48, so it sits 0.03 further toward +z, the
     * direction of motion after orientAlongMotion.
     */
    private static void renderNeedle(PoseStack poseStack, VertexConsumer consumer) {
        PoseStack.Pose pose = poseStack.m_85850_();
        cuboid(consumer, pose.m_252922_(), pose.m_252943_(), -0.025f, -0.025f, -0.42f, 0.025f, 0.025f, 0.48f, 0x00F000F0, 205, 226, 222, 255);
    }

    /**
     * Builds a box as six quads from two opposite corners. Each face or flatFace call receives the
     * corner pair and normal for one side, and every side uses the full texture.
     */
    private static void cuboid(VertexConsumer c, Matrix4f m, Matrix3f n, float x0, float y0, float z0, float x1, float y1, float z1, int light, int r, int g, int b, int a) {
        // The back face swaps the x bounds relative to the front, so the two quads list their
        // corners in opposite orders to match their opposite normals; the x-facing sides do the
        // same with z.
        face(c, m, n, x0, y0, z1, x1, y1, z1, 0.0f, 0.0f, 1.0f, light, r, g, b, a);
        face(c, m, n, x1, y0, z0, x0, y1, z0, 0.0f, 0.0f, -1.0f, light, r, g, b, a);
        face(c, m, n, x0, y0, z0, x0, y1, z1, -1.0f, 0.0f, 0.0f, light, r, g, b, a);
        face(c, m, n, x1, y0, z1, x1, y1, z0, 1.0f, 0.0f, 0.0f, light, r, g, b, a);
        // The top face is given z1 then z0 while the bottom gets z0 then z1, reversing the corner
        // order for the opposite y normals.
        flatFace(c, m, n, x0, y1, z1, x1, z0, 0.0f, 1.0f, 0.0f, light, r, g, b, a);
        flatFace(c, m, n, x0, y0, z0, x1, z1, 0.0f, -1.0f, 0.0f, light, r, g, b, a);
    }

    /**
     * Emits a quad at a fixed y from two corners in x and z, mapping u to x and v to z.
     */
    private static void flatFace(VertexConsumer c, Matrix4f m, Matrix3f n, float x0, float y, float z0, float x1, float z1, float nx, float ny, float nz, int light, int r, int g, int b, int a) {
        c.m_252986_(m, x0, y, z0).m_6122_(r, g, b, a).m_7421_(0.0f, 0.0f).m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(n, nx, ny, nz).m_5752_();
        c.m_252986_(m, x0, y, z1).m_6122_(r, g, b, a).m_7421_(0.0f, 1.0f).m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(n, nx, ny, nz).m_5752_();
        c.m_252986_(m, x1, y, z1).m_6122_(r, g, b, a).m_7421_(1.0f, 1.0f).m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(n, nx, ny, nz).m_5752_();
        c.m_252986_(m, x1, y, z0).m_6122_(r, g, b, a).m_7421_(1.0f, 0.0f).m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(n, nx, ny, nz).m_5752_();
    }

    /**
     * Emits a vertical quad whose corners go (x0, y0, z0), (x0, y1, z0), (x1, y1, z1), (x1, y0,
     * z1). It covers both an x-varying face (z0 equal to z1) and a z-varying face (x0 equal to
     * x1).
     */
    private static void face(VertexConsumer c, Matrix4f m, Matrix3f n, float x0, float y0, float z0, float x1, float y1, float z1, float nx, float ny, float nz, int light, int r, int g, int b, int a) {
        c.m_252986_(m, x0, y0, z0).m_6122_(r, g, b, a).m_7421_(0.0f, 0.0f).m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(n, nx, ny, nz).m_5752_();
        c.m_252986_(m, x0, y1, z0).m_6122_(r, g, b, a).m_7421_(0.0f, 1.0f).m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(n, nx, ny, nz).m_5752_();
        c.m_252986_(m, x1, y1, z1).m_6122_(r, g, b, a).m_7421_(1.0f, 1.0f).m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(n, nx, ny, nz).m_5752_();
        c.m_252986_(m, x1, y0, z1).m_6122_(r, g, b, a).m_7421_(1.0f, 0.0f).m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(n, nx, ny, nz).m_5752_();
    }

    /**
     * Tessellates a UV sphere into latitudeBands x longitudeBands quads, four vertices each. The
     * orb's 12 x 18 mesh emits 216 quads, or 864 vertices, every frame.
     */
    private static void renderSphere(PoseStack poseStack, VertexConsumer consumer, float radius, int latitudeBands, int longitudeBands, int red, int green, int blue, int alpha) {
        PoseStack.Pose pose = poseStack.m_85850_();
        Matrix4f matrix = pose.m_252922_();
        Matrix3f normalMatrix = pose.m_252943_();
        int light = 0x00F000F0;

        for (int latitude = 0; latitude < latitudeBands; latitude++) {
            // Band fractions are computed in float, so the last band ends at exactly 1.0 and the
            // mesh closes at the top pole.
            float v0 = latitude / (float) latitudeBands;
            float v1 = (latitude + 1) / (float) latitudeBands;
            // Latitude runs from -pi/2 (bottom pole) to +pi/2 (top pole), and longitude below runs
            // through a full 2 pi turn.
            double phi0 = -Math.PI / 2.0 + Math.PI * v0;
            double phi1 = -Math.PI / 2.0 + Math.PI * v1;

            for (int longitude = 0; longitude < longitudeBands; longitude++) {
                float u0 = longitude / (float) longitudeBands;
                float u1 = (longitude + 1) / (float) longitudeBands;
                double theta0 = Math.PI * 2.0 * u0;
                double theta1 = Math.PI * 2.0 * u1;

                // The four corners of one cell go in a fixed winding; v is flipped (1 - v) so the
                // texture's top row lands at the top pole.
                sphereVertex(consumer, matrix, normalMatrix, radius, phi0, theta0, u0, 1.0f - v0, light, red, green, blue, alpha);
                sphereVertex(consumer, matrix, normalMatrix, radius, phi1, theta0, u0, 1.0f - v1, light, red, green, blue, alpha);
                sphereVertex(consumer, matrix, normalMatrix, radius, phi1, theta1, u1, 1.0f - v1, light, red, green, blue, alpha);
                sphereVertex(consumer, matrix, normalMatrix, radius, phi0, theta1, u1, 1.0f - v0, light, red, green, blue, alpha);
            }
        }
    }

    /**
     * Places one sphere vertex from spherical angles. The unit direction serves as both the normal
     * and, scaled by radius, the position.
     */
    private static void sphereVertex(VertexConsumer consumer, Matrix4f matrix, Matrix3f normal, float radius, double phi, double theta, float u, float v, int light, int red, int green, int blue, int alpha) {
        // At phi = -pi/2, cos(phi) is 0 and sin(phi) is -1, so every longitude collapses to the
        // bottom pole (0, -radius, 0).
        float nx = (float) (Math.cos(phi) * Math.cos(theta));
        float ny = (float) Math.sin(phi);
        float nz = (float) (Math.cos(phi) * Math.sin(theta));
        consumer.m_252986_(matrix, nx * radius, ny * radius, nz * radius)
                .m_6122_(red, green, blue, alpha)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light)
                .m_252939_(normal, nx, ny, nz)
                .m_5752_();
    }

    /**
     * Convenience form that maps the whole texture (u and v from 0 to 1) onto the quad.
     */
    private static void renderLayer(PoseStack poseStack, VertexConsumer consumer, float width, float height, float rotation, float zOffset, int red, int green, int blue, int alpha) {
        renderLayer(poseStack, consumer, width, height, rotation, zOffset, 0.0f, 0.0f, 1.0f, 1.0f, red, green, blue, alpha);
    }

    /**
     * Draws one flat quad in the local z = 0 plane, spanning -width to width and -height to
     * height, so the arguments are half-extents. Default width 0.38 gives a quad 0.76 across.
     */
    private static void renderLayer(PoseStack poseStack, VertexConsumer consumer, float width, float height, float rotation, float zOffset, float u0, float v0, float u1, float v1, int red, int green, int blue, int alpha) {
        // The nested push/pop keeps this layer's offset and spin local; without it the fireball's
        // three layers would stack their rotations and offsets on top of each other.
        poseStack.m_85836_();
        poseStack.m_252880_(0.0f, 0.0f, zOffset);
        // The rotation is applied after the z offset, so each layer spins in place at its own
        // depth.
        poseStack.m_252781_(Axis.f_252403_.m_252977_(rotation));
        PoseStack.Pose pose = poseStack.m_85850_();
        Matrix4f matrix = pose.m_252922_();
        Matrix3f normal = pose.m_252943_();
        int light = 0x00F000F0;

        // The corners go top-left, bottom-left, bottom-right, top-right, with v0 at the top edge
        // and v1 at the bottom.
        vertex(consumer, matrix, normal, -width, height, u0, v0, light, red, green, blue, alpha);
        vertex(consumer, matrix, normal, -width, -height, u0, v1, light, red, green, blue, alpha);
        vertex(consumer, matrix, normal, width, -height, u1, v1, light, red, green, blue, alpha);
        vertex(consumer, matrix, normal, width, height, u1, v0, light, red, green, blue, alpha);

        poseStack.m_85849_();
    }

    /**
     * Any variant not listed, including amplified_ninjutsu, gets the impact ring texture.
     */
    private static ResourceLocation variantTexture(String variant) {
        return switch (variant) {
            case "great_fireball" -> GREAT_FIREBALL_TEXTURE;
            case "shuriken" -> SHARINGAN_TEXTURE;
            case "black_receiver" -> BLACK_RECEIVER_TEXTURE;
            case "suppression_seal" -> SEAL_TEXTURE;
            case "chakra_chain" -> CHAIN_TEXTURE;
            // The three numbered olive leaves share one texture and, in the tables below, one size
            // and spin.
            case "olive_leaf_1", "olive_leaf_2", "olive_leaf_3" -> OLIVE_LEAF_TEXTURE;
            case "healing_olive_leaf", "supreme_healing_olive_leaf" -> HEALING_OLIVE_LEAF_TEXTURE;
            case "jade_needle" -> JADE_NEEDLE_TEXTURE;
            case "steppe_wind_fang" -> STEPPE_FANG_TEXTURE;
            case "spirit_wolf" -> SPIRIT_WOLF_TEXTURE;
            case "azure_dragon" -> AZURE_DRAGON_TEXTURE;
            case "asena_celestial_orb" -> ASENA_ORB_TEXTURE;
            case "greywind_needle_1", "greywind_needle_2", "greywind_needle_3", "greywind_needle_4" -> MIST_NEEDLE_TEXTURE;
            case "mistwood_arrow", "morrigan_poison_arrow" -> MISTWOOD_ARROW_TEXTURE;
            case "moroz_needle" -> MOROZ_CRYSTAL_TEXTURE;
            case "frozen_river_echo" -> RIMEGLASS_TEXTURE;
            case "mirador_ghost" -> PRISM_TEXTURE;
            default -> IMPACT_TEXTURE;
        };
    }

    /**
     * Puts every path under the single namespace given here; the path must match an asset inside
     * that namespace.
     */
    private static ResourceLocation texture(String path) {
        return ResourceLocation.m_214293_("naruto_shinobi_nations", path);
    }

    /**
     * Half-width of the default quad for each variant; unlisted names fall back to 0.38.
     */
    private static float width(String variant) {
        return switch (variant) {
            case "great_fireball" -> 1.05f;
            case "black_receiver" -> 0.12f;
            case "chakra_chain" -> 0.22f;
            case "amplified_ninjutsu" -> 0.95f;
            case "olive_leaf_1", "olive_leaf_2", "olive_leaf_3" -> 0.32f;
            case "healing_olive_leaf", "supreme_healing_olive_leaf" -> 0.34f;
            case "jade_needle" -> 0.10f;
            case "steppe_wind_fang" -> 0.72f;
            case "spirit_wolf" -> 0.92f;
            case "azure_dragon" -> 1.25f;
            case "asena_celestial_orb" -> 1.18f;
            case "greywind_needle_1", "greywind_needle_2", "greywind_needle_3", "greywind_needle_4" -> 0.11f;
            case "mistwood_arrow" -> 0.16f;
            default -> 0.38f;
        };
    }

    /**
     * Half-height paired with width; unlisted names fall back to 0.38, so an unknown variant draws
     * as a 0.76 square.
     */
    private static float height(String variant) {
        return switch (variant) {
            case "great_fireball" -> 1.05f;
            case "black_receiver" -> 0.85f;
            case "chakra_chain" -> 0.45f;
            case "amplified_ninjutsu" -> 0.95f;
            case "olive_leaf_1", "olive_leaf_2", "olive_leaf_3" -> 0.18f;
            case "healing_olive_leaf", "supreme_healing_olive_leaf" -> 0.22f;
            case "jade_needle" -> 0.62f;
            case "steppe_wind_fang" -> 0.38f;
            case "spirit_wolf" -> 0.72f;
            case "azure_dragon" -> 0.82f;
            case "asena_celestial_orb" -> 1.18f;
            case "greywind_needle_1", "greywind_needle_2", "greywind_needle_3", "greywind_needle_4" -> 0.58f;
            case "mistwood_arrow" -> 0.95f;
            default -> 0.38f;
        };
    }

    /**
     * Spin in degrees per tick, multiplied by age in the draw method. For example, shuriken at age
     * 10 has turned 380 degrees, which shows as 20.
     */
    private static float rotationSpeed(String variant) {
        return switch (variant) {
            case "shuriken" -> 38.0f;
            case "suppression_seal" -> 12.0f;
            case "olive_leaf_1", "olive_leaf_2", "olive_leaf_3" -> 24.0f;
            case "healing_olive_leaf", "supreme_healing_olive_leaf" -> 12.0f;
            // These variants have a rate of zero, so their sprites keep a fixed angle on the
            // flat-quad path.
            case "jade_needle", "steppe_wind_fang", "spirit_wolf", "azure_dragon", "greywind_needle_1", "greywind_needle_2", "greywind_needle_3", "greywind_needle_4", "mistwood_arrow" -> 0.0f;
            // Any variant not listed turns slowly, at 3 degrees per tick.
            default -> 3.0f;
        };
    }

    /**
     * Returns the same lookup used for drawing, so the reported texture always matches the one the
     * quads were bound to.
     */
    @Override
    public ResourceLocation m_5478_(ClanProjectileEntity entity) {
        return variantTexture(entity.variant());
    }

    /**
     * Emits one corner in the z = 0 plane. The normal is always (0, 1, 0), whatever way the quad
     * faces after rotation.
     */
    private static void vertex(VertexConsumer consumer, Matrix4f matrix, Matrix3f normal, float x, float y, float u, float v, int light, int red, int green, int blue, int alpha) {
        consumer.m_252986_(matrix, x, y, 0.0f)
                .m_6122_(red, green, blue, alpha)
                .m_7421_(u, v)
                .m_86008_(net.minecraft.client.renderer.texture.OverlayTexture.f_118083_)
                .m_85969_(light)
                .m_252939_(normal, 0.0f, 1.0f, 0.0f)
                .m_5752_();
    }
}
