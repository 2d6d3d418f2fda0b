/*
 * Runs the timed special attacks of eight NPC variants, turning a cycle number into one of two or
 * three techniques per variant and reporting each technique's windup, cast pose and cooldown. cast
 * applies a technique's immediate effects and queues ActiveTechnique objects in ACTIVE under the
 * caster's dimension. Each queued object holds only UUIDs and numbers, looks up caster and target
 * again on every tick(level) call, and drops itself when either is gone or its counter runs out,
 * so all timings below count tick(level) calls. SHADOW_BOUND_UNTIL links Shikamaru's binding to
 * his strangle, and shared static helpers do the damage, knockback, immobilizing and particle
 * drawing.
 */
package org.miriro.mod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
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
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class NarutoNpcSecondWaveCombat {
   /**
    * Each dust colour is red, green and blue in the 0..1 range followed by a particle size, built
    * once through dust() and reused by the drawing helpers and technique classes.
    */
   private static final DustParticleOptions CHAKRA_BLUE = dust(0.12F, 0.62F, 1.0F, 1.20F);
   private static final DustParticleOptions PALE_BLUE = dust(0.55F, 0.90F, 1.0F, 1.12F);
   private static final DustParticleOptions GATE_GREEN = dust(0.18F, 1.0F, 0.28F, 1.28F);
   private static final DustParticleOptions SHADOW = dust(0.035F, 0.025F, 0.055F, 1.20F);
   private static final DustParticleOptions SHADOW_PURPLE = dust(0.24F, 0.06F, 0.34F, 1.05F);
   private static final DustParticleOptions MIND_PINK = dust(1.0F, 0.28F, 0.72F, 1.1F);
   private static final DustParticleOptions MIND_PURPLE = dust(0.62F, 0.18F, 0.86F, 1.12F);
   private static final DustParticleOptions BUG_BLACK = dust(0.025F, 0.025F, 0.035F, 0.90F);
   private static final DustParticleOptions BUG_PURPLE = dust(0.28F, 0.08F, 0.38F, 0.82F);
   private static final DustParticleOptions FANG_WHITE = dust(0.82F, 0.90F, 0.96F, 1.08F);
   private static final DustParticleOptions STEEL = dust(0.42F, 0.46F, 0.52F, 1.05F);
   private static final DustParticleOptions EXPLOSIVE = dust(1.0F, 0.34F, 0.04F, 1.15F);
   /**
    * Queued multi-tick techniques, one list per dimension key; schedule adds to the list,
    * tick(level) advances and prunes it, and the key is removed once its list empties.
    */
   private static final Map<ResourceKey<Level>, List<NarutoNpcSecondWaveCombat.ActiveTechnique>> ACTIVE = new HashMap<>();
   private static final int MAX_ACTIVE_TECHNIQUES_PER_DIMENSION = 40;
   /**
    * Maps a target's UUID to the last m_46467_ value at which it counts as bound; isShadowBound
    * reads it, ShadowBind removes it when it ends, and tick sweeps expired entries every 100
    * ticks.
    */
   private static final Map<UUID, Long> SHADOW_BOUND_UNTIL = new HashMap<>();

   /**
    * Static-only holder; the private constructor keeps it from being instantiated.
    */
   private NarutoNpcSecondWaveCombat() {
   }

   /**
    * True for exactly the eight variants that cast dispatches on; emitCastingAura also returns
    * early for any other variant.
    */
   public static boolean handles(NarutoNpcVariant variant) {
      return switch (variant) {
         case NEJI, ROCK_LEE, SHIKAMARU, CHOJI, INO, SHINO, KIBA, TENTEN -> true;
         default -> false;
      };
   }

   /**
    * floorMod keeps the result in range even for a negative cycle: INO alternates between 0 and 1,
    * every other variant runs 0, 1, 2. For example cycle 5 gives 1 for INO and 2 otherwise, and
    * cycle -1 gives 1 for INO and 2 otherwise.
    */
   private static int technique(NarutoNpcVariant variant, int cycle) {
      return Math.floorMod(cycle, variant == NarutoNpcVariant.INO ? 2 : 3);
   }

   /**
    * Windup in ticks before the cast, chosen by variant and the technique that technique() picks
    * for this cycle. For example CHOJI at cycle 4 maps to technique 1 and waits 25 ticks, while
    * ROCK_LEE at cycle 2 reaches the gate technique and waits 30; variants not listed wait 12.
    */
   public static int windupTicks(NarutoNpcVariant variant, int cycle) {
      int technique = technique(variant, cycle);
      return switch (variant) {
         case CHOJI -> switch (technique) {
            case 1 -> 25;
            case 2 -> 16;
            default -> 10;
         };
         case TENTEN -> switch (technique) {
            case 1 -> 16;
            case 2 -> 10;
            default -> 14;
         };
         case INO -> technique == 0 ? 18 : 14;
         case KIBA -> switch (technique) {
            case 1 -> 10;
            case 2 -> 18;
            default -> 8;
         };
         case SHIKAMARU -> technique == 0 ? 12 : 10;
         case NEJI -> switch (technique) {
            case 1 -> 12;
            case 2 -> 8;
            default -> 10;
         };
         case SHINO -> switch (technique) {
            case 1 -> 14;
            case 2 -> 10;
            default -> 12;
         };
         case ROCK_LEE -> switch (technique) {
            case 1 -> 14;
            case 2 -> 30;
            default -> 8;
         };
         default -> 12;
      };
   }

   /**
    * Returns a small pose number per variant and technique, for example NEJI technique 1 gives 3
    * and his other techniques give 2, while KIBA and ROCK_LEE always give 4 and unlisted variants
    * give 1.
    */
   public static int castPose(NarutoNpcVariant variant, int cycle) {
      int technique = technique(variant, cycle);
      return switch (variant) {
         case CHOJI -> technique == 2 ? 4 : 3;
         case TENTEN -> technique == 1 ? 4 : 3;
         case INO -> technique == 0 ? 1 : 3;
         case KIBA -> 4;
         case SHIKAMARU -> 1;
         case NEJI -> technique == 1 ? 3 : 2;
         case SHINO -> technique == 1 ? 3 : 1;
         case ROCK_LEE -> 4;
         default -> 1;
      };
   }

   /**
    * Cooldown in ticks after the cast, chosen the same way as windupTicks; the longest is
    * ROCK_LEE's gate technique at 130 and unlisted variants get 60.
    */
   public static int cooldownTicks(NarutoNpcVariant variant, int cycle) {
      int technique = technique(variant, cycle);
      return switch (variant) {
         case CHOJI -> switch (technique) {
            case 1 -> 96;
            case 2 -> 112;
            default -> 66;
         };
         case TENTEN -> switch (technique) {
            case 1 -> 82;
            case 2 -> 88;
            default -> 72;
         };
         case INO -> technique == 0 ? 88 : 70;
         case KIBA -> switch (technique) {
            case 1 -> 68;
            case 2 -> 98;
            default -> 54;
         };
         case SHIKAMARU -> switch (technique) {
            case 1 -> 70;
            case 2 -> 82;
            default -> 64;
         };
         case NEJI -> switch (technique) {
            case 1 -> 76;
            case 2 -> 54;
            default -> 86;
         };
         case SHINO -> switch (technique) {
            case 1 -> 86;
            case 2 -> 78;
            default -> 64;
         };
         case ROCK_LEE -> switch (technique) {
            case 1 -> 94;
            case 2 -> 130;
            default -> 72;
         };
         default -> 60;
      };
   }

   /**
    * Does nothing unless the caster's m_9236_ value is a ServerLevel and the target passes
    * m_6084_, so technique objects are only created on the server side.
    */
   public static void cast(NarutoNpcEntity caster, LivingEntity target, int cycle) {
      if (!(caster.m_9236_() instanceof ServerLevel level) || !target.m_6084_()) {
         return;
      }

      // Every technique scales its damage from this single number, e.g. a variant with
      // attackDamage 10 makes Neji's closing palm deal 10 * 0.38 = 3.8 before the minimum of 1 in
      // damage().
      float power = (float)caster.getVariant().attackDamage();
      // The same cycle must reach windupTicks, castPose, cooldownTicks and cast so that all four
      // agree on which technique is being performed.
      int technique = technique(caster.getVariant(), cycle);
      switch (caster.getVariant()) {
         case ROCK_LEE -> castRockLee(level, caster, target, power, technique);
         case NEJI -> castNeji(level, caster, target, power, technique);
         case SHIKAMARU -> castShikamaru(level, caster, target, power, technique);
         case CHOJI -> castChoji(level, caster, target, power, technique);
         case INO -> castIno(level, caster, target, power, technique);
         case SHINO -> castShino(level, caster, target, power, technique);
         case KIBA -> castKiba(level, caster, target, power, technique);
         case TENTEN -> castTenten(level, caster, target, power, technique);
         default -> {
         }
      }
   }

   /**
    * Draws the charging effect for the technique selected by getCastingTechniqueCycle, so it
    * matches what cast will later run for that cycle.
    */
   public static void emitCastingAura(NarutoNpcEntity caster) {
      // Spawning only when caster.f_19797_ is a multiple of 3 cuts the aura to one frame in three.
      if (!(caster.m_9236_() instanceof ServerLevel level) || caster.f_19797_ % 3 != 0 || !handles(caster.getVariant())) {
         return;
      }

      int technique = technique(caster.getVariant(), caster.getCastingTechniqueCycle());
      Vec3 center = caster.m_20182_();
      // Hand point sits 0.55 ahead of the caster's m_146892_ position along the flattened facing;
      // horizontal() keeps it level even when the look vector points up or down.
      Vec3 hand = caster.m_146892_().m_82549_(horizontal(caster.m_20154_()).m_82490_(0.55));
      switch (caster.getVariant()) {
         case ROCK_LEE -> {
            if (technique == 2) {
               gateAura(level, caster, 18);
            } else {
               burst(level, center.m_82520_(0.0, 0.90, 0.0), ParticleTypes.f_123796_, 10, 0.45);
            }
         }
         case NEJI -> {
            ring(level, center.m_82520_(0.0, 0.08, 0.0), PALE_BLUE, 1.35, 28);
            if (technique == 2) {
               sphere(level, hand, PALE_BLUE, 0.32, 18);
            }
         }
         case SHIKAMARU -> {
            ring(level, center.m_82520_(0.0, 0.04, 0.0), SHADOW, 1.10, 22);
            burst(level, center.m_82520_(0.0, 0.05, 0.0), ParticleTypes.f_123762_, 7, 0.35);
         }
         case CHOJI -> {
            burst(level, center.m_82520_(0.0, 1.0, 0.0), ParticleTypes.f_123759_, 12, 0.55);
            if (technique == 2) {
               butterflyWings(level, caster);
            }
         }
         case INO -> mindRings(level, caster.m_146892_(), technique == 0 ? 0.45 : 0.72);
         case SHINO -> bugCloud(level, center.m_82520_(0.0, 1.0, 0.0), technique == 1 ? 1.25 : 0.65, 18);
         // Feeding caster.f_19797_ * 0.5 in as the phase turns the vortex a little on each frame
         // it is drawn.
         case KIBA -> fangVortex(level, center.m_82520_(0.0, 0.9, 0.0), 0.9, caster.f_19797_ * 0.5);
         case TENTEN -> {
            ring(level, center.m_82520_(0.0, 1.1, 0.0), STEEL, 0.75, 18);
            burst(level, hand, ParticleTypes.f_123797_, 7, 0.24);
         }
         default -> {
         }
      }
   }

   /**
    * Advances every queued technique of this dimension by one step and drops those whose tick
    * returns false; an empty list is removed from ACTIVE so the map does not keep idle keys.
    */
   public static void tick(ServerLevel level) {
      List<NarutoNpcSecondWaveCombat.ActiveTechnique> techniques = ACTIVE.get(level.m_46472_());
      if (techniques != null) {
         // removeIf calls tick exactly once per technique here, so each ActiveTechnique gets one
         // step per tick(level) call and the return value doubles as the keep flag.
         techniques.removeIf(technique -> !technique.tick(level));
         if (techniques.isEmpty()) {
            ACTIVE.remove(level.m_46472_());
         }
      }

      // Every 100 ticks, binding entries whose expiry is below the current m_46467_ value are
      // purged; an entry stays valid through its expiry tick because isShadowBound compares with
      // >=.
      if (level.m_46467_() % 100L == 0L) {
         SHADOW_BOUND_UNTIL.entrySet().removeIf(entry -> entry.getValue() < level.m_46467_());
      }
   }

   /**
    * Drops all queued techniques of this level without running their endings, and removes binding
    * entries for UUIDs that m_8791_ still finds in this level; entries for entities elsewhere are
    * kept.
    */
   public static void clear(ServerLevel level) {
      ACTIVE.remove(level.m_46472_());
      SHADOW_BOUND_UNTIL.keySet().removeIf(uuid -> level.m_8791_(uuid) != null);
   }

   /**
    * Neji: technique 0 jumps to 1.10 from the target and queues the eight-strike palm sequence,
    * technique 1 gives the caster an f_19606_ effect for 38 ticks and queues the spinning defence,
    * technique 2 fires a single projectile.
    */
   private static void castNeji(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power, int technique) {
      if (technique == 0) {
         teleportToward(caster, target, 1.10);
         schedule(level, new NarutoNpcSecondWaveCombat.NejiPalms(caster.m_20148_(), target.m_20148_(), power));
      } else if (technique == 1) {
         caster.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 38, 4));
         schedule(level, new NarutoNpcSecondWaveCombat.RotationDefense(caster.m_20148_(), power));
      } else {
         // The air palm is handled entirely by the projectile entity; nothing is queued, so no
         // later tick(level) call affects it.
         launch(level, caster, target, "air_palm", 1.45, power * 1.12F, 2.4);
      }
   }

   /**
    * Rock Lee: technique 0 closes to 1.0 and queues the rising and falling lotus, technique 1
    * queues the six-hit reverse lotus from range, technique 2 buffs the caster for 280 ticks.
    */
   private static void castRockLee(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power, int technique) {
      if (technique == 0) {
         teleportToward(caster, target, 1.0);
         schedule(level, new NarutoNpcSecondWaveCombat.FrontLotus(caster.m_20148_(), target.m_20148_(), power));
      } else if (technique == 1) {
         schedule(level, new NarutoNpcSecondWaveCombat.ReverseLotus(caster.m_20148_(), target.m_20148_(), power));
      } else {
         // The visual, the three effects and the FifthGateAura all use 280 ticks so the aura
         // particles stop when the buffs do.
         caster.setTechniqueVisual(5, 280);
         caster.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 280, 4));
         caster.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 280, 3));
         caster.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 280, 1));
         schedule(level, new NarutoNpcSecondWaveCombat.FifthGateAura(caster.m_20148_(), 280));
         burst(level, caster.m_20182_().m_82520_(0.0, 1.0, 0.0), GATE_GREEN, 65, 1.0);
         level.m_5594_(null, caster.m_20183_(), SoundEvents.f_12513_, SoundSource.HOSTILE, 1.0F, 1.55F);
      }
   }

   /**
    * Shikamaru: technique 0 binds for 180 ticks; technique 1 strangles and binds for 130 ticks
    * first unless a bind is already active; technique 2 fires eight shadow spikes.
    */
   private static void castShikamaru(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power, int technique) {
      if (technique == 0) {
         // The map entry and the ShadowBind must carry the same length; the map answers
         // isShadowBound for ShadowStrangle while the ShadowBind does the immobilizing and clears
         // the entry when it stops.
         SHADOW_BOUND_UNTIL.put(target.m_20148_(), level.m_46467_() + 180L);
         schedule(level, new NarutoNpcSecondWaveCombat.ShadowBind(caster.m_20148_(), target.m_20148_(), 180));
      } else if (technique == 1) {
         // Skipping a second bind keeps one ShadowBind per target, because whichever ShadowBind
         // ends first removes the map entry and would cut short a strangle that relies on the
         // other.
         if (!isShadowBound(level, target)) {
            SHADOW_BOUND_UNTIL.put(target.m_20148_(), level.m_46467_() + 130L);
            schedule(level, new NarutoNpcSecondWaveCombat.ShadowBind(caster.m_20148_(), target.m_20148_(), 130));
         }

         // ShadowStrangle checks isShadowBound on every tick, so it ends as soon as the binding
         // does, even before its own 36 ticks run out.
         schedule(level, new NarutoNpcSecondWaveCombat.ShadowStrangle(caster.m_20148_(), target.m_20148_(), power));
      } else {
         schedule(level, new NarutoNpcSecondWaveCombat.ShadowStitches(caster.m_20148_(), target.m_20148_(), power));
      }
   }

   /**
    * Choji: each technique sets a numbered technique visual for a few ticks longer or shorter than
    * the queued action it accompanies, e.g. 38 visual ticks for the 34-tick roll.
    */
   private static void castChoji(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power, int technique) {
      if (technique == 0) {
         caster.setTechniqueVisual(1, 38);
         schedule(level, new NarutoNpcSecondWaveCombat.RollingTank(caster.m_20148_(), target.m_20148_(), power));
      } else if (technique == 1) {
         caster.setTechniqueVisual(2, 34);
         schedule(level, new NarutoNpcSecondWaveCombat.GiantSlam(caster.m_20148_(), target.m_20148_(), power));
      } else {
         caster.setTechniqueVisual(3, 28);
         schedule(level, new NarutoNpcSecondWaveCombat.ButterflyStrike(caster.m_20148_(), target.m_20148_(), power));
      }
   }

   /**
    * Ino has only two techniques because technique() takes her cycle modulo 2.
    */
   private static void castIno(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power, int technique) {
      if (technique == 0) {
         schedule(level, new NarutoNpcSecondWaveCombat.MindTransfer(caster.m_20148_(), target.m_20148_(), power));
      } else {
         schedule(level, new NarutoNpcSecondWaveCombat.MindConfusion(caster.m_20148_(), target.m_20148_(), power));
      }
   }

   /**
    * Shino: the swarm starts from a point 1 above where the caster stands now, the dome grants the
    * caster f_19606_ for 100 ticks which outlasts the dome's 90, and the third technique is a
    * delayed burst on the target.
    */
   private static void castShino(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power, int technique) {
      if (technique == 0) {
         schedule(
            level,
            new NarutoNpcSecondWaveCombat.ParasiticSwarm(caster.m_20148_(), target.m_20148_(), caster.m_20182_().m_82520_(0.0, 1.0, 0.0), power)
         );
      } else if (technique == 1) {
         caster.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 100, 3));
         schedule(level, new NarutoNpcSecondWaveCombat.BugDome(caster.m_20148_(), power));
      } else {
         schedule(level, new NarutoNpcSecondWaveCombat.BugExplosion(caster.m_20148_(), target.m_20148_(), power));
      }
   }

   /**
    * Kiba: techniques 0 and 1 are the same FangRush class, differing only in the dual flag that
    * changes its speed, reach, hit count and duration.
    */
   private static void castKiba(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power, int technique) {
      if (technique == 0) {
         schedule(level, new NarutoNpcSecondWaveCombat.FangRush(caster.m_20148_(), target.m_20148_(), power, false));
      } else if (technique == 1) {
         schedule(level, new NarutoNpcSecondWaveCombat.FangRush(caster.m_20148_(), target.m_20148_(), power, true));
      } else {
         caster.setTechniqueVisual(4, 34);
         schedule(level, new NarutoNpcSecondWaveCombat.ThreeHeadedWolf(caster.m_20148_(), target.m_20148_(), power));
      }
   }

   /**
    * Tenten: a rain of twelve projectiles, a swinging ball that lands after 18 ticks, or six
    * explosions spaced 3 ticks apart.
    */
   private static void castTenten(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float power, int technique) {
      if (technique == 0) {
         schedule(level, new NarutoNpcSecondWaveCombat.WeaponRain(caster.m_20148_(), target.m_20148_(), power));
      } else if (technique == 1) {
         schedule(level, new NarutoNpcSecondWaveCombat.IronBallSwing(caster.m_20148_(), target.m_20148_(), power));
      } else {
         schedule(level, new NarutoNpcSecondWaveCombat.ExplosiveSealSequence(caster.m_20148_(), target.m_20148_(), power));
      }
   }

   /**
    * A missing entry gives -1, which is below any non-negative m_46467_ value, so unbound targets
    * read false.
    */
   private static boolean isShadowBound(ServerLevel level, LivingEntity target) {
      return SHADOW_BOUND_UNTIL.getOrDefault(target.m_20148_(), -1L) >= level.m_46467_();
   }

   /**
    * Adds a technique to its dimension's list, creating the list on first use.
    */
   private static void schedule(ServerLevel level, NarutoNpcSecondWaveCombat.ActiveTechnique technique) {
      List<NarutoNpcSecondWaveCombat.ActiveTechnique> techniques = ACTIVE.computeIfAbsent(level.m_46472_(), ignored -> new ArrayList<>());
      // At 40 queued entries the oldest is dropped first without a final tick, so a dropped
      // ShadowBind leaves its map entry until the periodic sweep or expiry.
      if (techniques.size() >= 40) {
         techniques.remove(0);
      }

      techniques.add(technique);
   }

   /**
    * Spawns the projectile through m_7967_ and returns it so callers such as WeaponRain can move
    * and aim it after spawning.
    */
   private static NinjaTechniqueProjectileEntity launch(
      ServerLevel level, NarutoNpcEntity caster, LivingEntity target, String style, double speed, float damage, double knockback
   ) {
      NinjaTechniqueProjectileEntity projectile = new NinjaTechniqueProjectileEntity(level, caster, target, style, speed, damage, knockback);
      level.m_7967_(projectile);
      return projectile;
   }

   /**
    * Hits only valid enemies and never for less than 1, so a scaled hit like power 2 * 0.14 = 0.28
    * still deals 1.
    */
   private static void damage(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, float amount) {
      if (validEnemy(caster, target)) {
         // The damage source is built from the level's m_269111_ sources with the caster passed
         // in, so the hit is attributed to the caster.
         target.m_6469_(level.m_269111_().m_269333_(caster), Math.max(1.0F, amount));
      }
   }

   /**
    * Hits every valid enemy in a box around center with damage and knockback falling off by
    * distance.
    */
   private static void areaDamage(ServerLevel level, NarutoNpcEntity caster, Vec3 center, double radius, float amount, double push) {
      // The box is radius wide on both horizontal axes, and its vertical half-size is radius *
      // 0.60 but at least 2.5; for radius 3.2 that is 2.5, for radius 8.5 it is 5.1. Corners of
      // the box reach further than radius, which the 0.30 floor below still covers.
      AABB area = new AABB(center, center).m_82377_(radius, Math.max(2.5, radius * 0.60), radius);

      for (LivingEntity target : level.m_6443_(LivingEntity.class, area, living -> validEnemy(caster, living))) {
         double distance = Math.sqrt(target.m_20238_(center));
         // Falloff is 1 - distance / (1.2 * radius), floored at 0.30; with radius 5, a target 3
         // away gets 1 - 3/6 = 0.5 and one 5 away would get 0.17, raised to 0.30.
         float scale = (float)Math.max(0.30, 1.0 - distance / (radius * 1.20));
         damage(level, caster, target, amount * scale);
         // Vertical lift is not scaled by distance: 0.38 + push * 0.08, e.g. push 1.65 gives 0.512
         // for every target.
         pushFrom(center, target, push * scale, 0.38 + push * 0.08);
      }
   }

   /**
    * Excludes the caster itself, anything failing m_6084_, and anything the caster's m_7307_
    * accepts, so group members are never damaged or pushed by these helpers.
    */
   private static boolean validEnemy(NarutoNpcEntity caster, LivingEntity target) {
      return target != caster && target.m_6084_() && !caster.m_7307_(target);
   }

   /**
    * Holds the target in place for a short window: motion is replaced with Vec3.f_82478_, f_19812_
    * is set, and two hidden effects are applied for ticks, f_19597_ at amplifier 10 and f_19613_
    * at amplifier 2. Callers refresh it every tick with small durations so the hold ends soon
    * after the technique stops.
    */
   private static void immobilize(LivingEntity target, int ticks) {
      target.m_20256_(Vec3.f_82478_);
      target.f_19812_ = true;
      // The two false flags keep these effects ambient-free and without particles, so the
      // technique's own particles are the only visual cue.
      target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, ticks, 10, false, false));
      target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, ticks, 2, false, false));
   }

   /**
    * Sets, rather than adds to, the target's motion: horizontal speed along the line from center
    * to the target, plus a fixed vertical value.
    */
   private static void pushFrom(Vec3 center, LivingEntity target, double horizontal, double vertical) {
      Vec3 away = target.m_20182_().m_82546_(center);
      // A target standing on the center has no usable direction, so it is pushed along +x instead
      // of normalizing a zero vector.
      if (away.m_82556_() < 0.01) {
         away = new Vec3(1.0, 0.0, 0.0);
      }

      away = away.m_82541_();
      target.m_20334_(away.f_82479_ * horizontal, vertical, away.f_82481_ * horizontal);
      target.f_19812_ = true;
   }

   /**
    * Places the caster stopDistance short of the target along the line from the caster, at the
    * target's m_20186_ height; with the caster 6 east of the target and stop 1.0, it lands 1 east
    * of the target.
    */
   private static void teleportToward(NarutoNpcEntity caster, LivingEntity target, double stopDistance) {
      Vec3 direction = target.m_20182_().m_82546_(caster.m_20182_());
      // When caster and target share a position there is no direction to follow, so the caster
      // stays put.
      if (direction.m_82556_() < 0.01) {
         return;
      }

      Vec3 destination = target.m_20182_().m_82546_(direction.m_82541_().m_82490_(stopDistance));
      caster.m_6021_(destination.f_82479_, target.m_20186_(), destination.f_82481_);
   }

   /**
    * Drops the vertical part and normalizes what is left; a vector that is straight up, straight
    * down or zero falls back to (0, 0, 1) so callers always get a unit direction.
    */
   private static Vec3 horizontal(Vec3 vector) {
      Vec3 result = new Vec3(vector.f_82479_, 0.0, vector.f_82481_);
      return result.m_82556_() < 0.001 ? new Vec3(0.0, 0.0, 1.0) : result.m_82541_();
   }

   /**
    * Area hit with a fixed push of 1.65 plus a ring of debris particles taken from the block under
    * center.
    */
   private static void groundImpact(ServerLevel level, NarutoNpcEntity caster, Vec3 center, double radius, float amount, ParticleOptions color) {
      areaDamage(level, caster, center, radius, amount, 1.65);
      // The debris block is the one directly below the block containing center.
      BlockPos floor = BlockPos.m_274446_(center).m_7495_();
      // When the floor block's state passes m_60795_, the default state of Blocks.f_50069_ is used
      // for the debris instead.
      ParticleOptions debris = new BlockParticleOption(
         ParticleTypes.f_123794_, level.m_8055_(floor).m_60795_() ? Blocks.f_50069_.m_49966_() : level.m_8055_(floor)
      );
      ring(level, center.m_82520_(0.0, 0.12, 0.0), debris, radius, 72);
      ring(level, center.m_82520_(0.0, 0.17, 0.0), color, radius * 0.72, 58);
      burst(level, center.m_82520_(0.0, 0.25, 0.0), ParticleTypes.f_123759_, 85, radius * 0.48);
      level.m_5594_(null, floor, SoundEvents.f_11913_, SoundSource.HOSTILE, 1.35F, 0.70F);
   }

   /**
    * Shared by the Rock Lee gate windup (18 particles) and FifthGateAura (13 particles).
    */
   private static void gateAura(ServerLevel level, NarutoNpcEntity caster, int count) {
      burst(level, caster.m_20182_().m_82520_(0.0, 1.0, 0.0), GATE_GREEN, count, 0.62);
      ring(level, caster.m_20182_().m_82520_(0.0, 0.08, 0.0), ParticleTypes.f_123796_, 1.15, 22);
   }

   /**
    * Two wings of 12 points each mirrored across the caster, starting 0.25 behind the body and
    * 1.25 up.
    */
   private static void butterflyWings(ServerLevel level, NarutoNpcEntity caster) {
      Vec3 forward = horizontal(caster.m_20154_());
      // Rotating forward a quarter turn in the horizontal plane gives a sideways axis; side -1 and
      // +1 put one wing on each side.
      Vec3 right = new Vec3(-forward.f_82481_, 0.0, forward.f_82479_);
      Vec3 base = caster.m_20182_().m_82520_(0.0, 1.25, 0.0).m_82546_(forward.m_82490_(0.25));

      for (int side = -1; side <= 1; side += 2) {
         for (int i = 0; i < 12; i++) {
            double progress = i / 11.0;
            // Each wing reaches from 0.35 to 1.50 sideways and arcs with sin(progress * PI) * 1.05
            // - 0.20, so its tips sit 0.20 below the base and its middle peaks 0.85 above it.
            Vec3 point = base.m_82549_(right.m_82490_(side * (0.35 + progress * 1.15))).m_82520_(0.0, Math.sin(progress * Math.PI) * 1.05 - 0.20, 0.0);
            level.m_8767_(CHAKRA_BLUE, point.f_82479_, point.f_82480_, point.f_82481_, 2, 0.04, 0.04, 0.04, 0.0);
         }
      }
   }

   /**
    * Flat pink ring plus an upright purple ring at 0.82 of the radius, both centred on the given
    * point.
    */
   private static void mindRings(ServerLevel level, Vec3 center, double radius) {
      ring(level, center, MIND_PINK, radius, 22);
      verticalRing(level, center, MIND_PURPLE, radius * 0.82, 18, 0.0);
   }

   /**
    * Layers a dense black cloud with smaller purple and third-particle clouds; the extra layers
    * get count/3 and count/4 particles, each at least 4.
    */
   private static void bugCloud(ServerLevel level, Vec3 center, double radius, int count) {
      burst(level, center, BUG_BLACK, count, radius);
      burst(level, center, BUG_PURPLE, Math.max(4, count / 3), radius * 0.85);
      burst(level, center, ParticleTypes.f_123757_, Math.max(4, count / 4), radius * 0.70);
   }

   /**
    * 18 points on a circle rotated by phase; callers pass a growing phase such as age * 0.72 so
    * the ring appears to turn.
    */
   private static void fangVortex(ServerLevel level, Vec3 center, double radius, double phase) {
      for (int i = 0; i < 18; i++) {
         double angle = phase + Math.PI * 2.0 * i / 18.0;
         // The height offset (i % 6 - 2.5) * 0.16 steps from -0.40 to +0.40 every six points,
         // giving a ragged band rather than a flat circle.
         Vec3 point = center.m_82520_(Math.cos(angle) * radius, (i % 6 - 2.5) * 0.16, Math.sin(angle) * radius);
         level.m_8767_(i % 2 == 0 ? FANG_WHITE : ParticleTypes.f_123796_, point.f_82479_, point.f_82480_, point.f_82481_, 2, 0.04, 0.04, 0.04, 0.02);
      }
   }

   /**
    * Draws points + 1 particles from start to end inclusive, swaying sideways with sin(progress *
    * 5 * PI) * 0.18, so 2.5 full waves along the line.
    */
   private static void shadowLine(ServerLevel level, Vec3 start, Vec3 end, int points) {
      Vec3 delta = end.m_82546_(start);

      for (int i = 0; i <= points; i++) {
         double progress = (double)i / (double)points;
         Vec3 point = start.m_82549_(delta.m_82490_(progress));
         // The wave is added to x and subtracted from z, which swings the line diagonally; every
         // third point uses the purple shade.
         double wave = Math.sin(progress * Math.PI * 5.0) * 0.18;
         level.m_8767_(i % 3 == 0 ? SHADOW_PURPLE : SHADOW, point.f_82479_ + wave, point.f_82480_, point.f_82481_ - wave, 2, 0.04, 0.015, 0.04, 0.0);
      }
   }

   /**
    * Straight line of points + 1 evenly spaced particles, both ends included.
    */
   private static void particleLine(ServerLevel level, Vec3 start, Vec3 end, ParticleOptions particle, int points) {
      Vec3 delta = end.m_82546_(start);

      for (int i = 0; i <= points; i++) {
         Vec3 point = start.m_82549_(delta.m_82490_((double)i / (double)points));
         level.m_8767_(particle, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.035, 0.035, 0.035, 0.0);
      }
   }

   /**
    * Horizontal circle of points particles at center's height; i stays below points, so the start
    * angle is not drawn twice.
    */
   private static void ring(ServerLevel level, Vec3 center, ParticleOptions particle, double radius, int points) {
      for (int i = 0; i < points; i++) {
         double angle = Math.PI * 2.0 * i / points;
         level.m_8767_(particle, center.f_82479_ + Math.cos(angle) * radius, center.f_82480_, center.f_82481_ + Math.sin(angle) * radius, 1, 0.025, 0.025, 0.025, 0.0);
      }
   }

   /**
    * Upright circle in the x-y plane at center's z, with phase rotating where the first point
    * sits.
    */
   private static void verticalRing(ServerLevel level, Vec3 center, ParticleOptions particle, double radius, int points, double phase) {
      for (int i = 0; i < points; i++) {
         double angle = phase + Math.PI * 2.0 * i / points;
         level.m_8767_(particle, center.f_82479_ + Math.cos(angle) * radius, center.f_82480_ + Math.sin(angle) * radius, center.f_82481_, 1, 0.025, 0.025, 0.025, 0.0);
      }
   }

   /**
    * Spreads points particles over a sphere surface: y steps evenly from just below 1 to just
    * above -1, and each point turns by the golden angle PI * (3 - sqrt 5), which avoids visible
    * rows.
    */
   private static void sphere(ServerLevel level, Vec3 center, ParticleOptions particle, double radius, int points) {
      for (int i = 0; i < points; i++) {
         double y = 1.0 - 2.0 * (i + 0.5) / points;
         double horizontal = Math.sqrt(Math.max(0.0, 1.0 - y * y));
         double angle = Math.PI * (3.0 - Math.sqrt(5.0)) * i;
         Vec3 point = center.m_82520_(Math.cos(angle) * horizontal * radius, y * radius, Math.sin(angle) * horizontal * radius);
         level.m_8767_(particle, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.02, 0.02, 0.02, 0.0);
      }
   }

   /**
    * Single particle call with count particles spread equally on all axes and speed 0.07.
    */
   private static void burst(ServerLevel level, Vec3 center, ParticleOptions particle, int count, double spread) {
      level.m_8767_(particle, center.f_82479_, center.f_82480_, center.f_82481_, count, spread, spread, spread, 0.07);
   }

   /**
    * Builds a dust particle option from RGB in 0..1 and a size.
    */
   private static DustParticleOptions dust(float red, float green, float blue, float size) {
      return new DustParticleOptions(new Vector3f(red, green, blue), size);
   }

   /**
    * One step of a queued technique; returning false removes it from ACTIVE in tick(level), so
    * every ending path must return false.
    */
   private interface ActiveTechnique {
      boolean tick(ServerLevel level);
   }

   /**
    * Shino's dome lasts 90 ticks around the caster, drawing two bug spheres every third tick and
    * every tenth tick hurting, weakening, pushing and draining nearby enemies.
    */
   private static final class BugDome implements NarutoNpcSecondWaveCombat.ActiveTechnique {
      private final UUID casterUuid;
      private final float power;
      private int life = 90;

      private BugDome(UUID casterUuid, float power) {
         this.casterUuid = casterUuid;
         this.power = power;
      }

      @Override
      public boolean tick(ServerLevel level) {
         // The post-decrement check lets the body run for life values 89 down to 0, exactly 90
         // ticks, then ends on the next call.
         if (!(level.m_8791_(this.casterUuid) instanceof NarutoNpcEntity caster) || !caster.m_6084_() || this.life-- <= 0) {
            return false;
         }

         if (this.life % 3 == 0) {
            Vec3 center = caster.m_20182_().m_82520_(0.0, 1.0, 0.0);
            NarutoNpcSecondWaveCombat.sphere(level, center, NarutoNpcSecondWaveCombat.BUG_BLACK, 2.35, 42);
            NarutoNpcSecondWaveCombat.sphere(level, center, NarutoNpcSecondWaveCombat.BUG_PURPLE, 2.10, 26);
         }

         // Pulses fire at life 80, 70, ... 0, nine in all, each dealing power * 0.14 inside a box
         // grown by 2.55 around the caster.
         if (this.life % 10 == 0) {
            for (LivingEntity target : level.m_6443_(
               LivingEntity.class, caster.m_20191_().m_82400_(2.55), living -> NarutoNpcSecondWaveCombat.validEnemy(caster, living)
            )) {
               NarutoNpcSecondWaveCombat.damage(level, caster, target, this.power * 0.14F);
               target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 35, 2));
               NarutoNpcSecondWaveCombat.pushFrom(caster.m_20182_(), target, 0.8, 0.25);
               if (target instanceof ServerPlayer player) {
                  // Only player targets lose chakra, 10 per pulse.
                  PlayerSkillData.consumeChakra(player, 10);
               }
            }
         }

         return true;
      }
   }

   /**
    * Builds a growing bug cloud on the target for 20 ticks while slowing it, then detonates once.
    */
   private static final class BugExplosion implements NarutoNpcSecondWaveCombat.ActiveTechnique {
      private final UUID casterUuid;
      private final UUID targetUuid;
      private final float power;
      private int life = 20;

      private BugExplosion(UUID casterUuid, UUID targetUuid, float power) {
         this.casterUuid = casterUuid;
         this.targetUuid = targetUuid;
         this.power = power;
      }

      @Override
      public boolean tick(ServerLevel level) {
         if (level.m_8791_(this.casterUuid) instanceof NarutoNpcEntity caster
            && level.m_8791_(this.targetUuid) instanceof LivingEntity target
            && caster.m_6084_()
            && target.m_6084_()) {
            // Cloud radius and count grow with elapsed ticks: at the start 0.35 with 10 particles,
            // at the last step 0.35 + 19 * 0.055 = 1.395 with 29.
            NarutoNpcSecondWaveCombat.bugCloud(level, target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.55, 0.0), 0.35 + (20 - this.life) * 0.055, 10 + (20 - this.life));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 4, 3, false, false));
            // The detonation hits the target directly for power * 1.48 and then again through
            // areaDamage, since the target stands at the blast center.
            if (--this.life <= 0) {
               NarutoNpcSecondWaveCombat.damage(level, caster, target, this.power * 1.48F);
               NarutoNpcSecondWaveCombat.areaDamage(level, caster, target.m_20182_(), 3.2, this.power * 0.38F, 1.15);
               NarutoNpcSecondWaveCombat.burst(level, target.m_20182_().m_82520_(0.0, 1.0, 0.0), ParticleTypes.f_123765_, 55, 1.25);
               NarutoNpcSecondWaveCombat.burst(level, target.m_20182_().m_82520_(0.0, 1.0, 0.0), NarutoNpcSecondWaveCombat.BUG_PURPLE, 45, 1.0);
               return false;
            } else {
               return true;
            }
         } else {
            return false;
         }
      }
   }

   /**
    * Shows wings and charges for 12 ticks on the caster, then on the 13th tick jumps to the target
    * and strikes once.
    */
   private static final class ButterflyStrike implements NarutoNpcSecondWaveCombat.ActiveTechnique {
      private final UUID casterUuid;
      private final UUID targetUuid;
      private final float power;
      private int age;

      private ButterflyStrike(UUID casterUuid, UUID targetUuid, float power) {
         this.casterUuid = casterUuid;
         this.targetUuid = targetUuid;
         this.power = power;
      }

      @Override
      public boolean tick(ServerLevel level) {
         if (level.m_8791_(this.casterUuid) instanceof NarutoNpcEntity caster
            && level.m_8791_(this.targetUuid) instanceof LivingEntity target
            && caster.m_6084_()
            && target.m_6084_()) {
            NarutoNpcSecondWaveCombat.butterflyWings(level, caster);
            // age 0 to 11 return true after the charge burst; age 12 falls through to the strike.
            if (this.age++ < 12) {
               NarutoNpcSecondWaveCombat.burst(level, caster.m_146892_(), NarutoNpcSecondWaveCombat.CHAKRA_BLUE, 8, 0.35);
               return true;
            } else {
               // The start point is kept before teleporting so the trail runs from where the
               // caster was to where it lands.
               Vec3 old = caster.m_20182_();
               NarutoNpcSecondWaveCombat.teleportToward(caster, target, 1.0);
               NarutoNpcSecondWaveCombat.particleLine(level, old.m_82520_(0.0, 1.0, 0.0), caster.m_20182_().m_82520_(0.0, 1.0, 0.0), NarutoNpcSecondWaveCombat.CHAKRA_BLUE, 30);
               NarutoNpcSecondWaveCombat.damage(level, caster, target, this.power * 1.95F);
               NarutoNpcSecondWaveCombat.areaDamage(level, caster, target.m_20182_(), 4.4, this.power * 0.45F, 1.80);
               NarutoNpcSecondWaveCombat.butterflyWings(level, caster);
               NarutoNpcSecondWaveCombat.sphere(level, target.m_20182_().m_82520_(0.0, 1.0, 0.0), NarutoNpcSecondWaveCombat.CHAKRA_BLUE, 2.2, 58);
               return false;
            }
         } else {
            return false;
         }
      }
   }

   /**
    * Six explosions spiral outward around the target, one every third tick.
    */
   private static final class ExplosiveSealSequence implements NarutoNpcSecondWaveCombat.ActiveTechnique {
      private final UUID casterUuid;
      private final UUID targetUuid;
      private final float power;
      private int blast;
      private int delay;

      private ExplosiveSealSequence(UUID casterUuid, UUID targetUuid, float power) {
         this.casterUuid = casterUuid;
         this.targetUuid = targetUuid;
         this.power = power;
      }

      @Override
      public boolean tick(ServerLevel level) {
         // The wait is counted before any lookup, so waiting ticks neither check the entities nor
         // cancel the sequence.
         if (this.delay-- > 0) {
            return true;
         }

         if (level.m_8791_(this.casterUuid) instanceof NarutoNpcEntity caster
            && level.m_8791_(this.targetUuid) instanceof LivingEntity target
            && caster.m_6084_()
            && target.m_6084_()) {
            // Each blast turns 60 degrees and moves 0.55 further out: radius 0.8 for the first,
            // 1.35, 1.9, 2.45, 3.0 and 3.55 for the sixth.
            double angle = Math.PI * 2.0 * this.blast / 6.0;
            double radius = 0.8 + this.blast * 0.55;
            Vec3 center = target.m_20182_().m_82520_(Math.cos(angle) * radius, 0.45, Math.sin(angle) * radius);
            NarutoNpcSecondWaveCombat.burst(level, center, ParticleTypes.f_123744_, 22, 0.55);
            NarutoNpcSecondWaveCombat.burst(level, center, ParticleTypes.f_123777_, 14, 0.62);
            NarutoNpcSecondWaveCombat.ring(level, center, NarutoNpcSecondWaveCombat.EXPLOSIVE, 0.95, 22);

            for (LivingEntity victim : level.m_6443_(
               LivingEntity.class, new AABB(center, center).m_82400_(2.0), living -> NarutoNpcSecondWaveCombat.validEnemy(caster, living)
            )) {
               NarutoNpcSecondWaveCombat.damage(level, caster, victim, this.power * 0.34F);
               NarutoNpcSecondWaveCombat.pushFrom(center, victim, 0.90, 0.32);
            }

            level.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_11913_, SoundSource.HOSTILE, 0.80F, 1.10F + this.blast * 0.04F);
            this.blast++;
            // With delay 2 the next two calls return early (2 then 1 pass the > 0 test) and the
            // third fires, so blasts land three ticks apart; the sixth blast returns false.
            this.delay = 2;
            return this.blast < 6;
         } else {
            return false;
         }
      }
   }

   /**
    * Kiba's charge drives the caster at the target every tick; single mode lands one heavy hit,
    * dual mode lands two lighter hits with a phantom vortex beside him.
    */
   private static final class FangRush implements NarutoNpcSecondWaveCombat.ActiveTechnique {
      private final UUID casterUuid;
      private final UUID targetUuid;
      private final float power;
      private final boolean dual;
      private int age;
      private int hits;

      private FangRush(UUID casterUuid, UUID targetUuid, float power, boolean dual) {
         this.casterUuid = casterUuid;
         this.targetUuid = targetUuid;
         this.power = power;
         this.dual = dual;
      }

      @Override
      public boolean tick(ServerLevel level) {
         // The age limit gives 21 ticks for single mode (age 0 to 20) and 27 for dual mode (age 0
         // to 26).
         if (level.m_8791_(this.casterUuid) instanceof NarutoNpcEntity caster
            && level.m_8791_(this.targetUuid) instanceof LivingEntity target
            && caster.m_6084_()
            && target.m_6084_()
            && this.age <= (this.dual ? 26 : 20)) {
            Vec3 direction = NarutoNpcSecondWaveCombat.horizontal(target.m_20182_().m_82546_(caster.m_20182_()));
            // Motion is replaced each tick toward the target's current position with a small 0.12
            // upward component, so the rush keeps steering.
            caster.m_20256_(direction.m_82490_(this.dual ? 1.28 : 1.18).m_82520_(0.0, 0.12, 0.0));
            caster.f_19812_ = true;
            NarutoNpcSecondWaveCombat.fangVortex(level, caster.m_20182_().m_82520_(0.0, 0.95, 0.0), this.dual ? 1.18 : 1.0, this.age * 0.72);
            if (this.dual) {
               Vec3 right = new Vec3(-direction.f_82481_, 0.0, direction.f_82479_);
               // The phantom sways up to 1.6 to either side via sin(age * 0.42) and its vortex
               // spins opposite to the main one.
               Vec3 phantom = caster.m_20182_().m_82549_(right.m_82490_(Math.sin(this.age * 0.42) * 1.6)).m_82520_(0.0, 0.85, 0.0);
               NarutoNpcSecondWaveCombat.fangVortex(level, phantom, 0.72, -this.age * 0.80);
            }

            double contact = this.dual ? 5.0 : 4.0;
            // A hit needs m_20280_ below 4.0 or 5.0 and a hit left; in dual mode the second hit
            // also needs age at least 4, so two hits cannot land on the same or consecutive early
            // ticks.
            if (caster.m_20280_(target) < contact && this.hits < (this.dual ? 2 : 1) && (!this.dual || this.age >= this.hits * 4)) {
               NarutoNpcSecondWaveCombat.damage(level, caster, target, this.power * (this.dual ? 0.78F : 1.25F));
               NarutoNpcSecondWaveCombat.pushFrom(caster.m_20182_(), target, this.dual ? 1.25 : 1.80, 0.45);
               NarutoNpcSecondWaveCombat.burst(level, target.m_20182_().m_82520_(0.0, 1.0, 0.0), NarutoNpcSecondWaveCombat.FANG_WHITE, 28, 0.75);
               this.hits++;
               // After the second dual hit two crossing lines are drawn over the target to mark
               // the finished combo.
               if (this.dual && this.hits == 2) {
                  NarutoNpcSecondWaveCombat.particleLine(level, target.m_20182_().m_82520_(-1.5, 0.2, -1.5), target.m_20182_().m_82520_(1.5, 2.1, 1.5), NarutoNpcSecondWaveCombat.FANG_WHITE, 24);
                  NarutoNpcSecondWaveCombat.particleLine(level, target.m_20182_().m_82520_(1.5, 0.2, -1.5), target.m_20182_().m_82520_(-1.5, 2.1, 1.5), NarutoNpcSecondWaveCombat.FANG_WHITE, 24);
               }
            }

            this.age++;
            return true;
         } else {
            return false;
         }
      }
   }

   /**
    * Draws the gate aura around the caster for its remaining life, with extra particles while the
    * caster is moving.
    */
   private static final class FifthGateAura implements NarutoNpcSecondWaveCombat.ActiveTechnique {
      private final UUID casterUuid;
      private int life;

      private FifthGateAura(UUID casterUuid, int life) {
         this.casterUuid = casterUuid;
         this.life = life;
      }

      @Override
      public boolean tick(ServerLevel level) {
         // life is decremented in the condition, so a life of 280 yields 280 drawn ticks.
         if (level.m_8791_(this.casterUuid) instanceof NarutoNpcEntity caster && caster.m_6084_() && this.life-- > 0) {
            if (this.life % 3 == 0) {
               NarutoNpcSecondWaveCombat.gateAura(level, caster, 13);
            }

            // The extra burst fires every 8 ticks only when m_165925_ of the caster's m_20184_
            // value is above 0.02.
            if (this.life % 8 == 0 && caster.m_20184_().m_165925_() > 0.02) {
               NarutoNpcSecondWaveCombat.burst(level, caster.m_20182_().m_82520_(0.0, 0.9, 0.0), NarutoNpcSecondWaveCombat.GATE_GREEN, 16, 0.38);
            }

            return true;
         } else {
            return false;
         }
      }
   }

   /**
    * A 23-tick sequence: launch both upward, circle the target for 15 ticks, drive both down, then
    * slam at ground level.
    */
   private static final class FrontLotus implements NarutoNpcSecondWaveCombat.ActiveTechnique {
      private final UUID casterUuid;
      private final UUID targetUuid;
      private final float power;
      private int age;

      private FrontLotus(UUID casterUuid, UUID targetUuid, float power) {
         this.casterUuid = casterUuid;
         this.targetUuid = targetUuid;
         this.power = power;
      }

      @Override
      public boolean tick(ServerLevel level) {
         if (level.m_8791_(this.casterUuid) instanceof NarutoNpcEntity caster
            && level.m_8791_(this.targetUuid) instanceof LivingEntity target
            && caster.m_6084_()
            && target.m_6084_()) {
            // Opening hit of power * 0.42 and upward motion for both target and caster.
            if (this.age == 0) {
               NarutoNpcSecondWaveCombat.damage(level, caster, target, this.power * 0.42F);
               target.m_20334_(0.0, 1.15, 0.0);
               caster.m_20334_(0.0, 1.05, 0.0);
               NarutoNpcSecondWaveCombat.burst(level, target.m_20182_().m_82520_(0.0, 0.6, 0.0), ParticleTypes.f_123766_, 10, 0.35);
            } else if (this.age < 16) {
               double angle = this.age * 0.78;
               Vec3 around = target.m_20182_().m_82520_(Math.cos(angle) * 0.85, 0.25, Math.sin(angle) * 0.85);
               caster.m_6021_(around.f_82479_, around.f_82480_, around.f_82481_);
               NarutoNpcSecondWaveCombat.verticalRing(
                  level, target.m_20182_().m_82520_(0.0, 0.9, 0.0), ParticleTypes.f_123796_, 0.85, 14, angle
               );
               NarutoNpcSecondWaveCombat.immobilize(target, 3);
            } else if (this.age == 16) {
               target.m_20334_(0.0, -2.4, 0.0);
               caster.m_20334_(0.0, -2.2, 0.0);
            } else if (this.age == 22) {
               // Both are snapped to the MOTION_BLOCKING_NO_LEAVES heightmap value at the target's
               // column, the caster 0.80 along x, so the impact happens at ground level wherever
               // the fall stopped.
               int groundY = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, target.m_146903_(), target.m_146907_());
               target.m_6021_(target.m_20185_(), groundY, target.m_20189_());
               caster.m_6021_(target.m_20185_() + 0.80, groundY, target.m_20189_());
               NarutoNpcSecondWaveCombat.damage(level, caster, target, this.power * 1.35F);
               NarutoNpcSecondWaveCombat.groundImpact(level, caster, target.m_20182_(), 5.0, this.power * 0.42F, NarutoNpcSecondWaveCombat.FANG_WHITE);
               return false;
            }

            this.age++;
            return true;
         } else {
            return false;
         }
      }
   }

   /**
    * Choji grows in place for 18 ticks, then jumps to 2 from the target and slams an 8.5-radius
    * area.
    */
   private static final class GiantSlam implements NarutoNpcSecondWaveCombat.ActiveTechnique {
      private final UUID casterUuid;
      private final UUID targetUuid;
      private final float power;
      private int age;

      private GiantSlam(UUID casterUuid, UUID targetUuid, float power) {
         this.casterUuid = casterUuid;
         this.targetUuid = targetUuid;
         this.power = power;
      }

      @Override
      public boolean tick(ServerLevel level) {
         // Only the caster must pass m_6084_; the target just has to be found, and the slam hurts
         // it only through the area damage.
         if (level.m_8791_(this.casterUuid) instanceof NarutoNpcEntity caster
            && level.m_8791_(this.targetUuid) instanceof LivingEntity target
            && caster.m_6084_()) {
            caster.m_21573_().m_26573_();
            // The ground ring widens by 0.04 per tick of charge, from 2.2 to about 2.9.
            if (this.age % 3 == 0) {
               NarutoNpcSecondWaveCombat.burst(level, caster.m_20182_().m_82520_(0.0, caster.m_20206_(), 0.0), ParticleTypes.f_123759_, 12, 1.4);
               NarutoNpcSecondWaveCombat.ring(level, caster.m_20182_().m_82520_(0.0, 0.12, 0.0), ParticleTypes.f_123796_, 2.2 + this.age * 0.04, 28);
            }

            // Ages 0 to 17 keep charging; age 18 teleports and slams, so a target at the center
            // takes the full power * 1.55 scale.
            if (this.age++ < 18) {
               return true;
            } else {
               NarutoNpcSecondWaveCombat.teleportToward(caster, target, 2.0);
               NarutoNpcSecondWaveCombat.groundImpact(level, caster, target.m_20182_(), 8.5, this.power * 1.55F, NarutoNpcSecondWaveCombat.STEEL);
               return false;
            }
         } else {
            return false;
         }
      }
   }

   /**
    * Swings a steel ball from the caster to the target over 18 ticks and hits on the 19th.
    */
   private static final class IronBallSwing implements NarutoNpcSecondWaveCombat.ActiveTechnique {
      private final UUID casterUuid;
      private final UUID targetUuid;
      private final float power;
      private int age;

      private IronBallSwing(UUID casterUuid, UUID targetUuid, float power) {
         this.casterUuid = casterUuid;
         this.targetUuid = targetUuid;
         this.power = power;
      }

      @Override
      public boolean tick(ServerLevel level) {
         if (level.m_8791_(this.casterUuid) instanceof NarutoNpcEntity caster
            && level.m_8791_(this.targetUuid) instanceof LivingEntity target
            && caster.m_6084_()
            && target.m_6084_()) {
            Vec3 start = caster.m_146892_().m_82520_(0.0, -0.45, 0.0);
            Vec3 toTarget = target.m_20182_().m_82520_(0.0, 0.70, 0.0).m_82546_(start);
            Vec3 forward = NarutoNpcSecondWaveCombat.horizontal(toTarget);
            Vec3 right = new Vec3(-forward.f_82481_, 0.0, forward.f_82479_);
            // progress goes 0, 1/18, ... 1 and is capped so the ball stays on the target for the
            // final tick.
            double progress = Math.min(1.0, this.age / 18.0);
            // The ball moves along the line to the target, swinging sideways by sin(2 * PI *
            // progress) * 2.10 and rising by sin(PI * progress) * 1.60: at progress 0.25 it is 2.1
            // to the right and about 1.13 up, at 0.5 centred and 1.6 up, at 0.75 2.1 to the left.
            Vec3 ball = start.m_82549_(toTarget.m_82490_(progress))
               .m_82549_(right.m_82490_(Math.sin(progress * Math.PI * 2.0) * 2.10))
               .m_82520_(0.0, Math.sin(progress * Math.PI) * 1.60, 0.0);
            NarutoNpcSecondWaveCombat.particleLine(level, start, ball, NarutoNpcSecondWaveCombat.STEEL, 16);
            NarutoNpcSecondWaveCombat.sphere(level, ball, NarutoNpcSecondWaveCombat.STEEL, 0.85, 28);
            // At age 18 the ball has reached progress 1, so the hit lands exactly where it was
            // last drawn.
            if (this.age++ < 18) {
               return true;
            } else {
               NarutoNpcSecondWaveCombat.damage(level, caster, target, this.power * 1.65F);
               NarutoNpcSecondWaveCombat.groundImpact(level, caster, target.m_20182_(), 4.8, this.power * 0.45F, NarutoNpcSecondWaveCombat.STEEL);
               return false;
            }
         } else {
            return false;
         }
      }
   }

   /**
    * Ino scrambles the target for 60 ticks with short effects and random shoves, then ends with
    * one hit.
    */
   private static final class MindConfusion implements NarutoNpcSecondWaveCombat.ActiveTechnique {
      private final UUID casterUuid;
      private final UUID targetUuid;
      private final float power;
      private int life = 60;

      private MindConfusion(UUID casterUuid, UUID targetUuid, float power) {
         this.casterUuid = casterUuid;
         this.targetUuid = targetUuid;
         this.power = power;
      }

      @Override
      public boolean tick(ServerLevel level) {
         if (level.m_8791_(this.casterUuid) instanceof NarutoNpcEntity caster
            && level.m_8791_(this.targetUuid) instanceof LivingEntity target
            && caster.m_6084_()
            && target.m_6084_()) {
            // Both effects last only 8 ticks and are reapplied every step, so they stop shortly
            // after the technique does.
            target.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 8, 2, false, false));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 8, 2, false, false));
            if (this.life % 3 == 0) {
               Vec3 head = target.m_146892_();
               NarutoNpcSecondWaveCombat.ring(level, head.m_82520_(0.0, -0.30, 0.0), NarutoNpcSecondWaveCombat.MIND_PURPLE, 0.85, 22);
               NarutoNpcSecondWaveCombat.verticalRing(level, head, NarutoNpcSecondWaveCombat.MIND_PINK, 0.72, 20, this.life * 0.20);
               NarutoNpcSecondWaveCombat.verticalRing(level, head, NarutoNpcSecondWaveCombat.MIND_PURPLE, 0.58, 18, -this.life * 0.24);
            }

            // Every ninth life value the horizontal motion is replaced with a random value centred
            // on zero scaled by 0.38, keeping the current vertical motion.
            if (this.life % 9 == 0) {
               target.m_20334_((target.m_217043_().m_188500_() - 0.5) * 0.38, target.m_20184_().f_82480_, (target.m_217043_().m_188500_() - 0.5) * 0.38);
               target.f_19812_ = true;
            }

            // The closing hit of power * 0.72 happens on the tick life reaches 0, after 60 steps.
            if (--this.life <= 0) {
               NarutoNpcSecondWaveCombat.damage(level, caster, target, this.power * 0.72F);
               NarutoNpcSecondWaveCombat.burst(level, target.m_146892_(), NarutoNpcSecondWaveCombat.MIND_PURPLE, 44, 0.80);
               return false;
            } else {
               return true;
            }
         } else {
            return false;
         }
      }
   }

   /**
    * Ino freezes caster and target for 80 ticks with a beam between their eye positions, dealing
    * small hits, then blinds and scrambles the target.
    */
   private static final class MindTransfer implements NarutoNpcSecondWaveCombat.ActiveTechnique {
      private final UUID casterUuid;
      private final UUID targetUuid;
      private final float power;
      private int life = 80;

      private MindTransfer(UUID casterUuid, UUID targetUuid, float power) {
         this.casterUuid = casterUuid;
         this.targetUuid = targetUuid;
         this.power = power;
      }

      @Override
      public boolean tick(ServerLevel level) {
         // The technique ends early when m_20280_ between caster and target goes above 900.0.
         if (level.m_8791_(this.casterUuid) instanceof NarutoNpcEntity caster
            && level.m_8791_(this.targetUuid) instanceof LivingEntity target
            && caster.m_6084_()
            && target.m_6084_()
            && caster.m_20280_(target) <= 900.0) {
            caster.m_21573_().m_26573_();
            caster.m_20256_(Vec3.f_82478_);
            NarutoNpcSecondWaveCombat.immobilize(target, 5);
            // The beam has 27 points alternating pink and purple, with a 0.12 wobble of three
            // waves whose phase shifts as life falls.
            if (this.life % 3 == 0) {
               Vec3 start = caster.m_146892_();
               Vec3 end = target.m_146892_();
               Vec3 delta = end.m_82546_(start);

               for (int i = 0; i <= 26; i++) {
                  double progress = i / 26.0;
                  Vec3 point = start.m_82549_(delta.m_82490_(progress)).m_82520_(0.0, Math.sin(progress * Math.PI * 6.0 + this.life * 0.25) * 0.12, 0.0);
                  level.m_8767_(i % 2 == 0 ? NarutoNpcSecondWaveCombat.MIND_PINK : NarutoNpcSecondWaveCombat.MIND_PURPLE, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.03, 0.03, 0.03, 0.0);
               }

               NarutoNpcSecondWaveCombat.mindRings(level, target.m_146892_(), 0.62);
            }

            // Small hits land at life 80, 64, 48, 32 and 16, five in all at power * 0.13.
            if (this.life % 16 == 0) {
               NarutoNpcSecondWaveCombat.damage(level, caster, target, this.power * 0.13F);
            }

            // On the 80th step life reaches 0 and the finishing effects and power * 0.45 hit are
            // applied.
            if (--this.life > 0) {
               return true;
            } else {
               target.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 55, 0));
               target.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 100, 1));
               NarutoNpcSecondWaveCombat.damage(level, caster, target, this.power * 0.45F);
               NarutoNpcSecondWaveCombat.burst(level, target.m_146892_(), NarutoNpcSecondWaveCombat.MIND_PINK, 38, 0.70);
               return false;
            }
         } else {
            return false;
         }
      }
   }

   /**
    * Eight palm strikes three ticks apart, relocating the caster around the target each time,
    * followed by a finishing hit, a long f_19613_ effect and a push.
    */
   private static final class NejiPalms implements NarutoNpcSecondWaveCombat.ActiveTechnique {
      private final UUID casterUuid;
      private final UUID targetUuid;
      private final float power;
      private int step;
      private int delay;

      private NejiPalms(UUID casterUuid, UUID targetUuid, float power) {
         this.casterUuid = casterUuid;
         this.targetUuid = targetUuid;
         this.power = power;
      }

      @Override
      public boolean tick(ServerLevel level) {
         // Unlike the other delayed sequences, the entity and range checks run before the wait, so
         // the sequence ends as soon as m_20280_ exceeds 48.0 even between strikes.
         if (level.m_8791_(this.casterUuid) instanceof NarutoNpcEntity caster
            && level.m_8791_(this.targetUuid) instanceof LivingEntity target
            && caster.m_6084_()
            && target.m_6084_()
            && !(caster.m_20280_(target) > 48.0)) {
            // The hold is refreshed on waiting ticks too, so the target stays pinned between
            // strikes.
            NarutoNpcSecondWaveCombat.immobilize(target, 6);
            if (this.delay-- > 0) {
               return true;
            } else {
               // Each strike moves 0.72 * PI radians around the target with an alternating plus or
               // minus 0.35 offset; step 0 sits at 0.35 radians, step 1 at about 1.91.
               double angle = this.step * Math.PI * 0.72 + (this.step % 2 == 0 ? 0.35 : -0.35);
               Vec3 destination = target.m_20182_().m_82520_(Math.cos(angle) * 1.05, 0.0, Math.sin(angle) * 1.05);
               Vec3 old = caster.m_20182_();
               caster.m_6021_(destination.f_82479_, target.m_20186_(), destination.f_82481_);
               NarutoNpcSecondWaveCombat.particleLine(level, old.m_82520_(0.0, 1.0, 0.0), destination.m_82520_(0.0, 1.0, 0.0), NarutoNpcSecondWaveCombat.PALE_BLUE, 10);

               // Three dot bursts at random points on the target's body, 0.35 to 1.65 above its
               // feet.
               for (int palm = 0; palm < 3; palm++) {
                  Vec3 hit = target.m_20182_()
                     .m_82520_((caster.m_217043_().m_188500_() - 0.5) * 0.65, 0.35 + caster.m_217043_().m_188500_() * 1.30, (caster.m_217043_().m_188500_() - 0.5) * 0.65);
                  NarutoNpcSecondWaveCombat.burst(level, hit, (ParticleOptions)ModParticles.BLUE_TENKETSU_DOT.get(), 4, 0.08);
               }

               NarutoNpcSecondWaveCombat.damage(level, caster, target, this.power * 0.16F);
               if (target instanceof ServerPlayer player) {
                  PlayerSkillData.consumeChakra(player, 14);
               }

               level.m_5594_(null, target.m_20183_(), SoundEvents.f_12316_, SoundSource.HOSTILE, 0.65F, 1.40F + this.step * 0.035F);
               this.step++;
               // delay 2 makes the next two calls wait, so strikes fall on every third tick; the
               // first strike is immediate because delay starts at 0.
               this.delay = 2;
               // After the eighth strike the finisher adds power * 0.38, for a total of 8 * 0.16 +
               // 0.38 = 1.66 times power.
               if (this.step < 8) {
                  return true;
               } else {
                  NarutoNpcSecondWaveCombat.damage(level, caster, target, this.power * 0.38F);
                  target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 150, 4));
                  NarutoNpcSecondWaveCombat.sphere(level, target.m_20182_().m_82520_(0.0, 1.0, 0.0), NarutoNpcSecondWaveCombat.CHAKRA_BLUE, 1.25, 48);
                  NarutoNpcSecondWaveCombat.ring(level, target.m_20182_().m_82520_(0.0, 1.0, 0.0), NarutoNpcSecondWaveCombat.PALE_BLUE, 1.80, 42);
                  NarutoNpcSecondWaveCombat.pushFrom(caster.m_20182_(), target, 1.20, 0.35);
                  return false;
               }
            }
         } else {
            return false;
         }
      }
   }

   /**
    * Shino's swarm flies from the stored origin to the target for 14 ticks, then clings to it
    * until age 92, hurting and draining it every tenth tick.
    */
   private static final class ParasiticSwarm implements NarutoNpcSecondWaveCombat.ActiveTechnique {
      private final UUID casterUuid;
      private final UUID targetUuid;
      /**
       * Fixed at cast time, so the flight starts where the caster stood even if it moves
       * afterwards.
       */
      private final Vec3 origin;
      private final float power;
      private int age;

      private ParasiticSwarm(UUID casterUuid, UUID targetUuid, Vec3 origin, float power) {
         this.casterUuid = casterUuid;
         this.targetUuid = targetUuid;
         this.origin = origin;
         this.power = power;
      }

      @Override
      public boolean tick(ServerLevel level) {
         if (level.m_8791_(this.casterUuid) instanceof NarutoNpcEntity caster
            && level.m_8791_(this.targetUuid) instanceof LivingEntity target
            && caster.m_6084_()
            && target.m_6084_()) {
            if (this.age < 14) {
               // progress runs from 1/14 to 1, so the last flight tick places the clouds at the
               // target's m_146892_ point.
               double progress = (this.age + 1) / 14.0;
               Vec3 center = this.origin.m_165921_(target.m_146892_(), progress);

               // Three clouds 120 degrees apart orbit the moving center at 0.45 to give the swarm
               // some width.
               for (int swarm = 0; swarm < 3; swarm++) {
                  double angle = this.age * 0.55 + swarm * Math.PI * 2.0 / 3.0;
                  NarutoNpcSecondWaveCombat.bugCloud(
                     level, center.m_82520_(Math.cos(angle) * 0.45, Math.sin(angle * 1.4) * 0.25, Math.sin(angle) * 0.45), 0.28, 7
                  );
               }
            } else {
               Vec3 center = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.55, 0.0);
               NarutoNpcSecondWaveCombat.bugCloud(level, center, 1.15, 28);
               target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 8, 2, false, false));
               // Ages 20, 30, ... 90 deal damage, eight hits of power * 0.19, and each drains 16
               // chakra from a player target.
               if (this.age % 10 == 0) {
                  NarutoNpcSecondWaveCombat.damage(level, caster, target, this.power * 0.19F);
                  if (target instanceof ServerPlayer player) {
                     PlayerSkillData.consumeChakra(player, 16);
                  }
               }
            }

            // True through age 91, so the body also runs once at age 92 before the technique ends,
            // 93 ticks in all.
            return this.age++ < 92;
         } else {
            return false;
         }
      }
   }

   /**
    * Six strikes three ticks apart from alternating heights around the target, then a heavy
    * downward hit and ground impact.
    */
   private static final class ReverseLotus implements NarutoNpcSecondWaveCombat.ActiveTechnique {
      private final UUID casterUuid;
      private final UUID targetUuid;
      private final float power;
      private int step;
      private int delay;

      private ReverseLotus(UUID casterUuid, UUID targetUuid, float power) {
         this.casterUuid = casterUuid;
         this.targetUuid = targetUuid;
         this.power = power;
      }

      @Override
      public boolean tick(ServerLevel level) {
         // The wait is counted before the lookups, so waiting ticks cannot cancel the sequence.
         if (this.delay-- > 0) {
            return true;
         }

         if (level.m_8791_(this.casterUuid) instanceof NarutoNpcEntity caster
            && level.m_8791_(this.targetUuid) instanceof LivingEntity target
            && caster.m_6084_()
            && target.m_6084_()) {
            Vec3 old = caster.m_20182_();
            double angle = this.step * Math.PI * 0.67;
            // Strike positions step 0.67 * PI radians around the target at radius 1.15 and
            // alternate between 0.25 and 1.0 above its feet.
            Vec3 destination = target.m_20182_().m_82520_(Math.cos(angle) * 1.15, this.step % 2 == 0 ? 0.25 : 1.0, Math.sin(angle) * 1.15);
            caster.m_6021_(destination.f_82479_, destination.f_82480_, destination.f_82481_);
            NarutoNpcSecondWaveCombat.particleLine(level, old.m_82520_(0.0, 1.0, 0.0), destination.m_82520_(0.0, 1.0, 0.0), NarutoNpcSecondWaveCombat.GATE_GREEN, 18);
            NarutoNpcSecondWaveCombat.damage(level, caster, target, this.power * 0.32F);
            NarutoNpcSecondWaveCombat.immobilize(target, 5);
            NarutoNpcSecondWaveCombat.burst(level, target.m_20182_().m_82520_(0.0, 1.0, 0.0), ParticleTypes.f_123766_, 8, 0.42);
            this.step++;
            // With delay 2 strikes land on every third tick, starting at once because delay begins
            // at 0.
            this.delay = 2;
            // The sixth strike is followed on the same tick by power * 1.25, downward motion and a
            // 6.5-radius impact; direct damage totals 6 * 0.32 + 1.25 = 3.17 times power.
            if (this.step < 6) {
               return true;
            } else {
               NarutoNpcSecondWaveCombat.damage(level, caster, target, this.power * 1.25F);
               target.m_20334_(0.0, -1.8, 0.0);
               NarutoNpcSecondWaveCombat.groundImpact(level, caster, target.m_20182_(), 6.5, this.power * 0.50F, NarutoNpcSecondWaveCombat.GATE_GREEN);
               return false;
            }
         } else {
            return false;
         }
      }
   }

   /**
    * Choji rolls at the target for 34 ticks, hitting every enemy he touches once.
    */
   private static final class RollingTank implements NarutoNpcSecondWaveCombat.ActiveTechnique {
      private final UUID casterUuid;
      private final UUID targetUuid;
      private final float power;
      /**
       * UUIDs of enemies already hit by this roll; it lives only as long as this object.
       */
      private final Set<UUID> hit = new HashSet<>();
      private int life = 34;

      private RollingTank(UUID casterUuid, UUID targetUuid, float power) {
         this.casterUuid = casterUuid;
         this.targetUuid = targetUuid;
         this.power = power;
      }

      @Override
      public boolean tick(ServerLevel level) {
         // The target only has to be found, not pass m_6084_, so the roll continues after it dies
         // and can still strike others nearby.
         if (level.m_8791_(this.casterUuid) instanceof NarutoNpcEntity caster
            && level.m_8791_(this.targetUuid) instanceof LivingEntity target
            && caster.m_6084_()
            && this.life-- > 0) {
            Vec3 direction = NarutoNpcSecondWaveCombat.horizontal(target.m_20182_().m_82546_(caster.m_20182_()));
            // On the ground the roll gets a small 0.08 upward push; in the air it keeps its
            // current vertical speed so it can fall.
            caster.m_20256_(direction.m_82490_(1.05).m_82520_(0.0, caster.m_20096_() ? 0.08 : caster.m_20184_().f_82480_, 0.0));
            caster.f_19812_ = true;
            NarutoNpcSecondWaveCombat.fangVortex(level, caster.m_20182_().m_82520_(0.0, 0.75, 0.0), 1.25, this.life * 0.65);
            NarutoNpcSecondWaveCombat.burst(level, caster.m_20182_().m_82549_(direction.m_82490_(-0.80)).m_82520_(0.0, 0.25, 0.0), ParticleTypes.f_123759_, 8, 0.45);

            // each victim is hit at most once per roll
            for (LivingEntity victim : level.m_6443_(
               LivingEntity.class,
               caster.m_20191_().m_82400_(1.35),
               living -> NarutoNpcSecondWaveCombat.validEnemy(caster, living) && this.hit.add(living.m_20148_())
            )) {
               // The UUID was recorded inside the filter, so a victim still touching the roll on
               // later ticks is rejected there and damaged only once.
               NarutoNpcSecondWaveCombat.damage(level, caster, victim, this.power * 1.15F);
               NarutoNpcSecondWaveCombat.pushFrom(caster.m_20182_(), victim, 2.10, 0.55);
               NarutoNpcSecondWaveCombat.burst(level, victim.m_20182_().m_82520_(0.0, 1.0, 0.0), ParticleTypes.f_123797_, 20, 0.55);
            }

            return true;
         } else {
            return false;
         }
      }
   }

   /**
    * Neji's spinning defence lasts 30 ticks, drawing a sphere every other tick and repelling
    * enemies within 2.7 every fifth tick.
    */
   private static final class RotationDefense implements NarutoNpcSecondWaveCombat.ActiveTechnique {
      private final UUID casterUuid;
      private final float power;
      private int life = 30;

      private RotationDefense(UUID casterUuid, float power) {
         this.casterUuid = casterUuid;
         this.power = power;
      }

      @Override
      public boolean tick(ServerLevel level) {
         // life 30 passes the check 30 times, leaving 29 down to 0 inside the body.
         if (level.m_8791_(this.casterUuid) instanceof NarutoNpcEntity caster && caster.m_6084_() && this.life-- > 0) {
            caster.m_21573_().m_26573_();
            if (this.life % 2 == 0) {
               Vec3 center = caster.m_20182_().m_82520_(0.0, 0.95, 0.0);
               NarutoNpcSecondWaveCombat.sphere(level, center, NarutoNpcSecondWaveCombat.PALE_BLUE, 2.45, 40);
               NarutoNpcSecondWaveCombat.ring(level, center.m_82520_(0.0, -0.65, 0.0), NarutoNpcSecondWaveCombat.CHAKRA_BLUE, 2.35, 32);
               NarutoNpcSecondWaveCombat.ring(level, center.m_82520_(0.0, 0.05, 0.0), NarutoNpcSecondWaveCombat.PALE_BLUE, 2.10, 28);
            }

            // Pulses at life 25, 20, 15, 10, 5 and 0, six in all, each power * 0.16 with a 2.20
            // push.
            if (this.life % 5 == 0) {
               for (LivingEntity target : level.m_6443_(
                  LivingEntity.class, caster.m_20191_().m_82400_(2.7), living -> NarutoNpcSecondWaveCombat.validEnemy(caster, living)
               )) {
                  NarutoNpcSecondWaveCombat.damage(level, caster, target, this.power * 0.16F);
                  NarutoNpcSecondWaveCombat.pushFrom(caster.m_20182_(), target, 2.20, 0.45);
                  NarutoNpcSecondWaveCombat.burst(level, target.m_20182_().m_82520_(0.0, 1.0, 0.0), ParticleTypes.f_175830_, 12, 0.35);
               }
            }

            return true;
         } else {
            return false;
         }
      }
   }

   /**
    * Holds the target in place for its life, drawing a shadow line from the caster, and clears the
    * target's binding entry whenever it stops.
    */
   private static final class ShadowBind implements NarutoNpcSecondWaveCombat.ActiveTechnique {
      private final UUID casterUuid;
      private final UUID targetUuid;
      private int life;

      private ShadowBind(UUID casterUuid, UUID targetUuid, int life) {
         this.casterUuid = casterUuid;
         this.targetUuid = targetUuid;
         this.life = life;
      }

      @Override
      public boolean tick(ServerLevel level) {
         // Any failing condition ends the bind, including running out of life and m_20280_ above
         // 1156.0.
         if (level.m_8791_(this.casterUuid) instanceof NarutoNpcEntity caster
            && level.m_8791_(this.targetUuid) instanceof LivingEntity target
            && caster.m_6084_()
            && target.m_6084_()
            && this.life-- > 0
            && !(caster.m_20280_(target) > 1156.0)) {
            NarutoNpcSecondWaveCombat.immobilize(target, 4);
            if (this.life % 3 == 0) {
               NarutoNpcSecondWaveCombat.shadowLine(level, caster.m_20182_().m_82520_(0.0, 0.05, 0.0), target.m_20182_().m_82520_(0.0, 0.05, 0.0), 34);
               NarutoNpcSecondWaveCombat.ring(level, target.m_20182_().m_82520_(0.0, 0.06, 0.0), NarutoNpcSecondWaveCombat.SHADOW, 0.72, 20);
            }

            return true;
         } else {
            // This runs on every ending path, so a binding entry does not outlive its ShadowBind,
            // and any ShadowStrangle on the same target stops on its next tick.
            NarutoNpcSecondWaveCombat.SHADOW_BOUND_UNTIL.remove(this.targetUuid);
            return false;
         }
      }
   }

   /**
    * Eight shadow spikes two ticks apart in a widening circle around the target, then a final
    * burst.
    */
   private static final class ShadowStitches implements NarutoNpcSecondWaveCombat.ActiveTechnique {
      private final UUID casterUuid;
      private final UUID targetUuid;
      private final float power;
      private int spike;
      private int delay;

      private ShadowStitches(UUID casterUuid, UUID targetUuid, float power) {
         this.casterUuid = casterUuid;
         this.targetUuid = targetUuid;
         this.power = power;
      }

      @Override
      public boolean tick(ServerLevel level) {
         // The wait is counted before the lookups, so waiting ticks cannot cancel the spikes.
         if (this.delay-- > 0) {
            return true;
         }

         if (level.m_8791_(this.casterUuid) instanceof NarutoNpcEntity caster
            && level.m_8791_(this.targetUuid) instanceof LivingEntity target
            && caster.m_6084_()
            && target.m_6084_()) {
            // Spikes step 45 degrees and move outward from 0.5 to 0.5 + 7 * 0.16 = 1.62; each
            // leans 0.7 back toward the target while rising 2.5.
            double angle = Math.PI * 2.0 * this.spike / 8.0;
            Vec3 base = target.m_20182_().m_82520_(Math.cos(angle) * (0.5 + this.spike * 0.16), 0.05, Math.sin(angle) * (0.5 + this.spike * 0.16));
            NarutoNpcSecondWaveCombat.particleLine(level, base, base.m_82520_(-Math.cos(angle) * 0.7, 2.5, -Math.sin(angle) * 0.7), this.spike % 2 == 0 ? NarutoNpcSecondWaveCombat.SHADOW : NarutoNpcSecondWaveCombat.SHADOW_PURPLE, 15);
            NarutoNpcSecondWaveCombat.damage(level, caster, target, this.power * 0.20F);
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 45, 5));
            this.spike++;
            // delay 1 puts spikes on every other tick; total damage is 8 * 0.20 + 0.40 = 2.0 times
            // power.
            this.delay = 1;
            if (this.spike < 8) {
               return true;
            } else {
               NarutoNpcSecondWaveCombat.burst(level, target.m_20182_().m_82520_(0.0, 1.0, 0.0), ParticleTypes.f_123762_, 42, 0.90);
               NarutoNpcSecondWaveCombat.damage(level, caster, target, this.power * 0.40F);
               return false;
            }
         } else {
            return false;
         }
      }
   }

   /**
    * Squeezes a bound target for 36 ticks with rising shadow lines and three hits, ending early if
    * the binding lapses.
    */
   private static final class ShadowStrangle implements NarutoNpcSecondWaveCombat.ActiveTechnique {
      private final UUID casterUuid;
      private final UUID targetUuid;
      private final float power;
      private int life = 36;

      private ShadowStrangle(UUID casterUuid, UUID targetUuid, float power) {
         this.casterUuid = casterUuid;
         this.targetUuid = targetUuid;
         this.power = power;
      }

      @Override
      public boolean tick(ServerLevel level) {
         // Checking isShadowBound every tick ties this technique to the binding entry that
         // ShadowBind or castShikamaru maintains.
         if (level.m_8791_(this.casterUuid) instanceof NarutoNpcEntity caster
            && level.m_8791_(this.targetUuid) instanceof LivingEntity target
            && caster.m_6084_()
            && target.m_6084_()
            && NarutoNpcSecondWaveCombat.isShadowBound(level, target)) {
            NarutoNpcSecondWaveCombat.immobilize(target, 5);
            if (this.life % 3 == 0) {
               Vec3 base = target.m_20182_().m_82520_(0.0, 0.05, 0.0);
               // Lines rise from 0.35 up to 0.35 plus 35/36 of the target's m_20206_ height as
               // life falls.
               double height = 0.35 + (36 - this.life) / 36.0 * target.m_20206_();
               NarutoNpcSecondWaveCombat.particleLine(level, base.m_82520_(-0.42, 0.0, 0.0), base.m_82520_(-0.18, height, 0.0), NarutoNpcSecondWaveCombat.SHADOW, 10);
               NarutoNpcSecondWaveCombat.particleLine(level, base.m_82520_(0.42, 0.0, 0.0), base.m_82520_(0.18, height, 0.0), NarutoNpcSecondWaveCombat.SHADOW_PURPLE, 10);
            }

            // Hits land at life 36, 24 and 12, three of power * 0.35.
            if (this.life % 12 == 0) {
               NarutoNpcSecondWaveCombat.damage(level, caster, target, this.power * 0.35F);
               NarutoNpcSecondWaveCombat.ring(level, target.m_146892_(), NarutoNpcSecondWaveCombat.SHADOW_PURPLE, 0.70, 22);
            }

            // Life values 36 down to 1 run the body; the step that brings life to 0 returns false.
            return --this.life > 0;
         } else {
            return false;
         }
      }
   }

   /**
    * Kiba charges as a three-headed vortex for 31 ticks, landing one big hit when close enough.
    */
   private static final class ThreeHeadedWolf implements NarutoNpcSecondWaveCombat.ActiveTechnique {
      private final UUID casterUuid;
      private final UUID targetUuid;
      private final float power;
      private int age;
      private boolean hit;

      private ThreeHeadedWolf(UUID casterUuid, UUID targetUuid, float power) {
         this.casterUuid = casterUuid;
         this.targetUuid = targetUuid;
         this.power = power;
      }

      @Override
      public boolean tick(ServerLevel level) {
         if (level.m_8791_(this.casterUuid) instanceof NarutoNpcEntity caster
            && level.m_8791_(this.targetUuid) instanceof LivingEntity target
            && caster.m_6084_()
            && target.m_6084_()) {
            if (this.age == 0) {
               NarutoNpcSecondWaveCombat.burst(level, caster.m_20182_().m_82520_(0.0, 1.0, 0.0), ParticleTypes.f_123759_, 75, 1.45);
            }

            Vec3 direction = NarutoNpcSecondWaveCombat.horizontal(target.m_20182_().m_82546_(caster.m_20182_()));
            caster.m_20256_(direction.m_82490_(1.42).m_82520_(0.0, 0.14, 0.0));
            caster.f_19812_ = true;
            Vec3 center = caster.m_20182_().m_82520_(0.0, 1.1, 0.0);
            NarutoNpcSecondWaveCombat.fangVortex(level, center, 1.75, this.age * 0.85);

            // Three head spheres sit 1.1 ahead of the vortex center and 0.68 apart sideways; the
            // middle one uses the white colour.
            for (int head = -1; head <= 1; head++) {
               Vec3 right = new Vec3(-direction.f_82481_, 0.0, direction.f_82479_);
               Vec3 headPos = center.m_82549_(direction.m_82490_(1.1)).m_82549_(right.m_82490_(head * 0.68)).m_82520_(0.0, 0.3, 0.0);
               NarutoNpcSecondWaveCombat.sphere(level, headPos, head == 0 ? NarutoNpcSecondWaveCombat.FANG_WHITE : ParticleTypes.f_123796_, 0.38, 10);
            }

            // The hit flag allows one strike per charge, once m_20280_ is below 8.0: power * 2.05
            // directly plus an area hit of power * 0.55 with radius 5.0.
            if (!this.hit && caster.m_20280_(target) < 8.0) {
               this.hit = true;
               NarutoNpcSecondWaveCombat.damage(level, caster, target, this.power * 2.05F);
               NarutoNpcSecondWaveCombat.areaDamage(level, caster, target.m_20182_(), 5.0, this.power * 0.55F, 2.3);
               NarutoNpcSecondWaveCombat.burst(level, target.m_20182_().m_82520_(0.0, 1.0, 0.0), ParticleTypes.f_123813_, 6, 0.90);
               NarutoNpcSecondWaveCombat.ring(level, target.m_20182_().m_82520_(0.0, 1.0, 0.0), NarutoNpcSecondWaveCombat.FANG_WHITE, 3.2, 54);
            }

            // Runs for ages 0 to 30 whether or not the hit has landed.
            return this.age++ < 30;
         } else {
            return false;
         }
      }
   }

   /**
    * Tenten drops twelve weapon projectiles onto the target, one every other tick, from points
    * scattered above it.
    */
   private static final class WeaponRain implements NarutoNpcSecondWaveCombat.ActiveTechnique {
      private final UUID casterUuid;
      private final UUID targetUuid;
      private final float power;
      private int weapon;
      private int delay;

      private WeaponRain(UUID casterUuid, UUID targetUuid, float power) {
         this.casterUuid = casterUuid;
         this.targetUuid = targetUuid;
         this.power = power;
      }

      @Override
      public boolean tick(ServerLevel level) {
         // The wait is counted before the lookups, so waiting ticks cannot cancel the rain.
         if (this.delay-- > 0) {
            return true;
         }

         if (level.m_8791_(this.casterUuid) instanceof NarutoNpcEntity caster
            && level.m_8791_(this.targetUuid) instanceof LivingEntity target
            && caster.m_6084_()
            && target.m_6084_()) {
            // Each weapon turns 2.399 radians further; its distance cycles 3, 4, 5 and its height
            // cycles 5 to 8. Weapon 5, for example, starts at angle 11.995 radians, distance 5 and
            // height 6.
            double angle = this.weapon * 2.399;
            Vec3 start = target.m_20182_().m_82520_(Math.cos(angle) * (3.0 + this.weapon % 3), 5.0 + this.weapon % 4, Math.sin(angle) * (3.0 + this.weapon % 3));
            // launch spawns the projectile at the caster's position, so it is moved to the drop
            // point and re-aimed straight away.
            NinjaTechniqueProjectileEntity projectile = NarutoNpcSecondWaveCombat.launch(level, caster, target, "weapon", 1.0, this.power * 0.22F, 0.18);
            projectile.m_6034_(start.f_82479_, start.f_82480_, start.f_82481_);
            // Aims from the drop point at the target's m_146892_ point with speed 1.55, replacing
            // whatever motion launch gave it.
            projectile.m_20256_(target.m_146892_().m_82546_(start).m_82541_().m_82490_(1.55));
            NarutoNpcSecondWaveCombat.burst(level, start, ParticleTypes.f_123759_, 8, 0.25);
            this.weapon++;
            this.delay = 1;
            // delay 1 spaces the weapons two ticks apart; the twelfth one plays the closing sound
            // and ends the technique.
            if (this.weapon < 12) {
               return true;
            } else {
               level.m_5594_(null, target.m_20183_(), SoundEvents.f_11847_, SoundSource.HOSTILE, 1.1F, 1.2F);
               return false;
            }
         } else {
            return false;
         }
      }
   }
}
