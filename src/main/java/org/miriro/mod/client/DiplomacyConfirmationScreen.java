/*
 * Asks the player to confirm a diplomacy decision about a relation offered by a source village,
 * and on "yes" sends a ServerboundDiplomacyOfferResponsePacket to the server. The render method
 * draws a dark panel holding the title and a message that depends on the accept flag. m_7856_
 * places the yes and no buttons inside that panel.
 */
package org.miriro.mod.client;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;

import org.miriro.mod.ModNetworking;
import org.miriro.mod.ModText;
import org.miriro.mod.ServerboundDiplomacyOfferResponsePacket;
import org.miriro.mod.ShinobiVillage;
import org.miriro.mod.VillageRelation;

public final class DiplomacyConfirmationScreen extends Screen {
    private final ShinobiVillage source;
    private final VillageRelation relation;
    /**
     * This flag only chooses the message key and its colour; it is not put into the packet.
     */
    private final boolean accept;

    public DiplomacyConfirmationScreen(ShinobiVillage source, VillageRelation relation, boolean accept) {
        super(ModText.text("screen.diplomacy_confirmation.title"));
        this.source = source;
        this.relation = relation;
        this.accept = accept;
    }

    public static void open(ShinobiVillage source, VillageRelation relation, boolean accept) {
        Minecraft.m_91087_().m_91152_(new DiplomacyConfirmationScreen(source, relation, accept));
    }

    @Override
    protected void m_7856_() {
        int cx = this.f_96543_ / 2;
        int cy = this.f_96544_ / 2;
        this.m_142416_(Button.m_253074_(ModText.text("screen.diplomacy_confirmation.yes"), b -> {
            // Decision.APPLY is sent for either value of accept, with source.key() and the
            // relation naming the offer.
            ModNetworking.CHANNEL.sendToServer(new ServerboundDiplomacyOfferResponsePacket(source.key(), relation,
                    ServerboundDiplomacyOfferResponsePacket.Decision.APPLY));
            this.m_7379_();
        }).m_252987_(cx - 106, cy + 22, 100, 22).m_253136_());
        this.m_142416_(Button.m_253074_(ModText.text("screen.diplomacy_confirmation.no"), b -> this.m_7379_())
                .m_252987_(cx + 6, cy + 22, 100, 22).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
        this.m_280273_(graphics);
        int cx = this.f_96543_ / 2;
        int cy = this.f_96544_ / 2;
        // The panel spans 380 by 128 pixels around the centre, so the buttons at cy+22 to cy+44
        // sit inside its lower part.
        graphics.m_280509_(cx - 190, cy - 70, cx + 190, cy + 58, 0xE8121720);
        graphics.m_280653_(this.f_96547_, this.f_96539_, cx, cy - 54, 0xFFFFFF);
        if (source != null) {
            graphics.m_280653_(this.f_96547_,
                    ModText.text(accept ? "message.diplomacy.confirm_accept" : "message.diplomacy.confirm_reject",
                            source.displayComponent(), ModText.text("relation." + relation.name().toLowerCase(Locale.ROOT))),
                    cx, cy - 22, accept ? 0x62DF8B : 0xFF6666);
        }
        // super is called after the panel and text, so anything it draws appears on top of them.
        super.m_88315_(graphics, mouseX, mouseY, delta);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
