/*
 * Each server-side use unlocks the next still-locked jutsu from KAGE_BUNSHIN_JUTSUS, paying its
 * cost through PlayerJutsuUnlockData. It then gives the player that jutsu's item. The tooltip
 * lists the next unlock cost from the same list.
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

public class KageBunshinScrollItem extends Item {
    public KageBunshinScrollItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The client returns at once; all checks, payment and the item grant happen only in the
        // ServerPlayer branch.
        if (level.f_46443_) {
            return InteractionResultHolder.m_19092_(stack, true);
        }
        if (player instanceof ServerPlayer serverPlayer) {
            JutsuType nextJutsu = PlayerJutsuUnlockData.nextLocked(serverPlayer, PlayerJutsuUnlockData.KAGE_BUNSHIN_JUTSUS);
            // null means every jutsu in the list is already unlocked, so nothing is charged.
            if (nextJutsu == null) {
                serverPlayer.m_5661_(ModText.text("message.kage_bunshin_all_unlocked"), true);
                return InteractionResultHolder.m_19090_(stack);
            }

            if (!nextJutsu.hasRequirements(serverPlayer, true, false)) {
                return InteractionResultHolder.m_19100_(stack);
            }

            // The cost is read before unlockForCost runs, so the message shows what this unlock
            // charged.
            int cost = PlayerJutsuUnlockData.unlockCost(nextJutsu);
            if (!PlayerJutsuUnlockData.unlockForCost(serverPlayer, nextJutsu)) {
                return InteractionResultHolder.m_19100_(stack);
            }

            ItemStack jutsuItem = new ItemStack(ModItems.itemFor(nextJutsu));
            // When m_36054_ reports false, the same stack is handed to m_36176_ instead.
            if (!serverPlayer.m_150109_().m_36054_(jutsuItem)) {
                serverPlayer.m_36176_(jutsuItem, false);
            }
            serverPlayer.m_5661_(ModText.text("message.jutsu_unlocked", nextJutsu.displayComponent(), cost), true);
            return InteractionResultHolder.m_19090_(stack);
        }
        // Reached only on the server by a Player that is not a ServerPlayer, which gets no unlock.
        return InteractionResultHolder.m_19098_(stack);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag advanced) {
        tooltip.add(ModText.text("tooltip.scroll.kage_bunshin.unlock_next").m_130940_(ChatFormatting.GRAY));
        // The cost line comes from the same jutsu list that use unlocks from, so the tooltip and
        // the unlock order stay in step.
        ScrollTooltipHelper.addNextUnlockCost(tooltip, PlayerJutsuUnlockData.KAGE_BUNSHIN_JUTSUS);
        tooltip.add(ModText.text("tooltip.progressive_cost").m_130940_(ChatFormatting.AQUA));
    }
}
