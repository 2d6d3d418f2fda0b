package org.miriro.mod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class HeritageClanJutsuManager {
    private static final List<Task> TASKS = new ArrayList<>();
    private static final List<Task> PENDING_TASKS = new ArrayList<>();
    private static final Map<UUID, HealingMessengersTask> HEALING_MESSENGERS = new HashMap<>();
    private static final Map<UUID, WhiteHartMountTask> WHITE_HARTS = new HashMap<>();
    private static final Map<UUID, Long> SANCTUARY_COOLDOWNS = new HashMap<>();
    private static final Map<UUID, BirchSkinTask> BIRCH_SKINS = new HashMap<>();
    private static final Map<UUID, CompasGuardTask> COMPAS_GUARDS = new HashMap<>();
    private static final Map<UUID, DuendeTask> DUENDE_SEQUENCES = new HashMap<>();
    private static final Map<UUID, HarmonicFoundryTask> HARMONIC_FOUNDRIES = new HashMap<>();
    private static final Map<UUID, NorthernSkyLoomTask> NORTHERN_LOOMS = new HashMap<>();
    private static final Map<UUID, TwelveBeatCourtTask> TWELVE_BEAT_COURTS = new HashMap<>();
    private static final Map<UUID, MiradorTask> MIRADOR_PRISMS = new HashMap<>();

    private interface Task { ServerLevel level(); boolean tick(); boolean belongs(UUID owner); default void cleanup() {} }
    private enum ProjectileBurst { OLIVE, JADE }
    private enum EuropeanBurst { GREYWIND }

    private static boolean clockheart(ServerPlayer p) {
        double scale = germanFoundryMultiplier(p);
        Vec3 center = lookPosition(p, 12.0 * scale);
        TASKS.add(new ClockheartTask(p, center, 7.0 * scale, 0.06 * scale, p.m_9236_().m_46467_() + 240L)); return true;
    }
    private static boolean bellArray(ServerPlayer p) {
        double scale = germanFoundryMultiplier(p);
        for (int i = 0; i < 5; i++) {
            double angle = Math.PI * 2.0 * i / 5.0;
            RosterJutsuFxEntity.spawnAt(p.m_284548_(), 210, p.m_20182_().m_82520_(Math.cos(angle) * 8.0 * scale, 0.0, Math.sin(angle) * 8.0 * scale), 280);
        }
        TASKS.add(new BellArrayTask(p, p.m_20182_(), scale, p.m_9236_().m_46467_() + 280L));
        return true;
    }
    private static boolean harmonicFoundry(ServerPlayer p) {
        HarmonicFoundryTask task = new HarmonicFoundryTask(p, p.m_9236_().m_46467_() + 1680L);
        HARMONIC_FOUNDRIES.put(p.m_20148_(), task); TASKS.add(task); return true;
    }
    private static boolean rimeglassShardfall(ServerPlayer p) {
        Vec3 side = lookPosition(p, 16.0);
        RosterJutsuFxEntity.spawnAt(p.m_284548_(), 212, side.m_82520_(0.0, 4.0, 0.0), 38);
        TASKS.add(new RimeglassTask(p, side, p.m_9236_().m_46467_())); return true;
    }
    private static boolean birchBark(ServerPlayer p) { BirchSkinTask task = new BirchSkinTask(p, p.m_9236_().m_46467_() + 160L); BIRCH_SKINS.put(p.m_20148_(), task); TASKS.add(task); return true; }
    private static boolean deepBell(ServerPlayer p) {
        Vec3 center = lookPosition(p, 14.0); RosterJutsuFxEntity.spawnAt(p.m_284548_(), 213, center, 105); TASKS.add(new DeepBellTask(p, center, p.m_9236_().m_46467_())); return true;
    }
    private static boolean auroraRail(ServerPlayer p) { TASKS.add(new AuroraRailTask(p, p.m_20182_(), horizontalLook(p), p.m_9236_().m_46467_() + 140L)); return true; }
    private static boolean whiteSilence(ServerPlayer p) { TASKS.add(new WhiteSilenceTask(p, p.m_20182_(), p.m_9236_().m_46467_() + 160L)); return true; }
    private static boolean frozenRiver(ServerPlayer p) {
        Vec3 start = p.m_20182_().m_82549_(horizontalLook(p).m_82490_(3.0));
        RosterJutsuFxEntity.spawnAt(p.m_284548_(), 214, start, 80);
        TASKS.add(new FrozenRiverTask(p, start, horizontalLook(p), p.m_9236_().m_46467_() + 80L));
        return true;
    }
    private static boolean northernSkyLoom(ServerPlayer p) {
        RosterJutsuFxEntity.spawnAttached(p.m_284548_(), 215, p, (byte) 3, 600);
        NorthernSkyLoomTask task = new NorthernSkyLoomTask(p, p.m_9236_().m_46467_() + 600L);
        NORTHERN_LOOMS.put(p.m_20148_(), task); TASKS.add(task); return true;
    }
    private static boolean faultLine(ServerPlayer p) { TASKS.add(new FaultLineTask(p, p.m_9236_().m_46467_(), 1)); return true; }
    private static boolean faultLineTwo(ServerPlayer p) { TASKS.add(new FaultLineTask(p, p.m_9236_().m_46467_(), 10)); return true; }
    private static boolean compasGuard(ServerPlayer p) {
        CompasGuardTask task = new CompasGuardTask(p, p.m_9236_().m_46467_() + 9L);
        COMPAS_GUARDS.put(p.m_20148_(), task); TASKS.add(task); return true;
    }
    private static boolean levanteSidewind(ServerPlayer p) {
        Vec3 side = horizontalLook(p); Vec3 start = p.m_20182_().m_82549_(side.m_82490_(5.0));
        TASKS.add(new LevanteTask(p, start, side, p.m_9236_().m_46467_() + 100L)); return true;
    }
    private static boolean roseWindow(ServerPlayer p) { TASKS.add(new RoseWindowTask(p, p.m_9236_().m_46467_() + 120L)); return true; }
    private static boolean duendeSequence(ServerPlayer p) {
        DuendeTask task = new DuendeTask(p, p.m_9236_().m_46467_() + 80L);
        DUENDE_SEQUENCES.put(p.m_20148_(), task); TASKS.add(task); return true;
    }
    private static boolean miradorPrism(ServerPlayer p) {
        BlockPos base = findGround(p.m_284548_(), BlockPos.m_274446_(lookPosition(p, 12.0)));
        Vec3 center = Vec3.m_82539_(base.m_7494_());
        RosterJutsuFxEntity fx = RosterJutsuFxEntity.spawnAt(p.m_284548_(), 217, center, Integer.MAX_VALUE);
        MiradorTask task = new MiradorTask(p, center, fx.m_20148_());
        MIRADOR_PRISMS.put(p.m_20148_(), task); TASKS.add(task); return true;
    }
    private static boolean twelveBeatCourt(ServerPlayer p) {
        LivingEntity target = findDuelTarget(p, 30.0);
        if (target == null) { noTarget(p); return false; }
        TwelveBeatCourtTask task = new TwelveBeatCourtTask(p, target, p.m_9236_().m_46467_() + 1200L);
        if (!task.build()) return false;
        TWELVE_BEAT_COURTS.put(p.m_20148_(), task); TASKS.add(task); return true;
    }
    private static boolean greywindNeedles(ServerPlayer p) { TASKS.add(new EuropeanProjectileBurstTask(p.m_284548_(), p.m_20148_(), p.m_9236_().m_46467_(), EuropeanBurst.GREYWIND)); return true; }
    private static boolean oakguardCounter(ServerPlayer p) {
        TASKS.add(new OakguardTask(p.m_284548_(), p.m_20148_(), p.m_9236_().m_46467_() + 25L)); RosterJutsuFxEntity.spawnAttached(p.m_284548_(), 194, p, (byte) 2, 25); return true;
    }
    private static boolean whiteHartStep(ServerPlayer p) {
        WhiteHartEntity hart = new WhiteHartEntity(ModEntities.WHITE_HART.get(), p.m_284548_());
        hart.m_7678_(p.m_20185_(), p.m_20186_(), p.m_20189_(), p.m_146908_(), 0.0F); hart.bind(p.m_20148_()); hart.m_141942_(400).m_142104_(new ItemStack(Items.f_42450_));
        if (!p.m_284548_().m_7967_(hart)) return false; p.m_7998_(hart, true);
        WhiteHartMountTask task = new WhiteHartMountTask(p.m_284548_(), p.m_20148_(), hart); WHITE_HARTS.put(p.m_20148_(), task); TASKS.add(task); return true;
    }
    private static boolean avalonMistVeil(ServerPlayer p) {
        RosterJutsuFxEntity.spawnMistVolume(p.m_284548_(), p, p.m_20182_(), 800);
        TASKS.add(new MistVeilTask(p.m_284548_(), p.m_20148_(), p.m_20182_(), p.m_9236_().m_46467_() + 800L)); return true;
    }
    private static boolean mistwoodLongbow(ServerPlayer p) {
        ItemStack bow = new ItemStack(ModItems.MISTWOOD_LONGBOW.get());
        if (!p.m_150109_().m_36063_(bow) && !p.m_21205_().m_150930_(bow.m_41720_()) && !p.m_21206_().m_150930_(bow.m_41720_()) && !p.m_150109_().m_36054_(bow)) p.m_36176_(bow, false);
        RosterJutsuFxEntity.spawnAttached(p.m_284548_(), 196, p, (byte) 2, 18); return true;
    }
    public static float mistwoodArrowDamage(ServerPlayer p, float charge) { return 32.0F * Mth.m_14036_(charge, 0.1f, 1.0f); }
    public static void releaseCharge(ServerPlayer p) {}
    private static boolean crownlessKnights(ServerPlayer p) { TASKS.add(new CrownlessKnightTask(p.m_284548_(), p.m_20148_(), p.m_9236_().m_46467_() + 240L)); return true; }
    private static boolean avalonCitadel(ServerPlayer p) {
        WoodCloneEntity body = ModEntities.WOOD_CLONE.get().m_20615_(p.m_284548_()); if (body == null) return false;
        body.m_21816_(p.m_20148_()); body.m_7105_(true); body.m_21557_(true); body.m_20331_(true); body.m_21530_(); body.m_7678_(p.m_20185_(), p.m_20186_(), p.m_20189_(), p.m_146908_(), p.m_146909_()); body.m_6593_(ModText.text("entity.morrigan_scouting_body", p.m_5446_()));
        if (!p.m_284548_().m_7967_(body)) return false; TASKS.add(new MorriganArrowfallTask(p, body)); return true;
    }
    private static boolean cancelMorriganScout(UUID owner) {
        for (var it = TASKS.iterator(); it.hasNext();) { Task t = it.next(); if (t instanceof MorriganArrowfallTask m && m.belongs(owner)) { m.cancelWithoutVolley(); it.remove(); return true; } }
        return false;
    }
    public static void spawnMistwoodPoisonPool(ServerLevel level, ServerPlayer owner, Vec3 center) { PENDING_TASKS.add(new MistwoodPoisonPoolTask(level, owner.m_20148_(), center, level.m_46467_() + 2400L)); }
    private static boolean oliveLeaf(ServerPlayer p) { TASKS.add(new ProjectileBurstTask(p.m_284548_(), p.m_20148_(), p.m_9236_().m_46467_(), ProjectileBurst.OLIVE)); return true; }
    private static boolean stoneTerrace(ServerPlayer p) {
        Vec3 dir = horizontalLook(p); Vec3 aim = p.m_20182_().m_82549_(dir.m_82490_(3.0));
        BlockPos base = findGround(p.m_284548_(), BlockPos.m_274446_(aim)); Vec3 center = Vec3.m_82539_(base.m_7494_());
        Set<BlockPos> targets = new HashSet<>();
        // Hollow half-dome shell between radius 1.5 and 4.5 around the center.
        for (int x = -4; x <= 4; x++) for (int y = 0; y <= 4; y++) for (int z = -4; z <= 4; z++) { double d2 = x * x + y * y + z * z; if (d2 >= 2.25 && d2 <= 20.25) targets.add(BlockPos.m_274561_(center.f_82479_ + x, center.f_82480_ + y, center.f_82481_ + z)); }
        BlockState state = ModBlocks.ANCIENT_TERRACE_STONE.get().m_49966_();
        for (BlockPos pos : targets) {
            BlockState old = p.m_284548_().m_8055_(pos);
            if (!p.m_284548_().m_7966_(p, pos) || (!old.m_60795_() && !old.m_247087_()) || p.m_284548_().m_7702_(pos) != null || !p.m_284548_().m_6443_(LivingEntity.class, new AABB(pos).m_82400_(0.05), Entity::m_6084_).isEmpty()) continue;
            JutsuWaterManager.register(p.m_284548_(), pos, old, state, 240); p.m_284548_().m_7731_(pos, state, 3);
        }
        return true;
    }
    private static boolean oliveRoot(ServerPlayer p) {
        LivingEntity t = findTarget(p, 16.0); if (t == null || !isGrounded(t)) { noTarget(p); return false; }
        int duration = 80;
        if (t instanceof ServerPlayer agile) {
            int defense = PlayerSkillData.get(agile, SkillType.SPEED);
            duration = Math.max(45, 80 - Math.min(35, defense / 20));
        }
        TASKS.add(new RootBindTask(p.m_284548_(), p.m_20148_(), t.m_20148_(), duration));
        RosterJutsuFxEntity.spawnAttached(p.m_284548_(), 177, t, (byte) 0, duration); return true;
    }
    private static boolean desertMirage(ServerPlayer p) {
        for (int i = 0; i < 3; i++) MirageCloneEntity.spawn(p.m_284548_(), p, i, 120);
        p.m_7292_(hidden(MobEffects.f_19596_, 20, 0)); burst(p.m_284548_(), ModParticles.MIRAGE_HEAT.get(), p.m_20182_().m_82520_(0.0, 1.0, 0.0), 28, 0.65); return true;
    }
    private static boolean guardianGrove(ServerPlayer p) {
        Vec3 site = lookPosition(p, 18.0); BlockPos ground = findGround(p.m_284548_(), BlockPos.m_274446_(site)); BlockPos stem = ground.m_7494_();
        Set<BlockPos> placed = growGuardianOliveTree(p, stem); if (placed.isEmpty()) return false;
        GuardianTask task = new GuardianTask(p.m_284548_(), p.m_20148_(), Vec3.m_82539_(stem), stem, placed, p.m_9236_().m_46467_() + 400L);
        TASKS.add(task); return true;
    }
    private static Set<BlockPos> growGuardianOliveTree(ServerPlayer p, BlockPos stem) {
        ServerLevel level = p.m_284548_(); Set<BlockPos> placed = new HashSet<>();
        BlockState log = Blocks.f_49999_.m_49966_().m_61124_(RotatedPillarBlock.f_55923_, Direction.Axis.Y);
        BlockState branchX = Blocks.f_49999_.m_49966_().m_61124_(RotatedPillarBlock.f_55923_, Direction.Axis.X);
        BlockState branchZ = Blocks.f_49999_.m_49966_().m_61124_(RotatedPillarBlock.f_55923_, Direction.Axis.Z);
        BlockState leaf = Blocks.f_50050_.m_49966_().m_61124_(LeavesBlock.f_54419_, true);
        for (int y = 0; y <= 7; y++) placeTreeBlock(level, p, stem.m_6630_(y), log, placed);
        for (int i = 1; i <= 3; i++) {
            placeTreeBlock(level, p, stem.m_7918_(i, 5 + i / 2, 0), branchX, placed);
            placeTreeBlock(level, p, stem.m_7918_(-i, 5 + i / 2, 0), branchX, placed);
            placeTreeBlock(level, p, stem.m_7918_(0, 5 + i / 2, i), branchZ, placed);
            placeTreeBlock(level, p, stem.m_7918_(0, 5 + i / 2, -i), branchZ, placed);
        }
        BlockPos crown = stem.m_6630_(7);
        for (int x = -4; x <= 4; x++) for (int y = -2; y <= 3; y++) for (int z = -4; z <= 4; z++) {
            double shape = x * x / 16.0 + z * z / 16.0 + y * y / 7.0;
            if (shape <= 1.15 && (Math.abs(x) > 1 || Math.abs(z) > 1 || y > 0)) placeTreeBlock(level, p, crown.m_7918_(x, y, z), leaf, placed);
        }
        return placed;
    }
    private static void placeTreeBlock(ServerLevel level, ServerPlayer p, BlockPos pos, BlockState state, Set<BlockPos> placed) {
        if (!level.m_46805_(pos) || !level.m_7966_(p, pos) || (!level.m_8055_(pos).m_60795_() && !level.m_8055_(pos).m_247087_())) return;
        if (level.m_7731_(pos, state, 3)) placed.add(pos.m_7949_());
    }
    private static boolean sanctuary(ServerPlayer p) {
        long now = p.m_9236_().m_46467_(); long ready = SANCTUARY_COOLDOWNS.getOrDefault(p.m_20148_(), 0L);
        if (ready > now) { p.m_5661_(ModText.text("message.cooldown", String.format(Locale.ROOT, "%.1f", (ready - now) / 20.0)), true); return false; }
        Vec3 center = p.m_20182_();
        SanctuaryTask task = new SanctuaryTask(p.m_284548_(), p.m_20148_(), center, now + 900L, 1);
        TASKS.add(task);
        SANCTUARY_COOLDOWNS.put(p.m_20148_(), now + 40L);
        return true;
    }

    private static boolean healingMessengers(ServerPlayer p) {
        Vec3 center = p.m_20182_();
        HealingMessengersTask task = new HealingMessengersTask(p.m_284548_(), p.m_20148_(), center);
        HEALING_MESSENGERS.put(p.m_20148_(), task);
        TASKS.add(task);
        return true;
    }

    private static boolean grandSanctuary(ServerPlayer p) {
        long now = p.m_9236_().m_46467_(); long ready = SANCTUARY_COOLDOWNS.getOrDefault(p.m_20148_(), 0L);
        if (ready > now) { p.m_5661_(ModText.text("message.cooldown", String.format(Locale.ROOT, "%.1f", (ready - now) / 20.0)), true); return false; }
        TASKS.add(new SanctuaryTask(p.m_284548_(), p.m_20148_(), p.m_20182_(), now + 9000L, 2));
        SANCTUARY_COOLDOWNS.put(p.m_20148_(), now + 400L);
        return true;
    }

    private static boolean supremeHealingSanctuary(ServerPlayer p) {
        long now = p.m_9236_().m_46467_(); long ready = SANCTUARY_COOLDOWNS.getOrDefault(p.m_20148_(), 0L);
        if (ready > now) { p.m_5661_(ModText.text("message.cooldown", String.format(Locale.ROOT, "%.1f", (ready - now) / 20.0)), true); return false; }
        TASKS.add(new SanctuaryTask(p.m_284548_(), p.m_20148_(), p.m_20182_(), now + 90000L, 3));
        SANCTUARY_COOLDOWNS.put(p.m_20148_(), now + 1200L);
        return true;
    }

    private static boolean qiPalm(ServerPlayer p) {
        float amount = scaledDamage(p, 8.0F); coneDamage(p, 5.0, 0.66, amount, 1.15, null);
        ring(p.m_284548_(), ModParticles.JADE_SPARK.get(), p.m_20182_().m_82549_(horizontalLook(p).m_82490_(1.2)), 1.4, 26); return true;
    }
    private static boolean jadeNeedles(ServerPlayer p) { TASKS.add(new ProjectileBurstTask(p.m_284548_(), p.m_20148_(), p.m_9236_().m_46467_(), ProjectileBurst.JADE)); return true; }

}
