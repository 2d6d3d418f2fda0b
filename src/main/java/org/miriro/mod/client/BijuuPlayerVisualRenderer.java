/*
 * Draws the full bijuu body in place of a player by keeping one client-only bijuu entity per
 * player id as a render proxy. Every frame, the proxy is created or reconfigured to match the
 * player's state, and the player's position, rotations, pose flags and walk animation are copied
 * onto it. A new server action sequence triggers the proxy's animation once. The proxy is then
 * drawn through the entity render dispatcher. The shared map lives until the state leaves stages
 * 2–4 for that player or the whole cache is cleared.
 */
package org.miriro.mod.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;

import org.miriro.mod.BijuuEntity;
import org.miriro.mod.ModEntities;

/**
 * Preserves the player's exact animation while drawing the full Bijuu body over them.
 */
public final class BijuuPlayerVisualRenderer {
    /**
     * actionSequence is the last action sequence already played on this proxy, so the same action
     * never triggers twice.
     */
    private record Visual(BijuuEntity proxy, long actionSequence) {
    }

    /**
     * Keyed by entity id and only touched from rendering, so it has no synchronisation.
     */
    private static final Map<Integer, Visual> VISUALS = new HashMap<>();

    private BijuuPlayerVisualRenderer() {
    }

    /**
     * Returns true only when the bijuu body was drawn. When it returns false, nothing was drawn
     * for this player.
     */
    public static boolean render(
            Player player,
            ClientBijuuData.State state,
            float partialTick,
            PoseStack poseStack,
            MultiBufferSource buffer,
            int light) {
        // Only controlled states with a type at stages 2 to 4 use the proxy. Any other state drops
        // the cached proxy, so a later return starts fresh.
        if (state == null || !state.controlled() || state.type() == null
                || state.activeStage() < 2 || state.activeStage() > 4) {
            VISUALS.remove(player.m_19879_());
            return false;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        if (level == null) {
            return false;
        }
        Visual visual = VISUALS.get(player.m_19879_());
        // A proxy made for an earlier client level is replaced, because a proxy must belong to the
        // level it renders in.
        if (visual == null || visual.proxy().m_9236_() != level) {
            BijuuEntity proxy = (BijuuEntity) ((EntityType<?>) ModEntities.BIJUU.get()).m_20615_(level);
            if (proxy == null) {
                return false;
            }
            proxy.configureRenderProxy(player, state.type(), state.activeStage());
            // The sequence starts at 0, so an action whose sequence is 0 is treated as already
            // played.
            visual = new Visual(proxy, 0L);
            VISUALS.put(player.m_19879_(), visual);
        }
        BijuuEntity proxy = visual.proxy();
        // A cached proxy is reconfigured in place when the type or stage changes, instead of being
        // recreated.
        if (proxy.bijuuType() != state.type() || proxy.formStage() != state.activeStage()) {
            proxy.configureRenderProxy(player, state.type(), state.activeStage());
        }
        copyPlayerAnimation(player, proxy);
        ClientBijuuData.Action action = ClientBijuuData.getAction(player.m_19879_());
        if (action != null && action.sequence() != visual.actionSequence()) {
            proxy.triggerClientAction(action.name());
            visual = new Visual(proxy, action.sequence());
            VISUALS.put(player.m_19879_(), visual);
        }
        // The offset is zero, so the proxy is drawn at the current pose origin and faces the
        // player's yaw.
        minecraft.m_91290_().m_114384_(
                proxy,
                0.0D,
                0.0D,
                0.0D,
                player.m_146908_(),
                partialTick,
                poseStack,
                buffer,
                light);
        return true;
    }

    /**
     * Current and previous positions and rotations are copied together, so partial-tick
     * interpolation on the proxy matches the player's. Pose, ground, crouch, sprint, swim flags
     * and velocity drive the same animation states.
     */
    private static void copyPlayerAnimation(Player player, BijuuEntity proxy) {
        int previousTick = proxy.f_19797_;
        proxy.f_19797_ = player.f_19797_;
        proxy.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
        proxy.f_19854_ = player.f_19854_;
        proxy.f_19855_ = player.f_19855_;
        proxy.f_19856_ = player.f_19856_;
        proxy.f_19790_ = player.f_19790_;
        proxy.f_19791_ = player.f_19791_;
        proxy.f_19792_ = player.f_19792_;
        proxy.m_146922_(player.m_146908_());
        proxy.m_146926_(player.m_146909_());
        proxy.f_19859_ = player.f_19859_;
        proxy.f_19860_ = player.f_19860_;
        proxy.f_20883_ = player.f_20883_;
        proxy.f_20884_ = player.f_20884_;
        proxy.f_20885_ = player.f_20885_;
        proxy.f_20886_ = player.f_20886_;
        proxy.f_20921_ = player.f_20921_;
        proxy.m_20124_(player.m_20089_());
        proxy.m_6853_(player.m_20096_());
        proxy.m_20260_(player.m_6144_());
        proxy.m_6858_(player.m_20142_());
        proxy.m_20282_(player.m_6069_());
        proxy.m_20256_(player.m_20184_());
        // The walk animation advances only once per new tick, even though rendering may run many
        // times within a tick. On repeat frames only the speed is synced, so the limb swing does
        // not speed up with frame rate.
        if (previousTick != player.f_19797_) {
            proxy.f_267362_.m_267566_(player.f_267362_.m_267731_(), 1.0F);
        } else {
            proxy.f_267362_.m_267771_(player.f_267362_.m_267731_());
        }
    }

    public static void clear() {
        VISUALS.clear();
    }
}
