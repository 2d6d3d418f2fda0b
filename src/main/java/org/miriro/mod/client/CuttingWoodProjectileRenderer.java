package org.miriro.mod.client;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import org.miriro.mod.CuttingWoodProjectileEntity;

/** The cutting wood projectile is shown only through its oak-log particle trail. */
public final class CuttingWoodProjectileRenderer extends ParticleOnlyEntityRenderer<CuttingWoodProjectileEntity> {
    public CuttingWoodProjectileRenderer(EntityRendererProvider.Context context) {
        super(context);
    }
}
