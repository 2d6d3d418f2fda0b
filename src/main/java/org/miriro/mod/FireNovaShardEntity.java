/*
 * A short-lived shard that moves in a straight line at a constant velocity, setting fire and
 * damaging nearby creatures until its lifetime ends in a small fiery explosion. It moves by adding
 * its motion to its position each tick and does not stop at blocks. Only the tick limit is saved
 * with the entity; the owner reference lives in memory alone.
 */
package org.miriro.mod;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class FireNovaShardEntity extends Entity {
    private static final int LIFE_TICKS = 22;
    private static final String LIFE_TICKS_KEY = "LifeTicks";

    private LivingEntity owner;
    private int lifeTicks = LIFE_TICKS;

    public FireNovaShardEntity(EntityType<? extends FireNovaShardEntity> entityType, Level level) {
        super(entityType, level);
        this.f_19794_ = true;
    }

    public FireNovaShardEntity(Level level, LivingEntity owner, Vec3 direction) {
        this(ModEntities.FIRE_NOVA_SHARD.get(), level);
        this.owner = owner;
        // The lifetime is 20 to 26 ticks, since m_188503_(7) yields 0 to 6; the type-only
        // constructor keeps the default of 22.
        this.lifeTicks = 20 + level.f_46441_.m_188503_(7);
        this.m_6034_(owner.m_20185_(), owner.m_20186_() + 0.85D, owner.m_20189_());
        this.m_20256_(direction.m_82541_().m_82490_(0.78D));
    }

    public LivingEntity getOwnerEntity() {
        return this.owner;
    }

    public void m_8119_() {
        super.m_8119_();
        Vec3 motion = this.m_20184_();
        // Position is advanced directly by the motion after super, so nothing here applies
        // gravity, drag or block collision.
        this.m_6034_(this.m_20185_() + motion.f_82479_, this.m_20186_() + motion.f_82480_, this.m_20189_() + motion.f_82481_);

        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            // Flames appear every 2 ticks; smoke and a ground-fire attempt every 4. Damage is
            // applied on every tick.
            if (this.f_19797_ % 2 == 0) {
                serverLevel.m_8767_(ParticleTypes.f_123744_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 8, 0.18D, 0.13D, 0.18D, 0.055D);
            }
            if (this.f_19797_ % 4 == 0) {
                serverLevel.m_8767_(ParticleTypes.f_123762_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 3, 0.12D, 0.08D, 0.12D, 0.02D);
                this.igniteGround(serverLevel);
            }
            this.damageNearby(serverLevel);

            // On the last tick the server explodes with radius 1.45 and the fire flag true. The
            // removal check below is kept outside the ServerLevel branch so that it runs on both
            // sides.
            if (this.f_19797_ >= this.lifeTicks) {
                serverLevel.m_255391_(this, this.m_20185_(), this.m_20186_(), this.m_20189_(), 1.45F, true, Level.ExplosionInteraction.BLOCK);
                serverLevel.m_8767_(ParticleTypes.f_123813_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 1, 0.12D, 0.08D, 0.12D, 0.01D);
            }
        }

        if (this.f_19797_ >= this.lifeTicks) {
            this.m_146870_();
        }
    }

    protected void m_8097_() {
    }

    /**
     * Only LifeTicks is read back; the owner is not stored, so after a reload it is null and the
     * damage filter then excludes no entity.
     */
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128441_(LIFE_TICKS_KEY)) {
            this.lifeTicks = tag.m_128451_(LIFE_TICKS_KEY);
        }
    }

    protected void m_7380_(CompoundTag tag) {
        tag.m_128405_(LIFE_TICKS_KEY, this.lifeTicks);
    }

    private void igniteGround(ServerLevel level) {
        BlockPos base = this.m_20183_();
        // Tries 4 heights, from 1 above to 2 below the shard, and places fire at the first one
        // that qualifies, at most one block per call.
        for (int yOffset = 1; yOffset >= -2; yOffset--) {
            BlockPos pos = base.m_7918_(0, yOffset, 0);
            if ((level.m_8055_(pos).m_60795_() || level.m_8055_(pos).m_247087_()) && level.m_8055_(pos.m_7495_()).m_60804_(level, pos.m_7495_())) {
                level.m_7731_(pos, Blocks.f_50083_.m_49966_(), 3);
                return;
            }
        }
    }

    private void damageNearby(ServerLevel level) {
        // The hit area is the shard's own box grown by 1.35 blocks on each side. Each living
        // entity in it except the owner takes 5 damage and fire for 5 on each tick it stays
        // inside.
        AABB area = this.m_20191_().m_82400_(1.35D);
        for (LivingEntity livingEntity : level.m_6443_(LivingEntity.class, area, entity -> entity.m_6084_() && entity != this.owner)) {
            livingEntity.m_6469_(level.m_269111_().m_269549_(), 5.0F);
            livingEntity.m_20254_(5);
            Vec3 knockback = livingEntity.m_20182_().m_82546_(this.m_20182_());
            if (knockback.m_82556_() > 0.0001D) {
                Vec3 normalized = knockback.m_82541_();
                livingEntity.m_147240_(0.45D, -normalized.f_82479_, -normalized.f_82481_);
            }
        }
    }
}
