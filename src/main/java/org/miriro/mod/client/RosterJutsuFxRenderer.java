/*
 * Draws the client-side look of RosterJutsuFxEntity, chosen by the entity's integer effect id. The
 * render override tries a fixed chain of handlers in order: a shared mist volume for id 207, the
 * NPC visual catalog, four animated model renderers, and finally an animated sprite-sheet quad.
 * Each handler pushes and pops the PoseStack it is given, and each path then calls the inherited
 * render. The sprite path reads an FxDefinition from two chained switch tables, picks a frame from
 * the entity's tick counter, and orients the quad according to Mode. The texture lookup override
 * uses the same catalog and tables.
 */
package org.miriro.mod.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.miriro.mod.ClientShinobiData;
import org.miriro.mod.ClientVillageManagementData;
import org.miriro.mod.NpcJutsuVisualCatalog;
import org.miriro.mod.RosterJutsuFxEntity;
import org.miriro.mod.ShinobiVillage;
import org.miriro.mod.VillageRelation;

/**
 * Holds no per-entity state. The four models are built once and re-posed for every entity each
 * frame, so nothing set by one draw may be relied on by the next.
 */
public final class RosterJutsuFxRenderer extends EntityRenderer<RosterJutsuFxEntity> {
    /**
     * Atlases and volume textures shared by the model paths. Each resolves under the heritage
     * texture folder through heritageTexture.
     */
    private static final ResourceLocation PALESTINE_MODEL_TEXTURE = heritageTexture("palestine_model_atlas.png");
    private static final ResourceLocation CHINA_MODEL_TEXTURE = heritageTexture("china_model_atlas.png");
    private static final ResourceLocation TURK_MODEL_TEXTURE = heritageTexture("turk_model_atlas.png");
    private static final ResourceLocation ENGLISH_MODEL_TEXTURE = heritageTexture("english_model_atlas.png");
    private static final ResourceLocation AVALON_MIST_VOLUME_TEXTURE = heritageTexture("avalon_mist_volume.png");
    private static final ResourceLocation GERMANY_MODEL_TEXTURE = heritageTexture("germany_model_atlas.png");
    private static final ResourceLocation RUSSIA_MODEL_TEXTURE = heritageTexture("russia_model_atlas.png");
    private static final ResourceLocation MOROZ_CRYSTAL_TEXTURE = heritageTexture("moroz_crystal.png");
    private static final ResourceLocation MOROZ_FROST_TEXTURE = heritageTexture("moroz_frost.png");
    private static final ResourceLocation MOROZ_BEAR_TEXTURE = heritageTexture("moroz_bear_fur.png");
    private static final ResourceLocation MOROZ_STORM_TEXTURE = heritageTexture("moroz_storm.png");
    private static final ResourceLocation MOROZ_TSAR_TEXTURE = heritageTexture("moroz_tsar.png");
    private static final ResourceLocation MOROZ_SHELL_TEXTURE = heritageTexture("moroz_shell.png");
    private static final ResourceLocation SPAIN_MODEL_TEXTURE = heritageTexture("spain_model_atlas.png");
    /**
     * Each model is baked in the constructor from the layer its class exposes as LAYER. That layer
     * must be registered before this renderer is created.
     */
    private final HeritageJutsuModel heritageModel;
    private final EuropeanJutsuModel europeanModel;
    private final HeritageTrioJutsuModel trioModel;
    private final RussianMorozutonFxModel morozutonModel;

