/*
 * Implements a thrown ninja tool whose behaviour is driven by a synced tool type. Shurikens keep
 * their thrown motion, while unspent kunai and explosive kunai are forced along a fixed straight
 * line at their type's speed. Three synced values (type, stuck, spent) carry the state that the
 * tick, the hit handlers, pickup and save/load read and write. A kunai that hits a block embeds
 * and stays stuck until a player collects it, and a kunai that hits an entity becomes spent and
 * falls away. Explosive kunai explode through finishImpact on any hit, and shurikens end through
 * it too, dropping their item.
 */
package org.miriro.mod;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import org.miriro.mod.ThrownNinjaToolItem.ToolType;

public class NinjaToolProjectileEntity extends ThrowableItemProjectile {
    /**
     * TOOL_TYPE holds the ToolType ordinal as a byte. STUCK and SPENT are flags that start out
     * false. All three are registered with their defaults in m_8097_.
     */
    private static final EntityDataAccessor<Byte> TOOL_TYPE = SynchedEntityData.m_135353_(NinjaToolProjectileEntity.class, EntityDataSerializers.f_135027_);
    private static final EntityDataAccessor<Boolean> STUCK = SynchedEntityData.m_135353_(NinjaToolProjectileEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> SPENT = SynchedEntityData.m_135353_(NinjaToolProjectileEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Unit direction taken from the first tick that has real motion. It stays at the zero vector
     * until then and is saved, so a reloaded kunai keeps its line.
     */
    private Vec3 straightDirection = Vec3.f_82478_;

    public NinjaToolProjectileEntity(EntityType<? extends NinjaToolProjectileEntity> entityType, Level level) {
        super(entityType, level);
    }

    /**
     * Throw constructor: sets the owner and writes the type into synced data so clients pick the
     * right item.
     */
    public NinjaToolProjectileEntity(Level level, LivingEntity owner, ToolType toolType) {
        super(ModEntities.NINJA_TOOL_PROJECTILE.get(), owner, level);
        setToolType(toolType);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Byte 0 selects the first ToolType constant until setToolType overwrites it.
        f_19804_.m_135372_(TOOL_TYPE, (byte) 0);
        f_19804_.m_135372_(STUCK, false);
        f_19804_.m_135372_(SPENT, false);
    }

    @Override
    protected Item m_7881_() {
        // The switch covers every ToolType, so each type maps to exactly one registered item,
        // which is also what finishImpact drops.
        return switch (toolType()) {
            case SHURIKEN -> ModItems.SHURIKEN.get();
            case KUNAI -> ModItems.KUNAI.get();
            case EXPLOSIVE_KUNAI -> ModItems.EXPLOSIVE_KUNAI.get();
        };
    }

    @Override
    public void m_8119_() {
        // A stuck tool is given zero motion on every tick before the parent tick runs, so it
        // cannot drift out of the block.
        if (isStuck()) {
            m_20256_(Vec3.f_82478_);
            m_20242_(true);
        } else if (toolType() != ToolType.SHURIKEN && !isSpent()) {
            // Squared lengths below 1.0E-6 count as zero, so the direction is captured once, from
            // the first nonzero velocity.
            if (straightDirection.m_82556_() < 1.0E-6 && m_20184_().m_82556_() > 1.0E-6) {
                straightDirection = m_20184_().m_82541_();
            }
            if (straightDirection.m_82556_() > 1.0E-6) {
                m_20242_(true);
                // Velocity is rebuilt each tick from the fixed direction, which cancels any loss
                // from the previous tick. For example, a direction of (0,0,1) with a speed of 2
                // gives (0,0,2).
                m_20256_(straightDirection.m_82490_(toolType().speed()));
            }
        }
        // The parent tick runs last so that it acts on the velocity set above.
        super.m_8119_();
    }

    @Override
    protected boolean m_5603_(Entity target) {
        // A spent kunai can no longer hit entities, so after bouncing off a target it cannot
        // strike again.
        return !isSpent() && super.m_5603_(target);
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        super.m_5790_(result);
        // Damage and state changes happen only on the server.
        if (!(m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        Entity target = result.m_82443_();
        Entity ninja = m_19749_();
        // The damage source is chosen by owner kind: player, mob, or otherwise a source built from
        // this entity and its owner. Non-living targets take no damage but still end the
        // projectile.
        if (target instanceof LivingEntity living) {
            if (ninja instanceof ServerPlayer player) {
                living.m_6469_(serverLevel.m_269111_().m_269075_(player), toolType().damage());
            } else if (ninja instanceof Mob mob) {
                living.m_6469_(serverLevel.m_269111_().m_269333_(mob), toolType().damage());
            } else {
                living.m_6469_(serverLevel.m_269111_().m_269390_(this, ninja), toolType().damage());
            }
        }

        if (toolType() == ToolType.EXPLOSIVE_KUNAI) {
            finishImpact(serverLevel);
        } else if (toolType() == ToolType.KUNAI) {
            // A normal kunai is not removed. It becomes spent and keeps 18% of its velocity plus a
            // small lift, so (1,0,0) becomes (0.18,0.08,0) and it drops off the target.
            f_19804_.m_135381_(SPENT, true);
            m_20242_(false);
            Vec3 velocity = m_20184_();
            m_20256_(velocity.m_82490_(0.18).m_82520_(0, 0.08, 0));
        } else {
            finishImpact(serverLevel);
        }
    }

    @Override
    protected void m_8060_(BlockHitResult result) {
        super.m_8060_(result);
        if (!(m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        if (toolType() == ToolType.KUNAI) {
            Vec3 velocity = m_20184_();
            // The hit point is pulled back 0.08 along the travel direction. A velocity of (0,0,3)
            // hitting at z=10 leaves the kunai at z=9.92. With near-zero velocity it stays at the
            // hit point.
            Vec3 embedOffset = velocity.m_82556_() < 1.0E-6
                    ? Vec3.f_82478_
                    : velocity.m_82541_().m_82490_(0.08);
            m_146884_(result.m_82450_().m_82546_(embedOffset));
            m_20256_(Vec3.f_82478_);
            m_20242_(true);
            // These settings are repeated in m_7378_ for stuck kunai, so the two paths must change
            // together.
            f_19794_ = true;
            f_19804_.m_135381_(STUCK, true);
            // The tool is marked spent as well as stuck, so it is pickable and can no longer hit
            // entities.
            f_19804_.m_135381_(SPENT, true);
            serverLevel.m_5594_(null, m_20183_(), SoundEvents.f_11685_, SoundSource.PLAYERS, 0.8F, 0.8F);
        } else {
            // Shurikens and explosive kunai snap to the hit point first, so any explosion or drop
            // happens at the block face.
            m_146884_(result.m_82450_());
            finishImpact(serverLevel);
        }
    }

    @Override
    public void m_6123_(Player player) {
        // Pickup happens only on the server, and only for a kunai stuck in a block.
        if (m_9236_().f_46443_ || !isStuck() || toolType() != ToolType.KUNAI) {
            return;
        }
        ItemStack kunai = new ItemStack(ModItems.KUNAI.get());
        // The kunai is collected either when the player's abilities flag f_35937_ is set (no item
        // is given) or when m_36054_ accepts the stack. Otherwise it stays stuck.
        if (player.m_150110_().f_35937_ || player.m_150109_().m_36054_(kunai)) {
            player.m_7938_(this, 1);
            m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12019_, SoundSource.PLAYERS, 0.2F, 1.0F);
            m_146870_();
        }
    }

    @Override
    protected float m_7139_() {
        // Shurikens always return 0.025. Kunai return 0 while flying straight and 0.05 once spent.
        if (toolType() == ToolType.SHURIKEN) {
            return 0.025F;
        }
        return isSpent() ? 0.05F : 0.0F;
    }

    @Override
    public void m_7380_(CompoundTag compound) {
        super.m_7380_(compound);
        // The type is saved as its ordinal, so reordering ToolType would change what existing
        // saves load as.
        compound.m_128344_("ToolType", (byte) toolType().ordinal());
        compound.m_128379_("Stuck", isStuck());
        compound.m_128379_("Spent", isSpent());
        compound.m_128347_("StraightDirectionX", straightDirection.f_82479_);
        compound.m_128347_("StraightDirectionY", straightDirection.f_82480_);
        compound.m_128347_("StraightDirectionZ", straightDirection.f_82481_);
    }

    @Override
    public void m_7378_(CompoundTag compound) {
        super.m_7378_(compound);
        // The saved byte is clamped to a valid ordinal before it is used to index, so damaged data
        // cannot throw.
        int toolIndex = Math.max(0, Math.min(ToolType.values().length - 1, compound.m_128445_("ToolType")));
        setToolType(ToolType.values()[toolIndex]);
        f_19804_.m_135381_(STUCK, compound.m_128471_("Stuck"));
        f_19804_.m_135381_(SPENT, compound.m_128471_("Spent"));
        straightDirection = new Vec3(
                compound.m_128459_("StraightDirectionX"),
                compound.m_128459_("StraightDirectionY"),
                compound.m_128459_("StraightDirectionZ"));
        // The stuck state is reapplied so a reloaded embedded kunai stays fixed in place.
        if (isStuck()) {
            m_20242_(true);
            f_19794_ = true;
            m_20256_(Vec3.f_82478_);
        }
    }

    /**
     * Explosive kunai explode, and every other type drops its own item. The entity is removed in
     * both cases.
     */
    private void finishImpact(ServerLevel level) {
        if (toolType() == ToolType.EXPLOSIVE_KUNAI) {
            explode(level);
        } else {
            m_19998_(m_7881_());
        }
        m_146870_();
    }

    private void explode(ServerLevel level) {
        Entity ninja = m_19749_();
        Vec3 center = m_20182_();
        double radius = 4.0D;
        // The search area is a cube 4 blocks each way, so corner targets can be up to about 6.9
        // blocks from the centre.
        AABB box = new AABB(center, center).m_82400_(radius);
        for (LivingEntity target : level.m_6443_(LivingEntity.class, box, LivingEntity::m_6084_)) {
            // The owner and anyone m_7307_ reports as allied with a living owner are spared.
            if (target == ninja || (ninja instanceof LivingEntity livingNinja && livingNinja.m_7307_(target))) {
                continue;
            }
            double distance = Math.sqrt(target.m_20238_(center));
            // Damage falls 2 per block, with a floor of 3. At 2 blocks the damage is 13−4=9, at 4
            // blocks it is 5, and at 6 blocks it is clamped from 1 up to 3.
            float damage = (float) Math.max(3.0D, 13.0D - distance * 2.0D);
            if (ninja instanceof ServerPlayer player) {
                target.m_6469_(level.m_269111_().m_269075_(player), damage);
            } else if (ninja instanceof Mob mob) {
                target.m_6469_(level.m_269111_().m_269333_(mob), damage);
            } else {
                target.m_6469_(level.m_269111_().m_269036_(this, ninja), damage);
            }
            // Knockback follows 1.6−0.2×distance, with a floor of 0.35. At 2 blocks it is 1.2. The
            // offset passed is from the target toward the centre.
            double knockback = Math.max(0.35D, 1.6D - distance * 0.2D);
            target.m_147240_(knockback, center.f_82479_ - target.m_20185_(), center.f_82481_ - target.m_20189_());
        }
        level.m_8767_(ParticleTypes.f_123812_, center.f_82479_, center.f_82480_, center.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
        level.m_8767_(ParticleTypes.f_123744_, center.f_82479_, center.f_82480_, center.f_82481_, 35, 1.2, 0.9, 1.2, 0.14);
        level.m_5594_(null, m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 1.0F, 1.05F);
    }

    public ToolType toolType() {
        // The synced byte is clamped into range before indexing. Negative values map to the first
        // type and values that are too large map to the last.
        int index = Math.max(0, Math.min(ToolType.values().length - 1, f_19804_.m_135370_(TOOL_TYPE)));
        return ToolType.values()[index];
    }

    public boolean isStuck() {
        return f_19804_.m_135370_(STUCK);
    }

    public boolean isSpent() {
        return f_19804_.m_135370_(SPENT);
    }

    private void setToolType(ToolType toolType) {
        f_19804_.m_135381_(TOOL_TYPE, (byte) toolType.ordinal());
    }
}
