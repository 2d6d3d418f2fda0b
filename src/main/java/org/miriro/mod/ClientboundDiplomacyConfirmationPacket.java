/*
 * Carries a village key, a relation name and an accept flag from server to client, then opens the
 * diplomacy confirmation screen there. encode and decode handle the three fields in the same
 * order, with matching arguments, so they stay in step. handle turns the key and name back into
 * ShinobiVillage and VillageRelation values inside the queued task.
 */
package org.miriro.mod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

import org.miriro.mod.client.DiplomacyConfirmationScreen;

public record ClientboundDiplomacyConfirmationPacket(String sourceKey, String relation, boolean accept) {
    public static void encode(ClientboundDiplomacyConfirmationPacket msg, FriendlyByteBuf buf) {
        buf.m_130072_(msg.sourceKey, 16);
        buf.m_130072_(msg.relation, 24);
        buf.writeBoolean(msg.accept);
    }

    public static ClientboundDiplomacyConfirmationPacket decode(FriendlyByteBuf buf) {
        return new ClientboundDiplomacyConfirmationPacket(
                buf.m_130136_(16),
                buf.m_130136_(24),
                buf.readBoolean()
        );
    }

    public static void handle(ClientboundDiplomacyConfirmationPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DiplomacyConfirmationScreen.open(
                ShinobiVillage.fromKey(msg.sourceKey),
                VillageRelation.fromName(msg.relation),
                msg.accept
        ));
        // The packet is marked handled at once, even though the screen opens later from the queued
        // task.
        ctx.get().setPacketHandled(true);
    }
}
