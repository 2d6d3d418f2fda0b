/*
 * Seven ranks in ascending order of mission-point thresholds. forPoints relies on that order: it
 * scans every rank and keeps the last threshold met. fromKey falls back to ACADEMY_STUDENT for
 * unknown keys.
 */
package org.miriro.mod;

import net.minecraft.network.chat.Component;

public enum NinjaRank {
    ACADEMY_STUDENT("academy_student", 0),
    GENIN("genin", 50),
    CHUNIN("chunin", 200),
    JONIN("jonin", 600),
    ANBU("anbu", 1500),
    HALF_KAGE("half_kage", 3500),
    KAGE("kage", 7000);

    private final String key;
    private final int requiredMissionPoints;

    NinjaRank(String key, int requiredMissionPoints) {
        this.key = key;
        this.requiredMissionPoints = requiredMissionPoints;
    }

    public String key() {
        return key;
    }

    public Component displayComponent() {
        return ModText.text("rank." + key);
    }

    public int requiredMissionPoints() { return requiredMissionPoints; }

    /**
     * For example, 250 points meets the ACADEMY_STUDENT, GENIN and CHUNIN thresholds and returns
     * CHUNIN; negative points meet none and keep the ACADEMY_STUDENT default.
     */
    public static NinjaRank forPoints(int missionPoints) {
        NinjaRank result = ACADEMY_STUDENT;
        for (NinjaRank rank : values()) {
            if (missionPoints >= rank.requiredMissionPoints) result = rank;
        }
        return result;
    }

    public static NinjaRank fromKey(String key) {
        for (NinjaRank rank : values()) {
            if (rank.key.equals(key)) return rank;
        }
        // Unknown or null keys map to the lowest rank rather than null.
        return ACADEMY_STUDENT;
    }
}
