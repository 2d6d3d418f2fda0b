/*
 * Draws jutsu visual effects and technique projectiles as 3D geometry built from boxes, pyramids
 * and prisms. Each draw has two passes: a lit body pass, then a full-light emissive pass drawn
 * slightly larger on top. Each entry point works out an age and a 0..1 progress, looks up a visual
 * profile, picks a keyframe animation and a material from the model registry, positions the pose
 * stack, and hands off to renderProfile. renderProfile either draws a registry model part by part,
 * each part with its own time window and motion, or falls back to a procedural shape chosen by the
 * profile. Light and alpha reach every vertex through a thread-local style that each nested level
 * replaces and then restores, so alpha multiplies down the call chain.
 */
package org.miriro.mod.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.miriro.mod.NinjaTechniqueProjectileEntity;
import org.miriro.mod.NpcJutsuVisualCatalog;
import org.miriro.mod.RosterJutsuFxEntity;

public final class VolumetricNpcJutsuRenderer {
    /**
     * Segment count shared by ringXZ and ringXY. Each ring is this many separate boxes, so raising
     * it makes rings rounder but adds vertices.
     */
    private static final int SEGMENTS = 12;
    /**
     * Current light and alpha read by vertex. It is held per thread, so one thread's nested set
     * and restore cannot disturb another thread's. The initial value equals 15728880, the light
     * value the emissive passes pass in, with full alpha. renderProfile and renderPart must always
     * put back the value they replaced, or later draws inherit a stale alpha.
     */
    private static final ThreadLocal<RenderStyle> RENDER_STYLE = ThreadLocal.withInitial(() -> new RenderStyle(0x00F000F0, 1.0F));

    private VolumetricNpcJutsuRenderer() {
    }

    /**
     * Draws one effect entity. Age is ticks plus partial tick. Progress is age divided by the
     * duration, with a duration below 1 counted as 1, then clamped to 0..1; for example, duration
     * 40 at age 10 gives 0.25. Presentation role 0 selects the charge clip, role 2 the impact
     * clip, and any other value the cast clip.
     */
    public static void render(RosterJutsuFxEntity effect, float partialTick, PoseStack poseStack,
            MultiBufferSource buffer, int packedLight) {
        NpcJutsuVisualCatalog.Profile profile = NpcJutsuVisualCatalog.profile(effect.effect());
        float life = effect.f_19797_ + partialTick;
        float progress = Mth.m_14036_(life / Math.max(1.0F, effect.duration()), 0.0F, 1.0F);
        NpcJutsuModelRegistry.Animation animation = NpcJutsuModelRegistry.animationForModel(profile.model());
        NpcJutsuModelRegistry.Presentation presentation = switch (effect.presentationRole()) {
            case 0 -> NpcJutsuModelRegistry.Presentation.CHARGE;
            case 2 -> NpcJutsuModelRegistry.Presentation.IMPACT;
            default -> NpcJutsuModelRegistry.Presentation.CAST;
        };
        Transform transform = evaluate(animation, presentation, life, progress);
        NpcJutsuModelRegistry.Material material = material(animation, profile.theme());
        // Small breathing scale of at most 2.8% either way. Adding id * 0.31 to the phase offsets
        // effects with different ids so they do not pulse in step.
        float pulse = 1.0F + Mth.m_14031_(life * 0.18F + profile.id() * 0.31F) * 0.028F;
        // The material decides between two texture render types for the body pass. The emissive
        // pass below always uses its own render type and the emissive texture.
        RenderType normalType = material.translucent()
                ? RenderType.m_110473_(profile.texture())
                : RenderType.m_110458_(profile.texture());
        VertexConsumer consumer = buffer.m_6299_(normalType);
        // Orientation, then the keyframe transform, then the uniform scale are all applied inside
        // one pushed pose. The final pop discards that pose, so the caller's matrix is unchanged
        // afterwards.
        poseStack.m_85836_();
        // Only beam-shaped profiles follow their velocity. Other shapes turn to a linked entity's
        // heading, if there is one.
        orientToMotion(effect, poseStack, profile.shape() == NpcJutsuVisualCatalog.Shape.BEAM);
        applyTransform(poseStack, transform);
        float scale = profile.scale() * pulse;
        poseStack.m_85841_(scale, scale, scale);
        // Body light is pulled toward full brightness by the material's light mix; see blendLight
        // for the arithmetic.
        int normalLight = blendLight(packedLight, material.lightMix());
        renderProfile(profile, poseStack, consumer, life, progress, false, normalLight,
                material.normalAlpha() * transform.alpha());

        // Scaling on top of the already transformed pose makes the emissive copy a slightly
        // enlarged shell around the body (1.012 times for the fallback material). This keeps the
        // two passes from drawing on exactly the same surfaces.
        poseStack.m_85841_(material.emissiveScale(), material.emissiveScale(), material.emissiveScale());
        VertexConsumer emissive = buffer.m_6299_(
                RenderType.m_234338_(profile.emissiveTexture()));
        // Emissive geometry always uses the fixed light value 15728880 instead of the world light.
        // Its alpha is the material's emissive alpha times the animated alpha.
        renderProfile(profile, poseStack, emissive, life, progress, true, 15728880,
                material.emissiveAlpha() * transform.alpha());
        poseStack.m_85849_();
    }

