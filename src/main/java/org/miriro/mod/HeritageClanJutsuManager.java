/*
 * Runs the server side of the heritage clan jutsu: cast checks a request, handles toggles and
 * recasts of jutsu that are already running, charges chakra and passes the type to execute, which
 * either acts at once or registers a Task. tickLevel advances the tasks of one level each tick,
 * removes those whose tick returns false, runs their cleanup, and then merges the tasks queued in
 * PENDING_TASKS. Static UUID-keyed maps hold timed factors, marks, hit counters and the single
 * live task per player for toggled jutsu, and the hurt, projectile, regen and knockback hooks read
 * them. clearPlayer and clear tear this state down for one player or for one level.
 */
package org.miriro.mod;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Executes Turkic, German, Chinese, Palestinian, English,
 * Russian and Spanish heritage jutsu.
 */
public final class HeritageClanJutsuManager {
	/**
	 * Unit of ongoing work driven by tickLevel. tick runs once per tick of the task's own level
	 * for as long as it returns true. On false the task is removed and cleanup runs. level lets
	 * tickLevel skip tasks that belong to other levels. belongs lets clearPlayer, the sanctuary
	 * toggle and the scout cancel find a player's tasks. cleanup does nothing by default, for
	 * tasks that leave no entities, blocks or map entries behind.
	 */
	private interface Task {
		ServerLevel level();
		boolean tick();
		boolean belongs(UUID owner);
		default void cleanup() {
		}
	}

	/**
	 * Block tag in the naruto_shinobi_nations namespace. It decides which blocks
	 * ErgenekonWolfTask.breakBlocks may destroy. A block outside the tag is left standing, and if
	 * it collides with the wolf's body box the charge ends.
	 */
	private static final TagKey<Block> ERGENEKON_BREAKABLE = TagKey.m_203882_(
			Registries.f_256747_,
			ResourceLocation.fromNamespaceAndPath("naruto_shinobi_nations", "ergenekon_breakable")
	);

	/**
	 * Every running task across all levels in one list. tickLevel iterates it with an iterator,
	 * and ArrayList iterators fail fast on structural changes. Tasks that start other tasks while
	 * ticking therefore go through PENDING_TASKS instead of adding here.
	 */
	private static final List<Task> TASKS = new ArrayList<>();
	/**
	 * Tasks queued while TASKS may be under iteration, such as the Morrigan volley and the poison
	 * pool. They are appended to TASKS only after tickLevel's loop ends, so they first tick on the
	 * next level tick. clearPlayer and clear drop them without running cleanup, since they have
	 * not started.
	 */
	private static final List<Task> PENDING_TASKS = new ArrayList<>();
	/**
	 * Incoming-damage multiplier per victim with an expiry tick, applied in handleLivingHurt.
	 * Writers such as GuardianTask and FourSymbolsTask put a 12-tick expiry on every tick, so the
	 * reduction lasts only while its source keeps refreshing it.
	 */
	private static final Map<UUID, TimedFactor> DAMAGE_REDUCTION = new HashMap<>();
	/**
	 * Multiplier applied only when the hurt event's direct entity is a Projectile.
	 * eightDirectionStep writes 0.35 for 8 ticks, so an 10-damage arrow becomes 3.5.
	 */
	private static final Map<UUID, TimedFactor> PROJECTILE_EVASION = new HashMap<>();
	/**
	 * Knockback factor per entity, read by knockbackMultiplier. FourSymbolsTask stage 0 writes 0
	 * and GuardianTask writes 0.25, each with a 12-tick expiry that is refreshed every tick.
	 */
	private static final Map<UUID, TimedFactor> KNOCKBACK_RESISTANCE = new HashMap<>();
	/**
	 * Expiry tick per entity. While it lies in the future, chakraRegenMultiplier starts from 0.6
	 * instead of 1.0. The third jade needle hit within a counter window writes it for 100 ticks.
	 */
	private static final Map<UUID, Long> MERIDIAN_DISRUPTION = new HashMap<>();
	/**
	 * Expiry tick per entity. While it lies in the future, chakraRegenMultiplier returns 0 no
	 * matter what other bonuses apply. Bells, the Four Symbols finale and the sky-loom cut write
	 * it.
	 */
	private static final Map<UUID, Long> CHAKRA_REGEN_SUPPRESSION = new HashMap<>();
	/**
	 * Expiry tick 80 ticks after a Tulpar Step. Until then handleLivingHurt cancels fall damage
	 * for that player.
	 */
	private static final Map<UUID, Long> TULPAR_FALL_IMMUNITY = new HashMap<>();
	/**
	 * Keyed by the marked target, not by the caster. A target can carry only one mark, so a seal
	 * from any caster replaces an earlier one. The value records the caster and the expiry tick.
	 */
	private static final Map<UUID, Mark> NAZAR_MARKS = new HashMap<>();
	/**
	 * Keyed by the caster. Holds the tick at which nazarSeal may be used again.
	 */
	private static final Map<UUID, Long> NAZAR_COOLDOWNS = new HashMap<>();
	/**
	 * Keyed by the victim. A player in Asena form creates an entry by damaging that victim, with a
	 * 100-tick expiry. tickPlayer reads it to steer the owner's movement toward the victim.
	 */
	private static final Map<UUID, Mark> PREY_MARKS = new HashMap<>();
	/**
	 * Per-target hit counters for projectile variants, incremented in onProjectileHit. cleanupMaps
	 * empties all four when the tick count is a multiple of 100. The thresholds therefore count
	 * hits inside the current 100-tick window, not an unbroken streak.
	 */
	private static final Map<UUID, Integer> OLIVE_HITS = new HashMap<>();
	private static final Map<UUID, Integer> JADE_HITS = new HashMap<>();
	private static final Map<UUID, Integer> WOLF_HITS = new HashMap<>();
	private static final Map<UUID, Integer> GREYWIND_HITS = new HashMap<>();
	/**
	 * Live Asena form per player. While an entry exists, handleLivingHurt cancels the player's
	 * fall damage and the explosion damage the player causes to themself, and damage the player
	 * deals creates prey marks.
	 */
	private static final Map<UUID, AsenaTask> ASENA = new HashMap<>();
	/**
	 * Live dragon form per player. cast and setChinaDragonBreathing use it to find the task.
	 * ChinaDragonTask.cleanup removes its own entry.
	 */
	private static final Map<UUID, ChinaDragonTask> CHINA_DRAGONS = new HashMap<>();
	/**
	 * Live healing messenger task per player. A second cast ends it through cleanup instead of
	 * starting another task.
	 */
	private static final Map<UUID, HealingMessengersTask> HEALING_MESSENGERS = new HashMap<>();
	/**
	 * Live White Hart mount per player. A recast uses it to cycle the speed tier, or to dismiss
	 * the hart when m_6144_ is true.
	 */
	private static final Map<UUID, WhiteHartMountTask> WHITE_HARTS = new HashMap<>();
	/**
	 * One cooldown expiry per player shared by all three sanctuary tiers. Casting any tier blocks
	 * every tier until the cooldown ends.
	 */
	private static final Map<UUID, Long> SANCTUARY_COOLDOWNS = new HashMap<>();
	/**
	 * Key under the player's persistent NBT where the Amber Recall snapshot is stored. The
	 * snapshot sits in entity data, not in a static map, so clearPlayer leaves it alone. Only
	 * recallAmber and clearAmberRecall remove it.
	 */
	private static final String AMBER_RECALL_DATA = "MiriRoAmberRecall";
	/**
	 * Tempo points per player. CompasGuardTask.parry adds one up to a cap of 5, and DuendeTask's
	 * third beat spends 3, never going below 0.
	 */
	private static final Map<UUID, Integer> TEMPO = new HashMap<>();
	/**
	 * Per-player handles on running tasks that hurt hooks, casts or observers must find directly.
	 * Each task's cleanup removes its entry with remove(owner, this), so a newer task stored under
	 * the same player is left in place.
	 */
	private static final Map<UUID, BirchSkinTask> BIRCH_SKINS = new HashMap<>();
	private static final Map<UUID, CompasGuardTask> COMPAS_GUARDS = new HashMap<>();
	private static final Map<UUID, DuendeTask> DUENDE_SEQUENCES = new HashMap<>();
	private static final Map<UUID, HarmonicFoundryTask> HARMONIC_FOUNDRIES = new HashMap<>();
	private static final Map<UUID, NorthernSkyLoomTask> NORTHERN_LOOMS = new HashMap<>();
	private static final Map<UUID, TwelveBeatCourtTask> TWELVE_BEAT_COURTS = new HashMap<>();
	private static final Map<UUID, MiradorTask> MIRADOR_PRISMS = new HashMap<>();

	/**
	 * Holds only static state and helpers, so it is never instantiated.
	 */
	private HeritageClanJutsuManager() {
	}

	/**
	 * Recognises a heritage jutsu by the prefix of its key and returns false for null. cast uses
	 * it as its first gate, so other clans' types are never charged here.
	 */
	public static boolean isHeritage(JutsuType type) {
		return type != null && (type.key().startsWith("palestine_")
				|| type.key().startsWith("china_")
				|| type.key().startsWith("turk_")
				|| type.key().startsWith("english_")
				|| type.key().startsWith("germany_")
				|| type.key().startsWith("russia_")
				|| type.key().startsWith("spain_"));
	}

	/**
	 * cast returns false for these types before any chakra is taken or any state is touched.
	 */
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

	/**
	 * Chakra per second that each sustained jutsu drains while running, and 0 for all others. The
	 * figures match the tasks' own drains: Asena takes 6 every 20 ticks, and the supreme sanctuary
	 * takes 50 every tick, which is 50 × 20 = 1000 per second.
	 */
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

	/**
	 * Types whose cost is a percentage of maximum chakra instead of their fixed chakraCost.
	 * adjustedCost reads this, and any value above 0 switches to the percentage rule.
	 */
	public static int maximumChakraCostPercent(JutsuType type) {
		return switch (type) {
			case PALESTINE_DESERT_MIRAGE -> 3;
			case PALESTINE_GUARDIAN_OLIVE_GROVE -> 5;
			default -> 0;
		};
	}

