/*
 * Draws the client screen for a VillageStorageMenu: a grid of 800 cells (20 rows of 40), a side
 * panel that lists summed item counts, and buttons for going back, moving between tiers and
 * unlocking a locked tier. Every action is a packet sent to the server through
 * ModNetworking.CHANNEL, and the screen only reads menu state: tier, maxTier, tierUnlocked,
 * canUnlock, unlockCost, storage kind and name, and the slots. The count list is rebuilt from the
 * slots on each call of itemCounts, and contentPage is clamped against the resulting page count by
 * updateContentPageButtons.
 */
package org.miriro.mod.client;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import org.miriro.mod.ModNetworking;
import org.miriro.mod.ModText;
import org.miriro.mod.ServerboundOpenVillageStoragePacket;
import org.miriro.mod.ServerboundRequestVillageManagementPacket;
import org.miriro.mod.ServerboundUnlockVillageStoragePacket;
import org.miriro.mod.VillageStorageData;
import org.miriro.mod.VillageStorageMenu;

public final class VillageStorageScreen extends AbstractContainerScreen<VillageStorageMenu> {
    /**
     * Row count shared by the background grid and by each column of the count panel, so the panel
     * shows 20 entries per column.
     */
    private static final int CONTENT_ROWS = 20;
    /**
     * Zero-based page of the count panel, kept within 0 to pageCount-1 by updateContentPageButtons
     * and the page button handlers.
     */
    private int contentPage;
    private int contentPanelX;
    private int contentPanelWidth;
    /**
     * Both page buttons stay null when the panel is under 74 pixels wide, which is why
     * updateContentPageButtons checks each one before use.
     */
    private Button previousContentPage;
    private Button nextContentPage;

    public VillageStorageScreen(VillageStorageMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // 736 and 476 are the width and height used by the background fills, and 379 is the y at
        // which the f_169604_ label is drawn.
        this.f_97726_ = 736;
        this.f_97727_ = 476;
        this.f_97731_ = 379;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        this.m_142416_(Button.m_253074_(Component.m_237113_("<"), button -> this.back()).m_252987_(this.f_97735_ + 8, this.f_97736_ + 2, 22, 18).m_253136_());
        // The tier arrows sit at width-142 and width-28 and are each 22 wide, so the tier label
        // drawn at width-84 falls centered between them.
        Button previous = this.m_142416_(Button.m_253074_(
                Component.m_237113_("<"),
                button -> this.openTier(this.f_97732_.tier() - 1)
        ).m_252987_(this.f_97735_ + this.f_97726_ - 142, this.f_97736_ + 2, 22, 18).m_253136_());
        // Previous is active only above tier 1, and next only below maxTier.
        previous.f_93623_ = this.f_97732_.tier() > 1;
        Button next = this.m_142416_(Button.m_253074_(
                Component.m_237113_(">"),
                button -> this.openTier(this.f_97732_.tier() + 1)
        ).m_252987_(this.f_97735_ + this.f_97726_ - 28, this.f_97736_ + 2, 22, 18).m_253136_());
        next.f_93623_ = this.f_97732_.tier() < this.f_97732_.maxTier();
        // The item count panel uses the free space left of the storage grid.
        this.contentPanelX = 2;
        // The panel fills the gap left of f_97735_, less a 2 pixel left margin and a 4 pixel gap.
        // For f_97735_ = 80 the width is 74, the smallest width that gets the panel and its
        // buttons.
        this.contentPanelWidth = Math.max(0, this.f_97735_ - this.contentPanelX - 4);
        if (this.contentPanelWidth >= 74) {
            // The page buttons run from 28 to 44 below the screen top, which is 4 to 20 below
            // panelY. That keeps them in the panel header, above the divider at panelY+22.
            this.previousContentPage = this.m_142416_(Button.m_253074_(
                    Component.m_237113_("<"),
                    button -> this.contentPage = Math.max(0, this.contentPage - 1)
            ).m_252987_(this.contentPanelX + 5, this.f_97736_ + 28, 20, 16).m_253136_());
            this.nextContentPage = this.m_142416_(Button.m_253074_(
                    Component.m_237113_(">"),
                    button -> this.contentPage = Math.min(this.contentPageCount() - 1, this.contentPage + 1)
            ).m_252987_(this.contentPanelX + this.contentPanelWidth - 25, this.f_97736_ + 28, 20, 16).m_253136_());
            this.updateContentPageButtons();
        }
        // The unlock button appears only for a locked tier that the menu reports as unlockable. It
        // is 180 wide at width/2-90 and spans y 213 to 237, inside the dialog box that ends at
        // 251. It reads the tier when clicked.
        if (!this.f_97732_.tierUnlocked() && this.f_97732_.canUnlock()) {
            this.m_142416_(Button.m_253074_(ModText.text(
                    "screen.village_storage.unlock_tier",
                    this.f_97732_.tier(),
                    this.f_97732_.unlockCost()
            ), button -> ModNetworking.CHANNEL.sendToServer(new ServerboundUnlockVillageStoragePacket(this.f_97732_.tier()))).m_252987_(this.f_97735_ + this.f_97726_ / 2 - 90, this.f_97736_ + 213, 180, 24).m_253136_());
        }
    }

