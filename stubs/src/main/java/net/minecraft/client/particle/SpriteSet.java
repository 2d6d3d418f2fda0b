// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// Here: the sprites of a particle type (none are loaded).
package net.minecraft.client.particle;

public interface SpriteSet {
}
