/*
 * Runs when the mod is constructed. It attaches each deferred registry to the mod event bus and
 * registers a common and a client config spec. It then builds the network channel and adds the
 * listener that gives each custom living entity type its attribute set.
 */
package org.miriro.mod;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The same string serves as the logger name and as the namespace of the network channel in
 * ModNetworking.
 */
@Mod("naruto_shinobi_nations")
public class MiriRoMod {
    public static final Logger LOGGER = LoggerFactory.getLogger("naruto_shinobi_nations");

    public MiriRoMod() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        ModItems.ITEMS.register(modBus);
        ModBlocks.BLOCKS.register(modBus);
        ModEntities.ENTITY_TYPES.register(modBus);
        ModSounds.SOUND_EVENTS.register(modBus);
        ModMenus.MENUS.register(modBus);
        ModParticles.PARTICLE_TYPES.register(modBus);
        ModCreativeTabs.CREATIVE_MODE_TABS.register(modBus);
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, ModCommonConfig.SPEC);
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, ModClientConfig.SPEC);
        // ModNetworking.CHANNEL stays null until this call, so every sync method there depends on
        // it having run.
        ModNetworking.register();
        modBus.addListener(this::registerAttributes);
    }

    /**
     * Each entity type listed here gets the attribute set built by its class; m_22265_ is called
     * on each builder before it is stored. BIJUU takes BijuuEntity.createAttributes, and
     * ASENA_WOLF uses AsenaWolfEntity.m_30425_ in place of a createAttributes method.
     */
    private void registerAttributes(EntityAttributeCreationEvent event) {
        event.put(ModEntities.NARUTO_NPC.get(), NarutoNpcEntity.createAttributes().m_22265_());
        event.put(ModEntities.WOOD_CLONE.get(), WoodCloneEntity.createAttributes().m_22265_());
        event.put(ModEntities.ASENA_WOLF.get(), AsenaWolfEntity.m_30425_().m_22265_());
        event.put(ModEntities.WHITE_HART.get(), WhiteHartEntity.createAttributes().m_22265_());
        event.put(ModEntities.CHINA_CELESTIAL_DRAGON.get(), ChinaCelestialDragonEntity.createAttributes().m_22265_());
        event.put(ModEntities.BIJUU.get(), BijuuEntity.createAttributes().m_22265_());
        event.put(ModEntities.MOROZ_BEAR.get(), MorozBearEntity.createAttributes().m_22265_());
    }
}
