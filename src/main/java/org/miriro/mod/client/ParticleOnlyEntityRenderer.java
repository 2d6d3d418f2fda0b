/*
 * Renders entities of any type without drawing a model, leaving them visible only through
 * particles. Rendering does nothing, and the texture method returns one fixed location for every
 * entity.
 */
package org.miriro.mod.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public class ParticleOnlyEntityRenderer<T extends Entity> extends EntityRenderer<T> {
    /**
     * The same location is returned for every entity; render never draws anything with it.
     */
    private static final ResourceLocation EMPTY_TEXTURE = new ResourceLocation("minecraft", "textures/misc/unknown_server.png");

    /**
     * Only passes the context to the base renderer.
     */
    public ParticleOnlyEntityRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void m_7392_(T entity, float yaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource buffer, int packedLight) {
        // Intentionally draws no model; the entity is shown only through particles.
    }

    @Override
    public ResourceLocation m_5478_(T entity) {
        return EMPTY_TEXTURE;
    }
}
