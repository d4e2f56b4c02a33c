// Stand-in for Minecraft's ItemStack: an item, a count and integer data components. Its wire form
// keeps the count in one signed byte, so a count above 127 does not cross it intact. STREAM_CODEC
// refuses an empty stack; OPTIONAL_STREAM_CODEC carries it.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.capabilities.ItemCapability;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = StreamCodec.of(ItemStack::write, ItemStack::read);
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC = StreamCodec.of((buf, stack) -> {
        if (stack.isEmpty()) throw new IllegalArgumentException("Empty ItemStack not allowed");
        write(buf, stack);
    }, ItemStack::read);

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Integer> components = new LinkedHashMap<>();

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean isEmpty() {
        return this == EMPTY || item == Items.AIR || count <= 0;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        if (this != EMPTY) this.count = count;
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    /**
     * Minecraft reads the stack's max-stack-size component; here it is always the item's default.
     */
    public int getMaxStackSize() {
        return getItem().getDefaultMaxStackSize();
    }

    public ItemStack copy() {
        return copyWithCount(count);
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty() || count <= 0) return EMPTY;
        ItemStack copy = new ItemStack(item, count);
        copy.components.putAll(components);
        return copy;
    }

    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem();
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return isSameItem(a, b) && (a.isEmpty() && b.isEmpty() || a.components.equals(b.components));
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    /**
     * Minecraft's hover name prefers a custom-name component; here it is always the item's name.
     */
    public Component getHoverName() {
        return getItem().getName(this);
    }

    public boolean has(DataComponentType<?> type) {
        return components.containsKey(type);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    public <T> void set(DataComponentType<? super T> type, T value) {
        // Values must be Integer or this cast throws ClassCastException; Minecraft stores any
        // component type.
        components.put(type, (Integer) value);
    }

    public <T> T getCapability(ItemCapability<T, Void> capability) {
        return isEmpty() ? null : capability.getCapability(this, null);
    }

    public CompoundTag save(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", getItem().builtInRegistryHolder().key().location().toString());
        tag.putInt("count", getCount());
        CompoundTag componentTag = new CompoundTag();
        components.forEach((type, value) -> componentTag.putInt(type.id().toString(), value));
        tag.put("components", componentTag);
        return tag;
    }

    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(tag.getString("id")));
        if (item == null) return EMPTY;
        // Minecraft defaults a missing count to 1; here the tag's count is used as read.
        ItemStack stack = new ItemStack(item, tag.getInt("count"));
        CompoundTag componentTag = tag.getCompound("components");
        for (String id : componentTag.getAllKeys()) {
            stack.components.put(BuiltInRegistries.DATA_COMPONENT_TYPE.get(ResourceLocation.parse(id)), componentTag.getInt(id));
        }
        return stack;
    }

    private static void write(RegistryFriendlyByteBuf buf, ItemStack stack) {
        buf.writeUtf(stack.isEmpty() ? "" : stack.item.builtInRegistryHolder().key().location().toString());
        if (stack.isEmpty()) return;
        // Minecraft writes the count as a VarInt; this byte wraps, so 200 reads back as -56, an
        // empty stack.
        buf.writeByte(stack.count);
        buf.writeInt(stack.components.size());
        stack.components.forEach((type, value) -> {
            buf.writeUtf(type.id().toString());
            buf.writeInt(value);
        });
    }

    private static ItemStack read(RegistryFriendlyByteBuf buf) {
        String id = buf.readUtf();
        if (id.isEmpty()) return EMPTY;
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(id)), buf.readByte());
        for (int i = buf.readInt(); i > 0; i--) {
            stack.components.put(BuiltInRegistries.DATA_COMPONENT_TYPE.get(ResourceLocation.parse(buf.readUtf())), buf.readInt());
        }
        return stack;
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem().builtInRegistryHolder().key().location();
    }
}
