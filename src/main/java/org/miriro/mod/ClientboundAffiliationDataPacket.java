/*
 * Sends the client a snapshot of the player's current affiliation (type, key and display name),
 * whether they may create one, and a list of groups. The static encode and decode methods mirror
 * each other field for field. The handler hands the decoded record to the affiliation screen on
 * the client's main thread. GroupEntry is the per-group row, written in a fixed field order inside
 * the list loop.
 */
package org.miriro.mod;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

import org.miriro.mod.client.AffiliationScreen;

public record ClientboundAffiliationDataPacket(
        String currentType,
        String currentKey,
        String currentName,
        boolean canCreate,
        List<ClientboundAffiliationDataPacket.GroupEntry> groups
) {
    public static void encode(ClientboundAffiliationDataPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130072_(packet.currentType, 16);
        buffer.m_130072_(packet.currentKey, 64);
        buffer.m_130072_(packet.currentName, 32);
        buffer.writeBoolean(packet.canCreate);
        // At most 128 groups are sent, and the count and the loop share the same cap so they
        // agree; for example, 200 groups are written as a count of 128 followed by the first 128
        // entries.
        buffer.m_130130_(Math.min(128, packet.groups.size()));
        for (int i = 0; i < Math.min(128, packet.groups.size()); i++) {
            GroupEntry group = packet.groups.get(i);
            // Each entry is written as id, name (bound 32), kind (bound 16), owner name (bound 32)
            // and member count, and decode builds GroupEntry from the same sequence.
            buffer.m_130077_(group.id);
            buffer.m_130072_(group.name, 32);
            buffer.m_130072_(group.kind, 16);
            buffer.m_130072_(group.ownerName, 32);
            buffer.m_130130_(group.memberCount);
        }
    }

    public static ClientboundAffiliationDataPacket decode(FriendlyByteBuf buffer) {
        String type = buffer.m_130136_(16);
        String key = buffer.m_130136_(64);
        String name = buffer.m_130136_(32);
        boolean canCreate = buffer.readBoolean();
        // The incoming count is also clamped to 128 before it sizes the list and drives the read
        // loop.
        int count = Math.min(128, buffer.m_130242_());
        List<GroupEntry> groups = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            groups.add(new GroupEntry(
                    buffer.m_130259_(),
                    buffer.m_130136_(32),
                    buffer.m_130136_(16),
                    buffer.m_130136_(32),
                    buffer.m_130242_()
            ));
        }
        return new ClientboundAffiliationDataPacket(type, key, name, canCreate, groups);
    }

    public static void handle(ClientboundAffiliationDataPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // The screen is opened on the client's main thread through enqueueWork, and the packet is
        // marked handled straight away.
        context.enqueueWork(() -> AffiliationScreen.open(packet));
        context.setPacketHandled(true);
    }

    /**
     * Holds one group row: its id, name, kind, owner name and member count, in the order the wire
     * format uses.
     */
    public record GroupEntry(
            UUID id,
            String name,
            String kind,
            String ownerName,
            int memberCount
    ) {
    }
}
