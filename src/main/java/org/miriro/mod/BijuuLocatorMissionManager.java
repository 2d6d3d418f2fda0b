/*
 * Runs a recurring mission for players of half-kage rank or above in the shinobi world: after a
 * random delay it activates, then either reminds a half-kage to visit their village's default kage
 * or sends a half-kage messenger NPC to follow a kage. Meeting that NPC plays a paced dialogue
 * that ends by handing over a locator chart and scheduling the next mission. Mission state lives
 * in a sub-tag of the player's persistent data, which copy carries to a new player object. Running
 * dialogues live in a static map keyed by player UUID that logout clears. tick must be called
 * every server tick so dialogue lines keep their spacing.
 */
package org.miriro.mod;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;

public final class BijuuLocatorMissionManager {
    /**
     * Key of the sub-tag holding all mission state; the other key constants name fields inside
     * that sub-tag.
     */
    private static final String ROOT = "MiriRoBijuuLocatorMission";
    private static final String NEXT_DUE = "NextDue";
    private static final String ACTIVE = "Active";
    private static final String ROLE = "Role";
    private static final String NPC_VARIANT = "NpcVariant";
    private static final String NPC_UUID = "NpcUuid";
    private static final String CHART = "Chart";
    private static final String LAST_REMINDER = "LastReminder";
    /**
     * One in-game day in ticks; MAX_DELAY is 15 days, or 360000 ticks, so schedule sets the next
     * due time 1 to 360000 ticks ahead.
     */
    private static final long DAY = 24000L;
    private static final int MAX_DELAY = (int) (15 * DAY);
    /**
     * Minimum gap between half-kage reminders; DIALOGUE_INTERVAL is the gap between consecutive
     * dialogue lines.
     */
    private static final long REMINDER_INTERVAL = 300L;
    private static final long DIALOGUE_INTERVAL = 60L;
    /**
     * Shared by all players and held only in memory; while a player has an entry here, reminders,
     * messenger handling and new interactions are all skipped for them.
     */
    private static final Map<UUID, Dialogue> DIALOGUES = new HashMap<>();
    private BijuuLocatorMissionManager() {}

    public static void tick(ServerPlayer player) {
        tickDialogue(player);
        // Dialogue pacing runs every tick, while the rank, schedule and activation checks below
        // run only once every 20 ticks.
        if (player.f_19797_ % 20 != 0) return;
        NinjaRank rank = PlayerNinjaProgressData.rank(player);
        // Dropping below half-kage wipes the whole sub-tag, including any reserved chart, so a
        // later promotion starts with a fresh schedule.
        if (rank.ordinal() < NinjaRank.HALF_KAGE.ordinal()) { clearAll(player); return; }
        if (!ShinobiDimensions.isShinobiWorld(player.m_9236_())) return;
        String role = rank == NinjaRank.KAGE ? "kage" : "half_kage";
        CompoundTag data = data(player);
        // A role change, such as a half-kage becoming kage, cancels the running mission and drops
        // the due time so it is rescheduled for the new role.
        if (data.m_128441_(ROLE) && !role.equals(data.m_128461_(ROLE))) { cancelActive(player, data); data.m_128473_(NEXT_DUE); }
        data.m_128359_(ROLE, role);
        long now = player.m_284548_().m_46467_();
        // The first check with no due time only schedules; it never activates on the same pass.
        if (!data.m_128441_(NEXT_DUE)) { schedule(player, data, now); return; }
        if (!data.m_128471_(ACTIVE)) {
            if (now < data.m_128454_(NEXT_DUE)) return;
            // If activation fails, for example with no village or no usable NPC, it retries 200
            // ticks later instead of taking a new random delay.
            if (!activate(player, data, role)) data.m_128356_(NEXT_DUE, now + 200L);
            return;
        }
        if ("half_kage".equals(role)) tickHalfKageCall(player, data, now); else tickKageMessenger(player, data);
    }

    /**
     * Returns true only when the click starts the half-kage dialogue, so the caller can treat the
     * interaction as consumed.
     */
    public static boolean interact(ServerPlayer player, NarutoNpcEntity npc) {
        CompoundTag data = data(player);
        if (!data.m_128471_(ACTIVE) || !"half_kage".equals(data.m_128461_(ROLE)) || DIALOGUES.containsKey(player.m_20148_())) return false;
        NarutoNpcVariant expected = NarutoNpcVariant.fromKey(data.m_128461_(NPC_VARIANT));
        ShinobiVillage village = PlayerNinjaProgressData.village(player);
        // The clicked NPC must match the stored variant and must be the default kage of the
        // player's own village.
        if (npc.getVariant() != expected || village == null || !org.miriro.mod.VillageGovernanceData.isDefaultKage(npc.getVariant(), village)) return false;
        beginDialogue(player, data, npc, false); return true;
    }

