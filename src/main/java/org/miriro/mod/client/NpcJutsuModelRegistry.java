/*
 * Turns JSON resources into immutable lookup maps of jutsu model and animation records for NPC
 * rendering. The reload method scans the npc_jutsu_models and npc_jutsu_animations folders, parses
 * each .json file into records, and drops files that fail to parse or yield no parts or clips.
 * Both maps are filled locally and swapped into the volatile fields only at the end, so static
 * getters read a complete old or new map. An animation is found from a model's location by
 * replacing the folder prefix and keeping the rest of the path. Every field read falls back to a
 * default when it is missing or has the wrong JSON type.
 */
package org.miriro.mod.client;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.util.Mth;

import org.miriro.mod.MiriRoMod;

/** Loads technique-specific local-space NPC jutsu models and animations from resources. */
public final class NpcJutsuModelRegistry implements ResourceManagerReloadListener {
    private static final Gson GSON = new Gson();
    /**
     * Each map is replaced as a whole on reload rather than edited in place, so the volatile field
     * is enough for readers on other threads; both start empty, so lookups return null until the
     * first reload.
     */
    private static volatile Map<ResourceLocation, Model> models = Map.of();
    private static volatile Map<ResourceLocation, Animation> animations = Map.of();

    public enum Motion { STATIC, SPIN_X, SPIN_Y, SPIN_Z, SWAY_X, SWAY_Y, SWAY_Z, BOB_X, BOB_Y, BOB_Z,
                         PULSE, GROW, EXTEND_X, EXTEND_Y, EXTEND_Z, ORBIT_Y, FLICKER }
    public enum Primitive { CUBE, ORB, SPIKE, CYLINDER }
    public enum Presentation { CHARGE, CAST, IMPACT }
    public enum Easing { LINEAR, EASE_IN, EASE_OUT, EASE_IN_OUT, BACK_OUT }

    /**
     * After parsing, each size is at least 0.002, tile is folded by floorMod into 0 to 15 (for
     * example, -1 gives 15 and 17 gives 1), and fade_in and fade_out are at least 0.
     */
    public record Part(String name, float x, float y, float z, float width, float height, float depth,
                       float pivotX, float pivotY, float pivotZ, float rotationX, float rotationY,
                       float rotationZ, int tile, Primitive primitive, Motion motion, float speed,
                       float amplitude, float phase, boolean emissiveOnly, float birth, float death,
                       float fadeIn, float fadeOut) {}
    public record Model(float scale, float offsetX, float offsetY, float offsetZ,
                        float rotationX, float rotationY, float rotationZ, List<Part> parts) {}
    public record Keyframe(float time, float translateX, float translateY, float translateZ,
                           float rotationX, float rotationY, float rotationZ,
                           float scaleX, float scaleY, float scaleZ, float alpha) {}
    public record Clip(float duration, boolean loop, Easing easing, List<Keyframe> keyframes) {}
    public record Material(boolean translucent, float normalAlpha, float emissiveAlpha,
                           float emissiveScale, float lightMix) {}
    public record Trail(int copies, float spacing) {}
    /**
     * Returns null for any presentation that had no keyframes, because parseAnimation stores only
     * clips that have at least one keyframe.
     */
    public record Animation(Material material, Trail trail, Map<Presentation, Clip> clips) {
        public Clip clip(Presentation presentation) { return clips.get(presentation); }
    }

    public static Model get(ResourceLocation location) { return models.get(location); }
    public static int modelCount() { return models.size(); }

    /** Resolves a per-model animation at npc_jutsu_animations/<same path> in the model's namespace. */
    public static Animation animationForModel(ResourceLocation modelLocation) {
        String path = modelLocation.m_135815_();
        String prefix = "npc_jutsu_models/";
        if (!path.startsWith(prefix)) return null;
        ResourceLocation animationLocation = ResourceLocation.fromNamespaceAndPath(
                modelLocation.m_135827_(), "npc_jutsu_animations/" + path.substring(prefix.length()));
        return animations.get(animationLocation);
    }

    public static int animationCount() { return animations.size(); }

    @Override
    public void m_6213_(ResourceManager resourceManager) {
        // Results collect in local maps so a failing reload never leaves the shared maps
        // half-filled.
        Map<ResourceLocation, Model> loaded = new HashMap<>();
        resourceManager.m_214159_("npc_jutsu_models", path -> path.m_135815_().endsWith(".json"))
                .forEach((location, resource) -> {
                    // Each file has its own try block, so a malformed file is logged and skipped
                    // without stopping the remaining files.
                    try (Reader reader = resource.m_215508_()) {
                        JsonObject root = GSON.fromJson(reader, JsonObject.class);
                        Model model = parseModel(root);
                        // A model whose parts array is missing or holds no objects is left out, so
                        // get returns null for it.
                        if (!model.parts().isEmpty()) loaded.put(location, model);
                    } catch (Exception exception) {
                        MiriRoMod.LOGGER.error("Could not load NPC jutsu model {}", location, exception);
                    }
                });
        Map<ResourceLocation, Animation> loadedAnimations = new HashMap<>();
        resourceManager.m_214159_("npc_jutsu_animations", path -> path.m_135815_().endsWith(".json"))
                .forEach((location, resource) -> {
                    try (Reader reader = resource.m_215508_()) {
                        JsonObject root = GSON.fromJson(reader, JsonObject.class);
                        Animation animation = parseAnimation(root);
                        if (!animation.clips().isEmpty()) loadedAnimations.put(location, animation);
                    } catch (Exception exception) {
                        MiriRoMod.LOGGER.error("Could not load NPC jutsu animation {}", location, exception);
                    }
                });
        // Both maps are published only after both scans finish.
        models = Collections.unmodifiableMap(loaded);
        animations = Collections.unmodifiableMap(loadedAnimations);
        MiriRoMod.LOGGER.info("Loaded {} technique-specific NPC jutsu models and {} runtime animations",
                loaded.size(), loadedAnimations.size());
    }

