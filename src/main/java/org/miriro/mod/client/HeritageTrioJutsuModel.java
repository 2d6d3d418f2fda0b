/*
 * Builds and animates one model that holds ten effect shapes, for effect codes 208 to 218 that
 * `supports` accepts. `createBodyLayer` registers ten named top-level groups, each made of boxes
 * placed by hand or laid out in rings. The constructor keeps a handle on each group by name.
 * Before each draw, `m_6973_` hides every group, then shows and turns the one group picked by the
 * entity's effect code, scaling rotation by age. Rendering then draws the whole root tree, so only
 * the group shown that frame appears.
 */
package org.miriro.mod.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.miriro.mod.RosterJutsuFxEntity;

public final class HeritageTrioJutsuModel extends EntityModel<RosterJutsuFxEntity> {
    /**
     * Identifies this model's layer, so the body layer from `createBodyLayer` can be registered
     * under it and baked into the `ModelPart` the constructor receives.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
      ResourceLocation.fromNamespaceAndPath("naruto_shinobi_nations", "heritage_trio_jutsu"),
      "main");

    private final ModelPart root;
    private final ModelPart amber;
    private final ModelPart node;
    private final ModelPart bell;
    private final ModelPart foundry;
    private final ModelPart rime;
    private final ModelPart frame;
    private final ModelPart loom;
    private final ModelPart lens;
    private final ModelPart prism;
    private final ModelPart court;

    /**
     * Each lookup name must match a group name registered in `createBodyLayer`, or the model built
     * from that layer lacks the part being fetched.
     */
    public HeritageTrioJutsuModel(ModelPart root) {
        this.root = root;
        this.amber = root.m_171324_("amber");
        this.node = root.m_171324_("node");
        this.bell = root.m_171324_("bell");
        this.foundry = root.m_171324_("foundry");
        this.rime = root.m_171324_("rime");
        this.frame = root.m_171324_("frame");
        this.loom = root.m_171324_("loom");
        this.lens = root.m_171324_("lens");
        this.prism = root.m_171324_("prism");
        this.court = root.m_171324_("court");
    }

