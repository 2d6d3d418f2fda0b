/*
 * Lets an active kage send a gift or an insult from their village to another, changing the score
 * between them. handle resolves both villages and rejects the request unless the sender is the
 * active kage of a village other than the target. It uses the per-village diplomacy data when both
 * villages are established and the key-based dynamic data otherwise, then resyncs the target's
 * management view. Gifts go through consumeAndDeposit, which checks, deposits into the target's
 * storage and only then removes items, so the score rises only when the items really moved.
 */
package org.miriro.mod;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.network.NetworkEvent;

public record ServerboundVillageRelationActionPacket(String targetKey, Action action) {
    /**
     * Added to the current time when an insult is recorded. It equals three of the 24,000 units
     * the cooldown message rounds to, so an insult repeated at once reports 3.
     */
    private static final long INSULT_COOLDOWN = 72_000L;

    public enum Action { GIFT_RYO, GIFT_FOOD, GIFT_EMERALD, GIFT_IRON, GIFT_DIAMOND, GIFT_NETHERITE, INSULT }

    public static void encode(ServerboundVillageRelationActionPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130072_(packet.targetKey, 64);
        buffer.m_130068_(packet.action);
    }

    public static ServerboundVillageRelationActionPacket decode(FriendlyByteBuf buffer) {
        return new ServerboundVillageRelationActionPacket(buffer.m_130136_(64), buffer.m_130066_(Action.class));
    }

    public static void handle(ServerboundVillageRelationActionPacket packet, Supplier<NetworkEvent.Context> context) {
        context.get().enqueueWork(() -> {
            ServerPlayer player = context.get().getSender();
            if (player == null) return;
            DiplomacyVillageRef source = DiplomacyVillageRef.forPlayer(player);
            DiplomacyVillageRef target = DiplomacyVillageRef.resolve(player.m_284548_(), packet.targetKey);
            if (source == null || target == null || source.key().equals(target.key()) || !source.isActiveKage(player)) {
                player.m_213846_(ModText.text("message.kage_authority_required"));
                return;
            }
            if (source.isEstablished() && target.isEstablished()) {
                handleEstablished(player, source.standardVillage(), target, packet.action);
            } else {
                handleDynamic(player, source, target, packet.action);
            }
            ModNetworking.syncVillageManagement(player, target.key());
        });
        context.get().setPacketHandled(true);
    }

    private static void handleEstablished(ServerPlayer player, ShinobiVillage source, DiplomacyVillageRef targetRef, Action action) {
        ShinobiVillage target = targetRef.standardVillage();
        VillageDiplomacyData data = VillageDiplomacyData.get(player.m_284548_());
        if (action == Action.INSULT) {
            long remaining = data.insultCooldownRemaining(source, target, player.m_284548_().m_46467_());
            if (remaining > 0L) {
                // The remaining cooldown rounds up to whole 24,000 units, so 1 left reports 1 and
                // 24,001 reports 2; the penalty applies only once the cooldown is over.
                player.m_213846_(ModText.text("message.diplomacy.insult_cooldown", (remaining + 23_999L) / 24_000L));
                return;
            }
            // An insult costs 18 score, and the stored value is its expiry time, not the time it
            // was made.
            data.addScore(source, target, -18); data.markInsult(source, target, player.m_284548_().m_46467_() + INSULT_COOLDOWN);
            player.m_213846_(ModText.text("message.diplomacy.insulted", target.displayComponent()));
            return;
        }
        // gift never sees INSULT here because that case returned above. MISSING gets its reply
        // here, while FULL and LOCKED return silently because consumeAndDeposit already replied;
        // the score changes only on SUCCESS.
        Gift gift = gift(action); GiftResult result = consumeAndDeposit(player, targetRef, gift);
        if (result == GiftResult.MISSING) { missingGift(player, gift); return; }
        if (result == GiftResult.FULL || result == GiftResult.LOCKED) return;
        data.addScore(source, target, gift.score);
        player.m_213846_(ModText.text("message.diplomacy.gift_sent", target.displayComponent(), gift.score));
    }

