/*
 * Draws a centred, orange status line for the local player while the client-side bijuu state shows
 * an active stage above zero. It runs after GUI overlays render and skips when there is no player
 * or the GUI is hidden. Juubi stage five shows a fixed translated message. Every other case fills
 * a translated stage message with the translated type name and the stage number.
 */
package org.miriro.mod.client;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.miriro.mod.BijuuType;

@Mod.EventBusSubscriber(modid = "naruto_shinobi_nations", value = Dist.CLIENT)
public final class BijuuHudOverlay {
    private BijuuHudOverlay() {
    }

    @SubscribeEvent
    public static void render(RenderGuiOverlayEvent.Post event) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null || minecraft.f_91066_.f_92062_) {
            return;
        }
        ClientBijuuData.State state = ClientBijuuData.get(minecraft.f_91074_.m_19879_());
        if (state == null || state.activeStage() <= 0) {
            return;
        }
        // Juubi at stage 5 gets its own message. Any other type or stage uses the generic template
        // with two arguments: the type's name key and the stage number.
        Component text = state.type() == BijuuType.JUUBI && state.activeStage() == 5
                ? Component.m_237115_("hud.naruto_shinobi_nations.juubi_jinchuriki")
                : Component.m_237110_("hud.naruto_shinobi_nations.bijuu_stage",
                        Component.m_237115_("bijuu.naruto_shinobi_nations." + state.type().key()),
                        state.activeStage());
        // The text is centred horizontally, 72 scaled pixels above the bottom of the window, in
        // colour 0xFFAA33.
        event.getGuiGraphics().m_280653_(minecraft.f_91062_, text,
                event.getWindow().m_85445_() / 2,
                event.getWindow().m_85446_() - 72,
                0xFFAA33);
    }
}
