// Stand-in for Minecraft's ServerboundContainerClickPacket: a click and what the client predicted.
package net.minecraft.network.protocol.game;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;

public class ServerboundContainerClickPacket implements Packet<ServerGamePacketListenerImpl> {
    public static final StreamCodec<RegistryFriendlyByteBuf, ServerboundContainerClickPacket> STREAM_CODEC =
            StreamCodec.ofMember(ServerboundContainerClickPacket::write, ServerboundContainerClickPacket::new);

    private final int containerId;
    private final int stateId;
    private final int slotNum;
    private final int buttonNum;
    private final ClickType clickType;
    private final ItemStack carriedItem;
    private final Int2ObjectMap<ItemStack> changedSlots;

    public ServerboundContainerClickPacket(int containerId, int stateId, int slotNum, int buttonNum, ClickType clickType,
                                           ItemStack carriedItem, Int2ObjectMap<ItemStack> changedSlots) {
        this.containerId = containerId;
        this.stateId = stateId;
        this.slotNum = slotNum;
        this.buttonNum = buttonNum;
        this.clickType = clickType;
        this.carriedItem = carriedItem;
        this.changedSlots = changedSlots;
    }

    private ServerboundContainerClickPacket(RegistryFriendlyByteBuf buf) {
        this.containerId = buf.readByte();
        this.stateId = buf.readInt();
        this.slotNum = buf.readShort();
        this.buttonNum = buf.readByte();
        this.clickType = ClickType.values()[buf.readByte()];
        this.changedSlots = new Int2ObjectOpenHashMap<>();
        // The slot count is read with no upper bound, unlike Minecraft's codec, which rejects a
        // map of more than 128 changed slots.
        for (int i = buf.readShort(); i > 0; i--) changedSlots.put(buf.readShort(), ItemStack.OPTIONAL_STREAM_CODEC.decode(buf));
        this.carriedItem = ItemStack.OPTIONAL_STREAM_CODEC.decode(buf);
    }

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeByte(containerId);
        buf.writeInt(stateId);
        buf.writeShort(slotNum);
        buf.writeByte(buttonNum);
        buf.writeByte(clickType.ordinal());
        buf.writeShort(changedSlots.size());
        changedSlots.forEach((slot, stack) -> {
            buf.writeShort(slot);
            ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, stack);
        });
        ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, carriedItem);
    }

    public int getContainerId() {
        return containerId;
    }

    public int getStateId() {
        return stateId;
    }

    public int getSlotNum() {
        return slotNum;
    }

    public int getButtonNum() {
        return buttonNum;
    }

    public ClickType getClickType() {
        return clickType;
    }

    public ItemStack getCarriedItem() {
        return carriedItem;
    }

    public Int2ObjectMap<ItemStack> getChangedSlots() {
        return changedSlots;
    }
}