    /**
     * Command entry point that returns 1 on success and 0 when the rank is too low. It cancels any
     * running mission and sets the due time to now, so the next 20-tick check in the shinobi world
     * activates a mission.
     */
    public static int forceDueNow(ServerPlayer player) {
        NinjaRank rank = PlayerNinjaProgressData.rank(player);
        if (rank.ordinal() < NinjaRank.HALF_KAGE.ordinal()) { player.m_213846_(Component.m_237115_("command.naruto_shinobi_nations.bijuu_locator.rank_required").m_130940_(ChatFormatting.RED)); return 0; }
        CompoundTag data = data(player);
        cancelActive(player, data);
        data.m_128359_(ROLE, rank == NinjaRank.KAGE ? "kage" : "half_kage");
        data.m_128356_(NEXT_DUE, player.m_284548_().m_46467_());
        player.m_213846_(Component.m_237115_("command.naruto_shinobi_nations.bijuu_locator.ready").m_130940_(ChatFormatting.GREEN));
        return 1;
    }

    public static void onLogout(ServerPlayer player) { DIALOGUES.remove(player.m_20148_()); }
    public static void copy(ServerPlayer oldPlayer, ServerPlayer newPlayer) {
        CompoundTag oldPersistent = oldPlayer.getPersistentData();
        // Copies the mission sub-tag into the new player's persistent data; nothing is copied if
        // the old player has none.
        if (oldPersistent.m_128441_(ROOT)) newPlayer.getPersistentData().m_128365_(ROOT, oldPersistent.m_128469_(ROOT).m_6426_());
    }

    /**
     * Sets ACTIVE first and undoes it on failure. The last reminder starts at Long.MIN_VALUE / 2,
     * so the first reminder fires at once: now minus that value is huge but, unlike now minus
     * Long.MIN_VALUE, it does not overflow into a negative number.
     */
    private static boolean activate(ServerPlayer player, CompoundTag data, String role) {
        ShinobiVillage village = PlayerNinjaProgressData.village(player); if (village == null) return false;
        data.m_128379_(ACTIVE, true); data.m_128356_(LAST_REMINDER, Long.MIN_VALUE / 2);
        if ("half_kage".equals(role)) {
            NarutoNpcVariant kage = defaultKage(village); NarutoWorldData world = NarutoWorldData.get(player.m_284548_());
            // The half-kage path needs the default kage to be alive with a known position in world
            // data; only the variant key is stored, not an entity.
            if (kage == null || !world.isAlive(kage) || world.position(kage) == null) { data.m_128379_(ACTIVE, false); data.m_128473_(CHART); return false; }
            data.m_128359_(NPC_VARIANT, kage.key()); return true;
        }
        NarutoNpcEntity messenger = findMessenger(player, village);
        if (messenger == null) { data.m_128379_(ACTIVE, false); data.m_128473_(CHART); return false; }
        // The kage path stores both the variant and the messenger's UUID, and orders the messenger
        // to follow this player.
        data.m_128359_(NPC_VARIANT, messenger.getVariant().key()); data.m_128362_(NPC_UUID, messenger.m_20148_()); messenger.assignOrder(player, NarutoNpcEntity.ShinobiOrder.FOLLOW, null);
        player.m_213846_(Component.m_237110_("message.naruto_shinobi_nations.bijuu_locator.kage_report_incoming", messenger.m_5446_()).m_130940_(ChatFormatting.GOLD));
        return true;
    }

    private static void tickHalfKageCall(ServerPlayer player, CompoundTag data, long now) {
        // Skips while a dialogue runs or until 300 ticks have passed since the last reminder.
        if (DIALOGUES.containsKey(player.m_20148_()) || now - data.m_128454_(LAST_REMINDER) < REMINDER_INTERVAL) return;
        NarutoNpcVariant kage = NarutoNpcVariant.fromKey(data.m_128461_(NPC_VARIANT)); BlockPos pos = NarutoWorldData.get(player.m_284548_()).position(kage);
        // Without a known position it returns before updating the timestamp, so the next 20-tick
        // check tries again.
        if (pos == null) return; data.m_128356_(LAST_REMINDER, now);
        player.m_213846_(Component.m_237110_("message.naruto_shinobi_nations.bijuu_locator.kage_call", kage.displayComponent(), pos.m_123341_(), pos.m_123342_(), pos.m_123343_()).m_130940_(ChatFormatting.GOLD));
    }

