/*
 * Sends an on/off flag for a player, identified by UUID, to the client, where handle records it in
 * ClientKamuiIntangibilityData through queued work.
 */
package org.miriro.mod;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

import org.miriro.mod.client.ClientKamuiIntangibilityData;

public record ClientboundKamuiIntangibilityPacket(UUID playerId, boolean active) {
    public static void encode(ClientboundKamuiIntangibilityPacket msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.playerId);
        buf.writeBoolean(msg.active);
    }

    public static ClientboundKamuiIntangibilityPacket decode(FriendlyByteBuf buf) {
        return new ClientboundKamuiIntangibilityPacket(buf.m_130259_(), buf.readBoolean());
    }

    /**
     * The packet is flagged handled right after queuing, so the set call happens later, on
     * whatever thread enqueueWork hands it to.
     */
    public static void handle(ClientboundKamuiIntangibilityPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> ClientKamuiIntangibilityData.set(msg.playerId, msg.active));
        context.setPacketHandled(true);
    }
}
