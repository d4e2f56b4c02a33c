// Stand-in for Minecraft's BuiltInRegistries: items and data component types by id.
package net.minecraft.core.registries;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class BuiltInRegistries {
    public static final Map<ResourceLocation, Item> ITEM = new HashMap<>();
    public static final Map<ResourceLocation, DataComponentType<?>> DATA_COMPONENT_TYPE = new HashMap<>();
}
