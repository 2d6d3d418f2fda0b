/*
 * Assigns the Kamui dimension travel jutsu to the player's selected slot. On the server, three
 * gates are checked in order: the MANGEKYOU_SHARINGAN kekkei genkai, the unlocked key
 * "mangekyou_kamui_dimension", and the jutsu type's own requirements. The first gate that fails
 * stops the use.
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

public class KamuiDimensionItem extends Item implements JutsuItem {
    public KamuiDimensionItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public JutsuType getJutsuType() {
        return JutsuType.KAMUI_DIMENSION_TRAVEL;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Returns before any checks unless the player is a ServerPlayer.
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResultHolder.m_19092_(stack, true);
        }

        // The first two gates send their own message text. The third sends nothing from here.
        if (!PlayerShinobiData.hasKekkeiGenkai(serverPlayer, KekkeiGenkai.MANGEKYOU_SHARINGAN)) {
            serverPlayer.m_5661_(ModText.text("message.kekkei_required", ModText.kekkei(KekkeiGenkai.MANGEKYOU_SHARINGAN)), true);
            return InteractionResultHolder.m_19100_(stack);
        }
        if (!PlayerJutsuUnlockData.hasUnlockedKey(serverPlayer, "mangekyou_kamui_dimension")) {
            serverPlayer.m_5661_(ModText.text("message.kamui_not_unlocked"), true);
            return InteractionResultHolder.m_19100_(stack);
        }
        if (!getJutsuType().hasRequirements(serverPlayer, true, false)) {
            return InteractionResultHolder.m_19100_(stack);
        }
        // This is the only effect of a successful use; the stack is returned without being changed
        // in this method.
        PlayerJutsuData.assignSelectedSlot(serverPlayer, getJutsuType());
        return InteractionResultHolder.m_19090_(stack);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag advanced) {
        // The tooltip lines are fixed and do not depend on whether the player meets the gates.
        tooltip.add(ModText.text("tooltip.jutsu.assign_or_remove").m_130940_(ChatFormatting.GRAY));
        tooltip.add(ModText.text("tooltip.kamui_dimension.use").m_130940_(ChatFormatting.DARK_PURPLE));
        tooltip.add(ModText.text("tooltip.kamui_dimension.requirement").m_130940_(ChatFormatting.GRAY));
    }
}
