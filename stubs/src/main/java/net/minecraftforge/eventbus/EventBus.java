// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// The stand-in's event bus: handlers found on classes/objects, run by parameter type (subtypes included),
// in priority order, skipping cancelled events unless receiveCanceled.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private final String name;
    private final List<Listener> listeners = new ArrayList<>();
    private final Set<Object> registered = new HashSet<>();
    private long order;

    public EventBus(String name) {
        this.name = name;
    }

    @Override
    public synchronized void register(Object target) {
        if (!registered.add(target)) {
            return;
        }
        boolean statics = target instanceof Class<?>;
        Class<?> type = statics ? (Class<?>) target : target.getClass();
        List<Method> found = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(m.getModifiers()) == statics) {
                    found.add(m);
                }
            }
            if (statics) {
                break;
            }
        }
        for (Method m : found) {
            Class<?>[] params = m.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                throw new IllegalArgumentException("@SubscribeEvent method " + m + " must take one Event");
            }
            m.setAccessible(true);
            SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
            Object instance = statics ? null : target;
            add(new Listener(params[0], sub.priority(), sub.receiveCanceled(), order++, event -> invoke(m, instance, event)));
        }
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> listener) {
        // This stub works out which events a listener takes by trying each one at post time, while
        // Forge's bus resolves the consumer's event type reflectively when the listener is added.
        addUntyped(listener);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void addUntyped(Consumer listener) {
        // The listener's event type is erased: it is tried on each event type, and an event type whose cast
        // fails in the lambda itself (not deeper in the handler) is remembered as not wanted.
        Set<Class<?>> refused = new HashSet<>();
        add(new Listener(Event.class, EventPriority.NORMAL, false, order++, event -> {
            if (refused.contains(event.getClass())) {
                return;
            }
            try {
                listener.accept(event);
            } catch (ClassCastException e) {
                StackTraceElement[] trace = e.getStackTrace();
                if (trace.length > 0 && !trace[0].getClassName().equals(EventBus.class.getName())
                        && !trace[0].getClassName().equals(listener.getClass().getName())) {
                    throw e;
                }
                refused.add(event.getClass());
            }
        }));
    }

    private synchronized void add(Listener listener) {
        listeners.add(listener);
        listeners.sort(Comparator.comparing((Listener l) -> l.priority).thenComparingLong(l -> l.order));
    }

    @Override
    public boolean post(Event event) {
        List<Listener> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<>(listeners);
        }
        for (Listener l : snapshot) {
            if (!l.type.isInstance(event)) {
                continue;
            }
            if (event.isCanceled() && !l.receiveCanceled) {
                continue;
            }
            l.handler.accept(event);
        }
        return event.isCanceled();
    }

    private static void invoke(Method m, Object instance, Event event) {
        try {
            m.invoke(instance, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException r) {
                throw r;
            }
            if (cause instanceof Error err) {
                throw err;
            }
            // In this stub, a checked exception thrown by a handler reaches the poster wrapped in
            // a RuntimeException, whereas Forge's bus rethrows the handler's own throwable.
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return "EventBus[" + name + "]";
    }

    private record Listener(Class<?> type, EventPriority priority, boolean receiveCanceled, long order,
                            Consumer<Event> handler) {
    }
}
