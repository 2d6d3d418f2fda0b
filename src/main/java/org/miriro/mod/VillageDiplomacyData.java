/*
 * Keeps the diplomatic state between every pair of ShinobiVillage values: a relation, a score from
 * -100 to 100, pending treaty offers, and tick timestamps for war and alliance locks,
 * non-aggression expiry, NPC evaluation and insult cooldowns. Relations and scores are stored in
 * both directions so that lookups work with either argument order, while the timestamp maps use
 * one order-independent pair key. Offers are directional: one side proposes and the other accepts
 * or rejects, or both propose the same thing through offerOrAccept. tick expires non-aggression
 * treaties and moves non-allied scores toward zero every 240,000 ticks. m_7176_ and load convert
 * all of this to and from a CompoundTag.
 */
package org.miriro.mod;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class VillageDiplomacyData extends SavedData {
    private static final String DATA_NAME = "naruto_shinobi_nations_diplomacy";
    /**
     * Thirty blocks of 24,000 ticks, or 720,000 ticks, the same unit that offers use for one day.
     * A new war or alliance cannot be undone until this much time has passed since it began.
     */
    public static final long DIPLOMACY_LOCK_TICKS = 24_000L * 30L;

    /**
     * Both maps are filled for every village in the constructor, so get(first) is never null for a
     * non-null village. Every write stores the value under both [a][b] and [b][a].
     */
    private final Map<ShinobiVillage, EnumMap<ShinobiVillage, VillageRelation>> relations = new EnumMap<>(ShinobiVillage.class);
    private final Map<ShinobiVillage, EnumMap<ShinobiVillage, Integer>> scores = new EnumMap<>(ShinobiVillage.class);
    /**
     * Keyed by offerKey, which includes direction, so "A to B for PEACE" and "B to A for PEACE"
     * are separate entries. The value is the proposer.
     */
    private final Map<String, ShinobiVillage> pendingOffers = new HashMap<>();
    private final Map<String, Integer> pendingOfferDays = new HashMap<>();
    /**
     * The three timestamp maps below use pairKey, so each unordered pair has at most one entry in
     * each map.
     */
    private final Map<String, Long> nonAggressionUntil = new HashMap<>();
    private final Map<String, Long> warStartedAt = new HashMap<>();
    private final Map<String, Long> allianceStartedAt = new HashMap<>();
    private final Map<String, Long> npcEvaluationTimes = new HashMap<>();
    private final Map<String, Long> insultCooldowns = new HashMap<>();
    /**
     * Keyed by player UUID, and not written by m_7176_.
     */
    private final Map<UUID, Confirmation> confirmations = new HashMap<>();
    /**
     * The index of the last 240,000-tick period in which scores were decayed. Zero means decay has
     * not yet been started.
     */
    private long normalizationPeriod;

    public VillageDiplomacyData() {
        for (ShinobiVillage village : ShinobiVillage.values()) {
            relations.put(village, new EnumMap<>(ShinobiVillage.class));
            scores.put(village, new EnumMap<>(ShinobiVillage.class));
        }
    }

    /**
     * Resolves the instance through level.m_7654_().m_129783_() and its m_8895_() storage, passing
     * load, the no-argument constructor and DATA_NAME to m_164861_. Calls from any level therefore
     * reach the same stored object.
     */
    public static VillageDiplomacyData get(ServerLevel level) {
        ServerLevel overworld = level.m_7654_().m_129783_();
        return overworld.m_8895_().m_164861_(
                VillageDiplomacyData::load,
                VillageDiplomacyData::new,
                DATA_NAME
        );
    }

    /**
     * A village is always treated as allied with itself. A pair with no stored entry counts as
     * PEACE.
     */
    public VillageRelation relation(ShinobiVillage first, ShinobiVillage second) {
        if (first == second) return VillageRelation.ALLIANCE;
        return relations.get(first).getOrDefault(second, VillageRelation.PEACE);
    }

    public int score(ShinobiVillage first, ShinobiVillage second) {
        if (first == second) return 100;
        return scores.get(first).getOrDefault(second, 0);
    }

    /**
     * Leaving a relation deletes the timestamp that only applied to it. For example, moving from
     * WAR to PEACE drops warStartedAt, so a later war begins a new lock. Entering ALLIANCE raises
     * the score to at least 40, the same floor that addScore and tick keep.
     */
    public void setRelation(ShinobiVillage first, ShinobiVillage second, VillageRelation relation) {
        if (first == second) return;
        relations.get(first).put(second, relation);
        relations.get(second).put(first, relation);
        if (relation != VillageRelation.NON_AGGRESSION) {
            nonAggressionUntil.remove(pairKey(first, second));
        }
        if (relation != VillageRelation.WAR) {
            warStartedAt.remove(pairKey(first, second));
        }
        if (relation != VillageRelation.ALLIANCE) {
            allianceStartedAt.remove(pairKey(first, second));
        }
        if (relation == VillageRelation.ALLIANCE && score(first, second) < 40) {
            setScore(first, second, 40);
        }
        m_77762_();
    }

    /**
     * The start time is recorded after setRelation because setRelation only clears stamps for
     * relations being left. The WAR stamp stays and warPeaceLockRemaining counts from it.
     */
    public void declareWar(ShinobiVillage first, ShinobiVillage second, long now) {
        setRelation(first, second, VillageRelation.WAR);
        warStartedAt.put(pairKey(first, second), now);
        m_77762_();
    }

    public void formAlliance(ShinobiVillage first, ShinobiVillage second, long now) {
        setRelation(first, second, VillageRelation.ALLIANCE);
        allianceStartedAt.put(pairKey(first, second), now);
        m_77762_();
    }

    /**
     * Returns false, and changes nothing, when the pair is not allied or the alliance lock has not
     * yet run out.
     */
    public boolean endAlliance(ShinobiVillage first, ShinobiVillage second, long now) {
        if (relation(first, second) != VillageRelation.ALLIANCE || allianceLockRemaining(first, second, now) > 0L) {
            return false;
        }
        setRelation(first, second, VillageRelation.PEACE);
        return true;
    }

    /**
     * Example: a war started at tick 1,000, checked at tick 100,000, gives 1,000 + 720,000 -
     * 100,000 = 621,000 ticks remaining. If there is no stamp, or the pair is not at war, the
     * result is 0.
     */
    public long warPeaceLockRemaining(ShinobiVillage first, ShinobiVillage second, long now) {
        if (relation(first, second) != VillageRelation.WAR) return 0L;
        Long started = warStartedAt.get(pairKey(first, second));
        return started == null ? 0L : Math.max(0L, started + DIPLOMACY_LOCK_TICKS - now);
    }

    public long allianceLockRemaining(ShinobiVillage first, ShinobiVillage second, long now) {
        if (relation(first, second) != VillageRelation.ALLIANCE) return 0L;
        Long started = allianceStartedAt.get(pairKey(first, second));
        return started == null ? 0L : Math.max(0L, started + DIPLOMACY_LOCK_TICKS - now);
    }

    /**
     * Gives the lock for whichever relation the pair currently has. PEACE has no lock and returns
     * 0.
     */
    public long relationLockRemaining(ShinobiVillage first, ShinobiVillage second, long now) {
        return switch (relation(first, second)) {
            case WAR -> warPeaceLockRemaining(first, second, now);
            case ALLIANCE -> allianceLockRemaining(first, second, now);
            case NON_AGGRESSION -> nonAggressionRemaining(first, second, now);
            default -> 0L;
        };
    }

    /**
     * Sets the score directly, limited to -100..100. Unlike addScore, it does not apply the
     * alliance floor of 40.
     */
    public void setScore(ShinobiVillage first, ShinobiVillage second, int value) {
        if (first == null || second == null || first == second) return;
        int clamped = Math.max(-100, Math.min(100, value));
        scores.get(first).put(second, clamped);
        scores.get(second).put(first, clamped);
        m_77762_();
    }

    /**
     * Example: an allied pair at 45 with amount -20 gives 25, which is then raised back to 40. A
     * non-allied pair at 95 with amount +10 is capped at 100.
     */
    public void addScore(ShinobiVillage first, ShinobiVillage second, int amount) {
        if (first == null || second == null || first == second) return;
        int updated = Math.max(-100, Math.min(100, score(first, second) + amount));
        if (relation(first, second) == VillageRelation.ALLIANCE) {
            updated = Math.max(40, updated);
        }
        scores.get(first).put(second, updated);
        scores.get(second).put(first, updated);
        m_77762_();
    }

    /**
     * War cannot be offered. A negative duration is stored as 0. A repeated offer with the same
     * direction and relation replaces the earlier one.
     */
    public void createOffer(ShinobiVillage proposer, ShinobiVillage target, VillageRelation desired, int durationDays) {
        if (proposer == null || target == null || proposer == target || desired == VillageRelation.WAR) return;
        String key = offerKey(proposer, target, desired);
        pendingOffers.put(key, proposer);
        pendingOfferDays.put(key, Math.max(0, durationDays));
        m_77762_();
    }

    public boolean hasOffer(ShinobiVillage proposer, ShinobiVillage target, VillageRelation desired) {
        // Compares with ==, so this is true only when an entry exists and its stored proposer is
        // this village.
        return pendingOffers.get(offerKey(proposer, target, desired)) == proposer;
    }

    public int offerDays(ShinobiVillage proposer, ShinobiVillage target, VillageRelation desired) {
        return pendingOfferDays.getOrDefault(offerKey(proposer, target, desired), 0);
    }

    /**
     * Goes through every stored offer and rebuilds the expected key for each of the three
     * offerable relations. An entry is returned only if its key matches one addressed to target,
     * so offers that target made to others are left out.
     */
    public List<PendingOffer> offersFor(ShinobiVillage target) {
        List<PendingOffer> result = new ArrayList<>();
        for (Map.Entry<String, ShinobiVillage> entry : pendingOffers.entrySet()) {
            ShinobiVillage proposer = entry.getValue();
            for (VillageRelation desired : new VillageRelation[]{
                    VillageRelation.PEACE,
                    VillageRelation.ALLIANCE,
                    VillageRelation.NON_AGGRESSION
            }) {
                if (proposer != target && entry.getKey().equals(offerKey(proposer, target, desired))) {
                    result.add(new PendingOffer(proposer, target, desired,
                            pendingOfferDays.getOrDefault(entry.getKey(), 0)));
                }
            }
        }
        return result;
    }

    /**
     * Checks the same conditions as offerOrAccept: peace cannot end a locked war, and an alliance
     * needs a score of at least -30 and no current war. The offer is removed before the relation
     * is applied.
     */
    public boolean acceptOffer(ShinobiVillage proposer, ShinobiVillage target, VillageRelation desired, long now) {
        if (!hasOffer(proposer, target, desired)) return false;
        if (desired == VillageRelation.PEACE && warPeaceLockRemaining(proposer, target, now) > 0L) {
            return false;
        }
        if (desired == VillageRelation.ALLIANCE && (score(proposer, target) < -30
                || relation(proposer, target) == VillageRelation.WAR)) {
            return false;
        }
        int days = offerDays(proposer, target, desired);
        removeOffer(proposer, target, desired);
        if (desired == VillageRelation.NON_AGGRESSION) {
            setRelation(proposer, target, VillageRelation.NON_AGGRESSION);
            // Duration is at least one day of 24,000 ticks. Example: 0 or 1 day ends at now +
            // 24,000, and 3 days ends at now + 72,000. This is set after setRelation so the new
            // expiry is kept.
            nonAggressionUntil.put(pairKey(proposer, target), now + Math.max(1, days) * 24_000L);
            m_77762_();
        } else if (desired == VillageRelation.ALLIANCE) {
            // formAlliance is used so that the alliance start time, and with it the lock, is
            // recorded.
            formAlliance(proposer, target, now);
        } else {
            setRelation(proposer, target, desired);
        }
        return true;
    }

    public boolean rejectOffer(ShinobiVillage proposer, ShinobiVillage target, VillageRelation desired) {
        if (!hasOffer(proposer, target, desired)) return false;
        removeOffer(proposer, target, desired);
        return true;
    }

    /**
     * Replaces any earlier pending confirmation for the same player.
     */
    public void requestConfirmation(UUID player, ShinobiVillage proposer, ShinobiVillage target,
                                    VillageRelation desired, boolean accept, long expires) {
        confirmations.put(player, new Confirmation(proposer, target, desired, accept, expires));
    }

    /**
     * A confirmation is still valid on the tick equal to expires. When it is read after that tick,
     * it is removed and null is returned.
     */
    public Confirmation confirmation(UUID player, long now) {
        Confirmation confirmation = confirmations.get(player);
        if (confirmation == null || confirmation.expires < now) {
            confirmations.remove(player);
            return null;
        }
        return confirmation;
    }

    public void clearConfirmation(UUID player) {
        confirmations.remove(player);
    }

    private void removeOffer(ShinobiVillage proposer, ShinobiVillage target, VillageRelation desired) {
        String key = offerKey(proposer, target, desired);
        pendingOffers.remove(key);
        pendingOfferDays.remove(key);
        m_77762_();
    }

    /**
     * An entry that is missing or already passed returns 0, not a negative value.
     */
    public long nonAggressionRemaining(ShinobiVillage first, ShinobiVillage second, long now) {
        return Math.max(0L, nonAggressionUntil.getOrDefault(pairKey(first, second), 0L) - now);
    }

    public int warsOf(ShinobiVillage village) {
        int result = 0;
        for (ShinobiVillage other : ShinobiVillage.values()) {
            if (other != village && relation(village, other) == VillageRelation.WAR) result++;
        }
        return result;
    }

    /**
     * Must be called with a tick value that does not go down over time. Both the treaty expiry and
     * the period counter compare against it.
     */
    public void tick(long now) {
        boolean changed = false;

        // Goes through a copy of the keys, so removing entries from the map during the loop is
        // allowed.
        for (String key : new ArrayList<>(nonAggressionUntil.keySet())) {
            if (nonAggressionUntil.get(key) <= now) {
                nonAggressionUntil.remove(key);
                ShinobiVillage[] pair = villagesFromPairKey(key);
                // Returns to PEACE only if the pair is still in NON_AGGRESSION. A war or alliance
                // set in the meantime is left as it is. The maps are written directly here, and
                // the changed flag takes the place of setRelation's own call.
                if (pair != null && relation(pair[0], pair[1]) == VillageRelation.NON_AGGRESSION) {
                    relations.get(pair[0]).put(pair[1], VillageRelation.PEACE);
                    relations.get(pair[1]).put(pair[0], VillageRelation.PEACE);
                }
                changed = true;
            }
        }

        // One decay period is ten blocks of 24,000 ticks.
        long period = 24_000L * 10L;
        long periodIndex = now / period;
        long previous = normalizationPeriod;
        // On the first tick with no recorded period, the current index is stored and scores are
        // not decayed.
        if (previous == 0L) {
            normalizationPeriod = periodIndex;
            m_77762_();
            return;
        }
        if (periodIndex > previous) {
            // Each elapsed period moves a score one point toward 0. The number of steps is capped
            // at 100, which covers the whole score range. Example: a score of 25, going from
            // period 3 to period 5, takes 2 steps and becomes 23, while -1 after 2 steps stops at
            // 0.
            long steps = Math.min(100L, periodIndex - previous);
            for (ShinobiVillage first : ShinobiVillage.values()) {
                for (ShinobiVillage second : ShinobiVillage.values()) {
                    // Visits each unordered pair once and writes both directions.
                    if (first.ordinal() >= second.ordinal()) continue;
                    int value = score(first, second);
                    if (relation(first, second) == VillageRelation.ALLIANCE) {
                        value = Math.max(40, value);
                    } else if (value > 0) {
                        value = Math.max(0, value - (int) steps);
                    } else if (value < 0) {
                        value = Math.min(0, value + (int) steps);
                    }
                    scores.get(first).put(second, value);
                    scores.get(second).put(first, value);
                }
            }
            normalizationPeriod = periodIndex;
            changed = true;
        }

        if (changed) m_77762_();
    }

    /**
     * Returns true only if target had already made the same offer to proposer, in which case the
     * relation is applied now. Otherwise it records proposer's own offer and returns false. The
     * offer checks match those in acceptOffer.
     */
    public boolean offerOrAccept(ShinobiVillage proposer, ShinobiVillage target, VillageRelation desired, long now) {
        if (proposer == target || desired == VillageRelation.WAR) return false;
        if (desired == VillageRelation.PEACE && warPeaceLockRemaining(proposer, target, now) > 0L) {
            return false;
        }
        if (desired == VillageRelation.ALLIANCE && (score(proposer, target) < -30
                || relation(proposer, target) == VillageRelation.WAR)) {
            return false;
        }
        String key = offerKey(proposer, target, desired);
        String reverseKey = offerKey(target, proposer, desired);
        if (pendingOffers.get(reverseKey) == target) {
            int days = pendingOfferDays.getOrDefault(reverseKey, 0);
            pendingOffers.remove(reverseKey);
            pendingOfferDays.remove(reverseKey);
            if (desired == VillageRelation.ALLIANCE) {
                formAlliance(proposer, target, now);
            } else {
                setRelation(proposer, target, desired);
                if (desired == VillageRelation.NON_AGGRESSION) {
                    // Uses the day count from target's earlier offer, at least one day. The stamp
                    // is written after setRelation so that it is not cleared.
                    nonAggressionUntil.put(pairKey(proposer, target), now + Math.max(1, days) * 24_000L);
                }
            }
            return true;
        }
        pendingOffers.put(key, proposer);
        m_77762_();
        return false;
    }

    /**
     * Removes every offer in both directions for the three offerable relations, together with
     * their day counts.
     */
    public void clearOffers(ShinobiVillage first, ShinobiVillage second) {
        pendingOffers.remove(offerKey(first, second, VillageRelation.PEACE));
        pendingOffers.remove(offerKey(first, second, VillageRelation.ALLIANCE));
        pendingOffers.remove(offerKey(first, second, VillageRelation.NON_AGGRESSION));
        pendingOfferDays.remove(offerKey(first, second, VillageRelation.PEACE));
        pendingOfferDays.remove(offerKey(first, second, VillageRelation.ALLIANCE));
        pendingOfferDays.remove(offerKey(first, second, VillageRelation.NON_AGGRESSION));
        pendingOffers.remove(offerKey(second, first, VillageRelation.PEACE));
        pendingOffers.remove(offerKey(second, first, VillageRelation.ALLIANCE));
        pendingOffers.remove(offerKey(second, first, VillageRelation.NON_AGGRESSION));
        pendingOfferDays.remove(offerKey(second, first, VillageRelation.PEACE));
        pendingOfferDays.remove(offerKey(second, first, VillageRelation.ALLIANCE));
        pendingOfferDays.remove(offerKey(second, first, VillageRelation.NON_AGGRESSION));
        m_77762_();
    }

    public boolean canNpcEvaluate(ShinobiVillage first, ShinobiVillage second, long now) {
        // A pair with no stored time can always be evaluated, because the default is 0.
        return now >= npcEvaluationTimes.getOrDefault(pairKey(first, second), 0L);
    }

    /**
     * nextTime is the absolute tick from which evaluation is allowed again, not a length of time.
     */
    public void markNpcEvaluation(ShinobiVillage first, ShinobiVillage second, long nextTime) {
        npcEvaluationTimes.put(pairKey(first, second), nextTime);
        m_77762_();
    }

    /**
     * Returns 0 once the stored tick has passed or when no insult has been recorded.
     */
    public long insultCooldownRemaining(ShinobiVillage first, ShinobiVillage second, long now) {
        return Math.max(0L, insultCooldowns.getOrDefault(pairKey(first, second), 0L) - now);
    }

    public void markInsult(ShinobiVillage first, ShinobiVillage second, long nextTime) {
        insultCooldowns.put(pairKey(first, second), nextTime);
        m_77762_();
    }

    /**
     * Because both maps are symmetric, each unordered pair is written once, as "Relation_" or
     * "Score_" followed by its pairKey. The relation is written by its enum name. Offers store the
     * proposer's key(), which load reads back through fromKey.
     */
    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        for (ShinobiVillage first : ShinobiVillage.values()) {
            for (ShinobiVillage second : ShinobiVillage.values()) {
                if (first.ordinal() >= second.ordinal()) continue;
                String key = pairKey(first, second);
                tag.m_128359_("Relation_" + key, relation(first, second).name());
                tag.m_128405_("Score_" + key, score(first, second));
            }
        }
        CompoundTag offers = new CompoundTag();
        pendingOffers.forEach((key, village) -> offers.m_128359_(key, village.key()));
        tag.m_128365_("PendingOffers", offers);
        CompoundTag offerDays = new CompoundTag();
        pendingOfferDays.forEach(offerDays::m_128405_);
        tag.m_128365_("PendingOfferDays", offerDays);
        CompoundTag treaties = new CompoundTag();
        nonAggressionUntil.forEach(treaties::m_128356_);
        tag.m_128365_("NonAggressionUntil", treaties);
        CompoundTag wars = new CompoundTag();
        warStartedAt.forEach(wars::m_128356_);
        tag.m_128365_("WarStartedAt", wars);
        CompoundTag alliances = new CompoundTag();
        allianceStartedAt.forEach(alliances::m_128356_);
        tag.m_128365_("AllianceStartedAt", alliances);
        tag.m_128356_("NormalizationPeriod", normalizationPeriod);
        CompoundTag evaluationTimes = new CompoundTag();
        npcEvaluationTimes.forEach(evaluationTimes::m_128356_);
        tag.m_128365_("NpcEvaluationTimes", evaluationTimes);
        CompoundTag insults = new CompoundTag();
        insultCooldowns.forEach(insults::m_128356_);
        tag.m_128365_("InsultCooldowns", insults);
        return tag;
    }

    private static VillageDiplomacyData load(CompoundTag tag) {
        VillageDiplomacyData data = new VillageDiplomacyData();
        for (ShinobiVillage first : ShinobiVillage.values()) {
            for (ShinobiVillage second : ShinobiVillage.values()) {
                if (first.ordinal() >= second.ordinal()) continue;
                String key = pairKey(first, second);
                // Relations are restored before the timestamp maps are filled, because setRelation
                // removes stamps. Entering ALLIANCE here may raise the score, but the stored score
                // written just below replaces it.
                data.setRelation(first, second, VillageRelation.fromName(tag.m_128461_("Relation_" + key)));
                int score = tag.m_128451_("Score_" + key);
                data.scores.get(first).put(second, score);
                data.scores.get(second).put(first, score);
            }
        }
        CompoundTag offers = tag.m_128469_("PendingOffers");
        for (String key : offers.m_128431_()) {
            // Only keys in offerKey form, which contain "_to_", are kept. Offers whose proposer
            // key cannot be resolved are also dropped.
            if (!key.contains("_to_")) continue;
            ShinobiVillage proposer = ShinobiVillage.fromKey(offers.m_128461_(key));
            if (proposer != null) data.pendingOffers.put(key, proposer);
        }
        CompoundTag offerDays = tag.m_128469_("PendingOfferDays");
        for (String key : offerDays.m_128431_()) {
            data.pendingOfferDays.put(key, offerDays.m_128451_(key));
        }
        CompoundTag treaties = tag.m_128469_("NonAggressionUntil");
        for (String key : treaties.m_128431_()) {
            data.nonAggressionUntil.put(key, treaties.m_128454_(key));
        }
        CompoundTag wars = tag.m_128469_("WarStartedAt");
        for (String key : wars.m_128431_()) {
            data.warStartedAt.put(key, wars.m_128454_(key));
        }
        CompoundTag alliances = tag.m_128469_("AllianceStartedAt");
        for (String key : alliances.m_128431_()) {
            data.allianceStartedAt.put(key, alliances.m_128454_(key));
        }
        data.normalizationPeriod = tag.m_128454_("NormalizationPeriod");
        CompoundTag evaluationTimes = tag.m_128469_("NpcEvaluationTimes");
        for (String key : evaluationTimes.m_128431_()) {
            data.npcEvaluationTimes.put(key, evaluationTimes.m_128454_(key));
        }
        CompoundTag insults = tag.m_128469_("InsultCooldowns");
        for (String key : insults.m_128431_()) {
            data.insultCooldowns.put(key, insults.m_128454_(key));
        }
        // m_77760_(false) is called on the fresh object after the setRelation calls above have
        // called m_77762_ during loading.
        data.m_77760_(false);
        return data;
    }

    /**
     * The village with the lower ordinal comes first, so (x, y) and (y, x) give the same key.
     */
    private static String pairKey(ShinobiVillage first, ShinobiVillage second) {
        return first.ordinal() < second.ordinal()
                ? first.key() + "_" + second.key()
                : second.key() + "_" + first.key();
    }

    /**
     * Finds the pair by building every ordered key and comparing it to the given one. Returns null
     * for a key that does not match any pair.
     */
    private static ShinobiVillage[] villagesFromPairKey(String key) {
        for (ShinobiVillage first : ShinobiVillage.values()) {
            for (ShinobiVillage second : ShinobiVillage.values()) {
                if (first.ordinal() < second.ordinal() && pairKey(first, second).equals(key)) {
                    return new ShinobiVillage[]{first, second};
                }
            }
        }
        return null;
    }

    /**
     * The format is proposer.key() + "_to_" + target.key() + "_" + relation name. Direction
     * matters, which separates this from pairKey.
     */
    private static String offerKey(ShinobiVillage first, ShinobiVillage second, VillageRelation relation) {
        return first.key() + "_to_" + second.key() + "_" + relation.name();
    }

    /**
     * A read-only view built by offersFor. durationDays is 0 when no day count was stored.
     */
    public record PendingOffer(ShinobiVillage proposer, ShinobiVillage target, VillageRelation desired, int durationDays) {}

    /**
     * accept records which choice the player is confirming. expires is the last tick at which
     * confirmation still returns this entry.
     */
    public record Confirmation(ShinobiVillage proposer, ShinobiVillage target, VillageRelation desired, boolean accept, long expires) {}
}
