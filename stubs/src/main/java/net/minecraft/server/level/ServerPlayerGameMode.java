// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// Here: a player's game mode.
package net.minecraft.server.level;

import net.minecraft.world.level.GameType;

public class ServerPlayerGameMode {
    private GameType mode = GameType.SURVIVAL;

    public GameType m_9290_() {
        return mode;
    }

    public boolean m_143473_(GameType mode) {
        if (mode == this.mode) return false;
        this.mode = mode;
        return true;
    }
}
