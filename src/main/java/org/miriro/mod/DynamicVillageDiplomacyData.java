/*
 * Keeps diplomacy between pairs of villages: a relation, a score held in -100..100, and tick
 * values for war start, alliance start, non-aggression expiry and insult cooldown expiry, each in
 * its own map under a pairKey key. get always resolves one shared instance from m_129783_ of the
 * server, and the first call merges in the per-level copies. Mutators keep the maps consistent;
 * for example, setRelation drops timers that no longer match the new relation, and each change
 * calls m_77762_. tick expires pacts and insult cooldowns, removeVillage purges one village's
 * pairs, and m_7176_ and load turn every map into nested CompoundTags and back.
 */
package org.miriro.mod;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class DynamicVillageDiplomacyData extends SavedData {
    /**
     * The same name is used for the shared copy and for each per-level copy read during migration,
     * so both lookups use one storage entry per level.
     */
    private static final String DATA_NAME = "naruto_shinobi_nations_dynamic_diplomacy";
    /**
     * All six maps use pairKey keys, so argument order never matters; a missing entry reads as
     * PEACE, score 0 or no timer.
     */
    private final Map<String, VillageRelation> relations = new HashMap<>();
    private final Map<String, Integer> scores = new HashMap<>();
    private final Map<String, Long> nonAggressionUntil = new HashMap<>();
    private final Map<String, Long> warStartedAt = new HashMap<>();
    private final Map<String, Long> allianceStartedAt = new HashMap<>();
    private final Map<String, Long> insultCooldowns = new HashMap<>();
    /**
     * Saved and reloaded with the rest of the data, so the merge runs once per save rather than on
     * every get.
     */
    private boolean legacyMigrationComplete;

    public static DynamicVillageDiplomacyData get(ServerLevel level) {
        // Storage always comes from m_129783_ of the server, whichever level was passed in, so
        // every level sees the same relations.
        ServerLevel storageLevel = level.m_7654_().m_129783_();
        DynamicVillageDiplomacyData canonical = storageLevel.m_8895_().m_164861_(DynamicVillageDiplomacyData::load, DynamicVillageDiplomacyData::new, DATA_NAME);
        // Runs on every get; once the flag is set it returns at once.
        canonical.migrateLegacyDimensionData(level.m_7654_());
        return canonical;
    }

    // Merges data previously stored per dimension into the overworld copy, once.
    private void migrateLegacyDimensionData(MinecraftServer server) {
        if (legacyMigrationComplete) return;
        ServerLevel overworld = server.m_129783_();
        for (ServerLevel candidate : server.m_129785_()) {
            // The shared copy is skipped so it is never merged into itself.
            if (candidate == overworld) continue;
            DynamicVillageDiplomacyData legacy = candidate.m_8895_()
                    .m_164861_(DynamicVillageDiplomacyData::load, DynamicVillageDiplomacyData::new, DATA_NAME);
            // putIfAbsent keeps entries already in the shared copy; when two legacy levels hold
            // the same pair, the level iterated first wins.
            legacy.relations.forEach(relations::putIfAbsent);
            legacy.scores.forEach(scores::putIfAbsent);
            legacy.nonAggressionUntil.forEach(nonAggressionUntil::putIfAbsent);
            legacy.warStartedAt.forEach(warStartedAt::putIfAbsent);
            legacy.allianceStartedAt.forEach(allianceStartedAt::putIfAbsent);
            legacy.insultCooldowns.forEach(insultCooldowns::putIfAbsent);
        }
        // The flag is set after all levels are merged and is saved together with the merged maps.
        legacyMigrationComplete = true;
        m_77762_();
    }

    public VillageRelation relation(String first, String second) {
        // A village paired with itself counts as allied with score 100; the setters ignore such
        // pairs, so these values are never stored.
        if (first.equals(second)) return VillageRelation.ALLIANCE;
        return relations.getOrDefault(pairKey(first, second), VillageRelation.PEACE);
    }

    public int score(String first, String second) {
        if (first.equals(second)) return 100;
        return scores.getOrDefault(pairKey(first, second), 0);
    }

    public void setScore(String first, String second, int value) {
        if (first.equals(second)) return;
        // Clamps to -100..100: 150 stores 100 and -130 stores -100.
        scores.put(pairKey(first, second), Math.max(-100, Math.min(100, value)));
        m_77762_();
    }

    public void addScore(String first, String second, int amount) {
        // Example: an allied pair at 45 with amount -20 computes 25, and the alliance floor then
        // lifts it to 40.
        int updated = Math.max(-100, Math.min(100, score(first, second) + amount));
        if (relation(first, second) == VillageRelation.ALLIANCE) {
            updated = Math.max(40, updated);
        }
        setScore(first, second, updated);
    }

    public void setRelation(String first, String second, VillageRelation relation) {
        if (first.equals(second)) return;
        String pair = pairKey(first, second);
        relations.put(pair, relation);
        // Timers that belong to other relations are cleared so relationLockRemaining never reads a
        // stale start or expiry.
        if (relation != VillageRelation.NON_AGGRESSION) nonAggressionUntil.remove(pair);
        if (relation != VillageRelation.WAR) warStartedAt.remove(pair);
        if (relation != VillageRelation.ALLIANCE) allianceStartedAt.remove(pair);
        // Alliances keep a score of at least 40, the same floor addScore applies.
        if (relation == VillageRelation.ALLIANCE && score(first, second) < 40) {
            setScore(first, second, 40);
        }
        m_77762_();
    }

    public void declareWar(String first, String second, long now) {
        setRelation(first, second, VillageRelation.WAR);
        // Restarts the 720000-tick lock, even when the pair was already at war.
        warStartedAt.put(pairKey(first, second), now);
        m_77762_();
    }

    public void formAlliance(String first, String second, long now) {
        setRelation(first, second, VillageRelation.ALLIANCE);
        allianceStartedAt.put(pairKey(first, second), now);
        m_77762_();
    }

    public boolean endAlliance(String first, String second, long now) {
        // Fails while the alliance lock runs: an alliance formed at tick 1000 cannot end before
        // tick 721000.
        if (relation(first, second) != VillageRelation.ALLIANCE || relationLockRemaining(first, second, now) > 0L) {
            return false;
        }
        // Setting PEACE also removes the pair's allianceStartedAt entry.
        setRelation(first, second, VillageRelation.PEACE);
        return true;
    }

    public void formNonAggression(String first, String second, long now, int days) {
        setRelation(first, second, VillageRelation.NON_AGGRESSION);
        // Each day is 24000 ticks, with at least one day: days 0 or -3 give now + 24000, and days
        // 5 give now + 120000.
        nonAggressionUntil.put(pairKey(first, second), now + Math.max(1, days) * 24_000L);
        m_77762_();
    }

    public long relationLockRemaining(String first, String second, long now) {
        // Ticks left before the current relation may change; PEACE and any other relation have no
        // lock.
        return switch (relation(first, second)) {
            case WAR -> remaining(warStartedAt, first, second, now, 720_000L);
            case ALLIANCE -> remaining(allianceStartedAt, first, second, now, 720_000L);
            // Uses the stored absolute expiry; no entry gives 0.
            case NON_AGGRESSION -> Math.max(0L, nonAggressionUntil.getOrDefault(pairKey(first, second), 0L) - now);
            default -> 0L;
        };
    }

    public long insultCooldownRemaining(String first, String second, long now) {
        // The stored value is an absolute expiry tick, not a duration, so this is 0 once it has
        // passed or when there is no entry.
        return Math.max(0L, insultCooldowns.getOrDefault(pairKey(first, second), 0L) - now);
    }

    /**
     * expires is an absolute tick; tick removes the entry once now reaches it.
     */
    public void markInsult(String first, String second, long expires) {
        insultCooldowns.put(pairKey(first, second), expires);
        m_77762_();
    }

    public void removeVillage(String villageKey) {
        // Null or blank keys are ignored.
        if (villageKey == null || villageKey.isBlank()) return;
        // The non-short-circuit |= makes every map get purged, and m_77762_ runs only if some
        // entry was removed.
        boolean changed = relations.keySet().removeIf(pair -> containsVillage(pair, villageKey));
        changed |= scores.keySet().removeIf(pair -> containsVillage(pair, villageKey));
        changed |= nonAggressionUntil.keySet().removeIf(pair -> containsVillage(pair, villageKey));
        changed |= warStartedAt.keySet().removeIf(pair -> containsVillage(pair, villageKey));
        changed |= allianceStartedAt.keySet().removeIf(pair -> containsVillage(pair, villageKey));
        changed |= insultCooldowns.keySet().removeIf(pair -> containsVillage(pair, villageKey));
        if (changed) m_77762_();
    }

    public void tick(long now) {
        boolean changed = false;
        // Iterates a copy of the keys because entries are removed inside the loop.
        for (String pair : List.copyOf(nonAggressionUntil.keySet())) {
            if (nonAggressionUntil.get(pair) <= now) {
                nonAggressionUntil.remove(pair);
                // Turns the pair to PEACE only while it is still NON_AGGRESSION; otherwise only
                // the leftover expiry is dropped.
                if (relations.get(pair) == VillageRelation.NON_AGGRESSION) relations.put(pair, VillageRelation.PEACE);
                changed = true;
            }
        }
        // Drops insult cooldowns whose expiry tick has been reached.
        changed |= insultCooldowns.entrySet().removeIf(entry -> entry.getValue() <= now);
        if (changed) m_77762_();
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128379_("LegacyMigrationComplete", legacyMigrationComplete);
        CompoundTag relationTag = new CompoundTag();
        // Relations are saved as enum names under the pair key.
        relations.forEach((key, value) -> relationTag.m_128359_(key, value.name()));
        tag.m_128365_("Relations", relationTag);
        writeInts(tag, "Scores", scores);
        writeLongs(tag, "NonAggressionUntil", nonAggressionUntil);
        writeLongs(tag, "WarStartedAt", warStartedAt);
        writeLongs(tag, "AllianceStartedAt", allianceStartedAt);
        writeLongs(tag, "InsultCooldowns", insultCooldowns);
        return tag;
    }

    private static DynamicVillageDiplomacyData load(CompoundTag tag) {
        DynamicVillageDiplomacyData data = new DynamicVillageDiplomacyData();
        data.legacyMigrationComplete = tag.m_128471_("LegacyMigrationComplete");
        CompoundTag relationTag = tag.m_128469_("Relations");
        // Reverses m_7176_: each relation name goes back through VillageRelation.fromName, and
        // each other section refills its matching map.
        relationTag.m_128431_().forEach(key -> data.relations.put(key, VillageRelation.fromName(relationTag.m_128461_(key))));
        readInts(tag, "Scores", data.scores);
        readLongs(tag, "NonAggressionUntil", data.nonAggressionUntil);
        readLongs(tag, "WarStartedAt", data.warStartedAt);
        readLongs(tag, "AllianceStartedAt", data.allianceStartedAt);
        readLongs(tag, "InsultCooldowns", data.insultCooldowns);
        data.m_77760_(false);
        return data;
    }

    private static long remaining(Map<String, Long> starts, String first, String second, long now, long duration) {
        Long started = starts.get(pairKey(first, second));
        // Example: start 5000, duration 720000 and now 10000 give 715000; no start entry gives 0.
        return started == null ? 0L : Math.max(0L, started + duration - now);
    }

    // Order-independent key for a pair of villages.
    private static String pairKey(String first, String second) {
        // Orders the two names so that ("b", "a") and ("a", "b") both give "a||b".
        return first.compareTo(second) <= 0 ? first + "||" + second : second + "||" + first;
    }

    private static boolean containsVillage(String pair, String villageKey) {
        // Splits at the first "||" and matches either side exactly; a key without the separator
        // never matches.
        int separator = pair.indexOf("||");
        return separator >= 0 && (pair.substring(0, separator).equals(villageKey) || pair.substring(separator + 2).equals(villageKey));
    }

    private static void writeInts(CompoundTag root, String name, Map<String, Integer> values) {
        CompoundTag child = new CompoundTag();
        values.forEach(child::m_128405_);
        root.m_128365_(name, child);
    }

    private static void readInts(CompoundTag root, String name, Map<String, Integer> values) {
        CompoundTag child = root.m_128469_(name);
        child.m_128431_().forEach(key -> values.put(key, child.m_128451_(key)));
    }

    private static void writeLongs(CompoundTag root, String name, Map<String, Long> values) {
        CompoundTag child = new CompoundTag();
        values.forEach(child::m_128356_);
        root.m_128365_(name, child);
    }

    private static void readLongs(CompoundTag root, String name, Map<String, Long> values) {
        CompoundTag child = root.m_128469_(name);
        child.m_128431_().forEach(key -> values.put(key, child.m_128454_(key)));
    }
}
