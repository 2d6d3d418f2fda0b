/*
 * Defines a fixed model for WoodDragonProjectileEntity. createBodyLayer lays out a long body with
 * jaws, snout, nose, horns, whiskers, side fins and nine back fins, all direct children of the
 * root on a 128 by 64 texture. m_6973_ leaves every part in its baked pose, and m_7695_ draws the
 * whole tree from root with the given light, overlay and colour.
 */
package org.miriro.mod.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

import org.miriro.mod.WoodDragonProjectileEntity;

public class WoodDragonModel extends EntityModel<WoodDragonProjectileEntity> {
    private final ModelPart root;

    public WoodDragonModel(ModelPart root) {
        this.root = root;
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        // part takes its arguments as texture offset, box corner, box size, pivot, then rotation
        // in radians. Here the body is a 4 by 4 by 46 box at pivot (-5, 2, 0).
        part(root, "body", 0, 0, 0, 0, 0, 4, 4, 46, -5, 2, 0, 0, 0, 0);
        part(root, "upper_jaw", 11, 25, 0, 0, -1, 4, 2, 5, -5, 1.5F, -3, -0.1570796F, 0, 0);
        part(root, "lower_jaw", 11, 33, 0, 0, -1, 4, 2, 5, -5, 4.5F, -3, 0.1745329F, 0, 0);
        part(root, "snout", 11, 25, 0, 0, 0, 2, 2, 5, -4, 0.9333333F, -6.466667F, -0.1570796F, 0, 0);
        part(root, "nose", 0, 0, 0, 0, 0, 2, 2, 1, -4, 2.233333F, -6.7F, 0, 0, 0);
        part(root, "left_horn", 0, 25, 0, 0, 0, 2, 4, 1, -1.7F, -1.266667F, 2.8F, -0.7504916F, 0, 0.3676827F);
        part(root, "right_horn", 0, 25, 0, 0, 0, 2, 5, 1, -6, -1, 3, -0.7504916F, 0, -0.3490659F);
        part(root, "left_whisker", 0, 4, 0, 0, 0, 2, 1, 1, -1.4F, 1.2F, 0, -0.6981317F, 3.141593F, 0.3141593F);
        part(root, "right_whisker", 0, 0, 0, 0, 0, 2, 1, 1, -4.6F, 1.2F, 0, -0.6981317F, 0, 0.3141593F);
        part(root, "left_fin", 0, 25, 0, 0, 0, 2, 4, 1, 1.866667F, 1.4F, 1.466667F, -0.7504916F, 0.3548836F, 1.099557F);
        part(root, "right_fin", 0, 25, 0, 0, 0, 2, 4, 1, -8.533334F, 2.8F, 0.6F, -0.713313F, -0.334938F, -1.041001F);
        // The nine back fins are spread along the 46 long body from z 5 to about 43.7. Each sits
        // at x -4 with the same backward tilt.
        float[] finZ = {5, 9.666667F, 13.6F, 18.6F, 24.46667F, 29.46667F, 34.53333F, 39.46667F, 43.73333F};
        for (int i = 0; i < finZ.length; i++) part(root, "back_fin_" + i, 0, 0, 0, 0, 0, 2, 3, 1, -4, 0, finZ[i], -0.4107342F, 0, 0);
        return LayerDefinition.m_171565_(mesh, 128, 64);
    }

    private static void part(PartDefinition root, String name, int textureX, int textureY, float boxX, float boxY, float boxZ, float width, float height, float depth, float pivotX, float pivotY, float pivotZ, float rotationX, float rotationY, float rotationZ) {
        // Every part calls m_171480_ before adding its box, so all parts share that setting.
        root.m_171599_(name, CubeListBuilder.m_171558_().m_171514_(textureX, textureY).m_171480_().m_171481_(boxX, boxY, boxZ, width, height, depth), PartPose.m_171423_(pivotX, pivotY, pivotZ, rotationX, rotationY, rotationZ));
    }

    @Override
    public void m_6973_(WoodDragonProjectileEntity entity, float limbSwing, float limbSwingAmount, float age, float yaw, float pitch) {
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer consumer, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        this.root.m_104306_(poseStack, consumer, packedLight, packedOverlay, red, green, blue, alpha);
    }
}