    @Override
    protected void m_181908_() {
        super.m_181908_();
        // The page is re-clamped on every call. If entries disappear and the page count drops, the
        // panel moves back to the last valid page.
        this.updateContentPageButtons();
    }

    private void updateContentPageButtons() {
        int pages = this.contentPageCount();
        // The page is clamped to 0 to pages-1. Because pages is at least 1, an empty storage
        // yields page 0.
        this.contentPage = Math.max(0, Math.min(this.contentPage, pages - 1));
        if (this.previousContentPage != null) {
            this.previousContentPage.f_93623_ = this.contentPage > 0;
        }
        if (this.nextContentPage != null) {
            this.nextContentPage.f_93623_ = this.contentPage + 1 < pages;
        }
    }

    private int contentPageCount() {
        int perPage = this.contentsPerPage();
        // This is ceiling division with a floor of 1. For example, 45 entries at 20 per page give
        // (45+19)/20 = 3 pages, and no entries still give 1 page.
        return Math.max(1, (this.itemCounts().size() + perPage - 1) / perPage);
    }

    private int contentsPerPage() {
        // A panel 200 or more pixels wide holds two columns of CONTENT_ROWS, matching the column
        // choice in renderCountPanel.
        return this.contentPanelWidth >= 200 ? CONTENT_ROWS * 2 : CONTENT_ROWS;
    }

    private void openTier(int tier) {
        // The screen's own tier is left unchanged here. Only the packet carries the requested
        // tier.
        ModNetworking.CHANNEL.sendToServer(new ServerboundOpenVillageStoragePacket(false, tier));
    }

