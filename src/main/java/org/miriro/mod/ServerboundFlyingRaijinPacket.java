/*
 * Sends a slot index from client to server in one byte, then activates that slot for the sending
 * player through FlyingRaijinManager on the server thread.
 */
package org.miriro.mod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record ServerboundFlyingRaijinPacket(int slot) {
    public static void encode(ServerboundFlyingRaijinPacket packet, FriendlyByteBuf buffer) {
        // Only the low eight bits are written, so a slot of 300 arrives as 44.
        buffer.writeByte(packet.slot);
    }

    public static ServerboundFlyingRaijinPacket decode(FriendlyByteBuf buffer) {
        return new ServerboundFlyingRaijinPacket(buffer.readUnsignedByte());
    }

    public static void handle(ServerboundFlyingRaijinPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        ServerPlayer player = context.getSender();
        // Drops packets with no player sender or a slot outside 0 to SLOT_COUNT minus one.
        if (player != null && packet.slot >= 0 && packet.slot < FlyingRaijinManager.SLOT_COUNT) {
            context.enqueueWork(() -> FlyingRaijinManager.activate(player, packet.slot));
        }
        // Marked handled even when the packet was dropped.
        context.setPacketHandled(true);
    }
}