    /**
     * Inclusive range of eleven codes: each one has a branch in `m_6973_`, and 210 and 213 both
     * use the bell group.
     */
    public static boolean supports(int effect) {
        return effect >= 208 && effect <= 218;
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        PartDefinition amber = root.m_171599_("amber", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        amber.m_171599_("core", CubeListBuilder.m_171558_()
          .m_171514_(0, 0)
          .m_171481_(-4.0F, -7.0F, -3.0F, 8.0F, 14.0F, 6.0F), PartPose.f_171404_);
        amber.m_171599_("tip", CubeListBuilder.m_171558_()
          .m_171514_(30, 0)
          .m_171481_(-2.0F, -5.0F, -2.0F, 4.0F, 10.0F, 4.0F), PartPose.m_171423_(0.0F, -9.0F, 0.0F, 0.0F, 0.0F, 0.78F));

        PartDefinition node = root.m_171599_("node", CubeListBuilder.m_171558_()
          .m_171514_(48, 0)
          .m_171481_(-4.0F, -4.0F, -4.0F, 8.0F, 8.0F, 8.0F), PartPose.m_171419_(0.0F, 8.0F, 0.0F));
        for (int i = 0; i < 3; i++) {
            node.m_171599_("fork" + i, CubeListBuilder.m_171558_()
              .m_171514_(80 + i * 10, 0)
              .m_171481_(-1.0F, -13.0F, -1.0F, 2.0F, 14.0F, 2.0F), PartPose.m_171423_(0.0F, -2.0F, 0.0F, 0.0F, i * 2.094F, 0.45F));
        }

        PartDefinition bell = root.m_171599_("bell", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, 4.0F, 0.0F));
        bell.m_171599_("body", CubeListBuilder.m_171558_()
          .m_171514_(0, 24)
          .m_171481_(-6.0F, -8.0F, -6.0F, 12.0F, 14.0F, 12.0F), PartPose.f_171404_);
        bell.m_171599_("mouth", CubeListBuilder.m_171558_()
          .m_171514_(48, 24)
          .m_171481_(-8.0F, -2.0F, -8.0F, 16.0F, 4.0F, 16.0F), PartPose.m_171419_(0.0F, 7.0F, 0.0F));
        bell.m_171599_("clapper", CubeListBuilder.m_171558_()
          .m_171514_(104, 24)
          .m_171481_(-2.0F, 0.0F, -2.0F, 4.0F, 8.0F, 4.0F), PartPose.f_171404_);

        // Three rings of twelve bars at 30 degree steps, widening and dropping per ring: radius 8
        // + ring * 4 and height ring * 5 give 8/0, 12/5 and 16/10. Each bar yaws by minus its
        // angle to follow the ring. Ring 1, bar 3 takes texture u (32 + 18) % 224 = 50.
        PartDefinition foundry = root.m_171599_("foundry", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        for (int ring = 0; ring < 3; ring++) {
            for (int i = 0; i < 12; i++) {
                double angle = i * Math.PI * 2.0 / 12.0;
                foundry.m_171599_("r" + ring + "_" + i, CubeListBuilder.m_171558_()
                  .m_171514_((ring * 32 + i * 6) % 224, 52)
                  .m_171481_(-2.0F, -1.0F, -1.0F, 4.0F, 2.0F, 2.0F), PartPose.m_171423_(
                  (float) Math.cos(angle) * (8 + ring * 4), ring * 5, (float) Math.sin(angle) * (8 + ring * 4),
                  0.0F, (float) -angle, 0.0F));
            }
        }

        // Six tall shards on a radius of 6 at 60 degree steps, each tipped 0.18 and 0.16 rad so
        // the cluster flares outward.
        PartDefinition rime = root.m_171599_("rime", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        for (int i = 0; i < 6; i++) {
            double angle = i * Math.PI * 2.0 / 6.0;
            rime.m_171599_("shard" + i, CubeListBuilder.m_171558_()
              .m_171514_(i * 18, 72)
              .m_171481_(-2.0F, -12.0F, -2.0F, 4.0F, 24.0F, 4.0F), PartPose.m_171423_(
              (float) Math.cos(angle) * 6.0F, 0.0F, (float) Math.sin(angle) * 6.0F, 0.18F, (float) angle, 0.16F));
        }

        // Twelve blocks set on an upright ellipse 11 wide and 16 tall, with z following cos * 2 so
        // the loop is slightly tilted. Bar 11 takes texture u 176.
        PartDefinition frame = root.m_171599_("frame", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        for (int i = 0; i < 12; i++) {
            double angle = i * Math.PI * 2.0 / 12.0;
            frame.m_171599_("ice" + i, CubeListBuilder.m_171558_()
              .m_171514_(i * 16 % 224, 104)
              .m_171481_(-2.0F, -4.0F, -2.0F, 4.0F, 8.0F, 4.0F), PartPose.m_171419_(
              (float) Math.cos(angle) * 11.0F, (float) Math.sin(angle) * 16.0F, (float) Math.cos(angle) * 2.0F));
        }

        // Sixteen 18-long threads on a radius of 15, raised 18 as a group. Using `sin(angle * 2) *
        // 3` for height makes the ring rise and fall twice per turn.
        PartDefinition loom = root.m_171599_("loom", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, -18.0F, 0.0F));
        for (int i = 0; i < 16; i++) {
            double angle = i * Math.PI * 2.0 / 16.0;
            loom.m_171599_("thread" + i, CubeListBuilder.m_171558_()
              .m_171514_(i * 14 % 224, 126)
              .m_171481_(-1.0F, -1.0F, -1.0F, 2.0F, 2.0F, 18.0F), PartPose.m_171423_(
              (float) Math.cos(angle) * 15.0F, (float) Math.sin(angle * 2.0) * 3.0F, (float) Math.sin(angle) * 15.0F,
              0.0F, (float) -angle, 0.0F));
        }

        // Twelve petals in the x-y plane on a radius of 7, each rolled by its own angle so they
        // point around the circle rather than up.
        PartDefinition lens = root.m_171599_("lens", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        for (int i = 0; i < 12; i++) {
            double angle = i * Math.PI * 2.0 / 12.0;
            lens.m_171599_("petal" + i, CubeListBuilder.m_171558_()
              .m_171514_(i * 18 % 224, 150)
              .m_171481_(-3.0F, -1.0F, -1.0F, 6.0F, 2.0F, 3.0F), PartPose.m_171423_(
              (float) Math.cos(angle) * 7.0F, (float) Math.sin(angle) * 7.0F, 0.0F, 0.0F, 0.0F, (float) angle));
        }

        PartDefinition prism = root.m_171599_("prism", CubeListBuilder.m_171558_()
          .m_171514_(0, 178)
          .m_171481_(-6.0F, -10.0F, -6.0F, 12.0F, 20.0F, 12.0F), PartPose.f_171404_);
        prism.m_171599_("cap", CubeListBuilder.m_171558_()
          .m_171514_(52, 178)
          .m_171481_(-9.0F, -2.0F, -9.0F, 18.0F, 4.0F, 18.0F), PartPose.f_171404_);

        // Twelve long tiles on a radius of 10, 22 below the root, each yawed by minus its angle so
        // the tiles lie along the ring.
        PartDefinition court = root.m_171599_("court", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, 22.0F, 0.0F));
        for (int i = 0; i < 12; i++) {
            double angle = i * Math.PI * 2.0 / 12.0;
            court.m_171599_("tile" + i, CubeListBuilder.m_171558_()
              .m_171514_(i * 20 % 224, 214)
              .m_171481_(-3.0F, -1.0F, -8.0F, 6.0F, 2.0F, 16.0F), PartPose.m_171423_(
              (float) Math.cos(angle) * 10.0F, 0.0F, (float) Math.sin(angle) * 10.0F, 0.0F, (float) -angle, 0.0F));
        }

        return LayerDefinition.m_171565_(mesh, 256, 256);
    }

    /**
     * Resets every group to hidden first, so a group shown for an earlier code does not linger
     * when the code changes. Then at most one branch re-shows a group. A code outside 208 to 218
     * leaves everything hidden and draws nothing.
     */
    @Override
    public void m_6973_(
      RosterJutsuFxEntity entity,
      float limbSwing,
      float limbSwingAmount,
      float age,
      float yaw,
      float pitch) {
        set(false, this.amber, this.node, this.bell, this.foundry, this.rime, this.frame, this.loom, this.lens, this.prism, this.court);
        // Restores the bell value that code 213 raises to 1.30, because the same bell group also
        // serves code 210 and would otherwise keep the larger value.
        bell.f_233554_ = 1.0F;
        int kind = entity.effect();
        // A single age-based value drives the sway of both bell variants, with 210 swinging 0.08
        // and 213 swinging 0.06 times it.
        float wave = Mth.m_14031_(age * 0.18F);
        if (kind == 208) {
            amber.f_104207_ = true;
            // Rotation grows linearly with age, so at age 20 the amber group is at 1.0 rad. The
            // other branches differ only in rate.
            amber.f_104204_ = age * 0.05F;
        } else if (kind == 209) {
            node.f_104207_ = true;
            node.f_104204_ = age * 0.035F;
        } else if (kind == 210) {
            bell.f_104207_ = true;
            bell.f_104205_ = wave * 0.08F;
            // The clapper is looked up by name on each call and swings about four times as far as
            // the bell, 0.30 against 0.08 of the same wave.
            bell.m_171324_("clapper").f_104205_ = wave * 0.30F;
        } else if (kind == 211) {
            foundry.f_104207_ = true;
            foundry.f_104204_ = age * 0.04F;
        } else if (kind == 212) {
            rime.f_104207_ = true;
            rime.f_104204_ = age * 0.025F;
        } else if (kind == 213) {
            bell.f_104207_ = true;
            bell.f_233554_ = 1.30F;
            bell.f_104205_ = wave * 0.06F;
        } else if (kind == 214) {
            frame.f_104207_ = true;
            frame.f_104204_ = age * 0.012F;
        } else if (kind == 215) {
            loom.f_104207_ = true;
            loom.f_104204_ = age * 0.018F;
        } else if (kind == 216) {
            lens.f_104207_ = true;
            lens.f_104205_ = age * 0.025F;
        } else if (kind == 217) {
            prism.f_104207_ = true;
            prism.f_104204_ = age * 0.035F;
        } else if (kind == 218) {
            court.f_104207_ = true;
            court.f_104204_ = age * 0.012F;
        }
    }

    /**
     * Writes the same visibility flag to every part given. It is used with `false` to clear all
     * ten groups before one is chosen.
     */
    private static void set(boolean visible, ModelPart... parts) {
        for (ModelPart part : parts) {
            part.f_104207_ = visible;
        }
    }

    @Override
    public void m_7695_(
      PoseStack pose,
      VertexConsumer consumer,
      int light,
      int overlay,
      float red,
      float green,
      float blue,
      float alpha) {
        // Draws the full tree from the root, with the colour and alpha passed straight through.
        // Hidden groups come from `m_6973_` and are skipped, not removed here.
        root.m_104306_(pose, consumer, light, overlay, red, green, blue, alpha);
    }
}
