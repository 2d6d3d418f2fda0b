/*
 * Derives movement boosts from a stage multiplier taken from the larger of the bijuu and Susanoo
 * stages. tick removes a fixed-UUID speed modifier and re-adds it every call, so it never stacks.
 * It also turns the player's normal speed suppression on or off depending on whether a stage is
 * active. Jump boosts scale the current vertical velocity, and one overload takes level and
 * multiplier directly. A weak-keyed set lets other code mark players for a transformation jump.
 */
package org.miriro.mod;

import java.util.Collections;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Applies Transformation Speed and Jump boosts while a Tailed Beast or Susanoo form is active,
 * scaled by the highest active stage.
 */
public final class TransformationMovementManager {
    private static final UUID SPEED_MODIFIER_ID = UUID.fromString("c63abeb5-d941-4aaa-8c7b-3bc57454e06d");
    /**
     * Weak keys let an entry disappear once its player object is no longer referenced elsewhere.
     */
    private static final Set<Player> CLIENT_TRANSFORMATION_JUMPS = Collections.newSetFromMap(new WeakHashMap<>());

    private TransformationMovementManager() {}

    public static void tick(ServerPlayer player) {
        AttributeInstance speed = player.m_21051_(Attributes.f_22279_);
        if (speed == null) {
            return;
        }
        // Removal runs first on every tick, so the value follows changes in level or stage. It
        // also ends the boost once no stage is active.
        speed.m_22120_(SPEED_MODIFIER_ID);
        double stageMultiplier = activeStageMultiplier(player);
        if (stageMultiplier <= 0.0D) {
            PlayerSkillData.restoreNormalSpeed(player);
            return;
        }

        PlayerSkillData.suppressNormalSpeed(player);
        int level = PlayerSkillData.get(player, SkillType.TRANSFORMATION_SPEED);
        if (level <= 0) {
            return;
        }
        // MULTIPLY_BASE scales the base value. For example, level 10 at stage 3 gives 10 × 0.015 ×
        // 1.0 = 0.15, that is +15% of base speed.
        speed.m_22118_(new AttributeModifier(
                SPEED_MODIFIER_ID,
                "Naruto: Shinobi Nations transformation speed training",
                level * 0.015D * stageMultiplier,
                AttributeModifier.Operation.MULTIPLY_BASE));
    }

    public static void applyJump(ServerPlayer player) {
        double stageMultiplier = activeStageMultiplier(player);
        if (stageMultiplier <= 0.0D) {
            return;
        }
        int level = PlayerSkillData.get(player, SkillType.TRANSFORMATION_JUMP);
        applyJump(player, level, stageMultiplier);
    }

    public static void applyJump(Player player, int level, double stageMultiplier) {
        if (level <= 0 || stageMultiplier <= 0.0D) {
            return;
        }
        // Level is capped at the skill maximum. For example, level 20 at stage 2 (if within the
        // cap) gives 1 + 20 × 0.025 × 0.5 = 1.25 times the vertical velocity.
        level = Math.min(SkillType.TRANSFORMATION_JUMP.maximum(), level);
        Vec3 movement = player.m_20184_();
        double jumpMultiplier = 1.0D + level * 0.025D * stageMultiplier;
        // Horizontal motion is kept unchanged. A zero vertical velocity stays zero, so this only
        // has an effect once upward jump velocity already exists.
        player.m_20334_(movement.f_82479_, movement.f_82480_ * jumpMultiplier, movement.f_82481_);
    }

    public static void markClientTransformationJump(Player player) {
        CLIENT_TRANSFORMATION_JUMPS.add(player);
    }

    public static boolean isClientTransformationJump(Player player) {
        return CLIENT_TRANSFORMATION_JUMPS.contains(player);
    }

    public static void clearClientTransformationJump(Player player) {
        CLIENT_TRANSFORMATION_JUMPS.remove(player);
    }

    public static double activeStageMultiplier(ServerPlayer player) {
        int bijuuStage = PlayerBijuuData.activeStage(player);
        int susanooStage = SusanooManager.stage(player);
        int stage = Math.max(bijuuStage, susanooStage);
        return switch (stage) {
            case 1 -> 0.25D;
            case 2 -> 0.5D;
            case 3 -> 1.0D;
            // A stage of 0 or below gives 0, which every caller here treats as "no
            // transformation". Any stage of 4 or higher gives 2.0.
            default -> stage >= 4 ? 2.0D : 0.0D;
        };
    }
}
