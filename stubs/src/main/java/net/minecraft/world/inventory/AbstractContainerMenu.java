// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// Here: a menu with its slot list and the stack moving that shift-click uses.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final List<Slot> f_38839_ = new ArrayList<>();
    private final MenuType<?> menuType;

    protected AbstractContainerMenu(MenuType<?> menuType, int id) {
        this.menuType = menuType;
    }

    public MenuType<?> menuType() {
        return menuType;
    }

    protected Slot m_38897_(Slot slot) {
        f_38839_.add(slot);
        return slot;
    }

    protected static void m_38869_(Container container, int size) {
        if (container.m_6643_() < size) {
            throw new IllegalArgumentException("Container size " + container.m_6643_() + " is smaller than expected " + size);
        }
    }

    /**
     * Always true here; in the game this method is abstract.
     */
    public boolean m_6875_(Player player) { return true; }

    /**
     * Gives the empty stack here, so shift-click moves nothing; the game leaves it abstract.
     */
    public ItemStack m_7648_(Player player, int index) { return ItemStack.f_41583_; }

    /**
     * Empty here; the game returns or drops the carried stack for the player.
     */
    public void m_6877_(Player player) { }

    protected boolean m_38903_(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.m_41619_(); pass++) {
            for (int n = 0; n < end - start && !stack.m_41619_(); n++) {
                Slot slot = f_38839_.get(reverse ? end - 1 - n : start + n);
                ItemStack there = slot.m_7993_();
                if (!slot.m_5857_(stack)) continue;
                int limit = Math.min(slot.m_6641_(), stack.m_41741_());
                if (pass == 0 && !there.m_41619_() && ItemStack.m_150942_(there, stack) && there.m_41613_() < limit) {
                    int step = Math.min(stack.m_41613_(), limit - there.m_41613_());
                    there.m_41769_(step);
                    stack.m_41774_(step);
                    slot.m_6654_();
                    moved = true;
                } else if (pass == 1 && there.m_41619_()) {
                    slot.m_5852_(stack.m_41620_(Math.min(stack.m_41613_(), limit)));
                    moved = true;
                }
            }
        }
        return moved;
    }
}
