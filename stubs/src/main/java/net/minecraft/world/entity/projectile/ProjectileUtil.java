// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// Here: finds the nearest entity whose (slightly grown) box a line segment passes through. As in the game, m_150175_
// only finds a box that the segment enters, not one that holds its start; m_37287_ counts that one at distance 0.
package net.minecraft.world.entity.projectile;

import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public class ProjectileUtil {
    public static EntityHitResult m_37304_(Level level, Entity source, Vec3 from, Vec3 to, AABB area, Predicate<Entity> filter) {
        return m_150175_(level, source, from, to, area, filter, 0.3F);
    }

    public static EntityHitResult m_150175_(Level level, Entity source, Vec3 from, Vec3 to, AABB area, Predicate<Entity> filter, float grow) {
        double best = Double.MAX_VALUE;
        EntityHitResult result = null;
        for (Entity entity : level.m_6249_(source, area, filter)) {
            AABB box = entity.m_20191_().m_82400_(grow);
            Double t = box.m_82390_(from) ? null : clip(box, from, to);
            if (t != null && t < best) {
                best = t;
                result = new EntityHitResult(entity, from.m_82549_(to.m_82546_(from).m_82490_(t)));
            }
        }
        return result;
    }

    public static EntityHitResult m_37287_(Entity source, Vec3 from, Vec3 to, AABB area, Predicate<Entity> filter, double maxDistanceSqr) {
        double best = maxDistanceSqr;
        EntityHitResult result = null;
        for (Entity entity : source.m_9236_().m_6249_(source, area, filter)) {
            // Every box grows by 0.3 here; the game grows each by that entity's own pick radius.
            Double t = clip(entity.m_20191_().m_82400_(0.3D), from, to);
            if (t == null) continue;
            Vec3 at = from.m_82549_(to.m_82546_(from).m_82490_(t));
            double dist = from.m_82557_(at);
            if (dist < best) {
                best = dist;
                result = new EntityHitResult(entity, at);
            }
        }
        return result;
    }

    // fraction 0..1 along from->to where the segment enters the box, or null if it misses
    private static Double clip(AABB box, Vec3 from, Vec3 to) {
        double[] lo = {box.f_82288_, box.f_82289_, box.f_82290_};
        double[] hi = {box.f_82291_, box.f_82292_, box.f_82293_};
        double[] p = {from.f_82479_, from.f_82480_, from.f_82481_};
        double[] d = {to.f_82479_ - from.f_82479_, to.f_82480_ - from.f_82480_, to.f_82481_ - from.f_82481_};
        double enter = 0.0D;
        double exit = 1.0D;
        for (int i = 0; i < 3; i++) {
            if (Math.abs(d[i]) < 1.0E-9) {
                if (p[i] < lo[i] || p[i] > hi[i]) return null;
                continue;
            }
            double t1 = (lo[i] - p[i]) / d[i];
            double t2 = (hi[i] - p[i]) / d[i];
            enter = Math.max(enter, Math.min(t1, t2));
            exit = Math.min(exit, Math.max(t1, t2));
            if (enter > exit) return null;
        }
        return enter;
    }
}
