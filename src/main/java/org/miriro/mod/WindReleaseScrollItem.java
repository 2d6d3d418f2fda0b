/*
 * A scroll item that lets a server-side player who has the Wind nature release unlock the next
 * locked jutsu in PlayerJutsuUnlockData.WIND_RELEASE_JUTSUS. It pays the cost through
 * PlayerJutsuUnlockData, gives the player the matching jutsu item and reports the result in a chat
 * message. Its tooltip lists the release requirement and the next unlock cost.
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

public class WindReleaseScrollItem extends Item {
    public WindReleaseScrollItem(Properties properties) {
        super(properties);
    }

    /**
     * The checks run in this order: side flag, player type, wind release, next locked jutsu,
     * requirements, payment. Each failed check returns before anything is charged, so the jutsu
     * item is given only after unlockForCost returns true.
     */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // When level.f_46443_ is set, the method returns m_19092_(stack, true) at once, so all
        // checks and unlocking happen only on the ServerPlayer path below.
        if (level.f_46443_) {
            return InteractionResultHolder.m_19092_(stack, true);
        }

        if (!(player instanceof ServerPlayer serverPlayer)) return InteractionResultHolder.m_19098_(stack);
        if (!PlayerShinobiData.hasNatureRelease(serverPlayer, NatureRelease.WIND)) {
            serverPlayer.m_5661_(ModText.text("message.release_required", ModText.nature(NatureRelease.WIND)), true);
            return InteractionResultHolder.m_19100_(stack);
        }

        // A null result means every jutsu in the wind list is already unlocked; this is reported
        // to the player rather than treated as an error.
        JutsuType next = PlayerJutsuUnlockData.nextLocked(serverPlayer, PlayerJutsuUnlockData.WIND_RELEASE_JUTSUS);
        if (next == null) {
            serverPlayer.m_5661_(ModText.text("message.release_all_unlocked", ModText.nature(NatureRelease.WIND)), true);
            return InteractionResultHolder.m_19090_(stack);
        }
        // If the requirements are not met, the method stops here before any cost is taken.
        if (!next.hasRequirements(serverPlayer, true, false)) return InteractionResultHolder.m_19100_(stack);

        // The cost is read before unlockForCost runs, so the message reports the price of this
        // unlock.
        int cost = PlayerJutsuUnlockData.unlockCost(next);
        if (!PlayerJutsuUnlockData.unlockForCost(serverPlayer, next)) return InteractionResultHolder.m_19100_(stack);
        giveJutsuItem(serverPlayer, ModItems.itemFor(next));
        serverPlayer.m_5661_(ModText.text("message.jutsu_unlocked", next.displayComponent(), cost), true);
        return InteractionResultHolder.m_19090_(stack);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        // Only the line added by ScrollTooltipHelper depends on the wind jutsu list; the other
        // four lines are fixed text.
        tooltip.add(ModText.text("tooltip.scroll.release_unlock_next", ModText.nature(NatureRelease.WIND)).m_130940_(ChatFormatting.GRAY));
        tooltip.add(ModText.text("tooltip.requires.release", ModText.nature(NatureRelease.WIND)).m_130940_(ChatFormatting.GREEN));
        ScrollTooltipHelper.addNextUnlockCost(tooltip, PlayerJutsuUnlockData.WIND_RELEASE_JUTSUS);
        tooltip.add(ModText.text("tooltip.progressive_cost").m_130940_(ChatFormatting.AQUA));
        tooltip.add(ModText.text("tooltip.scroll.wind.current_jutsus").m_130940_(ChatFormatting.AQUA));
    }

    /**
     * Creates one item stack for the unlocked jutsu. If the inventory call m_36054_ returns false,
     * the same stack is passed to m_36176_ instead.
     */
    private static void giveJutsuItem(ServerPlayer player, Item item) {
        ItemStack result = new ItemStack(item);
        if (!player.m_150109_().m_36054_(result)) {
            player.m_36176_(result, false);
        }
    }
}
