/*
 * Keeps one world-wide record per lineage UUID: its bijuu type, the kind of holder, the holder's
 * UUID, and a last known dimension and block position. The record is saved with the world. get
 * always loads or creates the instance on the overworld, so every dimension reads and writes the
 * same map. Mutators replace whole immutable Entry records and flag the data for saving only when
 * something changed. m_7176_ and load mirror each other's tag layout. mayCreate allows one lineage
 * per type unless the unlimited switch is on, and resolve turns an entry into a current location.
 */
package org.miriro.mod;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

public final class BijuuWorldData extends SavedData {
    private static final String DATA_NAME = "naruto_shinobi_nations_bijuu_world";
    /**
     * Keyed by lineage, so binding a lineage again overwrites its entry instead of adding a second
     * one.
     */
    private final Map<UUID, Entry> entries = new HashMap<>();
    /**
     * When true, mayCreate lets any number of lineages hold the same type.
     */
    private boolean unlimited;

    public static BijuuWorldData get(ServerLevel level) {
        // Stored on the overworld so all dimensions share one instance
        ServerLevel overworld = level.m_7654_().m_129783_();
        return overworld.m_8895_()
                .m_164861_(BijuuWorldData::load, BijuuWorldData::new, DATA_NAME);
    }

    public boolean unlimited() {
        return unlimited;
    }

    public void setUnlimited(boolean value) {
        // Returning early on an unchanged value avoids flagging the data for saving when nothing
        // changed.
        if (unlimited == value) {
            return;
        }
        unlimited = value;
        m_77762_();
    }

    /**
     * A null type is refused and unlimited mode allows everything. Otherwise it fails if a
     * different lineage already holds the type: with A bound to L1, (A, L1) is true and (A, L2) is
     * false.
     */
    public boolean mayCreate(BijuuType type, UUID lineage) {
        if (type == null) {
            return false;
        }
        if (unlimited) {
            return true;
        }
        return entries.values().stream()
                .noneMatch(entry -> entry.type == type && !entry.lineage.equals(lineage));
    }

    public Collection<Entry> entries() {
        // Returns an unmodifiable snapshot, so callers can iterate while entries are added or
        // removed.
        return List.copyOf(entries.values());
    }

    public Optional<Entry> entry(UUID lineage) {
        return Optional.ofNullable(entries.get(lineage));
    }

    /**
     * Several entries share a type only in unlimited mode, and then which one comes back follows
     * HashMap iteration order.
     */
    public Optional<Entry> first(BijuuType type) {
        return entries.values().stream().filter(entry -> entry.type == type).findFirst();
    }

    public void bind(UUID lineage, BijuuType type, HolderKind kind, UUID holder, ServerLevel level, BlockPos pos) {
        // Calls missing a lineage, type, level or position are ignored. Kind and holder are stored
        // as given, and any earlier entry for the lineage is replaced.
        if (lineage == null || type == null || level == null || pos == null) {
            return;
        }
        // The dimension is stored as its id string and the position as an immutable copy, so later
        // changes to a mutable BlockPos don't leak into the record.
        entries.put(lineage, new Entry(lineage, type, kind, holder, level.m_46472_().m_135782_().toString(), pos.m_7949_()));
        m_77762_();
    }

    public void update(UUID lineage, ServerLevel level, BlockPos pos) {
        Entry old = entries.get(lineage);
        if (old == null || level == null || pos == null) {
            return;
        }
        // Ignore small moves within the same dimension
        if (old.position.m_123333_(pos) < 2 && old.dimension.equals(level.m_46472_().m_135782_().toString())) {
            return;
        }
        // Only the location fields change; lineage, type, kind and holder are carried over from
        // the old entry.
        entries.put(lineage, new Entry(old.lineage, old.type, old.kind, old.holder,
                level.m_46472_().m_135782_().toString(), pos.m_7949_()));
        m_77762_();
    }

    public void remove(UUID lineage) {
        if (entries.remove(lineage) != null) {
            m_77762_();
        }
    }

    /**
     * Returns null for an unknown lineage. A PLAYER holder is looked up among online players, and
     * any other kind with a holder is searched for in every loaded level and must be alive. If no
     * live holder is found, the stored dimension and position are returned instead.
     */
    public Resolved resolve(MinecraftServer server, UUID lineage) {
        Entry entry = entries.get(lineage);
        if (entry == null) {
            return null;
        }
        if (entry.holder != null) {
            if (entry.kind == HolderKind.PLAYER) {
                Entity player = server.m_6846_().m_11259_(entry.holder);
                if (player != null) {
                    return new Resolved(entry, player.m_9236_().m_46472_(), player.m_20183_());
                }
            } else {
                for (ServerLevel level : server.m_129785_()) {
                    Entity entity = level.m_8791_(entry.holder);
                    if (entity != null && entity.m_6084_()) {
                        return new Resolved(entry, level.m_46472_(), entity.m_20183_());
                    }
                }
            }
        }
        // Fall back to the last stored position
        ResourceLocation id = ResourceLocation.m_135820_(entry.dimension);
        // A dimension string that fails to parse falls back to the overworld key.
        ResourceKey<Level> dimension = id == null
                ? Level.f_46428_
                : ResourceKey.m_135785_(Registries.f_256858_, id);
        return new Resolved(entry, dimension, entry.position);
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128379_("Unlimited", unlimited);
        ListTag list = new ListTag();
        for (Entry entry : entries.values()) {
            CompoundTag item = new CompoundTag();
            item.m_128362_("Lineage", entry.lineage);
            item.m_128359_("Type", entry.type.key());
            item.m_128359_("Kind", entry.kind.name());
            if (entry.holder != null) {
                item.m_128362_("Holder", entry.holder);
            }
            item.m_128359_("Dimension", entry.dimension);
            item.m_128356_("Position", entry.position.m_121878_());
            list.add(item);
        }
        tag.m_128365_("Entries", list);
        return tag;
    }

    private static BijuuWorldData load(CompoundTag tag) {
        BijuuWorldData data = new BijuuWorldData();
        data.unlimited = tag.m_128471_("Unlimited");
        // The 10 asks for a list of compound tags, which is what makes the cast below hold.
        for (Tag raw : tag.m_128437_("Entries", 10)) {
            CompoundTag item = (CompoundTag) raw;
            BijuuType type = BijuuType.byKey(item.m_128461_("Type"));
            // Entries whose type key no longer resolves, or that lack a lineage, are dropped
            // instead of failing the whole load.
            if (type == null || !item.m_128403_("Lineage")) {
                continue;
            }
            HolderKind kind;
            try {
                kind = HolderKind.valueOf(item.m_128461_("Kind"));
            } catch (IllegalArgumentException ignored) {
                // An unrecognised kind name becomes RESERVED instead of discarding the entry.
                kind = HolderKind.RESERVED;
            }
            UUID holder = item.m_128403_("Holder") ? item.m_128342_("Holder") : null;
            UUID lineage = item.m_128342_("Lineage");
            data.entries.put(lineage, new Entry(lineage, type, kind, holder,
                    item.m_128461_("Dimension"), BlockPos.m_122022_(item.m_128454_("Position"))));
        }
        return data;
    }

    public enum HolderKind {
        RESERVED, WILD, PLAYER, ENTITY, TOKEN
    }

    /**
     * Immutable record; bind and update build a new one for every change.
     */
    public record Entry(UUID lineage, BijuuType type, HolderKind kind, UUID holder, String dimension, BlockPos position) {
    }

    public record Resolved(Entry entry, ResourceKey<Level> dimension, BlockPos position) {
    }
}
