// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// Here: values registered by id, with the id looked up from the value.
package net.minecraft.core;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public interface Registry<T> {
    ResourceLocation m_7981_(T value);

    /** A simple id <-> value table; the host registers into it. */
    class Simple<T> implements Registry<T> {
        private final Map<ResourceLocation, T> byId = new HashMap<>();
        private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();

        public T register(ResourceLocation id, T value) {
            byId.put(id, value);
            byValue.put(value, id);
            return value;
        }

        public T get(ResourceLocation id) {
            return byId.get(id);
        }

        @Override
        public ResourceLocation m_7981_(T value) {
            return byValue.get(value);
        }
    }
}
