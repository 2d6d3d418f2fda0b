/*
 * Keeps each server player's shinobi identity (clans, nature releases, kekkei genkai, jutsu points
 * and one-time reward flags) in a compound stored under ROOT_KEY in the player's persistent data.
 * Every read and write goes through getOrCreateData, which creates the compound on first use and
 * upgrades older compounds before returning it, so callers always find the fields they expect.
 * Mutators change that compound, hand out scrolls or items, and most end with sync. Kekkei genkai
 * grants from the random roll, clan changes and new natures all pass through
 * grantAutomaticKekkeiGenkai and the shared duplicate check in addKekkeiGenkai(data, ...).
 */
package org.miriro.mod;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Static-only holder; the private constructor prevents instances.
 */
public class PlayerShinobiData {
    /**
     * Jutsu point prices for the two paid random unlocks; each is refunded in full if the grant
     * fails after payment.
     */
    public static final int RANDOM_NATURE_COST = 200;
    public static final int RANDOM_KEKKEI_GENKAI_COST = 400;

    /**
     * Name of the whole compound inside the player's persistent data; copy moves everything stored
     * under it in one step.
     */
    private static final String ROOT_KEY = "MiriRoShinobi";
    private static final String STARTER_ITEM_GIVEN_KEY = "starter_item_given";
    private static final String NAMIKAZE_REWARDS_GIVEN_KEY = "namikaze_rewards_given";
    private static final String CLAN_KEY = "clan";
    private static final String CLANS_KEY = "clans";
    private static final String NATURE_RELEASES_KEY = "nature_releases";
    private static final String KEKKEI_GENKAI_KEY = "kekkei_genkai";
    private static final String MOKUTON_INITIAL_ROLL_DONE_KEY = "mokuton_initial_roll_done";
    private static final String JUTSU_POINTS_KEY = "jutsu_points";
    /**
     * getOrCreateData treats a compound whose stored version is below CURRENT_DATA_VERSION as
     * older data, upgrades it once, then stamps the current version.
     */
    private static final String DATA_VERSION_KEY = "data_version";
    private static final int CURRENT_DATA_VERSION = 1;

    private PlayerShinobiData() {
    }

    /**
     * Identity depends only on the first clan list entry resolving to a known clan; the single
     * CLAN_KEY string is not consulted.
     */
    public static boolean hasIdentity(ServerPlayer player) {
        return getClan(player) != null;
    }

    /**
     * Only index 0 of the clan list is read, so with several clans the one stored first counts as
     * the player's clan; a key that fromKey cannot resolve gives null.
     */
    public static ShinobiClan getClan(ServerPlayer player) {
        ListTag clans = getOrCreateData(player).m_128437_(CLANS_KEY, 8);
        return clans.isEmpty() ? null : ShinobiClan.fromKey(clans.m_128778_(0));
    }

    public static String getClanKey(ServerPlayer player) {
        ShinobiClan clan = getClan(player);
        return clan == null ? "" : clan.key();
    }

    /**
     * Entries that fromKey maps to null are skipped, so the result can be shorter than the stored
     * list.
     */
    public static List<ShinobiClan> getClans(ServerPlayer player) {
        List<ShinobiClan> clans = new ArrayList<>();
        CompoundTag data = getOrCreateData(player);
        ListTag list = data.m_128437_(CLANS_KEY, 8);
        for (int i = 0; i < list.size(); i++) {
            ShinobiClan clan = ShinobiClan.fromKey(list.m_128778_(i));
            if (clan != null) {
                clans.add(clan);
            }
        }
        return clans;
    }

    /**
     * Reads 0 for new data because getOrCreateData seeds this field.
     */
    public static int getJutsuPoints(ServerPlayer player) {
        return getOrCreateData(player).m_128451_(JUTSU_POINTS_KEY);
    }

    public static List<NatureRelease> getNatureReleases(ServerPlayer player) {
        List<NatureRelease> releases = new ArrayList<>();
        ListTag list = getOrCreateData(player).m_128437_(NATURE_RELEASES_KEY, 8);
        for (int i = 0; i < list.size(); i++) {
            NatureRelease release = NatureRelease.fromKey(list.m_128778_(i));
            if (release != null) {
                releases.add(release);
            }
        }
        return releases;
    }

