/*
 * Serverbound message carrying one boolean that tells HeritageClanJutsuManager which mouse button
 * the player used.
 */
package org.miriro.mod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record ServerboundAsenaActionPacket(boolean rightButton) {
    public static void encode(ServerboundAsenaActionPacket packet, FriendlyByteBuf buffer) {
        // The boolean is the only payload, and decode reads it back from the same position, so
        // both sides must keep this one-field layout.
        buffer.writeBoolean(packet.rightButton);
    }

    public static ServerboundAsenaActionPacket decode(FriendlyByteBuf buffer) {
        return new ServerboundAsenaActionPacket(buffer.readBoolean());
    }

    public static void handle(ServerboundAsenaActionPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // Applied on the main server thread through enqueueWork. A packet without a sending player
        // is dropped before handleAsenaAction is called.
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player != null) {
                //right button fires the ranged orb, left button bites
                HeritageClanJutsuManager.handleAsenaAction(player, packet.rightButton);
            }
        });
        // Set immediately after queuing, before the action has run.
        context.setPacketHandled(true);
    }
}
