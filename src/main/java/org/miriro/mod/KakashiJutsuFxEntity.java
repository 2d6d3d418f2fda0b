/*
 * A short-lived visual marker entity with three kinds: a hand effect that follows its caster, a
 * fixed wall marker, and a target marker that follows its target. Kind, linked entity id and
 * lifetime live in synced data fields. The static spawn helpers fill these through the private
 * constructor. Each tick, the entity discards itself once its age reaches duration(). Otherwise a
 * following kind moves to the linked entity's hand or body point. The same three fields are
 * written and read under "Kind", "LinkedEntityId" and "Duration".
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

public final class KakashiJutsuFxEntity extends Entity {
    /**
     * These byte codes are what KIND stores, and m_8119_ and the spawn helpers branch on them.
     */
    public static final byte RAIKIRI_HAND = 0;
    public static final byte EARTH_WALL = 1;
    public static final byte KAMUI_TARGET = 2;

    private static final EntityDataAccessor<Byte> KIND = SynchedEntityData.m_135353_(KakashiJutsuFxEntity.class, EntityDataSerializers.f_135027_);
    private static final EntityDataAccessor<Integer> LINKED_ENTITY_ID = SynchedEntityData.m_135353_(KakashiJutsuFxEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DURATION = SynchedEntityData.m_135353_(KakashiJutsuFxEntity.class, EntityDataSerializers.f_135028_);

    public KakashiJutsuFxEntity(EntityType<? extends KakashiJutsuFxEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        m_20242_(true);
    }

    /**
     * A null link is stored as -1, which makes the lookup in m_8119_ find nothing. Duration is at
     * least 1 tick.
     */
    private KakashiJutsuFxEntity(Level level, byte kind, Entity linked, Vec3 position, int duration) {
        this(ModEntities.KAKASHI_JUTSU_FX.get(), level);
        this.f_19804_.m_135381_(KIND, kind);
        this.f_19804_.m_135381_(LINKED_ENTITY_ID, linked == null ? -1 : linked.m_19879_());
        this.f_19804_.m_135381_(DURATION, Math.max(1, duration));
        m_6034_(position.f_82479_, position.f_82480_, position.f_82481_);
    }

    public static void spawnRaikiri(ServerLevel level, NarutoNpcEntity caster, int duration) {
        // The effect lasts 3 ticks beyond the requested duration, but never less than 8: a
        // duration of 2 gives 8, and 10 gives 13.
        level.m_7967_(new KakashiJutsuFxEntity(level, RAIKIRI_HAND, caster, handPosition(caster), Math.max(8, duration + 3)));
    }

    public static void spawnWall(ServerLevel level, Vec3 position) {
        level.m_7967_(new KakashiJutsuFxEntity(level, EARTH_WALL, null, position, 24));
    }

    public static void spawnKamui(ServerLevel level, Entity target) {
        level.m_7967_(new KakashiJutsuFxEntity(level, KAMUI_TARGET, target, bodyPosition(target), 30));
    }

    /**
     * Defaults are a hand marker, no link and 20 ticks. The private constructor overwrites all
     * three right after.
     */
    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(KIND, RAIKIRI_HAND);
        this.f_19804_.m_135372_(LINKED_ENTITY_ID, -1);
        this.f_19804_.m_135372_(DURATION, 20);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The lifetime check comes first, so an expired marker is removed without another position
        // update.
        if (this.f_19797_ >= duration()) {
            m_146870_();
            return;
        }

        // The wall marker stays where it was spawned.
        if (kind() == EARTH_WALL) {
            return;
        }

        // The link is looked up by numeric id on every tick. If the entity is gone or dead, the
        // marker stays at its last position until its duration runs out.
        Entity linked = m_9236_().m_6815_(this.f_19804_.m_135370_(LINKED_ENTITY_ID));
        if (linked == null || !linked.m_6084_()) {
            return;
        }
        Vec3 position = kind() == RAIKIRI_HAND ? handPosition(linked) : bodyPosition(linked);
        m_6034_(position.f_82479_, position.f_82480_, position.f_82481_);
    }

    public byte kind() {
        return this.f_19804_.m_135370_(KIND);
    }

    public int duration() {
        return this.f_19804_.m_135370_(DURATION);
    }

    /**
     * The look vector is flattened to the horizontal plane. When looking almost straight up or
     * down (squared length under 0.001), it falls back to +z. The side vector (-z, 0, x) is
     * perpendicular to it: a look along +x gives a side along +z. The point is 66 percent of the
     * entity's height up, 0.5 forward and 0.34 to that side. For a height of 1.8, that is 1.188
     * up.
     */
    private static Vec3 handPosition(Entity owner) {
        Vec3 look = owner.m_20154_();
        Vec3 horizontal = new Vec3(look.f_82479_, 0.0, look.f_82481_);
        if (horizontal.m_82556_() < 0.001) {
            horizontal = new Vec3(0.0, 0.0, 1.0);
        }
        horizontal = horizontal.m_82541_();
        Vec3 right = new Vec3(-horizontal.f_82481_, 0.0, horizontal.f_82479_);
        return owner.m_20182_()
                .m_82520_(0.0, owner.m_20206_() * 0.66, 0.0)
                .m_82549_(horizontal.m_82490_(0.50))
                .m_82549_(right.m_82490_(0.34));
    }

    /**
     * 52 percent of height: an entity 1.8 tall gets the marker 0.936 above its position.
     */
    private static Vec3 bodyPosition(Entity entity) {
        return entity.m_20182_().m_82520_(0.0, entity.m_20206_() * 0.52, 0.0);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        this.f_19804_.m_135381_(KIND, tag.m_128445_("Kind"));
        this.f_19804_.m_135381_(LINKED_ENTITY_ID, tag.m_128451_("LinkedEntityId"));
        this.f_19804_.m_135381_(DURATION, tag.m_128451_("Duration"));
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128344_("Kind", kind());
        tag.m_128405_("LinkedEntityId", this.f_19804_.m_135370_(LINKED_ENTITY_ID));
        tag.m_128405_("Duration", duration());
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

}
