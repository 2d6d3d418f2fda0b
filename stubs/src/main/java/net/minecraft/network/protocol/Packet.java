// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// Here: a game packet (the mod only names its type for entity spawn packets).
package net.minecraft.network.protocol;

public interface Packet<T> {
}
