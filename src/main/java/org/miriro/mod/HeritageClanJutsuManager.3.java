package org.miriro.mod;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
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
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public final class HeritageClanJutsuManager {
    private static final List<Task> TASKS = new ArrayList<>();
    private static final List<Task> PENDING_TASKS = new ArrayList<>();
    private static final Map<UUID, TimedFactor> DAMAGE_REDUCTION = new HashMap<>();
    private static final Map<UUID, TimedFactor> PROJECTILE_EVASION = new HashMap<>();
    private static final Map<UUID, Long> TULPAR_FALL_IMMUNITY = new HashMap<>();
    private static final Map<UUID, Mark> NAZAR_MARKS = new HashMap<>();
    private static final Map<UUID, Long> NAZAR_COOLDOWNS = new HashMap<>();
    private static final Map<UUID, Mark> PREY_MARKS = new HashMap<>();
    private static final Map<UUID, AsenaTask> ASENA = new HashMap<>();
    private static final Map<UUID, ChinaDragonTask> CHINA_DRAGONS = new HashMap<>();
    private static final Map<UUID, BirchSkinTask> BIRCH_SKINS = new HashMap<>();
    private static final Map<UUID, CompasGuardTask> COMPAS_GUARDS = new HashMap<>();
    private static final Map<UUID, DuendeTask> DUENDE_SEQUENCES = new HashMap<>();
    private static final Map<UUID, TwelveBeatCourtTask> TWELVE_BEAT_COURTS = new HashMap<>();

    private interface Task {
        ServerLevel level();
        boolean tick();
        boolean belongs(UUID ownerId);
        default void cleanup() {}
    }

    private record TimedFactor(long expires, float factor) {}

    private static final class Mark {
        private final UUID owner;
        private final UUID target;
        private final long expires;

        private Mark(UUID owner, long expires) { this(owner, new UUID(0L, 0L), expires); }
        private Mark(UUID owner, UUID target, long expires) {
            this.owner = owner; this.target = target; this.expires = expires;
        }
    }

    private static boolean eightDirectionStep(ServerPlayer p) {
        Vec3 move = p.m_20184_();
        Vec3 motion = new Vec3(move.f_82479_, 0.0, move.f_82481_);
        if (motion.m_82556_() < 0.02) {
            motion = horizontalLook(p);
        }

        TASKS.add(new DashTask(p.m_284548_(), p.m_20148_(),
                motion.m_82541_(), 8.0, 7));
        PROJECTILE_EVASION.put(p.m_20148_(), new TimedFactor(
                p.m_9236_().m_46467_() + 8L, 0.35f));
        RosterJutsuFxEntity.spawnAt(p.m_284548_(),
                181,
                p.m_20182_().m_82520_(0.0, -0.15, 0.0), 8);
        return true;
    }

    private static boolean cloudSerpent(ServerPlayer p) {
        Vec3 at = lookPosition(p, 20.0);

        TASKS.add(new VortexTask(p.m_284548_(), p.m_20148_(), at,
                p.m_9236_().m_46467_() + 80L));
        RosterJutsuFxEntity.spawnAt(p.m_284548_(),
                181, at, 80);
        return true;
    }

    private static boolean whiteTiger(ServerPlayer p) {

        TASKS.add(new TigerRoarTask(p.m_284548_(), p.m_20148_(),
                p.m_9236_().m_46467_()));
        RosterJutsuFxEntity.spawnAttached(p.m_284548_(),
                182, p, (byte) 2, 30);
        return true;
    }

    private static boolean azureDragon(ServerPlayer p) {
        LivingEntity target = findTarget(p, 30.0);
        Vec3 dir = target == null ? p.m_20154_()
                : target.m_146892_().m_82546_(p.m_146892_());
        ClanProjectileEntity projectile = spawnProjectile(p, dir,
                "azure_dragon", 0.78,
                scaledDamage(p, 18.0f), 0.75, target, false);
        RosterJutsuFxEntity.spawnAttached(p.m_284548_(),
                183, projectile,
                (byte) 0, 100);
        return true;
    }

    private static boolean fourSymbols(ServerPlayer p) {
        TASKS.add(new FourSymbolsTask(p.m_284548_(), p.m_20148_(),
                p.m_9236_().m_46467_()));
        return true;
    }

    private static boolean steppeWindFang(ServerPlayer p) {
        spawnProjectile(p, p.m_20154_(),
                "steppe_wind_fang", 1.70,
                scaledDamage(p, 7.0f), 0.35, null, false);
        return true;
    }

    private static boolean nazarSeal(ServerPlayer p) {
        long now = p.m_9236_().m_46467_();
        long readyAt = NAZAR_COOLDOWNS.getOrDefault(p.m_20148_(), 0L);
        if (now < readyAt) {
            p.m_5661_(ModText.text("message.heritage.nazar_cooldown",
                    Mth.m_14165_((readyAt - now) / 20.0)), true);
            return false;
        }
        LivingEntity target = findTarget(p, 15.0);
        if (target == null) {
            noTarget(p);
            return false;
        }

        long expiry = now + 160L;
        NAZAR_COOLDOWNS.put(p.m_20148_(), now + 1200L);
        NAZAR_MARKS.put(target.m_20148_(), new Mark(p.m_20148_(), expiry));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 160, 0, false, false, true));

        TASKS.removeIf(t -> {
            if (t instanceof NazarFocusTask focus && focus.target.equals(target.m_20148_())) {
                focus.cleanup();
                return true;
            }
            return false;
        });
        TASKS.add(new NazarFocusTask(p.m_284548_(), p.m_20148_(),
                target.m_20148_(), expiry));
        p.m_284548_().m_8624_(p, ModParticles.WOLF_MARK.get(), false,
                target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.65,
                target.m_20189_(), 28, 0.42, 0.55, 0.42, 0.02);
        p.m_5661_(ModText.text("message.heritage.nazar_marked", target.m_5446_()), true);
        return true;
    }

    private static boolean tulparStep(ServerPlayer p) {
        Vec3 direction = p.m_20154_().m_82541_();

        TASKS.add(new DashTask(p.m_284548_(), p.m_20148_(), direction, 12.0, 9));
        TULPAR_FALL_IMMUNITY.put(p.m_20148_(), p.m_9236_().m_46467_() + 80L);
        RosterJutsuFxEntity.spawnAttached(p.m_284548_(),
                186, p, (byte) 0, 14);
        return true;
    }

    private static boolean spiritWolves(ServerPlayer p) {
        LivingEntity target = findTarget(p, 24.0);
        if (target == null) {
            noTarget(p);
            return false;
        }
        Vec3 center = target.m_146892_().m_82546_(p.m_146892_()).m_82541_();
        Vec3 side = center.m_82537_(new Vec3(0.0, 1.0, 0.0));
        if (side.m_82556_() < 0.01) side = new Vec3(1.0, 0.0, 0.0);
        side = side.m_82541_();
        for (int index = -1; index <= 1; index++) {
            double angle = index * 0.34;
            Vec3 spread = center.m_82549_(side.m_82490_(angle)).m_82541_();
            ClanProjectileEntity projectile = spawnProjectile(p,
                    spread, "spirit_wolf", 0.72,
                    scaledDamage(p, 8.0f), 0.55, target, index == 0);
            RosterJutsuFxEntity.spawnAttached(p.m_284548_(),
                    187, projectile,
                    (byte) 0, 200);
        }
        return true;
    }

    private static boolean ergenekon(ServerPlayer p) {
        Vec3 forward = horizontalLook(p);
        Vec3 center = p.m_20182_().m_82549_(forward.m_82490_(1.2));
        BlockPos ground = findGround(p.m_284548_(), BlockPos.m_274446_(center));
        RosterJutsuFxEntity spirit = RosterJutsuFxEntity.spawnAt(p.m_284548_(),
                188,
                Vec3.m_82539_(ground.m_7494_()), 60);
        spirit.m_146922_((float) Math.toDegrees(Math.atan2(-forward.f_82479_, forward.f_82481_)));

        TASKS.add(new ErgenekonWolfTask(p.m_284548_(),
                p.m_20148_(), spirit.m_20148_(), forward));
        return true;
    }

    private static boolean thunderStandard(ServerPlayer p) {
        BlockPos ground = findGround(p.m_284548_(),
                BlockPos.m_274446_(lookPosition(p, 8.0)));
        Vec3 at = Vec3.m_82512_(ground.m_7494_());

        TASKS.add(new StandardTask(p.m_284548_(), p.m_20148_(),
                at, p.m_9236_().m_46467_() + 300L));
        RosterJutsuFxEntity.spawnAt(p.m_284548_(),
                189, at, 300);
        return true;
    }

    private static boolean asena(ServerPlayer p) {
        if (p.m_20159_()) p.m_8127_();
        AsenaWolfEntity wolf = new AsenaWolfEntity(ModEntities.ASENA_WOLF.get(), p.m_284548_());
        wolf.setFormOwner(p);
        wolf.m_7678_(p.m_20185_(), p.m_20186_(), p.m_20189_(), p.m_146908_(), 0f);

        if (!p.m_284548_().m_7967_(wolf)) { wolf.m_146870_(); return false; }
        AsenaTask task = new AsenaTask(p.m_284548_(), p.m_20148_(),
                wolf.m_20148_(), p.m_9236_().m_46467_() + 20L * 180L);
        ASENA.put(p.m_20148_(), task); TASKS.add(task);
        p.m_5661_(ModText.text("message.heritage.asena_active"), true);
        return true;
    }

    private static boolean chinaDragon(ServerPlayer p) {
        ChinaCelestialDragonEntity dragon = new ChinaCelestialDragonEntity(ModEntities.CHINA_CELESTIAL_DRAGON.get(), p.m_284548_());
        dragon.setFormOwner(p);
        dragon.m_7678_(p.m_20185_(), p.m_20186_(), p.m_20189_(), p.m_146908_(), p.m_146909_());

        if (!p.m_284548_().m_7967_(dragon)) { dragon.m_146870_(); return false; }
        ChinaDragonTask task = new ChinaDragonTask(p.m_284548_(), p, dragon.m_20148_(), p.m_9236_().m_46467_() + 3600L);
        CHINA_DRAGONS.put(p.m_20148_(), task); TASKS.add(task);
        task.enableFlight(p);
        p.m_5661_(ModText.text("message.heritage.china_dragon_active"), true);
        return true;
    }

    private static void deactivateAsena(ServerPlayer p) {
        AsenaTask task = ASENA.get(p.m_20148_());
        if (task != null) { TASKS.remove(task); task.cleanup();
            p.m_5661_(ModText.text("message.heritage.asena_closed"), true); }
    }

    private static void deactivateChinaDragon(ServerPlayer p) {
        ChinaDragonTask task = CHINA_DRAGONS.get(p.m_20148_());
        if (task != null) { TASKS.remove(task); task.cleanup();
            p.m_5661_(ModText.text("message.heritage.china_dragon_closed"), true); }
    }

    public static void handleAsenaAction(ServerPlayer p, boolean ranged) {
        AsenaTask task = ASENA.get(p.m_20148_());
        if (task == null || !(p.m_284548_().m_8791_(task.wolfId) instanceof AsenaWolfEntity wolf)
                || !wolf.isFormOwner(p.m_20148_())) return;
        if (p.m_6144_() && PlayerJutsuData.getSelectedJutsu(p) == JutsuType.TURK_ASENA_CELESTIAL_WOLF) {
            deactivateAsena(p);
            return;
        }
        if (ranged) {
            if (PlayerSkillData.getChakra(p) < 400) {
                p.m_5661_(ModText.text("message.not_enough_chakra"), true);
                return;
            }
            if (!wolf.beginOrbAttack() || !consumeRawChakra(p, 400)) return;
            Vec3 dir = p.m_20154_().m_82541_();
            ClanProjectileEntity orb = spawnProjectile(p, dir,
                    "asena_celestial_orb", 1.25, 0.0f, 0.0, null, false);
            orb.m_6034_(wolf.m_20185_() + dir.f_82479_ * 1.45,
                    wolf.m_20186_() + 1.3 + dir.f_82480_ * 1.45,
                    wolf.m_20189_() + dir.f_82481_ * 1.45);
            p.m_284548_().m_5594_(null, wolf.m_20183_(), SoundEvents.f_11739_,
                    SoundSource.PLAYERS, 1.15f, 1.35f);
            return;
        }
        if (!wolf.beginMeleeAttack()) return;
        Vec3 dir = p.m_20154_().m_82541_();
        LivingEntity victim = enemies(p, wolf.m_20182_().m_82549_(dir.m_82490_(2.2)), 3.2).stream()
                .filter(e -> e.m_20191_().m_82399_().m_82546_(wolf.m_20182_().m_82520_(0.0, 0.8, 0.0))
                        .m_82541_().m_82526_(dir) > 0.20)
                .min(Comparator.comparingDouble(wolf::m_20280_)).orElse(null);
        if (victim != null) {
            victim.m_6469_(p.m_269291_().m_269075_(p), scaledDamage(p, 18.0f));
            victim.m_147240_(0.75, wolf.m_20185_() - victim.m_20185_(), wolf.m_20189_() - victim.m_20189_());
            burst(p.m_284548_(), ModParticles.TURK_WIND.get(),
                    victim.m_20182_().m_82520_(0.0, 1.0, 0.0), 18, 0.45);
            p.m_284548_().m_5594_(null, victim.m_20183_(),
                    SoundEvents.f_12619_, SoundSource.PLAYERS, 1.2f, 0.75f);
        }
    }

    public static void setChinaDragonBreathing(ServerPlayer p, boolean active) {
        ChinaDragonTask task = CHINA_DRAGONS.get(p.m_20148_());
        if (task == null) return;
        if (active && p.m_6144_() && PlayerJutsuData.getSelectedJutsu(p)
                == JutsuType.CHINA_CELESTIAL_DRAGON_TRANSFORMATION) {
            deactivateChinaDragon(p);
            return;
        }
        task.breathing = active;
    }

    public static void tickPlayer(ServerPlayer p) {
        long now = p.m_9236_().m_46467_();
        UUID owner = p.m_20148_();
        cleanupMaps(now);

        Mark nazar = NAZAR_MARKS.entrySet().stream()
                .filter(e -> e.getValue().owner.equals(owner) && e.getValue().expires > now)
                .map(Map.Entry::getValue).findFirst().orElse(null);

        if (nazar != null && p.f_19797_ % 5 == 0) {
            for (Map.Entry<UUID, Mark> mark : NAZAR_MARKS.entrySet()) {
                if (!mark.getValue().owner.equals(owner) || mark.getValue().expires <= now) continue;
                Entity target = p.m_284548_().m_8791_(mark.getKey());
                if (target == null || target.m_20280_(p) > 900.0) {
                    NAZAR_MARKS.remove(mark.getKey());
                    break;
                }
                p.m_284548_().m_8624_(p, ModParticles.WOLF_MARK.get(), false,
                        target.m_20185_(), target.m_20186_() + target.m_20206_() + 0.30,
                        target.m_20189_(), 3, 0.10, 0.10, 0.10, 0.0);
            }
        }

        if (hasAmberRecall(p) && p.f_19797_ % 10 == 0) {
            p.m_284548_().m_8767_(ModParticles.AMBER_FRAGMENT.get(),
                    p.m_20185_(), p.m_20188_() + 0.12, p.m_20189_(),
                    1, 0.08, 0.04, 0.08, 0.0);
        }

        /* Av işareti: oyuncu zaten hedefe doğru ilerliyorsa hızını
         * hafifçe hedefe yöneltir. */
        Mark prey = PREY_MARKS.values().stream()
                .filter(m -> m.owner.equals(owner) && m.expires > now)
                .findFirst().orElse(null);
        if (prey != null) {
            Entity target = p.m_284548_().m_8791_(prey.target);
            if (target != null) {
                Vec3 toTarget = target.m_20182_().m_82546_(p.m_20182_());
                Vec3 velocity = p.m_20184_();
                if (toTarget.m_82556_() > 0.10 && velocity.m_165925_() > 0.001
                        && toTarget.m_82541_().m_82526_(velocity.m_82541_()) > 0.35) {
                    p.m_20256_(velocity.m_82549_(toTarget.m_82541_().m_82490_(0.018)));
                    p.f_19812_ = true;
                }
                if (p.f_19797_ % 5 == 0) {
                    p.m_284548_().m_8624_(p, ModParticles.WOLF_MARK.get(), false,
                            target.m_20185_(), target.m_20186_() + target.m_20206_() + 0.20,
                            target.m_20189_(), 2, 0.08, 0.08, 0.08, 0.0);
                }
            }
        }
    }

    public static void tickLevel(ServerLevel level) {
        var it = TASKS.iterator();

        while (it.hasNext()) {
            Task task = it.next(); if (task.level() != level) continue;

            if (!task.tick()) { task.cleanup(); it.remove(); }
        }
        if (!PENDING_TASKS.isEmpty()) { TASKS.addAll(PENDING_TASKS); PENDING_TASKS.clear(); }
        RussianMorozutonManager.tickLevel(level);
    }

    public static void handleLivingHurt(LivingHurtEvent event) {
        LivingEntity victim = event.getEntity();
        long now = victim.m_9236_().m_46467_();

        BirchSkinTask birch = BIRCH_SKINS.get(victim.m_20148_());
        if (birch != null && birch.absorb(event)) return;
        CompasGuardTask compas = COMPAS_GUARDS.get(victim.m_20148_());
        if (compas != null) compas.parry(event);
        for (Task task : List.copyOf(TASKS)) {
            if (task instanceof OakguardTask guard && guard.intercept(event)) return;
            if (task instanceof CrownlessKnightTask knight && knight.intercept(event)) return;
        }

        TimedFactor reduction = DAMAGE_REDUCTION.get(victim.m_20148_());
        if (reduction != null && reduction.expires > now) event.setAmount(event.getAmount() * reduction.factor);
        TimedFactor evasion = PROJECTILE_EVASION.get(victim.m_20148_());
        if (evasion != null && evasion.expires > now && event.getSource().m_7640_() instanceof Projectile) {
            event.setAmount(event.getAmount() * evasion.factor);
        }
        if (victim instanceof ServerPlayer p && "fall".equals(event.getSource().m_19385_())
                && (TULPAR_FALL_IMMUNITY.getOrDefault(p.m_20148_(), 0L) > now || ASENA.containsKey(p.m_20148_()))) {
            event.setCanceled(true); return;
        }

        if (event.getSource().m_7639_() instanceof ServerPlayer attacker) {
            DuendeTask duende = DUENDE_SEQUENCES.get(attacker.m_20148_());
            if (duende != null) duende.onHit(event);
            TwelveBeatCourtTask court = TWELVE_BEAT_COURTS.get(attacker.m_20148_());
            if (court != null) court.onHit();
        }

        if (event.getSource().m_7639_() instanceof ServerPlayer attacker
                && ASENA.containsKey(attacker.m_20148_()) && victim == attacker
                && event.getSource().m_19385_().contains("explosion")) {
            event.setCanceled(true); return;
        }
        if (event.getSource().m_7639_() instanceof LivingEntity wolf) {
            Mark wolfMark = NAZAR_MARKS.get(wolf.m_20148_());
            if (wolfMark != null && wolfMark.expires > now) {
                /* Nazar işaretli saldırganın verdiği hasar %10 azalır. */
                event.setAmount(event.getAmount() * 0.9f);
                ServerPlayer owner = wolf.m_20194_() == null ? null
                        : wolf.m_20194_().m_6846_().m_11259_(wolfMark.owner);
                if (owner != null && owner.m_284548_() == wolf.m_9236_()) {
                    owner.m_284548_().m_8624_(owner, ModParticles.WOLF_MARK.get(), false,
                            wolf.m_20185_(), wolf.m_20186_() + wolf.m_20206_() * 0.70, wolf.m_20189_(),
                            8, 0.25, 0.35, 0.25, 0.01);
                }
            }
        }
        for (Task task : List.copyOf(TASKS)) {
            if (task instanceof AvalonCitadelTask citadel) citadel.protect(event);
        }
        if (event.getSource().m_7639_() instanceof ServerPlayer p && ASENA.containsKey(p.m_20148_()) && victim != p) {
            if (event.getSource().m_7640_() == p) {
                burst(p.m_284548_(), ModParticles.TURK_WIND.get(), victim.m_20182_().m_82520_(0.0, 1.0, 0.0), 8, 0.30);
            }
            PREY_MARKS.put(victim.m_20148_(), new Mark(p.m_20148_(), victim.m_20148_(), now + 100L));
        }
        for (Task task : TASKS) {
            if (task instanceof SanctuaryTask shield) shield.absorbVanillaProjectile(event);
        }
    }

    public static boolean absorbJutsuProjectile(AbstractJutsuProjectileEntity projectile,
                                                LivingEntity target, float previousDamage) {
        if (!(projectile.m_9236_() instanceof ServerLevel)) {
            return false;
        }

        for (Task task : TASKS) {
            if (task instanceof SanctuaryTask shield
                    && shield.absorbJutsuProjectile(projectile, target, previousDamage)) {
                return true;
            }
        }
        return false;
    }

}
