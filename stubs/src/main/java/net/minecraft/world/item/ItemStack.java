// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// Here: an item, a count and an optional NBT tag (damage is kept in the tag as "Damage").
package net.minecraft.world.item;

import java.util.Objects;
import java.util.function.Consumer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack((ItemLike) null, 0);

    private final Item item;
    private int count;
    private CompoundTag tag;
    private Component customName;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.m_5456_();
        this.count = count;
    }

    public boolean m_41619_() {
        return this == f_41583_ || item == null || item == Items.f_41852_ || count <= 0;
    }

    public Item m_41720_() {
        return m_41619_() ? Items.f_41852_ : item;
    }

    public boolean m_150930_(Item other) {
        return m_41720_() == other;
    }

    public int m_41613_() {
        return m_41619_() ? 0 : count;
    }

    public void m_41764_(int count) {
        if (this != f_41583_) this.count = count;
    }

    public void m_41769_(int amount) {
        m_41764_(count + amount);
    }

    public void m_41774_(int amount) {
        m_41764_(count - amount);
    }

    public int m_41741_() {
        return m_41720_().m_41459_();
    }

    public ItemStack m_41620_(int amount) {
        int taken = Math.min(amount, m_41613_());
        ItemStack part = m_41777_();
        part.m_41764_(taken);
        m_41774_(taken);
        return part;
    }

    public ItemStack m_41777_() {
        if (m_41619_()) return f_41583_;
        ItemStack copy = new ItemStack(item, count);
        copy.tag = tag == null ? null : tag.m_6426_();
        copy.customName = customName;
        return copy;
    }

    public int m_41779_() {
        return m_41720_().m_8105_(this);
    }

    public boolean m_41614_() {
        return !m_41619_() && item.m_41472_();
    }

    public CompoundTag m_41783_() {
        return tag;
    }

    public CompoundTag m_41784_() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    public CompoundTag m_41698_(String key) {
        CompoundTag root = m_41784_();
        if (!root.m_128441_(key)) root.m_128365_(key, new CompoundTag());
        return root.m_128469_(key);
    }

    public int m_41773_() {
        return tag == null ? 0 : tag.m_128451_("Damage");
    }

    /**
     * Unlike the game, there is no creative-mode skip, Unbreaking roll or client-side check; the
     * amount is added as is.
     */
    public <T extends LivingEntity> void m_41622_(int amount, T user, Consumer<T> onBreak) {
        int max = m_41720_().m_41462_();
        if (max <= 0 || amount <= 0) return;
        int damage = m_41773_() + amount;
        if (damage >= max) {
            onBreak.accept(user);
            m_41774_(1);
            m_41784_().m_128405_("Damage", 0);
        } else {
            m_41784_().m_128405_("Damage", damage);
        }
    }

    public Component m_41786_() {
        return customName != null ? customName : m_41720_().m_7626_(this);
    }

    public ItemStack m_41714_(Component name) {
        this.customName = name;
        return this;
    }

    /**
     * The custom name is kept outside the tag here, so stacks differing only by name count as the
     * same, unlike the game, where the name is in the tag.
     */
    public static boolean m_150942_(ItemStack a, ItemStack b) {
        return a.m_41720_() == b.m_41720_() && Objects.equals(a.tag, b.tag);
    }

    /**
     * Writes the name as a plain string under CustomName, not inside the tag as the game does.
     */
    public CompoundTag m_41739_(CompoundTag out) {
        String id = m_41720_().id();
        out.m_128359_("id", id == null ? "minecraft:air" : id);
        out.m_128344_("Count", (byte) m_41613_());
        if (tag != null) out.m_128365_("tag", tag.m_6426_());
        if (customName != null) out.m_128359_("CustomName", customName.getString());
        return out;
    }

    public static ItemStack m_41712_(CompoundTag in) {
        Item item = Items.byId(in.m_128461_("id"));
        if (item == null || item == Items.f_41852_) return f_41583_;
        ItemStack stack = new ItemStack(item, in.m_128445_("Count"));
        if (in.m_128441_("tag")) stack.tag = in.m_128469_("tag").m_6426_();
        if (in.m_128441_("CustomName")) stack.customName = Component.m_237113_(in.m_128461_("CustomName"));
        return stack;
    }

    @Override
    public String toString() {
        return m_41613_() + " " + m_41720_();
    }
}
