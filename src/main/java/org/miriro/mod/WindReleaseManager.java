/*
 * Runs the toggleable Wind Release featherfall for players. Active players are tracked in one
 * static in-memory UUID set shared by all methods. toggleFeatherfall adds or removes a player.
 * tick must be called for each player every tick: it refreshes a short effect, charges chakra, and
 * emits particles. deactivate removes the player and clears the effect.
 */
package org.miriro.mod;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

public final class WindReleaseManager {
    private static final Set<UUID> FEATHERFALL = new HashSet<>();

    private WindReleaseManager() {
    }

    public static boolean toggleFeatherfall(ServerPlayer player) {
        UUID id = player.m_20148_();
        // A second toggle turns featherfall off, with no chakra check.
        if (FEATHERFALL.remove(id)) {
            player.m_21195_(MobEffects.f_19591_);
            player.m_5661_(ModText.text("message.featherfall_deactivated"), true);
            return true;
        }
        // Turning on needs at least 5 chakra but spends none. The first charge comes on the next
        // tick whose count is a multiple of 20.
        if (PlayerSkillData.getChakra(player) < 5) {
            player.m_5661_(ModText.text("message.not_enough_chakra"), true);
            return false;
        }
        FEATHERFALL.add(id);
        // A 30-tick effect, refreshed every tick in tick, so it only lapses once the player leaves
        // the set.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 30, 0, false, false));
        player.m_5661_(ModText.text("message.featherfall_activated", 5), true);
        return true;
    }

    public static void tick(ServerPlayer player) {
        if (!FEATHERFALL.contains(player.m_20148_())) {
            return;
        }
        // Death or losing the unlock ends featherfall without a message.
        if (!player.m_6084_() || !PlayerJutsuUnlockData.hasUnlocked(player, JutsuType.WIND_FEATHERFALL)) {
            deactivate(player, false);
            return;
        }
        // Charges 5 chakra once per 20 ticks. A failed charge ends featherfall with the chakra
        // message.
        if (player.f_19797_ % 20 == 0 && !PlayerSkillData.consumeChakra(player, 5)) {
            deactivate(player, true);
            return;
        }
        player.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 30, 0, false, false));
        // Particles appear every 10 ticks, twice per chakra charge.
        if (player.f_19797_ % 10 == 0) {
            player.m_284548_().m_8767_(ParticleTypes.f_123796_, player.m_20185_(), player.m_20186_() + 0.15D, player.m_20189_(), 5, 0.35D, 0.08D, 0.35D, 0.025D);
        }
    }

    public static void deactivate(ServerPlayer player, boolean notify) {
        // Acts only if the player was active, so repeated calls do nothing.
        if (FEATHERFALL.remove(player.m_20148_())) {
            player.m_21195_(MobEffects.f_19591_);
            if (notify) {
                player.m_5661_(ModText.text("message.featherfall_ended_chakra"), true);
            }
        }
    }
}
