/*
 * Runs the special attacks for eight NarutoNpcVariant values. Each variant has three techniques,
 * and the technique is chosen by Math.floorMod(cycle, 3), so windupTicks, castPose, cooldownTicks
 * and cast all agree on which one is meant for a given cycle. cast sends each technique to a
 * per-variant method. Some techniques finish in the same call by dealing damage, applying effects,
 * moving the caster, spawning particles or launching projectiles. Others become ActiveTechnique
 * objects in the static per-dimension ACTIVE list, and they only advance while tick(level) is
 * called for that level. clear(level) drops a level's pending techniques without ticking them
 * again, so their closing steps do not run.
 */
package org.miriro.mod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/** Dedicated high-impact combat layer for Naruto, Sasuke, Sakura, Kakashi, Minato, Tsunade, Jiraiya, and Hinata. */
public final class NarutoNpcFirstWaveCombat {
    /**
     * Shared dust particle options built by dust() from red, green and blue values between 0 and 1
     * plus a size. Every visual helper below reuses these instead of building new options.
     */
    private static final DustParticleOptions CHAKRA_BLUE = dust(0.08F, 0.55F, 1.0F, 1.25F);
    private static final DustParticleOptions CHAKRA_WHITE = dust(0.82F, 0.95F, 1.0F, 1.1F);
    private static final DustParticleOptions SUSANOO_PURPLE = dust(0.55F, 0.12F, 0.95F, 1.45F);
    private static final DustParticleOptions MEDICAL_GREEN = dust(0.15F, 1.0F, 0.48F, 1.15F);
    private static final DustParticleOptions SAKURA_PINK = dust(1.0F, 0.32F, 0.62F, 1.1F);
    private static final DustParticleOptions RAIJIN_GOLD = dust(1.0F, 0.78F, 0.08F, 1.15F);
    /**
     * Multi-tick techniques keyed by the dimension key of their level. Only schedule adds to it
     * and only tick or clear remove from it. Because the map is static, casters in the same
     * dimension share one list.
     */
    private static final Map<ResourceKey<Level>, List<ActiveTechnique>> ACTIVE = new HashMap<>();
    /**
     * Cap per dimension. When it is reached, schedule evicts the oldest entry before it adds the
     * new one.
     */
    private static final int MAX_ACTIVE_TECHNIQUES_PER_DIMENSION = 32;

    private NarutoNpcFirstWaveCombat() {}

    /**
     * True for exactly the eight variants that have a case in cast. emitCastingAura checks it, and
     * callers can use it to decide whether this class drives a variant.
     */
    public static boolean handles(NarutoNpcVariant variant) {
        return switch (variant) {
            case NARUTO, SASUKE, SAKURA, KAKASHI, MINATO, TSUNADE, JIRAIYA, HINATA -> true;
            default -> false;
        };
    }

    /**
     * Wind-up length for the technique picked by this cycle. floorMod keeps negative cycles in
     * 0..2: for example, cycle -1 maps to technique 2, which gives NARUTO 22 ticks, while cycle 3
     * maps to technique 0, which gives 15.
     */
    public static int windupTicks(NarutoNpcVariant variant, int cycle) {
        int technique = Math.floorMod(cycle, 3);
        return switch (variant) {
            case NARUTO -> technique == 2 ? 22 : technique == 0 ? 15 : 12;
            case SASUKE -> technique == 2 ? 20 : 12;
            case SAKURA -> technique == 2 ? 18 : 10;
            case KAKASHI -> technique == 2 ? 24 : technique == 1 ? 16 : 11;
            case MINATO -> technique == 2 ? 15 : 8;
            case TSUNADE -> technique == 2 ? 18 : 10;
            case JIRAIYA -> technique == 1 ? 18 : 14;
            case HINATA -> technique == 0 ? 13 : 11;
            default -> 12;
        };
    }

    /**
     * Returns a pose number from 1 to 4 for the technique picked by this cycle. Variants not
     * handled here fall back to 1.
     */
    public static int castPose(NarutoNpcVariant variant, int cycle) {
        int technique = Math.floorMod(cycle, 3);
        return switch (variant) {
            case NARUTO -> technique == 0 ? 1 : 2;
            case SASUKE -> technique == 1 ? 1 : technique == 2 ? 3 : 2;
            case SAKURA, TSUNADE -> technique == 2 ? 3 : 4;
            case KAKASHI -> technique == 1 ? 3 : technique == 2 ? 1 : 2;
            case MINATO -> 4;
            case JIRAIYA -> technique == 0 ? 1 : technique == 1 ? 2 : 3;
            case HINATA -> technique == 1 ? 3 : 2;
            default -> 1;
        };
    }

    /**
     * Cooldown for the technique picked by this cycle. For example, SAKURA at cycle 5 gives
     * technique 2 and 120 ticks, and every other SAKURA technique gives 54.
     */
    public static int cooldownTicks(NarutoNpcVariant variant, int cycle) {
        int technique = Math.floorMod(cycle, 3);
        return switch (variant) {
            case NARUTO -> technique == 0 ? 72 : technique == 1 ? 48 : 92;
            case SASUKE -> technique == 0 ? 48 : technique == 1 ? 64 : 94;
            case SAKURA -> technique == 2 ? 120 : 54;
            case KAKASHI -> technique == 2 ? 110 : 58;
            case MINATO -> technique == 2 ? 82 : 44;
            case TSUNADE -> technique == 2 ? 130 : 58;
            case JIRAIYA -> technique == 1 ? 78 : 62;
            case HINATA -> technique == 0 ? 84 : 52;
            default -> 58;
        };
    }

