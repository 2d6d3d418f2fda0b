// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// Forge's own registered objects the mod uses: the step-height attribute.
package net.minecraftforge.common;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraftforge.registries.RegistryObject;

public class ForgeMod {
    public static final RegistryObject<Attribute> STEP_HEIGHT_ADDITION = RegistryObject.of("forge", "step_height_addition",
            () -> new Attribute("forge.stepHeight", 0.0D, -512.0D, 512.0D));
}
