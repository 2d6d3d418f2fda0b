package org.miriro.mod;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Item that empties its own stack on the server while sitting in an inventory. */
public class RemovedLegacyItem extends Item {
    public RemovedLegacyItem(Properties properties) {
        super(properties);
    }

    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        if (!level.f_46443_) {
            stack.m_41764_(0);
        }
    }
}
