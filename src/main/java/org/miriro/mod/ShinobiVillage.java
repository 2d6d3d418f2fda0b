/*
 * Five villages, each with a lowercase key and an English display name. fromKey maps a key back to
 * its constant, and displayComponent passes a key-derived translation id plus the display name to
 * m_264568_, e.g. village.naruto_shinobi_nations.mist for MIST.
 */
package org.miriro.mod;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/** The five great shinobi villages. */
public enum ShinobiVillage {
    LEAF("leaf", "Konohagakure"),
    SAND("sand", "Sunagakure"),
    MIST("mist", "Kirigakure"),
    CLOUD("cloud", "Kumogakure"),
    STONE("stone", "Iwagakure");

    private final String key;
    private final String displayName;

    ShinobiVillage(String key, String displayName) {
        this.key = key;
        this.displayName = displayName;
    }

    public String key() {
        return key;
    }

    public MutableComponent displayComponent() {
        return Component.m_264568_("village.naruto_shinobi_nations." + key, displayName);
    }

    public static ShinobiVillage fromKey(String key) {
        for (ShinobiVillage village : values()) {
            // Exact, case-sensitive match; an unknown or null key ends the loop and yields null.
            if (village.key.equals(key)) return village;
        }
        return null;
    }
}
