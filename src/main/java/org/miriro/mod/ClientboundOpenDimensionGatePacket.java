/*
 * Sends a list of dimension names to the client and opens the dimension gate screen with them. The
 * list goes out as a count followed by each name, and decode reads it back the same way before
 * handle gets an unmodifiable copy.
 */
package org.miriro.mod;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

import org.miriro.mod.client.DimensionGateScreen;

public record ClientboundOpenDimensionGatePacket(List<String> dimensions) {
    public static void encode(ClientboundOpenDimensionGatePacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.dimensions().size());
        for (String dimension : msg.dimensions()) {
            buf.m_130072_(dimension, 256);
        }
    }

    public static ClientboundOpenDimensionGatePacket decode(FriendlyByteBuf buf) {
        // The count is capped at 256. If the sender writes 300 names, only 256 are read and the
        // rest stay in the buffer.
        int size = Math.min(256, buf.m_130242_());
        List<String> dimensions = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            dimensions.add(buf.m_130136_(256));
        }
        return new ClientboundOpenDimensionGatePacket(List.copyOf(dimensions));
    }

    public static void handle(ClientboundOpenDimensionGatePacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> DimensionGateScreen.open(msg.dimensions()));
        context.setPacketHandled(true);
    }
}
