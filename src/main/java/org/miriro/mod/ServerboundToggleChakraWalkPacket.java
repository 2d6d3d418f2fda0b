/*
 * Empty request that flips chakra walking for the sending player through ChakraWalkManager.toggle.
 * The packet carries no state, so each arrival makes one toggle call. handle queues that call
 * through enqueueWork and drops packets without a sender.
 */
package org.miriro.mod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record ServerboundToggleChakraWalkPacket() {
    public static void encode(ServerboundToggleChakraWalkPacket packet, FriendlyByteBuf buffer) {
    }

    public static ServerboundToggleChakraWalkPacket decode(FriendlyByteBuf buffer) {
        return new ServerboundToggleChakraWalkPacket();
    }

    public static void handle(ServerboundToggleChakraWalkPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player != null) {
                ChakraWalkManager.toggle(player);
            }
        });
        context.setPacketHandled(true);
    }
}
