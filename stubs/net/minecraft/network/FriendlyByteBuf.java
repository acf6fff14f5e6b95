// Stand-in for Minecraft's FriendlyByteBuf: a netty ByteBuf with the game's VarInt, enum, string and
// list encodings, and only the buffer calls made here.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.network.codec.StreamDecoder;
import net.minecraft.network.codec.StreamEncoder;
import net.minecraft.resources.ResourceLocation;

/**
 * Wraps the buffer instead of extending ByteBuf as Minecraft's class does, so only the methods
 * below are available.
 */
public class FriendlyByteBuf {

    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            final byte part = this.source.readByte();
            value |= (part & 0x7F) << shift;
            if ((part & 0x80) == 0) {
                return value;
            }
        }
        throw new RuntimeException("VarInt too big");
    }

    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            this.source.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        this.source.writeByte(value);
        return this;
    }

    public <T extends Enum<T>> T readEnum(Class<T> type) {
        return type.getEnumConstants()[this.readVarInt()];
    }

    public FriendlyByteBuf writeEnum(Enum<?> value) {
        return this.writeVarInt(value.ordinal());
    }

    /**
     * No length cap is applied, unlike Minecraft's readUtf, which rejects strings over 32767
     * characters.
     */
    public String readUtf() {
        final byte[] bytes = new byte[this.readVarInt()];
        this.source.readBytes(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * Strings of any length are written here, while Minecraft's writeUtf refuses ones over 32767
     * characters.
     */
    public FriendlyByteBuf writeUtf(String value) {
        final byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        this.writeVarInt(bytes.length);
        this.source.writeBytes(bytes);
        return this;
    }

    public ResourceLocation readResourceLocation() {
        return ResourceLocation.parse(this.readUtf());
    }

    public FriendlyByteBuf writeResourceLocation(ResourceLocation location) {
        return this.writeUtf(location.toString());
    }

    public <T> List<T> readList(StreamDecoder<? super FriendlyByteBuf, T> decoder) {
        final int size = this.readVarInt();
        final List<T> list = new ArrayList<>();
        for (int index = 0; index < size; index++) {
            list.add(decoder.decode(this));
        }
        return list;
    }

    public <T> void writeCollection(Collection<T> collection, StreamEncoder<? super FriendlyByteBuf, T> encoder) {
        this.writeVarInt(collection.size());
        collection.forEach(element -> encoder.encode(this, element));
    }

    public int readInt() {
        return this.source.readInt();
    }

    public void writeInt(int value) {
        this.source.writeInt(value);
    }

    public float readFloat() {
        return this.source.readFloat();
    }

    public void writeFloat(float value) {
        this.source.writeFloat(value);
    }

    public void readBytes(byte[] destination) {
        this.source.readBytes(destination);
    }

    public void writeBytes(byte[] source) {
        this.source.writeBytes(source);
    }

    public void getBytes(int index, byte[] destination) {
        this.source.getBytes(index, destination);
    }

    public int readerIndex() {
        return this.source.readerIndex();
    }

    public int readableBytes() {
        return this.source.readableBytes();
    }

    public boolean isReadable() {
        return this.source.isReadable();
    }

    public boolean release() {
        return this.source.release();
    }
}
