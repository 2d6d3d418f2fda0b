/*
 * Keeps a player's tailed-beast records in the player's persistent NBT under one root compound.
 * The OWNED compound holds one sub-compound per sealed type, keyed by the type's key, and TYPE
 * names the selected one. Every access goes through data, which creates the root and runs
 * migrateLegacy each time. saveBeast and mirrorSelected copy the selected beast's stage, bond and
 * bomb values onto the root as flat fields. Reads clamp their values, and setters that change
 * visible state call the sync methods of BijuuManager or PlayerSkillData.
 */
package org.miriro.mod;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

public final class PlayerBijuuData {
    private static final String ROOT = "MiriRoBijuu";
    private static final String TYPE = "type";
    private static final String OWNED = "owned";
    private static final String UNLOCKED = "unlocked_stage";
    private static final String ACTIVE = "active_stage";
    private static final String BOND = "bond";
    private static final String CONTINUOUS = "continuous_bombs";
    private static final String SEALED_DAY = "sealed_day";
    private static final String BOND_DAYS = "bond_days";
    private static final String LAST_DIALOGUE_DAY = "last_dialogue_day";
    private static final String DIALOGUES_TODAY = "dialogues_today";
    private static final String LINEAGE = "lineage";
    private static final String LOCATOR_TYPE = "locator_type";
    private static final String LOCATOR_X = "locator_x";
    private static final String LOCATOR_Z = "locator_z";
    private static final String LOCATOR_COUNTDOWN = "locator_countdown";

    private PlayerBijuuData() {
    }

    /**
     * Because migration runs on every call, each public method sees an OWNED compound, a selected
     * type when one is owned, and unlocked stages of at least 3.
     */
    private static CompoundTag data(ServerPlayer player) {
        CompoundTag persistent = player.getPersistentData();
        if (!persistent.m_128425_(ROOT, 10)) {
            persistent.m_128365_(ROOT, new CompoundTag());
        }
        CompoundTag root = persistent.m_128469_(ROOT);
        migrateLegacy(root);
        return root;
    }

    /**
     * Converts the flat single-beast layout: if TYPE names a type that has no OWNED entry, the
     * root's flat fields are copied into a new entry for it.
     */
    private static void migrateLegacy(CompoundTag root) {
        if (!root.m_128425_(OWNED, 10)) {
            root.m_128365_(OWNED, new CompoundTag());
        }
        CompoundTag owned = root.m_128469_(OWNED);

        BijuuType legacyType = BijuuType.byKey(root.m_128461_(TYPE));
        if (legacyType != null && !owned.m_128425_(legacyType.key(), 10)) {
            CompoundTag beast = new CompoundTag();
            beast.m_128405_(UNLOCKED, root.m_128451_(UNLOCKED));
            beast.m_128405_(ACTIVE, root.m_128451_(ACTIVE));
            beast.m_128350_(BOND, root.m_128457_(BOND));
            beast.m_128379_(CONTINUOUS, root.m_128471_(CONTINUOUS));
            owned.m_128365_(legacyType.key(), beast);
        }

        // If TYPE is missing or unknown, the first owned type in enum order becomes the selection.
        if (legacyType == null) {
            for (BijuuType candidate : BijuuType.values()) {
                if (owned.m_128425_(candidate.key(), 10)) {
                    root.m_128359_(TYPE, candidate.key());
                    break;
                }
            }
        }
        // Raises every owned beast to an unlocked stage of at least 3, so a stored 1 is read back
        // as 3.
        for (BijuuType candidate : BijuuType.values()) {
            if (owned.m_128425_(candidate.key(), 10)) {
                CompoundTag beast = owned.m_128469_(candidate.key());
                if (beast.m_128451_(UNLOCKED) < 3) {
                    beast.m_128405_(UNLOCKED, 3);
                }
                owned.m_128365_(candidate.key(), beast);
            }
        }

        root.m_128365_(OWNED, owned);
        mirrorSelected(root);
    }

    private static CompoundTag owned(CompoundTag root) {
        return root.m_128469_(OWNED);
    }

