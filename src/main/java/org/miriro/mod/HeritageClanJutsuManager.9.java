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
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

/** Active clan techniques and their small state machines. */
public final class HeritageClanJutsuManager {
    private static final List<Task> PENDING_TASKS = new ArrayList<>();
    private static final Map<UUID, TimedFactor> DAMAGE_REDUCTION = new HashMap<>();
    private static final Map<UUID, TimedFactor> KNOCKBACK_RESISTANCE = new HashMap<>();
    private static final Map<UUID, Long> CHAKRA_REGEN_SUPPRESSION = new HashMap<>();
    private static final Map<UUID, WhiteHartMountTask> WHITE_HARTS = new HashMap<>();


    private interface Task {
        ServerLevel level();
        boolean tick();
        boolean belongs(UUID playerId);
        default void cleanup() {}
    }
    private record TimedFactor(long expires, float factor) {}
    private enum EuropeanBurst { GREYWIND }

    private static final class FourSymbolsTask implements Task {
        private final ServerLevel level; private final UUID owner; private final long started; private int stage = -1;
        private FourSymbolsTask(ServerLevel level, UUID owner, long started) { this.level = level; this.owner = owner; this.started = started; }
        @Override public ServerLevel level() { return level; }
        @Override public boolean belongs(UUID playerId) { return owner.equals(playerId); }
        @Override public boolean tick() {
            ServerPlayer caster = level.m_7654_().m_6846_().m_11259_(owner);
            if (caster == null || !caster.m_6084_()) return false;
            long age = level.m_46467_() - started;
            if (age >= 480) { finale(caster); return false; }
            int next = (int) (age / 120);
            if (next != stage) {
                stage = next;
                int effect = switch (stage) { case 0 -> 184; case 1 -> 182; case 2 -> 185; default -> 183; };
                RosterJutsuFxEntity.spawnAttached(level, effect, caster, (byte) 0, 125);
            }
            if (stage == 0) {
                DAMAGE_REDUCTION.put(owner, new TimedFactor(level.m_46467_() + 12L, 0.6f));
                KNOCKBACK_RESISTANCE.put(owner, new TimedFactor(level.m_46467_() + 12L, 0f));
            }
            if (level.m_46467_() % 20L == 0L) {
                if (stage == 1) for (LivingEntity target : enemies(caster, caster.m_20182_(), 8.0)) {
                    Vec3 away = target.m_20182_().m_82546_(caster.m_20182_()).m_82541_();
                    target.m_20256_(target.m_20184_().m_82549_(away.m_82490_(0.75)));
                    target.f_19812_ = true;
                    target.m_6469_(caster.m_269291_().m_269075_(caster), scaledDamage(caster, 5f));
                }
                if (stage == 2) for (LivingEntity target : enemies(caster, caster.m_20182_(), 10.0)) {
                    target.m_6469_(caster.m_269291_().m_269075_(caster), scaledDamage(caster, 6f));
                    burst(level, ParticleTypes.f_123744_, target.m_20182_(), 12, 0.35);
                }
                if (stage == 3) for (LivingEntity target : enemies(caster, caster.m_20182_(), 12.0)) {
                    target.m_6469_(caster.m_269291_().m_269075_(caster), scaledDamage(caster, 7f));
                    burst(level, ModParticles.CLAN_LIGHTNING.get(), target.m_20182_().m_82520_(0, 1, 0), 14, 0.35);
                }
            }
            return true;
        }
        private void finale(ServerPlayer caster) {
            for (LivingEntity target : enemies(caster, caster.m_20182_(), 16.0)) {
                target.m_6469_(caster.m_269291_().m_269075_(caster), scaledDamage(caster, 32f));
                Vec3 away = target.m_20182_().m_82546_(caster.m_20182_()).m_82541_();
                target.m_20256_(target.m_20184_().m_82549_(away.m_82490_(1.5)).m_82520_(0, 0.45, 0));
                target.f_19812_ = true;
            }
            PlayerSkillData.drainChakra(caster, PlayerSkillData.getChakra(caster));
            CHAKRA_REGEN_SUPPRESSION.put(caster.m_20148_(), level.m_46467_() + 300L);
            burst(level, ModParticles.JADE_SPARK.get(), caster.m_20182_().m_82520_(0, 1, 0), 120, 5.5);
        }
    }

