// Stand-in for the storage mod's StorageScreen; its title names the storage's tier.
package net.p3pp3rf1y.sophisticatedstorage.client.gui;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.p3pp3rf1y.sophisticatedstorage.common.gui.StorageContainerMenu;

public class StorageScreen extends AbstractContainerScreen<StorageContainerMenu> {
    public StorageScreen(StorageContainerMenu menu, Inventory inventory, Component title) {
        super(menu, title);
        this.imageHeight = 168;
    }
}
