// Stand-in for Minecraft's ClientboundContainerSetContentPacket: every slot of a menu and the cursor.
package net.minecraft.network.protocol.game;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.item.ItemStack;

public class ClientboundContainerSetContentPacket implements Packet<ClientPacketListener> {
    public static final StreamCodec<RegistryFriendlyByteBuf, ClientboundContainerSetContentPacket> STREAM_CODEC =
            StreamCodec.ofMember(ClientboundContainerSetContentPacket::write, ClientboundContainerSetContentPacket::new);

    private final int containerId;
    private final int stateId;
    private final List<ItemStack> items = new ArrayList<>();
    private final ItemStack carriedItem;

    public ClientboundContainerSetContentPacket(int containerId, int stateId, List<ItemStack> items, ItemStack carriedItem) {
        this.containerId = containerId;
        this.stateId = stateId;
        items.forEach(stack -> this.items.add(stack.copy()));
        this.carriedItem = carriedItem.copy();
    }

    private ClientboundContainerSetContentPacket(RegistryFriendlyByteBuf buf) {
        this.containerId = buf.readByte();
        this.stateId = buf.readInt();
        for (int i = buf.readShort(); i > 0; i--) items.add(ItemStack.OPTIONAL_STREAM_CODEC.decode(buf));
        this.carriedItem = ItemStack.OPTIONAL_STREAM_CODEC.decode(buf);
    }

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeByte(containerId);
        buf.writeInt(stateId);
        buf.writeShort(items.size());
        items.forEach(stack -> ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, stack));
        ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, carriedItem);
    }

    public int getContainerId() {
        return containerId;
    }

    public int getStateId() {
        return stateId;
    }

    public List<ItemStack> getItems() {
        return items;
    }

    public ItemStack getCarriedItem() {
        return carriedItem;
    }
}
