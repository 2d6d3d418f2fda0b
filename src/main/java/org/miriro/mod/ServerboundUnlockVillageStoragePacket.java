/*
 * Carries one storage tier number from client to server. encode and decode move that single int in
 * the same order, and handle passes the sender and tier to VillageStorageManager.unlockTier on
 * queued work.
 */
package org.miriro.mod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record ServerboundUnlockVillageStoragePacket(int tier) {
    public static void encode(ServerboundUnlockVillageStoragePacket packet, FriendlyByteBuf buffer) {
        buffer.m_130130_(packet.tier);
    }

    public static ServerboundUnlockVillageStoragePacket decode(FriendlyByteBuf buffer) {
        return new ServerboundUnlockVillageStoragePacket(buffer.m_130242_());
    }

    public static void handle(ServerboundUnlockVillageStoragePacket packet, Supplier<NetworkEvent.Context> context) {
        ServerPlayer player = context.get().getSender();

        // With no sending player nothing is queued, but the packet is still marked handled below.
        if (player != null) {
            context.get().enqueueWork(() -> VillageStorageManager.unlockTier(player, packet.tier));
        }

        context.get().setPacketHandled(true);
    }
}
