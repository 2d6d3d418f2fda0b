/*
 * Sends a target name, a selected slot and a jutsu key to the client, where handle stores them in
 * ClientDojutsuInsightData. decode reads the values in the order encode writes them, with the int
 * between the two strings.
 */
package org.miriro.mod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

import org.miriro.mod.client.ClientDojutsuInsightData;

public record ClientboundDojutsuInsightPacket(String targetName, int selectedSlot, String jutsuKey) {
    public static void encode(ClientboundDojutsuInsightPacket msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.targetName);
        buf.m_130130_(msg.selectedSlot);
        buf.m_130070_(msg.jutsuKey);
    }

    public static ClientboundDojutsuInsightPacket decode(FriendlyByteBuf buf) {
        return new ClientboundDojutsuInsightPacket(
                buf.m_130277_(),
                buf.m_130242_(),
                buf.m_130277_()
        );
    }

    /**
     * The store is written only inside the queued work, but the packet counts as handled as soon
     * as that work is queued.
     */
    public static void handle(ClientboundDojutsuInsightPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> ClientDojutsuInsightData.set(msg.targetName, msg.selectedSlot, msg.jutsuKey));
        context.setPacketHandled(true);
    }
}
