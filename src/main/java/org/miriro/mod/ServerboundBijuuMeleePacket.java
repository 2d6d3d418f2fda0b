/*
 * Empty serverbound message. On receipt it queues BijuuManager.performFullFormMelee for the
 * sending player.
 */
package org.miriro.mod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record ServerboundBijuuMeleePacket() {
    public static void encode(ServerboundBijuuMeleePacket packet, FriendlyByteBuf buffer) {
    }

    public static ServerboundBijuuMeleePacket decode(FriendlyByteBuf buffer) {
        return new ServerboundBijuuMeleePacket();
    }

    public static void handle(ServerboundBijuuMeleePacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // enqueueWork moves the melee onto the main server thread. A null sender skips it, and any
        // form or cooldown checks live in BijuuManager.
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player != null) {
                BijuuManager.performFullFormMelee(player);
            }
        });
        // Set right after queuing, regardless of whether the melee happens.
        context.setPacketHandled(true);
    }
}
