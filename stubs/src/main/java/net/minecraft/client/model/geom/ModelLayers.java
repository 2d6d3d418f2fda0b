// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// Here: the vanilla layer locations the mod bakes (player, polar bear, wolf); their meshes are in EntityModelSet.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public class ModelLayers {
    public static final ModelLayerLocation f_171162_ = main("player");
    public static final ModelLayerLocation f_171170_ = main("polar_bear");
    public static final ModelLayerLocation f_171221_ = main("wolf");

    private static ModelLayerLocation main(String model) {
        return new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("minecraft", model), "main");
    }
}
