/*
 * After the GUI is drawn, and only while ClientTsukuyomiData reports active, covers the window in
 * a red-tinted wash, then black bands fading inward from the top and bottom edges, then two dark
 * vertical bars at the sides. The window size is read on every event, so the layout follows
 * resizing.
 */
package org.miriro.mod.client;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "naruto_shinobi_nations", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TsukuyomiOverlay {
    private TsukuyomiOverlay() {
    }

    @SubscribeEvent
    public static void render(RenderGuiEvent.Post event) {
        if (!ClientTsukuyomiData.active()) return;
        int width = event.getWindow().m_85445_();
        int height = event.getWindow().m_85446_();
        event.getGuiGraphics().m_280509_(0, 0, width, height, 0x38A00000);
        // There are at least 20 bands. For height 480, bands = 60 and band = 480 / 120 = 4, so the
        // top bands cover rows 0 to 239, with alpha falling from 185 at the edge to 0 at i = 59.
        // For height 30, band is forced to 1, and the top and bottom bands overlap in rows 10 to
        // 19.
        int bands = Math.max(20, height / 8);
        int centerY = height / 2;
        for (int i = 0; i < bands; i++) {
            float t = i / (float) Math.max(1, bands - 1);
            int band = Math.max(1, height / (bands * 2));
            int py = i * band;
            int innerY = height - py;
            int alpha = Math.max(0, Math.min(185, (int) (185 * (1.0F - t))));
            int color = alpha << 24;
            event.getGuiGraphics().m_280509_(0, py, width, py + band, color);
            event.getGuiGraphics().m_280509_(0, innerY - band, width, innerY, color);
        }
        int bandWidth = Math.max(10, width / 9);
        event.getGuiGraphics().m_280509_(0, centerY - height / 3, bandWidth, centerY + height / 3, 0x70000000);
        event.getGuiGraphics().m_280509_(width - bandWidth, centerY - height / 3, width, centerY + height / 3, 0x70000000);
    }
}
