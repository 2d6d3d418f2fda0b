/*
 * Short-lived visual entity whose kind, linked entity id and lifetime are kept in synced entity
 * data for its renderer. spawnSmoke places a fixed-length puff above a point, and spawnRasengan
 * links the effect to a caster. Each tick the entity discards itself once its age reaches the
 * duration; otherwise it follows the linked entity while that entity is alive. The same three
 * values are written to and read back from the save tag.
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

/**
 * Sprite effects of Naruto's techniques, drawn by NarutoJutsuFxRenderer.
 * Kinds: 0 shadow clone smoke (plays once), 1 Rasengan, 2 Rasenshuriken (the renderer knows it; nothing spawns it yet).
 */
public final class NarutoJutsuFxEntity extends Entity {
    private static final byte SHADOW_CLONE_SMOKE = 0;
    private static final byte RASENGAN = 1;
    /**
     * Ticks a smoke puff lasts. m_8097_ also uses it as the default duration before a constructor
     * overwrites it.
     */
    private static final int SMOKE_DURATION = 16;

    /**
     * These three values are synced entity data rather than plain fields, so both sides see the
     * same kind, link and duration. A LINKED_ENTITY_ID of -1 means the effect follows nothing.
     */
    private static final EntityDataAccessor<Byte> KIND = SynchedEntityData.m_135353_(NarutoJutsuFxEntity.class, EntityDataSerializers.f_135027_);
    private static final EntityDataAccessor<Integer> LINKED_ENTITY_ID = SynchedEntityData.m_135353_(NarutoJutsuFxEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DURATION = SynchedEntityData.m_135353_(NarutoJutsuFxEntity.class, EntityDataSerializers.f_135028_);

    public NarutoJutsuFxEntity(EntityType<? extends NarutoJutsuFxEntity> type, Level level) {
        super(type, level);
        // Set in the type-based constructor that the private constructor chains to, so both spawn
        // helpers get them too.
        this.f_19794_ = true;
        m_20242_(true);
    }

    /**
     * The duration is clamped to at least 1 and a null linked entity is stored as -1. The given
     * position is where the entity starts before any tick moves it.
     */
    private NarutoJutsuFxEntity(Level level, byte kind, Entity linkedEntity, Vec3 position, int duration) {
        this(ModEntities.NARUTO_JUTSU_FX.get(), level);
        f_19804_.m_135381_(KIND, kind);
        f_19804_.m_135381_(LINKED_ENTITY_ID, linkedEntity == null ? -1 : linkedEntity.m_19879_());
        f_19804_.m_135381_(DURATION, Math.max(1, duration));
        m_6034_(position.f_82479_, position.f_82480_, position.f_82481_);
    }

    /** A puff of smoke at the spot, as when a shadow clone disappears. */
    public static void spawnSmoke(ServerLevel level, Vec3 position) {
        // Raised 0.9 above the given point. With no linked entity it stays there for all of its 16
        // ticks.
        level.m_7967_(new NarutoJutsuFxEntity(level, SHADOW_CLONE_SMOKE, null, position.m_82520_(0.0, 0.9, 0.0), SMOKE_DURATION));
    }

    /** A Rasengan held in the caster's hand for {@code duration} ticks. */
    public static void spawnRasengan(ServerLevel level, Entity caster, int duration) {
        // A duration below 8 is raised to 8, so 3 becomes 8 ticks while 20 stays 20. The effect
        // starts at the caster's hand point.
        level.m_7967_(new NarutoJutsuFxEntity(level, RASENGAN, caster, handPosition(caster), Math.max(8, duration)));
    }

    @Override
    protected void m_8097_() {
        f_19804_.m_135372_(KIND, SHADOW_CLONE_SMOKE);
        f_19804_.m_135372_(LINKED_ENTITY_ID, -1);
        f_19804_.m_135372_(DURATION, SMOKE_DURATION);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // With a duration of 16, the effect is discarded on the tick where f_19797_ reaches 16,
        // before any repositioning.
        if (f_19797_ >= duration()) {
            m_146870_();
            return;
        }

        Entity linked = linkedEntity();
        // With no live link the entity keeps its last position until its time runs out. Smoke
        // always takes this path.
        if (linked == null || !linked.m_6084_()) {
            return;
        }
        // A Rasengan tracks the hand point. Any other linked kind sits at the linked entity's own
        // position.
        Vec3 position = kind() == RASENGAN ? handPosition(linked) : linked.m_20182_();
        m_6034_(position.f_82479_, position.f_82480_, position.f_82481_);
    }

    public byte kind() {
        return f_19804_.m_135370_(KIND);
    }

    public int duration() {
        return f_19804_.m_135370_(DURATION);
    }

    /**
     * Resolves the stored id against the current level on every call. The tick treats a null or
     * not-alive result as having no link.
     */
    private Entity linkedEntity() {
        return m_9236_().m_6815_(f_19804_.m_135370_(LINKED_ENTITY_ID));
    }

    // Point slightly in front of and to the right of the owner, based on its horizontal look direction.
    private static Vec3 handPosition(Entity owner) {
        Vec3 look = owner.m_20154_();
        Vec3 horizontal = new Vec3(look.f_82479_, 0.0, look.f_82481_);
        // A look nearly straight up or down has almost no horizontal part, so +Z is used instead
        // of normalizing a tiny vector.
        if (horizontal.m_82556_() < 0.001) {
            horizontal = new Vec3(0.0, 0.0, 1.0);
        }
        horizontal = horizontal.m_82541_();
        // right is the forward direction turned a quarter turn in the horizontal plane. Facing +Z
        // from the origin with m_20206_ at 1.8, forward is (0,0,1) and right is (-1,0,0). The
        // result is (0,1.188,0) + (0,0,0.48) + (-0.34,0,0) = (-0.34, 1.188, 0.48).
        Vec3 right = new Vec3(-horizontal.f_82481_, 0.0, horizontal.f_82479_);
        return owner.m_20182_().m_82520_(0.0, owner.m_20206_() * 0.66, 0.0)
                .m_82549_(horizontal.m_82490_(0.48))
                .m_82549_(right.m_82490_(0.34));
    }

    /**
     * Reads back the three keys that m_7380_ writes, putting them straight into synced data
     * without clamping.
     */
    @Override
    protected void m_7378_(CompoundTag tag) {
        f_19804_.m_135381_(KIND, tag.m_128445_("Kind"));
        f_19804_.m_135381_(LINKED_ENTITY_ID, tag.m_128451_("LinkedEntityId"));
        f_19804_.m_135381_(DURATION, tag.m_128451_("Duration"));
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128344_("Kind", kind());
        tag.m_128405_("LinkedEntityId", f_19804_.m_135370_(LINKED_ENTITY_ID));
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
