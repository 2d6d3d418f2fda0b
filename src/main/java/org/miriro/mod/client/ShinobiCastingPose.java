/*
 * Poses a HumanoidModel for a NarutoNpcEntity that is casting, and leaves it untouched while
 * getCastTicks() is zero or less. apply turns the remaining cast ticks into a linear progress, an
 * eased charge and a release that rises only in the last 28% of the cast, plus a small oscillating
 * pulse. It looks up a visual profile from the entity's variant and technique cycle. It then sets
 * part rotations by the profile's shape and layers a theme-based tweak on top.
 */
package org.miriro.mod.client;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.util.Mth;

import org.miriro.mod.NarutoNpcEntity;
import org.miriro.mod.NpcJutsuVisualCatalog;

final class ShinobiCastingPose {
    private ShinobiCastingPose() {
    }

    static void apply(HumanoidModel<?> model, NarutoNpcEntity entity, float ageInTicks) {
        if (entity.getCastTicks() <= 0) {
            return;
        }

        // Math.max keeps total at 1 or more, so the division never divides by zero. If
        // getCastTicks() exceeds the total, the raw progress goes negative and is held at 0 by the
        // 0 to 1 bounds. For example, total 50 with 10 ticks left gives progress 0.8.
        int total = Math.max(1, entity.getCastTotalTicks());
        float progress = Mth.m_14036_(1.0F - (float) entity.getCastTicks() / total, 0.0F, 1.0F);
        // Smoothstep of progress, easing in and out between 0 and 1; at progress 0.8 it is 0.64 ×
        // 1.4 = 0.896.
        float charge = progress * progress * (3.0F - 2.0F * progress);
        // Stays 0 until progress passes 0.72 and reaches 1 at the end; progress 0.8 gives 0.08 /
        // 0.28 ≈ 0.29.
        float release = Mth.m_14036_((progress - 0.72F) / 0.28F, 0.0F, 1.0F);
        // A sine wobble on ageInTicks whose amplitude grows with charge, from 0.035 at charge 0 to
        // 0.07 at charge 1.
        float pulse = Mth.m_14031_(ageInTicks * 0.72F) * (0.035F + charge * 0.035F);
        NpcJutsuVisualCatalog.Profile profile = NpcJutsuVisualCatalog.profile(NpcJutsuVisualCatalog.effect(
                entity.getVariant(), entity.getCastingTechniqueCycle()));

        // Most branches assign absolute rotations and replace what the model held. The -= lines on
        // f_102808_ and the later += lines add to the existing value, so they build on the pose
        // set before apply runs. Unlisted shapes change nothing here.
        switch (profile.shape()) {
            case PROJECTILE -> {
                model.f_102811_.f_104203_ = Mth.m_14179_(release, -1.12F + pulse, -1.72F);
                model.f_102811_.f_104204_ = Mth.m_14179_(release, -0.58F, -0.12F);
                model.f_102811_.f_104205_ = 0.16F;
                model.f_102812_.f_104203_ = -1.08F - pulse;
                model.f_102812_.f_104204_ = 0.62F;
                model.f_102812_.f_104205_ = -0.18F;
                model.f_102810_.f_104204_ = Mth.m_14179_(release, 0.0F, -0.18F);
            }
            case BEAM -> {
                // f_102811_ and f_102812_ take the pulse with opposite signs so they sway against
                // each other, a pattern repeated in several branches.
                model.f_102811_.f_104203_ = -1.50F + pulse;
                model.f_102812_.f_104203_ = -1.50F - pulse;
                model.f_102811_.f_104204_ = -0.18F;
                model.f_102812_.f_104204_ = 0.18F;
                model.f_102811_.f_104205_ = 0.08F;
                model.f_102812_.f_104205_ = -0.08F;
                model.f_102810_.f_104203_ = 0.08F + charge * 0.10F;
            }
            case AREA -> {
                // A quarter sine eases slam from 0 to 1 as release goes from 0 to 1, fast at first
                // and then settling; release 0.5 gives about 0.71.
                float slam = Mth.m_14031_(release * (float) Math.PI * 0.5F);
                model.f_102811_.f_104203_ = Mth.m_14179_(slam, -2.70F, -0.55F);
                model.f_102812_.f_104203_ = Mth.m_14179_(slam, -2.70F, -0.55F);
                model.f_102811_.f_104205_ = 0.35F;
                model.f_102812_.f_104205_ = -0.35F;
                model.f_102810_.f_104203_ = slam * 0.36F;
                model.f_102808_.f_104203_ -= slam * 0.18F;
            }
            case BARRIER -> {
                model.f_102811_.f_104203_ = -1.18F + pulse;
                model.f_102812_.f_104203_ = -1.18F - pulse;
                model.f_102811_.f_104204_ = -0.82F * charge;
                model.f_102812_.f_104204_ = 0.82F * charge;
                model.f_102811_.f_104205_ = 0.48F;
                model.f_102812_.f_104205_ = -0.48F;
            }
            case SUMMON -> {
                model.f_102811_.f_104203_ = Mth.m_14179_(release, -1.32F, -0.38F);
                model.f_102812_.f_104203_ = Mth.m_14179_(release, -1.32F, -0.38F);
                model.f_102811_.f_104204_ = -0.34F;
                model.f_102812_.f_104204_ = 0.34F;
                model.f_102810_.f_104203_ = release * 0.48F;
                model.f_102808_.f_104203_ -= release * 0.24F;
            }
            case FORM -> {
                model.f_102811_.f_104203_ = -0.62F - charge * 0.34F;
                model.f_102812_.f_104203_ = -0.62F - charge * 0.34F;
                model.f_102811_.f_104205_ = 0.82F + pulse;
                model.f_102812_.f_104205_ = -0.82F - pulse;
                model.f_102810_.f_104203_ = -0.08F;
                model.f_102808_.f_104203_ = 0.14F;
            }
            case COMBO -> {
                model.f_102811_.f_104203_ = Mth.m_14179_(release, -1.18F + pulse, -1.92F);
                model.f_102811_.f_104204_ = -0.36F;
                model.f_102812_.f_104203_ = -0.82F - pulse;
                model.f_102812_.f_104204_ = 0.44F;
                model.f_102813_.f_104203_ = 0.24F * charge;
                model.f_102814_.f_104203_ = -0.18F * charge;
                model.f_102810_.f_104204_ = -0.20F;
            }
            case STATUS -> {
                model.f_102811_.f_104203_ = -1.36F + pulse;
                model.f_102812_.f_104203_ = -1.36F - pulse;
                model.f_102811_.f_104204_ = -0.22F;
                model.f_102812_.f_104204_ = 0.22F;
                model.f_102811_.f_104205_ = 0.66F;
                model.f_102812_.f_104205_ = -0.66F;
                model.f_102808_.f_104203_ -= 0.10F * charge;
            }
            case TRAP -> {
                model.f_102811_.f_104203_ = -0.42F - release * 0.72F;
                model.f_102812_.f_104203_ = -1.08F;
                model.f_102811_.f_104204_ = -0.44F;
                model.f_102812_.f_104204_ = 0.34F;
                model.f_102810_.f_104203_ = 0.30F * charge;
                model.f_102813_.f_104203_ = 0.22F;
                model.f_102814_.f_104203_ = -0.38F;
            }
            case TELEPORT -> {
                model.f_102811_.f_104203_ = -1.46F;
                model.f_102811_.f_104204_ = -0.46F;
                model.f_102812_.f_104203_ = 0.62F;
                model.f_102812_.f_104204_ = 0.28F;
                model.f_102810_.f_104203_ = 0.20F;
                model.f_102810_.f_104204_ = -0.24F;
                model.f_102813_.f_104203_ = -0.42F;
                model.f_102814_.f_104203_ = 0.55F;
            }
            default -> {
            }
        }

        // Runs after every shape branch, default included. Lightning adds a fast, charge-scaled
        // tremor in opposite directions to the two f_104205_ values. Earth and wood add up to 0.06
        // more to f_102810_.
        if (profile.theme() == NpcJutsuVisualCatalog.Theme.LIGHTNING) {
            float tremor = Mth.m_14031_(ageInTicks * 2.60F) * 0.035F * charge;
            model.f_102811_.f_104205_ += tremor;
            model.f_102812_.f_104205_ -= tremor;
        } else if (profile.theme() == NpcJutsuVisualCatalog.Theme.EARTH
                || profile.theme() == NpcJutsuVisualCatalog.Theme.WOOD) {
            model.f_102810_.f_104203_ += 0.06F * charge;
        }
    }
}
