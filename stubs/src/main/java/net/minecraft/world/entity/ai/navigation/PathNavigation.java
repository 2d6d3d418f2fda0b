// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// Here: path finding is a no-op; nothing ever moves along a path.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class PathNavigation {
    public PathNavigation(Mob mob) { }

    public boolean m_26519_(double x, double y, double z, double speed) { return false; }
    public boolean m_5624_(Entity target, double speed) { return false; }
    public void m_26573_() { }
    public boolean m_26571_() { return true; }
    public void m_7008_(boolean canOpenDoors) { }
}
