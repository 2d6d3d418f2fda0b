// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// Here: the damage type tag the mod asks about.
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class DamageTypeTags {
    private static final ResourceKey<Registry<Object>> DAMAGE_TYPE =
            ResourceKey.m_135788_(new ResourceLocation("damage_type"));
    public static final TagKey<?> f_268738_ = TagKey.m_203882_(DAMAGE_TYPE, new ResourceLocation("bypasses_invulnerability"));

    private DamageTypeTags() {
    }
}
