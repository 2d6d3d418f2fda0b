/*
 * Forwards the rider's movement and look input to a TrueSeveralThousandHandsEntity. Input is
 * accepted only when the sender is riding that entity and owns it.
 */
package org.miriro.mod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraftforge.network.NetworkEvent;

public record ServerboundTrueHandsControlPacket(float strafe, float forward, float yaw, float pitch) {
    /**
     * Four floats in a fixed order: strafe, forward, yaw, pitch. decode reads them back in the
     * same order.
     */
    public static void encode(ServerboundTrueHandsControlPacket packet, FriendlyByteBuf buffer) {
        buffer.writeFloat(packet.strafe);
        buffer.writeFloat(packet.forward);
        buffer.writeFloat(packet.yaw);
        buffer.writeFloat(packet.pitch);
    }

    public static ServerboundTrueHandsControlPacket decode(FriendlyByteBuf buffer) {
        return new ServerboundTrueHandsControlPacket(
                buffer.readFloat(),
                buffer.readFloat(),
                buffer.readFloat(),
                buffer.readFloat());
    }

    public static void handle(ServerboundTrueHandsControlPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // Both checks are needed: the player must be riding a TrueSeveralThousandHandsEntity
            // (player.m_20202_()), and hands.isOwnedBy must accept the player's UUID, so a
            // passenger who is not the owner cannot steer it.
            if (player != null
                    && player.m_20202_() instanceof TrueSeveralThousandHandsEntity hands
                    && hands.isOwnedBy(player.m_20148_())) {
                // strafe and forward go through Mth.m_14036_ with bounds -1 and 1, pitch with
                // bounds -90 and 90, and yaw through Mth.m_14177_, before reaching acceptControl.
                hands.acceptControl(
                        Mth.m_14036_(packet.strafe, -1.0F, 1.0F),
                        Mth.m_14036_(packet.forward, -1.0F, 1.0F),
                        Mth.m_14177_(packet.yaw),
                        Mth.m_14036_(packet.pitch, -90.0F, 90.0F));
            }
        });
        context.setPacketHandled(true);
    }
}
