// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// Here: a player: profile, inventory (hands read from it), abilities, food, item cooldowns, attack, and the messages it was shown.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.stats.Stat;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.AttackEntityEvent;

public abstract class Player extends LivingEntity {
    private final GameProfile profile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    public final InventoryMenu f_36095_ = new InventoryMenu();
    // every chat ("chat: ...") and action-bar ("actionbar: ...") line this player was shown, oldest first
    public final List<String> messages = new ArrayList<>();
    // stacks this player dropped (nothing picks them up again here)
    public final List<ItemStack> dropped = new ArrayList<>();

    protected Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
        super(EntityType.f_20532_, level);
        this.profile = profile;
        m_20084_(profile.getId());
        m_21051_(Attributes.f_22281_).m_22100_(1.0D);
        m_21051_(Attributes.f_22279_).m_22100_(0.1D);
        m_7678_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D, yRot, 0.0F);
    }

    public GameProfile m_36316_() { return profile; }
    public String m_6302_() { return profile.getName(); }
    @Override
    public Component m_5446_() { return Component.m_237113_(profile.getName()); }
    public Inventory m_150109_() { return inventory; }
    public Abilities m_150110_() { return abilities; }
    public FoodData m_36324_() { return foodData; }
    public ItemCooldowns m_36335_() { return cooldowns; }
    /**
     * Always false in this stub, unlike the game, where it follows the game mode.
     */
    public boolean m_7500_() { return false; }
    /**
     * Always true, unlike the game, which checks team friendly fire.
     */
    public boolean m_7099_(Player other) { return true; }
    public void m_6885_() { }
    public void m_36246_(Stat<?> stat) { }
    public void m_7938_(Entity entity, int amount) { }
    /**
     * Empty here; the game switches the open menu back to the inventory menu.
     */
    public void m_6915_() { }

    // ---- messages
    public void m_5661_(Component message, boolean actionBar) {
        messages.add((actionBar ? "actionbar: " : "chat: ") + message.getString());
    }
    @Override
    public void m_213846_(Component message) { messages.add("chat: " + message.getString()); }

    // ---- items
    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.m_36056_();
            case OFFHAND -> inventory.f_35976_.get(0);
            default -> inventory.f_35975_.get(slot.ordinal() - 2);
        };
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.f_35974_.set(inventory.f_35977_, stack);
            case OFFHAND -> inventory.f_35976_.set(0, stack);
            default -> inventory.f_35975_.set(slot.ordinal() - 2, stack);
        }
    }

    /**
     * Only keeps a copy in dropped, unlike the game, which spawns an item entity.
     */
    public void m_36176_(ItemStack stack, boolean traceItem) {
        if (!stack.m_41619_()) dropped.add(stack.m_41777_());
    }

    // ---- attack (Forge's AttackEntityEvent, then the item's own hook, then a hit with the attack damage)
    public void m_5706_(Entity target) {
        AttackEntityEvent event = new AttackEntityEvent(this, target);
        if (MinecraftForge.EVENT_BUS.post(event) || event.isCanceled()) return;
        ItemStack stack = m_21205_();
        if (!stack.m_41619_() && stack.m_41720_().onLeftClickEntity(stack, this, target)) return;
        float damage = (float) m_21133_(Attributes.f_22281_);
        if (stack.m_41720_() instanceof net.minecraft.world.item.SwordItem sword) damage += sword.attackDamage();
        if (target.m_6469_(m_269291_().m_269075_(this), damage) && target instanceof LivingEntity living && !stack.m_41619_()) {
            stack.m_41720_().m_7579_(stack, living, this);
        }
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        cooldowns.m_41518_();
        // each carried stack gets its item's inventory tick; the held slot is the selected one
        for (int slot = 0; slot < inventory.f_35974_.size(); slot++) {
            ItemStack stack = inventory.f_35974_.get(slot);
            if (!stack.m_41619_()) stack.m_41720_().m_6883_(stack, m_9236_(), this, slot, slot == inventory.f_35977_);
        }
    }
}