    /**
     * With no valid selection this returns a new, detached compound, so reads give 0 or false and
     * anything written to it is lost.
     */
    private static CompoundTag selectedData(CompoundTag root) {
        BijuuType selected = BijuuType.byKey(root.m_128461_(TYPE));
        if (selected == null) {
            return new CompoundTag();
        }
        CompoundTag owned = owned(root);
        return owned.m_128425_(selected.key(), 10) ? owned.m_128469_(selected.key()) : new CompoundTag();
    }

    /**
     * A type that is not owned also gets a detached compound; setters only keep their changes
     * because saveBeast writes the compound back under the type's key.
     */
    private static CompoundTag beastData(CompoundTag root, BijuuType type) {
        CompoundTag owned = owned(root);
        return owned.m_128425_(type.key(), 10) ? owned.m_128469_(type.key()) : new CompoundTag();
    }

    private static void saveBeast(CompoundTag root, BijuuType type, CompoundTag beast) {
        CompoundTag owned = owned(root);
        owned.m_128365_(type.key(), beast);
        root.m_128365_(OWNED, owned);
        mirrorSelected(root);
    }

    /**
     * Leaves the root's flat fields as they are when nothing valid is selected.
     */
    private static void mirrorSelected(CompoundTag root) {
        BijuuType selected = BijuuType.byKey(root.m_128461_(TYPE));
        if (selected == null || !owned(root).m_128425_(selected.key(), 10)) {
            return;
        }
        CompoundTag beast = owned(root).m_128469_(selected.key());
        root.m_128405_(UNLOCKED, beast.m_128451_(UNLOCKED));
        root.m_128405_(ACTIVE, beast.m_128451_(ACTIVE));
        root.m_128350_(BOND, beast.m_128457_(BOND));
        root.m_128379_(CONTINUOUS, beast.m_128471_(CONTINUOUS));
    }

    public static BijuuType type(ServerPlayer player) {
        return BijuuType.byKey(data(player).m_128461_(TYPE));
    }

    public static boolean has(ServerPlayer player, BijuuType type) {
        return type != null && owned(data(player)).m_128425_(type.key(), 10);
    }

    public static int sealedCount(ServerPlayer player) {
        CompoundTag owned = owned(data(player));
        int count = 0;
        for (BijuuType type : BijuuType.values()) {
            if (owned.m_128425_(type.key(), 10)) {
                count++;
            }
        }
        return count;
    }

    public static List<BijuuType> sealedTypes(ServerPlayer player) {
        CompoundTag owned = owned(data(player));
        List<BijuuType> result = new ArrayList<>();
        for (BijuuType type : BijuuType.values()) {
            if (owned.m_128425_(type.key(), 10)) {
                result.add(type);
            }
        }
        return result;
    }

    public static int unlockedStage(ServerPlayer player) {
        return unlockedStage(player, type(player));
    }

    public static int unlockedStage(ServerPlayer player, BijuuType type) {
        if (type == null) {
            return 0;
        }
        // Clamped to 0..4 whatever is stored; a null type reads as 0.
        return Math.max(0, Math.min(4, beastData(data(player), type).m_128451_(UNLOCKED)));
    }

    public static int activeStage(ServerPlayer player) {
        BijuuType type = type(player);
        int unlocked = unlockedStage(player, type);
        // Only JUUBI with unlocked stage 4 can reach an active stage of 5; otherwise the cap is
        // the unlocked stage, so a stored 5 on a beast unlocked to 3 reads as 3.
        int maximum = type == BijuuType.JUUBI && unlocked >= 4 ? 5 : unlocked;
        return Math.max(0, Math.min(maximum, selectedData(data(player)).m_128451_(ACTIVE)));
    }

    public static float bond(ServerPlayer player) {
        // Clamped to 0..50.
        return Math.max(0.0F, Math.min(50.0F, selectedData(data(player)).m_128457_(BOND)));
    }

    public static boolean continuousBombs(ServerPlayer player) {
        return selectedData(data(player)).m_128471_(CONTINUOUS);
    }

    public static boolean seal(ServerPlayer player, BijuuType type) {
        return seal(player, type, UUID.randomUUID());
    }

