/*
 * Carries a player's skill and shinobi state from server to client: points, chakra, per-skill
 * values, clan, nature releases, kekkei genkai, unlocked jutsus, mission points, rank, the hostile
 * spawn flag and the village. encode writes the fields in a fixed order and decode reads them back
 * in exactly that order. Any field that is added, removed or moved must change both methods in
 * step. handle queues work on the network context that pushes the decoded values into
 * ClientSkillData and ClientShinobiData.
 */
package org.miriro.mod;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class ClientboundSkillDataPacket {
    private final int availablePoints;
    private final int chakra;
    private final int maxChakra;
    private final Map<SkillType, Integer> skills;
    private final int jutsuPoints;
    private final String clanKey;
    private final List<ShinobiClan> clans;
    private final List<NatureRelease> natureReleases;
    private final List<KekkeiGenkai> kekkeiGenkai;
    private final List<JutsuType> unlockedJutsus;
    private final int missionPoints;
    private final String rankKey;
    private final boolean hostileNinjaSpawns;
    private final String villageKey;

    /**
     * Keeps the given map and lists as the same references without copying. On the decoding side
     * the map is an EnumMap filled for every SkillType, and each list holds only the keys that
     * resolved.
     */
    public ClientboundSkillDataPacket(int availablePoints, int chakra, int maxChakra, Map<SkillType, Integer> skills, int jutsuPoints, String clanKey, List<ShinobiClan> clans, List<NatureRelease> natureReleases, List<KekkeiGenkai> kekkeiGenkai, List<JutsuType> unlockedJutsus, int missionPoints, String rankKey, boolean hostileNinjaSpawns, String villageKey) {
        this.availablePoints = availablePoints;
        this.chakra = chakra;
        this.maxChakra = maxChakra;
        this.skills = skills;
        this.jutsuPoints = jutsuPoints;
        this.clanKey = clanKey;
        this.clans = clans;
        this.natureReleases = natureReleases;
        this.kekkeiGenkai = kekkeiGenkai;
        this.unlockedJutsus = unlockedJutsus;
        this.missionPoints = missionPoints;
        this.rankKey = rankKey;
        this.hostileNinjaSpawns = hostileNinjaSpawns;
        this.villageKey = villageKey;
    }

    public static void encode(ClientboundSkillDataPacket packet, FriendlyByteBuf buffer) {
        buffer.writeInt(packet.availablePoints);
        buffer.writeInt(packet.chakra);
        buffer.writeInt(packet.maxChakra);
        // Writes one int per SkillType constant in declaration order, using 0 for any type missing
        // from the map. No count is written, so both sides need the same SkillType constants in
        // the same order, or every later field is misread. For example, a map holding one of three
        // types writes three ints, two of them 0.
        for (SkillType type : SkillType.values()) {
            buffer.writeInt(packet.skills.getOrDefault(type, 0));
        }
        buffer.writeInt(packet.jutsuPoints);
        buffer.m_130070_(packet.clanKey);
        // Each list is written as an int count followed by one key per element. decode uses that
        // count to know how many keys to read before moving on.
        buffer.writeInt(packet.clans.size());
        for (ShinobiClan clan : packet.clans) {
            buffer.m_130070_(clan.key());
        }
        buffer.writeInt(packet.natureReleases.size());
        for (NatureRelease natureRelease : packet.natureReleases) {
            buffer.m_130070_(natureRelease.key());
        }
        buffer.writeInt(packet.kekkeiGenkai.size());
        for (KekkeiGenkai kekkeiGenkai : packet.kekkeiGenkai) {
            buffer.m_130070_(kekkeiGenkai.key());
        }
        buffer.writeInt(packet.unlockedJutsus.size());
        for (JutsuType jutsuType : packet.unlockedJutsus) {
            buffer.m_130070_(jutsuType.key());
        }
        buffer.writeInt(packet.missionPoints);
        buffer.m_130070_(packet.rankKey);
        buffer.writeBoolean(packet.hostileNinjaSpawns);
        // The village key uses the limit 16, and the read at the end of decode passes the same 16.
        buffer.m_130072_(packet.villageKey, 16);
    }

    public static ClientboundSkillDataPacket decode(FriendlyByteBuf buffer) {
        int availablePoints = buffer.readInt();
        int chakra = buffer.readInt();
        int maxChakra = buffer.readInt();
        // Because this map is filled for every SkillType, the client always gets an entry for each
        // type, even where the server map had none.
        Map<SkillType, Integer> skills = new EnumMap<>(SkillType.class);
        for (SkillType type : SkillType.values()) {
            skills.put(type, buffer.readInt());
        }
        int jutsuPoints = buffer.readInt();
        String clanKey = buffer.m_130277_();
        int clanCount = buffer.readInt();
        List<ShinobiClan> clans = new ArrayList<>();
        // A key that fromKey cannot resolve is still read, so the stream stays aligned, but it is
        // left out of the list. The list can therefore be shorter than clanCount: three keys with
        // one unknown give two clans.
        for (int i = 0; i < clanCount; i++) {
            ShinobiClan clan = ShinobiClan.fromKey(buffer.m_130277_());
            if (clan != null) {
                clans.add(clan);
            }
        }
        int natureReleaseCount = buffer.readInt();
        List<NatureRelease> natureReleases = new ArrayList<>();
        // Applies the same skip-unresolved rule as for clans, so these lists may also come out
        // shorter than their written counts.
        for (int i = 0; i < natureReleaseCount; i++) {
            NatureRelease natureRelease = NatureRelease.fromKey(buffer.m_130277_());
            if (natureRelease != null) {
                natureReleases.add(natureRelease);
            }
        }
        int kekkeiGenkaiCount = buffer.readInt();
        List<KekkeiGenkai> kekkeiGenkai = new ArrayList<>();
        for (int i = 0; i < kekkeiGenkaiCount; i++) {
            KekkeiGenkai value = KekkeiGenkai.fromKey(buffer.m_130277_());
            if (value != null) {
                kekkeiGenkai.add(value);
            }
        }
        int unlockedJutsuCount = buffer.readInt();
        List<JutsuType> unlockedJutsus = new ArrayList<>();
        for (int i = 0; i < unlockedJutsuCount; i++) {
            JutsuType jutsuType = JutsuType.fromKey(buffer.m_130277_());
            if (jutsuType != null) {
                unlockedJutsus.add(jutsuType);
            }
        }
        // These trailing reads must follow the four lists in the same order encode wrote them:
        // mission points, rank key, spawn flag, village key.
        int missionPoints = buffer.readInt();
        String rankKey = buffer.m_130277_();
        boolean hostileNinjaSpawns = buffer.readBoolean();
        String villageKey = buffer.m_130136_(16);
        return new ClientboundSkillDataPacket(availablePoints, chakra, maxChakra, skills, jutsuPoints, clanKey, clans, natureReleases, kekkeiGenkai, unlockedJutsus, missionPoints, rankKey, hostileNinjaSpawns, villageKey);
    }

    public static void handle(ClientboundSkillDataPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // Both client stores are updated inside one queued task, not on the network thread, so the
        // values from a single packet are applied together.
        context.enqueueWork(() -> {
            ClientSkillData.set(packet.availablePoints, packet.chakra, packet.maxChakra, packet.skills);
            ClientShinobiData.set(packet.clanKey, packet.clans, packet.jutsuPoints, packet.natureReleases, packet.kekkeiGenkai, packet.unlockedJutsus, packet.missionPoints, packet.rankKey, packet.hostileNinjaSpawns, packet.villageKey);
        });
        // Marks the packet handled at once, while the queued work runs later.
        context.setPacketHandled(true);
    }
}
