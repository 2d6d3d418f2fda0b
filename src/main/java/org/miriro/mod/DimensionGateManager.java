/*
 * Lets a player open a temporary pair of linked gates, one just in front of them and one at the
 * same x and z in a chosen dimension, and moves entities that step into either end to the other
 * end. begin either closes the player's gates or sends the client a list of dimension ids. open
 * checks the dimension and the player's costs, then records a GatePair in the shared GATES list.
 * tick, run for each ServerLevel, drops expired pairs, draws each endpoint in that level and
 * transfers entities inside it. A per-entity cooldown map stops an entity that has just arrived
 * from being sent straight back.
 */
package org.miriro.mod;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.ITeleporter;
import net.minecraftforge.network.PacketDistributor;

import org.joml.Vector3f;

public final class DimensionGateManager {
    /**
     * How long a gate pair lasts, measured against the game time read in open and tick.
     */
    private static final int LIFETIME_TICKS = 600;
    private static final int TRANSFER_COOLDOWN_TICKS = 35;
    /**
     * Shared by open, tick and closeAll; every access synchronizes on the list itself.
     */
    private static final List<GatePair> GATES = new ArrayList<>();
    /**
     * Maps an entity's UUID to the game time at which it may pass through a gate again.
     */
    private static final Map<UUID, Long> TRANSFER_COOLDOWNS = new ConcurrentHashMap<>();
    private static final DustParticleOptions BLACK = new DustParticleOptions(new Vector3f(0.005F, 0.005F, 0.008F), 1.6F);
    private static final DustParticleOptions VIOLET = new DustParticleOptions(new Vector3f(0.20F, 0.01F, 0.35F), 1.0F);

    private DimensionGateManager() {
    }

