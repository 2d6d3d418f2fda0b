/*
 * A scroll that, on the server, advances a Mangekyou Sharingan holder through a fixed sequence of
 * unlocks, one per use. m_7203_ first resolves the player's MangekyouType through
 * PlayerMangekyouData.ensureType, then tries in order the next locked jutsu of that type's list,
 * the one-time Kamui dimension key for OBITO_KAMUI only, and the next Susanoo stage up to 6; once
 * none remain it reports everything unlocked. Each stage returns as soon as it succeeds or fails,
 * so a single use grants at most one unlock.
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

public class MangekyouSharinganScrollItem extends Item {
    /**
     * hasUnlockedKey and unlockKey both use this exact string, so the check and the record stay
     * matched only while it is unchanged.
     */
    public static final String KAMUI_DIMENSION_UNLOCK_KEY = "mangekyou_kamui_dimension";
    /**
     * Flat Jutsu point price of the Kamui dimension, spent directly with spendJutsuPoints rather
     * than priced by unlockCost.
     */
    public static final int KAMUI_DIMENSION_UNLOCK_COST = 600;

    public MangekyouSharinganScrollItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level.f_46443_) {
            return InteractionResultHolder.m_19092_(stack, true);
        }

        if (!(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResultHolder.m_19098_(stack);
        }

        if (!PlayerShinobiData.hasKekkeiGenkai(serverPlayer, KekkeiGenkai.MANGEKYOU_SHARINGAN)) {
            serverPlayer.m_5661_(ModText.text("message.kekkei_required", ModText.kekkei(KekkeiGenkai.MANGEKYOU_SHARINGAN)), true);
            return InteractionResultHolder.m_19100_(stack);
        }

        // The type decides which jutsu list is walked below and whether the Kamui step applies at
        // all.
        MangekyouType mangekyouType = PlayerMangekyouData.ensureType(serverPlayer);
        JutsuType next = PlayerJutsuUnlockData.nextLocked(serverPlayer, mangekyouType.mangekyouJutsus());
        if (next != null) {
            if (!next.hasRequirements(serverPlayer, true, false)) return InteractionResultHolder.m_19100_(stack);
            int cost = PlayerJutsuUnlockData.unlockCost(next);
            if (!PlayerJutsuUnlockData.unlockForCost(serverPlayer, next)) return InteractionResultHolder.m_19100_(stack);
            give(serverPlayer, new ItemStack(ModItems.itemFor(next)));
            serverPlayer.m_5661_(ModText.text("message.jutsu_unlocked", next.displayComponent(), cost), true);
            return InteractionResultHolder.m_19090_(stack);
        }

        // Reached only when the type's list has no locked entry, so the Kamui dimension comes
        // after all of Obito's jutsus; other types, and Obito once the key is held, go straight on
        // to Susanoo.
        if (mangekyouType == MangekyouType.OBITO_KAMUI && !PlayerJutsuUnlockData.hasUnlockedKey(serverPlayer, KAMUI_DIMENSION_UNLOCK_KEY)) {
            // Points are taken before the key is recorded; on failure the message reports both the
            // price and the current balance.
            if (!PlayerShinobiData.spendJutsuPoints(serverPlayer, KAMUI_DIMENSION_UNLOCK_COST)) {
                serverPlayer.m_5661_(ModText.text("message.jutsu_points_required_have", KAMUI_DIMENSION_UNLOCK_COST, PlayerShinobiData.getJutsuPoints(serverPlayer)), true);
                return InteractionResultHolder.m_19100_(stack);
            }
            // If recording the key fails after payment, the 600 points are given back with
            // addJutsuPoints, so the player's balance ends where it started.
            if (!PlayerJutsuUnlockData.unlockKey(serverPlayer, KAMUI_DIMENSION_UNLOCK_KEY)) {
                PlayerShinobiData.addJutsuPoints(serverPlayer, KAMUI_DIMENSION_UNLOCK_COST);
                return InteractionResultHolder.m_19100_(stack);
            }
            give(serverPlayer, new ItemStack(ModItems.KAMUI_DIMENSION.get()));
            serverPlayer.m_5661_(ModText.text("message.jutsu_unlocked", ModItems.KAMUI_DIMENSION.get().m_41466_(), KAMUI_DIMENSION_UNLOCK_COST), true);
            return InteractionResultHolder.m_19090_(stack);
        }

        // Stages count up from the stored value: with 5 unlocked the next is 6 and is still
        // offered, with 6 unlocked the next is 7 and the check below skips to the all-unlocked
        // message.
        int nextSusanooStage = PlayerJutsuUnlockData.getUnlockedSusanooStage(serverPlayer) + 1;
        if (nextSusanooStage <= 6) {
            // Every stage is gated on UCHIHA_SUSANOO's own requirements, checked before anything
            // is paid.
            if (!JutsuType.UCHIHA_SUSANOO.hasRequirements(serverPlayer, true, false)) return InteractionResultHolder.m_19100_(stack);
            // Priced before unlockNextSusanooStage changes the stored stage, so the message pairs
            // this stage number with its own cost.
            int cost = PlayerJutsuUnlockData.susanooStageCost(nextSusanooStage);
            if (!PlayerJutsuUnlockData.unlockNextSusanooStage(serverPlayer)) return InteractionResultHolder.m_19100_(stack);
            serverPlayer.m_5661_(ModText.text("message.susanoo.stage_unlocked", nextSusanooStage, cost), true);
            return InteractionResultHolder.m_19090_(stack);
        }

        serverPlayer.m_5661_(ModText.text("message.mangekyou_all_unlocked"), true);
        return InteractionResultHolder.m_19090_(stack);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(ModText.text("tooltip.scroll.mangekyou_unlock_next").m_130940_(ChatFormatting.GRAY));
        tooltip.add(ModText.text("tooltip.requires.kekkei", ModText.kekkei(KekkeiGenkai.MANGEKYOU_SHARINGAN)).m_130940_(ChatFormatting.DARK_RED));
        tooltip.add(ModText.text("tooltip.scroll.mangekyou_personal_family").m_130940_(ChatFormatting.LIGHT_PURPLE));
        // The six prices are fixed text, one per stage 1 to 6, and are not computed from
        // susanooStageCost.
        tooltip.add(ModText.text("tooltip.scroll.susanoo_stages", "900 / 1200 / 1600 / 2200 / 3000 / 4000 JP").m_130940_(ChatFormatting.DARK_PURPLE));
    }

    /**
     * A stack that m_36054_ does not take is passed to m_36176_ instead.
     */
    private static void give(ServerPlayer player, ItemStack stack) {
        if (!player.m_150109_().m_36054_(stack)) {
            player.m_36176_(stack, false);
        }
    }
}
