// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// Events about a chunk of a level; the chunk is the host's chunk object (a LevelChunk on the server).
package net.minecraftforge.event.level;

import net.minecraft.world.level.LevelAccessor;

public class ChunkEvent extends LevelEvent {
    private final Object chunk;

    public ChunkEvent(Object chunk, LevelAccessor level) {
        super(level);
        this.chunk = chunk;
    }

    public Object getChunk() {
        return chunk;
    }

    public static class Load extends ChunkEvent {
        public Load(Object chunk, LevelAccessor level, boolean newChunk) {
            super(chunk, level);
        }
    }
}
