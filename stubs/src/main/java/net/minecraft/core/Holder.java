// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// Here: a reference to a registered value.
package net.minecraft.core;

public interface Holder<T> {
    T m_203334_();
}
