/*
 * Holds client-side jutsu bar state in static fields, replaced all at once by set. The state is
 * the selected slot, the unlocked slot count, the next slot cost and 20 slot keys. Getters read
 * from that state and fall back to empty for slots out of range.
 */
package org.miriro.mod;

import java.util.ArrayList;
import java.util.List;

public class ClientJutsuBarData {
    private static int selectedSlot = 0;
    private static int unlockedSlotCount = 3;
    private static int nextSlotCost = 50;
    /**
     * Always holds exactly 20 entries, filled with empty strings at class load and refilled by
     * set.
     */
    private static final List<String> SLOTS = new ArrayList<>();

    static {
        for (int i = 0; i < 20; i++) {
            SLOTS.add("");
        }
    }

    private ClientJutsuBarData() {
    }

    public static void set(int selected, int unlockedSlots, int cost, List<String> slotValues) {
        // The unlocked count is clamped to 3..20, so the floorMod below never divides by zero.
        unlockedSlotCount = Math.max(3, Math.min(20, unlockedSlots));
        nextSlotCost = cost;
        // Wraps the selection into the unlocked range: -1 with 5 unlocked becomes 4.
        selectedSlot = Math.floorMod(selected, unlockedSlotCount);
        SLOTS.clear();

        // Shorter input is padded with empty strings and longer input is truncated to 20.
        for (int i = 0; i < 20; i++) {
            SLOTS.add(i < slotValues.size() ? slotValues.get(i) : "");
        }
    }

    public static int getSelectedSlot() {
        return selectedSlot;
    }

    public static int getUnlockedSlotCount() {
        return unlockedSlotCount;
    }

    public static int getNextSlotCost() {
        return nextSlotCost;
    }

    public static String getSlot(int slot) {
        return slot >= 0 && slot < SLOTS.size() ? SLOTS.get(slot) : "";
    }

    public static JutsuType getSlotJutsu(int slot) {
        return JutsuType.fromKey(getSlot(slot));
    }

    public static boolean isSlotUsable(int slot) {
        String value = getSlot(slot);
        // A slot is usable when its key maps to a JutsuType or names a slot action.
        return getSlotJutsu(slot) != null || PlayerJutsuData.isSlotAction(value);
    }
}
