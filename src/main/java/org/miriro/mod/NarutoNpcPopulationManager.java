/*
 * Decides whether a Naruto NPC may join a level, using server-wide counts held in
 * NarutoNpcPopulationData, and keeps that data in step with each level's NarutoWorldData.
 * allowJoin is the gate. Shadow clones and manually spawned NPCs pass at once. Retired UUIDs and
 * NPCs saved under an older reset generation are refused. Registered members pass without further
 * checks, and new NPCs are tested against the rogue cap, the unique-owner rule and the village cap
 * before they are registered. onPermanentRemoval unregisters an NPC, and resetAll begins a new
 * reset generation, so NPCs saved before the reset fail the generation check when they load again.
 */
package org.miriro.mod;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class NarutoNpcPopulationManager {

    /**
     * Counted per village from registered members; once a village holds 100, a generic NPC is
     * refused and a unique one must first push out a generic member.
     */
    public static final int MAX_SHINOBI_PER_VILLAGE = 100;
    /**
     * Counted across the whole server, not per level; a rogue ninja arriving while 50 are
     * registered is refused.
     */
    public static final int MAX_ROGUE_NINJA_SERVER_WIDE = 50;

    private NarutoNpcPopulationManager() {}

    /**
     * Returns false to keep the NPC out. A retired UUID is refused and passed to consumeRetired
     * before any generation binding or registration happens.
     */
    public static boolean allowJoin(ServerLevel level, NarutoNpcEntity npc) {
        if (npc.isShadowClone()) return true;
        if (npc.wasManuallySpawned()) return true;
        MinecraftServer server = level.m_7654_();
        NarutoNpcPopulationData data = NarutoNpcPopulationData.get(server);
        long generation = data.resetGeneration();
        if (data.isRetired(npc.m_20148_())) {
            data.consumeRetired(npc.m_20148_());
            return false;
        }
        // NPCs saved before the last administrative reset are not allowed back in.
        if (npc.wasLoadedFromNpcSave() && npc.getNpcResetGeneration() < generation) return false;
        // Binding only after the generation check lets an admitted NPC carry the current
        // generation into its save, so it passes the check on later loads until another reset
        // raises the generation.
        npc.bindNpcResetGeneration(generation);

        NarutoNpcPopulationData.Member existing = data.member(npc.m_20148_());
        // Registered members skip every cap, so an NPC that already counts toward a cap is not
        // refused by that cap when it loads again.
        if (existing != null) return true;

        NarutoNpcVariant variant = npc.getVariant();
        if (variant == NarutoNpcVariant.ROGUE_NINJA
                && data.population(NarutoNpcVariant.ROGUE_NINJA) >= MAX_ROGUE_NINJA_SERVER_WIDE) {
            return false;
        }
        // A unique variant has at most one owner UUID; any other entity of that variant is
        // refused, while the owner itself reloading passes.
        if (variant.unique()) {
            UUID owner = data.uniqueOwner(variant);
            if (owner != null && !owner.equals(npc.m_20148_())) return false;
        }

        ShinobiVillage village = VillageAffiliation.of(variant);
        if (village != null && data.population(village) >= MAX_SHINOBI_PER_VILLAGE) {
            // A full village only makes room for a unique character, by retiring a generic member.
            if (!variant.unique()) return false;
            // For example, a village at 100 with a unique arriving: one generic member is retired,
            // and its loaded entity, if any, is handled by discardLoadedNpc; with no generic
            // member to retire the unique is refused.
            UUID retired = data.retireOneGeneric(village);
            if (retired == null) return false;
            discardLoadedNpc(server, retired);
        }

        // NPCs with no village that are neither unique nor rogue are admitted untracked, so they
        // count toward no cap.
        if (village != null || variant.unique() || variant == NarutoNpcVariant.ROGUE_NINJA) {
            data.register(npc.m_20148_(), variant, village);
        }
        if (variant.unique()) {
            // Uniques are also recorded in this level's NarutoWorldData with their position, which
            // isUniquePresent reads.
            NarutoWorldData.get(level).markSpawned(variant, npc.m_20148_(), npc.m_20183_());
        }
        return true;
    }

    public static void onPermanentRemoval(NarutoNpcEntity npc) {
        // Returns early when m_5776_ reports true or for shadow clones, which allowJoin never
        // registers.
        if (npc.m_9236_().m_5776_() || npc.isShadowClone()) return;
        MinecraftServer server = npc.m_20194_();
        if (server != null) NarutoNpcPopulationData.get(server).unregister(npc.m_20148_());
    }

    public static int population(ServerLevel level, ShinobiVillage village) {
        return NarutoNpcPopulationData.get(level.m_7654_()).population(village);
    }

    /**
     * Either source is enough: registration in the population data, or an alive record in this
     * level's world data.
     */
    public static boolean isUniquePresent(ServerLevel level, NarutoNpcVariant variant) {
        return NarutoNpcPopulationData.get(level.m_7654_()).containsVariant(variant)
                || NarutoWorldData.get(level).isAlive(variant);
    }

    /**
     * Returns the number of NPCs handled, or -1 when the m_20310_(2) check fails or there is no
     * server. The reset generation is advanced first, so that every NPC saved before this call is
     * refused by allowJoin on load.
     */
    public static int resetAll(ServerPlayer requester) {
        if (!requester.m_20310_(2)) {
            requester.m_213846_(ModText.text("message.reset_npcs.no_permission"));
            return -1;
        }
        MinecraftServer server = requester.m_20194_();
        if (server == null) return -1;

        NarutoNpcPopulationData.get(server).beginAdministrativeReset();
        // Matching entities are gathered in a first pass and acted on in a second, so the loop
        // over each level's entities finishes before any of them is changed.
        List<NarutoNpcEntity> loaded = new ArrayList<>();
        for (ServerLevel level : server.m_129785_()) {
            for (Entity entity : level.m_8583_()) {
                if (entity instanceof NarutoNpcEntity npc) loaded.add(npc);
            }
        }
        for (NarutoNpcEntity npc : loaded) npc.m_146870_();
        // Clears both unique tracking and the natural zone counts in every level.
        for (ServerLevel level : server.m_129785_()) NarutoWorldData.get(level).resetNpcTracking();

        requester.m_213846_(ModText.text("message.reset_npcs.complete", loaded.size()));
        MiriRoMod.LOGGER.info(
                "Reset {} loaded Naruto NPCs across all dimensions at the request of {}.",
                loaded.size(), requester.m_36316_().getName());
        return loaded.size();
    }

    /**
     * Searches the levels in order and stops at the first NarutoNpcEntity found under the UUID; a
     * UUID that is not loaded anywhere is left alone.
     */
    private static void discardLoadedNpc(MinecraftServer server, UUID uuid) {
        for (ServerLevel level : server.m_129785_()) {
            Entity entity = level.m_8791_(uuid);
            if (entity instanceof NarutoNpcEntity npc) {
                npc.m_146870_();
                return;
            }
        }
    }
}
