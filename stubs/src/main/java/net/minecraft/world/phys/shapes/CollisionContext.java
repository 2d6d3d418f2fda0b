// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// Here: who is asking for a block shape (a type name only).
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
}
