// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// Here: a random spot up to the given distances away from a point, on the mob's side.
package net.minecraft.world.entity.ai.util;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public class DefaultRandomPos {
    public static Vec3 m_148407_(PathfinderMob mob, int horizontal, int vertical, Vec3 awayFrom) {
        Vec3 away = mob.m_20182_().m_82546_(awayFrom);
        RandomSource random = mob.m_217043_();
        double len = Math.max(1.0E-4D, Math.sqrt(away.f_82479_ * away.f_82479_ + away.f_82481_ * away.f_82481_));
        double step = 1 + random.m_188503_(horizontal);
        double dy = random.m_188503_(2 * vertical + 1) - vertical;
        return mob.m_20182_().m_82520_(away.f_82479_ / len * step, dy, away.f_82481_ / len * step);
    }
}
