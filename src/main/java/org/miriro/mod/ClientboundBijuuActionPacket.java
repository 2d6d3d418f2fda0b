/*
 * Tells the client that the entity with entityId performs a named action, and passes both values
 * to ClientBijuuData.action. The fields go over the wire in a fixed order, and decode reads them
 * back in that same order.
 */
package org.miriro.mod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

import org.miriro.mod.client.ClientBijuuData;

public record ClientboundBijuuActionPacket(int entityId, String action) {
    public static void encode(ClientboundBijuuActionPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130130_(packet.entityId);
        // The limit of 32 given here matches the one passed on the read in decode, so both ends
        // use the same bound.
        buffer.m_130072_(packet.action, 32);
    }

    public static ClientboundBijuuActionPacket decode(FriendlyByteBuf buffer) {
        return new ClientboundBijuuActionPacket(buffer.m_130242_(), buffer.m_130136_(32));
    }

    public static void handle(ClientboundBijuuActionPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // DistExecutor runs the inner supplier only on the client distribution, so ClientBijuuData
        // is reached only there.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                () -> ClientBijuuData.action(packet.entityId, packet.action)));
        context.setPacketHandled(true);
    }
}
