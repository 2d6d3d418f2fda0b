// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// A spawn egg for a registered entity type: using it on a block spawns the entity on the clicked face,
// with the stack's "EntityTag" data loaded into it, and uses up one egg unless the player builds instantly.
package net.minecraftforge.common;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.living.MobSpawnEvent;

public class ForgeSpawnEggItem extends Item {
    private final Supplier<? extends EntityType<? extends Mob>> type;

    public ForgeSpawnEggItem(Supplier<? extends EntityType<? extends Mob>> type, int backgroundColor, int highlightColor,
                             Item.Properties properties) {
        super(properties);
        this.type = type;
    }

    public EntityType<?> m_43228_(CompoundTag tag) {
        return type.get();
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        if (level.f_46443_) {
            return InteractionResult.SUCCESS;
        }
        ItemStack stack = context.m_43722_();
        CompoundTag stackTag = stack.m_41783_();
        Entity entity = m_43228_(stackTag).m_20615_(level);
        if (entity == null) {
            return InteractionResult.FAIL;
        }
        BlockPos pos = context.hitResult().m_82425_().m_121945_(context.hitResult().m_82434_());
        if (stackTag != null && stackTag.m_128441_("EntityTag")) {
            // the entity's own data (its UUID included) with the egg's keys laid over it
            CompoundTag data = entity.m_20240_(new CompoundTag());
            CompoundTag extra = stackTag.m_128469_("EntityTag");
            for (String key : extra.m_128431_()) {
                if (!key.equals("id")) {
                    data.m_128365_(key, extra.m_128423_(key));
                }
            }
            entity.m_20258_(data);
        }
        entity.m_7678_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D, level.f_46441_.m_188501_() * 360.0F, 0.0F);
        if (entity instanceof Mob mob && level instanceof ServerLevel server) {
            // as Forge does around a spawn egg's finalizeSpawn: the event may stop the spawn
            MobSpawnEvent.FinalizeSpawn event = new MobSpawnEvent.FinalizeSpawn(mob, server, mob.m_20185_(), mob.m_20186_(), mob.m_20189_(), MobSpawnType.SPAWN_EGG);
            MinecraftForge.EVENT_BUS.post(event);
            if (event.isSpawnCancelled()) {
                return InteractionResult.FAIL;
            }
            mob.m_6518_(server, server.m_6436_(pos), MobSpawnType.SPAWN_EGG, null, stackTag == null ? null : stackTag.m_128469_("EntityTag"));
        }
        level.m_7967_(entity);
        Player player = context.m_43723_();
        if (player == null || !player.m_150110_().f_35937_) {
            stack.m_41774_(1);
        }
        return InteractionResult.CONSUME;
    }
}
