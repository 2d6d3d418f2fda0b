/*
 * Forge event handlers that tie bijuu state into player and entity behaviour on the server. An
 * attack made while holding a BijuuDefeatTokenItem seals the target instead of hitting it, and
 * each server player tick drives BijuuManager. Hurt, jump and size events read the stage and type
 * kept by PlayerBijuuData to scale damage, jump velocity and hitbox, with stage 4 and above
 * treated as the full form.
 */
package org.miriro.mod;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "naruto_shinobi_nations")
public final class BijuuEvents {
    private BijuuEvents() {
    }

    @SubscribeEvent
    public static void onAttackEntity(AttackEntityEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer actor) || !(event.getTarget() instanceof LivingEntity target)) {
            return;
        }
        ItemStack token = actor.m_21205_();
        if (token.m_41720_() instanceof BijuuDefeatTokenItem tokenItem) {
            tokenItem.sealInto(actor, target, token);
            // Cancelling stops the normal attack, so sealing replaces the hit rather than adding
            // to it.
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Filtering to the END phase and to server players runs the manager once per tick, on the
        // server only.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }

        BijuuManager.tick(player);
    }

    /**
     * LOW priority lets handlers at higher priorities adjust the amount first. Defence is applied
     * before the attacker's bonus, so the bonus is not reduced: 20 damage to a stage-4 victim from
     * a player with bonus 5 becomes 20 × 0.05 + 5 = 6, or 0.3 + 5 for an ISOBU host.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onLivingHurt(LivingHurtEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            int stage = PlayerBijuuData.activeStage(player);
            if (stage >= 4) {
                float reduction = PlayerBijuuData.type(player) == BijuuType.ISOBU ? 0.015F : 0.05F;
                event.setAmount(event.getAmount() * reduction);
            }
        }

        if (event.getSource().m_7639_() instanceof ServerPlayer player) {
            event.setAmount(event.getAmount() + BijuuManager.attackBonus(player));
            BijuuManager.onFullFormAttack(player, event.getEntity());
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onJump(LivingEvent.LivingJumpEvent event) {
        if (event.getEntity() instanceof BijuuEntity bijuu && !bijuu.isAvatar()) {
            // Non-avatar bijuu multiply their vertical velocity by 2.7 while berserk in form
            // stages 1 to 3, otherwise by 13.5.
            double jumpY = bijuu.isBerserk() && bijuu.formStage() >= 1 && bijuu.formStage() <= 3 ? 2.7D : 13.5D;
            bijuu.m_20256_(bijuu.m_20184_().m_82542_(1.0D, jumpY, 1.0D));
        } else if (event.getEntity() instanceof ServerPlayer player) {
            int stage = PlayerBijuuData.activeStage(player);
            // Full forms multiply vertical velocity and lower stages add a fixed lift. A stage-4
            // player not in controlled form gets neither, and the default case is reached only by
            // stage 3.
            if (stage >= 4 && BijuuManager.isControlledForm(player)) {
                double jumpY = PlayerBijuuData.type(player) == BijuuType.MATATABI ? 3.0D : 2.4D;
                player.m_20256_(player.m_20184_().m_82542_(1.0D, jumpY, 1.0D));
            } else if (stage > 0 && BijuuManager.isControlledForm(player)) {
                double boost = switch (stage) {
                    case 1 -> 0.18D;
                    case 2 -> 0.39D;
                    default -> 0.66D;
                };
                player.m_20256_(player.m_20184_().m_82520_(0.0D, boost, 0.0D));
            }
            // These two calls run on every server player jump, whatever the stage.
            TransformationMovementManager.applyJump(player);
            AirMomentumManager.capture(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerSize(EntityEvent.Size event) {
        if (!(event.getEntity() instanceof Player entity)) {
            return;
        }
        if (!(entity instanceof ServerPlayer player)) {
            return;
        }

        int stage = PlayerBijuuData.activeStage(player);
        BijuuType type = PlayerBijuuData.type(player);
        if (stage < 2 || stage > 4 || type == null) {
            return;
        }

        EntityDimensions dimensions = BijuuManager.playerDimensions(type, stage);
        event.setNewSize(dimensions, true);
        // Eye height is 72% of the new dimensions' f_20378_, so it follows the resized hitbox.
        event.setNewEyeHeight(dimensions.f_20378_ * 0.72F);
    }
}
