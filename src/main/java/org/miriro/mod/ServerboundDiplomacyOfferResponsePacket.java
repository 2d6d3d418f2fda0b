/*
 * Handles a village leader's answer to a diplomacy offer, which takes two steps. A review decision
 * (accept or reject) records a pending confirmation in VillageDiplomacyData and asks the client to
 * confirm. A later APPLY packet carries out that stored choice, but only if it matches the same
 * proposer and relation. Both handle (from the network) and reviewFromChat (from a chat string)
 * lead into process, which checks again that the offer is still valid before doing anything.
 */
package org.miriro.mod;

import java.util.Locale;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public record ServerboundDiplomacyOfferResponsePacket(
        String sourceKey,
        VillageRelation relation,
        Decision decision
) {
    /**
     * REVIEW_ACCEPT and REVIEW_REJECT only record the choice to be confirmed; APPLY carries out
     * whichever choice was recorded, so APPLY carries no accept or reject flag of its own.
     */
    public enum Decision {
        REVIEW_ACCEPT,
        REVIEW_REJECT,
        APPLY
    }

    /**
     * Field order here must match decode exactly: key, relation, decision. The limit of 16 on the
     * key is used on both sides.
     */
    public static void encode(ServerboundDiplomacyOfferResponsePacket packet, FriendlyByteBuf buffer) {
        buffer.m_130072_(packet.sourceKey, 16);
        buffer.m_130068_(packet.relation);
        buffer.m_130068_(packet.decision);
    }

    public static ServerboundDiplomacyOfferResponsePacket decode(FriendlyByteBuf buffer) {
        return new ServerboundDiplomacyOfferResponsePacket(
                buffer.m_130136_(16),
                buffer.m_130066_(VillageRelation.class),
                buffer.m_130066_(Decision.class));
    }

    /**
     * The sender is read inside the queued task, and a null sender is dropped silently.
     */
    public static void handle(ServerboundDiplomacyOfferResponsePacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        contextSupplier.get().enqueueWork(() -> {
            ServerPlayer player = contextSupplier.get().getSender();
            if (player != null) process(player, packet);
        });
        contextSupplier.get().setPacketHandled(true);
    }

    /**
     * Parses "sourceKey:relation:decision", for example "key:relation:review_accept". The split
     * limit of 3 keeps any further colons inside the decision part, which then matches neither
     * literal and gives 0. The relation is matched against the enum names after upper-casing with
     * Locale.ROOT. APPLY cannot be produced from chat. The result is 1 whenever process is
     * reached, even if process then replies that the offer expired.
     */
    public static int reviewFromChat(ServerPlayer player, String encoded) {
        String[] parts = encoded.split(":", 3);
        if (parts.length != 3) return 0;
        ShinobiVillage source = ShinobiVillage.fromKey(parts[0]);
        VillageRelation relation;
        try {
            relation = VillageRelation.valueOf(parts[1].toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException exception) {
            return 0;
        }
        Decision decision = "review_accept".equals(parts[2])
                ? Decision.REVIEW_ACCEPT
                : "review_reject".equals(parts[2]) ? Decision.REVIEW_REJECT : null;
        if (source == null || decision == null) return 0;
        process(player, new ServerboundDiplomacyOfferResponsePacket(source.key(), relation, decision));
        return 1;
    }

    /**
     * Each failure path sends the same offer_expired message, so the client cannot tell which
     * check failed.
     */
    private static void process(ServerPlayer player, ServerboundDiplomacyOfferResponsePacket packet) {
        ShinobiVillage source = ShinobiVillage.fromKey(packet.sourceKey);
        ShinobiVillage target = PlayerNinjaProgressData.village(player);
        VillageDiplomacyData data = VillageDiplomacyData.get(player.m_284548_());
        // The sender must belong to a village, be its active Kage, and the exact source, target
        // and relation offer must still exist.
        if (source == null || target == null || !VillageGovernanceData.get(player.m_284548_()).isActiveKage(player)
                || !data.hasOffer(source, target, packet.relation)) {
            player.m_213846_(ModText.text("message.diplomacy.offer_expired"));
            return;
        }

        long now = player.m_20194_().m_129783_().m_46467_();
        if (packet.decision != Decision.APPLY) {
            boolean accept = packet.decision == Decision.REVIEW_ACCEPT;
            // The confirmation is keyed by the player's UUID and its deadline is now plus 600, in
            // the same clock that data.confirmation(...) is checked against later. A second review
            // simply replaces the pending choice.
            data.requestConfirmation(player.m_20148_(), source, target, packet.relation, accept, now + 600L);
            ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new ClientboundDiplomacyConfirmationPacket(source.key(), packet.relation.name(), accept));
            return;
        }

        // An APPLY whose proposer or relation differs from the pending confirmation is refused, so
        // it cannot reuse a confirmation made for a different offer.
        VillageDiplomacyData.Confirmation confirmation = data.confirmation(player.m_20148_(), now);
        if (confirmation == null || confirmation.proposer() != source || confirmation.desired() != packet.relation) {
            player.m_213846_(ModText.text("message.diplomacy.offer_expired"));
            return;
        }
        boolean changed = confirmation.accept()
                ? data.acceptOffer(source, target, packet.relation, now)
                : data.rejectOffer(source, target, packet.relation);
        // The confirmation is cleared before checking changed, so an apply that fails still uses
        // up the confirmation and needs a new review.
        data.clearConfirmation(player.m_20148_());
        if (!changed) {
            player.m_213846_(ModText.text("message.diplomacy.offer_expired"));
            return;
        }
        player.m_213846_(ModText.text(confirmation.accept()
                ? "message.diplomacy.confirmed"
                : "message.diplomacy.rejected_confirmed", source.displayComponent()));
        // The notice and the village management sync happen only when the accept or reject
        // actually changed the diplomacy data.
        DiplomacyMessageService.notifyResolution(player, source, target, confirmation.accept());
        ModNetworking.syncVillageManagement(player, source);
    }
}
