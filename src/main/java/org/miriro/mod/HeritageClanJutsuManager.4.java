package org.miriro.mod;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;

public final class HeritageClanJutsuManager {
    private static final List<Task> TASKS = new ArrayList<>();
    private static final List<Task> PENDING_TASKS = new ArrayList<>();
    private static final Map<UUID, TimedFactor> DAMAGE_REDUCTION = new HashMap<>();
    private static final Map<UUID, TimedFactor> PROJECTILE_EVASION = new HashMap<>();
    private static final Map<UUID, TimedFactor> KNOCKBACK_RESISTANCE = new HashMap<>();
    private static final Map<UUID, Long> MERIDIAN_DISRUPTION = new HashMap<>();
    private static final Map<UUID, Long> CHAKRA_REGEN_SUPPRESSION = new HashMap<>();
    private static final Map<UUID, Long> TULPAR_FALL_IMMUNITY = new HashMap<>();
    private static final Map<UUID, Mark> NAZAR_MARKS = new HashMap<>();
    private static final Map<UUID, Mark> PREY_MARKS = new HashMap<>();
    private static final Map<UUID, Integer> OLIVE_HITS = new HashMap<>();
    private static final Map<UUID, Integer> JADE_HITS = new HashMap<>();
    private static final Map<UUID, Integer> WOLF_HITS = new HashMap<>();
    private static final Map<UUID, Integer> GREYWIND_HITS = new HashMap<>();
    private static final Map<UUID, AsenaTask> ASENA = new HashMap<>();
    private static final Map<UUID, ChinaDragonTask> CHINA_DRAGONS = new HashMap<>();
    private static final Map<UUID, HealingMessengersTask> HEALING_MESSENGERS = new HashMap<>();
    private static final Map<UUID, WhiteHartMountTask> WHITE_HARTS = new HashMap<>();
    private static final Map<UUID, Long> SANCTUARY_COOLDOWNS = new HashMap<>();
    private static final Map<UUID, Integer> TEMPO = new HashMap<>();
    private static final Map<UUID, BirchSkinTask> BIRCH_SKINS = new HashMap<>();
    private static final Map<UUID, CompasGuardTask> COMPAS_GUARDS = new HashMap<>();
    private static final Map<UUID, DuendeTask> DUENDE_SEQUENCES = new HashMap<>();
    private static final Map<UUID, HarmonicFoundryTask> HARMONIC_FOUNDRIES = new HashMap<>();
    private static final Map<UUID, NorthernSkyLoomTask> NORTHERN_LOOMS = new HashMap<>();
    private static final Map<UUID, TwelveBeatCourtTask> TWELVE_BEAT_COURTS = new HashMap<>();
    private static final Map<UUID, MiradorTask> MIRADOR_PRISMS = new HashMap<>();

    public static double chakraRegenMultiplier(ServerPlayer player) {
        if (CHAKRA_REGEN_SUPPRESSION.getOrDefault(player.m_20148_(), 0L) > player.m_9236_().m_46467_()) {
            return 0.0D;
        }
        double multiplier = MERIDIAN_DISRUPTION.getOrDefault(player.m_20148_(), 0L) > player.m_9236_().m_46467_() ? 0.6D : 1.0D;
        for (var task : java.util.List.copyOf(TASKS)) {
            if (task instanceof MiradorTask mirador && mirador.benefits(player)) {
                multiplier *= 1.1D;
                break;
            }
        }
        return multiplier;
    }

    public static float knockbackMultiplier(LivingEntity target) {
        TimedFactor factor = KNOCKBACK_RESISTANCE.get(target.m_20148_());
        return factor != null && factor.expires > target.m_9236_().m_46467_() ? factor.factor : 1F;
    }

    public static void handleKnockback(LivingKnockBackEvent event) {}

