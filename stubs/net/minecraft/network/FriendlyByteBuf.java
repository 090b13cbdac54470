// Stand-in for Minecraft's FriendlyByteBuf (host type, not available here): a netty ByteBuf with the game's var-ints.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

/** Packet buffer over a netty {@link ByteBuf}. */
public class FriendlyByteBuf {

    private final ByteBuf source;

    /** A buffer reading and writing {@code source}. */
    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    /** Writes {@code value} as a var-int: 7 bits per byte, low bits first, high bit set while more follow. */
    public FriendlyByteBuf m_130130_(int value) {
        while ((value & ~0x7F) != 0) {
            source.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        source.writeByte(value);
        return this;
    }

    /** Reads a var-int; throws RuntimeException when it is longer than 5 bytes. */
    public int m_130242_() {
        var value = 0;
        for (var shift = 0; shift < 35; shift += 7) {
            var b = source.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
        throw new RuntimeException("VarInt too big");
    }


    /** Writes a float. */
    public FriendlyByteBuf writeFloat(float value) {
        source.writeFloat(value);
        return this;
    }

    /** Reads a float. */
    public float readFloat() {
        return source.readFloat();
    }

    /** Writes a boolean. */
    public FriendlyByteBuf writeBoolean(boolean value) {
        source.writeBoolean(value);
        return this;
    }

    /** Reads a boolean. */
    public boolean readBoolean() {
        return source.readBoolean();
    }

}
