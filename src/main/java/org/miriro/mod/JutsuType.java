/*
 * Lists techniques as enum constants, each carrying a lookup key, display text, a chakra cost and
 * its unlock requirements, and runs the server side of casting for those it does not hand to other
 * managers. A cast enters through cast(): intangibility, active-eye and requirement checks come
 * first, then dedicated routes for techniques owned by other managers, then a shared path that
 * tests the cooldown, takes chakra, runs one private helper and finally starts the cooldown, plays
 * the sound and records the jutsu as observed. Helpers that find no target restore the chakra and
 * set the castRefunded field, which cast() reads after dispatch to skip the cooldown and report
 * failure. Static helpers turn the player's gaze into snapped directions, grounded block
 * positions, look points and living targets. Wall, prison, pillar and spike blocks are registered
 * with JutsuWaterManager together with the state they replaced and a lifetime in ticks.
 */
package org.miriro.mod;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Constants use one of three constructors: four arguments for requirement-free entries, eight for
 * a nature release or skill without a kekkei genkai, and nine when a kekkei genkai is needed. Keys
 * should stay distinct because fromKey returns the first constant whose key matches.
 */
public enum JutsuType {
    /**
     * Four-argument form: no nature, kekkei genkai or skill, zero skill points and no unlock, so
     * among the checks in hasRequirements only JutsuSkillGate can refuse it.
     */
    CHAKRA_TEST("chakra_test", "Chakra Test", "A temporary chakra movement test.", 20),
    /**
     * requiresUnlock is false, so no scroll unlock is checked; cast() hands this constant to
     * TransformationJutsuManager together with its chakraCost, before the generic cooldown and
     * chakra step.
     */
    TRANSFORMATION_TECHNIQUE("transformation_technique", "Transformation Technique", "Copies the appearance of the living entity or block under the crosshair. Sneak-use clears it.", 20, null, SkillType.NINJUTSU, 50, false),
    FIRE_BURNING_FIELD("fire_burning_field", "Fire Release: Burning Field", "Creates a two-minute ring of empowered fire around you while granting fire resistance.", 35, NatureRelease.FIRE, SkillType.NINJUTSU, 20, true),
    FIRE_SEEKING_EMBERS("fire_seeking_embers", "Fire Release: Heatseeker Embers", "Launches small homing fireballs at the mob or player you are looking at.", 45, NatureRelease.FIRE, SkillType.NINJUTSU, 40, true),
    FIRE_DRAGON_FLAME_BULLET("fire_dragon_flame_bullet", "Fire Release: Dragon Flame Bullet", "Launches a straight fire-dragon projectile that explodes, burns the impact area, and deals heavy collision damage.", 200, NatureRelease.FIRE, SkillType.NINJUTSU, 80, true),
    FIRE_BLAZING_NOVA("fire_blazing_nova", "Fire Release: Blazing Nova", "Detonates a radial fire burst from your body, burning nearby ground and enemies in every direction.", 160, NatureRelease.FIRE, SkillType.NINJUTSU, 120, true),
    WATER_WALL_LEVEL_1("water_wall_level_1", "Water Release: Water Wall I", "Creates a large still vanilla-water wall in the direction you are looking.", 65, NatureRelease.WATER, SkillType.NINJUTSU, 50, true),
    WATER_WALL_LEVEL_2("water_wall_level_2", "Water Release: Water Wall II", "Creates a massive still vanilla-water wall in the direction you are looking.", 100, NatureRelease.WATER, SkillType.NINJUTSU, 90, true),
    WATER_WALL_LEVEL_3("water_wall_level_3", "Water Release: Water Wall III", "Creates an enormous still vanilla-water wall in the direction you are looking.", 140, NatureRelease.WATER, SkillType.NINJUTSU, 130, true),
    WATER_BLADE("water_blade", "Water Release: Water Blade", "Launches a fast cutting blade of water that slows the target on hit.", 75, NatureRelease.WATER, SkillType.NINJUTSU, 60, true),
    HEALING_MIST("healing_mist", "Water Release: Healing Mist", "Creates a restorative mist that heals you and nearby players.", 95, NatureRelease.WATER, SkillType.MEDICAL_JUTSU, 40, true),
    WATER_PRISON("water_prison", "Water Release: Water Prison", "Locks the target in a temporary still-water prison.", 130, NatureRelease.WATER, SkillType.NINJUTSU, 120, true),
    EARTH_WALL_LEVEL_1("earth_wall_level_1", "Earth Release: Stone Wall I", "Raises a large stone wall in the direction you are looking.", 65, NatureRelease.EARTH, SkillType.NINJUTSU, 50, true),
    EARTH_WALL_LEVEL_2("earth_wall_level_2", "Earth Release: Deepslate Wall II", "Raises a massive deepslate wall in the direction you are looking.", 100, NatureRelease.EARTH, SkillType.NINJUTSU, 90, true),
    EARTH_WALL_LEVEL_3("earth_wall_level_3", "Earth Release: Reinforced Wall III", "Raises an enormous reinforced deepslate wall in the direction you are looking.", 140, NatureRelease.EARTH, SkillType.NINJUTSU, 130, true),
    EARTH_ARMOR("earth_armor", "Earth Release: Earth Armor", "Wraps your body in stone chakra, granting absorption and resistance.", 80, NatureRelease.EARTH, SkillType.NINJUTSU, 60, true),
    STONE_PILLAR("stone_pillar", "Earth Release: Stone Pillar", "Raises a temporary stone pillar at the target location.", 100, NatureRelease.EARTH, SkillType.NINJUTSU, 80, true),
    BOULDER_SHOT("boulder_shot", "Earth Release: Boulder Shot", "Launches a heavy boulder that damages and knocks back enemies.", 120, NatureRelease.EARTH, SkillType.NINJUTSU, 100, true),
    EARTH_SPIKE("earth_spike", "Earth Release: Earth Spike", "Ruptures the ground with temporary stone spikes around the target point.", 150, NatureRelease.EARTH, SkillType.NINJUTSU, 130, true),
    WIND_JUMP("wind_jump", "Wind Release: Wind Jump", "Bursts quickly in your movement direction, using your current WASD input.", 55, NatureRelease.WIND, SkillType.NINJUTSU, 40, true),
    /**
     * The cost of 5 is not charged by cast(): this constant is toggled through WindReleaseManager
     * before the generic chakra step, so any per-second drain is handled there.
     */
    WIND_FEATHERFALL("wind_featherfall", "Wind Release: Featherfall Current", "Toggle a wind current that grants Slow Falling while draining 5 chakra each second.", 5, NatureRelease.WIND, SkillType.NINJUTSU, 70, true),
    WIND_SLASH("wind_slash", "Wind Release: Wind Slash", "Fires a sharp wind blade that cuts and knocks targets away.", 70, NatureRelease.WIND, SkillType.NINJUTSU, 60, true),
    TORNADO_FIELD("tornado_field", "Wind Release: Tornado Field", "Creates a swirling tornado field that pulls, lifts, and damages enemies.", 160, NatureRelease.WIND, SkillType.NINJUTSU, 140, true),
    SHOCK_TOUCH("shock_touch", "Lightning Release: Shock Touch", "Shocks a nearby target, damaging and briefly slowing them.", 70, NatureRelease.LIGHTNING, SkillType.NINJUTSU, 50, true),
    LIGHTNING_STRIKE("lightning_strike", "Lightning Release: Lightning Strike", "Calls lightning down on the target you are looking at.", 130, NatureRelease.LIGHTNING, SkillType.NINJUTSU, 100, true),
    THUNDER_AURA("thunder_aura", "Lightning Release: Thunder Aura", "Surrounds you with an electric aura that shocks nearby enemies.", 160, NatureRelease.LIGHTNING, SkillType.NINJUTSU, 140, true),
    /**
     * Paid up front by the generic path and then handed to SignatureJutsuManager.startRasengan;
     * cast() does not branch on that call, so the cooldown starts right after it.
     */
    RASENGAN("rasengan", "Wind Release: Rasengan", "Forms a rotating chakra sphere and drives it into the first enemy in your path.", 150, NatureRelease.WIND, SkillType.NINJUTSU, 100, true),
    CHIDORI("chidori", "Lightning Release: Chidori", "Charges forward with concentrated lightning for a fast, armor-piercing strike.", 180, NatureRelease.LIGHTNING, SkillType.NINJUTSU, 140, true),
    /**
     * Cost is 0 because cast() routes all four Kage Bunshin levels to KageBunshinManager with
     * kageBunshinCloneCount and kageBunshinMaxChakraPercent; the numbers written in these four
     * descriptions must be kept in step with those two switches by hand.
     */
    KAGE_BUNSHIN_LEVEL_1("kage_bunshin_level_1", "Kage Bunshin no Jutsu I", "Replaces your shadow-clone group with 2 clones, costing 2% of maximum Chakra.", 0, null, SkillType.NINJUTSU, 50, true),
    KAGE_BUNSHIN_LEVEL_2("kage_bunshin_level_2", "Kage Bunshin no Jutsu II", "Replaces your shadow-clone group with 10 clones, costing 8% of maximum Chakra.", 0, null, SkillType.NINJUTSU, 150, true),
    KAGE_BUNSHIN_LEVEL_3("kage_bunshin_level_3", "Kage Bunshin no Jutsu III", "Replaces your shadow-clone group with 50 clones, costing 15% of maximum Chakra.", 0, null, SkillType.NINJUTSU, 400, true),
    KAGE_BUNSHIN_LEVEL_4("kage_bunshin_level_4", "Kage Bunshin no Jutsu IV", "Replaces your shadow-clone group with 200 clones, costing 70% of maximum Chakra.", 0, null, SkillType.NINJUTSU, 800, true),
    /**
     * Nine-argument form with a null nature: Mokuton is checked through
     * PlayerShinobiData.hasKekkeiGenkai rather than as a nature release.
     */
    WOOD_WORLD_OF_TREES_WALL("wood_world_of_trees_wall", "Wood Release: World of Trees Wall", "Raises a dense wall of wood and leaves in front of you.", 100, null, KekkeiGenkai.MOKUTON, SkillType.NINJUTSU, 80, true),
    /**
     * Has its own route in cast() that tests the cooldown but makes no consumeChakra call there,
     * and starts the cooldown only when WoodReleaseManager.startNativity reports success.
     */
    WOOD_NATIVITY_WORLD_TREES("wood_nativity_world_trees", "Wood Release: Nativity of a World of Trees", "Hold right-click to grow a vast forest of giant trees around you. Drains chakra every second.", 290, null, KekkeiGenkai.MOKUTON, SkillType.NINJUTSU, 140, true),
    WOOD_TREE_BIND("wood_tree_bind", "Wood Release: Tree Bind Flourishing Burial", "Grows binding trees around the target you are looking at.", 90, null, KekkeiGenkai.MOKUTON, SkillType.NINJUTSU, 90, true),
    WOOD_CLONE("wood_clone", "Wood Release: Wood Clone", "Creates a wooden helper clone that fights beside you.", 70, null, KekkeiGenkai.MOKUTON, SkillType.NINJUTSU, 60, true),
    WOOD_TALL_TREES("wood_tall_trees", "Wood Release: Tall Trees", "Rapidly grows tall wooden trees around your position.", 85, null, KekkeiGenkai.MOKUTON, SkillType.NINJUTSU, 100, true),
    WOOD_CUTTING_TECHNIQUE("wood_cutting_technique", "Wood Release: Cutting Technique", "Pierces a target with wood and grows binding branches on impact.", 120, null, KekkeiGenkai.MOKUTON, SkillType.NINJUTSU, 120, true),
    WOOD_FOUR_PILLAR_PRISON("wood_four_pillar_prison", "Wood Release: Four-Pillar Prison", "Imprisons the target in a wooden cage called up from the ground.", 110, null, KekkeiGenkai.MOKUTON, SkillType.NINJUTSU, 110, true),
    WOOD_DRAGON("wood_dragon", "Wood Release: Wood Dragon", "Sends a wood dragon surge forward to bind and crush a target.", 180, null, KekkeiGenkai.MOKUTON, SkillType.NINJUTSU, 180, true),
    /**
     * Toggled through WoodReleaseManager.toggleWoodWalk; cast() neither tests a cooldown nor takes
     * chakra for it.
     */
    WOOD_WALK("wood_walk", "Wood Release: Wood Walk", "Toggle a 3x3 oak-wood platform beneath your feet. Drains 40 chakra per second.", 40, null, KekkeiGenkai.MOKUTON, SkillType.NINJUTSU, 160, true),
    /**
     * Toggled by TrueSeveralThousandHandsManager.cast; the 10000 cost is not consumed by cast()
     * itself, and no cooldown is tested on that route.
     */
    WOOD_TRUE_SEVERAL_THOUSAND_HANDS("wood_true_several_thousand_hands", "Sage Art: Wood Release - True Several Thousand Hands", "Become the colossal seated wooden sage, shatter obstacles, and command staggered Wood Dragon salvos. Use again to deactivate.", 10000, null, KekkeiGenkai.MOKUTON, SkillType.NINJUTSU, 5000, true),
    /**
     * The clan entries declared with four arguments carry no requirement fields, so whether they
     * can be used rests on JutsuSkillGate and on the route cast() picks for them.
     */
    KURAMA_RED_MIST("kurama_red_mist", "Kurama: Red Mist Genjutsu", "Creates a red-black illusion mist that disrupts enemies and obscures players.", 25),
    KURAMA_PHANTOM_PAIN("kurama_phantom_pain", "Kurama: Phantom Pain", "Marks one target with illusory pain that punishes attacking and sprinting.", 30),
    KURAMA_DREAM_BIND("kurama_dream_bind", "Kurama: Dream Bind", "Binds a target in translucent illusion chains.", 35),
    KURAMA_FALSE_REALITY("kurama_false_reality", "Kurama: False Reality Field", "Distorts perception in an area without changing real blocks.", 45),
    KURAMA_MIND_PUPPET("kurama_mind_puppet", "Kurama: Mind Puppet", "Turns a hostile mob against its allies or surrounds players with false threats.", 55),
    KURAMA_NIGHTMARE_STAGE("kurama_nightmare_stage", "Kurama: Nightmare Stage", "Creates a large nightmare domain that pressures and confuses enemies.", 95),
    KURAMA_PHANTOM_INVASION("kurama_phantom_invasion", "Kurama: Phantom Invasion", "Locks onto a player and surrounds only their senses with hostile phantom creatures.", 70),
    /**
     * The key is spelled hyuuga_ while the constant name uses HYUGA_; fromKey and the prefix test
     * in isClanJutsu both go by the key spelling.
     */
    HYUGA_BYAKUGAN("hyuuga_byakugan", "Hyuuga: Byakugan", "Toggle night vision and chakra silhouettes for living entities.", 10),
    HYUGA_BYAKUGAN_2("hyuuga_byakugan_2", "Hyuuga: Byakugan II", "Makes world blocks 50% transparent while retaining Byakugan entity sight.", 20),
    HYUGA_BYAKUGAN_3("hyuuga_byakugan_3", "Hyuuga: Byakugan III", "Makes world blocks fully transparent while retaining Byakugan entity sight.", 30),
    HYUGA_TENKETSU_STRIKE("hyuuga_tenketsu_strike", "Hyuuga: Tenketsu Strike", "A close palm strike that disrupts chakra regeneration.", 20),
    HYUGA_KAITEN("hyuuga_kaiten", "Hyuuga: Kaiten Defense", "Spins a defensive chakra sphere that repels enemies and projectiles.", 40),
    HYUGA_AIR_PALM("hyuuga_air_palm", "Hyuuga: Air Palm", "Fires a fast blue chakra shockwave that damages and pushes a target.", 35),
    HYUGA_32_PALMS("hyuuga_32_palms", "Hyuuga: Thirty-Two Palms", "Mark a target, then land 22 barehanded strikes to drain 35% chakra and slow regeneration.", 60),
    HYUGA_64_PALMS_DOMAIN("hyuuga_64_palms_domain", "Hyuuga: Sixty-Four Palms", "Mark a target, then land 64 barehanded strikes to empty chakra and stop passive regeneration.", 90),
    UCHIHA_SHARINGAN("uchiha_sharingan", "Uchiha: One-Tomoe Sharingan", "Unlocks the first stage of Sharingan combat perception.", 15),
    UCHIHA_SHARINGAN_2_TOMOE("uchiha_sharingan_2_tomoe", "Uchiha: Two-Tomoe Sharingan", "Unlocks the second stage of Sharingan combat perception.", 15),
    UCHIHA_SHARINGAN_3_TOMOE("uchiha_sharingan_3_tomoe", "Uchiha: Three-Tomoe Sharingan", "Unlocks the complete three-tomoe Sharingan.", 15),
    UCHIHA_EYE_CONTACT_GENJUTSU("uchiha_eye_contact_genjutsu", "Uchiha: Eye Contact Genjutsu", "Briefly disables a target that returns your gaze.", 35),
    UCHIHA_COPY_JUTSU("uchiha_copy_jutsu", "Uchiha: Copy Jutsu", "Copies the last eligible nearby jutsu at reduced power for one use.", 45),
    UCHIHA_GREAT_FIREBALL("uchiha_great_fireball", "Uchiha: Great Fireball", "Launches a massive piercing fireball that burns every target and ignites the ground along its path.", 40),
    UCHIHA_SHURIKEN_PREDICTION("uchiha_shuriken_prediction", "Uchiha: Shuriken Prediction", "Throws three chakra shuriken that gain light tracking while Sharingan is active.", 35),
    /**
     * Mangekyou entries need the kekkei genkai owned (hasRequirements) and the eye active
     * (hasRequiredActiveEye); cast() runs the active-eye test first.
     */
    UCHIHA_AMATERASU_GROUND("uchiha_amaterasu_ground", "Mangekyou: Amaterasu", "After focusing for three seconds, ignites a permanent 3x3 field of black flame at your gaze. Sneak-cast to extinguish your Amaterasu.", 350, null, KekkeiGenkai.MANGEKYOU_SHARINGAN, SkillType.DOJUTSU, 500, true),
    UCHIHA_AMATERASU_TARGET("uchiha_amaterasu_target", "Mangekyou: Focused Amaterasu", "After focusing for three seconds, ignites the living target that remains beneath your gaze.", 450, null, KekkeiGenkai.MANGEKYOU_SHARINGAN, SkillType.DOJUTSU, 600, true),
    /**
     * requiresUnlock is false, but cast() separately requires the mangekyou_kamui_dimension unlock
     * key before MangekyouJutsuManager.start runs.
     */
    KAMUI_DIMENSION_TRAVEL("kamui_dimension_travel", "Kamui Dimension", "Travel between the current world and your last position in the Kamui Dimension.", 0, null, KekkeiGenkai.MANGEKYOU_SHARINGAN, SkillType.DOJUTSU, 500, false),
    UCHIHA_KAMUI_TOUCH("uchiha_kamui_touch", "Mangekyou: Kamui Touch", "Send the living target you are touching into the Kamui Dimension.", 180, null, KekkeiGenkai.MANGEKYOU_SHARINGAN, SkillType.DOJUTSU, 500, true),
    /**
     * While KamuiJutsuManager reports the caster intangible, this is the only constant cast() lets
     * past its first check.
     */
    UCHIHA_KAMUI_INTANGIBILITY("uchiha_kamui_intangibility", "Mangekyou: Kamui Intangibility", "Become 35% translucent and phase through matter for up to five minutes. Costs 5 Chakra each second; your vulnerable body remains inside Kamui.", 300, null, KekkeiGenkai.MANGEKYOU_SHARINGAN, SkillType.DOJUTSU, 600, true),
    UCHIHA_KAMUI_LONG_RANGE("uchiha_kamui_long_range", "Mangekyou: Long-Range Kamui", "Warp a distant living target, kunai, item, or incoming jutsu into the Kamui Dimension.", 450, null, KekkeiGenkai.MANGEKYOU_SHARINGAN, SkillType.DOJUTSU, 700, true),
    UCHIHA_IZANAGI("uchiha_izanagi", "Mangekyou: Izanagi", "Toggle a forbidden safeguard that consumes 100 Chakra each second and rewrites your next death.", 0, null, KekkeiGenkai.MANGEKYOU_SHARINGAN, SkillType.DOJUTSU, 800, true),
    UCHIHA_TSUKUYOMI("uchiha_tsukuyomi", "Mangekyou: Tsukuyomi", "After focusing for three seconds, traps the target under your gaze inside a twenty-second red illusion.", 600, null, KekkeiGenkai.MANGEKYOU_SHARINGAN, SkillType.GENJUTSU, 800, true),
    UCHIHA_SUSANOO("uchiha_susanoo", "Mangekyou: Susanoo", "After focusing for three seconds, manifests a six-stage Susanoo avatar around you for a short defensive burst.", 650, null, KekkeiGenkai.MANGEKYOU_SHARINGAN, SkillType.DOJUTSU, 800, true),
    UZUMAKI_CHAKRA_CHAIN("uzumaki_chakra_chain", "Uzumaki: Chakra Chain", "Binds and pulls a target, or anchors it while crouching.", 30),
    UZUMAKI_SEAL_TRAP("uzumaki_seal_trap", "Uzumaki: Seal Trap", "Places a temporary spiral trap that suppresses enemies.", 35),
    UZUMAKI_ADAMANTINE_BARRIER("uzumaki_adamantine_barrier", "Uzumaki: Adamantine Barrier", "Raises a durable protective dome for nearby allies.", 55),
    UZUMAKI_LIFE_FORCE_HEAL("uzumaki_life_force_heal", "Uzumaki: Life Force Transfer", "Channels healing life force into yourself or an ally.", 45),
    UZUMAKI_CHAKRA_SUPPRESSION_SEAL("uzumaki_chakra_suppression_seal", "Uzumaki: Chakra Suppression Seal", "Launches a seal that weakens chakra regeneration and increases jutsu costs.", 50),
    UZUMAKI_FOUR_SYMBOL_SPIRAL_SEAL("uzumaki_four_symbol_spiral_seal", "Uzumaki: Four Symbol Spiral Seal", "Creates a large control seal that pulls projectiles and suppresses jutsu.", 100),
    UZUMAKI_ADAMANTINE_CHAIN_PRISON("uzumaki_adamantine_chain_prison", "Uzumaki: Adamantine Chain Prison", "Locks one target to the ground in visible chains for five minutes.", 120),
    OTSUTSUKI_CELESTIAL_SIGHT("otsutsuki_celestial_sight", "Otsutsuki: Celestial Chakra Sight", "Toggle cosmic combat sight that reveals entities, seals, and jutsu traces.", 20),
    OTSUTSUKI_BLACK_RECEIVERS("otsutsuki_black_receivers", "Otsutsuki: Black Receivers", "Launches three black receivers that bind and suppress chakra.", 45),
    OTSUTSUKI_SPACE_RIFT("otsutsuki_space_rift", "Otsutsuki: Space Rift", "Teleports to a safe point or leaves a brief allied portal while crouching.", 55),
    OTSUTSUKI_GRAVITY_PALM("otsutsuki_gravity_palm", "Otsutsuki: Gravity Palm", "Repels enemies, or pulls them inward while crouching.", 60),
    OTSUTSUKI_CHAKRA_ABSORPTION("otsutsuki_chakra_absorption", "Otsutsuki: Chakra Absorption", "Raises a short shield that absorbs energy-based jutsu.", 35),
    OTSUTSUKI_CELESTIAL_JUDGEMENT("otsutsuki_celestial_judgement", "Otsutsuki: Celestial Judgement", "Creates a cosmic domain of lifting force and descending energy beams.", 130),
    MEDICAL_DELICATE_EXTRACTION("medical_delicate_extraction", "Medical Jutsu: Delicate Illness Extraction", "Toggle continuous extraction that removes every harmful effect from the caster for 20 Chakra each second.", 20, null, SkillType.MEDICAL_JUTSU, 0, true),
    MEDICAL_NOURISHMENT("medical_nourishment", "Medical Jutsu: Nourishment", "Toggle perfect nourishment; remain completely fed while spending 3 chakra each second.", 0, null, SkillType.MEDICAL_JUTSU, 10, true),
    MEDICAL_MYSTICAL_PALM("medical_mystical_palm", "Medical Jutsu: Mystical Palm Technique", "Channel into another player within three blocks, restoring 5% of their maximum health each second.", 5, null, SkillType.MEDICAL_JUTSU, 20, true),
    MEDICAL_CHAKRA_SCALPEL("medical_chakra_scalpel", "Medical Jutsu: Chakra Scalpel", "Cuts chakra pathways, dealing damage and briefly crippling the target.", 15, null, SkillType.MEDICAL_JUTSU, 40, true),
    MEDICAL_BODY_PATHWAY_DERANGEMENT("medical_body_pathway_derangement", "Medical Jutsu: Body Pathway Derangement", "Disrupts a target's nervous system for fifteen seconds with damage, weakness, and severe slowness.", 35, null, SkillType.MEDICAL_JUTSU, 80, true),
    MEDICAL_YIN_HEALING_WOUND_DESTRUCTION("medical_yin_healing_wound_destruction", "Medical Jutsu: Yin Healing Wound Destruction", "Toggle predictive regeneration that consumes 10 chakra each second.", 20, null, SkillType.MEDICAL_JUTSU, 150, true),
    MEDICAL_STRENGTH_OF_A_HUNDRED_SEAL("medical_strength_of_a_hundred_seal", "Medical Jutsu: Strength of a Hundred Seal", "Toggle the stored seal to maintain enhanced strength for 15 chakra each second.", 20, null, SkillType.MEDICAL_JUTSU, 300, true),
    MEDICAL_CREATION_REBIRTH("medical_creation_rebirth", "Medical Jutsu: Creation Rebirth", "Toggle powerful regeneration with 20 chakra upkeep each second plus health conversion cost.", 20, null, SkillType.MEDICAL_JUTSU, 600, true),
    MEDICAL_NINJA_ART_CREATION_REBIRTH("medical_ninja_art_creation_rebirth", "Medical Jutsu: Ninja Art Creation Rebirth", "Requires Creation Rebirth to be active; perfect regeneration has 30 chakra upkeep, quarter-second healing, and protects from Gate Eight or Night Guy death.", 20, null, SkillType.MEDICAL_JUTSU, 1200, true),
    LEE_ONE_THOUSAND_METRE_PUNCH("lee_one_thousand_metre_punch", "Taijutsu: One Thousand Metre Punch", "A crushing punch that deals taijutsu-scaled damage and enormous knockback.", 0, null, SkillType.TAIJUTSU, 50, true),
    LEE_EIGHT_GATES("lee_eight_gates", "Taijutsu: Eight Gates I-II", "Unlocks the Gate of Opening and Gate of Healing plus the permanent gate controls.", 0, null, SkillType.TAIJUTSU, 200, true),
    LEE_EIGHT_GATES_3_4("lee_eight_gates_3_4", "Taijutsu: Eight Gates III-IV", "Unlocks the Gate of Life and Gate of Pain for the existing gate controls.", 0, null, SkillType.TAIJUTSU, 300, true),
    LEE_STRONG_FIST("lee_strong_fist", "Taijutsu: Strong Fist", "Toggle the Strong Fist style for sustained physical strength without consuming chakra.", 0, null, SkillType.TAIJUTSU, 325, true),
    LEE_EIGHT_GATES_5_6("lee_eight_gates_5_6", "Taijutsu: Eight Gates V-VI", "Unlocks the Gate of Limit and Gate of View for the existing gate controls.", 0, null, SkillType.TAIJUTSU, 400, true),
    LEE_DYNAMIC_ENTRY("lee_dynamic_entry", "Taijutsu: Dynamic Entry", "Launch into a fast, powerful flying kick along your line of sight.", 0, null, SkillType.TAIJUTSU, 425, true),
    LEE_EIGHT_GATES_7_8("lee_eight_gates_7_8", "Taijutsu: Eight Gates VII-VIII", "Unlocks the Gate of Wonder and Gate of Death for the existing gate controls.", 0, null, SkillType.TAIJUTSU, 500, true),
    LEE_LEAF_HURRICANE("lee_leaf_hurricane", "Taijutsu: Leaf Hurricane", "Drive forward with a heavier spinning kick that strikes everything in your path.", 0, null, SkillType.TAIJUTSU, 525, true),
    LEE_FRONT_LOTUS("lee_front_lotus", "Taijutsu: Front Lotus", "Requires an opened gate and overwhelms one target with a disabling lotus combo.", 0, null, SkillType.TAIJUTSU, 550, true),
    LEE_NIGHT_PHOENIX("lee_night_phoenix", "Taijutsu: Night Phoenix", "Burst forward as a high-speed phoenix strike that sets victims ablaze.", 0, null, SkillType.TAIJUTSU, 600, true),
    LEE_REVERSE_LOTUS("lee_reverse_lotus", "Taijutsu: Reverse Lotus", "Requires opened gates and launches a devastating close-range lotus assault.", 0, null, SkillType.TAIJUTSU, 650, true),
    LEE_EVENING_ELEPHANT("lee_evening_elephant", "Taijutsu: Evening Elephant", "Requires the Sixth Gate and blasts a target away with compressed air pressure.", 0, null, SkillType.TAIJUTSU, 700, true),
    LEE_DAYTIME_TIGER("lee_daytime_tiger", "Taijutsu: Daytime Tiger", "Requires the Fifth Gate and launches a long-range tiger-shaped pressure wave.", 0, null, SkillType.TAIJUTSU, 800, true),
    LEE_LEAF_DRAGON_GOD("lee_leaf_dragon_god", "Taijutsu: Leaf Dragon God", "Requires the Seventh Gate and releases a protective, damaging dragon current.", 0, null, SkillType.TAIJUTSU, 900, true),
    LEE_NIGHT_GUY("lee_night_guy", "Taijutsu: Night Guy", "Requires the Eighth Gate; awaken the crimson dragon for sixty seconds, then die.", 0, null, SkillType.TAIJUTSU, 1000, true),
    LEE_NIGHT_GUY_CRIMSON_DRAGON_ASSAULT("lee_night_guy_crimson_dragon_assault", "Taijutsu: Night Guy - Crimson Dragon Assault", "Usable only while Night Guy is active; launch eighteen blocks forward and shatter everything in your path.", 0, null, SkillType.TAIJUTSU, 1000, true),
    /**
     * Rinnegan entries with a null skill and zero points skip the skill check, but hasRequirements
     * still demands the Rinnegan itself and PlayerMangekyouData.hasEternal.
     */
    RINNEGAN_CHIBAKU_TENSEI("rinnegan_chibaku_tensei", "Rinnegan: Chibaku Tensei", "Creates a gravity core in the sky, pulling nearby blocks and living targets into a floating prison.", 500, null, KekkeiGenkai.RINNEGAN, null, 0, true),
    RINNEGAN_CHIBAKU_TENSEI_2("rinnegan_chibaku_tensei_2", "Rinnegan: Chibaku Tensei II", "Creates a much larger gravity core, pulling a massive area into a dense floating prison.", 1000, null, KekkeiGenkai.RINNEGAN, null, 0, true),
    RINNEGAN_SHINRA_TENSEI("rinnegan_shinra_tensei", "Rinnegan: Shinra Tensei", "Releases a devastating repulsive shockwave, blasting living targets and tearing apart the area around you.", 650, null, KekkeiGenkai.RINNEGAN, null, 0, true),
    RINNEGAN_SHINRA_TENSEI_2("rinnegan_shinra_tensei_2", "Rinnegan: Shinra Tensei II", "Releases an overwhelming repulsive shockwave with vastly larger range, damage, and destruction.", 1800, null, KekkeiGenkai.RINNEGAN, null, 0, true),
    /**
     * When BanshoTeninManager does not start, cast() refunds and returns false inside the switch
     * itself rather than going through castRefunded.
     */
    RINNEGAN_BANSHO_TENIN("rinnegan_bansho_tenin", "Rinnegan: Bansho Tenin", "Pulls the living target beneath your gaze toward you with exponentially increasing force for ten seconds.", 450, null, KekkeiGenkai.RINNEGAN, SkillType.DOJUTSU, 1100, true),
    RINNEGAN_BANSHO_TENIN_2("rinnegan_bansho_tenin_2", "Rinnegan: Bansho Tenin II", "Pulls every nearby enemy toward you with exponentially increasing force for ten seconds.", 900, null, KekkeiGenkai.RINNEGAN, SkillType.DOJUTSU, 1500, true),
    RINNEGAN_UNIVERSAL_CHIBAKU_TENSEI("rinnegan_universal_chibaku_tensei", "Rinnegan: Universal Chibaku Tensei", "Builds a gravity prison with ten times the mass of Chibaku Tensei II while spreading the work over a long duration.", 10000, null, KekkeiGenkai.RINNEGAN, SkillType.DOJUTSU, 3000, true),
    RINNEGAN_UNIVERSAL_SHINRA_TENSEI("rinnegan_universal_shinra_tensei", "Rinnegan: Universal Shinra Tensei", "Unleashes a slowly expanding oval devastation field ten times larger than Shinra Tensei II without increasing entity launch distance.", 18000, null, KekkeiGenkai.RINNEGAN, SkillType.DOJUTSU, 4000, true),
    /**
     * Charged and put on cooldown by the generic path; cast() does not branch on what
     * AmenotejikaraManager.cast gives back.
     */
    RINNEGAN_AMENOTEJIKARA("rinnegan_amenotejikara", "Rinnegan: Amenotejikara", "Instantly exchanges positions with the entity, projectile, or jutsu beneath your gaze.", 500, null, KekkeiGenkai.RINNEGAN, SkillType.DOJUTSU, 1000, true),
    /**
     * Routed to DimensionGateManager.begin ahead of the generic cooldown and chakra step, so any
     * cost is handled there.
     */
    RINNEGAN_DIMENSION_GATE("rinnegan_dimension_gate", "Rinnegan: Space-Time Portal", "Choose any loaded dimension and create a public, bidirectional gate for thirty seconds. Sneak-cast to close your gates.", 800, null, KekkeiGenkai.RINNEGAN, SkillType.DOJUTSU, 1200, true),
    PALESTINE_OLIVE_LEAF_CUTTING_WIND("palestine_olive_leaf_cutting_wind", "Olive Leaf: Cutting Wind", "Fires three swift olive-chakra leaves; repeated hits slow the same target.", 15, null, SkillType.NINJUTSU, 10, true),
    PALESTINE_STONE_TERRACE_FORMATION("palestine_stone_terrace_formation", "Stone Terrace Formation", "Instantly raises a thick eight-block-wide stone hemisphere three blocks ahead.", 28, null, SkillType.NINJUTSU, 30, true),
    PALESTINE_OLIVE_ROOT_BINDING("palestine_olive_root_binding", "Olive Root Binding", "Roots a grounded target for four seconds while leaving them able to fight back.", 40, null, SkillType.NINJUTSU, 60, true),
    PALESTINE_DESERT_MIRAGE("palestine_desert_mirage", "Desert Mirage", "Creates three harmless mirages that split opposite, perpendicular-left, and perpendicular-right to the caster's movement.", 55, null, SkillType.NINJUTSU, 120, true),
    PALESTINE_GUARDIAN_OLIVE_GROVE("palestine_guardian_olive_grove", "Guardian of the Olive Grove", "Protects allies for twenty seconds and restores 1 plus 3% of each target's maximum health per second.", 85, null, SkillType.NINJUTSU, 200, true),
    PALESTINE_SEVEN_ARCHED_SANCTUARY("palestine_seven_arched_sanctuary", "Seven-Arched Sanctuary I", "Costs 1000 Chakra to form a 700-durability sanctuary, then consumes 10 Chakra per second until its duration or Chakra runs out.", 1000, null, SkillType.NINJUTSU, 320, true),
    PALESTINE_OLIVE_COVENANT_HEALING_MESSENGERS("palestine_olive_covenant_healing_messengers", "Olive Covenant: Healing Messengers", "Maintains three olive guardians that send one homing leaf every quarter-second to every allied player within a sixty-block diameter; impact restores 2% maximum health and removes all harmful effects.", 40, null, SkillType.NINJUTSU, 500, true),

