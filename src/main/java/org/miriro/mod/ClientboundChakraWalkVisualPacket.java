/*
 * Tells the client which wall a given player is walking on, or that there is none. The player id
 * and direction are passed to ClientChakraWalkVisualData.set on the main thread, and a missing
 * wall is sent as a negative byte.
 */
package org.miriro.mod;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

import org.miriro.mod.client.ClientChakraWalkVisualData;

public record ClientboundChakraWalkVisualPacket(UUID playerId, Direction wallDirection) {
    public static void encode(ClientboundChakraWalkVisualPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130077_(packet.playerId);
        // -1 marks "no wall"
        buffer.writeByte(packet.wallDirection == null ? -1 : packet.wallDirection.m_122411_());
    }

    public static ClientboundChakraWalkVisualPacket decode(FriendlyByteBuf buffer) {
        UUID playerId = buffer.m_130259_();
        // readByte returns a signed value, so the -1 written for no wall comes back negative and
        // maps to a null direction. Any other value is turned back into a Direction.
        int wall = buffer.readByte();
        Direction direction = wall < 0 ? null : Direction.m_122376_(wall);
        return new ClientboundChakraWalkVisualPacket(playerId, direction);
    }

    public static void handle(ClientboundChakraWalkVisualPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> ClientChakraWalkVisualData.set(packet.playerId, packet.wallDirection));
        context.setPacketHandled(true);
    }
}
