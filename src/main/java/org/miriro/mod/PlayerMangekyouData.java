/*
 * Keeps a player's Mangekyou state in one compound under the player's persistent data: the current
 * type, the owned types, the eternal flag and an active-use tick counter. Every accessor goes
 * through data(), which creates or repairs that compound and upgrades older layouts, so callers
 * need no setup order. Type and eternal changes refresh the eye visual and resync skills.
 * Blindness progress, derived from the tick counter, is pushed to the client by packet.
 */
package org.miriro.mod;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.PacketDistributor;

public final class PlayerMangekyouData {
    /**
     * Cap for the active-use counter. At 20 ticks per second this is one hour of use, and
     * blindnessProgress reaches 1 here.
     */
    public static final long BLINDNESS_LIMIT_TICKS = 72_000L;
    private static final String ROOT_KEY = "MiriRoMangekyou";
    private static final String TYPE_KEY = "type";
    private static final String OWNED_TYPES_KEY = "owned_types";
    private static final String ETERNAL_KEY = "eternal";
    private static final String ACTIVE_TICKS_KEY = "active_ticks";
    private static final String DATA_VERSION_KEY = "data_version";
    private static final int DATA_VERSION = 2;

    private PlayerMangekyouData() {
    }

    public static MangekyouType getType(ServerPlayer player) {
        return MangekyouType.fromKey(data(player).m_128461_(TYPE_KEY));
    }

    /**
     * A type inferred from previously unlocked jutsu wins; otherwise one is drawn at random.
     * setType then records it as both current and owned.
     */
    public static MangekyouType ensureType(ServerPlayer player) {
        MangekyouType existing = getType(player);
        if (existing != null) {
            return existing;
        }
        MangekyouType migrated = migratedType(player);
        MangekyouType selected = migrated != null ? migrated : MangekyouType.random(player.m_217043_());
        setType(player, selected);
        return selected;
    }

    /**
     * Builds the list from the stored strings, dropping entries fromKey cannot resolve and any
     * duplicates. It appends the current type if the list lacks it and writes that repair back.
     * The result is an unmodifiable copy.
     */
    public static List<MangekyouType> getOwnedTypes(ServerPlayer player) {
        CompoundTag data = data(player);
        // 8 = string tag type
        ListTag stored = data.m_128437_(OWNED_TYPES_KEY, 8);
        List<MangekyouType> owned = new ArrayList<>();
        for (int i = 0; i < stored.size(); i++) {
            MangekyouType type = MangekyouType.fromKey(stored.m_128778_(i));
            if (type != null && !owned.contains(type)) {
                owned.add(type);
            }
        }
        MangekyouType current = MangekyouType.fromKey(data.m_128461_(TYPE_KEY));
        if (current != null && !owned.contains(current)) {
            owned.add(current);
            storeOwnedTypes(data, owned);
        }
        return List.copyOf(owned);
    }

    public static boolean hasType(ServerPlayer player, MangekyouType type) {
        return type != null && getOwnedTypes(player).contains(type);
    }

    /**
     * Returns true only when the type was newly added. If the player had no current type, the new
     * one also becomes current, so the first unlock picks the active eye.
     */
    public static boolean unlockType(ServerPlayer player, MangekyouType type) {
        if (type == null) {
            return false;
        }
        List<MangekyouType> owned = new ArrayList<>(getOwnedTypes(player));
        if (owned.contains(type)) {
            return false;
        }
        owned.add(type);
        storeOwnedTypes(data(player), owned);
        if (getType(player) == null) {
            data(player).m_128359_(TYPE_KEY, type.key());
        }
        ModNetworking.syncSkills(player);
        return true;
    }

    /**
     * A null type clears only the current type and leaves the owned list untouched; otherwise the
     * type is added to the owned list before it becomes current.
     */
    public static void setType(ServerPlayer player, MangekyouType type) {
        if (type == null) {
            data(player).m_128473_(TYPE_KEY);
        } else {
            unlockType(player, type);
            data(player).m_128359_(TYPE_KEY, type.key());
        }
        ClanJutsuManager.refreshEyeVisual(player);
        ModNetworking.syncSkills(player);
    }

    public static boolean hasEternal(ServerPlayer player) {
        return data(player).m_128471_(ETERNAL_KEY);
    }

    public static boolean unlockEternal(ServerPlayer player) {
        CompoundTag data = data(player);
        if (data.m_128471_(ETERNAL_KEY)) {
            return false;
        }
        data.m_128379_(ETERNAL_KEY, true);
        data.m_128356_(ACTIVE_TICKS_KEY, 0L);
        syncBlindness(player);
        ClanJutsuManager.refreshEyeVisual(player);
        ModNetworking.syncSkills(player);
        return true;
    }

    public static long activeTicks(ServerPlayer player) {
        // Clamps the stored counter to 0..BLINDNESS_LIMIT_TICKS, so an out-of-range stored value
        // reads as 0 or the cap.
        return Math.min(BLINDNESS_LIMIT_TICKS, Math.max(0L, data(player).m_128454_(ACTIVE_TICKS_KEY)));
    }

    public static float blindnessProgress(ServerPlayer player) {
        if (hasEternal(player)) {
            return 0F;
        }
        // Linear in the counter: 36,000 ticks gives 36000 / 72000 = 0.5.
        return Math.min(1F, activeTicks(player) / (float) BLINDNESS_LIMIT_TICKS);
    }

