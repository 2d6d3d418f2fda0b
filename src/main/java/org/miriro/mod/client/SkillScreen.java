/*
 * Shows the player's profile panel from client-side caches (skill and jutsu points, rank, clan,
 * nature releases, kekkei genkai, village, skill values) and turns button clicks into serverbound
 * packets. It only reads that cached data and never writes it. rebuildButtons lays out one row of
 * spend buttons per SkillType, on the same 24-pixel rows the drawing code uses, and records each
 * button in skillButtons with its skill and signed amount. updateButtonStates runs after each
 * build and from m_86600_, so the button flags follow whatever the caches hold when it runs. The
 * drawing method clears hoveredJutsuTooltip, lets drawJutsuIcon set it on hover and draws it last.
 */
package org.miriro.mod.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

import org.miriro.mod.ClanSkillAffinity;
import org.miriro.mod.ClientJutsuBarData;
import org.miriro.mod.ClientShinobiData;
import org.miriro.mod.ClientSkillData;
import org.miriro.mod.KekkeiGenkai;
import org.miriro.mod.ModNetworking;
import org.miriro.mod.ModText;
import org.miriro.mod.NatureRelease;
import org.miriro.mod.ServerboundAddJutsuSlotPacket;
import org.miriro.mod.ServerboundAddRandomKekkeiGenkaiPacket;
import org.miriro.mod.ServerboundAddRandomNaturePacket;
import org.miriro.mod.ServerboundLeaveVillagePacket;
import org.miriro.mod.ServerboundRequestAffiliationDataPacket;
import org.miriro.mod.ServerboundSpendSkillPacket;
import org.miriro.mod.ShinobiVillage;
import org.miriro.mod.SkillType;

public class SkillScreen extends Screen {
    private static final int PANEL_WIDTH = 640;
    private static final int PANEL_Y = 20;
    private static final int PANEL_HEIGHT = 390;
    private static final int ROW_HEIGHT = 24;
    private static final int CLAN_ICON_SIZE = 58;
    private static final int CLAN_TEXTURE_SIZE = 512;
    private static final int JUTSU_ICON_SIZE = 14;
    private static final int JUTSU_ICON_STEP = 20;
    private static final int JUTSU_TEXTURE_SIZE = 64;

    /**
     * Holds only the per-skill spend buttons, which updateButtonStates revisits. The other buttons
     * sit in their own fields.
     */
    private final List<SkillButton> skillButtons = new ArrayList<>();

    private Button addRandomNatureButton;
    private Button addRandomKekkeiGenkaiButton;
    private Button addJutsuSlotButton;
    private Button leaveVillageButton;
    /**
     * Set during a draw pass when the mouse is over a jutsu icon, and read at the end of that same
     * pass.
     */
    private Component hoveredJutsuTooltip;

    public SkillScreen() {
        super(ModText.text("screen.profile.title"));
    }

    @Override
    protected void m_7856_() {
        // Every build starts from scratch, so the button layout always matches the current
        // f_96543_.
        rebuildButtons();
    }