    private static void tickKageMessenger(ServerPlayer player, CompoundTag data) {
        // Handles only missions with a stored messenger UUID; the lookup uses the player's current
        // level.
        if (DIALOGUES.containsKey(player.m_20148_()) || !data.m_128403_(NPC_UUID)) return;
        Entity entity = player.m_284548_().m_8791_(data.m_128342_(NPC_UUID));
        // A missing or dead messenger cancels the mission and retries 200 ticks later.
        if (!(entity instanceof NarutoNpcEntity messenger) || !messenger.m_6084_()) { cancelActive(player, data); data.m_128356_(NEXT_DUE, player.m_284548_().m_46467_() + 200L); return; }
        // A squared distance of at most 16 (within 4 blocks) starts the dialogue. Otherwise the
        // follow order is reapplied if the messenger now serves another commander or has a
        // different order.
        if (messenger.m_20280_(player) <= 16.0D) { messenger.clearOrder(player); beginDialogue(player, data, messenger, true); }
        else if (!player.m_20148_().equals(messenger.getCommanderUuid()) || messenger.getShinobiOrder() != NarutoNpcEntity.ShinobiOrder.FOLLOW) messenger.assignOrder(player, NarutoNpcEntity.ShinobiOrder.FOLLOW, null);
    }

    /**
     * Looks first among entities already loaded in the shinobi level for a living NPC of the
     * player's village whose effective rank is half-kage and who is not the default kage, and
     * picks the nearest. If none is found, it walks the unique characters in world data and, for
     * each match with a known position and UUID, adds a chunk ticket of radius 2 at that position
     * before looking the UUID up.
     */
    private static NarutoNpcEntity findMessenger(ServerPlayer player, ShinobiVillage village) {
        ServerLevel shinobi = player.m_20194_().m_129880_(ShinobiDimensions.SHINOBI_WORLD); if (shinobi == null) return null;
        org.miriro.mod.VillageGovernanceData governance = org.miriro.mod.VillageGovernanceData.get(shinobi); List<NarutoNpcEntity> loaded = new ArrayList<>();
        for (Entity entity : shinobi.m_8583_()) {
            if (entity instanceof NarutoNpcEntity npc && npc.m_6084_() && VillageAffiliation.of(npc.getVariant()) == village && governance.effectiveNpcRank(npc.getVariant()) == NinjaRank.HALF_KAGE && !org.miriro.mod.VillageGovernanceData.isDefaultKage(npc.getVariant(), village)) loaded.add(npc);
        }
        if (!loaded.isEmpty()) return loaded.stream().min(Comparator.comparingDouble(player::m_20280_)).orElse(null);
        NarutoWorldData world = NarutoWorldData.get(shinobi);
        for (NarutoNpcVariant variant : NarutoNpcVariant.uniqueCharacters()) {
            if (VillageAffiliation.of(variant) != village || !world.isAlive(variant) || governance.effectiveNpcRank(variant) != NinjaRank.HALF_KAGE || org.miriro.mod.VillageGovernanceData.isDefaultKage(variant, village)) continue;
            BlockPos pos = world.position(variant); UUID uuid = world.uuid(variant); if (pos == null || uuid == null) continue;
            // If the entity is not present right after the ticket, the loop moves on and later
            // retries can find it.
            shinobi.m_7726_().m_8387_(NarutoNpcEntity.LOOKUP_TICKET, new ChunkPos(pos), 2, uuid); Entity entity = shinobi.m_8791_(uuid); if (entity instanceof NarutoNpcEntity npc && npc.m_6084_()) return npc;
        }
        return null;
    }

    private static void beginDialogue(ServerPlayer player, CompoundTag data, NarutoNpcEntity npc, boolean playerIsKage) {
        // Reuses a stored chart so a restarted dialogue keeps the same target, and creates one
        // only on first use.
        ItemStack chart = data.m_128441_(CHART) ? ItemStack.m_41712_(data.m_128469_(CHART)) : BijuuLocatorChartItem.createMissionChart(player);
        // The chart is saved into the mission data before the dialogue runs, so a cancellation can
        // release its reservation.
        data.m_128365_(CHART, chart.m_41739_(new CompoundTag())); TargetDetails details = targetDetails(player, chart);
        List<Component> lines = playerIsKage ? kageDialogue(player, npc, details) : halfKageDialogue(player, npc, details);
        // nextMessage starts at now, so the immediate tickDialogue call sends the first line at
        // once.
        DIALOGUES.put(player.m_20148_(), new Dialogue(lines, 0, player.m_284548_().m_46467_(), chart)); tickDialogue(player);
    }

