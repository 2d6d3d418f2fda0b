/*
 * Tracks one current mission per player in a compound kept in the player's persistent data, and
 * carries it from assignment to reward. `assign` fills in the mission fields and sends the
 * instructions. `tick` runs once a second: it handles the Kage event timer, repairs missing
 * fields, spawns tagged kill targets near the target point and checks patrol arrival. `onKill` and
 * `deliver` move progress forward. `markReady` then either finishes at once, when no giver UUID is
 * stored, or waits for `tryTurnIn` at that giver. `complete` pays the rewards, removes every
 * entity tagged with the mission id and records the template key among the recent ones.
 */
package org.miriro.mod;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;

public final class PlayerMissionData {
    /**
     * Key of the nested compound that holds every mission field for a player; `data` creates it on
     * first access.
     */
    private static final String ROOT = "MiriRoMission";
    private static final String NEXT_KAGE_EVENT = "NextKageWorldEvent";
    /**
     * Game-time gap between Kage events: 72000 ticks, which at 20 ticks per second is 3600
     * seconds.
     */
    private static final long KAGE_EVENT_INTERVAL = 72000L;
    /**
     * Keys written into the persistent data of spawned targets, linking them to a player and to
     * one mission run; kills, locating and cleanup all filter on them.
     */
    private static final String MISSION_OWNER = "NarutoMissionOwner";
    private static final String MISSION_ID = "NarutoMissionId";

    private PlayerMissionData() {}

    /**
     * `Active` is a separate flag from `Template`; `cancel` and `complete` clear both together.
     */
    public static boolean hasActive(ServerPlayer player) {
        return data(player).m_128471_("Active");
    }

    public static List<String> recent(ServerPlayer player) {
        List<String> result = new ArrayList<>();
        // Reads the stored string list of up to three recent template keys, newest first as
        // written by `remember`; a missing list yields an empty result.
        ListTag list = data(player).m_128437_("Recent", 8);
        for (int i = 0; i < list.size(); i++) result.add(list.m_128778_(i));
        return result;
    }

    /**
     * `cancel` and `complete` store an empty key, and callers treat a null result as "no mission".
     */
    public static MissionTemplate template(ServerPlayer player) {
        return MissionTemplate.fromKey(data(player).m_128461_("Template"));
    }

    /**
     * Without a giver UUID, the stored `GiverUuid` is removed, so `markReady` completes the
     * mission immediately instead of requiring a turn-in.
     */
    public static void assign(ServerPlayer player, MissionTemplate template, BlockPos origin) {
        assign(player, template, origin, null);
    }

    /**
     * Overwrites whatever mission was stored before.
     */
    public static void assign(ServerPlayer player, MissionTemplate template, BlockPos origin, UUID giverUuid) {
        CompoundTag tag = data(player);
        tag.m_128379_("Active", true);
        tag.m_128379_("ReadyToTurnIn", false);
        tag.m_128359_("Template", template.key());
        tag.m_128405_("Progress", 0);
        // A fresh id for each assignment lets entities spawned for an earlier mission be told
        // apart from this one's.
        tag.m_128362_("MissionId", UUID.randomUUID());
        tag.m_128379_("TargetsSpawned", false);
        // The zero position acts as "no origin", for example when `villageCenter` gets a null
        // village; the player's own block position becomes the giver point.
        if (origin.equals(BlockPos.f_121853_)) origin = player.m_20183_();
        tag.m_128405_("GiverX", origin.m_123341_());
        tag.m_128405_("GiverY", origin.m_123342_());
        tag.m_128405_("GiverZ", origin.m_123343_());
        tag.m_128359_("GiverDimension", player.m_9236_().m_46472_().m_135782_().toString());
        if (giverUuid == null) {
            tag.m_128473_("GiverUuid");
        } else {
            tag.m_128362_("GiverUuid", giverUuid);
        }
        // The goal is rolled once here and stored, so later reads stay stable;
        // `ensureMissionState` only rerolls it if the stored value is zero or negative.
        int goal = template.goal(player.m_217043_());
        tag.m_128405_("Goal", goal);
        if (template.kind() == MissionTemplate.Kind.DELIVERY) {
            Item item = template.deliveryItem();
            ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
            // If the item has no registry key, a fixed fallback id is stored so the `Item` field
            // is never blank for a delivery.
            tag.m_128359_("Item", id == null ? "minecraft:oak_log" : id.toString());
        }
        // Only patrol and kill missions get a target point; a delivery is finished at the giver,
        // so it has none.
        if (template.kind() == MissionTemplate.Kind.PATROL
                || template.kind() == MissionTemplate.Kind.KILL_HOSTILE
                || template.kind() == MissionTemplate.Kind.KILL_SHINOBI) {
            BlockPos target = createTargetPosition(player, origin, template);
            tag.m_128405_("TargetX", target.m_123341_());
            tag.m_128405_("TargetY", target.m_123342_());
            tag.m_128405_("TargetZ", target.m_123343_());
            tag.m_128359_("TargetDimension", player.m_9236_().m_46472_().m_135782_().toString());
        }
        // The messages go out after every field is written, because `sendProgress` reads them back
        // and also runs `ensureMissionState`.
        player.m_213846_(ModText.text("message.mission.assigned", ModText.text("mission." + template.key()), goal));
        sendInstructions(player, template, tag);
        sendProgress(player);
    }

