// Stand-in for Minecraft's player Inventory: 36 main slots (0-8 the hotbar), 4 armour, 1 off hand.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public final List<ItemStack> items = new ArrayList<>(Collections.nCopies(36, ItemStack.EMPTY));
    public final List<ItemStack> armor = new ArrayList<>(Collections.nCopies(4, ItemStack.EMPTY));
    public final List<ItemStack> offhand = new ArrayList<>(Collections.nCopies(1, ItemStack.EMPTY));
    public int selected;
    public final Player player;

    public Inventory(Player player) {
        this.player = player;
    }

    private List<ItemStack> compartment(int slot) {
        return slot < 36 ? items : slot < 40 ? armor : offhand;
    }

    private int indexIn(int slot) {
        return slot < 36 ? slot : slot < 40 ? slot - 36 : slot - 40;
    }

    @Override
    public int getContainerSize() {
        return 41;
    }

    @Override
    public ItemStack getItem(int slot) {
        return compartment(slot).get(indexIn(slot));
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        compartment(slot).set(indexIn(slot), stack);
    }

    public ItemStack getSelected() {
        // No hotbar check, unlike Minecraft, which gives an empty stack when selected is outside
        // 0-8.
        return items.get(selected);
    }

    /** Fills matching stacks first, then empty main slots; what is left is dropped. */
    public void placeItemBackInInventory(ItemStack stack) {
        // Unlike Minecraft, the selected slot and off hand get no first turn, and no slot packet
        // is sent.
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
                ItemStack current = items.get(i);
                boolean fits = pass == 0 ? !current.isEmpty() && ItemStack.isSameItemSameComponents(current, stack) : current.isEmpty();
                int amount = Math.min(stack.getCount(), stack.getMaxStackSize() - current.getCount());
                if (fits && amount > 0) {
                    if (current.isEmpty()) items.set(i, stack.split(amount));
                    else {
                        current.grow(amount);
                        stack.shrink(amount);
                    }
                }
            }
        }
        if (!stack.isEmpty()) player.drop(stack, false);
    }
}
