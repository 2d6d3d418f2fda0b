/*
 * Builds and animates a layered, multi-stage humanoid model for SusanooEntity. createBodyLayer
 * assembles six top-level groups, one per stage, from helper methods that mirror left and right
 * pieces by multiplying positions and angles by a side of 1 or -1. The constructor then looks
 * those groups up by the same string names. Each frame, m_6973_ reads the entity's visual stage to
 * switch the groups on cumulatively and sways the two wings, and m_7695_ passes the render
 * arguments to the root part. The part fields are shared, mutable state, so their flags and angles
 * always reflect the last entity passed to m_6973_.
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

import org.miriro.mod.SusanooEntity;

public final class SusanooModel extends EntityModel<SusanooEntity> {
    /**
     * Public and static so one key object can be shared wherever this layer is referenced; its
     * value is the namespace, the path and the "main" name together.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
        ResourceLocation.fromNamespaceAndPath("naruto_shinobi_nations", "susanoo"), "main"
    );

    /**
     * Kept because m_7695_ hands all rendering to this part, and every stage group hangs beneath
     * it.
     */
    private final ModelPart root;
    /**
     * m_6973_ rewrites a flag on each of these groups on every call.
     */
    private final ModelPart ribCage;
    private final ModelPart upperSkeleton;
    private final ModelPart fullSkeleton;
    private final ModelPart chakraBody;
    private final ModelPart armor;
    private final ModelPart perfect;
    /**
     * Fetched from the perfect group rather than the root, because addPerfectForm nests the wings
     * there.
     */
    private final ModelPart leftWing;
    private final ModelPart rightWing;

    public SusanooModel(ModelPart root) {
        this.root = root;
        // Each string must match the name used in createBodyLayer exactly; renaming only one side
        // breaks the lookup.
        this.ribCage = root.m_171324_("stage1_rib_cage");
        this.upperSkeleton = root.m_171324_("stage2_upper_skeleton");
        this.fullSkeleton = root.m_171324_("stage3_full_skeleton");
        this.chakraBody = root.m_171324_("stage4_chakra_body");
        this.armor = root.m_171324_("stage5_armor");
        this.perfect = root.m_171324_("stage6_perfect");
        // Depends on this.perfect being assigned on the line above.
        this.leftWing = this.perfect.m_171324_("left_wing");
        this.rightWing = this.perfect.m_171324_("right_wing");
    }

    /**
     * Each stage group is created with an empty cube list and a zero pose, so it acts only as a
     * container for its helpers' pieces. The paired helpers run once with side 1 and once with -1
     * to mirror left and right.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        PartDefinition ribCage = root.m_171599_("stage1_rib_cage", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        addSpine(ribCage);
        addRibCage(ribCage);

        PartDefinition upperSkeleton = root.m_171599_("stage2_upper_skeleton", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        addSkull(upperSkeleton);
        addSkeletonArm(upperSkeleton, "left", 1.0F);
        addSkeletonArm(upperSkeleton, "right", -1.0F);

        PartDefinition fullSkeleton = root.m_171599_("stage3_full_skeleton", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        addPelvis(fullSkeleton);
        addSkeletonLeg(fullSkeleton, "left", 1.0F);
        addSkeletonLeg(fullSkeleton, "right", -1.0F);

        PartDefinition chakra = root.m_171599_("stage4_chakra_body", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        addChakraBody(chakra);

        PartDefinition armor = root.m_171599_("stage5_armor", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        addArmoredForm(armor);

        PartDefinition perfect = root.m_171599_("stage6_perfect", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        addPerfectForm(perfect);

        return LayerDefinition.m_171565_(mesh, 1024, 1024);
    }

    private static void addSpine(PartDefinition p) {
        // Eight vertebrae climb from y -17 in steps of 5.2, with negative y pointing up in this
        // model (boots sit at 0, the helmet near -87). For example, i = 0 sits at -17 and i = 7 at
        // -53.4, each with its own texture column at u = i * 12.
        for (int i = 0; i < 8; i++) {
            p.m_171599_("spine_" + i, tex(i * 12, 0).m_171481_(-2.5F, -4.0F, -1.5F, 5.0F, 6.0F, 5.0F),
                PartPose.m_171419_(0.0F, -17.0F - i * 5.2F, 4.0F));
        }
        p.m_171599_("sternum", tex(0, 48).m_171481_(-3.0F, -35.0F, -10.5F, 6.0F, 28.0F, 5.0F), PartPose.f_171404_);
        // The clavicles mirror each other: the left cube runs from x 0 to 22, the right from -22
        // to 0, and the y and z rotation signs flip.
        p.m_171599_("left_clavicle", tex(48, 48).m_171481_(0.0F, -2.0F, -2.0F, 22.0F, 4.0F, 5.0F),
            PartPose.m_171423_(1.0F, -48.0F, -7.5F, 0.08F, -0.10F, -0.18F));
        p.m_171599_("right_clavicle", tex(48, 62).m_171481_(-22.0F, -2.0F, -2.0F, 22.0F, 4.0F, 5.0F),
            PartPose.m_171423_(-1.0F, -48.0F, -7.5F, 0.08F, 0.10F, 0.18F));
    }

    private static void addRibCage(PartDefinition p) {
        // Each rib pair sits lower and wider than the one before. For example, i = 0 gives y -43
        // and width 18, while i = 5 gives y -17 and width 25.25. Both sides share y and width, so
        // each pair stays symmetric.
        for (int i = 0; i < 6; i++) {
            float y = -43.0F + i * 5.2F;
            float width = 18.0F + i * 1.45F;
            addRib(p, "left_rib_" + i, 1.0F, y, width, i);
            addRib(p, "right_rib_" + i, -1.0F, y, width, i);
        }
    }

    /**
     * A rib is an empty pivot holding back, side and front segments that are 52, 50 and 35 percent
     * of width long. For side -1, each cube's minimum x is minus its length, so the box grows
     * toward -x and mirrors side 1. The pivot tilt grows with index, from 0.10 at index 0 to 0.19
     * at index 5.
     */
    private static void addRib(PartDefinition p, String name, float side, float y, float width, int index) {
        PartDefinition rib = p.m_171599_(name, CubeListBuilder.m_171558_(),
            PartPose.m_171423_(side * 1.5F, y, 3.5F, 0.0F, 0.0F, side * (0.10F + index * 0.018F)));
        // Each rib index reads its own texture row at v = 96 + index * 12, with the three segments
        // at u 0, 96 and 176.
        rib.m_171599_("back", tex(0, 96 + index * 12)
            .m_171481_(side > 0.0F ? 0.0F : -width * 0.52F, -1.25F, -2.0F, width * 0.52F, 2.5F, 4.0F),
            PartPose.m_171430_(0.0F, side * -0.16F, 0.0F));
        // The side segment shifts out 0.44 of the width and turns 0.42, and the front shifts 0.76
        // and turns 0.78 toward z -6.8. The segments therefore curve round to the front near the
        // sternum.
        rib.m_171599_("side", tex(96, 96 + index * 12)
            .m_171481_(side > 0.0F ? 0.0F : -width * 0.50F, -1.25F, -2.0F, width * 0.50F, 2.5F, 4.0F),
            PartPose.m_171423_(side * width * 0.44F, 0.0F, -1.6F, 0.0F, side * -0.42F, 0.0F));
        rib.m_171599_("front", tex(176, 96 + index * 12)
            .m_171481_(side > 0.0F ? 0.0F : -width * 0.35F, -1.25F, -2.0F, width * 0.35F, 2.5F, 4.0F),
            PartPose.m_171423_(side * width * 0.76F, 0.0F, -6.8F, 0.0F, side * -0.78F, 0.0F));
    }

    /**
     * The eyes share the skull's pivot at y -63 but sit at z -10, just ahead of the skull's front
     * face at -8. The left eye spans x 2 to 7 and the right eye -7 to -2.
     */
    private static void addSkull(PartDefinition p) {
        p.m_171599_("neck", tex(256, 0).m_171481_(-4.0F, -9.0F, -4.0F, 8.0F, 12.0F, 8.0F), PartPose.m_171419_(0.0F, -51.0F, 0.0F));
        p.m_171599_("skull", tex(288, 0).m_171481_(-10.0F, -16.0F, -8.0F, 20.0F, 17.0F, 16.0F), PartPose.m_171419_(0.0F, -63.0F, 0.0F));
        p.m_171599_("jaw", tex(368, 0).m_171481_(-8.0F, -1.0F, -9.5F, 16.0F, 7.0F, 12.0F), PartPose.m_171419_(0.0F, -62.0F, 0.0F));
        p.m_171599_("left_eye", tex(416, 0).m_171481_(2.0F, -8.0F, -10.0F, 5.0F, 3.0F, 1.0F), PartPose.m_171419_(0.0F, -63.0F, 0.0F));
        p.m_171599_("right_eye", tex(432, 0).m_171481_(-7.0F, -8.0F, -10.0F, 5.0F, 3.0F, 1.0F), PartPose.m_171419_(0.0F, -63.0F, 0.0F));
    }

    /**
     * Each arm part is the child of the one before, so its offset is measured from its parent's
     * pivot and it follows any pose change above it. For example, the elbow at y 23 lands at the
     * far end of the upper arm cube, which starts at -2 and is 25 tall. The wrist at 22 sits
     * inside the 23-long forearm.
     */
    private static void addSkeletonArm(PartDefinition p, String prefix, float side) {
        PartDefinition shoulder = p.m_171599_(prefix + "_shoulder", tex(256, 64).m_171481_(-5.0F, -5.0F, -5.0F, 10.0F, 10.0F, 10.0F),
            PartPose.m_171419_(side * 23.0F, -52.0F, 0.0F));
        PartDefinition upper = shoulder.m_171599_(prefix + "_upper_arm", tex(304, 64).m_171481_(-3.5F, -2.0F, -3.5F, 7.0F, 25.0F, 7.0F),
            PartPose.m_171423_(side * 2.5F, 3.0F, 0.0F, -0.08F, 0.0F, side * -0.20F));
        PartDefinition elbow = upper.m_171599_(prefix + "_elbow", tex(344, 64).m_171481_(-4.5F, -4.0F, -4.5F, 9.0F, 8.0F, 9.0F), PartPose.m_171419_(0.0F, 23.0F, 0.0F));
        PartDefinition forearm = elbow.m_171599_(prefix + "_forearm", tex(384, 64).m_171481_(-3.0F, 0.0F, -3.0F, 6.0F, 23.0F, 6.0F),
            PartPose.m_171423_(0.0F, 2.0F, 0.0F, -0.12F, 0.0F, side * 0.12F));
        PartDefinition wrist = forearm.m_171599_(prefix + "_wrist", tex(416, 64).m_171481_(-3.8F, -2.0F, -3.8F, 7.6F, 5.0F, 7.6F), PartPose.m_171419_(0.0F, 22.0F, 0.0F));
        addHand(wrist, prefix + "_hand", side);
    }

    private static void addHand(PartDefinition p, String prefix, float side) {
        PartDefinition hand = p.m_171599_(prefix, tex(448, 64).m_171481_(-5.0F, 0.0F, -4.0F, 10.0F, 8.0F, 8.0F), PartPose.m_171419_(0.0F, 2.0F, 0.0F));
        // The four fingers start at x -3.3 and step by 2.2, giving -3.3, -1.1, 1.1 and 3.3,
        // centred on the 10-wide palm.
        for (int i = 0; i < 4; i++) {
            hand.m_171599_("finger_" + i, tex(448 + i * 12, 96).m_171481_(-1.0F, 0.0F, -1.0F, 2.0F, 7.0F, 2.0F),
                PartPose.m_171419_(-3.3F + i * 2.2F, 7.0F, -1.0F));
        }
        // The side picks a minimum x of -1 or -4, so the 5-long thumb reaches outward on its own
        // side.
        hand.m_171599_("thumb", tex(496, 96).m_171481_(side > 0.0F ? -1.0F : -4.0F, 0.0F, -1.2F, 5.0F, 2.5F, 2.5F),
            PartPose.m_171423_(side * 4.0F, 3.0F, -0.5F, 0.0F, 0.0F, side * 0.5F));
    }

    private static void addPelvis(PartDefinition p) {
        p.m_171599_("sacrum", tex(256, 160).m_171481_(-5.0F, -10.0F, -4.0F, 10.0F, 14.0F, 8.0F), PartPose.m_171419_(0.0F, -15.0F, 2.0F));
        // The hips mirror each other around a shared pivot: the left hip runs from x 0 to 14 and
        // the right from -14 to 0.
        p.m_171599_("left_hip", tex(304, 160).m_171481_(0.0F, -5.0F, -5.0F, 14.0F, 10.0F, 10.0F), PartPose.m_171419_(0.0F, -15.0F, 1.0F));
        p.m_171599_("right_hip", tex(360, 160).m_171481_(-14.0F, -5.0F, -5.0F, 14.0F, 10.0F, 10.0F), PartPose.m_171419_(0.0F, -15.0F, 1.0F));
    }

    /**
     * The knee pivot at 17 equals the thigh's length. The foot cube spans z -12 to 4, reaching
     * mostly toward negative z, the side the eyes and masks face.
     */
    private static void addSkeletonLeg(PartDefinition p, String prefix, float side) {
        PartDefinition thigh = p.m_171599_(prefix + "_thigh", tex(256, 208).m_171481_(-4.0F, 0.0F, -4.0F, 8.0F, 17.0F, 8.0F),
            PartPose.m_171423_(side * 8.0F, -32.0F, 1.0F, 0.03F, 0.0F, side * -0.04F));
        PartDefinition knee = thigh.m_171599_(prefix + "_knee", tex(296, 208).m_171481_(-5.0F, -4.0F, -5.0F, 10.0F, 9.0F, 10.0F), PartPose.m_171419_(0.0F, 17.0F, 0.0F));
        PartDefinition shin = knee.m_171599_(prefix + "_shin", tex(344, 208).m_171481_(-3.5F, 0.0F, -3.5F, 7.0F, 12.0F, 7.0F), PartPose.m_171419_(0.0F, 3.0F, 0.0F));
        shin.m_171599_(prefix + "_foot", tex(384, 208).m_171481_(-5.0F, 0.0F, -12.0F, 10.0F, 4.0F, 16.0F), PartPose.m_171419_(0.0F, 8.0F, -1.0F));
    }

    /**
     * These shells are plain boxes in absolute coordinates with zero pose. From stage 4 on they
     * show together with all three skeleton groups.
     */
    private static void addChakraBody(PartDefinition p) {
        p.m_171599_("head_shell", tex(512, 0).m_171481_(-12.0F, -82.0F, -10.0F, 24.0F, 22.0F, 20.0F), PartPose.f_171404_);
        p.m_171599_("torso_shell", tex(608, 0).m_171481_(-23.0F, -59.0F, -11.0F, 46.0F, 39.0F, 22.0F), PartPose.f_171404_);
        p.m_171599_("abdomen_shell", tex(512, 96).m_171481_(-17.0F, -25.0F, -9.0F, 34.0F, 17.0F, 18.0F), PartPose.f_171404_);
        addBodyLimb(p, "left_arm_shell", 1.0F, false);
        addBodyLimb(p, "right_arm_shell", -1.0F, false);
        addBodyLimb(p, "left_leg_shell", 1.0F, true);
        addBodyLimb(p, "right_leg_shell", -1.0F, true);
    }

    private static void addBodyLimb(PartDefinition p, String name, float side, boolean leg) {
        // The leg flag picks the placement. Legs sit at x ±10 and y -35 and are 37 tall, reaching
        // y 2. Arms sit at ±27 and y -55, are 39 tall, and tilt outward by side.
        if (leg) {
            p.m_171599_(name, tex(608, 112).m_171481_(-6.0F, 0.0F, -6.0F, 12.0F, 37.0F, 12.0F), PartPose.m_171419_(side * 10.0F, -35.0F, 1.0F));
        } else {
            p.m_171599_(name, tex(672, 112).m_171481_(-6.0F, 0.0F, -6.0F, 12.0F, 39.0F, 12.0F),
                PartPose.m_171423_(side * 27.0F, -55.0F, 0.0F, -0.05F, 0.0F, side * -0.10F));
        }
    }

    private static void addArmoredForm(PartDefinition p) {
        p.m_171599_("helmet", tex(0, 320).m_171481_(-15.0F, -87.0F, -13.0F, 30.0F, 16.0F, 25.0F), PartPose.f_171404_);
        p.m_171599_("mask", tex(120, 320).m_171481_(-11.0F, -76.0F, -14.0F, 22.0F, 14.0F, 5.0F), PartPose.f_171404_);
        p.m_171599_("central_crest", tex(208, 320).m_171481_(-3.0F, -102.0F, -5.0F, 6.0F, 20.0F, 8.0F), PartPose.m_171430_(0.18F, 0.0F, 0.0F));
        // Horns, pauldrons and limb armour take a texture u per side, so left and right pieces
        // read separate texture regions.
        addHorn(p, "left_horn", 1.0F, 244);
        addHorn(p, "right_horn", -1.0F, 288);
        p.m_171599_("chest_plate", tex(0, 392).m_171481_(-28.0F, -63.0F, -15.0F, 56.0F, 26.0F, 12.0F), PartPose.f_171404_);
        // A z rotation of 0.78 radians, about 44.7 degrees, sets the keystone at an angle on the
        // chest plate, just in front of it at z -17.
        p.m_171599_("chest_keystone", tex(176, 392).m_171481_(-6.0F, -59.0F, -17.0F, 12.0F, 18.0F, 4.0F), PartPose.m_171430_(0.0F, 0.0F, 0.78F));
        addPauldron(p, "left_pauldron", 1.0F, 240);
        addPauldron(p, "right_pauldron", -1.0F, 336);
        addArmArmor(p, "left_arm_armor", 1.0F, 448);
        addArmArmor(p, "right_arm_armor", -1.0F, 520);
        addWaistArmor(p);
        addLegArmor(p, "left_leg_armor", 1.0F, 640);
        addLegArmor(p, "right_leg_armor", -1.0F, 736);
    }

    private static void addHorn(PartDefinition p, String name, float side, int u) {
        p.m_171599_(name, tex(u, 320).m_171481_(side > 0.0F ? 0.0F : -5.0F, -17.0F, -3.0F, 5.0F, 20.0F, 6.0F),
            PartPose.m_171423_(side * 10.0F, -84.0F, 0.0F, 0.0F, 0.0F, side * -0.48F));
    }

    private static void addPauldron(PartDefinition p, String name, float side, int u) {
        // The three tiers get narrower and lower: 22, 18 and 14 wide, at y -5, 5 and 12. The inner
        // tiers have zero pose, so they take the root's position and tilt.
        PartDefinition root = p.m_171599_(name, tex(u, 392).m_171481_(side > 0.0F ? -2.0F : -20.0F, -5.0F, -11.0F, 22.0F, 12.0F, 22.0F),
            PartPose.m_171423_(side * 25.0F, -55.0F, 0.0F, 0.0F, 0.0F, side * -0.10F));
        root.m_171599_("layer_2", tex(u, 438).m_171481_(side > 0.0F ? 1.0F : -19.0F, 5.0F, -10.0F, 18.0F, 9.0F, 20.0F), PartPose.f_171404_);
        root.m_171599_("layer_3", tex(u, 476).m_171481_(side > 0.0F ? 4.0F : -18.0F, 12.0F, -9.0F, 14.0F, 8.0F, 18.0F), PartPose.f_171404_);
    }

    private static void addArmArmor(PartDefinition p, String prefix, float side, int u) {
        // The upper piece and gauntlet are siblings, not a chain, so each is placed absolutely and
        // the gauntlet ignores the upper piece's tilt.
        p.m_171599_(prefix + "_upper", tex(u, 392).m_171481_(-7.0F, 0.0F, -7.0F, 14.0F, 22.0F, 14.0F),
            PartPose.m_171423_(side * 30.0F, -47.0F, 0.0F, -0.04F, 0.0F, side * -0.08F));
        p.m_171599_(prefix + "_gauntlet", tex(u, 448).m_171481_(-7.5F, 0.0F, -7.5F, 15.0F, 25.0F, 15.0F), PartPose.m_171419_(side * 33.0F, -26.0F, -1.0F));
    }

    private static void addWaistArmor(PartDefinition p) {
        p.m_171599_("waist_belt", tex(512, 320).m_171481_(-23.0F, -29.0F, -12.0F, 46.0F, 10.0F, 24.0F), PartPose.f_171404_);
        // i from -2 to 2 yields names skirt_panel_0 to 4 and x from -18 to 18 in steps of 9.
        // Rotations scale with i, so the middle panel stays unturned while the outer panels fan
        // out with opposite signs. Only the middle panel is pushed forward to z -10.
        for (int i = -2; i <= 2; i++) {
            p.m_171599_("skirt_panel_" + (i + 2), tex(512 + (i + 2) * 64, 376).m_171481_(-6.0F, 0.0F, -3.0F, 12.0F, 24.0F, 6.0F),
                PartPose.m_171423_(i * 9.0F, -21.0F, i == 0 ? -10.0F : -2.0F, -0.08F, i * 0.04F, i * 0.08F));
        }
    }

    private static void addLegArmor(PartDefinition p, String prefix, float side, int u) {
        // The greave runs from y -31 down to -4, and the boot cube spans -10 to 0, so the boot's
        // base sits at y 0.
        p.m_171599_(prefix + "_greave", tex(u, 448).m_171481_(-7.0F, 0.0F, -7.0F, 14.0F, 27.0F, 14.0F), PartPose.m_171419_(side * 10.0F, -31.0F, 1.0F));
        p.m_171599_(prefix + "_boot", tex(u, 512).m_171481_(-8.0F, -10.0F, -17.0F, 16.0F, 10.0F, 22.0F), PartPose.m_171419_(side * 10.0F, 0.0F, -1.0F));
    }

    /**
     * These pieces are larger than their stage-5 counterparts, for example a 36-wide helmet
     * against 30, so they enclose the armour beneath.
     */
    private static void addPerfectForm(PartDefinition p) {
        p.m_171599_("outer_helmet", tex(0, 640).m_171481_(-18.0F, -92.0F, -16.0F, 36.0F, 24.0F, 30.0F), PartPose.f_171404_);
        p.m_171599_("face_guard", tex(144, 640).m_171481_(-13.0F, -78.0F, -18.0F, 26.0F, 18.0F, 6.0F), PartPose.f_171404_);
        p.m_171599_("crown", tex(256, 640).m_171481_(-5.0F, -112.0F, -5.0F, 10.0F, 28.0F, 10.0F), PartPose.m_171430_(0.15F, 0.0F, 0.0F));
        addPerfectHorn(p, "left_outer_horn", 1.0F, 320);
        addPerfectHorn(p, "right_outer_horn", -1.0F, 384);
        p.m_171599_("outer_chest", tex(0, 736).m_171481_(-34.0F, -68.0F, -18.0F, 68.0F, 32.0F, 15.0F), PartPose.f_171404_);
        p.m_171599_("outer_keystone", tex(216, 736).m_171481_(-8.0F, -62.0F, -20.0F, 16.0F, 22.0F, 5.0F), PartPose.m_171430_(0.0F, 0.0F, 0.78F));
        p.m_171599_("left_weapon_socket", tex(288, 736).m_171481_(-5.0F, -5.0F, -5.0F, 10.0F, 10.0F, 10.0F), PartPose.m_171419_(42.0F, -44.0F, 1.0F));
        p.m_171599_("right_weapon_socket", tex(336, 736).m_171481_(-5.0F, -5.0F, -5.0F, 10.0F, 10.0F, 10.0F), PartPose.m_171419_(-42.0F, -44.0F, 1.0F));

        // The wing parts are empty pivots. Their base z rotations, -0.08 and 0.08, are the values
        // m_6973_ sways around.
        PartDefinition leftWing = p.m_171599_("left_wing", CubeListBuilder.m_171558_(), PartPose.m_171423_(18.0F, -58.0F, 9.0F, 0.0F, 0.18F, -0.08F));
        PartDefinition rightWing = p.m_171599_("right_wing", CubeListBuilder.m_171558_(), PartPose.m_171423_(-18.0F, -58.0F, 9.0F, 0.0F, -0.18F, 0.08F));
        addWing(leftWing, 1.0F, 512);
        addWing(rightWing, -1.0F, 736);
    }

    private static void addPerfectHorn(PartDefinition p, String name, float side, int u) {
        // The tip is a child placed at y -26, near the top of the horn cube that spans -28 to 4,
        // so it extends the horn and its -0.25 turn adds to the horn's -0.55.
        PartDefinition root = p.m_171599_(name, tex(u, 640).m_171481_(side > 0.0F ? 0.0F : -6.0F, -28.0F, -4.0F, 6.0F, 32.0F, 8.0F),
            PartPose.m_171423_(side * 13.0F, -87.0F, 0.0F, 0.0F, 0.0F, side * -0.55F));
        root.m_171599_("tip", tex(u + 32, 640).m_171481_(side > 0.0F ? 0.0F : -4.0F, -18.0F, -3.0F, 4.0F, 20.0F, 6.0F),
            PartPose.m_171423_(side * 1.0F, -26.0F, 0.0F, 0.0F, 0.0F, side * -0.25F));
    }

    private static void addWing(PartDefinition p, float side, int u) {
        PartDefinition arm = p.m_171599_("shoulder", tex(u, 640).m_171481_(side > 0.0F ? 0.0F : -25.0F, -4.0F, -3.0F, 25.0F, 8.0F, 6.0F),
            PartPose.m_171430_(0.0F, side * 0.10F, side * -0.30F));
        // Each feather is 9 longer than the last, from 42 to 78. Each also hangs lower (y 0 to 24)
        // and turns further (z rotation 0.18 to 0.50). The side picks a minimum x so feathers
        // extend outward.
        for (int i = 0; i < 5; i++) {
            float length = 42.0F + i * 9.0F;
            arm.m_171599_("feather_" + i, tex(u, 688 + i * 48).m_171481_(side > 0.0F ? 0.0F : -length, -3.0F, -2.0F, length, 7.0F, 4.0F),
                PartPose.m_171423_(side * 18.0F, i * 6.0F, i * 1.5F, 0.0F, side * (0.12F + i * 0.025F), side * (0.18F + i * 0.080F)));
        }
    }

    /**
     * A new builder on every call keeps each piece's cubes separate; u and v pass straight
     * through.
     */
    private static CubeListBuilder tex(int u, int v) {
        return CubeListBuilder.m_171558_().m_171514_(u, v);
    }

    @Override
    public void m_6973_(SusanooEntity susanoo, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Each stage stays visible once reached, so the forms build up in layers
        int stage = susanoo.visualStage();
        this.ribCage.f_104207_ = stage >= 1;
        this.upperSkeleton.f_104207_ = stage >= 2;
        this.fullSkeleton.f_104207_ = stage >= 3;
        this.chakraBody.f_104207_ = stage >= 4;
        this.armor.f_104207_ = stage >= 5;
        this.perfect.f_104207_ = stage >= 6;
        // Slow mirrored sway of the wings
        float wingPulse = (float) Math.sin(ageInTicks * 0.075F) * 0.055F;
        this.leftWing.f_104205_ = -0.08F + wingPulse;
        this.rightWing.f_104205_ = 0.08F - wingPulse;
    }

    public void m_7695_(PoseStack pose, VertexConsumer buffer, int light, int overlay, float r, float g, float b, float a) {
        // Every argument passes through unchanged, so the output depends on the flags and angles
        // m_6973_ last set.
        this.root.m_104306_(pose, buffer, light, overlay, r, g, b, a);
    }
}