    public RosterJutsuFxRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.heritageModel = new HeritageJutsuModel(context.m_174023_(HeritageJutsuModel.LAYER));
        this.europeanModel = new EuropeanJutsuModel(context.m_174023_(EuropeanJutsuModel.LAYER));
        this.trioModel = new HeritageTrioJutsuModel(context.m_174023_(HeritageTrioJutsuModel.LAYER));
        this.morozutonModel = new RussianMorozutonFxModel(context.m_174023_(RussianMorozutonFxModel.LAYER));
        this.f_114477_ = 0.0F;
    }

    /**
     * Dispatch order matters. The first handler whose check accepts the id wins, so an id claimed
     * both by the catalog and by a model class is drawn only by the catalog.
     */
    @Override
    public void m_7392_(RosterJutsuFxEntity effect, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // Returns before any drawing, including the inherited pass, when the effect was tagged for
        // the local player and the camera is in first person. This keeps the caster's own effect
        // out of their view.
        Minecraft minecraft = Minecraft.m_91087_();
        // Hide the local player's own effect while in first person
        if (minecraft.f_91074_ != null && minecraft.f_91066_.m_92176_().m_90612_() && effect.firstPersonHiddenPlayerId() == minecraft.f_91074_.m_19879_()) {
            return;
        }
        // Id 207 is the mist. It is checked before the catalog so the visibility rules below
        // always apply to it.
        if (effect.effect() == 207) {
            // The mist is skipped for the caster and for viewers judged friendly by
            // mistHiddenForLocalPlayer. The inherited pass still runs either way.
            if (!mistHiddenForLocalPlayer(effect)) {
                renderAvalonMistVolume(effect, partialTick, poseStack, buffer);
            }
            super.m_7392_(effect, yaw, partialTick, poseStack, buffer, packedLight);
            return;
        }
        // The first model-based handler. Every branch from here down still calls the inherited
        // render once before returning.
        if (NpcJutsuVisualCatalog.supports(effect.effect())) {
            VolumetricNpcJutsuRenderer.render(effect, partialTick, poseStack, buffer, packedLight);
            super.m_7392_(effect, yaw, partialTick, poseStack, buffer, packedLight);
            return;
        }
        if (HeritageJutsuModel.supports(effect.effect())) {
            renderHeritage(effect, partialTick, poseStack, buffer);
            super.m_7392_(effect, yaw, partialTick, poseStack, buffer, packedLight);
            return;
        }
        if (EuropeanJutsuModel.supports(effect.effect())) {
            renderEuropean(effect, partialTick, poseStack, buffer);
            super.m_7392_(effect, yaw, partialTick, poseStack, buffer, packedLight);
            return;
        }
        if (HeritageTrioJutsuModel.supports(effect.effect())) {
            renderTrio(effect, partialTick, poseStack, buffer);
            super.m_7392_(effect, yaw, partialTick, poseStack, buffer, packedLight);
            return;
        }
        if (RussianMorozutonFxModel.supports(effect.effect())) {
            renderMorozuton(effect, partialTick, poseStack, buffer);
            super.m_7392_(effect, yaw, partialTick, poseStack, buffer, packedLight);
            return;
        }
        // Ids 0 to 176 that fell through all the handlers above draw nothing of their own and only
        // get the inherited pass. The sprite tables below are therefore reached only by negative
        // ids and ids above 176.
        if (effect.effect() >= 0 && effect.effect() <= 176) {
            super.m_7392_(effect, yaw, partialTick, poseStack, buffer, packedLight);
            return;
        }
        // Any id outside the tables resolves to the generic impact sprite, so definition never
        // returns null.
        RosterJutsuFxRenderer.FxDefinition definition = definition(effect.effect());
        int frame;
        // Looping sheets cycle on whole ticks with no partial tick. Example: a projectile
        // (frameTicks 1) at tick 37 with 16 frames shows frame 37 mod 16 = 5. A billboard
        // (frameTicks 2) at tick 37 shows frame 18 mod 16 = 2.
        if (definition.loop) {
            frame = Math.floorMod(effect.f_19797_ / definition.frameTicks, definition.frames);
        } else {
            // One-shot sheets spread all frames over the effect's duration and then hold the last
            // frame. Example: duration 40 at age 10.5 gives 10.5/40*16 = 4.2, so frame 4. At age
            // 40 or later the result is clamped to 15. A duration below 1 is raised to 1, which
            // avoids dividing by zero.
            frame = Math.min(definition.frames - 1, (int) ((effect.f_19797_ + partialTick) / Math.max(1.0F, effect.duration()) * definition.frames));
        }

        // Must pair with the pop below. Otherwise the rotation would leak into the inherited pass
        // and into later entities.
        poseStack.m_85836_();
        // GROUND quads do not face the camera. They are turned a fixed 90 degrees about f_252529_
        // so the flat sheet lies on the ground.
        if (definition.mode == Mode.GROUND) {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(90.0F));
        } else {
            // BILLBOARD and PROJECTILE first take the orientation from f_114476_, so the quad in
            // its local XY plane faces the viewer.
            poseStack.m_252781_(this.f_114476_.m_253208_());
            // Projectiles additionally roll within the view plane. This must come after the camera
            // rotation so the roll happens in screen space.
            if (definition.mode == Mode.PROJECTILE) {
                this.rotateTowardScreenMotion(effect.linkedEntity(), poseStack);
            }
        }

        drawFrame(poseStack, buffer, definition, frame);
        poseStack.m_85849_();
        super.m_7392_(effect, yaw, partialTick, poseStack, buffer, packedLight);
    }

    /**
     * Returns true when the mist should not be drawn for this client. With no local player it
     * returns true at once, which also keeps the level lookup below from running on a null player.
     */
    private static boolean mistHiddenForLocalPlayer(RosterJutsuFxEntity effect) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null) {
            return true;
        }
        // The caster never sees their own mist.
        if (effect.firstPersonHiddenPlayerId() == minecraft.f_91074_.m_19879_()) {
            return true;
        }
        // Looks up the caster by the same id used for first-person hiding. It treats them as
        // friendly only when both sides return the same non-null m_5647_ object; a null result on
        // either side skips this rule.
        Entity owner = minecraft.f_91074_.m_9236_().m_6815_(effect.firstPersonHiddenPlayerId());
        if (owner != null && owner.m_5647_() != null && owner.m_5647_() == minecraft.f_91074_.m_5647_()) {
            return true;
        }
        // Members of the casting village and its allies see through the mist
        int ownerVillage = effect.visibilityOwnerVillage();
        ShinobiVillage localVillage = ClientShinobiData.getVillage();
        // An invalid village ordinal, or a client with no village data, means the mist is shown.
        // This guards the array index that follows.
        if (ownerVillage < 0 || ownerVillage >= ShinobiVillage.values().length || localVillage == null) {
            return false;
        }
        ShinobiVillage source = ShinobiVillage.values()[ownerVillage];
        // Friendly means the same village, or a village whose client-side relation is ALLIANCE.
        // Any other relation keeps the mist visible.
        return source == localVillage || ClientVillageManagementData.relation(source) == VillageRelation.ALLIANCE;
    }

    /**
     * Builds the mist from nine textured horizontal squares sharing one vertex consumer. Each
     * square is 72 blocks wide (radius 36) and is centred on the entity.
     */
    private static void renderAvalonMistVolume(RosterJutsuFxEntity effect, float partialTick, PoseStack poseStack, MultiBufferSource buffer) {
        VertexConsumer consumer = buffer.m_6299_(RenderType.m_110473_(AVALON_MIST_VOLUME_TEXTURE));
        float age = effect.f_19797_ + partialTick;
        float radius = 36.0F;
        // Stacked horizontal layers, each drifting and scrolling at its own rate
        for (int i = 0; i < 9; i++) {
            // Layer heights run from 0.18 to 0.18 + 8 * 0.55 = 4.58 blocks, spaced 0.55 apart.
            float y = 0.18F + i * 0.55F;
            // A sine of a slowly growing phase, offset by 1.37 per layer so the layers drift out
            // of step. The result stays within -2.4 to 2.4 and only shifts texture coordinates,
            // not geometry.
            float drift = Mth.m_14031_(age * 0.012F + i * 1.37F) * 2.4F;
            // Each higher layer scrolls 0.01 faster. Example: at age 100, layer 0 gets 8 and layer
            // 8 gets 16.
            float u = age * (0.08F + i * 0.01F);
            // The same low alpha for every layer, so overlapping layers build up density.
            int alpha = 54;
            drawFogPlane(poseStack, consumer, radius, y, drift, u, alpha);
        }
    }

    /**
     * Draws one square at height y with texture coordinates that repeat six times across it. The
     * offset and scroll only move the texture, never the vertices.
     */
    private static void drawFogPlane(PoseStack poseStack, VertexConsumer consumer, float radius, float y, float offset, float uvScroll, int alpha) {
        PoseStack.Pose pose = poseStack.m_85850_();
        Matrix4f matrix = pose.m_252922_();
        Matrix3f normal = pose.m_252943_();
        float tile = 6.0F;
        // Example: offset 2.4 and scroll 8 give u0 = 0.0288 + 0.016 = 0.0448. The v coordinate
        // moves against the offset so the pattern drifts diagonally.
        float u0 = offset * 0.012F + uvScroll * 0.002F;
        float v0 = -offset * 0.009F + uvScroll * 0.0015F;
        // Corners are emitted in the order (-r,-r), (-r,+r), (+r,+r), (+r,-r) as one quad. Every
        // corner uses the same bluish tint, full-bright light and an upward normal, so world
        // lighting never darkens the fog.
        consumer.m_252986_(matrix, -radius, y, -radius).m_6122_(210, 225, 236, alpha).m_7421_(u0, v0).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_252939_(normal, 0.0F, 1.0F, 0.0F).m_5752_();
        consumer.m_252986_(matrix, -radius, y, radius).m_6122_(210, 225, 236, alpha).m_7421_(u0, v0 + tile).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_252939_(normal, 0.0F, 1.0F, 0.0F).m_5752_();
        consumer.m_252986_(matrix, radius, y, radius).m_6122_(210, 225, 236, alpha).m_7421_(u0 + tile, v0 + tile).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_252939_(normal, 0.0F, 1.0F, 0.0F).m_5752_();
        consumer.m_252986_(matrix, radius, y, -radius).m_6122_(210, 225, 236, alpha).m_7421_(u0 + tile, v0).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_252939_(normal, 0.0F, 1.0F, 0.0F).m_5752_();
    }

    /**
     * Poses and draws the shared heritage model for its ids, with scale and atlas chosen by id.
     */
    private void renderHeritage(
            RosterJutsuFxEntity effect,
            float partialTick,
            PoseStack poseStack,
            MultiBufferSource buffer
    ) {
        int kind = effect.effect();
        Entity linked = effect.linkedEntity();
        float renderYaw = effect.m_146908_();
        // With a linked entity, the model faces the entity's horizontal motion. It falls back to
        // the entity's own yaw when the horizontal motion is almost zero (m_165925_ not above
        // 0.001). Without a linked entity, the effect's own yaw is kept.
        if (linked != null) {
            Vec3 motion = linked.m_20184_();
            // atan2(-x, z) turns motion into a yaw angle. Example: motion (0, 0, 1) gives 0
            // degrees, and motion (1, 0, 0) gives -90 degrees.
            renderYaw = motion.m_165925_() > 0.001D
                ? (float) Math.toDegrees(Math.atan2(-motion.f_82479_, motion.f_82481_))
                : linked.m_146908_();
        }

        // Unlisted ids render at scale 1. Ids 192 and 193 are a hundred times the size of most
        // entries, so those effects span large areas.
        float sizeFactor = switch (kind) {
            case 191 -> 13.5F;
            case 192, 193 -> 135.0F;
            case 183 -> 1.4F;
            case 182, 178 -> 1.35F;
            case 184 -> 1.35F;
            case 185 -> 1.35F;
            case 189 -> 1.25F;
            case 190 -> 2.15F;
            case 179 -> 1.35F;
            default -> 1.0F;
        };
        float scale = sizeFactor;
        // Ids 191 to 193 and anything up to 180 use the first atlas, 181 to 185 the second, and
        // everything else the third. The special-case ids must be tested before the range checks.
        ResourceLocation texture = (kind == 191 || kind == 192 || kind == 193 || kind <= 180)
            ? PALESTINE_MODEL_TEXTURE
            : (kind <= 185 ? CHINA_MODEL_TEXTURE : TURK_MODEL_TEXTURE);

        poseStack.m_85836_();
        // Yaw is applied before scaling, so the 180-degree offset compensates for the mirrored X
        // axis below.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - renderYaw));
        // Negative X and Y scales flip the model into the upside-down space entity models are
        // authored in. Z stays positive to keep the winding consistent.
        poseStack.m_85841_(-scale, -scale, scale);
        // Applied after the flip, so the model's origin ends up 1.35 times scale above the entity.
        // Example: scale 1.35 puts it about 1.82 blocks up.
        poseStack.m_85837_(0.0D, -1.35D, 0.0D);
        // The animation clock is the tick counter plus partial tick, so motion stays smooth
        // between ticks. The other animation inputs are zero.
        heritageModel.m_6973_(effect, 0.0F, 0.0F, effect.f_19797_ + partialTick, 0.0F, 0.0F);
        // Drawn at full-bright light with a white tint and 0.78 alpha, so the effect glows
        // regardless of surrounding light.
        heritageModel.m_7695_(
            poseStack,
            buffer.m_6299_(RenderType.m_110473_(texture)),
            15728880,
            OverlayTexture.f_118083_,
            1.0F,
            1.0F,
            1.0F,
            0.78F
        );
        // Balances the push at the start. The caller's inherited pass depends on an unchanged
        // PoseStack.
        poseStack.m_85849_();
    }

    /**
     * Same pose sequence as renderHeritage, but with the European model, a single atlas and 0.84
     * alpha.
     */
    private void renderEuropean(
            RosterJutsuFxEntity effect,
            float partialTick,
            PoseStack poseStack,
            MultiBufferSource buffer
    ) {
        int kind = effect.effect();
        Entity linked = effect.linkedEntity();
        // Faces the linked entity's horizontal motion when it is moving, as in renderHeritage, and
        // otherwise uses the entity's yaw.
        float renderYaw = effect.m_146908_();
        if (linked != null) {
            Vec3 motion = linked.m_20184_();
            renderYaw = motion.m_165925_() > 0.001D
                ? (float) Math.toDegrees(Math.atan2(-motion.f_82479_, motion.f_82481_))
                : linked.m_146908_();
        }

        // Ids not listed here, including 196, render at scale 1.
        float sizeFactor = switch (kind) {
            case 194 -> 1.15F;
            case 195 -> 1.05F;
            case 197 -> 1.2F;
            case 198 -> 1.65F;
            case 199 -> 3.25F;
            default -> 1.0F;
        };
        float scale = sizeFactor;
        ResourceLocation texture = ENGLISH_MODEL_TEXTURE;

        poseStack.m_85836_();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - renderYaw));
        poseStack.m_85841_(-scale, -scale, scale);
        poseStack.m_85837_(0.0D, -1.35D, 0.0D);
        europeanModel.m_6973_(effect, 0.0F, 0.0F, effect.f_19797_ + partialTick, 0.0F, 0.0F);
        europeanModel.m_7695_(
            poseStack,
            buffer.m_6299_(RenderType.m_110473_(texture)),
            15728880,
            OverlayTexture.f_118083_,
            1.0F,
            1.0F,
            1.0F,
            0.84F
        );
        poseStack.m_85849_();
    }

    /**
     * Same pose sequence as the other model paths, with the trio model and 0.86 alpha.
     */
    private void renderTrio(
            RosterJutsuFxEntity effect,
            float partialTick,
            PoseStack poseStack,
            MultiBufferSource buffer
    ) {
        int kind = effect.effect();
        Entity linked = effect.linkedEntity();
        // Unlike the heritage and European paths, this ignores motion and copies the linked
        // entity's yaw directly. The effect therefore turns with its owner's facing even while
        // moving sideways.
        float renderYaw = linked == null ? effect.m_146908_() : linked.m_146908_();
        float sizeFactor = switch (kind) {
            case 211 -> 1.45F;
            case 215 -> 1.45F;
            case 218 -> 1.45F;
            case 214 -> 1.25F;
            default -> 1.0F;
        };
        float scale = sizeFactor;
        // Ids up to 211 take the first atlas, 212 to 215 the second, and anything above 215 the
        // third.
        ResourceLocation texture = kind <= 211
            ? GERMANY_MODEL_TEXTURE
            : (kind <= 215 ? RUSSIA_MODEL_TEXTURE : SPAIN_MODEL_TEXTURE);

        poseStack.m_85836_();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - renderYaw));
        poseStack.m_85841_(-scale, -scale, scale);
        poseStack.m_85837_(0.0D, -1.35D, 0.0D);
        trioModel.m_6973_(effect, 0.0F, 0.0F, effect.f_19797_ + partialTick, 0.0F, 0.0F);
        trioModel.m_7695_(
            poseStack,
            buffer.m_6299_(RenderType.m_110473_(texture)),
            15728880,
            OverlayTexture.f_118083_,
            1.0F,
            1.0F,
            1.0F,
            0.86F
        );
        poseStack.m_85849_();
    }

    /**
     * Draws the Morozuton model once normally and, for most ids, a second time as a tinted glow
     * using the same pose and animation.
     */
    private void renderMorozuton(
            RosterJutsuFxEntity effect,
            float partialTick,
            PoseStack poseStack,
            MultiBufferSource buffer
    ) {
        int kind = effect.effect();
        // Id 224 is drawn at about a tenth of normal size and 221 at the largest. Unlisted ids
        // fall back to 1.
        float sizeFactor = switch (kind) {
            case 224 -> 0.105F;
            case 221 -> 1.32F;
            case 219 -> 0.48F;
            case 222, 220 -> 0.62F;
            case 223 -> 0.72F;
            default -> 1.0F;
        };
        float scale = sizeFactor;
        // Each listed id has its own texture. Unknown ids fall back to the crystal texture, which
        // id 222 also uses.
        ResourceLocation texture = switch (kind) {
            case 219 -> MOROZ_FROST_TEXTURE;
            case 220 -> MOROZ_STORM_TEXTURE;
            case 221 -> MOROZ_BEAR_TEXTURE;
            case 222 -> MOROZ_CRYSTAL_TEXTURE;
            case 223 -> MOROZ_TSAR_TEXTURE;
            case 224 -> MOROZ_SHELL_TEXTURE;
            default -> MOROZ_CRYSTAL_TEXTURE;
        };

        poseStack.m_85836_();
        // Faces the effect's own yaw only. A linked entity is not consulted here.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - effect.m_146908_()));
        poseStack.m_85841_(-scale, -scale, scale);
        poseStack.m_85837_(0.0D, -1.35D, 0.0D);
        // The animation is set once and reused by both passes below, so the glow lines up exactly
        // with the base model.
        morozutonModel.m_6973_(effect, 0.0F, 0.0F, effect.f_19797_ + partialTick, 0.0F, 0.0F);
        morozutonModel.m_7695_(
            poseStack,
            buffer.m_6299_(RenderType.m_110473_(texture)),
            15728880,
            OverlayTexture.f_118083_,
            1.0F,
            1.0F,
            1.0F,
            0.92F
        );
        // Additive icy glow pass, skipped for the bear
        if (kind != 221) {
            // The second pass uses the same texture in a different render type with a cold blue
            // tint (0.48, 0.78, 1.0) and only 0.16 alpha, so it adds a faint sheen rather than
            // covering the base.
            morozutonModel.m_7695_(
                poseStack,
                buffer.m_6299_(RenderType.m_110488_(texture)),
                15728880,
                OverlayTexture.f_118083_,
                0.48F,
                0.78F,
                1.0F,
                0.16F
            );
        }
        poseStack.m_85849_();
    }

    /**
     * Draws one square sprite cell centred on the current pose origin, size blocks wide, with
     * texture coordinates cropped to the chosen frame's cell.
     */
    private static void drawFrame(PoseStack poseStack, MultiBufferSource buffer, RosterJutsuFxRenderer.FxDefinition definition, int frame) {
        // Sprite sheets are four columns wide; inset UVs by half a texel to avoid bleeding
        int column = frame & 3;
        int row = frame >> 2;
        float uInset = 0.00048828125F;
        // Two-row sheets use half of a 512-pixel row texel and all others half of a 1024-pixel
        // texel. This assumes those sheet heights.
        float vInset = 0.5F / (definition.rows == 2 ? 512.0F : 1024.0F);
        float u0 = column * 0.25F + uInset;
        float u1 = (column + 1) * 0.25F - uInset;
        // Example: with 4 rows and frame 6, the cell spans v from 0.25 + 0.00049 to 0.5 - 0.00049,
        // and u from 0.5 to 0.75, each inset by the same margin.
        float rowHeight = 1.0F / definition.rows;
        float v0 = row * rowHeight + vInset;
        float v1 = (row + 1) * rowHeight - vInset;
        // Cells are square, so a size of 5.8 gives a 2.9-block half-width in both directions.
        float halfX = definition.size * 0.5F;
        float halfY = halfX;
        // Eight-frame sheets use the same render type as the Morozuton glow pass. All other sheets
        // use the translucent type of the model paths.
        RenderType renderType = definition.frames == 8
            ? RenderType.m_110488_(definition.texture)
            : RenderType.m_110473_(definition.texture);
        VertexConsumer consumer = buffer.m_6299_(renderType);
        PoseStack.Pose pose = poseStack.m_85850_();
        Matrix4f matrix = pose.m_252922_();
        Matrix3f normal = pose.m_252943_();
        // Corners go top-left, bottom-left, bottom-right, top-right. V grows downward on the
        // sheet, so the top edge takes v0.
        vertex(consumer, matrix, normal, -halfX, halfY, u0, v0);
        vertex(consumer, matrix, normal, -halfX, -halfY, u0, v1);
        vertex(consumer, matrix, normal, halfX, -halfY, u1, v1);
        vertex(consumer, matrix, normal, halfX, halfY, u1, v0);
    }

    /**
     * Rolls a camera-facing projectile sprite so its local X axis points along the on-screen
     * direction of the linked entity's motion.
     */
    private void rotateTowardScreenMotion(Entity linked, PoseStack poseStack) {
        if (linked == null) {
            return;
        }
        Vec3 motion = linked.m_20184_();
        // Squared speed below 0.0001 (speed under 0.01 per tick) leaves the sprite unrolled rather
        // than turning it toward noise.
        if (motion.m_82556_() < 0.0001D) {
            return;
        }
        // Project the motion onto the camera plane and roll the billboard to face it
        Camera camera = this.f_114476_.f_114358_;
        Vector3f left = camera.m_252775_();
        Vector3f up = camera.m_253028_();
        // Dot products with the camera's left and up vectors give screen coordinates. Left is
        // negated to get rightward.
        double screenRight = -(motion.f_82479_ * left.x + motion.f_82480_ * left.y + motion.f_82481_ * left.z);
        double screenUp = motion.f_82479_ * up.x + motion.f_82480_ * up.y + motion.f_82481_ * up.z;
        // Motion almost straight toward or away from the camera has no usable screen direction, so
        // the roll is skipped.
        if (screenRight * screenRight + screenUp * screenUp < 0.0001D) {
            return;
        }
        // Example: motion straight up the screen gives atan2(1, 0) = 90 degrees, and motion to the
        // right gives 0.
        poseStack.m_252781_(Axis.f_252403_.m_252977_((float) Math.toDegrees(Math.atan2(screenUp, screenRight))));
    }

    /**
     * Emits one corner in the quad's local plane at z = 0. It is white with alpha 245,
     * full-bright, and has an upward normal, so the sprite ignores world lighting.
     */
    private static void vertex(VertexConsumer consumer, Matrix4f matrix, Matrix3f normal, float x, float y, float u, float v) {
        consumer.m_252986_(matrix, x, y, 0.0F)
            .m_6122_(255, 255, 255, 245)
            .m_7421_(u, v)
            .m_86008_(OverlayTexture.f_118083_)
            .m_85969_(15728880)
            .m_252939_(normal, 0.0F, 1.0F, 0.0F)
            .m_5752_();
    }

    /**
     * Ids 0 to 50 are defined here. Every other id is passed to extendedDefinition, so both tables
     * together cover 0 to 190.
     */
    private static RosterJutsuFxRenderer.FxDefinition definition(int effect) {
        return switch (effect) {
            // Several ids reuse the same sheet at a different size, loop flag or mode.
            case 0 -> fx("hyuga_palms_hit_fx16.png", 3.2F, false, Mode.BILLBOARD);
            case 1 -> fx("neji_rotation_dome_fx16.png", 5.8F, true, Mode.BILLBOARD);
            case 2 -> fx("neji_trigram_ground_fx16.png", 6.0F, true, Mode.GROUND);
            case 3 -> fx("hyuga_air_palm_fx16.png", 3.4F, true, Mode.PROJECTILE);
            case 4 -> fx("lee_front_lotus_fx16.png", 4.5F, false, Mode.BILLBOARD);
            case 5 -> fx("lee_reverse_lotus_fx16.png", 5.4F, false, Mode.BILLBOARD);
            case 6 -> fx("lee_fifth_gate_aura_fx16.png", 4.4F, true, Mode.BILLBOARD);
            case 7 -> fx("shikamaru_shadow_bind_fx16.png", 7.5F, true, Mode.GROUND);
            case 8 -> fx("shikamaru_shadow_strangle_fx16.png", 5.2F, true, Mode.GROUND);
            case 9 -> fx("shikamaru_shadow_stitches_fx16.png", 7.0F, true, Mode.GROUND);
            case 10 -> fx("choji_rolling_tank_fx16.png", 4.8F, true, Mode.BILLBOARD);
            case 11 -> fx("choji_giant_slam_fx16.png", 8.0F, false, Mode.GROUND);
            case 12 -> fx("choji_butterfly_wings_fx16.png", 6.8F, true, Mode.BILLBOARD);
            case 13 -> fx("ino_mind_transfer_fx16.png", 3.6F, false, Mode.BILLBOARD);
            case 14 -> fx("ino_mind_confusion_fx16.png", 4.7F, true, Mode.BILLBOARD);
            case 15 -> fx("shino_insect_swarm_fx16.png", 5.0F, true, Mode.BILLBOARD);
            case 16 -> fx("shino_bug_dome_fx16.png", 7.0F, true, Mode.BILLBOARD);
            case 17 -> fx("shino_bug_explosion_fx16.png", 5.8F, false, Mode.BILLBOARD);
            case 18 -> fx("kiba_fang_vortex_fx16.png", 4.8F, true, Mode.BILLBOARD);
            case 19 -> fx("kiba_double_fang_fx16.png", 5.4F, true, Mode.BILLBOARD);
            case 20 -> fx("kiba_three_headed_wolf_fx16.png", 7.0F, true, Mode.BILLBOARD);
            case 21 -> fx("tenten_weapon_rain_fx16.png", 7.0F, true, Mode.BILLBOARD);
            case 22 -> fx("tenten_iron_ball_fx16.png", 5.4F, true, Mode.BILLBOARD);
            case 23 -> fx("tenten_explosive_seals_fx16.png", 7.5F, false, Mode.GROUND);
            case 24 -> fx("sai_ink_lions_fx16.png", 4.8F, true, Mode.PROJECTILE);
            case 25 -> fx("sai_ink_bird_fx16.png", 5.2F, true, Mode.PROJECTILE);
            case 26 -> fx("sai_ink_snake_fx16.png", 5.0F, true, Mode.BILLBOARD);
            case 27 -> fx("iruka_giant_shuriken_fx16.png", 4.0F, true, Mode.PROJECTILE);
            case 28 -> fx("iruka_explosive_kunai_fx16.png", 3.4F, true, Mode.PROJECTILE);
            case 29 -> fx("iruka_kunai_explosion_fx16.png", 6.0F, false, Mode.BILLBOARD);
            case 30 -> fx("hashirama_wood_dragon_fx16.png", 7.0F, true, Mode.PROJECTILE);
            case 31 -> fx("hashirama_forest_growth_fx16.png", 11.0F, true, Mode.BILLBOARD);
            case 32 -> fx("hashirama_buddha_body_fx16.png", 12.0F, true, Mode.BILLBOARD);
            case 33 -> fx("hashirama_buddha_fists_fx16.png", 9.0F, true, Mode.BILLBOARD);
            case 34 -> fx("tobirama_water_dragon_fx16.png", 7.0F, true, Mode.PROJECTILE);
            case 35 -> fx("tobirama_water_cutter_fx16.png", 5.0F, false, Mode.BILLBOARD);
            case 36 -> fx("tobirama_raijin_kunai_fx16.png", 3.8F, true, Mode.BILLBOARD);
            case 37 -> fx("hiruzen_fire_dragon_fx16.png", 7.2F, true, Mode.PROJECTILE);
            case 38 -> fx("hiruzen_earth_dragon_head_fx16.png", 6.2F, true, Mode.BILLBOARD);
            case 39 -> fx("hiruzen_earth_bullet_fx16.png", 3.5F, true, Mode.PROJECTILE);
            case 40 -> fx("hiruzen_staff_extension_fx16.png", 5.5F, true, Mode.BILLBOARD);
            case 41 -> fx("shisui_body_flicker_fx16.png", 5.0F, true, Mode.BILLBOARD);
            case 42 -> fx("shisui_green_susanoo_fx16.png", 10.0F, true, Mode.BILLBOARD);
            case 43 -> fx("shisui_susanoo_spear_fx16.png", 5.5F, true, Mode.BILLBOARD);
            case 44 -> fx("shisui_body_flicker_fx16.png", 5.8F, true, Mode.BILLBOARD);
            case 45 -> fx("gaara_sand_coffin_fx16.png", 6.5F, true, Mode.BILLBOARD);
            case 46 -> fx("gaara_sand_burial_fx16.png", 8.0F, false, Mode.GROUND);
            case 47 -> fx("gaara_giant_sand_wave_fx16.png", 12.0F, true, Mode.BILLBOARD);
            case 48 -> fx("temari_wind_scythe_fx16.png", 5.0F, true, Mode.PROJECTILE);
            case 49 -> fx("temari_tornado_fx16.png", 9.0F, true, Mode.BILLBOARD);
            case 50 -> fx("temari_weasel_fx16.png", 7.0F, true, Mode.BILLBOARD);
            default -> extendedDefinition(effect);
        };
    }

    /**
     * Covers ids 51 to 190. Any other id, including negatives, gets a small one-shot generic
     * impact billboard.
     */
    private static RosterJutsuFxRenderer.FxDefinition extendedDefinition(int effect) {
        return switch (effect) {
            case 51 -> fx("sasori_puppet_army_fx16.png", 6.2F, true, Mode.BILLBOARD);
            case 52 -> fx("sasori_hiruko_tail_fx16.png", 5.5F, true, Mode.GROUND);
            case 53 -> fx("sasori_iron_sand_fx16.png", 3.6F, true, Mode.PROJECTILE);
            case 54 -> fx("sasori_puppet_army_fx16.png", 8.4F, true, Mode.BILLBOARD);
            case 55 -> fx("shikamaru_shadow_stitches_fx16.png", 6.2F, true, Mode.BILLBOARD);
            case 56 -> fx("sasori_puppet_army_fx16.png", 6.4F, true, Mode.BILLBOARD);
            case 57 -> fx("temari_wind_scythe_fx16.png", 5.8F, false, Mode.BILLBOARD);
            case 58 -> fx("temari_tornado_fx16.png", 8.2F, true, Mode.BILLBOARD);
            case 59 -> fx("temari_weasel_fx16.png", 5.4F, false, Mode.BILLBOARD);
            case 60 -> fx("tenten_iron_ball_fx16.png", 4.8F, true, Mode.BILLBOARD);
            case 61 -> fx("shikamaru_shadow_bind_fx16.png", 5.6F, true, Mode.GROUND);
            case 62 -> fx("temari_wind_scythe_fx16.png", 5.4F, false, Mode.BILLBOARD);
            case 63 -> fx("shikamaru_shadow_stitches_fx16.png", 6.0F, true, Mode.BILLBOARD);
            case 64 -> fx("sasori_puppet_army_fx16.png", 6.0F, true, Mode.BILLBOARD);
            case 65 -> fx("tenten_weapon_rain_fx16.png", 4.0F, true, Mode.PROJECTILE);
            case 66 -> fx("tobirama_water_dragon_fx16.png", 7.2F, true, Mode.PROJECTILE);
            case 67 -> fx("zabuza_water_prison_fx16.png", 6.2F, true, Mode.BILLBOARD);
            case 68 -> fx("zabuza_executioner_slash_fx16.png", 6.2F, false, Mode.BILLBOARD);
            case 69 -> fx("haku_ice_mirrors_fx16.png", 10.0F, true, Mode.BILLBOARD);
            case 70 -> fx("haku_ice_needles_fx16.png", 3.4F, true, Mode.PROJECTILE);
            case 71 -> fx("haku_ice_dome_fx16.png", 7.2F, true, Mode.BILLBOARD);
            case 72 -> fx("mei_lava_stream_fx16.png", 6.0F, true, Mode.PROJECTILE);
            case 73 -> fx("mei_boiling_mist_fx16.png", 9.0F, true, Mode.BILLBOARD);
            case 74 -> fx("tobirama_water_dragon_fx16.png", 6.8F, true, Mode.PROJECTILE);
            case 75 -> fx("tobirama_water_cutter_fx16.png", 3.8F, true, Mode.PROJECTILE);
            case 76 -> fx("kisame_exploding_wave_fx16.png", 5.5F, true, Mode.BILLBOARD);
            case 77 -> fx("zabuza_executioner_slash_fx16.png", 6.0F, false, Mode.BILLBOARD);
            case 78 -> fx("shikamaru_shadow_bind_fx16.png", 6.5F, true, Mode.GROUND);
            case 79 -> fx("ino_mind_transfer_fx16.png", 4.8F, true, Mode.BILLBOARD);
            case 80 -> fx("ino_mind_confusion_fx16.png", 7.0F, false, Mode.BILLBOARD);
            case 81 -> fx("lee_fifth_gate_aura_fx16.png", 5.3F, true, Mode.BILLBOARD);
            case 82 -> fx("tsunade_chakra_punch_fx16.png", 5.7F, false, Mode.BILLBOARD);
            case 83 -> fx("sasuke_great_fireball_fx16.png", 5.2F, true, Mode.PROJECTILE);
            case 84 -> fx("killer_b_seven_swords_fx16.png", 6.6F, true, Mode.BILLBOARD);
            case 85 -> fx("killer_b_lariat_fx16.png", 5.8F, false, Mode.BILLBOARD);
            case 86 -> fx("killer_b_ink_bomb_fx16.png", 5.5F, true, Mode.PROJECTILE);
            case 87 -> fx("raikage_lightning_armor_fx16.png", 5.6F, true, Mode.BILLBOARD);
            case 88 -> fx("raikage_lariat_fx16.png", 6.2F, false, Mode.BILLBOARD);
            case 89 -> fx("raikage_lightning_drop_fx16.png", 8.2F, false, Mode.BILLBOARD);
            case 90 -> fx("kakuzu_lightning_mask_fx16.png", 5.6F, true, Mode.PROJECTILE);
            case 91 -> fx("raikage_lightning_drop_fx16.png", 3.5F, true, Mode.PROJECTILE);
            case 92 -> fx("raikage_lariat_fx16.png", 6.0F, false, Mode.BILLBOARD);
            case 93 -> fx("minato_raijin_flash_fx16.png", 8.0F, false, Mode.BILLBOARD);
            case 94 -> fx("ino_mind_transfer_fx16.png", 4.5F, true, Mode.BILLBOARD);
            case 95 -> fx("raikage_lariat_fx16.png", 5.2F, false, Mode.BILLBOARD);
            case 96 -> fx("zabuza_executioner_slash_fx16.png", 5.5F, false, Mode.BILLBOARD);
            case 97 -> fx("raikage_lariat_fx16.png", 5.8F, true, Mode.BILLBOARD);
            case 98 -> fx("minato_raijin_afterimage_fx16.png", 5.4F, false, Mode.BILLBOARD);
            case 99 -> fx("zabuza_executioner_slash_fx16.png", 5.8F, true, Mode.BILLBOARD);
            case 100 -> fx("raikage_lariat_fx16.png", 5.8F, false, Mode.BILLBOARD);
            case 101 -> fx("tsunade_heaven_kick_fx16.png", 7.0F, false, Mode.BILLBOARD);
            case 102 -> fx("zabuza_executioner_slash_fx16.png", 5.4F, false, Mode.BILLBOARD);
            case 103 -> fx("minato_raijin_afterimage_fx16.png", 5.3F, false, Mode.BILLBOARD);
            case 104 -> fx("neji_rotation_dome_fx16.png", 5.5F, true, Mode.BILLBOARD);
            case 105 -> fx("madara_majestic_fire_fx16.png", 5.5F, false, Mode.BILLBOARD);
            case 106 -> fx("kakuzu_fire_mask_fx16.png", 7.5F, false, Mode.BILLBOARD);
            case 107 -> fx("hiruzen_fire_dragon_fx16.png", 6.0F, true, Mode.PROJECTILE);
            case 108 -> fx("minato_raijin_flash_fx16.png", 6.0F, false, Mode.BILLBOARD);
            case 109 -> fx("generic_hand_sign_chakra_fx16.png", 5.0F, true, Mode.BILLBOARD);
            case 110 -> fx("neji_rotation_dome_fx16.png", 7.0F, true, Mode.BILLBOARD);
            case 111 -> fx("kakashi_earth_wall_growth_fx16.png", 7.0F, true, Mode.BILLBOARD);
            case 112 -> fx("gaara_sand_coffin_fx16.png", 5.8F, true, Mode.BILLBOARD);
            case 113 -> fx("hiruzen_earth_bullet_fx16.png", 4.2F, true, Mode.PROJECTILE);
            case 114 -> fx("ino_mind_transfer_fx16.png", 4.5F, true, Mode.BILLBOARD);
            case 115 -> fx("shikamaru_shadow_bind_fx16.png", 6.0F, true, Mode.GROUND);
            case 116 -> fx("generic_kunai_fx16.png", 3.2F, true, Mode.PROJECTILE);
            case 117 -> fx("sasuke_chidori_fx16.png", 5.6F, false, Mode.BILLBOARD);
            case 118 -> fx("sasuke_chidori_fx16.png", 4.8F, true, Mode.PROJECTILE);
            case 119 -> fx("raikage_lightning_armor_fx16.png", 6.5F, true, Mode.BILLBOARD);
            case 120 -> fx("mu_particle_cube_fx16.png", 7.0F, true, Mode.BILLBOARD);
            case 121 -> fx("mu_particle_beam_fx16.png", 6.0F, false, Mode.BILLBOARD);
            case 122 -> fx("mu_invisibility_fx16.png", 5.2F, true, Mode.BILLBOARD);
            case 123 -> fx("mu_particle_cube_fx16.png", 8.0F, true, Mode.BILLBOARD);
            case 124 -> fx("hiruzen_earth_bullet_fx16.png", 6.0F, true, Mode.BILLBOARD);
            case 125 -> fx("mu_invisibility_fx16.png", 5.5F, true, Mode.BILLBOARD);
            case 126 -> fx("gaara_sand_coffin_fx16.png", 6.2F, true, Mode.BILLBOARD);
            case 127 -> fx("kisame_exploding_wave_fx16.png", 8.0F, true, Mode.BILLBOARD);
            case 128 -> fx("hiruzen_earth_dragon_head_fx16.png", 7.0F, false, Mode.BILLBOARD);
            case 129 -> fx("choji_rolling_tank_fx16.png", 7.5F, true, Mode.BILLBOARD);
            case 130 -> fx("choji_giant_slam_fx16.png", 7.0F, false, Mode.BILLBOARD);
            case 131 -> fx("kakashi_earth_wall_growth_fx16.png", 8.0F, true, Mode.BILLBOARD);
            case 132 -> fx("gaara_sand_coffin_fx16.png", 8.0F, true, Mode.GROUND);
            case 133 -> fx("gaara_giant_sand_wave_fx16.png", 11.0F, true, Mode.BILLBOARD);
            case 134 -> fx("hiruzen_earth_dragon_head_fx16.png", 8.0F, false, Mode.GROUND);
            case 135 -> fx("mei_lava_stream_fx16.png", 5.8F, true, Mode.BILLBOARD);
            case 136 -> fx("madara_majestic_fire_fx16.png", 4.6F, true, Mode.PROJECTILE);
            case 137 -> fx("kakuzu_fire_mask_fx16.png", 8.0F, true, Mode.BILLBOARD);
            case 138 -> fx("orochimaru_snake_hands_fx16.png", 4.8F, true, Mode.PROJECTILE);
            case 139 -> fx("orochimaru_kusanagi_fx16.png", 6.0F, false, Mode.BILLBOARD);
            case 140 -> fx("orochimaru_giant_snake_fx16.png", 9.0F, true, Mode.BILLBOARD);
            case 141 -> fx("kabuto_chakra_scalpel_fx16.png", 5.2F, false, Mode.BILLBOARD);
            case 142 -> fx("kabuto_white_rage_fx16.png", 8.0F, true, Mode.BILLBOARD);
            case 143 -> fx("kabuto_bone_spikes_fx16.png", 8.0F, false, Mode.GROUND);
            case 144 -> fx("madara_majestic_fire_fx16.png", 11.0F, true, Mode.BILLBOARD);
            case 145 -> fx("madara_blue_susanoo_fx16.png", 12.0F, true, Mode.BILLBOARD);
            case 146 -> fx("madara_meteor_fx16.png", 15.0F, true, Mode.BILLBOARD);
            case 147 -> fx("itachi_amaterasu_fx16.png", 7.0F, true, Mode.BILLBOARD);
            case 148 -> fx("itachi_amaterasu_fx16.png", 6.5F, true, Mode.BILLBOARD);
            case 149 -> fx("itachi_totsuka_blade_fx16.png", 9.0F, false, Mode.BILLBOARD);
            case 150 -> fx("kisame_water_shark_fx16.png", 7.5F, true, Mode.PROJECTILE);
            case 151 -> fx("kisame_exploding_wave_fx16.png", 12.0F, true, Mode.BILLBOARD);
            case 152 -> fx("kisame_samehada_slash_fx16.png", 7.0F, false, Mode.BILLBOARD);
            case 153 -> fx("deidara_c1_birds_fx16.png", 4.2F, true, Mode.PROJECTILE);
            case 154 -> fx("deidara_c2_dragon_fx16.png", 10.0F, true, Mode.BILLBOARD);
            case 155 -> fx("deidara_c3_bomb_fx16.png", 13.0F, true, Mode.BILLBOARD);
            case 156 -> fx("sasori_hiruko_tail_fx16.png", 6.0F, false, Mode.BILLBOARD);
            case 157 -> fx("sasori_iron_sand_fx16.png", 4.0F, true, Mode.PROJECTILE);
            case 158 -> fx("sasori_puppet_army_fx16.png", 10.0F, true, Mode.BILLBOARD);
            case 159 -> fx("hidan_triple_scythe_fx16.png", 5.5F, true, Mode.PROJECTILE);
            case 160 -> fx("hidan_curse_circle_fx16.png", 7.0F, true, Mode.GROUND);
            case 161 -> fx("hidan_scythe_spin_fx16.png", 7.0F, true, Mode.BILLBOARD);
            case 162 -> fx("kakuzu_fire_mask_fx16.png", 8.0F, true, Mode.BILLBOARD);
            case 163 -> fx("kakuzu_wind_mask_fx16.png", 8.5F, true, Mode.BILLBOARD);
            case 164 -> fx("kakuzu_lightning_mask_fx16.png", 8.0F, true, Mode.BILLBOARD);
            case 165 -> fx("pain_shinra_dome_fx16.png", 13.0F, true, Mode.BILLBOARD);
            case 166 -> fx("pain_bansho_pull_fx16.png", 7.0F, true, Mode.BILLBOARD);
            case 167 -> fx("pain_chibaku_core_fx16.png", 12.0F, true, Mode.BILLBOARD);
            case 168 -> fx("konan_paper_shuriken_fx16.png", 3.6F, true, Mode.PROJECTILE);
            case 169 -> fx("konan_paper_wings_fx16.png", 8.0F, true, Mode.BILLBOARD);
            case 170 -> fx("konan_paper_ocean_fx16.png", 14.0F, true, Mode.BILLBOARD);
            case 171 -> fx("obito_kamui_phase_fx16.png", 6.0F, true, Mode.BILLBOARD);
            case 172 -> fx("obito_kamui_teleport_fx16.png", 7.0F, false, Mode.BILLBOARD);
            case 173 -> fx("obito_flame_dance_fx16.png", 10.0F, true, Mode.BILLBOARD);
            case 174 -> fx("zetsu_earth_travel_fx16.png", 5.0F, true, Mode.BILLBOARD);
            case 175 -> fx("zetsu_vine_bind_fx16.png", 7.0F, true, Mode.GROUND);
            case 176 -> fx("zetsu_clone_growth_fx16.png", 7.0F, true, Mode.BILLBOARD);
            case 177 -> fx("olive_root_binding_fx16.png", 5.2F, true, Mode.BILLBOARD);
            case 178 -> fx("olive_guardian_tree_fx16.png", 7.0F, true, Mode.BILLBOARD);
            case 179 -> fx("olive_sanctuary_arch_fx16.png", 5.4F, true, Mode.BILLBOARD);
            case 180 -> fx("olive_domain_root_fx16.png", 6.2F, false, Mode.GROUND);
            case 181 -> fx("china_cloud_serpent_fx16.png", 8.0F, true, Mode.BILLBOARD);
            case 182 -> fx("china_white_tiger_fx16.png", 7.2F, false, Mode.BILLBOARD);
            case 183 -> fx("china_azure_dragon_fx16.png", 8.0F, true, Mode.PROJECTILE);
            case 184 -> fx("china_black_tortoise_fx16.png", 7.0F, true, Mode.BILLBOARD);
            case 185 -> fx("china_vermilion_bird_fx16.png", 7.5F, true, Mode.BILLBOARD);
            case 186 -> fx("turk_tulpar_wings_fx16.png", 5.2F, false, Mode.BILLBOARD);
            case 187 -> fx("turk_spirit_wolf_fx16.png", 4.8F, true, Mode.PROJECTILE);
            case 188 -> fx("turk_ergenekon_wolf_fx16.png", 6.5F, false, Mode.BILLBOARD);
            case 189 -> fx("turk_thunder_standard_fx16.png", 6.0F, true, Mode.BILLBOARD);
            case 190 -> fx("turk_asena_wolf_fx16.png", 10.0F, true, Mode.BILLBOARD);
            default -> fx("generic_hit_impact_fx16.png", 2.0F, false, Mode.BILLBOARD);
        };
    }

    /**
     * Every sheet built here is a 16-frame, 4 by 4 grid. Projectiles advance one frame per tick (a
     * 16-tick loop); other modes advance every two ticks (a 32-tick loop).
     */
    private static RosterJutsuFxRenderer.FxDefinition fx(String file, float size, boolean loop, Mode mode) {
        return new FxDefinition(texture(file), size, 16, 4, loop, mode, mode == Mode.PROJECTILE ? 1 : 2);
    }

    /**
     * Model and volume textures live in the mod's heritage entity folder.
     */
    private static ResourceLocation heritageTexture(String file) {
        return ResourceLocation.fromNamespaceAndPath("naruto_shinobi_nations", "textures/entity/heritage/" + file);
    }

    /**
     * Builds a 4 by 2 grid of 8 frames at two ticks per frame. drawFrame gives these sheets the
     * glow render type and the 512-pixel half-texel inset.
     */
    private static RosterJutsuFxRenderer.FxDefinition fx8(String file, float size, boolean loop, Mode mode) {
        return new FxDefinition(texture(file), size, 8, 2, loop, mode, 2);
    }

    /**
     * Sprite sheets live in the mod's roster_fx entity folder.
     */
    private static ResourceLocation texture(String file) {
        return ResourceLocation.fromNamespaceAndPath("naruto_shinobi_nations", "textures/entity/roster_fx/" + file);
    }

    /**
     * Catalog ids report the catalog profile's texture. All other ids report the sprite table's
     * texture, which is the generic impact sheet for ids outside 0 to 190.
     */
    @Override
    public ResourceLocation m_5478_(RosterJutsuFxEntity effect) {
        if (NpcJutsuVisualCatalog.supports(effect.effect())) {
            return NpcJutsuVisualCatalog.profile(effect.effect()).texture();
        }
        return definition(effect.effect()).texture;
    }

    /**
     * Orientation of a sprite quad. BILLBOARD faces the camera, GROUND lies flat, and PROJECTILE
     * faces the camera and rolls along its motion.
     */
    private enum Mode {
        BILLBOARD,
        GROUND,
        PROJECTILE
    }

    /**
     * frames is the total number of cells and rows the grid height, with columns fixed at four by
     * drawFrame. frameTicks counts ticks per frame and is used only when loop is true.
     */
    private record FxDefinition(ResourceLocation texture, float size, int frames, int rows, boolean loop, RosterJutsuFxRenderer.Mode mode, int frameTicks) {
    }
}
