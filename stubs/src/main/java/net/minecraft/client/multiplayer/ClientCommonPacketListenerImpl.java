// Stand-in for Minecraft's ClientCommonPacketListenerImpl: sends vanilla packets to the server,
// which handles them on its own queue.
package net.minecraft.client.multiplayer;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ServerboundContainerClickPacket;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public abstract class ClientCommonPacketListenerImpl {
    protected final Connection connection;

    protected ClientCommonPacketListenerImpl(Connection connection) {
        this.connection = connection;
    }

    public Connection getConnection() {
        return connection;
    }

    public void send(Packet<?> packet) {
        ServerGamePacketListenerImpl server = connection.serverListener;
        // Every other packet is dropped here, while Minecraft sends each packet over its
        // connection.
        if (packet instanceof ServerboundContainerClickPacket click) {
            ServerboundContainerClickPacket received = Connection.transfer(ServerboundContainerClickPacket.STREAM_CODEC, click);
            server.player.getServer().execute(() -> server.handleContainerClick(received));
        }
    }
}
