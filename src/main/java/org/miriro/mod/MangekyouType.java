/*
 * Enumerates four Mangekyou variants, each carrying a lowercase key and an English fallback name.
 * The key builds the translation key and texture keys and is what fromKey matches, while the
 * switch methods map each variant to its jutsu lists in PlayerJutsuUnlockData. random draws from
 * all constants.
 */
package org.miriro.mod;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;

public enum MangekyouType {
    OBITO_KAMUI("obito_kamui", "Obito's Mangekyou Sharingan"),
    SASUKE_AMATERASU("sasuke_amaterasu", "Sasuke's Mangekyou Sharingan"),
    MADARA_IZANAGI("madara_izanagi", "Madara's Mangekyou Sharingan"),
    ITACHI_TSUKUYOMI("itachi_tsukuyomi", "Itachi's Mangekyou Sharingan");

    private final String key;
    private final String fallbackName;

    MangekyouType(String key, String fallbackName) {
        this.key = key;
        this.fallbackName = fallbackName;
    }

    public String key() {
        return key;
    }

    public Component displayComponent() {
        // For OBITO_KAMUI the translation key is
        // mangekyou_type.naruto_shinobi_nations.obito_kamui, paired with fallbackName.
        return Component.m_264568_("mangekyou_type.naruto_shinobi_nations." + key, fallbackName);
    }

    /**
     * SASUKE_AMATERASU gives mangekyou_sasuke_amaterasu, or mangekyou_sasuke_amaterasu_eternal
     * when eternal is true.
     */
    public String eyeTextureKey(boolean eternal) {
        return "mangekyou_" + key + (eternal
                ? "_eternal"
                : "");
    }

    public String rinneganTextureKey() {
        return "rinnegan_" + key;
    }

    public List<JutsuType> mangekyouJutsus() {
        return switch (this) {
            case OBITO_KAMUI -> PlayerJutsuUnlockData.OBITO_MANGEKYOU_JUTSUS;
            case SASUKE_AMATERASU -> PlayerJutsuUnlockData.SASUKE_MANGEKYOU_JUTSUS;
            case MADARA_IZANAGI -> PlayerJutsuUnlockData.MADARA_MANGEKYOU_JUTSUS;
            case ITACHI_TSUKUYOMI -> PlayerJutsuUnlockData.ITACHI_MANGEKYOU_JUTSUS;
        };
    }

    public List<JutsuType> rinneganJutsus() {
        return switch (this) {
            // OBITO_KAMUI and ITACHI_TSUKUYOMI share the general RINNEGAN_JUTSUS list; the other
            // two each have their own.
            case OBITO_KAMUI, ITACHI_TSUKUYOMI -> PlayerJutsuUnlockData.RINNEGAN_JUTSUS;
            case SASUKE_AMATERASU -> PlayerJutsuUnlockData.SASUKE_RINNEGAN_JUTSUS;
            case MADARA_IZANAGI -> PlayerJutsuUnlockData.MADARA_RINNEGAN_JUTSUS;
        };
    }

    /**
     * Susanoo counts as owned by every variant, on top of that variant's own Mangekyou list.
     */
    public boolean owns(JutsuType type) {
        return mangekyouJutsus().contains(type) || type == JutsuType.UCHIHA_SUSANOO;
    }

    public static MangekyouType random(RandomSource random) {
        MangekyouType[] values = values();
        // The index is drawn over values().length, so every constant, including any added later,
        // is in the draw.
        return values[random.m_188503_(values.length)];
    }

    public static MangekyouType fromKey(String key) {
        for (MangekyouType type : values()) {
            if (type.key.equals(key)) return type;
        }
        // An unknown key returns null, and so does a null key, since equals(null) is false;
        // callers must handle the null.
        return null;
    }
}
