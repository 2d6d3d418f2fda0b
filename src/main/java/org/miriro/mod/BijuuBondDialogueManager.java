/*
 * Delivers periodic host–bijuu conversations, driven by a per-player tick. Each tick first sends
 * the next queued line of any running conversation. Then, for players with sealed bijuu, it tracks
 * the day number and the next of four talk slots in the player's persistent NBT, raises ready
 * bonds to stage four, and starts an eight-line conversation once the next slot's time of day has
 * passed. Queued lines live in a static map keyed by player UUID and are spaced 60 game ticks
 * apart; clear drops a player's queue.
 */
package org.miriro.mod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Periodic conversations between a host and its sealed Bijuu, shown at fixed
 * times of the in-game day and delivered one line at a time.
 */
public final class BijuuBondDialogueManager {
    private static final String ROOT = "MiriRoBijuuDialogue";
    private static final String DAY = "day";
    private static final String SLOT = "slot";
    /**
     * Ticks within a 24000-tick day at which slots 0 to 3 fire, in ascending order as the
     * slot-skipping loop requires.
     */
    private static final int[] TALK_TIMES = {3200, 8800, 14600, 20400};
    private static final int LINE_INTERVAL_TICKS = 60;
    /**
     * Held only in memory, so unfinished conversations do not survive a server restart; each
     * player has at most one entry.
     */
    private static final Map<UUID, PendingConversation> PENDING =
        new HashMap<>();

    private BijuuBondDialogueManager() {}

    public static void tick(ServerPlayer player) {
        // Runs before the sealed check, so a conversation already started still finishes after its
        // bijuu are gone.
        tickPendingConversation(player);
        List<BijuuType> sealed = PlayerBijuuData.sealedTypes(player);
        if (sealed.isEmpty()) return;
        // floorMod keeps dayTick within 0..23999 even for negative day times.
        long day = player.m_9236_().m_46468_() / 24_000L;
        int dayTick = (int) Math.floorMod(
            player.m_9236_().m_46468_(), 24_000L);
        // The compound is written back below after each change, since a missing ROOT yields a tag
        // that is not yet stored.
        CompoundTag state =
            player.getPersistentData().m_128469_(ROOT);
        // On a new day, slots whose time has already passed are skipped: at dayTick 9000 the times
        // 3200 and 8800 are behind, so the slot becomes 2 and waits for 14600.
        if (state.m_128454_(DAY) != day) {
            state.m_128356_(DAY, day);
            int elapsedSlots = 0;
            while (elapsedSlots < TALK_TIMES.length &&
                   TALK_TIMES[elapsedSlots] < dayTick) elapsedSlots++;
            state.m_128405_(SLOT, elapsedSlots);
            player.getPersistentData().m_128365_(ROOT, state);
        }
        unlockCompletedBonds(player, sealed);
        int slot = state.m_128451_(SLOT);
        // At most one conversation starts per call, and only on player ticks divisible by 20, so
        // the start can lag the slot time by up to 19 ticks.
        if (slot >= TALK_TIMES.length ||
            dayTick < TALK_TIMES[slot] ||
            player.f_19797_ % 20 != 0) return;
        // The focus bijuu rotates with day and slot: with 3 sealed, day 5 and slot 1 pick index (5
        // + 1) mod 3 = 0.
        BijuuType focus = sealed.get(
            Math.floorMod((int) day + slot, sealed.size()));
        showConversation(player, sealed, focus, slot);
        PlayerBijuuData.markDialogue(player, focus, day);
        state.m_128405_(SLOT, slot + 1);
        player.getPersistentData().m_128365_(ROOT, state);
    }

    private static void unlockCompletedBonds(
        ServerPlayer player, List<BijuuType> sealed
    ) {
        for (BijuuType type : sealed) {
            if (
                PlayerBijuuData.unlockedStage(player, type) < 4 &&
                    PlayerBijuuData.bondReady(player, type)
            ) {
                PlayerBijuuData.setUnlockedStage(player, type, 4);
                player.m_213846_(Component.m_237110_(
                    "message.naruto_shinobi_nations.bijuu.bond_stage_four",
                    name(type)).m_130940_(ChatFormatting.GOLD));
            }
        }
    }

    /**
     * Phase is elapsed bond days scaled to 0..3: needing 10 days with 6 elapsed gives min(3, 24 /
     * 10) = 2, and a need of 1 or less is always phase 3. The second speaker is offset from the
     * focus by 1 to size-1 positions, so it differs from the focus whenever two or more are
     * sealed. With focus index 2 of 3 and a random 1, the second is (2 + 1 + 1) mod 3 = 1.
     */
    private static void showConversation(
        ServerPlayer player, List<BijuuType> sealed,
        BijuuType focus, int slot
    ) {
        long elapsed = player.m_9236_().m_46468_() / 24_000L -
            PlayerBijuuData.sealedDay(player, focus);
        int needed = PlayerBijuuData.bondDays(player, focus);
        int phase = needed <= 1
            ? 3 : (int) Math.min(3L, elapsed * 4L / needed);
        boolean group = sealed.size() > 1 &&
            ((slot + player.m_217043_().m_188503_(2)) & 1) == 0;
        int variant = player.m_217043_().m_188503_(3);
        BijuuType second = sealed.size() < 2 ? focus : sealed.get(
            (sealed.indexOf(focus) + 1 +
             player.m_217043_().m_188503_(sealed.size() - 1)) %
                sealed.size());
        String base =
            "message.naruto_shinobi_nations.bijuu.dialogue." +
            (group ? "group" : "single") + "." + phase + "." +
            variant + ".";
        player.m_213846_(Component.m_237115_(
            "message.naruto_shinobi_nations.bijuu.dialogue.divider")
            .m_130940_(ChatFormatting.GOLD));
        List<Component> lines =
            new ArrayList<>(8);
        for (int line = 1; line <= 8; line++) {
            lines.add(Component.m_237110_(
                base + line, name(focus), name(second),
                player.m_5446_()).m_130940_(
                    line % 2 == 0 ? ChatFormatting.GRAY : ChatFormatting.GOLD));
        }
        player.m_213846_(lines.get(0));
        // Replaces any unfinished conversation. The queue uses game time, while the slots use day
        // time.
        PENDING.put(player.m_20148_(),
            new PendingConversation(lines, 1,
                player.m_9236_().m_46467_() + LINE_INTERVAL_TICKS));
    }

    /**
     * Sends at most one line per call, then requeues the rest 60 ticks later or drops the entry
     * after the last line.
     */
    private static void tickPendingConversation(ServerPlayer player) {
        PendingConversation pending = PENDING.get(player.m_20148_());
        if (pending == null ||
            player.m_9236_().m_46467_() < pending.nextLineTick()) return;
        player.m_213846_(pending.lines().get(pending.nextLine()));
        int nextLine = pending.nextLine() + 1;
        if (nextLine >= pending.lines().size()) {
            PENDING.remove(player.m_20148_());
        } else {
            PENDING.put(player.m_20148_(),
                new PendingConversation(pending.lines(), nextLine,
                    player.m_9236_().m_46467_() + LINE_INTERVAL_TICKS));
        }
    }

    public static void clear(ServerPlayer player) {
        PENDING.remove(player.m_20148_());
    }

    private static Component name(BijuuType type) {
        return Component.m_237115_(
            "bijuu.naruto_shinobi_nations." + type.key());
    }

    /**
     * Immutable snapshot; each step stores a new record with the next index and due tick.
     */
    private record PendingConversation(
        List<Component> lines, int nextLine, long nextLineTick
    ) {}
}
