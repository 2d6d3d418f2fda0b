// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// Here: looking at a point is a no-op.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class LookControl {
    public LookControl(Mob mob) { }

    public void m_24960_(Entity target, float yMax, float xMax) { }
    public void m_24950_(double x, double y, double z, float yMax, float xMax) { }
}
