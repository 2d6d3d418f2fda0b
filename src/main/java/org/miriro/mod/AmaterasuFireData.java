/*
 * Persists, per level, the owner of each fire position plus a count of positions per owner, so cap
 * checks need no scan. register and remove keep both maps in step and mark the data dirty. load
 * rebuilds the counts from the saved position list.
 */
package org.miriro.mod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class AmaterasuFireData extends SavedData {
    private static final String DATA_NAME = "naruto_shinobi_nations_amaterasu_fire";
    private static final String FIRES_KEY = "Fires";

    /**
     * Keys are m_121878_ long encodings, which positions decodes back with m_122022_.
     */
    private final Map<Long, UUID> owners = new HashMap<>();
    /**
     * Holds only positive counts; owners with no entry read as 0.
     */
    private final Map<UUID, Integer> ownerCounts = new HashMap<>();

    public static AmaterasuFireData get(ServerLevel level) {
        // Callers share the instance stored under DATA_NAME, which is built by load or by the
        // constructor.
        return level.m_8895_().m_164861_(AmaterasuFireData::load, AmaterasuFireData::new, DATA_NAME);
    }

    public void register(BlockPos position, UUID owner) {
        UUID previous = owners.put(position.m_121878_(), owner);
        // Re-registering a position to the same owner is a no-op. A move takes one from the
        // previous owner and adds one to the new owner; for example, A at 3 giving a spot to B
        // leaves A at 2 and B at 1.
        if (!owner.equals(previous)) {
            decrement(previous);
            ownerCounts.merge(owner, 1, Integer::sum);
            m_77762_();
        }
    }

    public void remove(BlockPos position) {
        UUID previous = owners.remove(position.m_121878_());
        // Untracked positions leave the data unchanged and not dirty.
        if (previous != null) {
            decrement(previous);
            m_77762_();
        }
    }

    public UUID ownerAt(BlockPos position) {
        return owners.get(position.m_121878_());
    }

    public int count(UUID owner) {
        return ownerCounts.getOrDefault(owner, 0);
    }

    /**
     * Scans every tracked fire, not just this owner's.
     */
    public List<BlockPos> positions(UUID owner) {
        List<BlockPos> positions = new ArrayList<>();
        owners.forEach((encoded, blockOwner) -> {
            if (owner.equals(blockOwner)) {
                positions.add(BlockPos.m_122022_(encoded));
            }
        });
        return positions;
    }

    private static AmaterasuFireData load(CompoundTag tag) {
        AmaterasuFireData data = new AmaterasuFireData();
        // Type 10 keeps only compound entries, and the counts are rebuilt here rather than saved.
        ListTag fires = tag.m_128437_(FIRES_KEY, 10);
        for (Tag entry : fires) {
            CompoundTag fire = (CompoundTag) entry;
            if (!fire.m_128403_("Owner")) {
                continue;
            }
            UUID owner = fire.m_128342_("Owner");
            data.owners.put(fire.m_128454_("Position"), owner);
            data.ownerCounts.merge(owner, 1, Integer::sum);
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag fires = new ListTag();
        owners.forEach((position, owner) -> {
            CompoundTag fire = new CompoundTag();
            fire.m_128356_("Position", position);
            fire.m_128362_("Owner", owner);
            fires.add(fire);
        });
        tag.m_128365_(FIRES_KEY, fires);
        return tag;
    }

    private void decrement(UUID owner) {
        if (owner == null) {
            return;
        }
        int remaining = ownerCounts.getOrDefault(owner, 0) - 1;
        if (remaining <= 0) {
            ownerCounts.remove(owner);
        } else {
            ownerCounts.put(owner, remaining);
        }
    }
}
