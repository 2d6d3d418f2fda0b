/*
 * Builds one sword item class that serves seven legendary swords, each chosen by a Sword constant
 * that supplies its attack modifiers, chakra cost and cooldown. Every behaviour switches on that
 * constant. m_7579_ applies a per-sword effect to the target it receives. The use path, m_7203_,
 * checks the taijutsu requirement, finds a look target for three of the swords, spends chakra,
 * runs the ability and only then starts the cooldown. Hiramekarei instead stores up to five
 * charges in the stack's tag on each m_7579_ call and releases them all in one cone whose size,
 * damage and chakra price grow with the charge. Chakra and skill values are read and changed only
 * through PlayerSkillData.
 */
package org.miriro.mod;

import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Implements the unique Samehada, Kubikiribocho, Kiba, Hiramekarei, Kabutowari,
 * Nuibari, and Shibuki gameplay for the Seven Swords of the Mist.
 */
public class LegendaryMistSwordItem extends SwordItem {
    /**
     * Shared by the left-click gate, the use gate and the tooltip. Every check uses "<", so a
     * player with exactly 200 taijutsu passes.
     */
    public static final int REQUIRED_TAIJUTSU = 200;

    /**
     * Tag key for the Hiramekarei charge. It is read only through hiramekareiCharge and written by
     * chargeHiramekarei (increment) and releaseStoredHiramekarei (reset to 0).
     */
    private static final String HIRAMEKAREI_CHARGE_KEY = "HiramekareiCharge";
    /**
     * Caps both the stored charge and the value read back. At the cap a release costs 30 + 5 * 10
     * = 80 chakra.
     */
    private static final int MAX_HIRAMEKAREI_CHARGE = 5;
    /**
     * One tier instance is shared by every sword, so all seven get the same tier values and differ
     * only through the Sword modifiers.
     */
    private static final Tier LEGENDARY_TIER = new LegendarySwordTier();

    /**
     * Fixed at construction. Every switch and tooltip branch in this class keys off it.
     */
    private final Sword sword;

    public LegendaryMistSwordItem(Sword sword) {
        super(LEGENDARY_TIER,
                sword.attackDamageModifier(),
                sword.attackSpeedModifier(),
                new Item.Properties()
                        .m_41487_(1)
                        .m_41486_()
                        .m_41497_(Rarity.EPIC));
        this.sword = sword;
    }

    /**
     * Only server players are checked here. For any other Player this returns false with no
     * message. Returning true after the requirement message is what stops a player below 200
     * taijutsu from landing the hit.
     */
    @Override
    public boolean onLeftClickEntity(ItemStack stack, Player player, Entity entity) {
        if (player instanceof ServerPlayer serverPlayer
                && PlayerSkillData.get(serverPlayer, SkillType.TAIJUTSU) < REQUIRED_TAIJUTSU) {
            serverPlayer.m_5661_(
                    Component.m_237110_("text.naruto_shinobi_nations.message.seven_swords.requirement",
                            REQUIRED_TAIJUTSU),
                    true);
            return true;
        }
        return false;
    }

    /**
     * Passive half of each sword. It dispatches to one static helper per constant and returns true
     * on every path.
     */
    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // Effects, chakra changes and tag writes run only when the attacker's level is a
        // ServerLevel. Otherwise the call returns at once with nothing changed.
        if (!(attacker.m_9236_() instanceof ServerLevel level)) {
            return true;
        }

        switch (sword) {
            case SAMEHADA -> useSamehada(target, attacker, level);
            case KUBIKIRIBOCHO -> useKubikiribocho(target, attacker, level);
            case KIBA -> useKiba(target, attacker, level);
            case HIRAMEKAREI -> chargeHiramekarei(stack, target, level);
            case KABUTOWARI -> useKabutowari(target, attacker, level);
            case NUIBARI -> useNuibari(target, level);
            case SHIBUKI -> useShibuki(target, attacker, level);
        }
        return true;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // When f_46443_ is set, the method returns here, before any requirement, chakra or
        // cooldown work.
        if (level.f_46443_) {
            return InteractionResultHolder.m_19092_(stack, true);
        }

