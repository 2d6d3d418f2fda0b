// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// Here: a record of an explosion a level was asked for (blocks are not broken).
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Explosion {
    private final Entity source;
    private final Vec3 center;
    private final float radius;
    private final boolean fire;
    private final Level.ExplosionInteraction interaction;

    public Explosion(Entity source, Vec3 center, float radius, boolean fire, Level.ExplosionInteraction interaction) {
        this.source = source;
        this.center = center;
        this.radius = radius;
        this.fire = fire;
        this.interaction = interaction;
    }

    public Entity source() { return source; }
    public Vec3 center() { return center; }
    public float radius() { return radius; }
    public boolean fire() { return fire; }
    public Level.ExplosionInteraction interaction() { return interaction; }
}
