// Stand-in for Minecraft's CompoundTag: named ints, strings, lists and compounds, with a binary form.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class CompoundTag implements Tag {
    private final Map<String, Object> tags = new LinkedHashMap<>();

    public void putInt(String key, int value) {
        tags.put(key, value);
    }

    public void putString(String key, String value) {
        tags.put(key, value);
    }

    public void put(String key, Tag tag) {
        tags.put(key, tag);
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    public Set<String> getAllKeys() {
        return tags.keySet();
    }

    public int getInt(String key) {
        return tags.get(key) instanceof Integer value ? value : 0;
    }

    public String getString(String key) {
        return tags.get(key) instanceof String value ? value : "";
    }

    public CompoundTag getCompound(String key) {
        return tags.get(key) instanceof CompoundTag value ? value : new CompoundTag();
    }

    public ListTag getList(String key, int elementType) {
        // The elementType argument is ignored here; Minecraft gives an empty list when the stored
        // list's element type differs.
        return tags.get(key) instanceof ListTag value ? value : new ListTag();
    }

    public void write(DataOutput out) throws IOException {
        // This binary form leads with an entry count and puts the key before the type byte;
        // Minecraft's NBT writes type then name and ends with an end tag.
        out.writeInt(tags.size());
        for (Map.Entry<String, Object> entry : tags.entrySet()) {
            out.writeUTF(entry.getKey());
            Object value = entry.getValue();
            if (value instanceof Integer i) {
                out.writeByte(TAG_INT);
                out.writeInt(i);
            } else if (value instanceof String s) {
                out.writeByte(TAG_STRING);
                out.writeUTF(s);
            } else if (value instanceof ListTag list) {
                out.writeByte(TAG_LIST);
                out.writeInt(list.size());
                for (int i = 0; i < list.size(); i++) list.getCompound(i).write(out);
            } else {
                out.writeByte(TAG_COMPOUND);
                ((CompoundTag) value).write(out);
            }
        }
    }

    public static CompoundTag read(DataInput in) throws IOException {
        CompoundTag tag = new CompoundTag();
        for (int n = in.readInt(); n > 0; n--) {
            String key = in.readUTF();
            switch (in.readByte()) {
                case TAG_INT -> tag.putInt(key, in.readInt());
                case TAG_STRING -> tag.putString(key, in.readUTF());
                case TAG_LIST -> {
                    ListTag list = new ListTag();
                    for (int i = in.readInt(); i > 0; i--) list.add(read(in));
                    tag.put(key, list);
                }
                default -> tag.put(key, read(in));
            }
        }
        return tag;
    }
}
