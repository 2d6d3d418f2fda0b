// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// Here: mouse input; only a mixin target (the host sends mouse buttons as Forge events).
package net.minecraft.client;

public class MouseHandler {
}
