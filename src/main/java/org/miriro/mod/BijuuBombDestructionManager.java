/*
 * Carves a crater and drives an expanding shockwave a piece at a time across server ticks. Callers
 * queue work through schedule and scheduleShockwave into two static FIFO queues. At the end of
 * each server tick, onServerTick advances every queued shockwave by one step, then shares a fixed
 * block budget among the crater jobs, putting any unfinished job back at the tail. A crater is a
 * series of rays cast from its center, and each ray clears blocks until its energy is spent; a job
 * keeps its ray and step position between ticks so it can resume.
 */
package org.miriro.mod;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "naruto_shinobi_nations")
public final class BijuuBombDestructionManager {
    /**
     * This budget covers all crater jobs together in a tick. The 64-block floor per job can push
     * the total a little past it.
     */
    private static final int BLOCKS_PER_LEVEL_TICK = 8192;
    private static final Deque<Job> JOBS = new ArrayDeque<>();
    private static final Deque<Shockwave> SHOCKWAVES = new ArrayDeque<>();

    private BijuuBombDestructionManager() {
    }

    public static void schedule(ServerLevel level, Vec3 center, int radius) {
        // A radius below 1 is raised to 1.
        JOBS.addLast(new Job(level, BlockPos.m_274446_(center), Math.max(1, radius)));
    }

    public static void scheduleShockwave(ServerLevel level, Vec3 center, int radius, float damage, Entity owner) {
        // The radius is raised to at least 4. The owner is kept only as a UUID and looked up again
        // on every tick; a null owner is allowed.
        SHOCKWAVES.addLast(new Shockwave(level, center, Math.max(4, radius), damage, owner == null ? null : owner.m_20148_()));
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        // The queue size is taken first so that a wave re-added at the tail is not stepped twice
        // in one tick.
        int waves = SHOCKWAVES.size();
        while (waves-- > 0 && !SHOCKWAVES.isEmpty()) {
            Shockwave wave = SHOCKWAVES.removeFirst();
            if (wave.tick()) {
                SHOCKWAVES.addLast(wave);
            }
        }
        if (JOBS.isEmpty()) {
            return;
        }

        // Share the per-tick block budget among the queued jobs, each getting at least 64.
        int budget = BLOCKS_PER_LEVEL_TICK;
        int jobsThisTick = JOBS.size();
        while (budget > 0 && jobsThisTick-- > 0 && !JOBS.isEmpty()) {
            Job job = JOBS.removeFirst();
            // Example with 3 jobs and 8192 blocks: the first gets 8192/3 = 2730. If it uses all of
            // them, the second gets 5462/2 = 2731, and the third gets the remaining 2731.
            budget -= job.process(Math.max(64, budget / Math.max(1, jobsThisTick + 1)));
            if (!job.finished()) {
                JOBS.addLast(job);
            }
        }
    }

    private static final class Shockwave {
        private final ServerLevel level;
        private final Vec3 center;
        private final int maxRadius;
        private final float peakDamage;
        private final UUID ownerId;
        /**
         * Holds the UUIDs already struck, so each entity is hit at most once per wave.
         */
        private final Set<UUID> hit = new HashSet<>();
        private double radius;

        private Shockwave(ServerLevel level, Vec3 center, int maxRadius, float peakDamage, UUID ownerId) {
            this.level = level;
            this.center = center;
            this.maxRadius = maxRadius;
            this.peakDamage = peakDamage;
            this.ownerId = ownerId;
        }

