/*
 * Runs the ranged and melee techniques of a fixed set of NPC variants on the server, and draws
 * their visuals with particles. Timing, pose and cooldown come from the variant and a cycle value
 * reduced to a kind of 0, 1 or 2; cast uses that kind to choose one of three techniques per
 * variant. Instant parts (damage, effects, movement, particles) run inside the cast call. Longer
 * parts are wrapped in ActiveTechnique objects and kept in a static list per dimension;
 * tick(level) advances them once per call and removes each one when it returns false. Sequences
 * store UUIDs rather than entity references and look the entities up again on every step.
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
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class NarutoNpcExpansionCombat {
	/**
	 * Shared colour palette: each dust(r, g, b, size) call takes colour components between 0 and 1
	 * plus a particle scale, for example WATER is 0.10, 0.62, 1.0 at size 1.15. The constants are
	 * built once and reused by every cast and sequence.
	 */
	private static final DustParticleOptions WATER = dust(0.10F, 0.62F, 1.0F, 1.15F);
	private static final DustParticleOptions FOAM = dust(0.78F, 0.94F, 1.0F, 1.0F);
	private static final DustParticleOptions RED = dust(0.88F, 0.03F, 0.08F, 1.2F);
	private static final DustParticleOptions ORANGE = dust(1.0F, 0.28F, 0.025F, 1.25F);
	private static final DustParticleOptions CHAKRA_BLUE = dust(0.08F, 0.48F, 1.0F, 1.1F);
	private static final DustParticleOptions PURPLE = dust(0.58F, 0.12F, 0.78F, 1.05F);
	private static final DustParticleOptions WIND = dust(0.42F, 0.95F, 0.64F, 1.0F);
	private static final DustParticleOptions LIGHTNING = dust(0.22F, 0.64F, 1.0F, 1.2F);
	private static final DustParticleOptions YELLOW_LIGHTNING = dust(1.0F, 0.86F, 0.18F, 1.2F);
	private static final DustParticleOptions BLACK_LIGHTNING = dust(0.025F, 0.035F, 0.065F, 1.35F);
	private static final DustParticleOptions BLUE_FIRE = dust(0.08F, 0.45F, 1.0F, 1.35F);
	private static final DustParticleOptions RUBBER = dust(0.22F, 0.17F, 0.12F, 1.2F);
	private static final DustParticleOptions STONE = dust(0.38F, 0.40F, 0.42F, 1.25F);
	private static final DustParticleOptions LIME = dust(0.82F, 0.84F, 0.76F, 1.15F);
	private static final DustParticleOptions LAVA = dust(0.95F, 0.12F, 0.015F, 1.35F);
	private static final DustParticleOptions WHITE = dust(0.96F, 0.98F, 1.0F, 1.25F);

	/**
	 * Pending multi-tick techniques, one list per dimension key. schedule creates a list the first
	 * time it is needed. tick removes a list once it has emptied, and clear removes a list with
	 * everything still in it. All access goes through the static methods of this class.
	 */
	private static final Map<ResourceKey<Level>, List<ActiveTechnique>> ACTIVE = new HashMap<>();
	/**
	 * Limit on pending sequences per dimension. Once a list holds 72 entries, schedule removes
	 * index 0, the oldest, before adding the new one, so the 73rd sequence cancels the earliest
	 * one partway through its run.
	 */
	private static final int MAX_ACTIVE_TECHNIQUES_PER_DIMENSION = 72;

	/**
	 * One scheduled step function: tick(ServerLevel) is called once per outer tick(level) call and
	 * returns true to stay scheduled or false to be removed. Implementations keep their own age
	 * counter and decide their own lifetime.
	 */
	private interface ActiveTechnique {
		boolean tick(ServerLevel level);
	}

	private NarutoNpcExpansionCombat() {
	}

	/**
	 * Gate for this class: the 23 variants listed here are exactly the cases cast dispatches on
	 * and auraColor names. Adding a variant needs an entry in all three switches, otherwise the
	 * aura is drawn but the cast does nothing, or the reverse.
	 */
	public static boolean handles(NarutoNpcVariant variant) {
		return switch (variant) {
			case SUIGETSU, KARIN, JUGO, KANKURO, CHIYO, BAKI, MATSURI, EBIZO, DARUI, C, OMOI,
				KARUI, SAMUI, ATSUI, MABUI, DODAI, MOTOI, YUGITO_NII, ONOKI, KUROTSUCHI,
				AKATSUCHI, KITSUCHI, ROSHI -> true;
			default -> false;
		};
	}

	/**
	 * Windup length in ticks. Kind 2 uses a flat 24 for the heavy group and 18 for everyone else.
	 * Kinds 0 and 1 add kind * 2 to a per-group base of 15, 8 or 11. For example, KANKURO with
	 * cycle 4 gives kind 1 and 15 + 2 = 17 ticks, and BAKI with cycle 0 gives 8 ticks.
	 */
	public static int windupTicks(NarutoNpcVariant variant, int cycle) {
		int kind = technique(cycle);
		if (kind == 2) {
			return switch (variant) {
				case JUGO, CHIYO, DARUI, YUGITO_NII, ONOKI, AKATSUCHI, KITSUCHI, ROSHI -> 24;
				default -> 18;
			};
		}
		return switch (variant) {
			case KANKURO, CHIYO, EBIZO, DODAI -> 15 + kind * 2;
			case BAKI, OMOI, KARUI, SAMUI, MABUI -> 8 + kind * 2;
			default -> 11 + kind * 2;
		};
	}

	/**
	 * Pose id to show while casting, chosen by variant group and sometimes by kind. For example,
	 * SUIGETSU returns 2 for kind 1 and 3 otherwise, and BAKI returns 4 only for kind 2. KARIN and
	 * MOTOI fall to the default of 1.
	 */
	public static int castPose(NarutoNpcVariant variant, int cycle) {
		int kind = technique(cycle);
		return switch (variant) {
			case SUIGETSU, JUGO, DARUI, C, YUGITO_NII, ROSHI -> kind == 1 ? 2 : 3;
			case KANKURO, CHIYO, EBIZO, MABUI, DODAI, ONOKI, KUROTSUCHI, AKATSUCHI, KITSUCHI -> 3;
			case BAKI, MATSURI, OMOI, KARUI, SAMUI, ATSUI -> kind == 2 ? 4 : 1;
			default -> 1;
		};
	}

	/**
	 * Cooldown is a per-group base of 60, 42 or 50, plus 0 for kind 0, 9 for kind 1 and 40 for
	 * kind 2 (2 * 20). For example, ROSHI with cycle 5 gives kind 2 and 60 + 40 = 100 ticks, and
	 * MOTOI with cycle 1 gives 42 + 9 = 51.
	 */
	public static int cooldownTicks(NarutoNpcVariant variant, int cycle) {
		int kind = technique(cycle);
		int base = switch (variant) {
			case JUGO, CHIYO, DARUI, YUGITO_NII, ONOKI, AKATSUCHI, KITSUCHI, ROSHI -> 60;
			case MATSURI, C, OMOI, KARUI, SAMUI, ATSUI, MOTOI -> 42;
			default -> 50;
		};
		return base + kind * (kind == 2 ? 20 : 9);
	}

	/**
	 * Entry point for a cast. It returns early unless the caster's m_9236_ is a ServerLevel and
	 * the target passes m_6084_, so nothing runs without a server level. Variants outside the
	 * listed cases reach the empty default and do nothing.
	 */
	public static void cast(NarutoNpcEntity caster, LivingEntity target, int cycle) {
		if (!(caster.m_9236_() instanceof ServerLevel level) || !target.m_6084_()) return;
		int kind = technique(cycle);
		// Every technique scales this single value from the variant's attackDamage. Final hits are
		// clamped to at least 1 by damage, so a low power still lands a point per hit.
		float power = (float) caster.getVariant().attackDamage();
		switch (caster.getVariant()) {
			case SUIGETSU -> castSuigetsu(level, caster, target, power, kind);
			case KARIN -> castKarin(level, caster, target, power, kind);
			case JUGO -> castJugo(level, caster, target, power, kind);
			case KANKURO -> castKankuro(level, caster, target, power, kind);
			case CHIYO -> castChiyo(level, caster, target, power, kind);
			case BAKI -> castBaki(level, caster, target, power, kind);
			case MATSURI -> castMatsuri(level, caster, target, power, kind);
			case EBIZO -> castEbizo(level, caster, target, power, kind);
			case DARUI -> castDarui(level, caster, target, power, kind);
			case C -> castC(level, caster, target, power, kind);
			case OMOI -> castOmoi(level, caster, target, power, kind);
			case KARUI -> castKarui(level, caster, target, power, kind);
			case SAMUI -> castSamui(level, caster, target, power, kind);
			case ATSUI -> castAtsui(level, caster, target, power, kind);
			case MABUI -> castMabui(level, caster, target, power, kind);
			case DODAI -> castDodai(level, caster, target, power, kind);
			case MOTOI -> castMotoi(level, caster, target, power, kind);
			case YUGITO_NII -> castYugito(level, caster, target, power, kind);
			case ONOKI -> castOnoki(level, caster, target, power, kind);
			case KUROTSUCHI -> castKurotsuchi(level, caster, target, power, kind);
			case AKATSUCHI -> castAkatsuchi(level, caster, target, power, kind);
			case KITSUCHI -> castKitsuchi(level, caster, target, power, kind);
			case ROSHI -> castRoshi(level, caster, target, power, kind);
			default -> {
			}
		}
	}

	/**
	 * Runs only when f_19797_ is a multiple of 4 and the variant is handled, which limits the
	 * particle traffic to every fourth call. A burst near body height is always drawn.
	 */
	public static void emitCastingAura(NarutoNpcEntity caster) {
		if (!(caster.m_9236_() instanceof ServerLevel level) || caster.f_19797_ % 4 != 0 || !handles(caster.getVariant())) return;
		ParticleOptions color = auraColor(caster.getVariant());
		burst(level, caster.m_20182_().m_82520_(0.0, 0.95, 0.0), color, 6, 0.42);
		// This reads getCastingTechniqueCycle rather than a cycle passed in, so the ground ring
		// shows only while a kind-2 technique is being wound up.
		if (technique(caster.getCastingTechniqueCycle()) == 2) {
			ring(level, caster.m_20182_().m_82520_(0.0, 0.08, 0.0), color, 1.0, 18);
		}
	}

	/**
	 * Advances every pending sequence of this dimension once, in the order they were scheduled. A
	 * dimension with no list costs one map lookup.
	 */
	public static void tick(ServerLevel level) {
		List<ActiveTechnique> techniques = ACTIVE.get(level.m_46472_());
		if (techniques == null) return;
		Iterator<ActiveTechnique> iterator = techniques.iterator();
		while (iterator.hasNext()) {
			// Removing through the iterator lets finished sequences drop out during the loop
			// without a ConcurrentModificationException.
			if (!iterator.next().tick(level)) iterator.remove();
		}
		// The empty list is dropped so idle dimensions keep no entry; the next schedule call
		// creates a fresh list.
		if (techniques.isEmpty()) ACTIVE.remove(level.m_46472_());
	}

	/**
	 * Discards every pending sequence of the dimension without one more step. Their remaining
	 * stages never run, including the final removal step of SummonCleanup.
	 */
	public static void clear(ServerLevel level) {
		ACTIVE.remove(level.m_46472_());
	}

	/**
	 * floorMod keeps the result in 0..2 even for negative cycles: cycle -1 gives 2, where the %
	 * operator would give -1 and no technique branch would match its intended kind.
	 */
	private static int technique(int cycle) {
		return Math.floorMod(cycle, 3);
	}

	/**
	 * Kind 0 fires a water_gun projectile at 1.08x power and puffs foam just ahead of the caster.
	 * Kind 1 is a 150-tick self buff with a matching aura. Kind 2 is a dash at 1.65x followed by a
	 * ring around the target; with power 10 the dash hits for 16.5.
	 */
	private static void castSuigetsu(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power, int kind) {
		if (kind == 0) {
			launch(level, caster, target, "water_gun", 1.72, power * 1.08F, 0.65);
			sphere(level, caster.m_146892_().m_82549_(caster.m_20154_().m_82490_(0.55)), FOAM, 0.22, 18);
		} else if (kind == 1) {
			// The three effects, the technique visual and the AuraSequence all use 150 ticks, so
			// the buff and its particles end together; change them as a set.
			caster.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 150, 2));
			caster.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 150, 1));
			caster.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 150, 1));
			caster.setTechniqueVisual(5, 150);
			schedule(level, new AuraSequence(caster, WATER, 150, AuraKind.WATER_BODY));
		} else {
			caster.setTechniqueVisual(4, 22);
			dashStrike(level, caster, target, power * 1.65F, 2.0, WATER);
			ring(level, target.m_20182_().m_82520_(0.0, 1.0, 0.0), WATER, 1.7, 30);
		}
	}

	/**
	 * Kind 0 is a 95-tick bind. Kind 1 applies m_6443_-found reveals within 32 blocks for 220
	 * ticks, with a short sensing aura. Kind 2 is a radius 5.5 blast with an area effect and a
	 * sound at the caster.
	 */
	private static void castKarin(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power, int kind) {
		if (kind == 0) {
			// A 95-tick BindSequence pulses at ages 20, 40, 60 and 80, so this deals four hits of
			// 0.22x power, 0.88x in total.
			schedule(level, new BindSequence(caster, target, RED, power * 0.22F, 95, BindKind.CHAINS));
		} else if (kind == 1) {
			revealEnemies(level, caster, 32.0, 220);
			schedule(level, new AuraSequence(caster, RED, 55, AuraKind.SENSING));
		} else {
			ring(level, caster.m_20182_().m_82520_(0.0, 1.0, 0.0), RED, 4.6, 54);
			areaDamage(level, caster, caster.m_20182_(), 5.5, power * 1.20F, 1.55);
			areaEffect(level, caster, caster.m_20182_(), 5.5, MobEffects.f_19613_, 90, 1);
			level.m_5594_(null, caster.m_20183_(), SoundEvents.f_11913_, SoundSource.HOSTILE, 1.1F, 1.25F);
		}
	}

	/**
	 * Kind 0 is a 240-tick transformation buff using visual id 3. Kind 1 is a strong dash at 1.75x
	 * with push 2.2. Kind 2 launches a slow red_chakra projectile at 1.75x power with heavy
	 * knockback 1.45.
	 */
	private static void castJugo(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power, int kind) {
		if (kind == 0) {
			caster.setTechniqueVisual(3, 240);
			caster.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 240, 2));
			caster.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 240, 1));
			caster.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 240, 1));
			schedule(level, new AuraSequence(caster, ORANGE, 240, AuraKind.TRANSFORMATION));
		} else if (kind == 1) {
			dashStrike(level, caster, target, power * 1.75F, 2.2, ORANGE);
			burst(level, target.m_20182_().m_82520_(0.0, 1.0, 0.0), ParticleTypes.f_123813_, 5, 0.70);
		} else {
			launch(level, caster, target, "red_chakra", 1.38, power * 1.75F, 1.45);
			sphere(level, caster.m_146892_().m_82549_(caster.m_20154_().m_82490_(0.80)), ORANGE, 0.58, 34);
		}
	}

	/**
	 * Kind 0 is a three-hit puppet combo, 9 ticks apart. Kind 1 is a 105-tick prison bind that
	 * pulses five times at 0.18x. Kind 2 is a nine-needle volley at 0.22x each, 1.98x if all land.
	 */
	private static void castKankuro(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power, int kind) {
		if (kind == 0) {
			schedule(level, new ComboSequence(caster, target, CHAKRA_BLUE, power * 0.42F, 3, 9, ComboKind.PUPPET));
		} else if (kind == 1) {
			schedule(level, new BindSequence(caster, target, PURPLE, power * 0.18F, 105, BindKind.PUPPET_PRISON));
		} else {
			launchVolley(level, caster, target, "puppet_needle", 9, 1.58, power * 0.22F, 0.18);
			// The effect is applied straight to the target without the validEnemy test that damage
			// uses, so it lands even if every needle is filtered out.
			target.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 150, 2));
		}
	}

	/**
	 * Kind 0 is ten strikes 5 ticks apart at 0.24x, 2.4x in total, from a wider 4-block circle.
	 * Kind 1 is two cross-wire strikes 14 ticks apart at 0.52x. Kind 2 is a 180-tick defensive
	 * buff with a shield sphere aura.
	 */
	private static void castChiyo(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power, int kind) {
		if (kind == 0) {
			schedule(level, new ComboSequence(caster, target, CHAKRA_BLUE, power * 0.24F, 10, 5, ComboKind.TEN_PUPPETS));
		} else if (kind == 1) {
			schedule(level, new ComboSequence(caster, target, WHITE, power * 0.52F, 2, 14, ComboKind.CROSS_WIRE));
		} else {
			caster.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 180, 3));
			caster.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 180, 3));
			schedule(level, new AuraSequence(caster, CHAKRA_BLUE, 180, AuraKind.SHIELD));
		}
	}

	/**
	 * All three kinds are instant: a 19-block piercing line at 1.15x, a 13-block cone at 1.20x
	 * with push 1.70, and a short-push dash at 1.55x.
	 */
	private static void castBaki(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power, int kind) {
		if (kind == 0) {
			piercingLine(level, caster, target, WIND, power * 1.15F, 19.0, 0.75);
		} else if (kind == 1) {
			coneWave(level, caster, target, WIND, power * 1.20F, 13.0, 1.70);
		} else {
			dashStrike(level, caster, target, power * 1.55F, 1.30, WHITE);
		}
	}

	/**
	 * Kind 0 is a boomerang that hits twice at 0.75x. Kind 1 is a 75-tick rope bind that pulses at
	 * ages 20, 40 and 60 for 0.12x each. Kind 2 is an 8-block cone at full power.
	 */
	private static void castMatsuri(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power, int kind) {
		if (kind == 0) {
			schedule(level, new BoomerangSequence(caster, target, power * 0.75F));
		} else if (kind == 1) {
			schedule(level, new BindSequence(caster, target, WHITE, power * 0.12F, 75, BindKind.ROPE));
		} else {
			coneWave(level, caster, target, WIND, power, 8.0, 1.15);
		}
	}

	/**
	 * Kind 0 is an 82-tick string bind that pulses four times at 0.15x. Kind 1 is a 155-tick self
	 * effect with a wall aura in front. Kind 2 is a twelve-needle volley at 0.19x each.
	 */
	private static void castEbizo(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power, int kind) {
		if (kind == 0) {
			schedule(level, new BindSequence(caster, target, CHAKRA_BLUE, power * 0.15F, 82, BindKind.STRINGS));
		} else if (kind == 1) {
			caster.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 155, 3));
			schedule(level, new AuraSequence(caster, STONE, 155, AuraKind.PUPPET_SHIELD));
		} else {
			launchVolley(level, caster, target, "puppet_needle", 12, 1.60, power * 0.19F, 0.12);
		}
	}

	/**
	 * Kind 0 pairs a black_lightning projectile with a particle figure drawn between the two
	 * m_146892_ points. Kind 1 is a six-shot volley at 0.42x. Kind 2 is a dash followed by chain
	 * lightning.
	 */
	private static void castDarui(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power, int kind) {
		if (kind == 0) {
			launch(level, caster, target, "black_lightning", 1.28, power * 1.45F, 1.25);
			pantherShape(level, caster.m_146892_(), target.m_146892_());
		} else if (kind == 1) {
			launchVolley(level, caster, target, "laser_circus", 6, 1.35, power * 0.42F, 0.35);
		} else {
			dashStrike(level, caster, target, power * 1.65F, 1.10, LIGHTNING);
			// Chain lightning starts from the dashed target and makes at most 3 jumps at 0.30x
			// scaled by 1.0, 0.85 and 0.70; with power 20 that is 6.0, 5.1 and 4.2 damage.
			chainLightning(level, caster, target, power * 0.30F, 3);
		}
	}

	/**
	 * Kind 0 puts two timed effects on every valid enemy within the radius-11 box. Kind 1 reveals
	 * within 29 blocks. Kind 2 dashes at 1.35x and then puts an amplifier-4 effect on the target
	 * for 80 ticks.
	 */
	private static void castC(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power, int kind) {
		if (kind == 0) {
			burst(level, caster.m_146892_(), ParticleTypes.f_123747_, 3, 0.15);
			areaEffect(level, caster, caster.m_20182_(), 11.0, MobEffects.f_19610_, 85, 0);
			areaEffect(level, caster, caster.m_20182_(), 11.0, MobEffects.f_19604_, 75, 0);
		} else if (kind == 1) {
			revealEnemies(level, caster, 29.0, 190);
			schedule(level, new AuraSequence(caster, CHAKRA_BLUE, 45, AuraKind.SENSING));
		} else {
			dashStrike(level, caster, target, power * 1.35F, 0.90, YELLOW_LIGHTNING);
			target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 80, 4));
		}
	}

	/**
	 * Kinds 0 and 1 are a dash and a three-hit sword combo. Kind 2 moves behind the target before
	 * striking.
	 */
	private static void castOmoi(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power, int kind) {
		if (kind == 0) {
			dashStrike(level, caster, target, power * 1.35F, 1.00, WHITE);
		} else if (kind == 1) {
			schedule(level, new ComboSequence(caster, target, LIGHTNING, power * 0.48F, 3, 7, ComboKind.SWORD));
		} else {
			// The start point is captured before teleportBehind moves the caster, so afterimage
			// can span the jump. The push is measured from the new spot behind the target.
			Vec3 old = caster.m_20182_();
			teleportBehind(caster, target, 1.10);
			afterimage(level, old, caster.m_20182_(), WHITE);
			damage(level, caster, target, power * 1.65F);
			pushFrom(caster.m_20182_(), target, 1.0, 0.35);
		}
	}

	/**
	 * Kind 0 is a three-hit sword combo 6 ticks apart. Kind 1 is a 15-block piercing line. Kind 2
	 * schedules the drop strike at 1.70x.
	 */
	private static void castKarui(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power, int kind) {
		if (kind == 0) {
			schedule(level, new ComboSequence(caster, target, WHITE, power * 0.43F, 3, 6, ComboKind.SWORD));
		} else if (kind == 1) {
			piercingLine(level, caster, target, YELLOW_LIGHTNING, power * 1.20F, 15.0, 0.85);
		} else {
			schedule(level, new DropStrikeSequence(caster, target, power * 1.70F));
		}
	}

	/**
	 * Kind 1 moves to 2.0 short of the target, not 1.0 as in dashStrike, and hits at 1.05x with no
	 * push. Kind 2 pairs two 145-tick effects with a smaller shield aura of the same length.
	 */
	private static void castSamui(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power, int kind) {
		if (kind == 0) {
			dashStrike(level, caster, target, power * 1.45F, 0.75, WHITE);
		} else if (kind == 1) {
			Vec3 old = caster.m_20182_();
			teleportToward(caster, target, 2.0);
			afterimage(level, old, caster.m_20182_(), LIGHTNING);
			damage(level, caster, target, power * 1.05F);
		} else {
			caster.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 145, 2));
			caster.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 145, 2));
			schedule(level, new AuraSequence(caster, CHAKRA_BLUE, 145, AuraKind.SMALL_SHIELD));
		}
	}

	/**
	 * Kind 0 dashes and then calls m_20254_(9) on the target. Kind 1 hits everything within 3.8
	 * and applies setEnemiesOnFire to the same radius. Kind 2 is a single fire_wave projectile at
	 * 1.35x.
	 */
	private static void castAtsui(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power, int kind) {
		if (kind == 0) {
			dashStrike(level, caster, target, power * 1.35F, 0.90, ParticleTypes.f_123744_);
			target.m_20254_(9);
		} else if (kind == 1) {
			ring(level, caster.m_20182_().m_82520_(0.0, 0.9, 0.0), ParticleTypes.f_123744_, 3.3, 48);
			areaDamage(level, caster, caster.m_20182_(), 3.8, power * 1.10F, 1.25);
			setEnemiesOnFire(level, caster, caster.m_20182_(), 3.8, 8);
		} else {
			launch(level, caster, target, "fire_wave", 1.05, power * 1.35F, 0.90);
		}
	}

	/**
	 * Kind 0 moves 2.1 behind the target and draws a column at both the old and the new spot, then
	 * hits for 0.80x. Kind 1 is the delayed transfer seal. Kind 2 is a 180-tick buff with the
	 * largest sphere barrier, radius 1.55.
	 */
	private static void castMabui(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power, int kind) {
		if (kind == 0) {
			Vec3 old = caster.m_20182_();
			teleportBehind(caster, target, 2.1);
			transferColumn(level, old);
			transferColumn(level, caster.m_20182_());
			damage(level, caster, target, power * 0.80F);
		} else if (kind == 1) {
			schedule(level, new TransferSealSequence(caster, target, power));
		} else {
			caster.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 180, 3));
			caster.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 180, 4));
			schedule(level, new AuraSequence(caster, CHAKRA_BLUE, 180, AuraKind.HEX_BARRIER));
		}
	}

	/**
	 * Kinds 0 and 2 both rely on horizontal, so a target straight above still gives a usable
	 * forward direction.
	 */
	private static void castDodai(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power, int kind) {
		if (kind == 0) {
			caster.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 170, 3));
			Vec3 forward = horizontal(target.m_20182_().m_82546_(caster.m_20182_()));
			// The wall is drawn once, 1.4 blocks toward the target, as particles only. The aura
			// then redraws a smaller wall in front of the caster's facing for 170 ticks.
			wallPlane(level, caster.m_20182_().m_82549_(forward.m_82490_(1.4)), RUBBER, 4.0, 3.2);
			schedule(level, new AuraSequence(caster, RUBBER, 170, AuraKind.RUBBER_WALL));
		} else if (kind == 1) {
			schedule(level, new BindSequence(caster, target, RUBBER, power * 0.10F, 90, BindKind.RUBBER_SPHERE));
		} else {
			launch(level, caster, target, "rubber", 1.18, power * 1.15F, 2.25);
		}
	}

	/**
	 * Kind 2 anchors its KUNAI_CIRCLE aura to the target's UUID, not the caster's, so the ring
	 * follows the target for 35 ticks.
	 */
	private static void castMotoi(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power, int kind) {
		if (kind == 0) {
			revealEnemies(level, caster, 27.0, 180);
			schedule(level, new AuraSequence(caster, YELLOW_LIGHTNING, 45, AuraKind.SENSING));
		} else if (kind == 1) {
			schedule(level, new BindSequence(caster, target, LIGHTNING, power * 0.20F, 85, BindKind.LIGHTNING_WIRE));
		} else {
			launchVolley(level, caster, target, "weapon", 8, 1.48, power * 0.28F, 0.28);
			// The aura ends early if the target fails its lookup or m_6084_, for example once the
			// volley kills it.
			schedule(level, new AuraSequence(target, WHITE, 35, AuraKind.KUNAI_CIRCLE));
		}
	}

	/**
	 * Kind 0 is a cross slash at 1.35x. Kind 1 is five blue_fire shots at 0.42x. Kind 2 applies
	 * four 240-tick effects with a two-tail aura and hits everything within 5.2 at full power on
	 * activation.
	 */
	private static void castYugito(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power, int kind) {
		if (kind == 0) {
			crossSlash(level, caster, target, BLUE_FIRE, power * 1.35F);
		} else if (kind == 1) {
			launchVolley(level, caster, target, "blue_fire", 5, 1.12, power * 0.42F, 0.55);
		} else {
			caster.setTechniqueVisual(4, 240);
			caster.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 240, 2));
			caster.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 240, 2));
			caster.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 240, 1));
			caster.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 240, 0));
			schedule(level, new AuraSequence(caster, BLUE_FIRE, 240, AuraKind.TWO_TAILS));
			areaDamage(level, caster, caster.m_20182_(), 5.2, power, 1.40);
		}
	}

	/**
	 * Kind 0 draws a 3.3-size cube on the target, then fires a wide piercing line at 2.15x. Kind 1
	 * applies heavy effects and a downward m_20334_ to the target. Kind 2 schedules rock fists,
	 * which deal double their stored 0.95x, so 1.9x power.
	 */
	private static void castOnoki(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power, int kind) {
		if (kind == 0) {
			particleCube(level, target.m_20182_().m_82520_(0.0, 1.0, 0.0), WHITE, 3.3);
			piercingLine(level, caster, target, WHITE, power * 2.15F, 20.0, 1.35);
			target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 120, 4));
		} else if (kind == 1) {
			target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 150, 9));
			target.m_7292_(new MobEffectInstance(MobEffects.f_19599_, 150, 5));
			target.m_20334_(0.0, -1.15, 0.0);
			// The ring aura runs for 90 ticks while the two effects last 150, so the visual stops
			// before the effects do.
			schedule(level, new AuraSequence(target, STONE, 90, AuraKind.WEIGHT_RINGS));
		} else {
			schedule(level, new RockFistsSequence(caster, target, power * 0.95F));
		}
	}

	/**
	 * Kind 0 is a 100-tick quicklime bind, the only bind besides RUBBER_SPHERE that also draws a
	 * sphere. Kind 1 is a water cone plus a splash burst. Kind 2 launches the target upward after
	 * hitting it for 1.35x.
	 */
	private static void castKurotsuchi(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power, int kind) {
		if (kind == 0) {
			schedule(level, new BindSequence(caster, target, LIME, power * 0.16F, 100, BindKind.QUICKLIME));
		} else if (kind == 1) {
			coneWave(level, caster, target, WATER, power * 1.20F, 13.0, 1.25);
			burst(level, target.m_20182_().m_82520_(0.0, 1.0, 0.0), ParticleTypes.f_123769_, 35, 0.75);
		} else {
			earthBurst(level, target.m_20182_(), 2.2);
			damage(level, caster, target, power * 1.35F);
			target.m_20334_(0.0, 1.45, 0.0);
			// f_19812_ is set to true after every direct m_20334_ change in this class: here, in
			// pushFrom, coneWave, immobilize and the MOUNTAIN lift.
			target.f_19812_ = true;
		}
	}

	/**
	 * Kind 0 summons a golem. Kind 1 is a dash at 1.70x using visual id 4 for 20 ticks, followed
	 * by an earth burst at the target. Kind 2 is a 155-tick self effect plus a 5 by 3.8 particle
	 * wall 1.7 toward the target and a wall aura.
	 */
	private static void castAkatsuchi(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power, int kind) {
		if (kind == 0) {
			summonStoneGolem(level, caster, target, power);
		} else if (kind == 1) {
			caster.setTechniqueVisual(4, 20);
			dashStrike(level, caster, target, power * 1.70F, 1.70, STONE);
			earthBurst(level, target.m_20182_(), 2.4);
		} else {
			caster.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 155, 3));
			Vec3 forward = horizontal(target.m_20182_().m_82546_(caster.m_20182_()));
			wallPlane(level, caster.m_20182_().m_82549_(forward.m_82490_(1.7)), STONE, 5.0, 3.8);
			schedule(level, new AuraSequence(caster, STONE, 155, AuraKind.EARTH_WALL));
		}
	}

	/**
	 * All three kinds go through EarthSequence. The durations of 44, 54 and 38 ticks must be
	 * longer than each kind's last scripted age (25, 34 and 28), or the damage step never runs.
	 */
	private static void castKitsuchi(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power, int kind) {
		if (kind == 0) {
			schedule(level, new EarthSequence(caster, target, power, EarthKind.SANDWICH, 44));
		} else if (kind == 1) {
			schedule(level, new EarthSequence(caster, target, power, EarthKind.MOUNTAIN, 54));
		} else {
			schedule(level, new EarthSequence(caster, target, power, EarthKind.SPIKES, 38));
		}
	}

	/**
	 * Kind 0 is a 300-tick armour buff. Kind 1 is five lava shots at 0.45x. Kind 2 is a 260-tick
	 * four-tail buff that also hits everything within 6.5 at 1.20x and applies setEnemiesOnFire to
	 * the same radius.
	 */
	private static void castRoshi(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power, int kind) {
		if (kind == 0) {
			caster.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 300, 0));
			caster.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 300, 2));
			caster.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 300, 1));
			schedule(level, new AuraSequence(caster, LAVA, 300, AuraKind.LAVA_ARMOR));
		} else if (kind == 1) {
			launchVolley(level, caster, target, "lava", 5, 1.08, power * 0.45F, 0.75);
		} else {
			caster.setTechniqueVisual(4, 260);
			caster.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 260, 0));
			caster.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 260, 3));
			caster.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 260, 2));
			caster.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 260, 1));
			schedule(level, new AuraSequence(caster, RED, 260, AuraKind.FOUR_TAILS));
			areaDamage(level, caster, caster.m_20182_(), 6.5, power * 1.20F, 1.80);
			setEnemiesOnFire(level, caster, caster.m_20182_(), 6.5, 8);
		}
	}

	/**
	 * Adds a sequence to its dimension's list, creating the list on demand. The sequence first
	 * steps on the next tick(level) call, not inside the cast.
	 */
	private static void schedule(ServerLevel level, ActiveTechnique technique) {
		var techniques = ACTIVE.computeIfAbsent(level.m_46472_(), ignored -> new ArrayList<>());
		// Eviction from the front keeps the newest sequences. The evicted one gets no further
		// step, so any damage it had not yet dealt is lost.
		if (techniques.size() >= MAX_ACTIVE_TECHNIQUES_PER_DIMENSION) techniques.remove(0);
		techniques.add(technique);
	}

	/**
	 * Creates the projectile with the given style, speed, damage and knockback, and adds it to the
	 * level with m_7967_. The projectile is returned so launchVolley can adjust its motion after
	 * spawning.
	 */
	private static NinjaTechniqueProjectileEntity launch(ServerLevel level, NarutoNpcEntity caster, LivingEntity target,
			String style, double speed, float damage, double knockback) {
		NinjaTechniqueProjectileEntity projectile = new NinjaTechniqueProjectileEntity(level, caster, target, style, speed, damage, knockback);
		level.m_7967_(projectile);
		return projectile;
	}

	/**
	 * Each shot gets speed + index * 0.008, so a nine-needle volley ranges from speed to speed +
	 * 0.064. Each shot also gets a small fixed offset so the volley fans out.
	 */
	private static void launchVolley(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, String style,
			int count, double speed, float damage, double knockback) {
		for (int index = 0; index < count; index++) {
			NinjaTechniqueProjectileEntity projectile = launch(level, caster, target, style, speed + index * 0.008, damage, knockback);
			Vec3 motion = projectile.m_20184_();
			// The x offset cycles -1, 0, 1 by index % 3; the y offset steps every three shots; the
			// z offset alternates sign. For example, index 0 gives (-0.045, -0.030, +0.035) and
			// index 5 gives (+0.045, 0, -0.035). index / 3 % 3 repeats after nine shots, so in a
			// 12-shot volley index 9 matches index 0 except for speed.
			Vec3 spread = new Vec3((index % 3 - 1) * 0.045, (index / 3 % 3 - 1) * 0.030, (index % 2 == 0 ? 1 : -1) * 0.035);
			projectile.m_20256_(motion.m_82549_(spread).m_82541_().m_82490_(motion.m_82553_()));
		}
	}

	/**
	 * All damage in this class goes through here. validEnemy is checked first, and the amount is
	 * raised to at least 1.0, so a pulse of 0.10 * power with power 5 still deals 1.0. The source
	 * comes from m_269111_().m_269333_(caster).
	 */
	private static void damage(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float amount) {
		if (!validEnemy(caster, target)) return;
		target.m_6469_(level.m_269111_().m_269333_(caster), Math.max(1.0F, amount));
	}

	/**
	 * Excludes the caster itself, any entity failing m_6084_, and any entity for which
	 * caster.m_7307_ returns true. Every area query in this class filters with it.
	 */
	private static boolean validEnemy(NarutoNpcEntity caster, LivingEntity target) {
		return target != caster && target.m_6084_() && !caster.m_7307_(target);
	}

	/**
	 * The query box spans radius on x and z, and max(3.0, 0.70 * radius) on y, so short radii
	 * still reach 3 blocks up and down. Box corners reach farther than radius; falloff handles
	 * them.
	 */
	private static void areaDamage(ServerLevel level, NarutoNpcEntity caster, Vec3 center, double radius, float amount, double push) {
		AABB area = new AABB(center, center).m_82377_(radius, Math.max(3.0, radius * 0.70), radius);
		for (LivingEntity target : level.m_6443_(LivingEntity.class, area, entity -> validEnemy(caster, entity))) {
			double distance = Math.sqrt(target.m_20238_(center));
			// Falloff is linear to 1.25 * radius and never below 0.30. With radius 5.5, a target 2
			// blocks away gets 1 - 2/6.875 = 0.71, and one at 5.5 would get 0.20, which is raised
			// to 0.30. The same scale shrinks both push values.
			float scale = (float) Math.max(0.30, 1.0 - distance / (radius * 1.25));
			damage(level, caster, target, amount * scale);
			pushFrom(center, target, push * scale, 0.40 * scale);
		}
	}

	/**
	 * Uses the same box shape as areaDamage with a 0.65 height factor, but every enemy found gets
	 * the full effect with no falloff.
	 */
	private static void areaEffect(ServerLevel level, NarutoNpcEntity caster, Vec3 center, double radius, MobEffect effect, int duration, int amplifier) {
		AABB area = new AABB(center, center).m_82377_(radius, Math.max(3.0, radius * 0.65), radius);
		for (LivingEntity target : level.m_6443_(LivingEntity.class, area, entity -> validEnemy(caster, entity))) {
			target.m_7292_(new MobEffectInstance(effect, duration, amplifier));
		}
	}

	/**
	 * Applies m_20254_(seconds) to each valid enemy in the same box shape as areaEffect.
	 */
	private static void setEnemiesOnFire(ServerLevel level, NarutoNpcEntity caster, Vec3 center, double radius, int seconds) {
		AABB area = new AABB(center, center).m_82377_(radius, Math.max(3.0, radius * 0.65), radius);
		for (LivingEntity target : level.m_6443_(LivingEntity.class, area, entity -> validEnemy(caster, entity))) {
			target.m_20254_(seconds);
		}
	}

	/**
	 * The search box is the caster's m_20191_ grown by radius, not a sphere, so corner entities up
	 * to about radius * 1.73 away still qualify.
	 */
	private static void revealEnemies(ServerLevel level, NarutoNpcEntity caster, double radius, int duration) {
		for (LivingEntity target : level.m_6443_(LivingEntity.class, caster.m_20191_().m_82400_(radius), entity -> validEnemy(caster, entity))) {
			target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, duration, 0));
		}
		// The ring is drawn at 60% of the reach, so radius 32 shows a 19.2-block circle; the drawn
		// size does not mark the real edge.
		ring(level, caster.m_20182_().m_82520_(0.0, 0.1, 0.0), auraColor(caster.getVariant()), radius * 0.60, 64);
	}

	/**
	 * The steps run in order: save the start point, move to 1.0 short of the target, draw the
	 * trail at +1 height, hit, push, burst and play the sound. Because the push is measured from
	 * the caster's new spot, it always drives the target straight away from the caster. When the
	 * two already overlap, teleportToward does not move the caster and pushFrom falls back to +x.
	 */
	private static void dashStrike(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float amount, double push, ParticleOptions trail) {
		Vec3 old = caster.m_20182_();
		teleportToward(caster, target, 1.0);
		particleLine(level, old.m_82520_(0, 1, 0), caster.m_20182_().m_82520_(0, 1, 0), trail, 28);
		damage(level, caster, target, amount);
		pushFrom(caster.m_20182_(), target, push, 0.50);
		burst(level, target.m_20182_().m_82520_(0, 1, 0), trail, 30, 0.70);
		level.m_5594_(null, target.m_20183_(), SoundEvents.f_12317_, SoundSource.HOSTILE, 1.0F, 0.90F);
	}

	/**
	 * The line runs from the caster's m_146892_ toward the target's m_146892_ for the full range,
	 * even past the target, so anything behind the target is hit as well.
	 */
	private static void piercingLine(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, ParticleOptions particle, float amount, double range, double width) {
		Vec3 start = caster.m_146892_();
		Vec3 direction = target.m_146892_().m_82546_(start).m_82541_();
		Vec3 end = start.m_82549_(direction.m_82490_(range));
		// Particle count grows with range but never drops below 28: range 19 gives (int) 19 * 2 =
		// 38, while range 15 or 13 gives 28.
		particleLine(level, start, end, particle, Math.max(28, (int) range * 2));
		AABB box = caster.m_20191_().m_82369_(direction.m_82490_(range)).m_82400_(width);
		// The box query is only a cheap broad pass; the exact test keeps candidates whose
		// m_146892_ lies within width plus their own m_20205_ of the segment.
		for (LivingEntity candidate : level.m_6443_(LivingEntity.class, box, entity -> validEnemy(caster, entity)
			&& distanceToLine(entity.m_146892_(), start, end) <= width + entity.m_20205_())) {
			damage(level, caster, candidate, amount);
			candidate.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 36, 1));
		}
		level.m_5594_(null, caster.m_20183_(), SoundEvents.f_12317_, SoundSource.HOSTILE, 1.1F, 1.40F);
	}

	/**
	 * Draws eight rings stepping out along the horizontal direction toward the target, then hits
	 * enemies in a widening wedge. Only the direction is taken from the target; its distance is
	 * ignored.
	 */
	private static void coneWave(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, ParticleOptions particle, float amount, double length, double push) {
		Vec3 start = caster.m_20182_().m_82520_(0.0, 0.9, 0.0);
		Vec3 forward = horizontal(target.m_20182_().m_82546_(caster.m_20182_()));
		for (int step = 1; step <= 8; step++) {
			double distance = length * step / 8.0;
			// Rings widen with distance: with length 13, step 8 sits at distance 13 with radius
			// 0.55 + 3.25 = 3.8 and 22 points.
			double radius = 0.55 + distance * 0.25;
			ring(level, start.m_82549_(forward.m_82490_(distance)), particle, radius, 14 + step);
		}
		AABB area = caster.m_20191_().m_82369_(forward.m_82490_(length)).m_82377_(length * 0.32, 2.6, length * 0.32);
		for (LivingEntity candidate : level.m_6443_(LivingEntity.class, area, entity -> validEnemy(caster, entity))) {
			Vec3 relative = candidate.m_20182_().m_82546_(caster.m_20182_());
			// Two filters: the squared offset must not exceed 1.25 * length², so the reach is
			// about 1.118 * length (about 14.5 for length 13); and the m_82526_ of the flattened
			// offset with forward must be at least 0.30, which drops anything beside or behind.
			if (relative.m_82556_() > length * length * 1.25 || horizontal(relative).m_82526_(forward) < 0.30) continue;
			damage(level, caster, candidate, amount);
			candidate.m_20334_(forward.f_82479_ * push, 0.42, forward.f_82481_ * push);
			candidate.f_19812_ = true;
		}
	}

	/**
	 * Hits the first entity, then jumps up to jumps - 1 more times to the nearest unhit valid
	 * enemy within 7 blocks of the last one hit. The loop stops early when no candidate remains.
	 * Each jump loses another 15% of the base amount.
	 */
	private static void chainLightning(ServerLevel level, NarutoNpcEntity caster, LivingEntity first, float amount, int jumps) {
		LivingEntity current = first;
		List<UUID> hit = new ArrayList<>();
		Vec3 start = caster.m_146892_();
		for (int jump = 0; jump < jumps && current != null; jump++) {
			particleLine(level, start, current.m_146892_(), LIGHTNING, 22);
			damage(level, caster, current, amount * (1.0F - jump * 0.15F));
			current.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 50, 2));
			// UUIDs of every entity visited, including the first even if damage filtered it out,
			// so the chain never returns to an entity. The next line segment starts from this
			// entity's m_146892_.
			hit.add(current.m_20148_());
			start = current.m_146892_();
			LivingEntity origin = current;
			// The nearest candidate is measured from origin, a separate final copy of current,
			// because the lambda cannot capture the reassigned loop variable.
			current = level.m_6443_(LivingEntity.class, origin.m_20191_().m_82400_(7.0), entity -> validEnemy(caster, entity)
				&& !hit.contains(entity.m_20148_())).stream().min((a, b) -> Double.compare(a.m_20280_(origin), b.m_20280_(origin))).orElse(null);
		}
	}

	/**
	 * Draws two diagonal particle lines through the target at +1 height, 1.7 to each side and 1.2
	 * up or down, forming an X across the caster's line of approach. It then hits, calls
	 * m_20254_(7) and pushes away from the caster.
	 */
	private static void crossSlash(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, ParticleOptions particle, float amount) {
		Vec3 center = target.m_20182_().m_82520_(0.0, 1.0, 0.0);
		Vec3 right = horizontal(target.m_20182_().m_82546_(caster.m_20182_())).m_82537_(new Vec3(0.0, 1.0, 0.0)).m_82541_();
		particleLine(level, center.m_82549_(right.m_82490_(-1.7)).m_82520_(0.0, -1.2, 0.0), center.m_82549_(right.m_82490_(1.7)).m_82520_(0.0, 1.2, 0.0), particle, 28);
		particleLine(level, center.m_82549_(right.m_82490_(-1.7)).m_82520_(0.0, 1.2, 0.0), center.m_82549_(right.m_82490_(1.7)).m_82520_(0.0, -1.2, 0.0), particle, 28);
		damage(level, caster, target, amount);
		target.m_20254_(7);
		pushFrom(caster.m_20182_(), target, 1.2, 0.35);
	}

	/**
	 * Spawns a golem 2.2 blocks toward the target, facing the caster's m_146908_, sets it on the
	 * target, and schedules its removal after 440 ticks.
	 */
	private static void summonStoneGolem(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power) {
		IronGolem golem = EntityType.f_20460_.m_20615_(level);
		// m_20615_ can return null, in which case the cast does nothing at all, including the
		// earth burst.
		if (golem == null) return;
		Vec3 forward = horizontal(target.m_20182_().m_82546_(caster.m_20182_()));
		Vec3 position = caster.m_20182_().m_82549_(forward.m_82490_(2.2));
		golem.m_7678_(position.f_82479_, position.f_82480_, position.f_82481_, caster.m_146908_(), 0.0F);
		golem.m_28887_(true);
		golem.m_21051_(Attributes.f_22276_).m_22100_(110.0);
		golem.m_21051_(Attributes.f_22281_).m_22100_(Math.max(16.0, power * 0.80));
		// This is read after the two attribute writes, so the value passed to m_21153_ is the
		// updated m_21233_. The second attribute is max(16, 0.8 * power): power 10 gives 16, power
		// 30 gives 24.
		golem.m_21153_(golem.m_21233_());
		golem.m_6710_(target);
		level.m_7967_(golem);
		earthBurst(level, position, 3.4);
		schedule(level, new SummonCleanup(golem.m_20148_(), target.m_20148_(), 440));
	}

	/**
	 * Holds a target in place. The effect lasts ticks + 2, so callers that re-apply it every tick
	 * (BindSequence and SANDWICH pass 4) never leave a gap. The motion keeps only a downward y, so
	 * a held target can still fall but cannot rise or drift.
	 */
	private static void immobilize(LivingEntity target, int ticks) {
		target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, ticks + 2, 9, false, false));
		target.m_20334_(0.0, Math.min(0.0, target.m_20184_().f_82480_), 0.0);
		target.f_19812_ = true;
	}

	/**
	 * Sets the target's motion to point away from center, scaled by horizontal, with vertical as
	 * the y value. The previous motion is replaced, not added to.
	 */
	private static void pushFrom(Vec3 center, LivingEntity target, double horizontal, double vertical) {
		Vec3 away = target.m_20182_().m_82546_(center);
		// When the target sits within 0.1 of center, the offset would be near zero, so a fixed +x
		// direction is used instead.
		if (away.m_82556_() < 0.01) away = new Vec3(1.0, 0.0, 0.0);
		away = away.m_82541_();
		target.m_20334_(away.f_82479_ * horizontal, vertical, away.f_82481_ * horizontal);
		target.f_19812_ = true;
	}

	/**
	 * Moves the caster onto the line toward the target, stopDistance short of it, but at the
	 * target's height, not an interpolated one. For example, caster (0,64,0), target (10,70,0) and
	 * stop 1 give (9,70,0). Nothing moves when the two are within 0.1 of each other.
	 */
	private static void teleportToward(NarutoNpcEntity caster, LivingEntity target, double stopDistance) {
		Vec3 direction = target.m_20182_().m_82546_(caster.m_20182_());
		if (direction.m_82556_() < 0.01) return;
		Vec3 destination = target.m_20182_().m_82546_(direction.m_82541_().m_82490_(stopDistance));
		caster.m_6021_(destination.f_82479_, target.m_20186_(), destination.f_82481_);
	}

	/**
	 * The destination is stopDistance opposite the target's flattened m_20154_, at the target's
	 * height. Block collision is not checked before the move.
	 */
	private static void teleportBehind(NarutoNpcEntity caster, LivingEntity target, double distance) {
		Vec3 look = horizontal(target.m_20154_());
		Vec3 destination = target.m_20182_().m_82546_(look.m_82490_(distance));
		caster.m_6021_(destination.f_82479_, target.m_20186_(), destination.f_82481_);
	}

	/**
	 * Drops the y component. If what is left has squared length under 0.001 it returns (0,0,1), so
	 * callers always get a usable direction, for example when the target stands straight above the
	 * caster.
	 */
	private static Vec3 horizontal(Vec3 vector) {
		Vec3 result = new Vec3(vector.f_82479_, 0.0, vector.f_82481_);
		return result.m_82556_() < 0.001 ? new Vec3(0.0, 0.0, 1.0) : result.m_82541_();
	}

	/**
	 * Distance from point to the segment, not the infinite line: progress is clamped to 0..1, so
	 * points past either end measure to that endpoint. The 0.001 floor guards a zero-length
	 * segment.
	 */
	private static double distanceToLine(Vec3 point, Vec3 start, Vec3 end) {
		Vec3 line = end.m_82546_(start);
		double progress = Math.max(0.0, Math.min(1.0, point.m_82546_(start).m_82526_(line) / Math.max(0.001, line.m_82556_())));
		return point.m_82554_(start.m_82549_(line.m_82490_(progress)));
	}

	/**
	 * Spawns points + 1 particles, from i = 0 to i = points inclusive, so both endpoints are
	 * drawn. Each particle gets a 0.03 spread and zero speed. Every caller passes at least 8
	 * points.
	 */
	private static void particleLine(ServerLevel level, Vec3 start, Vec3 end, ParticleOptions particle, int points) {
		Vec3 delta = end.m_82546_(start);
		for (int i = 0; i <= points; i++) {
			Vec3 point = start.m_82549_(delta.m_82490_((double) i / points));
			level.m_8767_(particle, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.03, 0.03, 0.03, 0.0);
		}
	}

	/**
	 * Circle in the x-z plane at the center's y. i stops at points - 1, so the first point is not
	 * repeated at 2π.
	 */
	private static void ring(ServerLevel level, Vec3 center, ParticleOptions particle, double radius, int points) {
		for (int i = 0; i < points; i++) {
			double angle = Math.PI * 2.0 * i / points;
			level.m_8767_(particle, center.f_82479_ + Math.cos(angle) * radius, center.f_82480_, center.f_82481_ + Math.sin(angle) * radius,
				1, 0.02, 0.02, 0.02, 0.0);
		}
	}

	private static void verticalRing(ServerLevel level, Vec3 center, ParticleOptions particle, double radius, int points, Vec3 right) {
		Vec3 horizontalRight = horizontal(right);
		Vec3 up = new Vec3(0.0, 1.0, 0.0);
		for (int i = 0; i < points; i++) {
			double angle = Math.PI * 2.0 * i / points;
			Vec3 point = center.m_82549_(horizontalRight.m_82490_(Math.cos(angle) * radius)).m_82549_(up.m_82490_(Math.sin(angle) * radius));
			level.m_8767_(particle, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.02, 0.02, 0.02, 0.0);
		}
	}

	/**
	 * Spreads points particles over a sphere of the given radius, each with a small 0.02 spread.
	 */
	private static void sphere(ServerLevel level, Vec3 center, ParticleOptions particle, double radius, int points) {
		// Points spread evenly over the sphere by stepping the golden angle
		for (int i = 0; i < points; i++) {
			// Heights are sampled at the middle of each of points equal slices from 1 down to -1,
			// so no point lands exactly on a pole; with 18 points the first y is 1 - 1/18 ≈ 0.944.
			double y = 1.0 - 2.0 * (i + 0.5) / points;
			double horizontal = Math.sqrt(Math.max(0.0, 1.0 - y * y));
			double angle = Math.PI * (3.0 - Math.sqrt(5.0)) * i;
			Vec3 point = center.m_82520_(Math.cos(angle) * horizontal * radius, y * radius, Math.sin(angle) * horizontal * radius);
			level.m_8767_(particle, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.02, 0.02, 0.02, 0.0);
		}
	}

	/**
	 * One send of count particles with the spread on all three axes and a fixed speed of 0.065.
	 */
	private static void burst(ServerLevel level, Vec3 center, ParticleOptions particle, int count, double spread) {
		level.m_8767_(particle, center.f_82479_, center.f_82480_, center.f_82481_, count, spread, spread, spread, 0.065);
	}

	/**
	 * Three parallel trails at 0.25, 1.0 and 1.75 above both positions, covering a standing body's
	 * height between the old and new spots.
	 */
	private static void afterimage(ServerLevel level, Vec3 start, Vec3 end, ParticleOptions particle) {
		particleLine(level, start.m_82520_(0, 0.25, 0), end.m_82520_(0, 0.25, 0), particle, 24);
		particleLine(level, start.m_82520_(0, 1.0, 0), end.m_82520_(0, 1.0, 0), particle, 24);
		particleLine(level, start.m_82520_(0, 1.75, 0), end.m_82520_(0, 1.75, 0), particle, 24);
	}

	/**
	 * Stacks nine WHITE rings 0.42 apart, up to 3.36 above center, widening from 0.42 to 0.70
	 * radius, then bursts near the middle.
	 */
	private static void transferColumn(ServerLevel level, Vec3 center) {
		for (int y = 0; y <= 8; y++) ring(level, center.m_82520_(0.0, y * 0.42, 0.0), WHITE, 0.42 + y * 0.035, 12);
		burst(level, center.m_82520_(0, 1.2, 0), ParticleTypes.f_123810_, 32, 0.50);
	}

	/**
	 * 42 block particles of Blocks.f_50069_ spread by radius horizontally and 0.65 vertically,
	 * plus a STONE ring at the same radius and a low-pitch sound. It is visual and audio only; no
	 * entity is touched.
	 */
	private static void earthBurst(ServerLevel level, Vec3 center, double radius) {
		BlockParticleOption stone = new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50069_.m_49966_());
		level.m_8767_(stone, center.f_82479_, center.f_82480_ + 0.2, center.f_82481_, 42, radius, 0.65, radius, 0.12);
		ring(level, center.m_82520_(0, 0.2, 0), STONE, radius, 32);
		level.m_5594_(null, new BlockPos((int) center.f_82479_, (int) center.f_82480_, (int) center.f_82481_), SoundEvents.f_11913_, SoundSource.HOSTILE, 0.9F, 0.65F);
	}

	/**
	 * Draws a 9 by 7 grid of particles from center.y up to center.y + height, spanning width along
	 * x. Only x and y vary; z is always the center's, whatever the facing direction.
	 */
	private static void wallPlane(ServerLevel level, Vec3 center, ParticleOptions particle, double width, double height) {
		for (int x = 0; x <= 8; x++) {
			for (int y = 0; y <= 6; y++) {
				double px = center.f_82479_ + (x / 8.0 - 0.5) * width;
				double py = center.f_82480_ + y / 6.0 * height;
				level.m_8767_(particle, px, py, center.f_82481_, 1, 0.04, 0.04, 0.04, 0.0);
			}
		}
	}

	/**
	 * Draws the 12 edges of an axis-aligned cube of side size centred on center, with 11 particles
	 * per edge.
	 */
	private static void particleCube(ServerLevel level, Vec3 center, ParticleOptions particle, double size) {
		double half = size * 0.5;
		for (int edge = 0; edge < 12; edge++) {
			// axis picks the edge direction (x, y or z) in groups of four; corner's two bits pick
			// the start of each of the four parallel edges on the other two axes.
			int axis = edge / 4;
			int corner = edge % 4;
			Vec3 start = switch (axis) {
				case 0 -> center.m_82520_(-half, corner < 2 ? -half : half, corner % 2 == 0 ? -half : half);
				case 1 -> center.m_82520_(corner < 2 ? -half : half, -half, corner % 2 == 0 ? -half : half);
				default -> center.m_82520_(corner < 2 ? -half : half, corner % 2 == 0 ? -half : half, -half);
			};
			Vec3 end = switch (axis) {
				case 0 -> start.m_82520_(size, 0.0, 0.0);
				case 1 -> start.m_82520_(0.0, size, 0.0);
				default -> start.m_82520_(0.0, 0.0, size);
			};
			particleLine(level, start, end, particle, 10);
		}
	}

	/**
	 * Draws a head sphere 1.4 along the start-to-end direction, a 2.4-long body line running back
	 * from it, and two side strokes from 0.35 to 1.1 to the right and left, slanted 1.2 back. It
	 * is visual only.
	 */
	private static void pantherShape(ServerLevel level, Vec3 start, Vec3 end) {
		Vec3 direction = end.m_82546_(start).m_82541_();
		Vec3 right = horizontal(direction).m_82537_(new Vec3(0.0, 1.0, 0.0)).m_82541_();
		Vec3 head = start.m_82549_(direction.m_82490_(1.4));
		sphere(level, head, BLACK_LIGHTNING, 0.65, 28);
		particleLine(level, head, head.m_82546_(direction.m_82490_(2.4)), BLACK_LIGHTNING, 24);
		particleLine(level, head.m_82549_(right.m_82490_(0.35)), head.m_82549_(right.m_82490_(1.1)).m_82546_(direction.m_82490_(1.2)), LIGHTNING, 14);
		particleLine(level, head.m_82546_(right.m_82490_(0.35)), head.m_82546_(right.m_82490_(1.1)).m_82546_(direction.m_82490_(1.2)), LIGHTNING, 14);
	}

	/**
	 * Every handled variant has an explicit case, so the default is reached only by other
	 * variants. ATSUI returns a plain ParticleTypes entry instead of dust, which is why the return
	 * type is ParticleOptions.
	 */
	private static ParticleOptions auraColor(NarutoNpcVariant variant) {
		return switch (variant) {
			case SUIGETSU, KUROTSUCHI -> WATER;
			case KARIN -> RED;
			case JUGO -> ORANGE;
			case KANKURO, CHIYO, MATSURI, EBIZO -> PURPLE;
			case BAKI -> WIND;
			case DARUI -> BLACK_LIGHTNING;
			case C, OMOI, KARUI, SAMUI, MOTOI -> LIGHTNING;
			case ATSUI -> ParticleTypes.f_123744_;
			case MABUI -> WHITE;
			case DODAI -> RUBBER;
			case YUGITO_NII -> BLUE_FIRE;
			case ONOKI -> WHITE;
			case AKATSUCHI, KITSUCHI -> STONE;
			case ROSHI -> LAVA;
			default -> CHAKRA_BLUE;
		};
	}

	/**
	 * Packs the three colour components into a Vector3f and pairs it with the particle scale.
	 */
	private static DustParticleOptions dust(float red, float green, float blue, float size) {
		return new DustParticleOptions(new Vector3f(red, green, blue), size);
	}

	private enum BindKind { CHAINS, PUPPET_PRISON, ROPE, STRINGS, RUBBER_SPHERE, LIGHTNING_WIRE, QUICKLIME }

	/**
	 * Holds a target for duration ticks while drawing a tether from the caster, and deals
	 * pulseDamage every 20 ticks after the first. It ends as soon as either entity fails its
	 * lookup or m_6084_.
	 */
	private static final class BindSequence implements ActiveTechnique {
		private final UUID casterUuid;
		private final UUID targetUuid;
		private final ParticleOptions particle;
		private final float pulseDamage;
		private final int duration;
		private final BindKind kind;
		private int age;

		private BindSequence(NarutoNpcEntity caster, LivingEntity target, ParticleOptions particle, float pulseDamage, int duration, BindKind kind) {
			this.casterUuid = caster.m_20148_();
			this.targetUuid = target.m_20148_();
			this.particle = particle;
			this.pulseDamage = pulseDamage;
			this.duration = duration;
			this.kind = kind;
		}

		@Override
		public boolean tick(ServerLevel level) {
			if (!(level.m_8791_(casterUuid) instanceof NarutoNpcEntity caster)
				|| !(level.m_8791_(targetUuid) instanceof LivingEntity target)
				|| !caster.m_6084_() || !target.m_6084_()) return false;
			// Re-applied every tick, so the hold lasts exactly as long as the sequence.
			immobilize(target, 4);
			if (age % 4 == 0) {
				double radius = kind == BindKind.PUPPET_PRISON || kind == BindKind.RUBBER_SPHERE ? 1.05 : 0.78;
				// The ring height cycles with age % 16 from 0.30 to 0.30 + 15 * 0.07 = 1.35 above
				// the feet, then resets. Visuals draw every 4 ticks.
				ring(level, target.m_20182_().m_82520_(0.0, 0.30 + (age % 16) * 0.07, 0.0), particle, radius, 18);
				particleLine(level, caster.m_146892_(), target.m_146892_(), particle, 20);
				if (kind == BindKind.RUBBER_SPHERE || kind == BindKind.QUICKLIME) sphere(level, target.m_20182_().m_82520_(0.0, 0.95, 0.0), particle, 1.05, 24);
			}
			if (kind == BindKind.LIGHTNING_WIRE && age % 8 == 0) {
				burst(level, target.m_20182_().m_82520_(0.0, 1.0, 0.0), ParticleTypes.f_175830_, 14, 0.45);
			}
			// Age 0 is skipped, so a bind of duration d pulses floor((d - 1) / 20) times: 95 gives
			// 4 and 75 gives 3.
			if (age > 0 && age % 20 == 0) damage(level, caster, target, pulseDamage);
			age++;
			return age < duration;
		}
	}

	private enum ComboKind { PUPPET, TEN_PUPPETS, CROSS_WIRE, SWORD }

	/**
	 * Lands hits strikes, interval ticks apart starting at age 0, each drawn from its own point on
	 * a circle around the target. It ends a few ticks after the last strike, or as soon as either
	 * entity fails its lookup or m_6084_. interval must be above zero because it is used as a
	 * modulus.
	 */
	private static final class ComboSequence implements ActiveTechnique {
		private final UUID casterUuid;
		private final UUID targetUuid;
		private final ParticleOptions particle;
		private final float damage;
		private final int hits;
		private final int interval;
		private final ComboKind kind;
		private int age;
		private int strikes;

		private ComboSequence(NarutoNpcEntity caster, LivingEntity target, ParticleOptions particle, float damage, int hits, int interval, ComboKind kind) {
			this.casterUuid = caster.m_20148_();
			this.targetUuid = target.m_20148_();
			this.particle = particle;
			this.damage = damage;
			this.hits = hits;
			this.interval = interval;
			this.kind = kind;
		}

		@Override
		public boolean tick(ServerLevel level) {
			if (!(level.m_8791_(casterUuid) instanceof NarutoNpcEntity caster)
				|| !(level.m_8791_(targetUuid) instanceof LivingEntity target)
				|| !caster.m_6084_() || !target.m_6084_()) return false;
			if (age % interval == 0 && strikes < hits) {
				// Strikes are spaced evenly around the target: three hits sit 120° apart.
				// CROSS_WIRE rotates its set by 45°. Start heights cycle 1.0, 1.35 and 1.70 with
				// strike index.
				double angle = Math.PI * 2.0 * strikes / Math.max(1, hits) + (kind == ComboKind.CROSS_WIRE ? Math.PI * 0.25 : 0.0);
				double radius = kind == ComboKind.TEN_PUPPETS ? 4.0 : 2.6;
				Vec3 start = target.m_20182_().m_82520_(Math.cos(angle) * radius, 1.0 + (strikes % 3) * 0.35, Math.sin(angle) * radius);
				Vec3 end = target.m_20182_().m_82520_(0.0, 1.0, 0.0);
				particleLine(level, start, end, particle, 18);
				if (kind == ComboKind.PUPPET || kind == ComboKind.TEN_PUPPETS) {
					sphere(level, start, STONE, 0.42, 14);
					particleLine(level, caster.m_146892_(), start, CHAKRA_BLUE, 14);
				}
				if (kind == ComboKind.SWORD) teleportToward(caster, target, 1.0);
				damage(level, caster, target, damage);
				burst(level, end, kind == ComboKind.SWORD ? ParticleTypes.f_123797_ : ParticleTypes.f_123759_, 16, 0.40);
				strikes++;
			}
			age++;
			// Stays alive until all strikes are done and then until age reaches hits * interval +
			// 3. For example, 3 hits at interval 9 strike at ages 0, 9 and 18 and end after 30
			// ticks.
			return strikes < hits || age < hits * interval + 3;
		}
	}

	/**
	 * Draws a projectile circling the target once over 30 ticks at radius 2.2, tethered to the
	 * caster, and hits at ages 12 and 25. It runs 34 ticks unless either entity fails its lookup
	 * or m_6084_.
	 */
	private static final class BoomerangSequence implements ActiveTechnique {
		private final UUID casterUuid;
		private final UUID targetUuid;
		private final float damage;
		private int age;

		private BoomerangSequence(NarutoNpcEntity caster, LivingEntity target, float damage) {
			this.casterUuid = caster.m_20148_();
			this.targetUuid = target.m_20148_();
			this.damage = damage;
		}

		@Override
		public boolean tick(ServerLevel level) {
			if (!(level.m_8791_(casterUuid) instanceof NarutoNpcEntity caster)
				|| !(level.m_8791_(targetUuid) instanceof LivingEntity target)
				|| !caster.m_6084_() || !target.m_6084_()) return false;
			// Progress is clamped to 1 from age 30, so the last four ticks hold the point where
			// the circle closed. The height arc peaks at 1.8 above the feet at age 15.
			double progress = Math.min(1.0, age / 30.0);
			double angle = progress * Math.PI * 2.0;
			Vec3 point = target.m_20182_().m_82520_(Math.cos(angle) * 2.2,
				1.0 + Math.sin(progress * Math.PI) * 0.80, Math.sin(angle) * 2.2);
			particleLine(level, caster.m_146892_(), point, WHITE, 8);
			sphere(level, point, STONE, 0.22, 9);
			// The two hits use fixed ages, so the total is always twice the stored damage if both
			// entities survive: 1.5x power for Matsuri.
			if (age == 12 || age == 25) damage(level, caster, target, damage);
			age++;
			return age < 34;
		}
	}

	private enum AuraKind { WATER_BODY, SENSING, TRANSFORMATION, SHIELD, PUPPET_SHIELD, SMALL_SHIELD, HEX_BARRIER, RUBBER_WALL, KUNAI_CIRCLE, TWO_TAILS, WEIGHT_RINGS, EARTH_WALL, LAVA_ARMOR, FOUR_TAILS }

	/**
	 * Draws a looping effect around one entity for duration ticks, and stops early once that
	 * entity fails its lookup or m_6084_. It only draws; any buff is applied separately by the
	 * caster code.
	 */
	private static final class AuraSequence implements ActiveTechnique {
		private final UUID entityUuid;
		private final ParticleOptions particle;
		private final int duration;
		private final AuraKind kind;
		private int age;

		private AuraSequence(LivingEntity entity, ParticleOptions particle, int duration, AuraKind kind) {
			this.entityUuid = entity.m_20148_();
			this.particle = particle;
			this.duration = duration;
			this.kind = kind;
		}

		@Override
		public boolean tick(ServerLevel level) {
			if (!(level.m_8791_(entityUuid) instanceof LivingEntity entity) || !entity.m_6084_()) return false;
			// Visuals draw every 5 ticks, at ages 0, 5, 10 and so on.
			if (age % 5 == 0) {
				Vec3 center = entity.m_20182_().m_82520_(0.0, 0.95, 0.0);
				switch (kind) {
					case WATER_BODY -> {
						sphere(level, center, WATER, 0.85, 20);
						burst(level, center, ParticleTypes.f_123769_, 8, 0.55);
					}
					// Only SENSING grows over time: 1.0 + age * 0.055, so a 55-tick run reaches
					// 3.75 on its last draw at age 50. The particle field is used only by this
					// case, the shields, the walls and KUNAI_CIRCLE; the other kinds use fixed
					// colours.
					case SENSING -> ring(level, entity.m_20182_().m_82520_(0.0, 0.08, 0.0), particle, 1.0 + age * 0.055, 22);
					case SHIELD, SMALL_SHIELD, HEX_BARRIER -> sphere(level, center, particle, kind == AuraKind.HEX_BARRIER ? 1.55 : 1.20, 30);
					case PUPPET_SHIELD, RUBBER_WALL, EARTH_WALL -> wallPlane(level, entity.m_20182_().m_82549_(horizontal(entity.m_20154_()).m_82490_(1.2)), particle, 2.8, 2.4);
					case KUNAI_CIRCLE -> ring(level, center, particle, 1.4, 18);
					case TWO_TAILS -> {
						ring(level, center, BLUE_FIRE, 1.2, 22);
						tail(level, entity, BLUE_FIRE, 2, age);
					}
					case FOUR_TAILS -> {
						ring(level, center, RED, 1.5, 26);
						tail(level, entity, RED, 4, age);
					}
					case WEIGHT_RINGS -> {
						ring(level, entity.m_20182_().m_82520_(0.0, 2.1, 0.0), STONE, 1.0, 20);
						ring(level, entity.m_20182_().m_82520_(0.0, 2.55, 0.0), STONE, 0.72, 16);
					}
					case LAVA_ARMOR -> {
						sphere(level, center, LAVA, 0.83, 22);
						burst(level, center, ParticleTypes.f_123756_, 5, 0.45);
					}
					// The switch names all fourteen AuraKind values, so each kind draws something.
					case TRANSFORMATION -> burst(level, center, ORANGE, 12, 0.62);
				}
			}
			age++;
			return age < duration;
		}

		/**
		 * Draws count lines sweeping backward and upward from behind the entity's flattened
		 * m_20154_, spaced 0.55 apart around the centre line.
		 */
		private static void tail(ServerLevel level, LivingEntity entity, ParticleOptions particle, int count, int age) {
			Vec3 back = horizontal(entity.m_20154_()).m_82490_(-1.0);
			Vec3 right = new Vec3(-back.f_82481_, 0.0, back.f_82479_);
			for (int i = 0; i < count; i++) {
				// Offsets are centred: count 2 gives -0.275 and +0.275; count 4 gives -0.825,
				// -0.275, 0.275 and 0.825.
				double offset = (i - (count - 1) * 0.5) * 0.55;
				Vec3 start = entity.m_20182_().m_82520_(0.0, 1.1, 0.0).m_82549_(right.m_82490_(offset));
				// Adding i to the phase makes neighbouring tails sway out of step. Because
				// AuraSequence calls this only every 5 ticks, the sway advances 0.8 radians per
				// draw.
				Vec3 end = start.m_82549_(back.m_82490_(2.4)).m_82549_(right.m_82490_(Math.sin(age * 0.16 + i) * 0.65)).m_82520_(0.0, 0.7, 0.0);
				particleLine(level, start, end, particle, 15);
			}
		}
	}

	/**
	 * A timed drop. At age 0 the caster is moved 6 above the target; for ages 0 to 11 it is given
	 * downward motion with a guide line; at age 12 it lands on the target and deals the strike. It
	 * ends at age 15 unless either entity fails its lookup or m_6084_.
	 */
	private static final class DropStrikeSequence implements ActiveTechnique {
		private final UUID casterUuid;
		private final UUID targetUuid;
		private final float damage;
		private int age;

		private DropStrikeSequence(NarutoNpcEntity caster, LivingEntity target, float damage) {
			this.casterUuid = caster.m_20148_();
			this.targetUuid = target.m_20148_();
			this.damage = damage;
		}

		@Override
		public boolean tick(ServerLevel level) {
			if (!(level.m_8791_(casterUuid) instanceof NarutoNpcEntity caster)
				|| !(level.m_8791_(targetUuid) instanceof LivingEntity target)
				|| !caster.m_6084_() || !target.m_6084_()) return false;
			// Runs before the age < 12 block, so the first guide line is drawn from the raised
			// position.
			if (age == 0) caster.m_6021_(target.m_20185_(), target.m_20186_() + 6.0, target.m_20189_());
			if (age < 12) {
				particleLine(level, caster.m_20182_(), target.m_20182_().m_82520_(0.0, 1.0, 0.0), YELLOW_LIGHTNING, 14);
				caster.m_20334_(0.0, -0.75, 0.0);
			}
			if (age == 12) {
				caster.m_6021_(target.m_20185_(), target.m_20186_(), target.m_20189_());
				damage(level, caster, target, damage);
				// The target is inside this area too, so it takes the main hit plus up to 0.38x
				// more. With power 10 for Karui that is 17 plus 6.46 * falloff, and falloff is 1.0
				// at distance 0.
				areaDamage(level, caster, target.m_20182_(), 3.2, damage * 0.38F, 1.20);
				earthBurst(level, target.m_20182_(), 3.0);
				burst(level, target.m_20182_().m_82520_(0.0, 0.3, 0.0), ParticleTypes.f_175830_, 35, 1.2);
			}
			age++;
			return age < 15;
		}
	}

	/**
	 * A delayed displacement. It draws seal rings every 3 ticks, and at age 28 moves the target 7
	 * blocks away from the caster and 1 up, then hits for 0.90x. It ends at age 34.
	 */
	private static final class TransferSealSequence implements ActiveTechnique {
		private final UUID casterUuid;
		private final UUID targetUuid;
		private final float power;
		/**
		 * The target's spot at cast time. If the target fails its lookup or m_6084_, the rings
		 * keep drawing here until age 34, but the age-28 step is skipped.
		 */
		private final Vec3 origin;
		private int age;

		private TransferSealSequence(NarutoNpcEntity caster, LivingEntity target, float power) {
			this.casterUuid = caster.m_20148_();
			this.targetUuid = target.m_20148_();
			this.power = power;
			this.origin = target.m_20182_();
		}

		@Override
		public boolean tick(ServerLevel level) {
			if (!(level.m_8791_(casterUuid) instanceof NarutoNpcEntity caster) || !caster.m_6084_()) return false;
			// Only the caster is required. A missing target does not end the sequence, unlike
			// BindSequence and ComboSequence.
			LivingEntity target = level.m_8791_(targetUuid) instanceof LivingEntity living && living.m_6084_() ? living : null;
			Vec3 center = target == null ? origin : target.m_20182_();
			if (age % 3 == 0) {
				ring(level, center.m_82520_(0.0, 0.08, 0.0), WHITE, 1.2, 24);
				ring(level, center.m_82520_(0.0, 0.12, 0.0), CHAKRA_BLUE, 1.8, 30);
			}
			// The push direction uses the caster's current position, so it follows wherever the
			// caster has moved since casting.
			if (age == 28 && target != null) {
				transferColumn(level, center);
				Vec3 away = horizontal(target.m_20182_().m_82546_(caster.m_20182_()));
				target.m_6021_(target.m_20185_() + away.f_82479_ * 7.0, target.m_20186_() + 1.0, target.m_20189_() + away.f_82481_ * 7.0);
				damage(level, caster, target, power * 0.90F);
			}
			age++;
			return age < 34;
		}
	}

	/**
	 * Two stone spheres close on the target from 5 blocks to either side over 18 ticks. At age 18
	 * it deals double the stored damage, holds the target for 24 ticks and bursts. It ends at age
	 * 23 unless either entity fails its lookup or m_6084_.
	 */
	private static final class RockFistsSequence implements ActiveTechnique {
		private final UUID casterUuid;
		private final UUID targetUuid;
		private final float damage;
		private int age;

		private RockFistsSequence(NarutoNpcEntity caster, LivingEntity target, float damage) {
			this.casterUuid = caster.m_20148_();
			this.targetUuid = target.m_20148_();
			this.damage = damage;
		}

		@Override
		public boolean tick(ServerLevel level) {
			if (!(level.m_8791_(casterUuid) instanceof NarutoNpcEntity caster)
				|| !(level.m_8791_(targetUuid) instanceof LivingEntity target)
				|| !caster.m_6084_() || !target.m_6084_()) return false;
			Vec3 right = horizontal(target.m_20182_().m_82546_(caster.m_20182_())).m_82537_(new Vec3(0.0, 1.0, 0.0)).m_82541_();
			if (age % 3 == 0 && age < 18) {
				double progress = age / 18.0;
				// The fists are drawn at ages 0 to 15 every 3 ticks, at offsets 5.0, 4.17, 3.33,
				// 2.5, 1.67 and 0.83. They never reach 0; the hit at age 18 stands in for contact.
				Vec3 leftFist = target.m_20182_().m_82520_(0.0, 1.0, 0.0).m_82549_(right.m_82490_(-5.0 * (1.0 - progress)));
				Vec3 rightFist = target.m_20182_().m_82520_(0.0, 1.0, 0.0).m_82549_(right.m_82490_(5.0 * (1.0 - progress)));
				sphere(level, leftFist, STONE, 0.8, 20);
				sphere(level, rightFist, STONE, 0.8, 20);
			}
			// The 2.0 factor doubles the 0.95x passed in by castOnoki, for 1.9x power in one hit.
			if (age == 18) {
				damage(level, caster, target, damage * 2.0F);
				immobilize(target, 24);
				earthBurst(level, target.m_20182_(), 3.3);
			}
			age++;
			return age < 23;
		}
	}

	private enum EarthKind { SANDWICH, MOUNTAIN, SPIKES }

	/**
	 * Runs one of three earth kinds on a fixed age script. Only the caster is required; when the
	 * target fails its lookup or m_6084_, the script continues at the spot captured at creation.
	 */
	private static final class EarthSequence implements ActiveTechnique {
		private final UUID casterUuid;
		private final UUID targetUuid;
		private final float power;
		private final EarthKind kind;
		private final int duration;
		/**
		 * Captured at construction and used only once the target is gone.
		 */
		private final Vec3 origin;
		private int age;

		private EarthSequence(NarutoNpcEntity caster, LivingEntity target, float power, EarthKind kind, int duration) {
			this.casterUuid = caster.m_20148_();
			this.targetUuid = target.m_20148_();
			this.power = power;
			this.kind = kind;
			this.duration = duration;
			this.origin = target.m_20182_();
		}

		@Override
		public boolean tick(ServerLevel level) {
			if (!(level.m_8791_(casterUuid) instanceof NarutoNpcEntity caster) || !caster.m_6084_()) return false;
			LivingEntity target = level.m_8791_(targetUuid) instanceof LivingEntity living && living.m_6084_() ? living : null;
			Vec3 center = target == null ? origin : target.m_20182_();
			switch (kind) {
				case SANDWICH -> {
					if (target != null) immobilize(target, 4);
					if (age % 3 == 0 && age <= 24) {
						// The walls start 6 blocks out on ±x and close by 0.22 per tick with a
						// floor of 0.8. At age 24, 6 - 5.28 = 0.72, which is raised to 0.8. They
						// are drawn at ages 0, 3, … 24.
						double distance = Math.max(0.8, 6.0 - age * 0.22);
						wallPlane(level, center.m_82520_(distance, 0.0, 0.0), STONE, 4.0, 4.5);
						wallPlane(level, center.m_82520_(-distance, 0.0, 0.0), STONE, 4.0, 4.5);
					}
					// The damage uses a push of only 0.15 so the target stays between the walls.
					// The ticks after 25 only keep re-applying the hold until duration.
					if (age == 25) {
						areaDamage(level, caster, center, 3.2, power * 1.75F, 0.15);
						earthBurst(level, center, 4.0);
					}
				}
				case MOUNTAIN -> {
					if (age % 4 == 0) {
						// The ring widens 0.16 per tick and rises 0.06 per tick, with radius
						// capped at 7: age 32 gives 6.12. The lift below runs for ages 0 to 29,
						// and the radius-7 hit lands at age 34.
						double radius = Math.min(7.0, 1.0 + age * 0.16);
						ring(level, center.m_82520_(0.0, age * 0.06, 0.0), STONE, radius, 30);
						burst(level, center.m_82520_(0.0, age * 0.08, 0.0), new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50069_.m_49966_()), 16, radius * 0.45);
					}
					// The target's motion is set to 0.24 upward every tick for 30 ticks, replacing
					// gravity, and its x and z are zeroed.
					if (target != null && age < 30) { target.m_20334_(0.0, 0.24, 0.0); target.f_19812_ = true; }
					if (age == 34) areaDamage(level, caster, center, 7.0, power * 1.35F, 1.15);
				}
				case SPIKES -> {
					// Spikes appear every 2 ticks up to age 28, 15 in all, stepping 0.76 outward
					// from 1.5 to 12.14 along the direction from the caster's current position to
					// center.
					if (age % 2 == 0 && age <= 28) {
						Vec3 direction = horizontal(center.m_82546_(caster.m_20182_()));
						Vec3 spike = caster.m_20182_().m_82549_(direction.m_82490_(1.5 + age * 0.38));
						particleLine(level, spike, spike.m_82520_(0.0, 2.5, 0.0), STONE, 18);
						burst(level, spike, new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_152588_.m_49966_()), 14, 0.45);
						// Each spike does its own small areaDamage, so a target standing where
						// spikes overlap can be hit more than once at 0.34x.
						areaDamage(level, caster, spike, 1.25, power * 0.34F, 0.55);
					}
				}
			}
			age++;
			return age < duration;
		}
	}

	/**
	 * Keeps a summoned golem on its target and removes it once duration ticks have passed.
	 */
	private static final class SummonCleanup implements ActiveTechnique {
		private final UUID summonUuid;
		private final UUID targetUuid;
		private final int duration;
		private int age;

		private SummonCleanup(UUID summonUuid, UUID targetUuid, int duration) {
			this.summonUuid = summonUuid;
			this.targetUuid = targetUuid;
			this.duration = duration;
		}

		@Override
		public boolean tick(ServerLevel level) {
			// If the golem already fails its lookup or m_6084_, the sequence just ends; the
			// closing burst and the m_146870_ call are skipped.
			if (!(level.m_8791_(summonUuid) instanceof IronGolem golem) || !golem.m_6084_()) return false;
			if (level.m_8791_(targetUuid) instanceof LivingEntity target && target.m_6084_()) golem.m_6710_(target);
			if (age % 10 == 0) burst(level, golem.m_20182_().m_82520_(0.0, 1.3, 0.0), STONE, 7, 0.50);
			age++;
			// The age is counted before this check, so with 440 the golem is retargeted 440 times
			// and then removed on the 440th step.
			if (age < duration) return true;
			burst(level, golem.m_20182_().m_82520_(0.0, 1.0, 0.0), ParticleTypes.f_123759_, 28, 0.70);
			golem.m_146870_();
			return false;
		}
	}
}
