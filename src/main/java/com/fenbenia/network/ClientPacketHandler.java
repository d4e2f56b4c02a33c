/*
 * Client-side handler for SyncLargeSlotPacket that writes a stack straight into the local player's
 * open menu, with slot -1 meaning the cursor.
 */
package com.fenbenia.network;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class ClientPacketHandler {
    public static void handleSyncLargeSlotPacket(final int containerId, final int slotId, final ItemStack stack) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player != null) {
            AbstractContainerMenu menu = player.containerMenu;
            // Updates meant for a container that is no longer open are dropped, as are slot ids
            // outside the menu.
            if (menu != null && menu.containerId == containerId) {
                if (slotId == -1) {
                    menu.setCarried(stack);
                } else if (slotId >= 0 && slotId < menu.slots.size()) {
                    Slot slot = menu.slots.get(slotId);
                    slot.set(stack);
                }
            }
        }
    }
}
