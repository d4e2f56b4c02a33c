// Stand-in for the storage core mod's InventoryHandler: a storage's slots, each holding its
// multiplier times an item's own stack size.
package net.p3pp3rf1y.sophisticatedcore.inventory;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.ItemStackHandler;

public class InventoryHandler extends ItemStackHandler {
    private final int stackMultiplier;

    public InventoryHandler(int slots, int stackMultiplier) {
        super(slots);
        this.stackMultiplier = stackMultiplier;
    }

    @Override
    public int getSlotLimit(int slot) {
        return 64 * stackMultiplier;
    }

    @Override
    protected int getStackLimit(int slot, ItemStack stack) {
        return stack.getMaxStackSize() * stackMultiplier;
    }
}
