/*
 * Sends four spawn toggles to the client, where handle copies them into
 * ClientOverworldSpawnSettings. The flags carry no names on the wire, only position, so encode,
 * decode and the set call must keep one order: shinobiSpawns, hostileShinobiSpawns,
 * shinobiWorldSpawns, then shinobiWorldHostileSpawns.
 */
package org.miriro.mod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

import org.miriro.mod.client.ClientOverworldSpawnSettings;

public record ClientboundOverworldSpawnSettingsPacket(
        boolean shinobiSpawns,
        boolean hostileShinobiSpawns,
        boolean shinobiWorldSpawns,
        boolean shinobiWorldHostileSpawns
) {
    public static void encode(ClientboundOverworldSpawnSettingsPacket msg, FriendlyByteBuf buf) {
        // Each flag is written as its own boolean in record order; swapping two lines here without
        // swapping them in decode would exchange those settings on the client without any error.
        buf.writeBoolean(msg.shinobiSpawns);
        buf.writeBoolean(msg.hostileShinobiSpawns);
        buf.writeBoolean(msg.shinobiWorldSpawns);
        buf.writeBoolean(msg.shinobiWorldHostileSpawns);
    }

    public static ClientboundOverworldSpawnSettingsPacket decode(FriendlyByteBuf buf) {
        return new ClientboundOverworldSpawnSettingsPacket(
                buf.readBoolean(),
                buf.readBoolean(),
                buf.readBoolean(),
                buf.readBoolean()
        );
    }

    public static void handle(ClientboundOverworldSpawnSettingsPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> ClientOverworldSpawnSettings.set(
                msg.shinobiSpawns,
                msg.hostileShinobiSpawns,
                msg.shinobiWorldSpawns,
                msg.shinobiWorldHostileSpawns
        ));
        context.setPacketHandled(true);
    }
}
