/*
 * Carries one int from client to server as a four-byte value. On the server's main thread, its
 * handler stores that int as the player's active backpack index and looks up the backpack it now
 * selects. If that backpack's item handler is NBT-serializable, the handler sends the whole
 * contents back to the same player in a SyncBackpackPacket. Encoding and decoding must stay in
 * step: encode writes one writeInt, and the buffer constructor reads it back with readInt.
 */
package com.fenbenia.network;

import com.fenbenia.util.BackpackHelper;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.common.util.INBTSerializable;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client-to-server packet carrying the index of the backpack the client switched to. The server
 * uses the same index and sends that backpack's contents back.
 */
public class ActiveBackpackPacket implements CustomPacketPayload {
    public static final Type<ActiveBackpackPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("fenbenia", "active_backpack_packet"));
    /**
     * The codec builds a new instance from the buffer on the receiving side, so the handler never
     * sees the sender's object.
     */
    public static final StreamCodec<FriendlyByteBuf, ActiveBackpackPacket> STREAM_CODEC = CustomPacketPayload.codec(
        (packet, buf) -> packet.encode(buf),
        buf -> new ActiveBackpackPacket(buf)
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private final int index;

    public ActiveBackpackPacket(int index) {
        this.index = index;
    }

    public ActiveBackpackPacket(FriendlyByteBuf buf) {
        this.index = buf.readInt();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(index);
    }

    public void handle(IPayloadContext context) {
        // enqueueWork moves the body onto the main thread, where player inventories may be read
        // and written.
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            if (player == null) return;
            // The index is stored before the lookup, so findPlayerBackpack already returns the
            // newly chosen backpack. ModTest shows that out-of-range values such as 6 or -1 fall
            // back to the first backpack found.
            BackpackHelper.setActiveBackpack(player, index);

            ItemStack backpack = BackpackHelper.findPlayerBackpack(player);
            // If no backpack is found at all, nothing is sent back.
            if (backpack.isEmpty()) return;
            IItemHandler handler = backpack.getCapability(Capabilities.ItemHandler.ITEM);
            // A handler that is not INBTSerializable gets no sync packet.
            if (handler instanceof INBTSerializable) {
                @SuppressWarnings("unchecked")
                INBTSerializable<CompoundTag> serializable = (INBTSerializable<CompoundTag>) handler;
                PacketDistributor.sendToPlayer(player, new SyncBackpackPacket(serializable.serializeNBT(player.registryAccess())));
            }
        });
    }
}
