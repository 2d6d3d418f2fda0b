// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// Network events; Context is what a message handler gets: the direction, the sending player (server side),
// and enqueueWork, which queues work for the receiving side's next pump (server tick / client tick).
package net.minecraftforge.network;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

public class NetworkEvent extends Event {
    private static final Queue<Runnable> SERVER_WORK = new ArrayDeque<>();
    private static final Queue<Runnable> CLIENT_WORK = new ArrayDeque<>();

    /** Host: runs the server side's queued work (also work queued meanwhile); returns how many ran. */
    public static int runServerWork() {
        return drain(SERVER_WORK);
    }

    /** Host: runs the client side's queued work; returns how many ran. */
    public static int runClientWork() {
        return drain(CLIENT_WORK);
    }

    private static int drain(Queue<Runnable> queue) {
        int ran = 0;
        while (true) {
            Runnable work;
            synchronized (queue) {
                work = queue.poll();
            }
            if (work == null) {
                return ran;
            }
            work.run();
            ran++;
        }
    }

    public static class Context {
        private final NetworkDirection direction;
        private final ServerPlayer sender;

        public Context(NetworkDirection direction, ServerPlayer sender) {
            this.direction = direction;
            this.sender = sender;
        }

        /** The player who sent a client-to-server message; null on the client. */
        public ServerPlayer getSender() {
            return sender;
        }

        public CompletableFuture<Void> enqueueWork(Runnable work) {
            CompletableFuture<Void> done = new CompletableFuture<>();
            Queue<Runnable> queue = direction.receivedOnServer() ? SERVER_WORK : CLIENT_WORK;
            synchronized (queue) {
                queue.add(() -> {
                    try {
                        work.run();
                        done.complete(null);
                    } catch (RuntimeException | Error e) {
                        done.completeExceptionally(e);
                        throw e;
                    }
                });
            }
            return done;
        }

        public void setPacketHandled(boolean handled) {
        }
    }
}
