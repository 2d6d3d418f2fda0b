/*
 * Registers nine sound events under the naruto_shinobi_nations namespace. A shared helper builds
 * each event's resource location from the same namespace literal and the given name, and the event
 * is created only when Forge fires registration.
 */
package org.miriro.mod;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModSounds {
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "naruto_shinobi_nations");

    public static final RegistryObject<SoundEvent> CHAKRA_ACTIVATION = register("chakra_activation");
    public static final RegistryObject<SoundEvent> EYE_ACTIVATION = register("eye_activation");
    public static final RegistryObject<SoundEvent> SEAL_DRAW = register("seal_draw");
    public static final RegistryObject<SoundEvent> CHAKRA_CHAIN = register("chakra_chain");
    public static final RegistryObject<SoundEvent> FLAME_CAST = register("flame_cast");
    public static final RegistryObject<SoundEvent> ILLUSION_BREAK = register("illusion_break");
    public static final RegistryObject<SoundEvent> SPACE_RIFT = register("space_rift");
    public static final RegistryObject<SoundEvent> IMPACT = register("impact");
    public static final RegistryObject<SoundEvent> BLACK_FOREST_BELL = register("black_forest_bell");

    private ModSounds() {
    }

    private static RegistryObject<SoundEvent> register(String name) {
        // The id is built once, outside the supplier, and captured by the lambda, so the event
        // gets the same namespace and name that SOUND_EVENTS.register receives. For example,
        // "impact" is both the registry name and the path of its id.
        ResourceLocation id = ResourceLocation.m_214293_("naruto_shinobi_nations", name);
        return SOUND_EVENTS.register(name, () -> SoundEvent.m_262824_(id));
    }
}
