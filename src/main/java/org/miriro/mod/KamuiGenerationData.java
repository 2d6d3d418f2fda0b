/*
 * Persists, per level, the set of chunks already handled, as packed long chunk keys. get fetches
 * the instance from the level's data storage under DATA_NAME, using load for saved data or the
 * constructor for a fresh set. markGenerated flags the data dirty only when a chunk is new, and
 * m_7176_ writes the set back as a long array.
 */
package org.miriro.mod;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;

public final class KamuiGenerationData extends SavedData {
	private static final String DATA_NAME = "naruto_shinobi_nations_kamui_columns_v3";
	private static final String CHUNKS_KEY = "GeneratedChunks";
	private final Set<Long> generatedChunks = new HashSet<>();

	public static KamuiGenerationData get(ServerLevel level) {
		return level.m_8895_().m_164861_(KamuiGenerationData::load, KamuiGenerationData::new, DATA_NAME);
	}

	public static KamuiGenerationData load(CompoundTag tag) {
		KamuiGenerationData data = new KamuiGenerationData();
		for (long chunk : tag.m_128467_(CHUNKS_KEY))
			data.generatedChunks.add(chunk);
		return data;
	}

	public boolean isGenerated(ChunkPos chunkPos) {
		return generatedChunks.contains(chunkPos.m_45588_());
	}

	public void markGenerated(ChunkPos chunkPos) {
		// Re-marking a known chunk leaves the data clean, so repeat calls cause no extra save.
		if (generatedChunks.add(chunkPos.m_45588_()))
			m_77762_();
	}

	@Override
	public CompoundTag m_7176_(CompoundTag tag) {
		// Array order follows HashSet iteration and carries no meaning, since load adds each value
		// back into a set.
		long[] chunks = new long[generatedChunks.size()];
		int index = 0;
		for (long chunk : generatedChunks)
			chunks[index++] = chunk;
		tag.m_128388_(CHUNKS_KEY, chunks);
		return tag;
	}
}
