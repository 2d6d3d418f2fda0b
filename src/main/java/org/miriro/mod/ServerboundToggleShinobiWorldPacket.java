/*
 * Empty request handed to ShinobiDimensions.toggle with the sending player. encode writes nothing
 * and decode returns a new empty record. handle runs the toggle through enqueueWork, skips it when
 * getSender returns null, and marks the packet handled before that work runs.
 */
package org.miriro.mod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record ServerboundToggleShinobiWorldPacket() {
    public static void encode(ServerboundToggleShinobiWorldPacket packet, FriendlyByteBuf buffer) {
    }

    public static ServerboundToggleShinobiWorldPacket decode(FriendlyByteBuf buffer) {
        return new ServerboundToggleShinobiWorldPacket();
    }

    public static void handle(ServerboundToggleShinobiWorldPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player != null) {
                ShinobiDimensions.toggle(player);
            }
        });
        context.setPacketHandled(true);
    }
}
