package org.miriro.mod;

import net.minecraft.server.level.ServerLevel;

/**
 * Relations between Naruto NPC variants. Variants of one alliance stand together; the five villages follow
 * their current diplomacy; outlaws (hostile, rogue, Akatsuki and Sound ninja) are enemies of village shinobi.
 */
public final class NarutoNpcDiplomacy {
    private NarutoNpcDiplomacy() {
    }

    /** NPCs that answer a call for help from each other. */
    public static boolean shareResponseGroup(NarutoNpcVariant first, NarutoNpcVariant second) {
        return first.alliance() == second.alliance();
    }

    /** Alliance membership only; used where no world diplomacy is at hand (client side). */
    public static boolean areAllied(NarutoNpcVariant first, NarutoNpcVariant second) {
        return first.alliance() == second.alliance();
    }

    public static boolean areAllied(ServerLevel level, NarutoNpcVariant first, NarutoNpcVariant second) {
        if (areAllied(first, second)) {
            return true;
        }
        ShinobiVillage villageA = VillageAffiliation.of(first);
        ShinobiVillage villageB = VillageAffiliation.of(second);
        return villageA != null && villageB != null
                && VillageDiplomacyData.get(level).relation(villageA, villageB) == VillageRelation.ALLIANCE;
    }

    /** Whether NPCs of these variants attack each other on sight. */
    public static boolean areNaturalEnemies(ServerLevel level, NarutoNpcVariant first, NarutoNpcVariant second) {
        if (areAllied(level, first, second)) {
            return false;
        }
        ShinobiVillage villageA = VillageAffiliation.of(first);
        ShinobiVillage villageB = VillageAffiliation.of(second);
        if (villageA != null && villageB != null) {
            return VillageDiplomacyData.get(level).relation(villageA, villageB) == VillageRelation.WAR;
        }
        return isOutlaw(first) && villageB != null || isOutlaw(second) && villageA != null;
    }

    private static boolean isOutlaw(NarutoNpcVariant variant) {
        return variant.hostile()
                || variant.alliance() == NarutoNpcVariant.Alliance.ROGUE
                || variant.alliance() == NarutoNpcVariant.Alliance.AKATSUKI
                || variant.alliance() == NarutoNpcVariant.Alliance.SOUND;
    }
}