	/**
	 * Returns true whenever the request was handled, including toggles that cost nothing. The
	 * order matters: every branch for an already-running or recastable jutsu comes before the
	 * chakra charge, so closing or re-triggering it is free. The charge is then refunded in full
	 * when execute reports failure.
	 */
	public static boolean cast(ServerPlayer player, JutsuType type) {
		if (!isHeritage(type)) {
			return false;
		}
		if (isRemovedLegacyJutsu(type)) {
			return false;
		}
		// With m_6144_ true, the Siberian Beast cast dismisses the beasts instead of summoning, at
		// no cost.
		if (type == JutsuType.RUSSIA_SIBERIAN_BEAST && player.m_6144_()) {
			RussianMorozutonManager.dismissBeasts(player);
			return true;
		}
		// While a snapshot exists, Amber Recall teleports back instead of storing a new point, and
		// the return charges no chakra.
		if (type == JutsuType.GERMANY_AMBER_RECALL && hasAmberRecall(player)) {
			return recallAmber(player);
		}
		// A second Harmonic Foundry cast goes to the running task's recast, whose result is
		// returned as is, without charging chakra.
		if (type == JutsuType.GERMANY_GRAND_ART_HARMONIC_FOUNDRY && HARMONIC_FOUNDRIES.containsKey(player.m_20148_())) {
			return HARMONIC_FOUNDRIES.get(player.m_20148_()).recast(player);
		}
		// Recasting Mirador Prism turns it off. The task is taken out of the map and TASKS here
		// and cleanup is called by hand, because tickLevel never sees it end.
		if (type == JutsuType.SPAIN_MIRADOR_PRISM && MIRADOR_PRISMS.containsKey(player.m_20148_())) {
			var task = MIRADOR_PRISMS.remove(player.m_20148_());
			TASKS.remove(task);
			task.cleanup();
			return true;
		}
		// While a court is running, the cast goes to finalCadence instead of building a second
		// arena.
		if (type == JutsuType.SPAIN_MASTER_ART_TWELVE_BEAT_COURT && TWELVE_BEAT_COURTS.containsKey(player.m_20148_())) {
			return TWELVE_BEAT_COURTS.get(player.m_20148_()).finalCadence(player);
		}
		// If a Morrigan scouting task is running, the citadel cast only cancels it, with no volley
		// and no charge.
		if (type == JutsuType.ENGLISH_ANCIENT_ART_AVALON_MIST_CITADEL && cancelMorriganScout(player.m_20148_())) {
			return true;
		}
		// A recast while mounted either dismisses the hart when m_6144_ is true or cycles its
		// speed tier. Both paths return true without charging.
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
		// With m_6144_ true, a sanctuary cast ends every running sanctuary of the selected tier
		// for this player and leaves the other tiers running.
		int selectedSanctuaryTier = sanctuaryTier(type);
		if (selectedSanctuaryTier > 0 && player.m_6144_()) {
			deactivateSanctuary(player.m_20148_(), selectedSanctuaryTier);
			return true;
		}
		// While the wolf form is live, a plain recast does nothing and still returns true, so it
		// neither charges nor plays the cast sound. Only m_6144_ closes the form.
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
		// A second cast ends the messengers. cleanup removes the map entry itself.
		if (type == JutsuType.PALESTINE_OLIVE_COVENANT_HEALING_MESSENGERS
				&& HEALING_MESSENGERS.containsKey(player.m_20148_())) {
			var task = HEALING_MESSENGERS.get(player.m_20148_());
			TASKS.remove(task);
			task.cleanup();
			return true;
		}
		// spent is measured from the actual chakra drop, not from requestedCost, so both the
		// refund and the observers in notifyOffensiveCast use what was really removed. Math.max
		// keeps it at 0 or above.
		int requestedCost = adjustedCost(player, type);
		int before = PlayerSkillData.getChakra(player);
		if (!PlayerSkillData.consumeChakra(player, requestedCost)) {
			player.m_5661_(ModText.text("message.not_enough_chakra"), true);
			return false;
		}
		int spent = Math.max(0, before - PlayerSkillData.getChakra(player));
		// A false from execute means nothing was created, so exactly spent is restored and no
		// sound, swing or observer notice follows.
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

	/**
	 * Maps the three sanctuary types to tiers 1, 2 and 3, and everything else to 0. cast treats 0
	 * as "not a sanctuary".
	 */
	private static int sanctuaryTier(JutsuType type) {
		return switch (type) {
			case PALESTINE_SEVEN_ARCHED_SANCTUARY -> 1;
			case PALESTINE_GRAND_SEVEN_ARCHED_SANCTUARY -> 2;
			case PALESTINE_SUPREME_HEALING_SANCTUARY -> 3;
			default -> 0;
		};
	}

	/**
	 * Walks TASKS with an explicit iterator so that matching sanctuaries can be removed during the
	 * scan. Running ones first run cleanup, which discards their arch and herald entities. Queued
	 * ones are simply dropped.
	 */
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

	/**
	 * Percentage types cost a share of maximum chakra, at least 1. For example, 1000 maximum
	 * chakra at 3% is 30, and at 5% is 50. Tulpar Step inside the caster's own thunder standard
	 * costs 75% of its base, so a base cost of 40 becomes 30. Every other type pays chakraCost
	 * unchanged.
	 */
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

	/**
	 * Upkeep drain used by tasks. It returns false and takes nothing when the balance is below
	 * amount. Otherwise it drains exactly amount. A false here is how sustained tasks end
	 * themselves when chakra runs out.
	 */
	private static boolean consumeRawChakra(ServerPlayer player, int amount) {
		if (PlayerSkillData.getChakra(player) < amount) {
			return false;
		}
		PlayerSkillData.drainChakra(player, amount);
		return true;
	}

	/**
	 * Dispatches each heritage type to its method. Each method returns false only when nothing was
	 * created, which makes cast refund the chakra. Types without a branch fall to the default and
	 * also return false. The Russian types go to RussianMorozutonManager.cast.
	 */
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

	/**
	 * The wave's length, damage and radius are fixed at cast time from the foundry multiplier, so
	 * a foundry that ends mid-wave does not shrink it.
	 */
	private static boolean groundnote(ServerPlayer player) {
		TASKS.add(new GroundnoteTask(player, germanFoundryMultiplier(player),
				player.m_9236_().m_46467_()));
		return true;
	}

	/**
	 * Stores the dimension id, position and rotation under AMBER_RECALL_DATA and tells the client
	 * that a recall is armed. cast sends the next Amber Recall to recallAmber while this data
	 * exists, so a snapshot is only written when none is present.
	 */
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

	/**
	 * Returns false and keeps the snapshot when the server or the player is unusable, when the
	 * stored dimension id cannot be resolved to a loaded level, or when no standing spot is found.
	 * In those cases a later recast can try again. The data is removed only after the teleport.
	 */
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
		// The point is searched near the stored coordinates, since blocks may have changed since
		// the snapshot.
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

	/**
	 * True only when the key holds a tag of type id 10. A value of any other type under the same
	 * key counts as absent.
	 */
	public static boolean hasAmberRecall(ServerPlayer player) {
		return player.getPersistentData().m_128425_(AMBER_RECALL_DATA, 10);
	}

	/**
	 * Re-sends the current armed state to the client without changing anything on the server.
	 */
	public static void syncAmberRecall(ServerPlayer player) {
		syncAmberRecall(player, hasAmberRecall(player));
	}

	/**
	 * Sends one ClientboundAmberRecallPacket to this player only, carrying the armed flag.
	 */
	private static void syncAmberRecall(ServerPlayer player, boolean active) {
		ModNetworking.CHANNEL.send(
				PacketDistributor.PLAYER.with(() -> player),
				new ClientboundAmberRecallPacket(active));
	}

	/**
	 * Removes the snapshot and tells the client that no recall is armed.
	 */
	public static void clearAmberRecall(ServerPlayer player) {
		player.getPersistentData().m_128473_(AMBER_RECALL_DATA);
		syncAmberRecall(player, false);
	}

	/**
	 * Tries candidate blocks in a fixed order and returns the first one with free space at it and
	 * above it and collision below it, or null. The sideways offset is 1 along the direction only
	 * when y is 3, and the vertical argument is y - 1. So y 0 and 1 test the base itself, y 2
	 * lifts it one block, and y 3 tests the four horizontal neighbours two blocks up. For y below
	 * 3 the direction loop repeats the same test.
	 */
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

	/**
	 * Places three node effects 120 degrees apart around a point up to 12 blocks along the look.
	 * The radius is 3, or 9 while the foundry is active. The effects live 200 ticks, the same span
	 * as the lattice task, so the visuals and the trap end together.
	 */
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

	/**
	 * Links a caster to a marked entity until an expiry tick. In NAZAR_MARKS the map key is the
	 * target. In PREY_MARKS the target is also stored in the value, which tickPlayer uses to look
	 * the entity up.
	 */
	private static final class Mark {
		private final UUID owner;
		private final UUID target;
		private final long expires;

		/**
		 * Form used for nazar marks. Their target is already the map key, so the target field is a
		 * fixed value that is not read for them.
		 */
		private Mark(UUID owner, long expires) {
			this(owner, new UUID(0L, 0L), expires);
		}

		private Mark(UUID owner, UUID target, long expires) {
			this.owner = owner;
			this.target = target;
			this.expires = expires;
		}
	}

	/**
	 * A multiplier with the tick at which it stops applying. Readers compare expires with the
	 * current tick, and cleanupMaps prunes expired entries.
	 */
	private record TimedFactor(long expires, float factor) {
	}

    /**
     * Selects the firing pattern of ProjectileBurstTask: OLIVE fires three leaves 3 ticks apart,
     * JADE fires five needles 2 ticks apart.
     */
    private enum ProjectileBurst { OLIVE, JADE }

    /**
     * Selects the pattern of EuropeanProjectileBurstTask. Only the greywind needle volley exists.
     */
    private enum EuropeanBurst { GREYWIND }

    /**
     * Everything scales with the foundry multiplier: aim distance 12 or 36, radius 7 or 21, pull
     * 0.06 or 0.18. The duration is fixed at 240 ticks.
     */
    private static boolean clockheart(ServerPlayer p) {
        double scale = germanFoundryMultiplier(p);
        Vec3 center = lookPosition(p, 12.0 * scale);
        TASKS.add(new ClockheartTask(p, center, 7.0 * scale, 0.06 * scale, p.m_9236_().m_46467_() + 240L)); return true;
    }

    /**
     * Five bell effects are placed 72 degrees apart at radius 8 × scale around the caster's
     * position at cast time. The task keeps that position as its centre, so walking away does not
     * move the array.
     */
    private static boolean bellArray(ServerPlayer p) {
        double scale = germanFoundryMultiplier(p);
        for (int i = 0; i < 5; i++) {
            double angle = Math.PI * 2.0 * i / 5.0;
            RosterJutsuFxEntity.spawnAt(p.m_284548_(), 210, p.m_20182_().m_82520_(Math.cos(angle) * 8.0 * scale, 0.0, Math.sin(angle) * 8.0 * scale), 280);
        }
        TASKS.add(new BellArrayTask(p, p.m_20182_(), scale, p.m_9236_().m_46467_() + 280L));
        return true;
    }

    /**
     * Runs for 1680 ticks. While its map entry is live and the caster is active,
     * germanFoundryMultiplier returns 3 for the other German jutsu. The put replaces any earlier
     * entry.
     */
    private static boolean harmonicFoundry(ServerPlayer p) {
        HarmonicFoundryTask task = new HarmonicFoundryTask(p, p.m_9236_().m_46467_() + 1680L);
        HARMONIC_FOUNDRIES.put(p.m_20148_(), task); TASKS.add(task); return true;
    }

    private static boolean rimeglassShardfall(ServerPlayer p) {
        Vec3 side = lookPosition(p, 16.0);
        RosterJutsuFxEntity.spawnAt(p.m_284548_(), 212, side.m_82520_(0.0, 4.0, 0.0), 38);
        TASKS.add(new RimeglassTask(p, side, p.m_9236_().m_46467_())); return true;
    }

    private static boolean birchBark(ServerPlayer p) { BirchSkinTask task = new BirchSkinTask(p, p.m_9236_().m_46467_() + 160L); BIRCH_SKINS.put(p.m_20148_(), task); TASKS.add(task); return true; }

    private static boolean deepBell(ServerPlayer p) {
        Vec3 center = lookPosition(p, 14.0); RosterJutsuFxEntity.spawnAt(p.m_284548_(), 213, center, 105); TASKS.add(new DeepBellTask(p, center, p.m_9236_().m_46467_())); return true;
    }

    private static boolean auroraRail(ServerPlayer p) { TASKS.add(new AuroraRailTask(p, p.m_20182_(), horizontalLook(p), p.m_9236_().m_46467_() + 140L)); return true; }

    private static boolean whiteSilence(ServerPlayer p) { TASKS.add(new WhiteSilenceTask(p, p.m_20182_(), p.m_9236_().m_46467_() + 160L)); return true; }

    private static boolean frozenRiver(ServerPlayer p) {
        Vec3 start = p.m_20182_().m_82549_(horizontalLook(p).m_82490_(3.0));
        RosterJutsuFxEntity.spawnAt(p.m_284548_(), 214, start, 80);
        TASKS.add(new FrozenRiverTask(p, start, horizontalLook(p), p.m_9236_().m_46467_() + 80L));
        return true;
    }

    private static boolean northernSkyLoom(ServerPlayer p) {
        RosterJutsuFxEntity.spawnAttached(p.m_284548_(), 215, p, (byte) 3, 600);
        NorthernSkyLoomTask task = new NorthernSkyLoomTask(p, p.m_9236_().m_46467_() + 600L);
        NORTHERN_LOOMS.put(p.m_20148_(), task); TASKS.add(task); return true;
    }

    /**
     * Scale 1 cuts an 18-step crack with a 35-tick lifetime.
     */
    private static boolean faultLine(ServerPlayer p) { TASKS.add(new FaultLineTask(p, p.m_9236_().m_46467_(), 1)); return true; }

    /**
     * Scale 10 multiplies the crack's length, width, depth, damage and radius by ten. It runs 180
     * steps, and its lifetime becomes max(35, 350) = 350 ticks.
     */
    private static boolean faultLineTwo(ServerPlayer p) { TASKS.add(new FaultLineTask(p, p.m_9236_().m_46467_(), 10)); return true; }

    /**
     * Opens a 9-tick window in which the first hit with a direct source entity is parried.
     */
    private static boolean compasGuard(ServerPlayer p) {
        CompasGuardTask task = new CompasGuardTask(p, p.m_9236_().m_46467_() + 9L);
        COMPAS_GUARDS.put(p.m_20148_(), task); TASKS.add(task); return true;
    }

    /**
     * The wind wall is placed 5 blocks ahead along the horizontal look and lasts 100 ticks.
     */
    private static boolean levanteSidewind(ServerPlayer p) {
        Vec3 side = horizontalLook(p); Vec3 start = p.m_20182_().m_82549_(side.m_82490_(5.0));
        TASKS.add(new LevanteTask(p, start, side, p.m_9236_().m_46467_() + 100L)); return true;
    }

    /**
     * A reflective ring around the caster for 120 ticks. The ring follows the caster, because the
     * task reads the caster's position every tick.
     */
    private static boolean roseWindow(ServerPlayer p) { TASKS.add(new RoseWindowTask(p, p.m_9236_().m_46467_() + 120L)); return true; }

    private static boolean duendeSequence(ServerPlayer p) {
        DuendeTask task = new DuendeTask(p, p.m_9236_().m_46467_() + 80L);
        DUENDE_SEQUENCES.put(p.m_20148_(), task); TASKS.add(task); return true;
    }

    /**
     * The prism effect is given a lifetime of Integer.MAX_VALUE, so the task controls how long it
     * exists. The task ends once the marker is gone, and its cleanup discards the marker.
     */
    private static boolean miradorPrism(ServerPlayer p) {
        BlockPos base = findGround(p.m_284548_(), BlockPos.m_274446_(lookPosition(p, 12.0)));
        Vec3 center = Vec3.m_82539_(base.m_7494_());
        RosterJutsuFxEntity fx = RosterJutsuFxEntity.spawnAt(p.m_284548_(), 217, center, Integer.MAX_VALUE);
        MiradorTask task = new MiradorTask(p, center, fx.m_20148_());
        MIRADOR_PRISMS.put(p.m_20148_(), task); TASKS.add(task); return true;
    }

    /**
     * A false return from build, or no target within 30 blocks, makes cast refund. build records
     * every block before changing any of them, so a false result leaves the world untouched.
     */
    private static boolean twelveBeatCourt(ServerPlayer p) {
        LivingEntity target = findDuelTarget(p, 30.0);
        if (target == null) { noTarget(p); return false; }
        TwelveBeatCourtTask task = new TwelveBeatCourtTask(p, target, p.m_9236_().m_46467_() + 1200L);
        if (!task.build()) return false;
        TWELVE_BEAT_COURTS.put(p.m_20148_(), task); TASKS.add(task); return true;
    }

    /**
     * Four needles fired along the caster's look. The task reads the look again on each shot.
     */
    private static boolean greywindNeedles(ServerPlayer p) { TASKS.add(new EuropeanProjectileBurstTask(p.m_284548_(), p.m_20148_(), p.m_9236_().m_46467_(), EuropeanBurst.GREYWIND)); return true; }

    private static boolean oakguardCounter(ServerPlayer p) {
        TASKS.add(new OakguardTask(p.m_284548_(), p.m_20148_(), p.m_9236_().m_46467_() + 25L)); RosterJutsuFxEntity.spawnAttached(p.m_284548_(), 194, p, (byte) 2, 25); return true;
    }

    /**
     * The hart is added to the level before anything else is registered. Only a successful add
     * mounts the player and creates the task, so a failed spawn returns false and cast refunds the
     * chakra.
     */
    private static boolean whiteHartStep(ServerPlayer p) {
        WhiteHartEntity hart = new WhiteHartEntity(ModEntities.WHITE_HART.get(), p.m_284548_());
        hart.m_7678_(p.m_20185_(), p.m_20186_(), p.m_20189_(), p.m_146908_(), 0.0F); hart.bind(p.m_20148_()); hart.m_141942_(400).m_142104_(new ItemStack(Items.f_42450_));
        if (!p.m_284548_().m_7967_(hart)) return false; p.m_7998_(hart, true);
        WhiteHartMountTask task = new WhiteHartMountTask(p.m_284548_(), p.m_20148_(), hart); WHITE_HARTS.put(p.m_20148_(), task); TASKS.add(task); return true;
    }

    /**
     * The mist volume effect and the task both last 800 ticks and are centred on the caster's
     * position at cast time.
     */
    private static boolean avalonMistVeil(ServerPlayer p) {
        RosterJutsuFxEntity.spawnMistVolume(p.m_284548_(), p, p.m_20182_(), 800);
        TASKS.add(new MistVeilTask(p.m_284548_(), p.m_20148_(), p.m_20182_(), p.m_9236_().m_46467_() + 800L)); return true;
    }

    /**
     * The bow is offered only when the inventory and both hands lack it. Because of
     * short-circuiting, m_36054_ is tried only in that case, and m_36176_ runs only if m_36054_
     * also returns false.
     */
    private static boolean mistwoodLongbow(ServerPlayer p) {
        ItemStack bow = new ItemStack(ModItems.MISTWOOD_LONGBOW.get());
        if (!p.m_150109_().m_36063_(bow) && !p.m_21205_().m_150930_(bow.m_41720_()) && !p.m_21206_().m_150930_(bow.m_41720_()) && !p.m_150109_().m_36054_(bow)) p.m_36176_(bow, false);
        RosterJutsuFxEntity.spawnAttached(p.m_284548_(), 196, p, (byte) 2, 18); return true;
    }

    /**
     * Scales 32 by charge, with charge limited through Mth.m_14036_ to the range 0.1 to 1.0. A
     * full charge of 1.0 gives 32.
     */
    public static float mistwoodArrowDamage(ServerPlayer p, float charge) { return 32.0F * Mth.m_14036_(charge, 0.1f, 1.0f); }

    public static void releaseCharge(ServerPlayer p) {}

    private static boolean crownlessKnights(ServerPlayer p) { TASKS.add(new CrownlessKnightTask(p.m_284548_(), p.m_20148_(), p.m_9236_().m_46467_() + 240L)); return true; }

    /**
     * Leaves a scouting body at the caster's position and starts MorriganArrowfallTask. That task
     * switches the caster to spectator and fires a volley 60 ticks later. If the body cannot be
     * added, nothing else happens and cast refunds.
     */
    private static boolean avalonCitadel(ServerPlayer p) {
        WoodCloneEntity body = ModEntities.WOOD_CLONE.get().m_20615_(p.m_284548_()); if (body == null) return false;
        body.m_21816_(p.m_20148_()); body.m_7105_(true); body.m_21557_(true); body.m_20331_(true); body.m_21530_(); body.m_7678_(p.m_20185_(), p.m_20186_(), p.m_20189_(), p.m_146908_(), p.m_146909_()); body.m_6593_(ModText.text("entity.morrigan_scouting_body", p.m_5446_()));
        if (!p.m_284548_().m_7967_(body)) return false; TASKS.add(new MorriganArrowfallTask(p, body)); return true;
    }

    /**
     * Ends the first scouting task owned by this player, restoring the caster without a volley.
     * The true result lets cast skip the charge.
     */
    private static boolean cancelMorriganScout(UUID owner) {
        for (var it = TASKS.iterator(); it.hasNext();) { Task t = it.next(); if (t instanceof MorriganArrowfallTask m && m.belongs(owner)) { m.cancelWithoutVolley(); it.remove(); return true; } }
        return false;
    }

    /**
     * Queued into PENDING_TASKS so that it may be called while tasks are ticking. The pool starts
     * on the next level tick and lasts 2400 ticks.
     */
    public static void spawnMistwoodPoisonPool(ServerLevel level, ServerPlayer owner, Vec3 center) { PENDING_TASKS.add(new MistwoodPoisonPoolTask(level, owner.m_20148_(), center, level.m_46467_() + 2400L)); }

    /**
     * Three leaves are fired over about 6 ticks, and each one aims again at the current target.
     */
    private static boolean oliveLeaf(ServerPlayer p) { TASKS.add(new ProjectileBurstTask(p.m_284548_(), p.m_20148_(), p.m_9236_().m_46467_(), ProjectileBurst.OLIVE)); return true; }

    /**
     * The dome is centred 3 blocks ahead on the ground that findGround finds, and targets is a set
     * so the rounded positions are not repeated.
     */
    private static boolean stoneTerrace(ServerPlayer p) {
        Vec3 dir = horizontalLook(p); Vec3 aim = p.m_20182_().m_82549_(dir.m_82490_(3.0));
        BlockPos base = findGround(p.m_284548_(), BlockPos.m_274446_(aim)); Vec3 center = Vec3.m_82539_(base.m_7494_());
        Set<BlockPos> targets = new HashSet<>();
        // Hollow half-dome shell between radius 1.5 and 4.5 around the center.
        for (int x = -4; x <= 4; x++) for (int y = 0; y <= 4; y++) for (int z = -4; z <= 4; z++) { double d2 = x * x + y * y + z * z; if (d2 >= 2.25 && d2 <= 20.25) targets.add(BlockPos.m_274561_(center.f_82479_ + x, center.f_82480_ + y, center.f_82481_ + z)); }
        // Positions are skipped when the caster lacks permission there, when they hold a block
        // that is neither air nor passes m_247087_, when they have a block entity, or when a
        // living entity's box overlaps them. This keeps anyone from being sealed inside. Each
        // placement is first registered with JutsuWaterManager together with the old state and the
        // value 240.
        BlockState state = ModBlocks.ANCIENT_TERRACE_STONE.get().m_49966_();
        for (BlockPos pos : targets) {
            BlockState old = p.m_284548_().m_8055_(pos);
            if (!p.m_284548_().m_7966_(p, pos) || (!old.m_60795_() && !old.m_247087_()) || p.m_284548_().m_7702_(pos) != null || !p.m_284548_().m_6443_(LivingEntity.class, new AABB(pos).m_82400_(0.05), Entity::m_6084_).isEmpty()) continue;
            JutsuWaterManager.register(p.m_284548_(), pos, old, state, 240); p.m_284548_().m_7731_(pos, state, 3);
        }
        return true;
    }

    /**
     * Fails, and is refunded, unless the target is on the ground. Binding lasts 80 ticks, reduced
     * for player targets by SPEED skill / 20, with the reduction capped at 35. For example, SPEED
     * 400 gives 80 - 20 = 60 ticks, and SPEED 700 or more gives the floor of 45.
     */
    private static boolean oliveRoot(ServerPlayer p) {
        LivingEntity t = findTarget(p, 16.0); if (t == null || !isGrounded(t)) { noTarget(p); return false; }
        int duration = 80;
        if (t instanceof ServerPlayer agile) {
            int defense = PlayerSkillData.get(agile, SkillType.SPEED);
            duration = Math.max(45, 80 - Math.min(35, defense / 20));
        }
        TASKS.add(new RootBindTask(p.m_284548_(), p.m_20148_(), t.m_20148_(), duration));
        RosterJutsuFxEntity.spawnAttached(p.m_284548_(), 177, t, (byte) 0, duration); return true;
    }

    /**
     * Three mirage clones last 120 ticks, and the caster gets a hidden f_19596_ effect for only 20
     * ticks.
     */
    private static boolean desertMirage(ServerPlayer p) {
        for (int i = 0; i < 3; i++) MirageCloneEntity.spawn(p.m_284548_(), p, i, 120);
        p.m_7292_(hidden(MobEffects.f_19596_, 20, 0)); burst(p.m_284548_(), ModParticles.MIRAGE_HEAT.get(), p.m_20182_().m_82520_(0.0, 1.0, 0.0), 28, 0.65); return true;
    }

    /**
     * The tree grows on the ground up to 18 blocks along the look. When not a single block can be
     * placed, the cast fails and is refunded. The task keeps the exact set of placed blocks so
     * that cleanup removes only those.
     */
    private static boolean guardianGrove(ServerPlayer p) {
        Vec3 site = lookPosition(p, 18.0); BlockPos ground = findGround(p.m_284548_(), BlockPos.m_274446_(site)); BlockPos stem = ground.m_7494_();
        Set<BlockPos> placed = growGuardianOliveTree(p, stem); if (placed.isEmpty()) return false;
        GuardianTask task = new GuardianTask(p.m_284548_(), p.m_20148_(), Vec3.m_82539_(stem), stem, placed, p.m_9236_().m_46467_() + 400L);
        TASKS.add(task); return true;
    }

    /**
     * Builds an 8-block trunk (y 0 to 7) and four 3-block branches. Because i / 2 is integer
     * division, branch heights are 5, 6 and 6 for i = 1, 2 and 3. The crown is an ellipsoid
     * centred on the trunk top with radius 4 in x and z and √7 in y.
     */
    private static Set<BlockPos> growGuardianOliveTree(ServerPlayer p, BlockPos stem) {
        ServerLevel level = p.m_284548_(); Set<BlockPos> placed = new HashSet<>();
        BlockState log = Blocks.f_49999_.m_49966_().m_61124_(RotatedPillarBlock.f_55923_, Direction.Axis.Y);
        BlockState branchX = Blocks.f_49999_.m_49966_().m_61124_(RotatedPillarBlock.f_55923_, Direction.Axis.X);
        BlockState branchZ = Blocks.f_49999_.m_49966_().m_61124_(RotatedPillarBlock.f_55923_, Direction.Axis.Z);
        BlockState leaf = Blocks.f_50050_.m_49966_().m_61124_(LeavesBlock.f_54419_, true);
        for (int y = 0; y <= 7; y++) placeTreeBlock(level, p, stem.m_6630_(y), log, placed);
        for (int i = 1; i <= 3; i++) {
            placeTreeBlock(level, p, stem.m_7918_(i, 5 + i / 2, 0), branchX, placed);
            placeTreeBlock(level, p, stem.m_7918_(-i, 5 + i / 2, 0), branchX, placed);
            placeTreeBlock(level, p, stem.m_7918_(0, 5 + i / 2, i), branchZ, placed);
            placeTreeBlock(level, p, stem.m_7918_(0, 5 + i / 2, -i), branchZ, placed);
        }
        BlockPos crown = stem.m_6630_(7);
        // A crown offset is kept when x²/16 + z²/16 + y²/7 ≤ 1.15. For example, (4, 0, 0) gives
        // 1.0 and is kept, while (4, 0, 2) gives 1.25 and is not. The 3×3 column at y ≤ 0 is
        // excluded, where the trunk stands.
        for (int x = -4; x <= 4; x++) for (int y = -2; y <= 3; y++) for (int z = -4; z <= 4; z++) {
            double shape = x * x / 16.0 + z * z / 16.0 + y * y / 7.0;
            if (shape <= 1.15 && (Math.abs(x) > 1 || Math.abs(z) > 1 || y > 0)) placeTreeBlock(level, p, crown.m_7918_(x, y, z), leaf, placed);
        }
        return placed;
    }

    /**
     * Skips positions that are not loaded, that the caster may not change, or that hold a block
     * that is neither air nor passes m_247087_. Only positions where m_7731_ reports success are
     * recorded.
     */
    private static void placeTreeBlock(ServerLevel level, ServerPlayer p, BlockPos pos, BlockState state, Set<BlockPos> placed) {
        if (!level.m_46805_(pos) || !level.m_7966_(p, pos) || (!level.m_8055_(pos).m_60795_() && !level.m_8055_(pos).m_247087_())) return;
        if (level.m_7731_(pos, state, 3)) placed.add(pos.m_7949_());
    }

    /**
     * Tier 1 lasts 900 ticks and sets the shared cooldown for 40 ticks. The message shows the
     * remaining ticks / 20 to one decimal, so 30 ticks left reads "1.5".
     */
    private static boolean sanctuary(ServerPlayer p) {
        long now = p.m_9236_().m_46467_(); long ready = SANCTUARY_COOLDOWNS.getOrDefault(p.m_20148_(), 0L);
        if (ready > now) { p.m_5661_(ModText.text("message.cooldown", String.format(Locale.ROOT, "%.1f", (ready - now) / 20.0)), true); return false; }
        Vec3 center = p.m_20182_();
        SanctuaryTask task = new SanctuaryTask(p.m_284548_(), p.m_20148_(), center, now + 900L, 1);
        TASKS.add(task);
        SANCTUARY_COOLDOWNS.put(p.m_20148_(), now + 40L);
        return true;
    }

    /**
     * The messenger sources spawn around the caster. The task itself recentres on the caster every
     * tick.
     */
    private static boolean healingMessengers(ServerPlayer p) {
        Vec3 center = p.m_20182_();
        HealingMessengersTask task = new HealingMessengersTask(p.m_284548_(), p.m_20148_(), center);
        HEALING_MESSENGERS.put(p.m_20148_(), task);
        TASKS.add(task);
        return true;
    }

    /**
     * Tier 2 lasts 9000 ticks and blocks every sanctuary tier for 400 ticks.
     */
    private static boolean grandSanctuary(ServerPlayer p) {
        long now = p.m_9236_().m_46467_(); long ready = SANCTUARY_COOLDOWNS.getOrDefault(p.m_20148_(), 0L);
        if (ready > now) { p.m_5661_(ModText.text("message.cooldown", String.format(Locale.ROOT, "%.1f", (ready - now) / 20.0)), true); return false; }
        TASKS.add(new SanctuaryTask(p.m_284548_(), p.m_20148_(), p.m_20182_(), now + 9000L, 2));
        SANCTUARY_COOLDOWNS.put(p.m_20148_(), now + 400L);
        return true;
    }

    /**
     * Tier 3 lasts 90000 ticks and blocks every sanctuary tier for 1200 ticks.
     */
    private static boolean supremeHealingSanctuary(ServerPlayer p) {
        long now = p.m_9236_().m_46467_(); long ready = SANCTUARY_COOLDOWNS.getOrDefault(p.m_20148_(), 0L);
        if (ready > now) { p.m_5661_(ModText.text("message.cooldown", String.format(Locale.ROOT, "%.1f", (ready - now) / 20.0)), true); return false; }
        TASKS.add(new SanctuaryTask(p.m_284548_(), p.m_20148_(), p.m_20182_(), now + 90000L, 3));
        SANCTUARY_COOLDOWNS.put(p.m_20148_(), now + 1200L);
        return true;
    }

    /**
     * A 5-block cone with a dot limit of 0.66, knockback 1.15 and a base of 8 damage scaled by
     * ninjutsu. The jade ring is drawn 1.2 blocks ahead on the horizontal look.
     */
    private static boolean qiPalm(ServerPlayer p) {
        float amount = scaledDamage(p, 8.0F); coneDamage(p, 5.0, 0.66, amount, 1.15, null);
        ring(p.m_284548_(), ModParticles.JADE_SPARK.get(), p.m_20182_().m_82549_(horizontalLook(p).m_82490_(1.2)), 1.4, 26); return true;
    }

    private static boolean jadeNeedles(ServerPlayer p) { TASKS.add(new ProjectileBurstTask(p.m_284548_(), p.m_20148_(), p.m_9236_().m_46467_(), ProjectileBurst.JADE)); return true; }

    /**
     * Dashes in the direction of the caster's current horizontal motion, so a sideways-moving
     * player steps sideways. When that motion's squared length is below 0.02, the horizontal look
     * is used instead. The dash covers 8 blocks over 7 ticks, and projectile damage is cut to 35%
     * for 8 ticks.
     */
    private static boolean eightDirectionStep(ServerPlayer p) {
        Vec3 move = p.m_20184_();
        Vec3 motion = new Vec3(move.f_82479_, 0.0, move.f_82481_);
        if (motion.m_82556_() < 0.02) {
            motion = horizontalLook(p);
        }

        TASKS.add(new DashTask(p.m_284548_(), p.m_20148_(),
                motion.m_82541_(), 8.0, 7));
        PROJECTILE_EVASION.put(p.m_20148_(), new TimedFactor(
                p.m_9236_().m_46467_() + 8L, 0.35f));
        RosterJutsuFxEntity.spawnAt(p.m_284548_(),
                181,
                p.m_20182_().m_82520_(0.0, -0.15, 0.0), 8);
        return true;
    }

    /**
     * The vortex sits where the look ray meets a block, or 20 blocks out, and lasts 80 ticks with
     * a matching effect.
     */
    private static boolean cloudSerpent(ServerPlayer p) {
        Vec3 at = lookPosition(p, 20.0);

        TASKS.add(new VortexTask(p.m_284548_(), p.m_20148_(), at,
                p.m_9236_().m_46467_() + 80L));
        RosterJutsuFxEntity.spawnAt(p.m_284548_(),
                181, at, 80);
        return true;
    }

    /**
     * The roar itself fires 8 ticks later from TigerRoarTask. The attached effect lasts 30 ticks.
     */
    private static boolean whiteTiger(ServerPlayer p) {

        TASKS.add(new TigerRoarTask(p.m_284548_(), p.m_20148_(),
                p.m_9236_().m_46467_()));
        RosterJutsuFxEntity.spawnAttached(p.m_284548_(),
                182, p, (byte) 2, 30);
        return true;
    }

    /**
     * With a target within 30 blocks, the dragon is aimed eye to eye and passed that target.
     * Otherwise it flies along the look with no target.
     */
    private static boolean azureDragon(ServerPlayer p) {
        LivingEntity target = findTarget(p, 30.0);
        Vec3 dir = target == null ? p.m_20154_()
                : target.m_146892_().m_82546_(p.m_146892_());
        ClanProjectileEntity projectile = spawnProjectile(p, dir,
                "azure_dragon", 0.78,
                scaledDamage(p, 18.0f), 0.75, target, false);
        RosterJutsuFxEntity.spawnAttached(p.m_284548_(),
                183, projectile,
                (byte) 0, 100);
        return true;
    }

    /**
     * The formation runs 480 ticks through four 120-tick stages and ends in a finale that drains
     * all of the caster's chakra.
     */
    private static boolean fourSymbols(ServerPlayer p) {
        TASKS.add(new FourSymbolsTask(p.m_284548_(), p.m_20148_(),
                p.m_9236_().m_46467_()));
        return true;
    }

    /**
     * A fast, untargeted projectile along the look. Its hit adds a brief f_19597_ in
     * onProjectileHit.
     */
    private static boolean steppeWindFang(ServerPlayer p) {
        spawnProjectile(p, p.m_20154_(),
                "steppe_wind_fang", 1.70,
                scaledDamage(p, 7.0f), 0.35, null, false);
        return true;
    }

    /**
     * The 1200-tick cooldown is set only after a target is found, so a miss costs no cooldown. The
     * mark and its focus task both last 160 ticks.
     */
    private static boolean nazarSeal(ServerPlayer p) {
        long now = p.m_9236_().m_46467_();
        long readyAt = NAZAR_COOLDOWNS.getOrDefault(p.m_20148_(), 0L);
        if (now < readyAt) {
            p.m_5661_(ModText.text("message.heritage.nazar_cooldown",
                    Mth.m_14165_((readyAt - now) / 20.0)), true);
            return false;
        }
        LivingEntity target = findTarget(p, 15.0);
        if (target == null) {
            noTarget(p);
            return false;
        }

        long expiry = now + 160L;
        NAZAR_COOLDOWNS.put(p.m_20148_(), now + 1200L);
        NAZAR_MARKS.put(target.m_20148_(), new Mark(p.m_20148_(), expiry));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 160, 0, false, false, true));

