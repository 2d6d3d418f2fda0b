// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// Here: the client side that game packets are addressed to (a type name only).
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
}
