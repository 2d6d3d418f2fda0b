/*
 * Requests that the server open a dimension gate for the sending player, passing the dimension id
 * string on to DimensionGateManager.open.
 */
package org.miriro.mod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record ServerboundOpenDimensionGatePacket(String dimensionId) {

    public static void encode(ServerboundOpenDimensionGatePacket packet, FriendlyByteBuf buffer) {
        // The id is limited to 256 on both the write and the read side.
        buffer.m_130072_(packet.dimensionId(), 256);
    }

    public static ServerboundOpenDimensionGatePacket decode(FriendlyByteBuf buffer) {
        return new ServerboundOpenDimensionGatePacket(buffer.m_130136_(256));
    }

    public static void handle(ServerboundOpenDimensionGatePacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player != null) {
                // Every request is tagged RINNEGAN_DIMENSION_GATE, so this packet cannot ask for
                // any other jutsu type.
                DimensionGateManager.open(player, packet.dimensionId(), JutsuType.RINNEGAN_DIMENSION_GATE);
            }
        });
        context.setPacketHandled(true);
    }
}
