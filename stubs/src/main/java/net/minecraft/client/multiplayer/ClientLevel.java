// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// Here: the client's copy of a level (f_46443_ is true): the local player and client-only entities added by id;
// the host keeps its game time in step with the server level, and its blocks are the server level's (as chunk data brings them).
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class ClientLevel extends Level {
    private final Map<Integer, Entity> byClientId = new HashMap<>();

    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    /** Host: the server level whose blocks this copy shows. */
    public Level blockSource;

    @Override
    public BlockState m_8055_(BlockPos pos) {
        return blockSource != null ? blockSource.m_8055_(pos) : super.m_8055_(pos);
    }

    /** Host: follow the server level's clock. */
    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    public void m_104627_(int id, Entity entity) {
        // An entity already under this id is not removed first, unlike the host, which discards
        // it.
        byClientId.put(id, entity);
        m_7967_(entity);
    }

    public void m_171642_(int id, Entity.RemovalReason reason) {
        Entity entity = byClientId.remove(id);
        if (entity != null) {
            entity.m_142687_(reason);
            entities.remove(entity);
        }
    }

    @Override
    public List<AbstractClientPlayer> m_6907_() {
        List<AbstractClientPlayer> players = new ArrayList<>();
        for (Entity entity : entities()) {
            if (entity instanceof AbstractClientPlayer player) {
                players.add(player);
            }
        }
        return players;
    }

    public Iterable<Entity> m_104735_() {
        return entities();
    }
}