    /**
     * Entry point for one technique. The same cycle value passed to windupTicks and castPose
     * should be used here so the timing matches the effect.
     */
    public static void cast(NarutoNpcEntity caster, LivingEntity target, int cycle) {
        // Does nothing unless the caster's level is a ServerLevel and target.m_6084_() holds. This
        // lets every helper below take a ServerLevel without checking again.
        if (!(caster.m_9236_() instanceof ServerLevel level) || !target.m_6084_()) return;
        // power is the variant's attackDamage, and each technique scales it. For example, NARUTO
        // technique 1 deals power * 1.45.
        float power = (float) caster.getVariant().attackDamage();
        int technique = Math.floorMod(cycle, 3);
        switch (caster.getVariant()) {
            case NARUTO -> castNaruto(level, caster, target, power, technique);
            case SASUKE -> castSasuke(level, caster, target, power, technique);
            case SAKURA -> castSakura(level, caster, target, power, technique);
            case KAKASHI -> castKakashi(level, caster, target, power, technique);
            case MINATO -> castMinato(level, caster, target, power, technique);
            case TSUNADE -> castTsunade(level, caster, target, power, technique);
            case JIRAIYA -> castJiraiya(level, caster, target, power, technique);
            case HINATA -> castHinata(level, caster, target, power, technique);
            default -> {
            }
        }
    }

    /**
     * Draws the particles shown while a technique winds up. It uses getCastingTechniqueCycle
     * rather than a passed-in cycle, so it follows whatever technique the entity has stored.
     */
    public static void emitCastingAura(NarutoNpcEntity caster) {
        // Throttled so that it only draws when f_19797_ is a multiple of 3. Variants outside
        // handles are skipped.
        if (!(caster.m_9236_() instanceof ServerLevel level) || caster.f_19797_ % 3 != 0 || !handles(caster.getVariant())) return;
        int technique = Math.floorMod(caster.getCastingTechniqueCycle(), 3);
        Vec3 look = horizontal(caster.m_20154_());
        // right is look turned a quarter turn in the horizontal plane, built from look's
        // horizontal components with y fixed at 0.
        Vec3 right = new Vec3(-look.f_82481_, 0, look.f_82479_);
        Vec3 hand = caster.m_20182_().m_82520_(0, 1.18, 0).m_82549_(look.m_82490_(0.42)).m_82549_(right.m_82490_(0.38));
        // hand sits 0.38 along right, so subtracting 0.76 along right places leftHand 0.38 on the
        // opposite side, mirroring the two hands.
        Vec3 leftHand = hand.m_82546_(right.m_82490_(0.76));
        switch (caster.getVariant()) {
            case NARUTO -> {
                if (technique == 0) burst(level, caster.m_20182_().m_82520_(0, 0.9, 0), ParticleTypes.f_123796_, 5, 0.45);
                else chakraOrb(level, hand, technique == 2 ? 0.72 : 0.42, technique == 2 ? CHAKRA_WHITE : CHAKRA_BLUE);
            }
            case SASUKE -> {
                if (technique == 0) burst(level, hand, ParticleTypes.f_175830_, 3, 0.16);
                else if (technique == 1) burst(level, caster.m_146892_().m_82549_(look.m_82490_(0.45)), ParticleTypes.f_123744_, 4, 0.16);
                else burst(level, caster.m_20182_().m_82520_(0, 1.05, 0), SUSANOO_PURPLE, 3, 0.3);
            }
            case SAKURA -> {
                if (technique == 2) healingRings(level, caster.m_20182_(), MEDICAL_GREEN);
                else burst(level, hand, technique == 1 ? SAKURA_PINK : ParticleTypes.f_123797_, 8, 0.24);
            }
            case KAKASHI -> {
                if (technique == 0) burst(level, hand, ParticleTypes.f_175830_, 10, 0.25);
                else if (technique == 1) burst(level, caster.m_20182_().m_82520_(0, 0.2, 0), ParticleTypes.f_123759_, 5, 0.35);
                else vortex(level, caster.m_146892_().m_82549_(look.m_82490_(1.6)), 1.1, 18);
            }
            case MINATO -> {
                burst(level, caster.m_20182_().m_82520_(0, 1.0, 0), RAIJIN_GOLD, 9, 0.45);
                if (technique == 1) chakraOrb(level, hand, 0.44, CHAKRA_BLUE);
            }
            case TSUNADE -> {
                if (technique == 2) healingRings(level, caster.m_20182_(), CHAKRA_BLUE);
                else burst(level, hand, ParticleTypes.f_123797_, 9, 0.25);
            }
            // Technique 1 centers the orb halfway between the two hands by averaging hand and
            // leftHand.
            case JIRAIYA -> {
                if (technique == 0) burst(level, caster.m_146892_().m_82549_(look.m_82490_(0.5)), ParticleTypes.f_123744_, 8, 0.24);
                else if (technique == 1) chakraOrb(level, hand.m_82549_(leftHand).m_82490_(0.5), 0.78, CHAKRA_BLUE);
                else burst(level, caster.m_20182_().m_82520_(0, 1.55, 0), ParticleTypes.f_123790_, 8, 0.4);
            }
            case HINATA -> {
                if (technique == 1) {
                    chakraLion(level, hand);
                    chakraLion(level, leftHand);
                } else {
                    burst(level, hand, ModParticles.BLUE_TENKETSU_DOT.get(), 7, 0.2);
                    burst(level, leftHand, ModParticles.BLUE_TENKETSU_DOT.get(), 7, 0.2);
                }
            }
            default -> {
            }
        }
    }

    /**
     * Advances every scheduled technique for this level once per call. A technique whose tick
     * returns false is removed through the iterator, so removal while iterating does not break the
     * loop.
     */
    public static void tick(ServerLevel level) {
        List<ActiveTechnique> effects = ACTIVE.get(level.m_46472_());
        if (effects == null) return;
        Iterator<ActiveTechnique> iterator = effects.iterator();
        while (iterator.hasNext()) if (!iterator.next().tick(level)) iterator.remove();
        // The dimension entry is removed once its list is empty, so later calls for that dimension
        // return at the null check.
        if (effects.isEmpty()) ACTIVE.remove(level.m_46472_());
    }

    /**
     * Drops every pending technique for this level at once. Their final tick is skipped, including
     * TemporaryEarthWall's block restore.
     */
    public static void clear(ServerLevel level) {
        ACTIVE.remove(level.m_46472_());
    }

    static void beginCastingVisual(NarutoNpcEntity caster) {
    }

    /**
     * Schedules a zone tied to the caster's UUID rather than to the entity itself, so the zone
     * looks the caster up again on every tick.
     */
    static void startRasenshurikenZone(ServerLevel level, NarutoNpcEntity caster, Vec3 center, float pulseDamage) {
        schedule(level, new RasenshurikenZone(caster.m_20148_(), center, pulseDamage));
    }

