/*
 * Keeps a player's jutsu bar in persistent data under MiriRoJutsuBar: a selected slot, an
 * unlocked-slot count and a 20-entry list of string keys that name either a jutsu or a slot
 * action. Each accessor goes through getOrCreateData, which fills in defaults and repairs the
 * stored tag on every call, so even reads write to it. Mutators change the tag and then call sync,
 * which hands off to ModNetworking.syncJutsuBar. castSelectedSlot turns the selected key into a
 * gate, bijuu-stage or addon action, or into a jutsu cast.
 */
package org.miriro.mod;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class PlayerJutsuData {
	/**
	 * Lower bound for unlocked slots; getOrCreateData raises any smaller stored count to this
	 * value.
	 */
	public static final int STARTING_SLOT_COUNT = 3;
	/**
	 * The slot list is padded or trimmed to this length, and addSlot refuses to unlock past it.
	 */
	public static final int MAX_SLOT_COUNT = 20;
	public static final String GATE_RAISE_ACTION = "action:eight_gates_raise";
	public static final String GATE_LOWER_ACTION = "action:eight_gates_lower";
	public static final String BIJUU_STAGE_ACTION = "action:bijuu_stage_control";
	/**
	 * bijuuStageAction appends a BijuuType key to this prefix; the bare BIJUU_STAGE_ACTION stands
	 * for no specific type.
	 */
	private static final String BIJUU_STAGE_ACTION_PREFIX = "action:bijuu_stage_control:";

	private static final String ROOT_KEY = "MiriRoJutsuBar";
	private static final String SELECTED_SLOT_KEY = "selected_slot";
	private static final String UNLOCKED_SLOTS_KEY = "unlocked_slots";
	private static final String SLOTS_KEY = "slots";

	private PlayerJutsuData() {
	}

	public static int getSelectedSlot(ServerPlayer player) {
		return getOrCreateData(player).m_128451_(SELECTED_SLOT_KEY);
	}

	public static int getUnlockedSlotCount(ServerPlayer player) {
		return getOrCreateData(player).m_128451_(UNLOCKED_SLOTS_KEY);
	}

	/**
	 * Always returns MAX_SLOT_COUNT entries and pads with blanks past the end of the stored list.
	 * Locked slots are included, so callers compare the index with the unlocked count.
	 */
	public static List<String> getSlots(ServerPlayer player) {
		List<String> slots = new ArrayList<>();
		ListTag list = getOrCreateData(player).m_128437_(SLOTS_KEY, 8);

		for (int i = 0; i < MAX_SLOT_COUNT; i++) {
			slots.add(i < list.size() ? list.m_128778_(i) : "");
		}

		return slots;
	}

	public static int getNextSlotCost(ServerPlayer player) {
		return slotCostForCount(getUnlockedSlotCount(player));
	}

	/**
	 * Wraps in both directions with floorMod. With 3 unlocked, slot 0 moved by -1 gives
	 * floorMod(-1, 3) = 2, and slot 2 moved by +1 gives 0. The unlocked count is at least 3 after
	 * normalization, so the modulus is never zero.
	 */
	public static void moveSelectedSlot(ServerPlayer player, int direction) {
		CompoundTag data = getOrCreateData(player);
		int unlockedSlots = data.m_128451_(UNLOCKED_SLOTS_KEY);
		int selectedSlot = Math.floorMod(data.m_128451_(SELECTED_SLOT_KEY) + direction, unlockedSlots);
		data.m_128405_(SELECTED_SLOT_KEY, selectedSlot);
		sync(player);
	}

	/**
	 * Eye abilities and Susanoo are refused here, matching getOrCreateData, which blanks them from
	 * stored slots. Assigning the jutsu that is already in the slot clears the slot, so the call
	 * works as a toggle.
	 */
	public static void assignSelectedSlot(ServerPlayer player, JutsuType jutsuType) {
		if (jutsuType == null) {
			return;
		}

		if (jutsuType.isEyeAbility() || jutsuType == JutsuType.UCHIHA_SUSANOO) {
			player.m_5661_(ModText.text("message.eye_no_jutsu_slot"), true);
			return;
		}

		CompoundTag data = getOrCreateData(player);
		int selectedSlot = data.m_128451_(SELECTED_SLOT_KEY);
		if (selectedSlot >= data.m_128451_(UNLOCKED_SLOTS_KEY)) {
			player.m_5661_(ModText.text("message.jutsu_slot_locked"), true);
			return;
		}
		ListTag slots = getSlotList(data);
		String currentJutsuKey = slots.m_128778_(selectedSlot);
		// Compares keys rather than the resolved type, so a slot holding an action key is simply
		// overwritten.
		if (currentJutsuKey.equals(jutsuType.key())) {
			slots.set(selectedSlot, StringTag.m_129297_(""));
			data.m_128365_(SLOTS_KEY, slots);
			player.m_5661_(ModText.text("message.jutsu_slot_cleared", selectedSlot + 1), true);
			sync(player);
			return;
		}

		slots.set(selectedSlot, StringTag.m_129297_(jutsuType.key()));
		data.m_128365_(SLOTS_KEY, slots);

		player.m_5661_(
				ModText.text("message.jutsu_slot_assigned", jutsuType.displayComponent(), selectedSlot + 1),
				true
		);

		sync(player);
	}

	/**
	 * Accepts only keys that isSlotAction recognises and, like assignSelectedSlot, clears the slot
	 * when the same key is assigned again. displayName is used only in the assignment message.
	 */
	public static void assignSelectedAction(ServerPlayer player, String actionKey, Component displayName) {
		if (!isSlotAction(actionKey)) {
			return;
		}

		CompoundTag data = getOrCreateData(player);
		int selectedSlot = data.m_128451_(SELECTED_SLOT_KEY);
		if (selectedSlot >= data.m_128451_(UNLOCKED_SLOTS_KEY)) {
			player.m_5661_(ModText.text("message.jutsu_slot_locked"), true);
			return;
		}
		ListTag slots = getSlotList(data);
		if (actionKey.equals(slots.m_128778_(selectedSlot))) {
			slots.set(selectedSlot, StringTag.m_129297_(""));
			player.m_5661_(ModText.text("message.jutsu_slot_cleared", selectedSlot + 1), true);
		} else {
			slots.set(selectedSlot, StringTag.m_129297_(actionKey));
			player.m_5661_(ModText.text("message.jutsu_slot_assigned", displayName, selectedSlot + 1), true);
		}
		data.m_128365_(SLOTS_KEY, slots);
		sync(player);
	}

	/**
	 * The price depends on the current count and must be covered by both the skill points and the
	 * jutsu points, and each pool is then charged the full amount. Both checks run before anything
	 * is spent, so a failed unlock charges neither pool. For example, with 5 unlocked both pools
	 * need at least 100.
	 */
	public static boolean addSlot(ServerPlayer player) {
		CompoundTag data = getOrCreateData(player);
		int unlockedSlots = data.m_128451_(UNLOCKED_SLOTS_KEY);
		if (unlockedSlots >= MAX_SLOT_COUNT) {
			player.m_5661_(ModText.text("message.maximum_jutsu_slots"), true);
			return false;
		}

		int cost = slotCostForCount(unlockedSlots);
		if (PlayerSkillData.getAvailablePoints(player) < cost || PlayerShinobiData.getJutsuPoints(player) < cost) {
			player.m_5661_(ModText.text("message.slot_points_required", cost, cost), true);
			return false;
		}

		PlayerSkillData.spendAvailablePoints(player, cost);
		PlayerShinobiData.spendJutsuPoints(player, cost);
		data.m_128405_(UNLOCKED_SLOTS_KEY, unlockedSlots + 1);
		player.m_5661_(ModText.text("message.jutsu_slot_unlocked", unlockedSlots + 1, MAX_SLOT_COUNT), true);
		sync(player);
		return true;
	}

	public static boolean castSelectedSlot(ServerPlayer player) {
		return castSelectedSlot(player, false);
	}
	/**
	 * Takes shiftDown from the player's m_6144_() when the caller does not supply it.
	 */
	public static boolean castSelectedSlot(ServerPlayer player, boolean controlDown) {
		return castSelectedSlot(player, controlDown, player.m_6144_());
	}

	/**
	 * Resolves in a fixed order: gate raise, gate lower, bijuu stage control, addon slot action,
	 * then an ordinary jutsu. Gate raise reads m_6144_() directly instead of shiftDown, and gate
	 * lower always passes false.
	 */
	public static boolean castSelectedSlot(ServerPlayer player, boolean controlDown, boolean shiftDown) {
		String selectedKey = getSelectedSlotKey(player);
		if (GATE_RAISE_ACTION.equals(selectedKey)) {
			return LegacySkillJutsuManager.changeGate(player, 1, player.m_6144_());
		}
		if (GATE_LOWER_ACTION.equals(selectedKey)) {
			return LegacySkillJutsuManager.changeGate(player, -1, false);
		}
		if (isBijuuStageAction(selectedKey)) {
			return BijuuManager.castStageControl(player, bijuuStageType(selectedKey), shiftDown);
		}
		if (ShinobiAddonRegistry.isSlotAction(selectedKey)) {
			return ShinobiAddonRegistry.castSlotAction(player, selectedKey, controlDown);
		}

		JutsuType jutsuType = getSelectedJutsu(player);
		if (jutsuType == null) {
			// A blank selected slot while the bijuu stage is 3 or higher starts a bomb charge
			// instead of showing the no-jutsu message.
			if (selectedKey.isEmpty() && PlayerBijuuData.activeStage(player) >= 3) {
				return BijuuManager.startBombCharge(player);
			}
			player.m_5661_(ModText.text("message.no_jutsu_assigned"), true);
			return false;
		}

		// With control held on this jutsu, a successful attack-mode toggle replaces the cast. If
		// the toggle returns false, the code falls through to the normal cast below.
		if (controlDown && jutsuType == JutsuType.WOOD_TRUE_SEVERAL_THOUSAND_HANDS) {
			if (TrueSeveralThousandHandsManager.toggleAttackMode(player)) {
				return true;
			}
		}
		if (ShinobiAddonRegistry.isAddonJutsu(jutsuType)) {
			return ShinobiAddonRegistry.castAddonJutsu(player, jutsuType, controlDown);
		}
		return jutsuType.cast(player);
	}

	/**
	 * Returns null for a locked slot, an action key, an unknown key, an eye ability or Susanoo.
	 * castSelectedSlot relies on this null to fall back to the bomb-charge check or the no-jutsu
	 * message.
	 */
	public static JutsuType getSelectedJutsu(ServerPlayer player) {
		List<String> slots = getSlots(player);
		int selectedSlot = getSelectedSlot(player);
		if (selectedSlot >= getUnlockedSlotCount(player)) {
			return null;
		}

		JutsuType selected = JutsuType.fromKey(slots.get(selectedSlot));
		return selected == null || selected.isEyeAbility() || selected == JutsuType.UCHIHA_SUSANOO
				? null
				: selected;
	}

	/**
	 * A locked selection reads as blank, so castSelectedSlot treats it like an empty slot.
	 */
	private static String getSelectedSlotKey(ServerPlayer player) {
		int selectedSlot = getSelectedSlot(player);
		return selectedSlot < getUnlockedSlotCount(player) ? getSlots(player).get(selectedSlot) : "";
	}

	public static boolean isSlotAction(String key) {
		return GATE_RAISE_ACTION.equals(key)
				|| GATE_LOWER_ACTION.equals(key)
				|| isBijuuStageAction(key)
				|| ShinobiAddonRegistry.isSlotAction(key);
	}

	public static String bijuuStageAction(BijuuType type) {
		return type == null ? BIJUU_STAGE_ACTION : BIJUU_STAGE_ACTION_PREFIX + type.key();
	}

	/**
	 * A prefixed key counts only when its suffix resolves to a BijuuType, so the prefix followed
	 * by an unknown type gives false. The bare action key counts too, although bijuuStageType
	 * returns null for it.
	 */
	public static boolean isBijuuStageAction(String key) {
		return BIJUU_STAGE_ACTION.equals(key)
				|| key != null
				&& key.startsWith(BIJUU_STAGE_ACTION_PREFIX)
				&& BijuuType.byKey(key.substring(BIJUU_STAGE_ACTION_PREFIX.length())) != null;
	}

	public static BijuuType bijuuStageType(String key) {
		if (key != null && key.startsWith(BIJUU_STAGE_ACTION_PREFIX)) {
			return BijuuType.byKey(key.substring(BIJUU_STAGE_ACTION_PREFIX.length()));
		}
		return null;
	}

	/**
	 * The bare key and unresolvable suffixes fall back to the generic transformation-seal
	 * translation key.
	 */
	public static Component bijuuStageDisplayName(String key) {
		BijuuType type = bijuuStageType(key);
		return type == null
				? Component.m_237115_("item.naruto_shinobi_nations.bijuu_transformation_seal")
				: Component.m_237115_("item.naruto_shinobi_nations." + type.key() + "_transformation_seal");
	}

	/**
	 * Always overwrites the new player's bar, because getOrCreateData gives the old player at
	 * least default data. The new player is synced afterwards.
	 */
	public static void copy(ServerPlayer oldPlayer, ServerPlayer newPlayer) {
		newPlayer.getPersistentData().m_128365_(ROOT_KEY, getOrCreateData(oldPlayer).m_6426_());
		sync(newPlayer);
	}

	public static void sync(ServerPlayer player) {
		ModNetworking.syncJutsuBar(player);
	}

	/**
	 * Normalizes on every call. Missing keys get their defaults, the unlocked count is held within
	 * 3..20, the selection is wrapped into range and the slot list is forced to 20 entries.
	 * Retired Russian keys are migrated, and eye abilities, Susanoo and unknown keys are blanked.
	 */
	private static CompoundTag getOrCreateData(ServerPlayer player) {
		CompoundTag persistentData = player.getPersistentData();

		if (!persistentData.m_128441_(ROOT_KEY)) {
			CompoundTag data = new CompoundTag();
			data.m_128405_(SELECTED_SLOT_KEY, 0);
			data.m_128405_(UNLOCKED_SLOTS_KEY, STARTING_SLOT_COUNT);
			data.m_128365_(SLOTS_KEY, emptySlots());

			persistentData.m_128365_(ROOT_KEY, data);
		}

		CompoundTag data = persistentData.m_128469_(ROOT_KEY);

		if (!data.m_128441_(SELECTED_SLOT_KEY)) {
			data.m_128405_(SELECTED_SLOT_KEY, 0);
		}

		if (!data.m_128441_(UNLOCKED_SLOTS_KEY)) {
			data.m_128405_(UNLOCKED_SLOTS_KEY, STARTING_SLOT_COUNT);
		}

		// A stored 25 becomes 20 and a stored 1 becomes 3. The selection is then wrapped by
		// floorMod, so selected 5 with 3 unlocked becomes 2.
		int unlockedSlots = Math.max(STARTING_SLOT_COUNT, Math.min(MAX_SLOT_COUNT, data.m_128451_(UNLOCKED_SLOTS_KEY)));
		data.m_128405_(UNLOCKED_SLOTS_KEY, unlockedSlots);
		data.m_128405_(SELECTED_SLOT_KEY, Math.floorMod(data.m_128451_(SELECTED_SLOT_KEY), unlockedSlots));

		// Replaces the slots entry with a blank list when the check fails.
		if (!data.m_128425_(SLOTS_KEY, 9)) {
			data.m_128365_(SLOTS_KEY, emptySlots());
		}

		ListTag slots = getSlotList(data);

		// Keeps existing keys by position. For example, 12 stored entries are copied into a
		// 20-entry blank list, and for 25 entries only the first 20 are kept.
		if (slots.size() != MAX_SLOT_COUNT) {
			ListTag fixedSlots = emptySlots();

			for (int i = 0; i < Math.min(slots.size(), MAX_SLOT_COUNT); i++) {
				fixedSlots.set(i, StringTag.m_129297_(slots.m_128778_(i)));
			}

			data.m_128365_(SLOTS_KEY, fixedSlots);
			slots = fixedSlots;
		}

		for (int i = 0; i < slots.size(); i++) {
			String storedKey = slots.m_128778_(i);
			JutsuType stored = JutsuType.fromKey(storedKey);
			// Retired Russian jutsu are swapped for their replacements once those are unlocked
			JutsuType russianReplacement = stored == null ? null : switch (stored) {
				case RUSSIA_RIMEGLASS_SHARDFALL -> JutsuType.RUSSIA_MOROZ_NEEDLE;
				case RUSSIA_BIRCH_BARK_SECOND_SKIN -> JutsuType.RUSSIA_SNOW_VEIL;
				case RUSSIA_DEEP_BELL_INTERVAL -> JutsuType.RUSSIA_SIBERIAN_STORM;
				case RUSSIA_AURORA_RAIL -> JutsuType.RUSSIA_SIBERIAN_BEAST;
				case RUSSIA_WHITE_SILENCE -> JutsuType.RUSSIA_ETERNAL_WINTER;
				case RUSSIA_FROZEN_RIVER_MEMORY, RUSSIA_FORBIDDEN_ART_NORTHERN_SKY_LOOM ->
						JutsuType.RUSSIA_TSAR_MOROZ;
				default -> null;
			};
			// The swap waits until the replacement is unlocked; until then the retired key stays
			// in the slot as it resolves to a valid type.
			if (russianReplacement != null && PlayerJutsuUnlockData.hasUnlocked(player, russianReplacement)) {
				slots.set(i, StringTag.m_129297_(russianReplacement.key()));
				stored = russianReplacement;
			}
			// The continue skips the unknown-key check, which would otherwise have nothing left to
			// do for this slot.
			if (stored != null && (stored.isEyeAbility() || stored == JutsuType.UCHIHA_SUSANOO)) {
				slots.set(i, StringTag.m_129297_(""));
				continue;
			}
			// Clears non-blank keys that name neither a jutsu nor a recognised slot action, for
			// example an addon action that ShinobiAddonRegistry no longer reports.
			if (!storedKey.isEmpty() && stored == null && !isSlotAction(storedKey)) {
				slots.set(i, StringTag.m_129297_(""));
			}
		}
		data.m_128365_(SLOTS_KEY, slots);

		return data;
	}

	private static ListTag getSlotList(CompoundTag data) {
		return data.m_128437_(SLOTS_KEY, 8);
	}

	/**
	 * Prices the next unlock from the current count: 3 to 4 unlocked cost 50, 5 to 9 cost 100 and
	 * 10 to 19 cost 200. At the cap the cost is 0, though addSlot stops before asking.
	 */
	private static int slotCostForCount(int unlockedSlots) {
		if (unlockedSlots >= MAX_SLOT_COUNT) {
			return 0;
		}
		if (unlockedSlots >= 10) {
			return 200;
		}
		if (unlockedSlots >= 5) {
			return 100;
		}
		return 50;
	}

	/**
	 * Builds a full-length list of blank keys so that index-based set calls never go past the end.
	 */
	private static ListTag emptySlots() {
		ListTag slots = new ListTag();

		for (int i = 0; i < MAX_SLOT_COUNT; i++) {
			slots.add(StringTag.m_129297_(""));
		}

		return slots;
	}
}
