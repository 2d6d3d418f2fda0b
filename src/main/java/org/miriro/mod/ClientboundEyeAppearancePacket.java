/*
 * Sends a player's eye position and size to the client, keyed by UUID, for handle to store in
 * ClientEyeAppearanceData.
 */
package org.miriro.mod;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

import org.miriro.mod.client.ClientEyeAppearanceData;

public record ClientboundEyeAppearancePacket(UUID playerId, int x, int y, int size) {
    public static void encode(ClientboundEyeAppearancePacket msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.playerId);
        // x, y and size each travel as one byte and decode reads them signed, so only -128 to 127
        // survive unchanged; 200, for example, comes back as -56.
        buf.writeByte(msg.x);
        buf.writeByte(msg.y);
        buf.writeByte(msg.size);
    }

    public static ClientboundEyeAppearancePacket decode(FriendlyByteBuf buf) {
        return new ClientboundEyeAppearancePacket(
                buf.m_130259_(),
                buf.readByte(),
                buf.readByte(),
                buf.readByte()
        );
    }

    public static void handle(ClientboundEyeAppearancePacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> ClientEyeAppearanceData.set(msg.playerId, msg.x, msg.y, msg.size));
        ctx.get().setPacketHandled(true);
    }
}