    private void back() {
        // The call on f_96541_.f_91074_ runs only when both are non-null, but the management
        // request is sent either way.
        if (this.f_96541_ != null && this.f_96541_.f_91074_ != null) {
            this.f_96541_.f_91074_.m_6915_();
        }
        ModNetworking.CHANNEL.sendToServer(new ServerboundRequestVillageManagementPacket());
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // These fills draw the base panel, then a 3 pixel white strip along the top edge and a 3
        // pixel dark strip along the bottom edge.
        graphics.m_280509_(this.f_97735_, this.f_97736_, this.f_97735_ + this.f_97726_, this.f_97736_ + this.f_97727_, 0xFFC6C6C6);
        graphics.m_280509_(this.f_97735_, this.f_97736_, this.f_97735_ + this.f_97726_, this.f_97736_ + 3, 0xFFFFFFFF);
        graphics.m_280509_(this.f_97735_, this.f_97736_ + this.f_97727_ - 3, this.f_97735_ + this.f_97726_, this.f_97736_ + this.f_97727_, 0xFF555555);
        for (int row = 0; row < CONTENT_ROWS; row++) {
            for (int column = 0; column < 40; column++) {
                int x = this.f_97735_ + 7 + column * 18;
                int y = this.f_97736_ + 21 + row * 18;
                // Each cell is three nested fills: white 18x18, dark 17x17 over it, then a 16x16
                // mid grey. This leaves a one pixel bevel. 40 cells of 18 span x 7 to 727 of the
                // 736 width.
                graphics.m_280509_(x, y, x + 18, y + 18, 0xFFFFFFFF);
                graphics.m_280509_(x, y, x + 17, y + 17, 0xFF555555);
                graphics.m_280509_(x + 1, y + 1, x + 17, y + 17, 0xFF8B8B8B);
            }
        }
        // Boxed area from x 294 to 460 and y 387 to 467, below the label drawn at x 296, y 379.
        graphics.m_280509_(this.f_97735_ + 294, this.f_97736_ + 387, this.f_97735_ + 460, this.f_97736_ + 467, 0xFFD8D8D8);
        graphics.m_280509_(this.f_97735_ + 295, this.f_97736_ + 388, this.f_97735_ + 459, this.f_97736_ + 466, 0xFFBEBEBE);
        if (!this.f_97732_.tierUnlocked()) {
            // A locked tier dims the whole grid from y 21 to 382, just past the grid end at 21 +
            // 20*18 = 381. It also gets a 224 wide dialog box with a blue 3 pixel top strip, which
            // holds the lock text and the unlock button.
            graphics.m_280509_(this.f_97735_ + 7, this.f_97736_ + 21, this.f_97735_ + this.f_97726_ - 8, this.f_97736_ + 382, 0xE0181C24);
            graphics.m_280509_(this.f_97735_ + this.f_97726_ / 2 - 112, this.f_97736_ + 170, this.f_97735_ + this.f_97726_ / 2 + 112, this.f_97736_ + 251, 0xF00C1016);
            graphics.m_280509_(this.f_97735_ + this.f_97726_ / 2 - 112, this.f_97736_ + 170, this.f_97735_ + this.f_97726_ / 2 + 112, this.f_97736_ + 173, 0xFF28A9E8);
        }
        this.renderCountPanel(graphics);
    }

    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        // The title key depends on the storage kind, and both keys take the storage name as their
        // argument.
        graphics.m_280653_(this.f_96547_, ModText.text(
                this.f_97732_.storageKind() == VillageStorageData.Kind.ORGANIZATION
                        ? "screen.village_storage.organization_title"
                        : "screen.village_storage.village_title",
                this.f_97732_.storageName()
        ), this.f_97726_ / 2, 7, 0x404040);
        graphics.m_280653_(this.f_96547_, ModText.text("screen.village_storage.tier", this.f_97732_.tier()), this.f_97726_ - 84, 7, 0x404040);
        graphics.m_280614_(this.f_96547_, this.f_169604_, 296, this.f_97731_, 0x404040, false);
        if (!this.f_97732_.tierUnlocked()) {
            // The y values 184 and 199 fall inside the locked dialog box drawn from y 170 to 251.
            graphics.m_280653_(this.f_96547_, ModText.text("screen.village_storage.locked"), this.f_97726_ / 2, 184, 0xFF5555);
            graphics.m_280653_(this.f_96547_, ModText.text("screen.village_storage.unlock_cost", this.f_97732_.unlockCost()), this.f_97726_ / 2, 199, 0xFFFFFF);
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Order matters here. The backdrop is drawn first, then the superclass pass, then
        // m_280072_ last so its output lies over both.
        this.m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        this.m_280072_(graphics, mouseX, mouseY);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    private void renderCountPanel(GuiGraphics graphics) {
        // This uses the same 74 pixel threshold as m_7856_, so the panel is drawn only when its
        // page buttons exist.
        if (this.contentPanelWidth < 74) return;
        List<ItemCount> counts = this.itemCounts();
        int panelY = this.f_97736_ + 24;
        int panelHeight = 366;
        graphics.m_280509_(this.contentPanelX, panelY, this.contentPanelX + this.contentPanelWidth, panelY + panelHeight, 0xE8101218);
        graphics.m_280509_(this.contentPanelX, panelY, this.contentPanelX + this.contentPanelWidth, panelY + 2, 0xFF28A9E8);
        graphics.m_280509_(this.contentPanelX, panelY + 22, this.contentPanelX + this.contentPanelWidth, panelY + 24, 0xFF303946);
        graphics.m_280653_(this.f_96547_, Component.m_237113_((this.contentPage + 1) + "/" + this.contentPageCount()), this.contentPanelX + this.contentPanelWidth / 2, panelY + 7, 0xFFFFFF);
        // This is the same 200 pixel rule as contentsPerPage, so columns times CONTENT_ROWS always
        // equals perPage.
        int columnCount = this.contentPanelWidth >= 200 ? 2 : 1;
        int columnWidth = this.contentPanelWidth / columnCount;
        int perPage = this.contentsPerPage();
        int from = this.contentPage * perPage;
        int to = Math.min(counts.size(), from + perPage);
        for (int i = from; i < to; i++) {
            ItemCount entry = counts.get(i);
            int localIndex = i - from;
            // The first 20 entries of a page fill column 0 and the next 20 fill column 1. With 40
            // per page on page 1, entry 65 has local index 25, so it lands in column 1, row 5.
            int column = localIndex / CONTENT_ROWS;
            int row = localIndex % CONTENT_ROWS;
            int x = this.contentPanelX + column * columnWidth;
            // Rows are 16 apart from panelY+29, so the 20th row sits at panelY+333, inside the 366
            // high panel.
            int lineY = panelY + 29 + row * 16;
            String count = "x" + entry.count;
            int countWidth = this.f_96547_.m_92895_(count);
            // The name is cut to the column width minus the count width, a 5 pixel margin on each
            // side and a 3 pixel gap, but never below 10 pixels.
            String name = this.f_96547_.m_92834_(entry.name, Math.max(10, columnWidth - countWidth - 13));
            graphics.m_280056_(this.f_96547_, name, x + 5, lineY, 0xE5E5E5, false);
            // The count is right aligned 5 pixels inside the column's right edge.
            graphics.m_280056_(this.f_96547_, count, x + columnWidth - countWidth - 5, lineY, 0x74E8A8, false);
        }
    }

    private List<ItemCount> itemCounts() {
        Map<String, Long> totals = new LinkedHashMap<>();
        // Only slots 0 to 799 are read, one per grid cell.
        for (int slot = 0; slot < 800; slot++) {
            ItemStack stack = this.f_97732_.f_38839_.get(slot).m_7993_();
            if (stack.m_41619_()) continue;
            // Stacks are grouped by display name, so same-named items in two slots give one line:
            // 64 and 32 become x96. The sum is held as a long.
            totals.merge(stack.m_41786_().getString(), (long) stack.m_41613_(), Long::sum);
        }
        List<ItemCount> result = new ArrayList<>();
        totals.forEach((name, count) -> result.add(new ItemCount(name, count)));
        // Largest totals come first, and equal totals are ordered by name ignoring case.
        result.sort(Comparator.comparingLong(ItemCount::count)
                .reversed()
                .thenComparing(ItemCount::name, String.CASE_INSENSITIVE_ORDER));
        return result;
    }

    /**
     * One panel line: a display name and the summed stack sizes found for it.
     */
    private record ItemCount(String name, long count) {}
}
