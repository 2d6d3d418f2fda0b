/*
 * Defines the LeafDragonGodEntity mesh as nine single-cube parts (four horns, two jaws, two fangs
 * and a long body) attached directly to the root, and draws them without animation.
 * createBodyLayer builds the layer definition on a 128 by 64 texture for the key in LAYER; the
 * constructor receives the root part baked from it, and m_7695_ renders that root with the
 * caller's light, overlay and colour.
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

import org.miriro.mod.LeafDragonGodEntity;

public final class LeafDragonGodModel extends EntityModel<LeafDragonGodEntity> {
    /**
     * Shared with LeafDragonGodRenderer, which bakes this model's root part from it.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("naruto_shinobi_nations", "leaf_dragon_god"), "main");

    private final ModelPart root;

    public LeafDragonGodModel(ModelPart root) {
        this.root = root;
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition parts = mesh.m_171576_();
        // Arguments to part are texture u and v, cube origin, cube size, pivot, then rotation in
        // radians. The body, for instance, is a 4 by 4 by 46 box pivoted at (-5, 2, 0) with no
        // rotation, while fang1's 3.141593 turns it half a turn about y.
        part(parts, "horn1", 0, 25, 0.0F, 0.0F, 0.0F, 2.0F, 4.0F, 1.0F, -1.7F, -1.266667F, 2.8F, -0.7504916F, 0.0F, 0.3676827F);
        part(parts, "horn2", 0, 25, 0.0F, 0.0F, 0.0F, 2.0F, 5.0F, 1.0F, -6.0F, -1.0F, 3.0F, -0.7504916F, 0.0F, -0.3490659F);
        part(parts, "jaw1", 11, 25, 0.0F, 0.0F, -1.0F, 4.0F, 2.0F, 5.0F, -5.0F, 1.5F, -3.0F, -0.1570796F, 0.0F, 0.0F);
        part(parts, "fang1", 0, 4, 0.0F, 0.0F, 0.0F, 2.0F, 1.0F, 1.0F, -1.4F, 1.2F, 0.0F, -0.6981317F, 3.141593F, 0.3141593F);
        part(parts, "fang2", 0, 0, 0.0F, 0.0F, 0.0F, 2.0F, 1.0F, 1.0F, -4.6F, 1.2F, 0.0F, -0.6981317F, 0.0F, 0.3141593F);
        part(parts, "jaw2", 11, 33, 0.0F, 0.0F, -1.0F, 4.0F, 2.0F, 5.0F, -5.0F, 4.5F, -3.0F, 0.1745329F, 0.0F, 0.0F);
        part(parts, "body", 0, 0, 0.0F, 0.0F, 0.0F, 4.0F, 4.0F, 46.0F, -5.0F, 2.0F, 0.0F, 0.0F, 0.0F, 0.0F);
        part(parts, "horn3", 0, 25, 0.0F, 0.0F, 0.0F, 2.0F, 4.0F, 1.0F, 1.866667F, 1.4F, 1.466667F, -0.7504916F, 0.3548836F, 1.099557F);
        part(parts, "horn4", 0, 25, 0.0F, 0.0F, 0.0F, 2.0F, 4.0F, 1.0F, -8.533334F, 2.8F, 0.6F, -0.713313F, -0.334938F, -1.041001F);
        return LayerDefinition.m_171565_(mesh, 128, 64);
    }

    /**
     * Each part gets one cube and hangs directly off root, so no part inherits another part's
     * pivot or rotation.
     */
    private static void part(PartDefinition root, String name, int u, int v,
                             float x, float y, float z, float sx, float sy, float sz,
                             float px, float py, float pz, float rx, float ry, float rz) {
        root.m_171599_(name, CubeListBuilder.m_171558_().m_171480_()
                        .m_171514_(u, v).m_171481_(x, y, z, sx, sy, sz),
                PartPose.m_171423_(px, py, pz, rx, ry, rz));
    }

    /**
     * Left empty, so no part is ever moved from entity state and the mesh stays static.
     */
    @Override
    public void m_6973_(LeafDragonGodEntity entity, float limbSwing, float limbSwingAmount,
                        float ageInTicks, float netHeadYaw, float headPitch) {
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer buffer, int packedLight,
                        int packedOverlay, float red, float green, float blue, float alpha) {
        root.m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
    }
}