    /**
     * Draws a technique projectile with the same two-pass scheme as render, with four differences.
     * Progress runs over a fixed 12 ticks, the cast clip is always used, orientation follows the
     * velocity only, and a trail of fading emissive copies is added behind the body.
     */
    public static void renderProjectile(NinjaTechniqueProjectileEntity projectile, float partialTick,
            PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        int effect = projectile.visualEffect();
        // Effect ids the catalog does not support fall back to profile 4096, so the projectile
        // still draws something.
        if (!NpcJutsuVisualCatalog.supports(effect)) {
            effect = 4096;
        }
        NpcJutsuVisualCatalog.Profile profile = NpcJutsuVisualCatalog.profile(effect);
        float life = projectile.f_19797_ + partialTick;
        // Projectile progress ignores any duration: it reaches 1 after 12 ticks and then stays
        // there.
        float progress = Mth.m_14036_(life / 12.0F, 0.0F, 1.0F);
        NpcJutsuModelRegistry.Animation animation = NpcJutsuModelRegistry.animationForModel(profile.model());
        NpcJutsuModelRegistry.Material material = material(animation, profile.theme());
        Transform transform = evaluate(animation, NpcJutsuModelRegistry.Presentation.CAST, life, progress);
        RenderType normalType = material.translucent()
                ? RenderType.m_110473_(profile.texture())
                : RenderType.m_110458_(profile.texture());
        VertexConsumer consumer = buffer.m_6299_(normalType);
        poseStack.m_85836_();
        // Velocity alone sets the heading; a stationary projectile keeps the caller's orientation.
        orientAlong(projectile.m_20184_(), poseStack);
        // Per-style size multiplier for the projectile body.
        float styleScale = switch (projectile.style()) {
            case "great_fireball", "toad_flame" -> 1.85F;
            case "rasenshuriken", "susanoo_arrow" -> 1.45F;
            case "hair_needle", "puppet_needle", "weapon" -> 0.55F;
            default -> 0.92F;
        };
        // Faster and stronger pulse than effects get: 6% either way, advancing 0.32 radians per
        // tick.
        float pulse = 1.0F + Mth.m_14031_(life * 0.32F) * 0.06F;
        applyTransform(poseStack, transform);
        // The style multiplier stacks with the profile scale. With profile scale 1.0, a
        // great_fireball pulses around 1.85 and a needle around 0.55.
        poseStack.m_85841_(profile.scale() * styleScale * pulse,
                profile.scale() * styleScale * pulse,
                profile.scale() * styleScale * pulse);
        renderProfile(profile, poseStack, consumer, life, progress, false,
                blendLight(packedLight, material.lightMix()), material.normalAlpha() * transform.alpha());
        poseStack.m_85841_(material.emissiveScale(), material.emissiveScale(), material.emissiveScale());
        VertexConsumer emissive = buffer.m_6299_(
                RenderType.m_234338_(profile.emissiveTexture()));
        renderProfile(profile, poseStack, emissive, life, progress, true, 15728880,
                material.emissiveAlpha() * transform.alpha());
        // Without an animation there is no trail, because zero copies skips the loop below.
        NpcJutsuModelRegistry.Trail trail = animation == null
                ? new NpcJutsuModelRegistry.Trail(0, 0.0F)
                : animation.trail();
        // Trail copies are drawn inside the emissive-scaled pose, so they inherit the body
        // transform and the emissive enlargement. Copy k sits k * spacing behind along local -Z,
        // shrinks to 1 - 0.1k, and is drawn as if 0.7k ticks younger. Its fade is (1 -
        // k/(copies+1)) * 0.48, so with 3 copies the fades are 0.36, 0.24 and 0.12 and the sizes
        // 0.9, 0.8 and 0.7.
        for (int copy = 1; copy <= trail.copies(); copy++) {
            poseStack.m_85836_();
            poseStack.m_252880_(0.0F, 0.0F, -trail.spacing() * copy);
            float fade = (1.0F - copy / (trail.copies() + 1.0F)) * 0.48F;
            float taper = 1.0F - copy * 0.1F;
            poseStack.m_85841_(taper, taper, taper);
            renderProfile(profile, poseStack, emissive, life - copy * 0.7F, progress, true,
                    15728880, material.emissiveAlpha() * fade);
            poseStack.m_85849_();
        }
        poseStack.m_85849_();
    }

    /**
     * Draws one pass of a profile. It installs a style with the given light and the alpha clamped
     * to 0..1. It then draws the registry model, or the procedural shape when the profile has no
     * model or the model has no parts. The previous style is put back on both paths, including the
     * early return.
     */
    private static void renderProfile(NpcJutsuVisualCatalog.Profile profile, PoseStack poseStack,
            VertexConsumer consumer, float life, float progress, boolean emissivePass, int packedLight,
            float alpha) {
        RenderStyle previous = RENDER_STYLE.get();
        RENDER_STYLE.set(new RenderStyle(packedLight, Mth.m_14036_(alpha, 0.0F, 1.0F)));
        NpcJutsuModelRegistry.Model model = NpcJutsuModelRegistry.get(profile.model());
        if (model == null || model.parts().isEmpty()) {
            poseStack.m_85836_();
            renderShape(profile.shape(), poseStack, consumer, life, progress, profile.id());
            poseStack.m_85849_();
            RENDER_STYLE.set(previous);
            return;
        }
        // Model-level placement: offset, then rotation about X, Y and Z in that order, then
        // uniform scale. Changing this order moves every part of the model.
        poseStack.m_85836_();
        poseStack.m_252880_(model.offsetX(), model.offsetY(), model.offsetZ());
        poseStack.m_252781_(Axis.f_252529_.m_252977_(model.rotationX()));
        poseStack.m_252781_(Axis.f_252436_.m_252977_(model.rotationY()));
        poseStack.m_252781_(Axis.f_252403_.m_252977_(model.rotationZ()));
        poseStack.m_85841_(model.scale(), model.scale(), model.scale());
        for (NpcJutsuModelRegistry.Part part : model.parts()) {
            // Parts flagged emissive-only are skipped on the body pass and drawn only in the
            // emissive pass.
            if (part.emissiveOnly() && !emissivePass) {
                continue;
            }
            renderPart(part, poseStack, consumer, life, progress);
        }
        poseStack.m_85849_();
        RENDER_STYLE.set(previous);
    }

    /**
     * Draws one model part only while progress lies inside its birth..death window, with a 0.0001
     * tolerance at both ends. local is the position within that window, and the fade factors
     * multiply the alpha inherited from renderProfile. For example, birth 0.2, death 0.6 and
     * progress 0.3 give local 0.25. With fadeIn 0.5 the fade-in factor is 0.5; with fadeOut 0.25
     * the fade-out factor is 3, clamped to 1. The part therefore draws at half the inherited
     * alpha.
     */
    private static void renderPart(NpcJutsuModelRegistry.Part part, PoseStack poseStack,
            VertexConsumer consumer, float life, float progress) {
        // Parts are only drawn inside their birth/death window, fading in and out within it.
        if (progress + 0.0001F < part.birth() || progress - 0.0001F > part.death()) {
            return;
        }
        // The span is floored at 0.001 so a part whose birth equals its death does not divide by
        // zero.
        float span = Math.max(0.001F, part.death() - part.birth());
        float local = Mth.m_14036_((progress - part.birth()) / span, 0.0F, 1.0F);
        // A fade length of zero or less means no fade on that side.
        float fadeIn = part.fadeIn() <= 0.0F ? 1.0F : Mth.m_14036_(local / part.fadeIn(), 0.0F, 1.0F);
        float fadeOut = part.fadeOut() <= 0.0F
                ? 1.0F
                : Mth.m_14036_((1.0F - local) / part.fadeOut(), 0.0F, 1.0F);
        RenderStyle previous = RENDER_STYLE.get();
        RENDER_STYLE.set(new RenderStyle(previous.packedLight(),
                previous.alpha() * Math.min(fadeIn, fadeOut)));
        // Moving to the pivot, applying motion and rotation, then moving back makes both turn
        // around the pivot instead of the model origin.
        poseStack.m_85836_();
        poseStack.m_252880_(part.pivotX(), part.pivotY(), part.pivotZ());
        // Motion receives the window-local progress, not the overall progress, so GROW and EXTEND
        // parts complete over their own window.
        applyMotion(part, poseStack, life, local);
        poseStack.m_252781_(Axis.f_252529_.m_252977_(part.rotationX()));
        poseStack.m_252781_(Axis.f_252436_.m_252977_(part.rotationY()));
        poseStack.m_252781_(Axis.f_252403_.m_252977_(part.rotationZ()));
        poseStack.m_252880_(-part.pivotX(), -part.pivotY(), -part.pivotZ());
        renderPrimitive(part, poseStack, consumer);
        poseStack.m_85849_();
        RENDER_STYLE.set(previous);
    }

