/*
 * Server-wide SavedData register of counted NPCs keyed by UUID, plus a set of retired UUIDs and a
 * reset counter. Callers count members by variant or village, find the first holder of a variant,
 * and retire the oldest generic member of a village. Retiring moves the UUID from members to
 * retired until consumeRetired drops it or a reset clears both. Each method that changes state
 * calls m_77762_ after the change, and the save and load methods mirror each other through the
 * Members and Retired lists.
 */
package org.miriro.mod;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Server-wide register of counted Naruto NPCs (village members, unique characters, rogue ninja) across all
 * dimensions, the NPCs retired to make room for unique characters, and the administrative reset generation.
 * Stored with the overworld's data storage.
 */
public final class NarutoNpcPopulationData extends SavedData {
    private static final String DATA_NAME = "naruto_shinobi_nations_npc_population";

    /** A counted NPC: its variant and village (null for NPCs without a village). */
    public record Member(NarutoNpcVariant variant, ShinobiVillage village) {
    }

    /**
     * LinkedHashMap keeps registration order, which lets retireOneGeneric and uniqueOwner pick the
     * oldest match. Registering an existing UUID again replaces its Member but keeps its original
     * position.
     */
    private final Map<UUID, Member> members = new LinkedHashMap<>();
    /**
     * Holds UUIDs taken out of members by retireOneGeneric, until consumeRetired removes them or a
     * reset clears the set.
     */
    private final Set<UUID> retired = new HashSet<>();
    /**
     * Goes up by one on each beginAdministrativeReset. load clamps a negative stored value to 0.
     */
    private long resetGeneration;

    /**
     * Always resolved through the same storage (the overworld's, per the class comment), so all
     * dimensions share one instance under DATA_NAME.
     */
    public static NarutoNpcPopulationData get(MinecraftServer server) {
        return server.m_129783_().m_8895_()
                .m_164861_(NarutoNpcPopulationData::load, NarutoNpcPopulationData::new, DATA_NAME);
    }

    public long resetGeneration() {
        return resetGeneration;
    }

    public boolean isRetired(UUID id) {
        return retired.contains(id);
    }

    public void consumeRetired(UUID id) {
        if (retired.remove(id)) {
            m_77762_();
        }
    }

    public Member member(UUID id) {
        return members.get(id);
    }

    /**
     * Both counts are linear scans over every member. Passing a null village counts the NPCs
     * registered without one.
     */
    public int population(NarutoNpcVariant variant) {
        return (int) members.values().stream().filter(member -> member.variant() == variant).count();
    }

    public int population(ShinobiVillage village) {
        return (int) members.values().stream().filter(member -> member.village() == village).count();
    }

    public boolean containsVariant(NarutoNpcVariant variant) {
        return members.values().stream().anyMatch(member -> member.variant() == variant);
    }

    /**
     * Returns the earliest-registered UUID with this variant, or null if none. Later holders of
     * the same variant are never returned.
     */
    public UUID uniqueOwner(NarutoNpcVariant variant) {
        return members.entrySet().stream()
                .filter(entry -> entry.getValue().variant() == variant)
                .map(Map.Entry::getKey)
                .findFirst()
                .orElse(null);
    }

    /** Removes the oldest non-unique member of the village from the register and marks it retired. */
    public UUID retireOneGeneric(ShinobiVillage village) {
        // With Leaf members A (generic), B (unique) and C (generic) registered in that order, A is
        // retired. A village with only unique members yields null and nothing changes.
        UUID chosen = members.entrySet().stream()
                .filter(entry -> entry.getValue().village() == village && !entry.getValue().variant().unique())
                .map(Map.Entry::getKey)
                .findFirst()
                .orElse(null);
        if (chosen != null) {
            members.remove(chosen);
            retired.add(chosen);
            m_77762_();
        }
        return chosen;
    }

    public void register(UUID id, NarutoNpcVariant variant, ShinobiVillage village) {
        members.put(id, new Member(variant, village));
        m_77762_();
    }

    public void unregister(UUID id) {
        if (members.remove(id) != null) {
            m_77762_();
        }
    }

    /** Starts a new generation: NPCs saved before it are refused on load, and the register starts empty. */
    public void beginAdministrativeReset() {
        // The counter rises before the register is emptied, and both reach storage through the
        // single m_77762_ call below.
        resetGeneration++;
        members.clear();
        retired.clear();
        m_77762_();
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128356_("ResetGeneration", resetGeneration);
        ListTag memberList = new ListTag();
        members.forEach((id, member) -> {
            CompoundTag entry = new CompoundTag();
            entry.m_128362_("Id", id);
            entry.m_128359_("Variant", member.variant().key());
            // Village is always written, as an empty string when the member has none. load passes
            // whatever string it finds to ShinobiVillage.fromKey.
            entry.m_128359_("Village", member.village() == null ? "" : member.village().key());
            memberList.add(entry);
        });
        tag.m_128365_("Members", memberList);
        ListTag retiredList = new ListTag();
        retired.forEach(id -> {
            CompoundTag entry = new CompoundTag();
            entry.m_128362_("Id", id);
            retiredList.add(entry);
        });
        tag.m_128365_("Retired", retiredList);
        return tag;
    }

    private static NarutoNpcPopulationData load(CompoundTag tag) {
        NarutoNpcPopulationData data = new NarutoNpcPopulationData();
        data.resetGeneration = Math.max(0L, tag.m_128454_("ResetGeneration"));
        // Entries without an Id are skipped. Variant and village strings go to fromKey without any
        // check here.
        for (Tag raw : tag.m_128437_("Members", 10)) {
            CompoundTag entry = (CompoundTag) raw;
            if (entry.m_128403_("Id")) {
                data.members.put(entry.m_128342_("Id"), new Member(
                        NarutoNpcVariant.fromKey(entry.m_128461_("Variant")),
                        ShinobiVillage.fromKey(entry.m_128461_("Village"))));
            }
        }
        // Retired entries are read the same way, keeping only those that carry an Id.
        for (Tag raw : tag.m_128437_("Retired", 10)) {
            CompoundTag entry = (CompoundTag) raw;
            if (entry.m_128403_("Id")) {
                data.retired.add(entry.m_128342_("Id"));
            }
        }
        return data;
    }
}
