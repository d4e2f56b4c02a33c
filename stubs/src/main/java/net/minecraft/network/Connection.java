// Stand-in for Minecraft's Connection: single-player's in-memory link from the client to the
// server's listener. What crosses it goes through its codec, as bytes would, and is kept in SENT
// in order, for the host to show.
package net.minecraft.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public class Connection {
    public static final List<Object> SENT = new ArrayList<>();
    public final ServerGamePacketListenerImpl serverListener;

    public Connection(ServerGamePacketListenerImpl serverListener) {
        this.serverListener = serverListener;
    }

    public static <T> T transfer(StreamCodec<? super RegistryFriendlyByteBuf, T> codec, T value) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(RegistryAccess.EMPTY);
        codec.encode(buf, value);
        T received = codec.decode(buf);
        SENT.add(received);
        return received;
    }
}
