// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// Here: distinct vanilla item constants, named by the field names the mod uses, and registered in
// ForgeRegistries.ITEMS under the game's own ids (minecraft:bread, …), so ids saved by the mod resolve back to them.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class Items {
    private static final Map<String, Item> BY_ID = new LinkedHashMap<>();

    public static final Item f_41852_ = item("air", 64);
    public static final Item f_41837_ = item("barrel", 64);
    public static final Item f_42009_ = item("chest", 64);
    public static final Item f_42383_ = item("iron_sword", 1);
    public static final Item f_42388_ = item("diamond_sword", 1);
    public static final Item f_42401_ = item("string", 64);
    public static final Item f_42402_ = item("feather", 64);
    public static final Item f_42406_ = item("bread", 64);
    public static final Item f_42415_ = item("diamond", 64);
    public static final Item f_42416_ = item("iron_ingot", 64);
    public static final Item f_42418_ = item("netherite_ingot", 64);
    public static final Item f_42450_ = item("saddle", 1);
    public static final Item f_42461_ = item("clay_ball", 64);
    public static final Item f_42516_ = item("paper", 64);
    public static final Item f_42522_ = item("compass", 64);
    public static final Item f_42613_ = item("fire_charge", 64);
    public static final Item f_42616_ = item("emerald", 64);

    static {
        f_42406_.edible = true;
    }

    private static Item item(String name, int stackSize) {
        Item item = new Item(new Item.Properties().m_41487_(stackSize));
        item.builtInId = "minecraft:" + name;
        BY_ID.put(item.builtInId, item);
        ForgeRegistries.ITEMS.register(new ResourceLocation(item.builtInId), item);
        return item;
    }

    /** A vanilla constant or a registered item by its id, or null. */
    public static Item byId(String id) {
        if (id == null || id.isEmpty()) return null;
        String full = id.contains(":") ? id : "minecraft:" + id;
        Item item = BY_ID.get(full);
        return item != null ? item : ForgeRegistries.ITEMS.getValue(new ResourceLocation(full));
    }
}
