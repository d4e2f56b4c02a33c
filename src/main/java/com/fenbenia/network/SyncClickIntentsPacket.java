/*
 * Carries a client's view of a container interaction to the server: a state id, a map from slot
 * index to stack, and the stack held on the cursor. The packet is written by encode and rebuilt by
 * the buffer constructor. Each non-empty stack travels as a plain int count followed by a one-item
 * stack from the item codec, and the decoder sets the count back afterwards. On receipt, handle
 * stores the packet under the sender's UUID in LargeSlotSyncManager.pendingIntents on the main
 * thread.
 */
package com.fenbenia.network;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class SyncClickIntentsPacket implements CustomPacketPayload {
    public static final Type<SyncClickIntentsPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("fenbenia", "sync_click_intents_packet"));
    /**
     * Both directions delegate to encode and the buffer constructor, so these two must read and
     * write the same fields in the same order.
     */
    public static final StreamCodec<FriendlyByteBuf, SyncClickIntentsPacket> STREAM_CODEC = CustomPacketPayload.codec(
            (packet, buf) -> packet.encode(buf),
            buf -> new SyncClickIntentsPacket(buf)
    );

    private final int stateId;
    private final Int2ObjectMap<ItemStack> changedSlots;
    private final ItemStack carriedItem;

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public SyncClickIntentsPacket(int stateId, Int2ObjectMap<ItemStack> changedSlots, ItemStack carriedItem) {
        this.stateId = stateId;
        this.changedSlots = changedSlots;
        // The carried stack is copied, so changes the caller makes to its stack after construction
        // do not alter what is sent.
        this.carriedItem = carriedItem.copy();
    }

    public SyncClickIntentsPacket(FriendlyByteBuf buf) {
        this.stateId = buf.readInt();
        // Read as an int to match encode's writeInt of the map size.
        int size = buf.readInt();
        this.changedSlots = new Int2ObjectOpenHashMap<>();

        for (int i = 0; i < size; i++) {
            // Slot keys travel as a short, so only indices from -32768 to 32767 round-trip; for
            // example, 40000 would come back as -25536.
            int key = buf.readShort();
            // The flag lets empty slots skip the item codec entirely, and the decoder maps them
            // straight to ItemStack.EMPTY.
            boolean hasStack = buf.readBoolean();

            if (hasStack) {
                int count = buf.readInt();
                // The cast needs a registry-aware buffer at runtime; a plain FriendlyByteBuf would
                // throw ClassCastException here.
                ItemStack stack = ItemStack.STREAM_CODEC.decode((RegistryFriendlyByteBuf) buf);
                stack.setCount(count);
                this.changedSlots.put(key, stack);
            } else {
                this.changedSlots.put(key, ItemStack.EMPTY);
            }
        }

        // The carried stack uses the same layout as a slot entry: flag, then int count, then a
        // one-item stack.
        boolean hasCarried = buf.readBoolean();
        if (hasCarried) {
            int cCount = buf.readInt();
            this.carriedItem = ItemStack.STREAM_CODEC.decode((RegistryFriendlyByteBuf) buf);
            this.carriedItem.setCount(cCount);
        } else {
            this.carriedItem = ItemStack.EMPTY;
        }
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(stateId);
        buf.writeInt(changedSlots.size());

        for (Int2ObjectMap.Entry<ItemStack> entry : changedSlots.int2ObjectEntrySet()) {
            buf.writeShort(entry.getIntKey());
            // Work on a copy so that setting the count to 1 below does not change the stack held
            // in the map.
            ItemStack stack = entry.getValue().copy();

            if (stack.isEmpty()) {
                buf.writeBoolean(false);
            } else {
                buf.writeBoolean(true);
                int count = stack.getCount();
                // Example: a slot holding 200 items writes the int 200, then a one-item stack; the
                // decoder reads 200 and sets it back on the decoded stack.
                stack.setCount(1);
                buf.writeInt(count);
                ItemStack.STREAM_CODEC.encode((RegistryFriendlyByteBuf) buf, stack);
            }
        }

        if (carriedItem.isEmpty()) {
            buf.writeBoolean(false);
        } else {
            buf.writeBoolean(true);
            ItemStack carried = carriedItem.copy();
            int cCount = carried.getCount();
            carried.setCount(1);
            buf.writeInt(cCount);
            ItemStack.STREAM_CODEC.encode((RegistryFriendlyByteBuf) buf, carried);
        }
    }

    public void handle(IPayloadContext context) {
        context.enqueueWork(() -> {
            // context.player() is cast to ServerPlayer because this payload is only meaningful
            // when received on the server.
            ServerPlayer player = (ServerPlayer) context.player();
            if (player != null) {
                // Stage the intents for LargeSlotSyncManager
                LargeSlotSyncManager.pendingIntents.put(player.getUUID(), this);
            }
        });
    }

    /**
     * The getters return the stored map and stack themselves, not copies.
     */
    public int getStateId() { return stateId; }
    public Int2ObjectMap<ItemStack> getChangedSlots() { return changedSlots; }
    public ItemStack getCarriedItem() { return carriedItem; }
}