    private static final class StandardTask implements Task {
        private final ServerLevel level; private final UUID owner; private final Vec3 center; private final long expires;
        private StandardTask(ServerLevel level, UUID owner, Vec3 center, long expires) { this.level = level; this.owner = owner; this.center = center; this.expires = expires; }
        @Override public ServerLevel level() { return level; }
        @Override public boolean belongs(UUID playerId) { return owner.equals(playerId); }
        @Override public boolean tick() {
            ServerPlayer caster = level.m_7654_().m_6846_().m_11259_(owner);
            long now = level.m_46467_();
            if (caster == null || !caster.m_6084_() || now >= expires) return false;
            if (caster.m_20182_().m_82557_(center) <= 144.0) caster.m_7292_(hidden(MobEffects.f_19596_, 14, 0));
            if (now % 60L == 0L) {
                List<LivingEntity> targets = enemies(caster, center, 12.0);
                if (!targets.isEmpty()) {
                    LivingEntity target = targets.get(caster.m_217043_().m_188503_(targets.size()));
                    target.m_6469_(caster.m_269291_().m_269075_(caster), scaledDamage(caster, 9.2f));
                    burst(level, ModParticles.CLAN_LIGHTNING.get(), target.m_20182_().m_82520_(0, 1, 0), 26, 0.5);
                }
            }
            return true;
        }
    }

    private static final class EuropeanProjectileBurstTask implements Task {
        private final ServerLevel level; private final UUID owner; private final long started; private final EuropeanBurst kind; private int fired;
        private EuropeanProjectileBurstTask(ServerLevel level, UUID owner, long started, EuropeanBurst kind) { this.level = level; this.owner = owner; this.started = started; this.kind = kind; }
        @Override public ServerLevel level() { return level; }
        @Override public boolean belongs(UUID playerId) { return owner.equals(playerId); }
        @Override public boolean tick() {
            ServerPlayer caster = level.m_7654_().m_6846_().m_11259_(owner);
            if (caster == null || !caster.m_6084_()) return false;
            long now = level.m_46467_();
            if (fired < 4 && now >= started + fired * 2L) {
                float multiplier = switch (fired) { case 1 -> 0.9f; case 2 -> 0.8f; case 3 -> 0.7f; default -> 1f; };
                spawnProjectile(caster, caster.m_20154_(), "greywind_needle_" + (fired + 1), 1.8, scaledDamage(caster, 6.5f * multiplier), 0.06, null, false);
                fired++;
            }
            return fired < 4;
        }
    }

    private static final class OakguardTask implements Task {
        private final ServerLevel level; private final UUID owner; private long expires;
        private OakguardTask(ServerLevel level, UUID owner, long expires) { this.level = level; this.owner = owner; this.expires = expires; }
        @Override public ServerLevel level() { return level; }
        @Override public boolean belongs(UUID playerId) { return owner.equals(playerId); }
        @Override public boolean tick() {
            ServerPlayer caster = level.m_7654_().m_6846_().m_11259_(owner);
            return caster != null && caster.m_6084_() && level.m_46467_() < expires;
        }
        private boolean intercept(LivingHurtEvent event) {
            if (!event.getEntity().m_20148_().equals(owner) || level.m_46467_() >= expires) return false;
            ServerPlayer caster = level.m_7654_().m_6846_().m_11259_(owner);
            if (caster == null) return false;
            Entity source = event.getSource().m_7640_() != null ? event.getSource().m_7640_() : event.getSource().m_7639_();
            if (source == null) return false;
            Vec3 to = source.m_20182_().m_82546_(caster.m_20182_());
            // Only blocks hits coming from in front of the caster
            if (to.m_165925_() < 1.0e-3 || horizontalLook(caster).m_82526_(new Vec3(to.f_82479_, 0, to.f_82481_).m_82541_()) < 0.5) return false;
            event.setAmount(event.getAmount() * 0.4f);
            expires = 0;
            if (source instanceof Projectile projectile) projectile.m_146870_();
            Entity attacker = event.getSource().m_7639_();
            if (attacker instanceof LivingEntity living && living.m_20280_(caster) <= 36.0) {
                living.m_6469_(caster.m_269291_().m_269075_(caster), scaledDamage(caster, 5f));
                Vec3 away = living.m_20182_().m_82546_(caster.m_20182_()).m_82541_();
                living.m_20256_(living.m_20184_().m_82549_(away.m_82490_(0.55)).m_82520_(0, 0.12, 0));
                living.f_19812_ = true;
            }
            burst(level, ModParticles.HART_WISP.get(), caster.m_20182_().m_82520_(0, 1, 0), 28, 0.7);
            return true;
        }
    }

