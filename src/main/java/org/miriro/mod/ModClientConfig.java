/*
 * Client-side settings for particle density, screen shake, dojutsu eye texture placement and
 * chakra-walk camera rotation, defined by a static block in three config sections. Other code
 * reads the public value handles, and particleMultiplier turns the quality enum into a
 * whole-number factor.
 */
package org.miriro.mod;

import net.minecraftforge.common.ForgeConfigSpec;

public final class ModClientConfig {
    public enum EffectQuality { LOW, MEDIUM, HIGH }

    public static final ForgeConfigSpec SPEC;
    public static final ForgeConfigSpec.EnumValue<EffectQuality> EFFECT_QUALITY;
    public static final ForgeConfigSpec.BooleanValue SCREEN_SHAKE;
    public static final ForgeConfigSpec.IntValue EYE_OFFSET_X;
    public static final ForgeConfigSpec.IntValue EYE_OFFSET_Y;
    public static final ForgeConfigSpec.IntValue EYE_SIZE_STEPS;
    public static final ForgeConfigSpec.BooleanValue WALL_CAMERA_ROTATION;

    static {
        // Each push opens a section that holds the keys defined until its pop; a missing pop would
        // nest the next section inside it. SPEC is built last, after every value exists.
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        builder.push("visual_accessibility");
        EFFECT_QUALITY = builder.comment("Particle density for clan jutsus: LOW, MEDIUM, or HIGH.")
                .defineEnum("effect_quality", EffectQuality.MEDIUM);
        SCREEN_SHAKE = builder.comment("Enable brief camera shake for heavy impacts and ultimates.")
                .define("screen_shake", true);
        builder.pop();
        builder.push("dojutsu_eyes");
        EYE_OFFSET_X = builder.comment("Horizontal eye texture offset in quarter-pixel steps.")
                .defineInRange("horizontal_offset", 0, -24, 24);
        EYE_OFFSET_Y = builder.comment("Vertical eye texture offset in quarter-pixel steps.")
                .defineInRange("vertical_offset", 0, -24, 24);
        EYE_SIZE_STEPS = builder.comment("Eye texture size adjustment in quarter-pixel steps.")
                .defineInRange("size_adjustment", 0, -6, 24);
        builder.pop();
        builder.push("chakra_walk");
        WALL_CAMERA_ROTATION = builder.comment("Rotate the camera so a chakra-walk wall appears as the ground.")
                .define("wall_camera_rotation", true);
        builder.pop();
        SPEC = builder.build();
    }

    private ModClientConfig() {}

    /**
     * MEDIUM, the default, gives a factor of 2; LOW gives 1 and HIGH gives 3.
     */
    public static int particleMultiplier() {
        return switch (EFFECT_QUALITY.get()) {
            case LOW -> 1;
            case MEDIUM -> 2;
            case HIGH -> 3;
        };
    }
}
