// Stand-in for the backpack mod's BackpackItem: a backpack of a tier with its number of slots.
package net.p3pp3rf1y.sophisticatedbackpacks.backpack;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public class BackpackItem extends Item {
    private final int numberOfSlots;

    public BackpackItem(String name, int numberOfSlots) {
        super(ResourceLocation.fromNamespaceAndPath("sophisticatedbackpacks", name), 1);
        this.numberOfSlots = numberOfSlots;
    }

    public int getNumberOfSlots() {
        return numberOfSlots;
    }
}
