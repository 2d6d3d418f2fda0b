/*
 * Shows a paged list of other villages with their relation and score, and turns clicks into
 * serverbound packets for diplomacy, gifts, insults and storage. Each layout and render pass reads
 * the target list, the stored key, the active-kage flag and the storage flags from
 * ClientVillageManagementData. The screen itself keeps only the current page, the chosen key and
 * the storage icon position. m_7856_ creates the buttons for the visible page and sets each one's
 * f_93623_ flag from the same rules its click handler relies on. Page buttons, scrolling and row
 * clicks call m_232761_. m_88315_ draws labels and bars that must line up with the rows m_7856_
 * placed, so both use the same offsets and row height.
 */
package org.miriro.mod.client;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.miriro.mod.ClientVillageManagementData;
import org.miriro.mod.ModNetworking;
import org.miriro.mod.ModText;
import org.miriro.mod.ServerboundOpenVillageStoragePacket;
import org.miriro.mod.ServerboundVillageDiplomacyPacket;
import org.miriro.mod.ServerboundVillageRelationActionPacket;
import org.miriro.mod.VillageRelation;

public final class VillageManagementScreen extends Screen {
    /**
     * Rows shown per page; layoutRows also uses it to cap how much vertical space the list
     * reserves.
     */
    private static final int VISIBLE_ROWS = 10;
    private static final int ROW_HEIGHT = 25;

    /**
     * Starts from the key stored in ClientVillageManagementData so reopening keeps the last
     * selection; m_7856_ replaces it when no current target has that key.
     */
    private String selectedKey = ClientVillageManagementData.selectedKey();
    private int page;
    /**
     * Lets the first m_7856_ run derive the page from the selection, while later runs keep
     * whatever page the user moved to.
     */
    private boolean pageInitialized;
    /**
     * Written by m_7856_ only when hasStorage() is true, and read by m_88315_ to draw the item
     * over the storage button.
     */
    private int storageIconX;
    private int storageIconY;

    public VillageManagementScreen() {
        super(ModText.text("screen.village_management.title"));
    }

    public static void open() {
        Minecraft.m_91087_().m_91152_(new VillageManagementScreen());
    }

