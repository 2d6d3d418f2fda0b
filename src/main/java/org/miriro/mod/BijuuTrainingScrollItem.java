/*
 * Defines a bijuu training scroll whose use on the server sends a red notice and fails, and whose
 * tooltip shows a gold training line.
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

/** Retired item: using it only tells the player that the training was removed. */
public final class BijuuTrainingScrollItem extends Item {
    private final BijuuType type;

    public BijuuTrainingScrollItem(BijuuType type, Properties properties) {
        super(properties);
        this.type = type;
    }

    /**
     * Builds the scroll with no bijuu type.
     */
    public BijuuTrainingScrollItem(Properties properties) {
        this(null, properties);
    }

    /**
     * A server player gets the removal notice and a failed result; the client side gets a
     * side-dependent success for the same stack.
     */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player user, InteractionHand hand) {
        ItemStack stack = user.m_21120_(hand);
        if (user instanceof ServerPlayer player) {
            player.m_213846_(Component.m_237115_("message.naruto_shinobi_nations.bijuu.training_removed").m_130940_(ChatFormatting.RED));
            return InteractionResultHolder.m_19100_(stack);
        }
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.naruto_shinobi_nations.bijuu_training").m_130940_(ChatFormatting.GOLD));
    }
}
