/*
 * Spawns the mod's ninja NPCs on a schedule driven by the per-level tick entry point, which splits
 * into an overworld branch and a shinobi-world branch. In the shinobi world it upgrades stored
 * spawn zones, runs merchant upkeep, then refills missing unique characters, village patrols,
 * rogue ambush teams and wilderness wanderers at separate intervals. Each spawner picks a variant,
 * searches for a standable surface column near a player or inside a map zone, and hands off to one
 * of three spawn helpers that create, place and register the entity. Settings data gates every
 * branch, and population counts near players or per village cap how many NPCs accumulate.
 */
package org.miriro.mod;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

public final class NarutoNpcSpawnManager {
    /**
     * Passed to the world data's zone upgrade on every shinobi-world tick.
     */
    private static final int SPAWN_ZONE_VERSION = 2;
    /**
     * Distance from a major village inside which wilderness spawns and their search positions are
     * rejected.
     */
    private static final int VILLAGE_SPAWN_BUFFER = 100;
    /**
     * Wilderness attempts run when the time value is a multiple of 1200.
     */
    private static final long WILDERNESS_SPAWN_INTERVAL_TICKS = 1200L;
    /**
     * Per-player roll: the attempt continues only when the random float is at or below 0.12, so
     * roughly 12% of eligible players get a spawn try each cycle.
     */
    private static final float WILDERNESS_SPAWN_CHANCE = 0.12F;
    /**
     * Cap on non-clone, non-unique NPCs within the expanded box around a player before wilderness
     * spawns stop for that player.
     */
    private static final int MAX_WILDERNESS_POPULATION_NEAR_PLAYER = 8;
    private static final long ROGUE_TEAM_SPAWN_INTERVAL_TICKS = 2400L;
    /**
     * Rogue teams are far rarer than wanderers: a roll above 0.008 skips the player, so under 1%
     * per 2400-tick cycle.
     */
    private static final float ROGUE_TEAM_SPAWN_CHANCE = 0.008F;
    /**
     * Counts every ROGUE_NINJA near the player, shadow clones included, within a 96 box.
     */
    private static final int MAX_ROGUE_NINJA_NEAR_PLAYER = 4;
    private static final long OVERWORLD_SPAWN_INTERVAL_TICKS = 1200L;
    private static final float OVERWORLD_SPAWN_CHANCE = 0.12F;
    /**
     * Overworld cap counts all non-clone NPCs near the player, uniques included.
     */
    private static final int MAX_OVERWORLD_SHINOBI_NEAR_PLAYER = 8;
    /**
     * Every variant except MISSION_BROKER; filtered further per settings and uniqueness when an
     * overworld spawn is attempted.
     */
    private static final List<NarutoNpcVariant> OVERWORLD_SHINOBI = List.of(
            NarutoNpcVariant.values()).stream()
            .filter(variant -> variant != NarutoNpcVariant.MISSION_BROKER)
            .toList();
    /**
     * Fixed pool of seventeen: the genin, chunin and jonin of five villages plus ANBU and
     * ROGUE_NINJA.
     */
    private static final List<NarutoNpcVariant> WILDERNESS_SHINOBI = List.of(
            NarutoNpcVariant.LEAF_GENIN,
            NarutoNpcVariant.LEAF_CHUNIN,
            NarutoNpcVariant.LEAF_JONIN,
            NarutoNpcVariant.SAND_GENIN,
            NarutoNpcVariant.SAND_CHUNIN,
            NarutoNpcVariant.SAND_JONIN,
            NarutoNpcVariant.MIST_GENIN,
            NarutoNpcVariant.MIST_CHUNIN,
            NarutoNpcVariant.MIST_JONIN,
            NarutoNpcVariant.CLOUD_GENIN,
            NarutoNpcVariant.CLOUD_CHUNIN,
            NarutoNpcVariant.CLOUD_JONIN,
            NarutoNpcVariant.STONE_GENIN,
            NarutoNpcVariant.STONE_CHUNIN,
            NarutoNpcVariant.STONE_JONIN,
            NarutoNpcVariant.ANBU,
            NarutoNpcVariant.ROGUE_NINJA
    );
    /**
     * Every variant whose unique() is true; used both to refill missing uniques and to block
     * village spawns while any of that village's uniques is absent.
     */
    private static final List<NarutoNpcVariant> UNIQUE_SHINOBI = List.of(NarutoNpcVariant.values()).stream()
            .filter(NarutoNpcVariant::unique)
            .toList();

    private NarutoNpcSpawnManager() {
    }

