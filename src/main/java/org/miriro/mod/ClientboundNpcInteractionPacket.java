/*
 * Sends an NPC's entity id, name, rank, two mode flags and a list of mission keys to the client,
 * then opens the NPC interaction screen with them. decode reads the fields in exactly the order
 * encode writes them, so adding or reordering a field means changing both methods. handle queues
 * the screen opening and passes each value through unchanged.
 */
package org.miriro.mod;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

import org.miriro.mod.client.NpcInteractionScreen;

public record ClientboundNpcInteractionPacket(
        int entityId,
        String npcName,
        String npcRank,
        boolean commandMode,
        boolean following,
        List<String> missions
) {
    public static void encode(ClientboundNpcInteractionPacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.entityId);
        buf.m_130072_(msg.npcName, 96);
        buf.m_130072_(msg.npcRank, 24);
        buf.writeBoolean(msg.commandMode);
        buf.writeBoolean(msg.following);
        // This list write pairs with the list read at the end of decode, and both sides pass 64
        // for each element.
        buf.m_236828_(msg.missions, (friendly, key) -> friendly.m_130072_(key, 64));
    }

    public static ClientboundNpcInteractionPacket decode(FriendlyByteBuf buf) {
        return new ClientboundNpcInteractionPacket(
                buf.m_130242_(),
                buf.m_130136_(96),
                buf.m_130136_(24),
                buf.readBoolean(),
                buf.readBoolean(),
                buf.m_236845_(friendly -> friendly.m_130136_(64))
        );
    }

    public static void handle(ClientboundNpcInteractionPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> NpcInteractionScreen.open(
                msg.entityId,
                msg.npcName,
                msg.npcRank,
                msg.commandMode,
                msg.following,
                msg.missions
        ));
        ctx.get().setPacketHandled(true);
    }
}
