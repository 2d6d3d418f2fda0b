/*
 * Creates a clone entity that stands 1.8 units from its owner and mirrors the owner's movement for
 * a limited time. The private constructor fixes two anchors, the owner's position and the clone's
 * slot position, and each server-side update moves the clone to its anchor plus the owner's
 * displacement since then, turned by transformHorizontal for its formation slot. Rotation and
 * velocity are copied outside the f_46443_ check. The clone is removed when the owner can't be
 * resolved or fails m_6084_, when its lifetime ends, or when another living entity close by has
 * m_21324_(0.0F) above 0.05.
 */
package org.miriro.mod;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public final class MirageCloneEntity extends Entity {
    private static final EntityDataAccessor<Integer> OWNER_ID =
            SynchedEntityData.m_135353_(MirageCloneEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DURATION =
            SynchedEntityData.m_135353_(MirageCloneEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> FORMATION_INDEX =
            SynchedEntityData.m_135353_(MirageCloneEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Both anchors stay at Vec3.f_82478_ and anchorsReady stays false for clones built through the
     * public constructor, until the first server-side update captures them; the private
     * constructor and the tag read fill them directly.
     */
    private Vec3 ownerAnchor = Vec3.f_82478_;
    private Vec3 cloneAnchor = Vec3.f_82478_;
    private boolean anchorsReady;

    public MirageCloneEntity(EntityType<? extends MirageCloneEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    private MirageCloneEntity(ServerLevel level, LivingEntity owner, int formationIndex, int duration) {
        this(ModEntities.MIRAGE_CLONE.get(), level);
        this.f_19804_.m_135381_(OWNER_ID, owner.m_19879_());
        // DURATION is at least 20, so spawn(..., 5) still lasts until f_19797_ reaches 20.
        // FORMATION_INDEX is reduced to 0..2, so 4 becomes 1 and -1 becomes 2.
        this.f_19804_.m_135381_(DURATION, Math.max(20, duration));
        this.f_19804_.m_135381_(FORMATION_INDEX, Math.floorMod(formationIndex, 3));
        // The raw index is used here, but each slot adds a multiple of 2π/3, so index 4 lands
        // where 1 does and -1 where 2 does. Example with m_146908_() = 0: slot 0 gives offset (0,
        // 0, 1.8), slot 1 about (-1.56, 0, -0.90), slot 2 about (1.56, 0, -0.90), three points
        // 120° apart on a circle of radius 1.8.
        double angle = Math.toRadians(owner.m_146908_()) + formationIndex * Math.PI * 2.0 / 3.0;
        this.cloneAnchor = owner.m_20182_().m_82520_(-Math.sin(angle) * 1.8, 0.0, Math.cos(angle) * 1.8);
        this.ownerAnchor = owner.m_20182_();
        this.anchorsReady = true;
        this.m_6034_(this.cloneAnchor.f_82479_, this.cloneAnchor.f_82480_, this.cloneAnchor.f_82481_);
        this.m_146922_(owner.m_146908_());
    }

    public static void spawn(ServerLevel level, LivingEntity owner, int formationIndex, int duration) {
        level.m_7967_(new MirageCloneEntity(level, owner, formationIndex, duration));
    }

    public int ownerId() {
        return this.f_19804_.m_135370_(OWNER_ID);
    }

    @Override
    protected void m_8097_() {
        // These defaults hold until the private constructor or the tag read overwrites them; the
        // owner check in m_8119_ removes the clone whenever OWNER_ID does not resolve to a living
        // entity that passes m_6084_.
        this.f_19804_.m_135372_(OWNER_ID, -1);
        this.f_19804_.m_135372_(DURATION, 80);
        this.f_19804_.m_135372_(FORMATION_INDEX, 0);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        Entity owner = this.m_9236_().m_6815_(ownerId());
        // The check comes before any movement, and the early return keeps a removed clone from
        // being moved or emitting particles in the same update.
        if (!(owner instanceof LivingEntity living) || !living.m_6084_()
                || this.f_19797_ >= this.f_19804_.m_135370_(DURATION)) {
            m_146870_();
            return;
        }
        if (!this.m_9236_().f_46443_) {
            // Covers clones that arrive here without anchors, such as those from the public
            // constructor or a tag whose anchors_ready was false. The current positions become the
            // anchors, so mirroring starts from where both stand.
            if (!anchorsReady) {
                ownerAnchor = living.m_20182_();
                cloneAnchor = m_20182_();
                anchorsReady = true;
            }
            // Mirror the owner's displacement since spawning around the clone's own anchor
            Vec3 offset = living.m_20182_().m_82546_(ownerAnchor);
            Vec3 mirror = transformHorizontal(offset, this.f_19804_.m_135370_(FORMATION_INDEX));
            // Only the horizontal part is turned, and y is taken from offset unchanged. Example:
            // if the owner rises 2 while moving 3 along x, a slot 0 clone ends at cloneAnchor +
            // (-3, 2, 0).
            Vec3 target = cloneAnchor.m_82520_(mirror.f_82479_, offset.f_82480_, mirror.f_82481_);
            this.m_6034_(target.f_82479_, target.f_82480_, target.f_82481_);
        }
        this.m_146922_(living.m_146908_());
        this.m_146926_(living.m_146909_());
        // This runs whether or not f_46443_ is set, turning the owner's velocity by the same slot
        // rule with its y kept, so the clone's motion stays in line with its mirrored position.
        Vec3 movement = living.m_20184_();
        Vec3 clone = transformHorizontal(movement, this.f_19804_.m_135370_(FORMATION_INDEX));
        this.m_20334_(clone.f_82479_, movement.f_82480_, clone.f_82481_);
        if (!this.m_9236_().f_46443_ && this.m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ModParticles.MIRAGE_DUST.get(), this.m_20185_(), this.m_20186_() + 0.9,
                    this.m_20189_(), 2, 0.18, 0.45, 0.18, 0.01);
            // The clone dissolves as soon as a nearby creature other than the owner is mid-swing
            boolean heatNearby = serverLevel.m_6443_(
                            LivingEntity.class,
                            this.m_20191_().m_82400_(1.2),
                            entity -> entity != living && entity.m_6084_())
                    .stream()
                    .anyMatch(entity -> entity.m_21324_(0.0F) > 0.05F);
            // The search uses the clone's box grown by 1.2 on each side, and the filter leaves out
            // the owner, so the owner's own m_21324_ value never removes its clone. On a match, 18
            // MIRAGE_HEAT particles are emitted instead of only the 2 MIRAGE_DUST ones sent on
            // each update.
            if (heatNearby) {
                serverLevel.m_8767_(ModParticles.MIRAGE_HEAT.get(), this.m_20185_(),
                        this.m_20186_() + 0.9, this.m_20189_(), 18, 0.45, 0.8, 0.45, 0.04);
                m_146870_();
            }
        }
    }

    // Rotates or flips the horizontal part of a vector according to the clone's slot in the formation
    private static Vec3 transformHorizontal(Vec3 movement, int formationIndex) {
        // The returned y is always 0, so callers supply their own y. For input (1, y, 0): slot 0
        // gives (-1, 0, 0), slot 1 gives (0, 0, 1), slot 2 gives (0, 0, -1); floorMod sends
        // negative indices into these three cases too.
        return switch (Math.floorMod(formationIndex, 3)) {
            case 0 -> new Vec3(-movement.f_82479_, 0.0, -movement.f_82481_);
            case 1 -> new Vec3(-movement.f_82481_, 0.0, movement.f_82479_);
            default -> new Vec3(movement.f_82481_, 0.0, -movement.f_82479_);
        };
    }

    @Override public boolean m_6087_() { return false; }
    @Override public boolean m_6097_() { return false; }
    @Override public boolean m_7337_(Entity other) { return false; }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // Keys match those written in m_7380_. The anchors are stored as separate doubles, so a
        // reloaded clone keeps mirroring around the same points instead of capturing new ones.
        this.f_19804_.m_135381_(OWNER_ID, tag.m_128451_("owner_id"));
        this.f_19804_.m_135381_(DURATION, tag.m_128451_("duration"));
        this.f_19804_.m_135381_(FORMATION_INDEX, tag.m_128451_("formation_index"));
        ownerAnchor = new Vec3(tag.m_128459_("owner_anchor_x"), tag.m_128459_("owner_anchor_y"),
                tag.m_128459_("owner_anchor_z"));
        cloneAnchor = new Vec3(tag.m_128459_("clone_anchor_x"), tag.m_128459_("clone_anchor_y"),
                tag.m_128459_("clone_anchor_z"));
        anchorsReady = tag.m_128471_("anchors_ready");
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("owner_id", ownerId());
        tag.m_128405_("duration", this.f_19804_.m_135370_(DURATION));
        tag.m_128405_("formation_index", this.f_19804_.m_135370_(FORMATION_INDEX));
        tag.m_128347_("owner_anchor_x", ownerAnchor.f_82479_);
        tag.m_128347_("owner_anchor_y", ownerAnchor.f_82480_);
        tag.m_128347_("owner_anchor_z", ownerAnchor.f_82481_);
        tag.m_128347_("clone_anchor_x", cloneAnchor.f_82479_);
        tag.m_128347_("clone_anchor_y", cloneAnchor.f_82480_);
        tag.m_128347_("clone_anchor_z", cloneAnchor.f_82481_);
        tag.m_128379_("anchors_ready", anchorsReady);
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
