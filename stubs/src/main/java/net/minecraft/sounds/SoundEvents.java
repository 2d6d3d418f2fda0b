// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// Here: the built-in sounds the mod plays, each a distinct object.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    /**
     * Each sound's id here is its own field name under the minecraft namespace, and nothing is put
     * in a registry; in the game each constant is registered under its real sound id.
     */
    public static final SoundEvent f_11668_ = sound("f_11668_");
    public static final SoundEvent f_11677_ = sound("f_11677_");
    public static final SoundEvent f_11685_ = sound("f_11685_");
    public static final SoundEvent f_11686_ = sound("f_11686_");
    public static final SoundEvent f_11687_ = sound("f_11687_");
    public static final SoundEvent f_11705_ = sound("f_11705_");
    public static final SoundEvent f_11736_ = sound("f_11736_");
    public static final SoundEvent f_11737_ = sound("f_11737_");
    public static final SoundEvent f_11738_ = sound("f_11738_");
    public static final SoundEvent f_11739_ = sound("f_11739_");
    public static final SoundEvent f_11745_ = sound("f_11745_");
    public static final SoundEvent f_11774_ = sound("f_11774_");
    public static final SoundEvent f_11778_ = sound("f_11778_");
    public static final SoundEvent f_11847_ = sound("f_11847_");
    public static final SoundEvent f_11852_ = sound("f_11852_");
    public static final SoundEvent f_11860_ = sound("f_11860_");
    public static final SoundEvent f_11868_ = sound("f_11868_");
    public static final SoundEvent f_11869_ = sound("f_11869_");
    public static final SoundEvent f_11871_ = sound("f_11871_");
    public static final SoundEvent f_11874_ = sound("f_11874_");
    public static final SoundEvent f_11886_ = sound("f_11886_");
    public static final SoundEvent f_11894_ = sound("f_11894_");
    public static final SoundEvent f_11913_ = sound("f_11913_");
    public static final SoundEvent f_11928_ = sound("f_11928_");
    public static final SoundEvent f_11983_ = sound("f_11983_");
    public static final SoundEvent f_11986_ = sound("f_11986_");
    public static final SoundEvent f_12009_ = sound("f_12009_");
    public static final SoundEvent f_12019_ = sound("f_12019_");
    public static final SoundEvent f_12049_ = sound("f_12049_");
    public static final SoundEvent f_12054_ = sound("f_12054_");
    public static final SoundEvent f_12057_ = sound("f_12057_");
    public static final SoundEvent f_12089_ = sound("f_12089_");
    public static final SoundEvent f_12090_ = sound("f_12090_");
    public static final SoundEvent f_12275_ = sound("f_12275_");
    public static final SoundEvent f_12277_ = sound("f_12277_");
    public static final SoundEvent f_12287_ = sound("f_12287_");
    public static final SoundEvent f_12314_ = sound("f_12314_");
    public static final SoundEvent f_12316_ = sound("f_12316_");
    public static final SoundEvent f_12317_ = sound("f_12317_");
    public static final SoundEvent f_12363_ = sound("f_12363_");
    public static final SoundEvent f_12376_ = sound("f_12376_");
    public static final SoundEvent f_12442_ = sound("f_12442_");
    public static final SoundEvent f_12447_ = sound("f_12447_");
    public static final SoundEvent f_12473_ = sound("f_12473_");
    public static final SoundEvent f_12513_ = sound("f_12513_");
    public static final SoundEvent f_12520_ = sound("f_12520_");
    public static final SoundEvent f_12521_ = sound("f_12521_");
    public static final SoundEvent f_12524_ = sound("f_12524_");
    public static final SoundEvent f_12619_ = sound("f_12619_");
    public static final SoundEvent f_12630_ = sound("f_12630_");
    public static final SoundEvent f_12635_ = sound("f_12635_");
    public static final SoundEvent f_144071_ = sound("f_144071_");
    public static final SoundEvent f_144203_ = sound("f_144203_");
    public static final SoundEvent f_144243_ = sound("f_144243_");
    public static final SoundEvent f_215750_ = sound("f_215750_");
    public static final SoundEvent f_215762_ = sound("f_215762_");
    public static final Holder<SoundEvent> f_12377_ = holder(sound("f_12377_"));

    private SoundEvents() {
    }

    private static SoundEvent sound(String name) {
        return SoundEvent.m_262824_(new ResourceLocation("minecraft", name));
    }

    /**
     * The holder here only hands back the sound and is bound to no registry, unlike the game,
     * where such constants are registry references.
     */
    private static Holder<SoundEvent> holder(SoundEvent sound) {
        return () -> sound;
    }
}