    public static List<KekkeiGenkai> getKekkeiGenkai(ServerPlayer player) {
        List<KekkeiGenkai> kekkeiGenkai = new ArrayList<>();
        ListTag list = getOrCreateData(player).m_128437_(KEKKEI_GENKAI_KEY, 8);
        for (int i = 0; i < list.size(); i++) {
            KekkeiGenkai unlocked = KekkeiGenkai.fromKey(list.m_128778_(i));
            if (unlocked != null) {
                kekkeiGenkai.add(unlocked);
            }
        }
        return kekkeiGenkai;
    }

    /**
     * Returns false and changes nothing once a clan is set. Otherwise the clan and natures are
     * written first and the same lists are passed to the kekkei genkai grant, so eligibility
     * matches what was just rolled.
     */
    public static boolean grantRandomIdentity(ServerPlayer player) {
        if (hasIdentity(player)) {
            return false;
        }

        RandomSource random = player.m_217043_();

        // Roll the clan and nature releases, then grant the kekkei genkai they qualify for.
        ShinobiClan clan = ShinobiClan.random(random);
        List<NatureRelease> releases = randomNatureReleases(random);
        CompoundTag data = getOrCreateData(player);
        ListTag releaseTags = new ListTag();

        // The single clan field is kept in step with the one-entry clan list.
        data.m_128359_(CLAN_KEY, clan.key());
        setClanList(data, List.of(clan));
        for (NatureRelease release : releases) {
            releaseTags.add(StringTag.m_129297_(release.key()));
        }

        data.m_128365_(NATURE_RELEASES_KEY, releaseTags);
        // allowMokutonRoll is true only on this path, so the one-time Mokuton coin flip can only
        // happen during the random identity roll.
        List<KekkeiGenkai> newKekkeiGenkai = grantAutomaticKekkeiGenkai(data, List.of(clan), releases, random, true);
        grantOtsutsukiByakugan(player, clan);
        // Setting the starter flag stops giveStarterItemIfNeeded from handing this player the
        // origin scroll later.
        data.m_128379_(STARTER_ITEM_GIVEN_KEY, true);

        giveNatureScrolls(player, releases);
        giveKekkeiGenkaiScrolls(player, newKekkeiGenkai);
        giveClanScroll(player, clan);
        grantClanRewards(player, clan);

        player.m_213846_(ModText.text("message.clan", clan.displayComponent()));
        player.m_213846_(ModText.text("message.nature_releases", ModText.natures(releases)));
        // Reads the stored list back, so the message names every kekkei genkai the player holds,
        // not only the ones added by this call.
        player.m_213846_(ModText.text("message.kekkei_genkais", ModText.kekkeiGenkais(getKekkeiGenkai(player))));

        PlayerSkillData.applyDerivedStats(player);
        sync(player);
        return true;
    }

    public static void addJutsuPoints(ServerPlayer player, int amount) {
        addJutsuPointsWithoutSync(player, amount);
        sync(player);
    }

    /**
     * Lets callers change points without syncing. The result never drops below zero: with 30
     * points and amount -50, max(0, -20) stores 0.
     */
    static void addJutsuPointsWithoutSync(ServerPlayer player, int amount) {
        CompoundTag data = getOrCreateData(player);
        data.m_128405_(JUTSU_POINTS_KEY, Math.max(0, data.m_128451_(JUTSU_POINTS_KEY) + amount));
    }

    public static void setJutsuPoints(ServerPlayer player, int amount) {
        getOrCreateData(player).m_128405_(JUTSU_POINTS_KEY, Math.max(0, amount));
        sync(player);
    }

    /**
     * Fails without changing anything when the balance is short. With 150 points a cost of 200
     * fails; with 250 points it leaves 50.
     */
    public static boolean spendJutsuPoints(ServerPlayer player, int amount) {
        CompoundTag data = getOrCreateData(player);
        int points = data.m_128451_(JUTSU_POINTS_KEY);
        if (points < amount) {
            return false;
        }

        data.m_128405_(JUTSU_POINTS_KEY, points - amount);
        sync(player);
        return true;
    }

