/*
 * Reads and toggles four world-wide shinobi spawn flags stored in ShinobiWorldSettingsData.
 * REQUEST only sends the current flags back. Each TOGGLE action first requires player.m_20310_(2),
 * flips one flag, and tells the player its new state. Every path that has a sender ends by sending
 * all four flags to that player through sync.
 */
package org.miriro.mod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public record ServerboundOverworldSpawnSettingsPacket(Action action) {
    /**
     * Each TOGGLE value maps to exactly one toggle method in the switch below, so adding an action
     * needs a new case there.
     */
    public enum Action { REQUEST, TOGGLE_OVERWORLD_VILLAGE, TOGGLE_OVERWORLD_HOSTILE, TOGGLE_SHINOBI_WORLD_ALL, TOGGLE_SHINOBI_WORLD_HOSTILE }

    public static void encode(ServerboundOverworldSpawnSettingsPacket packet, FriendlyByteBuf buf) {
        buf.m_130068_(packet.action);
    }

    public static ServerboundOverworldSpawnSettingsPacket decode(FriendlyByteBuf buf) {
        return new ServerboundOverworldSpawnSettingsPacket(buf.m_130066_(Action.class));
    }

    public static void handle(ServerboundOverworldSpawnSettingsPacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) {
                return;
            }
            ShinobiWorldSettingsData data = ShinobiWorldSettingsData.get(player.m_284548_());
            if (packet.action != Action.REQUEST) {
                if (!player.m_20310_(2)) {
                    player.m_213846_(ModText.text("message.overworld_shinobi_spawns.no_permission"));
                    // Even a refused toggle sends the real state back, so the client's view
                    // returns to the server's values.
                    sync(player, data);
                    return;
                }
                // Each toggle method's return value decides the on or off message. The REQUEST
                // case is required only because the switch expression over the enum must cover
                // every value.
                boolean enabled = switch (packet.action) {
                    case TOGGLE_OVERWORLD_VILLAGE -> data.toggleOverworldShinobiSpawns();
                    case TOGGLE_OVERWORLD_HOSTILE -> data.toggleOverworldHostileShinobiSpawns();
                    case TOGGLE_SHINOBI_WORLD_ALL -> data.toggleShinobiWorldShinobiSpawns();
                    case TOGGLE_SHINOBI_WORLD_HOSTILE -> data.toggleShinobiWorldHostileShinobiSpawns();
                    case REQUEST -> false;
                };
                player.m_213846_(ModText.text(enabled
                        ? "message.overworld_shinobi_spawns.on"
                        : "message.overworld_shinobi_spawns.off"));
            }
            sync(player, data);
        });
        context.setPacketHandled(true);
    }

    /**
     * All four flags are sent together in one ClientboundOverworldSpawnSettingsPacket, whichever
     * flag changed.
     */
    private static void sync(ServerPlayer player, ShinobiWorldSettingsData data) {
        ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new ClientboundOverworldSpawnSettingsPacket(data.overworldShinobiSpawns(), data.overworldHostileShinobiSpawns(),
                        data.shinobiWorldShinobiSpawns(), data.shinobiWorldHostileShinobiSpawns()));
    }
}
