/*
 * Shows an affiliation panel built from one ClientboundAffiliationDataPacket sent by the server: a
 * grid of standard village join buttons, an Akatsuki join button, a scrollable list of player
 * groups and controls for creating a group. m_7856_ lays out the buttons from the packet and the
 * current groupOffset. m_6050_ moves that offset two entries at a time and calls m_232761_.
 * m_88315_ draws the panel, headings and hints before handing on to the superclass. Each button
 * only sends a ServerboundAffiliationActionPacket through ModNetworking.CHANNEL, and data is
 * final, so what is shown changes only when a new screen is opened with a fresh packet.
 */
package org.miriro.mod.client;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.miriro.mod.ClientboundAffiliationDataPacket;
import org.miriro.mod.ModNetworking;
import org.miriro.mod.ModText;
import org.miriro.mod.ServerboundAffiliationActionPacket;
import org.miriro.mod.ShinobiVillage;

public final class AffiliationScreen extends Screen {
    private static final int PANEL_WIDTH = 620;
    private static final int PANEL_HEIGHT = 390;
    /**
     * Groups sit two per row, so eight entries fill four rows; this is also the size of the scroll
     * window.
     */
    private static final int GROUPS_PER_PAGE = 8;

    private final ClientboundAffiliationDataPacket data;
    private EditBox nameField;
    /**
     * Index of the first group shown; both m_7856_ and m_6050_ keep it between 0 and the group
     * count minus GROUPS_PER_PAGE.
     */
    private int groupOffset;

    public AffiliationScreen(ClientboundAffiliationDataPacket data) {
        super(ModText.text("screen.affiliation.title"));
        this.data = data;
    }

    public static void open(ClientboundAffiliationDataPacket data) {
        Minecraft.m_91087_().m_91152_(new AffiliationScreen(data));
    }

    @Override
    protected void m_7856_() {
        this.m_169413_();
        int x = (this.f_96543_ - PANEL_WIDTH) / 2;
        int y = (this.f_96544_ - PANEL_HEIGHT) / 2;
        // Any currentType other than "none" counts as affiliated, which disables every join button
        // below and hides the creation controls.
        boolean affiliated = !"none".equals(this.data.currentType());

        int villageY = y + 82;
        ShinobiVillage[] villages = ShinobiVillage.values();
        for (int i = 0; i < villages.length; i++) {
            ShinobiVillage village = villages[i];
            // Three villages per row: index 4 gives col 1, row 1, so that button sits at x + 146,
            // villageY + 26.
            int col = i % 3;
            int row = i / 3;
            Button join = Button.m_253074_(village.displayComponent(), b -> this.send(
                            ServerboundAffiliationActionPacket.Action.JOIN_VILLAGE, village.key()))
                    .m_252987_(x + 20 + col * 126, villageY + row * 26, 118, 22).m_253136_();
            join.f_93623_ = !affiliated;
            this.m_142416_(join);
        }

        Button akatsuki = Button.m_253074_(ModText.text("screen.affiliation.akatsuki"), b ->
                this.send(ServerboundAffiliationActionPacket.Action.JOIN_AKATSUKI, ""))
                .m_252987_(x + 398, villageY, 202, 22).m_253136_();
        akatsuki.f_93623_ = !affiliated;
        this.m_142416_(akatsuki);

        List<ClientboundAffiliationDataPacket.GroupEntry> groups = this.data.groups();
        // Clamps an offset left over from an earlier layout; for example, 10 groups give a maximum
        // offset of 2, so a stale offset of 6 becomes 2.
        int maximumOffset = Math.max(0, groups.size() - GROUPS_PER_PAGE);
        this.groupOffset = Math.min(this.groupOffset, maximumOffset);
        // Stops after eight buttons or at the end of the list, whichever comes first.
        for (int visible = 0; visible < GROUPS_PER_PAGE && this.groupOffset + visible < groups.size(); visible++) {
            ClientboundAffiliationDataPacket.GroupEntry group = groups.get(this.groupOffset + visible);
            // visible 5 gives col 1, row 2, which places the button at x + 310, y + 234.
            int col = visible % 2;
            int row = visible / 2;
            Component label = ModText.text("screen.affiliation.group_entry",
                    group.name(), ModText.text("screen.affiliation.kind." + group.kind()), group.memberCount());
            // The group's id is sent in its string form rather than its display name.
            Button join = Button.m_253074_(label, b -> this.send(
                            ServerboundAffiliationActionPacket.Action.JOIN_CUSTOM, group.id().toString()))
                    .m_252987_(x + 20 + col * 290, y + 184 + row * 25, 280, 21).m_253136_();
            join.f_93623_ = !affiliated;
            this.m_142416_(join);
        }

        if (this.data.canCreate() && !affiliated) {
            // Text typed into a previous field is copied into the new one, so laying the screen
            // out again keeps the name.
            String typedName = this.nameField == null ? "" : this.nameField.m_94155_();
            this.nameField = new EditBox(this.f_96547_, x + 20, y + 300, 260, 20,
                    ModText.text("screen.affiliation.name_field"));
            this.nameField.m_94199_(24);
            this.nameField.m_94144_(typedName);
            this.nameField.m_257771_(ModText.text("screen.affiliation.name_hint"));
            this.m_142416_(this.nameField);
            // Both create buttons read the field when clicked, so they send whatever is typed at
            // that moment, including an empty name.
            this.m_142416_(Button.m_253074_(ModText.text("screen.affiliation.create_village"), b ->
                            this.send(ServerboundAffiliationActionPacket.Action.CREATE_VILLAGE, this.nameField.m_94155_()))
                    .m_252987_(x + 290, y + 300, 145, 20).m_253136_());
            this.m_142416_(Button.m_253074_(ModText.text("screen.affiliation.create_organization"), b ->
                            this.send(ServerboundAffiliationActionPacket.Action.CREATE_ORGANIZATION, this.nameField.m_94155_()))
                    .m_252987_(x + 445, y + 300, 155, 20).m_253136_());
        }

        // Village members get no leave button here; m_88315_ draws a hint at the same position
        // instead.
        if (affiliated && !"village".equals(this.data.currentType())) {
            this.m_142416_(Button.m_253074_(ModText.text("screen.affiliation.leave_current"),
                            b -> this.send(ServerboundAffiliationActionPacket.Action.LEAVE_NON_VILLAGE, ""))
                    .m_252987_(x + 20, y + 330, 190, 22).m_253136_());
        }

        // The back button replaces this screen with a new SkillScreen.
        this.m_142416_(Button.m_253074_(ModText.text("screen.affiliation.back"), b -> this.f_96541_.m_91152_(new SkillScreen()))
                .m_252987_(x + PANEL_WIDTH - 110, y + PANEL_HEIGHT - 36, 90, 22).m_253136_());
    }

