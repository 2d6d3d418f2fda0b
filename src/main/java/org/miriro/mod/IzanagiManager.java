/*
 * Lets a player switch on a chakra-fuelled state that cancels one death while it is on. The on/off
 * flag and the tick at which a 120-second cooldown expires are both kept in the player's
 * persistent NBT data, which all three methods share. toggle arms or disarms the state. tick must
 * be called every server tick so it can charge chakra once a second and end the state when chakra
 * runs out. preventDeath is called from a death event and spends the state to restore the player.
 */
package org.miriro.mod;

import java.util.Locale;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraftforge.event.entity.living.LivingDeathEvent;

public final class IzanagiManager {
    private static final String ACTIVE_KEY = "MiriRoIzanagiActive";
    private static final String COOLDOWN_KEY = "MiriRoIzanagiCooldown";
    private static final int CHAKRA_PER_SECOND = 100;
    /**
     * 120 seconds at 20 ticks per second gives 2400 ticks, matching the divide-by-20 used in the
     * cooldown message.
     */
    private static final int COOLDOWN_TICKS = 120 * 20;

    private IzanagiManager() {
    }

    public static boolean toggle(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        if (data.m_128471_(ACTIVE_KEY)) {
            data.m_128379_(ACTIVE_KEY, false);
            player.m_5661_(ModText.text("message.izanagi.deactivated"), true);
            return true;
        }

        long now = player.m_284548_().m_46467_();
        // A player with no stored cooldown reads as 0, so the remainder is negative and activation
        // is allowed. For example, an expiry of 5000 at tick 4950 leaves 50 ticks, shown as "2.5".
        long cooldown = data.m_128454_(COOLDOWN_KEY) - now;
        if (cooldown > 0) {
            player.m_5661_(ModText.text("message.cooldown", String.format(Locale.ROOT, "%.1f", cooldown / 20.0D)), true);
            return false;
        }
        // Starting only needs one second's worth of chakra.
        if (PlayerSkillData.getChakra(player) < CHAKRA_PER_SECOND) {
            player.m_5661_(ModText.text("message.not_enough_chakra"), true);
            return false;
        }

        data.m_128379_(ACTIVE_KEY, true);
        // The cooldown is stamped at activation, so switching off early does not shorten it.
        data.m_128356_(COOLDOWN_KEY, now + COOLDOWN_TICKS);
        player.m_5661_(ModText.text("message.izanagi.activated"), true);
        player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_12376_, SoundSource.PLAYERS, 1.0F, 0.65F);
        return true;
    }

    public static void tick(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        // Drain chakra once per second while active.
        if (!data.m_128471_(ACTIVE_KEY) || player.f_19797_ % 20 != 0) {
            return;
        }
        // When consumption fails, the state ends at once instead of running on credit.
        if (!PlayerSkillData.consumeChakra(player, CHAKRA_PER_SECOND)) {
            data.m_128379_(ACTIVE_KEY, false);
            player.m_5661_(ModText.text("message.izanagi.ended_chakra"), true);
        }
    }

    public static boolean preventDeath(ServerPlayer player, LivingDeathEvent event) {
        CompoundTag data = player.getPersistentData();
        if (!data.m_128471_(ACTIVE_KEY)) {
            return false;
        }

        // The flag is cleared first, so one activation saves the player from only one death.
        data.m_128379_(ACTIVE_KEY, false);
        event.setCanceled(true);
        player.m_21153_(player.m_21233_());
        player.m_36324_().m_38705_(20);
        player.m_36324_().m_38717_(10.0F);
        player.m_20095_();
        player.m_21219_();

        player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 100, 2, false, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 60, 4, false, true));
        player.f_19802_ = 60;
        player.f_19789_ = 0.0F;
        player.m_5661_(ModText.text("message.izanagi.rewritten"), false);
        player.m_284548_().m_8767_(
                ModParticles.SHARINGAN_TRACE.get(),
                player.m_20185_(),
                player.m_20186_() + 1.0D,
                player.m_20189_(),
                120,
                1.2D,
                1.4D,
                1.2D,
                0.04D
        );
        // Returning true tells the caller that the death was cancelled.
        return true;
    }
}
