/*
 * Empty request for the squad screen, answered by SquadManager.sync for the sending player with
 * true as its second argument. Nothing travels beyond the packet itself. handle queues the work
 * through enqueueWork and drops it when the context gives no sender.
 */
package org.miriro.mod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record ServerboundRequestSquadPacket() {
    public static void encode(ServerboundRequestSquadPacket packet, FriendlyByteBuf buffer) {
    }

    public static ServerboundRequestSquadPacket decode(FriendlyByteBuf buffer) {
        return new ServerboundRequestSquadPacket();
    }

    public static void handle(ServerboundRequestSquadPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player != null) {
                //opens the squad screen on the client, with the surface map
                SquadManager.sync(player, true);
            }
        });
        context.setPacketHandled(true);
    }
}
