/*
 * Adds backpack-aware behaviour to every container menu. A per-menu flag records whether the
 * backpack panel is open, and injections at the head of moveItemStackTo, clicked and
 * clearContainer read it. Reverse quick-moves into a range that contains backpack slots go to the
 * backpack first when the panel is open, and skip it when it is closed. Forward moves of oversized
 * stacks use a custom routine that applies handler limits. Shift-clicks are routed between grid,
 * player inventory and backpack slots. Closing a menu with the panel open moves its container
 * items into the backpack.
 */
package com.fenbenia.mixin;

import com.fenbenia.client.BackpackSlotItemHandler;
import com.fenbenia.network.SyncBackpackPacket;
import com.fenbenia.util.BackpackHelper;
import com.fenbenia.util.IBackpackPanelMenu;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.common.util.INBTSerializable;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;
import net.neoforged.neoforge.network.PacketDistributor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(AbstractContainerMenu.class)
public abstract class AbstractContainerMenuMixin implements IBackpackPanelMenu {

    /**
     * Per-menu state that starts closed. It is set through the IBackpackPanelMenu interface and
     * read by all three injections below.
     */
    @Unique
    public boolean fenbenia$isBackpackPanelOpen = false;

    @Override
    public boolean fenbenia$isBackpackPanelOpen() {
        return this.fenbenia$isBackpackPanelOpen;
    }

    @Override
    public void fenbenia$setBackpackPanelOpen(boolean isOpen) {
        this.fenbenia$isBackpackPanelOpen = isOpen;
    }

    /**
     * Calls through this shadow re-enter the HEAD injection. The nested calls pass a range that
     * ends before the first backpack slot, so that re-entry finds no backpack slots and vanilla
     * does the move.
     */
    @Shadow
    protected abstract boolean moveItemStackTo(ItemStack stack, int startIndex, int endIndex, boolean reverseDirection);

    @Inject(method = "moveItemStackTo", at = @At("HEAD"), cancellable = true)
    protected void onMoveItemStackTo(ItemStack stack, int startIndex, int endIndex, boolean reverseDirection, CallbackInfoReturnable<Boolean> cir) {
        AbstractContainerMenu menu = (AbstractContainerMenu) (Object) this;

        // Only reverse moves are checked for backpack slots in the target range. Forward moves get
        // special handling only for oversized stacks.
        if (reverseDirection) {
            // Find the range of backpack slots within the target range
            int backpackStartIndex = -1;
            int backpackEndIndex = -1;
            // Records the first backpack slot and one past the last. For example, backpack slots
            // at 36..62 give start 36 and end 63. Any non-backpack slots between them fall inside
            // that span.
            for (int i = startIndex; i < endIndex; i++) {
                if (menu.slots.get(i) instanceof BackpackSlotItemHandler) {
                    if (backpackStartIndex == -1) {
                        backpackStartIndex = i;
                    }
                    backpackEndIndex = i + 1;
                }
            }

            // When no backpack slot is in range, nothing is set and vanilla moveItemStackTo runs
            // unchanged.
            if (backpackStartIndex != -1) {
                // If the backpack panel is closed, don't allow shifting items into backpack slots
                if (!this.fenbenia$isBackpackPanelOpen) {
                    boolean movedWithoutBackpack = false;
                    // Skip the backpack slots and just move it to standard slots if available
                    if (!stack.isEmpty() && startIndex < backpackStartIndex) {
                        if (this.moveItemStackTo(stack, startIndex, backpackStartIndex, true)) {
                            movedWithoutBackpack = true;
                        }
                    }
                    // Setting a return value cancels vanilla, so the backpack slots stay untouched
                    // even when nothing moved.
                    cir.setReturnValue(movedWithoutBackpack);
                    return;
                }

                // Try backpack slots first
                boolean moved = false;
                // Backpack slots go through the custom routine, so the limits of their handlers
                // apply instead of the item's own maximum.
                if (fenbenia$customMoveItemStackTo(stack, backpackStartIndex, backpackEndIndex, menu, true)) {
                    moved = true;
                }

                // Then try regular slots
                if (!stack.isEmpty() && startIndex < backpackStartIndex) {
                    if (this.moveItemStackTo(stack, startIndex, backpackStartIndex, true)) {
                        moved = true;
                    }
                }

                cir.setReturnValue(moved);
                return;
            }
        } else {
            // Oversized stacks come from backpack slots
            boolean isFromBackpack = false;
            // Only stacks whose count exceeds the item's own maximum take the custom path.
            // Ordinary stacks fall through to vanilla.
            if (stack.getCount() > stack.getMaxStackSize()) {
                isFromBackpack = true;
            }

            if (isFromBackpack) {
                boolean moved = fenbenia$customMoveItemStackTo(stack, startIndex, endIndex, menu, false);
                cir.setReturnValue(moved);
                return;
            }
        }
    }

