package org.miriro.mod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

/**
 * Executes Turkic, German, Chinese, Palestinian, English,
 * Russian and Spanish heritage jutsu.
 */
public final class HeritageClanJutsuManager {
	private interface Task {
		ServerLevel level();
		boolean tick();
		boolean belongs(UUID owner);
		default void cleanup() {
		}
	}

	private static final TagKey<Block> ERGENEKON_BREAKABLE = TagKey.m_203882_(
			Registries.f_256747_,
			ResourceLocation.fromNamespaceAndPath("naruto_shinobi_nations", "ergenekon_breakable")
	);

	private static final List<Task> TASKS = new ArrayList<>();
	private static final List<Task> PENDING_TASKS = new ArrayList<>();
	private static final Map<UUID, TimedFactor> DAMAGE_REDUCTION = new HashMap<>();
	private static final Map<UUID, TimedFactor> PROJECTILE_EVASION = new HashMap<>();
	private static final Map<UUID, TimedFactor> KNOCKBACK_RESISTANCE = new HashMap<>();
	private static final Map<UUID, Long> MERIDIAN_DISRUPTION = new HashMap<>();
	private static final Map<UUID, Long> CHAKRA_REGEN_SUPPRESSION = new HashMap<>();
	private static final Map<UUID, Long> TULPAR_FALL_IMMUNITY = new HashMap<>();
	private static final Map<UUID, Mark> NAZAR_MARKS = new HashMap<>();
	private static final Map<UUID, Long> NAZAR_COOLDOWNS = new HashMap<>();
	private static final Map<UUID, Mark> PREY_MARKS = new HashMap<>();
	private static final Map<UUID, Integer> OLIVE_HITS = new HashMap<>();
	private static final Map<UUID, Integer> JADE_HITS = new HashMap<>();
	private static final Map<UUID, Integer> WOLF_HITS = new HashMap<>();
	private static final Map<UUID, Integer> GREYWIND_HITS = new HashMap<>();
	private static final Map<UUID, AsenaTask> ASENA = new HashMap<>();
	private static final Map<UUID, ChinaDragonTask> CHINA_DRAGONS = new HashMap<>();
	private static final Map<UUID, HealingMessengersTask> HEALING_MESSENGERS = new HashMap<>();
	private static final Map<UUID, WhiteHartMountTask> WHITE_HARTS = new HashMap<>();
	private static final Map<UUID, Long> SANCTUARY_COOLDOWNS = new HashMap<>();
	private static final String AMBER_RECALL_DATA = "MiriRoAmberRecall";
	private static final Map<UUID, Integer> TEMPO = new HashMap<>();
	private static final Map<UUID, BirchSkinTask> BIRCH_SKINS = new HashMap<>();
	private static final Map<UUID, CompasGuardTask> COMPAS_GUARDS = new HashMap<>();
	private static final Map<UUID, DuendeTask> DUENDE_SEQUENCES = new HashMap<>();
	private static final Map<UUID, HarmonicFoundryTask> HARMONIC_FOUNDRIES = new HashMap<>();
	private static final Map<UUID, NorthernSkyLoomTask> NORTHERN_LOOMS = new HashMap<>();
	private static final Map<UUID, TwelveBeatCourtTask> TWELVE_BEAT_COURTS = new HashMap<>();
	private static final Map<UUID, MiradorTask> MIRADOR_PRISMS = new HashMap<>();

	private HeritageClanJutsuManager() {
	}

	public static boolean isHeritage(JutsuType type) {
		return type != null && (type.key().startsWith("palestine_")
				|| type.key().startsWith("china_")
				|| type.key().startsWith("turk_")
				|| type.key().startsWith("english_")
				|| type.key().startsWith("germany_")
				|| type.key().startsWith("russia_")
				|| type.key().startsWith("spain_"));
	}

