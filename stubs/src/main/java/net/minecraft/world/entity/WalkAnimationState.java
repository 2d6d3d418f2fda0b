// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// Here: the limb-swing speed and position a renderer reads.
package net.minecraft.world.entity;

public class WalkAnimationState {
    private float speed;
    private float position;

    public float m_267731_() { return speed; }
    public void m_267771_(float speed) { this.speed = speed; }
    public void m_267566_(float targetSpeed, float factor) {
        speed += (targetSpeed - speed) * factor;
        position += speed;
    }
}
