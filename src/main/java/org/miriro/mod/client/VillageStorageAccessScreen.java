/*
 * Manages who may use a village storage. It shows a paged list of the access entries passed at
 * construction, a name box for adding players, and per-row buttons to lower, raise or remove a
 * member's tier. Every change goes to the server as a ServerboundVillageStorageAccessPacket. The
 * screen never edits its own entry list, so it keeps showing the snapshot given to open. The back
 * arrow asks the server for management data rather than opening a screen here. m_7856_ and
 * m_88315_ must agree on the page slice and the 24-pixel row step, since one places buttons and
 * the other draws the rows they sit on.
 */
package org.miriro.mod.client;

import com.mojang.authlib.GameProfile;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.PlayerFaceRenderer;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.miriro.mod.ModNetworking;
import org.miriro.mod.ModText;
import org.miriro.mod.ServerboundRequestVillageManagementPacket;
import org.miriro.mod.ServerboundVillageStorageAccessPacket;
import org.miriro.mod.VillageStorageData;

public final class VillageStorageAccessScreen extends Screen {
    private static final int ROWS_PER_PAGE = 10;

    private final String storageName;
    private final int maxTier;
    /**
     * Held as an unmodifiable copy made by List.copyOf, which also rejects a null list or null
     * elements.
     */
    private final List<VillageStorageData.AccessEntry> entries;
    private EditBox nameBox;
    private int page;

    public VillageStorageAccessScreen(String storageName, int maxTier, List<VillageStorageData.AccessEntry> entries) {
        super(ModText.text("screen.village_storage.access_title", storageName));
        this.storageName = storageName;
        this.maxTier = maxTier;
        this.entries = List.copyOf(entries);
    }

    public static void open(String storageName, int maxTier, List<VillageStorageData.AccessEntry> entries) {
        Minecraft.m_91087_().m_91152_(new VillageStorageAccessScreen(storageName, maxTier, entries));
    }

    @Override
    protected void m_7856_() {
        int cx = this.f_96543_ / 2;
        // Centres the 340-pixel-tall panel, but never higher than y = 20.
        int top = Math.max(20, this.f_96544_ / 2 - 170);
        this.m_142416_(Button.m_253074_(Component.m_237113_("<"), ignored -> back()).m_252987_(cx - 250, top + 12, 24, 20).m_253136_());
        this.nameBox = this.m_142416_(new EditBox(this.f_96547_, cx - 170, top + 48, 300, 22,
                ModText.text("screen.village_storage.player_name")));
        this.nameBox.m_257771_(ModText.text("screen.village_storage.player_name"));
        this.nameBox.m_94199_(16);

        this.m_142416_(Button.m_253074_(Component.m_237113_("+"), ignored -> add())
                .m_252987_(cx + 138, top + 48, 32, 22).m_253136_());

        // Ceiling division with a minimum of 1, e.g. 0 entries give 1 page and 21 entries give 3.
        int pages = Math.max(1, (this.entries.size() + ROWS_PER_PAGE - 1) / ROWS_PER_PAGE);
        if (pages > 1) {
            Button previous = this.m_142416_(Button.m_253074_(Component.m_237113_("<"), ignored -> {
                // The handlers clamp again as well, so the page stays in 0..pages-1 even without
                // the flags below.
                this.page = Math.max(0, this.page - 1);
                this.m_232761_();
            }).m_252987_(cx + 180, top + 12, 24, 20).m_253136_());
            previous.f_93623_ = this.page > 0;
            Button next = this.m_142416_(Button.m_253074_(Component.m_237113_(">"), ignored -> {
                this.page = Math.min(pages - 1, this.page + 1);
                this.m_232761_();
            }).m_252987_(cx + 210, top + 12, 24, 20).m_253136_());
            next.f_93623_ = this.page + 1 < pages;
        }

        int y = top + 82;
        int from = this.page * ROWS_PER_PAGE;
        for (int i = from; i < Math.min(this.entries.size(), from + ROWS_PER_PAGE); i++) {
            VillageStorageData.AccessEntry entry = this.entries.get(i);
            // Manager entries get no buttons, but their row still takes up 24 pixels so later rows
            // stay aligned with m_88315_.
            if (!entry.manager()) {
                Button down = this.m_142416_(Button.m_253074_(Component.m_237113_("<"), ignored -> tier(entry, -1))
                        .m_252987_(cx + 116, y, 22, 20).m_253136_());
                // Together with the upper check below, this keeps any tier requested from this
                // screen within 1..maxTier.
                down.f_93623_ = entry.tier() > 1;
                Button up = this.m_142416_(Button.m_253074_(Component.m_237113_(">"), ignored -> tier(entry, 1))
                        .m_252987_(cx + 170, y, 22, 20).m_253136_());
                up.f_93623_ = entry.tier() < this.maxTier;
                this.m_142416_(Button.m_253074_(Component.m_237113_("-").m_130940_(ChatFormatting.RED),
                                ignored -> remove(entry))
                    .m_252987_(cx + 202, y, 26, 20).m_253136_());
            }
            y += 24;
        }
    }