    @Override
    protected void m_7856_() {
        int cx = this.f_96543_ / 2;
        List<ClientVillageManagementData.Target> targets = ClientVillageManagementData.targets();
        int top = this.topFor(targets.size());

        // The top-left arrow leaves for EyeAlignmentScreen instead of closing.
        this.m_142416_(Button.m_253074_(Component.m_237113_("<"), button -> this.f_96541_.m_91152_(new EyeAlignmentScreen())).m_252987_(cx - 330, top, 24, 20).m_253136_());

        // When the stored key has vanished from the list, the selection falls back to the first
        // target; an empty list leaves no selection, so indexOf returns -1 and the page starts at
        // 0.
        if (targets.stream().noneMatch(target -> target.key().equals(this.selectedKey))) {
            this.selectedKey = targets.isEmpty() ? "" : targets.get(0).key();
        }
        int selectedIndex = indexOf(targets, this.selectedKey);
        int pageCount = pageCount(targets.size());
        if (!this.pageInitialized) {
            // Opens on the page holding the selection, e.g. selected index 23 gives page 23 / 10 =
            // 2.
            this.page = selectedIndex < 0 ? 0 : selectedIndex / VISIBLE_ROWS;
            this.pageInitialized = true;
        }
        // Re-clamped on every run because the target list can shrink between runs; pageCount is at
        // least 1, so the upper bound never drops below 0.
        this.page = Math.max(0, Math.min(this.page, pageCount - 1));
        if (pageCount > 1) {
            Button previous = this.m_142416_(Button.m_253074_(Component.m_237113_("<"), button -> {
                this.page--;
                this.m_232761_();
            }).m_252987_(cx + 278, top, 24, 20).m_253136_());
            // The back arrow's flag is false on the first page and the forward arrow's is false on
            // the last, so the handlers never step outside 0..pageCount-1.
            previous.f_93623_ = this.page > 0;
            Button next = this.m_142416_(Button.m_253074_(Component.m_237113_(">"), button -> {
                this.page++;
                this.m_232761_();
            }).m_252987_(cx + 306, top, 24, 20).m_253136_());
            next.f_93623_ = this.page + 1 < pageCount;
        }

        int first = this.page * VISIBLE_ROWS;
        int y = top + 48;
        // Only the current page's slice gets buttons; with 23 targets on page 2 this covers
        // indices 20 to 22.
        for (int i = first; i < Math.min(targets.size(), first + VISIBLE_ROWS); i++) {
            ClientVillageManagementData.Target target = targets.get(i);
            // Clicking a name also writes the key back to ClientVillageManagementData so the
            // choice survives reopening the screen.
            this.m_142416_(Button.m_253074_(Component.m_237113_(target.name()), button -> {
                this.selectedKey = target.key();
                ClientVillageManagementData.setSelectedKey(target.key());
                this.m_232761_();
            }).m_252987_(cx - 320, y, 118, 22).m_253136_());

            VillageRelation relation = target.relation();
            Button war = this.m_142416_(Button.m_253074_(ModText.text("screen.village_management.war"), button -> diplomacy(target, VillageRelation.WAR, 0)).m_252987_(cx + 22, y, 46, 22).m_253136_());
            // War needs another village, an active kage, a current PEACE relation and a score of
            // 30 or less.
            war.f_93623_ = !target.self() && ClientVillageManagementData.isActiveKage()
                    && relation == VillageRelation.PEACE && target.score() <= 30;

            Button peace = this.m_142416_(Button.m_253074_(ModText.text("screen.village_management.peace"), button -> diplomacy(target, VillageRelation.PEACE, 0)).m_252987_(cx + 72, y, 50, 22).m_253136_());
            // Peace can only be requested from WAR and only once treatyDays reaches 0.
            peace.f_93623_ = !target.self() && ClientVillageManagementData.isActiveKage()
                    && relation == VillageRelation.WAR && target.treatyDays() == 0;

            // One button toggles: on an ALLIANCE it sends PEACE (ending the alliance, allowed at
            // treatyDays 0), otherwise it sends ALLIANCE, allowed from PEACE with a score of at
            // least -30.
            String allianceKey = relation == VillageRelation.ALLIANCE ? "screen.village_management.end_alliance" : "screen.village_management.alliance_offer";
            Button alliance = this.m_142416_(Button.m_253074_(ModText.text(allianceKey), button -> diplomacy(target, relation == VillageRelation.ALLIANCE ? VillageRelation.PEACE : VillageRelation.ALLIANCE, 0)).m_252987_(cx + 126, y, 78, 22).m_253136_());
            alliance.f_93623_ = !target.self() && ClientVillageManagementData.isActiveKage()
                    && (relation == VillageRelation.ALLIANCE ? target.treatyDays() == 0
                    : relation == VillageRelation.PEACE && target.score() >= -30);

            // Unlike the other diplomacy buttons, this one sends nothing itself; it stores the
            // selection and opens NonAggressionDurationScreen for this target.
            Button nap = this.m_142416_(Button.m_253074_(ModText.text("screen.village_management.non_aggression_offer"), button -> {
                this.selectedKey = target.key();
                ClientVillageManagementData.setSelectedKey(target.key());
                this.f_96541_.m_91152_(new NonAggressionDurationScreen(target.key(), target.name()));
            }).m_252987_(cx + 208, y, 106, 22).m_253136_());
            // Offered for any relation except WAR, NON_AGGRESSION and ALLIANCE.
            nap.f_93623_ = !target.self() && ClientVillageManagementData.isActiveKage()
                    && relation != VillageRelation.WAR && relation != VillageRelation.NON_AGGRESSION
                    && relation != VillageRelation.ALLIANCE;
            y += ROW_HEIGHT;
        }

        // The action row sits below the space layoutRows reserves rather than below the rows on
        // this page, so it stays in the same place on every page.
        int actionY = top + actionYOffset(targets.size());
        addGiftButton(cx - 265, actionY, 82, "gift_ryo", ServerboundVillageRelationActionPacket.Action.GIFT_RYO);
        addGiftButton(cx - 177, actionY, 82, "gift_food", ServerboundVillageRelationActionPacket.Action.GIFT_FOOD);
        addGiftButton(cx - 89, actionY, 82, "gift_emerald", ServerboundVillageRelationActionPacket.Action.GIFT_EMERALD);
        addGiftButton(cx - 1, actionY, 82, "gift_iron", ServerboundVillageRelationActionPacket.Action.GIFT_IRON);
        addGiftButton(cx + 87, actionY, 82, "gift_diamond", ServerboundVillageRelationActionPacket.Action.GIFT_DIAMOND);
        addGiftButton(cx + 175, actionY, 90, "gift_netherite", ServerboundVillageRelationActionPacket.Action.GIFT_NETHERITE);
        // Insult uses the same gate as the gift buttons, and relationAction checks it again on
        // click.
        Button insult = this.m_142416_(Button.m_253074_(ModText.text("screen.village_management.insult"), button -> relationAction(ServerboundVillageRelationActionPacket.Action.INSULT)).m_252987_(cx - 184, actionY + 28, 116, 22).m_253136_());
        insult.f_93623_ = canActOnSelectedVillage();
        this.m_142416_(Button.m_253074_(ModText.text("screen.village_management.back"), button -> this.m_7379_()).m_252987_(cx - 60, actionY + 28, 116, 22).m_253136_());
        if (ClientVillageManagementData.hasStorage()) {
            // Saved so m_88315_ can draw the item icon inside this button.
            this.storageIconX = cx + 64;
            this.storageIconY = actionY + 28;
            // The storage button has an empty label because m_88315_ draws an item icon over it.
            Button chest = this.m_142416_(Button.m_253074_(Component.m_237119_(), ignored -> ModNetworking.CHANNEL.sendToServer(new ServerboundOpenVillageStoragePacket(false, 1)))
                    .m_252987_(this.storageIconX, this.storageIconY, 24, 22).m_253136_());
            chest.f_93623_ = ClientVillageManagementData.canAccessStorage();
            Button access = this.m_142416_(Button.m_253074_(Component.m_237113_("+"), ignored -> ModNetworking.CHANNEL.sendToServer(new ServerboundOpenVillageStoragePacket(true, 1)))
                    .m_252987_(cx + 92, actionY + 28, 24, 22).m_253136_());
            access.f_93623_ = ClientVillageManagementData.canManageStorage();
        }
    }

