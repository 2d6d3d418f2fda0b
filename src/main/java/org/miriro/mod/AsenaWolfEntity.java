/*
 * A wolf body that mirrors one player. Each server tick it copies the owner's position, rotation
 * and motion, refills its health, and removes itself once the owner is gone, not m_6084_, or in
 * another level. It has no goals, and several overrides return false or do nothing for passengers,
 * pushing and similar checks. beginMeleeAttack and beginOrbAttack are cooldown gates that the tick
 * counts down, and the owner UUID is saved so it resolves again after reload.
 */
package org.miriro.mod;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public final class AsenaWolfEntity extends Wolf {
    private static final String FORM_OWNER_KEY = "AsenaFormOwner";
    private static final float MOVEMENT_SPEED = 0.46F;

    /**
     * Stored as a UUID and looked up on the server each tick through resolveFormOwner.
     */
    private UUID formOwner;
    private int meleeCooldown;
    private int orbCooldown;

    public AsenaWolfEntity(EntityType<? extends Wolf> type, Level level) {
        super(type, level);
        this.m_21530_();
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    public static AttributeSupplier.Builder m_30425_() {
        return Wolf.m_30425_()
                .m_22268_(Attributes.f_22276_, 80.0D)
                .m_22268_(Attributes.f_22279_, MOVEMENT_SPEED)
                .m_22268_(Attributes.f_22278_, 0.85D)
                .m_22268_(Attributes.f_22281_, 1.0D);
    }

    @Override
    protected void m_8099_() {
        // No goals; the wolf only mirrors its form owner each tick.
    }

    public void setFormOwner(ServerPlayer player) {
        this.formOwner = player.m_20148_();
        this.m_21816_(this.formOwner);
        this.m_7105_(true);
        this.m_21839_(false);
        this.m_20331_(true);
        this.m_21153_(this.m_21233_());
    }

    public boolean isFormOwner(UUID playerId) {
        return this.formOwner != null && this.formOwner.equals(playerId);
    }

    public ServerPlayer resolveFormOwner() {
        // Returns null on the client, before an owner is set, or when that player is not found; a
        // null result makes the tick dismiss the wolf.
        if (this.formOwner != null && this.m_9236_() instanceof ServerLevel serverLevel) {
            return serverLevel.m_7654_().m_6846_().m_11259_(this.formOwner);
        }
        return null;
    }

    public void acceptControl(float strafe, float forward, float yaw, boolean jump) {
        // Movement is copied from the form owner in the server tick.
    }

    /**
     * Starts a 10-tick cooldown only when none is running, so melee starts at most once per 10
     * server ticks.
     */
    public boolean beginMeleeAttack() {
        if (this.meleeCooldown > 0) {
            return false;
        }
        this.meleeCooldown = 10;
        return true;
    }

    public boolean beginOrbAttack() {
        if (this.orbCooldown > 0) {
            return false;
        }
        // Same gate as melee, with a 15-tick wait.
        this.orbCooldown = 15;
        return true;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        this.f_19789_ = 0.0F;
        if (this.m_9236_().f_46443_) {
            return;
        }

        ServerPlayer owner = this.resolveFormOwner();
        // Any failed check ends the form before any copying or cooldown decrement.
        if (owner == null || !owner.m_6084_() || owner.m_9236_() != this.m_9236_()) {
            this.dismiss();
            return;
        }

        this.m_7678_(owner.m_20185_(), owner.m_20186_(), owner.m_20189_(),
                owner.m_146908_(), owner.m_146909_());
        this.f_19859_ = owner.f_19859_;
        this.f_20883_ = owner.m_146908_();
        this.f_20885_ = owner.m_6080_();
        this.m_20256_(owner.m_20184_());
        // Health is refilled every tick, so damage never accumulates across ticks.
        this.m_21153_(this.m_21233_());

        // Cooldowns only count down after the owner checks pass.
        if (this.meleeCooldown > 0) {
            this.meleeCooldown--;
        }
        if (this.orbCooldown > 0) {
            this.orbCooldown--;
        }
    }

    public void dismiss() {
        // Skips m_146870_ when the entity is already removed, so dismiss can be called repeatedly.
        if (this.m_213877_()) {
            return;
        }
        this.m_146870_();
    }

    @Override
    protected boolean m_7310_(Entity passenger) {
        return false;
    }

    @Override
    public boolean m_6573_(Player player) {
        return false;
    }

    @Override
    public boolean m_6785_(double distanceToClosestPlayer) {
        return false;
    }

    @Override
    public void m_7334_(Entity entity) {
        // Does not push or get pushed by other entities.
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
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Tags without the key leave formOwner null, so the first server tick dismisses the wolf.
        if (tag.m_128403_(FORM_OWNER_KEY)) {
            this.formOwner = tag.m_128342_(FORM_OWNER_KEY);
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Written only when set, matching the presence check in m_7378_.
        if (this.formOwner != null) {
            tag.m_128362_(FORM_OWNER_KEY, this.formOwner);
        }
    }
}