    private void add() {
        // Surrounding whitespace is trimmed and a blank name sends nothing; the packet carries
        // only the name, a null uuid and tier 1.
        String name = this.nameBox.m_94155_().trim();
        if (name.isEmpty()) return;
        ModNetworking.CHANNEL.sendToServer(new ServerboundVillageStorageAccessPacket(
                ServerboundVillageStorageAccessPacket.Action.ADD, name, null, 1));
    }

    private void remove(VillageStorageData.AccessEntry entry) {
        // Removal identifies the player by uuid only, sending an empty name and tier 0.
        ModNetworking.CHANNEL.sendToServer(new ServerboundVillageStorageAccessPacket(
                ServerboundVillageStorageAccessPacket.Action.REMOVE, "", entry.uuid(), 0));
    }

    private void tier(VillageStorageData.AccessEntry entry, int delta) {
        // Requests the entry's current tier plus delta, e.g. tier 2 with delta -1 requests 1.
        ModNetworking.CHANNEL.sendToServer(new ServerboundVillageStorageAccessPacket(
                ServerboundVillageStorageAccessPacket.Action.SET_TIER, "", entry.uuid(), entry.tier() + delta));
    }

    private void back() {
        // Nothing is opened locally; the screen only sends the request.
        ModNetworking.CHANNEL.sendToServer(new ServerboundRequestVillageManagementPacket());
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        int cx = this.f_96543_ / 2;
        int top = Math.max(20, this.f_96544_ / 2 - 170);
        // A 520x340 panel with 4 pixels of lighter edge on top and 3 of darker edge at the bottom.
        graphics.m_280509_(cx - 260, top, cx + 260, top + 340, 0xFFC6C6C6);
        graphics.m_280509_(cx - 260, top, cx + 260, top + 4, 0xFFFFFFFF);
        graphics.m_280509_(cx - 260, top + 337, cx + 260, top + 340, 0xFF555555);
        graphics.m_280653_(this.f_96547_, ModText.text("screen.village_storage.access_title", this.storageName),
                cx, top + 16, 0x404040);

        // Rows are drawn from top+84, 2 pixels below the buttons at top+82, and each background
        // starts at y-2 so it lines up with its row's buttons.
        int y = top + 84;
        int from = this.page * ROWS_PER_PAGE;
        for (int i = from; i < Math.min(this.entries.size(), from + ROWS_PER_PAGE); i++) {
            VillageStorageData.AccessEntry entry = this.entries.get(i);
            graphics.m_280509_(cx - 220, y - 2, cx + 230, y + 20, 0xFFE0E0E0);
            // The skin shown is looked up from a GameProfile built from the entry's uuid and name.
            GameProfile profile = new GameProfile(entry.uuid(), entry.name());
            ResourceLocation skin = this.f_96541_.m_91109_().m_240306_(profile);
            PlayerFaceRenderer.m_280354_(graphics, skin, cx - 214, y, 18);
            graphics.m_280614_(this.f_96547_, Component.m_237113_(entry.name()), cx - 188, y + 1, 0x303030, false);
            // The second line and its colour depend on whether the entry is a manager.
            graphics.m_280614_(this.f_96547_,
                    ModText.text(entry.manager() ? "screen.village_storage.kage_access" : "screen.village_storage.member_access"),
                    cx - 188, y + 11, entry.manager() ? 0xFFD45A : 0x8DD8FF, false);
            graphics.m_280653_(this.f_96547_, ModText.text("screen.village_storage.tier", entry.tier()),
                    cx + 154, y + 6, 0x303030);
            y += 24;
        }
        // Drawn after the rows so the buttons appear on top of the row backgrounds.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
