/*
 * Runs a projectile in two phases, with its charge counters, form stage and launched flag kept in
 * synced entity data so both sides read the same chargeProgress and visualRadius. Each tick goes
 * to tickCharge while LAUNCHED is false and to tickFlight once it is true. tickCharge pins the
 * entity to its owner's mouth, emits particles and counts down, then sets the velocity and flips
 * the flag. tickFlight ray-traces blocks and sweeps for entities on the server, and any hit leads
 * to explode. Stage 3 and above use a custom block-resistance calculator plus scheduled follow-up
 * destruction, while lower stages use a plain explosion sized by legacyPower. The defaults are
 * launched with zero charge and no direction until configure or beginCharge sets them.
 */
package org.miriro.mod;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ExplosionDamageCalculator;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import org.joml.Vector3f;

/** Projectile that charges at its owner's mouth, then flies and explodes on impact. */
public final class BijuuBombEntity extends Projectile {
    /**
     * Damage handed to the shockwave scheduler, used only when explode runs at form stage 4 or
     * above.
     */
    public static final float STAGE_FOUR_DAMAGE = 9_000.0F;
    /**
     * Ticks of charging left: tickCharge decrements it each server tick and zeroes it at launch,
     * and chargeProgress reads it against TOTAL_CHARGE.
     */
    private static final EntityDataAccessor<Integer> CHARGE_REMAINING =
        SynchedEntityData.m_135353_(BijuuBombEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Length of the whole charge, used only as the progress divisor; readers clamp it to at least
     * 1, so the default 0 cannot divide by zero.
     */
    private static final EntityDataAccessor<Integer> TOTAL_CHARGE =
        SynchedEntityData.m_135353_(BijuuBombEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Form stage: configure sets 0 and beginCharge at least 3. At 3 or more explode uses the large
     * blast; at 4 or more launch speed, particle count and the shockwave also change.
     */
    private static final EntityDataAccessor<Integer> FORM_STAGE =
        SynchedEntityData.m_135353_(BijuuBombEntity.class, EntityDataSerializers.f_135028_);
    /**
     * False means still charging (isCharging returns its negation); the default true makes a
     * freshly built bomb a flying one.
     */
    private static final EntityDataAccessor<Boolean> LAUNCHED =
        SynchedEntityData.m_135353_(BijuuBombEntity.class, EntityDataSerializers.f_135035_);
    private static final DustParticleOptions RED_CHAKRA =
        new DustParticleOptions(new Vector3f(1.0f, 0.05f, 0.03f), 1.15f);
    private static final DustParticleOptions BLUE_CHAKRA =
        new DustParticleOptions(new Vector3f(0.03f, 0.25f, 1.0f), 1.15f);
    /**
     * Blocks in the fixed list below, or with a negative destroy speed, get Float.MAX_VALUE
     * resistance and survive the blast. Every other block has its resistance capped at 10 for one
     * type and 30 for the rest, so a block whose normal resistance is 1200 counts as 30.
     */
    private static final ExplosionDamageCalculator BIJUU_EXPLOSION_CALCULATOR =
        new ExplosionDamageCalculator() {
        @Override
        public Optional<Float> m_6617_(Explosion explosion, BlockGetter level,
                                       BlockPos pos, BlockState state,
                                       FluidState fluid) {
            if (state.m_60713_(Blocks.f_50752_)
                || state.m_60713_(Blocks.f_50375_)
                || state.m_60713_(Blocks.f_50272_)
                || state.m_60713_(Blocks.f_50448_)
                || state.m_60713_(Blocks.f_50447_)
                || state.m_60713_(Blocks.f_50677_)
                || state.m_60713_(Blocks.f_50678_)
                || state.m_60800_(level, pos) < 0.0F) {
                return Optional.of(Float.MAX_VALUE);
            }
            // An empty result from the parent calculator stays empty through map, so only present
            // resistances are capped.
            return super.m_6617_(explosion, level, pos, state, fluid)
                .map(resistance -> Math.min(
                    resistance,
                    state.m_60713_(Blocks.f_50080_) ? 10.0F : 30.0F));
        }
    };
    /**
     * Sized 1 to 3 by configure and used only by the sub-stage-3 explosion, whose radius is 4 + 2
     * * power, so power 3 gives 10.
     */
    private int legacyPower = 1;
    /**
     * Unit direction of travel; stays the zero vector until configure or a launch sets it, and
     * then tickFlight cannot re-impulse a stalled bomb.
     */
    private Vec3 launchDirection = Vec3.f_82478_;

    public BijuuBombEntity(EntityType<? extends BijuuBombEntity> type, Level level) {
        // Gravity is disabled so the bomb holds still at the mouth while charging and flies in a
        // straight line after launch.
        super(type, level); this.m_20242_(true); this.f_19794_ = false;
    }

    /**
     * Sets up a bomb that is not player-charged. A delay of 0 or less marks it launched at once
     * with no velocity, so the first tickFlight gives it speed 1.35 along the direction. A
     * positive delay means it charges, and tickCharge discards it unless the owner is a live
     * ServerPlayer at active stage 3 or more.
     */
    public void configure(LivingEntity owner, Vec3 direction, int delay, int power) {
        this.m_5602_(owner); this.launchDirection = direction.m_82541_();
        // Clamps power into 1..3, so 7 becomes 3 and 0 becomes 1.
        this.legacyPower = Math.max(1, Math.min(3, power));
        this.f_19804_.m_135381_(TOTAL_CHARGE, Math.max(0, delay));
        this.f_19804_.m_135381_(CHARGE_REMAINING, Math.max(0, delay));
        this.f_19804_.m_135381_(FORM_STAGE, 0);
        this.f_19804_.m_135381_(LAUNCHED, delay <= 0);
    }

    /**
     * Starts a player charge: ticks and stage are clamped to at least 1 and 3, so this path always
     * ends in the large explosion, and velocity is zeroed so the bomb stays at the mouth.
     */
    public void beginCharge(ServerPlayer owner, int ticks, int stage) {
        this.m_5602_(owner); this.f_19804_.m_135381_(TOTAL_CHARGE, Math.max(1, ticks));
        this.f_19804_.m_135381_(CHARGE_REMAINING, Math.max(1, ticks));
        this.f_19804_.m_135381_(FORM_STAGE, Math.max(3, stage));
        this.f_19804_.m_135381_(LAUNCHED, false); this.m_20256_(Vec3.f_82478_);
    }

    /**
     * Owners are compared by UUID; a bomb with no owner is owned by nobody.
     */
    public boolean isOwnedBy(ServerPlayer player) {
        return this.m_19749_() != null &&
            this.m_19749_().m_20148_().equals(player.m_20148_());
    }

    public boolean isCharging() { return !this.f_19804_.m_135370_(LAUNCHED); }
    public int formStage() { return this.f_19804_.m_135370_(FORM_STAGE); }

    /**
     * Goes from 0 at the start of the charge to 1 when it ends. With total 40 and 10 remaining it
     * gives 1 - 10/40 = 0.75, and after launch the remaining count is 0, so it reads 1.
     */
    public float chargeProgress() {
        int total = Math.max(1, this.f_19804_.m_135370_(TOTAL_CHARGE));
        return 1.0f - (float) Math.max(0, this.f_19804_.m_135370_(CHARGE_REMAINING)) / total;
    }

    /**
     * While charging, radius grows linearly from 1.20 to 12.0 over the first 82% of progress, then
     * shrinks to 12 - 8.8 = 3.2 at 100%, matching the launched size. Progress 0.41 gives 1.20 +
     * 10.8 * 0.5 = 6.6, and progress 0.91 gives compression 0.5, so 7.6. Stage 0 bombs stay at
     * 1.22.
     */
    public float visualRadius() {
        if (this.formStage() <= 0) return 1.22f;
        if (!this.isCharging()) return 3.2f;
        float progress = this.chargeProgress();
        if (progress <= 0.82f) return 1.20f + 10.8f * (progress / 0.82f);
        float compression = (progress - 0.82f) / 0.18f;
        return 12.0f + -8.8f * compression;
    }

    /**
     * The defaults describe an already-launched, uncharged stage-0 bomb.
     */
    @Override protected void m_8097_() {
        this.f_19804_.m_135372_(CHARGE_REMAINING, 0);
        this.f_19804_.m_135372_(TOTAL_CHARGE, 0);
        this.f_19804_.m_135372_(FORM_STAGE, 0);
        this.f_19804_.m_135372_(LAUNCHED, true);
    }

    /**
     * Parent tick logic runs first, then exactly one phase handler runs depending on the synced
     * launched flag.
     */
    @Override public void m_8119_() {
        super.m_8119_();
        if (this.isCharging()) this.tickCharge(); else this.tickFlight();
    }

    /**
     * Runs on both sides: the client only follows the mouth position, while the server also counts
     * down, and the count reaches clients through synced data.
     */
    private void tickCharge() {
        this.m_20256_(Vec3.f_82478_);
        if (!(this.m_19749_() instanceof ServerPlayer owner) || !owner.m_6084_() ||
            PlayerBijuuData.activeStage(owner) < 3) {
            // Only the server discards, so a bomb whose owner has gone, died or dropped below
            // active stage 3 disappears everywhere instead of flickering client-side.
            if (!this.m_9236_().f_46443_) this.m_146870_();
            return;
        }
        Vec3 mouth = BijuuManager.bombMouthPosition(owner);
        this.m_7678_(mouth.f_82479_, mouth.f_82480_, mouth.f_82481_,
            owner.m_146908_(), owner.m_146909_());
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) return;
        int remaining = this.f_19804_.m_135370_(CHARGE_REMAINING);
        this.emitConvergingChakra(serverLevel, remaining);
        // Launch happens on the tick that sees 1 remaining. A total of 40 is decremented on ticks
        // reading 40 down to 2 and launches on the 40th server tick. The direction is taken from
        // the owner's view at that moment.
        if (remaining <= 1) {
            this.launchDirection = owner.m_20154_().m_82541_();
            this.m_20256_(launchDirection.m_82490_(this.formStage() >= 4 ? 2.35D : 1.85D));
            this.f_19804_.m_135381_(CHARGE_REMAINING, 0);
            this.f_19804_.m_135381_(LAUNCHED, true);
            BijuuManager.triggerAvatarAction(owner, "bomb");
        } else this.f_19804_.m_135381_(CHARGE_REMAINING, remaining - 1);
    }

    /**
     * Orbit radius shrinks from 4.15 at progress 0 to 0.35 at progress 1 (2.25 at half). Stage 4
     * spreads 8 points evenly around the circle and lower stages spread 5, turning 0.41 radians
     * per tick. Red and blue alternate by index, and the offset arguments scale with the negated
     * orbit position.
     */
    private void emitConvergingChakra(ServerLevel level, int remaining) {
        int total = Math.max(1, this.f_19804_.m_135370_(TOTAL_CHARGE));
        float progress = 1.0f - (float) remaining / total;
        double orbit = 3.8D * (1.0D - progress) + 0.35D;
        int count = this.formStage() >= 4 ? 8 : 5;
        for (int i = 0; i < count; i++) {
            double angle = this.f_19797_ * 0.41D + i * Math.PI * 2.0D / count;
            double y = Math.sin(angle * 1.7D) * orbit * 0.55D;
            double x = Math.cos(angle) * orbit;
            double z = Math.sin(angle) * orbit;
            level.m_8767_((i & 1) == 0 ? RED_CHAKRA : BLUE_CHAKRA,
                this.m_20185_() + x, this.m_20186_() + y, this.m_20189_() + z,
                2, -x * 0.09D, -y * 0.09D, -z * 0.09D, 0.03D);
        }
    }

    /**
     * A bomb moving slower than 0.1 blocks per tick (squared speed under 0.01) is pushed back up
     * to speed along launchDirection; this is how configure's zero-delay bombs start moving.
     */
    private void tickFlight() {
        if (this.m_20184_().m_82556_() < 0.01D && this.launchDirection.m_82556_() > 0.01D) {
            this.m_20256_(this.launchDirection.m_82490_(
                this.formStage() >= 4 ? 2.35D : 1.35D));
        }
        Vec3 movement = this.m_20184_();
        Vec3 start = this.m_20182_(); Vec3 end = start.m_82549_(movement);
        // On the server the block ray stops at colliders and ignores fluids, and the entity sweep
        // only searches up to that stop point. An entity hit takes priority over a block hit in
        // the same tick. The sweep box is grown by at least 0.8, and by 0.35 * radius once that is
        // larger (1.12 at radius 3.2).
        if (!this.m_9236_().f_46443_) {
            HitResult block = this.m_9236_().m_45547_(new ClipContext(
                start, end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this));
            if (block.m_6662_() != HitResult.Type.MISS) end = block.m_82450_();
            EntityHitResult entity = ProjectileUtil.m_37304_(this.m_9236_(), this, start,
                end, this.m_20191_().m_82369_(movement).m_82400_(Math.max(0.8D, this.visualRadius() * 0.35D)), this::m_5603_);
            if (entity != null) { this.m_146884_(entity.m_82450_()); this.m_5790_(entity); return; }
            this.m_146884_(end);
            if (block.m_6662_() != HitResult.Type.MISS) { this.m_6532_(block); return; }
        } else this.m_146884_(end);
        // tickCount also counts charging ticks, so the 400-tick limit covers charge and flight
        // together, and it is only reached on ticks without a hit.
        if (this.f_19797_ > 400) this.m_146870_();
    }

    /**
     * The owner and any BijuuEntity owned by the owning player are never hit; an owner that is not
     * a ServerPlayer leaves every BijuuEntity hittable.
     */
    @Override protected boolean m_5603_(Entity entity) {
        return super.m_5603_(entity) && entity != this.m_19749_() &&
            (!(entity instanceof BijuuEntity bijuu) ||
             !(this.m_19749_() instanceof ServerPlayer owner) ||
             !bijuu.isOwnedBy(owner));
    }

    @Override protected void m_5790_(EntityHitResult result) { this.explode(); }
    /**
     * tickFlight only calls this with a block hit; explode runs after the parent handling whenever
     * the result is not a miss.
     */
    @Override protected void m_6532_(HitResult result) { super.m_6532_(result); if (result.m_6662_() != HitResult.Type.MISS) this.explode(); }

    /**
     * The alive check plus the discard at the end keep a bomb from exploding twice. Stage 3 and
     * above use power 40 (64 at stage 4) without fire, and pass the same power as an int to the
     * destruction scheduler. Lower stages blame the owner and use the legacy size with mob-style
     * block interaction.
     */
    private void explode() {
        if (!(this.m_9236_() instanceof ServerLevel level) || !this.m_6084_()) return;
        if (this.formStage() >= 3) {
            float blastPower = this.formStage() >= 4 ? 64.0F : 40.0F;
            level.m_254951_(
                this, null, BIJUU_EXPLOSION_CALCULATOR,
                this.m_20182_(), blastPower, false,
                Level.ExplosionInteraction.TNT);
            BijuuBombDestructionManager.schedule(level, this.m_20182_(), (int) blastPower);
            if (this.formStage() >= 4) BijuuBombDestructionManager.scheduleShockwave(
                level, this.m_20182_(), (int) blastPower, STAGE_FOUR_DAMAGE, this.m_19749_());
        } else {
            level.m_254849_(this.m_19749_(), this.m_20185_(), this.m_20186_(),
                this.m_20189_(), 4.0F + this.legacyPower * 2.0F,
                Level.ExplosionInteraction.MOB);
        }
        this.m_146870_();
    }

    /**
     * Saves the four synced values together with power and direction, so a reloaded bomb resumes
     * mid-charge or mid-flight.
     */
    @Override protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("Charge", this.f_19804_.m_135370_(CHARGE_REMAINING));
        tag.m_128405_("TotalCharge", this.f_19804_.m_135370_(TOTAL_CHARGE));
        tag.m_128405_("FormStage", this.formStage());
        tag.m_128379_("Launched", this.f_19804_.m_135370_(LAUNCHED));
        tag.m_128405_("Power", this.legacyPower);
        tag.m_128347_("DirX", this.launchDirection.f_82479_);
        tag.m_128347_("DirY", this.launchDirection.f_82480_);
        tag.m_128347_("DirZ", this.launchDirection.f_82481_);
    }

    /**
     * Missing keys read as 0 or false. An old tag without "Launched" therefore resumes charging
     * with 0 remaining and launches on the next tick if the owner is valid, and a missing "Power"
     * becomes 0 without clamping, giving a radius of 4.
     */
    @Override protected void m_7378_(CompoundTag tag) {
        this.f_19804_.m_135381_(CHARGE_REMAINING, tag.m_128451_("Charge"));
        this.f_19804_.m_135381_(TOTAL_CHARGE, tag.m_128451_("TotalCharge"));
        this.f_19804_.m_135381_(FORM_STAGE, tag.m_128451_("FormStage"));
        this.f_19804_.m_135381_(LAUNCHED, tag.m_128471_("Launched"));
        this.legacyPower = tag.m_128451_("Power");
        this.launchDirection = new Vec3(tag.m_128459_("DirX"), tag.m_128459_("DirY"), tag.m_128459_("DirZ"));
    }

    /**
     * A Forge spawning packet is used so clients can create this modded entity type.
     */
    @Override public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