        if (!(level instanceof ServerLevel serverLevel) || !(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResultHolder.m_19098_(stack);
        }

        // The requirement is checked first, so an under-skilled player gets only the requirement
        // message and spends no chakra.
        if (PlayerSkillData.get(serverPlayer, SkillType.TAIJUTSU) < REQUIRED_TAIJUTSU) {
            serverPlayer.m_5661_(
                    Component.m_237110_("text.naruto_shinobi_nations.message.seven_swords.requirement",
                            REQUIRED_TAIJUTSU),
                    true);
            return InteractionResultHolder.m_19100_(stack);
        }

        // Hiramekarei leaves here with its own chakra formula and cooldown. Its chakraCost of 0 is
        // never used by the generic path below.
        if (sword == Sword.HIRAMEKAREI) {
            return releaseStoredHiramekarei(serverLevel, serverPlayer, stack);
        }

        LivingEntity target = null;
        // Samehada, Kiba and Nuibari need a target before chakra is spent, so a miss costs nothing
        // and starts no cooldown. Kiba searches 20 blocks, the others 16. A dot of 0.94 limits the
        // target to roughly 20 degrees from the look direction.
        if (sword == Sword.SAMEHADA || sword == Sword.KIBA || sword == Sword.NUIBARI) {
            double range = sword == Sword.KIBA ? 20.0 : 16.0;
            target = findLookTarget(serverLevel, serverPlayer, range, 0.94);
            if (target == null) {
                serverPlayer.m_5661_(
                        Component.m_237115_("text.naruto_shinobi_nations.message.seven_swords.no_target"),
                        true);
                return InteractionResultHolder.m_19100_(stack);
            }
        }

        // A cost of 0 (Samehada) skips consumeChakra entirely. Otherwise a false result from
        // consumeChakra aborts with the cost shown and no cooldown.
        if (sword.chakraCost() > 0
                && !PlayerSkillData.consumeChakra(serverPlayer, sword.chakraCost())) {
            serverPlayer.m_5661_(
                    Component.m_237110_("text.naruto_shinobi_nations.message.seven_swords.no_chakra",
                            sword.chakraCost()),
                    true);
            return InteractionResultHolder.m_19100_(stack);
        }

        switch (sword) {
            case SAMEHADA -> devourChakra(serverLevel, serverPlayer, target);
            case KUBIKIRIBOCHO -> executionerCleave(serverLevel, serverPlayer);
            case KIBA -> thunderFangs(serverLevel, serverPlayer, target);
            case KABUTOWARI -> helmetSplitterQuake(serverLevel, serverPlayer);
            case NUIBARI -> sewingNeedleBind(serverLevel, serverPlayer, target);
            case SHIBUKI -> explosiveBarrage(serverLevel, serverPlayer);
            case HIRAMEKAREI -> {
                // This case returns before cooldown handling.
            }
        }

        // Reached only after a successful ability. Every early return above leaves the cooldown
        // unset.
        serverPlayer.m_36335_().m_41524_(this, sword.cooldownTicks());
        return InteractionResultHolder.m_19090_(stack);
    }

    /**
     * True only for Hiramekarei while at least one charge is stored. Every other sword always gets
     * false.
     */
    @Override
    public boolean m_5812_(ItemStack stack) {
        return sword == Sword.HIRAMEKAREI && hiramekareiCharge(stack) > 0;
    }

