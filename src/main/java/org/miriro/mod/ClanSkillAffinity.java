/*
 * Computes per-skill growth multipliers and level caps from a player's list of clans, and converts
 * a requested point spend into a cost that stops at the cap. The list-based methods take the best
 * value across clans. pointCost combines maximum and growthMultiplier, so points that would push a
 * level past its cap are not charged.
 */
package org.miriro.mod;

import java.util.List;

public final class ClanSkillAffinity {
    private ClanSkillAffinity() {}

    public static int growthMultiplier(List<ShinobiClan> clans, SkillType skillType) {
        // SPEED and JUMP start at 2 and everything else at 1. Math.max means a clan can only raise
        // the multiplier, and an empty list returns the base.
        int result = skillType == SkillType.SPEED || skillType == SkillType.JUMP ? 2 : 1;
        for (ShinobiClan clan : clans) result = Math.max(result, growthMultiplier(clan, skillType));
        return result;
    }

    public static int growthMultiplier(ShinobiClan clan, SkillType skillType) {
        // The switch names every clan. Most clans double two skills; LEE, OUTSUSUKI and KURAMA
        // triple a single skill; NAMIKAZE adds nothing.
        return switch (clan) {
            case UCHIHA -> skillType == SkillType.DOJUTSU || skillType == SkillType.GENJUTSU ? 2 : 1;
            case HYUGA -> skillType == SkillType.DOJUTSU || skillType == SkillType.TAIJUTSU ? 2 : 1;
            case SENJU -> skillType == SkillType.NINJUTSU || skillType == SkillType.MEDICAL_JUTSU ? 2 : 1;
            case UZUMAKI -> skillType == SkillType.NINJUTSU || skillType == SkillType.FUINJUTSU ? 2 : 1;
            case LEE -> skillType == SkillType.TAIJUTSU ? 3 : 1;
            case OUTSUSUKI -> skillType == SkillType.NINJUTSU ? 3 : 1;
            case KURAMA -> skillType == SkillType.GENJUTSU ? 3 : 1;
            case PALESTINE -> skillType == SkillType.NINJUTSU || skillType == SkillType.FUINJUTSU ? 2 : 1;
            case CHINA -> skillType == SkillType.NINJUTSU || skillType == SkillType.TAIJUTSU ? 2 : 1;
            case TURK -> skillType == SkillType.NINJUTSU || skillType == SkillType.MEDICAL_JUTSU ? 2 : 1;
            case ENGLISH -> skillType == SkillType.NINJUTSU || skillType == SkillType.FUINJUTSU ? 2 : 1;
            case GERMANY -> skillType == SkillType.NINJUTSU || skillType == SkillType.FUINJUTSU ? 2 : 1;
            case RUSSIA -> skillType == SkillType.NINJUTSU || skillType == SkillType.GENJUTSU ? 2 : 1;
            case SPAIN -> skillType == SkillType.NINJUTSU || skillType == SkillType.TAIJUTSU ? 2 : 1;
            case SEWISH_PARODY -> skillType == SkillType.GENJUTSU || skillType == SkillType.FUINJUTSU ? 2 : 1;
            case NAMIKAZE -> 1;
        };
    }

    public static int maximum(List<ShinobiClan> clans, SkillType skillType) {
        // Taijutsu takes the highest per-clan cap. PALESTINE alone gives 200, below the 500
        // default, but [PALESTINE, HYUGA] gives 1000 and no clans gives 500.
        if (skillType == SkillType.TAIJUTSU) {
            if (clans.isEmpty()) return 500;
            int result = 0;
            for (ShinobiClan clan : clans) {
                int value = switch (clan) {
                    case HYUGA -> 1_000;
                    case LEE -> 1_500;
                    case OUTSUSUKI -> 1_000;
                    case PALESTINE -> 200;
                    default -> 500;
                };
                result = Math.max(result, value);
            }
            return result;
        }
        // Checked before SENJU, so a player in both clans gets 30000.
        if (skillType == SkillType.MEDICAL_JUTSU && clans.contains(ShinobiClan.PALESTINE)) return 30_000;
        if (skillType == SkillType.MEDICAL_JUTSU && clans.contains(ShinobiClan.SENJU)) return 18_000;
        if (skillType == SkillType.SPEED && clans.contains(ShinobiClan.NAMIKAZE)) return 1_000;
        if (skillType == SkillType.JUMP && clans.contains(ShinobiClan.NAMIKAZE)) return 500;
        // Without a clan override the cap comes from the skill type itself.
        return skillType.maximum();
    }

    /**
     * Non-positive requests cost nothing. Positive requests are capped at the points needed
     * for the pre-multiplier level to reach the skill's maximum.
     */
    public static int pointCost(List<ShinobiClan> clans, SkillType skillType, int requestedPoints, int currentLevel) {
        int request = Math.max(0, requestedPoints);
        int maximum = maximum(clans, skillType);
        if (request == 0) return 0;
        // A cap of Integer.MAX_VALUE is treated as unlimited, so the whole request is charged.
        if (maximum == Integer.MAX_VALUE) return request;
        // Long arithmetic keeps the subtraction from overflowing, and a level already above the
        // cap leaves 0 remaining.
        long remaining = Math.max(0L, (long) maximum - currentLevel);
        int multiplier = growthMultiplier(clans, skillType);
        // Ceiling division: cap 1000, level 995 and multiplier 2 give 5 remaining and 3 points
        // needed, so a request of 10 costs 3.
        long needed = (remaining + multiplier - 1L) / multiplier;
        return (int) Math.min(request, needed);
    }
}
