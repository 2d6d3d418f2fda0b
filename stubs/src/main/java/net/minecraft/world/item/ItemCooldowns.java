// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// Here: per-item cooldowns counted in this player's ticks (m_41518_ is called once per server tick).
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public class ItemCooldowns {
    private final Map<Item, Integer> ends = new HashMap<>();
    private int tick;

    public void m_41524_(Item item, int ticks) {
        // A length of zero or less is dropped here; the game stores it.
        if (ticks > 0) ends.put(item, tick + ticks);
    }

    public boolean m_41519_(Item item) {
        return remaining(item) > 0;
    }

    public int remaining(Item item) {
        Integer end = ends.get(item);
        return end == null ? 0 : Math.max(0, end - tick);
    }

    public void m_41518_() {
        tick++;
        ends.values().removeIf(end -> end <= tick);
    }
}
