// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// Here: a numbered row of item stacks; the defaults make an empty container.
package net.minecraft.world;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public interface Container {
    /**
     * Size, emptiness and slot access are abstract in Minecraft.
     */
    default int m_6643_() { return 0; }
    default boolean m_7983_() { return true; }
    default ItemStack m_8020_(int slot) { return ItemStack.f_41583_; }
    default ItemStack m_7407_(int slot, int amount) { return ItemStack.f_41583_; }
    default ItemStack m_8016_(int slot) { return ItemStack.f_41583_; }
    default void m_6836_(int slot, ItemStack stack) { }
    default void m_6596_() { }
    default boolean m_6542_(Player player) { return true; }
    default void m_6211_() { }
    default int m_6893_() { return 64; }
    default void m_5856_(Player player) { }
    default void m_5785_(Player player) { }
}