    /**
     * Refuses null types and types already owned. A new beast starts unlocked to 3 with no bond,
     * stores the day number (world time divided by 24000) and becomes the selection. A null
     * lineage gets a random one.
     */
    public static boolean seal(ServerPlayer player, BijuuType type, UUID lineage) {
        if (type == null || has(player, type)) {
            return false;
        }
        CompoundTag root = data(player);
        CompoundTag beast = new CompoundTag();
        beast.m_128405_(UNLOCKED, 3);
        beast.m_128405_(ACTIVE, 0);
        beast.m_128350_(BOND, 0.0F);
        beast.m_128379_(CONTINUOUS, false);
        beast.m_128356_(SEALED_DAY, player.m_9236_().m_46468_() / 24000L);
        // The bond wait shrinks with each beast sealed: the first gets 10 - 1 = 9 days, the fifth
        // 5, and the ninth or later 1.
        beast.m_128405_(BOND_DAYS, Math.max(1, 10 - (sealedCount(player) + 1)));
        beast.m_128356_(LAST_DIALOGUE_DAY, -1L);
        beast.m_128405_(DIALOGUES_TODAY, 0);
        beast.m_128362_(LINEAGE, lineage == null ? UUID.randomUUID() : lineage);
        CompoundTag owned = owned(root);
        owned.m_128365_(type.key(), beast);
        root.m_128365_(OWNED, owned);
        root.m_128359_(TYPE, type.key());
        mirrorSelected(root);
        BijuuManager.sync(player);
        PlayerSkillData.sync(player);
        return true;
    }

    /**
     * Older entries without a lineage get a random one the first time it is asked for, and it is
     * saved, so later calls return the same UUID.
     */
    public static UUID lineage(ServerPlayer player, BijuuType type) {
        if (type == null || !has(player, type)) {
            return null;
        }
        CompoundTag root = data(player);
        CompoundTag beast = beastData(root, type);
        if (!beast.m_128403_(LINEAGE)) {
            beast.m_128362_(LINEAGE, UUID.randomUUID());
            saveBeast(root, type, beast);
        }
        return beast.m_128342_(LINEAGE);
    }

    /**
     * When the removed beast was selected, the first remaining owned type in enum order takes
     * over. If none remains, TYPE stays unset and mirrorSelected leaves the root fields alone.
     */
    public static boolean unseal(ServerPlayer player, BijuuType type) {
        if (type == null || !has(player, type)) {
            return false;
        }
        CompoundTag root = data(player);
        CompoundTag owned = owned(root);
        owned.m_128473_(type.key());
        root.m_128365_(OWNED, owned);
        if (type.key().equals(root.m_128461_(TYPE))) {
            root.m_128473_(TYPE);
            for (BijuuType candidate : BijuuType.values()) {
                if (owned.m_128425_(candidate.key(), 10)) {
                    root.m_128359_(TYPE, candidate.key());
                    break;
                }
            }
        }
        mirrorSelected(root);
        BijuuManager.sync(player);
        return true;
    }

    public static int bondDays(ServerPlayer player, BijuuType type) {
        ensureBondSchedule(player, type);
        CompoundTag beast = beastData(data(player), type);
        int value = beast.m_128451_(BOND_DAYS);
        // A stored value of zero or less is replaced by the position-based default without being
        // saved: the beast at index 0 gets 9, the one at index 2 gets 7.
        return value <= 0 ? Math.max(1, 10 - Math.max(1, sealedTypes(player).indexOf(type) + 1)) : value;
    }

    public static long sealedDay(ServerPlayer player, BijuuType type) {
        ensureBondSchedule(player, type);
        return beastData(data(player), type).m_128454_(SEALED_DAY);
    }

    /**
     * Fills in a missing bond-day count from the beast's position in sealedTypes and a missing
     * sealed day with today. The beast is saved back even when nothing changed.
     */
    private static void ensureBondSchedule(ServerPlayer player, BijuuType type) {
        if (type == null || !has(player, type)) {
            return;
        }
        CompoundTag root = data(player);
        CompoundTag beast = beastData(root, type);
        if (!beast.m_128425_(BOND_DAYS, 3)) {
            int order = Math.max(1, sealedTypes(player).indexOf(type) + 1);
            beast.m_128405_(BOND_DAYS, Math.max(1, 10 - order));
        }
        if (!beast.m_128425_(SEALED_DAY, 4)) {
            beast.m_128356_(SEALED_DAY, player.m_9236_().m_46468_() / 24000L);
        }
        saveBeast(root, type, beast);
    }

