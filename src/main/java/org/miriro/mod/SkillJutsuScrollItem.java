/*
 * Scroll item that unlocks the next locked jutsu of its school each time it is used. On the server
 * it checks the optional clan, asks PlayerJutsuUnlockData for the first locked entry of the
 * progression list, and checks that jutsu's requirements. It then pays the cost through
 * unlockForCost and hands out the matching items. The tooltip shows the school, the clan rule, the
 * next cost and the number of entries. The stack is never shrunk in this class, so the scroll
 * stays in the hand.
 */
package org.miriro.mod;

import java.util.List;

import javax.annotation.Nullable;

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

public final class SkillJutsuScrollItem extends Item {
    @Nullable
    private final ShinobiClan requiredClan;
    /**
     * The list order sets the unlock order, and its size is shown in the tooltip.
     */
    private final List<JutsuType> progression;
    private final String schoolKey;

    public SkillJutsuScrollItem(Properties properties, @Nullable ShinobiClan requiredClan, List<JutsuType> progression, String schoolKey) {
        super(properties);
        this.requiredClan = requiredClan;
        this.progression = progression;
        this.schoolKey = schoolKey;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The client returns right away, so every check and unlock below runs only on the server.
        if (level.f_46443_) {
            return InteractionResultHolder.m_19092_(stack, true);
        }
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResultHolder.m_19098_(stack);
        }
        if (requiredClan != null && !PlayerShinobiData.hasClan(serverPlayer, requiredClan)) {
            serverPlayer.m_5661_(ModText.text("message.clan_required", requiredClan.displayComponent()), true);
            return InteractionResultHolder.m_19100_(stack);
        }
        JutsuType next = PlayerJutsuUnlockData.nextLocked(serverPlayer, progression);
        // A null result means every entry in the progression is unlocked. The player gets a
        // message, and the return is the same as a successful unlock.
        if (next == null) {
            serverPlayer.m_5661_(ModText.text("message.skill_school_all_unlocked", schoolKey), true);
            return InteractionResultHolder.m_19090_(stack);
        }
        // This failure path sends no message of its own here.
        if (!next.hasRequirements(serverPlayer, true, false)) {
            return InteractionResultHolder.m_19100_(stack);
        }
        // The cost is read before unlocking so the message shows the price for this unlock. If
        // unlockForCost fails, no item is given.
        int cost = PlayerJutsuUnlockData.unlockCost(next);
        if (!PlayerJutsuUnlockData.unlockForCost(serverPlayer, next)) {
            return InteractionResultHolder.m_19100_(stack);
        }
        // Lee's Eight Gates gives the increase and decrease items, skipping any already held.
        // Other Eight Gates unlocks give no item. Every other jutsu gives its own item, and
        // m_36176_ is the fallback when the inventory add fails.
        if (next == JutsuType.LEE_EIGHT_GATES) {
            giveIfMissing(serverPlayer, ModItems.EIGHT_GATES_INCREASE.get());
            giveIfMissing(serverPlayer, ModItems.EIGHT_GATES_DECREASE.get());
        } else if (!next.isEightGatesUnlock()) {
            ItemStack unlocked = new ItemStack(ModItems.itemFor(next));
            if (!serverPlayer.m_150109_().m_36054_(unlocked)) {
                serverPlayer.m_36176_(unlocked, false);
            }
        }
        serverPlayer.m_5661_(ModText.text("message.jutsu_unlocked", next.displayComponent(), cost), true);
        return InteractionResultHolder.m_19090_(stack);
    }

    private static void giveIfMissing(ServerPlayer player, Item item) {
        // Held copies are checked first so that using the scroll again does not give duplicate
        // control items.
        if (player.m_150109_().m_36063_(new ItemStack(item))) {
            return;
        }
        ItemStack stack = new ItemStack(item);
        if (!player.m_150109_().m_36054_(stack)) {
            player.m_36176_(stack, false);
        }
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(ModText.text("tooltip.scroll.skill_unlock_next", schoolKey).m_130940_(ChatFormatting.GRAY));
        if (requiredClan != null) {
            tooltip.add(ModText.text("tooltip.requires.clan", requiredClan.displayComponent()).m_130940_(ChatFormatting.GOLD));
        }
        ScrollTooltipHelper.addNextUnlockCost(tooltip, progression);
        tooltip.add(ModText.text("tooltip.progressive_cost").m_130940_(ChatFormatting.AQUA));
        tooltip.add(ModText.text("tooltip.scroll.skill_count", progression.size()).m_130940_(ChatFormatting.DARK_AQUA));
    }
}
