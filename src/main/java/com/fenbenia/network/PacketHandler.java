/*
 * Registers this mod's seven custom payloads under the fenbenia namespace when the mod bus fires
 * RegisterPayloadHandlersEvent. Each entry pairs a payload type and stream codec with a handler
 * that calls the payload's own handle method. playToServer marks client-sent packets, and
 * playToClient marks server-sent ones.
 */
package com.fenbenia.network;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

// 네트워크 패킷 등록 전담 클래스
@EventBusSubscriber(modid = "fenbenia", bus = EventBusSubscriber.Bus.MOD)
public class PacketHandler {
    @SubscribeEvent
    public static void register(final RegisterPayloadHandlersEvent event) {
        // The registrar is scoped to the fenbenia namespace, the same namespace used in the shown
        // TYPE ids.
        PayloadRegistrar registrar = event.registrar("fenbenia");
        registrar.playToServer(
                ToggleBackpackPacket.TYPE,
                ToggleBackpackPacket.STREAM_CODEC,
                (packet, context) -> packet.handle(context)
        );

        registrar.playToServer(
                ActiveBackpackPacket.TYPE,
                ActiveBackpackPacket.STREAM_CODEC,
                (packet, context) -> packet.handle(context)
        );

        // Sent from server to client by ServerCommonPacketListenerImplMixin for stacks of more
        // than 127 items.
        registrar.playToClient(
                SyncLargeSlotPacket.TYPE,
                SyncLargeSlotPacket.STREAM_CODEC,
                (packet, context) -> packet.handle(context)
        );
        
        registrar.playToServer(
                SyncClickIntentsPacket.TYPE,
                SyncClickIntentsPacket.STREAM_CODEC,
                (packet, context) -> packet.handle(context)
        );

        // Backpack slot clicks, replayed on the server by BackpackInteractPacket.handle.
        registrar.playToServer(
                BackpackInteractPacket.TYPE,
                BackpackInteractPacket.STREAM_CODEC,
                (packet, context) -> packet.handle(context)
        );

        // Full backpack contents, sent after BackpackInteractPacket or MoveToBackpackPacket
        // changes the backpack.
        registrar.playToClient(
                SyncBackpackPacket.TYPE,
                SyncBackpackPacket.STREAM_CODEC,
                (packet, context) -> packet.handle(context)
        );

        registrar.playToServer(
                MoveToBackpackPacket.TYPE,
                MoveToBackpackPacket.STREAM_CODEC,
                (packet, context) -> packet.handle(context)
        );
    }
}
