// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// Here: the entity type registry; the host registers every entity type into it so ids can be looked up.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.entity.EntityType;

public final class BuiltInRegistries {
    public static final Registry.Simple<EntityType<?>> f_256780_ = new Registry.Simple<>();

    private BuiltInRegistries() {
    }
}
