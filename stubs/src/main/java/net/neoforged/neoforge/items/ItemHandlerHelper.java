// Stand-in for NeoForge's ItemHandlerHelper; insertInto and extractFrom are the slot arithmetic
// that the stand-in handlers share.
package net.neoforged.neoforge.items;

import net.minecraft.world.item.ItemStack;

public class ItemHandlerHelper {
    /** Inserts into each slot in order; returns what did not fit. */
    public static ItemStack insertItem(IItemHandler handler, ItemStack stack, boolean simulate) {
        // A null handler throws here, whereas NeoForge's helper returns the stack unchanged.
        for (int i = 0; i < handler.getSlots() && !stack.isEmpty(); i++) stack = handler.insertItem(i, stack, simulate);
        return stack;
    }

    /** Tops up matching stacks first, then fills empty slots; returns what did not fit. */
    public static ItemStack insertItemStacked(IItemHandler handler, ItemStack stack, boolean simulate) {
        // This also lacks NeoForge's null check on the handler.
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < handler.getSlots() && !stack.isEmpty(); i++) {
                ItemStack inSlot = handler.getStackInSlot(i);
                if (pass == 0 ? !inSlot.isEmpty() && ItemStack.isSameItemSameComponents(inSlot, stack) : inSlot.isEmpty()) {
                    stack = handler.insertItem(i, stack, simulate);
                }
            }
        }
        return stack;
    }

    public static ItemStack insertInto(IItemHandlerModifiable handler, int slot, ItemStack stack, int limit, boolean simulate) {
        if (stack.isEmpty()) return stack;
        ItemStack existing = handler.getStackInSlot(slot);
        if (!existing.isEmpty() && !ItemStack.isSameItemSameComponents(existing, stack)) return stack;
        int amount = Math.min(stack.getCount(), limit - existing.getCount());
        if (amount <= 0) return stack;
        if (!simulate) handler.setStackInSlot(slot, stack.copyWithCount(existing.getCount() + amount));
        return stack.copyWithCount(stack.getCount() - amount);
    }

    public static ItemStack extractFrom(IItemHandlerModifiable handler, int slot, int amount, int limit, boolean simulate) {
        ItemStack existing = handler.getStackInSlot(slot);
        int taken = Math.min(amount, Math.min(existing.getCount(), limit));
        if (taken <= 0) return ItemStack.EMPTY;
        if (!simulate) handler.setStackInSlot(slot, existing.copyWithCount(existing.getCount() - taken));
        return existing.copyWithCount(taken);
    }
}
