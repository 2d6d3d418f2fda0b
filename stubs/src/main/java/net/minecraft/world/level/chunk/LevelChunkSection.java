// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// Here: 16x16x16 blocks of a chunk; setting a block writes it into the level without block callbacks.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
    private final Level level;
    private final ChunkPos chunk;
    private final int bottomY;

    LevelChunkSection(Level level, ChunkPos chunk, int bottomY) {
        this.level = level;
        this.chunk = chunk;
        this.bottomY = bottomY;
    }

    /**
     * Unlike the game, writes into the level and ignores useLocks.
     */
    public BlockState m_62991_(int x, int y, int z, BlockState state, boolean useLocks) {
        BlockPos pos = new BlockPos(chunk.m_45604_() + x, bottomY + y, chunk.m_45605_() + z);
        BlockState old = level.m_8055_(pos);
        level.putBlockRaw(pos, state);
        return old;
    }

    public void m_63018_() {
    }
}
