/*
 * Routes Forge game events and chat commands into the mod's managers and per-player data stores,
 * and holds no state of its own beyond six final suggestion arrays built once from enum keys. The
 * command trees end in private helpers here or in static methods elsewhere. Some flows take two
 * calls, such as diplomacy confirm followed by apply, where the first stores a pending record with
 * an expiry that the second consumes. Tick handlers fan out to per-player and per-level managers,
 * and onLevelUnload clears per-level state for many of the same managers. Spawn, join, damage,
 * death and jump handlers run checks in a fixed order, so a cancel in an early step stops the
 * later ones. Login, logout, dimension-change, tracking and clone handlers reset transient state
 * and push stored data to clients.
 */
package org.miriro.mod;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.Arrays;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "naruto_shinobi_nations", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class MiriRoEvents {
    /**
     * Tab-completion key lists, built once when the class loads, from each enum's values() in
     * declaration order. They only feed suggests(...), so a typed key outside the list still
     * reaches the fromKey or byKey lookup, and that lookup decides what an unknown key means.
     */
    private static final String[] CLAN_KEYS = Arrays.stream(ShinobiClan.values()).map(ShinobiClan::key).toArray(String[]::new);
    private static final String[] NATURE_KEYS = Arrays.stream(NatureRelease.values()).map(NatureRelease::key).toArray(String[]::new);
    private static final String[] KEKKEI_KEYS = Arrays.stream(KekkeiGenkai.values()).map(KekkeiGenkai::key).toArray(String[]::new);
    private static final String[] VILLAGE_KEYS = Arrays.stream(ShinobiVillage.values()).map(ShinobiVillage::key).toArray(String[]::new);
    private static final String[] SKILL_KEYS = Arrays.stream(SkillType.values()).map(SkillType::key).toArray(String[]::new);
    private static final String[] BIJUU_KEYS = Arrays.stream(BijuuType.values()).map(BijuuType::key).toArray(String[]::new);

    /**
     * Registers six root commands each time Forge fires the event. Most leaves call
     * getPlayerOrException, so a console or command-block source fails with a command error before
     * the handler runs; mp add and the affiliation admin leaves work from the source and target
     * arguments instead. Only branches with requires(hasPermission(2)) are gated; jtp, the
     * diplomacy, offer, affiliation-response and mission roots, plus recoverjutsus and identity
     * get, are open to every player, and jtp checks eligibility inside jutsuTeleport.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // Vec3Argument resolves relative forms such as ~ ~10 ~ against the source, so
        // jutsuTeleport always receives an absolute vector.
        event.getDispatcher().register(Commands.literal("jtp")
                .then(Commands.argument("position", Vec3Argument.vec3())
                        .executes(context -> jutsuTeleport(
                                context.getSource().getPlayerOrException(),
                                Vec3Argument.getVec3(context, "position")
                        ))));
        // Two-step diplomacy flow: confirm records a pending decision for the caller and tells the
        // client, and apply carries out whatever is still pending. apply takes no arguments, so it
        // only does something after a confirm by the same player that has not yet expired.
        event.getDispatcher().register(Commands.literal("nsn_diplomacy")
                .then(Commands.literal("confirm")
                .then(Commands.argument("source", StringArgumentType.word())
                .then(Commands.argument("relation", StringArgumentType.word())
                .then(Commands.argument("decision", StringArgumentType.word())
                .executes(context -> requestDiplomacyConfirmation(
                        context.getSource().getPlayerOrException(),
                        StringArgumentType.getString(context, "source"),
                        StringArgumentType.getString(context, "relation"),
                        StringArgumentType.getString(context, "decision")
                ))))))
                .then(Commands.literal("apply")
                .executes(context -> applyDiplomacyConfirmation(
                        context.getSource().getPlayerOrException()
                ))));
        // greedyString passes the rest of the input, spaces included, to
        // ServerboundDiplomacyOfferResponsePacket.reviewFromChat as one string.
        event.getDispatcher().register(Commands.literal("nsn_offer_response")
                .then(Commands.argument("payload", StringArgumentType.greedyString())
                .executes(context -> ServerboundDiplomacyOfferResponsePacket.reviewFromChat(
                        context.getSource().getPlayerOrException(),
                        StringArgumentType.getString(context, "payload")))));
        // Both arguments are single words, so neither the request identifier nor the decision can
        // contain spaces; AffiliationManager.reviewFromChat interprets them.
        event.getDispatcher().register(Commands.literal("nsn_affiliation_response")
                .then(Commands.argument("request", StringArgumentType.word())
                .then(Commands.argument("decision", StringArgumentType.word())
                .executes(context -> AffiliationManager.reviewFromChat(
                        context.getSource().getPlayerOrException(),
                        StringArgumentType.getString(context, "request"),
                        StringArgumentType.getString(context, "decision"))))));
        // locate and cancel act only on the calling player's own mission.
        event.getDispatcher().register(Commands.literal("mission")
                .then(Commands.literal("locate")
                .executes(context -> PlayerMissionData.showLocation(
                        context.getSource().getPlayerOrException())))
                .then(Commands.literal("cancel")
                .executes(context -> PlayerMissionData.cancel(
                        context.getSource().getPlayerOrException()))));

        // Each requires sits on the literal it guards, so a player below permission level 2 can
        // neither see nor run that branch, while sibling branches without requires stay available
        // to them.
        event.getDispatcher().register(Commands.literal("naruto_shinobi_nations")
                .then(Commands.literal("skillpoints")
                        .then(Commands.literal("add").requires(source -> source.hasPermission(2))
                                .then(Commands.argument("amount", IntegerArgumentType.integer(0))
                                        .executes(context -> {
                                            ServerPlayer player = context.getSource().getPlayerOrException();
                                            int amount = IntegerArgumentType.getInteger(context, "amount");
                                            PlayerSkillData.addAvailablePoints(player, amount);
                                            // The stored total is read back after adding, so the
                                            // reply and the command result show the new balance,
                                            // not the amount: 3 points plus add 5 gives 8.
                                            int points = PlayerSkillData.getAvailablePoints(player);
                                            player.m_213846_(ModText.text("message.skill_points", points));
                                            return points;
                                        })))
                        .then(Commands.literal("set").requires(source -> source.hasPermission(2))
                                .then(Commands.argument("amount", IntegerArgumentType.integer(0))
                                        .executes(context -> {
                                            ServerPlayer player = context.getSource().getPlayerOrException();
                                            int amount = IntegerArgumentType.getInteger(context, "amount");
                                            // Unlike add, set replies with and returns the
                                            // requested amount directly, without reading storage
                                            // back.
                                            PlayerSkillData.setAvailablePoints(player, amount);
                                            player.m_213846_(ModText.text("message.skill_points", amount));
                                            return amount;
                                        }))))
                .then(Commands.literal("jutsupoints")
                        .then(Commands.literal("add").requires(source -> source.hasPermission(2))
                                .then(Commands.argument("amount", IntegerArgumentType.integer(0))
                                        .executes(context -> {
                                            ServerPlayer player = context.getSource().getPlayerOrException();
                                            int amount = IntegerArgumentType.getInteger(context, "amount");
                                            PlayerShinobiData.addJutsuPoints(player, amount);
                                            // The total is read back after adding, as with skill
                                            // points: 10 stored plus add 4 reports and returns 14.
                                            int points = PlayerShinobiData.getJutsuPoints(player);
                                            player.m_213846_(ModText.text("message.jutsu_points", points));
                                            return points;
                                        })))
                        .then(Commands.literal("set").requires(source -> source.hasPermission(2))
                                .then(Commands.argument("amount", IntegerArgumentType.integer(0))
                                        .executes(context -> {
                                            ServerPlayer player = context.getSource().getPlayerOrException();
                                            int amount = IntegerArgumentType.getInteger(context, "amount");
                                            PlayerShinobiData.setJutsuPoints(player, amount);
                                            player.m_213846_(ModText.text("message.jutsu_points", amount));
                                            return amount;
                                        }))))
                .then(Commands.literal("admin").requires(source -> source.hasPermission(2))
                        .then(Commands.literal("skill")
                                .then(Commands.argument("skill", StringArgumentType.word())
                                        .suggests((context, builder) -> SharedSuggestionProvider.suggest(SKILL_KEYS, builder))
                                        .then(Commands.argument("amount", IntegerArgumentType.integer(0))
                                                .executes(context -> {
                                                    ServerPlayer player = context.getSource().getPlayerOrException();
                                                    // The key is not checked against SKILL_KEYS here;
                                                    // what an unknown key yields depends on
                                                    // SkillType.fromKey.
                                                    SkillType skill = SkillType.fromKey(StringArgumentType.getString(context, "skill"));
                                                    int amount = IntegerArgumentType.getInteger(context, "amount");
                                                    PlayerSkillData.setLevel(player, skill, amount);
                                                    // The message and the return value both re-read the
                                                    // level from PlayerSkillData instead of echoing
                                                    // amount, so they show what setLevel actually
                                                    // stored.
                                                    context.getSource().sendSuccess(() -> Component.m_237113_(skill.displayName() + " = " + PlayerSkillData.get(player, skill)), false);
                                                    return PlayerSkillData.get(player, skill);
                                                }))))
                        .then(Commands.literal("affiliation")
                                .then(affiliationAdminBranch("village", AffiliationWorldData.GroupKind.VILLAGE))
                                .then(affiliationAdminBranch("organization", AffiliationWorldData.GroupKind.ORGANIZATION)))
                        .then(Commands.literal("bijuu")
                                .then(Commands.literal("seal")
                                        .then(Commands.argument("type", StringArgumentType.word())
                                                .suggests((context, builder) -> SharedSuggestionProvider.suggest(BIJUU_KEYS, builder))
                                                .executes(context -> {
                                                    ServerPlayer player = context.getSource().getPlayerOrException();
                                                    BijuuType type = BijuuType.byKey(StringArgumentType.getString(context, "type"));
                                                    // An unknown bijuu key returns 0 without any message
                                                    // to the sender.
                                                    if (type == null) {
                                                        return 0;
                                                    }
                                                    // seal reports whether the type was newly sealed. An
                                                    // already sealed type is only made the selected one
                                                    // and gets no new transformation stack; a fresh seal
                                                    // passes a new transformation stack to m_36054_.
                                                    boolean newlySealed = PlayerBijuuData.seal(player, type);
                                                    if (!newlySealed) {
                                                        PlayerBijuuData.select(player, type);
                                                    }
                                                    if (newlySealed) {
                                                        player.m_150109_().m_36054_(new ItemStack(ModItems.bijuuTransformation(type)));
                                                    }
                                                    // The same flag picks the sealed or already_sealed
                                                    // translation key, and the bijuu's translation key
                                                    // is passed in as the argument.
                                                    context.getSource().sendSuccess(() -> Component.m_237110_(
                                                            newlySealed ? "command.naruto_shinobi_nations.bijuu.sealed"
                                                                    : "command.naruto_shinobi_nations.bijuu.already_sealed",
                                                            Component.m_237115_("bijuu.naruto_shinobi_nations." + type.key())), false);
                                                    return 1;
                                                })))
                                .then(Commands.literal("befriend")
                                        .then(Commands.argument("type", StringArgumentType.word())
                                                .suggests((context, builder) -> SharedSuggestionProvider.suggest(BIJUU_KEYS, builder))
                                                .executes(context -> {
                                                    ServerPlayer player = context.getSource().getPlayerOrException();
                                                    BijuuType type = BijuuType.byKey(StringArgumentType.getString(context, "type"));
                                                    if (type == null) {
                                                        return 0;
                                                    }
                                                    // A false result from completeBond is reported with
                                                    // the not_sealed key, the only failure this branch
                                                    // names.
                                                    if (!PlayerBijuuData.completeBond(player, type)) {
                                                        context.getSource().sendFailure(Component.m_237110_(
                                                                "command.naruto_shinobi_nations.bijuu.not_sealed",
                                                                Component.m_237115_("bijuu.naruto_shinobi_nations." + type.key())));
                                                        return 0;
                                                    }
                                                    context.getSource().sendSuccess(() -> Component.m_237110_(
                                                            "command.naruto_shinobi_nations.bijuu.befriended",
                                                            Component.m_237115_("bijuu.naruto_shinobi_nations." + type.key())), false);
                                                    return 1;
                                                })))
                                .then(Commands.argument("type", StringArgumentType.word())
                                        .suggests((context, builder) -> SharedSuggestionProvider.suggest(BIJUU_KEYS, builder))
                                        .then(Commands.argument("stage", IntegerArgumentType.integer(0, 4))
                                                .executes(context -> {
                                                    ServerPlayer player = context.getSource().getPlayerOrException();
                                                    BijuuType type = BijuuType.byKey(StringArgumentType.getString(context, "type"));
                                                    if (type == null) {
                                                        return 0;
                                                    }
                                                    int stage = IntegerArgumentType.getInteger(context, "stage");
                                                    // Deactivation comes first, so any active form ends
                                                    // before the type and unlocked stage change. seal
                                                    // and select then run whatever the prior state was,
                                                    // and m_36054_ gets a new transformation stack every
                                                    // time, unlike the seal branch.
                                                    BijuuManager.deactivate(player);
                                                    PlayerBijuuData.seal(player, type);
                                                    PlayerBijuuData.select(player, type);
                                                    PlayerBijuuData.setUnlockedStage(player, stage);
                                                    player.m_150109_().m_36054_(new ItemStack(ModItems.bijuuTransformation(type)));
                                                    // Stage 0 leaves the player deactivated after
                                                    // setting the unlocked stage; any stage from 1 to 4
                                                    // activates at once at that stage.
                                                    if (stage > 0) {
                                                        BijuuManager.activate(player, stage);
                                                    }
                                                    context.getSource().sendSuccess(() -> Component.m_237113_("Bijuu test state: "
                                                            + type.key() + " stage " + stage), false);
                                                    return 1;
                                                }))))
                        .then(Commands.literal("bijuu_locator_mission").requires(source -> source.hasPermission(2))
                                .executes(context -> BijuuLocatorMissionManager.forceDueNow(context.getSource().getPlayerOrException()))))
                .then(Commands.literal("recoverjutsus")
                        .executes(context -> recoverOwnedItems(context.getSource().getPlayerOrException())))
                .then(Commands.literal("unlock").requires(source -> source.hasPermission(2))
                        .then(Commands.literal("mangekyou")
                                .then(Commands.literal("sasuke")
                                        .executes(context -> unlockMangekyou(context.getSource().getPlayerOrException(),
                                                MangekyouType.SASUKE_AMATERASU, "Sasuke Mangekyou Sharingan")))
                                .then(Commands.literal("obito")
                                        .executes(context -> unlockMangekyou(context.getSource().getPlayerOrException(),
                                                MangekyouType.OBITO_KAMUI, "Obito Mangekyou Sharingan")))
                                .then(Commands.literal("madara")
                                        .executes(context -> unlockMangekyou(context.getSource().getPlayerOrException(),
                                                MangekyouType.MADARA_IZANAGI, "Madara Mangekyou Sharingan")))
                                .then(Commands.literal("itachi")
                                        .executes(context -> unlockMangekyou(context.getSource().getPlayerOrException(),
                                                MangekyouType.ITACHI_TSUKUYOMI, "Itachi Mangekyou Sharingan")))
                                .then(Commands.literal("all")
                                        .executes(context -> unlockAllMangekyou(context.getSource().getPlayerOrException()))))
                        .then(Commands.literal("clans")
                                .executes(context -> reportUnlock(context.getSource().getPlayerOrException(),
                                        "All clans", unlockAllClans(context.getSource().getPlayerOrException()))))
                        .then(Commands.literal("kekkei")
                                .executes(context -> reportUnlock(context.getSource().getPlayerOrException(),
                                        "All Kekkei Genkai", unlockAllKekkeiGenkai(context.getSource().getPlayerOrException()))))
                        .then(Commands.literal("kekkei_genkai")
                                .executes(context -> reportUnlock(context.getSource().getPlayerOrException(),
                                        "All Kekkei Genkai", unlockAllKekkeiGenkai(context.getSource().getPlayerOrException()))))
                        .then(Commands.literal("jutsus")
                                .executes(context -> reportUnlock(context.getSource().getPlayerOrException(),
                                        "All jutsus", unlockAllJutsus(context.getSource().getPlayerOrException()))))
                        .then(Commands.literal("everything")
                                .executes(context -> unlockEverything(context.getSource().getPlayerOrException())))
                        .then(Commands.literal("all")
                                .executes(context -> unlockEverything(context.getSource().getPlayerOrException()))
                                .then(Commands.literal("mangekyou")
                                        .executes(context -> unlockAllMangekyou(context.getSource().getPlayerOrException())))
                                .then(Commands.literal("clan")
                                        .executes(context -> reportUnlock(context.getSource().getPlayerOrException(),
                                                "All clans", unlockAllClans(context.getSource().getPlayerOrException()))))
                                .then(Commands.literal("clans")
                                        .executes(context -> reportUnlock(context.getSource().getPlayerOrException(),
                                                "All clans", unlockAllClans(context.getSource().getPlayerOrException()))))
                                .then(Commands.literal("kekkei")
                                        .executes(context -> reportUnlock(context.getSource().getPlayerOrException(),
                                                "All Kekkei Genkai", unlockAllKekkeiGenkai(context.getSource().getPlayerOrException()))))
                                .then(Commands.literal("kekkei_genkai")
                                        .executes(context -> reportUnlock(context.getSource().getPlayerOrException(),
                                                "All Kekkei Genkai", unlockAllKekkeiGenkai(context.getSource().getPlayerOrException()))))
                                .then(Commands.literal("jutsus")
                                        .executes(context -> reportUnlock(context.getSource().getPlayerOrException(),
                                                "All jutsus", unlockAllJutsus(context.getSource().getPlayerOrException()))))))
                .then(Commands.literal("mp").requires(source -> source.hasPermission(2))
                        .then(Commands.literal("add")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .then(Commands.argument("amount", IntegerArgumentType.integer(0)).executes(context -> {
                                            ServerPlayer target = EntityArgument.getPlayer(context, "player");
                                            int amount = IntegerArgumentType.getInteger(context, "amount");
                                            PlayerNinjaProgressData.addMissionPoints(target, amount);
                                            // The reply carries the target's m_5446_ name, the
                                            // amount added and the new total.
                                            context.getSource().sendSuccess(() -> ModText.text("message.mission_points_added",
                                                    target.m_5446_(), amount, PlayerNinjaProgressData.missionPoints(target)), true);
                                            return PlayerNinjaProgressData.missionPoints(target);
                                        })))))
                .then(Commands.literal("village").requires(source -> source.hasPermission(2))
                        .then(Commands.literal("set")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .then(Commands.argument("village", StringArgumentType.word())
                                                .suggests((context, builder) -> SharedSuggestionProvider.suggest(VILLAGE_KEYS, builder))
                                                .executes(context -> {
                                                    ServerPlayer target = EntityArgument.getPlayer(context, "player");
                                                    // The typed key is lowercased before lookup, so
                                                    // mixed-case input can still match; an unknown
                                                    // village returns 0 with no message.
                                                    ShinobiVillage village = ShinobiVillage.fromKey(StringArgumentType.getString(context, "village").toLowerCase());
                                                    if (village == null) return 0;
                                                    PlayerNinjaProgressData.setVillage(target, village);
                                                    context.getSource().sendSuccess(() -> ModText.text("message.village_changed", target.m_5446_(), village.displayComponent()), true);
                                                    return 1;
                                                })))))
                        .then(Commands.literal("identity")
                        .then(Commands.literal("get")
                                .executes(context -> {
                                    ServerPlayer player = context.getSource().getPlayerOrException();
                                    player.m_213846_(ModText.text("message.shinobi_identity", PlayerShinobiData.identityDisplayComponent(player)));
                                    // The result is 1 only when the player has an identity, so the
                                    // number separates players with an identity from those
                                    // without.
                                    return PlayerShinobiData.hasIdentity(player) ? 1 : 0;
                                }))
                        .then(Commands.literal("clan")
                                .then(Commands.literal("add").requires(source -> source.hasPermission(2))
                                        .then(Commands.argument("clan", StringArgumentType.word())
                                                .suggests((context, builder) -> SharedSuggestionProvider.suggest(CLAN_KEYS, builder))
                                                .executes(context -> {
                                                    ServerPlayer player = context.getSource().getPlayerOrException();
                                                    ShinobiClan clan = ShinobiClan.fromKey(StringArgumentType.getString(context, "clan").toLowerCase());
                                                    // The clan key is lowercased first; any false result
                                                    // from addClan gets the same generic clan_add_failed
                                                    // message.
                                                    if (!PlayerShinobiData.addClan(player, clan)) {
                                                        player.m_213846_(ModText.text("message.clan_add_failed"));
                                                        return 0;
                                                    }
                                                    player.m_213846_(ModText.text("message.clan_added", clan.displayComponent()));
                                                    return 1;
                                                })))
                                .then(Commands.literal("set").requires(source -> source.hasPermission(2))
                                        .then(Commands.argument("clan", StringArgumentType.word())
                                                .suggests((context, builder) -> SharedSuggestionProvider.suggest(CLAN_KEYS, builder))
                                                .executes(context -> {
                                                    ServerPlayer player = context.getSource().getPlayerOrException();
                                                    ShinobiClan clan = ShinobiClan.fromKey(StringArgumentType.getString(context, "clan").toLowerCase());
                                                    // A false result from setClan is reported with the
                                                    // unknown_clan message.
                                                    if (!PlayerShinobiData.setClan(player, clan)) {
                                                        player.m_213846_(ModText.text("message.unknown_clan"));
                                                        return 0;
                                                    }
                                                    player.m_213846_(ModText.text("message.clan_set", clan.displayComponent()));
                                                    return 1;
                                                }))))
                        .then(Commands.literal("nature")
                                .then(Commands.literal("add").requires(source -> source.hasPermission(2))
                                        .then(Commands.argument("nature", StringArgumentType.word())
                                                .suggests((context, builder) -> SharedSuggestionProvider.suggest(NATURE_KEYS, builder))
                                                .executes(context -> {
                                                    ServerPlayer player = context.getSource().getPlayerOrException();
                                                    NatureRelease release = NatureRelease.fromKey(StringArgumentType.getString(context, "nature").toLowerCase());
                                                    // Same pattern as clan add: lowercased key, and a
                                                    // generic failure message when addNatureRelease
                                                    // returns false.
                                                    if (!PlayerShinobiData.addNatureRelease(player, release)) {
                                                        player.m_213846_(ModText.text("message.nature_add_failed"));
                                                        return 0;
                                                    }
                                                    player.m_213846_(ModText.text("message.nature_added", release.displayComponent()));
                                                    return 1;
                                                }))))
                        .then(Commands.literal("kekkei")
                                .then(Commands.literal("add").requires(source -> source.hasPermission(2))
                                        .then(Commands.argument("kekkei", StringArgumentType.word())
                                                .suggests((context, builder) -> SharedSuggestionProvider.suggest(KEKKEI_KEYS, builder))
                                                .executes(context -> {
                                                    ServerPlayer player = context.getSource().getPlayerOrException();
                                                    KekkeiGenkai kekkeiGenkai = KekkeiGenkai.fromKey(StringArgumentType.getString(context, "kekkei").toLowerCase());
                                                    // A false result from addKekkeiGenkai gets one
                                                    // generic message whatever the cause.
                                                    if (!PlayerShinobiData.addKekkeiGenkai(player, kekkeiGenkai)) {
                                                        player.m_213846_(ModText.text("message.kekkei_add_failed"));
                                                        return 0;
                                                    }
                                                    player.m_213846_(ModText.text("message.kekkei_added", kekkeiGenkai.displayComponent()));
                                                    return 1;
                                                }))))
                        .then(Commands.literal("reset").requires(source -> source.hasPermission(2))
                                .executes(context -> {
                                    ServerPlayer player = context.getSource().getPlayerOrException();
                                    // reset runs before giveStarterItemIfNeeded, so the starter
                                    // check sees the cleared data.
                                    PlayerShinobiData.reset(player);
                                    PlayerShinobiData.giveStarterItemIfNeeded(player);
                                    player.m_213846_(ModText.text("message.identity_reset"));
                                    return 1;
                                }))));
    }

    /** Builds the administrative create/add/remove/delete tree for villages or organizations. */
    private static LiteralArgumentBuilder<CommandSourceStack> affiliationAdminBranch(
            String commandName, AffiliationWorldData.GroupKind kind) {
        // name is a greedy string, so group names may contain spaces. remove and delete call the
        // same helper, and create and remove read the group data from the server level rather than
        // from a player.
        return Commands.literal(commandName)
                .then(Commands.literal("create")
                        .then(Commands.argument("name", StringArgumentType.greedyString())
                                .executes(context -> adminCreateAffiliation(context.getSource(),
                                        StringArgumentType.getString(context, "name"), kind))))
                .then(Commands.literal("add")
                        .then(Commands.argument("owner", EntityArgument.player())
                                .then(Commands.argument("name", StringArgumentType.greedyString())
                                        .executes(context -> adminAddAffiliation(context.getSource(),
                                                EntityArgument.getPlayer(context, "owner"),
                                                StringArgumentType.getString(context, "name"), kind)))))
                .then(Commands.literal("remove")
                        .then(Commands.argument("name", StringArgumentType.greedyString())
                                .executes(context -> adminRemoveAffiliation(context.getSource(),
                                        StringArgumentType.getString(context, "name"), kind))))
                .then(Commands.literal("delete")
                        .then(Commands.argument("name", StringArgumentType.greedyString())
                                .executes(context -> adminRemoveAffiliation(context.getSource(),
                                        StringArgumentType.getString(context, "name"), kind))));
    }

    /**
     * Creates a group with no owner under the trimmed name. Nothing is written until both checks
     * pass: an invalid name, then a name already in use, each ends with a failure message and 0.
     * Group data comes from the server's m_129783_ level, the same level adminRemoveAffiliation
     * uses.
     */
    private static int adminCreateAffiliation(CommandSourceStack source, String requestedName,
            AffiliationWorldData.GroupKind kind) {
        // A null name becomes a blank one, which validAffiliationName rejects because it is
        // shorter than three characters.
        String name = requestedName == null ? "" : requestedName.trim();
        if (!validAffiliationName(name)) {
            source.sendFailure(Component.m_237115_(
                    "command.naruto_shinobi_nations.affiliation.invalid_name"));
            return 0;
        }
        AffiliationWorldData data = AffiliationWorldData.get(source.getServer().m_129783_());
        // nameExists takes no kind, so the check cannot tell villages from organizations when it
        // reports a clash.
        if (data.nameExists(name)) {
            source.sendFailure(Component.m_237110_(
                    "command.naruto_shinobi_nations.affiliation.name_taken", name));
            return 0;
        }

        data.createUnownedGroup(name, kind);
        // The reply key is picked by kind, and the name is its only argument.
        String key = kind == AffiliationWorldData.GroupKind.VILLAGE
                ? "command.naruto_shinobi_nations.affiliation.created_empty_village"
                : "command.naruto_shinobi_nations.affiliation.created_empty_organization";
        source.sendSuccess(() -> Component.m_237110_(key, name), true);
        return 1;
    }

    /**
     * Creates a group owned by the given player and enrolls them in it. All three checks (valid
     * name, free name, owner without any affiliation) run before createGroup, so a refused request
     * changes nothing. Unlike create and remove, this reads the group data from the owner's own
     * m_284548_ level.
     */
    private static int adminAddAffiliation(CommandSourceStack source, ServerPlayer owner,
            String requestedName, AffiliationWorldData.GroupKind kind) {
        String name = requestedName == null ? "" : requestedName.trim();
        if (!validAffiliationName(name)) {
            source.sendFailure(Component.m_237115_(
                    "command.naruto_shinobi_nations.affiliation.invalid_name"));
            return 0;
        }
        AffiliationWorldData data = AffiliationWorldData.get(owner.m_284548_());
        if (data.nameExists(name)) {
            source.sendFailure(Component.m_237110_(
                    "command.naruto_shinobi_nations.affiliation.name_taken", name));
            return 0;
        }
        if (PlayerNinjaProgressData.hasAnyAffiliation(owner)) {
            source.sendFailure(Component.m_237110_(
                    "command.naruto_shinobi_nations.affiliation.owner_affiliated", owner.m_5446_()));
            return 0;
        }
        // The group records the owner's m_20148_ value and the name from m_36316_(). Its id then
        // becomes the owner's custom group, the organization string is set to empty, and
        // PlayerSkillData.sync pushes the change out.
        AffiliationWorldData.Group group = data.createGroup(owner.m_20148_(),
                owner.m_36316_().getName(), name, kind);
        PlayerNinjaProgressData.setCustomGroup(owner, group.id());
        PlayerNinjaProgressData.setOrganization(owner, "");
        PlayerSkillData.sync(owner);

        String key = kind == AffiliationWorldData.GroupKind.VILLAGE
                ? "command.naruto_shinobi_nations.affiliation.created_village"
                : "command.naruto_shinobi_nations.affiliation.created_organization";
        source.sendSuccess(() -> Component.m_237110_(key, name, owner.m_5446_()), true);
        return 1;
    }

    /**
     * Accepts 3 to 32 UTF-16 chars with no ISO control character: "Leaf" (4) passes, "Ab" (2)
     * fails, a 33-char name fails, and a name containing a tab or newline fails. Spaces are
     * allowed, which matches the greedy argument.
     */
    private static boolean validAffiliationName(String name) {
        return name != null && name.length() >= 3 && name.length() <= 32
                && name.chars().noneMatch(Character::isISOControl);
    }

    /**
     * Deletes a village or organization found by kind and trimmed name. Its stored contents are
     * moved to a recipient before the group record disappears. The name is not validated here; a
     * failed lookup is the only refusal. Cleanup runs in this order: storage transfer, group
     * removal, the diplomacy entry for villages, then online members.
     */
    private static int adminRemoveAffiliation(CommandSourceStack source, String requestedName,
            AffiliationWorldData.GroupKind kind) {
        String name = requestedName == null ? "" : requestedName.trim();
        ServerLevel level = source.getServer().m_129783_();
        AffiliationWorldData data = AffiliationWorldData.get(level);
        AffiliationWorldData.Group group = data.group(kind, name);
        if (group == null) {
            String key = kind == AffiliationWorldData.GroupKind.VILLAGE
                    ? "command.naruto_shinobi_nations.affiliation.missing_village"
                    : "command.naruto_shinobi_nations.affiliation.missing_organization";
            source.sendFailure(Component.m_237110_(key, name));
            return 0;
        }

        // The recipient is the group's owner when that owner is online, otherwise the player
        // running the command; from the console, source.getPlayer() returns null, and that null is
        // what transferAndRemoveCustomGroup receives.
        ServerPlayer recipient = source.getServer().m_6846_().m_11259_(group.owner());
        if (recipient == null) {
            recipient = source.getPlayer();
        }
        // Storage moves while group.id() still names an existing group; removeGroup follows only
        // after the transfer.
        VillageStorageData.get(level).transferAndRemoveCustomGroup(group.id(), recipient, level);
        data.removeGroup(group.id());
        if (kind == AffiliationWorldData.GroupKind.VILLAGE) {
            // Custom villages are stored in DynamicVillageDiplomacyData under
            // DiplomacyVillageRef.customKey(id), so their entry is removed by that key;
            // organizations skip this step.
            DynamicVillageDiplomacyData.get(level).removeVillage(
                    DiplomacyVillageRef.customKey(group.id()));
        }
        // Only players online now are detached: each has the custom group cleared, the
        // organization set to empty, and skills synced. Players who are offline are not reached by
        // this loop.
        for (ServerPlayer online : source.getServer().m_6846_().m_11314_()) {
            if (group.id().equals(PlayerNinjaProgressData.customGroup(online))) {
                PlayerNinjaProgressData.setCustomGroup(online, null);
                PlayerNinjaProgressData.setOrganization(online, "");
                PlayerSkillData.sync(online);
            }
        }
        String key = kind == AffiliationWorldData.GroupKind.VILLAGE
                ? "command.naruto_shinobi_nations.affiliation.removed_village"
                : "command.naruto_shinobi_nations.affiliation.removed_organization";
        // The reply uses group.name(), the stored name, rather than the text that was typed.
        source.sendSuccess(() -> Component.m_237110_(key, group.name()), true);
        return 1;
    }

    /**
     * Grants one Mangekyou variant with its prerequisites in order: Uchiha clan, Sharingan kekkei
     * genkai, three Sharingan jutsu stages, Mangekyou kekkei genkai, then the variant's own jutsu.
     * Each step adds 1 to changes only when its grant reports a change, so steps that find the
     * grant already present add 0. setType and the items handed out are never counted.
     */
    private static int unlockMangekyou(ServerPlayer player, MangekyouType type, String label) {
        int changes = 0;
        changes += ensureClan(player, ShinobiClan.UCHIHA);
        changes += ensureKekkeiGenkai(player, KekkeiGenkai.SHARINGAN);
        changes += unlockJutsu(player, JutsuType.UCHIHA_SHARINGAN);
        changes += unlockJutsu(player, JutsuType.UCHIHA_SHARINGAN_2_TOMOE);
        changes += unlockJutsu(player, JutsuType.UCHIHA_SHARINGAN_3_TOMOE);
        changes += ensureKekkeiGenkai(player, KekkeiGenkai.MANGEKYOU_SHARINGAN);
        PlayerMangekyouData.setType(player, type);
        for (JutsuType jutsu : type.mangekyouJutsus()) {
            changes += unlockJutsu(player, jutsu);
        }
        // Only the Kamui variant also gets the mangekyou_kamui_dimension key and the
        // KAMUI_DIMENSION item; jutsuTeleport accepts that same key.
        if (type == MangekyouType.OBITO_KAMUI) {
            if (PlayerJutsuUnlockData.unlockKey(player, "mangekyou_kamui_dimension")) {
                changes++;
            }
            giveIfMissing(player, ModItems.KAMUI_DIMENSION.get());
        }
        // Every variant also unlocks all Susanoo stage keys. reportUnlock then returns 1 whatever
        // the count is.
        changes += unlockAllSusanooStages(player);
        return reportUnlock(player, label, changes);
    }

    /**
     * Runs the same prerequisite chain as unlockMangekyou, then marks every MangekyouType as
     * unlocked. It then sets OBITO_KAMUI as the current type, so after this call Kamui is selected
     * whatever was chosen before.
     */
    private static int unlockAllMangekyou(ServerPlayer player) {
        int changes = 0;
        changes += ensureClan(player, ShinobiClan.UCHIHA);
        changes += ensureKekkeiGenkai(player, KekkeiGenkai.SHARINGAN);
        changes += unlockJutsu(player, JutsuType.UCHIHA_SHARINGAN);
        changes += unlockJutsu(player, JutsuType.UCHIHA_SHARINGAN_2_TOMOE);
        changes += unlockJutsu(player, JutsuType.UCHIHA_SHARINGAN_3_TOMOE);
        changes += ensureKekkeiGenkai(player, KekkeiGenkai.MANGEKYOU_SHARINGAN);
        for (MangekyouType type : MangekyouType.values()) {
            if (PlayerMangekyouData.unlockType(player, type)) {
                changes++;
            }
        }
        PlayerMangekyouData.setType(player, MangekyouType.OBITO_KAMUI);
        // Uses the combined MANGEKYOU_JUTSUS list instead of each type's mangekyouJutsus().
        for (JutsuType jutsu : PlayerJutsuUnlockData.MANGEKYOU_JUTSUS) {
            changes += unlockJutsu(player, jutsu);
        }
        if (PlayerJutsuUnlockData.unlockKey(player, "mangekyou_kamui_dimension")) {
            changes++;
        }
        giveIfMissing(player, ModItems.KAMUI_DIMENSION.get());
        changes += unlockAllSusanooStages(player);
        return reportUnlock(player, "All Mangekyou Sharingan abilities", changes);
    }

    /**
     * Adds up four bulk grants: clans, nature releases, kekkei genkai and jutsu. No Mangekyou
     * helper is called, so no MangekyouType is unlocked or selected, though unlockAllJutsus still
     * grants the Susanoo stages and the kamui key.
     */
    private static int unlockEverything(ServerPlayer player) {
        int changes = 0;
        changes += unlockAllClans(player);
        changes += unlockAllNatureReleases(player);
        changes += unlockAllKekkeiGenkai(player);
        changes += unlockAllJutsus(player);
        return reportUnlock(player, "Everything", changes);
    }

    private static int unlockAllClans(ServerPlayer player) {
        int changed = 0;
        for (ShinobiClan clan : ShinobiClan.values()) {
            changed += ensureClan(player, clan);
        }
        return changed;
    }

    /**
     * There is no has-check wrapper for nature releases, so the count depends only on what
     * addNatureRelease returns for each release.
     */
    private static int unlockAllNatureReleases(ServerPlayer player) {
        int changed = 0;
        for (NatureRelease natureRelease : NatureRelease.values()) {
            if (PlayerShinobiData.addNatureRelease(player, natureRelease)) {
                changed++;
            }
        }
        return changed;
    }

    private static int unlockAllKekkeiGenkai(ServerPlayer player) {
        int changed = 0;
        for (KekkeiGenkai kekkeiGenkai : KekkeiGenkai.values()) {
            changed += ensureKekkeiGenkai(player, kekkeiGenkai);
        }
        return changed;
    }

    /**
     * Passes every JutsuType through unlockJutsu, which skips removed legacy jutsu and hands out
     * matching items. It then adds the Susanoo stage keys and the kamui dimension key; the
     * KAMUI_DIMENSION item is offered whether or not the key was new.
     */
    private static int unlockAllJutsus(ServerPlayer player) {
        int changed = 0;
        for (JutsuType jutsuType : JutsuType.values()) {
            changed += unlockJutsu(player, jutsuType);
        }
        changed += unlockAllSusanooStages(player);
        if (PlayerJutsuUnlockData.unlockKey(player, "mangekyou_kamui_dimension")) {
            changed++;
        }
        giveIfMissing(player, ModItems.KAMUI_DIMENSION.get());
        return changed;
    }

    /**
     * Short-circuits: addClan is called only when the clan is missing, and the result is 1 only if
     * that add succeeds. A clan already held gives 0 with no call; a missing clan whose add is
     * refused also gives 0.
     */
    private static int ensureClan(ServerPlayer player, ShinobiClan clan) {
        return !PlayerShinobiData.hasClan(player, clan) && PlayerShinobiData.addClan(player, clan) ? 1 : 0;
    }

    /**
     * Same short-circuit as ensureClan: addKekkeiGenkai is called only when hasKekkeiGenkai is
     * false.
     */
    private static int ensureKekkeiGenkai(ServerPlayer player, KekkeiGenkai kekkeiGenkai) {
        return !PlayerShinobiData.hasKekkeiGenkai(player, kekkeiGenkai) && PlayerShinobiData.addKekkeiGenkai(player, kekkeiGenkai) ? 1 : 0;
    }

    /**
     * Returns 1 when PlayerJutsuUnlockData.unlock reports a new unlock; item hand-outs never
     * change the count. A removed legacy jutsu returns 0 before anything is unlocked or given.
     */
    private static int unlockJutsu(ServerPlayer player, JutsuType jutsuType) {
        if (HeritageClanJutsuManager.isRemovedLegacyJutsu(jutsuType)) {
            return 0;
        }
        boolean unlocked = PlayerJutsuUnlockData.unlock(player, jutsuType);
        // Eight Gates gets its two control items instead of a jutsu item. Eye abilities,
        // gate-opening unlocks and UCHIHA_SUSANOO get no item at all.
        if (jutsuType == JutsuType.LEE_EIGHT_GATES) {
            giveIfMissing(player, ModItems.EIGHT_GATES_INCREASE.get());
            giveIfMissing(player, ModItems.EIGHT_GATES_DECREASE.get());
        } else if (!jutsuType.isEyeAbility() && !jutsuType.isEightGatesUnlock() && jutsuType != JutsuType.UCHIHA_SUSANOO) {
            // ModItems.itemFor throws IllegalArgumentException for a jutsu without an item. The
            // warning is logged and the unlock still counts, so one itemless entry does not stop
            // the bulk loop.
            try { giveIfMissing(player, ModItems.itemFor(jutsuType)); }
            catch (IllegalArgumentException missingItem) {
                MiriRoMod.LOGGER.warn("Skipping itemless jutsu {} during bulk unlock", jutsuType.key());
            }
        }
        return unlocked ? 1 : 0;
    }

    /**
     * Counts how many keys in SUSANOO_STAGE_KEYS unlockKey reports as newly unlocked.
     */
    private static int unlockAllSusanooStages(ServerPlayer player) {
        int changed = 0;
        for (String stageKey : PlayerJutsuUnlockData.SUSANOO_STAGE_KEYS) {
            if (PlayerJutsuUnlockData.unlockKey(player, stageKey)) {
                changed++;
            }
        }
        return changed;
    }

    /**
     * Always returns 1, so the result of any unlock command shows that it finished, not how much
     * changed; the count appears only in the message.
     */
    private static int reportUnlock(ServerPlayer player, String label, int changes) {
        player.m_213846_(ModText.text("message.command_unlock_complete", label, changes));
        return 1;
    }

    /** Records a pending diplomacy decision for the active Kage and asks the client to confirm it. */
    private static int requestDiplomacyConfirmation(ServerPlayer player, String sourceKey,
            String relationName, String decision) {
        // The target is the caller's own village, not an argument, so a Kage can only answer
        // offers made to their own village.
        ShinobiVillage source = ShinobiVillage.fromKey(sourceKey);
        ShinobiVillage target = PlayerNinjaProgressData.village(player);
        VillageRelation desired;
        // Relation names are uppercased with Locale.ROOT, so a Turkish default locale cannot turn
        // "i" into a dotted capital. An unknown name returns 0 with no message, before any other
        // check runs.
        try { desired = VillageRelation.valueOf(relationName.toUpperCase(Locale.ROOT)); }
        catch (IllegalArgumentException e) { return 0; }
        // Only "accept", in any letter case, means accept; every other word is taken as a
        // rejection.
        boolean accept = "accept".equalsIgnoreCase(decision);
        VillageGovernanceData governance = VillageGovernanceData.get(player.m_284548_());
        VillageDiplomacyData diplomacy = VillageDiplomacyData.get(player.m_284548_());
        // One shared offer_expired message covers four refusals: unknown source village, caller
        // without a village, caller not the active Kage, and no matching offer.
        if (source == null || target == null || !governance.isActiveKage(player)
                || !diplomacy.hasOffer(source, target, desired)) {
            player.m_213846_(ModText.text("message.diplomacy.offer_expired")
                    .m_130940_(ChatFormatting.RED));
            return 0;
        }
        // The pending record is keyed by the caller's m_20148_ value. Its expiry is 600 added to
        // the current m_46467_ value of the caller's level, and applyDiplomacyConfirmation later
        // reads the same clock from the same level.
        diplomacy.requestConfirmation(player.m_20148_(), source, target, desired, accept,
                player.m_284548_().m_46467_() + 600L);
        // Only this player gets the packet, which carries the source key, the relation's enum name
        // and the decision.
        ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new ClientboundDiplomacyConfirmationPacket(source.key(), desired.name(), accept));
        return 1;
    }

    /** Applies the player's pending diplomacy confirmation if it is still valid. */
    private static int applyDiplomacyConfirmation(ServerPlayer player) {
        VillageDiplomacyData diplomacy = VillageDiplomacyData.get(player.m_284548_());
        // confirmation(...) gets the current m_46467_ value of the caller's level, the same clock
        // that set the expiry in requestDiplomacyConfirmation.
        VillageDiplomacyData.Confirmation confirmation = diplomacy.confirmation(player.m_20148_(),
                player.m_284548_().m_46467_());
        // The Kage and village checks run again because either can change between confirm and
        // apply; a caller who has moved village no longer matches confirmation.target().
        if (confirmation == null || !VillageGovernanceData.get(player.m_284548_()).isActiveKage(player)
                || PlayerNinjaProgressData.village(player) != confirmation.target()) {
            player.m_213846_(ModText.text("message.diplomacy.offer_expired")
                    .m_130940_(ChatFormatting.RED));
            return 0;
        }
        // acceptOffer and rejectOffer both report whether anything changed. acceptOffer also
        // receives a time value, read from the server's m_129783_ level rather than from the
        // caller's level.
        boolean changed = confirmation.accept()
                ? diplomacy.acceptOffer(confirmation.proposer(), confirmation.target(),
                confirmation.desired(), player.f_8924_.m_129783_().m_46467_())
                : diplomacy.rejectOffer(confirmation.proposer(), confirmation.target(), confirmation.desired());
        // The pending record is cleared whether or not the offer could still be applied, so a
        // failed apply needs a new confirm before it can be tried again.
        diplomacy.clearConfirmation(player.m_20148_());
        if (!changed) {
            player.m_213846_(ModText.text("message.diplomacy.offer_expired")
                    .m_130940_(ChatFormatting.RED));
            return 0;
        }
        player.m_213846_(ModText.text(confirmation.accept()
                        ? "message.diplomacy.confirmed" : "message.diplomacy.rejected_confirmed",
                confirmation.proposer().displayComponent())
                .m_130940_(confirmation.accept() ? ChatFormatting.GREEN : ChatFormatting.RED));
        // After the caller's own message, DiplomacyMessageService is given the proposer, the
        // target and the decision, and village management data is synced to the caller.
        DiplomacyMessageService.notifyResolution(player, confirmation.proposer(),
                confirmation.target(), confirmation.accept());
        ModNetworking.syncVillageManagement(player);
        return 1;
    }

    /** Teleports the player; only Otsutsuki clan members and Mangekyou users may use it. */
    private static int jutsuTeleport(ServerPlayer player, Vec3 destination) {
        // Any one of three things allows use: the OUTSUSUKI clan constant, the
        // mangekyou_kamui_dimension key, or at least one jutsu from MANGEKYOU_JUTSUS; the stream
        // stops at the first match.
        boolean allowed = PlayerShinobiData.hasClan(player, ShinobiClan.OUTSUSUKI)
                || PlayerJutsuUnlockData.hasUnlockedKey(player, "mangekyou_kamui_dimension")
                || PlayerJutsuUnlockData.MANGEKYOU_JUTSUS.stream().anyMatch(jutsu ->
                PlayerJutsuUnlockData.hasUnlocked(player, jutsu));
        if (!allowed) {
            player.m_5661_(ModText.text("message.jtp.not_allowed"), false);
            return 0;
        }

        ServerLevel level = player.m_284548_();
        BlockPos pos = BlockPos.m_274446_(destination);
        // Rejects a destination whose f_82480_ is below m_141937_() or at or above m_151558_(), or
        // whose block position fails m_6857_().m_61937_. The upper limit is exclusive, the lower
        // one inclusive.
        if (destination.f_82480_ < level.m_141937_() || destination.f_82480_ >= level.m_151558_()
                || !level.m_6857_().m_61937_(pos)) {
            player.m_5661_(ModText.text("message.jtp.out_of_bounds"), false);
            return 0;
        }

        // Shifting right by 4 is floor division by 16, so 37 gives 2 and -1 gives -1 rather than
        // 0; m_6325_ is called with both shifted values before the player is moved.
        level.m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
        player.m_8127_();
        // The move keeps the player's current m_146908_ and m_146909_ values; afterwards m_20256_
        // gets Vec3.f_82478_ and f_19789_ is zeroed.
        player.m_8999_(level, destination.f_82479_, destination.f_82480_, destination.f_82481_,
                player.m_146908_(), player.m_146909_());
        player.m_20256_(Vec3.f_82478_);
        player.f_19789_ = 0.0F;
        player.m_5661_(ModText.text("message.jtp.success",
                destination.f_82479_, destination.f_82480_, destination.f_82481_), false);
        return 1;
    }

    /**
     * Re-issues an item for each owned nature release, clan, kekkei genkai, unlocked jutsu and
     * sealed bijuu when no matching stack is in the inventory. The result counts items actually
     * issued, so 0 means nothing was missing.
     */
    private static int recoverOwnedItems(ServerPlayer player) {
        int recovered = 0;

        for (NatureRelease natureRelease : PlayerShinobiData.getNatureReleases(player)) {
            recovered += giveIfMissing(player, ModItems.scrollFor(natureRelease));
        }

        for (ShinobiClan clan : PlayerShinobiData.getClans(player)) {
            // SENJU is skipped before scrollFor is called, the same exclusion onPlayerLoggedIn
            // uses; SHARINGAN is skipped the same way below.
            if (clan == ShinobiClan.SENJU) continue;
            recovered += giveIfMissing(player, ModItems.scrollFor(clan));
        }

        for (KekkeiGenkai kekkeiGenkai : PlayerShinobiData.getKekkeiGenkai(player)) {
            if (kekkeiGenkai == KekkeiGenkai.SHARINGAN) continue;
            recovered += giveIfMissing(player, ModItems.scrollFor(kekkeiGenkai));
        }

        for (JutsuType jutsuType : PlayerJutsuUnlockData.getUnlocked(player)) {
            // Eight Gates maps to two control items, and each missing one counts on its own, so
            // this jutsu can add up to 2.
            if (jutsuType == JutsuType.LEE_EIGHT_GATES) {
                recovered += giveIfMissing(player, ModItems.EIGHT_GATES_INCREASE.get());
                recovered += giveIfMissing(player, ModItems.EIGHT_GATES_DECREASE.get());
                continue;
            }
            // These types get no item: eye abilities, gate-opening unlocks, CHAKRA_TEST,
            // UCHIHA_SUSANOO and SPAIN_DUENDE_SEQUENCE. A jutsu for which itemFor throws is
            // skipped silently and not counted.
            if (jutsuType.isEyeAbility() || jutsuType.isEightGatesUnlock() || jutsuType == JutsuType.CHAKRA_TEST || jutsuType == JutsuType.UCHIHA_SUSANOO || jutsuType == JutsuType.SPAIN_DUENDE_SEQUENCE) continue;
            try { recovered += giveIfMissing(player, ModItems.itemFor(jutsuType)); }
            catch (IllegalArgumentException ignored) {}
        }

        for (BijuuType bijuuType : PlayerBijuuData.sealedTypes(player)) {
            recovered += giveIfMissing(player, ModItems.bijuuTransformation(bijuuType));
        }

        // For example, three missing scrolls produce the recovered message with 3 and a command
        // result of 3.
        if (recovered == 0) player.m_213846_(ModText.text("message.no_missing_jutsu_items"));
        else player.m_213846_(ModText.text("message.recovered_jutsu_items", recovered));
        return recovered;
    }

    /**
     * Returns 1 when an item was issued, either through m_36054_ or, when that returns false,
     * through m_36176_. Returns 0 for Items.f_41852_, or when m_36063_ finds a matching stack
     * already present.
     */
    private static int giveIfMissing(ServerPlayer player, Item item) {
        if (item == Items.f_41852_) {
            return 0;
        }
        if (player.m_150109_().m_36063_(new ItemStack(item))) {
            return 0;
        }

        ItemStack stack = new ItemStack(item);
        if (!player.m_150109_().m_36054_(stack)) {
            player.m_36176_(stack, false);
        }
        return 1;
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs once per player per tick in the END phase, only where the level's f_46443_ flag is
        // false, and the instanceof check then narrows it to ServerPlayer. Chakra regeneration
        // runs before every manager, so any manager that reads chakra sees this tick's regenerated
        // value.
        if (event.phase == TickEvent.Phase.END && !event.player.m_9236_().f_46443_) {
            if (event.player instanceof ServerPlayer player) {
                PlayerSkillData.tickChakraRegen(player);
                ChakraWalkManager.tick(player);
                WoodReleaseManager.tickWoodWalk(player);
                WindReleaseManager.tick(player);
                ClanJutsuManager.tickPlayer(player);
                HeritageClanJutsuManager.tickPlayer(player);
                MangekyouJutsuManager.tick(player);
                IzanagiManager.tick(player);
                TsukuyomiManager.tickPlayer(player);
                PlayerMissionData.tick(player);
                KamuiJutsuManager.tick(player);
                OtsutsukiNinjutsuAbsorptionManager.tick(player);
                SusanooManager.tick(player);
                TransformationMovementManager.tick(player);
                LegacySkillJutsuManager.tick(player);
                BijuuLocatorMissionManager.tick(player);
                VillageBoundaryManager.tick(player);
                SquadManager.tickSurfaceMapSync(player);
            }
        }
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        // Per-level managers run every tick for every server level, in the END phase only.
        if (event.phase == TickEvent.Phase.END && !event.level.f_46443_) {
            if (event.level instanceof ServerLevel level) {
                // Diplomacy aging runs only for the server's m_129783_ level and only when its
                // m_46467_ value is a multiple of 1200 (1200 and 2400, but not 1201). Both
                // diplomacy stores therefore advance once per 1200 of that clock, not once per
                // level.
                if (level == level.m_7654_().m_129783_() && level.m_46467_() % 1_200L == 0L) {
                    VillageDiplomacyData.get(level).tick(level.m_46467_());
                    DynamicVillageDiplomacyData.get(level).tick(level.m_46467_());
                }
                NarutoNpcSpawnManager.tick(level);
                NpcKageDiplomacyManager.tick(level);
                JutsuWaterManager.tick(level);
                JutsuEffectManager.tick(level);
                SignatureJutsuManager.tick(level);
                KageBunshinManager.tick(level);
                ChibakuTenseiManager.tick(level);
                ShinraTenseiManager.tick(level);
                BanshoTeninManager.tick(level);
                WoodReleaseManager.tick(level);
                ClanJutsuManager.tickLevel(level);
                HeritageClanJutsuManager.tickLevel(level);
                AmaterasuManager.tick(level);
                TsukuyomiManager.tickLevel(level);
                DimensionGateManager.tick(level);
                NarutoNpcFirstWaveCombat.tick(level);
                NarutoNpcSecondWaveCombat.tick(level);
                NarutoNpcExpansionCombat.tick(level);
                NarutoNpcRemainingCombat.tick(level);
                NarutoNpcCatalogCombat.tick(level);
                // Drains the capture queue that onChunkLoad fills, and only in shinobi worlds.
                if (ShinobiDimensions.isShinobiWorld(level)) {
                    ShinobiSurfaceMapData.get(level).tickCaptureQueue(level);
                }
            }
        }
    }

    @SubscribeEvent
    public static void onFinalizeMobSpawn(MobSpawnEvent.FinalizeSpawn event) {
        // Every finalized spawn first has m_21153_ set to the mob's m_21233_ value, even when the
        // spawn is cancelled below.
        Mob mob = event.getEntity();
        mob.m_21153_(mob.m_21233_());
        if (ShinobiSpawnRules.isManualSpawn(event.getSpawnType())) {
            // Manual spawn types are marked and returned before the filter. onEntityJoinLevel
            // checks wasManuallySpawned before cancelling, so both handlers apply the same rule to
            // mobs arriving by different paths.
            ShinobiSpawnRules.markManualSpawn(mob);
            return;
        }

        ServerLevel level = event.getLevel().getLevel();
        // A natural spawn is cancelled only in a shinobi world and only if the mob is not from
        // this mod, is not a managed merchant, and the world's naturalNormalMobSpawns setting is
        // off.
        if (ShinobiDimensions.isShinobiWorld(level)
                && !ShinobiSpawnRules.belongsToThisMod(mob)
                && !ShinobiVillagerMerchantManager.isManagedMerchant(mob)
                && !ShinobiWorldSettingsData.get(level).naturalNormalMobSpawns()) {
            event.setSpawnCancelled(true);
        }
    }

    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        // Returns at once when m_5776_() is true or the level is not a ServerLevel. The three
        // checks below run in order, and a cancel in any of them ends the method.
        if (event.getLevel().m_5776_()) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;

        // NarutoNpcPopulationManager.allowJoin decides whether another NPC may join this level,
        // and a refusal cancels the join outright.
        if (event.getEntity() instanceof NarutoNpcEntity npc
                && !NarutoNpcPopulationManager.allowJoin(level, npc)) {
            event.setCanceled(true);
            return;
        }
        // Wild bijuu must be allowed by the world registry and are bound to it on join.
        if (event.getEntity() instanceof BijuuEntity bijuu
                && !bijuu.isAvatar() && !bijuu.isBerserk()) {
            // Avatar and berserk forms bypass both mayCreate and bind. A wild bijuu that passes is
            // bound with kind WILD, its m_20148_ value and its m_20183_ position.
            BijuuWorldData data = BijuuWorldData.get(level);
            if (!data.mayCreate(bijuu.bijuuType(), bijuu.lineageId())) {
                event.setCanceled(true);
                return;
            }
            data.bind(bijuu.lineageId(), bijuu.bijuuType(), BijuuWorldData.HolderKind.WILD,
                    bijuu.m_20148_(), level, bijuu.m_20183_());
        }

        // In shinobi dimensions: cancel any mob that is NOT from this mod, is not a managed
        // merchant and was NOT spawned manually.
        if (!ShinobiDimensions.isShinobiWorld(level)
                || !(event.getEntity() instanceof Mob mob)) return;

        // The pass order matches onFinalizeMobSpawn: mod mobs, managed merchants, manually spawned
        // mobs, then the world setting. Only a mob that fails all four is cancelled.
        if (ShinobiSpawnRules.belongsToThisMod(mob)) return;
        if (ShinobiVillagerMerchantManager.isManagedMerchant(mob)) return;
        if (ShinobiSpawnRules.wasManuallySpawned(mob)) return;
        // Only natural normal-mob spawning is configurable; all explicit mod spawns return above.
        if (ShinobiWorldSettingsData.get(level).naturalNormalMobSpawns()) return;
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        // Only LevelChunk loads in server levels are handled. Shinobi-world chunks are queued for
        // surface map capture, which onLevelTick drains.
        if (event.getLevel() instanceof ServerLevel level
                && event.getChunk() instanceof LevelChunk chunk
                && ShinobiDimensions.isShinobiWorld(level)) {
            ShinobiSurfaceMapData.get(level).queueCapture(chunk);
        }
        // A separate check: KamuiColumnGenerator.generate runs each time a Kamui dimension chunk
        // loads, not only on its first load.
        if (event.getLevel() instanceof ServerLevel level
                && event.getChunk() instanceof LevelChunk chunk
                && KamuiDimensions.isKamuiDimension(level)) {
            KamuiColumnGenerator.generate(level, chunk);
        }
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        // When a server level unloads, the per-level state of the jutsu and NPC combat managers
        // listed here is cleared for that level.
        if (event.getLevel() instanceof ServerLevel level) {
            JutsuWaterManager.clear(level);
            JutsuEffectManager.clear(level);
            SignatureJutsuManager.clear(level);
            KageBunshinManager.clear(level);
            ChibakuTenseiManager.clear(level);
            ShinraTenseiManager.clear(level);
            BanshoTeninManager.clear(level);
            WoodReleaseManager.clear(level);
            ClanJutsuManager.clear(level);
            HeritageClanJutsuManager.clear(level);
            NarutoNpcFirstWaveCombat.clear(level);
            NarutoNpcSecondWaveCombat.clear(level);
            NarutoNpcExpansionCombat.clear(level);
            NarutoNpcRemainingCombat.clear(level);
            NarutoNpcCatalogCombat.clear(level);
        }
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        // A player's death first goes to IzanagiManager.preventDeath; if that returns true, the
        // handler returns before any cleanup or kill reward. Otherwise the player's transient
        // jutsu states are ended, with false passed to the managers that take a flag.
        if (event.getEntity() instanceof ServerPlayer deadPlayer) {
            if (IzanagiManager.preventDeath(deadPlayer, event)) return;
            BijuuManager.releaseOnDeath(deadPlayer);
            LegacySkillJutsuManager.onPlayerDeath(deadPlayer);
            KamuiJutsuManager.deactivate(deadPlayer, false);
            OtsutsukiNinjutsuAbsorptionManager.clearPlayer(deadPlayer);
            ChakraWalkManager.deactivate(deadPlayer, false);
            WindReleaseManager.deactivate(deadPlayer, false);
            TsukuyomiManager.clearPlayer(deadPlayer, false);
            ClanJutsuManager.onPlayerDeath(deadPlayer);
            HeritageClanJutsuManager.clearPlayer(deadPlayer);
            HeritageClanJutsuManager.clearAmberRecall(deadPlayer);
            VillageBoundaryManager.suppressCurrentTrespassAfterDeath(deadPlayer);
        } else BijuuManager.releaseOnDeath(event.getEntity());
        // Credit goes to VillageAffiliation.responsibleEntity of the direct and causing entities,
        // and only a ServerPlayer earns anything.
        Entity responsible = VillageAffiliation.responsibleEntity(
                event.getSource().m_7640_(), event.getSource().m_7639_());
        if (responsible instanceof ServerPlayer player) {
            PlayerMissionData.onKill(player, event.getEntity());
            // The OPEN_ETERNAL drop is checked on its own, separately from the mission-point rules
            // below.
            if (event.getEntity() instanceof NarutoNpcEntity npc && OpenEternalItem.canDropFrom(npc.getVariant())) {
                npc.m_19983_(new ItemStack(ModItems.OPEN_ETERNAL.get()));
            }
            // Mission points require an enemy as judged by isMissionPointEnemy. For such an NPC
            // the ryo drop and defeat message still follow even when the cooldown withholds
            // points, and the message then shows 0.
            if (event.getEntity() instanceof NarutoNpcEntity npc && isMissionPointEnemy(player, npc)) {
                NinjaRank effectiveRank = VillageGovernanceData.get(player.m_284548_()).effectiveNpcRank(npc.getVariant());
                // Points follow the rank from effectiveNpcRank, so the governance data can change
                // what the same variant pays.
                int missionReward = missionPointReward(effectiveRank);
                // Mission points per NPC variant are on a cooldown, longer for Kage.
                long cooldown = effectiveRank == NinjaRank.KAGE ? 24_000L : 6_000L;
                // The cooldown key is per variant, not per entity: two NPCs of one JONIN variant
                // killed within 6000 of the clock pay 30 and then 0.
                String rewardKey = "npc:" + npc.getVariant().key();
                if (PlayerNinjaProgressData.claimKillReward(player, rewardKey, cooldown)) {
                    PlayerNinjaProgressData.addMissionPoints(player, missionReward);
                } else {
                    missionReward = 0;
                }
                // Ryo drops in stacks of at most 64: a reward of 150 drops 64, 64 and 22, and a
                // reward of 0 drops nothing.
                int reward = npc.getVariant().ryoReward();
                int remainingReward = reward;
                while (remainingReward > 0) {
                    int stackSize = Math.min(64, remainingReward);
                    npc.m_19983_(new ItemStack(ModItems.RYO.get(), stackSize));
                    remainingReward -= stackSize;
                }
                player.m_213846_(ModText.text("message.ninja_defeated",
                        npc.getVariant().displayComponent(), missionReward, reward,
                        PlayerNinjaProgressData.rank(player).displayComponent()));
            } else if (event.getEntity() instanceof ServerPlayer defeated && isMissionPointEnemy(player, defeated)) {
                // Player kills use the victim's own rank and a 12000 cooldown keyed by the
                // victim's m_20148_ value; no ryo or defeat message follows.
                int missionReward = missionPointReward(PlayerNinjaProgressData.rank(defeated));
                if (PlayerNinjaProgressData.claimKillReward(player, "player:" + defeated.m_20148_(), 12_000L)) {
                    PlayerNinjaProgressData.addMissionPoints(player, missionReward);
                }
            }

            // Any kill credited to a player also grants one skill point and one jutsu point,
            // whatever the victim was; both WithoutSync adds are followed by a single
            // ModNetworking.syncSkills.
            PlayerSkillData.addAvailablePointsWithoutSync(player, 1);
            PlayerShinobiData.addJutsuPointsWithoutSync(player, 1);
            ModNetworking.syncSkills(player);
            player.m_5661_(ModText.text("message.kill_points",
                    PlayerSkillData.getAvailablePoints(player), PlayerShinobiData.getJutsuPoints(player)), true);
        }
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        // The order matters: friendly fire, target recording, Kamui and Otsutsuki absorption,
        // self-jutsu immunity, clan handlers, then damage scaling, and Susanoo last with the final
        // amount. A handler that returns true or cancels the event ends processing before the
        // later steps.
        if (cancelFriendlyFire(event.getEntity(), event.getSource().m_7640_(), event.getSource().m_7639_())) {
            event.setCanceled(true);
            return;
        }
        if (event.getSource().m_7639_() instanceof ServerPlayer attacker) {
            // Recording happens before the Kamui and absorption handlers, so a hit they take over
            // has already been recorded.
            RussianMorozutonManager.recordOwnerTarget(attacker, event.getEntity());
        }
        if (KamuiJutsuManager.handleLivingHurt(event)
                || OtsutsukiNinjutsuAbsorptionManager.handleLivingHurt(event)) {
            return;
        }

        if (isSelfJutsuDamage(event)) {
            event.setCanceled(true);
            return;
        }
        if (ClanJutsuManager.handleLivingHurt(event)) {
            return;
        }
        // HeritageClanJutsuManager.handleLivingHurt returns nothing, so its cancellation is read
        // back from the event.
        HeritageClanJutsuManager.handleLivingHurt(event);
        if (event.isCanceled()) {
            return;
        }
        // The defender multiplier is applied before the attacker's additive bonus, so it never
        // scales that bonus.
        if (event.getEntity() instanceof ServerPlayer defender) {
            event.setAmount(event.getAmount() * LegacySkillJutsuManager
                    .incomingDamageMultiplier(defender));
        }

        // Attacker scaling applies only when the player struck directly and the hit is not
        // scripted jutsu damage. Example: amount 4 after the defender step, bonus 2, gate 1.5
        // (used only when the m_21205_ stack reports m_41619_), outgoing 1.2, gives (4 + 2) × 1.5
        // × 1.2 = 10.8.
        if (event.getSource().m_7639_() instanceof ServerPlayer attacker
                && event.getSource().m_7640_() == attacker
                && !LegacySkillJutsuManager.isScriptedDamage(attacker)) {
            float bonusDamage = PlayerSkillData.taijutsuDamageBonus(attacker);
            if (bonusDamage > 0.0F) {
                event.setAmount(event.getAmount() + bonusDamage);
            }
            if (attacker.m_21205_().m_41619_()) {
                event.setAmount(event.getAmount() * LegacySkillJutsuManager
                        .gateDamageMultiplier(attacker));
            }
            event.setAmount(event.getAmount() * LegacySkillJutsuManager
                    .outgoingDamageMultiplier(attacker));
        }
        SusanooManager.handleLivingHurt(event);
    }

    @SubscribeEvent
    public static void onLivingKnockBack(LivingKnockBackEvent event) {
        // handleKnockback runs first. The multiplier can only weaken or cancel: 0 or below
        // cancels, 0.5 halves the strength, and 1.0 or more leaves it unchanged.
        HeritageClanJutsuManager.handleKnockback(event);
        float multiplier = HeritageClanJutsuManager.knockbackMultiplier(event.getEntity());
        if (multiplier <= 0.0F) event.setCanceled(true);
        else if (multiplier < 1.0F) event.setStrength(event.getStrength() * multiplier);
    }

    @SubscribeEvent
    public static void onLivingAttack(LivingAttackEvent event) {
        // Applies the same friendly-fire rule as onLivingHurt at the attack stage; Kamui only gets
        // the event when it was not cancelled here.
        if (cancelFriendlyFire(event.getEntity(), event.getSource().m_7640_(), event.getSource().m_7639_())) {
            event.setCanceled(true);
            return;
        }
        KamuiJutsuManager.handleLivingAttack(event);
    }

    /**
     * Returns true only on a server level, when a responsible entity exists, is not the victim,
     * and VillageAffiliation.areProtectedAllies accepts the pair. Self-inflicted damage is
     * therefore never friendly fire.
     */
    private static boolean cancelFriendlyFire(LivingEntity victim, Entity direct, Entity causing) {
        if (!(victim.m_9236_() instanceof ServerLevel level)) return false;
        Entity responsible = VillageAffiliation.responsibleEntity(direct, causing);
        if (responsible == null || responsible == victim
                || !VillageAffiliation.areProtectedAllies(level, responsible, victim)) return false;
        // Allied NPCs drop each other as targets.
        if (victim instanceof NarutoNpcEntity victimNpc) victimNpc.m_6710_(null);
        if (responsible instanceof NarutoNpcEntity responsibleNpc) responsibleNpc.m_6710_(null);
        return true;
    }

    /** Grants Mission Points only for war conflicts or natural Naruto-world enemies. */
    private static boolean isMissionPointEnemy(ServerPlayer killer, NarutoNpcEntity npc) {
        // A killer without a village gets credit only for village-less enemies from the branch
        // below.
        ShinobiVillage killerVillage = PlayerNinjaProgressData.village(killer);
        ShinobiVillage targetVillage = VillageAffiliation.of(npc.getVariant());
        if (targetVillage == null) {
            // Without a village, hostile, rogue, Akatsuki and Sound ninja count as enemies.
            return npc.getVariant().hostile()
                    || npc.getVariant().alliance() == NarutoNpcVariant.Alliance.ROGUE
                    || npc.getVariant().alliance() == NarutoNpcVariant.Alliance.AKATSUKI
                    || npc.getVariant().alliance() == NarutoNpcVariant.Alliance.SOUND;
        }
        // Village NPCs count only when the two villages differ and their relation is WAR; killing
        // an NPC of your own village never pays.
        return killerVillage != null && killerVillage != targetVillage
                && VillageDiplomacyData.get(killer.m_284548_())
                .relation(killerVillage, targetVillage) == VillageRelation.WAR;
    }

    /**
     * Both players need a village; players have no village-less fallback the way NPCs do.
     */
    private static boolean isMissionPointEnemy(ServerPlayer killer, ServerPlayer defeated) {
        ShinobiVillage killerVillage = PlayerNinjaProgressData.village(killer);
        ShinobiVillage targetVillage = PlayerNinjaProgressData.village(defeated);
        return killerVillage != null && targetVillage != null && killerVillage != targetVillage
                && VillageDiplomacyData.get(killer.m_284548_())
                .relation(killerVillage, targetVillage) == VillageRelation.WAR;
    }

    private static int missionPointReward(NinjaRank rank) {
        // A switch expression over NinjaRank must cover every constant, so adding a rank without a
        // case stops compilation. ACADEMY_STUDENT and GENIN share 5, and KAGE's 300 is sixty times
        // that.
        return switch (rank) {
            case ACADEMY_STUDENT, GENIN -> 5;
            case CHUNIN -> 12;
            case JONIN -> 30;
            case ANBU -> 60;
            case HALF_KAGE -> 140;
            case KAGE -> 300;
        };
    }

    @SubscribeEvent
    public static void onLivingJump(LivingEvent.LivingJumpEvent event) {
        // Runs on both logical sides. The Morozuton hook sees every jump first, and a shadow clone
        // then returns after its own scaling.
        RussianMorozutonManager.onLivingJump(event.getEntity());
        // Shadow clones scale their jump by their own multiplier.
        if (event.getEntity() instanceof WoodCloneEntity clone
                && clone.isShadowClone()) {
            Vec3 movement = clone.m_20184_();
            // Only the middle component of m_20184_ is multiplied; the other two are kept as they
            // were.
            clone.m_20334_(movement.f_82479_, movement.f_82480_
                    * clone.shadowCloneJumpMultiplier(), movement.f_82481_);
            return;
        }
        if (!(event.getEntity() instanceof Player player)) return;

        // Active transformations handle their own take-off; only air momentum is captured.
        boolean transformationJump = player instanceof ServerPlayer serverPlayer
                ? TransformationMovementManager.activeStageMultiplier(serverPlayer) > 0.0
                : TransformationMovementManager.isClientTransformationJump(player);
        if (transformationJump) {
            AirMomentumManager.capture(player);
            return;
        }

        // The jump level comes from client-synced data on the logical client and from
        // PlayerSkillData on the server; any other player type on the server returns with motion
        // unchanged.
        int jumpLevel;
        if (player.m_9236_().f_46443_) {
            // The logical client uses its own synchronized skill values.
            jumpLevel = ClientSkillData.get(SkillType.JUMP);
        } else if (player instanceof ServerPlayer serverPlayer) {
            jumpLevel = PlayerSkillData.get(serverPlayer, SkillType.JUMP);
        } else {
            return;
        }
        // The level is clamped to 0..JUMP.maximum(), and each level adds 2.5%, so level 20 gives
        // 1.5 times the middle component, times the gate multiplier, which is 1.0 on the client.
        jumpLevel = Math.min(SkillType.JUMP.maximum(), Math.max(0, jumpLevel));
        Vec3 movement = player.m_20184_();
        double gateMultiplier = player instanceof ServerPlayer serverPlayer
                ? LegacySkillJutsuManager.gateJumpMultiplier(serverPlayer) : 1.0;
        player.m_20334_(movement.f_82479_,
                movement.f_82480_ * (1.0 + jumpLevel * 0.025) * gateMultiplier, movement.f_82481_);
        AirMomentumManager.capture(player);
    }

    @SubscribeEvent
    public static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        // Only server players are scaled; the event for a client-side player keeps its speed.
        if (event.getEntity() instanceof ServerPlayer player) {
            event.setNewSpeed(event.getNewSpeed() * LegacySkillJutsuManager
                    .gateMiningSpeedMultiplier(player));
        }
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        // These two hooks run for every living entity on both sides.
        LegacySkillJutsuManager.tickLiving(event.getEntity());
        RussianMorozutonManager.tickLiving(event.getEntity());
        // When f_19797_ is a multiple of 20, a non-player host on a server level rebinds each
        // bijuu it hosts under kind ENTITY with its current m_20183_ position; players are
        // excluded from this rebinding.
        if (!event.getEntity().m_9236_().f_46443_ && event.getEntity().f_19797_ % 20 == 0
                && event.getEntity().m_9236_() instanceof ServerLevel level
                && !(event.getEntity() instanceof ServerPlayer)) {
            for (BijuuType type : BijuuHostData.types(event.getEntity())) {
                UUID lineage = BijuuHostData.lineage(event.getEntity(), type);
                BijuuWorldData.get(level).bind(lineage, type, BijuuWorldData.HolderKind.ENTITY,
                        event.getEntity().m_20148_(), level, event.getEntity().m_20183_());
            }
        }
        // Air momentum ticks for every player on both sides.
        if (event.getEntity() instanceof Player player) {
            AirMomentumManager.tick(player);
        }
    }

    @SubscribeEvent
    public static void onLivingFall(LivingFallEvent event) {
        // Cancels every fall event for any Player, on either side, with no further condition;
        // other living entities pass through untouched.
        if (event.getEntity() instanceof Player) {
            event.setCanceled(true);
        }
    }

    /**
     * Only a ServerPlayer victim is considered. The result is true when the direct entity is one
     * of the player's own jutsu projectiles, or when the hit is a self-caused explosion with
     * message id explosion.player.
     */
    private static boolean isSelfJutsuDamage(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return false;
        Entity directEntity = event.getSource().m_7640_();
        Entity causingEntity = event.getSource().m_7639_();
        // Ownership is read through m_19749_ for the first two types and through getOwnerEntity
        // for the others; the specific types are tested before the general
        // AbstractJutsuProjectileEntity.
        if (directEntity instanceof HomingFireballEntity homingFireball
                && homingFireball.m_19749_() == player) return true;
        if (directEntity instanceof FireDragonProjectileEntity fireDragonProjectile
                && fireDragonProjectile.m_19749_() == player) return true;
        if (directEntity instanceof FireNovaShardEntity shard
                && shard.getOwnerEntity() == player) return true;
        if (directEntity instanceof AbstractJutsuProjectileEntity jutsuProjectile
                && jutsuProjectile.getOwnerEntity() == player) return true;
        // A player-attributed explosion caused by the player themselves does not hurt them.
        return causingEntity == player && directEntity == player
                && "explosion.player".equals(event.getSource().m_19385_());
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Transient jutsu state is cleared first, then items and stored data are restored, derived
        // stats applied, and everything synced to the client at the end.
        if (event.getEntity() instanceof ServerPlayer player) {
            KamuiJutsuManager.recoverAfterLogin(player);
            ChakraWalkManager.deactivate(player, false);
            WindReleaseManager.deactivate(player, false);
            SusanooManager.deactivate(player, false);
            ClanJutsuManager.clearTransientState(player);
            HeritageClanJutsuManager.clearPlayer(player);
            HeritageClanJutsuManager.syncAmberRecall(player);
            LegacySkillJutsuManager.clearTransientState(player);
            LegacySkillJutsuManager.syncGate(player);
            // purgeLegacyEyeItems runs on every login, before the starter and scroll items are
            // offered.
            purgeLegacyEyeItems(player);
            PlayerShinobiData.giveStarterItemIfNeeded(player);
            PlayerNinjaProgressData.giveVillageSelectorIfNeeded(player);
            VillageGovernanceData.get(player.m_284548_()).updatePlayer(player);
            DiplomacyMessageService.notifyPendingOffers(player);
            AffiliationManager.notifyPendingRequests(player);
            PlayerShinobiData.ensureOtsutsukiByakugan(player);

            // The same SENJU exclusion as recoverOwnedItems applies. MEDICAL_JUTSU_SCROLL is
            // offered to every player and the Lee manual only to Lee clan members, each only when
            // missing.
            for (ShinobiClan clan : PlayerShinobiData.getClans(player)) {
                if (clan == ShinobiClan.SENJU) continue;
                giveIfMissing(player, ModItems.scrollFor(clan));
            }

            giveIfMissing(player, ModItems.MEDICAL_JUTSU_SCROLL.get());

            if (PlayerShinobiData.hasClan(player, ShinobiClan.LEE)) {
                giveIfMissing(player, ModItems.LEE_TAIJUTSU_MANUAL.get());
            }
            PlayerSkillData.applyDerivedStats(player);
            player.m_21153_(player.m_21233_()); // Refill health after derived stats are applied
            PlayerMangekyouData.syncBlindness(player);
            PlayerSkillData.sync(player);
            PlayerJutsuData.sync(player);
            BijuuManager.sync(player);
            PlayerDisguiseData.sync(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Tears down session state: dialogue, locator mission, map sync, active techniques,
            // avatar and disguise. TsukuyomiManager.clearPlayer gets true here, where death passes
            // false.
            BijuuBondDialogueManager.clear(player);
            BijuuLocatorMissionManager.onLogout(player);
            SquadManager.cancelSurfaceMapSync(player);
            KamuiJutsuManager.deactivate(player, false);
            OtsutsukiNinjutsuAbsorptionManager.clearPlayer(player);
            ChakraWalkManager.deactivate(player, false);
            WindReleaseManager.deactivate(player, false);
            SusanooManager.deactivate(player, false);
            WoodReleaseManager.clearPlayer(player);
            TsukuyomiManager.clearPlayer(player, true);
            ClanJutsuManager.clearTransientState(player);
            HeritageClanJutsuManager.clearPlayer(player);
            LegacySkillJutsuManager.clearTransientState(player);
            BijuuManager.removeAvatar(player);
            PlayerDisguiseData.clear(player);
        }
    }


    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Every dimension change ends Susanoo and any bijuu form, reapplies derived stats and
            // resyncs skill and jutsu data.
            SusanooManager.deactivate(player, false);
            HeritageClanJutsuManager.clearPlayer(player);
            HeritageClanJutsuManager.syncAmberRecall(player);
            PlayerSkillData.applyDerivedStats(player);
            PlayerSkillData.sync(player);
            PlayerJutsuData.sync(player);
            BijuuManager.deactivate(player);
        }
    }

    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        // When a viewer starts tracking any entity, the target's eye, Kamui and gate state are
        // sent to that viewer; eye appearance, bijuu and disguise are sent only when the target is
        // a player.
        if (event.getEntity() instanceof ServerPlayer viewer) {
            ClanJutsuManager.syncEyeState(viewer, event.getTarget());
            if (event.getTarget() instanceof ServerPlayer targetPlayer) {
                PlayerEyeAppearanceData.syncTo(viewer, targetPlayer);
                BijuuManager.syncTo(viewer, targetPlayer);
                PlayerDisguiseData.syncTo(viewer, targetPlayer);
            }
            KamuiJutsuManager.syncStateTo(viewer, event.getTarget());
            LegacySkillJutsuManager.syncGateTo(viewer, event.getTarget());
        }
    }

    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        // Copies eleven persistent stores from the old player to the new one, while the disguise
        // is cleared on the new player instead of copied. Forge fires PlayerEvent.Clone after
        // death and on return from the End, so the copy runs in both cases.
        if (event.getOriginal() instanceof ServerPlayer oldPlayer && event.getEntity() instanceof ServerPlayer newPlayer) {
            PlayerSkillData.copy(oldPlayer, newPlayer);
            PlayerShinobiData.copy(oldPlayer, newPlayer);
            PlayerJutsuData.copy(oldPlayer, newPlayer);
            PlayerJutsuUnlockData.copy(oldPlayer, newPlayer);
            PlayerNinjaProgressData.copy(oldPlayer, newPlayer);
            PlayerMissionData.copy(oldPlayer, newPlayer);
            PlayerMangekyouData.copy(oldPlayer, newPlayer);
            PlayerEyeAppearanceData.copy(oldPlayer, newPlayer);
            FlyingRaijinManager.copy(oldPlayer, newPlayer);
            PlayerBijuuData.copy(oldPlayer, newPlayer);
            BijuuLocatorMissionManager.copy(oldPlayer, newPlayer);
            PlayerDisguiseData.clear(newPlayer);
            // The cloned player starts at full health
            newPlayer.m_21153_(newPlayer.m_21233_());
        }
    }

    /**
     * Scans each slot below m_6643_() and replaces matching stacks with ItemStack.f_41583_.
     */
    private static void purgeLegacyEyeItems(ServerPlayer player) {
        for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
            ItemStack stack = player.m_150109_().m_8020_(slot);
            // && binds tighter than ||, so a slot matches if it holds SHARINGAN_SCROLL, or if it
            // holds a JutsuItem whose type is an eye ability.
            if (stack.m_150930_(ModItems.SHARINGAN_SCROLL.get())
                    || stack.m_41720_() instanceof JutsuItem jutsuItem
                    && jutsuItem.getJutsuType().isEyeAbility()) {
                player.m_150109_().m_6836_(slot, ItemStack.f_41583_);
            }
        }
    }
}
