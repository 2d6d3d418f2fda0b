/*
 * Keeps per-affiliation shared storage: each village, custom group or organization gets four tiers
 * of 800 item slots, an unlocked-tier level, and per-player access grants. context resolves which
 * affiliation a player belongs to and yields a Context whose key picks the Entry in the entries
 * map. isManager and accessTier decide who may open which tier, and grant, revoke and
 * setAccessTier let managers edit grants. unlockNextTier spends Ryo to unlock tiers one at a time.
 * Items are reached through StorageContainer views or the all-or-nothing deposit. m_7176_ and load
 * write and read the same tag layout.
 */
package org.miriro.mod;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;

public final class VillageStorageData extends SavedData {
    /**
     * With 40 columns and 20 rows, SLOT_COUNT is 800 slots in each tier.
     */
    public static final int COLUMNS      = 40;
    public static final int ROWS         = 20;
    public static final int SLOT_COUNT   = COLUMNS * ROWS;
    /**
     * Tiers are numbered 1 to TIER_COUNT in the public methods and indexed 0 to 3 inside
     * Entry.tiers.
     */
    public static final int TIER_COUNT   = 4;

    private static final String DATA_NAME = "naruto_shinobi_nations_village_storage";
    /**
     * Keyed by Context.key. LinkedHashMap keeps insertion order, so m_7176_ writes storages in the
     * order they were first created or loaded.
     */
    private final Map<String, Entry> entries = new LinkedHashMap<>();

    /**
     * Each call goes through level.m_7654_().m_129783_(), passing load and the no-argument
     * constructor as factories under DATA_NAME, so every level a caller passes reaches the store
     * held there.
     */
    public static VillageStorageData get(ServerLevel level) {
        ServerLevel overworld = level.m_7654_().m_129783_();
        return overworld.m_8895_().m_164861_(VillageStorageData::load, VillageStorageData::new, DATA_NAME);
    }

    public enum Kind { STANDARD_VILLAGE, CUSTOM_GROUP, ORGANIZATION }
    /**
     * key is "village:", "group:" or "organization:" plus an identifier. detail holds the village
     * key, the group kind key, or the organization name, depending on kind.
     */
    public record Context(String key, String name, Kind kind, UUID groupId, String detail) {
        /**
         * A custom group whose kind key matches the ORGANIZATION group kind counts as an
         * organization too, which caps it at two tiers in maximumTier.
         */
        public boolean organization() {
            return kind == Kind.ORGANIZATION
                    || kind == Kind.CUSTOM_GROUP && AffiliationWorldData.GroupKind.ORGANIZATION.key().equals(detail);
        }
    }

    /**
     * Checks a standard village first, then a custom group that still lists the player as a
     * member, then an organization, and returns null when none apply. The organization key is
     * lowercased with Locale.ROOT, so "Akatsuki" and "akatsuki" share the key
     * "organization:akatsuki".
     */
    public static Context context(ServerPlayer player) {
        ShinobiVillage village = PlayerNinjaProgressData.village(player);
        if (village != null) {
            return new Context("village:" + village.key(), village.displayComponent().getString(),
                    Kind.STANDARD_VILLAGE, null, village.key());
        }
        UUID groupId = PlayerNinjaProgressData.customGroup(player);
        if (groupId != null) {
            AffiliationWorldData.Group group = AffiliationWorldData.get(player.m_284548_()).group(groupId);
            if (group != null && group.members().contains(player.m_20148_())) {
                return new Context("group:" + group.id(), group.name(), Kind.CUSTOM_GROUP,
                        group.id(), group.kind().key());
            }
        }
        String organization = PlayerNinjaProgressData.organization(player);
        if (organization != null && !organization.isBlank()) {
            return new Context("organization:" + organization.toLowerCase(Locale.ROOT),
                    organization, Kind.ORGANIZATION, null, organization);
        }
        return null;
    }

