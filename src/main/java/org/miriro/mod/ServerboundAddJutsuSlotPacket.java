/*
 * Empty serverbound message: nothing is written or read, and on receipt it queues
 * PlayerJutsuData.addSlot for the sending player.
 */
package org.miriro.mod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record ServerboundAddJutsuSlotPacket() {
    public static void encode(ServerboundAddJutsuSlotPacket packet, FriendlyByteBuf buffer) {
    }

    public static ServerboundAddJutsuSlotPacket decode(FriendlyByteBuf buffer) {
        return new ServerboundAddJutsuSlotPacket();
    }

    public static void handle(ServerboundAddJutsuSlotPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // The work is queued with enqueueWork so player data changes on the main server thread
        // rather than the network thread. A null sender is ignored.
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player != null) {
                //unlocks the next jutsu slot; addSlot syncs the bar and the spent points itself
                PlayerJutsuData.addSlot(player);
            }
        });
        // Marked handled right after queuing, before the queued work has run.
        context.setPacketHandled(true);
    }
}
