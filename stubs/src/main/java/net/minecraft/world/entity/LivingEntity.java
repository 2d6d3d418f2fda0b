// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// Here: health, hurt/heal/death (posting Forge's attack/hurt/death/knock-back/fall/tick events), effects, attributes, equipment, simple movement.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;

public abstract class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private boolean dead;
    private int deathTime;
    private float lastHurt;
    private LivingEntity lastHurtByMob;
    private LivingEntity lastHurtMob;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;
    private ItemStack useItem = ItemStack.f_41583_;
    private int useItemRemaining;

    public float f_20883_;
    public float f_20884_;
    public float f_20885_;
    public float f_20886_;
    public float f_20921_;
    public float f_20900_;
    public float f_20902_;
    public final WalkAnimationState f_267362_ = new WalkAnimationState();

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.health = m_21233_();
    }

    // ---- attributes
    public AttributeInstance m_21051_(Attribute attribute) {
        // Any attribute is created the first time it is asked for, from the type's registered
        // supplier or else the attribute's default, while the library returns null for an
        // attribute the entity does not have.
        return attributes.computeIfAbsent(attribute, a -> {
            AttributeSupplier supplier = EntityAttributeCreationEvent.getSupplier(m_6095_());
            return new AttributeInstance(a, supplier == null ? a.m_22082_() : supplier.m_22245_(a));
        });
    }
    public double m_21133_(Attribute attribute) { return m_21051_(attribute).m_22135_(); }
    public int m_21230_() { return (int) Math.floor(m_21133_(Attributes.f_22284_)); }

    // ---- health
    public float m_21223_() { return health; }
    public float m_21233_() { return (float) m_21133_(Attributes.f_22276_); }
    public void m_21153_(float health) { this.health = Math.max(0.0F, Math.min(health, m_21233_())); }
    @Override
    public boolean m_6087_() { return !m_213877_(); }
    @Override
    public boolean m_6084_() { return !m_213877_() && health > 0.0F; }
    public void m_5634_(float amount) {
        if (health > 0.0F) m_21153_(health + amount);
    }
    public LivingEntity m_21188_() { return lastHurtByMob; }
    public LivingEntity m_21214_() { return lastHurtMob; }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_9236_().f_46443_ || m_213877_() || dead || health <= 0.0F) return false;
        if (m_20147_() && !source.m_269533_(net.minecraft.tags.DamageTypeTags.f_268738_)) return false;
        LivingAttackEvent attack = new LivingAttackEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(attack) || attack.isCanceled()) return false;
        float applied = amount;
        if (f_19802_ > 10) {
            if (amount <= lastHurt) return false;
            applied = amount - lastHurt;
        } else {
            f_19802_ = 20;
        }
        lastHurt = amount;
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, applied);
        if (MinecraftForge.EVENT_BUS.post(hurt) || hurt.isCanceled()) return false;
        applied = hurt.getAmount();
        MobEffectInstance resistance = effects.get(MobEffects.f_19606_);
        if (resistance != null && !source.m_269533_(net.minecraft.tags.DamageTypeTags.f_268738_)) {
            applied *= Math.max(0.0F, 1.0F - 0.2F * (resistance.m_19564_() + 1));
        }
        if (source.m_7639_() instanceof LivingEntity attacker) {
            lastHurtByMob = attacker;
            attacker.lastHurtMob = this;
            double dx = attacker.m_20185_() - m_20185_();
            double dz = attacker.m_20189_() - m_20189_();
            if (dx * dx + dz * dz > 1.0E-4) m_147240_(0.4D, dx, dz);
        }
        // Armour, enchantment protection and absorption never reduce the damage here, and no
        // LivingDamageEvent is posted, unlike the library.
        m_21153_(health - applied);
        if (health <= 0.0F) m_6667_(source);
        return true;
    }

    public void m_6667_(DamageSource source) {
        if (dead) return;
        LivingDeathEvent event = new LivingDeathEvent(this, source);
        if (MinecraftForge.EVENT_BUS.post(event) || event.isCanceled()) return;
        dead = true;
        // Looting is always passed as 0, and no loot table or experience is dropped, unlike the
        // library's death handling.
        if (!m_9236_().f_46443_) m_7472_(source, 0, source.m_7639_() instanceof Player);
    }

    protected void m_7472_(DamageSource source, int looting, boolean fromPlayer) { }

    public void m_147240_(double strength, double x, double z) {
        LivingKnockBackEvent event = new LivingKnockBackEvent(this, (float) strength, x, z);
        if (MinecraftForge.EVENT_BUS.post(event) || event.isCanceled()) return;
        double power = event.getStrength() * (1.0D - m_21133_(Attributes.f_22278_));
        if (power <= 0.0D) return;
        f_19812_ = true;
        double len = Math.sqrt(event.getRatioX() * event.getRatioX() + event.getRatioZ() * event.getRatioZ());
        if (len < 1.0E-5) return;
        Vec3 old = m_20184_();
        double vx = old.f_82479_ / 2.0D - event.getRatioX() / len * power;
        double vz = old.f_82481_ / 2.0D - event.getRatioZ() / len * power;
        double vy = m_20096_() ? Math.min(0.4D, old.f_82480_ / 2.0D + power) : old.f_82480_;
        m_20334_(vx, vy, vz);
    }

    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        LivingFallEvent event = new LivingFallEvent(this, distance, multiplier);
        if (MinecraftForge.EVENT_BUS.post(event) || event.isCanceled()) return false;
        MobEffectInstance jump = effects.get(MobEffects.f_19603_);
        float reduce = jump == null ? 0.0F : jump.m_19564_() + 1.0F;
        int damage = (int) Math.ceil((event.getDistance() - 3.0F - reduce) * event.getDamageMultiplier());
        if (damage <= 0) return false;
        return m_6469_(source, damage);
    }

    public boolean m_6779_(LivingEntity target) { return target != null && target.m_6084_(); }
    public boolean m_142582_(Entity other) {
        if (other.m_9236_() != m_9236_()) return false;
        Vec3 from = m_146892_();
        Vec3 to = other.m_146892_();
        if (from.m_82557_(to) > 128.0D * 128.0D) return false;
        return m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).m_6662_() == HitResult.Type.MISS;
    }

    // ---- effects
    public boolean m_7292_(MobEffectInstance effect) {
        MobEffectInstance copy = new MobEffectInstance(effect.m_19544_(), effect.m_19557_(), effect.m_19564_());
        MobEffectInstance old = effects.get(effect.m_19544_());
        if (old != null && (old.m_19564_() > copy.m_19564_()
                || old.m_19564_() == copy.m_19564_() && old.m_19557_() >= copy.m_19557_())) {
            return false;
        }
        effects.put(effect.m_19544_(), copy);
        return true;
    }
    public boolean m_21195_(MobEffect effect) { return effects.remove(effect) != null; }
    public boolean m_21219_() {
        boolean any = !effects.isEmpty();
        effects.clear();
        return any;
    }
    public Collection<MobEffectInstance> m_21220_() { return effects.values(); }

    // ---- hands and equipment
    public ItemStack m_6844_(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.f_41583_); }
    public void m_8061_(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    public ItemStack m_21120_(InteractionHand hand) {
        return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }
    public void m_21008_(InteractionHand hand, ItemStack stack) {
        m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }
    public ItemStack m_21205_() { return m_6844_(EquipmentSlot.MAINHAND); }
    public ItemStack m_21206_() { return m_6844_(EquipmentSlot.OFFHAND); }
    /**
     * Swinging does nothing here, while the library's swing starts the arm animation and can
     * broadcast it.
     */
    public void m_21011_(InteractionHand hand, boolean broadcast) { }
    public void m_21190_(InteractionHand hand) { }
    // using an item (a bow being drawn): started here, counted down each tick, released by the host with m_21253_
    public void m_6672_(InteractionHand hand) {
        usedHand = hand;
        useItem = m_21120_(hand);
        useItemRemaining = useItem.m_41619_() ? 0 : useItem.m_41779_();
    }
    public InteractionHand m_7655_() { return usedHand; }
    public boolean m_6117_() { return !useItem.m_41619_(); }
    public ItemStack m_21211_() { return useItem; }
    public int m_21212_() { return useItemRemaining; }
    public void m_21253_() {
        ItemStack stack = useItem;
        useItem = ItemStack.f_41583_;
        if (!stack.m_41619_()) stack.m_41720_().m_5551_(stack, m_9236_(), this, useItemRemaining);
        useItemRemaining = 0;
    }
    /**
     * Both results are fixed in this stub: the attack animation is always 0 and the entity never
     * counts as fall-flying, while the library works both out from the entity's state.
     */
    public float m_21324_(float partialTick) { return 0.0F; }
    public boolean m_21255_() { return false; }
    @Override
    public float m_6080_() { return f_20885_; }
    public void m_5616_(float yHeadRot) { f_20885_ = yHeadRot; }
    public void m_5618_(float yBodyRot) { f_20883_ = yBodyRot; }
    /**
     * This stub always moves to the exact point and reports success, while the library's random
     * teleport first checks for ground and free space and can fail.
     */
    public boolean m_20984_(double x, double y, double z, boolean particles) {
        m_6021_(x, y, z);
        return true;
    }

    /**
     * Only health is written and read here, while the library also saves effects, attributes and
     * other state.
     */
    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128350_("Health", health);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("Health")) m_21153_(tag.m_128457_("Health"));
    }

    // ---- ticking and movement
    @Override
    public void m_8119_() {
        LivingEvent.LivingTickEvent event = new LivingEvent.LivingTickEvent(this);
        if (MinecraftForge.EVENT_BUS.post(event) || event.isCanceled()) return;
        super.m_8119_();
        f_20884_ = f_20883_;
        f_20886_ = f_20885_;
        if (f_19802_ > 0) f_19802_--;
        effects.values().removeIf(effect -> !effect.tickDown());
        if (useItemRemaining > 0) useItemRemaining--;
        if (dead) {
            if (++deathTime >= 20 && !(this instanceof Player)) m_142687_(RemovalReason.KILLED);
            return;
        }
        m_8107_();
    }

    /**
     * Only the one block under the new foot position is tested, so walls and ceilings never block
     * movement, unlike the library's collision handling.
     */
    public void m_8107_() {
        Vec3 motion = m_20184_();
        double nx = m_20185_() + motion.f_82479_;
        double ny = m_20186_() + motion.f_82480_;
        double nz = m_20189_() + motion.f_82481_;
        boolean grounded = false;
        if (!f_19794_ && motion.f_82480_ <= 0.0D) {
            BlockPos below = new BlockPos((int) Math.floor(nx), (int) Math.floor(ny - 1.0E-3D), (int) Math.floor(nz));
            if (!m_9236_().m_8055_(below).m_60795_()) {
                ny = below.m_123342_() + 1.0D;
                grounded = true;
            }
        }
        boolean flying = this instanceof Player player && player.m_150110_().f_35935_;
        MobEffectInstance levitation = effects.get(MobEffects.f_19620_);
        boolean slowFalling = effects.containsKey(MobEffects.f_19591_);
        if (!grounded && motion.f_82480_ < 0.0D && !flying && !slowFalling) f_19789_ -= (float) motion.f_82480_;
        if (flying || slowFalling) f_19789_ = 0.0F;
        m_6034_(nx, ny, nz);
        m_6853_(grounded);
        if (grounded && f_19789_ > 0.0F) {
            float distance = f_19789_;
            f_19789_ = 0.0F;
            m_142535_(distance, 1.0F, m_269291_().m_268989_());
        }
        double vy = grounded ? 0.0D : motion.f_82480_;
        if (levitation != null) vy += (0.05D * (levitation.m_19564_() + 1) - vy) * 0.2D;
        else if (!noGravity && !flying && !grounded) vy -= slowFalling && vy <= 0.0D ? 0.01D : 0.08D;
        double friction = grounded ? 0.546D : 0.91D;
        m_20334_(motion.f_82479_ * friction, vy * 0.98D, motion.f_82481_ * friction);
    }
}
