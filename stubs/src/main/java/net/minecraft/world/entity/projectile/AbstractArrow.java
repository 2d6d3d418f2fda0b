// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// Here: an arrow flies with gravity until it hits something; a block hit leaves it stuck there, and a stuck arrow
// is discarded after a minute (1200 ticks) unless m_6901_ is overridden.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractArrow extends Projectile {
    public enum Pickup {
        DISALLOWED, ALLOWED, CREATIVE_ONLY
    }

    public Pickup f_36705_ = Pickup.DISALLOWED;
    private boolean inGround;
    private int life;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity owner, Level level) {
        this(type, level);
        m_6034_(owner.m_20185_(), owner.m_20188_() - 0.1D, owner.m_20189_());
        m_5602_(owner);
        // Any owner allows pickup here; Minecraft allows it only when a player shot.
        f_36705_ = Pickup.ALLOWED;
    }

    protected ItemStack m_7941_() { return ItemStack.f_41583_; }

    protected void m_6901_() {
        if (++life >= 1200) m_146870_();
    }

    @Override
    protected void m_8060_(BlockHitResult result) {
        inGround = true;
        m_20256_(Vec3.f_82478_);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (inGround) {
            if (!m_9236_().f_46443_) m_6901_();
            return;
        }
        moveAndHit();
        if (!inGround && !m_213877_()) m_20256_(m_20184_().m_82490_(0.99D).m_82520_(0.0D, -0.05D, 0.0D));
    }
}