    private static final class HartMarkTask implements Task {
        private final ServerLevel level; private final UUID owner; private final UUID target; private final long expires;
        private HartMarkTask(ServerLevel level, UUID owner, UUID target, long expires) { this.level = level; this.owner = owner; this.target = target; this.expires = expires; }
        @Override public ServerLevel level() { return level; }
        @Override public boolean belongs(UUID playerId) { return owner.equals(playerId) || target.equals(playerId); }
        @Override public boolean tick() {
            ServerPlayer caster = level.m_7654_().m_6846_().m_11259_(owner);
            Entity marked = level.m_8791_(target);
            if (caster == null || marked == null || !marked.m_6084_() || level.m_46467_() >= expires) return false;
            if (level.m_46467_() % 4L == 0L) level.m_8624_(caster, (SimpleParticleType) ModParticles.HART_WISP.get(), false, marked.m_20185_(), marked.m_20186_() + marked.m_20206_() + 0.25, marked.m_20189_(), 3, 0.15, 0.1, 0.15, 0);
            return true;
        }
    }

    private static final class WhiteHartMountTask implements Task {
        private static final int[] CHAKRA_PER_SECOND = {5, 10, 20, 50};
        private final ServerLevel level; private final UUID owner; private final UUID hart; private int tier = 1;
        private WhiteHartMountTask(ServerLevel level, UUID owner, WhiteHartEntity entity) { this.level = level; this.owner = owner; this.hart = entity.m_20148_(); entity.setSpeedTier(tier); }
        private void advanceTier(ServerPlayer rider) {
            tier = tier % 4 + 1;
            if (level.m_8791_(hart) instanceof WhiteHartEntity deer) deer.setSpeedTier(tier);
            rider.m_5661_(ModText.text("message.heritage.white_hart_tier", tier, CHAKRA_PER_SECOND[tier - 1]), true);
        }
        @Override public ServerLevel level() { return level; }
        @Override public boolean belongs(UUID playerId) { return owner.equals(playerId); }
        @Override public boolean tick() {
            ServerPlayer rider = level.m_7654_().m_6846_().m_11259_(owner);
            Entity entity = level.m_8791_(hart);
            if (rider == null || !rider.m_6084_() || !(entity instanceof WhiteHartEntity deer) || !deer.m_6084_()) return false;
            if (rider.m_20202_() != deer) rider.m_7998_(deer, true);
            deer.setSpeedTier(tier);
            if (rider.f_19797_ % 20 == 0 && !consumeRawChakra(rider, CHAKRA_PER_SECOND[tier - 1])) return false;
            deer.f_19789_ = 0;
            return true;
        }
        @Override public void cleanup() {
            WHITE_HARTS.remove(owner);
            ServerPlayer rider = level.m_7654_().m_6846_().m_11259_(owner);
            if (rider != null && rider.m_20202_() != null && rider.m_20202_().m_20148_().equals(hart)) rider.m_8127_();
            Entity entity = level.m_8791_(hart);
            if (entity != null) entity.m_146870_();
        }
    }

    private static final class MistVeilTask implements Task {
        private final ServerLevel level; private final UUID owner; private final Vec3 center; private final long expires;
        private final UUID slowId = UUID.randomUUID(); private final Set<UUID> slowed = new HashSet<>();
        private MistVeilTask(ServerLevel level, UUID owner, Vec3 center, long expires) { this.level = level; this.owner = owner; this.center = center; this.expires = expires; }
        @Override public ServerLevel level() { return level; }
        @Override public boolean belongs(UUID playerId) { return owner.equals(playerId); }
        @Override public boolean tick() {
            ServerPlayer caster = level.m_7654_().m_6846_().m_11259_(owner);
            long now = level.m_46467_();
            if (caster == null || !caster.m_6084_() || now >= expires) return false;
            Set<UUID> current = new HashSet<>();
            for (LivingEntity target : enemies(caster, center, 36.0)) {
                current.add(target.m_20148_());
                if (slowed.add(target.m_20148_())) setSpeedModifier(target, slowId, "Avalon mist slow", -0.15);
                target.m_7292_(hidden(MobEffects.f_19610_, 30, 0));
            }
            for (UUID id : List.copyOf(slowed)) if (!current.contains(id)) { clearSpeedModifier(level, id, slowId); slowed.remove(id); }
            return true;
        }
        @Override public void cleanup() { for (UUID id : slowed) clearSpeedModifier(level, id, slowId); slowed.clear(); }
    }

