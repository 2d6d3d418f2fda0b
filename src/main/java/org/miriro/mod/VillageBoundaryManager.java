/*
 * Every tenth tick, for a player with no village in a shinobi world, this finds the village zone
 * they stand in and stores it as the trespass village, unless that village was suppressed after
 * their death. When the player is outside every zone, it warns them about each nearby village
 * other than their former one. The NPC hostility checks then read the stored former, current and
 * trespass villages. The two private switches map the five villages and their map zones one to
 * one.
 */
package org.miriro.mod;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

/**
 * Village-land trespass and border warnings for players without a village.
 *
 * <p>The former village is stored in {@link PlayerNinjaProgressData}; village
 * territory is a pure geometric predicate.
 */
public final class VillageBoundaryManager {
    /**
     * Compared against outsideDistance, which takes the larger of the X and Z gaps to a zone's
     * box.
     */
    private static final int WARNING_DISTANCE = 10; // blocks
    /**
     * Per-village cooldown, which is one minute at the standard 20 ticks per second.
     */
    private static final long WARNING_COOLDOWN_TICKS = 1_200L;

    private VillageBoundaryManager() {
    }

    /**
     * Runs every ten ticks: records the village the player is trespassing in,
     * and warns about villages (other than the former one) within ten blocks.
     */
    public static void tick(ServerPlayer player) {
        // Work runs only when f_19797_ is a multiple of ten.
        if (player.f_19797_ % 10 != 0) return;
        // Leaving the shinobi world or joining a village clears both trespass and suppression, so
        // neither carries over.
        if (!ShinobiDimensions.isShinobiWorld(player.m_284548_())
                || PlayerNinjaProgressData.village(player) != null) {
            PlayerNinjaProgressData.setTrespassVillage(player, null);
            PlayerNinjaProgressData.setSuppressedTrespassVillage(player, null);
            return;
        }

        BlockPos position = player.m_20183_();
        ShinobiVillage current = villageAt(position);
        ShinobiVillage suppressed = PlayerNinjaProgressData.suppressedTrespassVillage(player);
        // Suppression ends as soon as the player stands anywhere but the suppressed village,
        // including outside all zones (current is then null). After that, re-entering the village
        // counts as trespass again.
        if (suppressed != null && current != suppressed) {
            PlayerNinjaProgressData.setSuppressedTrespassVillage(player, null);
            suppressed = null;
        }
        // Once the cleanup above has run, a non-null suppressed equals current, so a suppressed
        // village is never recorded as trespass.
        PlayerNinjaProgressData.setTrespassVillage(player, current == suppressed ? null : current);
        // Border warnings go only to players standing outside every zone.
        if (current != null) return;

        long now = player.m_284548_().m_46467_();
        ShinobiVillage former = PlayerNinjaProgressData.formerVillage(player);
        for (ShinobiVillage village : ShinobiVillage.values()) {
            if (village == former) continue;
            ShinobiMapZones.Zone zone = zone(village);
            // Example: the zone's minX is 100, the player's x is 92 and z is within range, so dx
            // is 8, dz is 0 and the distance is 8, which warns.
            if (zone == null || outsideDistance(position, zone) > WARNING_DISTANCE) continue;
            long last = PlayerNinjaProgressData.borderWarningTime(player, village);
            // Long.MIN_VALUE marks a village that has never been warned about. It is tested first
            // because now minus Long.MIN_VALUE would overflow.
            if (last == Long.MIN_VALUE || now - last >= WARNING_COOLDOWN_TICKS) {
                PlayerNinjaProgressData.setBorderWarningTime(player, village, now);
                player.m_213846_(ModText.text(
                        "message.affiliation.border_warning",
                        ModText.text("message.affiliation.guard_name." + village.key()))
                        .m_130940_(ChatFormatting.YELLOW));
            }
        }
    }

    /** Stops the current trespass from counting after death until the player leaves that village. */
    public static void suppressCurrentTrespassAfterDeath(ServerPlayer player) {
        // Only a live trespass is suppressed; otherwise nothing changes.
        ShinobiVillage current = PlayerNinjaProgressData.trespassVillage(player);
        if (current != null) {
            PlayerNinjaProgressData.setSuppressedTrespassVillage(player, current);
            PlayerNinjaProgressData.setTrespassVillage(player, null);
        }
    }

    /** Village NPCs attack players who left their village and village-less trespassers. */
    public static boolean shouldVillageNpcAttack(ServerPlayer player, ShinobiVillage npcVillage) {
        if (npcVillage == null) return false;
        ShinobiVillage former = PlayerNinjaProgressData.formerVillage(player);
        // The former-village rule holds even when the player now belongs to another village.
        if (former == npcVillage && PlayerNinjaProgressData.village(player) != npcVillage) return true;
        return PlayerNinjaProgressData.village(player) == null
                && PlayerNinjaProgressData.trespassVillage(player) == npcVillage;
    }

    /** True when {@code village} is the player's former village and not their current one. */
    public static boolean isFormerVillageEnemy(ServerPlayer player, ShinobiVillage village) {
        return village != null && PlayerNinjaProgressData.formerVillage(player) == village
                && PlayerNinjaProgressData.village(player) != village;
    }

    /**
     * Zones other than the five village zones yield null, so they never count as trespass.
     */
    private static ShinobiVillage villageAt(BlockPos position) {
        ShinobiMapZones.Zone zone = ShinobiMapZones.at(position);
        if (zone == null) return null;
        return switch (zone) {
            case KONOHA -> ShinobiVillage.LEAF;
            case SUNAGAKURE -> ShinobiVillage.SAND;
            case KIRIGAKURE -> ShinobiVillage.MIST;
            case KUMOGAKURE -> ShinobiVillage.CLOUD;
            case IWAGAKURE -> ShinobiVillage.STONE;
            default -> null;
        };
    }

    /**
     * The switch covers every constant with no default, so it never returns null.
     */
    private static ShinobiMapZones.Zone zone(ShinobiVillage village) {
        return switch (village) {
            case LEAF -> ShinobiMapZones.Zone.KONOHA;
            case SAND -> ShinobiMapZones.Zone.SUNAGAKURE;
            case MIST -> ShinobiMapZones.Zone.KIRIGAKURE;
            case CLOUD -> ShinobiMapZones.Zone.KUMOGAKURE;
            case STONE -> ShinobiMapZones.Zone.IWAGAKURE;
        };
    }

    /**
     * Returns 0 when the position lies inside the zone's X and Z range, and ignores Y.
     */
    private static int outsideDistance(BlockPos pos, ShinobiMapZones.Zone zone) {
        int dx = pos.m_123341_() < zone.minX() ? zone.minX() - pos.m_123341_()
                : pos.m_123341_() > zone.maxX() ? pos.m_123341_() - zone.maxX() : 0;
        int dz = pos.m_123343_() < zone.minZ() ? zone.minZ() - pos.m_123343_()
                : pos.m_123343_() > zone.maxZ() ? pos.m_123343_() - zone.maxZ() : 0;
        return Math.max(dx, dz);
    }
}
