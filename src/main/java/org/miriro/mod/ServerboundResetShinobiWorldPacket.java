/*
 * Empty request for a Shinobi World reset, handed to ShinobiWorldResetManager.requestReset with
 * the sending player. No fields are encoded or decoded. handle queues the call through
 * enqueueWork, ignores a context without a sender and marks the packet handled immediately.
 */
package org.miriro.mod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record ServerboundResetShinobiWorldPacket() {
    public static void encode(ServerboundResetShinobiWorldPacket packet, FriendlyByteBuf buffer) {
    }

    public static ServerboundResetShinobiWorldPacket decode(FriendlyByteBuf buffer) {
        return new ServerboundResetShinobiWorldPacket();
    }

    public static void handle(ServerboundResetShinobiWorldPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player != null) {
                //checks operator permission itself
                ShinobiWorldResetManager.requestReset(player);
            }
        });
        context.setPacketHandled(true);
    }
}
