/*
 * Keeps the client's skill levels, spendable points and chakra in static fields. set gives a full
 * update and setChakra changes only the two chakra values. Chakra and its maximum start at 100 and
 * every skill starts at 0 until the first update arrives.
 */
package org.miriro.mod;

import java.util.EnumMap;
import java.util.Map;

public class ClientSkillData {
    private static final Map<SkillType, Integer> SKILLS = new EnumMap<>(SkillType.class);
    private static int availablePoints;
    private static int chakra = 100;
    private static int maxChakra = 100;

    static {
        // Filling every SkillType with 0 up front means get has a level for each skill before any
        // update arrives.
        for (SkillType skillType : SkillType.values()) {
            SKILLS.put(skillType, 0);
        }
    }

    public static void set(int points, int currentChakra, int currentMaxChakra, Map<SkillType, Integer> levels) {
        availablePoints = points;
        chakra = currentChakra;
        maxChakra = currentMaxChakra;
        // A skill missing from levels is reset to 0 here instead of keeping its previous level.
        for (SkillType skillType : SkillType.values()) {
            SKILLS.put(skillType, levels.getOrDefault(skillType, 0));
        }
    }

    public static void setChakra(int currentChakra, int currentMaxChakra) {
        chakra = currentChakra;
        maxChakra = currentMaxChakra;
    }

    public static int get(SkillType skillType) {
        return SKILLS.getOrDefault(skillType, 0);
    }

    public static int getAvailablePoints() {
        return availablePoints;
    }

    public static int getChakra() {
        return chakra;
    }

    public static int getMaxChakra() {
        return maxChakra;
    }
}
