// Stand-in for Minecraft's ServerPlayer: the server's player, its connection and its menus.
package net.minecraft.server.level;

import java.util.List;
import java.util.OptionalInt;
import java.util.UUID;

import net.minecraft.network.protocol.game.ClientboundContainerSetContentPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerSynchronizer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    public final ServerGamePacketListenerImpl connection;
    private int containerCounter;

    /** The cursor goes to the client as slot -1 of container -1. */
    private final ContainerSynchronizer synchronizer = new ContainerSynchronizer() {
        @Override
        public void sendInitialData(AbstractContainerMenu menu, List<ItemStack> items, ItemStack carried) {
            connection.send(new ClientboundContainerSetContentPacket(menu.containerId, menu.incrementStateId(), items, carried));
        }

        @Override
        public void sendSlotChange(AbstractContainerMenu menu, int slot, ItemStack stack) {
            connection.send(new ClientboundContainerSetSlotPacket(menu.containerId, menu.incrementStateId(), slot, stack));
        }

        @Override
        public void sendCarriedChange(AbstractContainerMenu menu, ItemStack stack) {
            connection.send(new ClientboundContainerSetSlotPacket(-1, menu.incrementStateId(), -1, stack));
        }
    };

    public ServerPlayer(MinecraftServer server, Level level, UUID uuid) {
        super(level, uuid);
        this.server = server;
        this.connection = new ServerGamePacketListenerImpl(server, this);
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** At login, once the client is connected: the inventory menu is synced as any other menu. */
    public void initInventoryMenu() {
        inventoryMenu.setSynchronizer(synchronizer);
    }

    /** The player of this one-JVM session never disconnects. */
    public boolean hasDisconnected() {
        return false;
    }

    /** Opens the provider's menu, sends it to the client, then posts PlayerContainerEvent.Open. */
    public OptionalInt openMenu(MenuProvider provider) {
        if (containerMenu != inventoryMenu) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        // A null menu is not checked: the next line throws, where Minecraft's openMenu returns an
        // empty OptionalInt.
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        // Unlike Minecraft, no open-screen packet is sent; the client gets only the synchronizer's
        // content packet.
        menu.setSynchronizer(synchronizer);
        containerMenu = menu;
        NeoForge.EVENT_BUS.post(new PlayerContainerEvent.Open(this, menu));
        return OptionalInt.of(containerCounter);
    }

    /**
     * Unlike Minecraft's closeContainer, no close packet is sent and no PlayerContainerEvent.Close
     * is posted.
     */
    public void closeContainer() {
        containerMenu.removed(this);
        containerMenu = inventoryMenu;
    }
}
