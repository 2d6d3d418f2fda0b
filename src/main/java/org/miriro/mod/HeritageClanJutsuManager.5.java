package org.miriro.mod;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public final class HeritageClanJutsuManager {
	private static final Map<UUID, Long> CHAKRA_REGEN_SUPPRESSION = new HashMap<>();
	private static final Map<UUID, BirchSkinTask> BIRCH_SKINS = new HashMap<>();
	private static final Map<UUID, HarmonicFoundryTask> HARMONIC_FOUNDRIES = new HashMap<>();

	private interface Task { ServerLevel level(); boolean tick(); boolean belongs(UUID player); default void cleanup() {} }

	private static double ninjutsuPower(ServerPlayer player) {
		int ninjutsu = Math.max(0, PlayerSkillData.get(player, SkillType.NINJUTSU));
		if (ninjutsu <= 100) return ninjutsu / 100.0;
		if (ninjutsu < 200) return 1.0 + (ninjutsu - 100) / 500.0;
		return Math.min(3.0, 1.0 + ninjutsu / 1000.0);
	}

	private static float scaledDamage(ServerPlayer player, float baseDamage) {
		return (float) (baseDamage * ninjutsuPower(player));
	}

	private static double germanFoundryMultiplier(ServerPlayer player) {
		HarmonicFoundryTask foundry = HARMONIC_FOUNDRIES.get(player.m_20148_());
		return foundry != null && foundry.active() ? 3.0 : 1.0;
	}

	private static MobEffectInstance hidden(MobEffect effect, int duration, int amplifier) {
		return new MobEffectInstance(effect, duration, amplifier, false, false, false);
	}

	private static void setSpeedModifier(LivingEntity entity, UUID id, String name, double amount) {
		AttributeInstance speed = entity.m_21051_(Attributes.f_22279_);
		if (speed == null) return;
		AttributeModifier old = speed.m_22111_(id);
		if (old != null) speed.m_22130_(old);
		speed.m_22118_(new AttributeModifier(id, name, amount, AttributeModifier.Operation.MULTIPLY_TOTAL));
	}

	private static void clearSpeedModifier(ServerLevel level, UUID entityId, UUID modifierId) {
		if (level.m_8791_(entityId) instanceof LivingEntity living) {
			AttributeInstance speed = living.m_21051_(Attributes.f_22279_);
			if (speed == null) return;
			AttributeModifier old = speed.m_22111_(modifierId);
			if (old != null) speed.m_22130_(old);
		}
	}

	private static void noTarget(ServerPlayer player) { player.m_5661_(ModText.text("message.no_valid_target"), true); }
	private static void burst(ServerLevel level, ParticleOptions particle, Vec3 center, int count, double spread) {
		level.m_8767_(particle, center.f_82479_, center.f_82480_, center.f_82481_, count, spread, spread, spread, 0.035);
	}
	private static void ring(ServerLevel level, ParticleOptions particle, Vec3 center, double radius, int count) {
		for (int i = 0; i < count; i++) {
			double angle = Math.PI * 2.0 * i / count;
			level.m_8767_(particle, center.f_82479_ + Math.cos(angle) * radius, center.f_82480_ + 0.1, center.f_82481_ + Math.sin(angle) * radius, 1, 0, 0, 0, 0);
		}
	}

	private static void windRing(ServerLevel level, Vec3 center, double radius, int count) {
		for (int i = 0; i < count; i++) {
			double angle = 6.2831855F * i / count;
			double x = center.f_82479_ + Math.cos(angle) * radius;
			double z = center.f_82481_ + Math.sin(angle) * radius;
			level.m_8767_(ModParticles.WIND_STREAK.get(), x, center.f_82480_ + 0.8, z, 1, 0.12, 0.45, 0.12, 0.02);
		}
	}

	private static void prismRing(ServerLevel level, Vec3 center, double radius, int count) {
		for (int i = 0; i < count; i++) {
			double angle = 6.2831855F * i / count;
			double x = center.f_82479_ + Math.cos(angle) * radius;
			double z = center.f_82481_ + Math.sin(angle) * radius;
			level.m_8767_(ModParticles.PRISM_GLINT.get(), x, center.f_82480_, z, 1, 0.08, 0.08, 0.08, 0);
		}
	}

	private static Entity projectileOwner(Entity projectile) {
		if (projectile instanceof Projectile vanilla) return vanilla.m_19749_();
		if (projectile instanceof AbstractJutsuProjectileEntity jutsu) return jutsu.getOwnerEntity();
		return null;
	}

	private static boolean isProjectile(Entity entity) {
		return entity instanceof Projectile || entity instanceof AbstractJutsuProjectileEntity;
	}

	private static void discardAttachedFx(ServerLevel level, UUID owner, int effect) {
		for (Entity entity : level.m_8583_()) {
			if (entity instanceof RosterJutsuFxEntity fx && fx.effect() == effect) {
				Entity linked = fx.linkedEntity();
				if (linked != null && linked.m_20148_().equals(owner)) fx.m_146870_();
			}
		}
	}

	private static double segmentDistance(Vec3 point, Vec3 a, Vec3 b) {
		Vec3 ab = b.m_82546_(a);
		double length = ab.m_82556_();
		if (length < 0.00001) return point.m_82554_(a);
		double t = Mth.m_14008_(point.m_82546_(a).m_82526_(ab) / length, 0.0, 1.0);
		return point.m_82554_(a.m_82549_(ab.m_82490_(t)));
	}

	private abstract static class OwnedTask implements Task {
		final ServerLevel level; final UUID owner; final long expires;
		OwnedTask(ServerPlayer owner, long expires) { this.level = owner.m_284548_(); this.owner = owner.m_20148_(); this.expires = expires; }
		@Override public ServerLevel level() { return level; }
		@Override public boolean belongs(UUID player) { return owner.equals(player); }
		ServerPlayer caster() { return level.m_7654_().m_6846_().m_11259_(owner); }
		boolean active() { ServerPlayer player = caster(); return player != null && player.m_6084_() && level.m_46467_() < expires; }
	}

	private static final class GroundnoteTask extends OwnedTask {
		private final Vec3 start, direction; private final double multiplier; private final Set<UUID> hit = new HashSet<>(); private int step;
		GroundnoteTask(ServerPlayer owner, double multiplier, long started) {
			super(owner, started + (long) (18.0 * multiplier));
			this.multiplier = multiplier;
			this.start = owner.m_20182_();
			this.direction = horizontalLook(owner);
		}
		public boolean tick() {
			ServerPlayer caster = caster();
			if (caster == null || !caster.m_6084_() || step > (int) (10.0 * multiplier)) return false;
			Vec3 raw = start.m_82549_(direction.m_82490_(step + 1));
			BlockPos ground = findGround(level, BlockPos.m_274446_(raw));
			if (Math.abs(ground.m_123342_() + 1 - raw.f_82480_) > 1.4) return false;
			Vec3 point = Vec3.m_82539_(ground.m_7494_());
			ring(level, ModParticles.RESONANCE_RING.get(), point, 0.7 * multiplier, 10);
			for (LivingEntity target : enemies(caster, point, 1.25 * multiplier)) {
				if (hit.add(target.m_20148_())) {
					// Sprinting targets take extra damage
					float damage = scaledDamage(caster, (float) ((target.m_20142_() ? 7.5F : 6.0F) * multiplier));
					target.m_6469_(caster.m_269291_().m_269075_(caster), damage);
					target.m_20256_(target.m_20184_().m_82490_(0.25).m_82520_(0, 0.18 * multiplier, 0)); target.f_19812_ = true;
				}
			}
			step++;
			return step <= (int) (10.0 * multiplier);
		}
	}

	private static final class HarmonicLatticeTask extends OwnedTask {
		private final Vec3 center; private final double radius; private final Vec3[] nodes = new Vec3[3];
		private final Map<UUID, Vec3> last = new HashMap<>(); private final Set<UUID> trapped = new HashSet<>();
		HarmonicLatticeTask(ServerPlayer owner, Vec3 center, double radius, long expires) {
			super(owner, expires); this.center = center; this.radius = radius;
			for (int i = 0; i < 3; i++) { double angle = i * Math.PI * 2 / 3; nodes[i] = center.m_82520_(Math.cos(angle) * radius, 0.1, Math.sin(angle) * radius); }
		}
		public boolean tick() {
			ServerPlayer caster = caster(); if (caster == null || !caster.m_6084_() || level.m_46467_() >= expires) return false;
			long now = level.m_46467_();
			if (now % 4 == 0) for (int i = 0; i < 3; i++) {
				ring(level, ModParticles.RESONANCE_SPARK.get(), nodes[i], 0.35, 6);
				for (int j = 0; j < 8; j++) { double t = j / 7.0; Vec3 p = nodes[i].m_165921_(nodes[(i + 1) % 3], t); level.m_8767_(ModParticles.RESONANCE_RING.get(), p.f_82479_, p.f_82480_ + 0.2, p.f_82481_, 1, 0, 0, 0, 0); }
			}
			for (LivingEntity target : enemies(caster, center, radius + 2.0)) {
				Vec3 current = target.m_20182_();
				last.put(target.m_20148_(), current);
				Vec3 horizontalOut = current.m_82546_(center).m_82542_(1, 0, 1);
				double horizontal = horizontalOut.m_82553_();
				double vertical = Math.abs(current.f_82480_ - center.f_82480_);
				if (horizontal <= radius && vertical <= radius) trapped.add(target.m_20148_());
				// Trapped targets nearing the edge are pulled back inside the lattice
				if (trapped.contains(target.m_20148_()) && (horizontal > radius * 0.86 || vertical > radius * 0.86)) {
					Vec3 boundary = horizontalOut.m_82556_() < 0.001 ? center : center.m_82549_(horizontalOut.m_82541_().m_82490_(Math.min(horizontal, radius * 0.84)));
					double y = Mth.m_14008_(current.f_82480_, center.f_82480_ - radius * 0.84, center.f_82480_ + radius * 0.84);
					target.m_6021_(boundary.f_82479_, y, boundary.f_82481_);
					Vec3 inward = center.m_82546_(current).m_82541_();
					target.m_20256_(target.m_20184_().m_82490_(0.35).m_82549_(inward.m_82490_(0.16)));
					target.f_19812_ = true;
				}
			}
			return true;
		}
	}

	private static final class ClockheartTask extends OwnedTask { final Vec3 center; final double radius, pull;
		ClockheartTask(ServerPlayer owner, Vec3 center, double radius, double pull, long expires) { super(owner,expires);this.center=center;this.radius=radius;this.pull=pull; }
		public boolean tick(){ if(!active())return false; ServerPlayer p=caster(); if(p==null)return false; long now=level.m_46467_(); if(now%3==0) ring(level,ModParticles.RESONANCE_RING.get(),center,radius,20);
			for(LivingEntity target:enemies(p,center,radius)){ Vec3 toward=center.m_82546_(target.m_20182_()).m_82542_(1,0,1); if(toward.m_82556_()>.2){ double distance=Math.sqrt(toward.m_82556_()); double strength=pull*(0.75+1.25*(1.0-Mth.m_14008_(distance/radius,0,1))); Vec3 m=target.m_20184_(); target.m_20334_(m.f_82479_*.94+toward.m_82541_().f_82479_*strength,m.f_82480_,m.f_82481_*.94+toward.m_82541_().f_82481_*strength); target.f_19812_=true; } } return true; }
	}

	private static final class BellArrayTask extends OwnedTask { final Vec3 center; final Map<UUID,Vec3> previous=new HashMap<>(); final Map<UUID,Integer> noise=new HashMap<>(); final double multiplier;
		BellArrayTask(ServerPlayer owner,Vec3 center,double multiplier,long expires){super(owner,expires);this.center=center;this.multiplier=multiplier;}
		void observeCast(ServerPlayer player){ if(player.m_20182_().m_82557_(center)<=100.0*multiplier*multiplier&&!isAlly(caster(),player))noise.merge(player.m_20148_(),3,Integer::sum); }
		public boolean tick(){ ServerPlayer caster=caster(); if(caster==null||!caster.m_6084_()||level.m_46467_()>=expires)return false; long now=level.m_46467_();
			if(now%20==0){ for(int i=0;i<5;i++){ double a=i*Math.PI*2/5; Vec3 bell=center.m_82520_(Math.cos(a)*8*multiplier,1,Math.sin(a)*8*multiplier); ring(level,ModParticles.AMBER_FRAGMENT.get(),bell,.65*multiplier,12); for(ServerPlayer listener:level.m_6443_(ServerPlayer.class,new AABB(bell,bell).m_82400_(10),LivingEntity::m_6084_)){double distance=Math.sqrt(listener.m_20238_(bell));float attenuation=(float)Math.max(.6,1-.2*Math.floor(distance/5));float volume=isAlly(caster,listener)?attenuation*.1F:attenuation*4.0F;listener.m_6330_(ModSounds.BLACK_FOREST_BELL.get(),SoundSource.PLAYERS,volume,.82F);} for(LivingEntity target:enemies(caster,bell,10)){target.m_6469_(caster.m_269291_().m_269075_(caster),scaledDamage(caster,(float)(4*multiplier)));CHAKRA_REGEN_SUPPRESSION.put(target.m_20148_(),now+(long)(40L*multiplier));}} }
			// Moving enemies build up noise; enough of it triggers a heavy strike
			if(now%5==0)for(LivingEntity e:enemies(caster,center,18*multiplier)){Vec3 old=previous.put(e.m_20148_(),e.m_20182_()); if(old!=null&&(e.m_20142_()||e.m_20182_().m_82557_(old)>0.8||!e.m_20096_())){int score=noise.merge(e.m_20148_(),1,Integer::sum);if(score>=5){ e.m_6469_(caster.m_269291_().m_269075_(caster),scaledDamage(caster,(float)(12*multiplier)));CHAKRA_REGEN_SUPPRESSION.put(e.m_20148_(),now+(long)(80L*multiplier));e.m_20256_(e.m_20184_().m_82520_((level.f_46441_.m_188500_()-.5)*.25*multiplier,0,(level.f_46441_.m_188500_()-.5)*.25*multiplier));noise.put(e.m_20148_(),0);}}}
			return true; }
	}

	private static final class HarmonicFoundryTask extends OwnedTask { HarmonicFoundryTask(ServerPlayer owner,long expires){super(owner,expires);} void observeChakra(ServerPlayer user,int spent){}
		boolean recast(ServerPlayer player){return true;}
		public boolean tick(){ if(!active())return false; ServerPlayer p=caster(); if(p==null)return false; long now=level.m_46467_(); if(now%20==0&&!consumeRawChakra(p,40))return false; if(now%2==0){double base=now*0.18;for(int i=0;i<6;i++){double a=base+i*Math.PI/3;double r=1.0+(i%2)*0.55;Vec3 star=p.m_20182_().m_82520_(Math.cos(a)*r,0.35+(i%3)*0.7,Math.sin(a)*r);level.m_8767_(ModParticles.RESONANCE_SPARK.get(),star.f_82479_,star.f_82480_,star.f_82481_,2,0.04,0.04,0.04,0);}} return true; }
		@Override public void cleanup(){HARMONIC_FOUNDRIES.remove(owner,this);}
	}

	private static final class RimeglassTask extends OwnedTask { final Vec3 center; final Map<UUID,Integer> hits=new HashMap<>(); final long started; int wave;
		RimeglassTask(ServerPlayer owner,Vec3 center,long started){super(owner,started+38);this.center=center;this.started=started;}
		// Shards fall around the center spaced by the golden angle
		public boolean tick(){ ServerPlayer p=caster(); if(p==null||!p.m_6084_())return false; long age=level.m_46467_()-started; if(age<16){ring(level,ModParticles.FROST_MOTE.get(),center,1.6,14);return true;} if(wave<6&&age>=16+wave*3){double a=wave*2.399963;Vec3 shard=center.m_82520_(Math.cos(a)*1.5,4,Math.sin(a)*1.5);for(int i=0;i<7;i++)level.m_8767_(ModParticles.RIMEGLASS_SHARD.get(),shard.f_82479_,shard.f_82480_-i*.65,shard.f_82481_,2,.08,.08,.08,0);Vec3 hit=shard.m_82520_(0,-4,0);for(LivingEntity target:enemies(p,hit,1.6)){if(hits.merge(target.m_20148_(),1,Integer::sum)<=2){target.m_6469_(p.m_269291_().m_269075_(p),scaledDamage(p,7));target.m_7292_(hidden(MobEffects.f_19597_,40,0));}}wave++;} return wave<6||age<36; }
	}

	private static final class BirchSkinTask extends OwnedTask { boolean used; BirchSkinTask(ServerPlayer owner,long expires){super(owner,expires);} boolean absorb(LivingHurtEvent event){ if(used||!active()||event.getAmount()<3f)return false; used=true; event.setAmount(event.getAmount()*.75f); ServerPlayer p=caster(); if(p!=null)PlayerSkillData.restoreChakra(p,Mth.m_14045_(Mth.m_14167_(event.getAmount()),8,12)); burst(level,ModParticles.FROST_MOTE.get(),event.getEntity().m_20182_().m_82520_(0,1,0),25,.5);return false;} public boolean tick(){return active()&&!used;} @Override public void cleanup(){BIRCH_SKINS.remove(owner,this);} }
}
