/*
 * Runs one projectile entity type whose behaviour is chosen by a synced variant string set at
 * construction, along with an optional target id and an alternate flag. The superclass drives the
 * flight and calls the hooks here. beforeMove steers toward the target, canHitEntity filters who
 * may be struck, and hitLivingEntity and afterEntityHit apply damage, healing or effects.
 * discardAfterEntityHit and onBlockImpact decide when the projectile ends. Hits from
 * great_fireball and mistwood_arrow are recorded in piercedTargets, so the same entity is not
 * struck twice and mistwood can count its targets.
 */
package org.miriro.mod;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ClanProjectileEntity extends AbstractJutsuProjectileEntity {
    /**
     * Synced fields, so client and server agree on the variant (which picks trail particles), the
     * homing target and the alternate flag.
     */
    private static final EntityDataAccessor<String> VARIANT = SynchedEntityData.m_135353_(ClanProjectileEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<Integer> TARGET_ID = SynchedEntityData.m_135353_(ClanProjectileEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> ALTERNATE = SynchedEntityData.m_135353_(ClanProjectileEntity.class, EntityDataSerializers.f_135035_);

    private float projectileDamage = 6.0F;
    private double projectileKnockback = 0.25D;
    /**
     * Used only by great_fireball and mistwood_arrow: holds UUIDs already hit so canHitEntity
     * rejects them, and for mistwood its size counts distinct targets.
     */
    private final Set<UUID> piercedTargets = new HashSet<>();

    public ClanProjectileEntity(EntityType<? extends ClanProjectileEntity> type, Level level) { super(type, level); }
    public ClanProjectileEntity(Level level, LivingEntity owner, Vec3 direction, String variant, double speed, float damage, double knockback, LivingEntity target, boolean alternate) {
        super(ModEntities.CLAN_PROJECTILE.get(), level, owner, direction, speed);
        this.f_19804_.m_135381_(VARIANT, variant);
        // A missing target is stored as -1; beforeMove then finds no living entity for that id and
        // does not steer.
        this.f_19804_.m_135381_(TARGET_ID, target == null ? -1 : target.m_19879_());
        this.f_19804_.m_135381_(ALTERNATE, alternate);
        this.projectileDamage = damage;
        this.projectileKnockback = knockback;
    }
    /**
     * Defaults used when the entity is built from its type alone, e.g. when loaded or spawned on
     * the client, before the full constructor sets real values.
     */
    @Override protected void m_8097_() { this.f_19804_.m_135372_(VARIANT, "chakra"); this.f_19804_.m_135372_(TARGET_ID, -1); this.f_19804_.m_135372_(ALTERNATE, false); }
    public String variant() { return this.f_19804_.m_135370_(VARIANT); }
    public boolean alternate() { return this.f_19804_.m_135370_(ALTERNATE); }

    @Override
    protected void beforeMove() {
        // Only these variants home; black_receiver has no entry in the rate switch below, so it
        // uses the default 0.06.
        if (!("shuriken".equals(variant()) || "black_receiver".equals(variant()) || "spirit_wolf".equals(variant()) || "azure_dragon".equals(variant()) || isHealingLeaf())) return;
        Entity target = m_9236_().m_6815_(f_19804_.m_135370_(TARGET_ID));
        if (!(target instanceof LivingEntity living) || !living.m_6084_()) return;
        // Aims at a point 55% of the way up the target from its base, measured from this
        // projectile's position.
        Vec3 desired = living.m_20182_().m_82520_(0, living.m_20206_() * 0.55D, 0).m_82546_(m_20182_());
        // Stops when the projectile is practically on the aim point, so a near-zero offset is
        // never normalized.
        if (desired.m_82556_() <= 0.0001D) return;
        Vec3 current = m_20184_().m_82541_();
        // Steering weight per tick: shuriken 0.10 means the new heading is 90% the current heading
        // plus 10% the direction to the target.
        double tracking = switch (variant()) {
            case "shuriken" -> 0.10D;
            case "spirit_wolf" -> 0.13D;
            case "azure_dragon" -> 0.035D;
            case "healing_olive_leaf" -> 0.22D;
            case "supreme_healing_olive_leaf" -> 0.30D;
            default -> 0.06D;
        };
        // The blended heading is normalized and rescaled to the current velocity's length, so
        // homing turns the projectile without changing its speed.
        m_20256_(current.m_82490_(1.0D - tracking).m_82549_(desired.m_82541_().m_82490_(tracking)).m_82541_().m_82490_(m_20184_().m_82553_()));
    }

    @Override protected void afterEntityHit(ServerLevel level, LivingEntity target) {
        if ("great_fireball".equals(variant())) piercedTargets.add(target.m_20148_());
        if ("mistwood_arrow".equals(variant())) {
            piercedTargets.add(target.m_20148_());
            // Damage drops once, after the first distinct target: 6.0 becomes 3.3 for a second
            // target.
            if (piercedTargets.size() == 1) projectileDamage *= 0.55F;
            // Mistwood applies an effect for 200 ticks at amplifier 5; morrigan_poison_arrow below
            // applies the same effect for 160 ticks at amplifier 3.
            target.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 200, 5, false, true, true));
        }
        if ("morrigan_poison_arrow".equals(variant())) target.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 160, 3, false, true, true));
        ClanJutsuManager.onProjectileHit(this, target);
    }
    @Override protected boolean canHitEntity(Entity entity) {
        // Healing leaves ignore every other rule and may touch only their locked target, and only
        // if it passes both living checks.
        if (isHealingLeaf()) return entity instanceof LivingEntity living && living.m_6084_() && !living.m_5833_() && entity.m_19879_() == f_19804_.m_135370_(TARGET_ID);
        LivingEntity owner = getOwnerEntity();
        // The Asena orb passes through wolves whose form belongs to this projectile's owner.
        if ("asena_celestial_orb".equals(variant()) && entity instanceof AsenaWolfEntity wolf && owner != null && wolf.isFormOwner(owner.m_20148_())) return false;
        // Heritage variants fired by a server player skip living entities whose m_5647_ result
        // equals the player's non-null one, or that VillageAffiliation treats as protected allies.
        if (getOwnerEntity() instanceof ServerPlayer player && entity instanceof LivingEntity living
            && HeritageClanJutsuManager.isHeritageProjectile(variant())
            && ((player.m_5647_() != null && player.m_5647_() == living.m_5647_())
                || VillageAffiliation.areProtectedAllies(player.m_284548_(), player, living))) return false;
        // Superclass filtering always applies; for the two piercing variants an entity already in
        // piercedTargets is also rejected.
        return super.canHitEntity(entity) && (!("great_fireball".equals(variant()) || "mistwood_arrow".equals(variant())) || !piercedTargets.contains(entity.m_20148_()));
    }
    @Override protected void hitLivingEntity(ServerLevel level, LivingEntity target) {
        if (!isHealingLeaf()) { super.hitLivingEntity(level, target); return; }
        // Heals target.m_21233_() times 0.05 for the supreme leaf or 0.02 otherwise: a value of 20
        // gives 1.0 or 0.4.
        target.m_5634_(target.m_21233_() * ("supreme_healing_olive_leaf".equals(variant()) ? 0.05F : 0.02F));
        // Iterates a copy because effects are removed during the loop; each effect whose type
        // fails m_19486_ is removed.
        for (MobEffectInstance effect : List.copyOf(target.m_21220_())) if (!effect.m_19544_().m_19486_()) target.m_21195_(effect.m_19544_());
        level.m_8767_(ModParticles.OLIVE_LEAF.get(), target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5D, target.m_20189_(), 24, 0.45D, 0.65D, 0.45D, 0.04D);
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_144243_, SoundSource.PLAYERS, 0.75F, 1.35F);
    }
    /**
     * Great fireball is never discarded by an entity hit, mistwood ends after its second distinct
     * target, and every other variant ends on its first hit.
     */
    @Override protected boolean discardAfterEntityHit() { return !"great_fireball".equals(variant()) && (!"mistwood_arrow".equals(variant()) || piercedTargets.size() >= 2); }
    @Override protected void onBlockImpact(ServerLevel level) {
        ClanJutsuManager.onProjectileBlockHit(this);
        // Great fireball returns before the superclass block handling, playing only its own sound.
        if ("great_fireball".equals(variant())) {
            level.m_5594_(null, m_20183_(), SoundEvents.f_11874_, SoundSource.PLAYERS, 1.2F, 0.8F);
            return;
        }
        // The poison pool needs a server player owner; otherwise mistwood falls through to normal
        // block impact.
        if ("mistwood_arrow".equals(variant()) && getOwnerEntity() instanceof ServerPlayer player) HeritageClanJutsuManager.spawnMistwoodPoisonPool(level, player, m_20182_());
        super.onBlockImpact(level);
    }

    @Override protected void emitTrail(ServerLevel level) {
        // Great fireball also calls ClanJutsuManager for its trail and emits three denser particle
        // bursts instead of the single per-variant puff.
        if ("great_fireball".equals(variant())) {
            ClanJutsuManager.igniteGreatFireballTrail(this);
            level.m_8767_(ParticleTypes.f_123744_, m_20185_(), m_20186_(), m_20189_(), 24, 0.85D, 0.85D, 0.85D, 0.045D);
            level.m_8767_(ParticleTypes.f_123755_, m_20185_(), m_20186_(), m_20189_(), 7, 0.62D, 0.62D, 0.62D, 0.025D);
            level.m_8767_(ParticleTypes.f_123756_, m_20185_(), m_20186_(), m_20189_(), 2, 0.40D, 0.40D, 0.40D, 0.015D);
            return;
        }
        // Picks one trail particle per variant; unlisted variants, including the default chakra,
        // use CHAKRA_SPARK.
        ParticleOptions p = switch (variant()) {
            case "air_palm" -> ModParticles.BLUE_TENKETSU_DOT.get();
            case "shuriken" -> ModParticles.SHARINGAN_TRACE.get();
            case "black_receiver" -> ModParticles.BLACK_RECEIVER_TRAIL.get();
            case "suppression_seal" -> ModParticles.GOLDEN_SEAL_LINE.get();
            case "chakra_chain" -> ModParticles.CHAKRA_CHAIN_LINK.get();
            case "olive_leaf_1", "olive_leaf_2", "olive_leaf_3" -> ModParticles.OLIVE_TRAIL.get();
            case "healing_olive_leaf", "supreme_healing_olive_leaf" -> ModParticles.OLIVE_LEAF.get();
            case "jade_needle" -> ModParticles.JADE_SPARK.get();
            case "spirit_wolf" -> ModParticles.WOLF_MARK.get();
            case "azure_dragon" -> ModParticles.CLAN_LIGHTNING.get();
            case "asena_celestial_orb" -> ModParticles.WOLF_MARK.get();
            case "steppe_wind_fang" -> ModParticles.TURK_WIND.get();
            case "greywind_needle_1", "greywind_needle_2", "greywind_needle_3", "greywind_needle_4", "mistwood_arrow", "morrigan_poison_arrow" -> ModParticles.MIST_NEEDLE.get();
            case "frozen_river_echo" -> ModParticles.RIMEGLASS_SHARD.get();
            case "moroz_needle" -> ModParticles.FROST_MOTE.get();
            case "mirador_ghost" -> ModParticles.PRISM_GLINT.get();
            default -> ModParticles.CHAKRA_SPARK.get();
        };
        level.m_8767_(p, m_20185_(), m_20186_(), m_20189_(), 4, 0.12D, 0.12D, 0.12D, 0.02D);
    }
    @Override protected void emitImpact(ServerLevel level) { level.m_8767_(ModParticles.IMPACT_RING.get(), m_20185_(), m_20186_(), m_20189_(), 16, 0.45D, 0.45D, 0.45D, 0.08D); }
    /**
     * Lifetime in ticks, default 80; the greywind needles (8) and moroz_needle (14) expire almost
     * at once, which limits their reach.
     */
    @Override protected int lifeTicks() { return switch(variant()) { case "spirit_wolf" -> 200; case "azure_dragon" -> 120; case "asena_celestial_orb" -> 100; case "healing_olive_leaf" -> 120; case "supreme_healing_olive_leaf" -> 240; case "greywind_needle_1", "greywind_needle_2", "greywind_needle_3", "greywind_needle_4" -> 8; case "mistwood_arrow" -> 100; case "morrigan_poison_arrow" -> 120; case "frozen_river_echo" -> 80; case "moroz_needle" -> 14; case "mirador_ghost" -> 80; default -> 80; }; }
    /**
     * Widens the hit box: 2.1 for the fireball, 1.1 for the Asena orb, 0.45 for healing leaves,
     * otherwise the superclass value.
     */
    @Override protected double collisionInflate() { return "great_fireball".equals(variant()) ? 2.1D : "asena_celestial_orb".equals(variant()) ? 1.1D : isHealingLeaf() ? 0.45D : super.collisionInflate(); }
    @Override protected float damage() { return projectileDamage; }
    @Override protected double knockback() { return projectileKnockback; }
    @Override protected SoundEvent impactSound() { return SoundEvents.f_12317_; }
    private boolean isHealingLeaf() { return "healing_olive_leaf".equals(variant()) || "supreme_healing_olive_leaf".equals(variant()); }
}
