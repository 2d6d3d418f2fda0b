/*
 * Sends the client the roster of one affiliation: its name, an organization flag, the players with
 * their UUIDs and names, and the NPCs with a variant key and a uniqueness flag. Encode writes each
 * list with a per-element lambda, and decode reads it back with a lambda that takes the same
 * fields in the same order. The handler opens the roster screen from the decoded record.
 */
package org.miriro.mod;

import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

import org.miriro.mod.client.AffiliationRosterScreen;

public record ClientboundAffiliationRosterPacket(
        String affiliationName,
        boolean organization,
        List<ClientboundAffiliationRosterPacket.PlayerEntry> players,
        List<ClientboundAffiliationRosterPacket.NpcEntry> npcs
) {
    public static void encode(ClientboundAffiliationRosterPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130072_(packet.affiliationName, 64);
        buffer.writeBoolean(packet.organization);
        // Each player element is the UUID followed by the name (bound 64), and the reader at
        // decode builds PlayerEntry in that same order.
        buffer.m_236828_(packet.players, (buf, entry) -> {
            buf.m_130077_(entry.uuid);
            buf.m_130072_(entry.name, 64);
        });
        // Each NPC element is the variant key (bound 64) followed by the unique flag, and it must
        // stay in step with the NpcEntry reader in decode.
        buffer.m_236828_(packet.npcs, (buf, entry) -> {
            buf.m_130072_(entry.variantKey, 64);
            buf.writeBoolean(entry.unique);
        });
    }

    public static ClientboundAffiliationRosterPacket decode(FriendlyByteBuf buffer) {
        String affiliationName = buffer.m_130136_(64);
        boolean organization = buffer.readBoolean();
        // Players are read before NPCs because encode writes the two lists in that order.
        List<PlayerEntry> players = buffer.m_236845_(buf -> new PlayerEntry(buf.m_130259_(), buf.m_130136_(64)));
        List<NpcEntry> npcs = buffer.m_236845_(buf -> new NpcEntry(buf.m_130136_(64), buf.readBoolean()));
        return new ClientboundAffiliationRosterPacket(affiliationName, organization, players, npcs);
    }

    public static void handle(ClientboundAffiliationRosterPacket packet, Supplier<NetworkEvent.Context> context) {
        // The context is fetched from the supplier on each use, and the screen opens on the
        // client's main thread through enqueueWork.
        context.get().enqueueWork(() -> AffiliationRosterScreen.open(packet));
        context.get().setPacketHandled(true);
    }

    public record PlayerEntry(UUID uuid, String name) {
    }

    public record NpcEntry(String variantKey, boolean unique) {
    }
}