    /**
     * Entry point called with a server level; the overworld branch returns early, so nothing below
     * it runs there.
     */
    public static void tick(ServerLevel level) {
        // No players means no spawn searches, since every spawner works relative to a player.
        if (level.m_6907_().isEmpty()) {
            return;
        }

        // The overworld never reaches the shinobi-world zone upgrade or settings checks below.
        if (level.m_46472_().equals(Level.f_46428_)) {
            spawnOverworldShinobi(level);
            return;
        }

        if (!ShinobiDimensions.isShinobiWorld(level)) {
            return;
        }

        // Runs before any spawner on every shinobi-world tick, so zones are upgraded to version 2
        // before positions are looked up.
        NarutoWorldData.get(level).upgradeSpawnZones(SPAWN_ZONE_VERSION);
        long time = level.m_46467_();
        // Merchant upkeep runs even when shinobi spawns are disabled, because the settings check
        // comes after it.
        if (time % 200L == 0L) {
            ShinobiVillagerMerchantManager.tick(level);
        }
        ShinobiWorldSettingsData settings = ShinobiWorldSettingsData.get(level);
        if (!settings.shinobiWorldShinobiSpawns()) {
            return;
        }
        // Every 200 ticks; because 1200 and 2400 are multiples of 200, at time 2400 all four
        // spawners run in one tick in the order uniques, patrols, rogues, wilderness.
        if (time % 200L == 0L) {
            spawnMissingUniqueShinobi(level);
            spawnRankedPatrols(level);
        }
        if (time % ROGUE_TEAM_SPAWN_INTERVAL_TICKS == 0L) {
            spawnRogueTeams(level);
        }
        if (time % WILDERNESS_SPAWN_INTERVAL_TICKS == 0L) {
            spawnWildernessShinobi(level);
        }
    }

    /**
     * Either overworld setting enables the pass; each one then decides which half of the variant
     * pool is allowed.
     */
    private static void spawnOverworldShinobi(ServerLevel level) {
        ShinobiWorldSettingsData settings = ShinobiWorldSettingsData.get(level);
        if (!settings.overworldShinobiSpawns() && !settings.overworldHostileShinobiSpawns()) {
            return;
        }
        // Interval check comes after the settings read, so the settings are looked up on every
        // overworld tick.
        if (level.m_46467_() % OVERWORLD_SPAWN_INTERVAL_TICKS != 0L) {
            return;
        }

        for (ServerPlayer player : level.m_6907_()) {
            // Rolled once per player; a player whose roll fails is skipped this cycle.
            if (level.f_46441_.m_188501_() > OVERWORLD_SPAWN_CHANCE) {
                continue;
            }
            // The player's box is widened by 128 on each side and shadow clones are left out of
            // the count.
            AABB nearby = player.m_20191_().m_82400_(128.0D);
            int loadedCount = level.m_6443_(NarutoNpcEntity.class, nearby, npc -> !npc.isShadowClone()).size();
            if (loadedCount >= MAX_OVERWORLD_SHINOBI_NEAR_PLAYER) {
                continue;
            }

            // Hostile variants need the hostile setting; others need the general setting and a
            // village affiliation, so unaffiliated non-hostile variants never appear here. Uniques
            // already present are excluded to avoid duplicates.
            List<NarutoNpcVariant> available = OVERWORLD_SHINOBI.stream()
                    .filter(variant -> variant.hostile()
                            ? settings.overworldHostileShinobiSpawns()
                            : settings.overworldShinobiSpawns() && VillageAffiliation.of(variant) != null)
                    .filter(variant -> !variant.unique() || !NarutoNpcPopulationManager.isUniquePresent(level, variant))
                    .toList();
            if (available.isEmpty()) {
                continue;
            }

            NarutoNpcVariant variant = randomVariant(level, available);
            // The search covers 40 to 88 blocks from the player with a fresh random seed per
            // player.
            BlockPos candidate = findOverworldPositionNear(level, player, 40, 88, level.f_46441_.m_188502_());
            if (candidate != null) {
                spawnOverworld(level, variant, candidate);
            }
        }
    }

