/*
 * Carries a visual effect name with its duration, intensity and screen-shake settings to the
 * client, where handle stores them in ClientClanVisualData. decode reads the five values in the
 * same order encode writes them, so any field that is added or reordered must change in both
 * methods together, or every later value is read from the wrong bytes.
 */
package org.miriro.mod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

import org.miriro.mod.client.ClientClanVisualData;

public class ClientboundClanVisualPacket {
    private final String effect;
    private final int duration;
    private final float intensity;
    private final int shakeDuration;
    private final float shakeStrength;

    public ClientboundClanVisualPacket(String effect, int duration, float intensity, int shakeDuration, float shakeStrength) {
        this.effect = effect;
        this.duration = duration;
        this.intensity = intensity;
        this.shakeDuration = shakeDuration;
        this.shakeStrength = shakeStrength;
    }

    public static void encode(ClientboundClanVisualPacket msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.effect);
        buf.m_130130_(msg.duration);
        buf.writeFloat(msg.intensity);
        buf.m_130130_(msg.shakeDuration);
        buf.writeFloat(msg.shakeStrength);
    }

    public static ClientboundClanVisualPacket decode(FriendlyByteBuf buf) {
        return new ClientboundClanVisualPacket(buf.m_130277_(), buf.m_130242_(), buf.readFloat(), buf.m_130242_(), buf.readFloat());
    }

    /**
     * The store update is queued with enqueueWork rather than run inside this call, and the packet
     * is marked handled at once, before that queued work runs.
     */
    public static void handle(ClientboundClanVisualPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> ClientClanVisualData.set(msg.effect, msg.duration, msg.intensity, msg.shakeDuration, msg.shakeStrength));
        context.setPacketHandled(true);
    }
}