    /**
     * Two-pass replacement for vanilla moving. The first pass merges into matching non-empty
     * slots; if anything is left, the second pass fills one empty slot and stops. It shrinks the
     * given stack in place and returns whether any items moved. When targeting the backpack, the
     * limit comes from the slot. Otherwise the limit is also capped at the item's own maximum
     * stack size.
     */
    @Unique
    private boolean fenbenia$customMoveItemStackTo(ItemStack stack, int startIndex, int endIndex, AbstractContainerMenu menu, boolean isTargetingBackpack) {
        boolean moved = false;
        int i;

        // Always attempt stacking
        for (i = startIndex; !stack.isEmpty() && i < endIndex; i++) {
            Slot slot = menu.slots.get(i);
            ItemStack slotStack = slot.getItem();
            
            // A merge needs the same item with the same data components.
            if (!slotStack.isEmpty() && ItemStack.isSameItemSameComponents(stack, slotStack)) {
                int total = slotStack.getCount() + stack.getCount();
                
                int maxSize;
                if (isTargetingBackpack) {
                    // On a BackpackSlotItemHandler this overload simulates an insert, so the limit
                    // reflects what the handler would actually accept.
                    maxSize = slot.getMaxStackSize(slotStack);
                } else {
                    maxSize = Math.min(slot.getMaxStackSize(), stack.getMaxStackSize());
                }
                
                // For example, with 50 in the slot, 30 in stack and a limit of 64, total is 80. The
                // slot becomes 64 and stack drops to 16.
                if (total <= maxSize) {
                    stack.setCount(0);
                    slotStack.setCount(total);
                    slot.set(slotStack);
                    moved = true;
                } else if (slotStack.getCount() < maxSize) {
                    stack.shrink(maxSize - slotStack.getCount());
                    slotStack.setCount(maxSize);
                    slot.set(slotStack);
                    moved = true;
                }
            }
        }

        // Example: 100 items left with a 64 limit. split(64) moves 64 into the first empty slot
        // and 36 stay in the stack for the caller.
        if (!stack.isEmpty()) {
            for (i = startIndex; i < endIndex; i++) {
                Slot slot = menu.slots.get(i);
                ItemStack slotStack = slot.getItem();
                
                // mayPlace lets a filtered slot refuse the item. The first empty slot that accepts
                // it takes it.
                if (slotStack.isEmpty() && slot.mayPlace(stack)) {
                    int maxSize;
                    if (isTargetingBackpack) {
                        maxSize = slot.getMaxStackSize();
                    } else {
                        maxSize = Math.min(slot.getMaxStackSize(), stack.getMaxStackSize());
                    }
                    
                    if (stack.getCount() > maxSize) {
                        slot.set(stack.split(maxSize));
                    } else {
                        slot.set(stack.split(stack.getCount()));
                    }
                    
                    slot.setChanged();
                    moved = true;
                    // Only one empty slot is filled per call, so any remainder larger than the
                    // limit stays in the stack.
                    break;
                }
            }
        }

        return moved;
    }