    /**
     * True once whole days since sealing reach the bond days. Sealed on day 10 with 9 bond days,
     * it becomes ready on day 19.
     */
    public static boolean bondReady(ServerPlayer player, BijuuType type) {
        return type != null
                && has(player, type)
                && player.m_9236_().m_46468_() / 24000L - sealedDay(player, type) >= bondDays(player, type);
    }

    /**
     * Seeing a new day resets the count to 0 and stores it, so this read also writes.
     */
    public static int dialoguesToday(ServerPlayer player, BijuuType type, long day) {
        CompoundTag root = data(player);
        CompoundTag beast = beastData(root, type);
        if (beast.m_128454_(LAST_DIALOGUE_DAY) != day) {
            beast.m_128356_(LAST_DIALOGUE_DAY, day);
            beast.m_128405_(DIALOGUES_TODAY, 0);
            saveBeast(root, type, beast);
            return 0;
        }
        return beast.m_128451_(DIALOGUES_TODAY);
    }

    /**
     * Increments the count for the given day, starting from 0 when the stored day differs.
     */
    public static void markDialogue(ServerPlayer player, BijuuType type, long day) {
        CompoundTag root = data(player);
        CompoundTag beast = beastData(root, type);
        if (beast.m_128454_(LAST_DIALOGUE_DAY) != day) {
            beast.m_128405_(DIALOGUES_TODAY, 0);
        }
        beast.m_128356_(LAST_DIALOGUE_DAY, day);
        beast.m_128405_(DIALOGUES_TODAY, beast.m_128451_(DIALOGUES_TODAY) + 1);
        saveBeast(root, type, beast);
    }

    /**
     * The previous beast's active stage is reset and saved before TYPE changes, because saveBeast
     * mirrors whatever is selected at the time it runs. Selecting the same type again still resets
     * its active stage.
     */
    public static boolean select(ServerPlayer player, BijuuType type) {
        if (!has(player, type)) {
            return false;
        }
        CompoundTag root = data(player);
        BijuuType previous = BijuuType.byKey(root.m_128461_(TYPE));
        if (previous != null && owned(root).m_128425_(previous.key(), 10)) {
            CompoundTag old = owned(root).m_128469_(previous.key());
            old.m_128405_(ACTIVE, 0);
            saveBeast(root, previous, old);
        }
        root.m_128359_(TYPE, type.key());
        mirrorSelected(root);
        BijuuManager.sync(player);
        return true;
    }

    /**
     * Needs at least two beasts unlocked to stage 4. It moves to the next one in enum order and
     * wraps around. With eligible [A, B, C], C moves to A, and a current type that is not eligible
     * (index -1) moves to A.
     */
    public static BijuuType cycleFullForm(ServerPlayer player) {
        List<BijuuType> eligible = sealedTypes(player).stream()
                .filter(type -> unlockedStage(player, type) >= 4)
                .toList();
        if (eligible.size() < 2) {
            return null;
        }
        BijuuType current = type(player);
        int index = eligible.indexOf(current);
        BijuuType next = eligible.get(Math.floorMod(index + 1, eligible.size()));
        select(player, next);
        return next;
    }

    public static void setUnlockedStage(ServerPlayer player, int stage) {
        BijuuType type = type(player);
        setUnlockedStage(player, type, stage);
    }

    /**
     * Clamps to 0..4 but leaves the stored active stage as it is; activeStage clamps it when it is
     * read.
     */
    public static void setUnlockedStage(ServerPlayer player, BijuuType type, int stage) {
        if (type == null) {
            return;
        }
        CompoundTag root = data(player);
        CompoundTag beast = beastData(root, type);
        beast.m_128405_(UNLOCKED, Math.max(0, Math.min(4, stage)));
        saveBeast(root, type, beast);
        BijuuManager.sync(player);
    }

