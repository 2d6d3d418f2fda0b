/*
 * Keeps a player's horizontal speed alive in the air for a limited number of calls to tick, using
 * direction, speed and a tick budget stored under ROOT in the player's persistent data. capture
 * records the current motion, and tick decays and reapplies it.
 */
package org.miriro.mod;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public final class AirMomentumManager {
    private static final String ROOT = "MiriRoAirMomentum";

    private AirMomentumManager() {
    }

    public static void capture(Player player) {
        Vec3 velocity = player.m_20184_();
        double horizontal = Math.sqrt(velocity.f_82479_ * velocity.f_82479_ + velocity.f_82481_ * velocity.f_82481_);
        // Too little horizontal speed clears any stored momentum instead of saving it.
        if (horizontal < 0.015) {
            player.getPersistentData().m_128473_(ROOT);
            return;
        }
        CompoundTag tag = new CompoundTag();
        // Stores a unit direction plus the speed, so velocity (0.3, y, 0.4) saves X 0.6, Z 0.8 and
        // Speed 0.5.
        tag.m_128347_("X", velocity.f_82479_ / horizontal);
        tag.m_128347_("Z", velocity.f_82481_ / horizontal);
        tag.m_128347_("Speed", horizontal);
        tag.m_128405_("Ticks", 100);
        player.getPersistentData().m_128365_(ROOT, tag);
    }

    public static void tick(Player player) {
        if (!player.getPersistentData().m_128441_(ROOT)) {
            return;
        }
        // If any of these five player checks holds, the momentum is dropped.
        if (player.m_20096_() || player.m_20072_() || player.m_150110_().f_35935_ || player.m_20159_() || player.m_21255_()) {
            player.getPersistentData().m_128473_(ROOT);
            return;
        }
        CompoundTag tag = player.getPersistentData().m_128469_(ROOT);
        int ticks = tag.m_128451_("Ticks");
        // Decays 0.2% per call, so a speed of 0.5 becomes 0.499.
        double requested = tag.m_128459_("Speed") * 0.998;
        if (ticks <= 0 || requested < 0.015) {
            player.getPersistentData().m_128473_(ROOT);
            return;
        }
        Vec3 velocity = player.m_20184_();
        double current = Math.sqrt(velocity.f_82479_ * velocity.f_82479_ + velocity.f_82481_ * velocity.f_82481_);
        // Pushes only when the player is more than 0.002 below the target; below 0.03 the saved
        // direction is used, because dividing by a tiny speed gives an unstable direction.
        if (current + 0.002 < requested) {
            double directionX = current > 0.03 ? velocity.f_82479_ / current : tag.m_128459_("X");
            double directionZ = current > 0.03 ? velocity.f_82481_ / current : tag.m_128459_("Z");
            player.m_20334_(directionX * requested, velocity.f_82480_, directionZ * requested);
        }
        tag.m_128347_("Speed", requested);
        tag.m_128405_("Ticks", ticks - 1);
    }
}
