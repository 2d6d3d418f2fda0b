// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// A registered entry: its id and the object, made once (at registration, or earlier if asked for first).
package net.minecraftforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation id;
    private Supplier<? extends T> factory;
    private T value;

    RegistryObject(ResourceLocation id, Supplier<? extends T> factory) {
        this.id = id;
        this.factory = factory;
    }

    /** Host side: an entry made outside any DeferredRegister (the host's own objects). */
    public static <T> RegistryObject<T> of(String namespace, String path, Supplier<? extends T> factory) {
        return new RegistryObject<>(new ResourceLocation(namespace, path), factory);
    }

    @Override
    public synchronized T get() {
        if (value == null) {
            T made = factory.get();
            if (made == null) {
                throw new IllegalStateException("Registry entry " + id + " made null");
            }
            value = made;
            factory = null;
        }
        return value;
    }

    public ResourceLocation getId() {
        return id;
    }

    @Override
    public String toString() {
        return "RegistryObject[" + id + "]";
    }
}
