// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// A registered config: its side type and spec.
package net.minecraftforge.fml.config;

import net.minecraftforge.common.ForgeConfigSpec;

public class ModConfig {
    private final Type type;

    public ModConfig(Type type, ForgeConfigSpec spec) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    public enum Type {
        COMMON,
        CLIENT,
        SERVER
    }
}
