/*
 * Carries the cast key state from client to server: the press flag, the four movement keys and the
 * ctrl and shift modifiers. encode writes the seven booleans and decode reads them back in the
 * same order, so a field that is added or moved must change in both. handle defers its work to
 * enqueueWork and drops packets that have no sender. It then either clears the held input on
 * release, or stores the directions before casting the selected slot.
 */
package org.miriro.mod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record ServerboundCastSelectedJutsuPacket(boolean pressed, boolean forward, boolean back, boolean left, boolean right,
                                                 boolean ctrl, boolean shift) {
    /**
     * Six-argument form for callers that have no shift flag; shift is sent as false.
     */
    public ServerboundCastSelectedJutsuPacket(boolean pressed, boolean forward, boolean back, boolean left, boolean right, boolean ctrl) {
        this(pressed, forward, back, left, right, ctrl, false);
    }

    public static void encode(ServerboundCastSelectedJutsuPacket packet, FriendlyByteBuf buffer) {
        buffer.writeBoolean(packet.pressed);
        buffer.writeBoolean(packet.forward);
        buffer.writeBoolean(packet.back);
        buffer.writeBoolean(packet.left);
        buffer.writeBoolean(packet.right);
        buffer.writeBoolean(packet.ctrl);
        buffer.writeBoolean(packet.shift);
    }

    public static ServerboundCastSelectedJutsuPacket decode(FriendlyByteBuf buffer) {
        return new ServerboundCastSelectedJutsuPacket(buffer.readBoolean(), buffer.readBoolean(), buffer.readBoolean(),
                buffer.readBoolean(), buffer.readBoolean(), buffer.readBoolean(), buffer.readBoolean());
    }

    public static void handle(ServerboundCastSelectedJutsuPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) {
                return;
            }
            if (!packet.pressed) {
                //the cast key was released: forget the held directions and let go of a held charge
                PlayerMovementInputData.clear(player);
                HeritageClanJutsuManager.releaseCharge(player);
                return;
            }
            //directional jutsu read the movement keys held at the moment of the cast
            PlayerMovementInputData.set(player, packet.forward, packet.back, packet.left, packet.right);
            // Runs after the directions are stored, so a cast made on this press reads this
            // packet's movement keys.
            PlayerJutsuData.castSelectedSlot(player, packet.ctrl, packet.shift);
        });
        // Marked handled at once, before the queued work has run.
        context.setPacketHandled(true);
    }
}
