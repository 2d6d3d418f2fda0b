/*
 * One item class serves as both Eight Gates controls, picked by the Direction given at
 * construction. On the server, use puts a raise or lower action key into the player's selected
 * action through PlayerJutsuData, passing the stack's m_41786_ value. When m_6144_ is true, use
 * instead calls LegacySkillJutsuManager.changeGate with 0 and true for either direction. The
 * tooltip names the direction and adds the shift-close line only for INCREASE.
 */
package org.miriro.mod;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public final class EightGatesControlItem extends Item {
    /**
     * Fixed per instance; it picks both the action key and the tooltip text.
     */
    private final Direction direction;

    public EightGatesControlItem(Properties properties, Direction direction) {
        super(properties);
        this.direction = direction;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level.f_46443_) return InteractionResultHolder.m_19092_(stack, true);
        if (!(player instanceof ServerPlayer serverPlayer)) return InteractionResultHolder.m_19098_(stack);
        // Checked before the direction, so this branch acts the same for both items.
        if (player.m_6144_()) {
            LegacySkillJutsuManager.changeGate(serverPlayer, 0, true);
            return InteractionResultHolder.m_19090_(stack);
        }
        // INCREASE gives the raise action and DECREASE gives the lower action.
        String actionKey = direction == Direction.INCREASE ? "action:eight_gates_raise" : "action:eight_gates_lower";
        PlayerJutsuData.assignSelectedAction(serverPlayer, actionKey, stack.m_41786_());
        return InteractionResultHolder.m_19090_(stack);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(ModText.text(direction == Direction.INCREASE
                ? "tooltip.eight_gates.increase" : "tooltip.eight_gates.decrease").m_130940_(ChatFormatting.GRAY));
        if (direction == Direction.INCREASE) {
            tooltip.add(ModText.text("tooltip.eight_gates.shift_close").m_130940_(ChatFormatting.GOLD));
        }
    }

    /**
     * Only two values exist, so any value that is not INCREASE takes the DECREASE paths.
     */
    public enum Direction {
        INCREASE,
        DECREASE
    }
}