    private static void notifyOffensiveCast(ServerPlayer caster, JutsuType type, int spent) {
        boolean offensive = type != JutsuType.GERMANY_AMBER_RECALL
                && type != JutsuType.RUSSIA_BIRCH_BARK_SECOND_SKIN
                && type != JutsuType.SPAIN_COMPAS_GUARD;
        var court = TWELVE_BEAT_COURTS.get(caster.m_20148_());
        if (offensive && court != null) court.onCast();
        for (var task : java.util.List.copyOf(TASKS)) {
            if (task instanceof HarmonicFoundryTask foundry) foundry.observeChakra(caster, spent);
            if (task instanceof BellArrayTask bells && offensive) bells.observeCast(caster);
            if (task instanceof DeepBellTask bell && offensive) bell.observeCast(caster);
            if (task instanceof NorthernSkyLoomTask loom && offensive) loom.observeChakra(caster, spent);
        }
    }

    public static double chakraCostMultiplier(ServerPlayer player) {
        for (var task : TASKS) {
            if (task instanceof AvalonCitadelTask citadel && citadel.benefits(player)) return 0.85D;
        }
        return 1D;
    }

    public static void onProjectileHit(ClanProjectileEntity projectile, LivingEntity target) {
        if (!(projectile.m_9236_() instanceof ServerLevel level)
                || !(projectile.getOwnerEntity() instanceof ServerPlayer owner)) return;
        long now = level.m_46467_();
        switch (projectile.variant()) {
            case "olive_leaf_1", "olive_leaf_2", "olive_leaf_3" -> {
                int hits = OLIVE_HITS.merge(target.m_20148_(), 1, Integer::sum);
                if (hits >= 2) target.m_7292_(hidden(MobEffects.f_19597_, 40, 0));
                burst(level, ModParticles.OLIVE_IMPACT.get(), target.m_20182_().m_82520_(0D, 1D, 0D), 10, 0.3D);
            }
            case "jade_needle" -> {
                int hits = JADE_HITS.merge(target.m_20148_(), 1, Integer::sum);
                if (hits >= 3) MERIDIAN_DISRUPTION.put(target.m_20148_(), now + 100L);
                if (hits >= 5) target.m_7292_(hidden(MobEffects.f_19613_, 60, 0));
                burst(level, ModParticles.JADE_SPARK.get(), target.m_20182_().m_82520_(0D, 1D, 0D), 6, 0.2D);
            }
            case "spirit_wolf" -> {
                int hits = WOLF_HITS.merge(target.m_20148_(), 1, Integer::sum);
                if (hits >= 3) target.m_7292_(hidden(MobEffects.f_19597_, 60, 1));
                burst(level, ModParticles.WOLF_MARK.get(), target.m_20182_().m_82520_(0D, 1D, 0D), 14, 0.45D);
            }
            case "azure_dragon" -> azureImpact(level, owner, target.m_20182_());
            case "asena_celestial_orb" -> asenaOrbImpact(level, owner, target.m_20182_());
            case "steppe_wind_fang" -> target.m_7292_(hidden(MobEffects.f_19597_, 20, 0));
            case "greywind_needle_1", "greywind_needle_2", "greywind_needle_3", "greywind_needle_4" -> {
                int hits = GREYWIND_HITS.merge(target.m_20148_(), 1, Integer::sum);
                if (hits >= 3) target.m_7292_(hidden(MobEffects.f_19597_, 40, 0));
                burst(level, ModParticles.MIST_NEEDLE.get(), target.m_20182_().m_82520_(0D, 1D, 0D), 10, 0.26D);
            }
            case "moroz_needle" -> RussianMorozutonManager.onNeedleHit(owner, target);
            default -> {}
        }
    }

    public static void onProjectileBlockHit(ClanProjectileEntity projectile) {
        if (!(projectile.m_9236_() instanceof ServerLevel level)
                || !(projectile.getOwnerEntity() instanceof ServerPlayer owner)) return;
        if ("azure_dragon".equals(projectile.variant())) azureImpact(level, owner, projectile.m_20182_());
        else if ("asena_celestial_orb".equals(projectile.variant())) asenaOrbImpact(level, owner, projectile.m_20182_());
    }

