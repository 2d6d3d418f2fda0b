/*
 * Lets villages without a player Kage change their relations on their own, and judges whether a
 * village accepts a non-aggression proposal. tick runs in shinobi worlds once every 1200 ticks of
 * that level's time and visits each pair of villages once. It moves war toward peace, moves
 * high-score peace toward alliance, and turns low-score peace into war. Proposed peace or alliance
 * goes through decide, which applies it directly when both sides are NPC-led and otherwise turns
 * it into an offer from the NPC-led side. Each pair it reaches has its next evaluation set 72000
 * ticks ahead.
 */
package org.miriro.mod;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class NpcKageDiplomacyManager {
    private static final long EVALUATION_INTERVAL = 72000L;

    private NpcKageDiplomacyManager() {
    }

    public static void tick(ServerLevel level) {
        if (!ShinobiDimensions.isShinobiWorld(level) || level.m_46467_() % 1200L != 0L) {
            return;
        }
        VillageDiplomacyData diplomacy = VillageDiplomacyData.get(level);
        VillageGovernanceData governance = VillageGovernanceData.get(level);
        // Scheduling uses the time of the server's m_129783_ level, not the ticking level, so
        // every pair shares one clock.
        long gameTime = level.m_7654_().m_129783_().m_46467_();
        for (ShinobiVillage first : ShinobiVillage.values()) {
            for (ShinobiVillage second : ShinobiVillage.values()) {
                // The ordinal check visits each unordered pair once and skips a village paired
                // with itself.
                if (first.ordinal() >= second.ordinal() || !diplomacy.canNpcEvaluate(first, second, gameTime)) {
                    continue;
                }
                UUID leftPlayerKage = governance.activePlayerKage(first);
                UUID rightPlayerKage = governance.activePlayerKage(second);
                int score = diplomacy.score(first, second);
                VillageRelation relation = diplomacy.relation(first, second);

                // A war ends in peace once the score recovers to −20, unless decide finds a
                // remaining peace lock.
                if (relation == VillageRelation.WAR && score >= -20) {
                    decide(level, diplomacy, first, second, VillageRelation.PEACE, leftPlayerKage, rightPlayerKage);
                } else if (relation == VillageRelation.PEACE && score >= 70) {
                    decide(level, diplomacy, first, second, VillageRelation.ALLIANCE, leftPlayerKage, rightPlayerKage);
                } else if (relation == VillageRelation.PEACE && score <= -70) {
                    // War needs an NPC-led side to declare it. The first village declares if it
                    // has no player Kage, otherwise the second does if it has none. If both have
                    // player Kages, nothing happens.
                    ShinobiVillage declarer = leftPlayerKage == null
                            ? first
                            : rightPlayerKage == null ? second : null;
                    if (declarer != null) {
                        diplomacy.declareWar(first, second, gameTime);
                        diplomacy.clearOffers(first, second);
                        ShinobiVillage target = declarer == first ? second : first;
                        DiplomacyMessageService.notifyWar(level.m_7654_(), declarer, target);
                    }
                }
                // This runs for every pair that passed the check, whether or not anything changed.
                diplomacy.markNpcEvaluation(first, second, gameTime + EVALUATION_INTERVAL);
            }
        }
    }

    public static boolean acceptsNonAggression(
            ServerLevel level,
            VillageDiplomacyData diplomacy,
            ShinobiVillage proposer,
            ShinobiVillage target,
            int score
    ) {
        // A target already fighting two wars always accepts. With one war it accepts at a score of
        // −20 or higher.
        int targetWars = diplomacy.warsOf(target);
        if (targetWars >= 2) {
            return true;
        }
        if (targetWars >= 1 && score >= -20) {
            return true;
        }
        int proposerPower = villageStrength(level, proposer);
        int targetPower = villageStrength(level, target);
        int pressure = proposerPower - targetPower;
        // Stronger proposers need less goodwill. For example, strengths of 20 against 10 give a
        // pressure of 10, so −20 is enough; a pressure of 3 needs −5; and a pressure of −1 needs a
        // positive score of at least 1.
        int requiredScore = pressure >= 8 ? -20 : pressure >= 0 ? -5 : 1;
        return score >= requiredScore;
    }

    /**
     * Adds rank weights for living NPCs of the village in every loaded level, plus online players
     * of the village. For example, one Jonin NPC and one Genin player give 7+2=9.
     */
    private static int villageStrength(ServerLevel level, ShinobiVillage village) {
        int strength = 0;
        for (ServerLevel candidateLevel : level.m_7654_().m_129785_()) {
            for (Entity entity : candidateLevel.m_8583_()) {
                if (!(entity instanceof NarutoNpcEntity npc) || !npc.m_6084_()) {
                    continue;
                }
                if (VillageAffiliation.of(npc.getVariant()) != village) {
                    continue;
                }
                // The rank is read from the governance data of the level where the NPC is, not
                // from the calling level.
                strength += switch (VillageGovernanceData.get(candidateLevel).effectiveNpcRank(npc.getVariant())) {
                    case ACADEMY_STUDENT -> 1;
                    case GENIN -> 2;
                    case CHUNIN -> 4;
                    case JONIN -> 7;
                    case ANBU -> 9;
                    case HALF_KAGE -> 12;
                    case KAGE -> 16;
                };
            }
        }
        for (ServerPlayer player : level.m_7654_().m_6846_().m_11314_()) {
            if (PlayerNinjaProgressData.village(player) != village) {
                continue;
            }
            strength += switch (PlayerNinjaProgressData.rank(player)) {
                case ACADEMY_STUDENT -> 1;
                case GENIN -> 2;
                case CHUNIN -> 4;
                case JONIN -> 7;
                case ANBU -> 9;
                case HALF_KAGE -> 12;
                case KAGE -> 16;
            };
        }
        return strength;
    }

    private static void decide(
            ServerLevel level,
            VillageDiplomacyData diplomacy,
            ShinobiVillage left,
            ShinobiVillage right,
            VillageRelation desired,
            UUID leftPlayerKage,
            UUID rightPlayerKage
    ) {
        long gameTime = level.m_7654_().m_129783_().m_46467_();
        // Peace is refused while a post-war lock is still running, which leaves the relation at
        // war.
        if (desired == VillageRelation.PEACE
                && diplomacy.warPeaceLockRemaining(left, right, gameTime) > 0L) {
            return;
        }
        // If both sides are NPC-led, the change is applied at once and any pending offers are
        // cleared.
        if (leftPlayerKage == null && rightPlayerKage == null) {
            if (desired == VillageRelation.ALLIANCE) {
                diplomacy.formAlliance(left, right, gameTime);
            } else {
                diplomacy.setRelation(left, right, desired);
            }
            diplomacy.clearOffers(left, right);
        } else if (leftPlayerKage == null) {
            boolean accepted = diplomacy.offerOrAccept(left, right, desired, level.m_7654_().m_129783_().m_46467_());
            DiplomacyMessageService.notifyNpcDecision(level.m_7654_(), left, right, desired, accepted);
        } else if (rightPlayerKage == null) {
            boolean accepted = diplomacy.offerOrAccept(right, left, desired, level.m_7654_().m_129783_().m_46467_());
            DiplomacyMessageService.notifyNpcDecision(level.m_7654_(), right, left, desired, accepted);
        }
    }
}
