/*
 * Using the scroll on the server either refuses, when the player already has a village or has
 * selected one before, or sends ClientboundOpenVillageSelectionPacket to that player alone. The
 * stack is returned unchanged in every branch here.
 */
package org.miriro.mod;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.PacketDistributor;

/** Opens the village selection screen; the choice (ServerboundSelectVillagePacket) consumes the scroll. */
public class VillageSelectionScrollItem extends Item {
    public VillageSelectionScrollItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // On the f_46443_ side the method returns straight away with m_19092_, so only the other
        // side checks anything or sends a packet.
        if (level.f_46443_) {
            return InteractionResultHolder.m_19092_(stack, true);
        }

        if (player instanceof ServerPlayer serverPlayer) {
            if (PlayerNinjaProgressData.village(serverPlayer) != null
                    || PlayerNinjaProgressData.hasSelectedVillageOnce(serverPlayer)) {
                serverPlayer.m_213846_(ModText.text("message.village_already_selected"));
                return InteractionResultHolder.m_19100_(stack);
            }
            ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> serverPlayer),
                    new ClientboundOpenVillageSelectionPacket());
            return InteractionResultHolder.m_19090_(stack);
        }
        // Reached only by a player that is not a ServerPlayer on that side.
        return InteractionResultHolder.m_19098_(stack);
    }
}