    /**
     * Each kind gets one detail line, between a gold header and a shared closing line.
     */
    private static void sendInstructions(ServerPlayer player, MissionTemplate template, CompoundTag tag) {
        player.m_213846_(ModText.text("message.mission.instructions.header").m_130940_(ChatFormatting.GOLD));
        switch (template.kind()) {
            case DELIVERY -> {
                Item item = ForgeRegistries.ITEMS.getValue(ResourceLocation.m_135820_(tag.m_128461_("Item")));
                player.m_213846_(ModText.text("message.mission.instructions.delivery", tag.m_128451_("Goal"), item == null ? Items.f_41837_.m_41466_() : item.m_41466_()));
            }
            case KILL_HOSTILE -> player.m_213846_(ModText.text("message.mission.instructions.kill_hostile", tag.m_128451_("Goal")));
            case KILL_SHINOBI -> player.m_213846_(ModText.text("message.mission.instructions.kill_shinobi", tag.m_128451_("Goal")));
            case PATROL -> player.m_213846_(ModText.text("message.mission.instructions.patrol"));
        }
        player.m_213846_(ModText.text("message.mission.instructions.finish"));
    }

    /**
     * Called for each kill by the player. It rejects targets tagged for another owner, or tagged
     * with an id that does not match the current mission. Untagged entities still pass these
     * checks and can count.
     */
    public static void onKill(ServerPlayer player, Entity target) {
        MissionTemplate template = template(player);
        if (template == null) return;
        CompoundTag mission = data(player);
        CompoundTag targetData = target.getPersistentData();
        if (targetData.m_128403_(MISSION_OWNER) && !targetData.m_128342_(MISSION_OWNER).equals(player.m_20148_())) return;
        // A tagged target needs the player's current `MissionId` to match. A target from a
        // cancelled or earlier mission carries an id that no longer matches and is ignored.
        if (targetData.m_128403_(MISSION_ID) && (!mission.m_128403_("MissionId") || !targetData.m_128342_(MISSION_ID).equals(mission.m_128342_("MissionId")))) return;
        // A kill counts for `KILL_HOSTILE` when the target is a `Monster`. For `KILL_SHINOBI` it
        // counts only when the NPC is an enemy of the player; other entities leave `counts` false.
        boolean counts = template.kind() == MissionTemplate.Kind.KILL_HOSTILE && target instanceof Monster;
        if (template.kind() == MissionTemplate.Kind.KILL_SHINOBI && target instanceof NarutoNpcEntity npc) {
            counts = VillageAffiliation.isEnemy(player.m_284548_(), player, npc);
        }
        if (counts) advance(player, 1);
    }

    /**
     * Called per player; `f_19797_ % 20` lets the body run once every 20 ticks, about once a
     * second.
     */
    public static void tick(ServerPlayer player) {
        if (player.f_19797_ % 20 != 0) return;
        // The Kage timer runs before the template check because it must advance even when the
        // player has no mission.
        tickKageWorldEvent(player);
        MissionTemplate template = template(player);
        if (template == null) return;
        // Repairing state comes first so that spawning and the patrol check read a valid `Goal`,
        // `MissionId` and target point.
        ensureMissionState(player, template);
        spawnMissionTargets(player, template);
        if (template.kind() != MissionTemplate.Kind.PATROL) return;
        CompoundTag tag = data(player);
        if (!isTargetDimension(player, tag)) return;
        double dx = player.m_20185_() - tag.m_128451_("TargetX");
        double dz = player.m_20189_() - tag.m_128451_("TargetZ");
        // Patrol arrival is horizontal only: 100 is 10 squared, so standing within 10 blocks of
        // the target X/Z (for example dx 6, dz 8) marks the mission ready at any height.
        if (dx * dx + dz * dz <= 100.0D) markReady(player);
    }

