// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// Here: first or third person view (the host starts in first person).
package net.minecraft.client;

/**
 * The host splits third person into back and front views.
 */
public enum CameraType {
    FIRST_PERSON,
    THIRD_PERSON;

    public boolean m_90612_() {
        return this == FIRST_PERSON;
    }
}
