// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// Here: the local player's game mode; survival and adventure can be hurt.
package net.minecraft.client.multiplayer;

public class MultiPlayerGameMode {
    private boolean canHurtPlayer = true;

    /** Host: follow the server player's game mode. */
    public void setCanHurtPlayer(boolean canHurtPlayer) {
        this.canHurtPlayer = canHurtPlayer;
    }

    public boolean m_105205_() {
        return canHurtPlayer;
    }
}
