/*
 * Lists the members of one affiliation in two halves, players on the left and NPCs on the right,
 * and a click on any entry sends a ServerboundAffiliationCallPacket naming that member. Both
 * halves page together: one page index selects the same 32-slot window from each list, so the page
 * count follows the longer list. m_7856_ lays out the panel, clamps the page, sets up the arrows
 * and then adds the entry buttons. changePage alters the index and calls m_232761_. The rendering
 * method draws the frame, heading and empty-list notes before handing over to super.
 */
package org.miriro.mod.client;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.miriro.mod.ClientboundAffiliationRosterPacket;
import org.miriro.mod.ModNetworking;
import org.miriro.mod.ModText;
import org.miriro.mod.ServerboundAffiliationCallPacket;
import org.miriro.mod.ServerboundRequestSquadPacket;

public final class AffiliationRosterScreen extends Screen {
    private static final int ROWS = 16;
    private static final int ENTRIES_PER_SIDE_PER_ROW = 2;
    /**
     * 16 rows of 2 buttons give 32 entries per side on each page.
     */
    private static final int ENTRIES_PER_SIDE_PER_PAGE = ROWS * ENTRIES_PER_SIDE_PER_ROW;

    private final ClientboundAffiliationRosterPacket data;
    /**
     * Zero-based and shared by both lists; it can leave its range after changePage until m_7856_
     * clamps it.
     */
    private int page;
    /**
     * left, top and the panel size are computed in m_7856_ and reused by addRows and the rendering
     * code, so m_7856_ must run before either of them.
     */
    private int left;
    private int top;
    private int panelWidth;
    private int panelHeight;

    public AffiliationRosterScreen(ClientboundAffiliationRosterPacket data) {
        super(ModText.text("screen.affiliation_roster.title"));
        this.data = data;
    }

    public static void open(ClientboundAffiliationRosterPacket data) {
        Minecraft.m_91087_().m_91152_(new AffiliationRosterScreen(data));
    }

    @Override
    protected void m_7856_() {
        // The panel is capped at 1180 by 650 and keeps a 15-pixel margin in smaller windows; an
        // 800-wide window gives a 770-wide panel.
        this.panelWidth = Math.min(1180, this.f_96543_ - 30);
        this.panelHeight = Math.min(650, this.f_96544_ - 30);
        this.left = (this.f_96543_ - this.panelWidth) / 2;
        this.top = (this.f_96544_ - this.panelHeight) / 2;

        // This top-left arrow sends an empty ServerboundRequestSquadPacket to the server; it does
        // not change the page.
        this.m_142416_(Button.m_253074_(Component.m_237113_("<"), b ->
                        ModNetworking.CHANNEL.sendToServer(new ServerboundRequestSquadPacket()))
                .m_252987_(this.left + 16, this.top + 12, 26, 22).m_253136_());

        int halfWidth = this.panelWidth / 2;
        // Headings are at most 220 wide and keep at least 24 pixels clear on each side of their
        // half.
        int headingWidth = Math.min(220, halfWidth - 48);
        // These two buttons act only as column headings; clicking them sends nothing.
        this.m_142416_(Button.m_253074_(ModText.text("screen.affiliation_roster.players"), b -> {
        }).m_252987_(this.left + (halfWidth - headingWidth) / 2, this.top + 48, headingWidth, 24).m_253136_());
        this.m_142416_(Button.m_253074_(ModText.text("screen.affiliation_roster.npcs"), b -> {
        }).m_252987_(this.left + halfWidth + (halfWidth - headingWidth) / 2, this.top + 48, headingWidth, 24).m_253136_());

        int pageCount = this.pageCount();
        // Clamps a page left over from an earlier build, e.g. page 5 with 2 pages becomes 1;
        // pageCount is never below 1, so the result is never negative.
        this.page = Math.max(0, Math.min(this.page, pageCount - 1));
        Button previous = this.m_142416_(Button.m_253074_(Component.m_237113_("<"), b -> this.changePage(-1))
                .m_252987_(this.left + this.panelWidth - 74, this.top + 12, 26, 22).m_253136_());
        // Each arrow is flagged only when a move in that direction stays in range, so changePage
        // is reached only with a valid target page.
        previous.f_93623_ = this.page > 0;
        Button next = this.m_142416_(Button.m_253074_(Component.m_237113_(">"), b -> this.changePage(1))
                .m_252987_(this.left + this.panelWidth - 42, this.top + 12, 26, 22).m_253136_());
        next.f_93623_ = this.page + 1 < pageCount;
        this.addRows();
    }

