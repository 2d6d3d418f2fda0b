/*
 * Sends a client request to change the squad count for one ninja rank by a single step. The change
 * is applied on the server thread for the sending player.
 */
package org.miriro.mod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record ServerboundAdjustSquadPacket(String rank, int delta) {
    public static void encode(ServerboundAdjustSquadPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130072_(packet.rank, 24);
        // Only the sign of delta is sent, as one byte, so any request moves by -1, 0 or +1; a
        // delta of 5 arrives as 1.
        buffer.writeByte(Integer.signum(packet.delta));
    }

    public static ServerboundAdjustSquadPacket decode(FriendlyByteBuf buffer) {
        return new ServerboundAdjustSquadPacket(buffer.m_130136_(24), buffer.readByte());
    }

    public static void handle(ServerboundAdjustSquadPacket packet, Supplier<NetworkEvent.Context> context) {
        ServerPlayer player = context.get().getSender();
        // The sender is read before queueing; packets with no sending player queue nothing but are
        // still marked handled.
        if (player != null) {
            context.get().enqueueWork(() -> SquadManager.adjust(player, NinjaRank.fromKey(packet.rank), packet.delta));
        }
        context.get().setPacketHandled(true);
    }
}
