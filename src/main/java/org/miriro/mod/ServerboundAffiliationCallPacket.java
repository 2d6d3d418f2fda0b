/*
 * Sends a client request to call a roster member, either a player or an NPC, named by a target
 * string of up to 64 characters. The whole packet is passed to the roster manager on the server
 * thread.
 */
package org.miriro.mod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record ServerboundAffiliationCallPacket(Type type, String target) {
    public enum Type {
        PLAYER,
        NPC
    }

    public static void encode(ServerboundAffiliationCallPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130068_(packet.type);
        buffer.m_130072_(packet.target, 64);
    }

    public static ServerboundAffiliationCallPacket decode(FriendlyByteBuf buffer) {
        return new ServerboundAffiliationCallPacket(buffer.m_130066_(Type.class), buffer.m_130136_(64));
    }

    public static void handle(ServerboundAffiliationCallPacket packet, Supplier<NetworkEvent.Context> context) {
        ServerPlayer player = context.get().getSender();
        if (player != null) {
            // The whole packet goes to the roster manager, which interprets the type and target
            // together.
            context.get().enqueueWork(() -> AffiliationRosterManager.call(player, packet));
        }
        context.get().setPacketHandled(true);
    }
}
