/*
 * Opens one of two village storage screens for the sender. When accessManager is true, the access
 * manager opens; otherwise the storage of the given tier opens.
 */
package org.miriro.mod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record ServerboundOpenVillageStoragePacket(boolean accessManager, int tier) {
    public static void encode(ServerboundOpenVillageStoragePacket packet, FriendlyByteBuf buf) {
        buf.writeBoolean(packet.accessManager);
        // tier is always written and read, even though it is ignored when accessManager is true.
        buf.m_130130_(packet.tier);
    }

    public static ServerboundOpenVillageStoragePacket decode(FriendlyByteBuf buf) {
        return new ServerboundOpenVillageStoragePacket(buf.readBoolean(), buf.m_130242_());
    }

    public static void handle(ServerboundOpenVillageStoragePacket packet, Supplier<NetworkEvent.Context> supplier) {
        // The sender is read on the network thread before queuing, and the null check happens
        // inside the queued task.
        ServerPlayer player = supplier.get().getSender();
        supplier.get().enqueueWork(() -> {
            if (player == null) {
                return;
            }
            if (packet.accessManager) {
                VillageStorageManager.openAccessManager(player);
            } else {
                VillageStorageManager.openStorage(player, packet.tier);
            }
        });
        supplier.get().setPacketHandled(true);
    }
}