    @Override
    public void m_86600_() {
        // Re-evaluated on every call because point totals and skill values can change from server
        // updates while the screen stays open.
        updateButtonStates();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        // Cleared before the icons are drawn, so a tooltip from an earlier frame never survives
        // once the mouse leaves the icon.
        hoveredJutsuTooltip = null;

        // Centres the 640-wide panel. For example, f_96543_ of 800 gives left = 80.
        int left = (this.f_96543_ - PANEL_WIDTH) / 2;
        int top = PANEL_Y;
        int infoLeft = left;
        int skillLeft = left + 280;

        graphics.m_280509_(left - 12, top - 16, left + PANEL_WIDTH + 12, top + PANEL_HEIGHT, 0xCC101014);
        // A 3-pixel accent strip across the top edge of the dark background drawn above.
        graphics.m_280509_(left - 12, top - 16, left + PANEL_WIDTH + 12, top - 13, 0xFF31A9FF);

        drawFitted(graphics, ModText.text("screen.profile.header"), left, top - 8, PANEL_WIDTH, 0xFFFFFF, true);
        drawFitted(graphics, ModText.text("screen.profile.skill_points", ClientSkillData.getAvailablePoints()), left, top + 8, 124, 0x55CCFF, true);
        drawFitted(graphics, ModText.text("screen.profile.jutsu_points", ClientShinobiData.getJutsuPoints()), left + 132, top + 8, 140, 0x55CCFF, true);
        drawFitted(graphics, ModText.text("screen.profile.max_chakra", ClientSkillData.getMaxChakra()), left + 280, top + 8, 128, 0x55CCFF, true);
        drawFitted(graphics, ModText.text("screen.profile.rank_mission", ClientShinobiData.getNinjaRank().displayComponent(), ClientShinobiData.getMissionPoints()), left + 420, top + 8, 170, 0xFFD76A, true);

        renderClanAndNature(graphics, infoLeft, top + 34);
        renderJutsuAndKekkeiGenkai(graphics, infoLeft + 126, top + 34, mouseX, mouseY);

        drawFitted(graphics, ModText.text("screen.profile.village"), infoLeft, top + 230, 224, 0xFFFFFF, true);
        ShinobiVillage village = ClientShinobiData.getVillage();
        drawFitted(graphics, village == null ? ModText.text("screen.profile.village_unselected") : ModText.text("screen.profile.village_selected", village.displayComponent()), infoLeft, top + 262, 224, 0xAAAAAA, false);

        graphics.m_280509_(skillLeft - 12, top + 28, skillLeft - 9, top + PANEL_HEIGHT - 10, 0x5531A9FF);
        drawFitted(graphics, ModText.text("screen.profile.skills"), skillLeft, top + 34, 234, 0xFFFFFF, true);
        // top + 56 is 76, the same y that rebuildButtons starts its button rows at, so each row's
        // text lines up with its buttons.
        int y = top + 56;
        for (SkillType skill : SkillType.values()) {
            int growth = ClanSkillAffinity.growthMultiplier(ClientShinobiData.getClans(), skill);
            int maximum = ClanSkillAffinity.maximum(ClientShinobiData.getClans(), skill);
            // For medical jutsu the displayed maximum grows by 3000 per sealed count in
            // ClientBijuuData for the local player's id, the same rule clientMaximum applies.
            if (skill == SkillType.MEDICAL_JUTSU && f_96541_.f_91074_ != null) {
                ClientBijuuData.State bijuu = ClientBijuuData.get(f_96541_.f_91074_.m_19879_());
                if (bijuu != null) maximum += bijuu.sealedCount() * 3000;
            }
            int value = ClientSkillData.get(skill);
            // Green marks skills whose clan growth multiplier is above 1.
            drawFitted(graphics, skill.displayComponent(), skillLeft, y + 6, 94, growth > 1 ? 0x8FE8B0 : 0xC8C8C8, false);
            // Skills without a maximum show just the value. Others show value/maximum, such as
            // 120/3000.
            String valueText = skill.hasMaximum() ? value + "/" + maximum : String.valueOf(value);
            drawFitted(graphics, Component.m_237113_(valueText), skillLeft + 98, y + 6, 42, 0xFFFFFF, true);
            drawFitted(graphics, Component.m_237113_(growth + "x"), skillLeft + 142, y + 6, 34, growth > 1 ? 0x70E89A : 0xC8C8C8, true);
            y += ROW_HEIGHT;
        }

        // Read once here and only shown when fewer than 20 slots are unlocked.
        int cost = ClientJutsuBarData.getNextSlotCost();
        drawFitted(graphics, ModText.text("screen.profile.jutsu_slots", ClientJutsuBarData.getUnlockedSlotCount(), 20), skillLeft, y + 6, 142, 0xE8E8E8, false);
        if (ClientJutsuBarData.getUnlockedSlotCount() >= 20) {
            drawFitted(graphics, ModText.text("screen.profile.maximum_slots"), skillLeft, y + 18, 142, 0xAAAAAA, false);
        } else {
            drawFitted(graphics, ModText.text("screen.profile.next_slot_cost", cost, cost), skillLeft, y + 18, 142, 0xAAAAAA, false);
        }

        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        // Drawn after the superclass call, so the tooltip lies over everything drawn before it in
        // this pass.
        if (hoveredJutsuTooltip != null) graphics.m_280557_(this.f_96547_, hoveredJutsuTooltip, mouseX, mouseY);
    }

