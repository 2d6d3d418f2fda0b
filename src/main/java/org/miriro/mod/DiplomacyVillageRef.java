/*
 * Represents one side in diplomacy under a single string key, as either a standard ShinobiVillage
 * or a custom affiliation group of kind VILLAGE. Standard refs use the village key and carry no
 * group id or owner. Custom refs use "custom:" plus the group UUID and keep the group's id, name
 * and owner. forPlayer, resolve and targets build refs, and the instance methods branch on whether
 * standardVillage is set to consult governance data or group ownership.
 */
package org.miriro.mod;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public record DiplomacyVillageRef(
        String key,
        String name,
        ShinobiVillage standardVillage,
        UUID customGroupId,
        UUID owner
) {
    private static final String CUSTOM_PREFIX = "custom:";

    public static DiplomacyVillageRef forPlayer(ServerPlayer player) {
        ShinobiVillage standard = PlayerNinjaProgressData.village(player);
        // A standard village takes precedence; only players without one are checked for a custom
        // group, and a group of any other kind gives null.
        if (standard != null) {
            return established(standard);
        }
        UUID groupId = PlayerNinjaProgressData.customGroup(player);
        AffiliationWorldData.Group group = AffiliationWorldData.get(player.m_284548_()).group(groupId);
        return group != null && group.kind() == AffiliationWorldData.GroupKind.VILLAGE ? custom(group) : null;
    }

    public static DiplomacyVillageRef resolve(ServerLevel level, String key) {
        // Standard keys are tried first, so a key that matches a ShinobiVillage never reaches the
        // custom branch.
        ShinobiVillage standard = ShinobiVillage.fromKey(key);
        if (standard != null) {
            return established(standard);
        }
        if (key == null || !key.startsWith(CUSTOM_PREFIX)) {
            return null;
        }
        // A suffix that is not a valid UUID makes UUID.fromString throw IllegalArgumentException,
        // which ends in null just like an unknown group.
        try {
            AffiliationWorldData.Group group = AffiliationWorldData.get(level).group(UUID.fromString(key.substring(CUSTOM_PREFIX.length())));
            return group != null && group.kind() == AffiliationWorldData.GroupKind.VILLAGE ? custom(group) : null;
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    /**
     * Lists the custom village groups first, in the order groups() yields them, and then every
     * standard village.
     */
    public static List<DiplomacyVillageRef> targets(ServerLevel level, DiplomacyVillageRef own) {
        List<DiplomacyVillageRef> result = new ArrayList<>();
        for (AffiliationWorldData.Group group : AffiliationWorldData.get(level).groups()) {
            if (group.kind() != AffiliationWorldData.GroupKind.VILLAGE) {
                continue;
            }
            result.add(custom(group));
        }
        for (ShinobiVillage village : ShinobiVillage.values()) {
            result.add(established(village));
        }
        return result;
    }

    public boolean isActiveKage(ServerPlayer player) {
        // A standard village needs the player to be an active kage who belongs to this very
        // village. For a custom village, owning a group that is still a VILLAGE is enough.
        if (standardVillage != null) {
            return VillageGovernanceData.get(player.m_284548_()).isActiveKage(player)
                    && PlayerNinjaProgressData.village(player) == standardVillage;
        }
        AffiliationWorldData.Group group = AffiliationWorldData.get(player.m_284548_()).group(customGroupId);
        return group != null && group.kind() == AffiliationWorldData.GroupKind.VILLAGE && group.isOwner(player.m_20148_());
    }

    public UUID activePlayerKage(ServerLevel level) {
        // Custom refs answer with the owner captured when the ref was built, without reading the
        // group data again.
        return standardVillage != null ? VillageGovernanceData.get(level).activePlayerKage(standardVillage) : owner;
    }

    public Component displayComponent() {
        return standardVillage != null ? standardVillage.displayComponent() : Component.m_237113_(name);
    }

    public boolean isEstablished() {
        return standardVillage != null;
    }

    public static String customKey(UUID id) {
        return CUSTOM_PREFIX + id;
    }

    private static DiplomacyVillageRef established(ShinobiVillage village) {
        // The name is the plain string of the village's display component; group id and owner stay
        // null.
        return new DiplomacyVillageRef(village.key(), village.displayComponent().getString(), village, null, null);
    }

    private static DiplomacyVillageRef custom(AffiliationWorldData.Group group) {
        return new DiplomacyVillageRef(customKey(group.id()), group.name(), null, group.id(), group.owner());
    }
}
