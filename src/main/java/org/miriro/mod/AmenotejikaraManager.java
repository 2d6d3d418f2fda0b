/*
 * Server-side swap ability: the caster and an aimed entity exchange positions and velocities while
 * each keeps its own facing. A cast first checks the caster's Mangekyou type. findTarget then
 * picks the entity, first with an entity ray cut short at the first block hit, and otherwise with
 * a narrow cone search around the look direction. Field f_19789_ is zeroed on both parties after
 * the swap.
 */
package org.miriro.mod;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class AmenotejikaraManager {
    private static final double RANGE = 64.0D;

    private AmenotejikaraManager() {
    }

    public static boolean cast(ServerPlayer player) {
        // Only SASUKE_AMATERASU may cast; any other caster sees their own type named in the
        // message.
        if (!PlayerMangekyouData.hasType(player, MangekyouType.SASUKE_AMATERASU)) {
            player.m_5661_(ModText.text("message.mangekyou.wrong_family", PlayerMangekyouData.ensureType(player).displayComponent()), true);
            return false;
        }
        Entity target = findTarget(player);
        if (target == null) {
            player.m_5661_(ModText.text("message.amenotejikara.no_target"), true);
            return false;
        }

        // Every position, angle and motion is captured before either move, because after the
        // player moves, reads from the player would return the new values.
        Vec3 playerPosition = player.m_20182_();
        Vec3 targetPosition = target.m_20182_();
        float playerYaw = player.m_146908_();
        float playerPitch = player.m_146909_();
        float targetYaw = target.m_146908_();
        float targetPitch = target.m_146909_();
        Vec3 playerMotion = player.m_20184_();
        Vec3 targetMotion = target.m_20184_();

        player.m_6021_(targetPosition.f_82479_, targetPosition.f_82480_, targetPosition.f_82481_);
        // Rotations are reapplied after the move so each party keeps its own facing.
        player.m_146922_(playerYaw);
        player.m_146926_(playerPitch);
        player.m_20256_(targetMotion);

        if (target instanceof ServerPlayer targetPlayer) {
            targetPlayer.m_6021_(playerPosition.f_82479_, playerPosition.f_82480_, playerPosition.f_82481_);
        } else {
            target.m_6021_(playerPosition.f_82479_, playerPosition.f_82480_, playerPosition.f_82481_);
        }
        target.m_146922_(targetYaw);
        target.m_146926_(targetPitch);
        // Velocities are crossed, so each party gets the motion the other had before the swap.
        target.m_20256_(playerMotion);
        target.f_19789_ = 0.0F;
        player.f_19789_ = 0.0F;

        // Particle bursts mark both original spots, and the sound plays at the player's new
        // position.
        player.m_284548_().m_8767_(ParticleTypes.f_123760_, playerPosition.f_82479_, playerPosition.f_82480_ + 0.8D, playerPosition.f_82481_, 45, 0.7D, 0.9D, 0.7D, 0.12D);
        player.m_284548_().m_8767_(ParticleTypes.f_123760_, targetPosition.f_82479_, targetPosition.f_82480_ + 0.8D, targetPosition.f_82481_, 45, 0.7D, 0.9D, 0.7D, 0.12D);
        player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_11852_, SoundSource.PLAYERS, 1.1F, 1.35F);
        return true;
    }

    private static Entity findTarget(ServerPlayer player) {
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_().m_82541_();
        Vec3 end = eye.m_82549_(look.m_82490_(RANGE));
        // The block ray shortens the entity ray, so entities behind the first colliding block are
        // not picked.
        BlockHitResult blockHit = player.m_9236_().m_45547_(new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        if (blockHit.m_6662_() != HitResult.Type.MISS) {
            end = blockHit.m_82450_();
        }

        AABB search = player.m_20191_().m_82369_(look.m_82490_(RANGE)).m_82400_(1.5D);
        // Entities qualify if they are living, projectiles or jutsu projectiles, or if they pass
        // m_6087_. The last argument is the squared range.
        EntityHitResult hit = ProjectileUtil.m_37287_(player, eye, end, search,
                entity -> entity != player && entity.m_6084_() && !entity.m_5833_()
                        && (entity instanceof LivingEntity || entity.m_6087_() || entity instanceof Projectile || entity instanceof AbstractJutsuProjectileEntity),
                64.0F * 64.0F);
        if (hit != null) {
            return hit.m_82443_();
        }

        // This fallback runs only when the ray finds nothing, and its filter leaves out the
        // m_6087_ case.
        Entity best = null;
        double bestScore = Double.MAX_VALUE;
        for (Entity candidate : player.m_284548_().m_6249_(player, player.m_20191_().m_82400_(RANGE),
                entity -> entity.m_6084_() && !entity.m_5833_()
                        && (entity instanceof LivingEntity || entity instanceof Projectile || entity instanceof AbstractJutsuProjectileEntity))) {
            Vec3 toTarget = candidate.m_20191_().m_82399_().m_82546_(eye);
            double distance = toTarget.m_82553_();
            // Skips candidates at the eye and those whose centre lies beyond RANGE, since the
            // inflated box reaches further at its corners.
            if (distance <= 0.01D || distance > RANGE) {
                continue;
            }
            // dot is the cosine between the look vector and the unit vector to the candidate, so
            // 0.96 admits about 16 degrees off-axis, and line of sight is also required.
            double dot = look.m_82526_(toTarget.m_82490_(1.0D / distance));
            if (dot < 0.96D || !player.m_142582_(candidate)) {
                continue;
            }
            // Lower scores win, with distance weighted by 2 - dot. For example, 10 blocks dead
            // ahead scores 10, while 10 blocks at dot 0.96 scores 10.4.
            double score = distance * (2.0D - dot);
            if (score < bestScore) {
                bestScore = score;
                best = candidate;
            }
        }
        return best;
    }
}
