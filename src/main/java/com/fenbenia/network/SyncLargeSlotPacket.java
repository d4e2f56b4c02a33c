/*
 * Carries one slot's stack for a given container id and slot index to the client, where handle
 * passes it to ClientPacketHandler on the main thread. The count is sent as its own int ahead of a
 * one-item stack and restored on decode, the same scheme used by SyncClickIntentsPacket. It uses
 * OPTIONAL_STREAM_CODEC, so no separate empty flag is written.
 */
package com.fenbenia.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class SyncLargeSlotPacket implements CustomPacketPayload {
    public static final Type<SyncLargeSlotPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("fenbenia", "sync_large_slot_packet"));
    public static final StreamCodec<FriendlyByteBuf, SyncLargeSlotPacket> STREAM_CODEC = CustomPacketPayload.codec(
            (packet, buf) -> packet.encode(buf),
            buf -> new SyncLargeSlotPacket(buf)
    );

    private final int containerId;
    private final int slotId;
    private final ItemStack stack;
    private final int count;

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public SyncLargeSlotPacket(int containerId, int slotId, ItemStack stack) {
        this.containerId = containerId;
        this.slotId = slotId;
        // The stored copy and the count below both come from the same stack, so at construction
        // the count field matches the copy's count.
        this.stack = stack.copy();
        this.count = stack.getCount();
    }

    public SyncLargeSlotPacket(FriendlyByteBuf buf) {
        this.containerId = buf.readInt();
        this.slotId = buf.readInt();
        // Field order here must match encode: container id, slot id, count, then the stack.
        this.count = buf.readInt();
        
        // The stack is encoded with a count of 1; restore the real count sent before it
        this.stack = ItemStack.OPTIONAL_STREAM_CODEC.decode((RegistryFriendlyByteBuf) buf);
        this.stack.setCount(this.count);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(containerId);
        buf.writeInt(slotId);
        buf.writeInt(count);
        
        // Encode a single-count copy; the real count is written separately above
        ItemStack copy = stack.copy();
        copy.setCount(1);
        // The optional codec accepts empty stacks, which is why this packet needs no presence
        // flag, unlike SyncClickIntentsPacket.
        ItemStack.OPTIONAL_STREAM_CODEC.encode((RegistryFriendlyByteBuf) buf, copy);
    }

    public void handle(IPayloadContext context) {
        context.enqueueWork(() -> {
            // Runs on the client's main thread through enqueueWork, since it was scheduled rather
            // than run on the network thread.
            ClientPacketHandler.handleSyncLargeSlotPacket(containerId, slotId, stack);
        });
    }
}
