/*
 * Sends a single boolean from server to client. ModNetworking.register gives it an id, and encode
 * and decode write and read that one field in the same order.
 */
package org.miriro.mod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

import org.miriro.mod.client.ClientBijuuData;

public record ClientboundUnlimitedBijuuPacket(boolean unlimited) {
    public static void encode(ClientboundUnlimitedBijuuPacket packet, FriendlyByteBuf buffer) {
        buffer.writeBoolean(packet.unlimited);
    }

    public static ClientboundUnlimitedBijuuPacket decode(FriendlyByteBuf buffer) {
        return new ClientboundUnlimitedBijuuPacket(buffer.readBoolean());
    }

    public static void handle(ClientboundUnlimitedBijuuPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // enqueueWork defers the store, so ClientBijuuData.setUnlimited runs on the main thread
        // and not on the network thread that called handle.
        context.enqueueWork(() -> ClientBijuuData.setUnlimited(packet.unlimited));
        context.setPacketHandled(true);
    }
}
