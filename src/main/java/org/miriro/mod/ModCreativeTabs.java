/*
 * Registers one creative-mode tab in the naruto_shinobi_nations namespace and fills it with the
 * mod's items. A single DeferredRegister holds the tab entry, and FREE_PALESTINE_TAB is the handle
 * that resolves to the built tab. The tab's icon and contents are given as lambdas that read
 * ModItems, BijuuType, NarutoNpcVariant, JutsuType and HeritageClanJutsuManager only when they
 * run, not when this class loads. The contents lambda passes items to pOutput in the order
 * written: hand-listed items, with three streamed groups mixed in.
 */
package org.miriro.mod;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/**
 * Holds only static registration state. Nothing here is built until the register below is
 * resolved.
 */
public class ModCreativeTabs {
    /**
     * Every tab in this class goes through this register under the naruto_shinobi_nations
     * namespace. Entries added to it stay unresolved until the register itself has run, so reading
     * FREE_PALESTINE_TAB earlier gives no tab.
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.f_279569_, "naruto_shinobi_nations");

    /**
     * The builder sits inside a supplier, so the tab and every ModItems lookup in it are deferred
     * until registration asks for the tab. The final call in the chain must return the
     * CreativeModeTab this supplier hands back. The icon lambda also reads SHINOBI_ORIGIN_SCROLL
     * lazily, so that item must already be registered when the icon is first requested.
     */
    public static final RegistryObject<CreativeModeTab> FREE_PALESTINE_TAB = CREATIVE_MODE_TABS.register("naruto_shinobi_nations_tab",
            () -> CreativeModeTab.builder().m_257941_(Component.m_237115_("itemGroup.naruto_shinobi_nations.main"))
                    .m_257737_(() -> ModItems.SHINOBI_ORIGIN_SCROLL.get().m_7968_())
                    .m_257501_((pParameters, pOutput) -> {
                        // Each call adds one registered item, and the order of these lines sets
                        // the order in which they reach pOutput. Moving a line moves that item
                        // relative to its neighbours. Every .get() here needs its ModItems entry
                        // to be registered by the time this lambda runs.
                        pOutput.m_246326_(ModItems.SHINOBI_ORIGIN_SCROLL.get());
                        pOutput.m_246326_(ModItems.VILLAGE_SELECTION_SCROLL.get());
                        pOutput.m_246326_(ModItems.RYO.get());
                        pOutput.m_246326_(ModItems.KAGE_BUNSHIN_SCROLL.get());
                        pOutput.m_246326_(ModItems.TRANSFORMATION_TECHNIQUE_JUTSU.get());
                        pOutput.m_246326_(ModItems.KUNAI.get());
                        pOutput.m_246326_(ModItems.EXPLOSIVE_KUNAI.get());
                        pOutput.m_246326_(ModItems.FLYING_RAIJIN_KUNAI.get());
                        pOutput.m_246326_(ModItems.MISTWOOD_LONGBOW.get());
                        pOutput.m_246326_(ModItems.BIJUU_LOCATOR_CHART.get());
                        // Adds one transformation item per BijuuType constant, in the enum's
                        // declaration order. Adding a constant therefore adds an entry here with
                        // no change to this file, as long as bijuuTransformation accepts it.
                        for (BijuuType type : BijuuType.values()) {
                            pOutput.m_246326_(ModItems.bijuuTransformation(type));
                        }
                        // The tokens are listed one by one rather than looped, so a new token item
                        // appears in the tab only if a line is added here.
                        pOutput.m_246326_(ModItems.SHUKAKU_TOKEN.get());
                        pOutput.m_246326_(ModItems.MATATABI_TOKEN.get());
                        pOutput.m_246326_(ModItems.ISOBU_TOKEN.get());
                        pOutput.m_246326_(ModItems.SON_GOKU_TOKEN.get());
                        pOutput.m_246326_(ModItems.KOKUO_TOKEN.get());
                        pOutput.m_246326_(ModItems.SAIKEN_TOKEN.get());
                        pOutput.m_246326_(ModItems.CHOMEI_TOKEN.get());
                        pOutput.m_246326_(ModItems.GYUKI_TOKEN.get());
                        pOutput.m_246326_(ModItems.KURAMA_TOKEN.get());
                        pOutput.m_246326_(ModItems.JUUBI_TOKEN.get());
                        pOutput.m_246326_(ModItems.RASENGAN_JUTSU.get());
                        pOutput.m_246326_(ModItems.CHIDORI_JUTSU.get());
                        pOutput.m_246326_(ModItems.KAGE_BUNSHIN_LEVEL_1_JUTSU.get());
                        pOutput.m_246326_(ModItems.KAGE_BUNSHIN_LEVEL_2_JUTSU.get());
                        pOutput.m_246326_(ModItems.KAGE_BUNSHIN_LEVEL_3_JUTSU.get());
                        pOutput.m_246326_(ModItems.KAGE_BUNSHIN_LEVEL_4_JUTSU.get());
                        pOutput.m_246326_(ModItems.SAMEHADA.get());
                        pOutput.m_246326_(ModItems.KUBIKIRIBOCHO.get());
                        pOutput.m_246326_(ModItems.KIBA_BLADES.get());
                        pOutput.m_246326_(ModItems.HIRAMEKAREI.get());
                        pOutput.m_246326_(ModItems.KABUTOWARI.get());
                        pOutput.m_246326_(ModItems.NUIBARI.get());
                        pOutput.m_246326_(ModItems.SHIBUKI.get());
                        // Every NPC spawn egg except the mission broker's
                        ModItems.NARUTO_NPC_SPAWN_EGGS.entrySet().stream()
                                .filter(entry -> entry.getKey() != NarutoNpcVariant.MISSION_BROKER)
                                .forEach(entry -> pOutput.m_246342_(entry.getValue().get().m_7968_()));
                        // Element release and special scrolls follow the spawn eggs, in the fixed
                        // order written.
                        pOutput.m_246326_(ModItems.FIRE_RELEASE_SCROLL.get());
                        pOutput.m_246326_(ModItems.WATER_RELEASE_SCROLL.get());
                        pOutput.m_246326_(ModItems.EARTH_RELEASE_SCROLL.get());
                        pOutput.m_246326_(ModItems.WIND_RELEASE_SCROLL.get());
                        pOutput.m_246326_(ModItems.LIGHTNING_RELEASE_SCROLL.get());
                        pOutput.m_246326_(ModItems.MANGEKYOU_SHARINGAN_SCROLL.get());
                        pOutput.m_246326_(ModItems.OPEN_ETERNAL.get());
                        pOutput.m_246326_(ModItems.KAMUI_DIMENSION.get());
                        pOutput.m_246326_(ModItems.RINNEGAN_SCROLL.get());
                        pOutput.m_246326_(ModItems.MOKUTON_SCROLL.get());
                        pOutput.m_246326_(ModItems.KURAMA_CLAN_SCROLL.get());
                        pOutput.m_246326_(ModItems.HYUGA_CLAN_SCROLL.get());
                        pOutput.m_246326_(ModItems.UCHIHA_CLAN_SCROLL.get());
                        pOutput.m_246326_(ModItems.UZUMAKI_CLAN_SCROLL.get());
                        pOutput.m_246326_(ModItems.OTSUTSUKI_CLAN_SCROLL.get());
                        // The clan scrolls are hand-listed too, so a new clan scroll needs its own
                        // line to be shown.
                        pOutput.m_246326_(ModItems.PALESTINE_CLAN_SCROLL.get());
                        pOutput.m_246326_(ModItems.CHINA_CLAN_SCROLL.get());
                        pOutput.m_246326_(ModItems.TURK_CLAN_SCROLL.get());
                        pOutput.m_246326_(ModItems.ENGLISH_CLAN_SCROLL.get());
                        pOutput.m_246326_(ModItems.GERMANY_CLAN_SCROLL.get());
                        pOutput.m_246326_(ModItems.RUSSIA_CLAN_SCROLL.get());
                        pOutput.m_246326_(ModItems.SPAIN_CLAN_SCROLL.get());
                        // The taijutsu manual and the two eight-gates items sit between the clan
                        // scrolls and the medical and Namikaze scrolls.
                        pOutput.m_246326_(ModItems.LEE_TAIJUTSU_MANUAL.get());
                        pOutput.m_246326_(ModItems.EIGHT_GATES_INCREASE.get());
                        pOutput.m_246326_(ModItems.EIGHT_GATES_DECREASE.get());
                        pOutput.m_246326_(ModItems.MEDICAL_JUTSU_SCROLL.get());
                        pOutput.m_246326_(ModItems.NAMIKAZE_CLAN_SCROLL.get());
                        // The wood jutsu are named individually here rather than drawn from a map,
                        // so their order is fixed by these lines.
                        pOutput.m_246326_(ModItems.WOOD_WORLD_OF_TREES_WALL_JUTSU.get());
                        pOutput.m_246326_(ModItems.WOOD_NATIVITY_WORLD_TREES_JUTSU.get());
                        pOutput.m_246326_(ModItems.WOOD_TREE_BIND_JUTSU.get());
                        pOutput.m_246326_(ModItems.WOOD_CLONE_JUTSU.get());
                        pOutput.m_246326_(ModItems.WOOD_TALL_TREES_JUTSU.get());
                        pOutput.m_246326_(ModItems.WOOD_CUTTING_TECHNIQUE_JUTSU.get());
                        pOutput.m_246326_(ModItems.WOOD_FOUR_PILLAR_PRISON_JUTSU.get());
                        pOutput.m_246326_(ModItems.WOOD_DRAGON_JUTSU.get());
                        pOutput.m_246326_(ModItems.WOOD_WALK_JUTSU.get());
                        pOutput.m_246326_(ModItems.WOOD_TRUE_SEVERAL_THOUSAND_HANDS_JUTSU.get());
                        // Clan jutsu, leaving out eye abilities, the longbow technique and removed legacy jutsu
                        ModItems.CLAN_JUTSU_ITEMS.entrySet().stream()
                                .filter(entry -> !entry.getKey().isEyeAbility())
                                .filter(entry -> entry.getKey() != JutsuType.ENGLISH_MISTWOOD_LONGBOW_PIERCING_GALE)
                                .filter(entry -> !HeritageClanJutsuManager.isRemovedLegacyJutsu(entry.getKey()))
                                .forEach(entry -> pOutput.m_246326_(entry.getValue().get()));
                        // The fire, water, earth, wind and lightning jutsu come after the streamed
                        // clan jutsu, grouped by element and in the order written.
                        pOutput.m_246326_(ModItems.FIRE_BURNING_FIELD_JUTSU.get());
                        pOutput.m_246326_(ModItems.FIRE_SEEKING_EMBERS_JUTSU.get());
                        pOutput.m_246326_(ModItems.FIRE_DRAGON_FLAME_BULLET_JUTSU.get());
                        pOutput.m_246326_(ModItems.FIRE_BLAZING_NOVA_JUTSU.get());
                        // The three wall levels are separate items, each added on its own line.
                        pOutput.m_246326_(ModItems.WATER_WALL_LEVEL_1_JUTSU.get());
                        pOutput.m_246326_(ModItems.WATER_WALL_LEVEL_2_JUTSU.get());
                        pOutput.m_246326_(ModItems.WATER_WALL_LEVEL_3_JUTSU.get());
                        pOutput.m_246326_(ModItems.WATER_BLADE_JUTSU.get());
                        pOutput.m_246326_(ModItems.HEALING_MIST_JUTSU.get());
                        pOutput.m_246326_(ModItems.WATER_PRISON_JUTSU.get());
                        pOutput.m_246326_(ModItems.EARTH_WALL_LEVEL_1_JUTSU.get());
                        pOutput.m_246326_(ModItems.EARTH_WALL_LEVEL_2_JUTSU.get());
                        pOutput.m_246326_(ModItems.EARTH_WALL_LEVEL_3_JUTSU.get());
                        pOutput.m_246326_(ModItems.EARTH_ARMOR_JUTSU.get());
                        pOutput.m_246326_(ModItems.STONE_PILLAR_JUTSU.get());
                        pOutput.m_246326_(ModItems.BOULDER_SHOT_JUTSU.get());
                        pOutput.m_246326_(ModItems.EARTH_SPIKE_JUTSU.get());
                        pOutput.m_246326_(ModItems.WIND_JUMP_JUTSU.get());
                        pOutput.m_246326_(ModItems.WIND_FEATHERFALL_JUTSU.get());
                        pOutput.m_246326_(ModItems.WIND_SLASH_JUTSU.get());
                        pOutput.m_246326_(ModItems.TORNADO_FIELD_JUTSU.get());
                        pOutput.m_246326_(ModItems.SHOCK_TOUCH_JUTSU.get());
                        pOutput.m_246326_(ModItems.LIGHTNING_STRIKE_JUTSU.get());
                        pOutput.m_246326_(ModItems.THUNDER_AURA_JUTSU.get());
                        // The Rinnegan jutsu close the list. Each two-level technique adds its
                        // first item and then its _2 item, in that order.
                        pOutput.m_246326_(ModItems.RINNEGAN_CHIBAKU_TENSEI_JUTSU.get());
                        pOutput.m_246326_(ModItems.RINNEGAN_CHIBAKU_TENSEI_2_JUTSU.get());
                        pOutput.m_246326_(ModItems.RINNEGAN_SHINRA_TENSEI_JUTSU.get());
                        pOutput.m_246326_(ModItems.RINNEGAN_SHINRA_TENSEI_2_JUTSU.get());
                        pOutput.m_246326_(ModItems.RINNEGAN_BANSHO_TENIN_JUTSU.get());
                        pOutput.m_246326_(ModItems.RINNEGAN_BANSHO_TENIN_2_JUTSU.get());
                        pOutput.m_246326_(ModItems.RINNEGAN_UNIVERSAL_SHINRA_TENSEI_JUTSU.get());
                        pOutput.m_246326_(ModItems.RINNEGAN_UNIVERSAL_CHIBAKU_TENSEI_JUTSU.get());
                        pOutput.m_246326_(ModItems.RINNEGAN_AMENOTEJIKARA_JUTSU.get());
                        // The last item added before the contents lambda returns. Anything
                        // appended after this line appears after it.
                        pOutput.m_246326_(ModItems.RINNEGAN_DIMENSION_GATE_JUTSU.get());
                    }).m_257652_());
}
