/*
 * Client-side switch for chakra walking: while the flag is on, each tick call applies
 * ChakraWalkPhysics to f_91074_ and stores a wall direction for visuals, or null outside WALL
 * mode. Turning it off resets physics and drops that entity's visual entry.
 */
package org.miriro.mod.client;

import net.minecraft.client.Minecraft;

import org.miriro.mod.ChakraWalkPhysics;

public final class ClientChakraWalkData {
    private static boolean active;

    private ClientChakraWalkData() {}

    public static void setActive(boolean newActive) {
        active = newActive;
        // The flag is stored first; reset and visual removal are skipped when f_91074_ is null.
        if (!active && Minecraft.m_91087_().f_91074_ != null) {
            ChakraWalkPhysics.reset(Minecraft.m_91087_().f_91074_);
            ClientChakraWalkVisualData.set(Minecraft.m_91087_().f_91074_.m_20148_(), null);
        }
    }

    public static void tick() {
        Minecraft minecraft = Minecraft.m_91087_();
        // When f_91080_ is non-null no physics runs and the last visual entry stays unchanged.
        if (active && minecraft.f_91074_ != null && minecraft.f_91080_ == null) {
            ChakraWalkPhysics.MovementMode mode = ChakraWalkPhysics.apply(minecraft.f_91074_);
            ClientChakraWalkVisualData.set(
                    minecraft.f_91074_.m_20148_(),
                    mode == ChakraWalkPhysics.MovementMode.WALL
                            ? ChakraWalkPhysics.findWallDirection(minecraft.f_91074_)
                            : null);
        }
    }

    /**
     * Runs the deactivation path, then empties all visual data, not just this entity's.
     */
    public static void clear() {
        setActive(false);
        ClientChakraWalkVisualData.clear();
    }
}
