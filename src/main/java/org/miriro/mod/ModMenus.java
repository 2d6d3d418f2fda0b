/*
 * Registers the mod's single menu type, village_storage, in a Forge DeferredRegister under the
 * naruto_shinobi_nations namespace.
 */
package org.miriro.mod;

import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModMenus {
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, "naruto_shinobi_nations");

    /**
     * IForgeMenuType.create takes a client factory. When the server opens the menu, the client
     * calls clientMenu with the window id, the player inventory and the extra data the server
     * sent.
     */
    public static final RegistryObject<MenuType<VillageStorageMenu>> VILLAGE_STORAGE =
            MENUS.register("village_storage", () -> IForgeMenuType.create(VillageStorageMenu::clientMenu));

    private ModMenus() {
    }
}
