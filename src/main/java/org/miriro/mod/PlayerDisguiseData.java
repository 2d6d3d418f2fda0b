/*
 * Keeps one disguise per server player in its persistent data under a MiriRoDisguise compound: a
 * mode byte, a block-state id for block disguises, and an entity id plus type key for entity
 * disguises. Each setter and clear writes the tag and then calls sync, which rereads it through
 * state and sends a ClientboundDisguisePacket to the player and to those tracking them. syncTo
 * sends the same snapshot to one chosen viewer.
 */
package org.miriro.mod;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.network.PacketDistributor;

public final class PlayerDisguiseData {
    private static final String ROOT = "MiriRoDisguise";

    private PlayerDisguiseData() {
    }

    /**
     * Creates the root compound when the check fails, so callers always get a tag to read or
     * write. After clear removes the root, the next call makes an empty one.
     */
    private static CompoundTag data(ServerPlayer player) {
        if (!player.getPersistentData().m_128425_(ROOT, 10)) {
            player.getPersistentData().m_128365_(ROOT, new CompoundTag());
        }
        return player.getPersistentData().m_128469_(ROOT);
    }

    public static State state(ServerPlayer player) {
        CompoundTag tag = data(player);
        return new State(tag.m_128445_("Mode"), tag.m_128451_("BlockState"), tag.m_128451_("TargetEntity"),
                tag.m_128461_("TargetType"));
    }

    /**
     * Mode 1 marks a block disguise. The entity keys are removed so that state does not report an
     * earlier entity target.
     */
    public static void setBlock(ServerPlayer player, BlockState state) {
        CompoundTag tag = data(player);
        tag.m_128344_("Mode", (byte) 1);
        tag.m_128405_("BlockState", Block.m_49956_(state));
        tag.m_128473_("TargetEntity");
        tag.m_128473_("TargetType");
        sync(player);
    }

    /**
     * Mode 2 marks an entity disguise. BlockState keeps any earlier value, so only the mode tells
     * which fields are current.
     */
    public static void setEntity(ServerPlayer player, Entity target) {
        CompoundTag tag = data(player);
        tag.m_128344_("Mode", (byte) 2);
        tag.m_128405_("TargetEntity", target.m_19879_());
        tag.m_128359_("TargetType", BuiltInRegistries.f_256780_.m_7981_(target.m_6095_()).toString());
        sync(player);
    }

    /**
     * Drops the whole root. sync then recreates it empty through state, so the packet carries
     * whatever the unset keys read as.
     */
    public static void clear(ServerPlayer player) {
        player.getPersistentData().m_128473_(ROOT);
        sync(player);
    }

    public static void sync(ServerPlayer player) {
        State state = state(player);
        ModNetworking.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new ClientboundDisguisePacket(player.m_19879_(), state.mode(), state.blockStateId(), state.targetEntityId(), state.targetType()));
    }

    public static void syncTo(ServerPlayer viewer, ServerPlayer target) {
        State state = state(target);
        ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> viewer),
                new ClientboundDisguisePacket(target.m_19879_(), state.mode(), state.blockStateId(), state.targetEntityId(), state.targetType()));
    }

    public record State(byte mode, int blockStateId, int targetEntityId, String targetType) {
    }
}
