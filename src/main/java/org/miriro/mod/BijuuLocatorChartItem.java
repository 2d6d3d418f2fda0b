/*
 * An item that points a player at one bijuu lineage and, for a newly planned bijuu, spawns it when
 * the holder arrives. Binding happens once per stack. It either picks a random lineage already
 * tracked by BijuuWorldData, or reserves a new type and lineage at a random point outside a fixed
 * map rectangle and records it as RESERVED. Using the chart reports the lineage's current
 * position. The inventory tick counts down near a planned target, then spawns a BijuuEntity there
 * and binds it as WILD.
 */
package org.miriro.mod;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;

public final class BijuuLocatorChartItem extends Item {
    /**
     * Inclusive bounds of the map rectangle; reserved spawn points lie 200 to 1200 blocks beyond
     * one of its edges.
     */
    private static final int MAP_MIN_X = -1536;
    private static final int MAP_MAX_X = 2559;
    private static final int MAP_MIN_Z = -3072;
    private static final int MAP_MAX_Z = -1;
    private static final int MIN_OUTSIDE_DISTANCE = 200;
    private static final String LINEAGE = "BijuuLineage";
    private static final String TYPE = "BijuuType";
    private static final String TARGET_X = "TargetX";
    private static final String TARGET_Z = "TargetZ";
    /**
     * -1 means the countdown has not started; PLANNED stays true until the spawn attempt ends.
     */
    private static final String COUNTDOWN = "AwakeningCountdown";
    private static final String PLANNED = "PlannedSpawn";

    public BijuuLocatorChartItem(Properties properties) {
        super(properties);
    }

    /**
     * Binds the new stack right away, so a chart issued this way carries a lineage and type before
     * its first use.
     */
    public static ItemStack createMissionChart(ServerPlayer player) {
        ItemStack stack = new ItemStack(ModItems.BIJUU_LOCATOR_CHART.get());
        bindOnce(player, stack.m_41784_(), BijuuWorldData.get(player.m_284548_()));
        stack.m_41784_().m_128379_("KageIntelligenceIssue", true);
        return stack;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player user, InteractionHand hand) {
        ItemStack stack = user.m_21120_(hand);
        if (!(user instanceof ServerPlayer player)) {
            return InteractionResultHolder.m_19092_(stack, level.f_46443_);
        }
        if (!ShinobiDimensions.isShinobiWorld(level)) {
            player.m_213846_(Component.m_237115_("message.naruto_shinobi_nations.bijuu.chart_dimension").m_130940_(ChatFormatting.RED));
            return InteractionResultHolder.m_19100_(stack);
        }
        // Holders need a NINJUTSU skill of at least 900; below that the use fails with a message
        // and nothing is bound.
        if (PlayerSkillData.get(player, SkillType.NINJUTSU) < 900) {
            player.m_213846_(Component.m_237115_("message.naruto_shinobi_nations.bijuu.chart_requirement").m_130940_(ChatFormatting.RED));
            return InteractionResultHolder.m_19100_(stack);
        }
        CompoundTag tag = stack.m_41784_();
        BijuuWorldData worldData = BijuuWorldData.get(player.m_284548_());
        // An unbound stack is bound on its first successful use, and later uses keep the same
        // lineage.
        if (!tag.m_128403_(LINEAGE)) {
            bindOnce(player, tag, worldData);
        }

        UUID lineage = tag.m_128342_(LINEAGE);
        BijuuType type = BijuuType.byKey(tag.m_128461_(TYPE));
        // When the world data cannot resolve the lineage, the message falls back to the stored
        // target X and Z with y 0 and the player's own dimension.
        BijuuWorldData.Resolved current = worldData.resolve(player.f_8924_, lineage);
        BlockPos exact = current == null ? new BlockPos(tag.m_128451_(TARGET_X), 0, tag.m_128451_(TARGET_Z)) : current.position();
        String dimension = current == null ? player.m_9236_().m_46472_().m_135782_().toString() : current.dimension().m_135782_().toString();
        player.m_213846_(Component.m_237110_(
                "message.naruto_shinobi_nations.bijuu.location_exact",
                Component.m_237115_("bijuu.naruto_shinobi_nations." + type.key()), exact.m_123341_(), exact.m_123342_(), exact.m_123343_(), dimension
        ).m_130940_(ChatFormatting.GOLD));
        return InteractionResultHolder.m_19090_(stack);
    }

