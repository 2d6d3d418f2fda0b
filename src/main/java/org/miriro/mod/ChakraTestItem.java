/*
 * Item that, when used on the server, assigns the chakra test jutsu to the player's selected slot.
 * Its tooltip shows an assign hint and the jutsu's chakra cost.
 */
package org.miriro.mod;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class ChakraTestItem extends Item implements JutsuItem {
    public ChakraTestItem(Properties properties) {
        super(properties);
    }

    @Override
    public JutsuType getJutsuType() {
        return JutsuType.CHAKRA_TEST;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // On the client the use is reported as handled without doing anything; the assignment
        // happens only on the server.
        if (level.f_46443_) {
            return InteractionResultHolder.m_19092_(stack, true);
        }
        // A player on a server level that is not a ServerPlayer gets the pass result, and nothing
        // is assigned.
        if (player instanceof ServerPlayer serverPlayer) {
            PlayerJutsuData.assignSelectedSlot(serverPlayer, getJutsuType());
            return InteractionResultHolder.m_19090_(stack);
        }
        return InteractionResultHolder.m_19098_(stack);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(ModText.text("tooltip.jutsu.assign"));
        // The cost shown is read from the jutsu type, so it follows any change to CHAKRA_TEST's
        // cost.
        tooltip.add(ModText.text("tooltip.chakra_cost", getJutsuType().chakraCost()));
    }
}
