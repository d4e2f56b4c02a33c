// Stand-in for Minecraft's Item: an id and a max stack size; its name comes from its id.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Item {
    private final Holder.Reference<Item> builtInRegistryHolder;
    private final int maxStackSize;

    public Item(ResourceLocation id, int maxStackSize) {
        this.builtInRegistryHolder = new Holder.Reference<>(new ResourceKey<>(id));
        this.maxStackSize = maxStackSize;
        BuiltInRegistries.ITEM.put(id, this);
    }

    public Holder.Reference<Item> builtInRegistryHolder() {
        return builtInRegistryHolder;
    }

    public int getDefaultMaxStackSize() {
        return maxStackSize;
    }

    /**
     * Minecraft names an item by its translation key; here the id's path is title-cased, so
     * ender_pearl gives Ender Pearl.
     */
    public Component getName(ItemStack stack) {
        StringBuilder name = new StringBuilder();
        for (String word : builtInRegistryHolder.key().location().getPath().split("_")) {
            name.append(name.length() > 0 ? " " : "").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return Component.literal(name.toString());
    }
}
