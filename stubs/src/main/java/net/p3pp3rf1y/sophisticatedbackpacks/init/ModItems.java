// Stand-in for the backpack mod's items: the five tiers.
package net.p3pp3rf1y.sophisticatedbackpacks.init;

import net.p3pp3rf1y.sophisticatedbackpacks.backpack.BackpackItem;

public class ModItems {
    public static final BackpackItem BACKPACK = new BackpackItem("backpack", 27);
    public static final BackpackItem IRON_BACKPACK = new BackpackItem("iron_backpack", 54);
    public static final BackpackItem GOLD_BACKPACK = new BackpackItem("gold_backpack", 81);
    public static final BackpackItem DIAMOND_BACKPACK = new BackpackItem("diamond_backpack", 108);
    public static final BackpackItem NETHERITE_BACKPACK = new BackpackItem("netherite_backpack", 120);
}
