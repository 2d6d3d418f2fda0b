/*
 * Holds one target name, selected slot and key for the client. Null strings are stored as empty,
 * and -1 marks a cleared slot. ClientEyeStateData clears these values when the local eye key
 * becomes blank.
 */
package org.miriro.mod.client;

public final class ClientDojutsuInsightData {
    private static String targetName = "";
    private static int selectedSlot = -1;
    private static String jutsuKey = "";

    private ClientDojutsuInsightData() {}

    public static void set(String name, int slot, String key) {
        targetName = name == null ? "" : name;
        selectedSlot = slot;
        jutsuKey = key == null ? "" : key;
    }

    public static String targetName() {
        return targetName;
    }

    public static int selectedSlot() {
        return selectedSlot;
    }

    public static String jutsuKey() {
        return jutsuKey;
    }

    public static void clear() {
        set("", -1, "");
    }
}
