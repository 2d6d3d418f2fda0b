// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// Here: the camera: position and orientation (the host keeps it at the local player's eyes), with left/up vectors.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Camera {
    private Vec3 position = new Vec3(0.0D, 0.0D, 0.0D);
    private final Quaternionf rotation = new Quaternionf();

    public Vec3 m_90583_() {
        return position;
    }

    protected void m_90584_(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
    }

    public Quaternionf rotation() {
        return rotation;
    }

    public Vector3f m_252775_() {
        return rotation.transform(new Vector3f(1.0F, 0.0F, 0.0F));
    }

    public Vector3f m_253028_() {
        return rotation.transform(new Vector3f(0.0F, 1.0F, 0.0F));
    }
}
