/*
 * Runs the combat side of the ninja NPCs: per-style timing tables (windup, cast pose, cooldown),
 * scoring of which technique to use next, a sound telegraph before a cast, and the cast itself.
 * Each public method that takes a variant first asks five specialised combat classes, in a fixed
 * order, whether they handle it; the first that does supplies the answer, and only unhandled
 * variants fall back to this class's per-style tables and switch. cast spawns the catalog visual
 * before any of that dispatch, then runs built-in techniques made of shared private helpers for
 * damage, area damage, push, teleport and particle lines, rings and bursts. The class holds no
 * mutable state, only the particle constants below.
 */
package org.miriro.mod;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Static-only utility. Every method works on the entities and level passed in, and anything
 * outside a server level is ignored.
 */
public final class NarutoNpcCombat {

    /**
     * Each DustParticleOptions takes an RGB colour vector with components from 0 to 1 and a
     * particle scale. In cast, case SAND names the CombatStyle constant, not this field.
     */
    private static final DustParticleOptions SAND = new DustParticleOptions(new Vector3f(0.76F, 0.56F, 0.25F), 1.3F);
    private static final DustParticleOptions SHADOW = new DustParticleOptions(new Vector3f(0.08F, 0.06F, 0.11F), 1.1F);
    private static final DustParticleOptions CHAKRA_BLUE = new DustParticleOptions(new Vector3f(0.1F, 0.55F, 1.0F), 1.2F);
    private static final DustParticleOptions LAVA = new DustParticleOptions(new Vector3f(1.0F, 0.18F, 0.02F), 1.4F);

    /**
     * Private constructor so the class is never instantiated.
     */
    private NarutoNpcCombat() {
    }

    /**
     * Fallback windup, in ticks, for a combat style. NONE gets 0, the six dash-style styles 7, the
     * four heavy styles 18, and every other style 12.
     */
    public static int windupTicks(NarutoNpcVariant.CombatStyle style) {
        return switch (style) {
            case NONE -> 0;
            case LIGHTNING_ARMOR, LARIAT, FLYING_RAIJIN, FANG, EIGHT_GATES, BODY_FLICKER -> 7;
            case WOOD_SAGE, MADARA, SIX_PATHS, PARTICLE_STYLE -> 18;
            default -> 12;
        };
    }

    /**
     * Uses the first handler whose handles(variant) is true, so the order of these checks decides
     * which class wins if more than one claims a variant. The sequence argument matters only to
     * those handlers; the style fallback ignores it.
     */
    public static int windupTicks(NarutoNpcVariant variant, int sequence) {
        if (NarutoNpcFirstWaveCombat.handles(variant)) {
            return NarutoNpcFirstWaveCombat.windupTicks(variant, sequence);
        }
        if (NarutoNpcSecondWaveCombat.handles(variant)) {
            return NarutoNpcSecondWaveCombat.windupTicks(variant, sequence);
        }
        if (NarutoNpcExpansionCombat.handles(variant)) {
            return NarutoNpcExpansionCombat.windupTicks(variant, sequence);
        }
        if (NarutoNpcRemainingCombat.handles(variant)) {
            return NarutoNpcRemainingCombat.windupTicks(variant, sequence);
        }
        if (NarutoNpcCatalogCombat.handles(variant)) {
            return NarutoNpcCatalogCombat.windupTicks(variant, sequence);
        }
        // Reached only when no handler claims the variant. The windup then depends on the combat
        // style alone, so every cast of that style has the same windup.
        return windupTicks(variant.combatStyle());
    }

    /**
     * Returns a pose number from 1 to 4: 4 for the dash styles, 3 for heavy, area or medical
     * styles, 2 for four named close-range styles, and 1 for the rest, including NONE.
     */
    public static int castPose(NarutoNpcVariant.CombatStyle style) {
        return switch (style) {
            case LIGHTNING_ARMOR, LARIAT, FLYING_RAIJIN, FANG, EIGHT_GATES, BODY_FLICKER -> 4;
            case MADARA, WOOD_SAGE, SIX_PATHS, PARTICLE_STYLE, MEDICAL_POWER, EXPANSION, SAND -> 3;
            case NARUTO, SASUKE, GENTLE_FIST, CHAKRA_SCALPEL -> 2;
            default -> 1;
        };
    }

    /**
     * Same fixed handler order as windupTicks, so a variant gets its windup, pose and cooldown
     * from the same class.
     */
    public static int castPose(NarutoNpcVariant variant, int sequence) {
        if (NarutoNpcFirstWaveCombat.handles(variant)) {
            return NarutoNpcFirstWaveCombat.castPose(variant, sequence);
        }
        if (NarutoNpcSecondWaveCombat.handles(variant)) {
            return NarutoNpcSecondWaveCombat.castPose(variant, sequence);
        }
        if (NarutoNpcExpansionCombat.handles(variant)) {
            return NarutoNpcExpansionCombat.castPose(variant, sequence);
        }
        if (NarutoNpcRemainingCombat.handles(variant)) {
            return NarutoNpcRemainingCombat.castPose(variant, sequence);
        }
        if (NarutoNpcCatalogCombat.handles(variant)) {
            return NarutoNpcCatalogCombat.castPose(variant, sequence);
        }
        return castPose(variant.combatStyle());
    }

    /**
     * Fallback cooldown in ticks. NONE waits longest at 100, the three basic styles recover
     * fastest at 48, the three heaviest styles wait 78, and everything else waits 58.
     */
    public static int cooldownTicks(NarutoNpcVariant.CombatStyle style) {
        return switch (style) {
            case NONE -> 100;
            case BASIC_FIRE, WEAPON_MASTER, ROGUE -> 48;
            case MADARA, WOOD_SAGE, SIX_PATHS -> 78;
            default -> 58;
        };
    }

