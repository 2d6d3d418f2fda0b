/*
 * Stores each player's eye offset and size in persistent data under MiriRoEyeAppearance and
 * broadcasts them in a ClientboundEyeAppearancePacket keyed by the player's m_20148_ value. set
 * clamps and writes the values and then calls sync. syncTo sends one target's values to a single
 * viewer, and copy carries the compound over to a new player object.
 */
package org.miriro.mod;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.PacketDistributor;

public final class PlayerEyeAppearanceData {
    private static final String ROOT = "MiriRoEyeAppearance";

    private PlayerEyeAppearanceData() {
    }

    /**
     * Clamps X and Y to -24..24 and Size to -6..24; for example, x 40 becomes 24 and size -10
     * becomes -6. The compound is put back under ROOT so that it is stored even when it did not
     * exist before.
     */
    public static void set(ServerPlayer player, int x, int y, int size) {
        CompoundTag data = player.getPersistentData().m_128469_(ROOT);
        data.m_128405_("X", clamp(x, -24, 24));
        data.m_128405_("Y", clamp(y, -24, 24));
        data.m_128405_("Size", clamp(size, -6, 24));
        player.getPersistentData().m_128365_(ROOT, data);
        sync(player);
    }

    public static void sync(ServerPlayer player) {
        CompoundTag data = player.getPersistentData().m_128469_(ROOT);
        ModNetworking.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new ClientboundEyeAppearancePacket(player.m_20148_(), data.m_128451_("X"), data.m_128451_("Y"), data.m_128451_("Size")));
    }

    public static void syncTo(ServerPlayer viewer, ServerPlayer target) {
        CompoundTag data = target.getPersistentData().m_128469_(ROOT);
        ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> viewer),
                new ClientboundEyeAppearancePacket(target.m_20148_(), data.m_128451_("X"), data.m_128451_("Y"), data.m_128451_("Size")));
    }

    /**
     * Writes only when the old player has the compound; otherwise the new player's data stays as
     * it was.
     */
    public static void copy(ServerPlayer oldPlayer, ServerPlayer newPlayer) {
        if (oldPlayer.getPersistentData().m_128441_(ROOT)) {
            newPlayer.getPersistentData().m_128365_(ROOT, oldPlayer.getPersistentData().m_128469_(ROOT).m_6426_());
        }
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
