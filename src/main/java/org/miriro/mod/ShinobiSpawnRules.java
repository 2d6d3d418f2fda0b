package org.miriro.mod;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;

/** Which mobs the Shinobi World lets in when natural normal-mob spawning is off. */
public final class ShinobiSpawnRules {
    private static final String MOD_ID = "naruto_shinobi_nations";
    private static final String MANUAL_SPAWN_KEY = "NarutoShinobiNationsManualSpawn";

    private ShinobiSpawnRules() {
    }

    /** Spawns a player caused on purpose: spawn eggs, commands, dispensers, buckets and breeding. */
    public static boolean isManualSpawn(MobSpawnType type) {
        return type == MobSpawnType.SPAWN_EGG
                || type == MobSpawnType.COMMAND
                || type == MobSpawnType.DISPENSER
                || type == MobSpawnType.BUCKET
                || type == MobSpawnType.BREEDING;
    }

    public static void markManualSpawn(Mob mob) {
        mob.getPersistentData().m_128379_(MANUAL_SPAWN_KEY, true);
    }

    public static boolean wasManuallySpawned(Mob mob) {
        return mob.getPersistentData().m_128471_(MANUAL_SPAWN_KEY);
    }

    public static boolean belongsToThisMod(Mob mob) {
        return MOD_ID.equals(BuiltInRegistries.f_256780_.m_7981_(mob.m_6095_()).m_135827_());
    }
}
