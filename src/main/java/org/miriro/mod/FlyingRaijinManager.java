/*
 * Stores, per player, up to ten teleport markers for thrown kunai and lets the player teleport to
 * or pick up a marked kunai. Markers live in one compound under the player's persistent data,
 * keyed by slot, each holding the kunai's entity UUID, dimension id and coordinates. Kunai code is
 * expected to call record or update to write a marker, and activate reads it back, checks the
 * kunai is still valid, and removes the marker when the kunai is lost or retrieved. copy carries
 * the whole marker compound from one player object to another.
 */
package org.miriro.mod;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public final class FlyingRaijinManager {
    public static final int SLOT_COUNT = 10;

    private static final String ROOT_KEY = "MiriRoFlyingRaijin";
    private static final int NINJUTSU_REQUIREMENT = 300;
    private static final int CHAKRA_COST = 100;

    private FlyingRaijinManager() {
    }

    /**
     * Scans slots in order and returns the lowest index with no marker, or -1 when all ten are
     * taken.
     */
    public static int firstFreeSlot(ServerPlayer player) {
        CompoundTag root = root(player);
        for (int slot = 0; slot < SLOT_COUNT; slot++) {
            if (!root.m_128441_(slotKey(slot))) {
                return slot;
            }
        }
        return -1;
    }

    public static void record(ServerPlayer owner, FlyingRaijinKunaiEntity kunai) {
        writeMarker(owner, kunai);
    }

    /**
     * Rewrites the marker only if the slot is empty or already belongs to this kunai's UUID, so a
     * different kunai reporting the same slot cannot replace an existing marker.
     */
    public static void update(ServerPlayer owner, FlyingRaijinKunaiEntity kunai) {
        CompoundTag root = root(owner);
        String key = slotKey(kunai.getSlot());
        if (!root.m_128441_(key) || root.m_128469_(key).m_128342_("Entity").equals(kunai.m_20148_())) {
            writeMarker(owner, kunai);
        }
    }

    /**
     * Copies the marker compound instead of sharing it, so the new player's data does not alias
     * the old player's tag.
     */
    public static void copy(ServerPlayer oldPlayer, ServerPlayer newPlayer) {
        CompoundTag oldPersistent = oldPlayer.getPersistentData();
        if (oldPersistent.m_128441_(ROOT_KEY)) {
            newPlayer.getPersistentData().m_128365_(ROOT_KEY, oldPersistent.m_128469_(ROOT_KEY).m_6426_());
        }
    }

    public static void activate(ServerPlayer player, int requestedSlot) {
        // Out-of-range requests are clamped rather than rejected, so 12 becomes slot 9 and -3
        // becomes slot 0.
        int slot = Math.max(0, Math.min(SLOT_COUNT - 1, requestedSlot));
        CompoundTag root = root(player);
        String key = slotKey(slot);
        if (!root.m_128441_(key)) {
            message(player, "text.naruto_shinobi_nations.message.flying_raijin_empty", displaySlot(slot));
            return;
        }

        CompoundTag marker = root.m_128469_(key);
        // A marker without a UUID cannot be matched to a kunai, so it is dropped.
        if (!marker.m_128403_("Entity")) {
            root.m_128473_(key);
            message(player, "text.naruto_shinobi_nations.message.flying_raijin_lost", displaySlot(slot));
            return;
        }

        // An unparsable id or a dimension the server does not have yields null, which also drops
        // the marker.
        ServerLevel level = resolveLevel(player.f_8924_, marker.m_128461_("Dimension"));
        if (level == null) {
            root.m_128473_(key);
            message(player, "text.naruto_shinobi_nations.message.flying_raijin_lost", displaySlot(slot));
            return;
        }

        // Load the chunk at the stored position; its entities come in later, so a kunai that is not found in a chunk
        // that was not loaded yet still lies at its stored position
        BlockPos storedPos = BlockPos.m_274561_(marker.m_128459_("X"), marker.m_128459_("Y"), marker.m_128459_("Z"));
        // Loaded state is read before forcing the chunk load, because only a chunk that was
        // already loaded proves a missing kunai is really gone.
        boolean chunkLoaded = level.m_46805_(storedPos);
        level.m_6325_(storedPos.m_123341_() >> 4, storedPos.m_123343_() >> 4);

        Entity entity = level.m_8791_(marker.m_128342_("Entity"));
        FlyingRaijinKunaiEntity kunai = entity instanceof FlyingRaijinKunaiEntity found ? found : null;
        // The ternary binds looser than ||, so a found kunai is rejected if either its slot or its
        // marked owner does not match this player.
        if (kunai == null ? chunkLoaded : kunai.getSlot() != slot
                || !player.m_20148_().equals(kunai.getMarkedOwnerId())) {
            root.m_128473_(key);
            message(player, "text.naruto_shinobi_nations.message.flying_raijin_lost", displaySlot(slot));
            return;
        }

        // The squared distance of 9 means the kunai is within 3 blocks in the same level; it is
        // then picked up without any skill check or chakra cost.
        if (kunai != null && player.m_9236_() == level && player.m_20280_(kunai) <= 9.0D) {
            retrieve(player, kunai, slot);
            return;
        }

        if (PlayerSkillData.get(player, SkillType.NINJUTSU) < NINJUTSU_REQUIREMENT) {
            message(player, "text.naruto_shinobi_nations.message.flying_raijin_ninjutsu", NINJUTSU_REQUIREMENT);
            return;
        }
        if (!PlayerSkillData.consumeChakra(player, CHAKRA_COST)) {
            message(player, "text.naruto_shinobi_nations.message.not_enough_chakra", CHAKRA_COST);
            return;
        }

        // Effects play once at the departure point in the source level and once at the arrival
        // point in the target level.
        ServerLevel sourceLevel = player.m_284548_();
        sourceLevel.m_8767_(ParticleTypes.f_123760_, player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(),
                48, 0.45D, 0.75D, 0.45D, 0.2D);
        sourceLevel.m_5594_(null, player.m_20183_(), SoundEvents.f_11852_, SoundSource.PLAYERS, 1.0F, 1.25F);
        // With no loaded kunai, the stored double coordinates are used, matching the comment
        // above.
        Vec3 target = kunai == null ? new Vec3(marker.m_128459_("X"), marker.m_128459_("Y"), marker.m_128459_("Z")) : kunai.m_20182_();
        player.m_8999_(level, target.f_82479_, target.f_82480_ + 0.1D, target.f_82481_, player.m_146908_(), player.m_146909_());
        // Clearing velocity and fall distance stops momentum or a fall begun before the jump from
        // carrying over to the arrival point.
        player.m_20334_(0.0D, 0.0D, 0.0D);
        player.f_19789_ = 0.0F;
        level.m_8767_(ParticleTypes.f_123760_, player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(),
                64, 0.5D, 0.9D, 0.5D, 0.25D);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11852_, SoundSource.PLAYERS, 1.0F, 0.9F);

        // Only a loaded kunai that is not stuck is picked up after the jump; a stuck or unloaded
        // kunai keeps its marker so it can be reused.
        if (kunai != null && !kunai.isStuck()) {
            retrieve(player, kunai, slot);
        } else {
            message(player, "text.naruto_shinobi_nations.message.flying_raijin_teleported", displaySlot(slot));
        }
    }

    // The last slot is shown as 0, matching the number key layout
    public static int displaySlot(int zeroBasedSlot) {
        // For example, slot 0 shows as 1 and slot 9 shows as 0.
        return zeroBasedSlot == SLOT_COUNT - 1 ? 0 : zeroBasedSlot + 1;
    }

    private static void retrieve(ServerPlayer player, FlyingRaijinKunaiEntity kunai, int slot) {
        // Players with instant-build ability get no item back; otherwise the kunai item goes to
        // the inventory or, if it does not fit, is dropped at the player.
        if (!player.m_150110_().f_35937_) {
            ItemStack returned = new ItemStack(ModItems.FLYING_RAIJIN_KUNAI.get());
            if (!player.m_150109_().m_36054_(returned)) {
                player.m_36176_(returned, false);
            }
        }
        kunai.m_146870_();
        root(player).m_128473_(slotKey(slot));
        message(player, "text.naruto_shinobi_nations.message.flying_raijin_retrieved", displaySlot(slot));
    }

    /**
     * Replaces whatever the kunai's slot held, with no ownership check; update adds that check.
     */
    private static void writeMarker(ServerPlayer owner, FlyingRaijinKunaiEntity kunai) {
        CompoundTag marker = new CompoundTag();
        marker.m_128362_("Entity", kunai.m_20148_());
        marker.m_128359_("Dimension", kunai.m_9236_().m_46472_().m_135782_().toString());
        marker.m_128347_("X", kunai.m_20185_());
        marker.m_128347_("Y", kunai.m_20186_());
        marker.m_128347_("Z", kunai.m_20189_());
        root(owner).m_128365_(slotKey(kunai.getSlot()), marker);
    }

    /**
     * Creates the root compound on first use and returns the stored instance, so callers' edits
     * persist in the player's data.
     */
    private static CompoundTag root(ServerPlayer player) {
        CompoundTag persistent = player.getPersistentData();
        if (!persistent.m_128441_(ROOT_KEY)) {
            persistent.m_128365_(ROOT_KEY, new CompoundTag());
        }
        return persistent.m_128469_(ROOT_KEY);
    }

    private static ServerLevel resolveLevel(MinecraftServer server, String dimensionId) {
        // tryParse returns null instead of throwing for a malformed id.
        ResourceLocation location = ResourceLocation.m_135820_(dimensionId);
        if (location == null) {
            return null;
        }
        return server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, location));
    }

    private static String slotKey(int slot) {
        return "Slot" + slot;
    }

    private static void message(ServerPlayer player, String key, Object... args) {
        // The true flag shows the translated message on the action bar rather than in chat.
        player.m_5661_(Component.m_237110_(key, args), true);
    }
}
