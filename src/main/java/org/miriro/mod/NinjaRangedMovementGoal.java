/*
 * Movement goal for NPCs that prefer ranged combat and have no active shinobi order. It holds the
 * MOVE and LOOK flags. Each tick it picks one of three bands by distance to the target: beyond 12
 * or when m_142582_ is false it paths toward the target, under 5.5 it moves to a random spot away
 * from it, and in between it stops pathing and sidesteps. m_8045_ repeats m_8036_'s conditions, so
 * a new shinobi order or a dead target ends the goal.
 */
package org.miriro.mod;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.phys.Vec3;

public final class NinjaRangedMovementGoal extends Goal {

    private final NarutoNpcEntity ninja;
    private boolean clockwise;
    /**
     * Counts down in the in-range band; it is set to 0 in m_8056_, so the first in-range tick
     * picks a fresh direction and duration.
     */
    private int directionTicks;

    public NinjaRangedMovementGoal(NarutoNpcEntity ninja) {
        this.ninja = ninja;
        m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        LivingEntity target = ninja.m_5448_();
        return !ninja.hasActiveShinobiOrder()
                && ninja.prefersRangedCombat()
                && target != null
                && target.m_6084_();
    }

    @Override
    public boolean m_8045_() {
        return m_8036_();
    }

    @Override
    public void m_8056_() {
        directionTicks = 0;
        clockwise = ninja.m_217043_().m_188499_();
    }

    @Override
    public void m_8037_() {
        LivingEntity target = ninja.m_5448_();
        if (target == null) return;
        ninja.m_21563_().m_24960_(target, 35.0F, 30.0F);
        double distance = ninja.m_20270_(target);
        // For example, at distance 15 the NPC paths toward the target at 1.08, at 4 it retreats at
        // 1.22, and at 8 it strafes.
        if (distance > 12.0D || !ninja.m_142582_(target)) {
            ninja.m_21573_().m_5624_(target, 1.08D);
            return;
        }
        if (distance < 5.5D) {
            Vec3 retreat = DefaultRandomPos.m_148407_(ninja, 10, 5, target.m_20182_());
            // When no retreat position is found, the NPC does nothing this tick and tries again on
            // the next.
            if (retreat != null) {
                ninja.m_21573_().m_26519_(retreat.f_82479_, retreat.f_82480_, retreat.f_82481_, 1.22D);
            }
            return;
        }

        // Within range: stop pathing and strafe, switching direction now and then.
        ninja.m_21573_().m_26573_();
        if (--directionTicks <= 0) {
            clockwise = ninja.m_217043_().m_188499_();
            // The new duration is 30 plus a random value from m_188503_(35).
            directionTicks = 30 + ninja.m_217043_().m_188503_(35);
        }
        // Passes 0.12F forward and 0.62F sideways, negated when clockwise is false.
        ninja.m_21566_().m_24988_(0.12F, clockwise ? 0.62F : -0.62F);
    }

    @Override
    public boolean m_183429_() {
        return true;
    }
}
