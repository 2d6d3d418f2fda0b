/*
 * Holds five cube-built shapes under one root for RosterJutsuFxEntity effects 194 to 199, and
 * shows one of them per frame. createBodyLayer defines the shapes on a 256 by 256 texture. The
 * constructor looks up each top-level group by name, so those names must match in both places.
 * Each frame m_6973_ hides every group, shows the one chosen by the entity's effect and moves its
 * parts from a shared sine wave. m_7695_ then draws from the root, and the visibility flags decide
 * what appears.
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
 * Cube-built shapes (shield, hart, bow, knight, arch) for roster jutsu effects 194 to 199; only the part matching
 * the entity's effect is shown.
 */
public final class EuropeanJutsuModel extends EntityModel<RosterJutsuFxEntity> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("naruto_shinobi_nations", "european_jutsu"), "main");
    private final ModelPart root;
    private final ModelPart shield;
    private final ModelPart hart;
    private final ModelPart bow;
    private final ModelPart knight;
    private final ModelPart arch;

    public EuropeanJutsuModel(ModelPart root) {
        this.root = root;
        this.shield = root.m_171324_("shield");
        this.hart = root.m_171324_("hart");
        this.bow = root.m_171324_("bow");
        this.knight = root.m_171324_("knight");
        this.arch = root.m_171324_("arch");
    }

    /**
     * Covers 194 through 199 inclusive, six values for five shapes, because 195 and 199 share the
     * hart.
     */
    public static boolean supports(int effect) {
        return effect >= 194 && effect <= 199;
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition r = mesh.m_171576_();

        // Shield: four tall bars fanned around the centre plus a square core, all placed 5 down.
        PartDefinition shield = r.m_171599_("shield", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, 5.0F, 0.0F));
        for (int i = 0; i < 4; i++) {
            // Angles are (i - 1.5) * 0.43, giving -0.645, -0.215, 0.215 and 0.645, symmetric
            // around zero; texture offsets step by 10 per bar.
            float angle = (i - 1.5F) * 0.43F;
            shield.m_171599_("branch_" + i,
                    CubeListBuilder.m_171558_().m_171514_(i * 10, 0)
                            .m_171481_(-2.0F, -15.0F, -2.0F, 4.0F, 30.0F, 4.0F),
                    PartPose.m_171423_(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, angle));
        }
        shield.m_171599_("core",
                CubeListBuilder.m_171558_().m_171514_(44, 0)
                        .m_171481_(-7.0F, -7.0F, -2.0F, 14.0F, 14.0F, 3.0F), PartPose.f_171404_);

        PartDefinition hart = r.m_171599_("hart", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, 0.0F, 0.0F));
        hart.m_171599_("head",
                CubeListBuilder.m_171558_().m_171514_(0, 40)
                        .m_171481_(-5.0F, -7.0F, -8.0F, 10.0F, 12.0F, 12.0F),
                PartPose.m_171419_(0.0F, 2.0F, 0.0F));
        hart.m_171599_("muzzle",
                CubeListBuilder.m_171558_().m_171514_(46, 40)
                        .m_171481_(-3.0F, -2.0F, -8.0F, 6.0F, 5.0F, 9.0F),
                PartPose.m_171419_(0.0F, 4.0F, -7.0F));
        hart.m_171599_("neck",
                CubeListBuilder.m_171558_().m_171514_(96, 40)
                        .m_171481_(-4.0F, -9.0F, -4.0F, 8.0F, 16.0F, 8.0F),
                PartPose.m_171423_(0.0F, 8.0F, 4.0F, -0.52F, 0.0F, 0.0F));
        hart.m_171599_("body",
                CubeListBuilder.m_171558_().m_171514_(128, 40)
                        .m_171481_(-6.0F, -7.0F, -12.0F, 12.0F, 14.0F, 24.0F),
                PartPose.m_171419_(0.0F, 17.0F, 12.0F));
        // side % 2 picks x -4 or 4 and texture u 200 or 208; side < 2 puts legs 0 and 1 at z 4 and
        // legs 2 and 3 at z 20.
        for (int side = 0; side < 4; side++) {
            hart.m_171599_("leg_" + side,
                    CubeListBuilder.m_171558_().m_171514_(200 + (side % 2) * 8, 40)
                            .m_171481_(-2.0F, 0.0F, -2.0F, 4.0F, 18.0F, 4.0F),
                    PartPose.m_171419_(side % 2 == 0 ? -4.0F : 4.0F, 21.0F, side < 2 ? 4.0F : 20.0F));
        }
        hart.m_171599_("tail",
                CubeListBuilder.m_171558_().m_171514_(224, 40)
                        .m_171481_(-2.0F, -2.0F, 0.0F, 4.0F, 4.0F, 11.0F),
                PartPose.m_171423_(0.0F, 13.0F, 24.0F, -0.58F, 0.0F, 0.0F));
        // side is -1 and then 1, so the parts are named "antler_-1" and "antler_1" and are
        // mirrored in x and in the 0.42 tilt. Each antler carries a tine tilted a further 0.62 the
        // same way.
        for (int side = -1; side <= 1; side += 2) {
            PartDefinition antler = hart.m_171599_("antler_" + side,
                    CubeListBuilder.m_171558_().m_171514_(78, 40)
                            .m_171481_(-1.0F, -15.0F, -1.0F, 2.0F, 17.0F, 2.0F),
                    PartPose.m_171423_(side * 4, -5.0F, -1.0F, -0.15F, 0.0F, side * 0.42F));
            antler.m_171599_("tine",
                    CubeListBuilder.m_171558_().m_171514_(88, 40)
                            .m_171481_(-1.0F, -8.0F, -1.0F, 2.0F, 9.0F, 2.0F),
                    PartPose.m_171423_(side * 1, -7.0F, 0.0F, 0.0F, 0.0F, side * 0.62F));
        }

        // Bow: a grip with an upper and a lower limb, tilted 0.30 in opposite directions about z.
        PartDefinition bow = r.m_171599_("bow", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, 0.0F, 0.0F));
        bow.m_171599_("grip",
                CubeListBuilder.m_171558_().m_171514_(104, 0)
                        .m_171481_(-2.0F, -5.0F, -2.0F, 4.0F, 10.0F, 4.0F), PartPose.f_171404_);
        bow.m_171599_("upper",
                CubeListBuilder.m_171558_().m_171514_(120, 0)
                        .m_171481_(-2.0F, -18.0F, -2.0F, 4.0F, 19.0F, 4.0F),
                PartPose.m_171423_(0.0F, -4.0F, 0.0F, 0.0F, 0.0F, -0.30F));
        bow.m_171599_("lower",
                CubeListBuilder.m_171558_().m_171514_(136, 0)
                        .m_171481_(-2.0F, -1.0F, -2.0F, 4.0F, 19.0F, 4.0F),
                PartPose.m_171423_(0.0F, 4.0F, 0.0F, 0.0F, 0.0F, 0.30F));

        // Knight: torso, head, skirt and a sword held out to the side; m_6973_ replaces the
        // sword's rest rotation every frame.
        PartDefinition knight = r.m_171599_("knight", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, 1.0F, 0.0F));
        knight.m_171599_("torso",
                CubeListBuilder.m_171558_().m_171514_(0, 72)
                        .m_171481_(-6.0F, -11.0F, -3.0F, 12.0F, 18.0F, 6.0F), PartPose.f_171404_);
        knight.m_171599_("head",
                CubeListBuilder.m_171558_().m_171514_(42, 72)
                        .m_171481_(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F),
                PartPose.m_171419_(0.0F, -12.0F, 0.0F));
        knight.m_171599_("skirt",
                CubeListBuilder.m_171558_().m_171514_(76, 72)
                        .m_171481_(-7.0F, 0.0F, -4.0F, 14.0F, 10.0F, 8.0F), PartPose.m_171419_(0.0F, 6.0F, 0.0F));
        knight.m_171599_("sword",
                CubeListBuilder.m_171558_().m_171514_(122, 64)
                        .m_171481_(-1.0F, -23.0F, -1.0F, 3.0F, 31.0F, 3.0F),
                PartPose.m_171423_(8.0F, -2.0F, -2.0F, -0.35F, 0.0F, -0.25F));

        // Arch: two pillars 22 apart, two beams angled 0.46 toward the middle, and a crest above
        // them at y -36.
        PartDefinition arch = r.m_171599_("arch", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, 23.0F, 0.0F));
        arch.m_171599_("left",
                CubeListBuilder.m_171558_().m_171514_(154, 0)
                        .m_171481_(-3.0F, -30.0F, -3.0F, 6.0F, 32.0F, 6.0F),
                PartPose.m_171419_(-11.0F, 0.0F, 0.0F));
        arch.m_171599_("right",
                CubeListBuilder.m_171558_().m_171514_(180, 0)
                        .m_171481_(-3.0F, -30.0F, -3.0F, 6.0F, 32.0F, 6.0F),
                PartPose.m_171419_(11.0F, 0.0F, 0.0F));
        arch.m_171599_("top_l",
                CubeListBuilder.m_171558_().m_171514_(206, 0)
                        .m_171481_(-3.0F, -3.0F, -3.0F, 14.0F, 6.0F, 6.0F),
                PartPose.m_171423_(-9.0F, -29.0F, 0.0F, 0.0F, 0.0F, -0.46F));
        arch.m_171599_("top_r",
                CubeListBuilder.m_171558_().m_171514_(206, 14)
                        .m_171481_(-11.0F, -3.0F, -3.0F, 14.0F, 6.0F, 6.0F),
                PartPose.m_171423_(9.0F, -29.0F, 0.0F, 0.0F, 0.0F, 0.46F));
        arch.m_171599_("crest",
                CubeListBuilder.m_171558_().m_171514_(220, 30)
                        .m_171481_(-4.0F, -4.0F, -2.0F, 8.0F, 8.0F, 3.0F),
                PartPose.m_171419_(0.0F, -36.0F, 0.0F));
        return LayerDefinition.m_171565_(mesh, 256, 256);
    }

    @Override
    public void m_6973_(RosterJutsuFxEntity entity, float limbSwing, float limbSwingAmount, float age,
                      float yaw, float pitch) {
        // Clearing all five first means a shape shown for one entity is not left showing for the
        // next.
        shield.f_104207_ = hart.f_104207_ = bow.f_104207_ = knight.f_104207_ = arch.f_104207_ = false;
        int e = entity.effect();
        // wave runs from -1 to 1 with a period of about 28.56 age units (2π / 0.22).
        float wave = Mth.m_14031_(age * 0.22F);
        if (e == 194) {
            shield.f_104207_ = true;
        } else if (e == 195 || e == 199) {
            hart.f_104207_ = true;
            hart.f_104204_ = wave * 0.08F;
            for (int side = 0; side < 4; side++) {
                // Odd-numbered legs get an extra π of phase, so they swing opposite the
                // even-numbered ones, with an amplitude of 0.72.
                hart.m_171324_("leg_" + side).f_104203_ = Mth.m_14031_(age * 0.85F + (side % 2) * 3.1415927F) * 0.72F;
            }
            // The tail sways twice as far as the body, 0.16 against 0.08.
            hart.m_171324_("tail").f_104204_ = wave * 0.16F;
        } else if (e == 196) {
            bow.f_104207_ = true;
            bow.f_104205_ = wave * 0.04F;
        } else if (e == 197) {
            knight.f_104207_ = true;
            // The sword swings between -0.6 and -0.1 around the -0.35 it was defined with.
            knight.m_171324_("sword").f_104203_ = -0.35F + wave * 0.25F;
        } else if (e == 198) {
            // Shield and arch are not animated; any effect value outside 194 to 199 leaves every
            // shape hidden.
            arch.f_104207_ = true;
        }
    }

    @Override
    public void m_7695_(PoseStack pose, VertexConsumer consumer, int light, int overlay, float red, float green,
                      float blue, float alpha) {
        // Only the root is drawn; its children follow with the visibility set in m_6973_.
        root.m_104306_(pose, consumer, light, overlay, red, green, blue, alpha);
    }
}
