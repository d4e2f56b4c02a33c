/*
 * When a player opens a supported menu on the server, this handler appends hidden backpack slots
 * to that menu. It first finds the player's active backpack. If the backpack's item handler can be
 * serialized, it sends that handler's contents to the client. It then adds 120 off-screen slots,
 * each backed by one shared DelegatingBackpackHandler. If a backpack slot is already present in
 * the menu, the menu is left alone, so reopening or refiring the event does not add slots twice.
 */
package com.fenbenia.server;

import com.fenbenia.client.BackpackSlotItemHandler;
import com.fenbenia.mixin.AbstractContainerMenuAccessor;
import com.fenbenia.network.SyncBackpackPacket;
import com.fenbenia.util.BackpackHelper;
import com.fenbenia.util.DelegatingBackpackHandler;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.common.util.INBTSerializable;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "fenbenia", bus = EventBusSubscriber.Bus.GAME)
public class ServerEventHandler {

    /**
     * SLOT_COLS times MAX_ROWS is 10 × 12 = 120, the same count used as the literal in
     * onContainerOpen and in DelegatingBackpackHandler.getSlots.
     */
    public static final int SLOT_COLS = 10;
    public static final int MAX_ROWS = 12;

    /**
     * Matching uses exact fully qualified names, so a subclass of one of these menus with its own
     * class name is not accepted. The exception is a class whose full or simple name contains
     * "easyanvils" or "easymagic", checked without regard to case.
     */
    public static boolean isValidChestMenu(AbstractContainerMenu menu) {
        if (menu == null) return false;
        String menuName = menu.getClass().getName();
        // The simple name drops the package, so the substring checks on it match only the class
        // name itself, while the checks on menuName also match package segments.
        String className = menu.getClass().getSimpleName();

        return menuName.equals("net.minecraft.world.inventory.ChestMenu") ||
               menuName.equals("net.minecraft.world.inventory.ShulkerBoxMenu") ||
               menuName.equals("net.minecraft.world.inventory.CraftingMenu") ||
               menuName.equals("net.minecraft.world.inventory.FurnaceMenu") ||
               menuName.equals("net.minecraft.world.inventory.SmokerMenu") ||
               menuName.equals("net.minecraft.world.inventory.BlastFurnaceMenu") ||
               menuName.equals("net.minecraft.world.inventory.AnvilMenu") ||
               menuName.equals("net.minecraft.world.inventory.EnchantmentMenu") ||
               menuName.equals("net.minecraft.world.inventory.LoomMenu") ||
               menuName.equals("net.minecraft.world.inventory.GrindstoneMenu") ||
               menuName.equals("net.minecraft.world.inventory.SmithingMenu") ||
               menuName.equals("net.minecraft.world.inventory.CartographyTableMenu") ||
               menuName.equals("net.minecraft.world.inventory.StonecutterMenu") ||
               menuName.equals("net.minecraft.world.inventory.BrewingStandMenu") ||
               menuName.equals("net.minecraft.world.inventory.HopperMenu") ||
               menuName.equals("net.minecraft.world.inventory.DispenserMenu") ||
               menuName.toLowerCase().contains("easyanvils") || menuName.toLowerCase().contains("easymagic") ||
               className.toLowerCase().contains("easyanvils") || className.toLowerCase().contains("easymagic");
    }

    /**
     * LOWEST priority makes this run after handlers registered at higher priorities for the same
     * open event.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onContainerOpen(PlayerContainerEvent.Open event) {
        // Only server-side players are handled; a client-side firing of the event falls through
        // and does nothing.
        if (event.getEntity() instanceof ServerPlayer player) {
            AbstractContainerMenu menu = event.getContainer();

            // Only attach backpack slots to the supported menus
            if (!isValidChestMenu(menu)) {
                return;
            }

            // Skip menus that already contain backpack slots to prevent duplicates
            boolean slotsAlreadyAdded = false;
            for (Slot s : menu.slots) {
                if (s instanceof BackpackSlotItemHandler) {
                    slotsAlreadyAdded = true;
                    break;
                }
            }
            if (slotsAlreadyAdded) return;

            // Picks the backpack at the player's stored active index, or the first one found if
            // that index is missing or out of range.
            ItemStack backpack = BackpackHelper.findPlayerBackpack(player);

            if (!backpack.isEmpty()) {
                // Sync the backpack data to client BEFORE adding slots to menu
                IItemHandler handler = backpack.getCapability(Capabilities.ItemHandler.ITEM);
                // The contents are sent only when the capability also implements INBTSerializable;
                // otherwise the slots are still added below, but no snapshot is sent.
                if (handler instanceof INBTSerializable) {
                    @SuppressWarnings("unchecked")
                    INBTSerializable<CompoundTag> serializable = (INBTSerializable<CompoundTag>) handler;
                    CompoundTag nbt = serializable.serializeNBT(player.level().registryAccess());
                    PacketDistributor.sendToPlayer(player, new SyncBackpackPacket(nbt));
                }

                // All slots share one delegating handler, which looks up the backpack again on
                // every call, so the slots follow whichever backpack is active at that moment
                // rather than the one found here.
                DelegatingBackpackHandler delegatingHandler = new DelegatingBackpackHandler(player);
                int slotsToAdd = 120;

                for (int i = 0; i < slotsToAdd; i++) {
                    // Slot i maps to backpack slot i, and the -9999 coordinates place every slot
                    // outside the visible screen area. The accessor exposes the menu's addSlot,
                    // which appends each slot after the menu's existing ones.
                    BackpackSlotItemHandler slot = new BackpackSlotItemHandler(delegatingHandler, i, -9999, -9999);
                    ((AbstractContainerMenuAccessor) menu).invokeAddSlot(slot);
                }
            }
        }
    }
}
