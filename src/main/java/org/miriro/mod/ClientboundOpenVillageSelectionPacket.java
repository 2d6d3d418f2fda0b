/*
 * Tells the client to open the village selection screen. The packet carries no data, so encode
 * writes nothing and decode builds an empty record.
 */
package org.miriro.mod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

import org.miriro.mod.client.VillageSelectionScreen;

public record ClientboundOpenVillageSelectionPacket() {
    public static void encode(ClientboundOpenVillageSelectionPacket msg, FriendlyByteBuf buf) {
    }

    public static ClientboundOpenVillageSelectionPacket decode(FriendlyByteBuf buf) {
        return new ClientboundOpenVillageSelectionPacket();
    }

    public static void handle(ClientboundOpenVillageSelectionPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // The screen opens from the queued task on the game thread, not directly inside the
        // network handler.
        context.enqueueWork(() -> VillageSelectionScreen.open());
        context.setPacketHandled(true);
    }
}