    /**
     * Replaces the whole clan list with this one clan, unlike addClan, which appends. Natures and
     * kekkei genkai stay. The Mokuton roll is disabled here, so the automatic grant can only add
     * Sharingan.
     */
    public static boolean setClan(ServerPlayer player, ShinobiClan clan) {
        if (clan == null) {
            return false;
        }

        CompoundTag data = getOrCreateData(player);
        data.m_128359_(CLAN_KEY, clan.key());
        setClanList(data, List.of(clan));
        data.m_128379_(STARTER_ITEM_GIVEN_KEY, true);
        giveClanScroll(player, clan);
        grantClanRewards(player, clan);
        giveKekkeiGenkaiScrolls(player, grantAutomaticKekkeiGenkai(player, player.m_217043_(), false));
        grantOtsutsukiByakugan(player, clan);
        PlayerSkillData.applyDerivedStats(player);
        sync(player);
        return true;
    }

    /**
     * Duplicates are rejected through hasClan. The single clan field is filled only while empty,
     * so it keeps the first clan assigned.
     */
    public static boolean addClan(ServerPlayer player, ShinobiClan clan) {
        if (clan == null || hasClan(player, clan)) {
            return false;
        }

        CompoundTag data = getOrCreateData(player);
        ListTag list = data.m_128437_(CLANS_KEY, 8);
        list.add(StringTag.m_129297_(clan.key()));
        data.m_128365_(CLANS_KEY, list);
        if (data.m_128461_(CLAN_KEY).isEmpty()) {
            data.m_128359_(CLAN_KEY, clan.key());
        }
        data.m_128379_(STARTER_ITEM_GIVEN_KEY, true);
        giveClanScroll(player, clan);
        grantClanRewards(player, clan);
        giveKekkeiGenkaiScrolls(player, grantAutomaticKekkeiGenkai(player, player.m_217043_(), false));
        grantOtsutsukiByakugan(player, clan);
        PlayerSkillData.applyDerivedStats(player);
        sync(player);
        return true;
    }

    public static boolean addNatureRelease(ServerPlayer player, NatureRelease release) {
        if (release == null || hasNatureRelease(player, release)) {
            return false;
        }

        CompoundTag data = getOrCreateData(player);
        ListTag list = data.m_128437_(NATURE_RELEASES_KEY, 8);
        // Refuses to grow the list past the number of nature values, even though the duplicate
        // check above already passed.
        if (list.size() >= NatureRelease.values().length) {
            return false;
        }

        list.add(StringTag.m_129297_(release.key()));
        data.m_128365_(NATURE_RELEASES_KEY, list);
        giveScroll(player, ModItems.scrollFor(release));
        // With the Mokuton roll disabled, this automatic grant can only add Sharingan, and only
        // for an Uchiha.
        giveKekkeiGenkaiScrolls(player, grantAutomaticKekkeiGenkai(player, player.m_217043_(), false));
        sync(player);
        return true;
    }

    public static boolean addKekkeiGenkai(ServerPlayer player, KekkeiGenkai kekkeiGenkai) {
        if (kekkeiGenkai == null || hasKekkeiGenkai(player, kekkeiGenkai)) {
            return false;
        }

        CompoundTag data = getOrCreateData(player);
        // The compound-level add repeats the duplicate check and reports false if the key is
        // already stored.
        if (!addKekkeiGenkai(data, kekkeiGenkai)) {
            return false;
        }

        // Sharingan never comes with a scroll, matching giveKekkeiGenkaiScrolls.
        if (kekkeiGenkai != KekkeiGenkai.SHARINGAN) {
            giveScroll(player, ModItems.scrollFor(kekkeiGenkai));
        }
        if (kekkeiGenkai == KekkeiGenkai.MANGEKYOU_SHARINGAN) {
            PlayerMangekyouData.ensureType(player);
        }
        sync(player);
        return true;
    }

