/*
 * Item tied to one JutsuType: a ServerPlayer meeting that jutsu's requirements gets it recorded
 * through PlayerJutsuUnlockData and receives the matching ModItems technique item. The manual may
 * shrink by one. Its tooltip shows the jutsu name, its description and a usage hint.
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

public final class JutsuTrainingManualItem extends Item {
    /**
     * Fixed at construction; drives the requirement check, the unlock, the granted item and every
     * tooltip line.
     */
    private final JutsuType jutsu;

    public JutsuTrainingManualItem(JutsuType jutsu, Properties properties) {
        super(properties);
        this.jutsu = jutsu;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack manual = player.m_21120_(hand);
        if (level.f_46443_) {
            return InteractionResultHolder.m_19092_(manual, true);
        }

        // Unlocking needs a ServerPlayer, so any other Player gets the stack back through m_19098_
        // with nothing changed.
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResultHolder.m_19098_(manual);
        }

        // Failed requirements stop here, before any unlock, grant or consumption.
        if (!jutsu.hasRequirements(serverPlayer, true, false)) {
            return InteractionResultHolder.m_19100_(manual);
        }

        PlayerJutsuUnlockData.unlock(serverPlayer, jutsu);
        ItemStack technique = new ItemStack(ModItems.itemFor(jutsu));
        // When m_36054_ returns false, the technique goes to m_36176_ instead, so it is still
        // handed over.
        if (!serverPlayer.m_150109_().m_36054_(technique)) {
            serverPlayer.m_36176_(technique, false);
        }

        // The stack shrinks only when flag f_35937_ is unset.
        if (!serverPlayer.m_150110_().f_35937_) {
            manual.m_41774_(1);
        }

        serverPlayer.m_5661_(ModText.text("message.merchant_jutsu_learned", jutsu.displayComponent()), true);
        return InteractionResultHolder.m_19090_(manual);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(ModText.text("tooltip.merchant_training_manual", jutsu.displayComponent())
                .m_130940_(ChatFormatting.GOLD));
        tooltip.add(jutsu.descriptionComponent().m_130940_(ChatFormatting.GRAY));
        tooltip.add(ModText.text("tooltip.merchant_training_manual_use").m_130940_(ChatFormatting.AQUA));
    }
}
