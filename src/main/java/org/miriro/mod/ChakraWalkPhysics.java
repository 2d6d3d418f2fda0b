/*
 * Applies the chakra-walking movement rules each tick and reports which surface the player is
 * using. apply tries water first, then walls, then ceilings, and otherwise restores normal
 * gravity; the first match wins. Wall contact is sticky: the last wall and a missed-tick counter
 * are kept per player in WALL_ATTACHMENTS. Turning into a new wall queues a few ticks of set
 * motion in CORNER_TRANSITIONS. Both maps are WeakHashMaps keyed by the player object, and reset
 * clears them and turns gravity back on.
 */
package org.miriro.mod;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;

public final class ChakraWalkPhysics {
    /**
     * Number of consecutive ticks a wall may be missing, while movement input is held, before the
     * player detaches.
     */
    private static final int WALL_GRACE_TICKS = 10;
    private static final Map<Player, WallAttachment> WALL_ATTACHMENTS = new WeakHashMap<>();
    private static final Map<Player, CornerTransition> CORNER_TRANSITIONS = new WeakHashMap<>();

    private ChakraWalkPhysics() {
    }

    public static MovementMode apply(Player player) {
        // Spectators, flying players and passengers get no chakra walking, and gravity is restored
        // in case an earlier tick turned it off.
        if (player.m_5833_() || player.m_150110_().f_35935_ || player.m_20159_()) {
            player.m_20242_(false);
            return MovementMode.NONE;
        }

        Double waterSurface = findWaterSurface(player);
        // Crouching skips the water case, which lets the player sink.
        if (waterSurface != null && !player.m_6144_() && shouldStandOnWater(player, waterSurface)) {
            player.m_20242_(false);
            Vec3 movement = player.m_20184_();
            // The feet snap onto the surface only when more than 0.001 off. Horizontal speed is
            // kept and vertical speed cancelled, and the ground flag plus zero fall distance make
            // the water act as floor.
            if (Math.abs(player.m_20186_() - waterSurface) > 0.001D) {
                player.m_6034_(player.m_20185_(), waterSurface, player.m_20189_());
            }
            player.m_20334_(movement.f_82479_, 0.0D, movement.f_82481_);
            player.m_6853_(true);
            player.f_19789_ = 0.0F;
            return MovementMode.WATER;
        }

        Direction wallDirection = resolveWallDirection(player);
        if (wallDirection != null) {
            player.m_20242_(true);
            Vec3 movement = player.m_20184_();
            // Wall speed scales with the movement speed attribute; a value of 0.1 gives 0.216 per
            // tick.
            double wallSpeed = player.m_21133_(Attributes.f_22279_) * 2.16D;
            // The client sets velocity from input, while the server only clamps the vertical speed
            // it already has.
            if (player.m_9236_().f_46443_) {
                CornerTransition transition = CORNER_TRANSITIONS.get(player);
                // While a transition is pending and input is held, motion follows its stored
                // direction plus a 0.055 push into the new wall. The ticks count down, and the
                // record is dropped after the last one.
                if (transition != null && transition.ticks() > 0 && hasMovementInput(player)) {
                    Vec3 wallNormal = new Vec3(wallDirection.m_122429_(), 0.0D, wallDirection.m_122431_());
                    player.m_20256_(transition.movement().m_82490_(wallSpeed).m_82549_(wallNormal.m_82490_(0.055D)));
                    if (transition.ticks() == 1) {
                        CORNER_TRANSITIONS.remove(player);
                    } else {
                        CORNER_TRANSITIONS.put(player, new CornerTransition(transition.movement(), transition.ticks() - 1));
                    }
                } else {
                    player.m_20256_(wallMovement(player, wallDirection, wallSpeed));
                }
            } else {
                // Vertical speed is clamped to plus or minus wallSpeed, and values under 0.025 are
                // zeroed so the player holds still on the wall.
                double vertical = Math.max(-wallSpeed, Math.min(wallSpeed, movement.f_82480_));
                if (Math.abs(vertical) < 0.025D) {
                    vertical = 0.0D;
                }
                player.m_20334_(movement.f_82479_, vertical, movement.f_82481_);
            }
            player.f_19789_ = 0.0F;
            return MovementMode.WALL;
        }

        // Clinging to a ceiling needs the player off the ground with a sturdy bottom face just
        // above the head; only vertical speed is cancelled.
        if (!player.m_20096_() && isTouchingCeiling(player)) {
            player.m_20242_(true);
            Vec3 movement = player.m_20184_();
            player.m_20334_(movement.f_82479_, 0.0D, movement.f_82481_);
            player.f_19789_ = 0.0F;
            return MovementMode.CEILING;
        }

        // With no surface, gravity comes back and wall and corner state is dropped, so the next
        // wall contact starts fresh.
        player.m_20242_(false);
        WALL_ATTACHMENTS.remove(player);
        CORNER_TRANSITIONS.remove(player);
        return MovementMode.NONE;
    }