    /**
     * Order: reject when every nature is owned, charge the cost, pick a missing nature, then add
     * it. A failed add refunds through addJutsuPoints, which syncs again.
     */
    public static boolean addRandomNatureForCost(ServerPlayer player) {
        if (getNatureReleases(player).size() >= NatureRelease.values().length) {
            player.m_5661_(ModText.text("message.all_natures_owned"), true);
            return false;
        }
        if (!spendJutsuPoints(player, RANDOM_NATURE_COST)) {
            player.m_5661_(ModText.text("message.not_enough_jutsu_points", RANDOM_NATURE_COST), true);
            return false;
        }

        // The pool cannot be empty here. The size check above proves there are fewer owned entries
        // than nature values, so at least one value is missing.
        NatureRelease release = randomMissingNatureRelease(player.m_217043_(), getNatureReleases(player));
        if (!addNatureRelease(player, release)) {
            addJutsuPoints(player, RANDOM_NATURE_COST);
            return false;
        }

        player.m_213846_(ModText.text("message.new_nature", release.displayComponent()));
        return true;
    }

    /**
     * Candidates are gathered before charging, so a player with none eligible loses no points. The
     * pick is an index into the candidate list; with two candidates it is 0 or 1.
     */
    public static boolean addRandomKekkeiGenkaiForCost(ServerPlayer player) {
        List<KekkeiGenkai> candidates = eligibleMissingKekkeiGenkai(player);
        if (candidates.isEmpty()) {
            player.m_5661_(ModText.text("message.no_eligible_kekkei"), true);
            return false;
        }
        if (!spendJutsuPoints(player, RANDOM_KEKKEI_GENKAI_COST)) {
            player.m_5661_(ModText.text("message.not_enough_jutsu_points", RANDOM_KEKKEI_GENKAI_COST), true);
            return false;
        }

        KekkeiGenkai unlocked = candidates.get(player.m_217043_().m_188503_(candidates.size()));
        if (!addKekkeiGenkai(player, unlocked)) {
            addJutsuPoints(player, RANDOM_KEKKEI_GENKAI_COST);
            return false;
        }

        player.m_213846_(ModText.text("message.new_kekkei", unlocked.displayComponent()));
        return true;
    }

    public static void giveStarterItemIfNeeded(ServerPlayer player) {
        CompoundTag data = getOrCreateData(player);
        // Only players with no clan and no starter flag get the origin scroll. Setting the flag
        // afterwards makes later calls return early.
        if (hasIdentity(player) || data.m_128471_(STARTER_ITEM_GIVEN_KEY)) {
            return;
        }

        ItemStack stack = new ItemStack(ModItems.SHINOBI_ORIGIN_SCROLL.get());
        // The second call runs only when the inventory call returns false.
        if (!player.m_150109_().m_36054_(stack)) {
            player.m_36176_(stack, false);
        }
        data.m_128379_(STARTER_ITEM_GIVEN_KEY, true);
        player.m_213846_(ModText.text("message.origin_card_received"));
    }

    /**
     * Clears the clan, nature and kekkei genkai lists and every one-time flag, including the
     * Mokuton roll and Namikaze reward flags, so a later identity can earn them again. Jutsu
     * points and the data version are kept.
     */
    public static void reset(ServerPlayer player) {
        CompoundTag data = getOrCreateData(player);
        data.m_128359_(CLAN_KEY, "");
        data.m_128365_(CLANS_KEY, new ListTag());
        data.m_128365_(NATURE_RELEASES_KEY, new ListTag());
        data.m_128365_(KEKKEI_GENKAI_KEY, new ListTag());
        data.m_128379_(MOKUTON_INITIAL_ROLL_DONE_KEY, false);
        data.m_128379_(STARTER_ITEM_GIVEN_KEY, false);
        data.m_128379_(NAMIKAZE_REWARDS_GIVEN_KEY, false);
        PlayerMangekyouData.reset(player);
        sync(player);
    }

    public static void copy(ServerPlayer oldPlayer, ServerPlayer newPlayer) {
        // Stores the compound returned by m_6426_ on the old player's data under ROOT_KEY on the
        // new player, replacing whatever was there.
        newPlayer.getPersistentData().m_128365_(ROOT_KEY, getOrCreateData(oldPlayer).m_6426_());
    }

