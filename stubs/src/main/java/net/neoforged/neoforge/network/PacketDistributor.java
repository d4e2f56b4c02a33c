// Stand-in for NeoForge's PacketDistributor: a payload crosses the single-player connection
// through its registered codec and reaches the handler registered for that direction.
package net.neoforged.neoforge.network;

import java.util.Map;
import java.util.concurrent.Executor;

import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    public static void sendToServer(CustomPacketPayload payload) {
        ServerPlayer player = Minecraft.getInstance().getConnection().getConnection().serverListener.player;
        deliver(PayloadRegistrar.TO_SERVER, payload, player, player.getServer());
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        Minecraft minecraft = Minecraft.getInstance();
        // The player argument is ignored: the payload goes to the local client player, whereas
        // NeoForge sends it over the given player's connection.
        deliver(PayloadRegistrar.TO_CLIENT, payload, minecraft.player, minecraft);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(Map<ResourceLocation, PayloadRegistrar.Registration<?>> registrations, T payload, Player receiver, Executor side) {
        PayloadRegistrar.Registration<T> registration = (PayloadRegistrar.Registration<T>) registrations.get(payload.type().id());
        if (registration == null) throw new IllegalStateException("No handler registered in this direction for payload " + payload.type().id());
        T received = Connection.transfer(registration.codec(), payload);
        registration.handler().handle(received, new IPayloadContext() {
            @Override
            public Player player() {
                return receiver;
            }

            @Override
            public void enqueueWork(Runnable task) {
                side.execute(task);
            }
        });
    }
}
