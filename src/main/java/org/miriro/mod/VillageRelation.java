/*
 * Relations between villages; fromName falls back to PEACE for any unrecognised name.
 */
package org.miriro.mod;

public enum VillageRelation {
    WAR,
    PEACE,
    NON_AGGRESSION,
    ALLIANCE;

    public static VillageRelation fromName(String name) {
        try {
            return VillageRelation.valueOf(name);
        } catch (IllegalArgumentException exception) {
            return PEACE;
        }
    }
}
