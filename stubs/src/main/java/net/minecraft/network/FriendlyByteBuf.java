// Stand-in for Minecraft's FriendlyByteBuf: a byte buffer written once, then read.
package net.minecraft.network;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

public class FriendlyByteBuf {
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(written);
    private DataInputStream in;

    private interface IoAction<T> {
        T run() throws IOException;
    }

    private static <T> T io(IoAction<T> action) {
        try {
            return action.run();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private DataInputStream in() {
        // The bytes are copied at the first read, so later writes are never read; Minecraft's
        // buffer reads anything written.
        if (in == null) in = new DataInputStream(new ByteArrayInputStream(written.toByteArray()));
        return in;
    }

    public void writeInt(int value) {
        io(() -> { out.writeInt(value); return null; });
    }

    public int readInt() {
        return io(() -> in().readInt());
    }

    public void writeShort(int value) {
        io(() -> { out.writeShort(value); return null; });
    }

    public short readShort() {
        return io(() -> in().readShort());
    }

    public void writeByte(int value) {
        io(() -> { out.writeByte(value); return null; });
    }

    public byte readByte() {
        return io(() -> in().readByte());
    }

    public void writeBoolean(boolean value) {
        io(() -> { out.writeBoolean(value); return null; });
    }

    public boolean readBoolean() {
        return io(() -> in().readBoolean());
    }

    public void writeUtf(String value) {
        // Java's modified UTF-8 with a two-byte length, not Minecraft's VarInt-prefixed UTF-8.
        io(() -> { out.writeUTF(value); return null; });
    }

    public String readUtf() {
        return io(() -> in().readUTF());
    }

    public void writeNbt(Tag tag) {
        io(() -> { ((CompoundTag) tag).write(out); return null; });
    }

    public CompoundTag readNbt() {
        return io(() -> CompoundTag.read(in()));
    }
}
