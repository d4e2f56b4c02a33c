/*
 * Finds the backpack items a player carries. An item counts as a backpack when its registry id is
 * in the "sophisticatedbackpacks" namespace and its path is "backpack" or ends in "_backpack".
 * findAllPlayerBackpacks collects matches from Curios and Accessories slots when those mods are
 * loaded, reached through reflection, and then from the hands, main inventory and armor.
 * findPlayerBackpack chooses one of them using an index kept per player UUID. That index only has
 * meaning against the order in which findAllPlayerBackpacks lists the stacks.
 */
package com.fenbenia.util;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;

public class BackpackHelper {
    /**
     * The stored index is a position in findAllPlayerBackpacks' list, so moving or removing a
     * backpack can make the same index point at a different stack.
     */
    public static final Map<UUID, Integer> activeBackpackMap = new HashMap<>();

    /**
     * The index is not checked here; findPlayerBackpack validates it when reading.
     */
    public static void setActiveBackpack(Player player, int backpackIndex) {
        if (player != null) {
            activeBackpackMap.put(player.getUUID(), backpackIndex);
        }
    }

    public static ItemStack findPlayerBackpack(Player player) {
        if (player == null) return ItemStack.EMPTY;
        List<ItemStack> all = findAllPlayerBackpacks(player);
        if (all.isEmpty()) return ItemStack.EMPTY;
        
        Integer targetIndex = activeBackpackMap.get(player.getUUID());
        // Example: with three backpacks found, a stored index of 1 returns the second one, while
        // 5, -1 or no entry all fall back to the first.
        if (targetIndex != null && targetIndex >= 0 && targetIndex < all.size()) {
            return all.get(targetIndex);
        }
        return all.get(0);
    }

    /**
     * The order is fixed: Curios, Accessories, main hand, offhand, main inventory, then armor.
     * That order is what the active index counts against.
     */
    public static List<ItemStack> findAllPlayerBackpacks(Player player) {
        List<ItemStack> backpacks = new ArrayList<>();
        if (player == null) return backpacks;

        if (ModList.get().isLoaded("curios")) {
            backpacks.addAll(findAllInCurios(player));
        }
        if (ModList.get().isLoaded("accessories")) {
            backpacks.addAll(findAllInAccessories(player));
        }

        if (isBackpack(player.getMainHandItem())) backpacks.add(player.getMainHandItem());
        if (isBackpack(player.getOffhandItem())) backpacks.add(player.getOffhandItem());

        // The main hand is one of the inventory's hotbar slots and was added above.
        for (ItemStack stack : player.getInventory().items) {
            // The main-hand check compares object identity, so only the exact selected hotbar
            // stack is skipped. The offhand is not in items, so it is not listed twice.
            if (isBackpack(stack) && stack != player.getMainHandItem()) backpacks.add(stack);
        }
        for (ItemStack stack : player.getInventory().armor) {
            if (isBackpack(stack)) backpacks.add(stack);
        }

        return backpacks;
    }

    @SuppressWarnings("unchecked")
    private static List<ItemStack> findAllInCurios(Player player) {
        List<ItemStack> list = new ArrayList<>();
        // Reflection lets this compile without Curios. Any reflective failure ends the search and
        // returns the stacks gathered up to that point.
        try {
            Class<?> curiosApi = Class.forName("top.theillusivec4.curios.api.CuriosApi");
            Method getCuriosInventory = curiosApi.getMethod("getCuriosInventory", LivingEntity.class);
            Optional<?> optional = (Optional<?>) getCuriosInventory.invoke(null, player);
            if (optional.isPresent()) {
                Object curiosHandler = optional.orElse(null);
                if (curiosHandler != null) {
                    // getMethod finds only public methods on the runtime class of each returned
                    // object.
                    Method getCurios = curiosHandler.getClass().getMethod("getCurios");
                    Map<String, ?> curiosMap = (Map<String, ?>) getCurios.invoke(curiosHandler);
                    for (Object stacksHandler : curiosMap.values()) {
                        Method getStacks = stacksHandler.getClass().getMethod("getStacks");
                        Object stacks = getStacks.invoke(stacksHandler);
                        Method getSlots = stacks.getClass().getMethod("getSlots");
                        // The reflective result is an Integer, which this cast unboxes.
                        int slots = (int) getSlots.invoke(stacks);
                        Method getStackInSlot = stacks.getClass().getMethod("getStackInSlot", int.class);
                        for (int i = 0; i < slots; i++) {
                            ItemStack stack = (ItemStack) getStackInSlot.invoke(stacks, i);
                            if (isBackpack(stack)) list.add(stack);
                        }
                    }
                }
            }
        } catch (Exception ignored) {}
        return list;
    }

    @SuppressWarnings("unchecked")
    private static List<ItemStack> findAllInAccessories(Player player) {
        List<ItemStack> list = new ArrayList<>();
        // Same pattern as the Curios search; a thrown exception returns whatever was collected
        // before it.
        try {
            Class<?> accCapClass = Class.forName("io.wispforest.accessories.api.AccessoriesCapability");
            Method getOptionally = accCapClass.getMethod("getOptionally", LivingEntity.class);
            Optional<?> optional = (Optional<?>) getOptionally.invoke(null, player);
            if (optional.isPresent()) {
                Object accCap = optional.get();
                Method getContainers = accCapClass.getMethod("getContainers");
                Map<String, ?> containersMap = (Map<String, ?>) getContainers.invoke(accCap);
                for (Object container : containersMap.values()) {
                    Method getAccessories = container.getClass().getMethod("getAccessories");
                    Object expandedContainer = getAccessories.invoke(container);
                    // Only containers whose getAccessories result is a vanilla Container are
                    // scanned; any other result is skipped.
                    if (expandedContainer instanceof Container vanillaContainer) {
                        int size = vanillaContainer.getContainerSize();
                        for (int i = 0; i < size; i++) {
                            ItemStack stack = vanillaContainer.getItem(i);
                            if (isBackpack(stack)) list.add(stack);
                        }
                    }
                }
            }
        } catch (Exception ignored) {}
        return list;
    }

    public static boolean isBackpack(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return false;
        try {
            ResourceLocation loc = stack.getItem().builtInRegistryHolder().key().location();
            String path = loc.getPath();
            // Example: a path of "gold_backpack" or "backpack" matches in that namespace, but
            // "backpack_upgrade" does not.
            return loc.getNamespace().equals("sophisticatedbackpacks") && (path.equals("backpack") || path.endsWith("_backpack"));
        } catch (Exception e) {
            return false;
        }
    }
}
