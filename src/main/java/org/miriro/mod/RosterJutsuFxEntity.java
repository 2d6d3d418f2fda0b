/*
 * Server code spawns short-lived visual entities for NPC and player techniques, and each entity
 * then repositions itself every tick until it expires. NPC casts enter through spawnTechnique,
 * which puts the target player in a thread-local and switches on the caster's variant. Some
 * variants have hand-written cases; the rest use a table path (extendedEffect,
 * isExtendedProjectile, isCasterEffect, extendedAnchor, extendedDuration), and the thread-local is
 * cleared afterwards. Projectiles get their visual through attachProjectile. The spawnNpc*
 * factories first run a density check, while spawnAttached, spawnAt and spawnMistVolume skip it.
 * All per-instance state lives in synced entity data, and every value except the hidden-player id
 * is also written to and read from the saved tag.
 */
package org.miriro.mod;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

/**
 * Short-lived FX entity for roster jutsu visuals. It either follows a linked
 * entity at one of the body/ground/front/head anchors, or sits at (and
 * optionally drifts from) an explicit world position, and discards itself once
 * its duration has elapsed.
 */
public final class RosterJutsuFxEntity extends Entity {
    /**
     * Cap on supported NPC visuals around a spawn point; allowNpcVisual refuses a new one once 160
     * are already found in the 96-block area.
     */
    private static final int MAX_NPC_VISUALS_IN_96_BLOCKS = 160;
    /**
     * Effect ids are plain ints returned by effect(). Each caster's three-technique group uses
     * consecutive ids, so extendedEffect can add a slot of 0 to 2 to the group's first id. No
     * constant here takes 200 through 206.
     */
    public static final int NEJI_PALMS = 0, NEJI_ROTATION = 1, NEJI_TRIGRAM = 2, NEJI_AIR_PALM = 3;
    public static final int LEE_FRONT_LOTUS = 4, LEE_REVERSE_LOTUS = 5, LEE_FIFTH_GATE = 6;
    public static final int SHIKAMARU_BIND = 7, SHIKAMARU_STRANGLE = 8, SHIKAMARU_STITCHES = 9;
    public static final int CHOJI_ROLLING_TANK = 10, CHOJI_GIANT_SLAM = 11, CHOJI_BUTTERFLY = 12;
    public static final int INO_MIND_TRANSFER = 13, INO_CONFUSION = 14;
    public static final int SHINO_SWARM = 15, SHINO_DOME = 16, SHINO_EXPLOSION = 17;
    public static final int KIBA_FANG = 18, KIBA_DOUBLE_FANG = 19, KIBA_WOLF = 20;
    public static final int TENTEN_WEAPON_RAIN = 21, TENTEN_IRON_BALL = 22, TENTEN_SEALS = 23;
    public static final int SAI_INK_LIONS = 24, SAI_INK_BIRD = 25, SAI_INK_SNAKE = 26;
    public static final int IRUKA_SHURIKEN = 27, IRUKA_KUNAI = 28, IRUKA_EXPLOSION = 29;
    /**
     * Hashirama's group has four ids, so it cannot come from the base-plus-slot scheme; its
     * visuals are spawned by name in spawnTechnique and attachProjectile.
     */
    public static final int HASHIRAMA_WOOD_DRAGON = 30, HASHIRAMA_FOREST = 31, HASHIRAMA_BUDDHA = 32, HASHIRAMA_BUDDHA_FISTS = 33;
    public static final int TOBIRAMA_WATER_DRAGON = 34, TOBIRAMA_WATER_CUTTER = 35, TOBIRAMA_RAIJIN_KUNAI = 36;
    public static final int HIRUZEN_FIRE_DRAGON = 37, HIRUZEN_EARTH_HEAD = 38, HIRUZEN_EARTH_BULLET = 39, HIRUZEN_STAFF = 40;
    public static final int SHISUI_FLICKER = 41, SHISUI_SUSANOO = 42, SHISUI_SPEAR = 43, SHISUI_KOTO = 44;
    public static final int GAARA_COFFIN = 45, GAARA_BURIAL = 46, GAARA_WAVE = 47;
    public static final int TEMARI_WIND_SCYTHE = 48, TEMARI_TORNADO = 49, TEMARI_WEASEL = 50;
    public static final int KANKURO_PUPPET_COMBO = 51, KANKURO_PUPPET_PRISON = 52, KANKURO_POISON_NEEDLES = 53;
    public static final int CHIYO_TEN_PUPPETS = 54, CHIYO_CROSS_WIRE = 55, CHIYO_PUPPET_SHIELD = 56;
    public static final int BAKI_WIND_BLADE = 57, BAKI_GREAT_WIND = 58, BAKI_WIND_DASH = 59;
    public static final int MATSURI_BOOMERANG = 60, MATSURI_ROPE_BIND = 61, MATSURI_WIND_SWEEP = 62;
    public static final int EBIZO_CHAKRA_STRINGS = 63, EBIZO_PUPPET_SHIELD = 64, EBIZO_NEEDLE_RAIN = 65;
    public static final int ZABUZA_WATER_DRAGON = 66, ZABUZA_WATER_PRISON = 67, ZABUZA_EXECUTIONER_SLASH = 68;
    public static final int HAKU_ICE_MIRRORS = 69, HAKU_ICE_NEEDLES = 70, HAKU_ICE_DOME = 71;
    public static final int MEI_LAVA_STREAM = 72, MEI_BOILING_MIST = 73, MEI_WATER_DRAGON = 74;
    public static final int SUIGETSU_WATER_GUN = 75, SUIGETSU_WATER_BODY = 76, SUIGETSU_SWORD_WAVE = 77;
    public static final int KARIN_CHAINS = 78, KARIN_SENSING = 79, KARIN_CHAKRA_BURST = 80;
    public static final int JUGO_CURSE_AURA = 81, JUGO_PISTON_STRIKE = 82, JUGO_CHAKRA_CANNON = 83;
    public static final int KILLER_B_SEVEN_SWORDS = 84, KILLER_B_LARIAT = 85, KILLER_B_INK_BOMB = 86;
    public static final int RAIKAGE_ARMOR = 87, RAIKAGE_LARIAT = 88, RAIKAGE_DROP = 89;
    public static final int DARUI_BLACK_PANTHER = 90, DARUI_LASER_CIRCUS = 91, DARUI_STORM_COMBO = 92;
    public static final int C_FLASH_PILLAR = 93, C_SENSING = 94, C_LIGHTNING_STRIKE = 95;
    public static final int OMOI_SWORD_DASH = 96, OMOI_LIGHTNING_COMBO = 97, OMOI_AFTERIMAGE = 98;
    public static final int KARUI_SWORD_COMBO = 99, KARUI_LIGHTNING_SLASH = 100, KARUI_DROP_STRIKE = 101;
    public static final int SAMUI_PRECISION_SLASH = 102, SAMUI_LIGHTNING_STEP = 103, SAMUI_CHAKRA_GUARD = 104;
    public static final int ATSUI_FLAME_STRIKE = 105, ATSUI_FIRE_NOVA = 106, ATSUI_FIRE_WAVE = 107;
    public static final int MABUI_TRANSFER = 108, MABUI_TRANSFER_SEAL = 109, MABUI_HEX_BARRIER = 110;
    public static final int DODAI_RUBBER_WALL = 111, DODAI_RUBBER_SPHERE = 112, DODAI_RUBBER_BULLET = 113;
    public static final int MOTOI_SENSING = 114, MOTOI_LIGHTNING_WIRE = 115, MOTOI_KUNAI_RING = 116;
    public static final int YUGITO_CLAW = 117, YUGITO_BLUE_FIREBALL = 118, YUGITO_TWO_TAILS = 119;
    public static final int MU_PARTICLE_CUBE = 120, MU_PARTICLE_BEAM = 121, MU_INVISIBILITY = 122;
    public static final int ONOKI_PARTICLE_CUBE = 123, ONOKI_HEAVY_BOULDER = 124, ONOKI_LIGHT_BOULDER = 125;
    public static final int KUROTSUCHI_QUICKLIME = 126, KUROTSUCHI_WATER_WAVE = 127, KUROTSUCHI_EARTH_UPHEAVAL = 128;
    public static final int AKATSUCHI_GOLEM = 129, AKATSUCHI_STONE_PUNCH = 130, AKATSUCHI_EARTH_WALL = 131;
    public static final int KITSUCHI_SANDWICH = 132, KITSUCHI_MOUNTAIN = 133, KITSUCHI_EARTH_SPIKES = 134;
    public static final int ROSHI_LAVA_ARMOR = 135, ROSHI_LAVA_BARRAGE = 136, ROSHI_FOUR_TAILS = 137;
    public static final int OROCHIMARU_SNAKE_HANDS = 138, OROCHIMARU_KUSANAGI = 139, OROCHIMARU_GIANT_SNAKE = 140;
    public static final int KABUTO_SCALPEL = 141, KABUTO_WHITE_RAGE = 142, KABUTO_BONE_SPIKES = 143;
    public static final int MADARA_MAJESTIC_FIRE = 144, MADARA_SUSANOO = 145, MADARA_METEOR = 146;
    public static final int ITACHI_AMATERASU = 147, ITACHI_TSUKUYOMI = 148, ITACHI_TOTSUKA = 149;
    public static final int KISAME_WATER_SHARK = 150, KISAME_EXPLODING_WAVE = 151, KISAME_SAMEHADA = 152;
    public static final int DEIDARA_C1_BIRDS = 153, DEIDARA_C2_DRAGON = 154, DEIDARA_C3_BOMB = 155;
    public static final int SASORI_HIRUKO_TAIL = 156, SASORI_IRON_SAND = 157, SASORI_PUPPET_ARMY = 158;
    public static final int HIDAN_TRIPLE_SCYTHE = 159, HIDAN_CURSE_CIRCLE = 160, HIDAN_SCYTHE_SPIN = 161;
    public static final int KAKUZU_FIRE_MASK = 162, KAKUZU_WIND_MASK = 163, KAKUZU_LIGHTNING_MASK = 164;
    public static final int PAIN_SHINRA_DOME = 165, PAIN_BANSHO_PULL = 166, PAIN_CHIBAKU_CORE = 167;
    public static final int KONAN_PAPER_SHURIKEN = 168, KONAN_PAPER_WINGS = 169, KONAN_PAPER_OCEAN = 170;
    public static final int OBITO_KAMUI_PHASE = 171, OBITO_KAMUI_TELEPORT = 172, OBITO_FLAME_DANCE = 173;
    public static final int ZETSU_EARTH_TRAVEL = 174, ZETSU_VINE_BIND = 175, ZETSU_CLONE_GROWTH = 176;
    /**
     * None of the groups from here on appear in extendedEffect or in the explicit cases. The NPC
     * cast paths here therefore never produce them; they reach the entity only through callers
     * that pass the id directly.
     */
    public static final int OLIVE_ROOT_BINDING = 177, OLIVE_GUARDIAN_TREE = 178, OLIVE_SANCTUARY_ARCH = 179, OLIVE_DOMAIN_ROOT = 180;
    public static final int CHINA_CLOUD_SERPENT = 181, CHINA_WHITE_TIGER = 182, CHINA_AZURE_DRAGON = 183, CHINA_BLACK_TORTOISE = 184, CHINA_VERMILION_BIRD = 185;
    public static final int TURK_TULPAR_WINGS = 186, TURK_SPIRIT_WOLF = 187, TURK_ERGENEKON_WOLF = 188, TURK_THUNDER_STANDARD = 189, TURK_ASENA_WOLF = 190;
    public static final int OLIVE_GRAND_SANCTUARY_ARCH = 191, OLIVE_SUPREME_SANCTUARY_ARCH = 192, OLIVE_SUPREME_HEALING_HERALD = 193;
    public static final int ENGLISH_OAKGUARD = 194, ENGLISH_WHITE_HART = 195, ENGLISH_MISTWOOD_BOW = 196, ENGLISH_CROWNLESS_KNIGHT = 197, ENGLISH_AVALON_ARCH = 198, ENGLISH_GREAT_HART = 199;
    public static final int ENGLISH_AVALON_MIST_VOLUME = 207;
    public static final int GERMANY_AMBER_SHARD = 208, GERMANY_HARMONIC_NODE = 209, GERMANY_BELL = 210, GERMANY_FOUNDRY = 211;
    public static final int RUSSIA_RIMEGLASS = 212, RUSSIA_DEEP_BELL = 213, RUSSIA_FROZEN_FRAME = 214, RUSSIA_SKY_LOOM = 215;
    public static final int SPAIN_ROSE_LENS = 216, SPAIN_MIRADOR_PRISM = 217, SPAIN_TWELVE_BEAT_COURT = 218, RUSSIA_SNOW_VEIL = 219, RUSSIA_SIBERIAN_STORM = 220, RUSSIA_SIBERIAN_BEAST = 221, RUSSIA_ETERNAL_WINTER = 222, RUSSIA_TSAR_MOROZ = 223, RUSSIA_FROZEN_SHELL = 224;
    /**
     * Anchor codes read by anchoredPosition; any value other than GROUND, HEAD or FRONT falls back
     * to the half-height point.
     */
    public static final byte BODY = 0, GROUND = 1, FRONT = 2, HEAD = 3;
    /**
     * The presentation role is only stored, synced and saved here; factories without a role
     * argument use PRESENTATION_CAST.
     */
    public static final byte PRESENTATION_CHARGE = 0, PRESENTATION_CAST = 1, PRESENTATION_IMPACT = 2;
    /**
     * Effect id; its declared default is 0, which equals NEJI_PALMS, so an entity made from the
     * type alone carries that id.
     */
    private static final EntityDataAccessor<Integer> EFFECT = SynchedEntityData.m_135353_(RosterJutsuFxEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Id of the followed entity, or -1 for a free-standing visual; tick uses the sign to choose
     * between following and drifting.
     */
    private static final EntityDataAccessor<Integer> LINKED_ENTITY_ID = SynchedEntityData.m_135353_(RosterJutsuFxEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Lifetime in ticks; the factory constructor raises anything below 4 to 4, so a requested 0
     * becomes 4.
     */
    private static final EntityDataAccessor<Integer> DURATION = SynchedEntityData.m_135353_(RosterJutsuFxEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Byte> ANCHOR = SynchedEntityData.m_135353_(RosterJutsuFxEntity.class, EntityDataSerializers.f_135027_);
    /**
     * Id of one player who is to be treated specially in first person, or -1. It is not saved, so
     * after loading it keeps its declared default of -1.
     */
    private static final EntityDataAccessor<Integer> FIRST_PERSON_HIDDEN_PLAYER_ID = SynchedEntityData.m_135353_(RosterJutsuFxEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Ordinal of the mist owner's village; -1 when unset or when the owner has none.
     */
    private static final EntityDataAccessor<Integer> VISIBILITY_OWNER_VILLAGE = SynchedEntityData.m_135353_(RosterJutsuFxEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Presentation role byte; loading falls back to PRESENTATION_CAST when the tag lacks the key.
     */
    private static final EntityDataAccessor<Byte> PRESENTATION_ROLE = SynchedEntityData.m_135353_(RosterJutsuFxEntity.class, EntityDataSerializers.f_135027_);
    // Target player id of the technique currently being spawned; picked up by every effect created meanwhile.
    private static final ThreadLocal<Integer> NPC_TARGET_PLAYER = ThreadLocal.withInitial(() -> -1);

    /**
     * Both registry creation and the private constructors go through here, so every entity of this
     * type, including one rebuilt from a save, gets these two inherited settings.
     */
    public RosterJutsuFxEntity(EntityType<? extends RosterJutsuFxEntity> type, Level level) {
        super(type, level);
        f_19794_ = true;
        m_20242_(true);
    }

    /**
     * Shorthand for the cast role, used by spawnAttached, spawnAt and spawnMistVolume.
     */
    private RosterJutsuFxEntity(Level level, int effect, Entity linked, Vec3 position, byte anchor, int duration) {
        this(level, effect, linked, position, anchor, duration, PRESENTATION_CAST);
    }

    private RosterJutsuFxEntity(Level level, int effect, Entity linked, Vec3 position, byte anchor, int duration,
            byte presentationRole) {
        // Chaining to the registry constructor means the synced slots already hold their defaults
        // when the lines below overwrite them.
        this(ModEntities.ROSTER_JUTSU_FX.get(), level);
        f_19804_.m_135381_(EFFECT, effect);
        f_19804_.m_135381_(LINKED_ENTITY_ID, linked == null ? -1 : linked.m_19879_());
        // Clamp: a requested 2 becomes 4, while 30 stays 30.
        f_19804_.m_135381_(DURATION, Math.max(4, duration));
        f_19804_.m_135381_(ANCHOR, anchor);
        // Copies the thread-local. During spawnTechnique this records the target player for every
        // effect spawned in the cast; elsewhere it stores the initial -1.
        f_19804_.m_135381_(FIRST_PERSON_HIDDEN_PLAYER_ID, NPC_TARGET_PLAYER.get());
        f_19804_.m_135381_(VISIBILITY_OWNER_VILLAGE, -1);
        f_19804_.m_135381_(PRESENTATION_ROLE, presentationRole);
        // A linked visual starts at its anchor point and ignores the position argument; a free one
        // starts exactly at position.
        Vec3 initial = linked == null ? position : anchoredPosition(linked, anchor);
        m_6034_(initial.f_82479_, initial.f_82480_, initial.f_82481_);
    }

    /**
     * Follows linked with no density cap and takes the hidden player from the thread-local. Linked
     * must be non-null, because its position is read before construction.
     */
    public static void spawnAttached(ServerLevel level, int effect, Entity linked, byte anchor, int duration) {
        level.m_7967_(new RosterJutsuFxEntity(level, effect, linked, linked.m_20182_(), anchor, duration));
    }

    /**
     * Delegates with the cast role.
     */
    public static void spawnNpcAttached(ServerLevel level, int effect, Entity linked, byte anchor, int duration,
            Entity target) {
        spawnNpcAttached(level, effect, linked, anchor, duration, target, PRESENTATION_CAST);
    }

    /**
     * Unlike spawnAttached, this applies the density cap at the linked entity's position and
     * silently spawns nothing when the area is full.
     */
    public static void spawnNpcAttached(ServerLevel level, int effect, Entity linked, byte anchor, int duration,
            Entity target, byte presentationRole) {
        if (!allowNpcVisual(level, linked.m_20182_())) return;
        RosterJutsuFxEntity visual = new RosterJutsuFxEntity(level, effect, linked, linked.m_20182_(),
                anchor, duration, presentationRole);
        // Replaces the thread-local value with the target's id, or -1 for a non-player target. The
        // result therefore does not depend on spawnTechnique's state.
        visual.f_19804_.m_135381_(FIRST_PERSON_HIDDEN_PLAYER_ID, target instanceof Player ? target.m_19879_() : -1);
        level.m_7967_(visual);
    }

    /**
     * Free-standing visual at a fixed point, with no density cap. It has no movement of its own,
     * so tick leaves it in place until it expires.
     */
    public static RosterJutsuFxEntity spawnAt(ServerLevel level, int effect, Vec3 position, int duration) {
        RosterJutsuFxEntity visual = new RosterJutsuFxEntity(level, effect, null, position, BODY, duration);
        level.m_7967_(visual);
        return visual;
    }

    /**
     * Records the owner as the hidden first-person player and stores the owner's village ordinal,
     * or -1 when PlayerNinjaProgressData returns null. The owner must be non-null, since its id is
     * read.
     */
    public static RosterJutsuFxEntity spawnMistVolume(ServerLevel level, ServerPlayer owner, Vec3 position, int duration) {
        RosterJutsuFxEntity visual = new RosterJutsuFxEntity(level, ENGLISH_AVALON_MIST_VOLUME, null, position, BODY, duration);
        visual.f_19804_.m_135381_(FIRST_PERSON_HIDDEN_PLAYER_ID, owner.m_19879_());
        ShinobiVillage village = PlayerNinjaProgressData.village(owner);
        visual.f_19804_.m_135381_(VISIBILITY_OWNER_VILLAGE, village == null ? -1 : village.ordinal());
        level.m_7967_(visual);
        return visual;
    }

    /**
     * Delegates with the cast role.
     */
    public static RosterJutsuFxEntity spawnNpcAt(ServerLevel level, int effect, Vec3 position, int duration,
            Entity target) {
        return spawnNpcAt(level, effect, position, duration, target, PRESENTATION_CAST);
    }

    /**
     * Returns null when the area is at the cap, so callers must check the result before using it.
     */
    public static RosterJutsuFxEntity spawnNpcAt(ServerLevel level, int effect, Vec3 position, int duration,
            Entity target, byte presentationRole) {
        if (!allowNpcVisual(level, position)) return null;
        RosterJutsuFxEntity visual = new RosterJutsuFxEntity(level, effect, null, position, BODY, duration,
                presentationRole);
        visual.f_19804_.m_135381_(FIRST_PERSON_HIDDEN_PLAYER_ID, target instanceof Player ? target.m_19879_() : -1);
        level.m_7967_(visual);
        return visual;
    }

    /**
     * Delegates with the cast role.
     */
    public static RosterJutsuFxEntity spawnMovingNpc(ServerLevel level, int effect, Vec3 position, Vec3 velocity,
            int duration, Entity target) {
        return spawnMovingNpc(level, effect, position, velocity, duration, target, PRESENTATION_CAST);
    }

    /**
     * Like spawnNpcAt, but stores an initial movement vector that tick adds to the position while
     * the visual is unlinked. If nothing else changes that vector, (0, 0.5, 0) over 20 ticks
     * raises the visual 10 blocks.
     */
    public static RosterJutsuFxEntity spawnMovingNpc(ServerLevel level, int effect, Vec3 position, Vec3 velocity,
            int duration, Entity target, byte presentationRole) {
        if (!allowNpcVisual(level, position)) return null;
        RosterJutsuFxEntity visual = new RosterJutsuFxEntity(level, effect, null, position, BODY, duration,
                presentationRole);
        visual.f_19804_.m_135381_(FIRST_PERSON_HIDDEN_PLAYER_ID, target instanceof Player ? target.m_19879_() : -1);
        visual.m_20256_(velocity);
        visual.f_19812_ = true;
        level.m_7967_(visual);
        return visual;
    }

    /**
     * Counts only visuals whose effect NpcJutsuVisualCatalog supports, so other effects never fill
     * the budget. limit stops counting at 160, and the spawn is allowed only below that: 159 found
     * gives true, 160 gives false.
     */
    private static boolean allowNpcVisual(ServerLevel level, Vec3 position) {
        AABB area = new AABB(position, position).m_82400_(96.0);
        long count = level.m_6443_(RosterJutsuFxEntity.class, area,
                visual -> NpcJutsuVisualCatalog.supports(visual.effect()))
                .stream().limit(MAX_NPC_VISUALS_IN_96_BLOCKS).count();
        return count < MAX_NPC_VISUALS_IN_96_BLOCKS;
    }

    /**
     * Entry point for an NPC cast; the thread-local set here is seen by every effect made in the
     * switch, including spawnExtendedTechnique's. Technique numbers are per-variant slots, and
     * several variants send every slot above 1 to their last branch, so Rock Lee with technique 5
     * gets LEE_FIFTH_GATE. Target must be non-null for branches that attach to it.
     */
    public static void spawnTechnique(ServerLevel level, NarutoNpcEntity caster, Entity target, int technique) {
        NPC_TARGET_PLAYER.set(target instanceof Player ? target.m_19879_() : -1);
        switch (caster.getVariant()) {
            case NEJI -> {
                // Neji's slot 2 gets no visual here; attachProjectile gives it NEJI_AIR_PALM
                // instead.
                if (technique == 0) {
                    spawnAttached(level, NEJI_PALMS, target, BODY, 30);
                    spawnAttached(level, NEJI_TRIGRAM, target, GROUND, 34);
                } else if (technique == 1) {
                    spawnAttached(level, NEJI_ROTATION, caster, BODY, 44);
                    spawnAttached(level, NEJI_TRIGRAM, caster, GROUND, 44);
                }
            }
            case ROCK_LEE -> {
                if (technique == 0) spawnAttached(level, LEE_FRONT_LOTUS, target, BODY, 36);
                else if (technique == 1) spawnAttached(level, LEE_REVERSE_LOTUS, target, BODY, 52);
                else spawnAttached(level, LEE_FIFTH_GATE, caster, BODY, 280);
            }
            // Slot 0 lasts 180 ticks and every other slot 100, with any slot above 1 mapping to
            // the stitches effect.
            case SHIKAMARU -> spawnAttached(level, technique == 0 ? SHIKAMARU_BIND
                    : technique == 1 ? SHIKAMARU_STRANGLE : SHIKAMARU_STITCHES,
                    target, GROUND, technique == 0 ? 180 : 100);
            // Only the giant slam follows the target at ground level; the other two stay on the
            // caster at half height. Durations are 48, 38 and 60 for slot 0, slot 1 and anything
            // else.
            case CHOJI -> spawnAttached(level, technique == 0 ? CHOJI_ROLLING_TANK
                    : technique == 1 ? CHOJI_GIANT_SLAM : CHOJI_BUTTERFLY,
                    technique == 1 ? target : caster, technique == 1 ? GROUND : BODY,
                    technique == 0 ? 48 : technique == 1 ? 38 : 60);
            case INO -> spawnAttached(level, technique == 0 ? INO_MIND_TRANSFER : INO_CONFUSION,
                    target, HEAD, technique == 0 ? 55 : 80);
            // The dome follows the caster for 100 ticks; the swarm and explosion follow the target
            // for 58.
            case SHINO -> spawnAttached(level, technique == 0 ? SHINO_SWARM
                    : technique == 1 ? SHINO_DOME : SHINO_EXPLOSION,
                    technique == 1 ? caster : target, BODY, technique == 1 ? 100 : 58);
            // All three follow the caster, and only slot 2 gets 48 ticks, so slot 3 picks
            // KIBA_WOLF but keeps 36 ticks.
            case KIBA -> spawnAttached(level, technique == 0 ? KIBA_FANG
                    : technique == 1 ? KIBA_DOUBLE_FANG : KIBA_WOLF,
                    caster, BODY, technique == 2 ? 48 : 36);
            // Slot 0 lasts 52 ticks and the others 44; only slot 2 sits at ground level.
            case TENTEN -> spawnAttached(level, technique == 0 ? TENTEN_WEAPON_RAIN
                    : technique == 1 ? TENTEN_IRON_BALL : TENTEN_SEALS,
                    target, technique == 2 ? GROUND : BODY, technique == 0 ? 52 : 44);
            // Slots 0 and 1 of Sai, and likewise of Iruka below, get their visuals from
            // attachProjectile instead.
            case SAI -> { if (technique == 2) spawnAttached(level, SAI_INK_SNAKE, target, BODY, 85); }
            case IRUKA -> { if (technique == 2) spawnAttached(level, IRUKA_EXPLOSION, target, BODY, 28); }
            // Slot 0 is the projectile wood dragon; slot 2 spawns two visuals, one on the caster
            // and one on the target.
            case HASHIRAMA -> {
                if (technique == 1) spawnAttached(level, HASHIRAMA_FOREST, target, BODY, 100);
                else if (technique == 2) {
                    spawnAttached(level, HASHIRAMA_BUDDHA, caster, BODY, 70);
                    spawnAttached(level, HASHIRAMA_BUDDHA_FISTS, target, BODY, 62);
                }
            }
            case TOBIRAMA -> {
                if (technique == 1) spawnAttached(level, TOBIRAMA_WATER_CUTTER, target, BODY, 32);
                else if (technique == 2) spawnAttached(level, TOBIRAMA_RAIJIN_KUNAI, target, BODY, 28);
            }
            // Both visuals sit in front of the caster. Slot 0 has only a projectile visual, and
            // slot 1 has one here plus EARTH_BULLET in attachProjectile.
            case HIRUZEN -> {
                if (technique == 1) spawnAttached(level, HIRUZEN_EARTH_HEAD, caster, FRONT, 42);
                else if (technique == 2) spawnAttached(level, HIRUZEN_STAFF, caster, FRONT, 44);
            }
            // Every slot above 1 gives Koto at the target's head.
            case SHISUI -> {
                if (technique == 0) spawnAttached(level, SHISUI_FLICKER, caster, BODY, 32);
                else if (technique == 1) {
                    spawnAttached(level, SHISUI_SUSANOO, caster, BODY, 58);
                    spawnAttached(level, SHISUI_SPEAR, target, BODY, 38);
                } else spawnAttached(level, SHISUI_KOTO, target, HEAD, 64);
            }
            // Only slot 1 is at ground level, and only slot 2 lasts 70 ticks.
            case GAARA -> spawnAttached(level, technique == 0 ? GAARA_COFFIN : technique == 1 ? GAARA_BURIAL : GAARA_WAVE,
                    target, technique == 1 ? GROUND : BODY, technique == 2 ? 70 : 52);
            // Slot 0 is the wind scythe projectile handled by attachProjectile.
            case TEMARI -> {
                if (technique == 1) spawnAttached(level, TEMARI_TORNADO, target, BODY, 80);
                else if (technique == 2) spawnAttached(level, TEMARI_WEASEL, target, BODY, 50);
            }
            // Every other variant goes through the table path while the thread-local is still set.
            default -> spawnExtendedTechnique(level, caster, target, technique);
        }
        // Resets the thread-local to its initial -1, so later spawns on this thread outside a cast
        // do not inherit the target.
        NPC_TARGET_PLAYER.remove();
    }

    /**
     * Attaches a 70-tick, half-height visual to a projectile; -1 means the slot has none. The
     * visual discards itself once the projectile is gone or dead. For table variants only slots
     * marked by isExtendedProjectile qualify, so Zabuza technique 0 gives 66 + 0,
     * ZABUZA_WATER_DRAGON. The thread-local is not set here, so outside a cast the hidden id stays
     * -1.
     */
    public static void attachProjectile(ServerLevel level, NarutoNpcEntity caster, Entity projectile, int technique) {
        int effect = switch (caster.getVariant()) {
            case NEJI -> technique == 2 ? NEJI_AIR_PALM : -1;
            case SAI -> technique == 0 ? SAI_INK_LIONS : technique == 1 ? SAI_INK_BIRD : -1;
            case IRUKA -> technique == 0 ? IRUKA_SHURIKEN : technique == 1 ? IRUKA_KUNAI : -1;
            case HASHIRAMA -> technique == 0 ? HASHIRAMA_WOOD_DRAGON : -1;
            case TOBIRAMA -> technique == 0 ? TOBIRAMA_WATER_DRAGON : -1;
            case HIRUZEN -> technique == 0 ? HIRUZEN_FIRE_DRAGON : technique == 1 ? HIRUZEN_EARTH_BULLET : -1;
            case TEMARI -> technique == 0 ? TEMARI_WIND_SCYTHE : -1;
            default -> isExtendedProjectile(caster.getVariant(), technique)
                    ? extendedEffect(caster.getVariant(), technique) : -1;
        };
        if (effect >= 0) spawnAttached(level, effect, projectile, BODY, 70);
    }

    /**
     * Counterpart of attachProjectile: it returns for unknown variants and for projectile slots,
     * so the two paths never both spawn for one table slot. The linked entity, anchor and duration
     * all follow from the effect id, not the slot.
     */
    private static void spawnExtendedTechnique(ServerLevel level, NarutoNpcEntity caster, Entity target,
            int technique) {
        int effect = extendedEffect(caster.getVariant(), technique);
        if (effect < 0 || isExtendedProjectile(caster.getVariant(), technique)) return;
        Entity linked = isCasterEffect(effect) ? caster : target;
        spawnAttached(level, effect, linked, extendedAnchor(effect), extendedDuration(effect));
    }

    /**
     * Maps a variant to its group's first id and adds the slot; unlisted variants give -1.
     * floorMod keeps the slot in 0 to 2 for any input, so MEI technique 4 gives 72 + 1 = 73,
     * MEI_BOILING_MIST, and technique -1 gives 72 + 2 = 74.
     */
    private static int extendedEffect(NarutoNpcVariant variant, int technique) {
        int base = switch (variant) {
            case KANKURO -> KANKURO_PUPPET_COMBO; case CHIYO -> CHIYO_TEN_PUPPETS;
            case BAKI -> BAKI_WIND_BLADE; case MATSURI -> MATSURI_BOOMERANG;
            case EBIZO -> EBIZO_CHAKRA_STRINGS; case ZABUZA -> ZABUZA_WATER_DRAGON;
            case HAKU -> HAKU_ICE_MIRRORS; case MEI -> MEI_LAVA_STREAM;
            case SUIGETSU -> SUIGETSU_WATER_GUN; case KARIN -> KARIN_CHAINS;
            case JUGO -> JUGO_CURSE_AURA; case KILLER_B -> KILLER_B_SEVEN_SWORDS;
            case RAIKAGE -> RAIKAGE_ARMOR; case DARUI -> DARUI_BLACK_PANTHER;
            case C -> C_FLASH_PILLAR; case OMOI -> OMOI_SWORD_DASH;
            case KARUI -> KARUI_SWORD_COMBO; case SAMUI -> SAMUI_PRECISION_SLASH;
            case ATSUI -> ATSUI_FLAME_STRIKE; case MABUI -> MABUI_TRANSFER;
            case DODAI -> DODAI_RUBBER_WALL; case MOTOI -> MOTOI_SENSING;
            case YUGITO_NII -> YUGITO_CLAW; case MU -> MU_PARTICLE_CUBE;
            case ONOKI -> ONOKI_PARTICLE_CUBE; case KUROTSUCHI -> KUROTSUCHI_QUICKLIME;
            case AKATSUCHI -> AKATSUCHI_GOLEM; case KITSUCHI -> KITSUCHI_SANDWICH;
            case ROSHI -> ROSHI_LAVA_ARMOR; case OROCHIMARU -> OROCHIMARU_SNAKE_HANDS;
            case KABUTO -> KABUTO_SCALPEL; case MADARA -> MADARA_MAJESTIC_FIRE;
            case ITACHI -> ITACHI_AMATERASU; case KISAME -> KISAME_WATER_SHARK;
            case DEIDARA -> DEIDARA_C1_BIRDS; case SASORI -> SASORI_HIRUKO_TAIL;
            case HIDAN -> HIDAN_TRIPLE_SCYTHE; case KAKUZU -> KAKUZU_FIRE_MASK;
            case PAIN -> PAIN_SHINRA_DOME; case KONAN -> KONAN_PAPER_SHURIKEN;
            case OBITO -> OBITO_KAMUI_PHASE; case ZETSU -> ZETSU_EARTH_TRAVEL;
            default -> -1;
        };
        return base < 0 ? -1 : base + Math.floorMod(technique, 3);
    }

    /**
     * Uses the same floorMod slot as extendedEffect, so the two agree for any technique number.
     * For Darui, slots 0 and 1 are projectiles, leaving only DARUI_STORM_COMBO for
     * spawnExtendedTechnique.
     */
    private static boolean isExtendedProjectile(NarutoNpcVariant variant, int technique) {
        int slot = Math.floorMod(technique, 3);
        return switch (variant) {
            case KANKURO, EBIZO -> slot == 2;
            case ZABUZA, SUIGETSU, KISAME -> slot == 0;
            case HAKU, ROSHI, SASORI -> slot == 1;
            case MEI -> slot == 0 || slot == 2;
            case JUGO, KILLER_B, ATSUI, DODAI -> slot == 2;
            case DARUI -> slot == 0 || slot == 1;
            case MOTOI -> slot == 2;
            case YUGITO_NII -> slot == 1;
            case OROCHIMARU, DEIDARA, HIDAN -> slot == 0;
            case KONAN -> slot == 0 || slot == 1;
            default -> false;
        };
    }

    /**
     * Listed effects follow the caster and every other table effect follows the target. Only
     * spawnExtendedTechnique calls this, with ids from extendedEffect.
     */
    private static boolean isCasterEffect(int effect) {
        return switch (effect) {
            case CHIYO_PUPPET_SHIELD, BAKI_WIND_BLADE, BAKI_GREAT_WIND,
                    MATSURI_WIND_SWEEP, SUIGETSU_WATER_BODY, JUGO_CURSE_AURA,
                    RAIKAGE_ARMOR, C_FLASH_PILLAR, SAMUI_CHAKRA_GUARD, ATSUI_FIRE_NOVA,
                    MABUI_TRANSFER, MABUI_HEX_BARRIER, DODAI_RUBBER_WALL,
                    MOTOI_SENSING, YUGITO_TWO_TAILS, MU_INVISIBILITY,
                    ONOKI_LIGHT_BOULDER, AKATSUCHI_GOLEM, AKATSUCHI_EARTH_WALL,
                    ROSHI_LAVA_ARMOR, ROSHI_FOUR_TAILS, MADARA_SUSANOO, PAIN_SHINRA_DOME,
                    KONAN_PAPER_WINGS, OBITO_KAMUI_PHASE, OBITO_KAMUI_TELEPORT,
                    ZETSU_EARTH_TRAVEL, ZETSU_CLONE_GROWTH -> true;
            default -> false;
        };
    }

    /**
     * Listed ids go to ground, front or head; any other id, including unknown ones, gets BODY.
     */
    private static byte extendedAnchor(int effect) {
        return switch (effect) {
            case KANKURO_PUPPET_PRISON, MATSURI_ROPE_BIND, KARIN_CHAINS,
                    MOTOI_LIGHTNING_WIRE, KITSUCHI_SANDWICH, KITSUCHI_MOUNTAIN,
                    KITSUCHI_EARTH_SPIKES, HIDAN_CURSE_CIRCLE, ZETSU_VINE_BIND -> GROUND;
            case BAKI_WIND_BLADE, BAKI_GREAT_WIND, MATSURI_WIND_SWEEP,
                    DODAI_RUBBER_WALL, AKATSUCHI_EARTH_WALL -> FRONT;
            case KARIN_SENSING, C_SENSING, MOTOI_SENSING, ITACHI_TSUKUYOMI, PAIN_CHIBAKU_CORE -> HEAD;
            default -> BODY;
        };
    }

    /**
     * Ticks per table effect before the constructor's floor of 4: 160, 95, 76 or 130 for the
     * listed groups, and 54 for anything else.
     */
    private static int extendedDuration(int effect) {
        return switch (effect) {
            case SUIGETSU_WATER_BODY, JUGO_CURSE_AURA, RAIKAGE_ARMOR,
                    SAMUI_CHAKRA_GUARD, MABUI_HEX_BARRIER, YUGITO_TWO_TAILS,
                    MU_INVISIBILITY, ROSHI_LAVA_ARMOR, ROSHI_FOUR_TAILS,
                    KONAN_PAPER_WINGS, OBITO_KAMUI_PHASE -> 160;
            case KANKURO_PUPPET_PRISON, MATSURI_ROPE_BIND, KARIN_CHAINS,
                    MOTOI_LIGHTNING_WIRE, ZETSU_VINE_BIND -> 95;
            case MADARA_METEOR, DEIDARA_C3_BOMB, SASORI_PUPPET_ARMY, KONAN_PAPER_OCEAN -> 76;
            case PAIN_CHIBAKU_CORE -> 130;
            default -> 54;
        };
    }

    /**
     * Declares each synced slot with its default. An entity created from the type alone therefore
     * carries effect 0 for 24 ticks at BODY until the factory constructor or loaded data
     * overwrites it.
     */
    @Override
    protected void m_8097_() {
        f_19804_.m_135372_(EFFECT, 0);
        f_19804_.m_135372_(LINKED_ENTITY_ID, -1);
        f_19804_.m_135372_(DURATION, 24);
        f_19804_.m_135372_(ANCHOR, BODY);
        f_19804_.m_135372_(FIRST_PERSON_HIDDEN_PLAYER_ID, -1);
        f_19804_.m_135372_(VISIBILITY_OWNER_VILLAGE, -1);
        f_19804_.m_135372_(PRESENTATION_ROLE, PRESENTATION_CAST);
    }

    /**
     * Expiry is checked before any movement, so a 30-tick visual is removed once the inherited
     * counter reaches 30, without moving on that tick. Unlinked visuals move only when the squared
     * length of their movement exceeds 1e-7, so a zero vector leaves them in place.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (f_19797_ >= duration()) { m_146870_(); return; }
        int linkedId = f_19804_.m_135370_(LINKED_ENTITY_ID);
        if (linkedId < 0) {
            Vec3 movement = m_20184_();
            if (movement.m_82556_() > 1.0E-7) {
                m_6034_(m_20185_() + movement.f_82479_, m_20186_() + movement.f_82480_, m_20189_() + movement.f_82481_);
            }
            return;
        }
        // The id is looked up again each tick. If the lookup returns null or the liveness check
        // fails the visual discards itself, so it never outlives the entity it follows.
        Entity linked = m_9236_().m_6815_(linkedId);
        if (linked == null || !linked.m_6084_()) { m_146870_(); return; }
        // Re-anchoring every tick keeps the visual on the entity as it moves, grows or turns.
        Vec3 position = anchoredPosition(linked, anchor());
        m_6034_(position.f_82479_, position.f_82480_, position.f_82481_);
    }

    public int effect() { return f_19804_.m_135370_(EFFECT); }
    public int duration() { return f_19804_.m_135370_(DURATION); }
    public byte anchor() { return f_19804_.m_135370_(ANCHOR); }
    /**
     * Resolves the stored id on each call; for a free-standing visual the id is -1.
     */
    public Entity linkedEntity() { return m_9236_().m_6815_(f_19804_.m_135370_(LINKED_ENTITY_ID)); }
    public int firstPersonHiddenPlayerId() { return f_19804_.m_135370_(FIRST_PERSON_HIDDEN_PLAYER_ID); }
    public int visibilityOwnerVillage() { return f_19804_.m_135370_(VISIBILITY_OWNER_VILLAGE); }
    public byte presentationRole() { return f_19804_.m_135370_(PRESENTATION_ROLE); }

    /**
     * Builds the point from the linked entity's position and height. GROUND lifts it 0.07, HEAD
     * goes to 0.86 of the height, FRONT to 0.58 of the height plus 0.72 blocks along the flattened
     * look, and anything else to half height. For a height of 1.8, HEAD is 1.548 up and BODY 0.9.
     */
    private static Vec3 anchoredPosition(Entity linked, byte anchor) {
        if (anchor == GROUND) return linked.m_20182_().m_82520_(0, 0.07, 0);
        if (anchor == HEAD) return linked.m_20182_().m_82520_(0, linked.m_20206_() * 0.86, 0);
        if (anchor == FRONT) {
            Vec3 look = linked.m_20154_(); Vec3 horizontal = new Vec3(look.f_82479_, 0, look.f_82481_);
            // Looking nearly straight up or down leaves a near-zero horizontal vector that cannot
            // be normalized, so FRONT falls back to +Z. The test uses squared length, so it
            // triggers below a length of about 0.032.
            if (horizontal.m_82556_() < 0.001) horizontal = new Vec3(0, 0, 1);
            return linked.m_20182_().m_82520_(0, linked.m_20206_() * 0.58, 0)
                    .m_82549_(horizontal.m_82541_().m_82490_(0.72));
        }
        return linked.m_20182_().m_82520_(0, linked.m_20206_() * 0.50, 0);
    }

    /**
     * Widens the inherited box by a margin chosen from the effect: 50 for the mist volume, 400 for
     * the two supreme Olive effects, 40 for the grand arch, 24 for the two Russian winter effects
     * and 12 for anything else.
     */
    @Override
    public AABB m_6921_() {
        return super.m_6921_()
                .m_82400_(effect() == ENGLISH_AVALON_MIST_VOLUME ? 50.0
                        : effect() == OLIVE_SUPREME_SANCTUARY_ARCH || effect() == OLIVE_SUPREME_HEALING_HERALD ? 400.0
                        : effect() == OLIVE_GRAND_SANCTUARY_ARCH ? 40.0
                        : effect() == RUSSIA_TSAR_MOROZ || effect() == RUSSIA_ETERNAL_WINTER ? 24.0 : 12.0);
    }

    /**
     * Thresholds are 256, 1000 and 128 squared. An argument of 40,000 passes only for the mist
     * volume and the two supreme Olive effects.
     */
    @Override
    public boolean m_6783_(double distance) {
        return distance < (effect() == ENGLISH_AVALON_MIST_VOLUME
                ? 65_536.0 : effect() == OLIVE_SUPREME_SANCTUARY_ARCH || effect() == OLIVE_SUPREME_HEALING_HERALD
                ? 1_000_000.0 : 16_384.0);
    }

    /**
     * Missing int and byte keys read as 0, so a tag without VisibilityOwnerVillage loads 0 rather
     * than -1. The hidden-player id is not read and keeps its default of -1.
     */
    @Override protected void m_7378_(CompoundTag tag) {
        f_19804_.m_135381_(EFFECT, tag.m_128451_("Effect")); f_19804_.m_135381_(LINKED_ENTITY_ID, tag.m_128451_("LinkedEntityId"));
        f_19804_.m_135381_(DURATION, tag.m_128451_("Duration")); f_19804_.m_135381_(ANCHOR, tag.m_128445_("Anchor"));
        f_19804_.m_135381_(VISIBILITY_OWNER_VILLAGE, tag.m_128451_("VisibilityOwnerVillage"));
        f_19804_.m_135381_(PRESENTATION_ROLE, tag.m_128441_("PresentationRole")
                ? tag.m_128445_("PresentationRole") : PRESENTATION_CAST);
    }
    /**
     * Writes every synced value except the hidden-player id, under the same keys the loader reads.
     */
    @Override protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("Effect", effect()); tag.m_128405_("LinkedEntityId", f_19804_.m_135370_(LINKED_ENTITY_ID));
        tag.m_128405_("Duration", duration()); tag.m_128344_("Anchor", anchor());
        tag.m_128405_("VisibilityOwnerVillage", visibilityOwnerVillage());
        tag.m_128344_("PresentationRole", presentationRole());
    }
    @Override public boolean m_142391_() { return false; }
    /**
     * Uses Forge's spawning packet to send this entity to clients.
     */
    @Override public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this); }
}
