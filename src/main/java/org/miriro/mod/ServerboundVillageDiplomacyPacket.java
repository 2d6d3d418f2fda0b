/*
 * Handles a kage's request to change their village's relation with another village to war, peace,
 * alliance or non-aggression. handle checks that the sender is the active kage of a village other
 * than the target. It sends pairs of established villages through handleEstablished and every
 * other pair through handleDynamic, then resyncs the target's management view. Both paths apply
 * their guards in the same order: an active pact, war score and duplicate checks, lock timers, a
 * minimum alliance score and allowed pact lengths. handleEstablished turns requests to a target
 * with an active player kage into offers, while handleDynamic always decides at once.
 */
package org.miriro.mod;

import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record ServerboundVillageDiplomacyPacket(String targetKey, VillageRelation requested, int durationDays) {

    /**
     * Only these non-aggression lengths are accepted, and any other value makes both handlers
     * return without a reply; other request types never check durationDays.
     */
    private static final Set<Integer> ALLOWED_DURATIONS =
            Set.of(10, 30, 60, 100, 150, 200);

    /**
     * Field order and the 64-character limit on targetKey must match what decode reads.
     */
    public static void encode(ServerboundVillageDiplomacyPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130072_(packet.targetKey, 64);
        buffer.m_130068_(packet.requested);
        buffer.m_130130_(packet.durationDays);
    }

    public static ServerboundVillageDiplomacyPacket decode(FriendlyByteBuf buffer) {
        return new ServerboundVillageDiplomacyPacket(
                buffer.m_130136_(64),
                buffer.m_130066_(VillageRelation.class),
                buffer.m_130242_()
        );
    }

    public static void handle(ServerboundVillageDiplomacyPacket packet,
                              Supplier<NetworkEvent.Context> context) {
        // The sender is read inside the queued work, so every lookup and data change runs there; a
        // null sender ends it without a reply.
        context.get().enqueueWork(() -> {
            ServerPlayer player = context.get().getSender();
            if (player == null) return;

            DiplomacyVillageRef source = DiplomacyVillageRef.forPlayer(player);
            DiplomacyVillageRef target =
                    DiplomacyVillageRef.resolve(player.m_284548_(), packet.targetKey);
            // A missing village on either side, a target with the source's own key, or a sender
            // who is not the source's active kage all get the same authority message.
            if (source == null || target == null ||
                    source.key().equals(target.key()) ||
                    !source.isActiveKage(player)) {

                player.m_213846_(
                        ModText.text("message.kage_authority_required")
                );
                return;
            }

            if (source.isEstablished() && target.isEstablished()) {
                handleEstablished(player, source.standardVillage(),
                        target.standardVillage(), packet);
            } else {
                handleDynamic(player, source, target, packet);
            }
            // Runs after every outcome that passed validation, refusals included, so the target's
            // management data is resent even when nothing changed.
            ModNetworking.syncVillageManagement(player, target.key());
        });

        context.get().setPacketHandled(true);
    }

    private static void handleEstablished(ServerPlayer player,
                                          ShinobiVillage source,
                                          ShinobiVillage target,
                                          ServerboundVillageDiplomacyPacket packet) {

        VillageGovernanceData governanceData =
                VillageGovernanceData.get(player.m_284548_());

        VillageDiplomacyData diplomacyData =
                VillageDiplomacyData.get(player.m_284548_());
        // This one reading supplies the time for every lock check and for the war, alliance and
        // pact changes below.
        long currentTime = player.m_20194_().m_129783_().m_46467_();

        // An active non-aggression pact blocks both war and peace before any other check; alliance
        // requests still pass through.
        if (diplomacyData.relation(source, target) == VillageRelation.NON_AGGRESSION
                && (packet.requested == VillageRelation.WAR
                || packet.requested == VillageRelation.PEACE)) {
            player.m_213846_(
                    ModText.text("message.diplomacy.non_aggression_active",
                            target.displayComponent())
            );
            return;
        }

        if (packet.requested == VillageRelation.WAR) {
            // War needs a score of 30 or below, so 31 is refused. A successful declaration drops
            // any open offers between the pair and then subtracts 25 from the score.
            if (diplomacyData.score(source, target) > 30) {
                player.m_213846_(
                        ModText.text("message.diplomacy.war_relation_too_high",
                                target.displayComponent())
                );
                return;
            }
            if (diplomacyData.relation(source, target) == VillageRelation.WAR) {
                player.m_213846_(
                        ModText.text("message.diplomacy.already_at_war",
                                target.displayComponent())
                );
                return;
            }
            diplomacyData.clearOffers(source, target);
            diplomacyData.declareWar(source, target, currentTime);
            diplomacyData.addScore(source, target, -25);
            DiplomacyMessageService.notifyWar(player, source, target);
        }
        else if (packet.requested == VillageRelation.PEACE
                && diplomacyData.relation(source, target) == VillageRelation.ALLIANCE) {
            long locked = diplomacyData.allianceLockRemaining(source, target, currentTime);
            if (locked > 0L) {
                // The lock is rounded up to whole 24,000 units for display, so 30,000 left becomes
                // (30,000 + 23,999) / 24,000 = 2 and exactly 24,000 becomes 1.
                player.m_213846_(
                        ModText.text("message.diplomacy.alliance_locked",
                                (locked + 23_999L) / 24_000L)
                );
            } else {
                // With no lock left, pending offers are cleared before the alliance ends.
                diplomacyData.clearOffers(source, target);
                diplomacyData.endAlliance(source, target, currentTime);
                player.m_213846_(
                        ModText.text("message.diplomacy.alliance_ended",
                                target.displayComponent())
                );
            }
        }
        else if (packet.requested == VillageRelation.PEACE
                && diplomacyData.relation(source, target) == VillageRelation.WAR
                && diplomacyData.warPeaceLockRemaining(source, target, currentTime) > 0L) {
            // Peace during war is refused only while the war lock runs; once it reaches zero the
            // request falls through to the final branch and is decided there.
            long locked = diplomacyData.warPeaceLockRemaining(source, target, currentTime);
            player.m_213846_(
                    ModText.text("message.diplomacy.peace_locked",
                            (locked + 23_999L) / 24_000L)
            );
        }
        else if (packet.requested == VillageRelation.ALLIANCE
                && diplomacyData.score(source, target) < -30) {
            // Alliances are refused below -30, so -31 fails while -30 goes on to the final branch.
            player.m_213846_(
                    ModText.text("message.diplomacy.alliance_relation_too_low",
                            target.displayComponent())
            );
        }
        else {
            // Reached by peace outside the blocked cases, by alliance at -30 or more, and by
            // non-aggression; war never gets here because its branch always returns.
            if (packet.requested == VillageRelation.NON_AGGRESSION
                    && !ALLOWED_DURATIONS.contains(packet.durationDays)) {
                return;
            }

            UUID targetKage =
                    governanceData.activePlayerKage(target);
            // A target with an active player kage only gets an offer carrying the requested
            // duration, and the relation stays as it is for now.
            if (targetKage != null) {
                diplomacyData.createOffer(source, target,
                        packet.requested, packet.durationDays);
                player.m_213846_(
                        ModText.text("message.diplomacy_offer_sent",
                                target.displayComponent())
                );
                DiplomacyMessageService.notifyOffer(player, source, target,
                        packet.requested, packet.durationDays);
                return;
            }

            int score = diplomacyData.score(source, target);
            // With no active player kage on the target, the server answers at once.
            // NpcKageDiplomacyManager decides non-aggression, peace needs no war lock left and a
            // score of -35 or more, and alliance needs 45 or more. For example, at score 40 peace
            // is accepted and alliance rejected.
            boolean acceptable =
                    packet.requested == VillageRelation.NON_AGGRESSION
                            ? NpcKageDiplomacyManager.acceptsNonAggression(
                            player.m_284548_(),
                            diplomacyData,
                            source,
                            target,
                            score
                    )
                            : packet.requested == VillageRelation.PEACE
                            ? diplomacyData.warPeaceLockRemaining(
                            source, target, currentTime) == 0L
                            && score >= -35
                            : score >= 45;
            if (acceptable
                    && packet.requested == VillageRelation.NON_AGGRESSION) {

                // An accepted pact is recorded as an offer and accepted straight away, so its
                // duration goes through the same offer path.
                diplomacyData.createOffer(
                        source, target, packet.requested,
                        packet.durationDays
                );
                diplomacyData.acceptOffer(
                        source, target, packet.requested,
                        currentTime
                );
            } else if (acceptable
                    && packet.requested ==
                    VillageRelation.ALLIANCE) {
                diplomacyData.formAlliance(source, target,
                        currentTime);
            } else if (acceptable) {
                // Only peace reaches this branch, and it sets the relation directly.
                diplomacyData.setRelation(
                        source, target, packet.requested
                );
            }

            // The reply names the target whether the request was accepted or rejected.
            player.m_213846_(
                    ModText.text(
                            acceptable
                                    ? "message.diplomacy_accepted"
                                    : "message.diplomacy_rejected",
                            target.displayComponent()
                    )
            );
        }
    }

    /**
     * Uses the key-based dynamic data and never creates offers. Every request that passes the
     * guards is decided at once by score, whoever leads the target.
     */
    private static void handleDynamic(ServerPlayer player,
                                      DiplomacyVillageRef source,
                                      DiplomacyVillageRef target,
                                      ServerboundVillageDiplomacyPacket packet) {
        DynamicVillageDiplomacyData data =
                DynamicVillageDiplomacyData.get(player.m_284548_());
        long currentTime = player.m_20194_().m_129783_().m_46467_();
        // The relation is read once here, and every guard below compares against this value.
        VillageRelation current = data.relation(source.key(), target.key());

        if (current == VillageRelation.NON_AGGRESSION
                && (packet.requested == VillageRelation.WAR
                || packet.requested == VillageRelation.PEACE)) {
            player.m_213846_(ModText.text(
                    "message.diplomacy.non_aggression_active",
                    target.displayComponent()));
            return;
        }
        if (packet.requested == VillageRelation.WAR) {
            if (data.score(source.key(), target.key()) > 30) {
                player.m_213846_(ModText.text(
                        "message.diplomacy.war_relation_too_high",
                        target.displayComponent()));
                return;
            }
            if (current == VillageRelation.WAR) {
                player.m_213846_(ModText.text(
                        "message.diplomacy.already_at_war",
                        target.displayComponent()));
                return;
            }
            // Unlike the established path, no offers are cleared first; the target's kage is told
            // of the war if they can be found.
            data.declareWar(source.key(), target.key(), currentTime);
            data.addScore(source.key(), target.key(), -25);
            notifyDynamicTarget(player, source, target, true);
            return;
        }
        if (packet.requested == VillageRelation.PEACE
                && current == VillageRelation.ALLIANCE) {
            // One relationLockRemaining timer guards both ending an alliance and making peace
            // during war. No reply is sent if endAlliance returns false.
            long locked = data.relationLockRemaining(source.key(),
                    target.key(), currentTime);
            if (locked > 0L) {
                player.m_213846_(ModText.text(
                        "message.diplomacy.alliance_locked",
                        (locked + 23_999L) / 24_000L));
            } else if (data.endAlliance(source.key(), target.key(), currentTime)) {
                player.m_213846_(ModText.text(
                        "message.diplomacy.alliance_ended",
                        target.displayComponent()));
            }
            return;
        }
        if (packet.requested == VillageRelation.PEACE
                && current == VillageRelation.WAR
                && data.relationLockRemaining(source.key(), target.key(), currentTime) > 0L) {
            long locked = data.relationLockRemaining(source.key(),
                    target.key(), currentTime);
            player.m_213846_(ModText.text(
                    "message.diplomacy.peace_locked",
                    (locked + 23_999L) / 24_000L));
            return;
        }
        if (packet.requested == VillageRelation.ALLIANCE
                && data.score(source.key(), target.key()) < -30) {
            player.m_213846_(ModText.text(
                    "message.diplomacy.alliance_relation_too_low",
                    target.displayComponent()));
            return;
        }
        // An invalid pact length returns silently, after the score guards and before any change.
        if (packet.requested == VillageRelation.NON_AGGRESSION
                && !ALLOWED_DURATIONS.contains(packet.durationDays)) {
            return;
        }

        int score = data.score(source.key(), target.key());
        // Acceptance thresholds are -35 or more for peace, 45 or more for alliance and -20 or more
        // for non-aggression. The WAR case is there because the switch expression must cover every
        // constant, though war requests have already returned.
        boolean accepted = switch (packet.requested) {
            case PEACE -> score >= -35;
            case ALLIANCE -> score >= 45;
            case NON_AGGRESSION -> score >= -20;
            case WAR -> true;
        };
        if (accepted && packet.requested == VillageRelation.ALLIANCE) {
            data.formAlliance(source.key(), target.key(), currentTime);
        } else if (accepted && packet.requested == VillageRelation.NON_AGGRESSION) {
            // Non-aggression stores the requested duration together with the current time.
            data.formNonAggression(source.key(), target.key(), currentTime, packet.durationDays);
        } else if (accepted) {
            data.setRelation(source.key(), target.key(), packet.requested);
        }

        player.m_213846_(ModText.text(
                accepted ? "message.diplomacy_accepted" : "message.diplomacy_rejected",
                target.displayComponent()));
        // Only accepted requests notify the target's kage; rejections go to the sender alone.
        if (accepted) {
            notifyDynamicTarget(player, source, target, false);
        }
    }

    /**
     * Sends the source's name to the target village's active player kage, with the war-declared
     * text when war is true and the acceptance text otherwise.
     */
    private static void notifyDynamicTarget(ServerPlayer actor,
                                            DiplomacyVillageRef source,
                                            DiplomacyVillageRef target,
                                            boolean war) {
        UUID owner = target.activePlayerKage(actor.m_284548_());
        // Returns quietly when the target has no player kage, the sender has no server, the kage
        // is not found among the server's players, or the kage is the sender.
        if (owner == null || actor.m_20194_() == null) return;
        ServerPlayer targetPlayer = actor.m_20194_().m_6846_().m_11259_(owner);
        if (targetPlayer == null || targetPlayer == actor) return;
        targetPlayer.m_213846_(ModText.text(
                war ? "message.diplomacy.war_declared" : "message.diplomacy_accepted",
                source.displayComponent()));
    }
}
