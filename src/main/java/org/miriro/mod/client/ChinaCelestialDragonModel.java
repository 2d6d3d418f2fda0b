/*
 * Defines the dragon's part geometry and animates it each frame. createBodyLayer builds a tree of
 * named boxes on a 256x128 texture: a head carrying brows, horns and whiskers, wings, four legs,
 * and a three-segment tail chain. The constructor pulls the animated parts back out by those same
 * names, so a part renamed or re-parented in one place must be changed in the other. The pose
 * method turns the head, flaps the wings and sways the tail, and the render method draws the whole
 * tree from the root.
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

import org.miriro.mod.ChinaCelestialDragonEntity;

public final class ChinaCelestialDragonModel extends EntityModel<ChinaCelestialDragonEntity> {
    /**
     * The renderer bakes its part tree from this key, so the layer definition must be registered
     * under the same key.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("naruto_shinobi_nations", "china_celestial_dragon"), "main");
    private final ModelPart root;
    private final ModelPart head;
    private final ModelPart leftWing;
    private final ModelPart rightWing;
    private final ModelPart tail1;
    private final ModelPart tail2;
    private final ModelPart tail3;

    /**
     * Lookups follow the nesting built in createBodyLayer: tail_2 is read from tail_1 and tail_3
     * from tail_2, not from the root.
     */
    public ChinaCelestialDragonModel(ModelPart root) {
        this.root = root;
        this.head = root.m_171324_("head");
        this.leftWing = root.m_171324_("left_wing");
        this.rightWing = root.m_171324_("right_wing");
        this.tail1 = root.m_171324_("tail_1");
        this.tail2 = tail1.m_171324_("tail_2");
        this.tail3 = tail2.m_171324_("tail_3");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        // Body and belly share the pivot (0, 14, 0); the body box runs from z -13 to 13, and the
        // belly sits slightly narrower along its underside.
        root.m_171599_("body", CubeListBuilder.m_171558_().m_171514_(0, 56).m_171481_(-5, -4.5f, -13, 10, 9, 26), PartPose.m_171419_(0, 14, 0));
        root.m_171599_("belly", CubeListBuilder.m_171558_().m_171514_(68, 0).m_171481_(-3.8f, 2.2f, -12.5f, 7.6f, 2.8f, 25), PartPose.m_171419_(0, 14, 0));
        // The neck pivot at z -12 lies at the body's front face, tilted by -0.1 rad.
        root.m_171599_("neck", CubeListBuilder.m_171558_().m_171514_(0, 56).m_171481_(-4.2f, -4, -10, 8.4f, 8, 12), PartPose.m_171423_(0, 13, -12, -0.1f, 0, 0));
        // The head holds two boxes, a 10x9x10 skull and a snout reaching from z -14 to -7, both
        // sampled from the same (0, 56) texture area as the body, neck and tail.
        PartDefinition head = root.m_171599_("head", CubeListBuilder.m_171558_()
                .m_171514_(0, 56).m_171481_(-5, -4.5f, -8, 10, 9, 10)
                .m_171514_(0, 56).m_171481_(-3.5f, -0.5f, -14, 7, 4.5f, 7), PartPose.m_171419_(0, 11.5f, -21));
        // These parts are children of the head, so they turn with it. Each right-side copy calls
        // m_171480_ before its box and negates the x offset and the last rotation angle.
        head.m_171599_("brow_left", CubeListBuilder.m_171558_().m_171514_(192, 96).m_171481_(-2, -1, -1, 3.5f, 2, 2), PartPose.m_171419_(2.8f, -1, -8.2f));
        head.m_171599_("brow_right", CubeListBuilder.m_171558_().m_171514_(192, 96).m_171480_().m_171481_(-1.5f, -1, -1, 3.5f, 2, 2), PartPose.m_171419_(-2.8f, -1, -8.2f));
        head.m_171599_("horn_left", CubeListBuilder.m_171558_().m_171514_(68, 0).m_171481_(-1, -10, -1, 2, 11, 2), PartPose.m_171423_(3.2f, -3.2f, -1, -0.48f, 0, 0.26f));
        head.m_171599_("horn_right", CubeListBuilder.m_171558_().m_171514_(68, 0).m_171480_().m_171481_(-1, -10, -1, 2, 11, 2), PartPose.m_171423_(-3.2f, -3.2f, -1, -0.48f, 0, -0.26f));
        // Each whisker box starts at its pivot, from x 0 to 15 on the left and from -15 to 0 on
        // the right, so both reach outward from the snout.
        head.m_171599_("whisker_left", CubeListBuilder.m_171558_().m_171514_(208, 104).m_171481_(0, -0.5f, -0.5f, 15, 1, 1), PartPose.m_171423_(3, 1.2f, -11, 0, -0.32f, 0.16f));
        head.m_171599_("whisker_right", CubeListBuilder.m_171558_().m_171514_(208, 104).m_171480_().m_171481_(-15, -0.5f, -0.5f, 15, 1, 1), PartPose.m_171423_(-3, 1.2f, -11, 0, 0.32f, -0.16f));

        // The wings hinge at x ±4.5 with 30-unit boxes extending outward. The last rotation value
        // given here is replaced every frame by the pose method.
        root.m_171599_("left_wing", CubeListBuilder.m_171558_().m_171514_(120, 0).m_171481_(0, -1, -5, 30, 1, 22), PartPose.m_171423_(4.5f, 10.5f, -4, 0, -0.08f, -0.18f));
        root.m_171599_("right_wing", CubeListBuilder.m_171558_().m_171514_(120, 0).m_171480_().m_171481_(-30, -1, -5, 30, 1, 22), PartPose.m_171423_(-4.5f, 10.5f, -4, 0, 0.08f, 0.18f));

        // Side -1 gives the "left" prefix at x -4.2 with roll -0.18, and side 1 gives "right" at x
        // 4.2 with roll 0.18.
        for (int side : new int[]{-1, 1}) {
            String prefix = side < 0 ? "left" : "right";
            root.m_171599_(prefix + "_front_leg", CubeListBuilder.m_171558_().m_171514_(176, 76).m_171481_(-1.7f, 0, -1.7f, 3.4f, 7, 3.4f), PartPose.m_171423_(side * 4.2f, 16, -8, -0.28f, 0, side * 0.18f));
            root.m_171599_(prefix + "_rear_leg", CubeListBuilder.m_171558_().m_171514_(176, 76).m_171481_(-1.8f, 0, -1.8f, 3.6f, 8, 3.6f), PartPose.m_171423_(side * 4.2f, 16, 8, 0.22f, 0, side * 0.16f));
        }

        // Each tail segment pivots 14 units along its parent, one unit short of the parent's
        // 15-long box, so the segments overlap. Rotations add up down the chain.
        PartDefinition tail1 = root.m_171599_("tail_1", CubeListBuilder.m_171558_().m_171514_(0, 56).m_171481_(-4, -3.5f, 0, 8, 7, 15), PartPose.m_171419_(0, 14, 11));
        PartDefinition tail2 = tail1.m_171599_("tail_2", CubeListBuilder.m_171558_().m_171514_(0, 56).m_171481_(-3.1f, -2.8f, 0, 6.2f, 5.6f, 15), PartPose.m_171419_(0, 0, 14));
        tail2.m_171599_("tail_3", CubeListBuilder.m_171558_().m_171514_(0, 56).m_171481_(-2.2f, -2.1f, 0, 4.4f, 4.2f, 17), PartPose.m_171419_(0, 0, 14));
        return LayerDefinition.m_171565_(mesh, 256, 128);
    }

    @Override
    public void m_6973_(ChinaCelestialDragonEntity dragon, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // 0.017453292 is π/180, which turns degrees into radians. The result is then scaled down:
        // a 40° yaw gives about 0.314 rad, or 45% of the look angle.
        head.f_104204_ = netHeadYaw * 0.017453292f * 0.45f;
        head.f_104203_ = headPitch * 0.017453292f * 0.35f;
        // This picks the flap frequency from a state query on the dragon. With amplitude 0.58, one
        // flap cycle lasts about 2π/0.32 ≈ 19.6 ticks or 2π/0.62 ≈ 10.1 ticks.
        float flight = dragon.m_20096_() ? 0.32f : 0.62f;
        float flap = Mth.m_14031_(ageInTicks * flight) * 0.58f;
        // The wings get opposite signs so they move as mirror images. The left wing ranges from
        // -0.83 to 0.33 rad around its -0.25 rest value.
        leftWing.f_104205_ = -0.25f - flap;
        rightWing.f_104205_ = 0.25f + flap;
        // All three segments share frequency 0.1. Each one lags 0.7 rad more than the one before
        // and swings wider (0.16, 0.2, 0.24), so a wave runs toward the tip, amplified by the
        // inherited parent rotation.
        tail1.f_104204_ = Mth.m_14031_(ageInTicks * 0.1f) * 0.16f;
        tail2.f_104204_ = Mth.m_14031_(ageInTicks * 0.1f - 0.7f) * 0.2f;
        tail3.f_104204_ = Mth.m_14031_(ageInTicks * 0.1f - 1.4f) * 0.24f;
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer consumer, int light, int overlay, float red, float green, float blue, float alpha) {
        // Drawing the root draws every child too, including the parts that are never animated,
        // with their fixed poses.
        this.root.m_104306_(poseStack, consumer, light, overlay, red, green, blue, alpha);
    }
}