    /**
     * Same dispatch order as the other two timing lookups. A handler can vary cooldown by
     * sequence, but the fallback cannot.
     */
    public static int cooldownTicks(NarutoNpcVariant variant, int sequence) {
        if (NarutoNpcFirstWaveCombat.handles(variant)) {
            return NarutoNpcFirstWaveCombat.cooldownTicks(variant, sequence);
        }
        if (NarutoNpcSecondWaveCombat.handles(variant)) {
            return NarutoNpcSecondWaveCombat.cooldownTicks(variant, sequence);
        }
        if (NarutoNpcExpansionCombat.handles(variant)) {
            return NarutoNpcExpansionCombat.cooldownTicks(variant, sequence);
        }
        if (NarutoNpcRemainingCombat.handles(variant)) {
            return NarutoNpcRemainingCombat.cooldownTicks(variant, sequence);
        }
        if (NarutoNpcCatalogCombat.handles(variant)) {
            return NarutoNpcCatalogCombat.cooldownTicks(variant, sequence);
        }
        return cooldownTicks(variant.combatStyle());
    }

    // Scores each technique of the current block against the situation and returns the best cycle.
    public static int selectTechniqueCycle(NarutoNpcEntity caster, LivingEntity target, int preferredCycle) {
        // Techniques come in blocks of three cycle numbers. Only the three entries of the block
        // holding preferredCycle are compared.
        int techniqueCount = 3;
        // Rounds preferredCycle down to the start of its block, with negatives clamped to 0.
        // Example: preferredCycle 7 gives floorDiv(7, 3) * 3 = 6, so candidates 6, 7 and 8 are
        // scored.
        int block = Math.floorDiv(Math.max(0, preferredCycle), techniqueCount) * techniqueCount;
        // Square root of the value from m_20280_. Every distance threshold below is compared
        // against this number.
        double distance = Math.sqrt(caster.m_20280_(target));
        // Dividing by at least 1.0 keeps the ratio finite even when the maximum read is zero or
        // below one.
        float healthRatio = caster.m_21223_() / Math.max(1.0F, caster.m_21233_());
        float targetHealthRatio = target.m_21223_() / Math.max(1.0F, target.m_21233_());
        // Starts at 1 and is clamped to at least 1, so the per-enemy terms in the score always
        // count the target. Outside a ServerLevel it stays 1.
        int nearbyEnemies = 1;
        if (caster.m_9236_() instanceof ServerLevel level) {
            // Counts living entities in the caster's box grown by 7 in each direction. The caster
            // is excluded; an entity counts if it passes m_6084_ and is either the target or
            // accepted by the caster's m_6779_ check.
            nearbyEnemies = Math.max(1, level.m_6443_(LivingEntity.class, caster.m_20191_().m_82400_(7D),
                    entity -> entity != caster && entity.m_6084_() && (entity == target || caster.m_6779_(entity))).size());
        }

        // Position within the block of the cycle just before preferredCycle, wrapping with
        // floorMod. Example: preferredCycle 6 gives floorMod(5, 3) = 2, so the third candidate is
        // the one penalised below.
        int lastCycle = Math.floorMod(preferredCycle - 1, techniqueCount);
        // Starting guess for the winner, in block-relative form. Because every score is finite,
        // the first candidate always beats NEGATIVE_INFINITY and replaces it.
        int bestIndex = Math.floorMod(preferredCycle, techniqueCount);
        double bestScore = Double.NEGATIVE_INFINITY;
        for (int candidate = 0; candidate < techniqueCount; candidate++) {
            NpcJutsuVisualCatalog.Profile profile = NpcJutsuVisualCatalog.profile(NpcJutsuVisualCatalog.effect(caster.getVariant(), block + candidate));
            // The switch has no default, so every Shape constant must have a case here; adding a
            // new shape means adding a formula.
            double score = switch (profile.shape()) {
                // Favours range and punishes point-blank use. At distance 10 the score is 5 + 6.5
                // = 11.5; at distance 2 it is 5 + 1.3 - 7 = -0.7.
                case PROJECTILE -> 5D + Math.min(13D, distance * 0.65D) - (distance < 2.5D ? 7D : 0D);
                case BEAM -> 4D + Math.min(12D, distance * 0.55D) + (nearbyEnemies >= 2 ? 2D : 0D);
                case AREA -> 4D + nearbyEnemies * 3.4D + (distance < 8D ? 3D : -2D);
                // Rewards a grouped or reachable target: the +5 applies only when the target
                // passes m_20096_ and is within 10, otherwise -2.
                case TRAP -> 5D + nearbyEnemies * 2.2D + (target.m_20096_() && distance < 10D ? 5D : -2D);
                // The +9 applies when the caster's m_142582_ check against the target fails, so
                // this shape wins most clearly when that check is false.
                case TELEPORT -> 5D + Math.min(12D, distance * 0.85D) + (!caster.m_142582_(target) ? 9D : 0D);
                case SUMMON -> 6D + nearbyEnemies * 2.8D + (distance > 5D ? 3D : 0D);
                // Grows as the caster's health ratio drops. At full health it is 4 + 1.7 per
                // enemy; at 25% health it adds 15 more.
                case BARRIER -> 4D + (1.0D - healthRatio) * 20D + nearbyEnemies * 1.7D;
                case STATUS -> 7D + targetHealthRatio * 5D + (distance >= 2D && distance <= 14D ? 4D : 0D);
                // Decays fast with distance: at distance 2 and health ratio 0.3 it scores 15 - 4.5
                // + 2 = 12.5, but at distance 10 it falls to -7.5.
                case COMBO -> 15D - distance * 2.25D + (healthRatio < 0.35F ? 2D : 0D);
                case FORM -> 3D + (1.0D - healthRatio) * 23D + (caster.getVariant().unique() ? 2.5D : 0D);
            };
            // The 2.75 penalty is larger than the most jitter can add (0.63), so an otherwise tied
            // previous technique never wins on jitter alone.
            if (candidate == lastCycle) {
                score -= 2.75D;
            }
            // Deterministic noise from 0 to 18, built from caster values, the variant ordinal and
            // the candidate index. It stays the same while those inputs are unchanged, so repeated
            // calls in the same state pick the same technique.
            int stableJitter = Math.floorMod(caster.m_19879_() * 31 + caster.f_19797_ * 7 + caster.getVariant().ordinal() * 13 + candidate * 17, 19);
            score += stableJitter * 0.035D;
            // A strict comparison, so on an exact tie the earlier candidate in the block keeps the
            // win.
            if (score > bestScore) {
                bestScore = score;
                bestIndex = candidate;
            }
        }
        // Returns an absolute cycle number, not an index. With block 6 and best index 2 the result
        // is 8.
        return block + bestIndex;
    }

