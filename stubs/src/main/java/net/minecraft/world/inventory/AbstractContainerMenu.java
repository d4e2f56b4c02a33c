// Stand-in for Minecraft's AbstractContainerMenu: slots, the cursor stack, vanilla-like clicks and
// moves, and the record of what the client was last sent (remote slots and carried).
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    public final int containerId;
    private final List<ItemStack> remoteSlots = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;
    private ItemStack remoteCarried = ItemStack.EMPTY;
    private int stateId;
    private ContainerSynchronizer synchronizer;

    protected AbstractContainerMenu(int containerId) {
        this.containerId = containerId;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        remoteSlots.add(ItemStack.EMPTY);
        return slot;
    }

    /** The player's 27 storage slots, then the hotbar, at the usual place under a container. */
    protected void addStandardInventorySlots(Container inventory, int left, int top) {
        for (int i = 0; i < 36; i++) {
            int row = i < 27 ? i / 9 : 3;
            addSlot(new Slot(inventory, i < 27 ? i + 9 : i - 27, left + i % 9 * 18, top + row * 18 + (row == 3 ? 4 : 0)));
        }
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    /** The quick move of a menu whose own slots come first, then the player's 36. */
    protected ItemStack quickMoveBetween(int index, int containerSlots) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack moved = stack.copy();
        boolean done = index < containerSlots
                ? moveItemStackTo(stack, containerSlots, slots.size(), true)
                : moveItemStackTo(stack, 0, containerSlots, false);
        if (!done) return ItemStack.EMPTY;
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY);
        else slot.setChanged();
        return moved;
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack carried) {
        this.carried = carried;
    }

    public int getStateId() {
        return stateId;
    }

    public int incrementStateId() {
        stateId = stateId + 1 & 32767;
        return stateId;
    }

    public void setItem(int slot, int stateId, ItemStack stack) {
        slots.get(slot).set(stack);
        this.stateId = stateId;
    }

    public void initializeContents(int stateId, List<ItemStack> items, ItemStack carried) {
        for (int i = 0; i < items.size() && i < slots.size(); i++) slots.get(i).set(items.get(i));
        this.carried = carried;
        this.stateId = stateId;
    }

    public void setSynchronizer(ContainerSynchronizer synchronizer) {
        this.synchronizer = synchronizer;
        broadcastFullState();
    }

    /** Sends every slot and the cursor. */
    public void broadcastFullState() {
        for (int i = 0; i < slots.size(); i++) remoteSlots.set(i, slots.get(i).getItem().copy());
        remoteCarried = carried.copy();
        if (synchronizer != null) synchronizer.sendInitialData(this, remoteSlots, remoteCarried);
    }

    /** Sends each slot, and the cursor, whose stack differs from what the client was last sent. */
    public void broadcastChanges() {
        if (synchronizer == null) return;
        for (int i = 0; i < slots.size(); i++) {
            ItemStack current = slots.get(i).getItem();
            if (!ItemStack.matches(remoteSlots.get(i), current)) {
                remoteSlots.set(i, current.copy());
                synchronizer.sendSlotChange(this, i, current);
            }
        }
        if (!ItemStack.matches(remoteCarried, carried)) {
            remoteCarried = carried.copy();
            synchronizer.sendCarriedChange(this, carried);
        }
    }

    public void setRemoteSlot(int slot, ItemStack stack) {
        remoteSlots.set(slot, stack.copy());
    }

    public void setRemoteSlotNoCopy(int slot, ItemStack stack) {
        remoteSlots.set(slot, stack);
    }

    public void setRemoteCarried(ItemStack stack) {
        remoteCarried = stack.copy();
    }

    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // Only QUICK_MOVE and PICKUP on a real slot act here; Minecraft also handles SWAP, CLONE,
        // THROW, QUICK_CRAFT and PICKUP_ALL, and drops the cursor stack for slot -999.
        if (slotId < 0 || slotId >= slots.size()) return;
        Slot slot = slots.get(slotId);
        if (clickType == ClickType.QUICK_MOVE) {
            if (!slot.mayPickup(player)) return;
            ItemStack moved = quickMoveStack(player, slotId);
            while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) moved = quickMoveStack(player, slotId);
        } else if (clickType == ClickType.PICKUP) {
            ItemStack inSlot = slot.getItem();
            if (inSlot.isEmpty()) {
                if (!carried.isEmpty()) carried = slot.safeInsert(carried, button == 0 ? carried.getCount() : 1);
            } else if (slot.mayPickup(player)) {
                if (carried.isEmpty()) {
                    carried = slot.remove(button == 0 ? inSlot.getCount() : (inSlot.getCount() + 1) / 2);
                } else if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
                    carried = slot.safeInsert(carried, button == 0 ? carried.getCount() : 1);
                } else if (slot.mayPlace(carried) && carried.getCount() <= slot.getMaxStackSize(carried)) {
                    slot.set(carried);
                    carried = inSlot;
                }
            }
            slot.setChanged();
        }
    }

    protected boolean moveItemStackTo(ItemStack stack, int startIndex, int endIndex, boolean reverseDirection) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int n = 0; n < endIndex - startIndex && !stack.isEmpty(); n++) {
                Slot slot = slots.get(reverseDirection ? endIndex - 1 - n : startIndex + n);
                ItemStack current = slot.getItem();
                if (pass == 0 && !current.isEmpty() && ItemStack.isSameItemSameComponents(stack, current)) {
                    int amount = Math.min(stack.getCount(), slot.getMaxStackSize(current) - current.getCount());
                    if (amount > 0) {
                        stack.shrink(amount);
                        current.grow(amount);
                        slot.setChanged();
                        moved = true;
                    }
                } else if (pass == 1 && current.isEmpty() && slot.mayPlace(stack)) {
                    slot.set(stack.split(Math.min(stack.getCount(), slot.getMaxStackSize(stack))));
                    return true;
                }
            }
        }
        return moved;
    }

    public void removed(Player player) {
        // Minecraft does this only for a ServerPlayer and drops the stack instead when that player
        // is dead or disconnected; here any player not on the client side gets it back.
        if (!carried.isEmpty() && !player.level().isClientSide) player.getInventory().placeItemBackInInventory(carried);
        carried = ItemStack.EMPTY;
    }

    /** Gives the container's items back to the player, or drops them for a dead or gone player. */
    protected void clearContainer(Player player, Container container) {
        boolean gone = !player.isAlive() || player instanceof ServerPlayer serverPlayer && serverPlayer.hasDisconnected();
        for (int i = 0; i < container.getContainerSize(); i++) {
            // Slots are emptied for every player here; Minecraft leaves them in place when a
            // living player that is not a ServerPlayer closes the menu.
            ItemStack stack = container.removeItemNoUpdate(i);
            if (gone) player.drop(stack, false);
            else if (player instanceof ServerPlayer) player.getInventory().placeItemBackInInventory(stack);
        }
    }
}
