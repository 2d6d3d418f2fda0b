/*
 * Casts the transformation jutsu on the server. If the first player check passes, any disguise is
 * cleared at no chakra cost. Otherwise a 16-block view ray picks the nearer of a living entity or
 * a block outline, spends chakra, and stores that target as the disguise. Both success paths show
 * a particle and sound burst and a status message. cast returns whether anything took effect.
 */
package org.miriro.mod;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class TransformationJutsuManager {
    private static final double RANGE = 16.0D;

    private TransformationJutsuManager() {}

    public static boolean cast(ServerPlayer player, int chakraCost) {
        if (player.m_6144_()) {
            PlayerDisguiseData.clear(player);
            burst(player);
            player.m_5661_(ModText.text("message.transformation_cleared"), true);
            return true;
        }

        Vec3 start = player.m_146892_();
        Vec3 end = start.m_82549_(player.m_20154_().m_82490_(RANGE));
        BlockHitResult blockHit = player.m_9236_().m_45547_(new ClipContext(start, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        // Distances are compared squared. A miss counts as 256, which is 16 squared, so any entity
        // found within range beats an empty block ray.
        double blockDistance = blockHit.m_6662_() == HitResult.Type.MISS ? 256.0D : start.m_82557_(blockHit.m_82450_());
        // Searches the player's box, swept along the look vector and inflated by 1. Only other
        // living entities that pass their own pick check count.
        EntityHitResult entityHit = ProjectileUtil.m_37304_(
                player.m_9236_(),
                player,
                start,
                end,
                player.m_20191_().m_82369_(player.m_20154_().m_82490_(RANGE)).m_82400_(1.0D),
                entity -> entity instanceof LivingEntity && entity != player && entity.m_6087_());

        // Example: an entity 5 blocks away (25) against a block 8 blocks away (64) means the
        // entity wins, and the block is ignored.
        boolean entityWins = entityHit != null && start.m_82557_(entityHit.m_82450_()) < blockDistance;
        if (!entityWins && blockHit.m_6662_() == HitResult.Type.MISS) {
            player.m_5661_(ModText.text("message.transformation_no_target"), true);
            return false;
        }
        // Chakra is charged only after a target is confirmed, so a miss costs nothing.
        if (!PlayerSkillData.consumeChakra(player, chakraCost)) {
            player.m_5661_(ModText.text("message.not_enough_chakra"), true);
            return false;
        }

        if (entityWins) {
            PlayerDisguiseData.setEntity(player, entityHit.m_82443_());
        } else {
            PlayerDisguiseData.setBlock(player, player.m_9236_().m_8055_(blockHit.m_82425_()));
        }
        burst(player);
        player.m_5661_(ModText.text("message.transformation_active"), true);
        return true;
    }

    private static void burst(ServerPlayer player) {
        // Particles and sounds need a server level; on any other level the burst does nothing.
        if (!(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        level.m_8767_(ParticleTypes.f_123759_, player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(), 30, 0.65D, 0.9D, 0.65D, 0.06D);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11928_, SoundSource.PLAYERS, 0.55F, 1.6F);
    }
}
