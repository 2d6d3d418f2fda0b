/*
 * Lets the player pick a village from a grid of buttons, one per ShinobiVillage constant, arranged
 * in two columns. A click sends the village's key to the server in a
 * ServerboundSelectVillagePacket, then calls m_7379_; m_88315_ draws the title and a warning line
 * above the grid.
 */
package org.miriro.mod.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;

import org.miriro.mod.ModNetworking;
import org.miriro.mod.ModText;
import org.miriro.mod.ServerboundSelectVillagePacket;
import org.miriro.mod.ShinobiVillage;

public final class VillageSelectionScreen extends Screen {
    /**
     * Matches two 138-pixel buttons at a 142-pixel column step, so the grid is centred on the
     * screen.
     */
    private static final int PANEL_WIDTH = 280;

    public VillageSelectionScreen() {
        super(ModText.text("screen.village_selection.title"));
    }

    public static void open() {
        Minecraft.m_91087_().m_91152_(new VillageSelectionScreen());
    }

    @Override
    protected void m_7856_() {
        int x = (this.f_96543_ - PANEL_WIDTH) / 2;
        int y = this.f_96544_ / 2 - 72;
        int index = 0;
        for (ShinobiVillage village : ShinobiVillage.values()) {
            // Fills row by row, e.g. index 3 lands in column 1 of row 1, at x + 142 and y + 26.
            int column = index % 2;
            int row = index / 2;
            this.m_142416_(Button.m_253074_(village.displayComponent(), button -> choose(village))
                    .m_252987_(x + column * 142, y + row * 26, 138, 22)
                    .m_253136_());
            index++;
        }
    }

    private void choose(ShinobiVillage village) {
        // Only the key is sent; the screen keeps no record of the choice before calling m_7379_.
        ModNetworking.CHANNEL.sendToServer(new ServerboundSelectVillagePacket(village.key()));
        this.m_7379_();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        int x = this.f_96543_ / 2;
        int y = this.f_96544_ / 2 - 112;
        graphics.m_280653_(this.f_96547_, this.f_96539_, x, y, 0xFFFFFF);
        graphics.m_280653_(this.f_96547_, ModText.text("screen.village_selection.warning"), x, y + 16, 0xFFB45E);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
