/*
 * Sends whether chakra walking is active to the client. The flag is the only value written and
 * read, and handle stores it in ClientChakraWalkData on the main thread through enqueueWork.
 */
package org.miriro.mod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

import org.miriro.mod.client.ClientChakraWalkData;

public record ClientboundChakraWalkStatePacket(boolean active) {
    public static void encode(ClientboundChakraWalkStatePacket packet, FriendlyByteBuf buffer) {
        buffer.writeBoolean(packet.active);
    }

    public static ClientboundChakraWalkStatePacket decode(FriendlyByteBuf buffer) {
        return new ClientboundChakraWalkStatePacket(buffer.readBoolean());
    }

    public static void handle(ClientboundChakraWalkStatePacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> ClientChakraWalkData.setActive(packet.active));
        // Marks the message as consumed for Forge's network handling.
        context.setPacketHandled(true);
    }
}
