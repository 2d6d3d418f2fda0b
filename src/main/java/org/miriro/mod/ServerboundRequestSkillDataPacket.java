/*
 * Empty request that triggers PlayerSkillData.sync for the sending player. With no fields, encode
 * writes no bytes and decode needs none. handle queues the sync through enqueueWork, skips it when
 * there is no sender, and marks the packet handled straight away.
 */
package org.miriro.mod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record ServerboundRequestSkillDataPacket() {
    public static void encode(ServerboundRequestSkillDataPacket packet, FriendlyByteBuf buffer) {
    }

    public static ServerboundRequestSkillDataPacket decode(FriendlyByteBuf buffer) {
        return new ServerboundRequestSkillDataPacket();
    }

    public static void handle(ServerboundRequestSkillDataPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player != null) {
                PlayerSkillData.sync(player);
            }
        });
        context.setPacketHandled(true);
    }
}
