/*
 * Runs the special attacks of a fixed set of NPC variants on the server. For a cast cycle it
 * reports timing (windup, pose, cooldown), then performs the attack. Every query reduces the cycle
 * to one of three techniques with floorMod, so cycles wrap 0, 1, 2. cast dispatches to a
 * per-variant method. That method either acts at once through shared helpers for projectiles, area
 * damage, knockback, teleports and particle shapes, or queues a Sequence in the per-dimension
 * ACTIVE map. Those Sequences only advance while tick is called for their level each server tick,
 * and clear drops them.
 */
package org.miriro.mod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class NarutoNpcRemainingCombat {
    /**
     * Dust colours built by dust() from red, green and blue in 0..1 plus a particle size. The
     * immediate casts, the casting aura and the Sequence handlers all share them.
     */
    private static final DustParticleOptions CHAKRA_BLUE = dust(0.08F, 0.58F, 1.0F, 1.2F);
    private static final DustParticleOptions WATER_BLUE = dust(0.10F, 0.68F, 1.0F, 1.15F);
    private static final DustParticleOptions WOOD_GREEN = dust(0.16F, 0.58F, 0.12F, 1.15F);
    private static final DustParticleOptions WOOD_BROWN = dust(0.38F, 0.20F, 0.08F, 1.2F);
    private static final DustParticleOptions WIND_GREEN = dust(0.42F, 0.95F, 0.65F, 1.05F);
    private static final DustParticleOptions SAND = dust(0.78F, 0.58F, 0.24F, 1.25F);
    private static final DustParticleOptions ICE = dust(0.65F, 0.94F, 1.0F, 1.15F);
    private static final DustParticleOptions LAVA = dust(1.0F, 0.22F, 0.02F, 1.35F);
    private static final DustParticleOptions LIGHTNING = dust(0.22F, 0.64F, 1.0F, 1.25F);
    private static final DustParticleOptions PARTICLE_WHITE = dust(0.94F, 0.98F, 1.0F, 1.25F);
    private static final DustParticleOptions SUSANOO_BLUE = dust(0.12F, 0.35F, 1.0F, 1.45F);
    private static final DustParticleOptions SUSANOO_GREEN = dust(0.12F, 0.90F, 0.34F, 1.35F);
    private static final DustParticleOptions AMATERASU = dust(0.025F, 0.015F, 0.035F, 1.25F);
    private static final DustParticleOptions PAPER_WHITE = dust(0.92F, 0.92F, 0.96F, 1.0F);
    private static final DustParticleOptions IRON_SAND = dust(0.08F, 0.08F, 0.11F, 1.15F);
    private static final DustParticleOptions RITUAL_RED = dust(0.70F, 0.015F, 0.02F, 1.25F);
    private static final DustParticleOptions RINNEGAN = dust(0.48F, 0.25F, 0.78F, 1.35F);

    /**
     * Queued multi-tick techniques, one list per dimension key, kept in insertion order so index 0
     * is always the oldest. schedule appends, tick advances and prunes, and clear drops a whole
     * dimension. An entry disappears as soon as its list becomes empty.
     */
    private static final Map<ResourceKey<Level>, List<ActiveTechnique>> ACTIVE = new HashMap<>();
    /**
     * Enforced in schedule: the 73rd technique queued in one dimension evicts the oldest instead
     * of being refused.
     */
    private static final int MAX_ACTIVE_TECHNIQUES_PER_DIMENSION = 72;

    /**
     * Static-only holder; the private constructor keeps it from being instantiated.
     */
    private NarutoNpcRemainingCombat() {
    }

    /**
     * Returns true for exactly the variants that cast() has a branch for. emitCastingAura also
     * checks it, so unlisted variants get no aura.
     */
    public static boolean handles(NarutoNpcVariant variant) {
        return switch (variant) {
            case SAI, IRUKA, HASHIRAMA, TOBIRAMA, HIRUZEN, SHISUI, GAARA, TEMARI, ZABUZA, HAKU, MEI,
                    KILLER_B, RAIKAGE, MU, OROCHIMARU, KABUTO, MADARA, ITACHI, KISAME, DEIDARA, SASORI,
                    HIDAN, KAKUZU, PAIN, KONAN, OBITO, ZETSU -> true;
            default -> false;
        };
    }

    /**
     * Ticks spent winding up before the cast fires. Technique 2 has its own table. For techniques
     * 0 and 1, the listed variants use a fixed value and every other variant gets 11 + technique *
     * 2, that is 11 for technique 0 and 13 for technique 1. Example: SAI with cycle 4 gives
     * technique 1 and 13 ticks; SAI with cycle -1 gives technique 2 and the default 16.
     */
    public static int windupTicks(NarutoNpcVariant variant, int cycle) {
        int technique = technique(cycle);
        if (technique == 2) {
            return switch (variant) {
                case HIRUZEN, SHISUI, MU, KABUTO, ITACHI -> 20;
                case HASHIRAMA, MADARA, DEIDARA, PAIN, KONAN -> 28;
                default -> 16;
            };
        }
        return switch (variant) {
            case TOBIRAMA, SHISUI, RAIKAGE, OBITO, ZETSU -> 7;
            case HASHIRAMA, GAARA, MU, PAIN -> 16;
            default -> 11 + technique * 2;
        };
    }

    /**
     * Returns a pose number from 1 to 4 chosen by variant and technique. The first group always
     * uses 3 whatever the technique. Example: HIRUZEN gets 2 at technique 1 and 1 at techniques 0
     * and 2.
     */
    public static int castPose(NarutoNpcVariant variant, int cycle) {
        int technique = technique(cycle);
        return switch (variant) {
            case HASHIRAMA, MADARA, GAARA, PAIN, KONAN, MU -> 3;
            case TOBIRAMA, SHISUI, KILLER_B, RAIKAGE, OBITO, ZETSU -> technique == 2 ? 3 : 4;
            case HIRUZEN, ZABUZA, OROCHIMARU, SASORI, HIDAN -> technique == 1 ? 2 : 1;
            default -> technique == 2 ? 3 : 1;
        };
    }

    /**
     * Cooldown is a per-variant base plus a bonus that grows with the technique index, so the
     * third technique of each cycle waits longest.
     */
    public static int cooldownTicks(NarutoNpcVariant variant, int cycle) {
        int technique = technique(cycle);
        int base = switch (variant) {
            case HASHIRAMA, MADARA, PAIN -> 70;
            case TOBIRAMA, SHISUI, RAIKAGE, OBITO -> 44;
            case IRUKA -> 52;
            default -> 56;
        };
        // Technique 0 adds nothing, 1 adds 1 * 10 and 2 adds 2 * 24 = 48. Example: PAIN at
        // technique 2 waits 70 + 48 = 118 ticks; IRUKA at technique 1 waits 52 + 10 = 62.
        return base + technique * (technique == 2 ? 24 : 10);
    }

    public static void cast(NarutoNpcEntity caster, LivingEntity target, int cycle) {
        // Nothing happens unless the caster's level is a ServerLevel and the target passes
        // m_6084_, so all particle spawning and damage below may assume a ServerLevel.
        if (!(caster.m_9236_() instanceof ServerLevel level) || !target.m_6084_()) {
            return;
        }

        // The variant's attackDamage becomes the power that each technique scales by its own
        // multiplier. For example, a variant with attackDamage 10 hits for 13.8 with Tobirama's
        // technique 1 (power * 1.38F... applied as 1.42F in piercingLine, i.e. 14.2).
        float power = (float) caster.getVariant().attackDamage();
        int technique = technique(cycle);
        switch (caster.getVariant()) {
            case SAI -> castSai(level, caster, target, power, technique);
            case IRUKA -> castIruka(level, caster, target, power, technique);
            case HASHIRAMA -> castHashirama(level, caster, target, power, technique);
            case TOBIRAMA -> castTobirama(level, caster, target, power, technique);
            case HIRUZEN -> castHiruzen(level, caster, target, power, technique);
            case SHISUI -> castShisui(level, caster, target, power, technique);
            case GAARA -> castGaara(level, caster, target, power, technique);
            case TEMARI -> castTemari(level, caster, target, power, technique);
            case ZABUZA -> castZabuza(level, caster, target, power, technique);
            case HAKU -> castHaku(level, caster, target, power, technique);
            case MEI -> castMei(level, caster, target, power, technique);
            case KILLER_B -> castKillerB(level, caster, target, power, technique);
            case RAIKAGE -> castRaikage(level, caster, target, power, technique);
            case MU -> castMu(level, caster, target, power, technique);
            case OROCHIMARU -> castOrochimaru(level, caster, target, power, technique);
            case KABUTO -> castKabuto(level, caster, target, power, technique);
            case MADARA -> castMadara(level, caster, target, power, technique);
            case ITACHI -> castItachi(level, caster, target, power, technique);
            case KISAME -> castKisame(level, caster, target, power, technique);
            case DEIDARA -> castDeidara(level, caster, target, power, technique);
            case SASORI -> castSasori(level, caster, target, power, technique);
            case HIDAN -> castHidan(level, caster, target, power, technique);
            case KAKUZU -> castKakuzu(level, caster, target, power, technique);
            case PAIN -> castPain(level, caster, target, power, technique);
            case KONAN -> castKonan(level, caster, target, power, technique);
            case OBITO -> castObito(level, caster, target, power, technique);
            case ZETSU -> castZetsu(level, caster, target, power, technique);
            // Reached only by variants for which handles() is false, so they cast nothing.
            default -> {
            }
        }
    }

    public static void emitCastingAura(NarutoNpcEntity caster) {
        // The modulo on f_19797_ throttles the aura to one emission every four counts, which keeps
        // particle volume down while the caster winds up.
        if (!(caster.m_9236_() instanceof ServerLevel level) || caster.f_19797_ % 4 != 0
                || !handles(caster.getVariant())) {
            return;
        }

        ParticleOptions color = auraColor(caster.getVariant());
        Vec3 center = caster.m_20182_().m_82520_(0.0D, 0.95D, 0.0D);
        burst(level, center, color, 7, 0.42D);
        // Reads the caster's pending casting cycle, so the ground ring marks only the third,
        // heaviest technique of a cycle.
        if (technique(caster.getCastingTechniqueCycle()) == 2) {
            ring(level, caster.m_20182_().m_82520_(0.0D, 0.08D, 0.0D), color, 1.05D, 18);
        }
    }

    /**
     * Advances every queued technique of this level's dimension by one step. An explicit iterator
     * lets finished entries be removed during the loop; a technique whose tick returns false is
     * dropped before the next call.
     */
    public static void tick(ServerLevel level) {
        List<ActiveTechnique> techniques = ACTIVE.get(level.m_46472_());
        if (techniques == null) {
            return;
        }
        Iterator<ActiveTechnique> iterator = techniques.iterator();
        while (iterator.hasNext()) {
            if (!iterator.next().tick(level)) {
                iterator.remove();
            }
        }
        // Removing the empty list keeps ACTIVE limited to dimensions with live techniques, and
        // lets the next tick return at the null check.
        if (techniques.isEmpty()) {
            ACTIVE.remove(level.m_46472_());
        }
    }

    /**
     * Discards every queued technique of the dimension without giving them a final tick, so
     * pending impacts such as a delayed burst never land.
     */
    public static void clear(ServerLevel level) {
        ACTIVE.remove(level.m_46472_());
    }

    private static int technique(int cycle) {
        // floorMod keeps the result in 0..2 even for negative cycles: -1 maps to 2, where -1 % 3
        // would give -1 and match no branch; 5 maps to 2.
        return Math.floorMod(cycle, 3);
    }

    private static void castSai(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power,
            int technique) {
        // Technique 0 is a two-shot ink volley, technique 1 a single faster ink shot at 1.22 power
        // with a wing drawn along the caster's facing, and technique 2 an 85-tick INK_BIND.
        if (technique == 0) {
            launchVolley(level, caster, target, "ink", 2, 1.12D, power * 0.58F, 0.35D);
            burst(level, caster.m_146892_(), ParticleTypes.f_123765_, 22, 0.45D);
        } else if (technique == 1) {
            launch(level, caster, target, "ink", 1.48D, power * 1.22F, 1.35D);
            wingShape(level, caster.m_20182_().m_82520_(0.0D, 1.25D, 0.0D), IRON_SAND, caster.m_20154_());
        } else {
            // INK_BIND is not allowed to outlive its target, so the hold ends on the first tick
            // the target is missing or dead.
            schedule(level, new Sequence(caster, target, power, SequenceKind.INK_BIND, 85));
        }
    }

    private static void castIruka(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power,
            int technique) {
        // All three of these techniques resolve immediately; they differ only in projectile style,
        // count and multipliers. For example, technique 1 fires four clay projectiles at 0.48
        // power each.
        if (technique == 0) {
            launch(level, caster, target, "weapon", 1.55D, power * 1.35F, 1.0D);
            ringVertical(level, caster.m_146892_(), IRON_SAND, 0.75D, 20, 0.0D);
        } else if (technique == 1) {
            launchVolley(level, caster, target, "clay", 4, 1.18D, power * 0.48F, 0.7D);
        } else {
            launch(level, caster, target, "fire", 1.05D, power * 1.12F, 0.55D);
        }
    }

    private static void castHashirama(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power,
            int technique) {
        if (technique == 0) {
            launch(level, caster, target, "wood", 1.02D, power * 1.45F, 1.25D);
            serpentTrail(level, caster.m_146892_(), target.m_146892_(), WOOD_BROWN, WOOD_GREEN, 42);
        } else if (technique == 1) {
            schedule(level, new Sequence(caster, target, power, SequenceKind.DEEP_FOREST, 100));
        } else {
            // The technique visual (3 for 55 ticks) accompanies a 62-tick BUDDHA_BARRAGE. The
            // barrage keeps striking the target's cast-time position even if the target is gone,
            // because allowsMissingTarget accepts it.
            caster.setTechniqueVisual(3, 55);
            schedule(level, new Sequence(caster, target, power, SequenceKind.BUDDHA_BARRAGE, 62));
        }
    }

    private static void castTobirama(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power,
            int technique) {
        if (technique == 0) {
            launch(level, caster, target, "water", 1.18D, power * 1.38F, 1.1D);
            serpentTrail(level, caster.m_146892_(), target.m_146892_(), WATER_BLUE, ParticleTypes.f_123769_, 38);
        } else if (technique == 1) {
            piercingLine(level, caster, target, WATER_BLUE, power * 1.42F, 36.0D, 0.45D);
        } else {
            // The old position is captured before teleportBehind so the trail can join where the
            // caster was to where it landed. Damage and knockback then use the new position,
            // pushing the target away from a caster standing behind it.
            Vec3 old = caster.m_20182_();
            teleportBehind(caster, target, 1.1D);
            particleLine(level, old.m_82520_(0.0D, 1.0D, 0.0D), caster.m_20182_().m_82520_(0.0D, 1.0D, 0.0D),
                    ParticleTypes.f_123769_, 34);
            damage(level, caster, target, power * 1.65F);
            pushFrom(caster.m_20182_(), target, 1.65D, 0.45D);
        }
    }

    private static void castHiruzen(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power,
            int technique) {
        if (technique == 0) {
            launch(level, caster, target, "great_fireball", 0.86D, power * 1.32F, 0.75D);
            serpentTrail(level, caster.m_146892_(), target.m_146892_(), LAVA, ParticleTypes.f_123744_, 38);
        } else if (technique == 1) {
            launchVolley(level, caster, target, "sand", 6, 1.12D, power * 0.34F, 0.42D);
        } else {
            schedule(level, new Sequence(caster, target, power, SequenceKind.STAFF_COMBO, 38));
        }
    }

    private static void castShisui(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power,
            int technique) {
        if (technique == 0) {
            // BODY_FLICKER is a 5-hit combo at 3-tick spacing, so it finishes at age 12, well
            // inside its 28 ticks.
            schedule(level, new Sequence(caster, target, power, SequenceKind.BODY_FLICKER, 28));
        } else if (technique == 1) {
            caster.setTechniqueVisual(3, 48);
            launchVolley(level, caster, target, "wind", 7, 1.35D, power * 0.29F, 0.50D);
            susanooRibs(level, caster.m_20182_(), SUSANOO_GREEN);
        } else {
            // genjutsu applies its three effects for 180 ticks at slow amplifier 8. The extra
            // effect added next also lasts 180 ticks.
            genjutsu(level, caster, target, 180, 8);
            target.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 180, 1));
        }
    }

    private static void castGaara(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power,
            int technique) {
        if (technique == 0) {
            // Technique 0 holds the target for 80 ticks with periodic damage. Technique 1
            // compresses sand around the target and crushes at age 24 of its 38 ticks.
            schedule(level, new Sequence(caster, target, power, SequenceKind.SAND_COFFIN, 80));
        } else if (technique == 1) {
            schedule(level, new Sequence(caster, target, power, SequenceKind.SAND_BURIAL, 38));
        } else {
            coneWave(level, caster, target, SAND, power * 1.25F, 10.0D, 2.0D);
            // Centred on the target rather than the caster, so enemies clustered around the target
            // share the effect; areaEffect has no distance falloff.
            areaEffect(level, caster, target.m_20182_(), 9.0D, MobEffects.f_19597_, 100, 4);
        }
    }

    private static void castTemari(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power,
            int technique) {
        if (technique == 0) {
            launchVolley(level, caster, target, "wind", 4, 1.35D, power * 0.38F, 1.20D);
        } else if (technique == 1) {
            // TORNADO and WEASEL_CUTS may continue without a target, using the target's position
            // at cast time as their centre.
            schedule(level, new Sequence(caster, target, power, SequenceKind.TORNADO, 80));
        } else {
            schedule(level, new Sequence(caster, target, power, SequenceKind.WEASEL_CUTS, 44));
        }
    }

    private static void castZabuza(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power,
            int technique) {
        if (technique == 0) {
            launch(level, caster, target, "water", 1.08D, power * 1.42F, 1.25D);
            serpentTrail(level, caster.m_146892_(), target.m_146892_(), WATER_BLUE, ParticleTypes.f_123769_, 38);
        } else if (technique == 1) {
            schedule(level, new Sequence(caster, target, power, SequenceKind.WATER_PRISON, 90));
        } else {
            // The dash ends 1 block before the target. The cone that follows starts from that new
            // position, so the 5.5-block wave reaches past the target.
            dashStrike(level, caster, target, power * 1.65F, 2.40D, ParticleTypes.f_123766_);
            coneWave(level, caster, target, PARTICLE_WHITE, power * 0.48F, 5.5D, 1.4D);
        }
    }

    private static void castHaku(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power,
            int technique) {
        if (technique == 0) {
            // ICE_MIRRORS needs a live target for its strikes and ends when the target is lost.
            // ICE_DOME keeps freezing the area regardless.
            schedule(level, new Sequence(caster, target, power, SequenceKind.ICE_MIRRORS, 58));
        } else if (technique == 1) {
            // Ten light projectiles at 0.18 power each; launchVolley staggers their speed and
            // direction so they do not overlap.
            launchVolley(level, caster, target, "ice", 10, 1.50D, power * 0.18F, 0.15D);
        } else {
            schedule(level, new Sequence(caster, target, power, SequenceKind.ICE_DOME, 55));
        }
    }

    private static void castMei(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power,
            int technique) {
        if (technique == 0) {
            launch(level, caster, target, "great_fireball", 0.78D, power * 1.28F, 0.55D);
            // The effect is applied directly to the target even if the fireball misses, and
            // without the validEnemy check that damage performs.
            target.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 80, 1));
        } else if (technique == 1) {
            schedule(level, new Sequence(caster, target, power, SequenceKind.BOIL_MIST, 100));
        } else {
            launch(level, caster, target, "water", 1.12D, power * 1.35F, 1.0D);
            serpentTrail(level, caster.m_146892_(), target.m_146892_(), WATER_BLUE, ParticleTypes.f_123769_, 36);
        }
    }

    private static void castKillerB(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power,
            int technique) {
        if (technique == 0) {
            // SEVEN_SWORDS is a 7-hit combo every 3 ticks, ending with a knockback on the seventh
            // hit at age 18.
            schedule(level, new Sequence(caster, target, power, SequenceKind.SEVEN_SWORDS, 36));
        } else if (technique == 1) {
            dashStrike(level, caster, target, power * 1.60F, 2.80D, ParticleTypes.f_175830_);
            caster.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 55, 2));
        } else {
            launch(level, caster, target, "ink", 0.92D, power * 1.48F, 1.45D);
            // The projectile and the INK_BOMB run together. The bomb detonates at the target's
            // position 20 ticks later even if that target has died.
            schedule(level, new Sequence(caster, target, power, SequenceKind.INK_BOMB, 30));
        }
    }

    private static void castRaikage(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power,
            int technique) {
        if (technique == 0) {
            // Technique 0 only buffs the caster, with three effects for 220 ticks; it deals no
            // damage.
            caster.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 220, 4));
            caster.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 220, 2));
            caster.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 220, 2));
            sphere(level, caster.m_20182_().m_82520_(0.0D, 1.0D, 0.0D), LIGHTNING, 1.25D, 54);
        } else if (technique == 1) {
            dashStrike(level, caster, target, power * 1.72F, 3.20D, ParticleTypes.f_175830_);
        } else {
            // LIGHTNING_DROP lifts the caster above the target and slams down at age 16. It needs
            // the target to survive until then.
            schedule(level, new Sequence(caster, target, power, SequenceKind.LIGHTNING_DROP, 28));
        }
    }

    private static void castMu(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power,
            int technique) {
        if (technique == 0) {
            // The cube and the damage both centre on the target. Enemies within the area take
            // falloff damage scaled by areaDamage, at 1.65 power before scaling.
            cube(level, target.m_20182_().m_82520_(0.0D, 1.0D, 0.0D), PARTICLE_WHITE, 3.2D, 5);
            areaDamage(level, caster, target.m_20182_(), 4.0D, power * 1.65F, 0.5D);
            target.m_7292_(new MobEffectInstance(MobEffects.f_19620_, 35, 1));
        } else if (technique == 1) {
            piercingLine(level, caster, target, PARTICLE_WHITE, power * 1.75F, 42.0D, 0.7D);
        } else {
            // Technique 2 buffs the caster and teleports it 2.8 blocks behind the target's facing;
            // it deals no damage itself.
            caster.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 180, 0));
            caster.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 180, 3));
            teleportBehind(caster, target, 2.8D);
            burst(level, caster.m_20182_().m_82520_(0.0D, 1.0D, 0.0D), ParticleTypes.f_123810_, 18, 0.55D);
        }
    }

    private static void castOrochimaru(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power,
            int technique) {
        if (technique == 0) {
            launchVolley(level, caster, target, "poison", 6, 1.12D, power * 0.28F, 0.20D);
        } else if (technique == 1) {
            piercingLine(level, caster, target, PARTICLE_WHITE, power * 1.55F, 18.0D, 0.40D);
            target.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 120, 2));
        } else {
            schedule(level, new Sequence(caster, target, power, SequenceKind.GIANT_SNAKE, 42));
        }
        // Sits after the if chain, so m_5634_ with 8 runs after every technique, not only one of
        // them.
        caster.m_5634_(8.0F);
    }

    private static void castKabuto(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power,
            int technique) {
        if (technique == 0) {
            dashStrike(level, caster, target, power * 1.38F, 1.35D, CHAKRA_BLUE);
            // Both effects land on the target directly, without the validEnemy filter used for
            // damage.
            target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 140, 4));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19599_, 140, 3));
        } else if (technique == 1) {
            // Technique 1 draws a radius-4 sphere around the target and stacks four effects on it
            // before a 0.75-power hit.
            sphere(level, target.m_20182_().m_82520_(0.0D, 1.0D, 0.0D), PARTICLE_WHITE, 4.0D, 88);
            target.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 90, 0));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 130, 1));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 75, 7));
            damage(level, caster, target, power * 0.75F);
        } else {
            schedule(level, new Sequence(caster, target, power, SequenceKind.BONE_SPIKES, 48));
        }
    }

    private static void castMadara(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power,
            int technique) {
        if (technique == 0) {
            // The cone reaches 14 blocks, and areaFire then ignites enemies within 8 blocks of the
            // target for 7.
            coneWave(level, caster, target, ParticleTypes.f_123744_, power * 1.45F, 14.0D, 2.0D);
            areaFire(level, caster, target.m_20182_(), 8.0D, 7);
        } else if (technique == 1) {
            caster.setTechniqueVisual(3, 55);
            susanooRibs(level, caster.m_20182_(), SUSANOO_BLUE);
            coneWave(level, caster, target, SUSANOO_BLUE, power * 1.80F, 11.0D, 2.8D);
        } else {
            // METEOR falls for 48 ticks and lands on the target's position at that moment, or on
            // its cast-time position if the target is gone.
            schedule(level, new Sequence(caster, target, power, SequenceKind.METEOR, 70));
        }
    }

    private static void castItachi(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power,
            int technique) {
        if (technique == 0) {
            schedule(level, new Sequence(caster, target, power, SequenceKind.AMATERASU, 105));
        } else if (technique == 1) {
            // The genjutsu effects begin immediately. TSUKUYOMI then keeps the target held and
            // damages it every 14 ticks, four times within its 70 ticks.
            genjutsu(level, caster, target, 160, 9);
            schedule(level, new Sequence(caster, target, power, SequenceKind.TSUKUYOMI, 70));
        } else {
            caster.setTechniqueVisual(3, 50);
            susanooRibs(level, caster.m_20182_(), LAVA);
            piercingLine(level, caster, target, LAVA, power * 1.80F, 22.0D, 1.20D);
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 120, 5));
        }
    }

    private static void castKisame(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power,
            int technique) {
        if (technique == 0) {
            launch(level, caster, target, "water", 1.22D, power * 1.42F, 1.20D);
            // sharkShape only draws particles; the damage comes from the projectile launched just
            // above it.
            sharkShape(level, caster.m_146892_(), target.m_146892_());
        } else if (technique == 1) {
            schedule(level, new Sequence(caster, target, power, SequenceKind.WATER_WAVE, 75));
        } else {
            dashStrike(level, caster, target, power * 1.55F, 2.00D, ParticleTypes.f_123769_);
            // Only a ServerPlayer target can pay 160 through consumeChakra. When that succeeds the
            // caster gets m_5634_ with 48; otherwise, including every non-player target, it gets
            // 24.
            if (target instanceof ServerPlayer player && PlayerSkillData.consumeChakra(player, 160)) {
                caster.m_5634_(48.0F);
            } else {
                caster.m_5634_(24.0F);
            }
        }
    }

    private static void castDeidara(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power,
            int technique) {
        if (technique == 0) {
            // Six clay projectiles at 0.28 power. C2_DRAGON then fires five more over time, and
            // C3_BOMB detonates once at age 46.
            launchVolley(level, caster, target, "clay", 6, 1.08D, power * 0.28F, 0.60D);
        } else if (technique == 1) {
            schedule(level, new Sequence(caster, target, power, SequenceKind.C2_DRAGON, 58));
        } else {
            schedule(level, new Sequence(caster, target, power, SequenceKind.C3_BOMB, 62));
        }
    }

    private static void castSasori(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power,
            int technique) {
        if (technique == 0) {
            // The line is short (15 blocks) and narrow (0.35). The target receives the lingering
            // effect even if the line misses it.
            piercingLine(level, caster, target, RITUAL_RED, power * 1.25F, 15.0D, 0.35D);
            target.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 180, 3));
        } else if (technique == 1) {
            launchVolley(level, caster, target, "poison", 8, 1.25D, power * 0.22F, 0.20D);
            burst(level, caster.m_146892_(), IRON_SAND, 40, 0.75D);
        } else {
            // PUPPET_ARMY drops a strike every 2 ticks for 70 ticks, 35 strikes in all, around the
            // target's position.
            schedule(level, new Sequence(caster, target, power, SequenceKind.PUPPET_ARMY, 70));
        }
    }

    private static void castHidan(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power,
            int technique) {
        if (technique == 0) {
            // The particle line only marks the path; the projectile carries the damage.
            launch(level, caster, target, "weapon", 1.35D, power * 1.28F, 1.0D);
            particleLine(level, caster.m_146892_(), target.m_146892_(), RITUAL_RED, 28);
        } else if (technique == 1) {
            schedule(level, new Sequence(caster, target, power, SequenceKind.CURSE_RITUAL, 105));
        } else {
            // Technique 2 is centred on the caster, not the target, and the caster then gets
            // m_5634_ with 0.7 power. At power 10 that is 7.
            ring(level, caster.m_20182_().m_82520_(0.0D, 1.0D, 0.0D), RITUAL_RED, 3.5D, 64);
            areaDamage(level, caster, caster.m_20182_(), 4.2D, power * 1.30F, 1.5D);
            caster.m_5634_(power * 0.70F);
        }
    }

    private static void castKakuzu(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power,
            int technique) {
        if (technique == 0) {
            coneWave(level, caster, target, ParticleTypes.f_123744_, power * 1.35F, 10.0D, 1.0D);
            // Fire reaches 5.5 blocks around the target for 6, after a 10-block cone at 1.35
            // power.
            areaFire(level, caster, target.m_20182_(), 5.5D, 6);
        } else if (technique == 1) {
            coneWave(level, caster, target, WIND_GREEN, power * 1.28F, 12.0D, 2.4D);
        } else {
            // Up to five hits, each one weaker by 12 percent of the base amount, as chainLightning
            // computes.
            chainLightning(level, caster, target, power * 1.40F, 5);
        }
    }

    private static void castPain(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power,
            int technique) {
        if (technique == 0) {
            // A radius-10 blast centred on the caster, with heavy 3.6 knockback scaled by
            // distance.
            sphere(level, caster.m_20182_().m_82520_(0.0D, 1.0D, 0.0D), PARTICLE_WHITE, 5.5D, 110);
            areaDamage(level, caster, caster.m_20182_(), 10.0D, power * 1.45F, 3.6D);
            level.m_5594_(null, caster.m_20183_(), SoundEvents.f_11913_, SoundSource.HOSTILE, 1.55F, 0.55F);
        } else if (technique == 1) {
            // The pull sets the target's velocity toward the caster before the hit, so the damage
            // lands as the target is yanked in.
            pullTo(caster.m_20182_(), target, 2.8D, 0.55D);
            particleLine(level, target.m_146892_(), caster.m_146892_(), RINNEGAN, 36);
            damage(level, caster, target, power * 0.85F);
        } else {
            schedule(level, new Sequence(caster, target, power, SequenceKind.CHIBAKU_TENSEI, 130));
        }
    }

    private static void castKonan(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power,
            int technique) {
        if (technique == 0) {
            launchVolley(level, caster, target, "paper", 8, 1.32D, power * 0.24F, 0.25D);
        } else if (technique == 1) {
            // Technique 1 buffs the caster, draws paper wings, then fires twelve 0.16-power paper
            // projectiles.
            caster.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 180, 0));
            caster.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 120, 1));
            wingShape(level, caster.m_20182_().m_82520_(0.0D, 1.3D, 0.0D), PAPER_WHITE, caster.m_20154_());
            launchVolley(level, caster, target, "paper", 12, 1.38D, power * 0.16F, 0.18D);
        } else {
            schedule(level, new Sequence(caster, target, power, SequenceKind.PAPER_OCEAN, 95));
        }
    }

    private static void castObito(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power,
            int technique) {
        if (technique == 0) {
            caster.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 100, 0));
            caster.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 100, 4));
            sphere(level, caster.m_20182_().m_82520_(0.0D, 1.0D, 0.0D), RINNEGAN, 1.35D, 48);
        } else if (technique == 1) {
            // The vortices mark both the departure and arrival points, which is why the old
            // position is captured before teleportBehind moves the caster.
            Vec3 old = caster.m_20182_();
            teleportBehind(caster, target, 1.25D);
            vortex(level, old.m_82520_(0.0D, 1.0D, 0.0D), RINNEGAN, 2.0D, 55);
            vortex(level, caster.m_20182_().m_82520_(0.0D, 1.0D, 0.0D), RINNEGAN, 2.0D, 55);
            damage(level, caster, target, power * 1.25F);
        } else {
            schedule(level, new Sequence(caster, target, power, SequenceKind.FLAME_VORTEX, 58));
        }
    }

    private static void castZetsu(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power,
            int technique) {
        if (technique == 0) {
            // The trail runs at 0.2 height, just above the ground between the two positions,
            // unlike the 1.0 height used by dashStrike.
            Vec3 old = caster.m_20182_();
            teleportBehind(caster, target, 2.0D);
            particleLine(level, old.m_82520_(0.0D, 0.2D, 0.0D), caster.m_20182_().m_82520_(0.0D, 0.2D, 0.0D),
                    ParticleTypes.f_123749_, 30);
            damage(level, caster, target, power * 1.05F);
        } else if (technique == 1) {
            schedule(level, new Sequence(caster, target, power, SequenceKind.VINE_BIND, 90));
        } else {
            // The clones receive 0.35 of the caster's power through configureShadowClone.
            spawnZetsuClones(level, caster, target, power * 0.35F);
        }
    }

    /**
     * Spawns three ZETSU-variant NPCs spaced 120 degrees apart on a 1.4-block circle around the
     * caster, each facing like the caster. Example: i = 1 gives angle 2π/3 and an offset of about
     * (-0.7, +1.21) on x and z. A creation that returns null is skipped, so fewer than three
     * clones may appear.
     */
    private static void spawnZetsuClones(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float damage) {
        for (int i = 0; i < 3; i++) {
            NarutoNpcEntity clone = ModEntities.NARUTO_NPC.get().m_20615_(level);
            if (clone == null) {
                continue;
            }
            clone.setVariant(NarutoNpcVariant.ZETSU);
            double angle = Math.PI * 2.0D * i / 3.0D;
            clone.m_7678_(caster.m_20185_() + Math.cos(angle) * 1.4D, caster.m_20186_(),
                    caster.m_20189_() + Math.sin(angle) * 1.4D, caster.m_146908_(), caster.m_146909_());
            clone.configureShadowClone(caster, target, damage, 360);
            level.m_7967_(clone);
            burst(level, clone.m_20182_().m_82520_(0.0D, 0.9D, 0.0D), ParticleTypes.f_123749_, 30, 0.55D);
        }
    }

    private static void schedule(ServerLevel level, ActiveTechnique technique) {
        // computeIfAbsent creates the dimension's list on first use. tick later removes it again
        // once every technique in it has finished.
        List<ActiveTechnique> active = ACTIVE.computeIfAbsent(level.m_46472_(), ignored -> new ArrayList<>());
        // Drop the oldest technique once the per-dimension cap is reached.
        if (active.size() >= MAX_ACTIVE_TECHNIQUES_PER_DIMENSION) {
            // remove(0) evicts the oldest, because add always appends at the end.
            active.remove(0);
        }
        active.add(technique);
    }

    /**
     * Returns the spawned projectile so launchVolley can adjust its motion after the constructor
     * has aimed it.
     */
    private static NinjaTechniqueProjectileEntity launch(ServerLevel level, NarutoNpcEntity caster,
            LivingEntity target, String style, double speed, float damage, double knockback) {
        NinjaTechniqueProjectileEntity projectile = new NinjaTechniqueProjectileEntity(
                level, caster, target, style, speed, damage, knockback);
        level.m_7967_(projectile);
        return projectile;
    }

    private static void launchVolley(ServerLevel level, NarutoNpcEntity caster, LivingEntity target,
            String style, int count, double speed, float damage, double knockback) {
        // Each extra projectile gets 0.012 more speed; for example, the tenth (i = 9) launches at
        // speed + 0.108.
        for (int i = 0; i < count; i++) {
            NinjaTechniqueProjectileEntity projectile = launch(level, caster, target, style,
                    speed + i * 0.012D, damage, knockback);
            Vec3 motion = projectile.m_20184_();
            // The offset cycles through a 3 × 3 grid on x and y and alternates sign on z. Example:
            // i = 0 gives (-0.035, -0.025, +0.025); i = 4 gives (0, 0, +0.025); i = 9 wraps back
            // to the same x and y as i = 0.
            Vec3 spread = new Vec3((i % 3 - 1) * 0.035D, (i / 3 % 3 - 1) * 0.025D,
                    (i % 2 == 0 ? 1 : -1) * 0.025D);
            // Adding the offset changes the length of the velocity, so the result is normalised
            // and rescaled to the original length. Only the direction changes, and each projectile
            // keeps its own launch speed.
            projectile.m_20256_(motion.m_82549_(spread).m_82541_().m_82490_(motion.m_82553_()));
        }
    }

    private static void dashStrike(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float amount,
            double push, ParticleOptions trail) {
        // Order matters: the old position is taken before the move, and damage and push use the
        // new position 1 block short of the target. The push therefore drives the target straight
        // away from the dash direction.
        Vec3 old = caster.m_20182_();
        teleportToward(caster, target, 1.0D);
        particleLine(level, old.m_82520_(0.0D, 1.0D, 0.0D), caster.m_20182_().m_82520_(0.0D, 1.0D, 0.0D), trail, 34);
        damage(level, caster, target, amount);
        pushFrom(caster.m_20182_(), target, push, 0.55D);
        burst(level, target.m_20182_().m_82520_(0.0D, 1.0D, 0.0D), trail, 38, 0.75D);
    }

    private static void damage(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float amount) {
        if (validEnemy(caster, target)) {
            // Skips the caster itself, dead entities and anything m_7307_ pairs with the caster.
            // Any positive amount is raised to at least 1, so a 0.64 tick of damage from power 4 *
            // 0.16 still deals 1.
            target.m_6469_(level.m_269111_().m_269333_(caster), Math.max(1.0F, amount));
        }
    }

    private static void areaDamage(ServerLevel level, NarutoNpcEntity caster, Vec3 center, double radius,
            float amount, double push) {
        // The query box spans radius on x and z and at least 3 vertically, or 0.62 of the radius
        // when larger. For example, a radius of 13 gives 8.06. Its corners reach beyond the
        // radius, which the falloff floor below still covers.
        AABB area = new AABB(center, center).m_82377_(radius, Math.max(3.0D, radius * 0.62D), radius);
        for (LivingEntity living : level.m_6443_(LivingEntity.class, area,
                entity -> validEnemy(caster, entity))) {
            double distance = Math.sqrt(living.m_20238_(center));
            // Damage and knockback fall off linearly over 1.25 times the radius, floored at 0.32.
            // Example: radius 13 at distance 6.5 gives 1 - 6.5 / 16.25 = 0.6. A box-corner entity
            // at 15 blocks gets the floor of 0.32 rather than 0.077.
            float scale = (float) Math.max(0.32D, 1.0D - distance / (radius * 1.25D));
            damage(level, caster, living, amount * scale);
            pushFrom(center, living, push * scale, 0.4D * scale);
        }
    }

    /**
     * Same box shape as areaDamage with a 0.6 vertical factor, but every enemy inside receives the
     * full effect with no falloff.
     */
    private static void areaEffect(ServerLevel level, NarutoNpcEntity caster, Vec3 center, double radius,
            MobEffect effect, int duration, int amplifier) {
        AABB area = new AABB(center, center).m_82377_(radius, Math.max(3.0D, radius * 0.6D), radius);
        for (LivingEntity living : level.m_6443_(LivingEntity.class, area,
                entity -> validEnemy(caster, entity))) {
            living.m_7292_(new MobEffectInstance(effect, duration, amplifier));
        }
    }

    private static boolean validEnemy(NarutoNpcEntity caster, LivingEntity target) {
        // The one filter used by all damage and area queries here. Its three conditions are: not
        // the caster, alive by m_6084_, and not m_7307_ with the caster.
        return target != caster && target.m_6084_() && !caster.m_7307_(target);
    }

    private static void immobilize(LivingEntity target, int ticks) {
        // Amplifier 9, with the two false flags for a hidden, non-ambient effect. It lasts 2 ticks
        // longer than asked, so callers that renew it every tick with 5 never leave a gap.
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, ticks + 2, 9, false, false));
        // Horizontal velocity is zeroed and upward velocity is discarded, but downward velocity is
        // kept, so a held target can still fall and cannot jump free.
        target.m_20334_(0.0D, Math.min(0.0D, target.m_20184_().f_82480_), 0.0D);
        target.f_19812_ = true;
    }

    /**
     * Sets rather than adds velocity: the horizontal part is the normalised away direction times
     * horizontal, and vertical replaces the current vertical speed. A target within 0.1 block of
     * the centre is pushed along +x so the normalisation never divides by zero.
     */
    private static void pushFrom(Vec3 center, LivingEntity target, double horizontal, double vertical) {
        Vec3 away = target.m_20182_().m_82546_(center);
        if (away.m_82556_() < 0.01D) {
            away = new Vec3(1.0D, 0.0D, 0.0D);
        }
        away = away.m_82541_();
        // The direction is normalised in 3D, but only x and z are used. A target directly above
        // the centre gets no horizontal push, only the vertical value.
        target.m_20334_(away.f_82479_ * horizontal, vertical, away.f_82481_ * horizontal);
        target.f_19812_ = true;
    }

    private static void pullTo(Vec3 center, LivingEntity target, double horizontal, double vertical) {
        Vec3 toward = center.m_82546_(target.m_20182_());
        // Unlike pushFrom, a target already at the centre is left untouched instead of being given
        // a default direction.
        if (toward.m_82556_() < 0.01D) {
            return;
        }
        toward = toward.m_82541_();
        target.m_20334_(toward.f_82479_ * horizontal, vertical, toward.f_82481_ * horizontal);
        target.f_19812_ = true;
    }

    /**
     * Moves the caster onto the line from itself to the target, stopDistance short of the target,
     * at the target's height. Example: caster at x = 0 and target at x = 10 with a stop of 1 lands
     * the caster at x = 9. Coincident positions leave the caster where it is.
     */
    private static void teleportToward(NarutoNpcEntity caster, LivingEntity target, double stopDistance) {
        Vec3 direction = target.m_20182_().m_82546_(caster.m_20182_());
        if (direction.m_82556_() < 0.01D) {
            return;
        }
        Vec3 destination = target.m_20182_().m_82546_(direction.m_82541_().m_82490_(stopDistance));
        caster.m_6021_(destination.f_82479_, target.m_20186_(), destination.f_82481_);
    }

    private static void teleportBehind(NarutoNpcEntity caster, LivingEntity target, double distance) {
        // Uses the target's flattened look, so the caster lands distance blocks opposite the way
        // the target faces. Example: a target facing +z with distance 1.1 puts the caster at
        // target z - 1.1.
        Vec3 look = horizontal(target.m_20154_());
        Vec3 destination = target.m_20182_().m_82546_(look.m_82490_(distance));
        caster.m_6021_(destination.f_82479_, target.m_20186_(), destination.f_82481_);
    }

    private static Vec3 horizontal(Vec3 vector) {
        Vec3 result = new Vec3(vector.f_82479_, 0.0D, vector.f_82481_);
        // Drops the vertical component and normalises. A straight-up or straight-down vector would
        // normalise to nothing, so it falls back to +z, which keeps every caller's direction
        // valid.
        return result.m_82556_() < 0.001D ? new Vec3(0.0D, 0.0D, 1.0D) : result.m_82541_();
    }

    private static void piercingLine(ServerLevel level, NarutoNpcEntity caster, LivingEntity target,
            ParticleOptions particle, float amount, double range, double width) {
        Vec3 start = caster.m_146892_();
        // The line is aimed eye to eye but always extends the full range, past the target.
        Vec3 direction = target.m_146892_().m_82546_(start).m_82541_();
        Vec3 end = start.m_82549_(direction.m_82490_(range));
        // (int) range is doubled after the cast, with at least 24 points. A range of 36 gives 72
        // particles and a range of 15 gives 30.
        particleLine(level, start, end, particle, Math.max(24, (int) range * 2));

        // The broad query starts from the caster's m_20191_ box extended by the line vector and
        // padded by width. The distanceToLine test then keeps only entities whose eye point lies
        // within width plus their own m_20205_ of the segment.
        AABB box = caster.m_20191_().m_82369_(direction.m_82490_(range)).m_82400_(width);
        for (LivingEntity living : level.m_6443_(LivingEntity.class, box, entity -> validEnemy(caster, entity)
                && distanceToLine(entity.m_146892_(), start, end) <= width + entity.m_20205_())) {
            damage(level, caster, living, amount);
            living.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 45, 2));
        }
        level.m_5594_(null, caster.m_20183_(), SoundEvents.f_12317_, SoundSource.HOSTILE, 1.1F, 1.45F);
    }

    private static double distanceToLine(Vec3 point, Vec3 start, Vec3 end) {
        Vec3 line = end.m_82546_(start);
        // Projects the point onto the segment and clamps the fraction to 0..1, so points beyond an
        // end measure to that end. Example: segment (0,0,0)→(10,0,0) and point (12,1,0) give 12 *
        // 10 / 100 = 1.2, clamped to 1, and a distance of √5 ≈ 2.24.
        double progress = Math.max(0.0D, Math.min(1.0D, point.m_82546_(start).m_82526_(line) / line.m_82556_()));
        return point.m_82554_(start.m_82549_(line.m_82490_(progress)));
    }

    private static void coneWave(ServerLevel level, NarutoNpcEntity caster, LivingEntity target,
            ParticleOptions particle, float amount, double length, double push) {
        Vec3 start = caster.m_20182_().m_82520_(0.0D, 0.8D, 0.0D);
        Vec3 forward = horizontal(target.m_20182_().m_82546_(caster.m_20182_()));
        // Eight vertical rings march out along the flattened direction to the target, each wider
        // than the last. Example: length 10 at step 8 puts a ring at 10 blocks with radius 0.65 +
        // 10 * 0.28 = 3.45.
        for (int step = 1; step <= 8; step++) {
            double distance = length * step / 8.0D;
            Vec3 center = start.m_82549_(forward.m_82490_(distance));
            double radius = 0.65D + distance * 0.28D;
            ringVertical(level, center, particle, radius, 20, step * 0.35D);
        }

        // The box is the caster's box stretched forward by length and widened by 0.32 of the
        // length on x and z; the exact cone test follows.
        AABB area = caster.m_20191_().m_82369_(forward.m_82490_(length)).m_82377_(length * 0.32D, 2.5D, length * 0.32D);
        for (LivingEntity living : level.m_6443_(LivingEntity.class, area, entity -> validEnemy(caster, entity))) {
            Vec3 relative = living.m_20182_().m_82546_(caster.m_20182_());
            // An enemy is skipped if it lies farther than about 1.14 times the length (squared
            // distance over 1.3 * length²). It is also skipped if its flattened direction's dot
            // product with forward is under 0.35, which is roughly more than 69.5 degrees off the
            // aim.
            if (relative.m_82556_() > length * length * 1.30D || horizontal(relative).m_82526_(forward) < 0.35D) {
                continue;
            }
            damage(level, caster, living, amount);
            // Knockback follows the cone's forward direction rather than pointing away from the
            // caster, so everyone hit is swept the same way.
            living.m_20334_(forward.f_82479_ * push, 0.45D, forward.f_82481_ * push);
            living.f_19812_ = true;
        }
    }

    private static void chainLightning(ServerLevel level, NarutoNpcEntity caster, LivingEntity first, float amount,
            int jumps) {
        LivingEntity current = first;
        List<UUID> hit = new ArrayList<>();
        Vec3 start = caster.m_146892_();
        for (int jump = 0; jump < jumps && current != null; jump++) {
            particleLine(level, start, current.m_146892_(), ParticleTypes.f_175830_, 24);
            damage(level, caster, current, amount * (1.0F - jump * 0.12F));
            current.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 55, 3));
            // UUIDs of everyone already hit are collected so the search never returns to them,
            // which keeps two enemies from bouncing the chain back and forth.
            hit.add(current.m_20148_());
            start = current.m_146892_();
            // A final copy of current is needed because the lambda below cannot capture the loop
            // variable that is being reassigned.
            LivingEntity origin = current;
            current = level.m_6443_(LivingEntity.class, origin.m_20191_().m_82400_(7.0D),
                    entity -> validEnemy(caster, entity) && !hit.contains(entity.m_20148_())).stream()
                    .min((a, b) -> Double.compare(a.m_20280_(origin), b.m_20280_(origin)))
                    .orElse(null);
        }
        level.m_5594_(null, caster.m_20183_(), SoundEvents.f_12090_, SoundSource.HOSTILE, 0.8F, 1.45F);
    }

    private static void genjutsu(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, int duration,
            int slow) {
        particleLine(level, caster.m_146892_(), target.m_146892_(), ModParticles.SHARINGAN_TRACE.get(), 30);
        target.m_7292_(new MobEffectInstance(MobEffects.f_19610_, duration, 0));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, duration, slow));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, duration + 40, 3));
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_12049_, SoundSource.HOSTILE, 1.0F, 0.68F);
    }

    private static void areaFire(ServerLevel level, NarutoNpcEntity caster, Vec3 center, double radius, int seconds) {
        // Ignites enemies in a box radius wide and 3 tall, then scatters 70 flame particles over a
        // disc at the centre.
        for (LivingEntity living : level.m_6443_(LivingEntity.class, new AABB(center, center)
                .m_82377_(radius, 3.0D, radius), entity -> validEnemy(caster, entity))) {
            living.m_20254_(seconds);
        }
        for (int i = 0; i < 70; i++) {
            double angle = level.f_46441_.m_188500_() * Math.PI * 2.0D;
            // The distance is radius times the square root of a random draw; the square root
            // spreads points evenly over the disc instead of bunching them at the centre.
            double distance = Math.sqrt(level.f_46441_.m_188500_()) * radius;
            level.m_8767_(ParticleTypes.f_123744_, center.f_82479_ + Math.cos(angle) * distance, center.f_82480_ + 0.3D,
                    center.f_82481_ + Math.sin(angle) * distance, 2, 0.08D, 0.25D, 0.08D, 0.02D);
        }
    }

    private static void serpentTrail(ServerLevel level, Vec3 start, Vec3 end, ParticleOptions first,
            ParticleOptions second, int points) {
        Vec3 direction = end.m_82546_(start);
        Vec3 forward = direction.m_82541_();
        // The cross product with up gives a horizontal side vector perpendicular to the path. A
        // near-vertical path makes it almost zero, so +x is used instead to keep the wiggle
        // visible.
        Vec3 right = forward.m_82537_(new Vec3(0.0D, 1.0D, 0.0D));
        if (right.m_82556_() < 0.01D) {
            right = new Vec3(1.0D, 0.0D, 0.0D);
        }
        right = right.m_82541_();
        // Emits points + 1 particle groups, including both ends, alternating between the two
        // particle options.
        for (int i = 0; i <= points; i++) {
            double progress = i / (double) points;
            Vec3 center = start.m_82549_(direction.m_82490_(progress));
            // sin(progress * 8π) makes four full side-to-side waves along the path, swinging up to
            // 0.48 blocks either side.
            double wave = Math.sin(progress * Math.PI * 8.0D) * 0.48D;
            Vec3 point = center.m_82549_(right.m_82490_(wave));
            level.m_8767_(i % 2 == 0 ? first : second, point.f_82479_, point.f_82480_, point.f_82481_,
                    2, 0.05D, 0.05D, 0.05D, 0.01D);
        }
    }

    /**
     * A serpentTrail body plus two 0.8-block fins splayed left and right of a head point 1.5
     * blocks along the path from the start.
     */
    private static void sharkShape(ServerLevel level, Vec3 start, Vec3 end) {
        serpentTrail(level, start, end, WATER_BLUE, ParticleTypes.f_123769_, 34);
        Vec3 direction = end.m_82546_(start).m_82541_();
        Vec3 right = direction.m_82537_(new Vec3(0.0D, 1.0D, 0.0D)).m_82541_();
        Vec3 head = start.m_82549_(direction.m_82490_(1.5D));
        particleLine(level, head, head.m_82549_(right.m_82490_(0.8D)), WATER_BLUE, 9);
        particleLine(level, head, head.m_82546_(right.m_82490_(0.8D)), WATER_BLUE, 9);
    }

    private static void susanooRibs(ServerLevel level, Vec3 center, ParticleOptions color) {
        // Five vertical rings stacked from 0.55 to 1.87 above the centre, 0.33 apart, each rotated
        // by rib * 0.22 rad, with a spine line from 0.2 to 2.7.
        for (int rib = -2; rib <= 2; rib++) {
            double y = 0.55D + (rib + 2) * 0.33D;
            ringVertical(level, center.m_82520_(0.0D, y, 0.0D), color, 1.45D, 24, rib * 0.22D);
        }
        particleLine(level, center.m_82520_(0.0D, 0.2D, 0.0D), center.m_82520_(0.0D, 2.7D, 0.0D), color, 26);
    }

    private static void wingShape(ServerLevel level, Vec3 center, ParticleOptions color, Vec3 look) {
        Vec3 forward = horizontal(look);
        // Rotating the flattened forward vector a quarter turn on the horizontal plane gives the
        // sideways axis, so the wings spread to the caster's left and right.
        Vec3 right = new Vec3(-forward.f_82481_, 0.0D, forward.f_82479_);
        for (int side = -1; side <= 1; side += 2) {
            Vec3 previous = center;
            for (int i = 1; i <= 12; i++) {
                double progress = i / 12.0D;
                // Each wing reaches 2.4 blocks out, arcs up to sin(π p) * 1.15 minus 0.55 p, and
                // sweeps 0.45 blocks back by the tip. Example: at p = 0.5 a point sits 1.2 out,
                // 0.875 up and 0.225 back; the tip ends 0.55 below the centre.
                Vec3 point = center.m_82549_(right.m_82490_(side * progress * 2.4D))
                        .m_82520_(0.0D, Math.sin(progress * Math.PI) * 1.15D - progress * 0.55D, 0.0D)
                        .m_82546_(forward.m_82490_(progress * 0.45D));
                particleLine(level, previous, point, color, 3);
                previous = point;
            }
        }
    }

    private static void vortex(ServerLevel level, Vec3 center, ParticleOptions particle, double radius, int points) {
        // Four turns (8π) of a spiral whose radius shrinks to a quarter while it climbs from 1
        // block below the centre toward 1 above.
        for (int i = 0; i < points; i++) {
            double progress = i / (double) points;
            double angle = progress * Math.PI * 8.0D;
            double currentRadius = radius * (1.0D - progress * 0.75D);
            Vec3 point = center.m_82520_(Math.cos(angle) * currentRadius, progress * 2.0D - 1.0D,
                    Math.sin(angle) * currentRadius);
            level.m_8767_(particle, point.f_82479_, point.f_82480_, point.f_82481_, 2, 0.04D, 0.04D, 0.04D, 0.01D);
        }
    }

    private static void cube(ServerLevel level, Vec3 center, ParticleOptions particle, double size, int divisions) {
        // Outlines the four vertical faces of a cube on a grid (z = ±half, then x = ±half with the
        // grid's first axis reused for z); the top and bottom are not drawn. Example: size 3.2
        // with 5 divisions spaces points 0.64 apart and emits 6 × 6 × 4 = 144 particles.
        double half = size * 0.5D;
        for (int x = 0; x <= divisions; x++) {
            for (int y = 0; y <= divisions; y++) {
                double px = -half + size * x / divisions;
                double py = -half + size * y / divisions;
                for (int zSign = -1; zSign <= 1; zSign += 2) {
                    level.m_8767_(particle, center.f_82479_ + px, center.f_82480_ + py,
                            center.f_82481_ + half * zSign, 1, 0.01D, 0.01D, 0.01D, 0.0D);
                }
                for (int xSign = -1; xSign <= 1; xSign += 2) {
                    level.m_8767_(particle, center.f_82479_ + half * xSign, center.f_82480_ + py,
                            center.f_82481_ + px, 1, 0.01D, 0.01D, 0.01D, 0.0D);
                }
            }
        }
    }

    private static void particleLine(ServerLevel level, Vec3 start, Vec3 end, ParticleOptions particle, int points) {
        Vec3 delta = end.m_82546_(start);
        // Emits points + 1 particles evenly spaced, including both endpoints.
        for (int i = 0; i <= points; i++) {
            Vec3 point = start.m_82549_(delta.m_82490_(i / (double) points));
            level.m_8767_(particle, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.035D, 0.035D, 0.035D, 0.0D);
        }
    }

    private static void ring(ServerLevel level, Vec3 center, ParticleOptions particle, double radius, int points) {
        // A horizontal circle at the centre's height with points evenly spaced; it does not repeat
        // the starting point.
        for (int i = 0; i < points; i++) {
            double angle = Math.PI * 2.0D * i / points;
            level.m_8767_(particle, center.f_82479_ + Math.cos(angle) * radius, center.f_82480_,
                    center.f_82481_ + Math.sin(angle) * radius, 1, 0.025D, 0.025D, 0.025D, 0.0D);
        }
    }

    private static void ringVertical(ServerLevel level, Vec3 center, ParticleOptions particle, double radius,
            int points, double phase) {
        // A circle in the x-y plane at a fixed z, so it always faces along z whatever way the
        // caster looks. The phase only rotates where the first point sits.
        for (int i = 0; i < points; i++) {
            double angle = phase + Math.PI * 2.0D * i / points;
            level.m_8767_(particle, center.f_82479_ + Math.cos(angle) * radius,
                    center.f_82480_ + Math.sin(angle) * radius, center.f_82481_, 1, 0.025D, 0.025D, 0.025D, 0.0D);
        }
    }

    // Golden-angle spiral that spreads the points evenly over the sphere surface.
    private static void sphere(ServerLevel level, Vec3 center, ParticleOptions particle, double radius, int points) {
        for (int i = 0; i < points; i++) {
            // Heights are spread evenly from 1 - 1/n down to -(1 - 1/n), so no two points sit on a
            // pole. For n = 4 the unit heights are 0.75, 0.25, -0.25 and -0.75.
            double y = 1.0D - 2.0D * (i + 0.5D) / points;
            double horizontal = Math.sqrt(Math.max(0.0D, 1.0D - y * y));
            // π(3 - √5) is about 2.39996 rad per point; this irrational step keeps successive
            // points from lining up into visible columns.
            double angle = Math.PI * (3.0D - Math.sqrt(5.0D)) * i;
            Vec3 point = center.m_82520_(Math.cos(angle) * horizontal * radius, y * radius,
                    Math.sin(angle) * horizontal * radius);
            level.m_8767_(particle, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.02D, 0.02D, 0.02D, 0.0D);
        }
    }

    private static void burst(ServerLevel level, Vec3 center, ParticleOptions particle, int count, double spread) {
        // One server-side spawn call with the given count, the same spread on all three axes, and
        // a fixed speed of 0.07.
        level.m_8767_(particle, center.f_82479_, center.f_82480_, center.f_82481_, count, spread, spread, spread, 0.07D);
    }

    private static ParticleOptions auraColor(NarutoNpcVariant variant) {
        // Aura colour per variant; variants not listed fall back to CHAKRA_BLUE.
        return switch (variant) {
            case SAI, SASORI, HIDAN -> IRON_SAND;
            case HASHIRAMA, ZETSU -> WOOD_GREEN;
            case TOBIRAMA, ZABUZA, HAKU, MEI, KISAME -> WATER_BLUE;
            case SHISUI -> SUSANOO_GREEN;
            case GAARA, TEMARI -> SAND;
            case KILLER_B, RAIKAGE, KAKUZU -> LIGHTNING;
            case MU, KONAN -> PARTICLE_WHITE;
            case OROCHIMARU, KABUTO, DEIDARA -> ParticleTypes.f_123771_;
            case MADARA -> SUSANOO_BLUE;
            case ITACHI -> AMATERASU;
            case PAIN, OBITO -> RINNEGAN;
            default -> CHAKRA_BLUE;
        };
    }

    private static DustParticleOptions dust(float red, float green, float blue, float size) {
        return new DustParticleOptions(new Vector3f(red, green, blue), size);
    }

    private interface ActiveTechnique {
        /**
         * Returns true to stay queued for another tick and false to be removed by the outer tick
         * loop.
         */
        boolean tick(ServerLevel level);
    }

    /**
     * Each constant selects one handler in Sequence.tick, and allowsMissingTarget decides whether
     * that handler may continue after the target is lost.
     */
    private enum SequenceKind {
        INK_BIND,
        DEEP_FOREST,
        BUDDHA_BARRAGE,
        STAFF_COMBO,
        BODY_FLICKER,
        SAND_COFFIN,
        SAND_BURIAL,
        TORNADO,
        WEASEL_CUTS,
        WATER_PRISON,
        ICE_MIRRORS,
        ICE_DOME,
        BOIL_MIST,
        SEVEN_SWORDS,
        INK_BOMB,
        LIGHTNING_DROP,
        GIANT_SNAKE,
        BONE_SPIKES,
        METEOR,
        AMATERASU,
        TSUKUYOMI,
        WATER_WAVE,
        C2_DRAGON,
        C3_BOMB,
        PUPPET_ARMY,
        CURSE_RITUAL,
        CHIBAKU_TENSEI,
        PAPER_OCEAN,
        FLAME_VORTEX,
        VINE_BIND
    }

    private static final class Sequence implements ActiveTechnique {
        /**
         * Entities are stored by UUID and looked up again each tick with level.m_8791_, so a
         * caster or target that leaves the level simply stops resolving.
         */
        private final UUID casterUuid;
        private final UUID targetUuid;
        /**
         * The target's position at cast time; once the target is lost, target-optional kinds keep
         * acting here rather than at its last seen position.
         */
        private final Vec3 origin;
        private final float power;
        private final SequenceKind kind;
        private final int duration;
        /**
         * Ticks already run. Handlers see 0 on their first call, because the increment comes after
         * dispatch.
         */
        private int age;

        private Sequence(NarutoNpcEntity caster, LivingEntity target, float power, SequenceKind kind, int duration) {
            this.casterUuid = caster.m_20148_();
            this.targetUuid = target.m_20148_();
            this.origin = target.m_20182_();
            this.power = power;
            this.kind = kind;
            this.duration = duration;
        }

        @Override
        public boolean tick(ServerLevel level) {
            Entity casterEntity = level.m_8791_(casterUuid);
            Entity targetEntity = level.m_8791_(targetUuid);
            // A missing or dead caster ends the sequence at once, without running the handler or
            // counting the tick.
            if (!(casterEntity instanceof NarutoNpcEntity caster) || !caster.m_6084_()) {
                return false;
            }

            LivingEntity target = targetEntity instanceof LivingEntity living && living.m_6084_() ? living : null;
            // While the target lives, the effect follows it each tick; otherwise it falls back to
            // the cast-time origin.
            Vec3 center = target == null ? origin : target.m_20182_();
            switch (kind) {
                case INK_BIND -> tickBind(level, caster, target, ParticleTypes.f_123765_, 3, 18);
                case DEEP_FOREST -> tickForest(level, caster, center);
                case BUDDHA_BARRAGE -> tickBarrage(level, caster, center, WOOD_BROWN, 4, 7.0D);
                case STAFF_COMBO -> tickCombo(level, caster, target, PARTICLE_WHITE, 6, 4);
                case BODY_FLICKER -> tickCombo(level, caster, target, SUSANOO_GREEN, 5, 3);
                case SAND_COFFIN -> tickBind(level, caster, target, SAND, 5, 20);
                case SAND_BURIAL -> tickSandBurial(level, caster, target, center);
                case TORNADO -> tickTornado(level, caster, center);
                case WEASEL_CUTS -> tickBarrage(level, caster, center, WIND_GREEN, 3, 6.0D);
                case WATER_PRISON -> tickBind(level, caster, target, ParticleTypes.f_123795_, 5, 20);
                case ICE_MIRRORS -> tickIceMirrors(level, caster, target, center);
                case ICE_DOME -> tickIceDome(level, caster, center);
                case BOIL_MIST -> tickBoilMist(level, caster, center);
                case SEVEN_SWORDS -> tickCombo(level, caster, target, IRON_SAND, 7, 3);
                case INK_BOMB -> tickDelayedBurst(level, caster, center, ParticleTypes.f_123765_, 20, 5.0D, 1.35F);
                case LIGHTNING_DROP -> tickLightningDrop(level, caster, target, center);
                case GIANT_SNAKE -> tickGiantSnake(level, caster, target, center);
                case BONE_SPIKES -> tickBoneSpikes(level, caster, center);
                case METEOR -> tickMeteor(level, caster, center);
                case AMATERASU -> tickAmaterasu(level, caster, target, center);
                case TSUKUYOMI -> tickTsukuyomi(level, caster, target, center);
                case WATER_WAVE -> tickWaterWave(level, caster, center);
                case C2_DRAGON -> tickC2(level, caster, target, center);
                case C3_BOMB -> tickDelayedBurst(level, caster, center, ParticleTypes.f_123813_, 46, 10.0D, 1.85F);
                case PUPPET_ARMY -> tickBarrage(level, caster, center, IRON_SAND, 2, 7.5D);
                case CURSE_RITUAL -> tickCurse(level, caster, target, center);
                case CHIBAKU_TENSEI -> tickChibaku(level, caster, center);
                case PAPER_OCEAN -> tickPaperOcean(level, caster, center);
                case FLAME_VORTEX -> tickFlameVortex(level, caster, center);
                case VINE_BIND -> tickBind(level, caster, target, WOOD_GREEN, 5, 18);
            }
            age++;
            // Continues while age stays under duration, and only with a live target unless the
            // kind is target-optional. Example: INK_BIND with duration 85 runs for ages 0 to 84. A
            // SAND_BURIAL whose target dies at age 10 runs that handler once with a null target
            // and then ends, so its age-24 crush never lands.
            return age < duration && (target != null || allowsMissingTarget(kind));
        }

        private boolean allowsMissingTarget(SequenceKind kind) {
            return switch (kind) {
                case DEEP_FOREST, BUDDHA_BARRAGE, TORNADO, WEASEL_CUTS, ICE_DOME, BOIL_MIST,
                        INK_BOMB, BONE_SPIKES, METEOR, WATER_WAVE, C3_BOMB, PUPPET_ARMY,
                        CHIBAKU_TENSEI, PAPER_OCEAN, FLAME_VORTEX -> true;
                default -> false;
            };
        }

        private void tickBind(ServerLevel level, NarutoNpcEntity caster, LivingEntity target,
                ParticleOptions particle, int pulseInterval, int damageInterval) {
            if (target == null) {
                return;
            }
            immobilize(target, 5);
            // Renewing immobilize for 5 ticks on every call holds the target for the whole
            // sequence. The ring grows 0.006 per tick, reaching 0.85 + 84 * 0.006 ≈ 1.35 at the
            // end of an 85-tick bind.
            if (age % pulseInterval == 0) {
                ring(level, target.m_20182_().m_82520_(0.0D, 0.15D, 0.0D), particle, 0.85D + age * 0.006D, 22);
                particleLine(level, target.m_20182_().m_82520_(0.0D, 0.1D, 0.0D), target.m_146892_(), particle, 12);
            }
            // age 0 is excluded so the first hit waits one full interval. Example: INK_BIND
            // (interval 18, 85 ticks) hits at ages 18, 36, 54 and 72, four hits of 0.24 power.
            if (age > 0 && age % damageInterval == 0) {
                damage(level, caster, target, power * 0.24F);
            }
        }

        private void tickForest(ServerLevel level, NarutoNpcEntity caster, Vec3 center) {
            // Visuals and damage only run every fourth tick. Every age divisible by 12 is also
            // divisible by 4, so the damage pulse below is never skipped.
            if (age % 4 != 0) {
                return;
            }
            // The forest spreads 0.075 blocks per tick, so at age 96 the radius is 9.2 and the
            // damage box reaches 10.7.
            double radius = 2.0D + age * 0.075D;
            for (int branch = 0; branch < 5; branch++) {
                // Branches sit 0.4π (72 degrees) apart, so five of them span the full circle, and
                // the whole fan rotates 0.21 rad per tick of age.
                double angle = age * 0.21D + branch * Math.PI * 0.4D;
                Vec3 root = center.m_82520_(Math.cos(angle) * radius, 0.15D + branch * 0.22D,
                        Math.sin(angle) * radius);
                particleLine(level, center.m_82520_(0.0D, 0.1D, 0.0D), root.m_82520_(0.0D, 2.0D + branch * 0.45D, 0.0D),
                        branch % 2 == 0 ? WOOD_BROWN : WOOD_GREEN, 14);
            }
            // Damage and slowing pulse every 12 ticks, starting at age 0; a 100-tick forest pulses
            // nine times.
            if (age % 12 == 0) {
                areaDamage(level, caster, center, radius + 1.5D, power * 0.22F, 0.45D);
                areaEffect(level, caster, center, radius + 1.5D, MobEffects.f_19597_, 45, 4);
            }
        }

        private void tickBarrage(ServerLevel level, NarutoNpcEntity caster, Vec3 center, ParticleOptions particle,
                int interval, double radius) {
            if (age % interval != 0) {
                return;
            }
            // Each strike starts on a circle of the given radius, stepping 1.27 rad per tick of
            // age, at a height of 3 to 4.4 above the centre that cycles with age % 5.
            double angle = age * 1.27D;
            Vec3 start = center.m_82520_(Math.cos(angle) * radius, 3.0D + (age % 5) * 0.35D,
                    Math.sin(angle) * radius);
            // Two random draws from caster.m_217043_(), each minus 0.5 and times 0.8 * radius,
            // offset the impact on x and z. Example: a draw of 0.75 with radius 7.5 moves it +1.5
            // blocks.
            Vec3 impact = center.m_82520_((caster.m_217043_().m_188500_() - 0.5D) * radius * 0.8D, 0.4D,
                    (caster.m_217043_().m_188500_() - 0.5D) * radius * 0.8D);
            particleLine(level, start, impact, particle, 20);
            // Each strike is a small 1.8-block areaDamage at 0.2 power with falloff.
            // BUDDHA_BARRAGE (interval 4, 62 ticks) drops 16 of them.
            areaDamage(level, caster, impact, 1.8D, power * 0.20F, 0.6D);
            burst(level, impact, ParticleTypes.f_123759_, 15, 0.45D);
        }

        private void tickCombo(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, ParticleOptions trail,
                int hits, int interval) {
            // Hits fall on ages that are multiples of interval and stop after hits of them; later
            // ticks only wait out the duration. STAFF_COMBO (6 hits, interval 4) strikes at ages 0
            // to 20.
            if (target == null || age % interval != 0 || age / interval >= hits) {
                return;
            }
            double angle = age * 0.88D;
            Vec3 old = caster.m_20182_();
            // The caster teleports to a point 1.05 blocks from the target at an angle advancing
            // 0.88 rad per tick of age. With an odd interval, odd ages also lift it 0.45 blocks,
            // so successive hits come from varied sides.
            Vec3 destination = target.m_20182_().m_82520_(Math.cos(angle) * 1.05D, (age % 2) * 0.45D,
                    Math.sin(angle) * 1.05D);
            caster.m_6021_(destination.f_82479_, destination.f_82480_, destination.f_82481_);
            particleLine(level, old.m_82520_(0.0D, 1.0D, 0.0D), destination.m_82520_(0.0D, 1.0D, 0.0D), trail, 16);
            // Per-hit damage grows with the hit count: STAFF_COMBO deals power * (0.22 + 6 *
            // 0.015) = 0.31 power per hit, and SEVEN_SWORDS deals 0.325.
            damage(level, caster, target, power * (0.22F + hits * 0.015F));
            burst(level, target.m_20182_().m_82520_(0.0D, 1.0D, 0.0D), ParticleTypes.f_123766_, 6, 0.30D);
            // Holding the target for interval + 2 ticks bridges the gap to the next hit, so it
            // cannot step away between strikes.
            immobilize(target, interval + 2);
            // The last hit pushes the target away; for example, STAFF_COMBO's sixth hit at age 20
            // has age / interval = 5 = hits - 1.
            if (age / interval == hits - 1) {
                pushFrom(caster.m_20182_(), target, 1.80D, 0.80D);
            }
        }

        private void tickSandBurial(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, Vec3 center) {
            // For the first 24 ticks the target is held and the sand sphere is redrawn every 3
            // ticks.
            if (target != null && age < 24) {
                immobilize(target, 5);
            }
            if (age % 3 == 0 && age < 24) {
                sphere(level, center.m_82520_(0.0D, 1.0D, 0.0D), SAND, 1.15D, 24);
            }
            // The crush lands once at age 24, well inside the 38-tick duration, but only if the
            // target is still alive; a lost target ends this kind before then.
            if (age == 24) {
                areaDamage(level, caster, center, 3.0D, power * 1.50F, 1.0D);
                burst(level, center.m_82520_(0.0D, 1.0D, 0.0D), SAND, 80, 1.3D);
                level.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_11913_, SoundSource.HOSTILE, 1.2F, 0.65F);
            }
        }

        private void tickTornado(ServerLevel level, NarutoNpcEntity caster, Vec3 center) {
            // Every other tick, five stacked rings widen from 0.8 to 2.88 as they rise 0.75 blocks
            // apart.
            if (age % 2 == 0) {
                for (int height = 0; height < 5; height++) {
                    double radius = 0.8D + height * 0.52D;
                    double angle = age * 0.42D + height * 0.75D;
                    ring(level, center.m_82520_(0.0D, height * 0.75D, 0.0D), WIND_GREEN, radius, 16);
                }
            }
            // Every 8 ticks, enemies within 7 blocks are drawn toward a point 2.5 above the centre
            // and take 0.16 power. An 80-tick tornado does this at ages 0 to 72, ten times.
            if (age % 8 == 0) {
                for (LivingEntity living : enemies(level, caster, center, 7.0D)) {
                    pullTo(center.m_82520_(0.0D, 2.5D, 0.0D), living, 0.65D, 0.38D);
                    damage(level, caster, living, power * 0.16F);
                }
            }
        }

        private void tickIceMirrors(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, Vec3 center) {
            if (age % 3 == 0) {
                // Eight vertical mirrors stand 3.5 blocks out at 45-degree spacing, each ring
                // phased by its own angle.
                for (int i = 0; i < 8; i++) {
                    double angle = Math.PI * 2.0D * i / 8.0D;
                    Vec3 mirror = center.m_82520_(Math.cos(angle) * 3.5D, 1.2D, Math.sin(angle) * 3.5D);
                    ringVertical(level, mirror, ICE, 0.9D, 18, angle);
                }
            }
            // Every 7 ticks the caster jumps to a new point 3.2 blocks out at the centre's height
            // and strikes. A 58-tick run strikes at ages 0 to 56, nine times.
            if (target != null && age % 7 == 0) {
                double angle = age * 1.31D;
                Vec3 old = caster.m_20182_();
                Vec3 destination = center.m_82520_(Math.cos(angle) * 3.2D, 0.0D, Math.sin(angle) * 3.2D);
                caster.m_6021_(destination.f_82479_, center.f_82480_, destination.f_82481_);
                particleLine(level, old.m_82520_(0.0D, 1.0D, 0.0D), destination.m_82520_(0.0D, 1.0D, 0.0D), ICE, 18);
                damage(level, caster, target, power * 0.24F);
                // Raises the value read by m_146888_ to at least 160 through m_146917_, never
                // lowering a larger value already present.
                target.m_146917_(Math.max(target.m_146888_(), 160));
            }
        }

        private void tickIceDome(ServerLevel level, NarutoNpcEntity caster, Vec3 center) {
            // The dome sphere of radius 4 is redrawn every 3 ticks. Damage pulses every 12 ticks
            // (five times in 55), and enemies within 4.2 also get the m_146917_ value of at least
            // 220 and a slow.
            if (age % 3 == 0) {
                sphere(level, center.m_82520_(0.0D, 1.4D, 0.0D), ICE, 4.0D, 62);
            }
            if (age % 12 == 0) {
                areaDamage(level, caster, center, 4.2D, power * 0.30F, 0.25D);
                for (LivingEntity living : enemies(level, caster, center, 4.2D)) {
                    living.m_146917_(Math.max(living.m_146888_(), 220));
                    living.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 45, 5));
                }
            }
        }

        private void tickBoilMist(ServerLevel level, NarutoNpcEntity caster, Vec3 center) {
            // Two wide bursts every other tick fill a 4 to 4.5 block spread. Damage and the
            // poison-style effect pulse every 10 ticks, ten times over 100 ticks.
            if (age % 2 == 0) {
                burst(level, center.m_82520_(0.0D, 1.0D, 0.0D), ParticleTypes.f_123796_, 18, 4.5D);
                burst(level, center.m_82520_(0.0D, 1.0D, 0.0D), ParticleTypes.f_123790_, 8, 4.0D);
            }
            if (age % 10 == 0) {
                areaDamage(level, caster, center, 5.5D, power * 0.22F, 0.10D);
                areaEffect(level, caster, center, 5.5D, MobEffects.f_19614_, 35, 1);
            }
        }

        private void tickDelayedBurst(ServerLevel level, NarutoNpcEntity caster, Vec3 center, ParticleOptions particle,
                int impactAge, double radius, float multiplier) {
            // Before impact, a sphere rises 0.035 and grows 0.025 per tick of age, redrawn every 3
            // ticks. Example: INK_BOMB at age 18 sits 2.13 up with radius 1.05.
            if (age < impactAge && age % 3 == 0) {
                sphere(level, center.m_82520_(0.0D, 1.5D + age * 0.035D, 0.0D), particle, 0.6D + age * 0.025D, 28);
            }
            if (age == impactAge) {
                // Detonates exactly once at impactAge, with push set to 0.22 of the radius. Each
                // caller's impactAge is below its duration: INK_BOMB 20 of 30, C3_BOMB 46 of 62.
                areaDamage(level, caster, center, radius, power * multiplier, radius * 0.22D);
                burst(level, center.m_82520_(0.0D, 1.0D, 0.0D), ParticleTypes.f_123813_, 16, radius * 0.40D);
                burst(level, center.m_82520_(0.0D, 1.0D, 0.0D), ParticleTypes.f_123777_, 45, radius * 0.48D);
                level.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_11913_, SoundSource.HOSTILE, 1.6F, 0.55F);
            }
        }

        private void tickLightningDrop(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, Vec3 center) {
            // On the first tick the caster is lifted 7 blocks above the centre; the centre follows
            // a live target, so the drop tracks it.
            if (age == 0) {
                caster.m_6021_(center.f_82479_, center.f_82480_ + 7.0D, center.f_82481_);
            }
            if (age < 16) {
                burst(level, caster.m_20182_().m_82520_(0.0D, 1.0D, 0.0D), ParticleTypes.f_175830_, 12, 0.65D);
                // The downward speed builds each tick, from 0.5 at age 0 to 0.5 + 15 * 0.08 = 1.7
                // at age 15.
                caster.m_20334_(0.0D, -0.5D - age * 0.08D, 0.0D);
            }
            if (age == 16) {
                // At age 16 the caster snaps to the centre so the radius-6 impact is placed
                // exactly on the target, wherever the fall actually ended.
                caster.m_6021_(center.f_82479_, center.f_82480_, center.f_82481_);
                areaDamage(level, caster, center, 6.0D, power * 1.55F, 2.2D);
                burst(level, center.m_82520_(0.0D, 0.5D, 0.0D), ParticleTypes.f_175830_, 95, 2.8D);
                burst(level, center, ParticleTypes.f_123813_, 7, 1.4D);
            }
        }

        private void tickGiantSnake(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, Vec3 center) {
            if (age % 2 == 0) {
                // The head moves from the caster's eye toward 1 block above the centre, reaching
                // it at age 25; progress is capped at 1 after that.
                double progress = Math.min(1.0D, age / 25.0D);
                Vec3 head = caster.m_146892_().m_165921_(center.m_82520_(0.0D, 1.0D, 0.0D), progress);
                serpentTrail(level, caster.m_146892_(), head, ParticleTypes.f_123771_, WOOD_GREEN, 24);
            }
            // The bite lands only once, at age 25, and only on a target still alive then.
            if (age == 25 && target != null) {
                damage(level, caster, target, power * 1.55F);
                target.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 160, 3));
                pushFrom(caster.m_20182_(), target, 1.80D, 0.60D);
            }
        }

        private void tickBoneSpikes(ServerLevel level, NarutoNpcEntity caster, Vec3 center) {
            // Waves run at ages 0, 4 and so on up to 32, nine in total, while the ring of spikes
            // widens from 1 to 1 + 32 * 0.12 = 4.84.
            if (age % 4 != 0 || age > 32) {
                return;
            }
            double radius = 1.0D + age * 0.12D;
            for (int i = 0; i < 6; i++) {
                double angle = age * 0.31D + i * Math.PI / 3.0D;
                Vec3 base = center.m_82520_(Math.cos(angle) * radius, 0.05D, Math.sin(angle) * radius);
                particleLine(level, base, base.m_82520_(0.0D, 2.8D, 0.0D), PARTICLE_WHITE, 16);
                // Each of the six spikes has its own small damage area. An enemy close to two
                // spikes in the same wave is hit twice.
                areaDamage(level, caster, base, 1.15D, power * 0.28F, 0.35D);
            }
        }

        private void tickMeteor(ServerLevel level, NarutoNpcEntity caster, Vec3 center) {
            Vec3 sky = center.m_82520_(0.0D, 26.0D, 0.0D);
            if (age < 48 && age % 2 == 0) {
                // The meteor drops 0.48 per tick from 26 blocks up, so at age 46 it sits 3.92
                // blocks above the centre.
                double y = 26.0D - age * 0.48D;
                Vec3 meteor = center.m_82520_(0.0D, y, 0.0D);
                sphere(level, meteor, new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_152550_.m_49966_()),
                        3.2D, 42);
                burst(level, meteor, ParticleTypes.f_123744_, 10, 1.2D);
                particleLine(level, sky, meteor, ParticleTypes.f_123777_, 12);
            }
            if (age == 48) {
                // A radius-13 impact at 2.1 power. With falloff, an enemy 6.5 blocks away takes
                // 0.6 of that, plus 2.1 horizontal knockback.
                areaDamage(level, caster, center, 13.0D, power * 2.10F, 3.5D);
                burst(level, center.m_82520_(0.0D, 1.0D, 0.0D), ParticleTypes.f_123813_, 22, 6.0D);
                burst(level, center.m_82520_(0.0D, 1.0D, 0.0D), ParticleTypes.f_123759_, 140, 7.0D);
                level.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_11913_, SoundSource.HOSTILE, 2.0F, 0.45F);
            }
        }

        private void tickAmaterasu(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, Vec3 center) {
            if (age % 2 == 0) {
                burst(level, center.m_82520_(0.0D, 1.0D, 0.0D), AMATERASU, 15, 0.65D);
            }
            // Every 15 ticks from age 0 the target is hit, set on fire through m_20254_ with 5,
            // and given a short effect; a 105-tick run does this seven times.
            if (age % 15 == 0 && target != null) {
                damage(level, caster, target, power * 0.22F);
                target.m_20254_(5);
                target.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 35, 1));
            }
        }

        private void tickTsukuyomi(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, Vec3 center) {
            if (target == null) {
                return;
            }
            // Held for the whole duration, with hits at ages 14, 28, 42 and 56; the 70-tick
            // duration ends before a fifth.
            immobilize(target, 5);
            if (age % 3 == 0) {
                ringVertical(level, target.m_146892_(), RITUAL_RED, 1.4D, 30, age * 0.18D);
                ring(level, center.m_82520_(0.0D, 0.1D, 0.0D), AMATERASU, 2.2D, 34);
            }
            if (age > 0 && age % 14 == 0) {
                damage(level, caster, target, power * 0.22F);
            }
        }

        private void tickWaterWave(ServerLevel level, NarutoNpcEntity caster, Vec3 center) {
            if (age % 2 == 0) {
                // The ring expands 0.16 per tick and is capped at 9, reached at age 50.
                double radius = Math.min(9.0D, 1.0D + age * 0.16D);
                ring(level, center.m_82520_(0.0D, 0.25D, 0.0D), ParticleTypes.f_123769_, radius, 42);
                ring(level, center.m_82520_(0.0D, 0.65D, 0.0D), WATER_BLUE, radius * 0.8D, 34);
            }
            if (age % 10 == 0) {
                // The damage radius runs one block ahead of the visual ring, reaching 9 at about
                // age 44. The slow always covers 8 blocks.
                areaDamage(level, caster, center, Math.min(9.0D, 2.0D + age * 0.16D), power * 0.18F, 0.90D);
                areaEffect(level, caster, center, 8.0D, MobEffects.f_19597_, 35, 2);
            }
        }

        private void tickC2(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, Vec3 center) {
            // The dragon is drawn from just above the caster up to 3 blocks overhead, so it moves
            // with the caster.
            Vec3 dragon = caster.m_20182_().m_82520_(0.0D, 3.0D, 0.0D);
            if (age % 2 == 0) {
                serpentTrail(level, caster.m_20182_().m_82520_(0.0D, 0.5D, 0.0D), dragon,
                        PARTICLE_WHITE, ParticleTypes.f_123783_, 26);
            }
            // Fires a clay projectile every 10 ticks while the target lives, at ages 0 to 40, five
            // in total.
            if (target != null && age % 10 == 0 && age < 50) {
                launch(level, caster, target, "clay", 0.95D, power * 0.38F, 0.80D);
            }
        }

        private void tickCurse(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, Vec3 center) {
            if (target == null) {
                return;
            }
            if (age % 3 == 0) {
                ring(level, caster.m_20182_().m_82520_(0.0D, 0.08D, 0.0D), RITUAL_RED, 2.1D, 34);
                particleLine(level, caster.m_20182_().m_82520_(0.0D, 0.1D, 0.0D), target.m_20182_().m_82520_(0.0D, 0.1D, 0.0D),
                        AMATERASU, 32);
            }
            // Every 18 ticks after age 0, five times over 105 ticks, the target takes 0.35 power
            // and the caster gets m_5634_ with 0.22 power.
            if (age > 0 && age % 18 == 0) {
                damage(level, caster, target, power * 0.35F);
                caster.m_5634_(power * 0.22F);
                target.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 45, 1));
            }
        }

        private void tickChibaku(ServerLevel level, NarutoNpcEntity caster, Vec3 center) {
            // The core hangs 8 blocks above the centre; its sphere grows 0.035 per tick until it
            // is capped at 4.2, reached around age 106.
            Vec3 core = center.m_82520_(0.0D, 8.0D, 0.0D);
            if (age % 2 == 0) {
                sphere(level, core, RINNEGAN, Math.min(4.2D, 0.5D + age * 0.035D), 56);
                burst(level, core, ParticleTypes.f_123789_, 9, 0.7D);
            }
            if (age % 4 == 0) {
                for (LivingEntity living : enemies(level, caster, core, 13.0D)) {
                    // Pull strength grows with age, from 0.75 at the start to 0.75 + 128 * 0.003 =
                    // 1.134 at age 128, for enemies within a 13-block box around the core.
                    pullTo(core, living, 0.75D + age * 0.003D, 0.42D);
                    living.m_7292_(new MobEffectInstance(MobEffects.f_19620_, 8, 0));
                }
            }
            // Damage starts only after the first 80 ticks, at ages 84, 96, 108 and 120, and is
            // centred on the core in the air, so only enemies pulled up near it are hit.
            if (age > 80 && age % 12 == 0) {
                areaDamage(level, caster, core, 5.0D, power * 0.28F, 0.15D);
            }
        }

        private void tickPaperOcean(ServerLevel level, NarutoNpcEntity caster, Vec3 center) {
            if (age % 2 == 0) {
                burst(level, center.m_82520_(0.0D, 0.35D, 0.0D), ParticleTypes.f_123790_, 24, 6.5D);
            }
            // Blasts start after age 28 and come every 7 ticks, nine of them from age 35 to 91.
            // Each sits 2 to 6 blocks out depending on age % 5: age 35 gives 2 blocks, age 42
            // gives 4.
            if (age > 28 && age % 7 == 0) {
                double angle = age * 1.41D;
                Vec3 blast = center.m_82520_(Math.cos(angle) * (2.0D + age % 5), 0.35D,
                        Math.sin(angle) * (2.0D + age % 5));
                areaDamage(level, caster, blast, 2.4D, power * 0.30F, 0.80D);
                burst(level, blast, ParticleTypes.f_123813_, 5, 0.8D);
            }
        }

        private void tickFlameVortex(ServerLevel level, NarutoNpcEntity caster, Vec3 center) {
            if (age % 2 == 0) {
                // The vortex widens 0.09 per tick up to a radius of 6 at about age 56, and
                // alternates LAVA dust on ages divisible by 4.
                double radius = 1.0D + Math.min(5.0D, age * 0.09D);
                vortex(level, center.m_82520_(0.0D, 1.0D, 0.0D), age % 4 == 0 ? LAVA : ParticleTypes.f_123744_,
                        radius, 45);
            }
            // Every 10 ticks (six times in 58), enemies within 5.5 blocks take 0.24 power and are
            // set on fire for 5 through areaFire.
            if (age % 10 == 0) {
                areaDamage(level, caster, center, 5.5D, power * 0.24F, 0.75D);
                areaFire(level, caster, center, 5.5D, 5);
            }
        }
    }

    /**
     * Returns enemies in a cube of side 2 × radius around the centre, with no spherical distance
     * check, so corner entities up to radius × √3 away are included.
     */
    private static List<LivingEntity> enemies(ServerLevel level, NarutoNpcEntity caster, Vec3 center, double radius) {
        return level.m_6443_(LivingEntity.class, new AABB(center, center).m_82377_(radius, radius, radius),
                entity -> validEnemy(caster, entity));
    }
}
