/*
 * Tracks each player's active eye key and caches texture locations under textures/entity/eyes, one
 * per key. set stores non-blank keys and removes blank or null ones. When the id matches
 * minecraft.f_91074_, set also records the key as localEyeKey and logs it, and it clears
 * ClientDojutsuInsightData when that key is blank.
 */
package org.miriro.mod.client;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

import org.miriro.mod.MiriRoMod;

public final class ClientEyeStateData {
    private static final Map<UUID, String> ACTIVE_EYES = new HashMap<>();
    /**
     * Each texture location is created once per key and then reused; clear does not empty this
     * cache.
     */
    private static final Map<String, ResourceLocation> EYE_TEXTURES = new HashMap<>();
    private static String localEyeKey = "";
    private ClientEyeStateData() {}

    public static void set(UUID playerId, String eyeKey) {
        String normalizedKey = eyeKey == null ? "" : eyeKey;
        // A key made only of spaces removes the map entry but is still copied into localEyeKey
        // exactly as written.
        if (eyeKey == null || eyeKey.isBlank()) ACTIVE_EYES.remove(playerId); else ACTIVE_EYES.put(playerId, eyeKey);
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ != null && minecraft.f_91074_.m_20148_().equals(playerId)) {
            localEyeKey = normalizedKey;
            if (normalizedKey.isBlank()) ClientDojutsuInsightData.clear();
            MiriRoMod.LOGGER.info("Local eye state changed to '{}'", normalizedKey);
        }
    }

    public static ResourceLocation texture(UUID playerId) {
        String key = ACTIVE_EYES.get(playerId);
        // The third byakugan stage reuses the second stage's texture.
        String textureKey = "byakugan_3".equals(key) ? "byakugan_2" : key;
        // Players with no entry get null instead of a texture.
        if (textureKey == null) return null;
        return EYE_TEXTURES.computeIfAbsent(textureKey, value ->
                ResourceLocation.m_214293_(
                        "naruto_shinobi_nations",
                        "textures/entity/eyes/" + value + ".png"));
    }

    public static String eyeKey(UUID playerId) { return ACTIVE_EYES.getOrDefault(playerId, ""); }
    public static String localEyeKey() { return localEyeKey; }
    public static void clear() { ACTIVE_EYES.clear(); localEyeKey = ""; }
}
