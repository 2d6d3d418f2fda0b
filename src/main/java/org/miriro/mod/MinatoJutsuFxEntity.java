/*
 * Creates short-lived effect entities for a teleport: spawnRaijin places an AFTERIMAGE entity at
 * start offset by (0, 0.9, 0) and an ARRIVAL_FLASH entity at end offset by (0, 0.75, 0). The kind
 * and lifetime are kept in SynchedEntityData so kind() and duration() read the same values on both
 * sides, and they are saved under "Kind" and "Duration". m_8119_ removes the entity once f_19797_
 * reaches duration().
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

public final class MinatoJutsuFxEntity extends Entity {
    public static final byte AFTERIMAGE = 0;
    public static final byte ARRIVAL_FLASH = 1;

    private static final EntityDataAccessor<Byte> KIND =
            SynchedEntityData.m_135353_(MinatoJutsuFxEntity.class, EntityDataSerializers.f_135027_);
    private static final EntityDataAccessor<Integer> DURATION =
            SynchedEntityData.m_135353_(MinatoJutsuFxEntity.class, EntityDataSerializers.f_135028_);

    public MinatoJutsuFxEntity(EntityType<? extends MinatoJutsuFxEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    /**
     * Private, so spawnRaijin is the only shown way to create a typed effect; it replaces the
     * m_8097_ defaults with the chosen kind and a lifetime of 16, then places the entity at pos.
     */
    private MinatoJutsuFxEntity(Level level, byte kind, Vec3 pos) {
        this(ModEntities.MINATO_JUTSU_FX.get(), level);
        this.f_19804_.m_135381_(KIND, kind);
        this.f_19804_.m_135381_(DURATION, 16);
        this.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
    }

    public static void spawnRaijin(ServerLevel level, Vec3 start, Vec3 end) {
        level.m_7967_(new MinatoJutsuFxEntity(level, AFTERIMAGE, start.m_82520_(0.0, 0.9, 0.0)));
        level.m_7967_(new MinatoJutsuFxEntity(level, ARRIVAL_FLASH, end.m_82520_(0.0, 0.75, 0.0)));
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(KIND, AFTERIMAGE);
        this.f_19804_.m_135372_(DURATION, 16);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The test is >=, so with DURATION 16 the entity is removed when f_19797_ reaches 16; a
        // DURATION of 0 or less read from a tag removes it at the first check.
        if (this.f_19797_ >= duration()) {
            m_146870_();
        }
    }

    public byte kind() {
        return this.f_19804_.m_135370_(KIND);
    }

    public int duration() {
        return this.f_19804_.m_135370_(DURATION);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // Keys and types match those written in m_7380_, so a saved effect keeps its kind and
        // lifetime.
        this.f_19804_.m_135381_(KIND, tag.m_128445_("Kind"));
        this.f_19804_.m_135381_(DURATION, tag.m_128451_("Duration"));
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128344_("Kind", kind());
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
