// Stand-in for Minecraft's FriendlyByteBuf: the packet buffer, with the game's encodings of var-ints, strings, positions and UUIDs.
package net.minecraft.network;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.core.BlockPos;

/**
 * Writes fill a fixed 1 MiB ByteBuffer and reads follow a separate cursor up to the write
 * position, so a packet is read back from the same object; writing past 1 MiB throws, unlike
 * Netty's growable buffers.
 */
public class FriendlyByteBuf {
    private final ByteBuffer data = ByteBuffer.allocate(1 << 20);
    private int reader;

    private byte readByte() {
        if (reader >= data.position()) throw new IndexOutOfBoundsException("read past the end of the packet");
        return data.get(reader++);
    }

    private long readLong() {
        long v = 0;
        for (int i = 0; i < 8; i++) v = v << 8 | readByte() & 0xFF;
        return v;
    }

    public FriendlyByteBuf writeBoolean(boolean v) { data.put((byte) (v ? 1 : 0)); return this; }
    public boolean readBoolean() { return readByte() != 0; }
    public FriendlyByteBuf writeFloat(float v) { data.putFloat(v); return this; }
    public float readFloat() { return Float.intBitsToFloat((int) (readByte() & 0xFF) << 24 | (readByte() & 0xFF) << 16 | (readByte() & 0xFF) << 8 | readByte() & 0xFF); }
    public FriendlyByteBuf m_130064_(BlockPos pos) { data.putLong(pos.m_121878_()); return this; }
    public BlockPos m_130135_() { return BlockPos.m_122022_(readLong()); }
    public FriendlyByteBuf m_130077_(UUID id) { data.putLong(id.getMostSignificantBits()).putLong(id.getLeastSignificantBits()); return this; }
    public UUID m_130259_() { return new UUID(readLong(), readLong()); }

    public FriendlyByteBuf m_130130_(int value) {
        while ((value & ~0x7F) != 0) {
            data.put((byte) (value & 0x7F | 0x80));
            value >>>= 7;
        }
        data.put((byte) value);
        return this;
    }

    public int m_130242_() {
        int value = 0, shift = 0;
        byte b;
        do {
            b = readByte();
            value |= (b & 0x7F) << shift;
            shift += 7;
            if (shift > 35) throw new IllegalStateException("VarInt too big");
        } while ((b & 0x80) != 0);
        return value;
    }

    public FriendlyByteBuf m_130070_(String s) { return m_130072_(s, 32767); }

    public FriendlyByteBuf m_130072_(String s, int max) {
        if (s.length() > max) throw new IllegalStateException("String too big (was " + s.length() + " characters, max " + max + ")");
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        m_130130_(bytes.length);
        data.put(bytes);
        return this;
    }

    public String m_130136_(int max) {
        int length = m_130242_();
        if (length > max * 3 || length < 0) throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed (" + length + " > " + max * 3 + ")");
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) bytes[i] = readByte();
        String s = new String(bytes, StandardCharsets.UTF_8);
        if (s.length() > max) throw new IllegalStateException("The received string length is longer than maximum allowed (" + s.length() + " > " + max + ")");
        return s;
    }
}
