/*
 * Defines a jutsu projectile whose behaviour is chosen by one synced style string. String switches
 * on that style pick the trail particles, homing, hit-box size, lifetime, impact sound and the
 * effects on an entity hit or a block hit; a style with no matching case takes each switch's
 * default branch. The long constructor aims the projectile from the owner's eye position toward
 * the target's, stores the target id and, for NPC owners, a visual effect id from
 * NpcJutsuVisualCatalog. Area damage, fire fields and the rasenshuriken zone are helpers shared by
 * the entity-hit and block-hit paths. Damage, knockback, style and visual effect are saved to NBT;
 * the target id is not.
 */
package org.miriro.mod;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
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
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class NinjaTechniqueProjectileEntity extends AbstractJutsuProjectileEntity {
    /**
     * Dust particle presets, each an RGB colour with components from 0 to 1 plus a size; emitTrail
     * and emitImpact map several styles to the same preset.
     */
    private static final DustParticleOptions WHITE_BLUE =
            new DustParticleOptions(new Vector3f(0.72f, 0.92f, 1.0f), 1.3f);
    private static final DustParticleOptions SUSANOO_PURPLE =
            new DustParticleOptions(new Vector3f(0.55f, 0.12f, 0.95f), 1.5f);
    private static final DustParticleOptions AIR_BLUE =
            new DustParticleOptions(new Vector3f(0.25f, 0.78f, 1.0f), 1.25f);
    private static final DustParticleOptions STEEL =
            new DustParticleOptions(new Vector3f(0.48f, 0.52f, 0.58f), 0.95f);
    private static final DustParticleOptions BLACK_LIGHTNING =
            new DustParticleOptions(new Vector3f(0.025f, 0.035f, 0.065f), 1.35f);
    private static final DustParticleOptions RED_CHAKRA =
            new DustParticleOptions(new Vector3f(0.95f, 0.035f, 0.060f), 1.30f);
    private static final DustParticleOptions BLUE_FIRE =
            new DustParticleOptions(new Vector3f(0.06f, 0.38f, 1.0f), 1.35f);
    private static final DustParticleOptions RUBBER =
            new DustParticleOptions(new Vector3f(0.22f, 0.17f, 0.12f), 1.20f);
    private static final DustParticleOptions LAVA =
            new DustParticleOptions(new Vector3f(0.95f, 0.10f, 0.01f), 1.35f);
    /**
     * Synced style key; every style-dependent switch in this class reads it, so client and server
     * take the same branch.
     */
    private static final EntityDataAccessor<String> STYLE =
            SynchedEntityData.m_135353_(NinjaTechniqueProjectileEntity.class, EntityDataSerializers.f_135030_);
    /**
     * Entity id of the aimed target, with -1 meaning none; beforeMove and emitImpact look it up in
     * the level again each time they run.
     */
    private static final EntityDataAccessor<Integer> TARGET_ID =
            SynchedEntityData.m_135353_(NinjaTechniqueProjectileEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Visual effect id for NpcJutsuVisualCatalog, -1 when unset; only emitImpact reads it, and
     * only when the catalog supports the id.
     */
    private static final EntityDataAccessor<Integer> VISUAL_EFFECT =
            SynchedEntityData.m_135353_(NinjaTechniqueProjectileEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Defaults for projectiles built with the type-only constructor; the long constructor and the
     * NBT load both overwrite them.
     */
    private float techniqueDamage = 8.0F;
    private double techniqueKnockback = 0.35;

    public NinjaTechniqueProjectileEntity(EntityType<? extends NinjaTechniqueProjectileEntity> type, Level level) {
        super(type, level);
    }

    /**
     * The launch direction is the target's eye position minus the owner's, handed to the parent
     * with the speed. The style is stored as given and not checked, so an unknown name takes the
     * default branch of every switch.
     */
    public NinjaTechniqueProjectileEntity(Level level, LivingEntity owner, LivingEntity target, String style, double speed, float damage, double knockback) {
        super(ModEntities.NINJA_TECHNIQUE.get(), level, owner, target.m_146892_().m_82546_(owner.m_146892_()), speed);
        this.f_19804_.m_135381_(STYLE, style);
        this.f_19804_.m_135381_(TARGET_ID, target.m_19879_());
        // Only NPC owners get a catalog effect, chosen from their variant and current visual
        // technique cycle; other owners keep -1.
        if (owner instanceof NarutoNpcEntity npc) {
            f_19804_.m_135381_(VISUAL_EFFECT, NpcJutsuVisualCatalog.effect(npc.getVariant(), npc.getVisualTechniqueCycle()));
        }
        this.techniqueDamage = damage;
        this.techniqueKnockback = knockback;
    }

    /**
     * Registers the synced defaults: style "chakra", which no case names, so it gets default
     * particles, size and no extra hit effect, plus -1 for the target and the visual effect.
     */
    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(STYLE, "chakra");
        this.f_19804_.m_135372_(TARGET_ID, -1);
        this.f_19804_.m_135372_(VISUAL_EFFECT, -1);
    }

    public String style() {
        return this.f_19804_.m_135370_(STYLE);
    }

    public int visualEffect() {
        return f_19804_.m_135370_(VISUAL_EFFECT);
    }

    public int targetEntityId() {
        return this.f_19804_.m_135370_(TARGET_ID);
    }

    public void setVisualEffect(int effect) {
        f_19804_.m_135381_(VISUAL_EFFECT, effect);
    }

    /**
     * Keeps the parent's filter, then for NPC owners also rejects any entity the owner's m_7307_
     * check accepts; damageArea and clayBurst apply the same check.
     */
    @Override
    protected boolean canHitEntity(Entity entity) {
        if (!super.canHitEntity(entity)) {
            return false;
        }
        LivingEntity owner = getOwnerEntity();
        return !(owner instanceof NarutoNpcEntity ninja) || !ninja.m_7307_(entity);
    }

    /**
     * Only the seven styles listed here home; every other style returns at once and flies
     * straight.
     */
    @Override
    protected void beforeMove() {
        if (!style().equals("lightning") && !style().equals("black_lightning") && !style().equals("laser_circus")
                && !style().equals("blue_fire") && !style().equals("insect") && !style().equals("paper") && !style().equals("hair_needle")) {
            return;
        }
        // Homing styles bend their flight toward the target's eyes while keeping the same speed.
        Entity target = m_9236_().m_6815_(this.f_19804_.m_135370_(TARGET_ID));
        // Stops steering when the id no longer resolves to a living, alive entity, or when the
        // projectile is within about 0.03 blocks of the target's eyes (squared length under
        // 0.001).
        if (!(target instanceof LivingEntity living) || !living.m_6084_()) return;
        Vec3 desired = living.m_146892_().m_82546_(this.m_20182_());
        if (desired.m_82556_() < 0.001D) return;
        Vec3 current = this.m_20184_();
        double speed = current.m_82553_();
        // Blends 82% of the current direction with 18% of the direction to the target,
        // renormalises and rescales to the old speed. For example, flying along +x with the target
        // straight above turns the flight by about 12.4 degrees per call, to (0.977, 0.214, 0).
        this.m_20256_(current.m_82541_().m_82490_(0.82D).m_82549_(desired.m_82541_().m_82490_(0.18D)).m_82541_().m_82490_(speed));
    }

    @Override
    protected void emitTrail(ServerLevel level) {
        ParticleOptions main = switch (style()) {
            case "fire", "great_fireball", "toad_flame" -> ParticleTypes.f_123744_;
            case "water", "water_gun" -> ParticleTypes.f_123769_;
            case "lightning", "laser_circus" -> ParticleTypes.f_175830_;
            case "black_lightning" -> BLACK_LIGHTNING;
            case "red_chakra" -> RED_CHAKRA;
            case "blue_fire" -> BLUE_FIRE;
            case "rubber" -> RUBBER;
            case "lava" -> LAVA;
            case "fire_wave" -> ParticleTypes.f_123744_;
            case "wind" -> ParticleTypes.f_123796_;
            case "rasenshuriken" -> WHITE_BLUE;
            case "susanoo_arrow" -> SUSANOO_PURPLE;
            case "hair_needle" -> ParticleTypes.f_123810_;
            case "air_palm" -> AIR_BLUE;
            case "weapon" -> STEEL;
            case "sand" -> new DustParticleOptions(new Vector3f(0.76f, 0.56f, 0.25f), 1.2F);
            case "ice" -> ParticleTypes.f_175821_;
            case "poison", "puppet_needle" -> ParticleTypes.f_123771_;
            case "paper" -> ParticleTypes.f_123790_;
            case "ink" -> ParticleTypes.f_123765_;
            case "insect" -> ParticleTypes.f_123757_;
            case "wood" -> ParticleTypes.f_123749_;
            case "clay" -> ParticleTypes.f_123783_;
            default -> ModParticles.CHAKRA_SPARK.get();
        };
        // Sizes the main burst: the two large-fire styles get 28 particles over a 0.62 spread;
        // fire, fire_wave, blue_fire and lava get 11 over 0.26; water and water_gun keep 6 but
        // spread 0.26; clay gets 11 over 0.13; all other styles get 6 over 0.13.
        boolean largeFire = style().equals("great_fireball") || style().equals("toad_flame");
        boolean elemental = style().equals("fire")
                || style().equals("fire_wave")
                || style().equals("blue_fire")
                || style().equals("lava")
                || style().equals("water")
                || style().equals("water_gun");
        double spread = largeFire ? 0.62D : elemental ? 0.26D : 0.13D;
        int count = largeFire ? 28 : style().equals("fire") || style().equals("fire_wave")
                || style().equals("blue_fire") || style().equals("lava") || style().equals("clay")
                ? 11
                : 6;
        level.m_8767_(main, this.m_20185_(), this.m_20186_(), this.m_20189_(), count, spread, spread, spread, 0.03D);
        // Fire-like styles add a second particle layer: 9 particles over 0.50 for large fire, 3
        // over 0.18 otherwise.
        if (style().equals("fire")
                || style().equals("fire_wave")
                || style().equals("blue_fire")
                || style().equals("lava")
                || largeFire) {
            level.m_8767_(ParticleTypes.f_123762_, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    largeFire ? 9 : 3, largeFire ? 0.50D : 0.18D, largeFire ? 0.50D : 0.18D, largeFire ? 0.50D : 0.18D, 0.01D);
        }
        if (style().equals("rasenshuriken")) {
            // Builds a frame around the flight direction so the four wing points form a cross
            // perpendicular to travel.
            Vec3 forward = this.m_20184_().m_82541_();
            Vec3 right = forward.m_82537_(new Vec3(0.0D, 1.0D, 0.0D));
            // Crossing with world up gives almost nothing when the flight is nearly vertical
            // (squared length below 0.01), so world x is used as the side axis instead.
            if (right.m_82556_() < 0.01D) right = new Vec3(1.0D, 0.0D, 0.0D);
            right = right.m_82541_();
            Vec3 up = right.m_82537_(forward).m_82541_();
            // sign takes only -1 and 1, placing wings 0.92 blocks to each side along right and up,
            // with four particles at each of the four points.
            for (int sign = -1; sign <= 1; sign += 2) {
                Vec3 horizontalWing = this.m_20182_().m_82549_(right.m_82490_(sign * 0.92D));
                Vec3 verticalWing = this.m_20182_().m_82549_(up.m_82490_(sign * 0.92D));
                level.m_8767_(WHITE_BLUE, horizontalWing.f_82479_, horizontalWing.f_82480_, horizontalWing.f_82481_, 4, 0.08D, 0.08D, 0.08D, 0.01D);
                level.m_8767_(WHITE_BLUE, verticalWing.f_82479_, verticalWing.f_82480_, verticalWing.f_82481_, 4, 0.08D, 0.08D, 0.08D, 0.01D);
            }
            level.m_8767_(ParticleTypes.f_123796_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 8, 0.32D, 0.32D, 0.32D, 0.05D);
        } else if (style().equals("susanoo_arrow")) {
            level.m_8767_(ParticleTypes.f_123789_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 8, 0.25D, 0.25D, 0.25D, 0.02D);
        } else if (style().equals("air_palm")) {
            level.m_8767_(ParticleTypes.f_123796_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 10, 0.38D, 0.38D, 0.38D, 0.06D);
        } else if (style().equals("weapon")) {
            level.m_8767_(ParticleTypes.f_123797_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 4, 0.10D, 0.10D, 0.10D, 0.01D);
        }
    }

    @Override
    protected void afterEntityHit(ServerLevel level, LivingEntity target) {
        switch (style()) {
            case "fire", "fire_wave" -> target.m_20254_(7);
            case "blue_fire" -> {
                target.m_20254_(9);
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 55, 1));
            }
            case "lava" -> {
                target.m_20254_(11);
                damageArea(level, 2.4D, techniqueDamage * 0.22F, 0.55D);
            }
            case "red_chakra" -> damageArea(level, 2.8D, techniqueDamage * 0.26F, 1.0D);
            case "great_fireball" -> {
                target.m_20254_(10);
                fireField(level, 5);
                damageArea(level, 4.5D, techniqueDamage * 0.38F, 1.0D);
            }
            case "toad_flame" -> {
                target.m_20254_(12);
                fireField(level, 6);
                damageArea(level, 5.5D, techniqueDamage * 0.42F, 1.25D);
            }
            case "rasenshuriken" -> startRasenshuriken(level);
            case "susanoo_arrow" -> damageArea(level, 4.2D, techniqueDamage * 0.52F, 1.55D);
            case "hair_needle" -> target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, 1));
            case "weapon" -> target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 14, 0));
            case "air_palm" -> {
                Vec3 motion = this.m_20184_().m_82541_();
                // Replaces the target's motion with 2.35 times the x and z of the projectile's
                // unit direction and a fixed 0.55 upward, so the launch does not depend on the
                // projectile's speed.
                target.m_20334_(motion.f_82479_ * 2.35D, 0.55D, motion.f_82481_ * 2.35D);
                target.f_19812_ = true;
                target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 55, 1));
            }
            case "water", "water_gun" -> target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 65, 1));
            case "lightning", "laser_circus", "black_lightning" -> {
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 45, 2));
                target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 55, 1));
            }
            // Sets the velocity rather than adding to it: the unit direction times 1.8, plus 0.35
            // upward.
            case "wind" -> target.m_20256_(this.m_20184_().m_82541_().m_82490_(1.8D).m_82520_(0.0D, 0.35D, 0.0D));
            case "sand" -> target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 90, 4));
            case "ice" -> {
                // Raises the target's m_146888_ counter to at least 180 and never lowers a larger
                // value.
                target.m_146917_(Math.max(target.m_146888_(), 180));
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 80, 3));
            }
            case "poison", "puppet_needle" -> target.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 140, 2));
            case "rubber" -> {
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 45, 2));
                Vec3 motion = this.m_20184_().m_82541_();
                target.m_20334_(motion.f_82479_ * 2.25D, 0.48D, motion.f_82481_ * 2.25D);
                target.f_19812_ = true;
            }
            case "paper" -> target.m_7292_(new MobEffectInstance(MobEffects.f_19620_, 28, 0));
            case "ink" -> target.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 65, 0));
            case "insect" -> {
                target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 80, 1));
                // Only player targets lose chakra, 35 through PlayerSkillData; other entities get
                // just the effect.
                if (target instanceof ServerPlayer player) {
                    PlayerSkillData.consumeChakra(player, 35);
                }
            }
            case "wood" -> target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 85, 3));
            case "clay" -> clayBurst(level);
        }
    }

    @Override
    protected void onBlockImpact(ServerLevel level) {
        switch (style()) {
            case "great_fireball" -> {
                fireField(level, 5);
                damageArea(level, 4.5D, techniqueDamage * 0.38F, 1.0D);
            }
            case "toad_flame" -> {
                fireField(level, 6);
                damageArea(level, 5.5D, techniqueDamage * 0.42F, 1.25D);
            }
            case "rasenshuriken" -> startRasenshuriken(level);
            case "susanoo_arrow" -> damageArea(level, 4.2D, techniqueDamage * 0.52F, 1.55D);
            case "air_palm" -> damageArea(level, 2.8D, techniqueDamage * 0.28F, 1.7D);
            default -> {
            }
        }
        super.onBlockImpact(level);
    }

    private void startRasenshuriken(ServerLevel level) {
        // Only NPC owners open a rasenshuriken zone, centred here with 16% of the technique damage
        // (1.28 at the default 8); for other owners this does nothing.
        if (getOwnerEntity() instanceof NarutoNpcEntity caster) {
            NarutoNpcFirstWaveCombat.startRasenshurikenZone(level, caster, this.m_20182_(), techniqueDamage * 0.16F);
        }
    }

    /**
     * Hits every living entity in a box around the projectile except dead ones, the owner and, for
     * NPC owners, entities their m_7307_ check accepts. The box reaches radius horizontally and
     * max(2.5, 0.65 × radius) vertically: radius 4.5 gives 2.925, while radius 2.4 is raised to
     * 2.5.
     */
    private void damageArea(ServerLevel level, double radius, float damage, double push) {
        LivingEntity owner = getOwnerEntity();
        AABB area = this.m_20191_().m_82377_(radius, Math.max(2.5D, radius * 0.65D), radius);
        for (LivingEntity living : level.m_6443_(LivingEntity.class, area, target -> target.m_6084_()
                && target != owner && (!(owner instanceof NarutoNpcEntity npc1) || !npc1.m_7307_(target)))) {
            // NPC owners are passed into the damage source; other owners get a level source that
            // takes no entity. Damage is floored at 1, so lava's 8 × 0.22 = 1.76 stands, but a
            // smaller technique damage still deals 1.
            living.m_6469_(owner instanceof NarutoNpcEntity npc ? level.m_269111_().m_269333_(npc) : level.m_269111_().m_269264_(), Math.max(1.0F, damage));
            Vec3 away = living.m_20182_().m_82546_(this.m_20182_());
            // An entity at the projectile's exact position is damaged but not pushed, since its
            // offset cannot be normalised.
            if (away.m_82556_() > 0.01D) {
                away = away.m_82541_();
                // The unit offset is scaled by push with a fixed 0.42 upward, and the flag below
                // is set alongside each such velocity change.
                living.m_20334_(away.f_82479_ * push, 0.42D, away.f_82481_ * push);
                living.f_19812_ = true;
            }
        }
    }

    // Places fire on random free surface blocks within a circle around the impact point.
    private void fireField(ServerLevel level, int radius) {
        BlockPos center = this.m_20183_();
        // Samples radius² × 3 random columns (75 for radius 5), so coverage is random and some
        // columns repeat or are missed.
        int attempts = radius * radius * 3;
        for (int i = 0; i < attempts; i++) {
            int dx = this.f_19796_.m_188503_(radius * 2 + 1) - radius;
            int dz = this.f_19796_.m_188503_(radius * 2 + 1) - radius;
            // Offsets are uniform from -radius to radius on each axis; corners outside the circle
            // are skipped.
            if (dx * dx + dz * dz > radius * radius) continue;
            BlockPos column = center.m_7918_(dx, 0, dz);
            // Takes the column's top height from the heightmap that ignores leaves, so blocks land
            // on the topmost surface rather than at the impact height.
            BlockPos surface = new BlockPos(column.m_123341_(),
                    level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                            column.m_123341_(), column.m_123343_()),
                    column.m_123343_());
            // Skips surfaces whose squared 3D distance from the centre exceeds (1.5 × radius)²,
            // 56.25 for radius 5, so columns far above or below the impact are left alone.
            if (surface.m_123331_(center) > radius * radius * 2.25D) continue;
            // Places a block only into air that sits on a block passing the m_60804_ check, using
            // update flag 3.
            if (level.m_8055_(surface).m_60795_()
                    && level.m_8055_(surface.m_7495_()).m_60804_(level, surface.m_7495_())) {
                level.m_7731_(surface, Blocks.f_50083_.m_49966_(), 3);
            }
        }
    }

    /**
     * On a clay entity hit, every living entity within a 3.2-block inflated box, except the owner
     * and entities the NPC owner's m_7307_ check accepts, takes 55% of the technique damage (4.4
     * at the default) with no floor of 1, unlike damageArea. Each is pushed 1.2 outward and 0.55
     * up. The particles and sound follow whether or not anything was hit.
     */
    private void clayBurst(ServerLevel level) {
        LivingEntity owner = getOwnerEntity();
        for (LivingEntity nearby : level.m_6443_(LivingEntity.class, this.m_20191_().m_82400_(3.2D),
                living -> living.m_6084_() && living != owner && living != null)) {
            if (owner instanceof NarutoNpcEntity ninja && ninja.m_7307_(nearby)) continue;
            nearby.m_6469_(owner instanceof NarutoNpcEntity ninja1
                    ? level.m_269111_().m_269333_(ninja1)
                    : level.m_269111_().m_269264_(), techniqueDamage * 0.55F);
            Vec3 away = nearby.m_20182_().m_82546_(this.m_20182_());
            if (away.m_82556_() > 0.01D) {
                away = away.m_82541_();
                nearby.m_20334_(away.f_82479_ * 1.2D, 0.55D, away.f_82481_ * 1.2D);
                nearby.f_19812_ = true;
            }
        }
        level.m_8767_(ParticleTypes.f_123813_, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                10, 1.0D, 0.8D, 1.0D, 0.08D);
        level.m_8767_(ParticleTypes.f_123777_, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                24, 1.2D, 0.8D, 1.2D, 0.06D);
        level.m_5594_(null, this.m_20183_(), SoundEvents.f_11913_, SoundSource.HOSTILE, 1.25F, 0.9F);
    }

    @Override
    protected void emitImpact(ServerLevel level) {
        ParticleOptions impact = switch (style()) {
            case "fire", "fire_wave", "great_fireball", "toad_flame" -> ParticleTypes.f_123744_;
            case "blue_fire" -> BLUE_FIRE;
            case "lava" -> LAVA;
            case "red_chakra" -> RED_CHAKRA;
            case "rubber" -> RUBBER;
            case "black_lightning" -> BLACK_LIGHTNING;
            case "water", "water_gun" -> ParticleTypes.f_123769_;
            case "lightning", "laser_circus" -> ParticleTypes.f_175830_;
            case "rasenshuriken" -> WHITE_BLUE;
            case "susanoo_arrow" -> SUSANOO_PURPLE;
            case "hair_needle" -> ParticleTypes.f_123810_;
            case "air_palm" -> AIR_BLUE;
            case "weapon" -> STEEL;
            case "puppet_needle" -> ParticleTypes.f_123771_;
            case "ice" -> ParticleTypes.f_175821_;
            case "clay" -> ParticleTypes.f_123813_;
            default -> ParticleTypes.f_123759_;
        };
        boolean major = style().equals("rasenshuriken") || style().equals("susanoo_arrow")
                || style().equals("great_fireball") || style().equals("toad_flame");
        // Clay is checked before the major flag, so it spawns 12 particles with the small spread;
        // the four major styles spawn 85 over 1.65 by 1.20, and the rest 35 over 0.80 by 0.65.
        level.m_8767_(impact, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                style().equals("clay") ? 12 : major ? 85 : 35, major ? 1.65D : 0.80D,
                major ? 1.20D : 0.65D, major ? 1.65D : 0.80D, 0.12D);
        if (major) {
            level.m_8767_(ParticleTypes.f_123813_, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    4, 0.70D, 0.50D, 0.70D, 0.03D);
        }
        // The catalog visual is spawned only for ids NpcJutsuVisualCatalog supports; the stored
        // target id is looked up again, and 18 or 12 is passed for major or other styles.
        if (NpcJutsuVisualCatalog.supports(visualEffect())) {
            RosterJutsuFxEntity.spawnNpcAt(level, visualEffect(), this.m_20182_(), major ? 18 : 12,
                    level.m_6815_(targetEntityId()), (byte) 2);
        }
    }

    @Override
    protected int trailIntervalTicks() {
        return 1;
    }

    @Override
    protected int lifeTicks() {
        // Needle, weapon and puppet_needle styles use 42 instead of 65.
        return style().equals("hair_needle") || style().equals("weapon") || style().equals("puppet_needle") ? 42 : 65;
    }

    @Override
    protected float damage() {
        return this.techniqueDamage;
    }

    @Override
    protected double knockback() {
        return this.techniqueKnockback;
    }

    @Override
    protected double collisionInflate() {
        // Hit-box growth per style: the two large fireballs are widest at 1.80, weapon and needle
        // styles narrowest at 0.30 to 0.34, and unknown styles use 0.72.
        return switch (style()) {
            case "great_fireball", "toad_flame" -> 1.80D;
            case "rasenshuriken" -> 1.45D;
            case "susanoo_arrow" -> 1.10D;
            case "hair_needle" -> 0.32D;
            case "air_palm" -> 1.00D;
            case "weapon" -> 0.30D;
            case "fire" -> 1.15D;
            case "fire_wave", "blue_fire", "lava", "red_chakra" -> 1.00D;
            case "rubber" -> 0.90D;
            case "water_gun", "puppet_needle" -> 0.34D;
            default -> 0.72D;
        };
    }

    @Override
    protected SoundEvent impactSound() {
        // Three sound groups: the six fire-like styles, then rasenshuriken and susanoo_arrow, then
        // all others.
        return style().equals("fire") || style().equals("fire_wave") || style().equals("blue_fire")
                || style().equals("lava") || style().equals("great_fireball") || style().equals("toad_flame")
                ? SoundEvents.f_11874_
                : style().equals("rasenshuriken") || style().equals("susanoo_arrow")
                ? SoundEvents.f_11913_
                : SoundEvents.f_12317_;
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128359_("Style", style());
        tag.m_128350_("TechniqueDamage", this.techniqueDamage);
        tag.m_128347_("TechniqueKnockback", this.techniqueKnockback);
        tag.m_128405_("VisualEffect", visualEffect());
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.f_19804_.m_135381_(STYLE, tag.m_128461_("Style"));
        this.techniqueDamage = tag.m_128457_("TechniqueDamage");
        this.techniqueKnockback = tag.m_128459_("TechniqueKnockback");
        // A tag without VisualEffect falls back to -1, the same value a projectile with a non-NPC
        // owner has.
        f_19804_.m_135381_(VISUAL_EFFECT, tag.m_128441_("VisualEffect") ? tag.m_128451_("VisualEffect") : -1);
    }

}