    /**
     * Missing top-level fields default to scale 1 with zero offset and zero rotation.
     */
    private static Model parseModel(JsonObject root) {
        float scale = number(root, "scale", 1f);
        float[] offset = vector(root, "offset", 0f, 0f, 0f);
        float[] rotation = vector(root, "rotation", 0f, 0f, 0f);
        List<Part> parts = new ArrayList<>();
        JsonArray array = root.has("parts") && root.get("parts").isJsonArray()
                ? root.getAsJsonArray("parts") : new JsonArray();
        for (JsonElement element : array) {
            if (!element.isJsonObject()) continue;
            JsonObject part = element.getAsJsonObject();
            float[] from = vector(part, "from", 0f, 0f, 0f);
            float[] size = vector(part, "size", 0.1f, 0.1f, 0.1f);
            // The pivot defaults to the centre of the box, worked out from the raw size before the
            // 0.002 floor; for example, from (0,0,0) with size (0.2,0.4,0.2) gives a pivot of
            // (0.1,0.2,0.1).
            float[] pivot = vector(part, "pivot", from[0] + size[0] * 0.5f, from[1] + size[1] * 0.5f, from[2] + size[2] * 0.5f);
            float[] partRotation = vector(part, "rotation", 0f, 0f, 0f);
            String motionName = string(part, "motion", "STATIC").toUpperCase(Locale.ROOT);
            Motion motion;
            // An unknown motion name falls back to STATIC instead of rejecting the part.
            try { motion = Motion.valueOf(motionName); } catch (IllegalArgumentException ignored) { motion = Motion.STATIC; }
            Primitive primitive;
            // An explicit primitive field takes priority, then a guess from the part name, and an
            // unknown value becomes CUBE.
            try { primitive = Primitive.valueOf(string(part, "primitive", inferPrimitive(string(part, "name", ""))).toUpperCase(Locale.ROOT)); }
            catch (IllegalArgumentException ignored) { primitive = Primitive.CUBE; }
            // The default name uses the number of parts already added, so skipped non-object
            // entries do not advance the counter.
            parts.add(new Part(string(part, "name", "part_" + parts.size()), from[0], from[1], from[2],
                    Math.max(0.002f, size[0]), Math.max(0.002f, size[1]), Math.max(0.002f, size[2]),
                    pivot[0], pivot[1], pivot[2], partRotation[0], partRotation[1], partRotation[2],
                    Math.floorMod(integer(part, "tile", 0), 16), primitive, motion, number(part, "speed", 1f),
                    number(part, "amplitude", 0f), number(part, "phase", 0f), bool(part, "emissive_only", false),
                    Mth.m_14036_(number(part, "birth", 0f), 0f, 1f), Mth.m_14036_(number(part, "death", 1f), 0f, 1f),
                    Math.max(0f, number(part, "fade_in", 0.08f)),
                    Math.max(0f, number(part, "fade_out", 0.12f))));
        }
        return new Model(scale, offset[0], offset[1], offset[2], rotation[0], rotation[1], rotation[2], List.copyOf(parts));
    }

    /**
     * Keywords are substring matches, checked in order ORB, SPIKE, CYLINDER, so "orb_spike" gives
     * ORB and "pointer" gives SPIKE; an empty or unmatched name gives CUBE.
     */
    private static String inferPrimitive(String name) {
        String normalized = name.toLowerCase(Locale.ROOT);
        if (normalized.contains("core") || normalized.contains("orb") || normalized.contains("sphere")
                || normalized.contains("eye") || normalized.contains("glow")
                || normalized.contains("signature")) return "ORB";
        if (normalized.contains("spike") || normalized.contains("point") || normalized.contains("horn")
                || normalized.contains("stone") || normalized.contains("eruption")
                || normalized.contains("shard")) return "SPIKE";
        if (normalized.contains("beam") || normalized.contains("shaft") || normalized.contains("needle")
                || normalized.contains("senbon") || normalized.contains("handle")) return "CYLINDER";
        return "CUBE";
    }

