// Stand-in for NeoForge's PayloadRegistrar: the codec and handler of each payload type, by the
// direction it travels.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    public static final Map<ResourceLocation, Registration<?>> TO_SERVER = new HashMap<>();
    public static final Map<ResourceLocation, Registration<?>> TO_CLIENT = new HashMap<>();
    /**
     * The version is ignored here, whereas NeoForge uses it to check that both sides of a
     * connection agree on the channel.
     */
    public PayloadRegistrar(String version) {
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        TO_SERVER.put(type.id(), new Registration<>(codec, handler));
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        TO_CLIENT.put(type.id(), new Registration<>(codec, handler));
        return this;
    }

    public record Registration<T>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
    }
}
