/*
 * Draws the local player's chakra as a text line and a 92-pixel bar in the bottom-left corner
 * after the GUI renders, unless there is no player or the GUI is hidden.
 */
package org.miriro.mod.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.miriro.mod.ClientSkillData;
import org.miriro.mod.ModText;

@Mod.EventBusSubscriber(modid = "naruto_shinobi_nations", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ChakraHudOverlay {
    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null || minecraft.f_91066_.f_92062_) {
            return;
        }

        int chakra = ClientSkillData.getChakra();
        // Clamping the maximum to at least 1 avoids dividing by zero when no maximum has been
        // received yet.
        int maxChakra = Math.max(1, ClientSkillData.getMaxChakra());
        int x = 8;
        // The text sits 34 scaled pixels above the bottom. The bar lies 11 to 15 pixels below it,
        // so it is 4 pixels tall.
        int y = minecraft.m_91268_().m_85446_() - 34;
        int barWidth = 92;
        // For example, 50 of 200 chakra gives round(92 × 0.25) = 23 filled pixels.
        int filledWidth = Math.round(barWidth * ((float) chakra / maxChakra));
        GuiGraphics graphics = event.getGuiGraphics();
        graphics.m_280614_(minecraft.f_91062_,
                ModText.text("hud.chakra", chakra, maxChakra),
                x,
                y,
                0x55CCFF,
                true);
        // The dark background fills the whole width first, and the blue fill is drawn over its
        // left part.
        graphics.m_280509_(x, y + 11, x + barWidth, y + 15, 0xFF15304F);
        graphics.m_280509_(x, y + 11, x + filledWidth, y + 15, 0xFF31A9FF);
    }
}
