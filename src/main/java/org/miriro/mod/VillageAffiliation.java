package org.miriro.mod;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.projectile.Projectile;

/**
 * Resolves village affiliation and diplomacy between entities.
 *
 * <p>Projectiles and tamed animals inherit their owner's affiliation. Built-in
 * villages use {@link VillageDiplomacyData}; custom village groups use
 * {@link DynamicVillageDiplomacyData}.
 */
public final class VillageAffiliation {
    private VillageAffiliation() {
    }

    /**
     * @return the static village represented by {@code variant}, or {@code null}
     * for non-village factions.
     */
    public static ShinobiVillage of(NarutoNpcVariant variant) {
        return switch (variant.faction()) {
            case LEAF -> ShinobiVillage.LEAF;
            case SAND -> ShinobiVillage.SAND;
            case MIST -> ShinobiVillage.MIST;
            case CLOUD -> ShinobiVillage.CLOUD;
            case STONE -> ShinobiVillage.STONE;
            default -> null;
        };
    }

    /**
     * Resolves an entity or its owner to a village.
     * Projectiles and tamed animals inherit the owner's affiliation;
     * other entities return null.
     */
    public static ShinobiVillage of(Entity entity) {
        if (entity instanceof ServerPlayer player) {
            return PlayerNinjaProgressData.village(player);
        }
        if (entity instanceof NarutoNpcEntity npc) {
            return of(npc.getVariant());
        }
        if (entity instanceof Projectile projectile && projectile.m_19749_() != null) {
            return of(projectile.m_19749_());
        }
        if (entity instanceof TamableAnimal pet && pet.m_269323_() != null) {
            return of(pet.m_269323_());
        }
        return null;
    }

    /**
     * @return true when the two actors/owners are protected allies. Akatsuki
     * members and same-village members qualify; different villages qualify only
     * when the village-pair relation is ALLIANCE. A player is never allied with
     * NPCs of their former village.
     */
    public static boolean areProtectedAllies(ServerLevel level, Entity first, Entity second) {
        Entity actorOne = affiliationOwner(first);
        Entity actorTwo = affiliationOwner(second);

        if (actorOne instanceof ServerPlayer p && actorTwo instanceof NarutoNpcEntity npc
                && VillageBoundaryManager.isFormerVillageEnemy(p, of(npc.getVariant()))) {
            return false;
        }
        if (actorTwo instanceof ServerPlayer p && actorOne instanceof NarutoNpcEntity npc
                && VillageBoundaryManager.isFormerVillageEnemy(p, of(npc.getVariant()))) return false;

        if (areAkatsukiAllies(actorOne, actorTwo)) return true;

        // Players in a custom village group resolve to that group's diplomacy key.
        String keyA = diplomacyKey(actorOne);
        String keyB = diplomacyKey(actorTwo);
        if (keyA == null || keyB == null) return false;
        if (keyA.equals(keyB)) return true;
        ShinobiVillage villageA = ShinobiVillage.fromKey(keyA);
        ShinobiVillage villageB = ShinobiVillage.fromKey(keyB);
        return villageA != null && villageB != null
                ? VillageDiplomacyData.get(level).relation(villageA, villageB) == VillageRelation.ALLIANCE
                : DynamicVillageDiplomacyData.get(level).relation(keyA, keyB) == VillageRelation.ALLIANCE;
    }

    /**
     * True only when the two resolved villages differ and their relation is WAR.
     */
    public static boolean areAtWar(ServerLevel level, Entity first, Entity second) {
        String keyA = diplomacyKey(affiliationOwner(first));
        String keyB = diplomacyKey(affiliationOwner(second));
        if (keyA == null || keyB == null || keyA.equals(keyB)) return false;
        ShinobiVillage villageA = ShinobiVillage.fromKey(keyA);
        ShinobiVillage villageB = ShinobiVillage.fromKey(keyB);
        return villageA != null && villageB != null
                ? VillageDiplomacyData.get(level).relation(villageA, villageB) == VillageRelation.WAR
                : DynamicVillageDiplomacyData.get(level).relation(keyA, keyB) == VillageRelation.WAR;
    }

    /**
     * Rogue NPCs as {@code second} are always enemies; otherwise hostility
     * follows war relations.
     */
    public static boolean isEnemy(ServerLevel level, Entity first, Entity second) {
        if (second instanceof NarutoNpcEntity npc
                && npc.getVariant().faction() == NarutoNpcVariant.Faction.ROGUE) return true;
        return areAtWar(level, first, second);
    }

    private static boolean areAkatsukiAllies(Entity one, Entity two) {
        boolean oneAkatsuki = one instanceof ServerPlayer player && AffiliationManager.isAkatsukiMember(player)
                || one instanceof NarutoNpcEntity npc && npc.getVariant().faction() == NarutoNpcVariant.Faction.AKATSUKI;
        boolean twoAkatsuki = two instanceof ServerPlayer player && AffiliationManager.isAkatsukiMember(player)
                || two instanceof NarutoNpcEntity npc && npc.getVariant().faction() == NarutoNpcVariant.Faction.AKATSUKI;
        return oneAkatsuki && twoAkatsuki;
    }

    private static Entity affiliationOwner(Entity entity) {
        if (entity instanceof Projectile projectile && projectile.m_19749_() != null) return projectile.m_19749_();
        if (entity instanceof TamableAnimal pet && pet.m_269323_() != null) return pet.m_269323_();
        return entity;
    }

    private static String diplomacyKey(Entity entity) {
        if (entity instanceof ServerPlayer player) {
            ShinobiVillage village = PlayerNinjaProgressData.village(player);
            if (village != null) return village.key();
            UUID customId = PlayerNinjaProgressData.customGroup(player);
            AffiliationWorldData.Group custom = AffiliationWorldData.get(player.m_284548_()).group(customId);
            return custom == null || custom.kind() != AffiliationWorldData.GroupKind.VILLAGE
                    ? null : DiplomacyVillageRef.customKey(custom.id());
        }
        if (entity instanceof NarutoNpcEntity npc) {
            ShinobiVillage village = of(npc.getVariant());
            return village == null ? null : village.key();
        }
        return null;
    }

    /**
     * Entity to blame for a damage event: the causing entity if present,
     * otherwise the owner of a projectile or tamed animal, otherwise the
     * direct entity.
     */
    public static Entity responsibleEntity(Entity directAttacker, Entity caused) {
        if (caused != null) return caused;
        if (directAttacker instanceof Projectile projectile && projectile.m_19749_() != null) {
            return projectile.m_19749_();
        }
        if (directAttacker instanceof TamableAnimal tamable && tamable.m_269323_() != null) {
            return tamable.m_269323_();
        }
        return directAttacker;
    }
}
