// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// Here: a player's 36 main slots (hotbar 0-8, selected slot), 4 armour slots and the off hand, with add/contains/clear.
package net.minecraft.world.entity.player;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public final NonNullList<ItemStack> f_35974_ = NonNullList.m_122780_(36, ItemStack.f_41583_);
    public final NonNullList<ItemStack> f_35975_ = NonNullList.m_122780_(4, ItemStack.f_41583_);
    public final NonNullList<ItemStack> f_35976_ = NonNullList.m_122780_(1, ItemStack.f_41583_);
    public int f_35977_;
    public final Player f_35978_;
    private final List<NonNullList<ItemStack>> compartments = List.of(f_35974_, f_35975_, f_35976_);

    public Inventory(Player player) {
        this.f_35978_ = player;
    }

    public ItemStack m_36056_() { return f_35974_.get(f_35977_); }

    @Override
    public int m_6643_() { return f_35974_.size() + f_35975_.size() + f_35976_.size(); }

    @Override
    public boolean m_7983_() {
        for (List<ItemStack> list : compartments) for (ItemStack stack : list) if (!stack.m_41619_()) return false;
        return true;
    }

    @Override
    public ItemStack m_8020_(int slot) {
        for (List<ItemStack> list : compartments) {
            if (slot < list.size()) return list.get(slot);
            slot -= list.size();
        }
        return ItemStack.f_41583_;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        for (List<ItemStack> list : compartments) {
            if (slot < list.size()) {
                list.set(slot, stack);
                return;
            }
            slot -= list.size();
        }
    }

    @Override
    public ItemStack m_7407_(int slot, int amount) {
        ItemStack stack = m_8020_(slot);
        if (stack.m_41619_() || amount <= 0) return ItemStack.f_41583_;
        ItemStack taken = stack.m_41620_(amount);
        if (stack.m_41619_()) m_6836_(slot, ItemStack.f_41583_);
        return taken;
    }

    @Override
    public ItemStack m_8016_(int slot) {
        ItemStack stack = m_8020_(slot);
        m_6836_(slot, ItemStack.f_41583_);
        return stack;
    }

    @Override
    public void m_6211_() {
        for (List<ItemStack> list : compartments) for (int i = 0; i < list.size(); i++) list.set(i, ItemStack.f_41583_);
    }

    /**
     * Only identity is checked here, while the library also refuses a removed player or one that
     * is too far away.
     */
    @Override
    public boolean m_6542_(Player player) { return player == f_35978_; }

    // moves as much of the stack as fits into the main slots (merging first); true once all of it is in
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        // Merging scans the main slots in order from 0, while the library checks the selected slot
        // and the off hand first.
        for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
            ItemStack slot = f_35974_.get(i);
            if (!slot.m_41619_() && ItemStack.m_150942_(slot, stack)) {
                int move = Math.min(stack.m_41613_(), slot.m_41741_() - slot.m_41613_());
                if (move > 0) {
                    slot.m_41769_(move);
                    stack.m_41774_(move);
                }
            }
        }
        for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
            if (f_35974_.get(i).m_41619_()) {
                int move = Math.min(stack.m_41613_(), stack.m_41741_());
                f_35974_.set(i, stack.m_41620_(move));
            }
        }
        return stack.m_41619_();
    }

    public void m_150079_(ItemStack stack) {
        if (!m_36054_(stack) && !stack.m_41619_()) f_35978_.m_36176_(stack, false);
    }

    public boolean m_36063_(ItemStack target) {
        for (List<ItemStack> list : compartments) {
            for (ItemStack stack : list) if (!stack.m_41619_() && ItemStack.m_150942_(stack, target)) return true;
        }
        return false;
    }

    // removes up to max matching items (all when max < 0; only counts when max == 0) from here and the extra container
    public int m_36022_(Predicate<ItemStack> filter, int max, Container extra) {
        int count = 0;
        int slots = m_6643_() + extra.m_6643_();
        for (int i = 0; i < slots; i++) {
            boolean mine = i < m_6643_();
            int slot = mine ? i : i - m_6643_();
            ItemStack stack = mine ? m_8020_(slot) : extra.m_8020_(slot);
            if (stack.m_41619_() || !filter.test(stack)) continue;
            int take = max < 0 ? stack.m_41613_() : Math.min(max - count, stack.m_41613_());
            if (max == 0) take = 0;
            count += max == 0 ? stack.m_41613_() : take;
            if (take > 0) {
                stack.m_41774_(take);
                if (stack.m_41619_()) {
                    if (mine) m_6836_(slot, ItemStack.f_41583_);
                    else extra.m_6836_(slot, ItemStack.f_41583_);
                }
            }
            if (max > 0 && count >= max) break;
        }
        return count;
    }
}