    /** Periodically starts a world mission for Kage-ranked players who have no active mission. */
    private static void tickKageWorldEvent(ServerPlayer player) {
        CompoundTag tag = data(player);
        long now = player.m_284548_().m_46467_();
        // When the player is not Kage, the schedule is dropped, so a later promotion starts a new
        // full interval instead of firing right away.
        if (PlayerNinjaProgressData.rank(player) != NinjaRank.KAGE) {
            tag.m_128473_(NEXT_KAGE_EVENT);
            return;
        }
        // Checks for a long-typed key. The first run after reaching Kage only schedules the event
        // one interval ahead.
        if (!tag.m_128425_(NEXT_KAGE_EVENT, 4)) {
            tag.m_128356_(NEXT_KAGE_EVENT, now + KAGE_EVENT_INTERVAL);
            return;
        }
        // An active mission postpones the event without moving the timer, so it fires on the first
        // check after the mission ends.
        if (hasActive(player) || now < tag.m_128454_(NEXT_KAGE_EVENT)) return;
        MissionTemplate event = MissionTemplate.select(NinjaRank.KAGE, recent(player), player.m_217043_());
        if (event != null) {
            // A null village gives the zero position, which `assign` replaces with the player's
            // position.
            assign(player, event, villageCenter(PlayerNinjaProgressData.village(player)));
            player.m_213846_(ModText.text("message.mission.kage_event_started"));
        }
        // The next time is rescheduled even if `select` returned null, so a failed pick waits a
        // full interval instead of retrying each second.
        tag.m_128356_(NEXT_KAGE_EVENT, now + KAGE_EVENT_INTERVAL);
    }

    /**
     * Maps each village to its zone's horizontal centre; null maps to the zero position, which
     * callers treat as "no origin".
     */
    private static BlockPos villageCenter(ShinobiVillage village) {
        if (village == null) return BlockPos.f_121853_;
        return switch (village) {
            case LEAF -> ShinobiMapZones.Zone.KONOHA.horizontalCenter();
            case SAND -> ShinobiMapZones.Zone.SUNAGAKURE.horizontalCenter();
            case MIST -> ShinobiMapZones.Zone.KIRIGAKURE.horizontalCenter();
            case CLOUD -> ShinobiMapZones.Zone.KUMOGAKURE.horizontalCenter();
            case STONE -> ShinobiMapZones.Zone.IWAGAKURE.horizontalCenter();
        };
    }

    /**
     * The return value tells the caller whether this interaction was handled as a delivery. It is
     * false for other kinds and for a wrong giver. Missing items still return true, after a
     * message.
     */
    public static boolean deliver(ServerPlayer player, NarutoNpcEntity npc) {
        MissionTemplate template = template(player);
        if (template == null || template.kind() != MissionTemplate.Kind.DELIVERY) return false;
        if (!canTurnInAt(player, npc)) return false;
        CompoundTag tag = data(player);
        Item item = ForgeRegistries.ITEMS.getValue(ResourceLocation.m_135820_(tag.m_128461_("Item")));
        int goal = tag.m_128451_("Goal");
        // `count` sums the whole inventory, so the goal can be met across several stacks.
        if (item == null || count(player, item) < goal) {
            player.m_213846_(ModText.text("message.mission.delivery_missing", goal,
                    item == null ? Items.f_41837_.m_41466_() : item.m_41466_()));
            return true;
        }
        // Items are taken only once. A second interaction after the mission is ready returns true
        // without consuming more. `markReady` may then complete at once if no giver UUID is
        // stored.
        if (!tag.m_128471_("ReadyToTurnIn")) {
            consume(player, item, goal);
            markReady(player);
        }
        return true;
    }

    /** Sends mission status and the action buttons. */
    public static void sendProgress(ServerPlayer player) {
        MissionTemplate template = template(player);
        if (template == null) return;
        ensureMissionState(player, template);
        CompoundTag tag = data(player);
        // Patrol shows the search point and delivery shows the giver point. Kill missions show the
        // count and the progress, followed by `showLocation`.
        if (template.kind() == MissionTemplate.Kind.PATROL) {
            player.m_213846_(ModText.text("message.mission.search_coordinates",
                    tag.m_128451_("TargetX"), tag.m_128451_("TargetY"), tag.m_128451_("TargetZ")));
        } else if (template.kind() == MissionTemplate.Kind.DELIVERY) {
            Item item = ForgeRegistries.ITEMS.getValue(ResourceLocation.m_135820_(tag.m_128461_("Item")));
            player.m_213846_(ModText.text("message.mission.delivery", tag.m_128451_("Goal"),
                    item == null ? Items.f_41837_.m_41466_() : item.m_41466_()));
            player.m_213846_(ModText.text("message.mission.giver_coordinates",
                    tag.m_128451_("GiverX"), tag.m_128451_("GiverY"), tag.m_128451_("GiverZ")));
        } else {
            player.m_213846_(ModText.text(template.kind() == MissionTemplate.Kind.KILL_HOSTILE
                    ? "message.mission.kill_hostile" : "message.mission.kill_shinobi", tag.m_128451_("Goal")));
            player.m_213846_(ModText.text("message.mission.progress", tag.m_128451_("Progress"), tag.m_128451_("Goal")));
            showLocation(player);
        }
        // Turn-in coordinates are added only once the mission is ready; they repeat the giver
        // point already shown for deliveries.
        if (tag.m_128471_("ReadyToTurnIn")) {
            player.m_213846_(ModText.text("message.mission.return_to_giver",
                    tag.m_128451_("GiverX"), tag.m_128451_("GiverY"), tag.m_128451_("GiverZ")));
        }
        sendActionButtons(player);
    }

