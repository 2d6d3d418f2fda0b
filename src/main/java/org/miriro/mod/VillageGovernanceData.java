/*
 * Keeps one candidate record per player in world saved data and decides which player, if any,
 * holds each village's Kage seat. updatePlayer refreshes a player's record from their progress
 * data and stamps the game time they first reached the Kage threshold. activePlayerKage ranks the
 * qualifying candidates, and effectiveRank and effectiveNpcRank use that result to drop other
 * players and NPC Kages to half-Kage. Records persist through the save method and load.
 */
package org.miriro.mod;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;

public final class VillageGovernanceData extends SavedData {
    private static final String DATA_NAME = "naruto_shinobi_nations_governance";
    /**
     * Keyed by player UUID; a player has an entry only if they had a village at their last update.
     */
    private final Map<UUID, Candidate> candidates = new HashMap<>();

    /**
     * Loads through load, or creates an empty instance, under DATA_NAME on the level reached
     * through the given level's server, so callers share that stored instance.
     */
    public static VillageGovernanceData get(ServerLevel level) {
        ServerLevel storageLevel = level.m_7654_().m_129783_();
        return storageLevel.m_8895_().m_164861_(VillageGovernanceData::load, VillageGovernanceData::new,
                DATA_NAME);
    }

    public void updatePlayer(ServerPlayer player) {
        ShinobiVillage village = PlayerNinjaProgressData.village(player);
        if (village == null) {
            // Leaving a village drops the candidacy; the data is flagged changed only if an entry
            // was actually removed.
            if (candidates.remove(player.m_20148_()) != null) m_77762_();
            return;
        }
        int points = PlayerNinjaProgressData.missionPoints(player);
        Candidate old = candidates.get(player.m_20148_());
        // Long.MAX_VALUE means the Kage threshold has not been reached yet.
        long reachedAt = old == null ? Long.MAX_VALUE : old.reachedAt;
        // The stamp is set once and then carried over from the old record, even if points later
        // fall below the threshold.
        if (points >= NinjaRank.KAGE.requiredMissionPoints() && reachedAt == Long.MAX_VALUE) {
            reachedAt = player.m_284548_().m_46467_();
        }
        Candidate updated = new Candidate(player.m_20148_(), player.m_36316_().getName(),
                village, points, reachedAt);
        // Record equality compares all five fields, so a refresh with nothing new marks nothing
        // changed.
        if (!updated.equals(old)) {
            candidates.put(player.m_20148_(), updated);
            m_77762_();
        }
    }

    /**
     * Most points wins, ties go to the earlier reachedAt, then to the smaller UUID string; e.g.
     * two players with equal points who qualified at ticks 1200 and 900 resolve to the one at 900.
     * Returns null if nobody in the village qualifies.
     */
    public UUID activePlayerKage(ShinobiVillage village) {
        return candidates.values().stream()
                .filter(candidate -> candidate.village == village
                        && candidate.missionPoints >= NinjaRank.KAGE.requiredMissionPoints())
                .sorted(Comparator.comparingInt(Candidate::missionPoints).reversed()
                        .thenComparingLong(Candidate::reachedAt)
                        .thenComparing(candidate -> candidate.uuid.toString()))
                .map(Candidate::uuid)
                .findFirst()
                .orElse(null);
    }

    public boolean isActiveKage(ServerPlayer player) {
        ShinobiVillage village = PlayerNinjaProgressData.village(player);
        UUID active = village == null ? null : activePlayerKage(village);
        // Comparing against a null active Kage yields false, which covers players without a
        // village.
        return player.m_20148_().equals(active);
    }

    public ShinobiVillage villageOf(UUID playerId) {
        Candidate candidate = playerId == null ? null : candidates.get(playerId);
        return candidate == null ? null : candidate.village;
    }

    public NinjaRank effectiveRank(ServerPlayer player) {
        int points = PlayerNinjaProgressData.missionPoints(player);
        if (points >= NinjaRank.KAGE.requiredMissionPoints()) {
            // Without a village there is no seat to compete for, so reaching the threshold alone
            // gives full Kage.
            if (PlayerNinjaProgressData.village(player) == null) return NinjaRank.KAGE;
            return isActiveKage(player) ? NinjaRank.KAGE : NinjaRank.HALF_KAGE;
        }
        return NinjaRank.forPoints(points);
    }

    public static boolean isDefaultKage(NarutoNpcVariant variant, ShinobiVillage village) {
        return switch (village) {
            case LEAF -> variant == NarutoNpcVariant.TSUNADE;
            case SAND -> variant == NarutoNpcVariant.GAARA;
            case MIST -> variant == NarutoNpcVariant.MEI;
            case CLOUD -> variant == NarutoNpcVariant.RAIKAGE;
            case STONE -> variant == NarutoNpcVariant.ONOKI;
        };
    }

    public NinjaRank effectiveNpcRank(NarutoNpcVariant variant) {
        ShinobiVillage village = VillageAffiliation.of(variant);
        // Only Kage-ranked variants with a village can be demoted; all others keep their base
        // rank.
        if (village == null || variant.rank() != NinjaRank.KAGE) return variant.rank();
        // An active player Kage takes precedence; NPC Kages of that village drop to half-Kage.
        if (activePlayerKage(village) != null) return NinjaRank.HALF_KAGE;
        // With no player Kage, only the village's default NPC stays Kage; other Kage-ranked NPCs
        // of that village become half-Kage.
        return isDefaultKage(variant, village) ? NinjaRank.KAGE : NinjaRank.HALF_KAGE;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (Candidate candidate : candidates.values()) {
            CompoundTag entry = new CompoundTag();
            entry.m_128362_("Uuid", candidate.uuid);
            entry.m_128359_("Name", candidate.name);
            entry.m_128359_("Village", candidate.village.key());
            entry.m_128405_("MissionPoints", candidate.missionPoints);
            entry.m_128356_("ReachedAt", candidate.reachedAt);
            list.add(entry);
        }
        tag.m_128365_("Candidates", list);
        return tag;
    }

    private static VillageGovernanceData load(CompoundTag tag) {
        VillageGovernanceData data = new VillageGovernanceData();
        // Type 10 selects compound entries, so the cast below holds; entries with an unknown
        // village key or no UUID are skipped.
        for (Tag raw : tag.m_128437_("Candidates", 10)) {
            CompoundTag entry = (CompoundTag) raw;
            ShinobiVillage village = ShinobiVillage.fromKey(entry.m_128461_("Village"));
            if (village == null || !entry.m_128403_("Uuid")) continue;
            UUID uuid = entry.m_128342_("Uuid");
            data.candidates.put(uuid, new Candidate(uuid, entry.m_128461_("Name"), village,
                    entry.m_128451_("MissionPoints"), entry.m_128454_("ReachedAt")));
        }
        return data;
    }

    private record Candidate(UUID uuid, String name, ShinobiVillage village, int missionPoints,
                             long reachedAt) {
    }
}
