/*
 * Darkens the screen after each GUI render according to ClientMangekyouBlindnessData.progress(),
 * leaving a clear ellipse in the centre. Each horizontal strip gets a translucent black rectangle
 * on each side of the ellipse, so both the covered area and the opacity grow with progress.
 */
package org.miriro.mod.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "naruto_shinobi_nations", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class MangekyouBlindnessOverlay {
    private MangekyouBlindnessOverlay() {
    }

    @SubscribeEvent
    public static void render(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.m_91087_();
        float progress = ClientMangekyouBlindnessData.progress();
        // Progress at or below 0.002 draws nothing, which also covers zero and negative values.
        if (minecraft.f_91074_ == null || progress <= 0.002F) {
            return;
        }

        GuiGraphics graphics = event.getGuiGraphics();
        int screenWidth = minecraft.m_91268_().m_85445_();
        int screenHeight = minecraft.m_91268_().m_85446_();
        // The 1.35 power slows the early fade: progress 0.5 gives about 0.39, so alpha is
        // round(255 * 0.39) = 100; opacity is capped at 0.96 and alpha at 244.
        float eased = (float)Math.pow(progress, 1.35D);
        float opacity = Mth.m_14036_(eased, 0.0F, 0.96F);
        int alpha = Math.min(244, Math.round(255.0F * opacity));
        int black = alpha << 24;

        // The clear ellipse in the middle shrinks as blindness progresses
        float gapHalfWidth = screenWidth * Mth.m_14179_(progress, 0.70F, 0.055F);
        float gapHalfHeight = screenHeight * Mth.m_14179_(progress, 0.58F, 0.045F);
        int centerX = screenWidth / 2;
        int centerY = screenHeight / 2;
        // Strip count follows screen height / 3 but stays between 32 and 96; a 480 pixel screen
        // gives 160, capped to 96 strips of 5 pixels each.
        int slices = Math.min(96, Math.max(32, screenHeight / 3));

        // Each horizontal slice is darkened on both sides of the ellipse
        for (int slice = 0; slice < slices; slice++) {
            int top = slice * screenHeight / slices;
            int bottom = (slice + 1) * screenHeight / slices;
            float y = (top + bottom) * 0.5F;
            // dy is the strip centre's distance from the middle in units of the ellipse's half
            // height, with the max of 1 guarding against division by zero; outside the ellipse
            // gapHalf is 0 and the two rectangles meet at centerX, covering the whole strip.
            float dy = (y - centerY) / Math.max(1.0F, gapHalfHeight);
            float inside = 1.0F - dy * dy;
            int gapHalf = inside > 0.0F
                    ? Math.round(gapHalfWidth * (float)Math.sqrt(inside))
                    : 0;
            // The clamps keep each rectangle on screen when gapHalf exceeds half the width, which
            // can happen at low progress, where the half width approaches 0.70 of the screen.
            graphics.m_280509_(0, top, Math.max(0, centerX - gapHalf), bottom, black);
            graphics.m_280509_(Math.min(screenWidth, centerX + gapHalf), top, screenWidth, bottom, black);
        }
    }
}