    public static void reset(Player player) {
        player.m_20242_(false);
        WALL_ATTACHMENTS.remove(player);
        CORNER_TRANSITIONS.remove(player);
    }

    private static Double findWaterSurface(Player player) {
        // Half the footprint width is clamped to 0.18–0.46; a 0.6-wide player gives 0.252.
        int feet = Mth.m_14107_(player.m_20186_());
        double half = Math.max(0.18D, Math.min(0.46D, player.m_20205_() * 0.42D));
        // Sample the center and four corners of the player's footprint
        double[][] samples = {
                {0.0D, 0.0D},
                {half, half},
                {half, -half},
                {-half, half},
                {-half, -half}
        };
        Double best = null;
        for (double[] sample : samples) {
            int x = Mth.m_14107_(player.m_20185_() + sample[0]);
            int z = Mth.m_14107_(player.m_20189_() + sample[1]);
            // Each column is scanned from 8 blocks above the feet down to 6 below, and the first
            // surface block ends that column.
            for (int y = feet + 8; y >= feet - 6; y--) {
                BlockPos water = new BlockPos(x, y, z);
                FluidState fluid = player.m_9236_().m_6425_(water);
                // Only the topmost water block of a column counts as the surface
                if (!fluid.m_205070_(FluidTags.f_13131_) || player.m_9236_().m_6425_(water.m_7494_()).m_205070_(FluidTags.f_13131_)) {
                    continue;
                }
                // The surface height is y plus the fluid's height within its block. The highest of
                // the five samples wins, and null means no surface was found.
                double surface = y + fluid.m_76155_(player.m_9236_(), water);
                if (best == null || surface > best) {
                    best = surface;
                }
                break;
            }
        }
        if (best != null) {
            return best;
        }
        return null;
    }

    private static boolean shouldStandOnWater(Player player, double surfaceY) {
        Vec3 movement = player.m_20184_();
        // Rising faster than 0.08 at or just above the surface lets a jump leave the water.
        if (movement.f_82480_ > 0.08D && player.m_20186_() >= surfaceY - 0.05D) {
            return false;
        }
        double nextY = player.m_20186_() + movement.f_82480_;
        // Feet anywhere from 6.5 below to 0.82 above the surface snap onto it. With the surface at
        // 63.0, feet at 64.0 falling by 0.7 also count, since the next y of 63.3 is within 0.35
        // above it.
        boolean touchingOrInside = player.m_20186_() <= surfaceY + 0.82D && player.m_20186_() >= surfaceY - 6.5D;
        boolean crossesSurfaceThisTick = movement.f_82480_ <= 0.0D && player.m_20186_() > surfaceY && nextY <= surfaceY + 0.35D;
        return touchingOrInside || crossesSurfaceThisTick;
    }