    /**
     * Adds four lines for every sword, then one cost line. Translation keys are built from
     * sword.key(), so each constant needs matching entries.
     */
    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("text.naruto_shinobi_nations.tooltip.seven_swords.legendary")
                .m_130940_(ChatFormatting.GOLD));
        tooltip.add(Component.m_237115_("text.naruto_shinobi_nations.tooltip.seven_swords." + sword.key())
                .m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237110_("text.naruto_shinobi_nations.tooltip.seven_swords.requirement",
                        REQUIRED_TAIJUTSU)
                .m_130940_(ChatFormatting.RED));
        tooltip.add(Component.m_237115_("text.naruto_shinobi_nations.tooltip.seven_swords.right_click."
                        + sword.key())
                .m_130940_(ChatFormatting.AQUA));

        if (sword == Sword.HIRAMEKAREI) {
            tooltip.add(Component.m_237110_("text.naruto_shinobi_nations.tooltip.hiramekarei.charge",
                            hiramekareiCharge(stack), MAX_HIRAMEKAREI_CHARGE)
                    .m_130940_(ChatFormatting.AQUA));
            tooltip.add(Component.m_237115_("text.naruto_shinobi_nations.tooltip.seven_swords.hiramekarei_cost")
                    .m_130940_(ChatFormatting.DARK_AQUA));
        } else if (sword.chakraCost() == 0) {
            tooltip.add(Component.m_237110_(
                            "text.naruto_shinobi_nations.tooltip.seven_swords.no_cost_cooldown",
                            sword.cooldownTicks() / 20)
                    .m_130940_(ChatFormatting.DARK_AQUA));
        } else {
            tooltip.add(Component.m_237110_(
                            "text.naruto_shinobi_nations.tooltip.seven_swords.cost_cooldown",
                            sword.chakraCost(),
                            sword.cooldownTicks() / 20)
                    .m_130940_(ChatFormatting.DARK_AQUA));
        }
    }

    /**
     * Spends all stored charge at once. The order is: charge check, then chakra, then release,
     * then tag reset, then cooldown. A failed chakra payment keeps the charge and starts no
     * cooldown.
     */
    private InteractionResultHolder<ItemStack> releaseStoredHiramekarei(
            ServerLevel level,
            ServerPlayer player,
            ItemStack stack) {
        int charge = hiramekareiCharge(stack);
        if (charge <= 0) {
            player.m_5661_(Component.m_237115_("text.naruto_shinobi_nations.message.hiramekarei.no_charge"), true);
            return InteractionResultHolder.m_19100_(stack);
        }

        // Scales with the stored charge. For example, charge 1 costs 40 chakra and charge 3 costs
        // 60.
        int chakraCost = 30 + (charge * 10);
        if (!PlayerSkillData.consumeChakra(player, chakraCost)) {
            player.m_5661_(
                    Component.m_237110_("text.naruto_shinobi_nations.message.seven_swords.no_chakra", chakraCost),
                    true);
            return InteractionResultHolder.m_19100_(stack);
        }

        releaseHiramekarei(level, player, charge);
        // The reset comes after releaseHiramekarei, which receives the charge as an argument, so
        // the blast still uses the value read before the reset.
        stack.m_41784_().m_128405_(HIRAMEKAREI_CHARGE_KEY, 0);
        player.m_36335_().m_41524_(this, sword.cooldownTicks());
        return InteractionResultHolder.m_19090_(stack);
    }

    /**
     * Restores at most 10 chakra to a player attacker. Against a non-player target the full 10 is
     * restored without draining anyone.
     */
    private static void useSamehada(LivingEntity target, LivingEntity attacker, ServerLevel level) {
        int restored = 10;
        if (target instanceof ServerPlayer targetPlayer) {
            // A player target loses up to 25 chakra, but the attacker gets the smaller of 10 and
            // whatever drainChakra returns. A result of 0 restores nothing because of the restored
            // > 0 check.
            restored = Math.min(restored, PlayerSkillData.drainChakra(targetPlayer, 25));
        }
        if (attacker instanceof ServerPlayer attackerPlayer && restored > 0) {
            PlayerSkillData.restoreChakra(attackerPlayer, restored);
        }

        level.m_8767_(ParticleTypes.f_123746_,
                target.m_20185_(),
                target.m_20186_() + 1.0,
                target.m_20189_(),
                12,
                0.3,
                0.5,
                0.3,
                0.03);
        level.m_5594_(null,
                target.m_20183_(),
                SoundEvents.f_215750_,
                SoundSource.PLAYERS,
                0.35F,
                1.6F);
    }

    /**
     * Applies a 60-tick effect at amplifier 1, then calls m_147240_ with strength 0.75 and the
     * attacker-minus-target x/z offset.
     */
    private static void useKubikiribocho(LivingEntity target, LivingEntity attacker, ServerLevel level) {
        target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 60, 1));
        target.m_147240_(0.75,
                attacker.m_20185_() - target.m_20185_(),
                attacker.m_20189_() - target.m_20189_());
        // Checked after the effects, so the 4.0 passed to attacker.m_5634_ applies only when
        // target.m_6084_() is false at this point.
        if (!target.m_6084_()) {
            attacker.m_5634_(4.0F);
        }

        level.m_8767_(ParticleTypes.f_123766_,
                target.m_20185_(),
                target.m_20186_() + 1.0,
                target.m_20189_(),
                4,
                0.35,
                0.25,
                0.35,
                0.0);
        level.m_5594_(null,
                target.m_20183_(),
                SoundEvents.f_12314_,
                SoundSource.PLAYERS,
                0.9F,
                0.7F);
    }

    /**
     * Adds 4 extra damage from the attacker on top of the normal hit, plus a 60-tick effect at
     * amplifier 4.
     */
    private static void useKiba(LivingEntity target, LivingEntity attacker, ServerLevel level) {
        // Zeroed immediately before the extra m_6469_ call. useKabutowari follows the same order.
        target.f_19802_ = 0;
        target.m_6469_(level.m_269111_().m_269333_(attacker), 4.0F);
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 4));

        level.m_8767_(ParticleTypes.f_175830_,
                target.m_20185_(),
                target.m_20186_() + 1.0,
                target.m_20189_(),
                28,
                0.45,
                0.8,
                0.45,
                0.12);
        level.m_5594_(null,
                target.m_20183_(),
                SoundEvents.f_12089_,
                SoundSource.PLAYERS,
                0.8F,
                1.45F);
    }

    /**
     * Raises the stored charge by one per call, saturating at 5. The particles and sound still
     * play when already at the cap.
     */
    private static void chargeHiramekarei(ItemStack stack, LivingEntity target, ServerLevel level) {
        int nextCharge = Math.min(MAX_HIRAMEKAREI_CHARGE, hiramekareiCharge(stack) + 1);
        stack.m_41784_().m_128405_(HIRAMEKAREI_CHARGE_KEY, nextCharge);

        level.m_8767_(ParticleTypes.f_123810_,
                target.m_20185_(),
                target.m_20186_() + 1.0,
                target.m_20189_(),
                12,
                0.3,
                0.45,
                0.3,
                0.04);
        // Pitch rises 0.08 per charge, from 1.08 at charge 1 to 1.4 at charge 5.
        level.m_5594_(null,
                target.m_20183_(),
                SoundEvents.f_11739_,
                SoundSource.PLAYERS,
                0.55F,
                1.0F + (nextCharge * 0.08F));
    }

    /**
     * Zeroes f_19802_, adds 6 extra damage and two 100-tick effects, then calls m_147240_ with
     * strength 1.0 using the attacker-minus-target offset.
     */
    private static void useKabutowari(LivingEntity target, LivingEntity attacker, ServerLevel level) {
        target.f_19802_ = 0;
        target.m_6469_(level.m_269111_().m_269333_(attacker), 6.0F);
        target.m_7292_(new MobEffectInstance(MobEffects.f_19599_, 100, 3));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 100, 1));
        target.m_147240_(1.0,
                attacker.m_20185_() - target.m_20185_(),
                attacker.m_20189_() - target.m_20189_());

        level.m_8767_(ParticleTypes.f_123797_,
                target.m_20185_(),
                target.m_20186_() + 1.0,
                target.m_20189_(),
                22,
                0.4,
                0.65,
                0.4,
                0.25);
        level.m_5594_(null,
                target.m_20183_(),
                SoundEvents.f_11668_,
                SoundSource.PLAYERS,
                0.8F,
                0.75F);
    }

    /**
     * After two 100-tick effects, motion is rewritten and f_19864_ is set to true.
     */
    private static void useNuibari(LivingEntity target, ServerLevel level) {
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 6));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 100, 1));
        Vec3 motion = target.m_20184_();
        // Horizontal motion is cleared, and vertical motion can only stay the same or become zero.
        // A vertical speed of 0.4 becomes 0, while -0.3 stays -0.3.
        target.m_20334_(0.0, Math.min(0.0, motion.f_82480_), 0.0);
        target.f_19864_ = true;

        level.m_8767_(ParticleTypes.f_123808_,
                target.m_20185_(),
                target.m_20186_() + 1.0,
                target.m_20189_(),
                18,
                0.35,
                0.75,
                0.35,
                0.0);
        level.m_5594_(null,
                target.m_20183_(),
                SoundEvents.f_12524_,
                SoundSource.PLAYERS,
                0.85F,
                1.25F);
    }

    /**
     * Centres a blast on the target's box centre and damages every entity that m_6084_ accepts
     * inside a box reaching 4 blocks each way. The attacker is skipped, and so is any entity for
     * which attacker.m_7307_ is true. The struck target itself is included.
     */
    private static void useShibuki(LivingEntity target, LivingEntity attacker, ServerLevel level) {
        Vec3 center = target.m_20191_().m_82399_();
        // The box is a cube, not a sphere, so corner entities up to about 6.9 blocks away still
        // get the damage floor.
        AABB blastArea = new AABB(center, center).m_82400_(4.0);
        for (LivingEntity victim : level.m_6443_(LivingEntity.class, blastArea,
                LivingEntity::m_6084_)) {
            if (victim == attacker || attacker.m_7307_(victim)) {
                continue;
            }

            // The distance is clamped to at least 0.5. Damage falls 1.5 per block from 10 with a
            // floor of 3. At distance 2 that is 7 damage; beyond about 4.67 blocks it is the floor
            // of 3.
            double distance = Math.max(0.5, victim.m_20182_().m_82554_(center));
            float damage = (float) Math.max(3.0, 10.0 - (distance * 1.5));
            victim.m_6469_(level.m_269111_().m_269333_(attacker), damage);
            // The m_147240_ strength falls from 1.35 by 0.2 per block with a floor of 0.25. At
            // distance 2 it is 0.95. The direction is the centre-minus-victim offset.
            victim.m_147240_(Math.max(0.25, 1.35 - (distance * 0.2)),
                    center.f_82479_ - victim.m_20185_(),
                    center.f_82481_ - victim.m_20189_());
        }

        level.m_8767_(ParticleTypes.f_123812_, center.f_82479_, center.f_82480_, center.f_82481_,
                1, 0.0, 0.0, 0.0, 0.0);
        level.m_8767_(ParticleTypes.f_123744_, center.f_82479_, center.f_82480_, center.f_82481_,
                45, 1.5, 1.0, 1.5, 0.15);
        level.m_5594_(null,
                target.m_20183_(),
                SoundEvents.f_11913_,
                SoundSource.PLAYERS,
                1.0F,
                0.9F);
    }

    /**
     * A player target is drained of up to 120 chakra. Any other target instead takes 8 damage, and
     * the user gains a flat 40.
     */
    private static void devourChakra(ServerLevel level, ServerPlayer player, LivingEntity target) {
        int stolenChakra;
        if (target instanceof ServerPlayer targetPlayer) {
            stolenChakra = PlayerSkillData.drainChakra(targetPlayer, 120);
        } else {
            target.m_6469_(level.m_269111_().m_269075_(player), 8.0F);
            stolenChakra = 40;
        }

        if (stolenChakra > 0) {
            PlayerSkillData.restoreChakra(player, stolenChakra);
            // The amount passed to m_5634_ is 1 + stolen/40, capped at 4. For example, 40 stolen
            // gives 2, 80 gives 3, and 120 or more gives 4.
            player.m_5634_(Math.min(4.0F, 1.0F + (stolenChakra / 40.0F)));
        }

        target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 100, 2));
        particleLine(level, ParticleTypes.f_123746_,
                target.m_20191_().m_82399_(), player.m_146892_(), 28);
        level.m_8767_(ParticleTypes.f_123745_,
                target.m_20185_(),
                target.m_20186_() + 1.0,
                target.m_20189_(),
                22,
                0.35,
                0.7,
                0.35,
                0.04);
        level.m_5594_(null,
                target.m_20183_(),
                SoundEvents.f_215762_,
                SoundSource.PLAYERS,
                0.9F,
                1.35F);
    }

    /**
     * Hits every target coneTargets returns within 6 blocks and a dot of 0.55, roughly 57 degrees
     * off the look direction. Each takes 12 damage, a 100-tick effect and an m_147240_ call with
     * strength 1.8.
     */
    private static void executionerCleave(ServerLevel level, ServerPlayer player) {
        Vec3 look = player.m_20154_().m_82541_();
        for (LivingEntity target : coneTargets(level, player, 6.0, 0.55)) {
            target.m_6469_(level.m_269111_().m_269075_(player), 12.0F);
            target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 100, 2));
            target.m_147240_(1.8,
                    player.m_20185_() - target.m_20185_(),
                    player.m_20189_() - target.m_20189_());
        }

        // Particles are centred 2.1 blocks ahead of the eye, not on the hit targets.
        Vec3 center = player.m_146892_().m_82549_(look.m_82490_(2.1));
        level.m_8767_(ParticleTypes.f_123766_, center.f_82479_, center.f_82480_, center.f_82481_,
                14, 1.6, 0.8, 1.6, 0.0);
        level.m_8767_(ParticleTypes.f_123797_, center.f_82479_, center.f_82480_, center.f_82481_,
                30, 1.8, 0.9, 1.8, 0.22);
        level.m_5594_(null,
                player.m_20183_(),
                SoundEvents.f_12317_,
                SoundSource.PLAYERS,
                1.3F,
                0.55F);
    }

    /**
     * Chains from the first target through at most four entities. Each UUID is recorded in struck,
     * so no entity is hit twice.
     */
    private static void thunderFangs(ServerLevel level, ServerPlayer player, LivingEntity firstTarget) {
        Set<UUID> struck = new HashSet<>();
        LivingEntity current = firstTarget;
        Vec3 previous = player.m_146892_();

        for (int jump = 0; jump < 4 && current != null; jump++) {
            struck.add(current.m_20148_());
            Vec3 currentCenter = current.m_20191_().m_82399_();
            particleLine(level, ParticleTypes.f_175830_, previous, currentCenter, 24);
            // Damage drops 2.5 per jump: 14, 11.5, 9, then 6.5. The effect amplifier goes 5, 4, 3,
            // 2, and the floor of 1 is never reached within four jumps.
            current.m_6469_(level.m_269111_().m_269075_(player), 14.0F - (jump * 2.5F));
            current.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 70, Math.max(1, 5 - jump)));
            level.m_8767_(ParticleTypes.f_175830_,
                    currentCenter.f_82479_,
                    currentCenter.f_82480_,
                    currentCenter.f_82481_,
                    24,
                    0.45,
                    0.7,
                    0.45,
                    0.14);

            // Copies current into a variable the lambda can capture. current itself is reassigned
            // below, so the comparator could not refer to it.
            LivingEntity struckTarget = current;
            // The next link is the entity nearest the one just struck, searched within a box grown
            // 7 blocks. It skips the user, entities player.m_7307_ accepts, and everything already
            // in struck. No candidate gives null, which ends the loop early.
            current = level.m_6443_(LivingEntity.class,
                            current.m_20191_().m_82400_(7.0),
                            entity -> entity.m_6084_()
                                    && entity != player
                                    && !player.m_7307_(entity)
                                    && !struck.contains(entity.m_20148_()))
                    .stream()
                    .min(java.util.Comparator.comparingDouble(struckTarget::m_20280_))
                    .orElse(null);
            previous = currentCenter;
        }

        level.m_5594_(null,
                firstTarget.m_20183_(),
                SoundEvents.f_12090_,
                SoundSource.PLAYERS,
                0.8F,
                1.35F);
    }

    /**
     * Hits everything m_6084_ accepts within a box grown 7 blocks horizontally and 3.5 vertically
     * around the player. Damage and the m_147240_ strength both fall off with distance from the
     * player's position.
     */
    private static void helmetSplitterQuake(ServerLevel level, ServerPlayer player) {
        Vec3 center = player.m_20182_();
        for (LivingEntity target : level.m_6443_(LivingEntity.class,
                player.m_20191_().m_82377_(7.0, 3.5, 7.0),
                entity -> entity.m_6084_() && entity != player && !player.m_7307_(entity))) {
            double distance = Math.sqrt(target.m_20238_(center));
            // Damage falls 1.5 per block from 19 with a floor of 8. At 4 blocks it is 13, and from
            // about 7.33 blocks on it is 8. The m_147240_ strength at 4 blocks is 2.4 - 0.72 =
            // 1.68.
            float damage = (float) Math.max(8.0, 19.0 - (distance * 1.5));
            target.m_6469_(level.m_269111_().m_269075_(player), damage);
            target.m_7292_(new MobEffectInstance(MobEffects.f_19599_, 160, 4));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 120, 2));
            target.m_147240_(Math.max(0.8, 2.4 - (distance * 0.18)),
                    center.f_82479_ - target.m_20185_(),
                    center.f_82481_ - target.m_20189_());
        }

        level.m_8767_(ParticleTypes.f_123813_, center.f_82479_, center.f_82480_ + 0.25, center.f_82481_,
                14, 3.6, 0.25, 3.6, 0.03);
        level.m_8767_(ParticleTypes.f_123759_, center.f_82479_, center.f_82480_ + 0.25, center.f_82481_,
                90, 5.0, 0.35, 5.0, 0.16);
        level.m_5594_(null,
                player.m_20183_(),
                SoundEvents.f_11913_,
                SoundSource.PLAYERS,
                1.3F,
                0.55F);
        level.m_5594_(null,
                player.m_20183_(),
                SoundEvents.f_11668_,
                SoundSource.PLAYERS,
                1.2F,
                0.5F);
    }

    private static void sewingNeedleBind(ServerLevel level, ServerPlayer player, LivingEntity target) {
        int duration = 20 * 8;
        target.m_20256_(Vec3.f_82478_);
        target.f_19864_ = true;
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, duration, 255, false, false));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19603_, duration, 128, false, false));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, duration, 2, false, false));
        target.m_6469_(level.m_269111_().m_269075_(player), 6.0F);

        particleLine(level, ParticleTypes.f_123808_, player.m_146892_(),
                target.m_20191_().m_82399_(), 34);
        level.m_8767_(ParticleTypes.f_123808_,
                target.m_20185_(),
                target.m_20186_() + 1.0,
                target.m_20189_(),
                45,
                0.65,
                1.0,
                0.65,
                0.02);
        level.m_5594_(null,
                target.m_20183_(),
                SoundEvents.f_12524_,
                SoundSource.PLAYERS,
                1.1F,
                0.85F);
    }

    /**
     * Casts a 21-block ray from the eye that stops at the first block collider and ignores fluids.
     * It then detonates every 3 blocks along that path.
     */
    private static void explosiveBarrage(ServerLevel level, ServerPlayer player) {
        Vec3 start = player.m_146892_();
        Vec3 desiredEnd = start.m_82549_(player.m_20154_().m_82541_().m_82490_(21.0));
        HitResult hit = level.m_45547_(new ClipContext(
                start,
                desiredEnd,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                player));
        Vec3 end = hit.m_82450_();
        Vec3 direction = end.m_82546_(start);
        // The path length is at least 3, so even a ray blocked right in front of the player still
        // produces one blast 3 blocks out.
        double length = Math.max(3.0, direction.m_82553_());
        // A near-zero ray direction falls back to the raw look vector, so normalising never
        // divides by a zero length.
        Vec3 normalized = direction.m_82556_() < 0.001
                ? player.m_20154_().m_82541_()
                : direction.m_82541_();

        Set<UUID> damaged = new HashSet<>();
        // Blasts fall at 3, 6, 9 and so on while distance stays within length + 0.1. A 10-block
        // path gives blasts at 3, 6 and 9. An unblocked 21-block path gives seven blasts, the last
        // landing exactly at 21.
        for (double distance = 3.0; distance <= length + 0.1; distance += 3.0) {
            Vec3 blast = start.m_82549_(normalized.m_82490_(Math.min(distance, length)));
            AABB area = new AABB(blast, blast).m_82400_(2.8);
            for (LivingEntity target : level.m_6443_(LivingEntity.class, area,
                    entity -> entity.m_6084_() && entity != player && !player.m_7307_(entity))) {
                // Neighbouring 2.8-radius boxes overlap because blasts are only 3 apart. The
                // damaged set makes each entity take the 13 damage at most once per cast.
                if (!damaged.add(target.m_20148_())) {
                    continue;
                }
                target.m_6469_(level.m_269111_().m_269075_(player), 13.0F);
                target.m_147240_(1.45,
                        blast.f_82479_ - target.m_20185_(),
                        blast.f_82481_ - target.m_20189_());
            }

            level.m_8767_(ParticleTypes.f_123813_, blast.f_82479_, blast.f_82480_, blast.f_82481_,
                    4, 0.65, 0.65, 0.65, 0.02);
            level.m_8767_(ParticleTypes.f_123744_, blast.f_82479_, blast.f_82480_, blast.f_82481_,
                    24, 1.0, 0.8, 1.0, 0.13);
            level.m_6263_(null,
                    blast.f_82479_,
                    blast.f_82480_,
                    blast.f_82481_,
                    SoundEvents.f_11913_,
                    SoundSource.PLAYERS,
                    0.65F,
                    1.0F);
        }
    }

    /**
     * Returns the nearest entity that passes every test below. Nearness is measured by
     * player.m_20280_. The method returns null when nothing qualifies.
     */
    private static LivingEntity findLookTarget(
            ServerLevel level,
            ServerPlayer player,
            double range,
            double minimumDot) {
        Vec3 origin = player.m_146892_();
        Vec3 look = player.m_20154_().m_82541_();
        // The rough search box is the player's box stretched along the look vector by range, then
        // grown 3 blocks. The exact range and angle tests follow in the stream filter.
        AABB searchArea = player.m_20191_()
                .m_82369_(look.m_82490_(range))
                .m_82400_(3.0);

        return level.m_6443_(LivingEntity.class, searchArea,
                        entity -> entity.m_6084_()
                                && entity != player
                                && !player.m_7307_(entity)
                                && player.m_142582_(entity))
                .stream()
                .filter(entity -> {
                    Vec3 direction = entity.m_20191_().m_82399_().m_82546_(origin);
                    // All three tests use the direction from the eye to the entity's box centre.
                    // An entity exactly at the eye, under 0.001 squared distance, is dropped
                    // before normalising.
                    return direction.m_82556_() <= range * range
                            && direction.m_82556_() > 0.001
                            && look.m_82526_(direction.m_82541_()) >= minimumDot;
                })
                .min(java.util.Comparator.comparingDouble(player::m_20280_))
                .orElse(null);
    }

    /**
     * Unlike findLookTarget, this returns every match and does not call m_142582_. Its search box
     * is the player's box grown by range in all directions.
     */
    private static java.util.List<LivingEntity> coneTargets(
            ServerLevel level,
            ServerPlayer player,
            double range,
            double minimumDot) {
        Vec3 origin = player.m_146892_();
        Vec3 look = player.m_20154_().m_82541_();
        return level.m_6443_(LivingEntity.class,
                        player.m_20191_().m_82400_(range),
                        entity -> entity.m_6084_() && entity != player && !player.m_7307_(entity))
                .stream()
                .filter(entity -> {
                    Vec3 direction = entity.m_20191_().m_82399_().m_82546_(origin);
                    return direction.m_82556_() <= range * range
                            && direction.m_82556_() > 0.001
                            && look.m_82526_(direction.m_82541_()) >= minimumDot;
                })
                .toList();
    }

    /**
     * Places points + 1 single particles from start to end inclusive, evenly spaced. With 24
     * points each step is one twenty-fourth of the segment.
     */
    private static void particleLine(
            ServerLevel level,
            ParticleOptions particle,
            Vec3 start,
            Vec3 end,
            int points) {
        Vec3 delta = end.m_82546_(start);
        for (int i = 0; i <= points; i++) {
            Vec3 point = start.m_82549_(delta.m_82490_((double) i / points));
            level.m_8767_(particle, point.f_82479_, point.f_82480_, point.f_82481_,
                    1, 0.03, 0.03, 0.03, 0.0);
        }
    }

    /**
     * The charge widens everything. Range is 7 + charge, the minimum dot drops 0.012 per charge,
     * the search box grows 0.4 per charge, damage is 7 + 3 per charge, and the m_147240_ strength
     * is 0.45 + 0.18 per charge.
     */
    private static void releaseHiramekarei(ServerLevel level, ServerPlayer player, int charge) {
        Vec3 origin = player.m_146892_();
        Vec3 look = player.m_20154_().m_82541_();
        // At charge 3 this gives range 10, a minimum dot of 0.894, a box grown 5.2, 16 damage and
        // a strength of 0.99.
        double range = 7.0 + charge;
        double minimumDot = 0.93 - (charge * 0.012);
        AABB searchArea = player.m_20191_()
                .m_82369_(look.m_82490_(range))
                .m_82400_(4.0 + (charge * 0.4));

        for (LivingEntity target : level.m_6443_(LivingEntity.class, searchArea,
                entity -> entity.m_6084_() && entity != player && !player.m_7307_(entity))) {
            Vec3 toTarget = target.m_20191_().m_82399_().m_82546_(origin);
            double distance = toTarget.m_82553_();
            // Targets beyond range, and any whose centre sits at the eye, are skipped before the
            // angle test, so normalising never sees a zero vector.
            if (distance > range || distance < 0.001) {
                continue;
            }
            if (look.m_82526_(toTarget.m_82541_()) < minimumDot) {
                continue;
            }

            target.m_6469_(level.m_269111_().m_269075_(player), 7.0F + (charge * 3.0F));
            target.m_147240_(0.45 + (charge * 0.18),
                    player.m_20185_() - target.m_20185_(),
                    player.m_20189_() - target.m_20189_());
        }

        // The trail always uses 24 evenly spaced points out to the full range, whether or not
        // anything was hit.
        for (int step = 1; step <= 24; step++) {
            Vec3 particlePosition = origin.m_82549_(look.m_82490_(range * step / 24.0));
            level.m_8767_(ParticleTypes.f_123810_,
                    particlePosition.f_82479_,
                    particlePosition.f_82480_,
                    particlePosition.f_82481_,
                    2,
                    0.18,
                    0.18,
                    0.18,
                    0.02);
        }

        Vec3 end = origin.m_82549_(look.m_82490_(range));
        level.m_8767_(ParticleTypes.f_123747_, end.f_82479_, end.f_82480_, end.f_82481_,
                1, 0.0, 0.0, 0.0, 0.0);
        level.m_5594_(null,
                player.m_20183_(),
                SoundEvents.f_12376_,
                SoundSource.PLAYERS,
                1.0F,
                0.8F + (charge * 0.08F));
    }

    /**
     * Clamps whatever int the tag holds into 0..5, so callers never see a negative or oversized
     * charge.
     */
    private static int hiramekareiCharge(ItemStack stack) {
        return Math.max(0, Math.min(MAX_HIRAMEKAREI_CHARGE,
                stack.m_41784_().m_128451_(HIRAMEKAREI_CHARGE_KEY)));
    }

    /**
     * Per-sword constants. The costs are written as sums, for example 45 + 15 = 60 for
     * Kubikiribocho. Cooldowns are ticks, for example 20 * 1 + 10 = 30 for Hiramekarei, which the
     * tooltip shows as 1 second.
     */
    public enum Sword {
        /**
         * A chakraCost of 0 means the generic use path charges nothing. Samehada is the only sword
         * that reaches that path with a cost of 0, because Hiramekarei prices its release
         * separately.
         */
        SAMEHADA("samehada", 13, -3.0F, 0, 20 * 5),
        KUBIKIRIBOCHO("kubikiribocho", 13, -3.0F, 45 + 15, 20 * 3),
        KIBA("kiba", 10, -2.2F, 55 + 25, 20 * 4),
        HIRAMEKAREI("hiramekarei", 13, -2.8F, 0, 20 * 1 + 10),
        KABUTOWARI("kabutowari", 15, -3.2F, 85 + 15, 20 * 6),
        NUIBARI("nuibari", 11, -2.4F, 60 + 15, 20 * 5),
        SHIBUKI("shibuki", 4, -2.8F, 95 + 25, 20 * 5);

        private final String key;
        private final int attackDamageModifier;
        private final float attackSpeedModifier;
        private final int chakraCost;
        private final int cooldownTicks;

        Sword(
                String key,
                int attackDamageModifier,
                float attackSpeedModifier,
                int chakraCost,
                int cooldownTicks) {
            this.key = key;
            this.attackDamageModifier = attackDamageModifier;
            this.attackSpeedModifier = attackSpeedModifier;
            this.chakraCost = chakraCost;
            this.cooldownTicks = cooldownTicks;
        }

        public String key() {
            return key;
        }

        public int attackDamageModifier() {
            return attackDamageModifier;
        }

        public float attackSpeedModifier() {
            return attackSpeedModifier;
        }

        public int chakraCost() {
            return chakraCost;
        }

        public int cooldownTicks() {
            return cooldownTicks;
        }
    }

    /**
     * Supplies the fixed tier values that LEGENDARY_TIER hands to the SwordItem constructor for
     * every sword.
     */
    private static final class LegendarySwordTier implements Tier {
        @Override
        public int m_6609_() {
            return 0;
        }

        @Override
        public float m_6624_() {
            return 9.0F;
        }

        @Override
        public float m_6631_() {
            return 0.0F;
        }

        @Override
        public int m_6604_() {
            return 4;
        }

        @Override
        public int m_6601_() {
            return 15;
        }

        @Override
        public Ingredient m_6282_() {
            return Ingredient.f_43901_;
        }
    }
}
