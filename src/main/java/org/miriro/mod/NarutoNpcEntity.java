/*
 * Defines a pathfinding shinobi NPC whose variant, kept in synced entity data, decides its stats,
 * gear, allegiances and attack techniques. Each server tick runs the cast state machine: beginCast
 * picks a technique and sets a windup, the countdown runs, and finishCast fires it through
 * NarutoNpcCombat and starts a cooldown. Players can command an NPC with assignOrder.
 * tickShinobiOrder then steers it, picks targets and keeps chunk tickets on its own chunk and on
 * its next route waypoint; clearOrder, death or removal release those tickets. Shadow clones,
 * stuck recovery, combat leaps, water walking and the mission-broker tracker sale run alongside.
 * The custom state is written to and read back from the entity tag.
 */
package org.miriro.mod;

import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.RegistryObject;

import org.jetbrains.annotations.Nullable;

/**
 * A PathfinderMob whose behaviour is driven by the NarutoNpcVariant stored in synced data, so both
 * server and client read the same variant, pose and cast progress.
 */
public class NarutoNpcEntity extends PathfinderMob {
    /**
     * Ryo cost of one tracker sold by the mission broker; the same number is shown in the purchase
     * and shortfall messages.
     */
    public static final int TRACKER_PRICE = 96;
    /**
     * Ticket type that keeps chunks loaded for commanded NPCs; the UUID argument is the NPC's own
     * UUID, so each NPC's tickets are added and removed independently.
     */
    private static final TicketType<UUID> SHINOBI_ORDER_TICKET = TicketType.m_9462_("naruto_shinobi_order",
            Comparator.comparing(UUID::toString));
    /**
     * Radius passed with every order ticket add and remove; the same value must be used in both
     * calls for a remove to match its add.
     */
    private static final int ORDER_TICKET_RADIUS = 2;
    // Holds a stored shinobi's chunk while its entities load, which comes after the chunk, for the next lookup
    public static final TicketType<UUID> LOOKUP_TICKET = TicketType.m_9465_("naruto_shinobi_lookup",
            Comparator.comparing(UUID::toString), 300);
    /**
     * Ticks that must pass after a stuck-recovery teleport before another one is allowed;
     * tickStuckRecovery takes 20 off per one-second sample, so this is 30 samples.
     */
    private static final int STUCK_TELEPORT_COOLDOWN_TICKS = 600;

