/*
 * Keeps the set of player UUIDs currently marked active. Turning a player off also sets f_19794_
 * to false on minecraft.f_91074_, but only when its id matches and m_5833_ is false. Turning a
 * player on changes no other field.
 */
package org.miriro.mod.client;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;

public final class ClientKamuiIntangibilityData {
    private static final Set<UUID> ACTIVE = new HashSet<>();
    private ClientKamuiIntangibilityData() {}
    public static void set(UUID playerId, boolean active) {
        if (active) ACTIVE.add(playerId); else { ACTIVE.remove(playerId); Minecraft minecraft = Minecraft.m_91087_(); if (minecraft.f_91074_ != null && minecraft.f_91074_.m_20148_().equals(playerId) && !minecraft.f_91074_.m_5833_()) minecraft.f_91074_.f_19794_ = false; }
    }
    public static boolean isActive(UUID playerId) { return ACTIVE.contains(playerId); }
    public static void clear() { ACTIVE.clear(); }
}