    private static boolean isTouchingCeiling(Player player) {
        // Checks the block 0.06 above the top of the hitbox, at the player's x and z.
        BlockPos ceiling = BlockPos.m_274561_(player.m_20185_(), player.m_20191_().f_82292_ + 0.06D, player.m_20189_());
        return player.m_9236_().m_8055_(ceiling).m_60783_(player.m_9236_(), ceiling, Direction.DOWN);
    }

    /**
     * Tries the stored wall first. If nothing is found it still returns the stored wall, so the
     * visual holds through grace ticks, and returns null only when no wall is stored.
     */
    public static Direction findWallDirection(Player player) {
        WallAttachment attachment = WALL_ATTACHMENTS.get(player);
        Direction preferred = attachment == null ? null : attachment.direction();
        Direction found = findWallDirection(player, preferred, 0.62D);
        return found != null ? found : preferred;
    }

    private static Direction resolveWallDirection(Player player) {
        WallAttachment previous = WALL_ATTACHMENTS.get(player);
        Direction preferred = previous == null ? null : previous.direction();

        // A turn onto a perpendicular wall takes precedence over staying on the current one. The
        // queued motion points opposite the old wall's direction for 5 ticks, carrying the player
        // away from the old wall along the new one.
        Direction corner = findCornerTransition(player, preferred);
        if (corner != null) {
            WALL_ATTACHMENTS.put(player, new WallAttachment(corner, 0));
            // preferred is non-null here, because findCornerTransition returns null without it.
            Vec3 aroundCorner = new Vec3(-preferred.m_122429_(), 0.0D, -preferred.m_122431_());
            CORNER_TRANSITIONS.put(player, new CornerTransition(aroundCorner, 5));
            return corner;
        }

        Direction found = findWallDirection(player, preferred, 0.62D);
        if (found != null) {
            // Any direct contact resets the missed-tick counter to 0.
            WALL_ATTACHMENTS.put(player, new WallAttachment(found, 0));
            return found;
        }

        // Keep the previous wall for a few ticks so brief gaps don't detach the player
        if (previous != null && previous.missedTicks() < WALL_GRACE_TICKS && hasMovementInput(player)) {
            // After a hit the counter starts at 0 and grows by one per miss. Ten consecutive
            // misses keep the wall, and the eleventh detaches.
            WALL_ATTACHMENTS.put(player, new WallAttachment(preferred, previous.missedTicks() + 1));
            return preferred;
        }

        WALL_ATTACHMENTS.remove(player);
        CORNER_TRANSITIONS.remove(player);
        return null;
    }

    private static Direction findCornerTransition(Player player, Direction preferred) {
        // Needs an existing wall and held input.
        if (preferred == null || !hasMovementInput(player)) {
            return null;
        }
        Vec3 intent = wallIntent(player, preferred);
        Vec3 horizontal = new Vec3(intent.f_82479_, 0.0D, intent.f_82481_);
        // A squared length under 0.04 means horizontal intent below 0.2, too little to steer into
        // a turn.
        if (horizontal.m_82556_() < 0.04D) {
            return null;
        }

        horizontal = horizontal.m_82541_();
        Direction best = null;
        double bestDot = 0.45D;
        for (Direction candidate : Direction.Plane.HORIZONTAL) {
            // Only the two directions perpendicular to the current wall qualify. The one best
            // aligned with the intent, above 0.45 and with a wall within 0.94 blocks, wins.
            if (candidate == preferred || candidate == preferred.m_122424_()) {
                continue;
            }
            double dot = horizontal.f_82479_ * candidate.m_122429_() + horizontal.f_82481_ * candidate.m_122431_();
            if (dot > bestDot && touchesWall(player, candidate, 0.94D)) {
                best = candidate;
                bestDot = dot;
            }
        }
        return best;
    }

