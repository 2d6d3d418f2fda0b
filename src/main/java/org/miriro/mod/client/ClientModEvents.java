/*
 * Registers the mod's client-only pieces with Forge: a resource reload listener, key mappings,
 * entity renderers, model layer definitions, extra layers on player renderers, particle providers,
 * and, during client setup, a menu screen, render types for two blocks and two bow item
 * properties. Each handler is a static method that Forge calls when its registration event fires,
 * and none of them calls another. The layer definitions for EightGatesLayer and BijuuChakraLayer
 * registered here sit beside the player layers that addPlayerLayers builds with
 * event.getEntityModels().
 */
package org.miriro.mod.client;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

import org.miriro.mod.ModBlocks;
import org.miriro.mod.ModEntities;
import org.miriro.mod.ModItems;
import org.miriro.mod.ModMenus;
import org.miriro.mod.ModParticles;
import org.miriro.mod.VillageStorageMenu;

@Mod.EventBusSubscriber(modid = "naruto_shinobi_nations", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public class ClientModEvents {
    @SubscribeEvent
    public static void registerReloadListeners(RegisterClientReloadListenersEvent event) {
        // A new NpcJutsuModelRegistry instance is handed to the client resource reload, so it
        // takes part in every reload of client resources.
        event.registerReloadListener(new NpcJutsuModelRegistry());
    }

    /**
     * Registers the eight key mappings held in SkillKeyMappings; a mapping left out of this list
     * would not appear in the controls screen or be saved with the other key bindings.
     */
    @SubscribeEvent
    public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(SkillKeyMappings.OPEN_SKILLS);
        event.register(SkillKeyMappings.PREVIOUS_JUTSU_SLOT);
        event.register(SkillKeyMappings.NEXT_JUTSU_SLOT);
        event.register(SkillKeyMappings.EYE_ACTION);
        event.register(SkillKeyMappings.EYE_ALIGNMENT);
        event.register(SkillKeyMappings.CHAKRA_WALK);
        event.register(SkillKeyMappings.OPEN_SQUAD_COMMAND);
        event.register(SkillKeyMappings.SUSANOO);
    }

    /**
     * Binds each entity type to a renderer factory; the constructor reference is called with the
     * renderer context when the client builds its entity renderers, once per entity type.
     */
    @SubscribeEvent
    public static void registerEntityRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModEntities.BIJUU.get(), BijuuRenderer::new);
        event.registerEntityRenderer(ModEntities.BIJUU_BOMB.get(), BijuuBombRenderer::new);
        // HOMING_FIREBALL reuses the vanilla thrown-item renderer instead of a class of its own.
        event.registerEntityRenderer(ModEntities.HOMING_FIREBALL.get(), ThrownItemRenderer::new);
        event.registerEntityRenderer(ModEntities.FIRE_DRAGON_PROJECTILE.get(), FireDragonProjectileRenderer::new);
        event.registerEntityRenderer(ModEntities.FIRE_NOVA_SHARD.get(), FireNovaShardRenderer::new);
        // WATER_BLADE, WIND_SLASH and BOULDER_SHOT share the ParticleOnlyEntityRenderer class, but
        // each registration creates its own renderer instance from the constructor reference.
        event.registerEntityRenderer(ModEntities.WATER_BLADE.get(), ParticleOnlyEntityRenderer::new);
        event.registerEntityRenderer(ModEntities.WIND_SLASH.get(), ParticleOnlyEntityRenderer::new);
        event.registerEntityRenderer(ModEntities.BOULDER_SHOT.get(), ParticleOnlyEntityRenderer::new);
        event.registerEntityRenderer(ModEntities.NINJA_TOOL_PROJECTILE.get(), NinjaToolProjectileRenderer::new);
        event.registerEntityRenderer(ModEntities.FLYING_RAIJIN_KUNAI.get(), FlyingRaijinKunaiRenderer::new);
        event.registerEntityRenderer(ModEntities.WOOD_CLONE.get(), WoodCloneRenderer::new);
        event.registerEntityRenderer(ModEntities.WOOD_DRAGON_PROJECTILE.get(), WoodDragonRenderer::new);
        event.registerEntityRenderer(ModEntities.CUTTING_WOOD_PROJECTILE.get(), CuttingWoodProjectileRenderer::new);
        event.registerEntityRenderer(ModEntities.CLAN_PROJECTILE.get(), ClanProjectileRenderer::new);
        event.registerEntityRenderer(ModEntities.MIRAGE_CLONE.get(), MirageCloneRenderer::new);
        event.registerEntityRenderer(ModEntities.ASENA_WOLF.get(), AsenaWolfRenderer::new);
        event.registerEntityRenderer(ModEntities.WHITE_HART.get(), WhiteHartRenderer::new);
        event.registerEntityRenderer(ModEntities.MOROZ_BEAR.get(), MorozBearRenderer::new);
        event.registerEntityRenderer(ModEntities.CHINA_CELESTIAL_DRAGON.get(), ChinaCelestialDragonRenderer::new);
        event.registerEntityRenderer(ModEntities.NARUTO_NPC.get(), NarutoNpcRenderer::new);
        event.registerEntityRenderer(ModEntities.NINJA_TECHNIQUE.get(), NinjaTechniqueProjectileRenderer::new);
        event.registerEntityRenderer(ModEntities.NARUTO_JUTSU_FX.get(), NarutoJutsuFxRenderer::new);
        event.registerEntityRenderer(ModEntities.SASUKE_JUTSU_FX.get(), SasukeJutsuFxRenderer::new);
        event.registerEntityRenderer(ModEntities.SUSANOO.get(), SusanooRenderer::new);
        event.registerEntityRenderer(ModEntities.SAKURA_JUTSU_FX.get(), SakuraJutsuFxRenderer::new);
        event.registerEntityRenderer(ModEntities.KAKASHI_JUTSU_FX.get(), KakashiJutsuFxRenderer::new);
        event.registerEntityRenderer(ModEntities.MINATO_JUTSU_FX.get(), MinatoJutsuFxRenderer::new);
        event.registerEntityRenderer(ModEntities.TSUNADE_JUTSU_FX.get(), TsunadeJutsuFxRenderer::new);
        event.registerEntityRenderer(ModEntities.JIRAIYA_JUTSU_FX.get(), JiraiyaJutsuFxRenderer::new);
        event.registerEntityRenderer(ModEntities.HINATA_JUTSU_FX.get(), HinataJutsuFxRenderer::new);
        event.registerEntityRenderer(ModEntities.ROSTER_JUTSU_FX.get(), RosterJutsuFxRenderer::new);
        event.registerEntityRenderer(ModEntities.TRUE_SEVERAL_THOUSAND_HANDS.get(), TrueSeveralThousandHandsRenderer::new);
        event.registerEntityRenderer(ModEntities.DAYTIME_TIGER.get(), DaytimeTigerRenderer::new);
        event.registerEntityRenderer(ModEntities.LEAF_DRAGON_GOD.get(), LeafDragonGodRenderer::new);
        event.registerEntityRenderer(ModEntities.NIGHT_GUY.get(), NightGuyRenderer::new);
    }

    /**
     * Pairs each model layer location with the static method that builds its mesh, so any renderer
     * or layer baking one of these locations can find its definition.
     */
    @SubscribeEvent
    public static void registerLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(WoodDragonRenderer.LAYER, WoodDragonModel::createBodyLayer);
        event.registerLayerDefinition(LegacyShinobiModel.LAYER, LegacyShinobiModel::createBodyLayer);
        event.registerLayerDefinition(SusanooModel.LAYER, SusanooModel::createBodyLayer);
        // TrueSeveralThousandHandsModel supplies five separate layers, each with its own location
        // constant and its own builder method.
        event.registerLayerDefinition(TrueSeveralThousandHandsModel.CENTRAL_LAYER, TrueSeveralThousandHandsModel::createCentralLayer);
        event.registerLayerDefinition(TrueSeveralThousandHandsModel.ARMS_NEAR_LAYER, TrueSeveralThousandHandsModel::createNearArmsLayer);
        event.registerLayerDefinition(TrueSeveralThousandHandsModel.ARMS_MEDIUM_LAYER, TrueSeveralThousandHandsModel::createMediumArmsLayer);
        event.registerLayerDefinition(TrueSeveralThousandHandsModel.HALO_BASE_LAYER, TrueSeveralThousandHandsModel::createHaloBaseLayer);
        event.registerLayerDefinition(TrueSeveralThousandHandsModel.DISTANT_LAYER, TrueSeveralThousandHandsModel::createDistantLayer);
        event.registerLayerDefinition(DaytimeTigerModel.LAYER, DaytimeTigerModel::createBodyLayer);
        event.registerLayerDefinition(LeafDragonGodModel.LAYER, LeafDragonGodModel::createBodyLayer);
        event.registerLayerDefinition(NightGuyModel.LAYER, NightGuyModel::createBodyLayer);
        // EightGatesLayer and BijuuChakraLayer register definitions here, and both are later built
        // with event.getEntityModels() when attached to player renderers in addPlayerLayers.
        event.registerLayerDefinition(EightGatesLayer.LEGACY_LAYER, EightGatesLayer::createLegacyLayer);
        event.registerLayerDefinition(BijuuChakraLayer.LAYER, BijuuChakraLayer::createLayer);
        event.registerLayerDefinition(HeritageJutsuModel.LAYER, HeritageJutsuModel::createBodyLayer);
        event.registerLayerDefinition(EuropeanJutsuModel.LAYER, EuropeanJutsuModel::createBodyLayer);
        event.registerLayerDefinition(HeritageTrioJutsuModel.LAYER, HeritageTrioJutsuModel::createBodyLayer);
        event.registerLayerDefinition(RussianMorozutonFxModel.LAYER, RussianMorozutonFxModel::createBodyLayer);
        event.registerLayerDefinition(ChinaCelestialDragonModel.LAYER, ChinaCelestialDragonModel::createBodyLayer);
        event.registerLayerDefinition(WhiteHartModel.LAYER, WhiteHartModel::createBodyLayer);
    }

    /**
     * Walks every player skin type the event offers and attaches three extra layers to each
     * renderer that is a PlayerRenderer; renderers of any other type are skipped.
     */
    @SubscribeEvent
    public static void addPlayerLayers(EntityRenderersEvent.AddLayers event) {
        for (String skin : event.getSkins()) {
            LivingEntityRenderer<? extends Player, ? extends EntityModel<? extends Player>> renderer = event.getSkin(skin);
            if (renderer instanceof PlayerRenderer) {
                // The renderer is held through wildcard generics, so it is cast to the raw
                // PlayerRenderer type to let the layer constructors accept it; the annotation only
                // silences the raw and unchecked warnings this cast causes.
                @SuppressWarnings({"rawtypes", "unchecked"})
                PlayerRenderer rawRenderer = (PlayerRenderer) renderer;
                // All three layers go onto the same renderer in this order, and the last two also
                // receive the event's entity model set.
                rawRenderer.m_115326_(new DojutsuEyesLayer(rawRenderer));
                rawRenderer.m_115326_(new EightGatesLayer(rawRenderer, event.getEntityModels()));
                rawRenderer.m_115326_(new BijuuChakraLayer(rawRenderer, event.getEntityModels()));
            }
        }
    }

    /**
     * Attaches a provider to each particle type; every provider comes from ClanParticle.provider
     * with that type's sprite set plus five fixed numbers, and the types differ only in those
     * numbers.
     */
    @SubscribeEvent
    public static void registerParticleProviders(RegisterParticleProvidersEvent event) {
        // For CHAKRA_SPARK the lambda passes 0.25f, 0.8f, 1.0f, 0.12f and 18 along with the
        // sprites; the lambda only runs once Forge supplies the sprite set, not at registration.
        event.registerSpriteSet(ModParticles.CHAKRA_SPARK.get(), sprites -> ClanParticle.provider(sprites, 0.25f, 0.8f, 1.0f, 0.12f, 18));
        event.registerSpriteSet(ModParticles.RED_ILLUSION_MIST.get(), sprites -> ClanParticle.provider(sprites, 0.65f, 0.03f, 0.08f, 0.5f, 36));
        event.registerSpriteSet(ModParticles.BLUE_TENKETSU_DOT.get(), sprites -> ClanParticle.provider(sprites, 0.2f, 0.75f, 1.0f, 0.1f, 22));
        event.registerSpriteSet(ModParticles.SHARINGAN_TRACE.get(), sprites -> ClanParticle.provider(sprites, 0.95f, 0.04f, 0.08f, 0.14f, 20));
        event.registerSpriteSet(ModParticles.GOLDEN_SEAL_LINE.get(), sprites -> ClanParticle.provider(sprites, 1.0f, 0.62f, 0.05f, 0.14f, 28));
        event.registerSpriteSet(ModParticles.CHAKRA_CHAIN_LINK.get(), sprites -> ClanParticle.provider(sprites, 1.0f, 0.35f, 0.04f, 0.16f, 24));
        event.registerSpriteSet(ModParticles.BLACK_RECEIVER_TRAIL.get(), sprites -> ClanParticle.provider(sprites, 0.12f, 0.03f, 0.18f, 0.13f, 24));
        event.registerSpriteSet(ModParticles.SPACE_RIFT_PARTICLE.get(), sprites -> ClanParticle.provider(sprites, 0.55f, 0.18f, 1.0f, 0.22f, 30));
        event.registerSpriteSet(ModParticles.COSMIC_DUST.get(), sprites -> ClanParticle.provider(sprites, 0.8f, 0.65f, 1.0f, 0.11f, 34));
        event.registerSpriteSet(ModParticles.SEAL_CIRCLE_PARTICLE.get(), sprites -> ClanParticle.provider(sprites, 1.0f, 0.78f, 0.18f, 0.16f, 30));
        event.registerSpriteSet(ModParticles.IMPACT_RING.get(), sprites -> ClanParticle.provider(sprites, 0.7f, 0.9f, 1.0f, 0.3f, 14));
        event.registerSpriteSet(ModParticles.ILLUSION_GLASS_BREAK.get(), sprites -> ClanParticle.provider(sprites, 0.8f, 0.1f, 0.18f, 0.18f, 20));
        event.registerSpriteSet(ModParticles.OLIVE_LEAF.get(), sprites -> ClanParticle.provider(sprites, 0.55f, 0.82f, 0.28f, 0.16f, 24));
        event.registerSpriteSet(ModParticles.OLIVE_TRAIL.get(), sprites -> ClanParticle.provider(sprites, 0.72f, 0.92f, 0.58f, 0.11f, 16));
        event.registerSpriteSet(ModParticles.OLIVE_IMPACT.get(), sprites -> ClanParticle.provider(sprites, 0.95f, 0.78f, 0.25f, 0.24f, 18));
        event.registerSpriteSet(ModParticles.MIRAGE_HEAT.get(), sprites -> ClanParticle.provider(sprites, 0.94f, 0.73f, 0.42f, 0.28f, 28));
        event.registerSpriteSet(ModParticles.MIRAGE_DUST.get(), sprites -> ClanParticle.provider(sprites, 0.72f, 0.58f, 0.37f, 0.12f, 22));
        event.registerSpriteSet(ModParticles.JADE_SPARK.get(), sprites -> ClanParticle.provider(sprites, 0.18f, 0.92f, 0.67f, 0.13f, 22));
        event.registerSpriteSet(ModParticles.TURK_WIND.get(), sprites -> ClanParticle.provider(sprites, 0.35f, 0.82f, 1.0f, 0.15f, 20));
        event.registerSpriteSet(ModParticles.WOLF_MARK.get(), sprites -> ClanParticle.provider(sprites, 0.55f, 0.92f, 1.0f, 0.16f, 26));
        event.registerSpriteSet(ModParticles.CLAN_LIGHTNING.get(), sprites -> ClanParticle.provider(sprites, 0.72f, 0.96f, 1.0f, 0.12f, 16));
        event.registerSpriteSet(ModParticles.AVALON_MIST.get(), sprites -> ClanParticle.provider(sprites, 0.82f, 0.91f, 0.88f, 0.32f, 42));
        event.registerSpriteSet(ModParticles.MIST_NEEDLE.get(), sprites -> ClanParticle.provider(sprites, 0.78f, 0.94f, 1.0f, 0.1f, 16));
        event.registerSpriteSet(ModParticles.HART_WISP.get(), sprites -> ClanParticle.provider(sprites, 0.92f, 1.0f, 0.94f, 0.16f, 24));
        event.registerSpriteSet(ModParticles.RESONANCE_SPARK.get(), sprites -> ClanParticle.provider(sprites, 1.0f, 0.66f, 0.16f, 0.14f, 22));
        event.registerSpriteSet(ModParticles.RESONANCE_RING.get(), sprites -> ClanParticle.provider(sprites, 1.0f, 0.83f, 0.34f, 0.22f, 28));
        event.registerSpriteSet(ModParticles.AMBER_FRAGMENT.get(), sprites -> ClanParticle.provider(sprites, 0.96f, 0.46f, 0.08f, 0.18f, 26));
        event.registerSpriteSet(ModParticles.FROST_MOTE.get(), sprites -> ClanParticle.provider(sprites, 0.72f, 0.92f, 1.0f, 0.13f, 30));
        event.registerSpriteSet(ModParticles.RIMEGLASS_SHARD.get(), sprites -> ClanParticle.provider(sprites, 0.55f, 0.84f, 1.0f, 0.18f, 22));
        event.registerSpriteSet(ModParticles.AURORA_FRAGMENT.get(), sprites -> ClanParticle.provider(sprites, 0.38f, 1.0f, 0.72f, 0.19f, 34));
        event.registerSpriteSet(ModParticles.MOSAIC_SPARK.get(), sprites -> ClanParticle.provider(sprites, 1.0f, 0.42f, 0.2f, 0.14f, 22));
        event.registerSpriteSet(ModParticles.WIND_STREAK.get(), sprites -> ClanParticle.provider(sprites, 0.64f, 0.92f, 1.0f, 0.12f, 18));
        event.registerSpriteSet(ModParticles.PRISM_GLINT.get(), sprites -> ClanParticle.provider(sprites, 1.0f, 0.84f, 0.42f, 0.17f, 26));
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // The work is queued with enqueueWork so it runs on the main thread, because client setup
        // handlers can run in parallel with those of other mods while these registries are not
        // built for concurrent access.
        event.enqueueWork(() -> {
            // Opens a VillageStorageScreen for each VILLAGE_STORAGE menu, passing the menu, the
            // player's inventory and the title straight through.
            MenuScreens.m_96206_(ModMenus.VILLAGE_STORAGE.get(), (VillageStorageMenu menu, Inventory inventory, Component title) -> new VillageStorageScreen(menu,
                    inventory, title));
            // JUTSU_WATER and AMATERASU_FIRE get render types from two different RenderType
            // methods, so the two blocks are not drawn in the same layer.
            ItemBlockRenderTypes.setRenderLayer(ModBlocks.JUTSU_WATER.get(), RenderType.m_110466_());
            ItemBlockRenderTypes.setRenderLayer(ModBlocks.AMATERASU_FIRE.get(), RenderType.m_110463_());
            // Registered under the minecraft namespace as pull, the value is (stack.m_41779_() -
            // entity.m_21212_()) / 20, so a difference of 10 gives 0.5 and 20 gives 1.0. With no
            // entity, or when entity.m_21211_() is not this exact stack (compared by reference,
            // not by contents), it is 0.
            ItemProperties.register(ModItems.MISTWOOD_LONGBOW.get(), ResourceLocation.fromNamespaceAndPath("minecraft", "pull"),
                    (stack, level, entity, seed) -> entity != null && entity.m_21211_() == stack
                            ? (stack.m_41779_() - entity.m_21212_()) / 20.0f
                            : 0.0f);
            // pulling is 1.0 only when the entity exists, entity.m_6117_() is true and
            // entity.m_21211_() is this same stack object; every other case gives 0.0.
            ItemProperties.register(ModItems.MISTWOOD_LONGBOW.get(), ResourceLocation.fromNamespaceAndPath("minecraft", "pulling"),
                    (stack, level, entity, seed) -> entity != null && entity.m_6117_() && entity.m_21211_() == stack ? 1.0f : 0.0f);
        });
    }
}
