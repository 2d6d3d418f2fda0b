/*
 * Toggles a chakra-costing manifestation entity owned by a player. cast either deactivates an
 * existing manifestation or pays ACTIVATION_CHAKRA and sets up a new one, while toggleAttackMode
 * forwards to the entity only under an extra check. Both entry points find the player's
 * manifestation through findOwnedManifestation, which matches entities by owner UUID.
 */
package org.miriro.mod;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class TrueSeveralThousandHandsManager {
  public static final int ACTIVATION_CHAKRA = 10_000;

  private TrueSeveralThousandHandsManager() {}

  /**
   * Returns true both when an existing manifestation is deactivated and when a new one is set up.
   * If entity creation yields null, the chakra just consumed is restored, so a failed creation
   * costs nothing.
   */
  public static boolean cast(ServerPlayer player) {
    final TrueSeveralThousandHandsEntity existing = findOwnedManifestation(player);
    if (existing != null) {
      existing.deactivate(true);
      return true;
    }

    if (!PlayerSkillData.consumeChakra(player, ACTIVATION_CHAKRA)) {
      player.m_5661_(ModText.text("message.not_enough_chakra"), true);
      return false;
    }

    final ServerLevel level = player.m_284548_();
    final TrueSeveralThousandHandsEntity manifestation =
        ModEntities.TRUE_SEVERAL_THOUSAND_HANDS.get().m_20615_(level);
    if (manifestation == null) {
      PlayerSkillData.restoreChakra(player, ACTIVATION_CHAKRA);
      return false;
    }

    manifestation.setOwnerUuid(player.m_20148_());
    final LivingEntity lastTarget = player.m_21214_();
    // The last target is handed to the salvo only if it is non-null, passes the first check and
    // its level is the same instance as the casting level.
    if (lastTarget != null && lastTarget.m_6084_() && lastTarget.m_9236_() == level) {
      manifestation.setSalvoTarget(lastTarget);
    }
    manifestation.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), 0.0F);
    level.m_7967_(manifestation);
    player.m_7998_(manifestation, true);
    level.m_5594_(null, BlockPos.m_274446_(manifestation.m_20182_()),
        SoundEvents.f_12635_, SoundSource.PLAYERS, 4.0F, 0.55F);
    player.m_5661_(ModText.text("message.true_hands.activated"), true);
    return true;
  }

  public static boolean toggleAttackMode(ServerPlayer player) {
    final TrueSeveralThousandHandsEntity existing = findOwnedManifestation(player);
    // Toggling needs an owned manifestation and that the player's m_20202_ result is that very
    // instance; otherwise false is returned and nothing changes.
    if (existing != null && player.m_20202_() == existing) {
      existing.toggleAttackMode(player);
      return true;
    }
    return false;
  }

  /**
   * Returns the first entity, in iteration order, whose isOwnedBy accepts the player's UUID, or
   * null if none does.
   */
  private static TrueSeveralThousandHandsEntity findOwnedManifestation(ServerPlayer player) {
    for (ServerLevel level : player.f_8924_.m_129785_()) {
      for (Entity entity : level.m_8583_()) {
        if (entity instanceof TrueSeveralThousandHandsEntity manifestation
            && manifestation.isOwnedBy(player.m_20148_())) {
          return manifestation;
        }
      }
    }
    return null;
  }
}
