/*
 * A throwable ninja tool item. On use, it plays a throw sound and spawns a projectile that carries
 * its ToolType, on one side only. It then records the item-use stat, starts a cooldown, and
 * removes one item unless a flag in the player's abilities is set. The tooltip shows the type's
 * translated description and its damage. ToolType holds each variant's translation key suffix, its
 * damage and its launch speed.
 */
package org.miriro.mod;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class ThrownNinjaToolItem extends Item {
    private final ToolType toolType;

    public ThrownNinjaToolItem(ToolType toolType, Properties properties) {
        super(properties);
        this.toolType = toolType;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Pitch is randomized between 0.9 and 1.1. SHURIKEN gets one sound and both kunai types
        // share the other.
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                toolType == ToolType.SHURIKEN ? SoundEvents.f_12473_ : SoundEvents.f_12520_,
                SoundSource.PLAYERS, 0.65F, 0.9F + level.f_46441_.m_188501_() * 0.2F);
        // Spawning is skipped when this level flag is set. The same flag is passed to the result
        // below, so only one side creates the projectile.
        if (!level.f_46443_) {
            NinjaToolProjectileEntity projectile = new NinjaToolProjectileEntity(level, player, toolType);
            // Aims along the player's current view angles with no extra roll offset. Velocity is
            // the type's speed (for example 2.55 for KUNAI) with 0.6 inaccuracy.
            projectile.m_37251_(player, player.m_146909_(), player.m_146908_(), 0.0F, toolType.speed(), 0.6F);
            level.m_7967_(projectile);
        }
        player.m_36246_(Stats.f_12982_.m_12902_(this));
        // Cooldown in ticks: 10 for EXPLOSIVE_KUNAI and 6 for the other two types.
        player.m_36335_().m_41524_(this, toolType == ToolType.EXPLOSIVE_KUNAI ? 10 : 6);
        if (!player.m_150110_().f_35937_) {
            stack.m_41774_(1);
        }
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("text.naruto_shinobi_nations.tooltip.ninja_tool." + toolType.key()).m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237110_("text.naruto_shinobi_nations.tooltip.ninja_tool.damage", toolType.damage()).m_130940_(ChatFormatting.RED));
    }

    /**
     * Damage is only displayed in the tooltip here. Speed drives the throw velocity, and key
     * completes the tooltip translation key.
     */
    public enum ToolType {
        SHURIKEN("shuriken", 5F, 2.35F), KUNAI("kunai", 4F, 2.55F), EXPLOSIVE_KUNAI("explosive_kunai", 6F, 1.95F);

        private final String key;
        private final float damage;
        private final float speed;

        ToolType(String key, float damage, float speed) {
            this.key = key;
            this.damage = damage;
            this.speed = speed;
        }

        public String key() { return key; }
        public float damage() { return damage; }
        public float speed() { return speed; }
    }
}
