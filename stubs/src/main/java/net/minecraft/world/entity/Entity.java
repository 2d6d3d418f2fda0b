// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// Here: an entity's real state (position, motion, rotation, id/UUID, level, box, tick count, removal, persistent and synched data, NBT save/load, teleport, dimension change).
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.ITeleporter;
import net.minecraftforge.event.entity.EntityEvent;

public abstract class Entity {
    public interface MoveFunction {
        void m_20372_(Entity passenger, double x, double y, double z);
    }

    public enum RemovalReason {
        KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION
    }

    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final EntityType<?> type;
    private Level level;
    private int id = NEXT_ID.getAndIncrement();
    private UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private float yRot;
    private float xRot;
    private EntityDimensions dimensions;
    private float eyeHeight;
    private AABB bb;
    private Pose pose = Pose.STANDING;
    private RemovalReason removalReason;
    private CompoundTag persistentData;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private boolean onGround;
    boolean noGravity;
    private boolean invulnerable;
    private boolean invisible;
    private boolean silent;
    private boolean sprinting;
    private boolean shiftKeyDown;
    private boolean swimming;
    private int remainingFireTicks;
    private int ticksFrozen;
    private Component customName;

    public final RandomSource f_19796_;
    public final SynchedEntityData f_19804_;
    public int f_19797_;
    public float f_19789_;
    public boolean f_19794_;
    public boolean f_19811_;
    public boolean f_19812_;
    public boolean f_19862_;
    public boolean f_19864_;
    public int f_19802_;
    public double f_19854_;
    public double f_19855_;
    public double f_19856_;
    public double f_19790_;
    public double f_19791_;
    public double f_19792_;
    public float f_19859_;
    public float f_19860_;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.f_19796_ = RandomSource.m_216335_(System.nanoTime() ^ ((long) id << 32));
        this.dimensions = type.m_20680_();
        this.eyeHeight = standingEye(this.dimensions);
        this.bb = makeBox();
        this.f_19804_ = new SynchedEntityData(this);
        this.m_8097_();
    }

    // ---- identity and level
    public EntityType<?> m_6095_() { return type; }
    public int m_19879_() { return id; }
    /** Host: the client's copy of a player takes the id of the server entity it shows. */
    public void setId(int id) { this.id = id; }
    public UUID m_20148_() { return uuid; }
    public void m_20084_(UUID uuid) { this.uuid = uuid; }
    public Level m_9236_() { return level; }
    public void m_284535_(Level level) { this.level = level; }
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }
    /**
     * The team is always null here, while the game looks the entity's name up in the level's
     * scoreboard.
     */
    public Object m_5647_() { return null; }
    public Component m_5446_() {
        if (customName != null) return customName;
        ResourceLocation key = ResourceLocation.m_135820_(type.toString());
        return Component.m_237115_("entity." + key.m_135827_() + "." + key.m_135815_());
    }
    public int m_146888_() { return ticksFrozen; }
    public void m_146917_(int ticks) { this.ticksFrozen = ticks; }
    public int m_146891_() { return 140; }
    public boolean m_7307_(Entity other) { return false; }
    public SoundSource m_5720_() { return SoundSource.NEUTRAL; }
    public MinecraftServer m_20194_() { return level.m_7654_(); }
    public RandomSource m_217043_() { return f_19796_; }
    public DamageSources m_269291_() { return level.m_269111_(); }
    public void m_213846_(Component message) { }
    public boolean m_5825_() { return type.m_20672_(); }
    public void m_6593_(Component name) { this.customName = name; }
    /**
     * Name visibility is dropped here, while the game stores it in the entity's synched data.
     */
    public void m_20340_(boolean visible) { }
    public int m_6062_() { return 300; }
    /**
     * The air supply is dropped here, while the game stores it in synched data.
     */
    public void m_20301_(int air) { }
    public boolean m_20310_(int level) { return false; }

    // ---- position, box, rotation
    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public int m_146903_() { return (int) Math.floor(x); }
    public int m_146904_() { return (int) Math.floor(y); }
    public int m_146907_() { return (int) Math.floor(z); }
    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    public BlockPos m_20183_() { return new BlockPos(m_146903_(), m_146904_(), m_146907_()); }
    public ChunkPos m_146902_() { return new ChunkPos(m_146903_() >> 4, m_146907_() >> 4); }
    public double m_20188_() { return y + eyeHeight; }
    public float m_20192_() { return eyeHeight; }
    public Vec3 m_146892_() { return new Vec3(x, m_20188_(), z); }
    public float m_20205_() { return dimensions.f_20377_; }
    public float m_20206_() { return dimensions.f_20378_; }
    public AABB m_20191_() { return bb; }
    public AABB m_6921_() { return bb.m_82400_(0.5D); }

    private AABB makeBox() {
        double hw = dimensions.f_20377_ / 2.0D;
        return new AABB(x - hw, y, z - hw, x + hw, y + dimensions.f_20378_, z + hw);
    }

    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.bb = makeBox();
    }
    public void m_146884_(Vec3 pos) { m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_); }
    public void m_6027_(double x, double y, double z) { m_7678_(x, y, z, yRot, xRot); }
    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6034_(x, y, z);
        f_19854_ = f_19790_ = x;
        f_19855_ = f_19791_ = y;
        f_19856_ = f_19792_ = z;
        m_146922_(yRot);
        m_146926_(xRot);
        f_19859_ = yRot;
        f_19860_ = xRot;
    }
    public void m_6021_(double x, double y, double z) { m_7678_(x, y, z, yRot, xRot); }
    public boolean m_264318_(ServerLevel level, double x, double y, double z, Set<?> flags, float yRot, float xRot) {
        if (level != this.level) {
            Entity moved = changeDimension(level, null);
            if (moved == null) return false;
        }
        m_7678_(x, y, z, yRot, xRot);
        return true;
    }

    public float m_146908_() { return yRot; }
    public float m_146909_() { return xRot; }
    public void m_146922_(float yRot) { this.yRot = yRot; }
    public void m_146926_(float xRot) { this.xRot = xRot; }
    public float m_6080_() { return yRot; }
    public void m_19884_(double dyRot, double dxRot) {
        m_146922_(yRot + (float) dyRot * 0.15F);
        m_146926_(Math.max(-90.0F, Math.min(90.0F, xRot + (float) dxRot * 0.15F)));
    }

    public Vec3 m_20154_() { return m_20252_(1.0F); }
    /**
     * The partial tick is ignored here, so the current rotation is always used, while the game
     * blends the previous and current pitch and yaw by that fraction.
     */
    public Vec3 m_20252_(float partialTick) {
        double yaw = Math.toRadians(-yRot) - Math.PI;
        double pitch = Math.toRadians(-xRot);
        double cp = -Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * cp, Math.sin(pitch), Math.cos(yaw) * cp);
    }

    public double m_20275_(double x, double y, double z) {
        double dx = this.x - x, dy = this.y - y, dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }
    public double m_20238_(Vec3 pos) { return m_20275_(pos.f_82479_, pos.f_82480_, pos.f_82481_); }
    public double m_20280_(Entity other) { return m_20275_(other.x, other.y, other.z); }
    public float m_20270_(Entity other) { return (float) Math.sqrt(m_20280_(other)); }

    public HitResult m_19907_(double distance, float partialTick, boolean fluids) {
        Vec3 eye = m_146892_();
        Vec3 end = eye.m_82549_(m_20252_(partialTick).m_82490_(distance));
        // The fluids flag is ignored, so fluids never stop the ray here, unlike the game, where
        // true lets any fluid block it.
        return level.m_45547_(new ClipContext(eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, this));
    }

    // ---- motion
    public Vec3 m_20184_() { return deltaMovement; }
    public void m_20256_(Vec3 motion) { this.deltaMovement = motion; }
    public void m_20334_(double x, double y, double z) { m_20256_(new Vec3(x, y, z)); }
    public void m_5997_(double x, double y, double z) { m_20256_(deltaMovement.m_82520_(x, y, z)); f_19812_ = true; }
    /**
     * The motion is added straight to the position with no block or entity collision and no change
     * to the ground flag, unlike the game's move.
     */
    public void m_6478_(MoverType type, Vec3 motion) { m_6034_(x + motion.f_82479_, y + motion.f_82480_, z + motion.f_82481_); }
    public boolean m_20096_() { return onGround; }
    public void m_6853_(boolean onGround) { this.onGround = onGround; }
    public void m_20242_(boolean noGravity) { this.noGravity = noGravity; }

    // ---- flags
    public boolean m_20147_() { return invulnerable; }
    public void m_20331_(boolean invulnerable) { this.invulnerable = invulnerable; }
    public boolean m_20145_() { return invisible; }
    public void m_6842_(boolean invisible) { this.invisible = invisible; }
    public void m_20225_(boolean silent) { this.silent = silent; }
    public boolean m_20142_() { return sprinting; }
    public void m_6858_(boolean sprinting) { this.sprinting = sprinting; }
    public boolean m_6144_() { return shiftKeyDown; }
    public void m_20260_(boolean shiftKeyDown) { this.shiftKeyDown = shiftKeyDown; }
    public boolean m_6069_() { return swimming; }
    public void m_20282_(boolean swimming) { this.swimming = swimming; }
    public boolean m_20069_() { return false; }
    public boolean m_20072_() { return false; }
    public boolean m_5833_() { return false; }
    public boolean m_6087_() { return false; }
    public boolean m_6097_() { return true; }
    public boolean m_7337_(Entity other) { return false; }
    public void m_7334_(Entity other) { }
    public void m_6123_(Player player) { }
    public SlotAccess m_141942_(int slot) { return SlotAccess.NULL; }
    // dropping items into the world: there are no item entities here, so the stack goes nowhere
    public void m_19983_(ItemStack stack) { }
    public void m_19998_(ItemLike item) { }
    public InteractionResult m_6096_(Player player, InteractionHand hand) { return InteractionResult.PASS; }
    public boolean m_6783_(double distanceSqr) { return true; }
    public boolean m_142391_() { return true; }
    public boolean m_6072_() { return true; }
    public void m_20254_(int seconds) { remainingFireTicks = Math.max(remainingFireTicks, seconds * 20); }
    public void m_20095_() { remainingFireTicks = 0; }
    public Pose m_20089_() { return pose; }
    public void m_20124_(Pose pose) { this.pose = pose; }

    // ---- size
    public EntityDimensions m_6972_(Pose pose) { return type.m_20680_(); }
    public void m_6210_() {
        EntityDimensions next = m_6972_(pose);
        EntityEvent.Size event = new EntityEvent.Size(this, pose, next, standingEye(next));
        MinecraftForge.EVENT_BUS.post(event);
        this.dimensions = event.getNewSize();
        this.eyeHeight = event.getNewEyeHeight();
        this.bb = makeBox();
    }
    private float standingEye(EntityDimensions dims) {
        return dims.f_20378_ * (this instanceof Player ? 0.9F : 0.85F);
    }

    // ---- removal
    public boolean m_6084_() { return removalReason == null; }
    public boolean m_213877_() { return removalReason != null; }
    public void m_146870_() { m_142687_(RemovalReason.DISCARDED); }
    public void m_142687_(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
        m_20153_();
        m_8127_();
    }

    // ---- riding
    public Entity m_20202_() { return vehicle; }
    public boolean m_20159_() { return vehicle != null; }
    public List<Entity> m_20197_() { return List.copyOf(passengers); }
    public boolean m_20363_(Entity passenger) { return passengers.contains(passenger); }
    protected boolean m_7310_(Entity passenger) { return passengers.isEmpty(); }
    public boolean m_7998_(Entity vehicle, boolean force) {
        if (vehicle == this || vehicle == this.vehicle) return false;
        if (!force && !vehicle.m_7310_(this)) return false;
        m_8127_();
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        return true;
    }
    public void m_8127_() {
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
    }
    public void m_20153_() {
        for (Entity passenger : List.copyOf(passengers)) passenger.m_8127_();
    }
    protected void m_19956_(Entity passenger, MoveFunction moveFunction) {
        moveFunction.m_20372_(passenger, x, y + dimensions.f_20378_ * 0.75D, z);
    }

    // ---- damage (living entities fill this in)
    public boolean m_6469_(DamageSource source, float amount) { return false; }

    // ---- ticking
    public void m_8119_() {
        f_19854_ = f_19790_ = x;
        f_19855_ = f_19791_ = y;
        f_19856_ = f_19792_ = z;
        f_19859_ = yRot;
        f_19860_ = xRot;
        f_19797_++;
        if (remainingFireTicks > 0) remainingFireTicks--;
        for (Entity passenger : List.copyOf(passengers)) {
            m_19956_(passenger, (p, px, py, pz) -> p.m_6034_(px, py, pz));
        }
    }

    // ---- synched data and packets
    protected void m_8097_() { }
    /**
     * Nothing happens here, while the game refreshes the dimensions when the pose value changes.
     */
    public void m_7350_(EntityDataAccessor<?> key) { }
    public Packet<ClientGamePacketListener> m_5654_() { return null; }

    // ---- save/load
    protected void m_7380_(CompoundTag tag) { }
    protected void m_7378_(CompoundTag tag) { }
    /**
     * The keys differ from the game's, which stores position, motion and rotation as the lists
     * Pos, Motion and Rotation and also writes fire, air and on-ground state and more.
     */
    public CompoundTag m_20240_(CompoundTag tag) {
        tag.m_128347_("X", x);
        tag.m_128347_("Y", y);
        tag.m_128347_("Z", z);
        tag.m_128347_("MotionX", deltaMovement.f_82479_);
        tag.m_128347_("MotionY", deltaMovement.f_82480_);
        tag.m_128347_("MotionZ", deltaMovement.f_82481_);
        tag.m_128350_("YRot", yRot);
        tag.m_128350_("XRot", xRot);
        tag.m_128350_("FallDistance", f_19789_);
        tag.m_128362_("UUID", uuid);
        tag.m_128379_("NoGravity", noGravity);
        tag.m_128379_("Invulnerable", invulnerable);
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_());
        m_7380_(tag);
        return tag;
    }
    public void m_20258_(CompoundTag tag) {
        m_6034_(tag.m_128459_("X"), tag.m_128459_("Y"), tag.m_128459_("Z"));
        deltaMovement = new Vec3(tag.m_128459_("MotionX"), tag.m_128459_("MotionY"), tag.m_128459_("MotionZ"));
        yRot = tag.m_128457_("YRot");
        xRot = tag.m_128457_("XRot");
        f_19789_ = tag.m_128457_("FallDistance");
        if (tag.m_128403_("UUID")) uuid = tag.m_128342_("UUID");
        noGravity = tag.m_128471_("NoGravity");
        invulnerable = tag.m_128471_("Invulnerable");
        if (tag.m_128441_("ForgeData")) persistentData = tag.m_128469_("ForgeData").m_6426_();
        m_7378_(tag);
    }

    // ---- dimension change (Forge)
    public Entity changeDimension(ServerLevel destination, ITeleporter teleporter) {
        // The same object moves to the destination level here and is never removed, while Forge's
        // base entity copies itself into a new entity there and removes the old one with the
        // changed-dimension reason; a null teleporter here just moves it.
        if (!(level instanceof ServerLevel current) || m_213877_()) return null;
        Function<Boolean, Entity> reposition = spawnPortal -> {
            m_8127_();
            m_20153_();
            this.level = destination;
            if (destination != current) destination.m_7967_(this);
            return this;
        };
        if (teleporter == null) return reposition.apply(false);
        return teleporter.placeEntity(this, current, destination, yRot, reposition);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + id + " " + type + " @ " + x + "," + y + "," + z + "]";
    }
}
