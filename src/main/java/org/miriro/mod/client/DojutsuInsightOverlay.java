/*
 * After each GUI render, draws one line of red text near the bottom of the screen. The line names
 * the dojutsu insight target, the selected slot and the jutsu in that slot, all read from
 * ClientDojutsuInsightData.
 */
package org.miriro.mod.client;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.miriro.mod.JutsuType;
import org.miriro.mod.PlayerJutsuData;
import org.miriro.mod.ShinobiAddonRegistry;

@Mod.EventBusSubscriber(modid = "naruto_shinobi_nations", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DojutsuInsightOverlay {
    private DojutsuInsightOverlay() {
    }

    @SubscribeEvent
    public static void render(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Nothing is drawn without a local player, while the f_92062_ option flag is set, or while
        // no target name is held.
        if (minecraft.f_91074_ == null || minecraft.f_91066_.f_92062_ || ClientDojutsuInsightData.targetName().isBlank()) {
            return;
        }
        String key = ClientDojutsuInsightData.jutsuKey();
        JutsuType type = JutsuType.fromKey(key);
        // The key is resolved in this order: a JutsuType, the two eight gates actions, a bijuu
        // stage action, an addon slot action, and otherwise a plain "-".
        net.minecraft.network.chat.Component jutsu = type != null ? type.displayComponent()
                : "action:eight_gates_raise".equals(key) ? net.minecraft.network.chat.Component.m_237115_("item.naruto_shinobi_nations.eight_gates_increase")
                : "action:eight_gates_lower".equals(key) ? net.minecraft.network.chat.Component.m_237115_("item.naruto_shinobi_nations.eight_gates_decrease")
                : PlayerJutsuData.isBijuuStageAction(key) ? PlayerJutsuData.bijuuStageDisplayName(key)
                : ShinobiAddonRegistry.isSlotAction(key) ? ShinobiAddonRegistry.slotDisplayName(key)
                : net.minecraft.network.chat.Component.m_237113_("-");
        // The slot is stored from zero, so slot 2 shows as "Name | 3. " followed by the jutsu
        // name.
        net.minecraft.network.chat.Component text = net.minecraft.network.chat.Component.m_237113_(ClientDojutsuInsightData.targetName() + " | ")
                .m_7220_(net.minecraft.network.chat.Component.m_237113_((ClientDojutsuInsightData.selectedSlot() + 1) + ". "))
                .m_7220_(jutsu);
        int x = minecraft.m_91268_().m_85445_() / 2;
        // The text goes at half of m_85445_() across and 68 pixels above the bottom edge.
        int y = minecraft.m_91268_().m_85446_() - 68;
        event.getGuiGraphics().m_280653_(minecraft.f_91062_, text, x, y, 0xFF5555);
    }
}
