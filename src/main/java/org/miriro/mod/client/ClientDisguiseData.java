/*
 * Stores disguise states by entity id and builds a separate entity to draw for owners in mode 2.
 * renderEntity creates an entity of the target type once, copies saved data into it from the live
 * target when that target is found, and caches it in FALLBACKS. On every call it copies the
 * owner's pose and motion onto the entity it returns. If the type cannot be made, it returns the
 * live target itself without caching it.
 */
package org.miriro.mod.client;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class ClientDisguiseData {
    public record State(byte mode, int blockStateId, int targetEntityId, String targetType) {}

    private static final Map<Integer, State> STATES = new ConcurrentHashMap<>();
    private static final Map<Integer, Entity> FALLBACKS = new ConcurrentHashMap<>();

    private ClientDisguiseData() {}

    public static void update(
            int entityId, byte mode, int blockStateId, int targetEntityId, String targetType) {
        // The cached render entity is dropped on every update, even if the mode does not change,
        // so the next render builds a fresh entity for the new target.
        FALLBACKS.remove(entityId);
        if (mode == 0) {
            STATES.remove(entityId);
        } else {
            STATES.put(entityId, new State(mode, blockStateId, targetEntityId, targetType));
        }
    }

    public static State get(int entityId) {
        return STATES.get(entityId);
    }

    public static Entity renderEntity(
            int ownerId, Player owner, ClientLevel level) {
        State state = STATES.get(ownerId);
        // Mode 2 disguises the owner as another entity.
        if (state == null || state.mode != 2) return null;
        Entity render = FALLBACKS.get(ownerId);
        if (render == null) {
            Entity live = level.m_6815_(state.targetEntityId);
            render =
                    EntityType.m_20632_(state.targetType)
                            .map(type -> type.m_20615_(level))
                            .orElse(null);
            if (render != null && live != null) {
                try {
                    // Failures while copying data are ignored; the new entity keeps its default
                    // data and is still cached.
                    render.m_20258_(live.m_20240_(new CompoundTag()));
                } catch (RuntimeException ignored) {
                }
            }
            if (render != null) {
                FALLBACKS.put(ownerId, render);
            } else {
                // The live entity is not cached, so it is looked up again on each call, and
                // copyPlayerAnimation writes the owner's pose directly onto it.
                render = live;
            }
        }
        if (render != null) copyPlayerAnimation(owner, render);
        return render;
    }

    private static void copyPlayerAnimation(
            Player owner, Entity render) {
        // The render entity's old tick value is saved before it is overwritten, so the later check
        // can tell whether the owner's f_19797_ has changed since the last copy.
        int previousTick = render.f_19797_;
        render.f_19797_ = owner.f_19797_;
        render.m_146922_(owner.m_146908_());
        render.m_146926_(owner.m_146909_());
        render.f_19859_ = owner.f_19859_;
        render.f_19860_ = owner.f_19860_;
        render.m_20124_(owner.m_20089_());
        render.m_6853_(owner.m_20096_());
        render.m_20260_(owner.m_6144_());
        render.m_6858_(owner.m_20142_());
        render.m_20282_(owner.m_6069_());
        render.m_20256_(owner.m_20184_());
        if (render instanceof LivingEntity living) {
            living.f_20883_ = owner.f_20883_;
            living.f_20884_ = owner.f_20884_;
            living.f_20885_ = owner.f_20885_;
            living.f_20886_ = owner.f_20886_;
            living.f_20921_ = owner.f_20921_;
            // The first copy after the owner's counter changes calls m_267566_ with 1.0, while
            // repeat copies within the same counter value call m_267771_ instead.
            if (previousTick != owner.f_19797_) {
                living.f_267362_.m_267566_(owner.f_267362_.m_267731_(), 1.0F);
            } else {
                living.f_267362_.m_267771_(owner.f_267362_.m_267731_());
            }
        }
    }

    public static void clear() {
        STATES.clear();
        FALLBACKS.clear();
    }
}
