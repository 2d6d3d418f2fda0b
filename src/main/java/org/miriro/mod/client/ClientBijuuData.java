/*
 * Caches state received on the client, keyed by entity id: one State record per entity, the latest
 * named Action with a per-entity counter, and a global unlimited flag. update either replaces or
 * removes an entity's State, then calls m_6210_ on the matching entity in the current level when
 * one is found. The concurrent maps and the volatile flag let different threads write and read
 * these values, and clear resets all three.
 */
package org.miriro.mod.client;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

import org.miriro.mod.BijuuType;

public final class ClientBijuuData {
    public record State(
            BijuuType type,
            int activeStage,
            int unlockedStage,
            int sealedCount,
            boolean controlled) {}

    public record Action(String name, long sequence) {}

    private static final Map<Integer, State> STATES = new ConcurrentHashMap<>();
    private static final Map<Integer, Action> ACTIONS = new ConcurrentHashMap<>();
    private static volatile boolean unlimited;

    private ClientBijuuData() {}

    public static void update(
            int entityId,
            int typeId,
            int activeStage,
            int unlockedStage,
            int sealedCount,
            boolean controlled) {
        // A typeId and an activeStage that are both zero or below mean no state, so the entry is
        // dropped instead of being stored.
        if (typeId <= 0 && activeStage <= 0) {
            STATES.remove(entityId);
        } else {
            // The typeId is turned into a type through BijuuType.byLegacyId, and a negative
            // sealedCount is stored as 0.
            STATES.put(
                    entityId,
                    new State(
                            BijuuType.byLegacyId(typeId),
                            activeStage,
                            unlockedStage,
                            Math.max(0, sealedCount),
                            controlled));
        }
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ != null) {
            Entity entity = minecraft.f_91073_.m_6815_(entityId);
            if (entity != null) entity.m_6210_();
        }
    }

    public static State get(int entityId) {
        return STATES.get(entityId);
    }

    public static void action(int entityId, String name) {
        // The first action for an entity gets sequence 1 and each later one gets the previous
        // value plus one, so two actions with the same name still differ; compute performs the
        // read and write as one step.
        ACTIONS.compute(
                entityId,
                (ignored, previous) ->
                        new Action(name, previous == null ? 1L : previous.sequence() + 1L));
    }

    public static Action getAction(int entityId) {
        return ACTIONS.get(entityId);
    }

    public static boolean unlimited() {
        return unlimited;
    }

    public static void setUnlimited(boolean value) {
        unlimited = value;
    }

    public static void clear() {
        STATES.clear();
        ACTIONS.clear();
        unlimited = false;
    }
}
