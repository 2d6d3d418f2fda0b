/*
 * Polar bear subclass whose goal registration is left empty. bind ties it to one owner UUID, which
 * belongs then checks. The owner is saved under OWNER_KEY, and the fall and distance overrides
 * both return false.
 */
package org.miriro.mod;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.animal.PolarBear;
import net.minecraft.world.level.Level;

/** Frost bear summoned by the Siberian Beast technique; RussianMorozutonManager drives it, so it has no goals. */
public final class MorozBearEntity extends PolarBear {
    private static final String OWNER_KEY = "MorozBearOwner";
    /**
     * Null until bind runs or a saved owner is read. While null, belongs returns false for every
     * UUID.
     */
    private UUID abilityOwner;

    public MorozBearEntity(EntityType<? extends PolarBear> type, Level level) {
        super(type, level);
        m_21530_();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PolarBear.m_29560_();
    }

    @Override
    protected void m_8099_() {
    }

    /**
     * Stores the owner, calls m_20331_(true) and sets health to the value of m_21233_.
     */
    public void bind(UUID owner) {
        abilityOwner = owner;
        m_20331_(true);
        m_21153_(m_21233_());
    }

    /**
     * Calls equals on the argument, so a null owner argument throws NullPointerException, while an
     * unset abilityOwner just gives false.
     */
    public boolean belongs(UUID owner) {
        return owner.equals(abilityOwner);
    }

    @Override
    public boolean m_142535_(float fallDistance, float damageMultiplier, DamageSource source) {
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
        // A bear that was never bound writes no owner key. The load side reads the key only when
        // it is present, so such a bear stays unbound after a reload.
        if (abilityOwner != null) {
            tag.m_128362_(OWNER_KEY, abilityOwner);
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128403_(OWNER_KEY)) {
            abilityOwner = tag.m_128342_(OWNER_KEY);
        }
    }
}
