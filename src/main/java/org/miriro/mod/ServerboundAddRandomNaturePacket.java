/*
 * Empty serverbound message. On receipt it queues a paid random nature release purchase for the
 * sending player.
 */
package org.miriro.mod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record ServerboundAddRandomNaturePacket() {
    public static void encode(ServerboundAddRandomNaturePacket packet, FriendlyByteBuf buffer) {
    }

    public static ServerboundAddRandomNaturePacket decode(FriendlyByteBuf buffer) {
        return new ServerboundAddRandomNaturePacket();
    }

    public static void handle(ServerboundAddRandomNaturePacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // Queued onto the main server thread with enqueueWork. Without a sender nothing is bought,
        // and the cost check happens inside addRandomNatureForCost.
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player != null) {
                //buys a random missing nature release with jutsu points
                PlayerShinobiData.addRandomNatureForCost(player);
            }
        });
        // Set as soon as the work is queued, independent of its outcome.
        context.setPacketHandled(true);
    }
}
