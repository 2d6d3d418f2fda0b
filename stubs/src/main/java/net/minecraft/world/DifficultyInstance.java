// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// Here: only passed to spawn setup; holds nothing.
package net.minecraft.world;

public class DifficultyInstance {
}
