/*
 * Spawns a short-lived visual effect entity for Sakura techniques, placed at an impact point or at
 * a caster's mid-body by server-side factory methods. Three synced values (effect kind, linked
 * entity id and lifetime in ticks) reach clients, so both sides agree on what to draw and when it
 * ends. Each tick the entity removes itself once its age reaches the lifetime. Only the aura kind
 * follows its linked entity, re-centring on it while that entity is alive. The same three values
 * are saved and loaded under fixed tag keys.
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

public final class SakuraJutsuFxEntity extends Entity {
    /**
     * Effect kind codes stored in the synced KIND byte; only MITOTIC_AURA changes what the tick
     * method does.
     */
    public static final byte GROUND_SMASH = 0;
    public static final byte CHERRY_PUNCH = 1;
    public static final byte MITOTIC_AURA = 2;

    private static final EntityDataAccessor<Byte> KIND = SynchedEntityData.m_135353_(SakuraJutsuFxEntity.class, EntityDataSerializers.f_135027_);
    private static final EntityDataAccessor<Integer> LINKED_ENTITY_ID = SynchedEntityData.m_135353_(SakuraJutsuFxEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DURATION = SynchedEntityData.m_135353_(SakuraJutsuFxEntity.class, EntityDataSerializers.f_135028_);

    public SakuraJutsuFxEntity(EntityType<? extends SakuraJutsuFxEntity> type, Level level) {
        super(type, level);
        // Disables physics and gravity so the effect stays exactly where it is placed or moved to.
        this.f_19794_ = true;
        m_20242_(true);
    }

    private SakuraJutsuFxEntity(Level level, byte kind, Entity linked, Vec3 position, int duration) {
        this(ModEntities.SAKURA_JUTSU_FX.get(), level);
        f_19804_.m_135381_(KIND, kind);
        // An id of -1 means there is no linked entity, which is the case for impacts.
        f_19804_.m_135381_(LINKED_ENTITY_ID, linked == null ? -1 : linked.m_19879_());
        // Clamped to at least one tick, so a zero or negative duration still gives an entity that
        // is discarded on its first tick.
        f_19804_.m_135381_(DURATION, Math.max(1, duration));
        m_6034_(position.f_82479_, position.f_82480_, position.f_82481_);
    }

    public static void spawnImpact(ServerLevel level, byte kind, Vec3 position) {
        // Impacts have a fixed 20-tick lifetime and no linked entity, so they never move after
        // spawning.
        level.m_7967_(new SakuraJutsuFxEntity(level, kind, null, position, 20));
    }

    public static void spawnAura(ServerLevel level, NarutoNpcEntity caster, int duration) {
        // The aura lasts at least 24 ticks: a requested 10 becomes 24, while a requested 60 stays
        // 60.
        level.m_7967_(new SakuraJutsuFxEntity(level, MITOTIC_AURA, caster, bodyPosition(caster), Math.max(24, duration)));
    }

    @Override
    protected void m_8097_() {
        // These defaults apply until the private constructor or loaded save data overwrites them.
        f_19804_.m_135372_(KIND, GROUND_SMASH);
        f_19804_.m_135372_(LINKED_ENTITY_ID, -1);
        f_19804_.m_135372_(DURATION, 20);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The expiry check runs before the follow step, so an expired effect is removed without
        // being moved first.
        if (f_19797_ >= duration()) {
            m_146870_();
            return;
        }
        if (kind() != MITOTIC_AURA) {
            return;
        }
        Entity linked = linkedEntity();
        // If the caster is missing or dead, the aura stays at its last position until it expires.
        if (linked == null || !linked.m_6084_()) {
            return;
        }
        Vec3 body = bodyPosition(linked);
        m_6034_(body.f_82479_, body.f_82480_, body.f_82481_);
    }

    public byte kind() {
        return f_19804_.m_135370_(KIND);
    }

    public int duration() {
        return f_19804_.m_135370_(DURATION);
    }

    private Entity linkedEntity() {
        return m_9236_().m_6815_(f_19804_.m_135370_(LINKED_ENTITY_ID));
    }

    private static Vec3 bodyPosition(Entity entity) {
        // Raises the point to 48% of the entity's bounding-box height; a 1.8-tall entity gives
        // 0.864 above its feet.
        return entity.m_20182_().m_82520_(0.0, entity.m_20206_() * 0.48, 0.0);
    }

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
        // Uses Forge's spawning packet so clients can create this modded entity type.
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
