/*
 * Entity tied to one player through a synced OWNER UUID, saved and loaded under the "Owner" tag.
 * Its tick does nothing off the server. On the server it calls m_146870_ and stops once the owner
 * cannot be found, is in another level, fails m_6084_, or LegacySkillJutsuManager.isNightGuyActive
 * returns false. Otherwise it snaps to 1.8 below the owner with the owner's yaw. Every fifth tick
 * it applies 5.0F through m_6469_ to nearby living entities and calls m_8767_ with particles.
 */
package org.miriro.mod;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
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
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.network.NetworkHooks;

public final class NightGuyEntity extends Entity {

    /**
     * Empty by default (set in m_8097_), so an entity built through the type-and-level constructor
     * has no owner and ends on its first server tick.
     */
    private static final EntityDataAccessor<Optional<UUID>> OWNER =
            SynchedEntityData.m_135353_(NightGuyEntity.class, EntityDataSerializers.f_135041_);

    public NightGuyEntity(EntityType<? extends NightGuyEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
    }

    public NightGuyEntity(Level level, ServerPlayer owner) {
        this(ModEntities.NIGHT_GUY.get(), level);
        this.f_19804_.m_135381_(OWNER, Optional.of(owner.m_20148_()));
        // Uses the same 1.8 offset below the owner that the tick reapplies.
        this.m_6034_(owner.m_20185_(), owner.m_20186_() - 1.8D, owner.m_20189_());
        this.m_146922_(owner.m_6080_());
        this.f_19859_ = this.m_146908_();
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(OWNER, Optional.empty());
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // Without an "Owner" key, OWNER stays empty and the entity ends on its next server tick.
        if (tag.m_128403_("Owner")) {
            this.f_19804_.m_135381_(OWNER, Optional.of(tag.m_128342_("Owner")));
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        this.f_19804_.m_135370_(OWNER).ifPresent(owner -> tag.m_128362_("Owner", owner));
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!(this.m_9236_() instanceof ServerLevel level)) {
            return;
        }

        UUID ownerId = this.f_19804_.m_135370_(OWNER).orElse(null);
        ServerPlayer owner = ownerId == null
                ? null
                : level.m_7654_().m_6846_().m_11259_(ownerId);
        // Each failed condition ends the entity, so it never outlives the skill and never follows
        // its owner into another level.
        if (owner == null || owner.m_9236_() != level || !owner.m_6084_()
                || !LegacySkillJutsuManager.isNightGuyActive(owner)) {
            this.m_146870_();
            return;
        }

        this.m_6034_(owner.m_20185_(), owner.m_20186_() - 1.8D, owner.m_20189_());
        float yaw = owner.m_6080_();
        this.m_146922_(yaw);
        this.f_19859_ = yaw;

        // Runs only when f_19797_ is a multiple of 5.
        if (this.f_19797_ % 5 == 0) {
            AABB field = this.m_20191_().m_82400_(5.0D);
            for (LivingEntity target : level.m_6443_(
                    LivingEntity.class,
                    field,
                    entity -> entity != owner
                            && entity.m_6084_()
                            && !owner.m_7307_(entity))) {
                target.m_6469_(owner.m_269291_().m_269075_(owner), 5.0F);
            }
            level.m_8767_(
                    ParticleTypes.f_123744_,
                    this.m_20185_(),
                    this.m_20186_() + 2.0D,
                    this.m_20189_(),
                    36,
                    3.5D,
                    2.8D,
                    3.5D,
                    0.025D);
        }
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
