// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// A bus: register(Class) takes its static @SubscribeEvent methods, register(object) its instance ones.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    void register(Object target);

    <T extends Event> void addListener(Consumer<T> listener);

    /** Runs the handlers; returns true if the event ended cancelled. */
    boolean post(Event event);
}
