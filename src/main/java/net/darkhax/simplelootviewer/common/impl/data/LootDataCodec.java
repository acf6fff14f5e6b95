/*
 * Writes the full loot payload as a count of non-empty loot types, then each such type with its
 * table list, then the trade list, and `decode` reads the same fields back in the same order into
 * a multimap and a trade list, so the two methods must change together.
 */
package net.darkhax.simplelootviewer.common.impl.data;

import com.google.common.collect.ArrayListMultimap;

import java.util.List;

import net.darkhax.simplelootviewer.common.impl.data.info.TableInfo;
import net.darkhax.simplelootviewer.common.impl.data.info.TradeInfo;
import net.minecraft.network.RegistryFriendlyByteBuf;

/** Shared encoding for the complete server-to-client loot data payload. */
public final class LootDataCodec {

    private LootDataCodec() {}

    public static void encode(final RegistryFriendlyByteBuf buffer, final ArrayListMultimap<LootType, TableInfo> data, final List<TradeInfo> trades) {

        // The count is written before any entries, so it needs a separate pass; with two non-empty
        // types it writes 2 and then two blocks.
        int typeCount = 0;
        for (final LootType type : LootType.values())
            if (!data.get(type).isEmpty())
                ++typeCount;
        buffer.writeVarInt(typeCount);
        for (final LootType type : LootType.values()) {
            final List<TableInfo> entries = data.get(type);
            if (entries.isEmpty())
                continue;
            buffer.writeEnum(type);
            TableInfo.LIST_STREAM.encode(buffer, entries);
        }
        TradeInfo.LIST_STREAM.encode(buffer, trades);
    }

    public static DecodedData decode(final RegistryFriendlyByteBuf buffer) {

        final ArrayListMultimap<LootType, TableInfo> data = ArrayListMultimap.create();
        final int typeCount = buffer.readVarInt();
        // Rejects a negative count or one above the number of loot types.
        if (typeCount < 0 || typeCount > LootType.values().length)
            throw new IllegalArgumentException("Invalid loot category count: " + typeCount);
        for (int index = 0; index < typeCount; ++index) {
            final LootType type = buffer.readEnum(LootType.class);
            // A repeated type appends rather than replaces.
            data.putAll(type, TableInfo.LIST_STREAM.decode(buffer));
        }
        return new DecodedData(data, TradeInfo.LIST_STREAM.decode(buffer));
    }

    public record DecodedData(ArrayListMultimap<LootType, TableInfo> lootTables, List<TradeInfo> trades) {}
}
