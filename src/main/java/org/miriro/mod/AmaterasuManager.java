/*
 * Server-side logic for a black-flame ability with two casts: castGround places a 3×3 patch of a
 * mod fire block in front of the aimed surface, and castTarget marks an aimed living entity as
 * burning. Marked entities sit in a shared concurrent map from target UUID to caster UUID. Each
 * tick call walks that map for one level, renewing fire, dealing periodic damage, spawning
 * particles and dropping fire under grounded targets. Blocks set by placeFire are registered with
 * their owner in AmaterasuFireData, so extinguishAll can clear a caster's targets and blocks
 * across all levels.
 */
package org.miriro.mod;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class AmaterasuManager {
    public static final int MAX_FIRE_BLOCKS = 2_048;

    /**
     * Keyed by target UUID with the caster as value, so a target holds one owner and recasting on
     * it replaces the owner. The map is concurrent, so tick and extinguishAll can remove entries
     * while iterating its entry set.
     */
    private static final Map<UUID, UUID> BURNING_TARGETS = new ConcurrentHashMap<>();
    private static final DustParticleOptions BLACK_FLAME = new DustParticleOptions(new Vector3f(0.025F, 0.005F, 0.035F), 1.25F);

    private AmaterasuManager() {
    }

    public static boolean castGround(ServerPlayer player) {
        // Both the class check and the HIT type check below must pass, so any miss within 64
        // blocks ends in the no-surface message.
        HitResult result = player.m_19907_(64.0D, 0.0F, false);
        if (!(result instanceof BlockHitResult hit) || result.m_6662_() != HitResult.Type.BLOCK) {
            player.m_5661_(ModText.text("message.amaterasu.no_surface"), true);
            return false;
        }
        ServerLevel level = player.m_284548_();
        // The centre is offset from the hit block toward the struck face, so fire goes in front of
        // the surface rather than into it.
        BlockPos center = hit.m_82425_().m_121945_(hit.m_82434_());
        int placed = 0;
        // This gives nine positions, with first and second each running from -1 to 1 across the
        // plane perpendicular to the face's axis. For example, a hit on a Y face covers x±1 and
        // z±1 at the centre's height.
        for (int first = -1; first <= 1; first++) {
            for (int second = -1; second <= 1; second++) {
                BlockPos position = planeOffset(center, hit.m_82434_(), first, second);
                if (placeFire(level, position, player.m_20148_())) {
                    placed++;
                }
            }
        }
        // Only newly set blocks count. Positions already holding the fire are re-registered by
        // placeFire but return false, so casting onto a full existing patch reports no surface.
        if (placed == 0) {
            player.m_5661_(ModText.text("message.amaterasu.no_surface"), true);
            return false;
        }
        level.m_8767_(BLACK_FLAME, center.m_123341_() + 0.5D, center.m_123342_() + 0.5D, center.m_123343_() + 0.5D, 90, 1.35D, 0.65D, 1.35D, 0.025D);
        level.m_8767_(ParticleTypes.f_123755_, center.m_123341_() + 0.5D, center.m_123342_() + 0.5D, center.m_123343_() + 0.5D, 35, 1.1D, 0.45D, 1.1D, 0.02D);
        level.m_5594_(null, center, SoundEvents.f_11874_, SoundSource.PLAYERS, 1.35F, 0.55F);
        return true;
    }

    public static boolean castTarget(ServerPlayer player) {
        LivingEntity target = findAimedLivingEntity(player, 64.0D);
        if (target == null) {
            player.m_5661_(ModText.text("message.amaterasu.no_target"), true);
            return false;
        }
        BURNING_TARGETS.put(target.m_20148_(), player.m_20148_());
        // Passes 12 to the same call that tick repeats on every pass while the entry lives.
        target.m_20254_(12);
        ServerLevel level = player.m_284548_();
        Vec3 center = target.m_20191_().m_82399_();
        // The spread scales with the target's size but never drops below 0.35 horizontally or 0.65
        // vertically, so small targets still get a visible cloud.
        level.m_8767_(BLACK_FLAME, center.f_82479_, center.f_82480_, center.f_82481_, 70, Math.max(0.35D, target.m_20205_() * 0.55D), Math.max(0.65D, target.m_20206_() * 0.45D), Math.max(0.35D, target.m_20205_() * 0.55D), 0.018D);
        level.m_8767_(ParticleTypes.f_123755_, center.f_82479_, center.f_82480_, center.f_82481_, 24, 0.35D, 0.6D, 0.35D, 0.015D);
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_11874_, SoundSource.PLAYERS, 1.2F, 0.45F);
        return true;
    }

    /**
     * Must be called for each level to reach every target. Entries whose entity is not in this
     * level are skipped here, not dropped.
     */
    public static void tick(ServerLevel level) {
        if (BURNING_TARGETS.isEmpty()) {
            return;
        }
        for (Map.Entry<UUID, UUID> entry : BURNING_TARGETS.entrySet()) {
            Entity entity = level.m_8791_(entry.getKey());
            // Targets not in this level are kept for the level they are in
            if (entity == null) {
                continue;
            }
            // Two-argument remove deletes the entry only if its owner is unchanged, so a recast
            // that replaced the owner during the loop is kept.
            if (!(entity instanceof LivingEntity target) || !target.m_6084_()) {
                BURNING_TARGETS.remove(entry.getKey(), entry.getValue());
                continue;
            }
            target.m_20254_(12);
            // Both intervals key off the target's own counter f_19797_: 4 damage when it is a
            // multiple of 20, and particles when it is a multiple of 3.
            if (target.f_19797_ % 20 == 0) {
                target.m_6469_(level.m_269111_().m_269387_(), 4.0F);
            }
            if (target.f_19797_ % 3 == 0) {
                Vec3 center = target.m_20191_().m_82399_();
                level.m_8767_(BLACK_FLAME, center.f_82479_, center.f_82480_, center.f_82481_, 4, target.m_20205_() * 0.4D, target.m_20206_() * 0.4D, target.m_20205_() * 0.4D, 0.008D);
            }
            BlockPos feet = target.m_20183_();
            // Fire goes at the feet only when both checks pass, and it credits the original caster
            // rather than the target.
            if (target.m_20096_() && !level.m_8055_(feet.m_7495_()).m_60795_()) {
                placeFire(level, feet, entry.getValue());
            }
        }
    }

    /**
     * Returns true only when a new block was set. An existing fire is re-registered to the given
     * owner and returns false, as does a state failing the m_247087_ check or a rejected set.
     */
    public static boolean placeFire(ServerLevel level, BlockPos position, UUID owner) {
        BlockState existing = level.m_8055_(position);
        if (existing.m_60713_(ModBlocks.AMATERASU_FIRE.get())) {
            AmaterasuFireData.get(level).register(position, owner);
            return false;
        }
        if (!existing.m_247087_()) {
            return false;
        }
        // On a rejected set, nothing is registered or scheduled.
        if (!level.m_7731_(position, ModBlocks.AMATERASU_FIRE.get().m_49966_(), 3)) {
            return false;
        }
        AmaterasuFireData.get(level).register(position, owner);
        // Schedules the new block's first tick 40 ticks ahead.
        level.m_186460_(position, ModBlocks.AMATERASU_FIRE.get(), 40);
        return true;
    }

    /**
     * Returns the sum of removed blocks and released targets; for example, 5 blocks plus 2 targets
     * gives 7.
     */
    public static int extinguishAll(MinecraftServer server, UUID owner) {
        int removed = 0;
        int burningTargets = 0;
        for (Map.Entry<UUID, UUID> entry : BURNING_TARGETS.entrySet()) {
            if (owner.equals(entry.getValue()) && BURNING_TARGETS.remove(entry.getKey(), entry.getValue())) {
                burningTargets++;
            }
        }
        // Every level is visited because AmaterasuFireData is fetched per level.
        for (ServerLevel level : server.m_129785_()) {
            AmaterasuFireData data = AmaterasuFireData.get(level);
            for (BlockPos position : data.positions(owner)) {
                // The chunk lookup comes before the state read, so positions anywhere in the level
                // can be checked.
                level.m_46745_(position);
                if (level.m_8055_(position).m_60713_(ModBlocks.AMATERASU_FIRE.get())) {
                    level.m_7471_(position, false);
                    removed++;
                } else {
                    // Entries whose block no longer holds the fire are pruned from the data and
                    // not counted.
                    data.remove(position);
                }
            }
        }
        return removed + burningTargets;
    }

    /**
     * Ray-tests living entities other than the caster that pass the filter, along the look vector
     * out to range. The search box is the caster's box swept by the look vector and grown by 1.25.
     */
    private static LivingEntity findAimedLivingEntity(ServerPlayer player, double range) {
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_().m_82541_();
        Vec3 end = eye.m_82549_(look.m_82490_(range));
        AABB search = player.m_20191_().m_82369_(look.m_82490_(range)).m_82400_(1.25D);
        EntityHitResult hit = ProjectileUtil.m_150175_(player.m_9236_(), player, eye, end, search,
                entity -> entity instanceof LivingEntity living && living.m_6084_() && entity != player && !entity.m_5833_(),
                0.0F);
        return hit != null && hit.m_82443_() instanceof LivingEntity living ? living : null;
    }

    /**
     * Maps the two loop offsets onto the two axes other than the face's axis. For example, an X
     * face varies Y by second and Z by first while keeping X fixed.
     */
    private static BlockPos planeOffset(BlockPos center, Direction face, int first, int second) {
        return switch (face.m_122434_()) {
            case X -> center.m_7918_(0, second, first);
            case Y -> center.m_7918_(first, 0, second);
            case Z -> center.m_7918_(first, second, 0);
        };
    }
}
