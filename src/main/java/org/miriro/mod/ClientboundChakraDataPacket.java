/*
 * Carries current and maximum chakra to the client. handle stores them with
 * ClientSkillData.setChakra and leaves skill levels and spendable points unchanged.
 */
package org.miriro.mod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class ClientboundChakraDataPacket {
    private final int chakra;
    private final int maxChakra;

    public ClientboundChakraDataPacket(int chakra, int maxChakra) {
        this.chakra = chakra;
        this.maxChakra = maxChakra;
    }

    public static void encode(ClientboundChakraDataPacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.chakra);
        buf.m_130130_(msg.maxChakra);
    }

    public static ClientboundChakraDataPacket decode(FriendlyByteBuf buf) {
        // Java evaluates arguments from left to right, so the first read fills chakra and the
        // second fills maxChakra, the same order encode writes them.
        return new ClientboundChakraDataPacket(buf.m_130242_(), buf.m_130242_());
    }

    public static void handle(ClientboundChakraDataPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> ClientSkillData.setChakra(msg.chakra, msg.maxChakra));
        context.setPacketHandled(true);
    }
}