    private static void bindOnce(ServerPlayer player, CompoundTag tag, BijuuWorldData worldData) {
        List<BijuuWorldData.Entry> existing = new ArrayList<>(worldData.entries());
        if (!existing.isEmpty()) {
            // Existing lineages are chosen uniformly at random, and in this case no target,
            // countdown or plan flag is written.
            BijuuWorldData.Entry selected = existing.get(player.m_217043_().m_188503_(existing.size()));
            tag.m_128362_(LINEAGE, selected.lineage());
            tag.m_128359_(TYPE, selected.type().key());
            return;
        }
        // No bijuu known yet: reserve a new one at a random spot just outside the map border.
        BijuuType type = BijuuType.random(player.m_217043_());
        UUID lineage = UUID.randomUUID();
        // The distance is 200 plus 0 to 1000, so 200 to 1200 blocks. For example, case 0 with
        // distance 450 puts x at -1536 - 450 = -1986, with z anywhere from -3072 to -1.
        int distance = MIN_OUTSIDE_DISTANCE + player.m_217043_().m_188503_(1001);
        int x;
        int z;
        switch (player.m_217043_().m_188503_(4)) {
            case 0 -> {
                x = MAP_MIN_X - distance;
                z = randomBetween(player, MAP_MIN_Z, MAP_MAX_Z);
            }
            case 1 -> {
                x = MAP_MAX_X + distance;
                z = randomBetween(player, MAP_MIN_Z, MAP_MAX_Z);
            }
            case 2 -> {
                x = randomBetween(player, MAP_MIN_X, MAP_MAX_X);
                z = MAP_MIN_Z - distance;
            }
            default -> {
                x = randomBetween(player, MAP_MIN_X, MAP_MAX_X);
                z = MAP_MAX_Z + distance;
            }
        }
        tag.m_128362_(LINEAGE, lineage);
        tag.m_128359_(TYPE, type.key());
        tag.m_128405_(TARGET_X, x);
        tag.m_128405_(TARGET_Z, z);
        tag.m_128405_(COUNTDOWN, -1);
        tag.m_128379_(PLANNED, true);
        worldData.bind(lineage, type, BijuuWorldData.HolderKind.RESERVED, null, player.m_284548_(), new BlockPos(x, player.m_146904_(), z));
    }

    @Override
    public void m_6883_(ItemStack stack, Level level, Entity owner, int slot, boolean selected) {
        if (!(level instanceof ServerLevel serverLevel) || !(owner instanceof ServerPlayer player) || !ShinobiDimensions.isShinobiWorld(level)) {
            return;
        }
        CompoundTag tag = stack.m_41783_();
        if (tag == null || !tag.m_128471_(PLANNED) || !tag.m_128403_(LINEAGE)) {
            return;
        }
        double dx = player.m_20185_() - tag.m_128451_(TARGET_X);
        double dz = player.m_20189_() - tag.m_128451_(TARGET_Z);
        // Only a holder within 10 blocks horizontally (squared distance 100) advances the
        // countdown. Leaving keeps the stored value, so returning resumes it.
        if (dx * dx + dz * dz > 100.0D) {
            return;
        }
        int countdown = tag.m_128451_(COUNTDOWN);
        // The first tick in range sets the countdown to 200 and warns the player. Each later tick
        // lowers it by one, so the spawn comes 200 in-range ticks after the warning.
        if (countdown < 0) {
            countdown = 200;
            player.m_213846_(Component.m_237115_("message.naruto_shinobi_nations.bijuu.awakening").m_130940_(ChatFormatting.DARK_RED));
        } else {
            countdown--;
        }
        tag.m_128405_(COUNTDOWN, countdown);
        if (countdown > 0) {
            return;
        }
        BijuuType type = BijuuType.byKey(tag.m_128461_(TYPE));
        UUID lineage = tag.m_128342_(LINEAGE);
        BijuuWorldData data = BijuuWorldData.get(serverLevel);
        // If the world data refuses this type and lineage, the plan is dropped without spawning.
        if (!data.mayCreate(type, lineage)) {
            tag.m_128379_(PLANNED, false);
            return;
        }
        // The spawn point is one block above the topmost motion-blocking, non-leaf block in the
        // target column, centred on that block.
        BlockPos surface = serverLevel.m_5452_(
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                new BlockPos(tag.m_128451_(TARGET_X), serverLevel.m_141937_(), tag.m_128451_(TARGET_Z))
        );
        BijuuEntity bijuu = ModEntities.BIJUU.get().m_20615_(serverLevel);
        if (bijuu != null) {
            bijuu.setBijuuType(type);
            bijuu.setLineageId(lineage);
            bijuu.m_7678_(surface.m_123341_() + 0.5D, surface.m_123342_() + 1.0D, surface.m_123343_() + 0.5D, serverLevel.f_46441_.m_188501_() * 360.0F, 0.0F);
            serverLevel.m_7967_(bijuu);
            data.bind(lineage, type, BijuuWorldData.HolderKind.WILD, bijuu.m_20148_(), serverLevel, surface);
            bijuu.triggerAction("roar");
        }
        // PLANNED is cleared even if the entity could not be created, so each planned chart
        // attempts at most one spawn.
        tag.m_128379_(PLANNED, false);
    }

    private static int randomBetween(ServerPlayer player, int minimum, int maximum) {
        // Both ends are inclusive: for -1536 to 2559 the bound is 4096, and results run from -1536
        // to 2559.
        return minimum + player.m_217043_().m_188503_(maximum - minimum + 1);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.naruto_shinobi_nations.bijuu_locator_once").m_130940_(ChatFormatting.GOLD));
    }
}
