/*
 * Holds the client's view of village management: whether the player is the active kage, three
 * storage flags, and a list of villages with relation, score and treaty days. set rebuilds that
 * list from parallel arrays and then settles which target key is selected; setSelectedKey can
 * later change that key freely. Lookups search the list by key, and relation falls back to PEACE
 * for a village that is not in it.
 */
package org.miriro.mod;

import java.util.ArrayList;
import java.util.List;

public final class ClientVillageManagementData {
    private static final List<Target> TARGETS = new ArrayList<>();
    private static boolean activeKage;
    private static String selectedKey = "";
    private static boolean hasStorage;
    private static boolean canAccessStorage;
    private static boolean canManageStorage;

    private ClientVillageManagementData() {
    }

    public static void set(
            boolean activeKage,
            String[] keys,
            String[] names,
            String[] relations,
            int[] scores,
            int[] treatyDays,
            boolean[] self,
            String selectedKey,
            boolean hasStorage,
            boolean canAccessStorage,
            boolean canManageStorage
    ) {
        ClientVillageManagementData.activeKage = activeKage;
        ClientVillageManagementData.hasStorage = hasStorage;
        ClientVillageManagementData.canAccessStorage = canAccessStorage;
        ClientVillageManagementData.canManageStorage = canManageStorage;
        TARGETS.clear();
        // The arrays are read together by index, so only as many targets are built as the shortest
        // array allows; for example, 5 keys but 3 scores yield 3 targets.
        int size = Math.min(
                keys.length,
                Math.min(names.length, Math.min(relations.length, Math.min(scores.length, Math.min(treatyDays.length, self.length))))
        );
        for (int i = 0; i < size; i++) {
            TARGETS.add(new Target(
                    keys[i],
                    names[i],
                    VillageRelation.fromName(relations[i]),
                    scores[i],
                    treatyDays[i],
                    self[i]
            ));
        }
        // Keep the previous selection if the requested one is unknown and the previous one still exists
        if (selectedKey != null && !selectedKey.isBlank() && TARGETS.stream().anyMatch(target -> target.key.equals(selectedKey))) {
            // The requested key is taken only when it is non-blank and matches a target that was
            // just built.
            ClientVillageManagementData.selectedKey = selectedKey;
        } else if (TARGETS.stream().noneMatch(target -> target.key.equals(ClientVillageManagementData.selectedKey))) {
            // Reached only when the previous key is also gone; the first target becomes selected,
            // or "" if the list is empty. For example, a blank request after the old key "x"
            // vanished selects TARGETS.get(0).
            ClientVillageManagementData.selectedKey = TARGETS.isEmpty() ? "" : TARGETS.get(0).key;
        }
    }

    public static boolean isActiveKage() {
        return activeKage;
    }

    public static boolean hasStorage() {
        return hasStorage;
    }

    public static boolean canAccessStorage() {
        return canAccessStorage;
    }

    public static boolean canManageStorage() {
        return canManageStorage;
    }

    public static List<Target> targets() {
        return List.copyOf(TARGETS);
    }

    public static Target target(String key) {
        // Returns the first target whose key matches, or null when none does.
        return TARGETS.stream().filter(target -> target.key.equals(key)).findFirst().orElse(null);
    }

    public static VillageRelation relation(ShinobiVillage village) {
        Target target = target(village.key());
        return target == null ? VillageRelation.PEACE : target.relation;
    }

    public static String selectedKey() {
        return selectedKey;
    }

    public static void setSelectedKey(String selectedKey) {
        // The key is not checked against the target list, and null is stored as "".
        ClientVillageManagementData.selectedKey = selectedKey == null ? "" : selectedKey;
    }

    /**
     * One row of the list, built by set from the same index in each of the parallel arrays.
     */
    public record Target(
            String key,
            String name,
            VillageRelation relation,
            int score,
            int treatyDays,
            boolean self
    ) {
    }
}
