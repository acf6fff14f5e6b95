// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection, with the payload
// channels that the client at its other end has, and how many payloads that client has received.
package net.minecraft.server.network;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.extensions.ICommonPacketListener;
import net.neoforged.neoforge.network.connection.ConnectionType;

public class ServerGamePacketListenerImpl implements ICommonPacketListener {

    public final Set<ResourceLocation> clientChannels;
    public int receivedPayloads;

    public ServerGamePacketListenerImpl(ServerPlayer player, Set<ResourceLocation> clientChannels) {
        this.clientChannels = Set.copyOf(clientChannels);
    }

    @Override
    public ConnectionType getConnectionType() {
        return ConnectionType.NEOFORGE;
    }
}
