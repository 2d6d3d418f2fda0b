/*
 * After each GUI render, draws a centred label near the bottom of the screen naming the aim mode
 * of the TrueSeveralThousandHandsEntity returned by the player's m_20202_. Nothing is drawn
 * without a player, when the f_92062_ option is set, or when that entity is of another type.
 */
package org.miriro.mod.client;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.miriro.mod.ModText;
import org.miriro.mod.TrueSeveralThousandHandsEntity;

@Mod.EventBusSubscriber(modid = "naruto_shinobi_nations", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TrueHandsModeOverlay {
  private TrueHandsModeOverlay() {}

  @SubscribeEvent
  public static void render(RenderGuiEvent.Post event) {
    Minecraft minecraft = Minecraft.m_91087_();
    if (minecraft.f_91074_ == null || minecraft.f_91066_.f_92062_) {
      return;
    }
    if (!(minecraft.f_91074_.m_20202_() instanceof TrueSeveralThousandHandsEntity hands)) {
      return;
    }

    int centerX = minecraft.m_91268_().m_85445_() / 2;
    // The label sits 68 pixels above the height value read from the window.
    int y = minecraft.m_91268_().m_85446_() - 68;
    // The translation key and the colour both come from isDirectAimMode: direct mode uses green
    // 0x72e6a1 and tracking mode uses amber 0xffd36b.
    event.getGuiGraphics()
        .m_280653_(
            minecraft.f_91062_,
            ModText.text(
                hands.isDirectAimMode()
                    ? "hud.true_hands.mode.direct"
                    : "hud.true_hands.mode.tracking"),
            centerX,
            y,
            hands.isDirectAimMode() ? 0x72e6a1 : 0xffd36b);
  }
}
