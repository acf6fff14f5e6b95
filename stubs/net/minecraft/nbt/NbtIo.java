// Stand-in for Minecraft's NbtIo: reads gzip-compressed binary NBT. Numbers and arrays are read past
// and not kept, since nothing here looks at them.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public final class NbtIo {

    private NbtIo() {}

    public static CompoundTag readCompressed(InputStream stream, NbtAccounter accounter) throws IOException {
        // The decompressing stream is never closed here, so the caller's stream stays open,
        // whereas Minecraft's readCompressed closes it when done.
        final DataInputStream input = new DataInputStream(new BufferedInputStream(new GZIPInputStream(stream)));
        if (input.readByte() != Tag.TAG_COMPOUND) {
            throw new IOException("Root tag must be a named compound tag");
        }
        input.readUTF();
        return (CompoundTag) read(input, Tag.TAG_COMPOUND, accounter, 0);
    }

    private static Tag read(DataInput input, int type, NbtAccounter accounter, int depth) throws IOException {
        if (depth > 512) {
            throw new IOException("Tried to read NBT tag with too high complexity, depth > 512");
        }
        switch (type) {
            case Tag.TAG_STRING: {
                final String value = input.readUTF();
                accounter.accountBytes(2L + value.length());
                return new StringTag(value);
            }
            case Tag.TAG_LIST: {
                final int elementType = input.readByte();
                final int size = input.readInt();
                accounter.accountBytes(5L + 4L * size);
                final ListTag list = new ListTag();
                for (int index = 0; index < size; index++) {
                    final Tag element = read(input, elementType, accounter, depth + 1);
                    // Numeric and array elements come back null and are dropped, so a list of
                    // numbers reads as an empty list, unlike Minecraft, which keeps them.
                    if (element != null) {
                        list.add(element);
                    }
                }
                return list;
            }
            case Tag.TAG_COMPOUND: {
                final CompoundTag compound = new CompoundTag();
                for (int childType = input.readByte(); childType != 0; childType = input.readByte()) {
                    final String key = input.readUTF();
                    accounter.accountBytes(3L + key.length());
                    final Tag child = read(input, childType, accounter, depth + 1);
                    if (child != null) {
                        compound.put(key, child);
                    }
                }
                return compound;
            }
            default: {
                final long length = switch (type) {
                    case 1 -> 1;
                    case 2 -> 2;
                    case 3, 5 -> 4;
                    case 4, 6 -> 8;
                    case 7 -> input.readInt();
                    case 11 -> 4L * input.readInt();
                    case 12 -> 8L * input.readInt();
                    default -> throw new IOException("Invalid tag id: " + type);
                };
                accounter.accountBytes(length);
                input.readFully(new byte[(int) length]);
                return null;
            }
        }
    }
}
