// Stand-in for Minecraft's FurnaceMenu: ingredient, fuel and result slots (nothing burns here).
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class FurnaceMenu extends AbstractContainerMenu {
    public FurnaceMenu(int containerId, Inventory inventory) {
        super(containerId);
        SimpleContainer furnace = new SimpleContainer(3);
        addSlot(new Slot(furnace, 0, 56, 17));
        // Any item fits this fuel slot; Minecraft's takes only fuel and buckets.
        addSlot(new Slot(furnace, 1, 56, 53));
        addSlot(new Slot(furnace, 2, 116, 35) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }
        });
        addStandardInventorySlots(inventory, 8, 84);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return quickMoveBetween(index, 3);
    }
}
