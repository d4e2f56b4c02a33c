// Stand-in for Minecraft's ServerGamePacketListenerImpl: the server's end for one player.
package net.minecraft.server.network;

import net.minecraft.network.protocol.game.ServerboundContainerClickPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class ServerGamePacketListenerImpl extends ServerCommonPacketListenerImpl {
    public ServerPlayer player;

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        super(server);
        this.player = player;
    }

    /**
     * Runs the click on the server's menu and records the client's predicted slots and cursor as
     * what the client shows, so the broadcast sends only what the client got wrong. A client whose
     * state id is behind gets the full state instead.
     */
    public void handleContainerClick(ServerboundContainerClickPacket packet) {
        AbstractContainerMenu menu = player.containerMenu;
        if (menu.containerId != packet.getContainerId()) return;
        boolean stale = packet.getStateId() != menu.getStateId();
        menu.clicked(packet.getSlotNum(), packet.getButtonNum(), packet.getClickType(), player);
        packet.getChangedSlots().forEach((slot, stack) -> menu.setRemoteSlotNoCopy(slot, stack));
        menu.setRemoteCarried(packet.getCarriedItem());
        if (stale) menu.broadcastFullState();
        else menu.broadcastChanges();
    }
}
