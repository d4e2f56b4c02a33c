// Stand-in for Minecraft's ClientPacketListener: applies the server's menu packets.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.game.ClientboundContainerSetContentPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class ClientPacketListener extends ClientCommonPacketListenerImpl {
    public ClientPacketListener(Connection connection) {
        super(connection);
    }

    /** Container -1, or slot -1 of the open menu, is the cursor. */
    public void handleContainerSetSlot(ClientboundContainerSetSlotPacket packet) {
        // No hop to the main thread and no container -2 case here; Minecraft applies that case to
        // the player's own inventory.
        AbstractContainerMenu menu = Minecraft.getInstance().player.containerMenu;
        if (packet.getContainerId() == -1 || packet.getContainerId() == menu.containerId && packet.getSlot() == -1) {
            menu.setCarried(packet.getItem());
        } else if (packet.getContainerId() == menu.containerId && packet.getSlot() < menu.slots.size()) {
            menu.setItem(packet.getSlot(), packet.getStateId(), packet.getItem());
        }
    }

    public void handleContainerContent(ClientboundContainerSetContentPacket packet) {
        AbstractContainerMenu menu = Minecraft.getInstance().player.containerMenu;
        if (packet.getContainerId() == menu.containerId) {
            menu.initializeContents(packet.getStateId(), packet.getItems(), packet.getCarriedItem());
        }
    }
}