	public static boolean isRemovedLegacyJutsu(JutsuType type) {
		return type == JutsuType.ENGLISH_OAKGUARD_COUNTER
			|| type == JutsuType.ENGLISH_CROWNLESS_KNIGHT_FORMATION
			|| type == JutsuType.GERMANY_PHASE_INVERSION
			|| type == JutsuType.SPAIN_DUENDE_SEQUENCE
			|| type == JutsuType.RUSSIA_RIMEGLASS_SHARDFALL
			|| type == JutsuType.RUSSIA_BIRCH_BARK_SECOND_SKIN
			|| type == JutsuType.RUSSIA_DEEP_BELL_INTERVAL
			|| type == JutsuType.RUSSIA_AURORA_RAIL
			|| type == JutsuType.RUSSIA_WHITE_SILENCE
			|| type == JutsuType.RUSSIA_FROZEN_RIVER_MEMORY
			|| type == JutsuType.RUSSIA_FORBIDDEN_ART_NORTHERN_SKY_LOOM;
	}

	public static int upkeepFor(JutsuType type) {
		return switch (type) {
			case TURK_ASENA_CELESTIAL_WOLF -> 6;
			case CHINA_CELESTIAL_DRAGON_TRANSFORMATION -> 8;
			case ENGLISH_WHITE_HART_STEP -> 5;
			case PALESTINE_OLIVE_COVENANT_HEALING_MESSENGERS -> 40;
			case PALESTINE_SEVEN_ARCHED_SANCTUARY -> 10;
			case PALESTINE_GRAND_SEVEN_ARCHED_SANCTUARY -> 100;
			case PALESTINE_SUPREME_HEALING_SANCTUARY -> 1_000;
			case GERMANY_GRAND_ART_HARMONIC_FOUNDRY -> 40;
			case RUSSIA_FORBIDDEN_ART_NORTHERN_SKY_LOOM -> 5;
			case SPAIN_MASTER_ART_TWELVE_BEAT_COURT -> 4;
			default -> 0;
		};
	}

	public static int maximumChakraCostPercent(JutsuType type) {
		return switch (type) {
			case PALESTINE_DESERT_MIRAGE -> 3;
			case PALESTINE_GUARDIAN_OLIVE_GROVE -> 5;
			default -> 0;
		};
	}

	public static boolean cast(ServerPlayer player, JutsuType type) {
		if (!isHeritage(type)) {
			return false;
		}
		if (isRemovedLegacyJutsu(type)) {
			return false;
		}
		if (type == JutsuType.RUSSIA_SIBERIAN_BEAST && player.m_6144_()) {
			RussianMorozutonManager.dismissBeasts(player);
			return true;
		}
		if (type == JutsuType.GERMANY_AMBER_RECALL && hasAmberRecall(player)) {
			return recallAmber(player);
		}
		if (type == JutsuType.GERMANY_GRAND_ART_HARMONIC_FOUNDRY && HARMONIC_FOUNDRIES.containsKey(player.m_20148_())) {
			return HARMONIC_FOUNDRIES.get(player.m_20148_()).recast(player);
		}
		if (type == JutsuType.SPAIN_MIRADOR_PRISM && MIRADOR_PRISMS.containsKey(player.m_20148_())) {
			var task = MIRADOR_PRISMS.remove(player.m_20148_());
			TASKS.remove(task);
			task.cleanup();
			return true;
		}
		if (type == JutsuType.SPAIN_MASTER_ART_TWELVE_BEAT_COURT && TWELVE_BEAT_COURTS.containsKey(player.m_20148_())) {
			return TWELVE_BEAT_COURTS.get(player.m_20148_()).finalCadence(player);
		}
		if (type == JutsuType.ENGLISH_ANCIENT_ART_AVALON_MIST_CITADEL && cancelMorriganScout(player.m_20148_())) {
			return true;
		}
		if (type == JutsuType.ENGLISH_WHITE_HART_STEP && WHITE_HARTS.containsKey(player.m_20148_())) {
			var task = WHITE_HARTS.get(player.m_20148_());
			if (player.m_6144_()) {
				WHITE_HARTS.remove(player.m_20148_());
				TASKS.remove(task);
				task.cleanup();
			} else {
				task.advanceTier(player);
			}
			return true;
		}
		int selectedSanctuaryTier = sanctuaryTier(type);
		if (selectedSanctuaryTier > 0 && player.m_6144_()) {
			deactivateSanctuary(player.m_20148_(), selectedSanctuaryTier);
			return true;
		}
		if (type == JutsuType.TURK_ASENA_CELESTIAL_WOLF && ASENA.containsKey(player.m_20148_())) {
			if (player.m_6144_()) {
				deactivateAsena(player);
			}
			return true;
		}
		if (type == JutsuType.CHINA_CELESTIAL_DRAGON_TRANSFORMATION && CHINA_DRAGONS.containsKey(player.m_20148_())) {
			if (player.m_6144_()) {
				deactivateChinaDragon(player);
			}
			return true;
		}
		if (type == JutsuType.PALESTINE_OLIVE_COVENANT_HEALING_MESSENGERS
				&& HEALING_MESSENGERS.containsKey(player.m_20148_())) {
			var task = HEALING_MESSENGERS.get(player.m_20148_());
			TASKS.remove(task);
			task.cleanup();
			return true;
		}
		int requestedCost = adjustedCost(player, type);
		int before = PlayerSkillData.getChakra(player);
		if (!PlayerSkillData.consumeChakra(player, requestedCost)) {
			player.m_5661_(ModText.text("message.not_enough_chakra"), true);
			return false;
		}
		int spent = Math.max(0, before - PlayerSkillData.getChakra(player));
		boolean success = execute(player, type);
		if (!success) {
			PlayerSkillData.restoreChakra(player, spent);
			return false;
		}
		ClanJutsuManager.playJutsuSound(player, type);
		ClanJutsuManager.recordObservedJutsu(player, type);
		notifyOffensiveCast(player, type, spent);
		player.m_21011_(InteractionHand.MAIN_HAND, true);
		return true;
	}

