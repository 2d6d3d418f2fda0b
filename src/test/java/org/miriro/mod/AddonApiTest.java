package org.miriro.mod;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** The test plays an addon mod that registers content, then drives the mod, which uses it. */
class AddonApiTest extends GameTest {
    /**
     * The second test relies on SEWISH_PROMISED_LAND never being registered, so registrations made
     * here must not use it.
     */
    private static final JutsuType COUNCIL = JutsuType.SEWISH_COUNCIL_SESSION;

    @Test
    void addonContentBehavesLikeTheModsOwn() {
        List<String> log = new ArrayList<>();
        // The item is built before registering so that assertSame can check itemFor returns this
        // exact instance.
        Item addonItem = new FireJutsuItem(new Item.Properties(), COUNCIL);
        // the addon's part: a clan whose assignment unlocks its jutsu and hands out its item, a slot action, a caster, an item
        ShinobiAddonRegistry.registerClan(ShinobiClan.SEWISH_PARODY, p -> {
            log.add("assigned " + p.m_36316_().getName());
            PlayerJutsuUnlockData.unlock(p, COUNCIL);
            p.m_150109_().m_36054_(new ItemStack(ModItems.itemFor(COUNCIL)));
        });
        ShinobiAddonRegistry.registerSlotAction("testaddon:burst", "text.naruto_shinobi_nations.screen.profile.add_slot", (p, ctrl) -> log.add("burst " + ctrl));
        ShinobiAddonRegistry.registerJutsu(COUNCIL, (p, ctrl) -> log.add("council " + ctrl));
        ShinobiAddonRegistry.registerJutsuItem(COUNCIL, () -> addonItem);
        // Without registerJutsuItem, itemFor throws IllegalArgumentException for the type, as the
        // second test expects.
        assertSame(addonItem, ModItems.itemFor(COUNCIL));

        // the mod hands out the addon clan (random roll: reveal, reset, reveal again) and runs its handler
        ServerPlayer player = game.login("AddonUser", true);
        game.run("/naruto_shinobi_nations admin skill genjutsu 250");
        // The clan roll is random, so it is retried up to 400 times; the assertion below fails if
        // no roll lands on the addon clan.
        for (int i = 0; i < 400 && !PlayerShinobiData.hasClan(player, ShinobiClan.SEWISH_PARODY); i++) {
            player.m_150109_().m_6211_(); // room for the scrolls of each roll
            game.run("/naruto_shinobi_nations identity reset");
            game.run("give shinobi_origin_scroll");
            game.run("use");
        }
        assertEquals(ShinobiClan.SEWISH_PARODY, PlayerShinobiData.getClan(player));
        // Only the roll that picks the addon clan calls its handler, so exactly one entry is
        // expected.
        assertEquals(List.of("assigned AddonUser"), log);

        // the addon item puts the addon jutsu in slot 1; the right mouse button casts it through the jutsu bar
        int slot = slotOf(player, addonItem);
        assertTrue(slot >= 0, "the handler gave the addon item");
        player.m_21008_(InteractionHand.MAIN_HAND, player.m_150109_().m_8020_(slot));
        game.run("use");
        assertEquals(COUNCIL, PlayerJutsuData.getSelectedJutsu(player));
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        game.run("mouse right press");
        game.run("mouse right release");
        // The handler receives the ctrl flag; ctrl is not held here, so it reads false.
        assertEquals("council false", log.get(log.size() - 1));

        // the addon puts its action in another slot and the bar casts it (ctrl passed on)
        game.run("mouse 5"); // another slot, whichever way the button moves
        int action = PlayerJutsuData.getSelectedSlot(player);
        // Slot 0 holds the council jutsu; the action must go to another slot or it would replace
        // it.
        assertNotEquals(0, action);
        PlayerJutsuData.assignSelectedAction(player, "testaddon:burst", Component.m_237113_("Burst"));
        // The tick runs before look so that the frame shows the assignment.
        game.run("tick");
        List<String> frame = game.run("look");
        // Slots are shown numbered from 1, so index action appears as action + 1. The label comes
        // from the registered translation key, not from the "Burst" component.
        assertTrue(frame.toString().contains((action + 1) + ". Add Slot"), frame.toString());
        game.run("key ctrl hold");
        game.run("mouse right press");
        game.run("mouse right release");
        // Releases ctrl so later input in this world runs without it.
        game.run("key ctrl");
        assertEquals("burst true", log.get(log.size() - 1));
    }

    @Test
    void unregisteredContentIsUnavailableAndBadKeysAreRefused() {
        assertFalse(ShinobiAddonRegistry.isSlotAction("testaddon:nothing"));
        assertFalse(ShinobiAddonRegistry.isAddonJutsu(JutsuType.SEWISH_PROMISED_LAND));
        assertNull(ShinobiAddonRegistry.jutsuItem(JutsuType.SEWISH_PROMISED_LAND));
        assertThrows(IllegalArgumentException.class, () -> ModItems.itemFor(JutsuType.SEWISH_PROMISED_LAND));
        assertFalse(ShinobiAddonRegistry.handleClanAssigned(game.player(), ShinobiClan.SPAIN));
        // Keys must be namespace:path in lowercase, and the translation key must not be blank.
        assertThrows(IllegalArgumentException.class, () -> ShinobiAddonRegistry.registerSlotAction("burst", "k", (p, c) -> true));
        assertThrows(IllegalArgumentException.class, () -> ShinobiAddonRegistry.registerSlotAction("Test:Burst", "k", (p, c) -> true));
        assertThrows(IllegalArgumentException.class, () -> ShinobiAddonRegistry.registerSlotAction("testaddon:x", " ", (p, c) -> true));
        assertThrows(IllegalArgumentException.class, () -> ShinobiAddonRegistry.registerClan(null, p -> { }));
        assertThrows(IllegalArgumentException.class, () -> ShinobiAddonRegistry.registerJutsu(null, (p, c) -> true));
        // A refused registration leaves nothing registered.
        assertFalse(ShinobiAddonRegistry.isSlotAction("testaddon:x"));
    }

    /**
     * Searches the 36 main inventory slots and returns -1 when the item is in none of them.
     */
    private static int slotOf(ServerPlayer player, Item item) {
        for (int i = 0; i < 36; i++) {
            if (player.m_150109_().m_8020_(i).m_150930_(item)) return i;
        }
        return -1;
    }
}
