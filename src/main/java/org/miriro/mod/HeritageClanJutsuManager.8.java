package org.miriro.mod;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public final class HeritageClanJutsuManager {
    private static final TagKey<Block> ERGENEKON_BREAKABLE = TagKey.m_203882_(
            Registries.f_256747_,
            ResourceLocation.fromNamespaceAndPath("naruto_shinobi_nations", "ergenekon_breakable")
    );

    private interface Task { ServerLevel level(); boolean tick(); boolean belongs(UUID player); default void cleanup() {} }

    private static final class SanctuaryTask implements Task {
        private final ServerLevel level; private final UUID owner; private final Vec3 center; private final long expires; private final int tier;
        private final double archRadius, barrierRadius, protectionRadiusSqr; private float health;
        private final List<UUID> arches = new ArrayList<>(); private UUID healingHerald;

        private SanctuaryTask(ServerLevel level, UUID owner, Vec3 center, long expires, int tier) {
            this.level=level; this.owner=owner; this.center=center; this.expires=expires; this.tier=tier;
            this.archRadius=tier==3?540.0:tier==2?54.0:5.4;
            this.barrierRadius=tier==3?625.0:tier==2?62.5:6.25;
            this.protectionRadiusSqr=tier==3?600*600:tier==2?60*60:6*6;
            health=tier==3?560_000f:tier==2?56_000f:700f;
            for (int i=0;i<7;i++) {
                double angle=Math.PI*2*i/7.0;
                int fixedTicks = tier==3 ? 90000 : tier==2 ? 9000 : 900;
            RosterJutsuFxEntity arch=RosterJutsuFxEntity.spawnAt(level, tier==3?192:tier==2?191:179,
                        center.m_82520_(Math.cos(angle)*archRadius,0,Math.sin(angle)*archRadius), fixedTicks);
                arch.m_146922_((float) Math.toDegrees(-angle));
                arches.add(arch.m_20148_());
            }
            if (tier==3) {
                RosterJutsuFxEntity herald = RosterJutsuFxEntity.spawnAt(level,193,center,90000);
                healingHerald=herald.m_20148_();
            }
        }
        @Override public ServerLevel level(){return level;}
        @Override public boolean belongs(UUID p){return owner.equals(p);}
        @Override public boolean tick() {
            if (level.m_46467_()>=expires || health<=0) return false;
            ServerPlayer p=level.m_7654_().m_6846_().m_11259_(owner); if (p==null||!p.m_6084_()) return false;
            // Tier 3 drains chakra every tick; lower tiers pay once per second.
            int consumeChakra = tier==3 ? 50 : (level.m_46467_()%20L==0L ? (tier==2 ? 100 : 10) : 0);
            if (consumeChakra>0 && !consumeRawChakra(p,consumeChakra)) { p.m_5661_(ModText.text("message.not_enough_chakra"), true); return false; }
            absorbIncomingProjectiles();
            if (tier==3 && level.m_46467_()%5L==0L) healSupremeSanctuary(p);
            int particleInterval = tier >= 2 ? 10 : 4;
            if (level.m_46467_()%particleInterval==0L) {
                ring(level, ModParticles.OLIVE_TRAIL.get(), center, archRadius + (tier>=2 ? 2.0 : 0.2), tier==3 ? 280 : tier==2 ? 140 : 28);
                for (int i=0;i<7;i++) {
                    double angle=Math.PI*2*i/7.0, next=Math.PI*2*(i+1)/7.0;
                    double linkHeight = tier==3 ? 200.0 : tier==2 ? 20.0 : 2.0;
                    Vec3 from = center.m_82520_(Math.cos(angle)*archRadius,linkHeight,Math.sin(angle)*archRadius);
                    Vec3 to = center.m_82520_(Math.cos(next)*archRadius,linkHeight,Math.sin(next)*archRadius);
                    int linkSteps = tier==3 ? 140 : tier==2 ? 70 : 7;
                    for (int step=1; step<=linkSteps; step++) {
                        Vec3 point = from.m_165921_(to, step / (double) (linkSteps + 1));
                        level.m_8767_(ModParticles.BLUE_TENKETSU_DOT.get(), point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.025, 0.025, 0.025, 0.0);
                    }
                }
            }
            return true;
        }
        private void healSupremeSanctuary(ServerPlayer p) {
            Vec3 hand = center.m_82520_(0,2.4,0);
            for (Entity entity: level.m_8583_()) {
                if (!(entity instanceof LivingEntity living) || !living.m_6084_() || living.m_20182_().m_82557_(center)>protectionRadiusSqr || !isAlly(p,living)) continue;
                Vec3 direction = living.m_20191_().m_82399_().m_82546_(hand);
                if (direction.m_82556_()<0.0001) direction = new Vec3(0,1,0);
                ClanProjectileEntity leaf=spawnProjectile(p,direction,"supreme_healing_olive_leaf",4.2,0,0,living,false);
                leaf.m_6034_(hand.f_82479_,hand.f_82480_,hand.f_82481_);
            }
        }

        private void absorbIncomingProjectiles() {
            ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(this.owner);
            if (owner == null) return;
            for (Entity entity : level.m_8583_()) {
                if (!isProjectileEntity(entity) || entity.m_20182_().m_82557_(center) > barrierRadius * barrierRadius) continue;
                LivingEntity thrower = projectileOwner(entity);
                if (thrower != null && isAlly(owner, thrower)) continue;
                float absorbed = entity instanceof AbstractJutsuProjectileEntity jutsu ? jutsu.absorptionDamage() : entity instanceof FireDragonProjectileEntity ? 28.0f : entity instanceof FireNovaShardEntity ? 5.0f : 8.0f;
                takeBarrierDamage(absorbed, entity.m_20182_());
                entity.m_146870_();
                if (health <= 0) return;
            }
        }

        private boolean isProjectileEntity(Entity entity) {
            return entity instanceof Projectile || entity instanceof AbstractJutsuProjectileEntity || entity instanceof FireNovaShardEntity;
        }

        private LivingEntity projectileOwner(Entity entity) {
            if (entity instanceof AbstractJutsuProjectileEntity jutsu) return jutsu.getOwnerEntity();
            if (entity instanceof Projectile projectile && projectile.m_19749_() instanceof LivingEntity living) return living;
            if (entity instanceof FireNovaShardEntity shard) return shard.getOwnerEntity();
            return null;
        }

        private boolean protects(LivingEntity entity) {
            if (health <= 0 || entity.m_20182_().m_82557_(center) > protectionRadiusSqr) return false;
            ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(this.owner);
            return owner != null && isAlly(owner, entity);
        }

        private void takeBarrierDamage(float amount, Vec3 position) {
            health -= Math.max(1.0f, amount);
            burst(level, ModParticles.OLIVE_IMPACT.get(), position, 24, 0.75);
            if (health <= 0) burst(level, ModParticles.OLIVE_IMPACT.get(), center.m_82520_(0,1.5,0), 80, 3.0);
        }

        private boolean absorbJutsuProjectile(AbstractJutsuProjectileEntity projectile, LivingEntity target, float damage) {
            if (!protects(target)) return false;
            takeBarrierDamage(damage, projectile.m_20182_());
            return true;
        }

        private void absorbVanillaProjectile(LivingHurtEvent event) {
            if (event.isCanceled() || health <= 0 || event.getEntity().m_20182_().m_82557_(center) > protectionRadiusSqr || !protects(event.getEntity())) return;
            Entity source=event.getSource().m_7640_();
            if (!(source instanceof Projectile)) return;
            event.setCanceled(true);
            takeBarrierDamage(event.getAmount(), source.m_20182_());
            source.m_146870_();
        }
        @Override public void cleanup() {
            for (UUID id:arches){Entity arch=level.m_8791_(id); if(arch!=null)arch.m_146870_();} arches.clear();
            if (healingHerald!=null){Entity herald=level.m_8791_(healingHerald); if(herald!=null)herald.m_146870_(); healingHerald=null;}
        }
    }

    private static final class NazarFocusTask implements Task {
        private final ServerLevel level; private final UUID owner,target; private final long expires;
        private final Set<UUID> forcedMobs=new HashSet<>();
        private NazarFocusTask(ServerLevel level,UUID owner,UUID target,long expires){this.level=level;this.owner=owner;this.target=target;this.expires=expires;}
        @Override public ServerLevel level(){return level;} @Override public boolean belongs(UUID p){return owner.equals(p)||target.equals(p);}
        @Override public boolean tick(){Entity raw=level.m_8791_(target);if(!(raw instanceof LivingEntity marked)||!marked.m_6084_()||level.m_46467_()>=expires)return false;marked.m_7292_(new MobEffectInstance(MobEffects.f_19619_,14,0,false,false,true));if(level.m_46467_()%10L==0L){
            for(NarutoNpcEntity npc: level.m_6443_(NarutoNpcEntity.class, marked.m_20191_().m_82400_(96), candidate -> candidate.m_6084_() && !isAllyToMarked(candidate,marked))){
                npc.m_6710_(marked); npc.m_21573_().m_5624_(marked,1.25); forcedMobs.add(npc.m_20148_());
            }
            for(Mob mob: level.m_6443_(Mob.class, marked.m_20191_().m_82400_(96), candidate -> candidate.m_6084_() && candidate!=marked && !(candidate instanceof NarutoNpcEntity) && !isAllyToMarked(candidate,marked))){
                mob.m_6710_(marked); mob.m_21573_().m_5624_(marked,1.25); forcedMobs.add(mob.m_20148_());
            }
        }return true;}
        @Override public void cleanup(){for(UUID id:forcedMobs){Entity entity=level.m_8791_(id);if(entity instanceof Mob mob&&mob.m_5448_()!=null&&target.equals(mob.m_5448_().m_20148_())){mob.m_6710_(null);mob.m_21573_().m_26573_();}}forcedMobs.clear();}
        private boolean isAllyToMarked(Mob mob,LivingEntity marked){if(mob.m_5647_()!=null&&mob.m_5647_()==marked.m_5647_())return true;if(marked instanceof ServerPlayer p)return VillageAffiliation.areProtectedAllies(level,p,mob);return false;}
    }

    private static final class ErgenekonWolfTask implements Task {
        private static final double STEP=0.85, MAX_DISTANCE=50.0; private static final int MAX_BLOCKS_PER_TICK=40;
        private final ServerLevel level; private final UUID owner,visualId; private final Vec3 direction; private final Set<UUID> struck=new HashSet<>(); private double travelled;
        private ErgenekonWolfTask(ServerLevel level,UUID owner,UUID visualId,Vec3 direction){this.level=level;this.owner=owner;this.visualId=visualId;this.direction=direction.m_82541_();}
        @Override public ServerLevel level(){return level;}@Override public boolean belongs(UUID p){return owner.equals(p);}
        // The wolf stops as soon as something it cannot break blocks its path.
        @Override public boolean tick(){ServerPlayer owner=level.m_7654_().m_6846_().m_11259_(this.owner);Entity raw=level.m_8791_(visualId);if(owner==null||!owner.m_6084_()||!(raw instanceof RosterJutsuFxEntity wolf)||travelled>=MAX_DISTANCE)return false;Vec3 horizontalNext=wolf.m_20182_().m_82549_(direction.m_82490_(Math.min(STEP,MAX_DISTANCE-travelled)));Vec3 next=new Vec3(horizontalNext.f_82479_,wolf.m_20186_(),horizontalNext.f_82481_);AABB body=new AABB(next.f_82479_-STEP,next.f_82480_,next.f_82481_-STEP,next.f_82479_+STEP,next.f_82480_+1.8,next.f_82481_+STEP);breakBlocks(owner,body);if(level.m_186434_(wolf,body).iterator().hasNext())return false;wolf.m_6034_(next.f_82479_,next.f_82480_,next.f_82481_);wolf.m_146922_((float)Math.toDegrees(Math.atan2(-direction.f_82479_,direction.f_82481_)));travelled+=STEP;for(LivingEntity target:level.m_6443_(LivingEntity.class,body.m_82400_(0.65),living->validEnemy(owner,living)&&struck.add(living.m_20148_()))){target.m_6469_(owner.m_269291_().m_269075_(owner),scaledDamage(owner,18));target.m_20256_(target.m_20184_().m_82549_(direction.m_82490_(1.4)).m_82520_(0,0.28,0));target.m_7292_(hidden(MobEffects.f_19613_,60,0));target.f_19812_=true;burst(level,ModParticles.TURK_WIND.get(),target.m_20182_().m_82520_(0,1,0),16,0.45);}if(wolf.f_19797_%2==0)burst(level,ModParticles.TURK_WIND.get(),next.m_82520_(0,0.7,0),6,0.5);return travelled<MAX_DISTANCE;}
        private void breakBlocks(ServerPlayer owner,AABB box){BlockPos min=BlockPos.m_274561_(box.f_82288_,box.f_82289_,box.f_82290_),max=BlockPos.m_274561_(box.f_82291_,box.f_82292_,box.f_82293_);int broken=0;for(BlockPos pos:BlockPos.m_121940_(min,max)){if(broken>=MAX_BLOCKS_PER_TICK)return;if(!level.m_46805_(pos)||!level.m_7966_(owner,pos)||level.m_7702_(pos)!=null)continue;BlockState state=level.m_8055_(pos);if(state.m_204336_(ERGENEKON_BREAKABLE)&&!state.m_60713_(Blocks.f_50080_)&&!state.m_60713_(Blocks.f_50752_)){level.m_46953_(pos,true,owner);broken++;}}}
        @Override public void cleanup(){Entity visual=level.m_8791_(visualId);if(visual!=null)visual.m_146870_();}
    }

    private static final class DashTask implements Task { private final ServerLevel level;private final UUID owner;private final Vec3 direction;private final double perTick;private final boolean tulpar;private int remaining;private DashTask(ServerLevel level,UUID owner,Vec3 direction,double distance,int ticks){this.level=level;this.owner=owner;this.direction=direction.m_82541_();perTick=distance/ticks;remaining=ticks;tulpar=distance>10;}@Override public ServerLevel level(){return level;}@Override public boolean belongs(UUID p){return owner.equals(p);}@Override public boolean tick(){ServerPlayer p=level.m_7654_().m_6846_().m_11259_(owner);if(p==null||!p.m_6084_()||remaining--<=0)return false;Vec3 step=direction.m_82490_(perTick);AABB moved=p.m_20191_().m_82383_(step);if(!level.m_45756_(p,moved))return false;Vec3 before=p.m_20182_();p.m_6478_(MoverType.SELF,step);if(p.m_20182_().m_82557_(before)<step.m_82556_()*0.16)return false;p.m_20256_(step.m_82490_(0.92));p.f_19812_=true;p.f_19864_=true;ParticleOptions dashParticle=PlayerShinobiData.hasClan(p,ShinobiClan.ENGLISH)?ModParticles.HART_WISP.get():(tulpar?ModParticles.TURK_WIND.get():ModParticles.JADE_SPARK.get());burst(level,dashParticle,p.m_20182_().m_82520_(0,1,0),tulpar?8:4,0.35);return true;}}

    private static final class VortexTask implements Task { private final ServerLevel level;private final UUID owner;private final Vec3 center;private final long expires;private VortexTask(ServerLevel level,UUID owner,Vec3 center,long expires){this.level=level;this.owner=owner;this.center=center;this.expires=expires;}@Override public ServerLevel level(){return level;}@Override public boolean belongs(UUID p){return owner.equals(p);}@Override public boolean tick(){ServerPlayer p=level.m_7654_().m_6846_().m_11259_(owner);long now=level.m_46467_();if(p==null||now>=expires)return false;for(LivingEntity target:enemies(p,center,5)){Vec3 pull=center.m_82520_(0,1.2,0).m_82546_(target.m_20182_());if(pull.m_82556_()>0.05)target.m_20256_(target.m_20184_().m_82490_(0.5).m_82549_(pull.m_82541_().m_82490_(0.16)));if(now%20L==0)target.m_6469_(p.m_269291_().m_269075_(p),scaledDamage(p,3));target.f_19812_=true;if(expires-now<=2){target.m_20256_(target.m_20184_().m_82520_(0,0.95,0));target.f_19789_=0;}}if(now%3L==0)ring(level,ModParticles.JADE_SPARK.get(),center,4.2,18);return true;}}

    private static final class TigerRoarTask implements Task { private final ServerLevel level;private final UUID owner;private final long started;private boolean fired;private TigerRoarTask(ServerLevel level,UUID owner,long started){this.level=level;this.owner=owner;this.started=started;}@Override public ServerLevel level(){return level;}@Override public boolean belongs(UUID p){return owner.equals(p);}@Override public boolean tick(){ServerPlayer p=level.m_7654_().m_6846_().m_11259_(owner);if(p==null)return false;if(!fired&&level.m_46467_()>=started+8){coneDamage(p,18,0.58,scaledDamage(p,20),1.8,MobEffects.f_19613_);fired=true;burst(level,ModParticles.JADE_SPARK.get(),p.m_146892_().m_82549_(p.m_20154_().m_82490_(3)),40,1.2);}return!fired;}}
}
