/*
 * Builds the chat components the mod shows to players. text puts a short key under the mod's
 * language-file namespace. The single-value helpers pair each enum's translation key with its
 * display name. The list helpers turn lists of clans, natures or kekkei genkai into one
 * comma-joined component.
 */
package org.miriro.mod;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import java.util.ArrayList;
import java.util.List;

/** Player-facing text: every key lives under "text.naruto_shinobi_nations." in the language file. */
public final class ModText {
    private ModText() {
    }

    /**
     * The key is appended to the "text.naruto_shinobi_nations." prefix, so callers pass only the
     * suffix: "none" becomes "text.naruto_shinobi_nations.none". The args fill that entry's
     * placeholders.
     */
    public static MutableComponent text(String key, Object... args) {
        return Component.m_237110_("text.naruto_shinobi_nations." + key, args);
    }

    public static MutableComponent nature(NatureRelease release) {
        return Component.m_264568_(release.translationKey(), release.displayName());
    }

    public static MutableComponent kekkei(KekkeiGenkai kekkeiGenkai) {
        return Component.m_264568_(kekkeiGenkai.translationKey(), kekkeiGenkai.displayName());
    }

    public static MutableComponent skill(SkillType skill) {
        return Component.m_264568_(skill.translationKey(), skill.displayName());
    }

    public static MutableComponent jutsu(JutsuType jutsu) {
        return Component.m_264568_(jutsu.translationKey(), jutsu.displayName());
    }

    public static MutableComponent description(JutsuType jutsu) {
        return Component.m_264568_(jutsu.descriptionTranslationKey(), jutsu.description());
    }

    public static MutableComponent clan(ShinobiClan clan) {
        return Component.m_264568_(clan.translationKey(), clan.displayName());
    }

    /**
     * An empty clan list gives the "not_revealed" entry, where natures and kekkeiGenkais give
     * "none". Otherwise each clan is converted in list order and joined.
     */
    public static MutableComponent clans(List<ShinobiClan> clans) {
        if (clans.isEmpty()) {
            return text("not_revealed");
        }
        List<Component> names = new ArrayList<>();
        for (ShinobiClan clan : clans) {
            names.add(clan(clan));
        }
        return commaSeparated(names);
    }

    public static MutableComponent natures(List<NatureRelease> releases) {
        if (releases.isEmpty()) {
            return text("none");
        }
        List<Component> names = new ArrayList<>();
        for (NatureRelease release : releases) {
            names.add(nature(release));
        }
        return commaSeparated(names);
    }

    public static MutableComponent kekkeiGenkais(List<KekkeiGenkai> kekkeiGenkai) {
        if (kekkeiGenkai.isEmpty()) {
            return text("none");
        }
        List<Component> names = new ArrayList<>();
        for (KekkeiGenkai unlocked : kekkeiGenkai) {
            names.add(kekkei(unlocked));
        }
        return commaSeparated(names);
    }

    /**
     * Puts ", " before every component except the first. [A, B, C] gives "A, B, C", one element is
     * returned alone, and an empty list leaves the empty starting component.
     */
    public static MutableComponent commaSeparated(List<Component> components) {
        MutableComponent result = Component.m_237119_();
        for (int i = 0; i < components.size(); i++) {
            if (i > 0) {
                result.m_130946_(", ");
            }
            result.m_7220_(components.get(i));
        }
        return result;
    }
}
