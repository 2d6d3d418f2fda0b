// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// Here: the layer definitions by location (vanilla ones built in, the mod's added by the host from
// EntityRenderersEvent.RegisterLayerDefinitions); m_171103_ bakes one into a fresh ModelPart tree.
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

public class EntityModelSet {
    private static final Map<ModelLayerLocation, Supplier<LayerDefinition>> DEFINITIONS = new HashMap<>();

    static {
        // These built-in layers are simplified: the player has no cloak or ear parts and one
        // shared sleeve box, and the quadrupeds are equal six-unit boxes, unlike the game's own
        // detailed meshes and texture offsets.
        register(ModelLayers.f_171162_, () -> LayerDefinition.m_171565_(player(), 64, 64));
        register(ModelLayers.f_171221_, () -> LayerDefinition.m_171565_(quadruped("mane", "tail"), 64, 32));
        register(ModelLayers.f_171170_, () -> LayerDefinition.m_171565_(quadruped(), 128, 64));
    }

    /** Host: add (or replace) the layer definition for a location. */
    public static void register(ModelLayerLocation location, Supplier<LayerDefinition> definition) {
        DEFINITIONS.put(location, definition);
    }

    public ModelPart m_171103_(ModelLayerLocation location) {
        Supplier<LayerDefinition> definition = DEFINITIONS.get(location);
        if (definition == null) {
            throw new IllegalArgumentException("No model for layer " + location);
        }
        return definition.get().bakeRoot();
    }

    private static MeshDefinition player() {
        MeshDefinition mesh = HumanoidModel.m_170681_(CubeDeformation.NONE, 0.0F);
        PartDefinition root = mesh.m_171576_();
        CubeListBuilder box = CubeListBuilder.m_171558_().m_171488_(-2, -2, -2, 4, 12, 4, new CubeDeformation(0.25F));
        root.m_171599_("jacket", CubeListBuilder.m_171558_().m_171488_(-4, 0, -2, 8, 12, 4, new CubeDeformation(0.25F)), PartPose.f_171404_);
        root.m_171599_("right_sleeve", box, PartPose.m_171419_(-5, 2, 0));
        root.m_171599_("left_sleeve", box, PartPose.m_171419_(5, 2, 0));
        root.m_171599_("right_pants", box, PartPose.m_171419_(-1.9F, 12, 0));
        root.m_171599_("left_pants", box, PartPose.m_171419_(1.9F, 12, 0));
        return mesh;
    }

    private static MeshDefinition quadruped(String... extra) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        CubeListBuilder box = CubeListBuilder.m_171558_().m_171481_(-3, -3, -3, 6, 6, 6);
        root.m_171599_("head", box, PartPose.m_171419_(0, 12, -8));
        root.m_171599_("body", box, PartPose.m_171419_(0, 14, 0));
        root.m_171599_("right_hind_leg", box, PartPose.m_171419_(-2, 18, 6));
        root.m_171599_("left_hind_leg", box, PartPose.m_171419_(2, 18, 6));
        root.m_171599_("right_front_leg", box, PartPose.m_171419_(-2, 18, -4));
        root.m_171599_("left_front_leg", box, PartPose.m_171419_(2, 18, -4));
        for (String name : extra) {
            root.m_171599_(name, box, PartPose.m_171419_(0, 12, 8));
        }
        return mesh;
    }
}
