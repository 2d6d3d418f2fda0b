/*
 * A player-bound entity that follows its owner's position and yaw every tick and removes itself
 * once the owner can't be found or isn't alive. Its stage, clamped to 1 through 6, is synced to
 * clients and picks the hitbox size, which is refreshed whenever the stage changes on either side.
 * Hits from anyone but the owner are handed to SusanooManager.absorbDirectHit through the owning
 * server player. The owner is looked up by synced entity id first and by the saved UUID on the
 * server.
 */
package org.miriro.mod;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;

public final class SusanooEntity extends Entity {
    /**
     * Synced byte; stage() clamps it on read and setStage clamps it on write.
     */
    private static final EntityDataAccessor<Byte> STAGE =
            SynchedEntityData.m_135353_(SusanooEntity.class, EntityDataSerializers.f_135027_);
    /**
     * Owner's entity id, -1 when unset. It is not saved, so after a reload owner() must fall back
     * to ownerUuid.
     */
    private static final EntityDataAccessor<Integer> OWNER_ENTITY_ID =
            SynchedEntityData.m_135353_(SusanooEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Tick count at the last flash. The default of -100 keeps the fade at zero for a fresh entity.
     */
    private static final EntityDataAccessor<Integer> SHIELD_FLASH =
            SynchedEntityData.m_135353_(SusanooEntity.class, EntityDataSerializers.f_135028_);

    private static final String OWNER_KEY = "Owner";

    /**
     * The only owner link written to saved data.
     */
    @Nullable
    private UUID ownerUuid;

    public SusanooEntity(EntityType<? extends SusanooEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        m_20242_(true);
    }

    /**
     * Owner id, UUID and position are all set before the caller spawns it, so the first tick can
     * find the owner.
     */
    public static SusanooEntity create(ServerLevel level, ServerPlayer user, int stage) {
        SusanooEntity entity = new SusanooEntity(ModEntities.SUSANOO.get(), level);
        entity.ownerUuid = user.m_20148_();
        entity.f_19804_.m_135381_(OWNER_ENTITY_ID, user.m_19879_());
        entity.setStage(stage);
        entity.snapToOwner(user);
        return entity;
    }

    public boolean isOwnedBy(UUID uuid) {
        return uuid.equals(ownerUuid);
    }

    /**
     * Compares by entity id only, which also works on clients, where ownerUuid is a plain unsynced
     * field.
     */
    public boolean isOwnedBy(Entity entity) {
        return entity != null && entity.m_19879_() == f_19804_.m_135370_(OWNER_ENTITY_ID);
    }

    public int stage() {
        return Math.max(1, Math.min(6, f_19804_.m_135370_(STAGE)));
    }

    public int visualStage() {
        return stage();
    }

    public void setStage(int stage) {
        // Example: stage 9 is stored as 6, and 0 as 1.
        f_19804_.m_135381_(STAGE, (byte) Math.max(1, Math.min(6, stage)));
        m_6210_();
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        // Refreshes size on clients when the synced stage arrives.
        if (STAGE.equals(key)) m_6210_();
    }

    public void flashShield() {
        f_19804_.m_135381_(SHIELD_FLASH, f_19797_);
    }

    public float shieldFlash(float partialTicks) {
        // Fades linearly over eight ticks. An age of 4 gives 0.5, and 8 or more gives 0.
        float age = f_19797_ + partialTicks - f_19804_.m_135370_(SHIELD_FLASH);
        return Math.max(0.0F, 1.0F - age / 8.0F);
    }

    @Override
    protected void m_8097_() {
        f_19804_.m_135372_(STAGE, (byte) 1);
        f_19804_.m_135372_(OWNER_ENTITY_ID, -1);
        f_19804_.m_135372_(SHIELD_FLASH, -100);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The flags from the constructor are reapplied each tick.
        f_19794_ = true;
        m_20242_(true);
        Entity owner = owner();
        if (owner != null && owner.m_6084_()) snapToOwner(owner);
        else m_146870_();
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Client copies never take damage, and damage caused by the owner is ignored.
        if (m_9236_().f_46443_) return false;
        if (source.m_7639_() == owner()) return false;
        Entity owner = owner();
        return owner instanceof ServerPlayer player && SusanooManager.absorbDirectHit(player, source, amount);
    }

    @Override
    public boolean m_6087_() {
        return true;
    }

    @Override
    public boolean m_6097_() {
        return true;
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        // Stages 1 to 5 grow gradually; stage 6 jumps to 24 by 29.
        return switch (stage()) {
            case 1 -> EntityDimensions.m_20395_(4.5F, 5.5F);
            case 2 -> EntityDimensions.m_20395_(5.5F, 7.5F);
            case 3 -> EntityDimensions.m_20395_(6.5F, 9.5F);
            case 4 -> EntityDimensions.m_20395_(7.5F, 11.0F);
            case 5 -> EntityDimensions.m_20395_(9.0F, 13.0F);
            default -> EntityDimensions.m_20395_(24.0F, 29.0F);
        };
    }

    private void snapToOwner(Entity owner) {
        m_6034_(owner.m_20185_(), owner.m_20186_(), owner.m_20189_());
        m_146922_(owner.m_146908_());
        f_19859_ = m_146908_();
    }

    @Nullable
    public Entity owner() {
        int cachedId = f_19804_.m_135370_(OWNER_ENTITY_ID);
        if (cachedId >= 0) {
            Entity cached = m_9236_().m_6815_(cachedId);
            if (cached != null) return cached;
        }
        // UUID fallback covers a reloaded entity whose id is -1. On clients it yields null.
        return ownerUuid != null && m_9236_() instanceof ServerLevel serverLevel
                ? serverLevel.m_46003_(ownerUuid)
                : null;
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // Only the UUID and stage are restored, so OWNER_ENTITY_ID stays -1 until owner() resolves
        // by UUID.
        ownerUuid = tag.m_128403_(OWNER_KEY) ? tag.m_128342_(OWNER_KEY) : null;
        f_19804_.m_135381_(STAGE, tag.m_128441_("Stage")
                ? tag.m_128445_("Stage") : (byte) 1);
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        if (ownerUuid != null) tag.m_128362_(OWNER_KEY, ownerUuid);
        tag.m_128344_("Stage", f_19804_.m_135370_(STAGE));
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
