/*
 * Item that works only on the server. It checks that the player has the Mokuton kekkei genkai and
 * finds the first still-locked jutsu in PlayerJutsuUnlockData.MOKUTON_JUTSUS. It then checks that
 * jutsu's requirements, pays its unlock cost through PlayerJutsuUnlockData and gives the matching
 * jutsu item with a chat message. The tooltip reads the same list to show what the next unlock
 * costs. Every failing check returns early, so no points are spent and no item is given unless all
 * the steps before it passed.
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

/** Unlocks the next Wood Release (Mokuton) jutsu for players with the Mokuton kekkei genkai. */
public class MokutonScrollItem extends Item {
    public MokutonScrollItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // On the side where level.f_46443_ is set, the method returns at once with true, and none
        // of the checks below run.
        if (level.f_46443_) {
            return InteractionResultHolder.m_19092_(stack, true);
        }
        // A player that is not a ServerPlayer gets the m_19098_ result and nothing changes.
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResultHolder.m_19098_(stack);
        }

        if (!PlayerShinobiData.hasKekkeiGenkai(serverPlayer, KekkeiGenkai.MOKUTON)) {
            serverPlayer.m_5661_(ModText.text("message.kekkei_required", ModText.kekkei(KekkeiGenkai.MOKUTON)), true);
            return InteractionResultHolder.m_19100_(stack);
        }

        // nextLocked returns null when every jutsu in the Mokuton list is already unlocked. That
        // case is reported to the player and returns the same result as a successful unlock.
        JutsuType next = PlayerJutsuUnlockData.nextLocked(serverPlayer, PlayerJutsuUnlockData.MOKUTON_JUTSUS);
        if (next == null) {
            serverPlayer.m_5661_(ModText.text("message.kekkei_all_unlocked", ModText.kekkei(KekkeiGenkai.MOKUTON)), true);
            return InteractionResultHolder.m_19090_(stack);
        }
        // This branch sends no message of its own, so any feedback about missing requirements has
        // to come from hasRequirements.
        if (!next.hasRequirements(serverPlayer, true, false)) {
            return InteractionResultHolder.m_19100_(stack);
        }

        // The cost is read before unlockForCost runs so that the chat message can state it
        // afterwards. If unlockForCost returns false, the use ends with the same result as a
        // failed requirement check.
        int cost = PlayerJutsuUnlockData.unlockCost(next);
        if (!PlayerJutsuUnlockData.unlockForCost(serverPlayer, next)) {
            return InteractionResultHolder.m_19100_(stack);
        }
        giveJutsuItem(serverPlayer, ModItems.itemFor(next));
        serverPlayer.m_5661_(ModText.text("message.jutsu_unlocked", next.displayComponent(), cost), true);
        return InteractionResultHolder.m_19090_(stack);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(ModText.text("tooltip.scroll.kekkei_unlock_next", ModText.kekkei(KekkeiGenkai.MOKUTON)).m_130940_(ChatFormatting.GRAY));
        tooltip.add(ModText.text("tooltip.requires.kekkei", ModText.kekkei(KekkeiGenkai.MOKUTON)).m_130940_(ChatFormatting.GREEN));
        ScrollTooltipHelper.addNextUnlockCost(tooltip, PlayerJutsuUnlockData.MOKUTON_JUTSUS);
        tooltip.add(ModText.text("tooltip.progressive_cost").m_130940_(ChatFormatting.AQUA));
    }

    /**
     * The new stack first goes through m_36054_. Only if that reports false is it handed to
     * m_36176_ with false.
     */
    private static void giveJutsuItem(ServerPlayer player, Item item) {
        ItemStack itemStack = new ItemStack(item);
        if (!player.m_150109_().m_36054_(itemStack)) {
            player.m_36176_(itemStack, false);
        }
    }
}
