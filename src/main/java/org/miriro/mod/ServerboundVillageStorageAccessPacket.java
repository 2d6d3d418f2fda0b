/*
 * Sends a storage-access change from client to server. ADD names a player by name, while REMOVE
 * and SET_TIER name one by UUID, and handle routes each action to the matching
 * VillageStorageManager call on queued work.
 */
package org.miriro.mod;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record ServerboundVillageStorageAccessPacket(Action action, String name, UUID target, int tier) {
    public enum Action { ADD, REMOVE, SET_TIER }

    public static void encode(ServerboundVillageStorageAccessPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130068_(packet.action);
        // A null name is written as an empty string, so decode never yields null here; both sides
        // use the 32-character limit.
        buffer.m_130072_(packet.name == null ? "" : packet.name, 32);
        // A presence flag comes before the UUID so that a null target arrives as null; decode
        // reads the flag before deciding whether to read a UUID.
        buffer.writeBoolean(packet.target != null);
        if (packet.target != null) buffer.m_130077_(packet.target);
        buffer.m_130130_(packet.tier);
    }

    public static ServerboundVillageStorageAccessPacket decode(FriendlyByteBuf buffer) {
        Action action = buffer.m_130066_(Action.class);
        String name = buffer.m_130136_(32);
        UUID target = buffer.readBoolean() ? buffer.m_130259_() : null;
        return new ServerboundVillageStorageAccessPacket(action, name, target, buffer.m_130242_());
    }

    public static void handle(ServerboundVillageStorageAccessPacket packet, Supplier<NetworkEvent.Context> context) {
        ServerPlayer player = context.get().getSender();
        context.get().enqueueWork(() -> {
            if (player == null) return;
            // The sender is captured before queuing and checked inside the work. Any action other
            // than ADD or REMOVE, that is SET_TIER, falls to setAccessTier.
            if (packet.action == Action.ADD) VillageStorageManager.addAccess(player, packet.name);
            else if (packet.action == Action.REMOVE) VillageStorageManager.removeAccess(player, packet.target);
            else VillageStorageManager.setAccessTier(player, packet.target, packet.tier);
        });
        context.get().setPacketHandled(true);
    }
}