    /**
     * Builds one gift button whose label key is the prefix plus key. Its flag comes from
     * canActOnSelectedVillage, and the click goes through relationAction, which repeats that
     * check.
     */
    private void addGiftButton(int x, int y, int buttonWidth, String key, ServerboundVillageRelationActionPacket.Action action) {
        Button button = this.m_142416_(Button.m_253074_(ModText.text("screen.village_management." + key), ignored -> relationAction(action)).m_252987_(x, y, buttonWidth, 22).m_253136_());
        button.f_93623_ = canActOnSelectedVillage();
    }

    /**
     * Makes the row's target the selection, stores it in ClientVillageManagementData and sends the
     * request; the days argument from this screen is always 0, and m_88315_ picks up the new
     * selection on its next pass.
     */
    private void diplomacy(ClientVillageManagementData.Target target, VillageRelation relation, int days) {
        this.selectedKey = target.key();
        ClientVillageManagementData.setSelectedKey(this.selectedKey);
        ModNetworking.CHANNEL.sendToServer(new ServerboundVillageDiplomacyPacket(this.selectedKey, relation, days));
    }

    private void relationAction(ServerboundVillageRelationActionPacket.Action action) {
        // Re-checks at click time because the selection or kage status may have changed since the
        // button's flag was set.
        if (canActOnSelectedVillage()) {
            ModNetworking.CHANNEL.sendToServer(new ServerboundVillageRelationActionPacket(this.selectedKey, action));
        }
    }

