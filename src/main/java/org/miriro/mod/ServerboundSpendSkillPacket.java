/*
 * Carries a request to change a skill by an amount. The skill travels as its string key, and
 * decode turns it back through SkillType.fromKey.
 */
package org.miriro.mod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class ServerboundSpendSkillPacket {
    private final SkillType skillType;
    private final int amount;

    public ServerboundSpendSkillPacket(SkillType skillType, int amount) {
        this.skillType = skillType;
        this.amount = amount;
    }

    /**
     * The key is written with no explicit limit, and amount as a full int. decode must read them
     * in the same order.
     */
    public static void encode(ServerboundSpendSkillPacket msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.skillType.key());
        buf.writeInt(msg.amount);
    }

    public static ServerboundSpendSkillPacket decode(FriendlyByteBuf buf) {
        return new ServerboundSpendSkillPacket(SkillType.fromKey(buf.m_130277_()), buf.readInt());
    }

    public static void handle(ServerboundSpendSkillPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player != null) {
                //applies the skill point change on the server
                PlayerSkillData.change(player, msg.skillType, msg.amount);
            }
        });
        context.setPacketHandled(true);
    }
}