    private static Direction findWallDirection(Player player, Direction preferred, double reach) {
        // Checking the preferred direction first keeps the current wall when two are touched; the
        // others are tried in Plane.HORIZONTAL order.
        if (preferred != null && touchesWall(player, preferred, reach)) {
            return preferred;
        }
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            if (direction != preferred && touchesWall(player, direction, reach)) {
                return direction;
            }
        }
        return null;
    }

    private static boolean touchesWall(Player player, Direction direction, double reach) {
        // Probes near the feet, at mid-height and just below the head, so a 1.8-tall player is
        // probed at 0.18, 0.9 and 1.68. The block's face that points back at the player must be
        // sturdy.
        double[] heights = {0.18D, player.m_20206_() * 0.5D, player.m_20206_() - 0.12D};
        for (double height : heights) {
            BlockPos wall = BlockPos.m_274561_(
                    player.m_20185_() + direction.m_122429_() * reach,
                    player.m_20186_() + height,
                    player.m_20189_() + direction.m_122431_() * reach);
            if (player.m_9236_().m_8055_(wall).m_60783_(player.m_9236_(), wall, direction.m_122424_())) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasMovementInput(Player player) {
        // Forward or strafe input beyond 0.05, or crouching, counts as input.
        return Math.abs(player.f_20902_) > 0.05F || Math.abs(player.f_20900_) > 0.05F || player.m_6144_();
    }

    private static Vec3 wallMovement(Player player, Direction wallDirection, double speed) {
        // The 0.055 push toward the wall keeps the player pressed against it, so the contact
        // checks keep succeeding.
        return wallIntent(player, wallDirection).m_82490_(speed).m_82549_(new Vec3(wallDirection.m_122429_(), 0.0D, wallDirection.m_122431_()).m_82490_(0.055D));
    }

    private static Vec3 wallIntent(Player player, Direction wallDirection) {
        double forwardInput = Math.abs(player.f_20902_) < 0.05F ? 0.0D : player.f_20902_;
        double leftInput = Math.abs(player.f_20900_) < 0.05F ? 0.0D : player.f_20900_;
        // Crouching overrides other input and moves the player straight down the wall.
        if (player.m_6144_()) {
            return new Vec3(0.0D, -1.0D, 0.0D);
        }
        if (forwardInput == 0.0D && leftInput == 0.0D) {
            return Vec3.f_82478_;
        }
        // Project the look direction onto the wall plane
        Vec3 wallNormal = new Vec3(wallDirection.m_122429_(), 0.0D, wallDirection.m_122431_());
        Vec3 look = player.m_20154_();
        // Removing the look vector's part along the wall normal leaves a direction in the wall
        // plane. Looking straight at the wall leaves almost nothing, so below 0.0025 squared
        // length it uses straight up.
        Vec3 forward = look.m_82546_(wallNormal.m_82490_(look.m_82526_(wallNormal)));
        if (forward.m_82556_() < 0.0025D) {
            forward = new Vec3(0.0D, 1.0D, 0.0D);
        } else {
            forward = forward.m_82541_();
        }
        // Full forward plus full strafe gives a length of √2, which is normalised to 1 so diagonal
        // movement is no faster.
        Vec3 right = wallNormal.m_82537_(forward).m_82541_();
        Vec3 desired = forward.m_82490_(forwardInput).m_82546_(right.m_82490_(leftInput));
        if (desired.m_82556_() > 1.0D) {
            desired = desired.m_82541_();
        }
        return desired;
    }

    private static double horizontalSpeed(Player player) {
        Vec3 movement = player.m_20184_();
        return Math.sqrt(movement.f_82479_ * movement.f_82479_ + movement.f_82481_ * movement.f_82481_);
    }

    /**
     * The manager charges no chakra on ticks that return NONE.
     */
    public enum MovementMode {
        NONE,
        WATER,
        WALL,
        CEILING
    }

    /**
     * missedTicks counts consecutive ticks in which the wall was not found.
     */
    private record WallAttachment(Direction direction, int missedTicks) {
    }

    /**
     * movement is a unit direction that is scaled by wall speed each tick; ticks counts down until
     * the record is removed.
     */
    private record CornerTransition(Vec3 movement, int ticks) {
    }
}
