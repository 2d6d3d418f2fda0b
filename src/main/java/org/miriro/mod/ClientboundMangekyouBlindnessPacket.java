/*
 * Sends a single progress float to the client, where handle stores it in
 * ClientMangekyouBlindnessData; the value is written and read as a plain four-byte float, so it is
 * neither rounded nor clamped in transit.
 */
package org.miriro.mod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

import org.miriro.mod.client.ClientMangekyouBlindnessData;

public record ClientboundMangekyouBlindnessPacket(float progress) {
    public static void encode(ClientboundMangekyouBlindnessPacket msg, FriendlyByteBuf buf) {
        buf.writeFloat(msg.progress);
    }

    public static ClientboundMangekyouBlindnessPacket decode(FriendlyByteBuf buf) {
        return new ClientboundMangekyouBlindnessPacket(buf.readFloat());
    }

    public static void handle(ClientboundMangekyouBlindnessPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> ClientMangekyouBlindnessData.set(msg.progress));
        context.setPacketHandled(true);
    }
}
