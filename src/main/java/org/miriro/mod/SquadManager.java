/*
 * Tracks which NPCs follow a player as squad members, limits recruiting by village, faction and
 * rank caps, sends squad orders across selected chunks, and pushes squad state to the client. The
 * members scan underlies recruit, adjust, applyOrder and sync, so all of them see the same sorted
 * list. Selected chunks persist in the player's persistent data under one root compound. Surface
 * map tiles are streamed in batches: sync with the map flag stores a transfer in a shared
 * per-player map, tickSurfaceMapSync must then be called repeatedly to drain it, and
 * cancelSurfaceMapSync drops it.
 */
package org.miriro.mod;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.network.PacketDistributor;

public final class SquadManager {

    private static final String ROOT = "MiriRoSquad";
    /**
     * Amount by which adjust grows the player's bounding box when it searches for unowned NPCs to
     * recruit.
     */
    private static final double RECRUIT_RANGE = 2048.0D;
    /**
     * Batch size for tickSurfaceMapSync; a 100-tile transfer goes out as 48, 48 and 4 over three
     * calls.
     */
    private static final int SURFACE_TILES_PER_TICK = 48;
    /**
     * Shared static state keyed by player id, so each player has at most one pending transfer and
     * starting a new sync replaces the old one.
     */
    private static final Map<UUID, SurfaceMapTransfer> SURFACE_MAP_TRANSFERS = new HashMap<>();

    private SquadManager() {}

    /**
     * Each order maps to a ShinobiOrder in applyOrder; key builds the translation key for the
     * confirmation message.
     */
    public enum SquadOrder {
        RETREAT_VILLAGE("retreat_village"), DEFEND_AREA("defend_area"), ATTACK_AREA("attack_area"),
        ATTACK_EVERYTHING("attack_everything"), ATTACK_HOSTILES("attack_hostiles"),
        FOLLOW_ME("follow_me"), WAIT_HERE("wait_here");

        private final String key;

        SquadOrder(String key) {
            this.key = key;
        }

        public String key() {
            return key;
        }
    }

    /**
     * Scans every server level for NPCs whose commander id equals this player's id, then sorts by
     * effective rank ordinal and then display name. That fixed order decides the client's row
     * order and which chunk each member gets in applyOrder.
     */
    public static List<NarutoNpcEntity> members(ServerPlayer player) {
        List<NarutoNpcEntity> matches = new ArrayList<>();
        for (ServerLevel level : player.m_20194_().m_129785_()) {
            for (Entity entity : level.m_8583_()) {
                if (entity instanceof NarutoNpcEntity npc && npc.m_6084_()
                        && player.m_20148_().equals(npc.getCommanderUuid())) {
                    matches.add(npc);
                }
            }
        }
        matches.sort(Comparator.comparing((NarutoNpcEntity npc) -> effectiveRank(player, npc).ordinal())
                .thenComparing(npc -> npc.m_5446_().getString()));
        return matches;
    }

    /**
     * Counts current members that share the NPC's effective rank against limit; a negative
     * capacity means no cap. Example: a JONIN commander with three CHUNIN members gets capacity 3
     * and count 3, so a fourth CHUNIN is refused. Success only sets FOLLOW for this player and
     * does not call sync.
     */
    public static boolean recruit(ServerPlayer player, NarutoNpcEntity npc, boolean notify) {
        NinjaRank memberRank = effectiveRank(player, npc);
        if (!canRecruit(player, npc, memberRank)) {
            if (notify) player.m_213846_(ModText.text("message.squad.cannot_recruit"));
            return false;
        }
        NinjaRank commanderRank = PlayerNinjaProgressData.rank(player);
        int capacity = limit(commanderRank, memberRank);
        long activeWithinRank = members(player).stream()
                .filter(member -> effectiveRank(player, member) == memberRank).count();
        if (capacity >= 0 && activeWithinRank >= capacity) {
            if (notify) player.m_213846_(ModText.text("message.squad.rank_limit", memberRank.displayComponent(), capacity));
            return false;
        }
        npc.assignOrder(player, NarutoNpcEntity.ShinobiOrder.FOLLOW, null);
        if (notify) player.m_213846_(ModText.text("message.npc.following", npc.m_5446_()));
        return true;
    }

    public static void release(ServerPlayer player, NarutoNpcEntity npc, boolean notify) {
        // NPCs commanded by anyone else are left alone, so one player cannot clear another
        // player's member.
        if (!player.m_20148_().equals(npc.getCommanderUuid())) return;
        npc.clearOrder(player);
        if (notify) player.m_213846_(ModText.text("message.npc.stopped_following", npc.m_5446_()));
    }

    public static void releaseAll(ServerPlayer player) {
        for (NarutoNpcEntity npc : members(player)) npc.clearOrder(player);
        sync(player);
    }