        private boolean tick() {
            if (level.m_7654_() == null || radius >= maxRadius) {
                return false;
            }
            double previous = radius;
            // The radius grows 8 per tick and is capped. For maxRadius 20 the steps are 8, 16,
            // then 20, which ends the wave.
            radius = Math.min(maxRadius, radius + 8.0);
            Entity owner = ownerId == null ? null : level.m_8791_(ownerId);
            // The box is padded by 3 as a coarse search. The exact shell test is the distance
            // check below.
            AABB box = new AABB(center, center).m_82400_(radius + 3.0);
            for (LivingEntity victim : level.m_6443_(LivingEntity.class, box,
                    e -> e.m_6084_() && e != owner && !hit.contains(e.m_20148_()))) {
                double distance = victim.m_20182_().m_82554_(center);
                // Only entities in the shell (previous, radius] reached this step are affected.
                if (distance > radius || distance <= previous) continue;
                hit.add(victim.m_20148_());
                // Damage falls off linearly with distance, with a floor of 10%. For distance 10
                // and maxRadius 20, the victim takes half of peakDamage.
                float damage = (float) (peakDamage * Math.max(0.1, 1.0 - distance / maxRadius));
                victim.m_6469_(level.m_269111_().m_269036_(owner, owner), damage);
                Vec3 push = victim.m_20182_().m_82546_(center).m_82541_()
                        .m_82490_(3.5 * (1.0 - distance / maxRadius) + 0.6);
                // The vertical part is lifted by 0.45 and never falls below 0.35.
                victim.m_5997_(push.f_82479_, Math.max(0.35, push.f_82480_ + 0.45), push.f_82481_);
            }
            int particles = 96;
            for (int i = 0; i < particles; i++) {
                double a = Math.PI * 2.0 * i / particles;
                // Because 37 and 96 share no factor, i * 37 % 96 takes each value 0 to 95 exactly
                // once. This gives every particle a distinct height while its angle still walks
                // around the ring.
                double y = ((i * 37 % particles) / (double) particles) * 2.0 - 1.0;
                double ring = Math.sqrt(Math.max(0.0, 1.0 - y * y));
                level.m_8767_(ParticleTypes.f_123813_,
                        center.f_82479_ + Math.cos(a) * ring * radius,
                        center.f_82480_ + y * radius,
                        center.f_82481_ + Math.sin(a) * ring * radius,
                        1, 0.15, 0.15, 0.15, 0.02);
            }
            level.m_5594_(null, BlockPos.m_274446_(center), net.minecraft.sounds.SoundEvents.f_11913_,
                    net.minecraft.sounds.SoundSource.BLOCKS, 12.0f, 0.55f + (float) (radius / maxRadius) * 0.25f);
            return radius < maxRadius;
        }
    }

    private static final class Job {
        private final ServerLevel level;
        private final BlockPos center;
        private final int radius;
        private final int rayCount;
        private int ray;
        private int step;
        private double energy;
        private Vec3 direction = Vec3.f_82478_;
        private boolean finished;

        private Job(ServerLevel level, BlockPos center, int radius) {
            this.level = level;
            this.center = center;
            this.radius = radius;
            // Larger radii get more rays. Radius 10 uses the floor of 4096, while radius 50 uses
            // 5000.
            this.rayCount = Math.max(4096, radius * radius * 2);
            beginRay();
        }

        private int process(int budget) {
            int inspected = 0;
            while (!finished && inspected < budget) {
                inspected++;
                // A ray ends once it passes the radius or runs out of energy.
                if (step > radius || energy <= 0.0) {
                    ray++;
                    if (ray >= rayCount) {
                        finished = true;
                        return inspected;
                    }
                    beginRay();
                }
                Vec3 offset = direction.m_82490_(step++);
                // Steps are rounded to whole blocks, so on a diagonal two steps can land on the
                // same position.
                BlockPos pos = center.m_7918_((int) Math.round(offset.f_82479_), (int) Math.round(offset.f_82480_), (int) Math.round(offset.f_82481_));
                BlockState state = level.m_8055_(pos);
                if (state.m_60713_(Blocks.f_50752_) || state.m_60713_(Blocks.f_50375_) || state.m_60800_(level, pos) < 0.0f) {
                    // The two named blocks, or a negative m_60800_ value, stop the ray at once.
                    energy = 0.0;
                } else if (state.m_60795_()) {
                    energy -= 0.18;
                } else {
                    float hardness = Math.max(0.0f, state.m_60800_(level, pos));
                    // Each solid block costs 0.75 plus 0.3 per unit of m_60800_, capped at 18. A
                    // value of 1.5 costs 1.2.
                    energy -= 0.75 + Math.min(18.0, hardness * 0.3);
                    if (energy <= 0.0) {
                        // The block where the energy runs out is left in place.
                        continue;
                    }
                    level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2 | 16);
                }
            }
            return inspected;
        }

        // Spreads rays evenly over a sphere (golden-angle spiral) and gives each a slightly varied energy.
        private void beginRay() {
            double y = 1.0 - 2.0 * (ray + 0.5) / rayCount;
            double ring = Math.sqrt(Math.max(0.0, 1.0 - y * y));
            double angle = ray * 2.399963229728653;
            direction = new Vec3(Math.cos(angle) * ring, y, Math.sin(angle) * ring);
            // The hash mixes the ray index with the center, so each ray's energy varies but stays
            // the same for the same job.
            long hash = ((long) ray * 0x9E3779B97F4A7C15L) ^ center.m_121878_();
            // The energy multiplier falls between 0.78 and 1.22.
            double variance = 0.78 + (((hash >>> 40) & 0xFFFF) / 65535.0) * 0.44;
            energy = radius * variance;
            step = 0;
        }

        private boolean finished() {
            // The job also counts as done when m_7654_ is null, so it is then dropped from the
            // queue.
            return finished || level.m_7654_() == null;
        }
    }
}
