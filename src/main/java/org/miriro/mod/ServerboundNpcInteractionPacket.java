/*
 * Routes a player's choice from an NPC dialog to MissionManager.handleSelection. The packet names
 * the NPC by entity id, the action, and a mission key.
 */
package org.miriro.mod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

/**
 * missionKey is sent with every action, including FOLLOW and STOP_FOLLOW, with a limit of 64 on
 * both sides.
 */
public record ServerboundNpcInteractionPacket(int entityId, Action action, String missionKey) {
    public enum Action { ACCEPT_MISSION, FOLLOW, STOP_FOLLOW }

    public static void encode(ServerboundNpcInteractionPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130130_(packet.entityId);
        buffer.m_130068_(packet.action);
        buffer.m_130072_(packet.missionKey, 64);
    }

    public static ServerboundNpcInteractionPacket decode(FriendlyByteBuf buffer) {
        return new ServerboundNpcInteractionPacket(buffer.m_130242_(), buffer.m_130066_(Action.class), buffer.m_130136_(64));
    }

    public static void handle(ServerboundNpcInteractionPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        contextSupplier.get().enqueueWork(() -> {
            ServerPlayer player = contextSupplier.get().getSender();
            if (player == null) return;
            Entity entity = player.m_9236_().m_6815_(packet.entityId);
            // The request is ignored when the id does not resolve in the player's level, when the
            // entity is not a NarutoNpcEntity, or when player.m_20280_(npc) exceeds 64.0.
            if (!(entity instanceof NarutoNpcEntity npc) || player.m_20280_(npc) > 64.0D) return;
            MissionManager.handleSelection(player, npc, packet.action, packet.missionKey);
        });
        contextSupplier.get().setPacketHandled(true);
    }
}
