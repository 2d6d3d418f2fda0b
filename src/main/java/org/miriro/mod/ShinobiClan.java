/*
 * Defines the fixed set of clans, each with a persistent key, an English fallback name and a
 * translation key built from that key, plus random selection and lookup by key. random() asks
 * ShinobiAddonRegistry whether SEWISH_PARODY is available, so that clan can only be drawn once an
 * addon has registered it, while randomWithoutOptionalAddons() never returns it.
 */
package org.miriro.mod;

import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.RandomSource;

/** Clans a player can be assigned. */
public enum ShinobiClan {
    OUTSUSUKI("outsusuki", "Otsutsuki"),
    UCHIHA("uchiha", "Uchiha"),
    SENJU("senju", "Senju"),
    UZUMAKI("uzumaki", "Uzumaki"),
    HYUGA("hyuga", "Hyuga"),
    LEE("lee", "Lee"),
    NAMIKAZE("namikaze", "Namikaze"),
    KURAMA("kurama", "Kurama"),
    /**
     * Keys need not match the lowercased constant name (here "palestine_clan"), which is why
     * fromKey compares keys rather than name().
     */
    PALESTINE("palestine_clan", "Palestine"),
    CHINA("china_clan", "China"),
    TURK("turk_clan", "Turk"),
    ENGLISH("english_clan", "English"),
    GERMANY("germany_clan", "German Clan"),
    RUSSIA("russia_clan", "Russian Clan"),
    SPAIN("spain_clan", "Spanish Clan"),
    SEWISH_PARODY("sewish_parody_clan", "Sewish Parody Clan");

    private final String key;
    private final String displayName;

    ShinobiClan(String key, String displayName) {
        this.key = key;
        this.displayName = displayName;
    }

    /** Stable serialization and language-key identity. */
    public String key() {
        return key;
    }

    /** English fallback name. */
    public String displayName() {
        return displayName;
    }

    public String translationKey() {
        // E.g. UCHIHA gives "clan.naruto_shinobi_nations.uchiha".
        return "clan.naruto_shinobi_nations." + key;
    }

    public MutableComponent displayComponent() {
        return ModText.clan(this);
    }

    public static ShinobiClan random(RandomSource random) {
        // OUTSUSUKI is checked first and only wins when m_188503_(35) returns 0; otherwise
        // selection falls through to the common pool.
        if (random.m_188503_(35) == 0) {
            return OUTSUSUKI;
        }

        // The pool has 14 clans and excludes OUTSUSUKI and SEWISH_PARODY; it is rebuilt on each
        // call.
        ShinobiClan[] common = {UCHIHA, SENJU, UZUMAKI, HYUGA, LEE, NAMIKAZE, KURAMA,
                PALESTINE, CHINA, TURK, ENGLISH, GERMANY, RUSSIA, SPAIN};
        // The && short-circuits, so while SEWISH_PARODY is unavailable no extra draw happens and
        // the draws match randomWithoutOptionalAddons exactly. When it is available, m_188503_(15)
        // returning 14 selects it.
        if (ShinobiAddonRegistry.isClanAvailable(SEWISH_PARODY) && random.m_188503_(common.length + 1) == common.length) {
            return SEWISH_PARODY;
        }
        return common[random.m_188503_(common.length)];
    }

    public static ShinobiClan randomWithoutOptionalAddons(RandomSource random) {
        if (random.m_188503_(35) == 0) {
            return OUTSUSUKI;
        }

        ShinobiClan[] common = {UCHIHA, SENJU, UZUMAKI, HYUGA, LEE, NAMIKAZE, KURAMA,
                PALESTINE, CHINA, TURK, ENGLISH, GERMANY, RUSSIA, SPAIN};
        return common[random.m_188503_(common.length)];
    }

    /**
     * A null or unknown key finds no match and returns null; the search is linear over values().
     */
    public static ShinobiClan fromKey(String key) {
        for (ShinobiClan clan : values()) {
            if (clan.key.equals(key)) {
                return clan;
            }
        }
        return null;
    }
}
