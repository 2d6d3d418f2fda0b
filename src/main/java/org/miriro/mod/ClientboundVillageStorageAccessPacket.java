/*
 * Sends one storage's access list to the client: its name, a maxTier value, and per player a UUID,
 * name, manager flag and tier. decode mirrors encode's field order, and handle opens
 * VillageStorageAccessScreen with the decoded values on the main game thread.
 */
package org.miriro.mod;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

import org.miriro.mod.client.VillageStorageAccessScreen;

public record ClientboundVillageStorageAccessPacket(
        String storageName,
        int maxTier,
        List<VillageStorageData.AccessEntry> entries
) {
    public static void encode(ClientboundVillageStorageAccessPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130072_(packet.storageName, 64);
        buffer.m_130130_(packet.maxTier);
        buffer.m_130130_(packet.entries.size());
        for (VillageStorageData.AccessEntry entry : packet.entries) {
            buffer.m_130077_(entry.uuid());
            buffer.m_130072_(entry.name(), 64);
            buffer.writeBoolean(entry.manager());
            buffer.m_130130_(entry.tier());
        }
    }

    public static ClientboundVillageStorageAccessPacket decode(FriendlyByteBuf buffer) {
        String name = buffer.m_130136_(64);
        int maxTier = buffer.m_130242_();
        // The decoded count is capped at 1024. A sent count of 2000 yields a 1024-slot list, and
        // only the first 1024 entries are read.
        int size = Math.min(buffer.m_130242_(), 1024);
        List<VillageStorageData.AccessEntry> entries = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            // Arguments are evaluated left to right, which matches the uuid, name, manager, tier
            // order written in encode.
            entries.add(new VillageStorageData.AccessEntry(buffer.m_130259_(), buffer.m_130136_(64), buffer.readBoolean(), buffer.m_130242_()));
        }
        return new ClientboundVillageStorageAccessPacket(name, maxTier, entries);
    }

    public static void handle(ClientboundVillageStorageAccessPacket packet, Supplier<NetworkEvent.Context> context) {
        context.get().enqueueWork(() -> VillageStorageAccessScreen.open(packet.storageName, packet.maxTier, packet.entries));
        context.get().setPacketHandled(true);
    }
}
