/*
 * Presents a fixed 120-slot item handler that forwards each call to the item capability of the
 * player's current backpack. That backpack is found again through BackpackHelper on every call.
 * Slots at or past the real handler's size, or any slot when there is no backpack or capability,
 * act as empty. Such slots accept nothing and report a limit of 64.
 */
package com.fenbenia.util;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

public class DelegatingBackpackHandler implements IItemHandlerModifiable {
    private final Player player;

    public DelegatingBackpackHandler(Player player) {
        this.player = player;
    }

    /**
     * Returns null both when no backpack is found and when the backpack has no item capability.
     */
    private IItemHandler getActive() {
        ItemStack backpack = BackpackHelper.findPlayerBackpack(player);
        if (!backpack.isEmpty()) {
            return backpack.getCapability(Capabilities.ItemHandler.ITEM);
        }
        return null;
    }

    @Override
    public int getSlots() {
        // The size stays constant even when the active backpack changes or has fewer slots,
        // matching the 120 menu slots added on container open.
        return 120; // Fixed virtual size
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        IItemHandler handler = getActive();
        // Only the upper bound is checked; a negative index is passed straight to the backing
        // handler.
        if (handler != null && slot < handler.getSlots()) {
            return handler.getStackInSlot(slot);
        }
        return ItemStack.EMPTY;
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        IItemHandler handler = getActive();
        if (handler != null && slot < handler.getSlots()) {
            return handler.insertItem(slot, stack, simulate);
        }
        // Handing back the input stack unchanged signals that nothing was inserted.
        return stack;
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        IItemHandler handler = getActive();
        if (handler != null && slot < handler.getSlots()) {
            return handler.extractItem(slot, amount, simulate);
        }
        return ItemStack.EMPTY;
    }

    @Override
    public int getSlotLimit(int slot) {
        IItemHandler handler = getActive();
        if (handler != null && slot < handler.getSlots()) {
            return handler.getSlotLimit(slot);
        }
        return 64;
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        IItemHandler handler = getActive();
        if (handler != null && slot < handler.getSlots()) {
            return handler.isItemValid(slot, stack);
        }
        return false;
    }

    @Override
    public void setStackInSlot(int slot, ItemStack stack) {
        IItemHandler handler = getActive();
        if (handler != null && slot < handler.getSlots()) {
            // A modifiable handler takes the stack directly. Otherwise the slot is emptied by
            // extraction and the new stack is inserted.
            if (handler instanceof IItemHandlerModifiable modifiable) {
                modifiable.setStackInSlot(slot, stack);
            } else {
                // Try to clear and insert fallback; on the server what does not fit goes back to
                // the player's inventory
                int maxToExtract = handler.getStackInSlot(slot).getCount();
                if (maxToExtract > 0) handler.extractItem(slot, maxToExtract, false);
                if (!stack.isEmpty()) {
                    // Example: setting 20 items into a handler that accepts 16 leaves a remainder
                    // of 4. On the server that remainder goes to the player's inventory; on the
                    // client nothing more is done with it.
                    ItemStack remainder = handler.insertItem(slot, stack, false);
                    if (!remainder.isEmpty() && !player.level().isClientSide) player.getInventory().placeItemBackInInventory(remainder);
                }
            }
        }
    }
}
