// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// Here: a server dimension: its server, saved-data storage, chunk tickets (no-op), world border, a tick that runs
// block ticks, entities and players (with Forge tick events), entity join and first-touch chunk load events;
// particles go nowhere.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.level.ChunkEvent;

/**
 * A dimension with saved data, no-op chunk tickets and a world border, whose tick loads chunks
 * round players, runs entities and drops removed ones.
 */
public class ServerLevel extends Level implements ServerLevelAccessor {
    private static final int LOAD_RADIUS = 1;

    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private final ServerChunkCache chunkSource = new ServerChunkCache();
    private final WorldBorder worldBorder = new WorldBorder();
    private final Set<ChunkPos> loadedChunks = new HashSet<>();
    private final long seed;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, long seed) {
        super(dimension, false);
        this.server = server;
        this.seed = seed;
    }

    @Override public MinecraftServer m_7654_() { return server; }
    @Override public ServerLevel getLevel() { return this; }
    public DimensionDataStorage m_8895_() { return dataStorage; }
    public ServerChunkCache m_7726_() { return chunkSource; }
    public WorldBorder m_6857_() { return worldBorder; }
    public long m_7328_() { return seed; }
    public DifficultyInstance m_6436_(BlockPos pos) { return new DifficultyInstance(); }
    /**
     * Spawn is the top of the column at the origin, where the game reads the spawn stored in the
     * level data.
     */
    public BlockPos m_220360_() { return m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, BlockPos.f_121853_); }
    public float m_220361_() { return 0.0F; }

    // ---- chunks: a chunk is loaded (ChunkEvent.Load fired once) the first time it is asked for or a player is near it
    public LevelChunk m_6325_(int x, int z) {
        ChunkPos pos = new ChunkPos(x, z);
        // A new chunk object on every call, where the game hands back the one it holds; Load is
        // always flagged as a newly generated chunk.
        LevelChunk chunk = new LevelChunk(this, pos);
        if (loadedChunks.add(pos)) MinecraftForge.EVENT_BUS.post(new ChunkEvent.Load(chunk, this, true));
        return chunk;
    }

    public LevelChunk m_46745_(BlockPos pos) {
        return m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    }

    public boolean isChunkLoaded(int x, int z) {
        return loadedChunks.contains(new ChunkPos(x, z));
    }

    // ---- entities
    /** Adds an entity unless a handler cancels Forge's EntityJoinLevelEvent. */
    @Override
    public boolean m_7967_(Entity entity) {
        if (entity.m_9236_() == this && entities.contains(entity)) return true;
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) return false;
        return super.m_7967_(entity);
    }

    public Entity m_8791_(UUID uuid) {
        return entityByUuid(uuid);
    }

    public Iterable<Entity> m_8583_() {
        return entities();
    }

    @Override
    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : entities()) {
            if (entity instanceof ServerPlayer player) players.add(player);
        }
        return players;
    }

    public Iterable<VoxelShape> m_186434_(Entity entity, AABB box) {
        List<VoxelShape> shapes = new ArrayList<>();
        for (int x = (int) Math.floor(box.f_82288_); x < Math.ceil(box.f_82291_); x++) {
            for (int y = (int) Math.floor(box.f_82289_); y < Math.ceil(box.f_82292_); y++) {
                for (int z = (int) Math.floor(box.f_82290_); z < Math.ceil(box.f_82293_); z++) {
                    // Each colliding block counts as a full cube, where the game uses the block's
                    // own collision shape.
                    if (m_8055_(new BlockPos(x, y, z)).m_60734_().hasCollision()) shapes.add(Shapes.m_83144_());
                }
            }
        }
        return shapes;
    }

    // ---- particles (no-ops)
    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count,
            double dx, double dy, double dz, double speed) {
        return 0;
    }

    public <T extends ParticleOptions> boolean m_8624_(ServerPlayer player, T particle, boolean force, double x, double y,
            double z, int count, double dx, double dy, double dz, double speed) {
        return false;
    }

    // ---- one game tick of this level (called by MinecraftServer.tickOnce)
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.START, this));
        runScheduledTicks();
        for (ServerPlayer player : m_6907_()) {
            ChunkPos center = player.m_146902_();
            for (int dx = -LOAD_RADIUS; dx <= LOAD_RADIUS; dx++) {
                for (int dz = -LOAD_RADIUS; dz <= LOAD_RADIUS; dz++) {
                    if (!isChunkLoaded(center.f_45578_ + dx, center.f_45579_ + dz)) m_6325_(center.f_45578_ + dx, center.f_45579_ + dz);
                }
            }
        }
        for (Entity entity : entities()) {
            if (entity.m_213877_() || entity.m_9236_() != this) continue;
            if (entity instanceof ServerPlayer player) {
                MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, player));
                player.m_8119_();
                MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
            } else {
                entity.m_8119_();
            }
            if (!entity.m_213877_() && entity.m_9236_() == this) {
                BlockPos feet = entity.m_20183_();
                BlockState state = m_8055_(feet);
                // Only the block at the entity's feet is touched, where the game checks every
                // block the entity's box overlaps.
                if (!state.m_60795_()) state.m_60734_().m_7892_(state, this, feet, entity);
            }
        }
        entities.removeIf(entity -> entity.m_213877_() || entity.m_9236_() != this);
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.END, this));
        gameTime++;
        dayTime++;
    }
}
