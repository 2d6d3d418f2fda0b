/*
 * Holds one screen effect and one camera shake at a time, each with a countdown that tick lowers
 * by one. set replaces the effect only when the new one lasts at least as long or is at least as
 * strong. It replaces the shake only when the new duration is not shorter. alpha turns the
 * remaining effect time into a fading strength.
 */
package org.miriro.mod.client;

public final class ClientClanVisualData {
    private static String effect = "";
    private static int duration;
    private static int maximumDuration;
    private static float intensity;
    private static int shakeDuration;
    private static float shakeStrength;

    private ClientClanVisualData() {}

    public static void set(
            String newEffect,
            int newDuration,
            float newIntensity,
            int newShakeDuration,
            float newShakeStrength) {
        if (newDuration >= duration || newIntensity >= intensity) {
            effect = newEffect;
            duration = newDuration;
            // maximumDuration is kept at 1 or more so it is never zero.
            maximumDuration = Math.max(1, newDuration);
            intensity = newIntensity;
        }
        if (newShakeDuration >= shakeDuration) {
            shakeDuration = newShakeDuration;
            shakeStrength = newShakeStrength;
        }
    }

    public static void tick() {
        if (duration > 0) {
            duration--;
        } else {
            // The effect name and intensity are cleared on the first tick after duration has
            // reached 0.
            effect = "";
            intensity = 0.0F;
        }

        if (shakeDuration > 0) {
            shakeDuration--;
        } else {
            shakeStrength = 0.0F;
        }
    }

    public static String effect() {
        return effect;
    }

    public static float alpha() {
        if (duration <= 0) {
            return 0.0F;
        }
        // The fade window is a third of the full duration, with a minimum of 10 ticks. Example:
        // with a maximum of 60 and 5 ticks left, the window is 20, fade is 0.25, and alpha is a
        // quarter of the intensity; with more than 20 ticks left, alpha equals the full intensity.
        float fade = Math.min(1.0F, duration / (float) Math.max(10, maximumDuration / 3));
        return intensity * fade;
    }

    public static int shakeDuration() {
        return shakeDuration;
    }

    public static float shakeStrength() {
        return shakeStrength;
    }
}
