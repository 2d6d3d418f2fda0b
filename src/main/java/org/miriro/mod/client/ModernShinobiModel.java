/*
 * Renders NPCs with PlayerModel's mesh for 64 by 64 skins, with classic-width arms because the
 * slim flag is false. The constructor looks up six outer-layer parts by name. Each m_6973_ call
 * lets PlayerModel animate, then applies ShinobiCastingPose to the whole model, then copies
 * rotation from six base parts onto those outer-layer parts, pairing each layer with the part it
 * belongs to.
 */
package org.miriro.mod.client;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;

import org.miriro.mod.NarutoNpcEntity;

/** Humanoid NPC model for modern 64x64 skins (the player mesh with its outer layer), posed by ShinobiCastingPose. */
public final class ModernShinobiModel extends PlayerModel<NarutoNpcEntity> {
    private final ModelPart hat;
    private final ModelPart jacket;
    private final ModelPart rightSleeve;
    private final ModelPart leftSleeve;
    private final ModelPart rightPants;
    private final ModelPart leftPants;

    public ModernShinobiModel(ModelPart root) {
        super(root, false);
        this.hat = root.m_171324_("hat");
        this.jacket = root.m_171324_("jacket");
        this.rightSleeve = root.m_171324_("right_sleeve");
        this.leftSleeve = root.m_171324_("left_sleeve");
        this.rightPants = root.m_171324_("right_pants");
        this.leftPants = root.m_171324_("left_pants");
    }

    @Override
    public void m_6973_(NarutoNpcEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                        float netHeadYaw, float headPitch) {
        super.m_6973_(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        // This comes second, so whatever the pose changes overrides PlayerModel's own animation
        // for this frame, and the copies below must follow it.
        ShinobiCastingPose.apply(this, entity, ageInTicks);
        // The casting pose turns limbs after the outer layer copied them; keep each layer on its limb.
        copyRotation(this.hat, this.f_102808_);
        copyRotation(this.jacket, this.f_102810_);
        copyRotation(this.rightSleeve, this.f_102811_);
        copyRotation(this.leftSleeve, this.f_102812_);
        copyRotation(this.rightPants, this.f_102813_);
        copyRotation(this.leftPants, this.f_102814_);
    }

    /**
     * Only f_104203_, f_104204_ and f_104205_ pass from limb to layer; any other field on the
     * layer keeps the value super.m_6973_ left there.
     */
    private static void copyRotation(ModelPart layer, ModelPart limb) {
        layer.f_104203_ = limb.f_104203_;
        layer.f_104204_ = limb.f_104204_;
        layer.f_104205_ = limb.f_104205_;
    }
}
