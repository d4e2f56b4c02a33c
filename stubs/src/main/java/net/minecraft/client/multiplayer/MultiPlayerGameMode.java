// Stand-in for Minecraft's MultiPlayerGameMode: a slot click is predicted on the client's menu,
// then sent to the server with the slots it changed.
package net.minecraft.client.multiplayer;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.game.ServerboundContainerClickPacket;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class MultiPlayerGameMode {
    public void handleInventoryMouseClick(int containerId, int slotId, int button, ClickType clickType, Player player) {
        AbstractContainerMenu menu = player.containerMenu;
        // Unlike Minecraft, this skips a click in a mismatched menu without logging a warning.
        if (containerId != menu.containerId) return;
        List<ItemStack> before = new ArrayList<>();
        for (Slot slot : menu.slots) before.add(slot.getItem().copy());
        menu.clicked(slotId, button, clickType, player);
        Int2ObjectMap<ItemStack> changed = new Int2ObjectOpenHashMap<>();
        for (int i = 0; i < before.size(); i++) {
            ItemStack now = menu.slots.get(i).getItem();
            if (!ItemStack.matches(before.get(i), now)) changed.put(i, now.copy());
        }
        Minecraft.getInstance().getConnection().send(new ServerboundContainerClickPacket(containerId, menu.getStateId(), slotId, button, clickType, menu.getCarried().copy(), changed));
    }
}
