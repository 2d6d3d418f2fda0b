/*
 * Defines the mesh for WhiteHartEntity and poses it each frame from look angles, limb swing and
 * age. createBodyLayer builds a part tree on a 128 by 64 texture: body, head with ears and two
 * branched antlers, four legs and a tail. The constructor looks up head, tail and leg0 to leg3 by
 * the names given there, so the two must agree. Ears and antlers are children of head, so they
 * follow its rotation without animation of their own.
 */
package org.miriro.mod.client;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.miriro.mod.WhiteHartEntity;

public final class WhiteHartModel extends HierarchicalModel<WhiteHartEntity> {
    /**
     * Layer key that WhiteHartRenderer uses to bake this model.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("naruto_shinobi_nations", "white_hart"), "main");
    private final ModelPart root;
    private final ModelPart head;
    private final ModelPart tail;
    private final ModelPart[] legs = new ModelPart[4];

    public WhiteHartModel(ModelPart root) {
        this.root = root;
        this.head = root.m_171324_("head");
        this.tail = root.m_171324_("tail");
        // Each lookup must match a part name from createBodyLayer.
        for (int i = 0; i < legs.length; i++) this.legs[i] = root.m_171324_("leg" + i);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        // The body box is inflated by 0.15 on every side through its CubeDeformation.
        root.m_171599_("body", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(-6F, -8F, -11F, 12F, 14F, 22F, new CubeDeformation(0.15F)), PartPose.m_171419_(0F, 10F, 2F));
        PartDefinition head = root.m_171599_("head", CubeListBuilder.m_171558_()
                .m_171514_(0, 37).m_171481_(-4F, -7F, -5F, 8F, 9F, 8F)
                .m_171514_(32, 38).m_171481_(-2F, -3F, -10F, 4F, 4F, 7F), PartPose.m_171419_(0F, 3F, -10F));
        head.m_171599_("earL", CubeListBuilder.m_171558_().m_171514_(48, 38).m_171481_(0F, -2F, -1F, 5F, 3F, 2F), PartPose.m_171419_(3F, -5F, -1F));
        head.m_171599_("earR", CubeListBuilder.m_171558_().m_171514_(48, 38).m_171480_().m_171481_(-5F, -2F, -1F, 5F, 3F, 2F), PartPose.m_171419_(-3F, -5F, -1F));
        // side runs -1 then 1, giving parts antler-1 and antler1 whose x offsets and rolls mirror
        // each other. Each antler carries a branch child angled further out by side * 0.62.
        for (int side = -1; side <= 1; side += 2) {
            PartDefinition antler = head.m_171599_("antler" + side, CubeListBuilder.m_171558_().m_171514_(52, 0).m_171481_(-1F, -12F, -1F, 2F, 13F, 2F), PartPose.m_171423_(side * 2.5F, -6F, -1F, -0.18F, 0F, side * 0.28F));
            antler.m_171599_("branch", CubeListBuilder.m_171558_().m_171514_(44, 0).m_171481_(-1F, -7F, -1F, 2F, 8F, 2F), PartPose.m_171423_(side * 1.5F, -6F, 0F, 0F, 0F, side * 0.62F));
        }
        for (int i = 0; i < 4; i++) {
            // Legs 0 and 1 sit at z -6 and legs 2 and 3 at z 9. Even indices sit at x -4 and odd
            // indices at x 4.
            root.m_171599_("leg" + i, CubeListBuilder.m_171558_().m_171514_(0, 54).m_171481_(-2F, 0F, -2F, 4F, 14F, 4F), PartPose.m_171419_(i % 2 == 0 ? -4F : 4F, 14F, i < 2 ? -6F : 9F));
        }
        root.m_171599_("tail", CubeListBuilder.m_171558_().m_171514_(18, 55).m_171481_(-2F, -2F, 0F, 4F, 4F, 9F), PartPose.m_171423_(0F, 8F, 12F, -0.7F, 0F, 0F));
        return LayerDefinition.m_171565_(mesh, 128, 64);
    }

    @Override
    public ModelPart m_142109_() { return root; }

    @Override
    public void m_6973_(WhiteHartEntity entity, float limbSwing, float limbAmount, float age, float yaw, float pitch) {
        // Yaw and pitch arrive in degrees and are turned into radians, with pitch damped to 45
        // percent.
        head.f_104204_ = yaw * 0.017453292F;
        head.f_104203_ = pitch * 0.017453292F * 0.45F;
        // Diagonal legs swing in opposite phase.
        for (int i = 0; i < legs.length; i++) legs[i].f_104203_ = Mth.m_14089_(limbSwing * 0.6662F + i % 2 * 3.1415927F) * 1.2F * limbAmount;
        // Tail sway depends only on age, at sin(age*0.18)*0.16 radians, so it keeps moving while
        // the entity stands still.
        tail.f_104204_ = Mth.m_14031_(age * 0.18F) * 0.16F;
    }
}
