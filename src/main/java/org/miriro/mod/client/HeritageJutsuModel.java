/*
 * Builds and animates a model for a jutsu effect entity that draws one of ten shapes: roots, tree,
 * arch, serpent, tiger, tortoise, bird, wings, wolf or standard. The static layer builder defines
 * each shape as a group of boxes on a 256 by 256 texture. The constructor then fetches each group
 * by the same names, so the two lists must stay in step. Before each draw, the animation method
 * hides every group, reads the entity's effect number, and shows and moves only the group that
 * number selects. The render method draws from the root, so only the shown group appears.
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

/**
 * One instance serves every entity drawn with it. The only per-entity state is the part angles and
 * visibility flags written by the animation method, so those are rewritten before each draw.
 */
public final class HeritageJutsuModel extends EntityModel<RosterJutsuFxEntity> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("naruto_shinobi_nations",
            "heritage_jutsu"), "main");
    /**
     * The whole baked tree, which render draws from. The ten fields below point to its direct
     * children, which the animation code uses.
     */
    private final ModelPart root;
    private final ModelPart roots;
    private final ModelPart tree;
    private final ModelPart arch;
    private final ModelPart serpent;
    private final ModelPart tiger;
    private final ModelPart tortoise;
    private final ModelPart bird;
    private final ModelPart wings;
    private final ModelPart wolf;
    private final ModelPart standard;

    /**
     * Expects the root baked from createBodyLayer. Each lookup uses a group name defined there, so
     * the names in both places must stay identical.
     */
    public HeritageJutsuModel(ModelPart root) {
        this.root = root;
        this.roots = root.m_171324_("roots");
        this.tree = root.m_171324_("tree");
        this.arch = root.m_171324_("arch");
        this.serpent = root.m_171324_("serpent");
        this.tiger = root.m_171324_("tiger");
        this.tortoise = root.m_171324_("tortoise");
        this.bird = root.m_171324_("bird");
        this.wings = root.m_171324_("wings");
        this.wolf = root.m_171324_("wolf");
        this.standard = root.m_171324_("standard");
    }

    /**
     * The range is inclusive, so 177 and 193 both pass, giving 17 effect numbers. The animation
     * method still picks a shape for numbers outside the range and falls through to the wolf.
     */
    public static boolean supports(int effect) {
        return effect >= 177 && effect <= 193;
    }

    /**
     * Each group is a direct child of the mesh root with an empty cube list, and every box hangs
     * one level below its group. In poses that carry six numbers, the last three are rotations in
     * radians about x, y and z. The animation method later replaces some of these.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        // The roots group sits at the origin and its children carry their own offsets. The side
        // and back roots lean outwards by 0.32 and 0.30 radians, and these are the starting angles
        // the animation sways around.
        PartDefinition roots = root.m_171599_("roots", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        roots.m_171599_("root_center", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171481_(-2.0F, -18.0F, -2.0F, 4.0F, 20.0F, 4.0F),
            PartPose.m_171419_(0.0F, 22.0F, 0.0F));
        roots.m_171599_("root_left", CubeListBuilder.m_171558_()
                .m_171514_(16, 0).m_171481_(-2.0F, -16.0F, -2.0F, 4.0F, 18.0F, 4.0F),
            PartPose.m_171423_(-5.0F, 23.0F, 0.0F, 0.0F, 0.0F, -0.32F));
        roots.m_171599_("root_right", CubeListBuilder.m_171558_()
                .m_171514_(32, 0).m_171481_(-2.0F, -16.0F, -2.0F, 4.0F, 18.0F, 4.0F),
            PartPose.m_171423_(5.0F, 23.0F, 0.0F, 0.0F, 0.0F, 0.32F));
        roots.m_171599_("root_back", CubeListBuilder.m_171558_()
                .m_171514_(48, 0).m_171481_(-2.0F, -14.0F, -2.0F, 4.0F, 16.0F, 4.0F),
            PartPose.m_171423_(0.0F, 23.0F, 5.0F, -0.30F, 0.0F, 0.0F));
        // The tips sit higher, at y 13, and lean further, 0.55 radians, than the side roots. The
        // animation method never touches them, so they stay fixed.
        roots.m_171599_("root_tip_left", CubeListBuilder.m_171558_()
                .m_171514_(0, 25).m_171481_(-1.0F, -9.0F, -1.0F, 2.0F, 10.0F, 2.0F),
            PartPose.m_171423_(-9.0F, 13.0F, 0.0F, 0.0F, 0.0F, -0.55F));
        roots.m_171599_("root_tip_right", CubeListBuilder.m_171558_()
                .m_171514_(10, 25).m_171481_(-1.0F, -9.0F, -1.0F, 2.0F, 10.0F, 2.0F),
            PartPose.m_171423_(9.0F, 13.0F, 0.0F, 0.0F, 0.0F, 0.55F));

        // The tree group sits at the origin. The trunk box rises 29 units from its pivot at y 24,
        // and the branches and leaves are placed relative to the group, not the trunk.
        PartDefinition tree = root.m_171599_("tree", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        tree.m_171599_("trunk", CubeListBuilder.m_171558_()
                .m_171514_(64, 0).m_171481_(-3.0F, -27.0F, -3.0F, 6.0F, 29.0F, 6.0F),
            PartPose.m_171419_(0.0F, 24.0F, 0.0F));
        // This 0.52 tilt only holds until the first animated frame with the tree shown. After
        // that, the z angle is replaced by 0.45 plus a small sway.
        tree.m_171599_("branch_left", CubeListBuilder.m_171558_()
                .m_171514_(96, 0).m_171481_(-12.0F, -2.0F, -2.0F, 13.0F, 4.0F, 4.0F),
            PartPose.m_171423_(-1.5F, -3.0F, 0.0F, 0.0F, 0.0F, 0.52F));
        // Likewise, this -0.48 tilt is replaced by -0.40 minus the sway once the tree is animated.
        tree.m_171599_("branch_right", CubeListBuilder.m_171558_()
                .m_171514_(96, 13).m_171481_(-1.0F, -2.0F, -2.0F, 13.0F, 4.0F, 4.0F),
            PartPose.m_171423_(1.5F, -4.0F, 0.0F, 0.0F, 0.0F, -0.48F));
        tree.m_171599_("branch_back", CubeListBuilder.m_171558_()
                .m_171514_(96, 26).m_171481_(-2.0F, -2.0F, -1.0F, 4.0F, 4.0F, 11.0F),
            PartPose.m_171423_(0.0F, -3.0F, 0.0F, -0.48F, 0.0F, 0.0F));
        tree.m_171599_("leaves_left", CubeListBuilder.m_171558_()
                .m_171514_(140, 0).m_171481_(-6.0F, -4.0F, -5.0F, 12.0F, 8.0F, 10.0F),
            PartPose.m_171419_(-9.0F, -12.0F, 0.0F));
        tree.m_171599_("leaves_right", CubeListBuilder.m_171558_()
                .m_171514_(140, 27).m_171481_(-6.0F, -4.0F, -5.0F, 12.0F, 8.0F, 10.0F),
            PartPose.m_171419_(9.0F, -13.0F, 0.0F));
        tree.m_171599_("leaves_crown", CubeListBuilder.m_171558_()
                .m_171514_(140, 54).m_171481_(-6.0F, -5.0F, -5.0F, 12.0F, 10.0F, 10.0F),
            PartPose.m_171419_(0.0F, -17.0F, 0.0F));
        tree.m_171599_("leaves_front", CubeListBuilder.m_171558_()
                .m_171514_(188, 54).m_171481_(-5.0F, -4.0F, -5.0F, 10.0F, 8.0F, 10.0F),
            PartPose.m_171419_(0.0F, -11.0F, -7.0F));
        tree.m_171599_("leaves_back", CubeListBuilder.m_171558_()
                .m_171514_(188, 74).m_171481_(-5.0F, -4.0F, -5.0F, 10.0F, 8.0F, 10.0F),
            PartPose.m_171419_(0.0F, -10.0F, 7.0F));

        // The arch is never animated, so these poses are final. The two arch pieces mirror each
        // other in offset, box extent and tilt (-0.55 versus 0.55) and lean inward toward the
        // crest.
        PartDefinition arch = root.m_171599_("arch", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        arch.m_171599_("pillar_left", CubeListBuilder.m_171558_()
                .m_171514_(200, 0).m_171481_(-3.0F, -24.0F, -3.0F, 6.0F, 26.0F, 6.0F),
            PartPose.m_171419_(-11.0F, 23.0F, 0.0F));
        arch.m_171599_("pillar_right", CubeListBuilder.m_171558_()
                .m_171514_(224, 0).m_171481_(-3.0F, -24.0F, -3.0F, 6.0F, 26.0F, 6.0F),
            PartPose.m_171419_(11.0F, 23.0F, 0.0F));
        arch.m_171599_("arch_left", CubeListBuilder.m_171558_()
                .m_171514_(200, 38).m_171481_(-3.0F, -3.0F, -3.0F, 14.0F, 6.0F, 6.0F),
            PartPose.m_171423_(-9.0F, -2.0F, 0.0F, 0.0F, 0.0F, -0.55F));
        arch.m_171599_("arch_right", CubeListBuilder.m_171558_()
                .m_171514_(200, 51).m_171481_(-11.0F, -3.0F, -3.0F, 14.0F, 6.0F, 6.0F),
            PartPose.m_171423_(9.0F, -2.0F, 0.0F, 0.0F, 0.0F, 0.55F));
        arch.m_171599_("crest", CubeListBuilder.m_171558_()
                .m_171514_(240, 38).m_171481_(-4.0F, -4.0F, -2.0F, 8.0F, 8.0F, 3.0F),
            PartPose.m_171419_(0.0F, -9.0F, 0.0F));

        // The serpent group is lowered 8 units. Its head sits ahead at z -13, and negative z is
        // the front for every animal in this model.
        PartDefinition serpent = root.m_171599_("serpent", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, 8.0F, 0.0F));
        serpent.m_171599_("head", CubeListBuilder.m_171558_()
                .m_171514_(0, 64).m_171481_(-5.0F, -4.0F, -8.0F, 10.0F, 8.0F, 10.0F),
            PartPose.m_171419_(0.0F, -10.0F, -13.0F));
        // Each of the seven segments steps back 8 units and down 2.1 units, while its texture
        // column moves 22 pixels. Segment 0 sits at y -7, z -4, u 42, and segment 6 at y 5.6, z
        // 44, u 174. The animation loop reads the same body_0 to body_6 names, so the count 7 must
        // match there.
        for (int i = 0; i < 7; i++) {
            serpent.m_171599_("body_" + i, CubeListBuilder.m_171558_()
                    .m_171514_(42 + i * 22, 64).m_171481_(-4.0F, -4.0F, -5.0F, 8.0F, 8.0F, 10.0F),
                PartPose.m_171419_(0.0F, -7.0F + i * 2.1F, -4.0F + i * 8.0F));
        }
        serpent.m_171599_("horn_left", CubeListBuilder.m_171558_()
                .m_171514_(0, 84).m_171481_(-1.0F, -7.0F, -1.0F, 2.0F, 8.0F, 2.0F),
            PartPose.m_171423_(-3.0F, -14.0F, -14.0F, -0.30F, 0.0F, -0.20F));
        serpent.m_171599_("horn_right", CubeListBuilder.m_171558_()
                .m_171514_(10, 84).m_171481_(-1.0F, -7.0F, -1.0F, 2.0F, 8.0F, 2.0F),
            PartPose.m_171423_(3.0F, -14.0F, -14.0F, -0.30F, 0.0F, 0.20F));

        // The tiger is a head-only shape: head, jaw, ears and a wide mane behind. The animation
        // moves only the jaw.
        PartDefinition tiger = root.m_171599_("tiger", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, 3.0F, 0.0F));
        tiger.m_171599_("head", CubeListBuilder.m_171558_()
                .m_171514_(0, 98).m_171481_(-8.0F, -8.0F, -8.0F, 16.0F, 16.0F, 14.0F),
            PartPose.m_171419_(0.0F, 2.0F, -5.0F));
        tiger.m_171599_("jaw", CubeListBuilder.m_171558_()
                .m_171514_(62, 98).m_171481_(-6.0F, 0.0F, -10.0F, 12.0F, 5.0F, 12.0F),
            PartPose.m_171419_(0.0F, 6.0F, -4.0F));
        tiger.m_171599_("ear_left", CubeListBuilder.m_171558_()
                .m_171514_(112, 98).m_171481_(-3.0F, -7.0F, -2.0F, 5.0F, 8.0F, 4.0F),
            PartPose.m_171419_(-6.0F, -7.0F, -2.0F));
        tiger.m_171599_("ear_right", CubeListBuilder.m_171558_()
                .m_171514_(132, 98).m_171481_(-2.0F, -7.0F, -2.0F, 5.0F, 8.0F, 4.0F),
            PartPose.m_171419_(6.0F, -7.0F, -2.0F));
        tiger.m_171599_("mane", CubeListBuilder.m_171558_()
                .m_171514_(152, 92).m_171481_(-11.0F, -10.0F, -5.0F, 22.0F, 22.0F, 8.0F),
            PartPose.m_171419_(0.0F, 2.0F, 3.0F));

        // The shell is centred on the tortoise group. When the animation turns the whole group
        // about y, the shell spins in place while the head at z -15 and the tail at z 12 circle
        // around it.
        PartDefinition tortoise = root.m_171599_("tortoise", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, 12.0F, 0.0F));
        tortoise.m_171599_("shell", CubeListBuilder.m_171558_()
                .m_171514_(0, 132).m_171481_(-13.0F, -7.0F, -11.0F, 26.0F, 14.0F, 22.0F),
            PartPose.f_171404_);
        tortoise.m_171599_("head", CubeListBuilder.m_171558_()
                .m_171514_(98, 132).m_171481_(-4.0F, -4.0F, -7.0F, 8.0F, 8.0F, 9.0F),
            PartPose.m_171419_(0.0F, 1.0F, -15.0F));
        tortoise.m_171599_("tail", CubeListBuilder.m_171558_()
                .m_171514_(134, 132).m_171481_(-2.0F, -2.0F, -1.0F, 4.0F, 4.0F, 9.0F),
            PartPose.m_171419_(0.0F, 1.0F, 12.0F));

        // Each bird wing's box extends outward from a pivot 4 units off centre. A z rotation
        // therefore flaps the wing about its shoulder rather than its middle.
        PartDefinition bird = root.m_171599_("bird", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, 4.0F, 0.0F));
        bird.m_171599_("body", CubeListBuilder.m_171558_()
                .m_171514_(162, 132).m_171481_(-5.0F, -8.0F, -5.0F, 10.0F, 18.0F, 10.0F),
            PartPose.f_171404_);
        bird.m_171599_("head", CubeListBuilder.m_171558_()
                .m_171514_(204, 132).m_171481_(-4.0F, -7.0F, -5.0F, 8.0F, 8.0F, 8.0F),
            PartPose.m_171419_(0.0F, -11.0F, -2.0F));
        bird.m_171599_("wing_left", CubeListBuilder.m_171558_()
                .m_171514_(0, 174).m_171481_(-20.0F, -2.0F, -3.0F, 21.0F, 4.0F, 11.0F),
            PartPose.m_171419_(-4.0F, -3.0F, 0.0F));
        bird.m_171599_("wing_right", CubeListBuilder.m_171558_()
                .m_171514_(66, 174).m_171481_(-1.0F, -2.0F, -3.0F, 21.0F, 4.0F, 11.0F),
            PartPose.m_171419_(4.0F, -3.0F, 0.0F));
        bird.m_171599_("energy_tail", CubeListBuilder.m_171558_()
                .m_171514_(132, 174).m_171481_(-5.0F, -2.0F, -1.0F, 10.0F, 4.0F, 26.0F),
            PartPose.m_171419_(0.0F, 8.0F, 4.0F));

        // A wing pair with no body, set 5 units back. Its starting z tilt of 0.25 is replaced by
        // the animation's value of 0.30 plus sway.
        PartDefinition wings = root.m_171599_("wings", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, 4.0F, 5.0F));
        wings.m_171599_("wing_left", CubeListBuilder.m_171558_()
                .m_171514_(0, 208).m_171481_(-18.0F, -1.0F, -2.0F, 19.0F, 3.0F, 14.0F),
            PartPose.m_171423_(-2.0F, 0.0F, 0.0F, 0.15F, 0.0F, 0.25F));
        wings.m_171599_("wing_right", CubeListBuilder.m_171558_()
                .m_171514_(68, 208).m_171481_(-1.0F, -1.0F, -2.0F, 19.0F, 3.0F, 14.0F),
            PartPose.m_171423_(2.0F, 0.0F, 0.0F, 0.15F, 0.0F, -0.25F));

        // The wolf group is raised 5 units. The chest, head and jaw are placed forward at negative
        // z, and the tail runs back toward positive z.
        PartDefinition wolf = root.m_171599_("wolf", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, 5.0F, 0.0F));
        wolf.m_171599_("body", CubeListBuilder.m_171558_()
                .m_171514_(0, 232).m_171481_(-5.0F, -6.0F, -11.0F, 10.0F, 12.0F, 22.0F),
            PartPose.f_171404_);
        wolf.m_171599_("chest", CubeListBuilder.m_171558_()
                .m_171514_(66, 232).m_171481_(-6.0F, -8.0F, -7.0F, 12.0F, 15.0F, 10.0F),
            PartPose.m_171419_(0.0F, -1.0F, -9.0F));
        wolf.m_171599_("head", CubeListBuilder.m_171558_()
                .m_171514_(112, 220).m_171481_(-5.0F, -6.0F, -9.0F, 10.0F, 10.0F, 12.0F),
            PartPose.m_171419_(0.0F, -8.0F, -14.0F));
        wolf.m_171599_("jaw", CubeListBuilder.m_171558_()
                .m_171514_(158, 220).m_171481_(-4.0F, 0.0F, -9.0F, 8.0F, 4.0F, 10.0F),
            PartPose.m_171419_(0.0F, -5.0F, -15.0F));
        wolf.m_171599_("ear_left", CubeListBuilder.m_171558_()
                .m_171514_(198, 216).m_171481_(-2.0F, -9.0F, -2.0F, 4.0F, 10.0F, 4.0F),
            PartPose.m_171419_(-3.0F, -13.0F, -13.0F));
        wolf.m_171599_("ear_right", CubeListBuilder.m_171558_()
                .m_171514_(216, 216).m_171481_(-2.0F, -9.0F, -2.0F, 4.0F, 10.0F, 4.0F),
            PartPose.m_171419_(3.0F, -13.0F, -13.0F));
        // Index i encodes leg position: i % 2 picks the side and i < 2 the end. leg_0 is at x -4,
        // z -7; leg_1 at x 4, z -7; leg_2 at x -4, z 7; leg_3 at x 4, z 7. The texture column
        // alternates between u 198 and u 216 by the same side rule.
        for (int i = 0; i < 4; i++) {
            wolf.m_171599_("leg_" + i, CubeListBuilder.m_171558_()
                    .m_171514_(198 + (i % 2) * 18, 234).m_171481_(-2.0F, -1.0F, -2.0F, 4.0F, 15.0F, 4.0F),
                PartPose.m_171419_(i % 2 == 0 ? -4.0F : 4.0F, 4.0F, i < 2 ? -7.0F : 7.0F));
        }
        // Each tail segment rises 1 unit, moves back 8 units and tilts a further 0.08 radians.
        // tail_0 sits at y -2, z 10 with angle 0.12, and tail_3 at y -5, z 34 with angle 0.36,
        // while v steps by 11 from 210 to 243.
        for (int i = 0; i < 4; i++) {
            wolf.m_171599_("tail_" + i, CubeListBuilder.m_171558_()
                    .m_171514_(236, 210 + i * 11).m_171481_(-2.0F, -2.0F, -1.0F, 4.0F, 4.0F, 10.0F),
                PartPose.m_171423_(0.0F, -2.0F - i, 10.0F + i * 8.0F, 0.12F + i * 0.08F, 0.0F, 0.0F));
        }

        // The banner boxes start at x 0 and extend in positive x, so their pivots lie on the pole.
        // A y rotation therefore swings them around the pole.
        PartDefinition standard = root.m_171599_("standard", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        standard.m_171599_("pole", CubeListBuilder.m_171558_()
                .m_171514_(0, 198).m_171481_(-1.5F, -43.0F, -1.5F, 3.0F, 45.0F, 3.0F),
            PartPose.m_171419_(0.0F, 24.0F, 0.0F));
        standard.m_171599_("wolf_finial", CubeListBuilder.m_171558_()
                .m_171514_(15, 198).m_171481_(-4.0F, -7.0F, -2.0F, 8.0F, 8.0F, 4.0F),
            PartPose.m_171419_(0.0F, -23.0F, 0.0F));
        standard.m_171599_("banner_top", CubeListBuilder.m_171558_()
                .m_171514_(42, 198).m_171481_(0.0F, 0.0F, -1.0F, 15.0F, 9.0F, 2.0F),
            PartPose.m_171419_(0.0F, -17.0F, 0.0F));
        standard.m_171599_("banner_middle", CubeListBuilder.m_171558_()
                .m_171514_(78, 198).m_171481_(0.0F, 0.0F, -1.0F, 14.0F, 10.0F, 2.0F),
            PartPose.m_171419_(0.0F, -8.0F, 0.0F));
        standard.m_171599_("banner_bottom", CubeListBuilder.m_171558_()
                .m_171514_(112, 198).m_171481_(0.0F, 0.0F, -1.0F, 11.0F, 10.0F, 2.0F),
            PartPose.m_171419_(0.0F, 2.0F, 0.0F));

        // The texture sheet size that all the offsets above are measured against.
        return LayerDefinition.m_171565_(mesh, 256, 256);
    }

    /**
     * The effect hides all ten groups first and then shows exactly one. Without that reset, a
     * group shown for a previously drawn entity would draw again. A part not touched in the chosen
     * branch keeps whatever angle it was last given.
     */
    @Override
    public void m_6973_(RosterJutsuFxEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // These locals only shorten the code below; they refer to the same parts as the fields.
        ModelPart roots = this.roots;
        ModelPart tree = this.tree;
        ModelPart arch = this.arch;
        ModelPart serpent = this.serpent;
        ModelPart tiger = this.tiger;
        ModelPart tortoise = this.tortoise;
        ModelPart bird = this.bird;
        ModelPart wings = this.wings;
        ModelPart wolf = this.wolf;
        ModelPart standard = this.standard;
        roots.f_104207_ = false;
        tree.f_104207_ = false;
        arch.f_104207_ = false;
        serpent.f_104207_ = false;
        tiger.f_104207_ = false;
        tortoise.f_104207_ = false;
        bird.f_104207_ = false;
        wings.f_104207_ = false;
        wolf.f_104207_ = false;
        standard.f_104207_ = false;

        // The effect number is the only value read from the entity, and it chooses one branch of
        // the chain below.
        int effect = entity.effect();
        // This is the shared sway driver: a sine of age ranging from -1 to 1, with a period of 2π
        // divided by 0.22, about 28.6 ticks.
        float wave = Mth.m_14031_(ageInTicks * 0.22F);
        // The side roots tilt in opposite directions, so they open and close together. At wave 1,
        // root_left moves from -0.32 to -0.24 and root_right from 0.32 to 0.24, while root_back
        // swings 0.05 either way around -0.30.
        if (effect == 177 || effect == 180) {
            roots.f_104207_ = true;
            roots.m_171324_("root_left").f_104205_ = -0.32F + wave * 0.08F;
            roots.m_171324_("root_right").f_104205_ = 0.32F - wave * 0.08F;
            roots.m_171324_("root_back").f_104203_ = -0.30F + wave * 0.05F;
        } else if (effect == 178 || effect == 193) {
            tree.f_104207_ = true;
            tree.m_171324_("branch_left").f_104205_ = 0.45F + wave * 0.035F;
            tree.m_171324_("branch_right").f_104205_ = -0.40F - wave * 0.035F;
        } else if (effect == 179 || effect == 191 || effect == 192) {
            arch.f_104207_ = true;
        } else if (effect == 181 || effect == 183) {
            serpent.f_104207_ = true;
            for (int i = 0; i < 7; i++) {
                serpent.m_171324_("body_" + i).f_104204_ = Mth.m_14031_(ageInTicks * 0.25F - i * 0.60F) * 0.38F;
            }
        } else if (effect == 182) {
            tiger.f_104207_ = true;
            tiger.m_171324_("jaw").f_104203_ = 0.18F + (wave + 1.0F) * 0.20F;
        } else if (effect == 184) {
            tortoise.f_104207_ = true;
            tortoise.f_104204_ = ageInTicks * 0.012F;
        } else if (effect == 185) {
            bird.f_104207_ = true;
            bird.m_171324_("wing_left").f_104205_ = 0.25F + wave * 0.35F;
            bird.m_171324_("wing_right").f_104205_ = -0.25F - wave * 0.35F;
        } else if (effect == 186) {
            wings.f_104207_ = true;
            wings.m_171324_("wing_left").f_104205_ = 0.30F + wave * 0.18F;
            wings.m_171324_("wing_right").f_104205_ = -0.30F - wave * 0.18F;
        } else if (effect == 189) {
            standard.f_104207_ = true;
            standard.m_171324_("banner_top").f_104204_ = wave * 0.08F;
            standard.m_171324_("banner_middle").f_104204_ = Mth.m_14031_(ageInTicks * 0.22F - 0.5F) * 0.12F;
            standard.m_171324_("banner_bottom").f_104204_ = Mth.m_14031_(ageInTicks * 0.22F - 1.0F) * 0.17F;
        } else {
            wolf.f_104207_ = true;
            // Adding π for odd indices flips the sine, so legs 1 and 3 on the right swing opposite
            // to legs 0 and 2 on the left. Each leg swings 0.55 radians either way at rate 0.55.
            for (int i = 0; i < 4; i++) {
                wolf.m_171324_("leg_" + i).f_104203_ = Mth.m_14031_(ageInTicks * 0.55F + (i % 2) * 3.1415927F) * 0.55F;
            }
            // Each tail segment's yaw lags 0.45 behind the one before, 0.22 radians either way, so
            // the wag passes toward the tip.
            for (int i = 0; i < 4; i++) {
                wolf.m_171324_("tail_" + i).f_104204_ = Mth.m_14031_(ageInTicks * 0.20F - i * 0.45F) * 0.22F;
            }
            // Only effect 190 animates the jaw, from 0.20 up to 0.44. Other wolf effects hold it
            // slightly open at 0.05.
            wolf.m_171324_("jaw").f_104203_ = effect == 190 ? 0.20F + (wave + 1.0F) * 0.12F : 0.05F;
        }
    }

    /**
     * Drawing from the root applies the caller's pose, light, overlay and colour to every group.
     * Groups left hidden by the animation method are skipped.
     */
    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        root.m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
    }
}