    private static List<Component> halfKageDialogue(ServerPlayer player, NarutoNpcEntity kage, TargetDetails target) {
        // Six lines; the fourth uses the sealed or wild report key with the beast name and the
        // target's x, y and z.
        return java.util.List.of(
                speech(kage.m_5446_(), "message.naruto_shinobi_nations.bijuu_locator.half.1"),
                speech(player.m_5446_(), "message.naruto_shinobi_nations.bijuu_locator.half.2"),
                speech(kage.m_5446_(), "message.naruto_shinobi_nations.bijuu_locator.half.3", target.beast),
                speech(kage.m_5446_(), target.reportKey, target.beast, target.position.m_123341_(), target.position.m_123342_(), target.position.m_123343_()),
                speech(kage.m_5446_(), "message.naruto_shinobi_nations.bijuu_locator.half.5"),
                speech(player.m_5446_(), "message.naruto_shinobi_nations.bijuu_locator.half.6"));
    }

    private static List<Component> kageDialogue(ServerPlayer player, NarutoNpcEntity messenger, TargetDetails target) {
        return java.util.List.of(
                speech(messenger.m_5446_(), "message.naruto_shinobi_nations.bijuu_locator.kage.1"),
                speech(player.m_5446_(), "message.naruto_shinobi_nations.bijuu_locator.kage.2"),
                speech(messenger.m_5446_(), "message.naruto_shinobi_nations.bijuu_locator.kage.3", target.beast),
                speech(messenger.m_5446_(), target.reportKey, target.beast, target.position.m_123341_(), target.position.m_123342_(), target.position.m_123343_()),
                speech(messenger.m_5446_(), "message.naruto_shinobi_nations.bijuu_locator.kage.5"),
                speech(player.m_5446_(), "message.naruto_shinobi_nations.bijuu_locator.kage.6"));
    }

    private static Component speech(Component speaker, String key, Object... args) {
        // Wraps a speaker and a translated line in the shared dialogue-line format, coloured
        // yellow.
        return Component.m_237110_("message.naruto_shinobi_nations.bijuu_locator.dialogue_line", speaker, Component.m_237110_(key, args)).m_130940_(ChatFormatting.YELLOW);
    }

    private static TargetDetails targetDetails(ServerPlayer player, ItemStack chart) {
        // A chart without a readable type falls back to the Kurama name, and the target position
        // defaults to the player's own position.
        CompoundTag tag = chart.m_41783_(); BijuuType type = tag == null ? null : BijuuType.byKey(tag.m_128461_("BijuuType"));
        Component beast = Component.m_237115_("bijuu.naruto_shinobi_nations." + (type == null ? BijuuType.KURAMA.key() : type.key())); BlockPos position = player.m_20183_(); boolean sealed = false;
        if (tag != null && tag.m_128403_("BijuuLineage")) {
            UUID lineage = tag.m_128342_("BijuuLineage"); BijuuWorldData data = BijuuWorldData.get(player.m_284548_());
            BijuuWorldData.Resolved resolved = data.resolve(player.m_20194_(), lineage); if (resolved != null) position = resolved.position();
            // The position comes from the lineage when it resolves. The target counts as sealed
            // when the lineage's holder is a player or an entity.
            BijuuWorldData.Entry entry = data.entry(lineage).orElse(null); sealed = entry != null && (entry.kind() == BijuuWorldData.HolderKind.PLAYER || entry.kind() == BijuuWorldData.HolderKind.ENTITY);
        }
        String report = sealed ? "message.naruto_shinobi_nations.bijuu_locator.report.sealed" : "message.naruto_shinobi_nations.bijuu_locator.report.wild";
        return new TargetDetails(beast, position, report);
    }

