/*
 * Registers the mod's items on one Forge DeferredRegister under the naruto_shinobi_nations
 * namespace and maps game enums back to those items. Most entries are fixed static fields, each
 * pairing a registry name with a supplier that builds the item later. Bijuu transformation seals,
 * bijuu training scrolls, NPC spawn eggs and clan jutsu items are generated by loops over enum
 * values and kept in unmodifiable EnumMaps. All register calls run during class initialisation, in
 * source order. The lookup methods call RegistryObject.get, so they belong after registration has
 * filled the entries; itemFor falls back from its explicit cases to the generated clan map and
 * then to ShinobiAddonRegistry.
 */
package org.miriro.mod;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Holds only static state. Touching any field or method first runs every registration below,
 * because class initialisation runs the whole chain of static initialisers.
 */
public class ModItems {
    /**
     * Declared first because every later static initialiser calls ITEMS.register. Java runs static
     * initialisers in source order, so a registration placed above this field would see ITEMS as
     * null and fail with NullPointerException.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "naruto_shinobi_nations");

    /**
     * CHAKRA_TEST_ITEM, SHURIKEN and SHARINGAN_SCROLL keep their registry names but are built as
     * RemovedLegacyItem. itemFor still returns CHAKRA_TEST_ITEM for JutsuType.CHAKRA_TEST.
     */
    public static final RegistryObject<Item> CHAKRA_TEST_ITEM = ITEMS.register("chakra_test_item",
            () -> new RemovedLegacyItem(new Item.Properties().m_41487_(1)));

    /**
     * A plain Item with no behaviour of its own; its m_41487_ argument is 64, where most other
     * entries pass 1.
     */
    public static final RegistryObject<Item> RYO = ITEMS.register("ryo",
            () -> new Item(new Item.Properties().m_41487_(64)));

