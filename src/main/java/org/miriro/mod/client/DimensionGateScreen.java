/*
 * Shows the dimension names it is given as a paged list of buttons, eight per page, and sends the
 * clicked name to the server in a ServerboundOpenDimensionGatePacket. rebuildButtons lays out the
 * current page plus the previous, cancel and next buttons. changePage moves the shared page index
 * and calls it again.
 */
package org.miriro.mod.client;

import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.miriro.mod.ModNetworking;
import org.miriro.mod.ModText;
import org.miriro.mod.ServerboundOpenDimensionGatePacket;

public final class DimensionGateScreen extends Screen {
    private static final int PAGE_SIZE = 8;
    private final List<String> dimensions;
    private int page;

    public DimensionGateScreen(List<String> dimensions) {
        super(ModText.text("screen.dimension_gate.title"));
        // Duplicates are dropped and names are sorted in String natural order, so each name keeps
        // a fixed place across pages.
        this.dimensions = dimensions.stream().distinct().sorted(Comparator.naturalOrder()).toList();
    }

    public static void open(List<String> dimensions) {
        Minecraft.m_91087_().m_91152_(new DimensionGateScreen(dimensions));
    }

    @Override
    protected void m_7856_() {
        rebuildButtons();
    }

    private void rebuildButtons() {
        m_169413_();
        // With 17 names, page 1 covers indices 8..15 and page 2 stops at size, holding only index
        // 16.
        int first = page * PAGE_SIZE;
        int last = Math.min(dimensions.size(), first + PAGE_SIZE);
        int centerX = f_96543_ / 2;
        // Rows start 102 above the middle but never above y=42, which keeps them below the title
        // drawn at y=20.
        int top = Math.max(42, f_96544_ / 2 - 102);
        for (int i = first; i < last; i++) {
            String dimension = dimensions.get(i);
            int row = i - first;
            m_142416_(Button.m_253074_(Component.m_237113_(dimension), button -> choose(dimension))
                    .m_252987_(centerX - 130, top + row * 22, 260, 20)
                    .m_253136_());
        }

        // This is ceiling division: 17 names give (17+7)/8 = 3 pages, and an empty list still
        // counts as one page.
        int pageCount = Math.max(1, (dimensions.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        // The navigation row sits at top + 181, just past the 176 pixels of eight 22-pixel rows,
        // even on a short last page.
        Button previous = m_142416_(Button.m_253074_(Component.m_237113_("<"), button -> changePage(-1))
                .m_252987_(centerX - 130, top + 176 + 5, 42, 20)
                .m_253136_());
        // Previous is active only after page 0, and next only before the last page.
        previous.f_93623_ = page > 0;

        Button next = m_142416_(Button.m_253074_(Component.m_237113_(">"), button -> changePage(1))
                .m_252987_(centerX + 88, top + 176 + 5, 42, 20)
                .m_253136_());
        next.f_93623_ = page + 1 < pageCount;

        m_142416_(Button.m_253074_(ModText.text("screen.dimension_gate.cancel"), button -> m_7379_())
                .m_252987_(centerX - 55, top + 176 + 5, 110, 20)
                .m_253136_());
    }

    private void changePage(int amount) {
        int pageCount = Math.max(1, (dimensions.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        // The page is clamped again, so on page 2 of 3 a step of +1 gives min(2, 3) = 2.
        page = Math.max(0, Math.min(pageCount - 1, page + amount));
        rebuildButtons();
    }

    private void choose(String dimension) {
        // The name is sent as listed, then m_7379_ runs, as the cancel button also does.
        ModNetworking.CHANNEL.sendToServer(new ServerboundOpenDimensionGatePacket(dimension));
        m_7379_();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        graphics.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 20, 0xFFFFFF);
        int pageCount = Math.max(1, (dimensions.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        graphics.m_280653_(f_96547_, ModText.text("screen.dimension_gate.page", page + 1, pageCount),
                f_96543_ / 2, f_96544_ - 22, 0xA0A0A0);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