    private static void tickDialogue(ServerPlayer player) {
        Dialogue dialogue = DIALOGUES.get(player.m_20148_()); if (dialogue == null) return; long now = player.m_284548_().m_46467_(); if (now < dialogue.nextMessage) return;
        // One line per 60 ticks: with six lines sent at t, t+60 through t+300, the chart is handed
        // over on the first call at or after t+360.
        if (dialogue.index < dialogue.lines.size()) { player.m_213846_(dialogue.lines.get(dialogue.index)); dialogue.index++; dialogue.nextMessage = now + DIALOGUE_INTERVAL; return; }
        // Completion clears the mission fields without releasing the chart's reservation, because
        // the chart is delivered, and then schedules the next mission.
        giveChart(player, dialogue.chart); CompoundTag data = data(player); data.m_128379_(ACTIVE, false); data.m_128473_(CHART); data.m_128473_(NPC_UUID); data.m_128473_(NPC_VARIANT); schedule(player, data, now); DIALOGUES.remove(player.m_20148_());
        player.m_213846_(Component.m_237115_("message.naruto_shinobi_nations.bijuu_locator.received").m_130940_(ChatFormatting.GREEN));
    }

    /**
     * Empty stacks are skipped; a chart that does not fit in the inventory is dropped as an item
     * instead.
     */
    private static void giveChart(ServerPlayer player, ItemStack chart) { if (chart.m_41619_()) return; if (!player.m_150109_().m_36054_(chart)) player.m_36176_(chart, false); }
    private static void schedule(ServerPlayer player, CompoundTag data, long now) { data.m_128356_(NEXT_DUE, now + 1L + player.m_217043_().m_188503_(MAX_DELAY)); }
    /**
     * Cancels the running mission and leaves the due time unchanged; callers that want a new time
     * set or remove it themselves.
     */
    private static void cancelActive(ServerPlayer player, CompoundTag data) {
        DIALOGUES.remove(player.m_20148_());
        if (data.m_128403_(NPC_UUID) && player.m_20194_() != null) {
            ServerLevel shinobi = player.m_20194_().m_129880_(ShinobiDimensions.SHINOBI_WORLD); Entity entity = shinobi == null ? null : shinobi.m_8791_(data.m_128342_(NPC_UUID));
            // Clears the follow order only if the stored NPC can be found in the shinobi level.
            if (entity instanceof NarutoNpcEntity npc) npc.clearOrder(player);
        }
        releaseUnusedReservation(player, data); data.m_128379_(ACTIVE, false); data.m_128473_(CHART); data.m_128473_(NPC_UUID); data.m_128473_(NPC_VARIANT);
    }

    private static void releaseUnusedReservation(ServerPlayer player, CompoundTag data) {
        // Only a stored chart marked PlannedSpawn that carries a lineage frees its lineage entry
        // in the bijuu world data.
        if (!data.m_128441_(CHART)) return; ItemStack chart = ItemStack.m_41712_(data.m_128469_(CHART)); CompoundTag tag = chart.m_41783_();
        if (tag != null && tag.m_128471_("PlannedSpawn") && tag.m_128403_("BijuuLineage")) BijuuWorldData.get(player.m_284548_()).remove(tag.m_128342_("BijuuLineage"));
    }
    private static void clearAll(ServerPlayer player) { CompoundTag persistent = player.getPersistentData(); if (!persistent.m_128441_(ROOT)) return; cancelActive(player, persistent.m_128469_(ROOT)); persistent.m_128473_(ROOT); }
    /**
     * Creates the sub-tag on first access and returns the tag held in persistent data, so changes
     * made to it persist.
     */
    private static CompoundTag data(ServerPlayer player) { CompoundTag persistent = player.getPersistentData(); if (!persistent.m_128441_(ROOT)) persistent.m_128365_(ROOT, new CompoundTag()); return persistent.m_128469_(ROOT); }
    /**
     * Maps each village to its default kage and returns null when there is no village.
     */
    private static NarutoNpcVariant defaultKage(ShinobiVillage village) { return village == null ? null : switch (village) { case LEAF -> NarutoNpcVariant.TSUNADE; case SAND -> NarutoNpcVariant.GAARA; case MIST -> NarutoNpcVariant.MEI; case CLOUD -> NarutoNpcVariant.RAIKAGE; case STONE -> NarutoNpcVariant.ONOKI; }; }

    private record TargetDetails(Component beast, BlockPos position, String reportKey) {}
    /**
     * Tracks progress through one dialogue: index is the next line to send and nextMessage is the
     * earliest tick for it, both changed in place by tickDialogue.
     */
    private static final class Dialogue { private final List<Component> lines; private final ItemStack chart; private int index; private long nextMessage; private Dialogue(List<Component> lines, int index, long nextMessage, ItemStack chart) { this.lines = lines; this.index = index; this.nextMessage = nextMessage; this.chart = chart; } }
}
