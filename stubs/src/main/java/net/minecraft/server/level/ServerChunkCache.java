// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// Here: chunk tickets are no-ops (every chunk counts as loaded).
package net.minecraft.server.level;

import net.minecraft.world.level.ChunkPos;

public class ServerChunkCache {
    public <T> void m_8387_(TicketType<T> type, ChunkPos pos, int radius, T value) {
    }

    public <T> void m_8438_(TicketType<T> type, ChunkPos pos, int radius, T value) {
    }
}
