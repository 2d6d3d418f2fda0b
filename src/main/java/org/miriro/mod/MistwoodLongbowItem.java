/*
 * Bow item whose release fires a ClanProjectileEntity named mistwood_arrow without calling
 * BowItem's own release code, with speed, damage, sound and cooldown scaled by how long the draw
 * was held. The first override starts the draw and returns the held stack; the override taking
 * remainingTicks does the firing, and only for a server player.
 */
package org.miriro.mod;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class MistwoodLongbowItem extends BowItem {
    public MistwoodLongbowItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack bow = player.m_21120_(hand);
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(bow);
    }

    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity user, int remainingTicks) {
        // Any user that is not a ServerPlayer, including every client-side call, returns without
        // firing.
        if (!(user instanceof ServerPlayer player)) {
            return;
        }
        // Ticks drawn are the stack's duration from m_8105_ minus the ticks left; BowItem.m_40661_
        // turns that into charge, and below 0.1 nothing fires and the bow takes no damage.
        int used = m_8105_(stack) - remainingTicks;
        float charge = BowItem.m_40661_(used);
        if (charge < 0.1F) {
            return;
        }
        float damage = HeritageClanJutsuManager.mistwoodArrowDamage(player, charge);
        // Speed grows with charge, from 1.55 at zero to 3.2 at 1.0; the third value rises from
        // 0.45 to 1.45.
        ClanProjectileEntity arrow = new ClanProjectileEntity(level, player, player.m_20154_(), "mistwood_arrow",
                1.55D + charge * 1.65D, damage, 0.45D + charge, null, false);
        level.m_7967_(arrow);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11847_, SoundSource.PLAYERS,
                0.85F + charge * 0.3F, 1.08F - charge * 0.24F);
        stack.m_41622_(1, player, brokenPlayer -> brokenPlayer.m_21190_(player.m_7655_()));
        player.m_36246_(Stats.f_12982_.m_12902_(this));
        // The cooldown argument is 5 - 2 * charge, so a full draw gives 3.0 and a half draw 4.0
        // before m_14167_ is applied.
        player.m_36335_().m_41524_(this, Mth.m_14167_(5.0F - charge * 2.0F));
    }
}