    /**
     * Technique 0 summons clones that each get 0.38 of power. Technique 1 jumps in and strikes at
     * 1.45. Technique 2 launches a projectile at 1.22 with speed 1.08.
     */
    private static void castNaruto(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power, int technique) {
        if (technique == 0) {
            spawnShadowClones(level, caster, target, power * 0.38F);
        } else if (technique == 1) {
            // The teleport comes first so that the orb, the push origin and the sound all use the
            // caster's new position next to the target.
            teleportToward(caster, target, 1.3);
            chakraOrb(level, caster.m_20182_().m_82520_(0, 1.05, 0), 0.55, CHAKRA_BLUE);
            damage(level, caster, target, power * 1.45F);
            pushFrom(caster.m_20182_(), target, 2.1, 0.65);
            spiralBurst(level, target.m_20182_().m_82520_(0, 1.0, 0), CHAKRA_BLUE, 3.2, 76);
            level.m_5594_(null, target.m_20183_(), SoundEvents.f_11913_, SoundSource.HOSTILE, 1.2F, 1.35F);
        } else {
            launch(level, caster, target, "rasenshuriken", 1.08, power * 1.22F, 0.7);
        }
    }

    private static void castSasuke(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power, int technique) {
        if (technique == 0) {
            // The position before the jump is kept so that particleLine can draw from the old spot
            // to the new one.
            Vec3 old = caster.m_20182_();
            teleportToward(caster, target, 1.15);
            particleLine(level, old.m_82520_(0, 1.0, 0), caster.m_20182_().m_82520_(0, 1.0, 0), ParticleTypes.f_175830_, 34);
            damage(level, caster, target, power * 1.55F);
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 55, 3));
            burst(level, target.m_20182_().m_82520_(0, 1.0, 0), ParticleTypes.f_175830_, 48, 0.75);
            level.m_5594_(null, target.m_20183_(), SoundEvents.f_12089_, SoundSource.HOSTILE, 1.0F, 1.35F);
        } else if (technique == 1) {
            launch(level, caster, target, "great_fireball", 0.76, power * 1.30F, 0.7);
        } else {
            // The ribcage is drawn around the caster's position before the arrow launches. Both
            // happen in the same call.
            susanooRibcage(level, caster.m_20182_());
            launch(level, caster, target, "susanoo_arrow", 1.75, power * 1.65F, 1.1);
        }
    }

    private static void castSakura(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power, int technique) {
        if (technique == 0) {
            teleportToward(caster, target, 2.0);
            // The impact is centered on the caster after it closes to 2.0 blocks. With radius 5.5,
            // the target stands well inside the damage box.
            groundImpact(level, caster, caster.m_20182_(), 5.5, power * 1.35F, SAKURA_PINK);
        } else if (technique == 1) {
            teleportToward(caster, target, 1.1);
            damage(level, caster, target, power * 1.55F);
            pushFrom(caster.m_20182_(), target, 2.4, 1.05);
            burst(level, target.m_20182_().m_82520_(0, 1.0, 0), ParticleTypes.f_276452_, 70, 1.1);
            burst(level, target.m_20182_().m_82520_(0, 1.0, 0), SAKURA_PINK, 35, 0.85);
        } else {
            // Technique 2 passes 22% of m_21233_() to m_5634_ on the caster and applies two
            // effects to the caster. It never touches the target.
            caster.m_5634_(caster.m_21233_() * 0.22F);
            caster.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 200, 4));
            caster.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 160, 1));
            healingRings(level, caster.m_20182_(), MEDICAL_GREEN);
        }
    }

    private static void castKakashi(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power, int technique) {
        if (technique == 0) {
            Vec3 old = caster.m_20182_();
            teleportToward(caster, target, 1.05);
            // Two lines share the old position as their start: a white line to where the caster
            // landed and a second line toward the target.
            particleLine(level, old.m_82520_(0, 1.0, 0), caster.m_20182_().m_82520_(0, 1.0, 0), CHAKRA_WHITE, 32);
            particleLine(level, old.m_82520_(0, 1.0, 0), target.m_20182_().m_82520_(0, 1.0, 0), ParticleTypes.f_175830_, 38);
            damage(level, caster, target, power * 1.62F);
            target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 70, 2));
        } else if (technique == 1) {
            createEarthWall(level, caster, target);
        } else {
            // Kamui stores UUIDs, not entities, and resolves both of them again on each tick. Its
            // damage of power * 1.70 arrives when the collapse finishes.
            schedule(level, new KamuiCollapse(caster.m_20148_(), target.m_20148_(), power * 1.70F));
            level.m_5594_(null, target.m_20183_(), SoundEvents.f_12287_, SoundSource.HOSTILE, 1.0F, 0.65F);
        }
    }

    private static void castMinato(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power, int technique) {
        if (technique == 0) {
            Vec3 old = caster.m_20182_();
            // teleportBehind places the caster relative to the target's own look direction, not
            // along the line between caster and target as teleportToward does.
            teleportBehind(caster, target, 1.6);
            raijinTrail(level, old, caster.m_20182_());
            damage(level, caster, target, power * 1.05F);
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 35, 2));
        } else if (technique == 1) {
            Vec3 old = caster.m_20182_();
            teleportBehind(caster, target, 1.2);
            raijinTrail(level, old, caster.m_20182_());
            damage(level, caster, target, power * 1.55F);
            pushFrom(caster.m_20182_(), target, 2.0, 0.65);
            spiralBurst(level, target.m_20182_().m_82520_(0, 1.0, 0), CHAKRA_BLUE, 3.0, 72);
        } else {
            // The combo starts on the next tick(level) call. The effect applied to the caster here
            // lasts 45 ticks, which covers the combo's six hops spread over 21 ticks.
            schedule(level, new FlyingRaijinCombo(caster.m_20148_(), target.m_20148_(), power));
            caster.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 45, 4));
        }
    }

    private static void castTsunade(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power, int technique) {
        if (technique == 0) {
            teleportToward(caster, target, 2.2);
            // The caster's own m_20334_ is set to (0, 0.75, 0) right after the teleport, and then
            // the radius 8 impact is centered on the caster.
            caster.m_20334_(0, 0.75, 0);
            groundImpact(level, caster, caster.m_20182_(), 8.0, power * 1.55F, CHAKRA_BLUE);
        } else if (technique == 1) {
            teleportToward(caster, target, 1.05);
            damage(level, caster, target, power * 1.72F);
            pushFrom(caster.m_20182_(), target, 3.1, 1.0);
            burst(level, target.m_20182_().m_82520_(0, 1.0, 0), ParticleTypes.f_123813_, 5, 0.75);
            burst(level, target.m_20182_().m_82520_(0, 0.4, 0), ParticleTypes.f_123759_, 80, 1.0);
        } else {
            // Same pattern as Sakura's technique 2 with larger numbers: 30% of m_21233_() and
            // longer, stronger effects on the caster.
            caster.m_5634_(caster.m_21233_() * 0.30F);
            caster.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 240, 5));
            caster.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 200, 2));
            healingRings(level, caster.m_20182_(), CHAKRA_BLUE);
        }
    }

    private static void castJiraiya(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power, int technique) {
        if (technique == 0) {
            launch(level, caster, target, "toad_flame", 0.72, power * 1.22F, 0.8);
        } else if (technique == 1) {
            teleportToward(caster, target, 1.65);
            damage(level, caster, target, power * 1.62F);
            // The single-target hit comes first, and then areaDamage at 0.62 of power runs around
            // the target. The target passes validEnemy too, so it is hit by both calls.
            areaDamage(level, caster, target.m_20182_(), 5.2, power * 0.62F, 1.75);
            spiralBurst(level, target.m_20182_().m_82520_(0, 1.0, 0), CHAKRA_BLUE, 5.2, 105);
            level.m_5594_(null, target.m_20183_(), SoundEvents.f_11913_, SoundSource.HOSTILE, 1.4F, 0.85F);
        } else {
            // Nine needles, each at 0.24 of power. Speed rises from 1.5 for i = 0 to 1.7 for i =
            // 8.
            for (int i = 0; i < 9; i++) {
                NinjaTechniqueProjectileEntity needle = launch(level, caster, target, "hair_needle", 1.5 + i * 0.025, power * 0.24F, 0.12);
                // i % 3 - 1 and i / 3 - 1 each step through -1, 0 and 1, which lays the needles
                // out on a 3 by 3 grid. The z nudge alternates sign. For example, i = 4 gives (0,
                // 0, 0.025) and i = 0 gives (-0.045, -0.035, 0.025).
                Vec3 spread = new Vec3((i % 3 - 1) * 0.045, (i / 3 - 1) * 0.035, (i % 2 == 0 ? 1 : -1) * 0.025);
                needle.m_20256_(needle.m_20184_().m_82549_(spread));
            }
            level.m_5594_(null, caster.m_20183_(), SoundEvents.f_11687_, SoundSource.HOSTILE, 1.15F, 1.45F);
        }
    }

    private static void castHinata(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power, int technique) {
        if (technique == 0) {
            teleportToward(caster, target, 1.1);
            // Technique 0 closes in and then schedules the multi-tick palm strikes. Technique 1
            // hits twice in this same call.
            schedule(level, new SixtyFourPalms(caster.m_20148_(), target.m_20148_(), power));
        } else if (technique == 1) {
            teleportToward(caster, target, 1.05);
            twinLionBurst(level, caster, target, power);
        } else {
            launch(level, caster, target, "air_palm", 1.35, power * 1.08F, 2.15);
        }
    }

    /**
     * Spawns three clones spaced 120 degrees apart on a circle of radius 1.65 around the caster,
     * all facing the caster's yaw.
     */
    private static void spawnShadowClones(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float damage) {
        for (int i = 0; i < 3; i++) {
            double angle = Math.PI * 2.0 * i / 3.0;
            Vec3 position = caster.m_20182_().m_82520_(Math.cos(angle) * 1.65, 0.0, Math.sin(angle) * 1.65);
            NarutoNpcEntity clone = ModEntities.NARUTO_NPC.get().m_20615_(level);
            // A null result from the entity type skips only that clone, and the loop carries on
            // with the remaining ones.
            if (clone == null) continue;
            clone.m_7678_(position.f_82479_, position.f_82480_, position.f_82481_, caster.m_146908_(), 0.0F);
            clone.setVariant(NarutoNpcVariant.NARUTO);
            clone.configureShadowClone(caster, target, damage, 160);
            // Smoke and particles appear only when level.m_7967_ accepts the clone. The sound
            // after the loop plays even if no clone spawned.
            if (level.m_7967_(clone)) {
                NarutoJutsuFxEntity.spawnSmoke(level, position);
                burst(level, position.m_82520_(0, 0.9, 0), ParticleTypes.f_123796_, 7, 0.34);
            }
        }
        level.m_5594_(null, caster.m_20183_(), SoundEvents.f_11928_, SoundSource.HOSTILE, 0.8F, 1.6F);
    }

    /**
     * Returns the projectile after adding it to the level, so callers such as castJiraiya can
     * adjust its velocity after it spawns.
     */
    private static NinjaTechniqueProjectileEntity launch(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, String style, double speed, float damage, double knockback) {
        NinjaTechniqueProjectileEntity projectile = new NinjaTechniqueProjectileEntity(level, caster, target, style, speed, damage, knockback);
        level.m_7967_(projectile);
        return projectile;
    }

    /**
     * Two hits of 0.72 of power land in the same call, with the lions drawn 0.42 to either side of
     * the target.
     */
    private static void twinLionBurst(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power) {
        for (int hit = 0; hit < 2; hit++) {
            damage(level, caster, target, power * 0.72F);
            Vec3 side = new Vec3(hit == 0 ? 0.42 : -0.42, 0.95, 0.0);
            chakraLion(level, target.m_20182_().m_82549_(side));
        }
        target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 110, 3));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 70, 2));
        // Chakra is drained only when the target is a ServerPlayer. Other living targets skip it.
        if (target instanceof ServerPlayer player) PlayerSkillData.consumeChakra(player, 120);
        pushFrom(caster.m_20182_(), target, 1.35, 0.42);
    }

    /**
     * Raises a wall of up to 7 by 5 stone positions between the caster and the target and records
     * each replaced state so the wall can be undone later.
     */
    private static void createEarthWall(ServerLevel level, NarutoNpcEntity caster, LivingEntity target) {
        Vec3 difference = target.m_20182_().m_82546_(caster.m_20182_());
        Direction facing = Direction.m_122366_(difference.f_82479_, 0, difference.f_82481_);
        // A facing on the Y axis would make the side direction meaningless for a wall, so it falls
        // back to NORTH.
        if (facing.m_122434_() == Direction.Axis.Y) facing = Direction.NORTH;
        Direction side = facing.m_122427_();
        BlockPos base = caster.m_20183_().m_5484_(facing, 3);
        Map<BlockPos, BlockState> replaced = new HashMap<>();
        // x runs from -3 to 3 along side and y runs from 0 to 4 upward, giving at most 35
        // positions.
        for (int x = -3; x <= 3; x++) {
            for (int y = 0; y < 5; y++) {
                BlockPos position = base.m_5484_(side, x).m_6630_(y);
                BlockState state = level.m_8055_(position);
                // Only positions where state.m_247087_() holds and the fluid check m_76178_()
                // passes are replaced. Every other position keeps its block and is not recorded.
                if (state.m_247087_() && level.m_6425_(position).m_76178_()) {
                    replaced.put(position.m_7949_(), state);
                    level.m_7731_(position, Blocks.f_50069_.m_49966_(), 3);
                }
            }
        }
        // When nothing was replaced, no restore task is scheduled and no particles or sound play.
        if (!replaced.isEmpty()) {
            schedule(level, new TemporaryEarthWall(replaced, 240));
            BlockParticleOption stone = new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50069_.m_49966_());
            burst(level, Vec3.m_82512_(base).m_82520_(0, 2.0, 0), stone, 95, 2.4);
            level.m_5594_(null, base, SoundEvents.f_12447_, SoundSource.HOSTILE, 1.4F, 0.65F);
        }
    }

    /**
     * Deals the area damage first, then draws the ground rings from the block below the center.
     */
    private static void groundImpact(ServerLevel level, NarutoNpcEntity caster, Vec3 center, double radius, float power, ParticleOptions chakra) {
        areaDamage(level, caster, center, radius, power, 1.75);
        BlockPos floor = BlockPos.m_274446_(center).m_7495_();
        BlockState floorState = level.m_8055_(floor);
        // The debris particle copies the floor block. If floorState.m_60795_() holds, it uses the
        // same stone block that the wall places instead.
        ParticleOptions debris = floorState.m_60795_() ? new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50069_.m_49966_()) : new BlockParticleOption(ParticleTypes.f_123794_, floorState);
        ring(level, center.m_82520_(0, 0.12, 0), debris, radius, 90);
        ring(level, center.m_82520_(0, 0.18, 0), chakra, radius * 0.72, 64);
        burst(level, center.m_82520_(0, 0.2, 0), ParticleTypes.f_123759_, 120, radius * 0.55);
        level.m_5594_(null, floor, SoundEvents.f_11913_, SoundSource.HOSTILE, 1.45F, 0.6F);
    }

    /**
     * Adds a technique to the level's list, creating the list on first use.
     */
    private static void schedule(ServerLevel level, ActiveTechnique technique) {
        List<ActiveTechnique> active = ACTIVE.computeIfAbsent(level.m_46472_(), ignored -> new ArrayList<>());
        // At 32 entries the oldest entry, at index 0, is removed without a final tick. Whatever
        // that technique would have done on its last tick never happens.
        if (active.size() >= MAX_ACTIVE_TECHNIQUES_PER_DIMENSION) active.remove(0);
        active.add(technique);
    }

    /**
     * Every damage call goes through validEnemy and is floored at 1. For example, a palm strike
     * with power 10 asks for 0.85 and deals 1.
     */
    private static void damage(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float amount) {
        if (validEnemy(caster, target)) target.m_6469_(level.m_269111_().m_269333_(caster), Math.max(1.0F, amount));
    }

    /**
     * Hits every valid enemy in a box around the center, scaling damage and push down with
     * distance.
     */
    private static void areaDamage(ServerLevel level, NarutoNpcEntity caster, Vec3 center, double radius, float damage, double push) {
        // Half-extents are radius on x and z and at least 3 vertically. For example, radius 8
        // gives max(3, 4.4), which is 4.4 vertically.
        AABB area = new AABB(center, center).m_82377_(radius, Math.max(3.0, radius * 0.55), radius);
        for (LivingEntity living : level.m_6443_(LivingEntity.class, area, entity -> validEnemy(caster, entity))) {
            double distance = Math.sqrt(living.m_20238_(center));
            // scale falls linearly and bottoms out at 0.3 from distance 0.875 * radius onward. For
            // example, radius 5.5 at distance 2.75 gives 1 - 2.75 / 6.875, which is 0.6, so damage
            // and push are both multiplied by 0.6.
            float scale = (float) Math.max(0.3, 1.0 - distance / (radius * 1.25));
            damage(level, caster, living, damage * scale);
            pushFrom(center, living, push * scale, 0.45 * scale);
        }
    }

    /**
     * Excludes the caster itself, targets failing m_6084_, and any target for which caster.m_7307_
     * holds. Area and pulse queries use the same rule.
     */
    private static boolean validEnemy(NarutoNpcEntity caster, LivingEntity target) {
        return target != caster && target.m_6084_() && !caster.m_7307_(target);
    }

    /**
     * Replaces the target's motion through m_20334_ rather than adding to it, so earlier motion is
     * discarded and f_19812_ is set on the target.
     */
    private static void pushFrom(Vec3 center, LivingEntity target, double horizontal, double vertical) {
        Vec3 away = target.m_20182_().m_82546_(center);
        // A target standing almost exactly on the center gets the fixed direction (1, 0, 0)
        // instead of an undefined one.
        if (away.m_82556_() < 0.01) away = new Vec3(1, 0, 0);
        away = away.m_82541_();
        target.m_20334_(away.f_82479_ * horizontal, vertical, away.f_82481_ * horizontal);
        target.f_19812_ = true;
    }

    /**
     * Places the caster stopDistance back from the target along the line from the caster to the
     * target. The caster takes the target's height from m_20186_, not its own.
     */
    private static void teleportToward(NarutoNpcEntity caster, LivingEntity target, double stopDistance) {
        Vec3 direction = target.m_20182_().m_82546_(caster.m_20182_());
        // If the caster already overlaps the target, it stays where it is and the caller still
        // applies its hit.
        if (direction.m_82556_() < 0.01) return;
        Vec3 destination = target.m_20182_().m_82546_(direction.m_82541_().m_82490_(stopDistance));
        caster.m_6021_(destination.f_82479_, target.m_20186_(), destination.f_82481_);
    }

    /**
     * Unlike teleportToward, there is no near-zero guard here, because horizontal() always returns
     * a usable direction.
     */
    private static void teleportBehind(NarutoNpcEntity caster, LivingEntity target, double distance) {
        Vec3 look = horizontal(target.m_20154_());
        Vec3 destination = target.m_20182_().m_82546_(look.m_82490_(distance));
        caster.m_6021_(destination.f_82479_, target.m_20186_(), destination.f_82481_);
    }

    /**
     * Flattens the vector to the horizontal plane. When almost nothing horizontal is left, as when
     * looking straight up or down, it falls back to (0, 0, 1).
     */
    private static Vec3 horizontal(Vec3 vector) {
        Vec3 horizontal = new Vec3(vector.f_82479_, 0, vector.f_82481_);
        return horizontal.m_82556_() < 0.001 ? new Vec3(0, 0, 1) : horizontal.m_82541_();
    }

    private static void chakraOrb(ServerLevel level, Vec3 center, double radius, ParticleOptions particle) {
        sphere(level, center, particle, radius, 28);
        burst(level, center, ModParticles.CHAKRA_SPARK.get(), 7, radius * 0.35);
    }

    private static void chakraLion(ServerLevel level, Vec3 center) {
        sphere(level, center, ModParticles.BLUE_TENKETSU_DOT.get(), 0.48, 24);
        Vec3 muzzle = center.m_82520_(0, 0, 0.38);
        burst(level, muzzle, CHAKRA_BLUE, 8, 0.16);
    }

    private static void healingRings(ServerLevel level, Vec3 center, ParticleOptions particle) {
        ring(level, center.m_82520_(0, 0.35, 0), particle, 1.15, 34);
        ring(level, center.m_82520_(0, 1.15, 0), particle, 0.82, 28);
        ring(level, center.m_82520_(0, 1.85, 0), particle, 0.50, 22);
        burst(level, center.m_82520_(0, 1.1, 0), ParticleTypes.f_123748_, 24, 0.7);
    }

    private static void susanooRibcage(ServerLevel level, Vec3 center) {
        // Four rings stacked 0.42 apart shrink from radius 1.25 to 1.01. Two slanted lines at x =
        // ±1.05 lean inward to ±0.72 at height 2.25.
        for (int rib = 0; rib < 4; rib++) ring(level, center.m_82520_(0, 0.45 + rib * 0.42, 0), SUSANOO_PURPLE, 1.25 - rib * 0.08, 24);
        for (int side = -1; side <= 1; side += 2) particleLine(level, center.m_82520_(side * 1.05, 0.2, 0), center.m_82520_(side * 0.72, 2.25, 0), SUSANOO_PURPLE, 14);
    }

    /**
     * Points rotate 0.75 radians each, their radius shrinks to 22% of radius by the last point,
     * and their height climbs from -0.5 * radius toward +0.5 * radius.
     */
    private static void vortex(ServerLevel level, Vec3 center, double radius, int points) {
        for (int i = 0; i < points; i++) {
            double angle = i * 0.75;
            double scale = radius * (1.0 - i / (double) points * 0.78);
            Vec3 point = center.m_82520_(Math.cos(angle) * scale, (i / (double) points - 0.5) * radius, Math.sin(angle) * scale);
            level.m_8767_(ModParticles.SPACE_RIFT_PARTICLE.get(), point.f_82479_, point.f_82480_, point.f_82481_, 2, 0.04, 0.04, 0.04, 0.0);
        }
    }

    private static void raijinTrail(ServerLevel level, Vec3 start, Vec3 end) {
        particleLine(level, start.m_82520_(0, 1.0, 0), end.m_82520_(0, 1.0, 0), RAIJIN_GOLD, 36);
        burst(level, start.m_82520_(0, 1.0, 0), ParticleTypes.f_123815_, 24, 0.55);
        burst(level, end.m_82520_(0, 1.0, 0), RAIJIN_GOLD, 34, 0.65);
        level.m_5594_(null, BlockPos.m_274446_(end), SoundEvents.f_11852_, SoundSource.HOSTILE, 0.9F, 1.55F);
    }

    private static void twinImpact(ServerLevel level, Vec3 center) {
        sphere(level, center, ModParticles.BLUE_TENKETSU_DOT.get(), 1.25, 42);
        burst(level, center, ModParticles.IMPACT_RING.get(), 28, 0.65);
    }

    /**
     * progress runs from 0 toward 1, giving four full turns (8π). The radius grows from 0 to
     * radius while the height drops from +0.4 toward -0.4.
     */
    private static void spiralBurst(ServerLevel level, Vec3 center, ParticleOptions particle, double radius, int points) {
        for (int i = 0; i < points; i++) {
            double progress = i / (double) points;
            double angle = progress * Math.PI * 8.0;
            double currentRadius = radius * progress;
            Vec3 point = center.m_82520_(Math.cos(angle) * currentRadius, (0.5 - progress) * 0.8, Math.sin(angle) * currentRadius);
            level.m_8767_(particle, point.f_82479_, point.f_82480_, point.f_82481_, 2, 0.05, 0.05, 0.05, 0.01);
        }
    }

    /**
     * Samples points + 1 positions, so both endpoints are included. For example, 34 points draws
     * 35 particle groups.
     */
    private static void particleLine(ServerLevel level, Vec3 start, Vec3 end, ParticleOptions particle, int points) {
        Vec3 delta = end.m_82546_(start);
        for (int i = 0; i <= points; i++) {
            Vec3 point = start.m_82549_(delta.m_82490_(i / (double) points));
            level.m_8767_(particle, point.f_82479_, point.f_82480_, point.f_82481_, 2, 0.045, 0.045, 0.045, 0.005);
        }
    }

    /**
     * Evenly spaced points on a horizontal circle at the center's height. Each point spawns a
     * single particle.
     */
    private static void ring(ServerLevel level, Vec3 center, ParticleOptions particle, double radius, int points) {
        for (int i = 0; i < points; i++) {
            double angle = Math.PI * 2.0 * i / points;
            level.m_8767_(particle, center.f_82479_ + Math.cos(angle) * radius, center.f_82480_, center.f_82481_ + Math.sin(angle) * radius, 1, 0.03, 0.03, 0.03, 0.0);
        }
    }

    /**
     * Spreads points over a sphere: y steps evenly from near +1 to near -1, and each point rotates
     * by the golden angle π(3 - √5) so the points do not line up in columns.
     */
    private static void sphere(ServerLevel level, Vec3 center, ParticleOptions particle, double radius, int points) {
        for (int i = 0; i < points; i++) {
            double y = 1.0 - 2.0 * (i + 0.5) / points;
            double horizontal = Math.sqrt(Math.max(0, 1.0 - y * y));
            double angle = Math.PI * (3.0 - Math.sqrt(5.0)) * i;
            Vec3 point = center.m_82520_(Math.cos(angle) * horizontal * radius, y * radius, Math.sin(angle) * horizontal * radius);
            level.m_8767_(particle, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.02, 0.02, 0.02, 0.0);
        }
    }

    /**
     * One server particle call. spread is used for all three axes, and the last argument is fixed
     * at 0.08.
     */
    private static void burst(ServerLevel level, Vec3 center, ParticleOptions particle, int count, double spread) {
        level.m_8767_(particle, center.f_82479_, center.f_82480_, center.f_82481_, count, spread, spread, spread, 0.08);
    }

    private static DustParticleOptions dust(float red, float green, float blue, float size) {
        return new DustParticleOptions(new Vector3f(red, green, blue), size);
    }

    /**
     * Contract for scheduled work: tick is called once per tick(level) call and returns false when
     * the technique is finished, which removes it from ACTIVE.
     */
    private interface ActiveTechnique { boolean tick(ServerLevel level); }

    /**
     * A damaging, pulling zone that stays active while its caster resolves and passes m_6084_,
     * with a lifetime of 52.
     */
    private static final class RasenshurikenZone implements ActiveTechnique {
        private final UUID casterUuid;
        private final Vec3 center;
        private final float pulseDamage;
        private int life = 52;
        private RasenshurikenZone(UUID casterUuid, Vec3 center, float pulseDamage) {
            this.casterUuid = casterUuid;
            this.center = center;
            this.pulseDamage = pulseDamage;
        }
        @Override public boolean tick(ServerLevel level) {
            Entity entity = level.m_8791_(casterUuid);
            // life is tested before it is decremented, so the zone runs 52 ticks with life values
            // 51 down to 0 and ends on the 53rd tick. Any ending, including losing the caster,
            // plays the closing burst.
            if (!(entity instanceof NarutoNpcEntity caster) || !caster.m_6084_() || life-- <= 0) {
                burst(level, center.m_82520_(0, 0.8, 0), ParticleTypes.f_123796_, 90, 3.2);
                return false;
            }
            if (life % 4 == 0) {
                // The visuals fire when life is a multiple of 4, which happens 13 times. Their
                // radius wobbles between 3.8 and 5.2 around 4.5.
                double radius = 4.5 + Math.sin(life * 0.35) * 0.7;
                ring(level, center.m_82520_(0, 0.65, 0), CHAKRA_WHITE, radius, 24);
                ring(level, center.m_82520_(0, 1.15, 0), CHAKRA_BLUE, radius * 0.78, 18);
                burst(level, center.m_82520_(0, 0.9, 0), ParticleTypes.f_123796_, 7, 2.2);
            }
            // Damage pulses land at life 50, 45 and so on down to 0, which makes 11 pulses, each
            // hitting every valid enemy in a box 6 wide, 4 high and 6 deep.
            if (life % 5 == 0) {
                AABB area = new AABB(center, center).m_82377_(6.0, 4.0, 6.0);
                for (LivingEntity target : level.m_6443_(LivingEntity.class, area, living -> validEnemy(caster, living))) {
                    damage(level, caster, target, pulseDamage);
                    Vec3 pull = center.m_82546_(target.m_20182_());
                    // Targets already next to the center are not pulled. The others get a nudge of
                    // 0.18 toward the center plus 0.05 upward, added to their current motion.
                    if (pull.m_82556_() > 0.05) {
                        pull = pull.m_82541_().m_82490_(0.18);
                        target.m_20256_(target.m_20184_().m_82520_(pull.f_82479_, 0.05, pull.f_82481_));
                    }
                }
            }
            return true;
        }
    }

    /**
     * A delayed strike: for 30 ticks it holds the target in place with visuals, then deals its
     * damage in one hit.
     */
    private static final class KamuiCollapse implements ActiveTechnique {
        private final UUID casterUuid;
        private final UUID targetUuid;
        private final float damage;
        private int life = 30;
        private KamuiCollapse(UUID casterUuid, UUID targetUuid, float damage) {
            this.casterUuid = casterUuid;
            this.targetUuid = targetUuid;
            this.damage = damage;
        }
        @Override public boolean tick(ServerLevel level) {
            Entity casterEntity = level.m_8791_(casterUuid);
            Entity targetEntity = level.m_8791_(targetUuid);
            // The technique ends silently, with no damage, if either entity cannot be resolved or
            // fails m_6084_.
            if (!(casterEntity instanceof NarutoNpcEntity caster) || !(targetEntity instanceof LivingEntity target) || !caster.m_6084_() || !target.m_6084_()) return false;
            Vec3 center = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0);
            // Vortices are drawn at even life values from 30 down to 2, 15 in all. Their radius
            // shrinks from 3.15 to about 0.54.
            if (life % 2 == 0) vortex(level, center, 2.8 * life / 30.0 + 0.35, 26);
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 6, 8, false, false));
            // life is decremented before the test, so the hit lands on the 30th tick, when life
            // reaches 0.
            if (--life > 0) return true;
            damage(level, caster, target, damage);
            // The target also counts as a valid enemy, so inside the box it is hit by both the
            // full damage and the 0.32 area share.
            areaDamage(level, caster, center, 3.4, damage * 0.32F, 0.45);
            burst(level, center, ModParticles.SPACE_RIFT_PARTICLE.get(), 95, 1.6);
            target.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 45, 0));
            return false;
        }
    }

    /**
     * Six teleport hops around the target, each dealing 0.32 of power, followed by a finishing
     * area hit.
     */
    private static final class FlyingRaijinCombo implements ActiveTechnique {
        private final UUID casterUuid;
        private final UUID targetUuid;
        private final float power;
        private int step;
        private int delay;
        private FlyingRaijinCombo(UUID casterUuid, UUID targetUuid, float power) {
            this.casterUuid = casterUuid;
            this.targetUuid = targetUuid;
            this.power = power;
        }
        @Override public boolean tick(ServerLevel level) {
            // delay starts at 0, so the first hop happens on the first tick. After each hop, delay
            // = 3 skips three ticks, which puts hops on ticks 1, 5, 9, 13, 17 and 21.
            if (delay-- > 0) return true;
            Entity casterEntity = level.m_8791_(casterUuid);
            Entity targetEntity = level.m_8791_(targetUuid);
            if (!(casterEntity instanceof NarutoNpcEntity caster) || !(targetEntity instanceof LivingEntity target) || !caster.m_6084_() || !target.m_6084_()) return false;
            Vec3 old = caster.m_20182_();
            // Each hop moves 0.72π (129.6 degrees) around a circle of radius 1.45 around the
            // target. For example, step 1 lands at angle 0.72π.
            double angle = step * Math.PI * 0.72;
            Vec3 destination = target.m_20182_().m_82520_(Math.cos(angle) * 1.45, 0, Math.sin(angle) * 1.45);
            caster.m_6021_(destination.f_82479_, target.m_20186_(), destination.f_82481_);
            raijinTrail(level, old, destination);
            damage(level, caster, target, power * 0.32F);
            burst(level, target.m_20182_().m_82520_(0, 1.0, 0), ParticleTypes.f_123797_, 14, 0.45);
            step++;
            delay = 3;
            // After the sixth hop, step reaches 6 and the finisher runs in that same tick.
            if (step < 6) return true;
            areaDamage(level, caster, target.m_20182_(), 4.6, power * 0.72F, 2.0);
            spiralBurst(level, target.m_20182_().m_82520_(0, 1.0, 0), RAIJIN_GOLD, 4.6, 92);
            burst(level, target.m_20182_().m_82520_(0, 1.0, 0), CHAKRA_BLUE, 55, 1.2);
            return false;
        }
    }

    /**
     * Sixteen quick strikes, one per tick, followed by a stronger final hit.
     */
    private static final class SixtyFourPalms implements ActiveTechnique {
        private final UUID casterUuid;
        private final UUID targetUuid;
        private final float power;
        private int strikes;
        private SixtyFourPalms(UUID casterUuid, UUID targetUuid, float power) {
            this.casterUuid = casterUuid;
            this.targetUuid = targetUuid;
            this.power = power;
        }
        @Override public boolean tick(ServerLevel level) {
            Entity casterEntity = level.m_8791_(casterUuid);
            Entity targetEntity = level.m_8791_(targetUuid);
            // The combo ends without its finisher if either entity is lost, fails m_6084_, or
            // caster.m_20280_(target) exceeds 30.
            if (!(casterEntity instanceof NarutoNpcEntity caster) || !(targetEntity instanceof LivingEntity target) || !caster.m_6084_() || !target.m_6084_() || caster.m_20280_(target) > 30.0) return false;
            // The caster re-closes on even strike counts from 0 to 14, which is 8 times, so it
            // keeps up with a target that moves.
            if (strikes % 2 == 0) teleportToward(caster, target, 1.05);
            damage(level, caster, target, power * 0.085F);
            for (int point = 0; point < 4; point++) {
                Vec3 hit = target.m_20182_().m_82520_((caster.m_217043_().m_188500_() - 0.5) * 0.7, 0.35 + caster.m_217043_().m_188500_() * 1.25, (caster.m_217043_().m_188500_() - 0.5) * 0.7);
                burst(level, hit, ModParticles.BLUE_TENKETSU_DOT.get(), 3, 0.08);
            }
            if (target instanceof ServerPlayer player) PlayerSkillData.consumeChakra(player, 8);
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 8, 7, false, false));
            // strikes is incremented before the test, so the 16th tick runs the finisher. With
            // power 10, each of the 16 strikes asks for 0.85 but deals the floor of 1, and the
            // finisher deals 4.2.
            if (++strikes < 16) return true;
            damage(level, caster, target, power * 0.42F);
            target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 160, 4));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 90, 3));
            twinImpact(level, target.m_20182_().m_82520_(0, 1.0, 0));
            pushFrom(caster.m_20182_(), target, 1.45, 0.4);
            return false;
        }
    }

    /**
     * Restores the blocks that createEarthWall replaced, once its life runs out.
     */
    private static final class TemporaryEarthWall implements ActiveTechnique {
        private final Map<BlockPos, BlockState> replaced;
        private int life;
        private TemporaryEarthWall(Map<BlockPos, BlockState> replaced, int life) {
            this.replaced = replaced;
            this.life = life;
        }
        @Override public boolean tick(ServerLevel level) {
            // life is decremented before the test, so a life of 240 restores on the 240th tick.
            if (--life > 0) return true;
            // A position is restored only if it still passes m_60713_ against the block the wall
            // placed. A position that now holds something else is left as it is.
            for (Map.Entry<BlockPos, BlockState> entry : replaced.entrySet()) if (level.m_8055_(entry.getKey()).m_60713_(Blocks.f_50069_)) level.m_7731_(entry.getKey(), entry.getValue(), 3);
            return false;
        }
    }
}
