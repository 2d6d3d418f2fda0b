/*
 * Describes the fixed shinobi map as axis-aligned named rectangles on x and z, answers which zone
 * a position falls in, and from that decides where each NPC variant may exist. at() scans the
 * zones in LOOKUP_ORDER; isMajorVillage, isWilderness and allows all build on it. Major villages
 * can also be tested with an extra margin, and forFaction maps each NPC faction to its home zone.
 */
package org.miriro.mod;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;

/** Named regions of the static shinobi map. */
public final class ShinobiMapZones {
    /**
     * No two zone rectangles overlap, so at() returns the same zone whichever order is used; the
     * order matters only if a new zone overlaps an existing one.
     */
    private static final List<Zone> LOOKUP_ORDER = List.of(
            Zone.KONOHA, Zone.SUNAGAKURE, Zone.AMEGAKURE, Zone.KIRIGAKURE,
            Zone.KUMOGAKURE, Zone.IWAGAKURE, Zone.SOUND_HIDEOUT, Zone.AKATSUKI_HIDEOUT);

    private ShinobiMapZones() {
    }

    @Nullable
    public static Zone at(BlockPos position) {
        for (Zone zone : LOOKUP_ORDER) {
            if (zone.contains(position)) {
                return zone;
            }
        }
        return null;
    }

    public static boolean isMajorVillage(BlockPos position) {
        Zone zone = at(position);
        return zone != null && zone.majorVillage();
    }

    public static boolean isWilderness(BlockPos position) {
        return at(position) == null;
    }

    /** Whether the position lies within {@code buffer} blocks of any major village's bounds. */
    public static boolean isWithinMajorVillageBuffer(BlockPos position, int buffer) {
        // A negative buffer is treated as 0. E.g. with buffer 10, x = 735 and z = -1200 is inside,
        // because Konoha's maxX of 725 plus 10 reaches 735 inclusively.
        int safeBuffer = Math.max(0, buffer);
        for (Zone zone : LOOKUP_ORDER) {
            // Only zones flagged majorVillage count, so the two hideouts never match here.
            if (zone.majorVillage() && position.m_123341_() >= zone.minX() - safeBuffer
                    && position.m_123341_() <= zone.maxX() + safeBuffer
                    && position.m_123343_() >= zone.minZ() - safeBuffer
                    && position.m_123343_() <= zone.maxZ() + safeBuffer) {
                return true;
            }
        }
        return false;
    }

    /**
     * The rules are checked in a fixed order, and the first one that applies decides the result.
     */
    public static boolean allows(NarutoNpcVariant variant, BlockPos position) {
        Zone current = at(position);
        // MISSION_BROKER may stand in any of the six major villages.
        if (variant == NarutoNpcVariant.MISSION_BROKER) {
            return current != null && current.majorVillage();
        }
        if (variant.faction() == NarutoNpcVariant.Faction.ROGUE) {
            // Rogues need wilderness that is still inside the playable map bounds.
            return current == null && insidePlayableMap(position);
        }
        // PAIN and KONAN are tied to Amegakure before their faction is consulted, so this
        // overrides whatever forFaction would give.
        if (variant == NarutoNpcVariant.PAIN || variant == NarutoNpcVariant.KONAN) {
            return current == Zone.AMEGAKURE;
        }
        Zone required = forFaction(variant.faction());
        // Factions that map to null, such as BROKER for variants other than MISSION_BROKER, are
        // never allowed anywhere.
        return required != null && current == required;
    }

    public static boolean insidePlayableMap(BlockPos position) {
        // The bounds are inclusive and span 4096 blocks on x and 3072 on z, all at negative z.
        return position.m_123341_() >= -1536 && position.m_123341_() <= 2559
                && position.m_123343_() >= -3072 && position.m_123343_() <= -1;
    }

    @Nullable
    public static Zone forFaction(NarutoNpcVariant.Faction faction) {
        // A switch expression over an enum must cover every constant, so adding a Faction forces a
        // decision here.
        return switch (faction) {
            case LEAF -> Zone.KONOHA;
            case SAND -> Zone.SUNAGAKURE;
            case MIST -> Zone.KIRIGAKURE;
            case CLOUD -> Zone.KUMOGAKURE;
            case STONE -> Zone.IWAGAKURE;
            case SOUND -> Zone.SOUND_HIDEOUT;
            case AKATSUKI -> Zone.AKATSUKI_HIDEOUT;
            case ROGUE, BROKER -> null;
        };
    }

    /** Axis-aligned footprints with a display name and a center point. */
    public enum Zone {
        /**
         * Arguments are name, minX, maxX, minZ, maxZ, centerX, centerZ and the major-village flag;
         * bounds are inclusive, so Konoha contains its corner (225, -1025).
         */
        KONOHA("Konohagakure", 225, 725, -1435, -1025, 475, -1230, true),
        SUNAGAKURE("Sunagakure", -1240, -715, -670, -180, -978, -425, true),
        AMEGAKURE("Amegakure", -345, -210, -1275, -1088, -278, -1182, true),
        KIRIGAKURE("Kirigakure", 2035, 2240, -863, -650, 2138, -757, true),
        KUMOGAKURE("Kumogakure", 1870, 2205, -2735, -2357, 2038, -2546, true),
        IWAGAKURE("Iwagakure", -450, -68, -1930, -1472, -259, -1701, true),
        SOUND_HIDEOUT("Sound Hideout", -90, 125, -1435, -1276, 18, -1355, false),
        AKATSUKI_HIDEOUT("Akatsuki Hideout", -700, -346, -1275, -900, -523, -1088, false);

        private final String displayName;
        private final int minX;
        private final int maxX;
        private final int minZ;
        private final int maxZ;
        private final int centerX;
        private final int centerZ;
        private final boolean majorVillage;

        Zone(String displayName, int minX, int maxX, int minZ, int maxZ,
                int centerX, int centerZ, boolean majorVillage) {
            this.displayName = displayName;
            this.minX = minX;
            this.maxX = maxX;
            this.minZ = minZ;
            this.maxZ = maxZ;
            this.centerX = centerX;
            this.centerZ = centerZ;
            this.majorVillage = majorVillage;
        }

        public boolean contains(BlockPos position) {
            return position.m_123341_() >= minX && position.m_123341_() <= maxX
                    && position.m_123343_() >= minZ && position.m_123343_() <= maxZ;
        }

        public BlockPos horizontalCenter() {
            // Centers are stored values, not computed from the bounds; y is fixed at 0, so callers
            // must find the height themselves.
            return new BlockPos(centerX, 0, centerZ);
        }

        public String displayName() {
            return displayName;
        }

        public boolean majorVillage() {
            return majorVillage;
        }

        public int minX() {
            return minX;
        }

        public int maxX() {
            return maxX;
        }

        public int minZ() {
            return minZ;
        }

        public int maxZ() {
            return maxZ;
        }
    }
}
