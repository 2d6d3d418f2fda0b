/*
 * Carries village management state from server to client: a flag, six parallel per-village arrays,
 * a selected key and three storage flags. decode reads the array count once and rebuilds every
 * array in encode's order. handle stores all fields in ClientVillageManagementData, then opens
 * VillageManagementScreen.
 */
package org.miriro.mod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

import org.miriro.mod.client.VillageManagementScreen;

public record ClientboundVillageManagementPacket(
        boolean activeKage,
        String[] keys,
        String[] names,
        String[] relations,
        int[] scores,
        int[] treatyDays,
        boolean[] self,
        String selectedKey,
        boolean hasStorage,
        boolean canAccessStorage,
        boolean canManageStorage
) {
    public static void encode(ClientboundVillageManagementPacket packet, FriendlyByteBuf buffer) {
        buffer.writeBoolean(packet.activeKage);
        // Only this one count is written, taken from keys, and the loops below write each array
        // with no length of its own. Every other array must therefore match keys in length, or
        // decode shifts every later field.
        buffer.m_130130_(packet.keys.length);
        for (String key : packet.keys) {
            buffer.m_130072_(key, 64);
        }
        for (String name : packet.names) {
            buffer.m_130072_(name, 64);
        }
        for (String relation : packet.relations) {
            buffer.m_130072_(relation, 16);
        }
        for (int score : packet.scores) {
            // The score is sent offset by 100, and decode subtracts it again: -30 goes out as 70
            // and comes back as -30.
            buffer.m_130130_(score + 100);
        }
        for (int days : packet.treatyDays) {
            buffer.m_130130_(days);
        }
        for (boolean playerVillage : packet.self) {
            buffer.writeBoolean(playerVillage);
        }
        buffer.m_130072_(packet.selectedKey, 64);
        buffer.writeBoolean(packet.hasStorage);
        buffer.writeBoolean(packet.canAccessStorage);
        buffer.writeBoolean(packet.canManageStorage);
    }

    public static ClientboundVillageManagementPacket decode(FriendlyByteBuf buffer) {
        boolean activeKage = buffer.readBoolean();
        int count = buffer.m_130242_();
        String[] keys = new String[count];
        String[] names = new String[count];
        String[] relations = new String[count];
        int[] scores = new int[count];
        int[] treatyDays = new int[count];
        boolean[] self = new boolean[count];
        for (int i = 0; i < count; i++) {
            keys[i] = buffer.m_130136_(64);
        }
        for (int i = 0; i < count; i++) {
            names[i] = buffer.m_130136_(64);
        }
        for (int i = 0; i < count; i++) {
            relations[i] = buffer.m_130136_(16);
        }
        for (int i = 0; i < count; i++) {
            scores[i] = buffer.m_130242_() - 100;
        }
        for (int i = 0; i < count; i++) {
            treatyDays[i] = buffer.m_130242_();
        }
        for (int i = 0; i < count; i++) {
            self[i] = buffer.readBoolean();
        }
        String selectedKey = buffer.m_130136_(64);
        // Java evaluates arguments left to right, so the three trailing reads fill hasStorage,
        // canAccessStorage and canManageStorage in the order encode wrote them.
        return new ClientboundVillageManagementPacket(activeKage, keys, names, relations, scores, treatyDays, self, selectedKey, buffer.readBoolean(), buffer.readBoolean(), buffer.readBoolean());
    }

    public static void handle(ClientboundVillageManagementPacket packet, Supplier<NetworkEvent.Context> context) {
        // enqueueWork defers the lambda to the main game thread. The data is stored before the
        // screen is opened, so it is in place when open runs.
        context.get().enqueueWork(() -> {
            ClientVillageManagementData.set(packet.activeKage, packet.keys, packet.names, packet.relations, packet.scores, packet.treatyDays, packet.self, packet.selectedKey, packet.hasStorage, packet.canAccessStorage, packet.canManageStorage);
            VillageManagementScreen.open();
        });
        context.get().setPacketHandled(true);
    }
}