    private static final class MistwoodChargeTask implements Task {
        private final ServerLevel level; private final UUID owner; private final long started; private boolean released;
        private MistwoodChargeTask(ServerLevel level, UUID owner, long started) { this.level = level; this.owner = owner; this.started = started; }
        @Override public ServerLevel level() { return level; }
        @Override public boolean belongs(UUID playerId) { return owner.equals(playerId); }
        @Override public boolean tick() {
            ServerPlayer caster = level.m_7654_().m_6846_().m_11259_(owner);
            if (caster == null || !caster.m_6084_()) return false;
            long age = level.m_46467_() - started;
            if (age < 32L && (!released || age < 7L)) {
                if (age % 4L == 0L) burst(level, ModParticles.HART_WISP.get(), caster.m_146892_().m_82549_(caster.m_20154_()), 4 + (int) (age / 8L), 0.16);
                return true;
            }
            float charge = (float) Mth.m_14008_((age - 7.0) / 25.0, 0.0, 1.0);
            spawnProjectile(caster, caster.m_20154_(), "mistwood_arrow", 1.25 + charge, scaledDamage(caster, 11f + 11f * charge), 0.35 + 0.9 * charge, null, false);
            level.m_5594_(null, caster.m_20183_(), SoundEvents.f_11847_, SoundSource.PLAYERS, 0.8f + charge * 0.3f, 1.05f - charge * 0.23f);
            return false;
        }
        @Override public void cleanup() {}
    }

    private static final class MistwoodPoisonPoolTask implements Task {
        private final ServerLevel level; private final UUID owner; private final Vec3 center; private final long expires;
        private MistwoodPoisonPoolTask(ServerLevel level, UUID owner, Vec3 center, long expires) { this.level = level; this.owner = owner; this.center = center; this.expires = expires; }
        @Override public ServerLevel level() { return level; }
        @Override public boolean belongs(UUID playerId) { return owner.equals(playerId); }
        @Override public boolean tick() {
            ServerPlayer caster = level.m_7654_().m_6846_().m_11259_(owner);
            long now = level.m_46467_();
            if (caster == null || now >= expires) return false;
            if (now % 10L == 0L) for (LivingEntity target : enemies(caster, center, 2.5)) target.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 50, 5, false, true, true));
            if (now % 5L == 0L) for (int i = 0; i < 10; i++) {
                double angle = level.f_46441_.m_188500_() * 6.2831854820251465, radius = Math.sqrt(level.f_46441_.m_188500_()) * 2.5;
                level.m_8767_(ParticleTypes.f_123811_, center.f_82479_ + Math.cos(angle) * radius, center.f_82480_ + 0.08, center.f_82481_ + Math.sin(angle) * radius, 1, 0.16, 0.72, 0.12, 0);
            }
            return true;
        }
    }

    private static final class MorriganArrowfallTask implements Task {
        private final ServerLevel level; private final UUID owner; private final UUID body; private final Vec3 returnPos;
        private final float yaw; private final float pitch; private final GameType originalMode;
        private final long expires; private boolean restored; private boolean cancelled;
        private MorriganArrowfallTask(ServerPlayer player, WoodCloneEntity body) {
            this.level = player.m_284548_(); this.owner = player.m_20148_(); this.body = body.m_20148_();
            this.returnPos = player.m_20182_(); this.yaw = player.m_146908_(); this.pitch = player.m_146909_();
            this.originalMode = player.f_8941_.m_9290_(); this.expires = level.m_46467_() + 60L;
            player.f_8941_.m_143473_(GameType.SPECTATOR);
        }
        @Override public ServerLevel level() { return level; }
        @Override public boolean belongs(UUID playerId) { return owner.equals(playerId); }
        @Override public boolean tick() {
            ServerPlayer caster = level.m_7654_().m_6846_().m_11259_(owner);
            if (caster == null || !caster.m_6084_()) return false;
            if (level.m_46467_() < expires) return true;
            Vec3 target = lookPosition(caster, 64.0);
            restore(caster);
            spawnVolley(caster, target);
            return false;
        }
        private void cancelWithoutVolley() {
            cancelled = true;
            ServerPlayer caster = level.m_7654_().m_6846_().m_11259_(owner);
            if (caster != null) restore(caster); else discardBody();
        }
        private void restore(ServerPlayer caster) {
            if (restored) return; restored = true;
            if (caster.f_8941_.m_9290_() != originalMode) caster.f_8941_.m_143473_(originalMode);
            caster.m_8999_(level, returnPos.f_82479_, returnPos.f_82480_, returnPos.f_82481_, yaw, pitch);
            discardBody();
        }
        private void discardBody() {
            Entity entity = level.m_8791_(body);
            if (entity != null) entity.m_146870_();
        }
        private void spawnVolley(ServerPlayer caster, Vec3 target) {
            if (cancelled) return;
            BlockPos ground = findGround(level, BlockPos.m_274446_(target));
            PENDING_TASKS.add(new MorriganDenseVolleyTask(level, owner, Vec3.m_82539_(ground)));
            level.m_5594_(null, ground, SoundEvents.f_11847_, SoundSource.PLAYERS, 1.4f, 0.65f);
        }
        @Override public void cleanup() {
            ServerPlayer caster = level.m_7654_().m_6846_().m_11259_(owner);
            if (caster != null) restore(caster);
            else discardBody();
        }
    }

}