    /**
     * Progress is capped at `Goal`. With goal 5 and progress 4, one kill gives min(5, 5) = 5 and
     * calls `markReady`. Below the goal, only an action-bar update is shown.
     */
    private static void advance(ServerPlayer player, int amount) {
        CompoundTag tag = data(player);
        int progress = Math.min(tag.m_128451_("Goal"), tag.m_128451_("Progress") + amount);
        tag.m_128405_("Progress", progress);
        if (progress >= tag.m_128451_("Goal")) markReady(player);
        else player.m_5661_(ModText.text("message.mission.progress", progress, tag.m_128451_("Goal")), true);
    }

    /**
     * The early return makes this idempotent, so repeated kills or patrol checks after reaching
     * the goal send nothing new.
     */
    private static void markReady(ServerPlayer player) {
        CompoundTag tag = data(player);
        if (tag.m_128471_("ReadyToTurnIn")) return;
        tag.m_128379_("ReadyToTurnIn", true);
        // Progress is forced to the goal because patrol and delivery reach readiness without
        // calling `advance`.
        tag.m_128405_("Progress", tag.m_128451_("Goal"));
        // With no giver UUID there is nobody to return to, so the rewards are paid here and
        // `complete` clears the mission.
        if (!tag.m_128403_("GiverUuid")) {
            complete(player);
            return;
        }
        player.m_213846_(ModText.text("message.mission.ready"));
        showLocation(player);
    }

    /**
     * Returns false when the mission is not active, not ready, or has no giver UUID, so the caller
     * can treat the interaction some other way. Otherwise it returns true, either after completing
     * or after pointing the player to the right giver.
     */
    public static boolean tryTurnIn(ServerPlayer player, NarutoNpcEntity npc) {
        CompoundTag tag = data(player);
        if (!tag.m_128471_("Active") || !tag.m_128471_("ReadyToTurnIn") || !tag.m_128403_("GiverUuid")) return false;
        if (!canTurnInAt(player, npc)) {
            player.m_213846_(ModText.text("message.mission.wrong_giver"));
            showLocation(player);
            return true;
        }
        complete(player);
        return true;
    }

    /**
     * Only the original giver accepts the mission while it is still alive in a loaded level.
     * If that giver can no longer be found alive, any other NPC may finish it.
     */
    private static boolean canTurnInAt(ServerPlayer player, NarutoNpcEntity npc) {
        CompoundTag tag = data(player);
        // Missions without a giver UUID are accepted anywhere. Otherwise the stored giver itself
        // always succeeds.
        if (!tag.m_128403_("GiverUuid") || tag.m_128342_("GiverUuid").equals(npc.m_20148_())) return true;
        UUID giverId = tag.m_128342_("GiverUuid");
        // `m_8791_` is called with the giver UUID in every level. The lookup only sees loaded
        // entities, so a giver in an unloaded chunk counts as gone and any NPC then accepts.
        for (ServerLevel level : player.m_20194_().m_129785_()) {
            Entity giver = level.m_8791_(giverId);
            if (giver != null && giver.m_6084_()) return false;
        }
        return true;
    }

    /**
     * Returns 1 on success and 0 when nothing was active, usable as a command result. The recent
     * list and rewards are left untouched.
     */
    public static int cancel(ServerPlayer player) {
        CompoundTag tag = data(player);
        if (!tag.m_128471_("Active")) {
            player.m_213846_(ModText.text("message.mission.none"));
            return 0;
        }
        // Tagged entities are removed while `MissionId` is still stored, because
        // `removeMissionTargets` matches on it.
        removeMissionTargets(player, tag);
        tag.m_128379_("Active", false);
        tag.m_128379_("ReadyToTurnIn", false);
        tag.m_128359_("Template", "");
        player.m_213846_(ModText.text("message.mission.cancelled"));
        return 1;
    }

