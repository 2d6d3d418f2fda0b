/*
 * Replaces the normal player-health overlay with one row of ten hearts and a label of the form
 * "maxRows x / currentRows x". The handler runs on the Forge bus for each overlay's pre-render
 * event and acts only on the player-health overlay. It cancels the vanilla drawing only when a
 * player exists, the options flag checked is false and the game-mode check passes. The hearts show
 * only the health in the current row of 20 points.
 */
package org.miriro.mod.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "naruto_shinobi_nations", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CompactHealthHudOverlay {
    private static final ResourceLocation GUI_ICONS = ResourceLocation.fromNamespaceAndPath(
            "minecraft", "textures/gui/icons.png");
    private static final int HEART_COUNT = 10;
    private static final int HEART_SIZE = 9;
    /**
     * Spacing 8 with 9-pixel icons makes neighbouring hearts overlap by one pixel.
     */
    private static final int HEART_SPACING = 8;

    private CompactHealthHudOverlay() {
    }

    @SubscribeEvent
    public static void onRenderHealth(RenderGuiOverlayEvent.Pre event) {
        if (!event.getOverlay().id().equals(VanillaGuiOverlay.PLAYER_HEALTH.id())) return;
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null || minecraft.f_91066_.f_92062_
                || minecraft.f_91072_ == null
                || !minecraft.f_91072_.m_105205_()) return;

        event.setCanceled(true);
        GuiGraphics graphics = event.getGuiGraphics();
        // A floor of 1 prevents a zero maximum, and the clamp keeps health between 0 and that
        // maximum.
        float maxHealth = Math.max(1.0F, minecraft.f_91074_.m_21233_());
        float health = Mth.m_14036_(minecraft.f_91074_.m_21223_(), 0.0F, maxHealth);
        int totalMaxHearts = Mth.m_14167_(maxHealth / 2.0F);
        int maximumRows = Math.max(1, Mth.m_14167_(totalMaxHearts / (float) HEART_COUNT));
        // Rows are 20 health each; for max 60 and health 45: maximumRows = ceil(30/10) = 3,
        // currentRows = ceil(2.25) = 3, completedRowHealth = 40, visibleHalfHearts = 5.
        int currentRows = health <= 0.0F ? 0 : Mth.m_14167_(health / (HEART_COUNT * 2.0F));
        int completedRowHealth = Math.max(0, currentRows - 1) * HEART_COUNT * 2;
        // At a row boundary, such as health 40, currentRows is 2 and 20 half-hearts are shown, so
        // the row is full rather than empty.
        int visibleHalfHearts = Mth.m_14167_(health - completedRowHealth);

        int x = event.getWindow().m_85445_() / 2 - 91;
        int y = event.getWindow().m_85446_() - 39;
        String multiplier = maximumRows + "x / " + currentRows + "x";
        // Label is right-aligned to end 5 pixels left of the first heart.
        int labelX = x - minecraft.f_91062_.m_92895_(multiplier) - 5;
        graphics.m_280056_(minecraft.f_91062_, multiplier, labelX, y + 1, 0xFFFFFF, true);

        for (int heart = 0; heart < HEART_COUNT; heart++) {
            int heartX = x + heart * HEART_SPACING;
            // Every slot draws the empty background first; a full or half icon is then drawn over
            // it.
            graphics.m_280218_(GUI_ICONS, heartX, y, 16, 0, HEART_SIZE, HEART_SIZE);
            // Slot 2 with 5 half-hearts gets units 1 and draws a half heart; later slots get units
            // ≤ 0 and stay empty.
            int units = visibleHalfHearts - heart * 2;
            if (units >= 2) {
                graphics.m_280218_(GUI_ICONS, heartX, y, 52, 0, HEART_SIZE, HEART_SIZE);
            } else if (units == 1) {
                graphics.m_280218_(GUI_ICONS, heartX, y, 61, 0, HEART_SIZE, HEART_SIZE);
            }
        }
    }

}
