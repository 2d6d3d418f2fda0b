/*
 * Decides what a player's interaction with an NPC of the same village does, and checks the choices
 * the player sends back. interact first delivers to and tries to turn in an active mission.
 * Without one, it compares the NPC's effective rank from VillageGovernanceData with the player's
 * rank, then opens a command panel for an NPC with a lower ordinal or a mission list for one with
 * a higher ordinal, both through open. handleSelection repeats the village and rank checks before
 * it accepts a mission or changes follow state through SquadManager, so the checks hold for each
 * packet and not only when the panel was opened.
 */
package org.miriro.mod;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.PacketDistributor;

public final class MissionManager {
    private MissionManager() {}

    public static boolean interact(ServerPlayer player, NarutoNpcEntity npc) {
        ShinobiVillage playerVillage = PlayerNinjaProgressData.village(player);
        ShinobiVillage npcVillage = VillageAffiliation.of(npc.getVariant());
        // This is the only place that returns false: the player has no village or the NPC's
        // village differs. Every other path returns true.
        if (playerVillage == null || npcVillage != playerVillage) return false;
        // An active mission takes priority over rank. deliver runs before tryTurnIn, and progress
        // is sent only when the turn-in does not succeed.
        if (PlayerMissionData.hasActive(player)) {
            PlayerMissionData.deliver(player, npc);
            if (!PlayerMissionData.tryTurnIn(player, npc)) {
                PlayerMissionData.sendProgress(player);
            }
            return true;
        }
        NinjaRank playerRank = PlayerNinjaProgressData.rank(player);
        NinjaRank npcRank = effectiveNpcRank(player, npc);
        // When the NPC's ordinal is below the player's, a command panel opens with no missions.
        // following is true only when the player is the NPC's commander and its order is FOLLOW.
        if (npcRank.ordinal() < playerRank.ordinal()) {
            boolean following = player.m_20148_().equals(npc.getCommanderUuid())
                    && npc.getShinobiOrder() == NarutoNpcEntity.ShinobiOrder.FOLLOW;
            open(player, npc, npcRank, true, following, List.of());
            return true;
        }
        if (npcRank.ordinal() > playerRank.ordinal()) {
            List<String> offers = missionOffers(player, playerRank);
            // An empty offer list opens nothing, yet the interaction still counts as handled;
            // equal ranks also fall through to true with no panel.
            if (!offers.isEmpty()) {
                open(player, npc, npcRank, false, false, offers);
            }
            return true;
        }
        return true;
    }

    public static void handleSelection(
            ServerPlayer player,
            NarutoNpcEntity npc,
            ServerboundNpcInteractionPacket.Action action,
            String missionKey) {
        ShinobiVillage playerVillage = PlayerNinjaProgressData.village(player);
        ShinobiVillage npcVillage = VillageAffiliation.of(npc.getVariant());
        if (playerVillage == null || npcVillage != playerVillage) return;
        NinjaRank playerRank = PlayerNinjaProgressData.rank(player);
        NinjaRank npcRank = effectiveNpcRank(player, npc);
        if (action == ServerboundNpcInteractionPacket.Action.ACCEPT_MISSION) {
            // Acceptance needs no active mission and an NPC ordinal above the player's, the same
            // condition under which interact offers missions.
            if (PlayerMissionData.hasActive(player) || npcRank.ordinal() <= playerRank.ordinal()) return;
            MissionTemplate template = MissionTemplate.fromKey(missionKey);
            NinjaRank offeredRank = playerRank == NinjaRank.ACADEMY_STUDENT ? NinjaRank.GENIN : playerRank;
            // The key must name a template of the offered rank, where ACADEMY_STUDENT players get
            // GENIN templates; an unknown key or one of another rank is ignored.
            if (template == null || template.rank() != offeredRank) return;
            PlayerMissionData.assign(player, template, npc.m_20183_(), npc.m_20148_());
            return;
        }
        // FOLLOW and STOP_FOLLOW need the NPC's ordinal strictly below the player's, matching the
        // command-panel case in interact. STOP_FOLLOW also needs the player to be the NPC's
        // current commander.
        if (npcRank.ordinal() >= playerRank.ordinal()) return;
        if (action == ServerboundNpcInteractionPacket.Action.FOLLOW) {
            SquadManager.recruit(player, npc, true);
        } else if (action == ServerboundNpcInteractionPacket.Action.STOP_FOLLOW
                && player.m_20148_().equals(npc.getCommanderUuid())) {
            SquadManager.release(player, npc, true);
        }
    }

    private static List<String> missionOffers(ServerPlayer player, NinjaRank playerRank) {
        NinjaRank offeredRank = playerRank == NinjaRank.ACADEMY_STUDENT ? NinjaRank.GENIN : playerRank;
        List<MissionTemplate> pool = new ArrayList<>();
        List<String> recent = PlayerMissionData.recent(player);
        for (MissionTemplate template : MissionTemplate.values()) {
            if (template.rank() == offeredRank && !recent.contains(template.key())) pool.add(template);
        }
        // When fewer than three non-recent templates remain, recent ones of the same rank are
        // added back, skipping those already pooled. Example: five GENIN templates with three
        // recent give a pool of two, topped up to five, and three are returned after shuffling. A
        // rank with fewer than three templates yields fewer keys.
        if (pool.size() < 3) {
            for (MissionTemplate template : MissionTemplate.values()) {
                if (template.rank() == offeredRank && !pool.contains(template)) pool.add(template);
            }
        }
        // The shuffle seed is drawn from the player's m_217043_() source, so each call shuffles
        // with a new seed.
        Collections.shuffle(pool, new Random(player.m_217043_().m_188505_()));
        return pool.stream().limit(3).map(MissionTemplate::key).toList();
    }

    private static void open(
            ServerPlayer player,
            NarutoNpcEntity npc,
            NinjaRank rank,
            boolean commandMode,
            boolean following,
            List<String> missions) {
        // Sent only to this player: the NPC's m_19879_ id, its display name text, the rank's key,
        // both flags and the mission keys.
        ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new ClientboundNpcInteractionPacket(
                        npc.m_19879_(), npc.m_5446_().getString(), rank.key(), commandMode, following, missions));
    }

    private static NinjaRank effectiveNpcRank(ServerPlayer player, NarutoNpcEntity npc) {
        // Both entry points use this, so the rank they compare is the one VillageGovernanceData
        // holds for the NPC's variant in the player's level.
        return VillageGovernanceData.get(player.m_284548_()).effectiveNpcRank(npc.getVariant());
    }
}
