/*
 * Draws WoodCloneEntity with the player model plus a held-item layer, choosing its texture from
 * the UUID returned by m_21805_. If the client connection has a PlayerInfo for that UUID, its skin
 * is used; otherwise a default skin is chosen.
 */
package org.miriro.mod.client;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;

import org.miriro.mod.WoodCloneEntity;

public class WoodCloneRenderer extends MobRenderer<WoodCloneEntity, PlayerModel<WoodCloneEntity>> {
    public WoodCloneRenderer(EntityRendererProvider.Context context) {
        super(context, new PlayerModel<>(context.m_174023_(ModelLayers.f_171162_), false), 0.45F);
        this.m_115326_(new ItemInHandLayer<>(this, context.m_234598_()));
    }

    @Override
    public ResourceLocation m_5478_(WoodCloneEntity clone) {
        // The clone wears its owner's skin when the owner is known to the client.
        UUID ownerUuid = clone.m_21805_();
        // With no UUID there is nothing to look up, so the plain default skin is used.
        if (ownerUuid == null) {
            return DefaultPlayerSkin.m_118626_();
        }
        Minecraft minecraft = Minecraft.m_91087_();
        // If the connection or its PlayerInfo entry is missing, the UUID still picks a default
        // skin below, so clones with the same owner look alike.
        if (minecraft.m_91403_() != null) {
            PlayerInfo playerInfo = minecraft.m_91403_().m_104949_(ownerUuid);
            if (playerInfo != null) {
                return playerInfo.m_105337_();
            }
        }
        return DefaultPlayerSkin.m_118627_(ownerUuid);
    }
}
