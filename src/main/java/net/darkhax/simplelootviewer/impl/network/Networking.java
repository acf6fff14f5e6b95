/*
 * Registers the loot data chunk as an optional play-phase payload from server to client, with
 * ClientLootDataReceiver handling each received chunk.
 */
package net.darkhax.simplelootviewer.impl.network;

import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public final class Networking {
    
    /**
     * Version string passed to the payload registrar.
     */
    private static final String PROTOCOL_VERSION = "2";
    
    private Networking () {
        
    }
    
    public static void register (RegisterPayloadHandlersEvent event) {
        
        event.registrar(PROTOCOL_VERSION).optional().playToClient(LootDataChunkPayload.TYPE, LootDataChunkPayload.STREAM_CODEC, ClientLootDataReceiver::handle);
    }
}
