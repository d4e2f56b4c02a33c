// Stand-in for Minecraft's Items: the few vanilla items the stand-in world has.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;

public class Items {
    public static final Item AIR = new Item(ResourceLocation.parse("air"), 64);
    public static final Item STONE = new Item(ResourceLocation.parse("stone"), 64);
    public static final Item DIAMOND = new Item(ResourceLocation.parse("diamond"), 64);
    public static final Item ENDER_PEARL = new Item(ResourceLocation.parse("ender_pearl"), 16);
}
