// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// Here: the default skin textures (one per UUID parity).
package net.minecraft.client.resources;

import java.util.UUID;
import net.minecraft.resources.ResourceLocation;

public class DefaultPlayerSkin {
    private static final ResourceLocation WIDE = ResourceLocation.fromNamespaceAndPath("minecraft", "textures/entity/player/wide/steve.png");
    private static final ResourceLocation SLIM = ResourceLocation.fromNamespaceAndPath("minecraft", "textures/entity/player/slim/alex.png");

    public static ResourceLocation m_118626_() {
        return WIDE;
    }

    public static ResourceLocation m_118627_(UUID id) {
        return (id.hashCode() & 1) == 0 ? WIDE : SLIM;
    }
}
