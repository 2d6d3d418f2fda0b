/*
 * Runs a mind-trap ability on the server. The caster aims at or locks onto a living target and a
 * per-caster cooldown is set. A player target gets a Session and is moved to an arena in the
 * illusion dimension, among wood clones of the target, each faced by two kunai-armed clones of the
 * caster. Any other living target only gets status effects. tickPlayer holds a trapped player
 * still every tick, tickLevel plays one strike round every 20 ticks and damages the target, and
 * end removes the session, discards its clones, tells the client and can send the player back.
 */
package org.miriro.mod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

public final class TsukuyomiManager {
	public static final ResourceKey<Level> TSUKUYOMI_DIMENSION = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("naruto_shinobi_nations", "tsukuyomi_dimension"));

	/**
	 * 18 * 200 = 3600 ticks, 180 seconds at 20 ticks per second; used both as the session length
	 * and as the effect length on non-player targets.
	 */
	private static final int DURATION_TICKS = 18 * 200;
	private static final float KUNAI_STRIKE_DAMAGE = 4F;
	/**
	 * spawnScene appends the attackers for each victim in order, so tickLevel pairs victim i with
	 * attackers 2i and 2i+1.
	 */
	private static final int ATTACKERS_PER_VICTIM = 2;
	/**
	 * 120 * 20 = 2400 ticks, stored as an absolute game time in the caster's persistent data.
	 */
	private static final int COOLDOWN_TICKS = 120 * 20;
	private static final String COOLDOWN_KEY = "MiriRoTsukuyomiCooldown";
	/**
	 * Keyed by target UUID, so a player can be in at most one session; castLocked ends any earlier
	 * one before storing a new one.
	 */
	private static final Map<UUID, Session> SESSIONS = new HashMap<>();

	private TsukuyomiManager() {
	}

	public static boolean cast(ServerPlayer caster) {
		// Aims up to 32 blocks; a null id from findTargetId ends in the no_target message inside
		// castLocked.
		return castLocked(caster, findTargetId(caster));
	}

	public static UUID findTargetId(ServerPlayer caster) {
		LivingEntity target = findTarget(caster, 32D);
		return target == null ? null : target.m_20148_();
	}

	public static boolean castLocked(ServerPlayer caster, UUID targetId) {
		long now = caster.m_284548_().m_46467_();
		// The stored value is the game time when the cooldown ends; for example 50 ticks left is
		// shown as "2.5" seconds.
		long remaining = caster.getPersistentData().m_128454_(COOLDOWN_KEY) - now;
		if (remaining > 0L) {
			caster.m_5661_(ModText.text("message.cooldown", String.format(Locale.ROOT, "%.1f", remaining / 20D)), true);
			return false;
		}

		// Searches every loaded level for the UUID, so a locked target that changed dimension can
		// still be found; it must still be alive and not a spectator.
		Entity locked = findServerEntity(caster.m_20194_(), targetId);
		LivingEntity target = locked instanceof LivingEntity living && living.m_6084_() && !living.m_5833_() ? living : null;
		if (target == null) {
			caster.m_5661_(ModText.text("message.tsukuyomi.no_target"), true);
			return false;
		}

		if (target instanceof ServerPlayer targetPlayer) {
			MinecraftServer server = caster.m_20194_();
			ServerLevel illusion = server == null ? null : server.m_129880_(TSUKUYOMI_DIMENSION);
			// The cooldown is written only after this check, so a cast that fails here costs
			// nothing.
			if (illusion == null) {
				caster.m_5661_(ModText.text("message.tsukuyomi.unavailable"), true);
				return false;
			}

			caster.getPersistentData().m_128356_(COOLDOWN_KEY, now + COOLDOWN_TICKS);
			// Ending any previous session first discards its clones and, with true, sends the
			// player back, so the return point read below is taken after that return.
			end(targetPlayer, true);
			// Each target gets its own arena strip along the X axis of the illusion dimension.
			int arena = Math.floorMod(targetPlayer.m_20148_().hashCode(), 128);
			Vec3 targetSpot = new Vec3(arena * 96D + 0.5D, 2D, -12.5D);
			// The expiry is taken from the illusion level's clock, which is the clock tickPlayer
			// reads while the player is there.
			Session session = new Session(caster.m_20148_(), targetPlayer.m_20148_(), targetPlayer.m_9236_().m_46472_(), targetPlayer.m_20182_(), targetPlayer.m_146908_(), targetPlayer.m_146909_(), targetSpot, illusion.m_46467_() + DURATION_TICKS, new ArrayList<>(), new ArrayList<>());
			SESSIONS.put(targetPlayer.m_20148_(), session);
			targetPlayer.m_8999_(illusion, targetSpot.f_82479_, targetSpot.f_82480_, targetSpot.f_82481_, 0F, 0F);
			targetPlayer.m_20256_(Vec3.f_82478_);
			spawnScene(illusion, caster, targetPlayer, session, arena * 96D);
			ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> targetPlayer), new ClientboundTsukuyomiPacket(true, DURATION_TICKS));
			illusion.m_6263_(null, targetSpot.f_82479_, targetSpot.f_82480_, targetSpot.f_82481_, SoundEvents.f_215762_, SoundSource.PLAYERS, 1.2F, 0.55F);
			return true;
		}

		// Non-players get no session, so tickPlayer and tickLevel never touch them; the effects
		// wear off by themselves.
		caster.getPersistentData().m_128356_(COOLDOWN_KEY, now + COOLDOWN_TICKS);
		target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, DURATION_TICKS, 10, false, true));
		target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, DURATION_TICKS, 4, false, true));
		target.m_7292_(new MobEffectInstance(MobEffects.f_216964_, DURATION_TICKS, 0, false, true));
		caster.m_284548_().m_8767_(ModParticles.SHARINGAN_TRACE.get(), target.m_20185_(), target.m_20186_() + 1D, target.m_20189_(), 80, 1D, 1.3D, 1D, 0.04D);
		return true;
	}

	public static void tickPlayer(ServerPlayer player) {
		Session session = SESSIONS.get(player.m_20148_());
		if (session == null) {
			return;
		}
		// Death or timeout ends with a return; leaving the dimension some other way ends without
		// one, because the player is already elsewhere.
		if (!player.m_6084_() || player.m_9236_().m_46467_() >= session.expiresAt()) {
			end(player, true);
			return;
		}
		if (!player.m_9236_().m_46472_().equals(TSUKUYOMI_DIMENSION)) {
			end(player, false);
			return;
		}
		// Position, velocity and fall distance are reset every tick to pin the player; the 10-tick
		// effects are renewed each tick, so they lapse shortly after the session ends.
		player.m_6021_(session.targetSpot().f_82479_, session.targetSpot().f_82480_, session.targetSpot().f_82481_);
		player.m_20256_(Vec3.f_82478_);
		player.f_19789_ = 0F;
		player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 10, 10, false, false));
		player.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 10, 128, false, false));
	}

	public static void tickLevel(ServerLevel level) {
		// Runs only in the illusion level, on game times that are multiples of 20, so once per
		// second.
		if (!level.m_46472_().equals(TSUKUYOMI_DIMENSION) || level.m_46467_() % 20L != 0L) {
			return;
		}
		// Iterates a copy because sessions are removed inside the loop.
		for (Session session : List.copyOf(SESSIONS.values())) {
			ServerPlayer target = level.m_7654_().m_6846_().m_11259_(session.target());
			if (target == null) {
				// The two-argument remove deletes the entry only if it still maps to this session;
				// an offline target loses the session and all its clones.
				SESSIONS.remove(session.target(), session);
				discardScene(level, session);
				continue;
			}
			// A target outside this level is left to tickPlayer, which ends its session.
			if (target.m_9236_() != level || session.clones().isEmpty()) {
				continue;
			}
			int struckVictimGroups = 0;
			for (int victimIndex = 0; victimIndex < session.clones().size(); victimIndex++) {
				Entity victimEntity = level.m_8791_(session.clones().get(victimIndex));
				if (!(victimEntity instanceof WoodCloneEntity victim)) {
					continue;
				}
				// For example, victimIndex 3 uses attackers 6 and 7; indexes past the list end are
				// skipped.
				int attackerStart = victimIndex * ATTACKERS_PER_VICTIM;
				int groupSwings = 0;
				for (int offset = 0; offset < ATTACKERS_PER_VICTIM; offset++) {
					int attackerIndex = attackerStart + offset;
					if (attackerIndex >= session.attackers().size()) {
						break;
					}
					Entity entity = level.m_8791_(session.attackers().get(attackerIndex));
					if (entity instanceof WoodCloneEntity attacker) {
						attacker.m_21563_().m_24960_(victim, 180F, 180F);
						attacker.m_21011_(InteractionHand.MAIN_HAND, true);
						groupSwings++;
					}
				}
				// A victim with no live attacker adds no damage and shows no particles.
				if (groupSwings == 0) {
					continue;
				}
				struckVictimGroups++;
				level.m_7605_(victim, (byte)2);
				Vec3 struckClone = victim.m_20191_().m_82399_();
				level.m_8767_(ModParticles.SHARINGAN_TRACE.get(), struckClone.f_82479_, struckClone.f_82480_, struckClone.f_82481_, 8, 0.25D, 0.5D, 0.25D, 0.015D);
			}
			if (struckVictimGroups > 0) {
				level.m_5594_(null, target.m_20183_(), SoundEvents.f_12316_, SoundSource.PLAYERS, 1.15F, 0.65F);
				// Damage grows with the struck groups: with all 20 groups live, 4 * 20 = 80 per
				// round.
				target.m_6469_(level.m_269111_().m_269425_(), KUNAI_STRIKE_DAMAGE * struckVictimGroups);
			}
		}
	}

	private static Entity findServerEntity(MinecraftServer server, UUID targetId) {
		if (server == null || targetId == null) {
			return null;
		}
		// Returns the first level that has the UUID.
		for (ServerLevel level : server.m_129785_()) {
			Entity entity = level.m_8791_(targetId);
			if (entity != null) {
				return entity;
			}
		}
		return null;
	}

	public static void clearPlayer(ServerPlayer target, boolean returnTarget) {
		end(target, returnTarget);
	}

	private static void spawnScene(ServerLevel level, ServerPlayer caster, ServerPlayer target, Session session, double centerX) {
		// Lays out 20 victims in 2 rows of 10, 3 blocks apart in X and 5 apart in Z. Index 13
		// gives row 1, column 3, x = centerX - 4.5 and z = 8. Its two attackers stand 1.3 further
		// along Z, 0.55 to each side.
		for (int index = 0; index < 20; index++) {
			int row = index / 10;
			int column = index % 10;
			double x = centerX - 13.5D + column * 3D;
			double z = 3D + row * 5D;
			WoodCloneEntity victim = makeClone(level, target, x, 2D, z, true);
			if (victim != null) {
				// This rotation replaces the yaw passed to makeClone.
				victim.m_146922_(0F);
				session.clones().add(victim.m_20148_());
			}
			WoodCloneEntity left = makeClone(level, caster, x - 0.55D, 2D, z + 1.3D, false);
			WoodCloneEntity right = makeClone(level, caster, x + 0.55D, 2D, z + 1.3D, false);
			if (left != null) {
				left.m_146922_(180F);
				equipKunai(left);
				session.attackers().add(left.m_20148_());
			}
			if (right != null) {
				right.m_146922_(180F);
				equipKunai(right);
				session.attackers().add(right.m_20148_());
			}
		}
	}

	/**
	 * Returns null when the entity type creates nothing; the caller then skips that slot, so the
	 * pairs in the lists shift.
	 */
	private static WoodCloneEntity makeClone(ServerLevel level, ServerPlayer owner, double x, double y, double z, boolean victim) {
		WoodCloneEntity clone = (WoodCloneEntity) ((EntityType<?>) ModEntities.WOOD_CLONE.get()).m_20615_(level);
		if (clone == null) {
			return null;
		}
		clone.m_21816_(owner.m_20148_());
		clone.m_7105_(true);
		clone.setShadowClone(true);
		clone.m_21557_(true);
		clone.m_20331_(true);
		clone.m_20225_(true);
		clone.m_7678_(x, y, z, victim ? 180F : 0F, 0F);
		level.m_7967_(clone);
		return clone;
	}

	private static void equipKunai(WoodCloneEntity clone) {
		clone.m_8061_(EquipmentSlot.MAINHAND, new ItemStack((ItemLike) ModItems.KUNAI.get()));
		clone.m_21409_(EquipmentSlot.MAINHAND, 0F);
	}

	private static void end(ServerPlayer target, boolean returnTarget) {
		// Removing first makes a second call for the same player do nothing.
		Session session = SESSIONS.remove(target.m_20148_());
		if (session == null) {
			return;
		}
		ServerLevel illusion = target.m_20194_() == null ? null : target.m_20194_().m_129880_(TSUKUYOMI_DIMENSION);
		if (illusion != null) {
			discardScene(illusion, session);
		}
		// The client is told the effect is over even when the player is not sent back.
		ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> target), new ClientboundTsukuyomiPacket(false, 0));
		if (returnTarget && target.m_20194_() != null) {
			ServerLevel destination = target.m_20194_().m_129880_(session.returnDimension());
			if (destination == null) {
				// Falls back to the server's main level when the saved dimension is no longer
				// loaded.
				destination = target.m_20194_().m_129783_();
			}
			target.m_8999_(destination, session.returnPosition().f_82479_, session.returnPosition().f_82480_, session.returnPosition().f_82481_, session.returnYaw(), session.returnPitch());
			target.m_20256_(Vec3.f_82478_);
			target.f_19789_ = 0F;
		}
	}

	private static void discardScene(ServerLevel illusion, Session session) {
		// Ids that no longer resolve, such as clones already removed or unloaded, are skipped.
		for (UUID id : session.clones()) {
			Entity entity = illusion.m_8791_(id);
			if (entity != null) {
				entity.m_146870_();
			}
		}
		for (UUID id : session.attackers()) {
			Entity entity = illusion.m_8791_(id);
			if (entity != null) {
				entity.m_146870_();
			}
		}
	}

	private static LivingEntity findTarget(ServerPlayer caster, double range) {
		// First casts a ray that stops at the first solid block, then looks for a living entity
		// along that shortened ray inside a box widened by 2.25 blocks.
		Vec3 eye = caster.m_146892_();
		Vec3 look = caster.m_20154_().m_82541_();
		Vec3 end = eye.m_82549_(look.m_82490_(range));
		BlockHitResult blockHit = caster.m_9236_().m_45547_(new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
		if (blockHit.m_6662_() != HitResult.Type.MISS) {
			end = blockHit.m_82450_();
		}
		AABB box = caster.m_20191_().m_82369_(look.m_82490_(range)).m_82400_(2.25D);
		EntityHitResult hit = ProjectileUtil.m_37287_(caster, eye, end, box, entity -> entity instanceof LivingEntity && entity != caster && !entity.m_5833_(), range * range);
		if (hit != null && hit.m_82443_() instanceof LivingEntity living) {
			return living;
		}
		// Fall back to the visible living entity closest to the look direction.
		LivingEntity best = null;
		double bestScore = Double.MAX_VALUE;
		for (LivingEntity candidate : caster.m_284548_().m_6443_(LivingEntity.class, caster.m_20191_().m_82400_(range), entity -> entity != caster && entity.m_6084_() && !entity.m_5833_())) {
			Vec3 toTarget = candidate.m_20191_().m_82399_().m_82546_(eye);
			double distance = toTarget.m_82553_();
			if (distance <= 0.01D || distance > range) {
				continue;
			}
			double dot = look.m_82526_(toTarget.m_82490_(1D / distance));
			if (dot < 0.94D || !caster.m_142582_(candidate)) {
				continue;
			}
			double score = distance * (2D - dot);
			if (score < bestScore) {
				bestScore = score;
				best = candidate;
			}
		}
		return best;
	}

	/**
	 * The return fields are captured when the session starts; clones and attackers are mutable
	 * lists that spawnScene fills and discardScene reads.
	 */
	private record Session(
			UUID caster,
			UUID target,
			ResourceKey<Level> returnDimension,
			Vec3 returnPosition,
			float returnYaw,
			float returnPitch,
			Vec3 targetSpot,
			long expiresAt,
			List<UUID> clones,
			List<UUID> attackers
	) {
	}
}
