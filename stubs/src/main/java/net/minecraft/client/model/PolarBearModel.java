// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// Here: a polar bear model holding its head and body parts.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.animal.PolarBear;

public class PolarBearModel<T extends PolarBear> extends EntityModel<T> {
    private final ModelPart head;
    private final ModelPart body;

    public PolarBearModel(ModelPart root) {
        this.head = root.m_171324_("head");
        this.body = root.m_171324_("body");
    }
}
