// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// Here: makes a renderer from a Context; the Context bakes layers from the EntityModelSet.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    public static class Context {
        private final EntityRenderDispatcher dispatcher;
        private final EntityModelSet models;
        private final ItemInHandRenderer itemInHandRenderer;

        public Context(EntityRenderDispatcher dispatcher, EntityModelSet models, ItemInHandRenderer itemInHandRenderer) {
            this.dispatcher = dispatcher;
            this.models = models;
            this.itemInHandRenderer = itemInHandRenderer;
        }

        public EntityRenderDispatcher dispatcher() {
            return dispatcher;
        }

        public ModelPart m_174023_(ModelLayerLocation location) {
            return models.m_171103_(location);
        }

        public EntityModelSet m_174027_() {
            return models;
        }

        public ItemInHandRenderer m_234598_() {
            return itemInHandRenderer;
        }
    }
}
