/*
 * Keeps two server-wide lists of timed effects, tornadoes and thunder auras, which the start
 * methods fill and tick advances for one level at a time. The lists are static and shared by every
 * level. Each entry records its dimension, so tick and clear only touch entries belonging to the
 * level passed in. An entry is dropped once the game time reaches its expiry, or once its caster
 * can no longer be found by UUID. A tornado works from a fixed center, while an aura is re-centred
 * on the caster's current position on every tick.
 */
package org.miriro.mod;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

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
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class JutsuEffectManager {
    /**
     * The iterators in the tick methods remove entries in place, so each list is walked and
     * trimmed in a single pass.
     */
    private static final List<ActiveTornado> TORNADOES = new LinkedList<>();
    private static final List<ActiveThunderAura> THUNDER_AURAS = new LinkedList<>();

    private JutsuEffectManager() {
    }

    public static void startTornado(ServerLevel level, ServerPlayer caster, Vec3 center) {
        // Storing the caster's UUID rather than the player object lets a caster who leaves end the
        // effect at the next lookup. The expiry is 140 ticks after the current game time.
        TORNADOES.add(new ActiveTornado(level.m_46472_(), caster.m_20148_(), center, level.m_46467_(), level.m_46467_() + 140));
        level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, SoundEvents.f_11886_, SoundSource.PLAYERS, 1.20F, 1.45F);
    }

    public static void startThunderAura(ServerLevel level, ServerPlayer caster) {
        // The aura lasts 240 ticks from the current game time. Unlike a tornado, it stores no
        // position.
        THUNDER_AURAS.add(new ActiveThunderAura(level.m_46472_(), caster.m_20148_(), level.m_46467_(), level.m_46467_() + 240));
        level.m_5594_(null, caster.m_20183_(), SoundEvents.f_12521_, SoundSource.PLAYERS, 1.10F, 1.25F);
    }

    public static void tick(ServerLevel level) {
        tickTornadoes(level);
        tickThunderAuras(level);
    }

    /**
     * Only entries whose dimension matches this level are removed. Entries for other dimensions
     * stay queued.
     */
    public static void clear(ServerLevel level) {
        TORNADOES.removeIf(effect -> effect.dimension.equals(level.m_46472_()));
        THUNDER_AURAS.removeIf(effect -> effect.dimension.equals(level.m_46472_()));
    }

    private static void tickTornadoes(ServerLevel level) {
        long now = level.m_46467_();
        Iterator<ActiveTornado> iterator = TORNADOES.iterator();

        while (iterator.hasNext()) {
            ActiveTornado tornado = iterator.next();
            // An entry from another dimension is left untouched so that its own level's tick can
            // process it.
            if (!tornado.dimension.equals(level.m_46472_())) {
                continue;
            }
            // The check uses >=, so an effect started at time T is removed on tick T+140 and is
            // active on ticks T to T+139.
            if (now >= tornado.expiresAt) {
                iterator.remove();
                continue;
            }

            // A null result means the caster is no longer in the server's player list, and the
            // entry is dropped before any particles or damage.
            ServerPlayer caster = level.m_7654_().m_6846_().m_11259_(tornado.casterId);
            if (caster == null) {
                iterator.remove();
                continue;
            }

            double age = now - tornado.startedAt;
            double radius = 7.5D;
            int points = 18;
            // Particles are emitted only on even game times, which halves their rate.
            if (now % 2L == 0L) {
                for (int i = 0; i < points; i++) {
                    // The ring rotates 0.32 radians per tick of age, and the 18 points are spaced
                    // 2π/18 apart. Height cycles through six levels from 0 to 4.5 (i%6 × 0.9), so
                    // three points share each level. The swirl radius runs from 7.5 × 0.35 = 2.625
                    // at the bottom to 7.5 × 0.71 = 5.325 at the top, so the funnel widens upward.
                    double angle = age * 0.32D + (Math.PI * 2.0D * i / points);
                    double height = (i % 6) * 0.90D;
                    double swirlRadius = radius * (0.35D + height * 0.08D);
                    double x = tornado.center.f_82479_ + Math.cos(angle) * swirlRadius;
                    double z = tornado.center.f_82481_ + Math.sin(angle) * swirlRadius;
                    double y = tornado.center.f_82480_ + 0.35D + height;
                    level.m_8767_(ParticleTypes.f_123796_, x, y, z, 1, 0.05D, 0.04D, 0.05D, 0.025D);
                }
            }

            // The search box extends 7.5 blocks horizontally and 5.5 blocks vertically each way
            // from the center. It is a box, not a circle, so targets near its corners are also
            // affected.
            AABB area = new AABB(tornado.center, tornado.center).m_82377_(radius, 5.5D, radius);
            for (LivingEntity target : level.m_6443_(LivingEntity.class, area, entity ->
                entity.m_6084_() && entity != caster && !entity.m_5833_()
            )) {
                // This vector points from the target toward a point 2.2 blocks above the center.
                Vec3 toCenter = tornado.center.m_82520_(0.0D, 2.2D, 0.0D).m_82546_(target.m_20182_());
                // Rotating toCenter by 90° in the horizontal plane gives the swirl direction. When
                // the target is almost directly above or below that point the rotated vector is
                // near zero, so a fixed +X direction is used instead.
                Vec3 tangent = new Vec3(-toCenter.f_82481_, 0.0D, toCenter.f_82479_);
                if (tangent.m_82556_() < 0.0001D) {
                    tangent = new Vec3(1.0D, 0.0D, 0.0D);
                }

                // The pull combines 0.22 toward the center, 0.18 along the swirl and a constant
                // 0.11 upward.
                Vec3 pull = toCenter.m_82541_().m_82490_(0.22D)
                    .m_82549_(tangent.m_82541_().m_82490_(0.18D))
                    .m_82520_(0.0D, 0.11D, 0.0D);

                // The target's current velocity is cut to 35% before the pull is added. For
                // example, a velocity of (1, 0, 0) becomes (0.35, 0, 0) plus the pull.
                target.m_20256_(target.m_20184_().m_82490_(0.35D).m_82549_(pull));
                target.f_19812_ = true;
                target.f_19789_ = 0.0F;

                // Damage of 3 is dealt only when the game time is a multiple of 10, so a full
                // 140-tick tornado hits each target at most 14 times. The damage is attributed to
                // the caster.
                if (now % 10L == 0L) {
                    target.m_6469_(level.m_269111_().m_269075_(caster), 3.0F);
                }
            }
        }
    }

    private static void tickThunderAuras(ServerLevel level) {
        long now = level.m_46467_();
        Iterator<ActiveThunderAura> iterator = THUNDER_AURAS.iterator();

        while (iterator.hasNext()) {
            ActiveThunderAura aura = iterator.next();
            if (!aura.dimension.equals(level.m_46472_())) {
                continue;
            }
            if (now >= aura.expiresAt) {
                iterator.remove();
                continue;
            }

            ServerPlayer caster = level.m_7654_().m_6846_().m_11259_(aura.casterId);
            if (caster == null) {
                iterator.remove();
                continue;
            }

            double radius = 6.0D;
            // Particles are centred one block above the caster's current position and spread 2.7
            // (6 × 0.45) horizontally.
            if (now % 2L == 0L) {
                level.m_8767_(ParticleTypes.f_175830_, caster.m_20185_(), caster.m_20186_() + 1.0D, caster.m_20189_(), 12, radius * 0.45D, 0.75D, radius * 0.45D, 0.12D);
            }

            // Every 20 game ticks the aura pulses, which gives up to 12 pulses over its 240 ticks.
            // The search box is the caster's bounding box grown by 6 horizontally and 2.5
            // vertically.
            if (now % 20L == 0L) {
                level.m_5594_(null, caster.m_20183_(), SoundEvents.f_12089_, SoundSource.PLAYERS, 0.65F, 1.35F);
                AABB area = caster.m_20191_().m_82377_(radius, 2.5D, radius);
                for (LivingEntity target : level.m_6443_(LivingEntity.class, area, entity ->
                    entity.m_6084_() && entity != caster && !entity.m_5833_()
                )) {
                    target.m_6469_(level.m_269111_().m_269075_(caster), 6.0F);
                    // Each hit also applies a 40-tick effect at amplifier 1, and because pulses
                    // are 20 ticks apart this is reapplied before it runs out.
                    target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 1));
                    level.m_8767_(ParticleTypes.f_175830_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5D, target.m_20189_(), 18, 0.35D, 0.45D, 0.35D, 0.16D);
                }
            }
        }
    }

    private record ActiveTornado(ResourceKey<Level> dimension, UUID casterId, Vec3 center, long startedAt, long expiresAt) {
    }

    private record ActiveThunderAura(ResourceKey<Level> dimension, UUID casterId, long startedAt, long expiresAt) {
    }
}
