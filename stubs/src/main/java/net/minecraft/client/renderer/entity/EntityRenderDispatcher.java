// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// Here: holds the built renderers by entity type (the host registers them at client start), the camera,
// and answers the lookups the mod makes; drawing an entity is a no-op.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.Camera;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import org.joml.Quaternionf;

public class EntityRenderDispatcher {
    public final Camera f_114358_ = new Camera();
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private EntityRenderer<? extends Player> playerRenderer;

    /** Host: the renderer built for an entity type. */
    public void register(EntityType<?> type, EntityRenderer<?> renderer) {
        renderers.put(type, renderer);
    }

    /** Host: the renderer used for players. */
    public void setPlayerRenderer(EntityRenderer<? extends Player> renderer) {
        this.playerRenderer = renderer;
    }

    public Map<EntityType<?>, EntityRenderer<?>> renderers() {
        return renderers;
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> m_114382_(T entity) {
        EntityRenderer<?> renderer = entity instanceof Player ? playerRenderer : renderers.get(entity.m_6095_());
        if (renderer == null) {
            throw new IllegalStateException("No renderer for " + entity);
        }
        return (EntityRenderer<? super T>) renderer;
    }

    public <T extends Entity> void m_114384_(T entity, double x, double y, double z, float yaw, float partialTick,
                                             PoseStack poseStack, MultiBufferSource buffer, int light) {
        poseStack.m_85836_();
        poseStack.m_85837_(x, y, z);
        m_114382_(entity).m_7392_(entity, yaw, partialTick, poseStack, buffer, light);
        poseStack.m_85849_();
    }

    public Quaternionf m_253208_() {
        return f_114358_.rotation();
    }

    public double m_114471_(Entity entity) {
        return f_114358_.m_90583_().m_82557_(entity.m_20182_());
    }
}