    @Override
    public boolean m_7043_() { return false; }

    private void rebuildButtons() {
        m_169413_();
        skillButtons.clear();
        int left = (this.f_96543_ - PANEL_WIDTH) / 2;
        int x = left + 280;
        // Starts at the same absolute y (76) as the first drawn skill row, and advances by
        // ROW_HEIGHT just as the drawing loop does.
        int y = 76;
        for (SkillType skill : SkillType.values()) {
            // Only skills that allow decreasing get the -10 and -1 buttons. They are stored with
            // negative amounts, which updateButtonStates checks for.
            if (skill.canDecrease()) {
                addSkillButton(skill, -10, Component.m_237113_("-10"), x + 178, y, 34);
                addSkillButton(skill, -1, Component.m_237113_("-"), x + 216, y, 26);
            }
            Button one = Button.m_253074_(Component.m_237113_("+"), b -> spend(skill, 1)).m_252987_(x + 246, y, 26, 20).m_253136_();
            Button ten = Button.m_253074_(Component.m_237113_("+10"), b -> spend(skill, 10)).m_252987_(x + 276, y, 34, 20).m_253136_();
            // The widest button ends at x + 356, that is left + 636, just inside the 640-wide
            // panel.
            Button hundred = Button.m_253074_(Component.m_237113_("+100"), b -> spend(skill, 100)).m_252987_(x + 314, y, 42, 20).m_253136_();
            skillButtons.add(new SkillButton(one, skill, 1));
            skillButtons.add(new SkillButton(ten, skill, 10));
            skillButtons.add(new SkillButton(hundred, skill, 100));
            m_142416_(one); m_142416_(ten); m_142416_(hundred);
            y += ROW_HEIGHT;
        }
        // After the loop, y is the row below the last skill, where the drawing code prints the
        // jutsu slot text.
        addJutsuSlotButton = Button.m_253074_(ModText.text("screen.profile.add_slot"), b -> ModNetworking.CHANNEL.sendToServer(new ServerboundAddJutsuSlotPacket())).m_252987_(x + 226, y + 6, 84, 20).m_253136_();
        m_142416_(addJutsuSlotButton);

        // The 200 and 400 in these labels match the jutsu point thresholds that updateButtonStates
        // checks.
        addRandomNatureButton = Button.m_253074_(ModText.text("screen.profile.add_nature", 200), b -> ModNetworking.CHANNEL.sendToServer(new ServerboundAddRandomNaturePacket())).m_252987_(left, 220, 108, 20).m_253136_();
        m_142416_(addRandomNatureButton);
        addRandomKekkeiGenkaiButton = Button.m_253074_(ModText.text("screen.profile.add_kekkei", 400), b -> ModNetworking.CHANNEL.sendToServer(new ServerboundAddRandomKekkeiGenkaiPacket())).m_252987_(left + 116, 220, 108, 20).m_253136_();
        m_142416_(addRandomKekkeiGenkaiButton);
        m_142416_(Button.m_253074_(Component.m_237113_(">"), b -> ModNetworking.CHANNEL.sendToServer(new ServerboundRequestAffiliationDataPacket())).m_252987_(left + PANEL_WIDTH - 24, 10, 24, 20).m_253136_());
        // The confirm dialog is built on click, so its message names the village cached at that
        // moment. Confirming sends the leave packet and opens a null screen. Cancelling returns to
        // this same instance.
        leaveVillageButton = Button.m_253074_(ModText.text("screen.profile.leave_village"), b -> f_96541_.m_91152_(new ConfirmScreen(confirmed -> {
            if (confirmed) {
                ModNetworking.CHANNEL.sendToServer(new ServerboundLeaveVillagePacket());
                f_96541_.m_91152_(null);
            } else {
                f_96541_.m_91152_(this);
            }
        }, ModText.text("screen.profile.leave_village.confirm_title"), ModText.text("screen.profile.leave_village.confirm_message", ClientShinobiData.getVillage() == null ? ModText.text("none") : ClientShinobiData.getVillage().displayComponent())))).m_252987_(left, 314, 150, 20).m_253136_();
        m_142416_(leaveVillageButton);
        updateButtonStates();
    }

