/*
 * Registers the mod's entity types in a Forge DeferredRegister under the naruto_shinobi_nations
 * namespace, keeping one RegistryObject handle per type. Each handle wraps a supplier lambda that
 * runs its EntityType.Builder chain only when Forge fires registration, so no entity type is built
 * while this class initializes. ENTITY_TYPES has to be attached to the mod event bus before that
 * phase or none of the 35 entries will exist. A handle's get() works only after registration has
 * finished. Every entry has the same shape: a constructor reference and a MobCategory go into
 * m_20704_, a few chained calls follow, and m_20712_ closes the chain with the full namespaced id.
 */
package org.miriro.mod;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModEntities {
    /**
     * The class holds only static registration state, so the private constructor keeps it from
     * ever being instantiated.
     */
    private ModEntities() {
    }

    /**
     * This field must be declared above every RegistryObject field, because Java runs static
     * initializers in the order they appear in the source. If it were moved below them, it would
     * still be null when the first register call runs, and class initialization would fail. The
     * second argument is the namespace given to every name registered here. Forge rejects a name
     * that is registered twice on the same DeferredRegister, so each string passed to register
     * must be unique in this class.
     */
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES,
            "naruto_shinobi_nations");

    /**
     * Registered as "bijuu", so its id is the namespace plus that name:
     * naruto_shinobi_nations:bijuu. That is exactly the string handed to m_20712_ at the end of
     * the chain. Every entry in the class keeps this pairing, so renaming an entry means changing
     * both strings together. This is the only entry filed under MobCategory.MONSTER; its m_20702_
     * argument of 256 is second only to the 512 passed by TRUE_SEVERAL_THOUSAND_HANDS.
     */
    public static final RegistryObject<EntityType<BijuuEntity>> BIJUU =
            ENTITY_TYPES.register("bijuu", () -> EntityType.Builder.<BijuuEntity>m_20704_(BijuuEntity::new, MobCategory.MONSTER)
                    .m_20699_(10.6f, 7.8f)
                    .m_20702_(256)
                    .m_20717_(1)
                    .m_20719_()
                    .m_20712_("naruto_shinobi_nations:bijuu"));

    /**
     * Filed under MobCategory.MISC, as most entries here are. Like BIJUU, it includes the
     * m_20719_() call, which the next five entries leave out.
     */
    public static final RegistryObject<EntityType<BijuuBombEntity>> BIJUU_BOMB =
            ENTITY_TYPES.register("bijuu_bomb", () -> EntityType.Builder.<BijuuBombEntity>m_20704_(BijuuBombEntity::new, MobCategory.MISC)
                    .m_20699_(2.2f, 2.2f)
                    .m_20702_(192)
                    .m_20717_(1)
                    .m_20719_()
                    .m_20712_("naruto_shinobi_nations:bijuu_bomb"));

    /**
     * The 64 passed to m_20702_ is the smallest such value in the class; the others range from 80
     * up to 512. The two equal 0.35f arguments follow the pattern most MISC entries use, with the
     * same value given twice to m_20699_.
     */
    public static final RegistryObject<EntityType<HomingFireballEntity>> HOMING_FIREBALL =
            ENTITY_TYPES.register("homing_fireball", () -> EntityType.Builder.<HomingFireballEntity>m_20704_(HomingFireballEntity::new, MobCategory.MISC)
                    .m_20699_(0.35f, 0.35f)
                    .m_20702_(64)
                    .m_20717_(1)
                    .m_20712_("naruto_shinobi_nations:homing_fireball"));

    public static final RegistryObject<EntityType<FireDragonProjectileEntity>> FIRE_DRAGON_PROJECTILE =
            ENTITY_TYPES.register("fire_dragon_projectile", () -> EntityType.Builder.<FireDragonProjectileEntity>m_20704_(FireDragonProjectileEntity::new, MobCategory.MISC)
                    .m_20699_(0.9f, 0.9f)
                    .m_20702_(96)
                    .m_20717_(1)
                    .m_20712_("naruto_shinobi_nations:fire_dragon_projectile"));

    public static final RegistryObject<EntityType<FireNovaShardEntity>> FIRE_NOVA_SHARD =
            ENTITY_TYPES.register("fire_nova_shard", () -> EntityType.Builder.<FireNovaShardEntity>m_20704_(FireNovaShardEntity::new, MobCategory.MISC)
                    .m_20699_(0.7f, 0.7f)
                    .m_20702_(96)
                    .m_20717_(1)
                    .m_20712_("naruto_shinobi_nations:fire_nova_shard"));

    /**
     * Like the entries around it, this one ends without m_20719_() and passes 1 to m_20717_. Its
     * only distinct values are the 2.5f pair and 128.
     */
    public static final RegistryObject<EntityType<DaytimeTigerEntity>> DAYTIME_TIGER =
            ENTITY_TYPES.register("daytime_tiger", () -> EntityType.Builder.<DaytimeTigerEntity>m_20704_(DaytimeTigerEntity::new, MobCategory.MISC)
                    .m_20699_(2.5f, 2.5f)
                    .m_20702_(128)
                    .m_20717_(1)
                    .m_20712_("naruto_shinobi_nations:daytime_tiger"));

    public static final RegistryObject<EntityType<LeafDragonGodEntity>> LEAF_DRAGON_GOD =
            ENTITY_TYPES.register("leaf_dragon_god", () -> EntityType.Builder.<LeafDragonGodEntity>m_20704_(LeafDragonGodEntity::new, MobCategory.MISC)
                    .m_20699_(6.0f, 6.0f)
                    .m_20702_(128)
                    .m_20717_(1)
                    .m_20712_("naruto_shinobi_nations:leaf_dragon_god"));

    /**
     * Its equal pair of 12.0f is the largest equal pair given to m_20699_ in the class. It is also
     * one of seven entries that call m_20719_() before m_20712_.
     */
    public static final RegistryObject<EntityType<NightGuyEntity>> NIGHT_GUY =
            ENTITY_TYPES.register("night_guy", () -> EntityType.Builder.<NightGuyEntity>m_20704_(NightGuyEntity::new, MobCategory.MISC)
                    .m_20699_(12.0f, 12.0f)
                    .m_20702_(192)
                    .m_20717_(1)
                    .m_20719_()
                    .m_20712_("naruto_shinobi_nations:night_guy"));

    /**
     * This entry, WIND_SLASH, BOULDER_SHOT and NINJA_TOOL_PROJECTILE all pass 80 to m_20702_. They
     * differ only in the equal pair given to m_20699_: 0.7f, 0.8f, 1.0f and 0.3f.
     */
    public static final RegistryObject<EntityType<WaterBladeEntity>> WATER_BLADE =
            ENTITY_TYPES.register("water_blade", () -> EntityType.Builder.<WaterBladeEntity>m_20704_(WaterBladeEntity::new, MobCategory.MISC)
                    .m_20699_(0.7f, 0.7f)
                    .m_20702_(80)
                    .m_20717_(1)
                    .m_20712_("naruto_shinobi_nations:water_blade"));

    public static final RegistryObject<EntityType<WindSlashEntity>> WIND_SLASH =
            ENTITY_TYPES.register("wind_slash", () -> EntityType.Builder.<WindSlashEntity>m_20704_(WindSlashEntity::new, MobCategory.MISC)
                    .m_20699_(0.8f, 0.8f)
                    .m_20702_(80)
                    .m_20717_(1)
                    .m_20712_("naruto_shinobi_nations:wind_slash"));

    public static final RegistryObject<EntityType<BoulderShotEntity>> BOULDER_SHOT =
            ENTITY_TYPES.register("boulder_shot", () -> EntityType.Builder.<BoulderShotEntity>m_20704_(BoulderShotEntity::new, MobCategory.MISC)
                    .m_20699_(1.0f, 1.0f)
                    .m_20702_(80)
                    .m_20717_(1)
                    .m_20712_("naruto_shinobi_nations:boulder_shot"));

    public static final RegistryObject<EntityType<NinjaToolProjectileEntity>> NINJA_TOOL_PROJECTILE =
            ENTITY_TYPES.register("ninja_tool_projectile", () -> EntityType.Builder.<NinjaToolProjectileEntity>m_20704_(NinjaToolProjectileEntity::new, MobCategory.MISC)
                    .m_20699_(0.3f, 0.3f)
                    .m_20702_(80)
                    .m_20717_(1)
                    .m_20712_("naruto_shinobi_nations:ninja_tool_projectile"));

    /**
     * Shares the 0.3f pair with NINJA_TOOL_PROJECTILE but passes 128 rather than 80 to m_20702_.
     */
    public static final RegistryObject<EntityType<FlyingRaijinKunaiEntity>> FLYING_RAIJIN_KUNAI =
            ENTITY_TYPES.register("flying_raijin_kunai", () -> EntityType.Builder.<FlyingRaijinKunaiEntity>m_20704_(FlyingRaijinKunaiEntity::new, MobCategory.MISC)
                    .m_20699_(0.3f, 0.3f)
                    .m_20702_(128)
                    .m_20717_(1)
                    .m_20712_("naruto_shinobi_nations:flying_raijin_kunai"));

    /**
     * One of only two entries that pass 2 to m_20717_ instead of 1; the other is NARUTO_NPC. Both
     * are filed under MobCategory.CREATURE and pass 0.6f and 1.8f to m_20699_. MIRAGE_CLONE uses
     * the same pair but keeps MISC and 1.
     */
    public static final RegistryObject<EntityType<WoodCloneEntity>> WOOD_CLONE =
            ENTITY_TYPES.register("wood_clone", () -> EntityType.Builder.<WoodCloneEntity>m_20704_(WoodCloneEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.6f, 1.8f)
                    .m_20702_(96)
                    .m_20717_(2)
                    .m_20712_("naruto_shinobi_nations:wood_clone"));

    public static final RegistryObject<EntityType<WoodDragonProjectileEntity>> WOOD_DRAGON_PROJECTILE =
            ENTITY_TYPES.register("wood_dragon_projectile", () -> EntityType.Builder.<WoodDragonProjectileEntity>m_20704_(WoodDragonProjectileEntity::new, MobCategory.MISC)
                    .m_20699_(1.4f, 1.4f)
                    .m_20702_(128)
                    .m_20717_(1)
                    .m_20712_("naruto_shinobi_nations:wood_dragon_projectile"));

    public static final RegistryObject<EntityType<CuttingWoodProjectileEntity>> CUTTING_WOOD_PROJECTILE =
            ENTITY_TYPES.register("cutting_wood_projectile", () -> EntityType.Builder.<CuttingWoodProjectileEntity>m_20704_(CuttingWoodProjectileEntity::new, MobCategory.MISC)
                    .m_20699_(0.45f, 0.45f)
                    .m_20702_(128)
                    .m_20717_(1)
                    .m_20712_("naruto_shinobi_nations:cutting_wood_projectile"));

    /**
     * Its arguments are identical to CUTTING_WOOD_PROJECTILE's (MISC, 0.45f twice, 128, 1), so the
     * two differ only in constructor and registry name.
     */
    public static final RegistryObject<EntityType<ClanProjectileEntity>> CLAN_PROJECTILE =
            ENTITY_TYPES.register("clan_projectile", () -> EntityType.Builder.<ClanProjectileEntity>m_20704_(ClanProjectileEntity::new, MobCategory.MISC)
                    .m_20699_(0.45f, 0.45f)
                    .m_20702_(128)
                    .m_20717_(1)
                    .m_20712_("naruto_shinobi_nations:clan_projectile"));

    public static final RegistryObject<EntityType<MirageCloneEntity>> MIRAGE_CLONE =
            ENTITY_TYPES.register("mirage_clone", () -> EntityType.Builder.<MirageCloneEntity>m_20704_(MirageCloneEntity::new, MobCategory.MISC)
                    .m_20699_(0.6f, 1.8f)
                    .m_20702_(96)
                    .m_20717_(1)
                    .m_20712_("naruto_shinobi_nations:mirage_clone"));

    /**
     * One of the few entries whose m_20699_ arguments are unequal, with the first (1.8f) larger
     * than the second (1.55f). It also includes m_20719_() despite being filed under MISC.
     */
    public static final RegistryObject<EntityType<AsenaWolfEntity>> ASENA_WOLF =
            ENTITY_TYPES.register("asena_wolf", () -> EntityType.Builder.<AsenaWolfEntity>m_20704_(AsenaWolfEntity::new, MobCategory.MISC)
                    .m_20699_(1.8f, 1.55f)
                    .m_20702_(128)
                    .m_20717_(1)
                    .m_20719_()
                    .m_20712_("naruto_shinobi_nations:asena_wolf"));

    /**
     * This entry and MOROZ_BEAR are two of the four CREATURE entries; the others are WOOD_CLONE
     * and NARUTO_NPC. Both keep the default pattern of 128 and 1.
     */
    public static final RegistryObject<EntityType<WhiteHartEntity>> WHITE_HART =
            ENTITY_TYPES.register("white_hart", () -> EntityType.Builder.<WhiteHartEntity>m_20704_(WhiteHartEntity::new, MobCategory.CREATURE)
                    .m_20699_(1.4f, 2.2f)
                    .m_20702_(128)
                    .m_20717_(1)
                    .m_20712_("naruto_shinobi_nations:white_hart"));

    public static final RegistryObject<EntityType<MorozBearEntity>> MOROZ_BEAR =
            ENTITY_TYPES.register("moroz_bear", () -> EntityType.Builder.<MorozBearEntity>m_20704_(MorozBearEntity::new, MobCategory.CREATURE)
                    .m_20699_(1.4f, 1.4f)
                    .m_20702_(128)
                    .m_20717_(1)
                    .m_20712_("naruto_shinobi_nations:moroz_bear"));

    /**
     * Passes 160 to m_20702_, a value no other entry uses, and includes m_20719_().
     */
    public static final RegistryObject<EntityType<ChinaCelestialDragonEntity>> CHINA_CELESTIAL_DRAGON =
            ENTITY_TYPES.register("china_celestial_dragon", () -> EntityType.Builder.<ChinaCelestialDragonEntity>m_20704_(ChinaCelestialDragonEntity::new, MobCategory.MISC)
                    .m_20699_(4.5f, 3.0f)
                    .m_20702_(160)
                    .m_20717_(1)
                    .m_20719_()
                    .m_20712_("naruto_shinobi_nations:china_celestial_dragon"));

    public static final RegistryObject<EntityType<NarutoNpcEntity>> NARUTO_NPC =
            ENTITY_TYPES.register("naruto_npc", () -> EntityType.Builder.<NarutoNpcEntity>m_20704_(NarutoNpcEntity::new, MobCategory.CREATURE)
                .m_20699_(0.6f, 1.8f)
                .m_20702_(96)
                .m_20717_(2)
                .m_20712_("naruto_shinobi_nations:naruto_npc"));

    /**
     * The field and the registry name "ninja_technique" do not follow the entity class name
     * NinjaTechniqueProjectileEntity. Anything that looks this type up by string must use
     * ninja_technique, not a name built from the class.
     */
    public static final RegistryObject<EntityType<NinjaTechniqueProjectileEntity>> NINJA_TECHNIQUE =
            ENTITY_TYPES.register("ninja_technique", () -> EntityType.Builder.<NinjaTechniqueProjectileEntity>m_20704_(NinjaTechniqueProjectileEntity::new, MobCategory.MISC)
                .m_20699_(0.55f, 0.55f)
                .m_20702_(96)
                .m_20717_(1)
                .m_20712_("naruto_shinobi_nations:ninja_technique"));

    /**
     * All eight *_JUTSU_FX entries share MISC, 0.1f twice for m_20699_ and 1 for m_20717_. Seven
     * of them pass 96 to m_20702_; only ROSTER_JUTSU_FX passes 128.
     */
    public static final RegistryObject<EntityType<NarutoJutsuFxEntity>> NARUTO_JUTSU_FX =
            ENTITY_TYPES.register("naruto_jutsu_fx", () -> EntityType.Builder.<NarutoJutsuFxEntity>m_20704_(NarutoJutsuFxEntity::new, MobCategory.MISC)
                .m_20699_(0.1f, 0.1f)
                .m_20702_(96)
                .m_20717_(1)
                .m_20712_("naruto_shinobi_nations:naruto_jutsu_fx"));

    public static final RegistryObject<EntityType<SasukeJutsuFxEntity>> SASUKE_JUTSU_FX =
            ENTITY_TYPES.register("sasuke_jutsu_fx", () -> EntityType.Builder.<SasukeJutsuFxEntity>m_20704_(SasukeJutsuFxEntity::new, MobCategory.MISC)
                .m_20699_(0.1f, 0.1f)
                .m_20702_(96)
                .m_20717_(1)
                .m_20712_("naruto_shinobi_nations:sasuke_jutsu_fx"));

    /**
     * Sits among the fx entries but is set up differently: 7.0f and 11.0f go to m_20699_, 192 goes
     * to m_20702_, and the chain includes m_20719_().
     */
    public static final RegistryObject<EntityType<SusanooEntity>> SUSANOO =
            ENTITY_TYPES.register("susanoo", () -> EntityType.Builder.<SusanooEntity>m_20704_(SusanooEntity::new, MobCategory.MISC)
                    .m_20699_(7.0f, 11.0f)
                    .m_20702_(192)
                    .m_20717_(1)
                    .m_20719_()
                    .m_20712_("naruto_shinobi_nations:susanoo"));

    public static final RegistryObject<EntityType<SakuraJutsuFxEntity>> SAKURA_JUTSU_FX =
            ENTITY_TYPES.register("sakura_jutsu_fx", () -> EntityType.Builder.<SakuraJutsuFxEntity>m_20704_(SakuraJutsuFxEntity::new, MobCategory.MISC)
                .m_20699_(0.1f, 0.1f)
                .m_20702_(96)
                .m_20717_(1)
                .m_20712_("naruto_shinobi_nations:sakura_jutsu_fx"));

    public static final RegistryObject<EntityType<KakashiJutsuFxEntity>> KAKASHI_JUTSU_FX =
            ENTITY_TYPES.register("kakashi_jutsu_fx", () -> EntityType.Builder.<KakashiJutsuFxEntity>m_20704_(KakashiJutsuFxEntity::new, MobCategory.MISC)
                .m_20699_(0.1f, 0.1f)
                .m_20702_(96)
                .m_20717_(1)
                .m_20712_("naruto_shinobi_nations:kakashi_jutsu_fx"));

    public static final RegistryObject<EntityType<MinatoJutsuFxEntity>> MINATO_JUTSU_FX =
            ENTITY_TYPES.register("minato_jutsu_fx", () -> EntityType.Builder.<MinatoJutsuFxEntity>m_20704_(MinatoJutsuFxEntity::new, MobCategory.MISC)
                .m_20699_(0.1f, 0.1f)
                .m_20702_(96)
                .m_20717_(1)
                .m_20712_("naruto_shinobi_nations:minato_jutsu_fx"));

    public static final RegistryObject<EntityType<TsunadeJutsuFxEntity>> TSUNADE_JUTSU_FX =
            ENTITY_TYPES.register("tsunade_jutsu_fx", () -> EntityType.Builder.<TsunadeJutsuFxEntity>m_20704_(TsunadeJutsuFxEntity::new, MobCategory.MISC)
                .m_20699_(0.1f, 0.1f)
                .m_20702_(96)
                .m_20717_(1)
                .m_20712_("naruto_shinobi_nations:tsunade_jutsu_fx"));

    public static final RegistryObject<EntityType<JiraiyaJutsuFxEntity>> JIRAIYA_JUTSU_FX =
            ENTITY_TYPES.register("jiraiya_jutsu_fx", () -> EntityType.Builder.<JiraiyaJutsuFxEntity>m_20704_(JiraiyaJutsuFxEntity::new, MobCategory.MISC)
                .m_20699_(0.1f, 0.1f)
                .m_20702_(96)
                .m_20717_(1)
                .m_20712_("naruto_shinobi_nations:jiraiya_jutsu_fx"));

    public static final RegistryObject<EntityType<HinataJutsuFxEntity>> HINATA_JUTSU_FX =
            ENTITY_TYPES.register("hinata_jutsu_fx", () -> EntityType.Builder.<HinataJutsuFxEntity>m_20704_(HinataJutsuFxEntity::new, MobCategory.MISC)
                .m_20699_(0.1f, 0.1f)
                .m_20702_(96)
                .m_20717_(1)
                .m_20712_("naruto_shinobi_nations:hinata_jutsu_fx"));

    /**
     * The only fx entry that passes 128 instead of 96 to m_20702_; its other values match the rest
     * of the fx group.
     */
    public static final RegistryObject<EntityType<RosterJutsuFxEntity>> ROSTER_JUTSU_FX =
            ENTITY_TYPES.register("roster_jutsu_fx", () -> EntityType.Builder.<RosterJutsuFxEntity>m_20704_(RosterJutsuFxEntity::new, MobCategory.MISC)
                .m_20699_(0.1f, 0.1f)
                .m_20702_(128)
                .m_20717_(1)
                .m_20712_("naruto_shinobi_nations:roster_jutsu_fx"));
    /**
     * Carries the largest values in the class: 80.0f and 130.0f go to m_20699_, and 512, twice
     * BIJUU's 256, goes to m_20702_. It is the last of the seven m_20719_() users; the others are
     * BIJUU, BIJUU_BOMB, NIGHT_GUY, ASENA_WOLF, CHINA_CELESTIAL_DRAGON and SUSANOO.
     */
    public static final RegistryObject<EntityType<TrueSeveralThousandHandsEntity>> TRUE_SEVERAL_THOUSAND_HANDS =
            ENTITY_TYPES.register("true_several_thousand_hands", () -> EntityType.Builder.<TrueSeveralThousandHandsEntity>m_20704_(TrueSeveralThousandHandsEntity::new, MobCategory.MISC)
                    .m_20699_(80.0f, 130.0f)
                    .m_20702_(512)
                    .m_20717_(1)
                    .m_20719_()
                    .m_20712_("naruto_shinobi_nations:true_several_thousand_hands"));
}
