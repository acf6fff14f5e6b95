/*
 * Prepares the server side of the loot data sync. It encodes the loot tables and villager trades
 * into one buffer, deflates it, and splits the result into chunks no larger than MAX_CHUNK_BYTES.
 * The finished transfer is cached and keyed by the identity of the loot data instance returned by
 * LootTableHelper, and the synchronized methods share that cache. get rebuilds the transfer only
 * when that instance changes or after invalidate has cleared the cache, and the resulting Transfer
 * turns each chunk index into a payload.
 */
package net.darkhax.simplelootviewer.impl.network;

import com.google.common.collect.ArrayListMultimap;

import io.netty.buffer.Unpooled;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import net.darkhax.simplelootviewer.common.impl.SimpleLootViewer;
import net.darkhax.simplelootviewer.common.impl.data.LootDataCodec;
import net.darkhax.simplelootviewer.common.impl.data.LootTableHelper;
import net.darkhax.simplelootviewer.common.impl.data.LootType;
import net.darkhax.simplelootviewer.common.impl.data.info.TableInfo;
import net.darkhax.simplelootviewer.common.impl.data.info.TradeInfo;
import net.darkhax.simplelootviewer.impl.VillagerTradeHelper;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.network.connection.ConnectionType;

public final class LootDataTransfer {
    
    /**
     * The first id handed out is 1, and each rebuild gets a new one, so the client can tell a
     * fresh transfer apart from the chunks of an older one.
     */
    private static final AtomicInteger NEXT_TRANSFER_ID = new AtomicInteger();
    
    private static ArrayListMultimap<LootType, TableInfo> cachedSource;
    private static Transfer cachedTransfer;
    
    private LootDataTransfer () {
        
    }
    
    public static synchronized void invalidate () {
        
        cachedSource = null;
        cachedTransfer = null;
    }
    
    // Reuses the prepared transfer as long as the cached loot data instance has not changed.
    public static synchronized Transfer get (RegistryAccess registries, ServerLevel level) throws IOException {
        
        final ArrayListMultimap<LootType, TableInfo> source = LootTableHelper.getCachedData(registries);
        // This is a reference comparison, so a new multimap triggers a rebuild even when its
        // contents are equal; trades are rebuilt only together with it and are never compared
        // themselves.
        if (cachedTransfer == null || cachedSource != source) {
            
            cachedSource = source;
            cachedTransfer = create(registries, source, VillagerTradeHelper.build(level));
        }
        
        return cachedTransfer;
    }
    
    private static Transfer create (RegistryAccess registries, ArrayListMultimap<LootType, TableInfo> source, List<TradeInfo> trades) throws IOException {
        
        final byte[] uncompressed;
        // The connection type is fixed here, while the receiver decodes with the type of its
        // actual connection.
        final RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), registries, ConnectionType.NEOFORGE);
        
        try {
            
            LootDataCodec.encode(buffer, source, trades);
            uncompressed = new byte[buffer.readableBytes()];
            // getBytes copies the readable bytes without moving the reader index, and it has to
            // happen before the buffer is released.
            buffer.getBytes(buffer.readerIndex(), uncompressed);
        }
        
        finally {
            buffer.release();
        }
        
        // This enforces the same ceiling that the client applies to the announced size.
        if (uncompressed.length > LootDataChunkPayload.MAX_UNCOMPRESSED_BYTES)
            throw new IOException("Loot data is too large to synchronize: " + uncompressed.length + " bytes");
            
        final byte[] compressed;
        final Deflater compressor = new Deflater(Deflater.BEST_SPEED);
        try (ByteArrayOutputStream output = new ByteArrayOutputStream(); DeflaterOutputStream deflater = new DeflaterOutputStream(output, compressor)) {
            
            deflater.write(uncompressed);
            deflater.finish();
            compressed = output.toByteArray();
        }
        
        finally {
            // The stream does not end a compressor that it was given.
            compressor.end();
        }
        
        // This is a ceiling division with a floor of one chunk. For example, 1,200,000 compressed
        // bytes gives (1,200,000 + 524,287) / 524,288 = 3 chunks.
        final int chunkCount = Math.max(1, (compressed.length + LootDataChunkPayload.MAX_CHUNK_BYTES - 1) / LootDataChunkPayload.MAX_CHUNK_BYTES);
        if (chunkCount > LootDataChunkPayload.MAX_CHUNKS) throw new IOException("Compressed loot data requires too many chunks: " + chunkCount);
        
        final List<byte[]> chunks = new ArrayList<>(chunkCount);
        for (int index = 0; index < chunkCount; index++) {
            
            final int start = index * LootDataChunkPayload.MAX_CHUNK_BYTES;
            // The last chunk takes whatever remains; in the example above that is 1,200,000 −
            // 1,048,576 = 151,424 bytes.
            final int end = Math.min(compressed.length, start + LootDataChunkPayload.MAX_CHUNK_BYTES);
            chunks.add(Arrays.copyOfRange(compressed, start, end));
        }
        
        final int transferId = NEXT_TRANSFER_ID.incrementAndGet();
        SimpleLootViewer.LOG.info("Prepared optional viewer data transfer {}: {} loot tables and {} trades, {} bytes compressed to {} bytes in {} chunks.", transferId, source.size(), trades.size(), uncompressed.length, compressed.length, chunks.size());
        
        // List.copyOf makes the list unmodifiable, but the chunk arrays inside it are the same
        // arrays, not copies.
        return new Transfer(transferId, uncompressed.length, List.copyOf(chunks));
    }
    
    public record Transfer(int transferId, int uncompressedSize, List<byte[]> chunks) {
        
        /**
         * index must lie between 0 and chunks.size() − 1; every payload of one transfer carries
         * the same id, count and size, as the receiver requires.
         */
        public LootDataChunkPayload payload (int index) {
            
            return new LootDataChunkPayload(this.transferId, index, this.chunks.size(), this.uncompressedSize, this.chunks.get(index));
        }
    }
}
