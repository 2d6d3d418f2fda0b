/*
 * A wood-dragon projectile with two modes. In the normal mode it flies at 1.35, and on hitting a
 * block or a living entity it triggers a block-interacting explosion of power 2.0 with particles
 * and sounds. When built by either fromTrueHands factory it becomes a volley dragon: it flies at
 * 3.4, lives longer and may home on a target. It is also tied to a TrueSeveralThousandHandsEntity
 * source that must still resolve and pass m_6084_, and on impact it clears up to 12 nearby blocks
 * instead of exploding. In both modes, a living hit by a player owner moves chakra to that owner,
 * and the mode flag and both UUIDs persist through NBT.
 */
package org.miriro.mod;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class WoodDragonProjectileEntity extends AbstractJutsuProjectileEntity {
    private static final float IMPACT_DAMAGE = 18.0f;
    private static final double TRUE_HANDS_SPEED = 3.4;
    /**
     * This is the upper limit on blocks cleared per volley impact; all three nested loops stop
     * once it is reached.
     */
    private static final int SILENT_VOLLEY_BLOCK_BUDGET = 12;
    private static final String HANDS_VOLLEY_KEY = "HandsVolley";
    private static final String TARGET_KEY = "HomingTarget";
    private static final String HANDS_SOURCE_KEY = "HandsSource";
    /**
     * This flag is set only by the two factories or by loading NBT. It changes ticking, homing,
     * impact handling and lifetime.
     */
    private boolean handsVolley;
    private UUID homingTargetUuid;
    private UUID handsSourceUuid;

    public WoodDragonProjectileEntity(EntityType<? extends WoodDragonProjectileEntity> entityType, Level level) {
        super(entityType, level);
    }

    public WoodDragonProjectileEntity(Level level, LivingEntity owner, Vec3 direction) {
        super((EntityType)ModEntities.WOOD_DRAGON_PROJECTILE.get(), level, owner, direction, 1.35);
    }

    /**
     * Leads the target by aiming at its m_146892_ point plus the target.m_20184_() vector scaled
     * by 8. For example, if that vector is (0.25, 0, 0), the aim point moves 2 blocks along x. The
     * constructor's velocity is then replaced with the normalised aim times 3.4, after the dragon
     * is moved to launchPosition.
     */
    public static WoodDragonProjectileEntity fromTrueHands(ServerLevel level, LivingEntity owner,
                                                           Vec3 launchPosition, LivingEntity target, UUID handsSourceUuid) {
        Vec3 predictedTarget = target.m_146892_().m_82549_(target.m_20184_().m_82490_(8.0));
        Vec3 toTarget = predictedTarget.m_82546_(launchPosition);
        WoodDragonProjectileEntity dragon = new WoodDragonProjectileEntity(level, owner, toTarget);
        dragon.handsVolley = true;
        dragon.homingTargetUuid = target.m_20148_();
        dragon.handsSourceUuid = handsSourceUuid;
        dragon.m_146884_(launchPosition);
        dragon.m_20256_(toTarget.m_82541_().m_82490_(TRUE_HANDS_SPEED));
        return dragon;
    }

    public static WoodDragonProjectileEntity fromTrueHandsDirect(ServerLevel level, LivingEntity owner,
                                                                 Vec3 launchPosition, Vec3 direction, UUID handsSourceUuid) {
        // A direction with squared length under 0.001 gives no usable heading, so the owner's
        // m_20154_ vector is used instead.
        Vec3 safeDirection = direction.m_82556_() < 0.001 ? owner.m_20154_() : direction;
        WoodDragonProjectileEntity dragon = new WoodDragonProjectileEntity(level, owner, safeDirection);
        dragon.handsVolley = true;
        dragon.handsSourceUuid = handsSourceUuid;
        dragon.m_146884_(launchPosition);
        dragon.m_20256_(safeDirection.m_82541_().m_82490_(TRUE_HANDS_SPEED));
        return dragon;
    }

    @Override
    public void m_8119_() {
        // A volley dragon is removed before the base tick runs if its source UUID is null, does
        // not resolve to a TrueSeveralThousandHandsEntity in this level, or fails m_6084_.
        if (handsVolley && this.m_9236_() instanceof ServerLevel serverLevel) {
            if (handsSourceUuid == null
                    || !(serverLevel.m_8791_(handsSourceUuid) instanceof TrueSeveralThousandHandsEntity source)
                    || !source.m_6084_()) {
                this.m_146870_();
                return;
            }
            // It is also removed if either its current block or the block one velocity step ahead
            // fails m_46805_; this check runs before super.m_8119_.
            Vec3 next = this.m_20182_().m_82549_(this.m_20184_());
            if (!serverLevel.m_46805_(this.m_20183_()) || !serverLevel.m_46805_(BlockPos.m_274446_(next))) {
                this.m_146870_();
                return;
            }
        }
        super.m_8119_();
    }

    @Override
    protected void beforeMove() {
        // Homing applies only to volley dragons whose target UUID resolves to a LivingEntity that
        // passes m_6084_; in every other case the velocity is left unchanged.
        if (!handsVolley || homingTargetUuid == null || !(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        if (!(serverLevel.m_8791_(homingTargetUuid) instanceof LivingEntity target) || !target.m_6084_()) {
            return;
        }

        Vec3 current = this.m_20184_();
        // The speed never drops below 3.4, so steering can never slow the dragon down.
        double speed = Math.max(TRUE_HANDS_SPEED, current.m_82553_());
        // The lead time is distance divided by speed, scaled by 0.28 and capped at 14. For
        // example, an m_20280_ of 1156 gives a distance of 34; at speed 3.4 that is 10, and times
        // 0.28 gives 2.8 ticks of target motion added to the aim.
        double flightTicks = Math.min(14.0, Math.sqrt(this.m_20280_(target)) / speed * 0.28);
        Vec3 aim = target.m_146892_().m_82549_(target.m_20184_().m_82490_(flightTicks))
                .m_82546_(this.m_20182_());
        // An aim point almost on top of the dragon is skipped, because normalising a near-zero
        // vector gives no heading.
        if (aim.m_82556_() < 0.001) {
            return;
        }

        // Blends 91% of the current heading with 9% of the aim heading, then rescales the result
        // to speed, so each tick turns the dragon only partway toward the target.
        Vec3 steered = current.m_82541_().m_82490_(0.91)
                .m_82549_(aim.m_82541_().m_82490_(0.09));
        this.m_20256_(steered.m_82541_().m_82490_(speed));
    }

    @Override
    protected void emitTrail(ServerLevel level) {
        Vec3 motion = this.m_20184_();
        // A nearly motionless dragon emits no trail, because its tail point needs a direction.
        if (motion.m_82556_() <= 0.0001) {
            return;
        }
        // The tail point lies 1.4 blocks behind the dragon along its motion.
        Vec3 tail = this.m_20182_().m_82546_(motion.m_82541_().m_82490_(1.4));
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_49999_.m_49966_()),
                tail.f_82479_, tail.f_82480_, tail.f_82481_, 8, 0.42, 0.34, 0.42, 0.04);
        level.m_8767_(ParticleTypes.f_123749_, tail.f_82479_, tail.f_82480_, tail.f_82481_, 7, 0.5, 0.35, 0.5, 0.05);
    }

    @Override
    protected void hitLivingEntity(ServerLevel level, LivingEntity target) {
        LivingEntity owner = this.getOwnerEntity();
        // Health is sampled before and after the hit, so the restored chakra reflects what m_6469_
        // actually removed. For example, 20 before and 8 after gives 12.
        float healthBefore = target.m_21223_();
        if (owner instanceof ServerPlayer serverPlayer) {
            target.m_6469_(level.m_269111_().m_269075_(serverPlayer), IMPACT_DAMAGE);
        } else {
            target.m_6469_(level.m_269111_().m_269264_(), IMPACT_DAMAGE);
        }
        // The difference is clamped at 0, so unchanged or higher health never yields negative
        // chakra.
        float healthDamage = Math.max(0.0f, healthBefore - target.m_21223_());
        // Knockback of strength 0.45, using the negated horizontal components of the dragon's
        // motion.
        target.m_147240_(0.45, -this.m_20184_().f_82479_, -this.m_20184_().f_82481_);

        if (owner instanceof ServerPlayer caster) {
            if (target instanceof ServerPlayer victim) {
                // Against a player, 1/32 of their chakra (integer division) moves to the caster,
                // but only when that amount is positive and consumeChakra succeeds. For example,
                // 100 chakra gives 3, and anything under 32 gives nothing.
                int stolenChakra = PlayerSkillData.getChakra(victim) / 32;
                if (stolenChakra > 0 && PlayerSkillData.consumeChakra(victim, stolenChakra)) {
                    PlayerSkillData.restoreChakra(caster, stolenChakra);
                    caster.m_5661_(ModText.text("message.wood_dragon_stole_chakra", stolenChakra), true);
                }
            } else {
                // Against a non-player, the restored chakra is healthDamage / 2 × 10, rounded; 12
                // health lost gives 60.
                int restoredChakra = Math.round(healthDamage / 2.0f * 10.0f);
                if (restoredChakra > 0) {
                    PlayerSkillData.restoreChakra(caster, restoredChakra);
                }
            }
        }
        // The explosion runs after damage and chakra, whether or not the hit dealt any damage.
        this.explode(level);
    }

    @Override
    protected void onBlockImpact(ServerLevel level) {
        this.explode(level);
    }

    private void explode(ServerLevel level) {
        // Volley dragons never reach the explosion call; they only clear blocks.
        if (handsVolley) {
            silentVolleyTerrainImpact(level);
            return;
        }
        level.m_255391_(this, this.m_20185_(), this.m_20186_(), this.m_20189_(), 2.0f,
                false, Level.ExplosionInteraction.BLOCK);
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_49999_.m_49966_()),
                this.m_20185_(), this.m_20186_(), this.m_20189_(), 48, 1.2, 0.9, 1.2, 0.12);
        level.m_8767_(ParticleTypes.f_123813_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 2, 0.4, 0.3, 0.4, 0.0);
        level.m_5594_(null, this.m_20183_(), SoundEvents.f_11913_, this.m_5720_(), 1.2f, 0.72f);
        level.m_5594_(null, this.m_20183_(), SoundEvents.f_12630_, this.m_5720_(), 1.6f, 0.65f);
    }

    /**
     * Scans a 5×3×5 box around the dragon in y, x, z order, keeping only offsets whose squared
     * distance is at most 4. It skips positions that fail m_46805_, states with m_60795_ or
     * m_155947_, and states whose m_60800_ is negative. Only set calls that return true count
     * toward the limit of 12.
     */
    private void silentVolleyTerrainImpact(ServerLevel level) {
        BlockPos center = this.m_20183_();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        int removed = 0;
        for (int y = -1; y <= 1 && removed < SILENT_VOLLEY_BLOCK_BUDGET; y++) {
            for (int x = -2; x <= 2 && removed < SILENT_VOLLEY_BLOCK_BUDGET; x++) {
                for (int z = -2; z <= 2 && removed < SILENT_VOLLEY_BLOCK_BUDGET; z++) {
                    if (x * x + y * y + z * z > 4) {
                        continue;
                    }
                    cursor.m_122178_(center.m_123341_() + x, center.m_123342_() + y, center.m_123343_() + z);
                    if (!level.m_46805_(cursor)) {
                        continue;
                    }
                    BlockState state = level.m_8055_(cursor);
                    if (state.m_60795_() || state.m_155947_()
                            || state.m_60800_(level, cursor) < 0.0f) {
                        continue;
                    }
                    if (level.m_7731_(cursor, Blocks.f_50016_.m_49966_(), 2)) {
                        removed++;
                    }
                }
            }
        }
    }

    @Override
    protected int lifeTicks() {
        // Volley dragons live 260 ticks instead of 100.
        return handsVolley ? 260 : 100;
    }

    @Override
    protected float damage() {
        return IMPACT_DAMAGE;
    }

    @Override
    protected double knockback() {
        return 0.45;
    }

    @Override
    protected double collisionInflate() {
        return 1.25;
    }

    @Override
    protected SoundEvent impactSound() {
        return SoundEvents.f_12630_;
    }

    /**
     * Missing UUID keys load as null. A null target disables homing, and a null source makes a
     * volley dragon remove itself on its next tick.
     */
    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        handsVolley = tag.m_128471_(HANDS_VOLLEY_KEY);
        homingTargetUuid = tag.m_128403_(TARGET_KEY) ? tag.m_128342_(TARGET_KEY) : null;
        handsSourceUuid = tag.m_128403_(HANDS_SOURCE_KEY) ? tag.m_128342_(HANDS_SOURCE_KEY) : null;
    }

    /**
     * UUIDs are written only when set, which matches the presence checks made when loading.
     */
    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_(HANDS_VOLLEY_KEY, handsVolley);
        if (homingTargetUuid != null) {
            tag.m_128362_(TARGET_KEY, homingTargetUuid);
        }
        if (handsSourceUuid != null) {
            tag.m_128362_(HANDS_SOURCE_KEY, handsSourceUuid);
        }
    }
}
