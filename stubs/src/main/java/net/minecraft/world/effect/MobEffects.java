// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// Here: the effect constants the mod names, each a distinct object with its category.
package net.minecraft.world.effect;

public class MobEffects {
    public static final MobEffect f_19591_ = good(0xF3CFB9); // slow falling
    public static final MobEffect f_19596_ = good(0x33EBFF); // speed
    public static final MobEffect f_19597_ = bad(0x8BAFE0);  // slowness
    public static final MobEffect f_19598_ = good(0xD9C043); // haste
    public static final MobEffect f_19599_ = bad(0x4A4217);  // mining fatigue
    public static final MobEffect f_19600_ = good(0xFFC700); // strength
    public static final MobEffect f_19603_ = good(0xFDFF84); // jump boost
    public static final MobEffect f_19604_ = bad(0x551D4A);  // nausea
    public static final MobEffect f_19605_ = good(0xCD5CAB); // regeneration
    public static final MobEffect f_19606_ = good(0x9146F0); // resistance
    public static final MobEffect f_19607_ = good(0xFF9900); // fire resistance
    public static final MobEffect f_19608_ = good(0x98DAC0); // water breathing
    public static final MobEffect f_19609_ = good(0xF6F6F6); // invisibility
    public static final MobEffect f_19610_ = bad(0x1F1F23);  // blindness
    public static final MobEffect f_19611_ = good(0xC2FF66); // night vision
    public static final MobEffect f_19612_ = bad(0x587653);  // hunger
    public static final MobEffect f_19613_ = bad(0x484D48);  // weakness
    public static final MobEffect f_19614_ = bad(0x87A363);  // poison
    public static final MobEffect f_19615_ = bad(0x736156);  // wither
    public static final MobEffect f_19617_ = good(0x2552A5); // absorption
    public static final MobEffect f_19619_ = new MobEffect(MobEffectCategory.NEUTRAL, 0x94A061); // glowing
    public static final MobEffect f_19620_ = bad(0xCEFFFF);  // levitation
    public static final MobEffect f_216964_ = bad(0x292721); // darkness

    private static MobEffect good(int color) { return new MobEffect(MobEffectCategory.BENEFICIAL, color); }
    private static MobEffect bad(int color) { return new MobEffect(MobEffectCategory.HARMFUL, color); }
}
