/*
 * Sends the jutsu bar's selected slot, unlocked slot count, next slot cost and slot entries to the
 * client, where handle passes them to ClientJutsuBarData.set. The slot list is length-prefixed:
 * encode writes its size as an int before the strings, and decode uses that count to know how many
 * strings to read.
 */
package org.miriro.mod;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class ClientboundJutsuBarDataPacket {
    private final int selectedSlot;
    private final int unlockedSlotCount;
    private final int nextSlotCost;
    private final List<String> slots;

    public ClientboundJutsuBarDataPacket(int selectedSlot, int unlockedSlotCount, int nextSlotCost, List<String> slots) {
        this.selectedSlot = selectedSlot;
        this.unlockedSlotCount = unlockedSlotCount;
        this.nextSlotCost = nextSlotCost;
        // The given list is kept as is rather than copied, so changes made to it before encode
        // runs are what gets sent.
        this.slots = slots;
    }

    public static void encode(ClientboundJutsuBarDataPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.selectedSlot);
        buf.writeInt(msg.unlockedSlotCount);
        buf.writeInt(msg.nextSlotCost);
        buf.writeInt(msg.slots.size());
        for (String slot : msg.slots) {
            buf.m_130070_(slot);
        }
    }

    public static ClientboundJutsuBarDataPacket decode(FriendlyByteBuf buf) {
        int selectedSlot = buf.readInt();
        int unlockedSlotCount = buf.readInt();
        int nextSlotCost = buf.readInt();
        int size = buf.readInt();
        // A count of 0 gives an empty list; three slots, for example, arrive as the int 3 followed
        // by three strings.
        List<String> slots = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            slots.add(buf.m_130277_());
        }
        return new ClientboundJutsuBarDataPacket(selectedSlot, unlockedSlotCount, nextSlotCost, slots);
    }

    public static void handle(ClientboundJutsuBarDataPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> ClientJutsuBarData.set(msg.selectedSlot, msg.unlockedSlotCount, msg.nextSlotCost, msg.slots));
        context.setPacketHandled(true);
    }
}
