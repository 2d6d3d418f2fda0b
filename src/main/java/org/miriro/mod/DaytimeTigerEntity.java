/*
 * Defines a fireball-type projectile that is launched from a thrower, keeps a fixed flight speed,
 * damages living entities it strikes and explodes when it hits. The thrower constructor sets the
 * owner, start point and first motion. The overridden update reapplies the speed, emits particles
 * and ends the flight after a set count. The entity-hit handler deals the damage, and the general
 * hit handler, after calling super, sets off the explosion.
 */
package org.miriro.mod;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Fireball;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class DaytimeTigerEntity extends Fireball {

    public DaytimeTigerEntity(EntityType<? extends DaytimeTigerEntity> type, Level level) {
        super(type, level);
        m_37010_(new ItemStack(Items.f_41852_));
        this.f_19811_ = true;
    }

    public DaytimeTigerEntity(Level level, LivingEntity thrower) {
        super(ModEntities.DAYTIME_TIGER.get(), thrower, 0D, 0D, 0D, level);
        m_5602_(thrower);
        this.f_19811_ = true;
        Vec3 direction = thrower.m_20154_().m_82541_();
        // The start point is offset only by the first and third direction components, each times
        // 1.2, so a direction of (0.6, 0.8, 0) moves it 0.72 along the first axis. The middle
        // coordinate is taken from the thrower's m_20188_ with no offset.
        m_6034_(thrower.m_20185_() + direction.f_82479_ * 1.2D, thrower.m_20188_(), thrower.m_20189_() + direction.f_82481_ * 1.2D);
        // Uses the same 0.8 factor that the update step reapplies, so the starting speed matches
        // the cruising speed.
        m_20256_(direction.m_82490_(0.8D));
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Keep a constant flight speed
        m_20256_(m_20184_().m_82541_().m_82490_(0.8D));
        if (!m_9236_().f_46443_ && m_9236_() instanceof ServerLevel server) {
            server.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_(), m_20189_(), 10, 1.0D, 0.7D, 1.0D, 0.03D);
            // The 250 limit ends the flight even when nothing is hit, and it sits inside the
            // server-side guard.
            if (f_19797_ >= 250) {
                m_146870_();
            }
        }
    }

    protected boolean m_5931_() {
        return false;
    }

    protected void m_5790_(EntityHitResult result) {
        Entity target = result.m_82443_();
        if (!m_9236_().f_46443_ && target instanceof LivingEntity living && target != m_19749_()) {
            // Base damage is 50, plus the taijutsu bonus only when the owner is a ServerPlayer;
            // any other owner leaves it at 50.
            float damage = 50.0F;
            if (m_19749_() instanceof ServerPlayer player) {
                damage += PlayerSkillData.taijutsuDamageBonus(player);
            }
            living.m_6469_(m_9236_().m_269111_().m_269453_(this, m_19749_()), damage);
        }
    }

    @Override
    protected void m_6532_(HitResult result) {
        super.m_6532_(result);
        // Explodes at the projectile's own position with power 10 and BLOCK interaction, credited
        // to the owner, and only on the server side.
        if (!m_9236_().f_46443_ && m_9236_() instanceof ServerLevel server && !m_213877_()) {
            server.m_254849_(m_19749_(), m_20185_(), m_20186_(), m_20189_(), 10.0F, Level.ExplosionInteraction.BLOCK);
            m_146870_();
        }
    }

    public ItemStack m_7846_() {
        return ItemStack.f_41583_;
    }
}
