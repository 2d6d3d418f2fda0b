/*
 * Sends a batch of surface-map tiles for one map id to the client. Each tile is keyed by a long
 * and carries a color array and a height array. The reset flag travels with the batch and is
 * passed, along with the tiles, to ClientSurfaceMapData.apply inside the queued work.
 */
package org.miriro.mod;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

import org.miriro.mod.client.ClientSurfaceMapData;

public record ClientboundSurfaceMapPacket(String mapId, boolean reset, Map<Long, ShinobiSurfaceMapData.SurfaceTile> tiles) {
    public static void encode(ClientboundSurfaceMapPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130072_(packet.mapId, 160);
        buffer.writeBoolean(packet.reset);
        buffer.m_130130_(packet.tiles.size());
        // For each tile, writes the long key, then colors, then heights. decode reads them back in
        // the same order, passing 256 for colors and 512 for heights.
        packet.tiles.forEach((key, tile) -> {
            buffer.writeLong(key);
            buffer.m_130087_(tile.colors());
            buffer.m_130087_(tile.heights());
        });
    }

    public static ClientboundSurfaceMapPacket decode(FriendlyByteBuf buffer) {
        String mapId = buffer.m_130136_(160);
        boolean reset = buffer.readBoolean();
        int size = buffer.m_130242_();
        // Tiles are collected into a new HashMap keyed by the long, which is then handed to the
        // packet and on to the client data.
        Map<Long, ShinobiSurfaceMapData.SurfaceTile> tiles = new HashMap<>();
        for (int i = 0; i < size; i++) {
            long key = buffer.readLong();
            byte[] colors = buffer.m_130101_(256);
            byte[] heights = buffer.m_130101_(512);
            tiles.put(key, new ShinobiSurfaceMapData.SurfaceTile(colors, heights));
        }
        return new ClientboundSurfaceMapPacket(mapId, reset, tiles);
    }

    public static void handle(ClientboundSurfaceMapPacket packet, Supplier<NetworkEvent.Context> context) {
        context.get().enqueueWork(() -> ClientSurfaceMapData.apply(packet.mapId, packet.reset, packet.tiles));
        context.get().setPacketHandled(true);
    }
}