    private void updateButtonStates() {
        int available = ClientSkillData.getAvailablePoints();
        for (SkillButton skillButton : skillButtons) {
            int value = ClientSkillData.get(skillButton.skillType());
            // Decrease buttons only need a positive current value. Point and maximum checks apply
            // only to spending.
            if (skillButton.amount() < 0) {
                skillButton.button().f_93623_ = value > 0;
                continue;
            }
            int growth = ClanSkillAffinity.growthMultiplier(ClientShinobiData.getClans(), skillButton.skillType());
            int maximum = clientMaximum(skillButton.skillType());
            // Points needed is the smaller of the button amount and the room left, rounded up by
            // growth. Example: maximum 100, value 95, growth 2, +10 button gives (5 + 1) / 2 = 3.
            // At or above the maximum the room clamps to 0, needed becomes 0 and the flag goes
            // false. The long arithmetic keeps maximum - value from overflowing.
            int needed = maximum == Integer.MAX_VALUE ? skillButton.amount() : (int) Math.min(skillButton.amount(), (Math.max(0L, (long) maximum - value) + growth - 1L) / growth);
            skillButton.button().f_93623_ = needed > 0 && available >= needed;
        }
        if (addRandomNatureButton != null) addRandomNatureButton.f_93623_ = ClientShinobiData.getJutsuPoints() >= 200 && !ClientShinobiData.hasAllNatureReleases();
        if (addRandomKekkeiGenkaiButton != null) addRandomKekkeiGenkaiButton.f_93623_ = ClientShinobiData.getJutsuPoints() >= 400 && ClientShinobiData.hasEligibleMissingKekkeiGenkai();
        if (addJutsuSlotButton != null) {
            int cost = ClientJutsuBarData.getNextSlotCost();
            // A slot needs fewer than 20 unlocked and the cost covered by both skill points and
            // jutsu points.
            addJutsuSlotButton.f_93623_ = ClientJutsuBarData.getUnlockedSlotCount() < 20 && available >= cost && ClientShinobiData.getJutsuPoints() >= cost;
        }
        // Both flags follow whether a village is set, so the button is hidden and inactive for
        // players without one.
        if (leaveVillageButton != null) { leaveVillageButton.f_93624_ = ClientShinobiData.getVillage() != null; leaveVillageButton.f_93623_ = leaveVillageButton.f_93624_; }
    }

    private void spend(SkillType skillType, int amount) { ModNetworking.CHANNEL.sendToServer(new ServerboundSpendSkillPacket(skillType, amount)); }

    private int clientMaximum(SkillType skillType) {
        int maximum = ClanSkillAffinity.maximum(ClientShinobiData.getClans(), skillType);
        // The Integer.MAX_VALUE check keeps the bonus from being added to an uncapped maximum.
        // updateButtonStates treats that value as no limit.
        if (skillType == SkillType.MEDICAL_JUTSU && maximum != Integer.MAX_VALUE && f_96541_.f_91074_ != null) {
            ClientBijuuData.State bijuu = ClientBijuuData.get(f_96541_.f_91074_.m_19879_());
            if (bijuu != null) maximum += bijuu.sealedCount() * 3000;
        }
        return maximum;
    }

