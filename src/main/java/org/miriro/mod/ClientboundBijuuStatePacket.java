/*
 * Sends a bijuu entity's type, active and unlocked stages, sealed count and controlled flag to the
 * client, which hands them to ClientBijuuData.update. The type travels as an integer id, and the
 * second constructor turns a BijuuType into that id. encode writes five integers and then a
 * boolean. decode must read them in exactly that order, because the record's components are filled
 * by position.
 */
package org.miriro.mod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

import org.miriro.mod.client.ClientBijuuData;

public record ClientboundBijuuStatePacket(
        int entityId,
        int typeId,
        int activeStage,
        int unlockedStage,
        int sealedCount,
        boolean controlled
) {
    /**
     * A null type becomes id 0; any other type is sent as its legacyId.
     */
    public ClientboundBijuuStatePacket(
            int entityId,
            BijuuType type,
            int activeStage,
            int unlockedStage,
            int sealedCount,
            boolean controlled
    ) {
        this(entityId, type == null ? 0 : type.legacyId(), activeStage, unlockedStage, sealedCount, controlled);
    }

    public static void encode(ClientboundBijuuStatePacket packet, FriendlyByteBuf buffer) {
        buffer.m_130130_(packet.entityId);
        buffer.m_130130_(packet.typeId);
        buffer.m_130130_(packet.activeStage);
        buffer.m_130130_(packet.unlockedStage);
        buffer.m_130130_(packet.sealedCount);
        buffer.writeBoolean(packet.controlled);
    }

    public static ClientboundBijuuStatePacket decode(FriendlyByteBuf buffer) {
        // Reads follow the order of the record components, which is the order encode writes.
        // Swapping two of the integer reads would quietly mix up stages or counts, because all
        // five share one type.
        return new ClientboundBijuuStatePacket(
                buffer.m_130242_(),
                buffer.m_130242_(),
                buffer.m_130242_(),
                buffer.m_130242_(),
                buffer.m_130242_(),
                buffer.readBoolean()
        );
    }

    public static void handle(ClientboundBijuuStatePacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // The update first moves to the main thread through enqueueWork and then runs only on the
        // client distribution.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                () -> ClientBijuuData.update(
                        packet.entityId,
                        packet.typeId,
                        packet.activeStage,
                        packet.unlockedStage,
                        packet.sealedCount,
                        packet.controlled
                )));
        context.setPacketHandled(true);
    }
}
