/*
 * Stores per-player ninja progress in one compound under the player's persistent data. It holds
 * mission points, tracker choice, current and former village, organization, custom group, trespass
 * markers, and two per-key time tables for border warnings and kill rewards. data() builds that
 * compound with defaults on first use. Writes that affect rank or affiliation notify
 * VillageGovernanceData and resync through PlayerSkillData. The mob spawn toggle is a world
 * setting rather than player data.
 */
package org.miriro.mod;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class PlayerNinjaProgressData {
    private static final String ROOT_KEY = "MiriRoNinjaProgress";
    private static final String MISSION_POINTS_KEY = "mission_points";
    private static final String HOSTILE_SPAWNS_KEY = "hostile_ninja_spawns";
    private static final String TRACKER_SELECTION_KEY = "tracker_selection";
    private static final String VILLAGE_KEY = "village";
    private static final String VILLAGE_SELECTED_ONCE_KEY = "village_selected_once";
    private static final String FORMER_VILLAGE_KEY = "former_village";
    private static final String ORGANIZATION_KEY = "organization";
    private static final String CUSTOM_GROUP_KEY = "custom_group";
    private static final String TRESPASS_VILLAGE_KEY = "trespass_village";
    private static final String SUPPRESSED_TRESPASS_VILLAGE_KEY = "suppressed_trespass_village";
    private static final String BORDER_WARNINGS_KEY = "border_warning_times";
    private static final String KILL_REWARDS_KEY = "kill_reward_times";

    private PlayerNinjaProgressData() {
    }

    public static int missionPoints(ServerPlayer player) {
        return data(player).m_128451_(MISSION_POINTS_KEY);
    }

    /**
     * Rank is not stored here; it comes from the world's VillageGovernanceData, which
     * addMissionPoints and the village setters update.
     */
    public static NinjaRank rank(ServerPlayer player) {
        return VillageGovernanceData.get(player.m_284548_()).effectiveRank(player);
    }

    public static void addMissionPoints(ServerPlayer player, int amount) {
        CompoundTag data = data(player);
        // The sum is floored at zero: 5 points plus -10 stores 0. Governance is updated before the
        // client sync.
        data.m_128405_(MISSION_POINTS_KEY, Math.max(0, data.m_128451_(MISSION_POINTS_KEY) + amount));
        VillageGovernanceData.get(player.m_284548_()).updatePlayer(player);
        PlayerSkillData.sync(player);
    }

    public static boolean naturalNormalMobSpawnsEnabled(ServerPlayer player) {
        return ShinobiWorldSettingsData.get(player.m_284548_()).naturalNormalMobSpawns();
    }

    /**
     * The setting is shared by the whole world, so every online player is resynced, not just the
     * one who toggled it; without a server there is nobody to sync.
     */
    public static boolean toggleNaturalNormalMobSpawns(ServerPlayer player) {
        boolean enabled = ShinobiWorldSettingsData.get(player.m_284548_()).toggleNaturalNormalMobSpawns();
        if (player.m_20194_() != null) {
            for (ServerPlayer online : player.m_20194_().m_6846_().m_11314_()) {
                PlayerSkillData.sync(online);
            }
        }
        return enabled;
    }

    public static int trackerSelection(ServerPlayer player) {
        return data(player).m_128451_(TRACKER_SELECTION_KEY);
    }

    public static void setTrackerSelection(ServerPlayer player, int selection) {
        // Negative selections are stored as 0.
        data(player).m_128405_(TRACKER_SELECTION_KEY, Math.max(0, selection));
    }

    public static ShinobiVillage village(ServerPlayer player) {
        return ShinobiVillage.fromKey(data(player).m_128461_(VILLAGE_KEY));
    }

    public static void setVillage(ServerPlayer player, ShinobiVillage village) {
        data(player).m_128359_(VILLAGE_KEY, village.key());
        // Also marks the village as chosen once, which later blocks both selectVillageOnce and the
        // selector scroll for this player.
        data(player).m_128379_(VILLAGE_SELECTED_ONCE_KEY, true);
        VillageGovernanceData.get(player.m_284548_()).updatePlayer(player);
        PlayerSkillData.sync(player);
    }

    public static void clearVillage(ServerPlayer player) {
        // Leaves the chosen-once flag set, so a player who loses a village cannot pick another
        // through selectVillageOnce.
        data(player).m_128359_(VILLAGE_KEY, "");
        VillageGovernanceData.get(player.m_284548_()).updatePlayer(player);
        PlayerSkillData.sync(player);
    }

    public static boolean selectVillageOnce(ServerPlayer player, ShinobiVillage village) {
        if (village == null || village(player) != null || hasSelectedVillageOnce(player)) {
            return false;
        }
        setVillage(player, village);
        return true;
    }

    public static void giveVillageSelectorIfNeeded(ServerPlayer player) {
        // Skips players who already have or once chose a village, belong to an organization or
        // custom group, or already carry a selection scroll.
        if (village(player) != null || hasSelectedVillageOnce(player)
            || !organization(player).isEmpty() || customGroup(player) != null
            || player.m_150109_().m_36063_(new ItemStack((ItemLike) ModItems.VILLAGE_SELECTION_SCROLL.get()))) {
            return;
        }
        ItemStack selector = new ItemStack((ItemLike) ModItems.VILLAGE_SELECTION_SCROLL.get());
        // If the inventory cannot take the scroll, it is dropped instead so the player still
        // receives it.
        if (!player.m_150109_().m_36054_(selector)) {
            player.m_36176_(selector, false);
        }
    }

    public static void copy(ServerPlayer oldPlayer, ServerPlayer newPlayer) {
        newPlayer.getPersistentData().m_128365_(ROOT_KEY, data(oldPlayer).m_6426_());
    }

    /**
     * Returns true and records the current game time when the target's cooldown has passed. For
     * example, a last claim at 1000, now 1500 and a cooldown of 600 gives 500 < 600, so the claim
     * is refused. A stored 0 counts as never claimed.
     */
    public static boolean claimKillReward(ServerPlayer player, String targetKey, long cooldownTicks) {
        CompoundTag rewards = data(player).m_128469_(KILL_REWARDS_KEY);
        long now = player.m_284548_().m_46467_();
        long previous = rewards.m_128454_(targetKey);
        if (previous > 0L && now - previous < cooldownTicks) {
            return false;
        }
        rewards.m_128356_(targetKey, now);
        // Put back because a missing sub-compound is read as a new detached tag, so the write
        // above would otherwise be lost.
        data(player).m_128365_(KILL_REWARDS_KEY, rewards);
        return true;
    }

    public static boolean hasSelectedVillageOnce(ServerPlayer player) {
        CompoundTag data = data(player);
        // Sets the flag for data that has a village but was saved without the flag, so such
        // players count as having chosen.
        if (village(player) != null && !data.m_128471_(VILLAGE_SELECTED_ONCE_KEY)) {
            data.m_128379_(VILLAGE_SELECTED_ONCE_KEY, true);
        }
        return data.m_128471_(VILLAGE_SELECTED_ONCE_KEY);
    }

    public static ShinobiVillage formerVillage(ServerPlayer player) {
        return ShinobiVillage.fromKey(data(player).m_128461_(FORMER_VILLAGE_KEY));
    }

    public static void setFormerVillage(ServerPlayer player, ShinobiVillage village) {
        data(player).m_128359_(FORMER_VILLAGE_KEY, village == null ? "" : village.key());
    }

    public static String organization(ServerPlayer player) {
        return data(player).m_128461_(ORGANIZATION_KEY);
    }

    public static void setOrganization(ServerPlayer player, String organization) {
        data(player).m_128359_(ORGANIZATION_KEY, organization == null ? "" : organization);
    }

    /**
     * A blank string means no group; an unparseable one is cleared and also treated as no group.
     */
    public static UUID customGroup(ServerPlayer player) {
        String stored = data(player).m_128461_(CUSTOM_GROUP_KEY);
        if (stored.isBlank()) {
            return null;
        }
        try {
            return UUID.fromString(stored);
        } catch (IllegalArgumentException ignored) {
            data(player).m_128359_(CUSTOM_GROUP_KEY, "");
            return null;
        }
    }

    public static void setCustomGroup(ServerPlayer player, UUID groupId) {
        data(player).m_128359_(CUSTOM_GROUP_KEY, groupId == null ? "" : groupId.toString());
    }

    public static boolean hasAnyAffiliation(ServerPlayer player) {
        return village(player) != null || !organization(player).isEmpty() || customGroup(player) != null;
    }

    public static ShinobiVillage trespassVillage(ServerPlayer player) {
        return ShinobiVillage.fromKey(data(player).m_128461_(TRESPASS_VILLAGE_KEY));
    }

    public static void setTrespassVillage(ServerPlayer player, ShinobiVillage village) {
        data(player).m_128359_(TRESPASS_VILLAGE_KEY, village == null ? "" : village.key());
    }

    public static ShinobiVillage suppressedTrespassVillage(ServerPlayer player) {
        return ShinobiVillage.fromKey(data(player).m_128461_(SUPPRESSED_TRESPASS_VILLAGE_KEY));
    }

    public static void setSuppressedTrespassVillage(ServerPlayer player, ShinobiVillage village) {
        data(player).m_128359_(SUPPRESSED_TRESPASS_VILLAGE_KEY, village == null ? "" : village.key());
    }

    public static long borderWarningTime(ServerPlayer player, ShinobiVillage village) {
        // Stored with +1 so the valid game-time zero can be distinguished from a missing tag.
        long stored = data(player).m_128469_(BORDER_WARNINGS_KEY).m_128454_(village.key());
        // Absent entries read as Long.MIN_VALUE, and a stored 1 reads back as game time 0.
        return stored == 0L ? Long.MIN_VALUE : stored - 1L;
    }

    public static void setBorderWarningTime(ServerPlayer player, ShinobiVillage village, long gameTime) {
        CompoundTag warnings = data(player).m_128469_(BORDER_WARNINGS_KEY);
        warnings.m_128356_(village.key(), gameTime + 1L);
        // Stored back for the same reason as in claimKillReward: a missing sub-compound comes back
        // detached.
        data(player).m_128365_(BORDER_WARNINGS_KEY, warnings);
    }

    private static CompoundTag data(ServerPlayer player) {
        CompoundTag persistent = player.getPersistentData();
        // Defaults are written only when the whole compound is missing. A compound lacking single
        // keys is not repaired, so reads of those keys fall back to the tag's default values.
        if (!persistent.m_128441_(ROOT_KEY)) {
            CompoundTag data = new CompoundTag();
            data.m_128405_(MISSION_POINTS_KEY, 0);
            data.m_128379_(HOSTILE_SPAWNS_KEY, true);
            data.m_128405_(TRACKER_SELECTION_KEY, 0);
            data.m_128359_(VILLAGE_KEY, "");
            data.m_128379_(VILLAGE_SELECTED_ONCE_KEY, false);
            data.m_128359_(FORMER_VILLAGE_KEY, "");
            data.m_128359_(ORGANIZATION_KEY, "");
            data.m_128359_(CUSTOM_GROUP_KEY, "");
            data.m_128359_(TRESPASS_VILLAGE_KEY, "");
            data.m_128359_(SUPPRESSED_TRESPASS_VILLAGE_KEY, "");
            data.m_128365_(BORDER_WARNINGS_KEY, new CompoundTag());
            data.m_128365_(KILL_REWARDS_KEY, new CompoundTag());
            persistent.m_128365_(ROOT_KEY, data);
        }
        return persistent.m_128469_(ROOT_KEY);
    }
}
