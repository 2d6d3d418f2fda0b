/*
 * Sends the state of the shift key with a Susanoo key press and passes it, with the sending
 * player, to SusanooManager.handleKey. encode and decode move that one boolean. handle queues the
 * call through enqueueWork and skips packets whose context returns no sender.
 */
package org.miriro.mod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record ServerboundSusanooActionPacket(boolean shift) {
    public static void encode(ServerboundSusanooActionPacket packet, FriendlyByteBuf buffer) {
        buffer.writeBoolean(packet.shift);
    }

    public static ServerboundSusanooActionPacket decode(FriendlyByteBuf buffer) {
        return new ServerboundSusanooActionPacket(buffer.readBoolean());
    }

    public static void handle(ServerboundSusanooActionPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player != null) {
                //shift cancels the Susanoo, otherwise it starts or advances
                SusanooManager.handleKey(player, packet.shift);
            }
        });
        context.setPacketHandled(true);
    }
}
