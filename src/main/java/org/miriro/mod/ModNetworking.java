/*
 * Holds the mod's one SimpleChannel and registers every message type on it with a sequential id.
 * The static sync methods then gather a player's data from several data classes into one
 * clientbound packet and send it to that player alone. syncVillageManagement builds index-aligned
 * arrays, one entry per diplomacy target, choosing the established or the dynamic diplomacy store
 * for each pair. Every sender depends on register having set CHANNEL first.
 */
package org.miriro.mod;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class ModNetworking {
    /**
     * Null until register() runs. Each sync method below sends through it to a single player with
     * PacketDistributor.PLAYER.
     */
    public static SimpleChannel CHANNEL;

    //Creates the channel and registers every packet; handlers are method references, so no client class loads here
    public static void register() {
        // The supplier reports protocol version "1", and both acceptance checks pass only an exact
        // "1". Changing the version means changing all three strings so that client and server
        // still agree.
        CHANNEL = NetworkRegistry.newSimpleChannel(new ResourceLocation("naruto_shinobi_nations", "main"),
                () -> "1", "1"::equals, "1"::equals);
        // Ids follow the order of the registerMessage calls: the first clientbound message gets 0
        // and the last clientbound one gets 30. Both sides must run this same sequence, so
        // inserting, removing or reordering a line shifts every later id.
        int id = 0;

        CHANNEL.registerMessage(id++, ClientboundAffiliationConfirmationPacket.class, ClientboundAffiliationConfirmationPacket::encode, ClientboundAffiliationConfirmationPacket::decode, ClientboundAffiliationConfirmationPacket::handle);
        CHANNEL.registerMessage(id++, ClientboundAffiliationDataPacket.class, ClientboundAffiliationDataPacket::encode, ClientboundAffiliationDataPacket::decode, ClientboundAffiliationDataPacket::handle);
        CHANNEL.registerMessage(id++, ClientboundAffiliationRosterPacket.class, ClientboundAffiliationRosterPacket::encode, ClientboundAffiliationRosterPacket::decode, ClientboundAffiliationRosterPacket::handle);
        CHANNEL.registerMessage(id++, ClientboundAmberRecallPacket.class, ClientboundAmberRecallPacket::encode, ClientboundAmberRecallPacket::decode, ClientboundAmberRecallPacket::handle);
        // ClientboundBijuuActionPacket gets id 4 and ClientboundBijuuStatePacket, on the next
        // line, gets id 5.
        CHANNEL.registerMessage(id++, ClientboundBijuuActionPacket.class, ClientboundBijuuActionPacket::encode, ClientboundBijuuActionPacket::decode, ClientboundBijuuActionPacket::handle);
        CHANNEL.registerMessage(id++, ClientboundBijuuStatePacket.class, ClientboundBijuuStatePacket::encode, ClientboundBijuuStatePacket::decode, ClientboundBijuuStatePacket::handle);
        CHANNEL.registerMessage(id++, ClientboundChakraDataPacket.class, ClientboundChakraDataPacket::encode, ClientboundChakraDataPacket::decode, ClientboundChakraDataPacket::handle);
        CHANNEL.registerMessage(id++, ClientboundChakraWalkStatePacket.class, ClientboundChakraWalkStatePacket::encode, ClientboundChakraWalkStatePacket::decode, ClientboundChakraWalkStatePacket::handle);
        CHANNEL.registerMessage(id++, ClientboundChakraWalkVisualPacket.class, ClientboundChakraWalkVisualPacket::encode, ClientboundChakraWalkVisualPacket::decode, ClientboundChakraWalkVisualPacket::handle);
        CHANNEL.registerMessage(id++, ClientboundClanVisualPacket.class, ClientboundClanVisualPacket::encode, ClientboundClanVisualPacket::decode, ClientboundClanVisualPacket::handle);
        CHANNEL.registerMessage(id++, ClientboundDiplomacyConfirmationPacket.class, ClientboundDiplomacyConfirmationPacket::encode, ClientboundDiplomacyConfirmationPacket::decode, ClientboundDiplomacyConfirmationPacket::handle);
        CHANNEL.registerMessage(id++, ClientboundDisguisePacket.class, ClientboundDisguisePacket::encode, ClientboundDisguisePacket::decode, ClientboundDisguisePacket::handle);
        CHANNEL.registerMessage(id++, ClientboundDojutsuInsightPacket.class, ClientboundDojutsuInsightPacket::encode, ClientboundDojutsuInsightPacket::decode, ClientboundDojutsuInsightPacket::handle);
        CHANNEL.registerMessage(id++, ClientboundEightGatesPacket.class, ClientboundEightGatesPacket::encode, ClientboundEightGatesPacket::decode, ClientboundEightGatesPacket::handle);
        CHANNEL.registerMessage(id++, ClientboundEyeAppearancePacket.class, ClientboundEyeAppearancePacket::encode, ClientboundEyeAppearancePacket::decode, ClientboundEyeAppearancePacket::handle);
        CHANNEL.registerMessage(id++, ClientboundEyeStatePacket.class, ClientboundEyeStatePacket::encode, ClientboundEyeStatePacket::decode, ClientboundEyeStatePacket::handle);
        CHANNEL.registerMessage(id++, ClientboundJutsuBarDataPacket.class, ClientboundJutsuBarDataPacket::encode, ClientboundJutsuBarDataPacket::decode, ClientboundJutsuBarDataPacket::handle);
        CHANNEL.registerMessage(id++, ClientboundKamuiIntangibilityPacket.class, ClientboundKamuiIntangibilityPacket::encode, ClientboundKamuiIntangibilityPacket::decode, ClientboundKamuiIntangibilityPacket::handle);
        CHANNEL.registerMessage(id++, ClientboundMangekyouBlindnessPacket.class, ClientboundMangekyouBlindnessPacket::encode, ClientboundMangekyouBlindnessPacket::decode, ClientboundMangekyouBlindnessPacket::handle);
        CHANNEL.registerMessage(id++, ClientboundNpcInteractionPacket.class, ClientboundNpcInteractionPacket::encode, ClientboundNpcInteractionPacket::decode, ClientboundNpcInteractionPacket::handle);
        CHANNEL.registerMessage(id++, ClientboundOpenDimensionGatePacket.class, ClientboundOpenDimensionGatePacket::encode, ClientboundOpenDimensionGatePacket::decode, ClientboundOpenDimensionGatePacket::handle);
        CHANNEL.registerMessage(id++, ClientboundOpenVillageSelectionPacket.class, ClientboundOpenVillageSelectionPacket::encode, ClientboundOpenVillageSelectionPacket::decode, ClientboundOpenVillageSelectionPacket::handle);
        CHANNEL.registerMessage(id++, ClientboundOverworldSpawnSettingsPacket.class, ClientboundOverworldSpawnSettingsPacket::encode, ClientboundOverworldSpawnSettingsPacket::decode, ClientboundOverworldSpawnSettingsPacket::handle);
        CHANNEL.registerMessage(id++, ClientboundPhantomInvasionPacket.class, ClientboundPhantomInvasionPacket::encode, ClientboundPhantomInvasionPacket::decode, ClientboundPhantomInvasionPacket::handle);
        CHANNEL.registerMessage(id++, ClientboundSkillDataPacket.class, ClientboundSkillDataPacket::encode, ClientboundSkillDataPacket::decode, ClientboundSkillDataPacket::handle);
        CHANNEL.registerMessage(id++, ClientboundSquadDataPacket.class, ClientboundSquadDataPacket::encode, ClientboundSquadDataPacket::decode, ClientboundSquadDataPacket::handle);
        CHANNEL.registerMessage(id++, ClientboundSurfaceMapPacket.class, ClientboundSurfaceMapPacket::encode, ClientboundSurfaceMapPacket::decode, ClientboundSurfaceMapPacket::handle);
        CHANNEL.registerMessage(id++, ClientboundTsukuyomiPacket.class, ClientboundTsukuyomiPacket::encode, ClientboundTsukuyomiPacket::decode, ClientboundTsukuyomiPacket::handle);
        // This message gets id 28. Its handler passes the boolean to ClientBijuuData.setUnlimited
        // on the main thread.
        CHANNEL.registerMessage(id++, ClientboundUnlimitedBijuuPacket.class, ClientboundUnlimitedBijuuPacket::encode, ClientboundUnlimitedBijuuPacket::decode, ClientboundUnlimitedBijuuPacket::handle);
        CHANNEL.registerMessage(id++, ClientboundVillageManagementPacket.class, ClientboundVillageManagementPacket::encode, ClientboundVillageManagementPacket::decode, ClientboundVillageManagementPacket::handle);
        CHANNEL.registerMessage(id++, ClientboundVillageStorageAccessPacket.class, ClientboundVillageStorageAccessPacket::encode, ClientboundVillageStorageAccessPacket::decode, ClientboundVillageStorageAccessPacket::handle);

        // Serverbound messages continue the same counter from 31, ending at 72 with
        // ServerboundVillageStorageAccessPacket, for 73 messages in all. The direction is not set
        // in these calls, so it comes only from which side sends each class.
        CHANNEL.registerMessage(id++, ServerboundAddJutsuSlotPacket.class, ServerboundAddJutsuSlotPacket::encode, ServerboundAddJutsuSlotPacket::decode, ServerboundAddJutsuSlotPacket::handle);
        CHANNEL.registerMessage(id++, ServerboundAddRandomKekkeiGenkaiPacket.class, ServerboundAddRandomKekkeiGenkaiPacket::encode, ServerboundAddRandomKekkeiGenkaiPacket::decode, ServerboundAddRandomKekkeiGenkaiPacket::handle);
        CHANNEL.registerMessage(id++, ServerboundAddRandomNaturePacket.class, ServerboundAddRandomNaturePacket::encode, ServerboundAddRandomNaturePacket::decode, ServerboundAddRandomNaturePacket::handle);
        CHANNEL.registerMessage(id++, ServerboundAdjustSquadPacket.class, ServerboundAdjustSquadPacket::encode, ServerboundAdjustSquadPacket::decode, ServerboundAdjustSquadPacket::handle);
        CHANNEL.registerMessage(id++, ServerboundAffiliationActionPacket.class, ServerboundAffiliationActionPacket::encode, ServerboundAffiliationActionPacket::decode, ServerboundAffiliationActionPacket::handle);
        CHANNEL.registerMessage(id++, ServerboundAffiliationCallPacket.class, ServerboundAffiliationCallPacket::encode, ServerboundAffiliationCallPacket::decode, ServerboundAffiliationCallPacket::handle);
        CHANNEL.registerMessage(id++, ServerboundAffiliationDecisionPacket.class, ServerboundAffiliationDecisionPacket::encode, ServerboundAffiliationDecisionPacket::decode, ServerboundAffiliationDecisionPacket::handle);
        CHANNEL.registerMessage(id++, ServerboundAsenaActionPacket.class, ServerboundAsenaActionPacket::encode, ServerboundAsenaActionPacket::decode, ServerboundAsenaActionPacket::handle);
        CHANNEL.registerMessage(id++, ServerboundAsenaControlPacket.class, ServerboundAsenaControlPacket::encode, ServerboundAsenaControlPacket::decode, ServerboundAsenaControlPacket::handle);
        // ServerboundBijuuMeleePacket gets id 40 in this order.
        CHANNEL.registerMessage(id++, ServerboundBijuuMeleePacket.class, ServerboundBijuuMeleePacket::encode, ServerboundBijuuMeleePacket::decode, ServerboundBijuuMeleePacket::handle);
        CHANNEL.registerMessage(id++, ServerboundCastSelectedJutsuPacket.class, ServerboundCastSelectedJutsuPacket::encode, ServerboundCastSelectedJutsuPacket::decode, ServerboundCastSelectedJutsuPacket::handle);
        CHANNEL.registerMessage(id++, ServerboundChinaDragonBreathPacket.class, ServerboundChinaDragonBreathPacket::encode, ServerboundChinaDragonBreathPacket::decode, ServerboundChinaDragonBreathPacket::handle);
        CHANNEL.registerMessage(id++, ServerboundDiplomacyOfferResponsePacket.class, ServerboundDiplomacyOfferResponsePacket::encode, ServerboundDiplomacyOfferResponsePacket::decode, ServerboundDiplomacyOfferResponsePacket::handle);
        CHANNEL.registerMessage(id++, ServerboundEyeActionPacket.class, ServerboundEyeActionPacket::encode, ServerboundEyeActionPacket::decode, ServerboundEyeActionPacket::handle);
        CHANNEL.registerMessage(id++, ServerboundEyeAppearancePacket.class, ServerboundEyeAppearancePacket::encode, ServerboundEyeAppearancePacket::decode, ServerboundEyeAppearancePacket::handle);
        CHANNEL.registerMessage(id++, ServerboundFlyingRaijinPacket.class, ServerboundFlyingRaijinPacket::encode, ServerboundFlyingRaijinPacket::decode, ServerboundFlyingRaijinPacket::handle);
        CHANNEL.registerMessage(id++, ServerboundLeaveVillagePacket.class, ServerboundLeaveVillagePacket::encode, ServerboundLeaveVillagePacket::decode, ServerboundLeaveVillagePacket::handle);
        CHANNEL.registerMessage(id++, ServerboundMoveJutsuSlotPacket.class, ServerboundMoveJutsuSlotPacket::encode, ServerboundMoveJutsuSlotPacket::decode, ServerboundMoveJutsuSlotPacket::handle);
        CHANNEL.registerMessage(id++, ServerboundNpcInteractionPacket.class, ServerboundNpcInteractionPacket::encode, ServerboundNpcInteractionPacket::decode, ServerboundNpcInteractionPacket::handle);
        CHANNEL.registerMessage(id++, ServerboundOpenDimensionGatePacket.class, ServerboundOpenDimensionGatePacket::encode, ServerboundOpenDimensionGatePacket::decode, ServerboundOpenDimensionGatePacket::handle);
        CHANNEL.registerMessage(id++, ServerboundOpenVillageStoragePacket.class, ServerboundOpenVillageStoragePacket::encode, ServerboundOpenVillageStoragePacket::decode, ServerboundOpenVillageStoragePacket::handle);
        CHANNEL.registerMessage(id++, ServerboundOverworldSpawnSettingsPacket.class, ServerboundOverworldSpawnSettingsPacket::encode, ServerboundOverworldSpawnSettingsPacket::decode, ServerboundOverworldSpawnSettingsPacket::handle);
        CHANNEL.registerMessage(id++, ServerboundRequestAffiliationDataPacket.class, ServerboundRequestAffiliationDataPacket::encode, ServerboundRequestAffiliationDataPacket::decode, ServerboundRequestAffiliationDataPacket::handle);
        CHANNEL.registerMessage(id++, ServerboundRequestAffiliationRosterPacket.class, ServerboundRequestAffiliationRosterPacket::encode, ServerboundRequestAffiliationRosterPacket::decode, ServerboundRequestAffiliationRosterPacket::handle);
        CHANNEL.registerMessage(id++, ServerboundRequestSkillDataPacket.class, ServerboundRequestSkillDataPacket::encode, ServerboundRequestSkillDataPacket::decode, ServerboundRequestSkillDataPacket::handle);
        CHANNEL.registerMessage(id++, ServerboundRequestSquadPacket.class, ServerboundRequestSquadPacket::encode, ServerboundRequestSquadPacket::decode, ServerboundRequestSquadPacket::handle);
        CHANNEL.registerMessage(id++, ServerboundRequestVillageManagementPacket.class, ServerboundRequestVillageManagementPacket::encode, ServerboundRequestVillageManagementPacket::decode, ServerboundRequestVillageManagementPacket::handle);
        CHANNEL.registerMessage(id++, ServerboundResetNarutoNpcsPacket.class, ServerboundResetNarutoNpcsPacket::encode, ServerboundResetNarutoNpcsPacket::decode, ServerboundResetNarutoNpcsPacket::handle);
        CHANNEL.registerMessage(id++, ServerboundResetShinobiWorldPacket.class, ServerboundResetShinobiWorldPacket::encode, ServerboundResetShinobiWorldPacket::decode, ServerboundResetShinobiWorldPacket::handle);
        CHANNEL.registerMessage(id++, ServerboundSelectVillagePacket.class, ServerboundSelectVillagePacket::encode, ServerboundSelectVillagePacket::decode, ServerboundSelectVillagePacket::handle);
        CHANNEL.registerMessage(id++, ServerboundSpendSkillPacket.class, ServerboundSpendSkillPacket::encode, ServerboundSpendSkillPacket::decode, ServerboundSpendSkillPacket::handle);
        CHANNEL.registerMessage(id++, ServerboundSquadOrderPacket.class, ServerboundSquadOrderPacket::encode, ServerboundSquadOrderPacket::decode, ServerboundSquadOrderPacket::handle);
        CHANNEL.registerMessage(id++, ServerboundSusanooActionPacket.class, ServerboundSusanooActionPacket::encode, ServerboundSusanooActionPacket::decode, ServerboundSusanooActionPacket::handle);
        CHANNEL.registerMessage(id++, ServerboundToggleChakraWalkPacket.class, ServerboundToggleChakraWalkPacket::encode, ServerboundToggleChakraWalkPacket::decode, ServerboundToggleChakraWalkPacket::handle);
        CHANNEL.registerMessage(id++, ServerboundToggleHostileNinjaSpawnsPacket.class, ServerboundToggleHostileNinjaSpawnsPacket::encode, ServerboundToggleHostileNinjaSpawnsPacket::decode, ServerboundToggleHostileNinjaSpawnsPacket::handle);
        CHANNEL.registerMessage(id++, ServerboundToggleShinobiWorldPacket.class, ServerboundToggleShinobiWorldPacket::encode, ServerboundToggleShinobiWorldPacket::decode, ServerboundToggleShinobiWorldPacket::handle);
        CHANNEL.registerMessage(id++, ServerboundTrueHandsControlPacket.class, ServerboundTrueHandsControlPacket::encode, ServerboundTrueHandsControlPacket::decode, ServerboundTrueHandsControlPacket::handle);
        // ServerboundUnlimitedBijuuPacket gets id 68, forty ids after its clientbound counterpart
        // at 28.
        CHANNEL.registerMessage(id++, ServerboundUnlimitedBijuuPacket.class, ServerboundUnlimitedBijuuPacket::encode, ServerboundUnlimitedBijuuPacket::decode, ServerboundUnlimitedBijuuPacket::handle);
        CHANNEL.registerMessage(id++, ServerboundUnlockVillageStoragePacket.class, ServerboundUnlockVillageStoragePacket::encode, ServerboundUnlockVillageStoragePacket::decode, ServerboundUnlockVillageStoragePacket::handle);
        CHANNEL.registerMessage(id++, ServerboundVillageDiplomacyPacket.class, ServerboundVillageDiplomacyPacket::encode, ServerboundVillageDiplomacyPacket::decode, ServerboundVillageDiplomacyPacket::handle);
        CHANNEL.registerMessage(id++, ServerboundVillageRelationActionPacket.class, ServerboundVillageRelationActionPacket::encode, ServerboundVillageRelationActionPacket::decode, ServerboundVillageRelationActionPacket::handle);
        CHANNEL.registerMessage(id++, ServerboundVillageStorageAccessPacket.class, ServerboundVillageStorageAccessPacket::encode, ServerboundVillageStorageAccessPacket::decode, ServerboundVillageStorageAccessPacket::handle);
    }

    /**
     * Passes current and max to the player as given; no range check or clamping happens here.
     */
    public static void syncChakra(ServerPlayer player, int current, int max) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new ClientboundChakraDataPacket(current, max));
    }

    /**
     * Collects the player's whole progression view into one packet. The argument order must match
     * ClientboundSkillDataPacket's constructor, since arguments of the same type can be swapped
     * without a compile error.
     */
    public static void syncSkills(ServerPlayer player) {
        // A player without a village gets an empty string as the village key in the last argument.
        ShinobiVillage village = PlayerNinjaProgressData.village(player);
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new ClientboundSkillDataPacket(
                PlayerSkillData.getAvailablePoints(player),
                PlayerSkillData.getChakra(player),
                PlayerSkillData.getMaxChakra(player),
                PlayerSkillData.snapshot(player),
                PlayerShinobiData.getJutsuPoints(player),
                PlayerShinobiData.getClanKey(player),
                PlayerShinobiData.getClans(player),
                PlayerShinobiData.getNatureReleases(player),
                PlayerShinobiData.getKekkeiGenkai(player),
                PlayerJutsuUnlockData.getUnlocked(player),
                PlayerNinjaProgressData.missionPoints(player),
                PlayerNinjaProgressData.rank(player).key(),
                PlayerNinjaProgressData.naturalNormalMobSpawnsEnabled(player),
                village == null ? "" : village.key()));
    }

    /**
     * Sends the selected slot, the number of unlocked slots, the cost of the next slot and the
     * slot contents, all read from PlayerJutsuData.
     */
    public static void syncJutsuBar(ServerPlayer player) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new ClientboundJutsuBarDataPacket(
                PlayerJutsuData.getSelectedSlot(player),
                PlayerJutsuData.getUnlockedSlotCount(player),
                PlayerJutsuData.getNextSlotCost(player),
                PlayerJutsuData.getSlots(player)));
    }

    /**
     * No preselected village, sent as the empty selectedKey.
     */
    public static void syncVillageManagement(ServerPlayer player) {
        syncVillageManagement(player, "");
    }

    /**
     * A null village becomes the empty key, so callers may pass null.
     */
    public static void syncVillageManagement(ServerPlayer player, ShinobiVillage selected) {
        syncVillageManagement(player, selected == null ? "" : selected.key());
    }

    //Sends every village with its standing toward the player's own village; the client opens the management screen
    public static void syncVillageManagement(ServerPlayer player, String selectedKey) {
        // Every lookup below uses the player's own level, including both diplomacy stores and the
        // storage data.
        ServerLevel level = player.m_284548_();
        // own may be null for a player without a village. The loop then keeps PEACE, 0 and 0 for
        // every target, and no row is marked as self.
        DiplomacyVillageRef own = DiplomacyVillageRef.forPlayer(player);
        List<DiplomacyVillageRef> targets = DiplomacyVillageRef.targets(level, own);
        // now is the m_46467_ value of the server's m_129783_ level, not of the player's own
        // level; every relationLockRemaining call receives it.
        long now = player.m_20194_().m_129783_().m_46467_();
        VillageDiplomacyData established = VillageDiplomacyData.get(level);
        DynamicVillageDiplomacyData dynamic = DynamicVillageDiplomacyData.get(level);

        // The six arrays are index-aligned with targets, so entry i of each describes the same
        // village.
        int count = targets.size();
        String[] keys = new String[count];
        String[] names = new String[count];
        String[] relations = new String[count];
        int[] scores = new int[count];
        int[] treatyDays = new int[count];
        boolean[] self = new boolean[count];
        for (int i = 0; i < count; i++) {
            DiplomacyVillageRef target = targets.get(i);
            keys[i] = target.key();
            names[i] = target.name();
            // Defaults used when own is null: PEACE, score 0 and no lock.
            VillageRelation relation = VillageRelation.PEACE;
            int score = 0;
            long locked = 0L;
            // When both villages are established, VillageDiplomacyData is queried by their
            // standardVillage values. If either one is not established,
            // DynamicVillageDiplomacyData is queried by their string keys instead.
            if (own != null && own.isEstablished() && target.isEstablished()) {
                relation = established.relation(own.standardVillage(), target.standardVillage());
                score = established.score(own.standardVillage(), target.standardVillage());
                locked = established.relationLockRemaining(own.standardVillage(), target.standardVillage(), now);
            } else if (own != null) {
                relation = dynamic.relation(own.key(), target.key());
                score = dynamic.score(own.key(), target.key());
                locked = dynamic.relationLockRemaining(own.key(), target.key(), now);
            }
            // A target with the same key as the player's own village is flagged as self, and its
            // treaty days are forced to 0.
            self[i] = own != null && own.key().equals(target.key());
            relations[i] = relation.name();
            scores[i] = score;
            // Rounds up to whole units of 24,000: locked 0 gives 0, locked 1 gives 1, locked
            // 24,000 gives 1, and locked 24,001 gives 2.
            treatyDays[i] = self[i] ? 0 : (int) ((locked + 23_999L) / 24_000L);
        }

        // A null context means no storage for this player. Access and manager rights are then both
        // false, and canAccess and isManager are not called.
        VillageStorageData.Context storage = VillageStorageData.context(player);
        boolean hasStorage = storage != null;
        boolean canAccessStorage = hasStorage && VillageStorageData.get(level).canAccess(player, storage);
        boolean canManageStorage = hasStorage && VillageStorageData.isManager(player, storage);
        // The kage flag is true only when own exists and isActiveKage accepts the player. A null
        // selectedKey is sent as the empty string.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new ClientboundVillageManagementPacket(
                own != null && own.isActiveKage(player),
                keys, names, relations, scores, treatyDays, self,
                selectedKey == null ? "" : selectedKey,
                hasStorage, canAccessStorage, canManageStorage));
    }
}
