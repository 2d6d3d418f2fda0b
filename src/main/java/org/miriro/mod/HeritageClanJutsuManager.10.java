package org.miriro.mod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public final class HeritageClanJutsuManager {

    private static final Map<UUID, Mark> PREY_MARKS = new HashMap<>();
    private static final Map<UUID, AsenaTask> ASENA = new HashMap<>();
    private static final Map<UUID, ChinaDragonTask> CHINA_DRAGONS = new HashMap<>();

    private interface Task {
        ServerLevel level();
        boolean tick();
        boolean belongs(UUID player);
        default void cleanup() {}
    }

    private static final class MorriganDenseVolleyTask implements Task {
        private final ServerLevel level; private final UUID owner; private final Vec3 center; private int layer; private int x = -10, z = -10;
        private MorriganDenseVolleyTask(ServerLevel l, UUID o, Vec3 c) { level = l; owner = o; center = c; }
        @Override public ServerLevel level() { return level; }
        @Override public boolean belongs(UUID u) { return owner.equals(u); }
        @Override public boolean tick() {
            ServerPlayer caster = level.m_7654_().m_6846_().m_11259_(owner);
            if (caster == null || !caster.m_6084_()) return false;
            int spawned = 0;
            while (layer < 4 && spawned < 64) {
                int px = x, pz = z, l = layer; advance();
                if (px * px + pz * pz > 100) continue;
                Vec3 pos = center.m_82520_(px + 0.5, 14.0 + l * 4.0, pz + 0.5);
                ClanProjectileEntity arrow = new ClanProjectileEntity(level, caster, new Vec3(0, -1, 0), "morrigan_poison_arrow", 2.2, 16.0F, 0.15, null, false);
                arrow.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_); level.m_7967_(arrow); spawned++;
            }
            return layer < 4;
        }
        private void advance() { z++; if (z > 10) { z = -10; x++; if (x > 10) { x = -10; layer++; } } }
    }

    private static final class CrownlessKnightTask implements Task {
        private final ServerLevel level; private final UUID owner; private final long expires;
        private final List<UUID> visuals = new ArrayList<>(); private int charges = 3; private long nextCounter;
        private CrownlessKnightTask(ServerLevel level, UUID owner, long expires) {
            this.level = level; this.owner = owner; this.expires = expires;
            ServerPlayer caster = level.m_7654_().m_6846_().m_11259_(owner);
            if (caster != null) for (int i = 0; i < 3; i++) {
                double angle = Math.PI * 2.0 * i / 3.0;
                RosterJutsuFxEntity fx = RosterJutsuFxEntity.spawnAt(level, 197, caster.m_20182_().m_82520_(Math.cos(angle) * 2.2, 0.0, Math.sin(angle) * 2.2), 240);
                visuals.add(fx.m_20148_());
            }
        }
        @Override public ServerLevel level() { return level; }
        @Override public boolean belongs(UUID u) { return owner.equals(u); }
        @Override public boolean tick() {
            ServerPlayer caster = level.m_7654_().m_6846_().m_11259_(owner);
            if (caster == null || !caster.m_6084_() || level.m_46467_() >= expires || charges <= 0) return false;
            for (int i = 0; i < visuals.size(); i++) {
                Entity fx = level.m_8791_(visuals.get(i)); if (fx == null) continue;
                double angle = Math.PI * 2.0 * i / 3.0 + level.m_46467_() * 0.012;
                fx.m_6034_(caster.m_20185_() + Math.cos(angle) * 2.2, caster.m_20186_(), caster.m_20189_() + Math.sin(angle) * 2.2);
                fx.m_146922_((float) Math.toDegrees(-angle));
            }
            return true;
        }
        private boolean intercept(LivingHurtEvent event) {
            if (!event.getEntity().m_20148_().equals(owner) || charges <= 0 || level.m_46467_() < nextCounter) return false;
            ServerPlayer caster = level.m_7654_().m_6846_().m_11259_(owner); if (caster == null) return false;
            event.setAmount(event.getAmount() * 0.5F); charges--; nextCounter = level.m_46467_() + 8L;
            Entity attacker = event.getSource().m_7639_();
            if (attacker instanceof LivingEntity living && living.m_20280_(caster) <= 64.0) {
                living.m_6469_(caster.m_269291_().m_269075_(caster), scaledDamage(caster, 9.0F));
                Vec3 away = living.m_20182_().m_82546_(caster.m_20182_()).m_82541_();
                living.m_20256_(living.m_20184_().m_82549_(away.m_82490_(0.8))); living.f_19812_ = true;
                RosterJutsuFxEntity.spawnAttached(level, 197, living, (byte) 0, 10);
            }
            if (!visuals.isEmpty()) { Entity used = level.m_8791_(visuals.remove(0)); if (used != null) used.m_146870_(); }
            return true;
        }
        @Override public void cleanup() { for (UUID id : visuals) { Entity e = level.m_8791_(id); if (e != null) e.m_146870_(); } visuals.clear(); }
    }

    private static final class AvalonCitadelTask implements Task {
        private final ServerLevel level; private final UUID owner; private final Vec3 center; private final long started;
        private final List<UUID> arches = new ArrayList<>(); private final UUID allySpeedId = UUID.randomUUID(), enemySlowId = UUID.randomUUID();
        private final Set<UUID> sped = new HashSet<>(), slowed = new HashSet<>(); private int wards = 6; private boolean active, finished;
        private AvalonCitadelTask(ServerLevel level, UUID owner, Vec3 center, long started) {
            this.level = level; this.owner = owner; this.center = center; this.started = started;
            for (int i = 0; i < 6; i++) { double a = Math.PI * 2.0 * i / 6.0; RosterJutsuFxEntity fx = RosterJutsuFxEntity.spawnAt(level, 198, center.m_82520_(Math.cos(a) * 16.0, 0.0, Math.sin(a) * 16.0), 640); fx.m_146922_((float) Math.toDegrees(-a) + 90.0F); arches.add(fx.m_20148_()); }
        }
        @Override public ServerLevel level() { return level; }
        @Override public boolean belongs(UUID u) { return owner.equals(u); }
        private boolean benefits(ServerPlayer p) { ServerPlayer caster = level.m_7654_().m_6846_().m_11259_(owner); return active && caster != null && isAlly(caster, p) && p.m_20182_().m_82557_(center) <= 484.0; }
        private void protect(LivingHurtEvent event) {
            LivingEntity victim = event.getEntity(); if (!active || victim.m_20182_().m_82557_(center) > 484.0) return;
            ServerPlayer caster = level.m_7654_().m_6846_().m_11259_(owner); if (caster == null || !isAlly(caster, victim)) return;
            if (event.getSource().m_7640_() instanceof Projectile) {
                event.setAmount(event.getAmount() * 0.85F);
                if (wards > 0 && event.getAmount() >= 8.0F) { event.setAmount(event.getAmount() * 0.55F); wards--; if (!arches.isEmpty()) { Entity e = level.m_8791_(arches.remove(0)); if (e != null) e.m_146870_(); } }
            }
        }
        @Override public boolean tick() {
            ServerPlayer caster = level.m_7654_().m_6846_().m_11259_(owner); long now = level.m_46467_();
            if (caster == null || !caster.m_6084_() || now >= started + 640L) return false;
            if (!active && now >= started + 40L) active = true;
            if (now % 5L == 0L) ring(level, ModParticles.AVALON_MIST.get(), center, 8.0 + level.f_46441_.m_188500_() * 13.0, 24);
            if (!active) return true;
            if (now % 20L == 0L && !consumeRawChakra(caster, 5)) return false;
            Set<UUID> currentAllies = new HashSet<>();
            for (ServerPlayer ally : level.m_6443_(ServerPlayer.class, new AABB(center, center).m_82400_(22.0), p -> p.m_6084_() && isAlly(caster, p))) {
                currentAllies.add(ally.m_20148_()); if (sped.add(ally.m_20148_())) setSpeedModifier(ally, allySpeedId, "Avalon citadel speed", 0.10);
            }
            for (UUID id : List.copyOf(sped)) if (!currentAllies.contains(id)) { clearSpeedModifier(level, id, allySpeedId); sped.remove(id); }
            Set<UUID> currentEnemies = new HashSet<>();
            for (LivingEntity enemy : enemies(caster, center, 22.0)) {
                currentEnemies.add(enemy.m_20148_()); if (slowed.add(enemy.m_20148_())) setSpeedModifier(enemy, enemySlowId, "Avalon citadel slow", -0.20);
            }
            for (UUID id : List.copyOf(slowed)) if (!currentEnemies.contains(id)) { clearSpeedModifier(level, id, enemySlowId); slowed.remove(id); }
            if (now % 5L == 0L) {
                AABB projectileArea = new AABB(center, center).m_82400_(22.0);
                for (Projectile p : level.m_45976_(Projectile.class, projectileArea)) { Entity source = p.m_19749_(); if (source instanceof LivingEntity living && !isAlly(caster, living)) p.m_20256_(p.m_20184_().m_82490_(0.97)); }
                for (AbstractJutsuProjectileEntity p : level.m_45976_(AbstractJutsuProjectileEntity.class, projectileArea)) { LivingEntity source = p.getOwnerEntity(); if (source != null && !isAlly(caster, source)) p.m_20256_(p.m_20184_().m_82490_(0.97)); }
            }
            if (now % 80L == 0L) {
                List<LivingEntity> targets = enemies(caster, center, 22.0);
                for (int i = 0; i < Math.min(2, targets.size()); i++) { LivingEntity target = targets.get(i); Vec3 aim = target.m_146892_().m_82546_(center.m_82520_(0, 2.0, 0)); ClanProjectileEntity p = spawnProjectile(caster, aim, "greywind_needle_1", 1.65, scaledDamage(caster, 5.5F), 0.08, null, false); p.m_6034_(center.f_82479_, center.f_82480_ + 2.0, center.f_82481_); }
            }
            return true;
        }
        @Override public void cleanup() {
            for (UUID id : arches) { Entity e = level.m_8791_(id); if (e != null) e.m_146870_(); } arches.clear();
            for (UUID id : sped) clearSpeedModifier(level, id, allySpeedId); for (UUID id : slowed) clearSpeedModifier(level, id, enemySlowId); sped.clear(); slowed.clear();
            if (finished || !active) return; finished = true; ServerPlayer caster = level.m_7654_().m_6846_().m_11259_(owner);
            if (caster == null || !caster.m_6084_()) return;
            RosterJutsuFxEntity.spawnAt(level, 199, center, 36);
            for (LivingEntity target : enemies(caster, center, 16.0)) {
                double distance = Math.sqrt(target.m_20182_().m_82557_(center)); float scale = (float) Mth.m_14008_(1.25 - distance / 24.0, 0.55, 1.0);
                target.m_6469_(caster.m_269291_().m_269075_(caster), scaledDamage(caster, 20.0F) * scale);
                Vec3 away = target.m_20182_().m_82546_(center).m_82541_(); target.m_20256_(target.m_20184_().m_82549_(away.m_82490_(1.6 * scale)).m_82520_(0, 0.35, 0)); target.f_19812_ = true;
            }
            burst(level, ModParticles.HART_WISP.get(), center.m_82520_(0, 2.0, 0), 130, 5.5);
        }
    }

    private static final class AsenaTask implements Task {
        private final ServerLevel level; private final UUID owner, wolfId; private final long expires;
        private AsenaTask(ServerLevel l, UUID o, UUID w, long e) { level = l; owner = o; wolfId = w; expires = e; }
        @Override public ServerLevel level() { return level; }
        @Override public boolean belongs(UUID u) { return owner.equals(u); }
        @Override public boolean tick() {
            ServerPlayer caster = level.m_7654_().m_6846_().m_11259_(owner); long now = level.m_46467_(); Entity entity = level.m_8791_(wolfId);
            if (caster == null || !caster.m_6084_() || now >= expires || !(entity instanceof AsenaWolfEntity wolf) || !wolf.m_6084_()) return false;
            if (caster.m_20159_()) caster.m_8127_();
            if (now % 20L == 0L && !consumeRawChakra(caster, 6)) return false;
            if (now % 4L == 0L) burst(level, ModParticles.TURK_WIND.get(), wolf.m_20182_().m_82520_(0, 0.9, 0), 7, 0.9);
            return true;
        }
        @Override public void cleanup() { ASENA.remove(owner, this); PREY_MARKS.entrySet().removeIf(entry -> entry.getValue().owner.equals(owner)); Entity entity = level.m_8791_(wolfId); if (entity instanceof AsenaWolfEntity wolf) wolf.dismiss(); }
    }

    private static final class ChinaDragonTask implements Task {
        private final ServerLevel level; private final UUID owner, dragonId; private final long expires; private final boolean hadMayfly; private boolean breathing;
        private ChinaDragonTask(ServerLevel l, ServerPlayer o, UUID d, long e) { level = l; owner = o.m_20148_(); dragonId = d; expires = e; hadMayfly = o.m_150110_().f_35936_; }
        private void enableFlight(ServerPlayer p) { p.m_150110_().f_35936_ = true; p.m_6885_(); }
        @Override public ServerLevel level() { return level; }
        @Override public boolean belongs(UUID u) { return owner.equals(u); }
        @Override public boolean tick() {
            ServerPlayer p = level.m_7654_().m_6846_().m_11259_(owner); Entity e = level.m_8791_(dragonId); long now = level.m_46467_();
            if (p == null || !p.m_6084_() || now >= expires || !(e instanceof ChinaCelestialDragonEntity dragon) || !dragon.m_6084_()) return false;
            p.f_19789_ = 0.0F; if (!p.m_150110_().f_35936_) enableFlight(p);
            if (now % 20L == 0L && !consumeRawChakra(p, 8)) return false;
            if (now % 3L == 0L) burst(level, ModParticles.JADE_SPARK.get(), dragon.m_20182_().m_82520_(0, 1.4, 0), 5, 1.25);
            if (breathing) breathe(p, dragon, now); return true;
        }
        private void breathe(ServerPlayer p, ChinaCelestialDragonEntity dragon, long now) {
            if (now % 20L == 0L && !consumeRawChakra(p, 20)) { breathing = false; p.m_5661_(ModText.text("message.not_enough_chakra"), true); return; }
            Vec3 dir = p.m_20154_().m_82541_(); Vec3 origin = dragon.m_20182_().m_82520_(0, 1.45, 0).m_82549_(dir.m_82490_(2.0));
            Vec3 right = dir.m_82537_(new Vec3(0, 1, 0)); if (right.m_82556_() < 0.01) right = new Vec3(1, 0, 0); right = right.m_82541_(); Vec3 up = right.m_82537_(dir).m_82541_();
            for (int i = 0; i < 30; i++) { double d = 1.0 + p.m_217043_().m_188500_() * 11.0, r = d * 0.18; Vec3 pt = origin.m_82549_(dir.m_82490_(d)).m_82549_(right.m_82490_((p.m_217043_().m_188500_() - 0.5) * r * 2.0)).m_82549_(up.m_82490_((p.m_217043_().m_188500_() - 0.5) * r * 1.5)); level.m_8767_(i % 4 == 0 ? ParticleTypes.f_123745_ : ParticleTypes.f_123744_, pt.f_82479_, pt.f_82480_, pt.f_82481_, 1, 0.03, 0.03, 0.03, 0.01); }
            if (now % 5L != 0L) return;
            AABB area = new AABB(origin, origin.m_82549_(dir.m_82490_(12.0))).m_82400_(3.5);
            for (LivingEntity t : level.m_6443_(LivingEntity.class, area, target -> target.m_6084_() && target != p && target != dragon)) {
                Vec3 toTarget = t.m_20191_().m_82399_().m_82546_(origin); double distance = toTarget.m_82553_();
                if (distance > 12.5 || distance < 0.05 || toTarget.m_82541_().m_82526_(dir) < 0.86 || !p.m_142582_(t)) continue;
                t.m_6469_(p.m_269291_().m_269075_(p), scaledDamage(p, 16.0F)); t.m_20254_(4);
            }
            level.m_5594_(null, dragon.m_20183_(), SoundEvents.f_11705_, SoundSource.PLAYERS, 1.0F, 0.68F);
        }
        @Override public void cleanup() { CHINA_DRAGONS.remove(owner, this); breathing = false; ServerPlayer p = level.m_7654_().m_6846_().m_11259_(owner); if (p != null && !hadMayfly && !p.m_7500_() && !p.m_5833_()) { p.m_150110_().f_35935_ = false; p.m_150110_().f_35936_ = false; p.m_6885_(); } Entity e = level.m_8791_(dragonId); if (e instanceof ChinaCelestialDragonEntity dragon) dragon.m_146870_(); }
    }

    private record TimedFactor(long expires, float factor) {}

    private static final class Mark {
        private final UUID owner, target; private final long expires;
        private Mark(UUID owner, long expires) { this(owner, new UUID(0L, 0L), expires); }
        private Mark(UUID owner, UUID target, long expires) { this.owner = owner; this.target = target; this.expires = expires; }
    }
}
