// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// Here: a thrown item flies with gravity (m_7139_) until it hits something.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class ThrowableItemProjectile extends Projectile implements ItemSupplier {
    protected ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, Level level) {
        super(type, level);
    }

    protected ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, LivingEntity owner, Level level) {
        this(type, level);
        m_6034_(owner.m_20185_(), owner.m_20188_() - 0.1D, owner.m_20189_());
        m_5602_(owner);
    }

    protected Item m_7881_() { return null; }
    protected float m_7139_() { return 0.03F; }
    @Override
    public ItemStack m_7846_() { return new ItemStack(m_7881_()); }

    @Override
    public void m_8119_() {
        super.m_8119_();
        moveAndHit();
        if (!m_213877_()) m_20256_(m_20184_().m_82490_(0.99D).m_82520_(0.0D, -m_7139_(), 0.0D));
    }
}
