/*
 * Empty request asking the server to reset the mod's NPCs through
 * NarutoNpcPopulationManager.resetAll. handle passes the sending player unchanged to resetAll
 * through enqueueWork and skips packets without a sender. No fields are written or read.
 */
package org.miriro.mod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record ServerboundResetNarutoNpcsPacket() {
    public static void encode(ServerboundResetNarutoNpcsPacket packet, FriendlyByteBuf buffer) {
    }

    public static ServerboundResetNarutoNpcsPacket decode(FriendlyByteBuf buffer) {
        return new ServerboundResetNarutoNpcsPacket();
    }

    public static void handle(ServerboundResetNarutoNpcsPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player != null) {
                //checks operator permission itself
                NarutoNpcPopulationManager.resetAll(player);
            }
        });
        context.setPacketHandled(true);
    }
}
