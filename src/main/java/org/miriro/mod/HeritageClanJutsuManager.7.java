package org.miriro.mod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class HeritageClanJutsuManager {
    private static final Map<UUID, TimedFactor> DAMAGE_REDUCTION = new HashMap<>();
    private static final Map<UUID, TimedFactor> KNOCKBACK_RESISTANCE = new HashMap<>();
    private static final Map<UUID, HealingMessengersTask> HEALING_MESSENGERS = new HashMap<>();
    private static final Map<UUID, TwelveBeatCourtTask> TWELVE_BEAT_COURTS = new HashMap<>();
    private static final Map<UUID, MiradorTask> MIRADOR_PRISMS = new HashMap<>();

    private abstract static class OwnedTask implements Task {
        final ServerLevel level;
        final UUID owner;
        final long expires;
        OwnedTask(ServerPlayer owner, long expires) {
            this.level = owner.m_284548_(); this.owner = owner.m_20148_(); this.expires = expires;
        }
        public ServerLevel level() { return level; }
        public boolean belongs(UUID player) { return owner.equals(player); }
        ServerPlayer caster() { return level.m_7654_().m_6846_().m_11259_(owner); }
        boolean active() { ServerPlayer player = caster(); return player != null && player.m_6084_() && level.m_46467_() < expires; }
    }

    private record TimedFactor(long expires, float factor) { }

    private static final class MiradorTask extends OwnedTask {
        final net.minecraft.world.phys.Vec3 center; final UUID prism;
        MiradorTask(ServerPlayer owner, net.minecraft.world.phys.Vec3 center, UUID prism) { super(owner, Long.MAX_VALUE); this.center = center; this.prism = prism; }
        boolean benefits(ServerPlayer player) { ServerPlayer p = caster(); return p != null && p.m_9236_() == player.m_9236_() && HeritageClanJutsuManager.isAlly(p, player) && center.m_82557_(player.m_20182_()) <= 144.0; }
        public boolean tick() {
            ServerPlayer p = caster(); Entity marker = level.m_8791_(prism);
            if (p == null || !p.m_6084_() || marker == null) return false;
            if (p.f_19797_ % 20 == 0) {
                int drain = Math.max(1, Mth.m_14165_(PlayerSkillData.getMaxChakra(p) * 0.03));
                if (!HeritageClanJutsuManager.consumeRawChakra(p, drain)) return false;
            }
            HeritageClanJutsuManager.ring(level, ModParticles.PRISM_GLINT.get(), center.m_82520_(0, 1.0, 0), 2.2, 20);
            return true;
        }
        public void cleanup() { MIRADOR_PRISMS.remove(owner, this); Entity marker = level.m_8791_(prism); if (marker != null) marker.m_146870_(); }
    }

    private static final class TwelveBeatCourtTask extends OwnedTask {
        final UUID targetId; final net.minecraft.world.phys.Vec3 returnPoint; final net.minecraft.core.BlockPos arenaCenter;
        final Map<net.minecraft.core.BlockPos, net.minecraft.world.level.block.state.BlockState> replaced = new HashMap<>(); boolean restored;
        TwelveBeatCourtTask(ServerPlayer owner, LivingEntity target, long expires) { super(owner, expires); this.targetId = target.m_20148_(); this.returnPoint = owner.m_20182_(); int y = Math.min(owner.m_146904_() + 70, level.m_151558_() - 6); this.arenaCenter = new net.minecraft.core.BlockPos(owner.m_146903_(), y, owner.m_146907_()); }
        boolean build() {
            ServerPlayer p = caster(); Entity target = level.m_8791_(targetId);
            if (p == null || !(target instanceof LivingEntity living)) return false;
            // Remember every block the arena overwrites so cleanup can restore it.
            for (int dx = -7; dx <= 7; dx++) for (int dz = -7; dz <= 7; dz++) for (int dy = 0; dy < 5; dy++) { net.minecraft.core.BlockPos pos = arenaCenter.m_7918_(dx, dy, dz); if (!level.m_46805_(pos) || level.m_7702_(pos) != null) return false; replaced.put(pos, level.m_8055_(pos)); }
            for (Map.Entry<net.minecraft.core.BlockPos, net.minecraft.world.level.block.state.BlockState> entry : replaced.entrySet()) { net.minecraft.core.BlockPos pos = entry.getKey(); int dx = pos.m_123341_() - arenaCenter.m_123341_(), dy = pos.m_123342_() - arenaCenter.m_123342_(), dz = pos.m_123343_() - arenaCenter.m_123343_(); boolean wall = Math.abs(dx) == 7 || Math.abs(dz) == 7 || dy == 0 || dy == 4; level.m_7731_(pos, wall ? Blocks.f_50752_.m_49966_() : Blocks.f_50016_.m_49966_(), 3); }
            net.minecraft.world.phys.Vec3 first = net.minecraft.world.phys.Vec3.m_82539_(arenaCenter.m_7918_(-3, 1, 0)); net.minecraft.world.phys.Vec3 second = net.minecraft.world.phys.Vec3.m_82539_(arenaCenter.m_7918_(3, 1, 0));
            p.m_6021_(first.f_82479_, first.f_82480_, first.f_82481_); living.m_6021_(second.f_82479_, second.f_82480_, second.f_82481_); return true;
        }
        void onHit() { } void onCast() { } boolean finalCadence(ServerPlayer p) { return true; }
        public boolean tick() {
            ServerPlayer p = caster(); Entity rawTarget = level.m_8791_(targetId); LivingEntity target = rawTarget instanceof LivingEntity living ? living : null;
            if (p == null) return false; if (!p.m_6084_() || target == null || !target.m_6084_()) { teleportSurvivor(p, target); return false; } if (target.m_9236_() != level) { teleportSurvivor(p, null); return false; }
            if (level.m_46467_() >= expires) { teleportBoth(p, target); return false; }
            keepInside(p); keepInside(target); return true;
        }
        private void keepInside(LivingEntity entity) { if (entity.m_20183_().m_123333_(arenaCenter) > 18) entity.m_6021_(arenaCenter.m_123341_() + 0.5, arenaCenter.m_123342_() + 1, arenaCenter.m_123343_() + 0.5); }
        private void teleportSurvivor(ServerPlayer p, LivingEntity target) { if (p.m_6084_()) p.m_6021_(returnPoint.f_82479_, returnPoint.f_82480_, returnPoint.f_82481_); if (target != null && target.m_6084_()) target.m_6021_(returnPoint.f_82479_, returnPoint.f_82480_, returnPoint.f_82481_); }
        private void teleportBoth(ServerPlayer p, LivingEntity target) { p.m_6021_(returnPoint.f_82479_, returnPoint.f_82480_, returnPoint.f_82481_); target.m_6021_(returnPoint.f_82479_, returnPoint.f_82480_, returnPoint.f_82481_); }
        public void cleanup() { if (!restored) { restored = true; for (Map.Entry<net.minecraft.core.BlockPos, net.minecraft.world.level.block.state.BlockState> entry : replaced.entrySet()) level.m_7731_(entry.getKey(), entry.getValue(), 3); } TWELVE_BEAT_COURTS.remove(owner, this); }
    }

    private static final class FinalCadenceTask extends OwnedTask {
        int line; final Map<UUID, Integer> hits = new HashMap<>(); FinalCadenceTask(ServerPlayer p, long start) { super(p, start + 30L); }
        public boolean tick() { ServerPlayer p = caster(); if (p == null || !p.m_6084_() || line >= 12) return false; double angle = line * Math.PI * 2 / 12; net.minecraft.world.phys.Vec3 dir = new net.minecraft.world.phys.Vec3(Math.cos(angle), 0, Math.sin(angle)); for (int i = 1; i <= 10; i++) { net.minecraft.world.phys.Vec3 q = p.m_20182_().m_82549_(dir.m_82490_(i)); level.m_8767_(ModParticles.MOSAIC_SPARK.get(), q.f_82479_, q.f_82480_ + 0.2, q.f_82481_, 2, 0.1, 0.1, 0.1, 0.0); for (LivingEntity e : HeritageClanJutsuManager.enemies(p, q, 0.8)) if (hits.merge(e.m_20148_(), 1, Integer::sum) <= 3) e.m_6469_(p.m_269291_().m_269075_(p), HeritageClanJutsuManager.scaledDamage(p, 6.0f)); } return ++line < 12; }
    }

    private interface Task {
        ServerLevel level();
        boolean tick();
        boolean belongs(UUID playerId);
        default void cleanup() {}
    }

    private enum ProjectileBurst { OLIVE, JADE }

    private static final class ProjectileBurstTask implements Task {
        private final ServerLevel level;
        private final UUID owner;
        private final long started;
        private final ProjectileBurst kind;
        private int fired;

        private ProjectileBurstTask(ServerLevel level, UUID owner, long started, ProjectileBurst kind) {
            this.level = level;
            this.owner = owner;
            this.started = started;
            this.kind = kind;
        }

        public ServerLevel level() { return level; }
        public boolean belongs(UUID player) { return owner.equals(player); }

        public boolean tick() {
            ServerPlayer caster = level.m_7654_().m_6846_().m_11259_(owner);
            if (caster == null || !caster.m_6084_()) return false;
            int interval = kind == ProjectileBurst.OLIVE ? 3 : 2;
            int total = kind == ProjectileBurst.OLIVE ? 3 : 5;
            if (level.m_46467_() < started + (long) fired * interval || fired >= total) return fired < total;

            LivingEntity target = findTarget(caster, kind == ProjectileBurst.OLIVE ? 14.0 : 18.0);
            Vec3 direction = target == null ? caster.m_20154_() : target.m_146892_().m_82546_(caster.m_146892_());
            if (kind == ProjectileBurst.OLIVE) {
                float multiplier = fired == 0 ? 1.0f : fired == 1 ? 0.85f : 0.7f;
                spawnProjectile(caster, direction, "olive_leaf_" + (fired + 1), 1.8, scaledDamage(caster, 7.0f * multiplier), 0.12, null, false);
            } else {
                spawnProjectile(caster, direction, "jade_needle", 2.0, scaledDamage(caster, 4.0f), 0.05, null, false);
            }
            fired++;
            return fired < total;
        }
    }

    private static final class RootBindTask implements Task {
        private final ServerLevel level;
        private final UUID owner;
        private final UUID target;
        private final long expires;

        private RootBindTask(ServerLevel level, UUID owner, UUID target, int duration) {
            this.level = level;
            this.owner = owner;
            this.target = target;
            this.expires = level.m_46467_() + duration;
        }

        public ServerLevel level() { return level; }
        public boolean belongs(UUID player) { return owner.equals(player) || target.equals(player); }

        public boolean tick() {
            ServerPlayer caster = level.m_7654_().m_6846_().m_11259_(owner);
            Entity entity = level.m_8791_(target);
            if (caster == null || !(entity instanceof LivingEntity victim) || !victim.m_6084_() || level.m_46467_() >= expires) return false;
            Vec3 movement = victim.m_20184_();
            victim.m_20334_(movement.f_82479_ * 0.12, Math.min(0.0, movement.f_82480_), movement.f_82481_ * 0.12);
            victim.f_19812_ = true;
            if (level.m_46467_() % 20L == 0L) {
                victim.m_6469_(caster.m_269291_().m_269075_(caster), scaledDamage(caster, 2.0f));
            }
            return true;
        }
    }

    private static final class GuardianTask implements Task {
        private final ServerLevel level;
        private final UUID owner;
        private final Vec3 center;
        private final BlockPos base;
        private final Set<BlockPos> treeBlocks;
        private final long expires;

        private GuardianTask(ServerLevel level, UUID owner, Vec3 center, BlockPos base,
                Set<BlockPos> treeBlocks, long expires) {
            this.level = level;
            this.owner = owner;
            this.center = center;
            this.base = base;
            this.treeBlocks = treeBlocks;
            this.expires = expires;
        }

        public ServerLevel level() { return level; }
        public boolean belongs(UUID player) { return owner.equals(player); }

        public boolean tick() {
            ServerPlayer caster = level.m_7654_().m_6846_().m_11259_(owner);
            if (caster == null || !caster.m_6084_() || level.m_46467_() >= expires
                    || !level.m_8055_(base).m_60713_(Blocks.f_49999_)) return false;
            for (ServerPlayer target : level.m_6443_(ServerPlayer.class, new AABB(center, center).m_82400_(10.0),
                    Entity::m_6084_)) {
                if (target.m_20182_().m_82557_(center) > 100.0) continue;
                DAMAGE_REDUCTION.put(target.m_20148_(), new TimedFactor(level.m_46467_() + 12L, 0.85f));
                KNOCKBACK_RESISTANCE.put(target.m_20148_(), new TimedFactor(level.m_46467_() + 12L, 0.25f));
                if (level.m_46467_() % 20L == 0L) target.m_5634_(1.0f + target.m_21233_() * 0.03f);
            }
            if (level.m_46467_() % 5L == 0L) {
                burst(level, ModParticles.OLIVE_LEAF.get(), center.m_82520_(0, 5.5, 0), 7, 3.2);
            }
            return true;
        }
    }

    private static final class HealingMessengersTask implements Task {
        private static final int CHAKRA_PER_SECOND = 40;
        private final ServerLevel level;
        private final UUID owner;
        private Vec3 center;
        private final List<UUID> sources = new ArrayList<>();

        private HealingMessengersTask(ServerLevel level, UUID owner, Vec3 center) {
            this.level = level;
            this.owner = owner;
            this.center = center;
            for (int i = 0; i < 3; i++) {
                double angle = Math.PI * 2.0 * i / 3.0;
                RosterJutsuFxEntity source = RosterJutsuFxEntity.spawnAt(level, 178,
                        center.m_82520_(Math.cos(angle) * 3.5, 0.0, Math.sin(angle) * 3.5), 72000);
                source.m_146922_((float) Math.toDegrees(-angle));
                sources.add(source.m_20148_());
            }
        }

        public ServerLevel level() { return level; }
        public boolean belongs(UUID player) { return owner.equals(player); }

        public boolean tick() {
            ServerPlayer caster = level.m_7654_().m_6846_().m_11259_(owner);
            if (caster == null || !caster.m_6084_()) return false;
            center = caster.m_20182_();
            for (int i = 0; i < sources.size(); i++) {
                Entity source = level.m_8791_(sources.get(i));
                if (source != null) {
                    double angle = Math.PI * 2.0 * i / Math.max(1, sources.size());
                    source.m_6034_(center.f_82479_ + Math.cos(angle) * 3.5, center.f_82480_,
                            center.f_82481_ + Math.sin(angle) * 3.5);
                    source.m_146922_((float) Math.toDegrees(-angle));
                }
            }
            long now = level.m_46467_();
            if (now % 20L == 0L && !consumeRawChakra(caster, CHAKRA_PER_SECOND)) {
                caster.m_5661_(ModText.text("message.not_enough_chakra"), true);
                return false;
            }
            if (now % 5L != 0L) return true;
            caster.m_5634_(caster.m_21233_() * 0.02f);
            for (MobEffectInstance effect : java.util.List.copyOf(caster.m_21220_())) {
                if (!effect.m_19544_().m_19486_()) caster.m_21195_(effect.m_19544_());
            }
            burst(level, ModParticles.OLIVE_LEAF.get(), caster.m_20182_().m_82520_(0.0, caster.m_20206_() * 0.55, 0.0), 18, 0.7);
            int sourceIndex = 0;
            for (ServerPlayer target : level.m_6443_(ServerPlayer.class, new AABB(center, center).m_82400_(30.0),
                    player -> player.m_6084_() && isAlly(caster, player))) {
                if (target == caster || target.m_20182_().m_82557_(center) > 900.0) continue;
                Entity sourceEntity = sources.isEmpty() ? null
                        : level.m_8791_(sources.get(sourceIndex++ % sources.size()));
                Vec3 origin = sourceEntity == null ? center.m_82520_(0.0, 2.2, 0.0)
                        : sourceEntity.m_20182_().m_82520_(0.0, 2.4, 0.0);
                Vec3 direction = target.m_20191_().m_82399_().m_82546_(origin).m_82541_();
                ClanProjectileEntity leaf = spawnProjectile(caster, direction,
                        "healing_olive_leaf", 1.05, 0.0f, 0.0, target, false);
                leaf.m_6034_(origin.f_82479_, origin.f_82480_, origin.f_82481_);
            }
            return true;
        }

        public void cleanup() {
            HEALING_MESSENGERS.remove(owner, this);
            for (UUID id : sources) {
                Entity source = level.m_8791_(id);
                if (source != null) source.m_146870_();
            }
            sources.clear();
        }
    }

}
