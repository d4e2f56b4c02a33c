/*
 * Hooks every packet sent through a server connection and, for game connections, looks for item
 * stacks in the open menu whose count exceeds 127. A single slot update for the cursor or for a
 * BackpackSlotItemHandler slot with such a count is cancelled and replaced by a
 * SyncLargeSlotPacket carrying the same container, slot and stack. A full content update is never
 * cancelled. Instead, a SyncLargeSlotPacket for each oversized backpack slot and for an oversized
 * cursor is handed to the server executor. The player's current containerMenu is the state read on
 * every call.
 */
package com.fenbenia.mixin;

import com.fenbenia.client.BackpackSlotItemHandler;
import com.fenbenia.network.SyncLargeSlotPacket;

import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundContainerSetContentPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerCommonPacketListenerImpl;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerCommonPacketListenerImpl.class)
public class ServerCommonPacketListenerImplMixin {
    
    /**
     * Runs at the start of send and may cancel it, so a cancelled packet never reaches the client.
     */
    @Inject(
        method = "send(Lnet/minecraft/network/protocol/Packet;)V", 
        at = @At("HEAD"), 
        cancellable = true
    )
    private void onSendPacket(Packet<?> packet, CallbackInfo ci) {
        // 게임 패킷 리스너가 아닌 경우는 우선 제외
        if (!(((Object) this) instanceof ServerGamePacketListenerImpl)) {
            // Only the game-phase listener exposes a player and its open menu, so packets from
            // other connection phases pass through untouched.
            return;
        }

        ServerGamePacketListenerImpl serverListener = (ServerGamePacketListenerImpl) (Object) this;

        ServerPlayer player = serverListener.player;
        if (player == null) return;

        AbstractContainerMenu menu = player.containerMenu;
        if (menu == null) return;

        if (packet instanceof ClientboundContainerSetSlotPacket setSlotPacket) {
            // Packets for a container other than the open menu are passed through unchanged;
            // container -1 is the cursor.
            if (menu.containerId != setSlotPacket.getContainerId() && setSlotPacket.getContainerId() != -1) return;
            
            int slotId = setSlotPacket.getSlot();

            // Slot -1 means the cursor stack. Its count is read from the menu rather than from the
            // packet, and the replacement is tagged with the open menu's id.
            if (slotId == -1) {
                // Carried Item Check
                ItemStack carried = menu.getCarried();
                if (carried.getCount() > 127) {
                    PacketDistributor.sendToPlayer(player, new SyncLargeSlotPacket(menu.containerId, slotId, carried));
                    ci.cancel();
                }
            } else {
                // 슬롯 ID 유효성 검증
                if (slotId >= 0 && slotId < menu.slots.size()) {
                    Slot slot = menu.slots.get(slotId);
                    // 타겟 슬롯이 BackpackSlotItemHandler일 때만 검증
                    if (slot instanceof BackpackSlotItemHandler) {
                        ItemStack stack = slot.getItem();
                        // Counts of 127 or less keep the vanilla packet. For example, 200 items in
                        // a backpack slot send a SyncLargeSlotPacket and cancel the original.
                        if (stack.getCount() > 127) {
                            PacketDistributor.sendToPlayer(player, new SyncLargeSlotPacket(menu.containerId, slotId, stack));
                            ci.cancel(); 
                        }
                    }
                }
            }
        } else if (packet instanceof ClientboundContainerSetContentPacket contentPacket) {
            // Content for another container is ignored. Here only the packet's list size is used,
            // and the stacks themselves are read back from the live menu slots.
            if (menu.containerId != contentPacket.getContainerId()) return;
            
            List<ItemStack> items = contentPacket.getItems();
            for (int i = 0; i < items.size(); i++) {
                // 슬롯 ID 유효성 검증
                if (i < menu.slots.size()) {
                    Slot slot = menu.slots.get(i);
                    // 타겟 슬롯이 BackpackSlotItemHandler일 때만 검증
                    if (slot instanceof BackpackSlotItemHandler) {
                        ItemStack stack = slot.getItem();
                        if (stack.getCount() > 127) {
                            final int finalSlotId = i;
                            // The stack is copied because the send goes through the executor and
                            // may run after this method returns, when the live slot could have
                            // changed.
                            final ItemStack finalStack = stack.copy();
                            player.getServer().execute(() -> {
                                PacketDistributor.sendToPlayer(player, new SyncLargeSlotPacket(menu.containerId, finalSlotId, finalStack));
                            });
                        }
                    }
                }
            }
            
            // Check Carried Item
            ItemStack carried = menu.getCarried();
            // The cursor is checked after the slots and synced under slot id -1, which
            // ClientPacketHandler maps to setCarried.
            if (carried.getCount() > 127) {
                final ItemStack finalCarried = carried.copy();
                player.getServer().execute(() -> {
                    PacketDistributor.sendToPlayer(player, new SyncLargeSlotPacket(menu.containerId, -1, finalCarried));
                });
            }
        }
    }
}
