/*
 * Holds the client's copy of the player's shinobi profile in static fields, which set replaces as
 * a whole and the getters and has-checks read. set clears and refills each list, so no entries
 * survive from an earlier call, and the list getters return List.copyOf snapshots that callers
 * cannot use to change the stored lists. Rank and village are resolved from their string keys
 * once, inside set, but the single clan is resolved from clanKey again on every getClan call.
 * Until the first set, fields keep their declared defaults: an empty clanKey, rank
 * ACADEMY_STUDENT, hostile spawns on and a null village.
 */
package org.miriro.mod;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class ClientShinobiData {
    private static String clanKey = "";
    private static int jutsuPoints;
    private static int missionPoints;
    private static NinjaRank ninjaRank = NinjaRank.ACADEMY_STUDENT;
    private static boolean hostileNinjaSpawns = true;
    private static ShinobiVillage village;
    /**
     * Holds several clans, kept apart from the single clanKey; the clan display text and hasClan
     * read this list, not clanKey.
     */
    private static final List<ShinobiClan> CLANS = new ArrayList<>();
    private static final List<NatureRelease> NATURE_RELEASES = new ArrayList<>();
    private static final List<KekkeiGenkai> KEKKEI_GENKAI = new ArrayList<>();
    private static final List<JutsuType> UNLOCKED_JUTSUS = new ArrayList<>();

    private ClientShinobiData() {
    }

    /**
     * Each list argument is copied element by element into the stored list, so later changes to
     * the caller's lists do not reach this state.
     */
    public static void set(
            String clan,
            List<ShinobiClan> clans,
            int points,
            List<NatureRelease> natureReleases,
            List<KekkeiGenkai> kekkeiGenkai,
            List<JutsuType> unlockedJutsus,
            int newMissionPoints,
            String rank,
            boolean hostileSpawns,
            String currentVillage
    ) {
        clanKey = clan;
        jutsuPoints = points;
        CLANS.clear();
        CLANS.addAll(clans);
        NATURE_RELEASES.clear();
        NATURE_RELEASES.addAll(natureReleases);
        KEKKEI_GENKAI.clear();
        KEKKEI_GENKAI.addAll(kekkeiGenkai);
        UNLOCKED_JUTSUS.clear();
        UNLOCKED_JUTSUS.addAll(unlockedJutsus);
        missionPoints = newMissionPoints;
        ninjaRank = NinjaRank.fromKey(rank);
        hostileNinjaSpawns = hostileSpawns;
        village = ShinobiVillage.fromKey(currentVillage);
    }

    public static ShinobiClan getClan() {
        // Resolved on every call, so the result always follows the clanKey from the latest set.
        return ShinobiClan.fromKey(clanKey);
    }

    public static String getClanKey() {
        return clanKey;
    }

    /**
     * Joins each clan's display name with ", ", so two clans give "A, B"; an empty list yields the
     * fixed text "Not revealed".
     */
    public static String getClanDisplayName() {
        if (CLANS.isEmpty()) {
            return "Not revealed";
        }
        List<String> names = new ArrayList<>();
        for (ShinobiClan clan : CLANS) {
            names.add(clan.displayName());
        }
        return String.join(", ", names);
    }

    public static Component getClanDisplayComponent() {
        return ModText.clans(CLANS);
    }

    public static int getJutsuPoints() {
        return jutsuPoints;
    }

    public static int getMissionPoints() {
        return missionPoints;
    }

    public static NinjaRank getNinjaRank() {
        return ninjaRank;
    }

    public static boolean hostileNinjaSpawnsEnabled() {
        return hostileNinjaSpawns;
    }

    public static ShinobiVillage getVillage() {
        return village;
    }

    public static List<NatureRelease> getNatureReleases() {
        return List.copyOf(NATURE_RELEASES);
    }

    public static boolean hasClan(ShinobiClan clan) {
        return CLANS.contains(clan);
    }

    public static List<ShinobiClan> getClans() {
        return List.copyOf(CLANS);
    }

    public static boolean hasNatureRelease(NatureRelease natureRelease) {
        return NATURE_RELEASES.contains(natureRelease);
    }

    public static boolean hasKekkeiGenkai(KekkeiGenkai kekkeiGenkai) {
        return KEKKEI_GENKAI.contains(kekkeiGenkai);
    }

    public static List<KekkeiGenkai> getKekkeiGenkai() {
        return List.copyOf(KEKKEI_GENKAI);
    }

    public static boolean hasUnlockedJutsu(JutsuType jutsuType) {
        return UNLOCKED_JUTSUS.contains(jutsuType);
    }

    /**
     * True for an UCHIHA member who lacks at least one of SHARINGAN, MANGEKYOU_SHARINGAN or
     * RINNEGAN. An Uchiha who holds all three falls through to the second test, which is true only
     * for a SENJU member with both EARTH and WATER releases but no MOKUTON.
     */
    public static boolean hasEligibleMissingKekkeiGenkai() {
        if (hasClan(ShinobiClan.UCHIHA)
                && (!hasKekkeiGenkai(KekkeiGenkai.SHARINGAN)
                || !hasKekkeiGenkai(KekkeiGenkai.MANGEKYOU_SHARINGAN)
                || !hasKekkeiGenkai(KekkeiGenkai.RINNEGAN))) {
            return true;
        }
        return hasClan(ShinobiClan.SENJU)
                && hasNatureRelease(NatureRelease.EARTH)
                && hasNatureRelease(NatureRelease.WATER)
                && !hasKekkeiGenkai(KekkeiGenkai.MOKUTON);
    }

    public static boolean hasAllNatureReleases() {
        // Compares the list's size with the number of NatureRelease constants instead of checking
        // each release in turn.
        return NATURE_RELEASES.size() >= NatureRelease.values().length;
    }

    /**
     * Works like getClanDisplayName but falls back to "None" when no release is stored.
     */
    public static String natureDisplayName() {
        if (NATURE_RELEASES.isEmpty()) {
            return "None";
        }
        List<String> names = new ArrayList<>();
        for (NatureRelease nature : NATURE_RELEASES) {
            names.add(nature.displayName());
        }
        return String.join(", ", names);
    }

    /**
     * Builds the text Component from the live list, not from a copy.
     */
    public static Component natureDisplayComponent() {
        return ModText.natures(NATURE_RELEASES);
    }
}