    PALESTINE_GRAND_SEVEN_ARCHED_SANCTUARY("palestine_grand_seven_arched_sanctuary", "Grand Seven-Arched Sanctuary II", "Costs 5000 Chakra to create a 56000-durability sanctuary, then consumes 100 Chakra per second until its duration or Chakra runs out.", 5000, null, SkillType.NINJUTSU, 1000, true),
    PALESTINE_SUPREME_HEALING_SANCTUARY("palestine_supreme_healing_sanctuary", "Supreme Seven-Arched Healing Sanctuary III", "Creates a sanctuary ten times larger than Sanctuary II with 560000 absorption durability. Its central herald sends a homing leaf every quarter-second to each ally inside; impact heals 5% and removes all harmful effects while consuming 1000 Chakra per second.", 10000, null, SkillType.NINJUTSU, 1500, true),
    CHINA_QI_BURST_PALM("china_qi_burst_palm", "Qi Burst Palm", "Releases a short conical palm-pressure burst whose damage scales with Ninjutsu.", 12, null, SkillType.NINJUTSU, 10, true),
    CHINA_JADE_MERIDIAN_NEEDLES("china_jade_meridian_needles", "Jade Meridian Needles", "Fires five straight jade needles that temporarily disrupt Chakra regeneration on repeated hits.", 30, null, SkillType.NINJUTSU, 30, true),
    CHINA_EIGHT_DIRECTION_STEP("china_eight_direction_step", "Eight Direction Step", "Dashes rapidly in the current movement direction while respecting collision.", 40, null, SkillType.NINJUTSU, 60, true),
    CHINA_CLOUD_SERPENT_COIL("china_cloud_serpent_coil", "Cloud Serpent Coil", "Calls a spiraling cloud serpent that pulls enemies inward before lifting them.", 58, null, SkillType.NINJUTSU, 120, true),
    CHINA_WHITE_TIGER_ROAR("china_white_tiger_roar", "White Tiger Roar", "Projects a spectral tiger roar whose pressure is strongest along the near center line.", 88, null, SkillType.NINJUTSU, 200, true),
    CHINA_AZURE_DRAGON_DESCENT("china_azure_dragon_descent", "Azure Dragon Descent", "Launches a serpentine azure dragon that explodes and chains lightning on impact.", 130, null, SkillType.NINJUTSU, 320, true),
    CHINA_FOUR_SYMBOLS_FORMATION("china_four_symbols_formation", "Heavenly Art: Four Symbols Formation", "Cycles through four guardian phases and ends in a devastating four-direction shockwave.", 210, null, SkillType.NINJUTSU, 500, true),
    CHINA_CELESTIAL_DRAGON_TRANSFORMATION("china_celestial_dragon_transformation", "Forbidden Art: Celestial Azure Dragon", "Transforms the caster into a winged celestial dragon for 180 seconds; hold right-click to breathe fire, or shift-right-click while this jutsu is selected to return to human form.", 260, null, SkillType.NINJUTSU, 750, true),
    TURK_STEPPE_WIND_FANG("turk_steppe_wind_fang", "Steppe Wind Fang", "Fires a swift curved wolf-fang slash of pale wind Chakra.", 14, null, SkillType.NINJUTSU, 10, true),
    TURK_NAZAR_SEAL("turk_nazar_seal", "Nazar Seal", "Marks and reveals a target for eight seconds, reduces its damage, and draws hostile shinobi NPC focus.", 28, null, SkillType.NINJUTSU, 30, true),
    TURK_TULPAR_STEP("turk_tulpar_step", "Tulpar Step", "Performs a collision-aware twelve-block aerial dash and briefly prevents fall damage.", 42, null, SkillType.NINJUTSU, 60, true),
    TURK_SPIRIT_WOLVES_HUNTING_PACK("turk_spirit_wolves_hunting_pack", "Spirit Wolves: Hunting Pack", "Sends three spectral wolves along separate attack paths; a full pack hit slows the prey.", 58, null, SkillType.NINJUTSU, 120, true),
    TURK_ERGENEKON_IRONBREAKING_CHARGE("turk_ergenekon_ironbreaking_charge", "Ergenekon: Ironbreaking Charge", "Releases an independent wolf that runs fifty blocks, breaks weak terrain with an increased budget, and strikes every enemy in its path.", 82, null, SkillType.NINJUTSU, 200, true),
    TURK_HEAVEN_THUNDER_STANDARD("turk_heaven_thunder_standard", "Heaven Thunder Standard", "Plants a war-standard that empowers movement and periodically strikes enemies with Chakra lightning.", 120, null, SkillType.NINJUTSU, 320, true),
    TURK_ASENA_CELESTIAL_WOLF("turk_asena_celestial_wolf", "Forbidden Art: Asena's Celestial Wolf", "Transforms the caster into a four-times-scale celestial wolf; right-click spends 400 Chakra to fire a 3D orb, while shift-right-click closes the form only when this jutsu is selected.", 180, null, SkillType.NINJUTSU, 500, true),
    ENGLISH_GREYWIND_MIST_NEEDLES("english_greywind_mist_needles", "Greywind: Mist Needles", "Fires four rapid mist needles; three hits from the same volley briefly slow the target.", 14, null, SkillType.NINJUTSU, 10, true),
    ENGLISH_OAKGUARD_COUNTER("english_oakguard_counter", "Oakguard Counter", "Raises a four-branch guard for 1.25 seconds, softening and answering the first frontal attack.", 28, null, SkillType.NINJUTSU, 30, true),
    ENGLISH_WHITE_HART_STEP("english_white_hart_step", "White Hart Step", "Summons a white-hart mount with four speed stages. Right-click cycles stages that drain 5, 10, 20 or 50 Chakra per second; shift-right-click dismisses it.", 40, null, SkillType.NINJUTSU, 60, true),
    ENGLISH_AVALON_MIST_VEIL("english_avalon_mist_veil", "Avalon Mist Veil", "Creates a dense thirty-six-block-radius Avalon mist, five blocks high, for forty seconds; enemies are blinded and slowed while caster and allies see normally.", 58, null, SkillType.NINJUTSU, 120, true),
    ENGLISH_MISTWOOD_LONGBOW_PIERCING_GALE("english_mistwood_longbow_piercing_gale", "Avalon Mistwood Longbow", "Unlocks a durable ammo-free Mistwood longbow whose arrows deal sixteen times base arrow damage, inflict Poison VI, and leave a two-minute poison pool.", 88, null, SkillType.NINJUTSU, 200, true),
    ENGLISH_CROWNLESS_KNIGHT_FORMATION("english_crownless_knight_formation", "Crownless Knight Formation", "Summons three visual guardians; each intercepts one incoming hit with a greatsword counter.", 128, null, SkillType.NINJUTSU, 320, true),
    ENGLISH_ANCIENT_ART_AVALON_MIST_CITADEL("english_ancient_art_avalon_mist_citadel", "Forbidden Art: Morrigan's Venomous Arrowfall", "Leaves the body behind and scouts as a spirit for three seconds, then rains four layers of Poison IV arrows over a twenty-block-wide circle.", 195, null, SkillType.NINJUTSU, 500, true),
    GERMANY_RESONANCE_ART_GROUNDNOTE("germany_resonance_art_groundnote", "Resonance Art: Groundnote", "Sends a ground-following vibration that punishes sprinting enemies but can be jumped.", 14, null, SkillType.NINJUTSU, 10, true),
    GERMANY_AMBER_RECALL("germany_amber_recall", "Amber Recall", "Stores one position without a time limit; recast returns safely and restores thirty percent of health lost since the snapshot.", 30, null, SkillType.NINJUTSU, 30, true),
    GERMANY_HARMONIC_LATTICE("germany_harmonic_lattice", "Harmonic Lattice", "Creates a ten-second resonance prison; enemies who enter cannot cross its boundary until it collapses.", 44, null, SkillType.NINJUTSU, 60, true),
    GERMANY_PHASE_INVERSION("germany_phase_inversion", "Phase Inversion", "Stores most incoming knockback for 1.6 seconds without reducing damage, then releases the captured momentum.", 58, null, SkillType.NINJUTSU, 120, true),
    GERMANY_CLOCKHEART_SEQUENCE("germany_clockheart_sequence", "Clockheart Sequence", "Creates a controllable gravity field that steadily pulls enemies toward its center while still allowing determined escape.", 86, null, SkillType.NINJUTSU, 200, true),
    GERMANY_BLACK_FOREST_BELL_ARRAY("germany_black_forest_bell_array", "Black Forest Bell Array", "Five bells measure aggressive movement and attacks, punishing noisy enemies with damage and Chakra-regeneration suppression.", 126, null, SkillType.NINJUTSU, 320, true),
    GERMANY_GRAND_ART_HARMONIC_FOUNDRY("germany_grand_art_harmonic_foundry", "Grand Art: Harmonic Foundry", "Surrounds the caster with resonance stars for eighty-four seconds; German clan techniques gain triple damage, range, force and effect strength while active.", 1520, null, SkillType.NINJUTSU, 500, true),
    RUSSIA_RIMEGLASS_SHARDFALL("russia_rimeglass_shardfall", "Rimeglass Shardfall", "Telegraphs a seeded six-shard frostglass fall with a strict per-target hit cap.", 15, null, SkillType.NINJUTSU, 10, true),
    RUSSIA_BIRCH_BARK_SECOND_SKIN("russia_birch_bark_second_skin", "Birch Bark Second Skin", "Converts part of the first serious hit into a small capped Chakra recovery instead of healing health.", 31, null, SkillType.NINJUTSU, 30, true),
    RUSSIA_DEEP_BELL_INTERVAL("russia_deep_bell_interval", "Deep Bell Interval", "Rings three behavior checks: sprint, airborne movement, then offensive activity.", 45, null, SkillType.NINJUTSU, 60, true),
    RUSSIA_AURORA_RAIL("russia_aurora_rail", "Aurora Rail", "Creates a directional aurora lane that accelerates allies moving with it and drifts crossing enemies sideways.", 61, null, SkillType.NINJUTSU, 120, true),
    RUSSIA_WHITE_SILENCE("russia_white_silence", "White Silence", "Slows only hostile projectiles inside a quiet frost field and restores their velocity smoothly after exit.", 91, null, SkillType.NINJUTSU, 200, true),
    RUSSIA_FROZEN_RIVER_MEMORY("russia_frozen_river_memory", "Frozen River Memory", "Records up to twelve safe projectile paths through an observation plane and replays capped reverse echoes.", 132, null, SkillType.NINJUTSU, 320, true),
    RUSSIA_FORBIDDEN_ART_NORTHERN_SKY_LOOM("russia_forbidden_art_northern_sky_loom", "Forbidden Art: Northern Sky Loom", "Tracks motion, Chakra and impact behavior, then answers the dominant pattern or cuts all threads into telegraphed shards.", 200, null, SkillType.NINJUTSU, 500, true),
    RUSSIA_MOROZ_NEEDLE("russia_moroz_needle", "Morozuton: Moroz Needle", "Fires a fast three-dimensional ice needle that adds 15 Freeze Level to one target.", 18, null, SkillType.NINJUTSU, 10, true),
    RUSSIA_SNOW_VEIL("russia_snow_veil", "Morozuton: Snow Veil", "Creates a six-second frost veil at the aimed ground point; enemies near its center freeze faster.", 55, null, SkillType.NINJUTSU, 40, true),
    RUSSIA_SIBERIAN_STORM("russia_siberian_storm", "Morozuton: Siberian Storm", "Sends a broad moving blizzard wave forward, repeatedly damaging and freezing enemies without breaking blocks.", 90, null, SkillType.NINJUTSU, 100, true),
    RUSSIA_SIBERIAN_BEAST("russia_siberian_beast", "Morozuton: Siberian Beast", "Summons a three-dimensional frozen Chakra bear that hunts enemies with claws and a crushing charge.", 160, null, SkillType.NINJUTSU, 200, true),
    RUSSIA_ETERNAL_WINTER("russia_eternal_winter", "Morozuton: Eternal Winter", "Gradually spreads an immense winter field that freezes enemies while empowering and protecting its caster.", 240, null, SkillType.NINJUTSU, 350, true),
    RUSSIA_TSAR_MOROZ("russia_tsar_moroz", "Morozuton Ogi: Tsar Moroz", "Charges an expanding frost ring that freezes each visible enemy once, then shatters their ice shell for a second strike.", 400, null, SkillType.NINJUTSU, 500, true),
    SPAIN_AZULEJO_ART_FAULT_LINE("spain_azulejo_art_fault_line", "Azulejo Art: Fault Line", "Carves a broad, deep V-shaped earthquake fissure eighteen blocks forward.", 13, null, SkillType.NINJUTSU, 10, true),
    SPAIN_COMPAS_GUARD("spain_compas_guard", "Compás Guard", "Opens a server-authoritative parry window that softens one direct hit and grants one Tempo.", 27, null, SkillType.NINJUTSU, 30, true),
    SPAIN_LEVANTE_SIDEWIND("spain_levante_sidewind", "Levante Sidewind", "Forms a stationary twelve-block-wide, four-block-deep and eight-block-high wind wall that redirects hostile projectiles and lifts living targets with reduced force.", 41, null, SkillType.NINJUTSU, 60, true),
  SPAIN_ROSE_WINDOW_REFRACTION("spain_rose_window_refraction", "Rose Window Refraction", "Surrounds the caster with layered blue prism rings that reverse projectiles and lift enemies with reduced force.", 57, null, SkillType.NINJUTSU, 120, true),
  SPAIN_DUENDE_SEQUENCE("spain_duende_sequence", "Duende Sequence", "Opens a timed three-hit melee sequence whose later steps require successful player attacks.", 84, null, SkillType.NINJUTSU, 200, true),
  SPAIN_MIRADOR_PRISM("spain_mirador_prism", "Mirador Prism", "Toggle an allied Chakra focus that increases Chakra regeneration by ten percent while draining three percent of the caster's maximum Chakra each second.", 123, null, SkillType.NINJUTSU, 320, true),
  /**
   * Two constants share this line; FAULT_LINE_2 follows TWELVE_BEAT_COURT in declaration order,
   * which is also their order in values() and in fromKey's scan.
   */
  SPAIN_MASTER_ART_TWELVE_BEAT_COURT("spain_master_art_twelve_beat_court", "Master Art: Twelve-Beat Court", "Seals the aimed living target and caster inside a temporary bedrock duel court for sixty seconds.", 185, null, SkillType.NINJUTSU, 500, true), SPAIN_AZULEJO_ART_FAULT_LINE_2("spain_azulejo_art_fault_line_2", "Azulejo Art: Fault Line II", "Creates a fault line ten times longer, wider, deeper, stronger and more forceful than Fault Line I.", 130, null, SkillType.NINJUTSU, 100, true),
    SEWISH_COUNCIL_SESSION("sewish_council_session", "Council Session Genjutsu", "Calls a five-second council session that immobilizes nearby players while a sequence of resolutions changes nothing.", 300, null, SkillType.GENJUTSU, 250, true),
    /**
     * The semicolon closes the constant list; ordinals follow declaration order, so inserting a
     * constant shifts the ordinal of every later one.
     */
    SEWISH_PROMISED_LAND("sewish_promised_land", "Promised Genjutsu", "Claims a five-stage promised territory that empowers allies and warns intruders.", 0, null, SkillType.NINJUTSU, 500, true);

