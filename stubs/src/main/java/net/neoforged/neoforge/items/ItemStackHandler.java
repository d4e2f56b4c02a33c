// Stand-in for NeoForge's ItemStackHandler: a list of stacks as an item handler, saved to NBT.
package net.neoforged.neoforge.items;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.util.INBTSerializable;

public class ItemStackHandler implements IItemHandlerModifiable, INBTSerializable<CompoundTag> {
    protected List<ItemStack> stacks;

    public ItemStackHandler(int size) {
        this.stacks = new ArrayList<>(Collections.nCopies(size, ItemStack.EMPTY));
    }

    @Override
    public int getSlots() {
        return stacks.size();
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        return stacks.get(slot);
    }

    @Override
    public void setStackInSlot(int slot, ItemStack stack) {
        stacks.set(slot, stack);
        onContentsChanged(slot);
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (!isItemValid(slot, stack)) return stack;
        return ItemHandlerHelper.insertInto(this, slot, stack, getStackLimit(slot, stack), simulate);
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        ItemStack existing = stacks.get(slot);
        return ItemHandlerHelper.extractFrom(this, slot, amount, getStackLimit(slot, existing), simulate);
    }

    @Override
    public int getSlotLimit(int slot) {
        // NeoForge's ItemStackHandler returns 64 here, but this stub returns 99, so through
        // getStackLimit a plain handler is capped by the item's own max stack size rather than by
        // 64.
        return 99;
    }

    protected int getStackLimit(int slot, ItemStack stack) {
        return Math.min(getSlotLimit(slot), stack.getMaxStackSize());
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        return true;
    }

    protected void onContentsChanged(int slot) {
    }

    @Override
    public CompoundTag serializeNBT(HolderLookup.Provider provider) {
        ListTag items = new ListTag();
        for (int i = 0; i < stacks.size(); i++) {
            if (stacks.get(i).isEmpty()) continue;
            CompoundTag item = stacks.get(i).save(provider);
            item.putInt("Slot", i);
            items.add(item);
        }
        CompoundTag nbt = new CompoundTag();
        nbt.put("Items", items);
        nbt.putInt("Size", stacks.size());
        return nbt;
    }

    @Override
    public void deserializeNBT(HolderLookup.Provider provider, CompoundTag nbt) {
        stacks = new ArrayList<>(Collections.nCopies(nbt.contains("Size") ? nbt.getInt("Size") : stacks.size(), ItemStack.EMPTY));
        ListTag items = nbt.getList("Items", Tag.TAG_COMPOUND);
        for (int i = 0; i < items.size(); i++) {
            CompoundTag item = items.getCompound(i);
            // Slot numbers are not range-checked, so an entry outside 0 to Size minus one throws
            // here, whereas NeoForge's version skips it. NeoForge also calls onLoad after loading,
            // which this stub lacks.
            stacks.set(item.getInt("Slot"), ItemStack.parseOptional(provider, item));
        }
    }
}
