/*
 * Builds a static six-part head mesh for the daytime tiger entity on a 64×32 texture and draws it
 * whole. createBodyLayer defines the parts once for the layer registered under LAYER. The renderer
 * bakes that layer into the ModelPart passed to the constructor. Animation setup does nothing, so
 * all movement comes from the renderer's pose transforms.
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

import org.miriro.mod.DaytimeTigerEntity;

public final class DaytimeTigerModel extends EntityModel<DaytimeTigerEntity> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("naruto_shinobi_nations", "daytime_tiger"), "main");

    private final ModelPart root;

    public DaytimeTigerModel(ModelPart root) {
        this.root = root;
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        // Every part is a direct child of root and the cube builders share the same chain of
        // calls, so no part inherits another's pose.
        root.m_171599_("head", CubeListBuilder.m_171558_().m_171480_()
                        .m_171514_(0, 0).m_171481_(-3.0F, -3.0F, -2.0F, 6.0F, 6.0F, 4.0F),
                PartPose.m_171419_(-1.0F, 13.5F, -7.0F));

        // Mane is turned by 1.570796 rad (π/2) about X.
        root.m_171599_("mane", CubeListBuilder.m_171558_().m_171480_()
                        .m_171514_(21, 0).m_171481_(-4.0F, -3.0F, -3.0F, 10.0F, 4.0F, 9.0F),
                PartPose.m_171423_(-2.0F, 15.0F, -3.0F, 1.570796F, 0.0F, 0.0F));

        // Both ears use the head's pivot, with cubes offset to x -3 and x 1, so they sit on the
        // head without being its children.
        root.m_171599_("ear1", CubeListBuilder.m_171558_().m_171480_()
                        .m_171514_(18, 14).m_171481_(-3.0F, -5.0F, 0.0F, 2.0F, 2.0F, 1.0F),
                PartPose.m_171419_(-1.0F, 13.5F, -7.0F));

        root.m_171599_("ear2", CubeListBuilder.m_171558_().m_171480_()
                        .m_171514_(18, 14).m_171481_(1.0F, -5.0F, 0.0F, 2.0F, 2.0F, 1.0F),
                PartPose.m_171419_(-1.0F, 13.5F, -7.0F));

        // Nose and nose_top use the same cube and texture size at different offsets; they differ
        // in height and in tilt about X.
        root.m_171599_("nose", CubeListBuilder.m_171558_().m_171480_()
                        .m_171514_(0, 10).m_171481_(-2.0F, 0.0F, -5.0F, 5.0F, 2.0F, 4.0F),
                PartPose.m_171423_(-1.5F, 14.5F, -7.0F, 0.2745985F, 0.0F, 0.0F));

        root.m_171599_("nose_top", CubeListBuilder.m_171558_().m_171480_()
                        .m_171514_(0, 18).m_171481_(-2.0F, 0.0F, -5.0F, 5.0F, 2.0F, 4.0F),
                PartPose.m_171423_(-1.5F, 11.5F, -7.0F, -0.1796526F, 0.0F, 0.0F));

        return LayerDefinition.m_171565_(mesh, 64, 32);
    }

    /**
     * Left empty: the parts keep their baked poses every frame.
     */
    @Override
    public void m_6973_(DaytimeTigerEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                        float netHeadYaw, float headPitch) {
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay,
                        float red, float green, float blue, float alpha) {
        root.m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
    }
}