    /**
     * Builds one negative-amount button and registers it both in skillButtons and with the screen.
     */
    private void addSkillButton(SkillType skillType, int amount, Component text, int x, int y, int width) {
        Button button = Button.m_253074_(text, b -> spend(skillType, amount)).m_252987_(x, y, width, 20).m_253136_();
        skillButtons.add(new SkillButton(button, skillType, amount));
        m_142416_(button);
    }

    private void renderClanAndNature(GuiGraphics graphics, int x, int y) {
        drawFitted(graphics, ModText.text("screen.profile.clan"), x, y, 112, 0xFFFFFF, true);
        String clanKey = ClientShinobiData.getClanKey();
        int iconX = x + 34;
        // An empty clan key draws a grey box with a question mark in place of a texture.
        if (clanKey.isEmpty()) {
            graphics.m_280509_(iconX, y + 18, iconX + CLAN_ICON_SIZE, y + 18 + CLAN_ICON_SIZE, 0xAA25252C);
            graphics.m_280137_(f_96547_, "?", iconX + CLAN_ICON_SIZE / 2, y + 18 + 24, 0x888888);
        } else {
            ResourceLocation icon = ResourceLocation.m_214293_("naruto_shinobi_nations", "textures/gui/clan/" + clanKey + ".png");
            if (icon != null) {
                boolean tameSurvivorClan = "lee".equals(clanKey);
                // The "lee" key passes 282 as the texture dimensions and every other key passes
                // 512. These values set how the 58-pixel draw maps onto the image.
                int textureSize = tameSurvivorClan ? 282 : CLAN_TEXTURE_SIZE;
                graphics.m_280163_(icon, iconX, y + 18, 0.0F, 0.0F, CLAN_ICON_SIZE, CLAN_ICON_SIZE, textureSize, textureSize);
            }
        }
        // The clan name wraps at 214 pixels. Only the first two lines are drawn, 10 pixels apart,
        // anchored at the icon's horizontal centre.
        List<FormattedCharSequence> lines = f_96547_.m_92923_(ClientShinobiData.getClanDisplayComponent(), 214);
        int nameX = x + 34 + CLAN_ICON_SIZE / 2;
        for (int i = 0; i < Math.min(2, lines.size()); i++) graphics.m_280364_(f_96547_, lines.get(i), nameX, y + 82 + i * 10, 0xE8E8E8);

        int natureY = y + 118;
        drawFitted(graphics, ModText.text("screen.profile.nature_release"), x, natureY, 112, 0xFFFFFF, true);
        int nameY = natureY + 16;
        List<NatureRelease> natures = ClientShinobiData.getNatureReleases();
        if (natures.isEmpty()) {
            graphics.m_280614_(f_96547_, ModText.text("none"), x, nameY, 0x999999, false);
        } else {
            int drawX = x;
            int drawY = nameY;
            for (NatureRelease release : natures) {
                Component label = release.displayComponent();
                int w = f_96547_.m_92852_(label);
                // Wraps only when the label is not already at line start and would pass x + 112.
                // Example: 50-wide labels sit at x and x + 62 (ending exactly at 112), and the
                // third moves to the next line. A single label wider than 112 still draws on its
                // own line.
                if (drawX > x && drawX + w > x + 112) { drawX = x; drawY += 12; }
                graphics.m_280614_(f_96547_, label, drawX, drawY, natureColor(release), false);
                drawX += w + 12;
            }
        }
    }

    private int natureColor(NatureRelease release) {
        // Exhaustive over the five releases, so a new constant would need a colour here before
        // this compiles.
        return switch (release) {
            case FIRE -> 0xFF6B3A;
            case WATER -> 0x4AA3FF;
            case EARTH -> 0xB28A52;
            case WIND -> 0x9CF0C8;
            case LIGHTNING -> 0xF6E66A;
        };
    }

