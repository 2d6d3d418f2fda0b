/*
 * Empty request that the client sends to get affiliation screen data back. Nothing is written or
 * read beyond the packet's own type. handle queues AffiliationManager.openScreen for the sending
 * player through enqueueWork and does nothing when the context has no sender.
 */
package org.miriro.mod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record ServerboundRequestAffiliationDataPacket() {
    public static void encode(ServerboundRequestAffiliationDataPacket packet, FriendlyByteBuf buffer) {
    }

    public static ServerboundRequestAffiliationDataPacket decode(FriendlyByteBuf buffer) {
        return new ServerboundRequestAffiliationDataPacket();
    }

    public static void handle(ServerboundRequestAffiliationDataPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player != null) {
                //answers with the affiliation screen data
                AffiliationManager.openScreen(player);
            }
        });
        // Set before the queued call runs.
        context.setPacketHandled(true);
    }
}
