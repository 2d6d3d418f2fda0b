/*
 * A jutsu item whose use, on the server, either assigns its JutsuType to the player's selected
 * slot or refuses with a reason. Use runs its checks in a fixed order: eye abilities, removed
 * legacy jutsu, the longbow special case, general requirements with the Kage Bunshin purchase, and
 * clan membership. The tooltip lists the same type's description, requirements, chakra cost,
 * upkeep and cooldown, drawing on JutsuType and the various manager classes.
 */
package org.miriro.mod;

import java.util.ArrayList;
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
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

public class FireJutsuItem extends Item implements JutsuItem {
    private final JutsuType jutsuType;

    public FireJutsuItem(Item.Properties properties, JutsuType jutsuType) {
        super(properties);
        this.jutsuType = jutsuType;
    }

    public JutsuType getJutsuType() {
        return this.jutsuType;
    }

    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // On the client this returns at once with the stack; all checks and state changes happen
        // only on the server.
        if (level.f_46443_) {
            return InteractionResultHolder.m_19092_(stack, true);
        }

        if (player instanceof ServerPlayer serverPlayer) {
            if (this.jutsuType.isEyeAbility()) {
                serverPlayer.m_5661_(ModText.text("message.eye_controls"), true);
                return InteractionResultHolder.m_19100_(stack);
            }
            // Refused types fail without a message. Every refusal here returns the m_19100_ result
            // and leaves the stack untouched.
            if (HeritageClanJutsuManager.isRemovedLegacyJutsu(this.jutsuType)) {
                return InteractionResultHolder.m_19100_(stack);
            }
            // This type does not assign a slot. It hands out a Mistwood Longbow: the bow goes to
            // the inventory unless one is already there, and it is dropped at the player if adding
            // fails. One item is consumed even when no bow was given.
            if (this.jutsuType == JutsuType.ENGLISH_MISTWOOD_LONGBOW_PIERCING_GALE) {
                ItemStack bow = new ItemStack((ItemLike)ModItems.MISTWOOD_LONGBOW.get());
                if (!serverPlayer.m_150109_().m_36063_(bow) && !serverPlayer.m_150109_().m_36054_(bow)) {
                    serverPlayer.m_36176_(bow, false);
                }
                stack.m_41774_(1);
                return InteractionResultHolder.m_19090_(stack);
            }
            // True only for a Kage Bunshin type the player has not unlocked yet; for such a type
            // the requirement check gets false as its third argument.
            boolean purchasedKageBunshin = this.jutsuType.isKageBunshin() && !PlayerJutsuUnlockData.hasUnlocked(serverPlayer, this.jutsuType);
            // RUSSIA_MOROZ_NEEDLE skips the requirement check here entirely.
            boolean deferMorozNeedleSkillGate = this.jutsuType == JutsuType.RUSSIA_MOROZ_NEEDLE;
            if (!deferMorozNeedleSkillGate && !this.jutsuType.hasRequirements(serverPlayer, true, !purchasedKageBunshin)) {
                return InteractionResultHolder.m_19100_(stack);
            }
            // The unlock is recorded only after the requirement check passes, so a failed use does
            // not unlock the jutsu.
            if (purchasedKageBunshin) {
                PlayerJutsuUnlockData.unlock(serverPlayer, this.jutsuType);
            }
            // Clan jutsu need both membership in the clan that ClanJutsuManager maps the type to
            // and a recorded unlock; missing either shows the clan-scroll message.
            if (this.jutsuType.isClanJutsu()
                    && (!PlayerShinobiData.hasClan(serverPlayer, ClanJutsuManager.clanFor(this.jutsuType))
                    || !PlayerJutsuUnlockData.hasUnlocked(serverPlayer, this.jutsuType))) {
                serverPlayer.m_5661_(ModText.text("message.unlock_from_clan_scroll"), true);
                return InteractionResultHolder.m_19100_(stack);
            }
            PlayerJutsuData.assignSelectedSlot(serverPlayer, this.jutsuType);
            return InteractionResultHolder.m_19090_(stack);
        }
        // Reached only when a server-side player is not a ServerPlayer.
        return InteractionResultHolder.m_19098_(stack);
    }

    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        // Eye abilities show just the legacy note and none of the cost or requirement lines.
        if (this.jutsuType.isEyeAbility()) {
            tooltip.add(ModText.text("tooltip.legacy_eye_item").m_130940_(ChatFormatting.GRAY));
            return;
        }
        tooltip.add(ModText.text("tooltip.jutsu.assign_or_remove").m_130940_(ChatFormatting.GRAY));
        tooltip.add(this.jutsuType.descriptionComponent().m_130940_(ChatFormatting.GOLD));
        tooltip.add(ModText.text("tooltip.requires.generic", this.requirementText()).m_130940_(ChatFormatting.RED));
        if (HeritageClanJutsuManager.isHeritage(this.jutsuType)) {
            tooltip.add(ModText.text("tooltip.jutsu_points_cost", PlayerJutsuUnlockData.unlockCost(this.jutsuType)).m_130940_(ChatFormatting.YELLOW));
        }
        // Only one chakra line is shown, chosen by priority: a positive heritage maximum
        // percentage, then the Kage Bunshin percentage, then the no-cost line for Lee taijutsu,
        // then the flat chakraCost.
        int heritagePercentCost = HeritageClanJutsuManager.maximumChakraCostPercent(this.jutsuType);
        if (heritagePercentCost > 0) {
            tooltip.add(ModText.text("tooltip.max_chakra_cost", heritagePercentCost).m_130940_(ChatFormatting.AQUA));
        } else if (this.jutsuType.isKageBunshin()) {
            tooltip.add(ModText.text("tooltip.max_chakra_cost", this.jutsuType.kageBunshinMaxChakraPercent()).m_130940_(ChatFormatting.AQUA));
        } else if (LegacySkillJutsuManager.isLeeTaijutsu(this.jutsuType)) {
            tooltip.add(ModText.text("tooltip.no_chakra_cost").m_130940_(ChatFormatting.AQUA));
        } else {
            tooltip.add(ModText.text("tooltip.chakra_cost", this.jutsuType.chakraCost()).m_130940_(ChatFormatting.AQUA));
        }
        int upkeep = HeritageClanJutsuManager.upkeepFor(this.jutsuType);
        if (upkeep > 0) {
            tooltip.add(ModText.text("tooltip.chakra_upkeep", upkeep).m_130940_(ChatFormatting.DARK_AQUA));
        }
        if (this.jutsuType == JutsuType.WOOD_TRUE_SEVERAL_THOUSAND_HANDS) {
            tooltip.add(ModText.text("tooltip.true_hands.mode_control").m_130940_(ChatFormatting.DARK_AQUA));
        }
        // The three sanctuary types show fixed cooldowns: 60 seconds for SUPREME_HEALING, 20 for
        // GRAND_SEVEN_ARCHED and 2 for SEVEN_ARCHED. Other clan jutsu show ClanJutsuManager's
        // cooldown, but only when it is positive.
        if (this.jutsuType == JutsuType.PALESTINE_SEVEN_ARCHED_SANCTUARY
                || this.jutsuType == JutsuType.PALESTINE_GRAND_SEVEN_ARCHED_SANCTUARY
                || this.jutsuType == JutsuType.PALESTINE_SUPREME_HEALING_SANCTUARY) {
            tooltip.add(ModText.text(
                    "tooltip.cooldown_seconds",
                    this.jutsuType == JutsuType.PALESTINE_SUPREME_HEALING_SANCTUARY
                            ? 60
                            : this.jutsuType == JutsuType.PALESTINE_GRAND_SEVEN_ARCHED_SANCTUARY ? 20 : 2
            ).m_130940_(ChatFormatting.DARK_AQUA));
        } else if (this.jutsuType.isClanJutsu() && ClanJutsuManager.cooldownFor(this.jutsuType) > 0) {
            tooltip.add(ModText.text("tooltip.cooldown_seconds", ClanJutsuManager.cooldownFor(this.jutsuType)).m_130940_(ChatFormatting.DARK_AQUA));
        }
    }

    /**
     * Builds the requirement list in a fixed order: nature, kekkei genkai, skill with points,
     * skill-gate entries, owning clan, and the Lee clan for Lee taijutsu. It joins them with
     * commas, or gives the "none" text when nothing applies.
     */
    private Component requirementText() {
        List<Component> requirements = new ArrayList<>();
        if (this.jutsuType.requiredNature() != null) {
            requirements.add(ModText.text("release_name", this.jutsuType.requiredNature().displayComponent()));
        }
        if (this.jutsuType.requiredKekkeiGenkai() != null) {
            requirements.add(this.jutsuType.requiredKekkeiGenkai().displayComponent());
        }
        if (this.jutsuType.requiredSkill() != null) {
            requirements.add(ModText.text(
                    "skill_requirement",
                    this.jutsuType.requiredSkill().displayComponent(),
                    this.jutsuType.requiredSkillPoints()
            ));
        }
        for (JutsuSkillGate.Requirement requirement : JutsuSkillGate.requirements(this.jutsuType)) {
            requirements.add(requirement.displayComponent());
        }
        if (this.jutsuType.isClanJutsu() && ClanJutsuManager.clanFor(this.jutsuType) != null) {
            requirements.add(ModText.text("clan_name", ClanJutsuManager.clanFor(this.jutsuType).displayComponent()));
        }
        if (LegacySkillJutsuManager.isLeeTaijutsu(this.jutsuType)) {
            requirements.add(ModText.text("clan_name", ShinobiClan.LEE.displayComponent()));
        }
        return requirements.isEmpty() ? ModText.text("none") : ModText.commaSeparated(requirements);
    }
}
