/*
 * Horse used as a summoned mount tied to one ability owner. It has fixed base attributes, a speed
 * that scales in four tiers, and no fall damage. It does not despawn by distance. bind claims the
 * mount for an owner, and the owner's UUID is saved in entity NBT and restored on load. Loading
 * reapplies the attributes, so the speed returns to tier 1.
 */
package org.miriro.mod;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.horse.Horse;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.ForgeMod;

public final class WhiteHartEntity extends Horse {
    private static final String OWNER_KEY = "WhiteHartOwner";
    private UUID abilityOwner;

    public WhiteHartEntity(EntityType<? extends Horse> type, Level level) {
        super(type, level);
        m_21530_();
        applyMountAttributes();
    }

    /**
     * Adds a large step-height bonus of 20 on top of the standard horse attributes.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Horse.m_30627_()
                .m_22268_(ForgeMod.STEP_HEIGHT_ADDITION.get(), 20.0D);
    }

    /**
     * Sets two base attributes to 60 and 24 and resets speed to tier 1. It runs at construction,
     * on bind and after loading.
     */
    private void applyMountAttributes() {
        m_21051_(Attributes.f_22276_).m_22100_(60.0D);
        m_21051_(Attributes.f_22288_).m_22100_(24.0D);
        setSpeedTier(1);
    }

    public void setSpeedTier(int tier) {
        // Clamps to 1..4, then scales linearly: tier 1 gives 0.6375, tier 4 gives 2.55, and tier 9
        // is treated as 4.
        int safeTier = Math.max(1, Math.min(4, tier));
        m_21051_(Attributes.f_22279_).m_22100_(2.55D * safeTier / 4.0D);
    }

    /**
     * Records the owner, resets the attributes and speed tier, and sets tame and owner state. It
     * also refills health to the new maximum.
     */
    public void bind(UUID owner) {
        abilityOwner = owner;
        applyMountAttributes();
        m_30651_(true);
        m_30586_(owner);
        m_20331_(true);
        m_21153_(m_21233_());
    }

    public boolean belongs(UUID owner) {
        // Safe while unbound because abilityOwner sits on the right side, but the argument must be
        // non-null.
        return owner.equals(abilityOwner);
    }

    @Override
    public boolean m_142535_(float fallDistance, float damageMultiplier, DamageSource source) {
        // Clears the accumulated fall distance and reports no damage, so falls never hurt the
        // mount.
        this.f_19789_ = 0.0F;
        return false;
    }

    @Override
    public boolean m_6785_(double distance) {
        return false;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // The key is written only for a bound mount. Load reads it only when present, leaving the
        // owner null otherwise.
        if (abilityOwner != null) {
            tag.m_128362_(OWNER_KEY, abilityOwner);
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        applyMountAttributes();
        if (tag.m_128403_(OWNER_KEY)) {
            abilityOwner = tag.m_128342_(OWNER_KEY);
        }
    }
}