    /**
     * Takes over QUICK_MOVE clicks in three cases, checked in order. Vanilla is cancelled only
     * when a case handles the click; every other click type, and any unhandled case, goes to
     * vanilla.
     */
    @Inject(method = "clicked", at = @At("HEAD"), cancellable = true)
    private void onClicked(int slotId, int button, ClickType clickType, Player player, CallbackInfo ci) {
        // Custom shift-click handling for backpack slots
        if (clickType == ClickType.QUICK_MOVE && slotId >= 0) {
            AbstractContainerMenu menu = (AbstractContainerMenu) (Object) this;
            
            if (slotId < menu.slots.size()) {
                Slot slot = menu.slots.get(slotId);
                
                // 1. Backpack panel open: Shift-click on non-player slots of Sophisticated menus
                String menuClassName = menu.getClass().getName();
                // Case 1 applies only to menus whose runtime class name starts with this package
                // prefix.
                boolean isSophisticated = menuClassName.startsWith("net.p3pp3rf1y.sophisticatedstorage");
                
                if (isSophisticated && fenbenia$isBackpackPanelOpen() && slot.container != player.getInventory() && slot.hasItem() && slot.mayPickup(player)) {
                    ItemStack stack = slot.getItem();
                    // Slots that don't accept items (e.g. result slots) are skipped
                    boolean isResultSlot = !slot.mayPlace(stack); 
                    
                    if (!isResultSlot) {
                        ItemStack backpack = BackpackHelper.findPlayerBackpack(player);
                        if (!backpack.isEmpty()) {
                            IItemHandler handler = backpack.getCapability(Capabilities.ItemHandler.ITEM);
                            boolean moved = false;
                            if (handler != null) {
                                // The copy leaves the slot's own stack alone, and the slot changes
                                // only through slot.set below. insertItemStacked fills matching
                                // stacks before empty slots.
                                ItemStack remainder = ItemHandlerHelper.insertItemStacked(handler, stack.copy(), false);
                                // An unchanged count means nothing fit, so the click goes on to
                                // the later cases.
                                if (remainder.getCount() != stack.getCount()) {
                                    if (remainder.isEmpty()) {
                                        slot.set(ItemStack.EMPTY);
                                    } else {
                                        slot.set(remainder);
                                        slot.setChanged();
                                    }
                                    // On the server, when the handler is INBTSerializable, its
                                    // full serialized state is sent to this player so the client
                                    // copy of the backpack matches.
                                    if (!player.level().isClientSide && player instanceof ServerPlayer serverPlayer) {
                                        if (handler instanceof INBTSerializable) {
                                            PacketDistributor.sendToPlayer(serverPlayer, new SyncBackpackPacket((CompoundTag) ((INBTSerializable<?>) handler).serializeNBT(player.registryAccess())));
                                        }
                                    }
                                    moved = true;
                                }
                            }
                
                            if (moved) {
                                ci.cancel();
                                return;
                            }
                        }
                    }
                }

                // 2. Shift-click out of our Backpack slots (always allowed regardless of panel state to allow emptying)
                int playerInvStart = -1;
                int backpackStart = -1;
                for (int i = 0; i < menu.slots.size(); i++) {
                    Slot s = menu.slots.get(i);
                    if (playerInvStart == -1 && s.container == player.getInventory()) playerInvStart = i;
                    if (backpackStart == -1 && s instanceof BackpackSlotItemHandler) backpackStart = i;
                }

                // Ensure layout expects Grid first, then Player, then Backpack
                if (playerInvStart > 0 && backpackStart > playerInvStart) {
                    if (slot instanceof BackpackSlotItemHandler && slot.hasItem() && slot.mayPickup(player)) {
                        ItemStack stack = slot.getItem();
                        // A stack leaving a backpack slot tries the grid first. It goes to the
                        // player inventory only when nothing moved to the grid. Each target is
                        // capped at the item's normal maximum.
                        boolean movedToGrid = fenbenia$customMoveItemStackTo(stack, 0, playerInvStart, menu, false);
                        if (!movedToGrid && !stack.isEmpty()) {
                            fenbenia$customMoveItemStackTo(stack, playerInvStart, backpackStart, menu, false);
                        }
                        if (stack.isEmpty()) {
                            slot.set(ItemStack.EMPTY);
                        } else {
                            slot.setChanged();
                        }
                        // The click is cancelled even if nothing moved, so vanilla never handles a
                        // shift-click on a backpack slot in this layout.
                        ci.cancel();
                        return;
                    }

                    // 3. Shift-click straight INTO the Backpack from the active view
                    if (slotId < playerInvStart && fenbenia$isBackpackPanelOpen() && slot.hasItem() && slot.mayPickup(player)) {
                        ItemStack stack = slot.getItem();
                        boolean isResultSlot = !slot.mayPlace(stack); // Result slots are left to the default handling
                        
                        if (!isResultSlot) {
                            // Every slot from backpackStart to the end of the list is treated as a
                            // backpack target.
                            boolean movedToBackpack = fenbenia$customMoveItemStackTo(stack, backpackStart, menu.slots.size(), menu, true);
                            if (movedToBackpack) {
                                if (stack.isEmpty()) {
                                    slot.set(ItemStack.EMPTY);
                                } else {
                                    slot.setChanged();
                                }
                                // If nothing moved, execution continues past this block and
                                // vanilla handles the click.
                                ci.cancel();
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    @Inject(method = "clearContainer", at = @At("HEAD"), cancellable = true)
    protected void onClearContainer(Player player, Container container, CallbackInfo ci) {
        if (!fenbenia$isBackpackPanelOpen()) return; // Leave vanilla behavior intact if panel isn't open

        ItemStack backpack = BackpackHelper.findPlayerBackpack(player);
        if (backpack.isEmpty()) return; // Leave vanilla behavior if no active backpack

        // For a dead or disconnected player, items are dropped at the player instead of being
        // inserted into the backpack.
        boolean isDeadOrDisconnected = !player.isAlive() || (player instanceof ServerPlayer serverPlayer && serverPlayer.hasDisconnected());
        IItemHandler handler = backpack.getCapability(Capabilities.ItemHandler.ITEM);

        if (handler != null) {
            for (int i = 0; i < container.getContainerSize(); i++) {
                // removeItemNoUpdate empties each container slot first. The stack then goes to the
                // backpack, or is dropped for a dead or disconnected player.
                ItemStack stack = container.removeItemNoUpdate(i);
                if (!stack.isEmpty()) {
                    if (isDeadOrDisconnected) {
                        player.drop(stack, false);
                    } else {
                        ItemStack remainder = ItemHandlerHelper.insertItem(handler, stack, false);
                        // Whatever the backpack refuses goes back into the player's inventory, and
                        // only on the server.
                        if (!remainder.isEmpty()) {
                            if (!player.level().isClientSide) {
                                player.getInventory().placeItemBackInInventory(remainder);
                            }
                        }
                    }
                }
            }
        }

        // Cancel so the default container clearing doesn't run
        ci.cancel();
    }
}
