/*
 * Persistent store for five spawn switches and a counter that counts Shinobi World resets. `get`
 * always resolves to the overworld's data storage, whatever level is passed, so every dimension
 * shares one instance. Each toggle flips its flag, marks the data changed so that it is written on
 * the next save, and returns the new value. `load` applies defaults and version rules to older or
 * partial tags.
 */
package org.miriro.mod;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persisted administrative spawn switches for the overworld and the Shinobi World,
 * plus the Shinobi World reset epoch. Stored with the overworld's data storage.
 */
public final class ShinobiWorldSettingsData extends SavedData {
    /**
     * Storage key under which this data is saved and looked up.
     */
    private static final String DATA_NAME = "naruto_shinobi_nations_world_settings";
    private boolean naturalNormalMobSpawns;
    /**
     * Written into every save. `load` keeps the two overworld Shinobi flags only from tags stamped
     * with version 2 or higher. Older saves therefore fall back to false for both.
     */
    private static final int SPAWN_SETTINGS_VERSION = 2;
    /**
     * The overworld Shinobi flags default to off, while the Shinobi World flags below default to
     * on.
     */
    private boolean overworldShinobiSpawns;
    private boolean overworldHostileShinobiSpawns;
    private boolean shinobiWorldShinobiSpawns = true;
    private boolean shinobiWorldHostileShinobiSpawns = true;
    /**
     * Starts at 0 and only ever grows through `beginShinobiWorldReset`.
     */
    private long shinobiWorldResetEpoch;

    /**
     * Loads the data by DATA_NAME through `load`, or creates a default instance when nothing is
     * stored yet.
     */
    public static ShinobiWorldSettingsData get(ServerLevel level) {
        return level.m_7654_().m_129783_().m_8895_()
                .m_164861_(ShinobiWorldSettingsData::load, ShinobiWorldSettingsData::new, DATA_NAME);
    }

    public boolean naturalNormalMobSpawns() { return naturalNormalMobSpawns; }
    public boolean toggleNaturalNormalMobSpawns() {
        naturalNormalMobSpawns = !naturalNormalMobSpawns;
        m_77762_();
        return naturalNormalMobSpawns;
    }

    public boolean overworldShinobiSpawns() { return overworldShinobiSpawns; }
    public boolean overworldHostileShinobiSpawns() { return overworldHostileShinobiSpawns; }
    public boolean toggleOverworldShinobiSpawns() {
        overworldShinobiSpawns = !overworldShinobiSpawns;
        m_77762_();
        return overworldShinobiSpawns;
    }
    public boolean toggleOverworldHostileShinobiSpawns() {
        overworldHostileShinobiSpawns = !overworldHostileShinobiSpawns;
        m_77762_();
        return overworldHostileShinobiSpawns;
    }
    public boolean shinobiWorldShinobiSpawns() { return shinobiWorldShinobiSpawns; }
    public boolean shinobiWorldHostileShinobiSpawns() { return shinobiWorldHostileShinobiSpawns; }
    public boolean toggleShinobiWorldShinobiSpawns() {
        shinobiWorldShinobiSpawns = !shinobiWorldShinobiSpawns;
        m_77762_();
        return shinobiWorldShinobiSpawns;
    }
    public boolean toggleShinobiWorldHostileShinobiSpawns() {
        shinobiWorldHostileShinobiSpawns = !shinobiWorldHostileShinobiSpawns;
        m_77762_();
        return shinobiWorldHostileShinobiSpawns;
    }

    public long shinobiWorldResetEpoch() { return shinobiWorldResetEpoch; }
    /**
     * Returns the incremented value: the first reset on a fresh save yields 1, the next yields 2.
     */
    public long beginShinobiWorldReset() {
        shinobiWorldResetEpoch++;
        m_77762_();
        return shinobiWorldResetEpoch;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128379_("NaturalNormalMobSpawns", naturalNormalMobSpawns);
        tag.m_128379_("OverworldShinobiSpawns", overworldShinobiSpawns);
        tag.m_128379_("OverworldHostileShinobiSpawns", overworldHostileShinobiSpawns);
        tag.m_128379_("ShinobiWorldShinobiSpawns", shinobiWorldShinobiSpawns);
        tag.m_128379_("ShinobiWorldHostileShinobiSpawns", shinobiWorldHostileShinobiSpawns);
        tag.m_128405_("SpawnSettingsVersion", SPAWN_SETTINGS_VERSION);
        tag.m_128356_("ShinobiWorldResetEpoch", shinobiWorldResetEpoch);
        return tag;
    }

    private static ShinobiWorldSettingsData load(CompoundTag tag) {
        ShinobiWorldSettingsData data = new ShinobiWorldSettingsData();
        // A missing key reads as false, which matches this field's default.
        data.naturalNormalMobSpawns = tag.m_128471_("NaturalNormalMobSpawns");
        // Example: a tag with SpawnSettingsVersion 1 and OverworldShinobiSpawns true loads the
        // flag as false, because 1 < 2.
        if (tag.m_128451_("SpawnSettingsVersion") >= SPAWN_SETTINGS_VERSION && tag.m_128441_("OverworldShinobiSpawns")) {
            data.overworldShinobiSpawns = tag.m_128471_("OverworldShinobiSpawns");
        }
        if (tag.m_128451_("SpawnSettingsVersion") >= SPAWN_SETTINGS_VERSION && tag.m_128441_("OverworldHostileShinobiSpawns")) {
            data.overworldHostileShinobiSpawns = tag.m_128471_("OverworldHostileShinobiSpawns");
        }
        // These flags are only overwritten when their key is present. Absent keys keep the default
        // of true.
        if (tag.m_128441_("ShinobiWorldShinobiSpawns")) data.shinobiWorldShinobiSpawns = tag.m_128471_("ShinobiWorldShinobiSpawns");
        if (tag.m_128441_("ShinobiWorldHostileShinobiSpawns")) data.shinobiWorldHostileShinobiSpawns = tag.m_128471_("ShinobiWorldHostileShinobiSpawns");
        // A negative stored epoch is clamped to 0.
        data.shinobiWorldResetEpoch = Math.max(0L, tag.m_128454_("ShinobiWorldResetEpoch"));
        return data;
    }
}
