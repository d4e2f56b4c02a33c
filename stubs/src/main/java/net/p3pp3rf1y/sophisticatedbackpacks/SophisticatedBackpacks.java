// Stand-in for the backpack mod: a backpack's ITEM capability is its inventory, kept by the id
// the stack carries, separately on the server and on the client (which gets it synced).
package net.p3pp3rf1y.sophisticatedbackpacks;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import net.p3pp3rf1y.sophisticatedbackpacks.backpack.BackpackItem;
import net.p3pp3rf1y.sophisticatedbackpacks.init.ModItems;
import net.p3pp3rf1y.sophisticatedcore.init.ModCoreDataComponents;
import net.p3pp3rf1y.sophisticatedcore.inventory.InventoryHandler;

@Mod("sophisticatedbackpacks")
public class SophisticatedBackpacks {
    private static final Map<Integer, InventoryHandler> serverInventories = new HashMap<>();
    private static final Map<Integer, InventoryHandler> clientInventories = new HashMap<>();

    public SophisticatedBackpacks() {
        Capabilities.ItemHandler.ITEM.registerItem((stack, context) -> getInventory(stack), ModItems.BACKPACK,
                ModItems.IRON_BACKPACK, ModItems.GOLD_BACKPACK, ModItems.DIAMOND_BACKPACK, ModItems.NETHERITE_BACKPACK);
    }

    private static InventoryHandler getInventory(ItemStack stack) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        Map<Integer, InventoryHandler> inventories = server != null && server.isSameThread() ? serverInventories : clientInventories;
        Integer id = stack.get(ModCoreDataComponents.STORAGE_ID);
        Integer multiplier = stack.get(ModCoreDataComponents.STACK_MULTIPLIER);
        return inventories.computeIfAbsent(id, key -> new InventoryHandler(((BackpackItem) stack.getItem()).getNumberOfSlots(), multiplier == null ? 1 : multiplier));
    }
}
