/*
 * Empty serverbound message. On receipt it queues a paid random kekkei genkai purchase for the
 * sending player.
 */
package org.miriro.mod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record ServerboundAddRandomKekkeiGenkaiPacket() {
    public static void encode(ServerboundAddRandomKekkeiGenkaiPacket packet, FriendlyByteBuf buffer) {
    }

    public static ServerboundAddRandomKekkeiGenkaiPacket decode(FriendlyByteBuf buffer) {
        return new ServerboundAddRandomKekkeiGenkaiPacket();
    }

    public static void handle(ServerboundAddRandomKekkeiGenkaiPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // Runs through enqueueWork so the purchase happens on the main server thread. A packet
        // with no sending player does nothing, and all cost and eligibility rules stay in
        // PlayerShinobiData.
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player != null) {
                //buys a random eligible kekkei genkai with jutsu points
                PlayerShinobiData.addRandomKekkeiGenkaiForCost(player);
            }
        });
        // Set right after queuing, whether or not a sender was found.
        context.setPacketHandled(true);
    }
}
