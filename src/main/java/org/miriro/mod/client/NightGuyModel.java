/*
 * Describes a fixed dragon shape made of seven single-box parts. The parts are all attached
 * directly to the mesh root, not to each other, so every pivot is measured from the model origin.
 * The animation hook does nothing, and drawing renders the root with the light, overlay and colour
 * it is handed.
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

import org.miriro.mod.NightGuyEntity;

/**
 * Night Guy's chakra dragon: a head with jaw and horns before the user and a body trailing behind and down.
 * Large in model units because NightGuyRenderer draws it at 0.3 scale from below the user's feet.
 */
public final class NightGuyModel extends EntityModel<NightGuyEntity> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("naruto_shinobi_nations", "night_guy"), "main");

    private final ModelPart root;

    public NightGuyModel(ModelPart root) {
        this.root = root;
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition parts = mesh.m_171576_();
        // The head box spans x -40 to 40, y -36 to 36 and z -96 to 0 around its pivot (0, -150,
        // -110). At 0.3 scale its 80-unit width comes to 80 × 0.3 / 16 = 1.5 blocks.
        part(parts, "head", 0, 0, -40.0F, -36.0F, -96.0F, 80.0F, 72.0F, 96.0F, 0.0F, -150.0F, -110.0F, 0.0F, 0.0F, 0.0F);
        part(parts, "jaw", 0, 0, -32.0F, 0.0F, -88.0F, 64.0F, 20.0F, 88.0F, 0.0F, -112.0F, -114.0F, 0.35F, 0.0F, 0.0F);
        part(parts, "horn_left", 0, 0, -8.0F, -8.0F, 0.0F, 16.0F, 16.0F, 90.0F, 24.0F, -184.0F, -120.0F, 0.6F, 0.3F, 0.0F);
        part(parts, "horn_right", 0, 0, -8.0F, -8.0F, 0.0F, 16.0F, 16.0F, 90.0F, -24.0F, -184.0F, -120.0F, 0.6F, -0.3F, 0.0F);
        // Neck, body and tail are linked only by these numbers. The 110-unit neck tilted 0.25 rad
        // ends near z -110 + 110 × cos 0.25 ≈ -3.4, close to the body pivot at z -4. The 120-unit
        // body at 0.45 rad reaches about z 104, close to the tail pivot at z 100.
        part(parts, "neck", 0, 0, -28.0F, -28.0F, 0.0F, 56.0F, 56.0F, 110.0F, 0.0F, -150.0F, -110.0F, 0.25F, 0.0F, 0.0F);
        part(parts, "body", 0, 0, -24.0F, -24.0F, 0.0F, 48.0F, 48.0F, 120.0F, 0.0F, -125.0F, -4.0F, 0.45F, 0.0F, 0.0F);
        part(parts, "tail", 0, 0, -14.0F, -14.0F, 0.0F, 28.0F, 28.0F, 130.0F, 0.0F, -75.0F, 100.0F, 0.55F, 0.0F, 0.0F);
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    private static void part(PartDefinition root, String name, int u, int v,
                             float x, float y, float z, float sx, float sy, float sz,
                             float px, float py, float pz, float rx, float ry, float rz) {
        // u and v go to m_171514_, the box corner and size go to m_171481_, and the pivot and
        // rotation go to PartPose.m_171423_.
        root.m_171599_(name, CubeListBuilder.m_171558_()
                        .m_171514_(u, v).m_171481_(x, y, z, sx, sy, sz),
                PartPose.m_171423_(px, py, pz, rx, ry, rz));
    }

    /**
     * This is left empty, so the entity and tick values have no effect and the parts keep the pose
     * createBodyLayer gave them.
     */
    @Override
    public void m_6973_(NightGuyEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                        float netHeadYaw, float headPitch) {
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay,
                        float red, float green, float blue, float alpha) {
        root.m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
    }
}
