// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// A message channel. Messages are delivered in process: encode -> decode through a real FriendlyByteBuf ->
// handler with a Context for the receiving side. Host hooks below say which server player the client is.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    /** Host hook: the server player behind the client's local player (null: not connected, nothing is sent). */
    public static Function<Object, ServerPlayer> serverPlayerForClient = clientPlayer -> null;

    private final ResourceLocation name;
    private final Map<Class<?>, Message<?>> byType = new HashMap<>();
    private final Map<Integer, Message<?>> byId = new HashMap<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public <M> void registerMessage(int id, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        registerMessage(id, type, encoder, decoder, handler, Optional.empty());
    }

    public <M> void registerMessage(int id, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> handler,
                                    Optional<NetworkDirection> direction) {
        if (byId.containsKey(id) || byType.containsKey(type)) {
            throw new IllegalArgumentException("Channel " + name + ": message id " + id + " or " + type.getName() + " registered twice");
        }
        Message<M> message = new Message<>(id, type, encoder, decoder, handler, direction.orElse(null));
        byId.put(id, message);
        byType.put(type, message);
    }

    /** Server to client: reaches the local client if the target does. */
    public <M> void send(PacketDistributor.PacketTarget target, M msg) {
        if (target.reachesLocalClient()) {
            deliver(msg, NetworkDirection.PLAY_TO_CLIENT, null);
        }
    }

    /** Client to server: handled with the client's server player as sender. */
    public <M> void sendToServer(M msg) {
        ServerPlayer sender = serverPlayerForClient.apply(Minecraft.m_91087_().f_91074_);
        if (sender != null) {
            deliver(msg, NetworkDirection.PLAY_TO_SERVER, sender);
        }
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(M msg, NetworkDirection direction, ServerPlayer sender) {
        Message<M> message = (Message<M>) byType.get(msg.getClass());
        if (message == null) {
            throw new IllegalArgumentException("Channel " + name + ": unregistered message " + msg.getClass().getName());
        }
        if (message.direction != null && message.direction != direction) {
            throw new IllegalStateException("Channel " + name + ": " + msg.getClass().getSimpleName() + " sent " + direction);
        }
        FriendlyByteBuf buf = new FriendlyByteBuf();
        message.encoder.accept(msg, buf);
        M copy = message.decoder.apply(buf);
        NetworkEvent.Context context = new NetworkEvent.Context(direction, sender);
        message.handler.accept(copy, () -> context);
    }

    private record Message<M>(int id, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                              Function<FriendlyByteBuf, M> decoder,
                              BiConsumer<M, Supplier<NetworkEvent.Context>> handler, NetworkDirection direction) {
    }
}