    /**
     * Lowercase identifier used by fromKey, both translation-key builders and the prefix test in
     * isClanJutsu.
     */
    private final String key;
    /**
     * Raw English name returned by displayName(); displayComponent() builds its text through
     * ModText instead.
     */
    private final String displayName;
    private final String description;
    /**
     * Charged by cast()'s generic path and restored by the no-target branches; several earlier
     * routes in cast() never read it.
     */
    private final int chakraCost;
    /**
     * Each of the three requirement fields may be null, and hasRequirements skips the matching
     * check when it is.
     */
    private final NatureRelease requiredNature;
    private final KekkeiGenkai requiredKekkeiGenkai;
    private final SkillType requiredSkill;
    /**
     * Read only when requiredSkill is non-null; the 0 stored by the shorter constructors is
     * otherwise never consulted.
     */
    private final int requiredSkillPoints;
    /**
     * Consulted only when hasRequirements is called with checkUnlock true.
     */
    private final boolean requiresUnlock;
    /**
     * One mutable flag per constant, shared by every player who casts that constant: cast() clears
     * it just before dispatch and helpers set it after refunding, so it is only meaningful between
     * those two points of one cast.
     */
    private boolean castRefunded;

    /**
     * Delegates with no nature, kekkei genkai or skill, zero skill points and requiresUnlock
     * false.
     */
    JutsuType(String key, String displayName, String description, int chakraCost) {
        this(key, displayName, description, chakraCost, null, null, null, 0, false);
    }

