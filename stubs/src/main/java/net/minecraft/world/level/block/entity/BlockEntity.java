// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// Here: no block in the stand-in has a block entity; only the type is named.
package net.minecraft.world.level.block.entity;

public class BlockEntity {
}
