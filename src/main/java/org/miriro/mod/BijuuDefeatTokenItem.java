/*
 * An item whose right-click seals its bijuu type into the user, while sealInto also accepts any
 * living target. Sealing is refused when the target already hosts that type, when the applicator's
 * medical or fuinjutsu skill is below a requirement that grows 20% for each bijuu the applicator
 * already holds, or when world data forbids creating this type for the token's lineage. On success
 * the bijuu goes into player data or entity host data and is bound in world data, and one token is
 * used up unless the applicator is in creative mode.
 */
package org.miriro.mod;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/** Token that seals its Bijuu into a player or another living entity. */
public final class BijuuDefeatTokenItem extends Item {

    /**
     * Skill requirements at zero bijuu already sealed in the applicator.
     */
    private static final int BASE_MEDICAL = 4500;
    private static final int BASE_FUINJUTSU = 1200;

    /**
     * Fixed per item instance, so each bijuu type needs its own registered token item.
     */
    private final BijuuType type;

    public BijuuDefeatTokenItem(BijuuType type, Item.Properties properties) {
        super(properties); this.type = type;
    }

    /**
     * Only the server seals; the client returns the side-dependent result without checking
     * anything.
     */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(
            Level level, Player user, InteractionHand hand) {
        ItemStack stack = user.m_21120_(hand);
        if (user instanceof ServerPlayer player) {
            return sealInto(player, player, stack)
                ? InteractionResultHolder.m_19090_(stack)
                : InteractionResultHolder.m_19100_(stack);
        }
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    public boolean sealInto(
            ServerPlayer applicator, LivingEntity target, ItemStack stack
    ) {
        // Checks run in order, and each failure sends its own red message and returns false before
        // anything is changed.
        if (!(applicator.m_9236_() instanceof ServerLevel level)) return false;
        boolean alreadySealed = target instanceof ServerPlayer targetPlayer
            ? PlayerBijuuData.has(targetPlayer, type)
            : BijuuHostData.has(target, type);
        if (alreadySealed) {
            applicator.m_213846_(Component.m_237110_(
                "message.naruto_shinobi_nations.bijuu.already_sealed",
                Component.m_237115_("bijuu.naruto_shinobi_nations." + type.key()))
                .m_130940_(ChatFormatting.RED));
            return false;
        }
        // Requirements scale with the applicator's own sealed count, not the target's.
        int sealed = PlayerBijuuData.sealedCount(applicator);
        int medical = scaledRequirement(BASE_MEDICAL, sealed);
        int fuinjutsu = scaledRequirement(BASE_FUINJUTSU, sealed);
        if (
            PlayerSkillData.get(applicator, SkillType.MEDICAL_JUTSU) < medical ||
                PlayerSkillData.get(applicator, SkillType.FUINJUTSU) < fuinjutsu
        ) {
            applicator.m_213846_(Component.m_237110_(
                "message.naruto_shinobi_nations.bijuu.seal_requirement",
                medical, fuinjutsu).m_130940_(ChatFormatting.RED));
            return false;
        }
        // The lineage comes from the stack, so mayCreate and bind tie this sealing to this token.
        UUID lineage = BijuuHostData.ensureTokenLineage(stack);
        BijuuWorldData worldData = BijuuWorldData.get(level);
        if (!worldData.mayCreate(type, lineage)) {
            applicator.m_213846_(Component.m_237110_(
                "message.naruto_shinobi_nations.bijuu.unique_exists",
                Component.m_237115_("bijuu.naruto_shinobi_nations." + type.key()))
                .m_130940_(ChatFormatting.RED));
            return false;
        }
        if (target instanceof ServerPlayer targetPlayer) {
            // An active transformation is ended before the new bijuu is sealed into the player.
            if (PlayerBijuuData.activeStage(targetPlayer) > 0) {
                BijuuManager.deactivate(targetPlayer);
            }
            PlayerBijuuData.seal(targetPlayer, type, lineage);
            ItemStack transformation =
                new ItemStack(ModItems.bijuuTransformation(type));
            // A transformation item is given only if the player does not already carry an equal
            // one.
            if (!targetPlayer.m_150109_().m_36063_(transformation)) {
                targetPlayer.m_150109_().m_150079_(transformation);
            }
            worldData.bind(lineage, type,
                BijuuWorldData.HolderKind.PLAYER, targetPlayer.m_20148_(),
                level, targetPlayer.m_20183_());
        }
        else {
            BijuuHostData.seal(target, type, lineage);
            worldData.bind(lineage, type,
                BijuuWorldData.HolderKind.ENTITY, target.m_20148_(),
                level, target.m_20183_());
        }
        // The stack shrinks only after every check has passed, so a refused seal keeps the token.
        if (!applicator.m_150110_().f_35937_) stack.m_41774_(1);
        applicator.m_213846_(Component.m_237110_(
            "message.naruto_shinobi_nations.bijuu.sealed_target",
            Component.m_237115_("bijuu.naruto_shinobi_nations." + type.key()),
            target.m_5446_())
            .m_130940_(ChatFormatting.GOLD));
        return true;
    }

    /**
     * Compounds by 1.20 per bijuu and rounds up: with 2 already sealed, 4500 * 1.44 = 6480 and
     * 1200 * 1.44 = 1728. A negative count is treated as 0.
     */
    private static int scaledRequirement(int base, int alreadySealed) {
        return (int) Math.ceil(
            base * Math.pow(1.20D, Math.max(0, alreadySealed)));
    }

    @Override
    public void m_7373_(
            ItemStack stack, Level level, List<Component> tooltip,
            TooltipFlag flag) {
        tooltip.add(Component.m_237115_(
            "tooltip.naruto_shinobi_nations.bijuu_token")
            .m_130940_(ChatFormatting.DARK_PURPLE));
    }
}
