// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// Here: a dimension's real state: sparse block map (stone below y=64, air above unless set), block hooks and
// scheduled block ticks, entity list with queries by class/box/predicate, id and UUID, game and day time,
// random, a straight-line block ray cast, explosions (recorded, hurting living entities in reach, no block damage)
// and dropped stacks. Sounds and particles go nowhere.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Level implements LevelAccessor {
    public enum ExplosionInteraction {
        NONE, BLOCK, MOB, TNT
    }

    public static final ResourceKey<Level> f_46428_ =
            ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", "overworld"));
    public static final int GROUND_Y = 64;

    public final boolean f_46443_;
    public final RandomSource f_46441_ = RandomSource.m_216327_();
    private final ResourceKey<Level> dimension;
    private final Map<Long, TreeMap<Integer, BlockState>> columns = new HashMap<>();
    private final List<ScheduledTick> scheduledTicks = new ArrayList<>();
    protected final List<Entity> entities = new ArrayList<>();
    private final List<Explosion> explosions = new ArrayList<>();
    private final List<ItemStack> droppedItems = new ArrayList<>();
    private final DamageSources damageSources = new DamageSources();
    protected long gameTime;
    protected long dayTime;

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.f_46443_ = clientSide;
    }

    // ---- identity and time
    public ResourceKey<Level> m_46472_() { return dimension; }
    public boolean m_5776_() { return f_46443_; }
    public MinecraftServer m_7654_() { return null; }
    public long m_46467_() { return gameTime; }
    public long m_46468_() { return dayTime; }
    /**
     * Night is a fixed day-time window here, 13000 up to 23000 of each 24000 ticks (dayTime 37000
     * gives 13000, night); the game instead derives it from sky darkness and the dimension type.
     */
    public boolean m_46462_() {
        long time = Math.floorMod(dayTime, 24_000L);
        return time >= 13_000L && time < 23_000L;
    }
    public RandomSource m_213780_() { return f_46441_; }
    public DamageSources m_269111_() { return damageSources; }

    // The overworld and the mod's dimensions (has_ceiling false in their files) have no ceiling.
    public DimensionType m_6042_() { return new DimensionType(false); }

    // ---- height limits
    public int m_141937_() { return -64; }
    /**
     * The build limits -64 and 320 are fixed for every dimension here; in the game the dimension
     * type sets them.
     */
    public int m_151558_() { return 320; }
    public boolean m_46739_(BlockPos pos) {
        return pos.m_123342_() >= m_141937_() && pos.m_123342_() < m_151558_()
                && Math.abs(pos.m_123341_()) < 30_000_000 && Math.abs(pos.m_123343_()) < 30_000_000;
    }
    /**
     * Every position counts as loaded here; the game checks whether its chunk is loaded.
     */
    public boolean m_46805_(BlockPos pos) { return true; }
    public boolean m_7966_(Player player, BlockPos pos) { return m_46739_(pos); }

    // ---- blocks
    private static BlockState ground(int y) {
        return (y < GROUND_Y ? Blocks.f_50069_ : Blocks.f_50016_).m_49966_();
    }

    private static long column(int x, int z) {
        return ChunkPos.m_45589_(x, z);
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        TreeMap<Integer, BlockState> column = columns.get(column(pos.m_123341_(), pos.m_123343_()));
        BlockState state = column == null ? null : column.get(pos.m_123342_());
        return state != null ? state : ground(pos.m_123342_());
    }

    /** Puts a block without hooks or ticks (chunk generation). */
    public void putBlockRaw(BlockPos pos, BlockState state) {
        long key = column(pos.m_123341_(), pos.m_123343_());
        if (state.equals(ground(pos.m_123342_()))) {
            TreeMap<Integer, BlockState> column = columns.get(key);
            if (column != null) {
                column.remove(pos.m_123342_());
                if (column.isEmpty()) columns.remove(key);
            }
        } else {
            columns.computeIfAbsent(key, k -> new TreeMap<>()).put(pos.m_123342_(), state);
        }
    }

    /**
     * The flags are ignored, and no neighbours are notified and no clients updated; in the game
     * the flags choose those updates.
     */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (!m_46739_(pos)) return false;
        BlockState old = m_8055_(pos);
        if (old.equals(state)) return false;
        putBlockRaw(pos, state);
        if (!f_46443_ && old.m_60734_() != state.m_60734_()) {
            old.m_60734_().m_6810_(old, this, pos, state, false);
            state.m_60734_().m_6807_(state, this, pos, old, false);
        }
        return true;
    }

    public boolean m_46597_(BlockPos pos, BlockState state) {
        return m_7731_(pos, state, 3);
    }

    public boolean m_7471_(BlockPos pos, boolean isMoving) {
        return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    }

    public boolean m_46961_(BlockPos pos, boolean drop) {
        return m_46953_(pos, drop, null);
    }

    /**
     * Drop and breaker are ignored, so no items drop and no break effects play, unlike the game.
     */
    public boolean m_46953_(BlockPos pos, boolean drop, Entity breaker) {
        if (m_8055_(pos).m_60795_()) return false;
        return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    }

    /** Block ticks: the block's m_213897_ runs after the delay if the block is still there (server levels). */
    public void m_186460_(BlockPos pos, Block block, int delay) {
        scheduledTicks.add(new ScheduledTick(pos, block, gameTime + Math.max(1, delay)));
    }

    private record ScheduledTick(BlockPos pos, Block block, long due) {
    }

    protected void runScheduledTicks() {
        List<ScheduledTick> due = new ArrayList<>();
        scheduledTicks.removeIf(tick -> tick.due() <= gameTime && due.add(tick));
        for (ScheduledTick tick : due) {
            BlockState state = m_8055_(tick.pos());
            if (state.m_60713_(tick.block()) && this instanceof net.minecraft.server.level.ServerLevel server) {
                tick.block().m_213897_(state, server, tick.pos(), f_46441_);
            }
        }
    }

    /**
     * Every heightmap type gives the same answer here, one above the highest non-air block (64
     * over untouched ground); the game keeps a different height per type.
     */
    public int m_6924_(Heightmap.Types type, int x, int z) {
        TreeMap<Integer, BlockState> column = columns.get(column(x, z));
        int top = GROUND_Y - 1;
        if (column != null) {
            for (Map.Entry<Integer, BlockState> entry : column.descendingMap().entrySet()) {
                if (entry.getKey() > top && !entry.getValue().m_60795_()) {
                    top = entry.getKey();
                    break;
                }
            }
        }
        while (top >= m_141937_() && m_8055_(new BlockPos(x, top, z)).m_60795_()) top--;
        return top + 1;
    }

    public BlockPos m_5452_(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.m_123341_(), m_6924_(type, pos.m_123341_(), pos.m_123343_()), pos.m_123343_());
    }

    private boolean solidAt(BlockPos pos) {
        return m_8055_(pos).m_60734_().hasCollision();
    }

    /**
     * Only whole cells of blocks with collision count; the game tests the real collision shapes,
     * other entities and the world border.
     */
    public boolean m_45756_(Entity entity, AABB box) {
        int minX = (int) Math.floor(box.f_82288_), maxX = (int) Math.ceil(box.f_82291_) - 1;
        int minY = (int) Math.floor(box.f_82289_), maxY = (int) Math.ceil(box.f_82292_) - 1;
        int minZ = (int) Math.floor(box.f_82290_), maxZ = (int) Math.ceil(box.f_82293_) - 1;
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    if (solidAt(new BlockPos(x, y, z))) return false;
                }
            }
        }
        return true;
    }

    public boolean m_45786_(Entity entity) {
        return m_45756_(entity, entity.m_20191_());
    }

    /** Steps along the ray in small steps and stops in the first block with collision (or any non-air block for OUTLINE). */
    public BlockHitResult m_45547_(ClipContext context) {
        Vec3 from = context.m_45702_();
        Vec3 to = context.m_45693_();
        Vec3 delta = to.m_82546_(from);
        // The ray is sampled every tenth of a block, so a thin corner of a block can be skipped,
        // and the fluid mode is ignored; the game walks every block the ray crosses.
        int steps = Math.max(1, (int) Math.ceil(delta.m_82553_() * 10.0D));
        BlockPos last = BlockPos.m_274446_(from);
        for (int i = 0; i <= steps; i++) {
            Vec3 point = from.m_82549_(delta.m_82490_((double) i / steps));
            BlockPos pos = BlockPos.m_274446_(point);
            BlockState state = m_8055_(pos);
            boolean hit = context.block() == ClipContext.Block.OUTLINE ? !state.m_60795_() && !state.m_247087_() : state.m_60734_().hasCollision();
            if (hit) return new BlockHitResult(point, faceBetween(last, pos), pos, false);
            last = pos;
        }
        // A miss always reports UP as its face here; the game takes the face from the ray's
        // direction.
        return BlockHitResult.m_82426_(to, Direction.UP, BlockPos.m_274446_(to));
    }

    private static Direction faceBetween(BlockPos from, BlockPos into) {
        if (from.m_123341_() < into.m_123341_()) return Direction.WEST;
        if (from.m_123341_() > into.m_123341_()) return Direction.EAST;
        if (from.m_123343_() < into.m_123343_()) return Direction.NORTH;
        if (from.m_123343_() > into.m_123343_()) return Direction.SOUTH;
        return from.m_123342_() > into.m_123342_() ? Direction.UP : Direction.DOWN;
    }

    // ---- entities
    public boolean m_7967_(Entity entity) {
        if (entity.m_213877_()) return false;
        if (entity.m_9236_() != this) entity.m_284535_(this);
        if (!entities.contains(entity)) entities.add(entity);
        return true;
    }

    /** Entities that are in this level now (not removed and not moved to another level). */
    public List<Entity> entities() {
        List<Entity> present = new ArrayList<>();
        for (Entity entity : entities) {
            if (!entity.m_213877_() && entity.m_9236_() == this) present.add(entity);
        }
        return present;
    }

    private static boolean touches(Entity entity, AABB box) {
        AABB own = entity.m_20191_();
        return own.f_82288_ < box.f_82291_ && own.f_82291_ > box.f_82288_
                && own.f_82289_ < box.f_82292_ && own.f_82292_ > box.f_82289_
                && own.f_82290_ < box.f_82293_ && own.f_82293_ > box.f_82290_;
    }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities()) {
            if (type.isInstance(entity) && touches(entity, box)) {
                T typed = type.cast(entity);
                if (filter == null || filter.test(typed)) found.add(typed);
            }
        }
        return found;
    }

    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) {
        return m_6443_(type, box, entity -> true);
    }

    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : entities()) {
            if (entity != except && touches(entity, box) && (filter == null || filter.test(entity))) found.add(entity);
        }
        return found;
    }

    public Entity m_6815_(int id) {
        for (Entity entity : entities()) {
            if (entity.m_19879_() == id) return entity;
        }
        return null;
    }

    public Entity entityByUuid(UUID uuid) {
        for (Entity entity : entities()) {
            if (entity.m_20148_().equals(uuid)) return entity;
        }
        return null;
    }

    public List<? extends Player> m_6907_() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : entities()) {
            if (entity instanceof Player player) players.add(player);
        }
        return players;
    }

    public Player m_46003_(UUID uuid) {
        for (Player player : m_6907_()) {
            if (player.m_20148_().equals(uuid)) return player;
        }
        return null;
    }

    public void m_7605_(Entity entity, byte event) {
    }

    // ---- explosions (recorded; they hurt living entities in reach but break no blocks) and drops (recorded)
    public Explosion m_254849_(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        return m_255391_(source, x, y, z, radius, false, interaction);
    }

    public Explosion m_255391_(Entity source, double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
        return explode(source, null, new Vec3(x, y, z), radius, fire, interaction);
    }

    public Explosion m_254951_(Entity source, DamageSource damage, ExplosionDamageCalculator calculator, Vec3 center,
            float radius, boolean fire, ExplosionInteraction interaction) {
        return explode(source, damage, center, radius, fire, interaction);
    }

    private Explosion explode(Entity source, DamageSource damage, Vec3 center, float radius, boolean fire, ExplosionInteraction interaction) {
        Explosion explosion = new Explosion(source, center, radius, fire, interaction);
        explosions.add(explosion);
        if (f_46443_) return explosion;
        double reach = radius * 2.0D;
        Entity attacker = source instanceof Projectile projectile && projectile.m_19749_() != null ? projectile.m_19749_() : source;
        DamageSource cause = damage != null ? damage : damageSources.m_269036_(source, attacker);
        AABB area = new AABB(center.f_82479_ - reach, center.f_82480_ - reach, center.f_82481_ - reach,
                center.f_82479_ + reach, center.f_82480_ + reach, center.f_82481_ + reach);
        for (LivingEntity living : m_6443_(LivingEntity.class, area, LivingEntity::m_6084_)) {
            // Damage ignores blocks in the way, gives no knockback and falls off as impact
            // squared: radius 2 (reach 4) at distance 2 gives impact 0.5 and 0.25·7·4+1 = 8.
            double impact = 1.0D - Math.sqrt(living.m_20238_(center)) / reach;
            if (impact > 0.0D) living.m_6469_(cause, (float) (impact * impact * 7.0D * reach + 1.0D));
        }
        return explosion;
    }

    public List<ItemStack> droppedItems() { return droppedItems; }

    // ---- sounds (no-ops)
    public void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + dimension.m_135782_() + "]";
    }
}
