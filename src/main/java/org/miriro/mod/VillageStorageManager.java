/*
 * Handles server-side requests for a village or organization storage: it opens the storage screen,
 * manages who may access it and at which tier, and unlocks tiers. Each entry point first looks up
 * the player's storage context and silently does nothing, or refuses, when there is none. Access
 * checks and changes go through the per-world VillageStorageData. After any access change, a
 * manager's open access list is refreshed through syncAccessManager. After an unlock attempt, the
 * storage screen is reopened so it shows the new state.
 */
package org.miriro.mod;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PacketDistributor;

public final class VillageStorageManager {
    private VillageStorageManager() {
    }

    public static void openStorage(ServerPlayer player, int requestedTier) {
        VillageStorageData.Context context = VillageStorageData.context(player);
        VillageStorageData data = VillageStorageData.get(player.m_284548_());
        boolean manager = context != null && VillageStorageData.isManager(player, context);
        // Managers may open any tier up to the context's maximum. Other players are capped by both
        // their own access tier and the unlocked tier: access 3 with tier 2 unlocked gives 2.
        int maxTier = context == null ? 0 : manager ? data.maximumTier(context) : Math.min(data.accessTier(player, context), data.unlockedTier(context));
        // Clamps the request into 1..maximum tier, or 1..4 without a context. A request of 0
        // becomes 1, and 7 with a maximum of 4 becomes 4.
        int tier = Math.max(1, Math.min(context == null ? 4 : data.maximumTier(context), requestedTier));
        boolean unlocked = context != null && data.isTierUnlocked(context, tier);
        // Refuses when there is no context, when the clamped tier is above the player's cap, or
        // when a non-manager fails the per-tier check. Managers skip that last check.
        if (context == null || tier > maxTier || !manager && !data.canAccess(player, context, tier)) {
            player.m_213846_(ModText.text("message.village_storage.no_access"));
            return;
        }
        // A locked tier is shown with an empty placeholder container
        NetworkHooks.openScreen(player, new SimpleMenuProvider((id, inventory, menuPlayer) -> new VillageStorageMenu(
                id,
                inventory,
                unlocked ? data.container(context, tier) : new SimpleContainer(800),
                context,
                tier,
                maxTier,
                unlocked,
                manager
        ), ModText.text(context.organization() ? "screen.village_storage.organization_title" : "screen.village_storage.village_title", context.name())), buffer -> {
            // The write order and the string caps of 128 and 64 must match what
            // VillageStorageMenu.clientMenu reads. The manager flag written last arrives there as
            // canUnlock.
            buffer.m_130072_(context.key(), 128);
            buffer.m_130072_(context.name(), 64);
            buffer.m_130068_(context.kind());
            buffer.writeBoolean(context.organization());
            buffer.m_130130_(tier);
            buffer.m_130130_(maxTier);
            buffer.writeBoolean(unlocked);
            buffer.writeBoolean(manager);
        });
    }

    /**
     * Only managers get the access list. Everyone else receives the manager-only message.
     */
    public static void openAccessManager(ServerPlayer player) {
        VillageStorageData.Context context = VillageStorageData.context(player);
        if (context == null || !VillageStorageData.isManager(player, context)) {
            player.m_213846_(ModText.text("message.village_storage.manager_only"));
            return;
        }
        syncAccessManager(player, context);
    }

    public static void addAccess(ServerPlayer player, String name) {
        VillageStorageData.Context context = VillageStorageData.context(player);
        if (context == null) {
            return;
        }
        VillageStorageData data = VillageStorageData.get(player.m_284548_());
        VillageStorageData.AddResult result = data.grant(player, context, name);
        // The switch maps every grant result to a message key. The typed name is passed into each
        // message.
        String key = switch (result) {
            case SUCCESS -> "message.village_storage.access_added";
            case NOT_MANAGER -> "message.village_storage.manager_only";
            case PLAYER_OFFLINE -> "message.village_storage.player_offline";
            case NOT_MEMBER -> "message.village_storage.not_member";
            case ALREADY_ALLOWED -> "message.village_storage.already_allowed";
        };
        player.m_213846_(ModText.text(key, name));
        // Resyncs only if the player is still a manager, so non-managers never receive the access
        // list.
        if (VillageStorageData.isManager(player, context)) {
            syncAccessManager(player, context);
        }
    }

    public static void removeAccess(ServerPlayer player, UUID target) {
        VillageStorageData.Context context = VillageStorageData.context(player);
        if (context == null) {
            return;
        }
        VillageStorageData data = VillageStorageData.get(player.m_284548_());
        // A message is shown only when the revoke succeeds. The list is still resynced for
        // managers either way.
        if (data.revoke(player, context, target)) {
            player.m_213846_(ModText.text("message.village_storage.access_removed"));
        }
        if (VillageStorageData.isManager(player, context)) {
            syncAccessManager(player, context);
        }
    }

    public static void setAccessTier(ServerPlayer player, UUID target, int tier) {
        VillageStorageData.Context context = VillageStorageData.context(player);
        if (context == null) {
            return;
        }
        VillageStorageData data = VillageStorageData.get(player.m_284548_());
        // Same pattern as removeAccess: a message only on success, and a resync for any manager.
        if (data.setAccessTier(player, context, target, tier)) {
            player.m_213846_(ModText.text("message.village_storage.tier_changed", tier));
        }
        if (VillageStorageData.isManager(player, context)) {
            syncAccessManager(player, context);
        }
    }

    public static void unlockTier(ServerPlayer player, int tier) {
        VillageStorageData.Context context = VillageStorageData.context(player);
        if (context == null) {
            return;
        }
        VillageStorageData data = VillageStorageData.get(player.m_284548_());
        VillageStorageData.UnlockResult result = data.unlockNextTier(player, context, tier);
        Component message = switch (result) {
            case SUCCESS -> ModText.text("message.village_storage.unlocked", tier);
            case NOT_MANAGER -> ModText.text("message.village_storage.manager_only");
            case TIER_NOT_ALLOWED -> ModText.text("message.village_storage.tier_not_allowed");
            case ALREADY_UNLOCKED -> ModText.text("message.village_storage.already_unlocked", tier);
            case PREVIOUS_TIER_REQUIRED -> ModText.text("message.village_storage.previous_tier_required");
            // Only the missing-funds message carries a number, the cost of the requested tier.
            case NOT_ENOUGH_RYO -> ModText.text("message.village_storage.unlock_missing_ryo", VillageStorageData.unlockCost(tier));
        };
        player.m_213846_(message);
        // Reopens the storage on every result, not just success, with the tier clamped to the
        // maximum. A failed reopen adds the no-access message.
        openStorage(player, Math.min(tier, data.maximumTier(context)));
    }

    /**
     * Sends the access entries and the maximum tier only to this player, reading both from the
     * world's current data.
     */
    private static void syncAccessManager(ServerPlayer player, VillageStorageData.Context context) {
        List<VillageStorageData.AccessEntry> entries = VillageStorageData.get(player.m_284548_()).accessEntries(player, context);
        ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new ClientboundVillageStorageAccessPacket(
                context.name(),
                VillageStorageData.get(player.m_284548_()).maximumTier(context),
                entries
        ));
    }
}
