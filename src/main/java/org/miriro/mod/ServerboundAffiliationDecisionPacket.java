/*
 * Sends a player's accept or reject answer for a pending affiliation request, identified by its
 * UUID. The decision is applied for the sending player on the server thread.
 */
package org.miriro.mod;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record ServerboundAffiliationDecisionPacket(UUID requestId, boolean accept) {
    public static void encode(ServerboundAffiliationDecisionPacket packet, FriendlyByteBuf buffer) {
        // Written as a UUID followed by one boolean; decode must read them in the same order.
        buffer.m_130077_(packet.requestId);
        buffer.writeBoolean(packet.accept);
    }

    public static ServerboundAffiliationDecisionPacket decode(FriendlyByteBuf buffer) {
        return new ServerboundAffiliationDecisionPacket(buffer.m_130259_(), buffer.readBoolean());
    }

    public static void handle(ServerboundAffiliationDecisionPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // The sender is checked inside the queued task, so a packet without a player is
            // ignored after being marked handled.
            if (player != null) {
                AffiliationManager.applyRequestDecision(player, packet.requestId, packet.accept);
            }
        });
        context.setPacketHandled(true);
    }
}
