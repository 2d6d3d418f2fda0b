/*
 * Empty request whose answer comes from ModNetworking.syncVillageManagement for the sending
 * player. encode writes nothing and decode returns a new empty record. handle queues the sync
 * through enqueueWork, does nothing when getSender returns null, and marks the packet handled
 * before the queued call runs.
 */
package org.miriro.mod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record ServerboundRequestVillageManagementPacket() {
    public static void encode(ServerboundRequestVillageManagementPacket packet, FriendlyByteBuf buffer) {
    }

    public static ServerboundRequestVillageManagementPacket decode(FriendlyByteBuf buffer) {
        return new ServerboundRequestVillageManagementPacket();
    }

    public static void handle(ServerboundRequestVillageManagementPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player != null) {
                //the answer opens the village management screen
                ModNetworking.syncVillageManagement(player);
            }
        });
        context.setPacketHandled(true);
    }
}
