/*
 * Sends a player's eye key to the client, keyed by UUID, and handle stores the pair in
 * ClientEyeStateData once the queued work runs; decode reads the UUID before the string, just as
 * encode writes them.
 */
package org.miriro.mod;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

import org.miriro.mod.client.ClientEyeStateData;

public record ClientboundEyeStatePacket(UUID playerId, String eyeKey) {
    public static void encode(ClientboundEyeStatePacket msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.playerId);
        buf.m_130070_(msg.eyeKey);
    }

    public static ClientboundEyeStatePacket decode(FriendlyByteBuf buf) {
        return new ClientboundEyeStatePacket(buf.m_130259_(), buf.m_130277_());
    }

    public static void handle(ClientboundEyeStatePacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> ClientEyeStateData.set(msg.playerId, msg.eyeKey));
        context.setPacketHandled(true);
    }
}
