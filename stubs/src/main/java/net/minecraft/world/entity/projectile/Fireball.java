// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// Here: a fireball is pushed along by its power (f_36813_..f_36815_) each tick and is gone after a hit.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

public abstract class Fireball extends Projectile implements ItemSupplier {
    public double f_36813_;
    public double f_36814_;
    public double f_36815_;
    private ItemStack item = ItemStack.f_41583_;

    protected Fireball(EntityType<? extends Fireball> type, Level level) {
        super(type, level);
    }

    protected Fireball(EntityType<? extends Fireball> type, LivingEntity owner, double dx, double dy, double dz, Level level) {
        this(type, level);
        m_7678_(owner.m_20185_(), owner.m_20186_(), owner.m_20189_(), owner.m_146908_(), owner.m_146909_());
        m_5602_(owner);
        double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (length != 0.0D) {
            f_36813_ = dx / length * 0.1D;
            f_36814_ = dy / length * 0.1D;
            f_36815_ = dz / length * 0.1D;
        }
    }

    public void m_37010_(ItemStack stack) { this.item = stack.m_41777_(); }
    @Override
    public ItemStack m_7846_() { return item; }
    protected boolean m_5931_() { return true; }

    @Override
    protected void m_6532_(HitResult result) {
        super.m_6532_(result);
        if (!m_9236_().f_46443_) m_146870_();
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        moveAndHit();
        // The 0.95 factor holds here even in water, where the game slows fireballs with 0.8.
        if (!m_213877_()) m_20256_(m_20184_().m_82520_(f_36813_, f_36814_, f_36815_).m_82490_(0.95D));
    }
}
