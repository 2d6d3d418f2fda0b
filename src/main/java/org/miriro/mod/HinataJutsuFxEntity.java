/*
 * Creates an effect entity with no collisions that stays in front of a linked entity at about hand
 * height and removes itself once a synced duration has passed. spawnTwinLions builds it through
 * the private constructor, which stores the linked entity's id and the duration in synced data and
 * places it at handCenter. Each update first checks the lifetime, then looks up the linked entity
 * by id and moves the effect back to handCenter. The same two values are written to and read from
 * the saved tag.
 */
package org.miriro.mod;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public final class HinataJutsuFxEntity extends Entity {
    private static final EntityDataAccessor<Integer> LINKED_ENTITY_ID = SynchedEntityData.m_135353_(HinataJutsuFxEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DURATION = SynchedEntityData.m_135353_(HinataJutsuFxEntity.class, EntityDataSerializers.f_135028_);

    public HinataJutsuFxEntity(EntityType<? extends HinataJutsuFxEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    private HinataJutsuFxEntity(Level level, Entity linked, int duration) {
        this(ModEntities.HINATA_JUTSU_FX.get(), level);
        this.f_19804_.m_135381_(LINKED_ENTITY_ID, linked.m_19879_());
        // The duration has a floor of 12. Since spawnTwinLions adds 8, a caller duration of 0
        // gives max(12, 8) = 12, and a duration of 10 gives 18.
        this.f_19804_.m_135381_(DURATION, Math.max(12, duration));

        Vec3 position = handCenter(linked);
        this.m_6034_(position.f_82479_, position.f_82480_, position.f_82481_);
    }

    public static void spawnTwinLions(ServerLevel level, NarutoNpcEntity caster, int duration) {
        // The effect is given 8 more than the caller's duration, then passes through the
        // constructor's floor of 12.
        level.m_7967_(new HinataJutsuFxEntity(level, caster, duration + 8));
    }

    protected void m_8097_() {
        // These defaults hold until the constructor or the saved tag overwrites them: -1 links to
        // nothing, and 24 is the lifetime.
        this.f_19804_.m_135372_(LINKED_ENTITY_ID, -1);
        this.f_19804_.m_135372_(DURATION, 24);
    }

    public void m_8119_() {
        super.m_8119_();
        // The lifetime is checked before the link, so an effect whose linked entity is gone still
        // expires on time.
        if (this.f_19797_ >= this.duration()) {
            this.m_146870_();
            return;
        }

        Entity linked = this.linkedEntity();
        // When the link cannot be resolved or m_6084_ is false, the effect keeps its last position
        // rather than being removed.
        if (linked == null || !linked.m_6084_()) {
            return;
        }

        Vec3 position = handCenter(linked);
        this.m_6034_(position.f_82479_, position.f_82480_, position.f_82481_);
    }

    public int duration() {
        return this.f_19804_.m_135370_(DURATION);
    }

    private Entity linkedEntity() {
        return this.m_9236_().m_6815_(this.f_19804_.m_135370_(LINKED_ENTITY_ID));
    }

    /**
     * The look vector is flattened to horizontal, so pitch does not move the point; a
     * near-vertical look (squared length under 0.001) falls back to +Z. For example, an owner
     * facing +X whose m_20206_ is 1.8 gives (x + 0.58, y + 1.026, z).
     */
    private static Vec3 handCenter(Entity owner) {
        Vec3 horizontalLook = owner.m_20154_();
        Vec3 look = new Vec3(horizontalLook.f_82479_, 0.0, horizontalLook.f_82481_);
        if (look.m_82556_() < 0.001) {
            look = new Vec3(0.0, 0.0, 1.0);
        }
        look = look.m_82541_();
        return owner.m_20182_()
                .m_82520_(0.0, owner.m_20206_() * 0.57, 0.0)
                .m_82549_(look.m_82490_(0.58));
    }

    protected void m_7378_(CompoundTag tag) {
        // Missing keys read as 0, and a Duration of 0 is met by the lifetime check on the first
        // update.
        this.f_19804_.m_135381_(LINKED_ENTITY_ID, tag.m_128451_("LinkedEntityId"));
        this.f_19804_.m_135381_(DURATION, tag.m_128451_("Duration"));
    }

    protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("LinkedEntityId", this.f_19804_.m_135370_(LINKED_ENTITY_ID));
        tag.m_128405_("Duration", this.duration());
    }

    public boolean m_142391_() {
        return false;
    }

    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