    /**
     * Box primitives and any primitive without its own case fall through to a plain box. Every
     * primitive receives the part's corner, size and atlas tile.
     */
    private static void renderPrimitive(NpcJutsuModelRegistry.Part part, PoseStack poseStack,
            VertexConsumer consumer) {
        switch (part.primitive()) {
            case ORB -> orb(poseStack, consumer, part.x(), part.y(), part.z(), part.width(), part.height(),
                    part.depth(), part.tile());
            case SPIKE -> spike(poseStack, consumer, part.x(), part.y(), part.z(), part.width(), part.height(),
                    part.depth(), part.tile());
            case CYLINDER -> cylinder(poseStack, consumer, part.x(), part.y(), part.z(), part.width(), part.height(),
                    part.depth(), part.tile());
            default -> box(poseStack, consumer, part.x(), part.y(), part.z(), part.width(), part.height(),
                    part.depth(), part.tile());
        }
    }

    /**
     * Approximates a sphere with two nested cubes turned to different angles around the part's
     * center. The radius is half the largest dimension, floored at 0.02. A 1 x 0.5 x 0.5 part
     * gives radius 0.5, an outer cube of side 0.74 and an inner cube of side 0.56. The inner cube
     * uses the next atlas cell, wrapping 15 back to 0.
     */
    private static void orb(PoseStack poseStack, VertexConsumer consumer, float x, float y, float z,
            float width, float height, float depth, int tile) {
        float cx = x + width * 0.5F;
        float cy = y + height * 0.5F;
        float cz = z + depth * 0.5F;
        float radius = Math.max(0.02F, Math.max(width, Math.max(height, depth)) * 0.5F);
        poseStack.m_85836_();
        poseStack.m_252880_(cx, cy, cz);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(45.0F));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(35.0F));
        box(poseStack, consumer, -radius * 0.74F, -radius * 0.74F, -radius * 0.74F,
                radius * 1.48F, radius * 1.48F, radius * 1.48F, tile);
        // This extra Z turn is applied on top of the outer cube's rotation, so the inner cube's
        // corners poke out through different faces.
        poseStack.m_252781_(Axis.f_252403_.m_252977_(45.0F));
        box(poseStack, consumer, -radius * 0.56F, -radius * 0.56F, -radius * 0.56F,
                radius * 1.12F, radius * 1.12F, radius * 1.12F, (tile + 1) & 15);
        poseStack.m_85849_();
    }

    /**
     * Draws a four-sided pyramid centered in the part's box and laid along its longest dimension.
     * Height wins ties against both other dimensions, and width wins a tie against depth. When
     * depth is strictly longest, no rotation is applied, because pyramidZ already points along Z.
     */
    private static void spike(PoseStack poseStack, VertexConsumer consumer, float x, float y, float z,
            float width, float height, float depth, int tile) {
        float cx = x + width * 0.5F;
        float cy = y + height * 0.5F;
        float cz = z + depth * 0.5F;
        poseStack.m_85836_();
        poseStack.m_252880_(cx, cy, cz);
        if (height >= width && height >= depth) {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(90.0F));
            pyramidZ(poseStack, consumer, width * 0.5F, depth * 0.5F, height, tile);
        } else if (width >= depth) {
            poseStack.m_252781_(Axis.f_252436_.m_252977_(90.0F));
            pyramidZ(poseStack, consumer, height * 0.5F, depth * 0.5F, width, tile);
        } else {
            pyramidZ(poseStack, consumer, width * 0.5F, height * 0.5F, depth, tile);
        }
        poseStack.m_85849_();
    }

    /**
     * Uses the same axis choice as spike, but draws an eight-sided prism through the part's center
     * instead of a pyramid.
     */
    private static void cylinder(PoseStack poseStack, VertexConsumer consumer, float x, float y, float z,
            float width, float height, float depth, int tile) {
        float cx = x + width * 0.5F;
        float cy = y + height * 0.5F;
        float cz = z + depth * 0.5F;
        poseStack.m_85836_();
        poseStack.m_252880_(cx, cy, cz);
        if (height >= width && height >= depth) {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(90.0F));
            prismZ(poseStack, consumer, width * 0.5F, depth * 0.5F, height, tile);
        } else if (width >= depth) {
            poseStack.m_252781_(Axis.f_252436_.m_252977_(90.0F));
            prismZ(poseStack, consumer, height * 0.5F, depth * 0.5F, width, tile);
        } else {
            prismZ(poseStack, consumer, width * 0.5F, height * 0.5F, depth, tile);
        }
        poseStack.m_85849_();
    }

    /**
     * Builds a pyramid along local Z, centered on the origin. The rectangular base sits at
     * -length/2 facing -Z, and four side triangles meet at an apex at +length/2. Side normals are
     * fixed per side, not computed from the slope, and the whole shape uses one atlas cell.
     */
    private static void pyramidZ(PoseStack poseStack, VertexConsumer consumer, float radiusX,
            float radiusY, float length, int tile) {
        PoseStack.Pose pose = poseStack.m_85850_();
        Matrix4f matrix = pose.m_252922_();
        Matrix3f normal = pose.m_252943_();
        float z0 = -length * 0.5F;
        float z1 = length * 0.5F;
        float u0 = (tile & 3) * 0.25F + 0.002F;
        float u1 = u0 + 0.246F;
        float v0 = ((tile >> 2) & 3) * 0.25F + 0.002F;
        float v1 = v0 + 0.246F;
        face(consumer, matrix, normal, -radiusX, -radiusY, z0, radiusX, -radiusY, z0,
                radiusX, radiusY, z0, -radiusX, radiusY, z0, 0.0F, 0.0F, -1.0F, u0, v0, u1, v1);
        triangle(consumer, matrix, normal, -radiusX, -radiusY, z0, radiusX, -radiusY, z0,
                0.0F, 0.0F, z1, 0.0F, -1.0F, 1.0F, u0, v0, u1, v1);
        triangle(consumer, matrix, normal, radiusX, -radiusY, z0, radiusX, radiusY, z0,
                0.0F, 0.0F, z1, 1.0F, 0.0F, 1.0F, u0, v0, u1, v1);
        triangle(consumer, matrix, normal, radiusX, radiusY, z0, -radiusX, radiusY, z0,
                0.0F, 0.0F, z1, 0.0F, 1.0F, 1.0F, u0, v0, u1, v1);
        triangle(consumer, matrix, normal, -radiusX, radiusY, z0, -radiusX, -radiusY, z0,
                0.0F, 0.0F, z1, -1.0F, 0.0F, 1.0F, u0, v0, u1, v1);
    }

    /**
     * Builds an eight-sided prism along local Z whose cross-section follows an ellipse with the
     * given radii. Each step covers 45 degrees. It draws a side quad whose normal points at the
     * middle angle (22.5 degrees for the first side), plus one cap triangle at each end fanned
     * from the axis.
     */
    private static void prismZ(PoseStack poseStack, VertexConsumer consumer, float radiusX,
            float radiusY, float length, int tile) {
        int sides = 8;
        PoseStack.Pose pose = poseStack.m_85850_();
        Matrix4f matrix = pose.m_252922_();
        Matrix3f normal = pose.m_252943_();
        float z0 = -length * 0.5F;
        float z1 = length * 0.5F;
        float u0 = (tile & 3) * 0.25F + 0.002F;
        float u1 = u0 + 0.246F;
        float v0 = ((tile >> 2) & 3) * 0.25F + 0.002F;
        float v1 = v0 + 0.246F;
        for (int side = 0; side < sides; side++) {
            float a0 = (float) Math.PI * 2.0F * side / sides;
            float a1 = (float) Math.PI * 2.0F * (side + 1) / sides;
            float x0 = Mth.m_14089_(a0) * radiusX;
            float y0 = Mth.m_14031_(a0) * radiusY;
            float x1 = Mth.m_14089_(a1) * radiusX;
            float y1 = Mth.m_14031_(a1) * radiusY;
            float nx = Mth.m_14089_(a0 + (a1 - a0) * 0.5F);
            float ny = Mth.m_14031_(a0 + (a1 - a0) * 0.5F);
            face(consumer, matrix, normal, x0, y0, z0, x1, y1, z0, x1, y1, z1, x0, y0, z1,
                    nx, ny, 0.0F, u0, v0, u1, v1);
            // The two caps list their corners in opposite orders, matching their opposite normals.
            triangle(consumer, matrix, normal, 0.0F, 0.0F, z0, x1, y1, z0, x0, y0, z0,
                    0.0F, 0.0F, -1.0F, u0, v0, u1, v1);
            triangle(consumer, matrix, normal, 0.0F, 0.0F, z1, x0, y0, z1, x1, y1, z1,
                    0.0F, 0.0F, 1.0F, u0, v0, u1, v1);
        }
    }

    /**
     * Uses the animation's own material when there is one. Otherwise the theme decides: the six
     * listed themes are opaque and all others translucent. Translucency also switches two of the
     * fallback values, while the remaining two are shared.
     */
    private static NpcJutsuModelRegistry.Material material(NpcJutsuModelRegistry.Animation animation,
            NpcJutsuVisualCatalog.Theme theme) {
        if (animation != null) {
            return animation.material();
        }
        boolean translucent = switch (theme) {
            case EARTH, WOOD, SAND, WEAPON, INSECT, CLAY -> false;
            default -> true;
        };
        return new NpcJutsuModelRegistry.Material(translucent, translucent ? 0.90F : 1.0F,
                0.68F, 1.012F, translucent ? 0.24F : 0.08F);
    }

    /**
     * Samples the clip for the given presentation into a Transform. It returns the identity when
     * there is no animation, no clip or no keyframes. Looping clips take their time from age
     * modulo the clip duration; other clips use progress directly. The search below relies on
     * keyframes being in ascending time order.
     */
    private static Transform evaluate(
            NpcJutsuModelRegistry.Animation animation,
            NpcJutsuModelRegistry.Presentation presentation, float life, float progress) {
        if (animation == null) {
            return Transform.IDENTITY;
        }
        NpcJutsuModelRegistry.Clip clip = animation.clip(presentation);
        if (clip == null || clip.keyframes().isEmpty()) {
            return Transform.IDENTITY;
        }
        float time = clip.loop()
                ? (life % clip.duration()) / clip.duration()
                : Mth.m_14036_(progress, 0.0F, 1.0F);
        NpcJutsuModelRegistry.Keyframe left = clip.keyframes().get(0);
        NpcJutsuModelRegistry.Keyframe right = clip.keyframes().get(clip.keyframes().size() - 1);
        // Finds the first keyframe after index 0 whose time is at or past the sample time and
        // pairs it with the keyframe before it. With keys at 0, 0.5 and 1 and time 0.75, the pair
        // is 0.5 and 1, and local is 0.5 before easing (0.25 with EASE_IN). If no key qualifies,
        // the first and last keys stay paired and the clamp below holds the last key's values.
        for (int index = 1; index < clip.keyframes().size(); index++) {
            NpcJutsuModelRegistry.Keyframe candidate = clip.keyframes().get(index);
            if (time <= candidate.time()) {
                right = candidate;
                left = clip.keyframes().get(index - 1);
                break;
            }
        }
        // A tiny floor on the span keeps a single keyframe, or two keys at the same time, from
        // dividing by zero. local then clamps, yielding one key's values.
        float span = Math.max(0.00001F, right.time() - left.time());
        float local = ease(Mth.m_14036_((time - left.time()) / span, 0.0F, 1.0F), clip.easing());
        // Every channel, including alpha, is a straight linear blend using the eased fraction.
        return new Transform(
                Mth.m_14179_(local, left.translateX(), right.translateX()),
                Mth.m_14179_(local, left.translateY(), right.translateY()),
                Mth.m_14179_(local, left.translateZ(), right.translateZ()),
                Mth.m_14179_(local, left.rotationX(), right.rotationX()),
                Mth.m_14179_(local, left.rotationY(), right.rotationY()),
                Mth.m_14179_(local, left.rotationZ(), right.rotationZ()),
                Mth.m_14179_(local, left.scaleX(), right.scaleX()),
                Mth.m_14179_(local, left.scaleY(), right.scaleY()),
                Mth.m_14179_(local, left.scaleZ(), right.scaleZ()),
                Mth.m_14179_(local, left.alpha(), right.alpha()));
    }

    /**
     * Maps a 0..1 fraction through the clip's easing curve; easings without a case here are
     * linear. EASE_OUT at 0.5 gives 0.75. EASE_IN_OUT gives 0.125 at 0.25 and 0.875 at 0.75.
     * BACK_OUT runs from 0 to 1 but rises above 1 near the end, about 1.08 at 0.7. Values eased
     * with BACK_OUT therefore briefly overshoot the next keyframe.
     */
    private static float ease(float value, NpcJutsuModelRegistry.Easing easing) {
        return switch (easing) {
            case EASE_IN -> value * value;
            case EASE_OUT -> 1.0F - (1.0F - value) * (1.0F - value);
            case EASE_IN_OUT -> value < 0.5F
                    ? 2.0F * value * value
                    : 1.0F - (float) Math.pow(-2.0F * value + 2.0F, 2.0D) * 0.5F;
            case BACK_OUT -> {
                float shifted = value - 1.0F;
                yield 1.0F + 2.70158F * shifted * shifted * shifted + 1.70158F * shifted * shifted;
            }
            default -> value;
        };
    }

    /**
     * Applies a sampled transform in the order translate, rotate X, Y, Z, then scale. The
     * translation is therefore not affected by the rotation and scale that follow it.
     */
    private static void applyTransform(PoseStack poseStack, Transform transform) {
        poseStack.m_252880_(transform.translateX(), transform.translateY(), transform.translateZ());
        poseStack.m_252781_(Axis.f_252529_.m_252977_(transform.rotationX()));
        poseStack.m_252781_(Axis.f_252436_.m_252977_(transform.rotationY()));
        poseStack.m_252781_(Axis.f_252403_.m_252977_(transform.rotationZ()));
        poseStack.m_85841_(transform.scaleX(), transform.scaleY(), transform.scaleZ());
    }

    /**
     * Moves the block and sky light levels toward 15 by the mix fraction and repacks them. A mix
     * of 0 keeps the world light. With the fallback translucent mix 0.24, block light 5 becomes
     * round(5 + 0.24 * 10) = 7.
     */
    private static int blendLight(int packedLight, float mix) {
        int block = Math.round(Mth.m_14179_(mix, LightTexture.m_109883_(packedLight), 15.0F));
        int sky = Math.round(Mth.m_14179_(mix, LightTexture.m_109894_(packedLight), 15.0F));
        return LightTexture.m_109885_(block, sky);
    }

    /**
     * Applies the part's motion for this frame. phase is a sine wave in -1..1 advancing 0.1 *
     * speed radians per tick, offset by the part phase. degrees grows by speed degrees per tick,
     * with the part phase converted from radians to degrees. progress here is the window-local
     * value from renderPart.
     */
    private static void applyMotion(NpcJutsuModelRegistry.Part part, PoseStack poseStack, float life,
            float progress) {
        float phase = Mth.m_14031_(life * part.speed() * 0.1F + part.phase());
        float degrees = life * part.speed() + part.phase() * (180.0F / (float) Math.PI);
        float amplitude = part.amplitude();
        switch (part.motion()) {
            // Spins turn without limit: speed 2 at age 30 with phase 0 gives 60 degrees.
            case SPIN_X -> poseStack.m_252781_(Axis.f_252529_.m_252977_(degrees));
            case SPIN_Y -> poseStack.m_252781_(Axis.f_252436_.m_252977_(degrees));
            case SPIN_Z -> poseStack.m_252781_(Axis.f_252403_.m_252977_(degrees));
            // Sways rock between -amplitude and +amplitude degrees; the bobs below shift by up to
            // amplitude along one axis.
            case SWAY_X -> poseStack.m_252781_(Axis.f_252529_.m_252977_(phase * amplitude));
            case SWAY_Y -> poseStack.m_252781_(Axis.f_252436_.m_252977_(phase * amplitude));
            case SWAY_Z -> poseStack.m_252781_(Axis.f_252403_.m_252977_(phase * amplitude));
            case BOB_X -> poseStack.m_252880_(phase * amplitude, 0.0F, 0.0F);
            case BOB_Y -> poseStack.m_252880_(0.0F, phase * amplitude, 0.0F);
            case BOB_Z -> poseStack.m_252880_(0.0F, 0.0F, phase * amplitude);
            // The 0.05 floor keeps an amplitude above 1 from collapsing or mirroring the part.
            case PULSE -> {
                float pulse = Math.max(0.05F, 1.0F + phase * amplitude);
                poseStack.m_85841_(pulse, pulse, pulse);
            }
            // Grows from 0.02 to full size. Speed above 1 finishes early, so speed 4 reaches full
            // size a quarter of the way through the window; speeds below 1 count as 1.
            case GROW -> {
                float growth = Mth.m_14036_(progress * Math.max(1.0F, part.speed()), 0.02F, 1.0F);
                poseStack.m_85841_(growth, growth, growth);
            }
            // Extends along one axis at speed times local progress. Unlike GROW, the speed is not
            // floored: speed 0.5 only reaches half length, and speed 0 stays at the 0.02 floor.
            case EXTEND_X -> poseStack.m_85841_(
                    Mth.m_14036_(progress * part.speed(), 0.02F, 1.0F), 1.0F, 1.0F);
            case EXTEND_Y -> poseStack.m_85841_(
                    1.0F, Mth.m_14036_(progress * part.speed(), 0.02F, 1.0F), 1.0F);
            case EXTEND_Z -> poseStack.m_85841_(
                    1.0F, 1.0F, Mth.m_14036_(progress * part.speed(), 0.02F, 1.0F));
            // Turns about Y exactly as SPIN_Y does.
            case ORBIT_Y -> poseStack.m_252781_(Axis.f_252436_.m_252977_(degrees));
            // Scale ranges from 0.82 to 0.82 plus the amplitude, with the amplitude floored at
            // 0.08. The absolute value makes it peak twice per sine period.
            case FLICKER -> {
                float flicker = 0.82F + Math.abs(phase) * Math.max(0.08F, amplitude);
                poseStack.m_85841_(flicker, flicker, flicker);
            }
            // Other motion kinds leave the pose untouched.
            default -> {
            }
        }
    }
    /**
     * Procedural fallback used when a profile has no registry model. Each builder draws around the
     * origin of the current pose. seed is the profile id, used to vary phases and angles between
     * profiles. A shape with no case here draws nothing.
     */
    private static void renderShape(NpcJutsuVisualCatalog.Shape shape, PoseStack poseStack,
            VertexConsumer consumer, float life, float progress, int seed) {
        switch (shape) {
            case PROJECTILE -> renderProjectileBody(poseStack, consumer, life, seed);
            case BEAM -> renderBeam(poseStack, consumer, life, progress, seed);
            case AREA -> renderArea(poseStack, consumer, life, progress, seed);
            case BARRIER -> renderBarrier(poseStack, consumer, life, progress, seed);
            case SUMMON -> renderSummon(poseStack, consumer, life, seed);
            case FORM -> renderForm(poseStack, consumer, life, seed);
            case COMBO -> renderCombo(poseStack, consumer, life, progress, seed);
            case STATUS -> renderStatus(poseStack, consumer, life, seed);
            case TRAP -> renderTrap(poseStack, consumer, life, progress, seed);
            case TELEPORT -> renderTeleport(poseStack, consumer, life, progress, seed);
        }
    }

    /**
     * Draws a spinning core cube and lengthwise bar, four fins turning at 5 degrees per tick, and
     * three shrinking rings stacked along +Z. The body spins at 7 plus seed % 5 degrees per tick.
     */
    private static void renderProjectileBody(PoseStack poseStack, VertexConsumer consumer, float life, int seed) {
        poseStack.m_85836_();
        poseStack.m_252781_(Axis.f_252403_.m_252977_(life * (7.0F + seed % 5)));
        box(poseStack, consumer, -0.42F, -0.42F, -0.42F, 0.84F, 0.84F, 0.84F, 0);
        box(poseStack, consumer, -0.29F, -0.29F, -0.78F, 0.58F, 0.58F, 1.56F, 1);
        for (int i = 0; i < 4; i++) {
            poseStack.m_85836_();
            poseStack.m_252781_(Axis.f_252403_.m_252977_(i * 90.0F + life * 5.0F));
            box(poseStack, consumer, -0.08F, 0.35F, -0.58F, 0.16F, 0.62F, 1.16F, 2);
            poseStack.m_85849_();
        }
        for (int i = 0; i < 3; i++) {
            poseStack.m_85836_();
            poseStack.m_252880_(0.0F, 0.0F, 0.45F + i * 0.32F);
            ringXY(poseStack, consumer, 0.58F - i * 0.09F, 0.10F, 3);
            poseStack.m_85849_();
        }
        poseStack.m_85849_();
    }

    /**
     * The beam grows from 3 to 8 units long over progress. It has two crossed bars, seven twisting
     * rings placed from 0.45 onward every length / 7, and a wider cap box at the far end.
     */
    private static void renderBeam(PoseStack poseStack, VertexConsumer consumer, float life, float progress,
            int seed) {
        float length = 3.0F + progress * 5.0F;
        box(poseStack, consumer, -0.18F, -0.18F, 0.0F, 0.36F, 0.36F, length, 1);
        box(poseStack, consumer, -0.34F, -0.08F, 0.0F, 0.68F, 0.16F, length, 0);
        for (int i = 0; i < 7; i++) {
            poseStack.m_85836_();
            poseStack.m_252880_(0.0F, 0.0F, 0.45F + i * length / 7.0F);
            poseStack.m_252781_(Axis.f_252403_.m_252977_(life * 6.0F + i * 31.0F + seed));
            ringXY(poseStack, consumer, 0.46F + (i % 2) * 0.12F, 0.09F, 2);
            poseStack.m_85849_();
        }
        box(poseStack, consumer, -0.62F, -0.62F, length - 0.18F, 1.24F, 1.24F, 0.55F, 3);
    }

    /**
     * Ground area whose radius widens from 2.2 to 4.0 over progress: two flat rings plus twelve
     * posts on a circle at 78% of the radius. Each post is h * 2.2 tall, with h between 0.45 and
     * 1.55, so posts move between about 0.99 and 3.41 units. They are out of step because each
     * index shifts the phase by one radian.
     */
    private static void renderArea(PoseStack poseStack, VertexConsumer consumer, float life, float progress,
            int seed) {
        float radius = 2.2F + progress * 1.8F;
        ringXZ(poseStack, consumer, radius, 0.18F, 0.22F, 0);
        ringXZ(poseStack, consumer, radius * 0.62F, 0.12F, 0.15F, 1);
        for (int i = 0; i < 12; i++) {
            float angle = (float) (Math.PI * 2.0D * i / 12.0D);
            float h = 0.45F + (Mth.m_14031_(life * 0.16F + i + seed * 0.03F) + 1.0F) * 0.55F;
            poseStack.m_85836_();
            poseStack.m_252880_(Mth.m_14089_(angle) * radius * 0.78F, 0.0F, Mth.m_14031_(angle) * radius * 0.78F);
            box(poseStack, consumer, -0.14F, 0.0F, -0.14F, 0.28F, h * 2.2F, 0.28F, 2 + i % 2);
            poseStack.m_85849_();
        }
    }

    /**
     * Dome that reaches full size at progress 0.2, since growth is progress * 5 clamped. Six rings
     * stacked up to 3.2 units follow a quarter cosine, radius 3 at the base down to the 0.22 floor
     * at the top. Eight ribs at 45-degree steps rise at 43 degrees.
     */
    private static void renderBarrier(PoseStack poseStack, VertexConsumer consumer, float life,
            float progress, int seed) {
        float growth = Mth.m_14036_(progress * 5.0F, 0.0F, 1.0F);
        ringXZ(poseStack, consumer, 3.0F * growth, 0.22F, 0.28F, 3);
        for (int layer = 0; layer < 6; layer++) {
            float t = layer / 5.0F;
            float radius = Mth.m_14089_(t * 1.5707964F) * 3.0F * growth;
            poseStack.m_85836_();
            poseStack.m_252880_(0.0F, t * 3.2F * growth, 0.0F);
            ringXZ(poseStack, consumer, Math.max(0.22F, radius), 0.12F, 0.16F, layer & 3);
            poseStack.m_85849_();
        }
        for (int i = 0; i < 8; i++) {
            float angle = i * 45.0F;
            poseStack.m_85836_();
            poseStack.m_252781_(Axis.f_252436_.m_252977_(angle));
            poseStack.m_252781_(Axis.f_252529_.m_252977_(-43.0F));
            box(poseStack, consumer, -0.09F, 0.0F, 0.0F, 0.18F, 0.18F, 4.35F * growth, 1);
            poseStack.m_85849_();
        }
    }

    /**
     * Chain of ten cubes along Z from -2.8 to 2.42, shrinking from 0.74 to 0.425 and weaving side
     * to side over time. Cubes 2 and 7 carry a pair of hanging boxes each, and a head block with
     * two upright pieces sits in front at z -3.25.
     */
    private static void renderSummon(PoseStack poseStack, VertexConsumer consumer, float life, int seed) {
        float sway = Mth.m_14031_(life * 0.1F + seed) * 0.22F;
        for (int i = 0; i < 10; i++) {
            poseStack.m_85836_();
            float z = -2.8F + i * 0.58F;
            poseStack.m_252880_(Mth.m_14031_(i * 0.58F + life * 0.08F) * 0.32F,
                    0.45F + Mth.m_14031_(i * 0.44F) * 0.30F, z);
            poseStack.m_252781_(Axis.f_252436_.m_252977_(sway * 25.0F));
            float size = 0.74F - i * 0.035F;
            box(poseStack, consumer, -size * 0.5F, -size * 0.5F, -size * 0.5F,
                    size, size, size, i & 3);
            if (i == 2 || i == 7) {
                box(poseStack, consumer, -0.52F, -0.82F, -0.18F, 0.22F, 0.72F, 0.28F, 2);
                box(poseStack, consumer, 0.30F, -0.82F, -0.18F, 0.22F, 0.72F, 0.28F, 2);
            }
            poseStack.m_85849_();
        }
        poseStack.m_85836_();
        poseStack.m_252880_(0.0F, 0.68F, -3.25F);
        box(poseStack, consumer, -0.58F, -0.45F, -0.62F, 1.16F, 0.90F, 1.24F, 1);
        box(poseStack, consumer, -0.46F, -0.15F, -0.98F, 0.92F, 0.34F, 0.52F, 0);
        box(poseStack, consumer, -0.48F, 0.38F, -0.35F, 0.15F, 0.72F, 0.15F, 3);
        box(poseStack, consumer, 0.33F, 0.38F, -0.35F, 0.15F, 0.72F, 0.15F, 3);
        poseStack.m_85849_();
    }

    /**
     * Five stacked rings with boxes above and to the sides, all scaled by a breathing factor of up
     * to 4% either way.
     */
    private static void renderForm(PoseStack poseStack, VertexConsumer consumer, float life, int seed) {
        float breathe = Mth.m_14031_(life * 0.12F) * 0.04F;
        poseStack.m_85836_();
        poseStack.m_85841_(1.0F + breathe, 1.0F + breathe, 1.0F + breathe);
        for (int i = 0; i < 5; i++) {
            poseStack.m_85836_();
            poseStack.m_252880_(0.0F, -0.65F + i * 0.30F, 0.0F);
            ringXZ(poseStack, consumer, 0.72F - i * 0.035F, 0.10F, 0.13F, i & 3);
            poseStack.m_85849_();
        }
        box(poseStack, consumer, -0.55F, 0.82F, -0.45F, 1.10F, 0.72F, 0.90F, 1);
        box(poseStack, consumer, -0.96F, 0.10F, -0.26F, 0.30F, 1.05F, 0.52F, 2);
        box(poseStack, consumer, 0.66F, 0.10F, -0.26F, 0.30F, 1.05F, 0.52F, 2);
        box(poseStack, consumer, -0.42F, 1.48F, -0.34F, 0.14F, 0.62F, 0.18F, 3);
        box(poseStack, consumer, 0.28F, 1.48F, -0.34F, 0.14F, 0.62F, 0.18F, 3);
        poseStack.m_85849_();
    }

    /**
     * The number of orbiting blades grows with progress around a fixed center cube. active is
     * min(5, floor(progress * 7)) and blades 0..active are drawn. Progress 0.5 gives 4 blades, and
     * anything from 5/7 up gives all 6.
     */
    private static void renderCombo(PoseStack poseStack, VertexConsumer consumer, float life,
            float progress, int seed) {
        int active = Math.min(5, (int) (progress * 7.0F));
        for (int i = 0; i <= active; i++) {
            poseStack.m_85836_();
            poseStack.m_252781_(Axis.f_252436_.m_252977_(i * 67.0F + seed * 11.0F));
            poseStack.m_252880_(0.0F, -0.55F + i * 0.28F, 0.55F + i * 0.23F);
            poseStack.m_252781_(Axis.f_252403_.m_252977_(life * 4.0F + i * 28.0F));
            box(poseStack, consumer, -0.42F, -0.10F, -0.12F, 0.84F, 0.20F, 0.24F, i & 3);
            poseStack.m_85849_();
        }
        box(poseStack, consumer, -0.34F, -0.34F, -0.34F, 0.68F, 0.68F, 0.68F, 1);
    }

    /**
     * Cage of two rings 2.35 apart joined by eight bars. The sideways squeeze ranges from 1.0 down
     * to 0.92. It is applied without its own push and pop, so it rides on the pose renderProfile
     * pushed for the fallback and is discarded when that pose pops.
     */
    private static void renderStatus(PoseStack poseStack, VertexConsumer consumer, float life, int seed) {
        float tighten = 1.0F - (Mth.m_14031_(life * 0.09F) + 1.0F) * 0.04F;
        poseStack.m_85841_(tighten, 1.0F, tighten);
        ringXZ(poseStack, consumer, 1.25F, 0.12F, 0.13F, 0);
        poseStack.m_85836_();
        poseStack.m_252880_(0.0F, 2.35F, 0.0F);
        ringXZ(poseStack, consumer, 1.25F, 0.12F, 0.13F, 1);
        poseStack.m_85849_();
        for (int i = 0; i < 8; i++) {
            float a = (float) (Math.PI * 2.0D * i / 8.0D);
            poseStack.m_85836_();
            poseStack.m_252880_(Mth.m_14089_(a) * 1.25F, 0.0F, Mth.m_14031_(a) * 1.25F);
            box(poseStack, consumer, -0.08F, 0.0F, -0.08F, 0.16F, 2.35F, 0.16F, 2 + (i & 1));
            poseStack.m_85849_();
        }
    }

    /**
     * Two ground rings, a flat center plate, and eight posts around radius 1.48. The posts rise
     * from 0.28 to 1.43 units tall, reaching full height at progress 1/6.
     */
    private static void renderTrap(PoseStack poseStack, VertexConsumer consumer, float life,
            float progress, int seed) {
        ringXZ(poseStack, consumer, 2.0F, 0.34F, 0.28F, 0);
        ringXZ(poseStack, consumer, 1.15F, 0.22F, 0.18F, 1);
        float raised = Mth.m_14036_(progress * 6.0F, 0.0F, 1.0F);
        for (int i = 0; i < 8; i++) {
            float a = (float) (Math.PI * 2.0D * i / 8.0D);
            poseStack.m_85836_();
            poseStack.m_252880_(Mth.m_14089_(a) * 1.48F, 0.0F, Mth.m_14031_(a) * 1.48F);
            poseStack.m_252781_(Axis.f_252436_.m_252977_(-i * 45.0F));
            box(poseStack, consumer, -0.13F, 0.0F, -0.13F, 0.26F, 0.28F + raised * 1.15F, 0.26F, 2);
            poseStack.m_85849_();
        }
        box(poseStack, consumer, -0.42F, 0.05F, -0.42F, 0.84F, 0.22F, 0.84F, 3);
    }

    /**
     * Spinning portal of four staggered rings along Z, with six small cubes circling it. As in
     * renderStatus, the initial spin has no push and pop of its own and relies on the caller's
     * pose.
     */
    private static void renderTeleport(PoseStack poseStack, VertexConsumer consumer, float life,
            float progress, int seed) {
        poseStack.m_252781_(Axis.f_252436_.m_252977_(life * 4.0F));
        for (int i = 0; i < 4; i++) {
            poseStack.m_85836_();
            poseStack.m_252880_(0.0F, 0.0F, (i - 1.5F) * 0.35F);
            poseStack.m_252781_(Axis.f_252403_.m_252977_(i * 29.0F + life * (3.0F + i)));
            ringXY(poseStack, consumer, 1.25F - i * 0.17F, 0.10F, i & 3);
            poseStack.m_85849_();
        }
        for (int i = 0; i < 6; i++) {
            float a = life * 0.12F + i * (float) Math.PI * 2.0F / 6.0F;
            poseStack.m_85836_();
            poseStack.m_252880_(Mth.m_14089_(a) * 1.6F, Mth.m_14031_(a * 1.7F) * 0.7F, Mth.m_14031_(a) * 1.6F);
            box(poseStack, consumer, -0.1F, -0.1F, -0.1F, 0.2F, 0.2F, 0.2F, i & 3);
            poseStack.m_85849_();
        }
    }

    /**
     * Horizontal ring of SEGMENTS boxes placed around the Y axis, each turned to run along the
     * circle. Each segment is 86% of its share of the circumference, which leaves gaps: radius 2
     * gives segments of about 0.90 units. width is the radial thickness and height the vertical
     * thickness.
     */
    private static void ringXZ(PoseStack poseStack, VertexConsumer consumer, float radius,
            float width, float height, int tile) {
        float segmentLength = (float) (Math.PI * 2.0D * radius / SEGMENTS) * 0.86F;
        for (int i = 0; i < SEGMENTS; i++) {
            float degrees = i * 360.0F / SEGMENTS;
            float radians = degrees * 0.017453292F;
            poseStack.m_85836_();
            poseStack.m_252880_(Mth.m_14089_(radians) * radius, 0.0F, Mth.m_14031_(radians) * radius);
            poseStack.m_252781_(Axis.f_252436_.m_252977_(-degrees));
            box(poseStack, consumer, -width * 0.5F, -height * 0.5F, -segmentLength * 0.5F,
                    width, height, segmentLength, tile);
            poseStack.m_85849_();
        }
    }

    /**
     * Ring in the XY plane around the Z axis, built the same way as ringXZ. The extra 90 degrees
     * turns each segment's long X side along the tangent, and width sets both sides of the
     * cross-section.
     */
    private static void ringXY(PoseStack poseStack, VertexConsumer consumer, float radius,
            float width, int tile) {
        float segmentLength = (float) (Math.PI * 2.0D * radius / SEGMENTS) * 0.86F;
        for (int i = 0; i < SEGMENTS; i++) {
            float degrees = i * 360.0F / SEGMENTS;
            float radians = degrees * 0.017453292F;
            poseStack.m_85836_();
            poseStack.m_252880_(Mth.m_14089_(radians) * radius, Mth.m_14031_(radians) * radius, 0.0F);
            poseStack.m_252781_(Axis.f_252403_.m_252977_(degrees + 90.0F));
            box(poseStack, consumer, -segmentLength * 0.5F, -width * 0.5F, -width * 0.5F,
                    segmentLength, width, width, tile);
            poseStack.m_85849_();
        }
    }

    /**
     * Orients an effect entity. A directional profile with non-negligible velocity points along
     * that velocity. Otherwise the pose turns by 180 minus the linked entity's yaw, and with no
     * linked entity the pose is left as it is.
     */
    private static void orientToMotion(RosterJutsuFxEntity effect, PoseStack poseStack,
            boolean directional) {
        Vec3 motion = effect.m_20184_();
        if (directional && motion.m_82556_() > 0.00001D) {
            orientAlong(motion, poseStack);
            return;
        }

        Entity linked = effect.linkedEntity();
        if (linked != null) {
            // Turn to face the linked entity's heading.
            poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - linked.m_146908_()));
        }
    }

    /**
     * Applies yaw about Y from the horizontal direction, then pitch about X from the vertical
     * part, so local +Z ends up along the motion. Motion (1, 0, 0) gives yaw 90 and pitch 0, and
     * straight up gives pitch 90 because the horizontal length is 0. Near-zero motion leaves the
     * pose unchanged, since its direction would be undefined.
     */
    private static void orientAlong(Vec3 motion, PoseStack poseStack) {
        if (motion.m_82556_() < 0.000001D) {
            return;
        }
        double horizontal = Math.sqrt(motion.f_82479_ * motion.f_82479_ + motion.f_82481_ * motion.f_82481_);
        float yaw = (float) Math.toDegrees(Math.atan2(motion.f_82479_, motion.f_82481_));
        float pitch = (float) Math.toDegrees(Math.atan2(motion.f_82480_, horizontal));
        poseStack.m_252781_(Axis.f_252436_.m_252977_(yaw));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(-pitch));
    }

    /**
     * Axis-aligned box from (x, y, z) spanning width, height and depth, emitted as six quads that
     * all show the same atlas cell. The low two bits of tile choose the column and the next two
     * the row. Tile 6 therefore maps to u 0.502..0.748 and v 0.252..0.498, and higher bits are
     * ignored.
     */
    private static void box(PoseStack poseStack, VertexConsumer consumer, float x, float y, float z,
            float width, float height, float depth, int tile) {
        float x1 = x + width;
        float y1 = y + height;
        float z1 = z + depth;
        // UVs of one cell in a 4x4 tile atlas, inset slightly to avoid bleeding.
        float u0 = (tile & 3) * 0.25F + 0.002F;
        float u1 = u0 + 0.246F;
        float v0 = ((tile >> 2) & 3) * 0.25F + 0.002F;
        float v1 = v0 + 0.246F;

        PoseStack.Pose pose = poseStack.m_85850_();
        Matrix4f matrix = pose.m_252922_();
        Matrix3f normal = pose.m_252943_();

        face(consumer, matrix, normal, x, y, z1, x1, y, z1, x1, y1, z1, x, y1, z1,
                0.0F, 0.0F, 1.0F, u0, v0, u1, v1);
        face(consumer, matrix, normal, x1, y, z, x, y, z, x, y1, z, x1, y1, z,
                0.0F, 0.0F, -1.0F, u0, v0, u1, v1);
        face(consumer, matrix, normal, x, y, z, x, y, z1, x, y1, z1, x, y1, z,
                -1.0F, 0.0F, 0.0F, u0, v0, u1, v1);
        face(consumer, matrix, normal, x1, y, z1, x1, y, z, x1, y1, z, x1, y1, z1,
                1.0F, 0.0F, 0.0F, u0, v0, u1, v1);
        face(consumer, matrix, normal, x, y1, z1, x1, y1, z1, x1, y1, z, x, y1, z,
                0.0F, 1.0F, 0.0F, u0, v0, u1, v1);
        face(consumer, matrix, normal, x, y, z, x1, y, z, x1, y, z1, x, y, z1,
                0.0F, -1.0F, 0.0F, u0, v0, u1, v1);
    }

    /**
     * Emits one quad as four vertices in the order a, b, c, d, with UVs (u0, v1), (u1, v1), (u1,
     * v0) and (u0, v0); all four share the given normal.
     */
    private static void face(VertexConsumer consumer, Matrix4f matrix, Matrix3f normal,
            float ax, float ay, float az,
            float bx, float by, float bz,
            float cx, float cy, float cz,
            float dx, float dy, float dz,
            float nx, float ny, float nz,
            float u0, float v0, float u1, float v1) {
        vertex(consumer, matrix, normal, ax, ay, az, nx, ny, nz, u0, v1);
        vertex(consumer, matrix, normal, bx, by, bz, nx, ny, nz, u1, v1);
        vertex(consumer, matrix, normal, cx, cy, cz, nx, ny, nz, u1, v0);
        vertex(consumer, matrix, normal, dx, dy, dz, nx, ny, nz, u0, v0);
    }

    /**
     * Emits a triangle as four vertices whose last one repeats the third, so it fits render types
     * that consume vertices in groups of four. The apex samples the middle of the cell's v0 edge.
     */
    private static void triangle(VertexConsumer consumer, Matrix4f matrix, Matrix3f normal,
            float ax, float ay, float az,
            float bx, float by, float bz,
            float cx, float cy, float cz,
            float nx, float ny, float nz,
            float u0, float v0, float u1, float v1) {
        vertex(consumer, matrix, normal, ax, ay, az, nx, ny, nz, u0, v1);
        vertex(consumer, matrix, normal, bx, by, bz, nx, ny, nz, u1, v1);
        vertex(consumer, matrix, normal, cx, cy, cz, nx, ny, nz, (u0 + u1) * 0.5F, v0);
        vertex(consumer, matrix, normal, cx, cy, cz, nx, ny, nz, (u0 + u1) * 0.5F, v0);
    }

    /**
     * Writes one vertex: position through the pose matrix, white color with alpha from the current
     * style, UV, the OverlayTexture.f_118083_ overlay, the style's light, and the normal through
     * the normal matrix. Alpha 0.5 becomes 128 after rounding, clamped to 0..255.
     */
    private static void vertex(VertexConsumer consumer, Matrix4f matrix, Matrix3f normal,
            float x, float y, float z, float nx, float ny, float nz, float u, float v) {
        RenderStyle style = RENDER_STYLE.get();
        consumer.m_252986_(matrix, x, y, z)
                .m_6122_(255, 255, 255, Mth.m_14045_(Math.round(style.alpha() * 255.0F), 0, 255))
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(style.packedLight())
                .m_252939_(normal, nx, ny, nz)
                .m_5752_();
    }

    /**
     * Light and alpha pair held in RENDER_STYLE.
     */
    private record RenderStyle(int packedLight, float alpha) {
    }

    /**
     * Sampled keyframe pose: translation, rotation in degrees, per-axis scale, and an alpha factor
     * multiplied into both passes.
     */
    private record Transform(float translateX, float translateY, float translateZ,
            float rotationX, float rotationY, float rotationZ,
            float scaleX, float scaleY, float scaleZ, float alpha) {
        /**
         * Used when there is nothing to animate; applying it leaves the pose unchanged and the
         * alpha at full.
         */
        private static final Transform IDENTITY = new Transform(
                0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F, 1.0F);
    }
}
