/*
 * Client-only slot that shows what the local player's backpack holds at one index. getItem reads
 * the backpack's item handler on every call, and any failed lookup gives an empty stack. The slot
 * never refuses a placement or a pickup.
 */
package com.fenbenia.client;

import com.fenbenia.util.BackpackHelper;

import net.minecraft.client.Minecraft;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * A client-side slot backed by a dummy container that displays the item held
 * in the given slot of the local player's backpack.
 */
public class FakeBackpackSlot extends Slot {

    /**
     * Slot needs a container, so all instances share this one. getItem below never reads it.
     */
    private static final Container DUMMY_CONTAINER = new SimpleContainer(120);
    private final int backpackSlotIndex;

    public FakeBackpackSlot(int backpackSlotIndex, int x, int y) {
        super(DUMMY_CONTAINER, backpackSlotIndex, x, y);
        this.backpackSlotIndex = backpackSlotIndex;
    }

    public int getBackpackSlotIndex() {
        return this.backpackSlotIndex;
    }

    @Override
    public ItemStack getItem() {
        Minecraft mc = Minecraft.getInstance();
        // Each of these checks falls through to ItemStack.EMPTY: no local player, no backpack
        // found, no item handler capability, or an index out of range.
        if (mc.player != null) {
            ItemStack backpack = BackpackHelper.findPlayerBackpack(mc.player);
            if (!backpack.isEmpty()) {
                IItemHandler handler = backpack.getCapability(Capabilities.ItemHandler.ITEM);
                if (handler != null) {
                    // This bounds check keeps getStackInSlot inside the handler's slot count. For
                    // example, index 40 on a 27-slot handler returns EMPTY.
                    if (this.backpackSlotIndex >= 0 && this.backpackSlotIndex < handler.getSlots()) {
                        return handler.getStackInSlot(this.backpackSlotIndex);
                    }
                }
            }
        }
        return ItemStack.EMPTY;
    }

    @Override
    public boolean hasItem() {
        // Delegating to getItem makes hasItem follow the backpack rather than the dummy container.
        return !this.getItem().isEmpty();
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        return true;
    }

    @Override
    public boolean mayPickup(Player playerIn) {
        return true;
    }
}
