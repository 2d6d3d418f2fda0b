/*
 * Sends diplomacy chat messages to whichever online player is the active kage of a village, found
 * through VillageGovernanceData and the server's player list. When no kage is recorded or the
 * lookup returns no player, nothing is sent. War notices and decisions go out as coloured
 * translated text. Offers are built by sendOffer as a gold line followed by a second message with
 * clickable accept and reject buttons that run the offer-response command. Overloads taking a
 * ServerPlayer reach the server through that player, while the others receive it directly.
 */
package org.miriro.mod;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class DiplomacyMessageService {
    private DiplomacyMessageService() { }

    public static void notifyWar(ServerPlayer sender, ShinobiVillage source, ShinobiVillage target) {
        ServerPlayer kage = targetKage(sender, target);
        if (kage != null) {
            kage.m_213846_(ModText.text("message.diplomacy.war_declared", source.displayComponent()).m_130940_(ChatFormatting.RED));
        }
    }

    public static void notifyWar(MinecraftServer server, ShinobiVillage source, ShinobiVillage target) {
        ServerPlayer kage = targetKage(server, target);
        if (kage != null) {
            kage.m_213846_(ModText.text("message.diplomacy.war_declared", source.displayComponent()).m_130940_(ChatFormatting.RED));
        }
    }

    public static void notifyNpcDecision(MinecraftServer server, ShinobiVillage source, ShinobiVillage target, VillageRelation desired, boolean accepted) {
        ServerPlayer kage = targetKage(server, target);
        if (kage == null) {
            return;
        }
        // An accepted NPC decision sends a green confirmation. A rejection is not announced;
        // instead the offer is re-sent with a day count of 0, but only while it is still stored.
        if (accepted) {
            kage.m_213846_(ModText.text("message.diplomacy.confirmed", source.displayComponent()).m_130940_(ChatFormatting.GREEN));
        } else if (VillageDiplomacyData.get(server.m_129783_()).hasOffer(source, target, desired)) {
            sendOffer(kage, source, desired, 0);
        }
    }

    public static void notifyOffer(ServerPlayer sender, ShinobiVillage source, ShinobiVillage target, VillageRelation desired, int days) {
        ServerPlayer kage = targetKage(sender, target);
        if (kage == null) {
            return;
        }
        sendOffer(kage, source, desired, days);
    }

    public static void notifyPendingOffers(ServerPlayer player) {
        ShinobiVillage target = PlayerNinjaProgressData.village(player);
        // Only an active kage who belongs to a standard village gets anything. Each stored offer
        // for that village is then replayed with its own proposer, relation and duration.
        if (target == null || !VillageGovernanceData.get(player.m_284548_()).isActiveKage(player)) {
            return;
        }
        for (VillageDiplomacyData.PendingOffer offer : VillageDiplomacyData.get(player.m_284548_()).offersFor(target)) {
            sendOffer(player, offer.proposer(), offer.desired(), offer.durationDays());
        }
    }

    public static void notifyResolution(ServerPlayer actor, ShinobiVillage proposer, ShinobiVillage target, boolean accepted) {
        // Unlike the other notifications, this one goes to the proposer's kage and names the
        // target village. It is a green "confirmed" text when the offer was accepted and a red
        // "rejected_confirmed" text otherwise.
        UUID id = VillageGovernanceData.get(actor.m_284548_()).activePlayerKage(proposer);
        ServerPlayer player = id == null || actor.m_20194_() == null ? null : actor.m_20194_().m_6846_().m_11259_(id);
        if (player != null) {
            player.m_213846_(ModText.text(accepted ? "message.diplomacy.confirmed" : "message.diplomacy.rejected_confirmed", target.displayComponent())
                    .m_130940_(accepted ? ChatFormatting.GREEN : ChatFormatting.RED));
        }
    }

    private static void sendOffer(ServerPlayer kage, ShinobiVillage source, VillageRelation desired, int days) {
        // Any relation other than ALLIANCE or NON_AGGRESSION falls back to the peace message key.
        String type = desired == VillageRelation.ALLIANCE
                ? "alliance"
                : desired == VillageRelation.NON_AGGRESSION ? "non_aggression" : "peace";
        kage.m_213846_(ModText.text("message.diplomacy.offer_received." + type, source.displayComponent(), days).m_130940_(ChatFormatting.GOLD));
        // The command argument joins the source key, the lower-cased relation name and the action
        // with colons. For example, a NON_AGGRESSION offer gives
        // "<key>:non_aggression:review_accept".
        String accept = "/nsn_offer_response " + source.key() + ":" + desired.name().toLowerCase(Locale.ROOT) + ":review_accept";
        String reject = "/nsn_offer_response " + source.key() + ":" + desired.name().toLowerCase(Locale.ROOT) + ":review_reject";
        // Only the accept button carries hover text, and each button runs its command when
        // clicked.
        MutableComponent acceptText = ModText.text("message.diplomacy.accept").m_130938_(style -> style
                .m_131140_(ChatFormatting.GREEN)
                .m_131162_(true)
                .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, accept))
                .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, ModText.text("message.diplomacy.confirm_hover"))));
        MutableComponent rejectText = ModText.text("message.diplomacy.reject").m_130938_(style -> style
                .m_131140_(ChatFormatting.RED)
                .m_131162_(true)
                .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, reject)));
        // The buttons are sent as a separate line, separated by two spaces inside an empty root
        // component.
        kage.m_213846_(Component.m_237119_().m_7220_(acceptText).m_7220_(Component.m_237113_("  ")).m_7220_(rejectText));
    }

    private static ServerPlayer targetKage(ServerPlayer sender, ShinobiVillage target) {
        UUID id = VillageGovernanceData.get(sender.m_284548_()).activePlayerKage(target);
        // Returns null when no kage is recorded or the sender has no server; callers treat a null
        // result as "no one to notify".
        return id == null || sender.m_20194_() == null ? null : sender.m_20194_().m_6846_().m_11259_(id);
    }

    private static ServerPlayer targetKage(MinecraftServer server, ShinobiVillage target) {
        UUID id = VillageGovernanceData.get(server.m_129783_()).activePlayerKage(target);
        // Unlike the sender overload, this one does no null check on the server.
        return id == null ? null : server.m_6846_().m_11259_(id);
    }
}
