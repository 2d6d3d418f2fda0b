/*
 * Lists ten bijuu kinds, each with a numeric legacy id, a lowercase key used for tags and
 * translation keys, and a render scale, with static lookups back from id or key.
 */
package org.miriro.mod;

import java.util.Locale;

import net.minecraft.util.RandomSource;

public enum BijuuType {
    SHUKAKU(1, "shukaku", 1.0F),
    MATATABI(2, "matatabi", 1.0F),
    ISOBU(3, "isobu", 1.0F),
    SON_GOKU(4, "son_goku", 1.0F),
    KOKUO(5, "kokuo", 1.5F),
    SAIKEN(6, "saiken", 1.0F),
    CHOMEI(7, "chomei", 0.5F),
    GYUKI(8, "gyuki", 1.0F),
    KURAMA(9, "kurama", 1.5F),
    JUUBI(10, "juubi", 3.0F);

    private final int legacyId;
    private final String key;
    private final float renderScale;

    BijuuType(int legacyId, String key, float renderScale) {
        this.legacyId = legacyId;
        this.key = key;
        this.renderScale = renderScale;
    }

    public int legacyId() {
        return this.legacyId;
    }

    public String key() {
        return this.key;
    }

    public float renderScale() {
        return this.renderScale;
    }

    /**
     * Unknown ids, such as 0 or 11, fall back to SHUKAKU rather than null.
     */
    public static BijuuType byLegacyId(int id) {
        for (BijuuType type : values()) {
            if (type.legacyId == id) {
                return type;
            }
        }
        return SHUKAKU;
    }

    /**
     * Case-insensitive: "KURAMA" is lowercased with Locale.ROOT and matches kurama. A null or
     * unknown key gives null.
     */
    public static BijuuType byKey(String key) {
        if (key == null) {
            return null;
        }
        String normalized = key.toLowerCase(Locale.ROOT);
        for (BijuuType type : values()) {
            if (type.key.equals(normalized)) {
                return type;
            }
        }
        return null;
    }

    /**
     * nextInt(KURAMA.ordinal() + 1) is nextInt(9), so only indices 0 to 8, SHUKAKU through KURAMA,
     * can come up and JUUBI never does. The range depends on the declaration order.
     */
    public static BijuuType random(RandomSource random) {
        return values()[random.m_188503_(KURAMA.ordinal() + 1)];
    }
}
