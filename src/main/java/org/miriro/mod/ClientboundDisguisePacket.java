/*
 * Sends an entity's disguise state to the client as five values, which handle passes to
 * ClientDisguiseData.update. encode and decode share the field order and the same limit of 256 for
 * targetType, so a change on one side must be mirrored on the other.
 */
package org.miriro.mod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

import org.miriro.mod.client.ClientDisguiseData;

public record ClientboundDisguisePacket(int entityId, byte mode, int blockStateId, int targetEntityId, String targetType) {
    public static void encode(ClientboundDisguisePacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.entityId);
        buf.writeByte(msg.mode);
        buf.m_130130_(msg.blockStateId);
        buf.m_130130_(msg.targetEntityId);
        buf.m_130072_(msg.targetType, 256);
    }

    public static ClientboundDisguisePacket decode(FriendlyByteBuf buf) {
        return new ClientboundDisguisePacket(buf.m_130242_(), buf.readByte(), buf.m_130242_(), buf.m_130242_(), buf.m_130136_(256));
    }

    public static void handle(ClientboundDisguisePacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // DistExecutor.unsafeRunWhenOn runs the update only on the client dist, and the nested
        // lambda means ClientDisguiseData is not touched when this runs anywhere else.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientDisguiseData.update(msg.entityId, msg.mode, msg.blockStateId, msg.targetEntityId, msg.targetType)));
        context.setPacketHandled(true);
    }
}
