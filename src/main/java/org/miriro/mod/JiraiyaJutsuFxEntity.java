/*
 * Creates an effect entity with no collisions for one of three kinds, named by the byte constants,
 * that follows a linked entity until a synced duration runs out. spawnGiantRasengan places it near
 * the caster's hand and keeps it there. spawnProjectile places it on the linked entity's position
 * and keeps it on that entity. Kind, linked id and duration are set in synced data by the private
 * constructor and saved under Kind, LinkedEntityId and Duration.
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

public final class JiraiyaJutsuFxEntity extends Entity {
    /**
     * Only GIANT_RASENGAN_HAND changes placement in the update; any other kind value sits directly
     * on the linked entity's position.
     */
    public static final byte TOAD_FLAME_PROJECTILE = 0;
    public static final byte GIANT_RASENGAN_HAND = 1;
    public static final byte HAIR_NEEDLE_PROJECTILE = 2;

    private static final EntityDataAccessor<Byte> KIND = SynchedEntityData.m_135353_(JiraiyaJutsuFxEntity.class, EntityDataSerializers.f_135027_);
    private static final EntityDataAccessor<Integer> LINKED_ENTITY_ID = SynchedEntityData.m_135353_(JiraiyaJutsuFxEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DURATION = SynchedEntityData.m_135353_(JiraiyaJutsuFxEntity.class, EntityDataSerializers.f_135028_);

    public JiraiyaJutsuFxEntity(EntityType<? extends JiraiyaJutsuFxEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    private JiraiyaJutsuFxEntity(Level level, byte kind, Entity linked, Vec3 position, int duration) {
        this(ModEntities.JIRAIYA_JUTSU_FX.get(), level);
        this.f_19804_.m_135381_(KIND, kind);
        // A null link is stored as -1, which the update treats as nothing to follow.
        this.f_19804_.m_135381_(LINKED_ENTITY_ID, linked == null ? -1 : linked.m_19879_());
        // The constructor keeps the duration at least 1, and the factories raise the floor
        // further. For example, spawnGiantRasengan with 4 gives max(10, 4 + 3) = 10, and
        // spawnProjectile with 5 gives 8.
        this.f_19804_.m_135381_(DURATION, Math.max(1, duration));
        this.m_6034_(position.f_82479_, position.f_82480_, position.f_82481_);
    }

    public static void spawnGiantRasengan(ServerLevel level, NarutoNpcEntity caster, int duration) {
        level.m_7967_(new JiraiyaJutsuFxEntity(level, GIANT_RASENGAN_HAND, caster, handPosition(caster), Math.max(10, duration + 3)));
    }

    public static void spawnProjectile(ServerLevel level, Entity linked, byte kind, int duration) {
        // The kind is passed through unchecked, and the start position is the linked entity's own
        // position.
        level.m_7967_(new JiraiyaJutsuFxEntity(level, kind, linked, linked.m_20182_(), Math.max(8, duration)));
    }

    protected void m_8097_() {
        // These defaults stand until the constructor or the saved tag sets real values: kind 0, no
        // link (-1) and a lifetime of 20.
        this.f_19804_.m_135372_(KIND, TOAD_FLAME_PROJECTILE);
        this.f_19804_.m_135372_(LINKED_ENTITY_ID, -1);
        this.f_19804_.m_135372_(DURATION, 20);
    }

    public void m_8119_() {
        super.m_8119_();
        // Expiry is checked before the link, so an effect whose linked entity is gone still ends
        // at its duration.
        if (this.f_19797_ >= this.duration()) {
            this.m_146870_();
            return;
        }

        Entity linked = this.linkedEntity();
        // An unresolved or dead link leaves the effect where it last was until it expires.
        if (linked == null || !linked.m_6084_()) {
            return;
        }
        Vec3 position = this.kind() == GIANT_RASENGAN_HAND ? handPosition(linked) : linked.m_20182_();
        this.m_6034_(position.f_82479_, position.f_82480_, position.f_82481_);
    }

    public byte kind() {
        return this.f_19804_.m_135370_(KIND);
    }

    public int duration() {
        return this.f_19804_.m_135370_(DURATION);
    }

    /**
     * Resolves the stored id through the entity's level; with -1 or a departed entity, nothing is
     * found.
     */
    public Entity linkedEntity() {
        return this.m_9236_().m_6815_(this.f_19804_.m_135370_(LINKED_ENTITY_ID));
    }

    private static Vec3 handPosition(Entity owner) {
        Vec3 horizontalLook = owner.m_20154_();
        Vec3 look = new Vec3(horizontalLook.f_82479_, 0.0, horizontalLook.f_82481_);
        if (look.m_82556_() < 0.001) {
            look = new Vec3(0.0, 0.0, 1.0);
        }
        look = look.m_82541_();
        // Perpendicular to the look direction, offsetting toward the casting hand.
        Vec3 side = new Vec3(-look.f_82481_, 0.0, look.f_82479_);
        return owner.m_20182_()
                .m_82520_(0.0, owner.m_20206_() * 0.66, 0.0)
                .m_82549_(look.m_82490_(0.60))
                .m_82549_(side.m_82490_(0.18));
    }

    protected void m_7378_(CompoundTag tag) {
        // Kind is read and written as a byte; a missing Kind reads as 0, which is
        // TOAD_FLAME_PROJECTILE, and a missing Duration of 0 ends the effect on its first update.
        this.f_19804_.m_135381_(KIND, tag.m_128445_("Kind"));
        this.f_19804_.m_135381_(LINKED_ENTITY_ID, tag.m_128451_("LinkedEntityId"));
        this.f_19804_.m_135381_(DURATION, tag.m_128451_("Duration"));
    }

    protected void m_7380_(CompoundTag tag) {
        tag.m_128344_("Kind", this.kind());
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