    private void addRows() {
        int start = this.page * ENTRIES_PER_SIDE_PER_PAGE;
        int halfWidth = this.panelWidth / 2;
        int sidePadding = 28;
        int gap = 8;
        // Two buttons plus the gap fill each half minus 28 pixels of padding per side; a 1180
        // panel gives (590 - 56 - 8) / 2 = 263.
        int buttonWidth = (halfWidth - sidePadding * 2 - gap) / 2;
        int leftX = this.left + sidePadding;
        int rightX = this.left + halfWidth + sidePadding;

        this.addPlayerRows(start, leftX, buttonWidth, gap);
        this.addNpcRows(start, rightX, buttonWidth, gap);
    }

    private void addPlayerRows(int start, int x, int buttonWidth, int gap) {
        List<ClientboundAffiliationRosterPacket.PlayerEntry> entries = this.data.players();
        // When this list is shorter than the other, entries.size() - start can be zero or negative
        // on later pages and the loop adds nothing.
        for (int offset = 0; offset < Math.min(ENTRIES_PER_SIDE_PER_PAGE, entries.size() - start); offset++) {
            ClientboundAffiliationRosterPacket.PlayerEntry entry = entries.get(start + offset);
            // Entries fill the grid row by row: offset 5 lands in row 2, column 1, which is 60
            // pixels below the first row.
            int row = offset / ENTRIES_PER_SIDE_PER_ROW;
            int column = offset % ENTRIES_PER_SIDE_PER_ROW;
            this.m_142416_(Button.m_253074_(Component.m_237113_(entry.name()), b ->
                            ModNetworking.CHANNEL.sendToServer(new ServerboundAffiliationCallPacket(
                                    ServerboundAffiliationCallPacket.Type.PLAYER, entry.uuid().toString())))
                    .m_252987_(x + column * (buttonWidth + gap), this.top + 88 + row * 30, buttonWidth, 24)
                    .m_253136_());
        }
    }

    private void addNpcRows(int start, int x, int buttonWidth, int gap) {
        List<ClientboundAffiliationRosterPacket.NpcEntry> entries = this.data.npcs();
        for (int offset = 0; offset < Math.min(ENTRIES_PER_SIDE_PER_PAGE, entries.size() - start); offset++) {
            ClientboundAffiliationRosterPacket.NpcEntry entry = entries.get(start + offset);
            Component label = ModText.text("npc." + entry.variantKey());
            // Unique NPCs get the unique tag appended to their translated variant name, after a
            // space.
            if (entry.unique()) {
                label = label.m_6881_().m_130946_(" ").m_7220_(ModText.text("screen.affiliation_roster.unique"));
            }
            int row = offset / ENTRIES_PER_SIDE_PER_ROW;
            int column = offset % ENTRIES_PER_SIDE_PER_ROW;
            this.m_142416_(Button.m_253074_(label, b -> ModNetworking.CHANNEL.sendToServer(
                            new ServerboundAffiliationCallPacket(ServerboundAffiliationCallPacket.Type.NPC, entry.variantKey())))
                    .m_252987_(x + column * (buttonWidth + gap), this.top + 88 + row * 30, buttonWidth, 24)
                    .m_253136_());
        }
    }

    private void changePage(int delta) {
        this.page += delta;
        this.m_232761_();
    }

    private int pageCount() {
        // Ceiling division over the longer list: 33 entries give (33 + 31) / 32 = 2 pages, and two
        // empty lists still give 1.
        int size = Math.max(this.data.players().size(), this.data.npcs().size());
        return Math.max(1, (size + ENTRIES_PER_SIDE_PER_PAGE - 1) / ENTRIES_PER_SIDE_PER_PAGE);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        graphics.m_280509_(this.left, this.top, this.left + this.panelWidth, this.top + this.panelHeight, 0xF0121720);
        graphics.m_280509_(this.left, this.top, this.left + this.panelWidth, this.top + 4, 0xFF28A9E8);
        graphics.m_280509_(this.left, this.top, this.left + 4, this.top + this.panelHeight, 0xFF28A9E8);
        // A one-pixel divider between the halves runs from below the heading to 18 pixels above
        // the bottom.
        graphics.m_280509_(this.left + this.panelWidth / 2, this.top + 42, this.left + this.panelWidth / 2 + 1,
                this.top + this.panelHeight - 18, 0xFF526173);
        graphics.m_280653_(this.f_96547_, ModText.text("screen.affiliation_roster.heading", this.data.affiliationName()),
                this.left + this.panelWidth / 2, this.top + 18, 0xFFFFFF);
        if (this.data.players().isEmpty()) {
            // The empty notes are centred on each half, at a quarter and at three quarters of the
            // panel width, and depend only on whether the whole list is empty, not on the current
            // page.
            graphics.m_280653_(this.f_96547_, ModText.text("screen.affiliation_roster.empty"),
                    this.left + this.panelWidth / 4, this.top + 110, 0xA8B4C5);
        }
        if (this.data.npcs().isEmpty()) {
            graphics.m_280653_(this.f_96547_, ModText.text("screen.affiliation_roster.empty"),
                    this.left + this.panelWidth * 3 / 4, this.top + 110, 0xA8B4C5);
        }
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