    /**
     * Plays a sound keyed to the shape of the technique that the given sequence maps to, so the
     * sound matches the visual cast later with the same sequence.
     */
    public static void playCastTelegraph(NarutoNpcEntity caster, int sequence) {
        if (!(caster.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        NpcJutsuVisualCatalog.Profile profile = NpcJutsuVisualCatalog.profile(NpcJutsuVisualCatalog.effect(caster.getVariant(), sequence));
        // An exhaustive switch over the shape enum with no default, like the one in
        // selectTechniqueCycle; both need a case for any new shape.
        SoundEvent sound = switch (profile.shape()) {
            case PROJECTILE -> SoundEvents.f_12520_;
            case BEAM -> SoundEvents.f_11739_;
            case AREA -> SoundEvents.f_11868_;
            case TRAP -> SoundEvents.f_11745_;
            case TELEPORT -> SoundEvents.f_11852_;
            case SUMMON -> SoundEvents.f_11869_;
            case BARRIER -> SoundEvents.f_12009_;
            case STATUS -> SoundEvents.f_12054_;
            case COMBO -> SoundEvents.f_12317_;
            case FORM -> SoundEvents.f_11736_;
        };
        // Seed built only from variant and sequence, so the same variant and sequence always give
        // the same pitch.
        int seed = caster.getVariant().ordinal() * 7 + sequence * 11;
        // The pitch step ranges over 0 to 18, giving pitches from 0.88 to 1.096. Example: ordinal
        // 2 and sequence 5 give seed 69, 69 mod 19 = 12, and pitch 0.88 + 0.144 = 1.024.
        float pitch = 0.88F + (Math.floorMod(seed, 19) * 0.012F);
        // The null first argument means no player is singled out when the sound is played. It
        // plays at the caster's block position with volume 0.72 on the hostile channel.
        level.m_5594_(null, caster.m_20183_(), sound, SoundSource.HOSTILE, 0.72F, pitch);
    }

    /**
     * Performs the technique for one sequence number. The sequence picks both the catalog visual
     * and, for most styles, which of two or three moves runs.
     */
    public static void cast(NarutoNpcEntity caster, LivingEntity target, int sequence) {
        // Nothing happens off the server or when the target fails m_6084_, so no visual, damage or
        // handler call runs in those cases.
        if (!(caster.m_9236_() instanceof ServerLevel level) || !target.m_6084_()) {
            return;
        }
        // Visuals are spawned before dispatch, so every handled and fallback variant shows the
        // catalog effect even if its style case below does nothing.
        NpcJutsuVisualCatalog.spawn(level, caster, target, sequence);

        // Each handler gets the cast and the method returns at once, so the built-in switch never
        // runs for a handled variant. The check order matches the timing lookups.
        if (NarutoNpcFirstWaveCombat.handles(caster.getVariant())) {
            NarutoNpcFirstWaveCombat.cast(caster, target, sequence);
            return;
        }
        if (NarutoNpcSecondWaveCombat.handles(caster.getVariant())) {
            NarutoNpcSecondWaveCombat.cast(caster, target, sequence);
            return;
        }
        if (NarutoNpcExpansionCombat.handles(caster.getVariant())) {
            NarutoNpcExpansionCombat.cast(caster, target, sequence);
            return;
        }
        if (NarutoNpcRemainingCombat.handles(caster.getVariant())) {
            NarutoNpcRemainingCombat.cast(caster, target, sequence);
            return;
        }
        if (NarutoNpcCatalogCombat.handles(caster.getVariant())) {
            NarutoNpcCatalogCombat.cast(caster, target, sequence);
            return;
        }

        // Base damage for every built-in technique. Each case scales it by a multiplier, and
        // damage() later floors any hit at 1.
        float power = (float) caster.getVariant().attackDamage();
        // Most cases cycle through moves with sequence % 2 or % 3. Java's % keeps the sign, so a
        // negative sequence gives a negative remainder, matches no 0 or 1 test and falls to the
        // last branch.
        switch (caster.getVariant().combatStyle()) {
            case NARUTO -> {
                // Three-move rotation: remainder 0 is the 1.35x close strike, 1 a wind projectile,
                // and 2 the clone barrage (1.25x through cloneBarrage).
                if (sequence % 3 == 0) {
                    rasengan(level, caster, target, power * 1.35F);
                } else if (sequence % 3 == 1) {
                    projectile(level, caster, target, "wind", 1.15D, power * 1.15F, 1.1D);
                } else {
                    cloneBarrage(level, caster, target, power);
                }
            }
            case SASUKE -> {
                if (sequence % 3 == 0) {
                    lightningBlade(level, caster, target, power * 1.35F);
                } else if (sequence % 3 == 1) {
                    projectile(level, caster, target, "fire", 1.12D, power * 1.1F, 0.55D);
                } else {
                    // Duration argument in ticks. genjutsu applies two effects for this long and a
                    // third for 30 ticks more.
                    genjutsu(level, caster, target, 75);
                }
            }
            case GENTLE_FIST -> gentleFist(level, caster, target, power, sequence);
            case INSECT -> projectile(level, caster, target, "insect", 1.05D, power, 0.2D);
            case INK -> projectile(level, caster, target, "ink", 1.15D, power, 0.55D);
            case SAND -> {
                sandCoffin(level, caster, target, power, sequence);
            }
            case TOAD_SAGE -> {
                if (sequence % 2 == 0) {
                    // Applies the effect before the projectile is spawned, so it is already on the
                    // target while the projectile is in flight.
                    target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 65, 1));
                    projectile(level, caster, target, "fire", 0.95D, power * 1.3F, 0.8D);
                } else {
                    rasengan(level, caster, target, power * 1.25F);
                }
            }
            case SNAKE_SAGE -> {
                snakeAssault(level, caster, target, power);
            }
            case LIGHTNING_ARMOR -> lightningLariat(level, caster, target, power);
            case FLYING_RAIJIN -> {
                // The caster moves first, so rasengan then closes from behind the target, stopping
                // 1.45 blocks short along the new line.
                teleportBehind(level, caster, target, ParticleTypes.f_175830_);
                rasengan(level, caster, target, power * 1.45F);
            }
            case FANG -> fangRush(level, caster, target, power);
            case EIGHT_GATES -> gateRush(level, caster, target, power);
            case BODY_FLICKER -> {
                // The supplier's value is cast to ParticleOptions because teleportBehind needs a
                // particle type; the same trace is used by genjutsu.
                teleportBehind(level, caster, target, (ParticleOptions) ModParticles.SHARINGAN_TRACE.get());
                if (sequence % 3 == 2) {
                    genjutsu(level, caster, target, 55);
                } else {
                    damage(level, caster, target, power * 1.25F);
                }
            }
            // Area attack centred on the caster with radius 6; targets nearer the centre take more
            // of the 1.3x power.
            case EXPANSION -> groundSmash(level, caster, target, power * 1.3F, 6.0D);
            case SHADOW -> shadowBind(level, caster, target, power);
            case MIND -> mindTransfer(level, caster, target, power);
            case LARIAT -> lightningLariat(level, caster, target, power);
            case MASKED_HEARTS -> fiveNatures(level, caster, target, power * 1.15F, sequence);
            case WATER_TELEPORT -> {
                // Even sequences add a teleport before the projectile; odd sequences fire from
                // where the caster already stands.
                if (sequence % 2 == 0) {
                    teleportBehind(level, caster, target, ParticleTypes.f_123769_);
                }
                projectile(level, caster, target, "water", 1.28D, power * 1.2F, 0.8D);
            }
            case FIVE_NATURES -> fiveNatures(level, caster, target, power, sequence);
            case PARTICLE_STYLE -> particleStyle(level, caster, target, power);
            case MEDICAL_POWER -> {
                // Heals only when both hold: health below 58% of maximum and an even sequence.
                // Otherwise, including odd sequences at low health, it smashes with radius 7 and
                // 1.45x power.
                if (caster.m_21223_() < caster.m_21233_() * 0.58F && sequence % 2 == 0) {
                    healingPulse(level, caster);
                } else {
                    groundSmash(level, caster, target, power * 1.45F, 7.0D);
                }
            }
            case CHAKRA_SCALPEL -> chakraScalpel(level, caster, target, power);
            case PUPPET_POISON -> {
                puppetVolley(level, caster, target, power);
            }
            // Sequences divisible by 3 throw fire and all others chakra, both at 0.72x power.
            case ROGUE -> projectile(level, caster, target, sequence % 3 == 0 ? "fire" : "chakra", 1.25D, power * 0.72F, 0.35D);
            case GREAT_WIND -> {
                projectile(level, caster, target, "wind", 1.15D, power * 1.15F, 1.7D);
                // The push is applied right after the projectile is spawned, so it moves the
                // target before the projectile can arrive.
                pushFrom(caster.m_20182_(), target, 1.65D, 0.4D);
            }
            case WEAPON_MASTER -> weaponBarrage(level, caster, target, power);
            case BASIC_FIRE -> projectile(level, caster, target, "fire", 1.05D, power * 0.9F, 0.4D);
            case EXPLOSIVE_CLAY -> projectile(level, caster, target, "clay", 0.82D, power * 1.25F, 1.1D);
            case RITUAL -> ritual(level, caster, target, power);
            case HIDDEN_MIST -> hiddenMist(level, caster, target, power);
            case LAVA_MIST -> {
                if (sequence % 2 == 0) {
                    projectile(level, caster, target, "fire", 0.92D, power * 1.2F, 0.45D);
                } else {
                    // Odd sequences skip the projectile: a particle line is drawn and damage lands
                    // instantly, followed by a 100-tick effect at level 1.
                    particleLine(level, caster.m_146892_(), target.m_146892_(), LAVA, 34);
                    damage(level, caster, target, power);
                    target.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 100, 1));
                }
            }
            case SIX_PATHS -> sixPaths(level, caster, target, power, sequence);
            case COPY_NINJA -> {
                if (sequence % 3 == 0) {
                    lightningBlade(level, caster, target, power * 1.25F);
                } else if (sequence % 3 == 1) {
                    projectile(level, caster, target, "water", 1.2D, power, 0.75D);
                } else {
                    projectile(level, caster, target, "fire", 1.08D, power, 0.5D);
                }
            }
            case ICE_MIRRORS -> iceMirrors(level, caster, target, power);
            case MADARA -> madara(level, caster, target, power, sequence);
            // Rotates forest, wood projectile and self-heal; one call in three deals no damage.
            case WOOD_SAGE -> {
                if (sequence % 3 == 0) {
                    woodForest(level, caster, target, power);
                } else if (sequence % 3 == 1) {
                    projectile(level, caster, target, "wood", 1.0D, power * 1.35F, 1.0D);
                } else {
                    healingPulse(level, caster);
                }
            }
            case ITACHI -> itachi(level, caster, target, power, sequence);
            case KISAME -> kisame(level, caster, target, power, sequence);
            case PAPER -> paperStorm(level, caster, target, power);
            case KAMUI -> kamui(level, caster, target, power, sequence);
            case ZETSU -> zetsu(level, caster, target, power);
            // Styles with no case, such as NONE, do nothing here beyond the visual already spawned
            // above.
            default -> {
            }
        }
    }

    /**
     * Spawns one projectile entity carrying family, speed, power and push, and plays its launch
     * sound. Fire uses its own sound; every other family shares one.
     */
    private static void projectile(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, String family,
                                   double speed, float power, double push) {
        NinjaTechniqueProjectileEntity projectile = new NinjaTechniqueProjectileEntity(level, caster, target, family, speed, power, push);
        level.m_7967_(projectile);
        // Pitch is 0.85 plus a random offset scaled by 0.25, so repeated launches sound slightly
        // different.
        level.m_5594_(null, caster.m_20183_(), family.equals("fire") ? SoundEvents.f_11874_ : SoundEvents.f_12317_, SoundSource.HOSTILE, 1.0F, 0.85F + caster.m_217043_().m_188501_() * 0.25F);
    }

    /**
     * The order matters: the caster moves next to the target first, so the particle line, push
     * direction and burst are all measured from the new position.
     */
    private static void rasengan(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power) {
        teleportToward(caster, target, 1.45D);
        particleLine(level, caster.m_146892_(), target.m_146892_(), CHAKRA_BLUE, 24);
        damage(level, caster, target, power);
        pushFrom(caster.m_20182_(), target, 1.9D, 0.65D);
        burst(level, target.m_20182_().m_82520_(0D, 1D, 0D), ParticleTypes.f_123796_, 45, 0.85D);
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_11913_, SoundSource.HOSTILE, 1.1F, 1.35F);
    }

    private static void cloneBarrage(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power) {
        for (int i = 0; i < 4; i++) {
            // Four points 90 degrees apart around the target at radius 2, each rotated by a small
            // random offset. They only emit particles; the damage below is a single hit.
            double angle = i * Math.PI * 0.5D + caster.m_217043_().m_188500_() * 0.25D;
            Vec3 clone = target.m_20182_().m_82520_(Math.cos(angle) * 2.0D, 0.0D, Math.sin(angle) * 2.0D);
            level.m_8767_(ParticleTypes.f_123796_, clone.f_82479_, clone.f_82480_ + 1.0D, clone.f_82481_, 18, 0.35D, 0.65D, 0.35D, 0.05D);
        }
        damage(level, caster, target, power * 1.25F);
        // Adds 0.55 to the y of the vector read by m_20184_ and writes it back, leaving the x and
        // z parts unchanged.
        target.m_20256_(target.m_20184_().m_82520_(0D, 0.55D, 0D));
    }

    private static void lightningBlade(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power) {
        teleportToward(caster, target, 1.3D);
        particleLine(level, caster.m_146892_(), target.m_146892_(), ParticleTypes.f_175830_, 30);
        damage(level, caster, target, power);
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 45, 3));
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_12089_, SoundSource.HOSTILE, 0.9F, 1.3F);
    }

    private static void healingPulse(ServerLevel level, NarutoNpcEntity caster) {
        // Heals by at least 28. Example: maximum 300 gives 300 * 0.16 = 48, while maximum 100
        // gives 16 and so the floor of 28 applies.
        caster.m_5634_(Math.max(28.0F, caster.m_21233_() * 0.16F));
        caster.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 100, 2));
        burst(level, caster.m_20182_().m_82520_(0D, 1D, 0D), ParticleTypes.f_123748_, 55, 1.2D);
    }

    private static void groundSmash(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power, double radius) {
        areaDamage(level, caster, caster.m_20182_(), radius, power, 1.45D);
        level.m_8767_(ParticleTypes.f_123759_, caster.m_20185_(), caster.m_20186_(), caster.m_20189_(), 125, radius * 0.6D, 0.25D, radius * 0.6D, 0.22D);
        level.m_8767_(ParticleTypes.f_123813_, caster.m_20185_(), caster.m_20186_(), caster.m_20189_(), 10, radius * 0.35D, 0.2D, radius * 0.35D, 0.02D);
        level.m_5594_(null, caster.m_20183_(), SoundEvents.f_11913_, SoundSource.HOSTILE, 1.5F, 0.65F);
    }

    private static void gentleFist(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power, int sequence) {
        teleportToward(caster, target, 1.15D);
        // Every third sequence (remainder 2) is the heavy version: 8 particle points instead of 4,
        // 1.35x damage instead of 0.92x, effect level 3 instead of 1, and 140 chakra drained
        // instead of 65.
        int strikes = sequence % 3 == 2 ? 8 : 4;
        for (int i = 0; i < strikes; i++) {
            Vec3 point = target.m_20182_().m_82520_((caster.m_217043_().m_188500_() - 0.5D) * 0.8D, 0.35D + caster.m_217043_().m_188500_() * 1.2D, (caster.m_217043_().m_188500_() - 0.5D) * 0.8D);
            level.m_8767_(CHAKRA_BLUE, point.f_82479_, point.f_82480_, point.f_82481_, 5, 0.08D, 0.08D, 0.08D, 0.01D);
        }
        damage(level, caster, target, power * (sequence % 3 == 2 ? 1.35F : 0.92F));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 90, sequence % 3 == 2 ? 3 : 1));
        // Chakra is drained only from players. Other living targets just get the damage and
        // effect.
        if (target instanceof ServerPlayer player) {
            PlayerSkillData.consumeChakra(player, sequence % 3 == 2 ? 140 : 65);
        }
    }

    private static void gateRush(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power) {
        // Both effects are applied to the caster before the hits and last 90 ticks.
        caster.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 90, 3));
        caster.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 90, 2));
        // Three hits of 0.52x power, 1.56x in total. The caster steps in before each hit at 0.9,
        // 1.05 and 1.2 blocks short of the target.
        for (int i = 0; i < 3; i++) {
            teleportToward(caster, target, 0.9D + i * 0.15D);
            // Zeroed before each of the three damage calls in the loop.
            target.f_19802_ = 0;
            damage(level, caster, target, power * 0.52F);
            burst(level, target.m_20182_().m_82520_(0D, 1D, 0D), ParticleTypes.f_123766_, 5, 0.35D);
        }
        pushFrom(caster.m_20182_(), target, 1.25D, 0.8D);
    }

    private static void shadowBind(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power) {
        // The line is drawn 0.08 above both entities' positions rather than between their
        // m_146892_ points.
        particleLine(level, caster.m_20182_().m_82520_(0D, 0.08D, 0D), target.m_20182_().m_82520_(0D, 0.08D, 0D), SHADOW, 42);
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 9));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 100, 2));
        damage(level, caster, target, power * 0.7F);
    }

    private static void mindTransfer(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power) {
        particleLine(level, caster.m_146892_(), target.m_146892_(), ParticleTypes.f_123809_, 30);
        damage(level, caster, target, power * 0.65F);
        target.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 100, 1));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 45, 0));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 70, 5));
    }

    private static void fangRush(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power) {
        // Direction from caster to target. Only the caster's motion is set, not its position, so
        // the damage and push below are applied from where the caster stood at the start.
        Vec3 direction = target.m_20182_().m_82546_(caster.m_20182_()).m_82541_();
        caster.m_20256_(direction.m_82490_(1.65D).m_82520_(0D, 0.25D, 0D));
        level.m_8767_(ParticleTypes.f_123796_, caster.m_20185_(), caster.m_20186_() + 0.9D, caster.m_20189_(), 65, 0.8D, 0.8D, 0.8D, 0.18D);
        damage(level, caster, target, power * 1.25F);
        pushFrom(caster.m_20182_(), target, 1.5D, 0.45D);
    }

    private static void woodForest(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power) {
        // Hits every valid enemy within 6 of the target, the target included, each for 0.82x power
        // and a 110-tick effect.
        for (LivingEntity living : level.m_6443_(LivingEntity.class, target.m_20191_().m_82400_(6.0D), entity -> validEnemy(caster, entity))) {
            living.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 110, 5));
            damage(level, caster, living, power * 0.82F);
            level.m_8767_(ParticleTypes.f_123749_, living.m_20185_(), living.m_20186_() + 0.8D, living.m_20189_(), 38, 0.7D, 1.1D, 0.7D, 0.08D);
        }
        ring(level, target.m_20182_(), ParticleTypes.f_123749_, 6.0D, 70);
    }

    private static void fiveNatures(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power, int sequence) {
        // floorMod keeps the index in 0 to 2 even for negative sequences, so the element rotates
        // fire, water, sand.
        String family = switch (Math.floorMod(sequence, 3)) {
            case 0 -> "fire";
            case 1 -> "water";
            default -> "sand";
        };
        projectile(level, caster, target, family, 1.08D, power, family.equals("wind") ? 1.2D : 0.55D);
    }

    private static void sandCoffin(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power, int sequence) {
        // Even sequences throw sand from range; odd ones deal an instant 1.35x hit with a 105-tick
        // effect at level 10 and a 2.1-radius ring.
        if (sequence % 2 == 0) {
            projectile(level, caster, target, "sand", 0.95D, power, 0.35D);
        } else {
            ring(level, target.m_20182_(), SAND, 2.1D, 55);
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 105, 10));
            damage(level, caster, target, power * 1.35F);
        }
    }

    private static void hiddenMist(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power) {
        level.m_8767_(ParticleTypes.f_123796_, target.m_20185_(), target.m_20186_() + 1.0D, target.m_20189_(), 120, 5.5D, 2.0D, 5.5D, 0.03D);
        target.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 70, 0));
        // The random branch means the same sequence can give either a water projectile or a
        // teleport strike.
        if (caster.m_217043_().m_188499_()) {
            projectile(level, caster, target, "water", 1.15D, power, 0.7D);
        } else {
            teleportBehind(level, caster, target, ParticleTypes.f_123796_);
            damage(level, caster, target, power * 1.2F);
        }
    }

    private static void iceMirrors(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power) {
        // Eight points, 45 degrees apart, on a circle of radius 3.2 around the target and 1 block
        // up.
        for (int i = 0; i < 8; i++) {
            double angle = Math.PI * 2.0D * i / 8.0D;
            Vec3 mirror = target.m_20182_().m_82520_(Math.cos(angle) * 3.2D, 1.0D, Math.sin(angle) * 3.2D);
            level.m_8767_(ParticleTypes.f_175821_, mirror.f_82479_, mirror.f_82480_, mirror.f_82481_, 16, 0.25D, 0.9D, 0.25D, 0.03D);
        }
        // The caster relocates before firing, so the ice projectile starts from behind the target.
        teleportBehind(level, caster, target, ParticleTypes.f_175821_);
        projectile(level, caster, target, "ice", 1.5D, power * 1.15F, 0.35D);
    }

    private static void lightningLariat(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power) {
        // Both effects go on the caster before the dash, and the 1.45x hit is followed by the
        // strongest horizontal push in the class (2.0).
        caster.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 70, 2));
        caster.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 70, 3));
        teleportToward(caster, target, 1.0D);
        particleLine(level, caster.m_20182_().m_82520_(0D, 1D, 0D), target.m_20182_().m_82520_(0D, 1D, 0D), ParticleTypes.f_175830_, 38);
        damage(level, caster, target, power * 1.45F);
        pushFrom(caster.m_20182_(), target, 2.0D, 0.65D);
    }

    private static void particleStyle(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power) {
        particleLine(level, caster.m_146892_(), target.m_146892_(), ParticleTypes.f_123810_, 40);
        burst(level, target.m_20182_().m_82520_(0D, 1D, 0D), ParticleTypes.f_123747_, 8, 1.0D);
        damage(level, caster, target, power * 1.65F);
        target.m_7292_(new MobEffectInstance(MobEffects.f_19620_, 35, 1));
    }

    private static void snakeAssault(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power) {
        projectile(level, caster, target, "poison", 1.1D, power, 0.35D);
        // Heals the caster a flat 10 on every use, regardless of whether the projectile hits.
        caster.m_5634_(10.0F);
        target.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 150, 2));
    }

    private static void chakraScalpel(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power) {
        teleportToward(caster, target, 1.1D);
        particleLine(level, caster.m_146892_(), target.m_146892_(), ParticleTypes.f_123810_, 22);
        damage(level, caster, target, power * 1.2F);
        target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 110, 3));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19599_, 110, 2));
    }

    private static void madara(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power, int sequence) {
        // Remainder 0: a fire projectile plus a ring of radius 4 around the caster. Remainder 1:
        // area damage of radius 8 around the target. Remainder 2: a 110-tick genjutsu.
        if (sequence % 3 == 0) {
            projectile(level, caster, target, "fire", 0.88D, power * 1.55F, 1.2D);
            ring(level, caster.m_20182_(), ParticleTypes.f_123744_, 4.0D, 80);
        } else if (sequence % 3 == 1) {
            // This area is centred on the target, unlike groundSmash, so enemies near the target
            // take the most.
            areaDamage(level, caster, target.m_20182_(), 8.0D, power, 2.0D);
            ring(level, target.m_20182_(), (ParticleOptions) ModParticles.SPACE_RIFT_PARTICLE.get(), 8.0D, 90);
        } else {
            genjutsu(level, caster, target, 110);
        }
    }

    private static void itachi(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power, int sequence) {
        if (sequence % 3 == 0) {
            genjutsu(level, caster, target, 110);
        } else if (sequence % 3 == 1) {
            particleLine(level, caster.m_146892_(), target.m_146892_(), (ParticleOptions) ModParticles.SHARINGAN_TRACE.get(), 30);
            damage(level, caster, target, power * 1.2F);
            // Called with 9 only on the remainder-1 branch, after the damage.
            target.m_20254_(9);
        } else {
            weaponBarrage(level, caster, target, power * 1.1F);
        }
    }

    private static void kisame(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power, int sequence) {
        projectile(level, caster, target, "water", 1.08D, power * 1.15F, 0.9D);
        if (sequence % 2 == 1) {
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 90, 3));
            // The caster heals 24 only if the target is a player and consumeChakra reports
            // success; it does nothing for non-player targets.
            if (target instanceof ServerPlayer player && PlayerSkillData.consumeChakra(player, 90)) {
                caster.m_5634_(24.0F);
            }
            ring(level, target.m_20182_(), ParticleTypes.f_123769_, 4.5D, 70);
        }
    }

    private static void puppetVolley(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power) {
        // Three projectiles at speeds 1.0, 1.08 and 1.16, each at 0.48x power, so if all land the
        // total is 1.44x.
        for (int i = 0; i < 3; i++) {
            projectile(level, caster, target, "poison", 1.0D + i * 0.08D, power * 0.48F, 0.15D);
        }
    }

    private static void ritual(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power) {
        ring(level, caster.m_20182_(), SHADOW, 2.5D, 55);
        damage(level, caster, target, power * 1.3F);
        // Self-heal scales with the variant's attack damage: with power 10 the caster recovers
        // 7.5.
        caster.m_5634_(power * 0.75F);
        target.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 80, 1));
    }

    private static void sixPaths(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power, int sequence) {
        if (sequence % 3 == 0) {
            // Area damage uses radius 9, but the ring is drawn at radius 8, so enemies just
            // outside the drawn ring can still be hit.
            areaDamage(level, caster, caster.m_20182_(), 9.0D, power, 2.25D);
            ring(level, caster.m_20182_(), ParticleTypes.f_123813_, 8.0D, 72);
        } else if (sequence % 3 == 1) {
            // Vector from the target toward the caster, 1.9 long. It is written as the target's x
            // and z motion with 0.55 upward before the projectile is launched.
            Vec3 pull = caster.m_20182_().m_82546_(target.m_20182_()).m_82541_().m_82490_(1.9D);
            target.m_20334_(pull.f_82479_, 0.55D, pull.f_82481_);
            projectile(level, caster, target, "chakra", 1.3D, power, 0.4D);
        } else {
            projectile(level, caster, target, "lightning", 1.2D, power * 1.25F, 0.5D);
        }
    }

    private static void paperStorm(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power) {
        // Four projectiles at speeds 1.0 to 1.18 in steps of 0.06, each at 0.34x power, 1.36x in
        // total.
        for (int i = 0; i < 4; i++) {
            projectile(level, caster, target, "paper", 1.0D + i * 0.06D, power * 0.34F, 0.18D);
        }
        level.m_8767_(ParticleTypes.f_123790_, caster.m_20185_(), caster.m_20186_() + 1.0D, caster.m_20189_(), 70, 1.1D, 1.1D, 1.1D, 0.09D);
    }

    private static void kamui(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power, int sequence) {
        // The effect goes on the caster for 55 ticks at level 4 before it moves behind the target.
        // Odd sequences also put a 45-tick effect on the target.
        caster.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 55, 4));
        teleportBehind(level, caster, target, ParticleTypes.f_123760_);
        damage(level, caster, target, power * 1.25F);
        if (sequence % 2 == 1) {
            target.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 45, 0));
        }
    }

    private static void zetsu(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power) {
        // Moves behind the target, hits for plain power, adds a slowing-level effect, heals the
        // caster a flat 18 and draws a small ring.
        teleportBehind(level, caster, target, ParticleTypes.f_123749_);
        damage(level, caster, target, power);
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 85, 4));
        caster.m_5634_(18.0F);
        ring(level, target.m_20182_(), ParticleTypes.f_123749_, 2.6D, 45);
    }

    /**
     * The third effect outlasts the other two by 30 ticks. Example: duration 110 gives 110, 110
     * and 140 ticks.
     */
    private static void genjutsu(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, int duration) {
        particleLine(level, caster.m_146892_(), target.m_146892_(), (ParticleOptions) ModParticles.SHARINGAN_TRACE.get(), 28);
        target.m_7292_(new MobEffectInstance(MobEffects.f_19610_, duration, 0));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, duration, 6));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, duration + 30, 2));
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_12049_, SoundSource.HOSTILE, 1.0F, 0.72F);
    }

    private static void weaponBarrage(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power) {
        for (int i = 0; i < 3; i++) {
            // Three parallel lines whose start points sit 0.25 apart along x (-0.25, 0, +0.25).
            // All end at the same point on the target.
            particleLine(level, caster.m_146892_().m_82520_((i - 1) * 0.25D, 0D, 0D), target.m_146892_(), ParticleTypes.f_123797_, 20);
        }
        damage(level, caster, target, power);
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 35, 1));
    }

    private static void damage(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float amount) {
        // Every hit is at least 1.0, so small multipliers or an area scale can never reduce damage
        // to zero. The damage source is built from the caster.
        target.m_6469_(level.m_269111_().m_269333_(caster), Math.max(1.0F, amount));
    }

    private static void areaDamage(ServerLevel level, NarutoNpcEntity caster, Vec3 center, double radius, float amount, double push) {
        // A box, not a sphere: half-width radius on x and z, and half-height radius * 0.55 but
        // never below 3. Example: radius 8 gives a half-height of 4.4; radius 4 gives 3.
        AABB area = new AABB(center, center).m_82377_(radius, Math.max(3.0D, radius * 0.55D), radius);
        for (LivingEntity target : level.m_6443_(LivingEntity.class, area, entity -> validEnemy(caster, entity))) {
            double distance = Math.sqrt(target.m_20238_(center));
            // Linear falloff, floored at 0.35. Example: radius 8 and distance 4 give 1 - 4/10.8 =
            // 0.63. Enemies at the edge or in the box corners beyond the radius still get the 0.35
            // floor.
            float scale = (float) Math.max(0.35D, 1.0D - distance / (radius * 1.35D));
            damage(level, caster, target, amount * scale);
            // The same scale shrinks both the horizontal push and the fixed 0.45 vertical lift, so
            // the hardest knockback lands near the centre.
            pushFrom(center, target, push * scale, 0.45D * scale);
        }
    }

    private static boolean validEnemy(NarutoNpcEntity caster, LivingEntity target) {
        // Excludes the caster itself, anything failing m_6084_, and anything the caster's m_7307_
        // check accepts.
        return target != caster && target.m_6084_() && !caster.m_7307_(target);
    }

    private static void pushFrom(Vec3 center, LivingEntity target, double horizontal, double vertical) {
        Vec3 direction = target.m_20182_().m_82546_(center);
        // When the target is almost on the centre point, the direction would be too short to
        // normalise, so it falls back to pushing along +x.
        if (direction.m_82556_() < 0.01D) {
            direction = new Vec3(1.0D, 0.0D, 0.0D);
        }
        direction = direction.m_82541_();
        // Replaces the target's motion rather than adding to it. The vertical value is set
        // directly and is not scaled by the direction.
        target.m_20334_(direction.f_82479_ * horizontal, vertical, direction.f_82481_ * horizontal);
        target.f_19812_ = true;
    }

    private static void teleportToward(NarutoNpcEntity caster, LivingEntity target, double distance) {
        Vec3 direction = target.m_20182_().m_82546_(caster.m_20182_());
        // Skips the move when caster and target are almost on the same spot, since there is no
        // usable direction.
        if (direction.m_82556_() < 0.01D) {
            return;
        }
        // Places the caster on the caster-to-target line, the given distance short of the target,
        // at the target's y. Example: distance 1.45 puts the caster 1.45 blocks in front of the
        // target on its own side.
        Vec3 destination = target.m_20182_().m_82546_(direction.m_82541_().m_82490_(distance));
        caster.m_6021_(destination.f_82479_, target.m_20186_(), destination.f_82481_);
    }

    private static void teleportBehind(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, ParticleOptions effect) {
        Vec3 old = caster.m_20182_();
        Vec3 facing = target.m_20154_();
        // The target's facing is flattened to x and z before the offset is taken, so the caster
        // lands level with the target, 1.7 blocks opposite the way it faces.
        Vec3 horizontal = new Vec3(facing.f_82479_, 0.0D, facing.f_82481_).m_82541_();
        Vec3 destination = target.m_20182_().m_82546_(horizontal.m_82490_(1.7D));
        caster.m_6021_(destination.f_82479_, target.m_20186_(), destination.f_82481_);
        // Bursts at both the departure and the arrival point, each with 30 particles spread 0.65.
        burst(level, old.m_82520_(0D, 1D, 0D), effect, 30, 0.65D);
        burst(level, destination.m_82520_(0D, 1D, 0D), effect, 30, 0.65D);
    }

    private static void particleLine(ServerLevel level, Vec3 start, Vec3 end, ParticleOptions effect, int count) {
        Vec3 delta = end.m_82546_(start);
        // Emits count + 1 points, with both ends included. count must be above zero: with zero, i
        // / 0.0 is NaN at the only point.
        for (int i = 0; i <= count; i++) {
            Vec3 point = start.m_82549_(delta.m_82490_(i / (double) count));
            level.m_8767_(effect, point.f_82479_, point.f_82480_, point.f_82481_, 2, 0.06D, 0.06D, 0.06D, 0.01D);
        }
    }

    private static void ring(ServerLevel level, Vec3 center, ParticleOptions effect, double radius, int count) {
        for (int i = 0; i < count; i++) {
            // Spaces count points evenly around the full circle, 0.2 above the centre, with two
            // particles sent at each point.
            double angle = Math.PI * 2.0D * i / count;
            double x = center.f_82479_ + Math.cos(angle) * radius;
            double z = center.f_82481_ + Math.sin(angle) * radius;
            level.m_8767_(effect, x, center.f_82480_ + 0.2D, z, 2, 0.12D, 0.18D, 0.12D, 0.015D);
        }
    }

    private static void burst(ServerLevel level, Vec3 center, ParticleOptions effect, int count, double range) {
        // Sends all particles in one call, spread equally on x, y and z by range, at speed 0.1.
        level.m_8767_(effect, center.f_82479_, center.f_82480_, center.f_82481_, count, range, range, range, 0.1D);
    }
}
