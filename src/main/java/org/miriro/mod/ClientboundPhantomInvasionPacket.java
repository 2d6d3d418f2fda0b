/*
 * Sends a duration to the client, where handle calls ClientPhantomInvasion.spawn with it inside
 * queued work; encode's m_130130_ write is paired with m_130242_ in decode, so those two must
 * change together.
 */
package org.miriro.mod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

import org.miriro.mod.client.ClientPhantomInvasion;

public record ClientboundPhantomInvasionPacket(int duration) {
    public static void encode(ClientboundPhantomInvasionPacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.duration);
    }

    public static ClientboundPhantomInvasionPacket decode(FriendlyByteBuf buf) {
        return new ClientboundPhantomInvasionPacket(buf.m_130242_());
    }

    public static void handle(ClientboundPhantomInvasionPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> ClientPhantomInvasion.spawn(msg.duration));
        context.setPacketHandled(true);
    }
}
