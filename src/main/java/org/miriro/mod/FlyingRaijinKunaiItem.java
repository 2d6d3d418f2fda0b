/*
 * Throwable kunai item: on the server it takes the first empty Flying Raijin slot for the player,
 * spawns a FlyingRaijinKunaiEntity bound to that slot and records its marker through
 * FlyingRaijinManager, so FlyingRaijinManager.activate can later teleport to it or take it back.
 * When all ten slots are taken, nothing is thrown and the stack is kept. Otherwise the stack
 * shrinks by one unless the abilities flag f_35937_ is set. The tooltip adds four fixed lines for
 * throw, teleport, retrieve and requirement.
 */
package org.miriro.mod;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class FlyingRaijinKunaiItem extends Item {
    public FlyingRaijinKunaiItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Any player that is not a ServerPlayer gets a result straight away, with no slot reserved
        // and no entity spawned.
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResultHolder.m_19092_(stack, true);
        }

        // firstFreeSlot returns -1 when Slot0 through Slot9 all hold markers.
        int slot = FlyingRaijinManager.firstFreeSlot(serverPlayer);
        if (slot < 0) {
            serverPlayer.m_5661_(Component.m_237115_("text.naruto_shinobi_nations.message.flying_raijin_slots_full"), true);
            return InteractionResultHolder.m_19100_(stack);
        }

        // The slot is passed into the entity so that the marker written by record and the later
        // checks in activate agree on which slot this kunai owns.
        FlyingRaijinKunaiEntity kunai = new FlyingRaijinKunaiEntity(level, serverPlayer, slot);
        kunai.m_37251_(serverPlayer, serverPlayer.m_146909_(), serverPlayer.m_146908_(), 0.0F, 2.6F, 0.0F);
        level.m_7967_(kunai);
        // record must come after m_7967_ has added the entity. It stores the entity's id,
        // dimension and current position, so the marker points at the throw point until
        // FlyingRaijinManager.update rewrites it.
        FlyingRaijinManager.record(serverPlayer, kunai);
        level.m_6263_(null, serverPlayer.m_20185_(), serverPlayer.m_20186_(), serverPlayer.m_20189_(), SoundEvents.f_12520_, SoundSource.PLAYERS, 0.8F, 1.15F);
        serverPlayer.m_36246_(Stats.f_12982_.m_12902_(this));
        if (!serverPlayer.m_150110_().f_35937_) {
            stack.m_41774_(1);
        }
        // displaySlot turns the zero-based slot into its number-key label, e.g. slot 0 shows as 1
        // and slot 9 shows as 0.
        serverPlayer.m_5661_(Component.m_237110_(
                "text.naruto_shinobi_nations.message.flying_raijin_marked", FlyingRaijinManager.displaySlot(slot)), true);
        return InteractionResultHolder.m_19090_(stack);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("text.naruto_shinobi_nations.tooltip.flying_raijin.throw")
                .m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("text.naruto_shinobi_nations.tooltip.flying_raijin.teleport")
                .m_130940_(ChatFormatting.AQUA));
        tooltip.add(Component.m_237115_("text.naruto_shinobi_nations.tooltip.flying_raijin.retrieve")
                .m_130940_(ChatFormatting.GOLD));
        tooltip.add(Component.m_237115_("text.naruto_shinobi_nations.tooltip.flying_raijin.requirement")
                .m_130940_(ChatFormatting.DARK_PURPLE));
    }
}
