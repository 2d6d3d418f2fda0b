/*
 * Runs short, timed dash attacks for players from one static list that every level shares. A start
 * call removes any earlier strike by the same owner, records the owner's dimension and an end time
 * 14 or 17 ticks ahead, and plays the start effects. Each tick call then moves the owner along
 * their look direction, searches a box ahead of them for the closest living target, and passes a
 * hit to impact, which applies damage, an effect and knockback. A strike ends on a hit, on
 * reaching its end time, on failing the owner checks, or on the collision flag once the first
 * ticks have passed.
 */
package org.miriro.mod;

import java.util.Comparator;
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

public final class SignatureJutsuManager {
    /**
     * Holds strikes for every dimension at once. Each entry keeps its own dimension, so tick and
     * clear act only on the calling level's entries. Because start first removes the owner's old
     * entry, each owner has at most one entry.
     */
    private static final List<ActiveStrike> ACTIVE_STRIKES = new LinkedList<>();

    private SignatureJutsuManager() {
    }

    public static void startRasengan(ServerPlayer player) {
        start(player, StrikeType.RASENGAN);
    }

    public static void startChidori(ServerPlayer player) {
        start(player, StrikeType.CHIDORI);
    }

    /**
     * Called once for each level. Strikes from other dimensions are skipped rather than removed,
     * so that level's own tick call can still handle them.
     */
    public static void tick(ServerLevel level) {
        Iterator<ActiveStrike> iterator = ACTIVE_STRIKES.iterator();
        long now = level.m_46467_();
        while (iterator.hasNext()) {
            ActiveStrike strike = iterator.next();
            if (!strike.dimension.equals(level.m_46472_())) {
                continue;
            }
            ServerPlayer player = level.m_7654_().m_6846_().m_11259_(strike.ownerId);
            // Removal goes through the iterator so the list can shrink while it is being walked. A
            // strike is also dropped once its owner is in a different level object.
            if (player == null || !player.m_6084_() || player.m_284548_() != level || now >= strike.expiresAt) {
                iterator.remove();
                continue;
            }
            Vec3 look = player.m_20154_().m_82541_();
            // Chidori dashes faster than Rasengan.
            double speed = strike.type == StrikeType.CHIDORI ? 1.45 : 1.12;
            player.m_6858_(true);
            // Vertical speed is damped and has a floor. Looking down at y = -0.5 with Rasengan
            // gives -0.5 × 1.12 × 0.55 = -0.308, which is raised to -0.08, so the dash barely
            // sinks. Looking up at 0.5 keeps 0.308.
            player.m_20334_(look.f_82479_ * speed, Math.max(-0.08, look.f_82480_ * speed * 0.55), look.f_82481_ * speed);
            player.f_19864_ = true;
            player.f_19789_ = 0.0F;
            if (strike.type == StrikeType.CHIDORI) {
                level.m_8767_(ParticleTypes.f_175830_, player.m_20185_(), player.m_20186_() + 0.9, player.m_20189_(), 15, 0.38, 0.55, 0.38, 0.16);
            } else {
                level.m_8767_(ParticleTypes.f_123796_, player.m_20185_(), player.m_20186_() + 0.9, player.m_20189_(), 8, 0.30, 0.45, 0.30, 0.05);
            }
            // The search box comes from the owner's box, the look vector scaled to 1.8 and a
            // margin of 0.75.
            AABB hitArea = player.m_20191_().m_82369_(look.m_82490_(1.8)).m_82400_(0.75);
            // The owner and any entity that fails the filter checks are excluded. The candidate
            // with the smallest m_20280_ value becomes the target, and an empty list gives null.
            LivingEntity target = level.m_6443_(LivingEntity.class, hitArea,
                    entity -> entity.m_6084_() && entity != player && !entity.m_5833_() && !player.m_7307_(entity)).stream()
                    .min(Comparator.comparingDouble(player::m_20280_))
                    .orElse(null);
            if (target != null) {
                impact(level, player, target, strike.type, look);
                iterator.remove();
            } else if (player.f_19862_ && now > strike.startedAt + 2L) {
                iterator.remove();
            }
        }
    }

    /**
     * Drops only the strikes whose stored dimension matches this level. Strikes in other levels
     * are kept.
     */
    public static void clear(ServerLevel level) {
        ACTIVE_STRIKES.removeIf(strike -> strike.dimension.equals(level.m_46472_()));
    }

    private static void start(ServerPlayer player, StrikeType type) {
        ACTIVE_STRIKES.removeIf(strike -> strike.ownerId.equals(player.m_20148_()));
        long now = player.m_9236_().m_46467_();
        // The end time is startedAt plus 14 for Chidori or 17 for Rasengan. The effect entities
        // below get 16 and 19.
        ACTIVE_STRIKES.add(new ActiveStrike(player.m_284548_().m_46472_(), player.m_20148_(), type, now, now + (type == StrikeType.CHIDORI ? 14 : 17)));
        if (type == StrikeType.CHIDORI) {
            SasukeJutsuFxEntity.spawnChidori(player.m_284548_(), player, 16);
            player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_12089_, SoundSource.PLAYERS, 1.0F, 1.55F);
        } else {
            NarutoJutsuFxEntity.spawnRasengan(player.m_284548_(), player, 19);
            player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_11736_, SoundSource.PLAYERS, 0.85F, 1.75F);
        }
    }

    /**
     * Chidori does 26 damage, applies an 80-tick effect at amplifier 2 and knocks back by 1.15
     * plus 0.22 up. Rasengan does 20 damage, applies a 50-tick effect and knocks back by 3.2 plus
     * 0.58 up.
     */
    private static void impact(ServerLevel level, ServerPlayer player, LivingEntity target, StrikeType type, Vec3 direction) {
        if (type == StrikeType.CHIDORI) {
            target.m_6469_(level.m_269111_().m_269075_(player), 26.0F);
            target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 80, 2));
            target.m_20256_(direction.m_82490_(1.15).m_82520_(0.0, 0.22, 0.0));
            level.m_8767_(ParticleTypes.f_175830_, target.m_20185_(), target.m_20186_() + 1.0, target.m_20189_(), 65, 0.70, 0.90, 0.70, 0.22);
            level.m_5594_(null, target.m_20183_(), SoundEvents.f_12521_, SoundSource.PLAYERS, 1.1F, 1.35F);
        } else {
            target.m_6469_(level.m_269111_().m_269075_(player), 20.0F);
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 50, 2));
            target.m_20256_(direction.m_82490_(3.2).m_82520_(0.0, 0.58, 0.0));
            level.m_8767_(ParticleTypes.f_123813_, target.m_20185_(), target.m_20186_() + 1.0, target.m_20189_(), 8, 0.65, 0.65, 0.65, 0.04);
            level.m_8767_(ParticleTypes.f_123796_, target.m_20185_(), target.m_20186_() + 1.0, target.m_20189_(), 75, 1.10, 0.90, 1.10, 0.16);
            level.m_5594_(null, target.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 0.9F, 1.45F);
        }
        target.f_19864_ = true;
        // The owner's velocity is replaced with a small push of 0.18 along the dash, which ends
        // the fast dash after a hit.
        player.m_20256_(direction.m_82490_(0.18));
        player.f_19864_ = true;
    }

    private enum StrikeType { RASENGAN, CHIDORI }

    /**
     * startedAt and expiresAt use the same counter that start reads from the owner's level.
     */
    private record ActiveStrike(ResourceKey<Level> dimension, UUID ownerId, StrikeType type, long startedAt, long expiresAt) {
    }
}
