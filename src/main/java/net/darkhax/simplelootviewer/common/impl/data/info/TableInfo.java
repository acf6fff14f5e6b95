/*
 * Carries every described loot table between server and client as one list.
 */
package net.darkhax.simplelootviewer.common.impl.data.info;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

/** A loot table and the ids of the items it can give. */
public record TableInfo(ResourceLocation id, List<ResourceLocation> items) {

    /**
     * A varint-prefixed list of tables, each written as its id and then its own varint-prefixed
     * item ids; the reader takes the fields back in exactly that order, so both halves must change
     * together.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, List<TableInfo>> LIST_STREAM = StreamCodec.of(
            (buffer, tables) -> buffer.writeCollection(tables, (output, table) -> {
                output.writeResourceLocation(table.id());
                output.writeCollection(table.items(), FriendlyByteBuf::writeResourceLocation);
            }),
            buffer -> buffer.readList(input -> new TableInfo(input.readResourceLocation(), input.readList(FriendlyByteBuf::readResourceLocation))));
}
