/*
 * Spawn egg bound to one NarutoNpcVariant. Each path that yields or uses a stack writes the
 * variant key into the stack's EntityTag first. That covers the stack made by m_7968_, use on a
 * block and use in the air. The same tag gets the entity id and the FreshNarutoSpawn and
 * ManualNarutoSpawn flags. The entity type is always NARUTO_NPC, so the tag alone tells variants
 * apart. Egg colours come from fixed values for named variants and an ordinal-based formula for
 * the rest.
 */
package org.miriro.mod;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.ForgeSpawnEggItem;

public final class NarutoNpcSpawnEggItem extends ForgeSpawnEggItem {

    /**
     * Fixed per item, so each variant needs its own registered egg item.
     */
    private final NarutoNpcVariant variant;

    public NarutoNpcSpawnEggItem(NarutoNpcVariant variant, Item.Properties properties) {
        // The colours are computed by static methods because they must be passed to the superclass
        // constructor before the variant field is set.
        super(ModEntities.NARUTO_NPC, primaryColor(variant), secondaryColor(variant), properties);
        this.variant = variant;
    }

    @Override
    public ItemStack m_7968_() {
        ItemStack stack = super.m_7968_();
        // Stacks from this method already carry the variant tag before anyone uses them.
        applyVariant(stack);
        return stack;
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        // The tag is written before delegating, so the stack that super reads already holds the
        // variant.
        applyVariant(context.m_43722_());
        return super.m_6225_(context);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(
            Level level,
            Player player,
            InteractionHand hand
    ) {
        applyVariant(player.m_21120_(hand));
        return super.m_7203_(level, player, hand);
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        // Every stack of this item gets the same name, built from the item.npc_spawn_egg text and
        // the variant's display component.
        return ModText.text("item.npc_spawn_egg", variant.displayComponent());
    }

    @Override
    public EntityType<? extends Mob> m_43228_(CompoundTag tag) {
        // Ignores the tag; the variant travels in EntityTag rather than in the entity type.
        return ModEntities.NARUTO_NPC.get();
    }

    /**
     * Overwrites the same four keys with the same values on every call, so calling it repeatedly
     * on one stack changes nothing after the first time.
     */
    private void applyVariant(ItemStack stack) {
        CompoundTag entityTag = stack.m_41698_("EntityTag");
        entityTag.m_128359_("id", "naruto_shinobi_nations:naruto_npc");
        entityTag.m_128359_("NarutoVariant", variant.key());
        entityTag.m_128379_("FreshNarutoSpawn", true);
        entityTag.m_128379_("ManualNarutoSpawn", true);
    }

    private static int primaryColor(NarutoNpcVariant variant) {
        return switch (variant) {
            case NARUTO -> 0xF08A24;
            case SASUKE -> 0x17233F;
            case TSUNADE -> 0xD9B28F;
            case JIRAIYA -> 0xE5E1D8;
            case ROGUE_NINJA -> 0x30343A;
            case MISSION_BROKER -> 0x6E4B32;
            // Each colour channel is masked to 0xD8 and then ORed with 0x17, so it stays between
            // 0x17 and 0xDF; for example, ordinal 1 gives 0x100818 after the mask and 0x171F1F
            // after the OR.
            default -> 0x171717 | ((variant.ordinal() * 0x17291D) & 0xD8D8D8);
        };
    }

    private static int secondaryColor(NarutoNpcVariant variant) {
        return switch (variant) {
            case NARUTO -> 0x1D3557;
            case SASUKE -> 0x8B83CF;
            case TSUNADE -> 0x4D7D45;
            case JIRAIYA -> 0xA52228;
            case ROGUE_NINJA -> 0x6A7B52;
            case MISSION_BROKER -> 0xD1A84B;
            case ITACHI -> 0xA4161A;
            case KISAME -> 0x3F6F88;
            case DEIDARA -> 0xD9B44A;
            case SASORI -> 0x8B2D2D;
            case HIDAN -> 0xC9C9C9;
            case KAKUZU -> 0x4C6A54;
            case PAIN -> 0xD66C2C;
            case KONAN -> 0x5967A7;
            case OBITO -> 0xD05A24;
            case ZETSU -> 0x4F7A42;
            // The same scheme with mask 0xCF and floor 0x30, so each channel stays between 0x30
            // and 0xFF; ordinal 1 gives 0x01444B after the mask and 0x31747B after the OR.
            default -> 0x303030 | ((variant.ordinal() * 0x31547B) & 0xCFCFCF);
        };
    }
}