    /**
     * Variant key string; getVariant turns it back into a NarutoNpcVariant on every call.
     */
    private static final EntityDataAccessor<String> VARIANT =
            SynchedEntityData.m_135353_(NarutoNpcEntity.class, EntityDataSerializers.f_135030_);
    /**
     * Skin index, always kept within 0 to 4 by setSkinVariant.
     */
    private static final EntityDataAccessor<Integer> SKIN_VARIANT =
            SynchedEntityData.m_135353_(NarutoNpcEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Pose shown while casting; set from NarutoNpcCombat.castPose in beginCast and reset to 0 when
     * a cast ends or is cancelled.
     */
    private static final EntityDataAccessor<Integer> CAST_POSE =
            SynchedEntityData.m_135353_(NarutoNpcEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Remaining windup ticks. A value above 0 means a cast is in progress, and the server tick
     * counts it down by one per tick.
     */
    private static final EntityDataAccessor<Integer> CAST_TICKS =
            SynchedEntityData.m_135353_(NarutoNpcEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Full windup length of the current cast, so the client can work out progress as CAST_TICKS
     * against this total.
     */
    private static final EntityDataAccessor<Integer> CAST_TOTAL_TICKS =
            SynchedEntityData.m_135353_(NarutoNpcEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Technique index of the cast in progress. finishCast leaves it as it was, and only
     * cancelPendingCast resets it to 0.
     */
    private static final EntityDataAccessor<Integer> CAST_TECHNIQUE =
            SynchedEntityData.m_135353_(NarutoNpcEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Technique visual id shown for techniqueVisualTicks ticks, then reset to 0 by the server
     * tick.
     */
    private static final EntityDataAccessor<Integer> TECHNIQUE_VISUAL =
            SynchedEntityData.m_135353_(NarutoNpcEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Ticks left before another cast may begin; set from NarutoNpcCombat.cooldownTicks when a cast
     * finishes.
     */
    private int abilityCooldown;
    /**
     * Technique index passed to selectTechniqueCycle. It advances only after a cast actually lands
     * on a live target.
     */
    private int abilityCycle;
    /**
     * Technique index last chosen or fired; it is server-side only and is not synced.
     */
    private int visualTechniqueCycle;
    /**
     * Technique index chosen by beginCast for the cast in progress; -1 means no cast is pending.
     */
    private int pendingTechniqueCycle = -1;
    /**
     * Ticks before a unique NPC may dodge a hit by substitution again; set to 100 after a
     * successful dodge.
     */
    private int substitutionCooldown;
    /**
     * Highest battle phase reached (0, 1 or 2). It only ever rises, so each phase buff fires at
     * most once.
     */
    private int battlePhase;
    /**
     * UUID of the cast target, looked up fresh each tick because the entity may leave or unload
     * during the windup.
     */
    private UUID pendingTargetUuid;
    private UUID shadowCloneOwnerUuid;
    private UUID shadowCloneTargetUuid;
    /**
     * Damage of the clone's single strike, at least 1.
     */
    private float shadowCloneDamage;
    /**
     * Remaining clone lifetime in ticks; any value above 0 marks this entity as a shadow clone.
     */
    private int shadowCloneLife;
    /**
     * Countdown for how long TECHNIQUE_VISUAL stays set; 0 means no timed visual is running.
     */
    private int techniqueVisualTicks;
    /**
     * Set by markNaturalShinobiSpawn. On death it makes the NPC report one natural death and is
     * then cleared.
     */
    private boolean naturalShinobiSpawn;
    private boolean manualNpcSpawn;
    /**
     * Map zone recorded at natural spawn, used when reporting the death so the count goes to the
     * zone it spawned in rather than where it died.
     */
    private ShinobiMapZones.Zone naturalSpawnZone;
    /**
     * Player commanding this NPC; null means it is uncommanded and follows its variant's own
     * targeting.
     */
    private UUID commanderUuid;
    private ShinobiOrder shinobiOrder = ShinobiOrder.NONE;
    /**
     * Order anchor for positional orders; FOLLOW uses the commander's live position instead.
     */
    private BlockPos orderPosition;
    /**
     * Chunk currently holding an order ticket at the NPC's own position; null when none is held.
     */
    private ChunkPos currentOrderTicket;
    /**
     * Chunk currently holding an order ticket at the next route waypoint; null when none is held.
     */
    private ChunkPos routeOrderTicket;
    /**
     * Ticks before the obstacle jump in the movement step may fire again; set to 12 after each
     * jump.
     */
    private int movementJumpCooldown;
    /**
     * Ticks before the next combat leap; counted down one per tick and refilled from the rank
     * table.
     */
    private int combatMobilityCooldown;
    /**
     * Position at the last point the NPC counted as having made progress; stuck time is measured
     * from here.
     */
    private Vec3 lastProgressPosition;
    /**
     * Ticks spent without moving 0.8 blocks from lastProgressPosition, in steps of 20.
     */
    private int stuckTicks;
    /**
     * Ticks left before another stuck teleport is allowed.
     */
    private int stuckTeleportCooldown;
    /**
     * Reset generation this NPC belongs to; -1 until bound or loaded.
     * Saves without one load as generation 0.
     */
    private long npcResetGeneration = -1L;

    /**
         * True when this NPC was restored from a save rather than freshly spawned.
         */
        private boolean loadedFromNpcSave;
/**
 * Sets the inherited reward field to 15 as a starting value; setVariant later replaces it with a
 * value derived from the variant.
 */
public NarutoNpcEntity(EntityType<? extends NarutoNpcEntity> type, Level level) {
        super(type, level);
        this.f_21364_ = 15;
        this.m_274367_(1.5F);
        this.m_21573_().m_7008_(true);
    }

        /**
         * Base attribute values for registration. refreshVariantAttributes overwrites all but one
         * of these per variant as soon as a variant is applied.
         */
        public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 820.0D)
                .m_22268_(Attributes.f_22281_, 38.0D)
                .m_22268_(Attributes.f_22279_, 0.40D)
                .m_22268_(Attributes.f_22284_, 30.0D)
                .m_22268_(Attributes.f_22277_, 56.0D)
                .m_22268_(Attributes.f_22278_, 0.35D);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(VARIANT, NarutoNpcVariant.ROGUE_NINJA.key());
        this.f_19804_.m_135372_(SKIN_VARIANT, 0);
        this.f_19804_.m_135372_(CAST_POSE, 0);
        this.f_19804_.m_135372_(CAST_TICKS, 0);
        this.f_19804_.m_135372_(CAST_TOTAL_TICKS, 0);
        this.f_19804_.m_135372_(CAST_TECHNIQUE, 0);
        this.f_19804_.m_135372_(TECHNIQUE_VISUAL, 0);
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(1, new FloatGoal(this));
        this.f_21345_.m_25352_(2, new NinjaRangedMovementGoal(this));
        this.f_21345_.m_25352_(3, new MeleeAttackGoal(this, 1.16D, true));
        this.f_21345_.m_25352_(7, new WaterAvoidingRandomStrollGoal(this, 0.86D));
        this.f_21345_.m_25352_(8, new LookAtPlayerGoal(this, Player.class, 12.0F));
        this.f_21345_.m_25352_(9, new RandomLookAroundGoal(this));
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
                living -> shouldNaturallyAttackPlayer(living)));
        // Commanded NPCs skip this NPC-versus-NPC feud, so only tickShinobiOrder picks their
        // targets.
        this.f_21346_.m_25352_(3, new NearestAttackableTargetGoal<>(this, NarutoNpcEntity.class, 10, true, false,
                living -> this.commanderUuid == null
                        && living instanceof NarutoNpcEntity other
                        && this.m_9236_() instanceof ServerLevel level
                        && NarutoNpcDiplomacy.areNaturalEnemies(level, this.getVariant(), other.getVariant())));
    }

    /**
     * The checks run in a fixed order and the first match decides. The broker never attacks, and
     * Akatsuki spare Akatsuki members. The village boundary rule returns true before orders are
     * looked at. A commanded NPC then only continues under ATTACK_ALL, ATTACK_HOSTILES or
     * ATTACK_AREA. After that, hostile variants attack, and the rest attack only when their
     * village and the player are at war.
     */
    private boolean shouldNaturallyAttackPlayer(LivingEntity living) {
        if (!(living instanceof ServerPlayer player) || getVariant() == NarutoNpcVariant.MISSION_BROKER) {
            return false;
        }
        if (getVariant().faction() == NarutoNpcVariant.Faction.AKATSUKI
                && AffiliationManager.isAkatsukiMember(player)) {
            return false;
        }
        ShinobiVillage villageAffiliation = VillageAffiliation.of(getVariant());
        if (VillageBoundaryManager.shouldVillageNpcAttack(player, villageAffiliation)) {
            return true;
        }
        // ATTACK_TARGET is not in this list, so a commanded NPC on that order does not pick
        // players by itself; its target is set directly by assignAttackTarget.
        if (commanderUuid != null && shinobiOrder != ShinobiOrder.ATTACK_ALL
                && shinobiOrder != ShinobiOrder.ATTACK_HOSTILES
                && shinobiOrder != ShinobiOrder.ATTACK_AREA) {
            return false;
        }
        if (getVariant().hostile()) {
            return true;
        }
        return m_9236_() instanceof ServerLevel level && VillageAffiliation.areAtWar(level, this, player);
    }

    /**
     * Public view of the natural-attack rule for callers that need to know whether this NPC would
     * go after a player.
     */
    public boolean isHostileTo(ServerPlayer player) {
        return shouldNaturallyAttackPlayer(player);
    }

    public NarutoNpcVariant getVariant() {
        return NarutoNpcVariant.fromKey(this.f_19804_.m_135370_(VARIANT));
    }

    /**
     * Applies everything tied to a variant at once: synced key, name, the flag for unique and
     * broker variants, full attributes with healing, equipment, and reward. For example,
     * missionReward 30 gives a reward of 10, and anything below 15 gives the floor of 5.
     */
    public void setVariant(NarutoNpcVariant variant) {
        this.f_19804_.m_135381_(VARIANT, variant.key());
        this.m_6593_(variant.displayComponent());
        this.m_20340_(variant.unique() || variant == NarutoNpcVariant.MISSION_BROKER);
        this.m_21530_();
        refreshVariantAttributes(variant, true);
        equipForVariant(variant);
        this.f_21364_ = Math.max(5, variant.missionReward() / 3);
    }

    public int getSkinVariant() {
        return this.f_19804_.m_135370_(SKIN_VARIANT);
    }

    public void setSkinVariant(int v) {
        // floorMod keeps the index in 0 to 4 even for negative input, so -1 becomes 4 and 7
        // becomes 2.
        this.f_19804_.m_135381_(SKIN_VARIANT, Math.floorMod(v, 5));
    }

    public int getCastPose() {
        return this.f_19804_.m_135370_(CAST_POSE);
    }

    public int getCastTicks() {
        return this.f_19804_.m_135370_(CAST_TICKS);
    }

    public int getCastTotalTicks() {
        return this.f_19804_.m_135370_(CAST_TOTAL_TICKS);
    }

    public int getAbilityCycle() {
        return this.abilityCycle;
    }

    /**
     * Reads the synced technique of the current or last cast, so the client can read it as well.
     */
    public int getCastingTechniqueCycle() {
        return this.f_19804_.m_135370_(CAST_TECHNIQUE);
    }

    public int getVisualTechniqueCycle() {
        return this.visualTechniqueCycle;
    }

    public int getTechniqueVisual() {
        return this.f_19804_.m_135370_(TECHNIQUE_VISUAL);
    }

    /**
     * Clone state depends only on remaining lifetime; poofShadowClone sets it to 0 before removal.
     */
    public boolean isShadowClone() {
        return this.shadowCloneLife > 0;
    }


    /**
     * True only for NPCs read from a tag without the FreshNarutoSpawn flag, and only until
     * bindNpcResetGeneration is called.
     */
    boolean wasLoadedFromNpcSave() {
        return this.loadedFromNpcSave;
    }

    boolean wasManuallySpawned() {
        return this.manualNpcSpawn;
    }

    long getNpcResetGeneration() {
        return this.npcResetGeneration;
    }

    /**
     * Negative generations are clamped to 0, so once bound the value is never -1. Binding also
     * marks the NPC as not coming from a save.
     */
    void bindNpcResetGeneration(long generation) {
        this.npcResetGeneration = Math.max(0L, generation);
        this.loadedFromNpcSave = false;
    }
public UUID getCommanderUuid() {
        return this.commanderUuid;
    }

    public ShinobiOrder getShinobiOrder() {
        return this.shinobiOrder;
    }

    /**
     * An order only counts when both a commander and a non-NONE order are present; a loaded order
     * without a commander is ignored.
     */
    boolean hasActiveShinobiOrder() {
        return commanderUuid != null && shinobiOrder != ShinobiOrder.NONE;
    }

    /**
     * Replaces any previous order. A null order becomes NONE, and the current target is dropped so
     * the new order decides what to fight. Tickets are refreshed at once on the server so the
     * destination chunk starts loading without waiting for the next 20-tick refresh.
     */
    public void assignOrder(ServerPlayer commander, ShinobiOrder order, @Nullable BlockPos position) {
        this.commanderUuid = commander.m_20148_();
        this.shinobiOrder = order == null ? ShinobiOrder.NONE : order;
        this.orderPosition = position == null ? null : position.m_7949_();
        m_21530_();
        this.m_6710_(null);
        if (m_9236_() instanceof ServerLevel level) {
            refreshOrderTickets(level, commander);
        }
    }

    /**
     * Only the current commander can clear a commanded NPC; when there is no commander, any
     * player's call resets the state. Navigation is stopped and both chunk tickets are released.
     */
    public void clearOrder(ServerPlayer commander) {
        if (commanderUuid != null && !commander.m_20148_().equals(commanderUuid)) {
            return;
        }

        commanderUuid = null;
        shinobiOrder = ShinobiOrder.NONE;
        orderPosition = null;
        m_6710_(null);
        m_21573_().m_26573_();
        releaseOrderTickets();
    }


    /**
     * The target must be set after assignOrder, because assignOrder clears it. The order position
     * is the target's position at the time of the call.
     */
    public void assignAttackTarget(ServerPlayer commander, LivingEntity target) {
        assignOrder(commander, ShinobiOrder.ATTACK_TARGET, target.m_20183_());
        this.m_6710_(target);
    }

    /**
     * Negative technique or tick values are clamped to 0. With 0 ticks the countdown never starts,
     * so the visual stays until something else resets it.
     */
    public void setTechniqueVisual(int technique, int ticks) {
        this.f_19804_.m_135381_(TECHNIQUE_VISUAL, Math.max(0, technique));
        this.techniqueVisualTicks = Math.max(0, ticks);
    }

    /**
     * Turns this entity into a short-lived clone: it has 1 health, hits for at least 1, moves at
     * 0.47 and lives at least 20 ticks. It starts targeting the given entity at once. The owner
     * UUID is stored and saved but not used elsewhere in this class.
     */
    public void configureShadowClone(NarutoNpcEntity owner, LivingEntity target, float damage, int ticks) {
        this.shadowCloneOwnerUuid = owner.m_20148_();
        this.shadowCloneTargetUuid = target.m_20148_();
        this.shadowCloneDamage = Math.max(1.0F, damage);
        this.shadowCloneLife = Math.max(20, ticks);
        this.m_20340_(false);
        this.m_21051_(Attributes.f_22276_).m_22100_(1.0D);
        this.m_21051_(Attributes.f_22281_).m_22100_(this.shadowCloneDamage);
        this.m_21051_(Attributes.f_22279_).m_22100_(0.47D);
        this.m_21153_(1.0F);
        this.m_6710_(target);
    }

    /**
     * Listed combat styles keep distance. This changes the leap direction in tickCombatMobility
     * and is available to the movement goal.
     */
    public boolean prefersRangedCombat() {
        return switch (this.getVariant().combatStyle()) {
            case BASIC_FIRE, WEAPON_MASTER, COPY_NINJA, TOAD_SAGE, SHADOW, MIND, INSECT,
                 INK, WOOD_SAGE, WATER_TELEPORT, FIVE_NATURES, SAND, GREAT_WIND,
                 HIDDEN_MIST, ICE_MIRRORS, LAVA_MIST, PARTICLE_STYLE, MADARA,
                 ITACHI, KISAME,
                 EXPLOSIVE_CLAY, PUPPET_POISON, MASKED_HEARTS, SIX_PATHS, PAPER,
                 CATALOG -> true;
            default -> false;
        };
    }
    /**
     * Rebuilds attributes from the variant. The last attribute is derived from armor as min(0.82,
     * 0.08 + armor / 48), so armor 30 gives 0.705 and armor 35.52 or more reaches the 0.82 cap.
     * When full is true, health is also set to the new maximum.
     */
    private void refreshVariantAttributes(NarutoNpcVariant variant, boolean full) {
        this.m_21051_(Attributes.f_22276_).m_22100_(variant.health());
        this.m_21051_(Attributes.f_22281_).m_22100_(variant.attackDamage());
        // Shinobi move at roughly twice their variant's base speed.
        this.m_21051_(Attributes.f_22279_).m_22100_(variant.speed() * 2.05D);
        this.m_21051_(Attributes.f_22284_).m_22100_(variant.armor());
this.m_21051_(Attributes.f_22278_)
                .m_22100_(Math.min(0.82D, 0.08D + variant.armor() / 48.0D));
        if (full) {
            this.m_21153_((float) variant.health());
        }
    }

    /**
     * Legendary swords take priority. Otherwise the combat style picks a plain item, and styles
     * not listed get an empty hand. The second call passes 0.0F for the main-hand slot, and
     * m_7472_ drops the legendary sword on its own.
     */
    private void equipForVariant(NarutoNpcVariant variant) {
        ItemStack weapon = legendarySwordFor(variant);
        if (weapon.m_41619_()) {
            weapon = switch (variant.combatStyle()) {
                case WEAPON_MASTER, BODY_FLICKER -> new ItemStack(Items.f_42383_);
                case GREAT_WIND -> new ItemStack(Items.f_42402_);
                case HIDDEN_MIST, KISAME -> new ItemStack(Items.f_42388_);
                case EXPLOSIVE_CLAY -> new ItemStack(Items.f_42461_);
                case PUPPET_POISON -> new ItemStack(Items.f_42401_);
                case PAPER -> new ItemStack(Items.f_42516_);
                case LARIAT, LIGHTNING_ARMOR, FLYING_RAIJIN -> new ItemStack(Items.f_42383_);
                default -> ItemStack.f_41583_;
            };
        }
        this.m_8061_(EquipmentSlot.MAINHAND, weapon);
this.m_21409_(EquipmentSlot.MAINHAND, 0.0F);
    }

    /**
     * Maps the seven sword-bearer pairings to mod items. Every other variant returns an empty
     * stack, which equipForVariant and the loot method test for.
     */
    private static ItemStack legendarySwordFor(NarutoNpcVariant variant) {
        return switch (variant) {
            case ZABUZA, SUIGETSU -> new ItemStack(ModItems.KUBIKIRIBOCHO.get());
            case KISAME, FUGUKI_SUIKAZAN -> new ItemStack(ModItems.SAMEHADA.get());
            case CHOJURO, MANGETSU_HOZUKI -> new ItemStack(ModItems.HIRAMEKAREI.get());
            case AMEYURI_RINGO, RAIGA_KUROSUKI -> new ItemStack(ModItems.KIBA_BLADES.get());
            case JININ_AKEBINO -> new ItemStack(ModItems.KABUTOWARI.get());
            case KUSHIMARU_KURIARARE -> new ItemStack(ModItems.NUIBARI.get());
            case JINPACHI_MUNASHI -> new ItemStack(ModItems.SHIBUKI.get());
            default -> ItemStack.f_41583_;
        };
    }

    @Nullable
    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty,
            MobSpawnType spawnType, @Nullable SpawnGroupData spawnData, @Nullable CompoundTag tag) {
        // Spawn setup. Only ROGUE_NINJA gets a random skin from 0 to 4. Attributes and equipment
        // are applied again because the variant may already have been set before this point.
        SpawnGroupData result = super.m_6518_(level, difficulty, spawnType, spawnData, tag);
        if (getVariant() == NarutoNpcVariant.ROGUE_NINJA) {
            setSkinVariant(this.f_19796_.m_188503_(5));
        }
        refreshVariantAttributes(getVariant(), true);
        equipForVariant(getVariant());
        return result;
    }

    @Override
    protected void m_8024_() {
        super.m_8024_();
        if (this.m_213877_()) {
return;
        }
        // The pre-decrement means the visual is cleared on the tick the counter reaches 0. A
        // counter that is already 0 is left alone.
        if (this.techniqueVisualTicks > 0 && --this.techniqueVisualTicks == 0) {
            this.f_19804_.m_135381_(TECHNIQUE_VISUAL, 0);
        }

        // Clones skip every cooldown, cast and phase step below; their only job is to reach and
        // strike their target.
        if (isShadowClone()) {
            tickShadowClone();
            return;
        }

        if (this.abilityCooldown > 0) {
            this.abilityCooldown--;
        }
        if (this.substitutionCooldown > 0) {
            this.substitutionCooldown--;
        }

        updateBattlePhase();
        // Checked once a second. A player target is dropped when it no longer passes the
        // natural-attack rule and there is no commander or the order is not an attack order. A
        // cast aimed at that same player is cancelled so it does not fire after the target was
        // dropped.
        if (this.f_19797_ % 20 == 0 && this.m_5448_() instanceof ServerPlayer player
                && !shouldNaturallyAttackPlayer(player)
                && (commanderUuid == null || (shinobiOrder != ShinobiOrder.ATTACK_ALL
                        && shinobiOrder != ShinobiOrder.ATTACK_HOSTILES
                        && shinobiOrder != ShinobiOrder.ATTACK_AREA
                        && shinobiOrder != ShinobiOrder.ATTACK_TARGET))) {
            this.m_6710_(null);
            if (player.m_20148_().equals(pendingTargetUuid)) {
                cancelPendingCast();
            }
        }
        int castTicks = getCastTicks();
        // While a cast runs, navigation stops and the NPC keeps facing the cast target. Each
        // combat module gets a chance to emit its aura, and no new cast can start until this one
        // is done.
        if (castTicks > 0) {
            this.f_21344_.m_26573_();
            LivingEntity castTarget = pendingTarget();
            if (castTarget != null) {
                this.m_21563_().m_24960_(castTarget, 30.0F, 30.0F);
            }
            NarutoNpcFirstWaveCombat.emitCastingAura(this);
            NarutoNpcSecondWaveCombat.emitCastingAura(this);
            NarutoNpcExpansionCombat.emitCastingAura(this);
            NarutoNpcRemainingCombat.emitCastingAura(this);
            NarutoNpcCatalogCombat.emitCastingAura(this);
            this.f_19804_.m_135381_(CAST_TICKS, castTicks - 1);
            // A value of 1 here means this tick wrote 0, so the cast fires exactly once, as the
            // windup ends. finishCast still runs if the target is gone, because it also resets the
            // pose and sets the cooldown.
            if (castTicks == 1) {
                finishCast(castTarget);
            }
            return;
}

        LivingEntity target = this.m_5448_();
        // 34.0D * 34.0D compares against a squared distance, so casting starts only within 34
        // blocks.
        if (target == null || !target.m_6084_() || this.abilityCooldown > 0
                || this.m_20280_(target) > 34.0D * 34.0D) {
            return;
        }

        // KAMUI and FLYING_RAIJIN styles may begin casting without line of sight; all others need
        // it.
        boolean kamuiCast = getVariant().combatStyle() == NarutoNpcVariant.CombatStyle.KAMUI
                || getVariant().combatStyle() == NarutoNpcVariant.CombatStyle.FLYING_RAIJIN;
        if (!this.m_142582_(target) && !kamuiCast) {
return;
        }

        beginCast(target);
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        if (this.movementJumpCooldown > 0) {
            this.movementJumpCooldown--;
        }
        if (m_9236_().f_46443_ || !this.f_19862_ || this.m_20159_()
                || (this.m_5448_() == null && this.m_21573_().m_26571_())
                || !this.m_20096_() || this.movementJumpCooldown > 0) {
            return;
        }

        Vec3 velocity = this.m_20184_();
        this.m_20334_(velocity.f_82479_, Math.max(1.47D, velocity.f_82480_), velocity.f_82481_);
        this.f_19789_ = 0.0F;
        this.f_19812_ = true;
        this.movementJumpCooldown = 12;
    }

    /**
     * Unique NPCs only. The health ratio decides the phase: above 0.55 is 0, from 0.55 down to
     * above 0.25 is 1, and 0.25 or less is 2. For example, 410 of 820 (0.5) gives phase 1. A jump
     * straight from 0 to 2 applies only the phase-2 burst, because the else branch covers phase 2
     * alone.
     */
    private void updateBattlePhase() {
        if (!getVariant().unique() || !(m_9236_() instanceof ServerLevel level)) {
return;
        }

        float healthRatio = this.m_21223_() / this.m_21233_();
        int nextPhase = healthRatio <= 0.25F ? 2 : healthRatio <= 0.55F ? 1 : 0;
        if (nextPhase <= battlePhase) {
return;
        }

        battlePhase = nextPhase;
        if (battlePhase == 1) {
            this.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 400, 1));
            this.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 240, 0));
            level.m_8767_(ModParticles.CHAKRA_SPARK.get(), this.m_20185_(),
                    this.m_20186_() + 1.0D, this.m_20189_(), 55, 0.75D, 1.0D, 0.75D, 0.12D);
        } else {
            // The phase-2 burst also heals 8% of maximum health, for example 65.6 on an 820-health
            // NPC.
            this.m_5634_(this.m_21233_() * 0.08F);
            this.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 500, 2));
            this.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 500, 2));
            this.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 300, 1));
            level.m_8767_(ParticleTypes.f_175830_, this.m_20185_(),
                    this.m_20186_() + 1.0D, this.m_20189_(), 85, 1.0D, 1.25D, 1.0D, 0.18D);
        }
    }

    /**
     * Asks NarutoNpcCombat for the technique and its windup. A windup of 0 or less starts nothing
     * and sets no cooldown, so the check simply runs again on the next tick. Otherwise the pending
     * fields and the synced pose, tick and technique values are all set together, so the client
     * sees a consistent cast.
     */
    private void beginCast(LivingEntity target) {
        int technique = NarutoNpcCombat.selectTechniqueCycle(this, target, abilityCycle);
        int windup = NarutoNpcCombat.windupTicks(getVariant(), technique);
        if (windup <= 0) {
return;
        }

        pendingTechniqueCycle = technique;
        visualTechniqueCycle = technique;
        pendingTargetUuid = target.m_20148_();
        this.f_19804_.m_135381_(CAST_POSE, NarutoNpcCombat.castPose(getVariant(), technique));
        this.f_19804_.m_135381_(CAST_TICKS, windup);
        this.f_19804_.m_135381_(CAST_TOTAL_TICKS, windup);
        this.f_19804_.m_135381_(CAST_TECHNIQUE, technique);
        NarutoNpcCombat.playCastTelegraph(this, technique);
if (m_9236_() instanceof ServerLevel level) {
            NpcJutsuVisualCatalog.spawnCharge(level, this, target, technique, windup);
        }
        NarutoNpcFirstWaveCombat.beginCastingVisual(this);
        this.m_21561_(true);
    }

    /**
     * Resets the synced pose and total. The technique comes from the pending field, with
     * abilityCycle as fallback. The cast fires only on a living target, and only then does
     * abilityCycle move past this technique. The cooldown is set either way, so a missed cast
     * still waits before the next one.
     */
    private void finishCast(@Nullable LivingEntity target) {
        this.f_19804_.m_135381_(CAST_POSE, 0);
        this.f_19804_.m_135381_(CAST_TOTAL_TICKS, 0);
        this.m_21561_(false);
        int technique = pendingTechniqueCycle >= 0 ? pendingTechniqueCycle : abilityCycle;
        visualTechniqueCycle = technique;
        if (target != null && target.m_6084_()) {
NarutoNpcCombat.cast(this, target, technique);
            abilityCycle = technique + 1;
        }
        abilityCooldown = NarutoNpcCombat.cooldownTicks(getVariant(), technique);
        pendingTargetUuid = null;
        pendingTechniqueCycle = -1;
}

    /**
     * Clears every synced cast field and the pending state without firing or setting a cooldown,
     * so a new cast may start as soon as a valid target exists.
     */
    private void cancelPendingCast() {
        this.f_19804_.m_135381_(CAST_POSE, 0);
this.f_19804_.m_135381_(CAST_TICKS, 0);
this.f_19804_.m_135381_(CAST_TOTAL_TICKS, 0);
this.f_19804_.m_135381_(CAST_TECHNIQUE, 0);
        pendingTargetUuid = null;
        pendingTechniqueCycle = -1;
        this.m_21561_(false);
}

    /**
     * Counts down the lifetime first. The clone disappears when the lifetime runs out, when it is
     * not on the server, or when its target is missing or dead. Otherwise it runs at the target
     * and, within the squared distance 4.5, strikes once for shadowCloneDamage and vanishes.
     */
    private void tickShadowClone() {
        if (!(m_9236_() instanceof ServerLevel level) || --shadowCloneLife <= 0) {
            poofShadowClone();
            return;
        }

        Entity targetEntity = shadowCloneTargetUuid == null ? null : level.m_8791_(shadowCloneTargetUuid);
        if (!(targetEntity instanceof LivingEntity target) || !target.m_6084_()) {
            poofShadowClone();
            return;
        }

        m_6710_(target);
        this.m_21563_().m_24960_(target, 35.0F, 30.0F);
        if (this.m_20280_(target) > 4.5D) {
            this.m_21573_().m_5624_(target, 1.38D);
} else {
            target.m_6469_(level.m_269111_().m_269333_(this), shadowCloneDamage);
            level.m_8767_(ModParticles.IMPACT_RING.get(), target.m_20185_(),
                    target.m_20186_() + 1.0D, target.m_20189_(), 14, 0.40D, 0.50D, 0.40D, 0.06D);
            poofShadowClone();
        }
    }

    /**
     * Effects play only on the server and only if the entity is not already removed, so a second
     * call does not repeat smoke and sound. Lifetime is zeroed so isShadowClone turns false before
     * removal.
     */
    private void poofShadowClone() {
        if (m_9236_() instanceof ServerLevel level && !this.m_213877_()) {
            NarutoJutsuFxEntity.spawnSmoke(level, this.m_20182_());
            level.m_8767_(ParticleTypes.f_123796_, this.m_20185_(), this.m_20186_() + 0.9D,
                    this.m_20189_(), 8, 0.35D, 0.45D, 0.35D, 0.035D);
            level.m_5594_(null, this.m_20183_(), SoundEvents.f_11928_, SoundSource.HOSTILE, 0.55F, 1.70F);
        }
        this.shadowCloneLife = 0;
        this.m_146870_();
    }

    @Nullable
    private LivingEntity pendingTarget() {
        if (pendingTargetUuid == null || !(m_9236_() instanceof ServerLevel level)) {
return null;
        }

        Entity entity = level.m_8791_(pendingTargetUuid);
        return entity instanceof LivingEntity living ? living : null;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (isShadowClone()) {
            poofShadowClone();
            return false;
        }

        Entity attacker = source.m_7639_();
        if (attacker != null && this.m_7307_(attacker)) {
            return false;
        }

        if (!m_9236_().f_46443_ && attacker instanceof LivingEntity livingAttacker) {
            alertResponseGroup(livingAttacker);
        }
        // Unique NPCs have a 9% chance per hit from a living attacker to dodge by substitution,
        // once the cooldown has run out. The method tries up to 8 random spots 2.5 to 6 blocks
        // away. The first spot the teleport call accepts cancels the damage and starts a 100-tick
        // cooldown; if all 8 fail, the hit lands normally.
        if (!m_9236_().f_46443_ && getVariant().unique() && substitutionCooldown <= 0
                && source.m_7639_() instanceof LivingEntity && this.f_19796_.m_188501_() < 0.09F) {
            Vec3 oldPosition = this.m_20182_();
            for (int attempt = 0; attempt < 8; attempt++) {
                double angle = this.f_19796_.m_188500_() * Math.PI * 2.0D;
                double distance = 2.5D + this.f_19796_.m_188500_() * 3.5D;
                double x = this.m_20185_() + Math.cos(angle) * distance;
                double z = this.m_20189_() + Math.sin(angle) * distance;
                if (this.m_20984_(x, this.m_20186_(), z, true)) {
                    if (m_9236_() instanceof ServerLevel level) {
                        level.m_8767_(ParticleTypes.f_123796_, oldPosition.f_82479_, oldPosition.f_82480_ + 0.9D,
                                oldPosition.f_82481_, 38, 0.55D, 0.80D, 0.55D, 0.08D);
                        level.m_8767_(ParticleTypes.f_123777_, oldPosition.f_82479_, oldPosition.f_82480_ + 0.5D,
                                oldPosition.f_82481_, 8, 0.30D, 0.50D, 0.30D, 0.03D);
                    }
                    this.substitutionCooldown = 100;
                    return false;
                }
            }
        }
        return super.m_6469_(source, amount);
    }

    /**
     * Searches 48 blocks sideways and 18 vertically around this NPC. Every living NPC whose
     * variant shares a response group targets the attacker, unless that NPC counts the attacker as
     * an ally.
     */
    private void alertResponseGroup(LivingEntity attacker) {
        if (!(m_9236_() instanceof ServerLevel level)) {
return;
        }
        AABB area = this.m_20191_().m_82377_(48.0D, 18.0D, 48.0D);
        for (NarutoNpcEntity ally : level.m_6443_(NarutoNpcEntity.class, area,
                npc -> npc.m_6084_() && NarutoNpcDiplomacy.shareResponseGroup(getVariant(), npc.getVariant()))) {
            if (!ally.m_7307_(attacker)) {
                ally.m_6710_(attacker);
            }
        }
    }

    @Override
    public void m_6710_(LivingEntity target) {
        super.m_6710_(target != null && m_7307_(target) ? null : target);
    }

    @Override
    public boolean m_7327_(Entity target) {
        if (isShadowClone() && target instanceof LivingEntity living
                && m_9236_() instanceof ServerLevel level) {
            boolean hit = living.m_6469_(level.m_269111_().m_269333_(this), shadowCloneDamage);
            if (hit) {
                level.m_8767_(ModParticles.IMPACT_RING.get(), living.m_20185_(),
                        living.m_20186_() + 1.0D, living.m_20189_(), 14, 0.40D, 0.50D, 0.40D, 0.06D);
                poofShadowClone();
            }
            return hit;
        }

        boolean hit = super.m_7327_(target);
        if (hit && getVariant().combatStyle() == NarutoNpcVariant.CombatStyle.RITUAL) {
            this.m_5634_(5.0F);
        }
        return hit;
    }

    @Override
    public boolean m_7307_(Entity other) {
        if (other instanceof NarutoNpcEntity otherNpc) {
            return this.m_9236_() instanceof ServerLevel level
                    ? NarutoNpcDiplomacy.areAllied(level, getVariant(), otherNpc.getVariant())
                    : NarutoNpcDiplomacy.areAllied(getVariant(), otherNpc.getVariant());
        }
        if (other instanceof ServerPlayer player && m_9236_() instanceof ServerLevel level) {
            ShinobiVillage villageAffiliation = VillageAffiliation.of(getVariant());
            if (VillageBoundaryManager.isFormerVillageEnemy(player, villageAffiliation)) {
                return false;
            }

            if (getVariant().faction() == NarutoNpcVariant.Faction.AKATSUKI
                    && AffiliationManager.isAkatsukiMember(player)) {
                return true;
            }
            return VillageAffiliation.areProtectedAllies(level, this, player);
        }
        return super.m_7307_(other);
    }

    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        if (!this.m_9236_().f_46443_ && player instanceof ServerPlayer serverPlayer
                && BijuuLocatorMissionManager.interact(serverPlayer, this)) {
            return InteractionResult.CONSUME;
        }
        if (!this.m_9236_().f_46443_ && player instanceof ServerPlayer serverPlayer
                && this.getVariant() != NarutoNpcVariant.MISSION_BROKER
                && MissionManager.interact(serverPlayer, this)) {
            return InteractionResult.CONSUME;
        }
        if (this.getVariant() != NarutoNpcVariant.MISSION_BROKER) {
            return super.m_6071_(player, hand);
        }
        if (this.m_9236_().f_46443_) {
            return InteractionResult.SUCCESS;
        }

        if (player instanceof ServerPlayer serverPlayer) {
            // Sneak-use only changes the stored selection and charges nothing.
            if (player.m_6144_()) {
                NarutoNpcVariant selected = cycleTrackerSelection(serverPlayer);
                player.m_213846_(ModText.text("message.tracker_selected", selected.displayComponent()));
                return InteractionResult.CONSUME;
            }

            NarutoNpcVariant selected = selectedTrackerVariant(serverPlayer);
            BlockPos position = NarutoWorldData.get(serverPlayer.m_284548_()).position(selected);
            // No charge is taken unless the selected character has a known position and is
            // recorded as alive.
            if (position == null || !NarutoWorldData.get(serverPlayer.m_284548_()).isAlive(selected)) {
                player.m_213846_(ModText.text("message.tracker_target_unavailable", selected.displayComponent()));
                return InteractionResult.CONSUME;
            }

            if (!consumeRyo(serverPlayer, TRACKER_PRICE)) {
                player.m_213846_(ModText.text("message.not_enough_ryo", TRACKER_PRICE));
                return InteractionResult.CONSUME;
            }

            // The stack is tagged with the target's stored position and the shinobi dimension, so
            // it points at where the character was last recorded rather than tracking it live.
            ItemStack tracker = new ItemStack(Items.f_42522_);
            CompoundTag tag = tracker.m_41784_();
            tag.m_128365_("LodestonePos", NbtUtils.m_129224_(position));
            tag.m_128359_("LodestoneDimension", ShinobiDimensions.SHINOBI_WORLD.m_135782_().toString());
            tag.m_128379_("LodestoneTracked", false);
            tracker.m_41714_(ModText.text("item.tracker_compass", selected.displayComponent()));
            // If the inventory cannot take the tracker, it is dropped for the player instead of
            // being lost.
            if (!serverPlayer.m_150109_().m_36054_(tracker)) {
                serverPlayer.m_36176_(tracker, false);
            }
            player.m_213846_(ModText.text("message.tracker_purchased", selected.displayComponent(), TRACKER_PRICE));
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    /**
     * Advances the stored index by one and wraps it; with 20 unique characters, index 19 goes to
     * 0.
     */
    private NarutoNpcVariant cycleTrackerSelection(ServerPlayer player) {
        List<NarutoNpcVariant> choices = NarutoNpcVariant.uniqueCharacters();
        int next = (PlayerNinjaProgressData.trackerSelection(player) + 1) % choices.size();
        PlayerNinjaProgressData.setTrackerSelection(player, next);
return choices.get(next);
    }

    /**
     * floorMod keeps the index valid even if the stored value is negative or was saved when the
     * list was a different size.
     */
    private NarutoNpcVariant selectedTrackerVariant(ServerPlayer player) {
        List<NarutoNpcVariant> choices = NarutoNpcVariant.uniqueCharacters();
        return choices.get(Math.floorMod(PlayerNinjaProgressData.trackerSelection(player), choices.size()));
    }

    /**
     * The total is checked first, so ryo is never partly taken when the player cannot pay. Slots
     * are then drained in order; for 96 with stacks of 64 and 50, the first gives 64 and the
     * second 32.
     */
    private static boolean consumeRyo(ServerPlayer player, int amount) {
        if (countRyo(player) < amount) {
return false;
        }
        int remaining = amount;
        for (int slot = 0; slot < player.m_150109_().m_6643_() && remaining > 0; slot++) {
            ItemStack stack = player.m_150109_().m_8020_(slot);
            if (!stack.m_150930_(ModItems.RYO.get())) {
continue;
            }
            int taken = Math.min(remaining, stack.m_41613_());
            stack.m_41774_(taken);
remaining -= taken;
        }
        return remaining == 0;
    }

    /**
     * Sums every ryo stack across all inventory slots; also used by callers outside this class.
     */
    public static int countRyo(Player player) {
        int total = 0;
        for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
            ItemStack stack = player.m_150109_().m_8020_(slot);
            if (stack.m_150930_(ModItems.RYO.get())) {
total += stack.m_41613_();
            }
        }
        return total;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!m_9236_().f_46443_ && getVariant() == NarutoNpcVariant.MISSION_BROKER) {
            this.m_146870_();
            return;
        }
        if (!m_9236_().f_46443_ && !isShadowClone() && getVariant().unique() && this.f_19797_ % 100 == 0
                && m_9236_() instanceof ServerLevel level) {
            NarutoWorldData.get(level).updatePosition(getVariant(), this.m_20148_(), this.m_20183_());
        }
        if (!m_9236_().f_46443_ && !isShadowClone()) {
            // Stuck recovery is sampled once per second; the rest runs every tick.
            if (this.f_19797_ % 20 == 0) {
                tickStuckRecovery();
            }
            tickWaterWalking();
            tickShinobiOrder();
            tickCombatMobility();
            tickDefaultKageHome();
}
    }

    /**
     * Zeroes fall distance and reports no fall damage, which the combat leaps and obstacle jumps
     * rely on.
     */
    public boolean m_142535_(float fallDistance, float damageMultiplier, DamageSource source) {
        this.f_19789_ = 0.0F;
        return false;
    }

    public int m_6056_() {
        return 256;
    }


    /**
     * Sampled every 20 ticks. Progress only counts while the NPC has a live target, a running path
     * or a distant order destination. Five samples in a row with less than 0.8 blocks of movement
     * (stuckTicks reaching 100) trigger a teleport attempt when the cooldown allows. The counter
     * resets after every attempt, whether it worked or not.
     */
    private void tickStuckRecovery() {
        if (!(m_9236_() instanceof ServerLevel level)){
            return;
        }

        // Takes 20 off per sample to match the sample interval, and never goes below 0.
        if (stuckTeleportCooldown > 0) {
            stuckTeleportCooldown = Math.max(0, stuckTeleportCooldown - 20);
        }

        // Progress is only tracked while chasing a target, following a path,
        // or heading for a distant order destination.
        boolean shouldProgress = this.m_5448_() != null && this.m_5448_().m_6084_()
                || !this.m_21573_().m_26571_()
                || hasDistantOrderDestination(level);
        if (!shouldProgress) {
            lastProgressPosition = this.m_20182_();
            stuckTicks = 0;
            return;
        }

        // Compared as squared distances, so moving 0.8 blocks or more since the last mark counts
        // as progress.
        if (lastProgressPosition == null || this.m_20182_().m_82557_(lastProgressPosition) >= 0.8D * 0.8D) {
            lastProgressPosition = this.m_20182_();
            stuckTicks = 0;
            return;
        }

        stuckTicks += 20;
        if (stuckTicks >= 100 && stuckTeleportCooldown <= 0) {
            // The cooldown starts only after a successful teleport, so a failed attempt can be
            // retried after another 100 ticks stuck.
            if (teleportOutOfObstacle(level)) {
                this.m_21573_().m_26573_();
                this.f_19789_ = 0.0F;
                stuckTeleportCooldown = STUCK_TELEPORT_COOLDOWN_TICKS;
            }
            lastProgressPosition = this.m_20182_();
            stuckTicks = 0;
        }
    }

    /**
     * Keeps a small amount of recurring chakra-driven movement in combat.
     * The direction remains directly toward or around the current target,
     * while the cooldown keeps these leaps occasional.
     */
    private void tickCombatMobility() {
        // The cooldown ticks down without doing anything else, so leaps happen only when it
        // reaches 0 and a live target is present.
        if (combatMobilityCooldown > 0) {
            combatMobilityCooldown--;
            return;
        }
        LivingEntity target = this.m_5448_();
        // No leaps while casting, while the first flag checked is set, in the air, or on water.
        if (target == null || !target.m_6084_() || getCastTicks() > 0 || this.m_20159_()
                || !this.m_20096_() || isWaterWalking()) {
            return;
        }

        // Assigned commanders own movement and must not be repositioned by
        // random offensive tactics. Leaving the order returns combat movement.
        if (hasActiveShinobiOrder()
                && shinobiOrder != ShinobiOrder.ATTACK_TARGET
                && shinobiOrder != ShinobiOrder.ATTACK_AREA
                && shinobiOrder != ShinobiOrder.ATTACK_ALL
                && shinobiOrder != ShinobiOrder.ATTACK_HOSTILES) {
            return;
        }

        // The horizontal distance decides the move: within 4.25 blocks the NPC leaps back and
        // sideways, and melee styles beyond 14 blocks leap forward. Otherwise it circles, with a
        // slight back bias for ranged styles and a forward bias for melee. Nothing happens under
        // 0.25 or beyond 27 blocks.
        Vec3 toTarget = target.m_20182_().m_82546_(this.m_20182_());
        double distance = toTarget.m_165924_();
        if (distance < 0.25D || distance > 27.0D) {
            return;
        }

        toTarget = new Vec3(toTarget.f_82479_, 0.0D, toTarget.f_82481_).m_82541_();
        // Perpendicular to the target direction in the horizontal plane, with a random side chosen
        // each leap.
        Vec3 side = new Vec3(-toTarget.f_82481_, 0.0D, toTarget.f_82479_)
                .m_82490_(this.f_19796_.m_188499_() ? 1.0D : -1.0D);
        double rankFactor = switch (getVariant().rank()) {
            case ACADEMY_STUDENT -> 0.66D;
            case GENIN -> 0.78D;
            case CHUNIN -> 0.92D;
            case JONIN -> 1.06D;
            case ANBU -> 1.16D;
            case HALF_KAGE -> 1.24D;
            case KAGE -> 1.32D;
        };
        Vec3 direction;
        if (distance < 4.25D) {
direction = toTarget.m_82490_(-0.58D).m_82549_(side.m_82490_(0.42D));
        } else if (distance > 14.0D && !prefersRangedCombat()) {
direction = toTarget.m_82490_(0.82D).m_82549_(side.m_82490_(0.16D));
        } else {
double backBias = prefersRangedCombat() ? -0.12D : 0.20D;
direction = side.m_82490_(0.72D).m_82549_(toTarget.m_82490_(backBias));
        }

        // The horizontal speed is 0.48 to 0.61 times the rank factor. The lift is 0.31 to 0.41
        // times the rank factor capped at 1.22. For a JONIN (1.06), that gives about 0.51 to 0.65
        // horizontally and 0.33 to 0.43 upward.
        direction = direction.m_82541_().m_82490_((0.48D + this.f_19796_.m_188500_() * 0.13D) * rankFactor);
        double lift = (0.31D + this.f_19796_.m_188500_() * 0.10D) * Math.min(1.22D, rankFactor);
        // Navigation is stopped so the pathfinder does not cancel the leap velocity on the same
        // tick.
        this.f_21344_.m_26573_();
        this.m_20334_(direction.f_82479_, lift, direction.f_82481_);
        this.f_19789_ = 0.0F;
        this.f_19812_ = true;
        this.m_21563_().m_24960_(target, 45.0F, 35.0F);

        if (m_9236_() instanceof ServerLevel level) {
            switch (getVariant().combatStyle()) {
                case WATER_TELEPORT, HIDDEN_MIST, ICE_MIRRORS ->
                        level.m_8767_(ParticleTypes.f_123769_,
                                this.m_20185_(), this.m_20186_() + 0.3D,
                                this.m_20189_(), 7, 0.30D, 0.16D, 0.30D, 0.08D);
                case BODY_FLICKER, LARIAT, LIGHTNING_ARMOR, FLYING_RAIJIN ->
                        level.m_8767_(ParticleTypes.f_175830_,
                                this.m_20185_(), this.m_20186_() + 0.45D,
                                this.m_20189_(), 7, 0.28D, 0.28D, 0.28D, 0.04D);
                default -> level.m_8767_(ModParticles.CHAKRA_SPARK.get(),
                        this.m_20185_(), this.m_20186_() + 0.45D,
                        this.m_20189_(), 5, 0.25D, 0.24D, 0.25D, 0.035D);
            }
        }

        int baseCooldown = switch (getVariant().rank()) {
            case ACADEMY_STUDENT -> 76;
            case GENIN -> 62;
            case CHUNIN -> 50;
            case JONIN -> 40;
            case ANBU -> 34;
            case HALF_KAGE -> 30;
            case KAGE -> 26;
        };
        // A JONIN unique gets 40 - 7 + 0..14, which is 33 to 47 ticks. The floor of 18 only
        // matters if the table values drop below it.
        combatMobilityCooldown = Math.max(18, baseCooldown
                - (getVariant().unique() ? 7 : 0)
                + this.f_19796_.m_188503_(15));
    }

    /**
     * Flattens the direction toward stuckRecoveryDestination and uses +z when it is near zero. It
     * then tries 18 random points 8 to 20 blocks out, within ±67.5° of that direction. The first
     * loaded column whose surface fits the NPC's box without collision becomes the teleport spot;
     * if none fits, it returns false.
     */
    private boolean teleportOutOfObstacle(ServerLevel level) {
        Vec3 desired = stuckRecoveryDestination(level).m_82546_(this.m_20182_());
        desired = new Vec3(desired.f_82479_, 0.0D, desired.f_82481_);
        if (desired.m_82556_() < 1.0E-3D) {
            desired = new Vec3(0.0D, 0.0D, 1.0D);
        }
        desired = desired.m_82541_();

        for (int attempt = 0; attempt < 18; attempt++) {
            double yaw = (this.f_19796_.m_188500_() - 0.5D) * Math.PI * 0.75D;
            double distance = 8.0D + this.f_19796_.m_188500_() * 12.0D;
            Vec3 heading = desired.m_82524_((float) yaw);
            int x = Mth.m_14107_(this.m_20185_() + heading.f_82479_ * distance);
            int z = Mth.m_14107_(this.m_20189_() + heading.f_82481_ * distance);
            BlockPos region = new BlockPos(x, this.m_20183_().m_123342_(), z);
            if (!level.m_46805_(region)) {
                continue;
            }

            BlockPos surface = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, region);
            AABB box = this.m_20191_().m_82386_(
                    x + 0.5D - this.m_20185_(),
                    surface.m_123342_() - this.m_20186_(),
                    z + 0.5D - this.m_20189_());
            if (level.m_45756_(this, box)) {
                this.m_6021_(x + 0.5D, surface.m_123342_(), z + 0.5D);
                return true;
            }
        }
        return false;
    }

    /**
     * Picks the first available goal in this order: a live target, the commander under FOLLOW if
     * in this level, the order position, and finally a point 20 blocks along the current look
     * direction.
     */
    private Vec3 stuckRecoveryDestination(ServerLevel level) {
        LivingEntity target = this.m_5448_();
        if (target != null && target.m_6084_()) return target.m_20182_();
        if (shinobiOrder == ShinobiOrder.FOLLOW && commanderUuid != null) {
            ServerPlayer commander = level.m_7654_().m_6846_().m_11259_(commanderUuid);
            if (commander != null && commander.m_284548_() == level) return commander.m_20182_();
        }
        if (orderPosition != null) return Vec3.m_82512_(orderPosition);
        return this.m_20182_().m_82549_(this.m_20154_().m_82490_(20.0D));
    }



    /**
     * Squared thresholds: FOLLOW and RETREAT count as distant beyond 4 blocks, guard and defend
     * orders beyond 8, and ATTACK_AREA beyond 16. Other orders with a position never count as
     * distant.
     */
    private boolean hasDistantOrderDestination(ServerLevel level) {
        if (commanderUuid == null || shinobiOrder == ShinobiOrder.NONE) return false;
        if (shinobiOrder == ShinobiOrder.FOLLOW) {
            ServerPlayer commander = level.m_7654_().m_6846_().m_11259_(commanderUuid);
            return commander != null && commander.m_284548_() == level
                    && this.m_20280_(commander) > 16.0D;
        }
        if (orderPosition == null) return false;
        double tolerance = switch (shinobiOrder) {
            case RETREAT -> 16.0D;
            case GUARD, DEFEND_VILLAGE, DEFEND_AREA -> 64.0D;
            case ATTACK_AREA -> 256.0D;
            default -> Double.MAX_VALUE;
        };
        return this.m_20183_().m_123331_(orderPosition) > tolerance;
    }

    /**
     * Every 100 ticks, the village's default kage that is 160 or more blocks from its faction zone
     * center is teleported to the surface there. Its target and path are dropped so it does not
     * set off back toward the old spot.
     */
    private void tickDefaultKageHome() {
        if (this.f_19797_ % 100 != 0 || !(m_9236_() instanceof ServerLevel level)) return;
        ShinobiVillage village = VillageAffiliation.of(getVariant());
        if (village == null || !VillageGovernanceData.isDefaultKage(getVariant(), village)) return;
        ShinobiMapZones.Zone zone = ShinobiMapZones.forFaction(getVariant().faction());
        if (zone == null) return;
        BlockPos center = zone.horizontalCenter();
        if (this.m_20183_().m_123331_(center) < 160.0D * 160.0D) return;
        BlockPos safe = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, center);
        this.m_6021_(safe.m_123341_() + 0.5D, safe.m_123342_(), safe.m_123343_() + 0.5D);
        this.m_6710_(null);
        this.m_21573_().m_26573_();
    }


    /**
     * Does nothing without a commander, and also under FOLLOW while the commander is offline; in
     * that case tickets are not refreshed either. Ticket refresh runs every 20 ticks, water
     * steering runs every tick, and the order switch runs every 10 ticks.
     */
    private void tickShinobiOrder() {
        if (!(m_9236_() instanceof ServerLevel level) || commanderUuid == null) {
return;
        }

        ServerPlayer commander = level.m_7654_().m_6846_().m_11259_(commanderUuid);
        if (shinobiOrder == ShinobiOrder.FOLLOW && commander == null) {
return;
        }
        if (this.f_19797_ % 20 == 0) {
            refreshOrderTickets(level, commander);
        }

        // FOLLOW aims at the commander's live block position; every other order aims at the stored
        // order position, which may be null.
        BlockPos destination = shinobiOrder == ShinobiOrder.FOLLOW && commander != null
                ? commander.m_20183_()
                : orderPosition;
        // On water, steer straight toward the order destination instead of
        // using the regular order handling below.
        if (destination != null && isWaterWalking()) {
            moveAcrossWater(destination);
            return;
        }
if (this.f_19797_ % 10 != 0) {
return;
        }

        switch (shinobiOrder) {
            case RETREAT -> {
                this.m_6710_(null);
                if (orderPosition != null && this.m_20183_().m_123331_(orderPosition) > 16.0D) {
moveToward(level, orderPosition, 0.95D);
                }
            }
            // Guard-style orders return when more than 8 blocks from the anchor. Only DEFEND_AREA
            // also looks for hostile targets.
            case GUARD, DEFEND_VILLAGE, DEFEND_AREA -> {
                if (orderPosition != null && this.m_20183_().m_123331_(orderPosition) > 64.0D) {
moveToward(level, orderPosition, 0.85D);
                }
                if (shinobiOrder == ShinobiOrder.DEFEND_AREA) {
acquireOrderedTarget(level, false);
                }
            }
            // Attack-area NPCs may wander up to 16 blocks from the anchor before being pulled
            // back. They attack any valid target nearby, civilians included.
            case ATTACK_AREA -> {
                if (orderPosition != null && this.m_20183_().m_123331_(orderPosition) > 256.0D) {
moveToward(level, orderPosition, 0.95D);
                }
                acquireOrderedTarget(level, true);
            }
            // FOLLOW drops any target, walks back when more than 4 blocks from the commander, and
            // otherwise stops in place.
            case FOLLOW -> {
                if (this.m_5448_() != null) {
this.m_6710_(null);
                }
                if (this.m_20280_(commander) > 16.0D) {
moveToward(level, commander.m_20183_(), 0.90D);
                } else {
this.f_21344_.m_26573_();
                }
            }
            case ATTACK_TARGET -> {
                if (this.m_5448_() == null || !this.m_5448_().m_6084_()) {
// The assignment has been consumed or otherwise became
                    // stale, so the NPC returns to following its commander.
                    shinobiOrder = ShinobiOrder.FOLLOW;
                }
            }
            case ATTACK_ALL -> acquireOrderedTarget(level, true);
            case ATTACK_HOSTILES -> acquireOrderedTarget(level, false);
            default -> {
            }
        }
    }

    /**
     * Paths toward the centre of the next waypoint rather than the final destination.
     */
    private void moveToward(ServerLevel level, BlockPos destination, double speed) {
        BlockPos waypoint = routeWaypoint(level, destination);
        this.f_21344_.m_26519_(
                waypoint.m_123341_() + 0.5D,
                waypoint.m_123342_(),
                waypoint.m_123343_() + 0.5D,
                speed);
    }

    /**
     * Distant destinations are approached through intermediate surface points
     * 36 blocks along the way, keeping each path request short.
     */
    private BlockPos routeWaypoint(ServerLevel level, BlockPos destination) {
        // Up to 44 blocks away the destination itself is used. Beyond that the waypoint is 36
        // blocks along the straight line at surface height. A target 100 blocks due east gives a
        // waypoint 36 blocks east on the terrain top.
        double dx = destination.m_123341_() - this.m_20185_();
        double dz = destination.m_123343_() - this.m_20189_();
        double distance = Math.sqrt(dx * dx + dz * dz);
        if (distance <= 44.0D) {
return destination;
        }

        int x = Mth.m_14107_(this.m_20185_() + dx / distance * 36.0D);
        int z = Mth.m_14107_(this.m_20189_() + dz / distance * 36.0D);
        int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        return new BlockPos(x, y, z);
    }

    /**
     * Holds tickets on the NPC's own chunk and on the chunk of its next route waypoint, so it
     * keeps ticking while travelling. A FOLLOW order with no commander, or a missing order
     * position, falls back to the NPC's own position. Without an active order, all tickets are
     * released.
     */
    private void refreshOrderTickets(ServerLevel level, @Nullable ServerPlayer commander) {
        if (shinobiOrder == ShinobiOrder.NONE || commanderUuid == null) {
            releaseOrderTickets();
            return;
        }

        BlockPos destination = shinobiOrder == ShinobiOrder.FOLLOW
                ? (commander == null ? this.m_20183_() : commander.m_20183_())
                : (orderPosition == null ? this.m_20183_() : orderPosition);
        updateOrderTicket(level, new ChunkPos(this.m_20183_()), true);
        updateOrderTicket(level, new ChunkPos(routeWaypoint(level, destination)), false);
    }

    /**
     * Moves one of the two tickets. An unchanged chunk is left alone, and the old ticket is
     * removed before the new one is added so each slot holds at most one ticket.
     */
    private void updateOrderTicket(ServerLevel level, ChunkPos desired, boolean current) {
        ChunkPos existing = current ? currentOrderTicket : routeOrderTicket;
        if (desired.equals(existing)) return;
        if (existing != null) {
            level.m_7726_().m_8438_(SHINOBI_ORDER_TICKET, existing, ORDER_TICKET_RADIUS, this.m_20148_());
        }
        level.m_7726_().m_8387_(SHINOBI_ORDER_TICKET, desired, ORDER_TICKET_RADIUS, this.m_20148_());
        if (current) currentOrderTicket = desired; else routeOrderTicket = desired;
    }

    /**
     * Off the server there is nothing to remove, so only the fields are cleared.
     */
    private void releaseOrderTickets() {
        if (!(m_9236_() instanceof ServerLevel level)) {
            currentOrderTicket = null;
            routeOrderTicket = null;
            return;
        }
        if (currentOrderTicket != null) {
            level.m_7726_().m_8438_(SHINOBI_ORDER_TICKET, currentOrderTicket, ORDER_TICKET_RADIUS, this.m_20148_());
            currentOrderTicket = null;
        }
        if (routeOrderTicket != null) {
            level.m_7726_().m_8438_(SHINOBI_ORDER_TICKET, routeOrderTicket, ORDER_TICKET_RADIUS, this.m_20148_());
            routeOrderTicket = null;
        }
    }

    /**
     * Keeps a live target. Otherwise, once every 20 ticks, it takes the closest valid living
     * entity in a box around the order position, or around the NPC when there is none. The box is
     * 32 or 24 blocks sideways in x for ATTACK_AREA or other orders, 16 vertically and 32 in z.
     */
    private void acquireOrderedTarget(ServerLevel level, boolean allowCivilians) {
        if (this.m_5448_() != null && this.m_5448_().m_6084_()) {
            return;
        }
        if (this.f_19797_ % 20 != 0) {
            return;
        }

        BlockPos center = orderPosition == null ? this.m_20183_() : orderPosition;
        AABB area = new AABB(center).m_82377_(shinobiOrder == ShinobiOrder.ATTACK_AREA ? 32.0D : 24.0D, 16.0D, 32.0D);
        LivingEntity nearest = level.m_6443_(LivingEntity.class, area,
                        target -> target != this && target.m_6084_()
                                && isValidOrderedTarget(level, target, allowCivilians))
                .stream()
                .min(Comparator.comparingDouble(this::m_20280_))
                .orElse(null);

        if (nearest != null) {
this.m_6710_(nearest);
        }
    }

    /**
     * The commander and NPCs under the same commander are never valid. When civilians are allowed,
     * everything else is. Otherwise protected allies are excluded, and only monsters, village
     * enemies and hostile-variant NPCs qualify.
     */
    private boolean isValidOrderedTarget(ServerLevel level, LivingEntity target, boolean allowCivilians) {
        if (target instanceof ServerPlayer player && player.m_20148_().equals(commanderUuid)) {
return false;
        }
        if (target instanceof NarutoNpcEntity ninja
                && commanderUuid != null && commanderUuid.equals(ninja.getCommanderUuid())) {
return false;
        }
        if (allowCivilians) {
return true;
        }
if (VillageAffiliation.areProtectedAllies(level, this, target)) {
return false;
        }

        return target instanceof Monster
                || VillageAffiliation.isEnemy(level, this, target)
                || target instanceof NarutoNpcEntity npc && npc.getVariant().hostile();
    }

    /**
     * Keeps the NPC on the water surface. Submerged feet get at least 0.10 upward velocity, and
     * water just below the feet cancels any downward velocity. The last call passes a value from
     * the entity's own getter to the inherited setter every tick while on water.
     */
    private void tickWaterWalking() {
        BlockPos feet = this.m_20183_();
        boolean inWater = this.m_9236_().m_6425_(feet).m_192917_(Fluids.f_76193_);
        boolean skimmingWater = this.m_9236_().m_6425_(feet.m_7495_()).m_192917_(Fluids.f_76193_);
        if (!inWater && !skimmingWater) {
return;
        }

        Vec3 velocity = this.m_20184_();
        double buoyancy = inWater
                ? Math.max(0.10D, velocity.f_82480_)
                : Math.max(0.0D, velocity.f_82480_);
        this.m_20334_(velocity.f_82479_, buoyancy, velocity.f_82481_);
this.m_20301_(this.m_6062_());
}

    /**
     * Same water test as tickWaterWalking: water at or just below the feet.
     */
    private boolean isWaterWalking() {
        BlockPos feet = this.m_20183_();
        return this.m_9236_().m_6425_(feet).m_192917_(Fluids.f_76193_)
                || this.m_9236_().m_6425_(feet.m_7495_()).m_192917_(Fluids.f_76193_);
    }

    /**
     * Steers directly across water, easing 55% of the way each tick toward a horizontal speed of
     * 0.34. Starting from rest, the first tick gives about 0.187 in the travel direction. Vertical
     * speed is at least 0.42 when the first flag checked is set, 0.16 when the destination is more
     * than a block higher, and otherwise never negative.
     */
    private void moveAcrossWater(BlockPos destination) {
        Vec3 target = Vec3.m_82512_(destination);
        Vec3 horizontal = target.m_82546_(this.m_20182_());
        horizontal = new Vec3(horizontal.f_82479_, 0.0D, horizontal.f_82481_);
        if (horizontal.m_82556_() < 0.01D) {
return;
        }

        this.f_21344_.m_26573_();
        Vec3 direction = horizontal.m_82541_();
        double speed = 0.34D;
        double vy = this.m_20184_().f_82480_;
        if (this.f_19862_) {
vy = Math.max(vy, 0.42D);
        }
        else if (destination.m_123342_() > this.m_20186_() + 1.0D) {
vy = Math.max(vy, 0.16D);
        }
        else {
vy = Math.max(0.0D, vy);
        }

        Vec3 old = this.m_20184_();
        this.m_20334_(Mth.m_14139_(0.55D, old.f_82479_, direction.f_82479_ * speed),
                vy,
                Mth.m_14139_(0.55D, old.f_82481_, direction.f_82481_ * speed));
        this.m_21563_().m_24950_(target.f_82479_, target.f_82480_, target.f_82481_, 30.0F, 30.0F);
    }



    @Override
    public void m_6667_(DamageSource source) {
        releaseOrderTickets();
        if (isShadowClone()) {
            // Clones vanish in smoke instead of dying normally.
            poofShadowClone();
            return;
        }
        // Unique characters are marked dead with their death position, which the tracker then
        // treats as unavailable.
        if (!m_9236_().f_46443_ && getVariant().unique() && m_9236_() instanceof ServerLevel level) {
            NarutoWorldData.get(level).markDead(getVariant(), this.m_20148_(), this.m_20183_());
}
        // The flag is cleared after recording, so a later removal or a second call counts nothing
        // more.
        if (!m_9236_().f_46443_ && naturalShinobiSpawn && m_9236_() instanceof ServerLevel level) {
            NarutoWorldData.get(level).recordNaturalDeath(
                    naturalSpawnZone != null ? naturalSpawnZone : ShinobiMapZones.at(this.m_20183_()));
            naturalShinobiSpawn = false;
        }
        super.m_6667_(source);
    }
    /**
     * When a unique NPC is permanently removed, it is marked dead in the world
     * data. Chunk unloading and dimension changes also remove entities; those
     * keep the saved position instead.
     */
    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // Tickets are released for every removal reason, including unloading.
        releaseOrderTickets();
        if (!m_9236_().f_46443_ && getVariant().unique() && m_9236_() instanceof ServerLevel level
                && reason != Entity.RemovalReason.UNLOADED_TO_CHUNK
                && reason != Entity.RemovalReason.UNLOADED_WITH_PLAYER
                && reason != Entity.RemovalReason.CHANGED_DIMENSION) {
            NarutoWorldData.get(level).markDead(getVariant(), this.m_20148_(), this.m_20183_());
}
        // The population manager hears only of permanent removals, for every variant, so unloaded
        // NPCs still count toward the population.
        if (!m_9236_().f_46443_
                && reason != Entity.RemovalReason.UNLOADED_TO_CHUNK
                && reason != Entity.RemovalReason.UNLOADED_WITH_PLAYER
                && reason != Entity.RemovalReason.CHANGED_DIMENSION) {
            NarutoNpcPopulationManager.onPermanentRemoval(this);
        }
        super.m_142687_(reason);
    }

    @Override
    protected void m_7472_(DamageSource source, int looting, boolean fromPlayer) {
        super.m_7472_(source, looting, fromPlayer);
        ItemStack legendarySword = legendarySwordFor(getVariant());
        if (!legendarySword.m_41619_()) this.m_19983_(legendarySword);
    }

    /** Only shadow clones despawn when far away. */
    public boolean m_6785_(double distance) {
        return isShadowClone();
    }

    /**
     * Records the zone at the spawn position now, so a later death is counted for the zone the NPC
     * spawned in.
     */
    public void markNaturalShinobiSpawn() {
        this.naturalShinobiSpawn = true;
        this.naturalSpawnZone = ShinobiMapZones.at(this.m_20183_());
        m_21530_();
    }

    public boolean isNaturalShinobiSpawn() {
        return this.naturalShinobiSpawn;
    }

    @Override
    public ItemStack m_142340_() {
        RegistryObject<Item> egg = ModItems.NARUTO_NPC_SPAWN_EGGS.get(getVariant());
return egg == null ? ItemStack.f_41583_ : egg.get().m_7968_();
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128359_("NarutoVariant", getVariant().key());
        tag.m_128405_("SkinVariant", getSkinVariant());
        tag.m_128405_("AbilityCooldown", abilityCooldown);
        tag.m_128405_("AbilityCycle", abilityCycle);
        tag.m_128405_("SubstitutionCooldown", substitutionCooldown);
        tag.m_128405_("BattlePhase", battlePhase);
tag.m_128379_("NaturalShinobiSpawn", naturalShinobiSpawn);
        tag.m_128379_("ManualNarutoSpawn", manualNpcSpawn);
        if (npcResetGeneration >= 0L) tag.m_128356_("NpcResetGeneration", npcResetGeneration);
        if (naturalSpawnZone != null) {
tag.m_128359_("NaturalSpawnZone", naturalSpawnZone.name());
        }
if (commanderUuid != null) {
tag.m_128362_("Commander", commanderUuid);
        }
tag.m_128359_("ShinobiOrder", shinobiOrder.name());
        if (orderPosition != null) {
tag.m_128356_("OrderPosition", orderPosition.m_121878_());
        }

        if (isShadowClone()) {
tag.m_128379_("ShadowClone", true);
            if (shadowCloneOwnerUuid != null) {
tag.m_128362_("ShadowCloneOwner", shadowCloneOwnerUuid);
            }
            if (shadowCloneTargetUuid != null) {
tag.m_128362_("ShadowCloneTarget", shadowCloneTargetUuid);
            }
tag.m_128350_("ShadowCloneDamage", shadowCloneDamage);
            tag.m_128405_("ShadowCloneLife", shadowCloneLife);
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // A tag carrying FreshNarutoSpawn is a newly created NPC rather than a reload, so it is
        // not marked as coming from a save.
        this.loadedFromNpcSave = !tag.m_128471_("FreshNarutoSpawn");
            this.npcResetGeneration = tag.m_128441_("NpcResetGeneration") ? tag.m_128454_("NpcResetGeneration") : 0L;
// Health is read before setVariant, because setVariant heals to full.
float health = this.m_21223_();
        setVariant(NarutoNpcVariant.fromKey(tag.m_128461_("NarutoVariant")));
        // setVariant heals to full; fresh spawns keep that, saved NPCs get
        // their loaded health back, capped at the variant's maximum.
        this.m_21153_(tag.m_128471_("FreshNarutoSpawn")
                ? this.m_21233_() : Math.min(health, this.m_21233_()));
        setSkinVariant(tag.m_128451_("SkinVariant"));
        this.abilityCooldown = tag.m_128451_("AbilityCooldown");
        this.abilityCycle = tag.m_128451_("AbilityCycle");
        // The visual technique starts at the saved cycle, since the technique last cast is not
        // saved.
        this.visualTechniqueCycle = abilityCycle;
        this.substitutionCooldown = tag.m_128451_("SubstitutionCooldown");
        this.battlePhase = tag.m_128451_("BattlePhase");
this.naturalShinobiSpawn = tag.m_128471_("NaturalShinobiSpawn");
        this.manualNpcSpawn = tag.m_128471_("ManualNarutoSpawn");
        // An unknown zone name falls back to the zone at the current position instead of failing
        // the load.
        if (tag.m_128441_("NaturalSpawnZone")) {
            try {
                naturalSpawnZone = ShinobiMapZones.Zone.valueOf(tag.m_128461_("NaturalSpawnZone"));
            } catch (IllegalArgumentException ignored) {
                naturalSpawnZone = ShinobiMapZones.at(this.m_20183_());
            }
        }
commanderUuid = tag.m_128403_("Commander") ? tag.m_128342_("Commander") : null;
        // An unrecognised order name loads as NONE. Tickets are taken again by the next 20-tick
        // ticket refresh, provided a commander was loaded as well.
        try {
shinobiOrder = ShinobiOrder.valueOf(tag.m_128461_("ShinobiOrder"));
        }
        catch (IllegalArgumentException ignored) {
shinobiOrder = ShinobiOrder.NONE;
        }
        orderPosition = tag.m_128441_("OrderPosition") ? BlockPos.m_122022_(tag.m_128454_("OrderPosition")) : null;

        // Restores the clone settings that setVariant just overwrote, matching
        // configureShadowClone, but leaves the target to be looked up by UUID on the next tick.
        if (tag.m_128471_("ShadowClone")) {
shadowCloneOwnerUuid = tag.m_128403_("ShadowCloneOwner") ? tag.m_128342_("ShadowCloneOwner") : null;
            shadowCloneTargetUuid = tag.m_128403_("ShadowCloneTarget") ? tag.m_128342_("ShadowCloneTarget") : null;
            shadowCloneDamage = tag.m_128457_("ShadowCloneDamage");
            shadowCloneLife = tag.m_128451_("ShadowCloneLife");
            this.m_20340_(false);
this.m_21051_(Attributes.f_22276_).m_22100_(1.0D);
            this.m_21051_(Attributes.f_22281_).m_22100_(Math.max(1.0F, shadowCloneDamage));
            this.m_21051_(Attributes.f_22279_).m_22100_(0.47D);
this.m_21153_(1.0F);
        }
    }
    /**
     * Order kinds a commander can give. NONE and a missing commander both mean that variant
     * targeting alone decides behaviour.
     */
    public enum ShinobiOrder {
        NONE, FOLLOW, GUARD, ATTACK_TARGET, RETREAT,
        DEFEND_VILLAGE, DEFEND_AREA, ATTACK_AREA, ATTACK_ALL, ATTACK_HOSTILES
    }
}