	private static int sanctuaryTier(JutsuType type) {
		return switch (type) {
			case PALESTINE_SEVEN_ARCHED_SANCTUARY -> 1;
			case PALESTINE_GRAND_SEVEN_ARCHED_SANCTUARY -> 2;
			case PALESTINE_SUPREME_HEALING_SANCTUARY -> 3;
			default -> 0;
		};
	}

	private static void deactivateSanctuary(UUID owner, int tier) {
		Iterator<Task> iterator = TASKS.iterator();
		while (iterator.hasNext()) {
			var task = iterator.next();
			if (task instanceof SanctuaryTask sanctuary && sanctuary.tier == tier
					&& sanctuary.belongs(owner)) {
				sanctuary.cleanup();
				iterator.remove();
			}
		}
		PENDING_TASKS.removeIf(pendingTask ->
				pendingTask instanceof SanctuaryTask pendingSanctuary
				&& pendingSanctuary.tier == tier && pendingSanctuary.belongs(owner));
	}

	private static int adjustedCost(ServerPlayer player, JutsuType type) {
		int maximumPercent = maximumChakraCostPercent(type);
		if (maximumPercent > 0) {
			return Math.max(1, Mth.m_14165_(
					PlayerSkillData.getMaxChakra(player) * maximumPercent / 100.0D));
		}
		if (type == JutsuType.TURK_TULPAR_STEP && isInsideOwnStandard(player)) {
			return Math.max(1, Mth.m_14165_(type.chakraCost() * 0.75D));
		}
		return type.chakraCost();
	}

	private static boolean consumeRawChakra(ServerPlayer player, int amount) {
		if (PlayerSkillData.getChakra(player) < amount) {
			return false;
		}
		PlayerSkillData.drainChakra(player, amount);
		return true;
	}

