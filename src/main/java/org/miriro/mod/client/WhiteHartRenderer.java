/*
 * Renders each WhiteHartEntity with a WhiteHartModel baked from WhiteHartModel.LAYER, a 0.8 shadow
 * radius, and one fixed texture shared by every instance.
 */
package org.miriro.mod.client;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

import org.miriro.mod.WhiteHartEntity;

public final class WhiteHartRenderer extends MobRenderer<WhiteHartEntity, WhiteHartModel> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("naruto_shinobi_nations", "textures/entity/heritage/white_hart.png");
    public WhiteHartRenderer(EntityRendererProvider.Context context) { super(context, new WhiteHartModel(context.m_174023_(WhiteHartModel.LAYER)), 0.8F); }
    @Override
    public ResourceLocation m_5478_(WhiteHartEntity entity) { return TEXTURE; }
}
