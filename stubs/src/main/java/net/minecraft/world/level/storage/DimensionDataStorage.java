// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// Here: one level's saved data by name: get-or-create, kept in memory; saveAll() keeps the NBT of dirty
// data so a later m_164861_ after forget() loads it back through the load function.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> live = new LinkedHashMap<>();
    private final Map<String, CompoundTag> saved = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        SavedData data = live.get(name);
        if (data == null) {
            CompoundTag tag = saved.get(name);
            data = tag != null ? load.apply(tag.m_6426_()) : create.get();
            live.put(name, data);
        }
        return (T) data;
    }

    public void saveAll() {
        for (Map.Entry<String, SavedData> entry : live.entrySet()) {
            if (entry.getValue().m_77764_()) {
                saved.put(entry.getKey(), entry.getValue().m_7176_(new CompoundTag()));
                entry.getValue().m_77760_(false);
            }
        }
    }

    public void forget() {
        live.clear();
    }
}
