// Stand-in for Minecraft's ServerCommonPacketListenerImpl: sends vanilla packets to the client,
// which handles them on its own queue.
package net.minecraft.server.network;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundContainerSetContentPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.server.MinecraftServer;

public abstract class ServerCommonPacketListenerImpl {
    protected final MinecraftServer server;

    protected ServerCommonPacketListenerImpl(MinecraftServer server) {
        this.server = server;
    }

    public void send(Packet<?> packet) {
        Minecraft minecraft = Minecraft.getInstance();
        ClientPacketListener client = minecraft.getConnection();
        // Any other packet is dropped without a word, whereas Minecraft's send hands every packet
        // to the connection.
        if (packet instanceof ClientboundContainerSetSlotPacket setSlot) {
            ClientboundContainerSetSlotPacket received = Connection.transfer(ClientboundContainerSetSlotPacket.STREAM_CODEC, setSlot);
            minecraft.execute(() -> client.handleContainerSetSlot(received));
        } else if (packet instanceof ClientboundContainerSetContentPacket content) {
            ClientboundContainerSetContentPacket received = Connection.transfer(ClientboundContainerSetContentPacket.STREAM_CODEC, content);
            minecraft.execute(() -> client.handleContainerContent(received));
        }
    }
}