    /**
     * Maxes bond and unlocks stage 4. Moving the sealed day back by the bond days makes bondReady
     * true at once: today minus (today minus the bond days) equals the bond days.
     */
    public static boolean completeBond(ServerPlayer player, BijuuType type) {
        if (type == null || !has(player, type)) {
            return false;
        }
        ensureBondSchedule(player, type);
        CompoundTag root = data(player);
        CompoundTag beast = beastData(root, type);
        beast.m_128350_(BOND, 50.0F);
        beast.m_128405_(UNLOCKED, 4);
        beast.m_128356_(SEALED_DAY, player.m_9236_().m_46468_() / 24000L - bondDays(player, type));
        saveBeast(root, type, beast);
        BijuuManager.sync(player);
        PlayerSkillData.sync(player);
        return true;
    }

    /**
     * Uses the same cap as activeStage, so the stored value is already inside the range that is
     * read back.
     */
    public static void setActiveStage(ServerPlayer player, int stage) {
        BijuuType type = type(player);
        if (type == null) {
            return;
        }
        CompoundTag root = data(player);
        CompoundTag beast = beastData(root, type);
        int unlocked = unlockedStage(player, type);
        int maximum = type == BijuuType.JUUBI && unlocked >= 4 ? 5 : unlocked;
        beast.m_128405_(ACTIVE, Math.max(0, Math.min(maximum, stage)));
        saveBeast(root, type, beast);
        BijuuManager.sync(player);
    }

    public static void setContinuousBombs(ServerPlayer player, boolean value) {
        BijuuType type = type(player);
        if (type == null) {
            return;
        }
        CompoundTag root = data(player);
        CompoundTag beast = beastData(root, type);
        beast.m_128379_(CONTINUOUS, value);
        saveBeast(root, type, beast);
    }

    /**
     * Negative amounts add nothing; setBond then clamps the total to 50.
     */
    public static void addBond(ServerPlayer player, float amount) {
        setBond(player, bond(player) + Math.max(0.0F, amount));
    }

    public static void setBond(ServerPlayer player, float value) {
        BijuuType type = type(player);
        if (type == null) {
            return;
        }
        CompoundTag root = data(player);
        CompoundTag beast = beastData(root, type);
        beast.m_128350_(BOND, Math.max(0.0F, Math.min(50.0F, value)));
        saveBeast(root, type, beast);
    }

    /**
     * Locator fields live on the root, not on a beast, so only one target is tracked per player.
     * The countdown starts at -1 until setLocatorCountdown is called.
     */
    public static void setLocator(ServerPlayer player, BijuuType type, int x, int z) {
        CompoundTag data = data(player);
        data.m_128359_(LOCATOR_TYPE, type.key());
        data.m_128405_(LOCATOR_X, x);
        data.m_128405_(LOCATOR_Z, z);
        data.m_128405_(LOCATOR_COUNTDOWN, -1);
    }

    public static BijuuType locatorType(ServerPlayer player) {
        return BijuuType.byKey(data(player).m_128461_(LOCATOR_TYPE));
    }

    public static int locatorX(ServerPlayer player) {
        return data(player).m_128451_(LOCATOR_X);
    }

    public static int locatorZ(ServerPlayer player) {
        return data(player).m_128451_(LOCATOR_Z);
    }

    public static int locatorCountdown(ServerPlayer player) {
        return data(player).m_128451_(LOCATOR_COUNTDOWN);
    }

    public static void setLocatorCountdown(ServerPlayer player, int ticks) {
        data(player).m_128405_(LOCATOR_COUNTDOWN, ticks);
    }

    public static void clearLocator(ServerPlayer player) {
        CompoundTag data = data(player);
        data.m_128473_(LOCATOR_TYPE);
        data.m_128473_(LOCATOR_X);
        data.m_128473_(LOCATOR_Z);
        data.m_128473_(LOCATOR_COUNTDOWN);
    }

    /**
     * Carries the whole root compound, with all owned beasts and locator fields, from the old
     * player entity to the new one. If the old player has no root, the new player's data is left
     * untouched.
     */
    public static void copy(ServerPlayer oldPlayer, ServerPlayer newPlayer) {
        if (oldPlayer.getPersistentData().m_128425_(ROOT, 10)) {
            newPlayer.getPersistentData().m_128365_(ROOT, oldPlayer.getPersistentData().m_128469_(ROOT).m_6426_());
        }
    }
}
