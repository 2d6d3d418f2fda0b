/*
 * Holds fixed integer texture coordinates for the parts of the hands figure, one named constant
 * per finger, thumb, palm, arm segment, face feature and body piece. Nothing here computes
 * anything; the values are only reachable through the public static fields.
 */
package org.miriro.mod.client;

/**
 * Compact atlas coordinates for TSK fingers, faces and body parts.
 */
public final class TrueSeveralThousandHandsUv {
    /**
     * Carries only a pair of integers with no width or height, so the extent of each region is not
     * recorded here.
     */
    public record Offset(int u, int v) {
    }

    /**
     * The constants group by v into 38, 284, 326, 354, 452, 468, 540 and 606; within a group, u
     * tells the parts apart.
     */
    public static final Offset DISTANT_PANEL = new Offset(448, 38);
    public static final Offset UPPER_ARM_1 = new Offset(124, 38);
    public static final Offset INNER_ARCH_OUTER = new Offset(428, 38);
    public static final Offset INNER_ARCH_INNER = new Offset(726, 38);
    public static final Offset SHOULDER = new Offset(674, 38);
    public static final Offset DISTANT_HEAD = new Offset(670, 38);
    public static final Offset ELBOW = new Offset(824, 38);
    /**
     * UPPER_ARM_2, DISTANT_STATUE, WIDE_TORSO and BASE_SUPPORT all hold (14, 38), so these four
     * names resolve to the same coordinates, and changing one constant does not move the others.
     */
    public static final Offset UPPER_ARM_2 = new Offset(14, 38);
    public static final Offset FOREARM_0 = new Offset(240, 38);
    public static final Offset UPPER_ARM_0 = new Offset(344, 38);
    public static final Offset DISTANT_STATUE = new Offset(14, 38);
    public static final Offset WIDE_TORSO = new Offset(14, 38);
    public static final Offset FOREARM_1 = new Offset(460, 38);
    public static final Offset FOREARM_2 = new Offset(570, 38);
    public static final Offset LOTUS_BASE = new Offset(568, 38);
    public static final Offset BASE_SUPPORT = new Offset(14, 38);
    public static final Offset LARGE_HEAD = new Offset(1502, 38);
    public static final Offset SHOULDER_MANTLE = new Offset(564, 284);
    public static final Offset CROSSED_LEG = new Offset(1198, 284);
    public static final Offset CROWN = new Offset(14, 284);
    public static final Offset DISTANT_BASE = new Offset(14, 326);
    /**
     * Hand constants come in palm, finger and thumb sets per pose (fist, open, bent, prayer,
     * background prayer), and a thumb need not share its palm's v, e.g. OPEN_HAND_PALM at (512,
     * 354) but OPEN_HAND_THUMB at (46, 540).
     */
    public static final Offset FIST_HAND_FINGER = new Offset(186, 354);
    public static final Offset OPEN_HAND_FINGER = new Offset(812, 354);
    public static final Offset FIST_HAND_PALM = new Offset(14, 354);
    public static final Offset BACKGROUND_PRAYER_HAND_PALM = new Offset(670, 354);
    public static final Offset PRAYER_HAND_PALM = new Offset(842, 468);
    public static final Offset OPEN_HAND_PALM = new Offset(512, 354);
    public static final Offset BENT_HAND_PALM = new Offset(366, 354);
    public static final Offset PRAYER_HAND_FINGER = new Offset(1020, 468);
    public static final Offset MEDITATION_SASH = new Offset(1178, 468);
    public static final Offset LOTUS_PETAL = new Offset(14, 468);
    public static final Offset PRAYER_FOREARM = new Offset(582, 468);
    public static final Offset PRAYER_ARM = new Offset(436, 468);
    public static final Offset PRAYER_HAND_THUMB = new Offset(1648, 468);
    public static final Offset FIST_HAND_THUMB = new Offset(840, 452);
    public static final Offset BACKGROUND_PRAYER_HAND_FINGER = new Offset(176, 452);
    public static final Offset BACKGROUND_PRAYER_HAND_THUMB = new Offset(564, 452);
    public static final Offset BENT_HAND_FINGER = new Offset(356, 452);
    public static final Offset BENT_HAND_THUMB = new Offset(706, 452);
    public static final Offset OPEN_HAND_THUMB = new Offset(46, 540);
    public static final Offset WRIST = new Offset(14, 452);
    public static final Offset NOSE = new Offset(712, 468);
    public static final Offset CHIN = new Offset(1758, 468);
    public static final Offset BROW_RIDGE = new Offset(14, 606);

    /**
     * The private constructor limits the class to its static members.
     */
    private TrueSeveralThousandHandsUv() {
    }
}
