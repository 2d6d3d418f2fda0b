/*
 * Keeps per-entity records of sealed bijuu in the entity's persistent data, with one lineage UUID
 * per bijuu type under a shared compound keyed by each type's key. seal, has, lineage, types and
 * remove work on that compound. The token methods stamp a lineage on an item stack so it can later
 * be sealed into an entity.
 */
package org.miriro.mod;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public final class BijuuHostData {
    private static final String ROOT = "MiriRoBijuuHosts";
    private static final String LINEAGE = "MiriRoBijuuLineage";

    private BijuuHostData() {
    }

    public static void seal(LivingEntity entity, BijuuType type, UUID lineage) {
        entity.getPersistentData().m_128469_(ROOT).m_128362_(type.key(), lineage);
        CompoundTag root = entity.getPersistentData().m_128469_(ROOT);
        root.m_128362_(type.key(), lineage);
        entity.getPersistentData().m_128365_(ROOT, root);
    }

    public static boolean has(LivingEntity entity, BijuuType type) {
        return entity.getPersistentData().m_128469_(ROOT).m_128403_(type.key());
    }

    public static UUID lineage(LivingEntity entity, BijuuType type) {
        CompoundTag root = entity.getPersistentData().m_128469_(ROOT);
        // Returns null when the type has no record on this entity.
        return root.m_128403_(type.key()) ? root.m_128342_(type.key()) : null;
    }

    /**
     * The list follows BijuuType declaration order and is empty when nothing is sealed.
     */
    public static List<BijuuType> types(LivingEntity entity) {
        CompoundTag root = entity.getPersistentData().m_128469_(ROOT);
        List<BijuuType> result = new ArrayList<>();
        for (BijuuType type : BijuuType.values()) {
            if (root.m_128403_(type.key())) {
                result.add(type);
            }
        }
        return result;
    }

    public static void remove(LivingEntity entity, BijuuType type) {
        CompoundTag root = entity.getPersistentData().m_128469_(ROOT);
        root.m_128473_(type.key());
        entity.getPersistentData().m_128365_(ROOT, root);
    }

    public static UUID tokenLineage(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128403_(LINEAGE) ? tag.m_128342_(LINEAGE) : null;
    }

    /**
     * Creates a random lineage on the first call and stores it on the stack, so later calls return
     * the same UUID.
     */
    public static UUID ensureTokenLineage(ItemStack stack) {
        UUID lineage = tokenLineage(stack);
        if (lineage == null) {
            lineage = UUID.randomUUID();
            stack.m_41784_().m_128362_(LINEAGE, lineage);
        }
        return lineage;
    }

    public static void setTokenLineage(ItemStack stack, UUID lineage) {
        stack.m_41784_().m_128362_(LINEAGE, lineage);
    }
}
