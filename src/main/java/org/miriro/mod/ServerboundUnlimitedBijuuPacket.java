/*
 * Queries or flips the world-wide unlimited Bijuu setting in BijuuWorldData. The server always
 * answers the sender with the current value.
 */
package org.miriro.mod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public record ServerboundUnlimitedBijuuPacket(boolean toggle) {
    public static void encode(ServerboundUnlimitedBijuuPacket packet, FriendlyByteBuf buf) {
        buf.writeBoolean(packet.toggle);
    }

    public static ServerboundUnlimitedBijuuPacket decode(FriendlyByteBuf buf) {
        return new ServerboundUnlimitedBijuuPacket(buf.readBoolean());
    }

    public static void handle(ServerboundUnlimitedBijuuPacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;
            BijuuWorldData data = BijuuWorldData.get(player.m_284548_());
            // A toggle request from a player failing player.m_20310_(2) is treated like a plain
            // query: nothing changes and no message is sent, but the reply below still goes out.
            if (packet.toggle && player.m_20310_(2)) {
                // The flag is flipped by reading the current value and writing its negation, and
                // the message is chosen from the value read back after the write.
                data.setUnlimited(!data.unlimited());
                player.m_213846_(ModText.text(data.unlimited()
                        ? "message.unlimited_bijuu_on"
                        : "message.unlimited_bijuu_off"));
            }
            ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new ClientboundUnlimitedBijuuPacket(data.unlimited()));
        });
        context.setPacketHandled(true);
    }
}
