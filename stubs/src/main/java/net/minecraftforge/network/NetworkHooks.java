// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// openScreen: builds the menu on the server, then (for the local client) the client menu from the extra data
// and its screen, as queued client work. getEntitySpawningPacket: a plain packet naming the entity.
package net.minecraftforge.network;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;

public class NetworkHooks {
    private static final Map<Player, AbstractContainerMenu> OPEN_MENUS = new WeakHashMap<>();
    private static int nextContainerId;

    public static void openScreen(ServerPlayer player, MenuProvider provider) {
        openScreen(player, provider, buf -> { });
    }

    public static void openScreen(ServerPlayer player, MenuProvider provider, Consumer<FriendlyByteBuf> extraData) {
        int id = nextContainerId = nextContainerId % 100 + 1;
        AbstractContainerMenu menu = provider.m_7208_(id, player.m_150109_(), player);
        if (menu == null) {
            return;
        }
        closeMenu(player);
        OPEN_MENUS.put(player, menu);
        FriendlyByteBuf data = new FriendlyByteBuf();
        extraData.accept(data);
        if (!PacketDistributor.isLocalClient.test(player)) {
            return;
        }
        new NetworkEvent.Context(NetworkDirection.PLAY_TO_CLIENT, null).enqueueWork(() -> {
            Minecraft minecraft = Minecraft.m_91087_();
            LocalPlayer local = minecraft.f_91074_;
            if (local == null) {
                return;
            }
            MenuType<?> type = menu.menuType();
            AbstractContainerMenu clientMenu = type instanceof IForgeMenuType<?> dataType
                    ? dataType.create(id, local.m_150109_(), data)
                    : type.supplier().m_39994_(id, local.m_150109_());
            OPEN_MENUS.put(local, clientMenu);
            Screen screen = MenuScreens.create(type, clientMenu, local.m_150109_(), provider.m_5446_());
            if (screen != null) {
                minecraft.m_91152_(screen);
            }
        });
    }

    /** Host: closes the player's open menu (its m_6877_ runs). */
    public static void closeMenu(Player player) {
        AbstractContainerMenu menu = OPEN_MENUS.remove(player);
        if (menu != null) {
            menu.m_6877_(player);
        }
    }

    public static Packet<ClientGamePacketListener> getEntitySpawningPacket(Entity entity) {
        return new SpawnEntityPacket(entity);
    }

    /** The spawn packet: the entity it announces. */
    public record SpawnEntityPacket(Entity entity) implements Packet<ClientGamePacketListener> {
    }
}
