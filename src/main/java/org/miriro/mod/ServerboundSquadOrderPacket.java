/*
 * Sends a squad order together with the selected unit UUIDs and chunk positions packed as longs.
 * The server passes them to SquadManager.applyOrder on its own thread once size limits are met.
 */
package org.miriro.mod;

import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record ServerboundSquadOrderPacket(
        SquadManager.SquadOrder order,
        List<UUID> selected,
        List<Long> selectedChunks
) {

    public static void encode(ServerboundSquadOrderPacket msg, FriendlyByteBuf buf) {
        buf.m_130068_(msg.order);
        // Each list is written as a length followed by its elements; decode reads order, then the
        // UUIDs, then the chunks, in that same order.
        buf.m_236828_(msg.selected, FriendlyByteBuf::m_130077_);
        buf.m_236828_(msg.selectedChunks, FriendlyByteBuf::writeLong);
    }

    public static ServerboundSquadOrderPacket decode(FriendlyByteBuf buf) {
        SquadManager.SquadOrder order = buf.m_130066_(SquadManager.SquadOrder.class);
        List<UUID> selected = buf.m_236845_(FriendlyByteBuf::m_130259_);
        return new ServerboundSquadOrderPacket(order, selected,
                buf.m_236845_(FriendlyByteBuf::readLong));
    }

    public static void handle(ServerboundSquadOrderPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ServerPlayer player = ctx.get().getSender();
        // Oversized selections are dropped without applying the order.
        if (player != null && msg.selected.size() <= 512 && msg.selectedChunks.size() <= 8192) {
            ctx.get().enqueueWork(() -> SquadManager.applyOrder(player, msg.order, msg.selected, msg.selectedChunks));
        }
        ctx.get().setPacketHandled(true);
    }
}
