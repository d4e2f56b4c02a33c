/*
 * Asks the server to move the stack in one slot of the player's open menu into the backpack.
 * handle checks that the slot exists and holds an item the player may take and place there, then
 * finds the backpack's item handler and inserts a copy. Only if some items went in does it set the
 * source slot to the remainder. In that case it also sends the serialized backpack as a
 * SyncBackpackPacket and broadcasts menu changes.
 */
package com.fenbenia.network;

import com.fenbenia.util.BackpackHelper;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.common.util.INBTSerializable;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class MoveToBackpackPacket implements CustomPacketPayload {
    public static final Type<MoveToBackpackPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("fenbenia", "move_to_backpack_packet"));
    public static final StreamCodec<FriendlyByteBuf, MoveToBackpackPacket> STREAM_CODEC = CustomPacketPayload.codec(
        (packet, buf) -> packet.encode(buf),
        buf -> new MoveToBackpackPacket(buf)
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Index into player.containerMenu.slots, encoded as a plain int.
     */
    private final int slotId;

    public MoveToBackpackPacket(int slotId) {
        this.slotId = slotId;
    }

    public MoveToBackpackPacket(FriendlyByteBuf buf) {
        this.slotId = buf.readInt();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(slotId);
    }

    public void handle(IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            if (player == null) return;

            // Negative or too-large ids from the client are ignored.
            if (slotId < 0 || slotId >= player.containerMenu.slots.size()) return;
            Slot slot = player.containerMenu.slots.get(slotId);

            // 아이템이 있고 꺼낼 수 있는 슬롯만 처리
            if (!slot.hasItem() || !slot.mayPickup(player)) return;
            // 슬롯이 해당 아이템의 배치를 허용하는 경우에만 진행
            if (!slot.mayPlace(slot.getItem())) return;

            // The backpack is looked up only after the slot checks pass; with no backpack or no
            // item handler, nothing is moved.
            ItemStack backpack = BackpackHelper.findPlayerBackpack(player);
            if (backpack.isEmpty()) return;

            IItemHandler handler = backpack.getCapability(Capabilities.ItemHandler.ITEM);
            if (handler == null) return;

            ItemStack stack = slot.getItem();
            // A copy is inserted so the slot's own stack is untouched until the result is known;
            // the return value is what did not fit.
            ItemStack remainder = ItemHandlerHelper.insertItemStacked(handler, stack.copy(), false);
            
            // Equal counts mean nothing was accepted, so no slot change and no sync happen. For
            // example, 64 offered and 24 returned leaves 24 in the slot.
            if (remainder.getCount() != stack.getCount()) {
                // 원본 슬롯에서 아이템 제거 및 Sync
                if (remainder.isEmpty()) {
                    slot.set(ItemStack.EMPTY);
                } else {
                    slot.set(remainder);
                    slot.setChanged();
                }

                // 동기화
                if (handler instanceof INBTSerializable) {
                    @SuppressWarnings("unchecked")
                    INBTSerializable<CompoundTag> serializable = (INBTSerializable<CompoundTag>) handler;
                    CompoundTag tag = serializable.serializeNBT(player.registryAccess());
                    PacketDistributor.sendToPlayer(player, new SyncBackpackPacket(tag));
                }
                player.getInventory().setChanged();
                player.containerMenu.broadcastChanges();
            }
        });
    }
}
