// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// Here: a record of an explosion a level was asked for (blocks are not broken).
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Explosion {
    private final Entity source;
    private final Vec3 center;
    private final float radius;

    public Explosion(Entity source, Vec3 center, float radius, boolean fire, Level.ExplosionInteraction interaction) {
        this.source = source;
        this.center = center;
        this.radius = radius;
    }

    public Entity source() { return source; }
    public Vec3 center() { return center; }
    public float radius() { return radius; }
}
