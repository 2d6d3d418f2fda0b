/*
 * Keeps each server player's unlocked jutsu keys as a string list inside a compound tag in the
 * player's persistent data, and prices and sells unlocks for jutsu points. Every read and write
 * goes through getOrCreateData, which creates the tag on first use and upgrades older data
 * versions before returning it. Membership checks use a per-player key set cached against the
 * stored list and rebuilt whenever that list object or its size changes. Paid unlocks first check
 * ownership, then spend points, then record the key, and refund the points if recording fails.
 * Each successful record syncs skills to the player.
 */
package org.miriro.mod;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public class PlayerJutsuUnlockData {
	/**
	 * Each progression list is ordered. createUnlockCosts pairs its entries with costs by
	 * position, and nextLocked returns the first locked entry in this order.
	 */
	public static final List<JutsuType> FIRE_RELEASE_JUTSUS = List.of(
			JutsuType.FIRE_BURNING_FIELD, JutsuType.FIRE_SEEKING_EMBERS,
			JutsuType.FIRE_DRAGON_FLAME_BULLET, JutsuType.FIRE_BLAZING_NOVA);
	public static final List<JutsuType> WATER_RELEASE_JUTSUS = List.of(
			JutsuType.WATER_BLADE, JutsuType.WATER_WALL_LEVEL_1,
			JutsuType.HEALING_MIST, JutsuType.WATER_WALL_LEVEL_2,
			JutsuType.WATER_PRISON, JutsuType.WATER_WALL_LEVEL_3);
	public static final List<JutsuType> EARTH_RELEASE_JUTSUS = List.of(
			JutsuType.EARTH_ARMOR, JutsuType.EARTH_WALL_LEVEL_1,
			JutsuType.STONE_PILLAR, JutsuType.BOULDER_SHOT,
			JutsuType.EARTH_WALL_LEVEL_2, JutsuType.EARTH_SPIKE,
			JutsuType.EARTH_WALL_LEVEL_3);
	public static final List<JutsuType> WIND_RELEASE_JUTSUS = List.of(
			JutsuType.WIND_JUMP, JutsuType.WIND_SLASH,
			JutsuType.WIND_FEATHERFALL, JutsuType.TORNADO_FIELD, JutsuType.RASENGAN);
	public static final List<JutsuType> LIGHTNING_RELEASE_JUTSUS = List.of(
			JutsuType.SHOCK_TOUCH, JutsuType.LIGHTNING_STRIKE,
			JutsuType.THUNDER_AURA, JutsuType.CHIDORI);
	public static final List<JutsuType> KAGE_BUNSHIN_JUTSUS = List.of(
			JutsuType.KAGE_BUNSHIN_LEVEL_1, JutsuType.KAGE_BUNSHIN_LEVEL_2,
			JutsuType.KAGE_BUNSHIN_LEVEL_3, JutsuType.KAGE_BUNSHIN_LEVEL_4);
	public static final List<JutsuType> MOKUTON_JUTSUS = List.of(
			JutsuType.WOOD_WORLD_OF_TREES_WALL, JutsuType.WOOD_CLONE,
			JutsuType.WOOD_TALL_TREES, JutsuType.WOOD_TREE_BIND,
			JutsuType.WOOD_CUTTING_TECHNIQUE, JutsuType.WOOD_FOUR_PILLAR_PRISON,
			JutsuType.WOOD_WALK, JutsuType.WOOD_DRAGON,
			JutsuType.WOOD_NATIVITY_WORLD_TREES, JutsuType.WOOD_TRUE_SEVERAL_THOUSAND_HANDS);
	public static final List<JutsuType> RINNEGAN_JUTSUS = List.of(
			JutsuType.RINNEGAN_CHIBAKU_TENSEI, JutsuType.RINNEGAN_SHINRA_TENSEI,
			JutsuType.RINNEGAN_BANSHO_TENIN, JutsuType.RINNEGAN_SHINRA_TENSEI_2,
			JutsuType.RINNEGAN_CHIBAKU_TENSEI_2, JutsuType.RINNEGAN_BANSHO_TENIN_2,
			JutsuType.RINNEGAN_UNIVERSAL_SHINRA_TENSEI, JutsuType.RINNEGAN_UNIVERSAL_CHIBAKU_TENSEI);
	/**
	 * Shares several entries with RINNEGAN_JUTSUS, so those entries take their cost from that
	 * list's putCosts. Only the two entries unique to this list get explicit prices.
	 */
	public static final List<JutsuType> SASUKE_RINNEGAN_JUTSUS = List.of(
			JutsuType.RINNEGAN_AMENOTEJIKARA, JutsuType.RINNEGAN_DIMENSION_GATE, JutsuType.RINNEGAN_CHIBAKU_TENSEI,
			JutsuType.RINNEGAN_BANSHO_TENIN, JutsuType.RINNEGAN_CHIBAKU_TENSEI_2, JutsuType.RINNEGAN_BANSHO_TENIN_2,
			JutsuType.RINNEGAN_UNIVERSAL_CHIBAKU_TENSEI, JutsuType.RINNEGAN_UNIVERSAL_SHINRA_TENSEI);
	public static final List<JutsuType> MADARA_RINNEGAN_JUTSUS = List.of(
			JutsuType.RINNEGAN_CHIBAKU_TENSEI, JutsuType.RINNEGAN_SHINRA_TENSEI,
			JutsuType.RINNEGAN_BANSHO_TENIN, JutsuType.RINNEGAN_SHINRA_TENSEI_2,
			JutsuType.RINNEGAN_CHIBAKU_TENSEI_2, JutsuType.RINNEGAN_BANSHO_TENIN_2,
			JutsuType.RINNEGAN_UNIVERSAL_SHINRA_TENSEI, JutsuType.RINNEGAN_UNIVERSAL_CHIBAKU_TENSEI);
	public static final List<JutsuType> OBITO_MANGEKYOU_JUTSUS = List.of(
			JutsuType.UCHIHA_KAMUI_TOUCH, JutsuType.UCHIHA_KAMUI_INTANGIBILITY,
			JutsuType.UCHIHA_KAMUI_LONG_RANGE);
	public static final List<JutsuType> SASUKE_MANGEKYOU_JUTSUS = List.of(
			JutsuType.UCHIHA_AMATERASU_GROUND, JutsuType.UCHIHA_AMATERASU_TARGET);
	public static final List<JutsuType> MADARA_MANGEKYOU_JUTSUS = List.of(JutsuType.UCHIHA_IZANAGI);
	public static final List<JutsuType> ITACHI_MANGEKYOU_JUTSUS = List.of(JutsuType.UCHIHA_TSUKUYOMI);
	public static final List<JutsuType> MANGEKYOU_JUTSUS = List.of(
			JutsuType.UCHIHA_AMATERASU_GROUND, JutsuType.UCHIHA_AMATERASU_TARGET,
			JutsuType.UCHIHA_KAMUI_TOUCH, JutsuType.UCHIHA_KAMUI_INTANGIBILITY,
			JutsuType.UCHIHA_KAMUI_LONG_RANGE, JutsuType.UCHIHA_IZANAGI,
			JutsuType.UCHIHA_TSUKUYOMI);
	/**
	 * Stage keys are plain strings rather than JutsuType keys. Position i is stage i+1, and
	 * SUSANOO_STAGE_COSTS below uses the same index.
	 */
	public static final List<String> SUSANOO_STAGE_KEYS = List.of(
			"susanoo_stage_1", "susanoo_stage_2", "susanoo_stage_3",
			"susanoo_stage_4", "susanoo_stage_5", "susanoo_stage_6");
	private static final int[] SUSANOO_STAGE_COSTS = {900, 1200, 1600, 2200, 3000, 4000};
	public static final List<JutsuType> KURAMA_CLAN_JUTSUS = List.of(
			JutsuType.KURAMA_RED_MIST, JutsuType.KURAMA_PHANTOM_PAIN,
			JutsuType.KURAMA_DREAM_BIND, JutsuType.KURAMA_FALSE_REALITY,
			JutsuType.KURAMA_MIND_PUPPET, JutsuType.KURAMA_PHANTOM_INVASION,
			JutsuType.KURAMA_NIGHTMARE_STAGE);
	public static final List<JutsuType> HYUGA_CLAN_JUTSUS = List.of(
			JutsuType.HYUGA_BYAKUGAN, JutsuType.HYUGA_TENKETSU_STRIKE,
			JutsuType.HYUGA_AIR_PALM, JutsuType.HYUGA_KAITEN,
			JutsuType.HYUGA_32_PALMS, JutsuType.HYUGA_BYAKUGAN_2,
			JutsuType.HYUGA_BYAKUGAN_3, JutsuType.HYUGA_64_PALMS_DOMAIN
	);
	public static final List<JutsuType> UCHIHA_CLAN_JUTSUS = List.of(
			JutsuType.UCHIHA_SHARINGAN, JutsuType.UCHIHA_SHARINGAN_2_TOMOE,
			JutsuType.UCHIHA_SHARINGAN_3_TOMOE, JutsuType.UCHIHA_SHURIKEN_PREDICTION,
			JutsuType.UCHIHA_EYE_CONTACT_GENJUTSU, JutsuType.UCHIHA_GREAT_FIREBALL,
			JutsuType.UCHIHA_COPY_JUTSU
	);
	public static final List<JutsuType> UZUMAKI_CLAN_JUTSUS = List.of(
			JutsuType.UZUMAKI_CHAKRA_CHAIN, JutsuType.UZUMAKI_SEAL_TRAP,
			JutsuType.UZUMAKI_LIFE_FORCE_HEAL, JutsuType.UZUMAKI_ADAMANTINE_BARRIER,
			JutsuType.UZUMAKI_CHAKRA_SUPPRESSION_SEAL, JutsuType.UZUMAKI_FOUR_SYMBOL_SPIRAL_SEAL,
			JutsuType.UZUMAKI_ADAMANTINE_CHAIN_PRISON
	);
	public static final List<JutsuType> OTSUTSUKI_CLAN_JUTSUS = List.of(
			JutsuType.OTSUTSUKI_CELESTIAL_SIGHT, JutsuType.OTSUTSUKI_BLACK_RECEIVERS,
			JutsuType.OTSUTSUKI_SPACE_RIFT, JutsuType.OTSUTSUKI_GRAVITY_PALM,
			JutsuType.OTSUTSUKI_CHAKRA_ABSORPTION, JutsuType.OTSUTSUKI_CELESTIAL_JUDGEMENT
	);
	public static final List<JutsuType> PALESTINE_CLAN_JUTSUS = List.of(
			JutsuType.PALESTINE_OLIVE_LEAF_CUTTING_WIND, JutsuType.PALESTINE_STONE_TERRACE_FORMATION,
			JutsuType.PALESTINE_OLIVE_ROOT_BINDING, JutsuType.PALESTINE_DESERT_MIRAGE,
			JutsuType.PALESTINE_GUARDIAN_OLIVE_GROVE, JutsuType.PALESTINE_SEVEN_ARCHED_SANCTUARY,
			JutsuType.PALESTINE_OLIVE_COVENANT_HEALING_MESSENGERS,
			JutsuType.PALESTINE_GRAND_SEVEN_ARCHED_SANCTUARY,
			JutsuType.PALESTINE_SUPREME_HEALING_SANCTUARY
	);
	public static final List<JutsuType> CHINA_CLAN_JUTSUS = List.of(
			JutsuType.CHINA_QI_BURST_PALM, JutsuType.CHINA_JADE_MERIDIAN_NEEDLES,
			JutsuType.CHINA_EIGHT_DIRECTION_STEP, JutsuType.CHINA_CLOUD_SERPENT_COIL,
			JutsuType.CHINA_WHITE_TIGER_ROAR, JutsuType.CHINA_AZURE_DRAGON_DESCENT,
			JutsuType.CHINA_FOUR_SYMBOLS_FORMATION, JutsuType.CHINA_CELESTIAL_DRAGON_TRANSFORMATION
	);
	public static final List<JutsuType> TURK_CLAN_JUTSUS = List.of(
			JutsuType.TURK_STEPPE_WIND_FANG, JutsuType.TURK_NAZAR_SEAL,
			JutsuType.TURK_TULPAR_STEP, JutsuType.TURK_SPIRIT_WOLVES_HUNTING_PACK,
			JutsuType.TURK_ERGENEKON_IRONBREAKING_CHARGE, JutsuType.TURK_HEAVEN_THUNDER_STANDARD,
			JutsuType.TURK_ASENA_CELESTIAL_WOLF
	);
	public static final List<JutsuType> ENGLISH_CLAN_JUTSUS = List.of(
			JutsuType.ENGLISH_GREYWIND_MIST_NEEDLES, JutsuType.ENGLISH_WHITE_HART_STEP,
			JutsuType.ENGLISH_AVALON_MIST_VEIL, JutsuType.ENGLISH_MISTWOOD_LONGBOW_PIERCING_GALE,
			JutsuType.ENGLISH_ANCIENT_ART_AVALON_MIST_CITADEL
	);
	public static final List<JutsuType> GERMANY_CLAN_JUTSUS = List.of(
			JutsuType.GERMANY_RESONANCE_ART_GROUNDNOTE, JutsuType.GERMANY_AMBER_RECALL,
			JutsuType.GERMANY_HARMONIC_LATTICE, JutsuType.GERMANY_CLOCKHEART_SEQUENCE,
			JutsuType.GERMANY_BLACK_FOREST_BELL_ARRAY, JutsuType.GERMANY_GRAND_ART_HARMONIC_FOUNDRY
	);
	public static final List<JutsuType> RUSSIA_CLAN_JUTSUS = List.of(
			JutsuType.RUSSIA_MOROZ_NEEDLE, JutsuType.RUSSIA_SNOW_VEIL,
			JutsuType.RUSSIA_SIBERIAN_STORM, JutsuType.RUSSIA_SIBERIAN_BEAST,
			JutsuType.RUSSIA_ETERNAL_WINTER, JutsuType.RUSSIA_TSAR_MOROZ
	);
	public static final List<JutsuType> SPAIN_CLAN_JUTSUS = List.of(
			JutsuType.SPAIN_AZULEJO_ART_FAULT_LINE, JutsuType.SPAIN_COMPAS_GUARD,
			JutsuType.SPAIN_LEVANTE_SIDEWIND, JutsuType.SPAIN_ROSE_WINDOW_REFRACTION,
			JutsuType.SPAIN_MIRADOR_PRISM, JutsuType.SPAIN_MASTER_ART_TWELVE_BEAT_COURT,
			JutsuType.SPAIN_AZULEJO_ART_FAULT_LINE_2
	);
	public static final List<JutsuType> SEWISH_PARODY_CLAN_JUTSUS = List.of(
			JutsuType.SEWISH_COUNCIL_SESSION, JutsuType.SEWISH_PROMISED_LAND
	);
	public static final List<JutsuType> MEDICAL_JUTSUS = List.of(
			JutsuType.MEDICAL_DELICATE_EXTRACTION, JutsuType.MEDICAL_NOURISHMENT,
			JutsuType.MEDICAL_MYSTICAL_PALM, JutsuType.MEDICAL_CHAKRA_SCALPEL,
			JutsuType.MEDICAL_BODY_PATHWAY_DERANGEMENT, JutsuType.MEDICAL_YIN_HEALING_WOUND_DESTRUCTION,
			JutsuType.MEDICAL_STRENGTH_OF_A_HUNDRED_SEAL, JutsuType.MEDICAL_CREATION_REBIRTH,
			JutsuType.MEDICAL_NINJA_ART_CREATION_REBIRTH
	);
	public static final List<JutsuType> LEE_TAIJUTSU_JUTSUS = List.of(
			JutsuType.LEE_ONE_THOUSAND_METRE_PUNCH, JutsuType.LEE_EIGHT_GATES,
			JutsuType.LEE_STRONG_FIST, JutsuType.LEE_EIGHT_GATES_3_4,
			JutsuType.LEE_DYNAMIC_ENTRY, JutsuType.LEE_EIGHT_GATES_5_6,
			JutsuType.LEE_LEAF_HURRICANE, JutsuType.LEE_EIGHT_GATES_7_8,
			JutsuType.LEE_FRONT_LOTUS, JutsuType.LEE_NIGHT_PHOENIX, JutsuType.LEE_REVERSE_LOTUS, JutsuType.LEE_EVENING_ELEPHANT,
			JutsuType.LEE_DAYTIME_TIGER, JutsuType.LEE_LEAF_DRAGON_GOD, JutsuType.LEE_NIGHT_GUY, JutsuType.LEE_NIGHT_GUY_CRIMSON_DRAGON_ASSAULT
	);

	private static final String ROOT_KEY = "MiriRoUnlockedJutsus";
	private static final String JUTSUS_KEY = "jutsus";
	private static final String DATA_VERSION_KEY = "data_version";
	/**
	 * Stored data with a lower data_version, or none at all (read as 0), is upgraded once in
	 * getOrCreateData and then stamped with this value.
	 */
	private static final int CURRENT_DATA_VERSION = 3;
	/**
	 * Old Russia entries are replaced by count, not one for one. If a player held any three of
	 * these, they receive the first three entries of RUSSIA_CLAN_JUTSUS.
	 */
	private static final List<JutsuType> LEGACY_RUSSIA_JUTSUS = List.of(
			JutsuType.RUSSIA_RIMEGLASS_SHARDFALL, JutsuType.RUSSIA_BIRCH_BARK_SECOND_SKIN,
			JutsuType.RUSSIA_DEEP_BELL_INTERVAL, JutsuType.RUSSIA_AURORA_RAIL,
			JutsuType.RUSSIA_WHITE_SILENCE, JutsuType.RUSSIA_FROZEN_RIVER_MEMORY,
			JutsuType.RUSSIA_FORBIDDEN_ART_NORTHERN_SKY_LOOM
	);

	public static final int MANGEKYOU_UNLOCK_COST = 1800;
	public static final int RINNEGAN_EYE_UNLOCK_COST = 3500;

	/**
	 * Must be declared after all the lists above. Static fields initialise in text order, so
	 * moving it earlier would make createUnlockCosts read null lists.
	 */
	private static final Map<JutsuType, Integer> UNLOCK_COSTS = createUnlockCosts();
	/**
	 * Weak keys let the cache entry go once a player object is no longer referenced. The map is
	 * only an index, and the tag list stays the source of truth.
	 */
	private static final Map<ServerPlayer, UnlockCache> UNLOCK_CACHE = new WeakHashMap<>();

	private PlayerJutsuUnlockData() {}

	public static boolean hasUnlocked(ServerPlayer player, JutsuType jutsuType) {
		return hasUnlockedKey(player, jutsuType.key());
	}

	public static boolean hasUnlockedKey(ServerPlayer player, String unlockKey) {
		// Going through getOrCreateData means any pending migration runs, and clears this player's
		// cache entry, before the list is read.
		ListTag list = getOrCreateData(player).m_128437_(JUTSUS_KEY, 8);
		UnlockCache cache = UNLOCK_CACHE.get(player);
		// A changed list identity, for example after copy or migration replaced the tag, or a
		// changed size, such as after unlockKey appended, forces a rebuild. An edit that keeps
		// both the same object and the same size would not be noticed here.
		if (cache == null || cache.list != list || cache.size != list.size()) {
			// Sized at twice the entry count, with a floor of 8, so building the set rarely needs
			// a rehash.
			Set<String> keys = new HashSet<>(Math.max(8, list.size() * 2));
			for (int i = 0; i < list.size(); i++) {
				keys.add(list.m_128778_(i));
			}
			cache = new UnlockCache(list, list.size(), keys);
			UNLOCK_CACHE.put(player, cache);
		}
		return cache.keys.contains(unlockKey);
	}

	public static boolean unlock(ServerPlayer player, JutsuType jutsuType) {
		return unlockKey(player, jutsuType.key());
	}

	public static boolean unlockKey(ServerPlayer player, String unlockKey) {
		// Duplicates are never appended. The false result also tells paying callers to refund.
		if (hasUnlockedKey(player, unlockKey)) {
			return false;
		}
		CompoundTag data = getOrCreateData(player);
		ListTag list = data.m_128437_(JUTSUS_KEY, 8);
		// Appending grows the list size, so the next hasUnlockedKey call sees a size mismatch and
		// rebuilds the cached set.
		list.add(StringTag.m_129297_(unlockKey));
		data.m_128365_(JUTSUS_KEY, list);
		// The client learns of the new unlock only through this sync, so direct edits to the tag
		// list bypass it.
		ModNetworking.syncSkills(player);
		return true;
	}

	public static int unlockCost(JutsuType jutsuType) {
		// Any type not in a progression list or given an explicit price costs 50.
		return UNLOCK_COSTS.getOrDefault(jutsuType, 50);
	}

	public static boolean unlockForCost(ServerPlayer player, JutsuType jutsuType) {
		// Checked before spending so an owned jutsu never costs points.
		if (hasUnlocked(player, jutsuType)) {
			return false;
		}

		int cost = unlockCost(jutsuType);
		if (!PlayerShinobiData.spendJutsuPoints(player, cost)) {
			// On failure the player is told the required cost alongside the points they currently
			// hold.
			player.m_5661_(ModText.text("message.jutsu_points_required_have", cost,
					PlayerShinobiData.getJutsuPoints(player)), true);
			return false;
		}

		// Unlocking can still fail after points were spent (the key is already present), so the
		// spent cost is returned to keep the balance unchanged.
		if (!unlock(player, jutsuType)) {
			PlayerShinobiData.addJutsuPoints(player, cost);
			return false;
		}
		return true;
	}

	public static int getUnlockedSusanooStage(ServerPlayer player) {
		int stage = 0;
		// Counts only a gap-free prefix of stages. With stages 1, 2 and 4 unlocked the loop stops
		// at stage 3 and returns 2.
		for (int i = 0; i < SUSANOO_STAGE_KEYS.size() && hasUnlockedKey(player, SUSANOO_STAGE_KEYS.get(i)); i++) {
			stage = i + 1;
		}
		return stage;
	}

	public static int getUnlockedEightGatesStage(ServerPlayer player) {
		// Checks the highest gate pair first, so owning 7_8 reports 8 even if lower gates are
		// locked. Each unlock maps to an even gate count.
		if (hasUnlocked(player, JutsuType.LEE_EIGHT_GATES_7_8)) return 8;
		if (hasUnlocked(player, JutsuType.LEE_EIGHT_GATES_5_6)) return 6;
		if (hasUnlocked(player, JutsuType.LEE_EIGHT_GATES_3_4)) return 4;
		if (hasUnlocked(player, JutsuType.LEE_EIGHT_GATES)) return 2;
		return 0;
	}

	public static int susanooStageCost(int stage) {
		// Clamps the stage into 1..6 before indexing. Stage 0 gives index 0 and costs 900, stage 3
		// costs 1600, and stage 9 clamps to index 5 and costs 4000.
		int index = Math.max(1, Math.min(SUSANOO_STAGE_COSTS.length, stage)) - 1;
		return SUSANOO_STAGE_COSTS[index];
	}

	public static boolean unlockNextSusanooStage(ServerPlayer player) {
		// Builds on the contiguous count, so the next stage is always the first missing one. If a
		// later stage is already stored, this still targets the gap.
		int nextStage = getUnlockedSusanooStage(player) + 1;
		// Once all six stages are held the method returns false without touching points.
		if (nextStage > SUSANOO_STAGE_KEYS.size()) {
			return false;
		}

		int cost = susanooStageCost(nextStage);
		if (!PlayerShinobiData.spendJutsuPoints(player, cost)) {
			player.m_5661_(ModText.text("message.jutsu_points_required_have", cost,
					PlayerShinobiData.getJutsuPoints(player)), true);
			return false;
		}

		// Same refund pattern as unlockForCost. Points are restored if the stage key turned out to
		// be present already.
		if (!unlockKey(player, SUSANOO_STAGE_KEYS.get(nextStage - 1))) {
			PlayerShinobiData.addJutsuPoints(player, cost);
			return false;
		}
		return true;
	}

	public static List<JutsuType> getUnlocked(ServerPlayer player) {
		ListTag list = getOrCreateData(player).m_128437_(JUTSUS_KEY, 8);
		ArrayList<JutsuType> jutsus = new ArrayList<>();
		for (int i = 0; i < list.size(); i++) {
			// Keys that fromKey does not resolve are skipped, so the result can be shorter than
			// the stored list.
			JutsuType jutsuType = JutsuType.fromKey(list.m_128778_(i));
			if (jutsuType != null) {
				jutsus.add(jutsuType);
			}
		}
		return jutsus;
	}

	public static JutsuType nextLocked(ServerPlayer player, List<JutsuType> jutsus) {
		// Returns null when every entry is unlocked or the list is empty.
		for (JutsuType jutsuType : jutsus) {
			if (!hasUnlocked(player, jutsuType)) {
				return jutsuType;
			}
		}
		return null;
	}

	public static void copy(ServerPlayer oldPlayer, ServerPlayer newPlayer) {
		// Writes a copy of the old player's tag, after it has been migrated, under the new
		// player's root key. Later edits on either player then leave the other unchanged, and the
		// new player's cache is built on first query.
		newPlayer.getPersistentData().m_128365_(ROOT_KEY,
				getOrCreateData(oldPlayer).m_6426_());
	}

	private static CompoundTag getOrCreateData(ServerPlayer player) {
		CompoundTag persistentData = player.getPersistentData();
		// A new root is stamped with the current version, so fresh players skip the migration
		// block below.
		if (!persistentData.m_128441_(ROOT_KEY)) {
			CompoundTag data = new CompoundTag();
			data.m_128365_(JUTSUS_KEY, new ListTag());
			data.m_128405_(DATA_VERSION_KEY, CURRENT_DATA_VERSION);
			persistentData.m_128365_(ROOT_KEY, data);
		}

		CompoundTag data = persistentData.m_128469_(ROOT_KEY);
		if (data.m_128451_(DATA_VERSION_KEY) < CURRENT_DATA_VERSION) {
			// A missing or wrongly typed jutsus entry is replaced with an empty list so the steps
			// below always work on a real list.
			if (!data.m_128425_(JUTSUS_KEY, 9)) {
				data.m_128365_(JUTSUS_KEY, new ListTag());
			}

			ListTag list = data.m_128437_(JUTSUS_KEY, 8);
			String legacySusanooKey = JutsuType.UCHIHA_SUSANOO.key();
			// Holding the legacy Susanoo key grants stage 1 once. The legacy key itself is kept.
			if (contains(list, legacySusanooKey) && !contains(list, SUSANOO_STAGE_KEYS.get(0))) {
				list.add(StringTag.m_129297_(SUSANOO_STAGE_KEYS.get(0)));
				data.m_128365_(JUTSUS_KEY, list);
			}

			int legacyRussiaStages = 0;
			for (JutsuType legacy : LEGACY_RUSSIA_JUTSUS) {
				if (contains(list, legacy.key())) {
					legacyRussiaStages++;
				}
			}
			if (legacyRussiaStages > 0) {
				// Capped at the six new Russia entries, so a player with all seven legacy entries
				// gets six replacements.
				for (int i = 0; i < Math.min(legacyRussiaStages, RUSSIA_CLAN_JUTSUS.size()); i++) {
					String replacement = RUSSIA_CLAN_JUTSUS.get(i).key();
					if (!contains(list, replacement)) {
						list.add(StringTag.m_129297_(replacement));
					}
				}
				// Walks backward so removing an entry never shifts indices not yet visited.
				for (int i = list.size() - 1; i >= 0; i--) {
					String key = list.m_128778_(i);
					if (LEGACY_RUSSIA_JUTSUS.stream().anyMatch(legacy -> legacy.key().equals(key))) {
						list.remove(i);
					}
				}
				data.m_128365_(JUTSUS_KEY, list);

				// Clears every inventory slot whose stack is an item for any legacy Russia jutsu,
				// so old items cannot linger beside the new unlocks.
				for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
					ItemStack stack = player.m_150109_().m_8020_(slot);
					if (LEGACY_RUSSIA_JUTSUS.stream().anyMatch(legacy -> stack.m_150930_(ModItems.itemFor(legacy)))) {
						player.m_150109_().m_6836_(slot, ItemStack.f_41583_);
					}
				}
				for (int i = 0; i < Math.min(legacyRussiaStages, RUSSIA_CLAN_JUTSUS.size()); i++) {
					ItemStack replacementItem = new ItemStack(ModItems.itemFor(RUSSIA_CLAN_JUTSUS.get(i)));
					// A replacement item is given only if it is not already in the inventory or
					// either hand. If adding it to the inventory fails, it is dropped for the
					// player instead.
					if (!player.m_150109_().m_36063_(replacementItem)
							&& !player.m_21205_().m_150930_(replacementItem.m_41720_())
							&& !player.m_21206_().m_150930_(replacementItem.m_41720_())
							&& !player.m_150109_().m_36054_(replacementItem)) {
						player.m_36176_(replacementItem, false);
					}
				}
			}

			// Stamped only after every step above has run, so the upgrade happens once per stored
			// tag.
			data.m_128405_(DATA_VERSION_KEY, CURRENT_DATA_VERSION);
			// Migration can add and remove keys without changing list identity or size, which the
			// cache check would miss, so the entry is dropped explicitly.
			UNLOCK_CACHE.remove(player);
		}
		return data;
	}

	/**
	 * Linear scan straight on the tag list. Migration uses it because the cached key set may be
	 * stale at that point.
	 */
	private static boolean contains(ListTag list, String key) {
		for (int i = 0; i < list.size(); i++) {
			if (key.equals(list.m_128778_(i))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Records which list object and size the key set was built from. hasUnlockedKey compares both
	 * to detect staleness.
	 */
	private record UnlockCache(ListTag list, int size, Set<String> keys) {}

	private static Map<JutsuType, Integer> createUnlockCosts() {
		EnumMap<JutsuType, Integer> costs = new EnumMap<>(JutsuType.class);

		putCosts(costs, FIRE_RELEASE_JUTSUS, 25, 60, 120, 220);
		putCosts(costs, WATER_RELEASE_JUTSUS, 25, 55, 90, 140, 220, 320);
		putCosts(costs, EARTH_RELEASE_JUTSUS, 25, 55, 90, 140, 220, 320, 450);
		putCosts(costs, WIND_RELEASE_JUTSUS, 25, 75, 130, 220, 400);
		putCosts(costs, LIGHTNING_RELEASE_JUTSUS, 25, 90, 200, 450);
		putCosts(costs, KAGE_BUNSHIN_JUTSUS, 40, 140, 450, 1200);
		// The tenth Mokuton entry jumps to 5000 from 1100, while the earlier steps climb
		// gradually.
		putCosts(costs, MOKUTON_JUTSUS, 50, 100, 150, 225, 325, 450, 600, 800, 1100, 5000);
		putCosts(costs, RINNEGAN_JUTSUS, 400, 600, 900, 1400, 2000, 2800, 5000, 7500);
		// These two entries appear only in SASUKE_RINNEGAN_JUTSUS. Without these puts they would
		// fall back to the default of 50.
		costs.put(JutsuType.RINNEGAN_AMENOTEJIKARA, 2200);
		costs.put(JutsuType.RINNEGAN_DIMENSION_GATE, 3000);
		// Mangekyou techniques are priced one by one, since the grouped lists overlap and a later
		// putCosts would overwrite an earlier one.
		costs.put(JutsuType.UCHIHA_AMATERASU_GROUND, 800);
		costs.put(JutsuType.UCHIHA_AMATERASU_TARGET, 1300);
		costs.put(JutsuType.UCHIHA_KAMUI_TOUCH, 800);
		costs.put(JutsuType.UCHIHA_KAMUI_INTANGIBILITY, 1300);
		costs.put(JutsuType.UCHIHA_KAMUI_LONG_RANGE, 2000);
		costs.put(JutsuType.UCHIHA_IZANAGI, 1800);
		costs.put(JutsuType.UCHIHA_TSUKUYOMI, 1800);
		putCosts(costs, KURAMA_CLAN_JUTSUS, 30, 65, 110, 170, 250, 360, 520);
		putCosts(costs, HYUGA_CLAN_JUTSUS, 30, 70, 120, 180, 260, 400, 600, 850);
		putCosts(costs, UCHIHA_CLAN_JUTSUS, 30, 75, 140, 150, 225, 300, 400);
		putCosts(costs, UZUMAKI_CLAN_JUTSUS, 30, 70, 120, 180, 270, 400, 600);
		putCosts(costs, OTSUTSUKI_CLAN_JUTSUS, 50, 110, 190, 300, 420, 650);

		// This group of lists doubles the cost at each step, so 5, 10, 20 and so on up to 1280 for
		// the ninth entry.
		putCosts(costs, PALESTINE_CLAN_JUTSUS, 5, 10, 20, 40, 80, 160, 320, 640, 1280);
		putCosts(costs, CHINA_CLAN_JUTSUS, 5, 10, 20, 40, 80, 160, 320, 640);
		putCosts(costs, TURK_CLAN_JUTSUS, 5, 10, 20, 40, 80, 160, 320);
		putCosts(costs, ENGLISH_CLAN_JUTSUS, 5, 20, 40, 80, 320);
		putCosts(costs, GERMANY_CLAN_JUTSUS, 5, 10, 20, 80, 160, 320);
		putCosts(costs, RUSSIA_CLAN_JUTSUS, 5, 20, 60, 160, 320, 640);
		putCosts(costs, SPAIN_CLAN_JUTSUS, 5, 10, 20, 40, 160, 320, 1000);
		putCosts(costs, SEWISH_PARODY_CLAN_JUTSUS, 300, 600);

		putCosts(costs, MEDICAL_JUTSUS, 5, 7, 10, 15, 20, 30, 40, 40, 50);
		putCosts(costs, LEE_TAIJUTSU_JUTSUS, 10, 25, 50, 75, 100, 125, 150, 200, 225, 250, 275, 300, 400, 500, 750, 1000);

		// Returns an unmodifiable copy, so the price table cannot change after class
		// initialisation.
		return Map.copyOf(costs);
	}

	private static void putCosts(Map<JutsuType, Integer> costs, List<JutsuType> jutsus, int... values) {
		// A count mismatch throws during static initialisation, so the class fails to load. A list
		// and its costs must be edited together.
		if (jutsus.size() != values.length) {
			throw new IllegalStateException("Unlock cost count does not match jutsu progression.");
		}
		for (int i = 0; i < jutsus.size(); i++) {
			costs.put(jutsus.get(i), values[i]);
		}
	}
}
