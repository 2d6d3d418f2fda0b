// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// Here: the local player's movement input (strafe and forward impulses, -1..1), set by the host.
package net.minecraft.client.player;

public class Input {
    public float f_108566_;
    public float f_108567_;
}
