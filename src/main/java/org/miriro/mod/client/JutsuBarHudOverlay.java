/*
 * Draws a vertical list of jutsu slots near the right edge of the screen after each GUI render,
 * reading the slot count, the selection and each slot's contents from ClientJutsuBarData. Each
 * label is a short jutsu name, a recognised action label or "-", prefixed with its 1-based number
 * and limited in width to fit the bar. Short names are cached in a map keyed by jutsu type, and
 * the map is emptied whenever Language.m_128107_() returns a different object.
 */
package org.miriro.mod.client;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.miriro.mod.ClientJutsuBarData;
import org.miriro.mod.JutsuType;
import org.miriro.mod.PlayerJutsuData;
import org.miriro.mod.ShinobiAddonRegistry;

@Mod.EventBusSubscriber(modid = "naruto_shinobi_nations", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class JutsuBarHudOverlay {
    /**
     * Filled lazily by cachedShortName; entries are only valid for the Language object held in
     * cachedLanguage.
     */
    private static final Map<JutsuType, String> SHORT_NAMES = new EnumMap<>(JutsuType.class);
    private static Language cachedLanguage;

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null || minecraft.f_91066_.f_92062_) {
            return;
        }

        GuiGraphics graphics = event.getGuiGraphics();
        int barWidth = 112;
        int slotHeight = 12;
        // The bar's left edge sits barWidth plus a 12 pixel margin in from the screen width, so it
        // always starts 112 + 12 = 124 pixels from the right.
        int x = minecraft.m_91268_().m_85445_() - barWidth - 12;
        int unlockedSlotCount = ClientJutsuBarData.getUnlockedSlotCount();
        // Bar is vertically centred on the right edge of the screen
        int y = minecraft.m_91268_().m_85446_() / 2 - (unlockedSlotCount * slotHeight) / 2;

        for (int i = 0; i < unlockedSlotCount; i++) {
            int slotY = y + i * slotHeight;
            boolean selected = i == ClientJutsuBarData.getSelectedSlot();
            JutsuType jutsu = ClientJutsuBarData.getSlotJutsu(i);
            String slotId = ClientJutsuBarData.getSlot(i);
            // An empty jutsu slot starts as "-"; the chain below replaces that only when the slot
            // id matches a known action, tried in order, so the two eight gates ids are checked
            // before the registry lookups.
            String name = jutsu == null ? "-" : cachedShortName(jutsu);
            if (jutsu == null && "action:eight_gates_raise".equals(slotId)) {
                name = Component.m_237115_("item.naruto_shinobi_nations.eight_gates_increase").getString();
            } else if (jutsu == null && "action:eight_gates_lower".equals(slotId)) {
                name = Component.m_237115_("item.naruto_shinobi_nations.eight_gates_decrease").getString();
            } else if (jutsu == null && PlayerJutsuData.isBijuuStageAction(slotId)) {
                name = PlayerJutsuData.bijuuStageDisplayName(slotId).getString();
            } else if (jutsu == null && ShinobiAddonRegistry.isSlotAction(slotId)) {
                name = ShinobiAddonRegistry.slotDisplayName(slotId).getString();
            }

            // The number is added before the width limit, so it is the tail of a long name that
            // gets cut; the limit is barWidth - 6 = 106, leaving the 3 pixel text inset on each
            // side.
            name = (i + 1) + ". " + name;
            name = minecraft.f_91062_.m_92834_(name, barWidth - 6);

            if (selected) {
                graphics.m_280056_(minecraft.f_91062_, ">", x - 10, slotY + 2, 0x55CCFF, true);
            }
            // Each box is 10 pixels tall on a 12 pixel pitch, leaving a 2 pixel gap; the selected
            // slot gets a brighter fill with higher alpha.
            graphics.m_280509_(x, slotY, x + barWidth, slotY + 10, selected ? 0x8831A9FF : 0x55101014);
            graphics.m_280056_(minecraft.f_91062_, name, x + 3, slotY + 1, selected ? 0xFFFFFF : 0xCCCCCC, false);
        }

    }

    private static String cachedShortName(JutsuType jutsu) {
        // Short names depend on the active language, so the cache is reset when it changes
        Language language = Language.m_128107_();
        // Reference comparison: any new Language object clears the cache, even one holding the
        // same strings.
        if (cachedLanguage != language) {
            SHORT_NAMES.clear();
            cachedLanguage = language;
        }

        return SHORT_NAMES.computeIfAbsent(jutsu, JutsuBarHudOverlay::computeShortName);
    }

    private static String computeShortName(JutsuType type) {
        // This type skips the generic shortening and always shows this fixed label.
        if (type == JutsuType.WOOD_TRUE_SEVERAL_THOUSAND_HANDS) {
            return "True 1000 Hands";
        }
        return shortJutsuName(type.displayComponent().getString());
    }

    /**
     * Drops everything up to the first ASCII colon, or failing that the full-width colon, then
     * keeps only the text after the last " - ". For example "Clan: Fire Style - Great Fireball"
     * becomes "Great Fireball"; a name with neither marker comes back unchanged.
     */
    private static String shortJutsuName(String displayName) {
        int colon = displayName.indexOf(':');
        if (colon < 0) {
            colon = displayName.indexOf('：');
        }

        String afterClan = colon >= 0 ? displayName.substring(colon + 1).trim() : displayName;
        int separator = afterClan.lastIndexOf(" - ");
        return separator >= 0 ? afterClan.substring(separator + 3).trim() : afterClan;
    }
}
