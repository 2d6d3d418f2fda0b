// Stand-in for the host (Minecraft 1.20.1 / Forge 47 / brigadier / authlib / GeckoLib), not the real one: declared from the mod's own calls.
// Here: distinct vanilla item constants, named by the field names the mod uses (AIR is f_41852_), and registered in
// ForgeRegistries.ITEMS as minecraft:<that name>, so ids saved by the mod resolve back to them.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class Items {
    private static final Map<String, Item> BY_ID = new LinkedHashMap<>();

    public static final Item AIR = item("air", 64);
    public static final Item f_41852_ = AIR;
    public static final Item f_41837_ = item("f_41837_", 64);
    public static final Item f_42009_ = item("f_42009_", 64);
    public static final Item f_42383_ = item("f_42383_", 64);
    public static final Item f_42388_ = item("f_42388_", 64);
    public static final Item f_42401_ = item("f_42401_", 64);
    public static final Item f_42402_ = item("f_42402_", 64);
    public static final Item f_42406_ = item("f_42406_", 64);
    public static final Item f_42415_ = item("f_42415_", 64);
    public static final Item f_42416_ = item("f_42416_", 64);
    public static final Item f_42418_ = item("f_42418_", 64);
    public static final Item f_42450_ = item("f_42450_", 64);
    public static final Item f_42461_ = item("f_42461_", 64);
    public static final Item f_42516_ = item("f_42516_", 64);
    public static final Item f_42522_ = item("f_42522_", 64);
    public static final Item f_42613_ = item("f_42613_", 64);
    public static final Item f_42616_ = item("f_42616_", 64);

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
