/*
 * Handles using a scroll that unlocks Rinnegan jutsus one at a time. On the server it requires the
 * Rinnegan kekkei genkai and an eternal Mangekyou, builds an ordered jutsu list from the player's
 * Mangekyou types, and lets PlayerJutsuUnlockData.nextLocked pick the next entry. If that jutsu's
 * requirements hold and unlockForCost succeeds, the matching jutsu item is handed out and a
 * message names the cost. The tooltip shows the same requirement and the next cost.
 */
package org.miriro.mod;

import java.util.ArrayList;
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

public class RinneganScrollItem extends Item {
    public RinneganScrollItem(Properties props) {
        super(props);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The client side returns early, because the unlock logic needs a ServerPlayer and runs
        // only on the server.
        if (level.f_46443_) {
            return InteractionResultHolder.m_19092_(stack, true);
        }
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResultHolder.m_19098_(stack);
        }

        if (!PlayerShinobiData.hasKekkeiGenkai(serverPlayer, KekkeiGenkai.RINNEGAN)) {
            serverPlayer.m_5661_(ModText.text("message.kekkei_required", ModText.kekkei(KekkeiGenkai.RINNEGAN)), true);
            return InteractionResultHolder.m_19100_(stack);
        }
        if (!PlayerMangekyouData.hasEternal(serverPlayer)) {
            serverPlayer.m_5661_(ModText.text("message.rinnegan.requires_eternal"), true);
            return InteractionResultHolder.m_19100_(stack);
        }

        List<JutsuType> progression = progression(serverPlayer);
        JutsuType next = PlayerJutsuUnlockData.nextLocked(serverPlayer, progression);
        // A null result means every jutsu in the progression is already unlocked; this is reported
        // and returned the same way as a successful unlock.
        if (next == null) {
            serverPlayer.m_5661_(ModText.text("message.kekkei_all_unlocked", ModText.kekkei(KekkeiGenkai.RINNEGAN)), true);
            return InteractionResultHolder.m_19090_(stack);
        }
        // No message is sent from here when the requirements are not met.
        if (!next.hasRequirements(serverPlayer, true, false)) {
            return InteractionResultHolder.m_19100_(stack);
        }

        // The cost is read before unlockForCost, so the message reports the price of this jutsu.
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
        tooltip.add(ModText.text("tooltip.scroll.kekkei_unlock_next", ModText.kekkei(KekkeiGenkai.RINNEGAN)).m_130940_(ChatFormatting.GRAY));
        tooltip.add(ModText.text("tooltip.requires.kekkei", ModText.kekkei(KekkeiGenkai.RINNEGAN)).m_130940_(ChatFormatting.LIGHT_PURPLE));
        // The tooltip cost uses PlayerJutsuUnlockData.RINNEGAN_JUTSUS rather than the per-player
        // progression, because this method receives no player.
        ScrollTooltipHelper.addNextUnlockCost(tooltip, PlayerJutsuUnlockData.RINNEGAN_JUTSUS);
        tooltip.add(ModText.text("tooltip.progressive_cost").m_130940_(ChatFormatting.AQUA));
        tooltip.add(ModText.text("tooltip.scroll.rinnegan.current_jutsus").m_130940_(ChatFormatting.DARK_PURPLE));
    }

    /**
     * The stack is first offered to m_36054_; if that returns false, it is passed to m_36176_
     * instead.
     */
    private static void giveJutsuItem(ServerPlayer player, Item item) {
        ItemStack stack = new ItemStack(item);
        if (!player.m_150109_().m_36054_(stack)) {
            player.m_36176_(stack, false);
        }
    }

    /**
     * Merges each owned type's rinneganJutsus in order, skipping duplicates, so a jutsu shared by
     * several types appears once at its first position. With no owned types, the single type from
     * ensureType is used, so the list is always built from at least one type.
     */
    private static List<JutsuType> progression(ServerPlayer player) {
        List<JutsuType> jutsus = new ArrayList<>();
        List<MangekyouType> types = PlayerMangekyouData.getOwnedTypes(player);
        if (types.isEmpty()) {
            types = List.of(PlayerMangekyouData.ensureType(player));
        }
        for (MangekyouType type : types) {
            for (JutsuType jutsu : type.rinneganJutsus()) {
                if (!jutsus.contains(jutsu)) {
                    jutsus.add(jutsu);
                }
            }
        }
        return jutsus;
    }
}
