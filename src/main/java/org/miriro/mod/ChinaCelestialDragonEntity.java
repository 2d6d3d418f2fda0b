/*
 * Keeps a non-player mob attached to one player as a bound form. The owner's UUID lives in synced
 * entity data, is saved to NBT under a fixed key, and is looked up as a live player on every
 * server tick. While that player resolves and passes the checks, each tick copies the player's
 * position, rotation and motion onto the entity and refills its health. Otherwise the entity
 * removes itself. Because the owner starts out empty, setFormOwner must be called after spawning,
 * or the first server tick removes the entity.
 */
package org.miriro.mod;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public final class ChinaCelestialDragonEntity extends PathfinderMob {
    private static final String OWNER_KEY = "CelestialDragonOwner";

    /**
     * Synced owner slot registered against this class; an empty Optional means no owner, and
     * isFormOwner is then false for every id.
     */
    private static final EntityDataAccessor<Optional<UUID>> OWNER =
            SynchedEntityData.m_135353_(ChinaCelestialDragonEntity.class, EntityDataSerializers.f_135041_);

    public ChinaCelestialDragonEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        this.m_21530_();
        this.m_20242_(true);
        this.f_19794_ = true;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 120.0D)
                .m_22268_(Attributes.f_22279_, 0.5D)
                .m_22268_(Attributes.f_22280_, 0.6D)
                .m_22268_(Attributes.f_22278_, 1.0D)
                .m_22268_(Attributes.f_22281_, 1.0D);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Registers the empty default so that reads before setFormOwner still find a value.
        this.f_19804_.m_135372_(OWNER, Optional.empty());
    }

    @Override
    protected void m_8099_() {
    }

    /**
     * Stores the player's UUID, sets a flag on the entity and fills health to its maximum in one
     * step, so a freshly bound form starts at full health.
     */
    public void setFormOwner(ServerPlayer owner) {
        this.f_19804_.m_135381_(OWNER, Optional.of(owner.m_20148_()));
        this.m_20331_(true);
        this.m_21153_(this.m_21233_());
    }

    public boolean isFormOwner(UUID playerId) {
        // True only when an owner is set and equals playerId.
        return this.f_19804_.m_135370_(OWNER).filter(playerId::equals).isPresent();
    }

    public boolean isOwnedBy(Player player) {
        return player != null && this.isFormOwner(player.m_20148_());
    }

    /**
     * Returns null on a non-server level, when no owner is set, or when the player-list lookup for
     * the UUID returns nothing, because Optional.map turns a null lookup into empty.
     */
    private ServerPlayer owner() {
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return null;
        }
        return this.f_19804_.m_135370_(OWNER)
                .map(uuid -> serverLevel.m_7654_().m_6846_().m_11259_(uuid))
                .orElse(null);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        this.f_19789_ = 0.0F;
        if (!this.m_9236_().f_46443_) {
            ServerPlayer owner = this.owner();
            // A missing owner, an owner failing its state check, or an owner in a different level
            // all end the form.
            if (owner == null || !owner.m_6084_() || owner.m_9236_() != this.m_9236_()) {
                this.m_146870_();
                // Returns right after removal so nothing is copied onto a removed entity.
                return;
            }
            // Stay attached to the owner, copying position, rotation and motion
            this.m_7678_(owner.m_20185_(), owner.m_20186_() - 0.35D, owner.m_20189_(), owner.m_146908_(), owner.m_146909_());
            this.f_19859_ = owner.f_19859_;
            this.f_20883_ = owner.m_146908_();
            this.f_20885_ = owner.m_6080_();
            this.m_20256_(owner.m_20184_());
            // Health is refilled every tick, so damage between ticks never adds up.
            this.m_21153_(this.m_21233_());
        }
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_6097_() {
        return false;
    }

    @Override
    public boolean m_7337_(Entity entity) {
        return false;
    }

    @Override
    public void m_7334_(Entity entity) {
    }

    @Override
    public boolean m_6785_(double distToPlayerSqr) {
        return false;
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Only restores the owner when the key is present; a tag without it leaves the owner
        // empty, and the entity is removed on its next server tick.
        if (tag.m_128403_(OWNER_KEY)) {
            this.f_19804_.m_135381_(OWNER, Optional.of(tag.m_128342_(OWNER_KEY)));
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Writes nothing when there is no owner, which matches the read side's key check.
        this.f_19804_.m_135370_(OWNER).ifPresent(uuid -> tag.m_128362_(OWNER_KEY, uuid));
    }
}
