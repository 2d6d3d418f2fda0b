package org.miriro.mod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public final class HeritageClanJutsuManager {
    private static final Map<UUID, TimedFactor> DAMAGE_REDUCTION = new HashMap<>();
    private static final Map<UUID, Long> CHAKRA_REGEN_SUPPRESSION = new HashMap<>();
    private static final Map<UUID, Integer> TEMPO = new HashMap<>();
    private static final Map<UUID, CompasGuardTask> COMPAS_GUARDS = new HashMap<>();
    private static final Map<UUID, DuendeTask> DUENDE_SEQUENCES = new HashMap<>();
    private static final Map<UUID, NorthernSkyLoomTask> NORTHERN_LOOMS = new HashMap<>();

    private abstract static class OwnedTask implements Task {
        final ServerLevel level;
        final UUID owner;
        final long expires;

        OwnedTask(ServerPlayer owner, long expires) {
            this.level = owner.m_284548_();
            this.owner = owner.m_20148_();
            this.expires = expires;
        }

        @Override
        public ServerLevel level() {
            return this.level;
        }

        @Override
        public boolean belongs(UUID playerId) {
            return this.owner.equals(playerId);
        }

        ServerPlayer caster() {
            return this.level.m_7654_().m_6846_().m_11259_(this.owner);
        }

        boolean active() {
            ServerPlayer player = this.caster();
            return player != null && player.m_6084_() && this.level.m_46467_() < this.expires;
        }
    }

    private record TimedFactor(long expires, float factor) {
    }

    private static final class DeepBellTask extends OwnedTask {
        final Vec3 center;
        final long started;
        final Set<UUID> casted = new HashSet<>();
        int ringIndex;

        DeepBellTask(ServerPlayer owner, Vec3 center, long started) {
            super(owner, started + 105L);
            this.center = center;
            this.started = started;
        }

        void observeCast(ServerPlayer p) {
            if (p.m_20182_().m_82557_(this.center) <= 64.0) {
                this.casted.add(p.m_20148_());
            }
        }

        @Override
        public boolean tick() {
            ServerPlayer p = this.caster();
            if (p == null || !p.m_6084_()) {
                return false;
            }
            long age = this.level.m_46467_() - this.started;
            if (this.ringIndex < 3 && age >= (long)(this.ringIndex * 40)) {
                ++this.ringIndex;
                HeritageClanJutsuManager.ring(this.level, (ParticleOptions)ModParticles.FROST_MOTE.get(), this.center, 4.0, 30);
                for (LivingEntity e : HeritageClanJutsuManager.enemies(p, this.center, 5.0)) {
                    if (this.ringIndex == 1 && e.m_20142_()) {
                        e.m_7292_(HeritageClanJutsuManager.hidden(MobEffects.f_19597_, 30, 0));
                        continue;
                    }
                    if (this.ringIndex == 2 && !e.m_20096_()) {
                        Vec3 m = e.m_20184_();
                        e.m_20334_(m.f_82479_, Math.min(-0.45, m.f_82480_), m.f_82481_);
                        continue;
                    }
                    if (this.ringIndex != 3 || !this.casted.contains(e.m_20148_())) continue;
                    CHAKRA_REGEN_SUPPRESSION.put(e.m_20148_(), this.level.m_46467_() + 60L);
                }
            }
            return this.level.m_46467_() < this.expires;
        }
    }

    private static final class AuroraRailTask extends OwnedTask {
        final Vec3 origin;
        final Vec3 dir;
        final Vec3 right;

        AuroraRailTask(ServerPlayer owner, Vec3 origin, Vec3 dir, long expires) {
            super(owner, expires);
            this.origin = origin;
            this.dir = dir;
            this.right = new Vec3(-dir.f_82481_, 0.0, dir.f_82479_);
        }

        @Override
        public boolean tick() {
            ServerPlayer p = this.caster();
            if (p == null || !p.m_6084_() || this.level.m_46467_() >= this.expires) {
                return false;
            }
            for (int i = 0; i < 15; ++i) {
                Vec3 q = this.origin.m_82549_(this.dir.m_82490_((double)i));
                this.level.m_8767_((SimpleParticleType)ModParticles.AURORA_FRAGMENT.get(), q.f_82479_, q.f_82480_ + 1.0, q.f_82481_, 1, 0.5, 0.3, 0.5, 0.0);
            }
            AABB area = new AABB(this.origin, this.origin.m_82549_(this.dir.m_82490_(14.0))).m_82377_(2.2, 2.0, 2.2);
            for (LivingEntity e : this.level.m_6443_(LivingEntity.class, area, LivingEntity::m_6084_)) {
                double along = e.m_20182_().m_82546_(this.origin).m_82526_(this.dir);
                double side = Math.abs(e.m_20182_().m_82546_(this.origin).m_82526_(this.right));
                if (along < 0.0 || along > 14.0 || side > 2.2) continue;
                Vec3 m = e.m_20184_();
                if (HeritageClanJutsuManager.isAlly(p, e) && m.m_82526_(this.dir) > 0.0) {
                    e.m_20256_(m.m_82549_(this.dir.m_82490_(0.045)));
                } else if (!HeritageClanJutsuManager.isAlly(p, e)) {
                    e.m_20256_(m.m_82549_(this.right.m_82490_(0.025 * Math.signum(e.m_20182_().m_82546_(this.origin).m_82526_(this.right)))));
                }
                e.f_19812_ = true;
            }
            return true;
        }
    }

    private static final class WhiteSilenceTask extends OwnedTask {
        final Vec3 center;
        final Map<UUID, Vec3> slowed = new HashMap<>();

        WhiteSilenceTask(ServerPlayer owner, Vec3 center, long expires) {
            super(owner, expires);
            this.center = center;
        }

        @Override
        public boolean tick() {
            ServerPlayer p = this.caster();
            if (p == null || !p.m_6084_() || this.level.m_46467_() >= this.expires) {
                return false;
            }
            HeritageClanJutsuManager.ring(this.level, (ParticleOptions)ModParticles.FROST_MOTE.get(), this.center, 8.0, 32);
            for (Entity e : this.level.m_8583_()) {
                if (!HeritageClanJutsuManager.isProjectile(e)) continue;
                Entity source = HeritageClanJutsuManager.projectileOwner(e);
                boolean hostile = source == null || !(source instanceof LivingEntity) || !HeritageClanJutsuManager.isAlly(p, (LivingEntity)source);
                if (!hostile) continue;
                double d = e.m_20182_().m_82557_(this.center);
                if (d <= 64.0 && this.slowed.putIfAbsent(e.m_20148_(), e.m_20184_()) == null) {
                    e.m_20256_(e.m_20184_().m_82490_(0.48));
                    continue;
                }
                // Leaving the field blends the projectile back toward its original motion
                if (d > 64.0 && this.slowed.containsKey(e.m_20148_())) {
                    e.m_20256_(e.m_20184_().m_165921_(this.slowed.remove(e.m_20148_()), 0.35));
                }
            }
            return true;
        }

        @Override
        public void cleanup() {
            for (Map.Entry<UUID, Vec3> entry : this.slowed.entrySet()) {
                Entity e = this.level.m_8791_(entry.getKey());
                if (e == null) continue;
                e.m_20256_(entry.getValue());
            }
        }
    }

    private static final class FrozenRiverTask extends OwnedTask {
        final Vec3 center;
        final Vec3 normal;
        final Set<UUID> seen = new HashSet<>();
        final List<Vec3> memory = new ArrayList<>();

        FrozenRiverTask(ServerPlayer owner, Vec3 center, Vec3 normal, long expires) {
            super(owner, expires);
            this.center = center;
            this.normal = normal;
        }

        @Override
        public boolean tick() {
            ServerPlayer p = this.caster();
            if (p == null || !p.m_6084_() || this.level.m_46467_() >= this.expires) {
                return false;
            }
            HeritageClanJutsuManager.ring(this.level, (ParticleOptions)ModParticles.RIMEGLASS_SHARD.get(), this.center, 3.5, 24);
            for (Entity e : this.level.m_8583_()) {
                if (!HeritageClanJutsuManager.isProjectile(e) || this.seen.size() >= 12 || !(e.m_20182_().m_82557_(this.center) < 16.0) || !(Math.abs(e.m_20182_().m_82546_(this.center).m_82526_(this.normal)) < 0.7) || !this.seen.add(e.m_20148_())) continue;
                this.memory.add(e.m_20184_());
            }
            return true;
        }

        @Override
        public void cleanup() {
            ServerPlayer p = this.caster();
            if (p == null) {
                return;
            }
            for (Vec3 motion : this.memory) {
                HeritageClanJutsuManager.spawnProjectile(p, motion.m_82548_(), "frozen_river_echo", 1.5, HeritageClanJutsuManager.scaledDamage(p, 6.0f), 0.2, null, false);
            }
        }
    }

    private static final class NorthernSkyLoomTask extends OwnedTask {
        int motion;
        int chakra;
        int impact;
        final Map<UUID, Vec3> prior = new HashMap<>();
        boolean expiresNow;

        NorthernSkyLoomTask(ServerPlayer owner, long expires) {
            super(owner, expires);
        }

        void observeChakra(ServerPlayer user, int spent) {
            ServerPlayer p = this.caster();
            if (p == null || HeritageClanJutsuManager.isAlly(p, user) || !(p.m_20280_(user) < 225.0)) {
                return;
            }
            this.chakra += Math.min(8, spent / 20 + 1);
        }

        boolean cut(ServerPlayer p) {
            for (LivingEntity e : HeritageClanJutsuManager.enemies(p, p.m_20182_(), 15.0)) {
                HeritageClanJutsuManager.ring(this.level, (ParticleOptions)ModParticles.RIMEGLASS_SHARD.get(), e.m_20182_(), 1.2, 14);
                e.m_6469_(p.m_269291_().m_269075_(p), HeritageClanJutsuManager.scaledDamage(p, 10.0f + Math.min(12.0f, (float)(this.motion + this.chakra + this.impact) / 10.0f)));
            }
            p.m_7292_(HeritageClanJutsuManager.hidden(MobEffects.f_19613_, 100, 0));
            CHAKRA_REGEN_SUPPRESSION.put(this.owner, this.level.m_46467_() + 100L);
            this.expiresNow = true;
            return true;
        }

        @Override
        public boolean tick() {
            if (this.expiresNow) {
                return false;
            }
            ServerPlayer p = this.caster();
            if (p == null || !p.m_6084_() || this.level.m_46467_() >= this.expires) {
                return false;
            }
            long now = this.level.m_46467_();
            if (now % 20L == 0L && !HeritageClanJutsuManager.consumeRawChakra(p, 5)) {
                return false;
            }
            HeritageClanJutsuManager.burst(this.level, (ParticleOptions)ModParticles.AURORA_FRAGMENT.get(), p.m_20182_().m_82520_(0.0, 5.0, 0.0), 10, 3.0);
            for (LivingEntity e : HeritageClanJutsuManager.enemies(p, p.m_20182_(), 15.0)) {
                Vec3 old = this.prior.put(e.m_20148_(), e.m_20182_());
                if (old == null) continue;
                this.motion += Math.min(3, (int)(e.m_20182_().m_82554_(old) * 3.0));
            }
            if (now % 120L == 0L) {
                if (this.motion >= this.chakra && this.motion >= this.impact) {
                    for (LivingEntity e : HeritageClanJutsuManager.enemies(p, p.m_20182_(), 15.0)) {
                        e.m_7292_(HeritageClanJutsuManager.hidden(MobEffects.f_19597_, 14, 1));
                    }
                } else if (this.chakra >= this.impact) {
                    for (LivingEntity e : HeritageClanJutsuManager.enemies(p, p.m_20182_(), 15.0)) {
                        if (!(e.m_21223_() < e.m_21233_() * 0.5f)) continue;
                        CHAKRA_REGEN_SUPPRESSION.put(e.m_20148_(), now + 60L);
                    }
                } else {
                    DAMAGE_REDUCTION.put(this.owner, new TimedFactor(now + 40L, 0.7f));
                }
                this.motion = this.impact = this.chakra = 0;
            }
            return true;
        }

        @Override
        public void cleanup() {
            NORTHERN_LOOMS.remove(this.owner, this);
            HeritageClanJutsuManager.discardAttachedFx(this.level, this.owner, 215);
        }
    }

    private static final class FaultLineTask extends OwnedTask {
        final Vec3 start;
        final Vec3 dir;
        final long begun;
        final Map<UUID, Integer> hits = new HashMap<>();
        final int scale;
        int phase;

        FaultLineTask(ServerPlayer owner, long begun, int scale) {
            super(owner, begun + Math.max(35L, 35L * scale));
            this.begun = begun;
            this.scale = scale;
            this.start = owner.m_20182_();
            this.dir = HeritageClanJutsuManager.horizontalLook(owner);
        }

        @Override
        public boolean tick() {
            ServerPlayer p = this.caster();
            if (p == null || !p.m_6084_()) {
                return false;
            }
            long age = this.level.m_46467_() - this.begun;
            if (age < 14L) {
                for (int i = this.scale; i <= 18 * this.scale; i += this.scale) {
                    HeritageClanJutsuManager.ring(this.level, (ParticleOptions)ModParticles.MOSAIC_SPARK.get(), this.crackPoint(i), 0.55 * (double)this.scale, Math.min(24, 6 * this.scale));
                }
                return true;
            }
            if (this.phase >= 18 * this.scale || age < (long)(14 + this.phase)) {
                return this.phase < 18 * this.scale;
            }
            int n = ++this.phase;
            Vec3 q = this.crackPoint(n);
            this.carveCrack(p, q, n);
            for (LivingEntity e : HeritageClanJutsuManager.enemies(p, q, 2.5 * (double)this.scale)) {
                if (this.hits.merge(e.m_20148_(), 1, Integer::sum) > 2) continue;
                e.m_6469_(p.m_269291_().m_269075_(p), HeritageClanJutsuManager.scaledDamage(p, 7.0f * (float)this.scale));
                e.m_20256_(e.m_20184_().m_82520_(0.0, 0.48 * (double)this.scale, 0.0));
            }
            HeritageClanJutsuManager.burst(this.level, (ParticleOptions)ModParticles.MOSAIC_SPARK.get(), q, Math.min(80, 20 * this.scale), 0.75 * (double)this.scale);
            return this.phase < 18 * this.scale;
        }

        private Vec3 crackPoint(int step) {
            Vec3 side = new Vec3(-this.dir.f_82481_, 0.0, this.dir.f_82479_);
            double jag = step % 4 == 0 ? 0.55 : (step % 4 == 2 ? -0.45 : 0.0);
            return this.start.m_82549_(this.dir.m_82490_((double)step)).m_82549_(side.m_82490_(jag));
        }

        private void carveCrack(ServerPlayer caster, Vec3 point, int step) {
            BlockPos top = HeritageClanJutsuManager.findGround(this.level, BlockPos.m_274446_(point));
            Vec3 side = new Vec3(-this.dir.f_82481_, 0.0, this.dir.f_82479_);
            int surfaceHalf = step % 4 == 0 ? 2 : 1;
            surfaceHalf *= this.scale;
            // The crack narrows as it goes deeper
            for (int depth = 0; depth < 5 * this.scale; ++depth) {
                int half = Math.max(0, surfaceHalf - depth / 2);
                for (int lateral = -half; lateral <= half; ++lateral) {
                    BlockState s;
                    BlockPos pos = BlockPos.m_274446_(Vec3.m_82512_(top.m_6625_(depth)).m_82549_(side.m_82490_((double)lateral)));
                    if ((s = this.level.m_8055_(pos)).m_60795_() || s.m_155947_() || s.m_60800_(this.level, pos) < 0.0f || !this.level.m_7966_(caster, pos)) continue;
                    this.level.m_46953_(pos, false, caster);
                }
            }
        }
    }

    private static final class CompasGuardTask extends OwnedTask {
        boolean used;

        CompasGuardTask(ServerPlayer owner, long expires) {
            super(owner, expires);
        }

        void parry(LivingHurtEvent event) {
            if (this.used || !this.active()) {
                return;
            }
            Entity direct = event.getSource().m_7640_();
            if (direct == null) {
                return;
            }
            this.used = true;
            event.setAmount(event.getAmount() * 0.3f);
            TEMPO.merge(this.owner, 1, (current, added) -> Math.min(5, current + added));
            HeritageClanJutsuManager.burst(this.level, (ParticleOptions)ModParticles.PRISM_GLINT.get(), event.getEntity().m_20182_().m_82520_(0.0, 1.0, 0.0), 20, 0.4);
        }

        @Override
        public boolean tick() {
            return this.active() && !this.used;
        }

        @Override
        public void cleanup() {
            COMPAS_GUARDS.remove(this.owner, this);
        }
    }

    private static final class LevanteTask extends OwnedTask {
        final Vec3 center;
        final Vec3 forward;
        final Vec3 right;

        LevanteTask(ServerPlayer owner, Vec3 center, Vec3 forward, long expires) {
            super(owner, expires);
            this.center = center;
            this.forward = forward;
            this.right = new Vec3(-forward.f_82481_, 0.0, forward.f_82479_);
        }

        @Override
        public boolean tick() {
            ServerPlayer p = this.caster();
            if (p == null || !p.m_6084_() || this.level.m_46467_() >= this.expires) {
                return false;
            }
            for (int x = -6; x <= 6; ++x) {
                for (int y = 0; y <= 8; y += 2) {
                    Vec3 q = this.center.m_82549_(this.right.m_82490_((double)x)).m_82520_(0.0, (double)y, 0.0);
                    this.level.m_8767_((SimpleParticleType)ModParticles.WIND_STREAK.get(), q.f_82479_, q.f_82480_, q.f_82481_, 1, 0.25, 0.25, 0.25, 0.0);
                }
            }
            AABB area = new AABB(this.center.m_82520_(-8.0, -1.0, -8.0), this.center.m_82520_(8.0, 9.0, 8.0));
            for (Entity e : this.level.m_6249_(p, area, entity -> HeritageClanJutsuManager.isProjectile(entity) || entity instanceof LivingEntity)) {
                Vec3 rel = e.m_20182_().m_82546_(this.center);
                double side = Math.abs(rel.m_82526_(this.right));
                double depth = Math.abs(rel.m_82526_(this.forward));
                if (side > 6.0 || depth > 2.0 || rel.f_82480_ < 0.0 || rel.f_82480_ > 8.0) continue;
                Vec3 m = e.m_20184_();
                if (HeritageClanJutsuManager.isProjectile(e)) {
                    e.m_20334_(m.f_82479_ * 0.35, Math.max(0.425, Math.abs(m.f_82480_) + 0.275), m.f_82481_ * 0.35);
                } else if (e instanceof LivingEntity) {
                    LivingEntity living = (LivingEntity)e;
                    if (!HeritageClanJutsuManager.isAlly(p, living)) {
                        e.m_20334_(m.f_82479_ * 0.35, Math.max(0.625, m.f_82480_ + 0.625), m.f_82481_ * 0.35);
                    }
                }
                e.f_19812_ = true;
            }
            return true;
        }
    }

    private static final class RoseWindowTask extends OwnedTask {
        RoseWindowTask(ServerPlayer owner, long expires) {
            super(owner, expires);
        }

        @Override
        public boolean tick() {
            ServerPlayer p = this.caster();
            if (p == null || !p.m_6084_() || this.level.m_46467_() >= this.expires) {
                return false;
            }
            Vec3 center = p.m_20182_();
            for (int layer = 0; layer < 3; ++layer) {
                HeritageClanJutsuManager.ring(this.level, (ParticleOptions)ModParticles.BLUE_TENKETSU_DOT.get(), center.m_82520_(0.0, (double)layer * 0.85, 0.0), 5.0 - (double)layer * 0.35, 32);
            }
            for (Entity e : this.level.m_6249_(p, p.m_20191_().m_82400_(5.5), entity -> HeritageClanJutsuManager.isProjectile(entity) || entity instanceof LivingEntity)) {
                double d = e.m_20182_().m_82554_(center);
                if (d < 4.0 || d > 5.7) continue;
                Vec3 m = e.m_20184_();
                if (HeritageClanJutsuManager.isProjectile(e)) {
                    e.m_20334_(-m.f_82479_ * 0.45, Math.max(0.35, Math.abs(m.f_82480_) + 0.175), -m.f_82481_ * 0.45);
                } else if (e instanceof LivingEntity) {
                    LivingEntity living = (LivingEntity)e;
                    if (!HeritageClanJutsuManager.isAlly(p, living)) {
                        e.m_20334_(m.f_82479_ * 0.4, m.f_82480_ + 0.675, m.f_82481_ * 0.4);
                    }
                }
                e.f_19812_ = true;
            }
            return true;
        }
    }

    private static final class DuendeTask extends OwnedTask {
        int stage;
        long last;

        DuendeTask(ServerPlayer owner, long expires) {
            super(owner, expires);
        }

        void onHit(LivingHurtEvent event) {
            long now = this.level.m_46467_();
            if (this.stage == 0) {
                this.stage = 1;
                this.last = now;
                event.setAmount(event.getAmount() * 1.05f);
            } else if (this.stage == 1 && now - this.last >= 6L && now - this.last <= 16L) {
                this.stage = 2;
                this.last = now;
                ServerPlayer p = this.caster();
                if (p != null) {
                    p.m_20256_(p.m_20184_().m_82549_(HeritageClanJutsuManager.horizontalLook(p).m_82490_(1.5)));
                }
                event.setAmount(event.getAmount() * 1.25f);
            } else if (this.stage == 2 && now - this.last >= 7L && now - this.last <= 18L) {
                this.stage = 3;
                event.setAmount(event.getAmount() * 1.55f);
                LivingEntity target = event.getEntity();
                target.m_20256_(target.m_20184_().m_82520_(0.0, 0.5, 0.0));
                TEMPO.put(this.owner, Math.max(0, TEMPO.getOrDefault(this.owner, 0) - 3));
            } else {
                this.stage = -1;
            }
        }

        @Override
        public boolean tick() {
            return this.active() && this.stage >= 0 && this.stage < 3;
        }

        @Override
        public void cleanup() {
            DUENDE_SEQUENCES.remove(this.owner, this);
        }
    }
}