    /**
     * Eternal players only get their zero progress re-sent every 100 ticks; everyone else advances
     * the counter by one per call, up to the cap.
     */
    public static void tickActiveUse(ServerPlayer player) {
        if (hasEternal(player)) {
            if (player.f_19797_ % 100 == 0) {
                syncBlindness(player);
            }
            return;
        }
        CompoundTag data = data(player);
        long ticks = Math.min(BLINDNESS_LIMIT_TICKS, data.m_128454_(ACTIVE_TICKS_KEY) + 1L);
        data.m_128356_(ACTIVE_TICKS_KEY, ticks);
        // Syncs every 20 ticks to limit packets, and also whenever the counter sits at the cap,
        // which holds on every call after it is reached.
        if (player.f_19797_ % 20 == 0 || ticks == BLINDNESS_LIMIT_TICKS) {
            syncBlindness(player);
        }
    }

    public static void syncBlindness(ServerPlayer player) {
        ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
            new ClientboundMangekyouBlindnessPacket(blindnessProgress(player)));
    }

    /**
     * Replaces the new player's compound with a copy of the old one's, so the two players do not
     * share one tag.
     */
    public static void copy(ServerPlayer oldPlayer, ServerPlayer newPlayer) {
        newPlayer.getPersistentData().m_128365_(ROOT_KEY, data(oldPlayer).m_6426_());
    }

    public static void reset(ServerPlayer player) {
        // The next data() call rebuilds defaults, and syncBlindness triggers it at once, so the
        // client receives progress 0.
        player.getPersistentData().m_128473_(ROOT_KEY);
        syncBlindness(player);
        ClanJutsuManager.refreshEyeVisual(player);
    }

    /**
     * The checks run in order, so a player with both Kamui and Amaterasu unlocks maps to
     * OBITO_KAMUI. Null means no unlocked jutsu points to a type.
     */
    private static MangekyouType migratedType(ServerPlayer player) {
        if (PlayerJutsuUnlockData.hasUnlocked(player, JutsuType.UCHIHA_KAMUI_TOUCH)
            || PlayerJutsuUnlockData.hasUnlocked(player, JutsuType.UCHIHA_KAMUI_INTANGIBILITY)
            || PlayerJutsuUnlockData.hasUnlocked(player, JutsuType.UCHIHA_KAMUI_LONG_RANGE)
            || PlayerJutsuUnlockData.hasUnlockedKey(player, "mangekyou_kamui_dimension")) {
            return MangekyouType.OBITO_KAMUI;
        }
        if (PlayerJutsuUnlockData.hasUnlocked(player, JutsuType.UCHIHA_AMATERASU_GROUND)
            || PlayerJutsuUnlockData.hasUnlocked(player, JutsuType.UCHIHA_AMATERASU_TARGET)) {
            return MangekyouType.SASUKE_AMATERASU;
        }
        if (PlayerJutsuUnlockData.hasUnlocked(player, JutsuType.UCHIHA_IZANAGI)) {
            return MangekyouType.MADARA_IZANAGI;
        }
        if (PlayerJutsuUnlockData.hasUnlocked(player, JutsuType.UCHIHA_TSUKUYOMI)) {
            return MangekyouType.ITACHI_TSUKUYOMI;
        }
        return null;
    }

    private static CompoundTag data(ServerPlayer player) {
        CompoundTag persistent = player.getPersistentData();
        // A fresh compound is stamped with the current version, so the upgrade below never runs
        // for it.
        if (!persistent.m_128441_(ROOT_KEY)) {
            CompoundTag created = new CompoundTag();
            created.m_128359_(TYPE_KEY, "");
            created.m_128365_(OWNED_TYPES_KEY, new ListTag());
            created.m_128379_(ETERNAL_KEY, false);
            created.m_128356_(ACTIVE_TICKS_KEY, 0L);
            created.m_128405_(DATA_VERSION_KEY, DATA_VERSION);
            persistent.m_128365_(ROOT_KEY, created);
        }
        CompoundTag data = persistent.m_128469_(ROOT_KEY);
        if (!data.m_128441_(TYPE_KEY)) {
            data.m_128359_(TYPE_KEY, "");
        }
        // 9 = list tag type
        if (!data.m_128425_(OWNED_TYPES_KEY, 9)) {
            data.m_128365_(OWNED_TYPES_KEY, new ListTag());
        }
        // Compounds older than version 2 have their owned list replaced by just the current type.
        // For example, a version 1 compound with a resolvable type keeps only that type owned;
        // without a resolvable type, the list stays as read.
        if (data.m_128451_(DATA_VERSION_KEY) < DATA_VERSION) {
            MangekyouType existing = MangekyouType.fromKey(data.m_128461_(TYPE_KEY));
            if (existing != null) {
                storeOwnedTypes(data, List.of(existing));
            }
        }
        if (!data.m_128441_(ETERNAL_KEY)) {
            data.m_128379_(ETERNAL_KEY, false);
        }
        if (!data.m_128441_(ACTIVE_TICKS_KEY)) {
            data.m_128356_(ACTIVE_TICKS_KEY, 0L);
        }
        // Written on every call, so the upgrade above runs at most once per compound.
        data.m_128405_(DATA_VERSION_KEY, DATA_VERSION);
        return data;
    }

    private static void storeOwnedTypes(CompoundTag data, List<MangekyouType> types) {
        ListTag stored = new ListTag();
        for (MangekyouType type : types) {
            stored.add(StringTag.m_129297_(type.key()));
        }
        data.m_128365_(OWNED_TYPES_KEY, stored);
    }
}
