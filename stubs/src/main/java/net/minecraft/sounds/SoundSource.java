// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// Here: the sound categories the mod names.
package net.minecraft.sounds;

/**
 * Fewer categories than the game has, so ordinals differ.
 */
public enum SoundSource {
    BLOCKS, HOSTILE, NEUTRAL, PLAYERS
}
