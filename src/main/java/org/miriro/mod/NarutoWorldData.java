/*
 * Per-level saved data with three parts. For each unique variant it keeps the last known UUID,
 * block position and alive flag. It also keeps a natural-spawn count for each map zone and a
 * spawn-zone version number. Getters read the maps directly. Each mutator that changes state calls
 * m_77762_, while its no-op paths return before that call. m_7176_ writes the characters list, the
 * version and the zone counts, and load reads them back, dropping non-unique or UUID-less entries
 * and clamping negative counts.
 */
package org.miriro.mod;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class NarutoWorldData extends SavedData {

    /**
     * Used as the key both for loading and for creating, so data saved under a different name
     * would not be found.
     */
    private static final String DATA_NAME = "naruto_shinobi_nations_naruto_npcs";

    /**
     * One record per variant; a new spawn of the same variant replaces the old record.
     */
    private final Map<NarutoNpcVariant, TrackedCharacter> characters =
            new HashMap<>();
    private final Map<ShinobiMapZones.Zone, Integer> naturalPopulation =
            new HashMap<>();
    /**
     * Starts at 0 in new data and only rises through upgradeSpawnZones.
     */
    private int spawnZoneVersion;

    public static NarutoWorldData get(ServerLevel level) {
        return level.m_8895_()
                .m_164861_(NarutoWorldData::load, NarutoWorldData::new, DATA_NAME);
    }

    public boolean wasSpawned(NarutoNpcVariant variant) {
        return characters.containsKey(variant);
    }

    public boolean isAlive(NarutoNpcVariant variant) {
        TrackedCharacter character = characters.get(variant);
        return character != null && character.alive;
    }

    public BlockPos position(NarutoNpcVariant variant) {
        TrackedCharacter character = characters.get(variant);
        return character == null ? null : character.position;
    }

    public UUID uuid(NarutoNpcVariant variant) {
        TrackedCharacter character = characters.get(variant);
        return character == null ? null : character.uuid;
    }

    public void markSpawned(NarutoNpcVariant variant, UUID uuid, BlockPos position) {
        // Overwrites any earlier record for the variant, whatever its UUID or alive state.
        characters.put(variant, new TrackedCharacter(uuid, position.m_7949_(), true));
        m_77762_();
    }

    public void updatePosition(NarutoNpcVariant variant, UUID uuid, BlockPos position) {
        // Only the tracked, alive entity with the matching UUID can move the record, so a stray
        // duplicate or a dead record never changes the stored position.
        TrackedCharacter current = characters.get(variant);
        // Small moves are not worth marking the data dirty.
        if (current == null || !current.alive || !current.uuid.equals(uuid)
                || current.position.m_123333_(position) < 4) {
            return;
        }
        characters.put(variant, new TrackedCharacter(uuid, position.m_7949_(), true));
        m_77762_();
    }

    public void markDead(NarutoNpcVariant variant, UUID uuid, BlockPos position) {
        TrackedCharacter current = characters.get(variant);
        // Only a record for a different UUID blocks this; with no record at all, a dead record is
        // created.
        if (current != null && !current.uuid.equals(uuid)) {
            return;
        }
        characters.put(variant, new TrackedCharacter(uuid, position.m_7949_(), false));
        m_77762_();
    }

    /**
     * Clears only unique tracking and keeps zone counts, unlike resetNpcTracking, which clears
     * both.
     */
    public void resetUniqueCharacters() {
        if (characters.isEmpty()) {
            return;
        }
        characters.clear();
        m_77762_();
    }

    public void resetNpcTracking() {
        if (characters.isEmpty() && naturalPopulation.isEmpty()) return;
        characters.clear();
        naturalPopulation.clear();
        m_77762_();
    }

    /**
     * Returns true at most once per higher version; for example, with 2 stored,
     * upgradeSpawnZones(3) returns true and stores 3, and later calls with 3 or 1 return false.
     */
    public boolean upgradeSpawnZones(int version) {
        if (spawnZoneVersion >= version) return false;
        spawnZoneVersion = version;
        m_77762_();
        return true;
    }

    public int naturalPopulation(ShinobiMapZones.Zone zone) {
        return naturalPopulation.getOrDefault(zone, 0);
    }

    public void recordNaturalSpawn(ShinobiMapZones.Zone zone) {
        if (zone == null) return;
        naturalPopulation.put(zone, naturalPopulation(zone) + 1);
        m_77762_();
    }

    public void recordNaturalDeath(ShinobiMapZones.Zone zone) {
        if (zone == null) return;
        // Clamped at 0, so deaths reported after a reset cannot drive a count negative.
        naturalPopulation.put(zone, Math.max(0, naturalPopulation(zone) - 1));
        m_77762_();
    }

    /**
     * Only raises a count; for example, with 3 stored, loadedPopulation 5 stores 5 and
     * loadedPopulation 2 leaves 3.
     */
    public void ensurePopulationAtLeast(ShinobiMapZones.Zone zone, int loadedPopulation) {
        if (zone == null || loadedPopulation <= naturalPopulation(zone)) return;
        naturalPopulation.put(zone, loadedPopulation);
        m_77762_();
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (Map.Entry<NarutoNpcVariant, TrackedCharacter> entry : characters.entrySet()) {
            CompoundTag characterTag = new CompoundTag();
            characterTag.m_128359_("Variant", entry.getKey().key());
            characterTag.m_128362_("Uuid", entry.getValue().uuid);
            characterTag.m_128356_("Position", entry.getValue().position.m_121878_());
            characterTag.m_128379_("Alive", entry.getValue().alive);
            list.add(characterTag);
        }
        tag.m_128365_("Characters", list);
        tag.m_128405_("SpawnZoneVersion", spawnZoneVersion);
        CompoundTag populationTag = new CompoundTag();
        // Zones are keyed by constant name, so renaming a zone constant drops its saved count,
        // because load looks counts up by the current names.
        naturalPopulation.forEach((zone, count) -> populationTag.m_128405_(zone.name(), count));
        tag.m_128365_("NaturalPopulation", populationTag);
        return tag;
    }

    private static NarutoWorldData load(CompoundTag tag) {
        NarutoWorldData data = new NarutoWorldData();
        data.spawnZoneVersion = tag.m_128451_("SpawnZoneVersion");
        CompoundTag populationTag = tag.m_128469_("NaturalPopulation");
        // Looping over the known zones means unknown keys in the saved tag are ignored.
        for (ShinobiMapZones.Zone zone : ShinobiMapZones.Zone.values()) {
            if (populationTag.m_128441_(zone.name())) {
                data.naturalPopulation.put(
                        zone, Math.max(0, populationTag.m_128451_(zone.name())));
            }
        }
        // 10 is the compound tag type id.
        ListTag list = tag.m_128437_("Characters", 10);
        for (Tag element : list) {
            CompoundTag characterTag = (CompoundTag) element;
            NarutoNpcVariant variant = NarutoNpcVariant.fromKey(characterTag.m_128461_("Variant"));
            // Entries for non-unique variants or without a UUID are dropped rather than loaded.
            if (!variant.unique() || !characterTag.m_128403_("Uuid")) continue;
            data.characters.put(variant, new TrackedCharacter(
                    characterTag.m_128342_("Uuid"),
                    BlockPos.m_122022_(characterTag.m_128454_("Position")),
                    characterTag.m_128471_("Alive")));
        }
        return data;
    }

    private record TrackedCharacter(UUID uuid, BlockPos position, boolean alive) {}
}
