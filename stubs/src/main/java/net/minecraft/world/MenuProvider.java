// Stand-in for Minecraft's MenuProvider: makes the server's menu when a player opens one.
package net.minecraft.world;

import net.minecraft.world.inventory.AbstractContainerMenu;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

@FunctionalInterface
public interface MenuProvider {
    AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player);
}