    /**
     * Same flow as handleEstablished, keyed by village key strings in the dynamic data, with the
     * same penalty, cooldown and gift scores.
     */
    private static void handleDynamic(ServerPlayer player, DiplomacyVillageRef source, DiplomacyVillageRef target, Action action) {
        DynamicVillageDiplomacyData data = DynamicVillageDiplomacyData.get(player.m_284548_());
        if (action == Action.INSULT) {
            long remaining = data.insultCooldownRemaining(source.key(), target.key(), player.m_284548_().m_46467_());
            if (remaining > 0L) {
                player.m_213846_(ModText.text("message.diplomacy.insult_cooldown", (remaining + 23_999L) / 24_000L));
                return;
            }
            data.addScore(source.key(), target.key(), -18);
            data.markInsult(source.key(), target.key(), player.m_284548_().m_46467_() + INSULT_COOLDOWN);
            player.m_213846_(ModText.text("message.diplomacy.insulted", target.displayComponent()));
            return;
        }
        Gift gift = gift(action); GiftResult result = consumeAndDeposit(player, target, gift);
        if (result == GiftResult.MISSING) { missingGift(player, gift); return; }
        if (result == GiftResult.FULL || result == GiftResult.LOCKED) return;
        data.addScore(source.key(), target.key(), gift.score);
        player.m_213846_(ModText.text("message.diplomacy.gift_sent", target.displayComponent(), gift.score));
    }

    private static void missingGift(ServerPlayer player, Gift gift) {
        player.m_213846_(ModText.text("message.diplomacy.gift_missing", gift.amount, ModText.text("screen.village_management." + gift.key)));
    }

    /**
     * Maps each gift action to its text key suffix, the item count it needs and the score it adds;
     * for example GIFT_DIAMOND needs 32 items and adds 10. For ryo and food gifts, matches never
     * looks at the item field.
     */
    private static Gift gift(Action action) {
        return switch (action) {
            case GIFT_RYO -> new Gift("gift_ryo", 128, 8, true, Items.f_41852_);
            case GIFT_FOOD -> new Gift("gift_food", 512, 5, false, Items.f_41852_);
            case GIFT_EMERALD -> new Gift("gift_emerald", 64, 10, false, Items.f_42616_);
            case GIFT_IRON -> new Gift("gift_iron", 256, 7, false, Items.f_42416_);
            case GIFT_DIAMOND -> new Gift("gift_diamond", 32, 10, false, Items.f_42415_);
            case GIFT_NETHERITE -> new Gift("gift_netherite", 4, 10, false, Items.f_42418_);
            case INSULT -> throw new IllegalArgumentException("Insult is not a gift");
        };
    }

    /**
     * Makes three passes over the same inventory list. The first totals matching counts and
     * returns MISSING below the amount, the second builds copies trimmed to exactly that amount,
     * and the third shrinks the real stacks only after the deposit succeeds. For example, 64
     * emeralds from stacks of 40 and 40 deposits copies of 40 and 24 and leaves 0 and 16.
     */
    private static GiftResult consumeAndDeposit(ServerPlayer player, DiplomacyVillageRef target, Gift gift) {
        int available = 0;
        for (ItemStack stack : player.m_150109_().f_35974_) if (matches(stack, gift)) available += stack.m_41613_();
        if (available < gift.amount) return GiftResult.MISSING;

        int previewRemaining = gift.amount;
        List<ItemStack> deposit = new ArrayList<>();
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (!matches(stack, gift)) continue;
            int taken = Math.min(previewRemaining, stack.m_41613_());
            ItemStack copy = stack.m_41777_(); copy.m_41764_(taken); deposit.add(copy);
            previewRemaining -= taken; if (previewRemaining == 0) break;
        }
        VillageStorageData storage = VillageStorageData.get(player.m_284548_());
        VillageStorageData.Context context = VillageStorageData.context(target);
        int tier = storage.highestUnlockedTier(context);
        // Deposits go to the highest unlocked tier; zero or less means the target has no unlocked
        // storage, and nothing leaves the inventory.
        if (tier <= 0) { player.m_213846_(ModText.text("message.village_storage.target_locked")); return GiftResult.LOCKED; }
        if (!storage.deposit(context, tier, deposit)) { player.m_213846_(ModText.text("message.village_storage.full")); return GiftResult.FULL; }

        int remaining = gift.amount;
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (!matches(stack, gift)) continue;
            int taken = Math.min(remaining, stack.m_41613_()); stack.m_41774_(taken); remaining -= taken;
            if (remaining == 0) break;
        }
        return GiftResult.SUCCESS;
    }

    /**
     * Ryo gifts match the mod's ryo item, and food gifts match any stack that passes the stack
     * check used here, whatever its item; every other gift compares against its own item.
     */
    private static boolean matches(ItemStack stack, Gift gift) {
        if (gift.ryo) return stack.m_150930_(ModItems.RYO.get());
        if (gift.key.equals("gift_food")) return stack.m_41614_();
        return stack.m_150930_(gift.item);
    }

    private record Gift(String key, int amount, int score, boolean ryo, Item item) {}
    private enum GiftResult { SUCCESS, MISSING, FULL, LOCKED }
}
