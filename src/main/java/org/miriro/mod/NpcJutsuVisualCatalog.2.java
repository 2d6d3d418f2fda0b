package org.miriro.mod;

import java.text.Normalizer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public final class NpcJutsuVisualCatalog {
    public static final int EFFECT_BASE = 4096;

    public enum Shape {
        PROJECTILE,
        BEAM,
        AREA,
        BARRIER,
        SUMMON,
        FORM,
        COMBO,
        STATUS,
        TRAP,
        TELEPORT
    }

    public record Profile(
            String npcKey, String technique, Shape shape, Theme theme, int id, float scale,
            String texturePath, String emissivePath, int primary, int highlight, int shadow
    ) {
        public ResourceLocation texture() {
            return ResourceLocation.fromNamespaceAndPath("naruto_shinobi_nations", texturePath);
        }

        public ResourceLocation emissiveTexture() {
            return ResourceLocation.fromNamespaceAndPath("naruto_shinobi_nations", emissivePath);
        }

        public ResourceLocation model() {
            return ResourceLocation.fromNamespaceAndPath(
                    "naruto_shinobi_nations",
                    "npc_jutsu_models/" + npcKey + "/" + assetSlug(technique) + ".json"
            );
        }
    }

    private NpcJutsuVisualCatalog() {
    }

    private static String assetSlug(String value) {
        String normalized = Normalizer.normalize(value, Normalizer.Form.NFKD).replaceAll("\\p{M}+", "");
        StringBuilder output = new StringBuilder(normalized.length());
        boolean separator = false;
        for (int i = 0; i < normalized.length(); i++) {
            char character = Character.toLowerCase(normalized.charAt(i));
            if (character >= 'a' && character <= 'z' || character >= '0' && character <= '9') {
                if (separator && !output.isEmpty()) {
                    output.append('_');
                }
                output.append(character);
                separator = false;
            } else {
                separator = !output.isEmpty();
            }
        }
        return output.isEmpty() ? "technique" : output.toString();
    }

    // Each variant owns three consecutive effect ids, starting at EFFECT_BASE.
    public static int effect(NarutoNpcVariant variant, int cycle) {
        int technique = Math.floorMod(cycle, 3);
        return EFFECT_BASE + variant.ordinal() * 3 + technique;
    }

    public static boolean supports(int effect) {
        int index = effect - EFFECT_BASE;
        return index >= 0 && index < PROFILES.length;
    }

    public static Profile profile(int effect) {
        int index = effect - EFFECT_BASE;
        return index >= 0 && index < PROFILES.length ? PROFILES[index] : PROFILES[0];
    }

    public static int profileCount() {
        return PROFILES.length;
    }

    public static void spawnCharge(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, int cycle, int windupTicks) {
        int effect = effect(caster.getVariant(), cycle);
        Profile profile = profile(effect);
        byte anchor = switch (profile.shape()) {
            case FORM -> (byte) 0;
            case PROJECTILE, BEAM, COMBO, TELEPORT, SUMMON -> (byte) 2;
            case AREA, BARRIER, TRAP -> (byte) 1;
            case STATUS -> (byte) 3;
        };
        RosterJutsuFxEntity.spawnNpcAttached(
                level, effect, caster, anchor,
                Math.max(4, windupTicks),
                target, (byte) 0
        );
    }

    public static void spawn(ServerLevel level, NarutoNpcEntity caster, LivingEntity target, int cycle) {
        int effect = effect(caster.getVariant(), cycle);
        Profile profile = profile(effect);
        int baseDuration = switch (profile.shape()) {
            case PROJECTILE, BEAM -> 30;
            case COMBO, TELEPORT -> 38;
            case SUMMON -> 52;
            case AREA, TRAP -> 58;
            case BARRIER, FORM -> 68;
            case STATUS -> 56;
        };
        int duration = baseDuration;
        switch (profile.shape()) {
            case BEAM:
                // Fire from just in front of the caster's eyes toward the target's eyes.
                Vec3 origin = caster.m_146892_().m_82549_(caster.m_20154_().m_82490_(0.65));
                Vec3 toward = target.m_146892_().m_82546_(origin);
                if (toward.m_82556_() < 1.0e-4) {
                    toward = caster.m_20154_();
                }
                RosterJutsuFxEntity.spawnMovingNpc(
                        level, effect, origin, toward.m_82541_().m_82490_(0.72), duration,
                        target, (byte) 1
                );
                spawnImpact(level, effect, target, profile, target);
                break;
            case AREA, TRAP:
                RosterJutsuFxEntity.spawnNpcAttached(
                        level, effect, target, (byte) 1, duration,
                        target, (byte) 1
                );
                spawnImpact(level, effect, target, profile, target);
                break;
            case BARRIER, FORM:
                RosterJutsuFxEntity.spawnNpcAttached(
                        level, effect, caster,
                        profile.shape() == Shape.BARRIER ? (byte) 1 : (byte) 0,
                        duration, target, (byte) 1
                );
                break;
            case SUMMON:
                RosterJutsuFxEntity.spawnNpcAttached(
                        level, effect, caster, (byte) 2, duration,
                        target, (byte) 1
                );
                break;
            case COMBO:
                RosterJutsuFxEntity.spawnNpcAttached(
                        level, effect, caster, (byte) 2, Math.min(duration, 26),
                        target, (byte) 1
                );
                spawnImpact(level, effect, target, profile, target);
                break;
            case TELEPORT:
                Vec3 arrival = caster.m_20182_().m_82520_(0.0, 0.9, 0.0);
                RosterJutsuFxEntity.spawnNpcAt(
                        level, effect, arrival, duration, target, (byte) 1
                );
                spawnImpact(level, effect, target, profile, target);
                break;
            case STATUS:
                RosterJutsuFxEntity.spawnNpcAttached(
                        level, effect, target, (byte) 0, duration,
                        target, (byte) 1
                );
                spawnImpact(level, effect, target, profile, target);
                break;
            default:
                break;
        }
    }

    private static void spawnImpact(ServerLevel level, int effect, LivingEntity location, Profile profile, Entity target) {
        byte anchor = profile.shape() == Shape.AREA || profile.shape() == Shape.TRAP
                ? (byte) 1
                : (byte) 0;
        RosterJutsuFxEntity.spawnNpcAttached(
                level, effect, location, anchor,
                profile.shape() == Shape.AREA ? 18 : 12,
                target, (byte) 2
        );
    }
}
