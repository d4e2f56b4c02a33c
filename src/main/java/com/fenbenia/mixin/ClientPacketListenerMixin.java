/*
 * Watches every packet the client sends. For a container click whose carried stack or any changed
 * slot holds more than 127 items, it also sends a SyncClickIntentsPacket with the same state id,
 * changed slots and carried item. The injection never cancels, so the click packet itself is still
 * sent unchanged.
 */
package com.fenbenia.mixin;

import com.fenbenia.network.SyncClickIntentsPacket;

import net.minecraft.client.multiplayer.ClientCommonPacketListenerImpl;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ServerboundContainerClickPacket;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ClientCommonPacketListenerImpl.class)
public class ClientPacketListenerMixin {

    @Inject(method = "send(Lnet/minecraft/network/protocol/Packet;)V", at = @At("HEAD"))
    private void onSendPacket(Packet<?> packet, CallbackInfo ci) {
        if (packet instanceof ServerboundContainerClickPacket clickPacket) {
            boolean needsSync = false;
            
            // Check if client-predicted click stack exceeds vanilla limits
            if (clickPacket.getCarriedItem().getCount() > 127) {
                needsSync = true;
            } else {
                // Check if any client-side slot counts exceed vanilla limits
                for (ItemStack stack : clickPacket.getChangedSlots().values()) {
                    if (stack.getCount() > 127) {
                        needsSync = true;
                        break;
                    }
                }
            }

            // The extra packet goes out before the click packet, because this injection runs at
            // the head of send.
            if (needsSync) {
                PacketDistributor.sendToServer(new SyncClickIntentsPacket(
                        clickPacket.getStateId(),
                        clickPacket.getChangedSlots(),
                        clickPacket.getCarriedItem()
                ));
            }
        }
    }
}