    private void send(ServerboundAffiliationActionPacket.Action action, String value) {
        ModNetworking.CHANNEL.sendToServer(new ServerboundAffiliationActionPacket(action, value));
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // With eight or fewer groups there is nothing to scroll, so the event is passed on to the
        // superclass.
        if (this.data.groups().size() <= GROUPS_PER_PAGE) {
            return super.m_6050_(mouseX, mouseY, delta);
        }
        int old = this.groupOffset;
        // A negative delta moves the window forward by two entries, which is one row. With 10
        // groups, offset 0 becomes 2, and a further scroll stays at 2.
        this.groupOffset = Math.max(0, Math.min(this.data.groups().size() - GROUPS_PER_PAGE,
                this.groupOffset + (delta < 0.0D ? 2 : -2)));
        // m_232761_ is called only when the offset actually moved; scrolling at either end just
        // consumes the event.
        if (this.groupOffset != old) {
            this.m_232761_();
        }
        return true;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        int x = (this.f_96543_ - PANEL_WIDTH) / 2;
        int y = (this.f_96544_ - PANEL_HEIGHT) / 2;
        graphics.m_280509_(x, y, x + PANEL_WIDTH, y + PANEL_HEIGHT, 0xE8121720);
        graphics.m_280509_(x, y, x + PANEL_WIDTH, y + 4, 0xFF31A9FF);
        graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, y + 14, 0xFFFFFF);
        graphics.m_280614_(this.f_96547_, ModText.text("screen.affiliation.current", this.currentDisplay()), x + 20, y + 42, 0xFFD76A, true);
        graphics.m_280614_(this.f_96547_, ModText.text("screen.affiliation.standard_villages"), x + 20, y + 65, 0xFFFFFF, true);
        graphics.m_280614_(this.f_96547_, ModText.text("screen.affiliation.player_groups"), x + 20, y + 164, 0xFFFFFF, true);
        // The scroll hint appears under the same size test that m_6050_ uses before it will
        // scroll.
        if (this.data.groups().isEmpty()) {
            graphics.m_280614_(this.f_96547_, ModText.text("screen.affiliation.no_groups"), x + 20, y + 188, 0x999999, false);
        } else if (this.data.groups().size() > GROUPS_PER_PAGE) {
            graphics.m_280614_(this.f_96547_, ModText.text("screen.affiliation.scroll_hint"), x + 405, y + 164, 0x8CCEFF, false);
        }
        // Matches the condition for the creation controls in m_7856_, which need canCreate and a
        // currentType of "none".
        if (this.data.canCreate() && "none".equals(this.data.currentType())) {
            graphics.m_280614_(this.f_96547_, ModText.text("screen.affiliation.create_hint"), x + 20, y + 284, 0xB8E8C8, false);
        } else if ("village".equals(this.data.currentType())) {
            graphics.m_280614_(this.f_96547_, ModText.text("screen.affiliation.leave_from_profile"), x + 20, y + 330, 0xAAAAAA, false);
        }
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Tries the village's own display text first, then the Akatsuki label, then the server-sent
     * currentName. It falls back to the none label when that name is empty.
     */
    private Component currentDisplay() {
        if ("village".equals(this.data.currentType())) {
            ShinobiVillage village = ShinobiVillage.fromKey(this.data.currentKey());
            return village == null ? ModText.text("none") : village.displayComponent();
        }
        if ("organization".equals(this.data.currentType()) && "akatsuki".equals(this.data.currentKey())) {
            return ModText.text("screen.affiliation.akatsuki");
        }
        return !this.data.currentName().isEmpty() ? Component.m_237113_(this.data.currentName())
                : ModText.text("screen.affiliation.none");
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
