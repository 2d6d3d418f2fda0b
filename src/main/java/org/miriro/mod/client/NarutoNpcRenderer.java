/*
 * Renders shinobi NPCs, choosing for each entity between a legacy and a modern humanoid model by
 * the variant's skin format and drawing its held items. Before each draw the shared model field is
 * reassigned, and a technique code from the entity may scale, raise or spin the body. These
 * transforms sit inside a pose push/pop around the superclass render, so they reach the body and
 * item layer but leave no trace on the stack. The texture path is built from the variant's texture
 * name under the mod's NPC texture folder.
 */
package org.miriro.mod.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.resources.ResourceLocation;

import org.miriro.mod.NarutoNpcEntity;
import org.miriro.mod.NarutoNpcVariant;

public class NarutoNpcRenderer extends MobRenderer<NarutoNpcEntity, HumanoidModel<NarutoNpcEntity>> {
    private final LegacyShinobiModel legacyModel;
    private final ModernShinobiModel modernModel;

    public NarutoNpcRenderer(EntityRendererProvider.Context context) {
        // The legacy model is passed up as the initial model and the 0.48 as the second argument,
        // and the cast below is valid because the superclass field holds exactly that model.
        super(context, new LegacyShinobiModel(context.m_174023_(LegacyShinobiModel.LAYER)), 0.48F);
        this.legacyModel = (LegacyShinobiModel)f_115290_;
        // The modern model is built from a vanilla model layer rather than a custom one, and is
        // kept ready for swapping in per entity.
        this.modernModel = new ModernShinobiModel(context.m_174023_(ModelLayers.f_171162_));
        // The item layer is constructed with this renderer and so reads whichever model is current
        // when it draws.
        m_115326_(new ItemInHandLayer<>(this, context.m_234598_()));
    }

    @Override
    public void m_7392_(NarutoNpcEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffer, int packedLight) {
        // Pick the model matching the variant's skin format before rendering
        f_115290_ = entity.getVariant().usesModernSkin() ? modernModel : legacyModel;

        poseStack.m_85836_();
        // The technique transform is applied before the superclass render so it affects the whole
        // body, held items included.
        applyTechniqueTransform(entity, partialTick, poseStack);
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
        poseStack.m_85849_();
    }

    private static void applyTechniqueTransform(NarutoNpcEntity entity, float partialTick, PoseStack poseStack) {
        switch (entity.getTechniqueVisual()) {
            case 3 -> poseStack.m_85841_(1.16F, 1.16F, 1.16F);
            case 5 -> poseStack.m_85841_(1.06F, 1.06F, 1.06F);
            // Code 2 is the largest scale at 2.25 times, while code 4 widens the body more than it
            // heightens it.
            case 2 -> poseStack.m_85841_(2.25F, 2.25F, 2.25F);
            case 4 -> poseStack.m_85841_(1.42F, 1.28F, 1.42F);
            case 1 -> {
                poseStack.m_85837_(0.0, 0.32, 0.0);
                // The angle grows by 38 degrees per tick and is smoothed with partialTick: at tick
                // 10 it is 380 degrees, one full turn plus 20.
                poseStack.m_252781_(Axis.f_252529_.m_252977_((entity.f_19797_ + partialTick) * 38.0F));
                // This scaling comes after the lift and rotation, so the body is flattened to 0.86
                // height and widened to 1.28 within the already spinning frame.
                poseStack.m_85841_(1.28F, 0.86F, 1.28F);
            }
            // Any other code, zero included, leaves the pose untouched.
            default -> {
            }
        }
    }

    @Override
    public ResourceLocation m_5478_(NarutoNpcEntity entity) {
        NarutoNpcVariant variant = entity.getVariant();
        // The variant's texture name is used as a path suffix, so it must include any subfolder
        // and file extension.
        return ResourceLocation.fromNamespaceAndPath(
            "naruto_shinobi_nations", "textures/entity/naruto_npc/" + variant.texture());
    }
}
