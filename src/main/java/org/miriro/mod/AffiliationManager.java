/*
 * Manages which affiliation a player holds: a standard village, the Akatsuki organization, or a
 * custom group kept in AffiliationWorldData. The join, Akatsuki and create paths all refuse a
 * player who already hasAnyAffiliation, so a player must leave before switching. Joins that need
 * approval become stored JoinRequest records: the owner gets clickable accept and reject text,
 * reviewFromChat answers with a confirmation packet, and applyRequestDecision performs the join
 * through finalizeVillageJoin or finalizeCustomJoin. Most changes end with openScreen, which sends
 * the player's current affiliation and every group to the client. Rejoining a former village costs
 * Ryo and food taken from the inventory.
 */
package org.miriro.mod;

import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.PacketDistributor;

/**
 * Holds only static methods; the private constructor keeps it from being instantiated.
 */
public final class AffiliationManager {
    public static final String AKATSUKI = "akatsuki";
    /**
     * Both costs are item counts summed over all matching inventory stacks, so 256 Ryo may come
     * from several smaller stacks.
     */
    public static final int REJOIN_RYO_COST = 256;
    public static final int REJOIN_FOOD_COST = 256;

    private AffiliationManager() {
    }

    /**
     * Sends the full group list together with the player's single current affiliation. Village is
     * checked first, then organization, then custom group, and the first one found is what the
     * screen shows.
     */
    public static void openScreen(ServerPlayer player) {
        AffiliationWorldData data = AffiliationWorldData.get(player.m_284548_());
        List<ClientboundAffiliationDataPacket.GroupEntry> groups = data.groups().stream()
                .map(group -> new ClientboundAffiliationDataPacket.GroupEntry(
                        group.id(),
                        group.name(),
                        group.kind().key(),
                        group.ownerName(),
                        group.memberCount()
                ))
                .toList();

        // With no affiliation the client receives type "none" with an empty key and name.
        String currentAffiliationType = "none";
        String currentAffiliationKey = "";
        String currentAffiliationName = "";
        ShinobiVillage village = PlayerNinjaProgressData.village(player);
        if (village != null) {
            currentAffiliationType = "village";
            currentAffiliationKey = village.key();
        } else if (!PlayerNinjaProgressData.organization(player).isEmpty()) {
            currentAffiliationType = "organization";
            currentAffiliationKey = PlayerNinjaProgressData.organization(player);
        } else {
            UUID groupId = PlayerNinjaProgressData.customGroup(player);
            AffiliationWorldData.Group group = data.group(groupId);
            if (group != null) {
                currentAffiliationType = "custom"; // not "village": the screen reads that as a Great Village
                currentAffiliationKey = group.id().toString();
                currentAffiliationName = group.name();
            } else if (groupId != null) {
                PlayerNinjaProgressData.setCustomGroup(player, null);
            }
        }

        // The boolean flags a KAGE rank, which is the rank createGroup requires.
        ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new ClientboundAffiliationDataPacket(
                currentAffiliationType,
                currentAffiliationKey,
                currentAffiliationName,
                PlayerNinjaProgressData.rank(player) == NinjaRank.KAGE,
                groups
        ));
    }

    /**
     * Removes the player from their standard village and records it as the former village. The
     * storage context is read before clearVillage, while the village is still set, so the grant
     * removed is the one tied to that village.
     */
    public static void leaveVillage(ServerPlayer player) {
        ShinobiVillage village = PlayerNinjaProgressData.village(player);
        if (village == null) {
            player.m_213846_(ModText.text("message.affiliation.no_village"));
            return;
        }
        VillageStorageData.Context previousStorage = VillageStorageData.context(player);
        VillageStorageData.get(player.m_284548_()).removeGrant(previousStorage, player.m_20148_());
        PlayerNinjaProgressData.hasSelectedVillageOnce(player);
        SquadManager.releaseAll(player);
        // The former village makes a later return cost the rejoin price, makes a switch elsewhere
        // cost diplomacy, and sets the starting score of a village-kind group created by this
        // player.
        PlayerNinjaProgressData.setFormerVillage(player, village);
        PlayerNinjaProgressData.setTrespassVillage(player, null);
        PlayerNinjaProgressData.setSuppressedTrespassVillage(player, null);
        PlayerNinjaProgressData.clearVillage(player);
        player.m_213846_(ModText.text("message.affiliation.left_village", village.displayComponent())
                .m_130940_(ChatFormatting.RED));
    }

    /**
     * Leaves an organization if one is set; otherwise leaves the custom group. Only one of the two
     * is handled per call.
     */
    public static void leaveNonVillageAffiliation(ServerPlayer player) {
        String organization = PlayerNinjaProgressData.organization(player);
        if (!organization.isEmpty()) {
            VillageStorageData.Context previousStorage = VillageStorageData.context(player);
            VillageStorageData.get(player.m_284548_()).removeGrant(previousStorage, player.m_20148_());
            PlayerNinjaProgressData.setOrganization(player, "");
            PlayerSkillData.sync(player);
            player.m_213846_(ModText.text("message.affiliation.left_organization"));
            openScreen(player);
            return;
        }
        UUID groupId = PlayerNinjaProgressData.customGroup(player);
        AffiliationWorldData data = AffiliationWorldData.get(player.m_284548_());
        AffiliationWorldData.Group group = data.group(groupId);
        // The group id was stale or unset: it is cleared and the screen refreshed, with no
        // message.
        if (group == null) {
            PlayerNinjaProgressData.setCustomGroup(player, null);
            openScreen(player);
            return;
        }
        // An owner can leave only as the last member. Leaving then hands the group's storage over,
        // deletes the group and, for a village-kind group, drops its diplomacy entry.
        if (group.isOwner(player.m_20148_())) {
            if (group.memberCount() > 1) {
                player.m_213846_(ModText.text("message.affiliation.owner_cannot_leave"));
                return;
            }
            VillageStorageData.get(player.m_284548_()).transferAndRemoveCustomGroup(group.id(), player, player.m_284548_().m_7654_().m_129783_());
            data.removeGroup(group.id());
            if (group.kind() == AffiliationWorldData.GroupKind.VILLAGE) {
                DynamicVillageDiplomacyData.get(player.m_284548_()).removeVillage(org.miriro.mod.DiplomacyVillageRef.customKey(group.id()));
            }
        } else {
            // Ordinary members are taken off the member list and lose their storage grant for this
            // group, while the group itself stays.
            data.removeMember(groupId, player.m_20148_());
            VillageStorageData.get(player.m_284548_()).removeGrantForCustomGroup(groupId, player.m_20148_());
        }
        PlayerNinjaProgressData.setCustomGroup(player, null);
        PlayerSkillData.sync(player);
        player.m_213846_(ModText.text("message.affiliation.left_custom", group.name()));
        openScreen(player);
    }

    /**
     * Sends the request to the village's active kage when there is one; with no active kage, or
     * when the player is that kage, the join happens at once.
     */
    public static void requestVillageJoin(ServerPlayer player, ShinobiVillage village) {
        if (village == null || rejectAlreadyAffiliated(player)) {
            return;
        }
        // The rejoin cost is only checked here, not taken, so a player who cannot pay is never
        // queued; finalizeVillageJoin charges it when the join actually happens.
        if (village == PlayerNinjaProgressData.formerVillage(player) && !canPayRejoinCost(player)) {
            player.m_213846_(ModText.text("message.affiliation.rejoin_cost_missing", REJOIN_RYO_COST, REJOIN_FOOD_COST));
            return;
        }
        UUID kageUuid = VillageGovernanceData.get(player.m_284548_()).activePlayerKage(village);
        if (kageUuid != null && !kageUuid.equals(player.m_20148_())) {
            submitRequest(player, kageUuid, AffiliationWorldData.TargetKind.STANDARD_VILLAGE, village.key());
        } else if (finalizeVillageJoin(player, village)) {
            openScreen(player);
        }
    }

    public static void joinAkatsuki(ServerPlayer player) {
        if (rejectAlreadyAffiliated(player)) {
            return;
        }
        // The comparison uses enum order, so HALF_KAGE and any rank declared after it in NinjaRank
        // pass. Akatsuki needs no approval.
        if (PlayerNinjaProgressData.rank(player).ordinal() < NinjaRank.HALF_KAGE.ordinal()) {
            player.m_213846_(ModText.text("message.affiliation.akatsuki_rank_required",
                    NinjaRank.HALF_KAGE.displayComponent()));
            return;
        }
        PlayerNinjaProgressData.setOrganization(player, AKATSUKI);
        PlayerNinjaProgressData.setCustomGroup(player, null);
        PlayerSkillData.sync(player);
        player.m_213846_(ModText.text("message.affiliation.joined_akatsuki").m_130940_(ChatFormatting.DARK_RED));
        openScreen(player);
    }

    /**
     * Every custom group join goes to the group owner as a request, even when the owner is
     * offline; the request stays stored and notifyPendingRequests can show it later.
     */
    public static void requestCustomJoin(ServerPlayer player, UUID groupId) {
        if (rejectAlreadyAffiliated(player)) {
            return;
        }
        AffiliationWorldData data = AffiliationWorldData.get(player.m_284548_());
        AffiliationWorldData.Group group = data.group(groupId);
        if (group == null) {
            player.m_213846_(ModText.text("message.affiliation.group_missing"));
            return;
        }
        submitRequest(player, group.owner(), AffiliationWorldData.TargetKind.CUSTOM_GROUP, group.id().toString());
    }

    /**
     * Creates a group owned by a KAGE-rank player and makes them its first member.
     */
    public static void createGroup(ServerPlayer player, String requestedName, AffiliationWorldData.GroupKind kind) {
        if (rejectAlreadyAffiliated(player)) {
            return;
        }
        if (PlayerNinjaProgressData.rank(player) != NinjaRank.KAGE) {
            player.m_213846_(ModText.text("message.affiliation.kage_required"));
            return;
        }
        String name = sanitizeName(requestedName);
        if (name.length() < 3) {
            player.m_213846_(ModText.text("message.affiliation.invalid_name"));
            return;
        }
        AffiliationWorldData data = AffiliationWorldData.get(player.m_284548_());
        if (data.nameExists(name)) {
            player.m_213846_(ModText.text("message.affiliation.name_taken"));
            return;
        }
        ShinobiVillage formerVillage = PlayerNinjaProgressData.formerVillage(player);
        AffiliationWorldData.Group group = data.createGroup(player.m_20148_(), player.m_36316_().getName(), name, kind);
        PlayerNinjaProgressData.setCustomGroup(player, group.id());
        PlayerNinjaProgressData.setOrganization(player, "");
        // A village-kind group founded by someone who left a standard village starts at a score of
        // -50 toward that village.
        if (kind == AffiliationWorldData.GroupKind.VILLAGE && formerVillage != null) {
            DynamicVillageDiplomacyData.get(player.m_284548_()).setScore(org.miriro.mod.DiplomacyVillageRef.customKey(group.id()), formerVillage.key(), -50);
        }
        PlayerSkillData.sync(player);
        player.m_213846_(ModText.text("message.affiliation.created", name).m_130940_(ChatFormatting.GREEN));
        openScreen(player);
    }

    /**
     * Handles the clicked accept or reject command. It returns 1 on success and 0 otherwise; a
     * malformed id or an unknown answer returns 0 with no message.
     */
    public static int reviewFromChat(ServerPlayer owner, String requestIdText, String answer) {
        UUID requestId;
        try {
            requestId = UUID.fromString(requestIdText);
        } catch (IllegalArgumentException ignored) {
            return 0;
        }
        boolean accept;
        if ("accept".equalsIgnoreCase(answer)) {
            accept = true;
        } else if ("reject".equalsIgnoreCase(answer)) {
            accept = false;
        } else {
            return 0;
        }
        AffiliationWorldData data = AffiliationWorldData.get(owner.m_284548_());
        AffiliationWorldData.JoinRequest request = data.request(requestId);
        // A request owned by another player is reported exactly like a missing one, so one owner
        // cannot act on another's request.
        if (request == null || !request.owner().equals(owner.m_20148_())) {
            owner.m_213846_(ModText.text("message.affiliation.request_expired"));
            return 0;
        }
        // Nothing is changed here; the packet only carries the choice back to the owner's client,
        // and the request stays stored.
        String targetName = requestTargetName(data, request);
        ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> owner), new ClientboundAffiliationConfirmationPacket(
                requestId,
                request.applicantName(),
                targetName,
                accept
        ));
        return 1;
    }

    /**
     * Applies the owner's decision. A rejection always removes the request, while an acceptance
     * needs the applicant online and still unaffiliated.
     */
    public static void applyRequestDecision(ServerPlayer owner, UUID requestId, boolean accept) {
        AffiliationWorldData data = AffiliationWorldData.get(owner.m_284548_());
        AffiliationWorldData.JoinRequest request = data.request(requestId);
        if (request == null || !request.owner().equals(owner.m_20148_())) {
            owner.m_213846_(ModText.text("message.affiliation.request_expired"));
            return;
        }
        MinecraftServer server = owner.m_20194_();
        // The applicant is null when there is no server or when the lookup by applicant id finds
        // no one.
        ServerPlayer applicant = server == null ? null : server.m_6846_().m_11259_(request.applicant());
        if (!accept) {
            data.removeRequest(requestId);
            owner.m_213846_(ModText.text("message.affiliation.request_rejected", request.applicantName()));
            if (applicant != null) {
                applicant.m_213846_(ModText.text("message.affiliation.application_rejected", requestTargetName(data, request))
                        .m_130940_(ChatFormatting.RED));
            }
            return;
        }
        // The request is kept, so the owner can accept again once the applicant is back online.
        if (applicant == null) {
            owner.m_213846_(ModText.text("message.affiliation.applicant_offline"));
            return;
        }
        // The applicant joined something else in the meantime, so the request can no longer apply
        // and is dropped.
        if (PlayerNinjaProgressData.hasAnyAffiliation(applicant)) {
            data.removeRequest(requestId);
            owner.m_213846_(ModText.text("message.affiliation.applicant_joined_elsewhere"));
            return;
        }
        boolean joined;
        joined = switch (request.targetKind()) {
            case STANDARD_VILLAGE -> finalizeVillageJoin(applicant, ShinobiVillage.fromKey(request.targetKey()));
            case CUSTOM_GROUP -> finalizeCustomJoin(applicant, parseUuid(request.targetKey()));
        };
        // A failed join keeps the request, for example when the rejoin cost cannot be paid, the
        // group was deleted, or the stored key parses to null.
        if (!joined) {
            return;
        }
        data.removeRequest(requestId);
        owner.m_213846_(ModText.text("message.affiliation.request_accepted", applicant.m_5446_())
                .m_130940_(ChatFormatting.GREEN));
        applicant.m_213846_(ModText.text("message.affiliation.application_accepted", requestTargetName(data, request))
                .m_130940_(ChatFormatting.GREEN));
        openScreen(applicant);
    }

    /**
     * Resends every stored request for this owner, each with its own accept and reject buttons.
     */
    public static void notifyPendingRequests(ServerPlayer owner) {
        AffiliationWorldData data = AffiliationWorldData.get(owner.m_284548_());
        for (AffiliationWorldData.JoinRequest request : data.requestsForOwner(owner.m_20148_())) {
            sendRequestMessage(owner, request, requestTargetName(data, request));
        }
    }

    public static boolean isAkatsukiMember(ServerPlayer player) {
        return AKATSUKI.equals(PlayerNinjaProgressData.organization(player));
    }

    /**
     * Stores the request before looking for the owner, so it survives even if the owner is offline
     * and gets no message now. The applicant is told either way.
     */
    private static void submitRequest(
            ServerPlayer applicant,
            UUID owner,
            AffiliationWorldData.TargetKind kind,
            String targetKey
    ) {
        AffiliationWorldData data = AffiliationWorldData.get(applicant.m_284548_());
        AffiliationWorldData.JoinRequest request = data.createRequest(
                applicant.m_20148_(),
                applicant.m_36316_().getName(),
                owner,
                kind,
                targetKey
        );
        ServerPlayer ownerPlayer = applicant.m_20194_() == null ? null : applicant.m_20194_().m_6846_().m_11259_(owner);
        String targetName = requestTargetName(data, request);
        if (ownerPlayer != null) {
            sendRequestMessage(ownerPlayer, request, targetName);
        }
        applicant.m_213846_(ModText.text("message.affiliation.application_sent", targetName)
                .m_130940_(ChatFormatting.GOLD));
        openScreen(applicant);
    }

    private static void sendRequestMessage(
            ServerPlayer owner,
            AffiliationWorldData.JoinRequest request,
            String targetName
    ) {
        owner.m_213846_(ModText.text("message.affiliation.request_received", request.applicantName(), targetName)
                .m_130940_(ChatFormatting.GOLD));
        // The id is followed by a space and then "accept" or "reject", the two answers
        // reviewFromChat recognises.
        String base = "/nsn_affiliation_response " + request.id() + " ";
        MutableComponent accept = ModText.text("message.affiliation.accept")
                .m_130938_(style -> style
                        .m_131140_(ChatFormatting.GREEN)
                        .m_131162_(true)
                        .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, base + "accept"))
                        .m_131144_(new HoverEvent(
                                HoverEvent.Action.f_130831_,
                                ModText.text("message.affiliation.review_hover")
                        )));
        MutableComponent reject = ModText.text("message.affiliation.reject")
                .m_130938_(style -> style
                        .m_131140_(ChatFormatting.RED)
                        .m_131162_(true)
                        .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, base + "reject")));
        owner.m_213846_(Component.m_237119_().m_7220_(accept).m_7220_(Component.m_237113_("  ")).m_7220_(reject));
    }

    /**
     * Performs the village join. Affiliation is checked again because time may pass between the
     * request and the owner's acceptance.
     */
    private static boolean finalizeVillageJoin(ServerPlayer player, ShinobiVillage village) {
        if (village == null || PlayerNinjaProgressData.hasAnyAffiliation(player)) {
            return false;
        }
        ShinobiVillage formerVillage = PlayerNinjaProgressData.formerVillage(player);
        // This is where the rejoin cost is actually taken; if the items were spent since the
        // request, the join fails with a message.
        if (formerVillage == village && !consumeRejoinCost(player)) {
            player.m_213846_(ModText.text("message.affiliation.rejoin_cost_missing",
                    REJOIN_RYO_COST, REJOIN_FOOD_COST));
            return false;
        }
        NinjaRank rank = PlayerNinjaProgressData.rank(player);
        if (formerVillage != null && formerVillage != village) {
            // The penalty depends on rank: KAGE 15, HALF_KAGE 10, any other rank 5. A HALF_KAGE
            // moving from village A to village B adds -10 to the A–B score.
            int penalty = rank == NinjaRank.KAGE ? 15 : rank == NinjaRank.HALF_KAGE ? 10 : 5;
            VillageDiplomacyData.get(player.m_284548_()).addScore(formerVillage, village, -penalty);
            player.m_213846_(ModText.text("message.affiliation.relation_penalty", formerVillage.displayComponent(),
                    village.displayComponent(), penalty));
        }
        // Clears every other affiliation and both trespass fields so the player ends with only the
        // new village.
        PlayerNinjaProgressData.setOrganization(player, "");
        PlayerNinjaProgressData.setCustomGroup(player, null);
        PlayerNinjaProgressData.setTrespassVillage(player, null);
        PlayerNinjaProgressData.setSuppressedTrespassVillage(player, null);
        PlayerNinjaProgressData.setVillage(player, village);
        // Returning to the former village clears that record, while moving to a different village
        // leaves the old one recorded.
        if (formerVillage == village) {
            PlayerNinjaProgressData.setFormerVillage(player, null);
        }
        player.m_213846_(ModText.text("message.affiliation.joined_village", village.displayComponent())
                .m_130940_(ChatFormatting.GREEN));
        return true;
    }

    /**
     * Adds the player to the group and sets their group id. No message is sent; the caller,
     * applyRequestDecision, reports success.
     */
    private static boolean finalizeCustomJoin(ServerPlayer player, UUID groupId) {
        if (groupId == null || PlayerNinjaProgressData.hasAnyAffiliation(player)) {
            return false;
        }
        AffiliationWorldData data = AffiliationWorldData.get(player.m_284548_());
        AffiliationWorldData.Group group = data.group(groupId);
        if (group == null) {
            player.m_213846_(ModText.text("message.affiliation.group_missing"));
            return false;
        }
        data.addMember(groupId, player.m_20148_());
        PlayerNinjaProgressData.setCustomGroup(player, groupId);
        PlayerNinjaProgressData.setOrganization(player, "");
        PlayerSkillData.sync(player);
        return true;
    }

    private static boolean rejectAlreadyAffiliated(ServerPlayer player) {
        if (!PlayerNinjaProgressData.hasAnyAffiliation(player)) {
            return false;
        }
        player.m_213846_(ModText.text("message.affiliation.leave_first"));
        return true;
    }

    private static boolean canPayRejoinCost(ServerPlayer player) {
        return countRyo(player) >= REJOIN_RYO_COST && countFood(player) >= REJOIN_FOOD_COST;
    }

    /**
     * Checks both totals before taking anything, so a player who lacks either item loses neither.
     */
    private static boolean consumeRejoinCost(ServerPlayer player) {
        if (!canPayRejoinCost(player)) {
            return false;
        }
        consumeMatching(player, REJOIN_RYO_COST, stack -> stack.m_150930_(ModItems.RYO.get()));
        consumeMatching(player, REJOIN_FOOD_COST, ItemStack::m_41614_);
        player.m_150109_().m_6596_();
        return true;
    }

    private static int countRyo(ServerPlayer player) {
        return countMatching(player, stack -> stack.m_150930_(ModItems.RYO.get()));
    }

    private static int countFood(ServerPlayer player) {
        return countMatching(player, ItemStack::m_41614_);
    }

    /**
     * Adds up stack counts in every inventory slot whose stack passes the predicate.
     */
    private static int countMatching(ServerPlayer player, Predicate<ItemStack> predicate) {
        int total = 0;
        for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
            ItemStack stack = player.m_150109_().m_8020_(slot);
            if (predicate.test(stack)) {
                total += stack.m_41613_();
            }
        }
        return total;
    }

    /**
     * Walks slots in order, taking up to what is still needed from each matching stack. For 256
     * needed and stacks of 64, 64 and 200, it takes 64, 64 and then 128, leaving 72 in the last
     * stack.
     */
    private static void consumeMatching(ServerPlayer player, int amount, Predicate<ItemStack> predicate) {
        int remaining = amount;
        for (int slot = 0; slot < player.m_150109_().m_6643_() && remaining > 0; slot++) {
            ItemStack stack = player.m_150109_().m_8020_(slot);
            if (!predicate.test(stack)) {
                continue;
            }
            int consumed = Math.min(remaining, stack.m_41613_());
            stack.m_41774_(consumed);
            remaining -= consumed;
        }
    }

    private static String sanitizeName(String raw) {
        if (raw == null) {
            return "";
        }
        // Removes every section sign and control character and trims the ends, then collapses each
        // whitespace run to one space.
        String cleaned = raw.replace("\u00A7", "").replaceAll("[\\p{Cntrl}]", "").trim();
        cleaned = cleaned.replaceAll("\\s+", " ");
        // The name is cut to at most 24 characters; shorter names are kept whole.
        return cleaned.substring(0, Math.min(24, cleaned.length()));
    }

    /**
     * Falls back to the raw target key when the village key or group id no longer resolves.
     */
    private static String requestTargetName(AffiliationWorldData data, AffiliationWorldData.JoinRequest request) {
        if (request.targetKind() == AffiliationWorldData.TargetKind.STANDARD_VILLAGE) {
            ShinobiVillage village = ShinobiVillage.fromKey(request.targetKey());
            return village == null ? request.targetKey() : village.displayComponent().getString();
        }
        AffiliationWorldData.Group group = data.group(parseUuid(request.targetKey()));
        return group == null ? request.targetKey() : group.name();
    }

    /**
     * Returns null for a malformed id rather than throwing, so callers treat a bad key like a
     * missing group.
     */
    private static UUID parseUuid(String value) {
        try {
            return UUID.fromString(value);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

}
