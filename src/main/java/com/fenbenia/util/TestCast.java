/*
 * Walks every Accessories container of a player through the same reflective chain as
 * BackpackHelper's Accessories search, but with no backpack filter. Each stack found is collected
 * into a local list.
 */
package com.fenbenia.util;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.world.Container;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class TestCast {
    @SuppressWarnings("unchecked")
    public static void test(Player player) {
        List<ItemStack> list = new ArrayList<>();
        try {
            // There is no ModList check here, so a missing Accessories mod surfaces as
            // ClassNotFoundException in the catch below.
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
                    
                    // Results that are not vanilla Containers are skipped without error.
                    if (expandedContainer instanceof Container vanillaContainer) {
                        int size = vanillaContainer.getContainerSize();
                        for (int i = 0; i < size; i++) {
                            ItemStack stack = vanillaContainer.getItem(i);
                            // Only null is excluded, so empty stacks are collected too.
                            if (stack != null) {
                                list.add(stack);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any reflective failure prints its stack trace and stops the walk.
            e.printStackTrace();
        }
    }
}
