// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// Here: a player's hunger level and saturation.
package net.minecraft.world.food;

public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0F;

    public void m_38705_(int foodLevel) { this.foodLevel = Math.max(0, Math.min(20, foodLevel)); }
    public void m_38717_(float saturationLevel) { this.saturationLevel = Math.max(0.0F, Math.min(foodLevel, saturationLevel)); }
}
