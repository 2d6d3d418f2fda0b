/*
 * An item that, when used on the server, gives the player a random shinobi identity through
 * PlayerShinobiData if they have none yet. Otherwise it reports the existing identity and leaves
 * the scroll alone. The tooltip adds two translated lines.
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

/** Reveal item; the server grants one random origin only when the player has none. */
public class ShinobiOriginScrollItem extends Item {
    public ShinobiOriginScrollItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // On the side where f_46443_ is set, use returns at once and identity data is never
        // touched; the grant happens only on the server path below.
        if (level.f_46443_) {
            return InteractionResultHolder.m_19092_(stack, true);
        }

        if (player instanceof ServerPlayer serverPlayer) {
            // The check runs before granting, so a player who already has an identity keeps the
            // scroll and only sees their current one.
            if (PlayerShinobiData.hasIdentity(serverPlayer)) {
                serverPlayer.m_213846_(ModText.text(
                        "message.identity_already_revealed",
                        PlayerShinobiData.identityDisplayComponent(serverPlayer)));
                return InteractionResultHolder.m_19100_(stack);
            }
            PlayerShinobiData.grantRandomIdentity(serverPlayer);
            // The stack shrinks by one only after a grant, and not at all when the player's
            // f_35937_ ability flag is set.
            if (!serverPlayer.m_150110_().f_35937_) {
                stack.m_41774_(1);
            }
            return InteractionResultHolder.m_19090_(stack);
        }
        // Reached only when a server-side player is not a ServerPlayer; nothing is granted or
        // consumed.
        return InteractionResultHolder.m_19098_(stack);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        // The two fixed lines are gray and dark aqua, whatever the stack or flag.
        tooltip.add(ModText.text("tooltip.origin.reveal").m_130940_(ChatFormatting.GRAY));
        tooltip.add(ModText.text("tooltip.origin.rarity")
                .m_130940_(ChatFormatting.DARK_AQUA));
    }
}