	private static boolean execute(ServerPlayer player, JutsuType type) {
		return switch (type) {
			case TURK_ASENA_CELESTIAL_WOLF -> asena(player);
			case CHINA_CELESTIAL_DRAGON_TRANSFORMATION -> chinaDragon(player);
			case ENGLISH_WHITE_HART_STEP -> whiteHartStep(player);
			case PALESTINE_OLIVE_COVENANT_HEALING_MESSENGERS -> healingMessengers(player);
			case PALESTINE_SEVEN_ARCHED_SANCTUARY -> sanctuary(player);
			case PALESTINE_GRAND_SEVEN_ARCHED_SANCTUARY -> grandSanctuary(player);
			case PALESTINE_SUPREME_HEALING_SANCTUARY -> supremeHealingSanctuary(player);
			case GERMANY_GRAND_ART_HARMONIC_FOUNDRY -> harmonicFoundry(player);
			case SPAIN_MASTER_ART_TWELVE_BEAT_COURT -> twelveBeatCourt(player);
			case PALESTINE_DESERT_MIRAGE -> desertMirage(player);
			case PALESTINE_GUARDIAN_OLIVE_GROVE -> guardianGrove(player);
			case PALESTINE_OLIVE_LEAF_CUTTING_WIND -> oliveLeaf(player);
			case PALESTINE_STONE_TERRACE_FORMATION -> stoneTerrace(player);
			case PALESTINE_OLIVE_ROOT_BINDING -> oliveRoot(player);
			case CHINA_QI_BURST_PALM -> qiPalm(player);
			case CHINA_JADE_MERIDIAN_NEEDLES -> jadeNeedles(player);
			case CHINA_EIGHT_DIRECTION_STEP -> eightDirectionStep(player);
			case CHINA_CLOUD_SERPENT_COIL -> cloudSerpent(player);
			case CHINA_WHITE_TIGER_ROAR -> whiteTiger(player);
			case CHINA_AZURE_DRAGON_DESCENT -> azureDragon(player);
			case CHINA_FOUR_SYMBOLS_FORMATION -> fourSymbols(player);
			case TURK_STEPPE_WIND_FANG -> steppeWindFang(player);
			case TURK_NAZAR_SEAL -> nazarSeal(player);
			case TURK_TULPAR_STEP -> tulparStep(player);
			case TURK_SPIRIT_WOLVES_HUNTING_PACK -> spiritWolves(player);
			case TURK_ERGENEKON_IRONBREAKING_CHARGE -> ergenekon(player);
			case TURK_HEAVEN_THUNDER_STANDARD -> thunderStandard(player);
			case ENGLISH_GREYWIND_MIST_NEEDLES -> greywindNeedles(player);
			case ENGLISH_AVALON_MIST_VEIL -> avalonMistVeil(player);
			case ENGLISH_MISTWOOD_LONGBOW_PIERCING_GALE -> mistwoodLongbow(player);
			case ENGLISH_ANCIENT_ART_AVALON_MIST_CITADEL -> avalonCitadel(player);
			case GERMANY_RESONANCE_ART_GROUNDNOTE -> groundnote(player);
			case GERMANY_AMBER_RECALL -> amberRecall(player);
			case GERMANY_HARMONIC_LATTICE -> harmonicLattice(player);
			case GERMANY_CLOCKHEART_SEQUENCE -> clockheart(player);
			case GERMANY_BLACK_FOREST_BELL_ARRAY -> bellArray(player);
			case RUSSIA_MOROZ_NEEDLE, RUSSIA_SNOW_VEIL, RUSSIA_SIBERIAN_STORM, RUSSIA_SIBERIAN_BEAST,
					RUSSIA_ETERNAL_WINTER, RUSSIA_TSAR_MOROZ -> RussianMorozutonManager.cast(player, type);
			case SPAIN_AZULEJO_ART_FAULT_LINE -> faultLine(player);
			case SPAIN_AZULEJO_ART_FAULT_LINE_2 -> faultLineTwo(player);
			case SPAIN_COMPAS_GUARD -> compasGuard(player);
			case SPAIN_LEVANTE_SIDEWIND -> levanteSidewind(player);
			case SPAIN_ROSE_WINDOW_REFRACTION -> roseWindow(player);
			case SPAIN_MIRADOR_PRISM -> miradorPrism(player);
			default -> false;
		};
	}

	private static boolean groundnote(ServerPlayer player) {
		TASKS.add(new GroundnoteTask(player, germanFoundryMultiplier(player),
				player.m_9236_().m_46467_()));
		return true;
	}

	private static boolean amberRecall(ServerPlayer player) {
		var snapshot = new CompoundTag();
		snapshot.m_128359_("Dimension", player.m_284548_().m_46472_().m_135782_().toString());
		snapshot.m_128347_("X", player.m_20185_());
		snapshot.m_128347_("Y", player.m_20186_());
		snapshot.m_128347_("Z", player.m_20189_());
		snapshot.m_128350_("Yaw", player.m_146908_());
		snapshot.m_128350_("Pitch", player.m_146909_());
		player.getPersistentData().m_128365_(AMBER_RECALL_DATA, snapshot);
		syncAmberRecall(player, true);
		burst(player.m_284548_(), ModParticles.AMBER_FRAGMENT.get(),
				player.m_146892_().m_82520_(0D, 0.18D, 0D), 8, 0.14D);
		return true;
	}

