/*
 * Lets the player pick how many days a non-aggression pact with a target village should last, then
 * reports that choice to the server. Each of six duration buttons sends one diplomacy packet with
 * the target key, the non-aggression relation and its day count, then returns to the village
 * management screen. A cancel button returns to that screen without sending anything. The render
 * override draws a dark panel with the title and the target's name above the buttons.
 */
package org.miriro.mod.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

import org.miriro.mod.ModNetworking;
import org.miriro.mod.ModText;
import org.miriro.mod.ServerboundVillageDiplomacyPacket;
import org.miriro.mod.VillageRelation;

public final class NonAggressionDurationScreen extends Screen {
    /**
     * Sent to the server as the identity of the target village, while targetName is only
     * displayed.
     */
    private final String targetKey;
    private final String targetName;

    public NonAggressionDurationScreen(String targetKey, String targetName) {
        super(ModText.text("screen.village_management.non_aggression_duration"));
        this.targetKey = targetKey;
        this.targetName = targetName;
    }

    @Override
    protected void m_7856_() {
        int cx = f_96543_ / 2;
        int cy = f_96544_ / 2;
        int[] days = {10, 30, 60, 100, 150, 200};
        // Two rows of three duration buttons
        for (int i = 0; i < days.length; i++) {
            int d = days[i];
            // Buttons are 100 wide and spaced 106 apart, so each row spans cx - 156 to cx + 156,
            // and index 4 lands at column 1, row 1, at x = cx - 50, y = cy + 4.
            int x = cx - 156 + (i % 3) * 106;
            int y = cy - 24 + (i / 3) * 28;
            // Each lambda captures its own d, so the button sends the day count shown on its
            // label.
            m_142416_(Button.m_253074_(ModText.text("screen.village_management.duration_days", d), b -> {
                ModNetworking.CHANNEL.sendToServer(new ServerboundVillageDiplomacyPacket(
                    targetKey, VillageRelation.NON_AGGRESSION, d));
                // Opening a fresh management screen right after sending closes this dialog, so
                // each button sends just one packet per screen.
                f_96541_.m_91152_(new VillageManagementScreen());
            }).m_252987_(x, y, 100, 22).m_253136_());
        }
        // Cancel sits centred below the second row at cy + 42, and only switches screens.
        m_142416_(Button.m_253074_(CommonComponents.f_130660_,
            b -> f_96541_.m_91152_(new VillageManagementScreen())).m_252987_(cx - 50, cy + 42, 100, 22).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        int cx = f_96543_ / 2;
        int cy = f_96544_ / 2;
        // The panel is 360 by 140 around the centre, and its ARGB colour has an alpha byte of E8,
        // so the world behind shows faintly through it.
        graphics.m_280509_(cx - 180, cy - 65, cx + 180, cy + 75, 0xE8121720);
        graphics.m_280653_(f_96547_, f_96539_, cx, cy - 52, 0xFFFFFF);
        // The target's name is shown as literal text rather than a translation key, just below the
        // title.
        graphics.m_280653_(f_96547_, Component.m_237113_(targetName), cx, cy - 38, 0x65C7FF);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() {
        // Returning false keeps the game running while this screen is open.
        return false;
    }
}
