// Stand-in for the storage mod's StorageContainerMenu: a storage's 27 slots over the player's inventory.
package net.p3pp3rf1y.sophisticatedstorage.common.gui;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class StorageContainerMenu extends AbstractContainerMenu {
    public StorageContainerMenu(int containerId, Inventory inventory) {
        super(containerId);
        // A new empty container is made each time the menu is built and is tied to no block,
        // whereas the mod's menu shows the opened storage's own inventory.
        SimpleContainer storage = new SimpleContainer(27);
        for (int i = 0; i < 27; i++) addSlot(new Slot(storage, i, 8 + i % 9 * 18, 18 + i / 9 * 18));
        addStandardInventorySlots(inventory, 8, 86);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return quickMoveBetween(index, 27);
    }
}