    /**
     * Fails when the key matches no target, the target is the player's own village, or the player
     * is not the active kage.
     */
    private boolean canActOnSelectedVillage() {
        ClientVillageManagementData.Target selected = ClientVillageManagementData.target(this.selectedKey);
        return ClientVillageManagementData.isActiveKage() && selected != null && !selected.self();
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        List<ClientVillageManagementData.Target> targets = ClientVillageManagementData.targets();
        int pages = pageCount(targets.size());
        int top = this.topFor(targets.size());
        // Scrolling pages only inside the list area (x within 330 of centre, y from top+42 down to
        // 22 above the action row) and only when there is more than one page.
        if (mouseX >= this.f_96543_ / 2 - 330 && mouseX <= this.f_96543_ / 2 + 330 && mouseY >= top + 42 && mouseY <= top + actionYOffset(targets.size()) - 22 && pages > 1) {
            // Scrolling up (positive delta) goes back one page and scrolling down goes forward,
            // clamped to the valid range.
            this.page = Math.max(0, Math.min(this.page + (delta > 0 ? -1 : 1), pages - 1));
            this.m_232761_();
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        int cx = this.f_96543_ / 2;
        List<ClientVillageManagementData.Target> targets = ClientVillageManagementData.targets();
        int top = this.topFor(targets.size());
        // The panel extends 78 pixels below the action row, enough to cover the second button row
        // at +28 and the hint at +56.
        int panelBottom = top + actionYOffset(targets.size()) + 78;
        graphics.m_280509_(cx - 340, top - 12, cx + 340, panelBottom, 0xE8121720);
        graphics.m_280509_(cx - 340, top - 12, cx - 336, panelBottom, 0xFF28A9E8);
        graphics.m_280509_(cx - 340, top - 12, cx + 340, top - 8, 0xFF28A9E8);
        graphics.m_280653_(this.f_96547_, this.f_96539_, cx, top, 0xFFFFFF);
        // The status line's text and colour both follow isActiveKage().
        graphics.m_280653_(this.f_96547_, ModText.text(ClientVillageManagementData.isActiveKage() ? "screen.village_management.active_kage" : "screen.village_management.read_only"), cx, top + 18, ClientVillageManagementData.isActiveKage() ? 0xFFD45A : 0x9AA3AE);
        int pages = pageCount(targets.size());
        if (pages > 1) {
            graphics.m_280614_(this.f_96547_, Component.m_237113_((this.page + 1) + " / " + pages), cx + 238, top + 6, 0xB9C4D0, false);
        }
        int first = this.page * VISIBLE_ROWS;
        // Row text starts at top+55, 7 pixels below the buttons at top+48, so the labels sit
        // between the name button and the diplomacy buttons.
        int y = top + 55;
        for (int i = first; i < Math.min(targets.size(), first + VISIBLE_ROWS); i++) {
            ClientVillageManagementData.Target target = targets.get(i);
            VillageRelation relation = target.relation();
            int color = relation == VillageRelation.WAR ? 0xFF625F
                    : relation == VillageRelation.ALLIANCE ? 0x5EE38D
                    : relation == VillageRelation.NON_AGGRESSION ? 0x65C7FF : 0xD0D4DA;
            graphics.m_280614_(this.f_96547_, ModText.text("relation." + relation.name().toLowerCase(Locale.ROOT)), cx - 190, y, color, false);
            // A remaining-days line is shown for any non-PEACE relation that still has treaty
            // days.
            if (relation != VillageRelation.PEACE && target.treatyDays() > 0) {
                graphics.m_280614_(this.f_96547_, ModText.text("screen.village_management.days_remaining", target.treatyDays()), cx - 190, y + 10, 0x65C7FF, false);
            }
            graphics.m_280614_(this.f_96547_, Component.m_237113_(Integer.toString(target.score())), cx - 28, y, target.score() >= 0 ? 0x72D99A : 0xFF7A72, false);
            graphics.m_280509_(cx - 82, y + 11, cx + 8, y + 14, 0xFF343B46);
            // Map the score range -100..100 onto the 90px bar
            int bar = Math.round((target.score() + 100) * 90.0F / 200.0F);
            // The filled part grows with the score, e.g. score 0 gives 45 pixels and score 30
            // gives round(58.5) = 59.
            graphics.m_280509_(cx - 82, y + 11, cx - 82 + bar, y + 14, target.score() >= 0 ? 0xFF36B875 : 0xFFE05A52);
            // A narrow marker left of the name button flags the selected row.
            if (target.key().equals(this.selectedKey)) {
                graphics.m_280509_(cx - 326, y - 6, cx - 322, y + 17, 0xFF28A9E8);
            }
            y += ROW_HEIGHT;
        }
        ClientVillageManagementData.Target selected = ClientVillageManagementData.target(this.selectedKey);
        int actionY = top + actionYOffset(targets.size());
        if (selected != null) {
            graphics.m_280614_(this.f_96547_, ModText.text("screen.village_management.selected", Component.m_237113_(selected.name())), cx - 320, actionY - 21, 0x8DD8FF, false);
        }
        graphics.m_280614_(this.f_96547_, ModText.text("screen.village_management.gift_hint"), cx - 184, actionY + 56, 0x89929E, false);
        // Widgets are drawn after the panel so they sit on top, and the storage icon is drawn
        // after the widgets so the button does not cover it.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        if (ClientVillageManagementData.hasStorage()) {
            // Offset by (4, 3) to centre a 16-pixel item inside the 24x22 button.
            graphics.m_280480_(new ItemStack(Items.f_42009_), this.storageIconX + 4, this.storageIconY + 3);
        }
    }

    private static int indexOf(List<ClientVillageManagementData.Target> targets, String key) {
        for (int i = 0; i < targets.size(); i++) {
            if (targets.get(i).key().equals(key)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Ceiling division with a minimum of 1, e.g. 0 targets give 1 page and 23 targets give (23 +
     * 9) / 10 = 3.
     */
    private static int pageCount(int targetCount) {
        return Math.max(1, (targetCount + VISIBLE_ROWS - 1) / VISIBLE_ROWS);
    }

    /**
     * Centres the content height vertically but never above y = 16, e.g. 7 rows give 7 * 25 + 185
     * = 360, and a height of 480 gives 240 - 180 = 60.
     */
    private int topFor(int targetCount) {
        int contentHeight = layoutRows(targetCount) * ROW_HEIGHT + 185;
        return Math.max(16, this.f_96544_ / 2 - contentHeight / 2);
    }

    /**
     * With 7 layout rows the action row is 74 + 175 = 249 below top.
     */
    private static int actionYOffset(int targetCount) {
        return 74 + layoutRows(targetCount) * ROW_HEIGHT;
    }

    /**
     * Reserves at least 5 and at most 10 rows, e.g. 2 targets reserve 5, 7 reserve 7 and 25
     * reserve 10, so short lists keep a minimum panel height.
     */
    private static int layoutRows(int targetCount) {
        return targetCount > VISIBLE_ROWS ? VISIBLE_ROWS : Math.max(5, Math.min(VISIBLE_ROWS, targetCount));
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
