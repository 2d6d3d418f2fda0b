/*
 * Builds and draws a huge seated statue with fanned rings of arms, using five model layer
 * definitions. Each static create method fills a mesh through the cube and empty helpers, placing
 * repeated parts on arcs or ellipses with the sine and cosine of an angle. Baked looks the layers
 * up in an EntityModelSet by the ModelLayerLocation constants, so the definitions must be present
 * there under those same locations before it is constructed. Baked then picks a detail level from
 * the squared camera distance and draws either the distant part alone, or the central, halo and
 * one arm layer. Each layer gets its own texture, and all are drawn inside one pushed and scaled
 * pose.
 */
package org.miriro.mod.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * Five-layer statue model: central figure, near and medium arm fans, halo and base,
 * and a simplified distant version.
 *
 * <p>Proportions are in Java {@link ModelPart} units. The model origin is the centre of
 * the lotus base; rendering scales every layer by {@value #DEFAULT_WORLD_SCALE}.</p>
 */
public final class TrueSeveralThousandHandsModel {
    /**
     * Multiplies every model unit when rendering; render multiplies it again by the caller's
     * scaleMultiplier, so the default call gives 5.
     */
    public static final float DEFAULT_WORLD_SCALE = 5.0F;
    public static final float APPROXIMATE_WIDTH_BLOCKS = 500.0F;
    public static final float APPROXIMATE_UPWARD_RADIUS_BLOCKS = 250.0F;
    /**
     * Distances are kept squared so they can be compared directly with a squared camera distance
     * without a square root: 512 squared is 262144.
     */
    public static final double NEAR_DISTANCE_SQR = 512.0D * 512.0D;
    /**
     * 1100 squared is 1210000; squared distances above this select the distant layer.
     */
    public static final double MEDIUM_DISTANCE_SQR = 1100.0D * 1100.0D;

    /**
     * Arms per ring for the near layer, indexed by ring from inner to outer; 210 arms in total.
     * Its length sets the ring count and must not exceed the lengths of RING_DEPTHS and
     * INNER_RADII.
     */
    private static final int[] NEAR_RING_COUNTS = {20, 26, 32, 38, 44, 50};
    /**
     * Sparser arms per ring for the medium layer, 66 in total, indexed the same way as the near
     * counts.
     */
    private static final int[] MEDIUM_RING_COUNTS = {6, 8, 10, 12, 14, 16};
    // Per-ring depth offsets; each arm adds a cosine bulge on top of these.
    private static final float[] RING_DEPTHS = {-25.0F, -15.0F, -5.0F, 5.0F, 15.0F, 25.0F};
    /**
     * Distance of each ring's shoulders from the fan centre, growing 12 units per ring.
     */
    private static final float[] INNER_RADII = {150.0F, 162.0F, 174.0F, 186.0F, 198.0F, 210.0F};
    /**
     * Bend angle per arm variant; it has eight entries because createArmsLayer takes the variant
     * modulo 8.
     */
    private static final float[] BEND_DEGREES = {10.0F, 12.0F, 14.0F, 16.0F, 18.0F, 20.0F, 22.0F, 25.0F};
    // Y of the point the arm rings fan out from.
    private static final float FAN_CENTER_Y = -260.0F;

    /**
     * Each location pairs a resource path with the "main" layer name; Baked uses these same
     * constants to fetch the baked parts.
     */
    public static final ModelLayerLocation CENTRAL_LAYER = layer("central_statue");
    public static final ModelLayerLocation ARMS_NEAR_LAYER = layer("thousand_arms_near");
    public static final ModelLayerLocation ARMS_MEDIUM_LAYER = layer("thousand_arms_medium");
    public static final ModelLayerLocation HALO_BASE_LAYER = layer("halo_and_base");
    public static final ModelLayerLocation DISTANT_LAYER = layer("distant_lod");

    /**
     * Textures come from the final directory through finalTexture, which is declared near the end
     * of the class.
     */
    public static final ResourceLocation CENTRAL_TEXTURE = finalTexture("central_statue_texture.png");
    public static final ResourceLocation ARMS_TEXTURE = finalTexture("thousand_arms_texture.png");
    public static final ResourceLocation HALO_BASE_TEXTURE = finalTexture("halo_and_base_texture.png");
    public static final ResourceLocation DISTANT_TEXTURE = finalTexture("distant_lod_texture.png");

    private TrueSeveralThousandHandsModel() {}

    /**
     * Chosen by Baked.detailForDistance; NEAR and MEDIUM differ only in which arm layer is drawn.
     */
    public enum DetailLevel {
        NEAR,
        MEDIUM,
        DISTANT
    }

    /**
     * Builds the seated figure: the head and torso boxes sit at fixed offsets from the root, and
     * the prayer arms and lotus petals are placed through nested poses.
     */
    public static LayerDefinition createCentralLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        cube(root, "large_head", TrueSeveralThousandHandsUv.LARGE_HEAD, -65.0F, -290.0F, -52.0F, 130.0F, 88.0F, 104.0F, PartPose.f_171404_);
        cube(root, "crown", TrueSeveralThousandHandsUv.CROWN, -78.0F, -318.0F, -56.0F, 156.0F, 34.0F, 112.0F, PartPose.f_171404_);
        cube(root, "brow_ridge", TrueSeveralThousandHandsUv.BROW_RIDGE, -55.0F, -262.0F, 50.0F, 110.0F, 14.0F, 16.0F, PartPose.f_171404_);
        cube(root, "nose", TrueSeveralThousandHandsUv.NOSE, -12.0F, -250.0F, 51.0F, 24.0F, 36.0F, 28.0F, PartPose.f_171404_);
        cube(root, "chin", TrueSeveralThousandHandsUv.CHIN, -42.0F, -214.0F, 48.0F, 84.0F, 18.0F, 20.0F, PartPose.f_171404_);
        cube(root, "wide_torso", TrueSeveralThousandHandsUv.WIDE_TORSO, -90.0F, -200.0F, -45.0F, 180.0F, 118.0F, 90.0F, PartPose.f_171404_);
        cube(root, "shoulder_mantle", TrueSeveralThousandHandsUv.SHOULDER_MANTLE, -105.0F, -205.0F, -50.0F, 210.0F, 26.0F, 100.0F, PartPose.f_171404_);
        cube(root, "meditation_sash", TrueSeveralThousandHandsUv.MEDITATION_SASH, -95.0F, -106.0F, 43.0F, 190.0F, 24.0F, 18.0F, PartPose.f_171404_);

        // Rotation angles are in radians. The chain of 2.15, -1.465 and -0.685 around Z sums to
        // zero, so each prayer hand ends up upright in model space. The right side mirrors the
        // left by negating both the X offset and every angle.
        PartDefinition leftArm = cube(root, "left_prayer_arm", TrueSeveralThousandHandsUv.PRAYER_ARM,
                -18.0F, -70.0F, -15.0F, 36.0F, 70.0F, 30.0F, PartPose.m_171423_(-90.0F, -170.0F, 55.0F, 0.0F, 0.0F, 2.15F));
        PartDefinition rightArm = cube(root, "right_prayer_arm", TrueSeveralThousandHandsUv.PRAYER_ARM,
                -18.0F, -70.0F, -15.0F, 36.0F, 70.0F, 30.0F, PartPose.m_171423_(90.0F, -170.0F, 55.0F, 0.0F, 0.0F, -2.15F));
        // The forearm pivot is at -70, which is the top end of the 70-tall upper arm box, so the
        // joint sits at the arm's tip.
        PartDefinition leftForearm = cube(leftArm, "forearm", TrueSeveralThousandHandsUv.PRAYER_FOREARM,
                -16.0F, -52.0F, -13.0F, 32.0F, 52.0F, 26.0F, PartPose.m_171423_(0.0F, -70.0F, 0.0F, 0.0F, 0.0F, -1.465F));
        PartDefinition rightForearm = cube(rightArm, "forearm", TrueSeveralThousandHandsUv.PRAYER_FOREARM,
                -16.0F, -52.0F, -13.0F, 32.0F, 52.0F, 26.0F, PartPose.m_171423_(0.0F, -70.0F, 0.0F, 0.0F, 0.0F, 1.465F));
        // The hand is an empty pivot placed at the forearm's 52-unit tip; addHand hangs the palm,
        // fingers and thumb from it.
        PartDefinition leftHand = empty(leftForearm, "hand", PartPose.m_171423_(0.0F, -52.0F, 0.0F, 0.0F, 0.0F, -0.685F));
        PartDefinition rightHand = empty(rightForearm, "hand", PartPose.m_171423_(0.0F, -52.0F, 0.0F, 0.0F, 0.0F, 0.685F));
        // Passing true selects the prayer hand shape; the variant 3 is then ignored, because that
        // branch is checked first.
        addHand(leftHand, 3, true);
        addHand(rightHand, 3, true);

        // The two legs are mirrored: the left box spans -108 to 40 around pivot X -18, and the
        // right box spans -40 to 108 around pivot X 18, with opposite yaw and roll.
        cube(root, "crossed_left_leg", TrueSeveralThousandHandsUv.CROSSED_LEG,
                -108.0F, -28.0F, -34.0F, 148.0F, 56.0F, 68.0F, PartPose.m_171423_(-18.0F, -78.0F, -10.0F, 0.0F, -0.1F, -0.34F));
        cube(root, "crossed_right_leg", TrueSeveralThousandHandsUv.CROSSED_LEG,
                -40.0F, -28.0F, -34.0F, 148.0F, 56.0F, 68.0F, PartPose.m_171423_(18.0F, -78.0F, 10.0F, 0.0F, 0.1F, 0.34F));

        PartDefinition lotus = cube(root, "lotus_base", TrueSeveralThousandHandsUv.LOTUS_BASE,
                -150.0F, -40.0F, -80.0F, 300.0F, 40.0F, 160.0F, PartPose.f_171404_);
        // Ten petals spaced 36 degrees apart on an ellipse with radius 112 in X and 62 in Z. Each
        // petal is turned by the same angle around Y so it faces outward; for example, index 1
        // sits at 36 degrees.
        for (int index = 0; index < 10; index++) {
            float angle = radians(index * 36.0F);
            cube(lotus, String.format("petal_%02d", index + 1), TrueSeveralThousandHandsUv.LOTUS_PETAL,
                    -70.0F, -18.0F, -32.0F, 140.0F, 36.0F, 64.0F,
                    PartPose.m_171423_(112.0F * (float) Math.sin(angle), -24.0F, 62.0F * (float) Math.cos(angle),
                            0.0F, angle, 0.0F));
        }
        // The central layer uses a 2048 by 2048 texture, while the other layers use 1024.
        return LayerDefinition.m_171565_(mesh, 2048, 2048);
    }

    public static LayerDefinition createNearArmsLayer() {
        return createArmsLayer(NEAR_RING_COUNTS, "near");
    }

    public static LayerDefinition createMediumArmsLayer() {
        return createArmsLayer(MEDIUM_RING_COUNTS, "medium");
    }

    /**
     * Builds one arm per slot in each ring. Every arm is a chain of shoulder, upper arm, elbow,
     * forearm, wrist and hand, and each child's pivot is placed at the tip of its parent. Part
     * names include the prefix, ring and index, so the names stay unique within a layer.
     */
    private static LayerDefinition createArmsLayer(int[] ringCounts, String prefix) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        for (int ring = 0; ring < ringCounts.length; ring++) {
            int count = ringCounts[ring];
            for (int index = 0; index < count; index++) {
                // Spreads the arms evenly from -102 to 102 degrees. With count 20 the step is
                // 204/19, about 10.74 degrees. The max guard keeps a ring of one arm from dividing
                // by zero; that single arm lands at -102.
                float fanDegrees = -102.0F + index * (204.0F / Math.max(1, count - 1));
                float angle = radians(fanDegrees);
                // Offsetting by ring*3 staggers the variants between rings. For example, ring 1,
                // index 2 gives variant 5, which bends 20 degrees.
                int variant = (index + ring * 3) % 8;
                float bend = radians(BEND_DEGREES[variant]);
                // Alternates the bend direction between neighbouring arms, and the ring index
                // shifts the pattern so adjacent rings start opposite.
                float bendSign = ((index + ring) % 2 == 0) ? 1.0F : -1.0F;
                // The upper arm and forearm lengths always sum to 520. Variant 5 has variant % 3
                // equal to 2, so it gives 262 and 258.
                float upper = 258.0F + (variant % 3) * 2.0F;
                float forearm = 262.0F - (variant % 3) * 2.0F;
                float radius = INNER_RADII[ring];
                // Places each shoulder on an arc around (0, FAN_CENTER_Y). At angle 0 with radius
                // 150, endY is -410, directly above the centre; at plus or minus 90 degrees, endY
                // stays at -260.
                float endY = FAN_CENTER_Y - (float) Math.cos(angle) * radius;
                // Arms near the top of the fan bulge up to 96 units forward along Z; arms at the
                // sides keep only the ring depth.
                float endZ = RING_DEPTHS[ring] + (float) Math.cos(angle) * 96.0F;
                String armName = prefix + "_r" + (ring + 1) + "_a" + String.format("%02d", index + 1);

                // The shoulder roll is the fan angle plus half the bend. The elbow then subtracts
                // the full bend and the wrist adds half back, so the hand's net roll equals the
                // fan angle.
                PartDefinition shoulder = cube(root, armName + "_shoulder", TrueSeveralThousandHandsUv.SHOULDER,
                        -22.0F, -22.0F, -12.0F, 44.0F, 44.0F, 24.0F,
                        PartPose.m_171423_((float) Math.sin(angle) * radius, endY, endZ, 0.0F, 0.0F,
                                angle + bendSign * bend / 2.0F));
                cube(shoulder, "upper_arm", upperArmUv(variant), -16.0F, -upper, -8.0F, 32.0F, upper, 16.0F, PartPose.f_171404_);
                PartDefinition elbow = cube(shoulder, "elbow", TrueSeveralThousandHandsUv.ELBOW,
                        -20.0F, -20.0F, -11.0F, 40.0F, 40.0F, 22.0F, PartPose.m_171423_(0.0F, -upper, 0.0F, 0.0F, 0.0F, -bendSign * bend));
                cube(elbow, "forearm", forearmUv(variant), -14.0F, -forearm, -7.0F, 28.0F, forearm, 14.0F, PartPose.f_171404_);
                PartDefinition wrist = cube(elbow, "wrist", TrueSeveralThousandHandsUv.WRIST,
                        -16.0F, -16.0F, -9.0F, 32.0F, 32.0F, 18.0F, PartPose.m_171423_(0.0F, -forearm, 0.0F, 0.0F, 0.0F, bendSign * bend / 2.0F));
                PartDefinition hand = empty(wrist, "hand", PartPose.f_171404_);
                addHand(hand, variant, false);
            }
        }
        return LayerDefinition.m_171565_(mesh, 1024, 1024);
    }

    /**
     * The four hand shapes are chosen by variant % 4, unless centralPrayerHand forces the prayer
     * shape. The palm, finger block and thumb are all children of the hand pivot, each with a box
     * that grows toward negative Y from its pivot.
     */
    private static void addHand(PartDefinition hand, int variant, boolean centralPrayerHand) {
        int handType = variant % 4;
        float palmWidth;
        float palmHeight;
        float palmDepth;
        float fingerWidth;
        float fingerHeight;
        float fingerDepth;
        float fingerPitch;
        float thumbDirection;
        TrueSeveralThousandHandsUv.Offset palmUv;
        TrueSeveralThousandHandsUv.Offset fingerUv;
        TrueSeveralThousandHandsUv.Offset thumbUv;

        // The central prayer hand and handType 3 share the same sizes and thumb side and differ
        // only in texture offsets.
        if (centralPrayerHand) {
            palmWidth = 36.0F;
            palmHeight = 40.0F;
            palmDepth = 16.0F;
            fingerWidth = 34.0F;
            fingerHeight = 34.0F;
            fingerDepth = 14.0F;
            fingerPitch = 0.0F;
            thumbDirection = -1.0F;
            palmUv = TrueSeveralThousandHandsUv.PRAYER_HAND_PALM;
            fingerUv = TrueSeveralThousandHandsUv.PRAYER_HAND_FINGER;
            thumbUv = TrueSeveralThousandHandsUv.PRAYER_HAND_THUMB;
        } else if (handType == 0) {
            palmWidth = 48.0F;
            palmHeight = 38.0F;
            palmDepth = 18.0F;
            fingerWidth = 60.0F;
            fingerHeight = 34.0F;
            fingerDepth = 16.0F;
            fingerPitch = 0.0F;
            thumbDirection = 1.0F;
            palmUv = TrueSeveralThousandHandsUv.OPEN_HAND_PALM;
            fingerUv = TrueSeveralThousandHandsUv.OPEN_HAND_FINGER;
            thumbUv = TrueSeveralThousandHandsUv.OPEN_HAND_THUMB;
        } else if (handType == 1) {
            palmWidth = 48.0F;
            palmHeight = 38.0F;
            palmDepth = 18.0F;
            fingerWidth = 50.0F;
            fingerHeight = 30.0F;
            fingerDepth = 16.0F;
            fingerPitch = 0.34F;
            thumbDirection = -1.0F;
            palmUv = TrueSeveralThousandHandsUv.BENT_HAND_PALM;
            fingerUv = TrueSeveralThousandHandsUv.BENT_HAND_FINGER;
            thumbUv = TrueSeveralThousandHandsUv.BENT_HAND_THUMB;
        } else if (handType == 2) {
            palmWidth = 50.0F;
            palmHeight = 36.0F;
            palmDepth = 24.0F;
            fingerWidth = 50.0F;
            fingerHeight = 28.0F;
            fingerDepth = 28.0F;
            fingerPitch = -0.18F;
            thumbDirection = 1.0F;
            palmUv = TrueSeveralThousandHandsUv.FIST_HAND_PALM;
            fingerUv = TrueSeveralThousandHandsUv.FIST_HAND_FINGER;
            thumbUv = TrueSeveralThousandHandsUv.FIST_HAND_THUMB;
        } else {
            palmWidth = 36.0F;
            palmHeight = 40.0F;
            palmDepth = 16.0F;
            fingerWidth = 34.0F;
            fingerHeight = 34.0F;
            fingerDepth = 14.0F;
            fingerPitch = 0.0F;
            thumbDirection = -1.0F;
            palmUv = TrueSeveralThousandHandsUv.BACKGROUND_PRAYER_HAND_PALM;
            fingerUv = TrueSeveralThousandHandsUv.BACKGROUND_PRAYER_HAND_FINGER;
            thumbUv = TrueSeveralThousandHandsUv.BACKGROUND_PRAYER_HAND_THUMB;
        }

        cube(hand, "palm", palmUv, -palmWidth / 2.0F, -palmHeight, -palmDepth / 2.0F,
                palmWidth, palmHeight, palmDepth, PartPose.f_171404_);
        // The finger block pivots at the top of the palm, and the per-type pitch tilts it: forward
        // for the bent hand and back for the fist.
        cube(hand, "finger_block", fingerUv, -fingerWidth / 2.0F, -fingerHeight, -fingerDepth / 2.0F,
                fingerWidth, fingerHeight, fingerDepth, PartPose.m_171423_(0.0F, -palmHeight, 0.0F, fingerPitch, 0.0F, 0.0F));
        // The thumb sits 4 units inside the palm's edge on the side given by thumbDirection and at
        // 55% of the palm height. For a 48-wide, 38-tall palm that is X ±20 and Y -20.9. It is
        // rolled 0.52 rad outward.
        cube(hand, "thumb", thumbUv, -7.0F, -26.0F, -7.0F, 14.0F, 26.0F, 14.0F,
                PartPose.m_171423_(thumbDirection * (palmWidth / 2.0F - 4.0F), -palmHeight * 0.55F,
                        0.0F, 0.0F, 0.0F, thumbDirection * 0.52F));
    }

    /**
     * The texture choice follows variant % 3, the same term that sets the upper arm length, so
     * each length always pairs with the same texture region.
     */
    private static TrueSeveralThousandHandsUv.Offset upperArmUv(int variant) {
        return switch (variant % 3) {
            case 0 -> TrueSeveralThousandHandsUv.UPPER_ARM_0;
            case 1 -> TrueSeveralThousandHandsUv.UPPER_ARM_1;
            default -> TrueSeveralThousandHandsUv.UPPER_ARM_2;
        };
    }

    /**
     * The forearm texture uses the same mod-3 split as its length in createArmsLayer.
     */
    private static TrueSeveralThousandHandsUv.Offset forearmUv(int variant) {
        return switch (variant % 3) {
            case 0 -> TrueSeveralThousandHandsUv.FOREARM_0;
            case 1 -> TrueSeveralThousandHandsUv.FOREARM_1;
            default -> TrueSeveralThousandHandsUv.FOREARM_2;
        };
    }

    /**
     * Arch segments use the same -260 centre height as the arm fan. Each segment is rolled by its
     * own angle so it lies tangent to its arc.
     */
    public static LayerDefinition createHaloBaseLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        // Two rows of halo arch segments, then the ring of supports around the base.
        int[] counts = {32, 30};
        float[] radii = {610.0F, 562.0F};
        float[] widths = {86.0F, 80.0F};
        float[] depths = {-62.0F, -55.0F};
        // Each row count must stay above 1, because the angle step divides 216 by the count minus
        // one. Row 0 steps about 6.97 degrees from -108 to 108.
        for (int row = 0; row < counts.length; row++) {
            for (int index = 0; index < counts[row]; index++) {
                float angle = radians(-108.0F + index * (216.0F / (counts[row] - 1)));
                cube(root, "inner_arch_r" + (row + 1) + "_" + String.format("%02d", index + 1),
                        row == 0 ? TrueSeveralThousandHandsUv.INNER_ARCH_OUTER : TrueSeveralThousandHandsUv.INNER_ARCH_INNER,
                        -widths[row] / 2.0F, -20.0F, -28.0F, widths[row], 40.0F, 56.0F,
                        PartPose.m_171423_(radii[row] * (float) Math.sin(angle), -260.0F - radii[row] * (float) Math.cos(angle),
                                depths[row], 0.0F, 0.0F, angle));
            }
        }
        // Twelve supports 30 degrees apart on an ellipse with radius 160 in X and 88 in Z, each
        // turned around Y by its angle.
        for (int index = 0; index < 12; index++) {
            float angle = radians(index * 30.0F);
            cube(root, "base_support_" + String.format("%02d", index + 1), TrueSeveralThousandHandsUv.BASE_SUPPORT,
                    -62.0F, -18.0F, -38.0F, 124.0F, 36.0F, 76.0F,
                    PartPose.m_171423_(160.0F * (float) Math.sin(angle), -18.0F, 88.0F * (float) Math.cos(angle), 0.0F, angle, 0.0F));
        }
        return LayerDefinition.m_171565_(mesh, 1024, 1024);
    }

    public static LayerDefinition createDistantLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        cube(root, "large_head", TrueSeveralThousandHandsUv.DISTANT_HEAD, -50.0F, -290.0F, -30.0F, 100.0F, 80.0F, 60.0F, PartPose.f_171404_);
        cube(root, "seated_statue", TrueSeveralThousandHandsUv.DISTANT_STATUE, -75.0F, -210.0F, -30.0F, 150.0F, 190.0F, 60.0F, PartPose.f_171404_);
        // Eighteen panels at 12-degree steps run from -102 to 102 degrees, matching the span of
        // the arm fan, at radius 760 around the -260 centre.
        for (int index = 0; index < 18; index++) {
            float angle = radians(-102.0F + index * 12.0F);
            cube(root, "semicircle_panel_" + String.format("%02d", index + 1), TrueSeveralThousandHandsUv.DISTANT_PANEL,
                    -40.0F, -75.0F, -12.0F, 80.0F, 150.0F, 24.0F,
                    PartPose.m_171423_(760.0F * (float) Math.sin(angle), -260.0F - 760.0F * (float) Math.cos(angle),
                            0.0F, 0.0F, 0.0F, angle));
        }
        cube(root, "distant_base", TrueSeveralThousandHandsUv.DISTANT_BASE, -80.0F, -32.0F, -40.0F, 160.0F, 32.0F, 80.0F, PartPose.f_171404_);
        return LayerDefinition.m_171565_(mesh, 1024, 1024);
    }

    /**
     * Every box in the layers goes through here: the box starts at the UV offset and spans (x, y,
     * z) to that corner plus width, height and depth, under the given pose. It returns the new
     * child so callers can attach further parts to it.
     */
    private static PartDefinition cube(PartDefinition parent, String name, TrueSeveralThousandHandsUv.Offset uv,
                                       float x, float y, float z, float width, float height, float depth,
                                       PartPose pose) {
        return parent.m_171599_(name,
                CubeListBuilder.m_171558_().m_171514_(uv.u(), uv.v())
                        .m_171481_(x, y, z, width, height, depth),
                pose);
    }

    /**
     * Adds a pivot with no boxes, used so that hands can be posed separately from their parent
     * box.
     */
    private static PartDefinition empty(PartDefinition parent, String name, PartPose pose) {
        return parent.m_171599_(name, CubeListBuilder.m_171558_(), pose);
    }

    private static ModelLayerLocation layer(String path) {
        return new ModelLayerLocation(
                new ResourceLocation("naruto_shinobi_nations", "true_several_thousand_hands/" + path),
                "main");
    }

    private static ResourceLocation texture(String fileName) {
        return new ResourceLocation("naruto_shinobi_nations",
                "textures/entity/true_several_thousand_hands/test/" + fileName);
    }

    /**
     * Float conversion used for every pose angle; for example, 36 degrees becomes about 0.628
     * radians.
     */
    private static float radians(float degrees) {
        return degrees * ((float) Math.PI / 180.0F);
    }

    /**
     * Holds the five baked parts and draws them. The constructor needs an EntityModelSet that
     * contains every layer location declared above.
     */
    public static final class Baked {
        private final ModelPart central;
        private final ModelPart nearArms;
        private final ModelPart mediumArms;
        private final ModelPart haloAndBase;
        private final ModelPart distant;

        public Baked(EntityModelSet modelSet) {
            this.central = modelSet.m_171103_(CENTRAL_LAYER);
            this.nearArms = modelSet.m_171103_(ARMS_NEAR_LAYER);
            this.mediumArms = modelSet.m_171103_(ARMS_MEDIUM_LAYER);
            this.haloAndBase = modelSet.m_171103_(HALO_BASE_LAYER);
            this.distant = modelSet.m_171103_(DISTANT_LAYER);
        }

        /**
         * The bounds are inclusive, so a squared distance of exactly 262144 is still NEAR.
         */
        public DetailLevel detailForDistance(double cameraDistanceSqr) {
            if (cameraDistanceSqr <= NEAR_DISTANCE_SQR) return DetailLevel.NEAR;
            if (cameraDistanceSqr <= MEDIUM_DISTANCE_SQR) return DetailLevel.MEDIUM;
            return DetailLevel.DISTANT;
        }

        /**
         * Convenience overload that picks the detail level from the distance and uses the default
         * world scale.
         */
        public void render(PoseStack poseStack, MultiBufferSource buffers, int packedLight, double cameraDistanceSqr) {
            render(poseStack, buffers, packedLight, detailForDistance(cameraDistanceSqr), 1.0F);
        }

        public void render(PoseStack poseStack, MultiBufferSource buffers, int packedLight,
                           DetailLevel detailLevel, float scaleMultiplier) {
            float worldScale = DEFAULT_WORLD_SCALE * scaleMultiplier;
            // The push here is matched by the pop at the end, so the scale does not leak into
            // whatever the caller draws afterwards.
            poseStack.m_85836_();
            // The negative Y scale turns the model's negative-Y parts upward in the world.
            poseStack.m_85841_(worldScale, -worldScale, worldScale);
            if (detailLevel == DetailLevel.DISTANT) {
                renderPart(distant, DISTANT_TEXTURE, poseStack, buffers, packedLight);
            } else {
                renderPart(central, CENTRAL_TEXTURE, poseStack, buffers, packedLight);
                renderPart(haloAndBase, HALO_BASE_TEXTURE, poseStack, buffers, packedLight);
                // The central and halo layers are drawn at both NEAR and MEDIUM; only the arm
                // layer changes.
                renderPart(detailLevel == DetailLevel.NEAR ? nearArms : mediumArms,
                        ARMS_TEXTURE, poseStack, buffers, packedLight);
            }
            poseStack.m_85849_();
        }

        /**
         * Fetches a vertex consumer for the render type built from the texture, then renders the
         * part through the current pose with the given light and a fixed overlay value.
         */
        private static void renderPart(ModelPart part, ResourceLocation texture, PoseStack poseStack,
                                       MultiBufferSource buffers, int packedLight) {
            VertexConsumer consumer = buffers.m_6299_(RenderType.m_110458_(texture));
            part.m_104301_(poseStack, consumer, packedLight, OverlayTexture.f_118083_);
        }
    }

    /**
     * Builds the resource location for a texture file in the final texture directory of this mod's
     * namespace.
     */
    private static ResourceLocation finalTexture(String fileName) {
        return ResourceLocation.fromNamespaceAndPath("naruto_shinobi_nations",
                "textures/entity/true_several_thousand_hands/final/" + fileName);
    }
}
