/*
 * Each tick call walks the five villages, skips those whose ShinobiMapZones centre column fails
 * m_46805_, and gathers mobs tagged with the village's key in a box around the surface centre.
 * Every tagged merchant found is re-homed to the centre with HOME_RADIUS through m_21446_.
 * spawnMerchant then adds one merchant per missing slot until the count reaches three. The
 * persistent tag written at spawn is what later calls count and what isManagedMerchant tests.
 */
package org.miriro.mod;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

/**
 * Keeps a few villager merchants at the centre of each of the five great villages in the Shinobi World.
 * Merchants are plain villagers spawned and marked by this class; they trade whatever villagers trade.
 */
public final class ShinobiVillagerMerchantManager {
    private static final String MERCHANT_KEY = "NarutoShinobiNationsMerchant";
    private static final int MERCHANTS_PER_VILLAGE = 3;
    private static final int HOME_RADIUS = 24;
    /**
     * Radius in blocks of the ring around the centre where new merchants are placed.
     */
    private static final int SPAWN_RING = 6;

    private ShinobiVillagerMerchantManager() {
    }

    /** Called every 200 ticks in the Shinobi World: tops up and re-homes the merchants of loaded village centres. */
    public static void tick(ServerLevel level) {
        for (ShinobiVillage village : ShinobiVillage.values()) {
            BlockPos column = zone(village).horizontalCenter();
            if (!level.m_46805_(column)) {
                continue;
            }
            BlockPos center = surface(level, column.m_123341_(), column.m_123343_());
            // 48 blocks each way, twice the home radius, so a merchant that wandered past its home
            // area is still counted rather than replaced.
            double reach = HOME_RADIUS * 2.0D;
            AABB area = new AABB(center.m_123341_() - reach, level.m_141937_(), center.m_123343_() - reach,
                    center.m_123341_() + reach, level.m_151558_(), center.m_123343_() + reach);
            List<Mob> merchants = level.m_6443_(Mob.class, area,
                    mob -> village.key().equals(mob.getPersistentData().m_128461_(MERCHANT_KEY)));
            for (Mob merchant : merchants) {
                merchant.m_21446_(center, HOME_RADIUS);
            }
            // Fills from the current count: with one merchant found, indices 1 and 2 are spawned;
            // with three or more, none are.
            for (int index = merchants.size(); index < MERCHANTS_PER_VILLAGE; index++) {
                spawnMerchant(level, village, center, index);
            }
        }
    }

    public static boolean isManagedMerchant(Mob mob) {
        return mob.getPersistentData().m_128441_(MERCHANT_KEY);
    }

    private static void spawnMerchant(ServerLevel level, ShinobiVillage village, BlockPos center, int index) {
        // Spreads the indices 120 degrees apart: index 0 lands at (+6, 0) from the centre, index 1
        // at about (-3, +5) and index 2 at (-3, -5).
        double angle = index * Math.PI * 2.0D / MERCHANTS_PER_VILLAGE;
        int x = center.m_123341_() + (int) Math.round(Math.cos(angle) * SPAWN_RING);
        int z = center.m_123343_() + (int) Math.round(Math.sin(angle) * SPAWN_RING);
        // A ring spot that fails the check skips this merchant; a later tick call tries again,
        // since the count is still short.
        if (!level.m_46805_(new BlockPos(x, 0, z))) {
            return;
        }
        BlockPos pos = surface(level, x, z);
        // Falls back to the centre when the spot or the block above it fails m_60795_.
        if (!level.m_8055_(pos).m_60795_() || !level.m_8055_(pos.m_7494_()).m_60795_()) {
            pos = center;
        }
        if (!(EntityType.f_20492_.m_20615_(level) instanceof Mob merchant)) {
            return;
        }
        merchant.m_7678_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D,
                level.f_46441_.m_188501_() * 360.0F, 0.0F);
        merchant.m_6518_(level, level.m_6436_(pos), MobSpawnType.EVENT, null, null);
        // This tag is what the filter in tick and isManagedMerchant look for.
        merchant.getPersistentData().m_128359_(MERCHANT_KEY, village.key());
        merchant.m_21530_();
        merchant.m_21446_(center, HOME_RADIUS);
        level.m_7967_(merchant);
    }

    private static ShinobiMapZones.Zone zone(ShinobiVillage village) {
        return switch (village) {
            case LEAF -> ShinobiMapZones.Zone.KONOHA;
            case SAND -> ShinobiMapZones.Zone.SUNAGAKURE;
            case MIST -> ShinobiMapZones.Zone.KIRIGAKURE;
            case CLOUD -> ShinobiMapZones.Zone.KUMOGAKURE;
            case STONE -> ShinobiMapZones.Zone.IWAGAKURE;
        };
    }

    private static BlockPos surface(ServerLevel level, int x, int z) {
        return new BlockPos(x, level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z);
    }
}
