/*
 * Client-side Forge GUI hook that, after each GUI render pass, draws a translated amber-recall
 * notice in colour 0xFFBF48 whenever ClientAmberRecallData reports the recall as active.
 */
package org.miriro.mod.client;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.miriro.mod.ModText;

@Mod.EventBusSubscriber(modid = "naruto_shinobi_nations", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AmberRecallOverlay {
    private AmberRecallOverlay() {
    }

    @SubscribeEvent
    public static void render(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Bails out with nothing drawn if the recall is inactive, there is no local player, or the
        // options flag f_92062_ is set.
        if (!ClientAmberRecallData.active() || minecraft.f_91074_ == null || minecraft.f_91066_.f_92062_) {
            return;
        }
        // x is half the window's first scaled dimension and y sits 68 short of its second, so the
        // text anchors near the middle and 68 units in from that edge.
        int x = minecraft.m_91268_().m_85445_() / 2;
        int y = minecraft.m_91268_().m_85446_() - 68;

        event.getGuiGraphics().m_280653_(minecraft.f_91062_,
                ModText.text("hud.amber_recall_active"),
                x,
                y,
                0xFFBF48);
    }
}
