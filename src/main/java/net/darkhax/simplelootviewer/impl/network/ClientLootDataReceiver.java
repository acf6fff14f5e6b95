/*
 * Reassembles the chunked, deflate-compressed loot data sent by the server and installs it as the
 * client's loot tables and villager trades. handle passes each chunk to accept, which collects the
 * chunks of the current transfer in static fields guarded by the class lock. Once every chunk has
 * arrived, accept joins them and clears that state, and handle inflates the joined bytes to the
 * announced size, decodes them through a registry-aware buffer and replaces the client data. Any
 * failure along the way discards the partial transfer and logs the error instead of throwing.
 */
package net.darkhax.simplelootviewer.impl.network;

import io.netty.buffer.Unpooled;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.zip.InflaterInputStream;

import net.darkhax.simplelootviewer.common.impl.SimpleLootViewer;
import net.darkhax.simplelootviewer.common.impl.data.ClientLootData;
import net.darkhax.simplelootviewer.common.impl.data.LootDataCodec;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class ClientLootDataReceiver {
    
    /**
     * Id of the transfer being collected; a chunk carrying a different id throws away whatever was
     * gathered and starts over.
     */
    private static int transferId;
    private static int uncompressedSize;
    /**
     * One slot per chunk index, where a null slot means that chunk has not arrived yet; the array
     * itself is null when no transfer is in progress.
     */
    private static byte[][] chunks;
    private static int receivedChunks;
    /**
     * Running sum of the stored chunk lengths, used to size the joined array exactly.
     */
    private static int compressedSize;
    
    private ClientLootDataReceiver () {
        
    }
    
    public static void handle (LootDataChunkPayload payload, IPayloadContext context) {
        
        try {
            
            final byte[] compressed = accept(payload);
            // Null means more chunks of this transfer are still expected, so there is nothing to
            // decode yet.
            if (compressed == null) return;
            
            final byte[] decodedBytes = inflate(compressed, payload.uncompressedSize());
            final RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(decodedBytes), context.player().registryAccess(), context.listener().getConnectionType());
            
            try {
                
                final LootDataCodec.DecodedData decoded = LootDataCodec.decode(buffer);
                // Leftover bytes mean the encoded layout did not match the decoder, so the data is
                // rejected before it can replace what the client already has.
                if (buffer.isReadable()) throw new IOException("Loot data had " + buffer.readableBytes() + " trailing bytes");
                
                ClientLootData.replace(decoded.lootTables(), decoded.trades());
                SimpleLootViewer.LOG.info("Received {} loot tables and {} villager trades from the server in optional transfer {}.", decoded.lootTables().size(), decoded.trades().size(), payload.transferId());
            }
            
            finally {
                // Released even when decoding throws, so the wrapped buffer is not leaked.
                buffer.release();
            }
        }
        catch (Exception exception) {
            // Clears any half-collected chunks so they cannot mix with the chunks of a later
            // transfer.
            reset();
            SimpleLootViewer.LOG.error("Failed to receive optional loot data from the server.", exception);
        }
    }
    
    /**
     * transferId is left as it is, but a null chunks array is enough to make accept start a fresh
     * transfer.
     */
    public static synchronized void reset () {
        
        chunks = null;
        receivedChunks = 0;
        compressedSize = 0;
        uncompressedSize = 0;
    }
    
    // Stores one chunk of a transfer; returns the joined compressed data once every chunk has arrived, otherwise null.
    private static synchronized byte[] accept (LootDataChunkPayload payload) throws IOException {
        
        if (payload.chunkCount() <= 0 || payload.chunkCount() > LootDataChunkPayload.MAX_CHUNKS)
            throw new IOException("Invalid chunk count: " + payload.chunkCount());
            
        if (payload.chunkIndex() < 0 || payload.chunkIndex() >= payload.chunkCount())
            throw new IOException("Invalid chunk index: " + payload.chunkIndex());
            
        if (payload.uncompressedSize() < 0 || payload.uncompressedSize() > LootDataChunkPayload.MAX_UNCOMPRESSED_BYTES)
            throw new IOException("Invalid uncompressed size: " + payload.uncompressedSize());
            
        // For example, if transfer 5 has 2 of 3 chunks and a chunk of transfer 6 arrives, the two
        // stored chunks are dropped and collection restarts for 6.
        if (chunks == null || transferId != payload.transferId()) {
            
            transferId = payload.transferId();
            uncompressedSize = payload.uncompressedSize();
            chunks = new byte[payload.chunkCount()][];
            receivedChunks = 0;
            compressedSize = 0;
        }
        
        else if (chunks.length != payload.chunkCount() || uncompressedSize != payload.uncompressedSize())
            throw new IOException("Inconsistent metadata for loot transfer " + payload.transferId());
            
        // A duplicate of an index already stored is ignored without counting it, so receivedChunks
        // reaches the chunk count only when every slot is filled.
        if (chunks[payload.chunkIndex()] == null) {
            
            chunks[payload.chunkIndex()] = payload.data();
            receivedChunks++;
            compressedSize += payload.data().length;
            
            // A negative total catches int overflow; the compressed total is held to the same
            // ceiling as the uncompressed size.
            if (compressedSize < 0 || compressedSize > LootDataChunkPayload.MAX_UNCOMPRESSED_BYTES)
                throw new IOException("Compressed loot data exceeds the transfer limit: " + compressedSize);
        }
        
        if (receivedChunks != chunks.length) return null;
        
        final byte[] combined = new byte[compressedSize];
        int offset = 0;
        
        for (final byte[] chunk : chunks) {
            
            if (chunk == null) throw new IOException("Loot transfer completed with a missing chunk");
            System.arraycopy(chunk, 0, combined, offset, chunk.length);
            offset += chunk.length;
        }
        
        // State is cleared before returning, so the next chunk begins a new transfer.
        reset();
        return combined;
    }
    
    private static byte[] inflate (byte[] compressed, int expectedSize) throws IOException {
        
        // The output is sized from the announced size, which accept has already limited to
        // MAX_UNCOMPRESSED_BYTES.
        final byte[] output = new byte[expectedSize];
        int offset = 0;
        
        try (InflaterInputStream inflater = new InflaterInputStream(new ByteArrayInputStream(compressed))) {
            
            while (offset < output.length) {
                
                final int read = inflater.read(output, offset, output.length - offset);
                // A negative read means the stream ended early; the size check below then reports
                // the shortfall.
                if (read < 0) break;
                offset += read;
            }
            
            // The stream must end exactly at the announced size, with no extra data left over.
            if (offset != expectedSize || inflater.read() != -1)
                throw new IOException("Loot data inflated to an unexpected size: " + offset + " instead of " + expectedSize);
        }
        
        return output;
    }
}
