/*
 * Lets a village or organization manager list the members of their affiliation and call them in.
 * sync builds a roster of qualifying players and NPC variants and sends it to the manager. call
 * handles a request from that roster by messaging a member player or by bringing an NPC of an
 * allowed variant to the manager. Each public method re-resolves the context from
 * VillageStorageData and checks the manager role before doing anything. Both the roster and the
 * NPC call take the allowed variants from variants, so a requested key outside that list is
 * refused.
 */
package org.miriro.mod;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.network.PacketDistributor;

public final class AffiliationRosterManager {
    private AffiliationRosterManager() {
    }

    /**
     * This is the same context-and-manager check that sync and call run first; a null context
     * means the player cannot manage.
     */
    public static boolean canManage(ServerPlayer kage) {
        VillageStorageData.Context context = VillageStorageData.context(kage);
        return context != null && VillageStorageData.isManager(kage, context);
    }

    public static void sync(ServerPlayer kage) {
        VillageStorageData.Context context = VillageStorageData.context(kage);
        if (context == null || !VillageStorageData.isManager(kage, context)) {
            kage.m_213846_(ModText.text("message.affiliation_roster.manager_only"));
            return;
        }
        // Only players from the server's m_11314_ list are considered, so members missing from it
        // never appear; names sort case-insensitively, so "alice" comes before "Bob".
        List<ClientboundAffiliationRosterPacket.PlayerEntry> players = kage.m_20194_().m_6846_().m_11314_().stream()
                .filter(player -> VillageStorageData.isMember(player, context))
                .sorted(Comparator.comparing(Player::m_6302_, String.CASE_INSENSITIVE_ORDER))
                .map(player -> new ClientboundAffiliationRosterPacket.PlayerEntry(player.m_20148_(), player.m_6302_()))
                .toList();
        // NPC entries are ordered by variant key, and each one carries the variant's unique flag.
        List<ClientboundAffiliationRosterPacket.NpcEntry> npcs = variants(context).stream()
                .sorted(Comparator.comparing(NarutoNpcVariant::key))
                .map(variant -> new ClientboundAffiliationRosterPacket.NpcEntry(variant.key(), variant.unique()))
                .toList();
        // The roster goes only to the requesting kage.
        ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> kage),
                new ClientboundAffiliationRosterPacket(context.name(), context.organization(), players, npcs));
    }

    public static void call(ServerPlayer kage, ServerboundAffiliationCallPacket packet) {
        VillageStorageData.Context context = VillageStorageData.context(kage);
        if (context == null || !VillageStorageData.isManager(kage, context)) {
            kage.m_213846_(ModText.text("message.affiliation_roster.manager_only"));
            return;
        }
        // Any type other than PLAYER takes the NPC path.
        if (packet.type() == ServerboundAffiliationCallPacket.Type.PLAYER) {
            callPlayer(kage, context, packet.target());
        } else {
            callNpc(kage, context, packet.target());
        }
    }

    private static void callPlayer(ServerPlayer kage, VillageStorageData.Context context, String rawUuid) {
        ServerPlayer player;
        // UUID.fromString throws IllegalArgumentException on malformed text; that case is handled
        // like an unknown player, so a bad target only produces the unavailable message.
        try {
            player = kage.m_20194_().m_6846_().m_11259_(UUID.fromString(rawUuid));
        } catch (IllegalArgumentException exception) {
            player = null;
        }
        // Membership is checked again here because the UUID arrives from the client.
        if (player == null || !VillageStorageData.isMember(player, context)) {
            kage.m_213846_(ModText.text("message.affiliation_roster.player_unavailable"));
            return;
        }
        player.m_213846_(ModText.text("message.affiliation_roster.kage_call", kage.m_6302_(),
                kage.m_284548_().m_46472_().m_135782_().toString(), kage.m_146903_(), kage.m_146904_(), kage.m_146907_()));
        kage.m_213846_(ModText.text("message.affiliation_roster.player_called", player.m_6302_()));
    }

    private static void callNpc(ServerPlayer kage, VillageStorageData.Context context, String rawKey) {
        NarutoNpcVariant variant = NarutoNpcVariant.fromKey(rawKey);
        // An unknown key gives null, and the contains check refuses variants outside the kage's
        // affiliation.
        if (variant == null || !variants(context).contains(variant)) {
            kage.m_213846_(ModText.text("message.affiliation_roster.npc_unavailable"));
            return;
        }
        MinecraftServer server = kage.m_20194_();
        // Loaded entities in every level are searched first. Unique variants then try the position
        // and UUID stored in NarutoWorldData. If that data still marks the NPC alive but it cannot
        // be fetched, the call is refused instead of spawning, so a unique NPC is not duplicated.
        // Non-unique variants with no loaded copy skip this step and are spawned.
        NarutoNpcEntity npc = findLoaded(server, variant);
        if (npc == null && variant.unique()) {
            npc = loadTracked(server, variant);
            if (npc == null && isTracked(server, variant)) {
                kage.m_213846_(ModText.text("message.affiliation_roster.npc_unavailable"));
                return;
            }
        }
        // Salting with the key hash makes the same variant try the same sequence of spots around a
        // given kage position.
        BlockPos destination = summonPosition(kage.m_284548_(), kage, variant.key().hashCode());
        if (npc == null) {
            npc = spawn(kage.m_284548_(), variant, destination);
        } else if (npc.m_9236_() != kage.m_284548_() || npc.m_20280_(kage) > 80 * 80) {
            UUID uuid = npc.m_20148_();
            boolean teleported = npc.m_264318_(kage.m_284548_(), destination.m_123341_() + 0.5,
                    destination.m_123342_(), destination.m_123343_() + 0.5, Set.of(), npc.m_146908_(), npc.m_146909_());
            if (teleported) {
                // After a teleport the NPC is fetched again by UUID from the kage's level; if that
                // lookup is not a NarutoNpcEntity, the old reference is kept and checked below.
                Entity migrated = kage.m_284548_().m_8791_(uuid);
                if (migrated instanceof NarutoNpcEntity migratedNpc) {
                    npc = migratedNpc;
                }
            }
        }
        // This covers spawn returning null and an entity for which m_213877_ is true, which is the
        // same flag findLoaded skips.
        if (npc == null || npc.m_213877_()) {
            kage.m_213846_(ModText.text("message.affiliation_roster.npc_unavailable"));
            return;
        }
        npc.assignOrder(kage, NarutoNpcEntity.ShinobiOrder.FOLLOW, null);
        kage.m_213846_(ModText.text("message.affiliation_roster.npc_called", variant.displayComponent()));
    }

    private static List<NarutoNpcVariant> variants(VillageStorageData.Context context) {
        List<NarutoNpcVariant> result = new ArrayList<>();
        ShinobiVillage village = context.kind() == VillageStorageData.Kind.STANDARD_VILLAGE
                ? ShinobiVillage.fromKey(context.detail()) : null;
        // Lowercasing with Locale.ROOT keeps the match independent of the default locale, so a
        // detail such as "The Akatsuki" matches. Any other kind leaves both conditions false,
        // which gives an empty list, so no NPCs are listed and every NPC call is refused.
        boolean akatsuki = context.kind() == VillageStorageData.Kind.ORGANIZATION
                && context.detail().toLowerCase(Locale.ROOT).contains("akatsuki");
        for (NarutoNpcVariant variant : NarutoNpcVariant.values()) {
            if ((village != null && VillageAffiliation.of(variant) == village)
                    || (akatsuki && variant.faction() == NarutoNpcVariant.Faction.AKATSUKI)) {
                result.add(variant);
            }
        }
        return result;
    }

    /**
     * Returns the first match in level and entity iteration order; when several copies of a
     * variant exist, that order decides which one is used.
     */
    private static NarutoNpcEntity findLoaded(MinecraftServer server, NarutoNpcVariant variant) {
        for (ServerLevel level : server.m_129785_()) {
            for (Entity entity : level.m_8583_()) {
                if (entity instanceof NarutoNpcEntity npc && npc.getVariant() == variant && !npc.m_213877_()) {
                    return npc;
                }
            }
        }
        return null;
    }

    /**
     * A level is skipped unless its data marks the variant alive and stores both a position and a
     * UUID. A LOOKUP_TICKET keyed by the UUID is added at the stored chunk before the UUID lookup.
     * The first level that yields a NarutoNpcEntity wins, and the method returns null when none
     * does.
     */
    private static NarutoNpcEntity loadTracked(MinecraftServer server, NarutoNpcVariant variant) {
        for (ServerLevel level : server.m_129785_()) {
            NarutoWorldData data = NarutoWorldData.get(level);
            BlockPos position = data.position(variant);
            UUID uuid = data.uuid(variant);
            if (!data.isAlive(variant) || position == null || uuid == null) {
                continue;
            }
            level.m_7726_().m_8387_(NarutoNpcEntity.LOOKUP_TICKET, new ChunkPos(position), 2, uuid);
            Entity entity = level.m_8791_(uuid);
            if (entity instanceof NarutoNpcEntity npc) {
                return npc;
            }
        }
        return null;
    }

    /**
     * These are the same three conditions loadTracked requires, so true after a null from
     * loadTracked means the NPC is recorded but could not be fetched.
     */
    private static boolean isTracked(MinecraftServer server, NarutoNpcVariant variant) {
        for (ServerLevel level : server.m_129785_()) {
            NarutoWorldData data = NarutoWorldData.get(level);
            if (data.isAlive(variant) && data.position(variant) != null && data.uuid(variant) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null when the entity type creates nothing or when m_7967_ rejects the entity;
     * callNpc then reports the NPC as unavailable.
     */
    private static NarutoNpcEntity spawn(ServerLevel level, NarutoNpcVariant variant, BlockPos position) {
        NarutoNpcEntity npc = ModEntities.NARUTO_NPC.get().m_20615_(level);
        if (npc == null) {
            return null;
        }
        npc.setVariant(variant);
        npc.m_7678_(position.m_123341_() + 0.5, position.m_123342_(), position.m_123343_() + 0.5,
                level.m_213780_().m_188501_() * 360.0F, 0.0F);
        npc.m_6518_(level, level.m_6436_(position), MobSpawnType.EVENT, null, null);
        return level.m_7967_(npc) ? npc : null;
    }

    private static BlockPos summonPosition(ServerLevel level, ServerPlayer kage, int salt) {
        // Up to 16 candidates are tried. With salt 100, attempt 0 gives 100° at distance 70 + 1 =
        // 71, and attempt 1 gives 183° at distance 70 + (107 mod 11 = 8) = 78. floorMod keeps
        // negative hash values in 0..359 and 0..10, so the distance always stays between 70 and
        // 80.
        for (int attempt = 0; attempt < 16; attempt++) {
            double angle = Math.floorMod(salt + attempt * 83, 360) * Math.PI / 180.0;
            int distance = 70 + Math.floorMod(salt + attempt * 7, 11);
            int x = (int) Math.floor(kage.m_20185_() + Math.cos(angle) * distance);
            int z = (int) Math.floor(kage.m_20189_() + Math.sin(angle) * distance);
            // Shifting x and z right by 4 is floor division by 16, so x = -1 maps to chunk -1;
            // that chunk is passed to m_6325_ before the heightmap is read.
            level.m_6325_(x >> 4, z >> 4);
            int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            BlockPos position = new BlockPos(x, y, z);
            // A spot is accepted only if m_61937_ passes on the world border and m_60795_ holds
            // for the position and the block above it; otherwise the next attempt runs.
            if (level.m_6857_().m_61937_(position) && level.m_8055_(position).m_60795_()
                    && level.m_8055_(position.m_7494_()).m_60795_()) {
                return position;
            }
        }
        // After 16 rejected attempts, the kage's block position offset by (72, 0, 0) is used
        // without any of these checks.
        return kage.m_20183_().m_7918_(72, 0, 0);
    }
}
