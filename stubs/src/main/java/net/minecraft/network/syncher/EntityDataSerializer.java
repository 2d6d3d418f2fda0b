// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// Here: marks the value type of one synched entity field.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
}