    /**
     * Delegates to the full constructor with a null kekkei genkai.
     */
    JutsuType(String key, String displayName, String description, int chakraCost, NatureRelease requiredNature, SkillType requiredSkill, int requiredSkillPoints, boolean requiresUnlock) {
        this(key, displayName, description, chakraCost, requiredNature, null, requiredSkill, requiredSkillPoints, requiresUnlock);
    }

    /**
     * The only constructor that assigns fields; castRefunded is left at its default false.
     */
    JutsuType(String key, String displayName, String description, int chakraCost, NatureRelease requiredNature, KekkeiGenkai requiredKekkeiGenkai, SkillType requiredSkill, int requiredSkillPoints, boolean requiresUnlock) {
        this.key = key;
        this.displayName = displayName;
        this.description = description;
        this.chakraCost = chakraCost;
        this.requiredNature = requiredNature;
        this.requiredKekkeiGenkai = requiredKekkeiGenkai;
        this.requiredSkill = requiredSkill;
        this.requiredSkillPoints = requiredSkillPoints;
        this.requiresUnlock = requiresUnlock;
    }

    public String key() {
        return key;
    }

    public String displayName() {
        return displayName;
    }

    /// Translation key of this jutsu's localized name.
    public String translationKey() {
        // The key sits between the fixed namespace prefix and the .name suffix, so the rasengan
        // key yields a path ending in .rasengan.name.
        return "jutsu.naruto_shinobi_nations." + key + ".name";
    }

    /// Translation key of this jutsu's localized description.
    public String descriptionTranslationKey() {
        // Same prefix as translationKey, ending in .description instead of .name.
        return "jutsu.naruto_shinobi_nations." + key + ".description";
    }

    /**
     * Built by ModText.jutsu, not from the displayName string.
     */
    public MutableComponent displayComponent() {
        return ModText.jutsu(this);
    }

    /**
     * Built by ModText.description, not from the description string.
     */
    public MutableComponent descriptionComponent() {
        return ModText.description(this);
    }

    public String description() {
        return description;
    }

    public int chakraCost() {
        return chakraCost;
    }

    public int requiredSkillPoints() {
        return requiredSkillPoints;
    }

    public NatureRelease requiredNature() {
        return requiredNature;
    }

    public KekkeiGenkai requiredKekkeiGenkai() {
        return requiredKekkeiGenkai;
    }

    public SkillType requiredSkill() {
        return requiredSkill;
    }

    /**
     * Seven constants count: the three Byakugan stages, the three Sharingan stages and Celestial
     * Chakra Sight; the Mangekyou and Rinnegan constants are not included.
     */
    public boolean isEyeAbility() {
        return this == HYUGA_BYAKUGAN || this == HYUGA_BYAKUGAN_2 || this == HYUGA_BYAKUGAN_3
                || this == UCHIHA_SHARINGAN
                || this == UCHIHA_SHARINGAN_2_TOMOE
                || this == UCHIHA_SHARINGAN_3_TOMOE
                || this == OTSUTSUKI_CELESTIAL_SIGHT;
    }

    /**
     * Membership decides whether cast() takes the KageBunshinManager route.
     */
    public boolean isKageBunshin() {
        return this == KAGE_BUNSHIN_LEVEL_1 || this == KAGE_BUNSHIN_LEVEL_2
                || this == KAGE_BUNSHIN_LEVEL_3 || this == KAGE_BUNSHIN_LEVEL_4;
    }

    /**
     * Covers the four gate-unlock constants only; the later gate techniques such as Front Lotus
     * are not part of it.
     */
    public boolean isEightGatesUnlock() {
        return this == LEE_EIGHT_GATES
                || this == LEE_EIGHT_GATES_3_4
                || this == LEE_EIGHT_GATES_5_6
                || this == LEE_EIGHT_GATES_7_8;
    }

    /**
     * Clone count passed to KageBunshinManager.cast, e.g. LEVEL_3 yields 50; any other constant
     * yields 0.
     */
    public int kageBunshinCloneCount() {
        return switch (this) {
            case KAGE_BUNSHIN_LEVEL_1 -> 2;
            case KAGE_BUNSHIN_LEVEL_2 -> 10;
            case KAGE_BUNSHIN_LEVEL_3 -> 50;
            case KAGE_BUNSHIN_LEVEL_4 -> 200;
            default -> 0;
        };
    }

    /**
     * Percentage of maximum chakra passed alongside the clone count, e.g. LEVEL_4 yields 70; 0
     * outside the four levels.
     */
    public int kageBunshinMaxChakraPercent() {
        return switch (this) {
            case KAGE_BUNSHIN_LEVEL_1 -> 2;
            case KAGE_BUNSHIN_LEVEL_2 -> 8;
            case KAGE_BUNSHIN_LEVEL_3 -> 15;
            case KAGE_BUNSHIN_LEVEL_4 -> 70;
            default -> 0;
        };
    }

    /**
     * Checks in a fixed order and stops at the first failure, so the player sees at most one
     * message: nature release, kekkei genkai, Eternal Mangekyou for Rinnegan techniques, skill
     * points, JutsuSkillGate, then the scroll unlock. showMessage false makes it a silent query,
     * and checkUnlock false skips only the last check.
     */
    public boolean hasRequirements(ServerPlayer player, boolean showMessage, boolean checkUnlock) {
        if (requiredNature != null && !PlayerShinobiData.hasNatureRelease(player, requiredNature)) {
            if (showMessage) {
                player.m_5661_(ModText.text("message.release_required_use", requiredNature.displayComponent()), true);
            }
            return false;
        }
        if (requiredKekkeiGenkai != null && !PlayerShinobiData.hasKekkeiGenkai(player, requiredKekkeiGenkai)) {
            if (showMessage) {
                player.m_5661_(ModText.text("message.kekkei_required_use", requiredKekkeiGenkai.displayComponent()), true);
            }
            return false;
        }
        // Runs after the ownership check, so a Rinnegan technique needs both the Rinnegan and
        // hasEternal; a player lacking the Rinnegan sees the kekkei message, not this one.
        if (requiredKekkeiGenkai == KekkeiGenkai.RINNEGAN && !PlayerMangekyouData.hasEternal(player)) {
            if (showMessage) player.m_5661_(ModText.text("message.rinnegan.requires_eternal"), true);
            return false;
        }
        // With showMessage on, the feedback is delegated to SkillRequirements.require instead of
        // being built here.
        if (requiredSkill != null && !SkillRequirements.has(player, requiredSkill, requiredSkillPoints)) {
            if (showMessage) {
                SkillRequirements.require(player, requiredSkill, requiredSkillPoints);
            }
            return false;
        }
        // Runs for every constant, including those with no requirement fields, and receives
        // showMessage so it can decide its own messaging.
        if (!JutsuSkillGate.check(player, this, showMessage)) {
            return false;
        }
        // Only constants constructed with requiresUnlock true consult PlayerJutsuUnlockData.
        if (checkUnlock && requiresUnlock && !PlayerJutsuUnlockData.hasUnlocked(player, this)) {
            if (showMessage) {
                player.m_5661_(ModText.text("message.unlock_from_release_scroll"), true);
            }
            return false;
        }
        return true;
    }

    /**
     * Only Rinnegan and Mangekyou Sharingan techniques need the eye active; every other constant,
     * Mokuton included, returns true at once. The message names whichever eye was required.
     */
    public boolean hasRequiredActiveEye(ServerPlayer player, boolean showMessage) {
        KekkeiGenkai requiredEye;
        boolean active;
        if (requiredKekkeiGenkai == KekkeiGenkai.RINNEGAN) {
            active = ClanJutsuManager.activeEyeSatisfies(player, KekkeiGenkai.RINNEGAN);
            requiredEye = KekkeiGenkai.RINNEGAN;
        } else if (requiredKekkeiGenkai == KekkeiGenkai.MANGEKYOU_SHARINGAN) {
            active = ClanJutsuManager.activeEyeSatisfies(player, KekkeiGenkai.MANGEKYOU_SHARINGAN);
            requiredEye = KekkeiGenkai.MANGEKYOU_SHARINGAN;
        } else {
            return true;
        }
        // The result is returned unchanged whether or not a message was shown.
        if (!active && showMessage) {
            player.m_5661_(ModText.text("message.active_eye_required", requiredEye.displayComponent()), true);
        }
        return active;
    }

