// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// Makes a menu type whose client menu is built from extra data (see NetworkHooks.openScreen).
package net.minecraftforge.common.extensions;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.network.IContainerFactory;

public interface IForgeMenuType<T extends AbstractContainerMenu> {
    T create(int windowId, Inventory inventory, FriendlyByteBuf data);

    static <T extends AbstractContainerMenu> MenuType<T> create(IContainerFactory<T> factory) {
        return new DataMenuType<>(factory);
    }

    /** The menu type create(factory) makes. */
    class DataMenuType<T extends AbstractContainerMenu> extends MenuType<T> implements IForgeMenuType<T> {
        private final IContainerFactory<T> factory;

        DataMenuType(IContainerFactory<T> factory) {
            super((id, inventory) -> factory.create(id, inventory, null));
            this.factory = factory;
        }

        @Override
        public T create(int windowId, Inventory inventory, FriendlyByteBuf data) {
            return factory.create(windowId, inventory, data);
        }
    }
}
