/*
 * Short-lived, non-colliding visual marker entities for three jutsu kinds. Their kind, linked
 * entity id and lifetime sit in synced entity data so clients see the same values. Each tick the
 * entity compares its age with the stored duration and removes itself when it is reached. Only the
 * seal kind then looks up its linked entity and moves to that entity's mid-body point.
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

public final class TsunadeJutsuFxEntity extends Entity {
	public static final byte HEAVEN_KICK = 0;
	public static final byte CHAKRA_PUNCH = 1;
	public static final byte HUNDRED_SEAL = 2;

	/**
	 * -1 in LINKED_ENTITY_ID marks an effect with no linked entity, as impacts have.
	 */
	private static final EntityDataAccessor<Byte> KIND = SynchedEntityData.m_135353_(TsunadeJutsuFxEntity.class, EntityDataSerializers.f_135027_);
	private static final EntityDataAccessor<Integer> LINKED_ENTITY_ID = SynchedEntityData.m_135353_(TsunadeJutsuFxEntity.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Integer> DURATION = SynchedEntityData.m_135353_(TsunadeJutsuFxEntity.class, EntityDataSerializers.f_135028_);

	public TsunadeJutsuFxEntity(EntityType<? extends TsunadeJutsuFxEntity> type, Level level) {
		super(type, level);
		this.f_19794_ = true;
		this.m_20242_(true);
	}

	private TsunadeJutsuFxEntity(Level level, byte kind, Entity linked, Vec3 position, int duration) {
		this(ModEntities.TSUNADE_JUTSU_FX.get(), level);
		this.f_19804_.m_135381_(KIND, kind);
		this.f_19804_.m_135381_(LINKED_ENTITY_ID, linked == null ? -1 : linked.m_19879_());
		// Clamps the lifetime so a zero or negative request still lasts one tick, e.g. 0 becomes
		// 1.
		this.f_19804_.m_135381_(DURATION, Math.max(1, duration));
		this.m_6034_(position.f_82479_, position.f_82480_, position.f_82481_);
	}

	public static void spawnImpact(ServerLevel level, byte kind, Vec3 position) {
		level.m_7967_(new TsunadeJutsuFxEntity(level, kind, null, position, 22));
	}

	public static void spawnSeal(ServerLevel level, NarutoNpcEntity caster, int duration) {
		// Seals last at least 24: a request of 10 gives 24, while 40 stays 40.
		level.m_7967_(new TsunadeJutsuFxEntity(level, HUNDRED_SEAL, caster, bodyPosition(caster), Math.max(24, duration)));
	}

	@Override
	protected void m_8097_() {
		this.f_19804_.m_135372_(KIND, HEAVEN_KICK);
		this.f_19804_.m_135372_(LINKED_ENTITY_ID, -1);
		this.f_19804_.m_135372_(DURATION, 22);
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		// Expiry is checked before the kind check, so impacts and seals both end at their
		// duration.
		if (this.f_19797_ >= this.duration()) {
			this.m_146870_();
			return;
		}
		if (this.kind() != HUNDRED_SEAL) {
			return;
		}
		// The seal effect follows the entity it was cast by.
		Entity linked = this.m_9236_().m_6815_(this.f_19804_.m_135370_(LINKED_ENTITY_ID));
		// If the caster is gone or dead, the seal stays where it last was until it expires.
		if (linked == null || !linked.m_6084_()) {
			return;
		}
		Vec3 position = bodyPosition(linked);
		this.m_6034_(position.f_82479_, position.f_82480_, position.f_82481_);
	}

	public byte kind() {
		return this.f_19804_.m_135370_(KIND);
	}

	public int duration() {
		return this.f_19804_.m_135370_(DURATION);
	}

	private static Vec3 bodyPosition(Entity entity) {
		// Point at 48% of the entity's height above its position, e.g. 0.864 up for a height of
		// 1.8.
		return entity.m_20182_().m_82520_(0D, entity.m_20206_() * 0.48D, 0D);
	}

	@Override
	protected void m_7378_(CompoundTag tag) {
		// Keys must match those written below; a missing Duration reads back as 0, which expires
		// the entity on its first tick.
		this.f_19804_.m_135381_(KIND, tag.m_128445_("Kind"));
		this.f_19804_.m_135381_(LINKED_ENTITY_ID, tag.m_128451_("LinkedEntityId"));
		this.f_19804_.m_135381_(DURATION, tag.m_128451_("Duration"));
	}

	@Override
	protected void m_7380_(CompoundTag tag) {
		tag.m_128344_("Kind", this.kind());
		tag.m_128405_("LinkedEntityId", this.f_19804_.m_135370_(LINKED_ENTITY_ID));
		tag.m_128405_("Duration", this.duration());
	}

	@Override
	public boolean m_142391_() {
		return false;
	}

	@Override
	public Packet<ClientGamePacketListener> m_5654_() {
		// Uses Forge's spawn packet so the client can build this custom entity type.
		return NetworkHooks.getEntitySpawningPacket(this);
	}
}
