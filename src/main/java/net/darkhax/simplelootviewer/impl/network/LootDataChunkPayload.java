/*
 * Describes one chunk of a compressed loot data transfer: the transfer id, its position, the total
 * chunk count, the announced uncompressed size and the chunk bytes, along with the codec that
 * writes and reads it on the wire. The limits declared here are shared by the sender, which splits
 * the data to fit them, and the receiver, which rejects anything outside them.
 */
package net.darkhax.simplelootviewer.impl.network;

import net.darkhax.simplelootviewer.common.impl.SimpleLootViewer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import org.jetbrains.annotations.NotNull;

public record LootDataChunkPayload(int transferId, int chunkIndex, int chunkCount, int uncompressedSize, byte[] data) implements CustomPacketPayload {
    
    /**
     * 512 KiB per chunk; multiplied by MAX_CHUNKS this allows at most 128 MiB of compressed data,
     * matching MAX_UNCOMPRESSED_BYTES.
     */
    public static final int MAX_CHUNK_BYTES = 512 * 1024;
    public static final int MAX_CHUNKS = 256;
    public static final int MAX_UNCOMPRESSED_BYTES = 128 * 1024 * 1024;
    
    public static final Type<LootDataChunkPayload> TYPE = new Type<>(SimpleLootViewer.id("loot_data_chunk"));
    
    public static final StreamCodec<FriendlyByteBuf, LootDataChunkPayload> STREAM_CODEC = StreamCodec.of((buffer, payload) -> {
        
        // The id is written as a fixed four-byte int and the other numbers as varints, with the
        // byte length placed before the raw chunk bytes.
        buffer.writeInt(payload.transferId);
        buffer.writeVarInt(payload.chunkIndex);
        buffer.writeVarInt(payload.chunkCount);
        buffer.writeVarInt(payload.uncompressedSize);
        buffer.writeVarInt(payload.data.length);
        buffer.writeBytes(payload.data);
    }, buffer -> {
        
        final int transferId = buffer.readInt();
        final int chunkIndex = buffer.readVarInt();
        final int chunkCount = buffer.readVarInt();
        final int uncompressedSize = buffer.readVarInt();
        final int length = buffer.readVarInt();
        
        // The length is checked before the array is allocated, which caps it at MAX_CHUNK_BYTES;
        // the other fields are only validated later, by the client receiver.
        if (length < 0 || length > MAX_CHUNK_BYTES) throw new IllegalArgumentException("Invalid Simple Loot Viewer chunk size: " + length);
        
        final byte[] data = new byte[length];
        buffer.readBytes(data);
        return new LootDataChunkPayload(transferId, chunkIndex, chunkCount, uncompressedSize, data);
    });
    
    @Override
    public @NotNull Type<? extends CustomPacketPayload> type () {
        
        return TYPE;
    }
}
