/*
 * Thin wrapper over PlayerSkillData. has only checks the requirement, while require also sends the
 * player the skill, the needed points and their current value when the check fails.
 */
package org.miriro.mod;

import net.minecraft.server.level.ServerPlayer;

public class SkillRequirements {
    public static boolean has(ServerPlayer player, SkillType skillType, int requiredPoints) {
        return PlayerSkillData.hasRequirement(player, skillType, requiredPoints);
    }

    public static boolean require(ServerPlayer player, SkillType skillType, int requiredPoints) {
        if (has(player, skillType, requiredPoints)) {
            return true;
        }
        player.m_5661_(ModText.text("message.skill_required", skillType.displayComponent(), requiredPoints, PlayerSkillData.get(player, skillType)), true);
        return false;
    }
}
