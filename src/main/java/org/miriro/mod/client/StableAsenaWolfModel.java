/*
 * Wolf model for AsenaWolfEntity that keeps the parent's pose and then overrides only the tail
 * after the parent runs.
 */
package org.miriro.mod.client;

import net.minecraft.client.model.WolfModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

import org.miriro.mod.AsenaWolfEntity;

public final class StableAsenaWolfModel extends WolfModel<AsenaWolfEntity> {
    private final ModelPart tail;

    public StableAsenaWolfModel(ModelPart root) {
        super(root);
        // Looked up by name once, so each pose update can set the tail's angles directly.
        tail = root.m_171324_("tail");
    }

    @Override
    public void m_6973_(AsenaWolfEntity wolf, float walkAnimationPos,
                          float walkAnimationSpeed, float ageInTicks,
                          float netHeadYaw, float headPitch) {
        super.m_6973_(wolf, walkAnimationPos, walkAnimationSpeed,
                ageInTicks, netHeadYaw, headPitch);
        // Replaces the vanilla tail motion with a fixed raised angle and a slight sway.
        tail.f_104204_ = 0.0F;
        tail.f_104205_ = 0.0F;
        // The sine term over ageInTicks sways by ±0.035 around 0.75, with a period near 63 ticks.
        tail.f_104203_ = 0.75F + Mth.m_14031_(ageInTicks * 0.1F) * 0.035F;
    }
}
