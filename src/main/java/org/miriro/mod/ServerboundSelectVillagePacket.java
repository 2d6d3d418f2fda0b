/*
 * Lets a player without a village pick one by key. The choice is allowed only once, through
 * PlayerNinjaProgressData.selectVillageOnce.
 */
package org.miriro.mod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record ServerboundSelectVillagePacket(String villageKey) {

    public static void encode(ServerboundSelectVillagePacket packet, FriendlyByteBuf buffer) {
        // The village key is limited to 16 on both sides.
        buffer.m_130072_(packet.villageKey, 16);
    }

    public static ServerboundSelectVillagePacket decode(FriendlyByteBuf buffer) {
        return new ServerboundSelectVillagePacket(buffer.m_130136_(16));
    }


    //Assigns player to village of choice
    public static void handle(ServerboundSelectVillagePacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            ShinobiVillage village = ShinobiVillage.fromKey(packet.villageKey);

            // On success, the inventory's m_36022_ is called with a predicate matching
            // VILLAGE_SELECTION_SCROLL and a count of 1, followed by the selected-village message.
            if (player != null && village != null && PlayerNinjaProgressData.selectVillageOnce(player, village)) {
                player.m_150109_()
                        .m_36022_(stack -> stack.m_150930_(ModItems.VILLAGE_SELECTION_SCROLL.get()), 1, player.f_36095_.m_39730_());
                player.m_213846_(ModText.text("message.village_selected", village.displayComponent()));
            } else if (player != null && PlayerNinjaProgressData.village(player) != null) {
                player.m_213846_(ModText.text("message.village_already_selected"));
            }
        });
        context.setPacketHandled(true);
    }
}