    /**
     * Only the sign of delta matters, so each call moves at most one NPC. Positive recruits the
     * closest unowned NPC of the rank, negative releases that rank's member farthest from the
     * player, and zero only resyncs.
     */
    public static void adjust(ServerPlayer player, NinjaRank memberRank, int delta) {
        if (delta > 0) {
            NarutoNpcEntity nearby = player.m_284548_().m_6443_(
                    NarutoNpcEntity.class,
                    player.m_20191_().m_82400_(RECRUIT_RANGE),
                    npc -> npc.getCommanderUuid() == null
                            && effectiveRank(player, npc) == memberRank
                            && canRecruit(player, npc, memberRank))
                    .stream()
                    .min(Comparator.comparingDouble(player::m_20280_))
                    .orElse(null);
            if (nearby == null) {
                player.m_213846_(ModText.text("message.squad.no_nearby", memberRank.displayComponent()));
            } else {
                recruit(player, nearby, true);
            }
        } else if (delta < 0) {
            NarutoNpcEntity member = members(player).stream()
                    .filter(npc -> effectiveRank(player, npc) == memberRank)
                    .max(Comparator.comparingDouble(player::m_20280_))
                    .orElse(null);
            if (member != null) release(player, member, true);
        }
        sync(player);
    }

    public static void applyOrder(ServerPlayer player, SquadOrder order, List<UUID> selectedNpcs, List<Long> selectedChunks) {
        // Passed chunks are deduplicated and capped at 512. An empty or null list reuses the
        // stored selection. The result is saved back so later syncs report it.
        List<Long> chunks = selectedChunks == null || selectedChunks.isEmpty()
                ? selectedChunks(player) : selectedChunks.stream().distinct().limit(512L).toList();
        // Keeps the modulo below from dividing by zero; the player's current chunk becomes the
        // only target.
        if (chunks.isEmpty()) chunks = List.of(player.m_146902_().m_45588_());
        setSelectedChunks(player, chunks);

        // An empty selection means the order applies to every member.
        Set<UUID> selected = selectedNpcs == null ? Set.of() : Set.copyOf(selectedNpcs);
        BlockPos village = villageCenter(player);
        int index = 0;
        for (NarutoNpcEntity npc : members(player)) {
            // Skipped members do not advance index. With three chunks, the first, fourth and
            // seventh affected members share the first chunk.
            if (!selected.isEmpty() && !selected.contains(npc.m_20148_())) continue;
            // Spread the affected members over the selected chunks in turn
            long chunkKey = chunks.get(index % chunks.size());
            ChunkPos chunk = new ChunkPos(chunkKey);
            // Target is the chunk's middle column, raised to the surface heightmap that ignores
            // leaves.
            BlockPos target = chunkCenter(player.m_284548_(), chunk.f_45578_, chunk.f_45579_);
            switch (order) {
                // RETREAT ignores the chunk and uses the village center, FOLLOW_ME passes no
                // position, and WAIT_HERE pins each NPC to its own current position.
                case RETREAT_VILLAGE -> npc.assignOrder(player, NarutoNpcEntity.ShinobiOrder.RETREAT, village);
                case DEFEND_AREA -> npc.assignOrder(player, NarutoNpcEntity.ShinobiOrder.DEFEND_AREA, target);
                case ATTACK_AREA -> npc.assignOrder(player, NarutoNpcEntity.ShinobiOrder.ATTACK_AREA, target);
                case ATTACK_EVERYTHING -> npc.assignOrder(player, NarutoNpcEntity.ShinobiOrder.ATTACK_ALL, target);
                case ATTACK_HOSTILES -> npc.assignOrder(player, NarutoNpcEntity.ShinobiOrder.ATTACK_HOSTILES, target);
                case FOLLOW_ME -> npc.assignOrder(player, NarutoNpcEntity.ShinobiOrder.FOLLOW, null);
                case WAIT_HERE -> npc.assignOrder(player, NarutoNpcEntity.ShinobiOrder.GUARD, npc.m_20183_());
            }
            index++;
        }
        // index now equals the number of NPCs that received the order.
        player.m_213846_(ModText.text("message.squad.order_sent", index, ModText.text("squad.order." + order.key())));
        sync(player);
    }

    public static void sync(ServerPlayer player) {
        sync(player, false);
    }

    /**
     * With the map flag, the chunk list in the squad packet is replaced by the player's current
     * chunk, and tile streaming may follow.
     */
    public static void sync(ServerPlayer player, boolean includeSurfaceMap) {
        List<ClientboundSquadDataPacket.Member> rows = members(player).stream()
                .map(npc -> new ClientboundSquadDataPacket.Member(npc.m_20148_(), npc.m_5446_().getString(),
                        effectiveRank(player, npc).key(), npc.getShinobiOrder().name().toLowerCase()))
                .collect(Collectors.toList());
        ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new ClientboundSquadDataPacket(PlayerNinjaProgressData.rank(player).key(),
                        includeSurfaceMap ? List.of(player.m_146902_().m_45588_())
                                : selectedChunks(player), rows, includeSurfaceMap,
                        AffiliationRosterManager.canManage(player)));

