/*
 * Consumable item that calls PlayerMangekyouData.unlockEternal for a player who already has the
 * Mangekyou Sharingan kekkei genkai. It gives chat feedback, spends one item unless the player's
 * abilities flag f_35937_ is set, and shows a two-line tooltip. canDropFrom lists the NPC variants
 * that may drop it.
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

public final class OpenEternalItem extends Item {
    public OpenEternalItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The client returns at once through m_19092_ with true, and the unlock decision is made
        // on the server.
        if (level.f_46443_) {
            return InteractionResultHolder.m_19092_(stack, true);
        }
        if (player instanceof ServerPlayer serverPlayer
                && PlayerShinobiData.hasKekkeiGenkai(serverPlayer, KekkeiGenkai.MANGEKYOU_SHARINGAN)) {
            // A false return means the unlock already happened. The player gets an action-bar
            // message and the item is not consumed.
            if (!PlayerMangekyouData.unlockEternal(serverPlayer)) {
                serverPlayer.m_5661_(ModText.text("message.eternal.already_unlocked"), true);
                return InteractionResultHolder.m_19100_(stack);
            }
            // The item is consumed only after a successful unlock, and not when the abilities flag
            // f_35937_ is set.
            if (!serverPlayer.m_150110_().f_35937_) {
                stack.m_41774_(1);
            }
            serverPlayer.m_5661_(ModText.text("message.eternal.unlocked"), false);
            return InteractionResultHolder.m_19090_(stack);
        }
        // Players without the required kekkei genkai are told which one they need, and the stack
        // is left unchanged.
        player.m_5661_(
                ModText.text("message.kekkei_required", ModText.kekkei(KekkeiGenkai.MANGEKYOU_SHARINGAN)),
                true);
        return InteractionResultHolder.m_19100_(stack);
    }

    @Override
    public void m_7373_(
            ItemStack stack,
            Level level,
            List<Component> tooltip,
            TooltipFlag flag
    ) {
        tooltip.add(ModText.text("tooltip.open_eternal").m_130940_(ChatFormatting.LIGHT_PURPLE));
        tooltip.add(ModText.text("tooltip.open_eternal.drop_source").m_130940_(ChatFormatting.GRAY));
    }

    public static boolean canDropFrom(NarutoNpcVariant variant) {
        // Exactly four NPC variants qualify as sources for this item.
        return variant == NarutoNpcVariant.SASUKE
                || variant == NarutoNpcVariant.ITACHI
                || variant == NarutoNpcVariant.OBITO
                || variant == NarutoNpcVariant.MADARA;
    }
}
