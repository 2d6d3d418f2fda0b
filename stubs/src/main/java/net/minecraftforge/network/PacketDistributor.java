// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// Where a server-to-client message goes. There is one local client here: a target reaches it when the
// client's player is the player named (PLAYER), or is in the level of the entity named (TRACKING_*), or always (ALL).
package net.minecraftforge.network;

import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(Kind.PLAYER);
    public static final PacketDistributor<Entity> TRACKING_ENTITY = new PacketDistributor<>(Kind.TRACKING_ENTITY);
    public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF = new PacketDistributor<>(Kind.TRACKING_ENTITY_AND_SELF);
    public static final PacketDistributor<Void> ALL = new PacketDistributor<>(Kind.ALL);

    /** Host hook: is this server player the local client's player? */
    public static Predicate<ServerPlayer> isLocalClient = player -> true;
    /** Host hook: the level the local client's player is in (null when none); compared by dimension. */
    public static Supplier<Level> localClientLevel = () -> Minecraft.m_91087_().f_91073_;

    private final Kind kind;

    private PacketDistributor(Kind kind) {
        this.kind = kind;
    }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(kind, input.get());
    }

    enum Kind {
        PLAYER,
        TRACKING_ENTITY,
        TRACKING_ENTITY_AND_SELF,
        ALL
    }

    public static class PacketTarget {
        private final Kind kind;
        private final Object target;

        PacketTarget(Kind kind, Object target) {
            this.kind = kind;
            this.target = target;
        }

        /** Whether the local client receives messages sent to this target. */
        public boolean reachesLocalClient() {
            switch (kind) {
                case PLAYER:
                    return target instanceof ServerPlayer player && isLocalClient.test(player);
                case TRACKING_ENTITY_AND_SELF:
                    if (target instanceof ServerPlayer player && isLocalClient.test(player)) {
                        return true;
                    }
                    return tracked();
                case TRACKING_ENTITY:
                    if (target instanceof ServerPlayer player && isLocalClient.test(player)) {
                        return false;
                    }
                    return tracked();
                default:
                    return true;
            }
        }

        private boolean tracked() {
            Level level = localClientLevel.get();
            return level != null && target instanceof Entity entity && sameDimension(entity.m_9236_(), level);
        }

        private static boolean sameDimension(Level a, Level b) {
            return a == b || a != null && b != null && a.m_46472_().equals(b.m_46472_());
        }

        @Override
        public String toString() {
            return kind + "(" + target + ")";
        }
    }
}
