/*
 * Empty request that asks the server to run AffiliationRosterManager.sync for the sending player.
 * The record has no fields, so encode writes nothing and decode always returns a fresh empty
 * instance. handle queues the sync through enqueueWork and skips it when getSender returns null.
 */
package org.miriro.mod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record ServerboundRequestAffiliationRosterPacket() {
    public static void encode(ServerboundRequestAffiliationRosterPacket packet, FriendlyByteBuf buffer) {
    }

    public static ServerboundRequestAffiliationRosterPacket decode(FriendlyByteBuf buffer) {
        return new ServerboundRequestAffiliationRosterPacket();
    }

    public static void handle(ServerboundRequestAffiliationRosterPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player != null) {
                AffiliationRosterManager.sync(player);
            }
        });
        context.setPacketHandled(true);
    }
}
