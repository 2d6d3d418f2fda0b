// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// Here: what a particle spawn request carries; particles themselves are not drawn.
package net.minecraft.core.particles;

/**
 * Declares none of the game's methods, such as getType.
 */
public interface ParticleOptions {
}