    /**
     * Plain-string form of identityDisplayComponent with literal English fallbacks. One known clan
     * with no natures or kekkei genkai gives "<clan> | None | None".
     */
    public static String identityDisplayName(ServerPlayer player) {
        ShinobiClan clan = getClan(player);
        if (clan == null) {
            return "Not revealed";
        }

        return clansDisplayName(getClans(player)) + " | "
                + releasesDisplayName(getNatureReleases(player)) + " | "
                + kekkeiGenkaiDisplayName(getKekkeiGenkai(player));
    }

    public static Component identityDisplayComponent(ServerPlayer player) {
        if (getClan(player) == null) {
            return ModText.text("not_revealed");
        }
        return ModText.text("identity.summary",
                ModText.clans(getClans(player)),
                ModText.natures(getNatureReleases(player)),
                ModText.kekkeiGenkais(getKekkeiGenkai(player)));
    }

    /**
     * An empty clan list gives "Not revealed", while empty nature and kekkei genkai lists give
     * "None".
     */
    public static String clansDisplayName(List<ShinobiClan> clans) {
        if (clans.isEmpty()) {
            return "Not revealed";
        }

        List<String> names = new ArrayList<>();
        for (ShinobiClan clan : clans) {
            names.add(clan.displayName());
        }
        return String.join(", ", names);
    }

    public static String releasesDisplayName(List<NatureRelease> releases) {
        if (releases.isEmpty()) {
            return "None";
        }

        List<String> names = new ArrayList<>();
        for (NatureRelease release : releases) {
            names.add(release.displayName());
        }
        return String.join(", ", names);
    }

    public static String kekkeiGenkaiDisplayName(List<KekkeiGenkai> kekkeiGenkai) {
        if (kekkeiGenkai.isEmpty()) {
            return "None";
        }

        List<String> names = new ArrayList<>();
        for (KekkeiGenkai unlocked : kekkeiGenkai) {
            names.add(unlocked.displayName());
        }
        return String.join(", ", names);
    }