    /**
     * Missing material, trail or clips objects become empty objects, so every field then takes its
     * default.
     */
    private static Animation parseAnimation(JsonObject root) {
        JsonObject materialObject = object(root, "material");
        Material material = new Material(
                bool(materialObject, "translucent", true),
                Mth.m_14036_(number(materialObject, "normal_alpha", 0.96f), 0f, 1f),
                Mth.m_14036_(number(materialObject, "emissive_alpha", 0.72f), 0f, 1f),
                Math.max(1f, number(materialObject, "emissive_scale", 1.012f)),
                Mth.m_14036_(number(materialObject, "light_mix", 0.15f), 0f, 1f));
        JsonObject trailObject = object(root, "trail");
        Trail trail = new Trail(
                Mth.m_14045_(integer(trailObject, "copies", 0), 0, 4),
                Math.max(0f, number(trailObject, "spacing", 0.35f)));
        EnumMap<Presentation, Clip> clips = new EnumMap<>(Presentation.class);
        JsonObject clipObject = object(root, "clips");
        // Clips are read under the lowercase enum names "charge", "cast" and "impact"; any other
        // keys are ignored.
        for (Presentation presentation : Presentation.values()) {
            String key = presentation.name().toLowerCase(Locale.ROOT);
            if (!clipObject.has(key) || !clipObject.get(key).isJsonObject()) continue;
            JsonObject source = clipObject.getAsJsonObject(key);
            Easing easing;
            // An unknown easing name falls back to LINEAR.
            try { easing = Easing.valueOf(string(source, "easing", "LINEAR").toUpperCase(Locale.ROOT)); }
            catch (IllegalArgumentException ignored) { easing = Easing.LINEAR; }
            List<Keyframe> keyframes = new ArrayList<>();
            JsonArray frames = source.has("keyframes") && source.get("keyframes").isJsonArray()
                    ? source.getAsJsonArray("keyframes") : new JsonArray();
            for (JsonElement element : frames) {
                if (!element.isJsonObject()) continue;
                JsonObject frame = element.getAsJsonObject();
                float[] translation = vector(frame, "translation", 0f, 0f, 0f);
                float[] rotation = vector(frame, "rotation", 0f, 0f, 0f);
                float[] scale = vector(frame, "scale", 1f, 1f, 1f);
                keyframes.add(new Keyframe(Mth.m_14036_(number(frame, "time", 0f), 0f, 1f),
                        translation[0], translation[1], translation[2],
                        rotation[0], rotation[1], rotation[2],
                        Math.max(0.001f, scale[0]), Math.max(0.001f, scale[1]), Math.max(0.001f, scale[2]),
                        Mth.m_14036_(number(frame, "alpha", 1f), 0f, 1f)));
            }
            // Keyframes are ordered by time, and because List.sort is stable, frames with equal
            // times keep their file order.
            keyframes.sort((left, right) -> Float.compare(left.time(), right.time()));
            if (!keyframes.isEmpty()) {
                // Duration defaults to 12 and is at least 1, and loop defaults to false.
                clips.put(presentation, new Clip(Math.max(1f, number(source, "duration", 12f)),
                        bool(source, "loop", false), easing, List.copyOf(keyframes)));
            }
        }
        return new Animation(material, trail, Collections.unmodifiableMap(clips));
    }

    /**
     * A null parent or a non-object value yields a fresh empty object, so callers can read fields
     * without null checks.
     */
    private static JsonObject object(JsonObject object, String name) {
        return object != null && object.has(name) && object.get(name).isJsonObject()
                ? object.getAsJsonObject(name) : new JsonObject();
    }
    /**
     * A short array keeps the defaults for the missing components, for example [2] with defaults 0
     * gives (2,0,0), and elements beyond the third are ignored.
     */
    private static float[] vector(JsonObject object, String name, float x, float y, float z) {
        if (object.has(name) && object.get(name).isJsonArray()) {
            JsonArray array = object.getAsJsonArray(name);
            return new float[] { component(array, 0, x), component(array, 1, y), component(array, 2, z) };
        }
        return new float[] { x, y, z };
    }
    private static float component(JsonArray array, int index, float fallback) {
        if (index >= array.size()) return fallback;
        // A non-numeric element yields the fallback for that component only.
        try { return array.get(index).getAsFloat(); } catch (RuntimeException ignored) { return fallback; }
    }
    /**
     * Any RuntimeException from converting the value, such as a wrong JSON type, returns the
     * fallback; the three helpers below follow the same rule.
     */
    private static float number(JsonObject object, String name, float fallback) {
        try { return object.has(name) ? object.get(name).getAsFloat() : fallback; }
        catch (RuntimeException ignored) { return fallback; }
    }
    private static int integer(JsonObject object, String name, int fallback) {
        try { return object.has(name) ? object.get(name).getAsInt() : fallback; }
        catch (RuntimeException ignored) { return fallback; }
    }
    private static boolean bool(JsonObject object, String name, boolean fallback) {
        try { return object.has(name) ? object.get(name).getAsBoolean() : fallback; }
        catch (RuntimeException ignored) { return fallback; }
    }
    private static String string(JsonObject object, String name, String fallback) {
        try { return object.has(name) ? object.get(name).getAsString() : fallback; }
        catch (RuntimeException ignored) { return fallback; }
    }
}
