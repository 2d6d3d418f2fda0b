/*
 * Empty request that makes the sending player leave their village through
 * AffiliationManager.leaveVillage. encode writes nothing and decode builds a new empty record, so
 * the packet's arrival is its only content. The work runs through enqueueWork and is skipped when
 * there is no sender.
 */
package org.miriro.mod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record ServerboundLeaveVillagePacket() {
    public static void encode(ServerboundLeaveVillagePacket packet, FriendlyByteBuf buffer) {
    }

    public static ServerboundLeaveVillagePacket decode(FriendlyByteBuf buffer) {
        return new ServerboundLeaveVillagePacket();
    }

    public static void handle(ServerboundLeaveVillagePacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player != null) {
                AffiliationManager.leaveVillage(player);
            }
        });
        context.setPacketHandled(true);
    }
}