    /**
     * Each pick is removed from the pool, so no nature repeats. This needs at least as many
     * NatureRelease values as the rolled count, which can be up to five.
     */
    private static List<NatureRelease> randomNatureReleases(RandomSource random) {
        // Draws distinct natures; the weighted count favours fewer natures.
        int count = rollNatureReleaseCount(random);
        List<NatureRelease> pool = new ArrayList<>(List.of(NatureRelease.values()));
        List<NatureRelease> releases = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            releases.add(pool.remove(random.m_188503_(pool.size())));
        }
        return releases;
    }

    public static boolean hasNatureRelease(ServerPlayer player, NatureRelease release) {
        return containsKey(getOrCreateData(player).m_128437_(NATURE_RELEASES_KEY, 8), release.key());
    }

    public static boolean hasKekkeiGenkai(ServerPlayer player, KekkeiGenkai kekkeiGenkai) {
        return containsKey(getOrCreateData(player).m_128437_(KEKKEI_GENKAI_KEY, 8), kekkeiGenkai.key());
    }

    public static boolean hasClan(ServerPlayer player, ShinobiClan clan) {
        return containsKey(getOrCreateData(player).m_128437_(CLANS_KEY, 8), clan.key());
    }

    /**
     * Adds a bonus per stored clan key: Uzumaki adds 500 and OUTSUSUKI adds 1000, so holding both
     * gives 1500, and other clans add nothing.
     */
    static int chakraBonus(ServerPlayer player) {
        ListTag clans = getOrCreateData(player).m_128437_(CLANS_KEY, 8);
        int bonus = 0;
        for (int i = 0; i < clans.size(); i++) {
            String key = clans.m_128778_(i);
            if (ShinobiClan.UZUMAKI.key().equals(key)) {
                bonus += 500;
            } else if (ShinobiClan.OUTSUSUKI.key().equals(key)) {
                bonus += 1000;
            }
        }
        return bonus;
    }

    /**
     * Linear scan comparing stored strings with equals, used by the has* checks.
     */
    private static boolean containsKey(ListTag list, String key) {
        for (int i = 0; i < list.size(); i++) {
            if (key.equals(list.m_128778_(i))) {
                return true;
            }
        }
        return false;
    }

    private static NatureRelease randomMissingNatureRelease(RandomSource random, List<NatureRelease> ownedReleases) {
        List<NatureRelease> pool = new ArrayList<>(List.of(NatureRelease.values()));
        pool.removeAll(ownedReleases);
        return pool.get(random.m_188503_(pool.size()));
    }

    /**
     * Every mutator that syncs goes through here.
     */
    private static void sync(ServerPlayer player) {
        ModNetworking.syncSkills(player);
    }

    private static void setClanList(CompoundTag data, List<ShinobiClan> clans) {
        ListTag list = new ListTag();
        for (ShinobiClan clan : clans) {
            list.add(StringTag.m_129297_(clan.key()));
        }
        data.m_128365_(CLANS_KEY, list);
    }

    /**
     * Reads the current stored clans and natures and passes them to the overload below.
     */
    private static List<KekkeiGenkai> grantAutomaticKekkeiGenkai(ServerPlayer player, RandomSource random, boolean allowMokutonRoll) {
        return grantAutomaticKekkeiGenkai(getOrCreateData(player), getClans(player), getNatureReleases(player), random, allowMokutonRoll);
    }

    /**
     * Sharingan is granted whenever Uchiha is among the clans. Mokuton needs Senju, Earth and
     * Water, an allowed roll and an unset roll flag. The flag is set before the coin flip, so a
     * lost flip stays final until reset. Only keys that were actually added are returned, so
     * callers hand out scrolls just for those.
     */
    private static List<KekkeiGenkai> grantAutomaticKekkeiGenkai(CompoundTag data, List<ShinobiClan> clans, List<NatureRelease> natureReleases, RandomSource random, boolean allowMokutonRoll) {
        List<KekkeiGenkai> unlocked = new ArrayList<>();

        if (clans.contains(ShinobiClan.UCHIHA) && addKekkeiGenkai(data, KekkeiGenkai.SHARINGAN)) {
            unlocked.add(KekkeiGenkai.SHARINGAN);
        }

        if (clans.contains(ShinobiClan.SENJU)
                && natureReleases.contains(NatureRelease.EARTH)
                && natureReleases.contains(NatureRelease.WATER)
                && allowMokutonRoll
                && !data.m_128471_(MOKUTON_INITIAL_ROLL_DONE_KEY)) {
            data.m_128379_(MOKUTON_INITIAL_ROLL_DONE_KEY, true);
            if (random.m_188499_() && addKekkeiGenkai(data, KekkeiGenkai.MOKUTON)) {
                unlocked.add(KekkeiGenkai.MOKUTON);
            }
        }

        return unlocked;
    }

    /**
     * Returns false when the key is already stored. Putting the list back under its key makes sure
     * the compound holds the list that was just changed.
     */
    private static boolean addKekkeiGenkai(CompoundTag data, KekkeiGenkai kekkeiGenkai) {
        ListTag list = data.m_128437_(KEKKEI_GENKAI_KEY, 8);
        for (int i = 0; i < list.size(); i++) {
            if (list.m_128778_(i).equals(kekkeiGenkai.key())) {
                return false;
            }
        }
        list.add(StringTag.m_129297_(kekkeiGenkai.key()));
        data.m_128365_(KEKKEI_GENKAI_KEY, list);
        return true;
    }

    /**
     * Acts only for the clan being assigned; ensureOtsutsukiByakugan then checks the stored clan
     * list itself.
     */
    private static void grantOtsutsukiByakugan(ServerPlayer player, ShinobiClan clan) {
        if (clan != ShinobiClan.OUTSUSUKI) {
            return;
        }
        ensureOtsutsukiByakugan(player);
    }

    /**
     * Unlocks all three Byakugan jutsu whenever the stored clans include OUTSUSUKI, whatever the
     * clan's position in the list.
     */
    public static void ensureOtsutsukiByakugan(ServerPlayer player) {
        if (!hasClan(player, ShinobiClan.OUTSUSUKI)) {
            return;
        }
        PlayerJutsuUnlockData.unlock(player, JutsuType.HYUGA_BYAKUGAN);
        PlayerJutsuUnlockData.unlock(player, JutsuType.HYUGA_BYAKUGAN_2);
        PlayerJutsuUnlockData.unlock(player, JutsuType.HYUGA_BYAKUGAN_3);
    }

    /**
     * Mangekyou Sharingan and Rinnegan are eligible for any Uchiha, whether or not Sharingan is
     * held. Mokuton here needs Senju, Earth and Water but no coin flip or roll flag.
     */
    private static List<KekkeiGenkai> eligibleMissingKekkeiGenkai(ServerPlayer player) {
        List<KekkeiGenkai> candidates = new ArrayList<>();
        List<ShinobiClan> clans = getClans(player);
        List<NatureRelease> natureReleases = getNatureReleases(player);

        addCandidate(player, candidates, KekkeiGenkai.SHARINGAN, clans.contains(ShinobiClan.UCHIHA));
        addCandidate(player, candidates, KekkeiGenkai.MANGEKYOU_SHARINGAN, clans.contains(ShinobiClan.UCHIHA));
        addCandidate(player, candidates, KekkeiGenkai.RINNEGAN, clans.contains(ShinobiClan.UCHIHA));
        addCandidate(player, candidates, KekkeiGenkai.MOKUTON,
                clans.contains(ShinobiClan.SENJU)
                        && natureReleases.contains(NatureRelease.EARTH)
                        && natureReleases.contains(NatureRelease.WATER));

        return candidates;
    }

    /**
     * A kekkei genkai becomes a candidate only if it is eligible and not already stored.
     */
    private static void addCandidate(ServerPlayer player, List<KekkeiGenkai> candidates, KekkeiGenkai kekkeiGenkai, boolean eligible) {
        if (eligible && !hasKekkeiGenkai(player, kekkeiGenkai)) {
            candidates.add(kekkeiGenkai);
        }
    }

    private static void giveNatureScrolls(ServerPlayer player, List<NatureRelease> releases) {
        for (NatureRelease release : releases) {
            giveScroll(player, ModItems.scrollFor(release));
        }
    }

    /**
     * Sharingan is skipped, so it never yields a scroll.
     */
    private static void giveKekkeiGenkaiScrolls(ServerPlayer player, List<KekkeiGenkai> kekkeiGenkai) {
        for (KekkeiGenkai unlocked : kekkeiGenkai) {
            if (unlocked == KekkeiGenkai.SHARINGAN) {
                continue;
            }
            giveScroll(player, ModItems.scrollFor(unlocked));
        }
    }

    /**
     * The addon registry is asked first; when it returns true, no scroll is given. Senju never
     * receives a clan scroll here.
     */
    private static void giveClanScroll(ServerPlayer player, ShinobiClan clan) {
        if (ShinobiAddonRegistry.handleClanAssigned(player, clan)) {
            return;
        }

        if (clan == ShinobiClan.SENJU) {
            return;
        }
        giveScroll(player, ModItems.scrollFor(clan));
    }

    /**
     * Runs only for Namikaze and only once per identity. The flag is set after the Rasengan
     * unlock, its scroll and ten kunai, and only reset clears it.
     */
    private static void grantClanRewards(ServerPlayer player, ShinobiClan clan) {
        if (clan != ShinobiClan.NAMIKAZE) {
            return;
        }

        CompoundTag data = getOrCreateData(player);
        if (data.m_128471_(NAMIKAZE_REWARDS_GIVEN_KEY)) {
            return;
        }

        PlayerJutsuUnlockData.unlock(player, JutsuType.RASENGAN);
        giveStack(player, new ItemStack(ModItems.RASENGAN_JUTSU.get()));
        giveStack(player, new ItemStack(ModItems.FLYING_RAIJIN_KUNAI.get(), 10));
        data.m_128379_(NAMIKAZE_REWARDS_GIVEN_KEY, true);
    }

    private static void giveScroll(ServerPlayer player, Item item) {
        giveStack(player, new ItemStack(item));
    }

    /**
     * When the inventory call returns false, the stack goes to the second call instead.
     */
    private static void giveStack(ServerPlayer player, ItemStack stack) {
        if (!player.m_150109_().m_36054_(stack)) {
            player.m_36176_(stack, false);
        }
    }

    /**
     * Cumulative thresholds: a roll below 50 gives 1, below 75 gives 2, below 90 gives 3, below 97
     * gives 4, and anything higher gives 5. A roll of 80 passes the first two checks and returns
     * 3.
     */
    private static int rollNatureReleaseCount(RandomSource random) {
        int roll = random.m_188503_(100);
        if (roll < 50) {
            return 1;
        }
        if (roll < 75) {
            return 2;
        }
        if (roll < 90) {
            return 3;
        }
        if (roll < 97) {
            return 4;
        }
        return 5;
    }

    private static CompoundTag getOrCreateData(ServerPlayer player) {
        CompoundTag persistentData = player.getPersistentData();
        // New compounds are seeded with defaults and stamped with the current version, so they
        // skip the upgrade below.
        if (!persistentData.m_128441_(ROOT_KEY)) {
            CompoundTag data = new CompoundTag();
            data.m_128379_(STARTER_ITEM_GIVEN_KEY, false);
            data.m_128359_(CLAN_KEY, "");
            data.m_128365_(CLANS_KEY, new ListTag());
            data.m_128365_(NATURE_RELEASES_KEY, new ListTag());
            data.m_128365_(KEKKEI_GENKAI_KEY, new ListTag());
            data.m_128379_(MOKUTON_INITIAL_ROLL_DONE_KEY, false);
            data.m_128405_(JUTSU_POINTS_KEY, 0);
            data.m_128405_(DATA_VERSION_KEY, CURRENT_DATA_VERSION);
            persistentData.m_128365_(ROOT_KEY, data);
        }

        CompoundTag data = persistentData.m_128469_(ROOT_KEY);
        // Current data returns here; only compounds with a lower or absent version fall through to
        // the upgrade.
        if (data.m_128451_(DATA_VERSION_KEY) >= CURRENT_DATA_VERSION) {
            return data;
        }
        // Older data: fill in missing fields and move the single clan into the clan list.
        if (!data.m_128441_(STARTER_ITEM_GIVEN_KEY)) {
            data.m_128379_(STARTER_ITEM_GIVEN_KEY, false);
        }
        if (!data.m_128441_(NAMIKAZE_REWARDS_GIVEN_KEY)) {
            data.m_128379_(NAMIKAZE_REWARDS_GIVEN_KEY, false);
        }
        if (!data.m_128441_(CLAN_KEY)) {
            data.m_128359_(CLAN_KEY, "");
        }
        // When no clan list of the expected kind exists, one is built from the single stored clan;
        // an unknown key leaves it empty.
        if (!data.m_128425_(CLANS_KEY, 9)) {
            ListTag clans = new ListTag();
            ShinobiClan legacyClan = ShinobiClan.fromKey(data.m_128461_(CLAN_KEY));
            if (legacyClan != null) {
                clans.add(StringTag.m_129297_(legacyClan.key()));
            }
            data.m_128365_(CLANS_KEY, clans);
        }
        if (!data.m_128425_(NATURE_RELEASES_KEY, 9)) {
            data.m_128365_(NATURE_RELEASES_KEY, new ListTag());
        }
        if (!data.m_128425_(KEKKEI_GENKAI_KEY, 9)) {
            data.m_128365_(KEKKEI_GENKAI_KEY, new ListTag());
        }
        if (!data.m_128441_(MOKUTON_INITIAL_ROLL_DONE_KEY)) {
            data.m_128379_(MOKUTON_INITIAL_ROLL_DONE_KEY, false);
        }
        if (!data.m_128441_(JUTSU_POINTS_KEY)) {
            data.m_128405_(JUTSU_POINTS_KEY, 0);
        }
        // The version is stamped last, so each compound is upgraded only once.
        data.m_128405_(DATA_VERSION_KEY, CURRENT_DATA_VERSION);
        return data;
    }
}
