/*
 * Carries one boolean from client to server, encoded with writeBoolean and read back by the buffer
 * constructor. On the server's main thread, the handler writes that value into the panel flag of
 * whichever menu the player has open when the work runs. The server-side slot logic reads this
 * flag, for example when a shift-click decides whether the backpack is a target.
 */
package com.fenbenia.network;

import com.fenbenia.util.IBackpackPanelMenu;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client-to-server packet telling whether the backpack panel is shown for the open menu.
 */
public class ToggleBackpackPacket implements CustomPacketPayload {
    public static final Type<ToggleBackpackPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("fenbenia", "toggle_backpack_packet"));
    public static final StreamCodec<FriendlyByteBuf, ToggleBackpackPacket> STREAM_CODEC = CustomPacketPayload.codec(
        (packet, buf) -> packet.encode(buf),
        buf -> new ToggleBackpackPacket(buf)
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private final boolean isOpen;

    public ToggleBackpackPacket(boolean isOpen) {
        this.isOpen = isOpen;
    }

    public ToggleBackpackPacket(FriendlyByteBuf buf) {
        this.isOpen = buf.readBoolean();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(isOpen);
    }

    public void handle(IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            // A missing player ends the handler with no effect.
            if (player == null) return;
            // Every menu implements IBackpackPanelMenu through AbstractContainerMenuMixin.
            if (player.containerMenu instanceof IBackpackPanelMenu menu) {
                // The flag is set on the menu that is open when the queued work runs, not on the
                // menu that was open when the packet was sent.
                menu.fenbenia$setBackpackPanelOpen(isOpen);
            }
        });
    }
}
