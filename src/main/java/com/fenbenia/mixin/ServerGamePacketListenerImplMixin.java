package com.fenbenia.mixin;

import com.fenbenia.network.LargeSlotSyncManager;

import net.minecraft.network.protocol.game.ServerboundContainerClickPacket;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Applies the click intents staged by SyncClickIntentsPacket once the click packet's own slots and
 * cursor are recorded, before the menu broadcasts the click's result.
 */
@Mixin(ServerGamePacketListenerImpl.class)
public class ServerGamePacketListenerImplMixin {

    @Inject(method = "handleContainerClick", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/inventory/AbstractContainerMenu;setRemoteCarried(Lnet/minecraft/world/item/ItemStack;)V", shift = At.Shift.AFTER))
    private void onHandleContainerClick(ServerboundContainerClickPacket packet, CallbackInfo ci) {
        LargeSlotSyncManager.applyPendingIntents(((ServerGamePacketListenerImpl) (Object) this).player, packet.getStateId());
    }
}
