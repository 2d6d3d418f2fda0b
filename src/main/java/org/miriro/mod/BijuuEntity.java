/*
 * Defines one Monster-based GeckoLib entity that acts as a wild tailed beast, a berserk form tied
 * to a player, or a client-side render body, with the role read from two synced values: an owner
 * id and a berserk flag. Six synced keys carry type, stage, owner, flag and the current action
 * with its counter. triggerAction raises the counter so each tracking client replays the action
 * through m_7350_, and the GeckoLib controller plays whatever triggerClientAction last recorded.
 * Server ticks end a berserk form whose jinchuriki is gone, and let a wild beast report to
 * BijuuWorldData every 20 ticks.
 */
package org.miriro.mod;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * A tailed beast. Three roles share this entity:
 * a wild Bijuu (no owner; bound to BijuuWorldData, drops its defeat token on death),
 * a berserk form bound to a jinchuriki who lost control (stages 1-3), and
 * a client-only render proxy drawn over a player in a controlled form (an avatar, never added to a level).
 */
public final class BijuuEntity extends Monster implements GeoEntity {
    /**
     * The beast type travels as its key string, not the enum; bijuuType resolves it through
     * BijuuType.byKey and falls back to Shukaku for an unknown key.
     */
    private static final EntityDataAccessor<String> TYPE =
            SynchedEntityData.m_135353_(BijuuEntity.class, EntityDataSerializers.f_135030_);
    /**
     * 0 marks a wild beast; setFormStage never stores a negative value, and both the size and
     * usesPartialForm read this value.
     */
    private static final EntityDataAccessor<Integer> FORM_STAGE =
            SynchedEntityData.m_135353_(BijuuEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Empty for a wild beast; together with the berserk flag it decides the entity's role, as
     * isAvatar shows.
     */
    private static final EntityDataAccessor<Optional<UUID>> OWNER =
            SynchedEntityData.m_135353_(BijuuEntity.class, EntityDataSerializers.f_135041_);
    private static final EntityDataAccessor<Boolean> BERSERK =
            SynchedEntityData.m_135353_(BijuuEntity.class, EntityDataSerializers.f_135035_);
    /**
     * ACTION holds the name of the last action and ACTION_SEQUENCE counts how many were started;
     * clients react to the counter, not the name, so sending the same action twice still restarts
     * it.
     */
    private static final EntityDataAccessor<String> ACTION =
            SynchedEntityData.m_135353_(BijuuEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<Integer> ACTION_SEQUENCE =
            SynchedEntityData.m_135353_(BijuuEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Not synced: each new instance starts with a random id until bindBerserk, setLineageId or a
     * saved Lineage entry replaces it; it is what gets passed to BijuuWorldData and stamped on the
     * defeat token.
     */
    private UUID lineageId = UUID.randomUUID();
    /**
     * Set only by configureRenderProxy, and neither synced nor saved.
     */
    private boolean clientRenderProxy;
    // Last action started on this side; what the GeckoLib animation controller plays.
    private String clientAction = "";
    /**
     * clientActionStart is the f_19797_ value when the current action began; playedActionStart is
     * the start the controller last reset for, and its -1 means an action stamped 0 still counts
     * as new.
     */
    private int clientActionStart;
    private int playedActionStart = -1;
    private final AnimatableInstanceCache animationCache = GeckoLibUtil.createInstanceCache(this);

    public BijuuEntity(EntityType<? extends BijuuEntity> type, Level level) {
        super(type, level);
        this.m_21530_();
    }

    /**
     * Starts from Mob.m_21552_ and sets six attributes to fixed values, the same for every type
     * and stage.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 1024.0D)
                .m_22268_(Attributes.f_22281_, 60.0D)
                .m_22268_(Attributes.f_22279_, 0.32D)
                .m_22268_(Attributes.f_22284_, 30.0D)
                .m_22268_(Attributes.f_22277_, 64.0D)
                .m_22268_(Attributes.f_22278_, 1.0D);
    }

    @Override
    protected void m_8097_() {
        // Gives each of the six synced keys its starting value: a Shukaku at stage 0 with no
        // owner, not berserk and with no action.
        super.m_8097_();
        this.f_19804_.m_135372_(TYPE, BijuuType.SHUKAKU.key());
        this.f_19804_.m_135372_(FORM_STAGE, 0);
        this.f_19804_.m_135372_(OWNER, Optional.empty());
        this.f_19804_.m_135372_(BERSERK, false);
        this.f_19804_.m_135372_(ACTION, "");
        this.f_19804_.m_135372_(ACTION_SEQUENCE, 0);
    }

    @Override
    protected void m_8099_() {
        // Smaller numbers win when goals compete, so floating comes before the melee attack, which
        // comes before strolling and looking around.
        this.f_21345_.m_25352_(1, new FloatGoal(this));
        this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.0D, true));
        this.f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 0.8D));
        this.f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 32.0F));
        this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));
        // Retaliation against whatever hurt the beast comes first, then the nearest LivingEntity
        // that passes isHostileTarget.
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, true, false,
                this::isHostileTarget));
    }

    // Wild beasts hunt players; a berserk form attacks anything living except its own jinchuriki and other Bijuu.
    private boolean isHostileTarget(LivingEntity living) {
        // Example: for a zombie near a wild beast, the ownership check gets null and isOwnedBy
        // returns false, the beast is not berserk and the zombie is no Player, so it is not a
        // target; next to a berserk form the same zombie is one.
        if (living instanceof BijuuEntity || this.isOwnedBy(living instanceof Player player ? player : null)) {
            return false;
        }
        return this.isBerserk() || living instanceof Player;
    }

    public BijuuType bijuuType() {
        BijuuType type = BijuuType.byKey(this.f_19804_.m_135370_(TYPE));
        return type == null ? BijuuType.SHUKAKU : type;
    }

    public void setBijuuType(BijuuType type) {
        // A null type is stored as Shukaku, so m_7378_ can pass the null that byKey gives for an
        // unknown key straight through.
        this.f_19804_.m_135381_(TYPE, (type == null ? BijuuType.SHUKAKU : type).key());
    }

    public UUID lineageId() {
        return this.lineageId;
    }

    public void setLineageId(UUID lineageId) {
        // A null id is ignored and the current one kept.
        if (lineageId != null) {
            this.lineageId = lineageId;
        }
    }

    public int formStage() {
        return this.f_19804_.m_135370_(FORM_STAGE);
    }

    public void setFormStage(int stage) {
        // Negative stages are stored as 0, e.g. -2 becomes the wild stage 0.
        this.f_19804_.m_135381_(FORM_STAGE, Math.max(0, stage));
    }

    /** Stages 1-3 use the partial (cloak) forms; 0 (wild) and 4+ use the full beast. */
    public boolean usesPartialForm() {
        int stage = this.formStage();
        return stage >= 1 && stage <= 3;
    }

    /** A body that belongs to a player without being a berserk form: the render proxy of a controlled form. */
    public boolean isAvatar() {
        // True for the owner-set, flag-cleared state that configureRenderProxy creates; a wild
        // beast (no owner) and a berserk form (flag set) both give false.
        return this.f_19804_.m_135370_(OWNER).isPresent() && !this.isBerserk();
    }

    public boolean isBerserk() {
        return this.f_19804_.m_135370_(BERSERK);
    }

    public boolean isOwnedBy(Player player) {
        // Compares the stored owner id with the player's m_20148_ value, the same value
        // bindBerserk and configureRenderProxy store; a null player never matches.
        return player != null && this.f_19804_.m_135370_(OWNER).filter(player.m_20148_()::equals).isPresent();
    }

    public boolean isClientRenderProxy() {
        return this.clientRenderProxy;
    }

    public void bindBerserk(ServerPlayer player, BijuuType type, int stage) {
        // Owner and flag are set first, so isHostileTarget spares this player from then on; the
        // lineage comes from the player's PlayerBijuuData for that type instead of this instance's
        // random id.
        this.f_19804_.m_135381_(OWNER, Optional.of(player.m_20148_()));
        this.f_19804_.m_135381_(BERSERK, true);
        this.setBijuuType(type);
        this.setFormStage(stage);
        this.setLineageId(PlayerBijuuData.lineage(player, type));
        this.m_21153_(this.m_21233_());
    }

    public void configureRenderProxy(Player player, BijuuType type, int stage) {
        // Unlike bindBerserk, the flag is cleared and the lineage left alone, which makes isAvatar
        // true and keeps this body out of the death-drop and world-data paths.
        this.clientRenderProxy = true;
        this.f_19804_.m_135381_(OWNER, Optional.of(player.m_20148_()));
        this.f_19804_.m_135381_(BERSERK, false);
        this.setBijuuType(type);
        this.setFormStage(stage);
    }

    /** Starts an action ("roar", "transform", "primary", ...) on this entity and on every client tracking it. */
    public void triggerAction(String action) {
        // The name is written before the counter is raised; raising the counter is what makes
        // m_7350_ on each tracking client read ACTION and start it, while the direct call below
        // starts it on this side.
        this.f_19804_.m_135381_(ACTION, action);
        this.f_19804_.m_135381_(ACTION_SEQUENCE, this.f_19804_.m_135370_(ACTION_SEQUENCE) + 1);
        this.triggerClientAction(action);
    }

    /** Starts an action on this side only (used for client render proxies). */
    public void triggerClientAction(String action) {
        // Null becomes the empty string, which the controller treats as nothing to play; the start
        // stamp lets the controller see a new start even when the name is unchanged.
        this.clientAction = action == null ? "" : action;
        this.clientActionStart = this.f_19797_;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // plays the action last started (named as in the beast's animation file), from its start when a new one starts
        controllers.add(new AnimationController<>(this, "action", 0, state -> {
            // No action recorded yet, or a null one: the controller stops.
            if (this.clientAction.isEmpty()) {
                return PlayState.STOP;
            }
            // A stamp the controller has not yet seen means a new start: remember it and force a
            // reset so the clip begins from its first frame even if the same name was already
            // playing; two starts in one tick share a stamp and reset once.
            if (this.playedActionStart != this.clientActionStart) {
                this.playedActionStart = this.clientActionStart;
                state.getController().forceAnimationReset();
            }
            return state.setAndContinue(RawAnimation.begin().thenPlay(this.clientAction));
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.animationCache;
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        // The size comes from type and stage in m_6972_, so a change to either calls m_6210_.
        if (TYPE.equals(key) || FORM_STAGE.equals(key)) {
            this.m_6210_();
        }
        // Only when the level's f_46443_ is set: a changed counter starts the current ACTION here,
        // since the side that called triggerAction already started it directly.
        if (ACTION_SEQUENCE.equals(key) && this.m_9236_().f_46443_) {
            this.triggerClientAction(this.f_19804_.m_135370_(ACTION));
        }
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        // Stages 1 to 3 size the body by their own stage; 0 and anything above 3 use stage 4's
        // size, e.g. stage 2 asks for 2, stage 0 or 5 for 4.
        return BijuuManager.playerDimensions(this.bijuuType(), this.usesPartialForm() ? this.formStage() : 4);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The rest runs only on a ServerLevel and while m_6084_ is true.
        if (!(this.m_9236_() instanceof ServerLevel level) || !this.m_6084_()) {
            return;
        }
        if (this.isBerserk()) {
            // A berserk form lasts only while its jinchuriki is online, here and transformed.
            ServerPlayer owner = this.f_19804_.m_135370_(OWNER)
                    .map(id -> level.m_7654_().m_6846_().m_11259_(id))
                    .orElse(null);
            // The owner is looked up by the stored id among the server's players; a missing id, a
            // missing player, a player failing m_6084_, one in another level, or an active stage
            // of 0 or below each lead to m_146870_.
            if (owner == null || !owner.m_6084_() || owner.m_9236_() != level
                    || PlayerBijuuData.activeStage(owner) <= 0) {
                this.m_146870_();
            }
            // Berserk forms return here, so they never report to BijuuWorldData.
            return;
        }
        // On every 20th value of f_19797_ (0, 20, 40, ...) a non-avatar beast reports its lineage
        // id, level and m_20183_ to BijuuWorldData.
        if (this.f_19797_ % 20 == 0 && !this.isAvatar()) {
            BijuuWorldData.get(level).update(this.lineageId, level, this.m_20183_());
        }
    }

    @Override
    public void m_6667_(DamageSource source) {
        super.m_6667_(source);
        // A defeated wild beast leaves its defeat token, carrying its lineage, for sealing.
        if (this.m_9236_() instanceof ServerLevel && !this.isBerserk() && !this.isAvatar()) {
            // Berserk forms and avatars skip this branch; the token item is picked by type through
            // ModItems.bijuuToken.
            ItemStack token = new ItemStack(ModItems.bijuuToken(this.bijuuType()));
            BijuuHostData.setTokenLineage(token, this.lineageId);
            this.m_19983_(token);
        }
    }

    /**
     * Extra effect of a Bijuu blow on {@code target}, by the beast's nature; {@code primary} is the
     * directly struck target, others in the splash get a weaker version.
     */
    public static void applyTypeImpact(ServerLevel level, BijuuType type, Vec3 origin, Vec3 look,
                                       LivingEntity target, boolean primary) {
        // Nothing happens for a null type or target, or when the target fails m_6084_.
        if (type == null || target == null || !target.m_6084_()) {
            return;
        }
        // Primary hits last 80 and use full strength; splash hits last 40 and use half, which
        // scales each knockback below (Kokuo: 1.6 primary, 0.8 splash).
        int duration = primary ? 80 : 40;
        double strength = primary ? 1.0D : 0.5D;
        // The push direction is the horizontal offset from origin to target, e.g. a target at (3,
        // 5, 4) from origin gives (3, 0, 4) before m_82541_.
        Vec3 away = target.m_20182_().m_82546_(origin);
        away = new Vec3(away.f_82479_, 0.0D, away.f_82481_);
        // A target standing on the origin falls back to the horizontal part of look, and if that
        // is also near zero (looking straight up or down) to +Z, so the direction is never a zero
        // vector.
        if (away.m_82556_() < 0.001D) {
            away = new Vec3(look.f_82479_, 0.0D, look.f_82481_);
        }
        away = away.m_82556_() < 0.001D ? new Vec3(0.0D, 0.0D, 1.0D) : away.m_82541_();

        // All ten types that impactParticle's exhaustive switch names are covered here; each
        // knockback passes the negated away components to m_147240_.
        switch (type) {
            case SHUKAKU -> target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, duration, primary ? 3 : 1));
            case MATATABI -> target.m_20254_(primary ? 6 : 3);
            case ISOBU -> {
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, duration, 1));
                target.m_147240_(1.2D * strength, -away.f_82479_, -away.f_82481_);
            }
            case SON_GOKU -> target.m_20254_(primary ? 8 : 4);
            case KOKUO -> {
                target.m_20254_(primary ? 3 : 1);
                target.m_147240_(1.6D * strength, -away.f_82479_, -away.f_82481_);
            }
            case SAIKEN -> target.m_7292_(new MobEffectInstance(MobEffects.f_19614_, duration, primary ? 2 : 1));
            case CHOMEI -> {
                target.m_147240_(1.4D * strength, -away.f_82479_, -away.f_82481_);
                // Chomei also adds 0.5 × strength to the y part of m_20184_: 0.5 for a primary
                // hit, 0.25 for a splash.
                target.m_20256_(target.m_20184_().m_82520_(0.0D, 0.5D * strength, 0.0D));
            }
            case GYUKI -> {
                target.m_7292_(new MobEffectInstance(MobEffects.f_19610_, duration, 0));
                target.m_147240_(1.0D * strength, -away.f_82479_, -away.f_82481_);
            }
            case KURAMA -> {
                target.m_20254_(primary ? 6 : 3);
                target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, duration, primary ? 1 : 0));
            }
            case JUUBI -> target.m_7292_(new MobEffectInstance(MobEffects.f_19615_, duration, primary ? 2 : 1));
        }
        // Particles center on the target at half of m_20206_ above m_20186_, 24 for a primary hit
        // and 10 for a splash.
        level.m_8767_(impactParticle(type), target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5D,
                target.m_20189_(), primary ? 24 : 10, 0.6D, 0.6D, 0.6D, 0.05D);
    }

