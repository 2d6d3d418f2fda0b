/*
 * Holds addon-supplied content in five static concurrent collections, keyed by action string,
 * JutsuType or ShinobiClan; the register methods fill them and the query and cast methods read
 * them. Registration checks its arguments. Except for clans, it rejects a second registration of
 * the same key with IllegalStateException, using putIfAbsent so that two racing registrations
 * cannot both succeed. Casting looks up the stored BiFunction, passes it the player and the
 * control flag, and treats a missing entry or any result other than TRUE as false.
 */
package org.miriro.mod;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;

/**
 * Registry through which addons contribute slot actions, jutsu casters, jutsu items and clans.
 *
 * <p>Content nobody registers stays unavailable: lookups return empty, null or false.</p>
 */
public final class ShinobiAddonRegistry {
    /**
     * Keyed by the namespaced action key; each entry carries the translation key used for display
     * and the caster run on activation.
     */
    private static final Map<String, SlotAction> SLOT_ACTIONS = new ConcurrentHashMap<>();
    private static final Map<JutsuType, BiFunction<ServerPlayer, Boolean, Boolean>> JUTSU_CASTERS = new ConcurrentHashMap<>();
    private static final Map<JutsuType, Supplier<? extends Item>> JUTSU_ITEMS = new ConcurrentHashMap<>();
    /**
     * Availability and assignment handlers are kept apart: a clan registered with a null handler
     * is available, but handleClanAssigned returns false for it.
     */
    private static final Set<ShinobiClan> AVAILABLE_CLANS = ConcurrentHashMap.newKeySet();
    private static final Map<ShinobiClan, Consumer<ServerPlayer>> CLAN_ASSIGNMENT_HANDLERS = new ConcurrentHashMap<>();

    private ShinobiAddonRegistry() {
    }

    /**
     * Repeat calls for one clan are allowed. The set keeps a single entry, a non-null handler
     * replaces the earlier one through put, and a null handler leaves any earlier handler in
     * place.
     */
    public static void registerClan(ShinobiClan clan, Consumer<ServerPlayer> assignmentHandler) {
        if (clan == null) {
            throw new IllegalArgumentException("clan");
        }

        AVAILABLE_CLANS.add(clan);
        if (assignmentHandler != null) {
            CLAN_ASSIGNMENT_HANDLERS.put(clan, assignmentHandler);
        }
    }

    public static boolean isClanAvailable(ShinobiClan clan) {
        return clan != null && AVAILABLE_CLANS.contains(clan);
    }

    /**
     * Returns whether a handler ran. The clan must be non-null, because ConcurrentHashMap.get
     * throws NullPointerException for a null key.
     */
    public static boolean handleClanAssigned(ServerPlayer player, ShinobiClan clan) {
        Consumer<ServerPlayer> handler = CLAN_ASSIGNMENT_HANDLERS.get(clan);
        if (handler == null) {
            return false;
        }

        handler.accept(player);
        return true;
    }

    public static void registerSlotAction(String actionKey, String translationKey,
            BiFunction<ServerPlayer, Boolean, Boolean> caster) {
        // The key needs a lowercase namespace, a colon and a path, e.g. "myaddon:fire/ball"
        // passes, while "fireball" (no colon) and "MyAddon:ball" (uppercase) are rejected.
        if (actionKey == null || !actionKey.matches("[a-z0-9_.-]+:[a-z0-9_/.-]+")) {
            throw new IllegalArgumentException("Addon slot actions require a namespaced key: " + actionKey);
        }
        if (translationKey == null || translationKey.isBlank()) {
            throw new IllegalArgumentException("translationKey");
        }
        if (caster == null) {
            throw new IllegalArgumentException("caster");
        }

        // putIfAbsent does the duplicate check and the insert in one atomic step, so the first
        // registration of a key wins and the later one throws.
        SlotAction previous = SLOT_ACTIONS.putIfAbsent(actionKey, new SlotAction(translationKey, caster));
        if (previous != null) {
            throw new IllegalStateException("Duplicate addon slot action: " + actionKey);
        }
    }

    public static boolean isSlotAction(String actionKey) {
        return actionKey != null && SLOT_ACTIONS.containsKey(actionKey);
    }

    public static Component slotDisplayName(String actionKey) {
        SlotAction action = SLOT_ACTIONS.get(actionKey);
        // Unknown keys fall back to m_237119_ instead of a translated name, so callers always get
        // a Component back.
        return action == null ? Component.m_237119_() : Component.m_237115_(action.translationKey());
    }

    public static boolean castSlotAction(ServerPlayer player, String actionKey, boolean controlDown) {
        SlotAction action = SLOT_ACTIONS.get(actionKey);
        // Boolean.TRUE.equals makes a caster that returns null count as false, the same as an
        // unregistered key; exceptions from the caster propagate to the caller.
        return action != null && Boolean.TRUE.equals(action.caster().apply(player, controlDown));
    }

    public static void registerJutsu(JutsuType jutsuType, BiFunction<ServerPlayer, Boolean, Boolean> caster) {
        if (jutsuType == null) {
            throw new IllegalArgumentException("jutsuType");
        }
        if (caster == null) {
            throw new IllegalArgumentException("caster");
        }

        BiFunction<ServerPlayer, Boolean, Boolean> previous = JUTSU_CASTERS.putIfAbsent(jutsuType, caster);
        if (previous != null) {
            throw new IllegalStateException("Duplicate addon jutsu handler: " + jutsuType.key());
        }
    }

    public static boolean isAddonJutsu(JutsuType jutsuType) {
        return jutsuType != null && JUTSU_CASTERS.containsKey(jutsuType);
    }

    public static boolean castAddonJutsu(ServerPlayer player, JutsuType jutsuType, boolean controlDown) {
        BiFunction<ServerPlayer, Boolean, Boolean> caster = JUTSU_CASTERS.get(jutsuType);
        return caster != null && Boolean.TRUE.equals(caster.apply(player, controlDown));
    }

    public static void registerJutsuItem(JutsuType jutsuType, Supplier<? extends Item> itemSupplier) {
        if (jutsuType == null) {
            throw new IllegalArgumentException("jutsuType");
        }
        if (itemSupplier == null) {
            throw new IllegalArgumentException("itemSupplier");
        }

        Supplier<? extends Item> previous = JUTSU_ITEMS.putIfAbsent(jutsuType, itemSupplier);
        if (previous != null) {
            throw new IllegalStateException("Duplicate addon jutsu item: " + jutsuType.key());
        }
    }

    /**
     * The supplier is invoked on every call and its result is not cached here; a jutsu with no
     * registered item yields null.
     */
    public static Item jutsuItem(JutsuType jutsuType) {
        Supplier<? extends Item> supplier = JUTSU_ITEMS.get(jutsuType);
        return supplier == null ? null : supplier.get();
    }

    /**
     * Pairs a slot action's display translation key with its caster so both come from one map
     * lookup.
     */
    private record SlotAction(String translationKey, BiFunction<ServerPlayer, Boolean, Boolean> caster) {
    }
}
