/*
 * Forwards movement input from a rider to the Asena wolf they ride. Strafe, forward, yaw and jump
 * are sent as raw values. They are applied on the server thread only when the sender's vehicle is
 * that wolf and the sender owns its form.
 */
package org.miriro.mod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

public record ServerboundAsenaControlPacket(float strafe, float forward, float yaw, boolean jump) {
    public static void encode(ServerboundAsenaControlPacket packet, FriendlyByteBuf buffer) {
        buffer.writeFloat(packet.strafe);
        buffer.writeFloat(packet.forward);
        buffer.writeFloat(packet.yaw);
        buffer.writeBoolean(packet.jump);
    }

    public static ServerboundAsenaControlPacket decode(FriendlyByteBuf buffer) {
        // Read order matches encode: three floats, then the boolean.
        return new ServerboundAsenaControlPacket(buffer.readFloat(), buffer.readFloat(), buffer.readFloat(), buffer.readBoolean());
    }

    public static void handle(ServerboundAsenaControlPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) {
                return;
            }

            Entity vehicle = player.m_20202_();
            // Packets from players who are not riding the wolf, or whose wolf's form belongs to
            // someone else, are ignored.
            if (vehicle instanceof AsenaWolfEntity wolf && wolf.isFormOwner(player.m_20148_())) {
                // Axes are clamped to -1..1 and yaw is wrapped into -180..180 degrees, so a
                // forward of 1.5 becomes 1.0 and a yaw of 190 becomes -170.
                wolf.acceptControl(
                        Mth.m_14036_(packet.strafe, -1.0F, 1.0F),
                        Mth.m_14036_(packet.forward, -1.0F, 1.0F),
                        Mth.m_14177_(packet.yaw),
                        packet.jump
                );
            }
        });
        context.setPacketHandled(true);
    }
}
