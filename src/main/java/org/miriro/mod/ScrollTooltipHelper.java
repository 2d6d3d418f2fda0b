/*
 * Appends one progression line to an item tooltip, based on client-side unlock state. The line is
 * either the cost of the first still-locked technique in an ordered list, or a completion message.
 * The Uchiha variant extends the chain past the list with two kekkei genkai steps at fixed costs
 * before it reports completion.
 */
package org.miriro.mod;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

public final class ScrollTooltipHelper {
    private ScrollTooltipHelper() {
    }

    public static void addNextUnlockCost(List<Component> tooltip, List<JutsuType> progression) {
        // The order of the list decides which locked entry is shown; an empty or fully unlocked
        // list counts as complete.
        JutsuType next = nextLocked(progression);
        if (next == null) {
            tooltip.add(ModText.text("tooltip.next_unlock.complete").m_130940_(ChatFormatting.GREEN));
            return;
        }
        addCostLine(tooltip, next.displayComponent(), PlayerJutsuUnlockData.unlockCost(next));
    }

    public static void addUchihaNextUnlockCost(List<Component> tooltip, List<JutsuType> progression) {
        JutsuType next = nextLocked(progression);
        if (next != null) {
            addCostLine(tooltip, next.displayComponent(), PlayerJutsuUnlockData.unlockCost(next));
            return;
        }
        // After the list is used up, Mangekyou comes before Rinnegan, and only the first one the
        // player lacks is shown (1800, then 3500).
        if (!ClientShinobiData.hasKekkeiGenkai(KekkeiGenkai.MANGEKYOU_SHARINGAN)) {
            addCostLine(tooltip, ModText.kekkei(KekkeiGenkai.MANGEKYOU_SHARINGAN), 1800);
            return;
        }
        if (!ClientShinobiData.hasKekkeiGenkai(KekkeiGenkai.RINNEGAN)) {
            addCostLine(tooltip, ModText.kekkei(KekkeiGenkai.RINNEGAN), 3500);
            return;
        }
        tooltip.add(ModText.text("tooltip.next_unlock.complete").m_130940_(ChatFormatting.GREEN));
    }

    private static JutsuType nextLocked(List<JutsuType> progression) {
        for (JutsuType jutsuType : progression) {
            // Returns the first entry the client has not unlocked, or null when every entry is
            // unlocked.
            if (!ClientShinobiData.hasUnlockedJutsu(jutsuType)) {
                return jutsuType;
            }
        }
        return null;
    }

    public static void addCostLine(List<Component> tooltip, Component unlockName, int cost) {
        tooltip.add(ModText.text("tooltip.next_unlock.cost", unlockName, cost).m_130940_(ChatFormatting.YELLOW));
    }
}