        // Tiles are only queued in the shinobi dimension; elsewhere the packet's map flag is sent
        // but no tiles follow.
        if (includeSurfaceMap && ShinobiDimensions.isShinobiWorld(player.m_284548_())) {
            ShinobiSurfaceMapData map = ShinobiSurfaceMapData.get(player.m_284548_());
            map.queueLoadedArea(player.m_284548_(), player.m_146902_(),
                    player.m_20194_().m_6846_().m_11312_());
            String requestedMapId = map.mapId();
            List<Map.Entry<Long, ShinobiSurfaceMapData.SurfaceTile>> nearbyFirst =
                    new ArrayList<>(map.snapshot().entrySet());
            ChunkPos center = player.m_146902_();
            // Tiles closest to the player are sent first
            nearbyFirst.sort(Comparator.comparingLong(entry -> {
                ChunkPos chunk = new ChunkPos(entry.getKey());
                // Squared chunk distance is computed in long so large coordinates cannot overflow.
                // For example, dx = 3 and dz = 4 give 25.
                long dx = (long) chunk.f_45578_ - center.f_45578_, dz = (long) chunk.f_45579_ - center.f_45579_;
                return dx * dx + dz * dz;
            }));
            beginSurfaceMapSync(player, requestedMapId, nearbyFirst);
        }
    }

    /**
     * The tile-less packet carrying the map id goes out before any tiles. An empty list clears any
     * stale transfer instead of storing one.
     */
    private static void beginSurfaceMapSync(ServerPlayer player, String requestedMapId,
                                            List<Map.Entry<Long, ShinobiSurfaceMapData.SurfaceTile>> tiles) {
        ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new ClientboundSurfaceMapPacket(requestedMapId, false, Map.of()));
        if (tiles.isEmpty()) SURFACE_MAP_TRANSFERS.remove(player.m_20148_());
        else SURFACE_MAP_TRANSFERS.put(player.m_20148_(), new SurfaceMapTransfer(requestedMapId, tiles));
    }

    /**
     * Each call sends the next slice of up to SURFACE_TILES_PER_TICK tiles and advances nextIndex.
     * The transfer is removed once the index reaches the end, so later calls return at once.
     */
    public static void tickSurfaceMapSync(ServerPlayer player) {
        SurfaceMapTransfer transfer = SURFACE_MAP_TRANSFERS.get(player.m_20148_());
        if (transfer == null) return;
        Map<Long, ShinobiSurfaceMapData.SurfaceTile> chunk = new HashMap<>();
        int end = Math.min(transfer.tiles.size(), transfer.nextIndex + SURFACE_TILES_PER_TICK);
        while (transfer.nextIndex < end) {
            Map.Entry<Long, ShinobiSurfaceMapData.SurfaceTile> entry = transfer.tiles.get(transfer.nextIndex++);
            chunk.put(entry.getKey(), entry.getValue());
        }
        if (!chunk.isEmpty())
            ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new ClientboundSurfaceMapPacket(transfer.mapId, false, chunk));
        if (transfer.nextIndex >= transfer.tiles.size()) SURFACE_MAP_TRANSFERS.remove(player.m_20148_());
    }

    public static void cancelSurfaceMapSync(ServerPlayer player) {
        SURFACE_MAP_TRANSFERS.remove(player.m_20148_());
    }

    /**
     * Builds one packet with the single tile and shares it across every player in the level. With
     * no players it returns before the map data is looked up.
     */
    public static void broadcastSurfaceTile(ServerLevel level, long position,
                                            ShinobiSurfaceMapData.SurfaceTile tile) {
        if (level.m_6907_().isEmpty()) return;
        ClientboundSurfaceMapPacket packet = new ClientboundSurfaceMapPacket(
                ShinobiSurfaceMapData.get(level).mapId(), false, Map.of(position, tile));
        for (ServerPlayer player : level.m_6907_())
            ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
    }

    /**
     * Cursor over one player's sorted tile list; nextIndex is the first tile not yet sent.
     */
    private static final class SurfaceMapTransfer {
        private final String mapId;
        private final List<Map.Entry<Long, ShinobiSurfaceMapData.SurfaceTile>> tiles;
        private int nextIndex;

        private SurfaceMapTransfer(String mapId, List<Map.Entry<Long, ShinobiSurfaceMapData.SurfaceTile>> tiles) {
            this.mapId = mapId;
            this.tiles = tiles;
        }
    }

    // Returns -1 when the commander has no limit
    public static int limit(NinjaRank commander, NinjaRank member) {
        // KAGE returns before the switch. Any other commander rank, or member rank, not listed
        // gets 0, which canRecruit treats as not recruitable. Example: HALF_KAGE may hold 16
        // CHUNIN but no HALF_KAGE members.
        if (commander == NinjaRank.KAGE) return -1;
        return switch (commander) {
            case CHUNIN -> member == NinjaRank.GENIN ? 3 : 0;
            case JONIN -> member == NinjaRank.GENIN ? 5 : member == NinjaRank.CHUNIN ? 3 : 0;
            case ANBU -> switch (member) {
                case GENIN -> 10;
                case CHUNIN -> 5;
                case JONIN -> 3;
                default -> 0;
            };
            case HALF_KAGE -> switch (member) {
                case GENIN -> 20;
                case CHUNIN -> 16;
                case JONIN -> 10;
                case ANBU -> 5;
                default -> 0;
            };
            default -> 0;
        };
    }

    /**
     * Rejects NPCs owned by another player. A KAGE-ranked Akatsuki member may take any
     * Akatsuki-faction NPC regardless of village. Otherwise the villages must match and the cap
     * must allow at least one. Current members are not counted here; recruit does that.
     */
    private static boolean canRecruit(ServerPlayer player, NarutoNpcEntity npc, NinjaRank npcRank) {
        UUID owner = npc.getCommanderUuid();
        if (owner != null && !owner.equals(player.m_20148_())) return false;
        NinjaRank rank = PlayerNinjaProgressData.rank(player);
        if (AffiliationManager.isAkatsukiMember(player) && rank == NinjaRank.KAGE
                && npc.getVariant().faction() == NarutoNpcVariant.Faction.AKATSUKI)
            return true;
        ShinobiVillage villageKey = PlayerNinjaProgressData.village(player);
        if (villageKey == null || VillageAffiliation.of(npc.getVariant()) != villageKey) return false;
        return rank == NinjaRank.KAGE || limit(rank, npcRank) > 0;
    }

    private static NinjaRank effectiveRank(ServerPlayer player, NarutoNpcEntity npc) {
        // Governance data comes from the player's current level, not the NPC's level.
        VillageGovernanceData governance = VillageGovernanceData.get(player.m_284548_());
        return governance.effectiveNpcRank(npc.getVariant());
    }

    private static BlockPos chunkCenter(ServerLevel level, int chunkX, int chunkZ) {
        // Example: chunk -1 gives x = -8, the middle of blocks -16 to -1.
        int x = chunkX * 16 + 8;
        int z = chunkZ * 16 + 8;
        return level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, new BlockPos(x, 0, z));
    }

    private static BlockPos villageCenter(ServerPlayer player) {
        ShinobiVillage village = PlayerNinjaProgressData.village(player);
        // Each village maps to its zone. A player with no village falls back to the player's own
        // position.
        ShinobiMapZones.Zone zone = village == null ? null : switch (village) {
            case LEAF -> ShinobiMapZones.Zone.KONOHA;
            case SAND -> ShinobiMapZones.Zone.SUNAGAKURE;
            case MIST -> ShinobiMapZones.Zone.KIRIGAKURE;
            case CLOUD -> ShinobiMapZones.Zone.KUMOGAKURE;
            case STONE -> ShinobiMapZones.Zone.IWAGAKURE;
        };
        if (zone == null) return player.m_20183_();
        return player.m_284548_().m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, zone.horizontalCenter());
    }

    private static CompoundTag data(ServerPlayer player) {
        CompoundTag tag = player.getPersistentData();
        // Creates the root compound on first access so callers can write into it directly.
        if (!tag.m_128441_(ROOT)) tag.m_128365_(ROOT, new CompoundTag());
        return tag.m_128469_(ROOT);
    }

    /**
     * Reads the packed SelectedChunks array first, then the separate X and Z ints, then the
     * player's current chunk. The result is therefore never empty.
     */
    public static List<Long> selectedChunks(ServerPlayer player) {
        CompoundTag tag = data(player);
        long[] array = tag.m_128467_("SelectedChunks");
        if (array.length > 0) return Arrays.stream(array).boxed().toList();
        if (tag.m_128441_("SelectedChunkX") && tag.m_128441_("SelectedChunkZ")) {
            return List.of(ChunkPos.m_45589_(tag.m_128451_("SelectedChunkX"), tag.m_128451_("SelectedChunkZ")));
        }
        return List.of(player.m_146902_().m_45588_());
    }

    private static void setSelectedChunks(ServerPlayer player, List<Long> chunks) {
        data(player).m_128388_("SelectedChunks", chunks.stream().mapToLong(Long::longValue).toArray());
    }
}
