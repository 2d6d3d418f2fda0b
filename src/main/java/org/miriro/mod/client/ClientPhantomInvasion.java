/*
 * Spawns a ring of thirteen client-side mobs around the local player and keeps them turned towards
 * the player until they expire. spawn first discards any earlier ring, then hands out the ring
 * slots to five groups of entity types. Each mob is added to the client level under a fresh
 * negative id and tracked in the shared PHANTOMS list with its expiry game time. tick must be
 * called regularly: it removes expired or stale entries from the level and list, and turns the
 * rest to face the player.
 */
package org.miriro.mod.client;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public final class ClientPhantomInvasion {
    /**
     * Shared by spawn, tick and clear; each entry keeps the id used to add the mob so the same id
     * can remove it.
     */
    private static final List<PhantomMob> PHANTOMS = new ArrayList<>();
    // Client-only entity ids, counted downwards from a large negative value
    private static int nextEntityId = -900_000;

    private ClientPhantomInvasion() {
    }

    public static void spawn(int duration) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || minecraft.f_91074_ == null) {
            return;
        }
        // Clears before spawning, so calling spawn twice leaves one ring, not two.
        clear(minecraft.f_91073_);
        ClientLevel level = minecraft.f_91073_;
        Vec3 player = minecraft.f_91074_.m_20182_();
        int index = 0;
        // The slot index runs on through all groups (2+4+4+2+1 = 13), so the thirteen mobs take
        // slots 0 to 12 and never share one.
        index = spawnGroup(level, player, EntityType.f_20558_, 2, index, duration);
        index = spawnGroup(level, player, EntityType.f_20501_, 4, index, duration);
        index = spawnGroup(level, player, EntityType.f_20524_, 4, index, duration);
        index = spawnGroup(level, player, EntityType.f_20513_, 2, index, duration);
        spawnGroup(level, player, EntityType.f_20491_, 1, index, duration);
    }

    private static int spawnGroup(ClientLevel level, Vec3 player, EntityType<? extends Mob> type,
                                  int count, int index, int duration) {
        // index also advances when creation fails, so a null mob leaves its slot empty instead of
        // moving later mobs.
        for (int i = 0; i < count; i++, index++) {
            Mob mob = type.m_20615_(level);
            if (mob == null) {
                continue;
            }
            // Thirteen evenly spaced angles; slot 4 sits at 2π·4/13 rad.
            double angle = Math.PI * 2.0 * index / 13.0;
            // Radius cycles over three rings: slots 0, 3, 6… at 3.6, slots 1, 4, 7… at 4.85, slots
            // 2, 5, 8… at 6.1 blocks.
            double radius = 3.6 + (index % 3) * 1.25;
            double y = type == EntityType.f_20491_ ? player.f_82480_ + 1.7 : player.f_82480_;
            mob.m_6034_(player.f_82479_ + Math.cos(angle) * radius, y, player.f_82481_ + Math.sin(angle) * radius);
            // Body yaw is the slot angle plus π in degrees, and the head yaw is copied from it on
            // the next line.
            mob.m_146922_((float) Math.toDegrees(angle + Math.PI));
            mob.m_5616_(mob.m_146908_());
            mob.m_21557_(true);
            int id = nextEntityId--;
            level.m_104627_(id, mob);
            // Expiry is an absolute game time, so a duration of 0 expires on the first tick.
            PHANTOMS.add(new PhantomMob(id, mob, level.m_46467_() + duration));
        }
        return index;
    }

    public static void tick() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || minecraft.f_91074_ == null) {
            // With no level or player the entries are only dropped, because there is no level to
            // remove them from.
            PHANTOMS.clear();
            return;
        }
        ClientLevel level = minecraft.f_91073_;
        Iterator<PhantomMob> iterator = PHANTOMS.iterator();
        while (iterator.hasNext()) {
            PhantomMob phantom = iterator.next();
            // Entries whose mob belongs to another level are dropped too, so a level change cannot
            // leave stale entries behind.
            if (phantom.mob.m_9236_() != level || level.m_46467_() >= phantom.expiresAt) {
                level.m_171642_(phantom.id, Entity.RemovalReason.DISCARDED);
                iterator.remove();
                continue;
            }
            Vec3 toPlayer = minecraft.f_91074_.m_146892_().m_82546_(phantom.mob.m_146892_());
            // Yaw from the eye-to-eye vector: a player straight along +Z gives atan2(1, 0) = 90°,
            // minus 90 = yaw 0.
            phantom.mob.m_146922_((float) (MthCompat.atan2Degrees(toPlayer.f_82481_, toPlayer.f_82479_) - 90.0));
            phantom.mob.m_5616_(phantom.mob.m_146908_());
        }
    }

    private static void clear(ClientLevel level) {
        for (PhantomMob phantom : PHANTOMS) {
            // Only mobs in the given level are removed from it; the rest are just forgotten when
            // the list is cleared.
            if (phantom.mob.m_9236_() == level) {
                level.m_171642_(phantom.id, Entity.RemovalReason.DISCARDED);
            }
        }
        PHANTOMS.clear();
    }

    private record PhantomMob(int id, Mob mob, long expiresAt) {
    }

    private static final class MthCompat {
        /**
         * Takes z before x, matching Math.atan2(y, x) with z as the y argument.
         */
        private static double atan2Degrees(double z, double x) {
            return Math.toDegrees(Math.atan2(z, x));
        }
    }
}
