/*
 * Provides a tinted sprite particle that fades and shrinks over its life. provider captures a
 * color, size and base lifetime and returns a factory. On each spawn request, the factory rolls
 * against a chance taken from the effect-quality setting and either returns null or builds the
 * particle.
 */
package org.miriro.mod.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;

import org.miriro.mod.ModClientConfig;

public class ClanParticle extends TextureSheetParticle {
    protected ClanParticle(ClientLevel level, double x, double y, double z, double velocityX, double velocityY, double velocityZ, SpriteSet sprites, float red, float green, float blue, float scale, int maxAge) {
        super(level, x, y, z, velocityX, velocityY, velocityZ);
        this.f_107227_ = red;
        this.f_107228_ = green;
        this.f_107229_ = blue;
        this.f_107663_ = scale;
        // The extra lifetime is a random value below max(2, maxAge/3). For maxAge 30 that is 0 to
        // 9, giving 30 to 39 ticks. The floor of 2 keeps the bound valid for very small or zero
        // maxAge.
        this.f_107225_ = maxAge + this.f_107223_.m_188503_(Math.max(2, maxAge / 3));
        this.f_107226_ = -0.01f;
        this.f_172258_ = 0.92f;
        this.f_107219_ = false;
        this.m_108335_(sprites);
    }

    @Override
    public void m_5989_() {
        super.m_5989_();
        // The value set here falls linearly with age, clamped to 0..1. At age 15 of a 30-tick life
        // it is 0.5.
        f_107230_ = Mth.m_14036_(1.0f - (float) this.f_107224_ / this.f_107225_, 0.0f, 1.0f);
        // Shrinking compounds each tick: after 20 ticks the size is about 0.74 of its start.
        f_107663_ *= 0.985f;
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    public static ParticleProvider<SimpleParticleType> provider(SpriteSet sprites, float red, float green, float blue, float scale, int maxAge) {
        return (type, level, x, y, z, velocityX, velocityY, velocityZ) -> {
            // The switch expression must cover every quality level, so adding a level requires a
            // new case here.
            float chance = switch (ModClientConfig.EFFECT_QUALITY.get()) {
                case LOW -> 0.38f;
                case MEDIUM -> 0.72f;
                case HIGH -> 1.0f;
            };
            // A random float in [0, 1) above the chance returns null instead of a particle, which
            // drops about 62% of spawns on LOW.
            if (level.f_46441_.m_188501_() > chance) {
                return null;
            }
            return new ClanParticle(level, x, y, z, velocityX, velocityY, velocityZ, sprites, red, green, blue, scale, maxAge);
        };
    }
}