    /**
     * Overworld spawn skips the zone rules, obstruction relocation and world-data records that
     * spawn applies; it returns null if creation or level insertion fails.
     */
    private static NarutoNpcEntity spawnOverworld(ServerLevel level, NarutoNpcVariant variant, BlockPos pos) {
        NarutoNpcEntity npc = ModEntities.NARUTO_NPC.get().m_20615_(level);
        if (npc == null) {
            return null;
        }

        // Centres the NPC on the block and gives it a random yaw between 0 and 360.
        npc.m_7678_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D, level.f_46441_.m_188501_() * 360.0F, 0.0F);
        npc.setVariant(variant);
        npc.m_6518_(level, level.m_6436_(pos), MobSpawnType.EVENT, null, null);
        npc.markNaturalShinobiSpawn();
        // Unique variants get their spawn position passed to m_21446_ with 72.
        if (variant.unique()) {
            npc.m_21446_(pos, 72);
        }
        return level.m_7967_(npc) ? npc : null;
    }

    /**
     * Rebuilds the missing list each call, honouring the hostile setting, so a unique killed or
     * removed is retried every 200 ticks until it spawns.
     */
    private static void spawnMissingUniqueShinobi(ServerLevel level) {
        boolean allowHostile = ShinobiWorldSettingsData.get(level).shinobiWorldHostileShinobiSpawns();
        List<NarutoNpcVariant> missingUniques = UNIQUE_SHINOBI.stream()
                .filter(variant -> allowHostile || !variant.hostile())
                .filter(variant -> !NarutoNpcPopulationManager.isUniquePresent(level, variant))
                .toList();
        if (missingUniques.isEmpty()) {
            return;
        }

        // Start at a random entry and spawn at most five missing uniques per cycle
        int spawnedThisCycle = 0;
        // Random start spreads attempts across the list; with seven missing and offset 5 the order
        // is entries 5, 6, 0, 1, 2, 3, 4, stopping after five successes.
        int offset = level.f_46441_.m_188503_(missingUniques.size());
        for (int index = 0; index < missingUniques.size() && spawnedThisCycle < 5; index++) {
            NarutoNpcVariant variant = missingUniques.get((offset + index) % missingUniques.size());
            ShinobiMapZones.Zone zone = uniqueHome(variant);
            NarutoNpcEntity spawned;
            if (zone != null) {
                // Seed is fixed per variant, e.g. ordinal 3 gives 7411, so each unique retries the
                // same sequence of zone columns every cycle.
                BlockPos pos = findPositionInZone(level, zone, 7000 + variant.ordinal() * 137);
                spawned = pos == null ? null : spawn(level, variant, pos, true);
            } else {
                BlockPos pos = findUniqueWildernessPosition(level, variant);
                spawned = pos == null ? null : spawnWilderness(level, variant, pos);
            }
            if (spawned != null) {
                spawnedThisCycle++;
            }
        }
    }

    /**
     * Maps a unique to its home zone; PAIN and KONAN are checked first so their faction does not
     * decide their zone.
     */
    private static ShinobiMapZones.Zone uniqueHome(NarutoNpcVariant variant) {
        if (variant == NarutoNpcVariant.PAIN || variant == NarutoNpcVariant.KONAN) {
            return ShinobiMapZones.Zone.AMEGAKURE;
        }
        return switch (variant.faction()) {
            case LEAF -> ShinobiMapZones.Zone.KONOHA;
            case SAND -> ShinobiMapZones.Zone.SUNAGAKURE;
            case MIST -> ShinobiMapZones.Zone.KIRIGAKURE;
            case CLOUD -> ShinobiMapZones.Zone.KUMOGAKURE;
            case STONE -> ShinobiMapZones.Zone.IWAGAKURE;
            case SOUND -> ShinobiMapZones.Zone.SOUND_HIDEOUT;
            case AKATSUKI -> ShinobiMapZones.Zone.AKATSUKI_HIDEOUT;
            // Null sends these factions down the wilderness path in the caller.
            case ROGUE, BROKER -> null;
        };
    }

    /**
     * Tries each player inside the playable map in turn and returns the first spot found; null
     * when no player yields one.
     */
    private static BlockPos findUniqueWildernessPosition(ServerLevel level, NarutoNpcVariant variant) {
        for (ServerPlayer player : level.m_6907_()) {
            if (!ShinobiMapZones.insidePlayableMap(player.m_20183_())) {
                continue;
            }
            // Mixes the variant ordinal into the seed so different uniques searching near the same
            // player start at different angles.
            BlockPos pos = findWildernessPositionNear(level, player, 48, 96, variant.ordinal() * 31 + level.f_46441_.m_188502_());
            if (pos != null) {
                return pos;
            }
        }
        return null;
    }

    /**
     * Players inside the village buffer or outside the playable map are skipped before the random
     * roll is used.
     */
    private static void spawnWildernessShinobi(ServerLevel level) {
        for (ServerPlayer player : level.m_6907_()) {
            BlockPos playerPos = player.m_20183_();
            // The roll is the last condition, so it is only drawn for players that pass both map
            // checks.
            if (!ShinobiMapZones.insidePlayableMap(playerPos) || ShinobiMapZones.isWithinMajorVillageBuffer(playerPos, VILLAGE_SPAWN_BUFFER) || level.f_46441_.m_188501_() > WILDERNESS_SPAWN_CHANCE) {
                continue;
            }

            // Unique NPCs are left out of the count, so uniques near a player do not block
            // wanderers.
            AABB nearby = player.m_20191_().m_82400_(128.0D);
            int loadedCount = level.m_6443_(
                    NarutoNpcEntity.class,
                    nearby,
                    npc -> !npc.isShadowClone() && !npc.getVariant().unique()
            ).size();
            if (loadedCount >= MAX_WILDERNESS_POPULATION_NEAR_PLAYER) {
                continue;
            }

            // Village variants are held back while their village still lacks any unique;
            // ROGUE_NINJA and ANBU pass if VillageAffiliation gives null for them, since the check
            // returns false on null.
            List<NarutoNpcVariant> available = WILDERNESS_SHINOBI.stream()
                    .filter(variant -> ShinobiWorldSettingsData.get(level).shinobiWorldHostileShinobiSpawns() || !variant.hostile())
                    .filter(variant -> !hasMissingVillageUnique(level, VillageAffiliation.of(variant)))
                    .toList();
            if (available.isEmpty()) {
                continue;
            }

            NarutoNpcVariant variant = selectWildernessVariant(level, player, available);
            // The candidate is searched independently of the chosen variant, with a 40 to 88 block
            // range.
            BlockPos candidate = findWildernessPositionNear(level, player, 40, 88, level.f_46441_.m_188502_());
            if (candidate != null) {
                spawnWilderness(level, variant, candidate);
            }
        }
    }

    /**
     * Sorts the pool by the player's village and inter-village relations, then picks a group by
     * one roll.
     */
    private static NarutoNpcVariant selectWildernessVariant(ServerLevel level, ServerPlayer player, List<NarutoNpcVariant> available) {
        ShinobiVillage playerVillage = PlayerNinjaProgressData.village(player);
        VillageDiplomacyData diplomacy = VillageDiplomacyData.get(level);
        // Empty when the player has no village.
        List<NarutoNpcVariant> friendly = available.stream()
                .filter(variant -> playerVillage != null && VillageAffiliation.of(variant) == playerVillage)
                .toList();
        // Villages other than the player's that are not at war with it; with no player village
        // every affiliated variant lands here.
        List<NarutoNpcVariant> neutral = available.stream()
                .filter(variant -> {
                    ShinobiVillage village = VillageAffiliation.of(variant);
                    return village != null
                            && village != playerVillage
                            && (playerVillage == null || diplomacy.relation(playerVillage, village) != VillageRelation.WAR);
                })
                .toList();
        // ROGUE_NINJA is always hostile; village variants join only when their village is at war
        // with the player's.
        List<NarutoNpcVariant> hostile = available.stream()
                .filter(variant -> {
                    ShinobiVillage village = VillageAffiliation.of(variant);
                    return variant == NarutoNpcVariant.ROGUE_NINJA
                            || (playerVillage != null && village != null && diplomacy.relation(playerVillage, village) == VillageRelation.WAR);
                })
                .toList();

        // Weighted pick: mostly friendly, then neutral, rarely hostile; falls back to any non-empty group
        float roll = level.f_46441_.m_188501_();
        // Example: roll 0.70 with both friendly and neutral non-empty skips the friendly branch
        // and returns a neutral variant; roll 0.97 goes to hostile if any exist.
        if (roll < 0.65F && !friendly.isEmpty()) {
            return randomVariant(level, friendly);
        }
        if (roll < 0.95F && !neutral.isEmpty()) {
            return randomVariant(level, neutral);
        }
        if (!hostile.isEmpty()) {
            return randomVariant(level, hostile);
        }
        // Reached only when hostile is empty, so the fallbacks return the first non-empty group,
        // then the whole pool.
        if (!friendly.isEmpty()) {
            return randomVariant(level, friendly);
        }
        if (!neutral.isEmpty()) {
            return randomVariant(level, neutral);
        }
        return randomVariant(level, available);
    }

    /**
     * Uniform pick; the list must be non-empty because the bound is its size.
     */
    private static NarutoNpcVariant randomVariant(ServerLevel level, List<NarutoNpcVariant> variants) {
        return variants.get(level.f_46441_.m_188503_(variants.size()));
    }

    /**
     * Tries each of five kage in the zone at the same index of the second list, skipping any the
     * world data reports alive.
     */
    private static void spawnDefaultKage(ServerLevel level) {
        NarutoWorldData data = NarutoWorldData.get(level);
        List<NarutoNpcVariant> kage = List.of(
                NarutoNpcVariant.TSUNADE,
                NarutoNpcVariant.GAARA,
                NarutoNpcVariant.MEI,
                NarutoNpcVariant.RAIKAGE,
                NarutoNpcVariant.ONOKI
        );
        List<ShinobiMapZones.Zone> zones = List.of(
                ShinobiMapZones.Zone.KONOHA,
                ShinobiMapZones.Zone.SUNAGAKURE,
                ShinobiMapZones.Zone.KIRIGAKURE,
                ShinobiMapZones.Zone.KUMOGAKURE,
                ShinobiMapZones.Zone.IWAGAKURE
        );
        for (int i = 0; i < kage.size(); i++) {
            NarutoNpcVariant variant = kage.get(i);
            if (data.isAlive(variant)) {
                continue;
            }
            // Same seed scheme as unique refills, based on list index rather than ordinal.
            BlockPos pos = findPositionInZone(level, zones.get(i), 7000 + i * 137);
            if (pos != null) {
                spawn(level, variant, pos, true);
            }
        }
    }

    /**
     * Respawns PAIN and KONAN in AMEGAKURE unless world data reports them alive.
     */
    private static void spawnAmegakureLeaders(ServerLevel level) {
        NarutoWorldData data = NarutoWorldData.get(level);
        for (NarutoNpcVariant variant : List.of(NarutoNpcVariant.PAIN, NarutoNpcVariant.KONAN)) {
            if (data.isAlive(variant)) {
                continue;
            }
            // Ordinal-based seed so the two leaders search different columns.
            BlockPos pos = findPositionInZone(level, ShinobiMapZones.Zone.AMEGAKURE, variant.ordinal() * 31);
            if (pos != null) {
                spawn(level, variant, pos, true);
            }
        }
    }

    /**
     * Whole pass is off unless hostile shinobi-world spawns are enabled.
     */
    private static void spawnRogueTeams(ServerLevel level) {
        if (!ShinobiWorldSettingsData.get(level).shinobiWorldHostileShinobiSpawns()) {
            return;
        }

        for (ServerPlayer player : level.m_6907_()) {
            // Only players in wilderness inside the playable map roll; the 0.008 roll comes last.
            if (!ShinobiMapZones.isWilderness(player.m_20183_())
                    || !ShinobiMapZones.insidePlayableMap(player.m_20183_())
                    || level.f_46441_.m_188501_() > ROGUE_TEAM_SPAWN_CHANCE) {
                continue;
            }

            // Smaller box than the other spawners: widened by 96 on each side.
            AABB nearby = player.m_20191_().m_82400_(96.0D);
            int loadedRogues = level.m_6443_(
                    NarutoNpcEntity.class,
                    nearby,
                    npc -> npc.getVariant() == NarutoNpcVariant.ROGUE_NINJA
            ).size();
            if (loadedRogues >= MAX_ROGUE_NINJA_NEAR_PLAYER) {
                continue;
            }

            // Leader goes 34 to 60 blocks out with seed 29; attempt 0 is about 36 blocks at angle
            // near 4.45 radians.
            BlockPos leaderPos = findPositionNear(level, player, NarutoNpcVariant.ROGUE_NINJA, 34, 60, 29);
            if (leaderPos == null) {
                continue;
            }
            NarutoNpcEntity leader = spawn(level, NarutoNpcVariant.ROGUE_NINJA, leaderPos, true);
            // The second member is placed about two blocks diagonally off the leader and is
            // attempted even if the leader failed to spawn.
            NarutoNpcEntity second = spawn(level, NarutoNpcVariant.ROGUE_NINJA, findNearbySurface(level, leaderPos.m_7918_(2, 0, 2)), true);
            if (leader != null) {
                leader.m_6710_(player);
            }
            if (second != null) {
                second.m_6710_(player);
            }
        }
    }

    /**
     * Patrols spawn only around players standing inside a major village zone other than AMEGAKURE.
     */
    private static void spawnRankedPatrols(ServerLevel level) {
        for (ServerPlayer player : level.m_6907_()) {
            ShinobiMapZones.Zone zone = ShinobiMapZones.at(player.m_20183_());
            // Zones with no village mapping also stop here, via the null check below.
            if (zone == null || !zone.majorVillage() || zone == ShinobiMapZones.Zone.AMEGAKURE) {
                continue;
            }
            ShinobiVillage village = villageForZone(zone);
            // A village missing any unique gets no patrols until the unique refill succeeds.
            if (village == null || hasMissingVillageUnique(level, village)) {
                continue;
            }
            int population = countVillagePopulation(level, zone);
            // Capped at 100 per village; otherwise the roll continues 72% of the time.
            if (population >= 100 || level.f_46441_.m_188501_() > 0.72F) {
                continue;
            }

            // Leader flag is random, so the first member may be a leader rank or another regular.
            NarutoNpcVariant first = patrolFor(level, zone, level.f_46441_.m_188499_());
            NarutoNpcVariant second = patrolFor(level, zone, false);
            BlockPos origin = findPositionNear(level, player, first, 22, 42, 43);
            if (origin == null) {
                continue;
            }
            spawn(level, first, origin, true);
            // Second member only if the count stays under 100: population 99 yields just one
            // spawn, population 98 yields two.
            if (population + 1 < 100) {
                spawn(level, second, findNearbySurface(level, origin.m_7918_(2, 0, 2)), true);
            }
        }
    }

    /**
     * Zones with no village count as 0.
     */
    private static int countVillagePopulation(ServerLevel level, ShinobiMapZones.Zone zone) {
        ShinobiVillage village = villageForZone(zone);
        return village == null ? 0 : NarutoNpcPopulationManager.population(level, village);
    }

    /**
     * Null village gives false so unaffiliated variants are never blocked.
     */
    private static boolean hasMissingVillageUnique(ServerLevel level, ShinobiVillage village) {
        if (village == null) {
            return false;
        }
        return UNIQUE_SHINOBI.stream()
                .anyMatch(variant -> VillageAffiliation.of(variant) == village
                        && !NarutoNpcPopulationManager.isUniquePresent(level, variant));
    }

    /**
     * Only the five major villages map to a village; the other zones give null.
     */
    private static ShinobiVillage villageForZone(ShinobiMapZones.Zone zone) {
        return switch (zone) {
            case KONOHA -> ShinobiVillage.LEAF;
            case SUNAGAKURE -> ShinobiVillage.SAND;
            case KIRIGAKURE -> ShinobiVillage.MIST;
            case KUMOGAKURE -> ShinobiVillage.CLOUD;
            case IWAGAKURE -> ShinobiVillage.STONE;
            case AMEGAKURE, SOUND_HIDEOUT, AKATSUKI_HIDEOUT -> null;
        };
    }

    /**
     * Chooses a rank for a patrol member from the zone and the leader flag.
     */
    private static NarutoNpcVariant patrolFor(ServerLevel level, ShinobiMapZones.Zone zone, boolean leader) {
        return switch (zone) {
            // Konoha leaders are ANBU 20% of the time and LEAF_JONIN otherwise; non-leaders split
            // evenly between chunin and genin.
            case KONOHA -> leader ? (level.f_46441_.m_188501_() < 0.20F ? NarutoNpcVariant.ANBU : NarutoNpcVariant.LEAF_JONIN) : (level.f_46441_.m_188499_() ? NarutoNpcVariant.LEAF_CHUNIN : NarutoNpcVariant.LEAF_GENIN);
            case SUNAGAKURE -> leader ? NarutoNpcVariant.SAND_JONIN : (level.f_46441_.m_188499_() ? NarutoNpcVariant.SAND_CHUNIN : NarutoNpcVariant.SAND_GENIN);
            case KIRIGAKURE -> leader ? NarutoNpcVariant.MIST_JONIN : (level.f_46441_.m_188499_() ? NarutoNpcVariant.MIST_CHUNIN : NarutoNpcVariant.MIST_GENIN);
            case KUMOGAKURE -> leader ? NarutoNpcVariant.CLOUD_JONIN : (level.f_46441_.m_188499_() ? NarutoNpcVariant.CLOUD_CHUNIN : NarutoNpcVariant.CLOUD_GENIN);
            case IWAGAKURE -> leader ? NarutoNpcVariant.STONE_JONIN : (level.f_46441_.m_188499_() ? NarutoNpcVariant.STONE_CHUNIN : NarutoNpcVariant.STONE_GENIN);
            case AMEGAKURE, SOUND_HIDEOUT, AKATSUKI_HIDEOUT -> NarutoNpcVariant.ROGUE_NINJA;
        };
    }

    /**
     * General spawn used for zone, patrol and team spawns; returns null on any rejection, so
     * callers must null-check.
     */
    private static NarutoNpcEntity spawn(ServerLevel level, NarutoNpcVariant variant, BlockPos pos, boolean naturalSpawn) {
        // Settings gate applies only to natural spawns in the shinobi world; other calls skip
        // straight to the zone rule.
        if (naturalSpawn && ShinobiDimensions.isShinobiWorld(level)) {
            ShinobiWorldSettingsData settings = ShinobiWorldSettingsData.get(level);
            if (!settings.shinobiWorldShinobiSpawns() || (variant.hostile() && !settings.shinobiWorldHostileShinobiSpawns())) {
                return null;
            }
        }
        // Zone rule checked before and after relocation, because findNearbySurface can move the
        // spot up to 8 blocks on X and Z.
        if (!ShinobiMapZones.allows(variant, pos)) {
            return null;
        }

        // Move to a free surface spot if the feet or head block is obstructed
        if (!level.m_8055_(pos).m_60812_(level, pos).m_83281_() || !level.m_8055_(pos.m_7494_()).m_60812_(level, pos.m_7494_()).m_83281_()) {
            pos = findNearbySurface(level, pos);
        }
        if (!ShinobiMapZones.allows(variant, pos)) {
            return null;
        }
        NarutoNpcEntity npc = ModEntities.NARUTO_NPC.get().m_20615_(level);
        if (npc == null) {
            return null;
        }
        npc.m_7678_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D, level.f_46441_.m_188501_() * 360.0F, 0.0F);
        npc.setVariant(variant);
        npc.m_6518_(level, level.m_6436_(pos), MobSpawnType.EVENT, null, null);
        if (naturalSpawn) {
            npc.markNaturalShinobiSpawn();
        }
        if (variant.unique()) {
            npc.m_21446_(pos, 72);
        }
        if (!level.m_7967_(npc)) {
            return null;
        }
        // Recorded only after the entity is added, so failed insertions leave the zone spawn count
        // unchanged.
        if (naturalSpawn) {
            NarutoWorldData.get(level).recordNaturalSpawn(ShinobiMapZones.at(pos));
        }
        // Stores the unique's id and block position in world data after a successful add.
        if (variant.unique()) {
            NarutoWorldData.get(level).markSpawned(variant, npc.m_20148_(), npc.m_20183_());
        }
        return npc;
    }

    /**
     * Wilderness variant of spawn: replaces the zone rule with playable-map and village-buffer
     * checks and records no natural-spawn zone entry.
     */
    private static NarutoNpcEntity spawnWilderness(ServerLevel level, NarutoNpcVariant variant, BlockPos pos) {
        ShinobiWorldSettingsData settings = ShinobiWorldSettingsData.get(level);
        if (!settings.shinobiWorldShinobiSpawns() || (variant.hostile() && !settings.shinobiWorldHostileShinobiSpawns())) {
            return null;
        }
        // Repeated after relocation since the moved spot may enter a village buffer or leave the
        // map.
        if (!ShinobiMapZones.insidePlayableMap(pos) || ShinobiMapZones.isWithinMajorVillageBuffer(pos, VILLAGE_SPAWN_BUFFER)) {
            return null;
        }

        if (!level.m_8055_(pos).m_60812_(level, pos).m_83281_() || !level.m_8055_(pos.m_7494_()).m_60812_(level, pos.m_7494_()).m_83281_()) {
            pos = findNearbySurface(level, pos);
        }
        if (!ShinobiMapZones.insidePlayableMap(pos) || ShinobiMapZones.isWithinMajorVillageBuffer(pos, VILLAGE_SPAWN_BUFFER)) {
            return null;
        }

        NarutoNpcEntity npc = ModEntities.NARUTO_NPC.get().m_20615_(level);
        if (npc == null) {
            return null;
        }
        npc.m_7678_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D, level.f_46441_.m_188501_() * 360.0F, 0.0F);
        npc.setVariant(variant);
        npc.m_6518_(level, level.m_6436_(pos), MobSpawnType.EVENT, null, null);
        npc.markNaturalShinobiSpawn();
        if (variant.unique()) {
            npc.m_21446_(pos, 72);
        }
        if (!level.m_7967_(npc)) {
            return null;
        }
        if (variant.unique()) {
            NarutoWorldData.get(level).markSpawned(variant, npc.m_20148_(), npc.m_20183_());
        }
        return npc;
    }

    /**
     * Up to 32 deterministic column picks inside the zone bounds; returns the first surface with
     * two air blocks or null.
     */
    private static BlockPos findPositionInZone(ServerLevel level, ShinobiMapZones.Zone zone, int seed) {
        int width = Math.max(1, zone.maxX() - zone.minX() + 1);
        int depth = Math.max(1, zone.maxZ() - zone.minZ() + 1);
        for (int attempt = 0; attempt < 32; attempt++) {
            // Example with width and depth 100 and seed 7000: attempt 0 picks (minX+0, minZ+0),
            // attempt 1 picks (minX+73, minZ+97).
            int x = zone.minX() + Math.floorMod(seed * 17 + attempt * 73, width);
            int z = zone.minZ() + Math.floorMod(seed * 29 + attempt * 97, depth);
            BlockPos column = new BlockPos(x, 0, z);
            if (!level.m_46805_(column)) {
                continue;
            }
            BlockPos pos = surface(level, x, z);
            if (level.m_8055_(pos).m_60795_() && level.m_8055_(pos.m_7494_()).m_60795_()) {
                return pos;
            }
        }
        return null;
    }

    /**
     * Up to 18 polar samples around the player, keeping only spots the zone rules allow for this
     * variant.
     */
    private static BlockPos findPositionNear(ServerLevel level, ServerPlayer player, NarutoNpcVariant variant, int minDistance, int maxDistance, int seed) {
        int spread = Math.max(1, maxDistance - minDistance + 1);
        for (int attempt = 0; attempt < 18; attempt++) {
            // Angle steps 0.91 radians per attempt, wrapped to one turn; distance cycles through
            // the range in steps of 13.
            double angle = (seed * 0.37D + attempt * 0.91D) % 6.2831854820251465D;
            int distance = minDistance + Math.floorMod(seed + attempt * 13, spread);
            BlockPos source = new BlockPos(
                    Mth.m_14107_(player.m_20185_() + Math.cos(angle) * distance),
                    player.m_146904_(),
                    Mth.m_14107_(player.m_20189_() + Math.sin(angle) * distance)
            );
            // The zone rule is checked at the player's height first and again on the surface,
            // since the two positions differ in Y.
            if (!level.m_46805_(source) || !ShinobiMapZones.allows(variant, source)) {
                continue;
            }
            BlockPos pos = surface(level, source.m_123341_(), source.m_123343_());
            // Surface must also pass the zone rule and have air at both it and the block above.
            if (ShinobiMapZones.allows(variant, pos) && level.m_8055_(pos).m_60795_() && level.m_8055_(pos.m_7494_()).m_60795_()) {
                return pos;
            }
        }
        return null;
    }

    /**
     * Same polar sampling as findPositionNear with 24 attempts, filtering by playable map and
     * village buffer instead of variant zone rules.
     */
    private static BlockPos findWildernessPositionNear(ServerLevel level, ServerPlayer player, int minDistance, int maxDistance, int seed) {
        int spread = Math.max(1, maxDistance - minDistance + 1);
        for (int attempt = 0; attempt < 24; attempt++) {
            double angle = (seed * 0.37D + attempt * 0.91D) % 6.2831854820251465D;
            int distance = minDistance + Math.floorMod(seed + attempt * 13, spread);
            BlockPos source = new BlockPos(
                    Mth.m_14107_(player.m_20185_() + Math.cos(angle) * distance),
                    player.m_146904_(),
                    Mth.m_14107_(player.m_20189_() + Math.sin(angle) * distance)
            );
            // Map and buffer checks use the sample at player height; the surface spot shares its X
            // and Z so the result holds there too.
            if (!level.m_46805_(source) || !ShinobiMapZones.insidePlayableMap(source) || ShinobiMapZones.isWithinMajorVillageBuffer(source, VILLAGE_SPAWN_BUFFER)) {
                continue;
            }
            BlockPos pos = surface(level, source.m_123341_(), source.m_123343_());
            if (level.m_8055_(pos).m_60795_() && level.m_8055_(pos.m_7494_()).m_60795_()) {
                return pos;
            }
        }
        return null;
    }

    /**
     * Same polar sampling with 24 attempts but no zone rules; used only for the overworld.
     */
    private static BlockPos findOverworldPositionNear(ServerLevel level, ServerPlayer player, int minDistance, int maxDistance, int seed) {
        int spread = Math.max(1, maxDistance - minDistance + 1);
        for (int attempt = 0; attempt < 24; attempt++) {
            double angle = (seed * 0.37D + attempt * 0.91D) % 6.2831854820251465D;
            int distance = minDistance + Math.floorMod(seed + attempt * 13, spread);
            int x = Mth.m_14107_(player.m_20185_() + Math.cos(angle) * distance);
            int z = Mth.m_14107_(player.m_20189_() + Math.sin(angle) * distance);
            BlockPos source = new BlockPos(x, player.m_146904_(), z);
            if (!level.m_46805_(source)) {
                continue;
            }
            BlockPos pos = surface(level, x, z);
            // Surfaces failing the containment test on the level's m_6857_ result are skipped.
            if (!level.m_6857_().m_61937_(pos)) {
                continue;
            }
            if (level.m_8055_(pos).m_60795_() && level.m_8055_(pos.m_7494_()).m_60795_()) {
                return pos;
            }
        }
        return null;
    }

    // Searches outward in 2-block steps for a surface spot with two air blocks; falls back to the origin column
    private static BlockPos findNearbySurface(ServerLevel level, BlockPos source) {
        // Checks 1, 9, 25, 49, then 81 columns for radii 0 to 8, re-testing inner columns, so at
        // most 165 checks before the fallback.
        for (int radius = 0; radius <= 8; radius += 2) {
            for (int dx = -radius; dx <= radius; dx += 2) {
                for (int dz = -radius; dz <= radius; dz += 2) {
                    BlockPos pos = surface(level, source.m_123341_() + dx, source.m_123343_() + dz);
                    if (level.m_8055_(pos).m_60795_() && level.m_8055_(pos.m_7494_()).m_60795_()) {
                        return pos;
                    }
                }
            }
        }
        return surface(level, source.m_123341_(), source.m_123343_());
    }

    /**
     * Y is the height the MOTION_BLOCKING_NO_LEAVES heightmap reports for the column, so leaves do
     * not raise the spot.
     */
    private static BlockPos surface(ServerLevel level, int x, int z) {
        return new BlockPos(x, level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z);
    }
}
