/*
 * Carries the serialized contents of the backpack's item handler from server to client, where
 * handle passes the tag to ClientEventHandler.updateLocalBackpack on the client thread.
 */
package com.fenbenia.network;

import com.fenbenia.client.ClientEventHandler;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class SyncBackpackPacket implements CustomPacketPayload {
    public static final Type<SyncBackpackPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("fenbenia", "sync_backpack_packet"));
    public static final StreamCodec<FriendlyByteBuf, SyncBackpackPacket> STREAM_CODEC = CustomPacketPayload.codec(
        (packet, buf) -> packet.encode(buf),
        buf -> new SyncBackpackPacket(buf)
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Produced by serializeNBT on the server-side handler in BackpackInteractPacket and
     * MoveToBackpackPacket.
     */
    private final CompoundTag inventoryTag;

    public SyncBackpackPacket(CompoundTag inventoryTag) {
        this.inventoryTag = inventoryTag;
    }

    /**
     * Read with readNbt, mirroring writeNbt in encode.
     */
    public SyncBackpackPacket(FriendlyByteBuf buf) {
        this.inventoryTag = buf.readNbt();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeNbt(inventoryTag);
    }

    public void handle(IPayloadContext context) {
        // Queued onto the main client thread rather than run on the network thread.
        context.enqueueWork(() -> {
            ClientEventHandler.updateLocalBackpack(inventoryTag);
        });
    }
}
