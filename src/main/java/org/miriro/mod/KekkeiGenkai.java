/*
 * Defines the fixed set of bloodline abilities, each pairing a lookup key with a readable name,
 * and converts between keys, translation keys, chat components built by ModText, and the constants
 * themselves.
 */
package org.miriro.mod;

import net.minecraft.network.chat.MutableComponent;

public enum KekkeiGenkai {
    SHARINGAN("sharingan", "Sharingan"),
    MANGEKYOU_SHARINGAN("mangekyou_sharingan", "Mangekyou Sharingan"),
    RINNEGAN("rinnegan", "Rinnegan"),
    MOKUTON("mokuton", "Mokuton No Jutsu");

    private final String key;
    private final String displayName;

    KekkeiGenkai(String key, String displayName) {
        this.key = key;
        this.displayName = displayName;
    }

    public String key() {
        return key;
    }

    public String displayName() {
        return displayName;
    }

    /**
     * Prefixes the key, so RINNEGAN gives kekkei.naruto_shinobi_nations.rinnegan.
     */
    public String translationKey() {
        return "kekkei.naruto_shinobi_nations." + key;
    }

    public MutableComponent displayComponent() {
        return ModText.kekkei(this);
    }

    /**
     * Scans the constants and compares keys exactly and case-sensitively, so a null, unknown or
     * differently cased key returns null and callers must check the result.
     */
    public static KekkeiGenkai fromKey(String key) {
        for (KekkeiGenkai kekkeiGenkai : values()) {
            if (kekkeiGenkai.key.equals(key)) {
                return kekkeiGenkai;
            }
        }

        return null;
    }
}
