/*
 * Unlocks clan abilities one use at a time in return for jutsu points. On the server, a use first
 * checks clan membership. Uchiha scrolls then follow their own ladder: three eye stages in order,
 * then the scroll's list, then two kekkei genkai at fixed costs of 1800 and 3500. Every other clan
 * unlocks the next locked entry in the list and grants a matching item. No code here shrinks the
 * used stack. The tooltip reports the next cost through a helper that mirrors this split between
 * Uchiha and other clans.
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

public class ClanJutsuScrollItem extends Item {
    private final ShinobiClan clan;
    /**
     * Passed to nextLocked to pick the next ability to unlock, and counted in the tooltip.
     */
    private final List<JutsuType> jutsus;

    public ClanJutsuScrollItem(Properties properties, ShinobiClan clan, List<JutsuType> jutsus) {
        super(properties);
        this.clan = clan;
        this.jutsus = jutsus;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Client-side use returns at once; all unlocking and point spending happen on the server.
        if (level.f_46443_) {
            return InteractionResultHolder.m_19092_(stack, true);
        }

        if (!(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResultHolder.m_19098_(stack);
        }

        // Membership is checked before anything else, so a non-member never spends points.
        if (!PlayerShinobiData.getClans(serverPlayer).contains(clan)) {
            serverPlayer.m_5661_(ModText.text("message.clan_required", clan.displayComponent()), true);
            return InteractionResultHolder.m_19100_(stack);
        }

        // The Uchiha ladder reports success whether or not any step actually unlocked.
        if (clan == ShinobiClan.UCHIHA) {
            unlockUchihaProgression(serverPlayer);
            return InteractionResultHolder.m_19090_(stack);
        }

        JutsuType next = PlayerJutsuUnlockData.nextLocked(serverPlayer, jutsus);
        if (next == null) {
            serverPlayer.m_5661_(ModText.text("message.clan_all_unlocked", clan.displayComponent()), true);
            return InteractionResultHolder.m_19090_(stack);
        }

        // The cost is read before unlocking, so the message reports the price of this unlock and
        // not a value computed afterwards.
        int cost = PlayerJutsuUnlockData.unlockCost(next);
        if (!next.hasRequirements(serverPlayer, true, false)) {
            return InteractionResultHolder.m_19100_(stack);
        }

        if (!PlayerJutsuUnlockData.unlockForCost(serverPlayer, next)) {
            return InteractionResultHolder.m_19100_(stack);
        }

        // This ability grants the longbow instead of a jutsu item, and eye abilities grant no item
        // at all.
        if (next == JutsuType.ENGLISH_MISTWOOD_LONGBOW_PIERCING_GALE) {
            giveMistwoodLongbow(serverPlayer);
        } else if (!next.isEyeAbility()) {
            giveJutsuItem(serverPlayer, next);
        }
        serverPlayer.m_5661_(ModText.text("message.jutsu_unlocked", next.displayComponent(), cost), true);
        return InteractionResultHolder.m_19090_(stack);
    }

    private void unlockUchihaProgression(ServerPlayer player) {
        // Only the first locked stage is attempted, and the method returns even if that attempt
        // fails. A player holding the base and two-tomoe stages therefore tries only the
        // three-tomoe stage and cannot skip ahead.
        for (JutsuType eyeStage : new JutsuType[]{
                JutsuType.UCHIHA_SHARINGAN,
                JutsuType.UCHIHA_SHARINGAN_2_TOMOE,
                JutsuType.UCHIHA_SHARINGAN_3_TOMOE
        }) {
            if (!PlayerJutsuUnlockData.hasUnlocked(player, eyeStage)) {
                unlockEyeStageForCost(player, eyeStage);
                return;
            }
        }

        // Reached only once all three eye stages are unlocked.
        JutsuType next = PlayerJutsuUnlockData.nextLocked(player, jutsus);
        if (next != null) {
            int cost = PlayerJutsuUnlockData.unlockCost(next);
            // Thanks to short-circuiting, points are spent only after the requirements pass.
            if (next.hasRequirements(player, true, false) && PlayerJutsuUnlockData.unlockForCost(player, next)) {
                giveJutsuItem(player, next);
                player.m_5661_(ModText.text("message.jutsu_unlocked", next.displayComponent(), cost), true);
            }
            return;
        }

        // Mangekyou must be owned before the Rinnegan branch is ever considered.
        if (!PlayerShinobiData.hasKekkeiGenkai(player, KekkeiGenkai.MANGEKYOU_SHARINGAN)) {
            unlockKekkeiForCost(player, KekkeiGenkai.MANGEKYOU_SHARINGAN, 1800);
            return;
        }

        if (!PlayerShinobiData.hasKekkeiGenkai(player, KekkeiGenkai.RINNEGAN)) {
            // Rinnegan also needs the eternal state; without it, nothing is spent.
            if (!PlayerMangekyouData.hasEternal(player)) {
                player.m_5661_(ModText.text("message.rinnegan.requires_eternal"), true);
                return;
            }
            unlockKekkeiForCost(player, KekkeiGenkai.RINNEGAN, 3500);
            return;
        }

        // Reached only when every stage, list entry and both kekkei genkai are owned.
        player.m_5661_(ModText.text("message.clan_all_unlocked", clan.displayComponent()), true);
    }

    private static void unlockEyeStageForCost(ServerPlayer player, JutsuType jutsuType) {
        if (!jutsuType.hasRequirements(player, true, false)) {
            return;
        }
        int cost = PlayerJutsuUnlockData.unlockCost(jutsuType);
        if (PlayerJutsuUnlockData.unlockForCost(player, jutsuType)) {
            player.m_5661_(ModText.text("message.eye_unlocked", jutsuType.displayComponent(), cost), true);
        }
    }

    private static void unlockKekkeiForCost(ServerPlayer player, KekkeiGenkai kekkeiGenkai, int cost) {
        // The gate runs before spending, so a failed gate costs nothing.
        if (!JutsuSkillGate.checkEyeUnlock(player, kekkeiGenkai, true)) {
            return;
        }

        // On a failed spend, the message shows the price and the current balance, for example 3500
        // against 2000.
        if (!PlayerShinobiData.spendJutsuPoints(player, cost)) {
            player.m_5661_(ModText.text("message.jutsu_points_required_have", cost, PlayerShinobiData.getJutsuPoints(player)), true);
            return;
        }

        // Refund the points if the kekkei genkai could not be added
        if (!PlayerShinobiData.addKekkeiGenkai(player, kekkeiGenkai)) {
            PlayerShinobiData.addJutsuPoints(player, cost);
            return;
        }

        player.m_5661_(ModText.text("message.eye_unlocked", kekkeiGenkai.displayComponent(), cost), true);
    }

    private static void giveJutsuItem(ServerPlayer player, JutsuType jutsu) {
        ItemStack granted = new ItemStack(ModItems.itemFor(jutsu));
        // The item goes into the inventory first; if that add returns false, the stack is handed
        // to m_36176_ instead.
        if (!player.m_150109_().m_36054_(granted)) {
            player.m_36176_(granted, false);
        }
    }

    private static void giveMistwoodLongbow(ServerPlayer player) {
        ItemStack granted = new ItemStack(ModItems.MISTWOOD_LONGBOW.get());
        // Grants nothing if the inventory check or either of the two other stack comparisons
        // already finds a longbow, so repeat unlocks do not stack up bows.
        if (player.m_150109_().m_36063_(granted)
                || player.m_21205_().m_150930_(granted.m_41720_())
                || player.m_21206_().m_150930_(granted.m_41720_())) {
            return;
        }
        if (!player.m_150109_().m_36054_(granted)) {
            player.m_36176_(granted, false);
        }
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(ModText.text("tooltip.scroll.clan_unlock_next").m_130940_(ChatFormatting.GRAY));
        tooltip.add(ModText.text("tooltip.requires.clan", clan.displayComponent()).m_130940_(ChatFormatting.GOLD));
        if (clan == ShinobiClan.UCHIHA) {
            ScrollTooltipHelper.addUchihaNextUnlockCost(tooltip, jutsus);
        } else {
            ScrollTooltipHelper.addNextUnlockCost(tooltip, jutsus);
        }
        tooltip.add(ModText.text("tooltip.progressive_cost").m_130940_(ChatFormatting.AQUA));
        // The count is the list size, so it leaves out the Uchiha eye stages and both kekkei
        // genkai.
        tooltip.add(ModText.text("tooltip.scroll.clan_count", jutsus.size()).m_130940_(ChatFormatting.DARK_AQUA));
    }
}
