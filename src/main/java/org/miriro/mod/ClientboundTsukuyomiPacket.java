/*
 * Tells the client whether the effect is active and for how many ticks. The two values are stored
 * through ClientTsukuyomiData.set inside the queued work.
 */
package org.miriro.mod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

import org.miriro.mod.client.ClientTsukuyomiData;

public record ClientboundTsukuyomiPacket(boolean active, int durationTicks) {
    public static void encode(ClientboundTsukuyomiPacket packet, FriendlyByteBuf buffer) {
        buffer.writeBoolean(packet.active);
        buffer.m_130130_(packet.durationTicks);
    }

    public static ClientboundTsukuyomiPacket decode(FriendlyByteBuf buffer) {
        // The boolean is read first and the duration second, matching the order in encode.
        return new ClientboundTsukuyomiPacket(buffer.readBoolean(), buffer.m_130242_());
    }

    public static void handle(ClientboundTsukuyomiPacket packet, Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context ctx = context.get();
        ctx.enqueueWork(() -> ClientTsukuyomiData.set(packet.active, packet.durationTicks));
        ctx.setPacketHandled(true);
    }
}