    public static final RegistryObject<Item> KAGE_BUNSHIN_SCROLL = ITEMS.register("kage_bunshin_scroll",
            () -> new KageBunshinScrollItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> SHURIKEN = ITEMS.register("shuriken",
            () -> new RemovedLegacyItem(new Item.Properties().m_41487_(1)));
    /**
     * KUNAI and EXPLOSIVE_KUNAI share the ThrownNinjaToolItem class and differ only in the
     * ToolType passed and the m_41487_ value (32 versus 16).
     */
    public static final RegistryObject<Item> KUNAI = ITEMS.register("kunai",
            () -> new ThrownNinjaToolItem(ThrownNinjaToolItem.ToolType.KUNAI, new Item.Properties().m_41487_(32)));
    public static final RegistryObject<Item> EXPLOSIVE_KUNAI = ITEMS.register("explosive_kunai",
            () -> new ThrownNinjaToolItem(ThrownNinjaToolItem.ToolType.EXPLOSIVE_KUNAI, new Item.Properties().m_41487_(16)));
    public static final RegistryObject<Item> FLYING_RAIJIN_KUNAI = ITEMS.register("flying_raijin_kunai",
            () -> new FlyingRaijinKunaiItem(new Item.Properties().m_41487_(10)));
    public static final RegistryObject<Item> MISTWOOD_LONGBOW = ITEMS.register("mistwood_longbow",
            () -> new MistwoodLongbowItem(new Item.Properties().m_41487_(1).m_41503_(1180)));

    /**
     * Each fixed jutsu item, whatever its element, is a FireJutsuItem carrying its JutsuType. Its
     * registry name is the lower-case JutsuType constant name plus _jutsu, for example RASENGAN
     * giving rasengan_jutsu. itemFor maps each of these JutsuType constants back to its field by
     * an explicit case.
     */
    public static final RegistryObject<Item> RASENGAN_JUTSU = ITEMS.register("rasengan_jutsu",
            () -> new FireJutsuItem(new Item.Properties().m_41487_(1), JutsuType.RASENGAN));
    public static final RegistryObject<Item> CHIDORI_JUTSU = ITEMS.register("chidori_jutsu",
            () -> new FireJutsuItem(new Item.Properties().m_41487_(1), JutsuType.CHIDORI));
    public static final RegistryObject<Item> TRANSFORMATION_TECHNIQUE_JUTSU = ITEMS.register("transformation_technique_jutsu",
            () -> new FireJutsuItem(new Item.Properties().m_41487_(1), JutsuType.TRANSFORMATION_TECHNIQUE));
    public static final RegistryObject<Item> KAGE_BUNSHIN_LEVEL_1_JUTSU = ITEMS.register("kage_bunshin_level_1_jutsu",
            () -> new FireJutsuItem(new Item.Properties().m_41487_(1), JutsuType.KAGE_BUNSHIN_LEVEL_1));
    public static final RegistryObject<Item> KAGE_BUNSHIN_LEVEL_2_JUTSU = ITEMS.register("kage_bunshin_level_2_jutsu",
            () -> new FireJutsuItem(new Item.Properties().m_41487_(1), JutsuType.KAGE_BUNSHIN_LEVEL_2));
    public static final RegistryObject<Item> KAGE_BUNSHIN_LEVEL_3_JUTSU = ITEMS.register("kage_bunshin_level_3_jutsu",
            () -> new FireJutsuItem(new Item.Properties().m_41487_(1), JutsuType.KAGE_BUNSHIN_LEVEL_3));
    public static final RegistryObject<Item> KAGE_BUNSHIN_LEVEL_4_JUTSU = ITEMS.register("kage_bunshin_level_4_jutsu",
            () -> new FireJutsuItem(new Item.Properties().m_41487_(1), JutsuType.KAGE_BUNSHIN_LEVEL_4));
    public static final RegistryObject<Item> SAMEHADA = ITEMS.register("samehada",
            () -> new LegendaryMistSwordItem(LegendaryMistSwordItem.Sword.SAMEHADA));
    public static final RegistryObject<Item> KUBIKIRIBOCHO = ITEMS.register("kubikiribocho",
            () -> new LegendaryMistSwordItem(LegendaryMistSwordItem.Sword.KUBIKIRIBOCHO));
    public static final RegistryObject<Item> KIBA_BLADES = ITEMS.register("kiba_blades",
            () -> new LegendaryMistSwordItem(LegendaryMistSwordItem.Sword.KIBA));
    public static final RegistryObject<Item> HIRAMEKAREI = ITEMS.register("hiramekarei",
            () -> new LegendaryMistSwordItem(LegendaryMistSwordItem.Sword.HIRAMEKAREI));
    public static final RegistryObject<Item> KABUTOWARI = ITEMS.register("kabutowari",
            () -> new LegendaryMistSwordItem(LegendaryMistSwordItem.Sword.KABUTOWARI));
    public static final RegistryObject<Item> NUIBARI = ITEMS.register("nuibari",
            () -> new LegendaryMistSwordItem(LegendaryMistSwordItem.Sword.NUIBARI));
    public static final RegistryObject<Item> SHIBUKI = ITEMS.register("shibuki",
            () -> new LegendaryMistSwordItem(LegendaryMistSwordItem.Sword.SHIBUKI));
    public static final RegistryObject<Item> SHINOBI_ORIGIN_SCROLL = ITEMS.register("shinobi_origin_scroll",
            () -> new ShinobiOriginScrollItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> VILLAGE_SELECTION_SCROLL = ITEMS.register("village_selection_scroll",
            () -> new VillageSelectionScrollItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> FIRE_RELEASE_SCROLL = ITEMS.register("fire_release_scroll",
            () -> new FireReleaseScrollItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> WATER_RELEASE_SCROLL = ITEMS.register("water_release_scroll",
            () -> new WaterReleaseScrollItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> EARTH_RELEASE_SCROLL = ITEMS.register("earth_release_scroll",
            () -> new EarthReleaseScrollItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> WIND_RELEASE_SCROLL = ITEMS.register("wind_release_scroll",
            () -> new WindReleaseScrollItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> LIGHTNING_RELEASE_SCROLL = ITEMS.register("lightning_release_scroll",
            () -> new LightningReleaseScrollItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> SHARINGAN_SCROLL = ITEMS.register("sharingan_scroll",
            () -> new RemovedLegacyItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> MANGEKYOU_SHARINGAN_SCROLL = ITEMS.register("mangekyou_sharingan_scroll",
            () -> new MangekyouSharinganScrollItem(new Item.Properties().m_41487_(1)));
    /**
     * OPEN_ETERNAL and the bijuu items further down pass a Rarity to m_41497_ on top of
     * m_41487_(1); the other scrolls here do not.
     */
    public static final RegistryObject<Item> OPEN_ETERNAL = ITEMS.register("open_eternal",
            () -> new OpenEternalItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC)));
    /**
     * Among itemFor's explicit cases, this item and CHAKRA_TEST_ITEM are the only ones that are
     * not FireJutsuItem. This one is returned for JutsuType.KAMUI_DIMENSION_TRAVEL.
     */
    public static final RegistryObject<Item> KAMUI_DIMENSION = ITEMS.register("kamui_dimension",
            () -> new KamuiDimensionItem(new Item.Properties().m_41487_(1).m_41486_()));
    public static final RegistryObject<Item> RINNEGAN_SCROLL = ITEMS.register("rinnegan_scroll",
            () -> new RinneganScrollItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> MOKUTON_SCROLL = ITEMS.register("mokuton_scroll",
            () -> new MokutonScrollItem(new Item.Properties().m_41487_(1)));
    /**
     * Each clan scroll is built from a ShinobiClan and the matching jutsu list from
     * PlayerJutsuUnlockData. scrollFor(ShinobiClan) maps each clan back here. The OTSUTSUKI field
     * is built with the constant spelled ShinobiClan.OUTSUSUKI, and scrollFor uses that same
     * constant.
     */
    public static final RegistryObject<Item> KURAMA_CLAN_SCROLL = ITEMS.register("kurama_clan_scroll",
            () -> new ClanJutsuScrollItem(new Item.Properties().m_41487_(1), ShinobiClan.KURAMA,
                    PlayerJutsuUnlockData.KURAMA_CLAN_JUTSUS));
    public static final RegistryObject<Item> HYUGA_CLAN_SCROLL = ITEMS.register("hyuga_clan_scroll",
            () -> new ClanJutsuScrollItem(new Item.Properties().m_41487_(1), ShinobiClan.HYUGA,
                    PlayerJutsuUnlockData.HYUGA_CLAN_JUTSUS));
    public static final RegistryObject<Item> UCHIHA_CLAN_SCROLL = ITEMS.register("uchiha_clan_scroll",
            () -> new ClanJutsuScrollItem(new Item.Properties().m_41487_(1), ShinobiClan.UCHIHA,
                    PlayerJutsuUnlockData.UCHIHA_CLAN_JUTSUS));
    public static final RegistryObject<Item> UZUMAKI_CLAN_SCROLL = ITEMS.register("uzumaki_clan_scroll",
            () -> new ClanJutsuScrollItem(new Item.Properties().m_41487_(1), ShinobiClan.UZUMAKI,
                    PlayerJutsuUnlockData.UZUMAKI_CLAN_JUTSUS));
    public static final RegistryObject<Item> OTSUTSUKI_CLAN_SCROLL = ITEMS.register("otsutsuki_clan_scroll",
            () -> new ClanJutsuScrollItem(new Item.Properties().m_41487_(1), ShinobiClan.OUTSUSUKI,
                    PlayerJutsuUnlockData.OTSUTSUKI_CLAN_JUTSUS));
    public static final RegistryObject<Item> PALESTINE_CLAN_SCROLL = ITEMS.register("palestine_clan_scroll",
            () -> new ClanJutsuScrollItem(new Item.Properties().m_41487_(1), ShinobiClan.PALESTINE,
                    PlayerJutsuUnlockData.PALESTINE_CLAN_JUTSUS));
    public static final RegistryObject<Item> CHINA_CLAN_SCROLL = ITEMS.register("china_clan_scroll",
            () -> new ClanJutsuScrollItem(new Item.Properties().m_41487_(1), ShinobiClan.CHINA,
                    PlayerJutsuUnlockData.CHINA_CLAN_JUTSUS));
    public static final RegistryObject<Item> TURK_CLAN_SCROLL = ITEMS.register("turk_clan_scroll",
            () -> new ClanJutsuScrollItem(new Item.Properties().m_41487_(1), ShinobiClan.TURK,
                    PlayerJutsuUnlockData.TURK_CLAN_JUTSUS));
    public static final RegistryObject<Item> ENGLISH_CLAN_SCROLL = ITEMS.register("english_clan_scroll",
            () -> new ClanJutsuScrollItem(new Item.Properties().m_41487_(1), ShinobiClan.ENGLISH,
                    PlayerJutsuUnlockData.ENGLISH_CLAN_JUTSUS));
    public static final RegistryObject<Item> GERMANY_CLAN_SCROLL = ITEMS.register("germany_clan_scroll",
            () -> new ClanJutsuScrollItem(new Item.Properties().m_41487_(1), ShinobiClan.GERMANY,
                    PlayerJutsuUnlockData.GERMANY_CLAN_JUTSUS));
    public static final RegistryObject<Item> RUSSIA_CLAN_SCROLL = ITEMS.register("russia_clan_scroll",
            () -> new ClanJutsuScrollItem(new Item.Properties().m_41487_(1), ShinobiClan.RUSSIA,
                    PlayerJutsuUnlockData.RUSSIA_CLAN_JUTSUS));
    public static final RegistryObject<Item> SPAIN_CLAN_SCROLL = ITEMS.register("spain_clan_scroll",
            () -> new ClanJutsuScrollItem(new Item.Properties().m_41487_(1), ShinobiClan.SPAIN,
                    PlayerJutsuUnlockData.SPAIN_CLAN_JUTSUS));
    /**
     * Built as a SkillJutsuScrollItem with clan LEE and the skill tag "taijutsu".
     * scrollFor(ShinobiClan.LEE) returns it, so this manual stands in as the scroll for that clan.
     */
    public static final RegistryObject<Item> LEE_TAIJUTSU_MANUAL = ITEMS.register("lee_taijutsu_manual",
            () -> new SkillJutsuScrollItem(new Item.Properties().m_41487_(1), ShinobiClan.LEE,
                    PlayerJutsuUnlockData.LEE_TAIJUTSU_JUTSUS, "taijutsu"));
    /**
     * The increase and decrease items share EightGatesControlItem and differ only in the Direction
     * passed.
     */
    public static final RegistryObject<Item> EIGHT_GATES_INCREASE = ITEMS.register("eight_gates_increase",
            () -> new EightGatesControlItem(new Item.Properties().m_41487_(1).m_41486_(), EightGatesControlItem.Direction.INCREASE));
    public static final RegistryObject<Item> EIGHT_GATES_DECREASE = ITEMS.register("eight_gates_decrease",
            () -> new EightGatesControlItem(new Item.Properties().m_41487_(1).m_41486_(), EightGatesControlItem.Direction.DECREASE));
    /**
     * Passes null as the clan, so SkillJutsuScrollItem receives no clan for the medical scroll. No
     * scrollFor overload returns this item.
     */
    public static final RegistryObject<Item> MEDICAL_JUTSU_SCROLL = ITEMS.register("medical_jutsu_scroll",
            () -> new SkillJutsuScrollItem(new Item.Properties().m_41487_(1), null,
                    PlayerJutsuUnlockData.MEDICAL_JUTSUS, "medical"));
    /**
     * A plain Item with no behaviour of its own. scrollFor(ShinobiClan.NAMIKAZE) still returns it.
     */
    public static final RegistryObject<Item> NAMIKAZE_CLAN_SCROLL = ITEMS.register("namikaze_clan_scroll",
            () -> new Item(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> WOOD_WORLD_OF_TREES_WALL_JUTSU = ITEMS.register("wood_world_of_trees_wall_jutsu",
            () -> new FireJutsuItem(new Item.Properties().m_41487_(1), JutsuType.WOOD_WORLD_OF_TREES_WALL));
    public static final RegistryObject<Item> WOOD_NATIVITY_WORLD_TREES_JUTSU = ITEMS.register("wood_nativity_world_trees_jutsu",
            () -> new FireJutsuItem(new Item.Properties().m_41487_(1), JutsuType.WOOD_NATIVITY_WORLD_TREES));
    public static final RegistryObject<Item> WOOD_TREE_BIND_JUTSU = ITEMS.register("wood_tree_bind_jutsu",
            () -> new FireJutsuItem(new Item.Properties().m_41487_(1), JutsuType.WOOD_TREE_BIND));
    public static final RegistryObject<Item> WOOD_CLONE_JUTSU = ITEMS.register("wood_clone_jutsu",
            () -> new FireJutsuItem(new Item.Properties().m_41487_(1), JutsuType.WOOD_CLONE));
    public static final RegistryObject<Item> WOOD_TALL_TREES_JUTSU = ITEMS.register("wood_tall_trees_jutsu",
            () -> new FireJutsuItem(new Item.Properties().m_41487_(1), JutsuType.WOOD_TALL_TREES));
    public static final RegistryObject<Item> WOOD_CUTTING_TECHNIQUE_JUTSU = ITEMS.register("wood_cutting_technique_jutsu",
            () -> new FireJutsuItem(new Item.Properties().m_41487_(1), JutsuType.WOOD_CUTTING_TECHNIQUE));
    public static final RegistryObject<Item> WOOD_FOUR_PILLAR_PRISON_JUTSU = ITEMS.register("wood_four_pillar_prison_jutsu",
            () -> new FireJutsuItem(new Item.Properties().m_41487_(1), JutsuType.WOOD_FOUR_PILLAR_PRISON));
    public static final RegistryObject<Item> WOOD_DRAGON_JUTSU = ITEMS.register("wood_dragon_jutsu",
            () -> new FireJutsuItem(new Item.Properties().m_41487_(1), JutsuType.WOOD_DRAGON));
    public static final RegistryObject<Item> WOOD_WALK_JUTSU = ITEMS.register("wood_walk_jutsu",
            () -> new FireJutsuItem(new Item.Properties().m_41487_(1), JutsuType.WOOD_WALK));
    public static final RegistryObject<Item> WOOD_TRUE_SEVERAL_THOUSAND_HANDS_JUTSU =
            ITEMS.register("wood_true_several_thousand_hands_jutsu",
                    () -> new FireJutsuItem(new Item.Properties().m_41487_(1), JutsuType.WOOD_TRUE_SEVERAL_THOUSAND_HANDS));
    public static final RegistryObject<Item> FIRE_BURNING_FIELD_JUTSU = ITEMS.register("fire_burning_field_jutsu",
            () -> new FireJutsuItem(new Item.Properties().m_41487_(1), JutsuType.FIRE_BURNING_FIELD));
    public static final RegistryObject<Item> FIRE_SEEKING_EMBERS_JUTSU = ITEMS.register("fire_seeking_embers_jutsu",
            () -> new FireJutsuItem(new Item.Properties().m_41487_(1), JutsuType.FIRE_SEEKING_EMBERS));
    public static final RegistryObject<Item> FIRE_DRAGON_FLAME_BULLET_JUTSU = ITEMS.register("fire_dragon_flame_bullet_jutsu",
            () -> new FireJutsuItem(new Item.Properties().m_41487_(1), JutsuType.FIRE_DRAGON_FLAME_BULLET));
    public static final RegistryObject<Item> FIRE_BLAZING_NOVA_JUTSU = ITEMS.register("fire_blazing_nova_jutsu",
            () -> new FireJutsuItem(new Item.Properties().m_41487_(1), JutsuType.FIRE_BLAZING_NOVA));
    public static final RegistryObject<Item> WATER_WALL_LEVEL_1_JUTSU = ITEMS.register("water_wall_level_1_jutsu",
            () -> new FireJutsuItem(new Item.Properties().m_41487_(1), JutsuType.WATER_WALL_LEVEL_1));
    public static final RegistryObject<Item> WATER_WALL_LEVEL_2_JUTSU = ITEMS.register("water_wall_level_2_jutsu",
            () -> new FireJutsuItem(new Item.Properties().m_41487_(1), JutsuType.WATER_WALL_LEVEL_2));
    public static final RegistryObject<Item> WATER_WALL_LEVEL_3_JUTSU = ITEMS.register("water_wall_level_3_jutsu",
            () -> new FireJutsuItem(new Item.Properties().m_41487_(1), JutsuType.WATER_WALL_LEVEL_3));
    public static final RegistryObject<Item> WATER_BLADE_JUTSU = ITEMS.register("water_blade_jutsu",
            () -> new FireJutsuItem(new Item.Properties().m_41487_(1), JutsuType.WATER_BLADE));
    public static final RegistryObject<Item> HEALING_MIST_JUTSU = ITEMS.register("healing_mist_jutsu",
            () -> new FireJutsuItem(new Item.Properties().m_41487_(1), JutsuType.HEALING_MIST));
    public static final RegistryObject<Item> WATER_PRISON_JUTSU = ITEMS.register("water_prison_jutsu",
            () -> new FireJutsuItem(new Item.Properties().m_41487_(1), JutsuType.WATER_PRISON));
    public static final RegistryObject<Item> EARTH_WALL_LEVEL_1_JUTSU = ITEMS.register("earth_wall_level_1_jutsu",
            () -> new FireJutsuItem(new Item.Properties().m_41487_(1), JutsuType.EARTH_WALL_LEVEL_1));
    public static final RegistryObject<Item> EARTH_WALL_LEVEL_2_JUTSU = ITEMS.register("earth_wall_level_2_jutsu",
            () -> new FireJutsuItem(new Item.Properties().m_41487_(1), JutsuType.EARTH_WALL_LEVEL_2));
    public static final RegistryObject<Item> EARTH_WALL_LEVEL_3_JUTSU = ITEMS.register("earth_wall_level_3_jutsu",
            () -> new FireJutsuItem(new Item.Properties().m_41487_(1), JutsuType.EARTH_WALL_LEVEL_3));
    public static final RegistryObject<Item> EARTH_ARMOR_JUTSU = ITEMS.register("earth_armor_jutsu",
            () -> new FireJutsuItem(new Item.Properties().m_41487_(1), JutsuType.EARTH_ARMOR));
    public static final RegistryObject<Item> STONE_PILLAR_JUTSU = ITEMS.register("stone_pillar_jutsu",
            () -> new FireJutsuItem(new Item.Properties().m_41487_(1), JutsuType.STONE_PILLAR));
    public static final RegistryObject<Item> BOULDER_SHOT_JUTSU = ITEMS.register("boulder_shot_jutsu",
            () -> new FireJutsuItem(new Item.Properties().m_41487_(1), JutsuType.BOULDER_SHOT));
    public static final RegistryObject<Item> EARTH_SPIKE_JUTSU = ITEMS.register("earth_spike_jutsu",
            () -> new FireJutsuItem(new Item.Properties().m_41487_(1), JutsuType.EARTH_SPIKE));
    public static final RegistryObject<Item> WIND_JUMP_JUTSU = ITEMS.register("wind_jump_jutsu",
            () -> new FireJutsuItem(new Item.Properties().m_41487_(1), JutsuType.WIND_JUMP));
    public static final RegistryObject<Item> WIND_FEATHERFALL_JUTSU = ITEMS.register("wind_featherfall_jutsu",
            () -> new FireJutsuItem(new Item.Properties().m_41487_(1), JutsuType.WIND_FEATHERFALL));
    public static final RegistryObject<Item> WIND_SLASH_JUTSU = ITEMS.register("wind_slash_jutsu",
            () -> new FireJutsuItem(new Item.Properties().m_41487_(1), JutsuType.WIND_SLASH));
    public static final RegistryObject<Item> TORNADO_FIELD_JUTSU = ITEMS.register("tornado_field_jutsu",
            () -> new FireJutsuItem(new Item.Properties().m_41487_(1), JutsuType.TORNADO_FIELD));
    public static final RegistryObject<Item> SHOCK_TOUCH_JUTSU = ITEMS.register("shock_touch_jutsu",
            () -> new FireJutsuItem(new Item.Properties().m_41487_(1), JutsuType.SHOCK_TOUCH));
    public static final RegistryObject<Item> LIGHTNING_STRIKE_JUTSU = ITEMS.register("lightning_strike_jutsu",
            () -> new FireJutsuItem(new Item.Properties().m_41487_(1), JutsuType.LIGHTNING_STRIKE));
    public static final RegistryObject<Item> THUNDER_AURA_JUTSU = ITEMS.register("thunder_aura_jutsu",
            () -> new FireJutsuItem(new Item.Properties().m_41487_(1), JutsuType.THUNDER_AURA));
    public static final RegistryObject<Item> RINNEGAN_CHIBAKU_TENSEI_JUTSU = ITEMS.register("rinnegan_chibaku_tensei_jutsu",
            () -> new FireJutsuItem(new Item.Properties().m_41487_(1), JutsuType.RINNEGAN_CHIBAKU_TENSEI));
    public static final RegistryObject<Item> RINNEGAN_CHIBAKU_TENSEI_2_JUTSU = ITEMS.register("rinnegan_chibaku_tensei_2_jutsu",
            () -> new FireJutsuItem(new Item.Properties().m_41487_(1), JutsuType.RINNEGAN_CHIBAKU_TENSEI_2));
    public static final RegistryObject<Item> RINNEGAN_SHINRA_TENSEI_JUTSU = ITEMS.register("rinnegan_shinra_tensei_jutsu",
            () -> new FireJutsuItem(new Item.Properties().m_41487_(1), JutsuType.RINNEGAN_SHINRA_TENSEI));
    public static final RegistryObject<Item> RINNEGAN_SHINRA_TENSEI_2_JUTSU = ITEMS.register("rinnegan_shinra_tensei_2_jutsu",
            () -> new FireJutsuItem(new Item.Properties().m_41487_(1), JutsuType.RINNEGAN_SHINRA_TENSEI_2));
    public static final RegistryObject<Item> RINNEGAN_BANSHO_TENIN_JUTSU = ITEMS.register("rinnegan_bansho_tenin_jutsu",
            () -> new FireJutsuItem(new Item.Properties().m_41487_(1), JutsuType.RINNEGAN_BANSHO_TENIN));
    public static final RegistryObject<Item> RINNEGAN_BANSHO_TENIN_2_JUTSU = ITEMS.register("rinnegan_bansho_tenin_2_jutsu",
            () -> new FireJutsuItem(new Item.Properties().m_41487_(1), JutsuType.RINNEGAN_BANSHO_TENIN_2));
    public static final RegistryObject<Item> RINNEGAN_UNIVERSAL_CHIBAKU_TENSEI_JUTSU =
            ITEMS.register("rinnegan_universal_chibaku_tensei_jutsu",
                    () -> new FireJutsuItem(new Item.Properties().m_41487_(1), JutsuType.RINNEGAN_UNIVERSAL_CHIBAKU_TENSEI));
    public static final RegistryObject<Item> RINNEGAN_UNIVERSAL_SHINRA_TENSEI_JUTSU =
            ITEMS.register("rinnegan_universal_shinra_tensei_jutsu",
                    () -> new FireJutsuItem(new Item.Properties().m_41487_(1), JutsuType.RINNEGAN_UNIVERSAL_SHINRA_TENSEI));
    public static final RegistryObject<Item> RINNEGAN_AMENOTEJIKARA_JUTSU = ITEMS.register("rinnegan_amenotejikara_jutsu",
            () -> new FireJutsuItem(new Item.Properties().m_41487_(1), JutsuType.RINNEGAN_AMENOTEJIKARA));
    public static final RegistryObject<Item> RINNEGAN_DIMENSION_GATE_JUTSU = ITEMS.register("rinnegan_dimension_gate_jutsu",
            () -> new FireJutsuItem(new Item.Properties().m_41487_(1), JutsuType.RINNEGAN_DIMENSION_GATE));
    public static final RegistryObject<Item> BIJUU_LOCATOR_CHART = ITEMS.register("bijuu_locator_chart",
            () -> new BijuuLocatorChartItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE)));
    /**
     * This fixed seal and the fixed training scroll below use constructors without a BijuuType.
     * They are separate from the per-type entries that the two maps below generate under
     * type-specific names.
     */
    public static final RegistryObject<Item> BIJUU_TRANSFORMATION_SEAL = ITEMS.register("bijuu_transformation_seal",
            () -> new BijuuTransformationItem(new Item.Properties().m_41487_(1).m_41486_().m_41497_(Rarity.EPIC)));
    public static final RegistryObject<Item> BIJUU_TRAINING_SCROLL = ITEMS.register("bijuu_training_scroll",
            () -> new BijuuTrainingScrollItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC)));
    /**
     * These two initialisers must stay below ITEMS and run before the token fields only by source
     * order. Each map receives one entry per BijuuType constant.
     */
    public static final Map<BijuuType, RegistryObject<Item>> BIJUU_TRANSFORMATION_ITEMS = registerBijuuTransformationItems();
    public static final Map<BijuuType, RegistryObject<Item>> BIJUU_TRAINING_SCROLLS = registerBijuuTrainingScrolls();
    /**
     * The token keys are string literals and do not depend on BijuuType.key(), so changing a key()
     * does not rename a token. bijuuToken(BijuuType) maps each type back to one of these ten
     * fields.
     */
    public static final RegistryObject<Item> SHUKAKU_TOKEN = bijuuToken("shukaku", BijuuType.SHUKAKU);
    public static final RegistryObject<Item> MATATABI_TOKEN = bijuuToken("matatabi", BijuuType.MATATABI);
    public static final RegistryObject<Item> ISOBU_TOKEN = bijuuToken("isobu", BijuuType.ISOBU);
    public static final RegistryObject<Item> SON_GOKU_TOKEN = bijuuToken("son_goku", BijuuType.SON_GOKU);
    public static final RegistryObject<Item> KOKUO_TOKEN = bijuuToken("kokuo", BijuuType.KOKUO);
    public static final RegistryObject<Item> SAIKEN_TOKEN = bijuuToken("saiken", BijuuType.SAIKEN);
    public static final RegistryObject<Item> CHOMEI_TOKEN = bijuuToken("chomei", BijuuType.CHOMEI);
    public static final RegistryObject<Item> GYUKI_TOKEN = bijuuToken("gyuki", BijuuType.GYUKI);
    public static final RegistryObject<Item> KURAMA_TOKEN = bijuuToken("kurama", BijuuType.KURAMA);
    public static final RegistryObject<Item> JUUBI_TOKEN = bijuuToken("juubi", BijuuType.JUUBI);

    /**
     * One spawn egg per NarutoNpcVariant, keyed by variant. It is filled by the static block that
     * follows.
     */
    public static final Map<NarutoNpcVariant, RegistryObject<Item>> NARUTO_NPC_SPAWN_EGGS;
    static {
        // An EnumMap iterates in enum ordinal order, so the map reports variants in declaration
        // order.
        EnumMap<NarutoNpcVariant, RegistryObject<Item>> spawnEggs = new EnumMap<>(NarutoNpcVariant.class);
        for (NarutoNpcVariant variant : NarutoNpcVariant.values()) {
            // The enhanced for gives each iteration its own effectively final variant, so each
            // supplier builds an egg for its own constant. The name is key() plus _spawn_egg, so a
            // variant with key "x" would register x_spawn_egg. These eggs get a plain
            // Item.Properties with no m_41487_ call.
            spawnEggs.put(variant,
                    ITEMS.register(variant.key() + "_spawn_egg",
                            () -> new NarutoNpcSpawnEggItem(variant, new Item.Properties())));
        }
        // Wrapped so callers cannot add or remove eggs after registration has been queued; the
        // entries are fixed once class initialisation ends.
        NARUTO_NPC_SPAWN_EGGS = Collections.unmodifiableMap(spawnEggs);
    }

    /**
     * Jutsu items generated for clan jutsu and castable skill jutsu. itemFor's default branch
     * reads this map.
     */
    public static final Map<JutsuType, RegistryObject<Item>> CLAN_JUTSU_ITEMS;
    static {
        EnumMap<JutsuType, RegistryObject<Item>> items = new EnumMap<>(JutsuType.class);
        for (JutsuType jutsuType : JutsuType.values()) {
            // A constant qualifies when it is a clan jutsu or LegacySkillJutsuManager reports it
            // castable. It is then dropped if it is one of the four constants named here or its
            // key starts with sewish_. Whatever the first test says, HYUGA_BYAKUGAN_2,
            // HYUGA_BYAKUGAN_3, UCHIHA_SUSANOO, SPAIN_DUENDE_SEQUENCE and sewish_ keys never get
            // an entry, so itemFor sends them on to ShinobiAddonRegistry.
            if ((jutsuType.isClanJutsu() || LegacySkillJutsuManager.isCastableSkillJutsu(jutsuType))
                    && jutsuType != JutsuType.HYUGA_BYAKUGAN_2
                    && jutsuType != JutsuType.HYUGA_BYAKUGAN_3
                    && jutsuType != JutsuType.UCHIHA_SUSANOO
                    && jutsuType != JutsuType.SPAIN_DUENDE_SEQUENCE
                    && !jutsuType.key().startsWith("sewish_")) {
                // Each iteration captures its own jutsuType. The name is key() plus _jutsu, so it
                // must not repeat any fixed name above: a key of "rasengan" would produce
                // rasengan_jutsu a second time, and DeferredRegister rejects duplicate names. A
                // constant that also has an explicit case in itemFor still gets registered here,
                // but itemFor's explicit case wins.
                items.put(jutsuType, ITEMS.register(jutsuType.key() + "_jutsu",
                        () -> new FireJutsuItem(new Item.Properties().m_41487_(1), jutsuType)));
            }
        }
        // The set of generated items is fixed at class initialisation. It reflects isClanJutsu and
        // LegacySkillJutsuManager as they answer at that moment, so later changes to either do not
        // add items.
        CLAN_JUTSU_ITEMS = Collections.unmodifiableMap(items);
    }

    /**
     * Registration helper for the defeat tokens, which shares the name bijuuToken with the public
     * lookup that takes only a BijuuType. A key of "kurama" registers kurama_defeat_token.
     */
    private static RegistryObject<Item> bijuuToken(String key, BijuuType type) {
        return ITEMS.register(key + "_defeat_token",
                () -> new BijuuDefeatTokenItem(type, new Item.Properties().m_41487_(1).m_41486_().m_41497_(Rarity.EPIC)));
    }

    /**
     * Registers one transformation seal per BijuuType, named key() plus _transformation_seal. A
     * type whose key were "bijuu" would repeat the fixed bijuu_transformation_seal name and be
     * rejected as a duplicate.
     */
    private static Map<BijuuType, RegistryObject<Item>> registerBijuuTransformationItems() {
        EnumMap<BijuuType, RegistryObject<Item>> items = new EnumMap<>(BijuuType.class);
        for (BijuuType type : BijuuType.values()) {
            items.put(type, ITEMS.register(type.key() + "_transformation_seal",
                    () -> new BijuuTransformationItem(type, new Item.Properties().m_41487_(1).m_41486_().m_41497_(Rarity.EPIC))));
        }
        return Collections.unmodifiableMap(items);
    }

    /**
     * Same loop pattern for training scrolls, named key() plus _training_scroll. The fixed
     * bijuu_training_scroll name must likewise stay distinct from every generated name.
     */
    private static Map<BijuuType, RegistryObject<Item>> registerBijuuTrainingScrolls() {
        EnumMap<BijuuType, RegistryObject<Item>> items = new EnumMap<>(BijuuType.class);
        for (BijuuType type : BijuuType.values()) {
            items.put(type, ITEMS.register(type.key() + "_training_scroll",
                    () -> new BijuuTrainingScrollItem(type, new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC))));
        }
        return Collections.unmodifiableMap(items);
    }

    /**
     * The map has an entry for every BijuuType, so get(type) is non-null for any non-null type. A
     * null type yields a null entry and then a NullPointerException. The result is the per-type
     * seal, never the fixed BIJUU_TRANSFORMATION_SEAL.
     */
    public static Item bijuuTransformation(BijuuType type) {
        return BIJUU_TRANSFORMATION_ITEMS.get(type).get();
    }

    /**
     * Same lookup pattern as bijuuTransformation, over the per-type training scrolls; the fixed
     * BIJUU_TRAINING_SCROLL is never returned.
     */
    public static Item bijuuTraining(BijuuType type) {
        return BIJUU_TRAINING_SCROLLS.get(type).get();
    }

    /**
     * Unlike the two map lookups, tokens are reached through a switch, because they are individual
     * fields rather than a generated map.
     */
    public static Item bijuuToken(BijuuType type) {
        // A switch expression over an enum with no default must name every constant to compile, so
        // adding a BijuuType constant forces a new case here. A null type throws
        // NullPointerException.
        return switch (type) {
            case SHUKAKU -> SHUKAKU_TOKEN.get();
            case MATATABI -> MATATABI_TOKEN.get();
            case ISOBU -> ISOBU_TOKEN.get();
            case SON_GOKU -> SON_GOKU_TOKEN.get();
            case KOKUO -> KOKUO_TOKEN.get();
            case SAIKEN -> SAIKEN_TOKEN.get();
            case CHOMEI -> CHOMEI_TOKEN.get();
            case GYUKI -> GYUKI_TOKEN.get();
            case KURAMA -> KURAMA_TOKEN.get();
            case JUUBI -> JUUBI_TOKEN.get();
        };
    }

    /**
     * Exhaustive over NatureRelease, so each release maps to its own scroll field and a new
     * constant fails to compile until a case is added.
     */
    public static Item scrollFor(NatureRelease release) {
        return switch (release) {
            case FIRE -> FIRE_RELEASE_SCROLL.get();
            case WATER -> WATER_RELEASE_SCROLL.get();
            case EARTH -> EARTH_RELEASE_SCROLL.get();
            case WIND -> WIND_RELEASE_SCROLL.get();
            case LIGHTNING -> LIGHTNING_RELEASE_SCROLL.get();
        };
    }

    /**
     * Exhaustive over KekkeiGenkai, returning the scroll that grants each one.
     */
    public static Item scrollFor(KekkeiGenkai kekkeiGenkai) {
        return switch (kekkeiGenkai) {
            // SHARINGAN returns the Uchiha clan scroll. The separately registered
            // SHARINGAN_SCROLL, built as RemovedLegacyItem, is never returned by this method.
            case SHARINGAN -> UCHIHA_CLAN_SCROLL.get();
            case MANGEKYOU_SHARINGAN -> MANGEKYOU_SHARINGAN_SCROLL.get();
            case RINNEGAN -> RINNEGAN_SCROLL.get();
            case MOKUTON -> MOKUTON_SCROLL.get();
        };
    }

    /**
     * Exhaustive over ShinobiClan. Most clans get their own clan scroll, but several constants map
     * to items registered for other purposes.
     */
    public static Item scrollFor(ShinobiClan clan) {
        return switch (clan) {
            case KURAMA -> KURAMA_CLAN_SCROLL.get();
            case HYUGA -> HYUGA_CLAN_SCROLL.get();
            case UCHIHA -> UCHIHA_CLAN_SCROLL.get();
            case UZUMAKI -> UZUMAKI_CLAN_SCROLL.get();
            case OUTSUSUKI -> OTSUTSUKI_CLAN_SCROLL.get();
            case PALESTINE -> PALESTINE_CLAN_SCROLL.get();
            case CHINA -> CHINA_CLAN_SCROLL.get();
            case TURK -> TURK_CLAN_SCROLL.get();
            case ENGLISH -> ENGLISH_CLAN_SCROLL.get();
            case GERMANY -> GERMANY_CLAN_SCROLL.get();
            case RUSSIA -> RUSSIA_CLAN_SCROLL.get();
            case SPAIN -> SPAIN_CLAN_SCROLL.get();
            // SEWISH_PARODY returns the platform item Items.f_41852_ rather than an entry of
            // ITEMS. That keeps the result non-null without registering a scroll for this clan.
            case SEWISH_PARODY -> Items.f_41852_;
            // SENJU shares MOKUTON_SCROLL with scrollFor(KekkeiGenkai.MOKUTON), and LEE returns
            // the taijutsu manual, so these two clans have no clan scroll of their own.
            case SENJU -> MOKUTON_SCROLL.get();
            case LEE -> LEE_TAIJUTSU_MANUAL.get();
            case NAMIKAZE -> NAMIKAZE_CLAN_SCROLL.get();
        };
    }

    /**
     * Resolves a JutsuType in three steps: an explicit case for each fixed field, then the
     * generated CLAN_JUTSU_ITEMS map, then ShinobiAddonRegistry. It throws if all three miss.
     */
    public static Item itemFor(JutsuType jutsuType) {
        // Unlike the other lookups, this switch has a default, so new JutsuType constants compile
        // without a case and reach the fallback chain.
        return switch (jutsuType) {
            case FIRE_BURNING_FIELD -> FIRE_BURNING_FIELD_JUTSU.get();
            case FIRE_SEEKING_EMBERS -> FIRE_SEEKING_EMBERS_JUTSU.get();
            case FIRE_DRAGON_FLAME_BULLET -> FIRE_DRAGON_FLAME_BULLET_JUTSU.get();
            case FIRE_BLAZING_NOVA -> FIRE_BLAZING_NOVA_JUTSU.get();
            case WATER_WALL_LEVEL_1 -> WATER_WALL_LEVEL_1_JUTSU.get();
            case WATER_WALL_LEVEL_2 -> WATER_WALL_LEVEL_2_JUTSU.get();
            case WATER_WALL_LEVEL_3 -> WATER_WALL_LEVEL_3_JUTSU.get();
            case WATER_BLADE -> WATER_BLADE_JUTSU.get();
            case HEALING_MIST -> HEALING_MIST_JUTSU.get();
            case WATER_PRISON -> WATER_PRISON_JUTSU.get();
            case EARTH_WALL_LEVEL_1 -> EARTH_WALL_LEVEL_1_JUTSU.get();
            case EARTH_WALL_LEVEL_2 -> EARTH_WALL_LEVEL_2_JUTSU.get();
            case EARTH_WALL_LEVEL_3 -> EARTH_WALL_LEVEL_3_JUTSU.get();
            case EARTH_ARMOR -> EARTH_ARMOR_JUTSU.get();
            case STONE_PILLAR -> STONE_PILLAR_JUTSU.get();
            case BOULDER_SHOT -> BOULDER_SHOT_JUTSU.get();
            case EARTH_SPIKE -> EARTH_SPIKE_JUTSU.get();
            case WIND_JUMP -> WIND_JUMP_JUTSU.get();
            case WIND_FEATHERFALL -> WIND_FEATHERFALL_JUTSU.get();
            case WIND_SLASH -> WIND_SLASH_JUTSU.get();
            case TORNADO_FIELD -> TORNADO_FIELD_JUTSU.get();
            case SHOCK_TOUCH -> SHOCK_TOUCH_JUTSU.get();
            case LIGHTNING_STRIKE -> LIGHTNING_STRIKE_JUTSU.get();
            case THUNDER_AURA -> THUNDER_AURA_JUTSU.get();
            case RASENGAN -> RASENGAN_JUTSU.get();
            case CHIDORI -> CHIDORI_JUTSU.get();
            case TRANSFORMATION_TECHNIQUE -> TRANSFORMATION_TECHNIQUE_JUTSU.get();
            case KAGE_BUNSHIN_LEVEL_1 -> KAGE_BUNSHIN_LEVEL_1_JUTSU.get();
            case KAGE_BUNSHIN_LEVEL_2 -> KAGE_BUNSHIN_LEVEL_2_JUTSU.get();
            case KAGE_BUNSHIN_LEVEL_3 -> KAGE_BUNSHIN_LEVEL_3_JUTSU.get();
            case KAGE_BUNSHIN_LEVEL_4 -> KAGE_BUNSHIN_LEVEL_4_JUTSU.get();
            case WOOD_WORLD_OF_TREES_WALL -> WOOD_WORLD_OF_TREES_WALL_JUTSU.get();
            case WOOD_NATIVITY_WORLD_TREES -> WOOD_NATIVITY_WORLD_TREES_JUTSU.get();
            case WOOD_TREE_BIND -> WOOD_TREE_BIND_JUTSU.get();
            case WOOD_CLONE -> WOOD_CLONE_JUTSU.get();
            case WOOD_TALL_TREES -> WOOD_TALL_TREES_JUTSU.get();
            case WOOD_CUTTING_TECHNIQUE -> WOOD_CUTTING_TECHNIQUE_JUTSU.get();
            case WOOD_FOUR_PILLAR_PRISON -> WOOD_FOUR_PILLAR_PRISON_JUTSU.get();
            case WOOD_DRAGON -> WOOD_DRAGON_JUTSU.get();
            case WOOD_WALK -> WOOD_WALK_JUTSU.get();
            case WOOD_TRUE_SEVERAL_THOUSAND_HANDS -> WOOD_TRUE_SEVERAL_THOUSAND_HANDS_JUTSU.get();
            case RINNEGAN_CHIBAKU_TENSEI -> RINNEGAN_CHIBAKU_TENSEI_JUTSU.get();
            case RINNEGAN_CHIBAKU_TENSEI_2 -> RINNEGAN_CHIBAKU_TENSEI_2_JUTSU.get();
            case RINNEGAN_SHINRA_TENSEI -> RINNEGAN_SHINRA_TENSEI_JUTSU.get();
            case RINNEGAN_SHINRA_TENSEI_2 -> RINNEGAN_SHINRA_TENSEI_2_JUTSU.get();
            case RINNEGAN_BANSHO_TENIN -> RINNEGAN_BANSHO_TENIN_JUTSU.get();
            case RINNEGAN_BANSHO_TENIN_2 -> RINNEGAN_BANSHO_TENIN_2_JUTSU.get();
            case RINNEGAN_UNIVERSAL_CHIBAKU_TENSEI -> RINNEGAN_UNIVERSAL_CHIBAKU_TENSEI_JUTSU.get();
            case RINNEGAN_UNIVERSAL_SHINRA_TENSEI -> RINNEGAN_UNIVERSAL_SHINRA_TENSEI_JUTSU.get();
            case RINNEGAN_AMENOTEJIKARA -> RINNEGAN_AMENOTEJIKARA_JUTSU.get();
            case RINNEGAN_DIMENSION_GATE -> RINNEGAN_DIMENSION_GATE_JUTSU.get();
            case KAMUI_DIMENSION_TRAVEL -> KAMUI_DIMENSION.get();
            case CHAKRA_TEST -> CHAKRA_TEST_ITEM.get();
            // Reached by every constant without an explicit case, including all clan and skill
            // jutsu.
            default -> {
                // A constant that passed the filter in the CLAN_JUTSU_ITEMS static block is found
                // here. Excluded ones, such as HYUGA_BYAKUGAN_2 or any sewish_ key, give null.
                RegistryObject<Item> item = CLAN_JUTSU_ITEMS.get(jutsuType);
                if (item == null) {
                    // Consulted only on a map miss, so an addon item can never replace an item
                    // registered in this class.
                    Item addonItem = ShinobiAddonRegistry.jutsuItem(jutsuType);
                    if (addonItem != null) {
                        yield addonItem;
                    }
                    // Throwing instead of returning null makes a JutsuType with no item fail at
                    // the call site. For example, SPAIN_DUENDE_SEQUENCE ends here unless
                    // ShinobiAddonRegistry supplies an item for it.
                    throw new IllegalArgumentException("No item registered for jutsu " + jutsuType);
                }
                // The map holds RegistryObjects, so the Item is resolved only now, which requires
                // registration to have completed.
                yield item.get();
            }
        };
    }
}
