/*
 * Sends squad information to the client: the player's rank, a list of selected chunk positions as
 * longs, a list of members and two flags. decode reads in the order encode writes, with the same
 * string limits. handle passes the whole packet to SquadCommandScreen.receive inside the queued
 * work.
 */
package org.miriro.mod;

import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

import org.miriro.mod.client.SquadCommandScreen;

public record ClientboundSquadDataPacket(String playerRank, List<Long> selectedChunks, List<Member> members, boolean openScreen, boolean canManageAffiliation) {
    /**
     * Written as id, name, rank, order with string limits 96, 24 and 32. The lambda in decode must
     * keep that order and those limits.
     */
    public record Member(UUID id, String name, String rank, String order) {
    }

    public static void encode(ClientboundSquadDataPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130072_(packet.playerRank, 24);
        buffer.m_236828_(packet.selectedChunks, (target, value) -> target.writeLong(value));
        buffer.m_236828_(packet.members, (target, value) -> {
            target.m_130077_(value.id);
            target.m_130072_(value.name, 96);
            target.m_130072_(value.rank, 24);
            target.m_130072_(value.order, 32);
        });
        buffer.writeBoolean(packet.openScreen);
        buffer.writeBoolean(packet.canManageAffiliation);
    }

    public static ClientboundSquadDataPacket decode(FriendlyByteBuf buffer) {
        String rank = buffer.m_130136_(24);
        List<Long> chunks = buffer.m_236845_(FriendlyByteBuf::readLong);
        List<Member> members = buffer.m_236845_(b -> new Member(b.m_130259_(), b.m_130136_(96), b.m_130136_(24), b.m_130136_(32)));
        // Java evaluates arguments left to right, so the first boolean read goes to openScreen and
        // the second to canManageAffiliation, matching the write order.
        return new ClientboundSquadDataPacket(rank, chunks, members, buffer.readBoolean(), buffer.readBoolean());
    }

    public static void handle(ClientboundSquadDataPacket packet, Supplier<NetworkEvent.Context> context) {
        context.get().enqueueWork(() -> SquadCommandScreen.receive(packet));
        context.get().setPacketHandled(true);
    }
}
