/*
 * Carries one active flag to the client, which stores it in ClientAmberRecallData. encode and
 * decode write and read only that boolean, and handle applies it and marks the packet handled.
 */
package org.miriro.mod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

import org.miriro.mod.client.ClientAmberRecallData;

public record ClientboundAmberRecallPacket(boolean active) {
    public static void encode(ClientboundAmberRecallPacket packet, FriendlyByteBuf buffer) {
        buffer.writeBoolean(packet.active);
    }

    public static ClientboundAmberRecallPacket decode(FriendlyByteBuf buffer) {
        return new ClientboundAmberRecallPacket(buffer.readBoolean());
    }

    public static void handle(ClientboundAmberRecallPacket packet, Supplier<NetworkEvent.Context> context) {
        // enqueueWork moves the update off the network thread onto the main client thread.
        context.get().enqueueWork(() -> ClientAmberRecallData.setActive(packet.active));
        context.get().setPacketHandled(true);
    }
}
