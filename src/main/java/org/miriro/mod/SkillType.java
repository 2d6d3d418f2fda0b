/*
 * Lists the trainable skills. Each has a lookup key, a display name and a cap. The two-argument
 * constructor uses Integer.MAX_VALUE to mean no cap, and hasMaximum tests for that value. Only the
 * four speed and jump skills report that they can decrease. Keys also build translation keys under
 * a fixed prefix.
 */
package org.miriro.mod;

import java.util.Locale;

import net.minecraft.network.chat.MutableComponent;

public enum SkillType {
    NINJUTSU("ninjutsu", "Ninjutsu"),
    TAIJUTSU("taijutsu", "Taijutsu", 1000),
    DOJUTSU("dojutsu", "Dojutsu"),
    GENJUTSU("genjutsu", "Genjutsu"),
    FUINJUTSU("fuinjutsu", "Fuinjutsu"),
    SENJUTSU("senjutsu", "Senjutsu"),
    MEDICAL_JUTSU("medical_jutsu", "Medical Jutsu", 12000),
    SPEED("speed", "Speed", 300),
    JUMP("jump", "Jump", 100),
    TRANSFORMATION_SPEED("transformation_speed", "Transformation Speed", 300),
    TRANSFORMATION_JUMP("transformation_jump", "Transformation Jump", 250);

    private final String key;
    private final String displayName;
    private final int maximum;

    /**
     * Integer.MAX_VALUE marks a skill with no cap. A real cap of that value would read as
     * uncapped.
     */
    SkillType(String key, String displayName) {
        this(key, displayName, Integer.MAX_VALUE);
    }

    SkillType(String key, String displayName, int maximum) {
        this.key = key;
        this.displayName = displayName;
        this.maximum = maximum;
    }

    public String key() {
        return key;
    }

    public String displayName() {
        return displayName;
    }

    public int maximum() {
        return maximum;
    }

    public boolean hasMaximum() {
        return maximum != Integer.MAX_VALUE;
    }

    public boolean canDecrease() {
        return this == SPEED
                || this == JUMP
                || this == TRANSFORMATION_SPEED
                || this == TRANSFORMATION_JUMP;
    }

    public String translationKey() {
        return "skill.naruto_shinobi_nations." + key;
    }

    public MutableComponent displayComponent() {
        return ModText.skill(this);
    }

    /**
     * Matching ignores case, using Locale.ROOT, so "SPEED" finds SPEED in any default locale. An
     * unknown key such as "foo" returns NINJUTSU instead of throwing, while a null key throws on
     * toLowerCase.
     */
    public static SkillType fromKey(String key) {
        String normalizedKey = key.toLowerCase(Locale.ROOT);
        for (SkillType skillType : values()) {
            if (skillType.key.equals(normalizedKey)) {
                return skillType;
            }
        }
        return NINJUTSU;
    }
}
