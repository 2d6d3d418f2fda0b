package org.miriro.mod;

import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import standin.Launcher;

/** Base of the tests: the mod started once, the way the launcher starts it. */
abstract class GameTest {
    /**
     * One launcher is shared by every test class, so world state carries over between tests; this
     * is why tests put back what they change.
     */
    protected static final Launcher game = Launcher.start(System.out);
    protected static final String NSN = "/naruto_shinobi_nations ";

    /** Plays the lines as the current player and returns everything printed, joined. */
    protected static String run(String... lines) {
        StringBuilder out = new StringBuilder();
        // Each line's output ends with '\n', which the endsWith checks count on.
        for (String line : lines) out.append(String.join("\n", game.run(line))).append('\n');
        return out.toString();
    }

    /** A fresh operator standing alone at x, looking along +z, who runs the given operator commands (NSN prefix added). */
    protected static ServerPlayer fresh(String name, int x, String... commands) {
        ServerPlayer player = game.login(name, true);
        // Adding 0.5 centres the player on the block; each test uses its own x to stay apart from
        // the others.
        player.m_6021_(x + 0.5, 64.0, 0.5);
        game.switchTo(name);
        for (String command : commands) run(NSN + command);
        return player;
    }

    /** A fresh operator as above, with full chakra. */
    protected static ServerPlayer shinobi(String name, int x, String... commands) {
        ServerPlayer player = fresh(name, x, commands);
        PlayerSkillData.restoreChakra(player, 1_000_000);
        return player;
    }

    /** A fresh operator made the active Kage of the village (undo with demote). */
    protected static ServerPlayer kage(String name, String village) {
        ServerPlayer player = game.login(name, true);
        // 950000 mission points are enough for Kage; demote takes the same amount back.
        run(NSN + "village set " + name + " " + village, NSN + "mp add " + name + " 950000");
        assertTrue(VillageGovernanceData.get(player.m_284548_()).isActiveKage(player));
        return player;
    }

    protected static void demote(ServerPlayer player) {
        PlayerNinjaProgressData.addMissionPoints(player, -950000);
    }

    protected static boolean holds(ServerPlayer player, Item item) {
        return player.m_150109_().m_36063_(new ItemStack(item));
    }
}
