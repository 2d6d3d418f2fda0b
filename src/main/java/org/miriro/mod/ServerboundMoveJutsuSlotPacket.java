/*
 * Asks the server to shift the player's selected jutsu slot by a direction integer. Each move
 * first calls WoodReleaseManager.stopNativity, so any Nativity effect in progress ends before the
 * slot changes.
 */
package org.miriro.mod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class ServerboundMoveJutsuSlotPacket {
    /**
     * Sent as a full 4-byte int and passed unchanged to PlayerJutsuData.moveSelectedSlot, which
     * alone decides what each value means.
     */
    private final int direction;

    public ServerboundMoveJutsuSlotPacket(int direction) {
        this.direction = direction;
    }

    public static void encode(ServerboundMoveJutsuSlotPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.direction);
    }

    public static ServerboundMoveJutsuSlotPacket decode(FriendlyByteBuf buf) {
        return new ServerboundMoveJutsuSlotPacket(buf.readInt());
    }

    public static void handle(ServerboundMoveJutsuSlotPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) {
                return;
            }
            // This call comes before the slot move in every case, including when the move changes
            // nothing.
            WoodReleaseManager.stopNativity(player);
            PlayerJutsuData.moveSelectedSlot(player, msg.direction);
        });
        context.setPacketHandled(true);
    }
}
