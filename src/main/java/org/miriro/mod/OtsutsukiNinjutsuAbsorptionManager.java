/*
 * Gives a player a toggled absorb mode that captures incoming ninjutsu projectiles and later fires
 * them back stronger. The ACTIVE map holds one list of captured jutsu per player UUID, and a
 * player is in absorb mode exactly while an entry exists. Projectiles reach absorb either from the
 * per-tick sweep in tick or from handleLivingHurt when one lands a hit. Calling toggle a second
 * time ends the mode and passes the list to release, which spawns one reflected projectile per
 * entry. clearPlayer and clear drop entries so the static map does not outlive the players it
 * tracks.
 */
package org.miriro.mod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public final class OtsutsukiNinjutsuAbsorptionManager {
    /**
     * Cap on the stored list; once reached, absorb still destroys projectiles but records nothing
     * more.
     */
    private static final int MAX_STORED_JUTSUS = 64;
    private static final Map<UUID, AbsorptionState> ACTIVE = new HashMap<>();

    private OtsutsukiNinjutsuAbsorptionManager() {
    }

    /**
     * Returns true both when the mode is switched off and when it is switched on; false only when
     * chakra runs out. Removing the entry before release means switching off costs no chakra, and
     * the count in the message is the number of stored entries.
     */
    public static boolean toggle(ServerPlayer player, int activationCost) {
        AbsorptionState state = ACTIVE.remove(player.m_20148_());
        if (state != null) {
            release(player, state.stored());
            player.m_5661_(ModText.text("message.otsutsuki.absorption_released", state.stored().size()), true);
            return true;
        }

        if (!PlayerSkillData.consumeChakra(player, activationCost)) {
            player.m_5661_(ModText.text("message.not_enough_chakra"), true);
            return false;
        }

        ACTIVE.put(player.m_20148_(), new AbsorptionState(new ArrayList<>()));
        player.m_5661_(ModText.text("message.otsutsuki.absorption_enabled"), true);
        burst(player.m_284548_(), player.m_20182_().m_82520_(0.0D, 1.0D, 0.0D), 32);
        return true;
    }

    /**
     * Does nothing for players not in absorb mode, so it can be called every tick for every
     * player.
     */
    public static void tick(ServerPlayer player) {
        AbsorptionState state = ACTIVE.get(player.m_20148_());
        if (state == null) {
            return;
        }

        // Searches the player's bounding box grown by 5 blocks, leaving out the player, and keeps
        // only ninjutsu projectiles that pass isIncoming.
        List<Entity> projectiles = player.m_284548_().m_6249_(
                player,
                player.m_20191_().m_82400_(5.0D),
                entity -> isNinjutsuProjectile(entity) && isIncoming(player, entity)
        );
        for (Entity projectile : projectiles) {
            absorb(player, projectile, state);
        }

        // Ambient particles appear on every eighth tick rather than every tick.
        if (player.f_19797_ % 8 == 0) {
            player.m_284548_().m_8767_(
                    ModParticles.SPACE_RIFT_PARTICLE.get(),
                    player.m_20185_(),
                    player.m_20186_() + 1.0D,
                    player.m_20189_(),
                    6,
                    0.55D,
                    0.75D,
                    0.55D,
                    0.025D
            );
        }
    }

    /**
     * Catches projectiles that hit before the sweep in tick found them. Returning true tells the
     * caller the hit was cancelled and absorbed; unlike tick, the projectile's owner is not
     * checked here.
     */
    public static boolean handleLivingHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return false;
        }

        AbsorptionState state = ACTIVE.get(player.m_20148_());
        Entity direct = event.getSource().m_7640_();
        if (state == null || direct == null || !isNinjutsuProjectile(direct)) {
            return false;
        }

        event.setCanceled(true);
        absorb(player, direct, state);
        return true;
    }

    public static void clearPlayer(ServerPlayer player) {
        ACTIVE.remove(player.m_20148_());
    }

    /**
     * Drops every entry whose UUID the server's player lookup returns null for.
     */
    public static void clear(ServerLevel level) {
        ACTIVE.keySet().removeIf(uuid -> level.m_7654_().m_6846_().m_11259_(uuid) == null);
    }

    /**
     * Returns early if the projectile fails its first check, so nothing is stored and no effects
     * play for it.
     */
    private static void absorb(ServerPlayer player, Entity projectile, AbsorptionState state) {
        if (projectile.m_213877_()) {
            return;
        }

        if (state.stored().size() < MAX_STORED_JUTSUS) {
            state.stored().add(new AbsorbedNinjutsu(estimatedDamage(projectile)));
        }

        Vec3 center = projectile.m_20191_().m_82399_();
        projectile.m_146870_();
        burst(player.m_284548_(), center, 18);
        player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_11852_, SoundSource.PLAYERS, 0.55F, 1.65F);
    }

    /**
     * With nothing stored, only a small particle burst plays; no projectile and no sound.
     */
    private static void release(ServerPlayer player, List<AbsorbedNinjutsu> stored) {
        if (stored.isEmpty()) {
            burst(player.m_284548_(), player.m_20182_().m_82520_(0.0D, 1.0D, 0.0D), 22);
            return;
        }

        Vec3 look = player.m_20154_().m_82541_();
        for (int i = 0; i < stored.size(); i++) {
            AbsorbedNinjutsu absorbed = stored.get(i);
            // Scatter grows with the square root of the count: 4 entries give 0.05, 16 give 0.1,
            // and a full list of 64 gives 0.2, below the 0.24 cap.
            double spread = Math.min(0.24D, 0.025D * Math.sqrt(stored.size()));
            Vec3 direction = look.m_82520_(
                    player.m_217043_().m_188583_() * spread,
                    player.m_217043_().m_188583_() * spread,
                    player.m_217043_().m_188583_() * spread
            ).m_82541_();
            // Each reflected shot deals four times the estimated damage, so a 6.0 entry becomes
            // 24.0. The "amplified_ninjutsu" variant also makes it a ninjutsu projectile that
            // another absorbing player can catch.
            ClanProjectileEntity reflected = new ClanProjectileEntity(
                    player.m_284548_(),
                    player,
                    direction,
                    "amplified_ninjutsu",
                    1.45D,
                    absorbed.damage() * 4.0F,
                    0.9D,
                    null,
                    false
            );
            reflected.getPersistentData().m_128379_("MiriRoReflectedNinjutsu", true);
            player.m_284548_().m_7967_(reflected);
        }

        player.m_284548_().m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_12377_.m_203334_(),
                SoundSource.PLAYERS,
                1.4F,
                0.80F
        );
        burst(player.m_284548_(), player.m_146892_().m_82549_(look.m_82490_(1.2D)), 65);
    }

    /**
     * The player's own projectiles never count. Any other counts when its squared distance to the
     * eye position is at most 3, or when it is moving and its motion points toward the player
     * (positive dot product).
     */
    private static boolean isIncoming(ServerPlayer player, Entity projectile) {
        Entity owner = owner(projectile);
        if (owner == player) {
            return false;
        }

        Vec3 toPlayer = player.m_146892_().m_82546_(projectile.m_20182_());
        Vec3 motion = projectile.m_20184_();
        return toPlayer.m_82556_() <= 3.0D || motion.m_82556_() > 1.0E-3D && motion.m_82526_(toPlayer) > 0.0D;
    }

    /**
     * Types other than these three have no known owner, so isIncoming never treats them as the
     * player's own.
     */
    private static Entity owner(Entity entity) {
        if (entity instanceof AbstractJutsuProjectileEntity projectile) {
            return projectile.getOwnerEntity();
        }
        if (entity instanceof Projectile vanillaProjectile) {
            return vanillaProjectile.m_19749_();
        }
        if (entity instanceof FireNovaShardEntity shard) {
            return shard.getOwnerEntity();
        }
        return null;
    }

    private static boolean isNinjutsuProjectile(Entity entity) {
        if (entity instanceof ClanProjectileEntity projectile) {
            // A ClanProjectileEntity counts only for these two variants; every other variant is
            // ignored.
            return "great_fireball".equals(projectile.variant()) || "amplified_ninjutsu".equals(projectile.variant());
        }

        return entity instanceof AbstractJutsuProjectileEntity
                || entity instanceof HomingFireballEntity
                || entity instanceof FireDragonProjectileEntity
                || entity instanceof FireNovaShardEntity;
    }

    /**
     * A ClanProjectileEntity falls through to the final 6.0, whatever damage it carries. Jutsu
     * projectiles report their own value with a floor of 2, so 1.5 is stored as 2.0.
     */
    private static float estimatedDamage(Entity entity) {
        if (entity instanceof AbstractJutsuProjectileEntity projectile) {
            return Math.max(2.0F, projectile.absorptionDamage());
        }
        if (entity instanceof FireDragonProjectileEntity) {
            return 28.0F;
        }
        if (entity instanceof HomingFireballEntity) {
            return 6.0F;
        }
        if (entity instanceof FireNovaShardEntity) {
            return 5.0F;
        }
        return 6.0F;
    }

    /**
     * The second layer uses half the count but never fewer than 8: 18 gives 9, 32 gives 16, 65
     * gives 32.
     */
    private static void burst(ServerLevel level, Vec3 center, int count) {
        level.m_8767_(ModParticles.SPACE_RIFT_PARTICLE.get(), center.f_82479_, center.f_82480_, center.f_82481_, count, 0.65D, 0.65D, 0.65D, 0.10D);
        level.m_8767_(ParticleTypes.f_123789_, center.f_82479_, center.f_82480_, center.f_82481_, Math.max(8, count / 2), 0.45D, 0.45D, 0.45D, 0.08D);
    }

    private record AbsorbedNinjutsu(float damage) {
    }

    private record AbsorptionState(List<AbsorbedNinjutsu> stored) {
    }
}