    private static SimpleParticleType impactParticle(BijuuType type) {
        // Exhaustive over BijuuType with no default, so a new type needs a case here; Kurama and
        // Son Goku share one particle, as do Isobu and Saiken.
        return switch (type) {
            case KURAMA, SON_GOKU -> ParticleTypes.f_123744_;
            case MATATABI -> ParticleTypes.f_123745_;
            case ISOBU, SAIKEN -> ParticleTypes.f_123769_;
            case KOKUO -> ParticleTypes.f_123796_;
            case SHUKAKU -> ParticleTypes.f_123759_;
            case GYUKI -> ParticleTypes.f_123765_;
            case CHOMEI -> ParticleTypes.f_123810_;
            case JUUBI -> ParticleTypes.f_123799_;
        };
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // The tag names written here must match the ones m_7378_ reads; the owner is written only
        // when present, and clientRenderProxy is not saved.
        tag.m_128359_("BijuuType", this.bijuuType().key());
        tag.m_128405_("FormStage", this.formStage());
        tag.m_128362_("Lineage", this.lineageId);
        tag.m_128379_("Berserk", this.isBerserk());
        this.f_19804_.m_135370_(OWNER).ifPresent(owner -> tag.m_128362_("Owner", owner));
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // An unknown or missing key gives null from byKey, stored as Shukaku; a negative stage
        // becomes 0; without a Lineage entry the random id from construction stays.
        this.setBijuuType(BijuuType.byKey(tag.m_128461_("BijuuType")));
        this.setFormStage(tag.m_128451_("FormStage"));
        if (tag.m_128403_("Lineage")) {
            this.lineageId = tag.m_128342_("Lineage");
        }
        this.f_19804_.m_135381_(BERSERK, tag.m_128471_("Berserk"));
        // A tag without Owner clears any owner, so a loaded beast with no Owner entry is wild
        // again.
        this.f_19804_.m_135381_(OWNER, tag.m_128403_("Owner") ? Optional.of(tag.m_128342_("Owner")) : Optional.empty());
    }
}