	private static boolean recallAmber(ServerPlayer player) {
		if (!hasAmberRecall(player) || player.m_20194_() == null || !player.m_6084_()) {
			return false;
		}
		var snapshot = player.getPersistentData().m_128469_(AMBER_RECALL_DATA);
		ResourceLocation dimensionId = ResourceLocation.m_135820_(snapshot.m_128461_("Dimension"));
		ServerLevel level = dimensionId == null ? null : player.m_20194_().m_129880_(
				ResourceKey.m_135785_(Registries.f_256858_, dimensionId));
		if (level == null) {
			return false;
		}
		Vec3 original = new Vec3(snapshot.m_128459_("X"), snapshot.m_128459_("Y"),
				snapshot.m_128459_("Z"));
		Vec3 destination = safeRecallPosition(level, original);
		if (destination == null) {
			return false;
		}
		player.m_8999_(level, destination.f_82479_, destination.f_82480_, destination.f_82481_,
				snapshot.m_128457_("Yaw"), snapshot.m_128457_("Pitch"));
		player.getPersistentData().m_128473_(AMBER_RECALL_DATA);
		syncAmberRecall(player, false);
		burst(level, ModParticles.AMBER_FRAGMENT.get(), destination.m_82520_(0D, 1D, 0D),
				40, 0.75D);
		return true;
	}

	public static boolean hasAmberRecall(ServerPlayer player) {
		return player.getPersistentData().m_128425_(AMBER_RECALL_DATA, 10);
	}

	public static void syncAmberRecall(ServerPlayer player) {
		syncAmberRecall(player, hasAmberRecall(player));
	}

	private static void syncAmberRecall(ServerPlayer player, boolean active) {
		ModNetworking.CHANNEL.send(
				PacketDistributor.PLAYER.with(() -> player),
				new ClientboundAmberRecallPacket(active));
	}

	public static void clearAmberRecall(ServerPlayer player) {
		player.getPersistentData().m_128473_(AMBER_RECALL_DATA);
		syncAmberRecall(player, false);
	}

	private static Vec3 safeRecallPosition(ServerLevel level, Vec3 origin) {
		var base = BlockPos.m_274446_(origin);
		for (int y = 0; y <= 3; y++) {
			for (Direction direction : Direction.Plane.HORIZONTAL) {
				var candidate = y == 0 ? base : base.m_5484_(direction, y == 3 ? 1 : 0).m_6630_(y - 1);
				// Needs two free blocks to stand in and a solid block below.
				if (level.m_8055_(candidate).m_60812_(level, candidate).m_83281_()
						&& level.m_8055_(candidate.m_7494_()).m_60812_(level,
								candidate.m_7494_()).m_83281_()
						&& !level.m_8055_(candidate.m_7495_()).m_60812_(level,
								candidate.m_7495_()).m_83281_()) {
					return Vec3.m_82539_(candidate);
				}
			}
		}
		return null;
	}

	private static boolean harmonicLattice(ServerPlayer player) {
		Vec3 center = lookPosition(player, 12.0D);
		double multiplier = germanFoundryMultiplier(player);
		double radius = 3.0D * multiplier;
		for (int index = 0; index < 3; index++) {
			double angle = Math.PI * 2.0D * index / 3.0D;
			RosterJutsuFxEntity.spawnAt(player.m_284548_(), 209,
					center.m_82520_(Math.cos(angle) * radius, 0D, Math.sin(angle) * radius),
					200);
		}
		TASKS.add(new HarmonicLatticeTask(player, center, radius,
				player.m_9236_().m_46467_() + 200L));
		return true;
	}

	private static final class Mark {
		private final UUID owner;
		private final UUID target;
		private final long expires;

		private Mark(UUID owner, long expires) {
			this(owner, new UUID(0L, 0L), expires);
		}

		private Mark(UUID owner, UUID target, long expires) {
			this.owner = owner;
			this.target = target;
			this.expires = expires;
		}
	}

	private record TimedFactor(long expires, float factor) {
	}

}
