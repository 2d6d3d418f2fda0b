// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// Here: the shared GUI label the mod uses.
package net.minecraft.network.chat;

public final class CommonComponents {
    public static final Component f_130660_ = Component.m_264568_("gui.done", "Done");

    private CommonComponents() {
    }
}
