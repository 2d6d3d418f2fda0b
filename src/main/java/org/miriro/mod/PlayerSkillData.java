/*
 * Keeps each player's skill levels, unspent skill points and chakra in a compound stored under
 * ROOT_KEY in the player's persistent data; getOrCreateData creates it with defaults or migrates
 * it on first access. Most readers clamp what they read against limits computed live from clans,
 * sealed count and the ninjutsu level, and write corrected values back. Methods that change levels
 * then call applyDerivedStats to rebuild the health and speed attribute modifiers, and sync to
 * push the new state to the client; chakra changes send their own chakra sync instead. Chakra
 * regenerates on each tickChakraRegen call, with a fractional carry kept between calls.
 */
package org.miriro.mod;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class PlayerSkillData {
    /**
     * All of this class's data lives under this single key, which is why copy can move it between
     * players as one compound.
     */
    private static final String ROOT_KEY = "MiriRoSkills";
    private static final String AVAILABLE_POINTS_KEY = "available_points";
    private static final String CHAKRA_KEY = "chakra";
    private static final String CHAKRA_REGEN_PROGRESS_KEY = "chakra_regen_progress";
    private static final String DATA_VERSION_KEY = "data_version";
    /**
     * Stored data whose version is below this goes through migrateData once and is then stamped
     * with this value.
     */
    private static final int CURRENT_DATA_VERSION = 2;
    /**
     * Fixed modifier ids let each rebuild remove the previous modifier before adding a new one, so
     * bonuses replace each other rather than pile up.
     */
    private static final UUID MEDICAL_HEALTH_MODIFIER_ID = UUID.fromString("a28d82c3-bb28-4590-b7e5-8f574c6a9d2e");
    private static final UUID CLAN_HEALTH_MODIFIER_ID = UUID.fromString("78cb72ae-d9b2-43dc-a2dd-0b45b17e89e7");
    private static final UUID SPEED_MODIFIER_ID = UUID.fromString("26674ab1-8ca8-44fd-816d-cef053f18aa7");
    private static final int BASE_MAX_CHAKRA = 100;
    private static final int CHAKRA_REGEN_NINJUTSU_CAP = 10_000;
    /**
     * Maximum chakra at which the regeneration rate stops rising; it is also the upper end of the
     * top interpolation band.
     */
    private static final int CHAKRA_REGEN_MAX_PROGRESS = 50_100;
    /**
     * Regeneration rate, in points per second, reached at CHAKRA_REGEN_MAX_PROGRESS and beyond.
     */
    private static final double CHAKRA_REGEN_MAX_PER_SECOND = 1_002.0D;

    /**
     * Clamps the stored level to between zero and the current maximum, but writes back only a
     * level above the maximum. For example, a stored 6000 with a maximum of 5000 returns and
     * stores 5000, while a negative stored value returns 0 and is left as it is.
     */
    public static int get(ServerPlayer player, SkillType type) {
        CompoundTag root = getOrCreateData(player);
        int current = Math.max(0, root.m_128451_(type.key()));
        int maximum = maximum(player, type);
        int clamped = Math.min(current, maximum);
        if (clamped != current) {
            root.m_128405_(type.key(), clamped);
        }
        return clamped;
    }

    public static int getAvailablePoints(ServerPlayer player) {
        return getOrCreateData(player).m_128451_(AVAILABLE_POINTS_KEY);
    }

    public static int getMaxChakra(ServerPlayer player) {
        return maxChakra(player, getOrCreateData(player));
    }

    /**
     * Unlike get, this clamps on both sides and writes back any difference, so chakra above a
     * lowered maximum is reduced in storage.
     */
    public static int getChakra(ServerPlayer player) {
        CompoundTag root = getOrCreateData(player);
        int stored = root.m_128451_(CHAKRA_KEY);
        int clamped = Math.max(0, Math.min(stored, maxChakra(player, root)));
        if (clamped != stored) {
            root.m_128405_(CHAKRA_KEY, clamped);
        }
        return clamped;
    }

    public static boolean hasRequirement(ServerPlayer player, SkillType skill, int requiredLevel) {
        return get(player, skill) >= requiredLevel;
    }

    public static boolean hasChakra(ServerPlayer player, int amount) {
        return getChakra(player) >= amount;
    }

    /**
     * The clan multiplier scales the cost and the result is rounded up; for example, 15 at 0.75
     * gives 11.25, which is charged as 12, and a negative product becomes 0. If the player has
     * less than the scaled cost, it returns false and writes nothing, not even the clamp.
     */
    public static boolean consumeChakra(ServerPlayer player, int amount) {
        CompoundTag root = getOrCreateData(player);
        int maximum = maxChakra(player, root);
        int current = Math.max(0, Math.min(root.m_128451_(CHAKRA_KEY), maximum));
        int cost = Math.max(0, (int) Math.ceil(amount * ClanJutsuManager.chakraCostMultiplier(player)));
        if (current < cost) {
            return false;
        }
        int updated = current - cost;
        root.m_128405_(CHAKRA_KEY, updated);
        ModNetworking.syncChakra(player, updated, maximum);
        return true;
    }

    /**
     * Negative amounts add nothing, and the result stops at the maximum; the client is synced only
     * when the value actually changes.
     */
    public static void restoreChakra(ServerPlayer player, int amount) {
        CompoundTag root = getOrCreateData(player);
        int maximum = maxChakra(player, root);
        int current = Math.max(0, Math.min(root.m_128451_(CHAKRA_KEY), maximum));
        int updated = Math.min(maximum, current + Math.max(0, amount));
        if (updated != current) {
            root.m_128405_(CHAKRA_KEY, updated);
            ModNetworking.syncChakra(player, updated, maximum);
        }
    }

    /**
     * Returns how much was actually removed, which is capped by current chakra; for example,
     * draining 50 from 30 removes and returns 30. When that amount is zero, nothing is written or
     * synced.
     */
    public static int drainChakra(ServerPlayer player, int amount) {
        CompoundTag root = getOrCreateData(player);
        int maximum = maxChakra(player, root);
        int current = Math.max(0, Math.min(root.m_128451_(CHAKRA_KEY), maximum));
        int drained = Math.min(current, Math.max(0, amount));
        if (drained > 0) {
            root.m_128405_(CHAKRA_KEY, current - drained);
            ModNetworking.syncChakra(player, current - drained, maximum);
        }
        return drained;
    }

    /**
     * Each call adds one tick's worth of regeneration, which is the per-second rate divided by 20
     * and scaled by the clan multiplier. Whole points move into chakra and the fraction stays in
     * the stored progress. At full chakra the progress is reset, so it cannot bank up while full.
     */
    public static void tickChakraRegen(ServerPlayer player) {
        CompoundTag root = getOrCreateData(player);
        int maximum = maxChakra(player, root);
        int current = Math.max(0, Math.min(root.m_128451_(CHAKRA_KEY), maximum));
        if (current >= maximum) {
            if (root.m_128459_(CHAKRA_REGEN_PROGRESS_KEY) != 0.0D) {
                root.m_128347_(CHAKRA_REGEN_PROGRESS_KEY, 0.0D);
            }
            return;
        }

        // Fractional regeneration accumulates until at least one whole point can be restored.
        double progress = root.m_128459_(CHAKRA_REGEN_PROGRESS_KEY)
                + chakraRegenPerTick(maximum) * ClanJutsuManager.chakraRegenMultiplier(player);
        // Truncation keeps the fraction in progress; for example, progress 1.3 restores 1 point
        // and keeps 0.3. With a maximum of 100 the rate is 0.005 per tick, so about 200 calls pass
        // per point at multiplier 1.
        int wholeRegen = (int) progress;
        if (wholeRegen > 0) {
            // The cap at maximum still subtracts all whole points from progress, so any overflow
            // past full is discarded.
            int updated = Math.min(maximum, current + wholeRegen);
            root.m_128405_(CHAKRA_KEY, updated);
            progress -= wholeRegen;
            ModNetworking.syncChakra(player, updated, maximum);
        }
        root.m_128347_(CHAKRA_REGEN_PROGRESS_KEY, progress);
    }

    public static void addAvailablePoints(ServerPlayer player, int amount) {
        addAvailablePointsWithoutSync(player, amount);
        sync(player);
    }

    /**
     * Adds a signed amount and floors the total at 0, so removing more than is available leaves 0
     * rather than a negative balance. No sync is sent; the caller must send it.
     */
    static void addAvailablePointsWithoutSync(ServerPlayer player, int amount) {
        CompoundTag root = getOrCreateData(player);
        root.m_128405_(AVAILABLE_POINTS_KEY, Math.max(0, root.m_128451_(AVAILABLE_POINTS_KEY) + amount));
    }

    public static void setAvailablePoints(ServerPlayer player, int amount) {
        CompoundTag root = getOrCreateData(player);
        root.m_128405_(AVAILABLE_POINTS_KEY, Math.max(0, amount));
        sync(player);
    }

    /**
     * Fails without any change when the balance is below amount; otherwise the whole amount is
     * deducted and synced.
     */
    public static boolean spendAvailablePoints(ServerPlayer player, int amount) {
        CompoundTag root = getOrCreateData(player);
        int available = root.m_128451_(AVAILABLE_POINTS_KEY);
        if (available < amount) {
            return false;
        }

        root.m_128405_(AVAILABLE_POINTS_KEY, available - amount);
        sync(player);
        return true;
    }

    /**
     * Only steps of +1, +10 and +100 and of -1 and -10 are accepted; anything else returns false.
     * Decreases refund no points and are refused for types whose canDecrease is false or whose
     * level is 0. Increases cost points and raise the level by points times the clan growth
     * multiplier.
     */
    public static boolean change(ServerPlayer player, SkillType type, int delta) {
        if (delta != 1 && delta != 10 && delta != 100 && delta != -1 && delta != -10) {
            return false;
        }

        CompoundTag root = getOrCreateData(player);
        int current = get(player, type);
        if (delta < 0) {
            if (!type.canDecrease() || current <= 0) {
                return false;
            }
            // A decrease stops at 0; for example, -10 from level 4 leaves 0.
            root.m_128405_(type.key(), Math.max(0, current + delta));
            applyDerivedStats(player);
            sync(player);
            return true;
        }

        List<ShinobiClan> clans = PlayerShinobiData.getClans(player);
        int maximum = maximum(player, type);
        int multiplier = ClanSkillAffinity.growthMultiplier(clans, type);
        int spent;
        // A maximum of Integer.MAX_VALUE counts as uncapped, so the full delta is charged and the
        // gain is still delta times the multiplier.
        if (maximum == Integer.MAX_VALUE) {
            spent = delta;
        } else {
            // Never charge more points than needed to reach the cap.
            long missing = Math.max(0L, (long) maximum - current);
            // Ceiling division gives the fewest points whose multiplied growth covers the gap. For
            // example, with maximum 1000, current 995 and multiplier 3, 5 are missing and (5 + 2)
            // / 3 = 2, so a +10 request spends only 2 points.
            long maxPointsNeeded = (missing + multiplier - 1L) / multiplier;
            spent = (int) Math.min(delta, maxPointsNeeded);
        }
        // A spend of zero means the level is already at its maximum.
        if (spent <= 0) {
            return false;
        }

        int available = root.m_128451_(AVAILABLE_POINTS_KEY);
        if (available < spent) {
            return false;
        }

        // Growth is trimmed to the remaining gap; in the example above, 2 points times 3 would
        // give 6, but only 5 are added.
        int actualGain = Math.min(maximum - current, spent * multiplier);

        root.m_128405_(AVAILABLE_POINTS_KEY, available - spent);
        root.m_128405_(type.key(), current + actualGain);
        // Stored chakra is re-clamped against the maximum computed from the updated levels before
        // derived stats are rebuilt.
        root.m_128405_(CHAKRA_KEY, Math.min(root.m_128451_(CHAKRA_KEY), maxChakra(player, root)));
        applyDerivedStats(player);
        sync(player);
        return true;
    }

    /**
     * Follows the same rules as change, so amount must be one of the accepted step sizes.
     */
    public static boolean spend(ServerPlayer player, SkillType type, int amount) {
        return change(player, type, amount);
    }

    /**
     * Raises a level without charging points. The sum is formed in a long and capped at both the
     * type's maximum and Integer.MAX_VALUE, so it cannot wrap; counts of zero or less do nothing.
     */
    public static void grantLevels(ServerPlayer player, SkillType type, int levels) {
        if (levels <= 0) {
            return;
        }

        CompoundTag root = getOrCreateData(player);
        int maximum = maximum(player, type);
        long raised = (long) get(player, type) + levels;
        root.m_128405_(type.key(), (int) Math.min(maximum, Math.min(Integer.MAX_VALUE, raised)));
        applyDerivedStats(player);
        sync(player);
    }

    /**
     * Sets an exact level clamped to between zero and the maximum, then re-clamps stored chakra,
     * because a lower ninjutsu level lowers the chakra maximum.
     */
    public static void setLevel(ServerPlayer player, SkillType type, int level) {
        CompoundTag root = getOrCreateData(player);
        int maximum = maximum(player, type);
        root.m_128405_(type.key(), Math.max(0, Math.min(maximum, level)));
        root.m_128405_(CHAKRA_KEY, Math.min(root.m_128451_(CHAKRA_KEY), maxChakra(player, root)));
        applyDerivedStats(player);
        sync(player);
    }

    /**
     * Mirrors the point calculation in change but without its step-size rule. Uncapped types cost
     * one point per requested level; capped types cost at most enough points to reach the maximum,
     * so 10 requested with 5 missing at multiplier 3 costs 2.
     */
    public static int skillPointCost(ServerPlayer player, SkillType type, int levelsUp) {
        int requested = Math.max(0, levelsUp);
        if (requested == 0) {
            return 0;
        }

        int maximum = maximum(player, type);
        if (maximum == Integer.MAX_VALUE) {
            return requested;
        }

        long missing = Math.max(0L, (long) maximum - get(player, type));
        int multiplier = ClanSkillAffinity.growthMultiplier(PlayerShinobiData.getClans(player), type);
        return (int) Math.min(requested, (missing + multiplier - 1L) / multiplier);
    }

    /**
     * Medical jutsu gains 3000 per sealed count on top of the clan maximum, summed in a long and
     * capped at Integer.MAX_VALUE; for example, base 5000 with 2 sealed gives 11000. An uncapped
     * base stays uncapped.
     */
    public static int maximum(ServerPlayer player, SkillType type) {
        int baseMaximum = ClanSkillAffinity.maximum(PlayerShinobiData.getClans(player), type);
        if (type == SkillType.MEDICAL_JUTSU && baseMaximum != Integer.MAX_VALUE) {
            long raised = baseMaximum + (long) PlayerBijuuData.sealedCount(player) * 3000L;
            return (int) Math.min(Integer.MAX_VALUE, raised);
        }
        return baseMaximum;
    }

    /**
     * getOrCreateData runs first, so creation or migration happens before the per-type reads, each
     * of which clamps and may write back.
     */
    public static Map<SkillType, Integer> snapshot(ServerPlayer player) {
        Map<SkillType, Integer> stats = new EnumMap<>(SkillType.class);
        getOrCreateData(player);
        for (SkillType type : SkillType.values()) {
            stats.put(type, get(player, type));
        }
        return stats;
    }

    /**
     * Places the old player's compound, passed through m_6426_, on the new player under ROOT_KEY,
     * then rebuilds attribute modifiers and syncs for the new player.
     */
    public static void copy(ServerPlayer oldPlayer, ServerPlayer newPlayer) {
        CompoundTag root = getOrCreateData(oldPlayer);
        newPlayer.getPersistentData().m_128365_(ROOT_KEY, root.m_6426_());
        applyDerivedStats(newPlayer);
        sync(newPlayer);
    }

    public static void sync(ServerPlayer player) {
        ModNetworking.syncSkills(player);
    }

    /**
     * The get calls clamp and persist each level first, so the modifiers below are built from
     * in-range values.
     */
    public static void applyDerivedStats(ServerPlayer player) {
        for (SkillType type : SkillType.values()) {
            get(player, type);
        }
        applyMedicalHealth(player);
        applySpeed(player);
    }

    /**
     * Removes only the speed modifier; restoreNormalSpeed puts it back through applySpeed using
     * the current level.
     */
    static void suppressNormalSpeed(ServerPlayer player) {
        AttributeInstance speed = player.m_21051_(Attributes.f_22279_);
        if (speed != null) {
            speed.m_22120_(SPEED_MODIFIER_ID);
        }
    }

    static void restoreNormalSpeed(ServerPlayer player) {
        applySpeed(player);
    }

    /**
     * The division happens on integers before the conversion to float, so levels 20 to 29 all give
     * 2.0.
     */
    public static float taijutsuDamageBonus(ServerPlayer player) {
        return get(player, SkillType.TAIJUTSU) / 10;
    }

    private static double chakraRegenPerTick(int maximumChakra) {
        return chakraRegenPerSecond(maximumChakra) / 20.0D;
    }

    // Piecewise-linear regeneration rate by maximum chakra; below 500 a slower interval-based rate applies.
    private static double chakraRegenPerSecond(int maximumChakra) {
        if (maximumChakra >= CHAKRA_REGEN_MAX_PROGRESS) {
            return CHAKRA_REGEN_MAX_PER_SECOND;
        }
        if (maximumChakra >= 5_000) {
            // This top band climbs linearly from 100 per second at 5000 to 1002 at 50100, which is
            // 0.02 per extra point of maximum.
            return interpolate(maximumChakra, 5_000, CHAKRA_REGEN_MAX_PROGRESS, 100.0D, CHAKRA_REGEN_MAX_PER_SECOND);
        }
        if (maximumChakra >= 4_000) {
            return interpolate(maximumChakra, 4_000, 5_000, 90.0D, 100.0D);
        }
        if (maximumChakra >= 3_000) {
            return interpolate(maximumChakra, 3_000, 4_000, 80.0D, 90.0D);
        }
        if (maximumChakra >= 2_500) {
            return interpolate(maximumChakra, 2_500, 3_000, 70.0D, 80.0D);
        }
        if (maximumChakra >= 2_000) {
            return interpolate(maximumChakra, 2_000, 2_500, 60.0D, 70.0D);
        }
        if (maximumChakra >= 1_500) {
            return interpolate(maximumChakra, 1_500, 2_000, 50.0D, 60.0D);
        }
        if (maximumChakra >= 1_000) {
            return interpolate(maximumChakra, 1_000, 1_500, 40.0D, 50.0D);
        }
        if (maximumChakra >= 750) {
            return interpolate(maximumChakra, 750, 1_000, 30.0D, 40.0D);
        }
        if (maximumChakra >= 500) {
            return interpolate(maximumChakra, 500, 750, 20.0D, 30.0D);
        }

        // Seconds per restored point, shrinking as bonus chakra grows.
        int bonus = Math.max(0, maximumChakra - BASE_MAX_CHAKRA);
        double interval;
        // Up to a bonus of 100, the interval falls by one second per 10 bonus, from 10 down to 1.
        // For example, maximum 150 gives bonus 50, a 5-second interval and 0.2 points per second,
        // while maximum 100 gives 0.1.
        if (bonus <= 100) {
            interval = 10.0D - Math.min(9, bonus / 10);
        } else {
            // Above a bonus of 100, the interval shrinks by a factor of 0.9 per further 10 bonus;
            // for example, maximum 400 gives 20 steps and 0.9^20 ≈ 0.12 seconds, or about 8.2 per
            // second.
            int extraSteps = (bonus - 100) / 10;
            interval = Math.pow(0.9D, extraSteps);
        }
        // The 0.05-second floor caps this branch at 20 per second, which matches where the 500
        // band starts. For example, maximum 499 gives 29 steps and 0.9^29 ≈ 0.047, which is
        // floored to 20 per second.
        return Math.min(20.0D, 1.0D / Math.max(0.05D, interval));
    }

    /**
     * Maps value linearly from the range startX to endX onto startY to endY; for example, 4500 in
     * the 4000 to 5000 band gives 90 + 10 * 0.5 = 95. Every caller passes distinct endpoints, so
     * the divisor is never zero.
     */
    private static double interpolate(int value, int startX, int endX, double startY, double endY) {
        double progress = (double) (value - startX) / (double) (endX - startX);
        return startY + (endY - startY) * progress;
    }

    /**
     * When ROOT_KEY is absent, a fresh compound is stored with zero points and levels, full base
     * chakra and the current version, so only older stored data is ever migrated.
     */
    private static CompoundTag getOrCreateData(ServerPlayer player) {
        CompoundTag persistentData = player.getPersistentData();
        if (!persistentData.m_128441_(ROOT_KEY)) {
            CompoundTag root = new CompoundTag();
            root.m_128405_(AVAILABLE_POINTS_KEY, 0);
            root.m_128405_(CHAKRA_KEY, BASE_MAX_CHAKRA);
            root.m_128347_(CHAKRA_REGEN_PROGRESS_KEY, 0.0D);
            for (SkillType type : SkillType.values()) {
                root.m_128405_(type.key(), 0);
            }
            root.m_128405_(DATA_VERSION_KEY, CURRENT_DATA_VERSION);
            persistentData.m_128365_(ROOT_KEY, root);
        }

        CompoundTag root = persistentData.m_128469_(ROOT_KEY);
        if (root.m_128451_(DATA_VERSION_KEY) < CURRENT_DATA_VERSION) {
            migrateData(player, root);
            root.m_128405_(DATA_VERSION_KEY, CURRENT_DATA_VERSION);
        }
        return root;
    }

    /**
     * Fills in any key that older data lacks and leaves existing values alone, except chakra,
     * which defaults to full and is otherwise clamped into range. Skill keys are added before
     * maxChakra reads the ninjutsu level.
     */
    private static void migrateData(ServerPlayer player, CompoundTag root) {
        if (!root.m_128441_(AVAILABLE_POINTS_KEY)) {
            root.m_128405_(AVAILABLE_POINTS_KEY, 0);
        }

        for (SkillType type : SkillType.values()) {
            if (!root.m_128441_(type.key())) {
                root.m_128405_(type.key(), 0);
            }
        }

        int maximum = maxChakra(player, root);
        if (!root.m_128441_(CHAKRA_KEY)) {
            root.m_128405_(CHAKRA_KEY, maximum);
        } else {
            root.m_128405_(CHAKRA_KEY, Math.max(0, Math.min(root.m_128451_(CHAKRA_KEY), maximum)));
        }
        if (!root.m_128441_(CHAKRA_REGEN_PROGRESS_KEY)) {
            root.m_128347_(CHAKRA_REGEN_PROGRESS_KEY, 0.0D);
        }
    }

    /**
     * Base 100 plus 5 per ninjutsu level plus the clan bonus, so ninjutsu 20 with no clan bonus
     * gives 200. It reads the stored ninjutsu value directly rather than through get, so the value
     * is not clamped.
     */
    private static int maxChakra(ServerPlayer player, CompoundTag root) {
        return BASE_MAX_CHAKRA + root.m_128451_(SkillType.NINJUTSU.key()) * 5 + clanChakraBonus(player);
    }

    private static int clanChakraBonus(ServerPlayer player) {
        return PlayerShinobiData.chakraBonus(player);
    }

    /**
     * Both health modifiers are removed first and re-added from the current state, so a lowered
     * level or a lost clan also drops its bonus. The medical bonus is the level divided by 10
     * using integer division; for example, 35 gives 3.0.
     */
    private static void applyMedicalHealth(ServerPlayer player) {
        AttributeInstance health = player.m_21051_(Attributes.f_22276_);
        if (health == null) {
            return;
        }

        health.m_22120_(MEDICAL_HEALTH_MODIFIER_ID);
        health.m_22120_(CLAN_HEALTH_MODIFIER_ID);
        double bonus = get(player, SkillType.MEDICAL_JUTSU) / 10;
        if (bonus > 0.0D) {
            health.m_22118_(new AttributeModifier(
                    MEDICAL_HEALTH_MODIFIER_ID,
                    "Naruto: Shinobi Nations medical jutsu health",
                    bonus,
                    AttributeModifier.Operation.ADDITION
            ));
        }

        double clanHealth = 0.0D;
        // Clan bonuses add together, so having both clans gives 10.
        if (PlayerShinobiData.hasClan(player, ShinobiClan.UZUMAKI)) {
            clanHealth += 6.0D;
        }
        if (PlayerShinobiData.hasClan(player, ShinobiClan.OUTSUSUKI)) {
            clanHealth += 4.0D;
        }
        if (clanHealth > 0.0D) {
            health.m_22118_(new AttributeModifier(
                    CLAN_HEALTH_MODIFIER_ID,
                    "Naruto: Shinobi Nations clan vitality",
                    clanHealth,
                    AttributeModifier.Operation.ADDITION
            ));
        }
        if (player.m_21223_() > player.m_21233_()) {
            player.m_21153_(player.m_21233_());
        }
    }

    /**
     * Removes and re-adds the speed modifier. The level is also capped by
     * SkillType.SPEED.maximum(), and each level adds 1.5 percent of base speed under
     * MULTIPLY_BASE, so level 10 gives 15 percent; nothing is added at level 0.
     */
    private static void applySpeed(ServerPlayer player) {
        AttributeInstance speed = player.m_21051_(Attributes.f_22279_);
        if (speed == null) {
            return;
        }

        speed.m_22120_(SPEED_MODIFIER_ID);
        int level = Math.min(SkillType.SPEED.maximum(), get(player, SkillType.SPEED));
        if (level <= 0) {
            return;
        }

        speed.m_22118_(new AttributeModifier(
                SPEED_MODIFIER_ID,
                "Naruto: Shinobi Nations speed training",
                level * 0.015D,
                AttributeModifier.Operation.MULTIPLY_BASE
        ));
    }
}
