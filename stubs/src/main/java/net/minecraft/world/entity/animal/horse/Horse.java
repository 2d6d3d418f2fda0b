// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// Here: a tameable horse with an owner UUID.
package net.minecraft.world.entity.animal.horse;

import java.util.UUID;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

public class Horse extends Animal {
    private UUID ownerUuid;
    private boolean tamed;
    private ItemStack saddle = ItemStack.f_41583_;

    public Horse(EntityType<? extends Horse> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder m_30627_() {
        return Mob.m_21552_().m_22268_(Attributes.f_22288_, 0.7D).m_22268_(Attributes.f_22276_, 53.0D).m_22268_(Attributes.f_22279_, 0.225D);
    }

    public void m_30586_(UUID owner) { this.ownerUuid = owner; }
    public void m_30651_(boolean tamed) { this.tamed = tamed; }
    // slot 400 is the saddle
    @Override
    public SlotAccess m_141942_(int slot) {
        return slot == 400 ? stack -> {
            saddle = stack.m_41777_();
            return true;
        } : super.m_141942_(slot);
    }
}
