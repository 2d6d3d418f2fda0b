// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// Here: the running server: one ServerLevel per dimension key (overworld first), the player list with op levels,
// the command dispatcher, a temporary world folder, and tickOnce() which runs one game tick with Forge's tick events.
// The host builds it with new MinecraftServer(dimensionKeys), logs players in with addPlayer(name, op) (no events
// fired there; the launcher fires login), runs commands with runCommand and calls tickOnce() per tick.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.network.NetworkEvent;

public class MinecraftServer {
    public static final long SEED = 20_260_101L;

    private final Map<String, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final GameProfileCache profileCache = new GameProfileCache();
    private final Commands commands = new Commands();
    private final Path worldFolder;

    /** A server with the overworld plus one level for each given dimension key. */
    public MinecraftServer(List<ResourceKey<Level>> dimensions) {
        addLevel(Level.f_46428_);
        for (ResourceKey<Level> key : dimensions) addLevel(key);
        try {
            this.worldFolder = Files.createTempDirectory("standin-world");
            Runtime.getRuntime().addShutdownHook(new Thread(this::deleteWorldFolder));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The world folder is this run's only: gone when the process ends. */
    private void deleteWorldFolder() {
        try (var files = Files.walk(worldFolder)) {
            files.sorted(java.util.Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        } catch (IOException e) {
            // left behind in the temp folder
        }
    }

    private void addLevel(ResourceKey<Level> key) {
        levels.putIfAbsent(id(key), new ServerLevel(this, key, SEED));
    }

    private static String id(ResourceKey<Level> key) {
        return key.m_135782_().toString();
    }

    // ---- levels
    public ServerLevel m_129783_() { return levels.get(id(Level.f_46428_)); }
    public ServerLevel m_129880_(ResourceKey<Level> key) { return key == null ? null : levels.get(id(key)); }
    public Iterable<ServerLevel> m_129785_() { return List.copyOf(levels.values()); }

    public Set<ResourceKey<Level>> m_129784_() {
        Set<ResourceKey<Level>> keys = new LinkedHashSet<>();
        for (ServerLevel level : levels.values()) keys.add(level.m_46472_());
        return keys;
    }

    // ---- players, profiles, commands, files
    public PlayerList m_6846_() { return playerList; }
    public GameProfileCache m_129927_() { return profileCache; }
    public Commands commands() { return commands; }

    public Path m_129843_(LevelResource resource) {
        return worldFolder.resolve(resource.m_78187_()).normalize();
    }

    /** Logs a player in at the overworld spawn (op players get permission level 4). Fires no events. */
    public ServerPlayer addPlayer(String name, boolean op) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        GameProfile profile = new GameProfile(id, name);
        ServerLevel overworld = m_129783_();
        ServerPlayer player = new ServerPlayer(this, overworld, profile);
        BlockPos spawn = overworld.m_220360_();
        player.m_7678_(spawn.m_123341_() + 0.5D, spawn.m_123342_(), spawn.m_123343_() + 0.5D, 0.0F, 0.0F);
        overworld.m_7967_(player);
        profileCache.m_11010_(profile);
        playerList.add(player);
        playerList.setOpLevel(id, op ? 4 : 0);
        return player;
    }

    /** A fresh player for the same profile at the overworld spawn, in place of the old one (the caller fires PlayerEvent.Clone). */
    public ServerPlayer respawn(ServerPlayer old) {
        playerList.remove(old);
        old.m_146870_();
        ServerLevel overworld = m_129783_();
        ServerPlayer player = new ServerPlayer(this, overworld, old.m_36316_());
        BlockPos spawn = overworld.m_220360_();
        player.m_7678_(spawn.m_123341_() + 0.5D, spawn.m_123342_(), spawn.m_123343_() + 0.5D, 0.0F, 0.0F);
        player.f_8941_.m_143473_(old.f_8941_.m_9290_());
        overworld.m_7967_(player);
        playerList.add(player);
        return player;
    }

    /** Runs a command line as the player, with the player's permission level. */
    public int runCommand(ServerPlayer player, String line) {
        return commands.execute(player.m_20203_(), line);
    }

    /** One game tick: queued network work, ServerTickEvent START, each level's tick, ServerTickEvent END. */
    public void tickOnce() {
        NetworkEvent.runServerWork();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        for (ServerLevel level : new ArrayList<>(levels.values())) level.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
    }
}