    /**
     * On the generic path, true means chakra was taken and the cooldown started, and false means
     * nothing was charged or the charge was restored; dedicated routes return their manager's
     * answer as-is. Order: intangibility, active eye, requirements, dedicated routes that handle
     * their own cost and cooldown, then cooldown, chakra and dispatch.
     */
    public boolean cast(ServerPlayer player) {
        // Intangibility blocks every technique except Kamui Intangibility itself, so that constant
        // can still be cast while intangible.
        if (KamuiJutsuManager.isIntangible(player) && this != UCHIHA_KAMUI_INTANGIBILITY) {
            player.m_5661_(ModText.text("message.kamui.intangible_action_blocked"), true);
            return false;
        }
        // The active-eye test precedes the ownership tests, so a player who owns the eye but has
        // it off sees the active-eye message first.
        if (!hasRequiredActiveEye(player, true)) {
            return false;
        }
        if (!hasRequirements(player, true, true)) {
            return false;
        }
        // Transformation passes its own chakraCost to the manager and skips the generic cooldown
        // and chakra step.
        if (this == TRANSFORMATION_TECHNIQUE) {
            return TransformationJutsuManager.cast(player, chakraCost);
        }
        // Addon and legacy checks come before the built-in routes, so a constant claimed by
        // ShinobiAddonRegistry or LegacySkillJutsuManager never reaches the switch below.
        if (ShinobiAddonRegistry.isAddonJutsu(this)) {
            return ShinobiAddonRegistry.castAddonJutsu(player, this, false);
        }
        if (LegacySkillJutsuManager.isSkillJutsu(this)) {
            return LegacySkillJutsuManager.cast(player, this);
        }
        // The extra unlock key is checked here even though this constant's requiresUnlock is
        // false.
        if (this == KAMUI_DIMENSION_TRAVEL) {
            if (!PlayerJutsuUnlockData.hasUnlockedKey(player, "mangekyou_kamui_dimension")) {
                player.m_5661_(ModText.text("message.kamui_not_unlocked"), true);
                return false;
            }
            return MangekyouJutsuManager.start(player, this);
        }
        if (this == RINNEGAN_DIMENSION_GATE) return DimensionGateManager.begin(player, this);
        // Any constant ClanJutsuManager claims is handed off here, with no generic cooldown test
        // or chakra charge in this method.
        if (ClanJutsuManager.isClanJutsu(this)) return ClanJutsuManager.cast(player, this);
        if (this == WOOD_NATIVITY_WORLD_TREES) {
            // Cooldown is tested before starting, and this route makes no consumeChakra call.
            if (!JutsuCooldownManager.canUse(player, this, true)) return false;
            boolean started = WoodReleaseManager.startNativity(player);
            if (started) {
                // Start the cooldown only once Nativity has actually begun.
                JutsuCooldownManager.start(player, this);
                ClanJutsuManager.playJutsuSound(player, this);
            }
            return started;
        }
        // Toggle route: no cooldown test and no chakra consumed here, only a sound on success.
        if (this == WOOD_WALK) {
            boolean toggled = WoodReleaseManager.toggleWoodWalk(player);
            if (toggled) {
                ClanJutsuManager.playJutsuSound(player, this);
            }
            return toggled;
        }
        // On success this route also records the jutsu as observed, which the Wood Walk and
        // Featherfall toggles do not.
        if (this == WOOD_TRUE_SEVERAL_THOUSAND_HANDS) {
            boolean toggled = TrueSeveralThousandHandsManager.cast(player);
            if (toggled) {
                ClanJutsuManager.playJutsuSound(player, this);
                ClanJutsuManager.recordObservedJutsu(player, this);
            }
            return toggled;
        }
        // Toggle technique: handled before the generic cooldown and chakra cost below.
        if (this == WIND_FEATHERFALL) {
            boolean toggled = WindReleaseManager.toggleFeatherfall(player);
            if (toggled) {
                ClanJutsuManager.playJutsuSound(player, this);
            }
            return toggled;
        }
        // Kage Bunshin skips the generic cooldown and flat cost; its price is the percentage
        // handed to KageBunshinManager along with the clone count.
        if (isKageBunshin()) {
            boolean summoned = KageBunshinManager.cast(player,
                    kageBunshinCloneCount(), kageBunshinMaxChakraPercent());
            if (summoned) {
                ClanJutsuManager.playJutsuSound(player, this);
                ClanJutsuManager.recordObservedJutsu(player, this);
            }
            return summoned;
        }
        // Shared path: the cooldown is tested before chakra is taken, so a technique still on
        // cooldown costs nothing.
        if (!JutsuCooldownManager.canUse(player, this, true)) {
            return false;
        }
        // A failed consumeChakra leaves the cast unpaid and unstarted.
        if (!PlayerSkillData.consumeChakra(player, chakraCost)) {
            player.m_5661_(ModText.text("message.not_enough_chakra"), true);
            return false;
        }
        // Cleared immediately before dispatch so a value left from an earlier cast of this
        // constant cannot suppress the cooldown now.
        castRefunded = false;

        // Each case runs one helper; helpers report a refund through castRefunded rather than a
        // return value.
        switch (this) {
            case CHAKRA_TEST -> castChakraTest(player);
            case FIRE_BURNING_FIELD -> castFireBurningField(player);
            case FIRE_SEEKING_EMBERS -> castFireSeekingEmbers(player);
            case FIRE_DRAGON_FLAME_BULLET -> castFireDragonFlameBullet(player);
            case FIRE_BLAZING_NOVA -> castFireBlazingNova(player);
            // Arguments are depth, height, width and lifetime: level 1 builds 3 deep, 6 high and 9
            // wide for 600 ticks (30 seconds), level 2 4×8×12 for 1200, level 3 5×10×15 for 2400.
            case WATER_WALL_LEVEL_1 -> castWaterWall(player, 3, 6, 9, 600);
            case WATER_WALL_LEVEL_2 -> castWaterWall(player, 4, 8, 12, 1200);
            case WATER_WALL_LEVEL_3 -> castWaterWall(player, 5, 10, 15, 2400);
            case WATER_BLADE -> castWaterBlade(player);
            case HEALING_MIST -> castHealingMist(player);
            case WATER_PRISON -> castWaterPrison(player);
            // Same shapes and lifetimes as the water walls, each level filling with a different
            // block state.
            case EARTH_WALL_LEVEL_1 -> castEarthWall(player, 3, 6, 9, 600, Blocks.f_50069_.m_49966_());
            case EARTH_WALL_LEVEL_2 -> castEarthWall(player, 4, 8, 12, 1200, Blocks.f_152550_.m_49966_());
            case EARTH_WALL_LEVEL_3 -> castEarthWall(player, 5, 10, 15, 2400, Blocks.f_220863_.m_49966_());
            case EARTH_ARMOR -> castEarthArmor(player);
            case STONE_PILLAR -> castStonePillar(player);
            case BOULDER_SHOT -> castBoulderShot(player);
            case EARTH_SPIKE -> castEarthSpike(player);
            case WIND_JUMP -> castWindJump(player);
            case WIND_SLASH -> castWindSlash(player);
            case TORNADO_FIELD -> castTornadoField(player);
            case SHOCK_TOUCH -> castShockTouch(player);
            case LIGHTNING_STRIKE -> castLightningStrike(player);
            case THUNDER_AURA -> castThunderAura(player);
            case RASENGAN -> SignatureJutsuManager.startRasengan(player);
            case CHIDORI -> SignatureJutsuManager.startChidori(player);
            case WOOD_WORLD_OF_TREES_WALL -> castWoodWorldOfTreesWall(player);
            case WOOD_TREE_BIND -> castWoodTreeBind(player);
            case WOOD_CLONE -> castWoodClone(player);
            case WOOD_TALL_TREES -> castWoodTallTrees(player);
            case WOOD_CUTTING_TECHNIQUE -> castWoodCuttingTechnique(player);
            case WOOD_FOUR_PILLAR_PRISON -> castWoodFourPillarPrison(player);
            case WOOD_DRAGON -> castWoodDragon(player);
            // The integer is a tier passed to ChibakuTenseiManager: 1 and 2 here, 3 for the
            // universal variant below; Shinra Tensei uses the same scheme.
            case RINNEGAN_CHIBAKU_TENSEI -> castChibakuTensei(player, 1);
            case RINNEGAN_CHIBAKU_TENSEI_2 -> castChibakuTensei(player, 2);
            case RINNEGAN_SHINRA_TENSEI -> castShinraTensei(player, 1);
            case RINNEGAN_SHINRA_TENSEI_2 -> castShinraTensei(player, 2);
            // A false result from the manager refunds and leaves cast() at once, bypassing the
            // cooldown, sound and castRefunded.
            case RINNEGAN_BANSHO_TENIN -> {
                if (!BanshoTeninManager.startSingle(player)) {
                    PlayerSkillData.restoreChakra(player, chakraCost());
                    return false;
                }
            }
            case RINNEGAN_BANSHO_TENIN_2 -> {
                if (!BanshoTeninManager.startArea(player)) {
                    PlayerSkillData.restoreChakra(player, chakraCost());
                    return false;
                }
            }
            case RINNEGAN_UNIVERSAL_CHIBAKU_TENSEI -> castChibakuTensei(player, 3);
            case RINNEGAN_UNIVERSAL_SHINRA_TENSEI -> castShinraTensei(player, 3);
            case RINNEGAN_AMENOTEJIKARA -> AmenotejikaraManager.cast(player);
            // A constant not routed earlier and not listed here still pays chakra, starts its
            // cooldown and returns true.
            default -> {
            }
        }
        // Set by a helper that already restored chakra; returning here keeps the cooldown, sound
        // and observation record from running.
        if (castRefunded) return false;
        // Reached only after dispatch, so the cooldown begins after the effect has been applied.
        JutsuCooldownManager.start(player, this);
        ClanJutsuManager.playJutsuSound(player, this);
        ClanJutsuManager.recordObservedJutsu(player, this);
        return true;
    }

