// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// Fired before the first-person hand is drawn; cancelling hides it.
package net.minecraftforge.client.event;

import net.minecraft.world.InteractionHand;
import net.minecraftforge.eventbus.api.Event;

public class RenderHandEvent extends Event {
    public RenderHandEvent(InteractionHand hand, float partialTick) {
    }

    @Override
    public boolean isCancelable() {
        return true;
    }
}
