/*
 * Lets a client set its eye appearance as three small values (x, y, size), each sent as a single
 * byte and stored through PlayerEyeAppearanceData.set on the server thread.
 */
package org.miriro.mod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record ServerboundEyeAppearancePacket(int x, int y, int size) {
    /**
     * writeByte keeps only the low 8 bits and readByte returns a signed value, so each field
     * arrives in -128..127. For example, 200 is sent and arrives as -56.
     */
    public static void encode(ServerboundEyeAppearancePacket packet, FriendlyByteBuf buffer) {
        buffer.writeByte(packet.x);
        buffer.writeByte(packet.y);
        buffer.writeByte(packet.size);
    }

    public static ServerboundEyeAppearancePacket decode(FriendlyByteBuf buffer) {
        return new ServerboundEyeAppearancePacket(buffer.readByte(), buffer.readByte(), buffer.readByte());
    }

    /**
     * The sender is read on the network thread, and work is queued only when it is non-null.
     */
    public static void handle(ServerboundEyeAppearancePacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        ServerPlayer player = context.getSender();
        if (player != null) {
            context.enqueueWork(() -> PlayerEyeAppearanceData.set(player, packet.x, packet.y, packet.size));
        }
        context.setPacketHandled(true);
    }
}