    public static boolean isHeritageProjectile(String variant) {
        return variant.startsWith("olive_leaf") || variant.equals("healing_olive_leaf")
                || variant.equals("supreme_healing_olive_leaf") || variant.equals("jade_needle")
                || variant.equals("spirit_wolf") || variant.equals("azure_dragon")
                || variant.equals("steppe_wind_fang") || variant.equals("asena_celestial_orb")
                || variant.startsWith("greywind_needle_") || variant.equals("mistwood_arrow")
                || variant.equals("frozen_river_echo") || variant.equals("mirador_ghost")
                || variant.equals("moroz_needle");
    }

    private static void azureImpact(ServerLevel level, ServerPlayer owner, Vec3 center) {
        burst(level, ModParticles.CLAN_LIGHTNING.get(), center, 42, 1.2D);
        List<LivingEntity> targets = enemies(owner, center, 5D);
        int chained = 0;
        for (LivingEntity target : targets) {
            if (chained >= 3) break;
            target.m_6469_(owner.m_269291_().m_269075_(owner), scaledDamage(owner, chained == 0 ? 14F : 8F));
            target.m_7292_(hidden(MobEffects.f_19597_, 40, 0));
            chained++;
        }
        level.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_12089_, SoundSource.PLAYERS, 1.2F, 1.05F);
    }

    private static void asenaOrbImpact(ServerLevel level, ServerPlayer owner, Vec3 center) {
        burst(level, ModParticles.CLAN_LIGHTNING.get(), center, 72, 2.1D);
        burst(level, ModParticles.TURK_WIND.get(), center, 64, 2.6D);
        level.m_8767_(ParticleTypes.f_123813_, center.f_82479_, center.f_82480_, center.f_82481_, 10, 1.2D, 1.2D, 1.2D, 0.06D);
        level.m_254849_(owner, center.f_82479_, center.f_82480_, center.f_82481_, 12F, Level.ExplosionInteraction.TNT);
    }

    public static void clearPlayer(ServerPlayer player) {
        RussianMorozutonManager.clearPlayer(player);
        UUID id = player.m_20148_();
        TASKS.removeIf(task -> {
            if (!task.belongs(id)) return false;
            task.cleanup();
            return true;
        });
        PENDING_TASKS.removeIf(task -> task.belongs(id));
        DAMAGE_REDUCTION.remove(id);
        PROJECTILE_EVASION.remove(id);
        KNOCKBACK_RESISTANCE.remove(id);
        MERIDIAN_DISRUPTION.remove(id);
        CHAKRA_REGEN_SUPPRESSION.remove(id);
        TULPAR_FALL_IMMUNITY.remove(id);
        ASENA.remove(id);
        CHINA_DRAGONS.remove(id);
        HEALING_MESSENGERS.remove(id);
        WHITE_HARTS.remove(id);
        SANCTUARY_COOLDOWNS.remove(id);
        TEMPO.remove(id);
        BIRCH_SKINS.remove(id);
        COMPAS_GUARDS.remove(id);
        DUENDE_SEQUENCES.remove(id);
        MIRADOR_PRISMS.remove(id);
        HARMONIC_FOUNDRIES.remove(id);
        NORTHERN_LOOMS.remove(id);
        TWELVE_BEAT_COURTS.remove(id);
        NAZAR_MARKS.entrySet().removeIf(e -> e.getKey().equals(id) || e.getValue().owner.equals(id));
        PREY_MARKS.entrySet().removeIf(e -> e.getKey().equals(id) || e.getValue().owner.equals(id));
    }

    public static void clear(ServerLevel level) {
        RussianMorozutonManager.clear(level);
        TASKS.removeIf(task -> {
            if (task.level() != level) return false;
            task.cleanup();
            return true;
        });
        PENDING_TASKS.removeIf(task -> task.level() == level);
        ASENA.entrySet().removeIf(e -> e.getValue().level == level);
        CHINA_DRAGONS.entrySet().removeIf(e -> e.getValue().level == level);
        HEALING_MESSENGERS.entrySet().removeIf(e -> e.getValue().level == level);
        WHITE_HARTS.entrySet().removeIf(e -> e.getValue().level == level);
    }

    private static void cleanupMaps(long now) {
        DAMAGE_REDUCTION.entrySet().removeIf(e -> e.getValue().expires <= now);
        PROJECTILE_EVASION.entrySet().removeIf(e -> e.getValue().expires <= now);
        KNOCKBACK_RESISTANCE.entrySet().removeIf(e -> e.getValue().expires <= now);
        MERIDIAN_DISRUPTION.entrySet().removeIf(e -> e.getValue() <= now);
        CHAKRA_REGEN_SUPPRESSION.entrySet().removeIf(e -> e.getValue() <= now);
        TULPAR_FALL_IMMUNITY.entrySet().removeIf(e -> e.getValue() <= now);
        NAZAR_MARKS.entrySet().removeIf(e -> e.getValue().expires <= now);
        PREY_MARKS.entrySet().removeIf(e -> e.getValue().expires <= now);
        if (now % 100L == 0L) {
            OLIVE_HITS.clear();
            JADE_HITS.clear();
            WOLF_HITS.clear();
            GREYWIND_HITS.clear();
        }
    }

    private static boolean isInsideOwnStandard(ServerPlayer player) {
        for (Task task : TASKS) {
            if (task instanceof StandardTask standard && standard.owner.equals(player.m_20148_())
                    && standard.level == player.m_284548_()
                    && standard.center.m_82557_(player.m_20182_()) <= 144D) {
                return true;
            }
        }
        return false;
    }

    private static ClanProjectileEntity spawnProjectile(
            ServerPlayer owner, Vec3 direction, String variant, double speed,
            float damage, double knockback, LivingEntity target, boolean alternate
    ) {
        ClanProjectileEntity projectile = new ClanProjectileEntity(
                owner.m_284548_(), owner, direction, variant, speed, damage, knockback, target, alternate
        );
        owner.m_284548_().m_7967_(projectile);
        return projectile;
    }

    private static LivingEntity findTarget(ServerPlayer player, double range) {
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_().m_82541_();
        Vec3 end = eye.m_82549_(look.m_82490_(range));
        AABB search = player.m_20191_().m_82369_(look.m_82490_(range)).m_82400_(2D);
        EntityHitResult hit = ProjectileUtil.m_150175_(player.m_9236_(), player, eye, end, search,
                entity -> entity instanceof LivingEntity candidate && validEnemy(player, candidate),
                (float) (range * range));
        if (hit != null && hit.m_82443_() instanceof LivingEntity living) return living;
        return player.m_284548_().m_6443_(LivingEntity.class, player.m_20191_().m_82400_(range),
                target -> validEnemy(player, target) && player.m_142582_(target)).stream()
                .filter(target -> target.m_146892_().m_82546_(eye).m_82541_().m_82526_(look) > 0.78D)
                .min(Comparator.comparingDouble(player::m_20280_)).orElse(null);
    }

    private static LivingEntity findDuelTarget(ServerPlayer player, double range) {
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_().m_82541_();
        Vec3 end = eye.m_82549_(look.m_82490_(range));
        AABB search = player.m_20191_().m_82369_(look.m_82490_(range)).m_82400_(2D);
        EntityHitResult hit = ProjectileUtil.m_150175_(player.m_9236_(), player, eye, end, search,
                entity -> entity instanceof LivingEntity candidate && candidate != player
                        && candidate.m_6084_() && !candidate.m_5833_(), (float) (range * range));
        if (hit != null && hit.m_82443_() instanceof LivingEntity living) return living;
        return player.m_284548_().m_6443_(LivingEntity.class, player.m_20191_().m_82400_(range),
                candidate -> candidate != player && candidate.m_6084_()
                        && !candidate.m_5833_() && player.m_142582_(candidate)).stream()
                .filter(candidate -> {
                    Vec3 delta = candidate.m_146892_().m_82546_(eye);
                    return delta.m_82556_() <= range * range && delta.m_82541_().m_82526_(look) > 0.6D;
                })
                .min(Comparator.comparingDouble(player::m_20280_)).orElse(null);
    }

    private static Vec3 lookPosition(ServerPlayer player, double range) {
        Vec3 eye = player.m_146892_();
        Vec3 end = eye.m_82549_(player.m_20154_().m_82490_(range));
        BlockHitResult hit = player.m_9236_().m_45547_(
                new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player)
        );
        return hit.m_6662_() == HitResult.Type.MISS ? end : hit.m_82450_();
    }

    private static Vec3 horizontalLook(LivingEntity entity) {
        Vec3 look = entity.m_20154_();
        Vec3 horizontal = new Vec3(look.f_82479_, 0D, look.f_82481_);
        return horizontal.m_82556_() < 0.001D ? new Vec3(0D, 0D, 1D) : horizontal.m_82541_();
    }

    private static BlockPos findGround(ServerLevel level, BlockPos origin) {
        for (int offset = 5; offset >= -12; offset--) {
            BlockPos pos = origin.m_7918_(0, offset, 0);
            if (level.m_8055_(pos).m_60795_()
                    && level.m_8055_(pos.m_7495_()).m_60804_(level, pos.m_7495_())) {
                return pos.m_7495_();
            }
        }
        return origin.m_7495_();
    }

    private static boolean isGrounded(LivingEntity entity) {
        BlockPos below = entity.m_20183_().m_7495_();
        return entity.m_20096_() || entity.m_9236_().m_8055_(below).m_60804_(entity.m_9236_(), below);
    }

    private static boolean validEnemy(ServerPlayer owner, LivingEntity target) {
        return target != owner && target.m_6084_() && !target.m_5833_() && !isAlly(owner, target);
    }

    private static boolean isAlly(ServerPlayer owner, LivingEntity other) {
        if (owner == other) return true;
        if (other instanceof AsenaWolfEntity wolf && wolf.isFormOwner(owner.m_20148_())) return true;
        if (other instanceof Player player && owner.m_5647_() != null && owner.m_5647_() == player.m_5647_()) return true;
        return VillageAffiliation.areProtectedAllies(owner.m_284548_(), owner, other);
    }

    private static java.util.List<LivingEntity> enemies(ServerPlayer owner, Vec3 center, double radius) {
        return owner.m_284548_().m_6443_(LivingEntity.class, new AABB(center, center).m_82400_(radius),
                target -> validEnemy(owner, target));
    }

    private static void coneDamage(
            ServerPlayer owner, double range, double dotLimit, float damage,
            double knockback, net.minecraft.world.effect.MobEffect effect
    ) {
        Vec3 look = owner.m_20154_().m_82541_();
        for (LivingEntity target : owner.m_284548_().m_6443_(LivingEntity.class,
                owner.m_20191_().m_82369_(look.m_82490_(range)).m_82400_(range * 0.55D),
                entity -> validEnemy(owner, entity))) {
            Vec3 delta = target.m_20191_().m_82399_().m_82546_(owner.m_146892_());
            double distance = delta.m_82553_();
            if (distance > range || distance < 0.01D || delta.m_82541_().m_82526_(look) < dotLimit) continue;
            float falloff = (float) Mth.m_14008_(1.15D - distance / (range * 1.8D), 0.5D, 1D);
            target.m_6469_(owner.m_269291_().m_269075_(owner), damage * falloff);
            target.m_20256_(target.m_20184_().m_82549_(look.m_82490_(knockback * falloff)).m_82520_(0D, 0.15D, 0D));
            target.f_19812_ = true;
            if (effect != null) target.m_7292_(hidden(effect, 60, 0));
        }
    }

    private interface Task {
        ServerLevel level();

        boolean tick();

        boolean belongs(UUID playerId);

        default void cleanup() {}
    }

    private record TimedFactor(long expires, float factor) {}

    private static final class Mark {
        private final UUID owner;
        private final UUID target;
        private final long expires;

        private Mark(UUID owner, long expires) {
            this(owner, new UUID(0L, 0L), expires);
        }

        private Mark(UUID owner, UUID target, long expires) {
            this.owner = owner;
            this.target = target;
            this.expires = expires;
        }
    }

}