    private void renderJutsuAndKekkeiGenkai(GuiGraphics graphics, int x, int topY, int mouseX, int mouseY) {
        drawFitted(graphics, ModText.text("screen.profile.jutsus"), x, topY, 100, 0xFFFFFF, true);
        drawFitted(graphics, ModText.text("screen.profile.kekkei_genkais"), x, topY + 10, 100, 0xFFFFFF, true);
        // One counter runs across both loops, so nature icons continue the grid after the kekkei
        // genkai icons.
        int iconSlot = 0;
        int startX = x;
        int startY = topY + 30;
        for (KekkeiGenkai kekkeiGenkai : ClientShinobiData.getKekkeiGenkai()) {
            drawJutsuIcon(graphics, kekkeiGenkai.key(), kekkeiGenkai.displayComponent(), startX, startY, iconSlot++, mouseX, mouseY);
        }
        for (NatureRelease nature : ClientShinobiData.getNatureReleases()) {
            drawJutsuIcon(graphics, nature.key(), ModText.text("release_name", nature.displayComponent()), startX, startY, iconSlot++, mouseX, mouseY);
        }
        if (iconSlot == 0) graphics.m_280614_(f_96547_, ModText.text("none"), x, topY + 32, 0x999999, false);
    }

    private void drawJutsuIcon(GuiGraphics graphics, String key, Component tooltip, int startX, int startY, int slot, int mouseX, int mouseY) {
        // Five icons per row, 20 pixels apart horizontally and 26 vertically. Slot 7 gives column
        // 2 and row 1, that is startX + 40 and startY + 26.
        int column = slot % 5;
        int row = slot / 5;
        int iconX = startX + column * JUTSU_ICON_STEP;
        int iconY = startY + row * 26;
        ResourceLocation jutsuTex = ResourceLocation.m_214293_("naruto_shinobi_nations", "textures/gui/jutsu/" + key + ".png");
        graphics.m_280509_(iconX - 2, iconY - 2, iconX + JUTSU_ICON_SIZE + 2, iconY + JUTSU_ICON_SIZE + 2, 0xAA25252C);
        if (jutsuTex != null) {
            // These three keys pass 32 as the texture size. All other keys pass 64.
            boolean highResolutionJutsuTexture = key.equals("sharingan") || key.equals("mangekyou_sharingan") || key.equals("rinnegan");
            int textureSize = highResolutionJutsuTexture ? 32 : JUTSU_TEXTURE_SIZE;
            // The region and texture sizes are both textureSize, so the whole image is drawn into
            // the 14-pixel square.
            graphics.m_280411_(jutsuTex, iconX, iconY, JUTSU_ICON_SIZE, JUTSU_ICON_SIZE, 0.0F, 0.0F, textureSize, textureSize, textureSize, textureSize);
        }
        // The hover box includes the 2-pixel border on every side.
        if (mouseX >= iconX - 2 && mouseX <= iconX + JUTSU_ICON_SIZE + 2 && mouseY >= iconY - 2 && mouseY <= iconY + JUTSU_ICON_SIZE + 2) hoveredJutsuTooltip = tooltip;
    }

    private void drawFitted(GuiGraphics graphics, Component text, int x, int y, int width, int color, boolean shadow) {
        int textWidth = f_96547_.m_92852_(text);
        if (textWidth <= width) {
            graphics.m_280614_(f_96547_, text, x, y, color, shadow);
            return;
        }
        // Scales down to fit, but never below 0.65. Text 200 wide in a 100 width gives 0.5, which
        // is clamped to 0.65 and drawn 130 wide, still overflowing.
        float scale = Math.max(0.65F, width / (float) textWidth);
        // The push and pop keep the translate and scale from leaking into later draws. The text is
        // drawn at 0,0 because the translation already holds x and y.
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(x, y, 0.0F);
        graphics.m_280168_().m_85841_(scale, scale, 1.0F);
        graphics.m_280614_(f_96547_, text, 0, 0, color, shadow);
        graphics.m_280168_().m_85849_();
    }

    /**
     * A negative amount marks a decrease button.
     */
    private record SkillButton(Button button, SkillType skillType, int amount) {
    }
}