    /** Tells the player where to go next: the giver, the nearest target, or the search area. */
    public static int showLocation(ServerPlayer player) {
        MissionTemplate template = template(player);
        if (template == null) {
            player.m_213846_(ModText.text("message.mission.none"));
            return 0;
        }
        CompoundTag tag = data(player);
        ensureMissionState(player, template);
        // Once the mission is ready, or for any delivery, the only next step is the giver.
        // Otherwise a live tagged target nearby is preferred over the search point.
        if (tag.m_128471_("ReadyToTurnIn") || template.kind() == MissionTemplate.Kind.DELIVERY) {
            player.m_213846_(ModText.text("message.mission.giver_coordinates",
                    tag.m_128451_("GiverX"), tag.m_128451_("GiverY"), tag.m_128451_("GiverZ")));
            return 1;
        }
        Entity target = nearestObjective(player, template);
        if (target != null) {
            BlockPos pos = target.m_20183_();
            player.m_213846_(ModText.text("message.mission.target_coordinates", pos.m_123341_(), pos.m_123342_(), pos.m_123343_()));
            return 1;
        }
        player.m_213846_(ModText.text("message.mission.search_coordinates",
                tag.m_128451_("TargetX"), tag.m_128451_("TargetY"), tag.m_128451_("TargetZ")));
        return 1;
    }

    /**
     * Returns null for patrol and delivery missions, which have no entities to hunt.
     */
    private static Entity nearestObjective(ServerPlayer player, MissionTemplate template) {
        if (template.kind() != MissionTemplate.Kind.KILL_HOSTILE
                && template.kind() != MissionTemplate.Kind.KILL_SHINOBI) return null;
        // The search box reaches 512 blocks out horizontally and 256 vertically from the player's
        // bounding box.
        AABB area = player.m_20191_().m_82377_(512.0D, 256.0D, 512.0D);
        // Only entities tagged with the current mission id are candidates, so ordinary monsters
        // nearby are never reported, even though `onKill` would count them.
        UUID missionId = data(player).m_128403_("MissionId") ? data(player).m_128342_("MissionId") : null;
        List<Entity> candidates = player.m_284548_().m_6249_(player, area, entity -> {
            if (!entity.m_6084_()) return false;
            if (missionId == null || !entity.getPersistentData().m_128403_(MISSION_ID)
                    || !missionId.equals(entity.getPersistentData().m_128342_(MISSION_ID))) return false;
            if (template.kind() == MissionTemplate.Kind.KILL_HOSTILE) return entity instanceof Monster;
            return entity instanceof NarutoNpcEntity npc && VillageAffiliation.isEnemy(player.m_284548_(), player, npc);
        });
        // The candidate with the smallest squared distance to the player wins; an empty list gives
        // null.
        return candidates.stream().min(Comparator.comparingDouble(player::m_20280_)).orElse(null);
    }