    /**
     * A player must first still belong to the context. After that, villages need the active Kage,
     * custom groups need the group owner, and organizations need NinjaRank.KAGE.
     */
    public static boolean isManager(ServerPlayer player, Context context) {
        if (context == null || !isMember(player, context)) {
            return false;
        }
        return switch (context.kind) {
            case STANDARD_VILLAGE -> VillageGovernanceData.get(player.m_284548_()).isActiveKage(player);
            case CUSTOM_GROUP -> {
                AffiliationWorldData.Group group = AffiliationWorldData.get(player.m_284548_()).group(context.groupId);
                yield group != null && group.isOwner(player.m_20148_());
            }
            case ORGANIZATION -> PlayerNinjaProgressData.rank(player) == NinjaRank.KAGE;
        };
    }

    /**
     * Compares keys with the player's current context, so a Context kept from an earlier
     * affiliation stops matching once the player has moved elsewhere.
     */
    public static boolean isMember(ServerPlayer player, Context context) {
        Context current = context(player);
        return current != null && current.key.equals(context.key);
    }

    /**
     * Managers always pass. Other players need a grant above zero, and tier 1 must be unlocked.
     */
    public boolean canAccess(ServerPlayer player, Context context) {
        return isManager(player, context)
                || accessTier(player, context) > 0 && unlockedTier(context) > 0;
    }

    /**
     * Managers pass the grant check because accessTier returns the maximum for them. For an
     * organization, tier 3 fails because maximumTier is 2.
     */
    public boolean canAccess(ServerPlayer player, Context context, int tier) {
        return tier >= 1 && tier <= maximumTier(context)
                && accessTier(player, context) >= tier && isTierUnlocked(context, tier);
    }

    /**
     * Members without a grant get 0. A stored grant is capped at the context's maximum, so a grant
     * of 4 reads as 2 in an organization.
     */
    public int accessTier(ServerPlayer player, Context context) {
        if (!isMember(player, context)) {
            return 0;
        }
        if (isManager(player, context)) {
            return maximumTier(context);
        }
        return Math.min(maximumTier(context), entry(context).accessTiers
                .getOrDefault(player.m_20148_(), 0));
    }

    /**
     * Tier 0 clamps to 1 and tier 9 clamps to 4. The container works directly on the entry's list
     * and copies nothing, and calling this creates the entry if it is absent.
     */
    public Container container(Context context, int tier) {
        return new StorageContainer(this, entry(context), clampTier(tier) - 1);
    }

    public int maximumTier(Context context) {
        return context != null && context.organization() ? 2 : TIER_COUNT;
    }
    /**
     * Reading this can create the entry and assign its default unlocked tier through entry().
     */
    public int unlockedTier(Context context) {
        return context == null ? 0 : Math.min(maximumTier(context), entry(context).unlockedTier);
    }

    public int highestUnlockedTier(Context context) {
        return unlockedTier(context);
    }

    public boolean isTierUnlocked(Context context, int tier) {
        return context != null && tier >= 1 && tier <= unlockedTier(context);
    }

    public enum UnlockResult {
        SUCCESS, NOT_MANAGER, TIER_NOT_ALLOWED, ALREADY_UNLOCKED,
        PREVIOUS_TIER_REQUIRED, NOT_ENOUGH_RYO
    }

    /**
     * Each tier costs double the one before it. Out-of-range tiers cost Integer.MAX_VALUE, which
     * countRyo cannot reach, so they cannot be bought.
     */
    public static int unlockCost(int tier) {
        return switch (tier) {
            case 1 -> 256;
            case 2 -> 512;
            case 3 -> 1024;
            case 4 -> 2048;
            default -> Integer.MAX_VALUE;
        };
    }

