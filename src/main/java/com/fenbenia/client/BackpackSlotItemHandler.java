/*
 * Slot type whose stack limits come from the backing item handler rather than from the item's
 * usual maximum. The menu mixin finds backpack slots by testing for this type.
 */
package com.fenbenia.client;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

public class BackpackSlotItemHandler extends SlotItemHandler {

    public BackpackSlotItemHandler(IItemHandler itemHandler, int index, int xPosition, int yPosition) {
        super(itemHandler, index, xPosition, yPosition);
    }

    // Uses the backing handler's slot limit instead of the vanilla stack limit.
    @Override
    public int getMaxStackSize() {
        return this.getItemHandler().getSlotLimit(this.getContainerSlot());
    }

    @Override
    public int getMaxStackSize(ItemStack stack) {
        // With an empty stack there is no item to simulate, so the plain slot limit is returned.
        if (stack.isEmpty()) {
            return this.getItemHandler().getSlotLimit(this.getContainerSlot());
        } else {
            IItemHandler handler = this.getItemHandler();
            ItemStack currentStack = handler.getStackInSlot(this.getContainerSlot());
            int slotLimit = handler.getSlotLimit(this.getContainerSlot());
            
            // Test how much can be inserted
            ItemStack testStack = stack.copy();
            testStack.setCount(slotLimit);
            
            ItemStack remainder = handler.insertItem(this.getContainerSlot(), testStack, true);
            int inserted = slotLimit - remainder.getCount(); // amount that was actually accepted
            
            return currentStack.getCount() + inserted;
        }
    }
}