        // An earlier focus task on the same target is removed and its cleanup run, releasing the
        // mobs it forced. This keeps two tasks from steering the same mobs.
        TASKS.removeIf(t -> {
            if (t instanceof NazarFocusTask focus && focus.target.equals(target.m_20148_())) {
                focus.cleanup();
                return true;
            }
            return false;
        });
        TASKS.add(new NazarFocusTask(p.m_284548_(), p.m_20148_(),
                target.m_20148_(), expiry));
        p.m_284548_().m_8624_(p, ModParticles.WOLF_MARK.get(), false,
                target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.65,
                target.m_20189_(), 28, 0.42, 0.55, 0.42, 0.02);
        p.m_5661_(ModText.text("message.heritage.nazar_marked", target.m_5446_()), true);
        return true;
    }

    /**
     * Uses the full look vector, vertical part included, so the dash can climb or dive. 12 blocks
     * over 9 ticks; the distance above 10 makes DashTask use the Tulpar particles.
     */
    private static boolean tulparStep(ServerPlayer p) {
        Vec3 direction = p.m_20154_().m_82541_();

        TASKS.add(new DashTask(p.m_284548_(), p.m_20148_(), direction, 12.0, 9));
        TULPAR_FALL_IMMUNITY.put(p.m_20148_(), p.m_9236_().m_46467_() + 80L);
        RosterJutsuFxEntity.spawnAttached(p.m_284548_(),
                186, p, (byte) 0, 14);
        return true;
    }

    /**
     * Fires three homing wolves at one target, spread sideways by -0.34, 0 and +0.34 along a side
     * vector. Only the middle one gets alternate set.
     */
    private static boolean spiritWolves(ServerPlayer p) {
        LivingEntity target = findTarget(p, 24.0);
        if (target == null) {
            noTarget(p);
            return false;
        }
        Vec3 center = target.m_146892_().m_82546_(p.m_146892_()).m_82541_();
        Vec3 side = center.m_82537_(new Vec3(0.0, 1.0, 0.0));
        // Looking straight up or down makes the cross product nearly zero, so a fixed x axis is
        // used instead.
        if (side.m_82556_() < 0.01) side = new Vec3(1.0, 0.0, 0.0);
        side = side.m_82541_();
        for (int index = -1; index <= 1; index++) {
            double angle = index * 0.34;
            Vec3 spread = center.m_82549_(side.m_82490_(angle)).m_82541_();
            ClanProjectileEntity projectile = spawnProjectile(p,
                    spread, "spirit_wolf", 0.72,
                    scaledDamage(p, 8.0f), 0.55, target, index == 0);
            RosterJutsuFxEntity.spawnAttached(p.m_284548_(),
                    187, projectile,
                    (byte) 0, 200);
        }
        return true;
    }

    /**
     * The wolf effect starts 1.2 blocks ahead on the ground and faces the horizontal look.
     * ErgenekonWolfTask then moves it and discards it in cleanup.
     */
    private static boolean ergenekon(ServerPlayer p) {
        Vec3 forward = horizontalLook(p);
        Vec3 center = p.m_20182_().m_82549_(forward.m_82490_(1.2));
        BlockPos ground = findGround(p.m_284548_(), BlockPos.m_274446_(center));
        RosterJutsuFxEntity spirit = RosterJutsuFxEntity.spawnAt(p.m_284548_(),
                188,
                Vec3.m_82539_(ground.m_7494_()), 60);
        spirit.m_146922_((float) Math.toDegrees(Math.atan2(-forward.f_82479_, forward.f_82481_)));

        TASKS.add(new ErgenekonWolfTask(p.m_284548_(),
                p.m_20148_(), spirit.m_20148_(), forward));
        return true;
    }

    /**
     * The standard is planted on the ground up to 8 blocks along the look. It lasts 300 ticks, and
     * isInsideOwnStandard measures from it.
     */
    private static boolean thunderStandard(ServerPlayer p) {
        BlockPos ground = findGround(p.m_284548_(),
                BlockPos.m_274446_(lookPosition(p, 8.0)));
        Vec3 at = Vec3.m_82512_(ground.m_7494_());

        TASKS.add(new StandardTask(p.m_284548_(), p.m_20148_(),
                at, p.m_9236_().m_46467_() + 300L));
        RosterJutsuFxEntity.spawnAt(p.m_284548_(),
                189, at, 300);
        return true;
    }

    /**
     * The caster is dismounted first, because AsenaTask forces a dismount every tick anyway. A
     * wolf that cannot be added is discarded and the cast refunded. The form lasts 3600 ticks (20
     * × 180).
     */
    private static boolean asena(ServerPlayer p) {
        if (p.m_20159_()) p.m_8127_();
        AsenaWolfEntity wolf = new AsenaWolfEntity(ModEntities.ASENA_WOLF.get(), p.m_284548_());
        wolf.setFormOwner(p);
        wolf.m_7678_(p.m_20185_(), p.m_20186_(), p.m_20189_(), p.m_146908_(), 0f);

        if (!p.m_284548_().m_7967_(wolf)) { wolf.m_146870_(); return false; }
        AsenaTask task = new AsenaTask(p.m_284548_(), p.m_20148_(),
                wolf.m_20148_(), p.m_9236_().m_46467_() + 20L * 180L);
        ASENA.put(p.m_20148_(), task); TASKS.add(task);
        p.m_5661_(ModText.text("message.heritage.asena_active"), true);
        return true;
    }

    /**
     * The task constructor reads the player's f_35936_ flag before enableFlight sets it. This
     * order is what lets cleanup know whether the player had it beforehand. The form lasts 3600
     * ticks.
     */
    private static boolean chinaDragon(ServerPlayer p) {
        ChinaCelestialDragonEntity dragon = new ChinaCelestialDragonEntity(ModEntities.CHINA_CELESTIAL_DRAGON.get(), p.m_284548_());
        dragon.setFormOwner(p);
        dragon.m_7678_(p.m_20185_(), p.m_20186_(), p.m_20189_(), p.m_146908_(), p.m_146909_());

        if (!p.m_284548_().m_7967_(dragon)) { dragon.m_146870_(); return false; }
        ChinaDragonTask task = new ChinaDragonTask(p.m_284548_(), p, dragon.m_20148_(), p.m_9236_().m_46467_() + 3600L);
        CHINA_DRAGONS.put(p.m_20148_(), task); TASKS.add(task);
        task.enableFlight(p);
        p.m_5661_(ModText.text("message.heritage.china_dragon_active"), true);
        return true;
    }

    /**
     * Removes the task from TASKS by hand, since it is not ending through tickLevel. cleanup then
     * drops the map entry and dismisses the wolf.
     */
    private static void deactivateAsena(ServerPlayer p) {
        AsenaTask task = ASENA.get(p.m_20148_());
        if (task != null) { TASKS.remove(task); task.cleanup();
            p.m_5661_(ModText.text("message.heritage.asena_closed"), true); }
    }

    /**
     * Same pattern as deactivateAsena: the list entry is removed by hand, then cleanup restores
     * flight and discards the dragon.
     */
    private static void deactivateChinaDragon(ServerPlayer p) {
        ChinaDragonTask task = CHINA_DRAGONS.get(p.m_20148_());
        if (task != null) { TASKS.remove(task); task.cleanup();
            p.m_5661_(ModText.text("message.heritage.china_dragon_closed"), true); }
    }

    /**
     * Handles attack input while in wolf form. It does nothing unless the stored wolf is loaded
     * and still belongs to this player. m_6144_ with Asena selected closes the form instead of
     * attacking.
     */
    public static void handleAsenaAction(ServerPlayer p, boolean ranged) {
        AsenaTask task = ASENA.get(p.m_20148_());
        if (task == null || !(p.m_284548_().m_8791_(task.wolfId) instanceof AsenaWolfEntity wolf)
                || !wolf.isFormOwner(p.m_20148_())) return;
        if (p.m_6144_() && PlayerJutsuData.getSelectedJutsu(p) == JutsuType.TURK_ASENA_CELESTIAL_WOLF) {
            deactivateAsena(p);
            return;
        }
        // The 400-chakra balance is checked first only to show the message. It is drawn only after
        // the wolf accepts beginOrbAttack, so a refused attack costs nothing.
        if (ranged) {
            if (PlayerSkillData.getChakra(p) < 400) {
                p.m_5661_(ModText.text("message.not_enough_chakra"), true);
                return;
            }
            if (!wolf.beginOrbAttack() || !consumeRawChakra(p, 400)) return;
            Vec3 dir = p.m_20154_().m_82541_();
            ClanProjectileEntity orb = spawnProjectile(p, dir,
                    "asena_celestial_orb", 1.25, 0.0f, 0.0, null, false);
            // The orb starts 1.45 blocks ahead of the wolf along the look, 1.3 blocks up, so it
            // comes from the wolf and not from the rider.
            orb.m_6034_(wolf.m_20185_() + dir.f_82479_ * 1.45,
                    wolf.m_20186_() + 1.3 + dir.f_82480_ * 1.45,
                    wolf.m_20189_() + dir.f_82481_ * 1.45);
            p.m_284548_().m_5594_(null, wolf.m_20183_(), SoundEvents.f_11739_,
                    SoundSource.PLAYERS, 1.15f, 1.35f);
            return;
        }
        // The melee picks, among enemies within 3.2 of a point 2.2 blocks ahead of the wolf, only
        // those whose box centre lies in front of the wolf (dot above 0.20). The one nearest the
        // wolf takes 18 scaled damage.
        if (!wolf.beginMeleeAttack()) return;
        Vec3 dir = p.m_20154_().m_82541_();
        LivingEntity victim = enemies(p, wolf.m_20182_().m_82549_(dir.m_82490_(2.2)), 3.2).stream()
                .filter(e -> e.m_20191_().m_82399_().m_82546_(wolf.m_20182_().m_82520_(0.0, 0.8, 0.0))
                        .m_82541_().m_82526_(dir) > 0.20)
                .min(Comparator.comparingDouble(wolf::m_20280_)).orElse(null);
        if (victim != null) {
            victim.m_6469_(p.m_269291_().m_269075_(p), scaledDamage(p, 18.0f));
            victim.m_147240_(0.75, wolf.m_20185_() - victim.m_20185_(), wolf.m_20189_() - victim.m_20189_());
            burst(p.m_284548_(), ModParticles.TURK_WIND.get(),
                    victim.m_20182_().m_82520_(0.0, 1.0, 0.0), 18, 0.45);
            p.m_284548_().m_5594_(null, victim.m_20183_(),
                    SoundEvents.f_12619_, SoundSource.PLAYERS, 1.2f, 0.75f);
        }
    }

    /**
     * Starts or stops the dragon's breath. A start request with m_6144_ true while the dragon
     * jutsu is selected closes the form instead.
     */
    public static void setChinaDragonBreathing(ServerPlayer p, boolean active) {
        ChinaDragonTask task = CHINA_DRAGONS.get(p.m_20148_());
        if (task == null) return;
        if (active && p.m_6144_() && PlayerJutsuData.getSelectedJutsu(p)
                == JutsuType.CHINA_CELESTIAL_DRAGON_TRANSFORMATION) {
            deactivateChinaDragon(p);
            return;
        }
        task.breathing = active;
    }

    /**
     * Per-player tick for marks and markers. cleanupMaps runs on every call, so expired entries
     * disappear as long as any player is ticking.
     */
    public static void tickPlayer(ServerPlayer p) {
        long now = p.m_9236_().m_46467_();
        UUID owner = p.m_20148_();
        cleanupMaps(now);

        Mark nazar = NAZAR_MARKS.entrySet().stream()
                .filter(e -> e.getValue().owner.equals(owner) && e.getValue().expires > now)
                .map(Map.Entry::getValue).findFirst().orElse(null);

        // Every 5 player ticks, each live mark owned by this player shows particles above its
        // target. Targets that are gone or more than 30 blocks away (900 squared) lose their mark.
        if (nazar != null && p.f_19797_ % 5 == 0) {
            for (Map.Entry<UUID, Mark> mark : NAZAR_MARKS.entrySet()) {
                if (!mark.getValue().owner.equals(owner) || mark.getValue().expires <= now) continue;
                Entity target = p.m_284548_().m_8791_(mark.getKey());
                if (target == null || target.m_20280_(p) > 900.0) {
                    // Removing through the map while its entry set is being iterated is only
                    // tolerable because the loop breaks right away. So at most one stale mark is
                    // dropped per pass.
                    NAZAR_MARKS.remove(mark.getKey());
                    break;
                }
                p.m_284548_().m_8624_(p, ModParticles.WOLF_MARK.get(), false,
                        target.m_20185_(), target.m_20186_() + target.m_20206_() + 0.30,
                        target.m_20189_(), 3, 0.10, 0.10, 0.10, 0.0);
            }
        }

        // Every 10 player ticks, one amber particle near the eyes shows that a recall point is
        // armed.
        if (hasAmberRecall(p) && p.f_19797_ % 10 == 0) {
            p.m_284548_().m_8767_(ModParticles.AMBER_FRAGMENT.get(),
                    p.m_20185_(), p.m_20188_() + 0.12, p.m_20189_(),
                    1, 0.08, 0.04, 0.08, 0.0);
        }

        /* Av işareti: oyuncu zaten hedefe doğru ilerliyorsa hızını
         * hafifçe hedefe yöneltir. */
        Mark prey = PREY_MARKS.values().stream()
                .filter(m -> m.owner.equals(owner) && m.expires > now)
                .findFirst().orElse(null);
        // The steering applies only while the player already moves mostly toward the prey (dot
        // above 0.35). It adds 0.018 toward the target each tick.
        if (prey != null) {
            Entity target = p.m_284548_().m_8791_(prey.target);
            if (target != null) {
                Vec3 toTarget = target.m_20182_().m_82546_(p.m_20182_());
                Vec3 velocity = p.m_20184_();
                if (toTarget.m_82556_() > 0.10 && velocity.m_165925_() > 0.001
                        && toTarget.m_82541_().m_82526_(velocity.m_82541_()) > 0.35) {
                    p.m_20256_(velocity.m_82549_(toTarget.m_82541_().m_82490_(0.018)));
                    p.f_19812_ = true;
                }
                if (p.f_19797_ % 5 == 0) {
                    p.m_284548_().m_8624_(p, ModParticles.WOLF_MARK.get(), false,
                            target.m_20185_(), target.m_20186_() + target.m_20206_() + 0.20,
                            target.m_20189_(), 2, 0.08, 0.08, 0.08, 0.0);
                }
            }
        }
    }

    /**
     * Only tasks of this level run. Pending tasks are added after the loop, which keeps the loop's
     * iterator valid. They can belong to any level, and each level skips the ones that are not its
     * own.
     */
    public static void tickLevel(ServerLevel level) {
        var it = TASKS.iterator();

        while (it.hasNext()) {
            Task task = it.next(); if (task.level() != level) continue;

            if (!task.tick()) { task.cleanup(); it.remove(); }
        }
        if (!PENDING_TASKS.isEmpty()) { TASKS.addAll(PENDING_TASKS); PENDING_TASKS.clear(); }
        RussianMorozutonManager.tickLevel(level);
    }

    /**
     * The order of steps decides which effects combine. The parry, guards and damage factors
     * change the amount first. Cancellations for falls and Asena self-explosions return early.
     * Sanctuary absorption runs last, so it sees the final amount and can cancel the event.
     */
    public static void handleLivingHurt(LivingHurtEvent event) {
        LivingEntity victim = event.getEntity();
        long now = victim.m_9236_().m_46467_();

        // A true result from absorb would stop all later handling.
        BirchSkinTask birch = BIRCH_SKINS.get(victim.m_20148_());
        if (birch != null && birch.absorb(event)) return;
        CompasGuardTask compas = COMPAS_GUARDS.get(victim.m_20148_());
        if (compas != null) compas.parry(event);
        // Iterates a copy of TASKS so the loop is not disturbed by changes to the list. The first
        // guard that intercepts ends the handling.
        for (Task task : List.copyOf(TASKS)) {
            if (task instanceof OakguardTask guard && guard.intercept(event)) return;
            if (task instanceof CrownlessKnightTask knight && knight.intercept(event)) return;
        }

        // Both factors multiply. For example, a grove reduction of 0.85 and step evasion of 0.35
        // turn a 10-damage arrow into 2.975.
        TimedFactor reduction = DAMAGE_REDUCTION.get(victim.m_20148_());
        if (reduction != null && reduction.expires > now) event.setAmount(event.getAmount() * reduction.factor);
        TimedFactor evasion = PROJECTILE_EVASION.get(victim.m_20148_());
        if (evasion != null && evasion.expires > now && event.getSource().m_7640_() instanceof Projectile) {
            event.setAmount(event.getAmount() * evasion.factor);
        }
        // Fall damage is cancelled during the Tulpar window or at any time in wolf form. The
        // source is checked by its message id "fall".
        if (victim instanceof ServerPlayer p && "fall".equals(event.getSource().m_19385_())
                && (TULPAR_FALL_IMMUNITY.getOrDefault(p.m_20148_(), 0L) > now || ASENA.containsKey(p.m_20148_()))) {
            event.setCanceled(true); return;
        }

        // The attacker's duende sequence may scale the amount, and the court gets onHit.
        if (event.getSource().m_7639_() instanceof ServerPlayer attacker) {
            DuendeTask duende = DUENDE_SEQUENCES.get(attacker.m_20148_());
            if (duende != null) duende.onHit(event);
            TwelveBeatCourtTask court = TWELVE_BEAT_COURTS.get(attacker.m_20148_());
            if (court != null) court.onHit();
        }

        // A player in wolf form takes no damage from explosions they cause themselves, such as the
        // orb impact.
        if (event.getSource().m_7639_() instanceof ServerPlayer attacker
                && ASENA.containsKey(attacker.m_20148_()) && victim == attacker
                && event.getSource().m_19385_().contains("explosion")) {
            event.setCanceled(true); return;
        }
        if (event.getSource().m_7639_() instanceof LivingEntity wolf) {
            Mark wolfMark = NAZAR_MARKS.get(wolf.m_20148_());
            if (wolfMark != null && wolfMark.expires > now) {
                /* Nazar işaretli saldırganın verdiği hasar %10 azalır. */
                event.setAmount(event.getAmount() * 0.9f);
                ServerPlayer owner = wolf.m_20194_() == null ? null
                        : wolf.m_20194_().m_6846_().m_11259_(wolfMark.owner);
                if (owner != null && owner.m_284548_() == wolf.m_9236_()) {
                    owner.m_284548_().m_8624_(owner, ModParticles.WOLF_MARK.get(), false,
                            wolf.m_20185_(), wolf.m_20186_() + wolf.m_20206_() * 0.70, wolf.m_20189_(),
                            8, 0.25, 0.35, 0.25, 0.01);
                }
            }
        }
        // Iterates a copy of TASKS so that protect cannot disturb the loop.
        for (Task task : List.copyOf(TASKS)) {
            if (task instanceof AvalonCitadelTask citadel) citadel.protect(event);
        }
        // Damage by a wolf-form player to someone else (re)marks the victim as prey for 100 ticks.
        // When the player is also the direct entity, wind particles burst at the victim.
        if (event.getSource().m_7639_() instanceof ServerPlayer p && ASENA.containsKey(p.m_20148_()) && victim != p) {
            if (event.getSource().m_7640_() == p) {
                burst(p.m_284548_(), ModParticles.TURK_WIND.get(), victim.m_20182_().m_82520_(0.0, 1.0, 0.0), 8, 0.30);
            }
            PREY_MARKS.put(victim.m_20148_(), new Mark(p.m_20148_(), victim.m_20148_(), now + 100L));
        }
        // Every sanctuary protecting the victim may cancel the event. Once one cancels, the
        // isCanceled check keeps the others from absorbing again.
        for (Task task : TASKS) {
            if (task instanceof SanctuaryTask shield) shield.absorbVanillaProjectile(event);
        }
    }

    /**
     * Returns true when a sanctuary protecting target took the hit onto its barrier, and false on
     * the client side. Only the first sanctuary found absorbs, and previousDamage is subtracted
     * from its health.
     */
    public static boolean absorbJutsuProjectile(AbstractJutsuProjectileEntity projectile,
                                                LivingEntity target, float previousDamage) {
        if (!(projectile.m_9236_() instanceof ServerLevel)) {
            return false;
        }

        for (Task task : TASKS) {
            if (task instanceof SanctuaryTask shield
                    && shield.absorbJutsuProjectile(projectile, target, previousDamage)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Suppression overrides everything and returns 0. Otherwise disruption sets a base of 0.6 and
     * an allied Mirador multiplies by 1.1, counted once however many prisms qualify. For example,
     * disrupted inside a prism gives 0.66.
     */
    public static double chakraRegenMultiplier(ServerPlayer player) {
        if (CHAKRA_REGEN_SUPPRESSION.getOrDefault(player.m_20148_(), 0L) > player.m_9236_().m_46467_()) {
            return 0.0D;
        }
        double multiplier = MERIDIAN_DISRUPTION.getOrDefault(player.m_20148_(), 0L) > player.m_9236_().m_46467_() ? 0.6D : 1.0D;
        for (var task : java.util.List.copyOf(TASKS)) {
            if (task instanceof MiradorTask mirador && mirador.benefits(player)) {
                multiplier *= 1.1D;
                break;
            }
        }
        return multiplier;
    }

    /**
     * Returns the stored factor until it expires, and 1 otherwise.
     */
    public static float knockbackMultiplier(LivingEntity target) {
        TimedFactor factor = KNOCKBACK_RESISTANCE.get(target.m_20148_());
        return factor != null && factor.expires > target.m_9236_().m_46467_() ? factor.factor : 1F;
    }

    public static void handleKnockback(LivingKnockBackEvent event) {}

    /**
     * Every cast feeds spent chakra to each foundry. Only offensive casts notify the court and the
     * bell observers. Amber Recall, Birch Bark and Compas Guard count as non-offensive.
     */
    private static void notifyOffensiveCast(ServerPlayer caster, JutsuType type, int spent) {
        boolean offensive = type != JutsuType.GERMANY_AMBER_RECALL
                && type != JutsuType.RUSSIA_BIRCH_BARK_SECOND_SKIN
                && type != JutsuType.SPAIN_COMPAS_GUARD;
        var court = TWELVE_BEAT_COURTS.get(caster.m_20148_());
        if (offensive && court != null) court.onCast();
        for (var task : java.util.List.copyOf(TASKS)) {
            if (task instanceof HarmonicFoundryTask foundry) foundry.observeChakra(caster, spent);
            if (task instanceof BellArrayTask bells && offensive) bells.observeCast(caster);
            if (task instanceof DeepBellTask bell && offensive) bell.observeCast(caster);
            if (task instanceof NorthernSkyLoomTask loom && offensive) loom.observeChakra(caster, spent);
        }
    }

    /**
     * Returns 0.85 if any citadel benefits this player, without stacking, and 1 otherwise.
     */
    public static double chakraCostMultiplier(ServerPlayer player) {
        for (var task : TASKS) {
            if (task instanceof AvalonCitadelTask citadel && citadel.benefits(player)) return 0.85D;
        }
        return 1D;
    }

    /**
     * Applies the on-hit side effect of each variant. Nothing happens unless the projectile is on
     * the server and owned by a player, and unknown variants are ignored.
     */
    public static void onProjectileHit(ClanProjectileEntity projectile, LivingEntity target) {
        if (!(projectile.m_9236_() instanceof ServerLevel level)
                || !(projectile.getOwnerEntity() instanceof ServerPlayer owner)) return;
        long now = level.m_46467_();
        switch (projectile.variant()) {
            case "olive_leaf_1", "olive_leaf_2", "olive_leaf_3" -> {
                // merge returns the updated count, so the second olive leaf inside the 100-tick
                // window applies a 40-tick f_19597_.
                int hits = OLIVE_HITS.merge(target.m_20148_(), 1, Integer::sum);
                if (hits >= 2) target.m_7292_(hidden(MobEffects.f_19597_, 40, 0));
                burst(level, ModParticles.OLIVE_IMPACT.get(), target.m_20182_().m_82520_(0D, 1D, 0D), 10, 0.3D);
            }
            case "jade_needle" -> {
                // Third jade hit in the window: regen multiplier 0.6 for 100 ticks. Fifth hit:
                // also a 60-tick f_19613_.
                int hits = JADE_HITS.merge(target.m_20148_(), 1, Integer::sum);
                if (hits >= 3) MERIDIAN_DISRUPTION.put(target.m_20148_(), now + 100L);
                if (hits >= 5) target.m_7292_(hidden(MobEffects.f_19613_, 60, 0));
                burst(level, ModParticles.JADE_SPARK.get(), target.m_20182_().m_82520_(0D, 1D, 0D), 6, 0.2D);
            }
            case "spirit_wolf" -> {
                int hits = WOLF_HITS.merge(target.m_20148_(), 1, Integer::sum);
                if (hits >= 3) target.m_7292_(hidden(MobEffects.f_19597_, 60, 1));
                burst(level, ModParticles.WOLF_MARK.get(), target.m_20182_().m_82520_(0D, 1D, 0D), 14, 0.45D);
            }
            case "azure_dragon" -> azureImpact(level, owner, target.m_20182_());
            case "asena_celestial_orb" -> asenaOrbImpact(level, owner, target.m_20182_());
            case "steppe_wind_fang" -> target.m_7292_(hidden(MobEffects.f_19597_, 20, 0));
            case "greywind_needle_1", "greywind_needle_2", "greywind_needle_3", "greywind_needle_4" -> {
                int hits = GREYWIND_HITS.merge(target.m_20148_(), 1, Integer::sum);
                if (hits >= 3) target.m_7292_(hidden(MobEffects.f_19597_, 40, 0));
                burst(level, ModParticles.MIST_NEEDLE.get(), target.m_20182_().m_82520_(0D, 1D, 0D), 10, 0.26D);
            }
            case "moroz_needle" -> RussianMorozutonManager.onNeedleHit(owner, target);
            default -> {}
        }
    }

    public static void onProjectileBlockHit(ClanProjectileEntity projectile) {
        if (!(projectile.m_9236_() instanceof ServerLevel level)
                || !(projectile.getOwnerEntity() instanceof ServerPlayer owner)) return;
        if ("azure_dragon".equals(projectile.variant())) azureImpact(level, owner, projectile.m_20182_());
        else if ("asena_celestial_orb".equals(projectile.variant())) asenaOrbImpact(level, owner, projectile.m_20182_());
    }

    /**
     * Lists the variants this class owns, by exact name or by the olive_leaf and greywind_needle_
     * prefixes.
     */
    public static boolean isHeritageProjectile(String variant) {
        return variant.startsWith("olive_leaf") || variant.equals("healing_olive_leaf")
                || variant.equals("supreme_healing_olive_leaf") || variant.equals("jade_needle")
                || variant.equals("spirit_wolf") || variant.equals("azure_dragon")
                || variant.equals("steppe_wind_fang") || variant.equals("asena_celestial_orb")
                || variant.startsWith("greywind_needle_") || variant.equals("mistwood_arrow")
                || variant.equals("frozen_river_echo") || variant.equals("mirador_ghost")
                || variant.equals("moroz_needle");
    }

    /**
     * Hits at most three enemies within 5 blocks: the first gets 14 and the others 8, scaled.
     * Which ones count as first depends on the order in which enemies returns them.
     */
    private static void azureImpact(ServerLevel level, ServerPlayer owner, Vec3 center) {
        burst(level, ModParticles.CLAN_LIGHTNING.get(), center, 42, 1.2D);
        List<LivingEntity> targets = enemies(owner, center, 5D);
        int chained = 0;
        for (LivingEntity target : targets) {
            if (chained >= 3) break;
            target.m_6469_(owner.m_269291_().m_269075_(owner), scaledDamage(owner, chained == 0 ? 14F : 8F));
            target.m_7292_(hidden(MobEffects.f_19597_, 40, 0));
            chained++;
        }
        level.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_12089_, SoundSource.PLAYERS, 1.2F, 1.05F);
    }

    /**
     * The explosion names owner as its source, which is why handleLivingHurt cancels it for the
     * owner while in wolf form.
     */
    private static void asenaOrbImpact(ServerLevel level, ServerPlayer owner, Vec3 center) {
        burst(level, ModParticles.CLAN_LIGHTNING.get(), center, 72, 2.1D);
        burst(level, ModParticles.TURK_WIND.get(), center, 64, 2.6D);
        level.m_8767_(ParticleTypes.f_123813_, center.f_82479_, center.f_82480_, center.f_82481_, 10, 1.2D, 1.2D, 1.2D, 0.06D);
        level.m_254849_(owner, center.f_82479_, center.f_82480_, center.f_82481_, 12F, Level.ExplosionInteraction.TNT);
    }

    /**
     * The filter checks belongs, so a root binding or nazar focus that targets this player also
     * ends. Marks are dropped whether the player is the marked entity or the caster.
     */
    public static void clearPlayer(ServerPlayer player) {
        RussianMorozutonManager.clearPlayer(player);
        UUID id = player.m_20148_();
        TASKS.removeIf(task -> {
            if (!task.belongs(id)) return false;
            task.cleanup();
            return true;
        });
        PENDING_TASKS.removeIf(task -> task.belongs(id));
        DAMAGE_REDUCTION.remove(id);
        PROJECTILE_EVASION.remove(id);
        KNOCKBACK_RESISTANCE.remove(id);
        MERIDIAN_DISRUPTION.remove(id);
        CHAKRA_REGEN_SUPPRESSION.remove(id);
        TULPAR_FALL_IMMUNITY.remove(id);
        ASENA.remove(id);
        CHINA_DRAGONS.remove(id);
        HEALING_MESSENGERS.remove(id);
        WHITE_HARTS.remove(id);
        SANCTUARY_COOLDOWNS.remove(id);
        TEMPO.remove(id);
        BIRCH_SKINS.remove(id);
        COMPAS_GUARDS.remove(id);
        DUENDE_SEQUENCES.remove(id);
        MIRADOR_PRISMS.remove(id);
        HARMONIC_FOUNDRIES.remove(id);
        NORTHERN_LOOMS.remove(id);
        TWELVE_BEAT_COURTS.remove(id);
        NAZAR_MARKS.entrySet().removeIf(e -> e.getKey().equals(id) || e.getValue().owner.equals(id));
        PREY_MARKS.entrySet().removeIf(e -> e.getKey().equals(id) || e.getValue().owner.equals(id));
    }

    /**
     * Stops and cleans this level's tasks, drops its queued ones, and removes the map handles
     * whose tasks lived in it.
     */
    public static void clear(ServerLevel level) {
        RussianMorozutonManager.clear(level);
        TASKS.removeIf(task -> {
            if (task.level() != level) return false;
            task.cleanup();
            return true;
        });
        PENDING_TASKS.removeIf(task -> task.level() == level);
        ASENA.entrySet().removeIf(e -> e.getValue().level == level);
        CHINA_DRAGONS.entrySet().removeIf(e -> e.getValue().level == level);
        HEALING_MESSENGERS.entrySet().removeIf(e -> e.getValue().level == level);
        WHITE_HARTS.entrySet().removeIf(e -> e.getValue().level == level);
    }

    /**
     * Removes expired timed entries. The hit counters are reset together on every tick that is a
     * multiple of 100.
     */
    private static void cleanupMaps(long now) {
        DAMAGE_REDUCTION.entrySet().removeIf(e -> e.getValue().expires <= now);
        PROJECTILE_EVASION.entrySet().removeIf(e -> e.getValue().expires <= now);
        KNOCKBACK_RESISTANCE.entrySet().removeIf(e -> e.getValue().expires <= now);
        MERIDIAN_DISRUPTION.entrySet().removeIf(e -> e.getValue() <= now);
        CHAKRA_REGEN_SUPPRESSION.entrySet().removeIf(e -> e.getValue() <= now);
        TULPAR_FALL_IMMUNITY.entrySet().removeIf(e -> e.getValue() <= now);
        NAZAR_MARKS.entrySet().removeIf(e -> e.getValue().expires <= now);
        PREY_MARKS.entrySet().removeIf(e -> e.getValue().expires <= now);
        if (now % 100L == 0L) {
            OLIVE_HITS.clear();
            JADE_HITS.clear();
            WOLF_HITS.clear();
            GREYWIND_HITS.clear();
        }
    }

    /**
     * True when any of the player's own standards in this level lies within 12 blocks (144
     * squared).
     */
    private static boolean isInsideOwnStandard(ServerPlayer player) {
        for (Task task : TASKS) {
            if (task instanceof StandardTask standard && standard.owner.equals(player.m_20148_())
                    && standard.level == player.m_284548_()
                    && standard.center.m_82557_(player.m_20182_()) <= 144D) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds the projectile to the owner's current level and returns it, so callers can move it or
     * attach effects after the spawn.
     */
    private static ClanProjectileEntity spawnProjectile(
            ServerPlayer owner, Vec3 direction, String variant, double speed,
            float damage, double knockback, LivingEntity target, boolean alternate
    ) {
        ClanProjectileEntity projectile = new ClanProjectileEntity(
                owner.m_284548_(), owner, direction, variant, speed, damage, knockback, target, alternate
        );
        owner.m_284548_().m_7967_(projectile);
        return projectile;
    }

    /**
     * First tries an entity ray along the look, up to range. If that misses, it falls back to the
     * nearest valid enemy that passes m_142582_ and lies within roughly 39 degrees of the look
     * (dot above 0.78). The fallback search is a box of range around the player.
     */
    private static LivingEntity findTarget(ServerPlayer player, double range) {
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_().m_82541_();
        Vec3 end = eye.m_82549_(look.m_82490_(range));
        AABB search = player.m_20191_().m_82369_(look.m_82490_(range)).m_82400_(2D);
        EntityHitResult hit = ProjectileUtil.m_37287_(player, eye, end, search,
                entity -> entity instanceof LivingEntity candidate && validEnemy(player, candidate),
                range * range);
        if (hit != null && hit.m_82443_() instanceof LivingEntity living) return living;
        return player.m_284548_().m_6443_(LivingEntity.class, player.m_20191_().m_82400_(range),
                target -> validEnemy(player, target) && player.m_142582_(target)).stream()
                .filter(target -> target.m_146892_().m_82546_(eye).m_82541_().m_82526_(look) > 0.78D)
                .min(Comparator.comparingDouble(player::m_20280_)).orElse(null);
    }

    /**
     * Like findTarget, but any other living entity that is alive and fails m_5833_ qualifies,
     * allies included. The fallback also checks the range explicitly and uses a wider dot limit of
     * 0.6.
     */
    private static LivingEntity findDuelTarget(ServerPlayer player, double range) {
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_().m_82541_();
        Vec3 end = eye.m_82549_(look.m_82490_(range));
        AABB search = player.m_20191_().m_82369_(look.m_82490_(range)).m_82400_(2D);
        EntityHitResult hit = ProjectileUtil.m_37287_(player, eye, end, search,
                entity -> entity instanceof LivingEntity candidate && candidate != player
                        && candidate.m_6084_() && !candidate.m_5833_(), range * range);
        if (hit != null && hit.m_82443_() instanceof LivingEntity living) return living;
        return player.m_284548_().m_6443_(LivingEntity.class, player.m_20191_().m_82400_(range),
                candidate -> candidate != player && candidate.m_6084_()
                        && !candidate.m_5833_() && player.m_142582_(candidate)).stream()
                .filter(candidate -> {
                    Vec3 delta = candidate.m_146892_().m_82546_(eye);
                    return delta.m_82556_() <= range * range && delta.m_82541_().m_82526_(look) > 0.6D;
                })
                .min(Comparator.comparingDouble(player::m_20280_)).orElse(null);
    }

    /**
     * Point where the look ray first meets block collision, or the full range out when nothing is
     * hit. Fluids are ignored.
     */
    private static Vec3 lookPosition(ServerPlayer player, double range) {
        Vec3 eye = player.m_146892_();
        Vec3 end = eye.m_82549_(player.m_20154_().m_82490_(range));
        BlockHitResult hit = player.m_9236_().m_45547_(
                new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player)
        );
        return hit.m_6662_() == HitResult.Type.MISS ? end : hit.m_82450_();
    }

    /**
     * Look direction flattened and normalised. When looking straight up or down it falls back to
     * +z, so callers always get a usable direction.
     */
    private static Vec3 horizontalLook(LivingEntity entity) {
        Vec3 look = entity.m_20154_();
        Vec3 horizontal = new Vec3(look.f_82479_, 0D, look.f_82481_);
        return horizontal.m_82556_() < 0.001D ? new Vec3(0D, 0D, 1D) : horizontal.m_82541_();
    }

    /**
     * Scans from 5 above to 12 below origin for air resting on a block that passes m_60804_, and
     * returns that supporting block. Without a match it returns the block under origin. Callers
     * place things on top of the result.
     */
    private static BlockPos findGround(ServerLevel level, BlockPos origin) {
        for (int offset = 5; offset >= -12; offset--) {
            BlockPos pos = origin.m_7918_(0, offset, 0);
            if (level.m_8055_(pos).m_60795_()
                    && level.m_8055_(pos.m_7495_()).m_60804_(level, pos.m_7495_())) {
                return pos.m_7495_();
            }
        }
        return origin.m_7495_();
    }

    /**
     * m_20096_, or a block passing m_60804_ directly under the entity.
     */
    private static boolean isGrounded(LivingEntity entity) {
        BlockPos below = entity.m_20183_().m_7495_();
        return entity.m_20096_() || entity.m_9236_().m_8055_(below).m_60804_(entity.m_9236_(), below);
    }

    /**
     * Excludes the owner, dead entities, entities passing m_5833_, and allies.
     */
    private static boolean validEnemy(ServerPlayer owner, LivingEntity target) {
        return target != owner && target.m_6084_() && !target.m_5833_() && !isAlly(owner, target);
    }

    /**
     * Allies are the owner, the owner's own Asena wolf, players on the same non-null team, and
     * anything VillageAffiliation protects.
     */
    private static boolean isAlly(ServerPlayer owner, LivingEntity other) {
        if (owner == other) return true;
        if (other instanceof AsenaWolfEntity wolf && wolf.isFormOwner(owner.m_20148_())) return true;
        if (other instanceof Player player && owner.m_5647_() != null && owner.m_5647_() == player.m_5647_()) return true;
        return VillageAffiliation.areProtectedAllies(owner.m_284548_(), owner, other);
    }

    /**
     * Search box of the given radius around center. It is a cube, so corners reach radius × √3.
     */
    private static java.util.List<LivingEntity> enemies(ServerPlayer owner, Vec3 center, double radius) {
        return owner.m_284548_().m_6443_(LivingEntity.class, new AABB(center, center).m_82400_(radius),
                target -> validEnemy(owner, target));
    }

    /**
     * Hits enemies in a cone from the eyes whose box centre is within range and meets dotLimit.
     * Damage and push scale by 1.15 - distance / (range × 1.8), limited to 0.5–1.0. For example,
     * range 5 at distance 2 gives 0.93, and at full range 0.59 whatever the range.
     */
    private static void coneDamage(
            ServerPlayer owner, double range, double dotLimit, float damage,
            double knockback, net.minecraft.world.effect.MobEffect effect
    ) {
        Vec3 look = owner.m_20154_().m_82541_();
        for (LivingEntity target : owner.m_284548_().m_6443_(LivingEntity.class,
                owner.m_20191_().m_82369_(look.m_82490_(range)).m_82400_(range * 0.55D),
                entity -> validEnemy(owner, entity))) {
            Vec3 delta = target.m_20191_().m_82399_().m_82546_(owner.m_146892_());
            double distance = delta.m_82553_();
            if (distance > range || distance < 0.01D || delta.m_82541_().m_82526_(look) < dotLimit) continue;
            float falloff = (float) Mth.m_14008_(1.15D - distance / (range * 1.8D), 0.5D, 1D);
            target.m_6469_(owner.m_269291_().m_269075_(owner), damage * falloff);
            target.m_20256_(target.m_20184_().m_82549_(look.m_82490_(knockback * falloff)).m_82520_(0D, 0.15D, 0D));
            target.f_19812_ = true;
            if (effect != null) target.m_7292_(hidden(effect, 60, 0));
        }
    }

	/**
	 * Ninjutsu skill as a damage factor. It is linear up to 1.0 at 100, rises slowly to 1.2 at
	 * 200, then follows 1 + skill / 1000 capped at 3.0. For example, 50 gives 0.5, 150 gives 1.1,
	 * 1000 gives 2.0, and 2000 or more gives 3.0. Skill 0 makes every scaled damage 0.
	 */
	private static double ninjutsuPower(ServerPlayer player) {
		int ninjutsu = Math.max(0, PlayerSkillData.get(player, SkillType.NINJUTSU));
		if (ninjutsu <= 100) return ninjutsu / 100.0;
		if (ninjutsu < 200) return 1.0 + (ninjutsu - 100) / 500.0;
		return Math.min(3.0, 1.0 + ninjutsu / 1000.0);
	}

	private static float scaledDamage(ServerPlayer player, float baseDamage) {
		return (float) (baseDamage * ninjutsuPower(player));
	}

	/**
	 * 3 only while the stored foundry's caster is online, alive and before its expiry, and 1
	 * otherwise.
	 */
	private static double germanFoundryMultiplier(ServerPlayer player) {
		HarmonicFoundryTask foundry = HARMONIC_FOUNDRIES.get(player.m_20148_());
		return foundry != null && foundry.active() ? 3.0 : 1.0;
	}

	/**
	 * Builds an effect instance with all three boolean flags false.
	 */
	private static MobEffectInstance hidden(MobEffect effect, int duration, int amplifier) {
		return new MobEffectInstance(effect, duration, amplifier, false, false, false);
	}

	/**
	 * Removes any modifier with the same id first, so repeated calls replace it and never stack.
	 * The modifier uses MULTIPLY_TOTAL, so -0.15 means 15% less speed.
	 */
	private static void setSpeedModifier(LivingEntity entity, UUID id, String name, double amount) {
		AttributeInstance speed = entity.m_21051_(Attributes.f_22279_);
		if (speed == null) return;
		AttributeModifier old = speed.m_22111_(id);
		if (old != null) speed.m_22130_(old);
		speed.m_22118_(new AttributeModifier(id, name, amount, AttributeModifier.Operation.MULTIPLY_TOTAL));
	}

	/**
	 * Works only while the entity is loaded in this level. An entity that is not found keeps its
	 * modifier.
	 */
	private static void clearSpeedModifier(ServerLevel level, UUID entityId, UUID modifierId) {
		if (level.m_8791_(entityId) instanceof LivingEntity living) {
			AttributeInstance speed = living.m_21051_(Attributes.f_22279_);
			if (speed == null) return;
			AttributeModifier old = speed.m_22111_(modifierId);
			if (old != null) speed.m_22130_(old);
		}
	}

	private static void noTarget(ServerPlayer player) { player.m_5661_(ModText.text("message.no_valid_target"), true); }

	/**
	 * Spawns count particles spread equally on all three axes, with a fixed speed of 0.035.
	 */
	private static void burst(ServerLevel level, ParticleOptions particle, Vec3 center, int count, double spread) {
		level.m_8767_(particle, center.f_82479_, center.f_82480_, center.f_82481_, count, spread, spread, spread, 0.035);
	}

	/**
	 * count single particles spaced evenly on a horizontal circle, raised 0.1.
	 */
	private static void ring(ServerLevel level, ParticleOptions particle, Vec3 center, double radius, int count) {
		for (int i = 0; i < count; i++) {
			double angle = Math.PI * 2.0 * i / count;
			level.m_8767_(particle, center.f_82479_ + Math.cos(angle) * radius, center.f_82480_ + 0.1, center.f_82481_ + Math.sin(angle) * radius, 1, 0, 0, 0, 0);
		}
	}

	private static void windRing(ServerLevel level, Vec3 center, double radius, int count) {
		for (int i = 0; i < count; i++) {
			double angle = 6.2831855F * i / count;
			double x = center.f_82479_ + Math.cos(angle) * radius;
			double z = center.f_82481_ + Math.sin(angle) * radius;
			level.m_8767_(ModParticles.WIND_STREAK.get(), x, center.f_82480_ + 0.8, z, 1, 0.12, 0.45, 0.12, 0.02);
		}
	}

	private static void prismRing(ServerLevel level, Vec3 center, double radius, int count) {
		for (int i = 0; i < count; i++) {
			double angle = 6.2831855F * i / count;
			double x = center.f_82479_ + Math.cos(angle) * radius;
			double z = center.f_82481_ + Math.sin(angle) * radius;
			level.m_8767_(ModParticles.PRISM_GLINT.get(), x, center.f_82480_, z, 1, 0.08, 0.08, 0.08, 0);
		}
	}

	/**
	 * Owner for both vanilla and jutsu projectiles, and null for anything else.
	 */
	private static Entity projectileOwner(Entity projectile) {
		if (projectile instanceof Projectile vanilla) return vanilla.m_19749_();
		if (projectile instanceof AbstractJutsuProjectileEntity jutsu) return jutsu.getOwnerEntity();
		return null;
	}

	private static boolean isProjectile(Entity entity) {
		return entity instanceof Projectile || entity instanceof AbstractJutsuProjectileEntity;
	}

	/**
	 * Scans every entity in the level for effects with this id linked to owner and discards them.
	 */
	private static void discardAttachedFx(ServerLevel level, UUID owner, int effect) {
		for (Entity entity : level.m_8583_()) {
			if (entity instanceof RosterJutsuFxEntity fx && fx.effect() == effect) {
				Entity linked = fx.linkedEntity();
				if (linked != null && linked.m_20148_().equals(owner)) fx.m_146870_();
			}
		}
	}

	private static double segmentDistance(Vec3 point, Vec3 a, Vec3 b) {
		Vec3 ab = b.m_82546_(a);
		double length = ab.m_82556_();
		if (length < 0.00001) return point.m_82554_(a);
		double t = Mth.m_14008_(point.m_82546_(a).m_82526_(ab) / length, 0.0, 1.0);
		return point.m_82554_(a.m_82549_(ab.m_82490_(t)));
	}

	/**
	 * Base for tasks that capture the caster at creation. caster looks the owner up in the
	 * server's player list each time, so it is null after logout. active means online, alive and
	 * before expires.
	 */
	private abstract static class OwnedTask implements Task {
		final ServerLevel level; final UUID owner; final long expires;
		OwnedTask(ServerPlayer owner, long expires) { this.level = owner.m_284548_(); this.owner = owner.m_20148_(); this.expires = expires; }
		@Override public ServerLevel level() { return level; }
		@Override public boolean belongs(UUID player) { return owner.equals(player); }
		ServerPlayer caster() { return level.m_7654_().m_6846_().m_11259_(owner); }
		boolean active() { ServerPlayer player = caster(); return player != null && player.m_6084_() && level.m_46467_() < expires; }
	}

	/**
	 * A ground wave that moves one block further along the horizontal look each tick. It follows
	 * the terrain through findGround. Each enemy can be hit only once.
	 */
	private static final class GroundnoteTask extends OwnedTask {
		private final Vec3 start, direction; private final double multiplier; private final Set<UUID> hit = new HashSet<>(); private int step;
		GroundnoteTask(ServerPlayer owner, double multiplier, long started) {
			super(owner, started + (long) (18.0 * multiplier));
			this.multiplier = multiplier;
			this.start = owner.m_20182_();
			this.direction = horizontalLook(owner);
		}
		public boolean tick() {
			ServerPlayer caster = caster();
			// A step past (int)(10 × multiplier) ends the wave: 11 steps (0–10) normally, 31 with
			// the foundry.
			if (caster == null || !caster.m_6084_() || step > (int) (10.0 * multiplier)) return false;
			Vec3 raw = start.m_82549_(direction.m_82490_(step + 1));
			BlockPos ground = findGround(level, BlockPos.m_274446_(raw));
			// The wave stops when the ground drops or rises more than 1.4 blocks from the straight
			// line, so it does not jump cliffs.
			if (Math.abs(ground.m_123342_() + 1 - raw.f_82480_) > 1.4) return false;
			Vec3 point = Vec3.m_82539_(ground.m_7494_());
			ring(level, ModParticles.RESONANCE_RING.get(), point, 0.7 * multiplier, 10);
			for (LivingEntity target : enemies(caster, point, 1.25 * multiplier)) {
				if (hit.add(target.m_20148_())) {
					// Sprinting targets take extra damage
					float damage = scaledDamage(caster, (float) ((target.m_20142_() ? 7.5F : 6.0F) * multiplier));
					target.m_6469_(caster.m_269291_().m_269075_(caster), damage);
					target.m_20256_(target.m_20184_().m_82490_(0.25).m_82520_(0, 0.18 * multiplier, 0)); target.f_19812_ = true;
				}
			}
			step++;
			return step <= (int) (10.0 * multiplier);
		}
	}

	/**
	 * Enemies who enter the lattice radius are trapped. From then on they are held inside by a
	 * teleport and an inward push whenever they reach 86% of the radius.
	 */
	private static final class HarmonicLatticeTask extends OwnedTask {
		private final Vec3 center; private final double radius; private final Vec3[] nodes = new Vec3[3];
		private final Map<UUID, Vec3> last = new HashMap<>(); private final Set<UUID> trapped = new HashSet<>();
		HarmonicLatticeTask(ServerPlayer owner, Vec3 center, double radius, long expires) {
			super(owner, expires); this.center = center; this.radius = radius;
			for (int i = 0; i < 3; i++) { double angle = i * Math.PI * 2 / 3; nodes[i] = center.m_82520_(Math.cos(angle) * radius, 0.1, Math.sin(angle) * radius); }
		}
		public boolean tick() {
			ServerPlayer caster = caster(); if (caster == null || !caster.m_6084_() || level.m_46467_() >= expires) return false;
			long now = level.m_46467_();
			if (now % 4 == 0) for (int i = 0; i < 3; i++) {
				ring(level, ModParticles.RESONANCE_SPARK.get(), nodes[i], 0.35, 6);
				for (int j = 0; j < 8; j++) { double t = j / 7.0; Vec3 p = nodes[i].m_165921_(nodes[(i + 1) % 3], t); level.m_8767_(ModParticles.RESONANCE_RING.get(), p.f_82479_, p.f_82480_ + 0.2, p.f_82481_, 1, 0, 0, 0, 0); }
			}
			// Enemies are considered up to radius + 2, so a target can be trapped on the tick it
			// crosses the edge.
			for (LivingEntity target : enemies(caster, center, radius + 2.0)) {
				Vec3 current = target.m_20182_();
				last.put(target.m_20148_(), current);
				Vec3 horizontalOut = current.m_82546_(center).m_82542_(1, 0, 1);
				double horizontal = horizontalOut.m_82553_();
				double vertical = Math.abs(current.f_82480_ - center.f_82480_);
				if (horizontal <= radius && vertical <= radius) trapped.add(target.m_20148_());
				// Trapped targets nearing the edge are pulled back inside the lattice
				if (trapped.contains(target.m_20148_()) && (horizontal > radius * 0.86 || vertical > radius * 0.86)) {
					// The edge teleport uses 84% of the radius. For radius 3 that means a trapped
					// target beyond 2.58 is moved to 2.52, with its speed cut to 35% and 0.16
					// added inward.
					Vec3 boundary = horizontalOut.m_82556_() < 0.001 ? center : center.m_82549_(horizontalOut.m_82541_().m_82490_(Math.min(horizontal, radius * 0.84)));
					double y = Mth.m_14008_(current.f_82480_, center.f_82480_ - radius * 0.84, center.f_82480_ + radius * 0.84);
					target.m_6021_(boundary.f_82479_, y, boundary.f_82481_);
					Vec3 inward = center.m_82546_(current).m_82541_();
					target.m_20256_(target.m_20184_().m_82490_(0.35).m_82549_(inward.m_82490_(0.16)));
					target.f_19812_ = true;
				}
			}
			return true;
		}
	}

	/**
	 * Pulls enemies horizontally toward the centre while the caster is active.
	 */
	private static final class ClockheartTask extends OwnedTask { final Vec3 center; final double radius, pull;
		ClockheartTask(ServerPlayer owner, Vec3 center, double radius, double pull, long expires) { super(owner,expires);this.center=center;this.radius=radius;this.pull=pull; }
		/**
		 * Strength is pull × (0.75 + 1.25 × (1 - distance / radius)). With pull 0.06 that is 0.12
		 * at the centre and 0.045 at the edge. Horizontal velocity is kept at 94% each tick, and
		 * targets within about 0.45 blocks (0.2 squared) are not pulled.
		 */
		public boolean tick(){ if(!active())return false; ServerPlayer p=caster(); if(p==null)return false; long now=level.m_46467_(); if(now%3==0) ring(level,ModParticles.RESONANCE_RING.get(),center,radius,20);
			for(LivingEntity target:enemies(p,center,radius)){ Vec3 toward=center.m_82546_(target.m_20182_()).m_82542_(1,0,1); if(toward.m_82556_()>.2){ double distance=Math.sqrt(toward.m_82556_()); double strength=pull*(0.75+1.25*(1.0-Mth.m_14008_(distance/radius,0,1))); Vec3 m=target.m_20184_(); target.m_20334_(m.f_82479_*.94+toward.m_82541_().f_82479_*strength,m.f_82480_,m.f_82481_*.94+toward.m_82541_().f_82481_*strength); target.f_19812_=true; } } return true; }
	}

	/**
	 * Bell array that punishes movement and casting. Each enemy's noise grows by 1 per 5-tick
	 * check while moving and by 3 per nearby offensive cast. At 5 it triggers a heavy strike and
	 * resets to 0.
	 */
	private static final class BellArrayTask extends OwnedTask { final Vec3 center; final Map<UUID,Vec3> previous=new HashMap<>(); final Map<UUID,Integer> noise=new HashMap<>(); final double multiplier;
		BellArrayTask(ServerPlayer owner,Vec3 center,double multiplier,long expires){super(owner,expires);this.center=center;this.multiplier=multiplier;}
		/**
		 * Counts casts within 10 × multiplier blocks (compared squared) by non-allies of the
		 * caster.
		 */
		void observeCast(ServerPlayer player){ if(player.m_20182_().m_82557_(center)<=100.0*multiplier*multiplier&&!isAlly(caster(),player))noise.merge(player.m_20148_(),3,Integer::sum); }
		public boolean tick(){ ServerPlayer caster=caster(); if(caster==null||!caster.m_6084_()||level.m_46467_()>=expires)return false; long now=level.m_46467_();
			// Every 20 ticks each of the five bells damages enemies within 10 blocks and
			// suppresses their regen for 40 × multiplier ticks, so an enemy near two bells is hit
			// twice. Sound volume drops by 0.2 per full 5 blocks, down to 0.6. Allies hear 10% of
			// it and others four times it.
			if(now%20==0){ for(int i=0;i<5;i++){ double a=i*Math.PI*2/5; Vec3 bell=center.m_82520_(Math.cos(a)*8*multiplier,1,Math.sin(a)*8*multiplier); ring(level,ModParticles.AMBER_FRAGMENT.get(),bell,.65*multiplier,12); for(ServerPlayer listener:level.m_6443_(ServerPlayer.class,new AABB(bell,bell).m_82400_(10),LivingEntity::m_6084_)){double distance=Math.sqrt(listener.m_20238_(bell));float attenuation=(float)Math.max(.6,1-.2*Math.floor(distance/5));float volume=isAlly(caster,listener)?attenuation*.1F:attenuation*4.0F;listener.m_6330_(ModSounds.BLACK_FOREST_BELL.get(),SoundSource.PLAYERS,volume,.82F);} for(LivingEntity target:enemies(caster,bell,10)){target.m_6469_(caster.m_269291_().m_269075_(caster),scaledDamage(caster,(float)(4*multiplier)));CHAKRA_REGEN_SUPPRESSION.put(target.m_20148_(),now+(long)(40L*multiplier));}} }
			// Moving enemies build up noise; enough of it triggers a heavy strike
			if(now%5==0)for(LivingEntity e:enemies(caster,center,18*multiplier)){Vec3 old=previous.put(e.m_20148_(),e.m_20182_()); if(old!=null&&(e.m_20142_()||e.m_20182_().m_82557_(old)>0.8||!e.m_20096_())){int score=noise.merge(e.m_20148_(),1,Integer::sum);if(score>=5){ e.m_6469_(caster.m_269291_().m_269075_(caster),scaledDamage(caster,(float)(12*multiplier)));CHAKRA_REGEN_SUPPRESSION.put(e.m_20148_(),now+(long)(80L*multiplier));e.m_20256_(e.m_20184_().m_82520_((level.f_46441_.m_188500_()-.5)*.25*multiplier,0,(level.f_46441_.m_188500_()-.5)*.25*multiplier));noise.put(e.m_20148_(),0);}}}
			return true; }
	}

	/**
	 * Active for its caster until expiry. Each second it takes 40 raw chakra and ends itself when
	 * that fails. Every 2 ticks it draws six orbiting particles at alternating radii.
	 */
	private static final class HarmonicFoundryTask extends OwnedTask { HarmonicFoundryTask(ServerPlayer owner,long expires){super(owner,expires);} void observeChakra(ServerPlayer user,int spent){}
		boolean recast(ServerPlayer player){return true;}
		public boolean tick(){ if(!active())return false; ServerPlayer p=caster(); if(p==null)return false; long now=level.m_46467_(); if(now%20==0&&!consumeRawChakra(p,40))return false; if(now%2==0){double base=now*0.18;for(int i=0;i<6;i++){double a=base+i*Math.PI/3;double r=1.0+(i%2)*0.55;Vec3 star=p.m_20182_().m_82520_(Math.cos(a)*r,0.35+(i%3)*0.7,Math.sin(a)*r);level.m_8767_(ModParticles.RESONANCE_SPARK.get(),star.f_82479_,star.f_82480_,star.f_82481_,2,0.04,0.04,0.04,0);}} return true; }
		/**
		 * The conditional remove keeps a newer foundry stored under the same player.
		 */
		@Override public void cleanup(){HARMONIC_FOUNDRIES.remove(owner,this);}
	}

	/**
	 * Sixteen ticks of warning rings, then six shards at 3-tick intervals, spaced around the
	 * centre. Each enemy can be hurt by at most two shards.
	 */
	private static final class RimeglassTask extends OwnedTask { final Vec3 center; final Map<UUID,Integer> hits=new HashMap<>(); final long started; int wave;
		RimeglassTask(ServerPlayer owner,Vec3 center,long started){super(owner,started+38);this.center=center;this.started=started;}
		// Shards fall around the center spaced by the golden angle
		public boolean tick(){ ServerPlayer p=caster(); if(p==null||!p.m_6084_())return false; long age=level.m_46467_()-started; if(age<16){ring(level,ModParticles.FROST_MOTE.get(),center,1.6,14);return true;} if(wave<6&&age>=16+wave*3){double a=wave*2.399963;Vec3 shard=center.m_82520_(Math.cos(a)*1.5,4,Math.sin(a)*1.5);for(int i=0;i<7;i++)level.m_8767_(ModParticles.RIMEGLASS_SHARD.get(),shard.f_82479_,shard.f_82480_-i*.65,shard.f_82481_,2,.08,.08,.08,0);Vec3 hit=shard.m_82520_(0,-4,0);for(LivingEntity target:enemies(p,hit,1.6)){if(hits.merge(target.m_20148_(),1,Integer::sum)<=2){target.m_6469_(p.m_269291_().m_269075_(p),scaledDamage(p,7));target.m_7292_(hidden(MobEffects.f_19597_,40,0));}}wave++;} return wave<6||age<36; }
	}

	/**
	 * Absorbs the first hit of 3 damage or more while active, cutting it to 75% and restoring 8 to
	 * 12 chakra. Its false result lets the rest of handleLivingHurt continue.
	 */
	private static final class BirchSkinTask extends OwnedTask { boolean used; BirchSkinTask(ServerPlayer owner,long expires){super(owner,expires);} boolean absorb(LivingHurtEvent event){ if(used||!active()||event.getAmount()<3f)return false; used=true; event.setAmount(event.getAmount()*.75f); ServerPlayer p=caster(); if(p!=null)PlayerSkillData.restoreChakra(p,Mth.m_14045_(Mth.m_14167_(event.getAmount()),8,12)); burst(level,ModParticles.FROST_MOTE.get(),event.getEntity().m_20182_().m_82520_(0,1,0),25,.5);return false;} public boolean tick(){return active()&&!used;} @Override public void cleanup(){BIRCH_SKINS.remove(owner,this);} }

    /**
     * Three rings at 0, 40 and 80 ticks after the start. The first slows sprinting enemies, the
     * second drives airborne ones down, and the third suppresses regen for enemies who cast within
     * 8 blocks.
     */
    private static final class DeepBellTask extends OwnedTask {
        final Vec3 center;
        final long started;
        final Set<UUID> casted = new HashSet<>();
        int ringIndex;

        DeepBellTask(ServerPlayer owner, Vec3 center, long started) {
            super(owner, started + 105L);
            this.center = center;
            this.started = started;
        }

        void observeCast(ServerPlayer p) {
            if (p.m_20182_().m_82557_(this.center) <= 64.0) {
                this.casted.add(p.m_20148_());
            }
        }

        @Override
        public boolean tick() {
            ServerPlayer p = this.caster();
            if (p == null || !p.m_6084_()) {
                return false;
            }
            long age = this.level.m_46467_() - this.started;
            if (this.ringIndex < 3 && age >= (long)(this.ringIndex * 40)) {
                ++this.ringIndex;
                HeritageClanJutsuManager.ring(this.level, (ParticleOptions)ModParticles.FROST_MOTE.get(), this.center, 4.0, 30);
                for (LivingEntity e : HeritageClanJutsuManager.enemies(p, this.center, 5.0)) {
                    if (this.ringIndex == 1 && e.m_20142_()) {
                        e.m_7292_(HeritageClanJutsuManager.hidden(MobEffects.f_19597_, 30, 0));
                        continue;
                    }
                    if (this.ringIndex == 2 && !e.m_20096_()) {
                        Vec3 m = e.m_20184_();
                        e.m_20334_(m.f_82479_, Math.min(-0.45, m.f_82480_), m.f_82481_);
                        continue;
                    }
                    if (this.ringIndex != 3 || !this.casted.contains(e.m_20148_())) continue;
                    CHAKRA_REGEN_SUPPRESSION.put(e.m_20148_(), this.level.m_46467_() + 60L);
                }
            }
            return this.level.m_46467_() < this.expires;
        }
    }

    /**
     * A rail 14 blocks long and 2.2 wide. Allies already moving along it get a forward push, and
     * enemies are pushed sideways out from the centre line.
     */
    private static final class AuroraRailTask extends OwnedTask {
        final Vec3 origin;
        final Vec3 dir;
        final Vec3 right;

        AuroraRailTask(ServerPlayer owner, Vec3 origin, Vec3 dir, long expires) {
            super(owner, expires);
            this.origin = origin;
            this.dir = dir;
            this.right = new Vec3(-dir.f_82481_, 0.0, dir.f_82479_);
        }

        @Override
        public boolean tick() {
            ServerPlayer p = this.caster();
            if (p == null || !p.m_6084_() || this.level.m_46467_() >= this.expires) {
                return false;
            }
            for (int i = 0; i < 15; ++i) {
                Vec3 q = this.origin.m_82549_(this.dir.m_82490_((double)i));
                this.level.m_8767_(ModParticles.AURORA_FRAGMENT.get(), q.f_82479_, q.f_82480_ + 1.0, q.f_82481_, 1, 0.5, 0.3, 0.5, 0.0);
            }
            AABB area = new AABB(this.origin, this.origin.m_82549_(this.dir.m_82490_(14.0))).m_82377_(2.2, 2.0, 2.2);
            for (LivingEntity e : this.level.m_6443_(LivingEntity.class, area, LivingEntity::m_6084_)) {
                double along = e.m_20182_().m_82546_(this.origin).m_82526_(this.dir);
                double side = Math.abs(e.m_20182_().m_82546_(this.origin).m_82526_(this.right));
                if (along < 0.0 || along > 14.0 || side > 2.2) continue;
                Vec3 m = e.m_20184_();
                if (HeritageClanJutsuManager.isAlly(p, e) && m.m_82526_(this.dir) > 0.0) {
                    e.m_20256_(m.m_82549_(this.dir.m_82490_(0.045)));
                } else if (!HeritageClanJutsuManager.isAlly(p, e)) {
                    e.m_20256_(m.m_82549_(this.right.m_82490_(0.025 * Math.signum(e.m_20182_().m_82546_(this.origin).m_82526_(this.right)))));
                }
                e.f_19812_ = true;
            }
            return true;
        }
    }

    /**
     * Hostile projectiles within 8 blocks are slowed to 48% once. When they leave, their stored
     * motion is blended back in, and cleanup restores stored motions outright.
     */
    private static final class WhiteSilenceTask extends OwnedTask {
        final Vec3 center;
        final Map<UUID, Vec3> slowed = new HashMap<>();

        WhiteSilenceTask(ServerPlayer owner, Vec3 center, long expires) {
            super(owner, expires);
            this.center = center;
        }

        @Override
        public boolean tick() {
            ServerPlayer p = this.caster();
            if (p == null || !p.m_6084_() || this.level.m_46467_() >= this.expires) {
                return false;
            }
            HeritageClanJutsuManager.ring(this.level, (ParticleOptions)ModParticles.FROST_MOTE.get(), this.center, 8.0, 32);
            for (Entity e : this.level.m_8583_()) {
                if (!HeritageClanJutsuManager.isProjectile(e)) continue;
                Entity source = HeritageClanJutsuManager.projectileOwner(e);
                boolean hostile = source == null || !(source instanceof LivingEntity) || !HeritageClanJutsuManager.isAlly(p, (LivingEntity)source);
                if (!hostile) continue;
                double d = e.m_20182_().m_82557_(this.center);
                if (d <= 64.0 && this.slowed.putIfAbsent(e.m_20148_(), e.m_20184_()) == null) {
                    e.m_20256_(e.m_20184_().m_82490_(0.48));
                    continue;
                }
                // Leaving the field blends the projectile back toward its original motion
                if (d > 64.0 && this.slowed.containsKey(e.m_20148_())) {
                    e.m_20256_(e.m_20184_().m_165921_(this.slowed.remove(e.m_20148_()), 0.35));
                }
            }
            return true;
        }

        @Override
        public void cleanup() {
            for (Map.Entry<UUID, Vec3> entry : this.slowed.entrySet()) {
                Entity e = this.level.m_8791_(entry.getKey());
                if (e == null) continue;
                e.m_20256_(entry.getValue());
            }
        }
    }

    /**
     * Records the motion of up to 12 projectiles that pass near the plane at the centre. On
     * cleanup it fires echo projectiles back along the reversed motions.
     */
    private static final class FrozenRiverTask extends OwnedTask {
        final Vec3 center;
        final Vec3 normal;
        final Set<UUID> seen = new HashSet<>();
        final List<Vec3> memory = new ArrayList<>();

        FrozenRiverTask(ServerPlayer owner, Vec3 center, Vec3 normal, long expires) {
            super(owner, expires);
            this.center = center;
            this.normal = normal;
        }

        @Override
        public boolean tick() {
            ServerPlayer p = this.caster();
            if (p == null || !p.m_6084_() || this.level.m_46467_() >= this.expires) {
                return false;
            }
            HeritageClanJutsuManager.ring(this.level, (ParticleOptions)ModParticles.RIMEGLASS_SHARD.get(), this.center, 3.5, 24);
            for (Entity e : this.level.m_8583_()) {
                if (!HeritageClanJutsuManager.isProjectile(e) || this.seen.size() >= 12 || !(e.m_20182_().m_82557_(this.center) < 16.0) || !(Math.abs(e.m_20182_().m_82546_(this.center).m_82526_(this.normal)) < 0.7) || !this.seen.add(e.m_20148_())) continue;
                this.memory.add(e.m_20184_());
            }
            return true;
        }

        @Override
        public void cleanup() {
            ServerPlayer p = this.caster();
            if (p == null) {
                return;
            }
            for (Vec3 motion : this.memory) {
                HeritageClanJutsuManager.spawnProjectile(p, motion.m_82548_(), "frozen_river_echo", 1.5, HeritageClanJutsuManager.scaledDamage(p, 6.0f), 0.2, null, false);
            }
        }
    }

    /**
     * Builds motion, chakra and impact scores from nearby enemies. Every 120 ticks the largest
     * score picks a slow, a regen suppression or a damage reduction for the caster, and then all
     * scores reset.
     */
    private static final class NorthernSkyLoomTask extends OwnedTask {
        int motion;
        int chakra;
        int impact;
        final Map<UUID, Vec3> prior = new HashMap<>();
        boolean expiresNow;

        NorthernSkyLoomTask(ServerPlayer owner, long expires) {
            super(owner, expires);
        }

        void observeChakra(ServerPlayer user, int spent) {
            ServerPlayer p = this.caster();
            if (p == null || HeritageClanJutsuManager.isAlly(p, user) || !(p.m_20280_(user) < 225.0)) {
                return;
            }
            this.chakra += Math.min(8, spent / 20 + 1);
        }

        boolean cut(ServerPlayer p) {
            for (LivingEntity e : HeritageClanJutsuManager.enemies(p, p.m_20182_(), 15.0)) {
                HeritageClanJutsuManager.ring(this.level, (ParticleOptions)ModParticles.RIMEGLASS_SHARD.get(), e.m_20182_(), 1.2, 14);
                e.m_6469_(p.m_269291_().m_269075_(p), HeritageClanJutsuManager.scaledDamage(p, 10.0f + Math.min(12.0f, (float)(this.motion + this.chakra + this.impact) / 10.0f)));
            }
            p.m_7292_(HeritageClanJutsuManager.hidden(MobEffects.f_19613_, 100, 0));
            CHAKRA_REGEN_SUPPRESSION.put(this.owner, this.level.m_46467_() + 100L);
            this.expiresNow = true;
            return true;
        }

        @Override
        public boolean tick() {
            if (this.expiresNow) {
                return false;
            }
            ServerPlayer p = this.caster();
            if (p == null || !p.m_6084_() || this.level.m_46467_() >= this.expires) {
                return false;
            }
            long now = this.level.m_46467_();
            if (now % 20L == 0L && !HeritageClanJutsuManager.consumeRawChakra(p, 5)) {
                return false;
            }
            HeritageClanJutsuManager.burst(this.level, (ParticleOptions)ModParticles.AURORA_FRAGMENT.get(), p.m_20182_().m_82520_(0.0, 5.0, 0.0), 10, 3.0);
            for (LivingEntity e : HeritageClanJutsuManager.enemies(p, p.m_20182_(), 15.0)) {
                Vec3 old = this.prior.put(e.m_20148_(), e.m_20182_());
                if (old == null) continue;
                this.motion += Math.min(3, (int)(e.m_20182_().m_82554_(old) * 3.0));
            }
            if (now % 120L == 0L) {
                if (this.motion >= this.chakra && this.motion >= this.impact) {
                    for (LivingEntity e : HeritageClanJutsuManager.enemies(p, p.m_20182_(), 15.0)) {
                        e.m_7292_(HeritageClanJutsuManager.hidden(MobEffects.f_19597_, 14, 1));
                    }
                } else if (this.chakra >= this.impact) {
                    for (LivingEntity e : HeritageClanJutsuManager.enemies(p, p.m_20182_(), 15.0)) {
                        if (!(e.m_21223_() < e.m_21233_() * 0.5f)) continue;
                        CHAKRA_REGEN_SUPPRESSION.put(e.m_20148_(), now + 60L);
                    }
                } else {
                    DAMAGE_REDUCTION.put(this.owner, new TimedFactor(now + 40L, 0.7f));
                }
                this.motion = this.impact = this.chakra = 0;
            }
            return true;
        }

        @Override
        public void cleanup() {
            NORTHERN_LOOMS.remove(this.owner, this);
            HeritageClanJutsuManager.discardAttachedFx(this.level, this.owner, 215);
        }
    }

    /**
     * Telegraphs the crack for 14 ticks. After that it carves one step further each tick, up to 18
     * × scale steps. Each enemy is damaged at most twice.
     */
    private static final class FaultLineTask extends OwnedTask {
        final Vec3 start;
        final Vec3 dir;
        final long begun;
        final Map<UUID, Integer> hits = new HashMap<>();
        final int scale;
        int phase;

        FaultLineTask(ServerPlayer owner, long begun, int scale) {
            super(owner, begun + Math.max(35L, 35L * scale));
            this.begun = begun;
            this.scale = scale;
            this.start = owner.m_20182_();
            this.dir = HeritageClanJutsuManager.horizontalLook(owner);
        }

        @Override
        public boolean tick() {
            ServerPlayer p = this.caster();
            if (p == null || !p.m_6084_()) {
                return false;
            }
            long age = this.level.m_46467_() - this.begun;
            if (age < 14L) {
                for (int i = this.scale; i <= 18 * this.scale; i += this.scale) {
                    HeritageClanJutsuManager.ring(this.level, (ParticleOptions)ModParticles.MOSAIC_SPARK.get(), this.crackPoint(i), 0.55 * (double)this.scale, Math.min(24, 6 * this.scale));
                }
                return true;
            }
            // Step n is carved only once age reaches 14 + n - 1, so carving never runs ahead of
            // one step per tick.
            if (this.phase >= 18 * this.scale || age < (long)(14 + this.phase)) {
                return this.phase < 18 * this.scale;
            }
            int n = ++this.phase;
            Vec3 q = this.crackPoint(n);
            this.carveCrack(p, q, n);
            for (LivingEntity e : HeritageClanJutsuManager.enemies(p, q, 2.5 * (double)this.scale)) {
                if (this.hits.merge(e.m_20148_(), 1, Integer::sum) > 2) continue;
                e.m_6469_(p.m_269291_().m_269075_(p), HeritageClanJutsuManager.scaledDamage(p, 7.0f * (float)this.scale));
                e.m_20256_(e.m_20184_().m_82520_(0.0, 0.48 * (double)this.scale, 0.0));
            }
            HeritageClanJutsuManager.burst(this.level, (ParticleOptions)ModParticles.MOSAIC_SPARK.get(), q, Math.min(80, 20 * this.scale), 0.75 * (double)this.scale);
            return this.phase < 18 * this.scale;
        }

        /**
         * Offsets the crack sideways in a repeating pattern: +0.55 on every fourth step, -0.45 two
         * steps later, otherwise on the line. For example, step 4 lies 0.55 to the side and step 6
         * lies 0.45 to the other side.
         */
        private Vec3 crackPoint(int step) {
            Vec3 side = new Vec3(-this.dir.f_82481_, 0.0, this.dir.f_82479_);
            double jag = step % 4 == 0 ? 0.55 : (step % 4 == 2 ? -0.45 : 0.0);
            return this.start.m_82549_(this.dir.m_82490_((double)step)).m_82549_(side.m_82490_(jag));
        }

        /**
         * Cuts a V-shaped trench 5 × scale blocks deep.
         */
        private void carveCrack(ServerPlayer caster, Vec3 point, int step) {
            BlockPos top = HeritageClanJutsuManager.findGround(this.level, BlockPos.m_274446_(point));
            Vec3 side = new Vec3(-this.dir.f_82481_, 0.0, this.dir.f_82479_);
            int surfaceHalf = step % 4 == 0 ? 2 : 1;
            surfaceHalf *= this.scale;
            // The crack narrows as it goes deeper
            for (int depth = 0; depth < 5 * this.scale; ++depth) {
                // The half-width shrinks by one for every two rows. For scale 1 on a fourth step:
                // rows 0 and 1 are 5 wide, rows 2 and 3 are 3 wide, row 4 is 1 wide.
                int half = Math.max(0, surfaceHalf - depth / 2);
                for (int lateral = -half; lateral <= half; ++lateral) {
                    BlockState s;
                    BlockPos pos = BlockPos.m_274446_(Vec3.m_82512_(top.m_6625_(depth)).m_82549_(side.m_82490_((double)lateral)));
                    // Skips air, states passing m_155947_, blocks with a negative m_60800_ value,
                    // and positions the caster may not change. Removal goes through m_46953_ with
                    // false.
                    if ((s = this.level.m_8055_(pos)).m_60795_() || s.m_155947_() || s.m_60800_(this.level, pos) < 0.0f || !this.level.m_7966_(caster, pos)) continue;
                    this.level.m_46953_(pos, false, caster);
                }
            }
        }
    }

    /**
     * Parries one hit inside its window and then ends itself.
     */
    private static final class CompasGuardTask extends OwnedTask {
        boolean used;

        CompasGuardTask(ServerPlayer owner, long expires) {
            super(owner, expires);
        }

        /**
         * Only hits with a direct source entity use up the parry. The damage drops to 30% and
         * tempo gains one point, capped at 5.
         */
        void parry(LivingHurtEvent event) {
            if (this.used || !this.active()) {
                return;
            }
            Entity direct = event.getSource().m_7640_();
            if (direct == null) {
                return;
            }
            this.used = true;
            event.setAmount(event.getAmount() * 0.3f);
            TEMPO.merge(this.owner, 1, (current, added) -> Math.min(5, current + added));
            HeritageClanJutsuManager.burst(this.level, (ParticleOptions)ModParticles.PRISM_GLINT.get(), event.getEntity().m_20182_().m_82520_(0.0, 1.0, 0.0), 20, 0.4);
        }

        @Override
        public boolean tick() {
            return this.active() && !this.used;
        }

        @Override
        public void cleanup() {
            COMPAS_GUARDS.remove(this.owner, this);
        }
    }

    /**
     * A wind wall 12 wide, 4 deep and 8 tall across the forward direction. Projectiles inside it
     * are deflected upward whoever owns them, and non-allied living entities are launched. The
     * caster is left out of the search.
     */
    private static final class LevanteTask extends OwnedTask {
        final Vec3 center;
        final Vec3 forward;
        final Vec3 right;

        LevanteTask(ServerPlayer owner, Vec3 center, Vec3 forward, long expires) {
            super(owner, expires);
            this.center = center;
            this.forward = forward;
            this.right = new Vec3(-forward.f_82481_, 0.0, forward.f_82479_);
        }

        @Override
        public boolean tick() {
            ServerPlayer p = this.caster();
            if (p == null || !p.m_6084_() || this.level.m_46467_() >= this.expires) {
                return false;
            }
            for (int x = -6; x <= 6; ++x) {
                for (int y = 0; y <= 8; y += 2) {
                    Vec3 q = this.center.m_82549_(this.right.m_82490_((double)x)).m_82520_(0.0, (double)y, 0.0);
                    this.level.m_8767_(ModParticles.WIND_STREAK.get(), q.f_82479_, q.f_82480_, q.f_82481_, 1, 0.25, 0.25, 0.25, 0.0);
                }
            }
            AABB area = new AABB(this.center.m_82520_(-8.0, -1.0, -8.0), this.center.m_82520_(8.0, 9.0, 8.0));
            for (Entity e : this.level.m_6249_(p, area, entity -> HeritageClanJutsuManager.isProjectile(entity) || entity instanceof LivingEntity)) {
                Vec3 rel = e.m_20182_().m_82546_(this.center);
                double side = Math.abs(rel.m_82526_(this.right));
                double depth = Math.abs(rel.m_82526_(this.forward));
                if (side > 6.0 || depth > 2.0 || rel.f_82480_ < 0.0 || rel.f_82480_ > 8.0) continue;
                Vec3 m = e.m_20184_();
                if (HeritageClanJutsuManager.isProjectile(e)) {
                    // Projectiles keep 35% of their horizontal speed and get at least 0.425
                    // upward.
                    e.m_20334_(m.f_82479_ * 0.35, Math.max(0.425, Math.abs(m.f_82480_) + 0.275), m.f_82481_ * 0.35);
                } else if (e instanceof LivingEntity) {
                    LivingEntity living = (LivingEntity)e;
                    if (!HeritageClanJutsuManager.isAlly(p, living)) {
                        e.m_20334_(m.f_82479_ * 0.35, Math.max(0.625, m.f_82480_ + 0.625), m.f_82481_ * 0.35);
                    }
                }
                e.f_19812_ = true;
            }
            return true;
        }
    }

    /**
     * A shell between 4 and 5.7 blocks from the caster. Projectiles are turned back at 45% of
     * their horizontal speed, and non-allied entities are lifted by 0.675.
     */
    private static final class RoseWindowTask extends OwnedTask {
        RoseWindowTask(ServerPlayer owner, long expires) {
            super(owner, expires);
        }

        @Override
        public boolean tick() {
            ServerPlayer p = this.caster();
            if (p == null || !p.m_6084_() || this.level.m_46467_() >= this.expires) {
                return false;
            }
            Vec3 center = p.m_20182_();
            for (int layer = 0; layer < 3; ++layer) {
                HeritageClanJutsuManager.ring(this.level, (ParticleOptions)ModParticles.BLUE_TENKETSU_DOT.get(), center.m_82520_(0.0, (double)layer * 0.85, 0.0), 5.0 - (double)layer * 0.35, 32);
            }
            for (Entity e : this.level.m_6249_(p, p.m_20191_().m_82400_(5.5), entity -> HeritageClanJutsuManager.isProjectile(entity) || entity instanceof LivingEntity)) {
                double d = e.m_20182_().m_82554_(center);
                if (d < 4.0 || d > 5.7) continue;
                Vec3 m = e.m_20184_();
                if (HeritageClanJutsuManager.isProjectile(e)) {
                    e.m_20334_(-m.f_82479_ * 0.45, Math.max(0.35, Math.abs(m.f_82480_) + 0.175), -m.f_82481_ * 0.45);
                } else if (e instanceof LivingEntity) {
                    LivingEntity living = (LivingEntity)e;
                    if (!HeritageClanJutsuManager.isAlly(p, living)) {
                        e.m_20334_(m.f_82479_ * 0.4, m.f_82480_ + 0.675, m.f_82481_ * 0.4);
                    }
                }
                e.f_19812_ = true;
            }
            return true;
        }
    }

    /**
     * A three-beat hit sequence. The first hit gives ×1.05. A second hit 6 to 16 ticks later gives
     * ×1.25 and a forward dash. A third hit 7 to 18 ticks after that gives ×1.55, a launch, and
     * spends 3 tempo. A hit outside its window sets stage -1, which ends the task.
     */
    private static final class DuendeTask extends OwnedTask {
        int stage;
        long last;

        DuendeTask(ServerPlayer owner, long expires) {
            super(owner, expires);
        }

        void onHit(LivingHurtEvent event) {
            long now = this.level.m_46467_();
            if (this.stage == 0) {
                this.stage = 1;
                this.last = now;
                event.setAmount(event.getAmount() * 1.05f);
            } else if (this.stage == 1 && now - this.last >= 6L && now - this.last <= 16L) {
                this.stage = 2;
                this.last = now;
                ServerPlayer p = this.caster();
                if (p != null) {
                    p.m_20256_(p.m_20184_().m_82549_(HeritageClanJutsuManager.horizontalLook(p).m_82490_(1.5)));
                }
                event.setAmount(event.getAmount() * 1.25f);
            } else if (this.stage == 2 && now - this.last >= 7L && now - this.last <= 18L) {
                this.stage = 3;
                event.setAmount(event.getAmount() * 1.55f);
                LivingEntity target = event.getEntity();
                target.m_20256_(target.m_20184_().m_82520_(0.0, 0.5, 0.0));
                TEMPO.put(this.owner, Math.max(0, TEMPO.getOrDefault(this.owner, 0) - 3));
            } else {
                this.stage = -1;
            }
        }

        @Override
        public boolean tick() {
            return this.active() && this.stage >= 0 && this.stage < 3;
        }

        @Override
        public void cleanup() {
            DUENDE_SEQUENCES.remove(this.owner, this);
        }
    }

    /**
     * A prism that lasts until recast, disappearance or lack of chakra. Allies of the caster
     * within 12 blocks of it, the caster included, get the regen bonus in chakraRegenMultiplier.
     */
    private static final class MiradorTask extends OwnedTask {
        final net.minecraft.world.phys.Vec3 center; final UUID prism;
        MiradorTask(ServerPlayer owner, net.minecraft.world.phys.Vec3 center, UUID prism) { super(owner, Long.MAX_VALUE); this.center = center; this.prism = prism; }
        boolean benefits(ServerPlayer player) { ServerPlayer p = caster(); return p != null && p.m_9236_() == player.m_9236_() && HeritageClanJutsuManager.isAlly(p, player) && center.m_82557_(player.m_20182_()) <= 144.0; }
        public boolean tick() {
            ServerPlayer p = caster(); Entity marker = level.m_8791_(prism);
            if (p == null || !p.m_6084_() || marker == null) return false;
            // The drain is timed by the caster's own tick count: every 20 player ticks it takes 3%
            // of maximum chakra, at least 1.
            if (p.f_19797_ % 20 == 0) {
                int drain = Math.max(1, Mth.m_14165_(PlayerSkillData.getMaxChakra(p) * 0.03));
                if (!HeritageClanJutsuManager.consumeRawChakra(p, drain)) return false;
            }
            HeritageClanJutsuManager.ring(level, ModParticles.PRISM_GLINT.get(), center.m_82520_(0, 1.0, 0), 2.2, 20);
            return true;
        }
        public void cleanup() { MIRADOR_PRISMS.remove(owner, this); Entity marker = level.m_8791_(prism); if (marker != null) marker.m_146870_(); }
    }

    /**
     * Builds a closed arena high above the caster, moves caster and target into it, and keeps both
     * inside until one falls, the target leaves the level, or 1200 ticks pass. It then returns the
     * survivors to the caster's starting point.
     */
    private static final class TwelveBeatCourtTask extends OwnedTask {
        final UUID targetId; final net.minecraft.world.phys.Vec3 returnPoint; final net.minecraft.core.BlockPos arenaCenter;
        final Map<net.minecraft.core.BlockPos, net.minecraft.world.level.block.state.BlockState> replaced = new HashMap<>(); boolean restored;
        /**
         * level is already set by super here. The arena floor sits 70 above the caster, but no
         * higher than six below m_151558_.
         */
        TwelveBeatCourtTask(ServerPlayer owner, LivingEntity target, long expires) { super(owner, expires); this.targetId = target.m_20148_(); this.returnPoint = owner.m_20182_(); int y = Math.min(owner.m_146904_() + 70, level.m_151558_() - 6); this.arenaCenter = new net.minecraft.core.BlockPos(owner.m_146903_(), y, owner.m_146907_()); }
        boolean build() {
            ServerPlayer p = caster(); Entity target = level.m_8791_(targetId);
            if (p == null || !(target instanceof LivingEntity living)) return false;
            // Remember every block the arena overwrites so cleanup can restore it.
            for (int dx = -7; dx <= 7; dx++) for (int dz = -7; dz <= 7; dz++) for (int dy = 0; dy < 5; dy++) { net.minecraft.core.BlockPos pos = arenaCenter.m_7918_(dx, dy, dz); if (!level.m_46805_(pos) || level.m_7702_(pos) != null) return false; replaced.put(pos, level.m_8055_(pos)); }
            // The 15 × 15 × 5 box gets f_50752_ on its outer ring, floor and ceiling and f_50016_
            // elsewhere. The two fighters start 3 blocks either side of the centre on the x axis.
            for (Map.Entry<net.minecraft.core.BlockPos, net.minecraft.world.level.block.state.BlockState> entry : replaced.entrySet()) { net.minecraft.core.BlockPos pos = entry.getKey(); int dx = pos.m_123341_() - arenaCenter.m_123341_(), dy = pos.m_123342_() - arenaCenter.m_123342_(), dz = pos.m_123343_() - arenaCenter.m_123343_(); boolean wall = Math.abs(dx) == 7 || Math.abs(dz) == 7 || dy == 0 || dy == 4; level.m_7731_(pos, wall ? Blocks.f_50752_.m_49966_() : Blocks.f_50016_.m_49966_(), 3); }
            net.minecraft.world.phys.Vec3 first = net.minecraft.world.phys.Vec3.m_82539_(arenaCenter.m_7918_(-3, 1, 0)); net.minecraft.world.phys.Vec3 second = net.minecraft.world.phys.Vec3.m_82539_(arenaCenter.m_7918_(3, 1, 0));
            p.m_6021_(first.f_82479_, first.f_82480_, first.f_82481_); living.m_6021_(second.f_82479_, second.f_82480_, second.f_82481_); return true;
        }
        void onHit() { } void onCast() { } boolean finalCadence(ServerPlayer p) { return true; }
        public boolean tick() {
            ServerPlayer p = caster(); Entity rawTarget = level.m_8791_(targetId); LivingEntity target = rawTarget instanceof LivingEntity living ? living : null;
            // If the caster dies or the target is gone or dead, the living one is sent back. A
            // target in another level means only the caster is sent back.
            if (p == null) return false; if (!p.m_6084_() || target == null || !target.m_6084_()) { teleportSurvivor(p, target); return false; } if (target.m_9236_() != level) { teleportSurvivor(p, null); return false; }
            if (level.m_46467_() >= expires) { teleportBoth(p, target); return false; }
            keepInside(p); keepInside(target); return true;
        }
        /**
         * Anyone whose m_123333_ distance from the centre exceeds 18 is put back above the centre.
         */
        private void keepInside(LivingEntity entity) { if (entity.m_20183_().m_123333_(arenaCenter) > 18) entity.m_6021_(arenaCenter.m_123341_() + 0.5, arenaCenter.m_123342_() + 1, arenaCenter.m_123343_() + 0.5); }
        private void teleportSurvivor(ServerPlayer p, LivingEntity target) { if (p.m_6084_()) p.m_6021_(returnPoint.f_82479_, returnPoint.f_82480_, returnPoint.f_82481_); if (target != null && target.m_6084_()) target.m_6021_(returnPoint.f_82479_, returnPoint.f_82480_, returnPoint.f_82481_); }
        private void teleportBoth(ServerPlayer p, LivingEntity target) { p.m_6021_(returnPoint.f_82479_, returnPoint.f_82480_, returnPoint.f_82481_); target.m_6021_(returnPoint.f_82479_, returnPoint.f_82480_, returnPoint.f_82481_); }
        /**
         * The restored flag keeps the saved blocks from being written twice if cleanup runs more
         * than once.
         */
        public void cleanup() { if (!restored) { restored = true; for (Map.Entry<net.minecraft.core.BlockPos, net.minecraft.world.level.block.state.BlockState> entry : replaced.entrySet()) level.m_7731_(entry.getKey(), entry.getValue(), 3); } TWELVE_BEAT_COURTS.remove(owner, this); }
    }

    /**
     * Twelve lines fired one per tick in a circle around the caster, each 10 blocks long. An enemy
     * is damaged at most three times.
     */
    private static final class FinalCadenceTask extends OwnedTask {
        int line; final Map<UUID, Integer> hits = new HashMap<>(); FinalCadenceTask(ServerPlayer p, long start) { super(p, start + 30L); }
        public boolean tick() { ServerPlayer p = caster(); if (p == null || !p.m_6084_() || line >= 12) return false; double angle = line * Math.PI * 2 / 12; net.minecraft.world.phys.Vec3 dir = new net.minecraft.world.phys.Vec3(Math.cos(angle), 0, Math.sin(angle)); for (int i = 1; i <= 10; i++) { net.minecraft.world.phys.Vec3 q = p.m_20182_().m_82549_(dir.m_82490_(i)); level.m_8767_(ModParticles.MOSAIC_SPARK.get(), q.f_82479_, q.f_82480_ + 0.2, q.f_82481_, 2, 0.1, 0.1, 0.1, 0.0); for (LivingEntity e : HeritageClanJutsuManager.enemies(p, q, 0.8)) if (hits.merge(e.m_20148_(), 1, Integer::sum) <= 3) e.m_6469_(p.m_269291_().m_269075_(p), HeritageClanJutsuManager.scaledDamage(p, 6.0f)); } return ++line < 12; }
    }

    /**
     * Fires a burst one projectile per tick at most and aims each shot again at the current
     * target. It ends once the total has been fired.
     */
    private static final class ProjectileBurstTask implements Task {
        private final ServerLevel level;
        private final UUID owner;
        private final long started;
        private final ProjectileBurst kind;
        private int fired;

        private ProjectileBurstTask(ServerLevel level, UUID owner, long started, ProjectileBurst kind) {
            this.level = level;
            this.owner = owner;
            this.started = started;
            this.kind = kind;
        }

        public ServerLevel level() { return level; }
        public boolean belongs(UUID player) { return owner.equals(player); }

        public boolean tick() {
            ServerPlayer caster = level.m_7654_().m_6846_().m_11259_(owner);
            if (caster == null || !caster.m_6084_()) return false;
            int interval = kind == ProjectileBurst.OLIVE ? 3 : 2;
            int total = kind == ProjectileBurst.OLIVE ? 3 : 5;
            // The nth shot waits until started + n × interval. For olive that is shots at +0, +3
            // and +6 ticks.
            if (level.m_46467_() < started + (long) fired * interval || fired >= total) return fired < total;

            LivingEntity target = findTarget(caster, kind == ProjectileBurst.OLIVE ? 14.0 : 18.0);
            Vec3 direction = target == null ? caster.m_20154_() : target.m_146892_().m_82546_(caster.m_146892_());
            if (kind == ProjectileBurst.OLIVE) {
                // Olive damage falls 1.0, 0.85 and 0.7 times 7 across the three shots. At ninjutsu
                // 100 that is 7, 5.95 and 4.9.
                float multiplier = fired == 0 ? 1.0f : fired == 1 ? 0.85f : 0.7f;
                spawnProjectile(caster, direction, "olive_leaf_" + (fired + 1), 1.8, scaledDamage(caster, 7.0f * multiplier), 0.12, null, false);
            } else {
                spawnProjectile(caster, direction, "jade_needle", 2.0, scaledDamage(caster, 4.0f), 0.05, null, false);
            }
            fired++;
            return fired < total;
        }
    }

    /**
     * Holds the target in place: horizontal speed is kept at 12%, upward motion is removed, and 2
     * scaled damage lands every 20 ticks.
     */
    private static final class RootBindTask implements Task {
        private final ServerLevel level;
        private final UUID owner;
        private final UUID target;
        private final long expires;

        private RootBindTask(ServerLevel level, UUID owner, UUID target, int duration) {
            this.level = level;
            this.owner = owner;
            this.target = target;
            this.expires = level.m_46467_() + duration;
        }

        public ServerLevel level() { return level; }
        /**
         * Matches the target as well, so clearing either player ends the binding.
         */
        public boolean belongs(UUID player) { return owner.equals(player) || target.equals(player); }

        public boolean tick() {
            ServerPlayer caster = level.m_7654_().m_6846_().m_11259_(owner);
            Entity entity = level.m_8791_(target);
            if (caster == null || !(entity instanceof LivingEntity victim) || !victim.m_6084_() || level.m_46467_() >= expires) return false;
            Vec3 movement = victim.m_20184_();
            victim.m_20334_(movement.f_82479_ * 0.12, Math.min(0.0, movement.f_82480_), movement.f_82481_ * 0.12);
            victim.f_19812_ = true;
            if (level.m_46467_() % 20L == 0L) {
                victim.m_6469_(caster.m_269291_().m_269075_(caster), scaledDamage(caster, 2.0f));
            }
            return true;
        }
    }

    /**
     * Protects players near the grown tree until expiry, the caster's death or logout, or the base
     * log being broken.
     */
    private static final class GuardianTask implements Task {
        private final ServerLevel level;
        private final UUID owner;
        private final Vec3 center;
        private final BlockPos base;
        private final Set<BlockPos> treeBlocks;
        private final long expires;

        private GuardianTask(ServerLevel level, UUID owner, Vec3 center, BlockPos base,
                Set<BlockPos> treeBlocks, long expires) {
            this.level = level;
            this.owner = owner;
            this.center = center;
            this.base = base;
            this.treeBlocks = treeBlocks;
            this.expires = expires;
        }

        public ServerLevel level() { return level; }
        public boolean belongs(UUID player) { return owner.equals(player); }

        public boolean tick() {
            ServerPlayer caster = level.m_7654_().m_6846_().m_11259_(owner);
            if (caster == null || !caster.m_6084_() || level.m_46467_() >= expires
                    || !level.m_8055_(base).m_60713_(Blocks.f_49999_)) return false;
            // Every living player within 10 blocks is covered: damage ×0.85 and knockback ×0.25,
            // refreshed each tick with 12-tick expiries. Every 20 ticks they heal 1 + 3% of their
            // maximum health.
            for (ServerPlayer target : level.m_6443_(ServerPlayer.class, new AABB(center, center).m_82400_(10.0),
                    Entity::m_6084_)) {
                if (target.m_20182_().m_82557_(center) > 100.0) continue;
                DAMAGE_REDUCTION.put(target.m_20148_(), new TimedFactor(level.m_46467_() + 12L, 0.85f));
                KNOCKBACK_RESISTANCE.put(target.m_20148_(), new TimedFactor(level.m_46467_() + 12L, 0.25f));
                if (level.m_46467_() % 20L == 0L) target.m_5634_(1.0f + target.m_21233_() * 0.03f);
            }
            if (level.m_46467_() % 5L == 0L) {
                burst(level, ModParticles.OLIVE_LEAF.get(), center.m_82520_(0, 5.5, 0), 7, 3.2);
            }
            return true;
        }

        /**
         * Clears only recorded positions that still hold the tree's log or leaf block, so blocks
         * players placed since then are kept.
         */
        @Override
        public void cleanup() {
            for (BlockPos pos : treeBlocks) {
                BlockState state = level.m_8055_(pos);
                if (state.m_60713_(Blocks.f_49999_) || state.m_60713_(Blocks.f_50050_)) {
                    level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
                }
            }
            treeBlocks.clear();
        }
    }

    /**
     * Keeps three source effects orbiting the caster at 3.5 blocks. It drains 40 chakra per
     * second. Every 5 ticks it heals the caster and fires healing leaves at allied players within
     * 30 blocks.
     */
    private static final class HealingMessengersTask implements Task {
        private static final int CHAKRA_PER_SECOND = 40;
        private final ServerLevel level;
        private final UUID owner;
        private Vec3 center;
        private final List<UUID> sources = new ArrayList<>();

        private HealingMessengersTask(ServerLevel level, UUID owner, Vec3 center) {
            this.level = level;
            this.owner = owner;
            this.center = center;
            for (int i = 0; i < 3; i++) {
                double angle = Math.PI * 2.0 * i / 3.0;
                RosterJutsuFxEntity source = RosterJutsuFxEntity.spawnAt(level, 178,
                        center.m_82520_(Math.cos(angle) * 3.5, 0.0, Math.sin(angle) * 3.5), 72000);
                source.m_146922_((float) Math.toDegrees(-angle));
                sources.add(source.m_20148_());
            }
        }

        public ServerLevel level() { return level; }
        public boolean belongs(UUID player) { return owner.equals(player); }

        public boolean tick() {
            ServerPlayer caster = level.m_7654_().m_6846_().m_11259_(owner);
            if (caster == null || !caster.m_6084_()) return false;
            // The centre follows the caster, so the sources and the 30-block reach move with them.
            center = caster.m_20182_();
            for (int i = 0; i < sources.size(); i++) {
                Entity source = level.m_8791_(sources.get(i));
                if (source != null) {
                    double angle = Math.PI * 2.0 * i / Math.max(1, sources.size());
                    source.m_6034_(center.f_82479_ + Math.cos(angle) * 3.5, center.f_82480_,
                            center.f_82481_ + Math.sin(angle) * 3.5);
                    source.m_146922_((float) Math.toDegrees(-angle));
                }
            }
            long now = level.m_46467_();
            if (now % 20L == 0L && !consumeRawChakra(caster, CHAKRA_PER_SECOND)) {
                caster.m_5661_(ModText.text("message.not_enough_chakra"), true);
                return false;
            }
            // Healing runs every fifth tick: 2% of maximum health, and removal of every effect
            // whose type fails m_19486_.
            if (now % 5L != 0L) return true;
            caster.m_5634_(caster.m_21233_() * 0.02f);
            for (MobEffectInstance effect : java.util.List.copyOf(caster.m_21220_())) {
                if (!effect.m_19544_().m_19486_()) caster.m_21195_(effect.m_19544_());
            }
            burst(level, ModParticles.OLIVE_LEAF.get(), caster.m_20182_().m_82520_(0.0, caster.m_20206_() * 0.55, 0.0), 18, 0.7);
            // Sources take turns by index, so with four allies the fourth leaf comes from the
            // first source again.
            int sourceIndex = 0;
            for (ServerPlayer target : level.m_6443_(ServerPlayer.class, new AABB(center, center).m_82400_(30.0),
                    player -> player.m_6084_() && isAlly(caster, player))) {
                if (target == caster || target.m_20182_().m_82557_(center) > 900.0) continue;
                Entity sourceEntity = sources.isEmpty() ? null
                        : level.m_8791_(sources.get(sourceIndex++ % sources.size()));
                Vec3 origin = sourceEntity == null ? center.m_82520_(0.0, 2.2, 0.0)
                        : sourceEntity.m_20182_().m_82520_(0.0, 2.4, 0.0);
                Vec3 direction = target.m_20191_().m_82399_().m_82546_(origin).m_82541_();
                ClanProjectileEntity leaf = spawnProjectile(caster, direction,
                        "healing_olive_leaf", 1.05, 0.0f, 0.0, target, false);
                leaf.m_6034_(origin.f_82479_, origin.f_82480_, origin.f_82481_);
            }
            return true;
        }

        public void cleanup() {
            HEALING_MESSENGERS.remove(owner, this);
            for (UUID id : sources) {
                Entity source = level.m_8791_(id);
                if (source != null) source.m_146870_();
            }
            sources.clear();
        }
    }

    /**
     * A seven-arch barrier. Its barrier and protection radii, health, arch effect id and duration
     * grow with the tier. Incoming hostile projectiles subtract from its health, and it ends when
     * health runs out, the chakra drain fails, the caster is gone, or it expires.
     */
    private static final class SanctuaryTask implements Task {
        private final ServerLevel level; private final UUID owner; private final Vec3 center; private final long expires; private final int tier;
        private final double archRadius, barrierRadius, protectionRadiusSqr; private float health;
        private final List<UUID> arches = new ArrayList<>(); private UUID healingHerald;

        private SanctuaryTask(ServerLevel level, UUID owner, Vec3 center, long expires, int tier) {
            this.level=level; this.owner=owner; this.center=center; this.expires=expires; this.tier=tier;
            this.archRadius=tier==3?540.0:tier==2?54.0:5.4;
            this.barrierRadius=tier==3?625.0:tier==2?62.5:6.25;
            // Squared protection radius: 6, 60 or 600 blocks.
            this.protectionRadiusSqr=tier==3?600*600:tier==2?60*60:6*6;
            health=tier==3?560_000f:tier==2?56_000f:700f;
            for (int i=0;i<7;i++) {
                double angle=Math.PI*2*i/7.0;
                int fixedTicks = tier==3 ? 90000 : tier==2 ? 9000 : 900;
            RosterJutsuFxEntity arch=RosterJutsuFxEntity.spawnAt(level, tier==3?192:tier==2?191:179,
                        center.m_82520_(Math.cos(angle)*archRadius,0,Math.sin(angle)*archRadius), fixedTicks);
                arch.m_146922_((float) Math.toDegrees(-angle));
                arches.add(arch.m_20148_());
            }
            if (tier==3) {
                RosterJutsuFxEntity herald = RosterJutsuFxEntity.spawnAt(level,193,center,90000);
                healingHerald=herald.m_20148_();
            }
        }
        @Override public ServerLevel level(){return level;}
        @Override public boolean belongs(UUID p){return owner.equals(p);}
        @Override public boolean tick() {
            if (level.m_46467_()>=expires || health<=0) return false;
            ServerPlayer p=level.m_7654_().m_6846_().m_11259_(owner); if (p==null||!p.m_6084_()) return false;
            // Tier 3 drains chakra every tick; lower tiers pay once per second.
            int consumeChakra = tier==3 ? 50 : (level.m_46467_()%20L==0L ? (tier==2 ? 100 : 10) : 0);
            if (consumeChakra>0 && !consumeRawChakra(p,consumeChakra)) { p.m_5661_(ModText.text("message.not_enough_chakra"), true); return false; }
            absorbIncomingProjectiles();
            if (tier==3 && level.m_46467_()%5L==0L) healSupremeSanctuary(p);
            int particleInterval = tier >= 2 ? 10 : 4;
            if (level.m_46467_()%particleInterval==0L) {
                ring(level, ModParticles.OLIVE_TRAIL.get(), center, archRadius + (tier>=2 ? 2.0 : 0.2), tier==3 ? 280 : tier==2 ? 140 : 28);
                for (int i=0;i<7;i++) {
                    double angle=Math.PI*2*i/7.0, next=Math.PI*2*(i+1)/7.0;
                    double linkHeight = tier==3 ? 200.0 : tier==2 ? 20.0 : 2.0;
                    Vec3 from = center.m_82520_(Math.cos(angle)*archRadius,linkHeight,Math.sin(angle)*archRadius);
                    Vec3 to = center.m_82520_(Math.cos(next)*archRadius,linkHeight,Math.sin(next)*archRadius);
                    int linkSteps = tier==3 ? 140 : tier==2 ? 70 : 7;
                    for (int step=1; step<=linkSteps; step++) {
                        Vec3 point = from.m_165921_(to, step / (double) (linkSteps + 1));
                        level.m_8767_(ModParticles.BLUE_TENKETSU_DOT.get(), point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.025, 0.025, 0.025, 0.0);
                    }
                }
            }
            return true;
        }
        /**
         * Every 5 ticks it sends a fast healing leaf from 2.4 blocks above the centre to every
         * living ally within the protection radius, found by scanning all entities in the level.
         */
        private void healSupremeSanctuary(ServerPlayer p) {
            Vec3 hand = center.m_82520_(0,2.4,0);
            for (Entity entity: level.m_8583_()) {
                if (!(entity instanceof LivingEntity living) || !living.m_6084_() || living.m_20182_().m_82557_(center)>protectionRadiusSqr || !isAlly(p,living)) continue;
                Vec3 direction = living.m_20191_().m_82399_().m_82546_(hand);
                if (direction.m_82556_()<0.0001) direction = new Vec3(0,1,0);
                ClanProjectileEntity leaf=spawnProjectile(p,direction,"supreme_healing_olive_leaf",4.2,0,0,living,false);
                leaf.m_6034_(hand.f_82479_,hand.f_82480_,hand.f_82481_);
            }
        }

        /**
         * Discards any non-allied projectile inside the barrier radius and charges the barrier for
         * it. For example, tier 1 with 700 health breaks on the 88th ordinary projectile at 8
         * each. The loop stops as soon as health reaches zero.
         */
        private void absorbIncomingProjectiles() {
            ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(this.owner);
            if (owner == null) return;
            for (Entity entity : level.m_8583_()) {
                if (!isProjectileEntity(entity) || entity.m_20182_().m_82557_(center) > barrierRadius * barrierRadius) continue;
                LivingEntity thrower = projectileOwner(entity);
                if (thrower != null && isAlly(owner, thrower)) continue;
                // Jutsu projectiles report their own value. The two fire entity types cost 28 and
                // 5, and anything else costs 8.
                float absorbed = entity instanceof AbstractJutsuProjectileEntity jutsu ? jutsu.absorptionDamage() : entity instanceof FireDragonProjectileEntity ? 28.0f : entity instanceof FireNovaShardEntity ? 5.0f : 8.0f;
                takeBarrierDamage(absorbed, entity.m_20182_());
                entity.m_146870_();
                if (health <= 0) return;
            }
        }

        private boolean isProjectileEntity(Entity entity) {
            return entity instanceof Projectile || entity instanceof AbstractJutsuProjectileEntity || entity instanceof FireNovaShardEntity;
        }

        private LivingEntity projectileOwner(Entity entity) {
            if (entity instanceof AbstractJutsuProjectileEntity jutsu) return jutsu.getOwnerEntity();
            if (entity instanceof Projectile projectile && projectile.m_19749_() instanceof LivingEntity living) return living;
            if (entity instanceof FireNovaShardEntity shard) return shard.getOwnerEntity();
            return null;
        }

        /**
         * A target is protected only while the barrier has health, the target is within the
         * protection radius, and it is an ally of an online caster.
         */
        private boolean protects(LivingEntity entity) {
            if (health <= 0 || entity.m_20182_().m_82557_(center) > protectionRadiusSqr) return false;
            ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(this.owner);
            return owner != null && isAlly(owner, entity);
        }

        /**
         * Each absorption costs at least 1 health, so zero-damage hits still wear the barrier
         * down.
         */
        private void takeBarrierDamage(float amount, Vec3 position) {
            health -= Math.max(1.0f, amount);
            burst(level, ModParticles.OLIVE_IMPACT.get(), position, 24, 0.75);
            if (health <= 0) burst(level, ModParticles.OLIVE_IMPACT.get(), center.m_82520_(0,1.5,0), 80, 3.0);
        }

        private boolean absorbJutsuProjectile(AbstractJutsuProjectileEntity projectile, LivingEntity target, float damage) {
            if (!protects(target)) return false;
            takeBarrierDamage(damage, projectile.m_20182_());
            return true;
        }

        /**
         * Cancels the whole hurt event for a projectile hit on a protected entity, deducts the
         * event amount from health, and discards the projectile.
         */
        private void absorbVanillaProjectile(LivingHurtEvent event) {
            if (event.isCanceled() || health <= 0 || event.getEntity().m_20182_().m_82557_(center) > protectionRadiusSqr || !protects(event.getEntity())) return;
            Entity source=event.getSource().m_7640_();
            if (!(source instanceof Projectile)) return;
            event.setCanceled(true);
            takeBarrierDamage(event.getAmount(), source.m_20182_());
            source.m_146870_();
        }
        @Override public void cleanup() {
            for (UUID id:arches){Entity arch=level.m_8791_(id); if(arch!=null)arch.m_146870_();} arches.clear();
            if (healingHerald!=null){Entity herald=level.m_8791_(healingHerald); if(herald!=null)herald.m_146870_(); healingHerald=null;}
        }
    }

    /**
     * Keeps the marked entity under a refreshed 14-tick f_19619_. Every 10 ticks it turns
     * non-allied mobs within 96 blocks toward it.
     */
    private static final class NazarFocusTask implements Task {
        private final ServerLevel level; private final UUID owner,target; private final long expires;
        private final Set<UUID> forcedMobs=new HashSet<>();
        private NazarFocusTask(ServerLevel level,UUID owner,UUID target,long expires){this.level=level;this.owner=owner;this.target=target;this.expires=expires;}
        @Override public ServerLevel level(){return level;} @Override public boolean belongs(UUID p){return owner.equals(p)||target.equals(p);}
        @Override public boolean tick(){Entity raw=level.m_8791_(target);if(!(raw instanceof LivingEntity marked)||!marked.m_6084_()||level.m_46467_()>=expires)return false;marked.m_7292_(new MobEffectInstance(MobEffects.f_19619_,14,0,false,false,true));if(level.m_46467_()%10L==0L){
            for(NarutoNpcEntity npc: level.m_6443_(NarutoNpcEntity.class, marked.m_20191_().m_82400_(96), candidate -> candidate.m_6084_() && !isAllyToMarked(candidate,marked))){
                npc.m_6710_(marked); npc.m_21573_().m_5624_(marked,1.25); forcedMobs.add(npc.m_20148_());
            }
            for(Mob mob: level.m_6443_(Mob.class, marked.m_20191_().m_82400_(96), candidate -> candidate.m_6084_() && candidate!=marked && !(candidate instanceof NarutoNpcEntity) && !isAllyToMarked(candidate,marked))){
                mob.m_6710_(marked); mob.m_21573_().m_5624_(marked,1.25); forcedMobs.add(mob.m_20148_());
            }
        }return true;}
        /**
         * Clears a mob's target only if it is still the marked entity, so targets chosen later are
         * kept.
         */
        @Override public void cleanup(){for(UUID id:forcedMobs){Entity entity=level.m_8791_(id);if(entity instanceof Mob mob&&mob.m_5448_()!=null&&target.equals(mob.m_5448_().m_20148_())){mob.m_6710_(null);mob.m_21573_().m_26573_();}}forcedMobs.clear();}
        private boolean isAllyToMarked(Mob mob,LivingEntity marked){if(mob.m_5647_()!=null&&mob.m_5647_()==marked.m_5647_())return true;if(marked instanceof ServerPlayer p)return VillageAffiliation.areProtectedAllies(level,p,mob);return false;}
    }

    /**
     * Moves a wolf effect forward 0.85 blocks per tick, up to 50 blocks (about 59 ticks). It
     * breaks tagged blocks in its path and strikes each enemy once.
     */
    private static final class ErgenekonWolfTask implements Task {
        private static final double STEP=0.85, MAX_DISTANCE=50.0; private static final int MAX_BLOCKS_PER_TICK=40;
        private final ServerLevel level; private final UUID owner,visualId; private final Vec3 direction; private final Set<UUID> struck=new HashSet<>(); private double travelled;
        private ErgenekonWolfTask(ServerLevel level,UUID owner,UUID visualId,Vec3 direction){this.level=level;this.owner=owner;this.visualId=visualId;this.direction=direction.m_82541_();}
        @Override public ServerLevel level(){return level;}@Override public boolean belongs(UUID p){return owner.equals(p);}
        // The wolf stops as soon as something it cannot break blocks its path.
        @Override public boolean tick(){ServerPlayer owner=level.m_7654_().m_6846_().m_11259_(this.owner);Entity raw=level.m_8791_(visualId);if(owner==null||!owner.m_6084_()||!(raw instanceof RosterJutsuFxEntity wolf)||travelled>=MAX_DISTANCE)return false;Vec3 horizontalNext=wolf.m_20182_().m_82549_(direction.m_82490_(Math.min(STEP,MAX_DISTANCE-travelled)));Vec3 next=new Vec3(horizontalNext.f_82479_,wolf.m_20186_(),horizontalNext.f_82481_);AABB body=new AABB(next.f_82479_-STEP,next.f_82480_,next.f_82481_-STEP,next.f_82479_+STEP,next.f_82480_+1.8,next.f_82481_+STEP);breakBlocks(owner,body);if(level.m_186434_(wolf,body).iterator().hasNext())return false;wolf.m_6034_(next.f_82479_,next.f_82480_,next.f_82481_);wolf.m_146922_((float)Math.toDegrees(Math.atan2(-direction.f_82479_,direction.f_82481_)));travelled+=STEP;for(LivingEntity target:level.m_6443_(LivingEntity.class,body.m_82400_(0.65),living->validEnemy(owner,living)&&struck.add(living.m_20148_()))){target.m_6469_(owner.m_269291_().m_269075_(owner),scaledDamage(owner,18));target.m_20256_(target.m_20184_().m_82549_(direction.m_82490_(1.4)).m_82520_(0,0.28,0));target.m_7292_(hidden(MobEffects.f_19613_,60,0));target.f_19812_=true;burst(level,ModParticles.TURK_WIND.get(),target.m_20182_().m_82520_(0,1,0),16,0.45);}if(wolf.f_19797_%2==0)burst(level,ModParticles.TURK_WIND.get(),next.m_82520_(0,0.7,0),6,0.5);return travelled<MAX_DISTANCE;}
        /**
         * At most 40 blocks per tick are broken. Positions that are unloaded, not permitted, or
         * hold a block entity are skipped, and so are f_50080_ and f_50752_ even when they are
         * tagged.
         */
        private void breakBlocks(ServerPlayer owner,AABB box){BlockPos min=BlockPos.m_274561_(box.f_82288_,box.f_82289_,box.f_82290_),max=BlockPos.m_274561_(box.f_82291_,box.f_82292_,box.f_82293_);int broken=0;for(BlockPos pos:BlockPos.m_121940_(min,max)){if(broken>=MAX_BLOCKS_PER_TICK)return;if(!level.m_46805_(pos)||!level.m_7966_(owner,pos)||level.m_7702_(pos)!=null)continue;BlockState state=level.m_8055_(pos);if(state.m_204336_(ERGENEKON_BREAKABLE)&&!state.m_60713_(Blocks.f_50080_)&&!state.m_60713_(Blocks.f_50752_)){level.m_46953_(pos,true,owner);broken++;}}}
        @Override public void cleanup(){Entity visual=level.m_8791_(visualId);if(visual!=null)visual.m_146870_();}
    }

    /**
     * Moves the player distance / ticks per tick, so 8 over 7 is about 1.14 and 12 over 9 is about
     * 1.33. It stops early when the next box collides or when the player moved less than 40% of
     * the step (0.16 squared). The post-decrement lets exactly ticks steps run.
     */
    private static final class DashTask implements Task { private final ServerLevel level;private final UUID owner;private final Vec3 direction;private final double perTick;private final boolean tulpar;private int remaining;private DashTask(ServerLevel level,UUID owner,Vec3 direction,double distance,int ticks){this.level=level;this.owner=owner;this.direction=direction.m_82541_();perTick=distance/ticks;remaining=ticks;tulpar=distance>10;}@Override public ServerLevel level(){return level;}@Override public boolean belongs(UUID p){return owner.equals(p);}@Override public boolean tick(){ServerPlayer p=level.m_7654_().m_6846_().m_11259_(owner);if(p==null||!p.m_6084_()||remaining--<=0)return false;Vec3 step=direction.m_82490_(perTick);AABB moved=p.m_20191_().m_82383_(step);if(!level.m_45756_(p,moved))return false;Vec3 before=p.m_20182_();p.m_6478_(MoverType.SELF,step);if(p.m_20182_().m_82557_(before)<step.m_82556_()*0.16)return false;p.m_20256_(step.m_82490_(0.92));p.f_19812_=true;p.f_19864_=true;ParticleOptions dashParticle=PlayerShinobiData.hasClan(p,ShinobiClan.ENGLISH)?ModParticles.HART_WISP.get():(tulpar?ModParticles.TURK_WIND.get():ModParticles.JADE_SPARK.get());burst(level,dashParticle,p.m_20182_().m_82520_(0,1,0),tulpar?8:4,0.35);return true;}}

    /**
     * Pulls enemies within 5 blocks toward a point 1.2 above the centre, halving their speed and
     * adding 0.16 each tick, with 3 scaled damage every 20 ticks. In the last 2 ticks it launches
     * them upward and sets f_19789_ to 0.
     */
    private static final class VortexTask implements Task { private final ServerLevel level;private final UUID owner;private final Vec3 center;private final long expires;private VortexTask(ServerLevel level,UUID owner,Vec3 center,long expires){this.level=level;this.owner=owner;this.center=center;this.expires=expires;}@Override public ServerLevel level(){return level;}@Override public boolean belongs(UUID p){return owner.equals(p);}@Override public boolean tick(){ServerPlayer p=level.m_7654_().m_6846_().m_11259_(owner);long now=level.m_46467_();if(p==null||now>=expires)return false;for(LivingEntity target:enemies(p,center,5)){Vec3 pull=center.m_82520_(0,1.2,0).m_82546_(target.m_20182_());if(pull.m_82556_()>0.05)target.m_20256_(target.m_20184_().m_82490_(0.5).m_82549_(pull.m_82541_().m_82490_(0.16)));if(now%20L==0)target.m_6469_(p.m_269291_().m_269075_(p),scaledDamage(p,3));target.f_19812_=true;if(expires-now<=2){target.m_20256_(target.m_20184_().m_82520_(0,0.95,0));target.f_19789_=0;}}if(now%3L==0)ring(level,ModParticles.JADE_SPARK.get(),center,4.2,18);return true;}}

    /**
     * Waits 8 ticks, then deals one cone hit: range 18, dot limit 0.58, 20 base damage, knockback
     * 1.8 and f_19613_.
     */
    private static final class TigerRoarTask implements Task { private final ServerLevel level;private final UUID owner;private final long started;private boolean fired;private TigerRoarTask(ServerLevel level,UUID owner,long started){this.level=level;this.owner=owner;this.started=started;}@Override public ServerLevel level(){return level;}@Override public boolean belongs(UUID p){return owner.equals(p);}@Override public boolean tick(){ServerPlayer p=level.m_7654_().m_6846_().m_11259_(owner);if(p==null)return false;if(!fired&&level.m_46467_()>=started+8){coneDamage(p,18,0.58,scaledDamage(p,20),1.8,MobEffects.f_19613_);fired=true;burst(level,ModParticles.JADE_SPARK.get(),p.m_146892_().m_82549_(p.m_20154_().m_82490_(3)),40,1.2);}return!fired;}}

    /**
     * Four 120-tick stages, each starting its own effect: a guard stage (damage ×0.6, no
     * knockback), then a push, then damage pulses at 8, 10 and 12 blocks. At 480 ticks the finale
     * hits within 16 blocks. If the caster dies first, the finale never fires.
     */
    private static final class FourSymbolsTask implements Task {
        private final ServerLevel level; private final UUID owner; private final long started; private int stage = -1;
        private FourSymbolsTask(ServerLevel level, UUID owner, long started) { this.level = level; this.owner = owner; this.started = started; }
        @Override public ServerLevel level() { return level; }
        @Override public boolean belongs(UUID playerId) { return owner.equals(playerId); }
        @Override public boolean tick() {
            ServerPlayer caster = level.m_7654_().m_6846_().m_11259_(owner);
            if (caster == null || !caster.m_6084_()) return false;
            long age = level.m_46467_() - started;
            if (age >= 480) { finale(caster); return false; }
            int next = (int) (age / 120);
            if (next != stage) {
                stage = next;
                int effect = switch (stage) { case 0 -> 184; case 1 -> 182; case 2 -> 185; default -> 183; };
                RosterJutsuFxEntity.spawnAttached(level, effect, caster, (byte) 0, 125);
            }
            if (stage == 0) {
                DAMAGE_REDUCTION.put(owner, new TimedFactor(level.m_46467_() + 12L, 0.6f));
                KNOCKBACK_RESISTANCE.put(owner, new TimedFactor(level.m_46467_() + 12L, 0f));
            }
            if (level.m_46467_() % 20L == 0L) {
                if (stage == 1) for (LivingEntity target : enemies(caster, caster.m_20182_(), 8.0)) {
                    Vec3 away = target.m_20182_().m_82546_(caster.m_20182_()).m_82541_();
                    target.m_20256_(target.m_20184_().m_82549_(away.m_82490_(0.75)));
                    target.f_19812_ = true;
                    target.m_6469_(caster.m_269291_().m_269075_(caster), scaledDamage(caster, 5f));
                }
                if (stage == 2) for (LivingEntity target : enemies(caster, caster.m_20182_(), 10.0)) {
                    target.m_6469_(caster.m_269291_().m_269075_(caster), scaledDamage(caster, 6f));
                    burst(level, ParticleTypes.f_123744_, target.m_20182_(), 12, 0.35);
                }
                if (stage == 3) for (LivingEntity target : enemies(caster, caster.m_20182_(), 12.0)) {
                    target.m_6469_(caster.m_269291_().m_269075_(caster), scaledDamage(caster, 7f));
                    burst(level, ModParticles.CLAN_LIGHTNING.get(), target.m_20182_().m_82520_(0, 1, 0), 14, 0.35);
                }
            }
            return true;
        }
        /**
         * The finale drains all of the caster's chakra and blocks regen for 300 ticks.
         */
        private void finale(ServerPlayer caster) {
            for (LivingEntity target : enemies(caster, caster.m_20182_(), 16.0)) {
                target.m_6469_(caster.m_269291_().m_269075_(caster), scaledDamage(caster, 32f));
                Vec3 away = target.m_20182_().m_82546_(caster.m_20182_()).m_82541_();
                target.m_20256_(target.m_20184_().m_82549_(away.m_82490_(1.5)).m_82520_(0, 0.45, 0));
                target.f_19812_ = true;
            }
            PlayerSkillData.drainChakra(caster, PlayerSkillData.getChakra(caster));
            CHAKRA_REGEN_SUPPRESSION.put(caster.m_20148_(), level.m_46467_() + 300L);
            burst(level, ModParticles.JADE_SPARK.get(), caster.m_20182_().m_82520_(0, 1, 0), 120, 5.5);
        }
    }

    /**
     * While the caster stands within 12 blocks, it refreshes a hidden 14-tick f_19596_. Every 60
     * ticks it strikes one random enemy within 12 blocks for 9.2 scaled damage.
     */
    private static final class StandardTask implements Task {
        private final ServerLevel level; private final UUID owner; private final Vec3 center; private final long expires;
        private StandardTask(ServerLevel level, UUID owner, Vec3 center, long expires) { this.level = level; this.owner = owner; this.center = center; this.expires = expires; }
        @Override public ServerLevel level() { return level; }
        @Override public boolean belongs(UUID playerId) { return owner.equals(playerId); }
        @Override public boolean tick() {
            ServerPlayer caster = level.m_7654_().m_6846_().m_11259_(owner);
            long now = level.m_46467_();
            if (caster == null || !caster.m_6084_() || now >= expires) return false;
            if (caster.m_20182_().m_82557_(center) <= 144.0) caster.m_7292_(hidden(MobEffects.f_19596_, 14, 0));
            if (now % 60L == 0L) {
                List<LivingEntity> targets = enemies(caster, center, 12.0);
                if (!targets.isEmpty()) {
                    LivingEntity target = targets.get(caster.m_217043_().m_188503_(targets.size()));
                    target.m_6469_(caster.m_269291_().m_269075_(caster), scaledDamage(caster, 9.2f));
                    burst(level, ModParticles.CLAN_LIGHTNING.get(), target.m_20182_().m_82520_(0, 1, 0), 26, 0.5);
                }
            }
            return true;
        }
    }

    /**
     * Four untargeted needles 2 ticks apart, with damage scaled 1.0, 0.9, 0.8 and 0.7 of 6.5.
     */
    private static final class EuropeanProjectileBurstTask implements Task {
        private final ServerLevel level; private final UUID owner; private final long started; private final EuropeanBurst kind; private int fired;
        private EuropeanProjectileBurstTask(ServerLevel level, UUID owner, long started, EuropeanBurst kind) { this.level = level; this.owner = owner; this.started = started; this.kind = kind; }
        @Override public ServerLevel level() { return level; }
        @Override public boolean belongs(UUID playerId) { return owner.equals(playerId); }
        @Override public boolean tick() {
            ServerPlayer caster = level.m_7654_().m_6846_().m_11259_(owner);
            if (caster == null || !caster.m_6084_()) return false;
            long now = level.m_46467_();
            if (fired < 4 && now >= started + fired * 2L) {
                float multiplier = switch (fired) { case 1 -> 0.9f; case 2 -> 0.8f; case 3 -> 0.7f; default -> 1f; };
                spawnProjectile(caster, caster.m_20154_(), "greywind_needle_" + (fired + 1), 1.8, scaledDamage(caster, 6.5f * multiplier), 0.06, null, false);
                fired++;
            }
            return fired < 4;
        }
    }

    /**
     * Guards the caster's front for a short time. The first hit from within 60 degrees ahead (dot
     * 0.5 or more) is cut to 40% and ends the guard.
     */
    private static final class OakguardTask implements Task {
        private final ServerLevel level; private final UUID owner; private long expires;
        private OakguardTask(ServerLevel level, UUID owner, long expires) { this.level = level; this.owner = owner; this.expires = expires; }
        @Override public ServerLevel level() { return level; }
        @Override public boolean belongs(UUID playerId) { return owner.equals(playerId); }
        @Override public boolean tick() {
            ServerPlayer caster = level.m_7654_().m_6846_().m_11259_(owner);
            return caster != null && caster.m_6084_() && level.m_46467_() < expires;
        }
        private boolean intercept(LivingHurtEvent event) {
            if (!event.getEntity().m_20148_().equals(owner) || level.m_46467_() >= expires) return false;
            ServerPlayer caster = level.m_7654_().m_6846_().m_11259_(owner);
            if (caster == null) return false;
            Entity source = event.getSource().m_7640_() != null ? event.getSource().m_7640_() : event.getSource().m_7639_();
            if (source == null) return false;
            Vec3 to = source.m_20182_().m_82546_(caster.m_20182_());
            // Only blocks hits coming from in front of the caster
            if (to.m_165925_() < 1.0e-3 || horizontalLook(caster).m_82526_(new Vec3(to.f_82479_, 0, to.f_82481_).m_82541_()) < 0.5) return false;
            event.setAmount(event.getAmount() * 0.4f);
            expires = 0;
            if (source instanceof Projectile projectile) projectile.m_146870_();
            Entity attacker = event.getSource().m_7639_();
            if (attacker instanceof LivingEntity living && living.m_20280_(caster) <= 36.0) {
                living.m_6469_(caster.m_269291_().m_269075_(caster), scaledDamage(caster, 5f));
                Vec3 away = living.m_20182_().m_82546_(caster.m_20182_()).m_82541_();
                living.m_20256_(living.m_20184_().m_82549_(away.m_82490_(0.55)).m_82520_(0, 0.12, 0));
                living.f_19812_ = true;
            }
            burst(level, ModParticles.HART_WISP.get(), caster.m_20182_().m_82520_(0, 1, 0), 28, 0.7);
            return true;
        }
    }

    /**
     * Shows wisp particles above the marked entity every 4 ticks until it is gone or the mark
     * expires.
     */
    private static final class HartMarkTask implements Task {
        private final ServerLevel level; private final UUID owner; private final UUID target; private final long expires;
        private HartMarkTask(ServerLevel level, UUID owner, UUID target, long expires) { this.level = level; this.owner = owner; this.target = target; this.expires = expires; }
        @Override public ServerLevel level() { return level; }
        @Override public boolean belongs(UUID playerId) { return owner.equals(playerId) || target.equals(playerId); }
        @Override public boolean tick() {
            ServerPlayer caster = level.m_7654_().m_6846_().m_11259_(owner);
            Entity marked = level.m_8791_(target);
            if (caster == null || marked == null || !marked.m_6084_() || level.m_46467_() >= expires) return false;
            if (level.m_46467_() % 4L == 0L) level.m_8624_(caster, ModParticles.HART_WISP.get(), false, marked.m_20185_(), marked.m_20186_() + marked.m_20206_() + 0.25, marked.m_20189_(), 3, 0.15, 0.1, 0.15, 0);
            return true;
        }
    }

    /**
     * Keeps the rider on the hart and charges a per-second upkeep by tier.
     */
    private static final class WhiteHartMountTask implements Task {
        private static final int[] CHAKRA_PER_SECOND = {5, 10, 20, 50};
        private final ServerLevel level; private final UUID owner; private final UUID hart; private int tier = 1;
        private WhiteHartMountTask(ServerLevel level, UUID owner, WhiteHartEntity entity) { this.level = level; this.owner = owner; this.hart = entity.m_20148_(); entity.setSpeedTier(tier); }
        private void advanceTier(ServerPlayer rider) {
            // Cycles 1→2→3→4→1. Upkeep is read at index tier - 1, so tier 4 costs 50 per second.
            tier = tier % 4 + 1;
            if (level.m_8791_(hart) instanceof WhiteHartEntity deer) deer.setSpeedTier(tier);
            rider.m_5661_(ModText.text("message.heritage.white_hart_tier", tier, CHAKRA_PER_SECOND[tier - 1]), true);
        }
        @Override public ServerLevel level() { return level; }
        @Override public boolean belongs(UUID playerId) { return owner.equals(playerId); }
        @Override public boolean tick() {
            ServerPlayer rider = level.m_7654_().m_6846_().m_11259_(owner);
            Entity entity = level.m_8791_(hart);
            if (rider == null || !rider.m_6084_() || !(entity instanceof WhiteHartEntity deer) || !deer.m_6084_()) return false;
            // A rider found off the hart is put back on, so dismounting does not end the form.
            if (rider.m_20202_() != deer) rider.m_7998_(deer, true);
            deer.setSpeedTier(tier);
            if (rider.f_19797_ % 20 == 0 && !consumeRawChakra(rider, CHAKRA_PER_SECOND[tier - 1])) return false;
            deer.f_19789_ = 0;
            return true;
        }
        /**
         * Removes the map entry by key, dismounts the rider if still on this hart, and discards
         * it.
         */
        @Override public void cleanup() {
            WHITE_HARTS.remove(owner);
            ServerPlayer rider = level.m_7654_().m_6846_().m_11259_(owner);
            if (rider != null && rider.m_20202_() != null && rider.m_20202_().m_20148_().equals(hart)) rider.m_8127_();
            Entity entity = level.m_8791_(hart);
            if (entity != null) entity.m_146870_();
        }
    }

    /**
     * Enemies within 36 blocks of the centre get a 15% speed cut under this task's random modifier
     * id and a refreshed f_19610_. The cut is removed when they leave and at cleanup.
     */
    private static final class MistVeilTask implements Task {
        private final ServerLevel level; private final UUID owner; private final Vec3 center; private final long expires;
        private final UUID slowId = UUID.randomUUID(); private final Set<UUID> slowed = new HashSet<>();
        private MistVeilTask(ServerLevel level, UUID owner, Vec3 center, long expires) { this.level = level; this.owner = owner; this.center = center; this.expires = expires; }
        @Override public ServerLevel level() { return level; }
        @Override public boolean belongs(UUID playerId) { return owner.equals(playerId); }
        @Override public boolean tick() {
            ServerPlayer caster = level.m_7654_().m_6846_().m_11259_(owner);
            long now = level.m_46467_();
            if (caster == null || !caster.m_6084_() || now >= expires) return false;
            Set<UUID> current = new HashSet<>();
            for (LivingEntity target : enemies(caster, center, 36.0)) {
                current.add(target.m_20148_());
                if (slowed.add(target.m_20148_())) setSpeedModifier(target, slowId, "Avalon mist slow", -0.15);
                target.m_7292_(hidden(MobEffects.f_19610_, 30, 0));
            }
            for (UUID id : List.copyOf(slowed)) if (!current.contains(id)) { clearSpeedModifier(level, id, slowId); slowed.remove(id); }
            return true;
        }
        @Override public void cleanup() { for (UUID id : slowed) clearSpeedModifier(level, id, slowId); slowed.clear(); }
    }

    /**
     * Charges for up to 32 ticks, then fires an arrow whose speed, damage and knockback grow with
     * (age - 7) / 25, limited to 0 to 1.
     */
    private static final class MistwoodChargeTask implements Task {
        private final ServerLevel level; private final UUID owner; private final long started; private boolean released;
        private MistwoodChargeTask(ServerLevel level, UUID owner, long started) { this.level = level; this.owner = owner; this.started = started; }
        @Override public ServerLevel level() { return level; }
        @Override public boolean belongs(UUID playerId) { return owner.equals(playerId); }
        @Override public boolean tick() {
            ServerPlayer caster = level.m_7654_().m_6846_().m_11259_(owner);
            if (caster == null || !caster.m_6084_()) return false;
            long age = level.m_46467_() - started;
            if (age < 32L && (!released || age < 7L)) {
                if (age % 4L == 0L) burst(level, ModParticles.HART_WISP.get(), caster.m_146892_().m_82549_(caster.m_20154_()), 4 + (int) (age / 8L), 0.16);
                return true;
            }
            float charge = (float) Mth.m_14008_((age - 7.0) / 25.0, 0.0, 1.0);
            spawnProjectile(caster, caster.m_20154_(), "mistwood_arrow", 1.25 + charge, scaledDamage(caster, 11f + 11f * charge), 0.35 + 0.9 * charge, null, false);
            level.m_5594_(null, caster.m_20183_(), SoundEvents.f_11847_, SoundSource.PLAYERS, 0.8f + charge * 0.3f, 1.05f - charge * 0.23f);
            return false;
        }
        @Override public void cleanup() {}
    }

    /**
     * Every 10 ticks it gives enemies within 2.5 blocks a 50-tick effect with amplifier 5. It
     * keeps running while the caster is offline-free but dead, and ends when the caster is not
     * found or time runs out.
     */
    private static final class MistwoodPoisonPoolTask implements Task {
        private final ServerLevel level; private final UUID owner; private final Vec3 center; private final long expires;
        private MistwoodPoisonPoolTask(ServerLevel level, UUID owner, Vec3 center, long expires) { this.level = level; this.owner = owner; this.center = center; this.expires = expires; }
        @Override public ServerLevel level() { return level; }
        @Override public boolean belongs(UUID playerId) { return owner.equals(playerId); }
        @Override public boolean tick() {
            ServerPlayer caster = level.m_7654_().m_6846_().m_11259_(owner);
            long now = level.m_46467_();
            if (caster == null || now >= expires) return false;
            if (now % 10L == 0L) for (LivingEntity target : enemies(caster, center, 2.5)) target.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 50, 5, false, true, true));
            if (now % 5L == 0L) for (int i = 0; i < 10; i++) {
                // The square root of a uniform value makes the particles spread evenly over the
                // disk instead of crowding the centre.
                double angle = level.f_46441_.m_188500_() * 6.2831854820251465, radius = Math.sqrt(level.f_46441_.m_188500_()) * 2.5;
                level.m_8767_(ParticleTypes.f_123811_, center.f_82479_ + Math.cos(angle) * radius, center.f_82480_ + 0.08, center.f_82481_ + Math.sin(angle) * radius, 1, 0.16, 0.72, 0.12, 0);
            }
            return true;
        }
    }

    /**
     * Puts the caster into spectator at once to scout. It saves position, rotation and game mode
     * so they can be restored.
     */
    private static final class MorriganArrowfallTask implements Task {
        private final ServerLevel level; private final UUID owner; private final UUID body; private final Vec3 returnPos;
        private final float yaw; private final float pitch; private final GameType originalMode;
        private final long expires; private boolean restored; private boolean cancelled;
        private MorriganArrowfallTask(ServerPlayer player, WoodCloneEntity body) {
            this.level = player.m_284548_(); this.owner = player.m_20148_(); this.body = body.m_20148_();
            this.returnPos = player.m_20182_(); this.yaw = player.m_146908_(); this.pitch = player.m_146909_();
            this.originalMode = player.f_8941_.m_9290_(); this.expires = level.m_46467_() + 60L;
            player.f_8941_.m_143473_(GameType.SPECTATOR);
        }
        @Override public ServerLevel level() { return level; }
        @Override public boolean belongs(UUID playerId) { return owner.equals(playerId); }
        @Override public boolean tick() {
            ServerPlayer caster = level.m_7654_().m_6846_().m_11259_(owner);
            if (caster == null || !caster.m_6084_()) return false;
            // The aim is taken before restore, so the volley lands where the caster was looking
            // while scouting.
            if (level.m_46467_() < expires) return true;
            Vec3 target = lookPosition(caster, 64.0);
            restore(caster);
            spawnVolley(caster, target);
            return false;
        }
        private void cancelWithoutVolley() {
            cancelled = true;
            ServerPlayer caster = level.m_7654_().m_6846_().m_11259_(owner);
            if (caster != null) restore(caster); else discardBody();
        }
        /**
         * Idempotent through the restored flag, since tick, cancel and cleanup can all reach it.
         * The game mode is set back only if it differs.
         */
        private void restore(ServerPlayer caster) {
            if (restored) return; restored = true;
            if (caster.f_8941_.m_9290_() != originalMode) caster.f_8941_.m_143473_(originalMode);
            caster.m_8999_(level, returnPos.f_82479_, returnPos.f_82480_, returnPos.f_82481_, yaw, pitch);
            discardBody();
        }
        private void discardBody() {
            Entity entity = level.m_8791_(body);
            if (entity != null) entity.m_146870_();
        }
        private void spawnVolley(ServerPlayer caster, Vec3 target) {
            if (cancelled) return;
            BlockPos ground = findGround(level, BlockPos.m_274446_(target));
            // Queued rather than added to TASKS, because tickLevel is iterating TASKS at this
            // point.
            PENDING_TASKS.add(new MorriganDenseVolleyTask(level, owner, Vec3.m_82539_(ground)));
            level.m_5594_(null, ground, SoundEvents.f_11847_, SoundSource.PLAYERS, 1.4f, 0.65f);
        }
        @Override public void cleanup() {
            ServerPlayer caster = level.m_7654_().m_6846_().m_11259_(owner);
            if (caster != null) restore(caster);
            else discardBody();
        }
    }

    /**
     * Rains arrows straight down over a disk of radius 10 in four layers, 14 to 26 blocks up. At
     * most 64 spawn per tick, so each layer's 317 points take about 20 ticks in total.
     */
    private static final class MorriganDenseVolleyTask implements Task {
        private final ServerLevel level; private final UUID owner; private final Vec3 center; private int layer; private int x = -10, z = -10;
        private MorriganDenseVolleyTask(ServerLevel l, UUID o, Vec3 c) { level = l; owner = o; center = c; }
        @Override public ServerLevel level() { return level; }
        @Override public boolean belongs(UUID u) { return owner.equals(u); }
        @Override public boolean tick() {
            ServerPlayer caster = level.m_7654_().m_6846_().m_11259_(owner);
            if (caster == null || !caster.m_6084_()) return false;
            int spawned = 0;
            while (layer < 4 && spawned < 64) {
                int px = x, pz = z, l = layer; advance();
                // Grid points outside the disk (x² + z² above 100) are skipped without counting
                // toward the 64.
                if (px * px + pz * pz > 100) continue;
                Vec3 pos = center.m_82520_(px + 0.5, 14.0 + l * 4.0, pz + 0.5);
                ClanProjectileEntity arrow = new ClanProjectileEntity(level, caster, new Vec3(0, -1, 0), "morrigan_poison_arrow", 2.2, 16.0F, 0.15, null, false);
                arrow.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_); level.m_7967_(arrow); spawned++;
            }
            return layer < 4;
        }
        /**
         * Walks z from -10 to 10, then x, then the next layer.
         */
        private void advance() { z++; if (z > 10) { z = -10; x++; if (x > 10) { x = -10; layer++; } } }
    }

    /**
     * Three knights orbit the caster. Each one cuts a hit to the caster by half and strikes back,
     * with at least 8 ticks between counters.
     */
    private static final class CrownlessKnightTask implements Task {
        private final ServerLevel level; private final UUID owner; private final long expires;
        private final List<UUID> visuals = new ArrayList<>(); private int charges = 3; private long nextCounter;
        private CrownlessKnightTask(ServerLevel level, UUID owner, long expires) {
            this.level = level; this.owner = owner; this.expires = expires;
            ServerPlayer caster = level.m_7654_().m_6846_().m_11259_(owner);
            if (caster != null) for (int i = 0; i < 3; i++) {
                double angle = Math.PI * 2.0 * i / 3.0;
                RosterJutsuFxEntity fx = RosterJutsuFxEntity.spawnAt(level, 197, caster.m_20182_().m_82520_(Math.cos(angle) * 2.2, 0.0, Math.sin(angle) * 2.2), 240);
                visuals.add(fx.m_20148_());
            }
        }
        @Override public ServerLevel level() { return level; }
        @Override public boolean belongs(UUID u) { return owner.equals(u); }
        @Override public boolean tick() {
            ServerPlayer caster = level.m_7654_().m_6846_().m_11259_(owner);
            if (caster == null || !caster.m_6084_() || level.m_46467_() >= expires || charges <= 0) return false;
            for (int i = 0; i < visuals.size(); i++) {
                Entity fx = level.m_8791_(visuals.get(i)); if (fx == null) continue;
                double angle = Math.PI * 2.0 * i / 3.0 + level.m_46467_() * 0.012;
                fx.m_6034_(caster.m_20185_() + Math.cos(angle) * 2.2, caster.m_20186_(), caster.m_20189_() + Math.sin(angle) * 2.2);
                fx.m_146922_((float) Math.toDegrees(-angle));
            }
            return true;
        }
        private boolean intercept(LivingHurtEvent event) {
            if (!event.getEntity().m_20148_().equals(owner) || charges <= 0 || level.m_46467_() < nextCounter) return false;
            ServerPlayer caster = level.m_7654_().m_6846_().m_11259_(owner); if (caster == null) return false;
            event.setAmount(event.getAmount() * 0.5F); charges--; nextCounter = level.m_46467_() + 8L;
            Entity attacker = event.getSource().m_7639_();
            if (attacker instanceof LivingEntity living && living.m_20280_(caster) <= 64.0) {
                living.m_6469_(caster.m_269291_().m_269075_(caster), scaledDamage(caster, 9.0F));
                Vec3 away = living.m_20182_().m_82546_(caster.m_20182_()).m_82541_();
                living.m_20256_(living.m_20184_().m_82549_(away.m_82490_(0.8))); living.f_19812_ = true;
                RosterJutsuFxEntity.spawnAttached(level, 197, living, (byte) 0, 10);
            }
            if (!visuals.isEmpty()) { Entity used = level.m_8791_(visuals.remove(0)); if (used != null) used.m_146870_(); }
            return true;
        }
        @Override public void cleanup() { for (UUID id : visuals) { Entity e = level.m_8791_(id); if (e != null) e.m_146870_(); } visuals.clear(); }
    }

    /**
     * After a 40-tick warm-up the citadel speeds up allies and slows enemies within 22 blocks,
     * slows hostile projectiles, weakens projectile hits on allies and spends arches as wards. A
     * cleanup while still active fires a closing blast.
     */
    private static final class AvalonCitadelTask implements Task {
        private final ServerLevel level; private final UUID owner; private final Vec3 center; private final long started;
        private final List<UUID> arches = new ArrayList<>(); private final UUID allySpeedId = UUID.randomUUID(), enemySlowId = UUID.randomUUID();
        private final Set<UUID> sped = new HashSet<>(), slowed = new HashSet<>(); private int wards = 6; private boolean active, finished;
        private AvalonCitadelTask(ServerLevel level, UUID owner, Vec3 center, long started) {
            this.level = level; this.owner = owner; this.center = center; this.started = started;
            for (int i = 0; i < 6; i++) { double a = Math.PI * 2.0 * i / 6.0; RosterJutsuFxEntity fx = RosterJutsuFxEntity.spawnAt(level, 198, center.m_82520_(Math.cos(a) * 16.0, 0.0, Math.sin(a) * 16.0), 640); fx.m_146922_((float) Math.toDegrees(-a) + 90.0F); arches.add(fx.m_20148_()); }
        }
        @Override public ServerLevel level() { return level; }
        @Override public boolean belongs(UUID u) { return owner.equals(u); }
        private boolean benefits(ServerPlayer p) { ServerPlayer caster = level.m_7654_().m_6846_().m_11259_(owner); return active && caster != null && isAlly(caster, p) && p.m_20182_().m_82557_(center) <= 484.0; }
        private void protect(LivingHurtEvent event) {
            LivingEntity victim = event.getEntity(); if (!active || victim.m_20182_().m_82557_(center) > 484.0) return;
            ServerPlayer caster = level.m_7654_().m_6846_().m_11259_(owner); if (caster == null || !isAlly(caster, victim)) return;
            if (event.getSource().m_7640_() instanceof Projectile) {
                event.setAmount(event.getAmount() * 0.85F);
                if (wards > 0 && event.getAmount() >= 8.0F) { event.setAmount(event.getAmount() * 0.55F); wards--; if (!arches.isEmpty()) { Entity e = level.m_8791_(arches.remove(0)); if (e != null) e.m_146870_(); } }
            }
        }
        @Override public boolean tick() {
            ServerPlayer caster = level.m_7654_().m_6846_().m_11259_(owner); long now = level.m_46467_();
            if (caster == null || !caster.m_6084_() || now >= started + 640L) return false;
            if (!active && now >= started + 40L) active = true;
            if (now % 5L == 0L) ring(level, ModParticles.AVALON_MIST.get(), center, 8.0 + level.f_46441_.m_188500_() * 13.0, 24);
            if (!active) return true;
            if (now % 20L == 0L && !consumeRawChakra(caster, 5)) return false;
            Set<UUID> currentAllies = new HashSet<>();
            for (ServerPlayer ally : level.m_6443_(ServerPlayer.class, new AABB(center, center).m_82400_(22.0), p -> p.m_6084_() && isAlly(caster, p))) {
                currentAllies.add(ally.m_20148_()); if (sped.add(ally.m_20148_())) setSpeedModifier(ally, allySpeedId, "Avalon citadel speed", 0.10);
            }
            for (UUID id : List.copyOf(sped)) if (!currentAllies.contains(id)) { clearSpeedModifier(level, id, allySpeedId); sped.remove(id); }
            Set<UUID> currentEnemies = new HashSet<>();
            for (LivingEntity enemy : enemies(caster, center, 22.0)) {
                currentEnemies.add(enemy.m_20148_()); if (slowed.add(enemy.m_20148_())) setSpeedModifier(enemy, enemySlowId, "Avalon citadel slow", -0.20);
            }
            for (UUID id : List.copyOf(slowed)) if (!currentEnemies.contains(id)) { clearSpeedModifier(level, id, enemySlowId); slowed.remove(id); }
            if (now % 5L == 0L) {
                AABB projectileArea = new AABB(center, center).m_82400_(22.0);
                for (Projectile p : level.m_45976_(Projectile.class, projectileArea)) { Entity source = p.m_19749_(); if (source instanceof LivingEntity living && !isAlly(caster, living)) p.m_20256_(p.m_20184_().m_82490_(0.97)); }
                for (AbstractJutsuProjectileEntity p : level.m_45976_(AbstractJutsuProjectileEntity.class, projectileArea)) { LivingEntity source = p.getOwnerEntity(); if (source != null && !isAlly(caster, source)) p.m_20256_(p.m_20184_().m_82490_(0.97)); }
            }
            if (now % 80L == 0L) {
                List<LivingEntity> targets = enemies(caster, center, 22.0);
                for (int i = 0; i < Math.min(2, targets.size()); i++) { LivingEntity target = targets.get(i); Vec3 aim = target.m_146892_().m_82546_(center.m_82520_(0, 2.0, 0)); ClanProjectileEntity p = spawnProjectile(caster, aim, "greywind_needle_1", 1.65, scaledDamage(caster, 5.5F), 0.08, null, false); p.m_6034_(center.f_82479_, center.f_82480_ + 2.0, center.f_82481_); }
            }
            return true;
        }
        @Override public void cleanup() {
            for (UUID id : arches) { Entity e = level.m_8791_(id); if (e != null) e.m_146870_(); } arches.clear();
            for (UUID id : sped) clearSpeedModifier(level, id, allySpeedId); for (UUID id : slowed) clearSpeedModifier(level, id, enemySlowId); sped.clear(); slowed.clear();
            if (finished || !active) return; finished = true; ServerPlayer caster = level.m_7654_().m_6846_().m_11259_(owner);
            if (caster == null || !caster.m_6084_()) return;
            RosterJutsuFxEntity.spawnAt(level, 199, center, 36);
            for (LivingEntity target : enemies(caster, center, 16.0)) {
                double distance = Math.sqrt(target.m_20182_().m_82557_(center)); float scale = (float) Mth.m_14008_(1.25 - distance / 24.0, 0.55, 1.0);
                target.m_6469_(caster.m_269291_().m_269075_(caster), scaledDamage(caster, 20.0F) * scale);
                Vec3 away = target.m_20182_().m_82546_(center).m_82541_(); target.m_20256_(target.m_20184_().m_82549_(away.m_82490_(1.6 * scale)).m_82520_(0, 0.35, 0)); target.f_19812_ = true;
            }
            burst(level, ModParticles.HART_WISP.get(), center.m_82520_(0, 2.0, 0), 130, 5.5);
        }
    }

    /**
     * Keeps the caster dismounted and drains 6 chakra per second while the wolf lives. Cleanup
     * drops the caster's prey marks and dismisses the wolf.
     */
    private static final class AsenaTask implements Task {
        private final ServerLevel level; private final UUID owner, wolfId; private final long expires;
        private AsenaTask(ServerLevel l, UUID o, UUID w, long e) { level = l; owner = o; wolfId = w; expires = e; }
        @Override public ServerLevel level() { return level; }
        @Override public boolean belongs(UUID u) { return owner.equals(u); }
        @Override public boolean tick() {
            ServerPlayer caster = level.m_7654_().m_6846_().m_11259_(owner); long now = level.m_46467_(); Entity entity = level.m_8791_(wolfId);
            if (caster == null || !caster.m_6084_() || now >= expires || !(entity instanceof AsenaWolfEntity wolf) || !wolf.m_6084_()) return false;
            if (caster.m_20159_()) caster.m_8127_();
            if (now % 20L == 0L && !consumeRawChakra(caster, 6)) return false;
            if (now % 4L == 0L) burst(level, ModParticles.TURK_WIND.get(), wolf.m_20182_().m_82520_(0, 0.9, 0), 7, 0.9);
            return true;
        }
        @Override public void cleanup() { ASENA.remove(owner, this); PREY_MARKS.entrySet().removeIf(entry -> entry.getValue().owner.equals(owner)); Entity entity = level.m_8791_(wolfId); if (entity instanceof AsenaWolfEntity wolf) wolf.dismiss(); }
    }

    /**
     * Keeps flight on and f_19789_ at 0 while the dragon lives, draining 8 per second, plus 20 per
     * second while breathing.
     */
    private static final class ChinaDragonTask implements Task {
        private final ServerLevel level; private final UUID owner, dragonId; private final long expires; private final boolean hadMayfly; private boolean breathing;
        private ChinaDragonTask(ServerLevel l, ServerPlayer o, UUID d, long e) { level = l; owner = o.m_20148_(); dragonId = d; expires = e; hadMayfly = o.m_150110_().f_35936_; }
        private void enableFlight(ServerPlayer p) { p.m_150110_().f_35936_ = true; p.m_6885_(); }
        @Override public ServerLevel level() { return level; }
        @Override public boolean belongs(UUID u) { return owner.equals(u); }
        @Override public boolean tick() {
            ServerPlayer p = level.m_7654_().m_6846_().m_11259_(owner); Entity e = level.m_8791_(dragonId); long now = level.m_46467_();
            if (p == null || !p.m_6084_() || now >= expires || !(e instanceof ChinaCelestialDragonEntity dragon) || !dragon.m_6084_()) return false;
            p.f_19789_ = 0.0F; if (!p.m_150110_().f_35936_) enableFlight(p);
            if (now % 20L == 0L && !consumeRawChakra(p, 8)) return false;
            if (now % 3L == 0L) burst(level, ModParticles.JADE_SPARK.get(), dragon.m_20182_().m_82520_(0, 1.4, 0), 5, 1.25);
            if (breathing) breathe(p, dragon, now); return true;
        }
        /**
         * The breath hits every living entity in a 12.5-block cone (dot 0.86 or more) that the
         * caster has line of sight to, except the caster and the dragon. Every 5 ticks it deals 16
         * scaled damage and calls m_20254_ with 4. Running out of chakra only stops the breath.
         */
        private void breathe(ServerPlayer p, ChinaCelestialDragonEntity dragon, long now) {
            if (now % 20L == 0L && !consumeRawChakra(p, 20)) { breathing = false; p.m_5661_(ModText.text("message.not_enough_chakra"), true); return; }
            Vec3 dir = p.m_20154_().m_82541_(); Vec3 origin = dragon.m_20182_().m_82520_(0, 1.45, 0).m_82549_(dir.m_82490_(2.0));
            Vec3 right = dir.m_82537_(new Vec3(0, 1, 0)); if (right.m_82556_() < 0.01) right = new Vec3(1, 0, 0); right = right.m_82541_(); Vec3 up = right.m_82537_(dir).m_82541_();
            for (int i = 0; i < 30; i++) { double d = 1.0 + p.m_217043_().m_188500_() * 11.0, r = d * 0.18; Vec3 pt = origin.m_82549_(dir.m_82490_(d)).m_82549_(right.m_82490_((p.m_217043_().m_188500_() - 0.5) * r * 2.0)).m_82549_(up.m_82490_((p.m_217043_().m_188500_() - 0.5) * r * 1.5)); level.m_8767_(i % 4 == 0 ? ParticleTypes.f_123745_ : ParticleTypes.f_123744_, pt.f_82479_, pt.f_82480_, pt.f_82481_, 1, 0.03, 0.03, 0.03, 0.01); }
            if (now % 5L != 0L) return;
            AABB area = new AABB(origin, origin.m_82549_(dir.m_82490_(12.0))).m_82400_(3.5);
            for (LivingEntity t : level.m_6443_(LivingEntity.class, area, target -> target.m_6084_() && target != p && target != dragon)) {
                Vec3 toTarget = t.m_20191_().m_82399_().m_82546_(origin); double distance = toTarget.m_82553_();
                if (distance > 12.5 || distance < 0.05 || toTarget.m_82541_().m_82526_(dir) < 0.86 || !p.m_142582_(t)) continue;
                t.m_6469_(p.m_269291_().m_269075_(p), scaledDamage(p, 16.0F)); t.m_20254_(4);
            }
            level.m_5594_(null, dragon.m_20183_(), SoundEvents.f_11705_, SoundSource.PLAYERS, 1.0F, 0.68F);
        }
        /**
         * Flight is cleared only when the player did not have f_35936_ before and fails both
         * m_7500_ and m_5833_.
         */
        @Override public void cleanup() { CHINA_DRAGONS.remove(owner, this); breathing = false; ServerPlayer p = level.m_7654_().m_6846_().m_11259_(owner); if (p != null && !hadMayfly && !p.m_7500_() && !p.m_5833_()) { p.m_150110_().f_35935_ = false; p.m_150110_().f_35936_ = false; p.m_6885_(); } Entity e = level.m_8791_(dragonId); if (e instanceof ChinaCelestialDragonEntity dragon) dragon.m_146870_(); }
    }

}
