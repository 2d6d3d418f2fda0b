/*
 * Carries one affiliation command from a client, made of an action plus a free-form string whose
 * meaning depends on the action. The command is dispatched on the server thread to the affiliation
 * logic for the sending player. The string is a village key, a group UUID or a new group name;
 * joining Akatsuki and leaving ignore it.
 */
package org.miriro.mod;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record ServerboundAffiliationActionPacket(Action action, String value) {
    public enum Action {
        JOIN_VILLAGE,
        JOIN_AKATSUKI,
        JOIN_CUSTOM,
        CREATE_VILLAGE,
        CREATE_ORGANIZATION,
        LEAVE_NON_VILLAGE
    }

    public static void encode(ServerboundAffiliationActionPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130068_(packet.action);
        // A null value is sent as an empty string, and the text is limited to 64 characters on
        // both write and read.
        buffer.m_130072_(packet.value == null ? "" : packet.value, 64);
    }

    public static ServerboundAffiliationActionPacket decode(FriendlyByteBuf buffer) {
        return new ServerboundAffiliationActionPacket(buffer.m_130066_(Action.class), buffer.m_130136_(64));
    }

    public static void handle(ServerboundAffiliationActionPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // The sender is read inside the queued task, and a null sender drops the request.
            if (player == null) {
                return;
            }
            switch (packet.action) {
                case JOIN_VILLAGE -> AffiliationManager.requestVillageJoin(player, ShinobiVillage.fromKey(packet.value));
                case JOIN_AKATSUKI -> AffiliationManager.joinAkatsuki(player);
                case JOIN_CUSTOM -> {
                    try {
                        // A value that is not a valid UUID throws IllegalArgumentException, which
                        // is turned into a group-missing message to the player so the task does
                        // not fail.
                        AffiliationManager.requestCustomJoin(player, UUID.fromString(packet.value));
                    } catch (IllegalArgumentException ignored) {
                        player.m_213846_(ModText.text("message.affiliation.group_missing"));
                    }
                }
                case CREATE_VILLAGE -> AffiliationManager.createGroup(player, packet.value, AffiliationWorldData.GroupKind.VILLAGE);
                case CREATE_ORGANIZATION -> AffiliationManager.createGroup(player, packet.value, AffiliationWorldData.GroupKind.ORGANIZATION);
                case LEAVE_NON_VILLAGE -> AffiliationManager.leaveNonVillageAffiliation(player);
            }
        });
        // Marked handled right away, while the queued work runs later on the server thread.
        context.setPacketHandled(true);
    }
}
