// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// Here: draws items in hands (nothing to hold; a marker the item layers take).
package net.minecraft.client.renderer;

public class ItemInHandRenderer {
}
