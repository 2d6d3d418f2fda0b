/*
 * Empty request to flip natural normal-mob spawning through
 * PlayerNinjaProgressData.toggleNaturalNormalMobSpawns. handle queues both the check and the call
 * through enqueueWork. Nothing is done unless there is a sender and that sender passes
 * m_20310_(2).
 */
package org.miriro.mod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record ServerboundToggleHostileNinjaSpawnsPacket() {
    public static void encode(ServerboundToggleHostileNinjaSpawnsPacket packet, FriendlyByteBuf buffer) {
    }

    public static ServerboundToggleHostileNinjaSpawnsPacket decode(FriendlyByteBuf buffer) {
        return new ServerboundToggleHostileNinjaSpawnsPacket();
    }

    public static void handle(ServerboundToggleHostileNinjaSpawnsPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            //operators only, like the button; the toggle re-syncs every player
            if (player != null && player.m_20310_(2)) {
                PlayerNinjaProgressData.toggleNaturalNormalMobSpawns(player);
            }
        });
        context.setPacketHandled(true);
    }
}
