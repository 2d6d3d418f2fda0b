/*
 * Renders NPCs with the standard humanoid mesh sized for 64 by 32 skins. createBodyLayer builds
 * that mesh with no cube inflation. On each m_6973_ call, HumanoidModel first sets the parts, then
 * ShinobiCastingPose.apply gets the whole model, and last the head's f_104203_, f_104204_ and
 * f_104205_ values are copied onto the hat.
 */
package org.miriro.mod.client;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.resources.ResourceLocation;

import org.miriro.mod.NarutoNpcEntity;

/** Humanoid NPC model for legacy 64x32 skins, posed by ShinobiCastingPose while casting. */
public final class LegacyShinobiModel extends HumanoidModel<NarutoNpcEntity> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("naruto_shinobi_nations", "legacy_shinobi"), "main");

    private final ModelPart hat;

    public LegacyShinobiModel(ModelPart root) {
        super(root);
        this.hat = root.m_171324_("hat");
    }

    public static LayerDefinition createBodyLayer() {
        // Box UVs are divided by the texture size given here, 64 by 32, so a skin laid out at 64
        // by 64 would be sampled from the wrong rows.
        return LayerDefinition.m_171565_(HumanoidModel.m_170681_(new CubeDeformation(0.0F), 0.0F), 64, 32);
    }

    @Override
    public void m_6973_(NarutoNpcEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                        float netHeadYaw, float headPitch) {
        super.m_6973_(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        // This call comes after super.m_6973_, so anything ShinobiCastingPose sets on the parts
        // replaces what HumanoidModel wrote this frame.
        ShinobiCastingPose.apply(this, entity, ageInTicks);
        // The casting pose may tilt the head after the hat copied it; keep the hat on the head.
        this.hat.f_104203_ = this.f_102808_.f_104203_;
        this.hat.f_104204_ = this.f_102808_.f_104204_;
        this.hat.f_104205_ = this.f_102808_.f_104205_;
    }
}