    /**
     * Sums the counts of every Ryo stack across all slots of m_150109_().
     */
    private static int countRyo(ServerPlayer player) {
        int total = 0;
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (stack.m_150930_(ModItems.RYO.get())) {
                total += stack.m_41613_();
            }
        }
        return total;
    }

    /**
     * Callers check countRyo first. Stacks are drained in slot order: with 100 Ryo in slot 0 and
     * 300 in slot 5, a cost of 256 takes 100 and then 156.
     */
    private static void consumeRyo(ServerPlayer player, int amount) {
        int remaining = amount;
        for (int i = 0; i < player.m_150109_().m_6643_() && remaining > 0; i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (stack.m_150930_(ModItems.RYO.get())) {
                int taken = Math.min(remaining, stack.m_41613_());
                stack.m_41774_(taken);
                remaining -= taken;
            }
        }
        player.m_150109_().m_6596_();
    }

    public record AccessEntry(UUID uuid, String name, boolean manager, int tier) {}
    /**
     * The manager, if any, comes first with the maximum tier. The other grantees follow, sorted
     * case-insensitively by stored name, with a profile lookup used when no name is stored.
     */
    public List<AccessEntry> accessEntries(ServerPlayer viewer, Context context) {
        Entry entry = entry(context);
        List<AccessEntry> result = new ArrayList<>();
        UUID manager = managerUuid(viewer, context);
        if (manager != null) {
            result.add(new AccessEntry(manager, profileName(viewer.m_20194_(), manager), true, maximumTier(context)));
        }
        entry.accessTiers.keySet().stream()
                .filter(uuid -> !uuid.equals(manager))
                .sorted(Comparator.comparing(uuid -> entry.names.getOrDefault(uuid, profileName(viewer.m_20194_(), uuid)),
                        String.CASE_INSENSITIVE_ORDER))
                .forEach(uuid -> result.add(new AccessEntry(uuid, entry.names.getOrDefault(uuid,
                        profileName(viewer.m_20194_(), uuid)), false,
                        Math.min(maximumTier(context), entry.accessTiers.getOrDefault(uuid, 1)))));
        return result;
    }

    public enum AddResult { SUCCESS, NOT_MANAGER, PLAYER_OFFLINE, NOT_MEMBER, ALREADY_ALLOWED }
    /**
     * The trimmed name is looked up among online players first, then in the server profile cache
     * by name. PLAYER_OFFLINE means neither lookup found it. New grants start at tier 1 and store
     * the profile name for listings.
     */
    public AddResult grant(ServerPlayer manager, Context context, String requestedName) {
        if (!isManager(manager, context)) {
            return AddResult.NOT_MANAGER;
        }
        String name = requestedName == null ? "" : requestedName.trim();
        MinecraftServer server = manager.m_20194_();
        ServerPlayer target = server.m_6846_().m_11255_(name);
        GameProfile profile = target == null ? server.m_129927_().m_10996_(name).orElse(null)
                : target.m_36316_();
        if (profile == null) {
            return AddResult.PLAYER_OFFLINE;
        }
        if (!isMember(server, context, profile.getId())) {
            return AddResult.NOT_MEMBER;
        }
        if (profile.getId().equals(managerUuid(manager, context))) {
            return AddResult.ALREADY_ALLOWED;
        }
        Entry entry = entry(context);
        if (entry.accessTiers.containsKey(profile.getId())) {
            return AddResult.ALREADY_ALLOWED;
        }
        entry.accessTiers.put(profile.getId(), 1);
        entry.names.put(profile.getId(), profile.getName());
        m_77762_();
        return AddResult.SUCCESS;
    }

    /**
     * Checks membership by UUID so offline players can be granted access. Organization membership
     * can only be confirmed for online players, so offline organization members get NOT_MEMBER in
     * grant.
     */
    private static boolean isMember(MinecraftServer server, Context context, UUID playerId) {
        if (server == null || context == null || playerId == null) {
            return false;
        }
        return switch (context.kind) {
            case STANDARD_VILLAGE -> {
                ShinobiVillage expected = ShinobiVillage.fromKey(context.detail);
                yield expected != null && VillageGovernanceData.get(server.m_129783_())
                        .villageOf(playerId) == expected;
            }
            case CUSTOM_GROUP -> {
                AffiliationWorldData.Group group = AffiliationWorldData
                        .get(server.m_129783_()).group(context.groupId);
                yield group != null && group.members().contains(playerId);
            }
            case ORGANIZATION -> {
                ServerPlayer online = server.m_6846_().m_11259_(playerId);
                yield online != null && isMember(online, context);
            }
        };
    }

    /**
     * The manager's own UUID cannot be revoked. The stored name is dropped either way, and the
     * result says whether a grant existed.
     */
    public boolean revoke(ServerPlayer manager, Context context, UUID target) {
        if (!isManager(manager, context) || target == null
                || target.equals(managerUuid(manager, context))) {
            return false;
        }
        Entry entry = entry(context);
        boolean changed = entry.accessTiers.remove(target) != null;
        entry.names.remove(target);
        if (changed) m_77762_();
        return changed;
    }

    /**
     * Only existing grants change. The tier is clamped to 1..maximum, so 7 becomes 2 in an
     * organization. The method returns false when the clamped value equals the stored one.
     */
    public boolean setAccessTier(ServerPlayer manager, Context context, UUID target, int tier) {
        if (!isManager(manager, context) || target == null
                || target.equals(managerUuid(manager, context))) {
            return false;
        }
        Entry entry = entry(context);
        if (!entry.accessTiers.containsKey(target)) {
            return false;
        }
        int normalized = Math.max(1, Math.min(maximumTier(context), tier));
        if (entry.accessTiers.get(target) == normalized) {
            return false;
        }
        entry.accessTiers.put(target, normalized);
        m_77762_();
        return true;
    }

    /**
     * Looks up with get instead of entry(), so no entry is created for a group that never had
     * storage. The key matches the "group:" form built in context.
     */
    public void removeGrantForCustomGroup(UUID groupId, UUID member) {
        if (groupId == null || member == null) {
            return;
        }
        Entry entry = entries.get("group:" + groupId);
        if (entry == null) {
            return;
        }
        boolean changed = entry.accessTiers.remove(member) != null;
        changed |= entry.names.remove(member) != null;
        if (changed) {
            m_77762_();
        }
    }

    public void removeGrant(Context context, UUID member) {
        if (context == null || member == null) {
            return;
        }
        Entry entry = entries.get(context.key);
        if (entry == null) {
            return;
        }
        boolean changed = entry.accessTiers.remove(member) != null;
        changed |= entry.names.remove(member) != null;
        if (changed) {
            m_77762_();
        }
    }

    /**
     * The entry, including its grants, is removed before its items are handed out. Each non-empty
     * stack is copied and added to the recipient's inventory, and any leftover goes through
     * m_36176_. With no recipient, stacks are spawned above the centre of the block at
     * fallbackLevel.m_220360_() (+0.5, +1.0, +0.5).
     */
    public void transferAndRemove(String key, ServerPlayer recipient, ServerLevel fallbackLevel) {
        Entry removed = entries.remove(key);
        if (removed == null) {
            return;
        }
        BlockPos fallback = fallbackLevel.m_220360_();
        for (NonNullList<ItemStack> tier : removed.tiers) {
            for (ItemStack original : tier) {
                if (original.m_41619_()) continue;
                ItemStack stack = original.m_41777_();
                if (recipient != null) {
                    recipient.m_150109_().m_36054_(stack);
                    if (!stack.m_41619_()) {
                        recipient.m_36176_(stack, false);
                    }
                } else {
                    Containers.m_18992_(fallbackLevel,
                            fallback.m_123341_() + 0.5, fallback.m_123342_() + 1.0,
                            fallback.m_123343_() + 0.5, stack);
                }
            }
        }
        m_77762_();
    }

    public void transferAndRemoveCustomGroup(UUID groupId,
            ServerPlayer recipient, ServerLevel level) {
        if (groupId != null) {
            transferAndRemove("group:" + groupId, recipient, level);
        }
    }

    /**
     * For organizations there is no stored owner, so the viewer is returned only when the viewer
     * is a manager. A non-manager viewer therefore sees no manager row.
     */
    private UUID managerUuid(ServerPlayer viewer, Context context) {
        return switch (context.kind) {
            case STANDARD_VILLAGE -> {
                ShinobiVillage village = ShinobiVillage.fromKey(context.detail);
                yield village == null ? null : VillageGovernanceData.get(viewer.m_284548_())
                        .activePlayerKage(village);
            }
            case CUSTOM_GROUP -> {
                AffiliationWorldData.Group group = AffiliationWorldData
                        .get(viewer.m_284548_()).group(context.groupId);
                yield group == null ? null : group.owner();
            }
            case ORGANIZATION -> isManager(viewer, context) ? viewer.m_20148_() : null;
        };
    }

    /**
     * An unlockedTier of -1 means no tier has been decided yet. The first access fills in the
     * default for the context's kind and calls m_77762_. Entries loaded without UnlockedTier also
     * take this path.
     */
    private Entry entry(Context context) {
        Entry entry = entries.computeIfAbsent(context.key, ignored -> new Entry());
        if (entry.unlockedTier < 0) {
            entry.unlockedTier = defaultUnlockedTier(context);
            m_77762_();
        }
        return entry;
    }

    /**
     * Villages and the organization named akatsuki (any case) start with tier 1. All others start
     * at 0 and must buy tier 1 first.
     */
    private static int defaultUnlockedTier(Context context) {
        if (context.kind == Kind.STANDARD_VILLAGE) return 1;
        return context.kind == Kind.ORGANIZATION && "akatsuki".equalsIgnoreCase(context.detail) ? 1 : 0;
    }

    /**
     * A reference builds the same key as context(ServerPlayer). Custom groups are tagged with the
     * VILLAGE group kind, so organization() is false and they get four tiers.
     */
    public static Context context(DiplomacyVillageRef village) {
        if (village == null) return null;
        if (village.standardVillage() != null) {
            ShinobiVillage standard = village.standardVillage();
            return new Context("village:" + standard.key(), village.name(),
                    Kind.STANDARD_VILLAGE, null, standard.key());
        }
        return new Context("group:" + village.customGroupId(), village.name(),
                Kind.CUSTOM_GROUP, village.customGroupId(), AffiliationWorldData.GroupKind.VILLAGE.key());
    }

    /**
     * Fails when the tier is not unlocked, for example tier 0 or a locked tier. Incoming stacks
     * are copied before insertion, so this method leaves the caller's stacks unchanged.
     */
    public boolean deposit(Context context, int tier, List<ItemStack> incoming) {
        if (context == null || incoming == null || !isTierUnlocked(context, tier)) return false;
        NonNullList<ItemStack> original = entry(context).tiers.get(clampTier(tier) - 1);
        // Insert into a copy first so nothing changes unless every stack fits.
        NonNullList<ItemStack> simulated = NonNullList.m_122780_(SLOT_COUNT, ItemStack.f_41583_);
        for (int i = 0; i < original.size(); i++) simulated.set(i, original.get(i).m_41777_());
        for (ItemStack stack : incoming) {
            if (!insert(simulated, stack.m_41777_())) return false;
        }
        // Stored only after every stack fit; if any insert failed, the method returned before
        // touching original.
        for (int i = 0; i < original.size(); i++) original.set(i, simulated.get(i));
        m_77762_();
        return true;
    }

    /**
     * Tiers must be bought in order. With tier 1 unlocked, asking for 3 gives
     * PREVIOUS_TIER_REQUIRED, and asking for 2 costs 512 Ryo. Ryo is taken only after the balance
     * check passes.
     */
    public UnlockResult unlockNextTier(ServerPlayer manager, Context context, int requestedTier) {
        if (!isManager(manager, context)) return UnlockResult.NOT_MANAGER;
        int maximum = maximumTier(context);
        if (requestedTier < 1 || requestedTier > maximum) return UnlockResult.TIER_NOT_ALLOWED;
        Entry entry = entry(context);
        if (requestedTier <= entry.unlockedTier) return UnlockResult.ALREADY_UNLOCKED;
        if (requestedTier != entry.unlockedTier + 1) return UnlockResult.PREVIOUS_TIER_REQUIRED;
        int cost = unlockCost(requestedTier);
        if (countRyo(manager) < cost) return UnlockResult.NOT_ENOUGH_RYO;
        consumeRyo(manager, cost);
        entry.unlockedTier = requestedTier;
        m_77762_();
        return UnlockResult.SUCCESS;
    }

    /**
     * Writes one compound per entry under "Storages". UnlockedTier is left out while it is -1, so
     * that state survives a reload. Each tier is written with its Index, and only non-empty slots
     * are written, each with its Slot.
     */
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag storageList = new ListTag();
        for (var mapEntry : entries.entrySet()) {
            CompoundTag storage = new CompoundTag();
            storage.m_128359_("Key", mapEntry.getKey());
            if (mapEntry.getValue().unlockedTier >= 0) {
                storage.m_128405_("UnlockedTier", mapEntry.getValue().unlockedTier);
            }
            ListTag tiers = new ListTag();
            for (int tierIndex = 0; tierIndex < TIER_COUNT; tierIndex++) {
                CompoundTag tierTag = new CompoundTag();
                tierTag.m_128405_("Index", tierIndex);
                ListTag items = new ListTag();
                NonNullList<ItemStack> tierItems = mapEntry.getValue().tiers.get(tierIndex);
                for (int slot = 0; slot < tierItems.size(); slot++) {
                    ItemStack stack = tierItems.get(slot);
                    if (stack.m_41619_()) continue;
                    CompoundTag item = new CompoundTag();
                    item.m_128405_("Slot", slot);
                    stack.m_41739_(item);
                    items.add(item);
                }
                tierTag.m_128365_("Items", items);
                tiers.add(tierTag);
            }
            storage.m_128365_("Tiers", tiers);
            ListTag grants = new ListTag();
            for (var access : mapEntry.getValue().accessTiers.entrySet()) {
                UUID uuid = access.getKey();
                CompoundTag grant = new CompoundTag();
                grant.m_128362_("Uuid", uuid);
                // Grants without a stored name are written with an empty Name.
                grant.m_128359_("Name", mapEntry.getValue().names.getOrDefault(uuid, ""));
                grant.m_128405_("Tier", access.getValue());
                grants.add(grant);
            }
            storage.m_128365_("Grants", grants);
            storageList.add(storage);
        }
        tag.m_128365_("Storages", storageList);
        return tag;
    }

    /**
     * Reads the layout written by m_7176_. Blank keys and grants without Uuid are skipped, and
     * tier indices outside 0..3 are ignored. Grant tiers are clamped to 1..4, and a missing Tier
     * becomes 1.
     */
    private static VillageStorageData load(CompoundTag tag) {
        VillageStorageData data = new VillageStorageData();
        for (Tag raw : tag.m_128437_("Storages", Tag.TAG_COMPOUND)) {
            CompoundTag storage = (CompoundTag) raw;
            String key = storage.m_128461_("Key");
            if (key.isBlank()) continue;
            Entry entry = new Entry();
            entry.unlockedTier = storage.m_128425_("UnlockedTier", Tag.TAG_INT)
                    ? storage.m_128451_("UnlockedTier") : -1;
            if (storage.m_128425_("Tiers", Tag.TAG_LIST)) {
                for (Tag tierRaw : storage.m_128437_("Tiers", Tag.TAG_COMPOUND)) {
                    CompoundTag tierTag = (CompoundTag) tierRaw;
                    int tierIndex = tierTag.m_128451_("Index");
                    if (tierIndex >= 0 && tierIndex < TIER_COUNT) {
                        loadItems(tierTag.m_128437_("Items", Tag.TAG_COMPOUND), entry.tiers.get(tierIndex));
                    }
                }
            } else {
                // Without tier data, a flat item list is loaded into the first tier.
                loadItems(storage.m_128437_("Items", Tag.TAG_COMPOUND), entry.tiers.get(0));
            }
            for (Tag grantRaw : storage.m_128437_("Grants", Tag.TAG_COMPOUND)) {
                CompoundTag grant = (CompoundTag) grantRaw;
                if (!grant.m_128403_("Uuid")) continue;
                UUID uuid = grant.m_128342_("Uuid");
                entry.accessTiers.put(uuid, clampTier(grant.m_128441_("Tier")
                        ? grant.m_128451_("Tier") : 1));
                entry.names.put(uuid, grant.m_128461_("Name"));
            }
            data.entries.put(key, entry);
        }
        // Called with false after all entries are put in place.
        data.m_77760_(false);
        return data;
    }

    /**
     * Slots outside 0..799 are dropped, and slots not listed stay empty.
     */
    private static void loadItems(ListTag list, NonNullList<ItemStack> target) {
        for (Tag itemRaw : list) {
            CompoundTag item = (CompoundTag) itemRaw;
            int slot = item.m_128451_("Slot");
            if (slot >= 0 && slot < SLOT_COUNT) {
                target.set(slot, ItemStack.m_41712_(item));
            }
        }
    }

    /**
     * Holds four 800-slot tier lists, the grant tiers and display names keyed by player UUID, and
     * the unlocked-tier level with -1 meaning not yet decided.
     */
    private static final class Entry {
        private final List<NonNullList<ItemStack>> tiers = new ArrayList<>();
        private final Map<UUID, Integer> accessTiers = new LinkedHashMap<>();
        private final Map<UUID, String> names = new LinkedHashMap<>();
        private int unlockedTier = -1;

        private Entry() {
            for (int i = 0; i < TIER_COUNT; i++) {
                tiers.add(NonNullList.m_122780_(SLOT_COUNT, ItemStack.f_41583_));
            }
        }
    }

    /**
     * A container view over one tier of one entry, with tierIndex counted from 0. Reads and writes
     * go straight to the entry's list, and each change calls the owner's m_77762_ through m_6596_.
     */
    private static final class StorageContainer implements Container {
        private final VillageStorageData owner;
        private final Entry entry;
        private final int tierIndex;

        private StorageContainer(VillageStorageData owner, Entry entry, int tierIndex) {
            this.owner = owner;
            this.entry = entry;
            this.tierIndex = tierIndex;
        }

        private NonNullList<ItemStack> items() {
            return entry.tiers.get(tierIndex);
        }

        @Override public int m_6643_() { return SLOT_COUNT; }
        @Override public boolean m_7983_() { return items().stream().allMatch(ItemStack::m_41619_); }
        @Override public ItemStack m_8020_(int slot) { return items().get(slot); }

        @Override
        public ItemStack m_7407_(int slot, int amount) {
            ItemStack result = ContainerHelper.m_18969_(items(), slot, amount);
            if (!result.m_41619_()) m_6596_();
            return result;
        }

        @Override
        public ItemStack m_8016_(int slot) {
            ItemStack result = ContainerHelper.m_18966_(items(), slot);
            if (!result.m_41619_()) m_6596_();
            return result;
        }

        @Override
        public void m_6836_(int slot, ItemStack stack) {
            items().set(slot, stack);
            // The stored stack object is capped in place after being set, so the caller's stack is
            // also shortened.
            if (stack.m_41613_() > m_6893_()) stack.m_41764_(m_6893_());
            m_6596_();
        }

        @Override public void m_6596_() { owner.m_77762_(); }
        /**
         * Always true, so no per-player check happens in the container itself.
         */
        @Override public boolean m_6542_(Player player) { return true; }
        @Override public void m_6211_() { for (int i = 0; i < items().size(); i++) items().set(i, ItemStack.f_41583_); m_6596_(); }
    }

    /**
     * The first pass tops up matching stacks to their maximum, and the second pass fills empty
     * slots. For 70 items that stack to 64, with an existing stack of 60, the first pass moves 4,
     * then 64 and 2 go into empty slots. It mutates both arguments and returns whether everything
     * fit.
     */
    private static boolean insert(NonNullList<ItemStack> items, ItemStack stack) {
        for (ItemStack existing : items) {
            if (stack.m_41619_()) return true;
            if (existing.m_41619_() || !ItemStack.m_150942_(existing, stack)) continue;
            int moved = Math.min(stack.m_41613_(), existing.m_41741_() - existing.m_41613_());
            if (moved > 0) { existing.m_41769_(moved); stack.m_41774_(moved); }
        }
        for (int i = 0; i < items.size() && !stack.m_41619_(); i++) {
            if (!items.get(i).m_41619_()) continue;
            int moved = Math.min(stack.m_41613_(), stack.m_41741_());
            ItemStack placed = stack.m_41777_();
            placed.m_41764_(moved);
            items.set(i, placed);
            stack.m_41774_(moved);
        }
        return stack.m_41619_();
    }

    /**
     * 0 becomes 1 and 9 becomes 4.
     */
    private static int clampTier(int tier) { return Math.max(1, Math.min(TIER_COUNT, tier)); }

    /**
     * Returns "?" for null input, the online player's name if online, then the cached profile
     * name, and finally the UUID string.
     */
    private static String profileName(net.minecraft.server.MinecraftServer server, UUID uuid) {
        if (server == null || uuid == null) return "?";
        ServerPlayer online = server.m_6846_().m_11259_(uuid);
        if (online != null) return online.m_36316_().getName();
        return server.m_129927_().m_11002_(uuid)
                .map(GameProfile::getName)
                .orElse(uuid.toString());
    }
}