    /**
     * Sends two clickable chat buttons, separated by two spaces, that run the locate and cancel
     * subcommands; they only appear while a mission is active.
     */
    private static void sendActionButtons(ServerPlayer player) {
        if (!hasActive(player)) return;
        MutableComponent locate = ModText.text("message.mission.button.locate")
                .m_130938_(style -> style.m_131140_(ChatFormatting.AQUA)
                        .m_131136_(true)
                        .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/mission locate"))
                        .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_,
                                ModText.text("message.mission.button.locate_hover"))));
        MutableComponent cancel = ModText.text("message.mission.button.cancel")
                .m_130938_(style -> style.m_131140_(ChatFormatting.RED)
                        .m_131136_(true)
                        .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/mission cancel"))
                        .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_,
                                ModText.text("message.mission.button.cancel_hover"))));
        player.m_213846_(Component.m_237119_().m_7220_(locate)
                .m_7220_(Component.m_237113_("  "))
                .m_7220_(cancel));
    }

    /**
     * The template is read before the fields are cleared, because the rewards and the recent entry
     * depend on it.
     */
    private static void complete(ServerPlayer player) {
        MissionTemplate template = template(player);
        if (template == null) return;
        CompoundTag tag = data(player);
        // Leftover targets of this mission are discarded, so they can no longer be found by
        // `nearestObjective`.
        removeMissionTargets(player, tag);
        PlayerNinjaProgressData.addMissionPoints(player, template.missionPoints());
        // Two of the grants skip syncing; the single `syncSkills` call after the fields are
        // cleared pushes the result to the client.
        PlayerShinobiData.addJutsuPointsWithoutSync(player, template.jutsuPoints());
        PlayerSkillData.addAvailablePointsWithoutSync(player, template.skillPoints());
        int ryoReward = ryoReward(template.rank());
        giveRyo(player, ryoReward);
        remember(player, template.key());
        tag.m_128379_("Active", false);
        tag.m_128379_("ReadyToTurnIn", false);
        tag.m_128359_("Template", "");
        ModNetworking.syncSkills(player);
        player.m_213846_(ModText.text("message.mission.completed", template.missionPoints(), template.jutsuPoints(), template.skillPoints()));
        player.m_213846_(ModText.text("message.mission.ryo_reward", ryoReward));
    }

    /**
     * The Ryo payout per template rank: the two lowest ranks share 16, doubling up to 256 for
     * Kage.
     */
    private static int ryoReward(NinjaRank rank) {
        return switch (rank) {
            case ACADEMY_STUDENT, GENIN -> 16;
            case CHUNIN -> 32;
            case JONIN -> 64;
            case ANBU -> 96;
            case HALF_KAGE -> 128;
            case KAGE -> 256;
        };
    }

    /**
     * Pays in stacks of at most 64: 96 gives 64 then 32, and 256 gives four stacks of 64. A stack
     * that does not fit in the inventory is dropped at the player instead.
     */
    private static void giveRyo(ServerPlayer player, int amount) {
        for (int remaining = amount; remaining > 0; ) {
            int stackSize = Math.min(64, remaining);
            ItemStack stack = new ItemStack(ModItems.RYO.get(), stackSize);
            if (!player.m_150109_().m_36054_(stack)) player.m_36176_(stack, false);
            remaining -= stackSize;
        }
    }

    /**
     * Moves the key to the front and keeps three entries. With [a, b, c], adding d gives [d, a,
     * b], and adding b gives [b, a, c]. The list is then written back as string tags.
     */
    private static void remember(ServerPlayer player, String key) {
        List<String> recent = recent(player);
        recent.remove(key);
        recent.add(0, key);
        while (recent.size() > 3) recent.remove(recent.size() - 1);
        ListTag list = new ListTag();
        for (String value : recent) list.add(StringTag.m_129297_(value));
        data(player).m_128365_("Recent", list);
    }

    /**
     * Scans every slot of the player's inventory container and adds up the counts of stacks that
     * hold `item`.
     */
    private static int count(ServerPlayer player, Item item) {
        int total = 0;
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (stack.m_150930_(item)) total += stack.m_41613_();
        }
        return total;
    }

    /**
     * Shrinks matching stacks in slot order until `amount` is taken. `deliver` checks `count`
     * first, so the full amount is always available.
     */
    private static void consume(ServerPlayer player, Item item, int amount) {
        int remaining = amount;
        // The loop stops once `remaining` reaches zero, so later stacks are left alone.
        for (int i = 0; i < player.m_150109_().m_6643_() && remaining > 0; i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (!stack.m_150930_(item)) continue;
            int taken = Math.min(remaining, stack.m_41613_());
            stack.m_41774_(taken);
            remaining -= taken;
        }
    }

    /**
     * Fills in fields that older or partial data may lack, without touching progress. It runs
     * before `tick`, `sendProgress` and `showLocation` read the data.
     */
    private static void ensureMissionState(ServerPlayer player, MissionTemplate template) {
        CompoundTag tag = data(player);
        if (!tag.m_128403_("MissionId")) tag.m_128362_("MissionId", UUID.randomUUID());
        // A stored goal of zero or less is rerolled; otherwise a mission could count as complete
        // with no work.
        if (tag.m_128451_("Goal") <= 0) tag.m_128405_("Goal", template.goal(player.m_217043_()));
        if (template.kind() == MissionTemplate.Kind.DELIVERY && tag.m_128461_("Item").isBlank()) {
            ResourceLocation id = ForgeRegistries.ITEMS.getKey(template.deliveryItem());
            tag.m_128359_("Item", id == null ? "minecraft:oak_log" : id.toString());
        }
        // Deliveries stop here because only patrol and kill missions use a target point.
        if (template.kind() == MissionTemplate.Kind.DELIVERY) return;
        boolean missing = !tag.m_128425_("TargetX", 3) || !tag.m_128425_("TargetY", 3) || !tag.m_128425_("TargetZ", 3);
        // A target of exactly (0, 0, 0) is treated as unset, like missing int keys or a blank
        // dimension.
        boolean zero = tag.m_128451_("TargetX") == 0 && tag.m_128451_("TargetY") == 0 && tag.m_128451_("TargetZ") == 0;
        if (missing || zero || tag.m_128461_("TargetDimension").isBlank()) {
            // A new target is built around the stored giver point. A zero giver point falls back
            // to the player's position inside `createTargetPosition`.
            BlockPos origin = new BlockPos(tag.m_128451_("GiverX"), tag.m_128451_("GiverY"), tag.m_128451_("GiverZ"));
            BlockPos target = createTargetPosition(player, origin, template);
            tag.m_128405_("TargetX", target.m_123341_());
            tag.m_128405_("TargetY", target.m_123342_());
            tag.m_128405_("TargetZ", target.m_123343_());
            tag.m_128359_("TargetDimension", player.m_9236_().m_46472_().m_135782_().toString());
            // The new target point invalidates the earlier spawn state.
            tag.m_128379_("TargetsSpawned", false);
        }
    }

    private static BlockPos createTargetPosition(ServerPlayer player, BlockPos origin, MissionTemplate template) {
        BlockPos base = origin.equals(BlockPos.f_121853_) ? player.m_20183_() : origin;
        // With minimumDistance 100 and maximumDistance 200, range is 101, so the roll gives 0 to
        // 100 and distance lands from 100 to 200. `Math.max` keeps the bound at least 1 if max is
        // below min.
        int range = template.maximumDistance() - template.minimumDistance() + 1;
        for (int attempt = 0; attempt < 24; attempt++) {
            int distance = template.minimumDistance() + player.m_217043_().m_188503_(Math.max(1, range));
            double angle = player.m_217043_().m_188500_() * Math.PI * 2.0D;
            int x = base.m_123341_() + (int) Math.round(Math.cos(angle) * distance);
            int z = base.m_123343_() + (int) Math.round(Math.sin(angle) * distance);
            // The height comes from the motion-blocking heightmap without leaves, at the rolled
            // X/Z.
            int y = player.m_284548_().m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            BlockPos candidate = new BlockPos(x, y, z);
            // A candidate is kept only if it is more than 2 blocks above the level's minimum
            // height, more than 3 below its maximum, and the block below passes the state check.
            if (y > player.m_284548_().m_141937_() + 2
                    && y < player.m_284548_().m_151558_() - 3
                    && player.m_284548_().m_8055_(candidate.m_7495_()).m_60804_(player.m_284548_(), candidate.m_7495_())) {
                return candidate;
            }
        }
        // After 24 failed attempts the player's own position becomes the target.
        return player.m_20183_();
    }

    private static boolean isTargetDimension(ServerPlayer player, CompoundTag tag) {
        String targetDimension = tag.m_128461_("TargetDimension");
        // A blank dimension counts as a match, so the target checks still run.
        return targetDimension.isBlank() || targetDimension.equals(player.m_9236_().m_46472_().m_135782_().toString());
    }

    /**
     * Runs every second for kill missions. It tops up tagged targets so that the live tagged ones
     * plus the recorded progress cover the goal.
     */
    private static void spawnMissionTargets(ServerPlayer player, MissionTemplate template) {
        if (template.kind() != MissionTemplate.Kind.KILL_HOSTILE
                && template.kind() != MissionTemplate.Kind.KILL_SHINOBI) return;
        CompoundTag tag = data(player);
        // No spawning once the mission is ready, or while the player is in another dimension.
        if (tag.m_128471_("ReadyToTurnIn") || !isTargetDimension(player, tag)) return;
        BlockPos target = new BlockPos(tag.m_128451_("TargetX"), tag.m_128451_("TargetY"), tag.m_128451_("TargetZ"));
        // Spawning only happens when the player is within 144 blocks (20736 squared) of the target
        // point, counting height.
        if (player.m_20275_(target.m_123341_() + 0.5D, target.m_123342_(), target.m_123343_() + 0.5D) > 144 * 144) return;
        UUID missionId = tag.m_128342_("MissionId");
        // Counts live entities tagged with this mission id in a box 96 blocks out horizontally and
        // 64 vertically around the target.
        int existing = player.m_284548_().m_6249_(player, new AABB(target).m_82377_(96.0D, 64.0D, 96.0D),
                entity -> entity.m_6084_()
                        && entity.getPersistentData().m_128403_(MISSION_ID)
                        && missionId.equals(entity.getPersistentData().m_128342_(MISSION_ID))).size();
        // With goal 5, progress 2 and 1 existing target, 2 more are spawned. `Math.max` keeps the
        // count at zero when kills or extras exceed it.
        int count = Math.max(0, tag.m_128451_("Goal") - tag.m_128451_("Progress") - existing);
        if (count == 0) return;
        int spawned = 0;
        for (int index = 0; index < count; index++) {
            // Each spawn index gets its own point in a ring around the target.
            BlockPos spawnPos = nearbySpawnPosition(player, target, index);
            Entity entity;
            if (template.kind() == MissionTemplate.Kind.KILL_SHINOBI) {
                NarutoNpcEntity npc = ModEntities.NARUTO_NPC.get().m_20615_(player.m_284548_());
                if (npc == null) continue;
                npc.setVariant(NarutoNpcVariant.ROGUE_NINJA);
                npc.m_7678_(spawnPos.m_123341_() + 0.5D, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5D,
                        player.m_217043_().m_188501_() * 360.0F, 0.0F);
                npc.m_6518_(player.m_284548_(), player.m_284548_().m_6436_(spawnPos), MobSpawnType.EVENT, null, null);
                npc.m_21530_();
                entity = npc;
            } else {
                Mob mob = createHostile(player, template);
                if (mob == null) continue;
                mob.m_7678_(spawnPos.m_123341_() + 0.5D, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5D,
                        player.m_217043_().m_188501_() * 360.0F, 0.0F);
                mob.m_6518_(player.m_284548_(), player.m_284548_().m_6436_(spawnPos), MobSpawnType.EVENT, null, null);
                mob.m_21530_();
                entity = mob;
            }
            // The owner and mission tags are written before the entity is added, so `onKill`,
            // `nearestObjective` and cleanup can recognise it.
            entity.getPersistentData().m_128362_(MISSION_OWNER, player.m_20148_());
            entity.getPersistentData().m_128362_(MISSION_ID, missionId);
            if (player.m_284548_().m_7967_(entity)) spawned++;
        }
        // `TargetsSpawned` is set only if at least one entity was accepted into the level.
        if (spawned > 0) tag.m_128379_("TargetsSpawned", true);
    }

    /**
     * Picks one of two hostile types by template rank, on a coin flip. For the top two ranks the
     * first type comes up one time in three.
     */
    private static Mob createHostile(ServerPlayer player, MissionTemplate template) {
        return switch (template.rank()) {
            case ACADEMY_STUDENT, GENIN -> player.m_217043_().m_188499_()
                    ? EntityType.f_20501_.m_20615_(player.m_284548_())
                    : EntityType.f_20524_.m_20615_(player.m_284548_());
            case CHUNIN -> player.m_217043_().m_188499_()
                    ? EntityType.f_20524_.m_20615_(player.m_284548_())
                    : EntityType.f_20513_.m_20615_(player.m_284548_());
            case JONIN, ANBU -> player.m_217043_().m_188499_()
                    ? EntityType.f_20513_.m_20615_(player.m_284548_())
                    : EntityType.f_20493_.m_20615_(player.m_284548_());
            case HALF_KAGE, KAGE -> player.m_217043_().m_188503_(3) == 0
                    ? EntityType.f_20518_.m_20615_(player.m_284548_())
                    : EntityType.f_20493_.m_20615_(player.m_284548_());
        };
    }

    /**
     * Spreads spawns evenly around the target by index. Goal 4, index 1 gives angle π/2 and radius
     * 5, one point 5 blocks along +Z. Radius cycles through 4 to 8 as `index % 5`.
     */
    private static BlockPos nearbySpawnPosition(ServerPlayer player, BlockPos target, int index) {
        // `Math.max` avoids a division by zero when the stored goal is zero.
        double angle = Math.PI * 2.0D * index / Math.max(1, data(player).m_128451_("Goal"));
        int radius = 4 + (index % 5);
        int x = target.m_123341_() + (int) Math.round(Math.cos(angle) * radius);
        int z = target.m_123343_() + (int) Math.round(Math.sin(angle) * radius);
        int y = player.m_284548_().m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        return new BlockPos(x, y, z);
    }

    /**
     * Discards entities tagged with this mission id in every level, whatever owner they carry.
     * Without a `MissionId` there is nothing to match, so it returns early.
     */
    private static void removeMissionTargets(ServerPlayer player, CompoundTag mission) {
        if (!mission.m_128403_("MissionId")) return;
        UUID missionId = mission.m_128342_("MissionId");
        for (ServerLevel level : player.m_20194_().m_129785_()) {
            List<Entity> matches = new ArrayList<>();
            // Matches are gathered first and discarded afterwards, so the level's entity iteration
            // is not changed while it runs.
            for (Entity entity : level.m_8583_()) {
                CompoundTag entityData = entity.getPersistentData();
                if (entityData.m_128403_(MISSION_ID) && missionId.equals(entityData.m_128342_(MISSION_ID))) matches.add(entity);
            }
            for (Entity entity : matches) entity.m_146870_();
        }
    }

    /**
     * Returns the live nested compound, creating an empty one when the root key is missing or not
     * a compound. Writes to the result therefore land directly in the player's persistent data.
     */
    private static CompoundTag data(ServerPlayer player) {
        CompoundTag persistent = player.getPersistentData();
        if (!persistent.m_128425_(ROOT, 10)) persistent.m_128365_(ROOT, new CompoundTag());
        return persistent.m_128469_(ROOT);
    }

    /**
     * Replaces the new player's mission compound with a deep copy of the old one. The mission id
     * is copied too, so tagged targets stay linked to it.
     */
    public static void copy(ServerPlayer oldPlayer, ServerPlayer newPlayer) {
        newPlayer.getPersistentData().m_128365_(ROOT, data(oldPlayer).m_6426_());
    }
}
