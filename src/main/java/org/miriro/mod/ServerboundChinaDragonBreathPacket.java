/*
 * Forwards the held or released state of one key to
 * HeritageClanJutsuManager.setChinaDragonBreathing for the sending player. The single boolean is
 * the whole wire format. handle runs the call through enqueueWork and ignores packets whose
 * context has no sender.
 */
package org.miriro.mod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record ServerboundChinaDragonBreathPacket(boolean pressed) {
    public static void encode(ServerboundChinaDragonBreathPacket packet, FriendlyByteBuf buffer) {
        buffer.writeBoolean(packet.pressed);
    }

    public static ServerboundChinaDragonBreathPacket decode(FriendlyByteBuf buffer) {
        return new ServerboundChinaDragonBreathPacket(buffer.readBoolean());
    }

    public static void handle(ServerboundChinaDragonBreathPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player != null) {
                // Press and release are both passed on, true and false alike.
                HeritageClanJutsuManager.setChinaDragonBreathing(player, packet.pressed);
            }
        });
        context.setPacketHandled(true);
    }
}
