/*
 * Keeps one shared registry of player groups (villages and organizations) and pending join
 * requests, saved as NBT under DATA_NAME. get always returns the instance held by the level from
 * server.m_129783_(), and the first call merges in the copies kept on every other level. The
 * public methods change two insertion-ordered maps and call m_77762_ after each real change;
 * m_7176_ writes both maps plus the migration flag, and load reads them back and drops malformed
 * entries. Outside this class, members change only through addMember and removeMember, because
 * Group hands out copies of its set.
 */
package org.miriro.mod;

import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class AffiliationWorldData extends SavedData {
    private static final String DATA_NAME = "naruto_shinobi_nations_affiliations";
    /**
     * Owner recorded for groups made by createUnownedGroup; load never adds it to a member set.
     */
    private static final UUID SYSTEM_OWNER = new UUID(0L, 0L);

    private final Map<UUID, Group> groups = new LinkedHashMap<>();
    private final Map<UUID, JoinRequest> requests = new LinkedHashMap<>();
    /**
     * Saved with the data, so the merge of other levels' copies happens once per world, not once
     * per server start.
     */
    private boolean legacyMigrationComplete;

    public static AffiliationWorldData get(ServerLevel level) {
        // The storage level comes from the server, not from the argument, so callers on any level
        // get the same instance.
        ServerLevel storageLevel = level.m_7654_().m_129783_();
        AffiliationWorldData canonical = storageLevel.m_8895_().m_164861_(
                AffiliationWorldData::load, AffiliationWorldData::new, DATA_NAME);
        // Runs on every call but returns at once once the flag is set.
        canonical.migrateLegacyDimensionData(level.m_7654_());
        return canonical;
    }

    private void migrateLegacyDimensionData(MinecraftServer server) {
        if (legacyMigrationComplete) {
            return;
        }
        ServerLevel overworld = server.m_129783_();
        for (ServerLevel level : server.m_129785_()) {
            if (level == overworld) {
                continue;
            }
            // Fetched with the same factories, so a level with no saved copy gives an empty
            // instance that adds nothing.
            AffiliationWorldData legacy = level.m_8895_().m_164861_(AffiliationWorldData::load, AffiliationWorldData::new, DATA_NAME);
            for (Group old : legacy.groups.values()) {
                // If a group with this id already exists, it keeps its own name, kind and owner,
                // and only the member sets are joined.
                Group current = groups.get(old.id);
                if (current == null) {
                    // A new LinkedHashSet is built so the merged group does not share the other
                    // instance's member set.
                    groups.put(old.id, new Group(old.id, old.name, old.kind, old.owner, old.ownerName,
                            new LinkedHashSet<>(old.members)));
                } else {
                    current.members.addAll(old.members);
                }
            }
            for (JoinRequest request : legacy.requests.values()) {
                // When two levels hold a request with the same id, the first one seen stays.
                requests.putIfAbsent(request.id(), request);
            }
        }
        // The change is signalled after setting the flag so the flag itself gets saved.
        legacyMigrationComplete = true;
        m_77762_();
    }

    public Collection<Group> groups() {
        // Sorted by name ignoring case, with ties broken by the id string, for example "beta" and
        // "Alpha" come out as Alpha then beta; a new list is built on each call.
        return groups.values().stream()
                .sorted(Comparator.comparing(Group::name, String.CASE_INSENSITIVE_ORDER).thenComparing(group -> group.id().toString()))
                .toList();
    }

    public Group group(UUID id) {
        return id == null ? null : groups.get(id);
    }

    /**
     * Trims only the query, not the stored names, and returns the first match in insertion order;
     * a null kind or name gives null.
     */
    public Group group(GroupKind kind, String name) {
        if (kind == null || name == null) {
            return null;
        }
        return groups.values().stream()
                .filter(group -> group.kind == kind && group.name.equalsIgnoreCase(name.trim()))
                .findFirst()
                .orElse(null);
    }

    /**
     * The owner is always the first member of a new group.
     */
    public Group createGroup(UUID owner, String ownerName, String name, GroupKind kind) {
        UUID id = UUID.randomUUID();
        Group group = new Group(id, name, kind, owner, ownerName, new LinkedHashSet<>());
        group.members.add(owner);
        groups.put(id, group);
        m_77762_();
        return group;
    }

    /**
     * Starts with no members at all, unlike createGroup.
     */
    public Group createUnownedGroup(String name, GroupKind kind) {
        UUID id = UUID.randomUUID();
        Group group = new Group(id, name, kind, SYSTEM_OWNER, "Server", new LinkedHashSet<>());
        groups.put(id, group);
        m_77762_();
        return group;
    }

    /**
     * Checks across both kinds and does not trim, unlike group(kind, name); a null name matches
     * nothing.
     */
    public boolean nameExists(String name) {
        return groups.values().stream().anyMatch(group -> group.name.equalsIgnoreCase(name));
    }

    /**
     * A null or unknown id returns null without signalling a change.
     */
    public Group removeGroup(UUID id) {
        Group removed = id == null ? null : groups.remove(id);
        if (removed == null) {
            return null;
        }
        String targetKey = removed.id.toString();
        // Only CUSTOM_GROUP requests whose targetKey equals the removed group's id string are
        // dropped; STANDARD_VILLAGE requests stay.
        requests.values().removeIf(request -> request.targetKind == TargetKind.CUSTOM_GROUP
                && request.targetKey.equals(targetKey));
        m_77762_();
        return removed;
    }

    /**
     * Unknown group ids are ignored, and a change is signalled only when the set actually grew, so
     * adding an existing member does nothing.
     */
    public void addMember(UUID groupId, UUID member) {
        Group group = groups.get(groupId);
        if (group != null && group.members.add(member)) {
            m_77762_();
        }
    }

    public void removeMember(UUID groupId, UUID member) {
        Group group = groups.get(groupId);
        if (group != null && group.members.remove(member)) {
            m_77762_();
        }
    }

    /**
     * Deduplicates on applicant, owner, target kind and target key; applicantName is not compared,
     * and a match is returned unchanged without signalling a change.
     */
    public JoinRequest createRequest(UUID applicant, String applicantName, UUID owner, TargetKind targetKind, String targetKey) {
        JoinRequest duplicate = requests.values().stream()
                .filter(existing -> existing.applicant.equals(applicant)
                        && existing.owner.equals(owner)
                        && existing.targetKind == targetKind
                        && existing.targetKey.equals(targetKey))
                .findFirst()
                .orElse(null);
        if (duplicate != null) {
            return duplicate;
        }
        JoinRequest request = new JoinRequest(UUID.randomUUID(), applicant, applicantName, owner, targetKind, targetKey);
        requests.put(request.id, request);
        m_77762_();
        return request;
    }

    public JoinRequest request(UUID id) {
        return requests.get(id);
    }

    /**
     * Results keep the order in which the requests were created.
     */
    public List<JoinRequest> requestsForOwner(UUID owner) {
        return requests.values().stream().filter(request -> request.owner.equals(owner)).toList();
    }

    public void removeRequest(UUID id) {
        if (requests.remove(id) != null) {
            m_77762_();
        }
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128379_("LegacyMigrationComplete", legacyMigrationComplete);
        ListTag groupList = new ListTag();
        for (Group group : groups.values()) {
            CompoundTag entry = new CompoundTag();
            entry.m_128362_("Id", group.id);
            entry.m_128359_("Name", group.name);
            entry.m_128359_("Kind", group.kind.key);
            entry.m_128362_("Owner", group.owner);
            entry.m_128359_("OwnerName", group.ownerName);
            ListTag members = new ListTag();
            for (UUID member : group.members) {
                CompoundTag memberTag = new CompoundTag();
                memberTag.m_128362_("Uuid", member);
                members.add(memberTag);
            }
            entry.m_128365_("Members", members);
            groupList.add(entry);
        }
        tag.m_128365_("Groups", groupList);

        ListTag requestList = new ListTag();
        for (JoinRequest request : requests.values()) {
            CompoundTag entry = new CompoundTag();
            entry.m_128362_("Id", request.id);
            entry.m_128362_("Applicant", request.applicant);
            entry.m_128359_("ApplicantName", request.applicantName);
            entry.m_128362_("Owner", request.owner);
            entry.m_128359_("TargetKind", request.targetKind.key);
            entry.m_128359_("TargetKey", request.targetKey);
            requestList.add(entry);
        }
        tag.m_128365_("Requests", requestList);
        return tag;
    }

    private static AffiliationWorldData load(CompoundTag tag) {
        AffiliationWorldData data = new AffiliationWorldData();
        data.legacyMigrationComplete = tag.m_128471_("LegacyMigrationComplete");
        // Reads only list entries of compound type (10), matching what m_7176_ writes.
        for (Tag raw : tag.m_128437_("Groups", 10)) {
            CompoundTag entry = (CompoundTag) raw;
            // Groups without an Id or Owner, or with an unknown Kind key, are skipped instead of
            // failing the load.
            if (!entry.m_128403_("Id") || !entry.m_128403_("Owner")) {
                continue;
            }
            GroupKind kind = GroupKind.fromKey(entry.m_128461_("Kind"));
            if (kind == null) {
                continue;
            }
            Set<UUID> members = new LinkedHashSet<>();
            for (Tag memberRaw : entry.m_128437_("Members", 10)) {
                CompoundTag member = (CompoundTag) memberRaw;
                if (member.m_128403_("Uuid")) {
                    members.add(member.m_128342_("Uuid"));
                }
            }
            UUID owner = entry.m_128342_("Owner");
            // After loading, the owner is always in the member set unless it is SYSTEM_OWNER.
            if (!SYSTEM_OWNER.equals(owner)) {
                members.add(owner);
            }
            Group group = new Group(entry.m_128342_("Id"), entry.m_128461_("Name"), kind, owner,
                    entry.m_128461_("OwnerName"), members);
            data.groups.put(group.id, group);
        }
        for (Tag raw : tag.m_128437_("Requests", 10)) {
            CompoundTag entry = (CompoundTag) raw;
            // Requests missing any of the three UUIDs, or with an unknown TargetKind key, are
            // dropped.
            if (!entry.m_128403_("Id") || !entry.m_128403_("Applicant") || !entry.m_128403_("Owner")) {
                continue;
            }
            TargetKind targetKind = TargetKind.fromKey(entry.m_128461_("TargetKind"));
            if (targetKind == null) {
                continue;
            }
            JoinRequest request = new JoinRequest(entry.m_128342_("Id"), entry.m_128342_("Applicant"),
                    entry.m_128461_("ApplicantName"), entry.m_128342_("Owner"), targetKind,
                    entry.m_128461_("TargetKey"));
            data.requests.put(request.id, request);
        }
        data.m_77760_(false);
        return data;
    }

    public enum GroupKind {
        VILLAGE("village"),
        ORGANIZATION("organization");

        private final String key;

        GroupKind(String key) {
            this.key = key;
        }

        public String key() {
            return key;
        }

        /**
         * Exact, case-sensitive match on the key; an unknown or null key returns null, which load
         * uses to skip the entry.
         */
        public static GroupKind fromKey(String key) {
            for (GroupKind kind : values()) {
                if (kind.key.equals(key)) {
                    return kind;
                }
            }
            return null;
        }
    }

    public enum TargetKind {
        STANDARD_VILLAGE("standard_village"),
        CUSTOM_GROUP("custom_group");

        private final String key;

        TargetKind(String key) {
            this.key = key;
        }

        public static TargetKind fromKey(String key) {
            for (TargetKind kind : values()) {
                if (kind.key.equals(key)) {
                    return kind;
                }
            }
            return null;
        }
    }

    /**
     * For CUSTOM_GROUP targets, removeGroup compares targetKey with the group id in string form.
     */
    public record JoinRequest(UUID id, UUID applicant, String applicantName, UUID owner,
                              TargetKind targetKind, String targetKey) {
    }

    public static final class Group {
        private final UUID id;
        private final String name;
        private final GroupKind kind;
        private final UUID owner;
        private final String ownerName;
        /**
         * Mutable and owned by the enclosing class, which changes it directly.
         */
        private final Set<UUID> members;

        private Group(UUID id, String name, GroupKind kind, UUID owner, String ownerName, Set<UUID> members) {
            this.id = id;
            this.name = name;
            this.kind = kind;
            this.owner = owner;
            this.ownerName = ownerName;
            this.members = members;
        }

        public UUID id() {
            return id;
        }

        public String name() {
            return name;
        }

        public GroupKind kind() {
            return kind;
        }

        public UUID owner() {
            return owner;
        }

        public String ownerName() {
            return ownerName;
        }

        public int memberCount() {
            return members.size();
        }

        public Set<UUID> members() {
            // Returns an unmodifiable snapshot, so changes to it never reach the stored set.
            return Set.copyOf(members);
        }

        /**
         * A null player returns false.
         */
        public boolean isOwner(UUID player) {
            return owner.equals(player);
        }
    }
}
