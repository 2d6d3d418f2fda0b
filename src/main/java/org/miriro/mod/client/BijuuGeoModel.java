/*
 * Chooses the geometry, texture and animation files for each bijuu entity from its type key and
 * form state. Partial forms draw on per-type "forms" assets, with suffix "_f" for stages up to 2
 * and "_s" above. The Juubi is the exception: in partial form it keeps its full geometry but still
 * takes the partial texture. Animations always come from the type key alone, whatever the form.
 */
package org.miriro.mod.client;

import net.minecraft.resources.ResourceLocation;

import org.miriro.mod.BijuuEntity;
import org.miriro.mod.BijuuType;

import software.bernie.geckolib.model.GeoModel;

/**
 * GeckoLib model resolver for transitional and full Bijuu forms.
 */
public final class BijuuGeoModel extends GeoModel<BijuuEntity> {
    @Override
    public ResourceLocation getModelResource(BijuuEntity animatable) {
        if (animatable.usesPartialForm()) {
            // Partial-form Juubi reuses the full Juubi geometry, but the texture resolver below
            // still picks forms/juubi_f or forms/juubi_s.
            if (animatable.bijuuType() == BijuuType.JUUBI) {
                return ResourceLocation.fromNamespaceAndPath("naruto_shinobi_nations", "geo/bijuu/juubi.geo.json");
            }
            // Stages 2 and below map to "_f" and higher stages to "_s". For example, stage 3 of a
            // type keyed "x" loads forms/x_s.geo.json.
            String suffix = animatable.formStage() <= 2 ? "_f" : "_s";
            return ResourceLocation.fromNamespaceAndPath("naruto_shinobi_nations",
                    "geo/bijuu/forms/" + animatable.bijuuType().key() + suffix + ".geo.json");
        }
        return ResourceLocation.fromNamespaceAndPath("naruto_shinobi_nations",
                "geo/bijuu/" + animatable.bijuuType().key() + ".geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(BijuuEntity animatable) {
        if (animatable.usesPartialForm()) {
            String suffix = animatable.formStage() <= 2 ? "_f" : "_s";
            return ResourceLocation.fromNamespaceAndPath("naruto_shinobi_nations",
                    "textures/entity/bijuu/forms/" + animatable.bijuuType().key() + suffix + ".png");
        }
        return ResourceLocation.fromNamespaceAndPath("naruto_shinobi_nations",
                "textures/entity/bijuu/" + animatable.bijuuType().key() + ".png");
    }

    @Override
    public ResourceLocation getAnimationResource(BijuuEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("naruto_shinobi_nations",
                "animations/bijuu/" + animatable.bijuuType().key() + ".animation.json");
    }
}
