/*
 * A screen that shows an NPC's name and rank, then either one follow or stop-follow button
 * (command mode) or one button per offered mission. Every button except back sends a
 * ServerboundNpcInteractionPacket with the entity id, an action and a mission key, then calls
 * m_7379_. open builds the screen and passes it to Minecraft.m_91087_().m_91152_. m_7856_ and
 * m_88315_ compute the same top value, which keeps the buttons lined up with the drawn panel.
 */
package org.miriro.mod.client;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.miriro.mod.MissionTemplate;
import org.miriro.mod.ModNetworking;
import org.miriro.mod.ModText;
import org.miriro.mod.ServerboundNpcInteractionPacket;

public final class NpcInteractionScreen extends Screen {
    private final int entityId;
    private final String npcName;
    private final String npcRank;
    private final boolean commandMode;
    private final boolean following;
    private final List<String> missions;

    public NpcInteractionScreen(int entityId, String npcName, String npcRank, boolean commandMode, boolean following,
                                List<String> missions) {
        super(ModText.text(commandMode ? "screen.npc_interaction.command_title" : "screen.npc_interaction.mission_title"));
        this.entityId = entityId;
        this.npcName = npcName;
        this.npcRank = npcRank;
        this.commandMode = commandMode;
        this.following = following;
        // List.copyOf keeps a separate list, so later changes to the caller's list do not change
        // the offers; it throws on a null list or null elements.
        this.missions = List.copyOf(missions);
    }

    public static void open(int entityId, String npcName, String npcRank, boolean commandMode, boolean following,
                            List<String> missions) {
        Minecraft.m_91087_().m_91152_(new NpcInteractionScreen(entityId, npcName, npcRank, commandMode, following, missions));
    }

    @Override
    protected void m_7856_() {
        int cx = f_96543_ / 2;
        // Half of f_96544_ minus 96, never below 44: 240 gives 24, which is raised to 44; 400
        // gives 104.
        int top = Math.max(44, f_96544_ / 2 - 96);
        if (commandMode) {
            // When the NPC already follows, the button offers STOP_FOLLOW; the mission string is
            // empty because no mission is involved.
            ServerboundNpcInteractionPacket.Action action = following
                    ? ServerboundNpcInteractionPacket.Action.STOP_FOLLOW
                    : ServerboundNpcInteractionPacket.Action.FOLLOW;
            m_142416_(Button.m_253074_(ModText.text(following ? "screen.npc_interaction.stop_follow" : "screen.npc_interaction.follow"),
                            button -> send(action, ""))
                    .m_252987_(cx - 105, top + 70, 210, 22)
                    .m_253136_());
        } else {
            // Mission buttons start 52 below top and step 30 apart, leaving 6 pixels under each
            // 24-pixel button: three missions sit at top+52, top+82 and top+112.
            int y = top + 52;
            for (String key : missions) {
                MissionTemplate template = MissionTemplate.fromKey(key);
                // Keys with no template get no button and do not advance y.
                if (template == null) {
                    continue;
                }
                Component label = ModText.text("screen.npc_interaction.mission_offer",
                        ModText.text("mission." + key), template.missionPoints(), template.jutsuPoints());
                m_142416_(Button.m_253074_(label, button -> send(ServerboundNpcInteractionPacket.Action.ACCEPT_MISSION, key))
                        .m_252987_(cx - 150, y, 300, 24)
                        .m_253136_());
                y += 30;
            }
        }
        // The back button is added in both modes at top+148.
        m_142416_(Button.m_253074_(ModText.text("screen.village_management.back"), button -> m_7379_())
                .m_252987_(cx - 50, top + 148, 100, 20)
                .m_253136_());
    }

    private void send(ServerboundNpcInteractionPacket.Action action, String mission) {
        ModNetworking.CHANNEL.sendToServer(new ServerboundNpcInteractionPacket(entityId, action, mission));
        // Closing right after sending lets each screen send at most one action.
        m_7379_();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        int cx = f_96543_ / 2;
        int top = Math.max(44, f_96544_ / 2 - 96);
        // The panel is 344 wide, centred on cx, and runs from top-16 to top+180; the next two
        // fills draw a 4-pixel left strip and a 3-pixel top strip in the accent colour.
        graphics.m_280509_(cx - 172, top - 16, cx + 172, top + 180, 0xE8141820);
        graphics.m_280509_(cx - 172, top - 16, cx - 168, top + 180, 0xFF28A9E8);
        graphics.m_280509_(cx - 172, top - 16, cx + 172, top - 13, 0xFF28A9E8);
        graphics.m_280653_(f_96547_, f_96539_, cx, top, 0xFFFFFF);
        graphics.m_280653_(f_96547_, Component.m_237113_(npcName), cx, top + 20, 0xFFD36B);
        graphics.m_280653_(f_96547_, ModText.text("screen.npc_interaction.rank", ModText.text("rank." + npcRank)),
                cx, top + 34, 0xA7D8F0);
        if (commandMode) {
            // The hint appears only in command mode, below the name and rank lines.
            graphics.m_280653_(f_96547_, ModText.text("screen.npc_interaction.command_hint"), cx, top + 54, 0xB7BEC8);
        }
        // Calling super last draws the buttons over the panel.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
