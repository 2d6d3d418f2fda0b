// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// Here: a 16x16 column of a level, seen as 16-high sections that write straight into the level's blocks.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public class LevelChunk {
    private final Level level;
    private final ChunkPos pos;
    private final LevelChunkSection[] sections;

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
        int count = (level.m_151558_() - level.m_141937_()) >> 4;
        this.sections = new LevelChunkSection[count];
        for (int i = 0; i < count; i++) {
            sections[i] = new LevelChunkSection(level, pos, level.m_141937_() + (i << 4));
        }
    }

    public ChunkPos m_7697_() { return pos; }
    public LevelChunkSection[] m_7103_() { return sections; }
    public int m_151564_(int y) { return (y >> 4) - (level.m_141937_() >> 4); }
    public LevelChunkSection m_183278_(int index) { return sections[index]; }
    /**
     * Ignored here; the game marks the chunk for saving.
     */
    public void m_8092_(boolean unsaved) { }
}