    /**
     * When player.m_6144_() holds, this closes the caller's gates without any cooldown check;
     * otherwise it only sends the dimension list and does not open anything.
     */
    public static boolean begin(ServerPlayer player, JutsuType type) {
        if (!PlayerMangekyouData.hasType(player, MangekyouType.SASUKE_AMATERASU)) {
            player.m_5661_(ModText.text("message.dimension_gate.wrong_rinnegan"), true);
            return false;
        }
        if (player.m_6144_()) {
            int removed = closeAll(player.m_20148_());
            player.m_5661_(ModText.text("message.dimension_gate.closed", removed), true);
            return true;
        }
        if (!JutsuCooldownManager.canUse(player, type, true)) {
            return false;
        }
        MinecraftServer server = player.m_20194_();
        if (server == null) {
            return false;
        }
        // Ids are sorted as strings, in the same form that open parses with
        // ResourceLocation.m_135820_.
        List<String> dimensions = server.m_129784_().stream()
                .map(key -> key.m_135782_().toString())
                .sorted(Comparator.naturalOrder())
                .toList();
        ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new ClientboundOpenDimensionGatePacket(dimensions));
        return true;
    }

    /**
     * Checks run in an order that keeps failures cheap: requirements and cooldown first, then the
     * dimension, and chakra is consumed only once the destination level exists.
     */
    public static boolean open(ServerPlayer player, String dimensionId, JutsuType type) {
        if (!type.hasRequirements(player, true, true)
                || !PlayerMangekyouData.hasType(player, MangekyouType.SASUKE_AMATERASU)
                || !JutsuCooldownManager.canUse(player, type, true)) {
            return false;
        }
        ResourceLocation location = ResourceLocation.m_135820_(dimensionId);
        MinecraftServer server = player.m_20194_();
        if (location == null || server == null) {
            player.m_5661_(ModText.text("message.dimension_gate.invalid_dimension"), true);
            return false;
        }
        ResourceKey<Level> destinationKey = ResourceKey.m_135785_(Registries.f_256858_, location);
        ServerLevel destinationLevel = server.m_129880_(destinationKey);
        if (destinationLevel == null) {
            player.m_5661_(ModText.text("message.dimension_gate.invalid_dimension"), true);
            return false;
        }
        if (!PlayerSkillData.consumeChakra(player, type.chakraCost())) {
            player.m_5661_(ModText.text("message.not_enough_chakra"), true);
            return false;
        }

        // Only the horizontal part of the look vector is kept, so gates stand upright whatever the
        // pitch.
        Vec3 facing = new Vec3(player.m_20154_().f_82479_, 0.0D, player.m_20154_().f_82481_);
        // Looking almost straight up or down leaves a near-zero vector, so a fixed +Z direction is
        // used instead.
        if (facing.m_82556_() < 0.001D) {
            facing = new Vec3(0.0D, 0.0D, 1.0D);
        }
        facing = facing.m_82541_();
        // For a player at (10, 64, 10) facing +Z, the source center is (10, 65.05, 12.2).
        Vec3 sourceCenter = player.m_20182_().m_82549_(facing.m_82490_(2.2D)).m_82520_(0.0D, 1.05D, 0.0D);
        int x = player.m_20183_().m_123341_();
        int z = player.m_20183_().m_123343_();
        Vec3 destinationCenter = safeDestination(destinationLevel, x, z);
        // Removing the owner's earlier pairs before the add means open leaves each owner with at
        // most one pair.
        closeAll(player.m_20148_());
        long expiry = server.m_129783_().m_46467_() + LIFETIME_TICKS;
        synchronized (GATES) {
            GATES.add(new GatePair(
                    player.m_20148_(),
                    new GateEndpoint(player.m_9236_().m_46472_(), sourceCenter),
                    new GateEndpoint(destinationKey, destinationCenter),
                    facing,
                    expiry
            ));
        }
        JutsuCooldownManager.start(player, type);
        ClanJutsuManager.playJutsuSound(player, type);
        ClanJutsuManager.recordObservedJutsu(player, type);
        player.m_5661_(ModText.text("message.dimension_gate.opened", dimensionId), true);
        return true;
    }

    /**
     * Cooldown entries are pruned on every level's tick, so an entry lasts until the first tick at
     * or after its stored time.
     */
    public static void tick(ServerLevel level) {
        MinecraftServer server = level.m_7654_();
        long now = server.m_129783_().m_46467_();
        TRANSFER_COOLDOWNS.entrySet().removeIf(entry -> entry.getValue() <= now);
        synchronized (GATES) {
            Iterator<GatePair> iterator = GATES.iterator();
            while (iterator.hasNext()) {
                GatePair pair = iterator.next();
                if (pair.expiresAt() <= now) {
                    iterator.remove();
                    continue;
                }
                // Both ends can share a dimension, and then both endpoints are processed during
                // this level's tick.
                if (pair.first().dimension().equals(level.m_46472_())) {
                    tickEndpoint(level, pair, pair.first(), pair.second(), now);
                }
                if (pair.second().dimension().equals(level.m_46472_())) {
                    tickEndpoint(level, pair, pair.second(), pair.first(), now);
                }
            }
        }
    }

    private static void tickEndpoint(ServerLevel level, GatePair pair, GateEndpoint source, GateEndpoint destination, long now) {
        renderOval(level, source.center(), pair.exitDirection(), level.m_46467_());
        // The box reaches 0.70 each way horizontally and 1.05 up and down, so around a center at y
        // 65.05 it spans y 64 to 66.1.
        AABB portalBox = new AABB(
                source.center().f_82479_ - 0.70D,
                source.center().f_82480_ - 1.05D,
                source.center().f_82481_ - 0.70D,
                source.center().f_82479_ + 0.70D,
                source.center().f_82480_ + 1.05D,
                source.center().f_82481_ + 0.70D
        );
        // Entities that are still on cooldown are filtered out here, so nothing is transferred
        // twice within TRANSFER_COOLDOWN_TICKS.
        List<Entity> entities = level.m_6249_((Entity) null, portalBox, entity ->
                entity.m_6084_()
                        && entity.m_6072_()
                        && !TRANSFER_COOLDOWNS.containsKey(entity.m_20148_()));
        for (Entity entity : entities) {
            ServerLevel destinationLevel = level.m_7654_().m_129880_(destination.dimension());
            if (destinationLevel == null) {
                continue;
            }
            // Prevents the entity from bouncing straight back through the other end
            TRANSFER_COOLDOWNS.put(entity.m_20148_(), now + TRANSFER_COOLDOWN_TICKS);
            // The exit sits 1.8 blocks along the original facing and one block lower. With a
            // center 1.05 above a floor at y, the entity's feet land at y + 0.05.
            Vec3 exit = destination.center().m_82549_(pair.exitDirection().m_82490_(1.8D)).m_82520_(0.0D, -1.0D, 0.0D);
            transfer(entity, destinationLevel, exit);
            level.m_6263_(null, source.center().f_82479_, source.center().f_82480_, source.center().f_82481_, SoundEvents.f_11852_, SoundSource.PLAYERS, 0.9F, 0.55F);
            destinationLevel.m_6263_(null, exit.f_82479_, exit.f_82480_, exit.f_82481_, SoundEvents.f_11852_, SoundSource.PLAYERS, 0.9F, 0.65F);
        }
    }

    /**
     * Players are moved with their own yaw and pitch and have their velocity zeroed. Other
     * entities go through a Forge teleporter that keeps the motion they had before the move.
     */
    private static void transfer(Entity entity, ServerLevel destination, Vec3 exit) {
        entity.m_8127_();
        if (entity instanceof ServerPlayer player) {
            player.m_8999_(destination, exit.f_82479_, exit.f_82480_, exit.f_82481_, player.m_146908_(), player.m_146909_());
            player.m_20256_(Vec3.f_82478_);
            return;
        }
        Vec3 motion = entity.m_20184_();
        entity.changeDimension(destination, new ITeleporter() {
            @Override
            public Entity placeEntity(
                    Entity transferred,
                    ServerLevel currentWorld,
                    ServerLevel destinationWorld,
                    float yaw,
                    Function<Boolean, Entity> repositionEntity
            ) {
                // repositionEntity(false) builds the entity in the new world, and the exact exit
                // position and the saved motion are then applied to that copy.
                Entity placed = repositionEntity.apply(false);
                placed.m_6021_(exit.f_82479_, exit.f_82480_, exit.f_82481_);
                placed.m_20256_(motion);
                return placed;
            }
        });
    }

    /**
     * The destination keeps the caster's x and z. The chunk at x >> 4, z >> 4 is requested before
     * the heightmap is read; for example x = -17 gives chunk -2.
     */
    private static Vec3 safeDestination(ServerLevel level, int x, int z) {
        level.m_6325_(x >> 4, z >> 4);
        int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        if (level.m_6042_().f_63856_()) {
            // Under a ceiling the heightmap is its roof; find the first open space below it
            for (int cy = y - 2; cy > level.m_141937_() + 1; cy--) {
                if (level.m_8055_(new BlockPos(x, cy, z)).m_60795_()
                        && level.m_8055_(new BlockPos(x, cy + 1, z)).m_60795_()
                        && !level.m_8055_(new BlockPos(x, cy - 1, z)).m_60795_()) {
                    y = cy;
                    break;
                }
            }
        }
        // Clamping keeps y between the bottom + 2 and the top - 4, leaving room for the floor
        // block below and the gate above.
        y = Math.max(level.m_141937_() + 2, Math.min(level.m_151558_() - 4, y));
        BlockPos floor = new BlockPos(x, y - 1, z);
        // Give the arrival point something to stand on
        if (level.m_8055_(floor).m_60795_()) {
            // The block is placed with flag 3, and only when the floor position is currently
            // m_60795_.
            level.m_7731_(floor, Blocks.f_50080_.m_49966_(), 3);
        }
        BlockPos body = floor.m_7494_();
        // If the space above the floor fails m_247087_, the arrival point is raised by two blocks.
        if (!level.m_8055_(body).m_247087_()) {
            y += 2;
        }
        // The 1.05 offset matches the vertical offset of the source center, so both ends of a pair
        // sit at the same height relative to the ground.
        return new Vec3(x + 0.5D, y + 1.05D, z + 0.5D);
    }

    private static void renderOval(ServerLevel level, Vec3 center, Vec3 normal, long time) {
        // right is the facing rotated a quarter turn in the XZ plane, so the oval stands across
        // the walking direction.
        Vec3 right = new Vec3(-normal.f_82481_, 0.0D, normal.f_82479_).m_82541_();
        for (int index = 0; index < 20; index++) {
            // 20 points spaced evenly around the oval turn 0.025 radians per tick. Indices 0, 3,
            // …, 18 (seven points) are violet and the rest black.
            double angle = (Math.PI * 2.0D * index) / 20.0D + time * 0.025D;
            double horizontal = Math.cos(angle) * 0.72D;
            double vertical = Math.sin(angle) * 1.05D;
            Vec3 point = center.m_82549_(right.m_82490_(horizontal)).m_82520_(0.0D, vertical, 0.0D);
            level.m_8767_(index % 3 == 0 ? VIOLET : BLACK, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.015D, 0.015D, 0.015D, 0.0D);
        }
        // The extra central particles appear only on even ticks.
        if (time % 2L == 0L) {
            level.m_8767_(ParticleTypes.f_123765_, center.f_82479_, center.f_82480_, center.f_82481_, 2, 0.28D, 0.65D, 0.08D, 0.005D);
        }
    }

    /**
     * Returns how many pairs were removed; begin reports this count to the player.
     */
    private static int closeAll(UUID owner) {
        synchronized (GATES) {
            int before = GATES.size();
            GATES.removeIf(pair -> pair.owner().equals(owner));
            return before - GATES.size();
        }
    }

    /**
     * One end of a gate: the dimension it lives in and its center, which sits 1.05 above the
     * ground.
     */
    private record GateEndpoint(ResourceKey<Level> dimension, Vec3 center) {
    }

    /**
     * exitDirection is the caster's flattened facing, applied at both ends; expiresAt is compared
     * against the game time in tick.
     */
    private record GatePair(
            UUID owner,
            GateEndpoint first,
            GateEndpoint second,
            Vec3 exitDirection,
            long expiresAt
    ) {
    }
}
