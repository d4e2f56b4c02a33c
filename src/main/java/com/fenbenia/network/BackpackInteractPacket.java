/*
 * Carries a backpack slot click from client to server and replays it on the server against the
 * item handler of the player's backpack. Shift-click moves the slot's stack into the open
 * container and then the player inventory. Left click picks up, places, merges or swaps whole
 * stacks, and right click takes half or places one. tryInsertExact is the shared placement step;
 * it mutates the stack it is given so callers can read what is left. After any gesture, the
 * cursor, the serialized backpack and the menu are pushed back to the client.
 */
package com.fenbenia.network;

import com.fenbenia.util.BackpackHelper;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.common.util.INBTSerializable;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.IItemHandlerModifiable;
import net.neoforged.neoforge.items.ItemHandlerHelper;
import net.neoforged.neoforge.items.wrapper.InvWrapper;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class BackpackInteractPacket implements CustomPacketPayload {
    public static final Type<BackpackInteractPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("fenbenia", "backpack_interact_packet"));
    /**
     * Reads and writes go through encode and the buffer constructor, which must keep the same
     * field order: int slot, int button, boolean shift.
     */
    public static final StreamCodec<FriendlyByteBuf, BackpackInteractPacket> STREAM_CODEC = CustomPacketPayload.codec(
        (packet, buf) -> packet.encode(buf),
        buf -> new BackpackInteractPacket(buf)
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
    /**
     * Index into the backpack item handler, not into the open menu; handle range-checks it against
     * handler.getSlots().
     */
    private final int slotId;
    /**
     * 0 is left click and 1 is right click; any other value does nothing unless isShift is set,
     * which is checked first.
     */
    private final int mouseButton;
    private final boolean isShift;

    public BackpackInteractPacket(int slotId, int mouseButton, boolean isShift) {
        this.slotId = slotId;
        this.mouseButton = mouseButton;
        this.isShift = isShift;
    }

    public BackpackInteractPacket(FriendlyByteBuf buf) {
        this.slotId = buf.readInt();
        this.mouseButton = buf.readInt();
        this.isShift = buf.readBoolean();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(slotId);
        buf.writeInt(mouseButton);
        buf.writeBoolean(isShift);
    }

    /**
     * Merges toInsert into one handler slot and shrinks toInsert by what went in, so the caller's
     * stack holds the leftover afterwards. An empty slot receives a copy of the whole stack at
     * once. A matching stack is filled up to the smaller of the item's max stack size and the
     * handler's slot limit. For example, with 40 in the slot, a limit of 64 and 30 offered, space
     * is 24, so the slot becomes 64 and 6 remain. A different item leaves toInsert unchanged.
     */
    private void tryInsertExact(IItemHandlerModifiable handler, int slotId, ItemStack toInsert, ServerPlayer player) {
        ItemStack inSlot = handler.getStackInSlot(slotId);
        if (inSlot.isEmpty()) {
            handler.setStackInSlot(slotId, toInsert.copy());
            toInsert.setCount(0);
        } else if (ItemStack.isSameItemSameComponents(inSlot, toInsert)) {
            int space = Math.min(inSlot.getMaxStackSize(), handler.getSlotLimit(slotId)) - inSlot.getCount();
            int insertAmount = Math.min(space, toInsert.getCount());
            if (insertAmount > 0) {
                inSlot.grow(insertAmount);
                handler.setStackInSlot(slotId, inSlot);
                toInsert.shrink(insertAmount);
            }
        }
    }

    public void handle(IPayloadContext context) {
        // Work is queued onto the main game thread because it touches the player's menu and
        // inventory.
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            if (player == null) return;

            // Each guard returns silently, so a click with no backpack, no modifiable item handler
            // or an out-of-range slot changes nothing and sends no sync.
            ItemStack backpack = BackpackHelper.findPlayerBackpack(player);
            if (backpack.isEmpty()) return;

            IItemHandler baseHandler = backpack.getCapability(Capabilities.ItemHandler.ITEM);
            if (baseHandler == null) return;
            if (!(baseHandler instanceof IItemHandlerModifiable handler)) return;
            if (slotId < 0 || slotId >= handler.getSlots()) return;

            // Both stacks are read once up front; later branches mutate carried in place and use
            // inSlot's count as it was before the click.
            ItemStack carried = player.containerMenu.getCarried();
            ItemStack inSlot = handler.getStackInSlot(slotId);

            if (isShift) {
                if (!inSlot.isEmpty()) {
                    // The move works on a copy, and the backpack is only drained at the end by the
                    // amount that actually left toInsert.
                    ItemStack toInsert = inSlot.copy();
                    
                    // 1. 플레이어 인벤토리가 아닌 열린 컨테이너 슬롯 우선 채우기
                    for (int i = 0; i < player.containerMenu.slots.size(); i++) {
                        Slot slot = player.containerMenu.slots.get(i);
                        // Slots backed by the player's own inventory are skipped here and filled
                        // in step 2 instead.
                        if (slot.container != player.getInventory() && slot.mayPlace(toInsert)) {
                            ItemStack slotStack = slot.getItem();
                            if (slotStack.isEmpty()) {
                                // An empty slot takes at most the smaller of its own and the
                                // item's max size. For example, 100 items with a limit of 64
                                // places 64 and leaves 36 for the next slots.
                                int limit = Math.min(slot.getMaxStackSize(), toInsert.getMaxStackSize());
                                if (toInsert.getCount() <= limit) {
                                    slot.set(toInsert.copy());
                                    slot.setChanged();
                                    toInsert.setCount(0);
                                    break;
                                } else {
                                    ItemStack toPlace = toInsert.copy();
                                    toPlace.setCount(limit);
                                    slot.set(toPlace);
                                    slot.setChanged();
                                    toInsert.shrink(limit);
                                }
                            } else if (ItemStack.isSameItemSameComponents(slotStack, toInsert)) {
                                // A matching stack is topped up in place via grow, and the loop
                                // stops once toInsert is used up.
                                int limit = Math.min(slot.getMaxStackSize(), toInsert.getMaxStackSize());
                                int space = limit - slotStack.getCount();
                                if (space > 0) {
                                    int amount = Math.min(space, toInsert.getCount());
                                    slotStack.grow(amount);
                                    slot.setChanged();
                                    toInsert.shrink(amount);
                                    if (toInsert.isEmpty()) break;
                                }
                            }
                        }
                    }

                    // 2. 남은 아이템은 플레이어 인벤토리에 넣습니다
                    if (!toInsert.isEmpty()) {
                        // insertItemStacked returns what did not fit, which becomes the new
                        // leftover in toInsert.
                        toInsert = ItemHandlerHelper.insertItemStacked(
                            new InvWrapper(player.getInventory()), 
                            toInsert, 
                            false
                        );
                    }
                    
                    // 3. 실제로 옮겨진 만큼 배낭에서 꺼냅니다
                    int extractedAmount = inSlot.getCount() - toInsert.getCount();
                    if (extractedAmount > 0) {
                        handler.extractItem(slotId, extractedAmount, false);
                    }
                }
            } else if (mouseButton == 0) {
                // 좌클릭 (스택 전체 집기/놓기)
                if (carried.isEmpty() && !inSlot.isEmpty()) {
                    // 집기
                    player.containerMenu.setCarried(handler.extractItem(slotId, inSlot.getCount(), false));
                } else if (!carried.isEmpty() && inSlot.isEmpty()) {
                    // 놓기 (스택 전체 한 번에 넣기 시도)
                    tryInsertExact(handler, slotId, carried, player);
                    // carried was shrunk in place by tryInsertExact; setting it again keeps
                    // whatever did not fit on the cursor, or an empty stack.
                    player.containerMenu.setCarried(carried);
                } else if (ItemStack.isSameItemSameComponents(carried, inSlot)) {
                    // 같은 아이템 부딪힘 (가능한 한 한 번에 넣기)
                    tryInsertExact(handler, slotId, carried, player);
                    player.containerMenu.setCarried(carried);
                } else {
                    // 스왑 (배낭 내부 스왑)
                    ItemStack temp = handler.extractItem(slotId, inSlot.getCount(), false);
                    tryInsertExact(handler, slotId, carried, player);
                    if (carried.isEmpty()) {
                        player.containerMenu.setCarried(temp);
                    } else {
                        tryInsertExact(handler, slotId, temp, player); // 넣지 못한 경우 꺼낸 스택을 슬롯에 되돌리기
                    }
                }
            } else if (mouseButton == 1) {
                // 우클릭 (절반 집기/1개 놓기)
                if (carried.isEmpty() && !inSlot.isEmpty()) {
                    // 절반 집기
                    int take = (inSlot.getCount() + 1) / 2;
                    player.containerMenu.setCarried(handler.extractItem(slotId, take, false));
                } else if (!carried.isEmpty() && inSlot.isEmpty()) {
                    // 1개 놓기
                    ItemStack toInsert = carried.copy();
                    // Only a one-item copy is offered, and the cursor loses an item only if that
                    // copy was fully consumed.
                    toInsert.setCount(1);
                    tryInsertExact(handler, slotId, toInsert, player);
                    if (toInsert.isEmpty()) { // 성공적으로 들어갔으면 커서에서도 차감
                        carried.shrink(1);
                    }
                } else if (ItemStack.isSameItemSameComponents(carried, inSlot)) {
                    // 같은 아이템 1개 넣기
                    ItemStack toInsert = carried.copy();
                    toInsert.setCount(1);
                    tryInsertExact(handler, slotId, toInsert, player);
                    if (toInsert.isEmpty()) { // 성공적으로 들어갔으면 커서에서도 차감
                        carried.shrink(1);
                    }
                }
            }
            
            // 클라이언트로 ContainerSync 강제 동기화 (carried 정보를 업데이트시키도록 하기 위해)
            player.connection.send(new ClientboundContainerSetSlotPacket(-1, player.containerMenu.getStateId(), -1, player.containerMenu.getCarried()));

            // The whole handler is serialized and sent as a SyncBackpackPacket, whose client side
            // passes it to ClientEventHandler.updateLocalBackpack. A handler that is not
            // INBTSerializable gets no such sync.
            if (handler instanceof INBTSerializable) {
                @SuppressWarnings("unchecked")
                INBTSerializable<CompoundTag> serializable = (INBTSerializable<CompoundTag>) handler;
                CompoundTag tag = serializable.serializeNBT(player.registryAccess());
                PacketDistributor.sendToPlayer(player, new SyncBackpackPacket(tag));
            }
            
            player.getInventory().setChanged();
            // broadcastChanges sends the open menu's slot differences, which covers container and
            // inventory slots touched by a shift-click.
            player.containerMenu.broadcastChanges();
        });
    }
}