    /**
     * Applies one mob effect for 80 ticks (4 seconds) at amplifier 1 and announces the cast; the
     * effect and message do not depend on the level type.
     */
    private void castChakraTest(ServerPlayer player) {
        player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 80, 1));
        player.m_5661_(ModText.text("message.jutsu_used", displayComponent()), true);
        // Particles need a ServerLevel; elsewhere the cast still counts as done.
        if (player.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_175830_, player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(), 45, 0.45D, 0.6D, 0.45D, 0.18D);
        }
    }

    /**
     * Covers an 11×11 square of columns around the caster's block minus the central 3×3, so 112
     * columns each get at most one jutsu fire block. The mob effect lasts 2600 ticks, 130 seconds.
     */
    private void castFireBurningField(ServerPlayer player) {
        // An early return like this leaves castRefunded false, so cast() still charges and starts
        // the cooldown; every helper with this guard behaves the same way.
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        player.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 2600, 0));
        BlockPos origin = player.m_20183_();
        for (int dx = -5; dx <= 5; dx++) {
            for (int dz = -5; dz <= 5; dz++) {
                // Skipping |dx| and |dz| up to 1 leaves the caster's own column and its eight
                // neighbours free of fire.
                if (Math.abs(dx) <= 1 && Math.abs(dz) <= 1) {
                    continue;
                }

                // findFirePlacement searches two blocks up and two down, so the ring follows
                // uneven terrain; columns returning null get no fire.
                BlockPos fire = findFirePlacement(level, origin.m_7918_(dx, 0, dz));
                if (fire != null) {
                    level.m_7731_(fire, ModBlocks.JUTSU_FIRE.get().m_49966_(), 3);
                    // Schedules a tick for the placed fire block 20 ticks (one second) ahead, so
                    // its own block logic starts after placement.
                    level.m_186460_(fire, ModBlocks.JUTSU_FIRE.get(), 20);
                }
            }
        }
        level.m_8767_(ParticleTypes.f_123744_, player.m_20185_(), player.m_20186_() + 0.2D, player.m_20189_(), 120, 4.5D, 0.25D, 4.5D, 0.05D);
        player.m_5661_(ModText.text("message.jutsu_used", displayComponent()), true);
    }

    /**
     * Applies the mob effect for 360 ticks and spawns FireDragonProjectileEntity along the
     * normalized gaze; the particle puff sits one block along the gaze, just below eye height.
     */
    private void castFireDragonFlameBullet(ServerPlayer player) {
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        player.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 360, 0));
        Vec3 direction = player.m_20154_().m_82541_();
        level.m_7967_(new FireDragonProjectileEntity(level, player, direction));
        level.m_8767_(ParticleTypes.f_123744_, player.m_20185_() + direction.f_82479_, player.m_20188_() - 0.1D + direction.f_82480_, player.m_20189_() + direction.f_82481_, 45, 0.35D, 0.25D, 0.35D, 0.12D);
        player.m_5661_(ModText.text("message.jutsu_used", displayComponent()), true);
    }

    /**
     * Needs a living target within 28 blocks; without one it restores the cost and sets
     * castRefunded, so cast() skips the cooldown and returns false.
     */
    private void castFireSeekingEmbers(ServerPlayer player) {
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        player.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 120, 0));
        LivingEntity target = findLookTarget(player, 28.0D);
        if (target == null) {
            player.m_5661_(ModText.text("message.no_target_in_sight"), true);
            PlayerSkillData.restoreChakra(player, chakraCost);
            castRefunded = true;
            return;
        }

        // Crossing the gaze with straight up always gives a horizontal sideways vector; it shrinks
        // to zero when looking straight up or down, hence the +X fallback.
        Vec3 side = player.m_20154_().m_82537_(new Vec3(0.0D, 1.0D, 0.0D));
        if (side.m_82556_() < 0.0001D) {
            side = new Vec3(1.0D, 0.0D, 0.0D);
        } else {
            side = side.m_82541_();
        }

        // Five offsets fan out sideways and alternate in height: i = 0..4 gives lanes -0.36,
        // -0.18, 0, 0.18, 0.36 and rises 0, 0.08, 0, 0.08, 0.
        for (int i = 0; i < 5; i++) {
            double lane = (i - 2) * 0.18D;
            double rise = (i % 2) * 0.08D;
            // Every fireball gets the same target; only the starting offset differs.
            HomingFireballEntity fireball = new HomingFireballEntity(level, player, target, side.m_82490_(lane).m_82520_(0.0D, rise, 0.0D));
            level.m_7967_(fireball);
        }
        level.m_8767_(ParticleTypes.f_123744_, player.m_20185_(), player.m_20188_() - 0.1D, player.m_20189_(), 30, 0.35D, 0.2D, 0.35D, 0.08D);
        player.m_5661_(ModText.text("message.jutsu_used", displayComponent()), true);
    }

    /**
     * Fire Release: Blazing Nova — fires 24 flame shards outward in every horizontal
     * direction, draws expanding fire rings, scatters fire on the ground around the
     * caster, explodes at the caster's feet and burns and pushes nearby living entities.
     */
    private void castFireBlazingNova(ServerPlayer player) {
        // The ring and particle centre sits 0.9 above the feet, while the fire scatter uses the
        // caster's block and the damage uses the caster's bounding box and entity distance.
        if (!(player.m_9236_() instanceof ServerLevel level)) return;

        Vec3 center = player.m_20182_().m_82520_(0.0D, 0.9D, 0.0D);
        BlockPos centerPos = player.m_20183_();
        int burnRadius = 16;
        player.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 500, 0));
        level.m_5594_(null, centerPos, SoundEvents.f_11705_, SoundSource.PLAYERS, 1.2F, 0.65F);
        level.m_5594_(null, centerPos, SoundEvents.f_11874_, SoundSource.PLAYERS, 1.5F, 0.8F);

        // 24 shards at 15-degree steps in the horizontal plane, the first along +X.
        for (int shardIndex = 0; shardIndex < 24; shardIndex++) {
            double angle = Math.PI * 2.0D * shardIndex / 24.0D;
            Vec3 direction = new Vec3(Math.cos(angle), 0.0D, Math.sin(angle));
            level.m_7967_(new FireNovaShardEntity(level, player, direction));
        }

        // Rings at radii 4, 8, 12 and 16, each with 24 points, for 96 particle points in all.
        for (int currentRadius = 4; currentRadius <= burnRadius; currentRadius += 4) {
            int ringPoints = 24;
            for (int i = 0; i < ringPoints; i++) {
                double angle = Math.PI * 2.0D * i / ringPoints;
                double x = Math.cos(angle) * currentRadius;
                double z = Math.sin(angle) * currentRadius;
                // The height ripple runs from -0.08 to 0.28 and shifts with both ring radius and
                // point index, so neighbouring points sit at different heights.
                double undulation = 0.1D + Math.sin(currentRadius * 0.8D + i * 0.35D) * 0.18D;
                double px = center.f_82479_ + x;
                double py = player.m_20186_() + 0.45D + undulation;
                double pz = center.f_82481_ + z;

                level.m_8767_(ParticleTypes.f_123744_, px, py, pz, 2, 0.1D, 0.08D, 0.1D, 0.055D);
                // Points 0, 6, 12 and 18 of each ring also get one particle of a second type.
                if (i % 6 == 0) {
                    level.m_8767_(ParticleTypes.f_123762_, px, py, pz, 1, 0.08D, 0.05D, 0.08D, 0.025D);
                }
            }
        }

        int radiusSq = burnRadius * burnRadius;
        for (int dx = -burnRadius; dx <= burnRadius; dx++) {
            for (int dz = -burnRadius; dz <= burnRadius; dz++) {
                int distSq = dx * dx + dz * dz;
                // Keeps an annulus: columns nearer than 3 blocks or farther than 16 are skipped.
                if (distSq < 3 * 3 || distSq > radiusSq) {
                    continue;
                }
                // A fixed hash keeps about one column in nine, the same on every cast: dx 3, dz 3
                // gives 93 + 51 = 144, divisible by 9, so it burns; dx 4, dz 1 gives 141,
                // remainder 6, so it is skipped. floorMod keeps negative sums in 0..8.
                if (Math.floorMod(dx * 31 + dz * 17, 9) != 0) {
                    continue;
                }

                BlockPos firePos = findFirePlacement(level, centerPos.m_7918_(dx, 0, dz));
                if (firePos == null) {
                    continue;
                }
                // Places a block from the platform's Blocks class instead of the jutsu fire
                // Burning Field uses, and it is not registered anywhere for removal.
                level.m_7731_(firePos, Blocks.f_50083_.m_49966_(), 3);
            }
        }

        level.m_8767_(ParticleTypes.f_123756_, center.f_82479_, center.f_82480_, center.f_82481_, 34, 1.35D, 0.45D, 1.35D, 0.08D);
        level.m_8767_(ParticleTypes.f_123813_, center.f_82479_, center.f_82480_, center.f_82481_, 3, 0.45D, 0.18D, 0.45D, 0.01D);
        // Explosion of strength 2.8 a quarter block above the feet with the caster as source and
        // block interaction.
        level.m_255391_(player, player.m_20185_(), player.m_20186_() + 0.25D, player.m_20189_(), 2.8f, true, Level.ExplosionInteraction.BLOCK);

        // The query box reaches 16 blocks sideways and 2.5 vertically beyond the caster's box; the
        // distance test below trims it to 16.75 blocks.
        AABB scorchArea = player.m_20191_().m_82377_(burnRadius, 2.5D, burnRadius);
        for (LivingEntity living : level.m_6443_(LivingEntity.class, scorchArea, entity -> entity.m_6084_() && entity != player)) {
            double distance = living.m_20270_(player);
            if (distance > burnRadius + 0.75D) {
                continue;
            }
            // Damage falls linearly from 20 at distance 0 to 8 at 16.75 blocks: at 8.375 blocks
            // falloff is 0.5, giving 14 damage and knockback strength 1.05.
            double falloff = 1.0D - Math.min(1.0D, distance / (burnRadius + 0.75D));
            living.m_6469_(level.m_269111_().m_269549_(), (float) (8.0D + falloff * 12.0D));
            living.m_20254_(8);

            Vec3 push = living.m_20182_().m_82546_(player.m_20182_());
            // An entity standing exactly at the caster's position has no direction and gets no
            // push.
            if (push.m_82556_() > 0.0001D) {
                push = push.m_82541_();
                // The knockback call takes the opposite of the travel direction, so passing -push
                // sends entities away from the caster.
                living.m_147240_(0.8D + falloff * 0.5D, -push.f_82479_, -push.f_82481_);
            }
        }

        player.m_5661_(ModText.text("message.jutsu_used", displayComponent()), true);
    }

    /**
     * Fills a box of jutsu water starting three blocks ahead of the caster's block along the
     * snapped gaze, centred sideways on that line, extending away for depth and upward for height.
     * Each filled position is registered with JutsuWaterManager along with the state it replaced
     * and the lifetime.
     */
    private void castWaterWall(ServerPlayer player, int depth, int height, int width, int lifetimeTicks) {
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        Vec3 look = player.m_20154_();
        int forwardX = directionSign(look.f_82479_);
        int forwardZ = directionSign(look.f_82481_);
        // A gaze too steep to snap on either axis, both horizontal parts within ±0.35, defaults to
        // +Z.
        if (forwardX == 0 && forwardZ == 0) {
            forwardZ = 1;
        }
        // Perpendicular of the snapped forward vector; a diagonal forward of (1, 1) gives (-1, 1),
        // which makes a diagonal wall.
        int rightX = -forwardZ;
        int rightZ = forwardX;
        BlockPos origin = player.m_20183_().m_7918_(forwardX * 3, 0, forwardZ * 3);
        // Integer halving centres odd widths exactly (9 gives lateral -4..4) but shifts even ones:
        // width 12 gives -6..5.
        int halfWidth = width / 2;
        int placed = 0;

        for (int side = 0; side < width; side++) {
            int lateral = side - halfWidth;
            for (int thickness = 0; thickness < depth; thickness++) {
                BlockPos column = origin.m_7918_(rightX * lateral + forwardX * thickness, 0, rightZ * lateral + forwardZ * thickness);
                for (int y = 0; y < height; y++) {
                    BlockPos pos = column.m_6630_(y);
                    BlockState current = level.m_8055_(pos);
                    // Solid blocks are left alone; only air, replaceable blocks and positions
                    // passing the fluid-state test are overwritten and remembered.
                    if (!current.m_60795_() && !current.m_247087_() && !current.m_60819_().m_76170_()) {
                        continue;
                    }
                    level.m_7731_(pos, ModBlocks.JUTSU_WATER.get().m_49966_(), 2);
                    JutsuWaterManager.register(level, pos, current, lifetimeTicks);
                    placed++;
                }
            }
        }

        // Particle spread scales with width, and the count is half the placed blocks with a floor
        // of 45.
        double spread = Math.max(1.0D, width * 0.45D);
        level.m_8767_(ParticleTypes.f_123769_, origin.m_123341_() + 0.5D, origin.m_123342_() + height * 0.5D, origin.m_123343_() + 0.5D, Math.max(45, placed / 2), spread, height * 0.35D, spread, 0.08D);
        level.m_5594_(null, origin, SoundEvents.f_11778_, SoundSource.PLAYERS, 1.2F, 0.75F);
        player.m_5661_(ModText.text("message.jutsu_used", displayComponent()), true);
    }

    /**
     * Same footprint logic as castWaterWall, filling with the given block state and registering
     * through the JutsuWaterManager overload that also receives that state.
     */
    private void castEarthWall(ServerPlayer player, int depth, int height, int width, int lifetimeTicks, BlockState wallBlock) {
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        Vec3 look = player.m_20154_();
        int forwardX = directionSign(look.f_82479_);
        int forwardZ = directionSign(look.f_82481_);
        if (forwardX == 0 && forwardZ == 0) {
            forwardZ = 1;
        }
        int rightX = -forwardZ;
        int rightZ = forwardX;
        BlockPos origin = player.m_20183_().m_7918_(forwardX * 3, 0, forwardZ * 3);
        int halfWidth = width / 2;
        int placed = 0;

        for (int side = 0; side < width; side++) {
            int lateral = side - halfWidth;
            for (int thickness = 0; thickness < depth; thickness++) {
                BlockPos column = origin.m_7918_(rightX * lateral + forwardX * thickness, 0, rightZ * lateral + forwardZ * thickness);
                for (int y = 0; y < height; y++) {
                    BlockPos pos = column.m_6630_(y);
                    BlockState current = level.m_8055_(pos);
                    if (!current.m_60795_() && !current.m_247087_() && !current.m_60819_().m_76170_()) {
                        continue;
                    }
                    level.m_7731_(pos, wallBlock, 3);
                    JutsuWaterManager.register(level, pos, current, wallBlock, lifetimeTicks);
                    placed++;
                }
            }
        }

        double spread = Math.max(1.0D, width * 0.45D);
        // A third of the placed count sets the particle number here, floor 45.
        level.m_8767_(ParticleTypes.f_123759_, origin.m_123341_() + 0.5D, origin.m_123342_() + height * 0.5D, origin.m_123343_() + 0.5D, Math.max(45, placed / 3), spread, height * 0.35D, spread, 0.05D);
        level.m_5594_(null, origin, SoundEvents.f_12447_, SoundSource.PLAYERS, 1.35F, 0.65F);
        player.m_5661_(ModText.text("message.jutsu_used", displayComponent()), true);
    }

    /**
     * Spawns WaterBladeEntity along the normalized gaze; the particles start one block ahead at
     * eye height.
     */
    private void castWaterBlade(ServerPlayer player) {
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        Vec3 direction = player.m_20154_().m_82541_();
        level.m_7967_(new WaterBladeEntity(level, player, direction));
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12520_, SoundSource.PLAYERS, 1.0F, 1.35F);
        level.m_8767_(ParticleTypes.f_123769_, player.m_20185_() + direction.f_82479_, player.m_20188_(), player.m_20189_() + direction.f_82481_, 24, 0.25D, 0.18D, 0.25D, 0.08D);
        player.m_5661_(ModText.text("message.jutsu_used", displayComponent()), true);
    }

    /**
     * Walks the server's whole player list and keeps those in the caster's level within 7 blocks
     * (squared distance 49); the caster, at distance 0, is included. Each gets 6 healing and a
     * 160-tick effect at amplifier 1; non-player entities are not touched.
     */
    private void castHealingMist(ServerPlayer player) {
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        double radius = 7.0D;
        double radiusSq = radius * radius;
        for (ServerPlayer affected : level.m_7654_().m_6846_().m_11314_()) {
            // Comparing squared distances avoids a square root per player; the level test excludes
            // players in other dimensions even at matching coordinates.
            if (affected.m_284548_() != level || affected.m_20280_(player) > radiusSq) {
                continue;
            }
            affected.m_5634_(6.0F);
            affected.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 160, 1));
        }
        level.m_8767_(ParticleTypes.f_123769_, player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(), 90, radius * 0.45D, 1.0D, radius * 0.45D, 0.08D);
        level.m_8767_(ParticleTypes.f_123748_, player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(), 28, radius * 0.35D, 0.8D, radius * 0.35D, 0.03D);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11774_, SoundSource.PLAYERS, 1.0F, 1.2F);
        player.m_5661_(ModText.text("message.jutsu_used", displayComponent()), true);
    }

    /**
     * Needs a living target within 24 blocks, else refunds. Fills a hollow 5×5×5 shell of jutsu
     * water lasting 200 ticks (10 seconds) and applies a mob effect for 160 ticks at amplifier 4.
     */
    private void castWaterPrison(ServerPlayer player) {
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        LivingEntity target = findLookTarget(player, 24.0D);
        if (target == null) {
            player.m_5661_(ModText.text("message.no_target_in_sight"), true);
            PlayerSkillData.restoreChakra(player, chakraCost);
            castRefunded = true;
            return;
        }

        BlockPos center = target.m_20183_().m_6630_(1);
        int placed = 0;
        for (int dx = -2; dx <= 2; dx++) {
            for (int dy = -1; dy <= 3; dy++) {
                for (int dz = -2; dz <= 2; dz++) {
                    // The Chebyshev distance from the cube centre, one block above center, must
                    // reach 2, leaving the inner 3×3×3 open: 125 cells minus 27 gives up to 98
                    // blocks. The bottom layer sits at the target's feet height, so the target's
                    // own block is filled too.
                    if (Math.max(Math.abs(dx), Math.max(Math.abs(dy - 1), Math.abs(dz))) < 2) {
                        continue;
                    }
                    BlockPos pos = center.m_7918_(dx, dy, dz);
                    BlockState current = level.m_8055_(pos);
                    if (!current.m_60795_() && !current.m_247087_() && !current.m_60819_().m_76170_()) {
                        continue;
                    }
                    level.m_7731_(pos, ModBlocks.JUTSU_WATER.get().m_49966_(), 2);
                    JutsuWaterManager.register(level, pos, current, 200);
                    placed++;
                }
            }
        }

        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 160, 4));
        // At least 60 particles, more when more blocks were placed.
        level.m_8767_(ParticleTypes.f_123769_, center.m_123341_() + 0.5D, center.m_123342_() + 1.0D, center.m_123343_() + 0.5D, Math.max(60, placed), 1.8D, 1.8D, 1.8D, 0.08D);
        level.m_5594_(null, center, SoundEvents.f_11778_, SoundSource.PLAYERS, 1.2F, 1.2F);
        player.m_5661_(ModText.text("message.jutsu_used_target_locked", displayComponent(), target.m_5446_()), true);
    }

    /**
     * Applies three mob effects (900 ticks at amplifier 2, 700 at 0 and 160 at 0) straight to the
     * caster, so they land outside a ServerLevel as well; only the particles and sound need one.
     */
    private void castEarthArmor(ServerPlayer player) {
        player.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 900, 2));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 700, 0));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 160, 0));
        if (player.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_123759_, player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(), 55, 0.55D, 0.8D, 0.55D, 0.08D);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_11677_, SoundSource.PLAYERS, 1.1F, 0.65F);
        }
        player.m_5661_(ModText.text("message.jutsu_used", displayComponent()), true);
    }

    /**
     * Grounds the gaze point within 8 blocks up or down, raises a 3×3 column 8 high (up to 72
     * blocks, 400-tick lifetime) and lifts and damages living things near it. The gaze point is
     * the ray end when nothing is hit, so the pillar always has a location.
     */
    private void castStonePillar(ServerPlayer player) {
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        Vec3 look = findLookPosition(player, 28.0D);
        BlockPos base = findGround(level, BlockPos.m_274446_(look), 8, 8);
        int height = 8;
        int placed = 0;
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                for (int y = 0; y < height; y++) {
                    BlockPos pos = base.m_7918_(dx, y, dz);
                    BlockState current = level.m_8055_(pos);
                    if (!current.m_60795_() && !current.m_247087_() && !current.m_60819_().m_76170_()) {
                        continue;
                    }
                    BlockState block = Blocks.f_50069_.m_49966_();
                    level.m_7731_(pos, block, 3);
                    JutsuWaterManager.register(level, pos, current, block, 400);
                    placed++;
                }
            }
        }

        // The base block's box grown 2 sideways and 9 up and down, so entities on top of and
        // around the pillar are caught.
        AABB launchArea = new AABB(base).m_82377_(2.0D, height + 1.0D, 2.0D);
        for (LivingEntity living : level.m_6443_(LivingEntity.class, launchArea, entity -> entity.m_6084_() && entity != player)) {
            // Adds 0.75 upward velocity and sets the flag written after each velocity change in
            // this file, then deals 5 damage attributed to the caster.
            living.m_20256_(living.m_20184_().m_82520_(0.0D, 0.75D, 0.0D));
            living.f_19812_ = true;
            living.m_6469_(level.m_269111_().m_269075_(player), 5.0F);
        }
        level.m_8767_(ParticleTypes.f_123759_, base.m_123341_() + 0.5D, base.m_123342_() + height * 0.5D, base.m_123343_() + 0.5D, Math.max(45, placed / 2), 1.5D, height * 0.35D, 1.5D, 0.08D);
        level.m_5594_(null, base, SoundEvents.f_12447_, SoundSource.PLAYERS, 1.35F, 0.6F);
        player.m_5661_(ModText.text("message.jutsu_used", displayComponent()), true);
    }

    private void castBoulderShot(ServerPlayer player) {
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        Vec3 direction = player.m_20154_().m_82541_();
        level.m_7967_(new BoulderShotEntity(level, player, direction));
        level.m_8767_(ParticleTypes.f_123759_, player.m_20185_() + direction.f_82479_, player.m_20188_(), player.m_20189_() + direction.f_82481_, 24, 0.3D, 0.2D, 0.3D, 0.06D);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12447_, SoundSource.PLAYERS, 1.2F, 0.55F);
        player.m_5661_(ModText.text("message.jutsu_used", displayComponent()), true);
    }

    /**
     * Raises spikes 2 to 4 blocks tall inside a radius-5 disc at the grounded gaze point, each
     * block lasting 240 ticks, then hits every living entity in a box around it.
     */
    private void castEarthSpike(ServerPlayer player) {
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        Vec3 look = findLookPosition(player, 28.0D);
        BlockPos center = findGround(level, BlockPos.m_274446_(look), 8, 8);
        int placed = 0;
        int radius = 5;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                // The disc test keeps dx² + dz² ≤ 25; the hash then drops columns whose |31dx +
                // 17dz| mod 3 is 1, e.g. (1, 0) gives 31, remainder 1, and stays bare, while (2,
                // 0) gives 62, remainder 2, and gets a spike.
                if (dx * dx + dz * dz > radius * radius || Math.abs(dx * 31 + dz * 17) % 3 == 1) {
                    continue;
                }
                // Java's remainder can be negative, so abs keeps the extra height in 0..2: (2, 0)
                // gives 26 mod 3 = 2 and a 4-block spike, (0, 0) a 2-block spike.
                int spikeHeight = 2 + Math.abs((dx * 13 + dz * 7) % 3);
                for (int y = 0; y < spikeHeight; y++) {
                    BlockPos pos = center.m_7918_(dx, y, dz);
                    BlockState current = level.m_8055_(pos);
                    if (!current.m_60795_() && !current.m_247087_() && !current.m_60819_().m_76170_()) {
                        continue;
                    }
                    // The top block of each spike uses a different state from the blocks beneath
                    // it.
                    BlockState block = y == spikeHeight - 1 ? Blocks.f_50069_.m_49966_() : Blocks.f_152550_.m_49966_();
                    level.m_7731_(pos, block, 3);
                    JutsuWaterManager.register(level, pos, current, block, 240);
                    placed++;
                }
            }
        }

        // The hit area is a square box 6 blocks out and 4 up and down, larger than the disc, so
        // entities in its corners are hit too; each takes 12 damage and gains 0.45 upward
        // velocity.
        AABB hitArea = new AABB(center).m_82377_(radius + 1.0D, 4.0D, radius + 1.0D);
        for (LivingEntity living : level.m_6443_(LivingEntity.class, hitArea, entity -> entity.m_6084_() && entity != player)) {
            living.m_6469_(level.m_269111_().m_269075_(player), 12.0F);
            living.m_20256_(living.m_20184_().m_82520_(0.0D, 0.45D, 0.0D));
            living.f_19812_ = true;
        }
        level.m_8767_(ParticleTypes.f_123759_, center.m_123341_() + 0.5D, center.m_123342_() + 1.0D, center.m_123343_() + 0.5D, Math.max(70, placed / 2), radius * 0.55D, 1.2D, radius * 0.55D, 0.09D);
        level.m_5594_(null, center, SoundEvents.f_12442_, SoundSource.PLAYERS, 1.4F, 0.65F);
        player.m_5661_(ModText.text("message.jutsu_used", displayComponent()), true);
    }

    /**
     * Turns held movement keys into a dash relative to the gaze: forward and right come from the
     * flattened look vector, and each key pair contributes -1, 0 or 1. Holding forward and right
     * gives their normalized diagonal; no keys, or only opposing keys, fall back to straight
     * ahead.
     */
    private void castWindJump(ServerPlayer player) {
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        Vec3 look = player.m_20154_();
        Vec3 forward = new Vec3(look.f_82479_, 0.0D, look.f_82481_);
        // Looking straight up or down has no horizontal part; +Z is used then.
        if (forward.m_82556_() < 0.0001D) {
            forward = new Vec3(0.0D, 0.0D, 1.0D);
        }
        forward = forward.m_82541_();
        // Horizontal perpendicular (-z, 0, x) of forward.
        Vec3 right = new Vec3(-forward.f_82481_, 0.0D, forward.f_82479_);
        PlayerMovementInputData.MovementInput input = PlayerMovementInputData.get(player);
        double forwardAmount = (input.forward() ? 1.0D : 0.0D) - (input.backward() ? 1.0D : 0.0D);
        double rightAmount = (input.right() ? 1.0D : 0.0D) - (input.left() ? 1.0D : 0.0D);
        Vec3 direction = forward.m_82490_(forwardAmount).m_82549_(right.m_82490_(rightAmount));
        if (direction.m_82556_() < 0.0001D) {
            direction = forward;
        }
        direction = direction.m_82541_();
        // Velocity is replaced, not added: 2.75 horizontally plus 0.16 upward, whatever the
        // current motion is.
        player.m_20256_(direction.m_82490_(2.75D).m_82520_(0.0D, 0.16D, 0.0D));
        player.f_19812_ = true;
        player.f_19864_ = true;
        player.f_19789_ = 0.0F;
        level.m_8767_(ParticleTypes.f_123796_, player.m_20185_(), player.m_20186_() + 0.3D, player.m_20189_(), 42, 0.55D, 0.22D, 0.55D, 0.12D);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11886_, SoundSource.PLAYERS, 0.85F, 1.65F);
        player.m_5661_(ModText.text("message.jutsu_used", displayComponent()), true);
    }

    private void castWindSlash(ServerPlayer player) {
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        Vec3 direction = player.m_20154_().m_82541_();
        level.m_7967_(new WindSlashEntity(level, player, direction));
        level.m_8767_(ParticleTypes.f_123796_, player.m_20185_() + direction.f_82479_, player.m_20188_(), player.m_20189_() + direction.f_82481_, 24, 0.25D, 0.12D, 0.25D, 0.08D);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12317_, SoundSource.PLAYERS, 1.1F, 1.55F);
        player.m_5661_(ModText.text("message.jutsu_used", displayComponent()), true);
    }

    /**
     * Centres the tornado on the gaze point within 22 blocks, the ray end when nothing is hit, and
     * leaves its behaviour to JutsuEffectManager.startTornado.
     */
    private void castTornadoField(ServerPlayer player) {
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        Vec3 look = findLookPosition(player, 22.0D);
        JutsuEffectManager.startTornado(level, player, look);
        level.m_8767_(ParticleTypes.f_123796_, look.f_82479_, look.f_82480_ + 1.0D, look.f_82481_, 70, 2.5D, 1.0D, 2.5D, 0.12D);
        player.m_5661_(ModText.text("message.jutsu_used", displayComponent()), true);
    }

    /**
     * Reach is 5 blocks along the gaze, and a miss refunds with a reach message rather than the
     * sight message. A hit deals 11 damage and applies two 60-tick mob effects.
     */
    private void castShockTouch(ServerPlayer player) {
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        LivingEntity target = findLookTarget(player, 5.0D);
        if (target == null) {
            player.m_5661_(ModText.text("message.no_target_in_reach"), true);
            PlayerSkillData.restoreChakra(player, chakraCost);
            castRefunded = true;
            return;
        }

        target.m_6469_(level.m_269111_().m_269075_(player), 11.0F);
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 2));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 60, 0));
        level.m_8767_(ParticleTypes.f_175830_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5D, target.m_20189_(), 35, 0.45D, 0.55D, 0.45D, 0.16D);
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_12089_, SoundSource.PLAYERS, 0.9F, 1.55F);
        player.m_5661_(ModText.text("message.jutsu_used_target_shocked", displayComponent(), target.m_5446_()), true);
    }

    /**
     * Never refunds: without a living target within 48 blocks it strikes the gaze point instead.
     */
    private void castLightningStrike(ServerPlayer player) {
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        LivingEntity target = findLookTarget(player, 48.0D);
        Vec3 strike = target == null ? findLookPosition(player, 48.0D) : target.m_20182_();
        // Entity creation may yield null; the area damage below is applied either way.
        Entity lightning = EntityType.f_20465_.m_20615_(level);
        if (lightning != null) {
            lightning.m_6027_(strike.f_82479_, strike.f_82480_, strike.f_82481_);
            level.m_7967_(lightning);
        }

        // Each living entity other than the caster inside the 8-block cube around the strike point
        // takes 14 damage and a 40-tick effect, separate from anything the spawned bolt does.
        AABB hitArea = new AABB(strike, strike).m_82377_(4.0D, 4.0D, 4.0D);
        for (LivingEntity living : level.m_6443_(LivingEntity.class, hitArea, entity -> entity.m_6084_() && entity != player)) {
            living.m_6469_(level.m_269111_().m_269075_(player), 14.0F);
            living.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 1));
        }
        level.m_8767_(ParticleTypes.f_175830_, strike.f_82479_, strike.f_82480_ + 1.0D, strike.f_82481_, 70, 1.2D, 1.8D, 1.2D, 0.22D);
        player.m_5661_(ModText.text("message.jutsu_used", displayComponent()), true);
    }

    private void castThunderAura(ServerPlayer player) {
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        JutsuEffectManager.startThunderAura(level, player);
        level.m_8767_(ParticleTypes.f_175830_, player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(), 70, 1.2D, 1.0D, 1.2D, 0.18D);
        player.m_5661_(ModText.text("message.jutsu_used", displayComponent()), true);
    }

    /**
     * level is the tier (1, 2 or 3), distinct from serverLevel. A target within 64 blocks fixes
     * the focus at its position and is passed on; otherwise the manager receives a null target and
     * a focus from findChibakuFocus within 48 blocks.
     */
    private void castChibakuTensei(ServerPlayer player, int level) {
        if (!(player.m_9236_() instanceof ServerLevel serverLevel)) return;
        LivingEntity target = findLookTarget(player, 64.0D);
        Vec3 focus = target == null ? findChibakuFocus(player, 48.0D) : target.m_20182_();
        ChibakuTenseiManager.start(serverLevel, player, target, focus, level);
        // The message names the target only when one was locked.
        player.m_5661_(target == null
                ? ModText.text("message.jutsu_used", displayComponent())
                : ModText.text("message.jutsu_used_target_locked", displayComponent(), target.m_5446_()), true);
    }

    /**
     * Applies a 200-tick effect to the caster before the manager starts the given tier.
     */
    private void castShinraTensei(ServerPlayer player, int level) {
        if (!(player.m_9236_() instanceof ServerLevel serverLevel)) return;
        player.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 200, 0));
        ShinraTenseiManager.start(serverLevel, player, level);
        player.m_5661_(ModText.text("message.jutsu_used", displayComponent()), true);
    }

    /**
     * Builds a 15-wide, 3-deep, 7-high wall (up to 315 blocks) centred five blocks ahead on
     * grounded terrain. Its position snaps to one of eight directions, but its orientation only to
     * the dominant axis.
     */
    private void castWoodWorldOfTreesWall(ServerPlayer player) {
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        Vec3 look = player.m_20154_();
        int forwardX = directionSign(look.f_82479_);
        int forwardZ = directionSign(look.f_82481_);
        if (forwardX == 0 && forwardZ == 0) {
            forwardZ = 1;
        }
        // When |x| exceeds |z| the wall runs along Z, otherwise along X. A gaze of (0.8, 0.5)
        // therefore centres it at (+5, +5) diagonally ahead yet runs it along Z.
        boolean eastWest = Math.abs(look.f_82479_) > Math.abs(look.f_82481_);
        BlockPos center = findGround(level, player.m_20183_().m_7918_(forwardX * 5, 0, forwardZ * 5), 6, 6);
        int placed = 0;

        for (int side = -7; side <= 7; side++) {
            for (int depth = -1; depth <= 1; depth++) {
                for (int y = 0; y <= 6; y++) {
                    BlockPos pos = eastWest ? center.m_7918_(depth, y, side) : center.m_7918_(side, y, depth);
                    // Logs fill rows 0..4 except the two end columns; the top two rows and both
                    // end columns are persistent leaves.
                    BlockState state = (y < 5 && Math.abs(side) != 7) ? Blocks.f_49999_.m_49966_() : persistentLeaves();
                    // Only passable positions are filled, and these blocks are not registered with
                    // JutsuWaterManager.
                    if (placeWoodBlock(level, pos, state)) {
                        placed++;
                    }
                }
            }
        }

        level.m_8767_(ParticleTypes.f_123749_, center.m_123341_() + 0.5D, center.m_123342_() + 3.0D, center.m_123343_() + 0.5D, Math.max(70, placed / 4), 4.0D, 2.4D, 4.0D, 0.08D);
        level.m_5594_(null, center, SoundEvents.f_12635_, SoundSource.PLAYERS, 1.4F, 0.8F);
        player.m_5661_(ModText.text("message.jutsu_used", displayComponent()), true);
    }

    private void castWoodNativity(ServerPlayer player) {
        WoodReleaseManager.startNativity(player);
    }

    /**
     * Target within 30 blocks, else refund; a hit deals 7 damage before
     * WoodReleaseManager.startTreeBind runs.
     */
    private void castWoodTreeBind(ServerPlayer player) {
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        LivingEntity target = findLookTarget(player, 30.0D);
        if (target == null) {
            player.m_5661_(ModText.text("message.no_target_in_sight"), true);
            PlayerSkillData.restoreChakra(player, chakraCost);
            castRefunded = true;
            return;
        }

        target.m_6469_(level.m_269111_().m_269075_(player), 7.0F);
        WoodReleaseManager.startTreeBind(level, player, target);
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_12635_, SoundSource.PLAYERS, 1.2F, 0.7F);
        player.m_5661_(ModText.text("message.jutsu_used_target_bound", displayComponent(), target.m_5446_()), true);
    }

    /**
     * Counts this caster's clones by scanning every entity in the level for a living
     * WoodCloneEntity whose owner UUID matches; at 16 or more it refunds with the limit message.
     */
    private void castWoodClone(ServerPlayer player) {
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        int activeClones = 0;
        for (Entity entity : level.m_8583_()) {
            if (entity instanceof WoodCloneEntity clone && player.m_20148_().equals(clone.m_21805_()) && clone.m_6084_()) {
                activeClones++;
            }
        }
        if (activeClones >= 16) {
            // At most 16 living wood clones per owner.
            player.m_5661_(ModText.text("message.wood_clone_limit", 16), true);
            PlayerSkillData.restoreChakra(player, chakraCost);
            castRefunded = true;
            return;
        }

        // Entity creation may yield null, and the cost is refunded then.
        WoodCloneEntity clone = ModEntities.WOOD_CLONE.get().m_20615_(level);
        if (clone == null) {
            PlayerSkillData.restoreChakra(player, chakraCost);
            castRefunded = true;
            return;
        }
        // The gaze crossed with up gives a horizontal sideways vector, +X when looking vertically;
        // the clone appears 1.6 blocks that way at the caster's height and yaw.
        Vec3 side = player.m_20154_().m_82537_(new Vec3(0.0D, 1.0D, 0.0D));
        if (side.m_82556_() < 0.0001D) {
            side = new Vec3(1.0D, 0.0D, 0.0D);
        } else {
            side = side.m_82541_();
        }
        // The clone gets 1/8 of the owner's maximum health and attack damage, then heals to full.
        clone.m_7678_(player.m_20185_() + side.f_82479_ * 1.6D, player.m_20186_(), player.m_20189_() + side.f_82481_ * 1.6D, player.m_146908_(), 0.0F);
        clone.m_21828_(player);
        clone.m_6593_(ModText.text("entity.wood_clone.owner", player.m_5446_()));
        clone.m_20340_(false);
        // For a 20-health owner the clone gets 2.5 maximum health; the Math.max floors keep at
        // least 1 health and 0.125 attack for very weak owners. Each attribute is set only if the
        // clone has it.
        if (clone.m_21051_(Attributes.f_22276_) != null) {
            clone.m_21051_(Attributes.f_22276_).m_22100_(Math.max(1.0D, player.m_21233_() / 8.0D));
        }
        if (clone.m_21051_(Attributes.f_22281_) != null) {
            clone.m_21051_(Attributes.f_22281_).m_22100_(Math.max(0.125D, player.m_21133_(Attributes.f_22281_) / 8.0D));
        }
        // Health is set after both attribute changes so it matches the new maximum.
        clone.m_21153_(clone.m_21233_());
        level.m_7967_(clone);
        level.m_8767_(ParticleTypes.f_123749_, clone.m_20185_(), clone.m_20186_() + 0.6D, clone.m_20189_(), 65, 0.5D, 0.7D, 0.5D, 0.12D);
        level.m_5594_(null, clone.m_20183_(), SoundEvents.f_12635_, SoundSource.PLAYERS, 1.1F, 0.75F);
        player.m_5661_(ModText.text("message.jutsu_used", displayComponent()), true);
    }

    /// Scatters ten tall wood clusters around the caster.
    private void castWoodTallTrees(ServerPlayer player) {
        // Grounds the caster's position (4 up, 8 down), then places ten clusters at random offsets
        // from -13 to 13 on each axis, each grounded again within 6 up and 10 down.
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        BlockPos center = findGround(level, player.m_20183_(), 4, 8);
        int placed = 0;
        for (int i = 0; i < 10; i++) {
            int dx = -13 + level.f_46441_.m_188503_(27);
            int dz = -13 + level.f_46441_.m_188503_(27);
            BlockPos base = findGround(level, center.m_7918_(dx, 0, dz), 6, 10);
            // Trunk height is 9 plus a random value under 7, so 9..15, with a 2×2 cross-section;
            // the total placed feeds the particle count.
            placed += buildWoodCluster(level, base, 9 + level.f_46441_.m_188503_(7), 2);
        }
        level.m_8767_(ParticleTypes.f_123749_, center.m_123341_() + 0.5D, center.m_123342_() + 2.0D, center.m_123343_() + 0.5D, Math.max(120, placed / 6), 8.0D, 2.0D, 8.0D, 0.1D);
        level.m_5594_(null, center, SoundEvents.f_144071_, SoundSource.PLAYERS, 1.5F, 0.75F);
        player.m_5661_(ModText.text("message.jutsu_used", displayComponent()), true);
    }

    /// Launches a cutting wood projectile at the looked-at target.
    private void castWoodCuttingTechnique(ServerPlayer player) {
        // Target within 36 blocks, else refund; the projectile receives the target itself rather
        // than a direction.
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        LivingEntity target = findLookTarget(player, 36.0D);
        if (target == null) {
            player.m_5661_(ModText.text("message.no_target_in_sight"), true);
            PlayerSkillData.restoreChakra(player, chakraCost);
            castRefunded = true;
            return;
        }

        level.m_7967_(new CuttingWoodProjectileEntity(level, player, target));
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12635_, SoundSource.PLAYERS, 1.0F, 1.2F);
        player.m_5661_(ModText.text("message.jutsu_used_target", displayComponent(), target.m_5446_()), true);
    }

    /// Encases the target in a filled oak-wood sphere, slows and weakens it and stops upward motion.
    private void castWoodFourPillarPrison(ServerPlayer player) {
        // Target within 34 blocks, else refund. A filled radius-5 sphere centred two blocks above
        // the target's feet is built, then the target gets two mob effects (180 ticks at amplifier
        // 6, 120 at 1).
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        LivingEntity target = findLookTarget(player, 34.0D);
        if (target == null) {
            player.m_5661_(ModText.text("message.no_target_in_sight"), true);
            PlayerSkillData.restoreChakra(player, chakraCost);
            castRefunded = true;
            return;
        }

        BlockPos center = target.m_20183_();
        int placed = placeFilledWoodSphere(level, center.m_6630_(2), 5);
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 180, 6));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 120, 1));
        // Horizontal motion is cancelled and only downward vertical motion kept, so a rising
        // target stops rising.
        target.m_20334_(0.0D, Math.min(0.0D, target.m_20184_().f_82480_), 0.0D);
        target.f_19812_ = true;
        // Particle count is placed/3 clamped to 80..240; a complete sphere of 515 blocks gives
        // 171.
        level.m_8767_(ParticleTypes.f_123749_, center.m_123341_() + 0.5D, center.m_123342_() + 2.0D, center.m_123343_() + 0.5D, Math.min(240, Math.max(80, placed / 3)), 3.8D, 3.8D, 3.8D, 0.1D);
        level.m_5594_(null, center, SoundEvents.f_12635_, SoundSource.PLAYERS, 1.4F, 0.65F);
        player.m_5661_(ModText.text("message.jutsu_used_target_imprisoned", displayComponent(), target.m_5446_()), true);
    }

    /// Launches a wood dragon toward the looked-at target, or straight ahead without one.
    private void castWoodDragon(ServerPlayer player) {
        // Without a target within 44 blocks the raw gaze is used; with one, the vector runs from
        // the caster's eyes to 55 percent of the target's height and is not normalized, so its
        // length equals that distance.
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        LivingEntity target = findLookTarget(player, 44.0D);
        Vec3 direction = target == null
                ? player.m_20154_()
                : target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.55D, 0.0D).m_82546_(player.m_146892_());
        level.m_7967_(new WoodDragonProjectileEntity(level, player, direction));
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11894_, SoundSource.PLAYERS, 0.8F, 1.45F);
        player.m_5661_(ModText.text("message.jutsu_used", displayComponent()), true);
    }

    /// Oak leaves marked persistent so they do not decay.
    private static BlockState persistentLeaves() {
        return Blocks.f_50050_.m_49966_().m_61124_(LeavesBlock.f_54419_, true);
    }

    /// Places the state only where the current block is air, replaceable or a fluid source.
    private static boolean placeWoodBlock(ServerLevel level, BlockPos pos, BlockState wood) {
        // Returns true only when it placed a block, so callers can sum the results; a position
        // failing the level's m_46739_ test is refused before the block is read.
        if (!level.m_46739_(pos)) return false;
        BlockState current = level.m_8055_(pos);
        if (!current.m_60795_() && !current.m_247087_() && !current.m_60819_().m_76170_()) {
            return false;
        }
        level.m_7731_(pos, wood, 3);
        return true;
    }

    /// One tall, slightly-shifting trunk column with a leaf head.
    private static int buildWoodCluster(ServerLevel level, BlockPos base, int height, int spread) {
        int placed = 0;
        BlockState log = Blocks.f_49999_.m_49966_();
        for (int y = 0; y < height; y++) {
            // Sideways jitter of -1..1 applies only on layers where y is a multiple of 4 (X) or 5
            // (Z); other layers sit straight over base, so the trunk shifts at those layers and
            // then returns.
            int dx = y % 4 == 0 ? level.f_46441_.m_188503_(3) - 1 : 0;
            int dz = y % 5 == 0 ? level.f_46441_.m_188503_(3) - 1 : 0;
            for (int x = 0; x < spread; x++) {
                for (int z = 0; z < spread; z++) {
                    if (placeWoodBlock(level, base.m_7918_(x + dx, y, z + dz), log)) {
                        placed++;
                    }
                }
            }
        }
        // The leaf head is centred over the trunk at spread/2 above the top, with radius spread +
        // 2 and at least 2; for spread 2 that is radius 4.
        placed += placeLeafBlob(level, base.m_7918_(spread / 2, height, spread / 2), Math.max(2, spread + 2));
        return placed;
    }

    /// Rounded leaf clump with randomized surface breaks.
    private static int placeLeafBlob(ServerLevel level, BlockPos center, int radius) {
        int placed = 0;
        int sq = radius * radius;
        BlockState leaves = persistentLeaves();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -radius; dy <= radius; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    int distanceSq = dx * dx + dy * dy + dz * dz;
                    // Cells with squared distance up to radius² - 3 are always filled; the outer
                    // band up to radius² is filled on a coin flip, e.g. radius 4 always fills
                    // 0..13 and fills 14..16 at random.
                    if (distanceSq <= sq && (distanceSq <= sq - 3 || !level.f_46441_.m_188499_())) {
                        if (placeWoodBlock(level, center.m_7918_(dx, dy, dz), leaves)) {
                            placed++;
                        }
                    }
                }
            }
        }
        return placed;
    }

    /// Hollow log cage with a floor, an optional roof and a leaf head.
    private static int placeWoodCage(ServerLevel level, BlockPos base, int half, int height, boolean roof) {
        int placed = 0;
        BlockPos center = base.m_7495_();
        BlockState log = Blocks.f_49999_.m_49966_();
        for (int y = 0; y <= height; y++) {
            for (int dx = -half; dx <= half; dx++) {
                for (int dz = -half; dz <= half; dz++) {
                    boolean wall = Math.abs(dx) == half || Math.abs(dz) == half;
                    boolean floor = y == 0;
                    boolean ceiling = roof && y == height;
                    if ((wall || floor || ceiling) && placeWoodBlock(level, center.m_7918_(dx, y, dz), log)) {
                        placed++;
                    }
                }
            }
        }
        placed += placeLeafBlob(level, center.m_6630_(height + 1), Math.max(2, half));
        return placed;
    }

    /**
     * Unlike placeWoodBlock, it overwrites whatever block is present and registers nothing for
     * restoration; it returns the number of positions set.
     */
    private static int placeFilledWoodSphere(ServerLevel level, BlockPos center, int radius) {
        int placed = 0;
        BlockState wood = Blocks.f_50011_.m_49966_();
        int radiusSq = radius * radius;
        for (int y = -radius; y <= radius; y++) {
            for (int x = -radius; x <= radius; x++) {
                for (int z = -radius; z <= radius; z++) {
                    if (x * x + y * y + z * z > radiusSq) continue;
                    BlockPos position = center.m_7918_(x, y, z);
                    BlockState current = level.m_8055_(position);
                    // Skips positions failing m_46739_ and states whose m_60800_ value is
                    // negative; everything else, solid blocks included, becomes wood.
                    if (!level.m_46739_(position) || current.m_60800_(level, position) < 0) continue;
                    level.m_7731_(position, wood, 3);
                    placed++;
                }
            }
        }
        return placed;
    }

    /**
     * Casts a ray from the eyes along the unit look vector, stopping at block colliders and
     * ignoring fluids; returns the hit point, or the full-range end point in open air.
     */
    private static Vec3 findLookPosition(ServerPlayer player, double maxDistance) {
        Vec3 start = player.m_146892_();
        Vec3 direction = player.m_20154_();
        Vec3 end = start.m_82549_(direction.m_82490_(maxDistance));
        BlockHitResult hit = player.m_9236_().m_45547_(
                new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player)
        );
        if (hit.m_6662_() != HitResult.Type.MISS) {
            return hit.m_82450_();
        }
        return end;
    }

    /**
     * Scans downward from above to -below around hitPos and returns the first, so highest,
     * passable position standing on a non-air floor that passes m_60804_; with above 8 and below 8
     * that is 17 candidates. When none qualifies the input position comes back unchanged.
     */
    private static BlockPos findGround(ServerLevel level, BlockPos hitPos, int above, int below) {
        for (int y = above; y >= -below; y--) {
            BlockPos pos = hitPos.m_7918_(0, y, 0);
            BlockState current = level.m_8055_(pos);
            BlockState floor = level.m_8055_(pos.m_7495_());
            if ((current.m_60795_() || current.m_247087_() || current.m_60819_().m_76170_()) && !floor.m_60795_() && floor.m_60804_(level, pos.m_7495_())) {
                return pos;
            }
        }
        return hitPos;
    }

    /**
     * Snaps one look component to -1, 0 or 1 with a 0.35 dead zone: 0.3 gives 0, 0.7 gives 1. A
     * 45-degree gaze has both components near 0.71 and snaps diagonally.
     */
    private static int directionSign(double value) {
        if (value > 0.35D) {
            return 1;
        }
        if (value < -0.35D) {
            return -1;
        }
        return 0;
    }

    /**
     * Checks from two above to two below and returns the highest position that is air or
     * replaceable with a block beneath that is neither air nor the fire block Blazing Nova places,
     * so that fire does not stack; null when none of the five qualifies.
     */
    private static BlockPos findFirePlacement(ServerLevel level, BlockPos origin) {
        for (int yOffset = 2; yOffset >= -2; yOffset--) {
            BlockPos pos = origin.m_7918_(0, yOffset, 0);
            BlockState current = level.m_8055_(pos);
            BlockState below = level.m_8055_(pos.m_7495_());
            if (!current.m_60795_() && !current.m_247087_()) {
                continue;
            }
            if (below.m_60795_() || below.m_60713_(Blocks.f_50083_)) {
                continue;
            }
            return pos;
        }
        return null;
    }

    /**
     * Returns the living entity picked along the gaze within range, or null when nothing valid is
     * crossed.
     */
    private static LivingEntity findLookTarget(ServerPlayer player, double range) {
        Vec3 start = player.m_146892_();
        Vec3 look = player.m_20154_();
        Vec3 end = start.m_82549_(look.m_82490_(range));

        BlockHitResult blockHit = player.m_9236_().m_45547_(
                new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player)
        );
        // A block hit moves the segment end to the hit point, so the entity search below cannot
        // reach past the first wall.
        if (blockHit.m_6662_() != HitResult.Type.MISS) {
            end = blockHit.m_82450_();
        }

        // The box is the caster's box stretched along the whole range and grown by 2 on each side;
        // it bounds the candidates, while the eye-to-end segment decides which one is hit.
        AABB sweep = player.m_20191_().m_82369_(look.m_82490_(range)).m_82400_(2.0D);
        EntityHitResult entityHit = ProjectileUtil.m_37304_(
                player.m_9236_(),
                player,
                start,
                end,
                sweep,
                entity -> isValidFireTarget(player, entity)
        );
        if (entityHit != null && entityHit.m_82443_() instanceof LivingEntity living) {
            return living;
        }
        return null;
    }

    /// Chibaku Tensei's center when no living target is in sight: the first block hit
    /// along the gaze, else a point 16 blocks out horizontally from the player.
    private static Vec3 findChibakuFocus(ServerPlayer player, double range) {
        Vec3 start = player.m_146892_();
        Vec3 look = player.m_20154_();
        Vec3 end = start.m_82549_(look.m_82490_(range));
        BlockHitResult blockHit = player.m_9236_()
                .m_45547_(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        if (blockHit.m_6662_() != HitResult.Type.MISS) {
            return blockHit.m_82450_();
        }
        // The fallback flattens the gaze and measures 16 blocks from the feet, not the eyes; a
        // vertical gaze uses +Z.
        Vec3 lookHorizontal = new Vec3(look.f_82479_, 0.0D, look.f_82481_);
        if (lookHorizontal.m_82556_() < 0.0001D) {
            lookHorizontal = new Vec3(0.0D, 0.0D, 1.0D);
        }
        return player.m_20182_().m_82549_(lookHorizontal.m_82541_().m_82490_(16.0D));
    }

    /**
     * Living, alive, not the caster, and with m_5833_ false; every target search here applies it
     * through findLookTarget.
     */
    private static boolean isValidFireTarget(ServerPlayer player, Entity entity) {
        return entity instanceof LivingEntity living && living.m_6084_() && living != player && !living.m_5833_();
    }

    /// Looks up a jutsu by its key; null when none matches.
    public static JutsuType fromKey(String key) {
        // Linear scan over values() comparing with case-sensitive equals on each constant's key,
        // so a null argument matches nothing and gives null.
        for (JutsuType type : values()) {
            if (type.key.equals(key)) {
                return type;
            }
        }
        return null;
    }

    /// Whether this jutsu's key carries one of the clan prefixes.
    public boolean isClanJutsu() {
        // Only the key prefix decides, so Mangekyou constants whose keys start with uchiha_ count
        // while kamui_dimension_travel and the rinnegan_ keys do not; this is separate from
        // ClanJutsuManager.isClanJutsu, which is what cast() consults.
        return key.startsWith("kurama_") || key.startsWith("hyuuga_") || key.startsWith("uchiha_")
                || key.startsWith("uzumaki_") || key.startsWith("otsutsuki_")
                || key.startsWith("palestine_") || key.startsWith("china_")
                || key.startsWith("turk_") || key.startsWith("english_")
                || key.startsWith("germany_") || key.startsWith("russia_")
                || key.startsWith("spain_") || key.startsWith("sewish_");

    }
}
