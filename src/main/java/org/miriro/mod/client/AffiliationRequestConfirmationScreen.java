/*
 * Shows a prompt for a pending affiliation request, stating whether the applicant will be accepted
 * into or rejected from the target. The confirming button sends the packet's requestId and accept
 * flag back to the server as a ServerboundAffiliationDecisionPacket and closes the screen. The
 * other button closes it without sending anything.
 */
package org.miriro.mod.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;

import org.miriro.mod.ClientboundAffiliationConfirmationPacket;
import org.miriro.mod.ModNetworking;
import org.miriro.mod.ModText;
import org.miriro.mod.ServerboundAffiliationDecisionPacket;

public final class AffiliationRequestConfirmationScreen extends Screen {
    /**
     * Kept for the life of the screen; it supplies the request id, the decision and the names used
     * by both the buttons and the drawn message.
     */
    private final ClientboundAffiliationConfirmationPacket packet;

    public AffiliationRequestConfirmationScreen(ClientboundAffiliationConfirmationPacket packet) {
        super(ModText.text("screen.affiliation.confirmation.title"));
        this.packet = packet;
    }

    public static void open(ClientboundAffiliationConfirmationPacket packet) {
        Minecraft.m_91087_().m_91152_(new AffiliationRequestConfirmationScreen(packet));
    }

    @Override
    protected void m_7856_() {
        int centerX = this.f_96543_ / 2;
        int centerY = this.f_96544_ / 2;
        this.m_142416_(Button.m_253074_(ModText.text("screen.affiliation.confirmation.yes"), button -> {
            // The decision sent is the packet's own accept flag, so confirming approves whichever
            // outcome the server proposed rather than always accepting.
            ModNetworking.CHANNEL.sendToServer(new ServerboundAffiliationDecisionPacket(this.packet.requestId(), this.packet.accept()));
            this.m_7379_();
        }).m_252987_(centerX - 106, centerY + 22, 100, 22).m_253136_());
        this.m_142416_(Button.m_253074_(ModText.text("screen.affiliation.confirmation.no"), button -> this.m_7379_())
                .m_252987_(centerX + 6, centerY + 22, 100, 22).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        int centerX = this.f_96543_ / 2;
        int centerY = this.f_96544_ / 2;
        graphics.m_280509_(centerX - 210, centerY - 72, centerX + 210, centerY + 58, 0xE8121720);
        graphics.m_280653_(this.f_96547_, this.f_96539_, centerX, centerY - 54, 0xFFFFFF);
        // The message key and colour both follow accept: green with the accept text or red with
        // the reject text, each filled with the applicant name and then the target name.
        graphics.m_280653_(this.f_96547_, ModText.text(this.packet.accept()
                ? "screen.affiliation.confirmation.accept_message"
                : "screen.affiliation.confirmation.reject_message",
                this.packet.applicantName(),
                this.packet.targetName()), centerX, centerY - 20, this.packet.accept() ? 0x62DF8B : 0xFF6666);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
