/*
 * Container menu for one tier of a village storage: a 20 by 40 grid of 800 storage slots above the
 * player's inventory. On the server it wraps the real tier container, or an empty placeholder when
 * the tier is locked. On the client it is rebuilt by clientMenu from the buffer written in
 * VillageStorageManager.openStorage. The unlocked flag disables every storage slot and
 * shift-clicking. Access is rechecked on the server while the menu is open.
 */
package org.miriro.mod;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public final class VillageStorageMenu extends AbstractContainerMenu {
    private final Container storage;
    private final VillageStorageData.Context context;
    private final int tier;
    private final int maxTier;
    private final boolean tierUnlocked;
    private final boolean canUnlock;

    /**
     * Reads fields in exactly the order openStorage writes them. The items themselves arrive
     * through normal menu syncing, so an empty 800-slot container stands in locally. The
     * organization flag overrides the sent kind, and the last two Context fields are left null and
     * empty.
     */
    public static VillageStorageMenu clientMenu(int id, Inventory inventory, FriendlyByteBuf buffer) {
        String key = buffer.m_130136_(128);
        String name = buffer.m_130136_(64);
        VillageStorageData.Kind kind = buffer.m_130066_(VillageStorageData.Kind.class);
        boolean organization = buffer.readBoolean();
        int tier = buffer.m_130242_();
        int maxTier = buffer.m_130242_();
        boolean unlocked = buffer.readBoolean();
        boolean canUnlock = buffer.readBoolean();
        return new VillageStorageMenu(id, inventory, new SimpleContainer(800), new VillageStorageData.Context(key, name, organization ? VillageStorageData.Kind.ORGANIZATION : kind, null, ""), tier, maxTier, unlocked, canUnlock);
    }

    public VillageStorageMenu(int id, Inventory inventory, Container storage, VillageStorageData.Context context, int tier, int maxTier, boolean tierUnlocked, boolean canUnlock) {
        super(ModMenus.VILLAGE_STORAGE.get(), id);
        this.storage = storage;
        this.context = context;
        this.tier = tier;
        this.maxTier = maxTier;
        this.tierUnlocked = tierUnlocked;
        this.canUnlock = canUnlock;
        // Checks that the container holds at least 800 slots before any slot is added for indices
        // 0..799.
        m_38869_(storage, 800);
        storage.m_5856_(inventory.f_35978_);
        for (int row = 0; row < 20; row++) {
            for (int column = 0; column < 40; column++) {
                // Slot index is row*40+column, drawn 18 pixels apart from (8, 22). The last row,
                // row 19, sits at y = 22 + 19*18 = 364.
                m_38897_(new StorageSlot(storage, row * 40 + column, 8 + column * 18, 22 + row * 18, tierUnlocked));
            }
        }
        // The player inventory is placed below and to the right of the grid, starting at x 296.
        int inventoryY = 390;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Inventory slots 9..35 become menu slots 800..826. Hotbar slots 0..8 follow at
                // menu slots 827..835, placed 58 pixels below the inventory top.
                m_38897_(new Slot(inventory, column + row * 9 + 9, 296 + column * 18, inventoryY + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            m_38897_(new Slot(inventory, column, 296 + column * 18, inventoryY + 58));
        }
    }

    public String storageName() {
        return context.name();
    }

    public VillageStorageData.Kind storageKind() {
        return context.kind();
    }

    public int tier() {
        return tier;
    }

    public int maxTier() {
        return maxTier;
    }

    public boolean tierUnlocked() {
        return tierUnlocked;
    }

    public boolean canUnlock() {
        return canUnlock;
    }

    public int unlockCost() {
        return VillageStorageData.unlockCost(tier);
    }

    @Override
    public boolean m_6875_(Player player) {
        if (player instanceof ServerPlayer serverPlayer) {
            return tierUnlocked ? VillageStorageData.get(serverPlayer.m_284548_()).canAccess(serverPlayer, context, tier) : VillageStorageData.isManager(serverPlayer, context);
        }
        return true;
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        if (!tierUnlocked) {
            return ItemStack.f_41583_;
        }
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_()) {
            return ItemStack.f_41583_;
        }
        ItemStack source = slot.m_7993_();
        ItemStack copy = source.m_41777_();
        // Storage items go to the player inventory, filling from its end. Player items go into
        // storage slots 0..799 from the start.
        if (index < 800) {
            if (!m_38903_(source, 800, f_38839_.size(), true)) {
                return ItemStack.f_41583_;
            }
        } else if (!m_38903_(source, 0, 800, false)) {
            return ItemStack.f_41583_;
        }
        // A fully moved stack empties the slot. A partial move just marks the slot changed.
        if (source.m_41619_()) {
            slot.m_5852_(ItemStack.f_41583_);
        } else {
            slot.m_6654_();
        }
        return copy;
    }

    @Override
    public void m_6877_(Player player) {
        // Closes the storage container for this player after the base cleanup.
        super.m_6877_(player);
        storage.m_5785_(player);
    }

    /**
     * A storage slot that, when disabled, refuses inserts and pickups and reports itself inactive.
     */
    private static final class StorageSlot extends Slot {
        private final boolean enabled;

        private StorageSlot(Container container, int slot, int x, int y, boolean enabled) {
            super(container, slot, x, y);
            this.enabled = enabled;
        }

        @Override
        public boolean m_5857_(ItemStack stack) {
            return enabled && super.m_5857_(stack);
        }

        @Override
        public boolean m_8010_(Player player) {
            return enabled && super.m_8010_(player);
        }

        @Override
        public boolean m_6659_() {
            return enabled;
        }
    }
}
