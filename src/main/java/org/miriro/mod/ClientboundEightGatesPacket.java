/*
 * Tells the client which gate stage a player is at, keyed by UUID, and handle stores the pair in
 * ClientEightGatesData.
 */
package org.miriro.mod;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

import org.miriro.mod.client.ClientEightGatesData;

public record ClientboundEightGatesPacket(UUID playerId, int stage) {
    public static void encode(ClientboundEightGatesPacket msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.playerId);
        // Only the low eight bits of stage are sent and decode reads them unsigned, so 0 to 255
        // round-trip unchanged, while 300, for example, arrives as 44 and -1 arrives as 255.
        buf.writeByte(msg.stage);
    }

    public static ClientboundEightGatesPacket decode(FriendlyByteBuf buf) {
        return new ClientboundEightGatesPacket(
                buf.m_130259_(),
                buf.readUnsignedByte()
        );
    }

    public static void handle(ClientboundEightGatesPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> ClientEightGatesData.set(msg.playerId, msg.stage));
        ctx.get().setPacketHandled(true);
    }
}
