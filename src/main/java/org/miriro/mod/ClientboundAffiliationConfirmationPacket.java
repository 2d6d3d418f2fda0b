/*
 * Carries one affiliation request to the client: its id, the applicant and target names, and
 * whether it is being accepted; on arrival it opens the request confirmation screen.
 */
package org.miriro.mod;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

import org.miriro.mod.client.AffiliationRequestConfirmationScreen;

public record ClientboundAffiliationConfirmationPacket(
        UUID requestId,
        String applicantName,
        String targetName,
        boolean accept
) {
    /**
     * The write order is the wire format, and decode reads the same four values in this order with
     * the same string bounds (32 and 64), so changing one side alone misaligns every later read.
     */
    public static void encode(ClientboundAffiliationConfirmationPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130077_(packet.requestId);
        buffer.m_130072_(packet.applicantName, 32);
        buffer.m_130072_(packet.targetName, 64);
        buffer.writeBoolean(packet.accept);
    }

    public static ClientboundAffiliationConfirmationPacket decode(FriendlyByteBuf buffer) {
        return new ClientboundAffiliationConfirmationPacket(
                buffer.m_130259_(),
                buffer.m_130136_(32),
                buffer.m_130136_(64),
                buffer.readBoolean()
        );
    }

    public static void handle(ClientboundAffiliationConfirmationPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // Opening the screen is queued through enqueueWork onto the client's main thread rather
        // than done on the network thread, and the packet is marked handled at once.
        context.enqueueWork(() -> AffiliationRequestConfirmationScreen.open(packet));
        context.setPacketHandled(true);
    }
}
